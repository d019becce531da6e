/*
 * Unit tests for the game's play rules, run on the headless emulator set up once by Phone.start.
 * Zombie tests step one zombie by calling isFinished, once per tick, and check its states, health,
 * attack clock, hit boxes and hit flash. Effect and GameSprite tests draw into fresh images and
 * read single pixels. Hand-built byte streams go through the non-public stream constructors to
 * reach cases no resource file covers. Session tests build a GameScreen on the title canvas and
 * drive it through private fields and methods by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvinix.title.GameMidlet;
import com.fenvinix.title.TitleCanvas;

/**
 * The rules a stage rests on: the zombie from its header (zombie11: 3 health, a clock tick every 8),
 * effects, sprites; and a play session's stage changes, reached through its private state.
 */
public class PlayTest {

    @BeforeClass
    public static void phone() {
        // Must run before any image or record store is made; later calls return at once.
        Phone.start();
    }

    static Zombie zombie() {
        // Placed at 100,10; the hit and flash coordinates below are chosen for this position.
        Zombie z = new Zombie(new InfoHeader("zombie11"));
        z.setPosition(100, 10);
        return z;
    }

    /**
     * Reads one pixel and masks off alpha. A mutable MIDP image starts all white, so 0xFFFFFF
     * means nothing was drawn there.
     */
    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void zombieSpawnsThenHoldsAndItsDyingAnimationEndsIt() {
        // Each isFinished call is one tick. Two ticks leave state 1 after the spawn. Damage 3
        // empties the 3 health, and the dying state needs three more ticks: false, false, then
        // true.
        Zombie z = zombie();
        assertEquals(3, z.maxHealth);
        assertEquals(0, z.getState());
        assertFalse(z.isFinished());
        assertFalse(z.isFinished());
        assertEquals("the spawn sequence played once", 1, z.getState());
        z.isFinished();
        z.damage(3);
        assertEquals(0, z.getHealth());
        z.setState(z.dyingState);
        // all three dying frames show, from the first, before it is finished
        assertFalse(z.isFinished());
        assertFalse(z.isFinished());
        assertTrue(z.isFinished());
    }

    @Test
    public void attackClockHitsThePlayerAfterTwelveSteps() {
        Zombie z = zombie();
        // With a clock tick every 8 calls, twelve steps take 96 calls. After 95 no hit shows; the
        // 96th call sets it, and setHitPlayer(false) clears it.
        for (int i = 0; i < 95; i++) {
            z.isFinished();
        }
        assertFalse(z.hasHitPlayer());
        z.isFinished();
        assertTrue(z.hasHitPlayer());
        z.setHitPlayer(false);
        assertFalse(z.hasHitPlayer());
    }

    @Test
    public void aShotHitsTheBodyOrTheHeadOrMisses() {
        Zombie z = zombie();
        // Shot boxes are x, y, width, height. 115,14 near the top gives both hit and critical,
        // 105,50 lower gives a plain hit, and 10,10 is off the zombie.
        z.checkHit(115, 14, 4, 4);
        assertTrue(z.isHit());
        assertTrue(z.isCriticalHit());
        z.checkHit(105, 50, 4, 4);
        assertTrue(z.isHit());
        assertFalse(z.isCriticalHit());
        z.checkHit(10, 10, 4, 4);
        assertFalse(z.isHit() || z.isCriticalHit());
    }

    @Test
    public void hitFlashPaintsTheBodyWhiteForTwoTicks() {
        Zombie z = zombie();
        Image img = Image.createImage(240, 80);
        Graphics g = img.getGraphics();
        // The body stays white through two ticks and is drawn normally after the third; the same
        // image is reused, so each paint draws over the last.
        z.setHitFlash(true);
        z.paint(g);
        assertEquals(0xFFFFFF, pixel(img, 105, 50));
        z.isFinished();
        z.isFinished();
        z.paint(g);
        assertEquals(0xFFFFFF, pixel(img, 105, 50));
        z.isFinished();
        z.paint(g);
        assertTrue(pixel(img, 105, 50) != 0xFFFFFF);
    }

    @Test
    public void aDelayedShotgunFlashWaitsThenPlaysOnce() {
        // later is built from now and shares its five-frame source. Both are activated; only later
        // is delayed by 5 updates.
        Effect now = new Effect(5);
        Effect later = new Effect(now);
        now.setActive(true);
        later.setActive(true);
        later.setDelay(5);
        Image img = Image.createImage(20, 20);
        Graphics g = img.getGraphics();
        for (int i = 0; i < 3; i++) {
            now.update();
            later.update();
        }
        assertFalse("three frames, then it ends", now.isActive());
        assertTrue(later.isActive());
        later.setPosition(0, 0);
        later.paint(g);
        assertEquals("not shown while it waits", 0xFFFFFF, pixel(img, 5, 5));
        // Eight updates in all: the three above plus five more, after which the delayed flash has
        // also ended.
        for (int i = 0; i < 5; i++) {
            later.update();
        }
        assertFalse(later.isActive());
    }

    @Test
    public void mirroredSpriteDrawsItsCellOnTheOtherSide() {
        // keep: a 180-wide box whose frame 1 is the right half
        GameSprite keep = GameSprite.load("keep", "/newsprite/");
        // Frame 1 alone leaves 20,20 white. Mirrored, the right half lands on the left, so 20,20
        // turns grey 0xC8C8C8.
        keep.frame = 1;
        Image img = Image.createImage(180, 40);
        Graphics g = img.getGraphics();
        keep.paint(g);
        assertEquals(0xFFFFFF, pixel(img, 20, 20));
        keep.setTransform(Sprite.TRANS_MIRROR);
        keep.paint(g);
        assertEquals(0xC8C8C8, pixel(img, 20, 20));
    }

    static Object build(Class type, ByteArrayOutputStream data, String path) throws Exception {
        // Reflection reaches the (DataInputStream, String) constructor that is not public, so
        // tests can feed hand-written bytes; the String is the resource folder.
        Constructor c = type.getDeclaredConstructor(new Class[] {DataInputStream.class, String.class});
        c.setAccessible(true);
        return c.newInstance(new Object[] {new DataInputStream(new ByteArrayInputStream(data.toByteArray())), path});
    }

    /**
     * A 100x100 sprite with no sheet of its own (the test sets it): one cell (sheet 0, region 0) and
     * two 100 ms frames that each draw it at 0,0 turned by transform; no sequence, or an empty one.
     */
    static GameSprite sprite(int transform, boolean emptyFirstSequence) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // DataOutputStream writes big-endian, as DataInputStream reads, and the order must match
        // the reader field for field: size 100x100, the one cell, then two frames.
        DataOutputStream out = new DataOutputStream(data);
        out.writeShort(100);
        out.writeShort(100);
        out.writeByte(0);
        out.writeShort(1);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(2);
        for (int i = 0; i < 2; i++) {
            out.writeShort(100);
            out.writeBoolean(false);
            out.writeInt(0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeShort(0);
            out.writeShort(1);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(0);
            // The only per-frame value the tests vary: each frame draws its cell with this
            // transform.
            out.writeByte(transform);
        }
        out.writeBoolean(false);
        // Sequence count: 0, or 1 when a sequence named "idle" holds 0 frames; writeUTF adds a
        // two-byte length before the text.
        out.writeByte(emptyFirstSequence ? 1 : 0);
        if (emptyFirstSequence) {
            out.writeUTF("idle");
            out.writeShort(0);
        }
        return (GameSprite) build(GameSprite.class, data, "/newsprite/");
    }

    @Test
    public void aSpriteWhoseFirstSequenceIsEmptyPlaysAllItsFrames() throws Exception {
        GameSprite s = sprite(Sprite.TRANS_NONE, true);
        assertEquals(2, s.frames.length);
        // With an empty first sequence all frames play: the first call moves to frame two and
        // returns false, the second returns true.
        assertFalse(s.nextFrame());
        assertTrue(s.nextFrame());
    }

    @Test
    public void aMirroredQuarterTurnedCellTurnsOnWithItsFrame() throws Exception {
        // sheet 2's region 0 is 90x36; turned twice more by the frame it stands 36 wide, 90 high
        GameSprite s = sprite(Sprite.TRANS_MIRROR_ROT90, false);
        // Replaces the sheet the stream named with sheet 2 from imagecontent, so the cell draws
        // real pixels.
        s.sheets = new ImageFrames[] {ImageFrames.loadImage(2, "/newsprite/imagecontent/")};
        s.setTransform(Sprite.TRANS_ROT180);
        Image img = Image.createImage(160, 110);
        s.paint(img.getGraphics());
        // In the 160x110 image the turned cell covers 70,80 and leaves 120,20 white.
        assertTrue(pixel(img, 70, 80) != 0xFFFFFF);
        assertEquals(0xFFFFFF, pixel(img, 120, 20));
    }

    @Test
    public void aSheetWhoseImageIsMissingLoadsAndDrawsNothing() throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        // 12 header bytes, an image body that is not there, one 10x10 region, no palette, one
        // frame, no collision map, format 0
        out.write(new byte[12]);
        out.writeUTF("missing.png");
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(10);
        out.writeShort(10);
        out.writeBoolean(false);
        out.writeByte(1);
        out.writeByte(1);
        out.writeBoolean(false);
        out.writeByte(0);
        // Built through the same constructor; the missing image leaves getImage null rather than
        // throwing.
        ImageFrames sheet = (ImageFrames) build(ImageFrames.class, data, "/newsprite/imagecontent/");
        assertEquals(null, sheet.getImage());
        GameSprite s = sprite(Sprite.TRANS_NONE, false);
        s.sheets = new ImageFrames[] {sheet};
        Image img = Image.createImage(20, 20);
        s.paint(img.getGraphics());
        // Painting a cell whose sheet has no image leaves the white image unchanged.
        assertEquals(0xFFFFFF, pixel(img, 5, 5));
    }

    static Object get(GameScreen s, String name) throws Exception {
        // getDeclaredField searches only GameScreen itself, so a renamed private field fails here
        // at run time. Primitive fields come back boxed, hence the Boolean, Short and Integer
        // comparisons.
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(s);
    }

    static void set(GameScreen s, String name, Object value) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        // The value must box the field's exact type: a short field needs a Short, since Field.set
        // will not narrow an Integer.
        f.set(s, value);
    }

    static void call(GameScreen s, String name) throws Exception {
        // Takes no arguments; exceptions the method throws arrive wrapped in
        // InvocationTargetException.
        Method m = GameScreen.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(s);
    }

    static void fire(GameScreen s) throws Exception {
        call(s, "fire");
    }

    static GameScreen session(String stage) {
        // The game MIDlet is created once per JVM, through constructorMainApp and startMainApp
        // rather than startApp, and its title canvas is shared by every session.
        if (GameMidlet.instance == null) {
            new GameMidlet().constructorMainApp();
            GameMidlet.instance.startMainApp();
        }
        TitleCanvas canvas = (TitleCanvas) Phone.current(GameMidlet.instance);
        // Each call builds a new GameScreen drawing into its own 240x320 image, so its frames
        // never reach the device screen.
        return new GameScreen(canvas, Image.createImage(240, 320).getGraphics(), stage, 1);
    }

    @Test
    public void shootingAPlateSavesAndLoadsItsStageAndRetryReloadsIt() throws Exception {
        GameScreen s = session(null);
        assertEquals(Boolean.FALSE, get(s, "bossStage"));
        GameSprite[] plates = (GameSprite[]) get(s, "answerButtons");
        GameSprite[] aims = (GameSprite[]) get(s, "aimSprites");
        set(s, "state", new Short((short) 1));
        // stage01's right plate leads to the boss stage
        plates[2].visible = true;
        // The aim is put 10 pixels inside the plate's corner, and the plate is made visible, so
        // fire counts a hit on it.
        aims[0].setPosition(plates[2].x + 10, plates[2].y + 10);
        fire(s);
        // The hit saves the next stage under record "bb", loads it at once, sets bossStage, and
        // hides the plate.
        assertEquals("stageboss", Effect.readRecordString("bb"));
        assertEquals("stageboss", get(s, "stageName"));
        assertEquals(Boolean.TRUE, get(s, "bossStage"));
        assertFalse(plates[2].visible);
        // after a death, retry loads the same stage again with full stats
        Vector[] lanes = (Vector[]) get(s, "lanes");
        lanes[0].removeAllElements();
        set(s, "lives", new Integer(0));
        set(s, "state", new Short((short) 4));
        fire(s);
        // With lane 0 emptied, 0 lives and state 4, fire retries: lives back to 6, state 1, and
        // lane 0 refilled with one entry.
        assertEquals(new Integer(6), get(s, "lives"));
        assertEquals(new Short((short) 1), get(s, "state"));
        assertEquals(1, ((Vector[]) get(s, "lanes"))[0].size());
        assertEquals("stageboss", get(s, "stageName"));
        ((SoundPlayer) get(s, "musicPlayer")).stop();
    }

    @Test
    public void bossStageEndsWithTheWarningLinesThenTheTitle() throws Exception {
        // as continue on a save that holds the boss stage builds it
        GameScreen s = session("stageboss");
        assertEquals(Boolean.TRUE, get(s, "bossStage"));
        // Set to 4 first so the switch to the title shows as 3 at the end.
        com.fenvinix.title.ScreenRunner.state = 4;
        set(s, "state", new Short((short) 2));
        call(s, "advanceDialog");
        call(s, "advanceState");
        // One advanceDialog and one advanceState from state 2 lead to state 7.
        assertEquals(new Short((short) 7), get(s, "state"));
        // four of the five lines show, a key each
        for (int i = 0; i < 4; i++) {
            assertEquals(Boolean.FALSE, get(s, "stageDone"));
            call(s, "advanceDialog");
        }
        assertEquals(Boolean.TRUE, get(s, "stageDone"));
        call(s, "advanceState");
        assertEquals(Boolean.TRUE, get(s, "running"));
        // The last advanceState keeps the session running and sets the runner's state to 3.
        assertEquals(3, com.fenvinix.title.ScreenRunner.state);
    }
}
