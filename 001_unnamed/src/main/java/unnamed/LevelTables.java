/*
 * Constant tables of game values, each a flat array or an array of fixed-width rows. In the shown
 * code only unitStatsE is read, by CabinetWaiter, which picks a row by board.upgradeLevels[4] and
 * multiplies column 0 by 33 to get a frame count.
 */
package unnamed;

public final class LevelTables {
    /**
     * Ten rows of two ints, with both columns rising from row to row.
     */
    public static final int[][] levelThresholds = {
        {
            30, 3500
        },
        {
            40, 4500
        },
        {
            50, 7500
        },
        {
            65, 10500
        },
        {
            80, 13500
        },
        {
            95, 17500
        },
        {
            105, 19500
        },
        {
            120, 22500
        },
        {
            135, 25000
        },
        {
            155, 28500
        },
    };

    public static final short[][] slotSizes = {
        {
            21, 35
        },
        {
            21, 35
        },
        {
            21, 35
        },
        {
            21, 40
        },
        {
            21, 40
        },
        {
            21, 40
        },
        {
            21, 45
        },
        {
            21, 45
        },
        {
            21, 45
        },
        {
            21, 50
        },
        {
            21, 50
        },
    };

    /**
     * Each unitStats table has exactly three rows, so any index into them must be 0, 1 or 2.
     */
    public static final short[][] unitStatsA = { 
        {
            40, 36, 0,
            5
        },
        {50, 35, 5000, 10},
        {60, 33, 10500, 15},
    };

    public static final short[][] unitStatsB = {
        {25, 0, 5
        },
        {22, 5000, 5
        },
        {18, 10500, 5
        },
    };

    public static final short[][] unitStatsC = {
        {15, 25, 0, 5
        },
        {25, 23, 5000, 10},
        {35, 20, 10500, 15},
    };

    public static final short[][] unitStatsD = {

        {5, 50, 0
        },
        {10, 48, 10500
        },
        {15, 45, 13500},
    };

    /**
     * Row 1 gives 20, so CabinetWaiter paints smoke for 660 frames and completes at frame 693.
     */
    public static final short[][] unitStatsE = {
        {25, 200, 0
        },
        {20, 350, 13500},
        {18, 500, 15500},

    };

    public static final short[][] unitStatsF = {

        {18, 350, 0},
        {20, 500, 14500},
        {25, 800, 18000},
    };

    /**
     * levelTimes and levelFlags both hold seven entries; scoreThresholds holds three and
     * waveDelays ten.
     */
    public static final short[] levelTimes = {
        0, 50, 80, 120, 135, 155, 185
    };
    public static final short[] levelFlags = {
        3, 3, 0, 0, 2, 2, 1
    };
    public static final int[] scoreThresholds = {
        0, 155000, 165000
    };
    public static final int[] waveDelays = {
        25, 30, 30, 40, 40, 40, 50, 50, 60, 60
    };
}
