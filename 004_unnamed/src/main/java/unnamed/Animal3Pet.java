package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Same countdown pet as Animal2Pet, using table index 3 and its own sprites and positions.
 */
public final class Animal3Pet {

	public AnimatedSprite sprite;

	public AnimatedSprite backSprite;

	public byte tickCount;

	public byte secondTicks = 1;

	public byte stamina = 100;

	public short countdown;

	public long lastTickMillis = System.currentTimeMillis();

	public long nowMillis;

	public boolean showingProduce;

	public boolean showingFeed;

	public byte slideRightOffset;

	public byte slideDownOffset;

	public byte health;

	public boolean produceReady;

	public Animal3Pet(byte x, byte y) {
		super();
		sprite = AnimatedSprite.loadSprite("animal30", "/newsprite/");
		backSprite = AnimatedSprite.loadSprite("animal31", "/newsprite/");
		// Health is read once here and never changed by this class.
		health = MainCanvas.healthValues[3];
	}

	public final void draw(Graphics g, int x, int y) {
		if (!produceReady) {
			backSprite.frameIndex = 0;
		} else {
			backSprite.frameIndex = 1;
		}
		// The back sprite sits left of and below the main sprite: 178,90 against 180,85.
		backSprite.setPosition(x + 178, y + 90);
		sprite.setPosition(x + 180, y + 85);
		sprite.paint(g);
		backSprite.paint(g);
		if (advanceTick())
			animateSprite();
	}

	public final void drawProducePopup(Graphics g, Sprite digitA, Sprite digitB) {
		if (showingProduce) {
			// Ten frames of a rising label, then reset on the eleventh call.
			if (slideRightOffset != 10) {
				digitA.setFrame(3);
				digitA.setPosition(backSprite.getX(), backSprite.getY()
						- slideRightOffset);
				digitA.paint(g);
				digitB.setFrame(10);
				digitB.setPosition(digitA.getX() + digitA.getWidth(),
						digitA.getY());
				digitB.paint(g);
				if (MainCanvas.rewardCounts[3] / 10 != 0) {
					digitB.setFrame(MainCanvas.rewardCounts[3] / 10);
					digitB.setPosition(digitA.getX() + digitA.getWidth()
							+ digitB.getWidth(), digitA.getY());
					digitB.paint(g);
					digitB.setFrame(MainCanvas.rewardCounts[3] % 10);
					digitB.setPosition(
							digitA.getX() + digitA.getWidth()
									+ digitB.getWidth() * 2, digitA.getY());
					digitB.paint(g);
				} else {
					digitB.setFrame(MainCanvas.rewardCounts[3] % 10);
					digitB.setPosition(digitA.getX() + digitA.getWidth()
							+ digitB.getWidth(), digitA.getY());
					digitB.paint(g);
				}
				slideRightOffset++;
			} else {
				slideRightOffset = 0;
				showingProduce = false;
			}
		}
	}

	public final void drawFeedPopup(Graphics g, byte val, Sprite digit) {
		if (showingFeed) {
			if (slideDownOffset != 10) {
				digit.setFrame(10);
				digit.setPosition(80, 30 - slideDownOffset);
				digit.paint(g);
				if (val / 10 != 0) {
					digit.setFrame(val / 10);
					digit.setPosition(80 + digit.getWidth(), 30
							- slideDownOffset);
					digit.paint(g);
					digit.setFrame(val % 10);
					digit.setPosition(80 + digit.getWidth() * 2, 30
							- slideDownOffset);
					digit.paint(g);
				} else {
					digit.setFrame(val % 10);
					digit.setPosition(80 + digit.getWidth(), 30
							- slideDownOffset);
					digit.paint(g);
				}
				slideDownOffset++;
			} else {
				slideDownOffset = 0;
				showingFeed = false;
			}
		}
	}

	/**
	 * Once per second lowers stamina and the countdown; marks the pet as
	 * produceReady when the countdown is zero.
	 *
	 * @return True if health has run out.
	 */
	public final boolean tickAndCheckDead() {
		if (!produceReady) {
			if ((countdown == 0) && !produceReady) {
				countdown = (short) MainCanvas.countdownTimes[3];
			}
			nowMillis = System.currentTimeMillis();
			if (nowMillis - lastTickMillis >= 1000) {
				lastTickMillis = nowMillis;
				if (stamina != 0) {
					secondTicks--;
					if (secondTicks == 0) {
						secondTicks = 1;
						stamina--;
						if (stamina < 0)
							stamina = 0;
					}
				}
				// While stamina is zero the countdown is frozen.
				if (stamina != 0) {
					countdown--;
					if (countdown < 0)
						countdown = 0;
				}
				// Checked even when stamina is zero, unlike Animal2Pet, so a countdown already at
				// zero still marks the produce ready.
				if (countdown == 0) {
					produceReady = true;
				}
			}
		}
		// The result depends only on health, not on produceReady.
		return health <= 0 ? true : false;
	}

	/**
	 * Advances the sprite animation.
	 *
	 */
	private void animateSprite() {
		sprite.nextFrame();
	}

	/**
	 * Restores stamina to 100 if it has dropped below 50.
	 *
	 * @return True if stamina was restored, otherwise false.
	 */
	public final boolean feed() {
		if (stamina < 50) {
			stamina = 100;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get current position x of this pet.
	 *
	 * @return Current position x of this pet.
	 */
	public final int getX() {
		return backSprite.getX();
	}

	/**
	 * Get current position y of this pet.
	 *
	 * @return Current position y of this pet.
	 */
	public final int getY() {
		return backSprite.getY();
	}

	/**
	 * Counts draw calls. Once the count exceeds 2 it is reset to 0 and true
	 * is returned.
	 *
	 * @return True if tick occur otherwise return false.
	 */
	private boolean advanceTick() {
		if (tickCount > 2) {
			tickCount = 0;
			return true;
		} else {
			tickCount++;
			return false;
		}
	}

}
