/*
 * runLoop repaints a white background with the help image centred every 33 ms while getKeyStates
 * reports 0. On the first nonzero value it sets ScreenRunner.screenType to 3 and returns. The
 * constructor must run first; it switches the view to full screen and loads the image.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The help page: /images/help.png centred on white until any key, then the main menu.
 */
public final class HelpScreen {

    public MainCanvas view;

    public Graphics graphics;

    private Image page;

    public HelpScreen(final MainCanvas view, final Graphics graphics) {
        this.view = view;
        this.graphics = graphics;
        view.setFullScreenMode(true);
        try {
            this.page = Image.createImage("/images/help.png");
        } catch (final IOException ex) {
            System.err.println("Failed loading images!");
        }
    }

    public final void runLoop() {
        // The key state is tested before the first paint, so a key still reported from the
        // previous screen skips the page without drawing it.
        while (this.view.getKeyStates() == 0) {
            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRect(0, 0, this.view.getWidth(), this.view.getHeight());
            this.graphics.drawImage(this.page, this.view.getWidth() / 2, this.view.getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
            this.view.flushGraphics();
            try {
                Thread.sleep(33L);
            } catch (final InterruptedException ex) {
            }
        }
        ScreenRunner.screenType = 3;
    }
}
