package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Effect;
import unnamed.Phone;

/**
 * The start and the title's jobs, played in order on the MIDlet's own dispatcher thread; a job
 * that leaves the title is seen on the volume screen opened afterwards, the one job that shows in
 * a value (TitleCanvas.volume).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
    /**
     * Shared by all tests. They run in name order, and each starts on the screen the previous one
     * left.
     */
    static TitleCanvas canvas;

    @BeforeClass
    public static void launch() {
        Phone.start();
        GameMidlet midlet = new GameMidlet();
        midlet.startApp();
        canvas = (TitleCanvas) unnamed.Phone.current(midlet);
    }

    /**
     * The 150 ms before each key and 400 ms after the last give the dispatcher thread time to
     * handle them.
     */
    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            Phone.sleep(150);
            canvas.keyPressed(keys[i]);
        }
        Phone.sleep(400);
    }

    static void waitForState(int state) {
        // Polls up to 200 times at 50 ms, about ten seconds, before the assert fails.
        for (int i = 0; i < 200 && ScreenRunner.state != state; i++) {
            Phone.sleep(50);
        }
        assertEquals(state, ScreenRunner.state);
    }

    /** From the title's volume option: the volume screen opens and right raises the level. */
    static void volumeScreenRaisesTheLevel() {
        int before = TitleCanvas.getVolume();
        press(-5);
        assertTrue(unnamed.Phone.inside("VolumeScreen.runLoop"));
        press(-4);
        // One key press here raises the level by 20.
        assertEquals(before + 20, TitleCanvas.getVolume());
        press(-5);
    }

    @Test
    public void a_startGoesThroughSoundPromptLogoAndWavPromptToTheTitle() {
        assertTrue(GameMidlet.instance != null);
        assertEquals(0, ScreenRunner.state);
        Phone.sleep(1000);
        press(-2, -5);
        assertEquals("sound off", 0, TitleCanvas.getVolume());
        waitForState(2);
        press(-3, -5);
        assertTrue(ScreenRunner.soundOn);
        waitForState(3);
        Phone.sleep(1000);
    }

    @Test
    public void b_volumeOptionChangesTheLevel() {
        press(-4, -4);
        volumeScreenRaisesTheLevel();
        press(-5, -3);
        assertEquals(0, TitleCanvas.getVolume());
        press(-5);
    }

    @Test
    public void c_helpShowsSevenPagesThenGoesBackToTheMenu() {
        press(-4, -5);
        press(-5, -5, -5, -5, -5, -5);
        press(-5);
        press(-3);
        volumeScreenRaisesTheLevel();
    }

    @Test
    public void d_creditsEndOnAKey() {
        press(-4, -4, -5);
        Phone.sleep(500);
        press(-5);
        press(-3, -3);
        volumeScreenRaisesTheLevel();
    }

    @Test
    public void e_continueOpensTheSavedStageAndQuitReturnsToTheTitle() {
        // The save is written before continue is chosen, so continue opens stage02.
        Effect.saveRecordString("bb", "stage02");
        press(-3, -5);
        waitForState(4);
        Phone.sleep(1500);
        // the opening dialog of stage02 has one line; then the in-game menu's quit
        press(-5);
        Phone.sleep(1500);
        press(-6, -2, -2, -5);
        waitForState(3);
    }

    @Test
    public void f_newGameGoesThroughForewordAndDialogToPlayWithItsMenuVolume() {
        press(-5);
        waitForState(4);
        Phone.sleep(1500);
        // a key skips the foreword and shows the next line; stage01 opens with two lines
        press(-5);
        press(-5);
        Phone.sleep(1500);
        press(-6, -2);
        volumeScreenRaisesTheLevel();
        press(-2, -5);
        waitForState(3);
    }
}
