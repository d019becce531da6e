package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import com.fenvinix.title.ScreenRunner;
import com.fenvinix.title.VolumeScreen;
import com.fenvinix.title.TitleCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Owns one play session: the constructor loads every sprite and the first stage, then gameLoop
 * runs until running becomes true. The state codes are 0 opening dialog, 1 stage play, 2 ending
 * dialog, 3 in-game menu, 4 retry or quit, 5 idle, 6 foreword scroll and 7 closing text after the
 * boss stage.
 */
public final class GameScreen {
	/**
	 * The loop runs while this is false. quitGame sets it to true to end the loop, and menu item 6
	 * sets it for the length of the volume screen.
	 */
	private boolean running;
	private TitleCanvas canvas;
	private Graphics graphics;

	// 게임플레이 상태 변수
	private Vector[] lanes; // 라인별로 대기 중인 좀비
	/**
	 * Zombies currently on screen. The spawner keeps this at maxEnemies or fewer, and finished
	 * zombies are removed at the start of each 200 ms tick.
	 */
	private Vector enemies; // 화면에 나온 좀비
	/**
	 * A fixed pool of 30 effects grouped by kind. findFreeBullet hands out an inactive entry of
	 * the requested kind and returns null when every entry of that kind is busy.
	 */
	private Effect[] bullets; // 총알/이펙트 풀
	private Random random = new Random(); // 흔들림과 스폰 위치를 위한 랜덤변수
	private Random spawnRandom = new Random(); // 스폰 라인, 반동, 아이템을 위한 랜덤변수
	private boolean shaking; // 화면 흔들림 상태변수
	private int shakeFrames; // 흔들림 프레임 카운트를 위한 상태변수
	private int shakeX;
	private int shakeY;
	private String stageName;

	// 화면별 그래픽 요소
	// 배경화면
	private Sprite background;
	// 실패화면
	private Sprite failSprite;
	private boolean failVisible;
	// 정답란
	private GameSprite[] answerButtons;
	// 스테이지 파일
	private String stageFile = "stage01";
	// 정답 히트를 위한 삼자리 어레이.
	private boolean[] answerHit = new boolean[3];
	// 정답별로 이어지는 스테이지 이름
	private String[] answerTexts = new String[3];
	// 보스파츠
	private GameSprite[] bossParts = new GameSprite[7];
	// 보스스테이지 상태변수
	private boolean bossStage;
	// 화면에 동시에 나올 수 있는 적 수
	private short maxEnemies;
	// 라인별 좀비 spawn 위치
	private short[][] lane0Spawns;
	private short[][] lane1Spawns;
	private short[][] lane2Spawns;
	private short[][] lane3Spawns;
	// 사운드 플레이어
	private SoundPlayer gunSound;
	private SoundPlayer musicPlayer;

	// 상태들
	private short state = 0;
	// 시간값
	private long now = 0;
	private long lastTickTime = 0;
	// 애니메이션 타이머
	private long lastAnimTime = 0;
	// 이동 타이머
	private long lastMoveTime = 0;
	// 프레임 시간
	private long frameStart = 0;
	private long frameEnd = 0;
	private long frameTime = 0;

	// 플레이어 UI 요소 위치 설정
	private int originX;
	private int originY;
	private int scrollX;
	private int scrollY;
	private GameSprite[] aimSprites;
	private GameSprite playerInterface;
	private int playerBarX;
	private int playerBarY;
	private GameSprite weaponSprite;
	private int[] ammo = new int[3];
	private int weaponIndex;
	private int weaponX;
	private int weaponY;
	private int bunkerX;
	private int bunkerAltX;
	private int bunkerY;
	// per weapon cooldown after a shot
	private int[] weaponCooldown = new int[3];
	private boolean[] weaponBusy = new boolean[3];
	private GameSprite bunkerSprite;
	private Sprite ammoDigits;
	private int[] ammoDigitFrames;
	private int ammoX;
	private int ammoY;
	private int ammoSpacing;
	private Sprite totalDigits;
	private int[] totalDigitFrames;
	private int totalX;
	private int totalY;
	private GameSprite lifeBar;
	private int lives;
	private int lifeBarX;
	private int lifeBarY;
	private GameSprite powerBar;
	private int powerBarX;
	private int powerBarY;
	private int powerLevel;
	private boolean superMode; // set while the full power bar is being used
	private short[][] sparkPositions = new short[50][2]; // 50 fixed locations on
															// screen where we'll
															// spawn spark effects
	private int sparkTick; // super mode stuff
	private boolean powerBlink;
	private int blinkCounter;

	// dialog bits
	private String[] dialogLines;
	private String[] secondDialogLines;
	private byte dialogIndex;
	private int textOffset;
	private int textBottom;
	private boolean stageDone;
	private boolean stageStarted;

	// menu bits
	private GameSprite menuSprite;
	private int menuX;
	private int menuY;
	private int menuSelection;
	private boolean menuActive;

	// ask to retry or quit after dying
	private GameSprite keepSprite;
	private int keepX;
	private int keepY;
	private int keepSelection;

	// Foreword
	private Sprite forewordSprite;
	private int forewordX;
	private int forewordY;

	// boss stage ending text
	private String[] warningLines;
	private int warningIndex;
	private GameSprite reloadAlert;
	private int alertX;
	private int alertY;
	private boolean reloadAlertVisible;
	private boolean reloadRequested;
	private int reloadFrame;
	private GameSprite emptyAlert;
	private boolean emptyAlertVisible;
	private GameSprite gameOverSprite;
	private int gameOverX;
	private int gameOverY;
	private boolean quitChosen;

	// item drops
	private GameSprite item1Sprite;
	private boolean item1Hit;
	private int item1StepX;
	private int item1StepY;
	private int item1Frame;
	private int item1TotalFrames;
	private boolean item1Flying;
	private GameSprite item2Sprite;
	private boolean item2Hit;
	private int item2StepX;
	private int item2StepY;
	private int item2Frame;
	private int item2TotalFrames;
	private boolean item2Flying;
	private boolean exitRequested = false;

	/**
	 * titleChoice 0 (new game) starts in state 6, the scrolling foreword; any other value goes
	 * straight to the opening dialog. A null stageFileName keeps the default "stage01".
	 */
	public GameScreen(TitleCanvas paramCanvas, Graphics paramGraphics,
			String stageFileName, int titleChoice) {
		canvas = paramCanvas;
		graphics = paramGraphics;

		if (stageFileName != null) {
			stageFile = stageFileName;
		}

		paramGraphics.setClip(0, 0, paramCanvas.getWidth(), paramCanvas
				.getHeight());

		// 기기별 화면 위치 변수설정
		if (TitleCanvas.screenWidth == 240) {

			// set up the screen and UI element locations
			originX = TitleCanvas.offsetX;
			originY = TitleCanvas.offsetY;

			// ammo digit spacing
			ammoSpacing = 10;
			playerBarX = originX + 150;
			playerBarY = originY;

			weaponX = playerBarX;
			weaponY = playerBarY - 3;

			ammoX = playerBarX + 23;
			ammoY = playerBarY;

			totalX = playerBarX + 46;
			totalY = playerBarY + 10;

			// 라이프바 위치 (lifebar)
			lifeBarX = playerBarX;
			lifeBarY = playerBarY;

			// 파워바 위치 (powerbar)
			powerBarX = playerBarX;
			powerBarY = playerBarY;

			// menu coords
			menuX = originX;
			menuY = originY + 233;

			keepX = originX + 190 - 160;
			keepY = originY + 110;

			// reload alerts
			alertX = originX + 240 - 160;
			alertY = originY + 180 - 57;

			forewordX = originX;
			forewordY = originY + 240;

			bunkerX = originX + 320 - 160;
			bunkerAltX = originX + 365 - 160;
			bunkerY = originY + 258;

			gameOverX = originX;
			gameOverY = originY + 90;
		} else if (TitleCanvas.screenWidth == 176) {

			// set up the screen and UI element locations
			originX = TitleCanvas.offsetX;
			originY = TitleCanvas.offsetY;
			// ammo digit spacing
			ammoSpacing = 8;

			playerBarX = originX + 150;
			playerBarY = originY;
			weaponX = playerBarX;
			weaponY = playerBarY - 3;
			ammoX = playerBarX + 23;
			ammoY = playerBarY;
			totalX = playerBarX + 46;
			totalY = playerBarY + 10;

			// 라이프바 위치 (lifebar)
			lifeBarX = playerBarX;
			lifeBarY = playerBarY;

			// 파워바 위치 (powerbar)
			powerBarX = playerBarX;
			powerBarY = playerBarY;

			// menu coords
			menuX = originX;
			menuY = originY + 145;

			keepX = originX + 190 - 160;
			keepY = originY + 110;

			// reload alerts
			alertX = originX + 240 - 160;
			alertY = originY + 180 - 57;

			forewordX = originX;
			forewordY = originY + 240;

			bunkerX = originX + 285 - 160;
			bunkerAltX = originX + 300 - 160;
			bunkerY = originY + 185;

			gameOverX = originX - 32;
			gameOverY = originY + 55;
		}

		// set up answer buttons
		answerButtons = new GameSprite[3];

		answerButtons[0] = GameSprite
				.load("b016", "/newsprite/");
		answerButtons[1] = GameSprite
				.load("b017", "/newsprite/");
		answerButtons[2] = GameSprite
				.load("b016", "/newsprite/");

		// The left and right plates sit at mid-height 136. The top plate is centred horizontally
		// at x 120. Transform 2 mirrors the left plate, which shares its image with the right one.
		answerButtons[0].setPosition(originX + answerButtons[0].getWidth(),
				originY + 136 - answerButtons[0].getHeight() / 2);
		answerButtons[0].setTransform(Sprite.TRANS_MIRROR);
		answerButtons[1].setPosition(originX + 120 - answerButtons[1].getWidth()
				/ 2, originY + answerButtons[1].getHeight());
		answerButtons[2].setPosition(originX + 240 - answerButtons[2].getWidth()
				- answerButtons[2].getWidth(), originY + 136
				- answerButtons[2].getHeight() / 2);

		answerButtons[0].visible = false;
		answerButtons[1].visible = false;
		answerButtons[2].visible = false;

		System.gc();

		// Must run after the answer buttons exist and before the music block below, because it
		// sets stageName, which that block reads. If the stage is the boss stage, loadStage
		// already switches to boss music.
		loadStage(stageFile);

		// load up boss stuff
		bossParts[0] = GameSprite
				.load("boss_body01", "/newsprite/");
		bossParts[0].visible = false;
		bossParts[0].setPosition(originX + 145, originY + 40);

		bossParts[1] = GameSprite
				.load("boss_body02", "/newsprite/");
		bossParts[1].visible = false;
		bossParts[1].setPosition(originX + 200, originY + 150);
		bossParts[2] = GameSprite
				.load("boss_body03", "/newsprite/");
		bossParts[2].visible = false;
		bossParts[2].setPosition(originX + 182, originY + 175);
		bossParts[3] = GameSprite
				.load("boss_body04", "/newsprite/");
		bossParts[3].visible = false;
		bossParts[3].setPosition(originX, originY + 15);
		bossParts[4] = GameSprite
				.load("boss_body05", "/newsprite/");
		bossParts[4].visible = false;
		bossParts[4].setPosition(originX, originY + 115);
		bossParts[5] = GameSprite
				.load("boss_body06", "/newsprite/");
		bossParts[5].visible = false;
		bossParts[5].setPosition(originX, originY + 150);
		bossParts[6] = GameSprite
				.load("boss_body07", "/newsprite/");
		bossParts[6].visible = false;
		bossParts[6].setPosition(originX + 70, originY + 115);

		System.gc();

		loadFailSprite();

		// create the aim sights, centered on the screen
		aimSprites = new GameSprite[3];

		aimSprites[0] = GameSprite
				.load("aimsmall", "/newsprite/");
		aimSprites[1] = GameSprite
				.load("aimmid", "/newsprite/");
		aimSprites[2] = GameSprite
				.load("aimbig", "/newsprite/");

		// All three sights start at the screen centre. For example, a 32x32 sight on a 240x320
		// screen goes to (104, 144).
		aimSprites[0].setPosition(
				TitleCanvas.screenWidth / 2 - aimSprites[0].getWidth() / 2,
				TitleCanvas.screenHeight / 2 - aimSprites[0].getHeight() / 2);
		aimSprites[1].setPosition(
				TitleCanvas.screenWidth / 2 - aimSprites[1].getWidth() / 2,
				TitleCanvas.screenHeight / 2 - aimSprites[1].getHeight() / 2);
		aimSprites[2].setPosition(
				TitleCanvas.screenWidth / 2 - aimSprites[2].getWidth() / 2,
				TitleCanvas.screenHeight / 2 - aimSprites[2].getHeight() / 2);

		System.gc();

		// set up the bullets and bullet numbers
		createBullets();

		// Must run before the ammoDigitFrames and totalDigitFrames assignments below, because it
		// allocates those arrays.
		createAmmoDisplay();

		// set up the weapon sprites,
		// lifebar and powerbar
		weaponSprite = GameSprite.load("weapon",
				"/newsprite/");
		weaponSprite.setPosition(weaponX, weaponY);

		bunkerSprite = GameSprite.load("b014", "/newsprite/");
		bunkerSprite.setPosition(bunkerX, bunkerY);

		lifeBar = GameSprite
				.load("lifebar", "/newsprite/");
		lifeBar.frame = 0;

		System.gc();
		lifeBar.setPosition(lifeBarX, lifeBarY);

		powerBar = GameSprite
				.load("powerbar", "/newsprite/");

		powerBar.frame = 0;

		System.gc();
		powerBar.setPosition(powerBarX, powerBarY);

		playerInterface = GameSprite.load(
				"playerinterface", "/newsprite/");
		playerInterface.setPosition(playerBarX, playerBarY);

		// scatter the spark spawn locations
		scatterSparks();

		// create our menu
		loadMenu();

		keepSprite = GameSprite.load("keep",
				"/newsprite/");
		keepSprite.setPosition(keepX, keepY);

		// foreword sheet
		loadForeword();

		reloadAlert = GameSprite
				.load("b021", "/newsprite/");
		reloadAlert.setPosition(alertX, alertY);
		reloadAlertVisible = false;
		reloadAlert.visible = reloadAlertVisible;

		emptyAlert = GameSprite
				.load("b022", "/newsprite/");
		emptyAlert.setPosition(alertX, alertY);
		emptyAlertVisible = false;
		emptyAlert.visible = emptyAlertVisible;

		gameOverSprite = GameSprite
				.load("b019", "/newsprite/");
		gameOverSprite.setPosition(gameOverX, gameOverY);
		gameOverSprite.visible = false;

		// item drops
		item1Sprite = GameSprite
				.load("item01", "/newsprite/");
		item1Sprite.visible = false;

		item2Sprite = GameSprite
				.load("item02", "/newsprite/");
		item2Sprite.visible = false;

		System.gc();

		// reset the game state
		reloadRequested = false;
		reloadFrame = 0;
		weaponCooldown[0] = 0;
		weaponCooldown[1] = 0;
		weaponCooldown[2] = 0;
		weaponBusy[0] = false;
		weaponBusy[1] = false;
		weaponBusy[2] = false;
		failVisible = false;
		warningIndex = 0;

		warningLines = new String[5];
		warningLines[0] = "Somethings coming!!!";
		warningLines[1] = "Crunching Sounds\u2026";
		warningLines[2] = "What the sound!!!";
		warningLines[3] = "Wh..what? impossible!!!";
		warningLines[4] = "Raaaaaaaa~~~~!!!!";

		keepSelection = 0;
		dialogIndex = 0;
		stageDone = false;
		stageStarted = false;
		textOffset = 0;
		textBottom = canvas.getHeight();

		// sound
		if (stageName.equals("stageboss")) {
			stopMusic();
			playMusic(1);
		} else {
			stopMusic();
			playMusic(0);
		}

		shakeFrames = 5;
		shakeX = random.nextInt(10);
		shakeY = random.nextInt(10);
		scrollX = 0;
		scrollY = 0;
		powerLevel = 0;
		superMode = false;
		powerBlink = false;
		blinkCounter = 0;

		// These starting counts are the magazine limits that the item pickups and the restart path
		// also use: 10 pistol, 25 shotgun, 20 bazooka.
		ammo[0] = 10;
		ammo[1] = 25;
		ammo[2] = 20;
		weaponIndex = 0;

		ammoDigitFrames[0] = 0;
		ammoDigitFrames[1] = 0;
		// Frames {1, 0} draw the total "10" for the pistol, matching selectWeapon(0).
		totalDigitFrames[0] = 1;
		totalDigitFrames[1] = 0;

		lives = 6;
		quitChosen = false;
		item2TotalFrames = 5;
		item1TotalFrames = 5;

		if (titleChoice == 0) {
			// start with the foreword
			state = 6;
		} else {
			state = 0;
		}
	}

	// ------------------------------------------------------------------------
	// Foreword in Start!
	private void loadForeword() {
		try {
			forewordSprite = new Sprite(
					Image.createImage("/images/foreword.png"));
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}
		// If the image fails to load, forewordSprite stays null and this call throws. The same
		// holds for the other image loaders below.
		forewordSprite.setPosition(forewordX, forewordY);
	} // end void method 'load foreword!'

	// ------------------------------------------------------------------------
	// 메뉴
	private void loadMenu() {
		menuSprite = GameSprite.load("b013",
				"/newsprite/");
		menuSprite.setPosition(menuX, menuY);
	} // end void method 'loadMenu'

	// ------------------------------------------------------------------------
	private void scatterSparks() {
		int randX;
		int randY;

		for (int i = 0; i < sparkPositions.length; i++) {
			// Spark spots are limited to the top-left quarter of the canvas. For example, on a
			// 240x320 canvas x falls in 0..119 and y in 0..159.
			randX = spawnRandom.nextInt(canvas.getWidth() / 2);
			randY = spawnRandom.nextInt(canvas.getHeight() / 2);

			sparkPositions[i][0] = (short) randX;
			sparkPositions[i][1] = (short) randY;
		}
	} // end scatterSparks

	// ------------------------------------------------------------------------
	private void loadFailSprite() {
		Image imgFail;
		try {
			imgFail = Image.createImage("/images/failnew.png");
			failSprite = new Sprite(imgFail);
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		failSprite.setPosition(originX, originY);
		failSprite.setVisible(failVisible);
	} // end void method 'load failed'

	// ------------------------------------------------------------------------
	private void loadStage(String paramStageFile) {
		DataFile stage = new DataFile(paramStageFile);
		try {
			Image imgStage = Image.createImage(stage.backgroundImage);
			background = new Sprite(imgStage);
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}
		background.setPosition(originX, originY);

		// set the stage name based on what we read in from the file
		stageName = stage.title;

		if (stageName.equals("stageboss")) {
			// boss stage
			bossStage = true;

			// 보스스테이지 음악으로 교체
			stopMusic();
			playMusic(1);
		} else {
			bossStage = false;
		}

		// grab our maximum enemy count
		maxEnemies = stage.maxZombies;

		// pick up the dialog lines too
		if (stage.openingDialog != null) {
			dialogLines = stage.openingDialog;
		}
		if (stage.closingDialog != null) {
			secondDialogLines = stage.closingDialog;
		}

		// generate our spawn points
		lane0Spawns = new short[stage.lane0Spawns.length][2];
		for (int i = 0; i < stage.lane0Spawns.length; i++) {
			lane0Spawns[i][0] = stage.lane0Spawns[i][0];
			lane0Spawns[i][1] = stage.lane0Spawns[i][1];
		}

		lane1Spawns = new short[stage.lane1Spawns.length][2];
		for (int i = 0; i < stage.lane1Spawns.length; i++) {
			lane1Spawns[i][0] = stage.lane1Spawns[i][0];
			lane1Spawns[i][1] = stage.lane1Spawns[i][1];
		}

		lane2Spawns = new short[stage.lane2Spawns.length][2];
		for (int i = 0; i < stage.lane2Spawns.length; i++) {
			lane2Spawns[i][0] = stage.lane2Spawns[i][0];
			lane2Spawns[i][1] = stage.lane2Spawns[i][1];
		}

		lane3Spawns = new short[stage.lane3Spawns.length][2];
		for (int i = 0; i < stage.lane3Spawns.length; i++) {
			lane3Spawns[i][0] = stage.lane3Spawns[i][0];
			lane3Spawns[i][1] = stage.lane3Spawns[i][1];
		}

		// create the lanes
		loadLanes(stage);

		// set the answer text
		answerTexts[0] = stage.nextStages[0];
		answerTexts[1] = stage.nextStages[2];
		answerTexts[2] = stage.nextStages[1];

	} // end void method 'load stage'

	// ------------------------------------------------------------------------
	// 스테이지 마다 적(좀비) 로딩
	private void loadLanes(DataFile data) {
		enemies = new Vector();
		lanes = new Vector[4];

		for (int i = 0; i < lanes.length; i++) {
			lanes[i] = new Vector();
		}

		Hashtable dataSharing = new Hashtable();
		InfoHeader hdr;

		for (int i = 0; i < 4; i++) {
			// a lane with an empty name has no zombies
			if (!data.laneZombieFiles[i].equals("")) {
				hdr = new InfoHeader(data.laneZombieFiles[i]);
				fillLane(lanes[i], dataSharing, data.laneZombieFiles[i], data.laneZombieCounts[i],
						hdr);
			}
		}

		System.gc();
	} // end void loadLanes

	// ------------------------------------------------------------------------
	private static void fillLane(Vector laneVector, Hashtable dataTable,
			String name, int count, InfoHeader myHeader) {
		int i;
		Zombie zombie = null;

		if (dataTable.containsKey(name)) {
			// Reuse the sample data for that enemy
			// get the sample data from the hashtable
			zombie = new Zombie((Zombie) dataTable.get(name));
			laneVector.addElement(zombie);
		} else {
			// Create a new type of enemy(좀비)
			zombie = new Zombie(myHeader);
			laneVector.addElement(zombie);
			dataTable.put(name, zombie);
		}

		// 복제(Clone) the sample Zombie for the rest of the lane
		for (i = 1; i < count; i++) {
			laneVector
					.addElement(new Zombie(zombie));
		}
	} // end method 'fillLane'

	// ------------------------------------------------------------------------
	// 총알/이펙트 풀 생성
	private void createBullets() {
		bullets = new Effect[30];

		// Each constructor argument is an effect kind. The pool holds 1 of kind 3 plus 8 copies of
		// kind 3 (bullets 22 to 29), 1 of kind 4 plus 8 copies (14 to 21), kind 5 at indices 2, 8
		// and 9, kind 6 at 3, 5, 6 and 7, kind 8 once at index 4, and kind 9 at 10 to 13.
		bullets[0] = new Effect(3);
		bullets[1] = new Effect(4);
		bullets[2] = new Effect(5);
		bullets[3] = new Effect(6);
		bullets[4] = new Effect(8);

		bullets[5] = new Effect(bullets[3]);
		bullets[6] = new Effect(bullets[3]);
		bullets[7] = new Effect(bullets[3]);
		bullets[8] = new Effect(bullets[2]);
		bullets[9] = new Effect(bullets[2]);
		bullets[10] = new Effect(9);

		bullets[11] = new Effect(bullets[10]);
		bullets[12] = new Effect(bullets[10]);
		bullets[13] = new Effect(bullets[10]);

		for (int i = 14; i < 22; i++) {
			bullets[i] = new Effect(bullets[1]);
		}
		for (int j = 22; j < 30; j++) {
			bullets[j] = new Effect(bullets[0]);
		}

		System.gc();
	} // end void method 'createBullets'

	// ------------------------------------------------------------------------
	private void createAmmoDisplay() {
		ammoDigitFrames = new int[2];
		totalDigitFrames = new int[2];
		Image imgDigits;
		try {
			imgDigits = Image.createImage("/images/bulletnumber.png");
			// Each strip is cut into 10 equal-width frames, so frame n draws digit n.
			ammoDigits = new Sprite(imgDigits, imgDigits.getWidth() / 10,
					imgDigits.getHeight());
			imgDigits = Image.createImage("/images/bulletnumtotal.png");
			totalDigits = new Sprite(imgDigits, imgDigits.getWidth() / 10,
					imgDigits.getHeight());

			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}
		ammoDigits.setPosition(ammoX, ammoY);
		totalDigits.setPosition(totalX, totalY);
	} // end method 'createAmmoDisplay'

	// ------------------------------------------------------------------------

	private void selectWeapon(int weaponNumber) {
		if (weaponNumber == 0) {
			// weapon 0
			weaponSprite.frame = 0;
			bunkerSprite.frame = 0;

			// 무기 총알 총량 표시 (10)
			totalDigitFrames[0] = 1;
			totalDigitFrames[1] = 0;
		} else if (weaponNumber == 1) {
			// weapon 1
			weaponSprite.frame = 1;
			bunkerSprite.frame = 1;

			// 무기 총알 총량 표시 (25)
			totalDigitFrames[0] = 2;
			totalDigitFrames[1] = 5;
		} else if (weaponNumber == 2) {
			// weapon 2
			weaponSprite.frame = 2;
			bunkerSprite.frame = 2;

			// 무기 총알 총량 표시 (20)
			totalDigitFrames[0] = 2;
			totalDigitFrames[1] = 0;
		}
	} // end method 'selectWeapon'

	// ------------------------------------------------------------------------
	// 실행 스테이지(메인)

	public final void gameLoop() {

		// Each pass runs three phases: a state update gated by timers, input handling, then a full
		// redraw and flush. The pass is padded to at least 30 ms.
		while (!running) {
			frameStart = System.currentTimeMillis();

			now = System.currentTimeMillis();

			if (state == 0) {
				// dialog/start mode
				if (now - lastTickTime > 200) {
					// An opening dialog whose first line is empty skips straight to play. If
					// dialogLines is null, this line throws.
					if (dialogLines[0].equals("")) {
						// start the level
						state = 1;
					}

					System.gc();
					lastTickTime = System.currentTimeMillis();
				}
			} else if (state == 1) {
				// 스테이지 메인
				if (now - lastTickTime > 200) {

					// 무기총알 부족할 경우 재장전 알림
					if (weaponIndex == 0) {
						emptyAlertVisible = false;

						if (ammo[weaponIndex] == 0) {
							reloadAlertVisible = true;
						} else {
							reloadAlertVisible = false;
						}
					} else if (weaponIndex == 1) {
						reloadAlertVisible = false;

						if (ammo[weaponIndex] == 0) {
							emptyAlertVisible = true;
						} else {
							emptyAlertVisible = false;
						}
					} else if (weaponIndex == 2) {
						reloadAlertVisible = false;

						if (ammo[weaponIndex] == 0) {
							emptyAlertVisible = true;
						} else {
							emptyAlertVisible = false;
						}
					}

					emptyAlert.visible = emptyAlertVisible;
					reloadAlert.visible = reloadAlertVisible;

					// reload time
					if (reloadRequested) {
						reloadFrame++;

						// The reload lock lasts 4 logic ticks, about 800 ms. During that time
						// aiming and firing are blocked.
						if (reloadFrame > 3) {
							reloadFrame = 0;
							reloadRequested = false;
						}
					}

					// ----------------------------------------------------------------
					// 보스 스테이지
					if (bossStage) {
						for (int i = 0; i < bossParts.length; i++) {
							// i never reaches 7 because the array has length 7, so every boss part
							// takes the nextFrame path.
							if (i == 7) {
								bossParts[i].animate(5L);
							} else {
								bossParts[i].nextFrame();
							}
						}

					} // end bossStages

					// remove finished enemies
					Zombie e;

					// The loop walks backwards so that removing an element does not skip the one
					// after it.
					for (int i = enemies.size() - 1; i >= 0; i--) {
						// get the current enemy
						e = (Zombie) enemies.elementAt(i);

						if (e.isFinished()) {
							enemies.removeElementAt(i);
						}
					}

					// do we need to spawn more enemies?
					if (!superMode && countEnemies() != 0) {
						// Keeps drawing random lanes until the screen holds maxEnemies or every
						// lane is empty. An empty lane just causes another draw, and the loop ends
						// because countEnemies() > 0 guarantees some lane is non-empty.
						while ((enemies.size() < maxEnemies)
								&& countEnemies() != 0) {
							// randomly select a lane
							int lane = spawnRandom.nextInt(4);

							// do we have any enemies to spawn?
							if (lanes[lane].size() > 0) {
								// yes! get the first enemy for that lane
								e = (Zombie) lanes[lane].firstElement();

								// randomly position this enemy at one of
								// the spawn points of this lane
								int randX;
								int randY;

								if (lane == 0) {
									int spawnPoint = random
											.nextInt(lane0Spawns.length);
									randX = lane0Spawns[spawnPoint][0];
									// The stored y marks the feet. For example, a point at y 250
									// with a 60 px zombie puts its top at 190.
									randY = lane0Spawns[spawnPoint][1]
											- e.getHeight();

									e.setPosition(originX + randX, originY
											+ randY);

								} else if (lane == 1) {
									int spawnPoint = random
											.nextInt(lane1Spawns.length);
									randX = lane1Spawns[spawnPoint][0];
									randY = lane1Spawns[spawnPoint][1]
											- e.getHeight();

									e.setPosition(originX + randX, originY
											+ randY);

								} else if (lane == 2) {
									int spawnPoint = random
											.nextInt(lane2Spawns.length);
									randX = lane2Spawns[spawnPoint][0];
									randY = lane2Spawns[spawnPoint][1]
											- e.getHeight();

									e.setPosition(originX + randX, originY
											+ randY);
								} else if (lane == 3) {
									int spawnPoint = random
											.nextInt(lane3Spawns.length);
									randX = lane3Spawns[spawnPoint][0];
									randY = lane3Spawns[spawnPoint][1]
											- e.getHeight();

									e.setPosition(originX + randX, originY
											+ randY);
								}

								if (!e.getName().equals("handright")) {
									e.getName().equals("handleft");
								}

								// maximum life on this enemy at spawn
								e.setHealth(e.maxHealth);

								// put this enemy onto the level
								enemies.addElement(e);

								lanes[lane].removeElementAt(0);
							}
						}
					} // end main spawn while
					// ------------------------------------------------------------------------
					// 모든 생명이 사라졌을때(스테이지)

					if (lives == 0 && !bullets[4].isActive()) {
						// clear the hit flashes of all zombies
						for (int i = 0; i < enemies.size(); i++) {
							e = (Zombie) enemies.elementAt(i);
							e.setCriticalFlash(false);
							e.setHitFlash(false);
						}

						// hide the item drops
						item1Sprite.visible = false;
						item2Sprite.visible = false;

						Cell.fade(canvas, graphics,
								new int[TitleCanvas.screenWidth], 30);

						stageDone = true;
					}

					// clear memory cache...
					System.gc();
					lastTickTime = System.currentTimeMillis();
				}

				// handle the weapon cooldowns
				else if (now - lastAnimTime > 100) {
					if (weaponBusy[0]) {
						weaponCooldown[0]++;

						// Cooldowns are counted in 100 ms ticks. The pistol and shotgun unlock
						// after 5 ticks (about 500 ms) and the bazooka after 7 (about 700 ms).
						if (weaponCooldown[0] > 4) {
							weaponCooldown[0] = 0;
							weaponBusy[0] = false;
						}
					}

					if (weaponBusy[1]) {
						weaponCooldown[1]++;

						if (weaponCooldown[1] > 4) {
							weaponCooldown[1] = 0;
							weaponBusy[1] = false;
						}
					}

					if (weaponBusy[2]) {
						weaponCooldown[2]++;

						if (weaponCooldown[2] > 6) {
							weaponCooldown[2] = 0;
							weaponBusy[2] = false;
						}
					}

					// animate the impact effects
					for (int i = 0; i < bullets.length; i++) {
						if (bullets[i].kind == 8) {
							bullets[i].update();
						}
					}

					lastAnimTime = System.currentTimeMillis();
				} // end animation time

				// handle move time --
				else if (now - lastMoveTime > 50) {

					// 맞춘 아이템이 플레이어 쪽으로 미끌어진다
					if (item1Flying && item1Frame <= item1TotalFrames) {
						item1Sprite.move(item1StepX, item1StepY);
						item1Frame++;

						if (item1Frame == item1TotalFrames + 1) {
							// 초기화
							item1Flying = false;
							item1Frame = 0;
							item1Sprite.visible = false;

							if (ScreenRunner.soundOn) {
								stopGunSound();
								playGunSound(33);
							}

							// 총알 증가(수)
							if (item1Sprite.frame == 0) {
								ammo[2] = ammo[2] + 5;
								ammo[2] = Math.min(ammo[2], 20);
							} else if (item1Sprite.frame == 1) {
								ammo[1] = ammo[1] + 5;
								ammo[1] = Math.min(ammo[1], 25);
							}
						}
					}
					if (item2Flying && item2Frame <= item2TotalFrames) {
						// 미끌어진다
						item2Sprite.move(item2StepX, item2StepY);
						item2Frame++;

						if (item2Frame == item2TotalFrames + 1) {

							item2Flying = false;
							item2Frame = 0;
							item2Sprite.visible = false;

							// Each heart pickup restores 2 lives, capped at 6.
							lives = lives + 2;

							// 플레이어 life max 갯수(6갯수)
							lives = Math.min(lives, 6);

							lifeBar.visible = true;
						}
					}

					if (superMode) {
						sparkTick++;

						// Drains the bar one level every 5 move ticks. It reaches 0 at tick 50,
						// about 2.5 s after activation.
						if (sparkTick == 5) {
							powerLevel = 9;
						} else if (sparkTick == 10) {
							powerLevel = 8;
						} else if (sparkTick == 15) {
							powerLevel = 7;
						} else if (sparkTick == 20) {
							powerLevel = 6;
						} else if (sparkTick == 25) {
							powerLevel = 5;
						} else if (sparkTick == 30) {
							powerLevel = 4;
						} else if (sparkTick == 35) {
							powerLevel = 3;
						} else if (sparkTick == 40) {
							powerLevel = 2;
						} else if (sparkTick == 45) {
							powerLevel = 1;
						} else if (sparkTick == 50) {
							powerLevel = 0;
						}

						// fire once per enemy on screen
						for (int i = 0; i < enemies.size(); i++) {
							// Fires once per on-screen zombie each move tick. Super mode skips
							// cooldown and ammo checks, and every fire() damages every zombie.
							fire();
						}

						// start firing sparks like crazy~
						if (sparkTick < sparkPositions.length) {
							int sparkIndex = spawnRandom.nextInt(50);

							// get the smoke reference
							Effect smokeFx = findFreeBullet(6);

							if (smokeFx != null) {
								smokeFx.setPosition(sparkPositions[sparkIndex][0],
										sparkPositions[sparkIndex][1]);
								smokeFx.setActive(true);
							}

							// and spark!!!
							Effect sparkFx = findFreeBullet(9);

							// the spark is centred on the smoke, so both need a free entry
							if (sparkFx != null && smokeFx != null) {
								sparkFx.setPosition(sparkPositions[sparkIndex][0]
										+ smokeFx.getWidth() / 2
										- sparkFx.getWidth() / 2,
										sparkPositions[sparkIndex][1]
												+ smokeFx.getHeight() / 2
												- sparkFx.getHeight() / 2);
								sparkFx.setActive(true);
							}
						} else if (sparkTick > sparkPositions.length) {
							// end super mode~
							sparkTick = 0;
							superMode = false;
						} // end if / else

					} // end superMode stuff

					// move the bullets in flight
					for (int i = 0; i < bullets.length; i++) {
						if (bullets[i].kind == 5 || bullets[i].kind == 6
								|| bullets[i].kind == 3
								|| bullets[i].kind == 4) {
							bullets[i].update();
						} else if (bullets[i].kind == 9) {
							bullets[i].step(7);
						}
					}
					lastMoveTime = System.currentTimeMillis();
				} // end move time

				// ----------------------------------------------------------------
				// 적 전멸시(클리어) 화면 전환

				if (countEnemies() == 0 && enemies.size() == 0 && !superMode
						&& !answerButtons[0].visible && !answerButtons[1].visible
						&& !answerButtons[2].visible) {
					// hide the item drops
					item1Sprite.visible = false;
					item2Sprite.visible = false;

					// do a fadeout and put us onto the next stage
					dialogIndex = 0;
					superMode = false;
					Cell.fade(canvas, graphics,
							new int[TitleCanvas.screenWidth], 30);

					stageDone = true;
				}
				// ----------------------------------------------------------------
			} else if (state == 2) {
				// 스테이지 엔딩 대화
				if (now - lastTickTime > 200) {
					// If the closing dialog's first line is empty, the answer plates appear right
					// away and play resumes.
					if (secondDialogLines[0].equals("")) {
						if (!answerTexts[0].equals("")) {
							answerButtons[0].visible = true;
						}
						if (!answerTexts[1].equals("")) {
							answerButtons[1].visible = true;
						}
						if (!answerTexts[2].equals("")) {
							answerButtons[2].visible = true;
						}

						// move back over to the stage
						state = 1;
					}

					// clean up memory
					System.gc();
					lastTickTime = System.currentTimeMillis();
				}
			} else if (state == 3) {
				// 게임 메뉴
				if (now - lastTickTime > 200) {
					// The loop body runs only once, with i = 0, which resets the menu transform.
					for (int i = 0; i < 1; i++) {
						menuSprite.setTransform(i);
					}

					// move to the current menu item
					menuSprite.frame = menuSelection;

					// clean up memory
					System.gc();
					lastTickTime = System.currentTimeMillis();
				}
			} else if (state == 4) {
				// -------------------------------
				// 다시시작 또는 종료
				// -------------------------------
				if (now - lastTickTime > 200) {
					// animate selection
					keepSprite.frame = keepSelection;

					if (quitChosen) {
						gameOverSprite.visible = true;
						keepSprite.visible = false;

						// Plays the game-over animation through to its last frame, then leaves the
						// game.
						if (gameOverSprite.frame != gameOverSprite.frames.length - 1) {
							gameOverSprite.nextFrame();
						} else {
							gameOverSprite.frame = gameOverSprite.frames.length - 1;
							quitChosen = false;

							// leave the game
							quitGame();
						}
					}

					// clean up memory
					System.gc();
					lastTickTime = System.currentTimeMillis();
				}
			} else if (state == 5) {
				// 무시 - 스테이지 상태
			} else if (state == 6) {
				if (now - lastTickTime > 200) {
					// The foreword ends once it has scrolled fully above originY, or earlier on
					// any key through advanceDialog.
					if (forewordSprite.getY()
							+ forewordSprite.getHeight() <= originY) {
						// go into start mode!
						state = 0;
					}

					// clean up memory
					System.gc();
					lastTickTime = System.currentTimeMillis();
				}
			} else if (state == 7) {
				// 보스 스테이지 이후 대화
				if (now - lastTickTime > 200) {
					if (warningIndex >= 3) {
						failVisible = true;
					}

					// clean up memory
					System.gc();
					lastTickTime = System.currentTimeMillis();
				}
			}

			// ----------------------------------------------------------------
			// 키 입력
			if (!stageDone) {
				scrollX = 0;
				scrollY = 0;
				// Arrow keys move the sight every frame while held. The switch below reacts to the
				// raw key code only when it is the sole value of getKeyStates.
				int gameAction = canvas.readRawKeys();

				// - 방향키(조건)-

				if (!superMode && !reloadRequested) {

					if ((gameAction & GameCanvas.UP_PRESSED) != 0) {
						moveAimUp();
					}

					if ((gameAction & GameCanvas.DOWN_PRESSED) != 0) {
						moveAimDown();
					}

					if ((gameAction & GameCanvas.RIGHT_PRESSED) != 0) {
						moveAimRight();
					}

					if ((gameAction & GameCanvas.LEFT_PRESSED) != 0) {
						moveAimLeft();
					}

				} // end if not superMode

				int keyState = canvas.getKeyStates();

				switch (keyState) {

				// key(키) 번호
				case -1:
					selectPrevMenu();
					advanceDialog();
					break;

				case -7:
					// 무기 교체
					if (state == 1 && !superMode) {
						if (weaponIndex == 0) {
							weaponIndex = 1;
							selectWeapon(1);
						} else if (weaponIndex == 1) {
							weaponIndex = 2;
							selectWeapon(2);
						} else if (weaponIndex == 2) {
							weaponIndex = 0;
							selectWeapon(0);
						}

					}

					break;

				case -2:
					// 메뉴
					selectNextMenu();
					advanceDialog();
					break;

				case -3:
					selectNextKeep();
					advanceDialog();
					break;

				case -4:
					// 다시시작 또는 종료
					selectPrevKeep();
					advanceDialog();
					break;

				case -5:
					advanceDialog();
					fire();
					break;

				case 55:
					advanceDialog();
					break;
				case 35:
					// # : use the full power bar
					if (state == 1 && powerLevel >= 10) {

						if (!answerButtons[0].visible
								&& !answerButtons[1].visible
								&& !answerButtons[2].visible) {
							blinkCounter = 0;
							powerBar.visible = true;
							superMode = true;

							if (ScreenRunner.soundOn) {
								stopGunSound();
								playGunSound(3);
							}

							// super mode uses the pistol
							weaponIndex = 0;
							selectWeapon(0);
						}
					}

					advanceDialog();

					break;
				case -6:
					// 메뉴 열기
					if (state == 1 && !menuActive) {
						if (menuSprite == null) {
							loadMenu();
						}

						// Menu entries are frames 5 to 7: 5 resume, 6 volume screen, 7 quit.
						menuSelection = 5;
						menuActive = true;

						state = 3;
					}

					break;

				case 50:
					moveAimUp();
					selectPrevMenu();
					advanceDialog();
					break;
				case 56:
					moveAimDown();
					selectNextMenu();
					advanceDialog();
					break;

				case 52:
					moveAimLeft();
					advanceDialog();
					selectNextKeep();
					break;

				case 54:
					moveAimRight();
					selectPrevKeep();
					advanceDialog();
					break;

				case 53:
					advanceDialog();
					fire();
					break;

				case 48:
					advanceDialog();
					break;

				case 51:
					advanceDialog();
					break;

				case 49:
					advanceDialog();
					break;

				case 57:
					// reload the pistol
					if (state == 1 && weaponIndex == 0) {
						if (!reloadRequested) {
							ammo[weaponIndex] = 10;
							if (ScreenRunner.soundOn) {
								// 사운드
								stopGunSound();
								playGunSound(33);
							}
							reloadRequested = true;
						}
					}
					advanceDialog();

					break;

				case 42:
					advanceDialog();
					break;
				default:
					break;
				}
			}

			// ----------------------------------------------------------------
			// CLEAR SCREEN
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

			// ----------------------------------------------------------------
			// draw the graphics for the current game state
			if (state == 0) {
				// 스테이지 시작 대화
				background.paint(graphics);
				drawFooter();

				graphics.setColor(0xffffff);

				if (dialogLines != null) {
					if (!stageDone) {
						drawText(dialogLines[dialogIndex]);
					}
				}

				if (stageDone) {
					advanceState();
				}
			} else if (state == 1) {
				// 스테이지 그리기
				// -ShakingPart-
				if (shaking) {
					shakeFrames--;
					shakeX = random.nextInt(40) - 20;
					shakeY = random.nextInt(40) - 20;

					if (shakeFrames == 0) {
						shaking = false;

						shakeFrames = 5;
					}

					background.setPosition(originX + shakeX, originY
							+ shakeY);
					background.paint(graphics);

					for (int i = 0; i < enemies.size(); i++) {
						Zombie e = (Zombie) enemies.elementAt(i);

						// The groups are painted back to front: hands, then rows 4, 3, 2 and 1, by
						// name suffix. Changing this order changes which zombies overlap others.
						if (e.getName().equals("handleft")
								|| e.getName().equals("handright")) {
							e.paintUnder(graphics);
							e.paint(graphics);
							e.paintOver(graphics);
						}
					}
					for (int i = 0; i < enemies.size(); i++) {
						Zombie e = (Zombie) enemies.elementAt(i);

						if (e.getName().equals("zombie44")
								|| e.getName().equals("bug54")
								|| e.getName().equals("bug64")
								|| e.getName().equals("bug74")
								|| e.getName().equals("bug84")) {
							e.paintUnder(graphics);
							e.paint(graphics);
							e.paintOver(graphics);
						}
					}
					for (int i = 0; i < enemies.size(); i++) {
						Zombie e = (Zombie) enemies.elementAt(i);

						if (e.getName().equals("zombie13")
								|| e.getName().equals("zombie23")
								|| e.getName().equals("zombie33")) {
							e.paintUnder(graphics);
							e.paint(graphics);
							e.paintOver(graphics);
						}
					}
					for (int i = 0; i < enemies.size(); i++) {
						Zombie e = (Zombie) enemies.elementAt(i);

						if (e.getName().equals("zombie42")
								|| e.getName().equals("bug52")
								|| e.getName().equals("bug62")
								|| e.getName().equals("bug72")
								|| e.getName().equals("bug82")) {
							e.paintUnder(graphics);
							e.paint(graphics);
							e.paintOver(graphics);
						}
					}
					for (int i = 0; i < enemies.size(); i++) {
						Zombie e = (Zombie) enemies.elementAt(i);

						if (e.getName().equals("zombie11")
								|| e.getName().equals("zombie21")
								|| e.getName().equals("zombie31")) {
							e.paintUnder(graphics);
							e.paint(graphics);
							e.paintOver(graphics);
						}
					}
				} else {
					shakeX = 0;
					shakeY = 0;

					background.setPosition(originX + shakeX, originY
							+ shakeY);
					background.paint(graphics);

					// 보스 파츠와 좀비 묶음 분류(z-indexing)
					if (bossStage) {
						for (int i = 0; i < bossParts.length; i++) {
							bossParts[i].visible = true;
							bossParts[i].paint(graphics);
						}
					}
					// ---------------------------------------------------handleft,
					// handright
					for (int i = 0; i < enemies.size(); i++) {
						Zombie e = (Zombie) enemies.elementAt(i);

						if (e.getName().equals("handleft")
								|| e.getName().equals("handright")) {
							e.paintUnder(graphics);
							e.paint(graphics);
							e.paintOver(graphics);
						}
					}
					// ---------------------------------------------------zombie44-
					// bug84
					for (int i = 0; i < enemies.size(); i++) {
						Zombie e = (Zombie) enemies.elementAt(i);

						if (e.getName().equals("zombie44")
								|| e.getName().equals("bug54")
								|| e.getName().equals("bug64")
								|| e.getName().equals("bug74")
								|| e.getName().equals("bug84")) {
							e.paintUnder(graphics);
							e.paint(graphics);
							e.paintOver(graphics);
						}
					}
					// ---------------------------------------------------zombie13-
					// zombie33
					for (int i = 0; i < enemies.size(); i++) {
						Zombie e = (Zombie) enemies.elementAt(i);

						if (e.getName().equals("zombie13")
								|| e.getName().equals("zombie23")
								|| e.getName().equals("zombie33")) {
							e.paintUnder(graphics);
							e.paint(graphics);
							e.paintOver(graphics);
						}
					}
					// ---------------------------------------------------zombie42-
					// bug82
					for (int i = 0; i < enemies.size(); i++) {
						Zombie e = (Zombie) enemies.elementAt(i);

						if (e.getName().equals("zombie42")
								|| e.getName().equals("bug52")
								|| e.getName().equals("bug62")
								|| e.getName().equals("bug72")
								|| e.getName().equals("bug82")) {
							e.paintUnder(graphics);
							e.paint(graphics);
							e.paintOver(graphics);
						}
					}
					// ---------------------------------------------------zombie11-
					// zombie31
					for (int i = 0; i < enemies.size(); i++) {
						Zombie e = (Zombie) enemies.elementAt(i);

						if (e.getName().equals("zombie11")
								|| e.getName().equals("zombie21")
								|| e.getName().equals("zombie31")) {
							e.paintUnder(graphics);
							e.paint(graphics);
							e.paintOver(graphics);
						}
					}

					// item drops
					item1Sprite.paint(graphics);
					item2Sprite.paint(graphics);

					bunkerSprite.setPosition(bunkerAltX, bunkerY);
					bunkerSprite.paint(graphics);

					// answer plates
					answerButtons[0].animate(33L);
					answerButtons[0].paint(graphics);

					answerButtons[1].animate(33L);
					answerButtons[1].paint(graphics);

					answerButtons[2].animate(33L);
					answerButtons[2].paint(graphics);

					// reload alerts
					reloadAlert.animate(33L);
					reloadAlert.paint(graphics);

					emptyAlert.animate(33L);
					emptyAlert.paint(graphics);

					playerInterface.paint(graphics);

					// total ammo of the current weapon
					totalDigits.setFrame(totalDigitFrames[0]);
					totalDigits.setPosition(totalX, totalY);
					totalDigits.paint(graphics);

					totalDigits.setFrame(totalDigitFrames[1]);
					totalDigits.setPosition(totalX + 5, totalY);
					totalDigits.paint(graphics);

					// 플레이어 피격 처리
					for (int i = 0; i < enemies.size(); i++) {
						Zombie e = (Zombie) enemies.elementAt(i);

						// Each recorded hit costs one life, clamped at 0. The flag is cleared so
						// the same hit is not counted again.
						if (e.hasHitPlayer()) {
							shaking = true;
							TitleCanvas.display.vibrate(200);

							// get an impact frame
							Effect impactFx = findFreeBullet(8);

							if (impactFx != null) {
								impactFx.setPosition(originX, originY);
								impactFx.setActive(true);
							}

							lives--;
							lives = Math.max(lives, 0);

							e.setHitPlayer(false);
						}
					}

					// life bar frame
					if (lives == 6) {
						lifeBar.frame = 0;
					} else if (lives == 5) {
						lifeBar.frame = 1;
					} else if (lives == 4) {
						lifeBar.frame = 2;
					} else if (lives == 3) {
						lifeBar.frame = 3;
					} else if (lives == 2) {
						lifeBar.frame = 4;
					} else if (lives == 1) {
						lifeBar.frame = 5;
					} else if (lives <= 0) {
						lifeBar.frame = 6;
					}

					lifeBar.paint(graphics);

					// blink the power bar when it is nearly full
					if (powerLevel == 10 && !superMode) {
						blinkCounter++;

						if ((blinkCounter % 15) == 0) {
							if (powerBlink) {
								powerBlink = false;
								powerBar.visible = powerBlink;
							} else {
								powerBlink = true;
								powerBar.visible = powerBlink;
							}
						}
					} else if (powerLevel == 8 && !superMode) {
						blinkCounter++;

						if ((blinkCounter % 25) == 0) {
							if (powerBlink) {
								powerBlink = false;
								powerBar.visible = powerBlink;
							} else {
								powerBlink = true;
								powerBar.visible = powerBlink;
							}
						}
					} else if (powerLevel == 9 && !superMode) {
						blinkCounter++;

						if ((blinkCounter % 20) == 0) {
							if (powerBlink) {
								powerBlink = false;
								powerBar.visible = powerBlink;
							} else {
								powerBlink = true;
								powerBar.visible = powerBlink;
							}
						}
					}

					if (powerLevel == 0) {
						powerBar.frame = 0;
					} else if (powerLevel == 1) {
						powerBar.frame = 1;
					} else if (powerLevel == 2) {
						powerBar.frame = 2;
					} else if (powerLevel == 3) {
						powerBar.frame = 3;
					} else if (powerLevel == 4) {
						powerBar.frame = 4;
					} else if (powerLevel == 5) {
						powerBar.frame = 5;
					} else if (powerLevel == 6) {
						powerBar.frame = 6;
					} else if (powerLevel == 7) {
						powerBar.frame = 7;
					} else if (powerLevel == 8) {
						powerBar.frame = 8;
					} else if (powerLevel == 9) {
						powerBar.frame = 9;
					} else if (powerLevel == 10) {
						powerBar.frame = 10;
					}

					powerBar.paint(graphics);

					// weapon
					weaponSprite.setPosition(weaponX, weaponY);
					weaponSprite.paint(graphics);

					// current ammo
					for (int i = 0; i < 3; i++) {
						if (weaponIndex == i) {
							// Splits the count into tens and units. For example, 25 shows frames 2
							// and 5.
							ammoDigitFrames[0] = ammo[weaponIndex] / 10;
							ammoDigitFrames[1] = ammo[weaponIndex] % 10;

							// draw the digits!
							ammoDigits.setFrame(ammoDigitFrames[0]);
							ammoDigits.setPosition(ammoX, ammoY);
							ammoDigits.paint(graphics);

							ammoDigits.setFrame(ammoDigitFrames[1]);
							ammoDigits.setPosition(ammoX
									+ ammoSpacing, ammoY);
							ammoDigits.paint(graphics);

							ammoDigits.paint(graphics);
						}
					}

					// draw the aimSprites based on selected weapon
					if (weaponIndex == 0) {
						aimSprites[0].paint(graphics);
					} else if (weaponIndex == 1) {
						aimSprites[1].paint(graphics);
					} else if (weaponIndex == 2) {
						aimSprites[2].paint(graphics);
					}

					// bullets and effects
					for (int i = 0; i < bullets.length; i++) {
						bullets[i].paint(graphics);
					}

					// 메뉴
					menuSprite.paint(graphics);

					// continue if the current stage is clear
					if (stageDone) {
						advanceState();
					}
				}

			} else if (state == 2) {
				// at end of stage
				background.paint(graphics);
				drawFooter();

				graphics.setColor(0xffffff);

				if (secondDialogLines != null) {
					if (!stageDone) {
						drawText(secondDialogLines[dialogIndex]);
					}
				}

				if (stageDone) {
					advanceState();
				}
			} else if (state == 3) {
				// in-game menu
				// paint the background and menu options
				background.paint(graphics);
				menuSprite.paint(graphics);
			} else if (state == 4) {
				// retry or quit
				keepSprite.paint(graphics);
				gameOverSprite.paint(graphics);
			} else if (state == 5) {
				// nothing here
			} else if (state == 6) {
				forewordSprite.move(0, -1);
				forewordSprite.paint(graphics);
			} else if (state == 7) {
				failSprite.setVisible(failVisible);
				failSprite.paint(graphics);
				drawFooter();

				graphics.setColor(0xffffff);

				drawText(warningLines[warningIndex]);

				if (stageDone) {
					advanceState();
				}
			} // end draw current gameState

			// update the gfx on screen
			canvas.flushGraphics();

			// calculate timing independence
			frameEnd = System.currentTimeMillis();
			frameTime = frameEnd - frameStart;
			// sleep if we are running too fast
			try {
				// Pads each pass to about 30 ms, roughly 33 frames per second. Slower passes are
				// not sleep-padded.
				if (frameTime < 30) {
					Thread.sleep((int) (30 - frameTime));
				}
			} catch (Exception exit) {
				exit.printStackTrace();
			}

		} // end running
	} // end gameloop

	// ------------------------------------------------------------------------
	private int countEnemies() {
		int enemyTally = 0;

		for (int i = 0; i < 4; i++) {
			enemyTally += lanes[i].size();
		}

		return enemyTally;
	}

	// ------------------------------------------------------------------------
	private void advanceState() {
		// put us at the next state
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.clearKey();

		if (state == 0) {
			// we were at the start of the level
			state = 1;
		} else if (state == 1) {
			// we were in the middle of the level
			if (lives != 0) {
				state = 2;
			} else {
				// stop that music
				stopMusic();

				// go to the retry screen
				state = 4;
			}
		} else if (state == 2) {
			// check if we were at the ending of a stage or of the game
			if (stageName.equals("stageboss")) {
				state = 7;
			} else {
				state = 1;
			}
		} else if (state == 7) {
			quitGame();
		}

		stageDone = false;
		textOffset = 0;
		textBottom = canvas.getHeight();
	}

	// ------------------------------------------------------------------------
	private Effect findFreeBullet(int entityType) {
		for (int i = 0; i < bullets.length; i++) {
			if (!bullets[i].isActive() && bullets[i].kind == entityType) {
				return bullets[i];
			}
		}

		return null;
	}

	// ------------------------------------------------------------------------
	private void advanceDialog() {
		if (state == 6) {
			state = 0;
		}

		if (state == 0 && !stageDone) {
			// Increments first, so the first press shows line 1. Reaching the array length fades
			// out and ends the dialog.
			dialogIndex++;

			// no more text to display?
			if (dialogLines == null) {
				// fade into the next phase
				Cell.fade(canvas, graphics,
						new int[TitleCanvas.screenWidth], 30);

				stageDone = true;
				dialogIndex = 0;

				return;
			}

			if (dialogIndex == dialogLines.length) {
				Cell.fade(canvas, graphics,
						new int[TitleCanvas.screenWidth], 30);

				stageDone = true;
				dialogIndex = 0;

				return;
			}
		} else if (state == 2 && !stageDone) {
			dialogIndex++;

			// no ending text to display?
			if (secondDialogLines == null) {
				state = 1;
				return;
			}
			if (dialogIndex == secondDialogLines.length) {
				if (!answerTexts[0].equals("")) {
					answerButtons[0].visible = true;
				}
				if (!answerTexts[1].equals("")) {
					answerButtons[1].visible = true;
				}
				if (!answerTexts[2].equals("")) {
					answerButtons[2].visible = true;
				}

				if (stageName.equals("stageboss")) {
					// fade the final story text
					Cell.fade(canvas, graphics,
							new int[TitleCanvas.screenWidth], 30);

					stageDone = true;

					return;
				}

				// set state to level state
				state = 1;
				return;
			}

		} else if (state == 7 && !stageDone) {
			warningIndex++;

			// Stops at the fourth of five lines because index 4 is never shown. State 7 shows the
			// fail image from index 3.
			if (warningIndex == warningLines.length - 1) {
				// do final fade
				Cell.fade(canvas, graphics,
						new int[TitleCanvas.screenWidth], 30);

				stageDone = true;
			}
		}
	} // end advanceDialog

	// ------------------------------------------------------------------------
	private void moveAimUp() {
		// only allow this if we're in forward shooty mode
		if (state == 1) {
			// scrollY ends at -5, because the -8 step is clamped to ±5. Each press therefore moves
			// the sight 5 px.
			scrollY = scrollY -= 8;
			scrollY = Math.min(Math.max(scrollY, -5), 5);

			// keep the sights inside the view
			if (aimSprites[0].y > originY) {
				aimSprites[0].move(0, scrollY);
			}

			if (aimSprites[1].y > originY) {
				aimSprites[1].move(0, scrollY);
			}

			if (aimSprites[2].y > originY) {
				aimSprites[2].move(0, scrollY);
			}

		}
	} // end moveAimUp

	// ------------------------------------------------------------------------
	private void moveAimDown() {
		// only allow this if we're in forward shooty mode
		if (state == 1) {
			scrollY = scrollY += 8;
			scrollY = Math.min(Math.max(scrollY, -5), 5);

			// 273 + offsetY is the lower edge of the play field. Only sights still above it can
			// move down.
			if (aimSprites[0].y + aimSprites[0].getHeight() < 273
					+ TitleCanvas.offsetY) {
				aimSprites[0].move(0, scrollY);
			}

			if (aimSprites[1].y + aimSprites[1].getHeight() < 273
					+ TitleCanvas.offsetY) {
				aimSprites[1].move(0, scrollY);
			}

			if (aimSprites[2].y + aimSprites[2].getHeight() < 273
					+ TitleCanvas.offsetY) {
				aimSprites[2].move(0, scrollY);
			}
		}
	} // end moveAimDown

	// ------------------------------------------------------------------------
	private void moveAimRight() {
		// only allow this if we're in forward shooty mode
		if (state == 1) {
			scrollX = scrollX += 8;
			scrollX = Math.min(Math.max(scrollX, -5), 5);

			if (aimSprites[0].x + aimSprites[0].getWidth() < canvas
					.getWidth()) {
				aimSprites[0].move(scrollX, 0);
			}

			if (aimSprites[1].x + aimSprites[1].getWidth() < canvas
					.getWidth()) {
				aimSprites[1].move(scrollX, 0);
			}

			if (aimSprites[2].x + aimSprites[2].getWidth() < canvas
					.getWidth()) {
				aimSprites[2].move(scrollX, 0);
			}
		}

	} // end moveAimRight

	// ------------------------------------------------------------------------
	private void moveAimLeft() {
		// only allow this if we're in forward shooty mode
		if (state == 1) {
			scrollX = scrollX -= 8;
			scrollX = Math.min(Math.max(scrollX, -5), 5);

			if (aimSprites[0].x > originX) {
				aimSprites[0].move(scrollX, 0);
			}

			if (aimSprites[1].x > originX) {
				aimSprites[1].move(scrollX, 0);
			}

			if (aimSprites[2].x > originX) {
				aimSprites[2].move(scrollX, 0);
			}
		}
	} // end moveAimLeft

	// ------------------------------------------------------------------------
	// system
	private void selectPrevMenu() {
		// Wraps between 5 and 7.
		if (state == 3 && menuActive) {
			// move up the selected menu item
			menuSelection--;

			if (menuSelection < 5) {
				menuSelection = 7;
			}
		}
	} // end selectPrevMenu

	// ------------------------------------------------------------------------
	// system
	private void selectNextMenu() {
		if (state == 3 && menuActive) {
			// move down the selected menu item
			menuSelection++;

			if (menuSelection > 7) {
				menuSelection = 5;
			}
		}
	} // end selectNextMenu

	// ------------------------------------------------------------------------
	private void selectNextKeep() {
		// only allow on the retry screen
		if (state == 4) {
			keepSelection++;

			if (keepSelection > 1) {
				keepSelection = 0;
			}
		}
	} // end selectNextKeep

	// ------------------------------------------------------------------------
	private void selectPrevKeep() {
		// only allow on the retry screen
		if (state == 4) {
			keepSelection--;

			if (keepSelection < 0) {
				keepSelection = 1;
			}
		}
	} // end selectPrevKeep

	// ------------------------------------------------------------------------
	private void fire() {
		if (state == 1) {
			Effect freeBullet;

			// the weapon needs ammo and must not be cooling down (super mode
			// always fires), and the player must not be reloading
			if ((ammo[weaponIndex] > 0 && !weaponBusy[weaponIndex] || superMode)
					&& !reloadRequested) {
				weaponBusy[weaponIndex] = true;

				if (superMode) {
					// super mode keeps the pistol loaded
					ammo[0] = 10;
				} else {
					// While answer plates show, shots cost no ammo and spawn no bullet, but they
					// still test against the plates.
					if (!answerButtons[0].visible
							&& !answerButtons[1].visible
							&& !answerButtons[2].visible) {
						// fire a shot !
						ammo[weaponIndex]--;
					}
				}

				if (weaponIndex == 0) {
					// pistol shot
					if (!answerButtons[0].visible
							&& !answerButtons[1].visible
							&& !answerButtons[2].visible) {

						freeBullet = findFreeBullet(5);

						centerBullet(freeBullet, aimSprites[weaponIndex]);

						if (!superMode) {
							// 총알 소리
							if (ScreenRunner.soundOn) {
								stopGunSound();
								playGunSound(0);
							}
						}
					}

					// pistol recoil
					if (superMode == false) {
						int crazyAim = spawnRandom.nextInt(5);

						if (aimSprites[0].y > originY) {
							aimSprites[0].move(0, -crazyAim);
						}

						if (aimSprites[1].y > originY) {
							aimSprites[1].move(0, -crazyAim);
						}

						if (aimSprites[2].y > originY) {
							aimSprites[2].move(0, -crazyAim);
						}
					}

				} else if (weaponIndex == 2) {
					// bazooka shot
					if (!answerButtons[0].visible
							&& !answerButtons[1].visible
							&& !answerButtons[2].visible) {

						freeBullet = findFreeBullet(6);

						centerBullet(freeBullet, aimSprites[weaponIndex]);

						// 총알 소리
						if (ScreenRunner.soundOn) {
							stopGunSound();
							playGunSound(2);
						}
					}
				} else if (weaponIndex == 1) {
					// shotgun shot
					int spreadX = spawnRandom.nextInt() % 40;

					// bullets are small and scattered
					if (!answerButtons[0].visible
							&& !answerButtons[1].visible
							&& !answerButtons[2].visible) {
						freeBullet = findFreeBullet(5);

						if (freeBullet != null) {
							freeBullet.setPosition(
									aimSprites[1].x
											+ aimSprites[1].getWidth()
											/ 2 - freeBullet.getWidth() / 2
											+ (spreadX / 3),
									aimSprites[1].y
											+ aimSprites[1].getHeight()
											/ 2 - freeBullet.getHeight() / 2 - 10);
							freeBullet.setActive(true);
						}

						freeBullet = findFreeBullet(5);

						if (freeBullet != null) {
							freeBullet.setPosition(
									aimSprites[1].x
											+ aimSprites[1].getWidth()
											/ 2 - freeBullet.getWidth() / 2
											+ (spreadX / 2),
									aimSprites[1].y
											+ aimSprites[1].getHeight()
											/ 2 - freeBullet.getHeight() / 2 - 30);
							freeBullet.setActive(true);
							freeBullet.setDelay(5);
						}

						freeBullet = findFreeBullet(5);

						if (freeBullet != null) {
							freeBullet.setPosition(
									aimSprites[1].x
											+ aimSprites[1].getWidth()
											/ 2 - freeBullet.getWidth() / 2
											+ (spreadX),
									aimSprites[1].y
											+ aimSprites[1].getHeight()
											/ 2 - freeBullet.getHeight() / 2 - 50);
							freeBullet.setActive(true);
							freeBullet.setDelay(6);
						}

						// 총알 소리
						if (ScreenRunner.soundOn) {
							stopGunSound();
							playGunSound(1);
						}
					}
				}

				// shoot an answer plate to pick the next stage
				if (answerButtons[0].visible) {
					// Plate hits always test the small sight's box (aimSprites[0]), whichever
					// weapon is selected.
					answerHit[0] = answerButtons[0].getCurrentFrame().intersects(
							aimSprites[0].x, aimSprites[0].y,
							aimSprites[0].getWidth(), aimSprites[0].getHeight(),
							answerButtons[0].x, answerButtons[0].y);

					// check for a hit
					if (answerHit[0]) {
						// next level
						String stageFile = answerTexts[0];

						// remember the chosen stage
						Effect.saveRecordString("bb", stageFile);

						loadStage(stageFile);

						answerHit[0] = false;
						answerButtons[0].visible = false;
						answerButtons[1].visible = false;
						answerButtons[2].visible = false;
					}
				}

				if (answerButtons[1].visible) {
					answerHit[1] = answerButtons[1].getCurrentFrame().intersects(
							aimSprites[0].x, aimSprites[0].y,
							aimSprites[0].getWidth(), aimSprites[0].getHeight(),
							answerButtons[1].x, answerButtons[1].y);

					// check for a hit
					if (answerHit[1]) {
						// next level
						String stageFile = answerTexts[1];

						// remember the chosen stage
						Effect.saveRecordString("bb", stageFile);

						loadStage(stageFile);

						answerHit[1] = false;
						answerButtons[0].visible = false;
						answerButtons[1].visible = false;
						answerButtons[2].visible = false;
					}
				}

				if (answerButtons[2].visible) {
					answerHit[2] = answerButtons[2].getCurrentFrame().intersects(
							aimSprites[0].x, aimSprites[0].y,
							aimSprites[0].getWidth(), aimSprites[0].getHeight(),
							answerButtons[2].x, answerButtons[2].y);

					// check for a hit
					if (answerHit[2]) {
						// next level
						String stageFile = answerTexts[2];

						// remember the chosen stage
						Effect.saveRecordString("bb", stageFile);

						loadStage(stageFile);

						answerHit[2] = false;
						answerButtons[0].visible = false;
						answerButtons[1].visible = false;
						answerButtons[2].visible = false;
					}
				}

				for (int i = 0; i < enemies.size(); i++) {
					Zombie e = (Zombie) enemies
							.elementAt(i);

					// skip zombies that are already dying
					if (e.getState() != e.dyingState) {
						if (weaponIndex == 2) {
							// bazooka: several random hits around the sight center
							int offsetX;
							int offsetY;
							int actualX;
							int actualY;
							int modifier = 0;
							int modifier2 = 0;
							int modifier3 = 0;

							// The bazooka rolls 6, 3 and 3 sample points in rings narrowing to
							// ±1/2, ±1/3 and ±1/4 of the sight. The modifier builds up inside each
							// ring, so later hits in a ring deal more damage.
							for (int j = 0; j < 6; j++) {
								offsetX = spawnRandom.nextInt()
										% aimSprites[2]
												.getWidth() / 2;
								offsetY = spawnRandom.nextInt()
										% aimSprites[2]
												.getHeight() / 2;
								actualX = aimSprites[2].x
										+ (aimSprites[2]
												.getWidth() / 2) + offsetX;
								actualY = aimSprites[2].y
										+ (aimSprites[2].getHeight() / 2)
										+ offsetY;

								e.checkHit(actualX, actualY, 1, 1);

								if (e.isHit() || e.isCriticalHit()) {
									modifier++;

									if (e.isCriticalHit()) {
										modifier++;
									}

									Effect bloodFx = findFreeBullet(4);

									if (bloodFx != null) {
										bloodFx.setPosition(
												actualX
														- bloodFx.getWidth() / 2,
												actualY - bloodFx.getHeight() / 2);
										bloodFx.setActive(true);
									}
								}

								e.damage(1 * modifier);
							}

							for (int j = 0; j < 3; j++) {
								offsetX = spawnRandom.nextInt()
										% aimSprites[2]
												.getWidth() / 3;
								offsetY = spawnRandom.nextInt()
										% aimSprites[2]
												.getHeight() / 3;
								actualX = aimSprites[2].x
										+ (aimSprites[2]
												.getWidth() / 2) + offsetX;
								actualY = aimSprites[2].y
										+ (aimSprites[2].getHeight() / 2)
										+ offsetY;

								e.checkHit(actualX, actualY, 1, 1);

								if (e.isHit() || e.isCriticalHit()) {
									modifier2++;

									if (e.isCriticalHit()) {
										modifier2++;
									}

									Effect bloodFx = findFreeBullet(4);

									if (bloodFx != null) {
										bloodFx.setPosition(
												actualX
														- bloodFx.getWidth() / 2,
												actualY - bloodFx.getHeight() / 2);
										bloodFx.setActive(true);
									}
								}

								e.damage(1 * modifier2);
							}

							for (int j = 0; j < 3; j++) {
								offsetX = spawnRandom.nextInt()
										% aimSprites[2]
												.getWidth() / 4;
								offsetY = spawnRandom.nextInt()
										% aimSprites[2]
												.getHeight() / 4;
								actualX = aimSprites[2].x
										+ (aimSprites[2]
												.getWidth() / 2) + offsetX;
								actualY = aimSprites[2].y
										+ (aimSprites[2].getHeight() / 2)
										+ offsetY;

								e.checkHit(actualX, actualY, 1, 1);

								if (e.isHit() || e.isCriticalHit()) {
									modifier3++;

									if (e.isCriticalHit()) {
										modifier3++;
									}

									Effect bloodFx = findFreeBullet(4);

									if (bloodFx != null) {
										bloodFx.setPosition(
												actualX
														- bloodFx.getWidth() / 2,
												actualY - bloodFx.getHeight() / 2);
										bloodFx.setActive(true);
									}
								}

								e.damage(1 * modifier3);
							}
						} else {

							// check for collision of aim and enemy
							e.checkHit(aimSprites[weaponIndex].x,
									aimSprites[weaponIndex].y,
									aimSprites[weaponIndex].getWidth(),
									aimSprites[weaponIndex].getHeight());

							// check for a hit
							if (e.isHit() || e.isCriticalHit()) {
								if (weaponIndex == 0) {
									if (e.isCriticalHit()) {
										e.damage(2);
									} else {
										e.damage(1);
									}
								} else if (weaponIndex == 1) {
									if (e.isCriticalHit()) {
										e.damage(6);
									} else {
										e.damage(3);
									}
								}

								// get an impact flash
								Effect impactFx = findFreeBullet(3);

								if (impactFx != null) {
									// The impact flash is always centred on the small sight.
									impactFx.setPosition(aimSprites[0].x
											+ (aimSprites[0].getWidth() / 2)
											- impactFx.getWidth() / 2,
											aimSprites[0].y
													+ (aimSprites[0].getHeight() / 2)
													- impactFx.getHeight() / 2);
									impactFx.setActive(true);
								}
							}
						}

						// super mode hits every zombie
						if (superMode) {
							e.setCriticalFlash(true);
							e.setHitFlash(true);

							e.damage(1);
						}

						// ---------------------------------------
						// 아이템을 맞추면 플레이어 쪽으로 날아간다
						// Item 1 (총알 증가)
						if (item1Sprite.visible && !item1Flying) {
							item1Hit = item1Sprite.getCurrentFrame()
									.intersects(
											aimSprites[weaponIndex].x,
											aimSprites[weaponIndex].y,
											aimSprites[weaponIndex].getWidth(),
											aimSprites[weaponIndex].getHeight(),
											item1Sprite.x, item1Sprite.y);

							// check for a hit
							if (item1Hit) {
								// compute stepping info
								item1StepX = ((playerInterface.x + (playerInterface
										.getWidth() / 2)) - item1Sprite.x)
										/ item1TotalFrames;
								item1StepY = ((playerInterface.y + (playerInterface
										.getHeight() / 2)) - item1Sprite.y)
										/ item1TotalFrames;

								item1Flying = true;
							}
						}

						// Item2 (Life bar)
						if (item2Sprite.visible && !item2Flying) {
							item2Hit = item2Sprite.getCurrentFrame()
									.intersects(
											aimSprites[weaponIndex].x,
											aimSprites[weaponIndex].y,
											aimSprites[weaponIndex].getWidth(),
											aimSprites[weaponIndex].getHeight(),
											item2Sprite.x, item2Sprite.y);

							// check for a hit
							if (item2Hit) {
								// compute stepping info
								item2StepX = ((playerInterface.x + (playerInterface
										.getWidth() / 2)) - item2Sprite.x)
										/ item2TotalFrames;
								item2StepY = ((playerInterface.y + (playerInterface
										.getHeight() / 2)) - item2Sprite.y)
										/ item2TotalFrames;

								item2Flying = true;
							}
						}

						// the zombie died
						if (e.getHealth() <= 0) {
							if (e.isCriticalHit()) {
								e.setCriticalHit(false);
							}

							e.setState(e.dyingState);

							// maybe drop an item
							int rewardChance = spawnRandom.nextInt(5);

							if (countEnemies() > 3) {
								if (rewardChance != 0) {
									// Item1 (ammo)
									if (!superMode && !item1Flying
											&& !item2Sprite.visible) {
										int doPowerRandom = spawnRandom
												.nextInt(5);

										if (doPowerRandom != 0
												&& doPowerRandom != 1) {
											item1Sprite.visible = false;

											item1Hit = false;
										} else {
											if (doPowerRandom == 0) {
												item1Sprite.frame = 0;
											} else if (doPowerRandom == 1) {
												item1Sprite.frame = 1;
											}

											// position it
											item1Sprite.setPosition(e.getX()
													+ e.getWidth() / 2
													- item1Sprite.getWidth()
													/ 2, originY
													+ 273
													- item1Sprite.getHeight());

											item1Sprite.visible = true;
										}
									}
								} else if (rewardChance == 0 && !superMode
										&& !item2Flying && !item1Sprite.visible) {
									// Item2 (life)
									int doPowerRandom = spawnRandom.nextInt(5);

									if (doPowerRandom != 4
											&& doPowerRandom != 3) {
										item2Sprite.visible = false;

										item2Hit = false;
									} else {
										// position it
										item2Sprite.setPosition(e.getX()
												+ e.getWidth() / 2
												- item2Sprite.getWidth()
												/ 2, originY
												+ 273
												- item2Sprite.getHeight());

										item2Sprite.visible = true;
									}
								}
							}

							// fill the power bar
							if (powerLevel <= 9 && !superMode) {
								// Each kill has a 1 in 2 chance to add one power level, up to 10.
								rewardChance = spawnRandom.nextInt(2);

								if (rewardChance != 0) {
									powerLevel++;
								}
							}

						} else if (e.getHealth() > 0) {
							if (e.isHit() || e.isCriticalHit()) {
								e.setState(e.hurtState);
							}
						}

						// show the hit
						if (e.isHit()) {
							e.setHitFlash(true);
						} else if (e.isCriticalHit()) {
							e.setCriticalFlash(true);
						}
					}
				}
			}
		} else if (state == 2) {
			// nothing to do in dialog mode
		} else if (state == 3) {
			// in-game menu

			if (menuSelection == 5) {
				menuSprite.setTransform(0);

				// move back to the stage
				menuSprite.frame = 0;
				menuActive = false;
				state = 1;
			} else if (menuSelection == 6) {
				// Sets running to true around the volume screen. The loop is not running at that
				// point, because fire is called from inside it, and running is then reset so the
				// loop continues.
				running = true;

				// run the sub screen, then resume
				VolumeScreen volumeScreen = new VolumeScreen(canvas,
						graphics, musicPlayer);
				volumeScreen.runLoop();

				running = false;
			} else if (menuSelection == 7) {

				// exit the Game immediately
				quitGame();
			}
		} else if (state == 4) {
			// -------------------------------
			// 다시시작 또는 종료
			// -------------------------------
			if (keepSelection == 0) {
				// restart the current stage
				if (ScreenRunner.soundOn) {
					stopGunSound();
					playGunSound(2);
				}

				reloadRequested = false;
				reloadFrame = 0;

				loadStage(stageName);
				keepSelection = 0;

				if (stageName.equals("stageboss")) {
					bossStage = true;
				} else {
					bossStage = false;
				}

				dialogIndex = 0;
				stageDone = false;
				stageStarted = false;
				textOffset = 0;
				textBottom = canvas.getHeight();

				// reset scrolling and shaking
				shakeFrames = 5;
				shakeX = random.nextInt(10);
				shakeY = random.nextInt(10);

				scrollX = 0;
				scrollY = 0;

				// reset the player's stats
				powerLevel = 0;
				superMode = false;

				// full ammo
				ammo[0] = 10;
				ammo[1] = 25;
				ammo[2] = 20;

				// use the pistol
				weaponIndex = 0;
				selectWeapon(0);

				// reset ammo digits
				ammoDigitFrames[0] = 0;
				ammoDigitFrames[1] = 0;

				totalDigitFrames[0] = 1;
				totalDigitFrames[1] = 0;

				// provide full health
				lives = 6;

				blinkCounter = 0;
				powerBlink = false;

				item2TotalFrames = 5;
				item1TotalFrames = 5;

				// stage music
				if (stageName.equals("stageboss")) {
					stopMusic();
					playMusic(1);
				} else {
					stopMusic();
					playMusic(0);
				}

				lifeBar.visible = true;
				powerBar.visible = true;

				state = 1;
			} else {
				if (keepSelection == 1) {
					if (ScreenRunner.soundOn) {
						stopGunSound();
						playGunSound(2);
					}

					quitChosen = true;
				}
			}
		}
	} // end fire

	// ------------------------------------------------------------------------
	private static void centerBullet(Effect fx, GameSprite gun) {
		if (fx != null) {
			fx.setPosition(
					gun.x + (gun.getWidth() / 2) - (fx.getWidth() / 2),
					gun.y + (gun.getHeight() / 2) - (fx.getHeight() / 2));

			// set the bullet to active
			fx.setActive(true);
		}
	} // end void method 'centerBullet'

	// ------------------------------------------------------------------------
	// 게임 종료
	private void quitGame() {
		running = true;
		stopMusic();
		stopGunSound();

		System.gc();

		ScreenRunner.state = 3;
	}

	// ------------------------------------------------------------------------
	// 아래쪽 대화 영역 지우기
	private void drawFooter() {
		graphics.setColor(0x000000);
		graphics.fillRect(
				0,
				canvas.getHeight()
						- (canvas.getHeight() / 5),
				canvas.getWidth(), canvas.getHeight());
	}

	// ------------------------------------------------------------------------
	// draw the text in the footer, wrapping at the screen edge
	private void drawText(String paramText) {
		int i = 0;
		int textX = 0;
		int textRow = 0;
		for (i = 0; i < paramText.length(); i++) {
			// Wraps before a character would cross the right edge, up to height/19 rows. Rows are
			// 19 px apart, starting at the top of the bottom fifth of the screen.
			if (textRow < (canvas.getHeight() / 19)
					&& textX >= canvas.getWidth()
							- graphics.getFont().charWidth(
									paramText.charAt(i))) {
				textRow += 1;
				textX = 0;
			}

			graphics.drawChar(paramText.charAt(i), textX,
					canvas.getHeight()
							- (canvas.getHeight() / 5) + 19
							* textRow, Graphics.TOP | Graphics.LEFT);
			textX += graphics.getFont()
					.charWidth(paramText.charAt(i));
		}
	}

	// ------------------------------------
	// 사운드 플레이어
	// ------------------------------------------------------------------------
	// 효과음 재생
	private void playGunSound(int paramSfx) {
		if (gunSound == null) {
			// Only one effect sound exists at a time. While one is held, new requests are ignored,
			// which is why callers call stopGunSound first. Codes 0 to 2 are shots, 3 is the power
			// hit, and 11, 22 and 33 are reloads.
			if (paramSfx == 2) {
				gunSound = new SoundPlayer(
						"/sounds/gun1.wav", "audio/x-wav");
				gunSound.setLooping(false);
				gunSound.setVolume(TitleCanvas.getVolume());
				gunSound.play(1);
			} else if (paramSfx == 1) {
				gunSound = new SoundPlayer(
						"/sounds/gun2new.wav", "audio/x-wav");
				gunSound.setLooping(false);
				gunSound.setVolume(TitleCanvas.getVolume());
				gunSound.play(1);
			} else if (paramSfx == 0) {
				gunSound = new SoundPlayer(
						"/sounds/gun3.wav", "audio/x-wav");
				gunSound.setLooping(false);
				gunSound.setVolume(TitleCanvas.getVolume());
				gunSound.play(1);
			} else if (paramSfx == 33) {
				gunSound = new SoundPlayer(
						"/sounds/gun1reload.wav", "audio/x-wav");
				gunSound.setLooping(false);
				gunSound.setVolume(TitleCanvas.getVolume());
				gunSound.play(1);
			} else if (paramSfx == 11) {
				gunSound = new SoundPlayer(
						"/sounds/gun2reload.wav", "audio/x-wav");
				gunSound.setLooping(false);
				gunSound.setVolume(TitleCanvas.getVolume());
				gunSound.play(1);
			} else if (paramSfx == 22) {
				gunSound = new SoundPlayer(
						"/sounds/gun3reload.wav", "audio/x-wav");
				gunSound.setLooping(false);
				gunSound.setVolume(TitleCanvas.getVolume());
				gunSound.play(1);
			} else if (paramSfx == 3) {
				gunSound = new SoundPlayer(
						"/sounds/powerhit.wav", "audio/x-wav");
				gunSound.setLooping(false);
				gunSound.setVolume(TitleCanvas.getVolume());
				gunSound.play(1);
			}
		}
	} // end playGunSound

	// ------------------------------------------------------------------------
	private void playMusic(int paramType) {
		if (musicPlayer == null) {
			if (paramType == 0) {
				musicPlayer = new SoundPlayer("/sounds/ingame.mid",
						"audio/midi");
				musicPlayer.setLooping(true);
				musicPlayer.setVolume(TitleCanvas.getVolume());
				musicPlayer.play(1);

			} else if (paramType == 1) {
				musicPlayer = new SoundPlayer("/sounds/boss.mid",
						"audio/midi");
				musicPlayer.setLooping(true);
				musicPlayer.setVolume(TitleCanvas.getVolume());
				musicPlayer.play(1);
			} else if (paramType == 2) {
				musicPlayer = new SoundPlayer(
						"/sounds/title.mid", "audio/midi");
				musicPlayer.setLooping(true);
				musicPlayer.setVolume(TitleCanvas.getVolume());
				musicPlayer.play(1);
			}
		}
	}

	// ------------------------------------------------------------------------
	// 효과음 정지
	private void stopGunSound() {
		if (gunSound != null) {
			gunSound.stop();
			gunSound = null;
			System.gc();
		}
	} // end stopGunSound

	// ------------------------------------------------------------------------
	private void stopMusic() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer = null;
			System.gc();
		}
	}
} // end class definition
