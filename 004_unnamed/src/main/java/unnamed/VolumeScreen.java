package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class VolumeScreen {

	public MainCanvas view;

    public Graphics graphics;

    public MusicPlayer music;

    private long frameDelay;

    private boolean exitRequested;

    private Sprite volumeIcon;

    private Sprite volumeBar;

    private short volumeLevel;

    public VolumeScreen(final MainCanvas view, final Graphics graphics, final MusicPlayer music) {
        this.view = view;
        this.graphics = graphics;
        this.music = music;
        
        view.setFullScreenMode(true);
        this.frameDelay = 33L;
        this.loadImages();
        this.layoutWidgets();
    }
    
    private void loadImages() {
        try {
            // chargement des images de la barre du volume
            this.volumeIcon = new Sprite(Image.createImage("/images/volume.png"));
            final Image volumeBarImage = Image.createImage("/images/volume_bar.png");
            // The bar image holds six frames side by side, one per volume step, so each frame is a
            // sixth of the width.
            this.volumeBar = new Sprite(volumeBarImage, volumeBarImage.getWidth() / 6,
                    volumeBarImage.getHeight());

            System.gc();
        }

        catch (final IOException ex) {
            System.err.println("Failed loading images!");
        }
    }
    
    private void layoutWidgets() {
        //récupération du volume courant
        volumeLevel = (short) (MainCanvas.getVolume() / 20);
        
        // Volume is kept in six steps, 0 to 5, each worth 20; a stored value outside that range
        // falls back to step 2.
        if(volumeLevel >5 || volumeLevel< 0) {
            volumeLevel = 2;
        }
        // positionnement de l'image du volume au centre de l'écran
        volumeIcon.setPosition(
                (this.view.getWidth() - this.volumeIcon.getWidth()) / 2,
                (this.view.getHeight() - this.volumeIcon.getHeight()) / 2);
        
        
    }
    
    public final void runLoop() {
        while (!this.exitRequested) {
            //  gestion des entrées clavier
            handleKeys();
            // affichage du composant volume
            drawVolume(this.graphics);

            try {
                Thread.sleep(this.frameDelay);
            }

            catch (final InterruptedException ex) {
            }
        }
    }
    
    private void handleKeys() {
        final int keys = this.view.getKeyStates();

        // Keys are matched by exact state value, so two keys held together match no case and are
        // ignored.
        switch (keys) {
            case -5:

                // on sort de la boucle de traitement
            case 53:
                this.exitRequested = true;

                break;

            // si la touche DROITE est pressée
            case -4:
            case 54:
                // on augmente le niveau du volume
                this.volumeLevel++;

                // Clamped at 5 because the bar strip has only frames 0 to 5; a higher step would
                // ask setFrame for a missing frame.
                if (this.volumeLevel > 5) {
                    this.volumeLevel = 5;
                }

                // prise en compte de la valeur spécifie
                MainCanvas.setVolume(this.volumeLevel * 20);
                // Reads the stored volume back after setting it and passes that to the player, so
                // the player gets the value as stored.
                music.applyVolume(MainCanvas.getVolume());

                return;

            // si la touche GAUCHE est pressée
            case -3:
            case 52:
                // on diminue le niveau du volume
                this.volumeLevel--;

                // Clamped at 0 so setFrame never gets a negative frame and the volume never drops
                // below zero.
                if (this.volumeLevel < 0) {
                    this.volumeLevel = 0;
                }

                // prise en compte de la valeur spécifiée
                MainCanvas.setVolume(this.volumeLevel * 20);
                music.applyVolume(MainCanvas.getVolume());

                return;

            // si la touche HAUT est pressée
            case -1:
                return;

            // si la touche BAS est pressée
            case -2:
                return;
        }
    }
    
    private void drawVolume(final Graphics g) {
        // The strip of all six steps is cleared first, so a lowered level drops its higher segments.
        g.setColor(255, 255, 255);
        g.fillRect(this.volumeIcon.getX() + 40, this.volumeIcon.getY() + 2,
                6 * this.volumeBar.getWidth(), this.volumeBar.getHeight());
        this.volumeIcon.paint(g);

        // Draws steps 0 through the current level, so at least one segment always shows, even at
        // volume 0.
        for (int i = 0; i <= this.volumeLevel; i++) {
            this.volumeBar.setFrame(i);
            this.volumeBar.setPosition(
                    this.volumeIcon.getX() + 40 + (i * volumeBar.getWidth()),
                    this.volumeIcon.getY() + 2);
            this.volumeBar.paint(g);
        }
        
        this.view.flushGraphics();

    }
    
    
}
