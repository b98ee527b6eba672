import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Writes text centred on x. Each line of the text (split at '\n') goes lineHeight below the one
 * before, the first with its top at y.
 */
final class TextDrawer {
   static final Font defaultStyle = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

   static void drawText(Graphics graphics, String text, int x, int y, int lineHeight, int color, Font style) {
      graphics.setFont(style);
      graphics.setColor(color);
      int start = 0;
      int end;
      while((end = text.indexOf('\n', start)) >= 0) {
         graphics.drawString(text.substring(start, end), x, y, Graphics.TOP | Graphics.HCENTER);
         start = end + 1;
         y += lineHeight;
      }
      graphics.drawString(text.substring(start), x, y, Graphics.TOP | Graphics.HCENTER);
   }
}
