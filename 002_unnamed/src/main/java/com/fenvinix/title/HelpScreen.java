/*
 * Shows three help pages, where an accepted tap outside the OK button turns the page and a tap on
 * OK shows its pressed frame briefly before runLoop ends. loadPage swaps the page images in
 * pageSprites, while the OK button and the four number images are loaded once and reused. Each
 * frame clears to black, lays out the current page inside a 320 by 480 area at the GameMain
 * offset, draws a footer of number images beside OK, and keeps to about 33 ms.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class HelpScreen {

	private byte buttonFrame;
	private long frameStart;
	private long frameTime;
	private boolean done;
	private GameMain canvas;
	private Graphics graphics;
	private int originX, originY;
	private Sprite pageSprites[];
	private Sprite okButton;
	private Sprite numberSprites[];
	private byte page;
	private int idleCount;

	public HelpScreen(GameMain canvas, Graphics graphics) {
		buttonFrame = 1;
		this.canvas = canvas;
		this.graphics = graphics;
		canvas.setFullScreenMode(true);
		frameTime = 30L;
		originX = GameMain.offsetX;
		originY = GameMain.offsetY;
		pageSprites = new Sprite[8];
		numberSprites = new Sprite[4];
		loadPage(page);
		// Clearing the shared tap flag keeps the tap that opened help from turning the first page
		// at once.
		GameMain.pointerDown = false;
	}

	/**
	 * Releases the previous page's images and runs garbage collection before loading, so only one
	 * page's images are held at a time. Page 0 fills slots 0 to 3, page 1 fills all eight, and
	 * page 2 fills slots 0 to 6. Slots the new page does not load stay null, and the draw code
	 * reads only the slots its page filled.
	 */
	private void loadPage(byte pg) {
		if (okButton == null)
			okButton = canvas.spriteLoader.createSprite("/images/button/shb_ok.png", 1, 2);
		// Anchors the button to the bottom-right corner of the 320 by 480 area.
		okButton.setPosition(originX + 320 - okButton.getWidth(), originY + 480 - okButton.getHeight());
		if (numberSprites[0] == null) {
			for (int i = 0; i < 4; i++)
				numberSprites[i] = canvas.spriteLoader.createSpriteFromFile((new StringBuffer()).append("/images/info/n").append(i).append(".png").toString());

		}
		for (int i = 0; i < 8; i++)
			if (pageSprites[i] != null) {
				pageSprites[i] = null;
			}

		System.gc();
		if (pg == 0) {
			for (int i = 0; i < 3; i++)
				pageSprites[i] = canvas.spriteLoader.createSpriteFromFile((new StringBuffer()).append("/images/info/p1").append(i).append(".png").toString());

			pageSprites[3] = canvas.spriteLoader.createSpriteFromFile("/images/info/p10w.png");
		} else if (pg == 1) {
			for (int i = 0; i < 4; i++)
				pageSprites[i] = canvas.spriteLoader.createSpriteFromFile((new StringBuffer()).append("/images/info/p2").append(i).append(".png").toString());

			for (int i = 0; i < 4; i++)
				pageSprites[i + 4] = canvas.spriteLoader.createSpriteFromFile((new StringBuffer()).append("/images/info/p2").append(i).append("w.png").toString());

		} else if (pg == 2) {
			for (int i = 0; i < 4; i++)
				pageSprites[i] = canvas.spriteLoader.createSpriteFromFile((new StringBuffer()).append("/images/info/p3").append(i).append(".png").toString());

			for (int i = 0; i < 3; i++)
				pageSprites[i + 4] = canvas.spriteLoader.createSpriteFromFile((new StringBuffer()).append("/images/info/p3").append(i).append("w.png").toString());

		}
	}

	public final void runLoop() {
		while (!done) {
			frameStart = System.currentTimeMillis();
			if (GameMain.pointerDown) {
				// idleCount above 1 means at least two frames have passed since the screen opened
				// or the page last changed; taps in between are dropped.
				if (idleCount > 1) {
					// The hit test excludes the button's left and top edges and includes its right
					// and bottom edges; buttonFrame 1 is the unpressed state.
					if (GameMain.pointerX > okButton.getX() && GameMain.pointerX <= okButton.getX() + okButton.getWidth() && GameMain.pointerY > okButton.getY() && GameMain.pointerY <= okButton.getY() + okButton.getHeight() && buttonFrame == 1) {
						buttonFrame = 0;
						idleCount = 0;
					}
					// A tap elsewhere leaves buttonFrame at 1 and cycles the page 0 to 1 to 2 and
					// back to 0. The OK branch above sets buttonFrame to 0, so a tap on the button
					// never also turns the page.
					if (buttonFrame == 1) {
						if (page == 0) {
							page = 1;
							loadPage(page);
							idleCount = 0;
						} else
						if (page == 1) {
							page = 2;
							loadPage(page);
							idleCount = 0;
						} else
						if (page == 2) {
							page = 0;
							loadPage(page);
							idleCount = 0;
						}
					}
				}
				GameMain.pointerDown = false;
			}
			Graphics g = graphics;
			HelpScreen cp = this;
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, cp.canvas.getWidth(), cp.canvas.getHeight());
			// numberSprites[3] is centred in the footer, with the current page's number image 5 px
			// to its left and numberSprites[2] 5 px to its right.
			cp.numberSprites[3].setPosition(cp.originX + (320 - cp.numberSprites[3].getWidth()) / 2, cp.okButton.getY() + cp.okButton.getHeight() / 2);
			cp.numberSprites[3].paint(g);
			if (cp.page == 0) {
				// Page 0 steps each row down by sprite 0's height plus 20 px; with a 40 px sprite
				// 0 the rows start at originY + 30, 90, 150 and 210.
				cp.pageSprites[0].setPosition(cp.originX + cp.canvas.getWidth() / 5, cp.originY + 30);
				cp.pageSprites[0].paint(g);
				cp.pageSprites[1].setPosition(cp.originX + cp.canvas.getWidth() / 3, cp.originY + 50 + cp.pageSprites[0].getHeight());
				cp.pageSprites[1].paint(g);
				cp.pageSprites[2].setPosition(cp.originX + cp.canvas.getWidth() / 5, cp.originY + 70 + (cp.pageSprites[0].getHeight() << 1));
				cp.pageSprites[2].paint(g);
				cp.pageSprites[3].setPosition(cp.originX + (320 - cp.pageSprites[3].getWidth()) / 2, cp.originY + 90 + cp.pageSprites[0].getHeight() * 3);
				cp.pageSprites[3].paint(g);
			} else
			if (cp.page == 1) {
				// Page 1 stacks its eight images centred, alternating plain and "w" images in the
				// order 0, 4, 1, 5, 2, 6, 3, 7, each 5 px below the previous one's bottom.
				cp.pageSprites[0].setPosition(cp.originX + (320 - cp.pageSprites[0].getWidth()) / 2, cp.originY + 10);
				cp.pageSprites[0].paint(g);
				cp.pageSprites[4].setPosition(cp.originX + (320 - cp.pageSprites[4].getWidth()) / 2, cp.pageSprites[0].getY() + cp.pageSprites[0].getHeight() + 5);
				cp.pageSprites[4].paint(g);
				cp.pageSprites[1].setPosition(cp.originX + (320 - cp.pageSprites[1].getWidth()) / 2, cp.pageSprites[4].getY() + cp.pageSprites[4].getHeight() + 5);
				cp.pageSprites[1].paint(g);
				cp.pageSprites[5].setPosition(cp.originX + (320 - cp.pageSprites[5].getWidth()) / 2, cp.pageSprites[1].getY() + cp.pageSprites[1].getHeight() + 5);
				cp.pageSprites[5].paint(g);
				cp.pageSprites[2].setPosition(cp.originX + (320 - cp.pageSprites[2].getWidth()) / 2, cp.pageSprites[5].getY() + cp.pageSprites[5].getHeight() + 5);
				cp.pageSprites[2].paint(g);
				cp.pageSprites[6].setPosition(cp.originX + (320 - cp.pageSprites[6].getWidth()) / 2, cp.pageSprites[2].getY() + cp.pageSprites[2].getHeight() + 5);
				cp.pageSprites[6].paint(g);
				cp.pageSprites[3].setPosition(cp.originX + (320 - cp.pageSprites[3].getWidth()) / 2, cp.pageSprites[6].getY() + cp.pageSprites[6].getHeight() + 5);
				cp.pageSprites[3].paint(g);
				cp.pageSprites[7].setPosition(cp.originX + (320 - cp.pageSprites[7].getWidth()) / 2, cp.pageSprites[3].getY() + cp.pageSprites[3].getHeight() + 5);
				cp.pageSprites[7].paint(g);
			} else
			if (cp.page == 2) {
				cp.pageSprites[0].setPosition(cp.originX + (320 - cp.pageSprites[0].getWidth()) / 2, cp.originY + 30);
				cp.pageSprites[0].paint(g);
				cp.pageSprites[4].setPosition(cp.originX + (320 - cp.pageSprites[4].getWidth()) / 2, cp.pageSprites[0].getY() + cp.pageSprites[0].getHeight() + 10);
				cp.pageSprites[4].paint(g);
				// Sprites 1 and 2 share a row 20 px apart and are centred as a pair using sprite
				// 1's width for both. With a 100 px width, sprite 1 starts at originX + 50 and
				// sprite 2 at originX + 170.
				cp.pageSprites[1].setPosition(cp.originX + (320 - (cp.pageSprites[1].getWidth() << 1) - 20) / 2, cp.pageSprites[4].getY() + cp.pageSprites[4].getHeight() + 10);
				cp.pageSprites[1].paint(g);
				cp.pageSprites[2].setPosition(cp.pageSprites[1].getX() + 20 + cp.pageSprites[1].getWidth(), cp.pageSprites[4].getY() + cp.pageSprites[4].getHeight() + 10);
				cp.pageSprites[2].paint(g);
				cp.pageSprites[5].setPosition(cp.originX + (320 - cp.pageSprites[5].getWidth()) / 2, cp.pageSprites[2].getY() + cp.pageSprites[2].getHeight() + 10);
				cp.pageSprites[5].paint(g);
				cp.pageSprites[3].setPosition(cp.originX + (320 - cp.pageSprites[3].getWidth()) / 2, cp.pageSprites[5].getY() + cp.pageSprites[5].getHeight() + 10);
				cp.pageSprites[3].paint(g);
				cp.pageSprites[6].setPosition(cp.originX + (320 - cp.pageSprites[6].getWidth()) / 2, cp.pageSprites[3].getY() + cp.pageSprites[3].getHeight() + 10);
				cp.pageSprites[6].paint(g);
			}
			cp.okButton.setFrame(cp.buttonFrame);
			cp.okButton.paint(g);
			cp.numberSprites[cp.page].setPosition(cp.numberSprites[3].getX() - cp.numberSprites[cp.page].getWidth() - 5, cp.okButton.getY() + cp.okButton.getHeight() / 2);
			cp.numberSprites[cp.page].paint(g);
			cp.numberSprites[2].setPosition(cp.numberSprites[3].getX() + cp.numberSprites[3].getWidth() + 5, cp.okButton.getY() + cp.okButton.getHeight() / 2);
			cp.numberSprites[2].paint(g);
			// Pressing OK resets idleCount to 0, so the pressed frame is drawn on four frames
			// until idleCount passes 2 and the loop ends.
			if (buttonFrame == 0 && idleCount > 2) {
				done = true;
				System.gc();
				idleCount = 0;
			}
			idleCount++;
			canvas.flushGraphics();
			// When wasHidden is set, the continue prompt blocks this loop until it is dismissed.
			if (GameMain.wasHidden)
			{
			    ContinueScreen cont;
			    (cont = new ContinueScreen(canvas, graphics)).runLoop();	    
		    }
			else	
			    canvas.tickErrorRetry();	
    			
			frameTime = (int)(System.currentTimeMillis() - frameStart);
			if (frameTime <= 33L)
				try {
					Thread.sleep(33L - frameTime);
				} catch (InterruptedException _ex) {
				}
		}
	}
}
