/*
 * Drives a GameScreen directly on the running game's canvas, calling handleKey, update and draw in
 * place of the game loop. Stage and produce timers are set through their fields so each job
 * finishes within a test. A shared teardown removes the save and resets the screen type, so later
 * test classes start with no save and screen type 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvinix.title.GameMidlet;

/** The farm's jobs, played on a GameScreen frame by frame; timers are moved on through their fields. */
public class FarmTest {
    static MainCanvas view;

    @BeforeClass
    public static void launch() throws Exception {
        Phone.start();
        GameMidlet midlet = new GameMidlet();
        midlet.startApp();
        view = (MainCanvas) Phone.current(midlet);
    }

    @AfterClass
    public static void forget() throws Exception {
        if (SaveStorage.exists("save")) {
            RecordStore.deleteRecordStore("save");
        }
        ScreenRunner.screenType = 0;
    }

    /** One second passes for the plot: the next update ends the current stage. */
    static void stageEnds(GameScreen screen, Plant p) {
        // With the last tick at time 0 the next update sees well over a second pass, and a timer
        // of 1 runs out; draw follows as it would in the loop.
        p.stageTimer = 1;
        p.lastTickTime = 0;
        screen.update();
        screen.draw(view.graphics);
    }

    @Test
    public void plantGrowsThroughItsStagesAndIsHarvested() {
        GameScreen screen = new GameScreen(view, view.graphics);
        Plant p = screen.plots[0];
        // Select on the first plot plants crop kind 0.
        screen.handleKey(-5);
        assertTrue(p.active);
        assertEquals(0, p.kind);
        // the first second of a fresh crop does not end its first stage
        p.lastTickTime = 0;
        screen.update();
        assertEquals(0, p.stage);
        // The first stage is a quarter of the crop's time, and one second of it is already used.
        assertEquals(MainCanvas.plantTimes[0] / 4 - 1, p.stageTimer);
        for (int stage = 1; stage <= 4; stage++) {
            stageEnds(screen, p);
            assertEquals(stage, p.stage);
            // The overlay grows 4 pixels per stage: 8 after stage 1, up to 20 after stage 4.
            assertEquals(4 + 4 * stage, p.overlay.getHeight());
        }
        assertTrue(p.finished);
        assertFalse(p.active);
        screen.handleKey(-5);
        assertTrue(p.showingScore);
        assertEquals(MainCanvas.harvestYields[0], p.scoreValue);
        // Harvesting empties the plot: kind -1 and a 2-pixel overlay.
        assertEquals(-1, p.kind);
        assertEquals(2, p.overlay.getHeight());
    }

    @Test
    public void fedAnimalMakesProduceThatIsCollected() {
        GameScreen screen = new GameScreen(view, view.graphics);
        screen.handleKey(-3);
        // Left from the first plot moves selection to 16, the animal.
        assertEquals(16, screen.selected);
        Pet pet = screen.pet;
        screen.handleKey(-5);
        assertFalse("a full animal is not fed", pet.showingFeed);
        // Feeding raises fullness to 100, but only when the animal is not already full.
        pet.fullness = 49;
        screen.handleKey(-5);
        assertTrue(pet.showingFeed);
        assertEquals(100, pet.fullness);
        screen.update();
        // A countdown of 1 with the last tick at 0 makes the next update finish it.
        pet.countdown = 1;
        pet.lastTick = 0;
        screen.update();
        screen.draw(view.graphics);
        assertTrue(pet.produceReady);
        assertEquals(1, pet.secondSprite.frameIndex);
        screen.handleKey(-5);
        assertFalse(pet.produceReady);
        assertTrue(pet.showingProduce);
        screen.update();
        screen.draw(view.graphics);
        // Collecting resets the countdown to the first animal's full time and the second sprite
        // back to frame 0.
        assertEquals(MainCanvas.countdownTimes[0], pet.countdown);
        assertEquals(0, pet.secondSprite.frameIndex);
    }

    @Test
    public void softKeySavesAndContinueBringsTheFarmBack() {
        GameScreen screen = new GameScreen(view, view.graphics);
        screen.handleKey(-4);
        screen.handleKey(-2);
        // Right, then down, selects plot 5.
        assertEquals(5, screen.selected);
        screen.handleKey(-5);
        stageEnds(screen, screen.plots[5]);
        screen.plots[5].stageTimer = 17;
        screen.animal4.stage = 1;
        screen.animal2.produceReady = true;
        // The soft key saves the farm and returns to the menu, screen type 3.
        screen.handleKey(-7);
        assertEquals(3, ScreenRunner.screenType);
        assertTrue(SaveStorage.exists("save"));

        GameScreen resumed = new GameScreen(view, view.graphics, true);
        Plant p = resumed.plots[5];
        assertEquals(0, p.kind);
        assertEquals(1, p.stage);
        assertEquals(17, p.stageTimer);
        assertTrue(p.active);
        assertEquals(8, p.overlay.getHeight());
        assertEquals(-1, resumed.plots[0].kind);
        assertEquals(1, resumed.animal4.stage);
        assertTrue(resumed.animal2.produceReady);
        // A fresh save of the first screen matches the stored record in length.
        assertEquals(screen.save().length, MainCanvas.saveStorage.load().length);
        resumed.draw(view.graphics);
    }
}
