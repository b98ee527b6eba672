import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It holds the two canvases and the race's rivals and turn signs that the other
 * classes read, shows the menu, and starts the repaint loop once.
 */
public final class XBike_M2 extends MIDlet {
   Display display;
   MenuCanvas menuCanvas;
   BikeRaceCanvas gameCanvas;
   RoadTurn rival1;
   RoadTurn rival2;
   RoadTurn rival3;
   TurnAnimation sideSprite1;
   TurnAnimation sideSprite2;
   TurnAnimation sideSprite3;
   TurnAnimation sideSprite4;

   /**
    * The first call builds everything; a call on resume keeps the current screen.
    */
   public void startApp() {
      if(this.display == null) {
         this.display = Display.getDisplay(this);
         RaceRecords.load();
         this.menuCanvas = new MenuCanvas(this);
         this.menuCanvas.setFullScreenMode(true);
         this.gameCanvas = new BikeRaceCanvas(this);
         this.gameCanvas.setFullScreenMode(true);
         this.createSprites();
         this.display.setCurrent(this.menuCanvas);
         new RepaintThread(this).start();
      }
   }

   /**
    * Fresh rivals and turn signs. A rival takes its bike colour, its x on the road and its
    * starting lane: all start ahead of the player, left of the bike.
    */
   void createSprites() {
      this.rival1 = new RoadTurn(this, 1, 20, 1);
      this.rival2 = new RoadTurn(this, 2, 10, 3);
      this.rival3 = new RoadTurn(this, 1, 0, 5);
      this.sideSprite1 = new TurnAnimation(this);
      this.sideSprite2 = new TurnAnimation(this);
      this.sideSprite3 = new TurnAnimation(this);
      this.sideSprite4 = new TurnAnimation(this);
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   void exit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
