package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A stage read from a resource. The title is the stage's name; an empty lane zombie file leaves
 * that lane without zombies; nextStages are the stage files the three answer plates lead to.
 */
public final class DataFile {
	public String				title, backgroundImage;
	public String[]			laneZombieFiles;
	public byte[]				laneZombieCounts;
	public short[][] 			lane0Spawns;
	public short[][]			lane1Spawns;
	public short[][]			lane2Spawns;
	public short[][]			lane3Spawns;
	public int				size;
	public String[]				nextStages  ;
	public short     				maxZombies;
	public String[]				openingDialog;
	public String[]				closingDialog;
	public DataFile( String path) {
		nextStages  = new String[3];
		nextStages[0] ="";
		nextStages[1] ="";
		nextStages[2] ="";
		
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
			final int i3 = dis.readShort();   // laneZombieFiles count
			laneZombieFiles = new String[ i3 ];
			for( int i = 0; i < laneZombieFiles.length; i++ ) {
				laneZombieFiles[ i ] = dis.readUTF( );
			}
			final int i4 = dis.readShort();    // laneZombieCounts length
			
			laneZombieCounts = new byte[i4];
			for( int i = 0; i < laneZombieCounts.length; i++  ) {
				laneZombieCounts[ i ] = dis.readByte( );
			}
			
			final int i5 = dis.readShort();
			size = dis.readInt();
			
			final int i6 = dis.readShort();    // lane0Spawns value count
			// The stored count is of shorts, so 6 gives 3 pairs; with an odd count the last short
			// stays unread and every later field shifts by one.
			lane0Spawns = new short[ i6 / 2][ 2* ( 1)];
			for( int i = 0; i < lane0Spawns.length; i++ ) {
				lane0Spawns[i][ 0 ] = dis.readShort( );
				lane0Spawns[i][ 1 ] = dis.readShort( );
			}

			final int i7 = dis.readShort();    // lane1Spawns value count
			lane1Spawns = new short[ i7 / 2 ][ 2* ( 1) ];
			for( int i = 0; i < lane1Spawns.length; i++ ) 
			{
				lane1Spawns[i][ 0 ] = dis.readShort( );
				lane1Spawns[i][ 1 ] = dis.readShort( );
			}
			
			lane2Spawns = new short[ dis.readShort( ) / 2 ][ 2* ( 1) ];
			for( int i = 0; i < lane2Spawns.length; i++ ) 
			{
				lane2Spawns[i][ 0 ] = dis.readShort( );
				lane2Spawns[i][ 1 ] = dis.readShort( );
			}
			
			lane3Spawns = new short[ dis.readShort( ) / 2][ 2* ( 1)  ];
			for( int i = 0; i < lane3Spawns.length; i++ ) 
			{
				lane3Spawns[i][ 0 ] = dis.readShort( );
				lane3Spawns[i][ 1 ] = dis.readShort( );
			}
				
			final int i10 = dis.readShort( );
			// Replaces the three empty defaults; with a count of 0 nextStages becomes an empty array.
			nextStages = new String[ i10 ];
			for( int i = 0; i < nextStages.length; i++ ){
				nextStages[ i ] = dis.readUTF( );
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
