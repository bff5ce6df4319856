/*
 * Reacts to a media-button broadcast. When the key is released it briefly takes a screen-waking
 * wake lock, then calls LetsgoJarvis.start with the MEDIA_BUTTON code.
 */
package it.evec.jarvis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import it.evec.jarvis.v2.LetsgoJarvis;

public class EarphonesButton extends BroadcastReceiver {

    private static final String TAG = "EarphonesButton";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Expects the intent to carry extras holding a KeyEvent; without them this line throws.
        KeyEvent Xevent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
        // Only ACTION_UP acts, so one press triggers once rather than on both down and up.
        if (Xevent.getAction() == KeyEvent.ACTION_UP) {
            Log.d(TAG, "Button press received");
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, "tag");
            // Acquire followed by an immediate release: ACQUIRE_CAUSES_WAKEUP turns the screen on
            // and ON_AFTER_RELEASE keeps it on briefly, so no lock stays held.
            wl.acquire();
            wl.release();
            LetsgoJarvis.start(context, it.evec.jarvis.v2.MainActivity.MEDIA_BUTTON);
        }
    }

}
