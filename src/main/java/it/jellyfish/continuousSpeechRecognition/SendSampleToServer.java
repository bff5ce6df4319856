package it.jellyfish.continuousSpeechRecognition;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads a recorded WAV sample to the collector that also receives the command data set
 * (WSSender), on a thread of its own. The file stays on disk.
 */
public final class SendSampleToServer {
	private static final String TAG = "SendSampleToServer";
	private static final String SERVER = "http://collector.example/sample";

	private SendSampleToServer() {}

	public static void send(final String path) {
		new Thread("SendSampleToServer") {
			@Override
			public void run() {
				upload(new File(path));
			}
		}.start();
	}

	/**
	 * POSTs the file as audio/wav, its name in the query. Failures are only logged.
	 */
	private static void upload(File file) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(SERVER + "?name="
					+ URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "audio/wav");
			conn.setFixedLengthStreamingMode((int) file.length());
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			int read;
			while ((read = in.read(buf)) != -1)
				out.write(buf, 0, read);
			out.close();
			Log.v(TAG, file.getName() + " -> " + conn.getResponseCode());
		} catch (IOException e) {
			Log.w(TAG, "sample not sent: " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}
}
