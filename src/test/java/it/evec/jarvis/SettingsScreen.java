package it.evec.jarvis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import it.evec.jarvis.v2.settings.SettingsCategoriesActivity;

import org.robolectric.Robolectric;

/** The settings screen as the user taps it: its entries, and the forms they open filled and sent. */
public class SettingsScreen {

    /** Taps the settings' entry of that title; returns the screen it opens. */
    public static Activity open(String title) throws Exception {
        SettingsCategoriesActivity s = Robolectric.buildActivity(SettingsCategoriesActivity.class).setup().get();
        ListView list = s.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (title.equals(((Preference) list.getItemAtPosition(i)).getTitle())) list.performItemClick(null, i, i);
        return Start.launch(shadowOf(s).getNextStartedActivity());
    }

    /** Types the texts into the form's first fields, taps its last view (the button) and waits until the form closes. */
    public static void send(Activity form, String... texts) throws Exception {
        ViewGroup views = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < texts.length; i++) ((EditText) views.getChildAt(i)).setText(texts[i]);
        views.getChildAt(views.getChildCount() - 1).performClick();
        for (int i = 0; i < 100 && !form.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in to Twitter (the web stand-in's account) through the settings' Twitter entry. */
    public static void twitterSignIn() throws Exception {
        send(open("Twitter"), "jarvis_user", "segreto");
    }
}
