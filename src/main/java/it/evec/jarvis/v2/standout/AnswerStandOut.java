/*
 * Shows a floating incoming-call window that displays and speaks who is calling, then listens for
 * a spoken reply and answers the call when the reply passes the answer rules. Control runs from
 * onReceiveData to Performing, which resolves the caller's name off the UI thread, updates the
 * text and speaks it. When speech finishes, onUtteranceCompleted starts recognition, and onError
 * restarts it. onResults hands the top result to Thinking, which checks it against the rules, may
 * answer, clears number and stops the service. The static number is the shared state: while it is
 * null, each entry point stops the service instead of continuing.
 */
package it.evec.jarvis.v2.standout;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.phone.AnswerPhone;
import it.evec.jarvis.drawing.PlotterHelperBackup;
import it.evec.jarvis.v2.UIUtility.JSpeechRecognizer;
import it.evec.jarvis.v2.UIUtility.JTextToSpeech;
import it.jellyfish.language.natural.Rules;

import java.util.ArrayList;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class AnswerStandOut extends StandOutWindow implements JTextToSpeech.TtsListener, RecognitionListener {

	/**
	 * Read by UI callbacks and set to null by Thinking on a background thread, hence volatile;
	 * null means there is no call to handle.
	 */
	public static volatile String number;

	private SurfaceView mPlotterView;
	private ProgressBar mProgressView;
	private PlotterHelperBackup plotterHelper;
	private Rules rules;
	
	private TextView text;
	private View vista;

	private JSpeechRecognizer speechRecognizer;
	private JTextToSpeech tts;

	@Override
	public String getAppName() {
		return "Jarvis - chiamata in arrivo";
	}

	@Override
	public int getAppIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {

		// With attachToRoot true, inflate returns the frame itself, so vista is the frame and the
		// lookups below search inside it.
		vista = LayoutInflater.from(this).inflate(R.layout.standout_answer,
				frame, true);

		mPlotterView = (SurfaceView) vista.findViewById(R.id.plotter);
		mProgressView = (ProgressBar) vista.findViewById(R.id.progressBar);

		plotterHelper = new PlotterHelperBackup(mPlotterView);

		text = (TextView) vista.findViewById(R.id.message);
		text.setTypeface(Data.stdFont);
		String name = BasicAction.GetName(number, this);

		// The else belongs to the inner if: an empty or null name becomes the unknown-number text
		// when number is null, otherwise the formatted number.
		if (name == null || name.compareTo("") == 0)
			if (number == null)
				name = "un numero sconosciuto";
			else
				name = BasicAction.GetReadablePhoneNumber(number);

		text.setText(Data.userTitle + ", "
				+ name
				+ " la sta chiamando. Vuole rispondere o ignorare la telefonata?");
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// Compound assignment truncates back to int, e.g. a height of 1920 gives 288; the window
		// is full width, 15% of screen height, placed at x 0, y 300.
		height *= 0.15;

		return new StandOutLayoutParams(id, width, height, 0, 300);
	}

	// the window will not be focusable
	// enable moving the window by dragging anywhere
	@Override
	public int getFlags(int id) {
		return super.getFlags(id)
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both helpers are created before the null check because onDestroy uses them
		// unconditionally.
		speechRecognizer = new JSpeechRecognizer(this, this);
		tts = new JTextToSpeech(this);
		// Without a call the service stops at once, and rules stays null.
		if (number == null) {
			tts.stop();
			speechRecognizer.cancel();
			AnswerStandOut.this.stopSelf();
		} else
			rules = new Rules(srules);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Super runs first so the window framework handles the intent, then the service stops if
		// there is no call.
		int ret = super.onStartCommand(intent, flags, startId);
		
		if (number == null) {
			tts.stop();
			speechRecognizer.cancel();
			AnswerStandOut.this.stopSelf();
		}
		
		return ret;
	}

	@Override
	public void onDestroy() {
		// Speech and recognition are released before super tears down the window.
		if(tts.isSpeaking())
			tts.stop();
		tts.onDestroy();
		speechRecognizer.cancel();
		speechRecognizer.destroy();
		super.onDestroy();
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
		// Incoming data starts the announcement only while a call is pending.
		if (number == null) {
			tts.stop();
			speechRecognizer.cancel();
			AnswerStandOut.this.stopSelf();
		} else
			new Performing().execute();
	}

	/**
	 * Resolves the caller's display text on a background thread, then shows it and speaks it from
	 * onPostExecute on the UI thread.
	 */
	private class Performing extends AsyncTask<Void, Void, Void> {
		String parlare;

		@Override
		protected Void doInBackground(Void... params) {
			String id = BasicAction.GetName(number, AnswerStandOut.this);
			
			// Same fallback as createAndAttachView, so the text and the speech agree.
			if (id == null || id.compareTo("") == 0)
				if (number == null)
					id = "un numero sconosciuto";
				else
					id = BasicAction.GetReadablePhoneNumber(number);
			
			parlare = id;
			return null;
		}

		@Override
		protected void onPostExecute(Void par) {
			// If the view was never created, nothing is shown or spoken and listening never
			// starts.
			if (vista != null) {
				vista.post(new Runnable() {
					@Override
					public void run() {
						text.setText(Data.userTitle
								+ ", "
								+ parlare
								+ " la sta chiamando. Vuole rispondere o ignorare la telefonata?");
					}
				});
				vista.invalidate();
				// Inserting a space between every character lets the engine read a number one
				// symbol at a time, e.g. "+3912" becomes "+ 3 9 1 2" after trim; names pass
				// unchanged.
				String t = parlare;
				// spell out phone numbers digit by digit
				if (t.startsWith("+") || Character.isDigit(t.charAt(0)))
					if (Character.isDigit(t.charAt(t.length() - 1)))
						t = t.replace("", " ").trim();
				// The listener is set before speaking so the end of this utterance reaches
				// onUtteranceCompleted.
				tts.setListener(AnswerStandOut.this);
				tts.speakOut(Data.userTitle
						+ ", "
						+ t
						+ " la sta chiamando. Vuole rispondere o ignorare la telefonata?");
			}
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// An utterance with id "end" does not start listening; any other completed utterance does.
		if (utteranceId.compareTo("end") != 0)
		{
			if(number != null) //as now number can be null if ended cause of a call
				vista.post(new Runnable() {
					@Override
					public void run() {
						mPlotterView.setVisibility(View.VISIBLE);
						speechRecognizer.startListening();
					}
				});
		}
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
		speechRecognizer.onEndOfSpeech();
	}

	@Override
	public void onError(int error) {
		// Hides both indicators, then keeps listening while a call is pending, so recognition
		// repeats until a result arrives or the call is gone.
		mPlotterView.setVisibility(View.GONE);
		mProgressView.setVisibility(View.GONE);
		speechRecognizer.onError();
		
		if (number == null)
			AnswerStandOut.this.stopSelf();
		else
			vista.post(new Runnable() {
				@Override
				public void run() {
					mPlotterView.setVisibility(View.VISIBLE);
					speechRecognizer.startListening();
				}
			});
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onResults(Bundle results) {
		
		if (number == null)
			AnswerStandOut.this.stopSelf();
		else
		{
			// The progress bar replaces the level plotter while the reply is evaluated.
			mPlotterView.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);

			speechRecognizer.onResults();

			ArrayList<String> suggestedWords = results
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

			String data;
			// The first suggestion is taken as the reply; with none, an empty string still goes to
			// Thinking, which then clears number and stops the service.
			if (suggestedWords != null && !suggestedWords.isEmpty()) {
				data = suggestedWords.get(0);
			} else {
				data = "";
			}

			System.err.println(data); // debug

			new Thinking(data).execute(new Void[] { null, null });
		}
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		// Each input level change redraws the plotter.
		plotterHelper.draw(rmsdB);
	}

	/**
	 * Decides on the reply off the UI thread: it may answer, then ends the session in either case.
	 */
	private class Thinking extends AsyncTask<Void, Void, Void> {

		/**
		 * Set in doInBackground and read in onPostExecute, so the progress bar is hidden only when
		 * the work actually ran.
		 */
		private volatile boolean isRunning = false;
		private String data;

		public Thinking(String data) {
			this.data = data;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// prevents any issues caused by multiple asynctask starting
			if (!isRunning) {
				// Replies starting with lowercase "signor" skip the rule check; the match is
				// case-sensitive.
				isRunning = true;

				// the sentence shouldn't begin with "Signor"
				if (!this.data.startsWith("signor")) {

					// Splits on whitespace or apostrophes, e.g. "rispondi all'amico" gives
					// ["rispondi", "all", "amico"].
					String[] cmd = data.split("\\s+|'"); // splitto

					if (rules.Verify(cmd))
						AnswerPhone.answerPhoneHeadsethook(AnswerStandOut.this);
				}
				
				// Cleared whether or not the call was answered, so later callbacks stop the
				// service instead of listening again.
				number = null;

				AnswerStandOut.this.stopSelf();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void par) {
			if (isRunning)
				mProgressView.setVisibility(View.GONE);

			isRunning = false;
		}
	}
	
	/**
	 * Phrase patterns given to Rules in onCreate; Verify checks the split reply against them, and
	 * a match answers the call.
	 */
	private static final String[] srules = new String[] {
		"rispondi",
		"rispondi alla? chiamata|telefonata",
		"puoi rispondere *",
		
		//conferme possibili
		"* si|ok|certo *",
		"* va bene *",
		
		//nomi
		"risp|risp * a *",
		"risp|risp *"
	};
}
