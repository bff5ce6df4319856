package it.evec.jarvis.v2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.youtube.player.YouTubeBaseActivity;

import it.evec.jarvis.Data;
import it.evec.jarvis.EarphonesButton;
import it.evec.jarvis.JarvisNotification;
import it.evec.jarvis.LazyAdapter;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.phone.AnswerPhone;
import it.evec.jarvis.actions.sms.ReadSMSFromNotification;
import it.evec.jarvis.actions.utility.OpenApplications;
import it.evec.jarvis.donate.DonateActivity;
import it.evec.jarvis.drawing.PlotterHelperBackup;
import it.evec.jarvis.faq.FaqActivity;
import it.evec.jarvis.help.HelpActivity;
import it.evec.jarvis.theme.ThemeLoader;
import it.evec.jarvis.utility.FixingWords;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.UIUtility.JTextToSpeech;
import it.evec.jarvis.v2.settings.SettingsCategoriesActivity;
import it.jellyfish.jarvis.ui.flat.BlobView;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.utils.PositionManager;
import it.jellyfish.naturalinteraction.listening.GoogleSpeechRecognizer;
import it.jellyfish.naturalinteraction.listening.RecognitionListener;
import it.jellyfish.naturalinteraction.listening.SpeechRecognizer;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Activity that receives recognizer callbacks (RecognitionListener) and list-building calls from
 * Scout (JarvisListView). The listener and TTS callbacks can arrive off the UI thread, so every
 * list change that redraws is posted to the UI thread through runOnUiThread.
 */
@SuppressLint("NewApi")
public class MainActivity extends YouTubeBaseActivity implements RecognitionListener, JarvisListView {
    // The activity has been launched to restart the voice activation
    @Deprecated
    public static final int RESTART_VOICE_ACTIVATION = 7;
    // The activity has been launched, and it was launched with a phone incoming call
    public static final int INCOMING_CALL = 2;
    // The activity has been launched, and it was launched with a new sms received
    public static final int NEW_SMS = 1;
    // The activity has been launched, and it was launched from byMediaButton
    public static final int MEDIA_BUTTON = 3;

    // The activitity has been launched, and it was launched for camera
    public static final int CAMERA_REQUEST = 4;

    // The activity has been launched for manage the voice activation
    public static final int VOICE_ACTIVATION = 5;

    // The activitiy has been launched for re start listen to speech
    public static final int START_LISTEN_TO_SPEECH = 6;

    // The activity has been launched for stop all the sensors
    public static final int STOP_SENSOR_SERVICE = 8;

    public final static ArrayList<String> msgQueue = new ArrayList<String>();
    /**
     * Built once in initSensorService and reused on every start or stop; the stop intent's
     * "listen" extra is overwritten on each call.
     */
    private Intent stopSensorService, startSensorService;
    /**
     * Held only for an instant in onResume, to wake the screen.
     */
    private PowerManager.WakeLock wakeLock;
    public static final String JARVIS_FROM = "JarvisIntent";
    public static final String JARVIS_MSG = "JarvisMSG";
    public static final String JARVIS_ICON = "JarvisICON";
    private static final String TAG = "JarvisMain";
    /**
     * Created once in onCreate. The button, plotter, pause, error and result handlers all check
     * isListening before they start or stop it.
     */
    SpeechRecognizer speechRecognizer;
    private Scout scout;
    private ImageButton mButtonSpeak;
    private PlotterHelperBackup plotterHelper;
    private SurfaceView mPlotterView;
    private BlobView blobView;
    private ImageView menuButton;
    private ProgressBar mProgressView;
    private RelativeLayout mInserimentoView;
    private ImageView textButton;
    private ImageView muteButton;
    private EditText form;
    private boolean isMute = false;
    private static final int RESULT_SETTINGS = 1;
    private static final int RESULT_LEARN = 2;
    public static final int RESULT_YOUTUBE_ERROR = 3;

    /**
     * Set true in onResume and false in onPause. onNewIntent reads it to decide whether to act at
     * once or leave the work to onResume.
     */
    public static boolean foreground;
    private ListView lv;
    private LazyAdapter adapter;

    /**
     * Latest instance, assigned in onCreate so that code outside the activity can reach it.
     */
    public static MainActivity act;

    private JTextToSpeech tts;
    /**
     * Becomes true only after tts.setListener returns TextToSpeech.SUCCESS in lazyInitTts. Until
     * then speakOut starts a polling monitor thread in place of the utterance callback.
     */
    private volatile boolean ttsHasInit = false;

    /**
     * Backing list passed to every LazyAdapter built in initializeUI, so the conversation survives
     * when the layout is rebuilt.
     */
    private ArrayList<LazyAdapter.Element> elements = new ArrayList<LazyAdapter.Element>();

    /**
     * JARVIS_FROM code of the last processed intent; -1 means no code was given.
     */
    private int fromWhat = -1;
    private String msg;

    /**
     * The first three activation_phrases entries have no {0} placeholder, so indexes below this
     * value are used verbatim and higher ones are formatted with Data.userTitle.
     */
    private static final int min_arg_activation_phrases = 3;
    private static final String[] activation_phrases = {"Si?", "Mi ha chiamato?", "Eccomi!", "Ci sono, {0}.", "Si, {0}?", "Mi dica pure, {0}."};

    private Random random = new Random();

    private boolean firstInit = false;
    private boolean hasIntent = false;
    /**
     * True when the next onResume must run performActionWhenStarted. It is set by onCreate and
     * onNewIntent, and cleared by onResume after running and by onConfigurationChanged.
     */
    private boolean toDo = false;

    /**
     * Static text of the most recent plain-text reply, used by reprintLastListElement. Structured
     * elements set it to null.
     */
    private static String last_text = "Non ho ancora detto niente.";

    /**
     * Lifecycle
     */
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "on create");

        // Check Google Play availability
        checkPlayServices();

        // RGBA_8888 with dithering is set before any layout is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        // Start location manager
        PositionManager.get(this).start();

        // Set the activity instance
        act = this;

        // Load preferences
        readPref();

        // Start Scout -> initialization
        long start = System.currentTimeMillis();
        // The start-up time of Scout.get is measured and logged verbatim.
        scout = Scout.get(this, this);
        long end = System.currentTimeMillis();

        Logger.v("ScoutStartUpTime", String.valueOf(end - start));

        // Reset data
        fromWhat = -1;
        msg = null;

        // Check if a voice recognizer is available
        checkVoiceRecognizer();

        // Create the speech recognizer
        if (speechRecognizer == null) {
            // The ErrorHandler given here does nothing, so a missing recognizer is reported only
            // by checkVoiceRecognizer's dialog and listenToSpeech's catch.
            speechRecognizer = new GoogleSpeechRecognizer(this, this, new SpeechRecognizer.ErrorHandler() {
                @Override
                public void noSpeechRecognizer() {}
            });
            Log.i(TAG, "instanzianting speech recognizer");
        }

        // Set up the tts
        tts = new JTextToSpeech(MainActivity.this);

        // Initialize the ui
        initializeUI();

        // Create/Update the notification
        JarvisNotification.createNotification(this);
        JarvisNotification.updateSMSCallNotificationBar(this);

        // Init the sensor service
        initSensorService();

        // Process the intent arrived
        hasIntent = true;
        processIntent(getIntent());

        // This member variable is used to detect if onResume has to perform a task or not
        firstInit = true;

        // The first onResume after creation will run performActionWhenStarted for the launching
        // intent.
        toDo = true;

        // On a first run the splash screen is shown and this instance finishes, after all
        // initialisation above has already run.
        if (Data.isFirstTime) {
            Intent splash = new Intent(MainActivity.this, SplashActivity.class);
            startActivity(splash);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "on start");
        // The list target is reattached on every start, after onStop has called scout.close.
        scout.setListView(this);
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        this.initializeUI();
        this.commitListElements();
        toDo = false;
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        hasIntent = true;
        toDo = true;

        // Process the new intent coming from the service
        processIntent(intent);

        Log.e(TAG, "New Intent");

        // Update the notification bar icon: if needed, change it
        JarvisNotification.createNotification(this);
        JarvisNotification.updateSMSCallNotificationBar(this);

        // This check is necessary for understand if the onResume is called at the
        // beginning of the application life cycle.

        // If the activity is already running, check if the listner is started,
        // in order to start listening again
        if (foreground) {

            Log.e(TAG, "performactionwhenstarted 1");
            performActionWhenStarted();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        Log.e(TAG, "on resume");

        // Init related to the settings 
        if (SettingsCategoriesActivity.isDestroyed) {
            // The settings screen sets this flag when it is destroyed, so the UI is rebuilt to
            // pick up theme and layout changes.
            Log.i(TAG, "on resume init");
            initializeUI();
            commitListElements();
            SettingsCategoriesActivity.isDestroyed = false;
        }

        // Acquire a wakelock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
        // keeps it lit for a while after the immediate release. The lock itself is never held.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tag");
        wakeLock.acquire();
        wakeLock.release();

        // Dismiss the keyguard while the activity is shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Must be set before performActionWhenStarted so that a following onNewIntent takes the
        // immediate path.
        foreground = true;

        // "Launch" the onNewIntent, but start the method immediatly
        Log.v(TAG, "toDo: " + toDo);
        // Runs the action stored by onCreate or onNewIntent once. Example: a launch with
        // JARVIS_FROM = VOICE_ACTIVATION greets the user here.
        if (toDo) {
            Log.i(TAG, "performactionwhenstarted 2");
            performActionWhenStarted();
            toDo = false;
        }

        Scout.get().onResume();
    }

    @Override
    public void onPause() {

        Log.e(TAG, "on pause");

        super.onPause();
        foreground = false;

        // If the user presses the home button, the listener will be stopped
        if (speechRecognizer.isListening()) {
            // Listening stops when the activity leaves the screen, and SensorService is started
            // again in its place. If the recognizer was idle, the service is left as it is.
            speechRecognizer.stopListening();

            // Restart the sensor service
            startSensorService();
        }
        Scout.get().onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "on stop");
        EasyTracker.getInstance(this).activityStop(this);
        // Scout is closed on every stop; onStart attaches the list again.
        scout.close();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "on destroy");
        // The TTS engine and the recognizer are released before the activity is torn down.
        tts.onDestroy();

        speechRecognizer.stopListening();
        firstInit = false;
        PositionManager.get(this).onDestroy();

        super.onDestroy();
    }

    /**
     * Menu creation
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // From Honeycomb on no options menu is created; the show_menu button opens a PopupMenu
        // with the same handler instead.
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {

            return false;
        } else {

            getMenuInflater().inflate(R.menu.main_activity_action, menu);
            return super.onCreateOptionsMenu(menu);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Shared by the options menu and the PopupMenu in initializeUI, so a new item must be
        // handled here for both.
        switch (item.getItemId()) {
        case R.id.menu_settings: {
            Intent i = new Intent(this, SettingsCategoriesActivity.class);
            startActivityForResult(i, RESULT_SETTINGS);
            break;
        }

        case R.id.help: {

            // Stops SensorService without scheduling listening before help is opened.
            stopSensorService(false);

            Intent intent = new Intent(MainActivity.this, HelpActivity.class);
            startActivity(intent);
            break;
        }

        case R.id.action_edit:
            this.actionEdit();
            break;

        case R.id.action_mute:
            this.actionMute();
            break;

        case R.id.purchase:

            Intent intent = new Intent(MainActivity.this, DonateActivity.class);
            startActivity(intent);

            break;

        case R.id.faq:

            Intent faq = new Intent(MainActivity.this, FaqActivity.class);
            startActivity(faq);

            break;

        case R.id.close_app:

            // Stops SensorService without listening, so nothing runs in the background after the
            // activity finishes.
            stopSensorService(false);

            finish();
            break;

        }

        // Every item is reported as handled, including ids not matched above.
        return true;
    }

    private void actionEdit() {
        // Toggles the typed-input panel. Showing it also focuses the field and forces the soft
        // keyboard open.
        if (mInserimentoView.getVisibility() == View.VISIBLE) {
            mInserimentoView.setVisibility(RelativeLayout.GONE);
        } else {
            mInserimentoView.setVisibility(RelativeLayout.VISIBLE);
            form.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void actionMute() {
        String s;

        // Switch on the icon
        if (isMute) {

            // The icon is chosen from the old isMute value, so it shows the state being switched
            // to (volume on when unmuting).
            if (FlatUI.isFlat()) muteButton.setImageResource(R.drawable.ic_action_volume_on_black);
            else muteButton.setImageResource(R.drawable.ic_action_volume_on);
            s = "Jarvis ora parlerà!";

        } else {

            if (FlatUI.isFlat()) muteButton.setImageResource(R.drawable.ic_action_volume_muted_black);
            else muteButton.setImageResource(R.drawable.ic_action_volume_muted);
            s = "Jarvis muto!";
        }

        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
        // Flips the flag. Only Thinking.onPostExecute reads it, so muting suppresses the spoken
        // reply but not the text.
        isMute = isMute ? false : true;
    }

    private void checkVoiceRecognizer() {

        PackageManager pm = getPackageManager();
        // Counts the activities that can handle RecognizerIntent.ACTION_RECOGNIZE_SPEECH. With
        // none installed, a dialog offers to open the store page of the voice search app.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {

            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

            alt_bld.setTitle("Attenzione!");
            alt_bld.setMessage("E' necessario installare la Ricerca Vocale di Google per poter utilizzare Jarvis. Vuoi installarla ora?");
            // The dialog can only be closed through one of its buttons.
            alt_bld.setCancelable(false);

            alt_bld.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.google.android.voicesearch"));
                    startActivity(intent);
                }
            });

            alt_bld.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alt_bld.show();
        }
    }

    /**
     * Speech recognition 
     */

    /**
     * Start listen to speech method when a start listen to speech intent is launched
     */
    private void startListenWithIntent() {
        Log.i(TAG, "stop sensori vero, da startListenWith");
        // Stops SensorService with listen=1, which also schedules listenToSpeech 100 ms later on
        // the main thread.
        stopSensorService(true);
    }

    /**
     * Initialize sensor service 
     */
    private void initSensorService() {

        // Both intents target SensorService and differ only in the CMD extra (START or STOP).
        // startSensorService and stopSensorService depend on them, so they must run after
        // onCreate.
        startSensorService = new Intent(this, it.evec.jarvis.v2.SensorService.class);
        startSensorService.putExtra(SensorService.CMD, SensorService.START);

        stopSensorService = new Intent(this, it.evec.jarvis.v2.SensorService.class);
        stopSensorService.putExtra(SensorService.CMD, SensorService.STOP);
    }

    /**
     * Wrapper to start immediately the sensor service
     */
    private void startSensorService() {
        startService(startSensorService);
    }

    /**
     * Stop the sensor service
     */
    private void stopSensorService(boolean startListen) {
        // 1 asks for listening and 0 does not. The same Intent object is reused, so this value
        // replaces the one from the previous call.
        stopSensorService.putExtra("listen", startListen ? 1 : 0);
        startService(stopSensorService);

        if (startListen) {

            // Start listen to speech after a short delay
            final Handler handler = new Handler(Looper.getMainLooper());
            // The Handler is bound to the main looper. Listening starts 100 ms
            // after the stop command is sent.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listenToSpeech();
                }
            }, 100);
        }

    }

    /**
     * This speak out method is used when needed to speak out something
     */
    public void speakOut(String msg) {
        // A message made of "[" alone is not spoken; it just hands control back to SensorService.
        if (msg.compareTo("[") == 0) {

            startSensorService();

        } else {
            // A trailing "[" means no listening after the speech. Example: "Ciao[" gives
            // listen=false, "Ciao" gives true. Only the monitor thread below reads this flag.
            final boolean listen = !msg.endsWith("[");

            // Tries to register the utterance listener on first use. If registration still fails,
            // completion is detected by polling.
            if (!ttsHasInit) {
                this.lazyInitTts();

                if (!ttsHasInit) {
                    final boolean needListen = listen;
                    // Fallback when there is no utterance callback. It waits 500 ms so speech can
                    // start, then polls isSpeaking every 200 ms. Afterwards it either starts
                    // listening again or restarts SensorService, following the "[" flag.
                    Thread monitor = new Thread("TTS Monitor") {
                        @Override
                        public void run() {
                            Log.i(TAG, "MONITOR!!!");
                            try {
                                Thread.sleep(500);
                                while (tts.isSpeaking())
                                    Thread.sleep(200);

                                if (needListen) {
                                    Log.i(TAG, "speak out restart Listent");
                                    startListenWithIntent();
                                } else
                                    startSensorService();
                            } catch (InterruptedException e) {
                                Log.v(TAG, "" + e);
                            }
                        }
                    };
                    monitor.start();
                }
            }

            // The message is passed unchanged, including any trailing "[".
            tts.speakOut(msg);
        }
    }

    private void lazyInitTts() {
        // Set the utterance listener in order to know when the tts has finished, and then
        // restart the listener intent
        int ris = tts.setListener(new JTextToSpeech.TtsListener() {
            @Override
            public void onUtteranceCompleted(String utteranceId) {
                // Ignored while the recognizer is already listening. The utterance id "end"
                // returns control to SensorService; any other id asks for listening again.
                if (speechRecognizer.isListening()) return;
                else if (utteranceId.compareTo("end") != 0) {
                    Log.i(TAG, "lazy init start listen to speech");

                    // Relaunches this activity with SINGLE_TOP, so the running instance gets
                    // onNewIntent with START_LISTEN_TO_SPEECH. performActionWhenStarted routes
                    // that code to startListenWithIntent.
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    intent.putExtra(MainActivity.JARVIS_FROM, MainActivity.START_LISTEN_TO_SPEECH);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    MainActivity.this.startActivity(intent);
                } else {
                    startSensorService();
                }
            }
        });

        // ttsHasInit stays false on any other return value, so speakOut keeps retrying and falls
        // back to the monitor thread.
        if (ris == TextToSpeech.SUCCESS) {
            ttsHasInit = true;
        }
    }

    /**
     * Ui methods
     */
    private void initializeUI() {

        // The whole view tree is replaced here, so every view field below must be looked up again
        // and every listener set again. This is why the method is safe to call again after
        // configuration or settings changes.
        if (FlatUI.isFlat()) setContentView(R.layout.activity_main_flat);
        else setContentView(R.layout.activity_main);

        mButtonSpeak = (ImageButton) findViewById(R.id.imageButton1);
        mButtonSpeak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                System.out.println("click");
                System.out.println(speechRecognizer.isListening());
                // The button toggles listening. Stopping restarts SensorService. Starting first
                // stops any speech in progress, then stops SensorService with listening requested.
                if (speechRecognizer.isListening()) {
                    speechRecognizer.stopListening();
                    updateUIEndSpeech();
                    startSensorService();
                } else {

                    if (tts.isSpeaking()) tts.stop();
                    stopSensorService(true);
                }
            }
        });

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ComponentName eventReceiver = new ComponentName(this, EarphonesButton.class);
        // Registered again on every UI rebuild, so headset button events go to EarphonesButton.
        am.registerMediaButtonEventReceiver(eventReceiver);

        // Init the list
        lv = (ListView) findViewById(R.id.listView1);

        // Always-scroll transcript mode with stack-from-bottom keeps the newest message visible,
        // as in a chat.
        lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        lv.setStackFromBottom(true);
        // A new adapter wraps the same elements list, so earlier messages reappear after a
        // rebuild.
        adapter = new LazyAdapter(MainActivity.this, elements);

        lv.setAdapter(adapter);

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Each data change jumps to the last row; with an empty adapter the index is -1.
                lv.setSelection(adapter.getCount() - 1);
            }
        });

        // Set background
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.background_main_activity);

        ThemeLoader tl = ThemeLoader.getThemeLoader();
        // Themes are copied out of the assets and the selected theme is loaded on every UI build,
        // before its drawable is used as the background.
        tl.copyAllThemes(this.getAssets(), Data.themesAbsolutePath);
        tl.loadTheme(Data.themeFolder, this.getAssets());

        if (FlatUI.isFlat()) layout.setBackgroundColor(FlatUI.getBackgroundColor());
        else layout.setBackgroundDrawable(tl.getGeneralDrawable());
        layout.invalidate();

        // A user-chosen background overrides both the flat colour and the theme drawable.
        if (Data.user_background != null) {

            layout.setBackgroundDrawable(Data.user_background);
            layout.invalidate();
        }

        mPlotterView = (SurfaceView) findViewById(R.id.plotter);
        plotterHelper = new PlotterHelperBackup(mPlotterView);
        // Tapping the waveform while listening cancels recognition and restarts SensorService;
        // when not listening it does nothing.
        mPlotterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (speechRecognizer.isListening()) {
                    mPlotterView.setVisibility(View.GONE);
                    speechRecognizer.stopListening();
                    startSensorService();
                }
            }
        });

        blobView = (BlobView) findViewById(R.id.plotter1);
        mProgressView = (ProgressBar) findViewById(R.id.progressBar);
        mInserimentoView = ((RelativeLayout) findViewById(R.id.hand_text));
        form = (EditText) findViewById(R.id.text);
        form.setImeActionLabel("Vai", KeyEvent.KEYCODE_ENTER);
        form.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only an Enter key-down is consumed; other keys and key-up events are passed on
                // to the default handling.
                boolean consumed = true;

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:

                        // The field is cleared before the task starts, and an empty field is
                        // submitted too. The progress bar stays visible until
                        // Thinking.onPostExecute hides it.
                        String data = form.getText().toString();
                        form.setText("");
                        if (data != null) {
                            mProgressView.setVisibility(View.VISIBLE);
                            new Thinking(data).execute(null, null);
                        }
                        break;

                    default:
                        consumed = false;
                        break;
                    }
                } else {
                    consumed = false;
                }

                return consumed;
            }
        });

        ImageButton send_text = (ImageButton)findViewById(R.id.button_send_text);
        send_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same submission path as the Enter key: take the text, clear the field, show
                // progress and run a Thinking task.
                String data = form.getText().toString();
                form.setText("");
                if (data != null) {
                    mProgressView.setVisibility(View.VISIBLE);
                    new Thinking(data).execute(null, null);
                }

            }
        });

        if (!FlatUI.isFlat()) ((TextView) findViewById(R.id.jarvis_nome)).setTypeface(Data.stdFont);

        menuButton = (ImageView) findViewById(R.id.show_menu);
        // Below Honeycomb the button gets no listener, and the options menu from
        // onCreateOptionsMenu is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(MainActivity.this, v);

                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.main_activity_action_small, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // Popup items go through the options-menu handler, so both menus
                            // behave the same.
                            return onOptionsItemSelected(item);
                        }
                    });

                    popup.show();
                }
            });
        }

        muteButton = (ImageView) findViewById(R.id.show_mute);
        muteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                actionMute();

            }
        });

        textButton = (ImageView) findViewById(R.id.show_write);
        textButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                actionEdit();

            }
        });

        final AdView adView = (AdView)findViewById(R.id.adView);
        // The ad request is built and loaded on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        });
    }

    /**
     * Reads the caller type and the message carried by the intent.
     */
    private void processIntent(Intent intent) {
        // Reset data
        fromWhat = -1;
        // Both values are reset first, so an intent without JARVIS_FROM leaves fromWhat at -1 and
        // msg at null.
        msg = null;

        // Conditional control on the intent coming from the service
        if (intent.hasExtra(JARVIS_FROM)) fromWhat = intent.getIntExtra(JARVIS_FROM, -1);
        // The message is read only when a code is present. Example: JARVIS_FROM = NEW_SMS with
        // JARVIS_MSG set gives fromWhat 1 and msg set to that text.
        if (fromWhat != -1) msg = intent.getStringExtra(JARVIS_MSG);
    }

    /**
     * Listen to speech
     */
    public synchronized void listenToSpeech() {
        Log.i(TAG, "listenTo Speech");
        // The listening UI is shown before startListening, so the catch below must hide it again
        // when no recognizer activity exists.
        updateUIStartSpeech();
        try {
            Log.i(TAG, "listenTo Speech start listening");
            speechRecognizer.startListening();
        } catch (ActivityNotFoundException a) {

            // A missing recognizer activity restores the idle UI and shows an install hint instead
            // of crashing.
            updateUIEndSpeech();
            new AlertDialog.Builder(this).setMessage("Devi installare Ricerca Vocale di Google per poter utilizzare Jarvis. Puoi scaricarlo gratuitamente dallo store.").show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.v(TAG, "Chiamata per " + requestCode + " con risultato: " + resultCode);
        // RESULT_SETTINGS and RESULT_LEARN are request codes. After settings, preferences are read
        // again and SensorService is told to reload them.
        if (requestCode == RESULT_SETTINGS) {
            readPref();

            // Update the sensor service settings
            Intent updateSensors = new Intent(this, SensorService.class);
            updateSensors.putExtra(SensorService.CMD, SensorService.RELOAD);
            startService(updateSensors);
        } else if (requestCode == RESULT_LEARN) {
            startSensorService();
        } else if (requestCode == 1337) {

            // Result of a camera launch that uses OpenApplications.imagePath. When the result has
            // no data URI, the file at that path is used.
            System.out.println("image result");
            if (resultCode == RESULT_OK) {

                System.out.println("result ok");

                Uri uri = null;
                if (data != null) {

                    uri = data.getData();
                    System.out.println("uri");
                }

                // Fallback to the stored capture path when the result carried no URI.
                if (uri == null) {
                    if (OpenApplications.imagePath != null) {
                        uri = Uri.fromFile(new File(OpenApplications.imagePath));
                    }
                }

                // The parent folder of the capture path is created if it does not exist, before
                // the media scanner is told about the file.
                if (OpenApplications.imagePath != null) {
                    File file = new File(OpenApplications.imagePath).getParentFile();
                    if(file != null && !file.exists())
                        file.mkdirs();
                }

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(uri);
                sendBroadcast(mediaScanIntent);
            }
        } else if (requestCode == 14390) {

            // A successful result of this request sets a boolean flag in the default shared
            // preferences.
            if (resultCode == RESULT_OK) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("EvernoteLogin", true);
                editor.apply();
            }
        }
    }

    /**
     * Animated part of the listview 
     */
    public void commitListElements() {
        // Must run on the UI thread. The adapter is committed and notified, and the scroll to the
        // last row is posted so it runs after the list has laid out the new rows.
        adapter.commit();
        adapter.notifyDataSetChanged();
        lv.invalidate();
        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    public void addListElement(String text) {
        // The text is only added here, not committed; callers such as performActionWhenStarted and
        // onError call commitListElements afterwards.
        last_text = text;
        adapter.addElement(text);
    }

    @Override
    public void addListElement(int view_id, HashMap<Integer, String> text_map) {
        // Builds a non-user element with a custom layout id and a map of texts keyed by view id,
        // then commits it on the UI thread.
        final LazyAdapter.Element e = new LazyAdapter.Element();
        e.view_personalized = view_id;
        e.text_map = text_map;
        e.user = false;
        adapter.add(e);

        // Structured elements cannot be reprinted as text, so reprintLastListElement does nothing
        // until the next plain-text reply.
        last_text = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commitListElements();
            }
        });
    }

    @Override
    public void addListElement(int view_id, HashMap<Integer, String> text_map, HashMap<Integer, Integer> icon_map) {
        final LazyAdapter.Element e = new LazyAdapter.Element();
        e.view_personalized = view_id;
        e.text_map = text_map;
        e.icon_map = icon_map;
        e.user = false;
        adapter.add(e);

        last_text = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commitListElements();
            }
        });
    }

    @Override
    public void addListElement(int view_id, HashMap<Integer, String> text_map, HashMap<Integer, Integer> icon_map, HashMap<Integer, Bitmap> image_map) {
        final LazyAdapter.Element e = new LazyAdapter.Element();
        e.view_personalized = view_id;
        e.text_map = text_map;
        e.icon_map = icon_map;
        e.image_map = image_map;
        e.user = false;
        adapter.add(e);

        last_text = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commitListElements();
            }
        });
    }

    @Override
    public void addListElement(int view_id, HashMap<Integer, String> text_map, HashMap<Integer, Spanned> html_map, HashMap<Integer, Integer> icon_map, HashMap<Integer, Bitmap> image_map) {
        final LazyAdapter.Element e = new LazyAdapter.Element();
        e.view_personalized = view_id;
        e.text_map = text_map;
        e.html_map = html_map;
        e.icon_map = icon_map;
        e.image_map = image_map;
        e.user = false;
        adapter.add(e);

        last_text = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commitListElements();
            }
        });
    }

    @Override
    public void addListElement(Viewer viewer) {
        final LazyAdapter.Element e = new LazyAdapter.Element();
        e.viewer = viewer;
        adapter.add(e);

        last_text = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commitListElements();
            }
        });
    }

    @Override
    public void addListElement(Viewer viewer, boolean animation) {
        final LazyAdapter.Element e = new LazyAdapter.Element();
        e.viewer = viewer;
        // animated stores the negation of the argument, so passing true stores false.
        e.animated = !animation;
        adapter.add(e);

        last_text = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commitListElements();
            }
        });
    }

    @Override
    public void removeListElement(Viewer viewer) {
        int index = -1;

        // Linear search by identity (==); only the first matching element is removed, and an
        // unknown viewer leaves the list unchanged.
        for(int i=0; i<adapter.getCount(); i++) {
            LazyAdapter.Element e = adapter.getItem(i);

            if(e.viewer == viewer) {
                index = i;
                break;
            }
        }

        if(index != -1) {
            this.adapter.remove(this.adapter.getItem(index));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commitListElements();
                }
            });
        }
    }

    @Override
    public void reprintLastListElement() {
        // Adds the last plain-text reply again without committing it. Nothing happens when the
        // last element added was structured.
        if(last_text != null) addListElement(last_text);
    }

    @Override
    public String addUserText(String text) {
        // Returns the corrected text for Scout, while the list shows a display variant. Example:
        // "ciao mondo" is shown as "Ciao mondo " and "ciao mondo" is returned.
        String ret = FixingWords.fix(text);
        LazyAdapter.Element t = new LazyAdapter.Element();
        // Only text longer than one character is capitalised, using the Italian locale. A trailing
        // space is always appended, so "" is shown as " ".
        t.text = (ret.length() > 1 ? ret.substring(0, 1).toUpperCase(Locale.ITALIAN)+ret.substring(1): ret)+" ";
        t.user = true;
        t.animated = false;
        adapter.add(t);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commitListElements();
            }
        });

        // The returned value has neither the capital letter nor the trailing space.
        return ret;
    }

    /**
     * Scout
     */
    public Scout getScout() {
        return scout;
    }

    /**
     * Preferences
     */
    private void readPref() {
        Data.initPref(this);
    }

    /**
     * Action Intent & Action started
     */
    private void performActionWhenStarted() {
        Log.v(TAG, "performActionWhenStarted" + fromWhat);
        Log.v(TAG, "performActionWhenStarted voice act" + (fromWhat == VOICE_ACTIVATION));
        Log.v(TAG, "performActionWhenStarted  media" + (fromWhat == MEDIA_BUTTON));
        Log.v(TAG, "performActionWhenStarted  stopSensor" + (fromWhat == STOP_SENSOR_SERVICE));
        Log.v(TAG, "performActionWhenStarted  start listen to " + (fromWhat == START_LISTEN_TO_SPEECH));

        // The activity has been launched to stop all the sensors, reset everything
        if (fromWhat == STOP_SENSOR_SERVICE) {
            // Stops SensorService without listening and closes the activity.
            Log.v(TAG, "Stop ai sensori");
            stopSensorService(false);
            finish();
        }

        // Nothing to do when the voice activation has to be restarted
        else if (fromWhat == RESTART_VOICE_ACTIVATION) {
        }

        // The trigger has ben the voice activation
        else if (fromWhat == VOICE_ACTIVATION) {

            // Background detection is stopped; listening resumes only once the greeting has been
            // spoken.
            stopSensorService(false);

            // nextInt(6) picks from 0 to 5. Example: 4 selects "Si, {0}?", which is formatted with
            // Data.userTitle, while 1 is used verbatim.
            int id = this.random.nextInt(activation_phrases.length);
            String str;

            if(id < min_arg_activation_phrases) str = activation_phrases[id];
            else str = MessageFormat.format(activation_phrases[id], Data.userTitle);

            addListElement(str);
            commitListElements();
            // Scout is told the greeting so it knows what was last said.
            scout.setLastWords(str);

            speakOut(str);
        }

        // The trigger was "something" else, and it is not a media button
        else if (fromWhat != MEDIA_BUTTON && fromWhat != START_LISTEN_TO_SPEECH && (fromWhat != -1 && fromWhat != MEDIA_BUTTON)) {

            // Reached for any code other than -1, MEDIA_BUTTON, START_LISTEN_TO_SPEECH and the
            // codes handled above (for example INCOMING_CALL or NEW_SMS). msg must be non-null
            // here.
            Log.i(TAG, "!media button");

            stopSensorService(false);

            // For calls, the AnswerPhone action is made Scout's current action and receives the
            // caller text. Its own message replaces msg before it is shown and spoken.
            if (fromWhat == INCOMING_CALL) {

                // If the call is an incoming call, we match the scout with the action
                AnswerPhone answer = scout.getAnswerPhone();
                scout.setAction(answer);
                answer.setIncomingCaller(msg);

                msg = answer.getMsg();
            } else if (fromWhat == NEW_SMS) {
                // The SMS reader becomes the current action only when the preference asks to read
                // SMS; otherwise the notification text is just shown and spoken.
                if (Data.askReadSMS()) {
                    ReadSMSFromNotification reader = scout.getReadSMS();
                    reader.setAskRead();
                    scout.setAction(reader);
                }
            }

            // The "[" marker is removed for display only; the spoken text keeps it so speakOut
            // skips listening.
            if (msg.endsWith("[")) addListElement(msg.substring(0, msg.length() - 1));
            else addListElement(msg);
            commitListElements();

            // Words made only of digits and longer than two characters are rewritten by
            // GetReadablePhoneNumber; whitespace collapses to single spaces. Example: "chiama
            // 3331234 ora" converts only the middle token, "12" stays as it is, and "123[" is kept
            // because of the marker.
            String[] split = msg.split("\\s+");
            StringBuffer tmp = new StringBuffer();
            for (int index = 0; index < split.length; index++) {
                if (split[index].matches("[0-9]+") && split[index].length() > 2) {
                    tmp.append(BasicAction.GetReadablePhoneNumber(split[index]));
                } else
                    tmp.append(split[index]);
                if (index < split.length - 1) tmp.append(" ");
            }

            msg = tmp.toString();

            speakOut(msg);

            Log.i(TAG, "Speak out from perfoAction");

        }

        else {

            Log.i(TAG, "startListen with int from perfomAction");

            // Here fromWhat is -1, MEDIA_BUTTON or START_LISTEN_TO_SPEECH. Only the last two start
            // listening.
            if (fromWhat != -1) {
                startListenWithIntent();
            }
        }
    }

    /**
     * Voice-Recognition
     */
    @Override
    public void onEndOfSpeech() {}

    @Override
    public synchronized void onError(int error) {

        // Stops the recognizer, restores the idle UI and hides the progress bar, then reports the
        // error according to its SpeechRecognizer error code.
        speechRecognizer.stopListening();

        Log.i(TAG, "errore!!!!");
        updateUIEndSpeech();
        mProgressView.setVisibility(View.GONE);

        // Risultato: Non ha capito
        if (error == android.speech.SpeechRecognizer.ERROR_NO_MATCH) {

            // "...." stands in for the user's turn so the apology below appears as a reply.
            addUserText("....");
            addListElement("Mi spiace, " + Data.userTitle + ", ma non ho capito.");
            commitListElements();

            // The spoken copy ends in "[", so the monitor path does not start listening again
            // after an error message.
            speakOut("Mi spiace, " + Data.userTitle + ", ma non ho capito.[");
        }
        // Errore: rete
        else if (error == android.speech.SpeechRecognizer.ERROR_NETWORK || error == android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {

            addListElement("" + Data.userTitle + ", sembra che ci siano dei problemi di rete o con il microfono. Riprovi tra qualche istante.");
            commitListElements();

            speakOut("" + Data.userTitle + ", sembra che ci siano dei problemi di rete o con il microfono. Riprovi tra qualche istante.[");
        }
        //Errore: Microfono
        else if (error == android.speech.SpeechRecognizer.ERROR_AUDIO) {

            addListElement(Data.userTitle + ", sembra che ci siano dei problemi con il microfono.");
            commitListElements();

            speakOut(Data.userTitle + ", sembra che ci siano dei problemi con il microfono.[");
        } else {

            // Other errors are only written to the list, not spoken, and SensorService is
            // restarted at once.
            addListElement("Ho avuto dei problemi, " + Data.userTitle + ". Controlli la rete internet, o che non ci sia qualche altra app che sta usando il microfono.");
            commitListElements();

            startSensorService();
        }
    }

    @Override
    public void onResults(Bundle results) {

        // Listening stops as soon as results arrive, before the TTS listener is registered for the
        // reply.
        speechRecognizer.stopListening();

        // Registers the utterance listener again on every result, so the relaunch-to-listen
        // callback is in place before the reply is spoken.
        lazyInitTts();

        updateUIEndSpeech();
        mProgressView.setVisibility(View.VISIBLE);
        // "results_recognition" is the SpeechRecognizer.RESULTS_RECOGNITION key. Only the top
        // candidate is used, and an empty or missing list sends "" to Scout.
        ArrayList<String> suggestedWords = results.getStringArrayList("results_recognition");
        String data;

        if (suggestedWords != null && !suggestedWords.isEmpty()) {
            data = suggestedWords.get(0);
        } else {
            data = "";
        }

        Log.i(TAG, "onresults!!!! " + data);
        // Scout processes the text off the UI thread, and the reply is handled in
        // Thinking.onPostExecute.
        new Thinking(data).execute(null, null);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {}

    /**
     * Rms Listener in order to draw something while the user talks
     */
    @Override
    public void onRmsChanged(float rmsdB) {

        // The input level drives either the flat blob or the classic plotter, the same views
        // updateUIStartSpeech shows.
        if (FlatUI.isFlat()) blobView.update(rmsdB);
        else plotterHelper.draw(rmsdB);

        // Stop listening while Jarvis is speaking
        if (tts.isSpeaking()) speechRecognizer.stopListening();
    }

    /**
     * Restores the idle microphone button and hides the level view; in the flat UI the blob is
     * also reset to 0.
     */
    private void updateUIEndSpeech() {
        if (FlatUI.isFlat()) {
            mButtonSpeak.setBackgroundResource(R.drawable.main_button_background);
            mButtonSpeak.setImageResource(R.drawable.big_microphone);

            blobView.update(0.f);
            blobView.setVisibility(View.GONE);
        } else
            mPlotterView.setVisibility(View.GONE);
    }

    /**
     * Shows the active button style and makes the level view that onRmsChanged updates visible.
     */
    private void updateUIStartSpeech() {
        if (FlatUI.isFlat()) {
            mButtonSpeak.setBackgroundDrawable(FlatUI.getBottonResource());
            mButtonSpeak.setImageResource(R.drawable.big_microphone_white);

            blobView.setVisibility(View.VISIBLE);
        } else
            mPlotterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity, without any other handling.
        finish();
    }

    /**
     * One-shot task per input. doInBackground calls scout.receive off the UI thread, and
     * onPostExecute shows the result on the UI thread. A new instance is created for every
     * submission.
     */
    private class Thinking extends AsyncTask<Void, Void, Void> {

        /**
         * data is the user text; msg is Scout's reply, which shadows the activity's msg field
         * inside this class.
         */
        private String data, msg;
        private volatile boolean isRunning = false;

        public Thinking(String data) {
            this.data = data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Guards against a second receive on the same instance; the flag is cleared in
            // onPostExecute.
            if (!this.isRunning) {
                this.isRunning = true;
                msg = scout.receive(data);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void par) {
            // Only the progress bar is hidden when scout.receive returned null. When muted, speech
            // is skipped, but any activity prepared by Scout is still launched.
            mProgressView.setVisibility(View.GONE);
            // Only a completed receive with a non-null reply commits the list, speaks the reply
            // and launches what Scout prepared.
            if (this.isRunning && msg != null) {
                commitListElements();

                if (!isMute) {
                    speakOut(msg);
                }
                // Called after speakOut has started, so any activity Scout prepared opens while
                // the reply is being spoken.
                scout.performActivityLanch(MainActivity.this);
            }
            // Both values are reset so this instance holds no reply after it finishes.
            msg = null;
            this.isRunning = false;
        }

    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Returns true only when Play Services report SUCCESS. Otherwise a dialog is shown and false
     * is returned.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable errors show the Play Services resolution dialog with request code 9000.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {

                // Unrecoverable errors show a notice that cannot be cancelled, and the app goes on
                // without Play Services.
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

                alt_bld.setTitle("Attenzione!");
                alt_bld.setMessage("Sembra che tu non abbia installato i Google Play Services. Jarvis li utilizza in alcune situazioni, come per conoscere la tua attuale posizione. Quindi, non possiamo garantire la perfetta funzionalité dell'applicazione.");
                alt_bld.setCancelable(false);

                alt_bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alt_bld.show();

                return false;
            }
            return false;
        }
        return true;
    }

}
