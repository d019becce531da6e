/*
 * Places a timed effect on an isometric grid cell of a GameScene, advanced by one paint call per
 * frame. After setActive(true), paint plays the banner entrance until its last frame, then shows
 * the panel animation for 330 calls before deactivating itself. On the first of those calls it
 * updates the scene's guests. Once expired, each paint counts up countdown until reset sets it
 * back to -1, which lets the caller time a cooldown.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Timed item on a grid cell: plays an entrance animation, then its own animation
 * for a fixed number of ticks, and on the first tick resets the patience of the scene's guests.
 */
public final class PatienceWaiter {
    private long frameDelay;
    private Actor panel;
    /**
     * -1 means no count is running. After expiry paint counts up from 0, and only reset sets it
     * back to -1.
     */
    private int countdown;
    /**
     * Set while the entrance animation is drawn, and cleared only by reset.
     */
    private boolean finished;
    private GameScene scene;
    private Actor banner;
    private int elapsedTicks;
    private int slot;
    private boolean active;
    private short row;
    private short column;

    public PatienceWaiter(MainCanvas mainCanvas, GameScene scene, Actor panel, Actor banner, short row, short column, int slot) {
        frameDelay = 33L;
        countdown = -1;
        this.scene = scene;
        this.panel = panel;
        this.banner = banner;
        this.row = row;
        this.column = column;
        this.slot = slot;
    }

    /**
     * Paints and advances the entrance animation, then the active animation;
     * while inactive after expiry, counts ticks.
     */
    public final void paint(Graphics g) {
        if(this.active) {
            // The entrance continues until the banner's frameIndex equals currentSequence.length /
            // 4 - 1.
            if(this.banner.frameIndex != this.banner.currentSequence.length / 4 - 1) {
                // Isometric placement: x = originX - (column+1)*21 + row*21 and y = originY +
                // (row+column)*10. With row 2 and column 1 this gives x = originX and y = originY
                // + 30.
                this.banner.setPosition(this.scene.originX - (this.column + 1) * 21 + this.row * 21, this.scene.originY + (this.row + this.column) * 10);
                this.banner.paint(g, 0, 0);
                // The banner advances by a fixed 40 per frame, while the panel below uses
                // frameDelay (33).
                this.banner.advanceTime(40L);
                this.finished = true;
            } else {
                this.panel.setPosition(this.scene.originX - (this.column + 1) * 21 + this.row * 21 + 5, this.scene.originY + (this.row + this.column) * 10 - this.panel.getHeight() / 2 - 5);
                this.panel.paint(g, 0, 0);
                // The scene's paper animation is drawn only when upgradeLevels[3] is above 0, and
                // only after the first five active ticks.
                if(this.scene.upgradeLevels[3] > 0 && this.elapsedTicks > 5) {
                    this.scene.paperAnim.setPosition(this.scene.background.getX() + 99, this.scene.background.getY() + 21);
                    this.scene.paperAnim.paint(g, 0, 0);
                }

                this.panel.advanceTime(this.frameDelay);
                if(this.scene.upgradeLevels[3] > 0) {
                    this.scene.paperAnim.advanceTime(this.frameDelay);
                }

                ++this.elapsedTicks;
                // After 330 active calls the effect turns itself off. setActive also sets
                // elapsedTicks to 0, so the one-time guest update below cannot run again on this
                // call.
                if(this.elapsedTicks >= 330) {
                    this.setActive(false);
                    this.countdown = 0;
                }

                // Runs once, on the first active tick, so guests' patience is reset a single time
                // per activation.
                if(this.elapsedTicks == 1) {
                    // Each guest that is attaching, rushing, swiping or active is moved by the
                    // table value for the current level of upgrade 3, and an attaching guest also
                    // gets adjustProgress(5).
                    for(int i = 0; i < this.scene.guests.size(); ++i) {
                        Guest guest;
                        if((guest = (Guest)this.scene.guests.elementAt(i)).isAttaching() || guest.isRushing() || guest.isSwiping() || guest.isActive()) {
                            if(guest.isAttaching()) {
                                guest.adjustProgress(5);
                            }

                            guest.moveBy(LevelTables.unitStatsD[this.scene.upgradeLevels[3]][0]);
                        }
                    }
                }
            }
        } else if(this.countdown != -1) {
            // Counts paint calls only after an expiry; a fresh instance stays at -1 and does not
            // count.
            ++this.countdown;
        }

    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Stops the countdown and clears the entrance flag; it does not touch active or the
     * animations.
     */
    public final void reset() {
        this.finished = false;
        this.countdown = -1;
    }

    /**
     * Rewinds both animations and the tick count, so each activation replays the entrance and
     * repeats the one-time guest update. countdown is left unchanged.
     */
    public final void setActive(boolean active) {
        this.active = active;
        this.banner.frameIndex = 0;
        this.panel.frameIndex = 0;
        this.elapsedTicks = 0;
        System.gc();
    }

    public final int getCountdown() {
        return this.countdown;
    }

    public final int getSlot() {
        return this.slot;
    }
}
