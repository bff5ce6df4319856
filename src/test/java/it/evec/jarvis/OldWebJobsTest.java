package it.evec.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import it.evec.jarvis.actions.internet.Dictionary;
import it.evec.jarvis.actions.internet.TreniItalia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The web jobs of the older main screen (soccer news, league tables, people) typed into it, and the public
 * calls that no Scout registers (dictionary, trains), against stubs/web.
 */
@RunWith(RobolectricTestRunner.class)
public class OldWebJobsTest {

	/**
	 * Unlike OldMainActivityTest's helper, this one returns only the last spoken text and ignores
	 * the list rows.
	 */
	private static String say(MainActivity main, String text) {
		((EditText) main.findViewById(R.id.text)).setText(text);
		main.findViewById(R.id.button_send_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	@Test
	public void soccerNewsReadsFiveHeadlinesAndReportsAnUnknownCategory() {
		MainActivity main = OldMainActivityTest.boot();
		String out = say(main, "notizie sul milan");
		// The headlines are cut at five: "Notizia 5" must be present and "Notizia 6" absent.
		assertTrue(out, out.startsWith("Notizia 1: Milan, il tecnico: abbiamo bisogno di continuità;\nNotizia 2: ")
				&& out.contains("Notizia 5: ") && !out.contains("Notizia 6"));
		// Continues the same session; the next batch starts again at Notizia 1 with a different
		// first headline.
		assertTrue(say(main, "altre notizie").startsWith("Notizia 1: Milan, i convocati per la trasferta;"));
		assertTrue(say(main, "la notizia numero 2").startsWith("Visita a Milanello"));
		// Cancelling first makes the next text count as a new command rather than as an answer.
		say(main, "annulla");  // the action's follow-up question is pending
		out = say(main, "notizie sul pippo");
		// An unknown category name is repeated inside the failure reply.
		assertEquals("Non riesco a scaricare le informazioni su pippo, Signore", out);
	}

	@Test
	public void leagueTableOfSerieBAndNoneForTheChampionsLeague() {
		MainActivity main = OldMainActivityTest.boot();
		String out = say(main, "classifica della serie b");
		// Each table line ends with ";\n", so 20 lines split into 21 pieces; the minus one gives
		// the 20 expected rows.
		assertEquals(out, 20, out.split(";\n").length - 1);
		out = say(main, "classifica della champions");
		// The champions query gets the generic failure reply, which names no category.
		assertEquals("Non riesco a scaricare le informazioni, Signore", out);
	}

	@Test
	public void peopleQuestionsAreAnsweredFromFreebase() {
		MainActivity main = OldMainActivityTest.boot();
		assertEquals("Se non erro, la data di nascita di Dante Alighieri è nel 1265", say(main, "quando è nato dante alighieri"));
		assertEquals("Mi spiace, ma non riesco a trovare la persona da lei indicata.", say(main, "quando è nato pippo baudissimo"));
	}

	@Test
	public void dictionaryGivesTheMeaningOfAWordOrSaysItHasNone() {
		// Used without a booted screen; Verify takes the words split on spaces and must accept
		// them before PerformAction is called.
		Dictionary dictionary = new Dictionary();
		assertTrue(dictionary.Verify("cosa vuol dire casa".split(" ")));
		assertEquals("s.f. 1 edificio destinato ad abitazione, dimora oppure 2 la famiglia che vi abita, i suoi membri.[",
				dictionary.PerformAction());
		assertTrue(dictionary.Verify("che significa effimero".split(" ")));
		String cut = dictionary.PerformAction();
		// A long meaning is expected to be shortened without an ellipsis.
		assertTrue(cut, cut.startsWith("agg. che dura un solo giorno") && !cut.contains("..."));
		assertTrue(dictionary.Verify("che significa blablabla".split(" ")));
		assertEquals("Mi spiace, non ho trovato questa parola.[", dictionary.PerformAction());
	}

	@Test
	public void trainsToAStationOnTheLineAndNoneToOneItDoesNotStopAt() {
		// The returned screen is not used; only the application state that boot sets up is kept.
		OldMainActivityTest.boot();
		TreniItalia trains = new TreniItalia();
		assertTrue(trains.Verify("treni da milano centrale a torino porta nuova".split(" ")));
		String out = trains.PerformAction();
		assertTrue(out, out.startsWith("il treno per torino porta nuova delle ore ")
				&& out.matches("(?s).* è in (orario|ritardo di \\d+ min)\\. .*"));
		assertTrue(trains.Verify("treni da milano centrale a torino".split(" ")));
		// A station name the line does not stop at gives the no-trains reply.
		assertEquals("Mi spiace Signore, non ci sono treni per torino.[", trains.PerformAction());
	}
}
