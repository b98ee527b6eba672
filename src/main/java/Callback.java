/**
 * Told when a screen's content is shown or hidden, and when loading it failed.
 */
interface Callback {
   void onShow();

   void onHide();

   void onError(Exception e);
}
