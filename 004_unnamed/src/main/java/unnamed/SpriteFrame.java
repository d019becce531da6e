/*
 * Reads one animation frame from a stream and draws it by handing each of its parts to the
 * sprite's SpriteRegion table. The record holds a short, the needsBuffer flag, an int and two
 * bytes, then a counted block of HeaderReader entries. After that comes a part count and, for each
 * part, a region index, x and y offsets and a flag byte. draw goes from the last part to the
 * first, so earlier parts are painted over later ones.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {
	// 黑、白、红、蓝、绿、黄
	private static final int COLOR[] = new int[]{0x00000000, 0x00FFFFFF, 0x00FF0000, 0x000000FF, 0x0000FF00, 0x00FFFF00};

	public HeaderReader[] parts;
	public short[] partIndices;
	public short [] offsetX;
	public short [] offsetY;
	public byte [] flags;
	public boolean needsBuffer;
	
	/**
	 * 从数据流读取一帧的组成数据。
	 * @param inputStream 数据流
	 */
	public SpriteFrame(DataInputStream inputStream) {
		readData(inputStream);
	}

	private void readData(DataInputStream inputStream) {
		try {
			inputStream.readShort();
			needsBuffer = inputStream.readBoolean();
			inputStream.readInt();
			inputStream.readByte();
			inputStream.readByte();

		    int hblockSize = inputStream.readShort();
		    // When the count is zero or negative, nothing is read for this block and parts stays
		    // null.
		    if (hblockSize > 0) {
		    	parts = new HeaderReader[hblockSize];
		    	for (int k=0;k < parts .length; k++) {
					parts[k] = new HeaderReader(inputStream);
				}
		    }
			
			// 帧中的部件数量
			partIndices = new short[inputStream.readShort()];
			offsetY = new short[partIndices.length];
			offsetX = new short[partIndices.length];
			flags = new byte[partIndices.length];

			// The field order in the stream is index, x, y, flag.
			for (int i = 0; i < partIndices.length; i++) {
				partIndices[i] = inputStream.readShort();
				offsetX[i] = inputStream.readShort();
				offsetY[i] = inputStream.readShort();
				flags[i] = inputStream.readByte();
			}
		} catch (IOException ex) {
			// After a read failure, the fields keep whatever was filled in before the exception.
			ex.printStackTrace();
		}
	}

	// 画帧。
	public final void draw(Graphics g, AnimatedSprite sprite, int x, int y, int transform) {
		SpriteRegion part;
		for (int i = partIndices.length - 1; i >= 0; --i) {
			// 从最后一个部件开始倒序绘制
			part = sprite.regions[partIndices[i]];
			part.draw(g, sprite,
					x, y,
					offsetX[i], offsetY[i],
					transform, flags[i]);
		}
	}
}
