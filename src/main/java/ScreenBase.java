import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * A form that shows a progress line while its content loads, and failures and errors as text.
 */
class ScreenBase extends Form {
   private StringItem progress;

   ScreenBase(String title) {
      super(title);
   }

   void showProgress() {
      if(this.progress == null) {
         this.progress = new StringItem(null, "Please wait...");
         this.append(this.progress);
      }
   }

   void hideProgress() {
      for(int i = this.size() - 1; i >= 0; i--) {
         if(this.get(i) == this.progress) {
            this.delete(i);
         }
      }
      this.progress = null;
   }

   void showFailure(Exception e) {
      this.append(new StringItem("Failed", e.getMessage()));
   }

   void showError(Exception e) {
      this.append(new StringItem("Error", e.getMessage()));
   }
}
