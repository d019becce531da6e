/*
 * Loads an animation from a binary resource and paints its current frame. loadSprite opens base
 * plus name and hands the stream to the constructor. The constructor reads the size, image sheets,
 * regions, frames, a looping flag and optional sequences with per-step offsets, then picks
 * sequence 0 or falls back to playing every frame in order. nextFrame steps frameIndex through
 * currentFrames, and getX, getY and paint add that step's offset. paint either draws the frame
 * straight to the target or draws it off-screen, recolours the pixels and copies them out.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation read from a /newsprite/ file: image sheets, regions of them, frames made of parts
 * and sequences of frames.
 */
public final class AnimatedSprite {

    /**
     * Class used to open resources; loadSprite sets it to AnimatedSprite when it is still null.
     */
    public static Class resourceClass;
    public short width = 100, height = 100;
    public SpriteImage[] images;
    public SpriteFrame[] frames;
    public SpriteRegion[] regions;
    public boolean looping;
    /**
     * Indexed [sequence][step] and holding frame indices; the two offset arrays share this shape,
     * and a sequence with zero steps stays null in all three.
     */
    public short[][] sequenceFrames;
    public short[][] sequenceOffsetX;
    public short[][] sequenceOffsetY;
    public int posX, posY;
    public int frameIndex;
    /**
     * Either a sequence's own array, which is shared rather than copied, or the order
     * 0..frames.length-1.
     */
    public short[] currentFrames;
    public short[] offsetX;
    public short[] offsetY;
    public boolean visible = true;
    public boolean blending;
    public boolean alwaysRender;
    public boolean buffered = true;
    // 0: OR pixels with blendColor, 1: AND pixels with blendColor
    public byte blendMode;
    public Image buffer;
    public Graphics bufferGraphics;
    public int[] bufferPixels;
    public int blendColor = -1;

    public int transform = 0;

    public byte sequenceIndex;

    /**
     * setSequence(0) copies sequence 0's arrays in; a null currentFrames afterwards means sequence
     * 0 was empty, so every frame is played in order instead.
     */
    private AnimatedSprite(DataInputStream is, String base, boolean exported) {
        this.readData(is, base, exported);
        if (sequenceFrames != null) {
            setSequence(0);
            if (currentFrames == null) {
                currentFrames = new short[frames.length];
                for (int i = 0; i < currentFrames.length; i++) {
                    currentFrames[i] = (short) i;
                }
            } else {
                // Keeps the offsets of sequence 0.
                return;
            }
        } else {
            currentFrames = new short[frames.length];
            for (int i = 0; i < currentFrames.length; i++) {
                currentFrames[i] = (short) i;
            }
        }
        offsetY = offsetX = null; // Default frame order has no offsets

    }

    private void readData(DataInputStream is, String base, boolean exported) {
        try {
            width = is.readShort();
            height = is.readShort();

            images = new SpriteImage[is.readByte()];
            for (int i = 0; i < images.length; i++) {
                if (exported) {
                    // Each image id is read as an int and passed on as its decimal string;
                    // loadSprite always passes false here.
                    images[i] = SpriteImage.loadAlt(String.valueOf(is.readInt()), base);
                } else {
                    images[i] = SpriteImage.load(String.valueOf(is.readInt()), base);
                }
            }

            regions = new SpriteRegion[is.readShort()];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = new SpriteRegion(is);
            }
            frames = new SpriteFrame[is.readShort()];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new SpriteFrame(is);
            }

            looping = is.readBoolean();

            // readByte is signed, so only counts from 1 to 127 create sequences.
            int seqCount = is.readByte();
            if (seqCount > 0) {
                sequenceFrames = new short[seqCount][];
                sequenceOffsetX = new short[seqCount][];
                sequenceOffsetY = new short[seqCount][];

                for (int s = 0; s < seqCount; s++) {
                    is.readUTF(); // Sequence name, unused
                    int seqSize = is.readShort();
                    if (seqSize > 0) {
                        short[] seq = new short[seqSize];
                        short[] offx = new short[seq.length];
                        short[] offy = new short[seq.length];
                        for (int i = 0; i < seq.length; i++) {
                            seq[i] = is.readShort();
                            offx[i] = is.readShort();
                            offy[i] = is.readShort();
                        }
                        sequenceFrames[s] = seq;
                        sequenceOffsetX[s] = offx;
                        sequenceOffsetY[s] = offy;
                    }
                }

            }
        } catch (IOException ex) {
            // An IOException ends the read early, so later fields keep their defaults; for
            // example, frames may stay null.
            ex.printStackTrace();
        }
    }

    // Advances one frame; returns true when the animation wrapped around
    public boolean nextFrame() {
        int next = frameIndex + 1;
        // With 4 frames and frameIndex 3: next is 4, frameIndex becomes 0 and true is returned.
        // The looping flag is not consulted.
        frameIndex = next % currentFrames.length;
        return next >= this.currentFrames.length;
    }

    private SpriteFrame currentFrame() {
        try {
            return frames[currentFrames[frameIndex]];
        } catch (Exception ex) {
            // Prints the array sizes and index when the lookup fails, then returns null.
            System.out.println(frames.length + " " + currentFrames.length + " " + frameIndex);
            return null;
        }
    }

    public void setSequence(int seq) {
        sequenceIndex = (byte) seq;
        if (this.sequenceFrames != null) {
            // seq must lie between 0 and the sequence count minus 1; choosing an empty sequence
            // makes currentFrames null.
            this.currentFrames = this.sequenceFrames[seq];
            this.offsetX = this.sequenceOffsetX[seq];
            this.offsetY = this.sequenceOffsetY[seq];
            this.frameIndex = 0;
        }
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    private void paintAt(Graphics g, int ox, int oy) {
        if (!visible) {
            return;
        }
        // The offset belongs to the current step of the sequence.
        ox += getOffsetX();
        oy += getOffsetY();

        g.getClipX();
        g.getClipY();
        g.getClipWidth();
        g.getClipHeight();

        SpriteFrame fr = currentFrame();


        // The off-screen path is taken when buffered is set and either the frame needsBuffer or
        // alwaysRender is set. The fill uses the buffer graphics' current colour, and pixels read
        // back as opaque black count as background.
        if (buffered && (fr.needsBuffer || alwaysRender)) {
            this.ensureBuffer();
            this.bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        }

        if (buffered && (fr.needsBuffer || alwaysRender)) {
            // Drawn at the offset relative to the buffer; the buffer is then copied at posX, posY.
            fr.draw(this.bufferGraphics, this, ox, oy, this.transform);
        } else {
            fr.draw(g, this, posX + ox, posY + oy, this.transform);
        }

        if (buffered && (fr.needsBuffer || alwaysRender)) {
            // The scan length equals width, which matches bufferPixels' size of width times
            // height.
            buffer.getRGB(bufferPixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < bufferPixels.length; i++) {
                int c = bufferPixels[i];
                // Opaque black background becomes fully transparent, because drawRGB is called
                // with alpha processing on.
                if (c == 0xff000000) {
                    bufferPixels[i] = 0;
                } else if (blending) {
                    if (blendMode == 0) {
                        // OR mode: blendColor 0xffff0000 and pixel 0xff00ff00 give 0xffffff00. AND
                        // mode gives 0xff000000 for the same pair.
                        bufferPixels[i] = blendColor | bufferPixels[i];
                    } else if (blendMode == 1) {
                        bufferPixels[i] = blendColor & bufferPixels[i];
                    }
                } else {
                    // Without blending, every non-background pixel takes blendColor, which gives a
                    // flat silhouette; the default -1 is opaque white.
                    bufferPixels[i] = blendColor;
                }
            }
            g.drawRGB(bufferPixels, 0, buffer.getWidth(), posX, posY, buffer.getWidth(), buffer.getHeight(), true);
        }

    }

    public void paint(Graphics g) {
        paintAt(g, 0, 0);
    }

    private void ensureBuffer() {
        if (buffer == null) {
            // Created once at width by height; later changes to width or height do not resize it.
            buffer = Image.createImage(this.width, this.height);
            bufferGraphics = buffer.getGraphics();
            bufferPixels = new int[this.width * this.height];
        }
    }

    public int getWidth() {
        // Transforms 4 to 7 swap the reported width and height.
        return isRotated() ? height : width;
    }

    public int getHeight() {
        return isRotated() ? width : height;
    }

    // Transforms that swap width and height
    private boolean isRotated() {

        return this.transform == 4
                || this.transform == 7
                || this.transform == 6
                || this.transform == 5;
    }

    public int getX() {
        return posX + getOffsetX();
    }

    public int getY() {
        return posY + getOffsetY();
    }

    private int getOffsetX() {
        if (offsetX != null) {
            // The offsets run parallel to currentFrames, so they are indexed by step, not by frame
            // number.
            return offsetX[frameIndex];
        }
        return 0;
    }

    private int getOffsetY() {
        if (offsetY != null) {
            return offsetY[frameIndex];
        }
        return 0;
    }

    public int getFrameCount() {
        return currentFrames.length;
    }

    public static AnimatedSprite loadSprite(String name, String base) {
        
        if(resourceClass == null) {
            resourceClass = AnimatedSprite.class;
        }
        
        // base and name are joined directly, so base must end with any separator it needs.
        InputStream is = resourceClass.getResourceAsStream(base + name);

        AnimatedSprite s = null;
        // A missing resource prints a message and makes the method return null.
        if (is != null) {
            DataInputStream dis = new DataInputStream(is);
            s = new AnimatedSprite(dis, base, false);
            try {
                // Closed after construction; read errors were already caught inside readData.
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("newsprite error " + name);
        }

        return s;
    }


}
