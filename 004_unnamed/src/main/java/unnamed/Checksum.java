/*
 * Computes a standard CRC-32 over a slice of a byte array, building the 256-entry lookup table
 * lazily on first use.
 */
package unnamed;

// CRC-32 with the reflected polynomial 0xEDB88320.
public final class Checksum {
	private static int[] table;
	
	private static void buildCrcTable() {
		table = new int[256];
		for(int i = 0; i < 256; ++i) {
			int entry;
			int current = entry = i;
			for(int bit = 0; bit < 8; ++bit) {
				// Shifts one bit right and XORs in the polynomial when the bit shifted out was
				// set.
				entry = (0x1 & entry) == 1 ? 0xEDB88320 ^ current >>> 1 : current >>> 1;
				current = entry;
			}
			table[i] = entry;
		}
	}
	
	private static int updateCrc(byte[] data, int offset, int length) {
		int crc = -1;
		if(table == null) {
			buildCrcTable();
		}
		for(int i = offset; i < length + offset; ++i) {
			// Masking with 0xFF drops the byte's sign extension, keeping the index within 0 to
			// 255.
			crc = table[(crc ^ data[i]) & 0xFF] ^ crc >>> 8;
		}
		return crc;
	}
	
	public static int crc32(byte[] data, int offset, int length) {
		return updateCrc(data, offset, length) ^ 0xFFFFFFFF;
	}
}
