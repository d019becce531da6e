package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	private Player player;
	private Player activePlayer;
	private InputStream stream;
	private VolumeControl volumeControl;
	private short volumeLevel = 0;
	private PlayerEventListener listener;
	private boolean looping = false;

	public SoundPlayer() {
		new Vector();
	}

	/**
	 * A tone sequence type is rejected early.
	 */
	public SoundPlayer(String url, String type) {
		this.listener = new PlayerEventListener();
		if ("audio/x-tone-seq".equals(type)) {
			System.out.println("SoundObj Error !!");
			return;
		}

		// If loading fails, player stays null and no volume control is looked up.
		try {
			this.stream = this.getClass().getResourceAsStream(url);
			this.player = Manager.createPlayer(this.stream, type);
			this.player.addPlayerListener(this.listener);
			this.player.prefetch();
		} catch (IOException e) {
			System.out.println("Loading Media files failed ! I/O");
		} catch (Exception e1) {
			// MediaException, or the host's IllegalArgumentException when it has no audio line.
			System.out.println("Loading Media files failed ! mediaError");
		}

		this.activePlayer = this.player;
		// stop() acts only on a player, so the stream of one never created is closed here
		try {
			if (this.activePlayer == null && this.stream != null)
				this.stream.close();
		} catch (IOException e) {}
		if (this.activePlayer != null)
		this.volumeControl = (VolumeControl) this.activePlayer
				.getControl("javax.microedition.media.control.VolumeControl");
	}

	public final boolean play(int i) {
		try {
			if (this.activePlayer != null && this.activePlayer.getState() != Player.STARTED) {
				this.activePlayer.start();
			}
		} catch (MediaException e) {
			System.out.println("Playing media files failed !" + 1);
			// Both paths return true, so callers cannot see a start failure.
			return true;
		}
		return true;
	}

	public final boolean stop() {
		if (this.activePlayer != null && this.activePlayer.getState() != Player.CLOSED) {
			try {
				this.activePlayer.stop();
				// The player is closed, so it cannot be played again; a new SoundPlayer is needed.
				this.activePlayer.close();
				if (this.stream != null) {
					this.stream.close();
				}
			} catch (MediaException e) {
				System.out.println("Stopping media files failed !");
				return false;
			} catch (IOException e) {
				System.out.println("Loading Media files failed !");
			}
		}

		return true;
	}

	public final void loop(boolean looping) {
		// Looping sets the loop count to -1, meaning endless; otherwise the media plays once.
		this.looping = looping;
		if (this.activePlayer != null && !this.activePlayer.getContentType().equals("audio/x-tone-seq")) {
			if (this.activePlayer.getState() != Player.STARTED) {
				if (this.looping) {
					this.activePlayer.setLoopCount(-1);
				} else {
					this.activePlayer.setLoopCount(1);
				}
			} else {
				try {
					// A started player must be stopped and rewound before the loop count can be
					// changed.
					this.activePlayer.stop();
					this.activePlayer.setMediaTime(0L);
				} catch (MediaException e) {
					System.out.println("Stopping media files failed !");
				}

				if (this.looping) {
					this.activePlayer.setLoopCount(-1);
				} else {
					this.activePlayer.setLoopCount(1);
				}
			}
		}
	}

	public final boolean setVolume(int target) {
		// Only levels 0 to 100 are accepted; tone sequences and a missing player return false.
		if (this.activePlayer != null && !this.activePlayer.getContentType().equals("audio/x-tone-seq") && target >= 0
				&& target <= 100) {
			this.volumeLevel = (short) target;
			if (this.volumeControl != null) {
				this.volumeControl.setLevel(this.volumeLevel);
				return true;
			} else {
				this.volumeControl = (VolumeControl) this.activePlayer
						.getControl("javax.microedition.media.control.VolumeControl");
				// The host may answer null for this control name; the level is then skipped.
				if (this.volumeControl != null)
				this.volumeControl.setLevel(this.volumeLevel);
				return true;
			}
		} else {
			return false;
		}
	}
}
