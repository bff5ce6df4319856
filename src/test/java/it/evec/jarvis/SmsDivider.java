package it.evec.jarvis;

// Stands in for the phone's SMS service, which Robolectric lacks, in SmsManager.divideMessage:
// a text of up to 160 characters is one part, a longer one is cut in parts of 153 (the GSM 7-bit
// sizes). Sending stays Robolectric's. Registered for every run in robolectric.properties.

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class SmsDivider extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<String>();
        int size = text.length() <= 160 ? 160 : 153;
        for (int i = 0; i < text.length(); i += size) parts.add(text.substring(i, Math.min(text.length(), i + size)));
        return parts;
    }
}
