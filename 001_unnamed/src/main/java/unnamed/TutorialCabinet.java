package unnamed;

/**
 * Holds a finished flag and an int value; the constructor arguments are not kept.
 */
public final class TutorialCabinet {
    /**
     * Once true it stays true. Nothing in this class clears it.
     */
    private boolean finished;

    /**
     * Holds -1 until setValue is called.
     */
    private int value;

    /**
     * All three arguments are ignored; value starts at -1.
     */
    public TutorialCabinet(int x, int y, int index) {
        this.value = -1;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * The argument is ignored; this always sets finished to true.
     */
    public final void markFinished(boolean flag) {
        this.finished = true;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
