package unnamed;

import java.io.DataInputStream;

/**
 * Reads and discards a header of one byte followed by four shorts.
 */
public final class HeaderReader {

	//
	// Public methods
	// -----------------------------------------------------

	/**
	 * Reads the header from the given stream.
	 *
	 * @param dis Stream to read the header from.
	 */
	public HeaderReader(DataInputStream dis) {
		// Reading in the constructor moves the stream past the nine header bytes before later
		// reads.
		readHeader(dis);
	}

	//
	// Private methods
	// -----------------------------------------------------

	/**
	 * Reads one byte and four shorts, ignoring their values.
	 *
	 * @param dis Stream to read the header from.
	 */
	private void readHeader(DataInputStream dis) {
		// Nine bytes in all: one byte plus four two-byte shorts; a short or failed read is printed
		// and not rethrown, leaving the stream partly read.
		try {
			dis.readByte();
			dis.readShort();
			dis.readShort();
			dis.readShort();
			dis.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
