/*
 * Checks the weather and chat-bot replies typed into the booted main screen, and that usage is
 * uploaded after ten commands, with the web calls answered from stubs/web. The upload test reads
 * the collector's element count before and after, so it passes whatever earlier runs uploaded.
 */
package it.evec.jarvis.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import it.evec.jarvis.Start;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weather and chat-bot jobs and the usage upload, typed into the main screen, against stubs/web. */
@RunWith(RobolectricTestRunner.class)
public class WebStandInJobsTest {

    @Test
    public void weatherTellsTheTownsDegreesAndFailsForAnUnknownTown() throws Exception {
        Activity main = Start.boot();
        String degrees = Start.reply(main, "quanti gradi ci sono a torino");
        // The spoken degrees are taken from the reply, so the card is checked against the same
        // number, negative values included.
        Matcher m = Pattern.compile("ci sono (-?\\d+) gradi").matcher(degrees);
        assertTrue(degrees, m.find());
        assertTrue(degrees, degrees.contains("> " + m.group(1) + "° C") && degrees.contains("TORINO TO, ITALIA"));
        String rain = Start.reply(main, "piove domani a milano");
        // A rain question is answered with Si or No, whichever the stub gives.
        assertTrue(rain, rain.matches("(?s).*\\(voce\\) (Si|No), Signore, .*"));
        String unknown = Start.reply(main, "che tempo fa a paperopoli");
        assertTrue(unknown, unknown.contains("non riesco ad ottenere le informazioni"));
    }

    @Test
    public void botAnswersWhatNoActionTakesAndUsageIsUploadedAfterTenCommands() throws Exception {
        // Counted before the commands, so earlier uploads in the collector do not matter.
        int before = uploaded();
        Activity main = Start.boot();
        String pizza = Start.reply(main, "ti piace la pizza");
        assertTrue(pizza, pizza.contains("(voce) Si, Signore, mi piace molto la pizza."));
        // Ten commands are sent with Start.say, and the sleep after them gives the upload time to
        // finish.
        for (int i = 0; i < 10; i++) Start.say(main, "che ore sono");
        Thread.sleep(1000);
        assertEquals(before + 10, uploaded());
    }

    /**
     * Reads the whole response, the \A delimiter making one token, and returns the length of its
     * "elements" array.
     */
    private static int uploaded() throws Exception {
        try (InputStream in = new URL("http://collector.example/dataset").openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("elements").length();
        }
    }
}
