/*
 * Records short microphone clips and asks AudioRecognizerOpt whether each one matches. On a match
 * it opens MainActivity with VOICE_ACTIVATION; otherwise it sends START to itself again, which
 * gives a loop of 2-second listening windows. As an IntentService it handles intents one by one on
 * its worker thread, and a START holds that thread until its clip is recorded and classified, so a
 * STOP sent meanwhile runs after the current window. Recording state sits in volatile flags shared
 * by the worker thread and the Timer thread that ends each window.
 */
package it.evec.jarvis.v2;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import it.evec.jarvis.R;
import it.jellyfish.continuousSpeechRecognition.AudioRecognizerOpt;
import it.jellyfish.continuousSpeechRecognition.v2.SpeechRecognizerHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceService extends IntentService {
	
	// ----------- Costanti ----------- //
	private static final String TAG = "JarvisSpeechRecognizer";



	private static final String DIR = "JarvisTempFiles";


	/**
	 * Guards the one-time setup in onStartCommand for this instance.
	 */
	public boolean init = false;
	
	/**
	 * While true, the read loop in run keeps reading; the Timer or stop clears it.
	 */
	private volatile boolean isRecording = false;
	/**
	 * Set when the 2-second window ends and cleared once the result is handled; while it or
	 * isRecording is set, start ignores new requests.
	 */
	private volatile boolean isClassifing = false;
    /**
     * Set by start and cleared by stop; run checks it after each slow step and drops the clip once
     * it is false.
     */
    private volatile boolean classify;

	private AudioRecord recorder = null;
	private int bufferSize = 0;
	private String fullPath;
	private String fileName;
	private String tempFileName;
	/**
	 * A single Timer thread fires the 2-second deadline for every recording.
	 */
	private final Timer timer = new Timer("SpeechRecognizerTimer");

	private AudioRecognizerOpt audioRecognizer;

	public VoiceService() {
		
		super("VoiceService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (!init) {
			// Minimum buffer for 16-bit mono at SAMPLE_RATE; it is also the size of each read and
			// is passed to copyWaveFile.
			bufferSize = AudioRecord.getMinBufferSize(
					SpeechRecognizerHelper.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT) ;

			// Clips go to JarvisTempFiles under external storage, which is created if missing.
			String filepath = Environment.getExternalStorageDirectory()
					.getPath();
			File file = new File(filepath, DIR);
			if (!file.exists()) {
				file.mkdirs();
			}

			fullPath = file.getAbsolutePath();
			
			//creazione audio e sphinx
			audioRecognizer = new AudioRecognizerOpt(this);

			init = true;
		}
		
		// The superclass call is what queues the intent for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null){
			
			int cmd = intent.getIntExtra(SensorService.CMD, SensorService.NOP);
			
			// A command matches at most one of the two ifs.
			if(cmd==SensorService.STOP)
			{
				this.stop();
                stopSelf();
			}
			if(cmd==SensorService.START)
			{ 
				//setta priorità al thread corrente
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				this.start();
			}
		}

	}

	/**
	 * avvia la registrazione e la classificazione dell'audio.
	*/
	synchronized public void startRecording() {
		
		// Returns at once if stop has cleared classify since start set it.
		if (!classify)
			return;


        // Stays foreground while the microphone is open.
        setForeground();
			
		// Timestamped name; raw PCM goes first to the sibling file ending in .wav.tmp.
		fileName = fullPath + File.separator + System.currentTimeMillis() + ".wav";
		tempFileName = fileName + ".tmp";
		
		try {
			
			// Tries the VOICE_RECOGNITION source first; if creating it throws, falls back to MIC
			// with the same format.
			recorder = new AudioRecord(
					MediaRecorder.AudioSource.VOICE_RECOGNITION, 
					SpeechRecognizerHelper.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
			
		} catch (Exception e) {

            recorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    SpeechRecognizerHelper.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
		}
		
		
	    recorder.startRecording();
	    isRecording = true;
	    /**
			Timer per terminare la registrazione dopo 2 secondi
			e passare alla classificazione.
	    */
	    timer.schedule(new TimerTask() {
            @Override
            public void run() {
                 // Switches to classifying only if stop has not already cleared isRecording.
                 if (isRecording) {

                     isRecording = false;
                     isClassifing = true;

                 }
            }
        }, 2000);
	    
	    // run() records on this same thread until the timer clears isRecording, so startRecording returns
	    // only after recording and classification finish.
	    run();

	}
	
	synchronized public void start() {
		
		// Skipped while a clip is being recorded or classified, so a duplicate START does not open
		// a second recorder.
		if (!isRecording && !isClassifing) {

            classify = true;
			startRecording();
		}
	}
	
	/**
	 * Clearing isRecording ends the read loop; clearing classify makes run discard the clip at its
	 * next check.
	 */
	synchronized public void stop() {

        Log.w(TAG, "Thread is stopping!");
		
		isRecording = false;
        classify=false;
	}

	/**
	 * registra su file temporaneo, poi converte in wav e classifica
	 */
	public void run() {
		
		// Each read can return fewer bytes than bufferSize, and only the bytes actually read are
		// written.
		byte data[] = new byte[bufferSize];
		FileOutputStream os = null;
		
		try {
			
			os = new FileOutputStream(tempFileName);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Without an output file, the recorder is released and no classification happens.
		if (os == null) {
			isRecording = false;
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
			return;
		}
		
		if (recorder == null)
			return;
		
		int read = 0;

		// Blocks this worker thread until the Timer or stop clears isRecording.
		while (isRecording) {

			read = recorder.read(data, 0, bufferSize);

			if (read > 0) { 
				
				try {
					os.write(data, 0, read);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}

		try {
			
			os.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Releasing here frees the microphone before the slower conversion and classification.
		recorder.stop();
		recorder.release();
		recorder = null;

        // classify is checked again after the copy and again after isJarvis, so a stop during
        // either step discards the result and leaves the foreground.
        if (!classify) {

            SpeechRecognizerHelper.deleteFile(tempFileName);
            isClassifing = false;

            stopForeground(true);

        } else {

            // copyWaveFile builds fileName from the raw temp file, which is deleted afterwards.
            SpeechRecognizerHelper.copyWaveFile(tempFileName, fileName, bufferSize);

            SpeechRecognizerHelper.deleteFile(tempFileName);

            if (!classify) {

                SpeechRecognizerHelper.deleteFile(fileName);
                isClassifing = false;

                stopForeground(true);

            } else {


                boolean res = audioRecognizer.isJarvis(fileName);

                if (!classify) {

                    stopForeground(true);

                } else {

                    Log.i(TAG, "Riconosciuto: " + res);

                    // On a match, MainActivity is launched; NEW_TASK is needed to start an
                    // activity from a service.
                    if (res) {

                        stopForeground(true);

                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra(MainActivity.JARVIS_FROM, MainActivity.VOICE_ACTIVATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);

                        isClassifing = false;

                    } else {

                        isClassifing = false;

                        // non riconosciuto: riavvia l'ascolto

                        Intent i1 = new Intent(this, VoiceService.class);
                        i1.putExtra(SensorService.CMD, SensorService.START);
                        this.startService(i1);
                    }

                }

            }

        }
	}

	@Override
	public void onDestroy() {
		// Stops the Timer thread so it does not outlive the service.
		timer.cancel();
		super.onDestroy();
	}

    /**
     * Notification.Builder.build() requires JELLY_BEAN or later; FLAG_NO_CLEAR keeps the
     * notification from being removed by clear-all.
     */
    @SuppressLint("NewApi")
	private void setForeground() {

		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification notice = new Notification.Builder(this)
                .setContentTitle("Jarvis")
                .setContentText("Ascoltando...")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendIntent).build();
		
		notice.flags |= Notification.FLAG_NO_CLEAR;

        startForeground(SensorService.myID, notice);

	}

}
