package it.evec.bluetooth;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Follows the Bluetooth headset from the moment it is built until unregister(): headset connection
 * changes and SCO audio link changes are passed to the four callbacks.
 */
public abstract class BluetoothHeadsetUtils {

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
				if (state == BluetoothProfile.STATE_CONNECTED)
					onHeadsetConnected();
				else if (state == BluetoothProfile.STATE_DISCONNECTED)
					onHeadsetDisconnected();
			} else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
				int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
				if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED)
					onScoAudioConnected();
				else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
					onScoAudioDisconnected();
			}
		}
	};

	private final Context appContext;

	public BluetoothHeadsetUtils(Context context) {
		IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		appContext = context.getApplicationContext();
		appContext.registerReceiver(receiver, filter);
	}

	/** Stops following the headset: the receiver comes off the application context. */
	public void unregister() {
		appContext.unregisterReceiver(receiver);
	}

	public abstract void onHeadsetConnected();

	public abstract void onHeadsetDisconnected();

	public abstract void onScoAudioConnected();

	public abstract void onScoAudioDisconnected();
}
