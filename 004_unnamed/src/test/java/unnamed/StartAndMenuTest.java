/*
 * Plays the game from launch through the sound prompt, help and the main menu on one running
 * MIDlet. Keys are sent to the canvas while the game's loops run on their own threads. The tests
 * run in name order, and each starts from the screen the one before it left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.fenvinix.title.GameMidlet;

/** The start, the sound prompt and the main menu, played in order on one running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuTest {
    static GameMidlet midlet;
    static MainCanvas view;

    @BeforeClass
    public static void launch() throws Exception {
        Phone.start();
        midlet = new GameMidlet();
        midlet.startApp();
        view = (MainCanvas) Phone.current(midlet);
    }

    /**
     * Pausing before and after gives the game loop time to see the key and act on it before the
     * next step.
     */
    static void press(int key) {
        Phone.sleep(150);
        view.keyPressed(key);
        Phone.sleep(150);
    }

    static void waitForType(int type) {
        for (int i = 0; i < 100 && ScreenRunner.screenType != type; i++) {
            Phone.sleep(50);
        }
        // Fails if the type is not reached within about five seconds.
        assertEquals(type, ScreenRunner.screenType);
    }

    @Test
    public void a_startShowsTheSoundPrompt() {
        assertFalse("/set asks for the prompt", view.soundEnabled);
        assertEquals(240, MainCanvas.screenWidth);
        assertTrue(Phone.inside("MusicScreen.runLoop"));
    }

    @Test
    public void b_promptOffSetsVolumeZeroAndOpensHelp() {
        // Down moves the prompt to off; select confirms it.
        press(-2);
        press(-5);
        waitForType(1);
        assertEquals(0, MainCanvas.getVolume());
        assertTrue(Phone.inside("HelpScreen.runLoop"));
    }

    @Test
    public void c_anyKeyLeavesHelpForTheMenuWithoutContinue() {
        // 42 stands for any key here.
        press(42);
        waitForType(3);
        assertTrue(Phone.inside("MenuScreen.runLoop"));
        assertFalse(SaveStorage.exists("save"));
        // without a save the second item is help, not continue
        press(-2);
        press(-5);
        waitForType(1);
        press(53);
        waitForType(3);
    }

    @Test
    public void d_volumeRightRaisesTheLevel() {
        assertTrue(Phone.inside("MenuScreen.runLoop"));
        // Two downs from index 0 reach VOLUME at index 2 in the list without continue.
        press(-2);
        press(-2);
        press(-5);
        assertTrue(Phone.inside("VolumeScreen.runLoop"));
        // Right raises the volume by 20; two lefts bring it back to 0.
        press(-4);
        assertEquals(20, MainCanvas.getVolume());
        press(-3);
        press(-3);
        assertEquals(0, MainCanvas.getVolume());
        press(-5);
        assertTrue(Phone.inside("MenuScreen.runLoop"));
    }

    @Test
    public void e_creditsEndOnAKey() {
        // From VOLUME, one down reaches CREDITS at index 3.
        press(-2);
        press(-5);
        assertTrue(Phone.inside("CreditsScroller.playCredits"));
        press(49);
        Phone.sleep(300);
        assertFalse(Phone.insideNow("CreditsScroller.playCredits"));
    }
}
