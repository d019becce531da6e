/*
 * Writes palette bytes into a PNG buffer, finds its PLTE chunk, and toImage recomputes that
 * chunk's CRC before decoding the buffer into an Image. loadPalette must precede toImage, which
 * releases the buffer.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngPalette {
    private byte[] data;
    private int dataOffset;
    private int crcOffset;
    private int paletteSize;

    public final void loadPalette(byte[] buffer, int offset, byte[] palette) {
        for (int i = 0; i < palette.length; i++) {
            buffer[offset + i] = palette[i];
        }
        this.data = buffer;
        // walk the PNG chunks after the 8-byte signature until the PLTE chunk is found
        int index = 8;
        while (this.data[index + 4 + 0] != 'P' || this.data[index + 4 + 1] != 'L'
                || this.data[index + 4 + 2] != 'T' || this.data[index + 4 + 3] != 'E') {
            // Chunk length plus 4 length bytes, 4 type bytes and 4 CRC bytes reaches the next
            // chunk.
            index += this.readInt(index) + 8 + 4;
        }
        int paletteLength = this.readInt(index);
        // Three bytes per RGB entry, so a length of 48 gives 16 entries.
        this.paletteSize = paletteLength / 3;
        this.dataOffset = index + 8;
        this.crcOffset = index + 8 + paletteLength;
    }

    public final Image toImage() {
        // recompute the CRC over the PLTE chunk type and palette entries
        int crc = Crc32.crc32(this.data, this.dataOffset - 4, 4 + this.paletteSize * 3);
        this.data[this.crcOffset + 0] = (byte) (crc >>> 24);
        this.data[this.crcOffset + 1] = (byte) (crc >> 16);
        this.data[this.crcOffset + 2] = (byte) (crc >> 8);
        this.data[this.crcOffset + 3] = (byte) crc;
        Image img = Image.createImage(this.data, 0, this.data.length);
        this.data = null;
        return img;
    }

    /**
     * Big-endian; masking with 255 stops each byte sign-extending.
     */
    private int readInt(int offset) {
        return (this.data[offset + 0] & 255) << 24 | (this.data[offset + 1] & 255) << 16
                | (this.data[offset + 2] & 255) << 8 | this.data[offset + 3] & 255;
    }
}
