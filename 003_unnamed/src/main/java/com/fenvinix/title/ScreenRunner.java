/*
 * Drives the game's screen sequence on its own thread. Each pass of an endless loop reads the
 * static state, builds a new screen for it with the shared canvas and Graphics, and blocks in that
 * screen's loop until it returns. Which screen follows depends on the value state holds at that
 * moment. The title screen's menu choice and stage are carried across passes in fields so that the
 * game screen can be built with them.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

public final class ScreenRunner implements Runnable {
    
    private TitleCanvas c;
    private boolean flag;
    public static int state;
    public static boolean soundOn = false;

    private Graphics gr;
    private String savedStage;
    private int titleChoice = 0;
    
    /**
     * When the canvas was loaded with opSound set, the runner starts at state 3 so the title
     * screen opens first, and it writes 2 straight into the shared volume field. Otherwise state
     * keeps its current value.
     */
    public ScreenRunner(TitleCanvas a,Graphics g) {
    	c=a;
    	gr=g;
    	if (c.opSound) {
    		state=3;
    		TitleCanvas.volume = 2;
    	}
    }

    public final void start() {
        flag = false;
        Thread t = new Thread(this);
        t.start();
    }
    
    public final void run() {
        // Values with no case, such as 1, only collect garbage and yield, so the thread keeps
        // cycling until state changes.
        while(true) {
            switch (state) {
            	case 0:
                {
                    SoundScreen soundScreen = new SoundScreen(c,gr);
                    soundScreen.runLoop();
                    break;
                }
               
            	case 2:
                {
                    SoundEffectsScreen effectsScreen = new SoundEffectsScreen(c,gr);
                    effectsScreen.runLoop();
                    break;
                }
            	case 3:
            	{
            		TitleScreen titleScreen =new TitleScreen(c,gr);
            		titleScreen.runLoop();
            		// The title's choice (0 new game, 1 continue) and the stage to continue are kept
            		// here so that state 4 can receive them when it is built.
            		titleChoice = titleScreen.menu.getSelected();
            		savedStage = titleScreen.currentStage;
            		break;
            	}

            	case 4:
            	{
            		unnamed.GameScreen gameScreen = new unnamed.GameScreen(c,gr, savedStage,titleChoice);
            		gameScreen.gameLoop();
            		break;
            	}
            	
            	case 5:	
                {
            		LogoScreen logoScreen = new LogoScreen(c,gr,2);
            		logoScreen.runLoop();
            		break;
                }
            	
                default:
                         break;
            }
            System.gc();
            try {
                Thread.sleep(0);
            } catch (InterruptedException ie) {}
        }
    }

    
}
