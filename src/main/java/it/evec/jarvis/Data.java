/*
 * Holds the app's settings as static fields and answers which behaviours are on for the current
 * mode. initPref copies SharedPreferences into the fields, rebuilds the notification and samples
 * wired-headset and network state, so it must run before the query methods mean anything. Each
 * query takes the hands-free value first. Otherwise it takes the headset value when differentHS
 * and HeadSet are both true, and the plain value when they are not. The ask, read and reply
 * queries return false while Internet is down and noInternetNotification is set. setHandsFree
 * persists the mode and restarts the sensor service.
 */
package it.evec.jarvis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import it.evec.jarvis.v2.SensorService;
import it.jellyfish.jarvis.ui.flat.FlatUI;

import java.io.File;

public class Data {
    public static boolean isFirstTime;
	public static String userName = "Mario";
	public static String userTitle = "Signore";
	public static String Jarvis = "Jarvis";
	public static String JarvisPronuncia = "Giarvis";
	public static String JarvisLow = "jarvis";
	public static final String[] JarvisMis = {"jarvis", "jervis", "davis", "cialis", "yarvis", "lavis"};
	public static boolean startOnBoot = true;
	public static boolean noInternetNotification = true;
    public static boolean shortText = true;

    /**
     * These eight sensor flags are volatile, so a write by initPref on one thread is seen by
     * readers on another; the other flags below have no such guarantee.
     */
    private static volatile boolean voiceSensor = false;
    private static volatile boolean proximitySensor = false;
    private static volatile boolean shakeSensor = false;
    private static volatile boolean sphinxSensor = false;
    private static volatile boolean voiceSensorHF = true;
    private static volatile boolean proximitySensorHF = true;
    private static volatile boolean shakeSensorHF = true;
    private static volatile boolean sphinxSensorHF = true;
	/**
	 * These are only defaults: initPref overwrites every one, and it forces the answer-call and
	 * speakerphone flags to false in all three modes.
	 */
	private static boolean notifySMS = true;
	private static boolean askReadSMS = false;
	private static boolean askReplySMS = true;
	private static boolean askAnwserCall = true;
	private static boolean askAnswerCallSpeakphone = false;
	private static boolean differentHS = false;
	private static boolean notifySMSHS = true;
	private static boolean askReadSMSHS = false;
	private static boolean askReplySMSHS = true;
	private static boolean askAnwserCallHS = true;
	private static boolean askAnswerCallSpeakphoneHS = false;
    private static boolean notifySMSHF = true;
    private static boolean askReadSMSHF = true;
    private static boolean askReplySMSHF = true;
    private static boolean askAnwserCallHF = true;
    private static boolean askAnswerCallSpeakphoneHF = true;

    /**
     * Refreshed by initPref from AudioManager.isWiredHeadsetOn and afterwards by
     * HeadsetStateReceiver on plug broadcasts.
     */
    public static boolean HeadSet = false;
    public static boolean Internet = true;
    private static boolean disableSound = true;

    public static BitmapDrawable user_background;
    public static Bitmap user_picture;
    public static Typeface stdFont;

    public enum NotificationBarStatus {NO, CANCELLABILE, SI}
    public static NotificationBarStatus notificationBar;
    public enum ReReadSMS {NO, CHIEDI, SEMPRE};
    public static ReReadSMS reReadSMS;
    public static boolean ToDoLocationStarted;
    /**
     * Both paths are computed once, when the class loads, from the external storage directory at
     * that moment.
     */
    public static final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/JarvisFiles/";
    public static final String themesAbsolutePath = Environment.getExternalStorageDirectory() + File.separator + "Jarvis_themes";
    public static float voicePitch = 1;
    public static float voiceSpeechRate = 1;
    public static float hotwordTreshold = 4;
    private static boolean handsFree = false;
    private static boolean sendData = false;


    public static int durataEvento = 30;
    public static String notificaEvento = "popup";
    public static long LocationTimer_timeout = 1200000; //20 min, 1*60*20*1000
    public static double LocationTimer_max_near_distance = 1000;
    public static String themeFolder = "Holo_theme";

    /**
     * Reads every key with a default for when it is missing. Numeric settings stored as strings go
     * through Integer.parseInt or Float.parseFloat, so a non-numeric stored value throws
     * NumberFormatException and leaves the fields after that point unchanged.
     */
    public static void initPref(Context c) {
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
    	
    	userName = sharedPrefs.getString("prefUsername", "Utente");
    	userTitle = sharedPrefs.getString("prefUsertitle", "Signore");
        themeFolder = sharedPrefs.getString("prefTheme", "FlatUI");
        // The value "FlatUI" turns the flat style on and swaps themeFolder to "Holo_theme", so
        // themeFolder never keeps "FlatUI"; any other name is kept as the folder and turns the
        // flat style off.
        if (themeFolder.compareTo("FlatUI") == 0) {
            FlatUI.setFlat(true);
            themeFolder = "Holo_theme";
        } else {
            FlatUI.setFlat(false);
        }
        int flatUI_res = sharedPrefs.getInt("FlatUI_Color", 0);
        FlatUI.setUserResource(c, flatUI_res);
        FlatUI.setBackground(sharedPrefs.getInt("FlatUI_Background", 0));
        ToDoLocationStarted = sharedPrefs.getBoolean("ToDoLocationStarted", false);

        askAnwserCall = false;
        askAnswerCallSpeakphone = false;
        notifySMS = sharedPrefs.getBoolean("prefNotifySMS", false);
        askReadSMS = sharedPrefs.getBoolean("prefAskReadSMS", false);
        askReplySMS = sharedPrefs.getBoolean("prefAskReplySMS", false);
        startOnBoot = sharedPrefs.getBoolean("prefStartOnBoot", true);
        noInternetNotification = sharedPrefs.getBoolean("prefNoInternetNotification", true);
        
        durataEvento = Integer.parseInt(sharedPrefs.getString("prefDurataEvento", "30"));
        notificaEvento = sharedPrefs.getString("prefNotification", "popup");
        shortText = sharedPrefs.getBoolean("prefAbbrevia", false);
        // Maps 1 to NO, 2 to CHIEDI and any other number to SEMPRE; for example "0" or "3" both
        // give SEMPRE.
        int reread = Integer.parseInt(sharedPrefs.getString("prefRereadSMS", "1"));
        if (reread == 1) {
            reReadSMS = ReReadSMS.NO;
        } else if (reread == 2) {
            reReadSMS = ReReadSMS.CHIEDI;
        } else {
            reReadSMS = ReReadSMS.SEMPRE;
        }
        // The same mapping as above: 1 gives NO, 2 gives CANCELLABILE and anything else gives SI.
        int noti = Integer.parseInt(sharedPrefs.getString("notification", "1"));
        if (noti == 1) {
            notificationBar = NotificationBarStatus.NO;
        } else if (noti == 2) {
            notificationBar = NotificationBarStatus.CANCELLABILE;
        } else {
            notificationBar = NotificationBarStatus.SI;
        }
        // Only the SMS flags come from preferences; both call flags are forced to false.
        notificationBarSMS = sharedPrefs.getBoolean("notificationBarSMS", false);
        notificationBarCall = false;
        notificationBarSMS_HS = sharedPrefs.getBoolean("notificationBarSMS_HS", false);
        notificationBarCall_HS = false;
        // The old notification is removed first so that a changed setting takes effect, and it is
        // only recreated when notificationBar is not NO.
        JarvisNotification.removeNotification(c);
        if (notificationBar != NotificationBarStatus.NO) {
            JarvisNotification.createNotification(c);
        }
        JarvisNotification.updateSMSCallNotificationBar(c);

        disableSound = false;
        voiceSensor = sharedPrefs.getBoolean("prefStartVoice", false);
        // Below API level 11 (Honeycomb) the voice sensor is forced off whatever the stored
        // preference says; the same holds for the hands-free flag below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) voiceSensor = false;
        proximitySensor = sharedPrefs.getBoolean("prefProximity", false);
        shakeSensor = sharedPrefs.getBoolean("prefShake", false);
        sphinxSensor = sharedPrefs.getBoolean("prefSphinx", false);
        voiceSensorHF = sharedPrefs.getBoolean("prefStartVoiceHF", true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) voiceSensorHF = false;
        proximitySensorHF = sharedPrefs.getBoolean("prefProximityHF", true);
        shakeSensorHF = sharedPrefs.getBoolean("prefShakeHF", true);
        sphinxSensorHF = sharedPrefs.getBoolean("prefSphinxHF", true);

        // differentHS takes the value stored under prefSameNotification exactly as it is stored.
        differentHS = sharedPrefs.getBoolean("prefSameNotification", false);
        askAnwserCallHS = false;
        askAnswerCallSpeakphoneHS = false;
        notifySMSHS = sharedPrefs.getBoolean("prefNotifySMSHS", false);
        askReadSMSHS = sharedPrefs.getBoolean("prefAskReadSMSHS", false);
        askReplySMSHS = sharedPrefs.getBoolean("prefAskReplySMSHS", false);
        askAnwserCallHF = false;
        askAnswerCallSpeakphoneHF = false;
        notifySMSHF = sharedPrefs.getBoolean("prefNotifySMSHF", true);
        askReadSMSHF = sharedPrefs.getBoolean("prefAskReadSMSHF", true);
        askReplySMSHF = sharedPrefs.getBoolean("prefAskReplySMSHF", true);
        handsFree = sharedPrefs.getBoolean("prefHandsFree", false);
        // HeadSet and Internet are snapshots taken now. In this code HeadSet is later changed only
        // by HeadsetStateReceiver, and Internet only by another initPref call.
        AudioManager m = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        HeadSet = m.isWiredHeadsetOn();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            Internet = true;
        } else  {
            Internet = false;
        }

        voicePitch = Float.parseFloat(sharedPrefs.getString("prefVoicePitch", "1"));
        voiceSpeechRate = Float.parseFloat(sharedPrefs.getString("prefVoiceSpeechRate", "1"));
        sendData = sharedPrefs.getBoolean("prefSend", false);
        LocationTimer_timeout = sharedPrefs.getLong("LocationTimer_timeout", 1200000);
        // The font is loaded from assets again on every call, replacing the previous Typeface.
        stdFont = Typeface.createFromAsset(c.getAssets(), "Fonts/Roboto-Light.ttf");
        isFirstTime = sharedPrefs.getBoolean("isFirstTime", true);

        // This value is stored as a float, unlike pitch and speech rate, which are strings parsed
        // above.
        hotwordTreshold = sharedPrefs.getFloat("prefOkJarvis", 4);
    }

    /**
     * Example: with hands-free off, differentHS true and HeadSet true, it returns askAnwserCallHS;
     * with differentHS false the headset is ignored. Since initPref sets all three answer flags to
     * false, the method returns false after loading.
     */
    public static boolean askAnswserCall() {
    	if (!Internet && noInternetNotification) return false;
        return handsFree() ? askAnwserCallHF :
            (differentHS && HeadSet) ? askAnwserCallHS : askAnwserCall;
    }

    /**
     * Unlike the ask methods, this has no Internet check and follows the mode rule alone.
     */
    public static boolean askAnswerCallSpeakphone() {
        return handsFree() ? askAnswerCallSpeakphoneHF :
            (differentHS && HeadSet) ? askAnswerCallSpeakphoneHS : askAnswerCallSpeakphone;
    }
    
    /**
     * No Internet check here, so SMS notification works offline.
     */
    public static boolean notifySMS() {
    	return handsFree() ? notifySMSHF :
            (differentHS && HeadSet) ? notifySMSHS : notifySMS;
    }
    
    public static boolean askReadSMS() {
    	if (!Internet && noInternetNotification) return false;
    	return handsFree() ? askReadSMSHF :
            (differentHS && HeadSet) ? askReadSMSHS : askReadSMS;
    }

    public static boolean askReplySMS() {
    	if (!Internet && noInternetNotification) return false;
        return handsFree() ? askReplySMSHF :
            (differentHS && HeadSet) ? askReplySMSHS : askReplySMS;
    }

    /**
     * True only when askAnswserCall is true; initPref sets disableSound to false, so after loading
     * this returns false.
     */
    public static boolean disableSoundPhoneCall() {
        return askAnswserCall() && disableSound;
    }

    public static boolean sensorProximity() {
        return (handsFree()) ? proximitySensorHF : proximitySensor;
    }

    public static boolean sensorShake() {
        return (handsFree()) ? shakeSensorHF : shakeSensor;
    }

    public static boolean sensorVoice() {
        return (handsFree()) ? voiceSensorHF : voiceSensor;
    }

    public static boolean sensorSphinx() {
        return (handsFree()) ? sphinxSensorHF : sphinxSensor;
    }

    /**
     * True if any of the four sensors is on for the current mode; in hands-free mode only the HF
     * set is read.
     */
    public static boolean sensors() {
        if (handsFree()) {
            return proximitySensorHF || shakeSensorHF || voiceSensorHF || sphinxSensorHF;
        }
        return proximitySensor || shakeSensor || voiceSensor || sphinxSensor;
    }

    /**
     * apply writes to disk in the background while the in-memory flag changes at once. A STOP
     * command is sent on every call and START only when value is true, so switching hands-free off
     * leaves the service stopped.
     */
    public static void setHandsFree(Context context, boolean value) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("prefHandsFree", value);
        editor.apply();
        handsFree = value;
        // stop the sensor service, then restart it if hands-free is on
        Intent i = new Intent(context, SensorService.class);
        i.putExtra(SensorService.CMD, SensorService.STOP);
        context.startService(i);
        if (value) {
            Intent i1 = new Intent(context, SensorService.class);
            i1.putExtra(SensorService.CMD, SensorService.START);
            context.startService(i1);
        }
    }

    public static boolean handsFree() {
        return handsFree;
    }

    public static boolean mustSend() {
        return sendData;
    }

    /**
     * Set only in initPref, and both Call flags are always forced to false there.
     */
    private static boolean notificationBarSMS_HS;
    private static boolean notificationBarSMS;
    private static boolean notificationBarCall;
    private static boolean notificationBarCall_HS;

    /**
     * Returns false unless notifySMS() holds. It then picks the _HS flag whenever a wired headset
     * is in, whatever differentHS says.
     */
    public static boolean notificationBarSMS() {
        return notifySMS() ? (HeadSet ? notificationBarSMS_HS : notificationBarSMS) : false;
    }

    /**
     * Returns false after initPref in every case, because both call flags and every answer-call
     * flag are forced to false there.
     */
    public static boolean notificationBarCall() {
        return askAnswserCall() ? (HeadSet ? notificationBarCall_HS : notificationBarCall) : false;
    }
}
