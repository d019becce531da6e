package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A stage read from a resource: title (its name), background image, lane names, zombies per
 * lane, the spawn point tables of lanes 0 to 3, the plates' next stages (texts), the most zombies
 * on screen, and the opening and closing dialogs.
 */
public final class DataFile {
	public String				title, backgroundImage;
	public String[]			names;
	public byte[]				flags;
	public short[][] 			rects;
	public short[][]			points;
	public short[][]			anchors;
	public short[][]			hitBoxes;
	public int				size;
	public String[]				texts  ;
	public short     				maxZombies;
	public String[]				openingDialog;
	public String[]				closingDialog;
	public DataFile( String path) {
		texts  = new String[3];
		texts[0] ="";
		texts[1] ="";
		texts[2] ="";
		
		load( path );
	}
	
	/**
	 * Fields follow a fixed order, and the short before each block has to be read even when
	 * unused, to keep alignment. A missing resource throws NullPointerException, which only the
	 * general handler catches.
	 */
	private void load(String path ) {
		try {
			
			DataInputStream dis;
			dis = new DataInputStream( getClass().getResourceAsStream( "/" + path ) );
			final int i1 = dis.readShort();
			title = dis.readUTF( );   

			final int i2 = dis.readShort();
			backgroundImage = dis.readUTF();
			final int i3 = dis.readShort();   // names count
			names = new String[ i3 ];
			for( int i = 0; i < names.length; i++ ) {
				names[ i ] = dis.readUTF( );
			}
			final int i4 = dis.readShort();    // flag count
			
			flags = new byte[i4];
			for( int i = 0; i < flags.length; i++  ) {
				flags[ i ] = dis.readByte( );
			}
			
			final int i5 = dis.readShort();
			size = dis.readInt();
			
			final int i6 = dis.readShort();    // rects value count
			// The stored count is of shorts, so 6 gives 3 pairs; with an odd count the last short
			// stays unread and every later field shifts by one.
			rects = new short[ i6 / 2][ 2* ( 1)];
			for( int i = 0; i < rects.length; i++ ) {
				rects[i][ 0 ] = dis.readShort( );
				rects[i][ 1 ] = dis.readShort( );
			}

			final int i7 = dis.readShort();    // points value count
			points = new short[ i7 / 2 ][ 2* ( 1) ];
			for( int i = 0; i < points.length; i++ ) 
			{
				points[i][ 0 ] = dis.readShort( );
				points[i][ 1 ] = dis.readShort( );
			}
			
			anchors = new short[ dis.readShort( ) / 2 ][ 2* ( 1) ];
			for( int i = 0; i < anchors.length; i++ ) 
			{
				anchors[i][ 0 ] = dis.readShort( );
				anchors[i][ 1 ] = dis.readShort( );
			}
			
			hitBoxes = new short[ dis.readShort( ) / 2][ 2* ( 1)  ];
			for( int i = 0; i < hitBoxes.length; i++ ) 
			{
				hitBoxes[i][ 0 ] = dis.readShort( );
				hitBoxes[i][ 1 ] = dis.readShort( );
			}
				
			final int i10 = dis.readShort( );
			// Replaces the three empty defaults; with a count of 0 texts becomes an empty array.
			texts = new String[ i10 ];
			for( int i = 0; i < texts.length; i++ ){
				texts[ i ] = dis.readUTF( );
			}
			final int i11 = dis.readShort( );
			maxZombies = dis.readShort( );
			final int i12 = dis.readShort( );
			// A count of 0 leaves openingDialog null rather than empty; closingDialog below behaves
			// the same.
			if( i12 > 0 )
			{
				openingDialog = new String[ i12 ];
				for( int i = 0; i < openingDialog.length; i++ )   openingDialog[ i ] = dis.readUTF( );
			}
			final int i13 = dis.readShort( );
			if( i13 > 0 )
			{
				closingDialog = new String[ i13 ];
				for( int i = 0; i < closingDialog.length; i++ )   closingDialog[ i ] = dis.readUTF( );
			}
			dis.close( );
		} catch ( IOException ioe ) {
			System.err.println("Failed loading images!");
		}  catch(Exception e ) { 
			e.printStackTrace( );
		}
	}

}
