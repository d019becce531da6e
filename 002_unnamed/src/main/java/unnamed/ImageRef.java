package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * One image sheet of a Sprite2: a plain PNG and its region table. The table is read from
 * dir + "imagecontent/" + id: UTF file name, short region count, then x, y, width and height
 * (shorts) per region; the PNG is dir + "imagecontent/images/" + file name.
 */
public final class ImageRef {
	short[] regions;
	private Image image;

	private ImageRef(DataInputStream stream, String prefix) throws IOException {
		this.image = Image.createImage(prefix + "images/" + stream.readUTF());
		// The region count times four shorts; with no regions the array stays null.
		int count = stream.readShort() << 2;
		if (count > 0) {
			this.regions = new short[count];
			for (int i = 0; i < count; ++i) {
				this.regions[i] = stream.readShort();
			}
		}
	}

	public static ImageRef load(String id, String dir) {
		// A missing table is printed and returns null, as does a read error, so callers must check
		// the result.
		InputStream in = ImageRef.class.getResourceAsStream(dir + "imagecontent/" + id);
		if (in == null) {
			System.out.println("imagecontent error " + dir + id);
			return null;
		}
		try {
			DataInputStream stream = new DataInputStream(in);
			ImageRef ref = new ImageRef(stream, dir + "imagecontent/");
			stream.close();
			return ref;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ImageRef loadAlternate(String id, String dir) {
		return load(id, dir);
	}

	public final int regionX(int index) {
		// Region 2 reads slots 8 to 11.
		return this.regions[index << 2];
	}

	public final int regionY(int index) {
		return this.regions[(index << 2) + 1];
	}

	public final int regionWidth(int index) {
		return this.regions[(index << 2) + 2];
	}

	public final int regionHeight(int index) {
		return this.regions[(index << 2) + 3];
	}

	public final Image getImage(int index) {
		// The index is not used; every region comes from the one sheet.
		return this.image;
	}
}
