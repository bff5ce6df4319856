/*
 * A settings screen built from the settings XML that adds dialogs to four preferences. The
 * data-sending and the two voice-activation checkboxes flip their own state in their change
 * listeners, then show a thank-you or a beta warning when turned on. The warning can lead to
 * doLearn, which either launches voice training or turns both voice options off again. The voice
 * entry opens a dialog with two seekbars that write speech rate and pitch to Data and to shared
 * preferences. On devices below API 11, the voice-activation options are locked and explain why.
 */
package it.evec.jarvis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

@Deprecated
public class SettingsActivity extends PreferenceActivity
{
	private static final int SELECT_PICTURE = 12;
	private static final int SELECT_BACKGROUND = 13;
	/**
	 * Request code passed with the LearnActivity launch in doLearn.
	 */
	private static final int RESULT_LEARN = 111;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		Preference voice_pref = findPreference("prefVoice");
		setUpVoicePreference(voice_pref);

		{
			final CheckBoxPreference send_pref = (CheckBoxPreference) findPreference("prefSend");
			send_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(final Preference preference, Object newValue)
				{
					// The box is flipped by hand; setChecked on a CheckBoxPreference stores the
					// value, so the new state holds whatever this method returns. The dialog
					// appears only when the box turns on.
					send_pref.setChecked(!send_pref.isChecked());
					if (send_pref.isChecked())
					{
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(SettingsActivity.this);

						alt_bld.setTitle("Grazie!");
						alt_bld.setMessage("Jarvis e il suo team di sviluppatori ti ringraziano sinceramente. Grazie a te, Jarvis potrà crescere e migliorare!");
						alt_bld.setCancelable(false);
						alt_bld.setPositiveButton("Prego!", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}
						});
						alt_bld.show();
					}

					return send_pref.isChecked();
				}
			});
		}
		// Both voice-activation boxes share one listener, so the warning and learning step apply
		// to each.
		findPreference("prefStartVoice").setOnPreferenceChangeListener(voiceListener);
		findPreference("prefStartVoiceHF").setOnPreferenceChangeListener(voiceListener);

		// Voice activation needs API 11 (Android 3.0). Older devices cannot change either option
		// and get an explanatory dialog.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			// voiceUnavailable returns false, so the framework still tries the toggle after the
			// dialog, and this listener refuses it, keeping both boxes unchanged.
			Preference.OnPreferenceChangeListener rejectChange = new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					return false;
				}
			};
			findPreference("prefStartVoice").setOnPreferenceChangeListener(rejectChange);
			findPreference("prefStartVoiceHF").setOnPreferenceChangeListener(rejectChange);
			findPreference("prefStartVoice").setOnPreferenceClickListener(voiceUnavailable);
			findPreference("prefStartVoiceHF").setOnPreferenceClickListener(voiceUnavailable);
		}

	}

	private Preference.OnPreferenceChangeListener voiceListener = new Preference.OnPreferenceChangeListener()
	{

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			CheckBoxPreference pref = (CheckBoxPreference) preference;

			// Same manual toggle as the data-sending box. Returning the new state keeps the stored
			// value and the box in step.
			pref.setChecked(!pref.isChecked());

			if (pref.isChecked())
			{

				AlertDialog.Builder alt_bld = new AlertDialog.Builder(SettingsActivity.this);

				alt_bld.setTitle("Attenzione!");
				alt_bld.setMessage("Il riconoscitore vocale è ancora in una versione BETA. Pertanto, potrebbe riconoscere \"Jarvis\" anche quando non viene detto, e viceversa. Potete aiutarci a migliorarlo selezionando \"Invia dati a Jarvis\" dalle Impostazioni. Grazie della collaborazione!");
				alt_bld.setCancelable(false);
				alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
						// Learning is offered only until the "learnDone" preference is true.
						boolean done = pref.getBoolean("learnDone", false);
						if (!done)
						{
							doLearn();
						}
						dialog.cancel();
					}
				});
				alt_bld.show();

			}
			return pref.isChecked();
		}
	};

	private Preference.OnPreferenceClickListener voiceUnavailable = new Preference.OnPreferenceClickListener()
	{

		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(SettingsActivity.this);

			alt_bld.setTitle("Errore");
			alt_bld.setMessage("Purtroppo l'attivazione vocale è disponibile a partire da Android 3.0");
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			alt_bld.show();
			// Returning false lets the click go on to the change listener, which on these devices
			// is rejectChange.
			return false;

		}
	};

	private void setUpVoicePreference(Preference voice_pref)
	{
		voice_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{

				// custom dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder.setTitle("Impostazioni Voce");
				View inflator = getLayoutInflater().inflate(R.layout.voice_pref, null);

				builder.setView(inflator);

				final SeekBar speed = (SeekBar) inflator.findViewById(R.id.voice_speed);
				final SeekBar pitch = (SeekBar) inflator.findViewById(R.id.voice_tone);
				// Progress is the stored value times 50. For example, a rate of 1.0 shows as 50,
				// and Confirm maps 75 back to 1.5.
				speed.setProgress((int) (Data.voiceSpeechRate * 50.0));
				pitch.setProgress((int) (Data.voicePitch * 50.0));

				builder.setPositiveButton("Conferma", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						int val = speed.getProgress();
						System.out.println(val);
						Data.voiceSpeechRate = val / 50.0f;
						Data.voicePitch = pitch.getProgress() / 50.0f;
						SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
						SharedPreferences.Editor ed = pr.edit();
						// Both values are stored as strings. Data is updated at once, while
						// apply() writes the preferences asynchronously.
						ed.putString("prefVoicePitch", String.valueOf(Data.voicePitch));
						ed.putString("prefVoiceSpeechRate", String.valueOf(Data.voiceSpeechRate));

						ed.apply();
					}
				});

				AlertDialog ad = builder.create();
				ad.show();

				// Returning false leaves the click for the framework's default handling after the
				// dialog is shown.
				return false;
			}
		});
	}

	/**
	 * Confirming starts LearnActivity for a result. Declining unchecks both voice-activation
	 * boxes, so voice activation stays off until learning is done.
	 */
	private void doLearn()
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle("Attenzione!");
		alt_bld.setMessage("Per utilizzare l'attivazione vocale, è necessario far imparare a Jarvis la tua voce. Vuoi farlo ora?");
		alt_bld.setCancelable(false);
		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				Intent i = new Intent(SettingsActivity.this, LearnActivity.class);
				startActivityForResult(i, RESULT_LEARN);
			}
		});
		alt_bld.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				CheckBoxPreference o = (CheckBoxPreference) findPreference("prefStartVoice");
				o.setChecked(false);
				o = (CheckBoxPreference) findPreference("prefStartVoiceHF");
				o.setChecked(false);
			}
		});
		alt_bld.show();

	}

}
