/*
 * Asks whether to start a new game and writes the answer to game.newGameChoice: 0 for yes, 1 for
 * no. A selection ends the loop after that frame is drawn. Layout is placed relative to GameMain's
 * offsets inside a 320-pixel-wide area. Input comes only from GameMain's pointer fields; keys are
 * not read.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Full-screen yes/no prompt before a new game; its loop blocks the calling thread until a tap lands
 * near one of the two buttons.
 */
public final class NewGamePrompt {
    private long frameTime;
    private long frameStart;
    private boolean finished;
    private GameMain game;
    private Graphics graphics;
    private int originX;
    private int originY;
    private Sprite messageTop;
    private Sprite messageBottom;
    private Sprite yesSprite;
    private Sprite noSprite;
    /**
     * Highlighted button, 1 (no) until a tap; frame 1 of each two-frame button sprite is the
     * highlighted look.
     */
    private byte choice = 1;

    public NewGamePrompt(final GameMain game, final Graphics graphics) {
        this.game = game;
        this.graphics = graphics;
        game.setFullScreenMode(true);
        this.frameTime = 30L;
        this.originX = GameMain.offsetX;
        this.originY = GameMain.offsetY;

        final GameMain g = this.game;
        this.messageTop = g.spriteLoader.createSpriteFromFile("/images/title/message1.png");
        this.messageBottom = g.spriteLoader.createSpriteFromFile("/images/title/message2.png");
        this.yesSprite = g.spriteLoader.createSprite("/images/title/yes.png", 1, 2);
        this.noSprite = g.spriteLoader.createSprite("/images/title/no.png", 1, 2);

        // The message is centered in the 320-wide area, 80 px below originY. Yes aligns with its
        // left edge and no with its right edge, both 30 px below its top, and the second message
        // sits 10 px under the buttons. Example: offsetX 20 and a 200-wide message give x = 20 +
        // 60 = 80.
        this.messageTop.setPosition(this.originX + (320 - this.messageTop.getWidth()) / 2, this.originY + 80);
        this.yesSprite.setPosition(this.messageTop.getX(), this.messageTop.getY() + 30);
        this.noSprite.setPosition(this.messageTop.getX() + this.messageTop.getWidth() - this.noSprite.getWidth(), this.messageTop.getY() + 30);
        this.messageBottom.setPosition(this.originX + (320 - this.messageBottom.getWidth()) / 2, this.noSprite.getY() + this.noSprite.getHeight() + 10);
    }

    public final void runLoop() {
        while (!this.finished) {
            this.frameStart = System.currentTimeMillis();
            if (GameMain.pointerDown) {
                // The hit area is the button grown by 10 px on each side, with left and top edges
                // exclusive and right and bottom inclusive: a 60-wide yes at x 80 accepts pointerX
                // 71 to 150.
                if (GameMain.pointerX > this.yesSprite.getX() - 10 && GameMain.pointerX <= this.yesSprite.getX() + this.yesSprite.getWidth() + 10 && GameMain.pointerY > this.yesSprite.getY() - 10 && GameMain.pointerY <= this.yesSprite.getY() + this.yesSprite.getHeight() + 10) {
                    this.choice = 0;
                    this.finished = true;
                    // Clearing pointerDown stops the same press from being read again by the next
                    // screen.
                    GameMain.pointerDown = false;
                    this.game.newGameChoice = 0;
                } else if (GameMain.pointerX > this.noSprite.getX() - 10 && GameMain.pointerX <= this.noSprite.getX() + this.noSprite.getWidth() + 10 && GameMain.pointerY > this.noSprite.getY() - 10 && GameMain.pointerY <= this.noSprite.getY() + this.noSprite.getHeight() + 10) {
                    this.choice = 1;
                    this.finished = true;
                    GameMain.pointerDown = false;
                    this.game.newGameChoice = 1;
                }
            }
            final Graphics graphics = this.graphics;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.game.getWidth(), this.game.getHeight());
            this.messageTop.paint(graphics);
            this.messageBottom.paint(graphics);
            if (this.choice == 0) {
                this.yesSprite.setFrame(1);
                this.yesSprite.paint(graphics);
                this.noSprite.setFrame(0);
                this.noSprite.paint(graphics);
            } else {
                this.yesSprite.setFrame(0);
                this.yesSprite.paint(graphics);
                this.noSprite.setFrame(1);
                this.noSprite.paint(graphics);
            }
            this.game.flushGraphics();
            // ContinueScreen's loop runs on this thread, so the prompt pauses until it returns.
            if (GameMain.wasHidden) {
                final ContinueScreen continueScreen = new ContinueScreen(this.game, this.graphics);
                continueScreen.runLoop();
            } else {
                this.game.tickErrorRetry();
            }
            // The measured time only sizes the sleep, keeping each frame near 33 ms.
            this.frameTime = (int)(System.currentTimeMillis() - this.frameStart);
            if (this.frameTime <= 33L) {
                try {
                    Thread.sleep(33L - this.frameTime);
                } catch (InterruptedException ex) {}
            }
        }
    }
}
