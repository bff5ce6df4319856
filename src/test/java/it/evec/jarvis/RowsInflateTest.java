package it.evec.jarvis;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.evec.jarvis.v2.JarvisListView;
import it.jellyfish.jarvis.ui.flat.BlobView;
import it.jellyfish.jarvis.ui.flat.EvernoteUI;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.FootballRankUI;
import it.jellyfish.jarvis.ui.flat.StaseraInTvUI;

/**
 * Both main screens, and the rows their list builds for the kinds that no flow of the other tests
 * shows: the plain theme's text and map rows, and the flat viewers of Evernote, league tables and tv.
 */
@RunWith(RobolectricTestRunner.class)
public class RowsInflateTest {

    /** The flag is static and outlives the test: back to the app's default (flat) for the tests that follow. */
    @After
    public void flatAgain() {
        FlatUI.setFlat(true);
    }

    @Test
    public void flatScreenBuildsTheNoteTableAndTvRows() throws Exception {
        Activity main = Start.boot();
        assertTrue(main.findViewById(R.id.plotter1) instanceof BlobView);
        JarvisListView list = (JarvisListView) main;
        int from = rows(main).getAdapter().getCount();
        list.addListElement(EvernoteUI.generateViewer("Spesa", "<p>pane e latte</p>"));
        list.addListElement(FootballRankUI.generateViewer(rank()));
        list.addListElement(StaseraInTvUI.generateViewer(null, "21:20: Le iene\nInchieste e scherzi"));
        shows(main, from, "Spesa", "Classifica Serie A|Juventus 50|Squadra 23 28", "21:20: Le iene");
    }

    @Test
    public void plainScreenBuildsTextAndMapRows() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("prefTheme", "Holo_theme").commit();
        Activity main = Start.boot();
        assertTrue(main.findViewById(R.id.jarvis_nome) instanceof TextView);
        JarvisListView list = (JarvisListView) main;
        int from = rows(main).getAdapter().getCount();
        Bitmap img = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        list.addListElement("Buongiorno, Signore.");
        list.addUserText("che tempo fa");
        list.addListElement(R.layout.message_view, map(R.id.msg_sender_label, "Mittente: ", R.id.msg_sender, "Mario Rossi",
                R.id.msg_text, "Arrivo alle otto"));
        list.addListElement(R.layout.twitter_view, map(R.id.screen_name, "Mario Rossi", R.id.user_name, "@mario",
                R.id.tweet_date, "17/12/2026 10:00"), map(R.id.tweet_text, Html.fromHtml("Che bella <b>giornata</b>")),
                null, map(R.id.user_icon, img));
        list.addListElement(R.layout.rss_view, null, map(R.id.news_title, Html.fromHtml("Piove a Roma"),
                R.id.news_description, Html.fromHtml("Allerta meteo"), R.id.news_date, Html.fromHtml("17/12/26 - 10:00"),
                R.id.news_link, Html.fromHtml("<a href='http://example.org'>Vai alla notizia</a>")), null, null);
        list.addListElement(R.layout.weather_layout, map(R.id.weather_loc, "Torino", R.id.weather_temp, "7° C",
                R.id.weather_wind, "5 km/h", R.id.weather_prevision, "Nuvoloso", R.id.weather_data, "oggi"),
                map(R.id.weather_icon, R.drawable.wi_cloud));
        list.addListElement(R.layout.location_view, map(R.id.location, "Via Roma 1, Torino"), null, null, map(R.id.mappa, img));
        list.addListElement(R.layout.calendar_view, map(R.id.calendar_month, "Dicembre", R.id.calendar_day, "18",
                R.id.calendar_hour, "ora: 10:00", R.id.calendar_duration, "Fine evento:", R.id.calendar_duration_text, "18/12, 11:00",
                R.id.calendar_title_text, "Dentista", R.id.calendar_notif, "Notifica:", R.id.calendar_notif_text, "10 minuti prima",
                R.id.calendar_place, "Luogo:", R.id.calendar_place_text, "Milano"));
        list.addListElement(R.layout.freebase_view, map(R.id.description, "Capitale d'Italia"), null, null);
        list.addListElement(R.layout.soccer_rank_view, rank());
        list.addListElement(EvernoteUI.generateViewer("Spesa", "<p>pane e latte</p>"));
        shows(main, from, "Buongiorno, Signore.", "Utente: Che tempo fa", "Mittente:|Mario Rossi Arrivo alle otto",
                "Mario Rossi @mario 17/12/2026 10:00 Che bella giornata", "Piove a Roma Allerta meteo 17/12/26 - 10:00 Vai alla notizia",
                "Torino 7° C 5 km/h Nuvoloso oggi", "Via Roma 1, Torino", "Dicembre 18 ora: 10:00", "Capitale d'Italia",
                "Classifica Serie A|Juventus 50|Squadra 23 28", "Spesa");
    }

    /** The league table as FootballRankClient fills it: title, rows 1-20, 22 and 23. */
    private static HashMap<Integer, String> rank() throws Exception {
        HashMap<Integer, String> m = map(R.id.title, "Classifica Serie A");
        for (int n = 1; n <= 23; n++)
            if (n != 21)
                for (String f : new String[] {"team_name", "points", "played", "won", "draw", "lost", "gF", "gS"})
                    m.put(R.id.class.getField(f + n).getInt(null), f.equals("team_name") ? (n == 1 ? "Juventus" : "Squadra " + n)
                            : f.equals("points") ? String.valueOf(51 - n) : "1");
        return m;
    }

    @SuppressWarnings("unchecked")
    private static <V> HashMap<Integer, V> map(Object... kv) {
        HashMap<Integer, V> m = new HashMap<Integer, V>();
        for (int i = 0; i < kv.length; i += 2) m.put((Integer) kv[i], (V) kv[i + 1]);
        return m;
    }

    private static ListView rows(Activity main) {
        return (ListView) main.findViewById(R.id.listView1);
    }

    /** Lets the list commit, then builds each new row through its adapter; row k holds each "|" part of expected[k]. */
    private static void shows(Activity main, int from, String... expected) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = rows(main);
        assertTrue(list.getAdapter().getCount() + " rows", list.getAdapter().getCount() == from + expected.length);
        for (int k = 0; k < expected.length; k++) {
            View row = list.getAdapter().getView(from + k, null, list);
            StringBuilder text = new StringBuilder();
            texts(row, text);
            for (String part : expected[k].split("\\|"))
                assertTrue(k + ": " + text, text.toString().replace('\n', ' ').contains(part));
        }
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
