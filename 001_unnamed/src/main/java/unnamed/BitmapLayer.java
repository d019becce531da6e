/*
 * Draws one frame of one of an actor's bitmap sheets as a layer cell. The sheet and frame indices
 * are read from a stream when the layer is built. drawCell then finds the frame's source
 * rectangle, places it inside the map box for the given orientation, and draws it only when that
 * box meets the clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapLayer extends ActorLayer
{
	private byte sheetIndex;
	private short frameIndex;


	public BitmapLayer(final DataInputStream dataIn)
	{
		try
		{
			// A failed read is printed and leaves both indices at their default of 0.
			sheetIndex = dataIn.readByte();
			frameIndex = dataIn.readShort();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void drawCell(final Graphics g, final Actor map,
		final Actor tofs, final int fx, final int fy, final int gcx,
		final int gcy, final int orientation, final int rotate)
	{
		final Bitmap sheet = map.bitmaps[sheetIndex];
		final short mapW = map.width;
		final short mapH = map.height;
		// source offset stays 0 when the sheet has no atlas
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;

		if (sheet.atlas != null)
		{
			// With an atlas, the frame is a sub-rectangle of one shared image; without one, each
			// frame is its own image and is read from (0,0) at full size.
			x = sheet.getX(frameIndex);
			y = sheet.getY(frameIndex);
			w = sheet.getWidth(frameIndex);
			h = sheet.getHeight(frameIndex);
		}
		else
		{
			w = sheet.getImage(frameIndex).getWidth();
			h = sheet.getImage(frameIndex).getHeight();
		}

		final int t = composeOrientation(rotate, orientation);
		int dw = w;
		int dh = h;

		// MIDP transforms 4 to 7 are the quarter turns, which swap the drawn width and height.
		if (swapsAxes(t))
		{
			dw = h;
			dh = w;
		}

		int dx = fx + gcx; // orientation 0 and unlisted values
		int dy = fy + gcy;

		switch (orientation)
		{
			case 2:
				// Mirrors the cell across the map width: mapW 40, gcx 5 and dw 10 give dx = fx +
				// 25.
				dx = fx + mapW - gcx - dw;
			break;

			case 1:
				dx = fx + gcx;
				dy = fy + mapH - gcy - dh;
			break;

			case 3:
				dx = fx + mapW - gcx - dw;
				dy = fy + mapH - gcy - dh;
			break;

			case 5:
				dx = fx + mapH - gcy - dw;
				dy = fy + gcx;
			break;

			case 4:
				dx = fx + gcy;
				dy = fy + gcx;
			break;

			case 6:
				dx = fx + gcy;
				dy = fy + mapW - gcx - dh;
			break;

			case 7:
				dx = fx + mapH - gcy - dw;
				dy = fy + mapW - gcx - dh;
			break;

			default:
		}

		if (swapsAxes(t))
		{
			// The clip test uses the drawn size, so with swapped axes the height h is passed as
			// the width.
			if (isInClip(g, dx, dy, h, w))
			{
				g.drawRegion(sheet.getImage(frameIndex), x, y, w, h, t, dx, dy,
					0);
			}
		}
		else if (isInClip(g, dx, dy, w, h))
		{
			g.drawRegion(sheet.getImage(frameIndex),
				x, y, w, h, t, dx, dy, 0);
		}
	}

	private static boolean swapsAxes(final int orientation)
	{
		return orientation == 4
		    || orientation == 7
		    || orientation == 6
		    || orientation == 5;
	}

	private static boolean isInClip(
		final Graphics g, final int x, final int y, final int w, final int h)
	{
		return x >= g.getClipX() - w && x < g.getClipX() + g.getClipWidth()
		    && y >= g.getClipY() - h && y < g.getClipY() + g.getClipHeight();
	}
}
