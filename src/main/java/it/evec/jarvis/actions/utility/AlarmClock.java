/*
 * Recognizes spoken requests to set an alarm, works out the hour and minute, and hands them to the
 * device's alarm app through an intent. Verify matches the command against the rule list and,
 * depending on which rule matched, either marks the time as missing, adds a spoken duration to the
 * current time, or parses a spoken clock time. When the time is missing, HasQuestion and
 * GetNextQuestion ask for it and Results parses the answer. PerformAction then range-checks the
 * stored hour and minute, launches the alarm intent, and builds both the on-screen line and the
 * spoken reply.
 */
package it.evec.jarvis.actions.utility;

import android.content.Intent;
import android.os.Build;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.Time;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.TimeUI;
import it.jellyfish.language.natural.Rules;

import java.util.Calendar;
import java.util.Date;

/**
 * Imposta la sveglia
 * 
 * @see VerifyAction
 */

public class AlarmClock implements VerifyAction {
    /**
     * TIME means a command matched but carried no time, so a follow-up question is pending; OK
     * means no question is pending.
     */
    private enum Stato {
        TIME, OK
    }

    private static final String setOneAlarm = "* impost|sett|mett l|un sveglia|allarme";
    private static final String setAlarmInDuration = "* impost|sett|mett * sveglia|allarme tra {0}";
    private static final String wakeInDuration = "* svegli|svegli tra {0}";
    private static final String setAlarm = "* impost|sett|mett sveglia|allarme";
    private static final String alarmWord = "sveglia";
    private static final String setOneAlarmAtHour = "* impost|sett|mett l|un sveglia|allarme a|a ore? {0}";
    private static final String setAlarmAtHour = "* impost|sett|mett sveglia|allarme a|a ore? {0}";
    private static final String setAlarmAtHourOnTheHour = "* impost|sett|mett sveglia|allarme a|a ore? {0} in punto";
    private static final String wakeAtOnTheHour = "* svegliar|svegli all|alle ore? {0} in punto";
    private static final String wakeAtHour = "* svegliar|svegli all|alle ore? {0}";
    /**
     * Static, so the parsed time is shared by every instance and keeps its last value between
     * commands until Verify or Results overwrites it; -1 is an hour that PerformAction rejects.
     */
    private static int hour = -1;
    private static int minute = 0;
    private static final String TAG = "AlarmClock";

    /**
     * Verify compares getRuleId against the positions in this array: 0 to 2 carry no time, 3 to 7
     * carry a clock time, and 8 and 9 carry a duration.
     */
    private Rules rules = new Rules(new String[]{
            setOneAlarm, setAlarm, alarmWord, setOneAlarmAtHour, setAlarmAtHour, setAlarmAtHourOnTheHour,
            wakeAtOnTheHour, wakeAtHour, setAlarmInDuration, wakeInDuration});

    private Stato stato;

    @Override
    public boolean Verify(String[] cmd) {
        boolean result = false;
        boolean val = rules.Verify(cmd);
        if (val) {
            int index = rules.getRuleId();
            stato = Stato.OK;
            // For example, "metti la sveglia" matches a pattern at position 0 to 2, so the command
            // is accepted and the time is asked for afterwards.
            if (index < 3) {
                // comando riconosciuto ma incompleto (manca l'ora)
                stato = Stato.TIME;
                result = true;
            }
            else if (index == 8 || index == 9) {
                // For the duration patterns the whole command goes to Time.addHourToNow; a null
                // return leaves the command unaccepted while hour and minute keep their earlier
                // values.
                int[] ora = Time.addHourToNow(cmd);
                if (ora != null) {
                    hour = ora[0];
                    minute = ora[1];
                    result = true;
                }
            }
            else {
                // The captured time attribute is split into words for GetTime, and a negative
                // minute is turned into 0 so the alarm lands on the full hour.
                int[] ora = BasicAction.GetTime(rules.getAttributes()[0].split(" "));
                hour = ora[0];
                minute = ora[1];
                if (minute < 0) {
                    minute = 0;// applica goodlook
                }
                result = true;
            }

        }
        return result;
    }

    @Override
    public String PerformAction() {
        String reply;
        // Rejects anything outside 0:00 to 23:59, including the -1 hour left when no time has been
        // parsed yet.
        if (hour > -1 && minute > -1 && hour < 24 && minute < 60) {
            Intent intent = new Intent("android.intent.action.SET_ALARM");
            intent.putExtra("android.intent.extra.alarm.HOUR", hour);
            intent.putExtra("android.intent.extra.alarm.MINUTES", minute);
            // SKIP_UI is added only from API level 11 upward and asks the alarm app to set the
            // alarm without showing its own screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.putExtra("android.intent.extra.alarm.SKIP_UI", true);
            }
            try {
                Scout.getContext().startActivity(intent);
                if (FlatUI.isFlat()) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    Date sveglia = cal.getTime();
                    // The viewer shows the next occurrence of that time: at 22:00, a 7:30 alarm is
                    // earlier than now, so one day is added and tomorrow's date is displayed.
                    if (sveglia.before(new Date())) {
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        sveglia = cal.getTime();
                    }
                    Scout.getListView().addListElement(TimeUI.generateViewer(sveglia));
                }
                // Minutes below 10 are padded by hand, so hour 7 and minute 5 reads as 7:05 on
                // screen and "7 e 05" in the reply.
                if (minute < 10) {
                    if (!FlatUI.isFlat()) // nel caso di FlatUI, la reply e' sostituita dalla timer viewer
                        Scout.getListView().addListElement("Sveglia impostata alle " + hour + ":0" + minute + ".");
                    reply = "Sveglia impostata alle " + hour + " e 0" + minute + ", " + Data.userTitle + "[";
                }
                else {
                    if (!FlatUI.isFlat()) // nel caso di FlatUI, la reply e' sostituita dalla timer viewer
                        Scout.getListView().addListElement("Sveglia impostata alle " + hour + ":" + minute + ".");
                    reply = "Sveglia impostata alle " + hour + " e " + minute + ", " + Data.userTitle + "[";
                }
            }
            catch (Exception e) {
                // Any exception while starting the alarm activity, such as no app handling the
                // intent, ends here and produces an apology instead of a confirmation.
                e.printStackTrace();
                Scout.getListView().addListElement("Impossibile interagire con la sveglia del suo dispositivo.");
                reply = "Mi spiace " + Data.userTitle + ", non riesco ad interagire con la sua sveglia.[";

            }
        }
        else {
            Scout.getListView().addListElement("Impossibile impostare la sveglia.");
            reply = "Impossibile impostare la sveglia, " + Data.userTitle + ".[";
        }
        return reply;
    }

    @Override
    public boolean HasQuestion() {
        // stato is null before the first accepted command, so this also returns false in that
        // case.
        return stato == Stato.TIME;
    }

    @Override
    public String GetNextQuestion() {
        String question;
        if (stato == Stato.TIME) {
            Scout.getListView().addListElement("A che ora imposto la sveglia?  ");
            question = "A che ora vuole impostare la sveglia, " + Data.userTitle + "?";
        }
        else
            question = null;// non e' stato richiesto nessun dato oppure e' stato
                            // soddisfatto
        return question;
    }

    @Override
    public void Abort() {
        // non richiede azioni particolari
    }

    @Override
    public int Results(String[] cmd) {
        // Parses the user's answer the same way Verify parses a clock time, then clears the
        // pending question; the return value is always 0.
        int[] ora = BasicAction.GetTime(cmd);
        hour = ora[0];
        minute = ora[1];
        if (minute < 0) {
            minute = 0;// applica goodlook
        }
        stato = Stato.OK;
        return 0;
    }

    @Override
    public String Info() {
        return "impostare la sveglia";
    }

    @Override
    public String GetTitle() {
        return "Impostare la sveglia";
    }

    @Override
    public String GetHelpDescription() {
        return "Jarvis è in grado di impostare la sveglia sul tuo dispositivo. Chiediglielo:" +
                "<ul><li>Imposta la sveglia a mezzogiorno meno un quarto.</li>" +
                "<li>Setta l'allarme all'1 e 20.</li>" +
                "<li>Puoi impostare l'allarme alle 10?</li></ul>";
    }

    @Override
    public int GetIcon() {
        return R.drawable.clock;
    }

    @Override
    public String GetLabel() {
        return "it.jellyfish.jarvis.plugin.ALARM_CLOCK";
    }
}// fine AlarmClock
