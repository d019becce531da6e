/*
 * Shows a pause overlay that runs its own blocking frame loop on the shared canvas until it is
 * told to exit. Each frame reads the key state and updates one of four sub-states (menu, help,
 * message, options) and their selection indices. It then tiles the background, draws the model's
 * storeBack panel and the sprites for the current sub-state, flushes, and sleeps to pad the frame
 * to 33 ms. The constructor must run first, because it loads every sprite and positions them
 * around storeBack. The loop writes back to the shared GameScene: model.tutorialDone from the
 * options state, and model.state from the message state.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import com.fenvinix.title.VolumeScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class PauseScreen {
	//-----------------------
	// GAMECANVAS PROPERTIES
	//-----------------------

	private long frameDelay;
	private long frameStart;
	private boolean exiting;
	private MainCanvas canvas;
	private Graphics graphics;

	//--------
	// SPRITE
	//--------

	private GameScene model;

	private Sprite background;

	// MENU

	private Sprite menuSprites[];
	/**
	 * Menu row selected, 0 to 4, wrapping at both ends; it also picks which row is drawn from the
	 * highlighted sheet.
	 */
	private byte menuIndex;

	private Sprite helpSprite;

	private MidiPlayer options;

	private Sprite toggleSprite;

	private Sprite messageSprite;

	private Sprite messageBar;

	private Sprite buttonSprites[];
	/**
	 * Starts at 1, so the message state opens on the second button, which returns to the menu.
	 */
	private byte buttonIndex = 1;

	/**
	 * 0 means model.tutorialDone is true and 1 means false, both when read in the constructor and
	 * when written on FIRE in the options state.
	 */
	private byte toggleIndex;

	/**
	 * Holds one of the four stateXxx values below; those are plain instance fields compared with
	 * ==, not constants.
	 */
	private short state = 0;

	private short stateMenu = 0;

	private short stateHelp = 1;

	private short stateMessage = 2;

	private short stateOptions = 3;

	public PauseScreen(MainCanvas canvas, Graphics graphics,
			GameScene model, MidiPlayer options) {
		this.canvas = canvas;
		this.graphics = graphics;
		this.model = model;

		this.options = options;

		canvas.setFullScreenMode(true);

		frameDelay = 33;

		initSprites();

		// Seeds the options toggle from the model so that the options screen opens showing the
		// current setting.
		if (model.tutorialDone)
			toggleIndex = 0;
		else
			toggleIndex = 1;

		state = stateMenu;
	}

	private void initSprites() {
		menuSprites = new Sprite[2];
		buttonSprites = new Sprite[2];

		background = SpriteLoader.loadSprite("/images/game/black.png");

		// MENU

		for (int i = 0; i < 2; i++) {
			menuSprites[i] = SpriteLoader.loadSpriteSheet("/images/game/menu"
					+ i + ".png", 1, 5);
		}

		// Centres storeBack on the canvas; for example, a 240x320 canvas and a 200x160 panel give
		// (20, 80). The help sprite, message bar and menu rows are all placed relative to this, so
		// it must come before them.
		model.storeBack.setPosition((canvas.getWidth() - model.storeBack
				.getWidth()) / 2, (canvas.getHeight() - model.storeBack
				.getHeight()) / 2);

		// HELP

		helpSprite = SpriteLoader.loadSprite("/images/game/how.png");
		helpSprite.setPosition(model.storeBack.getX()
				+ (model.storeBack.getWidth() - helpSprite.getWidth()) / 2,
				model.storeBack.getY()
						+ (model.storeBack.getHeight() - helpSprite.getHeight())
						/ 2);

		// OPTIONS

		toggleSprite = SpriteLoader.loadSpriteSheet("/images/game/onoff.png",
				2, 3);

		// MESSAGE

		messageBar = SpriteLoader.loadSprite("/images/title/message_bar.png");
		// Horizontally centred on the panel, 2 px below its top edge.
		messageBar.setPosition(model.storeBack.getX()
				+ (model.storeBack.getWidth() - messageBar.getWidth()) / 2,
				model.storeBack.getY() + 2);

		messageSprite = SpriteLoader.loadSprite("/images/title/message0.png");
		// Centred inside the message bar, so it depends on the bar already being positioned.
		messageSprite.setPosition(messageBar.getX()
				+ (messageBar.getWidth() - messageSprite.getWidth()) / 2,
				messageBar.getY()
						+ (messageBar.getHeight() - messageSprite.getHeight())
						/ 2);

		// Only frames 0 and 1 of each button sheet are drawn: frame 1 for the selected button and
		// frame 0 for the other.
		for (int i = 0; i < 2; i++) {
			buttonSprites[i] = SpriteLoader
					.loadSpriteSheet("/images/store/button" + i + ".png", 3, 1);
		}

		System.gc();
	}

	public final void runLoop() {
		while (!exiting) {
			frameStart = System.currentTimeMillis();

			// The whole value from getKeyStates is matched against the case labels, so an action
			// runs only when it equals one label exactly, and at most one action runs per frame.
			int keyState = canvas.getKeyStates();
			switch (keyState) {
			case -1: // UP
			case '2':
				if (state == stateMenu) {
					// menuIndex is a byte, so stepping up from 0 gives -1, which the check below
					// wraps to the last row, 4.
					menuIndex--;

					if (menuIndex < 0)
						menuIndex = 4;
				} else if (state == stateOptions) {
					toggleIndex--;

					if (toggleIndex < 0)
						toggleIndex = 1;
				}
				break;
			case -2: // DOWN
			case '8':
				if (state == stateMenu) {
					menuIndex++;

					if (menuIndex > 4)
						menuIndex = 0;
				} else if (state == stateOptions) {
					toggleIndex++;

					if (toggleIndex > 1)
						toggleIndex = 0;
				}
				break;
			case -3: // LEFT
			case '4':
				if (state == stateMessage) {
					buttonIndex--;

					if (buttonIndex < 0)
						buttonIndex = 1;
				}
				break;
			case -4: // RIGHT
			case '6':
				if (state == stateMessage) {
					buttonIndex++;

					if (buttonIndex > 1)
						buttonIndex = 0;
				}
				break;
			case -5: // FIRE
			case '5':
				if (state == stateMenu) {
					if (menuIndex == 0) {
						// Setting exiting does not skip the rest of this iteration; the frame is
						// still drawn, and the while condition ends the loop afterwards.
						exiting = true;

						System.gc();
					} else if (menuIndex == 1) {
						state = stateHelp;
					} else if (menuIndex == 2) {
						state = stateOptions;
					} else if (menuIndex == 3) {
						exiting = true;

						// VolumeScreen takes over the same canvas and graphics inside this call.
						// When it returns, exiting is cleared so the pause loop keeps running.
						VolumeScreen volume = new VolumeScreen(canvas,
								graphics, options);
						volume.animate();

						exiting = false;
					} else if (menuIndex == 4) {
						// The message state keeps whichever buttonIndex was last used, because
						// returning to the menu does not reset it.
						state = stateMessage;

						System.gc();
					}
				} else {
					if (state == stateHelp) {
						state = stateMenu;
					} else if (state == stateMessage) {
						if (buttonIndex == 0) {
							// Button 0 both ends this loop and sets the model's state to its end
							// state; button 1 only goes back to the menu.
							exiting = true;

							model.state = model.stateEnd;
						} else if (buttonIndex == 1) {
							state = stateMenu;
						}
					} else if (state == stateOptions) {
						// Applies the toggle to the model and goes back to the menu in the same
						// keypress.
						if (toggleIndex == 0) {
							model.tutorialDone = true;
						} else {
							model.tutorialDone = false;
						}

						state = stateMenu;
					}
				}
				break;
			case '#':
				// model.level must index levelThresholds, and each row needs at least two entries.
				// Money is set 1000 above the row's second entry. Every guest's flags are then
				// reset.
				model.servedCount = LevelTables.levelThresholds[model.level][0];
				model.money = LevelTables.levelThresholds[model.level][1] + 1000;

				for (int i = 0; i < model.guests.size(); i++) {
					Guest guest = (Guest) model.guests.elementAt(i);
					guest.resetFlags();
				}
				break;
			}

			Graphics g = graphics;

			// Tiles one more column and row than fit whole, to cover the remainder. For example, a
			// 240-wide canvas and a 50-wide tile give 240/50+1 = 5 columns, 250 px in total. The
			// tile's width and height must be non-zero or the division throws.
			for (int i = 0; i < (canvas.getWidth() / background.getWidth()) + 1; i++) {
				for (int i1 = 0; i1 < (canvas.getHeight() / background
						.getHeight()) + 1; i1++) {

					background
							.setPosition(i * background.getWidth(), i1
									* background.getHeight());
					background.paint(g);
				}
			}

			model.storeBack.paint(g);

			// Each menu branch draws five rows 20 px apart, starting at storeBack.y+15. The row
			// equal to menuIndex uses menuSprites[1] with frame menuIndex, and every other row
			// uses menuSprites[0] with frame equal to its row number.
			if (state == stateMenu) {
				if (menuIndex == 0) {
					menuSprites[1].setFrame(0);
					// Both sheets are centred using menuSprites[1]'s width, so the rows line up
					// only if both sheets share a frame width.
					menuSprites[1]
							.setPosition(model.storeBack.getX()
									+ (model.storeBack.getWidth() - menuSprites[1]
											.getWidth()) / 2,
									model.storeBack.getY() + 15);
					menuSprites[1].paint(g);

					for (int i = 0; i < 4; i++) {
						menuSprites[0].setFrame(i + 1);
						menuSprites[0]
								.setPosition(model.storeBack.getX()
										+ (model.storeBack.getWidth() - menuSprites[1]
												.getWidth()) / 2,
										model.storeBack.getY() + 15 + (i + 1)
												* 20);
						menuSprites[0].paint(g);
					}
				} else if (menuIndex == 1) {
					menuSprites[0].setFrame(0);
					menuSprites[0]
							.setPosition(model.storeBack.getX()
									+ (model.storeBack.getWidth() - menuSprites[1]
											.getWidth()) / 2,
									model.storeBack.getY() + 15);
					menuSprites[0].paint(g);

					menuSprites[1].setFrame(1);
					menuSprites[1]
							.setPosition(model.storeBack.getX()
									+ (model.storeBack.getWidth() - menuSprites[1]
											.getWidth()) / 2,
									model.storeBack.getY() + 15 + 20);
					menuSprites[1].paint(g);

					for (int i = 0; i < 3; i++) {
						menuSprites[0].setFrame(i + 2);
						menuSprites[0]
								.setPosition(model.storeBack.getX()
										+ (model.storeBack.getWidth() - menuSprites[1]
												.getWidth()) / 2,
										model.storeBack.getY() + 15 + (2 + i)
												* 20);
						menuSprites[0].paint(g);
					}
				} else if (menuIndex == 2) {
					menuSprites[0].setFrame(0);
					menuSprites[0]
							.setPosition(model.storeBack.getX()
									+ (model.storeBack.getWidth() - menuSprites[1]
											.getWidth()) / 2,
									model.storeBack.getY() + 15);
					menuSprites[0].paint(g);

					menuSprites[0].setFrame(1);
					menuSprites[0]
							.setPosition(model.storeBack.getX()
									+ (model.storeBack.getWidth() - menuSprites[1]
											.getWidth()) / 2,
									model.storeBack.getY() + 15 + 20);
					menuSprites[0].paint(g);

					menuSprites[1].setFrame(2);
					menuSprites[1]
							.setPosition(model.storeBack.getX()
									+ (model.storeBack.getWidth() - menuSprites[1]
											.getWidth()) / 2,
									model.storeBack.getY() + 15 + 40);
					menuSprites[1].paint(g);

					menuSprites[0].setFrame(3);
					menuSprites[0]
							.setPosition(model.storeBack.getX()
									+ (model.storeBack.getWidth() - menuSprites[1]
											.getWidth()) / 2,
									model.storeBack.getY() + 15 + 60);
					menuSprites[0].paint(g);

					menuSprites[0].setFrame(4);
					menuSprites[0]
							.setPosition(model.storeBack.getX()
									+ (model.storeBack.getWidth() - menuSprites[1]
											.getWidth()) / 2,
									model.storeBack.getY() + 15 + 80);
					menuSprites[0].paint(g);
				} else if (menuIndex == 3) {
					for (int i = 0; i < 3; i++) {
						menuSprites[0].setFrame(i);
						menuSprites[0]
								.setPosition(model.storeBack.getX()
										+ (model.storeBack.getWidth() - menuSprites[1]
												.getWidth()) / 2,
										model.storeBack.getY() + 15 + i * 20);
						menuSprites[0].paint(g);
					}

					menuSprites[1].setFrame(3);
					menuSprites[1]
							.setPosition(model.storeBack.getX()
									+ (model.storeBack.getWidth() - menuSprites[1]
											.getWidth()) / 2,
									model.storeBack.getY() + 15 + 60);
					menuSprites[1].paint(g);

					menuSprites[0].setFrame(4);
					menuSprites[0]
							.setPosition(model.storeBack.getX()
									+ (model.storeBack.getWidth() - menuSprites[1]
											.getWidth()) / 2,
									model.storeBack.getY() + 15 + 80);
					menuSprites[0].paint(g);
				} else if (menuIndex == 4) {
					for (int i = 0; i < 4; i++) {
						menuSprites[0].setFrame(i);
						menuSprites[0]
								.setPosition(model.storeBack.getX()
										+ (model.storeBack.getWidth() - menuSprites[1]
												.getWidth()) / 2,
										model.storeBack.getY() + 15 + i * 20);
						menuSprites[0].paint(g);
					}

					menuSprites[1].setFrame(4);
					menuSprites[1]
							.setPosition(model.storeBack.getX()
									+ (model.storeBack.getWidth() - menuSprites[1]
											.getWidth()) / 2,
									model.storeBack.getY() + 15 + 80);
					menuSprites[1].paint(g);
				}
			} else if (state == stateHelp) {
				helpSprite.paint(g);
			} else if (state == stateMessage) {
				messageBar.paint(g);

				messageSprite.paint(g);

				// The two buttons sit side by side directly under the message bar. The first
				// starts 14 px left of the bar, and the second starts at the first's right edge.
				if (buttonIndex == 0) {
					buttonSprites[0].setFrame(1);
					buttonSprites[0].setPosition(messageBar.getX() - 14,
							messageBar.getY() + messageBar.getHeight());
					buttonSprites[0].paint(g);

					buttonSprites[1].setFrame(0);
					buttonSprites[1].setPosition(buttonSprites[0].getX()
							+ buttonSprites[0].getWidth(), messageBar.getY()
							+ messageBar.getHeight());
					buttonSprites[1].paint(g);
				} else if (buttonIndex == 1) {
					buttonSprites[0].setFrame(0);
					buttonSprites[0].setPosition(messageBar.getX() - 14,
							messageBar.getY() + messageBar.getHeight());
					buttonSprites[0].paint(g);

					buttonSprites[1].setFrame(1);
					buttonSprites[1].setPosition(buttonSprites[0].getX()
							+ buttonSprites[0].getWidth(), messageBar.getY()
							+ messageBar.getHeight());
					buttonSprites[1].paint(g);
				}
			} else if (state == stateOptions) {
				// The options state redraws the five menu rows with row 2 taken from the
				// highlighted sheet, the same as when menuIndex is 2 in the menu state.
				menuSprites[0].setFrame(0);
				menuSprites[0]
						.setPosition(model.storeBack.getX()
								+ (model.storeBack.getWidth() - menuSprites[1]
										.getWidth()) / 2,
								model.storeBack.getY() + 15);
				menuSprites[0].paint(g);

				menuSprites[0].setFrame(1);
				menuSprites[0]
						.setPosition(model.storeBack.getX()
								+ (model.storeBack.getWidth() - menuSprites[1]
										.getWidth()) / 2,
								model.storeBack.getY() + 15 + 20);
				menuSprites[0].paint(g);

				menuSprites[1].setFrame(2);
				menuSprites[1]
						.setPosition(model.storeBack.getX()
								+ (model.storeBack.getWidth() - menuSprites[1]
										.getWidth()) / 2,
								model.storeBack.getY() + 15 + 40);
				menuSprites[1].paint(g);

				menuSprites[0].setFrame(3);
				menuSprites[0]
						.setPosition(model.storeBack.getX()
								+ (model.storeBack.getWidth() - menuSprites[1]
										.getWidth()) / 2,
								model.storeBack.getY() + 15 + 60);
				menuSprites[0].paint(g);

				menuSprites[0].setFrame(4);
				menuSprites[0]
						.setPosition(model.storeBack.getX()
								+ (model.storeBack.getWidth() - menuSprites[1]
										.getWidth()) / 2,
								model.storeBack.getY() + 15 + 80);
				menuSprites[0].paint(g);

				// The toggle pair is drawn to the right of row 2's highlighted sprite, with the
				// second cell one toggle-frame height lower. toggleIndex 0 uses frames 0 then 5,
				// and 1 uses frames 4 then 1.
				if (toggleIndex == 0) {
					toggleSprite.setFrame(0);
					toggleSprite.setPosition(menuSprites[1].getX()
							+ menuSprites[1].getWidth(), menuSprites[1].getY());
					toggleSprite.paint(g);

					toggleSprite.setFrame(5);
					toggleSprite.setPosition(menuSprites[1].getX()
							+ menuSprites[1].getWidth(), menuSprites[1].getY()
							+ toggleSprite.getHeight());
					toggleSprite.paint(g);
				} else if (toggleIndex == 1) {
					toggleSprite.setFrame(4);
					toggleSprite.setPosition(menuSprites[1].getX()
							+ menuSprites[1].getWidth(), menuSprites[1].getY());
					toggleSprite.paint(g);

					toggleSprite.setFrame(1);
					toggleSprite.setPosition(menuSprites[1].getX()
							+ menuSprites[1].getWidth(), menuSprites[1].getY()
							+ toggleSprite.getHeight());
					toggleSprite.paint(g);
				}
			}

			canvas.flushGraphics();

			// Pads each frame to at least 33 ms. For example, 20 ms of work gives a 13 ms sleep,
			// while frames longer than 33 ms are not slowed further. An interrupt simply cuts the
			// sleep short.
			frameDelay = (int) (System.currentTimeMillis() - frameStart);

			if (frameDelay <= 33)
				try {
					Thread.sleep(33 - frameDelay);
				} catch (InterruptedException e) {
				}
		}
	}
}
