/*
 * Wakes the screen, then opens MainActivity in a new task, marked as started by voice activation
 * so the activity can tell how it was launched.
 */
package it.evec.jarvis;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class StartJarvis
{
	private StartJarvis()
	{

	}

	public static void start(final Context context)
	{
		// wake the screen so it stays on while the new activity is shown
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tag");
		// The lock releases itself after 1000 ms. ON_AFTER_RELEASE keeps the screen lit a little
		// longer, and the 100 ms sleep blocks the calling thread.
		wakeLock.acquire(1000);
		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(MainActivity.JARVIS_FROM, MainActivity.VOICE_ACTIVATION);
		context.startActivity(i);
	}
}
