package it.evec.jarvis.luoghiinteresse;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.evec.jarvis.R;
import it.evec.jarvis.utility.LuoghiInteresse;

/**
 * Adds a place of interest: a label (e.g. "Casa"), the address, how to get there (the three
 * buttons of PlaceActivityHelper) and, by public transport, optionally the station to use. The
 * address is geocoded and the place stored in the luoghi table, the station as its additional
 * "<label>Station" place.
 */
public class PlaceActivity extends Activity {
	private PlaceActivityHelper helper;
	private EditText label;
	private EditText address;
	private EditText station;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		label = field(layout, "Nome del luogo (es. Casa)");
		label.setText(LuoghiInteresse.LABEL_CASA);
		address = field(layout, "Indirizzo");

		LinearLayout modes = new LinearLayout(this);
		modes.setOrientation(LinearLayout.HORIZONTAL);
		modeButton(modes, R.id.ImageButton01, android.R.drawable.ic_menu_directions, "Auto");
		modeButton(modes, R.id.ImageButton02, android.R.drawable.ic_menu_mapmode, "Mezzi pubblici");
		modeButton(modes, R.id.ImageButton03, android.R.drawable.ic_menu_mylocation, "A piedi");
		layout.addView(modes);

		TextView trainInfo = new TextView(this);
		trainInfo.setId(R.id.textView4);
		trainInfo.setText("Stazione da cui parte");
		layout.addView(trainInfo);
		CheckBox stationCheck = new CheckBox(this);
		stationCheck.setId(R.id.checkBox1);
		stationCheck.setText("Indica la stazione");
		layout.addView(stationCheck);
		station = field(layout, "Stazione");
		station.setId(R.id.atv_station);

		Button save = new Button(this);
		save.setText("Salva");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		layout.addView(save);
		setContentView(layout);

		helper = new PlaceActivityHelper(this);
		helper.setSelection(LuoghiInteresse.TipoPercorso.AUTO);
		helper.setChecked(false);
	}

	private EditText field(LinearLayout layout, String hint) {
		EditText e = new EditText(this);
		e.setHint(hint);
		e.setInputType(InputType.TYPE_CLASS_TEXT);
		layout.addView(e);
		return e;
	}

	private void modeButton(LinearLayout layout, int id, int icon, String description) {
		ImageButton b = new ImageButton(this);
		b.setId(id);
		b.setImageResource(icon);
		b.setContentDescription(description);
		layout.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	private void save() {
		final String name = label.getText().toString().trim();
		final String where = address.getText().toString().trim();
		if (name.isEmpty() || where.isEmpty()) {
			Toast.makeText(this, "Inserisca il nome e l'indirizzo del luogo.", Toast.LENGTH_LONG).show();
			return;
		}
		final LuoghiInteresse.TipoPercorso type = helper.getType();
		final String stationName = helper.hasAdditionalData() ? station.getText().toString().trim() : null;

		// Geocoding goes over the network, so it runs off the UI thread.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					LuoghiInteresse.Luogo luogo = Utility.resolveLuogo(name, where, type);
					if (!LuoghiInteresse.insertLocation(luogo))
						return false;
					if (stationName != null) {
						LuoghiInteresse.Luogo stazione = Utility.resolveLuogo(name + "Station", stationName,
								type, LuoghiInteresse.TipoLuogo.STAZIONE_TRENI);
						LuoghiInteresse.insertAdditional(luogo, stazione);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (ok) {
					Toast.makeText(PlaceActivity.this, "Luogo salvato.", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(PlaceActivity.this, "Impossibile trovare o salvare il luogo.", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
