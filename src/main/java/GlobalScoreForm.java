/*
 * Collects a nick, an optional e-mail and a country, and submits them with the game's total score
 * as an HTTP GET on a background thread. commandAction checks the two required fields. It then
 * either shows a timed alert over the form or starts run and removes OK. run swaps the form's
 * items for a status summary and opens the connection. It returns to the menu on success, or shows
 * a failure line on any exception.
 */
import java.io.UnsupportedEncodingException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class GlobalScoreForm extends Form implements Runnable, CommandListener {
   private XBike_M2 game;
   private TextField nickField;
   private TextField emailField;
   private TextField countryField;
   
   private Command okCommand;
   private Command cancelCommand;
   
   private Thread submitThread;
   private HttpConnection connection;
   
   private Alert errorAlert;

   GlobalScoreForm(XBike_M2 game) {
      super("Global Scorecard");
      this.game = game;
     
     this.errorAlert = new Alert("Global Scorecard");
      this.errorAlert.setString("Please enter mandatory fields marked with '*'.");
      this.errorAlert.setType(AlertType.ERROR);
      // The alert lasts 1000 ms; setCurrent(alert, this) in commandAction then returns the display
      // to this form.
      this.errorAlert.setTimeout(1000);
      
      // Maximum lengths are nick 10, e-mail 50 and country 30; only nick and country are checked
      // as required, matching the asterisks.
      this.nickField = new TextField("* Enter your nick:", "", 10, TextField.ANY);
      this.emailField = new TextField("Enter your e-mail address:", "", 50, TextField.EMAILADDR);
      this.countryField = new TextField("* Enter your Country:", "", 30, TextField.ANY);
      
     
      this.okCommand = new Command("OK", Command.OK, 1);
      this.cancelCommand = new Command("Cancel", Command.CANCEL, 2);
      this.append(this.nickField);
      this.append(this.emailField);
      this.append(this.countryField);
      this.addCommand(this.okCommand);
      this.addCommand(this.cancelCommand);
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.okCommand) {
         if(!this.nickField.getString().equals("") && !this.countryField.getString().equals("")) {
            // The submission gets its own thread, so the blocking network call doesn't run inside
            // command handling.
            this.submitThread = new Thread(this);
            this.submitThread.start();
            this.removeCommand(this.okCommand);
         } else {
            this.game.display.setCurrent(this.errorAlert, this);
         }
      } else if(command == this.cancelCommand) {
         // Cancel drops the form's references and shows the menu canvas in its "menu" state with
         // the first entry selected.
         this.okCommand = null;
         this.cancelCommand = null;
         this.nickField = null;
         this.emailField = null;
         this.countryField = null;
         this.game.menuCanvas.screenState = "menu";
         this.game.menuCanvas.selectedIndex = 0;
         this.game.display.setCurrent(this.game.menuCanvas);
      }

   }

   public final void run() {
      try {
         try {
            while(this.size() > 0) {
               this.delete(this.size() - 1);
            }

            this.append("\nsubmitting your score...");
            this.append("\nNick " + this.nickField.getString() + "\nScore " + this.game.gameCanvas.totalScore + "\ne-mail Address " + this.emailField.getString() + "\nCountry " + this.countryField.getString() + "\n");
            // Spaces in the nick become underscores before encoding, the score goes in as a plain
            // number, and the e-mail is sent even when empty.
            this.connection = (HttpConnection)Connector.open("http://scores.example/backend/scoresubmission.asp?game=XBike&name=" + encode(this.nickField.getString().replace(' ', '_')) + "&score=" + this.game.gameCanvas.totalScore + "&series=M2" + "&email=" + encode(this.emailField.getString()) + "&country=" + encode(this.countryField.getString()));
            // getResponseCode moves the connection to the connected state, which sends the
            // request, and throws when the server can't be reached (getLength would return -1
            // instead). The response body is never read.
            this.connection.getResponseCode();
            while(this.size() > 0) {
               this.delete(this.size() - 1);
            }

            this.removeCommand(this.okCommand);
            this.okCommand = null;
            this.cancelCommand = null;
            this.nickField = null;
            this.emailField = null;
            this.countryField = null;
            this.game.menuCanvas.screenState = "menu";
            this.game.display.setCurrent(this.game.menuCanvas);
            // The finally block still runs after this return, so the connection is closed on
            // success too.
            return;
         } catch (Exception e) {
            // On failure OK is already gone, so only the failure text and the Cancel command
            // remain on the form.
            while(this.size() >= 1) {
               this.delete(this.size() - 1);
            }

            this.append("Connection Failed\n");
         }
      } finally {
         // connection stays null if Connector.open throws, hence the check.
         if(this.connection != null) {
            try {
               this.connection.close();
            } catch (Exception ignored) {
            }
         }

      }

   }

   // Percent-encodes a value for use as a URL query parameter.
   private static String encode(String value) {
      byte[] bytes;
      // UTF-8 bytes are used when that encoding is supported, else the platform default; each byte
      // is then read unsigned (& 0xFF), so 128..255 don't turn negative.
      try {
         bytes = value.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
         bytes = value.getBytes();
      }
      StringBuffer out = new StringBuffer();
      for (int i = 0; i < bytes.length; i++) {
         int c = bytes[i] & 0xFF;
         // Letters, digits, '-', '_' and '.' pass unchanged; every other byte, space included,
         // becomes % plus two uppercase hex digits, e.g. '@' (0x40) gives "%40".
         if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
            out.append((char) c);
         } else {
            out.append('%');
            out.append("0123456789ABCDEF".charAt(c >> 4));
            out.append("0123456789ABCDEF".charAt(c & 0xF));
         }
      }
      return out.toString();
   }
}
