/*
 * Runs a blocking tutorial loop over the shared tutorial scene, stepping through five phases and
 * drawing the scene plus an instruction panel on every frame. Accepted key presses move idle to
 * intro, intro to wait and hint to done, and in done they start the scene's fader; wait moves to
 * hint on its own after enough frames. loadTeachImage swaps the panel picture at each step. The
 * loop ends once the fader reports completion. Each iteration clears, draws, flushes, then sleeps
 * to keep frames about 33 ms long.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

public final class TeachPatienceScreen
{
	private MainCanvas        canvas;
	private Graphics          graphics;
	private long              frameTime;
	/**
	 * Target frame length in milliseconds, also used as the time step passed to the animated
	 * actors.
	 */
	private long              frameDelay          = 33L;
	private long              frameStart;
	/**
	 * Set only when the exit fade completes; it ends the loop.
	 */
	private boolean           finished;
	/**
	 * Counts idle-phase frames where some seat is free, which spaces out customer updates, and
	 * wait-phase frames where the first waiter is not done; it is zeroed when leaving idle and
	 * when leaving wait.
	 */
	private int               idleTicks;
	/**
	 * Counts idle-phase frames in which no seat reports free; after 34 of them the panel appears
	 * and a press can leave the idle phase.
	 */
	private int               stepTicks;
	private short             phase               = 0;
	private short             phaseIdle           = 0;
	private short             phaseIntro          = 1;
	private short             phaseWait           = 2;
	private short             phaseHint           = 3;
	private short             phaseDone           = 4;

	/**
	 * Frames counted while a panel is shown since the last accepted press. A press is acted on
	 * only once this exceeds 5, so accepted presses are at least 6 counted frames apart. It does
	 * not grow in the wait phase.
	 */
	private int               waitTicks;
	private TutorialScene world;


	public TeachPatienceScreen(final MainCanvas mc, final Graphics g, TutorialScene stage)
	{
		canvas = mc;
		graphics = g;
		world = stage;

		canvas.setFullScreenMode(true);
		frameTime = 33L;
		loadTeachImage(0);
		phase = phaseIdle;
	}


	/**
	 * Drops the scene's current teach sprite and calls the collector before loading the next one,
	 * so the old image can be reclaimed first; num selects the file, 0 to 3 in this loop.
	 */
	private void loadTeachImage(final int num)
	{
		if (world.teachSprite != null)
		{
			world.teachSprite = null;
		}

		if (world.teachSprite == null)
		{
			world.teachSprite = SpriteLoader.loadSprite(
				"/images/teach/teach2_" + num + ".png");
		}

		System.gc();
	}

	public final void loop()
	{
		while (!finished)
		{
			frameStart = System.currentTimeMillis();

			// Only the key-state values -5 and 53 are acted on; any other value leaves the phase
			// alone.
			switch (canvas.getKeyStates())
			{
				case -5:
				case 53:

					if (waitTicks > 5)
					{
						if (phase == phaseIdle)
						{
							if (stepTicks > 33)
							{
								loadTeachImage(1);

								phase = phaseIntro;
								stepTicks = 0;
								idleTicks = 0;
							}
						}
						else if (phase == phaseIntro)
						{
							// Element 0 of world.patienceWaiters must be a TutorialPatienceWaiter, or this cast
							// fails.
							final TutorialPatienceWaiter patienceWaiter = (TutorialPatienceWaiter) world.patienceWaiters
								.elementAt(0);

							if (!patienceWaiter.isDone())
							{
								// The intro press marks the first waiter done and moves to wait
								// whatever the waiter's state was.
								patienceWaiter.setDone(true);
							}

							phase = phaseWait;
						}
						else if (phase == phaseHint)
						{
							loadTeachImage(3);

							phase = phaseDone;
						}
						else if (phase == phaseDone)
						{
							// leave teach screen
							if (!world.paused)
							{
								world.paused = true;
								world.screenFader.start(false);
							}
						}

						// Reset after any accepted press, including ones that changed nothing,
						// such as a second press in done while already paused.
						waitTicks = 0;
					}
				break;

				default: // do nothing
			}

			// Every frame clears the whole canvas to black and repaints the background before the
			// phase-specific layers.
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			world.paintBackground();

			if (phase == phaseIdle)
			{
				world.paintSprites();

				// set when a customer has not reached a seat yet
				boolean allSeated = false;

				// allSeated ends true if any seat is not taken, and false if every seat is taken
				// or the list is empty.
				for (int i = 0; i < world.seats.size(); i++)
				{
					final TutorialSeat seat = (TutorialSeat) world.seats.elementAt(i);

					if (!seat.isTaken())
					{
						allSeated = true;
						break;
					}
					allSeated = false;
				}

				if (!allSeated)
				{
					stepTicks++;

					world.arrow.setPosition(
						world.anchorX - 12, world.anchorY - 8);
					world.arrow.paint(graphics, 0, 0);
					world.arrow.advanceTime(frameDelay);
				}

				// After 34 frames with every seat taken, the panel shows and waitTicks starts
				// counting, so a press is accepted 6 frames later.
				if (stepTicks > 33)
				{
					// The idle panel is centered horizontally and sits 10 px above the vertical
					// center.
					world.panel.setPosition((canvas.getWidth()
						- world.panel.getWidth()) / 2,
					(canvas.getHeight() - world.panel.getHeight()) / 2 - 10);
					world.panel.paint(graphics);

					// The title is centered on the panel and straddles its top edge, half above
					// it.
					world.titleSprite.setPosition(world.panel.getX()
						+ (world.panel.getWidth() - world.titleSprite.getWidth())
						/ 2, world.panel.getY() - world.titleSprite.getHeight()
						/ 2);
					world.titleSprite.paint(graphics);

					world.menuButtons[2].setFrame(1);
					// Button 2, shown with frame 1, sits 10 px above the panel's bottom edge.
					world.menuButtons[2].setPosition(world.panel.getX()
						+ (world.panel.getWidth()
						- world.menuButtons[2].getWidth()) / 2, world.panel
						.getY()
						+ world.panel.getHeight()
						- world.menuButtons[2].getHeight() - 10);
					world.menuButtons[2].paint(graphics);

					// The teach sprite is centered horizontally and centered vertically between
					// the panel top and the button top.
					world.teachSprite.setPosition(world.panel.getX()
						+ (world.panel.getWidth() - world.teachSprite
							.getWidth()) / 2, world.panel.getY()
						+ (world.menuButtons[2].getY() - world.panel.getY() - world.teachSprite
							.getHeight()) / 2);
					world.teachSprite.paint(graphics);
					waitTicks++;
				}

				if (allSeated)
				{
					// While a seat is free, customers update when idleTicks is a multiple of 5: 0,
					// 5, 10 and so on.
					if ((idleTicks % 5) == 0)
					{
						world.updateCustomers();
					}
					idleTicks++;
				}
			}
			else if (phase == phaseIntro)
			{
				world.paintSprites();
				world.paintFunctionBar();

				world.arrow.setPosition(world.anchorX - 12, world.anchorY - 8);
				world.arrow.paint(graphics, 0, 0);
				world.arrow.advanceTime(frameDelay);

				// Outside idle, the panel is centered in the height left after the function bar
				// and one arrow height.
				world.panel.setPosition((canvas.getWidth()
					- world.panel.getWidth()) / 2, (canvas.getHeight()
					- world.functionBar.getHeight() - world.arrow.getHeight() - world.panel
					.getHeight()) / 2);
				world.panel.paint(graphics);

				world.titleSprite.setPosition(world.panel.getX()
					+ (world.panel.getWidth() - world.titleSprite.getWidth())
					/ 2, world.panel.getY() - world.titleSprite.getHeight() / 2);
				world.titleSprite.paint(graphics);

				world.menuButtons[2].setFrame(1);
				world.menuButtons[2].setPosition(world.panel.getX()
					+ (world.panel.getWidth() - world.menuButtons[2].getWidth())
					/ 2, world.panel.getY() + world.panel.getHeight()
					- world.menuButtons[2].getHeight() - 10);
				world.menuButtons[2].paint(graphics);

				world.teachSprite.setPosition(world.panel.getX()
					+ (world.panel.getWidth() - world.teachSprite.getWidth()) / 2,
					world.panel.getY()
						+ (world.menuButtons[2].getY() - world.panel.getY() - world.teachSprite
							.getHeight()) / 2);
				world.teachSprite.paint(graphics);

				// The arrow is drawn a second time above the function bar at bar x + 25 + 3 *
				// (arrow width + 5), so a width of 20 gives bar x + 100. Its time advances only
				// once per frame.
				world.arrow.setPosition(world.functionBar.getX()
					+ 25 + 3 * (world.arrow.getWidth() + 5), world.functionBar
					.getY()
					- world.arrow.getHeight());
				world.arrow.paint(graphics, 0, 0);

				// Select sprite 3 and frames[0] mark the same bar slot, at x offset 100 (13 + 87
				// and 10 + 90).
				world.selectSprites[3].setPosition(
					world.functionBar.getX() + 13 + 87, world.functionBar.getY()
						+ 28);
				world.selectSprites[3].paint(graphics);

				world.frames[0].setPosition(
					world.functionBar.getX() + 10 + 90, world.functionBar.getY()
						+ 25);
				world.frames[0].paint(graphics, 0, 0);
				world.frames[0].advanceTime(frameDelay);
				waitTicks++;
			}
			else if (phase == phaseWait)
			{
				world.paintSprites();
				world.paintFunctionBar();

				world.selectSprites[3].setPosition(
					world.functionBar.getX() + 13 + 87, world.functionBar.getY()
						+ 28);
				world.selectSprites[3].paint(graphics);

				world.frames[0].setPosition(
					world.functionBar.getX() + 10 + 90, world.functionBar.getY()
						+ 25);
				world.frames[0].paint(graphics, 0, 0);
				world.frames[0].advanceTime(frameDelay);

				final TutorialPatienceWaiter patienceWaiter = (TutorialPatienceWaiter) world.patienceWaiters.elementAt(0);

				// idleTicks grows only while the first waiter reports not done. After 34 such
				// frames image 2 loads and the hint phase begins. Nothing in this loop clears the
				// done flag set by the intro press.
				if (!patienceWaiter.isDone())
				{
					idleTicks++;

					if (idleTicks > 33)
					{
						loadTeachImage(2);

						phase = phaseHint;
						idleTicks = 0;
					}
				}
			}
			else if (phase == phaseHint)
			{
				world.paintSprites();
				world.paintFunctionBar();

				world.panel.setPosition((canvas.getWidth()
					- world.panel.getWidth()) / 2, (canvas.getHeight()
					- world.functionBar.getHeight() - world.arrow.getHeight() - world.panel
					.getHeight()) / 2);
				world.panel.paint(graphics);

				world.titleSprite.setPosition(world.panel.getX()
					+ (world.panel.getWidth() - world.titleSprite.getWidth())
					/ 2, world.panel.getY() - world.titleSprite.getHeight() / 2);
				world.titleSprite.paint(graphics);

				world.menuButtons[2].setFrame(1);
				world.menuButtons[2].setPosition(world.panel.getX()
					+ (world.panel.getWidth() - world.menuButtons[2].getWidth())
					/ 2, world.panel.getY() + world.panel.getHeight()
					- world.menuButtons[2].getHeight() - 10);
				world.menuButtons[2].paint(graphics);

				world.teachSprite.setPosition(world.panel.getX()
					+ (world.panel.getWidth() - world.teachSprite.getWidth()) / 2,
					world.panel.getY()
						+ (world.menuButtons[2].getY() - world.panel.getY() - world.teachSprite
							.getHeight()) / 2);
				world.teachSprite.paint(graphics);

				world.selectSprites[3].setPosition(
					world.functionBar.getX() + 13 + 87, world.functionBar.getY()
						+ 28);
				world.selectSprites[3].paint(graphics);
				waitTicks++;
			}
			else if (phase == phaseDone)
			{
				// The done phase repaints without the scene sprites; once paused, the fader is
				// painted over the frame on every iteration.
				world.paintFunctionBar();

				world.panel.setPosition((canvas.getWidth()
					- world.panel.getWidth()) / 2, (canvas.getHeight()
					- world.functionBar.getHeight() - world.arrow.getHeight() - world.panel
					.getHeight()) / 2);
				world.panel.paint(graphics);

				world.titleSprite.setPosition(world.panel.getX()
					+ (world.panel.getWidth() - world.titleSprite.getWidth())
					/ 2, world.panel.getY() - world.titleSprite.getHeight() / 2);
				world.titleSprite.paint(graphics);

				world.menuButtons[2].setFrame(1);
				world.menuButtons[2].setPosition(world.panel.getX()
					+ (world.panel.getWidth() - world.menuButtons[2].getWidth())
					/ 2, world.panel.getY() + world.panel.getHeight()
					- world.menuButtons[2].getHeight() - 10);
				world.menuButtons[2].paint(graphics);

				world.teachSprite.setPosition(world.panel.getX()
					+ (world.panel.getWidth() - world.teachSprite.getWidth()) / 2,
					world.panel.getY()
						+ (world.menuButtons[2].getY() - world.panel.getY() - world.teachSprite
							.getHeight()) / 2);
				world.teachSprite.paint(graphics);

				world.selectSprites[3].setPosition(
					world.functionBar.getX() + 13 + 87, world.functionBar.getY()
						+ 28);
				world.selectSprites[3].paint(graphics);
				waitTicks++;

				if (world.paused)
				{
					// fade complete?
					if (world.screenFader.paint(graphics))
					{
						// Hands control back to the scene through its menu state; the loop exits
						// after this frame is flushed and timed.
						world.menuState = world.menuStateDone;
						finished = true;
						System.gc();
					}
				}
			}

			canvas.flushGraphics();
			// Elapsed time is narrowed to int. A 20 ms frame sleeps 13 ms, a frame longer than 33
			// ms does not sleep, and an interruption only cuts the sleep short.
			frameTime = (int) (System.currentTimeMillis() - frameStart);

			if (frameTime <= frameDelay)
			{
				try
				{
					Thread.sleep(frameDelay - frameTime);
				}
				catch (final InterruptedException ex) {}
			}
		}
	}
}
