/*
 * Keeps Data.HeadSet in step with headset plug broadcasts by reading their state extra.
 */
package it.evec.jarvis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to 0 and is treated as unplugged; any non-zero state counts as
        // plugged in.
        int headset_state = intent.getIntExtra("state", 0);
        if (headset_state==0) {
          Data.HeadSet = false;
        } else {
          Data.HeadSet = true;
        }
    }
}
