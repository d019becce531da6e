/*
 * Shows a timed splash screen. The constructor loads images, reads a saved state byte from record
 * 1 of the "RMS" store when resumeFlag is nonzero and a store exists, and starts looping music and
 * a fade. run() then draws frames of at least 33 ms each and adds the two welcome images after
 * frames 10 and 30. After frame 80 it stops the music, sets AppState.screenState from resumeFlag
 * and the saved state, and leaves its loop.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import com.fenvinix.title.AppState;
import com.fenvinix.title.MainCanvas;

public final class SplashScreen {
  private long frameTime;
  private long frameStart;
  private boolean done;
  private MainCanvas canvas;
  private Graphics graphics;
  private MidiPlayer music;
  private ScreenFade particles;
  private Sprite background;
  private Actor logo;
  private Sprite welcomeImage;
  private Sprite welcomeImage2;
  private int elapsedFrames;
  private int resumeFlag;

  /**
   * Stays 0 when resume is off, the store is missing or the read fails, and each of these leads to
   * screen state 8.
   */
  private byte savedState = 0;
  private byte[] savedData;
  private boolean canSave = false;

  public SplashScreen(MainCanvas canvas, Graphics g, int resumeFlag) {
    this.canvas = canvas;
    this.graphics = g;
    this.resumeFlag = resumeFlag;
    this.canvas.setFullScreenMode(true);
    this.frameTime = 33;

    this.canSave = MainCanvas.hasRecordStore();

    // filled by loadRecord
    this.savedData = new byte[6];

    this.logo = Actor.loadSprite("waiter_s1", "/file/newsprite/");
    this.welcomeImage = SpriteLoader.loadSprite("/images/game/welcome.png");
    this.welcomeImage2 = SpriteLoader.loadSprite("/images/game/welcome2.png");
    this.background = SpriteLoader.loadSprite("/images/game/background.png");
    System.gc();

    // if resume is permitted and a record store is available read the saved record
    if (resumeFlag != 0 && this.canSave) {
      RecordStore rms = null;
      System.gc();
      try {
        // With false the store is not created; if it is absent the call throws and rms stays null,
        // so no record is read.
        rms = RecordStore.openRecordStore("RMS", false);
      } catch (Exception err) {
        
      }
      
      if (rms != null) {
        try {
          byte[] data = rms.getRecord(1);
          this.loadRecord(data);
          rms.closeRecordStore();
          System.gc();
        } catch (Exception err) {
          // A failed read leaves savedState as loadRecord left it, and the store is still closed.
          System.err.println("Failed reading record!");
          try {
            rms.closeRecordStore();
          } catch (Exception closeErr) {
          }
        }
      }
    }

    this.music = new MidiPlayer("/sounds/game.mid", "audio/midi");
    this.music.setVolume(MainCanvas.getVolume());
    this.music.setLooping(true);
    this.music.play(1);
    
    this.particles = new ScreenFade(this.canvas.getWidth(), this.canvas.getHeight(), 20);
    this.particles.start(true);
  }

  public final void run() {
    while (!this.done) {
      this.frameStart = System.currentTimeMillis();
      Graphics g = this.graphics;
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      this.background.paint(g);
      this.logo.paint(g, 0, 0);
      // The thresholds count passes of this loop, so at 33 ms or more per pass the images appear
      // after at least about 0.3 s and 1 s.
      if (this.elapsedFrames > 10) {
        this.welcomeImage.setPosition((this.canvas.getWidth() - this.welcomeImage.getWidth()) / 2, (this.canvas.getHeight() - this.welcomeImage.getHeight()) / 2 + 30);
        this.welcomeImage.paint(g);
      }
      
      if (this.elapsedFrames > 30) {
        this.welcomeImage2.setPosition((this.canvas.getWidth() - this.welcomeImage2.getWidth()) / 2, 30);
        this.welcomeImage2.paint(g);
      }

      if (this.elapsedFrames > 80) {
        if (this.music != null) {
          this.music.stop();
          this.music = null;
          System.gc();
        }
        
        // The pass that sets done still paints the fade, flushes and sleeps. Because elapsedFrames
        // starts at 0, this is the 82nd pass.
        this.done = true;
        // resume not permitted
        if (this.resumeFlag == 0) {
          AppState.screenState = 8;
        } else if (this.savedState == 0) {
          // no saved state
          AppState.screenState = 8;
        } else {
          // decide destination from the saved state
          if (this.savedState == 2 || this.savedState == 3 
              || this.savedState == 6) {
            AppState.screenState = 9;
          } else {
            AppState.screenState = 7;
          }
        }

        System.gc();
      }
      
      this.particles.paint(g);

      this.elapsedFrames++;
      this.canvas.flushGraphics();

      this.frameTime = (int) (System.currentTimeMillis() - this.frameStart);
      // Pads each frame to 33 ms. A 12 ms frame sleeps 21 ms, and a frame longer than 33 ms does
      // not sleep.
      if (this.frameTime <= 33) {
        try {
          Thread.sleep(33 - this.frameTime);
        } catch (InterruptedException e) {
          
        }
      }
    }
  }

  // parse the saved record
  private void loadRecord(byte[] data) {
    ByteArrayInputStream bs = new ByteArrayInputStream(data);
    DataInputStream ds = new DataInputStream(bs);

    try {
      // Record layout: one state byte, a skipped int, six bytes into savedData, then a skipped
      // boolean. A short record throws EOFException, which is caught below, and any fields read
      // before it stay set.
      this.savedState = ds.readByte();
      ds.readInt();

      for (int i = 0; i < this.savedData.length; i++) {
        this.savedData[i] = ds.readByte();
      }

      ds.readBoolean();

      bs.close();
      ds.close();
    } catch (IOException err) {
      err.printStackTrace();
    }
  }
}
