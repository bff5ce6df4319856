/*
 * Reads the title and feature index sent by HelpActivity and shows them in the action bar. It then
 * loads that feature's help text from Scout into a WebView as white text on black.
 */
package it.evec.jarvis.help;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.Scout;

public class SpecificHelpActivity extends AppCompatActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		final Scout scout = Scout.get(this, null);
		
		setContentView(R.layout.activity_spec_help);
		
		String [] data = getIntent().getStringArrayExtra("data");
		// Index 1 holds the position string, so "3" becomes feature 3 for the icon and help
		// lookups.
		int codeFeature = Integer.parseInt(data[1]);
		// Load the help description for the code feature
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(data[0]);
		actionBar.setIcon(scout.getIcon(codeFeature));
		
		WebView lTextView = (WebView) findViewById(R.id.textone);
		// The help text is wrapped in a white font tag and loaded as UTF-8 HTML with no base URL.
		lTextView.loadDataWithBaseURL(null, "<div background='black'><font color='white'>"+scout.getHelpDescription(codeFeature)+"</font></div>" ,"text/html", "utf-8", null);
		// A black WebView background keeps the white text readable beyond the div.
		lTextView.setBackgroundColor(Color.rgb(0, 0, 0));
		
	}

}
