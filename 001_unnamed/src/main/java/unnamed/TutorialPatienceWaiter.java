package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

/**
 * Slot 3 of the store screen: while done, plays the entrance banner up to its last frame, then
 * its own animation for 330 ticks, and ends. The guests react to it themselves.
 */
public final class TutorialPatienceWaiter {
  private long frameDelay = 33L;
  private Actor panel;
  private Actor banner;
  private TutorialScene world;
  private int elapsedTicks;
  private int position;
  private boolean done;
  private short column;
  private short row;

  public TutorialPatienceWaiter(MainCanvas canvas, TutorialScene world, Actor panel, Actor banner, short column, short row, int position) {
    this.world = world;
    this.panel = panel;
    this.banner = banner;
    this.column = column;
    this.row = row;
    this.position = position;
  }

  public final void paint(Graphics g) {
    if (this.done) {
      // Same grid projection as the guests: each column adds 21 px to x, each row subtracts 21 px,
      // and each step of either adds 10 px to y.
      int x = this.world.anchorX - (this.row + 1) * 21 + this.column * 21;
      int y = this.world.anchorY + (this.column + this.row) * 10;
      if (this.banner.frameIndex != this.banner.currentSequence.length / 4 - 1) {
        this.banner.setPosition(x, y);
        this.banner.paint(g, 0, 0);
        this.banner.advanceTime(40L);
      } else {
        this.panel.setPosition(x + 5, y - this.panel.getHeight() / 2 - 5);
        this.panel.paint(g, 0, 0);
        this.panel.advanceTime(this.frameDelay);
        // about 11 seconds at 33 ms a tick
        if (++this.elapsedTicks >= 330) {
          // Clearing done also stops the guests' challengeTheHitCounter from counting.
          this.setDone(false);
        }
      }
    }
  }

  public final boolean isDone() {
    return this.done;
  }

  /** Rewinds both animations and the tick count. */
  public final void setDone(boolean done) {
    this.done = done;
    this.banner.frameIndex = 0;
    this.panel.frameIndex = 0;
    this.elapsedTicks = 0;
  }

  /**
   * paintSprites draws this waiter only when this equals the paint position, which is its map cell
   * - 1.
   */
  public final int getPosition() {
    return this.position;
  }
}
