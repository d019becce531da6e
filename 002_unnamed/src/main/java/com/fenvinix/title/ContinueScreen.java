/*
 * Runs its own draw loop of roughly 33 ms frames over a black screen, so the screen that created
 * it stays blocked until runLoop returns. The loop ends only on a tap after the first two frames.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Blocking pause prompt. A tap restarts the sound recorded in currentSoundFile, currentSoundLoop
 * and currentSoundEnabled, then clears wasHidden.
 */
public final class ContinueScreen {

    private Sprite continueSprite;
    private long frameStart;
    private long frameTime;
    private int frameCount;
    private boolean done;
    private GameMain canvas;
    private Graphics graphics;

    public ContinueScreen(GameMain canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        canvas.setFullScreenMode(true);
        frameTime = 30;
        continueSprite = canvas.spriteLoader.createSprite("/images/note_continue.png", 1, 2);
        // Centres the prompt on the full canvas rather than on the offset area that the other
        // screens use.
        continueSprite.setPosition((canvas.getWidth() - continueSprite.getWidth()) / 2, (canvas.getHeight() - continueSprite.getHeight()) / 2);

    }

    public final void runLoop() {

        while (!done) {
            frameStart = System.currentTimeMillis();
            // Requiring frameCount above 1 means pointerDown is ignored during the first two
            // frames, so a tap already flagged when the prompt opens does not dismiss it at once.
            if (GameMain.pointerDown && frameCount > 1) {
                canvas.stopSounds();
                canvas.playSound(canvas.currentSoundFile, canvas.currentSoundLoop, canvas.currentSoundEnabled);
                canvas.wasHidden = false;
                done = true;
            }
            Graphics g = graphics;
            ContinueScreen cp = this;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, cp.canvas.getWidth(), cp.canvas.getHeight());

            // Frame 0 shows only when frameCount is a multiple of 10, so the prompt switches to it
            // for one frame in every ten, for example frames 0, 10 and 20.
            if (cp.frameCount % 10 == 0) {
                cp.continueSprite.setFrame(0);
            } else {
                cp.continueSprite.setFrame(1);
            }
            cp.continueSprite.paint(g);
            
            frameCount++;
            canvas.flushGraphics();
        		
            // Sleeps off the rest of a 33 ms budget, so 20 ms of work gives a 13 ms sleep, and
            // slower frames run on without sleeping.
            frameTime = (int)(System.currentTimeMillis() - frameStart);
            if (frameTime <= 33L) {
                try {
                    Thread.sleep(33L - frameTime);
                } catch (InterruptedException _ex) {
                }
            }

        }

    }
}
