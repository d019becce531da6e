package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.MainCanvas;

/**
 * Shows a marker animation at its cell, then a working animation with the board's smoke. While
 * working it raises board.gauge and sets delays on guests.
 */
public final class GaugeWaiter {
  private long frameDelay = 33;
  private boolean active;
  private boolean finished;
  /**
   * -1 means idle. After the work ends, phase counts the paint calls made while inactive, until
   * reset.
   */
  private int phase = -1;
  private Actor sprite;
  private Actor markSprite;
  private GameScene board;
  private int cellIndex;
  private short row;
  private short col;
  private int elapsed;

  public GaugeWaiter(MainCanvas canvas, GameScene board, Actor sprite, 
      Actor markSprite, short row, short col, int cellIndex) {
    this.board = board;
    this.sprite = sprite;
    this.markSprite = markSprite;
    this.row = row;
    this.col = col;
    this.cellIndex = cellIndex;
  }

  public final void paint(Graphics g) {
    int x;
    int y;
    if (this.active) {
      // play the marker animation until it reaches its last frame
      if (this.markSprite.frameIndex 
          != (this.markSprite.currentSequence.length / 4) - 1) {
        // Isometric cell position: each column moves 21 px left, each row 21 px right, and both
        // move 10 px down. For example row 1, col 2 gives x = originX - 42, y = originY + 30.
        x = (this.board.originX - ((this.col + 1) * 21))
            + (this.row * 21);
        y = (this.board.originY + ((this.row + this.col) * 10));
        this.markSprite.setPosition(x, y);
        this.markSprite.paint(g, 0, 0);
        // The marker advances by a fixed 40 rather than by frameDelay.
        this.markSprite.advanceTime(40);
        // Set on the first marker frame and cleared only by reset, so it is true from then on,
        // even after deactivation.
        this.finished = true;
      } else {
        // Level 0 uses one smoke position, and every other level uses the other.
        if (this.board.upgradeLevels[0] == 0) {
          this.board.hardSmokeAnim.setPosition(this.board.background.getX() + 65, 
              this.board.background.getY() + 34);
        } else {
          this.board.hardSmokeAnim.setPosition(this.board.background.getX() + 53, 
              this.board.background.getY() + 21);
        }
        this.board.hardSmokeAnim.paint(g, 0, 0);
        
        x = (this.board.originX - ((this.col + 1) * 21))
            + (this.row * 21);
        // The sprite is shifted right by half its width less 5, and raised by half its height plus
        // 5.
        x += (this.sprite.getWidth() / 2) - 5;
        y = (this.board.originY + ((this.row + this.col) * 10));
        y -= (this.sprite.getHeight() / 2) + 5;
        this.sprite.setPosition(x, y);
        this.sprite.paint(g, 0, 0);
        this.sprite.advanceTime(this.frameDelay);
        
        this.board.hardSmokeAnim.advanceTime(this.frameDelay);

        // elapsed is raised before the checks below, so the first working frame sees 1.
        this.elapsed++;

        // every 33 frames the gauge grows by 10, capped at 60
        if (this.elapsed % 33 == 0) {
          this.board.gauge += 10;
        }

        // The clamp also lowers a gauge that was already above 60 before this frame.
        if (this.board.gauge >= 60) {
          this.board.gauge = 60;
        }

        // Integer division: a stat of 45 gives 4, so the smoke rewinds every frame from 120 on and
        // the work ends at 132.
        if (this.elapsed >= 30 * (LevelTables.unitStatsA[this.board.upgradeLevels[0]][0] / 10)) {
          this.board.hardSmokeAnim.frameIndex = 0;
        }

        // A stat below 10 gives 0. The work then ends on the first working frame, and because
        // setActive zeroes elapsed, the guest loop below never runs.
        if (this.elapsed >= 33 * (LevelTables.unitStatsA[this.board.upgradeLevels[0]][0] / 10)) {
          // setActive(false) zeroes elapsed and rewinds all three animations. Phase 0 then counts
          // idle frames.
          this.setActive(false);
          this.phase = 0;
        }

        // Runs once, on the first working frame, and only touches guests that are ready, blocked
        // or stunned and not finished.
        if (this.elapsed == 1) {
        	Guest wait;
          for (int i = 0; i < this.board.guests.size(); i++) {
            wait = (Guest) this.board.guests.elementAt(i);

            if ((wait.isAttaching() || wait.isRushing() 
                || wait.isSwiping()) && !wait.isFinishing()) {
              // moveBy lengthens each matching guest's attach timeout by the stat in column 3.
              wait.moveBy(LevelTables.unitStatsA[this.board.upgradeLevels[0]][3]);
            }
          }
        }
      }
    } else if (this.phase != -1) {
      // phase stays -1 until the first deactivation, and reset puts it back to -1.
      this.phase++;
    }
  }

  public final boolean isActive() {
    return this.active;
  }

  public final boolean isFinished() {
    return this.finished;
  }

  /**
   * reset leaves active and the animations as they are.
   */
  public final void reset() {
    this.finished = false;
    this.phase = -1;
  }
  
  public final void setActive(boolean b) {
    this.active = b;
    this.markSprite.frameIndex = 0;
    this.sprite.frameIndex = 0;
    this.board.hardSmokeAnim.frameIndex = 0;
    this.elapsed = 0;

    System.gc();
  }

  public final int getPhase() {
    return this.phase;
  }

  public final int getCellIndex() {
    return this.cellIndex;
  }
}
