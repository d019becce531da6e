/*
 * While active, runs a two-stage animation at a grid cell of game. First the marker plays,
 * advancing 40 ms per paint, until it reaches its last frame. Then the main sprite is drawn raised
 * by half its height and advanced with advanceTimeToEnd. After 165 main-stage paints it
 * deactivates itself. Because setActive resets both frames and the counter, each activation starts
 * again from the marker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

public final class TutorialStoveWaiter {
  private long frameDelay = 33;
  private boolean active;
  private Actor sprite;
  private Actor markSprite;
  private TutorialScene game;
  private int cellIndex;
  private short row;
  private short col;
  private int counter;

  public TutorialStoveWaiter(MainCanvas canvas, TutorialScene game, Actor sprite, 
      Actor markSprite, short row, short col, int cellIndex) {
    this.game = game;
    this.sprite = sprite;
    this.markSprite = markSprite;
    this.row = row;
    this.col = col;
    this.cellIndex = cellIndex;
  }

  public final void paint(Graphics g) {
    if (this.active) {
      int x;
      int y;
      // The last frame index is taken as currentSequence.length / 4 - 1, so a length of 24 means
      // frame 5.
      if (this.markSprite.frameIndex == (this.markSprite.currentSequence.length / 4) - 1) {
        x = (this.game.anchorX - ((this.col + 1) * 21)) + (this.row * 21);
        y = (this.game.anchorY + ((this.row + this.col) * 10));
        this.sprite.setPosition(x, y - (this.sprite.getHeight() / 2));
        this.sprite.paint(g, 0, 0);
        this.sprite.advanceTimeToEnd(this.frameDelay);

        this.counter++;
        if (this.counter >= 165) {
          this.setActive(false);
        }
      } else {
        x = (this.game.anchorX - ((this.col + 1) * 21)) + (this.row * 21);
        y = (this.game.anchorY + ((this.row + this.col) * 10));
        this.markSprite.setPosition(x, y);
        this.markSprite.paint(g, 0, 0);
        this.markSprite.advanceTime(40);
      }
    }
  }

  public final boolean isActive() {
    return this.active;
  }

  public final void setActive(boolean b) {
    this.active = b;
    this.markSprite.frameIndex = 0;
    this.sprite.frameIndex = 0;
    this.counter = 0;

    System.gc();
  }

  public final int getCellIndex() {
    return this.cellIndex;
  }

  public final int getFrame() {
    return this.sprite.frameIndex;
  }
}
