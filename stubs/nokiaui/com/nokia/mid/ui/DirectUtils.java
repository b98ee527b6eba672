/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: a DirectGraphics that
 * draws on the Graphics given, mirroring a flipped image through MIDP 2's drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
   public static DirectGraphics getDirectGraphics(final Graphics graphics) {
      return new DirectGraphics() {
         public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
            int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
         }
      };
   }
}
