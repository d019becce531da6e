package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One-label menu: a sheet cut into cols x rows label frames, of which the label of the current
 * option is drawn. Left and right step through the options and wrap; the selection is the
 * option's frame id.
 */
public final class MenuPanel {

  private Sprite labels;
  private byte[] options = {0};
  private int cursor;
  private boolean enabled;
  private int x, y;
  private int itemWidth;

  public void setup(int x, int y, String imagePath, int cols, int rows) throws IOException {
    Image sheet = Image.createImage(imagePath);
    // Label size is the sheet divided by cols and rows. Integer division drops any leftover
    // pixels.
    labels = new Sprite(sheet, sheet.getWidth() / cols, sheet.getHeight() / rows);
    this.x = x;
    this.y = y;
    labels.setPosition(x, y);
    itemWidth = labels.getWidth();
  }

  public void setOptions(byte[] options) {
    // The cursor goes back to the first option. An empty array would make the moves divide by
    // zero.
    this.options = options;
    cursor = 0;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /** Size of one label; its width places the right arrow. */
  public void setOffset(int width, int height) {
    // Only the width is kept. The height is ignored.
    itemWidth = width;
  }

  public boolean isFocused() {
    return enabled;
  }

  public void moveLeft() {
    // Adding length − 1 keeps the operand non-negative. Cursor 0 of 3 options moves to 2.
    cursor = (cursor + options.length - 1) % options.length;
  }

  public void moveRight() {
    cursor = (cursor + 1) % options.length;
  }

  public int getSelected() {
    return options[cursor];
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getWidth() {
    return itemWidth;
  }

  public void paint(Graphics g) {
    // Each option value is used directly as the sheet's frame index.
    labels.setFrame(options[cursor]);
    labels.paint(g);
  }
}
