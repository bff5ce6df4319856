package it.evec.jarvis.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;

/**
 * First-run screen. MainActivity opens it and finishes while the preference isFirstTime is true;
 * it clears the preference at once, so it is shown only once, and after SPLASH_TIME opens
 * MainActivity again.
 */
public class SplashActivity extends Activity {
	private static final long SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(this);
		icon.setImageResource(R.drawable.ic_launcher);
		layout.addView(icon);
		TextView name = new TextView(this);
		name.setText(Data.Jarvis);
		name.setTextSize(30);
		name.setGravity(Gravity.CENTER);
		layout.addView(name);
		setContentView(layout);

		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isFirstTime", false).apply();
		Data.isFirstTime = false;

		// The wait runs off the UI thread, which keeps drawing the splash meanwhile.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(SPLASH_TIME);
				} catch (InterruptedException e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (isFinishing())
					return;
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}.execute();
	}
}
