/*
 * Runs the title flow in two states held in menuState. In state 0 it shows the title art with a
 * blinking touch prompt, and the first accepted tap loads the menu animation and switches to state
 * 1. In state 1 the menu plays intro frames 0 to 4; a tap inside one of six bands then selects
 * frames 6 to 11, and ten frames later the matching action runs. Actions either block in another
 * screen's runLoop and then restart the menu animation, or set ScreenRunner.screenIndex and end
 * runLoop.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;
import unnamed.Sprite2;

public final class TitleScreen {

	private long frameTime;
	private long frameStart;
	private boolean done;
	private GameMain canvas;
	private Graphics graphics;
	private Sprite titleSprite;
	private Sprite titleLogSprite;
	private Sprite touchSprite;
	private Sprite2 menu;
	private int originX, originY;
	private short blinkCounter;
	private short menuState;

	public TitleScreen(GameMain canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		canvas.setFullScreenMode(true);
		frameTime = 30L;
		originX = GameMain.offsetX;
		originY = GameMain.offsetY;
		
		titleSprite = canvas.spriteLoader.createSpriteFromFile("/images/title/title.png");
		titleSprite.setPosition(originX, originY);
		touchSprite = canvas.spriteLoader.createSpriteFromFile("/images/title/TouchScreen.png");
		touchSprite.setPosition(originX + (titleSprite.getWidth() - touchSprite.getWidth()) / 2, originY + 350);
		titleLogSprite = canvas.spriteLoader.createSpriteFromFile("/images/title/titleLog.png");
		titleLogSprite.setPosition(originX, originY + titleSprite.getHeight() - titleLogSprite.getHeight());
		
		// Starts the looping title music and records its file, loop flag and enabled flag on the
		// canvas so that a ContinueScreen can restart it later.
		canvas.currentMusic = new SoundPlayer("/sounds/title.mid", "audio/midi");
		canvas.currentMusic.loop(true);
		canvas.currentMusic.setVolume(GameMain.getVolume());
		canvas.currentMusic.play(1);
		canvas.currentSoundFile = "title.mid";
		canvas.currentSoundLoop = true;
		canvas.currentSoundEnabled = true;
		
		System.gc();
		menuState = 0;
	}

	public final void runLoop() {
		while (!done) {
			frameStart = System.currentTimeMillis();
			if (GameMain.pointerDown) {
				if (menuState == 0) {
					// blinkCounter above 1 keeps a tap from opening the menu during the first
					// frames of state 0.
					if (blinkCounter > 1) {
						menuState = 1;
						if (menu == null) {
							// The menu is loaded only while menu is still null and is centred over
							// the title art.
							menu = Sprite2.loadSprite("Int_04", "/file/newsprite/");
							menu.setOffset(originX + (titleSprite.getWidth() - menu.getWidth()) / 2, originY + (titleSprite.getHeight() - menu.getHeight()) / 2);
							System.gc();
						}
						blinkCounter = 0;
					}
				} else
				if (menuState == 1 && menu.frameIndex >= 5) {
					// Each band is 120 px wide, from originX + 100 exclusive to originX + 220, and
					// 40 px tall, with bands starting 70 px apart at y 40, 110, 180, 250, 320 and
					// 390. A tap at originY + 130 lands in the second band and selects frame 7.
					if (GameMain.pointerX > originX + 100 && GameMain.pointerX <= originX + 100 + 120 && GameMain.pointerY > originY + 40 + 0 && GameMain.pointerY <= originY + 40 + 0 + 40)
						menu.frameIndex = 6;
					else
					if (GameMain.pointerX > originX + 100 && GameMain.pointerX <= originX + 100 + 120 && GameMain.pointerY > originY + 110 + 0 && GameMain.pointerY <= originY + 110 + 0 + 40)
						menu.frameIndex = 7;
					else
					if (GameMain.pointerX > originX + 100 && GameMain.pointerX <= originX + 100 + 120 && GameMain.pointerY > originY + 180 + 0 && GameMain.pointerY <= originY + 180 + 0 + 40)
						menu.frameIndex = 8;
					else
					if (GameMain.pointerX > originX + 100 && GameMain.pointerX <= originX + 100 + 120 && GameMain.pointerY > originY + 250 + 0 && GameMain.pointerY <= originY + 250 + 0 + 40)
						menu.frameIndex = 9;
					else
					if (GameMain.pointerX > originX + 100 && GameMain.pointerX <= originX + 100 + 120 && GameMain.pointerY > originY + 320 + 0 && GameMain.pointerY <= originY + 320 + 0 + 40)
						menu.frameIndex = 10;
					else
					if (GameMain.pointerX > originX + 100 && GameMain.pointerX <= originX + 100 + 120 && GameMain.pointerY > originY + 390 + 0 && GameMain.pointerY <= originY + 390 + 0 + 40)
						menu.frameIndex = 11;
					// Any tap after the intro restarts blinkCounter, even one that misses every
					// band, so the action fires ten frames after the latest tap.
					blinkCounter = 0;
				}
			}
			Graphics g = graphics;
			TitleScreen cp = this;
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, cp.canvas.getWidth(), cp.canvas.getHeight());
			if (cp.menuState == 0) {
				cp.titleSprite.paint(g);
				// Counter values up to 4 draw the prompt and 5 to 9 hide it. At 10 the counter
				// resets to 0 before the increment below, giving 4 visible and 6 hidden frames per
				// cycle after the first.
				if (cp.blinkCounter <= 4)
					cp.touchSprite.paint(g);
				else
				if (cp.blinkCounter >= 10)
					cp.blinkCounter = 0;
				cp.titleLogSprite.paint(g);
				cp.blinkCounter++;
			} else
			if (cp.menuState == 1) {
				cp.menu.paint(g);
				if (cp.menu.frameIndex <= 4) {
					// Intro frames advance on every other frame, when blinkCounter is even.
					if (cp.blinkCounter % 2 == 0)
						cp.menu.advance();
				} else
				if (cp.blinkCounter >= 10) {
					if (cp.menu.frameIndex == 6) {
						new NewGamePrompt(cp.canvas, g).runLoop();
						cp.blinkCounter = 0;
						cp.menu.frameIndex = 0;
						// Play begins only when NewGamePrompt leaves newGameChoice at 0. Otherwise
						// the menu restarts from its animation.
						if (cp.canvas.newGameChoice == 0) {
							cp.done = true;
							System.gc();
							cp.canvas.savedLevel = 0;
							cp.canvas.savedStage = 0;
							cp.canvas.savedScore = 0;
							cp.canvas.savedStageCleared = 0;
							ScreenRunner.screenIndex = 4;
							cp.menuState = 0;
							cp.menu.frameIndex = 0;
						}
					} else
					if (cp.menu.frameIndex == 7) {
						if (GameMain.hasSaveData())
							cp.canvas.loadProgress();
						// With savedStageCleared 1, play resumes at the stage after the saved one: stage
						// 0-3 becomes stage+1, stage 4 becomes stage 0 of the next level. Level 5
						// stage 4 stays unchanged.
						if (cp.canvas.savedStageCleared == 1) {
							if (cp.canvas.savedLevel != 5 || cp.canvas.savedStage != 4)
								if (cp.canvas.savedStage <= 3)
									cp.canvas.savedStage++;
								else {
									cp.canvas.savedStage = 0;
									if (cp.canvas.savedLevel <= 4)
										cp.canvas.savedLevel++;
								}
						} else {
							cp.canvas.savedLevel = 0;
							cp.canvas.savedStage = 0;
							cp.canvas.savedScore = 0;
							cp.canvas.savedStageCleared = 0;
						}
						// A stage 0 result goes to screen 4 with the title music still playing,
						// while any other stage stops and drops the music and goes to screen 5.
						// For example, cleared level 2 stage 4 becomes level 3 stage 0 and takes
						// screen 4.
						if (cp.canvas.savedStage == 0) {
							cp.done = true;
							System.gc();
							ScreenRunner.screenIndex = 4;
							cp.menuState = 0;
							cp.menu.frameIndex = 0;
						} else {
							cp.done = true;
							cp.canvas.currentMusic.stop();
							cp.canvas.currentMusic = null;
							System.gc();
							ScreenRunner.screenIndex = 5;
							cp.menuState = 0;
							cp.menu.frameIndex = 0;
						}
					} else
					if (cp.menu.frameIndex == 8) {
						// Volume and help block here. On return the menu goes back to frame 0 so
						// its intro replays, and pointerDown is cleared so a tap flagged inside
						// that screen does not select an entry.
						new VolumeScreen(cp.canvas, g, cp.canvas.currentMusic, (byte)0).runLoop();
						cp.blinkCounter = 0;
						cp.menu.frameIndex = 0;
						GameMain.pointerDown = false;
					} else
					if (cp.menu.frameIndex == 9) {
						HelpScreen hs;
						(hs = new HelpScreen(cp.canvas, g)).runLoop();
						cp.blinkCounter = 0;
						cp.menu.frameIndex = 0;
						GameMain.pointerDown = false;
					} else
					if (cp.menu.frameIndex == 10)
						cp.openStore();
					else
					if (cp.menu.frameIndex == 11)
						cp.exitGame();
				}
				cp.blinkCounter++;
			}
			cp.canvas.flushGraphics();
			if (GameMain.wasHidden)
			{
			    ContinueScreen cont;
			    (cont = new ContinueScreen(canvas, graphics)).runLoop();	    
		    }
			else	
			    canvas.tickErrorRetry();	
    			
			frameTime = (int)(System.currentTimeMillis() - frameStart);
			if (frameTime <= 33L)
				try {
					Thread.sleep(33L - frameTime);
				} catch (InterruptedException _ex) {
				}
		}
	}

	/**
	 * Stops and releases the title music before asking the MIDlet to end.
	 */
	private void exitGame() {
		TitleScreen cp = this;
		if (canvas.currentMusic != null) {
			cp.canvas.currentMusic.stop();
			cp.canvas.currentMusic = null;
			System.gc();
		}

		GameMidlet.gm.exit();
		System.gc();
	}

	/**
	 * Asks the platform to open a store page and exits on success; if the request throws, the menu
	 * restarts from frame 0 instead.
	 */
	private void openStore() {
		try {
			GameMidlet.gm.platformRequest("http://store.ovi.com/publisher/example");
			exitGame();
		} catch (Exception e) {
			e.printStackTrace();
			menu.frameIndex = 0;
		}
	}
}
