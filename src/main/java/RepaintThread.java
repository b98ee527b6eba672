/**
 * Repaints whichever of the menu or game canvas is current about every 50 ms. Any exception,
 * including an interrupted sleep, is swallowed and the loop restarts, so it never ends.
 */
final class RepaintThread extends Thread {
   private XBike_M2 game;

   RepaintThread(XBike_M2 game) {
      this.game = game;
   }

   public final void run() {
      while(true) {
         try {
            while(true) {
               if(this.game.display.getCurrent() == this.game.menuCanvas) {
                  this.game.menuCanvas.repaint();
               } else if(this.game.display.getCurrent() == this.game.gameCanvas) {
                  this.game.gameCanvas.repaint();
               }

               Thread.sleep(50L);
            }
         } catch (Exception e) {
         }
      }
   }
}
