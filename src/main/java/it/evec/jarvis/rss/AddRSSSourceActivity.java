package it.evec.jarvis.rss;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import it.evec.jarvis.R;

import java.net.HttpURLConnection;
import java.net.URL;

public class AddRSSSourceActivity extends AppCompatActivity {

	/**
	 * Intent extra key holding the RSSSource to edit; when it is absent the screen creates a new
	 * source instead.
	 */
	public final static String EXTRA_RSSSOURCE = "source";
	
	private EditText name;
	private EditText url;
	
	/**
	 * Source being edited, or null when creating; the background task deletes this row by its name
	 * before inserting the new values.
	 */
	private RSSSource source;
	
	/**
	 * Set in performEnd on the UI thread and read later by CheckAvailabilityTask, which may also
	 * rewrite myURL.
	 */
	private String myName;
	private String myURL;
	
	/**
	 * Created in performEnd and cancelled in onPostExecute; it is non-cancelable, so the user
	 * cannot send again while a check is running.
	 */
	ProgressDialog progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_rss_source);
		
		name = (EditText) findViewById(R.id.label);
		url = (EditText) findViewById(R.id.atv_places);
		
		// Check the extra content
		Intent intent = getIntent();
		if(intent.hasExtra(EXTRA_RSSSOURCE)){
			// We have to edit an existing source
			source = (RSSSource) intent.getSerializableExtra(EXTRA_RSSSOURCE);
			name.setText(source.name);
			url.setText(source.url);
		} else {
			// We have to create a new one
			source = null;
		}
		
		findViewById(R.id.help1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                showpopup(R.string.prompt_rss_name_help);
            }
        });

        findViewById(R.id.help2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
            	showpopup(R.string.prompt_rss_link_help);
            }
        });
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.place_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The send item is the only path that validates and saves.
		case R.id.action_send:
			performEnd();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Checks the name first, then the link, and stops at the first empty field with an error
	 * dialog, so the network check runs only when both are filled. Text made only of spaces is not
	 * empty and passes.
	 */
	private void performEnd(){
		myName = name.getEditableText().toString();
		if(myName==null || myName.isEmpty()){
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setTitle(R.string.prompt_error);
			alt_bld.setMessage(R.string.prompt_rss_no_name);
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton(R.string.prompt_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alt_bld.show();
			return;
		}
		
		myURL = url.getEditableText().toString();
		if(myURL==null || myURL.isEmpty()){
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setTitle(R.string.prompt_error);
			alt_bld.setMessage(R.string.prompt_rss_no_link);
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton(R.string.prompt_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alt_bld.show();
			return;
		}
			
		
		// Stays on screen until the task's onPostExecute cancels it, on either outcome.
		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);
		progressBar.setMessage(getResources().getString(R.string.prompt_rss_validazione_link));
		progressBar.show();

		// The task takes no arguments; it reads myName, myURL and source straight from the
		// activity.
		new CheckAvailabilityTask().execute( null,null);


	}
	
	/**
	 * Show an help popup
	 * @param text: the text to show in the body
	 */
	private void showpopup(int text){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(R.string.menu_help);
		alt_bld.setMessage(text);
		alt_bld.setCancelable(false);
		alt_bld.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alt_bld.show();
	}
	
	/**
	 * Check if the user is connected to the network and if the supplied URL is valid
	 * @param myUrl: url to check
	 * @return TRUE if online, FALSE otherwise
	 */
	public boolean isConnected(String myUrl) {
		// Stays false unless a network is active and the server replies with status 200. Any other
		// status, for example 404, or any exception such as a malformed URL or a timeout, also
		// gives false.
		boolean connected = false;
		HttpURLConnection urlc = null;
	    try{
	    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    	// With no active network, no request is sent at all.
	    	if (netInfo != null && netInfo.isConnected()) {
	    		URL url = new URL(myUrl);
	    		urlc = (HttpURLConnection) url.openConnection();
	    		urlc.setRequestProperty("Connection", "close");
	    		// Each limit is 2000 ms, so a host that never answers fails after about 2 s to
	    		// connect, plus up to 2 s to read.
	    		urlc.setConnectTimeout(2000); // 2 s.
	    		urlc.setReadTimeout(2000); // 2 s.
	    		urlc.connect();
	    		if(urlc.getResponseCode() == HttpURLConnection.HTTP_OK){	 // Successful response
	    			connected = true;
	    		} else {
	    			Log.d("NO INTERNET","NO INTERNET");
	    		}
	    	} 
	    }catch(Exception e){
	    	e.printStackTrace();
	    }finally{
	    	// Runs on every path, including exceptions, so the connection is always released.
	    	if(urlc != null)
	    		urlc.disconnect();
	    }
	    return connected;
	}
	
	/**
	 * Task invoked when the user presses on the SEND button. It checks if the link is valid
	 *
	 */
	private class CheckAvailabilityTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute, which runs on the UI thread after
		 * the background work ends.
		 */
		boolean reachable = false;
		@Override
		protected Void doInBackground(Void... params) {
			if(!myURL.startsWith("http://") && !myURL.startsWith("https://"))
				myURL = "http://" + myURL;
			reachable = isConnected(myURL);

			// Save in database
			if(reachable){
				// Editing means delete then insert, with the delete done by the old name, so
				// renaming a source leaves no leftover row.
				if(source!=null)
					RSSSourceBackend.deleteRSSSource(getApplicationContext(), source);
				RSSSourceBackend.insertRSSSource(getApplicationContext(), new RSSSource(myName, myURL));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.cancel();
			if(reachable){
				// Finish the activity
				setResult(RESULT_OK);
				finish();
			} else{
				// Show an error dialog
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(AddRSSSourceActivity.this);
				alt_bld.setTitle(R.string.prompt_error);
				alt_bld.setMessage(R.string.prompt_rss_validazione_link_error);
				alt_bld.setCancelable(false);
				alt_bld.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alt_bld.show();
			}

		}
	}
}
