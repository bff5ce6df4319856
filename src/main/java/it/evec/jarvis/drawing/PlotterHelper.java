/*
 * Draws an animated sinc-shaped wave on a transparent SurfaceView overlay, with its height driven
 * by the latest level passed to draw. start launches a Drawer thread that redraws about every 80
 * ms. Each frame reads the shared volatile fields last and time, works out how long it has been
 * since the last level update, and draws one short line per horizontal pixel. draw only updates
 * that shared state, and stop clears running and drawer so the loop ends after its current frame.
 */
package it.evec.jarvis.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PlotterHelper {

	private volatile float last;
	private volatile long time;
	private volatile boolean running;
	private volatile long elapsed;
	private SurfaceView surface;
	private SurfaceHolder holder;
	private Paint background;
	private Paint white;
	private volatile Drawer drawer;


	public PlotterHelper(SurfaceView view) {
		this.surface = view;
		// Keeping the surface on top with a transparent pixel format lets cleared pixels show the
		// views underneath.
		this.surface.setZOrderOnTop(true);
		this.holder = surface.getHolder();
		this.holder.setFormat(PixelFormat.TRANSPARENT);
		this.background = new Paint();
		background.setARGB(60,255, 255, 255);
		this.white = new Paint();
		white.setColor(Color.WHITE);
		white.setAlpha(150);
		white.setAntiAlias(true);
		white.setStrokeWidth(3);
	}

	public void start() {
		// The guard stops a second Drawer from being started while one is already looping.
		if(!running) {
			last = 0;
			this.running = true;
			this.drawer = new Drawer();
			drawer.start();
			time = System.currentTimeMillis();
		}
	}
	
	public void stop() {
		this.running = false;
		// Clearing drawer makes the old thread's drawer == this check fail, so a quick stop and
		// start cannot leave two threads drawing.
		this.drawer = null;
	}

	public void draw(float rmsdB) {
			// Levels below 0.2 are ignored, so the last peak stays and fades out by elapsed time
			// instead of dropping at once.
			if(!(rmsdB < 0.2)) {
				last = rmsdB;
				time = System.currentTimeMillis();
			}

	}

	private float function(float x, float k) {
		if(k < 0.2)
			return 0;
		// amplitude fades out as time passes since the last level update
		float amplitude = 5;
		// The amplitude steps down with age, for example elapsed 650 ms gives 2.5, so k = 2 at x =
		// 0 peaks at 2.5*2*1 = 5 pixels.
		if(elapsed > 1100)
			amplitude = 0;
		else if(elapsed > 950)
			amplitude = 1;
		else if(elapsed > 800)
			amplitude = 1.4f;
		else if(elapsed > 700)
			amplitude = 2;
		else if(elapsed > 600)
			amplitude = 2.5f;
		else if(elapsed > 500)
			amplitude = 3;
		else if(elapsed > 400)
			amplitude = 3.5f;
		else if(elapsed > 300)
			amplitude = 4;
		// sinc(x/20) is 1 at the screen centre and first reaches zero at x = 20π, about 63 pixels
		// either side.
		return amplitude*k * sinc(x/20);
	}

	private float sinc(float x) {
		return x == 0 ? 1 : (float)Math.sin(x) / x;
	}

	private class Drawer extends Thread {


		@Override
		public void run() {


			while(running && drawer == this) {
				long start = System.currentTimeMillis();

				// Copying last once means the whole frame uses one level even if draw changes it
				// mid-frame.
				float tmpK = last;
				elapsed = start - time;

				try {
					Canvas c1 = holder.lockCanvas();
					// A random offset in [0,1) jitters the baseline by up to one pixel on each
					// frame.
					float center = (float) Math.random();
					
					c1.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
					c1.drawPaint(background);
					synchronized (c1) {

						MeasuredAxis m = new MeasuredAxis(c1.getWidth(),c1.getHeight());

						// For a width of 480, i runs from -240 to 239 and each line joins screen x
						// = i+241 to i+242, covering the full width.
						for(int i = m.getXAxisNegLimit(); i < m.getXAxisLimit(); i++) {

							c1.drawLine( 
									m.getXMeasured((i+1)*MeasuredAxis.X_GAP), 
									m.getYMeasured((function((i+1)*MeasuredAxis.Y_GAP, tmpK)+center))  , 
									m.getXMeasured((i+2)*MeasuredAxis.X_GAP), 
									m.getYMeasured((function((i+2)*MeasuredAxis.Y_GAP, tmpK)+center)),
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

				long end = System.currentTimeMillis();
				long iterTime = end - start ;
				// The frame period is 80 ms, and only the time left over after drawing is slept.
				long wait = 80;
				if(iterTime < wait)
					try {						
						Thread.sleep(wait - iterTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}

		}

	}

}
