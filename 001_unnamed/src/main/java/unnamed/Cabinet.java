/*
 * Holds a fixed position and size set at construction, plus a selection flag and an index that
 * callers may change; the index reads -1 until setIndex is called.
 */
package unnamed;

public final class Cabinet {
    private int x, y, size;
    private boolean selected;
    private int index = -1;

    public Cabinet(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getSize() {
        return size;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }
}
