/*
 * Runs continuous speech recognition in a bound service and calls StartJarvis.start when any
 * result entry is exactly "Jarvis" or "jarvis". Listening is started and cancelled both directly
 * and through messages that the service sends to its own Messenger, handled by IncomingHandler;
 * mIsListening keeps startListening from being called while a session is active. A 10-second
 * CountDownTimer cancels and restarts listening when no speech begins, and onBeginningOfSpeech and
 * onError stop it. Errors post a start message and non-matching results call start() again, so
 * recognition loops until the wake word is heard or the service is destroyed. Clients get the
 * instance through VoiceRecognitorBinder.
 */
package it.evec.jarvis.scout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import it.evec.jarvis.StartJarvis;

import java.lang.ref.WeakReference;
import java.util.List;

public class VoiceRecognitor extends Service
{
	final static String TAG = "NuovoRiconoscitore";

	protected static AudioManager mAudioManager;
	protected SpeechRecognizer mSpeechRecognizer;
	protected Intent mSpeechRecognizerIntent;
	/**
	 * The timer and the recognition listener post CANCEL and START messages here instead of
	 * calling the recognizer directly, so these actions run in the order they were sent, on
	 * IncomingHandler's thread.
	 */
	protected final Messenger mServerMessenger = new Messenger(
			new IncomingHandler(this));

	/**
	 * True from startListening until a cancel, an error or a result; both start paths skip
	 * startListening while it is set.
	 */
	protected boolean mIsListening;
	/**
	 * Tracks whether the timer is running, so onDestroy and the listener callbacks cancel it only
	 * in that case.
	 */
	protected boolean mIsCountDownOn;

	public static final int MSG_RECOGNIZER_START_LISTENING = 1;
	public static final int MSG_RECOGNIZER_CANCEL = 2;

	// restarts the recognizer when no speech arrives within 10 seconds
	protected CountDownTimer mNoSpeechCountDown = new CountDownTimer(10000,
			10000)
	{

		@Override
		public void onTick(long millisUntilFinished)
		{
		}

		@Override
		public void onFinish()
		{
			// CANCEL is sent before START and the two are handled in that order, so mIsListening
			// is false again by the time START is handled; otherwise the START guard would skip
			// startListening.
			mIsCountDownOn = false;
			Message message = Message.obtain(null, MSG_RECOGNIZER_CANCEL);
			try
			{
				mServerMessenger.send(message);
				System.out.println("spento e riavviato");
				message = Message
						.obtain(null, MSG_RECOGNIZER_START_LISTENING);

				mServerMessenger.send(message);
			} catch (RemoteException e)
			{
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// All recognizer callbacks go to SpeechRecognitionListener, which drives the restart loop.
		mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		mSpeechRecognizer.setRecognitionListener(new SpeechRecognitionListener());

		mSpeechRecognizerIntent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		// Free-form model for arbitrary speech; the calling package identifies this app to the
		// recognizer.
		mSpeechRecognizerIntent.putExtra(
				RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		mSpeechRecognizerIntent.putExtra(
				RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());

		System.out.println("VoiceRecognitor partito!");

	}

	public void start()
	{
		System.out.println("parte altro riconoscitore");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			;

		// startListening is guarded by mIsListening, but the timer is started on every call, even
		// when a session is already running.
		if (!mIsListening)
		{
			mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
			mIsListening = true;
		}
		mIsCountDownOn = true;
		mNoSpeechCountDown.start();

	}

	/**
	 * Only the recognizer is cancelled; a running timer keeps going and can still fire its
	 * cancel-and-restart.
	 */
	public void stop()
	{
		mSpeechRecognizer.cancel();
		mIsListening = false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Cancelling a pending timer here stops onFinish from posting messages to a recognizer
		// destroyed just below.
		if (mIsCountDownOn)
		{
			mNoSpeechCountDown.cancel();
		}
		if (mSpeechRecognizer != null)
		{
			mSpeechRecognizer.destroy();
		}
	}

	protected static class IncomingHandler extends Handler
	{
		/**
		 * A weak reference, so messages still queued in the handler do not keep the service alive.
		 */
		private WeakReference<VoiceRecognitor> mtarget;

		IncomingHandler(VoiceRecognitor target)
		{
			mtarget = new WeakReference<VoiceRecognitor>(target);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final VoiceRecognitor target = mtarget.get();

			switch (msg.what)
			{
			// Same guard as start(), but the timer is not started here; on Jelly Bean and later
			// onReadyForSpeech starts it.
			case MSG_RECOGNIZER_START_LISTENING:

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					;

				if (!target.mIsListening)
				{
					target.mSpeechRecognizer
							.startListening(target.mSpeechRecognizerIntent);
					target.mIsListening = true;
				}
				break;

			case MSG_RECOGNIZER_CANCEL:
				// Clearing the flag is what lets a following START message open a new session.
				target.mSpeechRecognizer.cancel();
				target.mIsListening = false;
				break;
			}
		}
	}

	// //////////////////BASE BINDER ///////////////////////////////////////////
	private final IBinder binder = new VoiceRecognitorBinder();

	@Override
	public IBinder onBind(Intent intent)
	{

		return binder;
	}

	public class VoiceRecognitorBinder extends Binder
	{
		/**
		 * Lets an in-process client call start() and stop() directly on the running service.
		 */
		public VoiceRecognitor getMyService()
		{
			return VoiceRecognitor.this;
		}

	}

	// //////////////////INIZIO CLASSE INTERNA /////////////////////////////////
	protected class SpeechRecognitionListener implements RecognitionListener
	{

		@Override
		public void onBeginningOfSpeech()
		{
			// speech input will be processed, so there is no need for count
			// down anymore
			if (mIsCountDownOn)
			{
				mIsCountDownOn = false;
				mNoSpeechCountDown.cancel();
			}

		}

		@Override
		public void onBufferReceived(byte[] buffer)
		{
		}

		@Override
		public void onEndOfSpeech()
		{
		}

		@Override
		public void onError(int error)
		{
			// On any error, for example no match or a speech timeout, the timer is stopped, the
			// flag is cleared and a START message is posted, so listening begins again.
			if (mIsCountDownOn)
			{
				mIsCountDownOn = false;
				mNoSpeechCountDown.cancel();
			}
			mIsListening = false;
			Message message = Message.obtain(null, MSG_RECOGNIZER_START_LISTENING);
			try
			{
				mServerMessenger.send(message);
			} catch (RemoteException e)
			{
			}

		}

		@Override
		public void onEvent(int eventType, Bundle params)
		{
		}

		@Override
		public void onPartialResults(Bundle partialResults)
		{
		}

		@Override
		public void onReadyForSpeech(Bundle params)
		{
			// The no-speech timer is armed when the recognizer becomes ready only on Jelly Bean
			// and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				mIsCountDownOn = true;
				mNoSpeechCountDown.start();
			}

		}

		@Override
		public void onResults(Bundle results)
		{

			// Stopping first clears mIsListening, so the start() at the end of this method can
			// open a new session.
			stop();
			Log.d(TAG, "onResults");
			if (results != null && results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION))
			{
				List<String> heard = results
						.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

				System.out.println(heard);

				// Only whole entries are compared, so ["ehi jarvis"] does not match and listening
				// restarts; on a match the method returns with the recognizer stopped and the loop
				// ended.
				if (heard.contains("Jarvis") || heard.contains("jarvis")){
					
					StartJarvis.start(getApplicationContext());
					return ;
				}
			}

			start();
		}

		@Override
		public void onRmsChanged(float rmsdB)
		{
		}

	}

}
