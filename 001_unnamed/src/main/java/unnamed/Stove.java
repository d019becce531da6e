/*
 * Holds a key, width and height fixed at construction, plus a selection flag and an index that
 * callers can set freely.
 */
package unnamed;

public final class Stove {
  private int key;
  private int width;
  private int height;
  private boolean selected;
  /**
   * Stays -1 until setIndex is called; selected starts false.
   */
  private int index = -1;

  public Stove(int key, int width, int height) {
    this.key = key;
    this.width = width;
    this.height = height;
  }
  
  public final int getKey() {
    return this.key;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }
  
  public final int getIndex() {
    return this.index;
  }

  public final void setIndex(int index) {
    this.index = index;
  }

  public final boolean isSelected() {
    return this.selected;
  }

  public final void setSelected(boolean b) {
    this.selected = b;
  }
}
