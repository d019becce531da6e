/*
 * Holds a stove's id, grid row and column, a done flag, and a target id that starts at -1;
 * TeachStoveScreen resumes guests whose kind equals the target id once the stove is done.
 */
package unnamed;

public final class TutorialStove {
    private int targetId;
    private int id;
    private int row;
    private int col;
    private boolean done;

    public TutorialStove(int id, int row, int col) {
        targetId = -1;
        this.id = id;
        this.row = row;
        this.col = col;
    }

    public final int getId() {
        return id;
    }

    public final int getRow() {
        return row;
    }

    public final int getCol() {
        return col;
    }

    public final boolean isDone() {
        return done;
    }

    public final void markDone(boolean value) {
        done = value;
    }

    public final int getTargetId() {
        return targetId;
    }

    public final void setTargetId(int targetId) {
        this.targetId = targetId;
    }
}
