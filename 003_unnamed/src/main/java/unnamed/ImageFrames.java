/*
 * Loads one image sheet from a descriptor resource. The descriptor's 12 leading bytes are put in
 * front of a separate image resource, a fixed trailer is appended, and the result is decoded,
 * through PngPalette when the descriptor carries palette bytes. The descriptor also holds frame
 * source rectangles, grid counts, optional per-cell bytes and a format byte. loadImage opens the
 * descriptor, and the getSource methods return one rectangle's fields.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageFrames
{
    // PNG IEND trailer bytes (appended to image data before loading)
    private static byte[] pngTrailer = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    // 帧切割坐标 — 序列化部分 (每帧 4 个 short: x, y, w, h)
    private short[] regions;
    private byte frameCols;
    private byte frameRows;
    // 每个格子一个字节的数据
    private byte[] collisionMap;
    // 图片 — 序列化部分
    private Image image;
    // 帧格式
    private byte format;

    private ImageFrames(final DataInputStream ds, final String assetPath)
    {
        this.load(ds, assetPath);
    }

    private void load(final DataInputStream ds, final String assetPath)
    {
        try
        {
            // These bytes are not parsed; they become the first bytes of the image data built
            // below.
            final byte[] magic = new byte[12];
            ds.read(magic);
            final String imgPath = assetPath + "images/" + ds.readUTF();
            // The stored count is of rectangles, at four shorts each, so 3 rectangles read 12
            // shorts; zero or less leaves regions null.
            final int regionBytes = ds.readShort() << 2;
            if (regionBytes > 0)
            {
                this.regions = new short[regionBytes];
                for (int i = 0; i < this.regions.length; ++i)
                {
                    this.regions[i] = ds.readShort();
                }
            }
            int paletteOffset = 0;
            byte[] palette = null;
            // A flag selects palette mode: an int offset, then a length-prefixed byte block, both
            // passed to PngPalette.
            if (ds.readBoolean())
            {
                paletteOffset = ds.readInt();
                palette  = new byte[ds.readInt()];
                for (int i = 0; i < palette.length; ++i)
                {
                    palette[i] = ds.readByte();
                }
            }
            try
            {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(magic);
                // A missing image throws here and is caught below, which prints the path and
                // leaves image null; the descriptor stream is not read in this block, so reading
                // continues at the grid counts.
                final InputStream is = imgPath.getClass().getResourceAsStream(imgPath);
                if (is == null)
                {
                    throw new IOException(imgPath);
                }
                int b;
                while ((b = is.read()) != -1)
                {
                    baos.write(b);
                }
                is.close();
                baos.write(ImageFrames.pngTrailer);
                if (palette == null)
                {
                    final byte[] imageData = baos.toByteArray();
                    this.image = Image.createImage(imageData, 0, imageData.length);
                }
                else
                {
                    final PngPalette pngFilter = new PngPalette();
                    pngFilter.loadPalette(baos.toByteArray(), paletteOffset, palette);
                    this.image = pngFilter.toImage();
                }
                baos.close();
            }
            catch (IOException e)
            {
                System.out.println(imgPath + " 圖片找不到");
            }
            this.frameCols = ds.readByte();
            this.frameRows = ds.readByte();
            // Zero counts become 1, so the divisions below cannot divide by zero.
            if (this.frameCols == 0)
            {
                this.frameCols = 1;
            }
            if (this.frameRows == 0)
            {
                this.frameRows = 1;
            }
            // With no image (reported above) the collision map and the format have nothing to
            // act on.
            if (this.image == null)
            {
                return;
            }
            this.image.getWidth();
            
            if (ds.readBoolean())
            {
                // Example: a 64x32 image with counts 4 and 2 gives 16 by 16, so 256 bytes are read
                // row by row.
                final int cols  = this.image.getWidth() / this.frameCols;
                final int rows  = this.image.getHeight() / this.frameRows;
                this.collisionMap = new byte[cols * rows];
                for (int row = 0; row < rows; ++row)
                {
                    for (int col = 0; col < cols; ++col)
                    {
                        this.collisionMap[row * cols + col] = ds.readByte();
                    }
                }
            }
            this.format = ds.readByte();
            if (this.format == 4)
            {
                // Transform 2 is Sprite.TRANS_MIRROR in MIDP, so format 4 keeps a horizontally
                // mirrored copy.
                this.image = Image.createImage(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), 2);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // getImage()
    public final Image getImage()
    {
        return this.image;
    }

    // loadImage(int, String)
    public static ImageFrames loadImage(final int index, final String prefix)
    {
        // The descriptor name is the prefix plus the decimal index, and the image it names is read
        // from prefix plus "images/".
        final InputStream is = ImageFrames.class.getResourceAsStream(prefix + index);
        if (is != null)
        {
            final DataInputStream ds = new DataInputStream(is);
            final ImageFrames img = new ImageFrames(ds, prefix);
            try
            {
                ds.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return img;
        }
        System.out.println("imagecontent error " + prefix + index);
        return null;
    }

    // getSourceX(int) — 获取帧 X 源坐标
    public final int getSourceX(final int index)
    {
        // Rectangle 2, for example, uses x at regions[8], y at 9, width at 10 and height at 11.
        return this.regions[index << 2];
    }

    // getSourceY(int) — 获取帧 Y 源坐标
    public final int getSourceY(final int index)
    {
        return this.regions[(index << 2) + 1];
    }

    // getSourceWidth(int)
    public final int getSourceWidth(final int index)
    {
        return this.regions[(index << 2) + 2];
    }

    // getSourceHeight(int)
    public final int getSourceHeight(final int index)
    {
        return this.regions[(index << 2) + 3];
    }
}
