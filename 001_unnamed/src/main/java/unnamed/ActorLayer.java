/*
 * Composes any two of eight orientation codes (0 to 7) through a fixed lookup table, and provides
 * an empty per-cell drawing hook that subclasses may override. composeOrientation uses no state,
 * so it can be called at any time. Code 0 is the identity on either side. Codes 0 to 3 combine
 * only among themselves. A code from 4 to 7 combined with one from 0 to 3 gives 4 to 7, and two
 * codes from 4 to 7 give 0 to 3. The result depends on argument order: composeOrientation(4, 5) is
 * 2, but composeOrientation(5, 4) is 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A drawing layer of an Actor. Also works with the eight possible rotations/orientations for
 * drawing tiles.
 */
public abstract class ActorLayer {
    /**
     * The default does nothing, so a layer that does not override this draws no cells.
     */
    public void drawCell(Graphics g, Actor actor, Actor otherActor, int x, int y, int width, int height, int column, int row) {
    }

    /**
     * Combines two orientations into one.
     */
    public static int composeOrientation(int first, int second) {
        // The outer switch picks the table row from first and each inner switch picks the column
        // from second; first 0 returns second unchanged.
        switch(first) {
            case 0:
                return second;
            case 1:
                // Codes 1, 2 and 3 are each their own inverse (1 with 1 gives 0). Each of them
                // also swaps codes in fixed pairs: here 0 and 1, 2 and 3, 4 and 5, 6 and 7.
                switch(second) {
                    case 0:
                        // Second 0 is the identity on the right, so every row returns first for
                        // it.
                        return first;
                    case 1:
                        return 0;
                    case 2:
                        return 3;
                    case 3:
                        return 2;
                    case 4:
                        return 5;
                    case 5:
                        return 4;
                    case 6:
                        return 7;
                    case 7:
                        return 6;
                    // An out-of-range second always yields 0, as does an out-of-range first at the
                    // final return.
                    default:
                        return 0;
                }
            case 2:
                switch(second) {
                    case 0:
                        return first;
                    case 1:
                        return 3;
                    case 2:
                        return 0;
                    case 3:
                        return 1;
                    case 4:
                        return 6;
                    case 5:
                        return 7;
                    case 6:
                        return 4;
                    case 7:
                        return 5;
                    default:
                        return 0;
                }
            case 3:
                switch(second) {
                    case 0:
                        return first;
                    case 1:
                        return 2;
                    case 2:
                        return 1;
                    case 3:
                        return 0;
                    case 4:
                        return 7;
                    case 5:
                        return 6;
                    case 6:
                        return 5;
                    case 7:
                        return 4;
                    default:
                        return 0;
                }
            case 4:
                // Two codes from 4 to 7 always land in 0 to 3; 4 with itself gives 0, and 4 with 5
                // gives 2.
                switch(second) {
                    case 0:
                        return first;
                    case 1:
                        return 6;
                    case 2:
                        return 5;
                    case 3:
                        return 7;
                    case 4:
                        return 0;
                    case 5:
                        return 2;
                    case 6:
                        return 1;
                    case 7:
                        return 3;
                    default:
                        return 0;
                }
            case 5:
                // Unlike 4 and 7, code 5 is not its own inverse: 5 with 5 gives 3 and 5 with 6
                // gives 0. Code 6 with 6 also gives 3.
                switch(second) {
                    case 0:
                        return first;
                    case 1:
                        return 7;
                    case 2:
                        return 4;
                    case 3:
                        return 6;
                    case 4:
                        return 1;
                    case 5:
                        return 3;
                    case 6:
                        return 0;
                    case 7:
                        return 2;
                    default:
                        return 0;
                }
            case 6:
                switch(second) {
                    case 0:
                        return first;
                    case 1:
                        return 4;
                    case 2:
                        return 7;
                    case 3:
                        return 5;
                    case 4:
                        return 2;
                    case 5:
                        return 0;
                    case 6:
                        return 3;
                    case 7:
                        return 1;
                    default:
                        return 0;
                }
            case 7:
                switch(second) {
                    case 0:
                        return first;
                    case 1:
                        return 5;
                    case 2:
                        return 6;
                    case 3:
                        return 4;
                    case 4:
                        return 3;
                    case 5:
                        return 1;
                    case 6:
                        return 2;
                    case 7:
                        return 0;
                    default:
                        return 0;
                }
        }
        return 0;
    }
}
