import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts XBike_M2 in MicroEmulator in-process, as the phone would, and drives it through its own
 * canvases while its RepaintThread runs the frames.
 */
abstract class GameTestBase {
   static XBike_M2 game;
   static BikeRaceCanvas race;
   static MenuCanvas menu;

   @BeforeClass
   public static void startGame() {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "XBike_M2"});
      game = (XBike_M2)MIDletBridge.getCurrentMIDlet();
      race = game.gameCanvas;
      menu = game.menuCanvas;
      waitFor("the main menu", () -> game.display.getCurrent() == menu);
   }

   static void waitFor(String what, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 30000;
      while(!condition.getAsBoolean()) {
         if(System.currentTimeMillis() > end) {
            fail("timed out waiting for " + what);
         }
         try {
            Thread.sleep(10);
         } catch (InterruptedException e) {
            throw new RuntimeException(e);
         }
      }
   }

   static void waitFrames(int count) {
      int target = race.frameCount + count;
      waitFor(count + " frames", () -> race.frameCount >= target);
   }

   static void menuKey(int gameAction) {
      menu.keyPressed(menu.getKeyCode(gameAction));
   }

   /** Picks the main-menu item with this text. */
   static void choose(String item) {
      game.display.setCurrent(menu);
      waitFor("the menu", () -> game.display.getCurrent() == menu);
      while(!menu.menuItems[menu.selectedIndex].equals(item)) {
         menuKey(Canvas.DOWN);
      }
      menuKey(Canvas.FIRE);
   }

   /** Waits for the race screen and its countdown, then holds 2 until the bike runs at full speed. */
   static void raceAtFullSpeed() {
      waitFor("the race", () -> game.display.getCurrent() == race);
      waitFor("the countdown", () -> {
         race.keyPressed(50);
         return race.moving;
      });
      waitFor("full speed", () -> race.fullSpeed);
   }

   /** Back to the main menu, as a finished game leaves it. */
   static void toMainMenu() {
      menu.screenState = "menu";
      menu.selectedIndex = 0;
      game.display.setCurrent(menu);
      waitFor("the main menu", () -> game.display.getCurrent() == menu);
   }

   static Object field(Object owner, String name) throws Exception {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
   }

   static void setField(Object owner, String name, Object value) throws Exception {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.set(owner, value);
   }

   /** The command with this label that the screen shows, as a user would press it. */
   static Command command(Displayable screen, String label) throws Exception {
      Method commands = Displayable.class.getDeclaredMethod("getCommands");
      commands.setAccessible(true);
      for(Object command : (Vector<?>)commands.invoke(screen)) {
         if(((Command)command).getLabel().equals(label)) {
            return (Command)command;
         }
      }
      return null;
   }
}
