/*
 * Draws one region of a parent sprite's image as a modifier. It reads an image index and a frame
 * index from the stream. When drawing, it takes the region rectangle from the image's region
 * table, or the whole frame image when there is no table. It swaps width and height for rotating
 * transforms and places the region inside the parent's width-by-height box according to the frame
 * transform. It draws only when the result overlaps the clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class RegionNode extends Modifier {
	private short frameIndex;
	private byte imageIndex;

	public RegionNode(DataInputStream stream) {
		readFrom(stream);
	}

	public final void readFrom(DataInputStream stream) {
		try {
			this.imageIndex = stream.readByte();
			this.frameIndex = stream.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void draw(Graphics g, Sprite2 parent, Sprite2 child, int baseX, int baseY, int offsetX,
			int offsetY, int transform, int entryTransform) {
		ImageRef image = parent.images[this.imageIndex];
		int width = parent.width;
		int height = parent.height;
		int x = 0;
		int y = 0;
		int regionWidth;
		int regionHeight;
		if (image.regions != null) {
			x = image.regionX(this.frameIndex);
			y = image.regionY(this.frameIndex);
			regionWidth = image.regionWidth(this.frameIndex);
			regionHeight = image.regionHeight(this.frameIndex);
		} else {
			regionWidth = image.getImage(this.frameIndex).getWidth();
			regionHeight = image.getImage(this.frameIndex).getHeight();
		}

		// In MIDP Sprite's transform numbering, 4 to 7 are the values that turn the image by 90 or
		// 270 degrees, so the drawn box swaps width and height.
		int combinedTransform = Modifier.combineTransform(entryTransform, transform);
		int drawWidth = regionWidth;
		int drawHeight = regionHeight;
		if (isRotated(combinedTransform)) {
			drawWidth = regionHeight;
			drawHeight = regionWidth;
		}

		// place the region inside the parent frame according to the frame's transform
		int drawX = baseX + offsetX;
		int drawY = baseY + offsetY;
		// Mirrored axes measure the offset from the far edge. With transform 2, width 40, offsetX
		// 5 and drawWidth 10, drawX is baseX + 25. In cases 4 to 7 the axes swap, so height bounds
		// x and width bounds y.
		switch (transform) {
		case 1:
			drawY = baseY + height - offsetY - drawHeight;
			break;
		case 2:
			drawX = baseX + width - offsetX - drawWidth;
			break;
		case 3:
			drawX = baseX + width - offsetX - drawWidth;
			drawY = baseY + height - offsetY - drawHeight;
			break;
		case 4:
			drawX = baseX + offsetY;
			drawY = baseY + offsetX;
			break;
		case 5:
			drawX = baseX + height - offsetY - drawWidth;
			drawY = baseY + offsetX;
			break;
		case 6:
			drawX = baseX + offsetY;
			drawY = baseY + width - offsetX - drawHeight;
			break;
		case 7:
			drawX = baseX + height - offsetY - drawWidth;
			drawY = baseY + width - offsetX - drawHeight;
			break;
		default:
			break;
		}

		// For rotated transforms the clip test uses the swapped size, which matches the on-screen
		// box.
		if (isRotated(combinedTransform)) {
			if (isInClip(g, drawX, drawY, regionHeight, regionWidth)) {
				g.drawRegion(image.getImage(this.frameIndex), x, y, regionWidth, regionHeight, combinedTransform,
						drawX, drawY, 0);
			}
		} else if (isInClip(g, drawX, drawY, regionWidth, regionHeight)) {
			g.drawRegion(image.getImage(this.frameIndex), x, y, regionWidth, regionHeight, combinedTransform,
					drawX, drawY, 0);
		}
	}

	private static boolean isRotated(int transform) {
		if (transform != 4 && transform != 7 && transform != 6 && transform != 5) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True when a width-by-height box at (x, y) overlaps the clip. With clip x 0 and width 10, x =
	 * -9 overlaps, but x = -10 does not.
	 */
	private static boolean isInClip(Graphics graphics, int x, int y, int width, int height) {
		if (x >= graphics.getClipX() - width && x < graphics.getClipX() + graphics.getClipWidth()
				&& y >= graphics.getClipY() - height && y < graphics.getClipY() + graphics.getClipHeight()) {
			return true;
		} else {
			return false;
		}
	}
}
