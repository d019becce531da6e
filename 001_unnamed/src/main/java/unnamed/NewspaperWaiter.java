/*
 * Drives one waiter per call of paint. While active, it runs the marker sprite, then the waiter
 * sprite at the cell given by row and col on the GameScene's origin. While inactive, it advances
 * its cooldown. setActive opens and closes each run and rewinds both sprites, and reset clears
 * finished and the timer; the owning scene reads isFinished and getTimer between frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

/**
 * Slot 2 of the day: shows a marker, then its sprite for 66 ticks; on the first of them it lays a
 * newspaper on every seat that has none. Afterwards it counts its cooldown from 0 (-1 while not
 * counting).
 */
public final class NewspaperWaiter {
  private long frameDelay = 33;
  private boolean active;
  private boolean finished;
  /**
   * Minus one means not counting; paint sets it to 0 when a run ends and adds one per later paint
   * until reset.
   */
  private int timer = -1;
  private Actor sprite;
  private Actor markSprite;
  private GameScene board;
  private int cellIndex;
  private short row;
  private short col;
  private int ticks;

  public NewspaperWaiter(MainCanvas canvas, GameScene board, Actor sprite,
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
      // Isometric cell: for row 2, col 1 this gives x = originX - 42 + 42 = originX and y =
      // originY + 30.
      int x = (this.board.originX - ((this.col + 1) * 21)) + (this.row * 21);
      int y = this.board.originY + ((this.row + this.col) * 10);
      // The marker is done at index length / 4 - 1, e.g. 5 for a sequence of 24 entries.
      if (this.markSprite.frameIndex == (this.markSprite.currentSequence.length / 4) - 1) {
        this.sprite.setPosition(x + this.sprite.getWidth() / 2 - 5, y - this.sprite.getHeight() / 2 - 5);
        this.sprite.paint(g, 0, 0);
        this.sprite.advanceTimeToEnd(this.frameDelay);

        this.ticks++;
        // Only the first sprite paint of a run touches the seats, so each activation enables them
        // once.
        if (this.ticks == 1) {
          for (int i = 0; i < this.board.seats.size(); i++) {
            Seat seat = (Seat) this.board.seats.elementAt(i);
            if (!seat.isEnabled()) {
              seat.setEnabled(true);
            }
          }
        }

        if (this.ticks >= 66) {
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
    this.ticks = 0;
    System.gc();
  }

  public final int getTimer() {
    return this.timer;
  }

  public final int getRow() {
    return this.cellIndex;
  }
}
