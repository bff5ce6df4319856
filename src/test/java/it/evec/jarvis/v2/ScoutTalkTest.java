package it.evec.jarvis.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import it.evec.jarvis.GeocoderStandIn;
import it.evec.jarvis.Start;
import it.evec.jarvis.actions.utility.HowAreYou;
import it.evec.jarvis.actions.utility.Insulto;
import it.evec.jarvis.utility.FreddureHelper;
import it.jellyfish.jarvis.utils.PositionManager;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 34-36, 41-42, 45-46, 51, 54-57 and 60 typed into the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class ScoutTalkTest {

    private static String say(Activity main, String line) throws Exception {
        return String.join("\n", Start.say(main, line));
    }

    @Test
    public void howAreYouAsksBackAndReadsTheBattery() throws Exception {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
        Activity main = Start.boot();
        String out = say(main, "come stai");
        assertTrue(out, out.contains("(voce) Bene, Signore. Sono sempre disponibile e pronto. Lei invece come sta?"));
        out = say(main, "abbastanza male");
        assertTrue(out, out.contains("(voce) Mi spiace molto Signore."));
        out = say(main, "sono triste");
        assertTrue(out, out.contains("raccontarle una barzelletta"));
        out = say(main, "che stai facendo");
        boolean busy = false;
        for (String b : ReflectionHelpers.<String[]>getStaticField(HowAreYou.class, "impegni")) busy |= out.contains("(voce) " + b);
        assertTrue(out, busy);
        out = say(main, "batteria");
        assertTrue(out, out.contains("> Livello batteria: 57%") && out.contains("(voce) La batteria è al 57 percento"));
        assertTrue(say(main, "hai sonno").contains("(voce) No, Signore. Se ha bisogno"));
        assertTrue(say(main, "cambia voce").contains("voce Giorgio di Ivona"));
    }

    @Test
    public void freddureAsksARiddleFromItsDatabaseAndJudgesTheAnswer() throws Exception {
        Activity main = Start.boot();
        // one riddle left, so the pick is known
        new FreddureHelper(main).getWritableDatabase().delete("colmi", "question <> ?", new String[] {"un fabbro?"});
        String out = say(main, "raccontami una barzelletta");
        assertTrue(out, out.contains("(voce) Signore, sa qual è il colmo per un fabbro?"));
        assertTrue(say(main, "avere una memoria di ferro").contains("(voce) Esattamente, Signore!"));
        assertTrue(say(main, "non fa ridere").contains("fare il comico non è la mia funzione principale"));
        say(main, "fammi ridere");
        out = say(main, "boh");
        assertTrue(out, out.contains("(voce) No, Signore. Avere una memoria di ferro"));
        say(main, "dimmi qualcosa di divertente");
        out = say(main, "no");
        assertTrue(out, out.contains("(voce) ") && !out.contains("No, Signore"));
    }

    @Test
    public void nameGreetsAndCountsTheDaysToChristmas() throws Exception {
        Activity main = Start.boot();
        String out = say(main, "come ti chiami");
        assertTrue(out, out.contains("> Signore, il mio nome è Jarvis") && out.contains("(voce) Signore, il mio nome è Giarvis"));
        assertTrue(say(main, "saluta mario").matches("(?s).*\\(voce\\) (Buongiorno|Buon pomeriggio|Buonasera|Buonanotte) Mario\\..*"));
        assertTrue(say(main, "buongiorno").contains("anche a lei, Signore."));
        assertTrue(say(main, "cosa sai fare").contains("(voce) Io sono in grado di "));
        LocalDate today = LocalDate.now();
        LocalDate xmas = LocalDate.of(today.getYear(), 12, 25);
        if (xmas.isBefore(today)) xmas = xmas.plusYears(1);
        long days = ChronoUnit.DAYS.between(today, xmas);
        out = say(main, "quanti giorni mancano a natale");
        assertTrue(out, days == 0 ? out.contains("Oggi è natale") : out.contains("(voce) mancano ancora " + days + " giorni a natale!"));
        assertTrue(say(main, "buon natale").contains("(voce) Buon natale anche a lei, Signore!"));
    }

    @Test
    public void searchStartsAWebSearchOrAsksWhatAndWhere() throws Exception {
        Activity main = Start.boot();
        String out = say(main, "cerca gatti su google");
        assertTrue(out, out.contains("(voce) Ho avviato il browser, Signore.")
                && out.contains("[intent] android.intent.action.WEB_SEARCH query=gatti"));
        assertTrue(say(main, "google").contains("(voce) Cosa devo cercare, Signore?"));
        assertTrue(say(main, "cani").contains("[intent] android.intent.action.WEB_SEARCH query=cani"));
        assertTrue(say(main, "trova ricette").contains("preferisce fare una ricerca su Wikipedia, Google, Youtube"));
        assertTrue(say(main, "il secondo").contains("[intent] android.intent.action.WEB_SEARCH query=ricette"));
        assertTrue(say(main, "ricerca").contains("(voce) Cosa devo cercare?"));
        say(main, "pesci");
        assertTrue(say(main, "su google").contains("query=pesci"));
    }

    @Test
    public void alarmClockHandsTheTimeToTheClockApp() throws Exception {
        Activity main = Start.boot();
        String out = say(main, "imposta la sveglia alle 7 e 30");
        assertTrue(out, out.contains("(voce) Sveglia impostata alle 7 e 30, Signore")
                && out.contains("[intent] android.intent.action.SET_ALARM ") && out.contains(".HOUR=7") && out.contains(".MINUTES=30"));
        assertTrue(say(main, "sveglia").contains("(voce) A che ora vuole impostare la sveglia, Signore?"));
        out = say(main, "alle 6 e un quarto");
        assertTrue(out, out.contains(".HOUR=6") && out.contains(".MINUTES=15"));
        say(main, "metti la sveglia");
        out = say(main, "annulla");
        assertTrue(out, out.contains("Azione annullata.") && !out.contains("SET_ALARM"));
    }

    @Test
    public void doveSonoNamesTheTownOfTheFix() throws Exception {
        ReflectionHelpers.setStaticField(PositionManager.class, "manager", null);
        GeocoderStandIn.gps(45.07, 7.69);
        Activity main = Start.boot();
        String out = say(main, "dove mi trovo");
        assertTrue(out, out.contains("(voce) Signore, se non sbaglio, siamo a Torino") && out.contains("> Torino"));
    }

    @Test
    public void calcolatriceComputesAndChains() throws Exception {
        Activity main = Start.boot();
        assertTrue(say(main, "calcola 3 per 4").contains("(voce) Il risultato è dodici, Signore."));
        assertTrue(say(main, "radice quadrata di 16").contains("(voce) Il risultato è quattro, Signore."));
        assertTrue(say(main, "diviso 2").contains("(voce) Il risultato è due, Signore."));
        assertTrue(say(main, "quanto fa undici più tredici").contains("(voce) Il risultato è ventiquattro, Signore."));
        assertTrue(say(main, "tabellina del 7").contains("7 * 10 = 70;"));
        assertTrue(say(main, "calcolatrice").contains("(voce) Mi indichi pure l'espressione da calcolare."));
    }

    @Test
    public void cantareSingsOnlyWithTheUser() throws Exception {
        Activity main = Start.boot();
        assertTrue(say(main, "canta").contains("Però lei deve cantare con me!"));
        assertTrue(say(main, "no").contains("(voce) Oh, mi spiace, ma da solo mi vergogno troppo a cantare!"));
        say(main, "cantami una canzone");
        String out = say(main, "si");
        for (int i = 0; i < 12 && !out.matches("(?s).*(divertit|divertire|cantare ancora|stonato).*"); i++)
            out = say(main, "uh uh uh");  // no action takes it when a repeated line offers it to all
        assertTrue(out, out.matches("(?s).*(divertit|divertire|cantare ancora|stonato).*"));
    }

    @Test
    public void siteFinderOpensTheSite() throws Exception {
        Activity main = Start.boot();
        String out = say(main, "sito wikipedia punto org");
        assertTrue(out, out.contains("> Apertura http://www.wikipedia.org.")
                && out.contains("[intent] android.intent.action.VIEW http://www.wikipedia.org"));
    }

    @Test
    public void insultoAnswersByItsRage() throws Exception {
        Activity main = Start.boot();
        String[] calm = ReflectionHelpers.getStaticField(Insulto.class, "calmo");
        String out = say(main, "sei stupido");
        boolean calmAnswer = false;
        for (String c : calm) calmAnswer |= out.contains("(voce) " + c + "Signore");
        assertTrue(out, calmAnswer);
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(main).getLong(Insulto.RAGE_COUNTER_PREF, 0));
        assertTrue(say(main, "scusa").contains("non c'è proprio nulla di cui essere scusati"));
        assertTrue(say(main, "chi ti ha creato").contains("miei creatori sono"));
        assertFalse(say(main, "sei bravo").contains("non ho capito"));
    }
}
