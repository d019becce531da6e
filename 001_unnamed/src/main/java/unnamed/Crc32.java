/*
 * Computes the standard reflected CRC-32 (polynomial 0xEDB88320) of data[offst, offst+siz),
 * filling the 256-entry lookup table on first use and reusing it afterwards.
 */
package unnamed;

final class Crc32 {
  private static int[] crcTable;
  
  /**
   * Computes the CRC-32 of a range of bytes.
   */
  static int crc32(byte[] data, int offst, int siz) {
    int crc = -1;

    if (crcTable == null) {
      crcTable = new int[256];
      int i;
      for (int n = 0; n < 256; n++) {
        int c = n;
        for (i = 0; i < 8; i++) {
          if ((c & 1) == 1) {
            int shifted = c >>> 1;
            c = 0xedb88320 ^ shifted;
          } else {
            c = c >>> 1;
          }
        }
        crcTable[n] = c;
      }
    }
    
    for (int i = offst; i < offst + siz; i++) {
      // The & 0xff keeps the table index within 0 to 255 when a byte is negative.
      crc = crcTable[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
    }

    return ~crc;
  }
}
