/*
 * Types translation, TV listing, Twitter and soccer commands into the booted main screen, with the
 * web services these actions query answered from stubs/web. Each test reuses one activity, so
 * follow-up lines like "elenca", "la seconda" or "si" are read against the question or list left
 * by the previous reply. Both the card and the spoken line are checked where the action writes
 * both, along with the reply for a language, channel or team the service does not know.
 */
package it.evec.jarvis.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import it.evec.jarvis.SettingsScreen;
import it.evec.jarvis.Start;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Translation, TV, Twitter and soccer jobs typed into the main screen, against stubs/web. */
@RunWith(RobolectricTestRunner.class)
public class WebMediaJobsTest {

    @Test
    public void translateWordByWordAndFailForALanguageTheServiceLacks() throws Exception {
        Activity main = Start.boot();
        String out = Start.reply(main, "traduci buongiorno a tutti in inglese");
        // A whole phrase is translated and both written on a card and spoken.
        assertTrue(out, out.contains("> Traduzione: good morning to everyone") && out.contains("(voce) good morning to everyone"));
        out = Start.reply(main, "traduci gatto in latino");
        // A language the service lacks gives the spoken failure message instead of a card.
        assertTrue(out, out.contains("(voce) Scusi, non riesco a tradurre il testo."));
    }

    @Test
    public void tonightsTvByChannelByTitleAndByTheFollowUpQuestion() throws Exception {
        Activity main = Start.boot();
        String out = Start.reply(main, "cosa danno su italia 1 stasera");
        assertTrue(out, out.contains("> 21:20: Le iene") && out.contains("(voce) Alle 21 e 20ce Le iene. Le scrivo la descrizione."));
        out = Start.reply(main, "a che ora danno le iene");
        // Asking by title gives the time and also names the channel, Italia 1.
        assertTrue(out, out.contains("(voce) Alle 21 e 20ce Le iene su Italia 1."));
        out = Start.reply(main, "cosa c'è stasera in tv");
        // A request with no channel offers to list the main channels, and "elenca" accepts the
        // offer.
        assertTrue(out, out.contains("Altrimenti le elenco i principali canali."));
        out = Start.reply(main, "elenca");
        assertTrue(out, out.contains("Italia 1 (21:20): Le iene") && out.contains("(voce) Signore, ho eseguito la ricerca."));
        out = Start.reply(main, "cosa danno su rai 9 stasera");
        // An unknown channel gives the not-found reply.
        assertTrue(out, out.contains("(voce) Mi spiace, Signore, ma non riesco a trovare l'informazione richiesta."));
    }

    @Test
    public void twitterAfterTheSignInReadsSearchesAndPosts() throws Exception {
        Activity main = Start.boot();
        String out = Start.reply(main, "leggi i tweet");
        // Before twitterSignIn, reading tweets is refused.
        assertTrue(out, out.contains("(voce) Mi spiace, Signore, ma non ha ancora eseguito il login a twitter."));
        SettingsScreen.twitterSignIn();
        String tweet = "parto alle " + System.currentTimeMillis() % 100000; // the stand-in refuses a repeated tweet
        // The tweet is composed over three lines, the request, the text and "ok", and is posted on
        // the "si" that follows.
        for (String line : new String[] { "scrivi un nuovo tweet", tweet, "ok" }) Start.reply(main, line);
        out = Start.reply(main, "si");
        // The posted text comes back with its first letter capitalized, hence "P" plus the rest of
        // the tweet.
        assertTrue(out, out.contains("> Utente Jarvis P" + tweet.substring(1)) && out.contains("(voce) Ho fatto, Signore"));
        out = Start.reply(main, "leggi i tweet");
        assertTrue(out, out.contains("> Utente Jarvis P" + tweet.substring(1)) && out.contains("(voce) Ho eseguito la ricerca, Signore"));
        out = Start.reply(main, "cerca i tweet con hashtag pizza");
        assertTrue(out, out.contains("> Cucina Facile La ricetta della pizza napoletana") && !out.contains("Best pizza"));
        out = Start.reply(main, "leggi i tweet di mario rossi");
        assertTrue(out, out.contains("> Mario Rossi Lunedì si torna al lavoro, buona settimana a tutti"));
    }

    @Test
    public void soccerNewsOfATeamWithTheDetailsOfOneAndNoneForAnUnknownTeam() throws Exception {
        Activity main = Start.boot();
        // The first item is spoken with its number, so later lines can pick items by position.
        String out = Start.reply(main, "notizie sulla juventus");
        assertTrue(out, out.contains("(voce) Notizia 1: Juventus, frenata a Torino: solo un pari;"));
        out = Start.reply(main, "la seconda");
        // Picking the second item reads its details and offers to search for more news.
        assertTrue(out, out.contains("(voce) Due giocatori ancora ai box") && out.contains("Vuole che cerchi ulteriori notizie?"));
        assertTrue(Start.reply(main, "la notizia numero 3").contains("(voce) Presentato il progetto"));
        Start.reply(main, "notizie sul milan");
        Start.reply(main, "ancora");
        // After the milan news and "ancora", the number 3 is not understood.
        assertTrue(Start.reply(main, "la notizia numero 3").contains("> Scusi, non ho capito."));
        out = Start.reply(main, "notizie sul pippo");
        // An unknown team falls to the "non ho capito" reply.
        assertTrue(out, out.contains("> Scusi, non ho capito."));
    }

    @Test
    public void soccerResultsRankingAndATeamFromTheDatabaseBuiltOnFirstUse() throws Exception {
        Activity main = Start.boot();
        String out = Start.reply(main, "risultati della serie a");
        // A spoken line must end with a lowercase team name, a comma and a score like "2 a 1.".
        assertTrue(out, out.contains("> Serie A ") && Pattern.compile("(?s).*\\(voce\\) .*[a-z], \\d+ a \\d+\\..*").matcher(out).matches());
        out = Start.reply(main, "classifica della serie a");
        // Multiline mode counts each line, spoken or not, made of a capitalized name and a number
        // followed by a dot; a full table gives 20.
        Matcher rank = Pattern.compile("(?m)^(\\(voce\\) )?[A-Z][\\w ]+ \\d+\\.$").matcher(out);
        int teams = 0;
        while (rank.find()) teams++;
        assertEquals(out, 20, teams);
        Thread.sleep(3000);  // the team database is filled in the background from the livescore pages
        out = Start.reply(main, "quanto ha fatto la juventus");
        assertTrue(out, Pattern.compile("(?s).*\\(voce\\).*juventus.*, \\d+ a \\d+\\..*").matcher(out).matches());
        out = Start.reply(main, "classifica della eredivisie");
        // A league the service lacks gives the no-information card.
        assertTrue(out, out.contains("> Non ho trovato alcuna informazione."));
    }
}
