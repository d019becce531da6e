/*
 * Draws a progress bar on black in frames paced at about 33 ms, and after 30 frames sets
 * ScreenRunner.screenIndex to 3 and leaves runLoop. The constructor clears the shared canvas's
 * current-sound fields.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

/**
 * Loading screen shown after the logo: a bar fills over about one second, then screen 3.
 */
public final class LoadingScreen {

	private long frameTime;
	private long frameStart;
	private boolean done;
	private GameMain canvas;
	private Graphics graphics;
	private int frameCount;

	public LoadingScreen(GameMain canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		frameTime = 33L;
		canvas.currentSoundFile = "";
		canvas.currentSoundLoop = false;
		canvas.currentSoundEnabled = false;
	}

	public final void runLoop() {
		while (!done) {
			frameStart = System.currentTimeMillis();
			// Frame 30 is still drawn, with the bar full (30 * 200 / 30 = 200 px); frame 15 draws
			// 100 px.
			if (frameCount >= 30) {
				done = true;
				ScreenRunner.screenIndex = 3;
				System.gc();
			}
			Graphics g = graphics;
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			g.setColor(255, 255, 255);
			g.drawRect(GameMain.offsetX + 60, canvas.getHeight() / 2 - 5, 200, 10);
			g.fillRect(GameMain.offsetX + 60, canvas.getHeight() / 2 - 5, frameCount * 200 / 30, 10);
			frameCount++;
			canvas.flushGraphics();
			// While the game is hidden, a ContinueScreen loop runs in place and blocks this loop
			// until it returns.
			if (GameMain.wasHidden)
				new ContinueScreen(canvas, graphics).runLoop();
			else
				canvas.tickErrorRetry();
			frameTime = (int)(System.currentTimeMillis() - frameStart);
			// A frame longer than 33 ms gets no sleep, so slow frames stretch the roughly
			// one-second fill.
			if (frameTime <= 33L)
				try {
					Thread.sleep(33L - frameTime);
				} catch (InterruptedException _ex) {
				}
		}
	}
}
