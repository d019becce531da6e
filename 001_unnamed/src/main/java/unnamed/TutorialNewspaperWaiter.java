/*
 * Plays a one-off animation at one isometric grid cell. The start actor runs until its last frame,
 * then the end actor plays for 66 draws and marks every seat occupied on the first of them. After
 * that the waiter hides itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

public final class TutorialNewspaperWaiter
{
	private Actor       endActor;
	private Actor       actor;
	private int         index;
	private int         ticks;
	private short       column;
	private short       row;
	private TutorialScene world;
	private long        frameDelay = 33L;
	private boolean     visible;


	public TutorialNewspaperWaiter(final MainCanvas mc, final TutorialScene stage,
		final Actor endImage, final Actor startImage, final short xPos,
		final short zPos, final int i)
	{
		world = stage;
		endActor = endImage;
		actor = startImage;
		column = xPos;
		row = zPos;
		index = i;
	}

	public final void draw(final Graphics g)
	{
		if (visible)
		{
			// last frame of the start animation reached
			if (actor.frameIndex == actor.currentSequence.length / 4 - 1)
			{
				// Cell (column 2, row 1) maps to anchorX - 42 + 42 = anchorX and anchorY + 30; the
				// end actor is shifted by half its size and 5 px more.
				endActor.setPosition(world.anchorX
					- ((row + 1) * 21) + (column * 21) + endActor.getWidth()
					/ 2 - 5, world.anchorY
					+ ((column + row) * 10) - endActor.getHeight() / 2 - 5);
				endActor.paint(g, 0, 0);
				endActor.advanceTimeToEnd(frameDelay);

				ticks++;

				if (ticks == 1)
				{
					// Runs once per showing, because setVisible restarts ticks at 0.
					for (int i = 0; i < world.seats.size(); i++)
					{
						final TutorialSeat seat = (TutorialSeat) world.seats.elementAt(i);

						if (!seat.isOccupied())
						{
							seat.setOccupied(true);
						}
					}
				}

				if (ticks >= 66)
				{
					setVisible(false);
				}
			}
			else
			{
				actor.setPosition(
					world.anchorX - ((row + 1) * 21) + (column * 21),
					world.anchorY + ((column + row) * 10));
				actor.paint(g, 0, 0);
				actor.advanceTime(40L);
			}
		}
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public final void setVisible(final boolean b)
	{
		visible = b;
		// Showing or hiding restarts both animations and the tick count, so the next showing
		// begins with the start actor.
		actor.frameIndex = 0;
		endActor.frameIndex = 0;
		ticks = 0;

		System.gc();
	}

	public final int getIndex()
	{
		return index;
	}
}
