/*
 * Runs the app's screen sequence on its own thread. start2 launches a thread that calls run, which
 * loops with no exit. Each pass reads the shared static screenState, builds a new screen for that
 * value with the stored canvas and graphics, and blocks in that screen's run or runLoop until it
 * returns. The next screen is whichever one screenState names at that point.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

import unnamed.GameScene;
import unnamed.TutorialScene;
import unnamed.ShopScreen;
import unnamed.SplashScreen;

public final class AppState implements Runnable
{
	/**
	 * Chooses the screen that run builds next. Values 0, 1 and 3 to 10 have a case, and any other
	 * value starts no screen.
	 */
	public static int screenState;
	// Set when the player leaves a tutorial for the day: the day adds a bonus and shows it.
	public static boolean pending = false;
	
	//application control variable
	private boolean stopped;
	
	private MainCanvas canvas;
	private Graphics graphics;
	
	public AppState(MainCanvas canvas, Graphics graphics)
	{
	    // keep references to important objects
	    this.canvas = canvas;
	    this.graphics = graphics;
		
	    // When flagSetting is set, the loop begins at the easy tutorial (8) instead of state 0,
	    // and the static volume is set to 2.
	    if (canvas.flagSetting)
	    {
	        screenState = 8;
	        MainCanvas.volume = 2;
	    }
	}
	
	/**
	 * Starts the application thread.
	 */
	public final void start2()
	{
		stopped = false;
		Thread t = new Thread(this);
		t.start();
	}
	
	
	public final void run()
	{
		while (true)
		{
			switch (screenState)
			{
				case 0:
					SoundOptionScreen splashScreen = new SoundOptionScreen(canvas, graphics);
					splashScreen.run();
					break;
				case 1:
					LogoScreen logoScreen = new LogoScreen(canvas, graphics);
					logoScreen.run();
					break;
				case 3:
					TitleScreen titleScreen = new TitleScreen(canvas, graphics);
					titleScreen.run();
					break;
				case 4:
					SplashScreen splashScreen2 = new SplashScreen(canvas, graphics, 0);
					splashScreen2.run();
					break;
				case 5:
					splashScreen2 = new SplashScreen(canvas, graphics, 1);
					splashScreen2.run();
					break;
				case 6:
					GameScene gameSceneEasy = new GameScene(canvas, graphics, 0);
					gameSceneEasy.runLoop();
					break;
				case 7:
					GameScene gameSceneHard = new GameScene(canvas, graphics, 1);
					gameSceneHard.runLoop();
					break;
				case 8:
		           	TutorialScene gameScreenEasy = new TutorialScene(canvas, graphics, 0);
		        	gameScreenEasy.runLoop();
					break;
				case 9:
	               	TutorialScene gameScreenHard = new TutorialScene(canvas, graphics, 1);
	               	gameScreenHard.runLoop();
					break;
				case 10:
					ShopScreen shopScreen = new ShopScreen(canvas, graphics);
					shopScreen.runLoop();
					break;
			}
			
			// The finished screen is no longer referenced, so collecting here can reclaim it
			// before the next screen is built.
			System.gc();
			try 
            {
			    Thread.sleep(0);
            }
			catch (InterruptedException i) {}
		}
	}
	
}
