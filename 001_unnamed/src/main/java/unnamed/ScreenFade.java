package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Black overlay over the whole screen. start(true) fades in (black to clear), start(false) fades
 * out (clear to black); each paint draws one of the steps and returns true once the fade is over.
 */
public final class ScreenFade {
  private int width, height, steps;
  private int step;
  private boolean fadeIn = true;
  private int[] line;

  public ScreenFade(int width, int height, int steps) {
    this.width = width;
    this.height = height;
    this.steps = steps;
    // Starting at steps means a fader that was never started paints nothing, since fade-in at the
    // last step gives alpha 0, and paint reports the fade over.
    this.step = steps;
    this.line = new int[width];
  }

  public final void start(boolean fadeIn) {
    this.fadeIn = fadeIn;
    this.step = 0;
  }

  public final boolean paint(Graphics g) {
    if (this.step < this.steps) {
      ++this.step;
    }
    // steps must be above zero. With 10 steps, step 4 gives alpha 102, and fade-in turns that into
    // 153.
    int alpha = 255 * this.step / this.steps;
    if (this.fadeIn) {
      alpha = 255 - alpha;
    }
    if (alpha > 0) {
      for (int i = 0; i < this.width; i++) {
        // The colour bits stay zero, so each pixel is black at the current alpha.
        this.line[i] = alpha << 24;
      }
      // an image, since drawRGB on the host replaces pixels instead of blending them
      Image row = Image.createRGBImage(this.line, this.width, 1, true);
      for (int y = 0; y < this.height; y++) {
        g.drawImage(row, 0, y, Graphics.TOP | Graphics.LEFT);
      }
    }
    return this.step >= this.steps;
  }
}
