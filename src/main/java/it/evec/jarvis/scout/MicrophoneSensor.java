/*
 * Opens the microphone at 44100 Hz, stereo, 16-bit PCM and, through a periodic position callback,
 * reads each available chunk into a buffer of the minimum recorder size and prints its largest
 * byte. The constructor computes that size once; start builds and starts a new AudioRecord with a
 * new callback, and end stops and releases it.
 */
package it.evec.jarvis.scout;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MicrophoneSensor {

	private int bufferSize = 0;
	private Thread recordingThread = null;
	private AudioRecord recorder;
	private boolean isRecording = false;

	private static final int RECORDER_BPP = 16;
	private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
	private static final int RECORDER_SAMPLERATE = 44100;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	public MicrophoneSensor() {
		bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
		System.out.println("buffer size: " + bufferSize);
	}


	public void start() {
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSize);
		// The period is in frames: 100 frames at 44100 Hz is a notification about every 2.27 ms.
		recorder.setPositionNotificationPeriod(100);
		recorder.setRecordPositionUpdateListener(new Callback());
		recorder.startRecording();
	}

	public void pause() {

	}

	/**
	 * Stops and releases the recorder; start builds a new AudioRecord each time.
	 */
	public void end() {
		// recorder is only assigned in start, so end requires a prior start.
		recorder.stop();
		recorder.release();
	}

	private class Callback implements AudioRecord.OnRecordPositionUpdateListener {

		/**
		 * Sized from bufferSize, which the outer constructor sets before start can create this
		 * callback.
		 */
		byte[] data = new byte[bufferSize];
		public Callback(){
			System.out.println("data.length: "+data.length);
		}
		@Override
		public void onMarkerReached(AudioRecord audioRecord) {

		}

		@Override
		public void onPeriodicNotification(AudioRecord audioRecord) {
			audioRecord.read(data, 0, data.length);
			int max = 0;
			// Bytes compare as signed values from -128 to 127; on ties the earliest index is kept.
			for(int i = 1; i<data.length;i++){
				if(data[i]>data[max])
					max = i;
			}
			System.out.println("arrivato, max: "+data[max]);
		}

	}

}
