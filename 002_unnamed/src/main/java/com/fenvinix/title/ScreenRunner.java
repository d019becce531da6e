/*
 * Runs the sequence of full-screen loops on its own thread. Each pass builds the screen named by
 * screenIndex and calls its blocking runLoop, and the screens themselves set screenIndex to choose
 * the next one. Index 0 is the warning, 1 the logo, 2 loading, 3 title, 4 the level map and 5 the
 * game flow. Any other value just waits 33 ms and checks again.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

import unnamed.GameFlow;
import unnamed.LevelMapScreen;

public final class ScreenRunner implements Runnable {
    private long frameTime;
    private long frameStart;
    private boolean stopped;
    private GameMain game;
    private Graphics graphics;
    public static int screenIndex;

    public ScreenRunner(final GameMain game, final Graphics graphics) {
        this.game = game;
        this.graphics = graphics;
        ScreenRunner.screenIndex = 0;
        // Sets the volume to 60 on every launch, after GameMain's constructor has already read the
        // stored one.
        GameMain.volume = 3;
        GameMain.setVolume(3 * 20);
    }

    public final void start() {
        this.stopped = false;
        final Thread thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        // The loop never exits, so this thread keeps running screens until the application ends.
        while (true) {
            this.frameStart = System.currentTimeMillis();
            switch (ScreenRunner.screenIndex) {
                case 0: {
                    new WarningScreen(this.game, this.graphics).runLoop();
                    break;
                }
                case 1: {
                    new LogoScreen(this.game, this.graphics).runLoop();
                    break;
                }
                case 2: {
                    new LoadingScreen(this.game, this.graphics).runLoop();
                    break;
                }
                case 3: {
                    new TitleScreen(this.game, this.graphics).runLoop();
                    break;
                }
                case 4: {
                    new LevelMapScreen(this.game, this.graphics).runLoop();
                    break;
                }
                case 5: {
                    new GameFlow(this.game, this.graphics).runLoop();
                    break;
                }
            }
            this.frameTime = (int)(System.currentTimeMillis() - this.frameStart);
            if (this.frameTime <= 33L) {
                try {
                    Thread.sleep(33L - this.frameTime);
                } catch (InterruptedException ex) {}
            }
        }
    }
}
