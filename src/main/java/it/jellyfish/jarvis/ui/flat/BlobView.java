/*
 * Draws a filled grey circle centred in the view, 45dp in radius plus an extra amount set from a
 * sound level. update converts each level to pixels, stores it in db and calls invalidate, so
 * onDraw repaints with the new radius.
 */
package it.jellyfish.jarvis.ui.flat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class BlobView extends View {

   private static final int dpRadius = 45;
   private static final int dpBottomMargin = 1;

   private float db = 0;
   private Resources resources = getResources();
   private int pixelRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpRadius, resources.getDisplayMetrics());
   private int pixelBottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpBottomMargin, resources.getDisplayMetrics());
   private Paint paint = new Paint();

   public BlobView(Context context, AttributeSet attrs) {
      super(context, attrs);
      paint.setColor(Color.parseColor("#aaaaaa"));
   }

   @Override
   public void onDraw(Canvas canvas) {
      int circleX = canvas.getWidth() / 2;
      int circleY = canvas.getHeight() / 2;

      canvas.drawCircle(circleX, circleY - pixelBottomMargin, pixelRadius + db, paint);
   }

   public void update(float rmsDB) {
      // The level maps to 10^(rmsDB/10)/10, so 0 gives 0.1 and 10 gives 1.0. Scaled by 20, that is
      // 2dp or 20dp of extra radius, and negative levels shrink toward 0dp.
      float volumeNo = (float) (Math.pow(10, rmsDB / 10) * 10) / 100;
      float dbDp = 20 * volumeNo;
      db = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dbDp, resources.getDisplayMetrics());
      invalidate();
   }
}
