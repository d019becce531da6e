/*
 * Wraps one media Player built from a resource stream. The constructor creates and prefetches the
 * player and looks up its volume control; play, stop, setLooping and setVolume then act on
 * currentPlayer. If creation fails, currentPlayer stays null and each method returns early. stop
 * closes both the player and its stream, and nothing here opens them again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {	
	private Player player,							//player created from the resource
						currentPlayer;						//player that play, stop, looping and volume act on
	private InputStream stream;
	private VolumeControl volume;
	private short volumeLevel = 0;
	private  boolean looping = false;
	public SoundPlayer( ) {
		new Vector();
	}
	public SoundPlayer(String src, String type    ) {
		// The tone-sequence type is rejected, and no player is made.
		if("audio/x-tone-seq".equals(type)){
			System.out.println("SoundObj Error !!");
			return;
		}
		try{
			// Without a leading slash, src resolves relative to this class's package.
			stream = getClass().getResourceAsStream( src );
			player = Manager.createPlayer( stream ,type );
			player.prefetch();
		} catch (IOException ioe){
			System.out.println("Loading Media files failed ! I/O");
		} catch (MediaException me){
			System.out.println("Loading Media files failed ! mediaError");
		} catch (IllegalArgumentException iae){
			// no audio line for this type on the device
			System.out.println("Loading Media files failed ! mediaError");
		}
		// This is null when createPlayer threw; a player whose prefetch failed is still kept.
		currentPlayer = player;
		// stop() acts only on a player, so the stream of one never created is closed here
		try {
			if (currentPlayer == null && stream != null)
				stream.close();
		} catch (IOException e) {}
		
		if (currentPlayer != null)
			volume = (VolumeControl) currentPlayer.getControl("javax.microedition.media.control.VolumeControl");
	}
	
	/**
	 * playTime is ignored, and true is returned in every case, even with no player or a failed
	 * start. A player that is already started keeps running and is not restarted.
	 */
	public final boolean play( int playTime ) {
		if (currentPlayer == null)
			return true;
		try {
			if( currentPlayer.getState() != Player.STARTED ) {
				currentPlayer.start();
			} 
		} catch( MediaException e ) {
			System.out.println("Playing media files failed !"+1);
		} 
		return true;
	
	}

	public final boolean stop() {
		if(currentPlayer != null){
			// A player that is already closed is skipped, so a second stop still returns true.
			if( currentPlayer.getState() != Player.CLOSED ) {
				try {
					currentPlayer.stop();
					currentPlayer.close();
					if( stream != null  )
						stream.close();
				} catch( MediaException e ) {
				 	System.out.println("Stopping media files failed !");
				 	// Returns false only when the player fails to stop or close. An error while
				 	// closing the stream is printed, and the method still returns true.
				 	return false;
				} catch(IOException e){
					System.out.println("Loading Media files failed !");
				}
		 	}
		}
		return true;
	}

	
	 public final void setLooping(boolean looping) {
        this.looping = looping;
        if(currentPlayer == null)
			return ;
		if(!currentPlayer.getContentType().equals("audio/x-tone-seq")){
			// A started player is stopped and rewound to time 0 before its loop count changes, and
			// it is not restarted here, so play must be called again. A loop count of -1 loops
			// without end.
			if(currentPlayer.getState() != Player.STARTED){
				if(looping){
					currentPlayer.setLoopCount(-1);
				}
				else {
					currentPlayer.setLoopCount(1);
				} 
			} else {
				try {
					currentPlayer.stop();
					currentPlayer.setMediaTime(0L);
				} catch (MediaException e) {
				 	System.out.println("Stopping media files failed !");
				}
				if(looping)
					currentPlayer.setLoopCount(-1);
				else 
					currentPlayer.setLoopCount(1);
			}
		}
    }

	public final boolean setVolume( int volumeLvl )
	{
			
			if(currentPlayer == null)
				return false;
			if( currentPlayer.getContentType().equals("audio/x-tone-seq") )
				return false;
			// A value out of range, such as 150, returns false and keeps the previous level.
			if( volumeLvl >= 0 && volumeLvl <= 100)
			{
				volumeLevel = (short) volumeLvl;

				if(volume != null) 
					volume.setLevel( volumeLevel );
				else {
					// Fetched again in case the constructor got no control; a player with none
					// keeps its own level.
					volume = (VolumeControl) currentPlayer.getControl("javax.microedition.media.control.VolumeControl");
					if (volume != null)
						volume.setLevel( volumeLevel );
				}
				return true;
			} else 
				return false;
	}
	
}
