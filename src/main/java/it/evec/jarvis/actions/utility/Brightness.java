/*
 * Recognizes spoken screen-brightness commands and applies them through Android's system settings.
 * Verify clears every mode flag, matches the command against the rule list, and raises at most one
 * flag based on which rule matched, keeping the spoken number for percentage requests.
 * PerformAction checks those flags in a fixed order. Turning automatic brightness on or off is
 * done directly. Every other change first checks that automatic mode is off and then writes a new
 * SCREEN_BRIGHTNESS value, kept within MIN to MAX. No follow-up question is ever asked, so Results
 * and Abort have no effect.
 */
package it.evec.jarvis.actions.utility;

import android.provider.Settings;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.NumberUtility;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

public class Brightness implements VerifyAction {


    /**
     * These are the bounds of the manual scale written to SCREEN_BRIGHTNESS; every computed step
     * is clamped into 1 to 255, and the maximum and minimum commands write these bounds directly.
     */
    private static final int MIN = 1;
    private static final int MAX = 255;
    /**
     * Each increase or decrease moves the value by 25 of the 255 levels, roughly a tenth of the
     * range.
     */
    private static final int STEP = 25;
    private static final String increaseBrightnessPattern = "* aumenta|alza la? luminosit|luminos *";
    private static final String decreaseBrightnessPattern = "* abbassa|diminuisc|diminuir la? luminosit|luminos *";
    private static final String maxBrightnessIncreasePattern = "* aumenta|alza  luminosit|luminos al? massim|max *";
    private static final String brightnessMaxPattern = "* luminosit|luminos al? massim|max *";
    private static final String decreaseBrightnessMinPattern = "* abbassa|diminuisc|diminuir luminosit|luminos al? min|minim *";
    private static final String brightnessMinPattern = "* luminosit|luminos al? min|minim*";
    private static final String brightnessPercentPattern = "* luminosit|luminos al|all|all'|allo {0} per cento *";
    private static final String enableAutoBrightnessPattern = "* abilit|attiv|impost la? luminosit|luminos automatica *";
    private static final String disableAutoBrightnessPattern = "* disabilit|disattiv|togli la? luminosit|luminos automatica *";
    /**
     * These fields are static, so the latest Verify result is shared by all instances until the
     * next Verify call overwrites it.
     */
    private static int percNumber;
    /**
     * Holds the raw number captured by the percentage rule; it is parsed only in PerformAction.
     */
    private static String percentuale;
    private static boolean up = false;
    private static boolean down = false;
    private static boolean max = false;
    private static boolean min = false;
    private static boolean perc = false;
    private static boolean disactiveAuto = false;
    private static boolean activeAuto = false;

    /**
     * Verify relies on each pattern's position: 0 is increase, 1 is decrease, 2 and 3 are maximum,
     * 4 and 5 are minimum, 6 is percentage, 7 turns automatic mode on, and 8 turns it off.
     */
    private Rules rules = new Rules(new String[]{
            increaseBrightnessPattern, decreaseBrightnessPattern,
            maxBrightnessIncreasePattern, brightnessMaxPattern,
            decreaseBrightnessMinPattern, brightnessMinPattern,
            brightnessPercentPattern, enableAutoBrightnessPattern,
            disableAutoBrightnessPattern});

    @Override
    public boolean Verify(String[] cmd) {
        boolean result = false;
        // All flags are cleared first because PerformAction acts on the first flag it finds in its
        // own order; a leftover activeAuto from an earlier command would otherwise win over a new
        // request.
        up = false;
        down = false;
        max = false;
        min = false;
        perc = false;
        activeAuto = false;
        disactiveAuto = false;
        boolean val = rules.Verify(cmd);
        if (val) {
            int index = rules.getRuleId();
            System.out.println("bright index: " + index);
            if (index == 1) {
                down = true;
                result = true;
            }
            else if (index == 0) {
                up = true;
                result = true;
            }
            else if (index == 2 || index == 3) {
                max = true;
                result = true;
            }
            else if (index == 6) {
                percentuale = rules.getAttributes()[0];
                perc = true;
                result = true;
            }
            else if (index == 7) {
                activeAuto = true;
                result = true;
            }
            else if (index == 8) {
                disactiveAuto = true;
                result = true;
            }
            else {
                // Any other rule position, which in this array means 4 or 5, is treated as minimum
                // brightness.
                min = true;
                result = true;
            }
        }
        return result;
    }

    @Override
    public String PerformAction() {
        String reply;
        // The two automatic-mode toggles are handled first and do not check the current mode.
        if (disactiveAuto) {
            Settings.System.putInt(
                    Scout.getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Scout.getListView().addListElement("Luminosità automatica disattivata.");
            reply = "Luminosità automatica disattivata," + Data.userTitle + "[";
        }
        else if (activeAuto) {
            Settings.System.putInt(
                    Scout.getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            Scout.getListView().addListElement("Luminosità automatica attivata.");
            reply = "Luminosità automatica attivata," + Data.userTitle + "[";
        }
        else {
            int bright;
            // controlla che lo stato iniziale dello schermo non sia automatico
            try {
                // If the mode is automatic, the method returns here without writing any
                // brightness; if the mode setting cannot be read, the exception is only printed
                // and the change goes ahead.
                int screenMode = Settings.System.getInt(
                        Scout.getContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE);
                if (screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    // non si puo' impostare la luminosita' poiche' modalita' automatica attiva
                    Scout.getListView().addListElement("Impossibile completare l'azione poichè la luminosità è automatica.");
                    return "Impossibile completare l'azione poichè la luminosità è automatica[";
                }
            }
            catch (Settings.SettingNotFoundException e1) {
                e1.printStackTrace();
            }
            // imposta luminosita' - schermo impostato in modalita' manuale
            if (up) {
                try {
                    // Example: a stored value of 240 gives 265, which is clamped to 255; if the
                    // setting cannot be read, the method returns an error reply and writes
                    // nothing.
                    bright = Settings.System.getInt(
                            Scout.getContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
                    bright += STEP;
                    if (bright > MAX) {
                        bright = MAX;
                    }
                }
                catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    Scout.getListView().addListElement("Impossibile completare l'azione.");
                    return "Mi spiace, non riesco a completare l'azione[";
                }
                // The write goes through the application context's content resolver, while the
                // reads above use the plain context.
                Settings.System.putInt(
                        Scout.getContext().getApplicationContext().getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS,
                        bright);
                Scout.getListView().addListElement("Luminosità aumentata");
                reply = "Luminosità aumentata, " + Data.userTitle + "[";
            }
            else if (down) {
                try {
                    bright = Settings.System.getInt(
                            Scout.getContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
                    // Example: a stored value of 20 gives -5, which is clamped to MIN, that is 1.
                    bright -= STEP;
                    if (bright < MIN) {
                        bright = MIN;
                    }
                }
                catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    Scout.getListView().addListElement("Impossibile completare l'azione.");
                    return "Mi spiace, non riesco a completare l'azione[";
                }
                Settings.System.putInt(
                        Scout.getContext().getApplicationContext().getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS,
                        bright);
                Scout.getListView().addListElement("Luminosità diminuita");
                reply = "Luminosità diminuita, " + Data.userTitle + "[";
            }
            else if (max) {
                bright = MAX;
                Settings.System.putInt(
                        Scout.getContext().getApplicationContext().getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS,
                        bright);
                Scout.getListView().addListElement("Luminosità al massimo");
                reply = "Luminosità al massimo, " + Data.userTitle + "[";
            }
            else if (min) {
                bright = MIN;
                Settings.System.putInt(
                        Scout.getContext().getApplicationContext().getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS,
                        bright);
                Scout.getListView().addListElement("Luminosità al minimo");
                reply = "Luminosità  al minimo, " + Data.userTitle + "[";
            }
            else if (perc) {
                try {
                    // Plain digits such as "50" are parsed directly; anything else is handed to
                    // NumberUtility.decodeNumber.
                    percNumber = Integer.parseInt(percentuale);
                }
                catch (NumberFormatException e) {
                    percNumber = NumberUtility
                            .decodeNumber(percentuale);
                }
                // Integer division gives 50 * 255 / 100 = 127 for 50 percent, 2 for 1 percent and
                // 255 for 100 percent; the value is computed before the range check but written
                // only for 1 to 100.
                bright = (percNumber * MAX) / 100;
                System.out.println("Numero " + percNumber);
                if ((percNumber <= 100) && (percNumber >= 1)) {
                    Settings.System.putInt(
                            Scout.getContext().getApplicationContext().getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS,
                            bright);
                    Scout.getListView().addListElement("Luminosità al " + percNumber + "%.");
                    reply = "Luminosità  al " + percNumber + "%, " + Data.userTitle + "[";
                }
                else {
                    // A percentage such as 0 or 150 reaches this branch and leaves the brightness
                    // unchanged.
                    Scout.getListView().addListElement("Impossibile impostare la luminosità  al " + percNumber + "%.");
                    reply = "Impossibile impostare la luminosità  al " + percNumber + "%, " + Data.userTitle + "[";
                }
            }
            else {
                // Reached only when no flag is set, for example when PerformAction runs after a
                // Verify call that matched nothing.
                reply = "Spiacente," + Data.userTitle + ", impossibile completare l'azione.[";
            }
        }
        return reply;
    }

    @Override
    public boolean HasQuestion() {
        // Every brightness command is complete in one sentence, so the dialog never asks a
        // follow-up question.
        return false;
    }

    @Override
    public String GetNextQuestion() {
        return null;
    }

    @Override
    public int Results(String[] cmd) {

        // Nothing is collected from the user, so the answer is ignored and 0 is returned.
        return 0;
    }

    @Override
    public void Abort() {

    }

    @Override
    public String Info() {

        return "impostare la luminosità dello schermo";
    }

    @Override
    public String GetTitle() {

        return "Luminosità";
    }

    @Override
    public String GetHelpDescription() {
        return "Puoi chiedere a Jarvis di aumentare o diminuire la luminosità:" +
                "<ul><li>Puoi aumentare  la luminosità, per favore?</li>" +
                "<li>Diminuisci luminosità.</li>" +
                "<li>Alza la luminosità.</li>" +
                "<li>Jarvis, abbassi la luminosità?</li></ul>" +
                "Puoi anche impostarla velocemente al massimo o al minimo oppure definire una percentuale:" +
                "<ul><li>Per favore luminosità al massimo.</li>" +
                "<li>Imposta luminosità minima.</li>" +
                "<li>Luminosità al 15 per cento.</li></ul>" +
                "Inoltre puoi anche abilitare o disabilitare la luminosità automatica:<ul>" +
                "<li>Per favore imposta la luminosità automatica.</li>" +
                "<li>Disabilita luminosità automatica.</li>" +
                "<li>Togli luminosità automatica.</li></ul>";
    }

    @Override
    public int GetIcon() {

        return R.drawable.lamp;
    }

    @Override
    public String GetLabel() {
        return "it.jellyfish.jarvis.plugin.BRIGHTNESS";
    }
}
