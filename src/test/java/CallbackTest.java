/*
 * Checks two Callback implementations against a bare ScreenBase form by what each leaves on the
 * form and what it passes on. The anonymous next callback writes every event it receives into
 * told, in order, so one string comparison covers both the order and the content of what was
 * forwarded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import org.junit.Test;

public class CallbackTest extends GameTestBase {
   private final ScreenBase screen = new ScreenBase("Screen");
   private final List<String> told = new ArrayList<String>();
   private final Callback next = new Callback() {
      public void onShow() {
         told.add("show");
      }

      public void onHide() {
         told.add("hide");
      }

      public void onError(Exception e) {
         told.add("error " + e.getMessage());
      }
   };

   @Test
   public void commandCallbackAddsItsCommandOnShowAndReportsErrors() throws Exception {
      LinkCommand link = new LinkCommand("scores", "Scores", Command.SCREEN, 1);
      CommandCallback callback = new CommandCallback(screen, link);
      callback.onShow();
      assertSame(link, command(screen, "Scores"));
      callback.onError(new Exception("lost"));
      // The error's message lands in the last item on the form, after whatever onShow added.
      assertEquals("lost", ((StringItem)screen.get(screen.size() - 1)).getText());
   }

   @Test
   public void chainedCallbackShowsProgressWhileHiddenAndPassesOn() {
      ChainedCallback callback = new ChainedCallback(screen, next);
      callback.onHide();
      // Hiding leaves exactly one item: the progress line.
      assertEquals(1, screen.size());
      callback.onShow();
      // Showing removes that line again, leaving the form empty.
      assertEquals(0, screen.size());
      callback.onHide();
      callback.onError(new Exception("lost"));
      // With a next callback present, the error adds nothing to the form and is only passed on.
      assertEquals(0, screen.size());
      assertEquals("[hide, show, hide, error lost]", told.toString());
   }

   @Test
   public void chainedCallbackWithNoNextShowsTheFailure() {
      // With no next callback, the error has to appear on the form itself, as its first item.
      new ChainedCallback(screen, null).onError(new Exception("lost"));
      StringItem failure = (StringItem)screen.get(0);
      assertNotNull(failure);
      assertEquals("Failed", failure.getLabel());
      assertEquals("lost", failure.getText());
   }
}
