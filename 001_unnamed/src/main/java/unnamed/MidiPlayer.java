package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music player: one MIDP media Player made from a resource. Every call is skipped when the
 * player could not be made, and the volume when the phone has no VolumeControl.
 */
public final class MidiPlayer {
  private Player player;
  private InputStream stream;

  /**
   * Any failure is only logged. If it happens before createPlayer returns, player stays null and
   * every later call does nothing.
   */
  public MidiPlayer(String src, String type) {
    try {
      this.stream = getClass().getResourceAsStream(src);
      this.player = Manager.createPlayer(this.stream, type);
      this.player.prefetch();
    } catch (Exception e) {
      System.out.println("Loading Media files failed ! " + src);
    }
  }

  public final void play(int times) {
    try {
      // The player is started only when it is not already STARTED, so a repeated play does not
      // restart it.
      if (this.player != null && this.player.getState() != Player.STARTED) {
        this.player.start();
      }
    } catch (Exception e) {
      System.out.println("Playing media files failed !");
    }
  }

  /** Stops and releases the player; a new MidiPlayer is needed to play again. */
  public final void stop() {
    try {
      // The CLOSED check makes a second stop or close do nothing, so the stream is closed at most
      // once.
      if (this.player != null && this.player.getState() != Player.CLOSED) {
        this.player.stop();
        this.player.close();
        if (this.stream != null) {
          this.stream.close();
        }
      }
    } catch (Exception e) {
      System.out.println("Stopping media files failed !");
    }
  }

  public final void close() {
    stop();
  }

  /** Must be set before play: a started player keeps its loop count. */
  public final void setLooping(boolean looping) {
    if (this.player != null && this.player.getState() != Player.STARTED) {
      this.player.setLoopCount(looping ? -1 : 1);
    }
  }

  public final void setVolume(int level) {
    // Levels outside 0..100 are ignored, not clamped.
    if (this.player != null && level >= 0 && level <= 100) {
      // Looks up the control by its full interface name first, then by the short name.
      VolumeControl volume = (VolumeControl) this.player.getControl("javax.microedition.media.control.VolumeControl");
      if (volume == null) {
        volume = (VolumeControl) this.player.getControl("VolumeControl");
      }
      if (volume != null) {
        volume.setLevel(level);
      }
    }
  }
}
