/*
 * Detects a shake from accelerometer readings and, on detection, wakes the screen and starts
 * Jarvis. Readings are sampled only when more than 100 ms have passed since the last sample; a
 * sample counts as a strong movement when the change in the summed axes, scaled by elapsed time,
 * passes 1500. Five strong movements, each within 300 ms of the previous, make a shake, and shakes
 * are more than one second apart.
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

public class ShakeSensor implements SensorEventListener{

	private static final int FORCE_THRESHOLD = 1500;
	private static final int TIME_THRESHOLD = 100;
	private static final int SHAKE_TIMEOUT = 300;
	private static final int SHAKE_DURATION = 1000;
	private static final int SHAKE_COUNT = 5;

	private SensorManager mSensorManager;
	private Sensor shakeSensor;

	private long mLastForce;
	private long mLastTime;
	private long mLastShake;

	/**
	 * Starting at -1 on each axis; the first sample only seeds these, since the gap from an
	 * mLastTime of zero makes its speed negligible.
	 */
	private float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;

	private int mShakeCount = 0;
	private Context context;

	public ShakeSensor(Context context){
		this.context = context;
	}

	public void registerSensor(){
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shakeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, shakeSensor, SensorManager.SENSOR_DELAY_GAME);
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
		shakeGesture(event);
	}

	private void shakeGesture(SensorEvent event){
		if(!Data.sensorShake()){
			unregisterSensor();
		}else{
			long now = System.currentTimeMillis();

			// More than 300 ms since the last strong movement starts the count again.
			if((now - mLastForce) > SHAKE_TIMEOUT) {
				mShakeCount = 0;
			}

			if ((now - mLastTime) > TIME_THRESHOLD) {
				long diff = now - mLastTime;
				// Example: the axis sum changing by 20 over 125 ms gives 20 / 125 * 10000 = 1600,
				// above 1500; a change of 2 gives 160 and is ignored.
				float speed = Math.abs(event.values[SensorManager.DATA_X] + event.values[SensorManager.DATA_Y] + event.values[SensorManager.DATA_Z] - mLastX - mLastY - mLastZ) / diff * 10000;
				if (speed > FORCE_THRESHOLD) {
					System.out.println("shake cont: "+mShakeCount);
					// The count still rises while the one-second gap blocks a shake, so a
					// continued shake fires as soon as that gap has passed.
					if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION)) {
						mLastShake = now;
						mShakeCount = 0;
						System.out.println("shake");

						PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tag");
						wl.acquire();
						wl.release();
						LetsgoJarvis.start(context);
					}
					// Every strong movement renews the 300 ms window, whether or not it completed
					// a shake.
					mLastForce = now;
				}
				mLastTime = now;
				// The baseline updates on each sampled reading, strong or not, so speed always
				// compares consecutive samples.
				mLastX = event.values[SensorManager.DATA_X];
				mLastY = event.values[SensorManager.DATA_Y];
				mLastZ = event.values[SensorManager.DATA_Z];
			}
		}
	}

}
