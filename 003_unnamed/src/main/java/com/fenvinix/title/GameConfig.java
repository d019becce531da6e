package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

/**
 * Screen dispatcher: each loop builds the screen for the current state and blocks in it until that
 * screen returns.
 */
public final class GameConfig implements Runnable {
    
    private TitleCanvas c;
    private boolean flag;
    public static int state;
    public static boolean soundOn = false;

    private Graphics gr;
    private String hitAnsr;
    private int score = 0;
    
    public GameConfig(TitleCanvas a,Graphics g) {
    	c=a;
    	gr=g;
    	// With opSound set, startup goes straight to state 3 with volume 2 instead of the intro.
    	if (c.opSound) {
    		state=3;
    		TitleCanvas.volume = 2;
    	}
    }

    public final void start2() {
        flag = false;
        Thread t = new Thread(this);
        t.start();
    }
    
    public final void run() {
        while(true) {
            switch (state) {
            	case 0:
                {
                    SoundScreen rCo = new SoundScreen(c,gr);
                    rCo.runLoop();
                    break;
                }
               
            	case 2:
                {
                    SoundEffectsScreen hs = new SoundEffectsScreen(c,gr);
                    hs.runLoop();
                    break;
                }
            	case 3:
            	{
            		TitleScreen r =new TitleScreen(c,gr);
            		r.runLoop();
            		// Score and hit answer are kept here so that state 4 can receive them when it
            		// is built.
            		score = r.menu.getSelected();
            		hitAnsr = r.currentStage;
            		break;
            	}

            	case 4:
            	{
            		unnamed.GameScreen gs = new unnamed.GameScreen(c,gr, hitAnsr,score);
            		gs.gameLoop();
            		break;
            	}
            	
            	case 5:	
                {
            		LogoScreen op = new LogoScreen(c,gr,2);
            		op.runLoop();
            		break;
                }
            	
                // An unknown state makes the loop spin without blocking, calling gc each time.
                default:
                         break;
            }
            System.gc();
            try {
                // Sleep(0) yields to other threads between screens.
                Thread.sleep(0);
            } catch (InterruptedException ie) {}
        }
    }

    
}
