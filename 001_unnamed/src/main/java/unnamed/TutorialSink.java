package unnamed;

/**
 * Service spot of the store screen; the occupied flag marks a guest on it and starts false.
 */
public final class TutorialSink {
  private int column;
  private int row;
  private int kind;
  private boolean occupied;

  /**
   * Position and kind have no setters; only the occupied flag changes after construction.
   */
  public TutorialSink(int column, int row, int kind) {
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

  /**
   * Occupied here marks a guest, not a newspaper as on a seat.
   */
  public final boolean isOccupied() {
    return this.occupied;
  }

  public final void setOccupied(boolean occupied) {
    this.occupied = occupied;
  }
}
