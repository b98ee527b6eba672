/*
 * Runs one race of a pseudo-3D motorbike game on a 176 by 204 canvas. run loads the current
 * track's curve tables and sprites and sets loaded, resetRace restores per-race state, and each
 * unpaused paint call advances the simulation by one frame and draws it. The key handlers only set
 * flags such as steering, moving, nitroActive and paused, and paint reads them on its next call.
 * Within paint the order is engine level, steering, background, segment progress, acceleration,
 * off-road test, rivals, road, obstacles, bike, dashboard, end of race and countdown, so each step
 * sees what earlier steps changed in the same frame. The rival bikes, the roadside sprites, the
 * menu canvas and the display are reached through midlet; when a race ends, paint sets the menu
 * canvas's screenState and makes that canvas current.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BikeRaceCanvas extends Canvas implements Runnable {
	/**
	 * Owner through which the three rival bikes, the four roadside sprites, the menu canvas and
	 * the display are reached; rival2 and rival3 are only touched when rivalCount allows them.
	 */
	XBike_M2 midlet;
	/**
	 * Fixed at 176 by the constructor; several bounds in paint use the literal 176 instead, so
	 * both must change together.
	 */
	int screenWidth;
	private int screenHeight;
	/**
	 * Sum of raceScore over every finished race; resetRace leaves it alone, so it carries across
	 * stages.
	 */
	int totalScore = 0;
	/**
	 * Track 1, 2 or 3. It picks the images, curve tables, sky and grass colours, checkpoint
	 * segments and obstacleChance, and a win with three rivals moves it on.
	 */
	int trackType;
	/**
	 * Number of rival bikes in play, 1 to 3; every rival2 and rival3 access in this class is
	 * guarded by it.
	 */
	int rivalCount;
	/**
	 * Acceleration phase counter. It counts down from 18 while accelerating, and its band sets how
	 * fast stepCounter grows; below 1 the bike reaches fullSpeed. Leaving the road sets it to 16
	 * and a crash to 32, and while stopping it climbs until 9 halts the bike.
	 */
	private int speedUpCounter;
	/**
	 * Largest bend size for the current frame, set to 14 minus curveDepth when the halving curve
	 * offset first reaches 0 in drawRoad.
	 */
	private int curveLimit;
	/**
	 * 0 draws a straight road, while 1 and 2 shift the road in opposite directions; it is copied
	 * from curveTypes each time a new segment starts.
	 */
	private int curveType;
	/**
	 * Incremented once per unpaused paint; its parity and remainders pace blinking, the countdown,
	 * the clock, nitro drain and rival drift.
	 */
	int frameCount;
	/**
	 * Reset to curveProgress at the start of each frame and halved by drawRoad on its perspective
	 * rows, so the far rows shift most.
	 */
	int curveOffset;
	/**
	 * Screen row of road row 0; drawRoad paints 88 rows downward from it.
	 */
	private int roadTop;
	int roadWidth;
	/**
	 * Movement accumulator: each paint adds to it, and at 10 or more it is zeroed and
	 * curveProgress takes one step.
	 */
	private int stepCounter;
	/**
	 * Index into curveTypes and curveLengths, 0 to 22; passing segment 22 ends the race.
	 */
	int segmentIndex;
	/**
	 * Bike tilt from -12 to 12; drawBike maps each band of two onto one of seven sprites or their
	 * flipped versions.
	 */
	int lean;
	/**
	 * Horizontal offset added to every road, obstacle and checkpoint x. Steering moves it one way,
	 * curves push it 7 per frame the other way, and its size decides when the bike is off the
	 * road.
	 */
	int roadShift;
	/**
	 * Shift applied to the three background tiles; steering moves it one pixel per frame while on
	 * the road.
	 */
	private int backgroundScroll;
	/**
	 * Count of frames the left key has been held, gaining 4 per frame with nitro; it picks how far
	 * roadShift moves, and keyReleased clears it.
	 */
	private int leftSteerTime;
	private int rightSteerTime;
	private int obstacleSide;
	private int obstacleType;
	/**
	 * Position within the current segment. It climbs by 10 per step (20 with nitro) up to the
	 * segment length, then falls back to 0, where the next segment starts, so each segment is
	 * driven through twice its length.
	 */
	int curveProgress;
	/**
	 * Extra row shift on curves that begins once the halved offset reaches 0; within one drawRoad
	 * call it dips and then comes back.
	 */
	int curveBend;
	private int curveDepth;
	/**
	 * Gate animation frame from 0 to 38; drawCheckpoint shows the gate below 20, and reaching 38
	 * marks the gate done.
	 */
	private int checkpointDistance;
	/**
	 * Sideways drift of the current obstacle from its lane x, negative in the left lane; obstacleY
	 * is its drift down from y 114.
	 */
	int obstacleX;
	private int obstacleY;
	/**
	 * Life counter of the current obstacle: 0 while idle, then counted up to 20 as it approaches.
	 * Its bands choose the sprite, the drift step and the frames in which it can touch the bike.
	 */
	private int obstacleTimer;
	/**
	 * Offset of the wheel streak line in drawBike; it wraps to 0 at 20 when upright or at 14 at
	 * full lean.
	 */
	private int wheelAnim;
	/**
	 * Drain units one full nitro tank holds; nitroUsed gains one every 4 frames of nitro.
	 */
	private int nitroDuration;
	private int nitroUsed;
	/**
	 * Seconds shown at the top. drawNumber lowers it by 1 every 10 frames, each checkpoint adds
	 * 30, and at 0 or below paint ends the race.
	 */
	int timeLeft;
	int blockStage;
	/**
	 * Needle tip offset from a point 18 px left of centre on the bottom row, set for each
	 * rpmLevel.
	 */
	private int needleX;
	private int needleY;
	/**
	 * X offset of the yellow marker on the progress bar, which runs from x 5 to 55. It grows by 1
	 * when a segment turns back and again when it ends, so 23 segments give 46.
	 */
	private int progressMarker;
	/**
	 * 1 plus the number of rivals ahead; recomputed each frame until the race is over.
	 */
	int playerPosition;
	/**
	 * Engine step from 0 to 11. updateSpeedometer moves it one step per frame toward the band of
	 * the current phase and maps it to the needle and a speed ceiling.
	 */
	private int rpmLevel;
	/**
	 * X origins of the three background tiles before backgroundScroll is added; paint keeps a
	 * hidden tile parked one tile width from the visible ones.
	 */
	private int middleBackgroundX;
	private int leftBackgroundX;
	private int rightBackgroundX;
	private int backgroundWidth;
	/**
	 * Start lights show 3, 2 and 1, then go at 0, each held for 15 frames; below 0 the race
	 * starts.
	 */
	private int countdown;
	/**
	 * Shown speed, moved by 2 per frame toward the ceiling of the current rpmLevel.
	 */
	private int speed;
	/**
	 * Frames since the race ended; the result is applied only on the frame where it reaches 51.
	 */
	int endTimer;
	/**
	 * Value handed to the menu canvas's engine sound each frame.
	 */
	private int engineLevel;
	/**
	 * Modulus of the obstacle roll. Only rolls of 1 or 2 spawn, so an idle frame spawns with
	 * chance 2 in 20 on track 1 and 2 in 10 on the others.
	 */
	private int obstacleChance;
	/**
	 * Points from nitro pickups at 100 each; checkpointScore gains 500 per checkpoint, and both
	 * feed raceScore at the end.
	 */
	int bonusScore;
	int checkpointScore;
	int raceScore;
	/**
	 * Curve direction per segment, 23 entries; run replaces it with the track's table, and
	 * curveLengths at the same index gives that segment's length.
	 */
	int[] curveTypes;
	private int[] curveLengths;
	/**
	 * Per-track tables: each curve entry pairs with the length at the same index, and both hold 23
	 * entries to match the 23 segments paint counts.
	 */
	private int[] track1Curves = {0, 1, 2, 0, 1, 0, 2, 1, 0, 0, 1, 0, 0, 2, 0, 2, 0, 1, 0, 2, 0, 0, 1};
	private int[] track1Lengths = {250, 25, 100, 75, 220, 100, 150, 125, 200, 150, 125, 125, 100, 250, 75, 175, 125, 150, 100, 75,
			25, 125, 275};
	private int[] track2Curves = {0, 2, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 1};
	private int[] track2Lengths = {250, 250, 75, 100, 220, 100, 125, 150, 200, 125, 125, 150, 100, 25, 75, 150, 175, 125, 100, 75,
			25, 125, 275};
	private int[] track3Curves = {0, 1, 2, 0, 0, 1, 0, 2, 0, 2, 1, 0, 2, 0, 1, 2, 0, 1, 0, 0, 0, 2, 1};
	private int[] track3Lengths = {250, 100, 25, 220, 75, 150, 100, 200, 125, 125, 150, 100, 250, 125, 175, 75, 150, 125, 75, 100,
			125, 25, 275};
	/**
	 * While true, paint only draws the pause button and its text, so all race state stays frozen.
	 */
	private boolean paused = false;
	boolean unusedFlag = false;
	/**
	 * Set at the end of run once the images have been handled.
	 */
	boolean loaded;
	private boolean raceStarted;
	/**
	 * True from the first accelerate key after the countdown until stopping lets speedUpCounter
	 * reach 9.
	 */
	boolean moving;
	/**
	 * Flipped by paint and read by drawRoad to swap the colours of the row bands, which makes the
	 * road appear to scroll.
	 */
	private boolean stripePhase;
	boolean fullSpeed;
	/**
	 * Set when time runs out or a lost race reaches the finish gate; the bike then slows to a
	 * halt.
	 */
	boolean stopping;
	/**
	 * Per-frame bend state for drawRoad: bendStarted once the offset has halved to 0, and
	 * bendReturning once curveBend starts moving back.
	 */
	private boolean bendStarted;
	private boolean bendReturning;
	/**
	 * False while curveProgress climbs and true while it falls back to 0; while true, the arrow
	 * for the next segment is shown.
	 */
	private boolean curveExiting;
	/**
	 * Set when the grass on that side covers the whole bike. While set, steering further that way
	 * no longer moves the road, and the bike cannot stay at full speed.
	 */
	private boolean offRoadLeft;
	private boolean offRoadRight;
	/**
	 * True when no gate is shown; cleared at each checkpoint segment and at the finish.
	 */
	private boolean checkpointDone;
	/**
	 * Set by hitting a road block; the bike blinks and accelerates again from speedUpCounter 32
	 * until the band that clears it.
	 */
	private boolean crashed;
	/**
	 * Allows the roadside sprites to be drawn; it turns on when the first sprite is reset and off
	 * when all four have finished.
	 */
	private boolean spritesActive;
	boolean nitroActive;
	/**
	 * nitroCollected marks the current pickup as taken; nitroAvailable means the tank is full and
	 * the nitro key works.
	 */
	private boolean nitroCollected;
	private boolean nitroAvailable;
	/**
	 * True from a successful obstacle roll until obstacleTimer reaches 20.
	 */
	private boolean obstacleVisible;
	private boolean middleVisible;
	private boolean leftVisible;
	private boolean rightVisible;
	/**
	 * Makes the 30 second bonus happen once per gate; it is set true at the finish, so the finish
	 * gate gives no bonus.
	 */
	private boolean checkpointReached;
	boolean raceOver;
	private boolean won;
	/**
	 * Holds "", "left" or "right", set by the key handlers and compared against the same literals;
	 * obstacleLane works the same way for the obstacle's lane.
	 */
	private String steering = "";
	String obstacleLane = "";
	private Image farImage;
	private Image backgroundImage;
	Image bikeImage;
	private Image bikeFrame1;
	private Image bikeFrame2;
	private Image bikeFrame3;
	private Image bikeFrame4;
	private Image bikeFrame5;
	private Image bikeFrame6;
	private Image bikeFrame7;
	private Image flippedBikeFrame2;
	private Image flippedBikeFrame3;
	private Image flippedBikeFrame4;
	private Image flippedBikeFrame5;
	private Image flippedBikeFrame6;
	private Image flippedBikeFrame7;
	private Image lookBackImage;
	private Image flippedLookBackImage;
	private Image winImage;
	private Image blockImage;
	private Image blockFrame1;
	private Image blockFrame2;
	private Image blockFrame2a;
	private Image blockFrame3;
	private Image shadowImage;
	private Image leanShadowImage;
	private Image flippedLeanShadowImage;
	private Image nitroPickupImage;
	private Image nitroPickup4;
	private Image nitroPickup3;
	private Image nitroPickup2;
	private Image nitroPickup1;
	private Image unitImage;
	private Image nitroInactiveImage;
	private Image nitroActiveImage;
	private Image nitroFlameImage;
	private Image rpmMeterImage;
	private Image speedometerImage;
	private Image checkpointFrame1;
	private Image checkpointFrame2;
	private Image checkpointFrame3;
	private Image checkpointFrame4;
	private Image checkpointFrame5;
	private Image checkpointFrame6;
	private Image checkpointFrame7;
	private Image checkpointFrame8;
	private Image checkpointFrame9;
	private Image digit0;
	private Image digit1;
	private Image digit2;
	private Image digit3;
	private Image digit4;
	private Image digit5;
	private Image digit6;
	private Image digit7;
	private Image digit8;
	private Image arrowImage;
	private Image digit9;
	private Image flippedArrowImage;
	private Image goImage;
	private Image startImage1;
	private Image startImage2;
	private Image startImage3;
	private Image speedDigit0;
	private Image speedDigit1;
	private Image speedDigit2;
	private Image speedDigit3;
	private Image speedDigit4;
	private Image speedDigit5;
	private Image speedDigit6;
	private Image speedDigit7;
	private Image speedDigit8;
	private Image speedDigit9;
	private Image mphImage;
	private Random random = new Random();

	/**
	 * Sets the starting state for track 1 with one rival; the images and track tables are filled
	 * in later by run.
	 */
	BikeRaceCanvas(XBike_M2 midlet) {
		this.midlet = midlet;
		screenWidth = 176;
		screenHeight = 204;
		// Sized to the 23 segments only until run points these fields at the chosen track's
		// tables.
		curveTypes = new int[23];
		curveLengths = new int[23];
		speedUpCounter = 18;
		curveOffset = 1;
		roadTop = 120;
		roadWidth = 70;
		curveType = 0;
		nitroDuration = 20;
		roadShift = -30;
		timeLeft = 30;
		checkpointDone = true;
		countdown = 3;
		trackType = 1;
		rivalCount = 1;
		obstacleChance = 20;
	}

	/**
	 * Loads the background pair and curve tables for trackType on every call, but each shared
	 * sprite only while its field is still null, so later calls reuse them. bikeImage, blockImage
	 * and nitroPickupImage get their first frames at the end.
	 */
	public final void run() {
		try {
			if (trackType == 1) {
				farImage = Image.createImage("/mountfujiyama.png");
				backgroundImage = Image.createImage("/bgmount.png");
				curveTypes = track1Curves;
				curveLengths = track1Lengths;
				// Track 1 tiles are 182 px wide and start at -84, 98 and 280, one tile width
				// apart; tracks 2 and 3 use 176 px tiles at -176, 0 and 176.
				backgroundWidth = 182;
				middleBackgroundX = 98;
				leftBackgroundX = -84;
				rightBackgroundX = 280;
			} else if (trackType == 2) {
				farImage = Image.createImage("/shan1.png");
				backgroundImage = Image.createImage("/shan2.png");
				curveTypes = track2Curves;
				curveLengths = track2Lengths;
				backgroundWidth = 176;
				middleBackgroundX = 0;
				leftBackgroundX = -176;
				rightBackgroundX = 176;
			} else if (trackType == 3) {
				farImage = Image.createImage("/bombay1.png");
				backgroundImage = Image.createImage("/bombay2.png");
				curveTypes = track3Curves;
				curveLengths = track3Lengths;
				backgroundWidth = 176;
				middleBackgroundX = 0;
				leftBackgroundX = -176;
				rightBackgroundX = 176;
			}
			if (bikeFrame1 == null)
				bikeFrame1 = Image.createImage("/bike1.png");
			if (bikeFrame2 == null)
				bikeFrame2 = Image.createImage("/bike2.png");
			if (bikeFrame3 == null)
				bikeFrame3 = Image.createImage("/bike3.png");
			if (bikeFrame4 == null)
				bikeFrame4 = Image.createImage("/bike4.png");
			if (bikeFrame5 == null)
				bikeFrame5 = Image.createImage("/bike5.png");
			if (bikeFrame6 == null)
				bikeFrame6 = Image.createImage("/bike6.png");
			if (bikeFrame7 == null)
				bikeFrame7 = Image.createImage("/bike7.png");
			if (flippedBikeFrame2 == null)
				flippedBikeFrame2 = Image.createImage("/f_bike2.png");
			if (flippedBikeFrame3 == null)
				flippedBikeFrame3 = Image.createImage("/f_bike3.png");
			if (flippedBikeFrame4 == null)
				flippedBikeFrame4 = Image.createImage("/f_bike4.png");
			if (flippedBikeFrame5 == null)
				flippedBikeFrame5 = Image.createImage("/f_bike5.png");
			if (flippedBikeFrame6 == null)
				flippedBikeFrame6 = Image.createImage("/f_bike6.png");
			if (flippedBikeFrame7 == null)
				flippedBikeFrame7 = Image.createImage("/f_bike7.png");
			if (checkpointFrame1 == null)
				checkpointFrame1 = Image.createImage("/check1.png");
			if (checkpointFrame2 == null)
				checkpointFrame2 = Image.createImage("/check2.png");
			if (checkpointFrame3 == null)
				checkpointFrame3 = Image.createImage("/check3.png");
			if (checkpointFrame4 == null)
				checkpointFrame4 = Image.createImage("/check4.png");
			if (checkpointFrame5 == null)
				checkpointFrame5 = Image.createImage("/check5.png");
			if (checkpointFrame6 == null)
				checkpointFrame6 = Image.createImage("/check6.png");
			if (checkpointFrame7 == null)
				checkpointFrame7 = Image.createImage("/check7.png");
			if (checkpointFrame8 == null)
				checkpointFrame8 = Image.createImage("/check8.png");
			if (checkpointFrame9 == null)
				checkpointFrame9 = Image.createImage("/check9.png");
			if (digit0 == null)
				digit0 = Image.createImage("/0.png");
			if (digit1 == null)
				digit1 = Image.createImage("/1.png");
			if (digit2 == null)
				digit2 = Image.createImage("/2.png");
			if (digit3 == null)
				digit3 = Image.createImage("/3.png");
			if (digit4 == null)
				digit4 = Image.createImage("/4.png");
			if (digit5 == null)
				digit5 = Image.createImage("/5.png");
			if (digit6 == null)
				digit6 = Image.createImage("/6.png");
			if (digit7 == null)
				digit7 = Image.createImage("/7.png");
			if (digit8 == null)
				digit8 = Image.createImage("/8.png");
			if (digit9 == null)
				digit9 = Image.createImage("/9.png");
			if (speedDigit0 == null)
				speedDigit0 = Image.createImage("/n10.png");
			if (speedDigit1 == null)
				speedDigit1 = Image.createImage("/n01.png");
			if (speedDigit2 == null)
				speedDigit2 = Image.createImage("/n02.png");
			if (speedDigit3 == null)
				speedDigit3 = Image.createImage("/n03.png");
			if (speedDigit4 == null)
				speedDigit4 = Image.createImage("/n04.png");
			if (speedDigit5 == null)
				speedDigit5 = Image.createImage("/n05.png");
			if (speedDigit6 == null)
				speedDigit6 = Image.createImage("/n06.png");
			if (speedDigit7 == null)
				speedDigit7 = Image.createImage("/n07.png");
			if (speedDigit8 == null)
				speedDigit8 = Image.createImage("/n08.png");
			if (speedDigit9 == null)
				speedDigit9 = Image.createImage("/n09.png");
			if (lookBackImage == null)
				lookBackImage = Image.createImage("/lookback.png");
			if (flippedLookBackImage == null)
				flippedLookBackImage = Image.createImage("/f_lookback.png");
			if (nitroPickup4 == null)
				nitroPickup4 = Image.createImage("/unitnitro4.png");
			if (nitroPickup3 == null)
				nitroPickup3 = Image.createImage("/unitnitro3.png");
			if (nitroPickup2 == null)
				nitroPickup2 = Image.createImage("/unitnitro2.png");
			if (nitroPickup1 == null)
				nitroPickup1 = Image.createImage("/unitnitro1.png");
			if (blockFrame1 == null)
				blockFrame1 = Image.createImage("/block1.png");
			if (blockFrame2 == null)
				blockFrame2 = Image.createImage("/block2.png");
			if (blockFrame2a == null)
				blockFrame2a = Image.createImage("/block2a.png");
			if (blockFrame3 == null)
				blockFrame3 = Image.createImage("/block3.png");
			if (goImage == null)
				goImage = Image.createImage("/go.png");
			if (startImage1 == null)
				startImage1 = Image.createImage("/start1.png");
			if (startImage2 == null)
				startImage2 = Image.createImage("/start2.png");
			if (startImage3 == null)
				startImage3 = Image.createImage("/start3.png");
			if (nitroInactiveImage == null)
				nitroInactiveImage = Image.createImage("/unitnitrodeactive.png");
			if (nitroActiveImage == null)
				nitroActiveImage = Image.createImage("/unitnitro.png");
			if (winImage == null)
				winImage = Image.createImage("/win.png");
			if (speedometerImage == null)
				speedometerImage = Image.createImage("/speedometer.png");
			if (arrowImage == null)
				arrowImage = Image.createImage("/arrowturn.png");
			if (flippedArrowImage == null)
				flippedArrowImage = Image.createImage("/f_arrowturn.png");
			if (shadowImage == null)
				shadowImage = Image.createImage("/shado1.png");
			if (leanShadowImage == null)
				leanShadowImage = Image.createImage("/shado2.png");
			if (flippedLeanShadowImage == null)
				flippedLeanShadowImage = Image.createImage("/f_shado2.png");
			if (unitImage == null)
				unitImage = Image.createImage("/unit.png");
			if (rpmMeterImage == null)
				rpmMeterImage = Image.createImage("/rpmmeter.png");
			if (nitroFlameImage == null)
				nitroFlameImage = Image.createImage("/nitro1.png");
			if (mphImage == null)
				mphImage = Image.createImage("/mph.png");
			bikeImage = bikeFrame1;
			blockImage = blockFrame1;
			nitroPickupImage = nitroPickup4;
		} catch (Exception exception) { }
		// Set after the try, whether or not an image failed to load.
		loaded = true;
	}

	/**
	 * Runs when this canvas becomes visible and drops the menu canvas's image references so their
	 * memory can be reclaimed during the race; the pause branch of paint reloads buttonImage
	 * itself when needed.
	 */
	public final void showNotify() {
		if (midlet.menuCanvas.selectImage != null) {
			midlet.menuCanvas.selectImage = null;
		}
		if (midlet.menuCanvas.stage2Image != null) {
			midlet.menuCanvas.stage2Image = null;
		}
		if (midlet.menuCanvas.stage4Image != null) {
			midlet.menuCanvas.stage4Image = null;
		}
		if (midlet.menuCanvas.stage6Image != null) {
			midlet.menuCanvas.stage6Image = null;
		}
		if (midlet.menuCanvas.stage7Image != null) {
			midlet.menuCanvas.stage7Image = null;
		}
		if (midlet.menuCanvas.stage8Image != null) {
			midlet.menuCanvas.stage8Image = null;
		}
		if (midlet.menuCanvas.stage9Image != null) {
			midlet.menuCanvas.stage9Image = null;
		}
		if (midlet.menuCanvas.gameOverImage != null) {
			midlet.menuCanvas.gameOverImage = null;
		}
		if (midlet.menuCanvas.titleImage != null) {
			midlet.menuCanvas.titleImage = null;
		}
		if (midlet.menuCanvas.stage1Image != null) {
			midlet.menuCanvas.stage1Image = null;
		}
		if (midlet.menuCanvas.stage3Image != null) {
			midlet.menuCanvas.stage3Image = null;
		}
		if (midlet.menuCanvas.stage5Image != null) {
			midlet.menuCanvas.stage5Image = null;
		}
		if (midlet.menuCanvas.menuBackgroundImage != null) {
			midlet.menuCanvas.menuBackgroundImage = null;
		}
		if (midlet.menuCanvas.topScoresImage != null) {
			midlet.menuCanvas.topScoresImage = null;
		}
		if (midlet.menuCanvas.levelUpImage != null) {
			midlet.menuCanvas.levelUpImage = null;
		}
		if (midlet.menuCanvas.buttonImage != null) {
			midlet.menuCanvas.buttonImage = null;
		}
	}

	/**
	 * Advances the race by one frame and draws it. The off-road test uses bikeImage from the
	 * previous frame, drawRoad runs before obstacles and rivals so they draw over the road, and
	 * drawBike sets bikeImage before the nitro flames read it.
	 */
	public final void paint(Graphics graphics) {
		if (!paused) {
			// engine sound level
			if (!offRoadLeft && !offRoadRight && !raceOver) {
				// A crash drains the level by 4 per frame and wraps it to 10, so it cycles 10, 6,
				// 2. Nitro raises it by 4 up to 100. Otherwise it climbs to 75 and then alternates
				// 74 and 75. Off the road or after the race it falls by 1 and wraps from 0 to 10.
				if (crashed) {
					engineLevel -= 4;
					if (engineLevel <= 0) {
						engineLevel = 10;
					}
				} else if (nitroActive) {
					engineLevel += 4;
					if (engineLevel >= 100) {
						engineLevel = 100;
					}
				} else if (engineLevel < 75) {
					engineLevel++;
				} else {
					engineLevel--;
				}
			} else {
				engineLevel--;
				if (engineLevel <= 0) {
					engineLevel = 10;
				}
			}
			midlet.menuCanvas.updateEngineSound(engineLevel);

			// steering and lean
			if (steering == "") {
				// With no key held, lean returns toward 0 by 1 per frame, or by 2 with nitro. It
				// never overshoots: a lean of 1 takes a single step, and -1 is set straight to 0.
				if (lean > 0) {
					if (nitroActive && lean != 1) {
						lean -= 2;
					} else {
						lean--;
					}
				} else if (lean < 0 && lean != -1) {
					if (nitroActive) {
						lean += 2;
					} else {
						lean++;
					}
				} else {
					lean = 0;
				}
			} else if (moving) {
				if (steering == "left") {
					if (nitroActive) {
						leftSteerTime += 4;
						lean -= 2;
					} else {
						leftSteerTime++;
						lean--;
					}
					if (lean <= -12) {
						lean = -12;
					}
					// The road moves opposite to the steer, faster the longer the key is held.
					// Without nitro the first frames shift it 1, 2, 4, 4, 6, 8, 8 px, and then 10
					// px with the counter held at 9. With nitro the counter jumps 4 per frame, so
					// the shifts are 4 and then 10.
					if (!offRoadLeft) {
						if (leftSteerTime <= 1) {
							roadShift++;
						} else if (leftSteerTime <= 2) {
							roadShift += 2;
						} else if (leftSteerTime <= 4) {
							roadShift += 4;
						} else if (leftSteerTime <= 5) {
							roadShift += 6;
						} else if (leftSteerTime <= 7) {
							roadShift += 8;
						} else {
							roadShift += 10;
							leftSteerTime = 9;
						}
						// Background tiles follow the steer by one pixel per frame while the road
						// is still moving.
						backgroundScroll++;
					}
				} else if (steering == "right") {
					if (nitroActive) {
						rightSteerTime += 4;
						lean += 2;
					} else {
						rightSteerTime++;
						lean++;
					}
					if (lean >= 12) {
						lean = 12;
					}
					if (!offRoadRight) {
						if (rightSteerTime <= 1) {
							roadShift--;
						} else if (rightSteerTime <= 2) {
							roadShift -= 2;
						} else if (rightSteerTime <= 4) {
							roadShift -= 4;
						} else if (rightSteerTime <= 5) {
							roadShift -= 6;
						} else if (rightSteerTime <= 7) {
							roadShift -= 8;
						} else {
							roadShift -= 10;
							rightSteerTime = 9;
						}
						backgroundScroll--;
					}
				}
			}

			// sky and scrolling background
			if (trackType == 1) {
				// Track 1 draws its far image over the sky, while tracks 2 and 3 fill a flat sky
				// band 29 or 48 px high above their tiles.
				graphics.drawImage(farImage, 0, 0, 20);
			} else if (trackType == 2) {
				graphics.setColor(160767);
				graphics.fillRect(0, 0, screenWidth, 29);
			} else if (trackType == 3) {
				graphics.setColor(160767);
				graphics.fillRect(0, 0, screenWidth, 48);
			}
			// A tile counts as visible when its left or right edge lies within 0 to 175; the
			// visible flags then decide which tile is repositioned.
			if (leftBackgroundX + backgroundScroll >= 0 && leftBackgroundX + backgroundScroll < 176
					|| leftBackgroundX + backgroundWidth + backgroundScroll >= 0 && leftBackgroundX + backgroundWidth + backgroundScroll < 176) {
				if (trackType == 1) {
					graphics.drawImage(backgroundImage, leftBackgroundX + backgroundScroll, 64, 20);
				} else if (trackType == 2) {
					graphics.drawImage(backgroundImage, leftBackgroundX + backgroundScroll, 29, 20);
				} else if (trackType == 3) {
					graphics.drawImage(backgroundImage, leftBackgroundX + backgroundScroll, 48, 20);
				}
				leftVisible = true;
			} else {
				leftVisible = false;
			}
			if (middleBackgroundX + backgroundScroll >= 0 && middleBackgroundX + backgroundScroll < 176
					|| middleBackgroundX + backgroundWidth + backgroundScroll >= 0 && middleBackgroundX + backgroundWidth + backgroundScroll < 176) {
				if (trackType == 1) {
					graphics.drawImage(backgroundImage, middleBackgroundX + backgroundScroll, 64, 20);
				} else if (trackType == 2) {
					graphics.drawImage(farImage, middleBackgroundX + backgroundScroll, 29, 20);
				} else if (trackType == 3) {
					graphics.drawImage(farImage, middleBackgroundX + backgroundScroll, 48, 20);
				}
				middleVisible = true;
			} else {
				middleVisible = false;
			}
			if (rightBackgroundX + backgroundScroll >= 0 && rightBackgroundX + backgroundScroll < 176
					|| rightBackgroundX + backgroundWidth + backgroundScroll >= 0 && rightBackgroundX + backgroundWidth + backgroundScroll < 176) {
				if (trackType == 1) {
					graphics.drawImage(backgroundImage, rightBackgroundX + backgroundScroll, 64, 20);
				} else if (trackType == 2) {
					graphics.drawImage(backgroundImage, rightBackgroundX + backgroundScroll, 29, 20);
				} else if (trackType == 3) {
					graphics.drawImage(backgroundImage, rightBackgroundX + backgroundScroll, 48, 20);
				}
				rightVisible = true;
			} else {
				rightVisible = false;
			}
			// Each case moves a hidden tile to one tile width beside a visible one, so a tile is
			// always ready at the edge the scroll is heading for.
			if (middleVisible && leftVisible) {
				rightBackgroundX = leftBackgroundX - backgroundWidth;
			} else if (leftVisible) {
				rightBackgroundX = leftBackgroundX - backgroundWidth;
				middleBackgroundX = leftBackgroundX + backgroundWidth;
			} else if (middleVisible && rightVisible) {
				leftBackgroundX = rightBackgroundX + backgroundWidth;
			} else if (rightVisible) {
				leftBackgroundX = rightBackgroundX + backgroundWidth;
				middleBackgroundX = rightBackgroundX - backgroundWidth;
			} else if (middleVisible) {
				leftBackgroundX = middleBackgroundX - backgroundWidth;
				rightBackgroundX = middleBackgroundX + backgroundWidth;
			} else if (!leftVisible && !middleVisible && !rightVisible) {
				if (trackType == 1) {
					graphics.drawImage(backgroundImage, screenWidth / 2, 64, 17);
				} else if (trackType == 2) {
					graphics.drawImage(backgroundImage, screenWidth / 2, 29, 17);
				} else if (trackType == 3) {
					graphics.drawImage(backgroundImage, screenWidth / 2, 48, 17);
				}
			}
			// Fills the ground under the road, 88 rows from y 120, before drawRoad paints grass
			// and edge stripes over it.
			graphics.setColor(6449003);
			graphics.fillRect(0, 120, screenWidth, 88);
			frameCount++;
			if (moving && !raceOver) {
				// Each moving frame adds 1 here before the acceleration step adds more below.
				stepCounter++;
			}

			// track progress through the curve segments
			if (!raceOver) {
				// At full speed stepCounter gains 8 per frame and is zeroed, not reduced, at 10,
				// so curveProgress steps every second frame. A 250 long segment without nitro then
				// takes 25 steps up and 25 down, which is 100 frames.
				if (stepCounter >= 10) {
					stepCounter = 0;
					if (curveExiting) {
						if (nitroActive) {
							curveProgress -= 20;
						} else {
							curveProgress -= 10;
						}
					} else if (nitroActive) {
						curveProgress += 20;
					} else {
						curveProgress += 10;
					}
					// The segment has turned: progress now runs back down, the marker and each
					// rival's progress count the half, and finished roadside sprites are reset for
					// reuse.
					if (curveProgress >= curveLengths[segmentIndex]) {
						curveExiting = true;
						progressMarker++;
						midlet.rival1.progress++;
						if (rivalCount > 1) {
							midlet.rival2.progress++;
						}
						if (rivalCount > 2) {
							midlet.rival3.progress++;
						}
						// A sprite counts as finished at frame 24; resetting the first one also
						// switches the sprite group on.
						if (midlet.sideSprite1.frame >= 24) {
							midlet.sideSprite1.frame = 0;
							midlet.sideSprite1.offsetX = 0;
							midlet.sideSprite1.offsetY = 0;
							midlet.sideSprite1.currentImage = TurnAnimation.turnImage1;
							midlet.sideSprite1.active = false;
							spritesActive = true;
						}
						if (spritesActive) {
							if (midlet.sideSprite2.frame >= 24) {
								midlet.sideSprite2.frame = 0;
								midlet.sideSprite2.offsetX = 0;
								midlet.sideSprite2.offsetY = 0;
								midlet.sideSprite2.currentImage = TurnAnimation.turnImage1;
								midlet.sideSprite2.active = false;
							}
							if (midlet.sideSprite3.frame >= 24) {
								midlet.sideSprite3.frame = 0;
								midlet.sideSprite3.offsetX = 0;
								midlet.sideSprite3.offsetY = 0;
								midlet.sideSprite3.currentImage = TurnAnimation.turnImage1;
								midlet.sideSprite3.active = false;
							}
							if (midlet.sideSprite4.frame >= 24) {
								midlet.sideSprite4.frame = 0;
								midlet.sideSprite4.offsetX = 0;
								midlet.sideSprite4.offsetY = 0;
								midlet.sideSprite4.currentImage = TurnAnimation.turnImage1;
								midlet.sideSprite4.active = false;
							}
						}
					} else if (curveProgress <= 0) {
						curveExiting = false;
						progressMarker++;
						midlet.rival1.progress++;
						if (rivalCount > 1) {
							midlet.rival2.progress++;
						}
						if (rivalCount > 2) {
							midlet.rival3.progress++;
						}
						if (midlet.sideSprite1.frame >= 24 && midlet.sideSprite2.frame >= 24 && midlet.sideSprite3.frame >= 24 && midlet.sideSprite4.frame >= 24) {
							spritesActive = false;
						}
						curveProgress = 0;
						segmentIndex++;
						// Passing segment 22 ends the race: the marker is set to the full bar and
						// the finish gate is armed with checkpointReached already true, so it
						// gives no time bonus; the player wins only when in first place.
						if (segmentIndex >= 23) {
							segmentIndex = 0;
							progressMarker = 46;
							checkpointDistance = 0;
							checkpointDone = false;
							checkpointReached = true;
							raceOver = true;
							if (playerPosition == 1) {
								won = true;
							}
						}
						// Checkpoints start at segments 3, 9 and 17 on tracks 1 and 2, and at 4,
						// 10 and 17 on track 3; each restarts the gate animation and adds 500
						// points.
						if ((trackType == 1 || trackType == 2) && (segmentIndex == 3 || segmentIndex == 9 || segmentIndex == 17)
								|| trackType == 3 && (segmentIndex == 4 || segmentIndex == 10 || segmentIndex == 17)) {
							checkpointDistance = 0;
							checkpointDone = false;
							checkpointReached = false;
							checkpointScore += 500;
						}
						curveType = curveTypes[segmentIndex];
					}
				}
			}

			// acceleration phases
			if (moving) {
				// At full speed the stripe phase flips every frame with nitro and stays true two
				// frames in three without it, which sets how fast the road seems to scroll.
				if (fullSpeed) {
					if (nitroActive) {
						if (frameCount % 2 == 0) {
							stripePhase = false;
						} else {
							stripePhase = true;
						}
						wheelAnim += 16;
					} else {
						if (frameCount % 3 == 0) {
							stripePhase = false;
						} else {
							stripePhase = true;
						}
						wheelAnim += 8;
					}
					// Together with the 1 added earlier this makes 8 per frame at full speed.
					stepCounter += 7;
				} else if (!stopping) {
					// From rest at 18 the bands last 2, 8, 4, 2 and 1 frames, adding 1, 2, 3, 4
					// and 5 to stepCounter, and the 18th frame reaches 0 and sets fullSpeed. From
					// 16 after leaving the road it takes 16 frames.
					speedUpCounter--;
					if (speedUpCounter >= 16) {
						stripePhase = true;
						stepCounter++;
						if (nitroActive) {
							wheelAnim += 4;
						} else {
							wheelAnim += 2;
						}
					} else if (speedUpCounter >= 8) {
						// A crash ends here: starting from 32, the counter needs 17 frames to fall
						// to 15.
						crashed = false;
						stripePhase = false;
						stepCounter += 2;
						if (nitroActive) {
							wheelAnim += 4;
						} else {
							wheelAnim += 2;
						}
					} else if (speedUpCounter >= 4) {
						stripePhase = true;
						stepCounter += 3;
						if (nitroActive) {
							wheelAnim += 8;
						} else {
							wheelAnim += 4;
						}
					} else if (speedUpCounter >= 2) {
						stripePhase = false;
						stepCounter += 4;
						if (nitroActive) {
							wheelAnim += 8;
						} else {
							wheelAnim += 4;
						}
					} else if (speedUpCounter >= 1) {
						stripePhase = true;
						stepCounter += 5;
						if (nitroActive) {
							wheelAnim += 12;
						} else {
							wheelAnim += 6;
						}
					} else {
						speedUpCounter = 1;
						fullSpeed = true;
						stepCounter += 6;
						if (nitroActive) {
							wheelAnim += 12;
						} else {
							wheelAnim += 6;
						}
					}
				} else if (stopping) {
					// While stopping, the counter climbs on even frames; from 1 at full speed it
					// passes 9 after about 16 frames and the bike stops moving.
					if (frameCount % 2 == 0) {
						speedUpCounter++;
					}
					if (speedUpCounter <= 1) {
						stripePhase = true;
					} else if (speedUpCounter <= 2) {
						stripePhase = false;
					} else if (speedUpCounter <= 4) {
						stripePhase = true;
					} else if (speedUpCounter <= 8) {
						stripePhase = false;
					} else {
						stripePhase = true;
						moving = false;
					}
				}
			}

			// leaving the road slows the bike down
			if (!offRoadRight) {
				// Off-road means the grass span covers the whole bike. The left grass ends at 9 +
				// roadShift, and the right grass starts at 167 + roadShift and runs to 176. For a
				// 36 px sprite spanning 70 to 106 this needs roadShift of at least 97 or at most
				// -97. Each test is skipped while the other side is set.
				offRoadLeft = overlaps(0, screenWidth / 2 - bikeImage.getWidth() / 2, screenWidth / 2 - 44 - roadWidth / 2 + roadShift, bikeImage.getWidth());
			}
			if (!offRoadLeft) {
				offRoadRight = overlaps(screenWidth / 2 + 44 + roadWidth / 2 + roadShift, screenWidth / 2 - bikeImage.getWidth() / 2, 176 - (screenWidth / 2 + 44 + roadWidth / 2 + roadShift),
						bikeImage.getWidth());
			}
			// Leaving the road drops full speed back to the 16 band and clears each rival's sway
			// and push.
			if (fullSpeed && (offRoadLeft || offRoadRight)) {
				fullSpeed = false;
				speedUpCounter = 16;
				midlet.rival1.sway = 0;
				midlet.rival1.pushOffset = 0;
				if (rivalCount > 1) {
					midlet.rival2.sway = 0;
					midlet.rival2.pushOffset = 0;
				}
				if (rivalCount > 2) {
					midlet.rival3.sway = 0;
					midlet.rival3.pushOffset = 0;
				}
			}
			// The bend state restarts each frame from the current progress, because drawRoad
			// consumes it row by row.
			curveOffset = curveProgress;
			curveBend = 0;
			curveDepth = 0;
			bendStarted = false;
			bendReturning = false;
			// The gate advances every frame at full speed (2 per frame with nitro) or every second
			// frame while accelerating; at 38 it is done and its bonus guard is cleared for the
			// next gate.
			if (moving && (fullSpeed || !fullSpeed && frameCount % 2 == 0) && !stopping) {
				if (checkpointDistance >= 38) {
					checkpointDistance = 38;
					checkpointDone = true;
					checkpointReached = false;
				} else if (nitroActive) {
					checkpointDistance += 2;
				} else {
					checkpointDistance++;
				}
			}

			// rivals move relative to the player
			if (raceStarted) {
				// Distances are relative to the player: nitro at full speed pulls rivals back,
				// while anything below full speed, or a lost finish, lets them pull ahead. At
				// plain full speed they hold. Rival2 and rival3 change only on even frames in one
				// of the two cases each.
				if (nitroActive && fullSpeed) {
					midlet.rival1.distance--;
					if (frameCount % 2 == 0 && rivalCount > 1) {
						midlet.rival2.distance--;
					}
					if (rivalCount > 2) {
						midlet.rival3.distance--;
					}
				} else if (!fullSpeed || raceOver && !won) {
					midlet.rival1.distance++;
					if (rivalCount > 1) {
						midlet.rival2.distance++;
					}
					if (frameCount % 2 == 0 && rivalCount > 2) {
						midlet.rival3.distance++;
					}
				}
			}
			// A rival far ahead (over 12) keeps gaining progress every 24, 16 or 32 frames while
			// the player is below full speed; once it is in view (1 to 11) its progress snaps to
			// the player's marker.
			if (midlet.rival1.distance > 12 && !fullSpeed && frameCount % 24 == 0) {
				midlet.rival1.progress++;
			} else if (midlet.rival1.distance > 0 && midlet.rival1.distance < 12) {
				midlet.rival1.progress = progressMarker;
			}
			if (rivalCount > 1) {
				if (midlet.rival2.distance > 12 && !fullSpeed && frameCount % 16 == 0) {
					midlet.rival2.progress++;
				} else if (midlet.rival2.distance > 0 && midlet.rival2.distance < 12) {
					midlet.rival2.progress = progressMarker;
				}
			}
			if (rivalCount > 2) {
				if (midlet.rival3.distance > 12 && !fullSpeed && frameCount % 32 == 0) {
					midlet.rival3.progress++;
				} else if (midlet.rival3.distance > 0 && midlet.rival3.distance < 12) {
					midlet.rival3.progress = progressMarker;
				}
			}
			drawRoad(graphics);
			// Each rival's collision checks run after the road is drawn, and only when that
			// rival's laneIndex and checksObstacles allow them.
			if (midlet.rival1.laneIndex == 1) {
				midlet.rival1.checkBikeCollision(graphics);
			}
			if (midlet.rival1.checksObstacles) {
				midlet.rival1.checkObstacleCollision(graphics);
			}
			if (rivalCount > 1) {
				if (midlet.rival2.laneIndex == 1) {
					midlet.rival2.checkBikeCollision(graphics);
				}
				if (midlet.rival2.checksObstacles) {
					midlet.rival2.checkObstacleCollision(graphics);
				}
			}
			if (rivalCount > 2) {
				if (midlet.rival3.laneIndex == 1) {
					midlet.rival3.checkBikeCollision(graphics);
				}
				if (midlet.rival3.checksObstacles) {
					midlet.rival3.checkObstacleCollision(graphics);
				}
			}
			// Sprites start in a chain: each starts once the one before it reaches frame 6. On a
			// straight segment, only sprites already under way keep drawing.
			if (spritesActive && checkpointDone) {
				if (curveTypes[segmentIndex] != 0 || midlet.sideSprite1.frame > 0) {
					midlet.sideSprite1.draw(graphics);
				}
				if ((curveTypes[segmentIndex] != 0 || midlet.sideSprite2.frame > 0) && midlet.sideSprite1.frame >= 6) {
					midlet.sideSprite2.draw(graphics);
				}
				if ((curveTypes[segmentIndex] != 0 || midlet.sideSprite3.frame > 0) && midlet.sideSprite2.frame >= 6) {
					midlet.sideSprite3.draw(graphics);
				}
				if ((curveTypes[segmentIndex] != 0 || midlet.sideSprite4.frame > 0) && midlet.sideSprite3.frame >= 6) {
					midlet.sideSprite4.draw(graphics);
				}
			}

			// obstacles: 1 is a road block, 2 is a nitro pickup
			if (moving && !crashed) {
				if (obstacleTimer == 0 && !obstacleVisible) {
					// The roll runs on every idle frame. A miss leaves obstacleType at a value
					// other than 1 or 2 and the timer at 0, so the next frame rolls again.
					obstacleType = Math.abs(random.nextInt() % obstacleChance);
					if (obstacleType == 1 || obstacleType == 2) {
						obstacleSide = Math.abs(random.nextInt() % 2);
						if (obstacleSide == 0) {
							obstacleLane = "left";
						} else {
							obstacleLane = "right";
						}
						obstacleVisible = true;
						obstacleTimer++;
						if (obstacleType == 1) {
							blockImage = blockFrame1;
							blockStage = 0;
						} else if (obstacleType == 2) {
							nitroPickupImage = nitroPickup4;
						}
						obstacleX = 0;
						obstacleY = 0;
					}
				}
				// The timer advances by 2 with nitro (by 1 from 14, so that a block's hit test at 15
				// is not skipped) and on every second frame while crashed. Its bands pick the sprite
				// and how far the object slides out and down per step: 2, 4, 5 and then 7 px. At 20
				// it is cleared; type 3 counts as idle, so a new roll can follow.
				if (!stopping && (obstacleType == 1 || obstacleType == 2) && (fullSpeed || !fullSpeed && frameCount % 2 == 0)) {
					if (obstacleTimer >= 20) {
						obstacleTimer = 0;
						obstacleX = 0;
						obstacleY = 0;
						blockImage = blockFrame1;
						nitroPickupImage = nitroPickup4;
						nitroCollected = false;
						obstacleVisible = false;
						obstacleType = 3;
						blockStage = 0;
					} else if (nitroActive && !crashed && obstacleTimer != 14) {
						obstacleTimer += 2;
					} else if (!crashed || crashed && frameCount % 2 == 0) {
						obstacleTimer++;
					}
					if (obstacleTimer < 4) {
						if (obstacleType == 1) {
							blockImage = blockFrame1;
							blockStage = 4;
						} else if (obstacleType == 2) {
							nitroPickupImage = nitroPickup4;
						}
						if (obstacleLane == "left") {
							obstacleX -= 2;
						} else {
							obstacleX += 2;
						}
						obstacleY += 2;
					} else if (obstacleTimer < 8) {
						if (obstacleType == 1) {
							blockImage = blockFrame2;
							blockStage = 3;
						} else if (obstacleType == 2) {
							nitroPickupImage = nitroPickup3;
						}
						if (obstacleLane == "left") {
							obstacleX -= 4;
						} else {
							obstacleX += 4;
						}
						obstacleY += 4;
					} else if (obstacleTimer < 10) {
						if (obstacleType == 1) {
							blockImage = blockFrame2a;
							blockStage = 2;
						} else if (obstacleType == 2) {
							nitroPickupImage = nitroPickup2;
						}
						if (obstacleLane == "left") {
							obstacleX -= 5;
						} else {
							obstacleX += 5;
						}
						obstacleY += 5;
					} else if (obstacleTimer < 20) {
						if (obstacleType == 1) {
							blockImage = blockFrame3;
							blockStage = 1;
						} else if (obstacleType == 2) {
							nitroPickupImage = nitroPickup1;
						}
						if (obstacleLane == "left") {
							obstacleX -= 7;
						} else {
							obstacleX += 7;
						}
						obstacleY += 7;
					}
				}
				// Hits are tested only on the road and before the finish. At full speed without
				// nitro the obstacle has drifted 72 px outward and 72 px down by timer 15, so a
				// left block sits at x -18 + roadShift and y 186.
				if (!offRoadLeft && !offRoadRight && !raceOver) {
					if (obstacleType == 1) {
						if (obstacleTimer == 15) {
							if (!crashed && obstacleLane == "left") {
								crashed = intersects(screenWidth / 2 - bikeImage.getWidth() / 2, bikeImage.getWidth(), 54 + obstacleX + roadShift,
										30);
							}
							if (!crashed && obstacleLane == "right") {
								crashed = intersects(screenWidth / 2 - bikeImage.getWidth() / 2, bikeImage.getWidth(), 110 + obstacleX + roadShift,
										30);
							}
						}
						// This runs only on the frame the hit is found, because the enclosing
						// block is skipped while crashed. Setting the timer to 16 moves the block
						// past its hit frame.
						if (crashed) {
							speedUpCounter = 32;
							fullSpeed = false;
							midlet.rival1.sway = 0;
							midlet.rival1.pushOffset = 0;
							if (rivalCount > 1) {
								midlet.rival2.sway = 0;
								midlet.rival2.pushOffset = 0;
							}
							if (rivalCount > 2) {
								midlet.rival3.sway = 0;
								midlet.rival3.pushOffset = 0;
							}
							obstacleTimer = 16;
						}
					} else if (obstacleType == 2) {
						// A pickup can be caught on timers 15 to 18 and gives 100 points once;
						// catching it fills the tank and clears earlier drain.
						if (obstacleTimer >= 15 && obstacleTimer < 19) {
							if (!nitroCollected && obstacleLane == "left") {
								nitroCollected = intersects(screenWidth / 2 - bikeImage.getWidth() / 2, bikeImage.getWidth(), 54 + obstacleX + roadShift,
										30);
								if (nitroCollected) {
									bonusScore += 100;
								}
							}
							if (!nitroCollected && obstacleLane == "right") {
								nitroCollected = intersects(screenWidth / 2 - bikeImage.getWidth() / 2, bikeImage.getWidth(), 110 + obstacleX + roadShift,
										30);
								if (nitroCollected) {
									bonusScore += 100;
								}
							}
						}
						if (nitroCollected) {
							nitroAvailable = true;
							nitroUsed = 0;
						}
					}
				}
			}
			if (obstacleVisible) {
				if (obstacleType == 1) {
					// Lane x is 54 on the left and 110 on the right, plus drift and roadShift, so
					// obstacles slide with the road when steering.
					if (obstacleLane == "left") {
						graphics.drawImage(blockImage, 54 + obstacleX + roadShift, 114 + obstacleY, 20);
					} else {
						graphics.drawImage(blockImage, 110 + obstacleX + roadShift, 114 + obstacleY, 20);
					}
				} else if (obstacleType == 2) {
					if (obstacleLane == "left") {
						graphics.drawImage(nitroPickupImage, 54 + obstacleX + roadShift, 114 + obstacleY, 20);
					} else {
						graphics.drawImage(nitroPickupImage, 110 + obstacleX + roadShift, 114 + obstacleY, 20);
					}
				}
			}
			// On straights the gate is drawn once per frame; on curves drawRoad draws it row by
			// row instead.
			if (curveType == 0) {
				drawCheckpoint(graphics, 0, 0);
			}

			// draw rivals from the farthest to the nearest
			if (rivalCount > 2) {
				// A larger distance means farther ahead, so rank 1 goes to the farthest rival.
				// With equal distances the else branches apply, so rival3 ranks ahead of rival2
				// and rival2 ahead of rival1.
				int distance1 = midlet.rival1.distance;
				int distance2 = midlet.rival2.distance;
				int distance3 = midlet.rival3.distance;
				if (distance1 > distance2) {
					if (distance1 > distance3) {
						midlet.rival1.rank = 1;
						if (distance2 > distance3) {
							midlet.rival2.rank = 2;
							midlet.rival3.rank = 3;
						} else {
							midlet.rival2.rank = 3;
							midlet.rival3.rank = 2;
						}
					} else {
						midlet.rival3.rank = 1;
						midlet.rival1.rank = 2;
						midlet.rival2.rank = 3;
					}
				} else if (distance2 > distance3) {
					midlet.rival2.rank = 1;
					if (distance1 > distance3) {
						midlet.rival1.rank = 2;
						midlet.rival3.rank = 3;
					} else {
						midlet.rival1.rank = 3;
						midlet.rival3.rank = 2;
					}
				} else {
					midlet.rival3.rank = 1;
					midlet.rival2.rank = 2;
					midlet.rival1.rank = 3;
				}
				// Drawing runs from rank 1 upward, so nearer rivals overdraw farther ones; only
				// distances 0 to 11 are on screen.
				for (int rank = 0; rank < 3; rank++) {
					if (midlet.rival1.rank == rank + 1 && midlet.rival1.distance >= 0 && midlet.rival1.distance < 12) {
						midlet.rival1.draw(graphics);
					}
					if (midlet.rival2.rank == rank + 1 && midlet.rival2.distance >= 0 && midlet.rival2.distance < 12) {
						midlet.rival2.draw(graphics);
					}
					if (midlet.rival3.rank == rank + 1 && midlet.rival3.distance >= 0 && midlet.rival3.distance < 12) {
						midlet.rival3.draw(graphics);
					}
				}
			} else if (rivalCount > 1) {
				int distance1 = midlet.rival1.distance;
				int distance2 = midlet.rival2.distance;
				if (distance1 > distance2) {
					midlet.rival1.rank = 1;
					midlet.rival2.rank = 2;
				} else {
					midlet.rival1.rank = 2;
					midlet.rival2.rank = 1;
				}
				for (int rank = 0; rank < 2; rank++) {
					if (midlet.rival1.rank == rank + 1 && midlet.rival1.distance >= 0 && midlet.rival1.distance < 12) {
						midlet.rival1.draw(graphics);
					}
					if (midlet.rival2.rank == rank + 1 && midlet.rival2.distance >= 0 && midlet.rival2.distance < 12) {
						midlet.rival2.draw(graphics);
					}
				}
			} else if (midlet.rival1.distance >= 0 && midlet.rival1.distance < 12) {
				midlet.rival1.draw(graphics);
			}
			drawBike(graphics);

			// nitro exhaust flames
			if (nitroActive && !raceOver) {
				// Flame positions depend on the sprite drawBike just chose and are drawn on even
				// frames only, which makes them flicker.
				int flameX1 = 0;
				int flameX2 = 0;
				int flameY1 = 0;
				int flameY2 = 0;
				if (bikeImage == bikeFrame1) {
					flameX1 = 68;
					flameY1 = 146;
					flameX2 = 89;
					flameY2 = 146;
				} else if (bikeImage == bikeFrame3) {
					if (lean > 0) {
						flameX1 = 68;
						flameY1 = 146;
						flameX2 = 90;
						flameY2 = 152;
					} else {
						flameX1 = 68;
						flameY1 = 154;
						flameX2 = 91;
						flameY2 = 146;
					}
				} else if (bikeImage == bikeFrame5) {
					if (lean > 0) {
						flameX1 = 74;
						flameY1 = 149;
						flameX2 = 95;
						flameY2 = 157;
					} else {
						flameX1 = 74;
						flameY1 = 157;
						flameX2 = 92;
						flameY2 = 152;
					}
				} else if (bikeImage == bikeFrame7) {
					if (lean > 0) {
						flameX1 = 72;
						flameY1 = 153;
						flameX2 = 89;
						flameY2 = 159;
					} else {
						flameX1 = 68;
						flameY1 = 159;
						flameX2 = 86;
						flameY2 = 153;
					}
				}
				if (frameCount % 2 == 0 && (bikeImage == bikeFrame1 || bikeImage == bikeFrame3 || bikeImage == bikeFrame5 || bikeImage == bikeFrame7)) {
					graphics.drawImage(nitroFlameImage, flameX1, flameY1 - 4, 20);
					graphics.drawImage(nitroFlameImage, flameX2, flameY2 - 4, 20);
				}
				// The tank drains one unit every 4 frames; after 21 units, about 84 frames, nitro
				// stops and the tank empties.
				if (frameCount % 4 == 0) {
					nitroUsed++;
				}
				if (nitroUsed > nitroDuration) {
					nitroActive = false;
					nitroAvailable = false;
					nitroUsed = 0;
				}
			}

			// dashboard
			graphics.drawImage(unitImage, screenWidth / 2, screenHeight - 30, 17);
			graphics.drawImage(speedometerImage, screenWidth / 2, screenHeight - 20, 17);
			drawNumber(graphics, speed, 2);
			graphics.drawImage(mphImage, screenWidth - 30, screenHeight - 12, 20);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			updateSpeedometer();
			graphics.setColor(255, 0, 0);
			// The needle runs from the bottom centre toward a tip that starts 18 px to the left;
			// at rpmLevel 0 it lies flat.
			graphics.drawLine(screenWidth / 2, screenHeight - 2, screenWidth / 2 - 18 + needleX, screenHeight - 2 + needleY);
			graphics.setColor(0, 0, 0);
			// Progress bar from x 5 to 55 with end ticks; the 5 px marker at 5 + progressMarker
			// ends at x 56 when the race is done.
			graphics.drawLine(5, 5, 55, 5);
			graphics.drawLine(5, 3, 5, 7);
			graphics.drawLine(55, 3, 55, 7);
			graphics.setColor(255, 255, 0);
			graphics.fillRect(5 + progressMarker, 3, 5, 4);
			if (nitroAvailable || nitroActive) {
				graphics.setColor(0, 255, 0);
				// The green gauge shrinks from the top as nitro drains: 23 px high at y 175 when
				// full, 3 px at y 195 after 20 units.
				graphics.fillRect(28, screenHeight - 23 + nitroUsed - 3, 25, 23 - nitroUsed);
			}
			graphics.drawImage(rpmMeterImage, 28, screenHeight - 26, 20);
			drawNitroIndicator(graphics);
			if (!raceOver) {
				playerPosition = computePosition();
			}
			graphics.setColor(255, 0, 0);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			// Shows the place out of the total riders, for example 2/4 with three rivals.
			graphics.drawString(new StringBuffer().append(playerPosition).append("/").append(rivalCount + 1).toString(), screenWidth - 25,
					5, 20);
			if (raceStarted && !raceOver) {
				// drawNumber also counts the clock down, so time runs only between the start and
				// the end of the race.
				drawNumber(graphics, timeLeft, 1);
			}

			// end of race
			if (timeLeft <= 0) {
				// Time running out stops the race whatever the place. The result is applied on the
				// single frame where endTimer is 51, and only bonus and checkpoint points count.
				endTimer++;
				raceOver = true;
				fullSpeed = false;
				stopping = true;
				crashed = false;
				if (endTimer > 50 && endTimer <= 51) {
					raceScore = bonusScore + checkpointScore;
					totalScore += raceScore;
					midlet.menuCanvas.screenState = "gameover";
					midlet.display.setCurrent(midlet.menuCanvas);
				}
			} else if (won) {
				// A win adds a rival, and after three rivals it moves to the next track with one;
				// winning track 3 with three rivals keeps the last stage and shows game over. The
				// stage number rivalCount + (trackType - 1) * 3 runs from 1 to 9 and is already
				// the next stage here.
				endTimer++;
				if (endTimer > 50 && endTimer <= 51) {
					rivalCount++;
					if (rivalCount > 3) {
						trackType++;
						if (trackType > 3) {
							trackType = 3;
							rivalCount = 3;
							midlet.menuCanvas.screenState = "gameover";
						} else {
							rivalCount = 1;
							midlet.menuCanvas.screenState = "levelchange";
						}
					} else {
						midlet.menuCanvas.screenState = "levelchange";
					}
					// Best stage and best track only ever rise, and are saved before the menu
					// canvas takes over.
					if (RaceRecords.bestStage <= rivalCount + (trackType - 1) * 3) {
						RaceRecords.bestStage = rivalCount + (trackType - 1) * 3;
					}
					if (RaceRecords.bestTrack <= trackType) {
						RaceRecords.bestTrack = trackType;
					}
					RaceRecords.save();
					// Example: winning track 2 with three rivals leads to stage 7, so 100 bonus,
					// 1500 checkpoint points and 12 seconds left score 100 + 1500 + 1200 + 700 =
					// 3500.
					raceScore = bonusScore + checkpointScore + timeLeft * 100 + (rivalCount + (trackType - 1) * 3) * 100;
					totalScore += raceScore;
					midlet.display.setCurrent(midlet.menuCanvas);
				}
				crashed = false;
			} else if (raceOver) {
				// A lost race at the finish keeps the bike out of full speed; a counter of 0 or 1
				// is raised to 8 so it stays in the slower bands until the gate sets stopping.
				endTimer++;
				crashed = false;
				fullSpeed = false;
				if (speedUpCounter < 2) {
					speedUpCounter = 8;
				}
				if (endTimer > 50 && endTimer <= 51) {
					raceScore = bonusScore + checkpointScore + timeLeft * 100;
					totalScore += raceScore;
					midlet.menuCanvas.screenState = "gameover";
					midlet.display.setCurrent(midlet.menuCanvas);
				}
			}

			// arrow for the next curve
			if (curveExiting && segmentIndex + 1 < 23) {
				if (curveTypes[segmentIndex + 1] == 1) {
					graphics.drawImage(flippedArrowImage, screenWidth / 2, 50, 17);
				} else if (curveTypes[segmentIndex + 1] == 2) {
					graphics.drawImage(arrowImage, screenWidth / 2, 50, 17);
				}
			}

			// start countdown
			if (!raceStarted) {
				// Each light shows for 15 frames, and go appears at 0. The race starts at frame
				// 60, after which the images are released and the return skips the rest of this
				// frame.
				if (countdown == 1) {
					graphics.drawImage(startImage1, screenWidth / 2, screenHeight / 2 - 47, 17);
				} else if (countdown == 2) {
					graphics.drawImage(startImage2, screenWidth / 2, screenHeight / 2 - 47, 17);
				} else if (countdown == 3) {
					graphics.drawImage(startImage3, screenWidth / 2, screenHeight / 2 - 47, 17);
				} else {
					graphics.drawImage(goImage, screenWidth / 2, screenHeight / 2 - 47, 17);
				}
				if (frameCount % 15 == 0) {
					countdown--;
					if (countdown < 0) {
						raceStarted = true;
						startImage1 = null;
						startImage2 = null;
						startImage3 = null;
						goImage = null;
						return;
					}
				}
			}
		} else {
			// All race updates are inside the !paused branch, so the game freezes. The button
			// image may have been released by showNotify, so it is loaded again on demand.
			// The button is loaded before the engine is stopped, so a phone with no audio player
			// still shows it.
			try {
				if (midlet.menuCanvas.buttonImage == null) {
					midlet.menuCanvas.buttonImage = Image.createImage("/button2.png");
				}
				midlet.menuCanvas.player.stop();
			} catch (Exception e) { }
			if (midlet.menuCanvas.buttonImage != null) {
				graphics.drawImage(midlet.menuCanvas.buttonImage, screenWidth / 2, screenHeight / 2, 17);
				TextDrawer.drawText(graphics, "PAUSED", screenWidth / 2, screenHeight / 2 + 7, 20, 0, TextDrawer.defaultStyle);
				graphics.setClip(0, 0, screenWidth, screenHeight);
			}
		}
	}

	/**
	 * rpmLevel settles at 4/5 while accelerating, 7/8 at full speed and 10/11 with nitro at full
	 * speed, alternating by frame so the needle jitters. It falls back to 0 only while stopping.
	 */
	private void updateSpeedometer() {
		// Stopping lowers the level to 0. Before the start, when neither moving nor stopping, the
		// level stays where it is.
		if (stopping) {
			if (rpmLevel > 0) {
				rpmLevel--;
			}
		} else if (moving) {
			if (fullSpeed && !nitroActive) {
				if (rpmLevel < 7) {
					rpmLevel++;
				} else if (rpmLevel > 8) {
					rpmLevel--;
				} else if (frameCount % 2 == 0) {
					rpmLevel = 8;
				} else {
					rpmLevel = 7;
				}
			} else if (!fullSpeed) {
				if (rpmLevel < 4) {
					rpmLevel++;
				} else if (rpmLevel > 5) {
					rpmLevel--;
				} else if (frameCount % 2 == 0) {
					rpmLevel = 5;
				} else {
					rpmLevel = 4;
				}
			} else if (nitroActive) {
				if (rpmLevel < 10) {
					rpmLevel++;
				} else if (frameCount % 2 == 0) {
					rpmLevel = 11;
				} else {
					rpmLevel = 10;
				}
			}
		}
		// Each level sets the needle tip and a speed ceiling that speed approaches by 2 per frame
		// and then straddles. For example, levels 7 and 8 alternate at full speed with ceiling
		// 120, so the display alternates 120 and 122.
		switch (rpmLevel) {
			case 0:
				needleX = 0;
				needleY = 0;
				// At level 0 speed falls by 2 per frame and settles at 0.
				if (speed > 0) {
					speed -= 2;
					break;
				}
				speed = 0;
				break;
			case 1:
				needleX = 3;
				needleY = -3;
				if (speed > 20) {
					speed -= 2;
					break;
				}
				speed += 2;
				break;
			case 2:
				needleX = 6;
				needleY = -6;
				if (speed > 40) {
					speed -= 2;
					break;
				}
				speed += 2;
				break;
			case 3:
				needleX = 9;
				needleY = -9;
				if (speed > 60) {
					speed -= 2;
					break;
				}
				speed += 2;
				break;
			case 4:
				needleX = 12;
				needleY = -12;
				if (speed > 80) {
					speed -= 2;
					break;
				}
				speed += 2;
				break;
			case 5:
				needleX = 13;
				needleY = -15;
				if (speed > 80) {
					speed -= 2;
					break;
				}
				speed += 2;
				break;
			case 6:
				needleX = 16;
				needleY = -14;
				if (speed > 100) {
					speed -= 2;
					break;
				}
				speed += 2;
				break;
			case 7:
				needleX = 19;
				needleY = -13;
				if (speed > 120) {
					speed -= 2;
					break;
				}
				speed += 2;
				break;
			case 8:
				needleX = 21;
				needleY = -12;
				if (speed > 120) {
					speed -= 2;
					break;
				}
				speed += 2;
				break;
			case 9:
				needleX = 23;
				needleY = -11;
				if (speed > 140) {
					speed -= 2;
					break;
				}
				speed += 2;
				break;
			case 10:
				needleX = 26;
				needleY = -10;
				if (speed > 160) {
					speed -= 2;
					break;
				}
				speed += 2;
				break;
			case 11:
				needleX = 28;
				needleY = -9;
				if (speed > 160) {
					speed -= 2;
					break;
				}
				speed += 2;
				break;
			default:
				break;
		}
	}

	/**
	 * Only rivals with a positive distance count as ahead, so a rival level at 0 counts as behind.
	 * Distances 3, -2 and 0 with three rivals give position 2.
	 */
	private int computePosition() {
		int position = 1;
		if (midlet.rival1.distance > 0) {
			position++;
		}
		if (rivalCount > 1 && midlet.rival2.distance > 0) {
			position++;
		}
		if (rivalCount > 2 && midlet.rival3.distance > 0) {
			position++;
		}
		return position;
	}

	/**
	 * Chooses the sprite from lean, then draws the shadow, an optional look-back overlay, the
	 * bike, the win badge and the wheel streak, and leaves the clip at the full screen.
	 */
	private void drawBike(Graphics graphics) {
		if (lean == 0) {
			bikeImage = bikeFrame1;
		} else if (lean > 0 && lean <= 2) {
			bikeImage = bikeFrame2;
		} else if (lean > 2 && lean <= 4) {
			bikeImage = bikeFrame3;
		} else if (lean > 4 && lean <= 6) {
			bikeImage = bikeFrame4;
		} else if (lean > 6 && lean <= 8) {
			bikeImage = bikeFrame5;
		} else if (lean > 8 && lean <= 10) {
			bikeImage = bikeFrame6;
		} else if (lean > 10 && lean <= 12) {
			bikeImage = bikeFrame7;
		} else if (lean >= -2 && lean < 0) {
			bikeImage = flippedBikeFrame2;
		} else if (lean >= -4 && lean < -2) {
			bikeImage = flippedBikeFrame3;
		} else if (lean >= -6 && lean < -4) {
			bikeImage = flippedBikeFrame4;
		} else if (lean >= -8 && lean < -6) {
			bikeImage = flippedBikeFrame5;
		} else if (lean >= -10 && lean < -8) {
			bikeImage = flippedBikeFrame6;
		} else if (lean >= -12 && lean < -10) {
			bikeImage = flippedBikeFrame7;
		}
		// For leans up to 10 the shadow is clipped to the half of the screen the bike leans
		// toward, shifted by the lean; at 11 and 12 no clip is set.
		if (lean > 0 && lean <= 10) {
			graphics.setClip(screenWidth / 2 - lean, 0, screenWidth / 2, screenHeight);
		} else if (lean < 0 && lean >= -10) {
			graphics.setClip(0, 0, screenWidth / 2 - lean, screenHeight);
		}
		// a crashed bike blinks
		if (!crashed || crashed && frameCount % 2 == 0) {
			if (lean == 0) {
				graphics.drawImage(shadowImage, screenWidth / 2, screenHeight - 36, 17);
			} else if (lean > 0) {
				graphics.drawImage(leanShadowImage, screenWidth / 2 + lean / 2, screenHeight - 56, 17);
			} else if (lean < 0) {
				graphics.drawImage(flippedLeanShadowImage, screenWidth / 2 + lean / 2, screenHeight - 56, 17);
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (!crashed || crashed && frameCount % 2 == 0) {
			// When someone is behind (not in last place), the upright bike looks back on progress
			// 26 to 74 and 126 to 174. The look-back image is drawn first, then the clip hides the
			// top 25 rows of the bike sprite so the overlay stays visible there.
			if (moving && bikeImage == bikeFrame1 && !won && playerPosition < rivalCount + 1) {
				if (curveProgress > 25 && curveProgress < 75) {
					graphics.drawImage(lookBackImage, screenWidth / 2, screenHeight - bikeImage.getHeight() - 25, 17);
					graphics.setClip(0, screenHeight - bikeImage.getHeight(), screenWidth, bikeImage.getHeight());
				} else if (curveProgress > 125 && curveProgress < 175) {
					graphics.drawImage(flippedLookBackImage, screenWidth / 2, screenHeight - bikeImage.getHeight() - 25, 17);
					graphics.setClip(0, screenHeight - bikeImage.getHeight(), screenWidth, bikeImage.getHeight());
				}
			}
			graphics.drawImage(bikeImage, screenWidth / 2, screenHeight - bikeImage.getHeight() - 25, 17);
			// The same condition as above restores the full clip after the bike is drawn.
			if (moving && bikeImage == bikeFrame1 && (curveProgress > 25 && curveProgress < 75 || curveProgress > 125 && curveProgress < 175) && !won && playerPosition < rivalCount + 1) {
				graphics.setClip(0, 0, screenWidth, screenHeight);
			}
		}
		if (won && bikeImage == bikeFrame1) {
			graphics.drawImage(winImage, screenWidth / 2 - 1, screenHeight - bikeImage.getHeight() - 34, 17);
		}
		// The wheel streak is a 2 px line that slides with wheelAnim; it is drawn only when
		// upright or at full lean.
		graphics.setColor(83, 99, 82);
		if (lean == 0) {
			graphics.drawLine(screenWidth / 2, screenHeight - 53 + wheelAnim, screenWidth / 2, screenHeight - 55 + wheelAnim);
			if (wheelAnim >= 20) {
				wheelAnim = 0;
			}
		} else if (lean > 10) {
			graphics.drawLine(screenWidth / 2 - bikeImage.getWidth() / 2 + 10 + wheelAnim, screenHeight - 28 - wheelAnim, screenWidth / 2 - bikeImage.getWidth() / 2 + 12 + wheelAnim,
					screenHeight - 30 - wheelAnim);
			if (wheelAnim >= 14) {
				wheelAnim = 0;
			}
		} else if (lean < -10) {
			graphics.drawLine(screenWidth / 2 + bikeImage.getWidth() / 2 - 10 - wheelAnim, screenHeight - 28 - wheelAnim, screenWidth / 2 + bikeImage.getWidth() / 2 - 12 - wheelAnim,
					screenHeight - 30 - wheelAnim);
			if (wheelAnim >= 14) {
				wheelAnim = 0;
			}
		}
	}

	/**
	 * Paints the road as 88 one-row strips from roadTop. Odd rows are covered by the 2 px tall
	 * outline of the even row above them. After each row the rivals draw their part of that row,
	 * so road and bikes overlap in depth order.
	 */
	private void drawRoad(Graphics graphics) {
		if (curveType == 0) {
			// On a straight the road widens toward the viewer by about 1 px per row on the left
			// and 0.9 on the right. With roadShift -30, the left grass is 22 px wide on row 0 and
			// 0 px by row 22.
			for (int i = 0; i < 88; i++) {
				if (!stripePhase) {
					// Row 0 and the bands 2-3, 6-8, 12-15, 20-24, 30-35, 42-48, 56-63 and 72-80
					// widen with depth; stripePhase swaps which set gets the alternate grass and
					// the white edge marks.
					if (i != 0 && (i < 2 || i > 3) && (i < 6 || i > 8) && (i < 12 || i > 15) && (i < 20 || i > 24)
							&& (i < 30 || i > 35) && (i < 42 || i > 48) && (i < 56 || i > 63) && (i < 72 || i > 80)) {
						if (i % 2 == 0) {
							if (trackType == 1) {
								graphics.setColor(123, 152, 0);
							} else if (trackType == 2) {
								graphics.setColor(14591073);
							} else if (trackType == 3) {
								graphics.setColor(4369973);
							}
							graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 + roadShift - i / 20 - 1, 1);
							graphics.drawRect(screenWidth / 2 + i + roadWidth / 2 + roadShift + 2 - i * 2 / 25, roadTop + i,
									screenWidth / 2 - i * 9 / 10 - roadWidth / 2 - roadShift - 1, 1);
						}
					} else {
						if (i % 2 == 0) {
							if (trackType != 1 && trackType != 3) {
								if (trackType == 2) {
									graphics.setColor(16440463);
								}
							} else {
								graphics.setColor(97, 172, 37);
							}
							graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 + roadShift - i / 20 - 1, 1);
							graphics.drawRect(screenWidth / 2 + roadWidth / 2 + roadShift + i + 1, roadTop + i, screenWidth / 2 - i * 9 / 10 - roadWidth / 2 - roadShift - 1,
									1);
						}
						graphics.setColor(255, 255, 255);
						// White edge marks are 2 px wide, growing to 3 from row 50.
						graphics.drawRect(screenWidth / 2 - roadWidth / 2 + roadShift - i * 21 / 20 - 1, roadTop + i, i / 50 + 2, 1);
						graphics.drawRect(screenWidth / 2 + i + roadWidth / 2 + roadShift - i / 10, roadTop + i, i / 50 + 2, 1);
					}
				} else if (i != 0 && (i < 2 || i > 3) && (i < 6 || i > 8) && (i < 12 || i > 15) && (i < 20 || i > 24)
						&& (i < 30 || i > 35) && (i < 42 || i > 48) && (i < 56 || i > 63) && (i < 72 || i > 80)) {
					if (i % 2 == 0) {
						if (trackType != 1 && trackType != 3) {
							if (trackType == 2) {
								graphics.setColor(16440463);
							}
						} else {
							graphics.setColor(97, 172, 37);
						}
						graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 + roadShift - i / 20 - 1, 1);
						graphics.drawRect(screenWidth / 2 + roadWidth / 2 + roadShift + i + 1, roadTop + i, screenWidth / 2 - i * 9 / 10 - roadWidth / 2 - roadShift - 1, 1);
					}
					graphics.setColor(255, 255, 255);
					graphics.drawRect(screenWidth / 2 - roadWidth / 2 + roadShift - i * 21 / 20 - 1, roadTop + i, i / 50 + 2, 1);
					graphics.drawRect(screenWidth / 2 + i + roadWidth / 2 + roadShift - i / 10, roadTop + i, i / 50 + 2, 1);
				} else if (i % 2 == 0) {
					if (trackType == 1) {
						graphics.setColor(123, 152, 0);
					} else if (trackType == 2) {
						graphics.setColor(14591073);
					} else if (trackType == 3) {
						graphics.setColor(4369973);
					}
					graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 + roadShift - i / 20 - 1, 1);
					graphics.drawRect(screenWidth / 2 + i + roadWidth / 2 + roadShift + 2 - i * 2 / 25, roadTop + i,
							screenWidth / 2 - i * 9 / 10 - roadWidth / 2 - roadShift - 1, 1);
				}
				midlet.rival1.drawRow(graphics, i);
				if (rivalCount > 1) {
					midlet.rival2.drawRow(graphics, i);
				}
				if (rivalCount > 2) {
					midlet.rival3.drawRow(graphics, i);
				}
			}
			return;
		}
		// On curves each row uses the current curveOffset and curveBend; curve type 1 adds the
		// offset and type 2 subtracts it, bending the road in opposite directions.
		for (int i = 0; i < 88; i++) {
			if (!stripePhase) {
				if (i != 0 && (i < 2 || i > 3) && (i < 6 || i > 8) && (i < 12 || i > 15) && (i < 20 || i > 24)
						&& (i < 30 || i > 35) && (i < 42 || i > 48) && (i < 56 || i > 63) && (i < 72 || i > 80)) {
					if (i % 2 == 0) {
						if (trackType == 1) {
							graphics.setColor(123, 152, 0);
						} else if (trackType == 2) {
							graphics.setColor(14591073);
						} else if (trackType == 3) {
							graphics.setColor(4369973);
						}
						if (curveType == 1) {
							graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 + curveOffset + curveBend + roadShift - i / 20 - 1, 1);
							graphics.drawRect(screenWidth / 2 + roadWidth / 2 + curveOffset + curveBend + roadShift + i * 97 / 100 + 2, roadTop + i,
									screenWidth / 2 - roadWidth / 2 - curveOffset - curveBend - roadShift - i * 97 / 100 - 2, 1);
						} else if (curveType == 2) {
							graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 - curveOffset + curveBend + roadShift - i / 20 - 1, 1);
							graphics.drawRect(screenWidth / 2 + roadWidth / 2 - curveOffset + curveBend + roadShift + i * 97 / 100 + 2, roadTop + i,
									screenWidth / 2 - roadWidth / 2 + curveOffset - curveBend - roadShift - i * 97 / 100 - 2, 1);
						}
					}
				} else if (i % 2 == 0) {
					if (trackType != 1 && trackType != 3) {
						if (trackType == 2) {
							graphics.setColor(16440463);
						}
					} else {
						graphics.setColor(97, 172, 37);
					}
					if (curveType == 1) {
						graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 + curveOffset + curveBend + roadShift - i / 20 - 1, 1);
						graphics.drawRect(screenWidth / 2 + roadWidth / 2 + curveOffset + curveBend + roadShift + i * 97 / 100 + 2, roadTop + i,
								screenWidth / 2 - roadWidth / 2 - curveOffset - curveBend - roadShift - i * 97 / 100 - 2, 1);
						graphics.setColor(255, 255, 255);
						graphics.drawRect(screenWidth / 2 - i - roadWidth / 2 + curveOffset + curveBend + roadShift - i / 20 - 1, roadTop + i, i / 50 + 2, 1);
						graphics.drawRect(screenWidth / 2 + i + roadWidth / 2 + curveOffset + curveBend + roadShift - i / 10, roadTop + i, i / 50 + 2, 1);
					} else if (curveType == 2) {
						graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 - curveOffset + curveBend + roadShift - i / 20 - 1, 1);
						graphics.drawRect(screenWidth / 2 + roadWidth / 2 - curveOffset + curveBend + roadShift + i * 97 / 100 + 2, roadTop + i,
								screenWidth / 2 - roadWidth / 2 + curveOffset - curveBend - roadShift - i * 97 / 100 - 2, 1);
						graphics.setColor(255, 255, 255);
						graphics.drawRect(screenWidth / 2 - i - roadWidth / 2 - curveOffset + curveBend + roadShift - i / 20 - 1, roadTop + i, i / 50 + 2, 1);
						graphics.drawRect(screenWidth / 2 + i + roadWidth / 2 - curveOffset + curveBend + roadShift - i / 10, roadTop + i, i / 50 + 2, 1);
					}
				}
			} else if (i != 0 && (i < 2 || i > 3) && (i < 6 || i > 8) && (i < 12 || i > 15) && (i < 20 || i > 24)
					&& (i < 30 || i > 35) && (i < 42 || i > 48) && (i < 56 || i > 63) && (i < 72 || i > 80)) {
				if (i % 2 == 0) {
					if (trackType != 1 && trackType != 3) {
						if (trackType == 2) {
							graphics.setColor(16440463);
						}
					} else {
						graphics.setColor(97, 172, 37);
					}
					if (curveType == 1) {
						graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 + curveOffset + curveBend + roadShift - i / 20 - 1, 1);
						graphics.drawRect(screenWidth / 2 + roadWidth / 2 + curveOffset + curveBend + roadShift + i * 97 / 100 + 2, roadTop + i,
								screenWidth / 2 - roadWidth / 2 - curveOffset - curveBend - roadShift - i * 97 / 100 - 2, 1);
						graphics.setColor(255, 255, 255);
						graphics.drawRect(screenWidth / 2 - i - roadWidth / 2 + curveOffset + curveBend + roadShift - i / 20 - 1, roadTop + i, i / 50 + 2, 1);
						graphics.drawRect(screenWidth / 2 + i + roadWidth / 2 + curveOffset + curveBend + roadShift - i / 10, roadTop + i, i / 50 + 2, 1);
					} else if (curveType == 2) {
						graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 - curveOffset + curveBend + roadShift - i / 20 - 1, 1);
						graphics.drawRect(screenWidth / 2 + roadWidth / 2 - curveOffset + curveBend + roadShift + i * 97 / 100 + 2, roadTop + i,
								screenWidth / 2 - roadWidth / 2 + curveOffset - curveBend - roadShift - i * 97 / 100 - 2, 1);
						graphics.setColor(255, 255, 255);
						graphics.drawRect(screenWidth / 2 - i - roadWidth / 2 - curveOffset + curveBend + roadShift - i / 20 - 1, roadTop + i, i / 50 + 2, 1);
						graphics.drawRect(screenWidth / 2 + i + roadWidth / 2 - curveOffset + curveBend + roadShift - i / 10, roadTop + i, i / 50 + 2, 1);
					}
				}
			} else if (i % 2 == 0) {
				if (trackType == 1) {
					graphics.setColor(123, 152, 0);
				} else if (trackType == 2) {
					graphics.setColor(14591073);
				} else if (trackType == 3) {
					graphics.setColor(4369973);
				}
				if (curveType == 1) {
					graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 + curveOffset + curveBend + roadShift - i / 20 - 1, 1);
					graphics.drawRect(screenWidth / 2 + roadWidth / 2 + curveOffset + curveBend + roadShift + i * 97 / 100 + 2, roadTop + i,
							screenWidth / 2 - roadWidth / 2 - curveOffset - curveBend - roadShift - i * 97 / 100 - 2, 1);
				} else if (curveType == 2) {
					graphics.drawRect(0, roadTop + i, screenWidth / 2 - i - roadWidth / 2 - curveOffset + curveBend + roadShift - i / 20 - 1, 1);
					graphics.drawRect(screenWidth / 2 + roadWidth / 2 - curveOffset + curveBend + roadShift + i * 97 / 100 + 2, roadTop + i,
							screenWidth / 2 - roadWidth / 2 + curveOffset - curveBend - roadShift - i * 97 / 100 - 2, 1);
				}
			}
			// On curves the gate is offered every row, and drawCheckpoint picks the row that
			// matches its stage.
			if (curveType == 1) {
				drawCheckpoint(graphics, curveOffset, i);
			} else if (curveType == 2) {
				drawCheckpoint(graphics, -curveOffset, i);
			}
			midlet.rival1.drawRow(graphics, i);
			if (rivalCount > 1) {
				midlet.rival2.drawRow(graphics, i);
			}
			if (rivalCount > 2) {
				midlet.rival3.drawRow(graphics, i);
			}
			// Once per frame a curve pushes the road 7 px outward, so the player must steer
			// against it to stay on the road.
			if (i == 0 && !raceOver) {
				if (curveType == 1) {
					roadShift += 7;
				} else if (curveType == 2) {
					roadShift -= 7;
				}
			}
			// the curve offset halves on these perspective rows until it vanishes, then the road bends back
			if (i == 0 || i == 1 || i == 3 || i == 6 || i == 10 || i == 15 || i == 21 || i == 28 || i == 36 || i == 45
					|| i == 55 || i == 66 || i == 78 || i == 91) {
				// Example with curveProgress 100: the offset halves on rows 0, 1, 3, 6, 10, 15 and
				// 21 to 50, 25, 12, 6, 3, 1 and 0. The bend starts at row 21 with curveDepth 7, so
				// curveLimit is 7.
				if (!bendStarted) {
					curveOffset /= 2;
					switch (i) {
						case 0:
							curveDepth = 1;
							break;
						case 1:
							curveDepth = 2;
							break;
						case 3:
							curveDepth = 3;
							break;
						case 6:
							curveDepth = 4;
							break;
						case 10:
							curveDepth = 5;
							break;
						case 15:
							curveDepth = 6;
							break;
						case 21:
							curveDepth = 7;
							break;
						case 28:
							curveDepth = 8;
							break;
						case 36:
							curveDepth = 9;
							break;
						case 45:
							curveDepth = 10;
							break;
						case 55:
							curveDepth = 11;
							break;
						case 66:
							curveDepth = 12;
							break;
						case 78:
							curveDepth = 13;
							break;
						case 91:
							curveDepth = 14;
							break;
						default:
							break;
					}
				}
				// Continuing the example, curveBend falls to -1, -2, -3 and -4 on rows 28 to 55,
				// then climbs back to -3 and -2 on rows 66 and 78; row 91 lies beyond the 88 rows
				// drawn.
				if (bendStarted) {
					if (Math.abs(curveBend) <= curveLimit / 2 && !bendReturning) {
						curveBend--;
					} else {
						curveBend++;
						bendReturning = true;
					}
				} else if (curveOffset == 0) {
					bendStarted = true;
					curveLimit = 14 - curveDepth;
				}
			}
		}
	}

	/**
	 * Draws the gate and its two-colour band, which grow from 1 to 10 px high while their top
	 * rises from y 113 to 43 as checkpointDistance counts up, and nothing from 20 on. The gate x
	 * follows roadShift, the curve offset passed in and curveBend.
	 */
	private void drawCheckpoint(Graphics graphics, int offset, int row) {
		if (!checkpointDone) {
			if (curveType == 0) {
				if (checkpointDistance < 2) {
					graphics.setColor(9211277);
					graphics.fillRect(0, 113, screenWidth, 1);
					graphics.setColor(4801374);
					graphics.fillRect(0, 114, screenWidth, 1);
				} else if (checkpointDistance < 4) {
					graphics.setColor(9211277);
					graphics.fillRect(0, 112, screenWidth, 2);
					graphics.setColor(4801374);
					graphics.fillRect(0, 114, screenWidth, 2);
					graphics.drawImage(checkpointFrame1, screenWidth / 2 + roadShift + offset + curveBend, 112, 17);
				} else if (checkpointDistance < 6) {
					graphics.setColor(9211277);
					graphics.fillRect(0, 108, screenWidth, 3);
					graphics.setColor(4801374);
					graphics.fillRect(0, 111, screenWidth, 3);
					graphics.drawImage(checkpointFrame2, screenWidth / 2 + roadShift + offset + curveBend, 108, 17);
				} else if (checkpointDistance < 8) {
					graphics.setColor(9211277);
					graphics.fillRect(0, 102, screenWidth, 4);
					graphics.setColor(4801374);
					graphics.fillRect(0, 106, screenWidth, 4);
					graphics.drawImage(checkpointFrame3, screenWidth / 2 + roadShift + offset + curveBend, 102, 17);
				} else if (checkpointDistance < 10) {
					graphics.setColor(9211277);
					graphics.fillRect(0, 95, screenWidth, 5);
					graphics.setColor(4801374);
					graphics.fillRect(0, 100, screenWidth, 5);
					graphics.drawImage(checkpointFrame4, screenWidth / 2 + roadShift + offset + curveBend, 95, 17);
				} else if (checkpointDistance < 12) {
					graphics.setColor(9211277);
					graphics.fillRect(0, 87, screenWidth, 6);
					graphics.setColor(4801374);
					graphics.fillRect(0, 93, screenWidth, 6);
					graphics.drawImage(checkpointFrame5, screenWidth / 2 + roadShift + offset + curveBend, 87, 17);
				} else if (checkpointDistance < 14) {
					graphics.setColor(9211277);
					graphics.fillRect(0, 78, screenWidth, 7);
					graphics.setColor(4801374);
					graphics.fillRect(0, 85, screenWidth, 7);
					graphics.drawImage(checkpointFrame6, screenWidth / 2 + roadShift + offset + curveBend, 78, 17);
				} else if (checkpointDistance < 16) {
					graphics.setColor(9211277);
					graphics.fillRect(0, 64, screenWidth, 8);
					graphics.setColor(4801374);
					graphics.fillRect(0, 72, screenWidth, 8);
					graphics.drawImage(checkpointFrame7, screenWidth / 2 + roadShift + offset + curveBend, 64, 17);
				} else if (checkpointDistance < 18) {
					// passing a checkpoint adds time
					if (!raceOver && !checkpointReached) {
						timeLeft += 30;
						checkpointReached = true;
					}
					// At a lost finish, reaching this stage of the gate is what starts the bike
					// stopping.
					if (raceOver && !won) {
						stopping = true;
					}
					graphics.setColor(9211277);
					graphics.fillRect(0, 53, screenWidth, 9);
					graphics.setColor(4801374);
					graphics.fillRect(0, 62, screenWidth, 9);
					graphics.drawImage(checkpointFrame8, screenWidth / 2 + roadShift + offset + curveBend, 53, 17);
				} else if (checkpointDistance < 20) {
					if (!raceOver && !checkpointReached) {
						timeLeft += 30;
						checkpointReached = true;
					}
					if (raceOver && !won) {
						stopping = true;
					}
					graphics.setColor(9211277);
					graphics.fillRect(0, 43, screenWidth, 10);
					graphics.setColor(4801374);
					graphics.fillRect(0, 53, screenWidth, 10);
					graphics.drawImage(checkpointFrame9, screenWidth / 2 + roadShift + offset + curveBend, 43, 17);
				}
			} else if (row == 2 && checkpointDistance <= 2) {
				graphics.setColor(9211277);
				graphics.fillRect(0, 113, screenWidth, 1);
				graphics.setColor(4801374);
				graphics.fillRect(0, 114, screenWidth, 1);
			} else if (row == 6 && checkpointDistance > 2 && checkpointDistance <= 4) {
				graphics.setColor(9211277);
				graphics.fillRect(0, 112, screenWidth, 2);
				graphics.setColor(4801374);
				graphics.fillRect(0, 114, screenWidth, 2);
				graphics.drawImage(checkpointFrame1, screenWidth / 2 + roadShift + offset + curveBend, 112, 17);
			} else if (row == 12 && checkpointDistance > 4 && checkpointDistance <= 6) {
				graphics.setColor(9211277);
				graphics.fillRect(0, 108, screenWidth, 3);
				graphics.setColor(4801374);
				graphics.fillRect(0, 111, screenWidth, 3);
				graphics.drawImage(checkpointFrame2, screenWidth / 2 + roadShift + offset + curveBend, 108, 17);
			} else if (row == 19 && checkpointDistance > 6 && checkpointDistance <= 8) {
				graphics.setColor(9211277);
				graphics.fillRect(0, 102, screenWidth, 4);
				graphics.setColor(4801374);
				graphics.fillRect(0, 106, screenWidth, 4);
				graphics.drawImage(checkpointFrame3, screenWidth / 2 + roadShift + offset + curveBend, 102, 17);
			} else if (row == 27 && checkpointDistance > 8 && checkpointDistance <= 10) {
				graphics.setColor(9211277);
				graphics.fillRect(0, 95, screenWidth, 5);
				graphics.setColor(4801374);
				graphics.fillRect(0, 100, screenWidth, 5);
				graphics.drawImage(checkpointFrame4, screenWidth / 2 + roadShift + offset + curveBend, 95, 17);
			} else if (row == 36 && checkpointDistance > 10 && checkpointDistance <= 12) {
				graphics.setColor(9211277);
				graphics.fillRect(0, 87, screenWidth, 6);
				graphics.setColor(4801374);
				graphics.fillRect(0, 93, screenWidth, 6);
				graphics.drawImage(checkpointFrame5, screenWidth / 2 + roadShift + offset + curveBend, 87, 17);
			} else if (row == 50 && checkpointDistance > 12 && checkpointDistance <= 14) {
				graphics.setColor(9211277);
				graphics.fillRect(0, 78, screenWidth, 7);
				graphics.setColor(4801374);
				graphics.fillRect(0, 85, screenWidth, 7);
				graphics.drawImage(checkpointFrame6, screenWidth / 2 + roadShift + offset + curveBend, 78, 17);
			} else if (row == 64 && checkpointDistance > 14 && checkpointDistance <= 16) {
				graphics.setColor(9211277);
				graphics.fillRect(0, 64, screenWidth, 8);
				graphics.setColor(4801374);
				graphics.fillRect(0, 72, screenWidth, 8);
				graphics.drawImage(checkpointFrame7, screenWidth / 2 + roadShift + offset + curveBend, 64, 17);
			} else if (row == 73 && checkpointDistance > 16 && checkpointDistance <= 18) {
				if (!raceOver && !checkpointReached) {
					timeLeft += 30;
					checkpointReached = true;
				}
				graphics.setColor(9211277);
				graphics.fillRect(0, 53, screenWidth, 9);
				graphics.setColor(4801374);
				graphics.fillRect(0, 62, screenWidth, 9);
				graphics.drawImage(checkpointFrame8, screenWidth / 2 + roadShift + offset + curveBend, 53, 17);
			} else if (row == 80 && checkpointDistance > 18 && checkpointDistance <= 20) {
				if (!raceOver && !checkpointReached) {
					timeLeft += 30;
					checkpointReached = true;
				}
				graphics.setColor(9211277);
				graphics.fillRect(0, 43, screenWidth, 10);
				graphics.setColor(4801374);
				graphics.fillRect(0, 53, screenWidth, 10);
				graphics.drawImage(checkpointFrame9, screenWidth / 2 + roadShift + offset + curveBend, 43, 17);
			}
		}
	}

	private void drawNitroIndicator(Graphics graphics) {
		// A full tank makes the icon blink between the active and inactive images on alternate
		// frames.
		if (nitroAvailable && frameCount % 2 == 0) {
			graphics.drawImage(nitroActiveImage, 4, 188, 20);
			return;
		}
		graphics.drawImage(nitroInactiveImage, 4, 188, 20);
	}

	// mode 1 draws the remaining time (and counts it down), mode 2 the speed
	private void drawNumber(Graphics graphics, int value, int mode) {
		int position = 0;
		int digitCount = 0;
		int remaining = value;
		// The time blinks below 10 seconds by drawing only on even frames; speed is always drawn.
		if (mode == 1 && (timeLeft >= 10 || timeLeft < 10 && frameCount % 2 == 0) || mode == 2) {
			// Counts digits: 45 gives 2 and 7 gives 1.
			while (remaining > 9) {
				remaining /= 10;
				digitCount++;
			}
			digitCount++;
			int half = digitCount / 2;
			half++;
			// The clock places its lowest digit at position half - 1 and moves left; for 45 the 5
			// is centred at x 107 and the 4 at 88, and for 120 the digits sit at 69, 88 and 107.
			// Speed starts at position 0 and steps left 9 px each.
			if (mode == 1) {
				digitCount = half - 1;
			}
			int rest = value;
			if (mode == 1) {
				position = digitCount;
			}
			while (rest > 9) {
				drawDigit(graphics, rest % 10, position, mode);
				rest /= 10;
				if (mode == 1) {
					position--;
					continue;
				}
				if (mode == 2) {
					position++;
				}
			}
			drawDigit(graphics, rest, position, mode);
		}
		// The clock loses a second every 10 frames, even on frames the blink hides it. Because the
		// end of race stops these calls, it does not fall below 0.
		if (mode == 1 && frameCount % 10 == 0) {
			timeLeft--;
		}
	}

	/**
	 * Draws one digit image. Clock digits are centred at x 88 + 19 × position, y 5; speed digits
	 * have their top-left at x 131 - 9 × position, y 192. A digit outside 0 to 9 draws nothing.
	 */
	private void drawDigit(Graphics graphics, int digit, int position, int mode) {
		if (mode == 1) {
			switch (digit) {
				case 0:
					graphics.drawImage(digit0, screenWidth / 2 + position * 19, 5, 17);
					return;
				case 1:
					graphics.drawImage(digit1, screenWidth / 2 + position * 19, 5, 17);
					return;
				case 2:
					graphics.drawImage(digit2, screenWidth / 2 + position * 19, 5, 17);
					return;
				case 3:
					graphics.drawImage(digit3, screenWidth / 2 + position * 19, 5, 17);
					return;
				case 4:
					graphics.drawImage(digit4, screenWidth / 2 + position * 19, 5, 17);
					return;
				case 5:
					graphics.drawImage(digit5, screenWidth / 2 + position * 19, 5, 17);
					return;
				case 6:
					graphics.drawImage(digit6, screenWidth / 2 + position * 19, 5, 17);
					return;
				case 7:
					graphics.drawImage(digit7, screenWidth / 2 + position * 19, 5, 17);
					return;
				case 8:
					graphics.drawImage(digit8, screenWidth / 2 + position * 19, 5, 17);
					return;
				case 9:
					graphics.drawImage(digit9, screenWidth / 2 + position * 19, 5, 17);
					break;
				default:
					break;
			}
			return;
		}
		if (mode == 2) {
			switch (digit) {
				case 0:
					graphics.drawImage(speedDigit0, screenWidth - 45 - position * 9, screenHeight - 12, 20);
					return;
				case 1:
					graphics.drawImage(speedDigit1, screenWidth - 45 - position * 9, screenHeight - 12, 20);
					return;
				case 2:
					graphics.drawImage(speedDigit2, screenWidth - 45 - position * 9, screenHeight - 12, 20);
					return;
				case 3:
					graphics.drawImage(speedDigit3, screenWidth - 45 - position * 9, screenHeight - 12, 20);
					return;
				case 4:
					graphics.drawImage(speedDigit4, screenWidth - 45 - position * 9, screenHeight - 12, 20);
					return;
				case 5:
					graphics.drawImage(speedDigit5, screenWidth - 45 - position * 9, screenHeight - 12, 20);
					return;
				case 6:
					graphics.drawImage(speedDigit6, screenWidth - 45 - position * 9, screenHeight - 12, 20);
					return;
				case 7:
					graphics.drawImage(speedDigit7, screenWidth - 45 - position * 9, screenHeight - 12, 20);
					return;
				case 8:
					graphics.drawImage(speedDigit8, screenWidth - 45 - position * 9, screenHeight - 12, 20);
					return;
				case 9:
					graphics.drawImage(speedDigit9, screenWidth - 45 - position * 9, screenHeight - 12, 20);
					break;
				default:
					break;
			}
		}
	}

	// true when the span starting at start covers the whole target span
	private static boolean overlaps(int start, int targetStart, int length, int targetLength) {
		boolean flag = false;
		// Example: the left grass 0 to 88 (roadShift 79) covers a bike spanning 70 to 106 only if
		// it reaches 106, so this returns false.
		if (start <= targetStart && start + length >= targetStart + targetLength) {
			flag = true;
		}
		return flag;
	}

	// true when the span contains the target's start, end or middle
	public static boolean intersects(int start, int length, int targetStart, int targetLength) {
		boolean flag = false;
		// Only the target's start, end and middle are tested. Span 70 to 106 against a 30 px
		// target at 100 or at 40 gives true, through its start or its end; at 110 it gives false.
		if (start <= targetStart && start + length >= targetStart) {
			flag = true;
		} else if (start <= targetStart + targetLength && start + length >= targetStart + targetLength) {
			flag = true;
		} else if (start <= targetStart + targetLength / 2 && start + length >= targetStart + targetLength / 2) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Restores every per-race field for a new attempt. totalScore, trackType, rivalCount, paused,
	 * the images, the curve tables, the background tile origins and the rival objects are left as
	 * they are; run sets the tables and tiles for the track.
	 */
	public final void resetRace() {
		speedUpCounter = 18;
		frameCount = 0;
		curveType = 0;
		stepCounter = 0;
		segmentIndex = 0;
		lean = 0;
		roadShift = -30;
		backgroundScroll = 0;
		leftSteerTime = 0;
		rightSteerTime = 0;
		obstacleSide = 0;
		curveOffset = 1;
		roadTop = 120;
		roadWidth = 70;
		obstacleType = 0;
		curveProgress = 0;
		curveBend = 0;
		curveDepth = 0;
		checkpointDistance = 0;
		obstacleX = 0;
		obstacleY = 0;
		obstacleTimer = 0;
		wheelAnim = 0;
		nitroUsed = 0;
		blockStage = 0;
		needleX = 0;
		needleY = 0;
		speed = 0;
		progressMarker = 0;
		playerPosition = 0;
		rpmLevel = 0;
		timeLeft = 30;
		endTimer = 0;
		nitroDuration = 20;
		countdown = 3;
		engineLevel = 0;
		bonusScore = 0;
		checkpointScore = 0;
		raceScore = 0;
		// Obstacles roll with modulus 20 on track 1 and 10 on the others, so later tracks spawn
		// about twice as often.
		if (trackType == 1) {
			obstacleChance = 20;
		} else if (trackType == 2 || trackType == 3) {
			obstacleChance = 10;
		}
		checkpointDone = true;
		raceStarted = false;
		moving = false;
		stripePhase = false;
		fullSpeed = false;
		stopping = false;
		bendStarted = false;
		bendReturning = false;
		curveExiting = false;
		offRoadLeft = false;
		offRoadRight = false;
		crashed = false;
		spritesActive = false;
		nitroActive = false;
		nitroCollected = false;
		nitroAvailable = false;
		obstacleVisible = false;
		middleVisible = false;
		leftVisible = false;
		rightVisible = false;
		checkpointReached = false;
		raceOver = false;
		won = false;
		steering = "";
		obstacleLane = "";
	}

	/**
	 * Accelerating works only after the countdown, and no key here clears moving. Steering is
	 * ignored and cleared until the bike moves. Nitro fires only with a pickup in the tank.
	 */
	public final void keyPressed(int keyCode) {
		// Accelerating works only between the start and the end of the race. Steering needs
		// motion: pressing a steer key while standing clears steering instead. Nitro needs a full
		// tank.
		switch (keyCode) {
			case -20:
			case 20:
			case KEY_NUM5:
				if (!raceOver && nitroAvailable) {
					nitroActive = true;
					return;
				}
				break;
			case -5:
			case 5:
			case KEY_NUM6:
				if (!raceOver && moving) {
					steering = "right";
					return;
				}
				steering = "";
				return;
			case -2:
			case 2:
			case KEY_NUM4:
				if (!raceOver && moving) {
					steering = "left";
					return;
				}
				steering = "";
				return;
			case -1:
			case 1:
			case KEY_NUM2:
				if (raceStarted && !raceOver) {
					moving = true;
					return;
				}
				break;
			default:
				// Codes 21, -21 and star open the submenu with Continue Racing as its first item
				// unless paused; codes 22, -22 and pound toggle pause. Other keys do nothing.
				if (keyCode != 21 && keyCode != -21 && keyCode != KEY_STAR) {
					if (keyCode != 22 && keyCode != -22 && keyCode != KEY_POUND) {
						break;
					}
					if (paused) {
						paused = false;
						return;
					}
					if (!paused) {
						paused = true;
					}
					break;
				}
				if (!paused) {
					midlet.menuCanvas.selectedIndex = 0;
					midlet.menuCanvas.screenState = "submenu";
					midlet.display.setCurrent(midlet.menuCanvas);
					midlet.menuCanvas.menuItems[0] = "Continue Racing";
					return;
				}
				break;
		}
	}

	/**
	 * Releasing a steer key stops the steer and resets its ramp, so the next press starts at the 1
	 * px shift. Releasing nitro stops the boost but keeps the tank and its drain, so pressing
	 * again resumes it.
	 */
	public final void keyReleased(int keyCode) {
		switch (keyCode) {
			case -20:
			case 20:
			case KEY_NUM5:
				if (nitroActive) {
					nitroActive = false;
				}
				break;
			case -5:
			case 5:
			case KEY_NUM6:
				steering = "";
				rightSteerTime = 0;
				return;
			case -2:
			case 2:
			case KEY_NUM4:
				steering = "";
				leftSteerTime = 0;
				return;
			default:
				break;
		}
	}
}
