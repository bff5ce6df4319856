/*
 * Runs the assistant's chat screen, which takes a spoken or typed request and shows and speaks the
 * reply. On creation it starts and binds the Scout service, builds the list UI and prepares a
 * SpeechRecognizer. Launching intents carry a JARVIS_FROM code and an optional message, and
 * processIntent stores them in fromWhat and msg. Once Scout is bound, or a START broadcast or new
 * intent arrives, performActionWhenStarted acts on those fields. Recognised or typed text goes to
 * a Thinking task, which calls scout.receive off the UI thread and then refreshes the list and
 * speaks the reply. isListening, together with Data.sensors(), decides when Scout's sensor is
 * unregistered and registered again.
 */
package it.evec.jarvis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import it.evec.jarvis.actions.utility.OpenApplications;
import it.evec.jarvis.drawing.PlotterHelper;
import it.evec.jarvis.help.HelpActivity;
import it.evec.jarvis.utility.FixingWords;
import it.evec.jarvis.v2.settings.SettingsCategoriesActivity;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@Deprecated
public class MainActivity extends Activity  implements Scout.ListenToSpeech, RecognitionListener, it.evec.jarvis.v2.JarvisListView{

	public final static String JARVIS_ICON = "JarvisICON";
	public final static String JARVIS_MSG = "JarvisMSG";
	/**
	 * Key of the int extra that tells performActionWhenStarted what to do, using the codes below;
	 * JARVIS_MSG holds the text that goes with codes it has no special branch for.
	 */
	public final static String JARVIS_FROM = "JarvisIntent";
	public final static int NEW_SMS = 1, INCOMING_CALL = 2, MEDIA_BUTTON = 3, CAMERA_REQUEST = 4;
	public final static int VOICE_ACTIVATION = 5;
	public final static int START_LISTEN_TO_SPEECH = 6;
	public final static int RESTART_VOICE_ACTIVATION = 7;
	public final static int POPUP_TTS_FAILD = 8;
	/**
	 * Set in onCreate, and used by onActivityResult to send the media scan broadcast.
	 */
	public static MainActivity act;
	/**
	 * True only between onResume and onPause.
	 */
	public static boolean foreground;
	
	public static final ArrayList<String> msgQueue = new ArrayList<String>();
	
	private static final String[] activation_phrases = new String[]{
		"Si?",
		"Mi ha chiamato?",
		"Eccomi!",
		"Ci sono, {0}.",
		"Si, {0}?",
		"Mi dica pure, {0}."
	};
	// Phrases from this index on take the user title as argument
	private static final int min_arg_activation_phrases = 3;
	
	/**
	 * Latest plain-text reply, which reprintLastListElement adds again; the structured
	 * addListElement overloads set it to null, so there is nothing to repeat after them.
	 */
	private static String last_text = "Non ho ancora detto niente."; 
	
	/**
	 * Receives the Scout instance from its binder, registers this activity as its speech listener
	 * and application context, and then runs the pending start action.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			System.out.println("connesso");
			MainActivity.this.scout = ((Scout.ScoutBinder) arg1).getService();
			MainActivity.this.scout.setListenToSpeech(MainActivity.this);
			MainActivity.this.scout.registerApplicationContext(MainActivity.this);
			// The sensor stays registered only when sensors are enabled and the app is neither
			// listening nor speaking, so it does not trigger while a request is in progress.
			if (!Data.sensors()) scout.unregisterSensor();
			else
				if (!isListening && !scout.isSpeaking())
					scout.registerSensor();
			// Deferred to this point because every branch of performActionWhenStarted uses scout,
			// which stays null until the binding completes.
			performActionWhenStarted();
		}
		
		public void onServiceDisconnected(ComponentName arg0) {
			// Later calls that use scout without a null check fail until onServiceConnected runs
			// again.
			MainActivity.this.scout = null;
			
		}
	};
	private RelativeLayout mInserimentoView;
	
	private Animation fadeOut, fadeIn;
	private SpeechRecognizer speechRecognizer;
	private ImageButton btnSpeak;
	private boolean isMute = false;
	private EditText form;
	private SurfaceView mPlotterView;
	private PlotterHelper plotterHelper;
	private ProgressBar mProgressView;
	private Scout scout;
	private Intent listenIntent;
	private PowerManager.WakeLock wakeLock;
	private boolean isListening = false;
	private StartReceive rec;
	private SettingsContentObserver mSettingsContentObserver;

	private ListView lv;
	
	/**
	 * Registered in onResume and unregistered in onPause, so a START broadcast is handled only
	 * while the activity is in front.
	 */
	public class StartReceive extends BroadcastReceiver {
		public static final String START = "it.evec.jarvis.start";
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			System.out.println("arrivo qui");
			Window w=MainActivity.this.getWindow();
			// These flags wake the screen and show the activity over the lock screen, so the start
			// action can be seen without unlocking first.
			w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			performActionWhenStarted();
		}
	}
	
	public ImageButton getButtonSpeak() {
		return btnSpeak;
	}
	
	static final private int RESULT_SETTINGS = 1;
	
	static final private int RESULT_LEARN = 2;
	
	private int fromWhat = -1;
	private String msg;
	private Random random = new Random();
	
	/**
	 * Clears both fields before reading them, so an intent without JARVIS_FROM leaves fromWhat at
	 * -1 and msg null, and performActionWhenStarted then just starts listening. The message is
	 * read only when a code is present.
	 */
	private void processIntent(Intent intent) {
		fromWhat = -1;
		msg = null;
		if (intent.hasExtra(JARVIS_FROM)) {
    		fromWhat = intent.getIntExtra(JARVIS_FROM,-1);
    	}
    	if (fromWhat != -1) {
    		msg = intent.getStringExtra(JARVIS_MSG);
    	}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflates the layout again and binds a new adapter to the same elements list, so the
		// conversation survives the change.
		InitializeUI();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// A new intent replaces the pending action; if Scout is not bound yet, binding is started
		// and onServiceConnected runs the action later.
		processIntent(intent);
		System.out.println("qui si, invece??");
		JarvisNotification.createNotification(this);
		if (scout==null) {
			Intent scoutIntent = new Intent(this, Scout.class);
			startService(scoutIntent);
			bindService(scoutIntent, mConnection,Context.BIND_AUTO_CREATE);
		} else performActionWhenStarted();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that code using the static reference sees this instance.
        act = this;
        readPref();
        // The shared actions reach their context and list through v2.Scout's statics.
        it.evec.jarvis.v2.Scout.get(this, this).setListView(this);
        fromWhat = -1;
        msg = null;
        processIntent(getIntent());

		// startService keeps Scout alive on its own, apart from this binding, which onStop
		// releases.
		Intent scoutIntent = new Intent(this, Scout.class);
	    startService(scoutIntent);
	    bindService(scoutIntent, mConnection,Context.BIND_AUTO_CREATE);

    	InitializeUI();
    	
    	checkVoiceRecognition();
    	speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
    	speechRecognizer.setRecognitionListener(this);
    	// Italian free-form recognition returning one candidate; a second of silence ends the
    	// input, and input is meant to last at least two seconds.
    	listenIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    	listenIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
    	listenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
    	listenIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
    	listenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "it");
    	listenIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 2000);
    	listenIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1000);
    	listenIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1000);
    	JarvisNotification.createNotification(this);
    }
	
	private void InitializeUI() {
        // Can run again after a configuration change, so every view field is looked up again here.
        setContentView(R.layout.activity_main);
        btnSpeak=(ImageButton) findViewById(R.id.imageButton1);
    	btnSpeak.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// The button stops any speech and then works as a toggle: cancel listening and
				// restore the sensor, or start listening.
				if (scout.isSpeaking())
					scout.stop();
				if (isListening) {   
					speechRecognizer.cancel();
					isListening = false;
					if (Data.sensors()) scout.registerSensor();
				} else listenToSpeech();
			}
		});
    	
    	AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        am.registerMediaButtonEventReceiver(new ComponentName(this,  EarphonesButton.class));
        // Removes the observer left by an earlier call before registering a new one, so a
        // configuration change never leaves two observers registered.
        if (mSettingsContentObserver != null)
            getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        mSettingsContentObserver = new SettingsContentObserver(this, new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                mSettingsContentObserver);
        System.out.println("creata?");

        lv = (ListView)findViewById(R.id.listView1);
        lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        lv.setStackFromBottom(true);
        // Wraps the elements field, so entries survive a new adapter being created.
        adapter=new LazyAdapter(this,elements);
        lv.setAdapter(adapter);
        if (Data.user_background != null) {
        	RelativeLayout layout = (RelativeLayout) findViewById(R.id.background_main_activity);
        	layout.setBackgroundDrawable(Data.user_background);
        	layout.invalidate();
        }

        mPlotterView = (SurfaceView) findViewById(R.id.plotter);
        plotterHelper = new PlotterHelper(mPlotterView);
        // Tapping the level plotter while listening cancels recognition, just as the speak button
        // does.
        mPlotterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isListening) {
					mPlotterView.startAnimation(fadeOut);
					mPlotterView.setVisibility(View.GONE);
					speechRecognizer.cancel();
					isListening = false;
					if (Data.sensors()) 
						scout.registerSensor();
				}
			}
		});
        // With a duration of zero the fades take no time, and visibility changes at once.
        fadeIn = new AlphaAnimation(0.0f, 1.0f); 
        fadeIn.setInterpolator(new DecelerateInterpolator()); 
        fadeIn.setDuration(0);
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(0);
        mProgressView = (ProgressBar) findViewById(R.id.progressBar);
        mInserimentoView =  (RelativeLayout) findViewById(R.id.hand_text);
        
        form = (EditText) findViewById(R.id.text);
        form.setImeActionLabel("Vai", KeyEvent.KEYCODE_ENTER);

        // Enter works like the send button: the field is cleared and the text goes to a Thinking
        // task with the progress bar showing.
        form.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                  String data = form.getText().toString();
                  form.setText("");
                  if (data != null) {
                	  mProgressView.setVisibility(View.VISIBLE);
                	  new Thinking(data).execute((Void)null,(Void)null);
                  }
                  return true;
                }
                return false;
            }
        });
        
        ImageButton send_text = (ImageButton) findViewById(R.id.button_send_text);
        
        send_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String data = form.getText().toString();
                form.setText("");
                if (data != null) {
              	  	mProgressView.setVisibility(View.VISIBLE);
            	  	new Thinking(data).execute((Void)null,(Void)null);
                }
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity_action, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_settings:
				Intent i = new Intent(this, SettingsCategoriesActivity.class);
				// The result comes back to onActivityResult as RESULT_SETTINGS, where preferences
				// and sensor state are reloaded.
				startActivityForResult(i, RESULT_SETTINGS);
				break;
			case R.id.help:
				Intent myIntent = new Intent(this, HelpActivity.class);
				startActivity(myIntent); 
				break;
			case R.id.action_edit:
				// Shows or hides the text input panel, and when showing it, focuses the field and
				// forces the soft keyboard open.
				if (mInserimentoView.getVisibility() == View.VISIBLE) {
					mInserimentoView.setVisibility(View.GONE);
				}
				else {
					mInserimentoView.setVisibility(View.VISIBLE);
					form.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
				break;
			case R.id.action_mute:
				if (isMute)
					item.setIcon(R.drawable.ic_action_volume_muted);
				else item.setIcon(R.drawable.ic_action_volume_on);
				isMute = !isMute;
				break;
			case R.id.close_app:
				// Stops the Scout service before finishing the activity.
				Intent ii = new Intent(this, Scout.class);
		    	stopService(ii);
				finish();
			default:
				break;
		}
		return true;
	}
	
	@Override
	public void onStop() {
		try {
			if (scout!=null)
				unbindService(mConnection);
		} catch (Exception e) {
			System.out.println("errore in unbind");
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in InitializeUI.
		getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
		super.onDestroy();
	}
	
	
	/**
	 * Asks the package manager whether any activity handles speech recognition, and if none does,
	 * offers to open the store page of a recognition app.
	 */
	private void checkVoiceRecognition() {
	    // Controlla la presenza e funzionalità della voice recognition
	    PackageManager pm = getPackageManager();
	    List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
	            RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	    System.out.println(activities.size());
	    if (activities.size() == 0) {
	    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	    	alt_bld.setTitle("Attenzione!");
	    	alt_bld.setMessage("E' necessario installare la Ricerca Vocale di Google per poter utilizzare Jarvis. Vuoi installarla ora?");
	    	alt_bld.setCancelable(false);
	    	alt_bld.setPositiveButton("Si", new DialogInterface.OnClickListener() {
	    		 
	    		  public void onClick(DialogInterface dialog, int which) {
	    			  Intent intent = new Intent(Intent.ACTION_VIEW);
	    			  intent.setData(Uri.parse("market://details?id=com.google.android.voicesearch"));
	    			  startActivity(intent);
	    		  }
	    		      });
	    	alt_bld.setNegativeButton("No", new DialogInterface.OnClickListener() {
		    		 
			  public void onClick(DialogInterface dialog, int which) {
				  dialog.cancel();
			  }
			      });
	    	
	    	alt_bld.show();
	    }
	}
	
	/**
	 * Silences the sensor and routes audio through a Bluetooth headset if one is present. It beeps
	 * when the ringer is silent, then shows the level plotter and starts recognition; the result
	 * arrives in onResults or onError.
	 */
	public void listenToSpeech() {
		if (Data.sensors()) scout.unregisterSensor();
		AudioManager m = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (scout.hasBluetoothHeadset()) {
			m.setMode(AudioManager.MODE_NORMAL);
			m.startBluetoothSco();
			m.setBluetoothScoOn(true);
		}
		// A ring volume of zero means no system cue is heard, so a bundled sound tells the user
		// that listening has started, and the player is released when it finishes.
		if (m.getStreamVolume(AudioManager.STREAM_RING) == 0) {
			MediaPlayer mp = MediaPlayer.create(this, R.raw.notification);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
		}
		
        try {
	        mPlotterView.startAnimation(fadeIn);
	        mPlotterView.setVisibility(View.VISIBLE);
	        speechRecognizer.startListening(listenIntent);
	        isListening = true;
        } catch (ActivityNotFoundException a) {
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage("Devi installare Ricerca Vocale di Google per poter utilizzare Jarvis. Puoi scaricarlo gratuitamente dallo store.").create();
        }
     }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		System.out.println("Chiamato onactivityresult");
		switch (requestCode) {
			case RESULT_SETTINGS:
				System.out.println("qui?");
		    	readPref();
		    	if (scout!=null) {
		            scout.unregisterSensor();
		    		if (Data.sensors()) scout.registerSensor();
		    	}
		        break;
			case RESULT_LEARN:
				scout.loadPref();
				if (Data.sensors())
					scout.registerSensor();
				break;
			// Result of an image capture; the media scan broadcast makes the picture visible to
			// other apps.
			case 1337:
				System.out.println("image result");
				if (resultCode == Activity.RESULT_OK) {
					System.out.println("result ok");
					Uri uri = null;
					if (data != null ) { 
						uri = data.getData(); 
						System.out.println("uri");
					}
					// Some camera apps return no data, so the file path stored in
					// OpenApplications.imagePath gives the URI instead.
					if (uri == null && OpenApplications.imagePath!= null) uri = Uri.fromFile(new File(OpenApplications.imagePath));
					if (OpenApplications.imagePath != null) {
						File file = new File(OpenApplications.imagePath).getParentFile();
						if (file != null && !file.exists()) file.mkdirs();
					}
					act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				}
				break;
			default:
				// Unlike the settings branch, this dereferences scout without checking for null.
				scout.CheckOnResults(requestCode, resultCode, data);
				break;
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private LazyAdapter adapter;
	
	ArrayList<LazyAdapter.Element> elements = new ArrayList<LazyAdapter.Element>();
	
	/**
	 * Calls the adapter's commit before notifying it, and then redraws the list view.
	 */
	private void commitListElements() {
		adapter.commit();
		adapter.notifyDataSetChanged();
		lv.invalidate();
	}
    
	/**
	 * Only this overload records text for reprintLastListElement.
	 */
	public void addListElement(String text) {
		last_text = text;
		adapter.addElement(text);
	}
	/**
	 * Adds an entry drawn with a custom layout, filling its views from maps keyed by view id, and
	 * marks it as coming from the assistant.
	 */
	public void addListElement(int viewId, HashMap<Integer,String> textMap) {
		LazyAdapter.Element e = new LazyAdapter.Element();
		e.view_personalized = viewId;
		e.text_map = textMap;
		e.user = false;
		adapter.add(e);
		last_text = null;
	}
	public void addListElement(int viewId, HashMap<Integer,String> textMap, HashMap<Integer,Integer> iconMap) {
		LazyAdapter.Element e = new LazyAdapter.Element();
		e.view_personalized = viewId;
		e.text_map = textMap;
		e.icon_map = iconMap;
		e.user = false;
		adapter.add(e);
		last_text = null;
	}
	public void addListElement(int viewId, HashMap<Integer,String> textMap, HashMap<Integer,Integer> iconMap, HashMap<Integer,Bitmap> imageMap) {
		LazyAdapter.Element e = new LazyAdapter.Element();
		e.view_personalized = viewId;
		e.text_map = textMap;
		e.icon_map = iconMap;
		e.image_map = imageMap;
		e.user = false;
		adapter.add(e);
		last_text = null;
	}
	
	public void addListElement(int viewId, HashMap<Integer,String> textMap, HashMap<Integer,android.text.Spanned> htmlMap, HashMap<Integer,Integer> iconMap, HashMap<Integer,Bitmap> imageMap) {
		LazyAdapter.Element e = new LazyAdapter.Element();
		e.view_personalized = viewId;
		e.text_map = textMap;
		e.html_map = htmlMap;
		e.icon_map = iconMap;
		e.image_map = imageMap;
		adapter.add(e);
		last_text = null;
	}
	public void addListElement(Viewer viewer) {
		addListElement(viewer, true);
	}
	/**
	 * Stores the inverse of the flag in the element's animated field, so the single-argument
	 * overload passes true and stores false.
	 */
	public void addListElement(Viewer viewer, boolean animation) {
		LazyAdapter.Element e = new LazyAdapter.Element();
		e.viewer = viewer;
		e.animated = !animation;
		adapter.add(e);
		last_text = null;
	}
	/**
	 * Matches by reference and removes only the first matching element, so a Viewer added twice
	 * keeps its second entry.
	 */
	public void removeListElement(Viewer viewer) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).viewer == viewer) {
				adapter.remove(adapter.getItem(i));
				break;
			}
	}

	/**
	 * Does nothing when the last entry was structured or no text has been recorded.
	 */
	public void reprintLastListElement() {
		if (last_text != null)
			addListElement(last_text);
	}
	
	/**
	 * FixingWords.fix must return at least one character, because substring(0, 1) is applied to
	 * it. The list shows the fixed text with its first letter upper-cased and a trailing space,
	 * while the caller gets the fixed text unchanged; "ciao" shows as "Ciao " and returns "ciao".
	 */
	public String addUserText(String text) {
		String ret = FixingWords.fix(text);
		LazyAdapter.Element t = new LazyAdapter.Element();
		String s = ret.substring(0, 1).toUpperCase(Locale.ITALIAN)+ret.substring(1);
		t.text = s + " ";
		t.user = true;
		adapter.add(t);
		return ret;
	}
	
	public Scout getScout() {
		return scout;
	}
	
	private void readPref() {
		Data.initPref(this);
	}
	
	/**
	 * Dispatches on fromWhat: restart does nothing, voice activation greets the user, media button
	 * and start-listen begin listening, a TTS failure offers an install, any other code shows and
	 * speaks msg, and no code starts listening.
	 */
	private void performActionWhenStarted() {
		if (fromWhat == RESTART_VOICE_ACTIVATION) return;
		else if (fromWhat == VOICE_ACTIVATION) {
			if (Data.sensors()) scout.unregisterSensor();
			// nextInt gives 0 to 5: ids 0 to 2 are used as they are, while id 4 with userTitle
			// "signore" becomes "Si, signore?".
			int id = random.nextInt(activation_phrases.length);
			String str;
			if (id < min_arg_activation_phrases)
				str = activation_phrases[id];
			else str = MessageFormat.format(activation_phrases[id], Data.userTitle);
			addListElement(str);
			scout.speakOut(str);
		}
		else if (fromWhat == MEDIA_BUTTON) {
			listenToSpeech();
		}
		else if (fromWhat == START_LISTEN_TO_SPEECH)
			listenToSpeech();
		else if (fromWhat == POPUP_TTS_FAILD) {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	    	alt_bld.setTitle("Attenzione!");
	    	alt_bld.setMessage("E' necessario installare un motore di Text-To-Speech per poter utilizzare Jarvis. Vuoi installarne uno ora?");
	    	alt_bld.setCancelable(false);
	    	alt_bld.setPositiveButton("Si", new DialogInterface.OnClickListener() {
	    		 
	    		  public void onClick(DialogInterface dialog, int which) {
	    			  Intent intent = new Intent(Intent.ACTION_VIEW);
	    			  intent.setData(Uri.parse("market://details?id=com.ivona.tts.voicebeta.ita.ita.giorgio"));
	    			  startActivity(intent);
	    		  }
	    		      });
	    	alt_bld.setNegativeButton("No", new DialogInterface.OnClickListener() {
		    		 
			  public void onClick(DialogInterface dialog, int which) {
				  dialog.cancel();
			  }
			      });
	    	
	    	alt_bld.show();
		}
		else if ((fromWhat != -1) && (fromWhat != MEDIA_BUTTON)) {
			if (Data.sensors()) 
				scout.unregisterSensor();
			// A trailing "[" is shown without the marker but still spoken with it
        	if (msg.endsWith("[")) {
        		addListElement(msg.substring(0, msg.length()-1));
        	}
        	else addListElement(msg);
        	commitListElements();
        	scout.speakOut(msg);
		}
		else listenToSpeech();
	}
	/**
	 * Acquiring and at once releasing a wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on,
	 * and ON_AFTER_RELEASE keeps it lit for a while after release.
	 */
	public void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tag");
		this.wakeLock.acquire();
		this.wakeLock.release();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		foreground = true;
		// A new receiver is registered on every resume; onPause must unregister it, or the next
		// registration would leave the old one behind.
		IntentFilter f = new IntentFilter();
		f.addAction(StartReceive.START);
		rec =  new StartReceive();
		this.registerReceiver(rec, f);
	}
	
	/**
	 * Leaving the screen cancels any recognition in progress and gives the sensor back.
	 */
	public void onPause() {
		super.onPause();
		foreground = false;
		this.unregisterReceiver(rec);
		if (isListening) {
	        speechRecognizer.cancel();
	        isListening = false;
	        if (Data.sensors()) scout.registerSensor();
     	}
	}

	public void onBeginningOfSpeech() {
	}

	public void onBufferReceived(byte[] buffer) {
	}

	public void onEndOfSpeech() {
	}

	/**
	 * Every error hides the plotter and progress bar. No-match adds a "...." user entry and an
	 * apology, network errors get a retry message, and any other error a generic one; each is
	 * added, committed and spoken even when muted.
	 */
	public void onError(int error) {
		isListening = false;
		mPlotterView.startAnimation(fadeOut);
		mPlotterView.setVisibility(View.GONE);
		mProgressView.setVisibility(View.GONE);
		if (error == SpeechRecognizer.ERROR_NO_MATCH) {
			addUserText("....");
			addListElement("Mi spiace, "+Data.userTitle+", ma non ho capito.");
			commitListElements();
			scout.speakOut("Mi spiace, "+Data.userTitle+", ma non ho capito.");
		} else if (error == SpeechRecognizer.ERROR_NETWORK || error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
			addListElement(Data.userTitle+", sembra che ci siano dei problemi di rete. Riprovi tra qualche istante.");
			commitListElements();
			scout.speakOut(Data.userTitle+", sembra che ci siano dei problemi di rete. Riprovi tra qualche istante.[");
		} else {
			addListElement("Ops, questo è imbarazzante. Ho avuto dei problemi, "+Data.userTitle+".");
			commitListElements();
			scout.speakOut("Ops, questo è imbarazzante. Ho avuto dei problemi, "+Data.userTitle+".[");
		}
	}

	public void onEvent(int eventType, Bundle params) {
	}

	public void onPartialResults(Bundle partialResults) {
	}

	public void onReadyForSpeech(Bundle params) {
	}

	/**
	 * Only the first candidate is used, since listenIntent asks for one result; with no results an
	 * empty string is still sent to Thinking.
	 */
	public void onResults(Bundle results) {
    	mPlotterView.startAnimation(fadeOut);
        mPlotterView.setVisibility(View.GONE);
    	mProgressView.setVisibility(View.VISIBLE);
    	isListening = false;

		ArrayList<String> suggestedWords = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		String data;
		if (suggestedWords != null && !suggestedWords.isEmpty())
			data = suggestedWords.get(0);
		else data = "";
		new Thinking(data).execute((Void)null,(Void)null);
		
	}

	/**
	 * Each level update from the recognizer is drawn on the plotter.
	 */
	public void onRmsChanged(float rmsdB) {
		plotterHelper.draw(rmsdB);
	}
	
	/**
	 * Each instance runs once: doInBackground gets the reply from scout.receive, and onPostExecute
	 * on the UI thread commits the list and speaks the reply unless muted.
	 */
	private class Thinking extends AsyncTask<Void, Void, Void> {
		private volatile boolean isRunning=false;
		private String msg;
		private String data;
		public Thinking(String data) {
			this.data = data;
		}
		/**
		 * isRunning is false on the first and only execution, so receive is called exactly once
		 * per task.
		 */
		protected Void doInBackground(Void... params0) {
			if (isRunning==false){ 
				isRunning=true;
				msg = scout.receive(data);
			}
			return null;
		}
		
		/**
		 * A null reply leaves the list uncommitted and says nothing; either way the progress bar
		 * is hidden and the state reset.
		 */
		protected void onPostExecute( Void par ) {
			mProgressView.setVisibility(View.GONE);
			if ((isRunning==true) && (msg!=null)){
	    		commitListElements();
				if (!isMute)
					scout.speakOut(msg);
			}
			msg = null;
			isRunning=false;
		}
		
	}
	
}
