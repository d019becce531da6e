package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One hit box of an Actor frame: a kind byte and x, y, width, height. The frame reads it to keep
 * the stream aligned.
 */
public final class CellData {
  public byte kind;
  public short x, y, width, height;

  /**
   * Reads nine bytes, a byte and then four shorts. A short stream throws to the caller, which is
   * the frame's read.
   */
  public CellData(DataInputStream dis) throws IOException {
    this.kind = dis.readByte();
    this.x = dis.readShort();
    this.y = dis.readShort();
    this.width = dis.readShort();
    this.height = dis.readShort();
  }
}
