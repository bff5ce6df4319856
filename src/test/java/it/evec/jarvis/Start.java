package it.evec.jarvis;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import device.Phone;

/**
 * The host of the README's start command: Robolectric stands for Android. It boots the real
 * v2.MainActivity (following the activities it starts, as the first-run splash), types each line of
 * standard input into the text box and sends it as a user does, then prints every new row of the
 * conversation list and every spoken reply. End of input ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class Start {
    private static final ThreadPoolExecutor background =
            new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private static int shown, spoken;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity main = boot();
        MailServer.addBox(); // the user's mail box, added once through the app's own screen
        SettingsScreen.twitterSignIn(); // the user's Twitter account, signed in once through the settings' Twitter screen
        shadowOf(main).callOnActivityResult(14390, Activity.RESULT_OK, null); // the Evernote sign-in's result (request 14390) to MainActivity
        GeocoderStandIn.gps(45.4642, 9.1900); // the phone's position: a GPS fix in Milan
        for (String row : rows(main)) System.out.println(row);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; )
            for (String row : say(main, line)) System.out.println(row);
    }

    /** Boots the app from its launcher intent; returns the main screen. */
    public static Activity boot() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        Robolectric.setupContentProvider(com.android.providers.contacts.ContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(com.android.providers.telephony.SmsProvider.class, "sms");
        MailServer.start();
        ReflectionHelpers.setStaticField(it.evec.jarvis.v2.Scout.class, "instance", null); // a new process: no Scout of an earlier boot
        ReflectionHelpers.setStaticField(com.evernote.client.android.EvernoteSession.class, "instance", null); // nor its Evernote session
        shown = spoken = sent = 0;
        Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, "media");
        phone(RuntimeEnvironment.getApplication());
        return launch(new Intent(Intent.ACTION_MAIN).setClass(
                RuntimeEnvironment.getApplication(), it.evec.jarvis.v2.MainActivity.class));
    }

    /** Types the line into the text box, sends it, and returns the new rows ("> ...") and spoken replies. */
    public static List<String> say(Activity main, String line) throws Exception {
        ((EditText) main.findViewById(R.id.text)).setText(line);
        main.findViewById(R.id.button_send_text).performClick();
        settle();
        return rows(main);
    }

    /** The same, as one text of lines. */
    public static String reply(Activity main, String line) throws Exception {
        return String.join("\n", say(main, line));
    }

    /** Starts the activity of the intent, and the next one while the started activity finishes. */
    static Activity launch(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        Intent next = shadowOf(a).getNextStartedActivity();
        return a.isFinishing() && next != null && next.getComponent() != null ? launch(next) : a;
    }

    /** Waits until the background tasks are done and the main looper is idle. */
    private static void settle() throws InterruptedException {
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.getActiveCount() > 0 || !background.getQueue().isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(Activity main) {
        List<String> out = new ArrayList<String>();
        ListView list = (ListView) main.findViewById(R.id.listView1);
        for (; shown < list.getAdapter().getCount(); shown++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(shown, null, list), row);
            out.add("> " + row.toString().trim());
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null) {
            List<String> said = shadowOf(tts).getSpokenTextList();
            for (; spoken < said.size(); spoken++) out.add("(voce) " + said.get(spoken));
        }
        effects(RuntimeEnvironment.getApplication(), out);
        if (main.isFinishing() && seen.add(main)) out.add("[finish] " + main.getClass().getName());
        return out;
    }

    private static int sent;
    private static final Map<String, String> state = new HashMap<String, String>();
    private static final Set<Object> seen = new HashSet<Object>();

    /** Installs the phone's data that Robolectric lacks (stubs/java/device/Phone) and its Google account. */
    private static void phone(Application app) {
        for (String[] a : Phone.APPS) {
            ComponentName main = new ComponentName(a[0], a[2]);
            shadowOf(app.getPackageManager()).installPackage(Phone.app(a));
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, Phone.launcher());
        }
        for (String f : Phone.FEATURES) shadowOf(app.getPackageManager()).setSystemFeature(f, true);
        Phone.settings(app);
        // the user's Google account, with the calendar scope granted once
        Account google = new Account("utente@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(google);
        AccountManager.get(app).setAuthToken(google, "oauth2: https://www.googleapis.com/auth/calendar", "token-utente");
        state.clear();
        seen.clear();
        effects(app, new ArrayList<String>());
    }

    /** The Android effects Robolectric recorded since the last call: "[intent] ...", "[volume] ..."... */
    private static void effects(Application app, List<String> out) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) out.add("[intent] " + show(i));
        List<Intent> casts = shadowOf(app).getBroadcastIntents();
        for (; sent < casts.size(); sent++) out.add("[broadcast] " + show(casts.get(sent)));
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (seen.add(a)) out.add("[alarm] " + new Date(a.getTriggerAtMs()) + (a.getIntervalMs() > 0 ? " every " + a.getIntervalMs() + " ms " : " ")
                    + (a.operation == null ? "" : show(shadowOf(a.operation).getSavedIntent())));
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (seen.add(n)) out.add("[notification] " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        change(out, "volume", audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        change(out, "brightness", Settings.System.getString(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)
                + " mode " + Settings.System.getString(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        change(out, "wifi", "" + ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        change(out, "bluetooth", "" + BluetoothAdapter.getDefaultAdapter().isEnabled());
        Camera torch = ReflectionHelpers.getStaticField(it.evec.jarvis.actions.utility.Torcia.class, "cam");
        change(out, "torch", torch != null && shadowOf(torch).isPreviewing() ? torch.getParameters().getFlashMode() : "off");
    }

    private static void change(List<String> out, String what, String now) {
        if (!now.equals(state.put(what, now))) out.add("[" + what + "] " + now);
    }

    /** An intent as "action data component type extras" (nested intents shown the same way). */
    private static String show(Intent i) {
        StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) s.append(' ').append(i.getData());
        if (i.getComponent() != null) s.append(' ').append(i.getComponent().getClassName());
        if (i.getPackage() != null) s.append(' ').append(i.getPackage());
        if (i.getType() != null) s.append(' ').append(i.getType());
        if (i.getExtras() != null)
            for (String k : i.getExtras().keySet()) {
                Object v = i.getExtras().get(k);
                s.append(' ').append(k).append('=').append(v instanceof Intent ? "{" + show((Intent) v) + "}"
                        : v instanceof Object[] ? Arrays.asList((Object[]) v) : v);
            }
        return s.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
