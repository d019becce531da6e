/*
 * Copies a byte patch into a PNG buffer, then makes the PLTE chunk's CRC match the bytes. patch
 * must run first. It writes im at offset start, skips the 8-byte signature and walks chunks to
 * PLTE, recording where its data begins and ends. toImage recomputes the CRC, writes it after the
 * data, decodes the buffer into an Image and drops its reference.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Copies bytes into a PNG buffer and recomputes the CRC of its PLTE chunk.
 */
public final class PngPatcher {
    private byte[] data;
    private int pdataStart;
    private int pdataEnd;
    private int pixelCnt;

    public final void patch(byte[] img, int start, byte[] im) {
        for (int i = 0; i < im.length; i++) {
            img[start + i] = im[i];
        }
        this.data = img;

        // skip header
        int pos = 8;
        // find PLTE
        while (data[pos+4]!='P' || data[pos+5]!='L'
            || data[pos+6]!='T' || data[pos+7]!='E') {
            // A chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so the next
            // chunk starts 12 + length bytes on.
            pos += 8 + readInt(pos) + 4;
        }
        int len = readInt(pos);
        pixelCnt = len/3;
        pdataStart = pos + 8;
        pdataEnd = pos + 8 + len;
    }

    public final Image toImage() {
        // Starting 4 bytes early covers the chunk type, which the PNG CRC includes along with the
        // data.
        int checksum = Crc32.crc32(this.data, pdataStart-4, pixelCnt*3+4);
        this.data[pdataEnd] = (byte) (checksum >>> 24);
        this.data[pdataEnd + 1] = (byte) (checksum >> 16);
        this.data[pdataEnd + 2] = (byte) (checksum >> 8);
        this.data[pdataEnd + 3] = (byte) checksum;
		Image image = Image.createImage(this.data, 0, this.data.length);
        this.data = null;
        return image;
    }

    private int readInt(int pos) {
        return (data[pos] & 0xFF) << 24 |
                (data[pos+1] & 0xFF) << 16 |
                (data[pos+2] & 0xFF) << 8 |
                (data[pos+3] & 0xFF);
    }
}
