/*
 * Runs a two-choice sound menu in a blocking loop until a choice is confirmed. The constructor
 * loads a background and a two-frame toggle image and centres them. runLoop then reads keys, moves
 * the toggle to match selected and draws, with a 33 ms pause between passes. Confirming choice 0
 * passes 40 to MainCanvas.setVolume and choice 1 passes 0. finish then stops the loop and sets
 * ScreenRunner.screenType to 1, which the runner handles next.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MusicScreen {

    public MainCanvas view;

    public Graphics graphics;

    /**
     * Milliseconds slept between loop passes; the constructor sets it to 33.
     */
    private long frameDelay;

    private boolean exitRequested;

    private Sprite background;

    private Sprite toggle;

    /**
     * Index of the highlighted choice; handleKeys keeps it at 0 or 1, and updateToggle and
     * applySelection read it.
     */
    private short selected;

    /**
     * Volume step chosen by applySelection, either 2 or 0; it is multiplied by 20 before being
     * passed on.
     */
    private short setting;

    public MusicScreen(final MainCanvas view, final Graphics graphics) {
        this.view = view;
        this.graphics = graphics;
        
        view.setFullScreenMode(true);
        this.frameDelay = 33L;
        this.loadImages();
        this.layoutWidgets();
    }

    private void loadImages() {
        try {
            // chargement des images de l'Ã©cran
            this.background = new Sprite(Image.createImage("/images/musicbg.png"));
            final Image onoff = Image.createImage("/images/onoff.png");
            // The image holds two frames stacked vertically, so each frame is the full width and
            // half the height; frame 0 and frame 1 mark the two choices.
            this.toggle = new Sprite(onoff, onoff.getWidth(), onoff.getHeight() / 2);
            

            System.gc();
        }

        catch (final IOException ex) {
            System.err.println("Failed loading images!");
        }
    }
    
    private void layoutWidgets() {
        // positionnement de l'image de l'Ã©cran au centre de l'Ã©cran
        this.background.setPosition(
                (this.view.getWidth() - this.background.getWidth()) / 2,
                (this.view.getHeight() - this.background.getHeight()) / 2);

        toggle.setFrame(0);
        // Starts on the first choice, 22 pixels right of and 50 below the background corner, the
        // same spot updateToggle uses for selected 0.
        toggle.setPosition(this.background.getX() + 22, this.background.getY() + 50);
        selected = 0;
    }
    
    public final void runLoop() {
        while (!this.exitRequested) {
            //  gestion des entrÃ©es clavier
            handleKeys();
            //deplacement du selecteur
            updateToggle();
            // dessin de l'image de l'écran
            draw(this.graphics);

            try {
                Thread.sleep(this.frameDelay);
            }

            catch (final InterruptedException ex) {
            }
        }
    }
    
    private void handleKeys() {
        final int key = this.view.getKeyStates();

        // The switch compares the whole key-state value, so only these exact values act; any other
        // value leaves selected unchanged.
        switch (key) {
            // validation du choix sélectionné
            case -5:
            case 53:
                applySelection();

                break;

            // si la touche DROITE est pressÃ©e
            case -4:
                return;

            // si la touche GAUCHE est pressÃ©e
            case -3:
                return;

            // si la touche HAUT est pressÃ©e
            case -1:
            case 50:
                //sélection du choix précédent
                selected--;

                // With two choices, stepping up from 0 gives -1, which wraps to 1; stepping up
                // from 1 gives 0.
                if (selected < 0) {
                    selected = 1;
                    return;
                }

                break;

            // si la touche BAS est pressÃ©e
            case -2:
            case 56:
                //sélection du choix suivant
                selected++;

                // Stepping down from 1 gives 2, which wraps to 0, so up and down both just switch
                // between the two choices.
                if (selected > 1) {
                    selected = 0;

                    return;
                }
        }
    }
    
    private void applySelection() {
        //les sons sont activés
        if (selected == 0) {
            this.setting = 2;
            MainCanvas.setVolume(this.setting * 20);
        }
        
        //les sons ne sont pas activés
        else if(selected == 1) {
            this.setting = 0;
            MainCanvas.setVolume(this.setting * 20);
        }
        // After finish, the current loop pass still runs updateToggle and draw once before runLoop
        // sees exitRequested.
        finish();
    }
    
    private void updateToggle() {
        if (this.selected == 0) {
            toggle.setFrame(0);
            toggle.setPosition(this.background.getX() + 22, this.background.getY() + 50);

            return;
        }
        
        else if(this.selected == 1) { 
           toggle.setFrame(1);
           // The second choice sits 14 pixels below the first, at 64 instead of 50.
           toggle.setPosition(this.background.getX() + 22, this.background.getY() + 64);

            return;      
        }
        
    }
    private void draw(final Graphics g) {
        g.setColor(255, 255, 255);
        // Clears the whole canvas to white each frame so the toggle leaves no trace when it moves.
        g.fillRect(0, 0, this.view.getWidth(), this.view.getHeight());

        // dessin de l'image de l'écran
        this.background.paint(g);
        this.toggle.paint(g);
        this.view.flushGraphics();
    }

    private void finish() {
        exitRequested = true;
        // ScreenRunner's loop reads this after runLoop returns; the value 1 makes its next pass
        // create a HelpScreen.
        ScreenRunner.screenType = 1;
        System.gc();
    }
}
