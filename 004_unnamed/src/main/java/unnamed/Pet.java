/*
 * Models one animal whose fullness falls by one each second and whose produce countdown runs while
 * fullness is above zero, along with the sprites and popups that show this. tick is meant to be
 * called repeatedly: it updates fullness and the countdown at most once per 1000 ms and sets
 * produceReady when the countdown reaches zero. drawAt places both sprites from a base point,
 * switches the second sprite's frame on produceReady and advances a bobbing animation every fourth
 * call. Each popup method draws a rising number for ten calls while its flag is set, then clears
 * the flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Pet {
    public AnimatedSprite mainSprite;
    public AnimatedSprite secondSprite;
    /**
     * Ranges from 0 to 100: it starts at 100, tick lowers it by one per second, and feedIfHungry
     * refills it to 100.
     */
    public byte fullness;
    /**
     * Seconds left until produce is ready; tick reloads it from MainCanvas.countdownTimes[0]
     * whenever it is zero.
     */
    public short countdown;
    public byte health;
    public boolean showingFeed;
    public boolean produceReady;
    /**
     * drinkFrame and eatFrame count popup frames from 0 to 10 and also serve as the upward pixel
     * offset of each popup.
     */
    public byte drinkFrame;
    public byte eatFrame;
    public boolean showingProduce;
    public byte secondsLeft;
    public long lastTick;
    public long now ;
    /**
     * Horizontal shift of mainSprite, changed by 4 pixels at each bob step.
     */
    public byte bobOffset;
    public boolean bobUp;
    /**
     * Counts drawAt calls between bob steps; see advanceIdle.
     */
    public byte idleCount;
    public Pet(final byte petType, final byte difficulty) {

    	mainSprite = AnimatedSprite.loadSprite("animal10", "/newsprite/");
		secondSprite = AnimatedSprite.loadSprite("animal11", "/newsprite/");
    	
        lastTick = System.currentTimeMillis();
        secondsLeft = 1;
        fullness = 100;
        // Health starts at the first entry of the shared health table.
        health = MainCanvas.healthValues[0];
    }

    public final void drawAt(final Graphics g, final int baseX, final int baseY) {
    	if(!produceReady) {
    		// The second sprite shows frame 1 once the produce is ready, frame 0 before.
    		secondSprite.frameIndex = 0;
    	}
    	else {
    		secondSprite.frameIndex = 1;
    	}
    	
        secondSprite.setPosition(baseX + 175, baseY + 120);
        mainSprite.setPosition(baseX + 190 + bobOffset, baseY + 110);
        // mainSprite is painted first, so secondSprite draws over it where the two overlap.
        mainSprite.paint(g);
        secondSprite.paint(g);
        
        if (advanceIdle()) {
        	bob();
        }
    }

    public final void drawProducePopup(final Graphics g, final Sprite wheat, Sprite digits) {
        if (showingProduce) {
            if (eatFrame != 10) {
                wheat.setFrame(0);
                wheat.setPosition(secondSprite.getX(), secondSprite.getY() - eatFrame);
                wheat.paint(g);

                digits.setFrame(10);
                digits.setPosition(wheat.getX() + wheat.getWidth(), wheat.getY());
                digits.paint(g);

                // The row reads: wheat icon, digit frame 10, then the number's digits. For
                // example, a count of 23 puts frame 2 one digit width past frame 10 and frame 3
                // two widths past; a count of 7 puts only frame 7, one width past.
                if (MainCanvas.rewardCounts[0] / 10 != 0) {
                    digits.setFrame(MainCanvas.rewardCounts[0] / 10);
                    digits.setPosition(wheat.getX() + wheat.getWidth() + digits.getWidth(), wheat.getY());
                    digits.paint(g);

                    digits.setFrame(MainCanvas.rewardCounts[0] % 10);
                    digits.setPosition(wheat.getX() + wheat.getWidth() + digits.getWidth() * 2, wheat.getY());
                    digits.paint(g);
                } else {

                    digits.setFrame(MainCanvas.rewardCounts[0] % 10);
                    digits.setPosition(wheat.getX() + wheat.getWidth() + digits.getWidth(), wheat.getY());
                    digits.paint(g);
                }
                // Each call raises the popup by one pixel; after ten drawn frames, the next call
                // resets the counter and hides the popup.
                eatFrame++;
            } else {
                eatFrame = 0;
                showingProduce = false;
            }
        }

    }

    public final void drawFeedPopup(final Graphics g, byte number, Sprite drops) {
        if (showingFeed) {
            // Same 10-frame float as the produce popup, drawn at a fixed spot starting at (80, 30).
            if (drinkFrame != 10) {
                drops.setFrame(10);
                drops.setPosition(80, 30 - drinkFrame);
                drops.paint(g);

                // For example, number 15 draws frame 1 at 80 plus one digit width and frame 5 at
                // 80 plus two widths; number 4 draws only frame 4, at 80 plus one width.
                if (number / 10 != 0) {
                    drops.setFrame(number / 10);
                    drops.setPosition(80 + drops.getWidth(), 30 - drinkFrame);
                    drops.paint(g);

                    drops.setFrame(number % 10);
                    drops.setPosition(80 + drops.getWidth() * 2, 30 - drinkFrame);
                    drops.paint(g);
                } else {
                    drops.setFrame(number % 10);
                    drops.setPosition(80 + drops.getWidth(), 30 - drinkFrame);
                    drops.paint(g);
                }
                drinkFrame++;
            } else {
                drinkFrame = 0;
                showingFeed = false;
            }
        }
    }

    public final boolean tick() {
        if(!produceReady) {
        	// The countdown is loaded from its table when it is zero and no produce is waiting.
        	if(countdown == 0 && !produceReady) {
        		countdown = (short) MainCanvas.countdownTimes[0];
        	}
        	now = System.currentTimeMillis();

            // Work happens at most once per second of clock time: a call less than 1000 ms after
            // lastTick changes nothing, and a longer gap still counts as a single second.
            if (now - lastTick >= 1000) {
                lastTick = now;

                if (fullness != 0) {
                    // secondsLeft resets to 1, so fullness drops by one every second.
                    secondsLeft--;
                    if (secondsLeft == 0) {
                        secondsLeft = 1;
                        fullness--;
                        if (fullness < 0)
                            fullness = 0;
                    }
                }
                // The countdown runs only while fullness is above zero; reaching zero marks the
                // produce ready, which stops all further ticking.
                if (fullness != 0) {
                    // Fullness is checked again after its own decrement, so the second in which
                    // fullness falls to 0 does not count down. For example, starting from 100
                    // fullness, the countdown drops for only 99 seconds.
                    countdown--;
                    if (countdown < 0)
                        countdown = 0;
                    if (countdown == 0)
                    	produceReady = true;
                }
            }
        	
        }
        // Returns true when health is zero or below, even with produce ready.
        if(health <= 0) {
        	return true; //dead
        }
        return false;
    }
    
    
    private void bob() {
		// The offset grows by 4 while sequence 1 plays and shrinks by 4 otherwise, so switching
		// the sequence reverses the drift.
		bobOffset += mainSprite.sequenceIndex == 1 ? 4 : -4;
    	// The sequence switches only on every second time nextFrame returns true, and bobUp tracks
    	// which of the two times this is.
    	if(mainSprite.nextFrame()) {
    		if(bobUp) {
    			mainSprite.setSequence(mainSprite.sequenceIndex == 1 ? 0 : 1);
    			bobUp = false;
    		} else {
    			bobUp = true;
    		}
    	}
    }
    
    public final boolean feedIfHungry() {
    	// Feeding works only below 50 fullness and refills to 100; otherwise nothing changes and
    	// false is returned.
    	if(fullness < 50) {
    		fullness = 100;
    		return true;
    	}
    	return false;
    }
    
    private boolean advanceIdle() {
    	// Returns false on three calls while idleCount climbs from 0 to 3, then true on the fourth
    	// call, which resets it, so bob runs on every fourth drawAt.
    	if(idleCount > 2) {
    		idleCount = 0;
    		return true;
    	}
    	else {
    		idleCount++;
    		return false;
    	}
    }
    
    /**
     * Reports secondSprite's position, which drawAt sets to the base point plus (175, 120).
     */
    public final int getX() {
		return secondSprite.getX();
	}
	
	public final int getY() {
		return secondSprite.getY();
	}


}
