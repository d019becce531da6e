/*
 * Copies each media player event status into GameMain.playerStatus and counts events reported as
 * error in GameMain.playerErrorCount.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import com.fenvinix.title.GameMain;

public final class PlayerEventListener implements PlayerListener {
	public final void playerUpdate(Player player, String status, Object eventData) {
		if (status == "error") {
			GameMain.playerErrorCount++;
		}

		GameMain.playerStatus = status;
	}
}
