package it.jellyfish.continuousSpeechRecognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import it.jellyfish.continuousSpeechRecognition.v2.SpeechRecognizerHelper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into a WAV file (44100 Hz, mono, 16 bit, the format AudioRecognizerOpt
 * reads): startRecording(path) records on a thread of its own, stopRecording() ends it and
 * writes the file at path; unregister() ends it and drops the recording.
 */
public class AudioRecorder {
	private final int bufferSize;
	private AudioRecord recorder;
	private Thread thread;
	private volatile boolean recording = false;
	private String fileName;
	private String tempFileName;

	public AudioRecorder() {
		int min = AudioRecord.getMinBufferSize(SpeechRecognizerHelper.SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		bufferSize = Math.max(min, 4096);
	}

	/**
	 * A recording still running is finished first.
	 */
	public synchronized void startRecording(String path) {
		stopRecording();
		fileName = path;
		tempFileName = path + ".tmp";
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SpeechRecognizerHelper.SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		recorder.startRecording();
		recording = true;
		final AudioRecord rec = recorder;
		final String temp = tempFileName;
		thread = new Thread("AudioRecorder") {
			@Override
			public void run() {
				byte[] data = new byte[bufferSize];
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(temp);
					while (recording) {
						int read = rec.read(data, 0, bufferSize);
						if (read > 0)
							os.write(data, 0, read);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Waits for the recording thread, then writes the WAV file given to startRecording.
	 */
	public synchronized void stopRecording() {
		if (end()) {
			SpeechRecognizerHelper.copyWaveFile(tempFileName, fileName, bufferSize);
			SpeechRecognizerHelper.deleteFile(tempFileName);
		}
	}

	/**
	 * Stops and releases the microphone; the recording in progress, if any, is deleted.
	 */
	public synchronized void unregister() {
		if (end())
			SpeechRecognizerHelper.deleteFile(tempFileName);
	}

	/**
	 * Returns false when nothing was recording.
	 */
	private boolean end() {
		if (!recording)
			return false;
		recording = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recorder.stop();
		recorder.release();
		recorder = null;
		thread = null;
		return true;
	}
}
