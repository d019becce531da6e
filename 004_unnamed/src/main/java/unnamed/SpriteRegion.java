/*
 * Holds one drawing instruction: a region of one of a sprite's image sheets. It reads an atlas
 * index and a region index from a stream. draw looks up the region's rectangle and moves the
 * part's inner offset to match the whole-sprite transform. It then combines the part's own flag
 * with that transform, checks the result against the clip and calls Graphics.drawRegion. isRotated
 * decides where width and height swap, both in the offset formulas and in the visibility test.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * 定义基本绘制指令，绘制指令为 "在给定的附图集中画出指定的图像区域"。
 *
 */
public final class SpriteRegion {
	
	public byte atlasIndex;//图像数据索引
	public short regionIndex;

	public SpriteRegion(DataInputStream inputStream) {
		this.readData(inputStream);
	}

	private void readData(DataInputStream inputStream) {
		try {
			this.atlasIndex = inputStream.readByte();
			this.regionIndex = inputStream.readShort();
		} catch (Exception su) {
			su.printStackTrace();
		}
	}

	// 按整体变换画出本部件
	public final void draw(
			Graphics g,//画板
			AnimatedSprite sprite,//父节点
			int x, int y, //基点坐标
			int X, int Y, //inner offset
			int transform, int flags) //变换
	{
		//把位置转换为数据的位置
		int oX = 0, oY = 0;
		// With TRANS_NONE or any unlisted transform, the inner offset is used unchanged.
		oX = X;
		oY = Y;


		SpriteImage sheet = sprite.images[this.atlasIndex];
		final int   partX = sheet.getRegionX(regionIndex);
		final int   partY = sheet.getRegionY(regionIndex);
		final int partWidth = sheet.getRegionWidth(regionIndex);
		final int partHeight = sheet.getRegionHeight(regionIndex);

		// Mirroring reflects the offset across the sprite width. The part's footprint width is
		// partHeight when its own flag rotates it. Example: sprite width 40, X 5, unrotated
		// partWidth 10 gives oX = 40 − 5 − 10 = 25.
		if (transform == Sprite.TRANS_MIRROR) {
			if (isRotated(flags)) {
				oX = sprite.getWidth() - X - partHeight;
			} else {
				oX = sprite.getWidth() - X - partWidth;
			}
		} else if (transform == Sprite.TRANS_ROT90) {
			// For a quarter turn the new x is measured from the right edge using Y, and the new y
			// is the old X.
			if (isRotated(flags)) {
				oX = sprite.getWidth() - Y - partWidth;
			} else {
				oX = sprite.getWidth() - Y - partHeight;
			}
			oY = X;
		} else if (transform == Sprite.TRANS_ROT180) {
			// A half turn reflects both axes. Example: sprite 40×30, offset (5, 4), unrotated part
			// 10×8 gives (25, 18).
			if (isRotated(flags)) {
				oX = sprite.getWidth() - X - partHeight;
				oY = sprite.getHeight() - Y - partWidth;
			} else {
				oX = sprite.getWidth() - X - partWidth;
				oY = sprite.getHeight() - Y - partHeight;
			}
		} else if (transform == Sprite.TRANS_ROT270) {
			if (isRotated(flags)) {
				// The new y is measured from the bottom using X, and the new x is the old Y.
				oY = sprite.getHeight() - partHeight - X;
				oX = Y;
			} else {
				oY = sprite.getHeight() - partWidth - X;
				oX = Y;
			}
		} else if (transform == Sprite.TRANS_MIRROR_ROT90) {
			// Both axes are reflected with X and Y exchanged.
			if (isRotated(flags)) {
				oX = sprite.getWidth() - Y - partWidth;
				oY = sprite.getHeight() - X - partHeight;
			} else {
				oX = sprite.getWidth() - Y - partHeight;
				oY = sprite.getHeight() - X - partWidth;
			}
		} else if (transform == Sprite.TRANS_MIRROR_ROT180) {
			// Only the y axis is reflected; x is kept.
			if (isRotated(flags)) {
				oX = X;
				oY = sprite.getHeight() - Y - partWidth;
			} else {
				oX = X;
				oY = sprite.getHeight() - Y - partHeight;
			}
		} else if (transform == Sprite.TRANS_MIRROR_ROT270) {
			// Both branches give the same result, a plain swap of X and Y.
			if (isRotated(flags)) {
				oX = Y;
				oY = X;
			} else {
				oX = Y;
				oY = X;
			}
		}

		/** 获取组合后的变换。 */
		final int xform = transform(flags, transform);

		// The base point is added only after the transform-relative offset is known.
		oY += y;
		oX += x;
		// When the combined transform turns the region a quarter, it covers partHeight × partWidth
		// on screen, so the visibility test swaps the extents. Anchor 0 is treated as TOP|LEFT by
		// drawRegion.
		if (isRotated(xform)) {
			if (isVisible(g, oX, oY, partHeight, partWidth)) {
				g.drawRegion(sheet.image//source 
						, partX, partY, partWidth, partHeight//原数据尺寸
						, xform//转变
						, oX, oY, 0);//结果
			}
		} else {
			if (isVisible(g, oX, oY, partWidth, partHeight)) {
				g.drawRegion(sheet.image//source 
						, partX, partY, partWidth, partHeight//原数据尺寸
						, xform//转变
						, oX, oY, 0);//结果
			}
		}
	}

	/**
	 * 变换是否包含 90 度或 270 度旋转（宽高互换）。
	 *
	 * @param flags 要测试的变换
	 * @return 包含此类旋转时为真
	 */
	private static boolean isRotated(int flags) {
		return flags == Sprite.TRANS_MIRROR_ROT270
				|| flags == Sprite.TRANS_MIRROR_ROT90
				|| flags == Sprite.TRANS_ROT270
				|| flags == Sprite.TRANS_ROT90;
	}

	/**
	 * 组合部件自身的变换与整体变换。
	 *
	 * @param orientation 部件自身的变换
	 * @param transform 整体变换
	 * @return 组合后的变换
	 */
	private static int transform(int orientation, int transform) {
		// The outer switch is the part's own orientation and the inner switch is the whole-sprite
		// transform. Examples: MIRROR with MIRROR gives NONE, ROT90 with ROT270 gives NONE, and
		// ROT90 with ROT90 gives ROT180.
		switch (orientation) {
			case Sprite.TRANS_NONE:
				return transform;
			case Sprite.TRANS_MIRROR_ROT180:
				switch (transform) {
				case Sprite.TRANS_NONE:
					return Sprite.TRANS_MIRROR_ROT180;
				case Sprite.TRANS_MIRROR_ROT180:
					return Sprite.TRANS_NONE;
				case Sprite.TRANS_MIRROR:
					return Sprite.TRANS_ROT180;
				case Sprite.TRANS_ROT180:
					return Sprite.TRANS_MIRROR;
				case Sprite.TRANS_MIRROR_ROT270:
					return Sprite.TRANS_ROT90;
				case Sprite.TRANS_ROT90:
					return Sprite.TRANS_MIRROR_ROT270;
				case Sprite.TRANS_ROT270:
					return Sprite.TRANS_MIRROR_ROT90;
				case Sprite.TRANS_MIRROR_ROT90:
					return Sprite.TRANS_ROT270;
				default:
					break;
				}
				break;
			case Sprite.TRANS_MIRROR:
				switch (transform) {
				case Sprite.TRANS_NONE:
					return Sprite.TRANS_MIRROR;
				case Sprite.TRANS_MIRROR_ROT180:
					return Sprite.TRANS_ROT180;
				case Sprite.TRANS_MIRROR:
					return Sprite.TRANS_NONE;
				case Sprite.TRANS_ROT180:
					return Sprite.TRANS_MIRROR_ROT180;
				case Sprite.TRANS_MIRROR_ROT270:
					return Sprite.TRANS_ROT270;
				case Sprite.TRANS_ROT90:
					return Sprite.TRANS_MIRROR_ROT90;
				case Sprite.TRANS_ROT270:
					return Sprite.TRANS_MIRROR_ROT270;
				case Sprite.TRANS_MIRROR_ROT90:
					return Sprite.TRANS_ROT90;
				default:
					break;
				}
				break;
			case Sprite.TRANS_ROT180:
				switch (transform) {
				case Sprite.TRANS_NONE:
					return Sprite.TRANS_ROT180;
				case Sprite.TRANS_MIRROR_ROT180:
					return Sprite.TRANS_MIRROR;
				case Sprite.TRANS_MIRROR:
					return Sprite.TRANS_MIRROR_ROT180;
				case Sprite.TRANS_ROT180:
					return Sprite.TRANS_NONE;
				case Sprite.TRANS_MIRROR_ROT270:
					return Sprite.TRANS_MIRROR_ROT90;
				case Sprite.TRANS_ROT90:
					return Sprite.TRANS_ROT270;
				case Sprite.TRANS_ROT270:
					return Sprite.TRANS_ROT90;
				case Sprite.TRANS_MIRROR_ROT90:
					return Sprite.TRANS_MIRROR_ROT270;
				default:
					break;
				}
				break;
			case Sprite.TRANS_MIRROR_ROT270:
				switch (transform) {
				case Sprite.TRANS_NONE:
					return Sprite.TRANS_MIRROR_ROT270;
				case Sprite.TRANS_MIRROR_ROT180:
					return Sprite.TRANS_ROT270;
				case Sprite.TRANS_MIRROR:
					return Sprite.TRANS_ROT90;
				case Sprite.TRANS_ROT180:
					return Sprite.TRANS_MIRROR_ROT90;
				case Sprite.TRANS_MIRROR_ROT270:
					return Sprite.TRANS_NONE;
				case Sprite.TRANS_ROT90:
					return Sprite.TRANS_MIRROR;
				case Sprite.TRANS_ROT270:
					return Sprite.TRANS_MIRROR_ROT180;
				case Sprite.TRANS_MIRROR_ROT90:
					return Sprite.TRANS_ROT180;
				default:
					break;
				}
				break;
			case Sprite.TRANS_ROT90:
				switch (transform) {
				case Sprite.TRANS_NONE:
					return Sprite.TRANS_ROT90;
				case Sprite.TRANS_MIRROR_ROT180:
					return Sprite.TRANS_MIRROR_ROT90;
				case Sprite.TRANS_MIRROR:
					return Sprite.TRANS_MIRROR_ROT270;
				case Sprite.TRANS_ROT180:
					return Sprite.TRANS_ROT270;
				case Sprite.TRANS_MIRROR_ROT270:
					return Sprite.TRANS_MIRROR_ROT180;
				case Sprite.TRANS_ROT90:
					return Sprite.TRANS_ROT180;
				case Sprite.TRANS_ROT270:
					return Sprite.TRANS_NONE;
				case Sprite.TRANS_MIRROR_ROT90:
					return Sprite.TRANS_MIRROR;
				default:
					break;
				}
				break;
			case Sprite.TRANS_ROT270:
				switch (transform) {
				case Sprite.TRANS_NONE:
					return Sprite.TRANS_ROT270;
				case Sprite.TRANS_MIRROR_ROT180:
					return Sprite.TRANS_MIRROR_ROT270;
				case Sprite.TRANS_MIRROR:
					return Sprite.TRANS_MIRROR_ROT90;
				case Sprite.TRANS_ROT180:
					return Sprite.TRANS_ROT90;
				case Sprite.TRANS_MIRROR_ROT270:
					return Sprite.TRANS_MIRROR;
				case Sprite.TRANS_ROT90:
					return Sprite.TRANS_NONE;
				case Sprite.TRANS_ROT270:
					return Sprite.TRANS_ROT180;
				case Sprite.TRANS_MIRROR_ROT90:
					return Sprite.TRANS_MIRROR_ROT180;
				default:
					break;
				}
				break;
			case Sprite.TRANS_MIRROR_ROT90:
				switch (transform) {
				case Sprite.TRANS_NONE:
					return Sprite.TRANS_MIRROR_ROT90;
				case Sprite.TRANS_MIRROR_ROT180:
					return Sprite.TRANS_ROT90;
				case Sprite.TRANS_MIRROR:
					return Sprite.TRANS_ROT270;
				case Sprite.TRANS_ROT180:
					return Sprite.TRANS_MIRROR_ROT270;
				case Sprite.TRANS_MIRROR_ROT270:
					return Sprite.TRANS_ROT180;
				case Sprite.TRANS_ROT90:
					return Sprite.TRANS_MIRROR_ROT180;
				case Sprite.TRANS_ROT270:
					return Sprite.TRANS_MIRROR;
				case Sprite.TRANS_MIRROR_ROT90:
					return Sprite.TRANS_NONE;
				default:
					break;
				}
				break;
			// An unrecognised flag or transform falls through to 0, which is TRANS_NONE, so the
			// region is drawn untransformed.
			default:
				break;
		}
		// 无法识别的组合返回 0。
		return 0;
	}

	/**
	 * The rectangle counts as visible when it overlaps the clip, with the left and top edges
	 * inclusive. Example: clip x 0–240, w 20, x = −20 puts the right edge at 0, which still
	 * passes.
	 */
	private static boolean isVisible(Graphics g, int x, int y, int w, int h) {
		return x >= g.getClipX() - w
				&& x < g.getClipX() + g.getClipWidth()
				&& y >= g.getClipY() - h
				&& y < g.getClipY() + g.getClipHeight();
	}
}
