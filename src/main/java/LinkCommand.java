/*
 * A Command that also carries a key, hint, target and Runnable, read back through getters. Both
 * public constructors delegate to the private one, passing the label, type and priority on to
 * Command.
 */
import javax.microedition.lcdui.Command;

final class LinkCommand extends Command {
   private final String key;
   private final String hint;
   private final String target;
   private final Runnable action;

   private LinkCommand(String key, int commandType, int priority, String target, String hint, String label, Runnable action) {
      super(label, commandType, priority);
      this.key = key;
      this.target = target;
      this.hint = hint;
      this.action = null;
   }

   public LinkCommand(String key, int commandType, int priority, String target, String hint, String label) {
      this(null, commandType, priority, target, hint, label, null);
   }

   /**
    * Shorter form with no hint; note its argument order differs from the other constructor, with
    * target and label first.
    */
   public LinkCommand(String target, String label, int commandType, int priority) {
      this(null, commandType, priority, target, null, label, null);
   }

   public final String getKey() {
      return this.key;
   }

   public final String getHint() {
      return this.hint;
   }

   public final String getTarget() {
      return this.target;
   }

   public final Runnable getAction() {
      return this.action;
   }
}
