package it.evec.jarvis.donate;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import it.evec.jarvis.Data;

/**
 * Opened from the main menu ("purchase"). It only asks for support: no purchase is made here.
 */
public class DonateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setPadding(32, 32, 32, 32);
		text.setTextSize(18);
		text.setText("Grazie, " + Data.userTitle + "! Se " + Data.Jarvis
				+ " le è utile, può sostenerne lo sviluppo con una donazione.");
		setContentView(text);
	}
}
