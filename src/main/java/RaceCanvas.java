/*
 * Runs one race of a motorbike game on a full-screen canvas. run loads the images and selects the
 * track's segment tables. Each unpaused paint call both advances the race by one frame and draws
 * it, so the race moves at the rate paint is called. The key handlers set flags and the steering
 * direction for the next paint to read; only the left soft key acts at once, by switching the
 * display to the menu. Opponents, side sprites, the menu canvas and the display are reached
 * through xbikeApp and changed directly. reset restores the per-race state, and paint draws the
 * images that run loads.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceCanvas extends FullCanvas implements Runnable
{
	/**
	 * Shared application object. paint reads and changes its opponents (rival1 to rival3), its
	 * four side sprites, its menu canvas and its display directly.
	 */
	XBike_M2 xbikeApp;
	/**
	 * Read once in the constructor and used to centre most images and the road rows.
	 */
	int screenWidth;
	private int screenHeight;
	/**
	 * reset does not clear it, so it carries across races. Each race end adds that race's lapScore
	 * to it exactly once.
	 */
	int totalScore = 0;      // score for the entire game
	/**
	 * reset leaves it alone. A win against three opponents moves it on, and a win on track 3 with
	 * three opponents keeps it at 3.
	 */
	int track;               // selected track, 1 to 3
	/**
	 * Raised by one on each win and set back to 1 on a new track. It gates every use of rival2 and
	 * rival3.
	 */
	int bikeCount;           // number of opponent bikes, 1 to 3
	/**
	 * Acceleration countdown, lowered once per frame while racing below full speed. It starts at
	 * 18 for a new race, 16 after leaving the road and 32 after a block hit. While stopping it
	 * counts back up instead.
	 */
	private int speedUpCounter;
	private int steerLimit;  // how far the road swings back at the end of a curve
	private int turnDir;     // 0 = straight, 1 and 2 = curve directions
	/**
	 * Counts unpaused paint calls. Every timed effect is a multiple of it, for example one timer
	 * second per 10 frames and one countdown image per 15.
	 */
	int frameCount;
	/**
	 * Set to speed at the start of each frame's road pass, then halved at the listed rows of a
	 * curve, so the far rows bend the most.
	 */
	int roadOffset;
	/**
	 * Screen y of road row 0, so the 88 road rows cover y 120 to 207.
	 */
	private int roadTop;
	/**
	 * Road width at row 0. Each verge edge moves out about one pixel per row further down.
	 */
	int roadWidth;
	/**
	 * Collects ticks toward the next speed step, which comes at 10.
	 */
	private int speedTick;
	/**
	 * Index 0 to 22 into the segment tables. Finishing segment 22 ends the race.
	 */
	int segment;
	/**
	 * Signed lean from -12 to 12. A negative lean draws the mirrored bike and shadow.
	 */
	int lean;
	/**
	 * Horizontal shift added to the road, events and tunnel. Steering left raises it, so the
	 * scenery moves right, and each curve frame pushes it by 7.
	 */
	int roadShift;
	private int bgOffset;    // background parallax shift while steering
	private int leftHold;
	private int rightHold;
	private int randomSide;  // decides if the event appears on the left or right side
	private int eventType;   // 1 = block, 2 = nitro pickup, 3 = event finished
	/**
	 * Climbs in steps of 10 (20 on nitro) to the segment limit, then falls back to 0. It sets the
	 * depth of a curve and the speeds at which the rider looks back.
	 */
	int speed;
	/**
	 * Bend added to the far rows as a curve swings back. It is rebuilt from 0 every frame.
	 */
	int lateralOffset;
	/**
	 * How many halvings roadOffset needed to reach 0. It sets how far the road swings back.
	 */
	private int curveStep;
	/**
	 * Runs from 0 to 38 over one tunnel pass. Images are drawn for steps 0 to 19 only.
	 */
	private int tunnelStep;
	/**
	 * Horizontal drift of the event sprite away from its lane. It grows outward as the sprite
	 * approaches.
	 */
	int sideOffset;
	/**
	 * Downward drift of the event sprite below y 114.
	 */
	private int forwardOffset;
	/**
	 * Progress of a road event from 1 to 20. 0 means no event is in progress.
	 */
	private int eventStep;
	/**
	 * Moves the exhaust smoke particle. It grows with the acceleration phase and wraps at 20 when
	 * upright, or at 14 at full lean.
	 */
	private int bounce;
	private int boostDuration;   // duration of the nitro boost
	/**
	 * Counts every fourth nitro frame. Once it passes boostDuration the boost ends. The nitro bar
	 * loses one pixel per count.
	 */
	private int boostTimer;
	/**
	 * Seconds on the timer. One second is taken every 10 frames after the countdown, and each
	 * tunnel checkpoint adds 30.
	 */
	int timeLeft;
	/**
	 * Set from 4 down to 1 as a block passes through its four sprite sizes, and 0 when no block is
	 * on the road.
	 */
	int blockStage;
	/**
	 * Needle end offset for the speedometer, set for each throttle level in the switch near the
	 * gauges.
	 */
	private int exhaustX;
	private int exhaustY;
	private int progress;        // race progress
	/**
	 * Player's place: 1 plus the number of opponents with a positive distance. It is frozen once
	 * the race is finished.
	 */
	int rank;
	/**
	 * Level from 0 to 11 that chooses the needle end and the cap for throttle.
	 */
	private int throttleLevel;
	private int bgX1;            // positions of the three background images
	private int bgX2;
	private int bgX3;
	private int bgSpan;          // width of one background image
	private int countdownStep;   // controls the countdown at the beginning of the track
	/**
	 * Speedometer reading. It moves 2 per frame toward the cap of the current throttle level.
	 */
	private int throttle;
	int endCounter;              // frames to wait before leaving a finished race
	/**
	 * Passed to the engine sound every frame. Its range is given where it is updated in paint.
	 */
	private int scrollX;
	private int randomRange;     // lower value makes events more likely
	/**
	 * Gains 100 for each nitro pickup.
	 */
	int bonusScore;
	/**
	 * Gains 500 for each segment that starts a tunnel, so at most 1500 per track.
	 */
	int checkpointScore;
	/**
	 * Sum banked into totalScore at the end of a race.
	 */
	int lapScore;

	/**
	 * Road shape for each segment: 0 is straight, and 1 and 2 are the two curve directions. run
	 * points it at the selected track's table.
	 */
	int[] segmentTypes;
	/**
	 * Peak speed for each segment. The bike climbs to it and falls back to 0 before the next
	 * segment begins.
	 */
	private int[] segmentLimits;
	/**
	 * Each track has 23 types and 23 limits, matched by index. All three tables start with 0, so
	 * the segment index of 0 set at the finish always gives a straight road and the straight-road
	 * tunnel path.
	 */
	private int[] typesMountain = {0, 1, 2, 0, 1, 0, 2, 1, 0, 0, 1, 0, 0, 2, 0, 2, 0, 1, 0, 2, 0, 0, 1};
	/**
	 * Example: the first mountain segment, 250, takes 25 steps of 10 up and 25 down without nitro.
	 * At full speed, with a step every second frame, that is about 100 frames.
	 */
	private int[] limitsMountain = {250, 25, 100, 75, 220, 100, 150, 125, 200, 150, 125, 125, 100, 250, 75, 175, 125, 150, 100, 75,
			25, 125, 275};
	private int[] typesShan = {0, 2, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 1};
	private int[] limitsShan = {250, 250, 75, 100, 220, 100, 125, 150, 200, 125, 125, 150, 100, 25, 75, 150, 175, 125, 100, 75,
			25, 125, 275};
	private int[] typesBombay = {0, 1, 2, 0, 0, 1, 0, 2, 0, 2, 1, 0, 2, 0, 1, 2, 0, 1, 0, 0, 0, 2, 1};
	private int[] limitsBombay = {250, 100, 25, 220, 75, 150, 100, 200, 125, 125, 150, 100, 250, 125, 175, 75, 150, 125, 75, 100,
			125, 25, 275};

	/**
	 * The right soft key toggles it. While it is true, paint draws only the pause panel and no
	 * race state moves, the timer included.
	 */
	private boolean paused = false;
	boolean spareFlag = false;
	/**
	 * Set at the end of run.
	 */
	boolean loaded;
	private boolean started;     // set once the countdown is over
	boolean racing;              // allows steering once the race has begun
	/**
	 * Chooses which of two colour sets the stripes and verges use. Flipping it between frames
	 * makes the road appear to move.
	 */
	private boolean stripePhase;
	/**
	 * Set when the acceleration countdown runs out. It is cleared by leaving the road, a block
	 * hit, the finish or a time-out.
	 */
	boolean fullSpeed;
	/**
	 * Set on a time-out, or for a lost race during the last tunnel images. It freezes the stripes,
	 * tunnel and events and runs the throttle down until racing ends.
	 */
	boolean stopping;
	private boolean steerReturning;   // road is swinging back at the end of a curve
	private boolean steerHit;
	/**
	 * True on the falling half of a segment, after speed has reached the limit. While it is true,
	 * the arrow for the next segment is shown.
	 */
	private boolean atPeak;
	/**
	 * Off-road flags: true while the whole bike lies beyond that road edge. Only one of the two is
	 * evaluated while the other is set.
	 */
	private boolean leftBlocked;
	private boolean rightBlocked;
	/**
	 * drawTunnel draws only while this is false. It becomes true again when tunnelStep reaches 38.
	 */
	private boolean showTunnel;
	/**
	 * Set by a block hit. While it is set, the bike flickers, no events spawn or advance, and the
	 * shadow is drawn on even frames only.
	 */
	private boolean crashed;
	/**
	 * Lets the four side sprites draw. It opens at a peak once the first sprite has reached frame
	 * 24, and closes at the end of a segment once all four have.
	 */
	private boolean checkpointsOpen;
	/**
	 * Boost held on by the nitro key. It doubles speed steps, lean and the advance of tunnels and
	 * events.
	 */
	boolean nitroOn;
	private boolean nitroCollected;
	/**
	 * Set by a pickup and kept until boostTimer passes boostDuration, so one pickup can power
	 * several presses.
	 */
	private boolean nitroReady;
	/**
	 * True from the event roll until the event resets at step 20. While it is true the event
	 * sprite is drawn and no new event is rolled.
	 */
	private boolean eventActive;
	/**
	 * bgVisible1 belongs to the image at bgX2, bgVisible2 to the one at bgX1, and bgVisible3 to
	 * the one at bgX3.
	 */
	private boolean bgVisible2;
	private boolean bgVisible1;
	private boolean bgVisible3;
	/**
	 * Once it is true, the tunnel time bonus is not paid again until the next tunnel segment
	 * clears it. The finish sets it so that the finish tunnel pays no bonus.
	 */
	private boolean tunnelTriggered;
	boolean finished;            // reached the end of the race
	private boolean won;         // won the race

	/**
	 * keyPressed sets it to "left" or "right", and a release sets it back to "". paint steers
	 * while it is non-empty and racing is true.
	 */
	private String keyDirection = "";
	/**
	 * Lane of the current event: "left" draws it from x 54 and "right" from x 110, each plus
	 * sideOffset and roadShift.
	 */
	String eventDirection = "";

	/**
	 * The two track images are reloaded on every run because they change with the track.
	 */
	private Image mountainImage;
	private Image bgMountainImage;
	/**
	 * One of the seven bike images, chosen from lean each frame. Its width drives the road-edge
	 * and event hit tests.
	 */
	Image bikeImage;

	/**
	 * Lean poses: bike1Image is upright and bike7Image is at full lean.
	 */
	private Image bike1Image;
	private Image bike2Image;
	private Image bike3Image;
	private Image bike4Image;
	private Image bike5Image;
	private Image bike6Image;
	private Image bike7Image;
	private Image lookBackImage;
	private Image winImage;

	private Image tun1Image;
	private Image tun2Image;
	private Image tun3Image;
	private Image tun4Image;
	private Image tun5Image;
	private Image tun6Image;
	private Image tun7Image;
	private Image tun8Image;
	private Image tun9Image;
	private Image tun10Image;

	private Image eventImage;
	private Image block1Image;
	private Image block2Image;
	private Image block2aImage;
	private Image block3Image;
	private Image shadow1Image;
	private Image shadow2Image;
	private Image currentEventImage;

	private Image nitroImage4;
	private Image nitroImage3;
	private Image nitroImage2;
	private Image nitroImage1;

	private Image unitImage;
	private Image nitroDeactiveImage;
	private Image nitroActiveImage;
	private Image nitroGlowImage;
	private Image rpmMeterImage;
	private Image speedometerImage;
	private Image check1Image;
	private Image check2Image;
	private Image check3Image;
	private Image check4Image;
	private Image check5Image;
	private Image check6Image;
	private Image check7Image;
	private Image check8Image;
	private Image check9Image;
	private Image digit0Image;
	private Image digit1Image;
	private Image digit2Image;
	private Image digit3Image;
	private Image digit4Image;
	private Image digit5Image;
	private Image digit6Image;
	private Image digit7Image;
	private Image digit8Image;
	private Image digit9Image;

	private Image road1Image;
	private Image road2Image;
	private Image arrowTurnImage;

	private Image goImage;
	private Image start1Image;
	private Image start2Image;
	private Image start3Image;

	private Image smallDigit0Image;
	private Image smallDigit1Image;
	private Image smallDigit2Image;
	private Image smallDigit3Image;
	private Image smallDigit4Image;
	private Image smallDigit5Image;
	private Image smallDigit6Image;
	private Image smallDigit7Image;
	private Image smallDigit8Image;
	private Image smallDigit9Image;
	private Image mphImage;

	/**
	 * Used only for the event roll and the choice of its side.
	 */
	private Random random = new Random();

	/**
	 * Reads the screen size once and sets the same starting values that reset uses for these
	 * fields, with track and bikeCount both at 1.
	 */
	RaceCanvas(XBike_M2 xtreambike)
	{
		xbikeApp = xtreambike;
		screenWidth = getWidth();
		screenHeight = getHeight();

		// run replaces both references with the selected track's tables before a race.
		segmentTypes = new int[23];
		segmentLimits = new int[23];

		speedUpCounter = 18;
		roadOffset = 1;
		roadTop = 120;
		roadWidth = 70;
		turnDir = 0;
		boostDuration = 20;
		roadShift = -30;
		timeLeft = 30;
		showTunnel = true;
		countdownStep = 3;
		track = 1;
		bikeCount = 1;
		// Starts at 20, the value track 1 uses. reset chooses 20 or 10 from the track.
		randomRange = 20;
	}

	/**
	 * Loads the race images. Images that depend on the track load on every call. The rest load
	 * only when null, so a later call reuses them and reloads only the countdown images that paint
	 * drops.
	 */
	public final void run()
	{
		try
		{
			if (road1Image == null) road1Image = Image.createImage("/road1.png");
			if (road2Image == null) road2Image = Image.createImage("/road2.png");

			// The three background tiles start side by side. On track 1, -84 + 182 = 98 and 98 +
			// 182 = 280. On tracks 2 and 3, -176, 0 and 176 are one 176-wide span apart.
			if (track == 1)
			{
				mountainImage = Image.createImage("/mountfujiyama.png");
				bgMountainImage = Image.createImage("/bgmount.png");
				// These assignments share the track's arrays instead of copying them, so the two
				// names refer to the same array.
				segmentTypes = typesMountain;
				segmentLimits = limitsMountain;
				bgSpan = 182;
				bgX1 = 98;  // starting offset for background image positions
				bgX2 = -84;
				bgX3 = 280;
			}
			else if (track == 2)
			{
				mountainImage = Image.createImage("/shan1.png");
				bgMountainImage = Image.createImage("/shan2.png");
				segmentTypes = typesShan;
				segmentLimits = limitsShan;
				bgSpan = 176;
				bgX1 = 0;  // starting offset for background image positions
				bgX2 = -176;
				bgX3 = 176;
			}
			else if (track == 3)
			{
				mountainImage = Image.createImage("/bombay1.png");
				bgMountainImage = Image.createImage("/bombay2.png");
				segmentTypes = typesBombay;
				segmentLimits = limitsBombay;
				bgSpan = 176;
				bgX1 = 0;  // starting offset for background image positions
				bgX2 = -176;
				bgX3 = 176;
			}

			if (tun1Image == null) tun1Image = Image.createImage("/tun1.png");
			if (tun2Image == null) tun2Image = Image.createImage("/tun2.png");
			if (tun3Image == null) tun3Image = Image.createImage("/tun3.png");
			if (tun4Image == null) tun4Image = Image.createImage("/tun4.png");
			if (tun5Image == null) tun5Image = Image.createImage("/tun5.png");
			if (tun6Image == null) tun6Image = Image.createImage("/tun6.png");
			if (tun7Image == null) tun7Image = Image.createImage("/tun7.png");
			if (tun8Image == null) tun8Image = Image.createImage("/tun8.png");
			if (tun9Image == null) tun9Image = Image.createImage("/tun9.png");
			if (tun10Image == null) tun10Image = Image.createImage("/tun10.png");

			if (bike1Image == null) bike1Image = Image.createImage("/bike1.png");
			if (bike2Image == null) bike2Image = Image.createImage("/bike2.png");
			if (bike3Image == null) bike3Image = Image.createImage("/bike3.png");
			if (bike4Image == null) bike4Image = Image.createImage("/bike4.png");
			if (bike5Image == null) bike5Image = Image.createImage("/bike5.png");
			if (bike6Image == null) bike6Image = Image.createImage("/bike6.png");
			if (bike7Image == null) bike7Image = Image.createImage("/bike7.png");

			if (check1Image == null) check1Image = Image.createImage("/check1.png");
			if (check2Image == null) check2Image = Image.createImage("/check2.png");
			if (check3Image == null) check3Image = Image.createImage("/check3.png");
			if (check4Image == null) check4Image = Image.createImage("/check4.png");
			if (check5Image == null) check5Image = Image.createImage("/check5.png");
			if (check6Image == null) check6Image = Image.createImage("/check6.png");
			if (check7Image == null) check7Image = Image.createImage("/check7.png");
			if (check8Image == null) check8Image = Image.createImage("/check8.png");
			if (check9Image == null) check9Image = Image.createImage("/check9.png");

			if (digit0Image == null) digit0Image = Image.createImage("/0.png");
			if (digit1Image == null) digit1Image = Image.createImage("/1.png");
			if (digit2Image == null) digit2Image = Image.createImage("/2.png");
			if (digit3Image == null) digit3Image = Image.createImage("/3.png");
			if (digit4Image == null) digit4Image = Image.createImage("/4.png");
			if (digit5Image == null) digit5Image = Image.createImage("/5.png");
			if (digit6Image == null) digit6Image = Image.createImage("/6.png");
			if (digit7Image == null) digit7Image = Image.createImage("/7.png");
			if (digit8Image == null) digit8Image = Image.createImage("/8.png");
			if (digit9Image == null) digit9Image = Image.createImage("/9.png");

			if (smallDigit0Image == null) smallDigit0Image = Image.createImage("/n10.png");
			if (smallDigit1Image == null) smallDigit1Image = Image.createImage("/n01.png");
			if (smallDigit2Image == null) smallDigit2Image = Image.createImage("/n02.png");
			if (smallDigit3Image == null) smallDigit3Image = Image.createImage("/n03.png");
			if (smallDigit4Image == null) smallDigit4Image = Image.createImage("/n04.png");
			if (smallDigit5Image == null) smallDigit5Image = Image.createImage("/n05.png");
			if (smallDigit6Image == null) smallDigit6Image = Image.createImage("/n06.png");
			if (smallDigit7Image == null) smallDigit7Image = Image.createImage("/n07.png");
			if (smallDigit8Image == null) smallDigit8Image = Image.createImage("/n08.png");
			if (smallDigit9Image == null) smallDigit9Image = Image.createImage("/n09.png");

			if (lookBackImage == null) lookBackImage = Image.createImage("/lookback.png");

			if (nitroImage4 == null) nitroImage4 = Image.createImage("/unitnitro4.png");
			if (nitroImage3 == null) nitroImage3 = Image.createImage("/unitnitro3.png");
			if (nitroImage2 == null) nitroImage2 = Image.createImage("/unitnitro2.png");
			if (nitroImage1 == null) nitroImage1 = Image.createImage("/unitnitro1.png");

			if (block1Image == null) block1Image = Image.createImage("/block1.png");
			if (block2Image == null) block2Image = Image.createImage("/block2.png");
			if (block2aImage == null) block2aImage = Image.createImage("/block2a.png");
			if (block3Image == null) block3Image = Image.createImage("/block3.png");

			if (goImage == null) goImage = Image.createImage("/go.png");
			if (start1Image == null) start1Image = Image.createImage("/start1.png");
			if (start2Image == null) start2Image = Image.createImage("/start2.png");
			if (start3Image == null) start3Image = Image.createImage("/start3.png");

			if (nitroDeactiveImage == null) nitroDeactiveImage = Image.createImage("/unitnitrodeactive.png");
			if (nitroActiveImage == null) nitroActiveImage = Image.createImage("/unitnitro.png");

			if (winImage == null) winImage = Image.createImage("/win.png");
			if (speedometerImage == null) speedometerImage= Image.createImage("/speedometer.png");
			if (arrowTurnImage== null) arrowTurnImage= Image.createImage("/arrowturn.png");
			if (shadow1Image == null) shadow1Image = Image.createImage("/shado1.png");
			if (shadow2Image == null) shadow2Image = Image.createImage("/shado2.png");
			if (unitImage == null) unitImage = Image.createImage("/unit.png");
			if (rpmMeterImage == null) rpmMeterImage = Image.createImage("/rpmmeter.png");

			if (nitroGlowImage == null) nitroGlowImage = Image.createImage("/nitro1.png");
			if (mphImage == null) mphImage = Image.createImage("/mph.png");

			// Starting images, so that the first paint has a bike width for the edge checks and a
			// sprite for the first event.
			bikeImage = bike1Image;
			eventImage = block1Image;
			currentEventImage = nitroImage4;
		}
		catch (Exception ex)
		{
		}

		loaded = true;
	}

	/**
	 * Drops the menu canvas images while the race screen is shown. The pause branch of paint
	 * reloads buttonImage when the panel needs it.
	 */
	public final void showNotify()
	{
		// opening new screen, so null out menu images to save memory
		if (xbikeApp.menuCanvas.menuBackgroundImage != null) xbikeApp.menuCanvas.menuBackgroundImage = null;
		if (xbikeApp.menuCanvas.titleImage != null) xbikeApp.menuCanvas.titleImage = null;
		if (xbikeApp.menuCanvas.selectImage != null) xbikeApp.menuCanvas.selectImage = null;
		if (xbikeApp.menuCanvas.stage1Image != null) xbikeApp.menuCanvas.stage1Image = null;
		if (xbikeApp.menuCanvas.stage2Image != null) xbikeApp.menuCanvas.stage2Image = null;
		if (xbikeApp.menuCanvas.stage3Image != null) xbikeApp.menuCanvas.stage3Image = null;
		if (xbikeApp.menuCanvas.stage4Image != null) xbikeApp.menuCanvas.stage4Image = null;
		if (xbikeApp.menuCanvas.stage5Image != null) xbikeApp.menuCanvas.stage5Image = null;
		if (xbikeApp.menuCanvas.stage6Image != null) xbikeApp.menuCanvas.stage6Image = null;
		if (xbikeApp.menuCanvas.stage7Image != null) xbikeApp.menuCanvas.stage7Image = null;
		if (xbikeApp.menuCanvas.stage8Image != null) xbikeApp.menuCanvas.stage8Image = null;
		if (xbikeApp.menuCanvas.stage9Image != null) xbikeApp.menuCanvas.stage9Image = null;
		if (xbikeApp.menuCanvas.gameOverImage != null) xbikeApp.menuCanvas.gameOverImage = null;
		if (xbikeApp.menuCanvas.topScoresImage != null) xbikeApp.menuCanvas.topScoresImage = null;
		if (xbikeApp.menuCanvas.levelUpImage != null) xbikeApp.menuCanvas.levelUpImage = null;
		if (xbikeApp.menuCanvas.buttonImage != null) xbikeApp.menuCanvas.buttonImage = null;
	}

	/**
	 * Advances the race by one frame and draws it, in this order: steering, sky and background,
	 * road image, speed step, acceleration, road-edge check, tunnel advance, opponents, road rows,
	 * opponent collisions, gates, events, bikes, gauges, race end and countdown. A call while
	 * paused only stops the player and draws the pause panel.
	 */
	public final void paint(Graphics g)
	{
		// DirectGraphics view of g, used here for the mirrored turn arrow.
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);			// for flipped images

		if (!paused)
		{
		// scrollX drifts down and wraps at 10 while blocked, finished or crashed. It climbs to at
		// most 100 on nitro, and otherwise settles around 75.
		if ((leftBlocked) || (rightBlocked) || (finished))
		{
			scrollX--;
			if (scrollX <= 0) scrollX = 10;
		}
		else if (crashed)
		{
			scrollX -= 4;
			if (scrollX <= 0) scrollX = 10;
		}
		else if (nitroOn)
		{
			scrollX += 4;
			if (scrollX >= 100) scrollX = 100;
		}
		else
		{
			if (scrollX < 75) scrollX ++;
			else  scrollX --;
		}
		// Passed every unpaused frame, so the engine sound follows scrollX.
		xbikeApp.menuCanvas.updateEngineSound(scrollX);

		// With no steering key held, lean falls back toward 0 by 1 per frame, or by 2 on nitro.
		// From 5 on nitro: 3, 1, 0. A lean of -1 snaps straight to 0.
		if (keyDirection == "")
		{
			if (lean > 0)
			{
				if ((nitroOn) && (lean != 1)) lean -= 2;
				else lean--;
			}
			else if (lean < 0 && lean !=  -1)
			{
				if (nitroOn) lean += 2;
				else lean ++;
			}
			else
			{
				lean = 0;
			}
		}

		else if (racing)
		{
			// Steering moves roadShift and the background one way and lean the other. On nitro the
			// hold counter grows by 4 instead of 1, and lean by 2.
			if (keyDirection == "left")
			{
				if (nitroOn)
				{
					leftHold += 4;
					lean -= 2;
				}
				else
				{
					leftHold++;
					lean--;
				}

				if (lean <= -12) lean = -12;

				if (!leftBlocked)
				{
					// Holding left ramps the shift per frame as 1, 2, 4, 4, 6, 8, 8, then 10 from
					// then on, because leftHold is pinned at 9. On nitro the ramp is 4, 10, 10. A
					// curve pushes 7 per frame, so full steering against it gains only 3.
					if (leftHold <= 1) roadShift += 1;
					else if (leftHold <= 2) roadShift += 2;
					else if (leftHold <= 4) roadShift += 4;
					else if (leftHold <= 5) roadShift += 6;
					else if (leftHold <= 7) roadShift += 8;
					else
					{
						roadShift += 10;
						leftHold = 9;
					}
					bgOffset++;				// background parallax
				}
			}
			else if (keyDirection == "right")
			{
				if (nitroOn)
				{
					rightHold += 4;
					lean += 2;
				}
				else
				{
					rightHold++;
					lean++;
				}
				if (lean >= 12) lean = 12;

				if (!rightBlocked)
				{
					// Mirror of the left ramp, lowering roadShift instead.
					if (rightHold <= 1) roadShift -= 1;
					else if (rightHold <= 2) roadShift -= 2;
					else if (rightHold <= 4) roadShift -= 4;
					else if (rightHold <= 5) roadShift -= 6;
					else if (rightHold <= 7) roadShift -= 8;
					else
					{
						roadShift -= 10;
						rightHold = 9;
					}
					bgOffset--;			// background parallax
				}
			}
		}

		// sky
		if (track == 1) g.drawImage(mountainImage, 0, 0, 20);
		else if (track == 2)
		{
			g.setColor(0x0273FF);
			g.fillRect(0, 0, screenWidth, 29);
		}
		else if (track == 3)
		{
			g.setColor(0x0273FF);
			g.fillRect(0, 0, screenWidth, 48);
		}

		// draw each background image if any part of it is visible
		if (((bgX2 + bgOffset) >= 0) && ((bgX2 + bgOffset) < 176) || ((bgX2 + bgSpan + bgOffset) >= 0) && ((bgX2 +bgSpan + bgOffset) < 176))
		{
			// A tile counts as visible if its left edge or its right edge (left plus bgSpan) falls
			// in 0 to 175. Example on track 2 with bgOffset 0: the tile at -176 has its right edge
			// at 0, so it is visible, while the tile at 176 is not.
			if (track == 1) g.drawImage(bgMountainImage, bgX2 + bgOffset, 64, 20);
			else if (track == 2) g.drawImage(bgMountainImage, bgX2 + bgOffset, 29, 20);
			else if (track == 3) g.drawImage(bgMountainImage, bgX2 + bgOffset, 48, 20);
			bgVisible1 = true;
		}
		else
		{
			bgVisible1 = false;
		}
		if (((bgX1 + bgOffset) >= 0) && ((bgX1 + bgOffset) < 176) || ((bgX1 + bgSpan + bgOffset) >= 0) && ((bgX1 +bgSpan + bgOffset) < 176))
		{
			if (track == 1) g.drawImage(bgMountainImage, bgX1 + bgOffset, 64, 20);
			else if (track == 2) g.drawImage(mountainImage, bgX1 + bgOffset, 29, 20);
			else if (track == 3) g.drawImage(mountainImage, bgX1 + bgOffset, 48, 20);
			bgVisible2 = true;
		}
		else
		{
			bgVisible2 = false;
		}
		if (((bgX3 + bgOffset) >= 0) && ((bgX3 + bgOffset) < 176) || ((bgX3 + bgSpan + bgOffset) >= 0) && ((bgX3 +bgSpan + bgOffset) < 176))
		{
			if (track == 1) g.drawImage(bgMountainImage, bgX3 + bgOffset, 64, 20);
			else if (track == 2) g.drawImage(bgMountainImage, bgX3 + bgOffset, 29, 20);
			else if (track == 3) g.drawImage(bgMountainImage, bgX3 + bgOffset, 48, 20);
			bgVisible3 = true;
		}
		else
		{
			bgVisible3 = false;
		}

		// reposition the hidden background images next to the visible ones
		if (bgVisible2 && bgVisible1)   bgX3 = bgX2 - bgSpan;
		else if (bgVisible1)
		{
			// Tiles that are hidden are moved next to the visible ones, so the strip never runs
			// out while steering. In the track 2 example the tiles at -176 and 0 are visible, so
			// the third moves to -176 - 176 = -352.
			bgX3 = bgX2 - bgSpan;
			bgX1 = bgX2 + bgSpan;
		}
		else if (bgVisible2 && bgVisible3) bgX2 = bgX3 + bgSpan;
		else if (bgVisible3)
		{
			bgX2 = bgX3 + bgSpan;
			bgX1 = bgX3 - bgSpan;
		}
		else if (bgVisible2)
		{
			bgX2 = bgX1 - bgSpan;
			bgX3 = bgX1 + bgSpan;
		}
		else if ((!bgVisible1) && (!bgVisible2) && (!bgVisible3))
		{
			// If no tile is visible, one tile is drawn centred as a fallback. The positions are
			// left unchanged.
			if (track == 1) g.drawImage(bgMountainImage, screenWidth / 2, 64, 17);
			else if (track == 2) g.drawImage(bgMountainImage, screenWidth / 2, 29, 17);
			else if (track == 3) g.drawImage(bgMountainImage, screenWidth / 2, 48, 17);
		}

		// draw the road
		if (racing && !stopping && ((fullSpeed && frameCount % 2 == 0) || (!fullSpeed && frameCount % 5 == 0))) g.drawImage(road1Image, screenWidth / 2, 120, 17);
		else  g.drawImage(road2Image, screenWidth / 2, 120, 17);

		frameCount++;
		// Ticks gain 1 per frame only while racing and not finished. Speed stays 0 until the up
		// key starts the race, and it freezes at the finish.
		if ((racing) && (!finished)) speedTick++;
		if (!finished)
		{
			// Ten ticks make one speed step; a step of 10 or 20 discards any remainder over 10.
			// speedTick grows by 1 per racing frame plus the acceleration-phase amounts below.
			if (speedTick >= 10)
			{
				speedTick = 0;

				if(atPeak)
				{
					if (nitroOn) speed -= 20;
					else speed -= 10;
				}
				else
				{
					if (nitroOn) speed += 20;
					else speed += 10;
				}

				// Example with a limit of 250 on nitro: 20, 40, ... 240, then 260 reaches the
				// limit. Speed overshoots by 10 and falls back from there.
				if (speed >= segmentLimits[segment])
				{
					atPeak = true;
					// Progress gains one at each peak and one at each return to 0, which is two
					// per segment. The opponents gain the same here.
					progress++;
					xbikeApp.rival1.progress++;
					if (bikeCount > 1) xbikeApp.rival2.progress++;
					if (bikeCount > 2) xbikeApp.rival3.progress++;

					// reset checkpoint gates
					if (xbikeApp.sideSprite1.frame >= 24)
					{
						xbikeApp.sideSprite1.frame = 0;
						xbikeApp.sideSprite1.offsetX = 0;
						xbikeApp.sideSprite1.offsetY = 0;
						xbikeApp.sideSprite1.currentImage = TurnAnimation.turnImage1;
						xbikeApp.sideSprite1.active = false;
						// Gates reopen only when the first sprite has finished its run to frame
						// 24. The other three are reset only while the gates are open.
						checkpointsOpen = true;
					}

					if (checkpointsOpen)
					{
						if (xbikeApp.sideSprite2.frame >= 24)
						{
							xbikeApp.sideSprite2.frame = 0;
							xbikeApp.sideSprite2.offsetX = 0;
							xbikeApp.sideSprite2.offsetY = 0;
							xbikeApp.sideSprite2.currentImage = TurnAnimation.turnImage1;
							xbikeApp.sideSprite2.active = false;
						}
						if (xbikeApp.sideSprite3.frame >= 24)
						{
							xbikeApp.sideSprite3.frame = 0;
							xbikeApp.sideSprite3.offsetX = 0;
							xbikeApp.sideSprite3.offsetY = 0;
							xbikeApp.sideSprite3.currentImage = TurnAnimation.turnImage1;
							xbikeApp.sideSprite3.active = false;
						}
						if (xbikeApp.sideSprite4.frame >= 24)	{
							xbikeApp.sideSprite4.frame = 0;
							xbikeApp.sideSprite4.offsetX = 0;
							xbikeApp.sideSprite4.offsetY = 0;
							xbikeApp.sideSprite4.currentImage = TurnAnimation.turnImage1;
							xbikeApp.sideSprite4.active = false;
						}
					}
				}
				else
				{
					if(speed <= 0)
					{
						atPeak = false;
						progress++;
						xbikeApp.rival1.progress++;
						if (bikeCount > 1) xbikeApp.rival2.progress++;
						if (bikeCount > 2) xbikeApp.rival3.progress++;

						if ((xbikeApp.sideSprite1.frame >= 24) && (xbikeApp.sideSprite2.frame >= 24) && (xbikeApp.sideSprite3.frame >= 24) &&(xbikeApp.sideSprite4.frame >= 24))
						{
							checkpointsOpen = false;
						}

						// Clamping matters when the step size changed on the way down. For
						// example, 30 falling by 20 gives 10, then -10, which is set to 0.
						speed = 0;
						// Passing segment 22 wraps the index to 0 and ends the race, with won only
						// if the player holds rank 1 at that moment.
						segment++;
						if (segment >= 23)
						{
							segment = 0;
							// 23 segments at two steps each give the same 46, which puts the
							// marker at the end of the bar.
							progress = 46;
							// The finish replays a tunnel from step 0, but with tunnelTriggered
							// already set, so no time bonus is paid.
							tunnelStep = 0;
							showTunnel = false;
							tunnelTriggered = true;
							finished = true;
							if (rank == 1)
							{
								won = true;
							}
						}

						// segments that start with a tunnel
						if (((track == 1) || (track == 2)) && ((segment == 3) || (segment == 9 ) || (segment == 17)) ||
							((track == 3) && ((segment == 4) || (segment == 10 ) || (segment == 17))))
						{
							// These segments start a tunnel. tunnelStep restarts, drawTunnel is
							// enabled, the gates are hidden, the one-time time bonus is armed, and
							// 500 goes to checkpointScore. Track 3 uses segments 4, 10 and 17.
							tunnelStep = 0;
							showTunnel = false;
							tunnelTriggered = false;
							checkpointScore += 500;
						}
						// The road shape for the new segment takes effect on the next road pass.
						turnDir = segmentTypes[segment];
					}
				}
			}
		}

		// acceleration phases
		if (racing)
		{
			if (fullSpeed)
			{
				if (nitroOn)
				{
					// On nitro the stripes flip every frame. Without it they are false on every
					// third frame and true on the other two.
					if (frameCount % 2 == 0)	stripePhase = false;
					else   stripePhase = true;
					bounce += 16;
				}
				else
				{
					if (frameCount % 3 == 0)	stripePhase = false;
					else   stripePhase = true;
					bounce += 8;
				}
				// Together with the +1 above, this gives 8 ticks per frame, so at full speed the
				// bike takes a speed step every second frame.
				speedTick += 7;
			}
			else if (!stopping)
			{
				// Acceleration counts down from 18, or 16 after leaving the road, or 32 after a
				// block. stripePhase alternates while speedTick gains 1 to 6 per frame, and at 0
				// the bike reaches full speed.
				speedUpCounter --;
				// From 18 the phases last 2 frames at +1 tick, 8 at +2, 4 at +3, 2 at +4 and 1 at
				// +5, and full speed comes on the 18th frame. From 16 the first phase is skipped.
				if (speedUpCounter >= 16)
				{
					stripePhase = true;
					speedTick ++;
					if (nitroOn) bounce += 4;
					else bounce += 2;
				}
				else if (speedUpCounter >= 8)
				{
					// This is where a crash from a block ends.
					crashed = false;
					stripePhase = false;
					speedTick +=2;
					if (nitroOn) bounce += 4;
					else bounce += 2;
				}
				else if (speedUpCounter >= 4)
				{
					stripePhase = true;
					speedTick += 3;
					if (nitroOn) bounce += 8;
					else bounce += 4;
				}
				else if (speedUpCounter >= 2)
				{
					stripePhase = false;
					speedTick += 4;
					if (nitroOn) bounce += 8;
					else bounce += 4;
				}
				else if (speedUpCounter >= 1)
				{
					stripePhase = true;
					speedTick += 5;
					if (nitroOn) bounce += 12;
					else bounce += 6;
				}
				else
				{
					// speedUpCounter is pinned at 1 at full speed; leaving the road or a block hit
					// sets it again.
					speedUpCounter = 1;
					fullSpeed = true;
					speedTick += 6;
					if (nitroOn) bounce += 12;
					else bounce += 6;
				}
			}
			else if (stopping)
			{
				// The counter climbs on every second frame. The stripe pattern slows as it rises,
				// and racing ends after it passes 8.
				if ((frameCount % 2) == 0)  speedUpCounter++;
				if (speedUpCounter <= 1) stripePhase = true;
				else if (speedUpCounter <= 2) stripePhase = false;
				else if (speedUpCounter <= 4) stripePhase = true;
				else if (speedUpCounter <= 8) stripePhase = false;
				else
				{
					stripePhase = true;
					// Once racing is false, steering, speed ticks, acceleration and the tunnel
					// stop advancing.
					racing = false;
				}
			}
		}

		// check if the bike has left the road on either side
		if (!rightBlocked) leftBlocked = contains(0, screenWidth / 2 - bikeImage.getWidth() / 2,
					screenWidth / 2 - 44 - (roadWidth / 2) + roadShift, bikeImage.getWidth());
		// With a 176-pixel screen, roadWidth 70 and bike width w, left-blocked means 88 + w/2 <= 9
		// + roadShift and right-blocked means 88 - w/2 >= 167 + roadShift. Both edges are 79 from
		// a roadShift of 0; the race starts at -30.
		if (!leftBlocked) rightBlocked = contains(screenWidth / 2 + 44 + (roadWidth / 2) + roadShift,
					screenWidth / 2 - bikeImage.getWidth() / 2, 176 - (screenWidth / 2
					+ 44 + (roadWidth / 2) + roadShift), bikeImage.getWidth());
		// Leaving the road ends full speed and restarts acceleration at 16. The opponents' sway
		// offsets are cleared to match.
		if (fullSpeed && (leftBlocked || rightBlocked))
		{
			// If the bike is still off the road when the countdown ends, full speed is set and
			// then cleared again in the same frame. The countdown restarts at 16 and repeats until
			// the bike is back on the road.
			fullSpeed = false;
			speedUpCounter = 16;
			xbikeApp.rival1.sway = 0;
			xbikeApp.rival1.pushOffset = 0;
			if (bikeCount > 1)
			{
				xbikeApp.rival2.sway = 0;
				xbikeApp.rival2.pushOffset = 0;
			}
			if (bikeCount > 2)
			{
				xbikeApp.rival3.sway = 0;
				xbikeApp.rival3.pushOffset = 0;
			}
		}

			// Curve state is rebuilt from scratch each frame, so only speed and segment carry a
			// curve from frame to frame.
			roadOffset = speed;
			lateralOffset = 0;
			curveStep = 0;
			steerReturning = false;
			steerHit = false;

			// The tunnel advances every frame at full speed and every second frame while
			// accelerating, by 2 on nitro. It stops while stopping or not racing.
			if ((racing) && ((fullSpeed) || (!fullSpeed && frameCount % 2 == 0)) && (!stopping))
			{
				// After the drawn steps 0 to 19, steps 20 to 37 show nothing. At 38 the pass ends,
				// and the bonus flag is cleared, but with no effect until the next tunnel segment.
				if (tunnelStep >= 38)
				{
					tunnelStep = 38;
					showTunnel = true;
					tunnelTriggered = false;
				}
				else if (nitroOn) tunnelStep += 2;
				else tunnelStep++;
			}

		if (started)
		{
			// distance falls while the player is at full speed on nitro. It rises while the player
			// is accelerating, or after a lost finish. Full speed without nitro leaves it
			// unchanged. The even-frame checks give rival2 and rival3 different rates.
			if (nitroOn && fullSpeed)
			{
				// On nitro at full speed, rival1 and rival3 lose one distance per frame and rival2
				// one every second frame. Below full speed rival1 and rival2 gain one per frame
				// and rival3 one every second frame.
				xbikeApp.rival1.distance--;
				if (frameCount % 2 == 0 && bikeCount > 1) xbikeApp.rival2.distance--;
				if (bikeCount > 2) xbikeApp.rival3.distance--;
			}
			else if ((!fullSpeed) || (finished) && (!won))
			{
				xbikeApp.rival1.distance++;
				if (bikeCount > 1) xbikeApp.rival2.distance++;
				if (frameCount % 2 == 0 && bikeCount > 2) xbikeApp.rival3.distance++;
			}
		}

		// Above 12 an opponent advances its progress on its own, every 24, 16 or 32
		// frames below full speed. From 1 to 11 it is tied to the player's progress.
		if (xbikeApp.rival1.distance > 12 && !fullSpeed && (frameCount % 24 == 0)) xbikeApp.rival1.progress++;
		else if (xbikeApp.rival1.distance > 0 && xbikeApp.rival1.distance < 12) xbikeApp.rival1.progress = progress;

		if (bikeCount > 1)
		{
			if (xbikeApp.rival2.distance > 12 && !fullSpeed && (frameCount % 16 == 0)) xbikeApp.rival2.progress++;
			else if (xbikeApp.rival2.distance > 0 && xbikeApp.rival2.distance < 12) xbikeApp.rival2.progress = progress;
		}
		if (bikeCount > 2)
		{
			if (xbikeApp.rival3.distance > 12 && !fullSpeed && (frameCount % 32 == 0)) xbikeApp.rival3.progress++;
			else if (xbikeApp.rival3.distance > 0 && xbikeApp.rival3.distance < 12) xbikeApp.rival3.progress = progress;
		}

		// straight road, drawn line by line
		if (turnDir == 0)
		{
			// The road is 88 one-pixel rows from roadTop down. Verges are filled only on even
			// rows, and each opponent's drawRow is called between rows so road and bikes
			// interleave in depth.
			for (int n = 0; n < 88; n++)
			{
				if (!stripePhase)
				{
					// The excluded ranges (0, 2-3, 6-8, 12-15, 20-24, 30-35, 42-48, 56-63, 72-80)
					// are stripe bands, each one row longer than the last. stripePhase alternates
					// with the acceleration phases, so the two colour sets swap between frames.
					if (n != 0 && (n < 2 || n > 3) && (n < 6 || n > 8) && (n < 12 || n > 15) && (n < 20 || n > 24) && (n < 30 || n > 35) && (n < 42 || n > 48) && (n < 56 || n > 63) && (n < 72 || n > 80))
					{
						if (n % 2 == 0)
						{
							if (track == 1) g.setColor(0x7B9800);
							else if (track == 2) g.setColor(0xDEA461);
							else if (track == 3) g.setColor(0x42AE35);
							// The left verge runs from x 0 to the left road edge. With a 176-pixel
							// screen and roadShift -30, row 0 is 88 - 35 - 30 - 1 = 22 wide.
							// Further down the width falls below 0, and drawRect then draws
							// nothing.
							g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) + roadShift - (n / 20) - 1, 1);
							g.drawRect(screenWidth / 2 + n + (roadWidth / 2) + roadShift + 2 - ((n * 2) / 25), roadTop + n, screenWidth / 2 - (n * 9 / 10) - (roadWidth / 2) - roadShift - 1, 1);
						}
					}
					else
					{
						if (n % 2 == 0)
						{
							if ((track == 1) || (track == 3)) g.setColor(0x61AC25);
							else if (track == 2) g.setColor(0xFADC8F);
							g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) + roadShift - (n / 20) - 1, 1);
							g.drawRect(screenWidth / 2 + (roadWidth / 2) + roadShift + n + 1, roadTop + n, screenWidth / 2 - (n * 9 / 10) - (roadWidth / 2) - roadShift - 1, 1);
						}

						g.setColor(255,255,255);
						// The white edge lines are 2 pixels wide, or 3 pixels from row 50 down.
						g.drawRect(screenWidth / 2 - (roadWidth / 2) + roadShift - (n * 21 / 20) - 1, roadTop + n, (n / 50) + 2, 1);
						g.drawRect(screenWidth / 2 + n + (roadWidth / 2) + roadShift - (n / 10), roadTop + n, (n / 50) + 2, 1);
					}
				}
				else
				{
					if (n != 0 && (n < 2 || n > 3) && (n < 6 || n > 8) && (n < 12 || n > 15) && (n < 20 || n > 24) && (n < 30 || n > 35) && (n < 42 || n > 48) && (n < 56 || n > 63) && (n < 72 || n > 80))
					{
						if (n % 2 == 0)
						{
							if ((track == 1) || (track == 3)) g.setColor(0x61AC25);
							else if (track == 2) g.setColor(0xFADC8F);
							g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) + roadShift - (n / 20) - 1, 1);
							g.drawRect(screenWidth / 2 + (roadWidth / 2) + roadShift + n + 1, roadTop + n, screenWidth / 2 - (n * 9 / 10) - (roadWidth / 2) - roadShift - 1, 1);
						}

						g.setColor(255,255,255);
						g.drawRect(screenWidth / 2 - (roadWidth / 2) + roadShift - (n * 21 / 20) - 1, roadTop + n, (n / 50) + 2, 1);
						g.drawRect(screenWidth / 2 + n + (roadWidth / 2) + roadShift - (n / 10), roadTop + n, (n / 50) + 2, 1);
					}
					else if (n % 2 == 0)
					{
						if (track == 1) g.setColor(0x7B9800);
						else if (track == 2) g.setColor(0xDEA461);
						else if (track == 3) g.setColor(0x42AE35);
						g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) + roadShift - (n / 20) - 1, 1);
						g.drawRect(screenWidth / 2 + n + (roadWidth / 2) + roadShift + 2 - ((n * 2) / 25), roadTop + n, screenWidth / 2 - (n * 9 / 10) - (roadWidth / 2) - roadShift - 1, 1);
					}
				}

				// Each opponent gets a chance after every road row, so the rows further down paint
				// over it.
				xbikeApp.rival1.drawRow(g, n);
				if (bikeCount > 1) xbikeApp.rival2.drawRow(g, n);
				if (bikeCount > 2) xbikeApp.rival3.drawRow(g, n);
			}
		}
		// curved road
		else
		{
			for (int n = 0; n < 88; n++)
			{
				if (!stripePhase)
				{
					if (n != 0 && (n < 2 || n > 3) && (n < 6 || n > 8) && (n < 12 || n > 15) && (n < 20 || n > 24) && (n < 30 || n > 35) && (n < 42 || n > 48) && (n < 56 || n > 63) && (n < 72 || n > 80))
					{
						if (n % 2 == 0)
						{
							if (track == 1) g.setColor(0x7B9800);
							else if (track == 2) g.setColor(0xDEA461);
							else if (track == 3) g.setColor(0x42AE35);
							if (turnDir == 1)
							{
								// turnDir 1 adds roadOffset and turnDir 2 subtracts it, which
								// bends the far rows to opposite sides.
								g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) + roadOffset + lateralOffset + roadShift - (n / 20) - 1, 1);
								g.drawRect(screenWidth / 2 + (roadWidth / 2) + roadOffset + lateralOffset + roadShift + ((n * 97) / 100) + 2, roadTop + n, screenWidth / 2 - (roadWidth / 2) - roadOffset - lateralOffset - roadShift - ((n * 97) / 100) - 2, 1);
							}
							else if (turnDir == 2)
							{
								g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) - roadOffset + lateralOffset + roadShift - (n / 20) - 1, 1);
								g.drawRect(screenWidth / 2 + (roadWidth / 2) - roadOffset + lateralOffset + roadShift + ((n * 97) / 100) + 2, roadTop + n, screenWidth / 2 - (roadWidth / 2) + roadOffset - lateralOffset - roadShift - ((n * 97) / 100) - 2, 1);
							}
						}
					}
					else if (n % 2 == 0)
					{
						if ((track == 1) || (track == 3)) g.setColor(0x61AC25);
						else if (track == 2) g.setColor(0xFADC8F);
						if (turnDir == 1)
						{
							g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) + roadOffset + lateralOffset + roadShift - (n / 20) - 1, 1);
							g.drawRect(screenWidth / 2 + (roadWidth / 2) + roadOffset + lateralOffset + roadShift + ((n * 97) / 100) + 2, roadTop + n, screenWidth / 2 - (roadWidth / 2) - roadOffset - lateralOffset - roadShift - ((n * 97) / 100) - 2, 1);
							g.setColor(255,255,255);
							g.drawRect(screenWidth / 2 - n - (roadWidth / 2) + roadOffset + lateralOffset + roadShift - (n / 20) - 1, roadTop + n, (n / 50) + 2, 1);
							g.drawRect(screenWidth / 2 + n + (roadWidth / 2) + roadOffset + lateralOffset + roadShift - (n / 10), roadTop + n, (n / 50) + 2, 1);
						}
						else if (turnDir == 2)
						{
							g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) - roadOffset + lateralOffset + roadShift - (n / 20) - 1, 1);
							g.drawRect(screenWidth / 2 + (roadWidth / 2) - roadOffset + lateralOffset + roadShift + ((n * 97) / 100) + 2, roadTop + n, screenWidth / 2 - (roadWidth / 2) + roadOffset - lateralOffset - roadShift - ((n * 97) / 100) - 2, 1);
							g.setColor(255,255,255);
							g.drawRect(screenWidth / 2 - n - (roadWidth / 2) - roadOffset + lateralOffset + roadShift - (n / 20) - 1, roadTop + n, (n / 50) + 2, 1);
							g.drawRect(screenWidth / 2 + n + (roadWidth / 2) - roadOffset + lateralOffset + roadShift - (n / 10), roadTop + n, (n / 50) + 2, 1);
						}
					}
				}
				else
				{
					if (n != 0 && (n < 2 || n > 3) && (n < 6 || n > 8) && (n < 12 || n > 15) && (n < 20 || n > 24) && (n < 30 || n > 35) && (n < 42 || n > 48) && (n < 56 || n > 63) && (n < 72 || n > 80))
					{
						if (n % 2 == 0)
						{
							if ((track == 1) || (track == 3)) g.setColor(0x61AC25);
							else if (track == 2) g.setColor(0xFADC8F);
							if (turnDir == 1)
							{
								g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) + roadOffset + lateralOffset + roadShift - (n / 20) - 1, 1);
								g.drawRect(screenWidth / 2 + (roadWidth / 2) + roadOffset + lateralOffset + roadShift + ((n * 97) / 100) + 2, roadTop + n, screenWidth / 2 - (roadWidth / 2) - roadOffset - lateralOffset - roadShift - ((n * 97) / 100) - 2, 1);
								g.setColor(255,255,255);
								g.drawRect(screenWidth / 2 - n - (roadWidth / 2) + roadOffset + lateralOffset + roadShift - (n / 20) - 1, roadTop + n, (n / 50) + 2, 1);
								g.drawRect(screenWidth / 2 + n + (roadWidth / 2) + roadOffset + lateralOffset + roadShift - (n / 10), roadTop + n, (n / 50) + 2, 1);
							}
							else if (turnDir == 2)
							{
								g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) - roadOffset + lateralOffset + roadShift - (n / 20) - 1, 1);
								g.drawRect(screenWidth / 2 + (roadWidth / 2) - roadOffset + lateralOffset + roadShift + ((n * 97) / 100) + 2, roadTop + n, screenWidth / 2 - (roadWidth / 2) + roadOffset - lateralOffset - roadShift - ((n * 97) / 100) - 2, 1);
								g.setColor(255,255,255);
								g.drawRect(screenWidth / 2 - n - (roadWidth / 2) - roadOffset + lateralOffset + roadShift - (n / 20) - 1, roadTop + n, (n / 50) + 2, 1);
								g.drawRect(screenWidth / 2 + n + (roadWidth / 2) - roadOffset + lateralOffset + roadShift - (n / 10), roadTop + n, (n / 50) + 2, 1);
							}
						}
					}
					else if (n % 2 == 0)
					{
						if (track == 1) g.setColor(0x7B9800);
						else if (track == 2) g.setColor(0xDEA461);
						else if (track == 3) g.setColor(0x42AE35);
						if (turnDir == 1)
						{
							g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) + roadOffset + lateralOffset + roadShift - (n / 20) - 1, 1);
							g.drawRect(screenWidth / 2 + (roadWidth / 2) + roadOffset + lateralOffset + roadShift + ((n * 97) / 100) + 2, roadTop + n, screenWidth / 2 - (roadWidth / 2) - roadOffset - lateralOffset - roadShift - ((n * 97) / 100) - 2, 1);
						}
						else if (turnDir == 2)
						{
							g.drawRect(0, roadTop + n, screenWidth / 2 - n - (roadWidth / 2) - roadOffset + lateralOffset + roadShift - (n / 20) - 1, 1);
							g.drawRect(screenWidth / 2 + (roadWidth / 2) - roadOffset + lateralOffset + roadShift + ((n * 97) / 100) + 2, roadTop + n, screenWidth / 2 - (roadWidth / 2) + roadOffset - lateralOffset - roadShift - ((n * 97) / 100) - 2, 1);
						}
					}
				}

				// The tunnel is drawn inside the row loop with the same signed offset, at the row
				// its image belongs to, so that it interleaves with the opponents.
				if (turnDir == 1)   drawTunnel(g, roadOffset, n);
				else if (turnDir == 2)   drawTunnel(g, -roadOffset, n);

				xbikeApp.rival1.drawRow(g, n);
				if (bikeCount > 1) xbikeApp.rival2.drawRow(g, n);
				if (bikeCount > 2) xbikeApp.rival3.drawRow(g, n);

				// the curve pushes the bike outwards
				if (n == 0 && !finished)
				{
					// This runs once per frame (row 0 only) and stops at the finish.
					if (turnDir == 1) roadShift += 7;
					else if (turnDir == 2) roadShift -= 7;
				}

				// The listed rows are spaced 1, 2, 3, 4 ... apart, and roadOffset halves at each
				// one. At speed 100: row 0 uses 100, row 1 uses 50, rows 2-3 use 25, rows 4-6 use
				// 12, rows 7-10 use 6, rows 11-15 use 3 and rows 16-21 use 1. It reaches 0 at row
				// 21, where curveStep is 7.
				if ((n == 0) || (n == 1) || (n == 3) || (n == 6) || (n == 10) || (n == 15) || (n == 21) || (n == 28) || (n == 36) || (n == 45) || (n == 55) || (n == 66) || (n == 78) || (n == 91))
				{
					if (!steerReturning)
					{
						roadOffset /= 2;

						switch (n)
						{
							case 0:
							curveStep = 1;
							break;
							case 1:
							curveStep = 2;
							break;
							case 3:
							curveStep = 3;
							break;
							case 6:
							curveStep = 4;
							break;
							case 10:
							curveStep = 5;
							break;
							case 15:
							curveStep = 6;
							break;
							case 21:
							curveStep = 7;
							break;
							case 28:
							curveStep = 8;
							break;
							case 36:
							curveStep = 9;
							break;
							case 45:
							curveStep = 10;
							break;
							case 55:
							curveStep = 11;
							break;
							case 66:
							curveStep = 12;
							break;
							case 78:
							curveStep = 13;
							break;
							case 91:
							curveStep = 14;
							break;
						}
					}

					// once the offset has run out, swing the road back
					if (steerReturning)
					{
						// Example with curveStep 7: steerLimit is 7 and the half is 3. The offset
						// goes -1, -2, -3, -4 at rows 28, 36, 45 and 55, then turns back to -3 at
						// 66 and -2 at 78. The road's far end hooks back.
						if ((Math.abs(lateralOffset) <= (steerLimit / 2)) && (!steerHit)) lateralOffset--;
						else
						{
							lateralOffset++;
							steerHit = true;
						}
					}
					else if (roadOffset == 0)
					{
						// A deeper curve reaches 0 later, gets a higher curveStep and so a smaller
						// swing-back.
						steerReturning = true;
						steerLimit = 14 - curveStep;
					}
				}
			}
		}

		// Opponent collision checks run after all road rows and opponent rows are drawn. The bike
		// check runs only for an opponent whose laneIndex is 1.
		if (xbikeApp.rival1.laneIndex == 1) xbikeApp.rival1.checkBikeCollision(g);
		if (xbikeApp.rival1.checksObstacles) xbikeApp.rival1.checkObstacleCollision(g);

		if (bikeCount > 1)
		{
			if (xbikeApp.rival2.laneIndex == 1) xbikeApp.rival2.checkBikeCollision(g);
			if (xbikeApp.rival2.checksObstacles)  xbikeApp.rival2.checkObstacleCollision(g);
		}

		if (bikeCount > 2)
		{
			if (xbikeApp.rival3.laneIndex == 1) xbikeApp.rival3.checkBikeCollision(g);
			if (xbikeApp.rival3.checksObstacles)  xbikeApp.rival3.checkObstacleCollision(g);
		}

		// checkpoint gates
		if (checkpointsOpen && showTunnel)
		{
			// The gates draw in a chain: each one starts only when the one before it has reached
			// frame 6. On a straight segment a gate that has not started stays hidden, so a new
			// chain starts only on a curve.
			if ((segmentTypes[segment] != 0) || (xbikeApp.sideSprite1.frame > 0)) xbikeApp.sideSprite1.draw(g);
			if (((segmentTypes[segment] != 0) || (xbikeApp.sideSprite2.frame > 0)) && (xbikeApp.sideSprite1.frame >= 6)) xbikeApp.sideSprite2.draw(g);
			if (((segmentTypes[segment] != 0) || (xbikeApp.sideSprite3.frame > 0)) && (xbikeApp.sideSprite2.frame >= 6)) xbikeApp.sideSprite3.draw(g);
			if (((segmentTypes[segment] != 0) || (xbikeApp.sideSprite4.frame > 0)) && (xbikeApp.sideSprite3.frame >= 6)) xbikeApp.sideSprite4.draw(g);
		}

		// road events: blocks and nitro pickups
		if ((racing) && (!crashed))
		{
			if (eventStep == 0 && !eventActive)
			{
				// abs of nextInt % randomRange gives 0 to randomRange - 1. Only 1 (block) and 2
				// (nitro) start an event. That is a chance of 1 in 10 per idle frame on track 1,
				// and 1 in 5 on tracks 2 and 3.
				eventType = Math.abs(random.nextInt() % randomRange);
				if ((eventType == 1) || (eventType == 2))
				{
					randomSide = Math.abs(random.nextInt() % 2);    // randomly select left or right side
					if (randomSide == 0) eventDirection = "left";
					else eventDirection = "right";
					eventActive = true;
					eventStep++;
					if (eventType == 1)
					{
						eventImage = block1Image;
						blockStage = 0;
					}
					else if (eventType == 2)
					{
						currentEventImage = nitroImage4;
					}
					// Both drifts restart from the lane's base position for the new event.
					sideOffset = 0;
					forwardOffset = 0;
				}
			}

			// The event advances every second frame while accelerating and every frame at full
			// speed, the same rate as the road stripes and the tunnel.
			if ((!stopping) && ((eventType == 1) || (eventType == 2)) && ((fullSpeed) || (!fullSpeed && frameCount % 2 == 0)))
			{
				// The reset sets eventType to 3, so nothing advances until the next roll sets a
				// new type.
				if (eventStep >= 20)
				{
					// reset event
					eventStep = 0;
					sideOffset = 0;
					forwardOffset = 0;
					eventImage = block1Image;
					currentEventImage = nitroImage4;
					nitroCollected = false;
					eventActive = false;
					eventType = 3;
					blockStage = 0;
				}
				else
				{
					// Nitro steps by 2, except from 14, so that an odd step still lands on 15. A
					// step of 1 at spawn never gets a stage of its own, because the first advance
					// moves it to 2 before the stages are applied.
					if ((nitroOn) && !crashed && eventStep != 14) eventStep+=2;
					else if(!crashed || (crashed && frameCount % 2 == 0)) eventStep += 1;
				}

				// Without nitro the offset grows 2 + 2 over steps 2-3, 4 × 4 over steps 4-7, 2 × 5
				// over steps 8-9 and 6 × 7 over steps 10-15. That is 72 at step 15, so the
				// sprite's top is at y 186 when it is tested.
				if (eventStep < 4)
				{
					if (eventType == 1)
					{
						eventImage = block1Image;
						blockStage = 4;
					}
					else if (eventType == 2)
					{
						currentEventImage = nitroImage4;
					}

					if (eventDirection == "left")  sideOffset -= 2;
					else sideOffset += 2;

					forwardOffset += 2;
				}
				else if (eventStep < 8)
				{
					if (eventType == 1)
					{
						eventImage = block2Image;
						blockStage = 3;
					}
					else if (eventType == 2)
					{
						currentEventImage = nitroImage3;
					}

					if (eventDirection == "left")  sideOffset -= 4;
					else sideOffset += 4;

					forwardOffset += 4;
				}
				else if (eventStep < 10)
				{
					if (eventType == 1)
					{
						eventImage = block2aImage;
						blockStage = 2;
					}
					else if (eventType == 2)
					{
						currentEventImage = nitroImage2;
					}

					if (eventDirection == "left")  sideOffset -= 5;
					else sideOffset += 5;

					forwardOffset += 5;
				}
				else if (eventStep < 20)
				{
					if (eventType == 1)
					{
						eventImage = block3Image;
						blockStage = 1;
					}
					else if (eventType == 2)
					{
						currentEventImage = nitroImage1;
					}

					if (eventDirection == "left")  sideOffset -= 7;
					else sideOffset += 7;

					forwardOffset += 7;
				}
			}

			// check for collision with the event
			if ((!leftBlocked) && (!rightBlocked) && (!finished))
			{
				if (eventType == 1)  // block
				{
					// A block is tested only when eventStep is exactly 15. From the spawn value 1,
					// single steps always reach it, and double steps under nitro take a single step
					// from 14.
					if (eventStep == 15)
					{
						// The left lane starts at x 54 and the right at x 110. The hit test uses a
						// 30-pixel span there against the bike's horizontal span.
						if (!crashed && eventDirection == "left")
						{
							crashed = overlaps(screenWidth / 2 - bikeImage.getWidth() / 2, bikeImage.getWidth(),
							54 + sideOffset + roadShift, 30);
						}
						if (!crashed && eventDirection == "right")
						{
							crashed = overlaps(screenWidth / 2 - bikeImage.getWidth() / 2, bikeImage.getWidth(),
							110 + sideOffset + roadShift, 30);
						}
					}
					if (crashed)
					{
						// A block hit restarts the acceleration countdown at 32. crashed ends when
						// the countdown falls to 15, which is 17 frames later, and the bike reaches
						// full speed again only below 1.
						speedUpCounter = 32;
						fullSpeed = false;
						xbikeApp.rival1.sway = 0;
						xbikeApp.rival1.pushOffset = 0;
						if (bikeCount > 1)
						{
							xbikeApp.rival2.sway = 0;
							xbikeApp.rival2.pushOffset = 0;
						}
						if (bikeCount > 2)
						{
							xbikeApp.rival3.sway = 0;
							xbikeApp.rival3.pushOffset = 0;
						}
						// Setting step 16 keeps the block from being tested again. Because this
						// whole block is skipped while crashed is set, the event holds at step 16
						// and is still drawn until the crash ends, then finishes and resets at 20.
						eventStep = 16;
					}
				}
				else if (eventType == 2)  // nitro pickup
				{
					// A pickup can be collected during steps 15 to 18, and the !nitroCollected checks
					// below allow it only once.
					if ((eventStep >= 15) && (eventStep < 19))
					{
						// The 15 to 18 window allows for double steps on nitro. An odd step on
						// nitro lands on 15 or 17, so the window is open for two frames.
						if (!nitroCollected && eventDirection == "left")
						{
							nitroCollected =
							overlaps(screenWidth / 2 - bikeImage.getWidth() / 2, bikeImage.getWidth(),
							54 + sideOffset + roadShift, 30);

							// Each pickup adds 100 to bonusScore.
							if (nitroCollected) bonusScore += 100;
						}
						if (!nitroCollected && eventDirection == "right")
						{
							nitroCollected =
							overlaps(screenWidth / 2 - bikeImage.getWidth() / 2, bikeImage.getWidth(),
							110 + sideOffset + roadShift, 30);

							if (nitroCollected) bonusScore += 100;
						}
					}

					if (nitroCollected)
					{
						// While nitroCollected stays true, until the event resets at step 20, this runs
						// every frame. boostTimer is therefore held at 0 and the boost does not
						// drain before then.
						nitroReady = true;
						boostTimer = 0;
					}
				}
			}
		}

		// draw the event
		if (eventActive)
		{
			if (eventType == 1)
			{
				// Drawing sits outside the racing check, so a frozen event is still shown.
				if (eventDirection == "left")   g.drawImage(eventImage, 54 + sideOffset + roadShift, 114 + forwardOffset, 20);
				else   g.drawImage(eventImage, 110 + sideOffset + roadShift, 114 + forwardOffset, 20);
			}
			else if (eventType == 2)
			{
				if (eventDirection == "left")   g.drawImage(currentEventImage, 54 + sideOffset + roadShift, 114 + forwardOffset, 20);
				else   g.drawImage(currentEventImage, 110 + sideOffset + roadShift, 114 + forwardOffset, 20);
			}
		}
		// tunnel on straight segments
		if (turnDir == 0) drawTunnel(g, 0, 0);

		// decide the drawing order of the opponent bikes
		if (bikeCount > 2)
		{
			// The opponent with the highest distance gets rank 1 and is drawn first, so later
			// bikes paint over it. Every branch hands out 1, 2 and 3 once each, so each visible
			// bike is drawn exactly once.
			int lateralAngle1 = xbikeApp.rival1.distance;
			int lateralAngle2 = xbikeApp.rival2.distance;
			int lateralAngle3 = xbikeApp.rival3.distance;

			// On ties the later opponent wins. If all three distances are equal the final branch
			// runs, giving rival3 rank 1, rival2 rank 2 and rival1 rank 3.
			if (lateralAngle1 > lateralAngle2)
			{
				if (lateralAngle1 > lateralAngle3)
				{
					xbikeApp.rival1.rank = 1;
					if (lateralAngle2 > lateralAngle3)
					{
						xbikeApp.rival2.rank = 2;
						xbikeApp.rival3.rank = 3;
					}
					else
					{
						xbikeApp.rival2.rank = 3;
						xbikeApp.rival3.rank = 2;
					}
				}
				else
				{
					xbikeApp.rival3.rank = 1;
					xbikeApp.rival1.rank = 2;
					xbikeApp.rival2.rank = 3;
				}
			}
			else if (lateralAngle2 > lateralAngle3)
			{
				xbikeApp.rival2.rank = 1;
				if (lateralAngle1 > lateralAngle3)
				{
					xbikeApp.rival1.rank = 2;
					xbikeApp.rival3.rank = 3;
				}
				else
				{
					xbikeApp.rival1.rank = 3;
					xbikeApp.rival3.rank = 2;
				}
			}
			else
			{
				xbikeApp.rival3.rank = 1;
				xbikeApp.rival2.rank = 2;
				xbikeApp.rival1.rank = 3;
			}

			// Pass 1 draws the rank-1 bike, then rank 2, then rank 3, so each bike is drawn at
			// most once, and only if it is within the distance range.
			for (int cycleCount = 0; cycleCount < 3; cycleCount++)
			{
				// Only a distance from 0 to 11 is drawn; beyond that range the opponent is off
				// screen.
				if ((xbikeApp.rival1.rank == cycleCount + 1) && (xbikeApp.rival1.distance >= 0) && xbikeApp.rival1.distance < 12)   xbikeApp.rival1.draw(g);
				if ((xbikeApp.rival2.rank == cycleCount + 1) && (xbikeApp.rival2.distance >= 0) && xbikeApp.rival2.distance < 12)   xbikeApp.rival2.draw(g);
				if ((xbikeApp.rival3.rank == cycleCount + 1) && (xbikeApp.rival3.distance >= 0) && xbikeApp.rival3.distance < 12)   xbikeApp.rival3.draw(g);
			}
		}
		else if (bikeCount > 1)
		{
			int lateralAngle1 = xbikeApp.rival1.distance;
			int lateralAngle2 = xbikeApp.rival2.distance;
			// With equal distances rival2 takes rank 1.
			if (lateralAngle1 > lateralAngle2)
			{
				xbikeApp.rival1.rank = 1;
				xbikeApp.rival2.rank = 2;
			}
			else
			{
				xbikeApp.rival1.rank = 2;
				xbikeApp.rival2.rank = 1;
			}
			for (int cycleCount = 0; cycleCount < 2; cycleCount++)
			{
				if ((xbikeApp.rival1.rank == cycleCount + 1) && (xbikeApp.rival1.distance >= 0) && xbikeApp.rival1.distance < 12)  xbikeApp.rival1.draw(g);
				if ((xbikeApp.rival2.rank == cycleCount + 1) && (xbikeApp.rival2.distance >= 0) && xbikeApp.rival2.distance < 12)  xbikeApp.rival2.draw(g);
			}
		}
		else // draw rival1 only, but make sure it is on screen first
		{
			if (xbikeApp.rival1.distance >= 0 && xbikeApp.rival1.distance < 12) xbikeApp.rival1.draw(g);
		}

		// player bike image by lean
		Graphics myGrap = g ;
		DirectGraphics dg1 = DirectUtils.getDirectGraphics(myGrap);
		// Each image covers two steps of lean in both directions: 0 is bike1Image, ±1-2 is
		// bike2Image, and so on up to ±11-12 for bike7Image. For example, lean 5 picks bike4Image.
		if (lean == 0)  bikeImage = bike1Image;
		else if ((lean >= -2 && lean < 0) || (lean > 0 && lean <= 2)) bikeImage = bike2Image;
		else if ((lean >= -4 && lean < -2) || (lean > 2 && lean <= 4)) bikeImage = bike3Image;
		else if ((lean >= -6 && lean < -4) || (lean > 4 && lean <= 6)) bikeImage = bike4Image;
		else if ((lean >= -8 && lean < -6) || (lean > 6 && lean <= 8)) bikeImage = bike5Image;
		else if ((lean >= -10 && lean < -8) || (lean > 8 && lean <= 10)) bikeImage = bike6Image;
		else if ((lean >= -12 && lean < -10) || (lean > 10 && lean <= 12)) bikeImage = bike7Image;

		// shadow, clipped according to the lean
		if (lean > 0 && lean <= 10)
		{
			// Leaning right limits the shadow to the right half plus lean pixels, and leaning left
			// to the left half plus |lean|. Beyond ±10 no new clip is set here.
			myGrap.setClip(screenWidth / 2 - lean, 0, screenWidth / 2, screenHeight);
		}
		else if (lean < 0  && lean >= -10)
		{
			myGrap.setClip(0, 0, screenWidth / 2 - lean, screenHeight);
		}
		// While crashed, the shadow and bike are drawn on even frames only, which makes them
		// flash.
		if ((!crashed) || (crashed && frameCount % 2 == 0))
		{
			if (lean == 0)
			{
				myGrap.drawImage(shadow1Image, screenWidth / 2, screenHeight - 36, 17);
			}
			else if (lean > 0)
			{
				myGrap.drawImage(shadow2Image, screenWidth / 2 + (lean / 2), screenHeight - 56, 17);
			}
			else if (lean < 0)
			{
				dg1.drawImage(shadow2Image, screenWidth / 2 + (lean / 2), screenHeight - 56, 17,  DirectGraphics.FLIP_HORIZONTAL);
			}
		}
		myGrap.setClip(0, 0, screenWidth, screenHeight);

		// player bike
		if (!crashed || (crashed && frameCount % 2 == 0))
		{
			// rider looking back
			if ((racing) && (bikeImage == bike1Image) && (!won) && (rank < bikeCount + 1))
			{
				// The rider looks back only when upright, not last and not a winner, and only
				// while speed is 30 to 70, or 130 to 170 for the mirrored pose, because speed
				// moves in steps of 10.
				if ((speed > 25 && speed < 75))
				{
					myGrap.drawImage(lookBackImage, screenWidth / 2, screenHeight - bikeImage.getHeight() - 25, 17);
					// The clip limits the bike image that follows to the bike's own rows. The clip
					// is restored right after the bike is drawn.
					myGrap.setClip(0, screenHeight - bikeImage.getHeight(), screenWidth, bikeImage.getHeight());
				}
				else if ((speed > 125 && speed < 175))
				{
					dg1.drawImage(lookBackImage, screenWidth / 2, screenHeight - bikeImage.getHeight() - 25, 17, DirectGraphics.FLIP_HORIZONTAL);
					myGrap.setClip(0, screenHeight - bikeImage.getHeight(), screenWidth, bikeImage.getHeight());
				}
			}
			if (lean >= 0) myGrap.drawImage(bikeImage, screenWidth / 2, screenHeight - bikeImage.getHeight() - 25, 17);
			else if (lean < 0) // flip the image
			{
				dg1.drawImage(bikeImage, screenWidth / 2, screenHeight - bikeImage.getHeight() - 25, 17, DirectGraphics.FLIP_HORIZONTAL);
			}
			if ((racing) && (bikeImage == bike1Image) && ((speed > 25 && speed < 75) || (speed > 125 && speed < 175)) && (!won) && (rank < bikeCount + 1))
			{
				myGrap.setClip(0, 0, screenWidth, screenHeight);
			}
		}

		// The win image is shown only with the upright bike image.
		if (won && (bikeImage == bike1Image)) g.drawImage(winImage, screenWidth / 2 - 1, screenHeight - bikeImage.getHeight() - 34, 17);

		// exhaust smoke particle
		g.setColor(83,99,82);
		// The smoke particle is drawn only when upright or at more than ±10 lean. It climbs with
		// bounce and wraps when bounce reaches the limit.
		if (lean == 0)
		{
			g.drawLine(screenWidth / 2, ((screenHeight - 53) + bounce), screenWidth / 2, ((screenHeight - 55) + bounce));
			if (bounce >= 20) bounce = 0;
		}
		else if (lean > 10)
		{
			g.drawLine((screenWidth / 2) - bikeImage.getWidth() / 2 + 10 + bounce, screenHeight - 28 - bounce, (screenWidth / 2) - bikeImage.getWidth() / 2 + 12 + bounce, screenHeight - 30 - bounce);
			if (bounce >= 14) bounce = 0;
		}
		else if (lean < -10)
		{
			g.drawLine(screenWidth / 2 + bikeImage.getWidth() / 2 - 10 - bounce, screenHeight - 28 - bounce, (screenWidth / 2) + bikeImage.getWidth() / 2 - 12 - bounce, screenHeight - 30 - bounce);
			if (bounce >= 14) bounce = 0;
		}

		// nitro flames
		if (nitroOn && !finished)
		{
			int glowX1 = 0;
			int glowX2 = 0;
			int glowY1 = 0;
			int glowY2 = 0;

			// set the draw location based on the bike image and lean
			if (bikeImage == bike1Image)
			{
				// Flame positions are fixed screen coordinates for each image and side of lean,
				// not offsets from screenWidth.
				glowX1 = 68;
				glowY1 = 146;
				glowX2 = 89;
				glowY2 = 146;
			}
			else if (bikeImage == bike3Image)
			{
				if (lean > 0)
				{
					glowX1 = 68;
					glowY1 = 146;
					glowX2 = 90;
					glowY2 = 152;
				}
				else
				{
					glowX1 = 68;
					glowY1 = 154;
					glowX2 = 91;
					glowY2 = 146;
				}
			}
			else if (bikeImage == bike5Image)
			{
				if (lean > 0)
				{
					glowX1 = 74;
					glowY1 = 149;
					glowX2 = 95;
					glowY2 = 157;
				}
				else
				{
					glowX1 = 74;
					glowY1 = 157;
					glowX2 = 92;
					glowY2 = 152;
				}
			}
			else if (bikeImage == bike7Image)
			{
				if (lean > 0)
				{
					glowX1 = 72;
					glowY1 = 153;
					glowX2 = 89;
					glowY2 = 159;
				}
				else
				{
					glowX1 = 68;
					glowY1 = 159;
					glowX2 = 86;
					glowY2 = 153;
				}
			}

			// Flames show only on the odd-numbered bike images, and only on even frames.
			if ((frameCount % 2 == 0) && (bikeImage == bike1Image || bikeImage == bike3Image || bikeImage == bike5Image || bikeImage == bike7Image))
			{
				g.drawImage(nitroGlowImage, glowX1, glowY1, 20);
				g.drawImage(nitroGlowImage, glowX2, glowY2, 20);
			}

			// boostTimer rises every 4 frames and the boost ends when it passes 20. That is 21
			// counts, about 84 frames of held nitro from one pickup, unless another pickup sets it
			// back to 0.
			if (frameCount % 4 == 0) boostTimer++;
			if (boostTimer > boostDuration)
			{
				nitroOn = false;
				nitroReady = false;
				boostTimer = 0;
			}
		}

		// speedometer
		g.drawImage(unitImage, screenWidth / 2, screenHeight - 30, 17);
		g.drawImage(speedometerImage, screenWidth / 2, screenHeight - 20, 17);
		// The reading shows the throttle value, not speed.
		drawNumber(g, throttle, 2);
		g.drawImage(mphImage, screenWidth - 30, screenHeight - 12, 20);
		g.setClip(0, 0, screenWidth, screenHeight);

		// throttle level
		if (stopping)
		{
			// While stopping, the level drops one per frame to 0, and case 0 then drains throttle
			// by 2 per frame down to 0.
			if (throttleLevel > 0) throttleLevel--;
		}
		else if (racing)
		{
			if (fullSpeed && !nitroOn)
			{
				// At full speed without nitro, the level climbs one per frame to 7, then
				// alternates between 7 and 8.
				if (throttleLevel < 7) throttleLevel++;
				else if (throttleLevel > 8) throttleLevel--;
				else if (frameCount % 2 == 0) throttleLevel = 8;
				else throttleLevel = 7;
			}
			else if (!fullSpeed)
			{
				if (throttleLevel < 4) throttleLevel++;
				else if (throttleLevel > 5) throttleLevel--;
				else if (frameCount % 2 == 0) throttleLevel = 5;
				else throttleLevel = 4;
			}
			else if (nitroOn)
			{
				// On nitro the level climbs to 10, then alternates between 10 and 11, so throttle
				// settles at 160 to 162.
				if (throttleLevel < 10) throttleLevel++;
				else if (frameCount % 2 == 0) throttleLevel = 11;
				else throttleLevel = 10;
			}
		}

		// Each level sets the needle end and a cap for throttle. throttle moves 2 per frame and
		// then hovers at the cap or 2 above it. Accelerating, the level alternates 4 and 5, so
		// throttle settles at 80-82; at full speed it alternates 7 and 8 and settles at 120-122.
		switch (throttleLevel)
		{
			case 0:
			// Level 0 also drives the stopping run-down: throttle falls 2 per frame and is held at
			// 0.
			exhaustX = 0;
			exhaustY = 0;
			if (throttle > 0) throttle -= 2;
			else throttle = 0;
			break;

			case 1:
			exhaustX = 3;
			exhaustY = -3;
			if (throttle > 20) throttle -= 2;
			else throttle += 2;
			break;

			case 2:
			exhaustX = 6;
			exhaustY = -6;
			if (throttle > 40) throttle -= 2;
			else throttle += 2;
			break;

			case 3:
			exhaustX = 9;
			exhaustY = -9;
			if (throttle > 60) throttle -= 2;
			else throttle += 2;
			break;

			case 4:
			exhaustX = 12;
			exhaustY = -12;
			if (throttle > 80) throttle -= 2;
			else throttle += 2;
			break;

			case 5:
			exhaustX = 13;
			exhaustY = -15;
			if (throttle > 80) throttle -= 2;
			else throttle += 2;
			break;

			case 6:
			exhaustX = 16;
			exhaustY = -14;
			if (throttle > 100) throttle -= 2;
			else throttle += 2;
			break;

			case 7:
			exhaustX = 19;
			exhaustY = -13;
			if (throttle > 120) throttle -= 2;
			else throttle += 2;
			break;

			case 8:
			exhaustX = 21;
			exhaustY = -12;
			if (throttle > 120) throttle -= 2;
			else throttle += 2;
			break;

			case 9:
			exhaustX = 23;
			exhaustY = -11;
			if (throttle > 140) throttle -= 2;
			else throttle += 2;
			break;

			case 10:
			exhaustX = 26;
			exhaustY = -10;
			if (throttle > 160) throttle -= 2;
			else throttle += 2;
			break;

			case 11:
			exhaustX = 28;
			exhaustY = -9;
			if (throttle > 160) throttle -= 2;
			else throttle += 2;
			break;
		}

		// speedometer needle
		g.setColor(255,0,0);
		// The needle runs from the bottom centre to (w/2 - 18 + x, h - 2 + y). Level 0 lies flat
		// to the left, and level 8 ends at (w/2 + 3, h - 14).
		g.drawLine(screenWidth / 2, screenHeight - 2, (screenWidth / 2) - 18 + exhaustX, (screenHeight - 2) + exhaustY);

		// distance travelled bar
		g.setColor(0,0,0);
		// The progress bar is 50 pixels, x 5 to 55, with end ticks.
		g.drawLine(5, 5, 5 + 50, 5);
		g.drawLine(5, 3, 5, 7);
		g.drawLine(5 + 50, 3, 5 + 50, 7);

		g.setColor(255,255,0);
		// The 5-pixel marker starts at x 5 + progress. At the finish value of 46 it covers x 51 to
		// 55, touching the end tick.
		g.fillRect(5+ progress, 3, 5, 4);

		// nitro bar
		if ((nitroReady) || (nitroOn))
		{
			g.setColor(0,255,0);
			// The bar shrinks from the top. At boostTimer 0 it is 23 high from h - 26; at 10 it is
			// 13 high from h - 16. The meter image is drawn over it.
			g.fillRect(28, (screenHeight - 23) + boostTimer - 3, 25, 23 -boostTimer);
		}
		g.drawImage(rpmMeterImage, 28, screenHeight - 26, 20);

		// nitro switch
		if ((nitroReady) && (frameCount % 2 == 0)) g.drawImage(nitroActiveImage, 4, 188, 20);
		else g.drawImage(nitroDeactiveImage, 4, 188, 20);

		// rank: one place down for every opponent ahead
		if (!finished)
		{
			// Each opponent with a positive distance counts as ahead, so rank runs from 1 to
			// bikeCount + 1. Rank is frozen after the finish, so the shown place stays the
			// finishing one.
			int place = 1;
			if (xbikeApp.rival1.distance > 0) place++;
			if (bikeCount > 1 && xbikeApp.rival2.distance > 0) place++;
			if (bikeCount > 2 && xbikeApp.rival3.distance > 0) place++;
			rank = place;
		}

		g.setColor(255,0,0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		// For example, "2/4" means three opponents and one of them ahead.
		g.drawString("" + rank + "/" + (bikeCount + 1), screenWidth - 25, 5, 20);

		// The timer starts with the countdown's end, even before the up key starts the race, and
		// stops at the finish.
		if ((started) && (!finished)) drawNumber(g, timeLeft, 1);

		// Running out of time ends the race as a loss. finished and stopping are forced every
		// frame, and only the bonuses are banked, with no time bonus.
		if (timeLeft <= 0)
		{
			// endCounter counts frames after the end. Every end branch acts once, at exactly 51.
			endCounter ++;
			finished = true;
			fullSpeed = false;
			stopping = true;
			crashed = false;
			// This check is true only at 51, so the score is added and the screen changes once.
			if ((endCounter > 50) && (endCounter <= 51))
			{
				lapScore = bonusScore + checkpointScore;
				totalScore += lapScore;
				xbikeApp.menuCanvas.screenState = "gameover";
				xbikeApp.display.setCurrent(xbikeApp.menuCanvas);
			}
		}
		else if (won)
		{
			endCounter ++;
			if ((endCounter > 50 ) && (endCounter <= 51))
			{
				// A win adds one opponent. The fourth win on a track moves to the next track with
				// one opponent, and a win on track 3 with three opponents ends the game.
				bikeCount++;
				if (bikeCount > 3)	// completed a track
				{
					track++;
					if (track > 3)	// completed all tracks
					{
						track = 3;
						bikeCount = 3;
						xbikeApp.menuCanvas.screenState = "gameover";
					}
					else
					{
						bikeCount = 1;
						xbikeApp.menuCanvas.screenState = "levelchange";
					}
				}
				else
				{
					xbikeApp.menuCanvas.screenState = "levelchange";
				}

				// The stage number bikeCount + (track - 1) × 3 runs from 1 to 9. It is taken after
				// the update above, so it is the next stage.
				if (RaceRecords.bestStage <= bikeCount + ((track - 1) * 3))  RaceRecords.bestStage = bikeCount + ((track - 1) * 3);
				if (RaceRecords.bestTrack <= track) RaceRecords.bestTrack = track;
				RaceRecords.save();        // write the current level and track

				// Example: a win on track 1 with one opponent, 12 seconds left, one pickup and
				// three tunnels. bikeCount becomes 2, so the stage is 2 and the score is 100 +
				// 1500 + 1200 + 200 = 3000.
				lapScore = bonusScore + checkpointScore + (timeLeft * 100) + (( bikeCount + ((track -1) * 3))*100);
				totalScore += lapScore;
				xbikeApp.display.setCurrent(xbikeApp.menuCanvas);
			}
			crashed = false;
		}
		else if (finished)
		{
			endCounter ++;
			crashed = false;
			fullSpeed = false;
			// Keeping speedUpCounter at 2 or above stops the countdown from reaching 0, so the
			// bike never reaches full speed after the finish.
			if (speedUpCounter < 2) speedUpCounter = 8;
			// A lost race banks the time bonus but no stage bonus, and always leads to game over.
			if ((endCounter > 50 ) && (endCounter <= 51))
			{
				lapScore = bonusScore + checkpointScore + (timeLeft * 100);
				totalScore += lapScore;
				xbikeApp.menuCanvas.screenState = "gameover";
				xbikeApp.display.setCurrent(xbikeApp.menuCanvas);
			}
		}

		// arrow for the direction of the next segment
		if (atPeak && ((segment + 1) < 23))
		{
			// The arrow appears on the falling half of a segment: mirrored for a type 1 curve
			// next, plain for type 2, and none for a straight.
			if (segmentTypes[segment + 1] == 1)
			{
				dg.drawImage(arrowTurnImage, screenWidth / 2, 50, 17, DirectGraphics.FLIP_HORIZONTAL);
			}
			else if  (segmentTypes[segment + 1] == 2) g.drawImage(arrowTurnImage, screenWidth / 2, 50, 17);
		}

		// start countdown
		if (!started)
		{
			// countdownStep 3, 2 and 1 show the matching start image, and 0 shows the go image.
			if (countdownStep == 1)
			{
				g.drawImage(start1Image, screenWidth / 2, (screenHeight / 2) - 47, 17);
			}
			else if (countdownStep == 2)
			{
				g.drawImage(start2Image, screenWidth / 2, (screenHeight / 2) - 47, 17);
			}
			else if (countdownStep == 3)
			{
				g.drawImage(start3Image, screenWidth / 2, (screenHeight / 2) - 47, 17);
			}
			else
			{
				g.drawImage(goImage, screenWidth / 2, (screenHeight / 2) - 47, 17);
			}

			// The step drops at frames 15, 30, 45 and 60. The race becomes startable at frame 60,
			// when the step goes below 0.
			if (frameCount % 15 == 0)
			{
				countdownStep--;
				if (countdownStep < 0)
				{
					started = true;
					// These images are released after use. run's null checks reload them for the
					// next race.
					start1Image = null;
					start2Image = null;
					start3Image = null;
					goImage = null;
				}
			}
		}
		}

		else
		{
			try
			{
				// Pausing stops the menu canvas player on every paused frame and loads the panel
				// image if it is missing.
				xbikeApp.menuCanvas.player.stop();
				if (xbikeApp.menuCanvas.buttonImage == null) xbikeApp.menuCanvas.buttonImage = Image.createImage("/button2.png");
			}
			catch (Exception ex) {}
			if (xbikeApp.menuCanvas.buttonImage != null)
			{
				g.drawImage(xbikeApp.menuCanvas.buttonImage, screenWidth / 2, screenHeight / 2, 17);
				TextDrawer.drawText(g, "PAUSED", screenWidth / 2, (screenHeight / 2) + 7, 20, 0, TextDrawer.defaultStyle);
				g.setClip(0,0,screenWidth, screenHeight);
			}
		}
	}

	// draws the tunnel and checkpoint sign; on curves only at the matching road line
	private void drawTunnel(Graphics g, int roadOffset, int n)
	{
		// Each tunnel image lasts 2 steps, so images 1 to 10 cover steps 0 to 19.
		int keyStep = 2; // tunnel steps per image
		if (!showTunnel)
		{
			if (turnDir == 0)
			{
				// On a straight segment the tunnel is drawn once per frame after the road. Each
				// image moves outward and up as the step grows, and the checkpoint image sits on
				// the shifted centre line.
				if (tunnelStep < (1 * keyStep))
				{
					g.drawImage(tun9Image, 74 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 10, 20);
				}
				else if (tunnelStep < (2 * keyStep))
				{
					g.drawImage(tun8Image, 67 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 8, 20);
					g.drawImage(check1Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 8, 17);
				}
				else if (tunnelStep < (3 * keyStep))
				{
					g.drawImage(tun7Image, 61 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 12, 20);
					g.drawImage(check2Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 12, 17);
				}
				else if (tunnelStep < (4 * keyStep))
				{
					g.drawImage(tun6Image, 52 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 18, 20);
					g.drawImage(check3Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 18, 17);
				}
				else if (tunnelStep < (5 * keyStep))
				{
					g.drawImage(tun5Image, 41 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 25, 20);
					g.drawImage(check4Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 25, 17);
				}
				else if (tunnelStep < (6 * keyStep))
				{
					g.drawImage(tun4Image, 29 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 33, 20);
					g.drawImage(check5Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 33, 17);
				}
				else if (tunnelStep < (7 * keyStep))
				{
					g.drawImage(tun3Image, 19 - 40 +roadShift + roadOffset + lateralOffset, roadTop - 42, 20);
					g.drawImage(check6Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 42, 17);
				}
				else if (tunnelStep < (8 * keyStep))
				{
					g.drawImage(tun2Image, -7 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 56, 20);
					g.drawImage(check7Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 56, 17);
				}
				else if (tunnelStep < (9 * keyStep))
				{
					// The bonus is paid at the first of the last two images that this segment
					// reaches. tunnelTriggered stops it being paid twice.
					if ((!finished) && (!tunnelTriggered))
					{
						timeLeft += 30; // passing the checkpoint adds 30 seconds once
						tunnelTriggered = true;
					}
					if ((finished) && (!won))
					{
						// For a loser, the last two tunnel images set stopping. That freezes the
						// road stripes, the tunnel and the events, and lets the throttle run down.
						stopping = true;
					}
					g.drawImage(tun1Image, -20 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 67, 20);
					g.drawImage(check8Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 67, 17);
				}
				else if (tunnelStep < (10 * keyStep))
				{
					if ((!finished) && (!tunnelTriggered))
					{
						timeLeft += 30; // passing the checkpoint adds 30 seconds once
						tunnelTriggered = true;
					}
					if ((finished) && (!won))
					{
						stopping = true;
					}
					g.drawImage(tun10Image, -34 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 77, 20);
					g.drawImage(check9Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 77, 17);
				}
			}
			// curve: draw each image only at its road line
			else
			{
				// On a curve each image is drawn only at its own road row, so it is layered
				// between the nearer and farther rows. The step ranges here include their upper
				// bound, so they sit one step later than the straight-road ones.
				if (n == 2 && tunnelStep <= 1 * keyStep)
				{
					g.drawImage(tun9Image, 74 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 10, 20);
				}
				else if (n == 6 && tunnelStep > 1 * keyStep && tunnelStep <= 2 * keyStep)
				{
					g.drawImage(tun8Image, 67 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 8, 20);
					g.drawImage(check1Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 8, 17);
				}
				else if (n == 12 && tunnelStep > 2 * keyStep && tunnelStep <= 3 * keyStep)
				{
					g.drawImage(tun7Image, 61 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 12, 20);
					g.drawImage(check2Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 12, 17);
				}
				else if (n == 19 && tunnelStep > 3 * keyStep && tunnelStep <= 4 * keyStep)
				{
					g.drawImage(tun6Image, 52 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 18, 20);
					g.drawImage(check3Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 18, 17);
				}
				else if (n == 27 && tunnelStep > 4 * keyStep && tunnelStep <= 5 * keyStep)
				{
					g.drawImage(tun5Image, 41 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 25, 20);
					g.drawImage(check4Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 25, 17);
				}
				else if (n == 36 && tunnelStep > 5 * keyStep && tunnelStep <= 6 * keyStep)
				{
					g.drawImage(tun4Image, 29 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 33, 20);
					g.drawImage(check5Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 33, 17);
				}
				else if (n == 50 && tunnelStep > 6 * keyStep && tunnelStep <= 7 * keyStep)
				{
					g.drawImage(tun3Image, 19 - 40 +roadShift + roadOffset + lateralOffset, roadTop - 42, 20);
					g.drawImage(check6Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 42, 17);
				}
				else if (n == 64 && tunnelStep > 7 * keyStep && tunnelStep <= 8 * keyStep)
				{
					g.drawImage(tun2Image, -7 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 56, 20);
					g.drawImage(check7Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 56, 17);
				}
				else if (n == 73 && tunnelStep > 8 * keyStep && tunnelStep <= 9 * keyStep)
				{
					if ((!finished) && (!tunnelTriggered))
					{
						timeLeft += 30; // passing the checkpoint adds 30 seconds once
						tunnelTriggered = true;
					}
					g.drawImage(tun1Image, -20 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 67, 20);
					g.drawImage(check8Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 67, 17);
				}
				else if (n == 80 && tunnelStep > 9 * keyStep && tunnelStep <= 10 * keyStep)
				{
					if ((!finished) && (!tunnelTriggered))
					{
						timeLeft += 30; // passing the checkpoint adds 30 seconds once
						tunnelTriggered = true;
					}
					g.drawImage(tun10Image, -34 - 40 + roadShift + roadOffset + lateralOffset, roadTop - 77, 20);
					g.drawImage(check9Image, screenWidth / 2 + roadShift + roadOffset + lateralOffset, roadTop - 77, 17);
				}
			}
		}
	}

	// draws a number digit by digit; type 1 is the time left, type 2 the speedometer reading
	private void drawNumber(Graphics g, int xnumber, int type)
	{
		// Works out the digit count, then draws from the last digit to the first. Type 1 moves
		// left from a centred start, and type 2 moves left from a fixed right edge.
		int pos = 0;
		int count = 0;
		int tmp2 = xnumber;

		// the time flashes when low
		if (((type == 1) && ((timeLeft >= 10) || (timeLeft < 10) && (frameCount % 2 == 0))) || (type == 2))
		{
			// Counts the digits minus one; the increment after the loop completes the count.
			while (tmp2 > 9)
			{
				tmp2 = tmp2 / 10;
				count++;
			}

			count++;
			// For the timer the start slot is digits / 2. For example, 45 draws '5' in slot 1 (19
			// pixels right of centre) and '4' in slot 0. 105 uses slots 1, 0 and -1.
			int half = count / 2;
			half++;
			if (type == 1) count = half - 1;

			int digits = xnumber;
			if (type == 1) pos = count;
			while (digits > 9)
			{
				drawDigit(g, digits % 10, pos, type);
				digits = digits / 10;
				if (type == 1)
				{
					pos--;
					continue;
				}
				// For the speedometer the slot rises with each digit. 82 draws '2' at screenWidth
				// - 45 and '8' at screenWidth - 54.
				if (type == 2) pos++;
			}
			drawDigit(g, digits, pos, type);
		}
		// The timer loses a second every 10 frames even on the frames when the flashing number is
		// not drawn.
		if (type == 1 && (frameCount % 10) == 0) timeLeft -- ;
	}

	private void drawDigit(Graphics g, int value, int pos, int type)
	{
		// For the timer, pos counts 19-pixel slots right of the screen centre, and anchor 17
		// centres each digit horizontally.
		if (type == 1)      // large digits at the top of the screen
		{
			switch (value)
			{
				case 0:
				g.drawImage(digit0Image, screenWidth / 2 + (pos * 19), 5, 17);
				break;

				case 1:
				g.drawImage(digit1Image, screenWidth / 2 + (pos * 19), 5, 17);
				break;

				case 2:
				g.drawImage(digit2Image, screenWidth / 2 + (pos * 19), 5, 17);
				break;

				case 3:
				g.drawImage(digit3Image, screenWidth / 2 + (pos * 19), 5, 17);
				break;

				case 4:
				g.drawImage(digit4Image, screenWidth / 2 + (pos * 19), 5, 17);
				break;

				case 5:
				g.drawImage(digit5Image, screenWidth / 2 + (pos * 19), 5, 17);
				break;

				case 6:
				g.drawImage(digit6Image, screenWidth / 2 + (pos * 19), 5, 17);
				break;

				case 7:
				g.drawImage(digit7Image, screenWidth / 2 + (pos * 19), 5, 17);
				break;

				case 8:
				g.drawImage(digit8Image, screenWidth / 2 + (pos * 19), 5, 17);
				break;

				case 9:
				g.drawImage(digit9Image, screenWidth / 2 + (pos * 19), 5, 17);
				break;
			}
		}
		else if (type == 2)  // small digits next to the speedometer, right to left
		{
			// For the speedometer, pos counts 9-pixel slots to the left of screenWidth - 45,
			// anchored at the top left.
			switch (value)
			{
				case 0:
				g.drawImage(smallDigit0Image, screenWidth - 45 - (pos * 9), screenHeight - 12, 20);
				break;

				case 1:
				g.drawImage(smallDigit1Image, screenWidth - 45 - (pos * 9), screenHeight - 12, 20);
				break;

				case 2:
				g.drawImage(smallDigit2Image, screenWidth - 45 - (pos * 9), screenHeight - 12, 20);
				break;

				case 3:
				g.drawImage(smallDigit3Image, screenWidth - 45 - (pos * 9), screenHeight - 12, 20);
				break;

				case 4:
				g.drawImage(smallDigit4Image, screenWidth - 45 - (pos * 9), screenHeight - 12, 20);
				break;

				case 5:
				g.drawImage(smallDigit5Image, screenWidth - 45 - (pos * 9), screenHeight - 12, 20);
				break;

				case 6:
				g.drawImage(smallDigit6Image, screenWidth - 45 - (pos * 9), screenHeight - 12, 20);
				break;

				case 7:
				g.drawImage(smallDigit7Image, screenWidth - 45 - (pos * 9), screenHeight - 12, 20);
				break;

				case 8:
				g.drawImage(smallDigit8Image, screenWidth - 45 - (pos * 9), screenHeight - 12, 20);
				break;

				case 9:
				g.drawImage(smallDigit9Image, screenWidth - 45 - (pos * 9), screenHeight - 12, 20);
				break;
			}
		}
	}

	// true if the span starting at objectX lies fully inside the area
	private static boolean contains(int areaX, int objectX, int areaWidth, int objectWidth)
	{
		// Example: an area from 0 with width 110 holds an object at 70 with width 36, because 110
		// >= 106. With width 100 it does not. A negative area width never holds an object at 0 or
		// more.
		boolean point = false;

		if ((areaX <= objectX) && ((areaX + areaWidth) >= (objectX + objectWidth))) point = true;

		return point;
	}

	/**
	 * Example: for a sprite from 70 with width 36 (70 to 106), a span at 100 hits at its start, a
	 * span at 50 hits at its end (80), and a span at 110 misses at 110, 125 and 140.
	 */
	public static boolean overlaps(int pointA, int spriteWidth, int roadXPos, int roadWidth)
	{
		boolean point = false;

		// check if the start, end or middle of the line lies within the sprite
		if ((pointA <= roadXPos) && ((pointA + spriteWidth) >= roadXPos)) point = true;
		else if ((pointA <= (roadXPos + roadWidth)) && ((pointA + spriteWidth) >= (roadXPos + roadWidth))) point = true;
		else if ((pointA <= (roadXPos + (roadWidth / 2))) && ((pointA + spriteWidth) >= (roadXPos + (roadWidth / 2)))) point = true;

		return point;
	}

	/**
	 * Restores the per-race state for a new race. totalScore, track, bikeCount, paused and the
	 * loaded images are left as they are. The segment tables and background tiles are left to run.
	 */
	public final void reset()
	{
		speedUpCounter = 18;
		frameCount = 0;
		turnDir = 0;
		speedTick = 0;
		segment = 0;
		lean = 0;
		roadShift = -30;
		bgOffset = 0;
		leftHold = 0;
		rightHold = 0;
		randomSide = 0;
		roadOffset = 1;
		roadTop = 120;
		roadWidth = 70;
		eventType = 0;
		speed = 0;
		lateralOffset = 0;
		curveStep = 0;
		tunnelStep = 0;
		sideOffset = 0;
		forwardOffset = 0;
		eventStep = 0;
		bounce = 0;
		boostTimer = 0;
		blockStage = 0;
		exhaustX = 0;
		exhaustY = 0;
		throttle = 0;
		progress = 0;
		rank = 0;
		throttleLevel = 0;
		timeLeft = 30;
		endCounter = 0;
		boostDuration = 20;
		countdownStep = 3;
		scrollX = 0;
		bonusScore = 0;
		checkpointScore = 0;
		lapScore = 0;
		// A lower range makes events more frequent: 1 in 10 per idle frame on track 1 and 1 in 5
		// on tracks 2 and 3.
		if (track == 1) randomRange = 20;
		else if ((track == 2) || (track == 3)) randomRange = 10;
		showTunnel = true;
		started = false;
		racing = false;
		stripePhase = false;
		fullSpeed = false;
		stopping = false;
		steerReturning = false;
		steerHit = false;
		atPeak = false;
		leftBlocked = false;
		rightBlocked = false;
		crashed = false;
		checkpointsOpen = false;
		nitroOn = false;
		nitroCollected = false;
		nitroReady = false;
		eventActive = false;
		bgVisible2 = false;
		bgVisible1 = false;
		bgVisible3 = false;
		tunnelTriggered = false;
		finished = false;
		won = false;
		keyDirection = "";
		eventDirection = "";
	}

	public final void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case -5:    // centre soft key
			case KEY_NUM5:
			// Nitro needs a collected pickup and lasts only while the key is held, because the
			// release clears nitroOn.
			if (!finished && nitroReady)
			{
				nitroOn = true;
				return;
			}
			break;
			case -4:    // right arrow
			case KEY_NUM6:
			// Outside a race the key clears the direction instead, so steering cannot be queued
			// before the start.
			if (!finished && racing)
			{
				keyDirection = "right";
				return;
			}
			keyDirection = "";
			return;
			case -3:    // left arrow
			case KEY_NUM4:
			if (!finished && racing)
			{
				keyDirection = "left";
				return;
			}
			keyDirection = "";
			return;
			case -1:    // up arrow
			case KEY_NUM2:
			// The up key starts the race only after the countdown, and cannot restart it once it
			// is finished.
			if (started && !finished)
			{
				racing = true;
				return;
			}
			break;
			default:
			// Opens the in-game menu with the first item relabelled and selected. While paused,
			// this key does nothing.
			if (keyCode == -6)    // left soft key opens the in-game menu
			{
				if (!paused)
				{
					xbikeApp.menuCanvas.selectedIndex = 0;
					xbikeApp.menuCanvas.screenState = "submenu";
					xbikeApp.display.setCurrent(xbikeApp.menuCanvas);
					xbikeApp.menuCanvas.menuItems[0] = "Continue Racing";
					return;
				}
				break;
			}
			// The right soft key toggles pause either way.
			if (keyCode == -7)    // right soft key toggles pause
			{
				if (paused)
				{
					paused = false;
					return;
				}
				if (!paused) paused = true;
			}
			break;
		}
	}

	public final void keyReleased(int keyCode)
	{
		switch (keyCode)
		{
			case -5:
			case KEY_NUM5:
			// Releasing the key ends the boost, but nitroReady is kept, so the remaining boost can
			// be used with a later press.
			if (nitroOn) nitroOn = false;
			break;
			case -4:
			case KEY_NUM6:
			keyDirection = "";
			// Clearing the hold counter makes the next press start again at the slow end of the
			// steering ramp.
			rightHold = 0;
			return;
			case -3:
			case KEY_NUM4:
			keyDirection = "";
			leftHold = 0;
			return;
			default:
			break;
		}
	}
}
