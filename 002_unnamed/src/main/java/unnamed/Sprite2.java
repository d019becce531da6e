/*
 * Builds an animated sprite from a binary resource, then steps and draws it. The loader reads, in
 * a fixed order, the size, image references, modifiers, frames, a clipping flag, animation
 * sequences stored as four shorts per step, and a child count. `setSequence` picks the step array,
 * and `update` advances `frameIndex` as elapsed time passes each frame's `typeId`. `paint` draws
 * the current step's frame at the step offset plus `offsetX`/`offsetY`. For solid frames it draws
 * offscreen and recolours the pixels first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2 {

  public short width= 100;
  public short height= 100;
  public ImageRef images[];
  private Frame frames[];
  public Modifier modifiers[];
	private boolean clipping;

  // four shorts per step:
  // frame number
  // relative frame position x
  // relative frame position y
	// transform
  private short sequences[][];
	public Sprite2 children[];

	public int offsetX;
	public int offsetY;

	public int frameIndex;
	public short currentSequence[];
	private boolean visible = true;

	private Image buffer;
	private Graphics bufferGraphics;
	private int bufferPixels[];
	private boolean buffered = true;
	private int bgColor=0xffffffff;

	public int transform = 0;

	private byte sequenceIndex;
		private int tickAccum = 0;


	/**
	 * Always loads through the non-alternate image path, then starts on sequence 0; it falls back
	 * to the all-frames sequence when no sequences exist or sequence 0 comes back empty.
	 */
	private Sprite2(DataInputStream stream, String dir, boolean alternate) {
		load(stream,dir,false);
		// -1 selects every frame in order
		if(sequences != null) {
		  setSequence(0);
		  if(currentSequence == null || currentSequence.length == 0) {
		    setSequence(-1);
		}
		} else {
		  setSequence(-1);
		 }
	}
	/**
	 * Shares the source's arrays by reference rather than copying them; the offset, transform,
	 * visibility, buffer and timing fields keep their own defaults.
	 */
	public Sprite2(Sprite2 other) {
		width = other.width;
		height = other.height;

		images = other.images;
		frames = other.frames;
		modifiers = other.modifiers;
		clipping =  other.clipping;

		sequenceIndex = other.sequenceIndex;
		sequences = other.sequences;
		currentSequence = other.currentSequence;
		frameIndex = other.frameIndex;

		children = other.children;

	}
	/**
	 * Any IOException is printed and swallowed, so a truncated stream leaves the later fields at
	 * their earlier values.
	 */
	private void load(DataInputStream stream, String dir, boolean alternate) {
		try{
      width = stream.readShort();
			height = stream.readShort();
			byte u = 0;
			images = new ImageRef[stream.readByte()];
			for(int i=0; i<images.length;++i) {
			  if(alternate)
				images[u++] = ImageRef.loadAlternate(String.valueOf(stream.readInt()),dir);
				else
				images[u++] = ImageRef.load(String.valueOf(stream.readInt()),dir);
			}


			modifiers = new Modifier[stream.readShort()];
			for(int i=0; i<modifiers.length;++i) {
			  // Only type bytes 0 and 1 build a modifier; any other value leaves a null entry and
			  // reads no more bytes for it.
			  switch(stream.readByte()) {
			    case 0 :
			      modifiers[i] = new RegionNode(stream);
			    break;
			    case 1 :
			      modifiers[i] = new SpriteRef(stream);
			    break;
			 }
			}
			frames = new Frame[stream.readShort()];
			for(int i=0; i<frames.length;++i) {
				frames[i] = new Frame(stream);
			}
			clipping = stream.readBoolean();
			int sc = stream.readByte();

			// Each step is three shorts then one byte for the transform, so three steps fill 12
			// shorts; a sequence with no steps becomes one zeroed step, which shows frame 0
			// unshifted.
			if(sc > 0) {
			sequences = new short[sc][];
			for(int i=0;i<sc;++i) {
			  // sequence name, not used
			  stream.readUTF();
			  int l = stream.readShort();
			  if(l > 0) {
					short[] sequencet = new short[l<<2];
			  for(int j=0;j<l;++j) {
			    int ii = j<<2;
					sequencet[ii++] = stream.readShort();
					sequencet[ii++] = stream.readShort();
					sequencet[ii++] = stream.readShort();
					sequencet[ii++] = (short)stream.readByte();
			  }
				sequences[i] = sequencet;
			} else  	sequences[i] = new short[4];
			}
			}

			// Only the child count is read, so the entries stay null; the boolean after it is read
			// and discarded.
			children = new Sprite2[stream.readByte()];
			stream.readBoolean();





		}
		catch(IOException e){
		e.printStackTrace();
    }
	}
	/**
	 * An index of -1, or one past the stored sequences, builds one step per frame with zero offset
	 * and transform; three frames give 12 shorts with frame numbers at indices 0, 4 and 8. Only
	 * the stored-sequence branch resets `frameIndex`.
	 */
	public final void setSequence(int i) {
		sequenceIndex = (byte)i;
		if(i == -1 || i >= sequences.length) {
			currentSequence = new short[frames.length<<2];
			for(int j=0;j<frames.length;++j) {
				int ii = j<<2;
				currentSequence[ii] = (short)j;
			}
		} else {
			if(sequences != null) {
				currentSequence = sequences[i];
				frameIndex=0;
			}
		}
	}
	/**
	 * The step count is length/4, and the index wraps; with 3 steps and `frameIndex` 2, it becomes
	 * 0 and returns true.
	 */
	public final boolean advance() {
		int previous = frameIndex;
		frameIndex = (previous+1) % (currentSequence.length>>2);

		return (previous+1 >= currentSequence.length>>2);
	}
	/**
	 * The current frame's `typeId` serves as its duration; with `typeId` 100 and 250 accumulated,
	 * 50 carries over and the next frame's duration is compared against it.
	 */
	public final boolean update(long delta){
		tickAccum += delta;
		boolean updated = false;
		while(tickAccum > currentFrame().typeId) {
			tickAccum = tickAccum % currentFrame().typeId;
			updated = true;
			advance();
		}
		return updated;
	}
	/**
	 * Any out-of-range lookup prints the array sizes and yields null, which `paint` treats as
	 * nothing to draw.
	 */
	private Frame currentFrame() {
		  try {
	  	return frames[currentSequence[frameIndex<<2]];
		  } catch (Exception e) {
		   System.out.println(frames.length + " " + currentSequence.length + " " + frameIndex);
		  }
		  return null;
	}
	public final void setOffset(int u,int v) {
		offsetX = u;
		offsetY = v;
	}

	public final void paint(Graphics g,int u,int v) {
		if(!visible)
			return;
			// The step's transform is merged with the sprite-wide one, and the step's offset
			// shifts the draw position.
			int t = Modifier.combineTransform(currentSequence[(frameIndex<<2) + 3],transform);
      u+=currentSequence[(frameIndex<<2) + 1];
      v+=currentSequence[(frameIndex<<2) + 2];

		int clipx=0,clipy=0,clipw=0,cliph=0;

		clipx= g.getClipX();
		clipy= g.getClipY();
		clipw= g.getClipWidth();
		cliph= g.getClipHeight();

		if(clipping)
		g.setClip(u+offsetX,v+offsetY,width,height);

		Frame f;
		if((f= currentFrame()) == null) {
			g.setClip(clipx,clipy,clipw,cliph);
			return;
		}
		// The buffer is created once at width×height and reused, then filled before each solid
		// frame is drawn into it at its origin.
		if(buffered && f.solid) {
			if(buffer == null) {
				buffer = Image.createImage(width,height);
				bufferGraphics = buffer.getGraphics();
				bufferPixels = new int[width*height];
			}
			bufferGraphics.fillRect(0,0,buffer.getWidth(),buffer.getHeight());
		}

		if(buffered && f.solid)
		f.draw(bufferGraphics,this,0,0,t);
		else
		f.draw(g,this,u+offsetX,v+offsetY,t);

		if(buffered && f.solid) {
			buffer.getRGB(bufferPixels,0,width,0,0,width,height);
			// Pixels that are exactly opaque black become fully transparent and all others become
			// `bgColor`, so `drawRGB` with alpha on shows a flat silhouette.
			for(int i=0;i<bufferPixels.length;++i) {
				int p;
				if((p= bufferPixels[i]) == 0xff000000) {
					bufferPixels[i]=0x00000000;
				} else {
					bufferPixels[i]=bgColor;
				}
			}
			g.drawRGB(bufferPixels,0,
					buffer.getWidth(),u+offsetX,v+offsetY,
					buffer.getWidth(),buffer.getHeight(),true);
		}
		// Restores the caller's clip, as the early null-frame return does.
		g.setClip(clipx,clipy,clipw,cliph);
	}
	public final void paint(Graphics g) {
		paint(g,0,0);
	}
	/**
	 * Reports the swapped dimensions when `transform` is 4 to 7.
	 */
	public final int getWidth(){
		if (isRotated()) {
			return height;
		} else {
			return width;
		}
	}

	public final int getHeight(){
	  if (isRotated()) {
	    return width;
	  } else {
	     return height;
	  }

	}

  // transforms 4 to 7 swap width and height
  private boolean isRotated() {
  	  return transform == 4 || transform == 7 ||
  	  transform == 6 || transform == 5;
		}

	 /**
	  * The resource name is `dir` followed by `path`; a missing resource prints a message and
	  * returns null.
	  */
	 public static Sprite2 loadSprite(String path,String dir) {
    InputStream assetStream;
    assetStream = Sprite2.class.getResourceAsStream(dir+path);
    if (assetStream != null) {
      DataInputStream dis;
      Sprite2 obj = new Sprite2(dis = new DataInputStream(assetStream),dir, false);
      try {
        dis.close();
      } catch (Exception e) {
      e.printStackTrace();
     }
      return obj;
    } else {
      System.out.println("newsprite error " + path);
    }
    return null;
  }
}
