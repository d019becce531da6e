/*
 * Drives one GameMidlet on a 320 by 480 display by calling GameMain's protected pointer handlers
 * through reflection. The tests run in name order, and each starts where the last one left the
 * game. From f_ on, a GameFlow runs on its own thread with an off-screen Graphics. The tests reach
 * into its board through package access and reflection, rewrite token types with setBoard, and
 * wait with settle for the board to rest. Screens are recognised by Phone finding their runLoop on
 * a thread stack, and saves by reading the record store "RMS".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import com.fenvinix.title.GameMain;
import com.fenvinix.title.GameMidlet;
import com.fenvinix.title.LogoScreen;
import com.fenvinix.title.ScreenRunner;
import com.fenvinix.title.TitleScreen;

/**
 * Part 002 on one running game, in order: the start and the title jobs in the game's own runner,
 * then (with the runner waiting on the level map) a stage of GameFlow, and the title's continue and
 * store link on a second title screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Part002Test {
    static GameMidlet midlet;
    static GameMain main;
    /**
     * Replaced in k_ by a second GameFlow for the last stage.
     */
    static GameFlow flow;
    /**
     * Joined in i_ and k_ to check that runLoop has ended.
     */
    static Thread flowThread;

    @BeforeClass
    public static void launch() throws Exception {
        Phone.start();
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // Both rectangles are set to 320 by 480 so that the canvas size matches the positions the
        // taps below use.
        display.setDisplayRectangle(new Rectangle(0, 0, 320, 480));
        display.setDisplayPaintable(new Rectangle(0, 0, 320, 480));
        midlet = new GameMidlet();
        midlet.startApp();
        main = (GameMain) Phone.current(midlet);
    }

    static void call(String name, int x, int y) {
        try {
            // Canvas pointer handlers are protected, so they are reached through reflection; any
            // failure is rethrown unchecked.
            Method m = GameMain.class.getDeclaredMethod(name, new Class[] {int.class, int.class});
            m.setAccessible(true);
            m.invoke(main, new Object[] {new Integer(x), new Integer(y)});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void tap(int x, int y) {
        call("pointerPressed", x, y);
        // Holding for 250 ms spans several 33 ms frames, so a loop that reads pointerDown once per
        // frame sees the press.
        Phone.sleep(250);
        call("pointerReleased", x, y);
        Phone.sleep(150);
    }

    /** Press on a board cell and drag 40 px in direction 1 up, 2 down, 3 left, 4 right. */
    static void drag(int col, int row, int dir) {
        // Cell centres lie 44 px apart from (27, 76), so column 3, row 7 is at (159, 384).
        int x = 27 + 44 * col, y = 76 + 44 * row;
        call("pointerPressed", x, y);
        Phone.sleep(100);
        // The 40 px move runs only along the chosen axis, and the release is sent back at the
        // starting point.
        call("pointerDragged", x + (dir == 3 ? -40 : dir == 4 ? 40 : 0), y + (dir == 1 ? -40 : dir == 2 ? 40 : 0));
        Phone.sleep(100);
        call("pointerReleased", x, y);
    }

    static Token[][] tiles() throws Exception {
        // The grid is indexed [column][row] and is 7 by 8.
        Field f = GameBoard.class.getDeclaredField("tiles");
        f.setAccessible(true);
        return (Token[][]) f.get(flow.board);
    }

    static String dump() {
        // Used as an assertion message, showing the state and the grid when a check fails.
        String d = "state " + flow.state + " nomove " + flow.board.showingNoMove + " stable " + flow.board.stableFrames;
        try {
            Token[][] t = tiles();
            for (int r = 0; r < 8; r++) {
                d += "\n";
                for (int c = 0; c < 7; c++) d += " " + t[c][r].type + "/" + t[c][r].state + (t[c][r].bigMatch ? "B" : "");
            }
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * Waits until the board has rested for 9 frames in play: a board with no move shows so by then.
     * A refill keeps the old frame count until its next frame, so the board must stay so for three looks.
     */
    static void settle() {
        // At most 200 looks 50 ms apart, which is 10 s; any look that fails the conditions resets
        // the count of good looks to 0.
        for (int i = 0, looks = 0; i < 200 && looks < 3; i++) {
            looks = flow.active && flow.board.stableFrames > 8 && !flow.board.showingNoMove && flow.state == flow.statePlay ? looks + 1 : 0;
            Phone.sleep(50);
        }
        // A timeout is caught here through stableFrames alone.
        assertTrue("board settled", flow.board.stableFrames > 8);
    }

    @Test
    public void a_startGoesWarningLogoLoadingTitle() {
        // The game opens on a warning, and a tap dismisses it before the logo, the loading bar and
        // the title follow.
        assertTrue(Phone.inside("WarningScreen.runLoop"));
        tap(160, 240);
        assertTrue(Phone.inside("LogoScreen.runLoop"));
        assertTrue(Phone.inside("LoadingScreen.runLoop"));
        assertTrue(Phone.inside("TitleScreen.runLoop"));
        assertEquals("title.mid", main.currentSoundFile);
    }

    /**
     * A second logo screen, stopped before it hands over: each frame counts its fade timer down by
     * the frame's full length.
     */
    @Test
    public void aa_logoFadeCountsWholeFrames() throws Exception {
        // This second LogoScreen draws into an off-screen image, so the game's own title keeps the
        // display.
        final LogoScreen logo = new LogoScreen(main, Image.createImage(320, 480).getGraphics());
        Field flashes = LogoScreen.class.getDeclaredField("flashCount");
        Field timer = LogoScreen.class.getDeclaredField("fadeTimer");
        flashes.setAccessible(true);
        timer.setAccessible(true);
        Phone.run(new Runnable() {
            public void run() {
                logo.runLoop();
            }
        });
        // The timer is sampled every 5 ms while the flash count is above 0. Each drop between two
        // samples spans one or more frames, so the smallest drop must still be at least 30 ms.
        long last = 100, shortest = 100;
        for (int i = 0; i < 500 && flashes.getInt(logo) > 0; i++) {
            long now = timer.getLong(logo);
            if (now > 0 && now < last) {
                shortest = Math.min(shortest, last - now);
            }
            last = now;
            Phone.sleep(5);
        }
        Field finished = LogoScreen.class.getDeclaredField("finished");
        finished.setAccessible(true);
        // The loop is ended through its flag so that it does not hand over to another screen.
        finished.setBoolean(logo, true);
        // The title's music is written back to the shared sound fields for the later checks that
        // read them.
        main.currentSoundFile = "title.mid";
        main.currentSoundLoop = true;
        assertTrue("a frame counted " + shortest + " ms", shortest >= 30);
    }

    @Test
    public void b_volumeBarTapSetsTheLevelAndOkCloses() {
        // As in j_ and l_, a tap at the centre and a 600 ms pause come before a menu item is
        // tapped.
        tap(160, 240);
        Phone.sleep(600);
        tap(160, 200);
        assertTrue(Phone.inside("VolumeScreen.runLoop"));
        // A tap on the far bar cell gives 100 and one near the speaker gives 0; (280, 460) lands
        // on the bottom-right OK.
        tap(240, 240);
        assertEquals(100, GameMain.getVolume());
        tap(115, 240);
        assertEquals(0, GameMain.getVolume());
        tap(280, 460);
        Phone.sleep(300);
        assertFalse(Phone.insideNow("VolumeScreen.runLoop"));
    }

    @Test
    public void c_helpPageTapStaysAndOkCloses() {
        Phone.sleep(600);
        tap(160, 270);
        assertTrue(Phone.inside("HelpScreen.runLoop"));
        // Taps away from OK leave the help page open.
        tap(100, 100);
        tap(100, 100);
        assertTrue(Phone.insideNow("HelpScreen.runLoop"));
        tap(280, 460);
        Phone.sleep(300);
        assertFalse(Phone.insideNow("HelpScreen.runLoop"));
    }

    @Test
    public void d_hiddenGameShowsContinueAndATapResumesTheMusic() throws Exception {
        // hideNotify is called directly; it clears currentMusic, and the running loop then opens a
        // ContinueScreen.
        Method hide = GameMain.class.getDeclaredMethod("hideNotify", new Class[0]);
        hide.setAccessible(true);
        hide.invoke(main, new Object[0]);
        assertEquals(null, main.currentMusic);
        assertTrue(Phone.inside("ContinueScreen.runLoop"));
        tap(160, 240);
        Phone.sleep(200);
        assertFalse(GameMain.wasHidden);
        assertNotNull(main.currentMusic);
    }

    @Test
    public void e_newGameNoReturnsToTheMenuYesOpensTheMap() {
        Phone.sleep(600);
        tap(160, 60);
        assertTrue(Phone.inside("NewGamePrompt.runLoop"));
        // (240, 130) answers no, which is recorded as newGameChoice 1, and the menu returns. (60,
        // 130) later answers yes and opens the map with level and stage at 0.
        tap(240, 130);
        Phone.sleep(200);
        assertEquals(1, main.newGameChoice);
        assertFalse(Phone.insideNow("NewGamePrompt.runLoop"));
        Phone.sleep(600);
        tap(160, 60);
        assertTrue(Phone.inside("NewGamePrompt.runLoop"));
        tap(60, 130);
        assertTrue(Phone.inside("LevelMapScreen.runLoop"));
        assertEquals(0, main.savedLevel);
        assertEquals(0, main.savedStage);
    }

    /**
     * Waits for a settled board, holds it, and gives every token the type (col + 2 row) % 6, which
     * has no run and no move, then the given col, row, type triples.
     */
    static Token[][] setBoard(int[] cells) throws Exception {
        Token[][] t = tiles();
        // a clear still in progress can shift the new pattern; then it is written again
        for (int tries = 0; tries < 5 && (tries == 0 || t[6][7].type != (6 + 14) % 6); tries++) {
            settle();
            // Paused so that the board logic, which runs only while boardPaused is false, does not
            // act on a half-written grid.
            flow.boardPaused = true;
            Phone.sleep(100);
            t = tiles();
            for (int c = 0; c < 7; c++) {
                for (int r = 0; r < 8; r++) {
                    // Neighbours differ by 1 along a row and by 2 along a column, mod 6, so no
                    // three in a line match; column 0 reads 0, 2, 4, 0 and so on.
                    t[c][r].type = (c + 2 * r) % 6;
                }
            }
            for (int i = 0; i < cells.length; i += 3) {
                t[cells[i]][cells[i + 1]].type = cells[i + 2];
            }
            // Unpausing lets the board take up the new grid, and the 200 ms gives it frames to do
            // so.
            flow.boardPaused = false;
            Phone.sleep(200);
        }
        return t;
    }

    /** The runner now waits on the map, whose OK button (x > 240, y 380-420) these drags avoid. */
    @Test
    public void f_dragSwapMatchesThreeAndAnInvalidSwapSlidesBack() throws Exception {
        Graphics g = Image.createImage(320, 480).getGraphics();
        // Built on an off-screen Graphics, so its frames stay off the display while the game's
        // runner waits on the map.
        flow = new GameFlow(main, g);
        flowThread = Phone.run(new Runnable() {
            public void run() {
                flow.runLoop();
            }
        });
        // a press on the left edge of column 6 (board x 5, columns from +4, 44 px apart) picks it
        assertEquals(6, flow.board.xToColumn(GameMain.offsetX + 5 + 4 + 6 * 44));
        // Row 7 becomes 0, 0, 1, 0 in columns 0 to 3, so dragging column 3 left swaps the 1 out
        // and lines up three 0s.
        setBoard(new int[] {0, 7, 0, 1, 7, 0, 2, 7, 1, 3, 7, 0});
        int score = main.savedScore;
        drag(3, 7, 3);
        Phone.sleep(1000);
        assertTrue(main.savedScore > score);
        assertTrue(flow.stageScore > 0);
        // (4, 5) = 0 leaves one move elsewhere, so the board is not refilled as having none
        Token[][] t = setBoard(new int[] {4, 5, 0});
        score = main.savedScore;
        // Swapping (0,0), type 0, with (1,0), type 1, lines up nothing, so the tokens slide back
        // and the score stays the same.
        drag(0, 0, 4);
        Phone.sleep(800);
        assertEquals(dump(), 0, t[0][0].type);
        assertEquals(1, t[1][0].type);
        assertEquals(score, main.savedScore);
    }

    @Test
    public void g_fourMatchMakesASpecialToken() throws Exception {
        // This is the same row with a 0 placed above column 2; dragging it down moves it into row
        // 7 and makes four 0s in columns 0 to 3.
        setBoard(new int[] {0, 7, 0, 1, 7, 0, 2, 7, 1, 3, 7, 0, 2, 6, 0});
        drag(2, 6, 2);
        boolean special = false;
        // Polls for up to 3 s for any token with a special flag set.
        for (int i = 0; i < 60 && !special; i++) {
            Phone.sleep(50);
            for (int c = 0; c < 7; c++) {
                for (int r = 0; r < 8; r++) {
                    Token k = tiles()[c][r];
                    special |= k != null && (k.hasAddTime || k.hasShine || k.hasFrozen || k.hasCurseMark);
                }
            }
        }
        assertTrue(dump(), special);
    }

    /** An effect sprite with a solid frame paints its white silhouette at the given place. */
    @Test
    public void ga_solidFramePaintsItsSilhouetteWhereAsked() throws Exception {
        // Loads sheet "12" and marks its current frame solid; the frame number is stored at
        // currentSequence[frameIndex * 4].
        Sprite2 shine = Sprite2.loadSprite("12", "/file/newsprite/");
        Field frames = Sprite2.class.getDeclaredField("frames");
        frames.setAccessible(true);
        ((Frame[]) frames.get(shine))[shine.currentSequence[shine.frameIndex << 2]].solid = true;
        Image screen = Image.createImage(320, 480);
        Graphics g = screen.getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 320, 480);
        shine.setOffset(100, 100);
        // Painted at offset (100, 100) plus (60, 40); the pixel read is the sprite's centre there,
        // and it must be opaque white on the black fill.
        shine.paint(g, 60, 40);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 100 + 60 + shine.width / 2, 100 + 40 + shine.height / 2, 1, 1);
        assertEquals(0xffffffff, pixel[0]);
    }

    @Test
    public void h_targetMetClearsSavesAndOkGoesToTheNextStage() throws Exception {
        settle();
        // Setting the cleared count to the target by hand makes the board clear within its next
        // frames.
        flow.board.clearedCount = (byte) flow.board.targetTokens;
        Phone.sleep(300);
        assertTrue(flow.board.cleared);
        // the bonus is the time left on the clock, which stops at the clear
        assertEquals(60 * flow.board.minutes + flow.board.seconds, flow.secondsLeftAtClear);
        RecordStore rs = RecordStore.openRecordStore("RMS", false);
        // Record 2 holds the stage and record 4 the cleared flag, both written by saveProgress;
        // the stage is 0 because e_ started a new game.
        assertEquals("0", new String(rs.getRecord(2)));
        assertEquals("1", new String(rs.getRecord(4)));
        rs.closeRecordStore();
        assertTrue(GameMain.hasSaveData());
        Phone.sleep(300);
        // The tap leads from the cleared board to the result panel, which the count.mid wait below
        // detects.
        tap(100, 100);
        // the result panel plays count.mid, set last in the frame that shows it
        for (int i = 0; i < 100 && !"count.mid".equals(main.currentSoundFile); i++) {
            Phone.sleep(50);
        }
        Phone.sleep(300); // a press in the panel's first frame is not taken
        assertEquals(flow.stateResult, flow.state);
        assertTrue(flow.boardPaused);
        // a press that lands between the board's update and checkOkButton is not taken: tap again
        for (int t = 0; t < 3 && flow.state == flow.stateResult; t++) {
            tap(160, 259); // on the OK button
            for (int i = 0; i < 60 && !"game.mid".equals(main.currentSoundFile); i++) {
                Phone.sleep(50);
            }
        }
        assertEquals(flow.statePlay, flow.state);
        // OK runs exitLevel: stage 0 is at most 3, so it becomes 1, and the same GameFlow resets
        // its board and restarts game.mid.
        assertEquals(1, main.savedStage);
        assertEquals("game.mid", main.currentSoundFile);
    }

    @Test
    public void i_timeOverFailsAndOkLeavesForTheMap() throws Exception {
        settle();
        // At 0:01 the clock reaches 0:00 within about a second, and the board then fails.
        flow.board.minutes = 0;
        flow.board.seconds = 1;
        for (int i = 0; i < 60 && !flow.board.failed; i++) {
            Phone.sleep(50);
        }
        assertTrue("state " + flow.state + " " + flow.board.minutes + ":" + flow.board.seconds + " " + flow.board.clearStartTime + " " + flow.board.showingNoMove + " " + flow.board.stableFrames, flow.board.failed);
        Phone.sleep(100);
        tap(100, 100);
        // The taps lead past the failed board to its OK. Because the state is not the result
        // panel, exitLevel ends runLoop with screen index 4.
        tap(160, 300);
        flowThread.join(5000);
        assertFalse(flowThread.isAlive());
        assertEquals(4, ScreenRunner.screenIndex);
    }

    @Test
    public void k_lastStageOkShowsThePasswordThenATapGoesToTheTitle() throws Exception {
        // Level 5, stage 4 is the last stage, where OK on the result panel leads to the password
        // and not to a next stage.
        main.savedLevel = 5;
        main.savedStage = 4;
        flow = new GameFlow(main, Image.createImage(320, 480).getGraphics());
        flowThread = Phone.run(new Runnable() {
            public void run() {
                flow.runLoop();
            }
        });
        settle();
        flow.board.clearedCount = (byte) flow.board.targetTokens;
        Phone.sleep(600);
        tap(100, 100);
        for (int i = 0; i < 100 && !"count.mid".equals(main.currentSoundFile); i++) {
            Phone.sleep(50);
        }
        Phone.sleep(300);
        for (int t = 0; t < 3 && flow.state != flow.statePassword; t++) {
            tap(160, 259);
            for (int i = 0; i < 60 && flow.state != flow.statePassword; i++) {
                Phone.sleep(50);
            }
        }
        assertEquals(flow.statePassword, flow.state);
        // 1.2 s covers the more than 30 frames the password must stay up before a tap counts.
        Phone.sleep(1200);
        tap(100, 100);
        flowThread.join(3000);
        assertFalse(flowThread.isAlive());
        assertEquals(3, ScreenRunner.screenIndex);
    }

    @Test
    public void j_continueResumesAfterTheSavedStage() throws Exception {
        // This runs before k_ in name order. The 3 and 3 set here are replaced by what continue
        // reads from the record store, which is level 0 and stage 0 with the cleared flag from h_,
        // so play resumes on stage 1 with screen index 5.
        main.savedLevel = 3;
        main.savedStage = 3;
        // A new TitleScreen runs on its own thread and off-screen image, while the game's runner
        // is still held on the map.
        final TitleScreen title = new TitleScreen(main, Image.createImage(320, 480).getGraphics());
        Thread thread = Phone.run(new Runnable() {
            public void run() {
                title.runLoop();
            }
        });
        Phone.sleep(200);
        tap(160, 240);
        Phone.sleep(600);
        tap(160, 130);
        thread.join(3000);
        assertEquals(0, main.savedLevel);
        assertEquals(1, main.savedStage);
        assertEquals(5, ScreenRunner.screenIndex);
    }

    @Test
    public void l_storeLinkThenTheGameEnds() throws Exception {
        final TitleScreen title = new TitleScreen(main, Image.createImage(320, 480).getGraphics());
        Phone.run(new Runnable() {
            public void run() {
                title.runLoop();
            }
        });
        Phone.sleep(200);
        tap(160, 240);
        Phone.sleep(600);
        // (160, 340) is the store link; the game then ends with its music stopped.
        tap(160, 340);
        Phone.sleep(600);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(midlet));
        assertEquals(null, main.currentMusic);
    }
}
