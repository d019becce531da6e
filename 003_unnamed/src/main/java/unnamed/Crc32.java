/*
 * Computes a table-driven CRC-32 over a byte range. The 256-entry table is built on the first call
 * and kept in a static field. Each byte then folds into a running value that starts at all ones
 * and is inverted at the end.
 */
package unnamed;

final class Crc32
{
    private static int[] crcTable;

    static int crc32(byte[] data, final int offset, final int length)
    {
        int value = -1;
        if (Crc32.crcTable == null)
        {
            Crc32.crcTable = new int[256];
            for (int i = 0; i < 256; ++i)
            {
                int v = i;
                for (int j = 0; j < 8; ++j)
                {
                    if ((v & 0x1) == 0x1)
                    {
                        v = (-306674912 ^ v >>> 1);
                    }
                    else
                    {
                        v >>>= 1;
                    }
                }
                Crc32.crcTable[i] = v;
            }
        }
        // Covers data[offset] to data[offset+length-1]; a zero length returns ~(-1), which is 0.
        for (int i = offset; i < length + offset; ++i)
        {
            value = (Crc32.crcTable[(value ^ data[i]) & 0xFF] ^ value >>> 8);
        }
        return ~value;
    }
}
