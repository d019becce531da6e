/*
 * Builds MIDP Sprites from image resources, either sliced into a grid, given fixed frame sizes,
 * used whole or cropped. Each builder clears the shared sprite field first, so a failed load
 * prints the path and trace and returns null. The static helpers paint a number with a sprite
 * whose frames 0 to 9 are digits, right-aligned or centred in a 320 px width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteFactory {
	private Sprite sprite;
	private Image image;

	public final Sprite createSprite(String trimPath, int columns, int rows) {
		try {
			this.sprite = null;
			this.image = Image.createImage(trimPath);
			// Frame size is the image size divided by the grid, so a 60x40 image with 1 column and
			// 2 rows gives 60x20 frames.
			this.sprite = new Sprite(this.image, this.image.getWidth() / columns, this.image.getHeight() / rows);
			this.image = null;
		} catch (Exception e) {
			System.out.print("Make " + trimPath + " Image Error MSG=");
			e.printStackTrace();
		}

		return this.sprite;
	}

	public final Sprite createSpriteSized(String path, int width, int height) {
		try {
			this.sprite = null;
			this.image = Image.createImage(path);
			int img_w, img_h;
			// A zero or negative size means the full image width or height.
			if (width <= 0) {
				img_w = this.image.getWidth();
			} else {
				img_w = width;
			}

			if (height <= 0) {
				img_h = this.image.getHeight();
			} else {
				img_h = height;
			}

			this.sprite = new Sprite(this.image, img_w, img_h);
			this.image = null;
		} catch (Exception e) {
			System.out.print("Make " + path + " Image Error MSG=");
			e.printStackTrace();
		}

		return this.sprite;
	}
	
	public final Sprite createSpriteFromFile(String path) {
		try {
			this.sprite = null;
			this.image = Image.createImage(path);
			this.sprite = new Sprite(this.image);
			this.image = null;
		} catch (Exception e) {
			System.out.println("Make " + path + " Image Error MSG=");
			e.printStackTrace();
		}

		return this.sprite;
	}

	public final Sprite createSpriteFromRegion(String trimPath, int x, int y, int width, int height,
			int ignored1, int ignored2, int ignored3) {
		try {
			this.sprite = null;
			Image region = Image.createImage(trimPath);
			// The crop starts at column x and row 0 of the loaded image, and the result is cut
			// into 18x18 frames.
			this.image = Image.createImage(region, x, 0, width, height, 0);
			this.sprite = new Sprite(this.image, 18, 18);
			this.image = null;
		} catch (Exception e) {
			System.out.println("Make " + trimPath + " Image Error MSG=");
			e.printStackTrace();
		}

		return this.sprite;
	}

	/**
	 * Paints the last digit at x and each earlier digit digitSpacing further left. For 305 with
	 * spacing s, 5 goes at x, 0 at x - s and 3 at x - 2s. Zero paints one 0; a negative value
	 * paints nothing.
	 */
	public static void drawNumber(Graphics g, Sprite sprite, int value, int x,
			int y, int digitSpacing) {
		int remaining = value;
		int multiplier = 1;
		int digit;
		sprite.setPosition(x, y);
		if (remaining == 0) {
			sprite.setFrame(0);
			sprite.paint(g);
		}
		while (remaining > 0) {
			digit = remaining % 10;
			sprite.setFrame(digit);
			sprite.paint(g);
			sprite.setPosition(x - digitSpacing * multiplier, y);
			remaining -= digit;
			remaining /= 10;
			++multiplier;
		}
	}

	public static void drawScore(Graphics g, Sprite sprite, int score, int baseX, int y,
			int digitWidth) {
		if (score < 10) {
			sprite.setFrame(score);
			// A single digit is centred in a 320 px width starting at baseX.
			sprite.setPosition(baseX + (320 - digitWidth) / 2, y);
			sprite.paint(g);
			return;
		}
		// digits ends one above the digit count: for 123 the loop runs three times and leaves 4.
		int digits = 1;
		int rest = score;
		for (; rest > 0; ++digits) {
			rest = rest - rest % 10;
			rest /= 10;
		}
		int shift = 1;
		int remaining = score;
		while (remaining > 0) {
			final int digit = remaining % 10;
			sprite.setFrame(digit);
			// For 123 with digitWidth 10 and baseX 0, the block starts at (320 - 50) / 2 = 135, so
			// 3, 2 and 1 land at 175, 165 and 155.
			sprite.setPosition(
					baseX + (320 - digitWidth * (digits + 1)) / 2 + digitWidth * digits - shift * digitWidth,
					y);
			sprite.paint(g);
			remaining -= digit;
			remaining /= 10;
			++shift;
		}
		// frame 10 is drawn between digit groups of longer numbers
		if (digits >= 5 && digits < 8) {
			sprite.setFrame(10);
			sprite.setPosition(baseX + (320 - digitWidth * (digits + 1)) / 2 + digitWidth * digits - digitWidth * 4
					+ 4, y + 3);
			sprite.paint(g);
		} else if (digits >= 8) {
			sprite.setFrame(10);
			sprite.setPosition(baseX + (320 - digitWidth * (digits + 1)) / 2 + digitWidth * digits - digitWidth * 4
					+ 4, y + 3);
			sprite.paint(g);
			sprite.setFrame(10);
			sprite.setPosition(baseX + (320 - digitWidth * (digits + 1)) / 2 + digitWidth * digits - digitWidth * 7
					+ 4, y + 3);
			sprite.paint(g);
		}
	}
}
