/*
 * Asks whether sound should be on, using a two-entry menu drawn over a centred background. Each
 * pass of run polls MainCanvas.getKeyStates, moves the wrapping selection, redraws and pads the
 * frame to about 33 ms. Confirming sets the shared volume to 40 for the first entry or 0 for the
 * second. It then sets AppState.screenState to 1 and ends the loop.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SoundOptionScreen {
  private long frameTime;
  private long frameStartTime;
  private boolean finished;
  private MainCanvas canvas;
  private Graphics graphics;
  private Sprite background;
  private Sprite toggle;
  private short selectedIndex;
  /**
   * Volume in steps of 20: 2 gives 40 and 0 mutes.
   */
  private short volumeLevel;

  public SoundOptionScreen(MainCanvas canvas, Graphics graphics) {
    this.canvas = canvas;
    this.graphics = graphics;
    this.canvas.setFullScreenMode(true);
    this.frameTime = 33L;
    try {
      this.background = new Sprite(
          javax.microedition.lcdui.Image.createImage("/images/musicbg.png"));
      javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image
          .createImage("/images/onoff.png");
      // onoff.png holds two frames stacked vertically, each half the image height.
      this.toggle = new Sprite(image, image.getWidth(),
          image.getHeight() / 2);
      System.gc();
    } catch (IOException e) {
      System.err.println("Failed loading images!");
    }
    this.background.setPosition(
        (this.canvas.getWidth() - this.background.getWidth()) / 2,
        (this.canvas.getHeight() - this.background.getHeight()) / 2);
    this.toggle.setFrame(0);
    this.toggle.setPosition(this.background.getX() + 22, this.background.getY()
        + 50);
    this.selectedIndex = 0;
  }

  public final void run() {
    while (!this.finished) {
      this.frameStartTime = System.currentTimeMillis();
      switch (canvas.getKeyStates()) {
      // -2 or KEY_NUM8 moves down and -1 or KEY_NUM2 moves up, wrapping between entries 0 and 1.
      // -5 or KEY_NUM5 confirms.
      case -2:
      case 56:
        selectedIndex += 1;
        if (selectedIndex > 1) {
          selectedIndex = 0;
        }
        break;
      case -1:
      case 50:
        selectedIndex -= 1;
        if (selectedIndex < 0) {
          selectedIndex = 1;
        }
        break;
      case -5:
      case 53:
        // First entry turns sound on, second turns it off
        if (selectedIndex == 0) {
          volumeLevel = 2;
          MainCanvas.setVolume(volumeLevel * 20);
        } else if (selectedIndex == 1) {
          volumeLevel = 0;
          MainCanvas.setVolume(volumeLevel * 20);
        }
        finished = true;
        AppState.screenState = 1;
        System.gc();
        break;
      }
      // Set after key handling, so the frame drawn below already shows this frame's choice.
      if (selectedIndex == 0) {
        toggle.setFrame(0);
        toggle.setPosition(background.getX() + 22, background.getY() + 50);
      } else if (selectedIndex == 1) {
        toggle.setFrame(1);
        toggle.setPosition(background.getX() + 22, background.getY() + 64);
      }

      Graphics g = graphics;
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
      this.background.paint(g);
      this.toggle.paint(g);
      this.canvas.flushGraphics();

      // Example: 12 ms of work sleeps 21 ms, while a frame that takes over 33 ms runs on without
      // sleeping.
      this.frameTime = (int) (System.currentTimeMillis() - this.frameStartTime);
      if (this.frameTime <= 33L)
        try {
          Thread.sleep(33L - this.frameTime);
        } catch (InterruptedException e) {
        }
    }
  }
}
