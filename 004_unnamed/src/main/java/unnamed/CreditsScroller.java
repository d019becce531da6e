/*
 * Plays a blocking credits roll in which rows of text scroll up over a vertical colour gradient.
 * The roll ends when the last row has passed or a listed key is pressed. The constructor paints
 * the gradient once into an off-screen image and starts scrollOffset at half the screen height.
 * playCredits then repeats checkFinished, checkKeyInput, drawCredits and a sleep. drawCredits
 * places row n at height + n × font height − scrollOffset, adds 4 to the offset and flushes. The
 * rows are texts[0], texts[1], a version line, the remaining texts, one blank row, then the names.
 */
package unnamed;

import com.fenvinix.title.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 滚动显示游戏制作信息（credits）
public final class CreditsScroller {
	// 游戏数据对象，包含游戏中的各种数据
	public MainCanvas canvas;
	// 图形对象，用于绘制游戏界面
	public Graphics graphics;

	// 背景图像
	private Image background;

	// 滚动偏移量，用于控制滚动位置
	private short scrollOffset;
	// 判断是否结束
	private boolean finished;
	// 每帧延时（毫秒）
	private long frameDelay;

	// 构造函数，用于开始播放 credits
	public CreditsScroller(MainCanvas canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		
		// Full-screen mode is set before anything is sized, so createBackground and the starting
		// offset read the full-screen width and height.
		canvas.setFullScreenMode(true);
		// 初始化每帧延时、背景、滚动偏移量
		this.frameDelay = 33;
		this.createBackground();
		this.scrollOffset = (short) (canvas.getHeight()/2);
	}
	// 创建渐变背景，每 10 像素一条色带
	private void createBackground()
	{
		this.background = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Graphics g = this.background.getGraphics();

		// Builds height/10 + 1 bands of 10 px whose colour steps linearly from the creditsTop
		// values to the creditsBottom values. The height must be at least 10, or the divisor
		// height/10 is zero and the division throws ArithmeticException.
		for (int i = 0; i <= canvas.getHeight()/10; i++)
		{
			// Example: height 320 gives divisor 32. With top red 200 and bottom red 0, band 16
			// gets 200 − 16·200/32 = 100 and band 32 gets 0.
			g.setColor
			(
					(canvas.creditsTopRed - i*(canvas.creditsTopRed - canvas.creditsBottomRed)/(canvas.getHeight()/10)), 
					(canvas.creditsTopGreen - i*(canvas.creditsTopGreen - canvas.creditsBottomGreen)/(canvas.getHeight()/10)), 
					(canvas.creditsTopBlue - i*(canvas.creditsTopBlue - canvas.creditsBottomBlue)/(canvas.getHeight()/10))
					);
			g.fillRect(0, i*10, canvas.getWidth(), 10);
		}
	}
	// 播放 credits
	public final void playCredits() {
		// 开始播放 credits，直到完成
		while (!finished) {
			// 检查是否完成滚动
			checkFinished();

			// 检查按键输入
			checkKeyInput();

			// 绘制 credits
			drawCredits(this.graphics);

			// Interruption is ignored and the loop goes on. finished is tested only at the loop
			// head, so one more frame is drawn and slept after a key press sets it.
			try {
				// 休眠
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
				// do nothing
			}
		}

	}

	// 检查是否完成滚动
	private void checkFinished() {
		// Playback ends once scrollOffset passes the height plus all text and name rows and the
		// two rows left before the names. For example, height 320, 10 texts, 5 names and 16 px
		// font give 320 + 272 = 592, reached after 148 frames of 4 px.
		if (canvas.getHeight() + ((canvas.texts.length + canvas.names.length + 2) *
				this.graphics.getFont().getHeight()) -
				this.scrollOffset <= 0) {
			// 完成滚动，设置标志
			this.finished = true;
		}

	}

	// 检查按键输入
	private void checkKeyInput() {
		// Playback stops only when the returned value equals one of these codes exactly. Any other
		// value, including zero, leaves it running.
		switch (canvas.getKeyStates()) {
		// 软键、方向键、#、*、数字键 0-9 都结束播放
		case -7:
		case -6:
		case -5:
		case -4:
		case -3:
		case -2:
		case -1:
		case 35:
		case 42:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
			this.finished = true;

			break;
		default:
			// 其他情况，忽略
			break;
		}
	}

	// 绘制 credits
	private void drawCredits(Graphics g) {
		// 设置颜色黑色
		g.setColor(0, 0, 0);
		// 绘制背景图
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
		// 设置颜色白色
		g.setColor(255, 255, 255);

		// 绘制标题
		for (int i = 0; i < 2; i++) {
			// A row is drawn only while its top y lies between 10 px above the screen and the
			// bottom edge. With height 320, a 16 px font and offset 160, row 1 is at 320 + 16 −
			// 160 = 176 and is drawn.
			if (canvas.getHeight() +
					(i *g.getFont().getHeight()) -
					this.scrollOffset > -10 && canvas.getHeight() +
					(i *g.getFont().getHeight()) -
					this.scrollOffset < canvas.getHeight()) {
				g.drawString(canvas.texts[i], canvas.getWidth() / 2, canvas.getHeight() +
						(i *g.getFont().getHeight()) -
						this.scrollOffset, Graphics.HCENTER | Graphics.TOP);
			}

		}
		// Row 2 holds the version line, so texts from index 2 onward go to row i + 1 and the last
		// text lands on row texts.length.
		int versionOffset = 2;
		if (canvas.getHeight() +
				((versionOffset) *g.getFont().getHeight()) -
				this.scrollOffset > -10 && canvas.getHeight() +
				((versionOffset) *g.getFont().getHeight()) -
				this.scrollOffset < canvas.getHeight()) {
			g.drawString("版本："+ GameMidlet.instance.getAppProperty("MIDlet-Version"), canvas.getWidth() / 2, canvas.getHeight() +
					((versionOffset) *g.getFont().getHeight()) -
					this.scrollOffset, Graphics.HCENTER | Graphics.TOP);
		}
		
		// 绘制内容
		for (int i = (versionOffset); i < canvas.texts.length; i++) {
			if (canvas.getHeight() +
					((i + 1) *g.getFont().getHeight()) -
					this.scrollOffset > -10 && canvas.getHeight() +
					((i + 1) *g.getFont().getHeight()) -
					this.scrollOffset < canvas.getHeight()) {
				g.drawString(canvas.texts[i], canvas.getWidth() / 2, canvas.getHeight() +
						((i + 1)*g.getFont().getHeight()) -
						this.scrollOffset, Graphics.HCENTER | Graphics.TOP);
			}
		}

		// 绘制名单
		for (int i = 0; i < canvas.names.length; i++) {
			// Names start at row texts.length + 2, which leaves row texts.length + 1 blank. With
			// 10 texts, names[0] is on row 12.
			if (canvas.getHeight() +
					((canvas.texts.length + i + 2) *
							g.getFont().getHeight()) -
							this.scrollOffset > -10 &&
							canvas.getHeight() +
							((canvas.texts.length + i + 2) *g.getFont().getHeight()) -
							this.scrollOffset < canvas.getHeight()) {
				g.drawString(canvas.names[i], canvas.getWidth() / 2, canvas.getHeight() +
						(((canvas.texts.length + i) + 2)*g.getFont().getHeight()) -
						this.scrollOffset, Graphics.HCENTER | Graphics.TOP);
			}

		}

		// 滚动
		this.scrollOffset+=4;
		// 刷新
		canvas.flushGraphics();
	}
}
