package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Header whose layout is read in a fixed order; the shorts put in titleSize are read only to keep
 * alignment and are never used.
 */
public final class InfoHeader {
	public String		name, author, description, imagePath, soundPath;
	public int		format;
	public int		width, height, frameCount;
	public int		startX, startY, endX, endY;
	public int		speed;
	public boolean loop, flip;
	public int		hp, mp, attack, defense, speedBonus;
	
	/****************
	 * Loads the header from the named resource.
	 *  @param name resource name
	 */	  
	public InfoHeader(String name) {
		load( name );		
	}
	
	private void load(String name) {
		try {
			DataInputStream dis =new DataInputStream( getClass().getResourceAsStream( "/" + name ) );
			int titleSize = dis.readShort();
			this.name	= dis.readUTF( );
			format		= dis.readInt( );
			short	salt   = dis.readShort( );
			
			this.author		= dis.readUTF( );
			this.description	= dis.readUTF( );
			// Above 2 this value marks that eight extra UTF strings follow, which are skipped.
			// With 2 or less none are read.
			if( salt > 2 ){
				dis.readUTF( );
				dis.readUTF( );
				dis.readUTF( );
				dis.readUTF( );
				dis.readUTF( );
				dis.readUTF( );
				dis.readUTF( );
				dis.readUTF( );
	                                                      }            
			titleSize = dis.readShort();
			imagePath		= dis.readUTF( );
			titleSize = dis.readShort();
			soundPath	= dis.readUTF( );
			
			width		= dis.readInt( );
			height		= dis.readInt( );
			frameCount	= dis.readInt( );
			titleSize = dis.readShort();
			
			speed = dis.readInt( );
			// This int is skipped; its value is not kept.
			dis.readInt( );
			titleSize = dis.readShort();
			
			startX = dis.readInt( );
			startY = dis.readInt( );
			titleSize = dis.readShort();
			
			endX = dis.readInt( );
			endY = dis.readInt( );
			titleSize = dis.readShort();
			
			byte b, b2;
			b = dis.readByte( );
			b2 = dis.readByte( );
			// Any non-zero byte means true.
			if(b==0) loop = false; else loop= true;
			if(b2==0) flip = false; else flip= true;
			titleSize = dis.readShort();
			
			hp = dis.readInt( );
			mp = dis.readInt( );
			attack = dis.readInt( );
			defense = dis.readInt( );
			speedBonus = dis.readInt( );
			dis.close( );
		}  catch ( IOException ioe ){
			System.err.println("Failed loading images!");
		}  catch(Exception e ){
			e.printStackTrace( );
		}
	}

}
