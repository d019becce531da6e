/*
 * Runs the title menu with animated banners, looping music and a six-entry cursor inside a frame.
 * Before the menu appears, the constructor reads saved progress from the RMS store when a saved
 * store exists. Each pass of run polls MainCanvas.getKeyStates and moves the wrapping selection.
 * Confirming does one of several things: opens a confirmation prompt, ends the screen by setting
 * AppState.screenState to 5 or 4, runs the volume or credits panel in place, opens a web page, or
 * exits. The frame is then redrawn and padded to about 33 ms.
 */
package com.fenvinix.title;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import unnamed.Actor;
import unnamed.MidiPlayer;
import unnamed.SpriteLoader;

public final class TitleScreen {
  private long frameDuration;
  private long frameStartTime;
  private boolean finished;

  private MainCanvas canvas;
  private Graphics graphics;

  private MidiPlayer music;

  /**
   * Index 0–5 of the main menu entry, wrapping both ways; it also picks the cursor sheet frame.
   */
  private byte selectedMenuItem;
  /**
   * Either 0 or 1 in the confirmation prompt. It starts on 1, the button that returns to the menu.
   */
  private byte selectedButton = 1;

  private Actor bottomBanner;
  private Actor topBanner;

  private Sprite cursor;
  private Sprite frame;
  private Sprite[] buttons;

  private int frameCount;

  private Sprite message;
  private Sprite messageBar;

  private Sprite[] storeButtons;

  /**
   * First byte of the saved record; it is 0 when nothing was read.
   */
  private byte savedState = 0;
  private byte[] savedValues;
  private boolean hasSave = false;

  /**
   * 0 shows the main menu. A value equal to submenuState, which is 1, shows the confirmation
   * prompt over it.
   */
  private short menuState = 0;
  private short reserved = 0;
  private short submenuState = 1;

  public TitleScreen(MainCanvas canvas, Graphics graphics) {
    this.canvas = canvas;
    this.graphics = graphics;

    this.canvas.setFullScreenMode(true);
    graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    this.frameDuration = 33L;
    this.hasSave = MainCanvas.hasRecordStore();
    initSprites();
    if (hasSave) {
      System.gc();
      RecordStore store = null;
      try {
        // Opened without creating it, so a missing store throws. The exception is ignored, store
        // stays null and the defaults remain.
        store = RecordStore.openRecordStore(
            "RMS", false);
      } catch (Exception e) {
      }
      if (store != null) {
        try {
          loadState(store.getRecord(1));
          store.closeRecordStore();
          System.gc();
        } catch (Exception e) {
          System.err.println("Failed reading record!");
          // A failed read still closes the store, and any failure of that close is ignored.
          try {
            store.closeRecordStore();
          } catch (Exception closeError) {
          }
        }
      }
    }

    // With a saved game, the cursor starts on the second menu entry
    if (savedState >= 1) {
      selectedMenuItem = 1;
    }
    menuState = 0;
  }

  private void initSprites() {
    this.buttons = new Sprite[2];
    this.storeButtons = new Sprite[2];
    // Six bytes, matching the six that loadState reads.
    this.savedValues = new byte[6];
    this.bottomBanner = Actor.loadSprite("34",
        "/file/newsprite/");
    // Bottom-aligned: y is the canvas height minus the banner height.
    this.bottomBanner.setPosition(0, canvas.getHeight()
        - this.bottomBanner.getHeight());
    this.topBanner = Actor.loadSprite(
        "35", "/file/newsprite/");
    this.cursor = SpriteLoader.loadSpriteSheet(
        "/images/title/menu.png", 1, 6);
    this.frame = SpriteLoader.loadSprite("/images/title/frame.png");

    // The frame sits 25 px in from the right edge and flush with the bottom. The arrows, message
    // bar and store buttons are all placed relative to it.
    this.frame.setPosition(canvas.getWidth() - this.frame.getWidth() - 25,
        canvas.getHeight() - this.frame.getHeight());

    this.buttons[0] = SpriteLoader.loadSpriteSheet(
        "/images/title/button.png", 2, 1);
    this.buttons[1] = SpriteLoader.loadSpriteSheet(
        "/images/title/button.png", 2, 1);
    // 2 is Sprite.TRANS_MIRROR, so the second arrow is the first flipped left to right.
    this.buttons[1].setTransform(2);

    this.messageBar = SpriteLoader.loadSprite("/images/title/message_bar.png");
    this.messageBar.setPosition(this.frame.getX() + 10, this.frame.getY()
        - this.messageBar.getHeight() - 25);

    this.message = SpriteLoader.loadSprite("/images/title/message.png");
    // Centred in the bar: for example, a bar 100 wide and a message 60 wide give an offset of 20.
    this.message.setPosition(this.messageBar.getX()
        + (this.messageBar.getWidth() - this.message.getWidth()) / 2,
        this.messageBar.getY()
            + (this.messageBar.getHeight() - this.message.getHeight()) / 2);

    for (int i = 0; i < 2; i++) {
      this.storeButtons[i] = SpriteLoader.loadSpriteSheet("/images/store/button"
          + i + ".png", 3, 1);
    }

    this.music = new MidiPlayer("/sounds/title.mid", "audio/midi");
    // Loops until stopMusic closes it when the screen ends or the game exits.
    this.music.setLooping(true);
    this.music.setVolume(MainCanvas.getVolume());
    this.music.play(1);

    System.gc();
  }

  public final void run() {
    while (!finished) {
      frameStartTime = System.currentTimeMillis();

      switch (this.canvas.getKeyStates()) {
      case -5:
      case Canvas.KEY_NUM5:
        switch (menuState) {
        case 0:
          if (selectedMenuItem == 0) {
            // Entry 0 opens the confirmation prompt instead of acting at once.
            this.menuState = this.submenuState;
          } else if (selectedMenuItem == 1) {
            this.finished = true;
            stopMusic();
            AppState.screenState = 5;
          } else if (selectedMenuItem == 2) {
            finished = true;
            // The volume and credits panels run inside their animate calls. finished is reset
            // afterwards, so the title loop resumes when they return.
            VolumeScreen volumePanel = new VolumeScreen(canvas, graphics,
                this.music);
            volumePanel.animate();
            finished = false;
          } else if (selectedMenuItem == 3) {
            finished = true;
            CreditsScreen credits = new CreditsScreen(canvas, graphics);
            credits.animate();
            finished = false;
          } else if (selectedMenuItem == 4) {
            openWebsite();
          } else if (selectedMenuItem == 5) {
            exitGame();
          }
          break;
        default:
          if (menuState == submenuState) {
            // Button 0 stops the music and leaves with screenState 4; button 1 closes the prompt.
            if (selectedButton == 0) {
              this.finished = true;
              stopMusic();
              AppState.screenState = 4;
            } else if (selectedButton == 1) {
              menuState = 0;
            }
          }
          break;
        }
        break;
      case -4:
      case Canvas.KEY_NUM6:
        switch (menuState) {
        case 0:
          // The menu index wraps from 5 to 0, and the prompt's two buttons wrap from 1 to 0 the
          // same way.
          selectedMenuItem++;
          if (selectedMenuItem > 5) {
            selectedMenuItem = 0;
          }
          break;
        default:
          if (menuState == submenuState) {
            selectedButton++;
            if (selectedButton > 1) {
              selectedButton = 0;
            }
          }
          break;
        }
        break;
      case -3:
      case Canvas.KEY_NUM4:
        switch (menuState) {
        case 0:
          selectedMenuItem--;
          if (selectedMenuItem < 0) {
            selectedMenuItem = 5;
          }
          break;
        default:
          if (menuState == submenuState) {
            selectedButton--;
            if (selectedButton < 0) {
              selectedButton = 1;
            }
          }
          break;
        }
        break;
      }

      TitleScreen e = this;
      Graphics g = graphics;
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, e.canvas.getWidth(), e.canvas.getHeight());
      e.topBanner.paint(g, 0, 0);
      e.bottomBanner.paint(g, 0, 0);
      e.frame.paint(g);

      // The cursor frame index equals the menu item, so the six sheet frames follow the entry
      // order.
      cursor.setFrame(this.selectedMenuItem);
      this.cursor.setPosition(this.frame.getX() + 15, this.frame.getY() + 3);
      this.cursor.paint(g);

      this.buttons[0].setPosition(this.frame.getX() - this.buttons[0].getWidth() - 2,
          this.frame.getY());
      this.buttons[0].paint(g);

      this.buttons[1].setPosition(this.frame.getX() + this.frame.getWidth() + 2,
          this.frame.getY());
      this.buttons[1].paint(g);

      // Animations advance every third frame, roughly every 100 ms at the 33 ms pace. Frame 0
      // advances too, because the count rises after this check.
      if (this.frameCount % 3 == 0) {
        e.topBanner.advanceFrame();
        e.bottomBanner.advanceFrame();
        this.buttons[0].nextFrame();
        this.buttons[1].nextFrame();
      }

      if (this.menuState == this.submenuState) {
        this.messageBar.paint(g);
        this.message.paint(g);

        // The chosen button shows frame 1 and the other shows frame 0. Button 0 starts 14 px left
        // of the bar, with button 1 directly to its right, both just under the bar.
        if (this.selectedButton == 0) {
          this.storeButtons[0].setFrame(1);
          this.storeButtons[0].setPosition(
              this.messageBar.getX() - 14,
              this.messageBar.getY() + this.messageBar.getHeight());
          this.storeButtons[0].paint(g);
          this.storeButtons[1].setFrame(0);
          this.storeButtons[1].setPosition(
              this.storeButtons[0].getX() + this.storeButtons[0].getWidth(),
              this.messageBar.getY() + this.messageBar.getHeight());
          this.storeButtons[1].paint(g);
        } else if (this.selectedButton == 1) {
          this.storeButtons[0].setFrame(0);
          this.storeButtons[0].setPosition(
              this.messageBar.getX() - 14,
              this.messageBar.getY() + this.messageBar.getHeight());
          this.storeButtons[0].paint(g);
          this.storeButtons[1].setFrame(1);
          this.storeButtons[1].setPosition(
              this.storeButtons[0].getX() + this.storeButtons[0].getWidth(),
              this.messageBar.getY() + this.messageBar.getHeight());
          this.storeButtons[1].paint(g);
        }
      }
      this.frameCount += 1;
      e.canvas.flushGraphics();
      e.frameDuration = (int) (System.currentTimeMillis() - e.frameStartTime);

      // Pads each frame to 33 ms; for example, 20 ms of work sleeps 13 ms.
      if (e.frameDuration <= 33L) {
        try {
          Thread.sleep(33L - e.frameDuration);
        } catch (InterruptedException ex) {
        }
      }
    }
  }

  private void openWebsite() {
    try {
      // If the request throws, the error is logged and the title keeps running. exitGame runs only
      // when the request returns normally.
      GameMidlet.instance
          .platformRequest("http://game.studio.example/");
      exitGame();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void exitGame() {
    stopMusic();
    GameMidlet midlet = GameMidlet.instance;
    // destroyApp is empty in GameMidlet, so notifyDestroyed is what ends the MIDlet.
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
  }

  private void stopMusic() {
    if (this.music != null) {
      this.music.close();
      this.music = null;
      System.gc();
    }
  }

  /**
   * Record layout is a state byte, an ignored int, six value bytes and an ignored boolean. A short
   * record stops at the first missing field and keeps whatever was already read.
   */
  private void loadState(byte[] data) {
    ByteArrayInputStream byteStream = new ByteArrayInputStream(
        data);
    DataInputStream dataStream = new DataInputStream(
        byteStream);
    try {
      this.savedState = dataStream.readByte();
      dataStream.readInt();
      for (int j = 0; j < 6; j++)
        this.savedValues[j] = dataStream.readByte();
      dataStream.readBoolean();
      byteStream.close();
      dataStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
