/*
 * Listens to the microphone for a whistle and, on detecting one, wakes the screen and launches the
 * voice activity. start() sets the classify flag and calls startRecording(), which opens a fresh
 * AudioRecord and a RecorderThread. That thread reads 2048-byte frames through getFrameBytes(),
 * skips quiet ones and passes loud ones to WhistleApi. It keeps a three-frame window of results
 * and triggers once all three are whistles. The volatile flags are shared between the caller's
 * thread and the recorder thread, and each loop pass re-checks them so stop() can end the loop
 * between steps.
 */
package it.jellyfish.continuousSpeechRecognition.v2;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.PowerManager;
import android.util.Log;

import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.LetsgoJarvis;
import it.evec.jarvis.v2.MainActivity;
import it.evec.jarvis.v2.SensorService;

import java.util.LinkedList;

public class SpeechRecognizer {

	public static final String DIR = "JarvisTempFiles";
	private static final String TAG = "JarvisSpeechRecognizer";

	private Thread runner;

	private volatile boolean isRecording = false;
	private volatile boolean isClassifing = false;
	private AudioRecord audioRecord = null;
	private int recBufSize = 0;

	// my recording parameters
	private int channelConfiguration = AudioFormat.CHANNEL_IN_DEFAULT;
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private int sampleRate = 44100;// 8000/16000/44100
	private int frameByteSize = 2048;

	private WaveHeader waveHeader;
	private WhistleApi whistleApi;

	byte[] buffer;
	byte[] data;

	@SuppressWarnings("boxing")
	private LinkedList<Boolean> whistleResultList = new LinkedList<Boolean>();
	private int numWhistles;
	private int whistleCheckLength = 3;
	private int whistlePassScore = 3;

	private volatile boolean classify;

	private volatile boolean expiried = false;

	private Context context;

	public SpeechRecognizer(Context context) {
		this.context = context;

		initRecording();
	}

	@SuppressWarnings("boxing")
	private void initRecording() {
		// getMinBufferSize returns ERROR_BAD_VALUE for unsupported parameters; the error is only
		// logged and the AudioRecord is still built with that size.
		recBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding);
		if (recBufSize == AudioRecord.ERROR_BAD_VALUE)
			Log.e(TAG, "Cazzo, non supporta questa frequenza!");
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfiguration, audioEncoding, recBufSize);

		buffer = new byte[frameByteSize];

		// The WaveHeader describes the captured format to WhistleApi; bitsPerSample stays 0 for
		// any encoding other than 8- or 16-bit PCM, and channel stays 1 whatever the
		// configuration.
		int bitsPerSample = 0;
		if (this.audioRecord.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT)
			bitsPerSample = 16;
		else if (this.audioRecord.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT)
			bitsPerSample = 8;
		//
		int channel = 1;
		if (this.audioRecord.getChannelConfiguration() == AudioFormat.CHANNEL_IN_MONO)
			channel = 1;

		this.waveHeader = new WaveHeader();
		this.waveHeader.setChannels(channel);
		this.waveHeader.setBitsPerSample(bitsPerSample);
		this.waveHeader.setSampleRate(this.audioRecord.getSampleRate());

		this.whistleApi = new WhistleApi(this.waveHeader);
	}

	public synchronized void startRecording() {
		// Does nothing unless start() has set classify and Data.sensorVoice() is true.
		if (classify && Data.sensorVoice()) {
			if (audioRecord != null) {
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
					audioRecord.stop();
				// stopping() and stop() release and null the record, so every start builds a new
				// one instead of reusing it.
				audioRecord.release();
			}
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfiguration, audioEncoding, recBufSize);
			// If the new record fails to initialize it is not started, and the thread's first
			// getFrameBytes() call throws, which makes the thread stop.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
				audioRecord.startRecording();
			isRecording = true;
			runner = new RecorderThread();
			runner.setPriority(Thread.MAX_PRIORITY);
			runner.start();
			Intent in = new Intent(context, SensorService.class);
			in.putExtra(SensorService.CMD, SensorService.NOP);
			context.startService(in);
		}
	}

	public synchronized void start() {
		// Prevents a second RecorderThread while one is recording or classifying.
		if (!isRecording && !isClassifing) {
			classify = true;
			startRecording();
		}
	}

	public synchronized void stop() {
		Log.w(TAG, "Thread is stopping!");
		isRecording = false;
		classify = false;
		// Nothing shown clears expiried, so after stop() any later thread skips its loop and goes
		// straight to stopping().
		expiried = true;
		if (audioRecord != null) {
			// Locks the record so the recorder thread's state checks in getFrameBytes() or
			// stopping() cannot interleave with this stop and release.
			synchronized (audioRecord) {
				if (audioRecord != null) {
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
						audioRecord.stop();
					audioRecord.release();
				}
			}
			audioRecord = null;
		}
	}

	@SuppressWarnings("boxing")
	private void initBuffer() {
		// numWhistles must always equal the number of true entries in the window, which starts as
		// three false values.
		this.numWhistles = 0;
		this.whistleResultList.clear();
		for (int i = 0; i < this.whistleCheckLength; i++)
			this.whistleResultList.add(false);
	}

	/**
	 * This method allow you to get a frame like byte array
	 * @return null if no voice detected, a byte array otherwise
	 * @throws JarvisRecognizerException if audio record was not configured correctly
	 */
	public byte[] getFrameBytes() throws JarvisRecognizerException {
		// Works on a local copy because stop() or stopping() may null the field concurrently.
		AudioRecord audioRecord = this.audioRecord;
		if (audioRecord == null)
			throw new JarvisRecognizerException();
		synchronized (audioRecord) {
			if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED || audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
				Log.e(TAG, "leggo su un buffer non init per " + (audioRecord != null ? audioRecord : "null"));
				Log.e(TAG, "stato: " + (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED ? "no init" : "init"));
				Log.e(TAG, "recording: " + (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? "rec" : "no rec"));
				// A stopped record asks SensorService to START before the exception ends the
				// recorder thread.
				if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
					Intent in = new Intent(context, SensorService.class);
					in.putExtra(SensorService.CMD, SensorService.START);
					context.startService(in);
				}
				throw new JarvisRecognizerException();
			}
		}
		audioRecord.read(buffer, 0, frameByteSize);
		// controllo i volori di buffer se hanno un certo livello
		// di rumore allora vai, altrimenti return null
		// 30 è il livello di rumore, oltre il quale deve partire il riconoscimento
		int rcv=0;
		// Sums the absolute values of 1024 little-endian 16-bit samples; dividing by 2048 and then
		// 2 gives a quarter of the mean amplitude. At amplitude 100 the result is 25 and the frame
		// is dropped; at 120 it is 30 and passes.
		for (int i = 0; i < frameByteSize; i+=2)
				rcv += Math.abs((short)((buffer[i] & 0xff)|(buffer[i+1]<<8)));
		if (rcv/frameByteSize/2 < 30){
			return null;
		}
		// Returns the shared buffer field itself, which the next read overwrites.
		return buffer;
	}

	private class RecorderThread extends Thread {

		PowerManager.WakeLock lock;
		
		public RecorderThread() {
			super("SpeechRecognizerRecordingThread");
			initBuffer();
		}

		@SuppressWarnings("boxing")
		@Override
		public void run() {

			int count = 0, count1 = 0;
			// The partial wake lock keeps the CPU running during the loop; stopping() releases it,
			// so stopping() must only run after this acquire.
			lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			lock.acquire();
			
			while (!expiried) {
				count++;
				count1++;
				if (!isRecording || !classify || !Data.sensorVoice()) {
					stopping();
					return;
				}
				// Logs every 300 passes and pings SensorService with NOP every 800 passes.
				if (count % 300 == 0) {
					count = 0;
					Log.v(TAG, "AR:" + audioRecord + ", isRecording:" + isRecording + ", classify:" + classify);
				}
				if (count1 % 800 == 0) {
					count1 = 0;
					Intent in = new Intent(context, SensorService.class);
					in.putExtra(SensorService.CMD, SensorService.NOP);
					context.startService(in);
				}
				
				if (audioRecord == null) {
					stopping();
					return;
				}
				byte[] buffer;
				try {
					buffer = getFrameBytes();
				} catch (JarvisRecognizerException e) {
					stopping();
					return;
				}

				// Re-checked after the blocking read because stop() may have run meanwhile.
				if (!isRecording || !classify) {
					stopping();
					return;
				}

				// silent frame: counts as no whistle
				if (buffer == null) {
					// A silent frame shifts a false into the window, decrementing numWhistles if
					// the dropped entry was true.
					if (whistleResultList.getFirst() == true)
						numWhistles--;
					whistleResultList.removeFirst();
					whistleResultList.add(false);
					continue;
				}
				
				isClassifing = true;

				boolean isWhistle = false;
				try {
					// Any error from the whistle API is printed and the frame counts as not a
					// whistle.
					isWhistle = whistleApi.isWhistle(buffer);
				} catch (Throwable e) {
					// a volte succedono errori strani, non so perché, sta API crolla su ogni cosa!
					e.printStackTrace();
				}

				if (!isRecording || !classify) {
					stopping();
					return;
				}

				// With a window of 3 and a pass score of 3, only three consecutive whistle frames
				// trigger. From [true, true, false], a new whistle gives [true, false, true] with
				// numWhistles 2.
				if (whistleResultList.getFirst() == true)
					numWhistles--;
				whistleResultList.removeFirst();
				whistleResultList.add(isWhistle);

				if (isWhistle)
					numWhistles++;
				if (numWhistles >= whistlePassScore) {
					stopping();
					initBuffer();
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					// Acquiring and at once releasing a full wake lock with ACQUIRE_CAUSES_WAKEUP
					// turns the screen on.
					PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tag");
					wl.acquire(); // turn the screen on
					wl.release();
					LetsgoJarvis.start(context, MainActivity.VOICE_ACTIVATION);
					isClassifing = false;
					return;
				}
			}
			stopping();
		}

		private void stopping() {
			// Each exit path of run() calls this exactly once, so the wake lock is released once
			// per thread.
			AudioRecord audioRecord = SpeechRecognizer.this.audioRecord;
			isRecording = false;
			classify = false;
			isClassifing = false;
			if (audioRecord != null) {
				synchronized (audioRecord) {
					if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
						audioRecord.stop();
					// Releases only an initialized record, then clears the field so
					// startRecording() builds a new one.
					if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
						audioRecord.release();
				}
			}
			SpeechRecognizer.this.audioRecord = null;
			lock.release();
			Log.v(TAG, "Stopped, stronzo");
		}
	}

	public static class JarvisRecognizerException extends Exception {
		private static final long serialVersionUID = 5403925503713922479L;
	}

	public boolean shouldWorking() {
		// True when start() has set classify but no thread is recording or classifying, for
		// example because Data.sensorVoice() was false when start() ran.
		return !expiried && classify && !isRecording && !isClassifing;
	}

}
