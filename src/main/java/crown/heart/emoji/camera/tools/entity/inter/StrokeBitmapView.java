/*
 * Custom View that draws a bitmap with a colored outline around its non-transparent shape.
 * renderStroke creates an output bitmap the size of the source and calls drawStroke, which calls
 * createStrokeBitmap. createStrokeBitmap blurs the source's hardened alpha outward
 * (createOuterBlur), hardens it again into a solid grown mask, then draws that mask in the fill
 * color with the source and its inner shadow on top. onDraw repeats the whole render on every draw
 * and fits the result to the stored screen size. The width, color, antialias and factor setters
 * invalidate so the next draw picks up the change.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

public class StrokeBitmapView extends View {
   /**
    * Radius of the outward blur and the margin added on every side of the bounds; 0 selects the
    * plain branch in renderStroke.
    */
   private float strokeWidth = 10f;
   /**
    * Passed to createStrokeBitmap as size, the radius of the inner blur.
    */
   private float antialias = 2.0f;
   /**
    * Passed as alpha, the multiplier in the alpha row of the color matrix.
    */
   private float factor = 2.0f;
   private int colorFill = Color.WHITE;
   Path path;
   public Matrix matrix = new Matrix();
   Matrix inverseMatrix = new Matrix();// inverse of matrix
   Bitmap bitmap;
   private int widthScreen, heightScreen;
   public StrokeBitmapView(Context context, Bitmap bitmap) {
      super(context);
      this.bitmap = bitmap;
      path = new Path();
      // A new Matrix is identity, so its inverse is also identity at this point.
      matrix.invert(inverseMatrix);
      widthScreen = getResources().getDisplayMetrics().widthPixels;
      heightScreen = getResources().getDisplayMetrics().heightPixels;

   }
   /**
    * Empty, so each paint copy carries only the caller's flags, never its color, xfermode or
    * filters.
    */
   private void configurePaint(Paint paint) {
   }
   private Bitmap createInnerShadow(Bitmap sourceAlpha, Paint paint, float strokeWidth) {
      Bitmap mask = Bitmap.createBitmap(sourceAlpha.getWidth(), sourceAlpha.getHeight(), Bitmap.Config.ALPHA_8);

      // The blur filter needs a positive radius; with 0 or less the mask stays fully transparent.
      if (strokeWidth > 0) {
         Paint paint2 = new Paint(paint.getFlags());
         configurePaint(paint2);

         Canvas canvas = new Canvas(mask);

         Bitmap opaqueSource = createAlphaMask(sourceAlpha, paint2, false);

         canvas.drawBitmap(opaqueSource, 0, 0, paint2);

         // Clear the mask again through an inner blur of the same alpha
         paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
         // The inner blur fades alpha inward from the shape's edges, and CLEAR subtracts it, so
         // what remains of the mask depends on the blurred alpha near the edges.
         paint2.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.INNER));
         canvas.drawBitmap(opaqueSource, 0, 0, paint2);
      }
      return mask;
   }

   private RectF insetRect(RectF inset, float x, float y) {
      // Works on a copy, so the caller's rect is untouched; negative insets grow the rect.
      inset = new RectF(inset);
      inset.inset(x, y);
      return inset;
   }
   /**
    * Identity color matrix except alpha is multiplied by alpha and clamped to 255; e.g. factor 2
    * turns alpha 100 into 200, and any alpha of 128 or more becomes 255. The target is ALPHA_8
    * unless keepColor is set, which keeps only the alpha channel.
    */
   private Bitmap applyColorMatrix(Bitmap source, Paint paint, boolean keepColor, float alpha) {
      final float[] mat = new float[]{
         1f, 0, 0, 0, 0,
         0, 1f, 0, 0, 0,
         0, 0, 1f, 0, 0,
         0, 0, 0, alpha, 0
      };

      Paint paint2 = new Paint(paint.getFlags());
      configurePaint(paint2);

      Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), keepColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
      Bitmap aSource = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(aSource);
      c.drawBitmap(source, 0, 0, paint2);

      paint2.setColorFilter(new ColorMatrixColorFilter(mat));

      Canvas canvas = new Canvas(bitmap);
      canvas.drawBitmap(aSource, 0, 0, paint2);


      return bitmap;
   }
   private RectF offsetRect(RectF inset, float x, float y) {
      inset = new RectF(inset);
      inset.offset(x, y);
      return inset;
   }
   /**
    * A multiplier of 255 turns every pixel with alpha 1 or more fully opaque, giving a hard-edged
    * silhouette.
    */
   private Bitmap createAlphaMask(Bitmap source, Paint paint, boolean keepColor) {
      final float alpha = 255;
      return applyColorMatrix(source, paint, keepColor, alpha);
   }

   private Bitmap createOuterBlur(Bitmap sourceAlpha, Paint paint, float strokeWidth, RectF bounds, float baseX, float baseY) {
      Paint paint2 = new Paint(paint.getFlags());
      configurePaint(paint2);

      // The bitmap grows by strokeWidth on each side; e.g. 100x50 bounds with strokeWidth 10 gives
      // 120x70.
      float boxSize = strokeWidth * 2;
      Bitmap outerBlur = Bitmap.createBitmap((int) Math.ceil(bounds.width() + boxSize), (int) Math.ceil(bounds.height() + boxSize), Bitmap.Config.ALPHA_8);
      if (strokeWidth > 0) {
         paint2.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL));
         Canvas c = new Canvas(outerBlur);
         Bitmap tmpAlpha = createAlphaMask(sourceAlpha, paint2, false);
         // Callers pass base = bounds origin minus strokeWidth, so the offset places the source at
         // (strokeWidth, strokeWidth), leaving room for the blur to spread on all sides.
         c.drawBitmap(tmpAlpha, null, offsetRect(bounds, -baseX, -baseY), paint2);
      }
      return outerBlur;
   }

   private Bitmap createStrokeBitmap(Bitmap source, Paint paint, float strokeWidth, RectF bounds, int color, float size, float alpha, boolean outer, float baseX, float baseY) {
      // The paint copy starts with no xfermode, so CLEAR set on paint2 below does not reach
      // helpers that copy it the same way.
      Paint paint2 = new Paint(paint.getFlags());
      configurePaint(paint2);

      Canvas canvas = new Canvas();

      paint2.setColor(color);

      // Get outer blur
      Bitmap outerBlur = createOuterBlur(source, paint2, strokeWidth, bounds, baseX, baseY);

      // Build the stroke mask from the outer blur
      Bitmap strokeMask = Bitmap.createBitmap(outerBlur.getWidth(), outerBlur.getHeight(), Bitmap.Config.ALPHA_8);
      canvas.setBitmap(strokeMask);

      // Hardening the soft outer blur yields a solid silhouette grown by up to strokeWidth.
      canvas.drawBitmap(createAlphaMask(outerBlur, paint2, false), 0, 0, paint2);

      // Cut out the inner shadow of the blur
      paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      // With size 0 the inner shadow is empty, so this pass clears nothing.
      canvas.drawBitmap(applyColorMatrix(createInnerShadow(outerBlur, paint2, size), paint2, false, alpha), 0, 0, paint2);
      paint2.setXfermode(null);

      // Cut out the source itself unless only the outer stroke is wanted
      if (!outer) {
         paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
         canvas.drawBitmap(createAlphaMask(source, paint2, false), null, offsetRect(bounds, -baseX, -baseY), paint2);
         paint2.setXfermode(null);
      }

      // Prepare result canvas
      Bitmap result = Bitmap.createBitmap(strokeMask.getWidth(), strokeMask.getHeight(), source.getConfig());
      canvas.setBitmap(result);

      // Draw stroke mask
      RectF insetRect = insetRect(offsetRect(bounds, -baseX, -baseY), -strokeWidth, -strokeWidth);
      // An ALPHA_8 bitmap is drawn in the paint's color, which makes the mask appear in colorFill.
      canvas.drawBitmap(strokeMask, null, insetRect, paint2);

      // Draw source over the stroke
      canvas.drawBitmap(source, null, offsetRect(bounds, -baseX, -baseY), paint2);

      // Draw inner shadow of the source
      canvas.drawBitmap(applyColorMatrix(createInnerShadow(source, paint2, size), paint2, false, alpha), null, offsetRect(bounds, -baseX, -baseY), paint2);

      return result;
   }

   private void drawStroke(Bitmap source, Paint paint, float strokeWidth, RectF bounds, int color, float size, float alpha, boolean outer, Canvas c) {
      // Moves the stroke bitmap back so its inner (strokeWidth, strokeWidth) point lands on the
      // bounds origin; with bounds at 0,0 and width 10 it is drawn at (-10, -10), and only the
      // part overlapping the canvas is kept.
      float drawX0 = bounds.left - strokeWidth;
      float drawY0 = bounds.top - strokeWidth;
      final Bitmap stroke = createStrokeBitmap(source, paint, strokeWidth, bounds, color, size, alpha, outer, drawX0, drawY0);
      c.drawBitmap(stroke, drawX0, drawY0, paint);
   }


   /**
    * Uniform scale that only shrinks, never enlarges, so the whole bitmap fits both screen width
    * and screen height; the result is then centered. For example, 2160x1080 on a 1080x1920
    * screen scales by 0.5 and shifts x by 0.
    */
   private Matrix computeFitMatrix(Bitmap bitmap) {
      float xs, ys, scale;
      if (bitmap.getWidth() > bitmap.getHeight()) {
         if (bitmap.getWidth() <= widthScreen && bitmap.getHeight() <= heightScreen) {
            ys = 1;
         } else {
            ys = Math.min((float) widthScreen / bitmap.getWidth(), (float) heightScreen / bitmap.getHeight());
         }
         scale = ys;
      } else {
         if (bitmap.getHeight() <= heightScreen && bitmap.getWidth() <= widthScreen) {
            xs = 1;
         } else {
            xs = Math.min((float) heightScreen / bitmap.getHeight(), (float) widthScreen / bitmap.getWidth());
         }
         scale = xs;
      }

      Matrix matrix = new Matrix();
      matrix.postScale(scale, scale);
      matrix.postTranslate((widthScreen - (bitmap.getWidth() * scale)) / 2, (heightScreen - (bitmap.getHeight() * scale)) / 2);
      return matrix;
   }
   public int getColorFill() {
      return colorFill;
   }
   /**
    * Each call renders a new bitmap rather than returning a cached one.
    */
   public Bitmap getFinalBitmap() {
      return renderStroke();
   }
   public Path getPath() {
      return path;
   }

   public float getStrokeWidth() {
      return strokeWidth;
   }

   public Bitmap renderStroke() {
      Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
         bitmap.getHeight(), Bitmap.Config.ARGB_8888);

      Canvas canvas = new Canvas(output);
      RectF bounds = new RectF();
      bounds.left = 0;
      bounds.top = 0;
      bounds.bottom = bitmap.getHeight();
      bounds.right = bitmap.getWidth();
      // With width 0 no blur is applied and size and alpha are 0, so the output is a copy of the
      // source with no outline.
      if (strokeWidth == 0) {
         Paint paint = new Paint();
         drawStroke(bitmap, paint, strokeWidth, bounds, colorFill, 0f, 0f, true, canvas);
      } else {
         Paint paint = new Paint();
         drawStroke(bitmap, paint, strokeWidth, bounds, colorFill, antialias, factor, true, canvas);
      }
      return output;

   }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
      // Allocates several full-size bitmaps on every draw.
      Bitmap tempBitmap = renderStroke();
      canvas.drawBitmap(tempBitmap, computeFitMatrix(tempBitmap), null);
    }

   public void setAntialias(float antialias) {
      this.antialias = antialias;
      invalidate();
   }

   public void setBitmap(Bitmap bitmap) {
      this.bitmap = bitmap;
      invalidate();
   }

   public void setColorFill(int colorFill) {
      this.colorFill = colorFill;
      invalidate();
   }

   public void setFactor(float factor) {
      this.factor = factor;
      invalidate();
   }

   /**
    * Does not invalidate; the new size takes effect at the next draw's fit.
    */
   public void setHeightScreen(int heightScreen) {
      this.heightScreen = heightScreen;
   }
   public void setPath(Path path) {
      // Stored and returned only; rendering does not read the path.
      this.path = path;
   }
   public void setStrokeWidth(float strokeWidth) {
      this.strokeWidth = strokeWidth;
      invalidate();
   }

   public void setupMatrix(Matrix matrix) {
   }
   public void setWidthScreen(int widthScreen) {
      this.widthScreen = widthScreen;
   }
}
