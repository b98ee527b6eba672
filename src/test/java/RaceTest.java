/*
 * Drives a real race through BikeRaceCanvas and MenuCanvas: each test starts a new game at stage 1
 * and waits for full speed. It then presses keys or writes race fields directly and checks the
 * screen and state the game moves to. Key codes are the MIDP Canvas constants: 50, 52, 53 and 54
 * are keys 2, 4, 5 and 6, 35 is the pound key and 42 the star key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class RaceTest extends GameTestBase {
   @Before
   public void newGame() {
      // No stage reached yet: New Game starts on stage 1.
      RaceRecords.bestStage = 1;
      // Clears any submenu, level-change or game-over state that the previous test left behind.
      toMainMenu();
      choose("New Game");
      raceAtFullSpeed();
   }

   @Test
   public void newGameRacesOnTrackOneAgainstOneRival() throws Exception {
      assertEquals(1, race.trackType);
      assertEquals(1, race.rivalCount);
      assertEquals(0, race.totalScore);
      // The rival pulled ahead while the bike sped up.
      assertTrue(game.rival1.distance > 1);
      // roadShift is the road's sideways offset; steering left raises it and steering right lowers
      // it.
      int shift = race.roadShift;
      race.keyPressed(52);
      waitFrames(3);
      race.keyReleased(52);
      assertTrue("4 steers left", race.roadShift > shift);
      shift = race.roadShift;
      race.keyPressed(54);
      waitFrames(3);
      race.keyReleased(54);
      assertTrue("6 steers right", race.roadShift < shift);
      // A collected nitro pulls the bike back toward the rival.
      setField(race, "nitroAvailable", Boolean.TRUE);
      int distance = game.rival1.distance;
      race.keyPressed(53);
      waitFrames(5);
      // Nitro is active only while key 5 is held, so releasing the key has to switch it off.
      assertTrue(race.nitroActive);
      assertTrue(game.rival1.distance < distance);
      race.keyReleased(53);
      assertFalse(race.nitroActive);
      // Leaving the first straight resets the turn signs, which then slide over the road.
      waitFor("a turn sign", () -> game.sideSprite1.frame > 0 && game.sideSprite1.offsetX > 0);
   }

   @Test
   public void aBlockAheadStopsTheBikeWhenNitroFiresOnAnEvenStep() throws Exception {
      // Paused, a road block is put in the left lane one step before its hit test, with the bike
      // steered onto it and nitro fired.
      race.keyPressed(35);
      // Gives the pause time to take effect, so the fields written next are not changed by a
      // running frame before key 5 is pressed.
      Thread.sleep(200);
      // A roadShift of 70 puts the bike over the left lane, where the block is placed.
      race.roadShift = 70;
      setField(race, "obstacleType", 1);
      setField(race, "obstacleLane", "left");
      setField(race, "obstacleX", -65);
      setField(race, "obstacleTimer", 14);
      setField(race, "obstacleVisible", Boolean.TRUE);
      setField(race, "nitroAvailable", Boolean.TRUE);
      // Nitro is pressed while the race is paused, and the second 35 resumes it, so the first
      // frames run with nitro firing.
      race.keyPressed(53);
      race.keyPressed(35);
      waitFrames(2);
      assertEquals("the block stops the bike", Boolean.TRUE, field(race, "crashed"));
   }

   @Test
   public void starOpensTheRaceMenuAndContinueRacingReturns() {
      // Star leaves the race for the menu in submenu state, whose first item now reads Continue
      // Racing.
      race.keyPressed(42);
      waitFor("the race menu", () -> game.display.getCurrent() == menu);
      assertEquals("submenu", menu.screenState);
      assertEquals("Continue Racing", menu.menuItems[0]);
      int frame = race.frameCount;
      menuKey(Canvas.FIRE);
      waitFor("the race", () -> game.display.getCurrent() == race);
      waitFrames(2);
      // Frames advance again and the bike is still moving, so the race was resumed rather than
      // restarted.
      assertTrue("the same race goes on", race.frameCount > frame && race.moving);
   }

   @Test
   public void hashPausesWithPausedOnTheButtonAndResumes() throws Exception {
      race.keyPressed(35);
      Thread.sleep(200);
      int frame = race.frameCount;
      Thread.sleep(300);
      assertEquals("no frames while paused", frame, race.frameCount);
      // 176 by 208 is the offscreen size the paused screen is painted into, bypassing the display.
      Image screen = Image.createImage(176, 208);
      race.paint(screen.getGraphics());
      // Black text on the grey button in the middle of the screen.
      int[] button = new int[100 * 26];
      // Reads a 100 by 26 block starting at x 38, y 104; 38 + 100 / 2 = 88 = 176 / 2, so the block
      // is centred horizontally and starts at the vertical middle (104 = 208 / 2).
      screen.getRGB(button, 0, 100, 38, 104, 100, 26);
      boolean text = false;
      for(int pixel : button) {
         // Alpha is masked off, so any pixel with all colour bits zero counts as black text.
         text |= (pixel & 0xFFFFFF) == 0;
      }
      assertTrue("PAUSED is written on the button", text);
      race.keyPressed(35);
      // Resumes the race and waits for frames again, so the next test does not start on a paused
      // race.
      waitFrames(2);
   }

   @Test
   public void runningOutOfTimeEndsOnGameOverThenTheMainMenu() {
      race.keyPressed(42);
      waitFor("the race menu", () -> game.display.getCurrent() == menu);
      menuKey(Canvas.FIRE);
      waitFor("the race", () -> game.display.getCurrent() == race);
      // A value of 1 lets the next tick run the clock out.
      race.timeLeft = 1;
      waitFor("game over", () -> game.display.getCurrent() == menu);
      assertEquals("gameover", menu.screenState);
      // The game started from a total of 0, so after its only race the total equals that race's
      // score.
      assertEquals(race.raceScore, race.totalScore);
      menuKey(Canvas.FIRE);
      assertEquals("menu", menu.screenState);
      // Only a paint in the menu state writes New Game back into item 0, so the test waits for the
      // repaint loop to draw the menu.
      waitFor("a repaint", () -> menu.menuItems[0].equals("New Game"));
   }

   @Test
   public void aWonRaceShowsTheLevelChangeThenRacesOneMoreRival() {
      winRace();
      assertEquals("levelchange", menu.screenState);
      // The rival count is already raised when the level change shows: stage = 2 + (1 - 1) * 3 =
      // 2.
      assertEquals(2, race.rivalCount);
      assertTrue(race.totalScore > 0);
      menuKey(Canvas.FIRE);
      raceAtFullSpeed();
      assertEquals(2, race.rivalCount);
      // The next race starts its own score from 0.
      assertEquals(0, race.raceScore);
   }

   @Test
   public void winningAgainstThreeRivalsMovesToTheNextTrackAndTrackThreeEndsTheGame() {
      // Track 1 with 3 rivals is stage 3; winning it leads to track 2 with 1 rival, which is stage
      // 4.
      race.rivalCount = 3;
      winRace();
      assertEquals("levelchange", menu.screenState);
      assertEquals(2, race.trackType);
      assertEquals(1, race.rivalCount);
      // Starts a fresh game, because after the level change the race is no longer running.
      newGame();
      // Track 3 with 3 rivals is stage 9, the last one, so winning it ends the game instead of
      // showing a level change.
      race.trackType = 3;
      race.rivalCount = 3;
      winRace();
      assertEquals("gameover", menu.screenState);
   }

   @Test
   public void finishingBehindARivalEndsTheGame() {
      // Jumps to the last segment while the rival is still ahead from the start, so the finish is
      // a loss and the stage is unchanged.
      race.segmentIndex = 22;
      waitFor("game over", () -> game.display.getCurrent() == menu);
      assertEquals("gameover", menu.screenState);
      assertEquals(1, race.rivalCount);
   }

   /** Puts the rivals behind the bike on the last segment, then waits for the finish. */
   private static void winRace() {
      // All three rivals are set, whatever the rival count, so none of them can finish ahead of
      // the bike.
      game.rival1.distance = -1;
      game.rival2.distance = -1;
      game.rival3.distance = -1;
      race.segmentIndex = 22;
      waitFor("the end of the race", () -> game.display.getCurrent() == menu);
   }
}
