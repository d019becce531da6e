/*
 * Runs one level of a match-three board of 7 columns by 8 rows. While playing, update is called
 * once per frame: it refills empty cells from the top, slides falling and swapped tokens toward
 * their cells, finds runs of three or more through settleToken and the four findRun helpers, plays
 * break animations and token effects, scores cleared tokens and decides no-move, time-over and
 * level-clear. In the other states update calls drawBoardExit, which drops the columns off screen
 * and then builds the result screen, leaves the level or rebuilds the board. swapTokens starts a
 * player move, and update finishes it by checking the moved tokens or swapping them back. The
 * methods share state through each Token's state code, animStep and effect flags, and through
 * board fields such as boardAtRest, stableFrames, frameTimer and messageSprite, so the order of
 * steps inside update matters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.GameMain;

/**
 * Represents the main game board, managing token grid, sprite effects,
 * rendering, and game state logic.
 */
public final class GameBoard {
    // ------------------------------------------------------------------------
    // Fields (attributes):
    // ------------------------------------------------------------------------
    /** Reference to the main application context */
    GameMain main;
    /** Reference to the main graphics context for rendering */
    Graphics graphics;
    /** Reference to the main game flow manager */
    GameFlow gameFlow;
    /** Sprite sheet with one frame per token type */
    private Sprite tokenSprite;
    /** Per-type token sprites split into quarters for the break animation */
    private Sprite[] tokenFrames;
    //------- Saved sprite for combo effect
    Sprite comboSprite1;
    Sprite comboSprite2;
    Sprite comboSprite3;
    /** Number image */
    Sprite numberSprite;
    //------- Sprites for game effect
    public Sprite2 blinkFxTemplate;
    /**
     * Public, so any class holding this board can read these templates; loadSprites fills all five
     * from numbered sprite files.
     */
    public Sprite2 shineFxTemplate;
    public Sprite2 frozenFxTemplate;
    public Sprite2 curseFxTemplate;
    public Sprite2 popFxTemplate;
    /** Overlay for tokens carrying extra time */
    private Sprite addTimeSprite;
    /** Effect played when an add-time token is cleared */
    private Sprite2 addTimeEffect;
    /** Effect played when cursed tokens change their type */
    private Sprite2 curseChangeEffect;
    /** Effect played when blocked tokens are broken */
    private Sprite2 popBreakEffect;
    /** Effect played when all tokens of one random type are cleared */
    private Sprite2 shineClearEffect;
    /** Sprite for 1st-layer ice status */
    private Sprite ice1Sprite;
    /** Sprite for 2nd-layer ice status */
    private Sprite ice2Sprite;
    /** Overlay for covered tokens */
    private Sprite coverSprite;
    /** Overlay for stone tokens */
    private Sprite stoneMirrorSprite;
    /** Overlay for cursed tokens */
    private Sprite curseMirrorSprite;
    /** Digits drawn on the token overlays */
    private Sprite featNumberSprite;
    /** Digits used on the result screen */
    private Sprite clearingNumberSprite;
    //--------------------------------------------------------------------------

    /** Effect played when a cover counter runs out */
    private Sprite2 effect11;
    /** Effect played when a stone counter runs out */
    private Sprite2 effect05;
    /** Effect played when a curse counter runs out */
    private Sprite2 effect04;
    /** Effect for a frozen token clearing its row and column */
    private Sprite2 effect02;
    /** Fragments of the frozen token effect */
    private Sprite2 effect03;

    /** Flag enabling or disabling match checks after tokens settle */
    private boolean matchCheckEnabled = true;
    /** 2D array holding board tiles */
    private Token[][] tiles;
    /** Offset */
    private int offsetX;
    /**
     * offsetX and offsetY are the board origin plus the margins, set once in the constructor;
     * columnToX, rowToY and their inverses measure every cell from them.
     */
    private int offsetY;
    /** Board margins */
    private int marginX = 5;
    /**
     * Added to the origin in the constructor: 5 px across and 58 px down.
     */
    private int marginY = 58;
    /** Board layout dimensions */
    private int tileSize = 36;
    /**
     * A cell pitch of tileSize + tileGap = 44 px is used by every coordinate conversion, and
     * drawBoardExit treats 44 × 9 = 396 px of drop as off the board.
     */
    private int tileGap = 8;
    /** Combo display coordinates */
    int comboX;
    /**
     * comboX centres comboSprite1 on the screen width and comboY is originY + 400; both are set in
     * loadSprites.
     */
    int comboY;
    /** Current combo chain length */
    int chainCount = 0;
    /** Current combo score */
    int chainScore;
    /** Cleared as soon as a possible move is found; stays set when the board has no move */
    private boolean noMoveFound = true;
    /** Flag indicating whether the no-move message is currently displayed */
    public boolean showingNoMove;
    /** Flag indicating whether all tokens are at rest */
    private boolean boardAtRest = true;
    /** Frame counter used to ensure board state stability after animations */
    int stableFrames;

    /** Target number of tokens to clear for level clear */
    short targetTokens;
    /** Total time of the level in seconds */
    private short timeLeft;
    /** Drop offset of each column when the board leaves the screen */
    private short[] columnOffset;
    /** Score per cleared token by combo length */
    byte[] bonusTable = {10, 15, 20, 25, 30, 35, 40, 45, 50};
    /** Number of cleared tokens */
    byte clearedCount;

    /** Flag indicating whether the level has been cleared */
    boolean cleared;
    /** Flag indicating whether the level has failed */
    boolean failed;
    /** Flag indicating whether the final message box is visible */
    boolean messageVisible;
    /** Time recorded when the last token lands on the filled board */
    public long clearStartTime;
    /** Remaining time (minutes) */
    byte minutes;
    /** Remaining time (seconds) */
    byte seconds;
    /** Bonus time after level clear (in minutes) */
    private byte bonusMinutes;
    /** Bonus time after level clear (in seconds) */
    private byte bonusSeconds;

    /** Currently active message sprite */
    private Sprite messageSprite;
    /** Random token type cleared by the shine effect */
    private int shineTargetId = -1;
    /** Source tile ID for curse effect */
    private int curseTargetId = -1;
    /** Replacement tile ID for curse effect */
    private int curseReplacementId = -1;
    /** Base sprite used for explosion effect */
    private Sprite2 explosionTemplate;
    /** Explosion sprite instances for multiple effects */
    Sprite2[] explosionSprites;
    /** Shared button sprite for result dialog actions */
    private Sprite buttonSprite;
    /** Visual frame index for the result dialog button */
    private byte buttonFrame = 1;
    /** Frame counter, increased once per update */
    private int frameCounter;
    /** Frame counter used for timed message sequencing */
    private int lockFrameCounter;
    /** Flag enabling or disabling repeat checks on new tokens */
    private boolean chainCheckEnabled = true;
    /** Types of the most recently generated tokens */
    private Vector recentTokens;
    /** Flag indicating whether the password screen is shown */
    boolean passwordShown;
    /** Sprite used to display password screen */
    private Sprite passwordSprite;
    /** Background sprite displayed behind the result screen */
    private Sprite backgroundSprite;
    /** Set while a token settles after its move */
    private boolean scoringMatch;
    /** Default frame time used when the game flow reports none */
    private long frameDelay = 33L;
    /** Counts down each frame; animations advance when it reaches zero */
    private long frameTimer = frameDelay;
    long timerLimit = 1600L;
    long timerStart = timerLimit;


    // ------------------------------------------------------------------------
    // Constructor:
    // ------------------------------------------------------------------------
    public GameBoard(GameMain main, Graphics graphics, GameFlow gameFlow, int originX, int originY) {
        // The three collaborators are stored first, because the Tokens created below and the
        // sprite loading both read them.
        this.main = main;
        this.graphics = graphics;
        this.gameFlow = gameFlow;
        // Folding the margins into the origin here lets the coordinate helpers add only the cell
        // pitch. With originX 0, offsetX is 5 and column 2 starts at 5 + 4 + 2 × 44 = 97.
        this.offsetX = originX + marginX;
        this.offsetY = originY + marginY;
        //Create tile (token) array to fill game board
        tiles = new Token[7][8];
        for (byte col = 0; col < 7; col++) {
            // Rows are walked from 7 up to 0, the same order update uses.
            for (byte row = 7; row >= 0; row--) {
                // Each cell gets its own Token, which is handed main, gameFlow and this board.
                tiles[col][row] = new Token(main, gameFlow, this);
            }
        }
        // loadSprites reads tileSize, which its field initializer has already set before this body
        // runs, and uses originY to place the combo text.
        loadSprites(originY);
        // Initialize level parameters
        timeLeft = (short) (480 - (main.savedLevel * 30));
        minutes = (byte) (timeLeft / 60);
        // seconds is what remains after the whole minutes: 450 s gives 7 and 30.
        seconds = (byte) (timeLeft - minutes * 60);
        // The number of tokens to clear grows with level and stage: level 2, stage 3 gives 15 +
        // (10 + 3) × 2 = 41.
        targetTokens = (short) (15 + (main.savedLevel * 5 + main.savedStage) * 2);

        // recentTokens stores token types as strings, which is why update compares its entries
        // with equals("" + type).
        recentTokens = new Vector();
        // One drop distance per column; drawBoardExit advances it, and reset and the board rebuild
        // set it back to zero.
        columnOffset = new short[7];
    }

    // ------------------------------------------------------------------------
    // Initiate sprite variable
    // ------------------------------------------------------------------------
    private void loadSprites(int originY) {
        //Normal original token type
        tokenSprite = main.spriteLoader.createSpriteSized("/images/game/token0.png", tileSize, tileSize);
        main.spriteLoader.createSpriteFromFile("/images/game/chooseframe.png");
        //Draw frames for each Sprite
        tokenFrames = new Sprite[tokenSprite.getFrameSequenceLength()];
        for (int i = 0; i < tokenFrames.length; i++) {
            // Frame i of token0.png starts i × tileSize px across; drawTokenAnim paints frames 0
            // to 3 of each sprite as the four pieces of a breaking token.
            tokenFrames[i] = main.spriteLoader.createSpriteFromRegion("/images/game/token0.png", i * tileSize, 0, tileSize, tileSize, 0, 18, 18);
        }

        //------------ Explosion effects ----------------
        explosionTemplate = Sprite2.loadSprite("01", "/file/newsprite/");
        // Five explosion copies let several explosions play at once; drawEffects paints the copy a
        // Token selects through its explosionIndex.
        explosionSprites = new Sprite2[5];
        for (int i = 0; i < 5; i++) {
            explosionSprites[i] = new Sprite2(explosionTemplate);
            // length / 4 - 1 is the index of the last frame throughout this class. Parking each
            // copy on it marks the copy idle, because drawEffects advances a copy only while it is
            // below that index.
            explosionSprites[i].frameIndex = explosionSprites[i].currentSequence.length / 4 - 1;
        }

        //Combo matching effect
        comboSprite1 = main.spriteLoader.createSpriteFromFile("/images/combo/combo1.png");
        // Centred horizontally on the screen width reported by main.
        comboX = (main.getWidth() / 2) - (comboSprite1.getWidth() / 2);
        // The combo text sits 400 px below originY. The first image is shifted 45 px left of
        // centre so the combo digits can follow it.
        comboY = originY + 400;
        comboSprite1.setPosition(comboX - 45, comboY);
        comboSprite2 = main.spriteLoader.createSprite("/images/combo/combo2.png", 10, 1);
        comboSprite3 = main.spriteLoader.createSpriteFromFile("/images/combo/combo3.png");

        // number images
        numberSprite = main.spriteLoader.createSprite("/images/game/number1.png", 13, 1);
        // featNumberSprite draws the counters on the cover, stone and curse overlays.
        // clearingNumberSprite draws the result-screen figures, and update paints its frame 11
        // between the bonus minutes and seconds.
        featNumberSprite = main.spriteLoader.createSprite("/images/tokenFeat/feat_number.png", 10, 1);
        clearingNumberSprite = main.spriteLoader.createSprite("/images/game/Clearing2.png", 12, 1);

        //------------ Special tile effects ----------------
        blinkFxTemplate = Sprite2.loadSprite("18", "/file/newsprite/");
        shineFxTemplate = Sprite2.loadSprite("20", "/file/newsprite/");
        shineClearEffect = Sprite2.loadSprite("12", "/file/newsprite/");
        curseFxTemplate = Sprite2.loadSprite("22", "/file/newsprite/");
        curseChangeEffect = Sprite2.loadSprite("08", "/file/newsprite/");
        popFxTemplate = Sprite2.loadSprite("21", "/file/newsprite/");
        popBreakEffect = Sprite2.loadSprite("07", "/file/newsprite/");

        //Token feature
        addTimeSprite = main.spriteLoader.createSpriteFromFile("/images/tokenFeat/addTime.png");
        addTimeEffect = Sprite2.loadSprite("06", "/file/newsprite/");
        frozenFxTemplate = Sprite2.loadSprite("19", "/file/newsprite/");
        // effect02 and effect03 are copied by update into each frozen token's frozenSprite and its
        // four frozenParts, so several frozen blasts can run at their own pace.
        effect02 = Sprite2.loadSprite("02", "/file/newsprite/");
        effect03 = Sprite2.loadSprite("03", "/file/newsprite/");
        ice1Sprite = main.spriteLoader.createSpriteFromFile("/images/tokenFeat/ice1.png");
        ice2Sprite = main.spriteLoader.createSpriteFromFile("/images/tokenFeat/ice2.png");
        coverSprite = main.spriteLoader.createSpriteFromFile("/images/tokenFeat/cover.png");
        // effect11, effect05 and effect04 are also copied per tile, into coverEffect, stoneEffect
        // and curseEffect, when a counter on that tile runs out.
        effect11 = Sprite2.loadSprite("11", "/file/newsprite/");
        stoneMirrorSprite = main.spriteLoader.createSpriteFromFile("/images/tokenFeat/stoneMirror.png");
        effect05 = Sprite2.loadSprite("05", "/file/newsprite/");
        curseMirrorSprite = main.spriteLoader.createSpriteFromFile("/images/tokenFeat/curseMirror2.png");
        effect04 = Sprite2.loadSprite("04", "/file/newsprite/");

        // Requests a collection once all images are loaded; this class makes the same request
        // after most large allocations and releases.
        System.gc();
    }

    // ------------------------------------------------------------------------
    // Play sound
    // ------------------------------------------------------------------------
    public final void playSound(String fileName) {
        // Only one sound effect plays at a time. Nothing starts while main.sfxPlayer exists or the
        // application is not running, so repeated requests during one effect are dropped until
        // stopSound releases the player.
        if (main.running && main.sfxPlayer == null) {
            main.sfxPlayer = new SoundPlayer("/sounds/" + fileName, "audio/x-wav");
            main.sfxPlayer.setVolume(GameMain.getVolume());
            main.sfxPlayer.play(1);
        }
    }

    // ------------------------------------------------------------------------
    // Stop sound
    // ------------------------------------------------------------------------
    public final void stopSound() {
        // Releases the shared player so the next playSound can create one; drawEffects calls this
        // when an effect that played broken.WAV finishes.
        if (main.running && main.sfxPlayer != null) {
            main.sfxPlayer.stop();
            main.sfxPlayer = null;
            System.gc();
        }
    }

    // ------------------------------------------------------------------------
    // Reseting each level game
    // ------------------------------------------------------------------------
    public final void reset() {
        // Puts every flag back to the value it has after construction, so the next level starts
        // with match checks, repeat checks and the no-move test enabled.
        matchCheckEnabled = true;
        noMoveFound = true;
        showingNoMove = false;
        boardAtRest = true;
        cleared = false;
        failed = false;
        messageVisible = false;
        chainCheckEnabled = true;
        passwordShown = false;

        scoringMatch = false;

        chainCount = 0;
        chainScore = 0;
        stableFrames = 0;

        // targetTokens and timeLeft are zeroed here and recomputed at the end from main.savedLevel
        // and main.savedStage, using whatever values those hold when reset runs.
        targetTokens = 0;
        timeLeft = 0;
        clearedCount = 0;
        clearStartTime = 0L;

        buttonFrame = 1;
        frameCounter = 0;
        lockFrameCounter = 0;

        // Rewinds only the shine effect; the other board-wide effects keep their frame positions.
        shineClearEffect.frameIndex = 0;

        // update creates the no-move, failed and clear messages only while messageSprite is null,
        // so clearing it here lets the next level show them again.
        if (messageSprite != null) {
            messageSprite = null;
        }
        if (buttonSprite != null) {
            buttonSprite = null;
        }

        System.gc();

        //Rebuild the board
        for (byte col = 0; col < 7; col++) {
            // Zeroing the drop offsets realigns the columns, and fresh Tokens replace any cells
            // that drawBoardExit set to null. update dereferences every cell, so this rebuild must
            // run before play resumes after a result or a failure.
            columnOffset[col] = 0;
            for (byte row = 7; row >= 0; row--) {
                tiles[col][row] = new Token(main, gameFlow, this);
            }
        }

        // Initialize level parameters
        timeLeft = (short) (480 - (main.savedLevel * 30));
        minutes = (byte) (timeLeft / 60);
        seconds = (byte) (timeLeft - minutes * 60);
        targetTokens = (short) (15 + (main.savedLevel * 5 + main.savedStage) * 2);
    } //void reset

    // ------------------------------------------------------------------------
    // Update whole game
    // ------------------------------------------------------------------------
    public final void update() {
        // In play the board is stepped and drawn. The end-of-level checks after the grid block
        // still run while gameFlow.boardPaused is set.
        if (gameFlow.state == gameFlow.statePlay) {
            //Game is running (ongoing)
            if (!gameFlow.boardPaused) {
                // Each frame starts by assuming the board is stuck and at rest; any busy cell or
                // any found move clears these flags during the loop below.
                noMoveFound = true;
                boardAtRest = true;
                // stableFrames counts up every frame and any busy cell sets it back to 0, so the
                // later test stableFrames > 5 needs six calm frames in a row.
                stableFrames++;

                // Columns run left to right and rows from the bottom (7) up to the top (0).
                // Bottom-up order lets a gap climb a whole column in one frame: when row r is
                // empty the token at r − 1 drops into it, row r − 1 becomes empty and is filled
                // from r − 2 on the next pass, and so on until row 0 generates a new token.
                for (byte col = 0; col < 7; col++) {
                    for (byte row = 7; row >= 0; row--) {
                        //Screen position of the token
                        int tileX = columnToX(col);
                        int tileY = rowToY(row);
                        if (tiles[col][row].isEmpty()) {
                            if (row == 0) {
                                //Top row: generate a new token
                                if (tiles[col][0].type == -1) {
                                    // With the repeat check on, a new type is rolled again until
                                    // it passes the rules below; the loop ends as soon as roll
                                    // gives a type that breaks neither rule.
                                    if (chainCheckEnabled) {
                                        // Regenerate while the new type repeats too often
                                        boolean repeated;
                                        do {
                                            tiles[col][0].roll();
                                            int newType = tiles[col][0].type;
                                            repeated = false;
                                            // Once more than two types are stored, a type equal to
                                            // both of the last two is refused: after "3", "3", a
                                            // roll of 3 is rolled again. With more than 13 stored,
                                            // a type equal to the entries at index 0 and 7 is
                                            // refused too.
                                            if (recentTokens.size() > 2) {
                                                if (recentTokens.elementAt(recentTokens.size() - 1).equals("" + newType)
                                                        && recentTokens.elementAt(recentTokens.size() - 2).equals("" + newType)) {
                                                    repeated = true;
                                                } else if (recentTokens.size() > 13
                                                        && recentTokens.elementAt(0).equals("" + newType)
                                                        && recentTokens.elementAt(7).equals("" + newType)) {
                                                    repeated = true;
                                                }
                                            }
                                        } while (repeated);
                                        //Save current token to recent group
                                        if (recentTokens.size() >= 14) {
                                            // At 14 entries the oldest is dropped before adding,
                                            // so the window holds the last 14 generated types, and
                                            // index 0 and index 7 sit 14 and 7 generations back
                                            // from the type being checked.
                                            recentTokens.removeElementAt(0);
                                            recentTokens.addElement("" + tiles[col][0].type);
                                        } else {
                                            recentTokens.addElement("" + tiles[col][0].type);
                                        }
                                    } else {
                                        //Randomly generate token type (can be the same)
                                        tiles[col][0].roll();
                                    }
                                }
                            } else if ((tiles[col][row - 1].type != -1) && (tiles[col][row - 1].moveY == 0) && (tiles[col][row - 1].moveX == 0)) {
                                //Move the token above down into this cell
                                Token temp = tiles[col][row];
                                // Only the Token objects change places; the emptied Token moves up
                                // to row − 1, where the next pass of the loop fills it.
                                tiles[col][row] = tiles[col][row - 1];
                                tiles[col][row - 1] = temp;
                                // State 11 marks a falling token. It is drawn 40 px above its new
                                // cell and closes the gap at 20 px per frame, landing after two
                                // frames.
                                tiles[col][row].state = 11;
                                tiles[col][row].moveY = -40;
                            }
                        }

                        //Token still moving towards its cell
                        if (!tiles[col][row].isAtRest()) {
                            // Horizontal offsets shrink by 10 px per frame, and vertical ones by
                            // 10, or by 20 while falling. An offset reaches zero only if it is a
                            // multiple of its step, as the -40 given to falling tokens is.
                            tileX = tileX + tiles[col][row].moveX;
                            tileY = tileY + tiles[col][row].moveY;
                            //Horizonal movement -----
                            if (tiles[col][row].moveX > 0) {
                                tiles[col][row].moveX -= 10;
                            } else if (tiles[col][row].moveX < 0) {
                                tiles[col][row].moveX += 10;
                            }
                            //Vertical movement, faster while falling ---------
                            int step = 10;
                            if (tiles[col][row].state == 11) {
                                step = 20;
                            }
                            if (tiles[col][row].moveY > 0) {
                                tiles[col][row].moveY -= step;
                            } else if (tiles[col][row].moveY < 0) {
                                tiles[col][row].moveY += step;
                            }
                            //Movement has ended
                            if (tiles[col][row].isAtRest()) {
                                // States 1 to 4 are tokens arriving by a swap. While matchCheckEnabled
                                // is set they are checked for matches at once; otherwise they only
                                // come to rest.
                                if (tiles[col][row].state > 0 && tiles[col][row].state <= 4) {
                                    if (matchCheckEnabled) {
                                        // scoringMatch is set only around this call, so
                                        // settleToken flags bigMatch only for runs formed by a
                                        // token arriving from a swap.
                                        scoringMatch = true;
                                        settleToken(col, row);
                                        scoringMatch = false;
                                    } else {
                                        tiles[col][row].state = 0;
                                    }
                                } else if (tiles[col][row].state == 9 || (tiles[col][row].state == 11 && (row >= 7 || tiles[col][row + 1].state == 0))) {
                                    // A falling token becomes ordinary (state 0) once it lands on
                                    // the bottom row or on a settled token. One that lands on
                                    // another falling token keeps state 11, which findRunLeft and
                                    // findRunRight skip.
                                    tiles[col][row].state = 0;
                                }
                                //When the last tile lands on the board
                                if (clearStartTime == 0L && col == 6 && row == 0) {
                                    // Cell (6, 0) is the last cell visited, so this records the
                                    // moment a moving top-right token first comes to rest.
                                    // clearStartTime stays set until reset or the board rebuild in
                                    // drawBoardExit zeroes it.
                                    clearStartTime = System.currentTimeMillis();
                                    System.gc();
                                }
                            }
                        } else if (!tiles[col][row].isEmpty()) {
                            //Check if tile can be swapped
                            if (tiles[col][row].isSwappingBack()) {
                                // States 5 to 8 name the neighbour the token swapped with: 5 the
                                // cell above, 6 the cell below, 7 the left and 8 the right.
                                // settleToken produces these codes by adding 4 to the state of a
                                // swapping token that formed no run.
                                Token tempTile = null;
                                switch (tiles[col][row].state) {
                                    case 5:
                                        tempTile = tiles[col][row - 1];
                                        break;
                                    case 6:
                                        tempTile = tiles[col][row + 1];
                                        break;
                                    case 7:
                                        tempTile = tiles[col - 1][row];
                                        break;
                                    case 8:
                                        tempTile = tiles[col + 1][row];
                                        break;
                                    default:
                                        break;
                                }
                                //If both tiles can be swapped
                                if (tempTile.isSwappingBack()) {
                                    // Saved before the exchange, because exchange takes it as the
                                    // direction to move back.
                                    byte state = tiles[col][row].state;
                                    // The swap back happens only when neither token has ice, the
                                    // same rule swapTokens uses for the forward swap.
                                    if (!tiles[col][row].hasIce1 && !tempTile.hasIce1 && !tiles[col][row].hasIce2 && !tempTile.hasIce2) {
                                        //Backup data
                                        int t1type = tiles[col][row].type;
                                        boolean t1hasBlink = tiles[col][row].hasBlink;
                                        boolean t1hasAddTime = tiles[col][row].hasAddTime;
                                        boolean t1hasShine = tiles[col][row].hasShine;
                                        boolean t1hasFrozen = tiles[col][row].hasFrozen;
                                        boolean t1hasCurseMark = tiles[col][row].hasCurseMark;
                                        boolean t1hasPop = tiles[col][row].hasPop;
                                        boolean t1hasCover = tiles[col][row].hasCover;
                                        byte t1coverTimer = tiles[col][row].coverTimer;
                                        boolean t1hasStone = tiles[col][row].hasStone;
                                        byte t1stoneTimer = tiles[col][row].stoneTimer;
                                        boolean t1hasCurse = tiles[col][row].hasCurse;
                                        byte t1curseTimer = tiles[col][row].curseTimer;
                                        long t1timerStart = tiles[col][row].timerStart;
                                        int t1timerCount = tiles[col][row].timerCount;

                                        // The effect sprites travel with the data, so each effect
                                        // keeps drawing over the token it belongs to.
                                        Sprite2 t1blinkFx = tiles[col][row].blinkFx;
                                        Sprite2 t1shineFx = tiles[col][row].shineFx;
                                        Sprite2 t1frozenFx = tiles[col][row].frozenFx;
                                        Sprite2 t1curseFx = tiles[col][row].curseFx;
                                        Sprite2 t1popFx = tiles[col][row].popFx;
                                        //Swap data
                                        tiles[col][row].type = tempTile.type;
                                        tempTile.type = t1type;

                                        tiles[col][row].hasBlink = tempTile.hasBlink;
                                        tempTile.hasBlink = t1hasBlink;
                                        tiles[col][row].hasAddTime = tempTile.hasAddTime;
                                        tempTile.hasAddTime = t1hasAddTime;
                                        tiles[col][row].hasShine = tempTile.hasShine;
                                        tempTile.hasShine = t1hasShine;
                                        tiles[col][row].hasFrozen = tempTile.hasFrozen;
                                        tempTile.hasFrozen = t1hasFrozen;
                                        tiles[col][row].hasCurseMark = tempTile.hasCurseMark;
                                        tempTile.hasCurseMark = t1hasCurseMark;
                                        tiles[col][row].hasPop = tempTile.hasPop;
                                        tempTile.hasPop = t1hasPop;
                                        tiles[col][row].hasCover = tempTile.hasCover;
                                        tempTile.hasCover = t1hasCover;
                                        tiles[col][row].coverTimer = tempTile.coverTimer;
                                        tempTile.coverTimer = t1coverTimer;
                                        tiles[col][row].hasStone = tempTile.hasStone;
                                        tempTile.hasStone = t1hasStone;
                                        tiles[col][row].stoneTimer = tempTile.stoneTimer;
                                        tempTile.stoneTimer = t1stoneTimer;
                                        tiles[col][row].hasCurse = tempTile.hasCurse;
                                        tempTile.hasCurse = t1hasCurse;
                                        tiles[col][row].curseTimer = tempTile.curseTimer;
                                        tempTile.curseTimer = t1curseTimer;
                                        tiles[col][row].timerStart = tempTile.timerStart;
                                        tempTile.timerStart = t1timerStart;
                                        tiles[col][row].timerCount = tempTile.timerCount;
                                        tempTile.timerCount = t1timerCount;

                                        tiles[col][row].blinkFx = tempTile.blinkFx;
                                        tempTile.blinkFx = t1blinkFx;
                                        tiles[col][row].shineFx = tempTile.shineFx;
                                        tempTile.shineFx = t1shineFx;
                                        tiles[col][row].frozenFx = tempTile.frozenFx;
                                        tempTile.frozenFx = t1frozenFx;
                                        tiles[col][row].curseFx = tempTile.curseFx;
                                        tempTile.curseFx = t1curseFx;
                                        tiles[col][row].popFx = tempTile.popFx;
                                        tempTile.popFx = t1popFx;
                                        //------------------------------------------------------------------------
                                        //Set position and other data
                                        tempTile.exchange(tiles[col][row].exchange(state));
                                        // State 0 here means the swap back is finished. When the
                                        // pair comes to rest, the state-0 check below looks for
                                        // runs instead of taking the swap path for states 1 to 4.
                                        tiles[col][row].state = 0;    // swap over
                                        tempTile.state = 0;
                                    }
                                } else if (tempTile.state == 10) {
                                    // The neighbour was emptied (state 10) before it could swap
                                    // back, so this token simply comes to rest.
                                    tiles[col][row].state = 0;
                                }
                            }
                            // Every resting token in state 0 is checked for runs on every frame,
                            // which is how runs formed by falling tokens are found without a
                            // separate pass.
                            if (matchCheckEnabled && tiles[col][row].state == 0) {
                                settleToken(col, row);
                            }
                        }

                        //Look for a possible move ------------------------------
                        if (noMoveFound) {
                            // The search stops at the first cell that proves the board is not
                            // stuck. Any moving, empty or breaking cell, or any token with a move,
                            // clears noMoveFound, and the rest of the board is skipped.
                            if (!tiles[col][row].isAtRest()) {
                                noMoveFound = false;
                            } else if (tiles[col][row].type != -1 && tiles[col][row].state != 13) {
                                // Each test imagines this token moved one step and asks whether it
                                // would complete a run of three in the target cell, counting only
                                // the target's neighbours.
                                int type = tiles[col][row].type;
                                boolean moveFound = false;
                                // Stone and iced tokens cannot move, and a neighbour with ice
                                // cannot take their place.
                                if (!tiles[col][row].isStone() && !tiles[col][row].hasOneIceLayer() && !tiles[col][row].hasTwoIceLayers()) {
                                    // move one column left
                                    if (col > 0 && !tiles[col - 1][row].hasOneIceLayer() && !tiles[col - 1][row].hasTwoIceLayers()) {
                                        // Horizontal: two matching tokens directly left of the
                                        // target cell. A token at column 4 moving to column 3,
                                        // with matches at columns 1 and 2, gives 3 − findRunLeft =
                                        // 3 − 1 = 2. Vertical: matching tokens above and below the
                                        // target that span two rows. findRunTop's 100 makes that
                                        // span negative when a same-type token blocks it.
                                        if ((col - 1) - findRunLeft(type, col - 1, row) >= 2) {
                                            moveFound = true;
                                        } else if (findRunBottom(type, col - 1, row) - findRunTop(type, col - 1, row) >= 2) {
                                            moveFound = true;
                                        }
                                    }
                                    // move one column right
                                    if (!moveFound && col < 6 && !tiles[col + 1][row].hasOneIceLayer() && !tiles[col + 1][row].hasTwoIceLayers()) {
                                        // Mirror of the left move: two matching tokens to the
                                        // right of the target cell, or a vertical span of two
                                        // through it.
                                        if (findRunRight(type, col + 1, row) - (col + 1) >= 2) {
                                            moveFound = true;
                                        } else if (findRunBottom(type, col + 1, row) - findRunTop(type, col + 1, row) >= 2) {
                                            moveFound = true;
                                        }
                                    }
                                    // move one row up
                                    if (!moveFound && row > 0 && !tiles[col][row - 1].hasOneIceLayer() && !tiles[col][row - 1].hasTwoIceLayers()) {
                                        // Moving up: a horizontal span of two through the target,
                                        // or two matching tokens above it. The cell below is the
                                        // one being vacated, so it is not counted.
                                        if (findRunRight(type, col, row - 1) - findRunLeft(type, col, row - 1) >= 2) {
                                            moveFound = true;
                                        } else if ((row - 1) - findRunTop(type, col, row - 1) >= 2) {
                                            moveFound = true;
                                        }
                                    }
                                    // move one row down
                                    if (!moveFound && row < 7 && !tiles[col][row + 1].hasOneIceLayer() && !tiles[col][row + 1].hasTwoIceLayers()) {
                                        // Moving down: a horizontal span through the target, or
                                        // two matching tokens below it.
                                        if (findRunRight(type, col, row + 1) - findRunLeft(type, col, row + 1) >= 2) {
                                            moveFound = true;
                                        } else if (findRunBottom(type, col, row + 1) - (row + 1) >= 2) {
                                            moveFound = true;
                                        }
                                    }
                                }
                                if (moveFound) {
                                    noMoveFound = false;
                                }
                            } else {
                                // An empty or breaking cell means the board is still changing, so
                                // it does not count as stuck.
                                noMoveFound = false;
                            }
                        }

                        //Board is still busy
                        if (!tiles[col][row].isAtRest() || tiles[col][row].type == -1 || tiles[col][row].state == 13) {
                            // A moving, empty or breaking cell keeps the board busy and restarts
                            // the calm-frame count that the end checks wait for.
                            boardAtRest = false;
                            stableFrames = 0;
                        }

                        // State 13 marks a breaking token. drawTokenAnim draws its pieces, and
                        // once animStep reaches 4 the token's special effects fire and the cell is
                        // either emptied or loses one ice layer.
                        if (tiles[col][row].state == 13) {
                            //Draw tile animation
                            this.drawTokenAnim(tiles[col][row], col, row, tileX, tileY);
                            //Break animation finished
                            if (tiles[col][row].animStep >= 4) {
                                //Shine: clear all tokens of a random type -----
                                if (shineTargetId == -1 && tiles[col][row].hasShine && !tiles[col][row].shineDone) {
                                    //Set range 0 to 5
                                    shineTargetId = GameMain.randomInt(6);
                                    // Rewinds shineClearEffect only if it already reached its end frame,
                                    // so a shine still playing is not restarted.
                                    if (shineClearEffect.frameIndex >= shineClearEffect.currentSequence.length / 4 - 2) {
                                        shineClearEffect.frameIndex = 0;
                                    }
                                    // Marks every token of the chosen type; drawEffects plays
                                    // shineClearEffect over each one and then puts it into state
                                    // 13 to break.
                                    for (byte col2 = 0; col2 < 7; col2++) {
                                        for (byte row2 = 7; row2 >= 0; row2--) {
                                            if (tiles[col2][row2].type == shineTargetId && !tiles[col2][row2].shineDone) {
                                                tiles[col2][row2].shineDone = true;
                                            }
                                        }
                                    }
                                    // This token is marked even when its own type differs, so it
                                    // does not trigger another shine.
                                    tiles[col][row].shineDone = true;
                                    shineTargetId = -1;
                                }
                                //Curse mark: change tokens of this type into another type --------------------
                                if (tiles[col][row].hasCurseMark && !tiles[col][row].curseDone) {
                                    // Rewinds the shared change effect only if it has finished, so
                                    // a change already playing is not restarted.
                                    if (curseChangeEffect.frameIndex >= curseChangeEffect.currentSequence.length / 4 - 1) {
                                        curseChangeEffect.frameIndex = 0;
                                    }
                                    // The cursed type is this token's own type.
                                    curseTargetId = tiles[col][row].type;
                                    // The replacement is drawn from 0 to 5, with one redraw when
                                    // it equals the cursed type. curseReplacementId is one
                                    // board-wide value, which drawEffects reads when each marked
                                    // token's change ends.
                                    curseReplacementId = GameMain.randomInt(6);
                                    if (curseReplacementId == curseTargetId) {
                                        curseReplacementId = GameMain.randomInt(6);
                                    }
                                    // Marks every token of the cursed type, this one included;
                                    // drawEffects retypes them when curseChangeEffect ends.
                                    for (byte col2 = 0; col2 < 7; col2++) {
                                        for (byte row2 = 7; row2 >= 0; row2--) {
                                            if (tiles[col2][row2].type == curseTargetId && !tiles[col2][row2].curseDone) {
                                                tiles[col2][row2].curseDone = true;
                                            }
                                        }
                                    }
                                    tiles[col][row].curseDone = true;
                                }
                                //Pop: break all blocked tokens --------------------
                                if (tiles[col][row].hasPop) {
                                    // Same rewind rule as the curse change effect.
                                    if (popBreakEffect.frameIndex >= popBreakEffect.currentSequence.length / 4 - 1) {
                                        popBreakEffect.frameIndex = 0;
                                    }
                                    for (byte col2 = 0; col2 < 7; col2++) {
                                        for (byte row2 = 7; row2 >= 0; row2--) {
                                            // Pop marks every blocked token with popDone: stones
                                            // (type 6), ice, cover, stone and curse overlays.
                                            // drawEffects then breaks them all.
                                            if ((tiles[col2][row2].type == 6 || tiles[col2][row2].hasIce1 || tiles[col2][row2].hasIce2 || tiles[col2][row2].hasCover || tiles[col2][row2].hasStone || tiles[col2][row2].hasCurse)
                                                    && !tiles[col2][row2].popDone) {
                                                tiles[col2][row2].popDone = true;
                                            }
                                        }
                                    }
                                    // Pop clears its own flag at once, so it fires a single time,
                                    // while shine and curse rely on their done flags.
                                    tiles[col][row].hasPop = false;
                                }
                                // Frozen: clear the whole row and column -------------------------------------------
                                if (tiles[col][row].hasFrozen && tiles[col][row].frozenSprite == null) {
                                    // frozenSprite becomes non-null here, which stops this block
                                    // from running again for the same token on later frames.
                                    tiles[col][row].frozenSprite = new Sprite2(effect02);
                                    tiles[col][row].frozenSprite.setOffset(tileX, tileY);
                                    // Four fragment copies, each playing its own sequence 0 to 3,
                                    // all placed at the token.
                                    for (int i = 0; i < 4; i++) {
                                        tiles[col][row].frozenParts[i] = new Sprite2(effect03);
                                        tiles[col][row].frozenParts[i].setOffset(tileX, tileY);
                                        tiles[col][row].frozenParts[i].setSequence(i);
                                    }
                                    // The whole row and the whole column, this token included, go
                                    // to state 13 at animStep 0 with heldByFrozen set. Their break
                                    // animation plays, but the clear below waits until drawEffects
                                    // ends the frozen blast and releases the hold.
                                    for (byte col2 = 0; col2 < 7; col2++) {
                                        tiles[col2][row].state = 13;
                                        tiles[col2][row].animStep = 0;
                                        tiles[col2][row].heldByFrozen = true;
                                    }
                                    for (byte row2 = 7; row2 >= 0; row2--) {
                                        tiles[col][row2].state = 13;
                                        tiles[col][row2].animStep = 0;
                                        tiles[col][row2].heldByFrozen = true;
                                    }
                                    playSound("broken.WAV");
                                }
                                //Clear the token ------------------------
                                if (!tiles[col][row].hasIce1 && !tiles[col][row].hasIce2 && !tiles[col][row].hasFrozen && !tiles[col][row].heldByFrozen) {
                                    // Clearing puts the token's flags and counters back to their
                                    // defaults. Type -1 marks the cell empty, the cover and stone
                                    // counters return to 10 and the curse counter to 30, the same
                                    // values used when those counters run out.
                                    Token tile = tiles[col][row];
                                    tile.hasBlink = false;
                                    tile.hasAddTime = false;
                                    tile.hasCurseMark = false;
                                    tile.hasCover = false;
                                    tile.hasStone = false;
                                    tile.hasCurse = false;
                                    tile.popDone = false;

                                    tile.type = -1;
                                    tile.bonusKind = -1;
                                    tile.blockerKind = -1;
                                    tile.coverTimer = 10;
                                    tile.stoneTimer = 10;
                                    tile.curseTimer = 30;

                                    tile.timerCount = 0;
                                    tile.timerStart = 0L;
                                    tile.animStep = 0;
                                    // State 10 marks an empty cell that update refills from above
                                    // or regenerates at row 0.
                                    tile.state = 10; //Empty cell after clear
                                    // Reset visual effects ---------
                                    if (tile.blinkFx != null) {
                                        if (tile.gameFlow.state == tile.gameFlow.statePlay) {
                                            tile.board.clearedCount++;
                                        }
                                        tile.blinkFx = null;
                                    }
                                    if (tile.shineFx != null) {
                                        tile.shineFx = null;
                                    }
                                    if (tile.curseFx != null) {
                                        tile.curseFx = null;
                                    }
                                    if (tile.popFx != null) {
                                        tile.popFx = null;
                                    }
                                    if (tile.frozenFx != null) {
                                        tile.frozenFx = null;
                                    }
                                    // Score by combo length ---------------------
                                    if (tile.gameFlow.state == tile.gameFlow.statePlay) {
                                        // The score per token depends on the current chain. A
                                        // chainCount of 1 to 9 picks bonusTable[chainCount − 1],
                                        // so a first link scores 10 and a third scores 20; a
                                        // chainCount of 0, or of 10 and above, scores 50.
                                        if ((tile.board.chainCount > 0) && (tile.board.chainCount < 10)) {
                                            tile.main.savedScore += tile.board.bonusTable[tile.board.chainCount - 1];
                                            tile.gameFlow.stageScore += tile.board.bonusTable[tile.board.chainCount - 1];
                                        } else {
                                            tile.main.savedScore += 50;
                                            tile.gameFlow.stageScore += 50;
                                        }

                                        // Both totals are capped at 999999999.
                                        if (tile.main.savedScore > 999999999) {
                                            tile.main.savedScore = 999999999;
                                        }
                                        if (tile.gameFlow.stageScore > 999999999) {
                                            tile.gameFlow.stageScore = 999999999;
                                        }
                                        //Longest combo, shown on the result screen
                                        if (tile.board.chainCount >= tile.gameFlow.maxCombo) {
                                            tile.gameFlow.maxCombo = tile.board.chainCount;
                                        }
                                    }
                                }

                                //Melt one ice layer-------
                                if (tiles[col][row].hasIce1) {
                                    // Ice is not emptied: a token with ice1 loses it, one with
                                    // ice2 drops to ice1, and state 0 puts it back in play. The
                                    // ice1 check runs first, so a token with both flags keeps only
                                    // ice1 after one break.
                                    tiles[col][row].state = 0;
                                    tiles[col][row].hasIce1 = false;
                                    tiles[col][row].animStep = 0;
                                }
                                if (tiles[col][row].hasIce2) {
                                    tiles[col][row].state = 0;
                                    tiles[col][row].hasIce1 = true;
                                    tiles[col][row].hasIce2 = false;
                                    tiles[col][row].animStep = 0;
                                }
                            }
                        }

                        // Empty cells draw nothing. Overlays follow the token's moving position
                        // and are drawn 6 px up and left of it, or 10 px left and 4 px up for
                        // curse.
                        if (tiles[col][row].type != -1) {
                            //Draw token image------
                            if (tiles[col][row].state != 13) {
                                // A breaking token is drawn in pieces by drawTokenAnim, so its
                                // whole image is skipped.
                                tokenSprite.setFrame(tiles[col][row].type);
                                tokenSprite.setPosition(tileX, tileY);
                                tokenSprite.paint(graphics);
                            }
                            // The add-time overlay disappears once its effect has been triggered.
                            if (tiles[col][row].hasAddTime && !tiles[col][row].addTimeDone) {
                                addTimeSprite.setPosition(tileX - 6, tileY - 6);
                                addTimeSprite.paint(graphics);
                            }
                            //Display ice layer -----
                            if (tiles[col][row].hasIce1) {
                                ice1Sprite.setPosition(tileX - 6, tileY - 6);
                                ice1Sprite.paint(graphics);
                            }
                            if (tiles[col][row].hasIce2) {
                                ice2Sprite.setPosition(tileX - 6, tileY - 6);
                                ice2Sprite.paint(graphics);
                            }
                            //Cover -----
                            if (tiles[col][row].hasCover) {
                                coverSprite.setPosition(tileX - 6, tileY - 6);
                                coverSprite.paint(graphics);
                                // Counters below 10 get an extra frame-0 glyph, painted one digit
                                // width to the left of the counter's x position.
                                SpriteFactory.drawNumber(graphics, featNumberSprite, tiles[col][row].coverTimer, coverSprite.getX() + 25, coverSprite.getY() + 18, featNumberSprite.getWidth());
                                if (tiles[col][row].coverTimer < 10) {
                                    featNumberSprite.setFrame(0);
                                    featNumberSprite.setPosition(coverSprite.getX() + 25 - featNumberSprite.getWidth(), coverSprite.getY() + 18);
                                    featNumberSprite.paint(graphics);
                                }
                            }
                            //Stone-----
                            if (tiles[col][row].hasStone) {
                                stoneMirrorSprite.setPosition(tileX - 6, tileY - 6);
                                stoneMirrorSprite.paint(graphics);
                                SpriteFactory.drawNumber(graphics, featNumberSprite, tiles[col][row].stoneTimer, stoneMirrorSprite.getX() + 24, stoneMirrorSprite.getY() + 18, featNumberSprite.getWidth());
                                if (tiles[col][row].stoneTimer < 10) {
                                    featNumberSprite.setFrame(0);
                                    featNumberSprite.setPosition(stoneMirrorSprite.getX() + 24 - featNumberSprite.getWidth(), stoneMirrorSprite.getY() + 18);
                                    featNumberSprite.paint(graphics);
                                }
                            }
                            //Curse -----
                            if (tiles[col][row].hasCurse) {
                                // The curse overlay uses its own offset (-10, -4), and its counter
                                // sits 30 px across instead of 24 or 25.
                                curseMirrorSprite.setPosition(tileX - 10, tileY - 4);
                                curseMirrorSprite.paint(graphics);
                                SpriteFactory.drawNumber(graphics, featNumberSprite, tiles[col][row].curseTimer, curseMirrorSprite.getX() + 30, curseMirrorSprite.getY() + 18, featNumberSprite.getWidth());
                                if (tiles[col][row].curseTimer < 10) {
                                    featNumberSprite.setFrame(0);
                                    featNumberSprite.setPosition(curseMirrorSprite.getX() + 30 - featNumberSprite.getWidth(), curseMirrorSprite.getY() + 18);
                                    featNumberSprite.paint(graphics);
                                }
                            }
                            //Position Tile Feature(s) Effects -----
                            if (tiles[col][row].curseFx != null) {
                                // Per-tile effects are only positioned here; drawEffects paints
                                // them after the whole grid, so they sit on top of every token.
                                tiles[col][row].curseFx.setOffset(tileX, tileY);
                            }
                            if (tiles[col][row].popFx != null) {
                                tiles[col][row].popFx.setOffset(tileX, tileY);
                            }
                            if (tiles[col][row].shineFx != null) {
                                tiles[col][row].shineFx.setOffset(tileX, tileY);
                            }
                            if (tiles[col][row].frozenFx != null) {
                                tiles[col][row].frozenFx.setOffset(tileX, tileY);
                            }
                            if (tiles[col][row].hasBlink && tiles[col][row].blinkFx != null) {
                                tiles[col][row].blinkFx.setOffset(tileX, tileY);
                            }
                        }//if Not Null
                    }//row
                }//col

                // Draw effects---------------------
                drawEffects();

                //Board at rest: show the no-move message
                if (stableFrames > 5 && boardAtRest) {
                    // The no-move message needs six calm frames, a board that is still stuck, a
                    // level that is not cleared and no other message showing.
                    if (!showingNoMove) {
                        if (noMoveFound && !cleared && messageSprite == null) {
                            messageSprite = main.spriteLoader.createSpriteFromFile("/images/gameWord/gh_nomove.png");
                            messageSprite.setPosition(offsetX + (320 - messageSprite.getWidth()) / 2, offsetY + (352 - messageSprite.getHeight()) / 2);
                            showingNoMove = true;
                            // Turns the repeat check back on and empties the history, so the
                            // rebuilt board starts with a fresh window.
                            chainCheckEnabled = true;
                            lockFrameCounter = 0;
                            recentTokens.removeAllElements();
                        }
                    } else if (!messageVisible) {
                        // On later frames the message is painted and counted. After 8 painted
                        // frames gameFlow moves to stateNext, which drawBoardExit answers by
                        // dropping the board and building a new one.
                        if (messageSprite != null) {
                            messageSprite.paint(graphics);
                            lockFrameCounter++;
                        }
                        if (lockFrameCounter > 7) {
                            lockFrameCounter = 0;
                            gameFlow.state = gameFlow.stateNext;
                        }
                    }
                }
                // Leaves the drawing colour red on the shared Graphics for whatever paints next.
                graphics.setColor(255, 0, 0);
            }

            //Check if level is cleared or failed:----
            if (stableFrames > 5 && boardAtRest) {
                // Time over: the clock shows 0:00 and fewer than targetTokens blinking tokens were
                // cleared. The first calm frame creates the failed message. Later frames paint it
                // and, on a press, replace it with the failed notice and an OK button.
                if (minutes == 0 && seconds == 0 && clearedCount < targetTokens) {
                    // Time over ---------------------------------------
                    if (!messageVisible) {
                        if (messageSprite == null) {
                            messageSprite = main.spriteLoader.createSpriteFromFile("/images/gameWord/gh_failed.png");
                            messageSprite.setPosition(offsetX + (320 - messageSprite.getWidth()) / 2, offsetY + (352 - messageSprite.getHeight()) / 2);
                            // Setting failed here is what lets the OK press at the end of update
                            // move to stateFailed.
                            failed = true;
                            lockFrameCounter = 0;
                        } else {
                            messageSprite.paint(graphics);
                            // lockFrameCounter > 0 ignores a press on the first frame the message
                            // is painted.
                            if (GameMain.pointerDown && lockFrameCounter > 0) {
                                //Replace it with the next message
                                messageSprite = null;
                                if (messageSprite == null) {
                                    messageSprite = main.spriteLoader.createSpriteFromFile("/images/gameWord/failedreadme.png");
                                    messageSprite.setPosition(offsetX + (320 - messageSprite.getWidth()) / 2, offsetY + (352 - messageSprite.getHeight()) / 2);

                                    buttonSprite = main.spriteLoader.createSprite("/images/button/shb_ok.png", 1, 2);
                                    // The OK button sits 20 px below the notice, centred on the
                                    // 320 px board width.
                                    buttonSprite.setPosition(offsetX + (320 - buttonSprite.getWidth()) / 2, messageSprite.getY() + messageSprite.getHeight() + 20);

                                    // messageVisible switches later frames to the button branch
                                    // below and keeps the no-move and clear checks from taking
                                    // over.
                                    messageVisible = true;
                                    lockFrameCounter = 0;

                                    // The chain is reset, so no chain carries into later scoring.
                                    chainScore = 0;
                                    chainCount = 0;

                                    // Consumes the press so the same touch does not also hit the
                                    // OK button on the next frame.
                                    GameMain.pointerDown = false;
                                }
                                System.gc();
                            }
                            lockFrameCounter++;
                        }
                    } else {
                        messageSprite.paint(graphics);
                        buttonSprite.setFrame(buttonFrame);
                        buttonSprite.paint(graphics);
                        // A press shows the pressed frame 0 and zeroes frameCounter. update
                        // increments frameCounter at its end, so the next call sees frameCounter >
                        // 0 and the check below moves to stateFailed.
                        if (GameMain.pointerDown && buttonFrame == 1) {
                            frameCounter = 0;
                            buttonFrame = 0;
                        }
                    }
                } //Time over condition end ---------------------------------------

                //Level Clear condition ---------------------------------------
                if (clearedCount >= targetTokens && !messageVisible) {
                    // On the first calm frame after the target is reached, this computes the time
                    // bonus and saves. Later frames paint the message and wait for a press.
                    if (messageSprite == null) {
                        messageSprite = main.spriteLoader.createSpriteFromFile("/images/gameWord/gh_clear.png");
                        messageSprite.setPosition(offsetX + (320 - messageSprite.getWidth()) / 2, offsetY + (352 - messageSprite.getHeight()) / 2);
                        // The remaining time, in seconds: for example, 5:00 left gives 300, which adds
                        // 3000 points and shows 5:00 as the bonus time.
                        gameFlow.secondsLeftAtClear = (minutes * 60) + seconds;

                        //Bonus score for the remaining time
                        main.savedScore += gameFlow.secondsLeftAtClear * 10;
                        // Example: 2:05 left gives 125 s, which is 1250 bonus points, with
                        // bonusMinutes 2 and bonusSeconds 5 for the result screen.
                        gameFlow.stageScore += gameFlow.secondsLeftAtClear * 10;
                        bonusMinutes = (byte) (gameFlow.secondsLeftAtClear / 60);
                        bonusSeconds = (byte) (gameFlow.secondsLeftAtClear - ((bonusMinutes * 60)));
                        // Saved after the bonus is added, so the stored score includes it.
                        gameFlow.saveProgress();
                        cleared = true;
                        lockFrameCounter = 0;
                    } else {
                        messageSprite.paint(graphics);
                        // More than 10 painted frames must pass before a press ends the level.
                        if (GameMain.pointerDown && lockFrameCounter > 10) {
                            messageSprite = null;
                            //End level
                            gameFlow.boardPaused = false;
                            // stateCleared is neither play nor result, so the next update calls
                            // drawBoardExit, which builds the result screen once the columns have
                            // dropped.
                            gameFlow.state = gameFlow.stateCleared;
                            frameCounter = 0;
                            System.gc();
                        }
                        lockFrameCounter++;
                    }
                }// Level Clear condition end
            }

            //OK pressed on the failed message
            if (buttonFrame == 0 && frameCounter > 0 && !passwordShown && failed) {
                // Runs on the update after the OK press, once frameCounter has counted past 0;
                // passwordShown keeps this from firing while the password screen is up.
                gameFlow.state = gameFlow.stateFailed;
                frameCounter = 0;
            }

        } else if (gameFlow.state != gameFlow.statePlay && gameFlow.state != gameFlow.stateResult) {
            // States other than play and result, such as cleared, failed, next and password, drop
            // the board, and drawBoardExit handles each state when the drop ends.
            drawBoardExit();
        } else if (gameFlow.state == gameFlow.stateResult && gameFlow.boardPaused) {
            //Result screen
            backgroundSprite.paint(graphics);
            // Four labels, frames 0 to 3 of Clearing.png, are stacked three label heights apart.
            // With a label 10 px high, the block starts (352 − 240) / 2 = 56 px below offsetY, and
            // the rows sit 5, 35, 65 and 95 px below that.
            for (int i = 0; i < 4; i++) {
                messageSprite.setFrame(i);
                messageSprite.setPosition(offsetX + (320 - messageSprite.getWidth()) / 2, offsetY + (352 - messageSprite.getHeight() * 24) / 2 + i * (messageSprite.getHeight() * 3) + 5);
                messageSprite.paint(graphics);
            }
            // Each value is drawn 30 px below its label: first the stage score, then the time
            // bonus of 10 points per second left.
            SpriteFactory.drawScore(graphics, clearingNumberSprite, gameFlow.stageScore, offsetX, offsetY + (352 - messageSprite.getHeight() * 24) / 2 + 30 + 5, clearingNumberSprite.getWidth() + 2);
            SpriteFactory.drawScore(graphics, clearingNumberSprite, gameFlow.secondsLeftAtClear * 10, offsetX, offsetY + (352 - messageSprite.getHeight() * 24) / 2 + messageSprite.getHeight() * 3 + 30 + 5, clearingNumberSprite.getWidth() + 2);
            // The bonus time is drawn as minutes at +20, the separator frame 11 at +28 and seconds
            // at +50; each number gets an extra frame-0 glyph when it is below 10.
            SpriteFactory.drawNumber(graphics, clearingNumberSprite, bonusMinutes, offsetX + (320 - messageSprite.getWidth()) / 2 + 20, offsetY + (352 - messageSprite.getHeight() * 24) / 2 + 2 * (messageSprite.getHeight() * 3) + 30 + 5, clearingNumberSprite.getWidth());
            if (bonusMinutes < 10) {
                clearingNumberSprite.setFrame(0);
                clearingNumberSprite.setPosition(offsetX + (320 - messageSprite.getWidth()) / 2 + 20 - clearingNumberSprite.getWidth(), offsetY + (352 - messageSprite.getHeight() * 24) / 2 + 2 * (messageSprite.getHeight() * 3) + 30 + 5);
                clearingNumberSprite.paint(graphics);
            }
            clearingNumberSprite.setFrame(11);
            clearingNumberSprite.setPosition(offsetX + (320 - messageSprite.getWidth()) / 2 + 28, offsetY + (352 - messageSprite.getHeight() * 24) / 2 + 2 * (messageSprite.getHeight() * 3) + 30 + 5);
            clearingNumberSprite.paint(graphics);
            SpriteFactory.drawNumber(graphics, clearingNumberSprite, bonusSeconds, offsetX + (320 - messageSprite.getWidth()) / 2 + 50, offsetY + (352 - messageSprite.getHeight() * 24) / 2 + 2 * (messageSprite.getHeight() * 3) + 30 + 5, clearingNumberSprite.getWidth());
            if (bonusSeconds < 10) {
                clearingNumberSprite.setFrame(0);
                clearingNumberSprite.setPosition(offsetX + (320 - messageSprite.getWidth()) / 2 + 50 - clearingNumberSprite.getWidth(), offsetY + (352 - messageSprite.getHeight() * 24) / 2 + 2 * (messageSprite.getHeight() * 3) + 30 + 5);
                clearingNumberSprite.paint(graphics);
            }
            // Longest chain of the stage.
            SpriteFactory.drawScore(graphics, clearingNumberSprite, gameFlow.maxCombo, offsetX, offsetY + (352 - messageSprite.getHeight() * 24) / 2 + 3 * (messageSprite.getHeight() * 3) + 30 + 5, clearingNumberSprite.getWidth() + 2);
            buttonSprite.setFrame(buttonFrame);
            buttonSprite.paint(graphics);
            // A press shows frame 0 and zeroes frameCounter; the increment at the end of update
            // lets the next call reach exitLevel.
            if (GameMain.pointerDown && frameCounter > 0 && buttonFrame == 1) {
                buttonFrame = 0;
                frameCounter = 0;
            }
            if (buttonFrame == 0 && frameCounter > 0) {
                gameFlow.exitLevel();
            }
        }
        // frameTimer counts down by gameFlow.frameDelta, or by frameDelay (33) when the delta is
        // 0, and stops at 0. The next update is then a tick, in which drawTokenAnim and the frozen
        // and explosion sprites step once, and the timer reloads to 33. With a delta of 20 the
        // values are 33, 13, 0, then tick and reload, so a tick comes every third call.
        if (frameTimer == 0L) {
            frameTimer = frameDelay;
        } else {
            if (gameFlow.frameDelta != 0L) {
                frameTimer -= gameFlow.frameDelta;
            } else {
                frameTimer -= frameDelay;
            }
            if (frameTimer < 0L) {
                frameTimer = 0L;
            }
        }
        // Incremented last, so a counter zeroed during this call reads 1 in the next call.
        frameCounter++;
    }// End void update

    // ------------------------------------------------------------------------
    // Drop the board off the screen and handle the following state
    // ------------------------------------------------------------------------
    private void drawBoardExit() {
        // Draws every token shifted down by its column's drop, with the same overlays and effects
        // as in play, and stops drawing a token once its shifted y reaches marginY + 44 × 9 = 454.
        for (byte col = 0; col < 7; col++) {
            for (byte row = 7; row >= 0; row--) {
                int x = columnToX(col);
                int y = rowToY(row);
                if ((y + columnOffset[col]) < (marginY + (tileSize + tileGap) * 9)) {
                    y = y + columnOffset[col];
                    // Effects are painted and advanced here, because drawEffects runs only in
                    // play.
                    tokenSprite.setFrame(tiles[col][row].type);
                    tokenSprite.setPosition(x, y);
                    tokenSprite.paint(graphics);
                    if (tiles[col][row].hasAddTime) {
                        addTimeSprite.setPosition(x - 6, y - 6);
                        addTimeSprite.paint(graphics);
                    }
                    if (tiles[col][row].hasIce1) {
                        ice1Sprite.setPosition(x - 6, y - 6);
                        ice1Sprite.paint(graphics);
                    }
                    if (tiles[col][row].hasIce2) {
                        ice2Sprite.setPosition(x - 6, y - 6);
                        ice2Sprite.paint(graphics);
                    }
                    if (tiles[col][row].hasCover) {
                        coverSprite.setPosition(x - 6, y - 6);
                        coverSprite.paint(graphics);
                        SpriteFactory.drawNumber(graphics, featNumberSprite, tiles[col][row].coverTimer, coverSprite.getX() + 25, coverSprite.getY() + 18, featNumberSprite.getWidth());
                        if (tiles[col][row].coverTimer < 10) {
                            featNumberSprite.setFrame(0);
                            featNumberSprite.setPosition(coverSprite.getX() + 25 - featNumberSprite.getWidth(), coverSprite.getY() + 18);
                            featNumberSprite.paint(graphics);
                        }
                    }
                    if (tiles[col][row].hasStone) {
                        stoneMirrorSprite.setPosition(x - 6, y - 6);
                        stoneMirrorSprite.paint(graphics);
                        SpriteFactory.drawNumber(graphics, featNumberSprite, tiles[col][row].stoneTimer, stoneMirrorSprite.getX() + 24, stoneMirrorSprite.getY() + 18, featNumberSprite.getWidth());
                        if (tiles[col][row].stoneTimer < 10) {
                            featNumberSprite.setFrame(0);
                            featNumberSprite.setPosition(stoneMirrorSprite.getX() + 24 - featNumberSprite.getWidth(), stoneMirrorSprite.getY() + 18);
                            featNumberSprite.paint(graphics);
                        }
                    }
                    if (tiles[col][row].hasCurse) {
                        curseMirrorSprite.setPosition(x - 10, y - 4);
                        curseMirrorSprite.paint(graphics);
                        SpriteFactory.drawNumber(graphics, featNumberSprite, tiles[col][row].curseTimer, curseMirrorSprite.getX() + 30, curseMirrorSprite.getY() + 18, featNumberSprite.getWidth());
                        if (tiles[col][row].curseTimer < 10) {
                            featNumberSprite.setFrame(0);
                            featNumberSprite.setPosition(curseMirrorSprite.getX() + 30 - featNumberSprite.getWidth(), curseMirrorSprite.getY() + 18);
                            featNumberSprite.paint(graphics);
                        }
                    }
                    if (tiles[col][row].hasCurseMark && tiles[col][row].curseFx != null) {
                        tiles[col][row].curseFx.setOffset(x, y);
                        tiles[col][row].curseFx.paint(graphics);
                        tiles[col][row].curseFx.update(gameFlow.frameDelta);
                    }
                    if (tiles[col][row].hasPop && tiles[col][row].popFx != null) {
                        tiles[col][row].popFx.setOffset(x, y);
                        tiles[col][row].popFx.paint(graphics);
                        tiles[col][row].popFx.update(gameFlow.frameDelta);
                    }
                    if (tiles[col][row].hasShine && tiles[col][row].shineFx != null) {
                        tiles[col][row].shineFx.setOffset(x, y);
                        tiles[col][row].shineFx.paint(graphics);
                        tiles[col][row].shineFx.update(gameFlow.frameDelta);
                    }
                    if (tiles[col][row].hasFrozen && tiles[col][row].frozenFx != null) {
                        tiles[col][row].frozenFx.setOffset(x, y);
                        tiles[col][row].frozenFx.paint(graphics);
                        tiles[col][row].frozenFx.update(gameFlow.frameDelta);
                    }
                    if (tiles[col][row].hasBlink && tiles[col][row].blinkFx != null) {
                        tiles[col][row].blinkFx.setOffset(x, y);
                        tiles[col][row].blinkFx.paint(graphics);
                        tiles[col][row].blinkFx.update(gameFlow.frameDelta);
                    }
                }
            }
        }
        //Last column has left the board area
        if (columnOffset[6] > (tileSize + tileGap) * 9) {
            // The drop ends when column 6, the last to start, has moved more than 396 px; the
            // current state then decides what follows.
            if (gameFlow.state == gameFlow.stateCleared) {
                // The null check builds the result screen a single time.
                if (messageSprite == null) {
                    gameFlow.state = gameFlow.stateResult;
                    messageSprite = this.main.spriteLoader.createSprite("/images/game/Clearing.png", 1, 4);
                    buttonSprite = this.main.spriteLoader.createSprite("/images/button/shb_ok.png", 1, 2);
                    // The OK button sits below the four result rows, four row spacings of three
                    // label heights down.
                    buttonSprite.setPosition(offsetX + (320 - buttonSprite.getWidth()) / 2, offsetY + (352 - messageSprite.getHeight() * 24) / 2 + 4 * (messageSprite.getHeight() * 3) + 5);
                    backgroundSprite = this.main.spriteLoader.createSpriteFromFile("/images/title/allback.png");
                    backgroundSprite.setPosition(GameMain.offsetX, GameMain.offsetY + backgroundSprite.getHeight());
                    messageVisible = true;
                    // boardPaused together with stateResult is what selects the result-screen
                    // branch of update.
                    gameFlow.boardPaused = true;
                    // The current music is stopped and released before count.mid starts looping,
                    // and main records the new file, loop and enabled flags.
                    if (this.main.currentMusic != null) {
                        this.main.currentMusic.stop();
                        this.main.currentMusic = null;
                    }
                    this.main.currentMusic = new SoundPlayer("/sounds/count.mid", "audio/midi");
                    this.main.currentMusic.loop(true);
                    this.main.currentMusic.setVolume(GameMain.getVolume());
                    this.main.currentMusic.play(1);
                    this.main.currentSoundFile = "count.mid";
                    this.main.currentSoundLoop = true;
                    this.main.currentSoundEnabled = true;
                    frameCounter = 0;
                    // The Token grid is released; reset must rebuild it before update enters play
                    // again.
                    for (byte col = 0; col < 7; col++) {
                        for (byte row = 7; row >= 0; row--) {
                            tiles[col][row] = null;
                        }
                    }
                    System.gc();
                }
            } else if (gameFlow.state == gameFlow.stateFailed) {
                for (byte col = 0; col < 7; col++) {
                    for (byte row = 7; row >= 0; row--) {
                        tiles[col][row] = null;
                    }
                }
                // A failed level leaves as soon as the drop ends, with no result screen.
                gameFlow.exitLevel();
            } else if (gameFlow.state == gameFlow.stateNext) {
                //No move left: refill the board
                if (messageSprite != null) {
                    // Clearing the message and these flags lets the no-move check work again on
                    // the rebuilt board.
                    messageSprite = null;
                }
                showingNoMove = false;
                messageVisible = false;
                // The old Tokens are dropped and collected before the new ones are made, and the
                // drop offsets go back to 0 so the new board draws in place.
                for (byte col = 0; col < 7; col++) {
                    columnOffset[col] = 0;
                    for (byte row = 7; row >= 0; row--) {
                        tiles[col][row] = null;
                    }
                }
                System.gc();
                for (byte col = 0; col < 7; col++) {
                    for (byte row = 7; row >= 0; row--) {
                        tiles[col][row] = new Token(this.main, gameFlow, this);
                    }
                }
                gameFlow.state = gameFlow.statePlay;
                // Zeroed so the landing time of the top-right token is recorded again for the new
                // board.
                clearStartTime = 0L;
            } else if (gameFlow.state == gameFlow.statePassword) {
                // passwordSprite is created by checkOkButton before it sets statePassword.
                passwordSprite.paint(graphics);
                gameFlow.passwordFrames++;
            }
        }
        //Each column starts falling once its left neighbour has moved 80 px
        for (int i = 0; i < 7; i++) {
            // Staggered drop of 20 px per call. Column 0 starts at once, and each column starts in
            // the call where its left neighbour reaches 80 px, three calls behind it. Column 6
            // starts on call 19 and passes 396 px after 20 steps, so the end branch above runs on
            // call 39.
            if (i - 1 < 0 || columnOffset[i - 1] >= 80) {
                columnOffset[i] += 20;
            }
        }
    }

    // ------------------------------------------------------------------------
    // Draw and advance the token effects
    // ------------------------------------------------------------------------
    private void drawEffects() {
        // Paints each tile's effects and resolves the board-wide ones. Any pending add-time, curse
        // change, pop, shine, curse run-out, stone run-out or frozen effect clears boardAtRest and
        // stableFrames, so the end-of-level checks in update wait for it.
        for (byte col = 0; col < 7; col++) {
            for (byte row = 7; row >= 0; row--) {
                // Cell position without any moving offset; effects resolved here are placed on the
                // cell itself.
                int x = columnToX(col);
                int y = rowToY(row);
                // Per-tile effect sprites advance by frame time through update(frameDelta), unlike
                // the frozen and explosion sprites, which step on timer ticks.
                if (tiles[col][row].hasCurseMark && tiles[col][row].curseFx != null) {
                    tiles[col][row].curseFx.paint(this.graphics);
                    tiles[col][row].curseFx.update(gameFlow.frameDelta);
                }
                if (tiles[col][row].hasPop && tiles[col][row].popFx != null) {
                    tiles[col][row].popFx.paint(this.graphics);
                    tiles[col][row].popFx.update(gameFlow.frameDelta);
                }
                if (tiles[col][row].hasShine && tiles[col][row].shineFx != null) {
                    tiles[col][row].shineFx.paint(this.graphics);
                    tiles[col][row].shineFx.update(gameFlow.frameDelta);
                }
                if (tiles[col][row].hasFrozen && tiles[col][row].frozenFx != null) {
                    tiles[col][row].frozenFx.paint(this.graphics);
                    tiles[col][row].frozenFx.update(gameFlow.frameDelta);
                }
                if (tiles[col][row].hasBlink && tiles[col][row].blinkFx != null) {
                    tiles[col][row].blinkFx.paint(this.graphics);
                    tiles[col][row].blinkFx.update(gameFlow.frameDelta);
                }
                //Add time: one more minute when the effect ends
                if (tiles[col][row].addTimeDone) {
                    // drawTokenAnim sets addTimeDone when a token with an add-time bonus starts
                    // breaking.
                    boardAtRest = false;
                    stableFrames = 0;
                    // While the shared effect plays it is painted. When it reaches its last frame
                    // it is rewound and the clock gains 60 s: for example, 1:45 becomes 165 s and
                    // then 2:45.
                    if (addTimeEffect.frameIndex < addTimeEffect.currentSequence.length / 4 - 1) {
                        addTimeEffect.paint(this.graphics);
                    } else {
                        addTimeEffect.frameIndex = 0;
                        timeLeft += 60;
                        int total = minutes * 60 + seconds + 60;
                        minutes = (byte) (total / 60);
                        seconds = (byte) (total - minutes * 60);
                        // Both flags are cleared, so the bonus is granted once per token.
                        tiles[col][row].addTimeDone = false;
                        tiles[col][row].hasAddTime = false;
                    }
                }
                if (tiles[col][row].curseDone) {
                    boardAtRest = false;
                    stableFrames = 0;
                    // The shared change effect is painted over each marked tile. broken.WAV is
                    // requested on frame 1, and playSound ignores the repeats from other tiles
                    // while a player exists.
                    if (curseChangeEffect.frameIndex < curseChangeEffect.currentSequence.length / 4 - 1) {
                        curseChangeEffect.setOffset(x, y);
                        curseChangeEffect.paint(this.graphics);
                        if (curseChangeEffect.frameIndex == 1) {
                            playSound("broken.WAV");
                        }
                    } else {
                        // When the effect ends, the tile takes the board-wide replacement type.
                        tiles[col][row].type = curseReplacementId;
                        tiles[col][row].curseDone = false;
                        tiles[col][row].hasCurseMark = false;
                        stopSound();
                    }
                }
                // Blocked tokens marked by a pop play the shared break effect and then enter state
                // 13 at animStep 0; in update, an iced token then loses a layer instead of being
                // emptied.
                if (tiles[col][row].popDone) {
                    boardAtRest = false;
                    stableFrames = 0;
                    if (popBreakEffect.frameIndex < popBreakEffect.currentSequence.length / 4 - 1) {
                        popBreakEffect.setOffset(x, y);
                        popBreakEffect.paint(this.graphics);
                        if (popBreakEffect.frameIndex == 1) {
                            playSound("broken.WAV");
                        }
                    } else {
                        tiles[col][row].state = 13;
                        tiles[col][row].animStep = 0;
                        tiles[col][row].popDone = false;
                        stopSound();
                    }
                }
                if (tiles[col][row].shineDone) {
                    boardAtRest = false;
                    stableFrames = 0;
                    // shineClearEffect ends two frames before the last one, the same limit used when it is
                    // rewound in update.
                    if (shineClearEffect.frameIndex < shineClearEffect.currentSequence.length / 4 - 2) {
                        shineClearEffect.setOffset(x, y);
                        shineClearEffect.paint(this.graphics);
                        if (shineClearEffect.frameIndex == 1) {
                            playSound("broken.WAV");
                        }
                    } else {
                        // The shine flag is cleared along with the done flag, so the token cannot
                        // trigger another shine when it breaks.
                        tiles[col][row].shineDone = false;
                        tiles[col][row].hasShine = false;
                        tiles[col][row].state = 13;
                        stopSound();
                    }
                }
                //Curse ran out: freeze random tokens
                if (tiles[col][row].curseEffect != null) {
                    // A curse that has run out first plays its own copy of effect04 at the tile.
                    // When that ends, the copy is dropped and random tokens gain one ice layer.
                    boardAtRest = false;
                    stableFrames = 0;
                    if (tiles[col][row].curseEffect.frameIndex < tiles[col][row].curseEffect.currentSequence.length / 4 - 1) {
                        tiles[col][row].curseEffect.setOffset(x, y);
                        tiles[col][row].curseEffect.paint(this.graphics);
                        tiles[col][row].curseEffect.update(gameFlow.frameDelta);
                    } else {
                        tiles[col][row].curseEffect = null;
                        // Each pass picks a random cell and gives it ice only if it has no
                        // add-time, shine, frozen, curse or pop effect, is not a stone (type 6)
                        // and has no ice, cover, stone or curse. A pick that fails those tests, or
                        // repeats a cell, changes nothing.
                        for (byte num = 0; num < GameMain.randomInt(5) + 2; num++) {
                            int randomCol = GameMain.randomInt(7);
                            int randomRow = GameMain.randomInt(8);
                            for (byte col2 = 0; col2 < 7; col2++) {
                                for (byte row2 = 7; row2 >= 0; row2--) {
                                    if (!tiles[col2][row2].hasAddTime && tiles[col2][row2].shineFx == null && tiles[col2][row2].frozenFx == null
                                            && tiles[col2][row2].curseFx == null && tiles[col2][row2].popFx == null
                                            && tiles[col2][row2].type != 6 && !tiles[col2][row2].hasIce1 && !tiles[col2][row2].hasIce2
                                            && !tiles[col2][row2].hasCover && !tiles[col2][row2].hasStone && !tiles[col2][row2].hasCurse
                                            && randomCol == col2 && randomRow == row2) {
                                        tiles[col2][row2].hasIce1 = true;
                                    }
                                }
                            }
                        }
                        System.gc();
                    }
                }
                //Stone ran out: turn random tokens into stones
                if (tiles[col][row].stoneEffect != null) {
                    // Same pattern for a stone counter that has run out, except that the chosen
                    // tokens become type 6.
                    boardAtRest = false;
                    stableFrames = 0;
                    if (tiles[col][row].stoneEffect.frameIndex < tiles[col][row].stoneEffect.currentSequence.length / 4 - 1) {
                        tiles[col][row].stoneEffect.setOffset(x, y);
                        tiles[col][row].stoneEffect.paint(this.graphics);
                        tiles[col][row].stoneEffect.update(gameFlow.frameDelta);
                    } else {
                        tiles[col][row].stoneEffect = null;
                        for (byte num = 0; num < GameMain.randomInt(5) + 2; num++) {
                            int randomCol = GameMain.randomInt(7);
                            int randomRow = GameMain.randomInt(8);
                            for (byte col2 = 0; col2 < 7; col2++) {
                                for (byte row2 = 7; row2 >= 0; row2--) {
                                    if (!tiles[col2][row2].hasAddTime && tiles[col2][row2].shineFx == null && tiles[col2][row2].frozenFx == null
                                            && tiles[col2][row2].curseFx == null && tiles[col2][row2].popFx == null
                                            && tiles[col2][row2].type != 6 && !tiles[col2][row2].hasIce1 && !tiles[col2][row2].hasIce2
                                            && !tiles[col2][row2].hasCover && !tiles[col2][row2].hasStone && !tiles[col2][row2].hasCurse
                                            && randomCol == col2 && randomRow == row2) {
                                        tiles[col2][row2].type = 6;
                                    }
                                }
                            }
                        }
                        System.gc();
                    }
                }
                //Cover effect is removed after 30 seconds
                if (tiles[col][row].coverEffect != null) {
                    // The effect left when a cover lifts keeps playing for 30 s from
                    // coverEffectTime, which swapTokens sets, and it does not hold the board busy.
                    // Its removal is skipped while the no-move message shows and happens on the
                    // first frame after.
                    tiles[col][row].coverEffect.paint(this.graphics);
                    tiles[col][row].coverEffect.update(gameFlow.frameDelta);
                    if (!showingNoMove && (System.currentTimeMillis() - tiles[col][row].coverEffectTime) / 1000L >= 30L) {
                        tiles[col][row].coverEffect = null;
                        tiles[col][row].coverEffectTime = 0L;
                        System.gc();
                    }
                }
                if (tiles[col][row].hasFrozen && tiles[col][row].frozenSprite != null) {
                    boardAtRest = false;
                    stableFrames = 0;
                    // Frozen sprites advance only on timer frames. When they end, every heldByFrozen
                    // flag on the board is released so the row and column blast can empty those
                    // cells.
                    if (tiles[col][row].frozenSprite.frameIndex < tiles[col][row].frozenSprite.currentSequence.length / 4 - 2) {
                        tiles[col][row].frozenSprite.paint(this.graphics);
                        if (frameTimer == 0L) {
                            tiles[col][row].frozenSprite.advance();
                        }
                        for (int i = 0; i < 4; i++) {
                            tiles[col][row].frozenParts[i].paint(this.graphics);
                            if (frameTimer == 0L) {
                                tiles[col][row].frozenParts[i].advance();
                            }
                        }
                    } else {
                        for (int i = 0; i < 4; i++) {
                            tiles[col][row].frozenParts[i] = null;
                        }
                        tiles[col][row].hasFrozen = false;
                        tiles[col][row].frozenSprite = null;
                        for (byte col2 = 0; col2 < 7; col2++) {
                            for (byte row2 = 7; row2 >= 0; row2--) {
                                if (tiles[col2][row2].heldByFrozen) {
                                    tiles[col2][row2].heldByFrozen = false;
                                }
                            }
                        }
                        stopSound();
                    }
                }
                //Curse countdown, one step per second
                if (tiles[col][row].hasCurse) {
                    // The curse counter falls by one each time the whole seconds since timerStart
                    // reach timerCount + 1: 30 becomes 29 one second after timerStart, and 28
                    // after two. It stops while the no-move message shows, and afterwards catches
                    // up one step per frame because the elapsed time has kept growing.
                    if (tiles[col][row].curseTimer >= 2) {
                        if (!showingNoMove && (System.currentTimeMillis() - tiles[col][row].timerStart) / 1000L >= tiles[col][row].timerCount + 1) {
                            tiles[col][row].curseTimer--;
                            tiles[col][row].timerCount++;
                        }
                    } else if (tiles[col][row].curseTimer == 1) {
                        // At 1 the curse ends: the counter is reset to 30 and curseEffect is
                        // created, which the run-out curse branch above resolves on later frames.
                        tiles[col][row].hasCurse = false;
                        tiles[col][row].curseTimer = 30;
                        tiles[col][row].timerCount = 0;
                        tiles[col][row].curseEffect = new Sprite2(effect04);
                    }
                }
            }
        }
        //Explosion of cleared tokens
        for (byte col = 0; col < 7; col++) {
            // A second pass after all effects, so explosions draw on top of them.
            for (byte row = 7; row >= 0; row--) {
                Token tile = tiles[col][row];
                // explosionFrame is -1 while no explosion is attached to the token; otherwise it
                // counts frames while the copy chosen by explosionIndex plays.
                if (tile.explosionFrame != -1) {
                    tile.explosionFrame++;
                    if (tile.board.explosionSprites[tile.explosionIndex].frameIndex < tile.board.explosionSprites[tile.explosionIndex].currentSequence.length / 4 - 1) {
                        tile.board.explosionSprites[tile.explosionIndex].paint(graphics);
                    } else {
                        // When the explosion ends, its copy is set back to sequence 0 and parked
                        // on its last frame, the idle position that the advance below ignores, and
                        // the token detaches from it.
                        tile.board.explosionSprites[tile.explosionIndex].setSequence(0);
                        tile.board.explosionSprites[tile.explosionIndex].frameIndex = tile.board.explosionSprites[tile.explosionIndex].currentSequence.length / 4 - 1;
                        tile.board.stopSound();
                        tile.explosionFrame = -1;
                    }
                }
            }
        }
        // Explosion copies advance one frame per timer tick, and only until they reach their last
        // frame.
        if (frameTimer == 0L) {
            for (int i = 0; i < 5; i++) {
                if (explosionSprites[i].frameIndex < explosionSprites[i].currentSequence.length / 4 - 1) {
                    explosionSprites[i].advance();
                }
            }
        }
        // Board-wide effects advance by frame time only while something on the board is busy, and
        // each stops at its last frame; a rewind to 0 elsewhere starts it again.
        if (!boardAtRest) {
            if (curseChangeEffect.frameIndex < curseChangeEffect.currentSequence.length / 4 - 1) {
                curseChangeEffect.update(gameFlow.frameDelta);
            }
            if (shineClearEffect.frameIndex < shineClearEffect.currentSequence.length / 4 - 1) {
                shineClearEffect.update(gameFlow.frameDelta);
            }
            if (popBreakEffect.frameIndex < popBreakEffect.currentSequence.length / 4 - 1) {
                popBreakEffect.update(gameFlow.frameDelta);
            }
            if (addTimeEffect.frameIndex < addTimeEffect.currentSequence.length / 4 - 1) {
                addTimeEffect.update(gameFlow.frameDelta);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Handle a press on the OK button
    // ------------------------------------------------------------------------
    public final void checkOkButton() {
        // The hit test treats the button's left and top edges as exclusive and its right and
        // bottom edges as inclusive. buttonSprite must have been created before this is called.
        if (GameMain.pointerDown && GameMain.pointerX > buttonSprite.getX() && GameMain.pointerX <= buttonSprite.getX() + buttonSprite.getWidth()
                && GameMain.pointerY > buttonSprite.getY() && GameMain.pointerY <= buttonSprite.getY() + buttonSprite.getHeight()) {
            // Any hit restarts frameCounter.
            frameCounter = 0;
            //Last stage of the last level shows the password
            if (cleared && main.savedLevel == 5 && main.savedStage == 4) {
                // Only a cleared level 5, stage 4 leads to the password screen: the board is
                // unpaused, passwordShown is set, and the password image is centred on the 320 ×
                // 352 board.
                gameFlow.boardPaused = false;
                passwordShown = true;
                passwordSprite = main.spriteLoader.createSpriteFromFile("/images/gameWord/password.png");
                passwordSprite.setPosition(offsetX + (320 - passwordSprite.getWidth()) / 2, offsetY + (352 - passwordSprite.getHeight()) / 2);
                gameFlow.state = gameFlow.statePassword;
                // Consumes the press.
                GameMain.pointerDown = false;
            }
            System.gc();
        }
    }

    // ------------------------------------------------------------------------
    // Draw the break animation of a token
    // ------------------------------------------------------------------------
    private void drawTokenAnim(Token tile, int col, int row, int screenX, int screenY) {
        // Draws steps 0 to 3 of a break; update treats animStep 4 as finished.
        if (tile.animStep < 4) {
            // The first drawn step of an add-time token starts the shared add-time effect at the
            // token and flags the token for drawEffects; addTimeDone keeps this from restarting
            // it.
            if (tile.hasAddTime && !tile.addTimeDone) {
                addTimeEffect.frameIndex = 0;
                addTimeEffect.setOffset(screenX, screenY);
                tile.addTimeDone = true;
            }
            // Iced tokens are drawn whole, because breaking them only removes a layer.
            if (!tile.hasIce1 && !tile.hasIce2) {
                //Four quarters moving apart
                for (int i = 0; i < 4 && tile.type >= 0; i++) {
                    tokenFrames[tile.type].setFrame(i);
                    // Piece i sits at the cell plus (i % 2, i / 2) × (12 + 5 × animStep), less 4:
                    // at step 2 piece 0 is at (−4, −4) and piece 3 at (18, 18), so the quarters
                    // spread 5 px per step. The type >= 0 test in the loop keeps an empty cell
                    // from indexing tokenFrames.
                    tokenFrames[tile.type].setPosition(columnToX(col) + (i % 2) * 12 + (i % 2) * tile.animStep * 5 - 4, rowToY(row) + (i / 2) * 12 + (i / 2) * tile.animStep * 5 - 4);
                    tokenFrames[tile.type].paint(graphics);
                }
            } else {
                tokenSprite.setFrame(tile.type);
                tokenSprite.setPosition(screenX, screenY);
                tokenSprite.paint(graphics);
            }
            // animStep advances only on timer ticks, so a break lasts four ticks whatever the
            // frame rate.
            if (frameTimer == 0L) {
                tile.animStep++;
            }
        }
    }

    // ------------------------------------------------------------------------
    // Count down cover/stone tokens and swap two tokens
    // ------------------------------------------------------------------------
    public final void swapTokens(int col1, int row1, int col2, int row2, int direction) {
        // Every call first counts all cover and stone counters down by one, even when the swap
        // itself is refused for ice; a counter at 1 or below ends its blocker.
        for (byte col = 0; col < 7; col++) {
            for (byte row = 7; row >= 0; row--) {
                int x = columnToX(col);
                int y = rowToY(row);
                if (tiles[col][row].hasCover) {
                    // Example: coverTimer 2 becomes 1 on one call; the next call lifts the cover,
                    // starts effect11 at the cell and resets the counter to 10.
                    if (tiles[col][row].coverTimer >= 2) {
                        tiles[col][row].coverTimer--;
                    } else if (tiles[col][row].coverTimer <= 1) {
                        tiles[col][row].coverEffect = new Sprite2(effect11);
                        tiles[col][row].coverEffectTime = System.currentTimeMillis();
                        tiles[col][row].hasCover = false;
                        tiles[col][row].coverEffect.setOffset(x, y);
                        tiles[col][row].coverTimer = 10;
                    }
                }
                // A stone that runs out starts effect05 only if none is already playing on that
                // tile; drawEffects then turns random tokens into stones.
                if (tiles[col][row].hasStone) {
                    if (tiles[col][row].stoneTimer >= 2) {
                        tiles[col][row].stoneTimer--;
                    } else if (tiles[col][row].stoneTimer <= 1) {
                        tiles[col][row].hasStone = false;
                        tiles[col][row].stoneTimer = 10;
                        if (tiles[col][row].stoneEffect == null) {
                            tiles[col][row].stoneEffect = new Sprite2(effect05);
                        }
                    }
                }
            }
        }
        // Either token carrying ice refuses the swap. The Tokens stay in their cells: only their
        // type, flags, counters and effect sprites trade places, and exchange then animates both.
        if (!tiles[col1][row1].hasIce1 && !tiles[col2][row2].hasIce1 && !tiles[col1][row1].hasIce2 && !tiles[col2][row2].hasIce2) {
            //Backup data
            int t1type = tiles[col1][row1].type;
            boolean t1hasBlink = tiles[col1][row1].hasBlink;
            boolean t1hasAddTime = tiles[col1][row1].hasAddTime;
            boolean t1hasShine = tiles[col1][row1].hasShine;
            boolean t1hasFrozen = tiles[col1][row1].hasFrozen;
            boolean t1hasCurseMark = tiles[col1][row1].hasCurseMark;
            boolean t1hasPop = tiles[col1][row1].hasPop;
            boolean t1hasCover = tiles[col1][row1].hasCover;
            byte t1coverTimer = tiles[col1][row1].coverTimer;
            boolean t1hasStone = tiles[col1][row1].hasStone;
            byte t1stoneTimer = tiles[col1][row1].stoneTimer;
            boolean t1hasCurse = tiles[col1][row1].hasCurse;
            byte t1curseTimer = tiles[col1][row1].curseTimer;
            long t1timerStart = tiles[col1][row1].timerStart;
            int t1timerCount = tiles[col1][row1].timerCount;
            Sprite2 t1blinkFx = tiles[col1][row1].blinkFx;
            Sprite2 t1shineFx = tiles[col1][row1].shineFx;
            Sprite2 t1frozenFx = tiles[col1][row1].frozenFx;
            Sprite2 t1curseFx = tiles[col1][row1].curseFx;
            Sprite2 t1popFx = tiles[col1][row1].popFx;
            //Swap data
            tiles[col1][row1].type = tiles[col2][row2].type;
            tiles[col2][row2].type = t1type;
            tiles[col1][row1].hasBlink = tiles[col2][row2].hasBlink;
            tiles[col2][row2].hasBlink = t1hasBlink;
            tiles[col1][row1].hasAddTime = tiles[col2][row2].hasAddTime;
            tiles[col2][row2].hasAddTime = t1hasAddTime;
            tiles[col1][row1].hasShine = tiles[col2][row2].hasShine;
            tiles[col2][row2].hasShine = t1hasShine;
            tiles[col1][row1].hasFrozen = tiles[col2][row2].hasFrozen;
            tiles[col2][row2].hasFrozen = t1hasFrozen;
            tiles[col1][row1].hasCurseMark = tiles[col2][row2].hasCurseMark;
            tiles[col2][row2].hasCurseMark = t1hasCurseMark;
            tiles[col1][row1].hasPop = tiles[col2][row2].hasPop;
            tiles[col2][row2].hasPop = t1hasPop;
            tiles[col1][row1].hasCover = tiles[col2][row2].hasCover;
            tiles[col2][row2].hasCover = t1hasCover;
            tiles[col1][row1].coverTimer = tiles[col2][row2].coverTimer;
            tiles[col2][row2].coverTimer = t1coverTimer;
            tiles[col1][row1].hasStone = tiles[col2][row2].hasStone;
            tiles[col2][row2].hasStone = t1hasStone;
            tiles[col1][row1].stoneTimer = tiles[col2][row2].stoneTimer;
            tiles[col2][row2].stoneTimer = t1stoneTimer;
            tiles[col1][row1].hasCurse = tiles[col2][row2].hasCurse;
            tiles[col2][row2].hasCurse = t1hasCurse;
            tiles[col1][row1].curseTimer = tiles[col2][row2].curseTimer;
            tiles[col2][row2].curseTimer = t1curseTimer;
            tiles[col1][row1].timerStart = tiles[col2][row2].timerStart;
            tiles[col2][row2].timerStart = t1timerStart;
            tiles[col1][row1].timerCount = tiles[col2][row2].timerCount;
            tiles[col2][row2].timerCount = t1timerCount;
            tiles[col1][row1].blinkFx = tiles[col2][row2].blinkFx;
            tiles[col2][row2].blinkFx = t1blinkFx;
            tiles[col1][row1].shineFx = tiles[col2][row2].shineFx;
            tiles[col2][row2].shineFx = t1shineFx;
            tiles[col1][row1].frozenFx = tiles[col2][row2].frozenFx;
            tiles[col2][row2].frozenFx = t1frozenFx;
            tiles[col1][row1].curseFx = tiles[col2][row2].curseFx;
            tiles[col2][row2].curseFx = t1curseFx;
            tiles[col1][row1].popFx = tiles[col2][row2].popFx;
            tiles[col2][row2].popFx = t1popFx;
            // exchange on the first token starts the move for direction, and its result tells the
            // second token how to move back toward it.
            tiles[col2][row2].exchange(tiles[col1][row1].exchange(direction));
        }
    }

    // ------------------------------------------------------------------------
    // Check a settled token for horizontal and vertical matches
    // ------------------------------------------------------------------------
    private void settleToken(int col, int row) {
        // A token that isStone reports cannot match. A swapping one goes straight to its swap-back
        // state by adding 4.
        if (tiles[col][row].isStone()) {
            if (tiles[col][row].isSwapping()) {
                tiles[col][row].state += 4;
            }
            return;
        }
        // Each findRun result is the inclusive end of the same-type run through (col, row), so a
        // difference of 2 means three tokens.
        int runLeft = findRunLeft(tiles[col][row].type, col, row);
        int runRight = findRunRight(tiles[col][row].type, col, row);
        boolean blocked = false;
        int runTop = findRunTop(tiles[col][row].type, col, row);
        int runBottom = findRunBottom(tiles[col][row].type, col, row);
        // 99 or more is the sentinel from findRunTop. The vertical match is then ignored, and
        // runTop is reset to row so the swap-back test at the end still sees a run length below 2.
        if (runTop >= 99) {
            blocked = true;
            runTop = row;
        }
        //Horizontal match
        if (runRight - runLeft >= 2) {
            // A horizontal run of three or more breaks: every member goes to state 13.
            for (int i = runLeft; i <= runRight; i++) {
                tiles[i][row].state = 13;
            }
            // One chain link per run, so a cross or an L formed by one token adds two links.
            addChain();
            if (runRight - runLeft >= 3 && scoringMatch) {
                tiles[col][row].bigMatch = true;
            }
            // The explosion starts at the leftmost member: kind 0 for three, 1 for four and 2 for
            // five or more. Vertical runs use kinds 3 to 5 at their top member.
            if (runRight - runLeft == 2) {
                int tmpX = columnToX(runLeft);
                int tmpY = rowToY(row);
                tiles[runLeft][row].startExplosion(tmpX, tmpY, 0);
            }
            if (runRight - runLeft == 3) {
                int tmpX = columnToX(runLeft);
                int tmpY = rowToY(row);
                tiles[runLeft][row].startExplosion(tmpX, tmpY, 1);
                // A run of four rewinds the shared add-time effect.
                addTimeEffect.frameIndex = 0;
            }
            if (runRight - runLeft > 3) {
                int tmpX = columnToX(runLeft);
                int tmpY = rowToY(row);
                tiles[runLeft][row].startExplosion(tmpX, tmpY, 2);
            }
        }
        //Vertical match
        if (runBottom - runTop >= 2 && !blocked) {
            // The vertical run is used only when findRunTop found no blocking same-type token.
            for (int i = runTop; i <= runBottom; i++) {
                tiles[col][i].state = 13;
            }
            addChain();
            if (runBottom - runTop >= 3 && scoringMatch) {
                tiles[col][row].bigMatch = true;
            }
            if (runBottom - runTop == 2) {
                int tmpX = columnToX(col);
                int tmpY = rowToY(runTop);
                tiles[col][runTop].startExplosion(tmpX, tmpY, 3);
            }
            if (runBottom - runTop == 3) {
                int tmpX = columnToX(col);
                int tmpY = rowToY(runTop);
                tiles[col][runTop].startExplosion(tmpX, tmpY, 4);
                addTimeEffect.frameIndex = 0;
            }
            if (runBottom - runTop > 3) {
                int tmpX = columnToX(col);
                int tmpY = rowToY(runTop);
                tiles[col][runTop].startExplosion(tmpX, tmpY, 5);
            }
        }
        // With no run in either direction, a swapping token has its state raised by 4, which
        // update reads as a swap back toward the neighbour.
        if (tiles[col][row].isSwapping() && runRight - runLeft < 2 && runBottom - runTop < 2) {
            tiles[col][row].state += 4;
        }
    }

    // First row of the vertical run; 100 when the run is interrupted by a token of the same type
    private int findRunTop(int targetType, int col, int row) {
        int x;
        // Scans upward from row − 1 while tokens match, then returns the row below the first
        // non-match. For row 5, with matches at rows 4 and 3 and a non-match at 2, it returns 3. A
        // scan that passes row 0 ends at −1 and returns 0.
        for (x = row - 1; x >= 0; x--) {
            if (tiles[col][x].matches(targetType)) {
                continue;
            }
            // A non-matching token of the same type turns the result into 100, which settleToken
            // and the no-move test treat as a blocked vertical run.
            if (tiles[col][x].type == targetType) {
                x = 99;
            }
            x++;
            break;
        }
        return Math.max(x, 0);
    }

    // Last row of the vertical run
    private int findRunBottom(int targetType, int col, int row) {
        int x;
        // Scans downward from row + 1 while tokens match and returns the last matching row, or row
        // itself when none match; a scan that passes row 7 ends at 8 and returns 7. This scan has
        // no blocking sentinel.
        for (x = row + 1; x <= 7; x++) {
            if (tiles[col][x].matches(targetType)) {
                continue;
            }
            x--;
            break;
        }
        return Math.min(x, 7);
    }

    // First column of the horizontal run
    private int findRunLeft(int targetType, int col, int row) {
        int i;
        for (i = col - 1; i >= 0; i--) {
            // Horizontal scans also stop at falling tokens (state 11), so a token still dropping
            // cannot complete a horizontal run; the vertical scans do not apply this test.
            if (tiles[i][row].matches(targetType) && tiles[i][row].state != 11) {
                continue;
            }
            i++;
            break;
        }
        return Math.max(i, 0);
    }

    // Last column of the horizontal run
    private int findRunRight(int targetType, int col, int row) {
        int i;
        for (i = col + 1; i <= 6; i++) {
            // Same rule as findRunLeft, scanning right; a scan that passes column 6 ends at 7 and
            // returns 6.
            if (tiles[i][row].matches(targetType) && tiles[i][row].state != 11) {
                continue;
            }
            i--;
            break;
        }
        return Math.min(i, 6);
    }

    /**
     * Counts one link per run; from the second link on, chainScore becomes 1000. In this class
     * chainCount returns to 0 only in reset and on the time-over notice.
     */
    private void addChain() {
        if (chainCount == 0) {
            chainCount++;
        } else {
            chainCount++;
            chainScore = 1000;
        }
    }

    /**
     * A cell can be picked only when Token reports it at rest and its state is 0, so swapping,
     * falling, breaking and emptied cells are refused.
     */
    public final boolean isSelectable(int col, int row) {
        if (!tiles[col][row].isAtRest() || tiles[col][row].state != 0) {
            return false;
        }
        return true;
    }

    /**
     * Columns start 4 px right of offsetX, 44 px apart. For example, x = offsetX + 100 maps to
     * column 2.
     */
    public final int xToColumn(int screenX) {
        // The result is not clamped: integer division truncates toward zero, so up to 43 px left
        // of column 0 also gives 0, and points past the grid give 7 or more.
        return (screenX - offsetX - 4) / (tileSize + tileGap);
    }

    /**
     * Rows start at offsetY with the same 44 px pitch, so offsetY + 100 maps to row 2. As in
     * xToColumn, the result is not clamped.
     */
    public final int yToRow(int screenY) {
        return (screenY - offsetY) / (tileSize + tileGap);
    }

    /**
     * Left edge of a column, the inverse of xToColumn: column 6 is at offsetX + 4 + 264.
     */
    private int columnToX(int col) {
        return offsetX + 4 + col * (tileSize + tileGap);
    }

    /**
     * Top edge of a row: row 7 is at offsetY + 308.
     */
    private int rowToY(int row) {
        return offsetY + row * (tileSize + tileGap);
    }
} //end GameBoard
