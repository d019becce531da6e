/*
 * Reads a kind byte and a priority short from a stream, then draws child actor u inside parent
 * actor p. The placement case gs picks which corner of p the offsets gw and gh count from, and
 * cases 4 to 7 swap the axes. A negative priority draws nothing; otherwise priority becomes u's
 * frame.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ChildLayer extends ActorLayer {
  byte kind;
  private short priority;

  public ChildLayer(DataInputStream dis) {
    // If reading fails, the trace is printed and any field not yet read keeps its default of 0.
    try {
      this.kind = dis.readByte();
      this.priority = dis.readShort();
    } catch (Exception err) {
      err.printStackTrace();
    }
  }
  
  public final void drawCell(Graphics g, Actor p, Actor u, int x, int y, int gw, int gh, int gs, int rot) {
    if (p != null && u != null && this.priority >= 0) {
      // physcell dims
      short pcw = p.width;
      short pch = p.height;

      // unitcell dims
      short ucw = u.width;
      short uch = u.height;

      switch (gs) {
        // Any gs outside 0 to 7 falls through to case 0. Example for case 3: pcw 40, gw 5 and ucw
        // 10 give x += 25.
        default:
        case 0:
          x += gw;
          y += gh;
          break;
        case 1:
          x += gw;
          y += pch - gh - uch;
          break;
        case 2:
          x += pcw - gw - ucw;
          y += gh;
          break;
        case 3:
          x += pcw - gw - ucw;
          y += pch - gh - uch;
          break;
        case 4:
          x += gh;
          y += gw;
          break;
        case 5:
          x += pch - gh - ucw;
          y += gw;
          break;
        case 6:
          x += gh;
          y += pcw - gw - uch;
          break;
        case 7:
          x += pch - gh - ucw;
          y += pcw - gw - uch;
          break;
      }

      u.frameIndex = this.priority;
      u.orientation = composeOrientation(rot, gs);
      u.paint(g, x, y);
    }
  }
}
