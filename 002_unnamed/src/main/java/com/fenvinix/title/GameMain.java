/*
 * Canvas that owns the game's shared state and device input, and starts the screen sequence. Its
 * constructor reads the bundled /set resource for layout, texts and control scheme, switches to
 * full screen, restores the volume from the sh_RMS store, and computes offsets that center a 320
 * by 640 layout. It then hands its Graphics to a ScreenRunner thread. Key and pointer callbacks
 * only record state in fields that the screen loops poll. Screens call playSound, stopSounds and
 * tickErrorRetry each frame, and loadProgress and hasSaveData for the separate RMS progress store.
 */
package com.fenvinix.title;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import unnamed.SoundPlayer;
import unnamed.SpriteFactory;

public final class GameMain extends GameCanvas {
    public String[] textsPrimary;
    public String[] textsSecondary;
    public int cellWidth;
    public int cellHeight;
    public int cellPadX;
    public int cellPadY;
    public boolean running;
    public SpriteFactory spriteLoader;
    public SoundPlayer currentMusic;
    public SoundPlayer sfxPlayer;
    public byte newGameChoice;
    public byte savedLevel;
    public byte savedStage;
    public int savedScore;
    public byte savedStageCleared;
    public static boolean wasHidden;
    public String currentSoundFile;
    public boolean currentSoundLoop;
    public boolean currentSoundEnabled;
    public static int playerErrorCount;
    /**
     * Never assigned in this class; while it holds "error", hideNotify leaves sound playing and
     * tickErrorRetry restarts the track every few seconds.
     */
    public static String playerStatus;
    private static Display display;
    private Graphics graphics;
    /**
     * Latest key code from keyPressed or keyRepeated, written and taken under this object's lock;
     * getKeyStates resets it to 0, so each press is reported once.
     */
    private int lastKey;
    /**
     * Playback volume in 0..100, applied to each music player when it is created.
     */
    static int volume;
    private static String recordStoreName;
    private int controlScheme;
    /**
     * Height of the painted area; defaults to 320 and may be replaced from /set.
     */
    public static int viewHeight;
    public int spacing;
    public int rowCount;
    public static boolean pointerDown;
    public static int pointerX;
    public static int pointerY;
    /**
     * 1 up, 2 down, 3 left, 4 right, 0 none; set by pointerDragged and never cleared by this
     * class.
     */
    public int dragDirection;
    private boolean dragging;
    /**
     * Left and top margins that center a 320 by 640 layout on larger screens, 0 on smaller ones.
     */
    public static int offsetX;
    public static int offsetY;
    public static Random random;
    /**
     * Number of getKeyStates calls so far; key translation applies from the second call on.
     */
    private int keyRepeatCount;
    /**
     * Milliseconds between sound restarts while playerStatus is "error"; errorCountdown counts
     * down from it by 33 ms per tick.
     */
    private long errorDelayMs;
    private long errorCountdown;

    static {
        GameMain.volume = 100;
        GameMain.recordStoreName = "sh_RMS";
        GameMain.viewHeight = 320;
    }

    public GameMain(final Display display) {
        super(false);
        this.controlScheme = 0;
        this.textsPrimary = new String[] { "DEFAULT" };
        this.textsSecondary = new String[] { "DEFAULT" };
        this.cellWidth = 162;
        this.cellHeight = 71;
        this.cellPadX = 16;
        this.cellPadY = 29;
        this.spacing = 14;
        this.rowCount = 6;
        this.dragDirection = 0;
        this.running = true;
        this.keyRepeatCount = 0;
        this.errorDelayMs = 3000L;
        this.errorCountdown = this.errorDelayMs;
        GameMain.display = display;
        GameMain.random = new Random();
        // Runs before any screen exists, so the defaults set above are replaced by /set values
        // before the runner reads them.
        this.loadConfig();
        GameMain.display.setCurrent(this);
        // Full screen first: a Graphics taken before the switch draws into a replaced buffer.
        this.setFullScreenMode(true);
        this.graphics = this.getGraphics();
        RecordStore rs = null;
        try {
            rs = openStore(GameMain.recordStoreName);
            // The store is created if missing; record 1 holds an int volume followed by a boolean
            // that is read and discarded. Any failure, such as no record 1, leaves volume
            // unchanged.
            final byte[] data = rs.getRecord(1);
            final ByteArrayInputStream baos = new ByteArrayInputStream(data);
            final DataInputStream volumeInput = new DataInputStream(baos);
            GameMain.volume = volumeInput.readInt();
            // A stored value out of range falls back to full volume, e.g. 150 becomes 100.
            if (GameMain.volume > 100 || GameMain.volume < 0) {
                GameMain.volume = 100;
            }
            volumeInput.readBoolean();
            volumeInput.close();
            baos.close();
        } catch (Exception ex) {
        } finally {
            // closed also when record 1 is missing, as in the new, empty store of a first launch
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception ex) {}
        }
        // Example: a 360-pixel-wide screen gives offsetX (360 - 320) / 2 = 20; a 240-pixel-wide
        // one gives 0.
        if (320 > this.getWidth()) {
            GameMain.offsetX = 0;
        } else {
            GameMain.offsetX = (this.getWidth() - 320) / 2;
        }
        // Same centering vertically against 640, e.g. a height of 700 gives offsetY 30.
        if (640 > this.getHeight()) {
            GameMain.offsetY = 0;
        } else {
            GameMain.offsetY = (this.getHeight() - 640) / 2;
        }
        this.spriteLoader = new SpriteFactory();
        // The runner's thread drives all further screens with this same Graphics; the constructor
        // returns right after starting it.
        final ScreenRunner runner = new ScreenRunner(this, this.graphics);
        runner.start();
    }

    /**
     * Reads saved progress from the "RMS" store without creating it; if that store does not exist,
     * the saved fields keep their current values.
     */
    public final void loadProgress() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("RMS", false);
        } catch (Exception ex) {}
        if (recordStore != null) {
            try {
                // Records 1 to 4 hold level, stage, score and stage-cleared as decimal text. All
                // four are fetched before any field is set, so a missing record changes nothing,
                // while a parse error leaves the fields parsed before it assigned.
                final byte[] inBuffer = recordStore.getRecord(1);
                final byte[] inBuffer2 = recordStore.getRecord(2);
                final byte[] inBuffer3 = recordStore.getRecord(3);
                final byte[] inBuffer4 = recordStore.getRecord(4);
                // The byte casts keep only the low 8 bits, e.g. "300" becomes 44.
                this.savedLevel = (byte)Integer.parseInt(new String(inBuffer));
                this.savedStage = (byte)Integer.parseInt(new String(inBuffer2));
                this.savedScore = Integer.parseInt(new String(inBuffer3));
                this.savedStageCleared = (byte)Integer.parseInt(new String(inBuffer4));
            } catch (Exception ex2) {
                System.err.println("Failed reading record!");
            }
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex3) {
                System.err.println("Failed closing record store!");
            }
        }
    }

    /**
     * Reads /set in a fixed order: a skipped boolean, controlScheme, a skipped int, viewHeight,
     * two count-prefixed lists of UTF strings, then cellWidth, cellHeight, cellPadX, cellPadY,
     * spacing and rowCount. Without the resource, every constructor default stays.
     */
    private void loadConfig() {
        final InputStream in = this.getClass().getResourceAsStream("/set");
        if (in == null) {
            return;
        }
        final DataInputStream set = new DataInputStream(in);
        try {
            set.readBoolean();
            this.controlScheme = set.readInt();
            set.readInt();
            GameMain.viewHeight = set.readInt();
            final int primaryCount = set.readInt();
            this.textsPrimary = new String[primaryCount];
            for (int i = 0; i < primaryCount; ++i) {
                this.textsPrimary[i] = set.readUTF();
            }
            final int secondaryCount = set.readInt();
            this.textsSecondary = new String[secondaryCount];
            for (int i = 0; i < secondaryCount; ++i) {
                this.textsSecondary[i] = set.readUTF();
            }
            this.cellWidth = set.readInt();
            this.cellHeight = set.readInt();
            this.cellPadX = set.readInt();
            this.cellPadY = set.readInt();
            this.spacing = set.readInt();
            this.rowCount = set.readInt();
            in.close();
            set.close();
        } catch (IOException ex) {
            System.err.println("read screen size error!!");
            ex.printStackTrace();
        }
    }

    // Translates device-specific key codes to the standard ones for the configured control scheme.
    public final int getKeyStates() {
        final int key;
        // Copy and clear under the same lock that keyPressed and keyRepeated hold, so a key
        // arriving now is neither lost nor reported twice.
        synchronized (this) {
            key = this.lastKey;
            this.lastKey = 0;
        }
        boolean fastScroll;
        // The very first call after construction sees keyRepeatCount 0 and returns the raw code;
        // every later call translates.
        if (this.keyRepeatCount++ > 0) {
            if (this.lastKey != 0) {
                this.keyRepeatCount = 0;
            }
            fastScroll = true;
        } else {
            fastScroll = false;
        }
        if (fastScroll) {
            // Scheme 0 passes -1 to -7 through unchanged. Schemes 2 and 4 map only their own two
            // codes to -6 and -7, and scheme 3 swaps -6 and -7. Scheme 1 remaps all seven, e.g.
            // -20 becomes -5 and -6 becomes -2.
            if (this.controlScheme == 0) {
                switch (key) {
                    case -6: {
                        return -6;
                    }
                    case -7: {
                        return -7;
                    }
                    case -5: {
                        return -5;
                    }
                    case -4: {
                        return -4;
                    }
                    case -3: {
                        return -3;
                    }
                    case -2: {
                        return -2;
                    }
                    case -1: {
                        return -1;
                    }
                }
            } else if (this.controlScheme == 1) {
                switch (key) {
                    case -21: {
                        return -6;
                    }
                    case -22: {
                        return -7;
                    }
                    case -6: {
                        return -2;
                    }
                    case -1: {
                        return -1;
                    }
                    case -20: {
                        return -5;
                    }
                    case -5: {
                        return -4;
                    }
                    case -2: {
                        return -3;
                    }
                }
            } else if (this.controlScheme == 2) {
                switch (key) {
                    case -21: {
                        return -6;
                    }
                    case -22: {
                        return -7;
                    }
                    case -5: {
                        return -5;
                    }
                    case -4: {
                        return -4;
                    }
                    case -3: {
                        return -3;
                    }
                    case -2: {
                        return -2;
                    }
                    case -1: {
                        return -1;
                    }
                }
            } else if (this.controlScheme == 3) {
                switch (key) {
                    case -6: {
                        return -7;
                    }
                    case -7: {
                        return -6;
                    }
                    case -5: {
                        return -5;
                    }
                    case -4: {
                        return -4;
                    }
                    case -3: {
                        return -3;
                    }
                    case -2: {
                        return -2;
                    }
                    case -1: {
                        return -1;
                    }
                }
            } else if (this.controlScheme == 4) {
                switch (key) {
                    case -10: {
                        return -6;
                    }
                    case -11: {
                        return -7;
                    }
                    case -5: {
                        return -5;
                    }
                    case -4: {
                        return -4;
                    }
                    case -3: {
                        return -3;
                    }
                    case -2: {
                        return -2;
                    }
                    case -1: {
                        return -1;
                    }
                }
            }
            // Codes 48 to 57, 42 and 35 are the characters '0' to '9', '*' and '#' and come back
            // unchanged; any code not matched anywhere is also returned as is.
            switch (key) {
                case 48: {
                    return 48;
                }
                case 49: {
                    return 49;
                }
                case 50: {
                    return 50;
                }
                case 51: {
                    return 51;
                }
                case 52: {
                    return 52;
                }
                case 53: {
                    return 53;
                }
                case 54: {
                    return 54;
                }
                case 55: {
                    return 55;
                }
                case 56: {
                    return 56;
                }
                case 57: {
                    return 57;
                }
                case 42: {
                    return 42;
                }
                case 35: {
                    return 35;
                }
            }
        }
        return key;
    }

    protected final synchronized void keyPressed(final int keyCode) {
        this.lastKey = keyCode;
    }

    protected final synchronized void keyRepeated(final int lastKey) {
        this.lastKey = lastKey;
    }

    public static boolean setVolume(final int volumeValue) {
        // Bounds are inclusive: 0 and 100 are accepted, while 101 returns false and keeps the old
        // volume. Only players created afterwards use the new value.
        if (volumeValue <= 100 && volumeValue >= 0) {
            GameMain.volume = volumeValue;
            return true;
        }
        return false;
    }

    public static int getVolume() {
        return GameMain.volume;
    }

    /**
     * Opens the named store, creating it if absent. A name longer than 32 characters returns null
     * without trying, and an open failure also yields null, so callers must check.
     */
    private static RecordStore openStore(final String recordStoreName) {
        RecordStore recordStore = null;
        if (recordStoreName.length() > 32) {
            return null;
        }
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
        } catch (Exception ex) {
            System.err.println("Open RMS error !");
        }
        return recordStore;
    }

    public static boolean hasSaveData() {
        // Existence of the progress store is treated as save data, regardless of its records.
        final String[] stores = RecordStore.listRecordStores();
        // listRecordStores gives null when the suite owns no stores at all.
        if (stores == null) {
            return false;
        }
        for (int i = 0; i < stores.length; ++i) {
            if (stores[i].equals("RMS")) {
                return true;
            }
        }
        return false;
    }

    private void setPointer(final boolean down, final int x, final int y) {
        if (down) {
            GameMain.pointerX = x;
            GameMain.pointerY = y;
            GameMain.pointerDown = true;
            this.dragging = true;
        } else {
            GameMain.pointerX = 0;
            GameMain.pointerY = 0;
            GameMain.pointerDown = false;
            this.dragging = false;
        }
    }

    protected final void pointerPressed(final int x, final int y) {
        this.setPointer(true, x, y);
    }

    protected final void pointerReleased(final int x, final int y) {
        this.setPointer(false, x, y);
    }

    protected final void pointerDragged(final int x, final int y) {
        if (this.dragging) {
            // A drag counts once it moves more than 20 pixels from the press point, with
            // horizontal checked first. Example: a press at (100,200) dragged to (125,230) gives 4
            // (right), not 2.
            if (x > GameMain.pointerX + 20) {
                this.dragDirection = 4;
            } else if (x < GameMain.pointerX - 20) {
                this.dragDirection = 3;
            } else if (y > GameMain.pointerY + 20) {
                this.dragDirection = 2;
            } else if (y < GameMain.pointerY - 20) {
                this.dragDirection = 1;
            }
            // Once a direction is set, dragging stops, so further moves are ignored until the next
            // press.
            if (this.dragDirection != 0) {
                this.dragging = false;
            }
        }
    }

    protected final void hideNotify() {
        // Acts only on the first hide while wasHidden is false; screen loops that see the flag run
        // a ContinueScreen, and this class never clears it.
        if (!GameMain.wasHidden) {
            if (GameMain.playerStatus != "error") {
                this.stopSounds();
            }
            GameMain.wasHidden = true;
        }
    }

    protected final void showNotify() {
    }

    /**
     * Called once per frame, and the 33 ms step assumes a 33 ms frame. From 3000 the countdown is
     * 30 after 90 calls and clamps to 0 on the 91st. The 92nd call restarts the last requested
     * track and resets the wait.
     */
    public final void tickErrorRetry() {
        if (GameMain.playerStatus == "error") {
            if (this.errorCountdown == 0L) {
                this.errorCountdown = this.errorDelayMs;
                // stopSounds must come first, because playSound does nothing while currentMusic is
                // still set.
                this.stopSounds();
                this.playSound(this.currentSoundFile, this.currentSoundLoop, this.currentSoundEnabled);
            } else {
                this.errorCountdown -= 33L;
                if (this.errorCountdown < 0L) {
                    this.errorCountdown = 0L;
                }
            }
        }
    }

    public static int randomInt(final int max) {
        // For positive max the result lies in 0..max-1: with max 5, a nextInt() of -17 gives -2,
        // then 2. A max of 0 throws ArithmeticException.
        return Math.abs(GameMain.random.nextInt() % max);
    }

    /**
     * Starts a MIDI track from /sounds/ only when enabled and no music is held, so switching
     * tracks needs stopSounds first. The volume is fixed when the player is created.
     */
    public final void playSound(final String fileName, final boolean loop, final boolean enabled) {
        if (enabled) {
            if (this.currentMusic == null) {
                this.currentMusic = new SoundPlayer("/sounds/" + fileName, "audio/midi");
                this.currentMusic.setVolume(GameMain.volume);
                if (loop) {
                    this.currentMusic.loop(true);
                }
                this.currentMusic.play(1);
            }
        }
    }

    public final void stopSounds() {
        if (this.currentMusic != null) {
            this.currentMusic.stop();
            this.currentMusic = null;
        }
        if (this.sfxPlayer != null) {
            this.sfxPlayer.stop();
            this.sfxPlayer = null;
        }
        // Both references are dropped before collection is requested, so the next playSound call
        // builds a fresh player.
        System.gc();
    }
}
