/*
 * Robolectric tests that StrokeBitmapView centres its bitmap on the screen size it is given and
 * scales it down to fit. They also check it draws a white outline around the opaque shape and none
 * over it.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StrokeBitmapViewTest {

   /**
    * Draws straight onto a fresh transparent bitmap of screen size with no layout pass, so
    * unpainted pixels read 0.
    */
   private Bitmap draw(Bitmap bitmap, int screenW, int screenH, float strokeWidth) {
      StrokeBitmapView view = new StrokeBitmapView(RuntimeEnvironment.getApplication(), bitmap);
      view.setWidthScreen(screenW);
      view.setHeightScreen(screenH);
      view.setStrokeWidth(strokeWidth);
      Bitmap screen = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(screen));
      return screen;
   }

   @Test
   public void outlineAroundTheShapeAndNotInsideIt() {
      Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
      Paint red = new Paint();
      red.setColor(Color.RED);
      new Canvas(bitmap).drawRect(10, 10, 30, 30, red);

      // 40x40 centred on a 100x100 screen: the square covers 40..60
      Bitmap screen = draw(bitmap, 100, 100, 10);
      // Probes at 34 and 36 lie 6 and 4 px outside the 40..60 square on every side, inside the 10
      // px stroke. Pixels 44..55 must stay red, so the outline does not cover the shape. x 20 is
      // beyond the stroke and stays transparent.
      for (int d : new int[]{34, 36}) {
         assertEquals(Color.WHITE, screen.getPixel(d, 50));
         assertEquals(Color.WHITE, screen.getPixel(100 - d, 50));
         assertEquals(Color.WHITE, screen.getPixel(50, d));
         assertEquals(Color.WHITE, screen.getPixel(50, 100 - d));
      }
      for (int y = 44; y < 56; y++) for (int x = 44; x < 56; x++) assertEquals(Color.RED, screen.getPixel(x, y));
      assertEquals(0, screen.getPixel(20, 50));
   }

   @Test
   public void portraitWiderThanTheScreenIsShrunkToItsWidth() {
      Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.RED);
      // 60x80 on 50x100 scales by 5/6 to 50x67, centred at y 17..83
      Bitmap screen = draw(bitmap, 50, 100, 0);
      // x 1 falls within the scaled 50 px width; y 14 is above the image's top edge at 17, so that
      // pixel is still transparent.
      assertEquals(Color.RED, screen.getPixel(1, 50));
      assertEquals(0, screen.getPixel(25, 14));
   }
}
