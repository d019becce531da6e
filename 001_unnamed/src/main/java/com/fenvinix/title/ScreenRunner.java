package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

import unnamed.TutorialScene;

/**
 * This is a class used to run different parts of the
 * game.  It runs in its own thread and shows the screen
 * chosen by the canvas's screen state.
 * 
 *
 */
public final class ScreenRunner implements Runnable 
{
	private boolean running;
	private TitleCanvas canvas;
	private Graphics graphics;

	/**
	 * Constructor.
	 * 
	 * @param hostCanvas The canvas this class should use
	 * @param drawer Graphics that this class should use
	 */
	public ScreenRunner(TitleCanvas hostCanvas, Graphics drawer)
	{
		canvas = hostCanvas;
		graphics = drawer;
		
		// With music enabled in /set, the sound and logo screens are skipped and the volume field
		// is set to 2 directly, bypassing setVolume.
		if (hostCanvas.musicEnabled)
		{
			// Go straight to the title screen
			hostCanvas.screenState = 2;
			TitleCanvas.volume = 2;
		}
		
		
	}

	public final void start2()
	{
		//Start a new running thread
		running = false;
		Thread newThread;
		newThread = new Thread(this);
		newThread.start();
	}
	
	/**
	 * Method used to run this class' subordinates
	 * through a switch statement that runs the screen
	 * chosen by the canvas's screen state.
	 */
	public final void run()
	{
		// Never ends. Each pass builds a new screen for the current state, and its loop blocks
		// until the screen changes screenState. An unknown state spins here.
		while (true)
		{
			//Switch to decide which part to run next
			switch (canvas.screenState)
			{
				case 0:
					SoundScreen soundLoader = new SoundScreen(canvas, graphics);
					soundLoader.runLoop();
					break;
		
				case 1:
					LogoScreen logoLoader = new LogoScreen(canvas, graphics);
					logoLoader.runLoop();
					break;
					
				case 2:
					TitleScreen titleLoader = new TitleScreen(canvas, graphics);
					titleLoader.runLoop();
					break;
					
				case 3:
					TutorialScene gameLoop = new TutorialScene(canvas, graphics);
					gameLoop.gameLoop();
					break;
				default: break;
			}
			// Collect garbage between screens so the previous screen's images can be freed before
			// the next one loads its own.
			System.gc();
			try
			{
				Thread.sleep(0);
			}
			catch (InterruptedException e)
			{
						
			}
		}
	}

}
