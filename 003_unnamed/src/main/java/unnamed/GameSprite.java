/*
 * Loads an animated sprite from a binary resource and draws it. load opens the resource, and the
 * private constructor reads, in order, the size, the image sheets, the cells, the sprite frames, a
 * clip flag and the sequences, then selects sequence 0 or a default list. setSequence picks a
 * frame list with per-frame offsets, nextFrame and animate step through it, and paint draws the
 * current frame, optionally through an offscreen buffer that turns it into a one-colour
 * silhouette. The copy constructor shares every loaded array with its source.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameSprite
{
    // 精灵寬度 — 序列化寬度字段
    private short width          = 100;
    // 精灵高度 — 序列化高度字段
    private short height         = 100;
    // 图像帧列表 — 序列化部分 ([ImageFrames] 数组)
    public ImageFrames[] sheets;
    // 精灵帧列表 — 序列化部分 ([SpriteFrame] 数组)
    private SpriteFrame[] spriteFrames;
    // 事件列表 — 序列化部分 ([Cell] 数组)
    public Cell[]   cells;
    // 裁剪标志 — 序列化标志位
    private boolean clipEnabled;
    // 序列帧索引列表 — 序列化部分 ([[S)
    private short[][] sequenceFrames;
    // 序列 X 偏移 — 序列化部分 ([[S X)
    private short[][] sequenceX;
    // 序列 Y 偏移 — 序列化部分 ([[S Y)
    private short[][] sequenceY;
    // 精灵 X 位置
    public int     x;
    // 精灵 Y 位置
    public int     y;
    // 当前帧索引
    public int     frame;
    // 当前序列 — 当前动画帧索引序列
    public short[]   frames;
    // 当前帧 X 偏移
    private short[]   frameOffsetX;
    // 当前帧 Y 偏移
    private short[]   frameOffsetY;
    // 可见性标志
    public boolean visible        = true;
    // MIDP transform (Sprite.TRANS_*) applied to the whole sprite when painted
    private int     transform;
    // while true, the sprite is painted as a white silhouette (a hit flash)
    public boolean flash;
    private boolean useBuffer       = true;
    /**
     * The image, its graphics and the pixel array are created together on the first buffered
     * paint, sized width by height, and reused afterwards without resizing.
     */
    private Image   buffer;
    private Graphics bufferGraphics;
    private int[]   bufferPixels;
    /**
     * Written over every pixel that is not pure opaque black; as an ARGB int, -1 is opaque white.
     */
    private int     transparentColor = -1;
    private int     pendingTicks   = 0;
    /**
     * Accumulates the deltas passed to animate and keeps only the remainder after each frame step.
     */
    private int     elapsedTime    = 0;
    /**
     * 从数据流读取精灵
     *
     * @param ds 数据流
     * @param assetPath 资源路径
    */
    private GameSprite(final DataInputStream ds, final String assetPath)
    {
        this.readFrom(ds, assetPath);
        // With no sequences, a default sequence lists every frame in order. The same happens when
        // sequence 0 is empty. Example: 3 spriteFrames gives {0,1,2}, with no per-frame offsets.
        if (sequenceFrames != null)
        {
            this.setSequence(0);
            if (frames == null)
            {
                frames = new short[spriteFrames.length];
                for (int i = 0; i < frames.length; ++i)
                {
                    frames[i] = (short)i;
                }
                frameOffsetX = null;
                frameOffsetY = null;
                return;
            }
        }
        else
        {
            frames = new short[spriteFrames.length];
            for (int i = 0; i < frames.length; ++i)
            {
                frames[i] = (short)i;
            }
            frameOffsetX = null;
            frameOffsetY = null;
        }
    }

    // 複製建構子
    public GameSprite(final GameSprite sprite)
    {
        // Arrays are shared, not copied, so a change to one sprite's sequence arrays shows in the
        // other; x, y, visible, transform, flash and the buffer start from their defaults.
        width      = sprite.width;
        height     = sprite.height;
        sheets     = sprite.sheets;
        spriteFrames     = sprite.spriteFrames;
        cells     = sprite.cells;
        clipEnabled  = sprite.clipEnabled;
        sequenceFrames = sprite.sequenceFrames;
        sequenceX    = sprite.sequenceX;
        sequenceY    = sprite.sequenceY;
        frames  = sprite.frames;
        frame   = sprite.frame;
        frameOffsetX  = sprite.frameOffsetX;
        frameOffsetY  = sprite.frameOffsetY;
    }

    // 内部反序列化
    private void readFrom(final DataInputStream ds, final String basePath)
    {
        try
        {
            width      = ds.readShort();
            height     = ds.readShort();
            // Each sheet id is an int; for example, id 7 with asset path "/newsprite/" loads
            // "/newsprite/imagecontent/7".
            sheets     = new ImageFrames[ds.readByte()];
            for (int i = 0; i < sheets.length; ++i)
            {
                sheets[i] = ImageFrames.loadImage(ds.readInt(), basePath + "imagecontent/");
            }
            cells      = new Cell[ds.readShort()];
            for (int i = 0; i < cells.length; ++i)
            {
                cells[i] = new Cell(ds);
            }
            spriteFrames      = new SpriteFrame[ds.readShort()];
            for (int i = 0; i < spriteFrames.length; ++i)
            {
                spriteFrames[i] = new SpriteFrame(ds);
            }
            clipEnabled = ds.readBoolean();
            // The count is a signed byte; zero or less leaves all three sequence arrays null, and
            // the constructor then builds the default frame list.
            final byte seqCount = ds.readByte();
            if (seqCount > 0)
            {
                sequenceFrames = new short[seqCount][];
                sequenceX   = new short[seqCount][];
                sequenceY   = new short[seqCount][];
                for (int i = 0; i < seqCount; ++i)
                {
                    // The sequence name is read only to move past it in the stream.
                    ds.readUTF();
                    final short frameCount = ds.readShort();
                    if (frameCount > 0)
                    {
                        final short[] seq = new short[frameCount];
                        final short[] xs  = new short[seq.length];
                        final short[] ys  = new short[seq.length];
                        for (int j = 0; j < seq.length; ++j)
                        {
                            // Each entry is three shorts: a sprite-frame index, then that frame's
                            // x and y offset; an empty sequence leaves its slots null.
                            seq[j] = ds.readShort();
                            xs[j]  = ds.readShort();
                            ys[j]  = ds.readShort();
                        }
                        sequenceFrames[i] = seq;
                        sequenceX[i]   = xs;
                        sequenceY[i]   = ys;
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Construction goes on after a failed read, with any unread sections left at their
            // defaults.
            e.printStackTrace();
        }
    }

    // 设置当前动画序列（同时设置当前帧的 X/Y 偏移）
    public final void setSequence(final int index)
    {
        // Does nothing without sequences, which keeps the default list. index must be below the
        // sequence count, and an empty sequence sets frames and both offset arrays to null.
        if (sequenceFrames != null)
        {
            frames = sequenceFrames[index];
            frameOffsetX = sequenceX[index];
            frameOffsetY = sequenceY[index];
            frame  = 0;
        }
    }

    // returns true if animation wrapped to the beginning (one-shot complete)
    public final boolean nextFrame()
    {
        // With 4 frames at position 3, idx becomes 4, frame 0, and the result is true; from
        // position 1 the result is false.
        final int idx = ++frame;
        frame = idx % frames.length;
        if (idx >= frames.length)
        {
            return true;
        }
        return false;
    }

    // 按时间推进动画，返回 true 表示序列回到开头
    public final boolean animate(final long delta)
    {
        // The current frame's id acts as its duration and must be nonzero. Example: id 100,
        // elapsed 90 and delta 30 give 120, which leaves 20 and steps once; a large delta still
        // advances only one frame.
        elapsedTime += delta;
        if (elapsedTime > this.getCurrentFrame().id)
        {
            elapsedTime %= this.getCurrentFrame().id;
            return nextFrame();
        }
        return false;
    }

    public final SpriteFrame getCurrentFrame()
    {
        try
        {
            return spriteFrames[frames[frame]];
        }
        catch (Exception ex)
        {
            // An index outside either array prints the two lengths and the position, and yields
            // null.
            System.out.println(spriteFrames.length + " " + frames.length + " " + frame);
            return null;
        }
    }

    // move(int, int) — 偏移坐标
    public final void move(final int dx, final int dy)
    {
        x += dx;
        y += dy;
    }

    // setPosition(int, int) — 设置绝对坐标
    public final void setPosition(final int tx, final int ty)
    {
        x = tx;
        y = ty;
    }

    // paint(Graphics) — 绘制精灵（带裁剪/偏移）
       public final void paint(final Graphics g)
        {
           int xoffset = 0;
           int yoffset = 0;
           if (this.visible)
           {
               try
               {
                   // Offsets share the position index with frames; the default list has none, so
                   // both offsets stay 0.
                   if (this.frameOffsetX != null)
                   {
                       xoffset += this.frameOffsetX[this.frame];
                       yoffset += this.frameOffsetY[this.frame];
                   }
               }
               catch (Exception ex2)
               {
                   System.out.println(this.frameOffsetX.length + " " + this.frame);
                   ex2.printStackTrace();
               }
               // The caller's clip is saved so it can be restored at the end, because clipEnabled
               // narrows it to the sprite's box.
               int originalClipX = g.getClipX();
               int originalClipY = g.getClipY();
               int originalClipWidth = g.getClipWidth();
               int originalClipHeight = g.getClipHeight();
               if (this.clipEnabled)
               {
                   g.setClip(this.x, this.y, this.width, this.height);
               }
               SpriteFrame frame = this.getCurrentFrame();
               // The buffered path is taken only when the frame's enabled flag or flash is set;
               // the same test is repeated at all three stages.
               if(this.useBuffer && (frame.enabled || flash))
               {
                   if(this.buffer == null)
                   {
                       this.buffer = Image.createImage(this.width, this.height);
                       this.bufferGraphics = this.buffer.getGraphics();
                       this.bufferPixels = new int[this.width * this.height];
                   }
                   // Fills the buffer with the graphics' current colour, which this class never
                   // changes from the initial black, so the untouched pixels read back as opaque
                   // black.
                   this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
               }
               if(this.useBuffer && (frame.enabled || flash))
               {
                   // Inside the buffer the frame goes at its offset from the buffer's corner; the
                   // whole buffer is then placed at x, y.
                   frame.paint(this.bufferGraphics, this, xoffset, yoffset, transform);
               }
               else
               {
                   frame.paint(g, this, this.x + xoffset, this.y + yoffset, transform);
               }
               if(this.useBuffer && (frame.enabled || flash))
               {
                   this.buffer.getRGB(bufferPixels, 0, this.width, 0, 0, this.width, this.height);
                   int i = 0;
                   for(int length = this.bufferPixels.length; i < length; ++i)
                   {
                       // Opaque black, which covers the cleared background and any black the frame
                       // drew, becomes fully transparent; everything else becomes
                       // transparentColor.
                       if(this.bufferPixels[i] == (-16777216))
                       {
                           this.bufferPixels[i] = 0;
                       }
                       else
                       {
                           this.bufferPixels[i] = this.transparentColor;
                       }
                   }
                   // an image, since drawRGB on the host replaces pixels instead of blending them
                   g.drawImage(Image.createRGBImage(this.bufferPixels, this.width, this.height, true), this.x, this.y, Graphics.TOP | Graphics.LEFT);
               }
               g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
           }
       }
       

    public final void setTransform(final int t)
    {
        transform = t;
    }

    // getWidth
    public final int getWidth()
    {
        return width;
    }

    // getHeight
    public final int getHeight()
    {
        return height;
    }

    // load(String, String) — 加载资源并实例化 [GameSprite]
    public static GameSprite load(final String filename, final String prefix)
    {
        // prefix is the resource folder, and it is also the base under which the sheets are read
        // from prefix plus "imagecontent/".
        final InputStream is = GameSprite.class.getResourceAsStream(prefix + filename);
        if (is != null)
        {
            final DataInputStream ds = new DataInputStream(is);
            final GameSprite sprite = new GameSprite(ds, prefix);
            try
            {
                // The stream is fully read in the constructor, so it can be closed here; a close
                // failure is only printed.
                ds.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return sprite;
        }
        System.out.println("newsprite error " + filename);
        return null;
    }
}
