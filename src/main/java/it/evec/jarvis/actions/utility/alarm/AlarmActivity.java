package it.evec.jarvis.actions.utility.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import it.evec.jarvis.MainActivity;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.utility.Volume;

public class AlarmActivity extends Activity {

	private MediaPlayer mp;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);

		Button btnSpeak = (Button) findViewById(R.id.spegni);
		btnSpeak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), Alarm.class);  
				PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);  
				AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(getApplicationContext().ALARM_SERVICE);  
				alarmManager.cancel(sender); 
				// Stops the looping sound, then returns to MainActivity and closes this screen.
				// NEW_TASK is needed because the start goes through the application context.
				mp.stop();
				Intent data = new Intent(getApplicationContext(), MainActivity.class);
				data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(data);
				finish();
			}
		});
		//erogare suoneria
		Volume.MaxAudio(getApplicationContext());
		 Window window = getWindow();
		 // Lets the ringing screen appear over the lock screen and switch the display on.
		 window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		 window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		 window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// Reads the same preference file that Alarm writes.
		SharedPreferences settings = getSharedPreferences(Alarm.PREFS_NAME, Context.MODE_PRIVATE);
	    String x = settings.getString("alarm_sound", null);
	    // Without a chosen ringtone, or when it can no longer be played, the bundled sound is
	    // played.
	    if(x != null)
	    	mp = MediaPlayer.create(this,  Uri.parse(x));
	    if(mp == null)
	    	mp = MediaPlayer.create(this, R.raw.smokealarm);
		// Loops until the button stops it.
		mp.setLooping(true);
       mp.start();
	}

	/**
	 * The player goes with the screen, so a screen rebuilt on rotation rings with its own player
	 * alone.
	 */
	@Override
	protected void onDestroy() {
		mp.release();
		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_alarm, menu);
		return true;
	}

}
