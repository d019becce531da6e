package unnamed;

import java.io.DataInputStream;

// Reads past a header of one byte and four shorts.
public final class ObjectChild
{
	/**
	 * Consumes 9 bytes and discards them; a read error is printed and ignored.
	 */
	public ObjectChild(DataInputStream in)
	{
		// The header is one byte then four shorts, 1 + 4 × 2 = 9 bytes. These widths and this
		// order must match what the stream holds.
		try
		{
			in.readByte();
			in.readShort();
			in.readShort();
			in.readShort();
			in.readShort();
		}
		catch (Exception e)
		{
			// After a failed read the stream stays where that read stopped, so the caller's next
			// read starts partway into the header.
			e.printStackTrace();
		}
	}
}
