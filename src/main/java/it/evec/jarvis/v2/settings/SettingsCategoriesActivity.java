package it.evec.jarvis.v2.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import it.evec.jarvis.SettingsActivity;
import it.evec.jarvis.luoghiinteresse.PlaceActivity;
import it.evec.jarvis.mail.ListMailConfigActivity;
import it.evec.jarvis.rss.ListRSSSourceActivity;

/**
 * The settings screen of the v2 app: the preferences of SettingsActivity (R.xml.settings) plus the
 * mail accounts and the RSS sources, which open their own list screens, the places-of-interest
 * editor and the Twitter sign-in.
 */
@SuppressWarnings("deprecation")
public class SettingsCategoriesActivity extends SettingsActivity {
	/**
	 * Set when the screen is closed; MainActivity.onResume rebuilds its UI with the new settings
	 * and clears it. It is set in onPause, since the activity below resumes before onDestroy runs.
	 */
	public static boolean isDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceScreen screen = getPreferenceScreen();
		screen.addPreference(category("Account di posta", new Intent(this, ListMailConfigActivity.class)));
		screen.addPreference(category("Fonti RSS", new Intent(this, ListRSSSourceActivity.class)));
		screen.addPreference(category("Luoghi di interesse", new Intent(this, PlaceActivity.class)));
		screen.addPreference(category("Twitter", new Intent(this, TwitterLoginActivity.class)));
	}

	private Preference category(String title, Intent intent) {
		Preference p = new Preference(this);
		p.setTitle(title);
		p.setIntent(intent);
		return p;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing())
			isDestroyed = true;
	}
}
