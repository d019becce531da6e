/*
 * Runs a blocking tutorial loop on the calling thread that teaches placing a stove, using the
 * TutorialScene passed in for every sprite, list and flag it touches. Each pass reads the key
 * state, advances a five-step machine, repaints the whole screen for the current step, flushes,
 * and sleeps to hold about 33 ms per frame. The steps run idle, build hint, wait for placement,
 * defend hint and finish. The finish step starts the scene's screen fader; when the fader reports
 * done, it sets the scene's menuState to menuStateDone and ends runLoop.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;

public final class TeachStoveScreen {
    private long frameStartTime;
    private long lastTickTime;
    private MainCanvas canvas;
    private Graphics graphics;
    private boolean finished;
    private long frameDelay = 33;

    private TutorialScene gameState;
    /**
     * Reused per step: it paces customer updates in the idle step and counts frames after the
     * stove waiter stops in the wait step.
     */
    private int stepTimer = 0;
    /**
     * Current step, compared against the constants below, which run 0 through 4 in tutorial order.
     */
    private short step = 0;
    private short stepIdle = 0;
    /**
     * Frames the current dialog has been drawn since the last accepted key press; a press is
     * accepted only once this exceeds 5.
     */
    private int hintFrames;
    /**
     * Frames counted in the idle step after every seat is taken; the first dialog appears once
     * this passes 33.
     */
    private int stepFrames;
    private short stepShowBuild = 1;
    private short stepWaitPlace = 2;
    private short stepShowDefend = 3;
    private short stepFinish = 4;

    public TeachStoveScreen(MainCanvas canvas, Graphics graphics, TutorialScene gameState) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.gameState = gameState;
        canvas.setFullScreenMode(true);
        // Starting value only; each frame overwrites it with its measured duration.
        lastTickTime = 33;
        loadImage("teach4_0");
    }

    /**
     * Drops the scene's current dialog image before loading /images/teach/<name>.png into it, then
     * requests a garbage collection.
     */
    private void loadImage(String name) {
        if (gameState.teachSprite != null)
            gameState.teachSprite = null;

        if (gameState.teachSprite == null)
            gameState.teachSprite =
                    SpriteLoader.loadSprite("/images/teach/" + name + ".png");

        System.gc();
    }

    public final void runLoop() {
        while (!finished) {
            frameStartTime = System.currentTimeMillis();

            // The switch matches only when the key state equals -5 or 53 exactly; either value
            // acts on the current step.
            switch (canvas.getKeyStates()) {
                case -5:
                case 53:
                    // hintFrames grows only while a dialog is drawn, so presses are ignored until
                    // it has shown for more than five frames; resetting it below stops one press
                    // from advancing several steps on consecutive frames.
                    if (hintFrames > 5) {
                        if (step == stepIdle) {
                            // In the idle step the first dialog is on screen only once stepFrames
                            // passes 33, so earlier presses do nothing.
                            if (stepFrames > 33) {
                                loadImage("teach4_1");
                                step = stepShowBuild;
                                stepFrames = 0;
                                stepTimer = 0;
                            }
                        } else if (step == stepShowBuild) {
                            // Uses the first entries of stoveWaiters and decorations, so both lists
                            // must be non-empty here.
                            TutorialStoveWaiter stoveWaiter = (TutorialStoveWaiter)
                                    gameState.stoveWaiters.elementAt(0);
                            // The first stove waiter is started only when it is idle and the first
                            // stove is done. Each guest whose kind equals the stove's target id
                            // resumes placing, and setActive(true), which resets the waiter's
                            // frames, is called again for every match.
                            if (!stoveWaiter.isActive()) {
                                TutorialStove stove = (TutorialStove)
                                        gameState.stoves.elementAt(0);
                                if (stove.isDone()) {
                                    for (int i = 0; i < gameState.guests.size(); i++) {
                                        TutorialGuest guest = (TutorialGuest)
                                                gameState.guests.elementAt(i);
                                        if (guest.getKind() == stove.getTargetId()) {
                                            guest.resumePlacing();
                                            stoveWaiter.setActive(true);
                                        }
                                    }
                                }
                            }
                            // The step moves on to waiting for placement even when the stove was
                            // not done and nothing was started.
                            step = stepWaitPlace;
                        } else if (step == stepShowDefend) {
                            loadImage("teach2_3");
                            step = stepFinish;
                        } else if (step == stepFinish && !gameState.paused) {
                            gameState.paused = true;
                            gameState.screenFader.start(false);
                        }
                        hintFrames = 0;
                    }
            }

            Graphics g = graphics;

            g.setColor(0x00, 0x00, 0x00);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            gameState.paintBackground();

            // The water layer and its animated sprite use fixed offsets from the background, so
            // they follow it when it moves.
            gameState.waterLayer.setPosition(
                    gameState.background.getX() + 102,
                    gameState.background.getY() + 121);
            gameState.waterLayer.paint(g);

            gameState.waterSprite.setPosition(
                    gameState.background.getX() + 103,
                    gameState.background.getY() + 123);
            gameState.waterSprite.paint(g, 0, 0);
            gameState.waterSprite.advanceTime(frameDelay);

            // Idle step: customers keep updating until every seat is taken, then stepFrames counts
            // up with an arrow near the anchor, and after 33 frames the first dialog is drawn.
            if (step == stepIdle) {
                gameState.paintSprites();

                // set when any room is not ready yet
                boolean flag = false;
                // An empty seat list leaves flag false, so the step behaves as if every seat were
                // taken.
                for (int i = 0; i < gameState.seats.size(); i++) {
                    TutorialSeat seat = (TutorialSeat) gameState.seats.elementAt(i);
                    if (!seat.isTaken()) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    stepFrames++;

                    gameState.arrowSprite.setPosition(
                            gameState.anchorX + 10,
                            gameState.anchorY + 40);
                    gameState.arrowSprite.paint(g, 0, 0);
                    gameState.arrowSprite.advanceTime(frameDelay);
                }

                if (stepFrames > 33) {
                    // The dialog is centred horizontally and sits 10 px above the vertical centre;
                    // the title is centred on its top edge, overlapping it by half its height.
                    gameState.menuBack.setPosition(
                            (canvas.getWidth() - gameState.menuBack.getWidth()) / 2,
                            (canvas.getHeight() - gameState.menuBack.getHeight()) / 2 - 10);
                    gameState.menuBack.paint(g);

                    gameState.titleSprite.setPosition(
                            gameState.menuBack.getX() +
                                    (gameState.menuBack.getWidth() - gameState.titleSprite.getWidth()) / 2,
                            gameState.menuBack.getY() - gameState.titleSprite.getHeight() / 2);
                    gameState.titleSprite.paint(g);

                    gameState.menuButtons[2].setFrame(1);
                    gameState.menuButtons[2].setPosition(
                            gameState.menuBack.getX() +
                                    (gameState.menuBack.getWidth() - gameState.menuButtons[2].getWidth()) / 2,
                            gameState.menuBack.getY() +
                                    gameState.menuBack.getHeight() - gameState.menuButtons[2].getHeight() - 10);
                    gameState.menuButtons[2].paint(g);

                    // The hint image is centred between the dialog's top and the button: with the
                    // dialog at y 50, the button at 170 and an 80 px image, it goes to 50 + (170 -
                    // 50 - 80) / 2 = 70.
                    gameState.teachSprite.setPosition(
                            gameState.menuBack.getX() +
                                    (gameState.menuBack.getWidth() - gameState.teachSprite.getWidth()) / 2,
                            gameState.menuBack.getY() +
                                    (gameState.menuButtons[2].getY() - gameState.menuBack.getY() - gameState.teachSprite.getHeight()) / 2);
                    gameState.teachSprite.paint(g);
                    hintFrames++;
                }

                if (flag) {
                    // Customers update on every fifth pass, when stepTimer is 0, 5, 10 and so on.
                    if (stepTimer % 5 == 0)
                        gameState.updateCustomers();
                    stepTimer++;
                }
            } else if (step == stepShowBuild) {
                // Build step: shows the teach4_1 dialog above the function bar, with an arrow and
                // a frame marking the bar entry drawn by selectSprites[5], and waits for the key.
                gameState.paintSprites();
                gameState.paintFunctionBar();

                gameState.frames[0].setPosition(
                        gameState.anchorX,
                        gameState.anchorY + 50);
                gameState.frames[0].paint(g, 0, 0);

                // Here the dialog is centred in the height left above the function bar and arrow:
                // a 320 px screen, 50 px bar, 20 px arrow and 150 px dialog give y = (320 - 50 -
                // 20 - 150) / 2 = 50.
                gameState.menuBack.setPosition(
                        (canvas.getWidth() - gameState.menuBack.getWidth()) / 2,
                        (canvas.getHeight() - gameState.functionBar.getHeight() - gameState.arrowSprite.getHeight() - gameState.menuBack.getHeight()) / 2);
                gameState.menuBack.paint(g);

                gameState.titleSprite.setPosition(
                        gameState.menuBack.getX() +
                                (gameState.menuBack.getWidth() - gameState.titleSprite.getWidth()) / 2,
                        gameState.menuBack.getY() - gameState.titleSprite.getHeight() / 2);
                gameState.titleSprite.paint(g);

                gameState.menuButtons[2].setFrame(1);
                gameState.menuButtons[2].setPosition(
                        gameState.menuBack.getX() +
                                (gameState.menuBack.getWidth() - gameState.menuButtons[2].getWidth()) / 2,
                        gameState.menuBack.getY() +
                                gameState.menuBack.getHeight() - gameState.menuButtons[2].getHeight() - 10);
                gameState.menuButtons[2].paint(g);

                gameState.teachSprite.setPosition(
                        gameState.menuBack.getX() +
                                (gameState.menuBack.getWidth() - gameState.teachSprite.getWidth()) / 2,
                        gameState.menuBack.getY() +
                                (gameState.menuButtons[2].getY() - gameState.menuBack.getY() - gameState.teachSprite.getHeight()) / 2);
                gameState.teachSprite.paint(g);

                // The arrow sits 30 px plus five steps of (arrow width + 5) from the bar's left
                // edge; a 20 px arrow lands 155 px in.
                gameState.arrowSprite.setPosition(
                        gameState.functionBar.getX() +
                                30 + 5 * (gameState.arrowSprite.getWidth() + 5),
                        gameState.functionBar.getY() -
                                gameState.arrowSprite.getHeight());

                gameState.arrowSprite.paint(g, 0, 0);
                gameState.arrowSprite.advanceTime(frameDelay);

                // The icon is at bar offset (158, 28) and frames[0] at (156, 25), so the frame
                // sits 2 px left of and 3 px above the icon.
                gameState.selectSprites[5].setPosition(
                        gameState.functionBar.getX() + 13 +
                                145, gameState.functionBar.getY() + 28);
                gameState.selectSprites[5].paint(g);

                gameState.frames[0].setPosition(
                        gameState.functionBar.getX() + 10 + 150 - 4,
                        gameState.functionBar.getY() + 25);
                gameState.frames[0].paint(g, 0, 0);
                gameState.frames[0].advanceTime(frameDelay);
                hintFrames++;
            } else if (step == stepWaitPlace) {
                // Wait step: no dialog is drawn and hintFrames does not grow, so keys do nothing;
                // after 34 frames in which the first stove waiter is inactive, the defend dialog
                // is loaded.
                gameState.paintSprites();
                gameState.paintFunctionBar();

                gameState.selectSprites[5].setPosition(
                        gameState.functionBar.getX() + 13 +
                                145, gameState.functionBar.getY() + 28);
                gameState.selectSprites[5].paint(g);

                gameState.frames[0].setPosition(
                        gameState.functionBar.getX() + 10 + 150 - 4,
                        gameState.functionBar.getY() + 25);
                gameState.frames[0].paint(g, 0, 0);
                gameState.frames[0].advanceTime(frameDelay);

                TutorialStoveWaiter stoveWaiter = (TutorialStoveWaiter)
                        gameState.stoveWaiters.elementAt(0);
                if (!stoveWaiter.isActive()) {
                    stepTimer++;
                    if (stepTimer > 33) {
                        loadImage("teach3_2");
                        step = stepShowDefend;
                        stepTimer = 0;
                    }
                }
            } else if (step == stepShowDefend) {
                // Defend step: draws the teach3_2 dialog over the scene and bar until the key
                // loads teach2_3 and moves to the finish step.
                gameState.paintSprites();
                gameState.paintFunctionBar();

                gameState.menuBack.setPosition(
                        (canvas.getWidth() - gameState.menuBack.getWidth()) / 2,
                        (canvas.getHeight() - gameState.functionBar.getHeight() - gameState.arrowSprite.getHeight() - gameState.menuBack.getHeight()) / 2);
                gameState.menuBack.paint(g);

                gameState.titleSprite.setPosition(
                        gameState.menuBack.getX() +
                                (gameState.menuBack.getWidth() - gameState.titleSprite.getWidth()) / 2,
                        gameState.menuBack.getY() - gameState.titleSprite.getHeight() / 2);
                gameState.titleSprite.paint(g);

                gameState.menuButtons[2].setFrame(1);
                gameState.menuButtons[2].setPosition(
                        gameState.menuBack.getX() +
                                (gameState.menuBack.getWidth() - gameState.menuButtons[2].getWidth()) / 2,
                        gameState.menuBack.getY() +
                                gameState.menuBack.getHeight() - gameState.menuButtons[2].getHeight() - 10);
                gameState.menuButtons[2].paint(g);

                gameState.teachSprite.setPosition(
                        gameState.menuBack.getX() +
                                (gameState.menuBack.getWidth() - gameState.teachSprite.getWidth()) / 2,
                        gameState.menuBack.getY() +
                                (gameState.menuButtons[2].getY() - gameState.menuBack.getY() - gameState.teachSprite.getHeight()) / 2);
                gameState.teachSprite.paint(g);

                gameState.selectSprites[5].setPosition(
                        gameState.functionBar.getX() + 13 +
                                145, gameState.functionBar.getY() + 28);
                gameState.selectSprites[5].paint(g);
                hintFrames++;
            } else if (step == stepFinish) {
                // Finish step: scene sprites are no longer painted, only the bar, dialog and
                // highlight.
                gameState.paintFunctionBar();

                gameState.menuBack.setPosition(
                        (canvas.getWidth() - gameState.menuBack.getWidth()) / 2,
                        (canvas.getHeight() - gameState.functionBar.getHeight() - gameState.arrowSprite.getHeight() - gameState.menuBack.getHeight()) / 2);
                gameState.menuBack.paint(g);

                gameState.titleSprite.setPosition(
                        gameState.menuBack.getX() +
                                (gameState.menuBack.getWidth() - gameState.titleSprite.getWidth()) / 2,
                        gameState.menuBack.getY() - gameState.titleSprite.getHeight() / 2);
                gameState.titleSprite.paint(g);

                gameState.menuButtons[2].setFrame(1);
                gameState.menuButtons[2].setPosition(
                        gameState.menuBack.getX() +
                                (gameState.menuBack.getWidth() - gameState.menuButtons[2].getWidth()) / 2,
                        gameState.menuBack.getY() +
                                gameState.menuBack.getHeight() - gameState.menuButtons[2].getHeight() - 10);
                gameState.menuButtons[2].paint(g);

                gameState.teachSprite.setPosition(gameState.menuBack.getX() +
                        (gameState.menuBack.getWidth() - gameState.teachSprite.getWidth()) / 2,
                        gameState.menuBack.getY() +
                                (gameState.menuButtons[2].getY() - gameState.menuBack.getY() - gameState.teachSprite.getHeight()) / 2);
                gameState.teachSprite.paint(g);

                gameState.selectSprites[5].setPosition(
                        gameState.functionBar.getX() + 13 +
                                145, gameState.functionBar.getY() + 28);
                gameState.selectSprites[5].paint(g);
                hintFrames++;

                // Once paused, the fader is painted over everything each frame; when its paint
                // returns true, the menu state is set to done and the loop ends after this frame
                // is flushed.
                if (gameState.paused) {
                    if (gameState.screenFader.paint(g)) {
                        gameState.menuState = gameState.menuStateDone;
                        finished = true;
                        System.gc();
                    }
                }
            }

            canvas.flushGraphics();

            // keep a fixed frame rate
            lastTickTime = (int)
                    (System.currentTimeMillis() - frameStartTime);
            // The rest of the 33 ms budget is slept, so a 20 ms frame sleeps 13 ms; a frame over
            // 33 ms does not sleep, and an interrupted sleep is ignored.
            if (lastTickTime <= frameDelay) {
                try {
                    Thread.sleep(frameDelay - lastTickTime);
                } catch (InterruptedException ex) {
                }
            }
        }
    }
}
