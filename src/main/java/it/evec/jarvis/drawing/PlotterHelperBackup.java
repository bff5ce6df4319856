/*
 * Renders a single wave frame synchronously on the caller's thread each time draw is called. There
 * is no background loop or fade, the amplitude is fixed at 4 times k, and the overlay is darkened
 * instead of whitened.
 */
package it.evec.jarvis.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PlotterHelperBackup {

	private SurfaceView surface;
	private SurfaceHolder holder;

	public PlotterHelperBackup(SurfaceView view) {
		this.surface = view;
		this.surface.setZOrderOnTop(true);
		this.holder = surface.getHolder();
		this.holder.setFormat(PixelFormat.TRANSPARENT);
	}

	public void draw(float k) {
		try {
			float center = (float) Math.random();
			Canvas c1 = holder.lockCanvas();

			c1.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// This paints a black wash at alpha 100 over the cleared surface.
			c1.drawARGB(100, 0, 0, 0);
			MeasuredAxis m = new MeasuredAxis(c1.getWidth(),c1.getHeight());

			// The stroke paint is rebuilt on every call, since no paint is kept as a field.
			Paint white = new Paint();
			white.setColor(Color.WHITE);
			white.setAlpha(150);
			white.setAntiAlias(true);
			white.setStrokeWidth(3);

			synchronized (c1) {
				
				
				// The same per-pixel sweep as the threaded plotter is used, with the wave's zero
				// at the vertical centre.
				for(int i = m.getXAxisNegLimit(); i < m.getXAxisLimit(); i++) {
					
					c1.drawLine( 
							m.getXMeasured((i+1)*MeasuredAxis.X_GAP), 
							m.getYMeasured((function((i+1)*MeasuredAxis.Y_GAP, k)+center))  , 
							m.getXMeasured((i+2)*MeasuredAxis.X_GAP), 
							m.getYMeasured((function((i+2)*MeasuredAxis.Y_GAP, k)+center)),
							white);
					
				}
				c1.save();
				c1.translate(0, 0);
				c1.scale(c1.getWidth(), c1.getHeight());
				
				c1.restore();
			}
			holder.unlockCanvasAndPost(c1);
		} catch(Exception e) {
			// Error on drawing thread
		}
	}

	private float function(float x, float k) {
		// For example, k = 1 at x = 0 gives 4 pixels, and any k below 0.2 gives a flat line.
		return k < 0.2 ? 0 : 4*k * sinc(x/20);
	}

	private float sinc(float x) {
		return x == 0 ? 1 : (float)Math.sin(x) / x;
	}



}
