/*
 * Speaks phrases through the Android text-to-speech engine from inside a BTService subclass,
 * sending audio over Bluetooth SCO on the voice-call stream when hasBluetoothHeadset() reports a
 * headset, and otherwise on the music stream. onCreate builds the engine and the AudioManager, and
 * the engine later calls onInit, which selects Italian or, on failure, opens MainActivity with a
 * TTS-failure extra. Both speak methods request transient audio focus, tag the utterance with an
 * id, apply pitch and rate from Data, and flush any queued speech. A completion listener is stored
 * in l so that onInit can attach it again after initialisation.
 */
package it.evec.jarvis.scout;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import it.evec.jarvis.Data;
import it.evec.jarvis.MainActivity;

import java.util.HashMap;
import java.util.Locale;

public class TTSService extends BTService implements TextToSpeech.OnInitListener
{
	protected TextToSpeech tts;
	protected AudioManager am;

	/**
	 * requestAudioFocus needs a listener object, but this one's callback is empty, so focus losses
	 * and gains change nothing here.
	 */
	protected AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
		}
	};

	@Override
	public void onInit(int status)
	{

		if (status == TextToSpeech.SUCCESS)
		{

			// Missing or unsupported language data is only logged; speech still goes ahead with
			// whatever language the engine then uses.
			int result = tts.setLanguage(Locale.ITALIAN);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED)
			{
				Log.e("TTS", "This Language is not supported");
			}

		} else
		{
			Log.e("TTS", "Initilization Failed!");

			// A service is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is required to start
			// MainActivity from here.
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra(MainActivity.JARVIS_FROM, MainActivity.POPUP_TTS_FAILD);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

		}

		// Attaches again a listener that setOnUtteranceProgressListener stored before the engine
		// finished initialising.
		if (l != null)
			tts.setOnUtteranceCompletedListener(l);
	}

	@Override
	public void onDestroy()
	{
		if (tts != null)
		{
			tts.stop();
			tts.shutdown();
		}

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The constructor returns before the engine is ready and onInit is called later, so the
		// setLanguage on the next line may run too early; onInit sets the language again.
		tts = new TextToSpeech(this, this);
		tts.setLanguage(Locale.ITALIAN);

	}

	public void speakOut(String phrase)
	{

		am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		HashMap<String, String> params = new HashMap<String, String>();

		// a trailing "[" marks the last utterance
		if (phrase.endsWith("["))
		{
			// The completion listener can test for the id "end"; for example "Ciao[" is spoken as
			// "Ciao" with id "end", while "Ciao" gets "stringId".
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "end");
			phrase = phrase.substring(0, phrase.length() - 1);
		} else
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");

		// With a headset, SCO is started and the stream is switched to STREAM_VOICE_CALL so the
		// speech goes to the headset rather than the phone speaker.
		if (hasBluetoothHeadset())
		{
			am.startBluetoothSco();
			am.setBluetoothScoOn(true);
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_VOICE_CALL));

		} else
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_MUSIC));

		// Pitch and rate are read from Data on every call, so a change there takes effect at the
		// next phrase.
		tts.setPitch(Data.voicePitch);
		tts.setSpeechRate(Data.voiceSpeechRate);

		// QUEUE_FLUSH drops anything still queued or speaking, so each call interrupts the
		// previous phrase.
		tts.speak(phrase, TextToSpeech.QUEUE_FLUSH, params);

	}

	/**
	 * Same routing as speakOut, but the id is always "end" and a trailing "[" is spoken as part of
	 * the text rather than stripped.
	 */
	public void asynchSpeckOut(String phrase)
	{
		am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		HashMap<String, String> params = new HashMap<String, String>();

		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "end");

		if (hasBluetoothHeadset())
		{
			am.startBluetoothSco();
			am.setBluetoothScoOn(true);
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_VOICE_CALL));

		} else
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_MUSIC));

		tts.setPitch(Data.voicePitch);
		tts.setSpeechRate(Data.voiceSpeechRate);

		tts.speak(phrase, TextToSpeech.QUEUE_FLUSH, params);

	}

	private Listener l = null;

	/**
	 * The listener is kept in l and also attached right away; an ERROR result from the engine is
	 * only logged.
	 */
	public void setOnUtteranceProgressListener(Listener execute)
	{
		l = execute;

		if (tts.setOnUtteranceCompletedListener(l) == TextToSpeech.ERROR)
		{
			Log.e("TTSService", "Impossibile collegare cazzo");
		}
	}

	public class Listener implements
			TextToSpeech.OnUtteranceCompletedListener
	{

		/**
		 * The utterance id is ignored here, so completion work needs a subclass that overrides
		 * this method.
		 */
		@Override
		public void onUtteranceCompleted(String utteranceId)
		{
		}

	}

}
