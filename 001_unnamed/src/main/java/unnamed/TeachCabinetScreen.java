/*
 * Runs a blocking, self-timed tutorial loop over a shared TutorialScene: each pass reads the key
 * state once, may advance the tutorial phase, draws the scene and the current instruction panel,
 * flushes the canvas and sleeps out the rest of a 33 ms frame. Phases run begin, intro, hint,
 * ready, finish; key presses drive most moves, while the hint phase ends on a frame count. Panel
 * images are swapped through the scene's teachSprite field, which the panel phases draw. The loop
 * returns once a key press in the finish phase has started the scene's fader and the fader reports
 * completion; by then the scene's menuState is set to menuStateDone.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;

public final class TeachCabinetScreen
{
	private MainCanvas canvas;
	private Graphics graphics;
	private TutorialScene gameWorld;
	/**
	 * Set only when the finish fade completes; runLoop checks it once per frame, so the loop ends
	 * after that frame is flushed and timed.
	 */
	private boolean done;
	// Tutorial steps, advanced by the fire key
	private short phase;
	/**
	 * The phase values are held in fields set by the constructor to 0 through 4, and phase is
	 * compared against them.
	 */
	private short phaseBegin;
	private short phaseIntro;
	private short phaseHint;
	private short phaseReady;
	private short phaseFinish;
	/**
	 * Counts frames spent with every seat taken in the begin phase; the panel appears and key
	 * presses count only once it passes 33.
	 */
	private int waitCounter;
	/**
	 * Shared by two phases: in begin it spaces out updateCustomers calls, and in hint it counts
	 * frames toward the automatic move to ready. It is reset to 0 when intro starts and when hint
	 * ends.
	 */
	private int stepCounter;
	/**
	 * Counts frames a panel has been drawn since the last accepted key press. The hint phase never
	 * increments it, so after the intro press leaves it at 0, ready must draw six frames before a
	 * press counts again.
	 */
	private int holdCounter;
	private long frameStart;
	private long frameDelay;
	private long frameElapsed;
	
	public TeachCabinetScreen(MainCanvas canvas, Graphics graphics, TutorialScene gameWorld)
	{
		this.phase = 0;
		this.phaseBegin = 0;
		this.phaseIntro = 1;
		this.phaseHint = 2;
		this.phaseReady = 3;
		this.phaseFinish = 4;
		this.frameDelay = 33;
		this.canvas = canvas;
		this.graphics = graphics;
		this.gameWorld = gameWorld;
		this.canvas.setFullScreenMode(true);
		// Starting at frameDelay means a full frame's budget is assumed until the first real
		// measurement.
		this.frameElapsed = this.frameDelay;
		this.loadTeachImage(0);
	}
	
	/**
	 * Drops the scene's old panel image before loading teach3_<number>.png and then requests
	 * garbage collection, so the old image can be reclaimed before the next one is used. Called
	 * with 0 here, 1 on entering intro and 2 on entering ready.
	 */
	private void loadTeachImage(final int number) {
		if (this.gameWorld.teachSprite != null) {
			this.gameWorld.teachSprite = null;
		}
		if (this.gameWorld.teachSprite == null) {
			this.gameWorld.teachSprite = SpriteLoader.loadSprite("/images/teach/teach3_" + number + ".png");
		}
		System.gc();
	}
	
	public final void runLoop() { while (!this.done) {
		this.frameStart = System.currentTimeMillis();
		// The whole key-state value is matched, so only exactly -5 or 53 enters the branch; any
		// other value, including several keys at once, skips straight to drawing.
		switch (this.canvas.getKeyStates()) {
		case -5:
		case 53: {
			// Ignore the key until the current panel has been shown for a few frames
			if (this.holdCounter > 5) {
				if (this.phase == this.phaseBegin) {
					// A press in begin is acted on only after the panel has appeared, that is
					// after 34 frames with every seat taken.
					if (this.waitCounter > 33) {
						this.loadTeachImage(1);
						this.phase = this.phaseIntro;
						this.waitCounter = 0;
						this.stepCounter = 0;
					}
				}
				else if (this.phase == this.phaseIntro) {
					TutorialCabinetWaiter cabinetWaiter;
					// Sets the cabinet waiter as held and stops placing on every guest whose kind
					// matches the first cabinet's value, but only if that waiter is neither held nor
					// hidden and the cabinet is finished. With several matching guests, each one
					// gets stopPlacing.
					if (!(cabinetWaiter = (TutorialCabinetWaiter) this.gameWorld.cabinetWaiters.elementAt(0)).isPlaying() && !cabinetWaiter.isFinished()) {
						TutorialCabinet cabinet;
						if ((cabinet = (TutorialCabinet) this.gameWorld.cabinets.elementAt(0)).isFinished()) {
							for (int j = 0; j < this.gameWorld.guests.size(); ++j) {
								TutorialGuest guest;
								if ((guest = (TutorialGuest) this.gameWorld.guests.elementAt(j)).getKind() == cabinet.getValue()) {
									cabinetWaiter.setPlaying(true);
									guest.stopPlacing();
								}
							}
						}
					}
					// Hint is entered whether or not the waiter and cabinet checks above held.
					this.phase = this.phaseHint;
				}
				else if (this.phase == this.phaseReady) {
					// Loads teach2_3.png straight into the scene rather than through
					// loadTeachImage, so no garbage collection request follows this swap.
					if (this.gameWorld.teachSprite != null) {
						this.gameWorld.teachSprite = null;
					}
					if (this.gameWorld.teachSprite == null) {
						this.gameWorld.teachSprite = SpriteLoader.loadSprite("/images/teach/teach2_3.png");
					}
					this.phase = this.phaseFinish;
				}
				else if (this.phase == this.phaseFinish && !this.gameWorld.paused) {
					this.gameWorld.paused = true;
					this.gameWorld.screenFader.start(false);
				}
				// Reset on every accepted press, even one that changed no phase, so the next press
				// needs six more frames of panel drawing.
				this.holdCounter = 0;
			}
			break;
		}
		}
		// Clears the whole canvas to black each frame before the background and sprites are
		// redrawn.
		this.graphics.setColor(0, 0, 0);
		this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		this.gameWorld.paintBackground();
		// Placed relative to the background's current position, so the smoke follows the
		// background wherever the scene has put it.
		this.gameWorld.roomSmokeSprite.setPosition(this.gameWorld.background.getX() + 173, this.gameWorld.background.getY());
		this.gameWorld.roomSmokeSprite.paint(this.graphics, 0, 0);
		this.gameWorld.roomSmokeSprite.advanceTime(this.frameDelay);
		// This cabinet waiter lookup is reused by the hint phase below, so the first element of cabinetWaiters
		// must exist on every frame.
		TutorialCabinetWaiter cabinetWaiter;
		// Steam is drawn only while the waiter is neither finished nor playing.
		if (!(cabinetWaiter = (TutorialCabinetWaiter) this.gameWorld.cabinetWaiters.elementAt(0)).isFinished() && !cabinetWaiter.isPlaying()) {
			this.gameWorld.steamSprite.setPosition(this.gameWorld.background.getX() + 170, this.gameWorld.background.getY() + 33);
			this.gameWorld.steamSprite.paint(this.graphics);
		}
		if (this.phase == this.phaseBegin) {
			this.gameWorld.paintSprites();
			// Becomes true if any seat is still free; an empty seat list leaves it false, so the
			// wait count starts at once.
			boolean b = false;
			for (int i = 0; i < this.gameWorld.seats.size(); ++i) {
				if (!((TutorialSeat) this.gameWorld.seats.elementAt(i)).isTaken()) {
					b = true;
					break;
				}
			}
			if (!b) {
				++this.waitCounter;
				this.gameWorld.arrowSprite.setPosition(this.gameWorld.anchorX + 40, this.gameWorld.anchorY - 5);
				this.gameWorld.arrowSprite.paint(this.graphics, 0, 0);
				this.gameWorld.arrowSprite.advanceTime(this.frameDelay);
			}
			if (this.waitCounter > 33) {
				// Centres the panel, then lifts it 10 px: with a 240x320 canvas and a 200x150
				// panel it lands at (20, 75).
				this.gameWorld.menuBack.setPosition((this.canvas.getWidth() - this.gameWorld.menuBack.getWidth()) / 2, (this.canvas.getHeight() - this.gameWorld.menuBack.getHeight()) / 2 - 10);
				this.gameWorld.menuBack.paint(this.graphics);
				this.gameWorld.titleSprite.setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.titleSprite.getWidth()) / 2, this.gameWorld.menuBack.getY() - this.gameWorld.titleSprite.getHeight() / 2);
				this.gameWorld.titleSprite.paint(this.graphics);
				this.gameWorld.menuButtons[2].setFrame(1);
				this.gameWorld.menuButtons[2].setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.menuButtons[2].getWidth()) / 2, this.gameWorld.menuBack.getY() + this.gameWorld.menuBack.getHeight() - this.gameWorld.menuButtons[2].getHeight() - 6);
				this.gameWorld.menuButtons[2].paint(this.graphics);
				// Centres the image horizontally in the panel and vertically between the panel's
				// top and the button's top, then shifts it down 6 px.
				this.gameWorld.teachSprite.setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.teachSprite.getWidth()) / 2, this.gameWorld.menuBack.getY() + (this.gameWorld.menuButtons[2].getY() - this.gameWorld.menuBack.getY() - this.gameWorld.teachSprite.getHeight()) / 2 + 6);
				this.gameWorld.teachSprite.paint(this.graphics);
				++this.holdCounter;
			}
			if (b) {
				// Customers update on every fifth frame while a seat is free: at step counts 0, 5,
				// 10 and so on.
				if (this.stepCounter % 5 == 0) {
					this.gameWorld.updateCustomers();
				}
				++this.stepCounter;
			}
		}
		else if (this.phase == this.phaseIntro) {
			this.gameWorld.paintSprites();
			this.gameWorld.paintFunctionBar();
			this.gameWorld.arrowSprite.setPosition(this.gameWorld.anchorX + 40, this.gameWorld.anchorY - 5);
			this.gameWorld.arrowSprite.paint(this.graphics, 0, 0);
			this.gameWorld.arrowSprite.advanceTime(this.frameDelay);
			// Centres the panel vertically in the height left after the function bar and arrow:
			// with a 320 px canvas, a 40 px bar, a 20 px arrow and a 150 px panel, y is
			// (320-40-20-150)/2 = 55.
			this.gameWorld.menuBack.setPosition((this.canvas.getWidth() - this.gameWorld.menuBack.getWidth()) / 2, (this.canvas.getHeight() - this.gameWorld.functionBar.getHeight() - this.gameWorld.arrowSprite.getHeight() - this.gameWorld.menuBack.getHeight()) / 2);
			this.gameWorld.menuBack.paint(this.graphics);
			this.gameWorld.titleSprite.setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.titleSprite.getWidth()) / 2, this.gameWorld.menuBack.getY() - this.gameWorld.titleSprite.getHeight() / 2);
			this.gameWorld.titleSprite.paint(this.graphics);
			this.gameWorld.menuButtons[2].setFrame(1);
			this.gameWorld.menuButtons[2].setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.menuButtons[2].getWidth()) / 2, this.gameWorld.menuBack.getY() + this.gameWorld.menuBack.getHeight() - this.gameWorld.menuButtons[2].getHeight() - 10);
			this.gameWorld.menuButtons[2].paint(this.graphics);
			this.gameWorld.teachSprite.setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.teachSprite.getWidth()) / 2, this.gameWorld.menuBack.getY() + (this.gameWorld.menuButtons[2].getY() - this.gameWorld.menuBack.getY() - this.gameWorld.teachSprite.getHeight()) / 2);
			this.gameWorld.teachSprite.paint(this.graphics);
			// The same arrow is drawn a second time, moved over the function bar at 30 px plus
			// four steps of its width and a 5 px gap, resting on the bar's top edge. Only the
			// first draw advances its animation.
			this.gameWorld.arrowSprite.setPosition(this.gameWorld.functionBar.getX() + 30 + 4 * (this.gameWorld.arrowSprite.getWidth() + 5), this.gameWorld.functionBar.getY() - this.gameWorld.arrowSprite.getHeight());
			this.gameWorld.arrowSprite.paint(this.graphics, 0, 0);
			this.gameWorld.selectSprites[4].setPosition(this.gameWorld.functionBar.getX() + 13 + 116, this.gameWorld.functionBar.getY() + 28);
			this.gameWorld.selectSprites[4].paint(this.graphics);
			this.gameWorld.frames[0].setPosition(this.gameWorld.functionBar.getX() + 8 + 120, this.gameWorld.functionBar.getY() + 25);
			this.gameWorld.frames[0].paint(this.graphics, 0, 0);
			++this.holdCounter;
		}
		else if (this.phase == this.phaseHint) {
			this.gameWorld.paintSprites();
			this.gameWorld.paintFunctionBar();
			this.gameWorld.selectSprites[4].setPosition(this.gameWorld.functionBar.getX() + 13 + 116, this.gameWorld.functionBar.getY() + 28);
			this.gameWorld.selectSprites[4].paint(this.graphics);
			this.gameWorld.frames[0].setPosition(this.gameWorld.functionBar.getX() + 8 + 120, this.gameWorld.functionBar.getY() + 25);
			this.gameWorld.frames[0].paint(this.graphics, 0, 0);
			// Only this phase advances frames[0]'s animation; the other phases draw it without
			// advancing time.
			this.gameWorld.frames[0].advanceTime(this.frameDelay);
			// The hint phase ends on its own after the cabinet waiter has been free and visible for 34
			// frames. The counter only grows while that holds, and it is not reset when the waiter
			// becomes held again.
			if (!cabinetWaiter.isPlaying() && !cabinetWaiter.isFinished()) {
				++this.stepCounter;
				if (this.stepCounter > 33) {
					this.loadTeachImage(2);
					this.phase = this.phaseReady;
					this.stepCounter = 0;
				}
			}
		}
		else if (this.phase == this.phaseReady) {
			this.gameWorld.paintSprites();
			this.gameWorld.paintFunctionBar();
			this.gameWorld.menuBack.setPosition((this.canvas.getWidth() - this.gameWorld.menuBack.getWidth()) / 2, (this.canvas.getHeight() - this.gameWorld.functionBar.getHeight() - this.gameWorld.arrowSprite.getHeight() - this.gameWorld.menuBack.getHeight()) / 2);
			this.gameWorld.menuBack.paint(this.graphics);
			this.gameWorld.titleSprite.setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.titleSprite.getWidth()) / 2, this.gameWorld.menuBack.getY() - this.gameWorld.titleSprite.getHeight() / 2);
			this.gameWorld.titleSprite.paint(this.graphics);
			this.gameWorld.menuButtons[2].setFrame(1);
			this.gameWorld.menuButtons[2].setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.menuButtons[2].getWidth()) / 2, this.gameWorld.menuBack.getY() + this.gameWorld.menuBack.getHeight() - this.gameWorld.menuButtons[2].getHeight() - 10);
			this.gameWorld.menuButtons[2].paint(this.graphics);
			this.gameWorld.teachSprite.setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.teachSprite.getWidth()) / 2, this.gameWorld.menuBack.getY() + (this.gameWorld.menuButtons[2].getY() - this.gameWorld.menuBack.getY() - this.gameWorld.teachSprite.getHeight()) / 2);
			this.gameWorld.teachSprite.paint(this.graphics);
			this.gameWorld.selectSprites[4].setPosition(this.gameWorld.functionBar.getX() + 13 + 116, this.gameWorld.functionBar.getY() + 28);
			this.gameWorld.selectSprites[4].paint(this.graphics);
			++this.holdCounter;
		}
		else if (this.phase == this.phaseFinish) {
			// The finish phase skips paintSprites, so only the background, smoke, steam, function
			// bar and panel are drawn.
			this.gameWorld.paintFunctionBar();
			this.gameWorld.menuBack.setPosition((this.canvas.getWidth() - this.gameWorld.menuBack.getWidth()) / 2, (this.canvas.getHeight() - this.gameWorld.functionBar.getHeight() - this.gameWorld.arrowSprite.getHeight() - this.gameWorld.menuBack.getHeight()) / 2);
			this.gameWorld.menuBack.paint(this.graphics);
			this.gameWorld.titleSprite.setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.titleSprite.getWidth()) / 2, this.gameWorld.menuBack.getY() - this.gameWorld.titleSprite.getHeight() / 2);
			this.gameWorld.titleSprite.paint(this.graphics);
			this.gameWorld.menuButtons[2].setFrame(1);
			this.gameWorld.menuButtons[2].setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.menuButtons[2].getWidth()) / 2, this.gameWorld.menuBack.getY() + this.gameWorld.menuBack.getHeight() - this.gameWorld.menuButtons[2].getHeight() - 10);
			this.gameWorld.menuButtons[2].paint(this.graphics);
			this.gameWorld.teachSprite.setPosition(this.gameWorld.menuBack.getX() + (this.gameWorld.menuBack.getWidth() - this.gameWorld.teachSprite.getWidth()) / 2, this.gameWorld.menuBack.getY() + (this.gameWorld.menuButtons[2].getY() - this.gameWorld.menuBack.getY() - this.gameWorld.teachSprite.getHeight()) / 2);
			this.gameWorld.teachSprite.paint(this.graphics);
			this.gameWorld.selectSprites[4].setPosition(this.gameWorld.functionBar.getX() + 13 + 116, this.gameWorld.functionBar.getY() + 28);
			this.gameWorld.selectSprites[4].paint(this.graphics);
			++this.holdCounter;
			if (this.gameWorld.paused) {
				// One fade step per frame; the loop ends once the fader reports the fade over.
				if (this.gameWorld.screenFader.paint(this.graphics)) {
					// Hands control back by setting the scene's menu state before the loop exits.
					this.gameWorld.menuState = this.gameWorld.menuStateDone;
					this.done = true;
					System.gc();
				}
			}
		}
		// flushGraphics copies the off-screen frame drawn above onto the display.
		this.canvas.flushGraphics();
		// Keep a steady frame rate
		this.frameElapsed = (int)(System.currentTimeMillis() - this.frameStart);
		// A frame that overran its 33 ms gets no sleep; for example, 12 ms of work leads to a 21
		// ms sleep.
		if (this.frameElapsed <= this.frameDelay) {
			try {
				Thread.sleep(this.frameDelay - this.frameElapsed);
			}
			catch (InterruptedException ex) {}
		}
	}
	}
}
