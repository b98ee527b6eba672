import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Menu screen. screenState picks what paint draws and what the keys do: "menu" is the main menu,
 * "submenu" the same list opened from a race with item 0 going back to it, "loading" waits for
 * the race's images, "levelchange" shows the stage to come, "gameover" the final total, "stages"
 * lets a new game start from a stage reached before and "topscores" shows the table. It also
 * holds the engine sound that the race plays.
 */
public final class MenuCanvas extends Canvas implements Runnable {
   private static final String NEW_GAME = "New Game";
   private XBike_M2 midlet;
   String screenState = "menu";
   int selectedIndex;
   String[] menuItems = {NEW_GAME, "Top Scores", "Global Scorecard", "Exit"};
   private int chosenStage;
   // The race releases them all; paint loads again what is null.
   Image menuBackgroundImage;
   Image titleImage;
   Image selectImage;
   Image stage1Image;
   Image stage2Image;
   Image stage3Image;
   Image stage4Image;
   Image stage5Image;
   Image stage6Image;
   Image stage7Image;
   Image stage8Image;
   Image stage9Image;
   Image gameOverImage;
   Image topScoresImage;
   Image levelUpImage;
   Image buttonImage;
   Player player;

   MenuCanvas(XBike_M2 midlet) {
      this.midlet = midlet;
      try {
         this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/engine.wav"), "audio/x-wav");
         this.player.realize();
      } catch (Exception e) {
         // A phone with no audio races in silence.
         this.player = null;
      }
   }

   /**
    * The engine is heard only in a race: the menu silences it.
    */
   protected void showNotify() {
      try {
         this.player.stop();
      } catch (Exception e) {
      }
   }

   /**
    * Called by the race every frame with a level of 0..100. It also starts the engine again after
    * a pause stopped it.
    */
   void updateEngineSound(int level) {
      if(this.player != null) {
         try {
            if(this.player.getState() != Player.STARTED) {
               this.player.start();
            }
            VolumeControl volume = (VolumeControl)this.player.getControl("VolumeControl");
            if(volume != null) {
               volume.setLevel(level);
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Sets up the race for the canvas's trackType and rivalCount and loads it on its own thread.
    */
   void startRace() {
      this.midlet.gameCanvas.resetRace();
      this.midlet.createSprites();
      this.screenState = "loading";
      new Thread(this).start();
   }

   /**
    * Loads the race's images (run() sets loaded at its end), then shows the race with its engine
    * running.
    */
   public void run() {
      this.midlet.gameCanvas.run();
      this.midlet.display.setCurrent(this.midlet.gameCanvas);
      try {
         this.player.setLoopCount(-1);
         this.player.start();
      } catch (Exception e) {
      }
   }

   protected void keyPressed(int keyCode) {
      int action = this.getGameAction(keyCode);
      if(this.screenState.equals("menu") || this.screenState.equals("submenu")) {
         if(action == UP) {
            this.selectedIndex = (this.selectedIndex + this.menuItems.length - 1) % this.menuItems.length;
         } else if(action == DOWN) {
            this.selectedIndex = (this.selectedIndex + 1) % this.menuItems.length;
         } else if(action == FIRE) {
            this.select();
         }
      } else if(this.screenState.equals("stages")) {
         if(action == UP && this.chosenStage < RaceRecords.bestStage) {
            this.chosenStage++;
         } else if(action == DOWN && this.chosenStage > 1) {
            this.chosenStage--;
         } else if(action == FIRE) {
            this.startStage(this.chosenStage);
         }
      } else if(action == FIRE) {
         if(this.screenState.equals("levelchange")) {
            this.startRace();
         } else if(this.screenState.equals("gameover") && this.midlet.gameCanvas.totalScore > RaceRecords.scores[4] && !NameEntryForm.scoreSaved) {
            this.midlet.display.setCurrent(new NameEntryForm(this.midlet));
         } else {
            this.screenState = "menu";
            this.selectedIndex = 0;
         }
      }
   }

   private void select() {
      String item = this.menuItems[this.selectedIndex];
      if(this.selectedIndex == 0 && this.screenState.equals("submenu")) {
         this.midlet.display.setCurrent(this.midlet.gameCanvas);
      } else if(this.selectedIndex == 0) {
         NameEntryForm.scoreSaved = false;
         this.midlet.gameCanvas.totalScore = 0;
         if(RaceRecords.bestStage > 1) {
            this.chosenStage = RaceRecords.bestStage;
            this.screenState = "stages";
         } else {
            this.startStage(1);
         }
      } else if(item.equals("Top Scores")) {
         this.screenState = "topscores";
      } else if(item.equals("Global Scorecard")) {
         this.midlet.display.setCurrent(new GlobalScoreForm(this.midlet));
      } else if(item.equals("Exit")) {
         this.midlet.exit();
      }
   }

   /**
    * Stage 1-3 is track 1 against 1-3 rivals, 4-6 track 2 and 7-9 track 3.
    */
   private void startStage(int stage) {
      this.midlet.gameCanvas.trackType = (stage - 1) / 3 + 1;
      this.midlet.gameCanvas.rivalCount = (stage - 1) % 3 + 1;
      this.startRace();
   }

   protected void paint(Graphics g) {
      this.loadImages();
      int width = this.getWidth();
      BikeRaceCanvas race = this.midlet.gameCanvas;
      g.setColor(0);
      g.fillRect(0, 0, width, this.getHeight());
      draw(g, this.menuBackgroundImage, width / 2, 0);
      if(this.screenState.equals("menu") || this.screenState.equals("submenu")) {
         if(this.screenState.equals("menu")) {
            this.menuItems[0] = NEW_GAME;
         }
         draw(g, this.titleImage, width / 2, 10);
         for(int i = 0; i < this.menuItems.length; i++) {
            int y = 64 + i * 32;
            draw(g, this.buttonImage, width / 2, y);
            TextDrawer.drawText(g, this.menuItems[i], width / 2, y + 5, 20, 0, TextDrawer.defaultStyle);
            if(i == this.selectedIndex) {
               draw(g, this.selectImage, width / 2 - 74, y + 8);
            }
         }
      } else if(this.screenState.equals("loading")) {
         TextDrawer.drawText(g, "Loading...", width / 2, 90, 20, 0xFFFFFF, TextDrawer.defaultStyle);
      } else if(this.screenState.equals("levelchange")) {
         int stage = race.rivalCount + (race.trackType - 1) * 3;
         draw(g, this.levelUpImage, width / 2, 10);
         draw(g, this.stageImage(stage), width / 2, 50);
         TextDrawer.drawText(g, "Stage " + stage + "\nRace score " + race.raceScore + "\nTotal " + race.totalScore + "\n\nFire: race", width / 2, 96, 20, 0xFFFFFF, TextDrawer.defaultStyle);
      } else if(this.screenState.equals("gameover")) {
         draw(g, this.gameOverImage, width / 2, 10);
         TextDrawer.drawText(g, "Game Over\nTotal score " + race.totalScore + "\n\nFire: continue", width / 2, 70, 20, 0xFFFFFF, TextDrawer.defaultStyle);
      } else if(this.screenState.equals("stages")) {
         draw(g, this.titleImage, width / 2, 10);
         draw(g, this.stageImage(this.chosenStage), width / 2, 56);
         TextDrawer.drawText(g, "Start from stage " + this.chosenStage + "\n\nUp, down: stage\nFire: race", width / 2, 102, 20, 0xFFFFFF, TextDrawer.defaultStyle);
      } else if(this.screenState.equals("topscores")) {
         StringBuffer table = new StringBuffer();
         for(int i = 0; i < 5; i++) {
            table.append(i + 1).append(". ").append(RaceRecords.names[i]).append("  ").append(RaceRecords.scores[i]).append('\n');
         }
         draw(g, this.topScoresImage, width / 2, 10);
         TextDrawer.drawText(g, table.append("\nFire: back").toString(), width / 2, 50, 20, 0xFFFFFF, TextDrawer.defaultStyle);
      }
   }

   private Image stageImage(int stage) {
      Image[] stageImages = {this.stage1Image, this.stage2Image, this.stage3Image, this.stage4Image, this.stage5Image, this.stage6Image, this.stage7Image, this.stage8Image, this.stage9Image};
      return stageImages[stage - 1];
   }

   // Draws with its top centred on x; an image that could not be loaded is left out.
   private static void draw(Graphics g, Image image, int x, int y) {
      if(image != null) {
         g.drawImage(image, x, y, Graphics.TOP | Graphics.HCENTER);
      }
   }

   private static Image load(String name) {
      try {
         return Image.createImage(name);
      } catch (Exception e) {
         return null;
      }
   }

   private void loadImages() {
      if(this.menuBackgroundImage == null) this.menuBackgroundImage = load("/menubg.png");
      if(this.titleImage == null) this.titleImage = load("/title.png");
      if(this.selectImage == null) this.selectImage = load("/select.png");
      if(this.stage1Image == null) this.stage1Image = load("/stage1.png");
      if(this.stage2Image == null) this.stage2Image = load("/stage2.png");
      if(this.stage3Image == null) this.stage3Image = load("/stage3.png");
      if(this.stage4Image == null) this.stage4Image = load("/stage4.png");
      if(this.stage5Image == null) this.stage5Image = load("/stage5.png");
      if(this.stage6Image == null) this.stage6Image = load("/stage6.png");
      if(this.stage7Image == null) this.stage7Image = load("/stage7.png");
      if(this.stage8Image == null) this.stage8Image = load("/stage8.png");
      if(this.stage9Image == null) this.stage9Image = load("/stage9.png");
      if(this.gameOverImage == null) this.gameOverImage = load("/gameover.png");
      if(this.topScoresImage == null) this.topScoresImage = load("/topscores.png");
      if(this.levelUpImage == null) this.levelUpImage = load("/levelup.png");
      if(this.buttonImage == null) this.buttonImage = load("/button2.png");
   }
}
