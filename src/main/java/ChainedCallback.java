/**
 * Wraps another callback: on show or error it hides the owner's progress indicator, on hide it
 * shows it, then it forwards to next; with no next, the owner shows the error.
 */
final class ChainedCallback implements Callback {
   private final ScreenBase owner;
   private final Callback next;

   public ChainedCallback(ScreenBase owner, Callback next) {
      this.owner = owner;
      this.next = next;
   }

   public final void onShow() {
      this.owner.hideProgress();
      if(this.next != null) {
         this.next.onShow();
      }

   }

   public final void onError(Exception e) {
      this.owner.hideProgress();
      if(this.next != null) {
         this.next.onError(e);
      } else {
         this.owner.showFailure(e);
      }

   }

   public final void onHide() {
      this.owner.showProgress();
      if(this.next != null) {
         this.next.onHide();
      }

   }
}
