/*
 * A callback that adds its one command to the owner screen when shown and passes errors to the
 * owner's showError; hiding does nothing.
 */
import javax.microedition.lcdui.Command;

final class CommandCallback implements Callback {
   private final ScreenBase owner;
   private final Command command;

   public CommandCallback(ScreenBase owner, Command command) {
      this.owner = owner;
      this.command = command;
   }

   public final void onShow() {
      this.owner.addCommand(this.command);
   }

   public final void onHide() {
   }

   public final void onError(Exception e) {
      this.owner.showError(e);
   }
}
