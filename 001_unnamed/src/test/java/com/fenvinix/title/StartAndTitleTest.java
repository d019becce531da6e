/*
 * Plays the game's opening on one GameMidlet in a fixed name order, with each test starting where
 * the previous one left the screens and the cursor, so the tests cannot run alone or in another
 * order. Keys go straight to the canvas's keyPressed. Progress is judged by which screen method
 * Phone finds on a thread stack, by AppState.screenState and by the volume.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the sound prompt, the logo and the title menu's items, played in order on one running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndTitleTest {
    /**
     * Shared by all the tests, and replaced in f_ by a second game.
     */
    static GameMidlet midlet;
    static MainCanvas canvas;

    @BeforeClass
    public static void launch() throws Exception {
        // The emulator must be up before a MIDlet is created.
        Phone.start();
        // Reset so that the first check sees screen state 0 even if another class ran first.
        AppState.screenState = 0;
        try {
            // no saved day: the title's cursor starts on new game
            javax.microedition.rms.RecordStore.deleteRecordStore("RMS");
        } catch (Exception e) {
        }
        midlet = new GameMidlet();
        midlet.startApp();
        // Waits for startApp to put its canvas on the display.
        canvas = (MainCanvas) Phone.current(midlet);
    }

    static void press(int key) {
        // The pauses around the key give the screen loops, which run on their own threads, time to
        // reach the key and react to it.
        Phone.sleep(150);
        canvas.keyPressed(key);
        Phone.sleep(150);
    }

    /** MIDlet.notifyDestroyed marks the MIDlet destroyed; the field is read and cleared here. */
    static boolean takeDestroyed() throws Exception {
        // Reflection reaches the private flag in the emulator's MIDlet class; resetting it to
        // false lets a later test see the second game end.
        java.lang.reflect.Field field = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        field.setAccessible(true);
        boolean destroyed = field.getBoolean(midlet);
        field.setBoolean(midlet, false);
        return destroyed;
    }

    @Test
    public void a_startAppReturnsAndShowsTheSoundPrompt() {
        assertEquals(0, AppState.screenState);
        // startApp must already have returned while the prompt's loop runs on another thread.
        assertTrue(Phone.inside("SoundOptionScreen.run"));
        assertEquals(240, canvas.screenWidth);
        assertFalse(Phone.insideNow("GameMidlet.startApp"));
    }

    @Test
    public void b_soundOffThenLogoThenTitle() {
        // -2 and then -5 choose sound off, as the volume of 0 checked below confirms.
        press(-2);
        press(-5);
        assertEquals(0, MainCanvas.getVolume());
        assertTrue(Phone.inside("LogoScreen.run"));
        assertTrue(Phone.inside("TitleScreen.run"));
        // Screen state 3 is reached once the title's loop runs.
        assertEquals(3, AppState.screenState);
    }

    @Test
    public void c_cursorToVolumeAndRightRaisesIt() {
        // Two presses of -4 move the cursor to the volume item and -5 opens it. There, -4 raises
        // the level to 20 and two presses of -3 bring it back to 0.
        press(-4);
        press(-4);
        press(-5);
        assertTrue(Phone.inside("VolumeScreen.animate"));
        press(-4);
        assertEquals(20, MainCanvas.getVolume());
        press(-3);
        press(-3);
        assertEquals(0, MainCanvas.getVolume());
        press(-5);
        Phone.sleep(200);
        // After -5 the volume loop has returned to the title's loop.
        assertFalse(Phone.insideNow("VolumeScreen.animate"));
        assertTrue(Phone.insideNow("TitleScreen.run"));
    }

    @Test
    public void d_creditsShowTwoLabelsAndEndOnAKey() {
        // The run below needs at least two labels on the canvas; da_ covers the one-label case.
        assertTrue(canvas.creditsLines.length >= 2);
        press(-4);
        press(-5);
        assertTrue(Phone.inside("CreditsScreen.animate"));
        // Key 49 is an ordinary key press, and here it ends the credits.
        press(49);
        Phone.sleep(300);
        assertFalse(Phone.insideNow("CreditsScreen.animate"));
        assertTrue(Phone.insideNow("TitleScreen.run"));
    }

    @Test
    public void da_creditsWithTheOneDefaultLabelRunAndEndOnAKey() {
        // without /set the canvas keeps its one default label
        String[] labels = canvas.creditsLines;
        // The labels are swapped in place, and the finally puts them back so later tests see the
        // canvas unchanged.
        canvas.creditsLines = new String[] {"DEFAULT"};
        try {
            // The cursor still rests on credits, so -5 opens them again.
            press(-5);
            assertTrue(Phone.inside("CreditsScreen.animate"));
            press(49);
            Phone.sleep(300);
            assertTrue(Phone.insideNow("TitleScreen.run"));
        } finally {
            canvas.creditsLines = labels;
        }
    }

    @Test
    public void e_cursorWrapsAndTheLinkOpensTheSiteAndEndsTheGame() throws Exception {
        // from credits (3): left five times wraps past 0 to item 5, then 4
        for (int i = 0; i < 5; i++) {
            press(-3);
        }
        // -5 on that item asks the phone to open the link and then ends the game; both are read
        // back through Phone.
        press(-5);
        Phone.sleep(300);
        assertEquals("http://game.studio.example/", Phone.requested);
        assertTrue(takeDestroyed());
    }

    @Test
    public void f_exitEndsTheGame() throws Exception {
        // the ended game's thread stays in notifyDestroyed, so a second game opens on the title
        midlet = new GameMidlet();
        midlet.startApp();
        canvas = (MainCanvas) Phone.current(midlet);
        // 1.5 s lets the new game's opening reach the title before any key is sent.
        Phone.sleep(1500);
        // One press of -3 from where the title's cursor starts reaches the exit item, and -5 picks
        // it.
        press(-3);
        press(-5);
        Phone.sleep(300);
        assertTrue(takeDestroyed());
    }
}
