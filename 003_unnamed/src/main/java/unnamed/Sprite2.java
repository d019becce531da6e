package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame-based sprite read from a resource stream. Copies share every data array but keep their own
 * position, frame index, visibility and offscreen buffer.
 */
public class Sprite2
{
    // 精灵寬度 — 序列化寬度字段
    private short width          = 100;
    // 精灵高度 — 序列化高度字段
    private short height         = 100;
    // 图像帧列表 — 序列化部分 ([ImageFrames] 数组)
    public ImageFrames[] images;
    // 精灵帧列表 — 序列化部分 ([SpriteFrame] 数组)
    private SpriteFrame[] frames;
    // 事件列表 — 序列化部分 ([Cell] 数组)
    public Cell[]   events;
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
    public int     frameIndex;
    // 当前序列 — 当前动画帧索引序列
    public short[]   currentSequence;
    // 当前帧 X 偏移
    private short[]   frameOffsetX;
    // 当前帧 Y 偏移
    private short[]   frameOffsetY;
    // 可见性标志
    public boolean visible        = true;
    private boolean useBuffer       = true;
    private Image   buffer;
    private Graphics bufferGraphics;
    private int[]   bufferPixels;
    private int     transparentColor = -1;
    private int     pendingTicks   = 0;
    private int     elapsedTime    = 0;
    /**
     * 从数据流读取精灵
     *
     * @param ds 数据流
     * @param assetPath 资源路径
    */
    private Sprite2(final DataInputStream ds, final String assetPath)
    {
        this.readFrom(ds, assetPath);
        // With no sequences, a default sequence lists every frame in order. The same happens when
        // sequence 0 is empty. Example: 3 frames gives {0,1,2}, with no per-frame offsets.
        if (sequenceFrames != null)
        {
            this.setSequence(0);
            if (currentSequence.length == 0)
            {
                currentSequence = new short[frames.length];
                for (int i = 0; i < currentSequence.length; ++i)
                {
                    currentSequence[i] = (short)i;
                }
                frameOffsetX = null;
                frameOffsetY = null;
                return;
            }
        }
        else
        {
            currentSequence = new short[frames.length];
            for (int i = 0; i < currentSequence.length; ++i)
            {
                currentSequence[i] = (short)i;
            }
            frameOffsetX = null;
            frameOffsetY = null;
        }
    }

    // 複製建構子
    public Sprite2(final Sprite2 sprite)
    {
        width      = sprite.width;
        height     = sprite.height;
        images     = sprite.images;
        frames     = sprite.frames;
        events     = sprite.events;
        clipEnabled  = sprite.clipEnabled;
        sequenceFrames = sprite.sequenceFrames;
        sequenceX    = sprite.sequenceX;
        sequenceY    = sprite.sequenceY;
        currentSequence  = sprite.currentSequence;
        frameIndex   = sprite.frameIndex;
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
            images     = new ImageFrames[ds.readByte()];
            for (int i = 0; i < images.length; ++i)
            {
                images[i] = ImageFrames.loadImage(ds.readInt(), basePath + "imagecontent/");
            }
            events      = new Cell[ds.readShort()];
            for (int i = 0; i < events.length; ++i)
            {
                events[i] = new Cell(ds);
            }
            frames      = new SpriteFrame[ds.readShort()];
            for (int i = 0; i < frames.length; ++i)
            {
                frames[i] = new SpriteFrame(ds);
            }
            clipEnabled = ds.readBoolean();
            final byte seqCount = ds.readByte();
            if (seqCount > 0)
            {
                sequenceFrames = new short[seqCount][];
                sequenceX   = new short[seqCount][];
                sequenceY   = new short[seqCount][];
                for (int i = 0; i < seqCount; ++i)
                {
                    // The sequence name is read only to skip it.
                    ds.readUTF();
                    final short frameCount = ds.readShort();
                    // A sequence with a count of 0 or less is left null in all three arrays.
                    if (frameCount > 0)
                    {
                        final short[] seq = new short[frameCount];
                        final short[] xs  = new short[seq.length];
                        final short[] ys  = new short[seq.length];
                        for (int j = 0; j < seq.length; ++j)
                        {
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
            e.printStackTrace();
        }
    }

    // 设置当前动画序列（同时设置当前帧的 X/Y 偏移）
    public final void setSequence(final int index)
    {
        // Does nothing when the sprite has no sequences. Otherwise it always restarts at frame 0.
        if (sequenceFrames != null)
        {
            currentSequence = sequenceFrames[index];
            frameOffsetX = sequenceX[index];
            frameOffsetY = sequenceY[index];
            frameIndex  = 0;
        }
    }

    // returns true if animation wrapped to the beginning (one-shot complete)
    public final boolean nextFrame()
    {
        // Returns true when the index wraps. Example: with length 4, index 3 steps to 0 and
        // returns true.
        final int idx = ++frameIndex;
        frameIndex = idx % currentSequence.length;
        if (idx >= currentSequence.length)
        {
            return true;
        }
        return false;
    }

    // 按时间推进动画，返回 true 表示序列回到开头
    public final boolean advanceTime(final long delta)
    {
        elapsedTime += delta;
        // The current frame's id serves as its duration, and it must be positive once time has
        // passed. Example: with id 100 and 130 elapsed, 30 carries over and the frame advances.
        if (elapsedTime > this.currentFrame().id)
        {
            elapsedTime %= this.currentFrame().id;
            return nextFrame();
        }
        return false;
    }

    public final SpriteFrame currentFrame()
    {
        try
        {
            // An out-of-range sequence or frame index is logged and gives null, which callers then
            // dereference.
            return frames[currentSequence[frameIndex]];
        }
        catch (Exception ex)
        {
            System.out.println(frames.length + " " + currentSequence.length + " " + frameIndex);
            return null;
        }
    }

    // translate(int, int) — 偏移坐标
    public final void translate(final int dx, final int dy)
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

    // draw(Graphics) — 绘制精灵（带裁剪/偏移）
       public final void draw(final Graphics g)
        {
           int xoffset = 0;
           int yoffset = 0;
           if (this.visible)
           {
               try
               {
                   if (this.frameOffsetX != null)
                   {
                       xoffset += this.frameOffsetX[this.frameIndex];
                       yoffset += this.frameOffsetY[this.frameIndex];
                   }
               }
               catch (Exception ex2)
               {
                   System.out.println(this.frameOffsetX.length + " " + this.frameIndex);
                   ex2.printStackTrace();
               }
               // The caller's clip is saved here and restored at the end, even when clipping to
               // the sprite box is enabled.
               int originalClipX = g.getClipX();
               int originalClipY = g.getClipY();
               int originalClipWidth = g.getClipWidth();
               int originalClipHeight = g.getClipHeight();
               if (this.clipEnabled)
               {
                   g.setClip(this.x, this.y, this.width, this.height);
               }
               SpriteFrame frame = this.currentFrame();
               // The buffer is allocated once at width x height and reused on every draw.
               if(this.useBuffer && frame.enabled)
               {
                   if(this.buffer == null)
                   {
                       this.buffer = Image.createImage(this.width, this.height);
                       this.bufferGraphics = this.buffer.getGraphics();
                       this.bufferPixels = new int[this.width * this.height];
                   }
                   this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
               }
               if(this.useBuffer && frame.enabled)
               {
                   // Frames drawn into the buffer use sprite-local coordinates (offset only). The
                   // sprite's x and y are applied when drawRGB copies the result to the screen.
                   frame.paint(this.bufferGraphics, this, xoffset, yoffset, 0);
               }
               else
               {
                   frame.paint(g, this, this.x + xoffset, this.y + yoffset, 0);
               }
               if(this.useBuffer && frame.enabled)
               {
                   this.buffer.getRGB(bufferPixels, 0, this.width, 0, 0, this.width, this.height);
                   int i = 0;
                   for(int length = this.bufferPixels.length; i < length; ++i)
                   {
                       // Pixels that are exactly opaque black become fully transparent. Every
                       // other pixel becomes transparentColor (opaque white, -1), so the frame is
                       // drawn as a single-colour shape.
                       if(this.bufferPixels[i] == (-16777216))
                       {
                           this.bufferPixels[i] = 0;
                       }
                       else
                       {
                           this.bufferPixels[i] = this.transparentColor;
                       }
                   }
                   g.drawRGB(this.bufferPixels, 0, this.buffer.getWidth(), this.x, this.y, this.buffer.getWidth(), this.buffer.getHeight(), true);
               }
               g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
           }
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

    // loadSprite(String, String) — 加载资源并实例化 [Sprite2]
    public static Sprite2 loadSprite(final String filename, final String prefix)
    {
        final InputStream is = Sprite2.class.getResourceAsStream(prefix + filename);
        if (is != null)
        {
            final DataInputStream ds = new DataInputStream(is);
            final Sprite2 sprite = new Sprite2(ds, prefix);
            try
            {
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
