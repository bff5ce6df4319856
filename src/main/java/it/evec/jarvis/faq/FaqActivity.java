/*
 * Shows the FAQ screen by filling six TextViews with answer strings rendered from HTML with
 * clickable links. It also suppresses the options menu and closes the screen on back.
 */
package it.evec.jarvis.faq;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.widget.TextView;

import it.evec.jarvis.R;

public class FaqActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		
		// Html.fromHtml turns the string's markup into styled spans, and LinkMovementMethod makes
		// link spans respond to taps.
		TextView answerTextView = (TextView) findViewById(R.id.answer1);
		String answer = getString(R.string.answer1);
		
		answerTextView.setText(Html.fromHtml(answer));
		answerTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Each answer repeats the same lookup, parse and link steps, so adding an answer needs a
		// layout id, a string resource and another such block.
		answerTextView = (TextView) findViewById(R.id.answer2);
		answer = getString(R.string.answer2);
		
		answerTextView.setText(Html.fromHtml(answer));
		answerTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		answerTextView = (TextView) findViewById(R.id.answer3);
		answer = getString(R.string.answer3);
		
		answerTextView.setText(Html.fromHtml(answer));
		answerTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		answerTextView = (TextView) findViewById(R.id.answer4);
		answer = getString(R.string.answer4);
		
		answerTextView.setText(Html.fromHtml(answer));
		answerTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		answerTextView = (TextView) findViewById(R.id.answer5);
		answer = getString(R.string.answer5);
		
		answerTextView.setText(Html.fromHtml(answer));
		answerTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		answerTextView = (TextView) findViewById(R.id.answer6);
		answer = getString(R.string.answer6);
		
		answerTextView.setText(Html.fromHtml(answer));
		answerTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}
	
	@Override
    public void onBackPressed() {
        // finish closes only this activity and returns to whichever screen started it.
        finish();
    }

}
