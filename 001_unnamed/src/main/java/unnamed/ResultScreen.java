/*
 * Shows the end-of-day result over the game scene. A count panel lists target and earned values.
 * Then either a pass sign slides in and the screen closes (or, after the final level, an ending
 * plays), or a fail sign slides in and a two-button choice follows. The constructor adds money to
 * the running score and loads sprites for whichever outcome money versus moneyTarget selects.
 * runLoop then reads keys, draws a frame and sleeps until finished is set. Key presses call
 * advanceState, which steps the state field forward and, on leaving, writes the next scene value
 * into the shared GameScene and starts its fade.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ResultScreen {

    private MainCanvas canvas;
    private Graphics graphics;

    // Reference to parent game state for shared data
    private GameScene gameState;

    /**
     * Set by advanceState or by the confirm key; runLoop's while loop exits once it is true, which
     * ends the screen.
     */
    private boolean finished;
    private long frameStartTime;
    /**
     * Milliseconds to sleep after a frame; it is recomputed only when a frame finishes within 33
     * ms, so a slow frame reuses the previous delay.
     */
    private long frameDelay;

    private MidiPlayer music;

    private Sprite backgroundTile;
    private Sprite countSprite;
    /**
     * Holds the pass image on success and the fail image on failure; both start off the left edge
     * and slide right by the same rule.
     */
    private Sprite passSprite;
    private Sprite failWord;
    private Sprite endSprite;
    /**
     * Loaded only on failure and used only in stateButtons, which is reachable only from
     * stateFail.
     */
    private Sprite againSprite;
    private Sprite[] buttons;

    // Slide-in of the pass/fail sign is always enabled
    private boolean slidingIn = true;

    private Sprite endWordSprite;
    /**
     * Non-null only during the ending sequence; it is cleared together with endSprite before the
     * king screen.
     */
    private Actor animation;
    private Sprite kingSprite;

    /**
     * Frames elapsed in stateEnd; it drives the every-third-frame animation step and the 33-frame
     * text change.
     */
    private int animTick;
    /**
     * Number of the end_word image on show, from 0 to 7; once it is 7, the next 33-frame step ends
     * the text.
     */
    private int endWordIndex;
    /**
     * The level just passed, read before gameState.level is incremented; a value of 9 or more
     * selects the ending instead of leaving.
     */
    private int level;
    /**
     * Either 0 or 1; the left and right keys wrap it at both ends.
     */
    private short selectedButton;

    // Animation state machine for the screen
    private short state;
    private short stateHidden = 0;      // Initial state before screen appears
    private short stateSlideIn = 1;     // Pass sign slides in
    private short stateFail = 2;        // Fail sign slides in, fail word appears
    private short stateButtons = 3;     // Two option buttons shown
    private short stateEnd = 4;         // End-game sequence
    private short stateKing = 5;        // King title screen chosen by score

    /**
     * Builds the screen in stateHidden and loads sprites before any drawing; initSprites also
     * repositions gameState's storeBack and listName, and every later frame uses those positions.
     */
    public ResultScreen(MainCanvas canvas, Graphics graphics,
                        GameScene gameState, MidiPlayer music) {
        level = 0;
        state = stateHidden;

        this.canvas = canvas;
        this.graphics = graphics;
        this.gameState = gameState;
        this.music = music;

        canvas.setFullScreenMode(true);
        frameDelay = 33L; // ~30 FPS

        initSprites();

        // Add money earned to lifetime score
        gameState.score += gameState.money;
        state = stateHidden;

        // Cap values at 999999
        if (gameState.money >= 999999) {
            gameState.money = 999999;
        }
        // Capping runs after the add, so a score of 900000 plus money of 150000 becomes 1050000
        // and is then stored as 999999.
        if (gameState.score >= 999999) {
            gameState.score = 999999;
        }

    }

    /**
     * Loads the images for the outcome chosen by money against moneyTarget and lays them out
     * relative to the centred storeBack panel; the loop reuses these positions.
     */
    private void initSprites() {
        buttons = new Sprite[2];

        backgroundTile = SpriteLoader.loadSprite("/images/game/black.png");
        failWord = SpriteLoader.loadSprite("/images/game/failword.png");

        // Center the store back panel on screen
        int panelX = (canvas.getWidth() - gameState.storeBack.getWidth()) / 2;
        // The panel is centred and then lifted 30 px; for example, a 240x320 canvas and a 200x160
        // panel give the position (20, 50).
        int panelY = (canvas.getHeight() - gameState.storeBack.getHeight()) / 2 - 30;
        gameState.storeBack.setPosition(panelX, panelY);

        // Center the label at top of panel
        int labelX = gameState.storeBack.getX()
                + (gameState.storeBack.getWidth() - gameState.listName.getWidth()) / 2;
        // The label straddles the panel's top edge, with its vertical centre on storeBack's y.
        int labelY = gameState.storeBack.getY() - gameState.listName.getHeight() / 2;
        gameState.listName.setPosition(labelX, labelY);

        // Show count panel - SUCCESS if money target met, FAIL otherwise
        if (gameState.money >= gameState.moneyTarget) {
            // SUCCESS - level passed
            countSprite = SpriteLoader.loadSprite("/images/game/count0.png");
            // The count panel is centred in storeBack and then raised 10 px; the fail branch
            // places it the same way.
            countSprite.setPosition(gameState.storeBack.getX()
                            + (gameState.storeBack.getWidth() - countSprite.getWidth()) / 2,
                    gameState.storeBack.getY()
                            + (gameState.storeBack.getHeight() - countSprite.getHeight()) / 2
                            - 10);
            // The sign sits 10 px below the panel's bottom edge here and 20 px below it in the
            // fail branch.
            passSprite = SpriteLoader.loadSprite("/images/game/pass.png");
            // Start pass sign off-screen left, will slide to center
            passSprite.setPosition(-passSprite.getWidth(),
                    gameState.storeBack.getY() + gameState.storeBack.getHeight() + 10);
        } else {
            // FAIL - choose between the two options
            countSprite = SpriteLoader.loadSprite("/images/game/count1.png");
            countSprite.setPosition(gameState.storeBack.getX()
                            + (gameState.storeBack.getWidth() - countSprite.getWidth()) / 2,
                    gameState.storeBack.getY()
                            + (gameState.storeBack.getHeight() - countSprite.getHeight()) / 2
                            - 10);
            passSprite = SpriteLoader.loadSprite("/images/game/fail.png");
            // The retry image depends on whether the current level is 0; level 0 also routes the
            // first button differently in runLoop.
            if (gameState.level == 0) {
                againSprite = SpriteLoader.loadSprite("/images/game/again0.png");
            } else {
                againSprite = SpriteLoader.loadSprite("/images/game/again1.png");
            }
            // Centred horizontally on the canvas, 30 px below the panel top; the loop places the
            // buttons under it.
            againSprite.setPosition(
                    (canvas.getWidth() - againSprite.getWidth()) / 2,
                    gameState.storeBack.getY() + 30);
            for (int i = 0; i < 2; i++) {
                // Image names are built as button0 and button1; the loop draws frame 1 for the
                // highlighted button and frame 0 for the other.
                buttons[i] = SpriteLoader.loadSpriteSheet(
                        new StringBuffer().append("/images/store/button").append(i).append(".png").toString(),
                        3, 1);
            }
            // Start pass/fail sign off-screen left
            passSprite.setPosition(-passSprite.getWidth(),
                    gameState.storeBack.getY() + gameState.storeBack.getHeight() + 20);
        }
        // Requests a collection after the burst of image loads, as is done after other loads and
        // releases in this class.
        System.gc();
    }

    /**
     * Main result screen game loop.
     */
    public final void runLoop() {
        int keyCode;

        // Each pass handles one key value, paints a whole frame (scene, overlay, panel, then the
        // layer for the current state), flushes it and sleeps toward a 33 ms frame.
        while (!finished) {
            // Frame timing - calculate delay to achieve ~30 FPS
            frameStartTime = System.currentTimeMillis();

            // Handle input - every key advances; left/right move the button selection
            keyCode = canvas.getKeyStates();
            // The value from getKeyStates is matched against the listed codes; a value not listed,
            // including no key, only redraws.
            switch (keyCode) {
                default:
                    break;

                case -6:
                case 50: // '2'
                    advanceState();
                    break;

                // Navigate button selection
                case -3:
                case 52: // '4' - left
                    // The selection changes only in stateButtons; the wrap makes left from 0 land
                    // on 1.
                    if (state == stateButtons) {
                        selectedButton--;
                        if (selectedButton < 0) {
                            selectedButton = 1;
                        }
                    }
                    advanceState();
                    break;

                case -4:
                case 54: // '6' - right
                    if (state == stateButtons) {
                        selectedButton++;
                        if (selectedButton > 1) {
                            selectedButton = 0;
                        }
                    }
                    advanceState();
                    break;

                case -1:
                case 49:
                case 55:
                case 57: // '1', '7' or '9'
                    advanceState();
                    break;

                // Button confirm
                case -5:
                case 53: // '5' - confirm
                    // Confirm acts only in stateButtons. Button 0 sets the parent state to 0 on
                    // level 0 and to stateFail otherwise; button 1 sets stateWin. Both start the
                    // fade and stop music before finishing.
                    if (state == stateButtons) {
                        if (selectedButton == 0) {
                            gameState.fade.start(true);
                            stopMusic();
                            if (gameState.level == 0) {
                                gameState.state = 0;
                            } else {
                                gameState.state = gameState.stateFail;
                            }
                            finished = true;
                        } else {
                            gameState.fade.start(true);
                            stopMusic();
                            gameState.state = gameState.stateWin;
                            finished = true;
                        }
                        System.gc();
                    }
                    // advanceState has no branch for stateButtons, so this call changes nothing
                    // there.
                    advanceState();
                    break;

                case -7:
                    advanceState();
                    break;

                case -2:
                case 56: // '8'
                    advanceState();
                    break;

                case 35:  // '#'
                    advanceState();
                    break;

                case 42:
                case 48:
                case 51: // '*', '0' or '3'
                    advanceState();
                    break;
            }

            // Clear screen
            graphics.setColor(0, 0, 0);
            // A full clear first, so nothing from the previous frame survives under the scene.
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

            // Paint background and day indicator
            gameState.background.paint(graphics);
            gameState.dayIndicator.paint(graphics);

            // Tile the black overlay across the whole screen
            for (int x = 0; x < canvas.getWidth() / backgroundTile.getWidth() + 1; x++) {
                for (int y = 0; y < canvas.getHeight() / backgroundTile.getHeight() + 1; y++) {
                    backgroundTile.setPosition(x * backgroundTile.getWidth(),
                            y * backgroundTile.getHeight());
                    backgroundTile.paint(graphics);
                }
            }

            // During buttons state, hide store panel elements (only buttons shown)
            if (state != stateButtons) {
                gameState.storeBack.paint(graphics);
                gameState.listName.setFrame(7);
                gameState.listName.paint(graphics);

                // Draw count panel
                countSprite.paint(graphics);

                // Position store button at bottom of panel
                gameState.storeButton.setPosition(
                        gameState.storeBack.getX()
                                + (gameState.storeBack.getWidth()
                                - gameState.storeButton.getWidth()) / 2,
                        gameState.storeBack.getY() + gameState.storeBack.getHeight()
                                - gameState.storeButton.getHeight() - 10);
                gameState.storeButton.paint(graphics);

                // Draw the values in the count panel rows
                GameScene.drawNumber(graphics, gameState.valueSprite, gameState.targetCount,
                        countSprite.getX() + 124, countSprite.getY() + 4, gameState.valueSprite.getWidth());
                // The rows are 20 px apart at y offsets 4, 24, 44 and 64, all at x offset 124:
                // target count, money target, money, then score.
                GameScene.drawNumber(graphics, gameState.valueSprite, gameState.moneyTarget,
                        countSprite.getX() + 124, countSprite.getY() + 24, gameState.valueSprite.getWidth());
                GameScene.drawNumber(graphics, gameState.valueSprite, gameState.money,
                        countSprite.getX() + 124, countSprite.getY() + 44, gameState.valueSprite.getWidth());
                // Only show score row if passed (cumulative score display)
                if (gameState.money >= gameState.moneyTarget) {
                    GameScene.drawNumber(graphics, gameState.valueSprite, gameState.score,
                            countSprite.getX() + 124, countSprite.getY() + 64, gameState.valueSprite.getWidth());
                }
            }

            // State-specific rendering
            if (state == stateHidden) {
                // Nothing drawn yet
            } else if (state == stateSlideIn) {
                // Pass sign sliding in from left
                if (slidingIn && passSprite.getX() < (canvas.getWidth() - passSprite.getWidth()) / 2) {
                    // The sign moves 8 px per frame until x reaches the centre column and can
                    // overshoot by up to 7 px; a width of 240 and a sign of 100 give a target of
                    // 70, and from -100 it stops at 76 after 22 moves.
                    passSprite.move(8, 0);
                }
                passSprite.paint(graphics);
            } else if (state == stateFail) {
                // Fail sign slides in, then the fail word is shown above it
                if (slidingIn) {
                    if (passSprite.getX() < (canvas.getWidth() - passSprite.getWidth()) / 2) {
                        passSprite.move(8, 0);
                    } else {
                        // Once the sign has landed, runBar is centred directly above it and the
                        // fail word is drawn 4 px inside runBar's top-left corner; before landing,
                        // neither is drawn.
                        gameState.runBar.setPosition(
                                (canvas.getWidth() - gameState.runBar.getWidth()) / 2,
                                passSprite.getY() - gameState.runBar.getHeight());
                        gameState.runBar.paint(graphics);
                        failWord.setPosition(
                                gameState.runBar.getX() + 4,
                                gameState.runBar.getY() + 4);
                        failWord.paint(graphics);
                    }
                }
                passSprite.paint(graphics);
            } else if (state == stateButtons) {
                // Show the two options
                gameState.storeBack.paint(graphics);
                againSprite.paint(graphics);
                // Both buttons sit 10 px under againSprite, one 10 px in from its left edge and
                // one 10 px in from its right; the branches differ only in frames.
                if (selectedButton == 0) {
                    // First button highlighted
                    buttons[0].setFrame(1);
                    buttons[0].setPosition(againSprite.getX() + 10,
                            againSprite.getY() + againSprite.getHeight() + 10);
                    buttons[0].paint(graphics);
                    buttons[1].setFrame(0);
                    buttons[1].setPosition(
                            againSprite.getX() + againSprite.getWidth()
                                    - buttons[1].getWidth() - 10,
                            againSprite.getY() + againSprite.getHeight() + 10);
                    buttons[1].paint(graphics);
                } else {
                    // Second button highlighted
                    buttons[0].setFrame(0);
                    buttons[0].setPosition(againSprite.getX() + 10,
                            againSprite.getY() + againSprite.getHeight() + 10);
                    buttons[0].paint(graphics);
                    buttons[1].setFrame(1);
                    buttons[1].setPosition(
                            againSprite.getX() + againSprite.getWidth()
                                    - buttons[1].getWidth() - 10,
                            againSprite.getY() + againSprite.getHeight() + 10);
                    buttons[1].paint(graphics);
                }
            } else if (state == stateEnd) {
                // End-game sequence: animation + scrolling text
                if (animation != null) {
                    // endSprite is top-centred and the animation bottom-centred, as set in
                    // advanceState; the animation steps only on every third tick.
                    endSprite.paint(graphics);
                    animation.paint(graphics, 0, 0);
                    if (animTick % 3 == 0) {
                        animation.advanceFrame();
                    }
                }
                // Black bar for text
                graphics.setColor(0, 0, 0);
                // The text band is 46 px tall, and the end_word images are centred vertically
                // within it.
                graphics.fillRect(0, 0, canvas.getWidth(), 46);
                // Show text after initial delay
                if (animTick > 10) {
                    endWordSprite.paint(graphics);
                }
                // Scroll through end text sprites
                if (animTick > 10 && animTick % 33 == 0) {
                    // Ticks 33, 66 and so on up to 231 load end_word1 to end_word7; at tick 264
                    // the index is 7, so the king screen starts and no further word loads.
                    if (endWordIndex > 6) {
                        // Text complete - transition to king screen
                        state = stateKing;
                        // Free animation resources
                        if (animation != null) {
                            animation = null;
                            endSprite = null;
                            System.gc();
                        }
                        // Load king sprite based on score
                        if (gameState.score < LevelTables.scoreThresholds[1]) {
                            // The king image follows score bands from LevelTables.scoreThresholds:
                            // below entry 1 gives king0, from entry 1 up to below entry 2 gives
                            // king1, and entry 2 and above gives king2; entry 0 is not read.
                            if (kingSprite == null) {
                                kingSprite = SpriteLoader.loadSprite("/images/game/king0.png");
                            }
                        } else if (gameState.score >= LevelTables.scoreThresholds[1]
                                && gameState.score < LevelTables.scoreThresholds[2]) {
                            if (kingSprite == null) {
                                kingSprite = SpriteLoader.loadSprite("/images/game/king1.png");
                            }
                        } else if (gameState.score >= LevelTables.scoreThresholds[2]) {
                            if (kingSprite == null) {
                                kingSprite = SpriteLoader.loadSprite("/images/game/king2.png");
                            }
                        }
                        kingSprite.setPosition(
                                gameState.storeBack.getX()
                                        + (gameState.storeBack.getWidth() - kingSprite.getWidth()) / 2,
                                gameState.storeBack.getY()
                                        + (gameState.storeBack.getHeight() - kingSprite.getHeight()) / 2);
                        // Started here; the king branch paints the fade every frame after this.
                        gameState.fade.start(true);
                        System.gc();
                    }
                    if (endWordIndex <= 6) {
                        endWordIndex++;
                        // The old word sprite is dropped and collected before the next load, so
                        // only one is held at a time.
                        endWordSprite = null;
                        System.gc();
                        endWordSprite = SpriteLoader.loadSprite(
                                new StringBuffer().append("/images/game/end_word")
                                        .append(endWordIndex).append(".png").toString());
                        endWordSprite.setPosition(
                                (canvas.getWidth() - endWordSprite.getWidth()) / 2,
                                (46 - endWordSprite.getHeight()) / 2);
                    }
                }
                // Counts every frame in stateEnd, whether or not a key is pressed, so the text
                // advances on its own.
                animTick++;
            } else if (state == stateKing) {
                // King title screen - static full screen
                graphics.setColor(0, 0, 0);
                // Paints over the overlay and panel drawn earlier this frame, leaving only
                // storeBack, the king and the fade.
                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                gameState.storeBack.paint(graphics);
                kingSprite.paint(graphics);
                gameState.fade.paint(graphics);
            }

            // Swap buffers to display frame
            canvas.flushGraphics();

            // Frame rate limiting - adjust delay to maintain consistent timing
            long currentTime;
            // The sleep tops the frame up to 33 ms: a frame that took 12 ms sleeps 21 ms, and one
            // over 33 ms keeps the previous frameDelay, which starts at 33.
            if ((currentTime = System.currentTimeMillis()) - frameStartTime <= 33L) {
                frameDelay = (int) (33L - (currentTime - frameStartTime));
            }
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Moves the screen one step per key press. Steps that wait for the sign do nothing until its x
     * has reached the centre column, so earlier presses are ignored.
     */
    private void advanceState() {
        if (state == stateHidden) {
            if (gameState.money >= gameState.moneyTarget) {
                // Level passed
                level = gameState.level;
                if (gameState.level < 9) {
                    gameState.level++;
                }
                // Saving runs only when rmsEnabled is set, and only after the increment above.
                if (gameState.rmsEnabled) {
                    gameState.saveGame();
                }
                stopMusic();
                playMusic("pass.mid");
                state = stateSlideIn;
                return;
            } else {
                // Level failed
                stopMusic();
                playMusic("fail.mid");
                state = stateFail;
                return;
            }
        }

        if (state == stateSlideIn) {
            if (passSprite.getX() >= (canvas.getWidth() - passSprite.getWidth()) / 2) {
                // Only a pass recorded at level 9 reaches the ending; lower levels set the
                // parent's state to its stateFail value and close.
                if (level < 9) {
                    // Not the final level - leave the result screen
                    gameState.fade.start(true);
                    stopMusic();
                    gameState.state = gameState.stateFail;
                    finished = true;
                    System.gc();
                    return;
                }
                // Reached final level - start end-game sequence
                state = stateEnd;
                // The null check keeps the ending resources from loading twice; end_word0 is shown
                // first, and the animation is bottom-centred.
                if (endSprite == null) {
                    endSprite = SpriteLoader.loadSprite("/images/game/end.png");
                    endSprite.setPosition((canvas.getWidth() - endSprite.getWidth()) / 2, 0);
                    endWordSprite = SpriteLoader.loadSprite("/images/game/end_word0.png");
                    endWordSprite.setPosition(
                            (canvas.getWidth() - endWordSprite.getWidth()) / 2,
                            (46 - endWordSprite.getHeight()) / 2);
                    animation = Actor.loadSprite("34", "/file/newsprite/");
                    animation.setPosition(
                            (canvas.getWidth() - animation.getWidth()) / 2,
                            canvas.getHeight() - animation.getHeight());
                    System.gc();
                }
            }
        } else if (state == stateFail) {
            // The buttons appear only after the fail sign has landed; earlier presses leave the
            // state at stateFail.
            if (passSprite.getX() >= (canvas.getWidth() - passSprite.getWidth()) / 2) {
                // Fail sign has landed - show option buttons
                state = stateButtons;
                return;
            }
        } else if (state == stateEnd) {
            // End-game text scrolling - let animation continue
        } else if (state == stateKing) {
            // Leave the king screen
            gameState.fade.start(true);
            // Any key on the king screen closes it, with the parent state set to stateWin.
            stopMusic();
            gameState.state = gameState.stateWin;
            finished = true;
            System.gc();
        }
    }

    /**
     * Replaces the music reference with a new looping player for a file under /sounds/, at the
     * volume MainCanvas reports; callers stop the previous player first.
     */
    private void playMusic(String fileName) {
        music = new MidiPlayer("/sounds/" + fileName, "audio/midi");
        music.setVolume(MainCanvas.getVolume());
        music.setLooping(true);
        music.play(1);
    }

    /**
     * Closes and drops the player; the null check lets paths that stop music more than once call
     * it again without effect.
     */
    private void stopMusic() {
        if (music != null) {
            music.close();
            music = null;
            System.gc();
        }
    }
}
