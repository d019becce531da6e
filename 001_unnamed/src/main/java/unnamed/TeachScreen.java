/*
 * Runs a blocking, frame-timed tutorial loop that walks the player through fifteen numbered
 * stages, drawn over the shared TutorialScene. runLoop polls the keys, lets the select or 5 key
 * advance the stages that show an instruction panel, then clears the screen, calls draw and sleeps
 * out the rest of a 33 ms frame. draw paints the current stage and, in the stages where the player
 * plays (stepTwo, stepSix, stepNine), moves the stage on by itself once the scene's waiters or
 * cleaners are idle. The two methods share step, tickCount, stepTicks and waitTicks, and each
 * instruction image is swapped into state.teachSprite through loadTeachImage. The loop ends only
 * when the fade started in stepFifteen finishes, at which point the scene's menu state is set to
 * menuStateDone.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TeachScreen {
	
	/**
	 * Milliseconds the last frame took to process and draw; runLoop uses it to work out how long
	 * to sleep.
	 */
	private long frameTime;
	/**
	 * Wall-clock time at the start of the current frame, read before input is handled.
	 */
	private long frameStartMs;
	
	/**
	 * Loop exit flag; only the stepFifteen branch of draw sets it, once the screen fade is done.
	 */
	private boolean finished;
	
	private MainCanvas canvas;
	private Graphics graphics;
	private TutorialScene state;
	   
	/**
	 * Target frame length in milliseconds; also the time step passed to every animated sprite's
	 * advanceTime.
	 */
	private long framePeriodMs;
	
	private Sprite timeSprite;
	private Sprite menuBar;
	
	/**
	 * Per-stage frame counter: it paces the scene updates and random events every fifth frame, and
	 * counts idle frames in the waiting stages. It is cleared whenever a stage hands over to the
	 * next play stage.
	 */
	private int stepTicks;
	/**
	 * Counts frames in which a stage's goal has been met; once it passes 33 (34 frames, about 1.1
	 * s at 33 ms) the instruction panel appears and the key may move on.
	 */
	private int waitTicks;
	
	/**
	 * Whether the panel in stepFourteen slides up above the menu bar (true) or back down to rest
	 * against it (false); only the -7 key flips it.
	 */
	private boolean menuRising;
	
	/**
	 * Frames the current panel has been on screen since the last accepted key press; runLoop
	 * ignores select until it passes 5.
	 */
	private int tickCount;

	/**
	 * The current stage, compared against the constant stage fields below; 0 is the opening panel.
	 */
	private short step;
	private short restartStep;
	/**
	 * stepReady through stepFifteen hold the fixed values 1 to 15, and step is only ever set to
	 * one of them or to 0.
	 */
	private short stepReady;
	private short stepTwo;
	private short stepThree;
	private short stepFour;
	private short stepFive;
	private short stepSix;
	private short stepSeven;
	private short stepEight;
	private short stepNine;
	private short stepTen;
	private short stepEleven;
	private short stepTwelve;
	private short stepThirteen;
	private short stepFourteen;
	private short stepFifteen;
	
	public TeachScreen(MainCanvas canvas, Graphics graphics, TutorialScene state) {
		menuRising = false;
		
		// 33 ms per frame gives roughly 30 frames a second.
		framePeriodMs = 33;
		
		step = 0;
		restartStep = 0;
		stepReady = 1;
		stepTwo = 2;
		stepThree = 3;
		stepFour = 4;
		stepFive = 5;
		stepSix = 6;
		stepSeven = 7;
		stepEight = 8;
		stepNine = 9;
		stepTen = 10;
		stepEleven = 11;
		stepTwelve = 12;
		stepThirteen = 13;
		stepFourteen = 14;
		stepFifteen = 15;

		this.canvas = canvas;
		this.graphics = graphics;
		this.state = state;
		
		this.canvas.setFullScreenMode(true);
		
		frameTime = 33;
		
		timeSprite = SpriteLoader.loadSpriteSheet("/images/game/time0.png", 13, 1);
		menuBar = SpriteLoader.loadSprite("/images/game/menubar.png");
		// Pins the menu bar to the bottom edge: for a 320 px tall canvas and a 40 px bar, y = 280.
		menuBar.setPosition(0, this.canvas.getHeight() - menuBar.getHeight());
		// The opening panel uses teach3.png. Each later panel stage loads the next image number,
		// up to teach15.png.
		loadTeachImage(3);
		step = 0;
	}

	/**
	 * Replaces the shared instruction sprite with "/images/teach/teach" + index + ".png", for
	 * example index 4 gives "/images/teach/teach4.png". The second null check always passes after
	 * the first block, so a new sprite is loaded on every call.
	 */
	private void loadTeachImage(int index) {
		// Remove the previous teach image from memory, for more space
		if (this.state.teachSprite != null) {
			// The old sprite is dropped before the new one is loaded so that both images are never
			// held at once.
			this.state.teachSprite = null;
		}
		// Load the teach image
		if (this.state.teachSprite == null) {
			this.state.teachSprite = SpriteLoader.loadSprite(
					"/images/teach/teach" + index + ".png");
		}
		// Asks for a collection now that the previous image has no reference left.
		System.gc();
	}

	/**
	 * Blocks the calling thread until finished is set. Each pass handles input first, then draws,
	 * so a stage change made by a key press is already drawn in the same frame.
	 */
	public final void runLoop() {
		while (!finished) {
			frameStartMs = System.currentTimeMillis();
			
			// The value from getKeyStates is used as a whole, not tested bit by bit.
			int keyEvent = canvas.getKeyStates();
			
			
			// Only exact matches count: -5 and MainCanvas.KEY_NUM5 advance, and -7 toggles the
			// panel. Any other value, including two keys held together, does nothing.
			switch (keyEvent) {
			    // User presses the select key or 5
				case -5:
				case MainCanvas.KEY_NUM5:
					// Debounce: tickCount only grows while a panel is drawn and is cleared after
					// each accepted press, so a held key cannot skip through several panels. A
					// panel must be shown for more than five frames before the next press counts.
					if (tickCount > 5) {
						if (step == 0) {
							// Load the first instruction image
							loadTeachImage(4);
							step = stepReady;
						} else if (step == stepReady) {
							// The same waitTicks gate as in draw(), so the gauge waiter can only be
							// started once the instruction panel has been shown.
							if (waitTicks > 33) {
								// Start the gauge waiter
								TutorialGaugeWaiter gaugeWaiter = (TutorialGaugeWaiter) state.gaugeWaiters.elementAt(0);
								// Only the first gauge waiter is started. The stepTwo branch of
								// draw waits for it to go idle again.
								if (!gaugeWaiter.isActive()) {
									gaugeWaiter.setActive(true);
								}
								// Reset the guests
								for (int i1 = 0; i1 < state.guests.size(); i1++) {
									// Guests are reset both when a waiter is started and when
									// each waiter step ends, so every instruction begins with
									// fresh guests.
									TutorialGuest guest = (TutorialGuest) state.guests.elementAt(i1);
									guest.reset();
								}
								// Entering a play stage clears both counters, so stepTwo's idle
								// count starts from zero.
								step = stepTwo;
								stepTicks = 0;
								waitTicks = 0;
							}
						} else if (step == stepThree) {
							// Load instruction image 6
							loadTeachImage(6);
							step = stepFour;
						} else if (step == stepFour) {
							// Load instruction image 7
							loadTeachImage(7);
							step = stepFive;
						} else if (step == stepFive) {
							if (waitTicks > 33) {
								// Start the trash cleaners
								TutorialTrashCleaner cleaner = (TutorialTrashCleaner) state.trashCleaners.elementAt(0);
								TutorialTrashCleaner cleaner2 = (TutorialTrashCleaner) state.trashCleaners.elementAt(1);
								// Only the first cleaner is started, and only if neither cleaner
								// is already busy. The stage still moves to stepSix either way.
								if (!cleaner.isActive() && !cleaner2.isActive()) {
									cleaner.setActive(true);
								}
								// From here draw ends the stage on its own once both cleaners are
								// idle.
								step = stepSix;
								stepTicks = 0;
								waitTicks = 0;
							}
						} else if (step == stepSeven) {
							// Load instruction image 9
							loadTeachImage(9);
							step = stepEight;
						} else if (step == stepEight) {
							if (waitTicks > 33) {
								// Start the newspaper waiter
								TutorialNewspaperWaiter newspaperWaiter = (TutorialNewspaperWaiter) state.newspaperWaiters.elementAt(0);
								// Making the newspaper waiter visible starts it, and stepNine
								// waits for it to become invisible again.
								if (!newspaperWaiter.isVisible()) {
									newspaperWaiter.setVisible(true);
								}
								step = stepNine;
								stepTicks = 0;
								waitTicks = 0;
							}
						} else if (step == stepTen) {
							// Load instruction image 11
							loadTeachImage(11);
							step = stepEleven;
						} else if (step == stepEleven) {
							// Load instruction image 12
							loadTeachImage(12);
							step = stepTwelve;
						} else if (step == stepTwelve) {
							// Load instruction image 13
							loadTeachImage(13);
							step = stepThirteen;
						} else if (step == stepThirteen) {
							// Load instruction image 14
							loadTeachImage(14);
							// Move the panel down to the menu bar
							state.functionBar.setPosition((canvas.getWidth() - state.functionBar.getWidth()) / 2, menuBar.getY() - 27);
							// The panel now sits with its top 27 pixels above the menu bar's top
							// edge, and stepFourteen's draw slides it from this spot.
							step = stepFourteen;	
						} else if (step == stepFourteen) {
							// Load instruction image 15
							loadTeachImage(15);
							// Set the panel to its original position
							state.functionBar.setPosition((canvas.getWidth() - state.functionBar.getWidth()) / 2, canvas.getHeight() - state.functionBar.getHeight());
							// Leaving stepFourteen puts the panel back flush with the bottom of
							// the canvas, centred.
							step = stepFifteen;
						} else if (step == stepFifteen) {
							// Only the first press at stepFifteen starts the fade. Later presses
							// see paused already set and do nothing.
							if (!state.paused) {
								state.paused = true;
								state.screenFader.start(false);
							}
						}
						// Cleared after any accepted press, even one that found a stage whose gate
						// was not yet open.
						tickCount = 0;
					}
					
					break;
				
				// Toggle whether the panel rises above the menu bar
				case -7:
					// The toggle is ignored outside stepFourteen, where the sliding panel is
					// drawn.
					if (step == stepFourteen) {
						if (menuRising) {
							menuRising = false;
						} else if (!menuRising) {
							menuRising = true;
						}
					}
					
					break;
			}
			
			// Draw
			graphics.setColor(0, 0, 0);
			// Black fill clears the whole canvas each frame before the stage is drawn.
			graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			draw();
			canvas.flushGraphics();
			
			// Elapsed processing time for this frame, cut down to an int.
			frameTime = (int) (System.currentTimeMillis() - frameStartMs);
			// Sleeps out the rest of the period. For example, 20 ms of work leaves a 13 ms sleep,
			// while a frame slower than 33 ms goes straight on without sleeping.
			if (frameTime <= framePeriodMs) {
				try {
					Thread.sleep(framePeriodMs - frameTime);
				} catch (InterruptedException e) {
					// Ignore
				}
			}
		}
	}
	
	/**
	 * Paints the current stage and, for the play stages, checks their end conditions. It must run
	 * once per frame after input, because tickCount, waitTicks and stepTicks are only counted
	 * here.
	 */
	private void draw() {
		// Draw the background
		state.paintBackground();
		// Opening panel: the function bar, with three arrows pointing at its first three slots,
		// and no scene sprites.
		if (step == 0) {
			// Draw the panel
			state.paintFunctionBar();
			
			// Draw the menu back
			state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() - state.arrowSprite.getHeight() - state.menuBack.getHeight()) / 2);
			// Centres menuBack horizontally, and vertically in the space above the panel and
			// arrow. For H = 320, panel 60, arrow 20 and menuBack 160: y = (320 - 60 - 20 - 160) /
			// 2 = 40.
			state.menuBack.paint(graphics);
			
			// Draw the menu button 2
			state.menuButtons[2].setFrame(1);
			// Button frame 1, centred, with its bottom 10 px above menuBack's bottom edge.
			state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
			state.menuButtons[2].paint(graphics);
			
			// Draw the teach side
			state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
			// Centres the instruction image across menuBack, and vertically between menuBack's top
			// and the button's top. This depends on the button having been positioned just before.
			state.teachSprite.paint(graphics);
			
			// Draw the three arrows
			for (int i1 = 0; i1 < 3; i1++) {
				// Arrow i sits at panel x + 20 + i * (arrow width + 5). With a 16 px arrow that
				// gives offsets 20, 41 and 62, the same slots later pointed at one by one.
				state.arrowSprite.setPosition(state.functionBar.getX() + 20 + i1 * (state.arrowSprite.getWidth() + 5), state.functionBar.getY() - state.arrowSprite.getHeight());
				state.arrowSprite.paint(graphics, 0, 0);
			}
			// Advanced once after the loop, so the shared arrow animation moves one step per
			// frame, not three.
			state.arrowSprite.advanceTime(framePeriodMs);
			
			// Draw frame 1
			state.frames[1].setPosition(state.functionBar.getX() + 10, state.functionBar.getY() + 25);
			state.frames[1].paint(graphics, 0, 0);
			state.frames[1].advanceTime(framePeriodMs);
			
			// Only panel frames count toward the debounce gate.
			tickCount++;
		} else if (step == stepReady) {
			// Draw sprites
			state.paintSprites();
			// Draw the panel
			state.paintFunctionBar();

			// Check whether any table is still busy
			boolean pending = false;
			// pending turns true as soon as any sink reports isOccupied() false. With no sinks it
			// stays false, so the panel timer starts at once.
			for (int i1 = 0; i1 < state.sinks.size(); i1++) {
				TutorialSink table = (TutorialSink) state.sinks.elementAt(i1);
				if (!table.isOccupied()) {
					pending = true;
					break;
				} else {
					pending = false;
				}
			}
			
			if (!pending) {
				// waitTicks is never reset if pending turns true again, so frames from separate
				// idle spells add up.
				waitTicks++;
			}
			
			// Panel, first arrow and first-slot highlights appear only after 34 frames with every
			// sink occupied.
			if (waitTicks > 33) {
				// Draw the menu back
				state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() - state.arrowSprite.getHeight() - state.menuBack.getHeight()) / 2);
				state.menuBack.paint(graphics);
				
				// Draw the menu button 2
				state.menuButtons[2].setFrame(1);
				state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
				state.menuButtons[2].paint(graphics);
				
				// Draw the teach side
				state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
				state.teachSprite.paint(graphics);
				
				// Draw the first arrow
				state.arrowSprite.setPosition(state.functionBar.getX() + 20, state.functionBar.getY() - state.arrowSprite.getHeight());
				state.arrowSprite.paint(graphics, 0, 0);
				state.arrowSprite.advanceTime(framePeriodMs);
				
				// Draw select frame 0
				state.selectSprites[0].setPosition(state.functionBar.getX() + 13, state.functionBar.getY() + 28);
				state.selectSprites[0].paint(graphics);
						
				// Draw frame 3
				state.frames[3].setPosition(state.functionBar.getX() + 25, state.functionBar.getY() + 7);
				state.frames[3].paint(graphics, 0, 0);
				state.frames[3].advanceTime(framePeriodMs);
				
				// Draw frame 0
				state.frames[0].setPosition(state.functionBar.getX() + 10, state.functionBar.getY() + 25);
				state.frames[0].paint(graphics, 0, 0);
				state.frames[0].advanceTime(framePeriodMs);				
				
				tickCount++;
			}
			
			if (pending == true) {
				// While pending, the scene's customers are updated on frames where stepTicks is 0,
				// 5, 10 and so on.
				if (stepTicks % 5 == 0) {
					// Update customers
					state.updateCustomers();
				}
				stepTicks++;
			}
		} else 	if (step == stepTwo) {
			// Paint sprites
			state.paintSprites();
			// Paint the panel
			state.paintFunctionBar();
			
            // Draw select frame 0
			state.selectSprites[0].setPosition(state.functionBar.getX() + 13, state.functionBar.getY() + 28);
			state.selectSprites[0].paint(graphics);
			
			// Draw frame 3
			state.frames[3].setPosition(state.functionBar.getX() + 25, state.functionBar.getY() + 7);
			state.frames[3].paint(graphics, 0, 0);
			state.frames[3].advanceTime(framePeriodMs);
			
			// Draw frame 0
			state.frames[0].setPosition(state.functionBar.getX() + 10, state.functionBar.getY() + 25);
			state.frames[0].paint(graphics, 0, 0);
			state.frames[0].advanceTime(framePeriodMs);		
						
			// stepTicks counts frames in which the gauge waiter is idle and is not cleared if the
			// waiter becomes busy again. The step moves on after 34 such frames in total.
			TutorialGaugeWaiter gaugeWaiter = (TutorialGaugeWaiter) state.gaugeWaiters.elementAt(0);
			// Stage ends after 34 frames, in total, in which the gauge waiter reports inactive.
			// The guests are then reset and image 5 is loaded for stepThree.
			if (!gaugeWaiter.isActive()) {
				stepTicks++;
				
				if (stepTicks > 33) {
					// Reset the guests
					for (int i1 = 0; i1 < state.guests.size(); i1++) {
						TutorialGuest guest = (TutorialGuest) state.guests.elementAt(i1);
						guest.reset();
					}
					// Load instruction image 5
					loadTeachImage(5);
					// stepThree has a key-driven panel, so from here only a key press moves on.
					step = stepThree;
					stepTicks = 0;
					waitTicks = 0;
				}
			}
				
		} else if (step == stepThree) {
			// Draw the sprites
			state.paintSprites();
			// Draw the panel
			state.paintFunctionBar();
			
			// Draw the menu back
			state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() - state.arrowSprite.getHeight() - state.menuBack.getHeight()) / 2);
			state.menuBack.paint(graphics);
			
			// Draw the menu button 2
			state.menuButtons[2].setFrame(1);
			state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
			state.menuButtons[2].paint(graphics);
			
			// Draw the teach side
			state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
			state.teachSprite.paint(graphics);
			
			// Draw select frame 0
			state.selectSprites[0].setPosition(state.functionBar.getX() + 13, state.functionBar.getY() + 28);
			state.selectSprites[0].paint(graphics);
						
			// Draw frame 3
			state.frames[3].setPosition(state.functionBar.getX() + 25, state.functionBar.getY() + 7);
			state.frames[3].paint(graphics, 0, 0);
			state.frames[3].advanceTime(framePeriodMs);
			
			// Counts toward the debounce; the key handler then loads image 6 for stepFour.
			tickCount++;
		
		} else if (step == stepFour) {
			// Draw the sprites
			state.paintSprites();
			// Draw the panel
			state.paintFunctionBar();
			
			// Draw the menu back
			state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() - state.arrowSprite.getHeight() - state.menuBack.getHeight()) / 2);
			state.menuBack.paint(graphics);
			
			// Draw the menu button 2
			state.menuButtons[2].setFrame(1);
			state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
			state.menuButtons[2].paint(graphics);
			
			// Draw the teach side
			state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
			state.teachSprite.paint(graphics);
			
			// Draw select frame 0
			state.selectSprites[0].setPosition(state.functionBar.getX() + 13, state.functionBar.getY() + 28);
			state.selectSprites[0].paint(graphics);
			
			// Draw the time
			timeSprite.setFrame(3);
			// Time sprite frame 3 is placed on the first slot's area for this panel only.
			timeSprite.setPosition(state.functionBar.getX() + 17, state.functionBar.getY() + 30);
			timeSprite.paint(graphics);
			
			// Draw frame 3
			state.frames[3].setPosition(state.functionBar.getX() + 25, state.functionBar.getY() + 7);
			state.frames[3].paint(graphics, 0, 0);
			state.frames[3].advanceTime(framePeriodMs);
			
			// Draw frame 0
			state.frames[0].setPosition(state.functionBar.getX() + 10, state.functionBar.getY() + 25);
			state.frames[0].paint(graphics, 0, 0);
			state.frames[0].advanceTime(framePeriodMs);
			
			tickCount++;
			
		} else if (step == stepFive) {
			// Draw the sprites
			state.paintSprites();
			// Draw the panel
			state.paintFunctionBar();
			
			// A random scene event fires on every fifth frame of this stage, whether or not the
			// panel is up.
			if (stepTicks % 5 == 0) {
				// Trigger Event
				state.triggerRandomEvent();
			}
			stepTicks++;
			
			int numActive1;
			int numActive2;
			
			numActive1 = 0;
		    numActive2 = 0;
			// Counts visible trash bins and visible trash bags separately. The two totals are
			// added below.
			for (int i1 = 0; i1 < state.trashBins.size(); i1++) {
				TutorialTrashBin trashBin = (TutorialTrashBin) state.trashBins.elementAt(i1);
				if (trashBin.isVisible()) {
					numActive1++;
				}
			}
			
			for (int i2 = 0; i2 < state.trashBags.size(); i2++) {
				TutorialTrashBag trashBag = (TutorialTrashBag) state.trashBags.elementAt(i2);
				if (trashBag.isVisible()) {
					numActive2++;
				}
			}
			
			// The panel timer only runs once at least nine bin and bag sprites show together, for
			// example 5 bins and 4 bags.
			if (numActive1 + numActive2 >= 9) {
				waitTicks++;
			}
			
			if (waitTicks > 33) {
				// Draw the menu back
				state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() - state.arrowSprite.getHeight() - state.menuBack.getHeight()) / 2);
				state.menuBack.paint(graphics);
				
				// Draw the menu button 2
				state.menuButtons[2].setFrame(1);
				state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
				state.menuButtons[2].paint(graphics);
				
				// Draw the teach side
				state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
				state.teachSprite.paint(graphics);
								
				// Draw the second arrow
				state.arrowSprite.setPosition(state.functionBar.getX() + 20 + (state.arrowSprite.getWidth() + 5), state.functionBar.getY() - state.arrowSprite.getHeight());
				state.arrowSprite.paint(graphics, 0, 0);
				state.arrowSprite.advanceTime(framePeriodMs);
				
				// Draw select frame 1
				state.selectSprites[1].setPosition(state.functionBar.getX() + 13 + 29, state.functionBar.getY() + 28);
				// Slot highlights are spaced 29 px apart (offsets 13, 42, 71), and the frames[0]
				// markers 30 px apart (10, 40, 70), so index 1 here marks the second slot.
				state.selectSprites[1].paint(graphics);
				
				// Draw frame 0
				state.frames[0].setPosition(state.functionBar.getX() + 10 + 30, state.functionBar.getY() + 25);
				state.frames[0].paint(graphics, 0, 0);
				state.frames[0].advanceTime(framePeriodMs);
							
				tickCount++;
			}
		} else if (step == stepSix) {
			// Draw the sprites
			state.paintSprites();
			// Draw the panel
			state.paintFunctionBar();
			
			// Draw select frame 1
			state.selectSprites[1].setPosition(state.functionBar.getX() + 13 + 29, state.functionBar.getY() + 28);
			state.selectSprites[1].paint(graphics);
			
			// Draw frame 0
			state.frames[0].setPosition(state.functionBar.getX() + 10 + 30, state.functionBar.getY() + 25);
			state.frames[0].paint(graphics, 0, 0);
			state.frames[0].advanceTime(framePeriodMs);
						
			TutorialTrashCleaner cleaner1 = (TutorialTrashCleaner) state.trashCleaners.elementAt(0);
			TutorialTrashCleaner cleaner2 = (TutorialTrashCleaner) state.trashCleaners.elementAt(1);
			// The step ends, and the guests are reset, only once both trash cleaners are idle at the
			// same moment.
			if (!cleaner1.isActive() && !cleaner2.isActive()) {
				// Reset the guests
				for (int i1 = 0; i1 < state.guests.size(); i1++) {
					TutorialGuest guest = (TutorialGuest) state.guests.elementAt(i1);
					guest.reset();
				}
				// Load instruction image 8
				loadTeachImage(8);
				// Reached in the first frame both cleaners are idle, which cannot be the frame the
				// key started one, because the cleaner reports active by then.
				step = stepSeven;
				stepTicks = 0;
				waitTicks = 0;
			}
		} else if (step == stepSeven) {
			// Draw the sprites
			state.paintSprites();
			// Draw the panel
			state.paintFunctionBar();
			
			// Draw the menu back
			state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() - state.arrowSprite.getHeight() - state.menuBack.getHeight()) / 2);
			state.menuBack.paint(graphics);
			
			// Draw the menu button 2
			state.menuButtons[2].setFrame(1);
			state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
			state.menuButtons[2].paint(graphics);
			
			// Draw the teach side
			state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
			state.teachSprite.paint(graphics);

			// Draw select frame 1
			state.selectSprites[1].setPosition(state.functionBar.getX() + 13 + 29, state.functionBar.getY() + 28);
			state.selectSprites[1].paint(graphics);
			
			// Draw frame 0
			state.frames[0].setPosition(state.functionBar.getX() + 10 + 30, state.functionBar.getY() + 25);
			state.frames[0].paint(graphics, 0, 0);
			state.frames[0].advanceTime(framePeriodMs);
			
			tickCount++;
		
		} else if (step == stepEight) {
			// Draw the sprites
			state.paintSprites();
			// Draw the panel
			state.paintFunctionBar();
			
			// Check whether any seat is still busy
			boolean pending;
			pending = false;
			// Same pattern as stepReady but over seats: pending while any seat reports isTaken()
			// false.
			for (int i1 = 0; i1 < state.seats.size(); i1++) {
				TutorialSeat table = (TutorialSeat) state.seats.elementAt(i1);
				if (!table.isTaken()) {
					pending = true;
					break;
				} else {
					pending = false;
				}
			}
			
			if (!pending) {
				waitTicks++;
			}
			
			// stepTicks only grows while pending and is not reset in this stage, so once six
			// pending frames have passed the frames[1] marker near the scene anchor stays on
			// screen.
			if (stepTicks > 5) {
				// Draw frame 1
				state.frames[1].setPosition(state.anchorX - 120, state.anchorY + 25);
				state.frames[1].paint(graphics, 0, 0);
				state.frames[1].advanceTime(framePeriodMs);				
			}
			
			if (waitTicks > 33) {
				// Draw the menu back
				state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() - state.arrowSprite.getHeight() - state.menuBack.getHeight()) / 2);
				state.menuBack.paint(graphics);
				
				// Draw the menu button 2
				state.menuButtons[2].setFrame(1);
				state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
				state.menuButtons[2].paint(graphics);
				
				// Draw the teach side
				state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
				state.teachSprite.paint(graphics);
				
				// Draw the third arrow
				state.arrowSprite.setPosition(state.functionBar.getX() + 20 + 2 * (state.arrowSprite.getWidth() + 5), state.functionBar.getY() - state.arrowSprite.getHeight());
				// Third slot of the arrow formula: panel x + 20 + 2 * (arrow width + 5).
				state.arrowSprite.paint(graphics, 0, 0);
				state.arrowSprite.advanceTime(framePeriodMs);
				
				// Draw select frame 2
				state.selectSprites[2].setPosition(state.functionBar.getX() + 13 + 58, state.functionBar.getY() + 28);
				state.selectSprites[2].paint(graphics);
				
				// Draw frame 0
				state.frames[0].setPosition(state.functionBar.getX() + 10 + 60, state.functionBar.getY() + 25);
				state.frames[0].paint(graphics, 0, 0);
				state.frames[0].advanceTime(framePeriodMs);
				
				tickCount++;
			}
			
			if (pending == true) {
				if (stepTicks % 5 == 0) {
					// Update customers
					state.updateCustomers();
				}
				
				stepTicks++;
			}
		} else if (step == stepNine) {
			// Draw the sprites
			state.paintSprites();
			// Draw the panel
			state.paintFunctionBar();
			
			// Draw select frame 2
			state.selectSprites[2].setPosition(state.functionBar.getX() + 13 + 58, state.functionBar.getY() + 28);
			state.selectSprites[2].paint(graphics);
			
			// Draw frame 0
			state.frames[0].setPosition(state.functionBar.getX() + 10 + 60, state.functionBar.getY() + 25);
			state.frames[0].paint(graphics, 0, 0);
			state.frames[0].advanceTime(framePeriodMs);
						
			TutorialNewspaperWaiter newspaperWaiter = (TutorialNewspaperWaiter) state.newspaperWaiters.elementAt(0);
			// Counts frames while the newspaper waiter is invisible. After 34 such frames, not
			// necessarily in a row, the guests are reset and image 10 is loaded.
			if (!newspaperWaiter.isVisible()) {
				stepTicks++;
				
				if (stepTicks > 33) {
					// Reset the guests
					for (int i1 = 0; i1 < state.guests.size(); i1++) {
						TutorialGuest guest = (TutorialGuest) state.guests.elementAt(i1);
						guest.reset();
					}
					// ηλθε ο δεκατος οδηγος
					loadTeachImage(10);
					// Handing over to a panel stage, so the counters are cleared for later use.
					step = stepTen;
					stepTicks = 0;
					waitTicks = 0;
				}
			}		
	    } else if (step == stepTen) {
			// Draw the sprites
			state.paintSprites();
			// Draw the panel
			state.paintFunctionBar();
			
			// Draw the menu back
			state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() - state.arrowSprite.getHeight() - state.menuBack.getHeight()) / 2);
			state.menuBack.paint(graphics);
			
			// Draw the menu button 2
			state.menuButtons[2].setFrame(1);
			state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
			state.menuButtons[2].paint(graphics);
			
			// η πλαινη οδηγια
			state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
			state.teachSprite.paint(graphics);
			
			// Draw select frame 2
			state.selectSprites[2].setPosition(state.functionBar.getX() + 13 + 58, state.functionBar.getY() + 28);
			state.selectSprites[2].paint(graphics);
			
			// Draw frame 0
			state.frames[0].setPosition(state.functionBar.getX() + 10 + 60, state.functionBar.getY() + 25);
			state.frames[0].paint(graphics, 0, 0);
			state.frames[0].advanceTime(framePeriodMs);
			
			tickCount++;
		
		} else if (step == stepEleven) {
			// Draw the panel
			state.paintFunctionBar();
			
			// Draw the menu back
			state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() - state.arrowSprite.getHeight() - state.menuBack.getHeight()) / 2);
			state.menuBack.paint(graphics);
			
			// Draw the menu button 2
			state.menuButtons[2].setFrame(1);
			state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
			state.menuButtons[2].paint(graphics);
			
			// Draw the teach side
			state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
			state.teachSprite.paint(graphics);
			
			// Draw the arrows 
			for (int i1 = 0; i1 < 3; i1++) {
				// These three arrows use the same spacing as the opening panel but start 110 px
				// into the panel instead of 20.
				state.arrowSprite.setPosition(state.functionBar.getX() + 110 + i1 * (state.arrowSprite.getWidth() + 5), state.functionBar.getY() - state.arrowSprite.getHeight());
				state.arrowSprite.paint(graphics);				
			}
			state.arrowSprite.advanceTime(framePeriodMs);
			
			// πανω δεξυα τιμη
			state.frames[1].setPosition(state.functionBar.getX() + 100, state.functionBar.getY() + 25);
			state.frames[1].paint(graphics);
			state.frames[1].advanceTime(framePeriodMs);
			
			tickCount++;
		
		} else if (step == stepTwelve) {
			// Draw the panel
			state.paintFunctionBar();
			
			// Draw the menu back
			state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() -  state.menuBack.getHeight()) / 2);
			// From this stage on, menuBack is centred above the panel alone, without the arrow
			// height, so it sits half an arrow height lower than before.
			state.menuBack.paint(graphics);
			
			// Draw the menu button 2
			state.menuButtons[2].setFrame(1);
			state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
			state.menuButtons[2].paint(graphics);
			
			// Draw the teach side
			state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
			state.teachSprite.paint(graphics);
		
			// πανω εικονιδιο αριστερα
			state.frames[2].setPosition(state.functionBar.getX() + 10, state.functionBar.getY() + 4);
			state.frames[2].paint(graphics);
			state.frames[2].advanceTime(framePeriodMs);
			
			tickCount++;
		
	    } else if (step == stepThirteen) {
		
			// Draw the panel
			state.paintFunctionBar();
			
			// Draw the menu back
			state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() - state.menuBack.getHeight()) / 2);
			state.menuBack.paint(graphics);
			
			// Draw the menu button 2
			state.menuButtons[2].setFrame(1);
			state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
			state.menuButtons[2].paint(graphics);
			
			// Draw the teach side
			state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
			state.teachSprite.paint(graphics);
			
			// πανω εικονιδιο αριστερα
			state.frames[2].setPosition(state.functionBar.getX() + 10, state.functionBar.getY() + 4);
			state.frames[2].paint(graphics);
			state.frames[2].advanceTime(framePeriodMs);
			
			tickCount++;
			
		} else if (step == stepFourteen) {
			if (menuRising) {
				// Rising: moves up 8 px a frame toward y = menuBar.y - panel height, then snaps
				// there. With menuBar.y 280 and a 60 px panel: 253, 245, 237, 229, 221, then 220.
				if (state.functionBar.getY() > menuBar.getY() - state.functionBar.getHeight() + 8) {
					state.functionBar.move(0, -8);
				} else {
					state.functionBar.setPosition((canvas.getWidth() - state.functionBar.getWidth()) / 2, menuBar.getY() - state.functionBar.getHeight());
				}
			} else {
				// Lowering: moves down 8 px a frame while more than 8 px above menuBar.y - 27,
				// then snaps to that rest position.
				if (state.functionBar.getY() < menuBar.getY() - 27 - 8) {
					state.functionBar.move(0, 8);
				} else {
					state.functionBar.setPosition((canvas.getWidth() - state.functionBar.getWidth()) / 2, menuBar.getY() - 27);
				}
			}

			// Draw the panel
			state.paintFunctionBar();
			// The menu bar is painted after the panel, so it covers any part of the panel lying
			// below its top edge.
			menuBar.paint(graphics);
			
			// Draw the menu back
			state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() -  state.menuBack.getHeight()) / 2);
			state.menuBack.paint(graphics);
			
			// Draw the menu button
			state.menuButtons[2].setFrame(1);
			state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
			state.menuButtons[2].paint(graphics);
			
			// Draw the teach side
			state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
			state.teachSprite.paint(graphics);
			
			// κεντρο δεξια για το μενου
			state.arrowSprite.setPosition(menuBar.getX() + menuBar.getWidth() - state.arrowSprite.getWidth(), menuBar.getY() - state.arrowSprite.getHeight());
			// Arrow placed against the menu bar's right end, resting on its top edge.
			state.arrowSprite.paint(graphics);
			state.arrowSprite.advanceTime(framePeriodMs);
			
			tickCount++;
			
		} else if (step == stepFifteen) {
			// Draw the panel
			state.paintFunctionBar();
			
			// Draw the menu back
			state.menuBack.setPosition((canvas.getWidth() - state.menuBack.getWidth()) / 2, (canvas.getHeight() - state.functionBar.getHeight() -  state.menuBack.getHeight()) / 2);
			state.menuBack.paint(graphics);
			
			// Draw the menu button 2
			state.menuButtons[2].setFrame(1);
			state.menuButtons[2].setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.menuButtons[2].getWidth()) / 2, state.menuBack.getY() + state.menuBack.getHeight() - state.menuButtons[2].getHeight() - 10);
			state.menuButtons[2].paint(graphics);
			
			// Draw the teach side
			state.teachSprite.setPosition(state.menuBack.getX() + (state.menuBack.getWidth() - state.teachSprite.getWidth()) / 2, state.menuBack.getY() + (state.menuButtons[2].getY() - state.menuBack.getY() - state.teachSprite.getHeight()) / 2);
			state.teachSprite.paint(graphics);
			
			tickCount++;
			
			if (state.paused) {
				// The fader is painted only after the key has set paused and started it. draw
				// keeps calling paint each frame until it returns true.
				if (state.screenFader.paint(graphics)) {
					// Hands control back through the scene's menu state, and ends runLoop after
					// this frame.
					state.menuState = state.menuStateDone;
					finished = true;
					System.gc();
				}
			}
		}
	}
	
}
