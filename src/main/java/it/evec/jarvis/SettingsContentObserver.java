package it.evec.jarvis;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

/**
 * Registered by MainActivity on the system settings: it follows the media volume, which the
 * replies are spoken on, and logs each change.
 */
public class SettingsContentObserver extends ContentObserver {
	private static final String TAG = "SettingsContentObserver";
	private final AudioManager audio;
	private int previousVolume;

	public SettingsContentObserver(MainActivity activity, Handler handler) {
		super(handler);
		audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volume != previousVolume) {
			Log.v(TAG, "volume " + previousVolume + " -> " + volume);
			previousVolume = volume;
		}
	}
}
