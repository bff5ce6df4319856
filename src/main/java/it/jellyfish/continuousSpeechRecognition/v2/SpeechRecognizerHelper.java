package it.jellyfish.continuousSpeechRecognition.v2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the recorders: raw PCM recordings (44100 Hz, mono, 16 bit, as AudioRecord
 * writes them) become WAV files that musicg's Wave can read.
 */
public final class SpeechRecognizerHelper {
	public static final int SAMPLE_RATE = 44100;
	public static final int CHANNELS = 1;
	public static final int BITS_PER_SAMPLE = 16;

	private SpeechRecognizerHelper() {}

	/**
	 * Copies the raw PCM of inFilename into outFilename behind a 44-byte WAV header, reading
	 * bufferSize bytes at a time. Errors are printed and leave outFilename incomplete.
	 */
	public static void copyWaveFile(String inFilename, String outFilename, int bufferSize) {
		byte[] data = new byte[Math.max(bufferSize, 1024)];
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(inFilename);
			out = new FileOutputStream(outFilename);
			long audioLength = in.getChannel().size();
			out.write(waveHeader(audioLength));
			int read;
			while ((read = in.read(data)) != -1) {
				out.write(data, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
	}

	public static void deleteFile(String filename) {
		new File(filename).delete();
	}

	private static byte[] waveHeader(long audioLength) {
		long byteRate = (long) SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
		byte[] h = new byte[44];
		ascii(h, 0, "RIFF");
		int32(h, 4, 36 + audioLength);
		ascii(h, 8, "WAVE");
		ascii(h, 12, "fmt ");
		int32(h, 16, 16); // size of the fmt chunk
		int16(h, 20, 1); // PCM
		int16(h, 22, CHANNELS);
		int32(h, 24, SAMPLE_RATE);
		int32(h, 28, byteRate);
		int16(h, 32, CHANNELS * BITS_PER_SAMPLE / 8); // block align
		int16(h, 34, BITS_PER_SAMPLE);
		ascii(h, 36, "data");
		int32(h, 40, audioLength);
		return h;
	}

	private static void ascii(byte[] h, int at, String s) {
		for (int i = 0; i < s.length(); i++)
			h[at + i] = (byte) s.charAt(i);
	}

	private static void int16(byte[] h, int at, int v) {
		h[at] = (byte) (v & 0xff);
		h[at + 1] = (byte) ((v >> 8) & 0xff);
	}

	private static void int32(byte[] h, int at, long v) {
		for (int i = 0; i < 4; i++)
			h[at + i] = (byte) ((v >> (8 * i)) & 0xff);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
