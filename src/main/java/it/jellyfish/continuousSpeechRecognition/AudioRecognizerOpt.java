/*
 * Decides whether a recorded WAV file holds the wake word and disposes of the file. It rejects
 * files over a byte limit and copies up to a fixed number of 16-bit samples into a float buffer.
 * Every 40th sample is kept, 2005 in all, and a fixed rule set scores them. A positive file is
 * renamed with a "J_" prefix. When Data.mustSend allows it, the static counters pick which files
 * are uploaded; the rest are deleted. Those counters are shared by all instances, and the sample
 * buffer is dropped after each scored file and reallocated on the next call.
 */
package it.jellyfish.continuousSpeechRecognition;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.musicg.wave.Wave;

import it.evec.jarvis.Data;

import java.io.File;

public class AudioRecognizerOpt {
	/**
	 * Static upload counters start at their thresholds, so the first eligible file of each kind is
	 * sent.
	 */
	public static int count_Other = 50;
	public static int count_Jarvis = 5;

	public static final int count_Other_soglia = 50;
	public static final int count_Jarvis_soglia = 5;

	private static final String TAG = "AudioRecognizer";

	private float[] data;

	// COSTANTI
	// soglie file

	private double rms_threshold = 0.006;

	private float soglia_modulo = 0.003f;

	private float max_percentuale = 0.6f;
	private float min_percentuale = 0.1f;

	private static final float soglia_var = 0.0005f;
	private float soglia_media = 0.03f;

	private static final long file_size = 360492;
	private static final int data_size = 88200;

	/**
	 * Thresholds are loaded before the buffer is allocated; the context is kept for later use.
	 */
	public AudioRecognizerOpt(Context context) {
		loadPref(context);
		data = new float[data_size];
		this.context = context;
	}

	private Context context;

	public void loadPref(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Three thresholds are read with defaults equal to the field initializers; calling
		// loadPref again picks up changed preferences.
		rms_threshold = sharedPrefs.getFloat("rms_threshold", 0.006f);

		soglia_modulo = sharedPrefs.getFloat("soglia_modulo", 0.003f);

		soglia_media = sharedPrefs.getFloat("soglia_media", 0.03f);

		Log.v(TAG, "loaded new preferences: soglia_modulo: " + soglia_modulo
				+ "; soglia_media: " + soglia_media);
		this.context = context;
	}

	public boolean isJarvis(String filaStringPath) {
		File f;

		try {

			// 1. verificare grandezza file in byte
			f = new File(filaStringPath);

			long size = f.length();

			// Files up to file_size bytes are scored; larger ones are logged and deleted.
			if (size <= file_size) {

				short[] dataum;

				Wave wave = new Wave(filaStringPath);
				// the rules' thresholds are on the 16-bit sample scale, not the normalised one
				dataum = wave.getSampleAmplitudes();

				int m;
				// At most data_size samples are copied; a shorter file leaves the rest of a
				// freshly allocated buffer at zero.
				if (data_size < dataum.length)
					m = data_size;
				else
					m = dataum.length;

				if (data == null)
					data = new float[data_size];
				for (int i = 0; i < m; i++) {
					data[i] = (float) dataum[i];
				}

				// //----------------------------------------
				// ricampionare la frequenza
				float sample_rate = 11025.0f / data.length; // 1/8

				// With data.length 88200, sample_rate is 0.125, so sample i reads data[i * 40];
				// the last read is data[80160], inside the buffer.
				int freq_sample = 5;
				int sample_size = 2005;
						
				float[] sample = new float[sample_size];
				for (int index = 0; index < sample_size; index++) {
					int startIndex = Math.round(index * freq_sample
							/ sample_rate); // !!! round
					sample[index] = data[startIndex];
				}
				// Releasing the buffer makes the next call allocate a new zeroed one at the null
				// check.
				data = null;
				//------------------------------------------

				boolean pred = false;
				// A classifier exception counts as a negative result.
				try {
					pred = isJarvis(sample);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (pred) {
					// nuovo fullpath
					int index = filaStringPath.lastIndexOf("/");

					// Inserts "J_" before the file name, e.g. "/x/a.wav" becomes "/x/J_a.wav";
					// with no "/", index is -1 and the prefix goes at the start.
					String nuovo = filaStringPath.substring(0, index + 1)
							+ "J_"
							+ filaStringPath.substring(index + 1,
									filaStringPath.length());

					Log.v(TAG, nuovo);

					f.renameTo(new File(nuovo));

					boolean sent = false;

					// Only one positive in six is uploaded: the counter resets to 0 on upload and
					// must climb back to 5. Unsent files are deleted.
					if (Data.mustSend()) {
						if (count_Jarvis == count_Jarvis_soglia) {
							count_Jarvis = 0;
							sent = true;
							SendSampleToServer.send(nuovo);
						} else
							count_Jarvis++;
					}

					if (!sent)
						new File(nuovo).delete();

					return true;
				} else {
					boolean sent = false;

					if (Data.mustSend()) {
						// Likewise, one negative in 51 is uploaded, counting from 0 up to 50.
						if (count_Other == count_Other_soglia) {
							count_Other = 0;
							sent = true;
							SendSampleToServer.send(filaStringPath);
						} else
							count_Other++;
					}

					if (!sent)
						f.delete();
				}

				// Reached only on a negative result; a positive returns before the temp folder is
				// cleaned.
				cleanUp();

				return false;
			} else {
				float kbSize = ((float) f.length()) / 1024;
				Log.v(TAG, "Wrong size! [Too big!!] (" + kbSize + "KB)");
			}

			// clean up

			f.delete();

		} catch (Exception e) {
			// Both exceptions and errors end here: the file is deleted if it still exists and the
			// method returns false.
			Log.v(TAG, e.getClass().getName(), e);

			File f1 = new File(filaStringPath);
			if (f1.exists())
				f1.delete();
		} catch (Error e) {
			Log.v(TAG, e.getClass().getName(), e);

			f = new File(filaStringPath);
			if (f.exists())
				f.delete();
		}
		return false;
	}

	// return potential sample of Jarvis
	private static boolean isJarvis(float[] features) {
		// Delegates to the rule set, which reads indices up to 1975, so the 2005-value sample is
		// long enough.
		return altro(features);
	}

	// rule-based classifier on the resampled audio
	private static boolean altro(float[] features) {
		// True when any OR-ed clause has all of its threshold tests pass.
		return features[35] <= -9.717897 && features[35] <= -43.040985 && features[1884] <= -0.850557
				|| features[34] <= -6.499854 && features[417] >= 1.477544
				|| features[36] <= -14.494432 && features[954] <= -0.014897 && features[385] <= -0.29975
						&& features[351] >= -0.874273 && features[1964] <= 0.965377
				|| features[30] >= 7.323556 && features[356] <= -0.633478 && features[653] <= -0.007857
				|| features[35] >= 12.334782 && features[1925] >= 0.345242 && features[1626] <= -0.045985
						&& features[99] <= 1.848351
				|| features[30] <= -15.749826 && features[1770] >= 0.105897 && features[1748] >= 0.391865
						&& features[1240] <= 0.137626
				|| features[32] >= 21.251911 && features[710] >= 0.048062 && features[854] <= 0.095038
				|| features[1975] <= -0.410306 && features[27] <= -17.00766 && features[1417] >= 0.073479
						&& features[1562] >= -0.01305
				|| features[31] >= 9.301586 && features[383] <= -0.964511 && features[496] <= 0.00476
						&& features[1016] <= 0.03062 && features[1112] <= 0.02223
				|| features[32] <= -8.67284 && features[1105] <= 0.009415 && features[249] >= 1.006377
						&& features[411] <= -0.267212 && features[1109] <= 0.013167
				|| features[246] <= -1.475151 && features[498] >= 0.570193 && features[141] >= 0.525362
				|| features[31] <= -11.650129 && features[122] <= -0.2604 && features[1067] >= -0.009371
						&& features[141] <= -0.886349
				|| features[71] >= 4.179344 && features[413] <= -0.925357 && features[1551] <= 0.049961
				|| features[71] <= -3.523895 && features[6] >= 10.308544 && features[1544] >= -0.002138
						&& features[1306] <= 0.008041 && features[278] <= 1.525408
				|| features[78] >= 2.668037 && features[5] >= -3.345476 && features[252] >= 2.973207
						&& features[142] >= -5.888115 && features[608] <= 0.128357
				|| features[24] >= 5.768222 && features[330] >= 0.44574 && features[815] <= 0.020088
						&& features[258] >= 1.838009 && features[964] >= -0.004575 && features[271] >= -7.054379
				|| features[79] <= -1.99087 && features[1954] <= -0.16064 && features[1645] <= -0.108765
						&& features[57] <= 0.553818 && features[1190] >= -0.067614
				|| features[34] >= 9.913432 && features[1414] <= -0.021029 && features[800] <= 0.053859
						&& features[1000] >= 0.017714 && features[138] <= 1.220633
				|| features[35] <= -8.48234 && features[85] <= 1.799261 && features[1247] >= 0.011
						&& features[206] >= 0.351212 && features[1197] <= 0.025987 && features[85] <= 0.951753
				|| features[35] >= 6.640311 && features[1807] <= -0.140686 && features[123] <= -0.036857
						&& features[1457] >= -0.054365 && features[1848] <= 0.191953 && features[1205] <= 1.317494
				|| features[32] <= -8.795542 && features[1149] <= 0.002771 && features[1879] <= -0.40893
						&& features[921] <= 0.004483 && features[1896] >= -0.731132 && features[1362] >= -0.000441
				|| features[31] >= 15.433479 && features[1947] <= -0.305032 && features[1156] >= -0.004691
						&& features[173] >= -0.037394 && features[822] <= -0.009086;
	}
	
	/**
	 * Deletes ".tmp" files in JarvisTempFiles on external storage; if the folder is missing,
	 * listFiles returns null and the loop throws into isJarvis's catch, which still returns false.
	 */
	private void cleanUp() {
		String filepath = Environment.getExternalStorageDirectory().getPath();

		File dir = new File(filepath, "JarvisTempFiles");

		File[] files = dir.listFiles();

		for (int i = 0; i < files.length; i++) {
			if (files[i].getAbsolutePath().endsWith(".tmp"))
				files[i].delete();
		}
	}

}
