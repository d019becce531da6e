package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game and continue from the title to the pre-day panel, and each teaching day's tutorial
 * stepped through with fire until the day starts; played in order on one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameAndTutorialTest {
    static MainCanvas canvas;

    @BeforeClass
    public static void launch() throws Exception {
        Phone.start();
        try {
            RecordStore.deleteRecordStore("RMS");
        } catch (Exception e) {
        }
        // State 3 starts on the title with no save, so the cursor sits on new game.
        AppState.screenState = 3;
        GameMidlet midlet = new GameMidlet();
        midlet.startApp();
        canvas = (MainCanvas) Phone.current(midlet);
        assertTrue(Phone.inside("TitleScreen.run"));
    }

    static void press(int key) {
        Phone.sleep(200);
        canvas.keyPressed(key);
        Phone.sleep(200);
    }

    static void waitForState(int state, int seconds) {
        // seconds x 20 polls of 50 ms each.
        for (int i = 0; i < seconds * 20 && AppState.screenState != state; i++) {
            Phone.sleep(50);
        }
        assertEquals(state, AppState.screenState);
    }

    /** From the panel: the tutorial button, its page, then fire until the tutorial hands over to the day. */
    static void tutorial(String loop, int day) {
        assertTrue(Phone.inside("TutorialScene.runLoop"));
        // the panel takes fire after it has shown for a few frames
        Phone.sleep(500);
        press(-5);
        press(-5);
        assertTrue(Phone.inside(loop));
        // Fires every 250 ms, up to 600 times (150 s), for as long as the teaching loop runs.
        for (int i = 0; i < 600 && Phone.insideNow(loop); i++) {
            Phone.sleep(250);
            canvas.keyPressed(-5);
        }
        // 6 is a new game's day and 7 a continued day, as newDay builds them.
        waitForState(day, 5);
        assertTrue(Phone.inside("IntroScreen.run"));
    }

    /** Saves the given day as a finished day would, then past the day's intro pauses and quits to the title. */
    static void saveAndQuit(int level) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 1 + 4 + 6 + 1 bytes make the 12-byte record the game reads.
        out.writeByte(level);
        out.writeInt(0);
        out.write(new byte[6]);
        out.writeBoolean(false);
        // The store is replaced whole, so this day is record 1.
        RecordStore.deleteRecordStore("RMS");
        RecordStore store = RecordStore.openRecordStore("RMS", true);
        store.addRecord(bytes.toByteArray(), 0, 12);
        store.closeRecordStore();
        press(-5);
        assertTrue(Phone.inside("MenuScreen.runLoop"));
        press(-6);
        assertTrue(Phone.inside("PauseScreen.runLoop"));
        for (int i = 0; i < 4; i++) {
            press(-2);
        }
        press(-5);
        press(-3);
        press(-5);
        // Back in state 3, the title, and a saved day now exists.
        waitForState(3, 10);
        assertTrue(Phone.inside("TitleScreen.run"));
    }

    @Test
    public void a_newGameGoesThroughTheSplashToThePanel() {
        press(-5);
        press(-3);
        press(-5);
        assertTrue(Phone.inside("SplashScreen.run"));
        waitForState(8, 10);
        assertTrue(Phone.inside("TutorialScene.runLoop"));
    }

    @Test
    public void b_dayZeroTutorialEndsInTheDay() {
        tutorial("TeachScreen.runLoop", 6);
    }

    @Test
    public void c_continueOnDayTwoRunsItsTutorial() throws Exception {
        saveAndQuit(2);
        // the cursor starts on continue when a day is saved
        press(-5);
        // State 9 is the continue path's panel, which the first test reaches as state 8.
        waitForState(9, 10);
        tutorial("TeachPatienceScreen.loop", 7);
    }

    @Test
    public void d_continueOnDayThreeRunsItsTutorial() throws Exception {
        saveAndQuit(3);
        press(-5);
        waitForState(9, 10);
        tutorial("TeachCabinetScreen.runLoop", 7);
    }

    @Test
    public void e_continueOnDaySixRunsItsTutorial() throws Exception {
        saveAndQuit(6);
        press(-5);
        waitForState(9, 10);
        tutorial("TeachStoveScreen.runLoop", 7);
    }
}
