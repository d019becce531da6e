/*
 * Shows the main menu and runs its own loop until an item hands control elsewhere. The constructor
 * picks the offered items (continue only when a "save" record store exists), loads the sheets and
 * starts the title tune. Each pass of runLoop reads keys, then redraws. Choosing new game,
 * continue or help sets ScreenRunner.screenType and ends the loop. Volume and credits run their
 * own loops on this thread and come back to the menu. Exit ends the loop and quits the MIDlet.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.GameMidlet;

/**
 * The main menu: new game, continue (only with a save), help, volume, credits and exit, one frame
 * of /images/menu.png per item, with the sound prompt's toggle as the cursor.
 */
public final class MenuScreen {

    /**
     * Each value is both an item id and its frame index in /images/menu.png, which is cut into six
     * frames.
     */
    private static final int NEW_GAME = 0, CONTINUE = 1, HELP = 2, VOLUME = 3, CREDITS = 4, EXIT = 5;

    public MainCanvas view;

    public Graphics graphics;

    private boolean exitRequested;

    private Sprite background;

    private Sprite items;

    private Sprite cursor;

    /**
     * Item ids in display order; selected indexes this array, not the ids.
     */
    private int[] offered;

    private short selected;

    public MenuScreen(final MainCanvas view, final Graphics graphics) {
        this.view = view;
        this.graphics = graphics;
        view.setFullScreenMode(true);
        // Without a save, index 1 is HELP, so the same cursor row means a different item.
        offered = SaveStorage.exists("save") ? new int[] {NEW_GAME, CONTINUE, HELP, VOLUME, CREDITS, EXIT}
                : new int[] {NEW_GAME, HELP, VOLUME, CREDITS, EXIT};
        try {
            this.background = new Sprite(Image.createImage("/images/menubg.png"));
            final Image menu = Image.createImage("/images/menu.png");
            this.items = new Sprite(menu, menu.getWidth(), menu.getHeight() / 6);
            final Image onoff = Image.createImage("/images/onoff.png");
            this.cursor = new Sprite(onoff, onoff.getWidth(), onoff.getHeight() / 2);
        } catch (final IOException ex) {
            System.err.println("Failed loading images!");
        }
        // Centres the background, e.g. a 200-pixel-wide image on a 240-pixel view sits at x = 20;
        // every item and the cursor are placed relative to it.
        this.background.setPosition((view.getWidth() - this.background.getWidth()) / 2,
                (view.getHeight() - this.background.getHeight()) / 2);
        // MusicPlayer.play keeps a tune that is already playing, so the title music is not
        // restarted if it is still on.
        MainCanvas.music.play("/sounds/title.mid");
    }

    public final void runLoop() {
        while (!this.exitRequested) {
            handleKeys();
            draw(this.graphics);
            try {
                // About 30 passes per second.
                Thread.sleep(33L);
            } catch (final InterruptedException ex) {
            }
        }
    }

    private void handleKeys() {
        // Select, up and down each have two codes.
        switch (this.view.getKeyStates()) {
            case -5:
            case 53:
                choose(offered[selected]);
                break;
            case -1:
            case 50:
                // Adding the length keeps the sum non-negative so up wraps: from 0 with five
                // items, (0 + 5 - 1) % 5 = 4, the last row.
                selected = (short) ((selected + offered.length - 1) % offered.length);
                break;
            case -2:
            case 56:
                selected = (short) ((selected + 1) % offered.length);
                break;
        }
    }

    private void choose(final int item) {
        switch (item) {
            case NEW_GAME:
                finish(4);
                break;
            case CONTINUE:
                finish(5);
                break;
            case HELP:
                finish(1);
                break;
            case VOLUME:
                new VolumeScreen(this.view, this.graphics, MainCanvas.music).runLoop();
                break;
            case CREDITS:
                new CreditsScroller(this.view, this.graphics).playCredits();
                break;
            case EXIT:
                this.exitRequested = true;
                GameMidlet.instance.quit();
                break;
        }
        // Clears the key that made the choice, so the next pass does not act on it again, also
        // after a nested volume or credits loop returns.
        this.view.clearKey();
    }

    private void finish(final int type) {
        this.exitRequested = true;
        // The value names the next screen; the tests read 1 as help and 3 as the menu.
        ScreenRunner.screenType = type;
    }

    private void draw(final Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.view.getWidth(), this.view.getHeight());
        this.background.paint(g);
        for (int i = 0; i < offered.length; i++) {
            this.items.setFrame(offered[i]);
            // Rows start 20 pixels below the background and are one frame height plus 4 apart:
            // with 30-pixel frames, row 2 is at +88.
            this.items.setPosition(this.background.getX() + 40,
                    this.background.getY() + 20 + i * (this.items.getHeight() + 4));
            this.items.paint(g);
        }
        this.cursor.setFrame(0);
        // The cursor sits 20 pixels left of the items, on the row of selected.
        this.cursor.setPosition(this.background.getX() + 20,
                this.background.getY() + 20 + selected * (this.items.getHeight() + 4));
        this.cursor.paint(g);
        this.view.flushGraphics();
    }
}
