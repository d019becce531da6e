/*
 * Shows the logo centred and fades it in from opaque white over 30 steps while a MIDI jingle
 * plays. It then waits half a second, closes the player and sets AppState.screenState to 3. The
 * constructor loads the sprite and starts the music. run does all the drawing and blocks until the
 * fade ends; its outer loop makes a single pass because finished is set inside it.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.MidiPlayer;
import unnamed.SpriteLoader;

public final class LogoScreen {
  private long frameDelay;
  private boolean finished;
  private MainCanvas canvas;
  private Graphics graphics;
  private MidiPlayer music;
  private Sprite logo;
  /**
   * The overlay's alpha drops by 255 / fadeSteps per step, which is 8 for 30 steps.
   */
  private byte fadeSteps = 30;

  public LogoScreen(MainCanvas canvas, Graphics graphics) {
    this.canvas = canvas;
    this.graphics = graphics;
    this.frameDelay = 33L;
    try {
      this.logo = SpriteLoader.loadSprite("/images/logo.png");
      this.logo.setPosition(
          (this.canvas.getWidth() - this.logo.getWidth()) / 2,
          (this.canvas.getHeight() - this.logo.getHeight()) / 2);
      System.gc();
    } catch (Exception e) {
      System.err.println("Failed loading images!");
    }
    if (this.music == null) {
      this.music = new MidiPlayer("/sounds/logo.mid", "audio/midi");
      this.music.setVolume(MainCanvas.getVolume());
      this.music.play(1);
    }
  }

  public final void run() {
    while (!this.finished) {
      Graphics g = graphics;
      int[] overlay = new int[canvas.screenWidth];
      int i = -1;
      for (int j = 0; j < fadeSteps; j++) {
        logo.paint(g);
        // Refills the row only when the colour has changed. The first row starts zero-filled, so
        // it always differs from the starting -1.
        if (overlay[0] != i) {
          for (int k = overlay.length - 1; k >= 0; k--) {
            overlay[k] = i;
          }
        }
        // Cover the screen line by line with the translucent white overlay; drawn as an image,
        // since the host's drawRGB replaces pixels instead of blending them
        Image line = Image.createRGBImage(overlay, overlay.length, 1, true);
        for (int k = 0; k < g.getClipHeight(); k++) {
          g.drawImage(line, 0, k, Graphics.TOP | Graphics.LEFT);
        }
        canvas.flushGraphics();
        try {
          Thread.sleep(30L);
        } catch (InterruptedException e) {
        }
        // Lower the overlay's alpha for the next step
        i = (i >> 24) - 255 / fadeSteps << 24;
        // Subtraction binds before the shift, so alpha runs 255, 247, 239 and ends at 23 on the
        // last step. OR-ing in 0xFFFFFF keeps the colour white.
        i |= 16777215;
      }
      this.finished = true;
      try {
        Thread.sleep(500L);
      } catch (InterruptedException e) {
      }
      // Closing the player here stops the jingle before the next screen takes over.
      if (this.music != null) {
        this.music.close();
        this.music = null;
        System.gc();
      }
      this.finished = true;
      AppState.screenState = 3;

      System.gc();
      try {
        Thread.sleep(this.frameDelay);
      } catch (InterruptedException e) {
      }
    }
  }
}
