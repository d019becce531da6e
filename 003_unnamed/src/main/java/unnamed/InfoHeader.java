/*
 * Reads one zombie-type record from a classpath resource in a single pass. The constructor calls
 * load, which fills the public fields in stream order, so the field order here must match the file
 * byte for byte. A read failure is only printed, and fields not yet reached keep their defaults of
 * null, 0 or false.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A zombie type: its sprite names, clock and states, read in a fixed order; the shorts put in
 * titleSize are read only to keep alignment and are never used.
 */
public final class InfoHeader {
	public String		name, bodySprite, headSprite, healthBarSprite, clockSprite;
	public int		format;
	public int		tickCount, stage, clockInterval;
	public int		bodyFrame, headFrame, state, targetState;
	public int		health;
	public boolean hit, criticalHit;
	public int		holdState, dyingState, hurtState, spawnState, delay;
	
	/****************
	 * Loads the header from the named resource.
	 *  @param name resource name
	 */	  
	public InfoHeader(String name) {
		load( name );		
	}
	
	private void load(String name) {
		try {
			// The leading slash resolves the name from the root of the classpath. If the resource
			// is missing, the first read throws, and the generic handler below prints it.
			DataInputStream dis =new DataInputStream( getClass().getResourceAsStream( "/" + name ) );
			int titleSize = dis.readShort();
			this.name	= dis.readUTF( );
			format		= dis.readInt( );
			short	salt   = dis.readShort( );
			
			this.bodySprite		= dis.readUTF( );
			this.headSprite	= dis.readUTF( );
			// When salt is above 2, eight extra strings follow the head sprite; they are read and
			// dropped so the next read lands on the health bar name.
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
			healthBarSprite		= dis.readUTF( );
			titleSize = dis.readShort();
			clockSprite	= dis.readUTF( );
			
			tickCount		= dis.readInt( );
			stage		= dis.readInt( );
			clockInterval	= dis.readInt( );
			titleSize = dis.readShort();
			
			health = dis.readInt( );
			// The int after health is read only to move past it.
			dis.readInt( );
			titleSize = dis.readShort();
			
			bodyFrame = dis.readInt( );
			headFrame = dis.readInt( );
			titleSize = dis.readShort();
			
			state = dis.readInt( );
			targetState = dis.readInt( );
			titleSize = dis.readShort();
			
			byte b, b2;
			b = dis.readByte( );
			b2 = dis.readByte( );
			// Any nonzero byte reads as true.
			if(b==0) hit = false; else hit= true;
			if(b2==0) criticalHit = false; else criticalHit= true;
			titleSize = dis.readShort();
			
			holdState = dis.readInt( );
			dyingState = dis.readInt( );
			hurtState = dis.readInt( );
			spawnState = dis.readInt( );
			delay = dis.readInt( );
			dis.close( );
		}  catch ( IOException ioe ){
			System.err.println("Failed loading images!");
		}  catch(Exception e ){
			e.printStackTrace( );
		}
	}

}
