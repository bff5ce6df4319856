/*
 * Turns a quick series of proximity readings into a command to start Jarvis. registerSensor
 * subscribes at game rate, and each reading is timed against the previous one; only the timing
 * decides, not the reported value. Four readings each within a second of the last wake the screen
 * and start Jarvis. Turning the proximity preference off unregisters on the next reading.
 */
package it.evec.jarvis.scout;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.LetsgoJarvis;

public class ProximitySensor implements SensorEventListener{

	private static final long threshold = 1000;
	private SensorManager mSensorManager;
	private Sensor proximitySensor;
	private Context context;
	/**
	 * prev_time and next_time hold the times of the previous and current reading.
	 */
	long prev_time = 0;
	long next_time;
	float prev_val;
	float next_val;
	private int index = 0;
	

	public ProximitySensor(Context context){
		this.context = context;
	}

	public void registerSensor(){
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mSensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void unregisterSensor(){
		if(mSensorManager != null)
			mSensorManager.unregisterListener((SensorEventListener)this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		proximityGesture(event);
	}

	private void proximityGesture(SensorEvent event) {
		if(!Data.sensorProximity()){
			unregisterSensor();
		}else{
			System.out.println("val: "+event.values[0]+ " index:"+index);

			prev_time = next_time;
			next_time = System.currentTimeMillis();

			// Example: readings at 0, 400, 900 and 1500 ms give index 0, 1, 2, 3, firing on the
			// fourth; a gap over 1000 ms restarts at 0. The very first reading always starts at 0
			// because next_time begins at zero.
			if(next_time-prev_time > threshold)
				index = 0;
			else
				++index;

			if(index == 3){
				System.out.println("preso!");
				// Reset before launching so the following readings begin a new series.
				index = 0;
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// Brief wake lock: the screen is switched on at acquire and stays on for a while
				// after the immediate release.
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tag");
				wl.acquire();
				wl.release();
				LetsgoJarvis.start(context);
			}
		}
	}

}
