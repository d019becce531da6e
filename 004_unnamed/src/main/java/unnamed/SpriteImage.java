package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * One image sheet of a newsprite: the plain PNG at base + id + ".png" and its region table at
 * base + id (short count, then x, y, width and height as shorts for each region).
 */
public final class SpriteImage {

	public Image image;

	private short[] regions;

	public static SpriteImage load(String id, String base) {
		SpriteImage sheet = new SpriteImage();
		try {
			sheet.image = Image.createImage(base + id + ".png");
			InputStream is = SpriteImage.class.getResourceAsStream(base + id);
			DataInputStream dis = new DataInputStream(is);
			// There are four shorts per region. A count of 3 gives 12 entries, with region i at
			// slots 4i to 4i + 3.
			sheet.regions = new short[dis.readShort() * 4];
			for (int i = 0; i < sheet.regions.length; i++) {
				sheet.regions[i] = dis.readShort();
			}
			dis.close();
		} catch (IOException e) {
			System.out.println("image sheet error " + base + id);
		}
		// Returned even after an error, with image or regions possibly null.
		return sheet;
	}

	public static SpriteImage loadAlt(String id, String base) {
		return load(id, base);
	}

	public final int getRegionX(int index) {
		// index must be below the count read from the table.
		return regions[index * 4];
	}

	public final int getRegionY(int index) {
		return regions[index * 4 + 1];
	}

	public final int getRegionWidth(int index) {
		return regions[index * 4 + 2];
	}

	public final int getRegionHeight(int index) {
		return regions[index * 4 + 3];
	}
}
