package it.evec.jarvis;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startAnswersTheTimeAndASum() throws Exception {
        Activity main = Start.boot();
        int before = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String time = Start.reply(main, "che ore sono");
        int after = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(time, time.contains("sono le " + before + " ") || time.contains("sono le " + after + " "));
        String sum = Start.reply(main, "quanto fa 2 più 2");
        assertTrue(sum, sum.contains("2 + 2") && sum.contains("Il risultato è quattro"));
    }
}
