/*
 * Runs a level-map screen in its own loop until the OK button is pressed. The constructor loads
 * the scene, button and pointer, places them relative to the GameMain offsets and starts the title
 * music if none is playing. Each frame it draws a scene animation chosen by the saved level and
 * glides the pointer toward that level's marker. It also masks the side margins and fades in a
 * translucent overlay, then paces itself to about 33 ms. A press ends the loop two frames later
 * and sets ScreenRunner.screenIndex to 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.ContinueScreen;
import com.fenvinix.title.GameMain;
import com.fenvinix.title.ScreenRunner;

public final class LevelMapScreen {
	private long frameTime;
	private long frameStartTime;
	private boolean finished;
	private GameMain game;
	private Graphics graphics;
	private int originX;
	private int originY;
	private Sprite2 scene;
	private Sprite okButton;
	private Sprite pointer;
	/**
	 * Marker positions relative to the scene origin, indexed by saved level, so savedLevel must
	 * lie in 0..5.
	 */
	private short[] pointerOffsetX = {
		255, 230, 150, 130, 70, 40
	};
	private short[] pointerOffsetY = {
		130, 200, 130, 250, 170, 250
	};

	private short pointerStepX;
	private short pointerStepY;

	/**
	 * One 480-pixel column of translucent black, filled in the constructor and drawn repeatedly to
	 * build the overlay.
	 */
	private int[] fadeframes = new int[480];

	private byte okButtonFrame = 1;
	private byte pressFrames;
	/**
	 * Number of overlay passes drawn this frame; it drops by one each frame, so the overlay
	 * lightens and is gone after five frames.
	 */
	private short fadeSteps = 5;

	public LevelMapScreen(GameMain game, Graphics g) {
		this.game = game;
		graphics = g;
		this.game.setFullScreenMode(true);
		this.frameTime = 30L;
		this.originX = GameMain.offsetX;
		this.originY = GameMain.offsetY;
		initBuffer(this.fadeframes, 0x77000000);

		this.scene = Sprite2.loadSprite("Int_01", "/file/newsprite/");
		this.okButton = this.game.spriteLoader.createSprite("/images/button/shb_ok.png", 1, 2);
		this.pointer = this.game.spriteLoader.createSpriteFromFile("/images/title/pointer.png");
		// The pointer starts on the previous level's marker so it can glide to the current one; at
		// level 0 it starts on its target.
		if (this.game.savedLevel > 0) {
			this.pointer.setPosition(this.originX + this.pointerOffsetX[this.game.savedLevel - 1],
					this.originY + this.pointerOffsetY[this.game.savedLevel - 1]);
		} else {
			this.pointer.setPosition(this.originX + this.pointerOffsetX[this.game.savedLevel],
					this.originY + this.pointerOffsetY[this.game.savedLevel]);
		}

		this.scene.setOffset(this.originX, this.originY);
		// Each level owns a block of six scene frames starting at savedLevel * 6; level 2 starts
		// at frame 12.
		this.scene.frameIndex = this.game.savedLevel * 6;
		// The button sits flush with the scene's right edge, 100 px above its bottom.
		this.okButton.setPosition(this.scene.offsetX + this.scene.getWidth() - this.okButton.getWidth(),
				this.scene.offsetY + this.scene.getHeight() - 100);

		// Music is started only when none is playing, so a track left running by an earlier screen
		// carries on.
		if (this.game.currentMusic == null) {
			this.game.currentMusic = new SoundPlayer("/sounds/title.mid", "audio/midi");
			this.game.currentMusic.loop(true);
			this.game.currentMusic.setVolume(GameMain.getVolume());
			this.game.currentMusic.play(1);
			this.game.currentSoundFile = "title.mid";
			this.game.currentSoundLoop = true;
			this.game.currentSoundEnabled = true;
		}

		System.gc();
	}

	public final void runLoop() {
		while (!this.finished) {
			this.frameStartTime = System.currentTimeMillis();
			// Only a press while the button still shows frame 1 counts, so a held pointer does not
			// restart the press sequence.
			if (GameMain.pointerDown && GameMain.pointerX > this.okButton.getX()
					&& GameMain.pointerX <= this.okButton.getX() + this.okButton.getWidth()
					&& GameMain.pointerY > this.okButton.getY()
					&& GameMain.pointerY <= this.okButton.getY() + this.okButton.getHeight()
					&& this.okButtonFrame == 1) {
				this.okButtonFrame = 0;
			}

			this.graphics.setColor(0, 0, 0);
			this.graphics.fillRect(0, 0, this.game.getWidth(), this.game.getHeight());
			// advance is called only while frameIndex is at most 4 + savedLevel * 6, which is 10
			// for level 1.
			if (this.scene.frameIndex <= 4 + this.game.savedLevel * 6) {
				this.scene.advance();
			}

			this.scene.paint(this.graphics);
			// the pointer moves half of the remaining distance to its target each frame
			this.pointer.setPosition(this.pointer.getX() + this.pointerStepX, this.pointer.getY() + this.pointerStepY);
			final short targetX = (short) (this.originX + this.pointerOffsetX[this.game.savedLevel]);
			final short targetY = (short) (this.originY + this.pointerOffsetY[this.game.savedLevel]);
			this.pointerStepX = (short) ((targetX - this.pointer.getX()) / 2);
			this.pointerStepY = (short) ((targetY - this.pointer.getY()) / 2);
			this.pointer.paint(this.graphics);
			this.okButton.setFrame(this.okButtonFrame);
			this.okButton.paint(this.graphics);

			// pressFrames goes 0, then 1; on the third frame after the press it is 2, so the
			// screen stops music and hands over to screen 5.
			if (this.okButtonFrame == 0) {
				if (this.pressFrames > 1) {
					this.finished = true;
					if (this.game.currentMusic != null) {
						this.game.currentMusic.stop();
						this.game.currentMusic = null;
					}

					System.gc();
					ScreenRunner.screenIndex = 5;
				}

				++this.pressFrames;
			}

			this.graphics.setColor(0, 0, 0);
			// The two bars, each originX wide, black out the margins left and right of the scene.
			this.graphics.fillRect(0, 0, this.originX, this.game.getHeight());
			this.graphics.fillRect(this.originX + this.scene.getWidth(), 0, this.originX, this.game.getHeight());

			// translucent overlay, drawn column by column over the 320 px design width (the host
			// throws for columns outside the canvas), fading out over the first frames
			for (int step = 0; step < this.fadeSteps; ++step) {
				for (int i = 0; i < 320; ++i) {
					this.graphics.drawRGB(this.fadeframes, 0, 1, this.originX + i, this.originY, 1, 480, true);
				}
			}

			if (this.fadeSteps > 0) {
				--this.fadeSteps;
			}

			this.game.flushGraphics();
			// When the app was hidden, the continue screen runs its own loop here before this loop
			// resumes.
			if (GameMain.wasHidden) {
				ContinueScreen continueScreen;
				(continueScreen = new ContinueScreen(this.game, this.graphics)).runLoop();
			} else {
				this.game.tickErrorRetry();
			}

			// The sleep tops each frame up to 33 ms; a 20 ms frame sleeps 13 ms, and a frame over
			// 33 ms does not sleep.
			this.frameTime = (int) (System.currentTimeMillis() - this.frameStartTime);
			if (this.frameTime <= 33L) {
				try {
					Thread.sleep(33L - this.frameTime);
				} catch (InterruptedException e) {
				}
			}
		}

	}

	/**
	 * Fills buffer with value, skipping the work when the first slot already holds it.
	 */
	private static void initBuffer(int[] buffer, int value) {
		if (buffer[0] != value) {
			for (int i = buffer.length - 1; i >= 0; --i) {
				buffer[i] = value;
			}
		}

	}
}
