package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import com.fenvinix.title.ContinueScreen;
import com.fenvinix.title.GameMain;
import com.fenvinix.title.ScreenRunner;

/**
 * In-game controller (screen 5): owns the GameBoard, turns a press plus a drag into a swap, counts
 * the stage time down, draws the HUD and the combo, and leaves for the next stage or the map.
 */
public final class GameFlow {
	final int statePlay = 0;
	final int stateNext = 1;
	final int stateCleared = 2;
	final int stateFailed = 3;
	final int stateResult = 4;
	final int statePassword = 5;
	/**
	 * Starts at 0, statePlay.
	 */
	int state;
	/** Set on the result panel; the board logic runs only while it is false. */
	boolean boardPaused;
	/** Set once the opening board has settled; new tokens then get specials and blockers. */
	boolean active;
	/** Length of the last frame in ms. */
	long frameDelta;
	/** Written by GameBoard at a clear: the seconds left on the stage clock. */
	int secondsLeftAtClear;
	int stageScore;
	int maxCombo;
	int passwordFrames;
	private GameMain main;
	private Graphics graphics;
	GameBoard board;
	private boolean finished;
	private long frameStart;
	private long secondTimer;
	private boolean pressed;
	/**
	 * -1 means no token is picked; selectedRow matters only while selectedCol is set.
	 */
	private int selectedCol = -1;
	private int selectedRow;
	private int lastChain;

	public GameFlow(GameMain main, Graphics g) {
		this.main = main;
		this.graphics = g;
		main.setFullScreenMode(true);
		board = new GameBoard(main, g, this, GameMain.offsetX, GameMain.offsetY);
		startMusic();
		System.gc();
	}

	private void startMusic() {
		main.stopSounds();
		main.currentSoundFile = "game.mid";
		main.currentSoundLoop = true;
		main.currentSoundEnabled = true;
		main.playSound("game.mid", true, true);
	}

	public final void runLoop() {
		while (!finished) {
			frameStart = System.currentTimeMillis();
			handleInput();
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, main.getWidth(), main.getHeight());
			drawHud();
			board.update();
			// Once finished is set, the rest of this frame's logic is skipped.
			if (!finished) {
				// After update: checkOkButton restarts the board's frame count, which update needs
				// past 0 to take the press.
				if (state == stateResult && boardPaused) {
					board.checkOkButton();
				}
				drawCombo();
				countDown();
				if (!active && board.stableFrames > 5) {
					active = true;
				}
				// The password stays up for a second, then a tap returns to the title.
				if (state == statePassword && passwordFrames > 30 && GameMain.pointerDown) {
					main.stopSounds();
					finished = true;
					ScreenRunner.screenIndex = 3;
				}
			}
			main.flushGraphics();
			if (GameMain.wasHidden) {
				new ContinueScreen(main, graphics).runLoop();
				// Restarting the frame clock keeps time spent on the continue screen out of
				// frameDelta, so the stage clock and combo timer do not jump.
				frameStart = System.currentTimeMillis();
			} else {
				main.tickErrorRetry();
			}
			long time = System.currentTimeMillis() - frameStart;
			if (time <= 33L) {
				try {
					Thread.sleep(33L - time);
				} catch (InterruptedException e) {
				}
			}
			// Measured after the sleep, so it covers the whole frame, about 33 ms when nothing
			// overruns.
			frameDelta = System.currentTimeMillis() - frameStart;
		}
	}

	/**
	 * A new press on a selectable token picks it; a drag from there (GameMain.dragDirection: 1 up,
	 * 2 down, 3 left, 4 right) swaps it with its neighbour.
	 */
	private void handleInput() {
		// A release clears the pick and the drag, so every swap needs a fresh press.
		if (!GameMain.pointerDown) {
			pressed = false;
			selectedCol = -1;
			main.dragDirection = 0;
			return;
		}
		// pressed stays false here, so a press held until play resumes picks the token under it on
		// that frame.
		if (state != statePlay || boardPaused || board.showingNoMove) {
			return;
		}
		if (!pressed) {
			pressed = true;
			int x = GameMain.pointerX;
			int y = GameMain.pointerY;
			int col = board.xToColumn(x);
			int row = board.yToRow(y);
			// Taps left of offsetX+9 or above offsetY+58 pick nothing; the grid is 7 columns by 8
			// rows.
			if (x >= GameMain.offsetX + 9 && y >= GameMain.offsetY + 58 && col < 7 && row < 8 && board.isSelectable(col, row)) {
				selectedCol = col;
				selectedRow = row;
			}
		}
		int direction = main.dragDirection;
		// The drag is spent either way: the pick and direction are cleared even when the target is
		// off the grid or not selectable.
		if (selectedCol != -1 && direction != 0) {
			int col = selectedCol;
			int row = selectedRow;
			if (direction == 1) {
				row--;
			} else if (direction == 2) {
				row++;
			} else if (direction == 3) {
				col--;
			} else {
				col++;
			}
			if (col >= 0 && col < 7 && row >= 0 && row < 8 && board.isSelectable(col, row)) {
				// The chain restarts at 0 for each player swap, so combos count from this move.
				board.chainCount = 0;
				board.swapTokens(selectedCol, selectedRow, col, row, direction);
			}
			selectedCol = -1;
			main.dragDirection = 0;
		}
	}

	/** Score, time left (frame 10 is the colon) and cleared/target (frame 11 is the slash). */
	private void drawHud() {
		int y = GameMain.offsetY + 20;
		int x = GameMain.offsetX;
		int w = board.numberSprite.getWidth();
		SpriteFactory.drawNumber(graphics, board.numberSprite, main.savedScore, x + 110, y, w);
		SpriteFactory.drawNumber(graphics, board.numberSprite, board.minutes, x + 160, y, w);
		drawFrame(10, x + 160 + w, y);
		// Seconds always show two digits: 7 appears as 07.
		drawFrame(board.seconds / 10, x + 160 + 2 * w, y);
		drawFrame(board.seconds % 10, x + 160 + 3 * w, y);
		SpriteFactory.drawNumber(graphics, board.numberSprite, board.clearedCount, x + 260 - w, y, w);
		drawFrame(11, x + 260, y);
		SpriteFactory.drawNumber(graphics, board.numberSprite, board.targetTokens, x + 260 + 3 * w, y, w);
	}

	private void drawFrame(int frame, int x, int y) {
		board.numberSprite.setFrame(frame);
		board.numberSprite.setPosition(x, y);
		board.numberSprite.paint(graphics);
	}

	/** A new chain of two or more shows "combo N" for timerLimit ms. */
	private void drawCombo() {
		// Comparing against lastChain restarts the display only when the chain grows, not on every
		// frame it stays high.
		if (board.chainCount > lastChain && board.chainCount > 1) {
			board.timerStart = 0;
		}
		lastChain = board.chainCount;
		if (board.timerStart < board.timerLimit) {
			// timerStart is used as elapsed ms and advances by the frame length while the combo
			// shows.
			board.timerStart += frameDelta;
			board.comboSprite1.paint(graphics);
			int x = board.comboSprite1.getX() + board.comboSprite1.getWidth() + 2 * board.comboSprite2.getWidth();
			SpriteFactory.drawNumber(graphics, board.comboSprite2, board.chainCount, x, board.comboY, board.comboSprite2.getWidth());
			board.comboSprite3.setPosition(x + board.comboSprite2.getWidth(), board.comboY);
			board.comboSprite3.paint(graphics);
		}
	}

	/** The stage clock runs once the board is filled, while play goes on. */
	private void countDown() {
		// A pause drops any part of a second already counted.
		if (state != statePlay || boardPaused || board.showingNoMove || board.cleared || board.clearStartTime == 0L) {
			secondTimer = 0;
			return;
		}
		secondTimer += frameDelta;
		// A long frame can take off several seconds: 2500 ms removes two and keeps 500. At 0:00
		// the clock stays there.
		while (secondTimer >= 1000L) {
			secondTimer -= 1000L;
			if (board.seconds > 0) {
				board.seconds--;
			} else if (board.minutes > 0) {
				board.minutes--;
				board.seconds = 59;
			}
		}
	}

	/** Records 1-4 of "RMS" as GameMain.loadProgress reads them: level, stage, score, cleared flag. */
	final void saveProgress() {
		main.savedStageCleared = 1;
		try {
			// Deleting first makes the four records land at IDs 1 to 4 again; the exception when
			// no store exists is ignored.
			RecordStore.deleteRecordStore("RMS");
		} catch (Exception e) {
		}
		try {
			RecordStore rs = RecordStore.openRecordStore("RMS", true);
			String[] values = { "" + main.savedLevel, "" + main.savedStage, "" + main.savedScore, "1" };
			for (int i = 0; i < values.length; i++) {
				byte[] data = values[i].getBytes();
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.err.println("Failed writing record!");
		}
	}

	/**
	 * Leaves the result panel or the failed board. After a clear the next stage starts here, or
	 * after stage 4 the map opens on the next level; a failed stage returns to the map.
	 */
	final void exitLevel() {
		main.stopSounds();
		if (state == stateResult) {
			// Stages run 0 to 4: stage 3 goes to 4, stage 4 wraps to 0 and raises the level, which
			// stops at 5.
			if (main.savedStage <= 3) {
				main.savedStage++;
			} else {
				main.savedStage = 0;
				if (main.savedLevel <= 4) {
					main.savedLevel++;
				}
			}
			// Stage 0 means a new level, which is entered through the map on screen 4.
			if (main.savedStage != 0) {
				board.reset();
				state = statePlay;
				boardPaused = false;
				stageScore = 0;
				maxCombo = 0;
				startMusic();
				return;
			}
		}
		finished = true;
		ScreenRunner.screenIndex = 4;
		System.gc();
	}
}
