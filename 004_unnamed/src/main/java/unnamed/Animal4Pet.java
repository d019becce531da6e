package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Pet that grows through stages 0 to 3 on a per-second timer; once stage 3 is reached it is marked
 * departed and update() stops changing state.
 */
public final class Animal4Pet {

	public AnimatedSprite sprite;

	public byte slideOffset;

	public byte offsetX;

	public byte offsetY;

	public byte tickCount;

	/**
	 * Seconds per stamina point; reset to 1 after each decrement, so stamina drops by one every
	 * second while above zero.
	 */
	public byte staminaTicks = 1;

	public byte stamina = 100;

	public short stageTimer;

	/**
	 * Seeded at construction so the first one-second tick fires no earlier than a second after the
	 * pet is created.
	 */
	public long lastTickMillis = System.currentTimeMillis();

	public long nowMillis;

	public byte stage;

	public boolean departed;

	public boolean showingProduce;

	public boolean showingFeed;

	public boolean paused;

	public byte moveDirection;

	public boolean animationPending;

	/**
	 * Counts frames of the popup drawn by drawFeedPopup; the popup lasts ten frames.
	 */
	public byte popupOffset;

	public Animal4Pet() {
		super();
		sprite = AnimatedSprite.loadSprite("animal40", "/newsprite/");
	}

	public final void draw(Graphics g, int i, int j) {
		// Offsets move the sprite within the stage; loadStageSprite resets them to zero.
		sprite.setPosition(i + 218 + offsetX, j + 117 + offsetY);
		sprite.paint(g);
		// The animation advances only on every fourth draw call (tickCount 0..3), not on every
		// frame.
		if (advanceTick())
			animate();
	}

	public final void drawProducePopup(Graphics g, Sprite digitA, Sprite digitB) {
		if (showingProduce) {
			// The label rises one pixel per call for ten calls, then the offset and flag reset on
			// the eleventh call.
			if (slideOffset != 10) {
				digitA.setFrame(2);
				digitA.setPosition(sprite.getX(), sprite.getY() - slideOffset);
				digitA.paint(g);
				digitB.setFrame(10);
				digitB.setPosition(digitA.getX() + digitA.getWidth(),
						digitA.getY());
				digitB.paint(g);
				// Leading zero is suppressed: a count of 7 draws one digit, 12 draws frames 1 then
				// 2.
				if (MainCanvas.rewardCounts[2] / 10 != 0) {
					digitB.setFrame(MainCanvas.rewardCounts[2] / 10);
					digitB.setPosition(digitA.getX() + digitA.getWidth()
							+ digitB.getWidth(), digitA.getY());
					digitB.paint(g);
					digitB.setFrame(MainCanvas.rewardCounts[2] % 10);
					digitB.setPosition(
							digitA.getX() + digitA.getWidth()
									+ digitB.getWidth() * 2, digitA.getY());
					digitB.paint(g);
				} else {
					digitB.setFrame(MainCanvas.rewardCounts[2] % 10);
					digitB.setPosition(digitA.getX() + digitA.getWidth()
							+ digitB.getWidth(), digitA.getY());
					digitB.paint(g);
				}
				slideOffset++;
			} else {
				slideOffset = 0;
				showingProduce = false;
			}
		}
	}

	public final void drawFeedPopup(Graphics g, byte val, Sprite digit) {
		if (showingFeed) {
			if (popupOffset != 10) {
				digit.setFrame(10);
				digit.setPosition(80, 30 - popupOffset);
				digit.paint(g);
				// Only values from 0 to 99 fit; a value of 100 or more gives val / 10 above 9.
				if (val / 10 != 0) {
					digit.setFrame(val / 10);
					digit.setPosition(80 + digit.getWidth(), 30 - popupOffset);
					digit.paint(g);
					digit.setFrame(val % 10);
					digit.setPosition(80 + digit.getWidth() * 2,
							30 - popupOffset);
					digit.paint(g);
				} else {
					digit.setFrame(val % 10);
					digit.setPosition(80 + digit.getWidth(), 30 - popupOffset);
					digit.paint(g);
				}
				popupOffset++;
			} else {
				popupOffset = 0;
				showingFeed = false;
			}
		}
	}

	//
	// Public methods
	// -----------------------------------------------------

	/**
	 * Once per second lowers stamina and the stage timer; when the timer
	 * runs out the pet advances to the next stage.
	 *
	 */
	public final void update() {
		if ((!departed) && !paused) {
			// A zero timer is reloaded from the table, so each new stage starts with a full
			// countdown.
			if ((stageTimer == 0) && !departed) {
				stageTimer = (short) MainCanvas.countdownTimes[2];
			}
			nowMillis = System.currentTimeMillis();
			if (nowMillis - lastTickMillis >= 1000) {
				lastTickMillis = nowMillis;
				if (stamina != 0) {
					staminaTicks--;
					if (staminaTicks == 0) {
						staminaTicks = 1;
						stamina--;
						if (stamina < 0)
							stamina = 0;
					}
				}
				// Growth pauses while stamina is zero, and the timer is left untouched at stage 3.
				if ((stamina != 0) && (stage != 3)) {
					stageTimer--;
					if (stageTimer < 0) {
						stageTimer = 0;
					}
					if (stageTimer == 0) {
						// Stage rises by exactly one per expiry; loadStageSprite must follow so
						// the sprite matches the new stage.
						stage++;
						loadStageSprite();
					}
				}
				// Checked after growth so the pet departs on the same tick that it reaches stage
				// 3.
				if (stage == 3 && !departed) {
					departed = true;
				}
			}
		}
	}

	/**
	 * Loads the sprite for the current stage and resets the movement offsets.
	 *
	 */
	public final void loadStageSprite() {
		offsetY = 0;
		offsetX = 0;
		// Builds the name from the stage, e.g. stage 2 loads "animal42".
		sprite =
					AnimatedSprite.loadSprite(("animal4" + stage), "/newsprite/");
		if (stage == 1) {
			moveDirection = 1;
			sprite.setSequence(moveDirection);
		} else if (stage == 2) {
			moveDirection = 0;
			sprite.setSequence(moveDirection);
		}
	}

	//
	// Private methods
	// -----------------------------------------------------

	/**
	 * Advances the sprite animation and moves the pet according to its stage.
	 *
	 */
	private void animate() {
		if (stage == 0) {
			boolean flag = sprite.nextFrame();
			// Stage 0 only cycles frames; whether nextFrame signals the end of a loop does not
			// matter here.
			if (flag)
				return;
		} else if (stage == 1) {
			if (moveDirection == 0)
				offsetX -= 3;
			else if (moveDirection == 1)
				offsetX += 3;
			boolean flag1 = sprite.nextFrame();
			// A direction changes only after a second loop end, so each direction lasts two full
			// animation cycles.
			if (flag1) {
				if (animationPending) {
					moveDirection++;
					if (moveDirection > 1)
						moveDirection = 0;
					sprite.setSequence(moveDirection);
					animationPending = false;
				} else {
					animationPending = true;
					return;
				}
			} else {
				return;
			}
		} else if (stage == 2) {
			// Four diagonal directions in a loop, so stage 2 traces a diamond and ends back where
			// it began.
			if (moveDirection == 0) {
				offsetX -= 2;
				offsetY += 2;
			} else if (moveDirection == 1) {
				offsetX += 2;
				offsetY += 2;
			} else if (moveDirection == 2) {
				offsetX += 2;
				offsetY -= 2;
			} else if (moveDirection == 3) {
				offsetX -= 2;
				offsetY -= 2;
			}
			boolean flag2 = sprite.nextFrame();
			if (flag2) {
				if (animationPending) {
					moveDirection++;
					if (moveDirection > 3)
						moveDirection = 0;
					sprite.setSequence(moveDirection);
					animationPending = false;
					return;
				} else {
					animationPending = true;
					return;
				}
			} else {
				return;
			}
		} else if (stage == 3) {
			sprite.nextFrame();
		}
	}

	/**
	 * Restores stamina to 100 if it has dropped below 50.
	 *
	 * @return True if stamina was restored, otherwise false.
	 */
	public final boolean feed() {
		// Feeding only has an effect below 50, so frequent feeding cannot hold stamina at 100.
		if (stamina < 50) {
			stamina = 100;
			return true;
		} else {
			return false;
		}
	}

	//
	// Getters, and Setters
	// -----------------------------------------------------

	/**
	 * Get current position x of this pet.
	 *
	 * @return Current position x of this pet.
	 */
	public final int getX() {
		return sprite.getX();
	}

	/**
	 * Get current position y of this pet.
	 *
	 * @return Current position y of this pet.
	 */
	public final int getY() {
		return sprite.getY();
	}

	//
	// Utilities
	// -----------------------------------------------------

	/**
	 * Counts draw calls. Once the count exceeds 2 it is reset to 0 and true
	 * is returned.
	 *
	 * @return True if tick occur otherwise return false.
	 */
	private boolean advanceTick() {
		// Returns true on every fourth call: counts 0,1,2,3 then reset.
		if (tickCount > 2) {
			tickCount = 0;
			return true;
		} else {
			tickCount++;
			return false;
		}
	}

}
