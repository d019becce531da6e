/*
 * Turns raw key events into one polled key code and holds the settings the screens share.
 * keyPressed and keyRepeated store the latest code under the canvas lock. getKeyStates takes and
 * clears that code, then maps it through one of five handset layouts chosen by /set. The
 * constructor reads /set before setting the clip, so the configured size applies, and it loads the
 * stored volume from the sh_RMS store before handing off to AppState.
 */
package com.fenvinix.title;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas holding the key state, the layout read from /set and the stored volume. Its
 * constructor starts the game's screens on their own thread.
 */
public final class MainCanvas extends GameCanvas {
  private static javax.microedition.lcdui.Display display;
  private Graphics canvasGraphics;
  /**
   * Holds the latest key code from the event thread and is 0 once getKeyStates has taken it. A
   * newer press overwrites an unread one.
   */
  private int pendingKey;
  /**
   * Kept within 0–100 by setVolume and by the range check on the stored value. It stays at 100
   * when no record exists.
   */
  static int volume = 100;
  private static String recordName = "sh_RMS";

  public boolean flagSetting = false;
  /**
   * Picks the key table in getKeyStates. Values 0 to 4 have tables; any other value leaves codes
   * as they are.
   */
  private int layoutMode = 0;
  public int screenWidth = 240;
  private int screenHeight = 320;
  public String[] creditsLines = { "DEFAULT" };
  public String[] creditsEndLines = { "DEFAULT" };
  /**
   * Two credits colours, top and bottom, stored as separate red, green and blue ints. These are
   * the last six values read from /set.
   */
  public int creditsTopRed = 162;
  public int creditsTopGreen = 71;
  public int creditsTopBlue = 16;
  public int creditsBottomRed = 29;
  public int creditsBottomGreen = 14;
  public int creditsBottomBlue = 6;

  public MainCanvas(Display display) {
    super(false);
    MainCanvas.display = display;

    loadConfig();

    display.setCurrent(this);
    this.setFullScreenMode(true);
    this.canvasGraphics = getGraphics();
    // Runs after loadConfig, so the clip uses the size from /set rather than the 240×320 defaults.
    this.canvasGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    try {
      // Creates the store if it is absent. If the helper returns null, the next call throws into
      // the catch below and the volume keeps its default.
      RecordStore store = openRecordStore(recordName);
      int i = store.getNumRecords();
      // Record 1 holds an int volume followed by a boolean that is read and ignored. For example,
      // a stored 150 is reset to 100.
      if (i > 0) {
        byte[] record = store.getRecord(1);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(
            record);
        DataInputStream dataStream = new DataInputStream(
            byteStream);
        volume = dataStream.readInt();
        if ((volume > 100) || (volume < 0)) {
          volume = 100;
        }
        dataStream.readBoolean();
        dataStream.close();
        byteStream.close();
      }
      store.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }

    final AppState appState = new AppState(this, this.canvasGraphics);
    // The screens run on their own thread, so startApp returns.
    appState.start2();
  }

  /**
   * Reads /set in this fixed order: flag, layout mode, width, height, credits line count and lines,
   * end line count and end lines, six credits colour ints. Without the resource the defaults stay;
   * a short read keeps whatever was already read.
   */
  private void loadConfig() {
    InputStream resourceStream = getClass().getResourceAsStream("/set");
    if (resourceStream == null)
      return;
    DataInputStream resourceInput = new DataInputStream(resourceStream);
    try {
      this.flagSetting = resourceInput.readBoolean();
      this.layoutMode = resourceInput.readInt();
      this.screenWidth = resourceInput.readInt();
      this.screenHeight = resourceInput.readInt();
      int i = resourceInput.readInt();
      this.creditsLines = new String[i];
      for (int j = 0; j < i; j++) {
        this.creditsLines[j] = resourceInput.readUTF();
      }
      i = resourceInput.readInt();
      this.creditsEndLines = new String[i];
      for (int j = 0; j < i; j++) {
        this.creditsEndLines[j] = resourceInput.readUTF();
      }
      this.creditsTopRed = resourceInput.readInt();
      this.creditsTopGreen = resourceInput.readInt();
      this.creditsTopBlue = resourceInput.readInt();
      this.creditsBottomRed = resourceInput.readInt();
      this.creditsBottomGreen = resourceInput.readInt();
      this.creditsBottomBlue = resourceInput.readInt();
      resourceStream.close();
      resourceInput.close();
    } catch (IOException e) {
      System.err.println("read screen size error!!");
      e.printStackTrace();
    }
  }

  /**
   * Counts getKeyStates calls since the last reset; at 0 the next call returns its code
   * untranslated.
   */
  private int keyRepeatCount = 0;

  public final int getKeyStates() {
    int j;
    // read and cleared together, so a press from the event thread is not wiped in between
    synchronized (this) {
      j = this.pendingKey;
      this.pendingKey = 0;
    }

    // The first call ever skips translation and returns the raw code. So does the call after one
    // where a key arrived between the clear above and this check. Every other call translates.
    boolean bool = true;
    if ((this.keyRepeatCount++ > 0)) {
      if (this.pendingKey != 0)
        this.keyRepeatCount = 0;
    } else
      bool = false;

    // Translate handset-specific key codes to the standard ones
    if (bool) {
      // For example, in layout 1 a raw -6 returns -2 and a raw -20 returns -5, while layout 3
      // swaps -6 and -7. A code with no entry in its table falls through.
      if (this.layoutMode == 0) {
        switch (j) {
        case -1:
          return -1;
        case -2:
          return -2;
        case -3:
          return -3;
        case -4:
          return -4;
        case -5:
          return -5;
        case -6:
          return -6;
        case -7:
          return -7;
        }
      } else if (this.layoutMode == 1) {
        switch (j) {
        case -1:
          return -1;
        case -2:
          return -3;
        case -5:
          return -4;
        case -6:
          return -2;
        case -20:
          return -5;
        case -21:
          return -6;
        case -22:
          return -7;
        }
      } else if (this.layoutMode == 2) {
        switch (j) {
        case -1:
          return -1;
        case -2:
          return -2;
        case -3:
          return -3;
        case -4:
          return -4;
        case -5:
          return -5;
        case -21:
          return -6;
        case -22:
          return -7;
        }
      } else if (this.layoutMode == 3) {
        switch (j) {
        case -1:
          return -1;
        case -2:
          return -2;
        case -3:
          return -3;
        case -4:
          return -4;
        case -5:
          return -5;
        case -6:
          return -7;
        case -7:
          return -6;
        }
      } else if (this.layoutMode == 4) {
        switch (j) {
        case -1:
          return -1;
        case -2:
          return -2;
        case -3:
          return -3;
        case -4:
          return -4;
        case -5:
          return -5;
        case -10:
          return -6;
        case -11:
          return -7;
        }
      }
      // Codes 35, 42 and 48–57 are Canvas.KEY_POUND, KEY_STAR and KEY_NUM0–KEY_NUM9 and come back
      // unchanged. So does any other unmatched code.
      switch (j) {
      case 35:
        return 35;
      case 42:
        return 42;
      case 48:
        return 48;
      case 49:
        return 49;
      case 50:
        return 50;
      case 51:
        return 51;
      case 52:
        return 52;
      case 53:
        return 53;
      case 54:
        return 54;
      case 55:
        return 55;
      case 56:
        return 56;
      case 57:
        return 57;
      }
    }

    return j;
  }

  /**
   * Both key handlers only record the code, so a press followed by a repeat before the next poll
   * leaves just the last code.
   */
  protected final synchronized void keyPressed(int keyCode) {
    this.pendingKey = keyCode;
  }

  protected final synchronized void keyRepeated(int keyCode) {
    this.pendingKey = keyCode;
  }

  /**
   * Anything outside 0–100 returns false and keeps the old value; for example, setVolume(101)
   * changes nothing. Nothing here writes the value back to the store.
   */
  public static boolean setVolume(int newVolume) {
    if ((newVolume <= 100) && (newVolume >= 0)) {
      volume = newVolume;
      return true;
    }
    return false;
  }

  public static int getVolume() {
    return volume;
  }

  /**
   * Names over 32 characters, the RMS name limit, return null before RMS is touched. A failed open
   * also returns null after logging.
   */
  private static RecordStore openRecordStore(String name) {
    RecordStore store = null;

    if (name.length() > 32)
      return null;

    try {
      store = RecordStore.openRecordStore(name, true);
    } catch (Exception e) {
      System.err.println("Open RMS error !");
    }
    return store;
  }

  /**
   * Looks for the store by name without creating it. listRecordStores returns null when this suite
   * owns no stores.
   */
  public static boolean hasRecordStore() {
    String[] names = RecordStore.listRecordStores();
    if (names == null)
      return false;
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(recordName))
        return true;
    }
    return false;
  }
}
