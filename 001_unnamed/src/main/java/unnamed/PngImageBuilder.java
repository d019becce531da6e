package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Patches bytes into a PNG, recomputes the CRC of its PLTE chunk and creates a javax.microedition.lcdui.Image.
 */
public final class PngImageBuilder {
    private byte[] data;

    private int imageStart;

    private int imageEnd;

    private int paletteSize;

    /**
     * Copies the patch into the PNG bytes at the given offset and locates the PLTE chunk.
     */
    public final void load(byte[] png, int offset, byte[] patch) {
        // Overwrites the PNG bytes in place, so the caller's array is changed; offset plus patch
        // length must stay inside it.
        for(int i = 0; i < patch.length; ++i) {
            png[offset + i] = patch[i];
        }

        this.data = png;
        // Chunks begin after the 8-byte PNG signature; each is length, type, data and CRC, so the
        // next chunk is length + 12 further on.
        int pos = 8;

        // skip chunks until the type is "PLTE"
        for(; this.data[pos + 4] != 80 || this.data[pos + 5] != 76 || this.data[pos + 6] != 84 || this.data[pos + 7] != 69; pos += this.readInt(pos) + 8 + 4) {
            ;
        }

        int length = this.readInt(pos);
        // Each palette entry is three bytes.
        this.paletteSize = length / 3;
        this.imageStart = pos + 8;
        this.imageEnd = pos + 8 + length;
    }

    /**
     * Writes the new PLTE checksum and creates the Image.
     */
    public final Image buildImage() {
        // The CRC covers the chunk type plus its data, hence starting 4 bytes before the data and
        // spanning length + 4.
        int crc = Crc32.crc32(this.data, this.imageStart - 4, this.paletteSize * 3 + 4);
        // Stored big-endian right after the chunk data, as PNG requires.
        this.data[this.imageEnd] = (byte)(crc >>> 24);
        this.data[this.imageEnd + 1] = (byte)(crc >> 16);
        this.data[this.imageEnd + 2] = (byte)(crc >> 8);
        this.data[this.imageEnd + 3] = (byte)crc;
        Image image = Image.createImage(this.data, 0, this.data.length);
        // The builder keeps no reference; load must be called again before another build.
        this.data = null;
        return image;
    }

    /**
     * Reads a big-endian 32-bit integer at the given offset.
     */
    private int readInt(int offset) {
        return (this.data[offset] & 255) << 24 | (this.data[offset + 1] & 255) << 16 | (this.data[offset + 2] & 255) << 8 | this.data[offset + 3] & 255;
    }
}
