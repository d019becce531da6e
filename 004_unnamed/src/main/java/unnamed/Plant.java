/*
 * Models one planting plot: its position, growth stage, health, spikes and armor, and the number
 * pop-ups drawn above it. setPlantType must run first, since it sets the kind and the per-stage
 * duration that update and loadOverlay rely on. update may be called often but acts at most once
 * per wall-clock second: it advances timers, randomly grows spikes and armor, drains health and
 * moves the stage on, loading a new overlay sprite at each stage change. paint, paintScore and
 * paintDamage draw from these fields and advance their own frame counters on every call.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Plant {
    public Sprite body;
    public Sprite armor;
    public Sprite spikes;
    public Sprite overlay;
    public Sprite cloud;
    public Random random = new Random();
    public int index;
    public int baseX;
    public int baseY;
    /**
     * Wall-clock millisecond of the last once-per-second step in update; currentTime only holds
     * the latest reading.
     */
    public long lastTickTime;
    public long currentTime;
    /**
     * Runs from 0 to 4; reaching 4 marks the plant finished and stops update.
     */
    public byte stage;
    /**
     * Stays -1 until setPlantType, and paint shows body frame 2 only once a kind is set.
     */
    public byte kind = -1;
    public boolean active;
    public boolean ready;
    public boolean alerted;
    /**
     * update keeps both counts within 0 to 3, and paint uses them to index the offset arrays.
     */
    public byte armorCount;
    public byte spikeCount;
    public boolean enabled = true;
    public boolean finished;
    public boolean showingScore;
    public boolean showingHits;
    public boolean dirty = true;
    /**
     * Starts at 100, and update never lets it fall below 10.
     */
    public byte health = 100;
    public short stageTime;
    public short stageTimer;
    public byte phase;
    public byte attackTimer;
    public byte spikeGrowTimer;
    public byte armorGrowTimer;
    public short healthDecayTimer;
    public short spikeDecayTimer;
    public short armorDecayTimer;
    public boolean armorFlip;
    public boolean spikeFlip;
    /**
     * scoreOffset and popOffset count paint calls of the two pop-ups; each call lifts the number
     * one pixel, and at 10 the pop-up ends.
     */
    public short scoreOffset;
    public short scoreFrame;
    public short scoreValue = 0;
    public byte popOffset;
    public byte tickCounter;
    public byte idleCounter;
    public byte bonus;

    public Plant(int index, Sprite body, Sprite armor, Sprite spikes,
            Sprite cloud) {
        // this.index is not assigned yet, so these timers start at 60
        attackTimer = (byte) (60 + this.index);
        spikeGrowTimer = (byte) (60 + this.index);
        armorGrowTimer = (byte) (60 + this.index);
        healthDecayTimer = 10;
        spikeDecayTimer = 10;
        armorDecayTimer = 10;

        this.index = index;
        this.body = body;
        this.armor = armor;
        this.spikes = spikes;
        this.cloud = cloud;
        // index % 4 steps down-left and index / 4 steps down-right, laying the plots on a diagonal
        // grid; for index 5, baseX = 84 - 29 + 27 = 82 and baseY = 142 + 14 + 14 = 170.
        baseX = 84 - 29 * (index % 4) + 27 * (index / 4);
        baseY = 142 + 14 * (index % 4) + 14 * (index / 4);
    }

    public final void paint(byte[] x, byte[] y, Graphics g,
            int cameraX, int cameraY) {
        // Plant body at its base position
        body.setFrame(alerted ? 1 // Alerted
                : !dirty && stage != 4 && kind != -1 ? 2 : 0);
        body.setPosition(cameraX + baseX, cameraY + baseY);
        body.paint(g);

        // Growing body part that is shown over the plant body
        if (overlay != null) {
            // Centres the overlay horizontally on the body and puts its bottom edge 20 pixels
            // below the body's top.
            overlay.setPosition(
                    body.getX() + (body.getWidth()
                    - overlay.getWidth()) / 2,
                    body.getY() + 20 - overlay.getHeight());
            overlay.paint(g);
        }

        // Choose armor and cloud frames
        armor.setFrame(spikeFlip ? 0 : 1);
        if (armorCount > 0 && spikeCount > 0) {
            cloud.setFrame(armorFlip ? 1 : 0);
        } else if (armorCount > 0) {
            cloud.setFrame(1);
        } else if (spikeCount > 0) {
            cloud.setFrame(0);
        }

        // Paint spike sprites
        for (byte i = 0; i < spikeCount; i++) {
            spikes.setPosition(cameraX + baseX + x[i],
                    cameraY + baseY + y[i]);
            spikes.paint(g);
        }

        // Paint armor sprites
        for (byte i = 0; i < armorCount; i++) {
            armor.setPosition(cameraX + baseX + x[i + 3],
                    cameraY + baseY + y[i + 3]);
            armor.paint(g);
        }

        // Armor and spikes effect
        if (armorCount > 0 || spikeCount > 0) {
            cloud.setPosition(cameraX + baseX + 17,
                    cameraY + baseY - 23);
            cloud.paint(g);
        }
        // The frames flip on every eleventh paint call.
        if (advanceTick()) {
            if (armorCount > 0 && spikeCount > 0) {
                armorFlip = !armorFlip;
            }
            spikeFlip = !spikeFlip;
        }
    }

    public final void paintScore(Graphics g, int x, int y, Sprite effectBase,
            Sprite numberSprite) {

        if (!showingScore || scoreValue < 0) {
            return;
        }
        // Offsets 0 to 9 are drawn; the eleventh call draws nothing and clears value, offset and
        // the flag.
        if (scoreOffset == 10) {
            scoreValue = 0;
            scoreOffset = 0;
            showingScore = false;
            return;
        }

        // Draw effect base
        effectBase.setFrame(scoreFrame);
        effectBase.setPosition(
                x + baseX, y + baseY - scoreOffset);
        effectBase.paint(g);

        // Draw score value
        numberSprite.setFrame(10);
        numberSprite.setPosition(
                effectBase.getX() + effectBase.getWidth(),
                effectBase.getY());
        numberSprite.paint(g);
        if (scoreValue / 10 != 0) {
            numberSprite.setFrame(scoreValue / 10);
            numberSprite.setPosition(
                    effectBase.getX() + effectBase.getWidth()
                    + numberSprite.getWidth(),
                    effectBase.getY());
            numberSprite.paint(g);
            numberSprite.setFrame(scoreValue % 10);
            numberSprite.setPosition(
                    effectBase.getX() + effectBase.getWidth()
                    + 2 * numberSprite.getWidth(),
                    effectBase.getY());
        } else {
            numberSprite.setFrame(scoreValue % 10);
            numberSprite.setPosition(
                    effectBase.getX() + effectBase.getWidth()
                    + numberSprite.getWidth(),
                    effectBase.getY());
        }
        numberSprite.paint(g);

        // Update animation state
        scoreOffset++;
    }

    public final void paintDamage(Graphics g, byte amount, Sprite numberSprite) {
        if (!showingHits || amount < 0) {
            return;
        }

        // Same rising animation as paintScore, but at the fixed screen point 80,30; the call after
        // offset 9 draws nothing and only hides the pop-up.
        if (popOffset != 10) {
            // Draw the symbol frame before the digits
            numberSprite.setFrame(10);
            numberSprite.setPosition(80, 30 - popOffset);
            numberSprite.paint(g);

            // Draw damage amount
            if (amount / 10 != 0) {
                numberSprite.setFrame(amount / 10);
                numberSprite.setPosition(
                        80 + numberSprite.getWidth(), 30 - popOffset);
                numberSprite.paint(g);
                numberSprite.setFrame(amount % 10);
                numberSprite.setPosition(
                        80 + 2 * numberSprite.getWidth(),
                        30 - popOffset);
            } else {
                numberSprite.setFrame(amount % 10);
                numberSprite.setPosition(
                        80 + numberSprite.getWidth(),
                        30 - popOffset);
            }
            numberSprite.paint(g);

            // Update animation state
            popOffset++;
        } else {
            popOffset = 0;
            showingHits = false;
        }
    }

    public final void reset() {
        popOffset = 0;
        showingHits = false;
        scoreOffset = 0;
        showingScore = false;
    }

    private boolean advanceTick() {
        // Returns false ten times while tickCounter climbs from 0 to 10, then true once while
        // resetting it, so true comes every eleventh call.
        if (10 > tickCounter) {
            tickCounter++;
            return false;
        }
        tickCounter = 0;
        return true;
    }

    public final void setPlantType(byte type) {
        // One quarter of the plant's total time is spent in each stage.
        stageTime = (short) (MainCanvas.plantTimes[type] / 4);
        stageTimer = stageTime;
        phase = 1;
        health = 100;
        kind = type;
        // Restarts growth at stage 0 with full health; dirty makes paint show frame 0.
        stage = 0;
        dirty = true;
    }

    public final void update() {        
        if (!active) {
            return;
        }

        // Uses the wall clock, so calls within 1000 ms of the last step do nothing, and a long gap
        // still yields only one step.
        currentTime = System.currentTimeMillis();
        if (currentTime - lastTickTime >= 1000) {            
            lastTickTime = currentTime;

            // Randomly decide whether the plant becomes alerted
            if (!alerted) {                
                // Every 60 + index seconds, a roll succeeding about one time in three alerts the
                // plant; once alerted, health drops by 1 every 10 seconds until stage 4.
                if (--attackTimer == 0) {
                    attackTimer = (byte) (60 + index);
                    if ((Math.abs(random.nextInt()) + index) % 3 == 0) {
                        alerted = true;
                    }
                }
            } else if (stage < 4) {
                if (--healthDecayTimer == 0) {
                    healthDecayTimer = 10;
                    health--;
                    if (health < 10) {
                        health = 10;
                    }
                }
            }

            // Spikes and armor only act during stages 1 to 3; each drains health by its count,
            // first after 10 seconds and then every 20.
            if (stage > 0 && stage < 4) {
                // Decay health with spikes & armor
                if (armorCount != 0 && --armorDecayTimer == 0) {
                    armorDecayTimer = 20;
                    health -= armorCount;
                    if (health < 10) {
                        health = 10;
                    }
                }
                if (spikeCount != 0 && --spikeDecayTimer == 0) {
                    spikeDecayTimer = 20;
                    health -= spikeCount;
                    if (health < 10) {
                        health = 10;
                    }
                }

                // Check if spikes need to grow
                if (--spikeGrowTimer == 0) {
                    spikeGrowTimer = (byte) (60 + index);
                    if ((Math.abs(random.nextInt()) + index) % 5 == 0) {
                        spikeCount++;
                    }
                    if (spikeCount > 3) {
                        spikeCount = 3;
                    }

                }
                // Check if armor needs to grow
                if (--armorGrowTimer == 0) {
                    armorGrowTimer = (byte) (60 + index);
                    if ((Math.abs(random.nextInt()) + index) % 5 == 0) {
                        armorCount++;
                    }
                    if (armorCount > 3) {
                        armorCount = 3;
                    }
                }
            }

            stageTimer--;

            // When the stage time runs out the stage advances; the fourth advance ends growth
            // instead of restarting the timer.
            if (stageTimer <= 0) {
                stageTimer = 0;

                // Next stage
                if (stage < 4) {
                    stage++;
                    if (stage == 4) {
                        // Final stage reached
                        finished = true;
                        active = false;
                    } else {
                        stageTimer = stageTime;
                        dirty = true;
                    }

                    // Load the overlay image for the new stage
                    loadOverlay((byte) (kind + 1), stage);
                }
            }
        }
    }

    public final void loadOverlay(byte species, byte stage) {
        try {
            // Cleared first so that a failed load leaves no stale sprite, and paint then skips the
            // overlay.
            overlay = null;
            if (species == 0) {
                overlay = new Sprite(Image.createImage("/appear_plant/plant000.png"));
            } else if (species == 17) {
                overlay = new Sprite(Image.createImage("/appear_plant/plant170.png"));
            } else {
                // Species below 10 get a leading zero so the name keeps three digits: species 3 at
                // stage 2 loads plant032.png, and species 12 at stage 1 loads plant121.png.
                // Species 0 and 17 use one image for every stage.
                overlay = species / 10 != 0
                        ? new Sprite(
                        Image.createImage("/appear_plant/plant"
                        + species + stage + ".png"))
                        : new Sprite(
                        Image.createImage("/appear_plant/plant0"
                        + species + stage + ".png"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean rollBonus() {
        // bonus rises in steps of 3 and stops growing once it reaches 9. idleCounter counts calls;
        // once it passes 120, one call rolls a chance of about one in fifty, and the method
        // returns true only when bonus grew.
        if (bonus < 9) {
            if (idleCounter > 120) {
                idleCounter = 0;
                if ((Math.abs(random.nextInt()) + index) % 50 == 0) {
                    bonus += 3;
                    return true;
                }
            } else {
                idleCounter++;
            }
        }

        return false;
    }

    /**
     * Adds only the plot's base position, without the camera offset that paint applies.
     */
    public final int toScreenX(int localX) {
        return localX + baseX;
    }

    public final int toScreenY(int localY) {
        return localY + baseY;
    }
}
