package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen white fade. Each call draws one step, and the caller keeps calling once per frame
 * until it returns true.
 */
public final class FadeEffect
{
	private Graphics graphics;

	private int limit;
	private int index;

	private int[] fadeInSteps;
	private int[] fadeOutSteps;
	private int[] bufferArray = new int[273];

	public FadeEffect(TitleCanvas canvas, Graphics g)	{

		graphics = g;

		// preparing fade in levels
		fadeInSteps = new int[] {
			0x00FFFFFF, 0x08FFFFFF, 0x10FFFFFF, 0x18FFFFFF, 0x20FFFFFF,
			0x28FFFFFF, 0x30FFFFFF, 0x38FFFFFF, 0x40FFFFFF, 0x48FFFFFF,
			0x50FFFFFF, 0x58FFFFFF, 0x60FFFFFF, 0x68FFFFFF, 0x70FFFFFF,
			0x78FFFFFF, 0x80FFFFFF, 0x88FFFFFF, 0x90FFFFFF, 0x98FFFFFF,
			0xA0FFFFFF, 0xA8FFFFFF, 0xB0FFFFFF, 0xB8FFFFFF, 0xC0FFFFFF,
			0xC8FFFFFF, 0xD0FFFFFF, 0xD8FFFFFF, 0xE0FFFFFF, 0xE8FFFFFF,
			0xF0FFFFFF, 0xF8FFFFFF, 0xFFFFFFFF
		};

		// The table's alpha rises by 0x08 per entry over 33 entries. Both fades step 2 entries at
		// a time, so each takes 16 drawn frames plus one completing call.
		limit = fadeInSteps.length - 1;
		index = 0;

		// preparing fade out levels
		fadeOutSteps = new int[] {
			0x00000000, 0x08000000, 0x10000000, 0x18000000, 0x20000000,
			0x28000000, 0x30000000, 0x38000000, 0x40000000, 0x48000000,
			0x50000000, 0x58000000, 0x60000000, 0x68000000, 0x70000000,
			0x78000000, 0x80000000, 0x88000000, 0x90000000, 0x98000000,
			0xa0000000, 0xa8000000, 0xb8000000, 0xb8000000, 0xc0000000,
			0xc8000000, 0xd0000000, 0xd8000000, 0xe0000000, 0xe8000000,
			0xF0000000, 0xF8000000, 0xFF000000
		};
	}

	/**
	 * Draws entries 32, 30, ..., 2, so the white goes from opaque to nearly clear. When limit
	 * reaches 0, the next call returns true and resets.
	 */
	public final boolean fadeOut(int dy) // fades out
	{
		boolean completed = false;

		if (limit > 1)
		{
			fillArray(bufferArray,fadeInSteps[limit]);
			drawBuffer(0,0,graphics,bufferArray);

			limit-=2;
		}
		else
		{
			completed = true;
			limit = fadeInSteps.length - 1;
		}

		return completed;
	}

	public final boolean fadeIn(  int dy, boolean flag ) // fades in
	{
		boolean completed = false;

		// Draws entries 0, 2, ..., 30. After index reaches 32, the next call returns true and
		// resets to 0.
		if (index < fadeInSteps.length - 1)
		{
			fillArray(bufferArray,fadeInSteps[index]);
			drawBuffer(0,0,graphics,bufferArray);
			index+=2;
		}
		else
		{
			completed = true;
			index = 0;
		}

		return completed;
	}

	private static void drawBuffer(int x, int y, Graphics g,int[] buffer) // draws the buffer as one column per x position
	{
		// Covers a fixed 240 by 273 pixel area, one pixel column at a time, each blended over the
		// frame: drawn as an image, since drawRGB on the host replaces pixels instead of blending them
		Image column = Image.createRGBImage(buffer, 1, buffer.length, true);
		for(int j = 0; j < 240; j++)
		{
			g.drawImage(column, j+x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	private static void fillArray(int[] buffer,int color) // fills an array with given color
	{
		// The buffer is always filled with one colour, so a matching first entry means no refill
		// is needed.
		if (buffer[0] != color)
			for (int m = buffer.length - 1; m >= 0; m--)
				buffer[m] = color;
	}
}
