/*
 * Places a child Sprite2 inside a parent frame as a modifier. It reads the child's index, which
 * Frame.draw uses to pick from the parent's children, and a frame number stored as layer. draw
 * positions the child with the same transform mapping as RegionNode, sets the child's frame and
 * combined transform, then paints it. A missing parent or child, or a negative layer, paints
 * nothing.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteRef extends Modifier {
	byte spriteIndex;
	private short layer;

	public SpriteRef(DataInputStream stream) {
		this.readFrom(stream);
	}

	public final void readFrom(DataInputStream stream) {
		try {
			this.spriteIndex = stream.readByte();
			this.layer = stream.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void draw(Graphics g, Sprite2 parent, Sprite2 child, int x, int y,
			int offsetX, int offsetY, int transform, int parentTransform) {
		if (parent != null && child != null && this.layer >= 0) {
			final short parentWidth = parent.width;
			final short parentHeight = parent.height;
			final short childWidth = child.width;
			final short childHeight = child.height;
			int drawX = x + offsetX;
			int drawY = y + offsetY;
			switch (transform) {
			case 1:
				drawY = y + parentHeight - offsetY - childHeight; // flip vertical
				break;
			case 2:
				drawX = x + parentWidth - offsetX - childWidth; // flip horizontal
				break;
			case 3:
				drawX = x + parentWidth - offsetX - childWidth;
				drawY = y + parentHeight - offsetY - childHeight;
				break;
			case 4:
				drawX = x + offsetY;
				drawY = y + offsetX;
				break;
			case 5:
				drawX = x + parentHeight - offsetY - childWidth;
				drawY = y + offsetX;
				break;
			case 6:
				drawX = x + offsetY;
				drawY = y + parentWidth - offsetX - childHeight;
				break;
			case 7:
				drawX = x + parentHeight - offsetY - childWidth;
				drawY = y + parentWidth - offsetX - childHeight;
				break;
			default:
				break;
			}
			// These settings are written on the child object itself, so each draw replaces
			// whatever frame and transform a previous entry left on it.
			child.frameIndex = this.layer;
			child.transform = combineTransform(parentTransform, transform);
			child.paint(g, drawX, drawY);
		}
	}
}
