/*
 * Runs a blocking loop of about 33 ms per frame that shows a goal panel, waits for a confirm key
 * and then slides two banners in from the left. It paints on top of the scene's background. The
 * constructor centres the scene's shared panel, title and button sprites on the canvas and parks
 * the two banners off-screen. run then moves from phase 0 (the panel) to slidePhase (the banners).
 * It returns about 16 frames after the lower banner reaches the centre, and it clears
 * AppState.pending on the way out.
 */
package unnamed;

import com.fenvinix.title.AppState;
import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shows the day's goal panel and, once the player confirms, slides in the opening banner.
 */
public final class IntroScreen {
    /**
     * Sleep time for the current frame; it starts at 33 ms and run recomputes it from the time
     * each frame took.
     */
    private long frameDelay;
    private long frameStart;
    /**
     * Set once the slide-in has ended, which ends run's loop.
     */
    private boolean finished;
    private MainCanvas canvas;

    private Graphics graphics;
    private Sprite goalSprite;
    private Sprite openSprite;
    private Sprite teachSprite;

    private Sprite opendaySprite;
    /**
     * The game scene whose sprites and values this screen draws.
     */
    private GameScene gameState;
    /**
     * Counts the frames after the lower banner reaches its centred position.
     */
    private int slideFrames;
    private Actor background;
    /**
     * 0 while the goal panel is shown; it becomes slidePhase after a confirm key.
     */
    private short phase = 0;
    private short pendingPhase = 0;
    private short slidePhase = 1;
    /**
     * Counts the frames the goal panel has been drawn; a confirm key only counts once this exceeds
     * 5.
     */
    private int idleTicks;

    /**
     * Loads the intro sprites and lays them out on the canvas.
     */
    public IntroScreen(MainCanvas mainCanvas, Graphics g, GameScene scene) {
        canvas = mainCanvas;
        graphics = g;
        gameState = scene;
        canvas.setFullScreenMode(true);
        frameDelay = 33L;
        background = Actor.loadSprite("waiter_s1", "/file/newsprite/");
        // Centres the panel background on the canvas; the other panel sprites are positioned
        // relative to it.
        gameState.storeBack.setPosition((canvas.getWidth() - gameState.storeBack.getWidth()) / 2, (canvas.getHeight() - gameState.storeBack.getHeight()) / 2);
        goalSprite = SpriteLoader.loadSprite("/images/game/goal.png");
        // Centres the title horizontally on the panel and raises it by half its height, so it
        // straddles the panel's top edge.
        gameState.listName.setPosition(gameState.storeBack.getX() + (gameState.storeBack.getWidth() - gameState.listName.getWidth()) / 2, gameState.storeBack.getY() - gameState.listName.getHeight() / 2);
        teachSprite = SpriteLoader.loadSprite("/images/game/teachmoney.png");
        gameState.storeButton.setFrame(1);
        // Places the button centred at the bottom of the panel, with a 10-pixel gap above the
        // panel's bottom edge.
        gameState.storeButton.setPosition(gameState.storeBack.getX() + (gameState.storeBack.getWidth() - gameState.storeButton.getWidth()) / 2, gameState.storeBack.getY() + gameState.storeBack.getHeight() - gameState.storeButton.getHeight() - 10);
        opendaySprite = SpriteLoader.loadSpriteSheet("/images/game/openday.png", 1, 10);
        // Starts the 10-frame banner one and a half of its widths left of the screen, vertically
        // centred, so it slides in from outside.
        opendaySprite.setPosition(-opendaySprite.getWidth() - opendaySprite.getWidth() / 2, (canvas.getHeight() - opendaySprite.getHeight()) / 2);
        openSprite = SpriteLoader.loadSprite("/images/game/open.png");
        // The second banner starts just beyond the left edge, directly below the first.
        openSprite.setPosition(-openSprite.getWidth(), opendaySprite.getY() + opendaySprite.getHeight());
        System.gc();
        phase = 0;
    }

    /**
     * Runs the intro loop until the opening banner has finished sliding in.
     */
    public final void run() {
        while(!finished) {
            frameStart = System.currentTimeMillis();
            switch(canvas.getKeyStates()) {
                // -5 and 53 confirm the goal panel
                case -5:
                case 53:
                    // The check ignores confirms until the panel has been drawn more than five
                    // frames, and only in phase 0, so later presses during the slide do nothing.
                    if(idleTicks > 5 && phase == 0) {
                        phase = slidePhase;
                        idleTicks = 0;
                    }
                    break;
                default:
            }

            Graphics g = graphics;
            // Clears the whole canvas to black each frame before the layers are drawn again.
            graphics.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            gameState.background.paint(g);
            Actor actor = background;
            actor.paint(g, 0, 0);
            if(phase == 0) {
                gameState.storeBack.paint(g);
                gameState.listName.setFrame(6);
                gameState.listName.paint(g);
                // If AppState.pending is set, the goal sits 20 pixels below the panel top with the
                // second sprite 10 pixels under it. Otherwise the goal is vertically centred in
                // the space above the button.
                if(AppState.pending) {
                    goalSprite.setPosition(gameState.storeBack.getX() + (gameState.storeBack.getWidth() - goalSprite.getWidth()) / 2, gameState.storeBack.getY() + 20);
                    teachSprite.setPosition(gameState.storeBack.getX() + (gameState.storeBack.getWidth() - teachSprite.getWidth()) / 2, goalSprite.getY() + goalSprite.getHeight() + 10);
                    teachSprite.paint(g);
                } else {
                    goalSprite.setPosition(gameState.storeBack.getX() + (gameState.storeBack.getWidth() - goalSprite.getWidth()) / 2, gameState.storeBack.getY() + (gameState.storeBack.getHeight() - goalSprite.getHeight() - gameState.storeButton.getHeight() - 10) / 2);
                }

                goalSprite.paint(g);
                gameState.storeButton.paint(g);
                // Draws the target count and the money target 120 pixels right of the goal
                // sprite's left edge, on rows 4 and 24 pixels below its top.
                GameScene.drawNumber(g, gameState.valueSprite, gameState.targetCount, goalSprite.getX() + 120, goalSprite.getY() + 4, gameState.valueSprite.getWidth());
                GameScene.drawNumber(g, gameState.valueSprite, gameState.moneyTarget, goalSprite.getX() + 120, goalSprite.getY() + 24, gameState.valueSprite.getWidth());
                idleTicks++;
            } else if(phase == slidePhase) {
                // Each banner moves 8 pixels per frame until it reaches or passes the centred x,
                // so it can overshoot by up to 7 pixels. On a 240-wide canvas with a 100-wide
                // banner it starts at -150, aims for 70 and stops at 74.
                if(opendaySprite.getX() < (canvas.getWidth() - opendaySprite.getWidth()) / 2) {
                    opendaySprite.move(8, 0);
                }

                if(openSprite.getX() < (canvas.getWidth() - openSprite.getWidth()) / 2) {
                    openSprite.move(8, 0);
                }

                // The frame is picked by the scene's level, and the sheet is loaded with 10
                // frames.
                opendaySprite.setFrame(gameState.level);
                opendaySprite.paint(g);
                openSprite.paint(g);
                if(openSprite.getX() >= (canvas.getWidth() - openSprite.getWidth()) / 2) {
                    // slideFrames is tested before it is incremented. The 16 frames that see
                    // values 0 to 15 continue, and the 17th frame after arrival sets finished.
                    if(slideFrames > 15) {
                        finished = true;
                        // Clearing pending means a later IntroScreen lays out the panel without
                        // the second sprite.
                        AppState.pending = false;
                    }

                    ++slideFrames;
                }
            }

            long now;
            canvas.flushGraphics();
            // A fast frame sleeps only for the rest of its 33 ms budget; a frame of 20 ms sleeps
            // 13. A frame over budget keeps the previous delay rather than sleeping zero.
            if((now = System.currentTimeMillis()) - frameStart <= 33L) {
                frameDelay = (int)(33L - (now - frameStart));
            }

            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
                ;
            }
        }

    }
}
