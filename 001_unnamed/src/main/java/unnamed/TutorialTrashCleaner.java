/*
 * While active, paint shows the marker until its last frame and then the sprite. It counts
 * sprite-stage paints to pace the hiding of tasks in game's trashBins and trashBags. After each
 * paint it notes whether any task is still visible. At the sprite's last frame, that note decides
 * whether the other cleaners in game.trashCleaners are started.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

/**
 * Shows a marker, then a sprite. Every 5th sprite frame it hides one visible task. At the sprite's
 * last frame it may start the other trashCleaners entries, then deactivates itself.
 */
public final class TutorialTrashCleaner {
  private long frameDelay = 33;
  private boolean active;
  private Actor sprite;
  private Actor markSprite;
  private TutorialScene game;
  private int cellIndex;
  private short row;
  private short col;
  private int counter;
  /**
   * Once set, it stays true until setActive, so a task visible on any earlier paint of this
   * activation still counts even if it has been hidden since.
   */
  private boolean anyPending = false;

  public TutorialTrashCleaner(MainCanvas canvas, TutorialScene game, Actor sprite, 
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
      if (this.markSprite.frameIndex == (this.markSprite.currentSequence.length / 4) - 1) {
        x = (this.game.anchorX - ((this.col + 1) * 21)) + (this.row * 21);
        x += (this.sprite.getWidth() / 2) - 5;
        y = (this.game.anchorY + ((this.row + this.col) * 10));
        y -= (this.sprite.getHeight() / 2) + 5;
        this.sprite.setPosition(x, y);
        this.sprite.paint(g, 0, 0);
        this.sprite.advanceTime(this.frameDelay);

        this.counter++;
        // Counter values 5, 10, 15 and so on each hide at most one task. If the chosen list has no
        // visible task, nothing is hidden that time.
        if (this.counter % 5 == 0) {
          int t;
          // A zero result picks trashBins, anything else picks trashBags. Only the first visible task in
          // that list is hidden.
          if (this.game.randomIndex(2) == 0) {
            for (t = 0; t < this.game.trashBins.size(); t++) {
              TutorialTrashBin task = (TutorialTrashBin) this.game.trashBins.elementAt(t);
              if (task.isVisible()) {
                task.setVisible(false);
                break;
              }
            }
          } else {
            for (t = 0; t < this.game.trashBags.size(); t++) {
              TutorialTrashBag task = (TutorialTrashBag) this.game.trashBags.elementAt(t);
              if (task.isVisible()) {
                task.setVisible(false);
                break;
              }
            }
          }
        }

        // Checked after hiding, so a task hidden on this paint is not counted unless anyPending
        // was already true.
        int t;
        for (t = 0; t < this.game.trashBins.size(); t++) {
          TutorialTrashBin task = (TutorialTrashBin) this.game.trashBins.elementAt(t);
          if (task.isVisible()) {
            anyPending = true;
            break;
          }
        }

        for (t = 0; t < this.game.trashBags.size(); t++) {
          TutorialTrashBag task = (TutorialTrashBag) this.game.trashBags.elementAt(t);
          if (task.isVisible()) {
            anyPending = true;
            break;
          }
        }

        if (this.sprite.frameIndex == (this.sprite.currentSequence.length / 4) - 1) {
          if (anyPending) {
            TutorialTrashCleaner taskB;
            for (int i = 0; i < this.game.trashCleaners.size(); i++) {
              taskB = (TutorialTrashCleaner) this.game.trashCleaners.elementAt(i);
              // This cleaner is still active here and so is skipped. The others restart from their
              // marker stage because setActive zeroes their frames.
              if (!taskB.active) {
                taskB.setActive(true);
              }
            }
          }
          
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

  /**
   * Both activating and deactivating clear the frames, counter and anyPending, so a cleaner
   * started by another one begins at the marker stage with no state carried over.
   */
  public final void setActive(boolean b) {
    this.active = b;
    this.markSprite.frameIndex = 0;
    this.sprite.frameIndex = 0;
    this.counter = 0;
    this.anyPending = false;

    System.gc();
  }

  public final int getCellIndex() {
    return this.cellIndex;
  }
}
