/*
 * Runs a blocking loop of at least 33 ms per frame over a shared GameScene. Each frame it reads a
 * key that moves the selected slot or triggers the helper for that slot, then redraws the scene,
 * slides the panel and draws the run bar, message and selection animation. It ends with the
 * scene's per-frame updates. Triggering sets state.paused and state.ignoreSlot, and the animation
 * branch clears them again later. The loop ends after the panel finishes sliding down, when the
 * scene reaches stateLeaving, or when the pause screen returns with stateEnd.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;

public final class MenuScreen
{
    private MainCanvas canvas;
    private Graphics graphics;
    private GameScene state;
    private long frameStart;
    private long elapsed;
    private boolean finished;
    private Actor animation;
    private Sprite[] runFrames;
    private Sprite messageSprite;
    private Sprite runBar;

    /**
     * Counts frames spent holding the last step of the selection animation.
     */
    private byte animTicks;
    private boolean panelUp = true;
    private MidiPlayer resources;

    /**
     * The constructor loads every sprite up front, so runLoop can start drawing at once.
     */
    public MenuScreen(MainCanvas canvas, Graphics graphics, GameScene state, MidiPlayer resources)
    {
        this.canvas = canvas;
        this.graphics = graphics;
        this.state = state;
        this.resources = resources;

        canvas.setFullScreenMode(true);
        elapsed = 33L;

        loadResources();
    }

    private void loadResources()
    {
        runFrames = new Sprite[6];

        animation = Actor.loadSprite("r", "/file/newsprite/");
        messageSprite = SpriteLoader.loadSprite("/images/game/message.png");
        runBar = SpriteLoader.loadSprite("/images/game/run_bar0.png");

        for (int i = 0; i < 6; i++) {
            runFrames[i] = SpriteLoader.loadSprite(new StringBuffer().append("/images/game/run_").append(i).append(".png").toString());
        }

        System.gc();
    }

    public final void runLoop()
    {
        while (!finished) {
            frameStart = System.currentTimeMillis();

            // Keys are ignored while state.workEnd is set.
            if (state.workEnd == null) {
                switch (canvas.getKeyStates()) {
                    case -3:
                    case 52:
                        if (!state.paused) {
                            // Selection wraps over 0..levelTier; with levelTier 3, moving left
                            // from 0 gives 3 and moving right from 3 gives 0. It cannot move while
                            // paused.
                            state.selectedSlot -= 1;
                            if (state.selectedSlot < 0) {
                                state.selectedSlot = ((byte) state.levelTier);
                            }
                        }
                        break;
                    case -4:
                    case 54:
                        if (!state.paused) {
                            state.selectedSlot += 1;
                            if (state.selectedSlot > state.levelTier) {
                                state.selectedSlot = 0;
                            }
                        }
                        break;
                    case 53:
                    case -5:
                        if (state.selectedSlot == 0) {
                            GaugeWaiter gaugeWaiter = (GaugeWaiter) state.gaugeWaiters.elementAt(0);
                            // The gauge helper must be idle and unfinished, and its phase must be
                            // unset (-1) or past the threshold. A table value of 5 gives 33 * 5 =
                            // 165.
                            if ((!gaugeWaiter.isActive()) && (!gaugeWaiter.isFinished()) && (
                                    (gaugeWaiter.getPhase() == -1) ||
                                            (gaugeWaiter.getPhase() >= 33 * LevelTables.unitStatsA[state.upgradeLevels[state.selectedSlot]][1]))) {
                                gaugeWaiter.setActive(true);
                                state.paused = true;
                                state.ignoreSlot = state.selectedSlot;
                            }
                        } else if (state.selectedSlot == 1) {
                            TrashCleaner cleanerA = (TrashCleaner) state.trashCleaners.elementAt(0);
                            TrashCleaner cleanerB = (TrashCleaner) state.trashCleaners.elementAt(1);
                            // Both trash cleaners must be idle, and either one's cooldown is
                            // enough. Both are reset, but only the first is activated.
                            if ((!cleanerA.isActive()) && (!cleanerB.isActive()) && (!cleanerA.isFinished()) && (!cleanerB.isFinished()) && (
                                    (cleanerA.getTimer() == -1) ||
                                            (cleanerA.getTimer() >= 33 * LevelTables.unitStatsB[state.upgradeLevels[state.selectedSlot]][0]) ||
                                            (cleanerB.getTimer() == -1) ||
                                            (cleanerB.getTimer() >= 33 * LevelTables.unitStatsB[state.upgradeLevels[state.selectedSlot]][0])))
                            {
                                cleanerA.reset();
                                cleanerB.reset();
                                cleanerA.setActive(true);
                                state.paused = true;
                                state.ignoreSlot = state.selectedSlot;
                            }
                        } else if (state.selectedSlot == 2) {
                            // The helper's checks do not depend on the seat, and the break stops
                            // after the first selected seat, so one press activates it at most
                            // once.
                            for (int seatIdx = 0; seatIdx < state.seats.size(); seatIdx++) {
                                Seat seat = (Seat) state.seats.elementAt(seatIdx);
                                if ((seat.isSelected()) && (!((NewspaperWaiter) state.newspaperWaiters.elementAt(0)).isActive()) && (!((NewspaperWaiter) state.newspaperWaiters.elementAt(0)).isFinished()) && (
                                        (((NewspaperWaiter) state.newspaperWaiters.elementAt(0)).getTimer() == -1) ||
                                                (((NewspaperWaiter) state.newspaperWaiters.elementAt(0)).getTimer() >= 33 * LevelTables.unitStatsC[state.upgradeLevels[state.selectedSlot]][1]))) {
                                    ((NewspaperWaiter) state.newspaperWaiters.elementAt(0)).setActive(true);

                                    state.paused = true;
                                    state.ignoreSlot = state.selectedSlot;

                                    break;
                                }
                            }
                        } else if (state.selectedSlot == 3) {
                            // Slots 3 to 5 can be selected up to levelTier but act only from
                            // levels 2, 3 and 6.
                            if (state.level >= 2) {
                                PatienceWaiter patienceWaiter = (PatienceWaiter) state.patienceWaiters.elementAt(0);
                                if ((!patienceWaiter.isActive()) && (!patienceWaiter.isFinished()) && (
                                        (patienceWaiter.getCountdown() == -1) ||
                                                (patienceWaiter.getCountdown() >= 33 * LevelTables.unitStatsD[state.upgradeLevels[state.selectedSlot]][1]))) {
                                    patienceWaiter.setActive(true);
                                    state.paused = true;
                                    state.ignoreSlot = state.selectedSlot;
                                }
                            }
                        } else if (state.selectedSlot == 4) {
                            if (state.level >= 3) {
                                CabinetWaiter cabinetWaiter = (CabinetWaiter) state.cabinetWaiters.elementAt(0);
                                if ((!cabinetWaiter.isActive()) && (!cabinetWaiter.isAnimating()) && (!cabinetWaiter.isComplete())) {
                                    Cabinet cabinet = (Cabinet) state.cabinets.elementAt(0);
                                    if (cabinet.isSelected()) {
                                        // Every guest aimed at the cabinet is completed, and the
                                        // cabinetWaiter is re-activated for each one.
                                        for (int i = 0; i < state.guests.size(); i++) {
                                            Guest w = (Guest) state.guests.elementAt(i);
                                            if (w.getTargetId() == cabinet.getIndex()) {
                                                w.completeAction(cabinet.getIndex());
                                                cabinetWaiter.setActive(true);
                                                state.paused = true;
                                                state.ignoreSlot = state.selectedSlot;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if ((state.selectedSlot == 5) &&
                                (state.level >= 6)) {
                            // Unlike the other slots, only isPlaying is checked here. Each guest
                            // aimed at the stove is swiped.
                            StoveWaiter stoveWaiter = (StoveWaiter) state.stoveWaiters.elementAt(0);
                            if (!stoveWaiter.isPlaying()) {
                                Stove stove = (Stove) state.stoves.elementAt(0);
                                if (stove.isSelected()) {
                                    for (int i = 0; i < state.guests.size(); i++) {
                                        Guest w = (Guest) state.guests.elementAt(i);
                                        if (w.getTargetId() == stove.getIndex()) {
                                            w.completeSwipe(stove.getIndex());
                                            stoveWaiter.setPlaying(true);
                                            state.paused = true;
                                            state.ignoreSlot = state.selectedSlot;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case -6:
                        // The pause screen runs its own loop inside this one. This loop resumes
                        // unless the scene came back in stateEnd.
                        finished = true;

                        PauseScreen pauseScene = new PauseScreen(canvas, graphics, state, resources);
                        pauseScene.runLoop();

                        if (state.state != state.stateEnd) {
                            finished = false;
                            System.gc();
                        } else {
                            finished = true;
                        }

                        break;
                    case -7:
                        // Clearing panelUp starts the slide down, which ends the loop once the
                        // panel is in place.
                        if (panelUp) {
                            panelUp = false;
                        }
                        break;
                }
            }

            Graphics g = graphics;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

            state.drawBackground();
            state.drawActors();
            state.drawDecor();

            if (panelUp) {
                // The panel rises 8 px per frame and then snaps to sit on the menu bar. With the
                // menu bar at 300 and a panel height of 60 the target is 240: a panel at 250 moves
                // to 242, and 242 then snaps to 240, centred.
                if (state.panel.getY() > state.menuBar.getY() - state.panel.getHeight() + 8) {
                    state.panel.move(0, -8);
                } else {
                    state.panel.setPosition((canvas.getWidth() - state.panel.getWidth()) / 2, state.menuBar.getY() - state.panel.getHeight());
                }
            } else if (state.panel.getY() < state.menuBar.getY() - 27 - 8) {
                state.panel.move(0, 8);
            } else {
                // Lowered, the panel leaves 27 px above the menu bar. The scene's frameStart is
                // set to now as this screen exits.
                state.panel.setPosition((canvas.getWidth() - state.panel.getWidth()) / 2, state.menuBar.getY() - 27);

                finished = true;

                state.frameStart = System.currentTimeMillis();
                System.gc();
            }

            state.drawHud();

            if (state.tutorialDone) {
                state.runBar.setPosition((canvas.getWidth() - state.runBar.getWidth()) / 2, state.panel.getY() - state.runBar.getHeight());
                state.runBar.paint(g);
                // runFrames has six entries, so selectedSlot, and with it levelTier, must stay
                // between 0 and 5.
                runFrames[state.selectedSlot].setPosition(state.runBar.getX() + (state.runBar.getWidth() - runFrames[state.selectedSlot].getWidth()) / 2, state.runBar.getY() + (state.runBar.getHeight() - runFrames[state.selectedSlot].getHeight()) / 2);
                runFrames[state.selectedSlot].paint(g);

                state.drawMoneyPopup(1);
            } else {
                state.drawMoneyPopup(0);
            }

            // The message shows for 66 frames at most, counted in the shared comboCount, and stays
            // hidden once the count reaches 66.
            if ((state.comboCount < 66) && (state.tutorialDone)) {
                runBar.setPosition((canvas.getWidth() - runBar.getWidth()) / 2, state.panel.getY() - state.runBar.getHeight() - runBar.getHeight());
                runBar.paint(g);
                messageSprite.setPosition(runBar.getX() + 36, runBar.getY() + 10);
                messageSprite.paint(g);

                state.comboCount += 1;
            }

            // While paused, the animation plays once to its last step and holds it for 16 more
            // frames. It is then rewound and the pause ends. It is drawn at 29 px per slot, so
            // slot 2 sits at panel x + 73.
            if (state.paused) {
                state.ignoreSlot = state.selectedSlot;

                animation.advanceTimeToEnd(33L);
                animation.setPosition(state.panel.getX() + 15 + state.selectedSlot * 29, state.panel.getY() + 30);
                animation.paint(g);

                if (animation.frameIndex == animation.currentSequence.length / 4 - 1) {
                    animTicks = (byte) (animTicks + 1);

                    if (animTicks > 15) {
                        state.paused = false;
                        animTicks = 0;
                        animation.frameIndex = 0;

                        state.ignoreSlot = -1;
                    }
                }
            }

            state.menuBar.paint(g); 

            state.assignGuests();

            state.spawnTrash();

            state.checkGameEnd();

            if (state.state == state.stateLeaving) {
                finished = true;
            }

            canvas.flushGraphics();

            // Sleeps only for whatever remains of the 33 ms frame; a slower frame runs the next
            // one at once.
            elapsed = ((int) (System.currentTimeMillis() - frameStart));
            if (elapsed <= 33L)
                try {
                    Thread.sleep(33L - elapsed);
                } catch (InterruptedException e) {
                }
        }
    }
}
