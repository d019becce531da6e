/*
 * Plays a timed animation on one isometric grid cell of a GameScene, one frame per draw call.
 * After setActive(true), draw plays sprite until it reaches frame currentSequence.length / 4 - 1,
 * then shows markerSprite for 30 frames. It then enters an animating phase that paints the scene's
 * shared smokeRoomAnim for a count set by upgradeLevels[4], and marks itself complete. Callers
 * poll isComplete and reset it with clearComplete.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;

public final class CabinetWaiter {
    private GameScene board;
    private int level;
    private Actor markerSprite;
    private Actor sprite;
    private short row;
    private short col;
    private boolean showing;
    private boolean complete;
    private boolean active;
    private boolean animating;
    /**
     * Counts draw calls during the animating phase; -1 means that phase is not running.
     */
    private int frameIndex = -1;
    private long frameDelay = 33;
    private int frameCounter;

    public CabinetWaiter(MainCanvas canvas, GameScene board, Actor markerSprite, Actor sprite, short row, short col, int level) {
        this.board = board;
        this.markerSprite = markerSprite;
        this.sprite = sprite;
        this.row = row;
        this.col = col;
        this.level = level;
    }

    public final void draw(Graphics g) {
        if (active) {
            // Until the sprite reaches that frame it is drawn and advanced; from then on the
            // marker takes over and frameCounter counts its 30 frames.
            if (sprite.frameIndex == sprite.currentSequence.length / 4 - 1) {
                // Cell to screen: x = originX + (row - col - 1) * 21, y = originY + (row + col) *
                // 10, so row 2, col 1 gives originX + 0 and originY + 30; the marker sits 5 px
                // right and a third of its height higher.
                markerSprite.setPosition(
                        board.originX - (col + 1) * 21 + row * 21 + 5,
                        board.originY + (row + col) * 10 -
                        markerSprite.getHeight() / 3);
                markerSprite.paint(g, 0, 0);
                markerSprite.advanceTimeToEnd(frameDelay);
                frameCounter++;
                if (frameCounter >= 30) {
                    setActive(false);
                    animating = true;
                }
            } else {
                sprite.setPosition(
                        board.originX - (col + 1) * 21 + row * 21,
                        board.originY + (row + col) * 10);
                sprite.paint(g, 0, 0);
                sprite.advanceTime(40);
                showing = true;
            }
        }

        if (animating) {
            if (board.upgradeLevels[4] == 0)
                board.smokeRoomAnim.setPosition(
                    board.background.getX() + 174,
                    board.background.getY() + 41);
            else
                board.smokeRoomAnim.setPosition(
                    board.background.getX() + 160,
                    board.background.getY() + 28);

            // setActive(false) reset frameCounter to 0, so with upgradeLevels[4] at 0 (unitStatsE
            // gives 25) smoke shows for frames 0 to 824 and completion comes at 858.
            if (frameCounter < 33 * LevelTables.unitStatsE[board.upgradeLevels[4]][0]) {
                board.smokeRoomAnim.paint(g, 0, 0);
            }
            board.smokeRoomAnim.advanceTime(frameDelay);

            markerSprite.frameIndex = markerSprite.currentSequence.length / 4 - 1;
            markerSprite.setPosition(
                    board.originX - (col + 1) * 21 + row * 21 + 5,
                    board.originY + (row + col) * 10 -
                    markerSprite.getHeight() / 3);
            markerSprite.paint(g, 0, 0);
            frameCounter++;
            frameIndex++;
            if (frameCounter >= 33 * (LevelTables.unitStatsE[board.upgradeLevels[4]][0] + 1)) {
                animating = false;
                frameCounter = 0;
                board.smokeRoomAnim.frameIndex = 0;

                setActive(false);
                showing = false;
                frameIndex = -1;
                complete = true;
            }
        }
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isAnimating() {
        return animating;
    }

    public final boolean isShowing() {
        return showing;
    }

    public final boolean isComplete() {
        return complete;
    }

    public final void setActive(boolean active) {
        this.active = active;
        sprite.frameIndex = 0;
        markerSprite.frameIndex = 0;
        frameCounter = 0;
        System.gc();
    }

    public final void clearComplete() {
        complete = false;
    }

    public final int getLevel() {
        return level;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }
}
