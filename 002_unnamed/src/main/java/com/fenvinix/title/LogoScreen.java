/*
 * Splash screen that fades a centered logo in from white, plays a short jingle, holds, then
 * selects screen 2 in ScreenRunner. Its loop runs on the caller's thread at about 33 ms per frame
 * and returns only when finished. The fade draws flashCount layers of translucent white over the
 * logo, one layer fewer every 100 ms of measured frame time. The jingle's file name is also
 * recorded in GameMain so tickErrorRetry can restart it.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;

public final class LogoScreen {
    private long frameTime;
    private long frameStart;
    private boolean finished;
    private GameMain game;
    private Graphics graphics;
    private Sprite logoSprite;
    private int flashCount = 3;
    private int holdFrames;
    /**
     * One screen-high column of translucent white (alpha 0x77), drawn once per x to cover the
     * whole width.
     */
    private int[] pixelBuffer;
    private SoundPlayer logoMusic;
    private long fadeStepMs = 100L;
    private long fadeTimer;

    public LogoScreen(final GameMain game, final Graphics graphics) {
        this.fadeTimer = this.fadeStepMs;
        this.game = game;
        this.graphics = graphics;
        this.frameTime = 33L;
        graphics.setClip(0, 0, game.getWidth(), game.getHeight());
        this.pixelBuffer = new int[this.game.getHeight()];
        this.logoSprite = this.game.spriteLoader.createSpriteFromFile("/images/logo.png");
        this.logoSprite.setPosition((this.game.getWidth() - this.logoSprite.getWidth()) / 2, (this.game.getHeight() - this.logoSprite.getHeight()) / 2);
        clearBuffer(this.pixelBuffer, 0x77FFFFFF);
        // logoMusic is null on every new instance; naming logo.mid on game lets tickErrorRetry
        // restart this same track.
        if (this.logoMusic == null) {
            this.logoMusic = new SoundPlayer("/sounds/logo.mid", "audio/midi");
            this.logoMusic.setVolume(GameMain.getVolume());
            this.game.currentSoundFile = "logo.mid";
            this.game.currentSoundLoop = false;
            this.game.currentSoundEnabled = true;
        }
    }

    public final void runLoop() {
        while (!this.finished) {
            this.frameStart = System.currentTimeMillis();
            final Graphics paintGraphics = this.graphics;
            paintGraphics.setColor(255, 255, 255);
            paintGraphics.fillRect(0, 0, this.game.getWidth(), GameMain.viewHeight);
            this.logoSprite.paint(paintGraphics);
            // One translucent white layer per remaining flash step fades the logo in.
            for (int i = 0; i < this.flashCount; ++i) {
                final int[] rgbData = this.pixelBuffer;
                final int offset = 0;
                int y = 0;
                for (int x = 0; x < this.game.getWidth(); ++x) {
                    paintGraphics.drawRGB(rgbData, offset, 1, x + offset, y, 1, this.game.getHeight(), true);
                }
            }
            if (this.flashCount > 0) {
                if (this.fadeTimer == 0L) {
                    this.fadeTimer = this.fadeStepMs;
                    if (this.flashCount > 0) {
                        --this.flashCount;
                    }
                } else {
                    this.fadeTimer -= this.frameTime;
                    if (this.fadeTimer < 0L) {
                        this.fadeTimer = 0L;
                    }
                }
            }
            // With the initial 33 ms step, fadeTimer goes 100, 67, 34, 1, 0 over four frames. On
            // that fourth frame flashCount is still 3, so the jingle starts exactly once; the next
            // frame resets the timer and drops to 2 layers.
            if (this.flashCount == 3 && this.fadeTimer == 0L) {
                this.logoMusic.play(1);
            }
            if (this.flashCount == 0) {
                ++this.holdFrames;
                // Holds 67 frames after the full fade, about 2.2 s at 33 ms, then releases the
                // sound and hands over to index 2.
                if (this.holdFrames > 66) {
                    if (this.logoMusic != null) {
                        this.logoMusic.stop();
                        this.logoMusic = null;
                        System.gc();
                    }
                    this.finished = true;
                    ScreenRunner.screenIndex = 2;
                    System.gc();
                }
            }
            this.game.flushGraphics();
            // ContinueScreen's loop runs on this thread, so the logo pauses until it returns.
            if (GameMain.wasHidden) {
                final ContinueScreen continueScreen = new ContinueScreen(this.game, this.graphics);
                continueScreen.runLoop();
            } else {
                this.game.tickErrorRetry();
            }
            // This measure excludes the sleep and sets its length; the later one includes it and
            // is what the fade timer subtracts next frame.
            this.frameTime = (int)(System.currentTimeMillis() - this.frameStart);
            if (this.frameTime <= 33L) {
                try {
                    Thread.sleep(33L - this.frameTime);
                } catch (InterruptedException ex) {}
            }
            this.frameTime = System.currentTimeMillis() - this.frameStart;
        }
    }

    /**
     * Fills the whole array, but skips the work when the first element already holds the value; a
     * new array starts at 0, so it gets filled.
     */
    private static void clearBuffer(final int[] array, final int value) {
        if (array[0] != value) {
            int i = array.length - 1;
            while (i >= 0) {
                array[i] = value;
                --i;
            }
        }
    }
}
