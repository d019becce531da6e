/*
 * Plays a two-part animation on one tile of a TutorialScene board, then a smoke effect, all driven
 * by repeated paint calls. setPlaying(true) starts it: spriteB runs to its last frame, spriteA
 * then plays for 30 paints, and the object switches to finished. While finished, the board's
 * smokeRoomSprite shows for the first 66 counted paints and spriteA holds its last frame until the
 * count reaches 99, when everything resets.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;

public final class TutorialCabinetWaiter {
   private TutorialScene board;
   private Actor spriteA;
   private Actor spriteB;
   private short column;
   private short row;
   private int value;
   private boolean playing;
   private long frameDelay = 33L;
   private int frameCount;
   private boolean finished;

   public TutorialCabinetWaiter(MainCanvas canvas, TutorialScene board, Actor spriteA, Actor spriteB, short column, short row, int value) {
      this.board = board;
      this.spriteA = spriteA;
      this.spriteB = spriteB;
      this.column = column;
      this.row = row;
      this.value = value;
   }

   public final void paint(Graphics graphics) {
      if(this.playing) {

         // Once spriteB reaches its last frame, spriteA takes over
         if(this.spriteB.frameIndex == this.spriteB.currentSequence.length / 4 - 1) {
            // spriteA sits 5 px right of the tile position and is raised by a third of its own
            // height.
            this.spriteA.setPosition(this.board.anchorX - 21 * (this.row + 1) + 21 * this.column + 5, this.board.anchorY + 10 * (this.column + this.row) - this.spriteA.getHeight() / 3);
            this.spriteA.paint(graphics, 0, 0);
            this.spriteA.advanceTimeToEnd(this.frameDelay);
            ++this.frameCount;
            if(this.frameCount >= 30) {
               // setPlaying(false) zeroes frameCount before finished is set, so the finished phase
               // counts from 0 within this same paint call.
               this.setPlaying(false);
               this.finished = true;
            }
         } else {
            // Tile placement example: column 2 and row 1 give x = anchorX - 42 + 42 = anchorX and
            // y = anchorY + 30.
            this.spriteB.setPosition(this.board.anchorX - 21 * (this.row + 1) + 21 * this.column, this.board.anchorY + 10 * (this.column + this.row));
            this.spriteB.paint(graphics, 0, 0);
            this.spriteB.advanceTime(40L);
         }
      }

      if(this.finished) {
         this.board.smokeRoomSprite.setPosition(this.board.background.getX() + 174, this.board.background.getY() + 41);
         if(this.frameCount < 66) {
            this.board.smokeRoomSprite.paint(graphics, 0, 0);
         }

         this.board.smokeRoomSprite.advanceTime(this.frameDelay);
         // Pinned to the last frame index, computed as sequence length / 4 - 1, the same way as
         // for spriteB.
         this.spriteA.frameIndex = this.spriteA.currentSequence.length / 4 - 1;
         this.spriteA.setPosition(this.board.anchorX - 21 * (this.row + 1) + 21 * this.column + 5, this.board.anchorY + 10 * (this.column + this.row) - this.spriteA.getHeight() / 3);
         this.spriteA.paint(graphics, 0, 0);
         ++this.frameCount;
         if(this.frameCount >= 99) {
            this.finished = false;
            this.frameCount = 0;
            this.board.smokeRoomSprite.frameIndex = 0;
            this.setPlaying(false);
         }
      }

   }

   public final boolean isPlaying() {
      return this.playing;
   }

   public final boolean isFinished() {
      return this.finished;
   }

   public final int getValue() {
      return this.value;
   }

   /**
    * Resets both sprites' frames and the count, whether starting or stopping.
    */
   public final void setPlaying(boolean playing) {
      this.playing = playing;
      this.spriteB.frameIndex = 0;
      this.spriteA.frameIndex = 0;
      this.frameCount = 0;
      System.gc();
   }
}
