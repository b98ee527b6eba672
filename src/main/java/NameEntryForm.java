/*
 * Asks for a name after a top score and records it. On OK with an empty name, a one-second error
 * alert is shown over the form. Otherwise the score and name go into index 5 of RaceRecords'
 * parallel arrays, the static scoreSaved flag is set, the records are saved and the menu canvas is
 * shown. Cancel returns to the menu without saving.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class NameEntryForm extends Form implements CommandListener {
	private XBike_M2 game;
	private TextField nameField;
	private Command okCommand;
	private Command cancelCommand;
	private Alert errorAlert;
	/**
	 * Static, so it stays set across form instances; this class only ever sets it to true.
	 */
	static boolean scoreSaved;

	NameEntryForm(XBike_M2 game) {
		super("Top Score");
		this.game = game;
		this.errorAlert = new Alert("Top Score");
		this.errorAlert.setString("Please enter your name.");
		this.errorAlert.setType(AlertType.ERROR);
		this.errorAlert.setTimeout(1000);
		// At most 8 characters.
		this.nameField = new TextField("Enter your name", "", 8, TextField.ANY);
		this.okCommand = new Command("OK", Command.OK, 1);
		this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		this.append(this.nameField);
		this.addCommand(this.okCommand);
		this.addCommand(this.cancelCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == this.okCommand) {
			if (this.nameField.getString().equals("")) {
				game.display.setCurrent(this.errorAlert, this);
			} else {
				RaceRecords.scores[5] = game.gameCanvas.totalScore;
				RaceRecords.names[5] = this.nameField.getString();
				scoreSaved = true;
				// Both arrays are filled before save, so the saved copy includes the new entry.
				RaceRecords.save(RaceRecords.names, RaceRecords.scores);
                
				this.nameField = null;
				this.okCommand = null;
				game.display.setCurrent(game.menuCanvas);
				game.menuCanvas.screenState = "menu";
				game.menuCanvas.selectedIndex = 0;
			}
		} else if (c == this.cancelCommand) {
			this.okCommand = null;
			this.cancelCommand = null;
			this.nameField = null;
			game.menuCanvas.screenState = "menu";
			game.menuCanvas.selectedIndex = 0;
			game.display.setCurrent(game.menuCanvas);
		}

	}
}
