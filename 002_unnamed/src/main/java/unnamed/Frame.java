/*
 * Reads one frame record from a binary stream and draws it from a list of placement entries. Each
 * entry names a modifier of the owning Sprite2, an x and y offset, and a per-entry transform. The
 * record holds a type id, a solid flag, a skipped byte and string, optional ObjectChild records,
 * then the entries. draw hands each entry to its modifier together with the sprite's base position
 * and transform.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Frame {
	public short typeId;
	public boolean solid;
	private short[] entries;
	private ObjectChild[] children;

	public Frame(DataInputStream stream) {
		this.readFrom(stream);
	}

	private void readFrom(DataInputStream stream) {
		try {
			this.typeId = stream.readShort();
			this.solid = stream.readBoolean();
			// The byte and string here are read only to advance the stream; their values are not
			// kept.
			stream.readByte();
			stream.readUTF();
			final short childCount;
			if ((childCount = stream.readShort()) > 0) {
				this.children = new ObjectChild[childCount];

				for (int i = 0; i < this.children.length; ++i) {
					this.children[i] = new ObjectChild(stream);
				}
			}

			// Each entry takes four slots, so a count of 3 gives a 12-short array: modifier index,
			// x offset, y offset, and a byte-sized transform.
			this.entries = new short[stream.readShort() << 2];

			for (int i = 0; i < this.entries.length / 4; ++i) {
				this.entries[i << 2] = stream.readShort();
				this.entries[(i << 2) + 1] = stream.readShort();
				this.entries[(i << 2) + 2] = stream.readShort();
				this.entries[(i << 2) + 3] = (short) stream.readByte();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	final void draw(Graphics g, Sprite2 sprite, int x, int y, int transform) {
		// Entries run last to first, so the first entry is painted on top.
		for (int i = this.entries.length / 4 - 1; i >= 0; --i) {
			Modifier modifier;
			// A SpriteRef gets the child sprite chosen by its spriteIndex; every other modifier
			// gets null as its child.
			if ((modifier = sprite.modifiers[this.entries[i << 2]]) instanceof SpriteRef && sprite.children != null) {
				SpriteRef spriteRef = (SpriteRef) modifier;
				modifier.draw(g, sprite, sprite.children[spriteRef.spriteIndex], x,
						y, this.entries[(i << 2) + 1], this.entries[(i << 2) + 2], transform, this.entries[(i << 2) + 3]);
			} else {
				modifier.draw(g, sprite, null, x, y, this.entries[(i << 2) + 1], this.entries[(i << 2) + 2],
						transform, this.entries[(i << 2) + 3]);
			}
		}

	}
}
