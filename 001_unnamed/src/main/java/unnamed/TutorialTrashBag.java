package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

/**
 * Trash pile of the store screen: while visible, draws a looping sprite at its cell. It starts
 * hidden.
 */
public final class TutorialTrashBag {
  /**
   * Passed to advanceTime on every painted frame, which is only while visible.
   */
  private long frameDelay = 33;
  private boolean visible;
  private Actor sprite;
  private TutorialScene board;
  private int value;
  private short column;
  private short row;

  public TutorialTrashBag(MainCanvas canvas, TutorialScene board, Actor sprite, short column, short row, int value) {
    this.board = board;
    this.sprite = sprite;
    this.column = column;
    this.row = row;
    this.value = value;
  }

  public final void paint(Graphics g) {
    if (this.visible) {
      // Same isometric cell position as TutorialTrashBin, moved 10 px right and 10 px down.
      this.sprite.setPosition(this.board.anchorX - 21 * (this.row + 1) + 21 * this.column + 10,
          this.board.anchorY + 10 * (this.column + this.row) + 10);
      this.sprite.paint(g, 0, 0);
      // Time does not advance while hidden, so a pile shown again picks up its loop where it
      // stopped.
      this.sprite.advanceTime(this.frameDelay);
    }
  }

  public final boolean isVisible() {
    return this.visible;
  }

  public final int getValue() {
    return this.value;
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }
}
