package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The farm session.
 */
public final class GameScreen {

    public GameScreen(final GameData view, final Graphics graphics) {
        this(view, graphics, false);
    }

    public GameScreen(final GameData view, final Graphics graphics, final boolean resume) {
    }

    public final void runLoop() {
        ScreenRunner.screenType = 3;
    }
}
