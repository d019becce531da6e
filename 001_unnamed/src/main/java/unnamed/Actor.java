/*
 * Loads an animated sprite from a binary resource and plays it. The resource holds the size, the
 * bitmaps, the layers, the frames, a clip flag, named step sequences and a child count.
 * setSequence chooses which steps play; advanceFrame, advanceTime and advanceTimeToEnd move
 * frameIndex through those steps using per-frame durations. paint draws the current frame either
 * straight to the target or through an offscreen buffer that it turns into a one-colour mask.
 * Copies made with the copy constructor share all loaded arrays with the source.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor
{
	/**
	 * The defaults of 100 are replaced by readFrom; these sizes also set the clip and the
	 * offscreen buffer.
	 */
	public short width = 100, height = 100;
	public Bitmap[] bitmaps;
	private ActorFrame[] frames;
	public ActorLayer[] layers;
	private boolean clipToBounds;

	private short[][] sequences;
	private byte sequenceIndex;

	public Actor[] children;

	public int offsetX, offsetY;

	/**
	 * This is a step number, not an array position; the step's four values start at frameIndex <<
	 * 2.
	 */
	public int frameIndex;
	public short[] currentSequence;

	private boolean visible = true, buffered = true;
	private Image buffer;
	private Graphics bufferGraphics;
	private int[] bufferPixels;

	private int maskColor = 0xFFFFFFFF;

	public int orientation = 0;

	/**
	 * Time carried over between advanceTime calls, in the same units as their delta.
	 */
	private int accumulator = 0;

	private Actor(DataInputStream d, String s, boolean flag)
	{
		readFrom(d, s, false);
		setSequence(-1);
	}

	/**
	 * The arrays are shared by reference, so changing a shared sequence affects both actors.
	 * Offsets, orientation, visibility and the buffer are not copied and start at their defaults.
	 */
	public Actor(Actor b)
	{
		width = b.width;
		height = b.height;
		bitmaps = b.bitmaps;
		frames = b.frames;
		layers = b.layers;
		clipToBounds = b.clipToBounds;

		sequenceIndex = b.sequenceIndex;
		sequences = b.sequences;
		currentSequence = b.currentSequence;
		frameIndex = b.frameIndex;

		children = b.children;

	}

	/**
	 * Fields are filled in stream order; an IOException is printed and leaves the rest of the
	 * fields unset.
	 */
	private void readFrom(DataInputStream d, String s, boolean flag)
	{
		try {

			width = d.readShort();
			height = d.readShort();

			bitmaps = new Bitmap[d.readByte()];

			for (int i = 0; i < bitmaps.length; i++) {
				if (flag) {
					bitmaps[i] = Bitmap.loadFlagged(String.valueOf(d.readInt()), s);
				} else {
					bitmaps[i] = Bitmap.load(String.valueOf(d.readInt()), s);
				}

			}

			layers = new ActorLayer[d.readShort()];

			for (int i = 0; i < layers.length; i++) {
				// A tag other than 0 or 1 reads nothing more and leaves that layer null.
				switch (d.readByte()) {
					case 0:
						layers[i] = new BitmapLayer(d);
						continue;
					case 1:
						layers[i] = new ChildLayer(d);
						continue;
				}
			}

			frames = new ActorFrame[d.readShort()];

			for (int i = 0; i < frames.length; i++) {
				frames[i] = new ActorFrame(d);
			}

			clipToBounds = d.readBoolean();

			byte sequenceCount;
			// With a count of zero, sequences stays null.
			if ((sequenceCount = d.readByte()) > 0) {
				sequences = new short[sequenceCount][];

				for (int i = 0; i < sequenceCount; i++) {
					d.readUTF();

					short frameCount;
					if ((frameCount = d.readShort()) > 0) {
						// four entries per step: frame index, x offset, y offset, orientation
						short[] sequence = new short[frameCount << 2];

						for (int f = 0; f < frameCount; f++) {
							sequence[(f << 2)] = d.readShort();
							sequence[((f << 2) + 1)] = d.readShort();
							sequence[((f << 2) + 2)] = d.readShort();
							sequence[((f << 2) + 3)] = d.readByte();
						}

						sequences[i] = sequence;
					} else {
						// An empty sequence becomes one step of zeros, which shows frame 0.
						sequences[i] = new short[4];
					}
				}
			}

			children = new Actor[d.readByte()];

			d.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index -1, or any index past the end, builds a default that plays every frame in order with
	 * no offset; 3 frames give 0,0,0,0,1,0,0,0,2,0,0,0. Only a stored sequence resets frameIndex.
	 */
	public final void setSequence(int index) {
		sequenceIndex = (byte) index;

		// Because index == -1 is tested first, the constructor's call with -1 works even when
		// sequences is null.
		if ((index == -1) || (index >= sequences.length)) {
			currentSequence = new short[frames.length << 2];
			for (int s = 0; s < frames.length; s++) {
				currentSequence[(s << 2)] = ((short) s);
			}
		} else if (sequences != null) {
			currentSequence = sequences[index];
			frameIndex = 0;
		}
	}

	/**
	 * Wraps to step 0 after the last step and reports that wrap; with 3 steps at frameIndex 2,
	 * prev is 3, frameIndex becomes 0 and the result is true.
	 */
	public final boolean advanceFrame()
	{
		int prev;
		frameIndex = ((prev = frameIndex + 1) % (currentSequence.length / 4));

		return prev >= currentSequence.length / 4;
	}

	public final boolean advanceTime(long delta)
	{
		accumulator = ((int) (accumulator + delta));
		boolean frameChanged = false;

		// The test is strict, so an accumulator exactly equal to the duration waits another call.
		// A frame with type 0 lasts 1 unit, so delta 33 becomes 33 % 1 = 0 with one advance.
		while ((accumulator > currentFrameDuration())) {
			accumulator %= currentFrameDuration();
			advanceFrame();
			frameChanged = true;
		}

		return frameChanged;
	}

	/**
	 * Moves at most one step per call and never wraps. The result is true only once the last step
	 * has used up its duration.
	 */
	public final boolean advanceTimeToEnd(long delta)
	{
		boolean initialized = true;

		accumulator = ((int) (accumulator + delta));

		if ((frameIndex != currentSequence.length / 4 - 1) || (accumulator < currentFrameDuration())) {
			initialized = false;

			if (accumulator >= currentFrameDuration()) {
				accumulator %= currentFrameDuration();
				advanceFrame();
			}

		}

		return initialized;
	}

	private int currentFrameDuration()
	{
		ActorFrame frame = null;

		// A frame's type of 1 or more is its duration; otherwise the duration is 1.
		if (((frame = currentFrame()) != null) && (frame.type >= 1)) {
			return frame.type;
		}
		return 1;
	}

	private ActorFrame currentFrame()
	{
		ActorFrame d = null;
		try {
			// A bad step index is printed and yields null, which paint treats as nothing to draw.
			d = frames[currentSequence[(frameIndex << 2)]];
		} catch (Exception e) {
			System.out.println(frames.length + " " + currentSequence.length + " " + frameIndex);
		}
		return d;
	}

	public final void setPosition(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}

	public final void paint(Graphics g, int x1, int y1)
	{
		int offx = 0, offy = 0;
		int clip_x = 0, clip_y = 0, clip_w = 0, clip_h = 0;
		int orientation = 0;
		ActorFrame d = null;

		if (!visible) {
			return;
		}

		orientation = ActorLayer.composeOrientation(currentSequence[(frameIndex << 2) + 3], this.orientation);

		offx = x1 + currentSequence[(frameIndex << 2) + 1];
		offy = y1 + currentSequence[(frameIndex << 2) + 2];

		// The caller's clip is saved so that it can be restored on every exit.
		clip_x = g.getClipX();
		clip_y = g.getClipY();
		clip_w = g.getClipWidth();
		clip_h = g.getClipHeight();

		if (clipToBounds) {
			g.setClip(offx + offsetX, offy + offsetY, width,
					height);
		}

		if ((d = currentFrame()) == null) {
			g.setClip(clip_x, clip_y, clip_w, clip_h);
			return;
		}

		// Only solid frames use the buffer, which is created on first use at width by height.
		if ((buffered) && (d.solid)) {
			if (buffer == null) {
				buffer = Image.createImage(width, height);
				bufferGraphics = buffer.getGraphics();
				bufferPixels = new int[width * height];
			}

			bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
		}

		if ((buffered) && (d.solid)) {
			// Inside the buffer the frame sits at the step offset alone; offsetX and offsetY are
			// applied when the mask is drawn.
			d.paint(bufferGraphics, this, offx, offy, orientation);
		} else {
			d.paint(g, this, offsetX + offx, offsetY + offy, orientation);
		}

		if ((buffered) && (d.solid)) {
			buffer.getRGB(bufferPixels, 0, width, 0, 0,
					width,
					height);

			// opaque black becomes transparent, everything else takes the mask colour
			for (int p = 0; p < bufferPixels.length; p++) {
				if (bufferPixels[p] == -16777216) {
					bufferPixels[p] = 0;
				} else {
					bufferPixels[p] = maskColor;
				}
			}

			g.drawRGB(bufferPixels, 0, buffer.getWidth(), offsetX,
					offsetY, buffer.getWidth(), buffer.getHeight(),
					true);
		}

		g.setClip(clip_x, clip_y, clip_w, clip_h);
	}

	public final void paint(Graphics g)
	{
		paint(g, 0, 0);
	}

	public final int getWidth()
	{
		// Orientations 4 to 7 count as rotated and swap width and height.
		return isRotated() ? height : width;
	}

	public final int getHeight()
	{
		return isRotated() ? width : height;
	}

	private boolean isRotated()
	{
		return (orientation == 4) || (orientation == 7) || (orientation == 6) || (orientation == 5);
	}

	public static Actor loadSprite(String sprite_name, String folder)
	{
		InputStream is;

		// A missing resource gives null, and callers must check for it.
		if ((is = Actor.class.getResourceAsStream(folder + sprite_name)) == null) {
			System.out.println("newsprite error " + sprite_name);
			return null;
		}

		DataInputStream d = new DataInputStream(is);
		Actor a = new Actor(d, folder, false);

		try {
			d.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return a;
	}
}
