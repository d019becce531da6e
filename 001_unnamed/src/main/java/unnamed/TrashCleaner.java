/*
 * Each call of paint advances one cleaner by a frame, reading the GameScene's origin for placement
 * and its trashBins, trashBags and trashCleaners lists for the work. Cleaners in the same scene
 * share those lists, so one cleaner's last frame can start the others. setActive is the single
 * place that rewinds both sprites and clears the frame counter and the pending flag. reset clears
 * finished and the timer and is left to the owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

/**
 * Slot 1 of the day: shows a marker, then a sprite that clears one visible trash bin or bag every
 * 5th frame. At the sprite's last frame it starts the other idle trash cleaners if trash was
 * seen, then deactivates itself and counts its cooldown from 0 (-1 while not counting).
 */
public final class TrashCleaner {
  private long frameDelay = 33;
  private boolean active;
  private boolean finished;
  /**
   * Minus one while idle; set to 0 as a run ends and raised once per paint while inactive.
   */
  private int timer = -1;
  private Actor sprite;
  private Actor markSprite;
  private GameScene board;
  private int cellIndex;
  private short row;
  private short col;
  private int counter;
  /**
   * Sticky within a run: once any visible bin or active bag is seen it stays true until setActive.
   */
  private boolean anyPending;

  public TrashCleaner(MainCanvas canvas, GameScene board, Actor sprite,
      Actor markSprite, short row, short col, int cellIndex) {
    this.board = board;
    this.sprite = sprite;
    this.markSprite = markSprite;
    this.row = row;
    this.col = col;
    this.cellIndex = cellIndex;
  }

  public final void paint(Graphics g) {
    if (this.active) {
      int x = (this.board.originX - ((this.col + 1) * 21)) + (this.row * 21);
      int y = this.board.originY + ((this.row + this.col) * 10);
      // Index length / 4 - 1, e.g. 5 for 24 entries, marks the marker's last frame.
      if (this.markSprite.frameIndex == (this.markSprite.currentSequence.length / 4) - 1) {
        this.sprite.setPosition(x + (this.sprite.getWidth() / 2) - 5, y - (this.sprite.getHeight() / 2) - 5);
        this.sprite.paint(g, 0, 0);
        this.sprite.advanceTime(this.frameDelay);

        this.counter++;
        // Counter values 5, 10, 15 and so on each try to clear one item; break stops after the
        // first match, and nothing is cleared if the chosen list has none left.
        if (this.counter % 5 == 0) {
          if (this.board.randomInt(2) == 0) {
            for (int t = 0; t < this.board.trashBins.size(); t++) {
              TrashBin bin = (TrashBin) this.board.trashBins.elementAt(t);
              if (bin.isVisible()) {
                bin.setVisible(false);
                break;
              }
            }
          } else {
            for (int t = 0; t < this.board.trashBags.size(); t++) {
              TrashBag bag = (TrashBag) this.board.trashBags.elementAt(t);
              if (bag.isActive()) {
                bag.setActive(false);
                break;
              }
            }
          }
        }

        for (int t = 0; t < this.board.trashBins.size(); t++) {
          if (((TrashBin) this.board.trashBins.elementAt(t)).isVisible()) {
            this.anyPending = true;
          }
        }
        for (int t = 0; t < this.board.trashBags.size(); t++) {
          if (((TrashBag) this.board.trashBags.elementAt(t)).isActive()) {
            this.anyPending = true;
          }
        }

        if (this.sprite.frameIndex == (this.sprite.currentSequence.length / 4) - 1) {
          if (this.anyPending) {
            // Other cleaners are started only when inactive, which skips this one since it is
            // still active here; their timer and finished are left as they were.
            for (int i = 0; i < this.board.trashCleaners.size(); i++) {
              TrashCleaner other = (TrashCleaner) this.board.trashCleaners.elementAt(i);
              if (!other.active) {
                other.setActive(true);
              }
            }
          }
          this.setActive(false);
          this.timer = 0;
        }
      } else {
        this.markSprite.setPosition(x, y);
        this.markSprite.paint(g, 0, 0);
        this.markSprite.advanceTime(40);
        this.finished = true;
      }
    } else if (this.timer != -1) {
      this.timer++;
    }
  }

  public final boolean isActive() {
    return this.active;
  }

  public final boolean isFinished() {
    return this.finished;
  }

  public final void reset() {
    this.finished = false;
    this.timer = -1;
  }

  public final void setActive(boolean b) {
    this.active = b;
    this.markSprite.frameIndex = 0;
    this.sprite.frameIndex = 0;
    this.counter = 0;
    this.anyPending = false;
    System.gc();
  }

  public final int getTimer() {
    return this.timer;
  }

  public final int getRow() {
    return this.cellIndex;
  }
}
