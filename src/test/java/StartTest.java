/*
 * Checks that the started game opens on its menu, with New Game first and Exit last, that both
 * screens are at least 208 pixels tall, and that choosing Exit ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends GameTestBase {
   @Test
   public void startShowsTheMainMenuFullScreenAndExitEndsTheMidlet() {
      assertEquals("menu", menu.screenState);
      assertEquals("New Game", menu.menuItems[0]);
      assertEquals("Exit", menu.menuItems[menu.menuItems.length - 1]);
      // Only heights are compared, so any screen width still passes.
      assertTrue("the race's 176x208 fits", menu.getHeight() >= 208 && race.getHeight() >= 208);
      choose("Exit");
      waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
      assertNotSame(game, MIDletBridge.getCurrentMIDlet());
   }
}
