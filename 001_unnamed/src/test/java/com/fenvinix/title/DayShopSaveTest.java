package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameScene;
import unnamed.LevelTables;
import unnamed.MenuScreen;
import unnamed.ShopScreen;
import unnamed.GaugeWaiter;
import unnamed.TrashBag;
import unnamed.TrashBin;
import unnamed.Guest;

/**
 * Day 0 built as AppState builds it, its frames then stepped without the frame sleep: a slot's
 * cooldown and re-fire, the comfort gauge driving the guests' mood and the mood their pay; then
 * the passed day's save, a purchase in the shop and the next day reading both back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DayShopSaveTest {
    static MainCanvas canvas;
    static Graphics g;
    static GameScene day;

    @BeforeClass
    public static void launch() throws Exception {
        Phone.start();
        try {
            // Starting from no store makes the record added below record 1.
            RecordStore.deleteRecordStore("RMS");
        } catch (Exception e) {
        }
        AppState.pending = false;
        // A save whose day lies past the last one ends the game's own screen thread at once, as
        // GameScene reads the day's targets by it, so the keys below reach this test's screens only.
        RecordStore store = RecordStore.openRecordStore("RMS", true);
        // Same 12-byte layout that save() checks, with the day byte first and the money int after
        // it.
        store.addRecord(new byte[] {10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 0, 12);
        store.closeRecordStore();
        AppState.screenState = 7;
        // Threads that existed before startApp. Any new "Thread-" thread after it belongs to the
        // game and must have ended before this test drives its own screens.
        java.util.Set before = Thread.getAllStackTraces().keySet();
        GameMidlet midlet = new GameMidlet();
        midlet.startApp();
        canvas = (MainCanvas) Phone.current(midlet);
        for (java.util.Iterator it = Thread.getAllStackTraces().keySet().iterator(); it.hasNext();) {
            Thread t = (Thread) it.next();
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(10000);
                assertFalse(t.isAlive());
            }
        }
        // Dropping the day-10 save lets the passed day's save land as record 1, which save()
        // reads.
        RecordStore.deleteRecordStore("RMS");
        // An off-screen 240x320 image gives the screens something to draw on apart from the
        // canvas.
        g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        day = newDay(0);
    }

    static void press(int key) {
        // The pauses on both sides give the screen loop time to see the key before the next one.
        Phone.sleep(200);
        canvas.keyPressed(key);
        Phone.sleep(200);
    }

    /** Waits up to five seconds until the given thread runs inside the named method ("Class.method"). */
    static boolean inside(Thread t, String method) {
        for (int tries = 0; tries < 100; tries++) {
            // ".Class.method(" matches only that exact simple class name, and only this thread is
            // searched.
            if (java.util.Arrays.toString(t.getStackTrace()).contains("." + method + "(")) {
                return true;
            }
            Phone.sleep(50);
        }
        return false;
    }

    static void waitFor(Thread t) throws Exception {
        t.join(20000);
        assertFalse(t.isAlive());
    }

    /** A day as AppState's state 6 (mode 0) or 7 (mode 1) builds it: past its intro, then the panel lowered. */
    static GameScene newDay(final int mode) throws Exception {
        // A one-element array lets the anonymous Runnable hand the built scene back.
        final GameScene[] built = new GameScene[1];
        Thread t = Phone.run(new Runnable() {
            public void run() {
                built[0] = new GameScene(canvas, g, mode);
            }
        });
        assertTrue(inside(t, "IntroScreen.run"));
        Phone.sleep(300);
        // -5 passes the intro. -7, pressed while the menu loop runs, lowers the panel so the
        // constructor returns.
        press(-5);
        assertTrue(inside(t, "MenuScreen.runLoop"));
        press(-7);
        waitFor(t);
        return built[0];
    }

    /** Raises the slot panel, fires the selected slot and lowers the panel once the slot's animation is over. */
    static void fire() throws Exception {
        Thread t = Phone.run(new Runnable() {
            public void run() {
                new MenuScreen(canvas, g, day, null).runLoop();
            }
        });
        press(-5);
        // Polls up to 200 x 50 ms while the day is paused, then lowers the panel either way.
        for (int i = 0; i < 200 && day.paused; i++) {
            Phone.sleep(50);
        }
        press(-7);
        waitFor(t);
    }

    /** One frame of GameScene.runLoop with the panel down, less its sleep and the day's end. */
    static void frame() {
        day.drawBackground();
        day.drawActors();
        day.drawDecor();
        day.drawHud();
        day.drawMoneyPopup(0);
        day.assignGuests();
        day.spawnTrash();
    }

    @Test
    public void a_slotCoolsDownAndFiresAgain() throws Exception {
        // Set far above anything servedCount reaches in these frames. Test c sets the two equal to
        // pass the day.
        day.targetCount = 10000;
        GaugeWaiter gaugeWaiter = (GaugeWaiter) day.gaugeWaiters.elementAt(0);
        fire();
        assertTrue(gaugeWaiter.isFinished());
        for (int i = 0; i < 300 && gaugeWaiter.isActive(); i++) {
            frame();
        }
        assertFalse(gaugeWaiter.isActive());
        // while it cools down, fire does nothing
        fire();
        assertFalse(gaugeWaiter.isActive());
        // The bound is 33 frames per unit of unitStatsA[0][1] plus 100 spare; the loop stops as
        // soon as the slot is no longer finished.
        for (int i = 0; i < 33 * LevelTables.unitStatsA[0][1] + 100 && gaugeWaiter.isFinished(); i++) {
            frame();
        }
        assertFalse(gaugeWaiter.isFinished());
        fire();
        assertTrue(gaugeWaiter.isFinished());
    }

    /** The pay of each guest that came to a spot with a full mood bar and left while the gauge stayed as given. */
    static java.util.Vector pays(int gauge) {
        java.util.Vector pays = new java.util.Vector();
        int n = day.guests.size();
        // Both arrays are indexed like day.guests.
        boolean[] wasActive = new boolean[n];
        boolean[] full = new boolean[n];
        // guests already at a spot are not counted
        for (int i = 0; i < n; i++) {
            wasActive[i] = ((Guest) day.guests.elementAt(i)).isActive();
        }
        for (int f = 0; f < 2000; f++) {
            day.gauge = (short) gauge;
            // Trash is cleared every frame so that only the given gauge varies between the two
            // runs.
            for (int i = 0; i < day.trashBins.size(); i++) {
                ((TrashBin) day.trashBins.elementAt(i)).setVisible(false);
            }
            for (int i = 0; i < day.trashBags.size(); i++) {
                ((TrashBag) day.trashBags.elementAt(i)).setActive(false);
            }
            boolean[] finishing = new boolean[n];
            for (int i = 0; i < n; i++) {
                Guest w = (Guest) day.guests.elementAt(i);
                if (w.isActive() && !wasActive[i]) {
                    // A guest newly at a spot gets adjustProgress(100) and is marked full.
                    w.adjustProgress(100);
                    full[i] = true;
                }
                wasActive[i] = w.isActive();
                finishing[i] = w.isFinishing();
            }
            int money = day.money;
            frame();
            int left = 0;
            boolean counted = true;
            for (int i = 0; i < n; i++) {
                if (finishing[i] && !((Guest) day.guests.elementAt(i)).isFinishing()) {
                    left++;
                    // A frame counts only if the guest who left was marked full.
                    counted &= full[i];
                    full[i] = false;
                }
            }
            // one guest at a time, so the money gained is that guest's pay
            if (left == 1 && counted) {
                pays.addElement(new Integer(day.money - money));
            }
        }
        assertTrue(pays.toString(), pays.size() >= 3);
        return pays;
    }

    @Test
    public void b_gaugeDrivesMoodAndMoodSetsPay() {
        // The last levelTimes entry is the pay expected at gauge 60.
        int best = LevelTables.levelTimes[LevelTables.levelTimes.length - 1];
        java.util.Vector calm = pays(60);
        for (int i = 0; i < calm.size(); i++) {
            assertEquals(calm.toString(), best, ((Integer) calm.elementAt(i)).intValue());
        }
        java.util.Vector stuffy = pays(0);
        for (int i = 0; i < stuffy.size(); i++) {
            assertTrue(stuffy.toString(), ((Integer) stuffy.elementAt(i)).intValue() < best);
        }
    }

    static DataInputStream save() throws Exception {
        RecordStore store = RecordStore.openRecordStore("RMS", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // Every save is 12 bytes: a day byte, a money int, then further bytes.
        assertEquals(12, record.length);
        return new DataInputStream(new ByteArrayInputStream(record));
    }

    @Test
    public void c_passedDayIsSavedShopSellsAndNextDayReadsBoth() throws Exception {
        // Served equal to target makes runLoop end the day as passed.
        day.servedCount = day.targetCount = 30;
        day.money = 6000;
        for (int i = 0; i < day.guests.size(); i++) {
            ((Guest) day.guests.elementAt(i)).resetFlags();
        }
        Thread t = Phone.run(new Runnable() {
            public void run() {
                day.runLoop();
            }
        });
        assertTrue(inside(t, "ResultScreen.runLoop"));
        press(-5);
        DataInputStream in = null;
        // Until the result screen's thread has written the store, opening it without create
        // throws, so this retries for up to 5 s.
        for (int i = 0; i < 100 && in == null; i++) {
            try {
                in = save();
            } catch (javax.microedition.rms.RecordStoreException notYet) {
                Phone.sleep(50);
            }
        }
        // Day 0 passed, so the saved day is 1.
        assertEquals(1, in.readByte());
        assertEquals(6000, in.readInt());
        Phone.sleep(1500);
        press(-5);
        waitFor(t);
        assertEquals(10, AppState.screenState);

        t = Phone.run(new Runnable() {
            public void run() {
                new ShopScreen(canvas, g).runLoop();
            }
        });
        Phone.sleep(500);
        press(-5);
        press(-5);
        press(-5);
        Phone.sleep(1500);
        press(-7);
        press(-5);
        waitFor(t);
        in = save();
        assertEquals(1, in.readByte());
        // The purchase lowers the saved money by unitStatsA[1][2].
        assertEquals(6000 - LevelTables.unitStatsA[1][2], in.readInt());
        // The byte after the money becomes upgradeLevels[0] of the next day.
        assertEquals(1, in.readByte());

        // Mode 1 builds the day from the save, as a continue does.
        GameScene next = newDay(1);
        assertEquals(1, next.level);
        assertEquals(6000 - LevelTables.unitStatsA[1][2], next.score);
        assertEquals(1, next.upgradeLevels[0]);
        assertEquals(LevelTables.levelThresholds[1][1], next.moneyTarget);
    }
}
