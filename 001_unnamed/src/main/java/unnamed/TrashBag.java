/*
 * While active, each paint places the sprite on its grid cell relative to the board's origin and
 * advances its animation by 33 ms. While inactive, paint draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

public final class TrashBag {
  private long frameDelay = 33;
  private boolean active;
  private Actor sprite;
  private GameScene board;
  private int cellIndex;
  private short row;
  private short col;

  public TrashBag(MainCanvas canvas, GameScene board, Actor sprite, 
      short row, short col, int cellIndex) {
    this.board = board;
    this.sprite = sprite;
    this.row = row;
    this.col = col;
    this.cellIndex = cellIndex;
  }

  public final void paint(Graphics g) {
    if (this.active) {
      int x;
      int y;
      // Each row step moves +21 in x and +10 in y, and each col step moves -21 in x and +10 in y.
      // Row 2, col 1 gives x = originX + 10 and y = originY + 40.
      x = (this.board.originX - ((this.col + 1) * 21)) + (this.row * 21) + 10;
      y = (this.board.originY + ((this.row + this.col) * 10)) + 10;
      
      this.sprite.setPosition(x, y);
      this.sprite.paint(g, 0, 0);
      this.sprite.advanceTime(this.frameDelay);
    }
  }

  public final boolean isActive() {
    return this.active;
  }

  public final int getCellIndex() {
    return this.cellIndex;
  }

  public final void setActive(boolean b) {
    this.active = b;
  }
}
