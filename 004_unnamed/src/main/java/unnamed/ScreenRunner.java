package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenRunner implements Runnable {

    /**
     * Static so any screen can pick the next one; each screen sets it before its loop ends and
     * this runner reads it on the next pass.
     */
    public static int screenType;

    public MainCanvas view;

    public Graphics graphics;

    private long frameDelay;

    private boolean stopped;

    public ScreenRunner(final MainCanvas view, final Graphics g) {
        this.view = view;
        this.graphics = g;

        // With sound enabled the game opens straight on type 4 at volume step 2.
        if (view.soundEnabled) {
            screenType = 4;
            MainCanvas.volume = 2;
        }
    }
    
    public final void start() {
        stopped = false;

        final Thread thread = new Thread(this);
        thread.start();
    }
    
    public final void run() {
        while (!stopped) {
            runScreen();

            try {
                // frameDelay is never set here, so it stays 0 and the loop does not pause between
                // screens.
                Thread.sleep(frameDelay);
            }

            catch (final InterruptedException ex) {
            }
        }
    }

    private void runScreen() {
        // Each case builds a new screen and blocks in its loop until that screen exits; types 2
        // and unknown values do nothing and the loop spins.
        switch (screenType) {
        // si type de l'affichage est le menu musique
            case 0:
                // on instancie la classe MusicScreen
                MusicScreen musicScreen = new MusicScreen(view, graphics);

                // on exécute la boucle de traitement
                musicScreen. runLoop();

                break;

            // si type de l'affichage est le menu aide
            case 1:
                // on instancie la classe HelpScreen
                HelpScreen helpScreen = new HelpScreen(view, graphics);

                // on exécute la boucle de traitement
                helpScreen.runLoop();
                // Clears the key left from leaving the screen so the next one does not read the
                // same press as a new action.
                view.clearKey();

                break;

            // si type de l'affichage est le menu principal
            case 3:
                // on instancie la classe MenuScreen
            	MenuScreen menuScreen = new MenuScreen(view, graphics);

                // on exécute la boucle de traitement
                menuScreen.runLoop();
                view.clearKey();

                break;

            // si type de l'affichage est l'écran principal du jeu
            case 4:
                // on instancie la classe GameScreen
        	{
               	// Sets the game stage before the GameScreen is built.
               	MainCanvas.stage = 7;

               	GameScreen gameScreen = new GameScreen(view, graphics);
               	// Exceptions from the game loop are printed and swallowed so the runner thread
               	// lives on and goes back to the switch.
               	try {
               		// on exécute la boucle de traitement	
               		gameScreen.runLoop();
               		
               	} catch(Exception e) {
               		e.printStackTrace();
               	}
        	}
               	
               
                break;
                
            case 5:
            	GameScreen resumedScreen = new GameScreen(view, graphics, true);
            	try {
            		resumedScreen.runLoop();
            		} catch(Exception e) {
            		e.printStackTrace();
            		}
            	
            	break;
                
        }

        // Asks for a collection after each screen, since its images are dropped when the loop
        // ends.
        System.gc();
    }

   


}
