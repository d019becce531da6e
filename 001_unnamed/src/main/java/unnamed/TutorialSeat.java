package unnamed;

/**
 * Waiting seat of the store screen. The taken flag marks a guest on it, the occupied flag a
 * newspaper laid on it; both start false.
 */
public final class TutorialSeat {
  private int column;
  private int row;
  private int kind;
  private boolean taken;
  private boolean occupied;

  /**
   * Position and kind have no setters; only the two flags change after construction.
   */
  public TutorialSeat(int column, int row, int kind) {
    this.column = column;
    this.row = row;
    this.kind = kind;
  }

  public final int getColumn() {
    return this.column;
  }

  public final int getRow() {
    return this.row;
  }

  public final int getKind() {
    return this.kind;
  }

  public final boolean isTaken() {
    return this.taken;
  }

  public final void setTaken(boolean taken) {
    this.taken = taken;
  }

  /**
   * Free depends only on the taken flag, so a seat with a newspaper on it still counts as free.
   */
  public final boolean isFree() {
    return !this.taken;
  }

  public final boolean isOccupied() {
    return this.occupied;
  }

  public final void setOccupied(boolean occupied) {
    this.occupied = occupied;
  }
}
