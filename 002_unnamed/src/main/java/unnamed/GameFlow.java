package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.GameMain;

/**
 * In-game controller (screen 5) that owns the GameBoard.
 */
public final class GameFlow {
	final int statePlay = 0;
	final int stateNext = 1;
	final int stateCleared = 2;
	final int stateFailed = 3;
	final int stateResult = 4;
	final int statePassword = 5;
	int state;
	boolean boardRunning;
	boolean active;
	long frameDelta;
	int level;
	int levelScore;
	int maxCombo;
	int passwordFrames;
	private GameMain main;
	private Graphics graphics;

	public GameFlow(GameMain main, Graphics g) {
		this.main = main;
		this.graphics = g;
	}

	public final void runLoop() {
	}

	final void saveProgress() {
	}

	final void exitLevel() {
	}
}
