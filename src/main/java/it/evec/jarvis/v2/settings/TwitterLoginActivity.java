/*
 * Builds a two-field sign-in form in code. The button reads the fields and requests the access
 * token on an AsyncTask. Back on the UI thread, a failure shows a toast; a success saves the token
 * in the default shared preferences and closes the screen.
 */
package it.evec.jarvis.v2.settings;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import it.evec.jarvis.utility.TwitterUtil;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Signs in to Twitter with the user name and password (xAuth, through TwitterUtil's factory) and
 * stores what actions.webRequests.Twitter reads: TwitterLogin, TWITTER_OAUTH_TOKEN and
 * TWITTER_OAUTH_TOKEN_SECRET.
 */
public class TwitterLoginActivity extends Activity {
	private EditText user;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		user = new EditText(this);
		user.setHint("Nome utente Twitter");
		layout.addView(user);
		password = new EditText(this);
		password.setHint("Password");
		// The password variation hides the typed characters.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(password);
		Button login = new Button(this);
		login.setText("Accedi");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		layout.addView(login);
		setContentView(layout);
	}

	private void login() {
		// Only the user name is trimmed; the password is kept exactly as typed, spaces included.
		final String name = user.getText().toString().trim();
		final String pass = password.getText().toString();
		// The token request goes over the network, so it runs off the UI thread.
		new AsyncTask<Void, Void, AccessToken>() {
			@Override
			protected AccessToken doInBackground(Void... params) {
				try {
					// Builds a Twitter client from the shared factory, which holds the app's
					// consumer key and secret. It then exchanges the name and password for an
					// access token in one request.
					return TwitterUtil.getInstance().getTwitterFactory().getInstance().getOAuthAccessToken(name, pass);
				} catch (TwitterException e) {
					e.printStackTrace();
					// Null is how a failure reaches onPostExecute, which cannot receive the
					// exception.
					return null;
				}
			}

			@Override
			protected void onPostExecute(AccessToken token) {
				if (token == null) {
					Toast.makeText(TwitterLoginActivity.this, "Accesso a Twitter non riuscito.", Toast.LENGTH_LONG).show();
					return;
				}
				// commit writes synchronously, so the login flag and both token parts are stored
				// together before the screen closes.
				PreferenceManager.getDefaultSharedPreferences(TwitterLoginActivity.this).edit()
						.putBoolean("TwitterLogin", true)
						.putString("TWITTER_OAUTH_TOKEN", token.getToken())
						.putString("TWITTER_OAUTH_TOKEN_SECRET", token.getTokenSecret())
						.commit();
				// finish is reached only on success; after a failure the form stays open for
				// another try.
				finish();
			}
		}.execute();
	}
}
