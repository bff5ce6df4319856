/*
 * Enforces that every subclass sets up its toolbar before starting: initToolbar sets the flag that
 * onStart checks, and onStart throws IllegalStateException if it was never called.
 */
package it.jellyfish.jarvis.activities;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class BaseJarvisActivity extends ActionBarActivity{

	private boolean hasInit = false;
	
	@Override
	protected void onStart() {
		super.onStart();
		if(!hasInit){
			throw new IllegalStateException("You must call initToolbar on your onCreate method!");
		}
	}

	public void initToolbar(int res) {
		Toolbar toolbar = (Toolbar) findViewById(res);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The navigation (up) button finishes the activity rather than navigating to a parent.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hasInit = true;
	}
}
