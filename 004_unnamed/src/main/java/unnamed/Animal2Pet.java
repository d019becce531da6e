package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Pet with a timed countdown; once expired the back sprite shows frame 1 and the countdown no
 * longer runs.
 */
public final class Animal2Pet {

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

	public Animal2Pet(byte x, byte y) {
		super();
		sprite = AnimatedSprite.loadSprite("animal20", "/newsprite/");
		backSprite = AnimatedSprite.loadSprite("animal21", "/newsprite/");
		// Health is read once here; tickAndCheckDead reports it but never changes it.
		health = MainCanvas.healthValues[1];
	}

	public final void draw(Graphics g, int x, int y) {
		if (!produceReady) {
			// Frame 0 while the produce grows, frame 1 once it is ready.
			backSprite.frameIndex = 0;
		} else {
			backSprite.frameIndex = 1;
		}
		backSprite.setPosition(x + 230, y + 90);
		sprite.setPosition(x + 220, y + 80);
		sprite.paint(g);
		// The back sprite is painted after the main sprite so it appears on top of it.
		backSprite.paint(g);
		if (advanceTick())
			animateSprite();
	}

	public final void drawProducePopup(Graphics g, Sprite digitA, Sprite digitB) {
		if (showingProduce) {
			// Ten frames of a rising label; the eleventh call resets the offset and flag.
			if (slideRightOffset != 10) {
				digitA.setFrame(1);
				digitA.setPosition(backSprite.getX(), backSprite.getY()
						- slideRightOffset);
				digitA.paint(g);
				digitB.setFrame(10);
				digitB.setPosition(digitA.getX() + digitA.getWidth(),
						digitA.getY());
				digitB.paint(g);
				if (MainCanvas.rewardCounts[1] / 10 != 0) {
					digitB.setFrame(MainCanvas.rewardCounts[1] / 10);
					digitB.setPosition(digitA.getX() + digitA.getWidth()
							+ digitB.getWidth(), digitA.getY());
					digitB.paint(g);
					digitB.setFrame(MainCanvas.rewardCounts[1] % 10);
					digitB.setPosition(
							digitA.getX() + digitA.getWidth()
									+ digitB.getWidth() * 2, digitA.getY());
					digitB.paint(g);
				} else {
					digitB.setFrame(MainCanvas.rewardCounts[1] % 10);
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
	 * produceReady when the countdown runs out.
	 *
	 * @return True if health has run out.
	 */
	public final boolean tickAndCheckDead() {
		if (!produceReady) {
			// A zero countdown is reloaded from the table before the first tick, so expiry needs a
			// full countdown.
			if ((countdown == 0) && !produceReady) {
				countdown = (short) MainCanvas.countdownTimes[1];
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
				// While stamina is zero the countdown is frozen, so the pet cannot expire until it
				// is fed.
				if (stamina != 0) {
					countdown--;
					if (countdown < 0)
						countdown = 0;
					if (countdown == 0) {
						produceReady = true;
					}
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
