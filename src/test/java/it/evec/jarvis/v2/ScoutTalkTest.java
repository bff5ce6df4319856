/*
 * Drives conversational and utility commands through the activity returned by Start.boot, typing
 * each line with Start.reply and searching the returned transcript for spoken lines marked "(voce)
 * ", card lines marked "> " and launched intents marked "[intent]". Each test keeps one activity
 * across several replies, so later lines exercise follow-ups that depend on the question just
 * asked, such as a mood after "come stai", a term after "google" or an hour after "sveglia". Where
 * an action picks a reply at random, the expected texts are read by reflection from its private
 * static arrays and any entry is accepted. Replies that depend on the clock are pinned by setting
 * the default time zone, or checked against a value computed from today's date.
 */
package it.evec.jarvis.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import it.evec.jarvis.GeocoderStandIn;
import it.evec.jarvis.Start;
import it.evec.jarvis.actions.utility.HowAreYou;
import it.evec.jarvis.actions.places.PlaceProxyActionTest;
import it.evec.jarvis.actions.utility.Insulto;
import it.evec.jarvis.utility.FreddureHelper;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The conversational and utility actions typed into the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class ScoutTalkTest {

    @Test
    public void howAreYouAsksBackAndReadsTheBattery() throws Exception {
        // Posted as a sticky broadcast before boot, so the battery state is already there when the
        // action asks for it; level 57 of scale 100 must come back as 57%.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
        Activity main = Start.boot();
        String out = Start.reply(main, "come stai");
        assertTrue(out, out.contains("(voce) Bene, Signore. Sono sempre disponibile e pronto. Lei invece come sta?"));
        // This line is an answer to the question asked just before, not a new command, so it
        // relies on the same activity keeping the pending question.
        out = Start.reply(main, "abbastanza male");
        assertTrue(out, out.contains("(voce) Mi spiace molto Signore."));
        out = Start.reply(main, "sono triste");
        assertTrue(out, out.contains("raccontarle una barzelletta"));
        out = Start.reply(main, "che stai facendo");
        boolean busy = false;
        // The busy reply is one entry of the private static array impegni, so the check passes if
        // any entry appears after "(voce) ".
        for (String b : ReflectionHelpers.<String[]>getStaticField(HowAreYou.class, "impegni")) busy |= out.contains("(voce) " + b);
        assertTrue(out, busy);
        out = Start.reply(main, "batteria");
        assertTrue(out, out.contains("> Livello batteria: 57%") && out.contains("(voce) La batteria è al 57 percento"));
        assertTrue(Start.reply(main, "hai sonno").contains("(voce) No, Signore. Se ha bisogno"));
        assertTrue(Start.reply(main, "cambia voce").contains("voce Giorgio di Ivona"));
    }

    @Test
    public void freddureAsksARiddleFromItsDatabaseAndJudgesTheAnswer() throws Exception {
        Activity main = Start.boot();
        // one riddle left, so the pick is known
        new FreddureHelper(main).getWritableDatabase().delete("colmi", "question <> ?", new String[] {"un fabbro?"});
        String out = Start.reply(main, "raccontami una barzelletta");
        assertTrue(out, out.contains("(voce) Signore, sa qual è il colmo per un fabbro?"));
        // The typed answer is judged against the riddle left in the table, whose answer this line
        // matches.
        assertTrue(Start.reply(main, "avere una memoria di ferro").contains("(voce) Esattamente, Signore!"));
        assertTrue(Start.reply(main, "non fa ridere").contains("fare il comico non è la mia funzione principale"));
        Start.reply(main, "fammi ridere");
        // A wrong answer gets a "No, Signore." verdict followed by the right answer.
        out = Start.reply(main, "boh");
        assertTrue(out, out.contains("(voce) No, Signore. Avere una memoria di ferro"));
        Start.reply(main, "dimmi qualcosa di divertente");
        out = Start.reply(main, "no");
        // This asserts only that some line is spoken and that it is not the wrong-answer verdict,
        // so "no" must not be judged as a reply to a riddle here.
        assertTrue(out, out.contains("(voce) ") && !out.contains("No, Signore"));
    }

    @Test
    public void nameGreetsAndCountsTheDaysToChristmas() throws Exception {
        Activity main = Start.boot();
        String out = Start.reply(main, "come ti chiami");
        assertTrue(out, out.contains("> Signore, il mio nome è Jarvis") && out.contains("(voce) Signore, il mio nome è Giarvis"));
        // TimeZone.setDefault is JVM-wide, so the zone is saved and restored in finally to keep
        // the pinned zone out of later code and tests.
        TimeZone zone = TimeZone.getDefault();
        try {  // a zone where the phone's clock reads 17:30 now
            // 17:30 is 63000000 ms after midnight, and 106200000 adds 12 h (43200000) to it;
            // floorMod of that minus now over one day, less 12 h, gives an offset between -12 h
            // and +12 h for which now plus the offset lands on 17:30.
            TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(106200000L - System.currentTimeMillis(), 86400000L) - 43200000, "17:30"));
            // At 17:30 the greeting is "Buonasera", and the typed name "mario" is spoken
            // capitalized as "Mario".
            assertTrue(Start.reply(main, "saluta mario").contains("(voce) Buonasera Mario."));
            assertTrue(Start.reply(main, "buongiorno").contains("(voce) Buonasera anche a lei, Signore."));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(Start.reply(main, "cosa sai fare").contains("(voce) Io sono in grado di "));
        LocalDate today = LocalDate.now();
        LocalDate xmas = LocalDate.of(today.getYear(), 12, 25);
        // A Christmas already past this year moves to next year; on 25 December itself isBefore is
        // false, so days is 0.
        if (xmas.isBefore(today)) xmas = xmas.plusYears(1);
        long days = ChronoUnit.DAYS.between(today, xmas);
        out = Start.reply(main, "quanti giorni mancano a natale");
        // On 25 December the reply is "Oggi è natale"; otherwise the count must match, for example
        // 5 on 20 December.
        assertTrue(out, days == 0 ? out.contains("Oggi è natale") : out.contains("(voce) mancano ancora " + days + " giorni a natale!"));
        assertTrue(Start.reply(main, "buon natale").contains("(voce) Buon natale anche a lei, Signore!"));
    }

    @Test
    public void searchStartsAWebSearchOrAsksWhatAndWhere() throws Exception {
        Activity main = Start.boot();
        // Engine and term in one line give a WEB_SEARCH intent at once, with the term as its query
        // extra.
        String out = Start.reply(main, "cerca gatti su google");
        assertTrue(out, out.contains("(voce) Ho avviato il browser, Signore.")
                && out.contains("[intent] android.intent.action.WEB_SEARCH query=gatti"));
        // An engine with no term asks for the term, and the next reply, "cani", becomes the query.
        assertTrue(Start.reply(main, "google").contains("(voce) Cosa devo cercare, Signore?"));
        assertTrue(Start.reply(main, "cani").contains("[intent] android.intent.action.WEB_SEARCH query=cani"));
        // A term with no engine asks for the engine; "il secondo" picks the second one offered,
        // and the pending term "ricette" is searched.
        assertTrue(Start.reply(main, "trova ricette").contains("preferisce fare una ricerca su Wikipedia, Google, Youtube"));
        assertTrue(Start.reply(main, "il secondo").contains("[intent] android.intent.action.WEB_SEARCH query=ricette"));
        // A bare "ricerca" asks for the term first, then "su google" supplies the engine for the
        // pending term "pesci".
        assertTrue(Start.reply(main, "ricerca").contains("(voce) Cosa devo cercare?"));
        Start.reply(main, "pesci");
        assertTrue(Start.reply(main, "su google").contains("query=pesci"));
    }

    @Test
    public void alarmClockHandsTheTimeToTheClockApp() throws Exception {
        Activity main = Start.boot();
        // "7 e 30" must become the SET_ALARM extras ending in .HOUR=7 and .MINUTES=30.
        String out = Start.reply(main, "imposta la sveglia alle 7 e 30");
        assertTrue(out, out.contains("(voce) Sveglia impostata alle 7 e 30, Signore")
                && out.contains("[intent] android.intent.action.SET_ALARM ") && out.contains(".HOUR=7") && out.contains(".MINUTES=30"));
        assertTrue(Start.reply(main, "sveglia").contains("(voce) A che ora vuole impostare la sveglia, Signore?"));
        // The hour comes as the reply to the pending question, and "un quarto" is read as 15
        // minutes.
        out = Start.reply(main, "alle 6 e un quarto");
        assertTrue(out, out.contains(".HOUR=6") && out.contains(".MINUTES=15"));
        // "6 20" with no "e" still parses as hour and minutes, and the trailing "domani" does not
        // change them.
        out = Start.reply(main, "imposta la sveglia alle 6 20 domani");
        assertTrue(out, out.contains(".HOUR=6") && out.contains(".MINUTES=20"));
        // "alle" with no time after it gives a request to repeat rather than an alarm.
        assertTrue(Start.reply(main, "imposta la sveglia alle").contains("(voce) Scusi Signore, può ripetere?"));
    }

    @Test
    public void doveSonoNamesTheTownOfTheFix() throws Exception {
        // The fix near Turin is resolved to a town by the GeocoderStandIn shadow set on this
        // class.
        Activity main = PlaceProxyActionTest.bootAt(new double[] {45.07, 7.69});
        String out = Start.reply(main, "dove mi trovo");
        assertTrue(out, out.contains("(voce) Signore, se non sbaglio, siamo a Torino") && out.contains("> Torino"));
    }

    @Test
    public void calcolatriceComputesAndChains() throws Exception {
        Activity main = Start.boot();
        // The result is spoken in words, here twelve for 3 times 4.
        assertTrue(Start.reply(main, "calcola 3 per 4").contains("(voce) Il risultato è dodici, Signore."));
        assertTrue(Start.reply(main, "radice quadrata di 16").contains("(voce) Il risultato è quattro, Signore."));
        // "diviso 2" has no left operand, so it chains on the previous result: 4 divided by 2 is
        // two.
        assertTrue(Start.reply(main, "diviso 2").contains("(voce) Il risultato è due, Signore."));
        assertTrue(Start.reply(main, "quanto fa undici più tredici").contains("(voce) Il risultato è ventiquattro, Signore."));
        // The table runs up to the factor 10, so its last row is 7 * 10 = 70.
        assertTrue(Start.reply(main, "tabellina del 7").contains("7 * 10 = 70;"));
        // The bare keyword, with no expression, asks for one.
        assertTrue(Start.reply(main, "calcolatrice").contains("(voce) Mi indichi pure l'espressione da calcolare."));
    }

    @Test
    public void cantareSingsOnlyWithTheUser() throws Exception {
        Activity main = Start.boot();
        assertTrue(Start.reply(main, "canta").contains("Però lei deve cantare con me!"));
        // Refusing to sing along ends the song before it starts.
        assertTrue(Start.reply(main, "no").contains("(voce) Oh, mi spiace, ma da solo mi vergogno troppo a cantare!"));
        boolean farm = false;
        for (int song = 0; song < 30 && !farm; song++) {  // songs until the farm one, whose «il cane» is sung back as "bau"
            Start.reply(main, "cantami una canzone");
            String out = Start.reply(main, "si");
            // A song must close within 12 exchanges, on a line matching one of the closing words.
            for (int i = 0; i < 12 && !out.matches("(?s).*(divertit|divertire|cantare ancora|stonato).*"); i++) {
                boolean chant = out.contains(" - ");  // "ca - ca - cane": the user names an animal
                out = Start.reply(main, chant ? "il cane" : "uh uh uh");  // no action takes "uh uh uh" when a repeated line offers it to all
                // farm is set inside the assertion, so the first chant that gets "bau" both passes
                // and stops the outer loop after this song.
                if (chant) assertTrue(out, farm = out.contains("(voce) bau"));
            }
            // Every song tried, farm or not, must reach its closing line.
            assertTrue(out, out.matches("(?s).*(divertit|divertire|cantare ancora|stonato).*"));
        }
        assertTrue(farm);
    }

    @Test
    public void siteFinderOpensTheSite() throws Exception {
        Activity main = Start.boot();
        String out = Start.reply(main, "sito wikipedia punto org");
        assertTrue(out, out.contains("> Apertura http://www.wikipedia.org.")
                && out.contains("[intent] android.intent.action.VIEW http://www.wikipedia.org"));
    }

    @Test
    public void insultoAnswersByItsRage() throws Exception {
        Activity main = Start.boot();
        // The calm replies are read from Insulto's private static array calmo, since the first
        // insult gets one of them at random.
        String[] calm = ReflectionHelpers.getStaticField(Insulto.class, "calmo");
        String out = Start.reply(main, "sei stupido");
        boolean calmAnswer = false;
        // Each calm entry is followed directly by "Signore", with no separator added here.
        for (String c : calm) calmAnswer |= out.contains("(voce) " + c + "Signore");
        assertTrue(out, calmAnswer);
        // The first insult stores a rage count of 1 in the default shared preferences.
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(main).getLong(Insulto.RAGE_COUNTER_PREF, 0));
        assertTrue(Start.reply(main, "scusa").contains("non c'è proprio nulla di cui essere scusati"));
        assertTrue(Start.reply(main, "chi ti ha creato").contains("miei creatori sono"));
        // A compliment must be taken by some action, not fall through to the "non ho capito"
        // reply.
        assertFalse(Start.reply(main, "sei bravo").contains("non ho capito"));
    }
}
