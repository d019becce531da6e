package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music player held in MainCanvas.music: loops one MIDI file and sets its level from the
 * game volume (0..100).
 */
public final class MusicPlayer {

	private Player player;

	private String current;

	/**
	 * Starts the given MIDI file looping at the game volume; the file already playing goes on.
	 */
	public final void play(String file) {
		// current is set before loading, so after a failed load the same file is not retried until
		// stop() clears it.
		if (file.equals(current)) {
			return;
		}
		stop();
		current = file;
		try {
			InputStream is = getClass().getResourceAsStream(file);
			player = Manager.createPlayer(is, "audio/midi");
			player.realize();
			player.prefetch();
			// -1 loops without end.
			player.setLoopCount(-1);
			// Set before start, so the first notes already play at the game volume.
			applyVolume(MainCanvas.getVolume());
			player.start();
		} catch (Exception e) {
			System.err.println("music error " + file);
			player = null;
		}
	}

	public final void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
		current = null;
	}

	/**
	 * Sets the playing music to the level 0..100; without a player or a volume control nothing
	 * changes.
	 */
	public final boolean applyVolume(int level) {
		if (player == null) {
			return false;
		}
		VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
		if (control == null) {
			return false;
		}
		control.setLevel(level);
		return true;
	}
}
