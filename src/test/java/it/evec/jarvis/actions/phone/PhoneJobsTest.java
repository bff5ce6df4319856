/*
 * Tests phone calls in four ways. Outgoing calls through the main screen choose among a contact's
 * numbers. An incoming call, delivered as a new intent, is announced and then answered by a
 * media-button broadcast. Phone-state broadcasts stop and restart SensorService and toggle
 * PhoneNotification.activeCall. The older PhoneCall action is driven directly through Verify,
 * GetNextQuestion, Results and PerformAction, in that order. Contacts come from the device data
 * loaded at boot.
 */
package it.evec.jarvis.actions.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import it.evec.jarvis.Start;
import it.evec.jarvis.actions.PhoneCall;
import it.evec.jarvis.v2.SensorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Calls made, and the incoming call (device data: stubs/java/com/android/providers/device.txt). */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    @Test
    public void callingMarioAsksWhichOfHisTwoNumbers() throws Exception {
        Activity main = Start.boot();
        String out = Start.reply(main, "chiama mario");
        // Mario has a home and a mobile number, so the call waits for a choice instead of
        // dialling.
        assertTrue(out, out.contains("vuole usare il numero di casa o") && out.contains("di cellulare?"));
        out = Start.reply(main, "cellulare");
        // The expected intent carries the number as stored in the contacts, spaces included.
        assertTrue(out, out.contains("> Inoltro la chiamata a Mario Rossi") && out.contains("[intent] android.intent.action.CALL tel:+39 347 1111111"));
        Start.reply(main, "chiama laura");
        // A longer label, «cellulare di lavoro», selects among Laura's numbers just like a single
        // word.
        out = Start.reply(main, "cellulare di lavoro");
        assertTrue(out, out.contains("[intent] android.intent.action.CALL tel:+39 333 4444444"));
        out = Start.reply(main, "chiama giuseppe");
        assertTrue(out, out.contains("Contatto non presente in rubrica."));
    }

    @Test
    public void anIncomingCallIsAnnouncedAndAnsweredByTheHeadsetButton() throws Exception {
        Activity main = Start.boot();
        Application app = RuntimeEnvironment.getApplication();
        // JarvisIntent 2 and the caller's number in JarvisMSG are passed as extras. getMethod
        // finds only public methods, so this needs the screen's class to declare onNewIntent
        // public; it is then invoked by reflection.
        Intent call = new Intent(app, main.getClass()).putExtra("JarvisIntent", 2).putExtra("JarvisMSG", "+393471111111");
        main.getClass().getMethod("onNewIntent", Intent.class).invoke(main, call);
        // The spoken «rispondi» answers the announced call, producing a MEDIA_BUTTON broadcast
        // rather than a new outgoing call.
        String out = Start.reply(main, "rispondi");
        assertTrue(out, out.contains("(voce) Mario Rossi la sta chiamando. Vuole rispondere o ignorare la telefonata?"));
        assertTrue(out, out.contains("[broadcast] android.intent.action.MEDIA_BUTTON"));
    }

    @Test
    public void thePhoneStateStopsAndRestartsTheSensors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Both the TelephonyManager state and the broadcast extras say ringing, so the receiver
        // sees the same state whichever one it reads.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+393471111111");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", "RINGING").putExtra("incoming_number", "+393471111111"));
        // Idling the main looper delivers the broadcast before the started service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent it returns, so the later check sees the service
        // start caused by the idle state.
        assertEquals(SensorService.STOP, shadowOf(app).getNextStartedService().getIntExtra("command", 0));
        assertTrue(PhoneNotification.activeCall);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", "IDLE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SensorService.START, shadowOf(app).getNextStartedService().getIntExtra("command", 0));
        assertFalse(PhoneNotification.activeCall);
    }

    @Test
    public void theOlderPhoneCallAsksThenCalls() throws Exception {
        Start.boot();
        PhoneCall call = new PhoneCall();
        // Verify takes the split words and returns true when the phrase is a call request.
        assertTrue(call.Verify("telefona a mario rossi".split(" ")));
        assertEquals("sicuro che vuole chiamare mario rossi?", call.GetNextQuestion());
        call.Results(new String[] { "si" });
        assertFalse(call.HasQuestion());
        // PerformAction returns its spoken text followed by «[»; a successful call has no text, so
        // only «[» is left. The call intent waits in the application's queue of started
        // activities.
        assertEquals("[", call.PerformAction());
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+39 347 1111111", i.getAction() + " " + i.getData());
        // The same PhoneCall instance is reused for a second phrase; for a name not in the
        // contacts the result is the not-found sentence with the same trailing «[».
        call.Verify("chiama giuseppe".split(" "));
        call.Results(new String[] { "si" });
        assertEquals("Mi spiace, non trovo giuseppe nella rubrica.[", call.PerformAction());
    }
}
