package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class shows the screen asking whether sound
 * should be on or off, and sets the volume accordingly.
 * 
 *
 */

public final class SoundScreen
{
	/** The amount of time to wait between frames */
	private long frameDelay;
	
	/** Whether or not we are done with the loader */
	private boolean done;
	
	/** The canvas for this class */
	private TitleCanvas canvas;
	
	/** Graphics that this class can use */
	private Graphics graphics;
	
	/** The background image of the sound screen */
	private Sprite background;
	private Sprite toggle;
	private short selection;
	private short volumeSetting;
	
	/**
	 * Constructor taking a canvas and graphics
	 * 
	 * @param hostCanvas The canvas this class should use
	 * @param drawer Graphics that this class should use
	 */
	public SoundScreen(TitleCanvas hostCanvas, Graphics drawer)
	{
		canvas = hostCanvas;
		graphics = drawer;
		canvas.setFullScreenMode(true);
		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		frameDelay = 33;

		try
		{
			background = new Sprite(Image.createImage("/images/musicbg.png"));
			Image bar = Image.createImage("/images/onoff.png");
			// onoff.png holds two frames stacked vertically: frame 0 is "on" and frame 1 is "off".
			toggle = new Sprite(bar, bar.getWidth(), bar.getHeight()/2);
			System.gc();
		}
		catch (IOException e) 
		{
			System.err.println("Failed loading images!");
		}
		background.setPosition((canvas.getWidth() - background.getWidth()) / 2, (canvas.getHeight() - background.getHeight()) / 2);
		toggle.setFrame(0);
		toggle.setPosition(background.getX()+22, background.getY()+50);
		selection = 0;
	}

	/**
	 * This is the loop used to execute the process of this class
	 */
	public final void runLoop()
	{
		while(!done)
		{
			// Key codes as mapped by TitleCanvas.getKeyStates()
			switch (canvas.getKeyStates())
			{
				// Down and up both wrap the selection between 0 and 1.
				case -2:
					selection++;
					if (selection > 1) selection = 0;			
					break;
				case -1:
					selection--;
					if (selection < 0) selection = 1;				
					break;
				case -5:
					// "On" stores volume 40 (2*20) and "off" stores 0. Either way, state 5 then
					// moves on to the logo screen.
					if (selection == 0) //sound on
					{
						volumeSetting = 2;
						TitleCanvas.setVolume(volumeSetting*20);
					}
					else if (selection == 1) //sound off
					{
						volumeSetting = 0;
						TitleCanvas.setVolume(volumeSetting*20);
					}
					done = true;
					ScreenRunner.state = 5;

					System.gc();				
					break;
				// This soft key leaves the whole MIDlet, not just this screen.
				case -7:
					done = true;
					GameMidlet.instance.showEndAd();
					break;
				default:
					break;
			}
			
			if (selection == 0)
			{
				toggle.setFrame(0);
				toggle.setPosition(background.getX()+22, background.getY()+50);
			}
			else if (selection == 1)
			{
				toggle.setFrame(1);
				// The "off" option sits 14 px below the "on" option.
				toggle.setPosition(background.getX()+22, background.getY()+64);
			}
			Graphics g = graphics;
			g.setColor(0xffffff);
			// Clear to white first, because the centred background may not cover the whole canvas.
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			background.paint(g);
			toggle.paint(g);
			canvas.flushGraphics();
			try
			{
				Thread.sleep(frameDelay);
			}
			catch (InterruptedException e)
			{
						
			}
		}
	}
}
