/*
 * Plays a four-stage turn graphic that slides diagonally across the screen while the canvas is
 * moving. Each draw may advance frame (by 2 with nitro, else 1) and picks one of four images by
 * frame range. It then grows offsetX and offsetY by that stage's step. The image is painted only
 * once active has been set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TurnAnimation {
   private XBike_M2 game;
   /**
    * Values of 25 and above fall outside every stage, so images and offsets stop changing.
    */
   int frame;
   int offsetX;
   int offsetY;
   private int turnType;
   boolean active;
   /**
    * The images are static, so each new instance reloads and replaces them for all instances.
    */
   static Image turnImage1;
   private static Image turnImage2;
   private static Image turnImage3;
   private static Image turnImage4;
   private static Image flippedTurnImage1;
   private static Image flippedTurnImage2;
   private static Image flippedTurnImage3;
   private static Image flippedTurnImage4;
   Image currentImage;

   TurnAnimation(XBike_M2 game) {
      this.game = game;
      // Starting at 24, the first advance reaches 25, so nothing moves or triggers until frame is
      // set lower.
      this.frame = 24;

      try {
         turnImage1 = Image.createImage("/turn1.png");
         turnImage2 = Image.createImage("/turn2.png");
         turnImage3 = Image.createImage("/turn3.png");
         turnImage4 = Image.createImage("/turn4.png");
         flippedTurnImage1 = Image.createImage("/f_turn1.png");
         flippedTurnImage2 = Image.createImage("/f_turn2.png");
         flippedTurnImage3 = Image.createImage("/f_turn3.png");
         flippedTurnImage4 = Image.createImage("/f_turn4.png");
      } catch (Exception e) {
      }

      this.currentImage = turnImage1;
   }

   public final void draw(Graphics g) {
      // Without fullSpeed the animation advances only on even frameCount values, i.e. at half
      // rate.
      if(this.game.gameCanvas.moving && !this.game.gameCanvas.stopping && (this.game.gameCanvas.fullSpeed || !this.game.gameCanvas.fullSpeed && this.game.gameCanvas.frameCount % 2 == 0)) {
         if(this.game.gameCanvas.nitroActive) {
            this.frame += 2;
         } else {
            ++this.frame;
         }

         if(this.frame < 3) {
            // Triggers only on frame 1. A boost step from 0 jumps to 2 and skips it. The trigger
            // also needs curveProgress of at least 120. active is never cleared here.
            if(this.frame == 1 && this.game.gameCanvas.curveProgress / 5 >= 24) {
               if(this.game.gameCanvas.curveTypes[this.game.gameCanvas.segmentIndex] == 1) {
                  this.turnType = 1;
               } else if(this.game.gameCanvas.curveTypes[this.game.gameCanvas.segmentIndex] == 2) {
                  this.turnType = 2;
               }

               this.active = true;
            }

            // Type 2 uses the plain images and type 1 the mirrored ones; while turnType is still
            // 0, currentImage is left as it is.
            if(this.turnType == 2) {
               this.currentImage = turnImage1;
            } else if(this.turnType == 1) {
               this.currentImage = flippedTurnImage1;
            }

            // Steps per advance are 2, 4, 8 and 10 over the four stages, doubled with nitro; from
            // frame 0 without nitro, reaching frame 24 adds 2×2 + 3×4 + 3×8 + 16×10 = 200 to each
            // offset.
            if(this.game.gameCanvas.nitroActive) {
               this.offsetX += 4;
               this.offsetY += 4;
            } else {
               this.offsetX += 2;
               this.offsetY += 2;
            }
         } else if(this.frame < 6) {
            if(this.turnType == 2) {
               this.currentImage = turnImage2;
            } else if(this.turnType == 1) {
               this.currentImage = flippedTurnImage2;
            }

            if(this.game.gameCanvas.nitroActive) {
               this.offsetX += 8;
               this.offsetY += 8;
            } else {
               this.offsetX += 4;
               this.offsetY += 4;
            }
         } else if(this.frame < 9) {
            if(this.turnType == 2) {
               this.currentImage = turnImage3;
            } else if(this.turnType == 1) {
               this.currentImage = flippedTurnImage3;
            }

            if(this.game.gameCanvas.nitroActive) {
               this.offsetX += 16;
               this.offsetY += 16;
            } else {
               this.offsetX += 8;
               this.offsetY += 8;
            }
         } else if(this.frame < 25) {
            if(this.turnType == 2) {
               this.currentImage = turnImage4;
            } else if(this.turnType == 1) {
               this.currentImage = flippedTurnImage4;
            }

            if(this.game.gameCanvas.nitroActive) {
               this.offsetX += 20;
               this.offsetY += 20;
            } else {
               this.offsetX += 10;
               this.offsetY += 10;
            }
         }
      }

      if(this.active) {
         // Anchor 20 is Graphics.TOP|LEFT; the equal offsets move the image down and right at 45
         // degrees from (130 + roadShift, 110).
         g.drawImage(this.currentImage,
        		 130 + this.offsetX + this.game.gameCanvas.roadShift, 
        		 110 + this.offsetY, 20);
      }

   }
}
