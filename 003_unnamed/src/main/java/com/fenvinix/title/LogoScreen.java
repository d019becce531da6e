/*
 * Shows the logo at the centre of the screen while the logo tune plays, in three phases driven by
 * runLoop. Phase 0 is a white fill with the logo under FadeEffect.fadeOut steps, phase 1 is a
 * short hold, and phase 2 runs FadeEffect.fadeIn steps until it reports completion. The
 * constructor must run first to load the sound, sprite and fade. runLoop blocks until done, then
 * sets ScreenRunner.state to nextState, which is 2, and drops the sprite and music.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;

public final class LogoScreen
{
  private long frameDelay;

	private boolean finished;
	private TitleCanvas canvas;
	private Graphics graphics;

	private Sprite logoSprite;
	private FadeEffect fade;

	private short phase = 0;
	private short counter;

	private SoundPlayer logoMusic;

	private int nextState = 0;
	public LogoScreen(TitleCanvas master, Graphics graph,int flowDir) {
		// referencing these
		canvas = master;
		graphics = graph;
		canvas.setFullScreenMode(true);
System.out.println("in logo!!!");
		frameDelay = 33;

		try
		{
			logoMusic = new SoundPlayer("/sounds/logo.mid", "audio/midi");

			logoSprite = new Sprite(Image.createImage("/images/e7play.png"));
			fade = new FadeEffect(canvas, graphics);

			System.gc();
		}
		catch(IOException e)
		{
			System.err.println("Failed loading images!");
		}

		// positioning the logo
		logoSprite.setPosition((canvas.getWidth() - logoSprite.getWidth()) / 2,(canvas.getHeight() - logoSprite.getHeight()) / 2);

		phase = 0;

		// sound start here
		logoMusic.setVolume(TitleCanvas.getVolume());
		logoMusic.play(1);

		nextState = 2;

	}

	public final void runLoop()
	{
		while (finished == false)
		{
			if (phase == 0)
			{
				graphics.setColor( 255, 255, 255);
				graphics.fillRect(0,0,canvas.getWidth(),canvas.getHeight());
				logoSprite.paint(graphics);
				// fadeOut draws one overlay per call, with its counter going from 32 down by twos.
				// That is 16 drawn frames, and the 17th call returns true and resets the counter.
				if(fade.fadeOut(2))
					phase = 1;
			}
			else if (phase == 1)
			{
				logoSprite.paint(graphics);

				// counter starts at 0, so this test first passes on the twelfth frame of phase 1.
				// The logo holds for about 12 frames of 33 ms.
				if(counter >10)
					phase = 2;
				counter++;
			}
			else if (phase == 2)
			{
				// fadeIn draws at indexes 0, 2 and so on up to 30, then returns true on the 17th
				// call. Nothing is repainted underneath in this phase, so each overlay lands on
				// the previous frame.
				if(fade.fadeIn(2,false))
				{
					finished = true;

					ScreenRunner.state = nextState;

					// releasing resources before quitting
					if (logoSprite != null) logoSprite = null;
					if (logoMusic != null) {logoMusic.stop();logoMusic = null;}

					System.gc();
				}
			}

			canvas.flushGraphics();
			try
			{
				Thread.sleep(frameDelay);
			}
			catch(InterruptedException ie) {}
		}
	}
}
