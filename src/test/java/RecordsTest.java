/*
 * Seeds a known top-five table with stage 1 as the best stage before each test. The tests check
 * that a won race raises the stored stage and that New Game then offers a stage picker. They also
 * cover the record store round trip, the top-scores screen, and name entry after a game over whose
 * total beats the fifth score. The last test checks save's ordering.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;
import org.junit.Before;
import org.junit.Test;

public class RecordsTest extends GameTestBase {
   @Before
   public void freshRecords() {
      // Slot 5 is the empty newcomer slot; the visible table is slots 0 to 4.
      RaceRecords.names = new String[] {"Ann", "Bob", "Cy", "Dee", "Eve", "---"};
      RaceRecords.scores = new int[] {5000, 4000, 3000, 2000, 1000, 0};
      RaceRecords.bestStage = 1;
      RaceRecords.bestTrack = 1;
      toMainMenu();
   }

   @Test
   public void aWinRaisesTheSavedStageAndNewGameStartsFromTheChosenStage() {
      choose("New Game");
      raceAtFullSpeed();
      // Track 1 with 3 rivals is stage 3; winning it moves the game to stage 4 on track 2, which
      // is what gets recorded.
      race.rivalCount = 3;
      game.rival1.distance = -1;
      game.rival2.distance = -1;
      game.rival3.distance = -1;
      race.segmentIndex = 22;
      waitFor("the level change", () -> "levelchange".equals(menu.screenState));
      assertEquals(4, RaceRecords.bestStage);
      assertEquals(2, RaceRecords.bestTrack);
      toMainMenu();
      choose("New Game");
      // With bestStage 4 above 1, New Game opens the picker at stage 4 instead of racing.
      assertEquals("stages", menu.screenState);
      // UP stays at 4 because the picker never goes above bestStage; DOWN then picks 3, and FIRE
      // races track (3 - 1) / 3 + 1 = 1 with (3 - 1) % 3 + 1 = 3 rivals.
      menuKey(Canvas.UP);
      menuKey(Canvas.DOWN);
      menuKey(Canvas.FIRE);
      raceAtFullSpeed();
      assertEquals("stage 3", 1, race.trackType);
      assertEquals(3, race.rivalCount);
      // New Game reset the total before the picker opened.
      assertEquals(0, race.totalScore);
   }

   @Test
   public void recordsSurviveInTheRecordStore() {
      RaceRecords.bestStage = 7;
      RaceRecords.bestTrack = 3;
      RaceRecords.save();
      // Wipes the in-memory copy, so only a read from the record store can bring the values back.
      RaceRecords.names = new String[6];
      RaceRecords.scores = new int[6];
      RaceRecords.bestStage = 1;
      RaceRecords.load();
      assertEquals(7, RaceRecords.bestStage);
      assertEquals(3, RaceRecords.bestTrack);
      assertArrayEquals(new String[] {"Ann", "Bob", "Cy", "Dee", "Eve", "---"}, RaceRecords.names);
      assertArrayEquals(new int[] {5000, 4000, 3000, 2000, 1000, 0}, RaceRecords.scores);
   }

   @Test
   public void topScoresShowsTheTableAndFireGoesBack() {
      choose("Top Scores");
      assertEquals("topscores", menu.screenState);
      menuKey(Canvas.FIRE);
      assertEquals("menu", menu.screenState);
   }

   @Test
   public void aTotalAboveTheFifthAsksForANameAndTakesItsPlace() throws Exception {
      // 2500 beats the fifth score of 1000, so FIRE on the game-over screen opens the name form.
      NameEntryForm form = gameOverWithTotal(2500);
      form.commandAction(command(form, "OK"), form);
      assertTrue("an empty name is refused", game.display.getCurrent() instanceof Alert);
      waitFor("the form again", () -> game.display.getCurrent() == form);
      ((TextField)form.get(0)).setString("Zed");
      form.commandAction(command(form, "OK"), form);
      // The newcomer's 2500 starts in slot 5 and is sorted up above Dee's 2000; Eve's 1000 falls
      // to slot 5, outside the visible five.
      assertArrayEquals(new String[] {"Ann", "Bob", "Cy", "Zed", "Dee", "Eve"}, RaceRecords.names);
      assertArrayEquals(new int[] {5000, 4000, 3000, 2500, 2000, 1000}, RaceRecords.scores);
      assertTrue(NameEntryForm.scoreSaved);
      waitFor("the main menu", () -> game.display.getCurrent() == menu);
      assertEquals("menu", menu.screenState);
      // The same game over does not ask twice; a new game asks again.
      menu.screenState = "gameover";
      menuKey(Canvas.FIRE);
      assertEquals("menu", menu.screenState);
      choose("New Game");
      // Choosing New Game clears the flag for the next game.
      assertFalse(NameEntryForm.scoreSaved);
   }

   @Test
   public void cancelLeavesTheTableAsItWas() throws Exception {
      NameEntryForm form = gameOverWithTotal(2500);
      form.commandAction(command(form, "Cancel"), form);
      waitFor("the main menu", () -> game.display.getCurrent() == menu);
      // Slot 3 still holds the old 2000, so cancelling stored nothing.
      assertEquals(2000, RaceRecords.scores[3]);
   }

   @Test
   public void aTotalEqualToTheFifthGoesStraightToTheMenu() {
      // A total equal to the fifth score is not strictly higher, so no name form opens and FIRE
      // goes to the menu.
      gameOverWithTotal(1000);
      menuKey(Canvas.FIRE);
      assertEquals("menu", menu.screenState);
      assertSame(menu, game.display.getCurrent());
   }

   @Test
   public void theSixSlotsKeepDescendingOrder() {
      String[] names = {"a", "b", "c", "d", "e", "new"};
      // The newcomer's 60 in slot 5 moves up one place per swap and reaches slot 0 within the five
      // passes.
      RaceRecords.save(names, new int[] {50, 40, 30, 20, 10, 60});
      assertArrayEquals(new String[] {"new", "a", "b", "c", "d", "e"}, RaceRecords.names);
      assertArrayEquals(new int[] {60, 50, 40, 30, 20, 10}, RaceRecords.scores);
      // Slots 4 and 5 both hold 20; save swaps only when a score is strictly higher, so "e" keeps
      // slot 5.
      RaceRecords.save(RaceRecords.names, new int[] {60, 50, 40, 30, 20, 20});
      assertEquals("an equal newcomer stays below", "e", RaceRecords.names[5]);
   }

   /** Plays a game to its end by time with this total; on a new name, returns the form. */
   private static NameEntryForm gameOverWithTotal(int total) {
      choose("New Game");
      raceAtFullSpeed();
      race.totalScore = total;
      // A value of 1 makes the next tick end the game on time, carrying the forced total into the
      // game-over check.
      race.timeLeft = 1;
      waitFor("game over", () -> game.display.getCurrent() == menu);
      assertEquals("gameover", menu.screenState);
      // Uses the same strict comparison as the menu's FIRE handling, so an equal total returns
      // null.
      if(total <= RaceRecords.scores[4]) {
         return null;
      }
      menuKey(Canvas.FIRE);
      waitFor("the name form", () -> game.display.getCurrent() instanceof NameEntryForm);
      return (NameEntryForm)game.display.getCurrent();
   }
}
