/*
 * Listens continuously with the PocketSphinx decoder for an utterance whose phone sequence
 * resembles "jarvis". The constructor copies the model assets to storage; register builds a
 * recognizer with an all-phone search and starts it. Partial hypotheses that stay unchanged for
 * several callbacks, and final results, go through the phone heuristic in activateJarvis. A match
 * wakes the screen and starts Jarvis, while a rejected final result tears the recognizer down and
 * builds a new one. The counters and last hypothesis are static, so every instance shares them.
 */
package it.evec.jarvis.scout;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.LetsgoJarvis;
import it.evec.jarvis.v2.MainActivity;

import java.io.File;
import java.io.IOException;

public class PocketSphinxSensor implements RecognitionListener {

	protected static String KWS_SRCH_NAME = "wakeup_search";
	protected static int partialResultTimes = 0;
	protected static int equalsTimes = 0;
	protected static String lastPartialResult = "NO";
	protected static String partialResult = "NO";
	protected static String KEYPHRASE = "ok jarvis";
	/**
	 * Set true when listening starts and false on unregister; while false, the next partial result
	 * cancels the recognizer.
	 */
	protected volatile boolean active = false;
	protected static String TAG = PocketSphinxSensor.class.getSimpleName();
	protected Context context;
	protected File assetDir;
	protected SpeechRecognizer recognizer;

	protected static float treshold;



	/* Named searches allow to quickly reconfigure the decoder */
	private static final String KWS_SEARCH = "wakeup";
	private static final String FORECAST_SEARCH = "forecast";
	private static final String DIGITS_SEARCH = "digits";
	private static final String PHONE_SEARCH = "phones";

	private static final String MENU_SEARCH = "menu";
	protected static File appDir;


	public PocketSphinxSensor(Context context){
		this.context = context;
		try {
			Assets assets = new Assets(context);
			// syncAssets copies the bundled models to external storage and returns that directory;
			// if it fails assetDir stays null and only a log line records it.
			assetDir = assets.syncAssets();
		} catch (IOException e) {
			Log.i(TAG, "Exception during setup");
		}
	}

	public void register(){
		try {
			Log.i(TAG, "registered");
			setupPhoneticRecognizer(assetDir);
		} catch (IOException e) {
			Log.i(TAG, "Exception during setup");
		}
	}

	public void unregister(){
		if (recognizer != null) {
			recognizer.cancel();
			// cancel stops decoding without delivering a final result, and active=false makes any
			// later partial result call this again.
			active = false;
			Log.i(TAG, "STOP listening");
		}
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onEndOfSpeech() {
		// Each end of speech stops and restarts the same search, which also clears the
		// partial-result count.
		restartSearch();
	}

	@Override
	public void onPartialResult(Hypothesis hypothesis) {
		// Either the recognizer was deactivated or the sphinx preference is off; in both cases the
		// else branch cancels decoding.
		if(active && Data.sensorSphinx()){
			if (hypothesis != null) {
				partialResult = hypothesis.getHypstr();
				partialResultTimes++;
				// equalsTimes counts repeats of the previous hypothesis; any change resets it to
				// zero.
				if(partialResult.equals(lastPartialResult)){
					++equalsTimes;
				}else{
					equalsTimes = 0;
				}
				lastPartialResult = partialResult;
				// the same hypothesis has been stable for several partial results
				if(equalsTimes == 5){
					// equalsTimes reaching 5 means six identical partial hypotheses in a row; the
					// count resets whether or not the heuristic accepts them.
					if(activateJarvis(partialResult))
						startJarvis();
					equalsTimes = 0;
				}
				Log.i(TAG, "Partial res: "+hypothesis.getHypstr() + ": " + equalsTimes);
			}
		}else{
			Log.i(TAG, "partial res unregister");
			unregister();
		}
	}

	@Override
	public void onResult(Hypothesis hypothesis) {

		if (hypothesis != null) {
			// More than 15 partial results since the last reset marks a long utterance, whose
			// final hypothesis is ignored apart from resetting the count.
			if(partialResultTimes > 15){
				partialResultTimes = 0;
				return;
			}

			Log.i(TAG, "result: " + hypothesis.getHypstr());
			if(activateJarvis(hypothesis.getHypstr())){
				startJarvis();
				partialResultTimes = 0;
			}else{
				// A non-matching final result cancels, shuts down and re-registers, so decoding
				// continues on a freshly built recognizer.
				Log.i(TAG, "result unregister");
				partialResultTimes = 0;
				unregister();
				recognizer.shutdown();
				register();
			}
		}else{
			// A null hypothesis is handled the same way as a rejected one.
			Log.i(TAG, "result unregister");
			partialResultTimes = 0;
			unregister();
			recognizer.shutdown();
			register();
		}
	}

	@Override
	public void onError(Exception e) {
	}

	@Override
	public void onTimeout() {
	}

	protected  void startJarvis(){
		// Unregistering first stops further hypotheses from launching Jarvis again.
		unregister();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it on
		// for a while after the immediate release.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tag");
		wl.acquire();
		wl.release();
		LetsgoJarvis.start(context, MainActivity.VOICE_ACTIVATION);
	}

	/**
	 * Alternative setup that spots the fixed KEYPHRASE with a keyphrase search instead of decoding
	 * phones.
	 */
	private void setupHotwordRecognizer(File assetsDir) throws IOException {
		recognizer = SpeechRecognizerSetup.defaultSetup()
				.setAcousticModel(new File(assetsDir, "en-us-ptm"))
				.setDictionary(new File(assetsDir, "cmudict-en-us.dict"))
				.setRawLogDir(assetsDir)
				.setKeywordThreshold(Float.MIN_VALUE)
				.setBoolean("-allphone_ci", true)
				.getRecognizer();
		recognizer.addListener(this);
		recognizer.addKeyphraseSearch(MENU_SEARCH, KEYPHRASE);
		active = true;
		recognizer.startListening(MENU_SEARCH);
	}

	private void setupPhoneticRecognizer(File assetsDir) throws IOException {
		Log.i(TAG, "Registering sphinx sensor with volume threshold: " + Data.hotwordTreshold);
		// Data.hotwordTreshold feeds the voice-activity threshold, so higher values need louder
		// sound before speech is detected.
		recognizer = SpeechRecognizerSetup.defaultSetup()
				.setAcousticModel(new File(assetsDir, "en-us-ptm"))
				.setDictionary(new File(assetsDir, "cmudict-en-us.dict"))
				.setRawLogDir(assetsDir)
				.setKeywordThreshold(Float.MIN_VALUE)
				.setFloat("-vad_threshold" , Data.hotwordTreshold)
				.setBoolean("-allphone_ci", true)
				.getRecognizer();
		recognizer.addListener(this);

		active = true;
		File phoneticModel = new File(assetsDir, "en-phone.dmp");
		// The all-phone search yields phone strings such as "SIL JH AA R V IH S SIL" rather than
		// words, which is what activateJarvis parses.
		recognizer.addAllphoneSearch(MENU_SEARCH, phoneticModel);

		recognizer.startListening(MENU_SEARCH);
	}



	private void restartSearch() {
		partialResultTimes = 0;
		// Stopping ends the current utterance before the same search starts again.
		recognizer.stop();
		recognizer.startListening(MENU_SEARCH);
	}


	private static String joinPath(File dir, String path) {
		return new File(dir, path).getPath();
	}

	// heuristic match of the recognized phone sequence against "jarvis"
	private boolean activateJarvis(String phones){
		// The token count is taken before silence and noise markers are removed, so "SIL JH AA R V
		// IH S SIL" has 8 tokens and passes the 6 to 12 window.
		if(phones.split("\\s+").length <= 12 && phones.split("\\s+").length > 5){
			// That example collapses to "JHAARVIHS", which ends with "IHS" and returns true.
			phones = phones.replaceAll("SIL", "").replaceAll("\\+NSN\\+", "").replaceAll("\\+SPN\\+", "").replaceAll("\\s+", "");
			Log.i(TAG, "phones "+phones);

			// Any listed ending matches; failing those, any of the three fragments anywhere in the
			// string does.
			if(phones.endsWith("YZ") || phones.endsWith("YFSH") || phones.endsWith("YSH") || phones.endsWith("IHSH") || phones.endsWith("IHSF")	
					 || phones.endsWith("YS") || phones.endsWith("YF") || phones.endsWith("YFS") || phones.endsWith("IFS") || phones.endsWith("YSF") || phones.endsWith("ISF")
					 || phones.endsWith("UWF") || phones.endsWith("ITH") || phones.endsWith("YTH") || phones.endsWith("VZ") 
					 || phones.endsWith("IHZ") || phones.endsWith("IHS"))
				 return true;
			else if(phones.contains("JHAW") || phones.contains("JHEH") || phones.contains("JHAH"))
				return true;
		}
		return false;
	}

}
