package unnamed;

import com.fenvinix.title.AppState;
import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shows the day's goal panel and, once the player confirms, slides in the opening banner.
 */
public final class IntroScreen {
    /**
     * Milliseconds to sleep after a frame; starts at 33 and is only lowered when a frame finishes
     * within 33 ms, so a slow frame reuses the previous delay.
     */
    private long frameDelay;
    private long frameStart;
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
    private int slideFrames;
    private Actor background;
    /**
     * 0 shows the goal panel; a value equal to slidePhase runs the banner slide.
     */
    private short phase = 0;
    /**
     * Written nowhere in this class.
     */
    private short pendingPhase = 0;
    /**
     * The phase value that selects the banner slide; the confirm key copies it into phase.
     */
    private short slidePhase = 1;
    /**
     * Frames spent on the goal panel, counted so the confirm key is ignored for the first six
     * frames.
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
        IntroScreen self = this;
        background = Actor.loadSprite("waiter_s1", "/file/newsprite/");
        ((Layer)gameState.storeBack).setPosition((canvas.getWidth() - ((Layer)gameState.storeBack).getWidth()) / 2, (canvas.getHeight() - ((Layer)gameState.storeBack).getHeight()) / 2);
        self.goalSprite = SpriteLoader.loadSprite("/images/game/goal.png");
        ((Layer)gameState.listName).setPosition(((Layer)gameState.storeBack).getX() + (((Layer)gameState.storeBack).getWidth() - ((Layer)gameState.listName).getWidth()) / 2, ((Layer)gameState.storeBack).getY() - ((Layer)gameState.listName).getHeight() / 2);
        self.teachSprite = SpriteLoader.loadSprite("/images/game/teachmoney.png");
        gameState.storeButton.setFrame(1);
        ((Layer)gameState.storeButton).setPosition(((Layer)gameState.storeBack).getX() + (((Layer)gameState.storeBack).getWidth() - ((Layer)gameState.storeButton).getWidth()) / 2, ((Layer)gameState.storeBack).getY() + ((Layer)gameState.storeBack).getHeight() - ((Layer)gameState.storeButton).getHeight() - 10);
        self.opendaySprite = SpriteLoader.loadSpriteSheet("/images/game/openday.png", 1, 10);
        ((Layer)self.opendaySprite).setPosition(-((Layer)self.opendaySprite).getWidth() - ((Layer)self.opendaySprite).getWidth() / 2, (canvas.getHeight() - ((Layer)self.opendaySprite).getHeight()) / 2);
        self.openSprite = SpriteLoader.loadSprite("/images/game/open.png");
        ((Layer)self.openSprite).setPosition(-((Layer)self.openSprite).getWidth(), ((Layer)self.opendaySprite).getY() + ((Layer)self.opendaySprite).getHeight());
        System.gc();
        phase = 0;
    }

    /**
     * Runs the intro loop until the opening banner has finished sliding in.
     */
    public final void run() {
        while(!finished) {
            frameStart = System.currentTimeMillis();
            IntroScreen self = this;
            // Only an exact key-state match triggers, so confirm is ignored while another key is
            // held too.
            switch(canvas.getKeyStates()) {
                // -5 and 53 confirm the goal panel
                case -5:
                case 53:
                    // Needs more than five panel frames so a key still held from the previous
                    // screen does not skip the goal.
                    if(self.idleTicks > 5 && self.phase == 0) {
                        self.phase = self.slidePhase;
                        self.idleTicks = 0;
                    }
                    break;
                default:
            }

            Graphics g = graphics;
            graphics.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            gameState.background.paint(g);
            Actor actor = self.background;
            actor.paint(g, 0, 0);
            if(self.phase == 0) {
                gameState.storeBack.paint(g);
                gameState.listName.setFrame(6);
                gameState.listName.paint(g);
                if(AppState.pending) {
                    ((Layer)self.goalSprite).setPosition(((Layer)gameState.storeBack).getX() + (((Layer)gameState.storeBack).getWidth() - ((Layer)self.goalSprite).getWidth()) / 2, ((Layer)gameState.storeBack).getY() + 20);
                    ((Layer)self.teachSprite).setPosition(((Layer)gameState.storeBack).getX() + (((Layer)gameState.storeBack).getWidth() - ((Layer)self.teachSprite).getWidth()) / 2, ((Layer)self.goalSprite).getY() + ((Layer)self.goalSprite).getHeight() + 10);
                    self.teachSprite.paint(g);
                } else {
                    ((Layer)self.goalSprite).setPosition(((Layer)gameState.storeBack).getX() + (((Layer)gameState.storeBack).getWidth() - ((Layer)self.goalSprite).getWidth()) / 2, ((Layer)gameState.storeBack).getY() + (((Layer)gameState.storeBack).getHeight() - ((Layer)self.goalSprite).getHeight() - ((Layer)gameState.storeButton).getHeight() - 10) / 2);
                }

                self.goalSprite.paint(g);
                gameState.storeButton.paint(g);
                // Target count and money target are drawn 120 pixels into the goal sprite, 20
                // pixels apart.
                GameScene.drawNumber(g, gameState.valueSprite, gameState.targetCount, ((Layer)self.goalSprite).getX() + 120, ((Layer)self.goalSprite).getY() + 4, ((Layer)gameState.valueSprite).getWidth());
                GameScene.drawNumber(g, gameState.valueSprite, gameState.moneyTarget, ((Layer)self.goalSprite).getX() + 120, ((Layer)self.goalSprite).getY() + 24, ((Layer)gameState.valueSprite).getWidth());
                self.idleTicks++;
            } else if(self.phase == self.slidePhase) {
                // Each sprite moves 8 pixels a frame until it reaches or passes the horizontal
                // centre; it may overshoot by up to 7.
                if(((Layer)self.opendaySprite).getX() < (canvas.getWidth() - ((Layer)self.opendaySprite).getWidth()) / 2) {
                    ((Layer)self.opendaySprite).move(8, 0);
                }

                if(((Layer)self.openSprite).getX() < (canvas.getWidth() - ((Layer)self.openSprite).getWidth()) / 2) {
                    ((Layer)self.openSprite).move(8, 0);
                }

                // The banner frame follows the level; the sheet is loaded as 10 frames, so level
                // must stay within 0..9.
                self.opendaySprite.setFrame(gameState.level);
                self.opendaySprite.paint(g);
                self.openSprite.paint(g);
                // Once the open sprite is centred, waits 17 more frames before ending the loop and
                // clearing the teaching flag.
                if(((Layer)self.openSprite).getX() >= (canvas.getWidth() - ((Layer)self.openSprite).getWidth()) / 2) {
                    if(self.slideFrames > 15) {
                        self.finished = true;
                        AppState.pending = false;
                    }

                    ++self.slideFrames;
                }
            }

            long now;
            ((GameCanvas)canvas).flushGraphics();
            // Keeps roughly 33 ms per frame, about 30 frames a second.
            if((now = System.currentTimeMillis()) - frameStart <= 33L) {
                self.frameDelay = (int)(33L - (now - frameStart));
            }

            try {
                Thread.sleep(self.frameDelay);
            } catch (InterruptedException e) {
                ;
            }
        }

    }
}
