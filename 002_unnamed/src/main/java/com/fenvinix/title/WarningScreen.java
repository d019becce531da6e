/*
 * Shows a centred warning image on white until a tap after the first two frames, then sets
 * ScreenRunner.screenIndex to 1 and ends runLoop.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class WarningScreen {

	private long frameTime;
	private long frameStart;
	private boolean done;
	private GameMain canvas;
	private Graphics graphics;
	private Sprite warnSprite;
	private int frameCount;

	public WarningScreen(GameMain canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		frameTime = 33L;

		warnSprite = canvas.spriteLoader.createSpriteFromFile("/images/warn.png");
		warnSprite.setPosition((canvas.getWidth() - warnSprite.getWidth()) / 2, (canvas.getHeight() - warnSprite.getHeight()) / 2);
		// Records an empty file name with the loop and enabled flags off as the sound that a
		// ContinueScreen shown over this screen would restart.
		canvas.currentSoundFile = "";
		canvas.currentSoundLoop = false;
		canvas.currentSoundEnabled = false;
	}

	public final void runLoop() {
		while (!done) {
			frameStart = System.currentTimeMillis();
			// frameCount above 1 ignores taps flagged during the first two frames.
			if (GameMain.pointerDown && frameCount > 1) {
				done = true;
				ScreenRunner.screenIndex = 1;
				System.gc();
			}
			Graphics g = graphics;
			WarningScreen cp = this;
			g.setColor(255, 255, 255);
			// Only the top viewHeight pixels are painted white, while the image is centred on the
			// full canvas height.
			g.fillRect(0, 0, cp.canvas.getWidth(), GameMain.viewHeight);
			cp.warnSprite.paint(g);
			frameCount++;
			canvas.flushGraphics();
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
}
