/*
 * Draws a tutorial guest at an isometric grid cell, with a bar above it whose filled width
 * (constraint) moves between 0 and three strip widths. A guest is active after taking a sink, or
 * locked after taking a seat through one of three start methods. If neither holds, the guest can
 * still be drawn in the moving (tableRoot) state. Each paint reads several of the scene's lists
 * and counters, and a width change can start a short pulse animation. The elapsed and count fields
 * control that pulse, and reset cancels it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;

public final class TutorialGuest {
    private TutorialScene mainGame;

    private long mInterval = 33;
    
    private Actor mInfoSelector;
    private Actor mInfoSelectorHighlight;
    private Actor mShadow;
    private Actor mArrow;
    private Actor mBarLow;
    private Actor mBarHigh;

    private Sprite spr1;
    private Sprite strip;
    private Sprite tile;
    private Actor mAlertAnim;
    private Actor mExtraAnim;
    /**
     * Filled bar width in pixels, kept between 0 and three strip widths by setBarWidth.
     */
    private int constraint;
    private int column;
    private int row;
    private int seatKind;
    
    /**
     * Counts paints while the first patience waiter is done. Both the active and placing branches
     * raise it, and the bar reacts only at exactly 66 and 165.
     */
    private int challengeTheHitCounter;
    
    /**
     * Pulse selector: -1 means none, 0 plays mBarLow and 1 plays mBarHigh. An event picks the
     * pulse only when none is already running.
     */
    private int elapsed = -1;
    /**
     * Pulse length counter. A pulse ends once it reaches 33 and the bar animation is on its last
     * frame.
     */
    private int count = -1;
    /**
     * Rises each paint that mArrow sits on frame 2. The arrow shows while this is 3 or less, and
     * mInfoSelector animates from 4 on.
     */
    private int counter;
    
    private boolean active;
    /**
     * Set by the three start*Placement methods and cleared by stopPlacing and resumePlacing. It
     * selects the placing branch of paint when not active.
     */
    private boolean locked;
    /**
     * tableRoot marks a moving placement and tableSecond a special one. After locked clears,
     * tableRoot alone selects the sap sprite branch.
     */
    private boolean tableRoot;
    private boolean tableSecond;
    
    public TutorialGuest(MainCanvas canvas, TutorialScene main, Actor arrow, Actor infoSelectorSprite,
			Actor infoSelectorHighlight, Actor shadow, Sprite spr1,
			Sprite strip, Sprite tile, Actor alertAnim, Actor extraAnim, Actor lowbar, Actor highbar) {
		mainGame = main;
		mArrow = arrow;
		mInfoSelector = infoSelectorSprite;
		mInfoSelectorHighlight = infoSelectorHighlight;
		mShadow = shadow;
		this.spr1 = spr1;
		this.strip = strip;
		this.tile = tile;
		mAlertAnim = alertAnim;
		mExtraAnim = extraAnim;
		mBarLow = lowbar;
		mBarHigh = highbar;
		
		infoSelectorSprite.setSequence(mainGame.randomIndex(3));
		
		// Levels 0 and 2 start the bar at one strip width, and other levels start at two.
		if (mainGame.level == 0 || mainGame.level == 2)
			constraint = strip.getWidth();
		else
			constraint = strip.getWidth() << 1;
	}

	public final void paint(Graphics g) {
		if (active) {
			// Column steps move 21 right and 10 down and row steps 21 left and 10 down, the same
			// mapping StoveWaiter uses.
			mInfoSelector.setPosition(mainGame.anchorX - ((row + 1) * 21) + (column * 21), mainGame.anchorY + ((column + row) * 10));
			mInfoSelector.paint(g, 0, 0);
			if (counter >= 4)
				mInfoSelector.advanceTime(20);
			mShadow.setPosition(mainGame.anchorX - ((row + 1) * 21) + (column * 21), mainGame.anchorY + ((column + row) * 10));
			mShadow.paint(g, 0, 0);
			if (counter <= 3) {
				// The arrow follows the selector's position, which was just set above.
				mArrow.setPosition(mInfoSelector.offsetX, mInfoSelector.offsetY);
				mArrow.paint(g, 0, 0);
				mArrow.advanceTime(mInterval);
				if (mArrow.frameIndex == 2)
					counter++;
			}
			drawTrail(g, mInfoSelector);
			
			// While the first gauge waiter is active, energy of exactly 40 or 60 sets the bar to
			// two or three widths with a high pulse.
			TutorialGaugeWaiter gaugeWaiter = (TutorialGaugeWaiter)mainGame.gaugeWaiters.elementAt(0);
			if (gaugeWaiter.isActive()) {
				if (mainGame.energy == 40) {
					if (constraint != strip.getWidth() << 1) {
						if (elapsed == -1)
							elapsed = 1;
						setBarWidth(strip.getWidth() << 1);
					}
				} else if (mainGame.energy == 60) {
					if (constraint != strip.getWidth() * 3) {
						if (elapsed == -1)
							elapsed = 1;
						setBarWidth(strip.getWidth() * 3);
					}
				}
			}
			TutorialTrashBin trashBin;
			// Visible bins and bags are summed into one trash total that drives the checks below.
			int qtask_done = 0;
			for (int i = 0; i < mainGame.trashBins.size(); i++) {
				trashBin = (TutorialTrashBin)mainGame.trashBins.elementAt(i);
				if (trashBin.isVisible())
					qtask_done++;
			}
			TutorialTrashBag trashBag;
			int otask_done = 0;
			for (int i = 0; i < mainGame.trashBags.size(); i++) {
				trashBag = (TutorialTrashBag)mainGame.trashBags.elementAt(i);
				if (trashBag.isVisible())
					otask_done++;
			}
			// Assumes trashCleaners holds at least two entries and the other lists at least one;
			// elementAt throws otherwise.
			TutorialTrashCleaner cleaner1 = (TutorialTrashCleaner)mainGame.trashCleaners.elementAt(0);
			TutorialTrashCleaner cleaner2 = (TutorialTrashCleaner)mainGame.trashCleaners.elementAt(1);
			// With no cleaner working, 1 to 6 pieces of trash set two widths and 9 or more set
			// one, each with a low pulse. A total of 7 or 8 leaves the bar unchanged.
			if (!cleaner1.isActive() && !cleaner2.isActive()) {
				if (qtask_done + otask_done > 0) {
					if (qtask_done + otask_done <= 6) {
						if (constraint != strip.getWidth() << 1) {
							if (elapsed == -1)
								elapsed = 0;
							setBarWidth(strip.getWidth() << 1);
						}
					} else if (qtask_done + otask_done >= 9) {
						if (constraint != strip.getWidth()) {
							if (elapsed == -1)
								elapsed = 0;
							setBarWidth(strip.getWidth());
						}
					}
				}
			}
			TutorialTrashCleaner cleaner;
			// While any cleaner works, 3 or 4 pieces set two widths and none sets three, with a
			// high pulse. Repeat checks for a second active cleaner find the width already equal
			// and do nothing.
			for (int i = 0; i < mainGame.trashCleaners.size(); i++) {
				cleaner = (TutorialTrashCleaner)mainGame.trashCleaners.elementAt(i);
				if (cleaner.isActive()) {
					if (qtask_done + otask_done >= 3 && qtask_done + otask_done < 5) {
						if (constraint != strip.getWidth() << 1) {
							if (elapsed == -1)
								elapsed = 1;
							setBarWidth(strip.getWidth() << 1);
						}
					} else if (qtask_done + otask_done == 0) {
						if (constraint != strip.getWidth() * 3) {
							if (elapsed == -1)
								elapsed = 1;
							setBarWidth(strip.getWidth() * 3);
						}
					}
				}
			}
			TutorialPatienceWaiter patienceWaiter = (TutorialPatienceWaiter)mainGame.patienceWaiters.elementAt(0);
			// The counter rises on every done paint, so the bar reaches two widths 66 paints in
			// and three at 165.
			if (patienceWaiter.isDone()) {
				challengeTheHitCounter++;
				if (challengeTheHitCounter == 66) {
					if (constraint != strip.getWidth() << 1) {
						if (elapsed == -1)
							elapsed = 1;
						setBarWidth(strip.getWidth() << 1);
					}
				} else if (challengeTheHitCounter == 165) {
					if (constraint != strip.getWidth() * 3) {
						if (elapsed == -1)
							elapsed = 1;
						setBarWidth(strip.getWidth() * 3);
					}
				}
			}
			// The pulse is placed 8 pixels inside the selector's right edge and 10 above it. It
			// ends after at least 33 paints once its last frame shows.
			if ((elapsed == 0)) {
				mBarLow
						.setPosition(mInfoSelector.offsetX
								+ mInfoSelector.getWidth()
								- 8,
								mInfoSelector.offsetY
										- 10
										- mBarLow
												.getHeight());
				mBarLow.advanceTime(mInterval);
				mBarLow.paint(g, 0, 0);
				// Reset sets count to 0 and the increment below makes it 1, so the next pulse
				// counts from 1.
				if ((count >= 33)
						&& (mBarLow.frameIndex == mBarLow.currentSequence.length / 4 - 1)) {
					mBarLow.frameIndex = 0;
					elapsed = -1;
					count = 0;
				}
				count++;
			} else if ((elapsed == 1)) {
				mBarHigh
						.setPosition(mInfoSelector.offsetX
								+ mInfoSelector.getWidth()
								- 8,
								mInfoSelector.offsetY
										- 10
										- mBarHigh
												.getHeight());
				mBarHigh.advanceTime(mInterval);
				mBarHigh.paint(g, 0, 0);
				if ((count >= 33)
						&& (mBarHigh.frameIndex == mBarHigh.currentSequence.length / 4 - 1)) {
					mBarHigh.frameIndex = 0;
					elapsed = -1;
					count = 0;
				}
				count++;
			}
		} else {
			// Placing state: drawn 4 right and 5 up from the active position, with no arrow and no
			// gauge or trash checks.
			if (locked) {
				mInfoSelectorHighlight
						.setPosition(mainGame.anchorX
								- ((row + 1) * 21)
								+ (column * 21) + 4,
								mainGame.anchorY
										+ ((column + row)
												* 10) - 5);
				mInfoSelectorHighlight.paint(g, 0, 0);
				mShadow
						.setPosition(mainGame.anchorX
								- ((row + 1) * 21)
								+ (column * 21) + 4,
								mainGame.anchorY
										+ ((column + row)
												* 10) - 5);
				mShadow.paint(g, 0, 0);
				drawTrail(g, mInfoSelectorHighlight);
				if (elapsed == 0) {
					mBarLow
							.setPosition(mInfoSelectorHighlight.offsetX
									+ mInfoSelectorHighlight.getWidth()
									- 8,
									mInfoSelectorHighlight.offsetY
											- 10
											- mBarLow
													.getHeight());
					mBarLow.advanceTime(mInterval);
					mBarLow.paint(g, 0, 0);
					if ((count >= 33)
							&& (mBarLow.frameIndex == mBarLow
									.currentSequence.length / 4 - 1)) {
						mBarLow.frameIndex = 0;
						elapsed = -1;
						count = 0;
					}
					count++;
				} else if (elapsed == 1) {
					mBarHigh
							.setPosition(mInfoSelectorHighlight.offsetX
									+ mInfoSelectorHighlight.getWidth()
									- 8,
									mInfoSelectorHighlight.offsetY
											- 10
											- mBarHigh
													.getHeight());
					mBarHigh.advanceTime(mInterval);
					mBarHigh.paint(g, 0, 0);
					if ((count >= 33)
							&& (mBarHigh.frameIndex == mBarHigh
									.currentSequence.length / 4 - 1)) {
						mBarHigh.frameIndex = 0;
						elapsed = -1;
						count = 0;
					}
					count++;
				}
				// tableSecond takes priority over tableRoot when both are set. The scene's arrow
				// sprite sits 5 right and 20 above whichever animation is shown.
				if (tableSecond) {
					mExtraAnim
							.setPosition(
									mInfoSelectorHighlight.offsetX + 4,
									mInfoSelectorHighlight.offsetY
											- mExtraAnim.getHeight()
											- 20);
					mExtraAnim.paint(g, 0, 0);
					mExtraAnim.advanceTime(mInterval);
					mainGame.arrowSprite.setPosition(
							mExtraAnim.offsetX + 5,
							mExtraAnim.offsetY - 20);
					mainGame.arrowSprite.paint(
							g, 0, 0);
				} else if (tableRoot) {
					mAlertAnim
							.setPosition(
									mInfoSelectorHighlight.offsetX + 4,
									mInfoSelectorHighlight.offsetY
											- mAlertAnim.getHeight()
											- 20);
					mAlertAnim.paint(g, 0, 0);
					mAlertAnim.advanceTime(mInterval);
					mainGame.arrowSprite.setPosition(
							mAlertAnim.offsetX + 5,
							mAlertAnim.offsetY - 20);
					mainGame.arrowSprite.paint(
							g, 0, 0);
				}
				// Each occupied seat whose kind matches this guest draws spr1 over the highlight
				// and fills the bar to three widths, with no pulse.
				for (int i = 0; i < mainGame.seats.size(); i++) {
					TutorialSeat tb = (TutorialSeat)mainGame.seats.elementAt(i);
					if (tb.isOccupied() && tb.getKind() == seatKind) {
						spr1.setPosition(
										mInfoSelectorHighlight.offsetX
												+ spr1.getWidth()
												/ 2,
										mInfoSelectorHighlight.offsetY
												- spr1.getHeight()
												/ 3);
						spr1.paint(g);
						setBarWidth(strip.getWidth() * 3);
					}
				}
				
				TutorialPatienceWaiter patienceWaiter = (TutorialPatienceWaiter)mainGame.patienceWaiters.elementAt(0);
				if (patienceWaiter.isDone()) {
					challengeTheHitCounter++;
					if (challengeTheHitCounter == 66) {
						if (constraint != strip.getWidth() << 1) {
							if (elapsed == -1)
								elapsed = 1;
							setBarWidth(strip.getWidth() << 1);
						}
					} else if (challengeTheHitCounter == 165) {
						if (constraint != strip.getWidth() * 3) {
							if (elapsed == -1)
								elapsed = 1;
							setBarWidth(strip.getWidth() * 3);
						}
					}
				}
			}
			else if (tableRoot) {
				// Moving state once placing ends: the highlight is offset 2 right and 7 up. The
				// sap sprite shows once the first stove waiter's getFrame reaches 6, but it
				// advances on every paint either way.
				mInfoSelectorHighlight.setPosition(mainGame.anchorX - ((row + 1) * 21) + (column * 21) + 2, mainGame.anchorY + ((column * 10) + (row * 10) - 7));
				mInfoSelectorHighlight.paint(g, 0, 0);
				mShadow.setPosition(mainGame.anchorX - ((row + 1) * 21) + (column * 21) + 2, mainGame.anchorY + ((column * 10) + (row * 10) - 7));
				mShadow.paint(g, 0, 0);
				TutorialStoveWaiter stoveWaiter = (TutorialStoveWaiter)mainGame.stoveWaiters.elementAt(0);
				if (stoveWaiter.getFrame() >= 6) {
					mainGame.sapSprite.setPosition(mInfoSelectorHighlight.offsetX + 7, mInfoSelectorHighlight.offsetY - 7);
					mainGame.sapSprite.paint(g, 0, 0);
				}
				mainGame.sapSprite.advanceTime(mInterval);
			}
		}

	}
	/**
	 * Clamps to 0 through three strip widths, then picks the shadow sequence from levelFlags at
	 * width / 5. A width of 24 gives index 4.
	 */
	private void setBarWidth(int width) {
		constraint = width;
		if (constraint >= strip.getWidth() * 3)
			constraint = strip.getWidth() * 3;
		if (constraint <= 0)
			constraint = 0;
		mShadow.setSequence(LevelTables.levelFlags[constraint / 5]);
	}
	/**
	 * Cancels any pulse and rewinds both bar animations, leaving the bar width as it is.
	 */
	public final void reset() {
		mBarLow.frameIndex = 0;
		mBarHigh.frameIndex = 0;
		elapsed = -1;
		count = 0;
	}
	public final int getKind() {
		return seatKind;
	}
	public final boolean isActive() {
		return active;
	}
	public final boolean isPlacing() {
		return locked;
	}
	public final boolean isSpecial() {
		return tableSecond;
	}
	public final boolean isMoving() {
		return tableRoot;
	}
	/**
	 * Draws three strip frames as the empty bar, centred on the drawable two strip heights above
	 * it. Tile frames are then laid over it for the filled width: a run of strip-width tiles per
	 * whole strip, then the remainder. With strip width 10 and constraint 25, that is two runs of
	 * 10 tiles plus 5 more.
	 */
	private void drawTrail(Graphics g, Actor mDrawable) {
		for (int i = 0; i < 3; i++) {
			strip.setPosition(mDrawable.offsetX + ((mDrawable.getWidth() - 3 * strip.getWidth()) / 2) + (i * strip.getWidth()),
					mDrawable.offsetY - (strip.getHeight() << 1));
			strip.paint(g);
		}
		for (int i = 0; i < constraint / strip.getWidth(); i++) {
			for (int j = 0; j < strip.getWidth(); j++) {
				tile.setFrame(j);
				tile.setPosition(mDrawable.offsetX + ((mDrawable.getWidth() - 3 * strip.getWidth()) / 2) + (i * strip.getWidth()) + (j * tile.getWidth()),
						mDrawable.offsetY - (strip.getHeight() << 1));
				tile.paint(g);
			}
		}
		for (int i = 0; i < constraint % strip.getWidth(); i++) {
			tile.setFrame(i);
			tile.setPosition(mDrawable.offsetX + ((mDrawable.getWidth() - 3 * strip.getWidth()) / 2) + ((constraint / strip.getWidth()) * strip.getWidth()) + (i * tile.getWidth()),
					mDrawable.offsetY - (strip.getHeight() << 1));
			tile.paint(g);
		}
	}
	/**
	 * Takes the first unoccupied sink, marks it occupied and copies its cell and kind. If every
	 * sink is occupied, nothing changes.
	 */
	public final void activateNextSlot() {
		for (int i = 0; i < mainGame.sinks.size(); i++) {
			TutorialSink ti = (TutorialSink)mainGame.sinks.elementAt(i);
			if (!ti.isOccupied()) {
				active = true;
				column = ti.getColumn();
				row = ti.getRow();
				seatKind = ti.getKind();
				ti.setOccupied(true);
				break;
			}
		}
	}
    /**
     * Claims the first free seat and enters the placing state, with the highlight restarting at
     * sequence 0.
     */
    public final void startPlacement() {
        for (int i = 0; i < mainGame.seats.size(); i++) {
        	TutorialSeat ti = (TutorialSeat) mainGame.seats.elementAt(i);
            if (!ti.isTaken()) {
            	mInfoSelectorHighlight.setSequence(0);
                locked = true;
                seatKind = ti.getKind();
                column = ti.getColumn();
                row = ti.getRow();
                ti.setTaken(true);
                break;
            }
        }
    }
    /**
     * Runs only while the first cabinet is not finished. It makes seats.size() random picks and
     * takes the first free seat it finds, then marks the cabinet finished with that seat's kind.
     * If no pick is free, nothing changes.
     */
    public final void startSpecialPlacement() {
        TutorialCabinet ri = (TutorialCabinet) mainGame.cabinets.elementAt(0);
        if (!ri.isFinished()) {
        	// try as many random seats as there are rooms
        	for (int i = 0; i < mainGame.seats.size(); i++) {
        		int value = mainGame.randomIndex(mainGame.seats.size());
        		TutorialSeat ti = (TutorialSeat)mainGame.seats.elementAt(value);
        		if(!ti.isTaken()) {
        			mInfoSelectorHighlight.setSequence(0);
        			locked = true;
        			tableSecond = true; 
        			seatKind = ti.getKind();
        			column = ti.getColumn();
        			row = ti.getRow();
        			ti.setTaken(true);
        			ri.markFinished(true);
        			ri.setValue(seatKind);
        			break;
        		}
        	}
		}
    }

    /**
     * Like startSpecialPlacement, but gated on the first stove. On success it sets tableRoot,
     * marks the stove done and gives it the seat's kind as target.
     */
    public final void startMovingPlacement() {
        TutorialStove wi = (TutorialStove) mainGame.stoves.elementAt(0);
        if (!wi.isDone()) {
        	for (int i = 0; i < mainGame.seats.size(); i++) {
        		int value = mainGame.randomIndex(mainGame.seats.size());
        		TutorialSeat ti = (TutorialSeat)mainGame.seats.elementAt(value);
        		if(!ti.isTaken()) {
        			mInfoSelectorHighlight.setSequence(0);
        			tableRoot = true;
        			locked = true;
        			seatKind = ti.getKind();
        			column = ti.getColumn();
        			row = ti.getRow();
        			ti.setTaken(true);
        			wi.markDone(true);
        			wi.setTargetId(seatKind);
        			break;
        		}
        	}
		}
    }
    /**
     * Only locked is cleared; the cell and flags stay, so a tableRoot guest moves to the sap
     * branch.
     */
    public final void stopPlacing() {
        locked = false;
    }
    /**
     * Clears locked and copies the first stove's getCol, getId and getRow into seatKind, column
     * and row.
     */
    public final void resumePlacing() {
        locked = false;
        TutorialStove wi = (TutorialStove) mainGame.stoves.elementAt(0);
        seatKind = wi.getCol();
        column = wi.getId();
        row = wi.getRow();
    }
}
