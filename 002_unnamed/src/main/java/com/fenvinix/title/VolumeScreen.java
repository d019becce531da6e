/*
 * Runs a touch volume panel until its OK button is pressed, with each 33 ms frame first reading
 * the pointer and then redrawing the speaker, the bars and the button. The level is kept in
 * currentVolume as a step from 0 to 5. It is written to GameMain's shared volume as step * 20, and
 * to the music player passed in when there is one.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;

/**
 * Volume screen for touch: a tap on bar step 0..5 sets the volume to step*20 and applies it to the
 * playing music; a tap on OK closes it.
 */
public final class VolumeScreen {

	private long frameTime;
	private long frameStart;
	private boolean done;
	private GameMain canvas;
	private Graphics graphics;
	private Sprite speaker;
	private Sprite volumeBar;
	private Sprite okButton;
	private SoundPlayer music;
	private short currentVolume;
	private int frameCount;

	public VolumeScreen(GameMain canvas, Graphics graphics, SoundPlayer music, byte caller) {
		this.canvas = canvas;
		this.graphics = graphics;
		this.music = music;
		canvas.setFullScreenMode(true);
		frameTime = 33L;
		speaker = canvas.spriteLoader.createSpriteFromFile("/images/volume.png");
		volumeBar = canvas.spriteLoader.createSprite("/images/volume_bar.png", 6, 1);
		okButton = canvas.spriteLoader.createSprite("/images/button/shb_ok.png", 1, 2);
		// Frame 1 is the idle button; frame 0, set by a tap, is drawn once before the loop ends.
		okButton.setFrame(1);
		// Integer division means a stored volume of 50 starts at step 2.
		currentVolume = (short)(GameMain.getVolume() / 20);
		// The speaker and six bar cells are centred as one row within the 320 px area after
		// offsetX, and centred vertically on the canvas.
		speaker.setPosition(GameMain.offsetX + (320 - speaker.getWidth() - 6 * volumeBar.getWidth()) / 2, canvas.getHeight() / 2 - speaker.getHeight() / 2);
		okButton.setPosition(GameMain.offsetX + 320 - okButton.getWidth(), canvas.getHeight() - okButton.getHeight());
		// Clears a press left over from the screen that opened this one, so it is not read as a
		// tap here.
		GameMain.pointerDown = false;
	}

	public final void runLoop() {
		while (!done) {
			frameStart = System.currentTimeMillis();
			// The pressed OK frame shows once, then the screen closes.
			if (okButton.getFrame() == 0) {
				done = true;
			} else if (GameMain.pointerDown && frameCount > 1) {
				int x = GameMain.pointerX, y = GameMain.pointerY;
				// Any point to the right of and below OK's top-left corner counts as a press on
				// OK.
				if (x >= okButton.getX() && y >= okButton.getY()) {
					okButton.setFrame(0);
				} else if (x >= speaker.getX() + speaker.getWidth() && x < speaker.getX() + speaker.getWidth() + 6 * volumeBar.getWidth()
						&& y >= speaker.getY() && y < speaker.getY() + speaker.getHeight()) {
					// The cell index is counted from the bar's left edge: with 20 px cells, x 45
					// px past the speaker gives step 2, which is volume 40.
					currentVolume = (short)((x - speaker.getX() - speaker.getWidth()) / volumeBar.getWidth());
					GameMain.setVolume(currentVolume * 20);
					// The music player may be null; in that case only the shared volume changes.
					if (music != null)
						music.setVolume(GameMain.getVolume());
				}
			}
			Graphics g = graphics;
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			speaker.paint(g);
			// One bar frame per step up to the current one.
			for (int i = 0; i <= currentVolume; i++) {
				volumeBar.setFrame(i);
				volumeBar.setPosition(speaker.getX() + speaker.getWidth() + i * volumeBar.getWidth(), speaker.getY());
				volumeBar.paint(g);
			}
			okButton.paint(g);
			frameCount++;
			canvas.flushGraphics();
			if (GameMain.wasHidden)
				new ContinueScreen(canvas, graphics).runLoop();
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
}
