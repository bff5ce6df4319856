/*
 * Detects the wake word by recording in two-second slices. registerSensor starts writing a
 * timestamped WAV file and a countdown, and when the countdown ends the file is handed to
 * AudioRecognizerOpt. A match stops the cycle and opens MainActivity flagged as voice activation;
 * otherwise a new file is begun and the countdown restarts. fileComplete carries the current file
 * path between registerSensor and the timer.
 */
package it.evec.jarvis.scout;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;

import it.evec.jarvis.MainActivity;
import it.jellyfish.continuousSpeechRecognition.AudioRecognizerOpt;
import it.jellyfish.continuousSpeechRecognition.AudioRecorder;

import java.io.File;

public class BackgroundSpeechRecognizer{
	private static final String TAG = "BackgroundSpeechRecogn";
	private String fullPath;
	private String fileComplete;
	private static final String DIR = "JarvisTempFiles";

	private AudioRecorder audioRecorder;
	private AudioRecognizerOpt audioRecognizer;
	private Context altroC;


	public BackgroundSpeechRecognizer(Context context){
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, DIR);
		if (!file.exists()) {
			// The temporary recordings directory on external storage is created on first use.
			file.mkdirs();
		}
		fullPath = file.getAbsolutePath();
		audioRecorder = new AudioRecorder();
		audioRecognizer = new AudioRecognizerOpt(context);
	}

	public void setStartContext(Context context){
		altroC = context;
	}

	public void registerSensor(){
		fileComplete = fullPath + File.separator + System.currentTimeMillis() + ".wav";
		audioRecorder.startRecording(fileComplete);
		mCountDown.start();
	}
	
	/**
	 * Both the duration and the tick interval are 2000 ms, so each cycle is one two-second
	 * recording and onTick has no role.
	 */
	protected CountDownTimer mCountDown = new CountDownTimer(2000, 2000) {
		public void onTick(long millisUntilFinished) {
			// Not used
		}

		public void onFinish() {

			audioRecorder.stopRecording();
			boolean res = audioRecognizer.isJarvis(fileComplete);
			Log.i(TAG, "Riconosciuto: " + res);
			if(res){
				unregisterSensor();
				// setStartContext must have been called before a match can occur, because the
				// activity is launched from that context.
				Intent intent = new Intent(altroC, MainActivity.class);
				intent.putExtra(MainActivity.JARVIS_FROM, MainActivity.VOICE_ACTIVATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				altroC.startActivity(intent);
			}else{
				fileComplete = fullPath + File.separator + System.currentTimeMillis() + ".wav";
				audioRecorder.startRecording(fileComplete);
				// Inside the anonymous timer, start() is the timer's own start, so this schedules
				// the next two-second check.
				start();
			}

		}
	};

	public void unregisterSensor(){
		audioRecorder.unregister();
		// Cancelling the timer keeps onFinish from analysing a file after recording has been
		// stopped.
		mCountDown.cancel();
	}

	public void loadPref(Context context){
		audioRecognizer.loadPref(context);
	}

}
