/*
 * Computes the reflected CRC-32 of buf[off, off+len) using polynomial 0xEDB88320, building the
 * shared 256-entry lookup table on the first call and reusing it afterwards.
 */
package unnamed;

final class Crc32 {
    private static int[] crcTable;

    static int crc32(byte[] buf, int off, int len) {
        int c = -1;
        int n, k;
        if (crcTable == null) {
            crcTable = new int[256];
            for (n = 0; n < 256; n++) {
                int entry = n;
                for (k = 0; k < 8; k++) {
                    if ((entry & 1) == 1)
                        entry = 0xEDB88320 ^ (entry >>> 1);
                    else
                        entry = entry >>> 1;
                }
                crcTable[n] = entry;
            }
        }
        for (n = off; n < len + off; n++) {
            c = crcTable[(c ^ buf[n]) & 0xff] ^ (c >>> 8);
        }
        // The register starts at all ones and is inverted on return, as the standard CRC-32
        // requires.
        return ~c;
    }
}
