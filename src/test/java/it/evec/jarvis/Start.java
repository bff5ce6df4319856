package it.evec.jarvis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The host of the README's start command: Robolectric stands for Android. It boots the real
 * v2.MainActivity (following the activities it starts, as the first-run splash), types each line of
 * standard input into the text box and sends it as a user does, then prints every new row of the
 * conversation list and every spoken reply. End of input ends it.
 */
@RunWith(RobolectricTestRunner.class)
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
        for (String row : rows(main)) System.out.println(row);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; )
            for (String row : say(main, line)) System.out.println(row);
    }

    /** Boots the app from its launcher intent; returns the main screen. */
    public static Activity boot() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        shown = spoken = 0;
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

    /** Starts the activity of the intent, and the next one while the started activity finishes. */
    private static Activity launch(Intent intent) throws Exception {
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
        return out;
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
