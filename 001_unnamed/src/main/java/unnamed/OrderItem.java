package unnamed;

/** Pairs a short index with an int value. */
public final class OrderItem {
    private short index;

    private int value;

    public OrderItem(short index, int value) {
        this.index = index;
        this.value = value;
    }

    public final short getIndex() {
        return this.index;
    }

    public final int getValue() {
        return this.value;
    }
}
