/*
 * Draws one sprite at a board tile while visible is set; value is stored for callers to read
 * through getValue.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TutorialTrashBin {
   private TutorialScene board;
   private Sprite sprite;
   private short column;
   private short row;
   private int value;
   private boolean visible;

   public TutorialTrashBin(MainCanvas canvas, TutorialScene board, Sprite sprite, short column, short row, int value) {
      this.board = board;
      this.sprite = sprite;
      this.column = column;
      this.row = row;
      this.value = value;
   }

   public final void paint(Graphics graphics) {
      if(this.visible) {
         // Uses the same tile mapping as TutorialCabinetWaiter: each column step moves 21 px right
         // and 10 px down, and each row step moves 21 px left and 10 px down.
         this.sprite.setPosition(this.board.anchorX - 21 * (this.row + 1) + 21 * this.column, this.board.anchorY + 10 * (this.column + this.row));
         this.sprite.paint(graphics);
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
