/*
 * Builds one farm session and drives it frame by frame: runLoop reads keys, updates every plot and
 * animal, redraws, and sleeps a fixed 33 ms. The constructor loads the shared images, gives each
 * of the sixteen Plant objects its own sprites and creates the four animals; when resuming, it
 * then overwrites their state from MainCanvas.saveStorage. handleKey, act and draw all share the
 * selected index, and draw highlights the plot or animal under it. save and load use one flat int
 * layout that both must follow in the same order.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The farm session: sixteen plots and four animals under a cursor. The arrows move the cursor
 * (down and up to the next or previous plot, right and left four plots on or back, the animals
 * after plot 15);
 * fire plants an empty plot, cares for a growing one, harvests a finished one, feeds a hungry
 * animal or collects its produce. A soft key saves and goes back to the menu.
 */
public final class GameScreen {

    /** The crop planted: kind 0, the first of the sixteen-entry tables (threshold 0). */
    private static final byte SEED = 0;

    /** Offsets of the three spikes and the three armor sprites on a plot (Plant.paint). */
    private static final byte[] PEST_X = {3, 11, 19, 3, 11, 19}, PEST_Y = {2, 2, 2, 13, 13, 13};

    public MainCanvas view;

    public Graphics graphics;

    /**
     * Fixed pause after each frame; the time the frame itself took is not subtracted.
     */
    private long frameDelay;

    private boolean exitRequested;

    private Image background;

    /**
     * Digit sheet of 11 equal frames, used for every score, bonus and popup number.
     */
    private Sprite numbers;

    private Sprite produce;

    /**
     * Crop icon sheet of 16 frames, one per crop kind.
     */
    private Sprite crops;

    public Plant[] plots = new Plant[16];

    public Pet pet;

    public Animal2Pet animal2;

    public Animal3Pet animal3;

    public Animal4Pet animal4;

    /** 0 to 15 a plot, 16 to 19 the animals: pet, animal2, animal3, animal4. */
    public int selected;

    public GameScreen(final MainCanvas view, final Graphics graphics) {
        this(view, graphics, false);
    }

    public GameScreen(final MainCanvas view, final Graphics graphics, final boolean resume) {
        this.view = view;
        this.graphics = graphics;
        view.setFullScreenMode(true);
        this.frameDelay = 33L;
        try {
            this.background = Image.createImage("/images/farm.png");
            final Image plot = Image.createImage("/images/plot.png");
            final Image armor = Image.createImage("/images/armor.png");
            final Image spikes = Image.createImage("/images/spikes.png");
            final Image cloud = Image.createImage("/images/cloud.png");
            for (int i = 0; i < plots.length; i++) {
                // Each plot gets its own Sprites over the shared images: three body frames, two
                // armor frames, one spike image and two cloud frames. Overlay 0 marks an empty
                // plot.
                plots[i] = new Plant(i, new Sprite(plot, plot.getWidth() / 3, plot.getHeight()),
                        new Sprite(armor, armor.getWidth() / 2, armor.getHeight()), new Sprite(spikes),
                        new Sprite(cloud, cloud.getWidth() / 2, cloud.getHeight()));
                plots[i].loadOverlay((byte) 0, (byte) 0);
            }
            final Image digits = Image.createImage("/images/numbers.png");
            this.numbers = new Sprite(digits, digits.getWidth() / 11, digits.getHeight());
            final Image icons = Image.createImage("/images/produce.png");
            this.produce = new Sprite(icons, icons.getWidth() / 4, icons.getHeight());
            final Image cropIcons = Image.createImage("/images/crop.png");
            this.crops = new Sprite(cropIcons, cropIcons.getWidth() / 16, cropIcons.getHeight());
        } catch (final IOException ex) {
            System.err.println("Failed loading images!");
        }
        pet = new Pet((byte) 0, (byte) 0);
        animal2 = new Animal2Pet((byte) 0, (byte) 0);
        animal3 = new Animal3Pet((byte) 0, (byte) 0);
        animal4 = new Animal4Pet();
        // Resuming overwrites the fresh plots and animals built above; a save of the wrong length
        // leaves them fresh.
        if (resume) {
            load(MainCanvas.saveStorage.load());
        }
        MainCanvas.music.play("/sounds/game.mid");
    }

    public final void runLoop() {
        while (!this.exitRequested) {
            handleKey(this.view.getKeyStates());
            update();
            draw(this.graphics);
            try {
                Thread.sleep(this.frameDelay);
            } catch (final InterruptedException ex) {
            }
        }
    }

    final void handleKey(final int key) {
        switch (key) {
            case -1:
            case 50:
                // The cursor wraps over 20 slots: up from 0 gives 19, left from 2 gives 18
                // (animal3), and right from 14 gives 18.
                selected = (selected + 19) % 20;
                break;
            case -2:
            case 56:
                selected = (selected + 1) % 20;
                break;
            case -3:
            case 52:
                selected = (selected + 16) % 20;
                break;
            case -4:
            case 54:
                selected = (selected + 4) % 20;
                break;
            case -5:
            case 53:
                act();
                break;
            case -6:
            case -7:
                // Either soft key saves before the loop ends; leaving this way never skips the
                // save.
                MainCanvas.saveStorage.save(save());
                exitRequested = true;
                ScreenRunner.screenType = 3;
                break;
        }
    }

    private void act() {
        if (selected < 16) {
            final Plant p = plots[selected];
            // kind -1 marks an empty plot. Planting returns at once, so the care flags below are
            // not cleared on that press.
            if (p.kind == -1) {
                p.setPlantType(SEED);
                p.active = true;
                p.bonus = 0;
                p.loadOverlay((byte) (SEED + 1), (byte) 0);
                return;
            }
            if (p.finished) {
                p.scoreFrame = p.kind;
                // Harvest score: yield 50, health 80 and bonus 3 give 50 * 80 / 100 + 3 = 43. The
                // plot is then emptied and shown as overlay 0 again.
                p.scoreValue = (short) (MainCanvas.harvestYields[p.kind] * p.health / 100 + p.bonus);
                p.showingScore = true;
                p.finished = false;
                p.kind = -1;
                p.loadOverlay((byte) 0, (byte) 0);
            }
            // Care runs on every other press on a plot, including right after a harvest, and
            // clears the dirt, the alert and all spikes and armor.
            p.dirty = false;
            p.alerted = false;
            p.spikeCount = 0;
            p.armorCount = 0;
        } else if (selected == 16) {
            // Collecting produce comes first; feeding is tried only when nothing is ready, and the
            // feed popup shows only when the feed call returns true.
            if (pet.produceReady) {
                pet.produceReady = false;
                pet.showingProduce = true;
            } else {
                pet.showingFeed = pet.feedIfHungry();
            }
        } else if (selected == 17) {
            if (animal2.produceReady) {
                animal2.produceReady = false;
                animal2.showingProduce = true;
            } else {
                animal2.showingFeed = animal2.feed();
            }
        } else if (selected == 18) {
            if (animal3.produceReady) {
                animal3.produceReady = false;
                animal3.showingProduce = true;
            } else {
                animal3.showingFeed = animal3.feed();
            }
        } else if (animal4.departed) {
            animal4 = new Animal4Pet();
            animal4.showingProduce = true;
        } else {
            animal4.showingFeed = animal4.feed();
        }
    }

    final void update() {
        for (int i = 0; i < plots.length; i++) {
            plots[i].update();
            // The bonus roll runs only for active plots, and a success turns on the hit popup.
            if (plots[i].active && plots[i].rollBonus()) {
                plots[i].showingHits = true;
            }
        }
        pet.tick();
        animal2.tickAndCheckDead();
        animal3.tickAndCheckDead();
        animal4.update();
    }

    final void draw(final Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Plots are painted before the animals, and every score and popup after both, so the
        // popups stay on top.
        for (int i = 0; i < plots.length; i++) {
            plots[i].paint(PEST_X, PEST_Y, g, 0, 0);
        }
        pet.drawAt(g, 0, 0);
        animal2.draw(g, 0, 0);
        animal3.draw(g, 0, 0);
        animal4.draw(g, 0, 0);
        for (int i = 0; i < plots.length; i++) {
            plots[i].paintScore(g, 0, 0, crops, numbers);
            plots[i].paintDamage(g, plots[i].bonus, numbers);
        }
        pet.drawProducePopup(g, produce, numbers);
        // Feed values are read by index: pet 0, animal2 1, animal3 3 and animal4 2.
        pet.drawFeedPopup(g, MainCanvas.feedValues[0], numbers);
        animal2.drawProducePopup(g, produce, numbers);
        animal2.drawFeedPopup(g, MainCanvas.feedValues[1], numbers);
        animal3.drawProducePopup(g, produce, numbers);
        animal3.drawFeedPopup(g, MainCanvas.feedValues[3], numbers);
        animal4.drawProducePopup(g, produce, numbers);
        animal4.drawFeedPopup(g, MainCanvas.feedValues[2], numbers);
        g.setColor(255, 255, 0);
        // The highlight is a yellow box one pixel outside a plot's body, or two pixels outside the
        // animal's sprite.
        if (selected < 16) {
            final Sprite body = plots[selected].body;
            g.drawRect(body.getX() - 1, body.getY() - 1, body.getWidth() + 1, body.getHeight() + 1);
        } else {
            final AnimatedSprite s = selected == 16 ? pet.secondSprite : selected == 17 ? animal2.backSprite
                    : selected == 18 ? animal3.backSprite : animal4.sprite;
            g.drawRect(s.getX() - 2, s.getY() - 2, s.getWidth() + 3, s.getHeight() + 3);
        }
        this.view.flushGraphics();
    }

    /** The plots (eight ints each) and then the animals' fullness, timers and flags. */
    final int[] save() {
        // 16 plots of 8 ints plus 13 animal ints, 141 in all: three each for pet, animal2 and
        // animal3, and four for animal4.
        final int[] v = new int[16 * 8 + 13];
        int n = 0;
        for (int i = 0; i < plots.length; i++) {
            final Plant p = plots[i];
            v[n++] = p.kind;
            v[n++] = p.stage;
            v[n++] = p.stageTimer;
            v[n++] = p.health;
            // Four flags packed in one int: a plot that is active and dirty gives 1 | 4 = 5.
            v[n++] = (p.active ? 1 : 0) | (p.finished ? 2 : 0) | (p.dirty ? 4 : 0) | (p.alerted ? 8 : 0);
            v[n++] = p.spikeCount;
            v[n++] = p.armorCount;
            v[n++] = p.bonus;
        }
        v[n++] = pet.fullness;
        v[n++] = pet.countdown;
        v[n++] = pet.produceReady ? 1 : 0;
        v[n++] = animal2.stamina;
        v[n++] = animal2.countdown;
        v[n++] = animal2.produceReady ? 1 : 0;
        v[n++] = animal3.stamina;
        v[n++] = animal3.countdown;
        v[n++] = animal3.produceReady ? 1 : 0;
        v[n++] = animal4.stamina;
        v[n++] = animal4.stageTimer;
        v[n++] = animal4.stage;
        v[n++] = animal4.departed ? 1 : 0;
        return v;
    }

    private void load(final int[] v) {
        // A save of any other length is ignored and the fresh state stays.
        if (v.length != 16 * 8 + 13) {
            return;
        }
        int n = 0;
        for (int i = 0; i < plots.length; i++) {
            final Plant p = plots[i];
            final byte kind = (byte) v[n++];
            // An empty plot (-1) keeps its fresh type; the overlay uses kind + 1, so -1 gives
            // overlay 0.
            if (kind != -1) {
                p.setPlantType(kind);
            }
            p.stage = (byte) v[n++];
            p.stageTimer = (short) v[n++];
            p.health = (byte) v[n++];
            p.active = (v[n] & 1) != 0;
            p.finished = (v[n] & 2) != 0;
            p.dirty = (v[n] & 4) != 0;
            p.alerted = (v[n++] & 8) != 0;
            p.spikeCount = (byte) v[n++];
            p.armorCount = (byte) v[n++];
            p.bonus = (byte) v[n++];
            p.loadOverlay((byte) (kind + 1), p.stage);
        }
        pet.fullness = (byte) v[n++];
        pet.countdown = (short) v[n++];
        pet.produceReady = v[n++] != 0;
        animal2.stamina = (byte) v[n++];
        animal2.countdown = (short) v[n++];
        animal2.produceReady = v[n++] != 0;
        animal3.stamina = (byte) v[n++];
        animal3.countdown = (short) v[n++];
        animal3.produceReady = v[n++] != 0;
        animal4.stamina = (byte) v[n++];
        animal4.stageTimer = (short) v[n++];
        animal4.stage = (byte) v[n++];
        animal4.departed = v[n++] != 0;
        // Stage 0 keeps the sprite from the constructor; any later stage reloads its sprite.
        if (animal4.stage > 0) {
            animal4.loadStageSprite();
        }
    }
}
