package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * An Actor's image sheet: the plain PNG folder + id + ".png", and an optional region table in the
 * resource folder + id (short count, then x, y, width, height as shorts per region). Without a
 * table the whole image is every frame.
 */
public final class Bitmap {
  public short[] atlas;
  private Image image;

  public static Bitmap load(String id, String folder) {
    Bitmap bitmap = new Bitmap();
    try {
      bitmap.image = Image.createImage(folder + id + ".png");
      InputStream is = Bitmap.class.getResourceAsStream(folder + id);
      if (is != null) {
        DataInputStream d = new DataInputStream(is);
        short count = d.readShort();
        if (count > 0) {
          // Four shorts per region, so a count of 3 reads 12 values. A count of zero or less
          // leaves atlas null.
          bitmap.atlas = new short[count << 2];
          for (int i = 0; i < bitmap.atlas.length; i++) {
            bitmap.atlas[i] = d.readShort();
          }
        }
        d.close();
      }
    } catch (Exception e) {
      // Any failure, including a missing PNG, is only printed. The Bitmap is still returned with
      // whatever was set before the failure.
      System.out.println("bitmap error " + folder + id);
    }
    return bitmap;
  }

  /** The flagged form takes the same files. */
  public static Bitmap loadFlagged(String id, String folder) {
    return load(id, folder);
  }

  public final int getX(short frame) {
    return this.atlas[frame << 2];
  }

  public final int getY(short frame) {
    return this.atlas[(frame << 2) + 1];
  }

  public final int getWidth(short frame) {
    return this.atlas[(frame << 2) + 2];
  }

  public final int getHeight(short frame) {
    return this.atlas[(frame << 2) + 3];
  }

  /**
   * frame is ignored, because every region comes from the same image.
   */
  public final Image getImage(short frame) {
    return this.image;
  }
}
