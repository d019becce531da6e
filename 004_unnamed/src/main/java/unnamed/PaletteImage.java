/*
 * Patches a new palette into a PNG byte array and turns the result into an LCDUI Image.
 * writePalette copies the palette bytes into the given buffer, keeps that buffer and locates its
 * PLTE chunk. toImage must be called afterwards: it recomputes that chunk's CRC from the new
 * bytes, decodes the image and then drops the buffer.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PaletteImage {

    private byte[] data;
    private int paletteStart;
    private int crcOffset;
    private int colorCount;

    private void setData(byte[] data) {
        this.data = data;
        // Chunk positions are found from the buffer's own bytes, so they do not depend on the
        // offset used for copying.
        this.findPaletteChunk();
    }

    public final void writePalette(byte[] destination, int offset, byte[] palette) {
        for (int i = 0; i < palette.length; ++i) {
            destination[offset + i] = palette[i];
        }

        this.setData(destination);
    }

    public final Image toImage() {
        this.fixCrc();
        Image img = Image.createImage(this.data, 0, this.data.length);
        // Releases the buffer reference once decoded, so writePalette must run again before the
        // next toImage.
        this.data = null;
        return img;
    }

    // Walks the PNG chunks until the PLTE chunk is found
    private void findPaletteChunk() {
        int chunk = 8;

        // Starts just past the 8-byte PNG signature and skips length, type, data and CRC (8 +
        // length + 4) each step until the four type bytes spell PLTE.
        for (int length = 0; this.data[chunk + 4] != 80 || this.data[chunk + 5] != 76 || this.data[chunk + 6] != 84 || this.data[chunk + 7] != 69; chunk += 8 + length + 4) {
            length = this.readInt(chunk);
        }

        int paletteLength;
        // Each palette entry is 3 bytes, so a 48-byte PLTE gives 16 colors; the chunk's CRC
        // follows directly after its data.
        this.colorCount = (paletteLength = this.readInt(chunk)) / 3;
        this.paletteStart = chunk + 8;
        this.crcOffset = chunk + 8 + paletteLength;
    }

    private int readInt(int offset) {
        return (this.data[offset] & 255) << 24 | (this.data[offset + 1] & 255) << 16 | (this.data[offset + 2] & 255) << 8 | this.data[offset + 3] & 255;
    }

    private void fixCrc() {
        // The CRC covers the 4 type bytes plus the palette data, which is why it starts at
        // paletteStart - 4.
        int crc = Checksum.crc32(this.data, this.paletteStart - 4, this.colorCount * 3 + 4);
        this.data[this.crcOffset] = (byte) (crc >> 24 & 255);
        this.data[this.crcOffset + 1] = (byte) (crc >> 16 & 255);
        this.data[this.crcOffset + 2] = (byte) (crc >> 8 & 255);
        this.data[this.crcOffset + 3] = (byte) (crc & 255);
    }
}
