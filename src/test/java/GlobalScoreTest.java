/*
 * Runs the score-submission form against a separate score server process that appends each
 * submission it receives to a log file. The HTTP proxy properties point at that server, so the
 * form's connection reaches it. Each test returns to the main menu, opens the form from the menu,
 * fills its three fields and presses OK. The tests then check the exact logged line, the refusal
 * of missing fields, and what the form shows when nothing is listening.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Submits through GlobalScoreForm to the stand-in score server, reached as the HTTP proxy. */
public class GlobalScoreTest extends GameTestBase {
   private static final File LOG = new File("target/submissions-test.log");
   private static Process server;
   private static int port;

   @BeforeClass
   public static void startServer() throws Exception {
      // The first test compares the whole log with a single line, so a log left over from an
      // earlier run would make it fail.
      LOG.delete();
      port = freePort();
      // Launches the same JDK's java on a single-file source program, passing the port and the log
      // path; inheritIO sends its output to the build's console.
      server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port, LOG.getPath()).inheritIO().start();
      // Polls with plain TCP connects until the server accepts one, so no test submits before it
      // is listening.
      waitFor("the score server", () -> {
         try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
         } catch (Exception e) {
            return false;
         }
      });
   }

   @AfterClass
   public static void stopServer() {
      server.destroy();
   }

   @Before
   public void throughTheServer() {
      // Set before every test, not once, because the connection-failure test points the port
      // elsewhere.
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", "" + port);
      toMainMenu();
   }

   @Test
   public void theLastGamesTotalReachesTheServerAsTyped() throws Exception {
      // The form submits the game canvas's totalScore, so setting it directly stands for a
      // finished game.
      race.totalScore = 1234;
      GlobalScoreForm form = openForm("Rider One", "a+b@example.org", "España");
      form.commandAction(command(form, "OK"), form);
      // After a successful send the form hands the screen back to the main menu.
      waitFor("the main menu", () -> game.display.getCurrent() == menu);
      assertEquals("menu", menu.screenState);
      // In the logged line the space in the nick has become an underscore, while the plus sign,
      // the at sign and the non-ASCII letter arrive unchanged once the log is read as UTF-8.
      assertEquals("game=XBike\tname=Rider_One\tscore=1234\tseries=M2\temail=a+b@example.org\tcountry=España\n", new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8));
   }

   @Test
   public void nickAndCountryAreRequired() throws Exception {
      GlobalScoreForm form = openForm("", "", "Chile");
      form.commandAction(command(form, "OK"), form);
      // An empty nick is refused with an Alert even though a country is given.
      assertTrue(game.display.getCurrent() instanceof Alert);
      // The Alert returns to the form on its own; waiting for that lets the same form be edited
      // again.
      waitFor("the form again", () -> game.display.getCurrent() == form);
      ((TextField)form.get(0)).setString("Rider");
      ((TextField)form.get(2)).setString("");
      form.commandAction(command(form, "OK"), form);
      assertTrue(game.display.getCurrent() instanceof Alert);
      // The OK command is still on the form, which the test takes as the sign that no submission
      // was started.
      assertNotNull("nothing was sent", command(form, "OK"));
   }

   @Test
   public void withTheServerGoneTheFormShowsConnectionFailedAndCancelLeaves() throws Exception {
      // A port that was just free has no listener, so the connection is refused.
      System.setProperty("http.proxyPort", "" + freePort());
      GlobalScoreForm form = openForm("Rider", "", "Chile");
      form.commandAction(command(form, "OK"), form);
      // The failure replaces the form's content with a single item, and the form stays current
      // until the user leaves it.
      waitFor("the failure", () -> form.size() == 1 && ((StringItem)form.get(0)).getText().startsWith("Connection Failed"));
      assertFalse(game.display.getCurrent() == menu);
      form.commandAction(command(form, "Cancel"), form);
      waitFor("the main menu", () -> game.display.getCurrent() == menu);
   }

   /**
    * Field order on the form: 0 nick, 1 email, 2 country.
    */
   private static GlobalScoreForm openForm(String nick, String email, String country) {
      choose("Global Scorecard");
      waitFor("the form", () -> game.display.getCurrent() instanceof GlobalScoreForm);
      GlobalScoreForm form = (GlobalScoreForm)game.display.getCurrent();
      ((TextField)form.get(0)).setString(nick);
      ((TextField)form.get(1)).setString(email);
      ((TextField)form.get(2)).setString(country);
      return form;
   }

   private static int freePort() throws Exception {
      // Port 0 lets the system pick an unused port; try-with-resources closes the socket again so
      // that another process can bind that port.
      try (ServerSocket socket = new ServerSocket(0)) {
         return socket.getLocalPort();
      }
   }
}
