/*
 * Draws a two-stage animation at an isometric grid cell of the game scene. While active, each
 * paint shows the large animation until it reaches its last frame. After that it loops the small
 * animation for a time set by an upgrade table, then stops itself through setPlaying(false).
 * setPlaying(true) starts a run, and callers poll isPlaying, isFinished, getFrame and
 * getFrameIndex for progress.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

public final class StoveWaiter {

    private GameScene mainGame;
    private long mInterval = 33;
    private Actor mAnimLarge;
    private Actor mAnimSmall;
    private short column;
    private short row;
    private int seatKind;
    private boolean active;
    private boolean finished;
    private int elapsed;
    /**
     * Starts at -1 and rises once per small-stage paint, so it reads 0 on the first one. It goes
     * back to -1 when the run ends.
     */
    private int count = -1;

    public StoveWaiter(MainCanvas canvas, GameScene main, Actor animSmall, Actor animLarge, short column, short row, int seatKind) {
        mainGame = main;
        mAnimLarge = animLarge;
        mAnimSmall = animSmall;
        this.column = column;
        this.row = row;
        this.seatKind = seatKind;
    }

    public final void paint(Graphics g) {
        if (active) {
        	// The last frame index is a quarter of the sequence length minus one; a length of 16
        	// gives 3.
        	int endFrameIndex = mAnimLarge.currentSequence.length / 4 - 1;
            if (mAnimLarge.frameIndex == endFrameIndex) {
                // Isometric placement: each column step moves 21 right and 10 down, and each row
                // step moves 21 left and 10 down. The small animation is also lifted by half its
                // height.
                mAnimSmall.setPosition(mainGame.originX - ((row + 1) * 21)
                        + (column * 21), mainGame.originY
                        + ((column + row) * 10) - mAnimSmall.getHeight() / 2);
                mAnimSmall.paint(g, 0, 0);
                mAnimSmall.advanceTime(mInterval);
                elapsed++;
                count++;
                // The small stage lasts 33 paints times (table value + 1), with the row chosen by
                // upgrade slot 5. A value of 2 gives 99 paints.
                if (elapsed >= 33 * (LevelTables.unitStatsF[mainGame.upgradeLevels[5]][0] + 1)) {
                    setPlaying(false);
                    finished = false;
                    count = -1;
                }
            } else {
                mAnimLarge.setPosition(mainGame.originX - ((row + 1) * 21)
                        + (column * 21), mainGame.originY + ((column + row)
                        * 10));
                mAnimLarge.paint(g, 0, 0);
                // The large stage advances 40 per paint, while the small stage uses mInterval,
                // which is 33.
                mAnimLarge.advanceTime(40);
                finished = true;
            }
        }
    }

    public final boolean isPlaying() {
        return active;
    }

    /**
     * Both animations go back to frame 0 and elapsed to 0 whether starting or stopping. count is
     * not touched here.
     */
    public final void setPlaying(boolean animating) {
        active = animating;
        mAnimLarge.frameIndex = 0;
        mAnimSmall.frameIndex = 0;
        elapsed = 0;
        System.gc();
    }

    public final int getId() {
        return seatKind;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final int getFrame() {
        return mAnimSmall.frameIndex;
    }

    public final int getFrameIndex() {
        return count;
    }
}
