/*
 * Calibrates voice activation by recording a short sample and deriving amplitude thresholds from
 * it. Pressing the button plays a sound, and when that finishes BgRegistration starts recording to
 * a timestamped WAV file. A timer stops the recording after 2 seconds, then on the UI thread shows
 * a progress dialog and starts Elaboration. Elaboration reads the WAV, stores the thresholds and
 * learnDone in the default SharedPreferences, and then asks whether to send the file with
 * SendSampleToServer or delete it. fullPath is the state shared between these steps.
 */
package it.evec.jarvis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.musicg.wave.Wave;

import it.jellyfish.continuousSpeechRecognition.AudioRecorder;
import it.jellyfish.continuousSpeechRecognition.SendSampleToServer;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class LearnActivity extends Activity {

	private Button mButtonStart;
	private ProgressDialog progressBar;
	
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn);

		mButtonStart = (Button)findViewById(R.id.btn_start);

		mButtonStart.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startReg();
			} 
		});
		
		// Below Android 3.0 a non-cancelable dialog is shown, and its OK button closes the
		// activity.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setTitle("Errore");
			alt_bld.setMessage("Purtroppo l'attivazione vocale è disponibile a partire da Android 3.0");
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					dialog.cancel();
				}
			});
			alt_bld.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

	private void startReg() {
		mButtonStart.setText(R.string.learn_btn_on_reg);
		mButtonStart.setTextColor(Color.RED);
		// Recording begins only in the completion callback, after the sound has finished playing;
		// the player is released there.
		MediaPlayer mp = MediaPlayer.create(this, R.raw.notification);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				new BgRegistration().execute();
			}
		});
		mp.start();
	}
	
	/**
	 * Set by BgRegistration before recording starts. Read afterwards by Elaboration and by both
	 * dialog buttons.
	 */
	private String fullPath;
	
	private class BgRegistration extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			
			final AudioRecorder rec = new AudioRecorder();
			
			String filepath = Environment.getExternalStorageDirectory().getPath(); 
			File file = new File( filepath, "JarvisTempFiles" ); 
			if ( !file.exists() ) { 
			    file.mkdirs(); 
			} 		
			// The name comes from the current time in milliseconds, giving
			// JarvisTempFiles/<millis>.wav under external storage.
			fullPath = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".wav";
			rec.startRecording(fullPath);
			
			// doInBackground returns right after scheduling, so the stop and the hand-off to
			// Elaboration run on the timer's thread.
			final Timer timer = new Timer("LearnActivityTimer");
			TimerTask stop = new TimerTask() {
				@Override
				public void run() {
					System.out.println("stop!");
					rec.stopRecording();
					// Ends the timer's thread after its single run.
					timer.cancel();
					// The button and dialog changes are posted to the UI thread because this
					// TimerTask runs on the timer's thread.
					runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
							mButtonStart.setText(R.string.learn_btn_start_reg);
							mButtonStart.setTextColor(Color.WHITE);
							progressBar = new ProgressDialog(LearnActivity.this);
							progressBar.show();
							progressBar.setContentView(R.layout.progress_bar_no_text);
							progressBar.setCancelable(false);
							// Elaboration starts only after stopRecording, so it reads the
							// finished file.
							new Elaboration().execute();
					    }
					});
				}
			};
			timer.schedule(stop, 2000);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}    
	}

	private class Elaboration extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... args) {
			Wave signal = new Wave(fullPath);
			double[] d = signal.getNormalizedAmplitudes();
			float[] data = new float[d.length];
			for(int i=0; i<d.length; i++)
				data[i] = (float)d[i];

			double rms = 0;
			double rms_threshold = rms - 0.6*rms;			

			//prendi i valori, senza tenere conto del segno
			float media = 0;
			// media is the mean absolute amplitude raised by half. For example, magnitudes 0.1,
			// 0.2 and 0.3 give a mean of 0.2 and media 0.3.
			for(int i=0; i<data.length; i++)
				media += Math.abs(data[i]);
			media /= data.length;
			media += 0.5f * media;
			//soglia sul 60% dei moduli ordinati
			for(int i=0; i<data.length; i++)
				data[i] = Math.abs(data[i]);
			Arrays.sort(data);
			// The multiplication happens before the integer division. For 10 samples, indice = 6
			// and soglia_modulo = data[7], the eighth-smallest magnitude.
			int indice = data.length * 60/100;
			float soglia_modulo = data[indice + 1];

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LearnActivity.this);
			SharedPreferences.Editor edit = sharedPrefs.edit();
			edit.putFloat("rms_threshold", (float)rms_threshold);
			edit.putFloat("soglia_modulo", soglia_modulo);
			edit.putFloat("soglia_media", media);
			
			edit.putBoolean("learnDone", true);
			// learnDone marks calibration as done; apply writes the preferences without waiting
			// for the disk.
			edit.apply();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.dismiss();
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(LearnActivity.this);
			alt_bld.setTitle("Finito");
			alt_bld.setMessage("Il riconoscitore vocale è stato istruito correttamente. Vuoi inviare questi dati ai server di Jarvis? Ci aiuteranno a migliorare!");
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// OK sends the recorded file and keeps it, while No deletes it; both then
					// close the activity.
					SendSampleToServer.send(fullPath);
					finish();
				}
			});
			alt_bld.setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		                File f = new File(fullPath);
		                f.delete();
		        		dialog.cancel();
		        		finish();
		           }
		       });
			alt_bld.show();
		}
		
	}
	
}
