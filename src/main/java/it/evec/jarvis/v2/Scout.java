/*
 * Routes each user utterance to one of a fixed set of voice actions and returns the text to speak.
 * receive lowercases and splits the input, then handles the wake word, abort, repeat and refusal.
 * It then either feeds the words to a pending multi-step action or picks the first action whose
 * Verify accepts them; if none does, it falls back to the insult, SMS proxy, bot, settings and
 * failure replies. Actions live in a 38-slot array, filled lazily by lazyVerify or all at once by
 * forceInit, and performAfterVerify either runs a match at once or keeps it pending while it has
 * questions. A single instance is shared through get, and activity launches queue until
 * performActivityLanch runs them.
 */
package it.evec.jarvis.v2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import it.evec.jarvis.Data;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.HandsFree;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.calendar.CalendarEvents;
import it.evec.jarvis.actions.internet.DisableInternet;
import it.evec.jarvis.actions.internet.Navigator;
import it.evec.jarvis.actions.internet.Search;
import it.evec.jarvis.actions.internet.SiteFinder;
import it.evec.jarvis.actions.internet.Translate;
import it.evec.jarvis.actions.internet.Weather;
import it.evec.jarvis.actions.internet.Whatsapp;
import it.evec.jarvis.actions.internet.YoutubeAction;
import it.evec.jarvis.actions.mail.GetMails;
import it.evec.jarvis.actions.mail.SendMail;
import it.evec.jarvis.actions.phone.AnswerPhone;
import it.evec.jarvis.actions.phone.CallPhone;
import it.evec.jarvis.actions.places.PlaceProxyAction;
import it.evec.jarvis.actions.rss.Rss;
import it.evec.jarvis.actions.sms.ProxySMS;
import it.evec.jarvis.actions.sms.ReadSMS;
import it.evec.jarvis.actions.sms.ReadSMSFromNotification;
import it.evec.jarvis.actions.sms.SendSMS2;
import it.evec.jarvis.actions.utility.AlarmClock;
import it.evec.jarvis.actions.utility.Brightness;
import it.evec.jarvis.actions.utility.Calcolatrice;
import it.evec.jarvis.actions.utility.Cantare;
import it.evec.jarvis.actions.utility.DateTime;
import it.evec.jarvis.actions.utility.DoveSono;
import it.evec.jarvis.actions.utility.Esci;
import it.evec.jarvis.actions.utility.Evernote;
import it.evec.jarvis.actions.utility.Freddure;
import it.evec.jarvis.actions.utility.HowAreYou;
import it.evec.jarvis.actions.utility.Insulto;
import it.evec.jarvis.actions.utility.Name;
import it.evec.jarvis.actions.utility.OpenApplications;
import it.evec.jarvis.actions.utility.Reminder;
import it.evec.jarvis.actions.utility.TipsAction;
import it.evec.jarvis.actions.utility.Torcia;
import it.evec.jarvis.actions.utility.Volume;
import it.evec.jarvis.actions.webRequests.FreebaseAction;
import it.evec.jarvis.actions.webRequests.StaSeraInTv;
import it.evec.jarvis.actions.webRequests.Twitter;
import it.evec.jarvis.reminder.ToDoBackend;
import it.evec.jarvis.utility.History;
import it.evec.jarvis.v2.actions.webRequests.BotAction;
import it.evec.jarvis.v2.actions.webRequests.SoccerInfo;
import it.evec.jarvis.v2.settings.SettingsCategoriesActivity;
import it.evec.jarvis.v2.soccer.SoccerResults;
import it.jellyfish.jarvis.utils.WSSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Scout {
    /**
     * When false, receive skips the abort-word check, so those words reach the pending action or
     * the normal dispatch instead.
     */
    private boolean checkAbort = true;
    /**
     * Static, so the context and list view set by the constructor or setListView are what every
     * caller of getContext and getListView sees.
     */
    private static Context context;
    private static JarvisListView listView;
    /**
     * Static queue of activity launches, recorded by startActivityForResult and drained by
     * performActivityLanch.
     */
    private static ArrayList<Act4Results> queue = new ArrayList<Act4Results>();
    /**
     * True for a freshly matched action and false when a MoreAction from history resumes through
     * doMore; receive reads it to skip ws.push when a resumed follow-up completes.
     */
    private boolean isNewAction;
    static private Scout instance = null;

    public static Context getContext() {
        return context;
    }

    public static JarvisListView getListView() {
        return listView;
    }

    /**
     * Pairs a launch intent with its request code while it waits in the queue.
     */
    static private class Act4Results {
        Intent i;
        int code;
    }

    private static final String TAG = "Scout";

    /**
     * The unnormalized words of the command that matched, taken from BasicAction.NotNormalized and
     * sent together with the action label through ws.push.
     */
    private String[] original_cmd;
    private ProxySMS proxySMS;

    private int results = 0;

    /**
     * The pending action: non-null while it still has questions, so receive hands the next input
     * to its Results instead of dispatching anew.
     */
    private VerifyAction act = null;
    /**
     * Time of the last input in milliseconds; receive aborts a pending action when more than three
     * minutes pass between inputs.
     */
    private long actionTime = 0L;

    private VerifyAction settedAction = null;

    /**
     * Completed actions, newest on top; the top is checked for MoreAction follow-ups and for abort
     * when nothing is pending.
     */
    private History<VerifyAction> history = new History<>();

    private WSSender ws;

    /**
     * Last reply returned; a repeat request returns it again without recomputing anything.
     */
    private String lastWord = "Non ho ancora detto niente";
    /**
     * Set after a failed recognition, so a following "no" gets a polite closing reply instead of a
     * dispatch; any other input clears it.
     */
    private boolean puo_ripetere = false;

    /**
     * Becomes true once every slot of actions is filled, switching receive from lazyVerify to the
     * plain indexed loop.
     */
    private boolean hasInit = false;
    /**
     * Dispatch table of 38 actions; slots 6, 15 and 37 reuse the smsReader, handsFree and sender
     * instances made in the constructor.
     */
    private VerifyAction[] actions;
    private int timesOutputEquals = 0;
    /**
     * With a limit of 1, the first repetition of the same pending question already triggers the
     * retry with the other actions.
     */
    private int MAX_TIMES_OUTPUT_EQUALS = 1;
    private String old_words = "";

    private Scout(Context context, JarvisListView listView) {
        this.context = context;
        this.listView = listView;
        ws = WSSender.get(context);
        actions = new VerifyAction[38];
        sender = new SendSMS2();
        smsReader = new ReadSMS(context);
        readSMSFromNotifiaction = new ReadSMSFromNotification(sender);
        answerPhone = new AnswerPhone();
        handsFree = new HandsFree();
        bot = new BotAction();
        if (!Data.ToDoLocationStarted) {
            ToDoBackend.start(context);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("ToDoLocationStarted", true);
            editor.apply();
        }
    }

    /**
     * Fills only the empty slots, so actions already built by lazyVerify keep their instance and
     * any state in it. Afterwards every slot is non-null, which the indexed loops in receive and
     * the feature getters rely on.
     */
    private void forceInit() {
        if (!hasInit) {
            if (actions[0] == null) actions[0] = new TipsAction();
            if (actions[1] == null) actions[1] = new Torcia();
            if (actions[2] == null) actions[2] = new Translate();
            if (actions[3] == null) actions[3] = new Reminder();
            if (actions[37] == null) actions[37] = sender;
            if (actions[5] == null) actions[5] = new StaSeraInTv();
            if (actions[6] == null) actions[6] = smsReader;
            if (actions[7] == null) actions[7] = new Twitter();
            if (actions[8] == null) actions[8] = new SoccerInfo();
            if (actions[9] == null) actions[9] = new Rss();
            if (actions[10] == null) actions[10] = new Brightness();
            if (actions[11] == null) actions[11] = new Volume();
            if (actions[12] == null) actions[12] = new OpenApplications();
            if (actions[13] == null) actions[13] = new Esci();
            if (actions[14] == null) actions[14] = new Navigator();
            if (actions[15] == null) actions[15] = handsFree;
            if (actions[16] == null) actions[16] = new DisableInternet();
            if (actions[17] == null) actions[17] = new DateTime();
            if (actions[18] == null) actions[18] = new Evernote();
            if (actions[19] == null) actions[19] = new HowAreYou();
            if (actions[20] == null) actions[20] = new Freddure();
            if (actions[21] == null) actions[21] = new PlaceProxyAction();
            if (actions[22] == null) actions[22] = new YoutubeAction();
            if (actions[23] == null) actions[23] = new Name();
            if (actions[24] == null) actions[24] = new FreebaseAction();
            if (actions[25] == null) actions[25] = new Search();
            if (actions[26] == null) actions[26] = new CallPhone();
            if (actions[27] == null) actions[27] = new Weather();
            if (actions[28] == null) actions[28] = new SoccerResults();
            if (actions[29] == null) actions[29] = new AlarmClock();
            if (actions[30] == null) actions[30] = new CalendarEvents();
            if (actions[31] == null) actions[31] = new DoveSono();
            if (actions[32] == null) actions[32] = new Calcolatrice();
            if (actions[33] == null) actions[33] = new Cantare();
            if (actions[34] == null) actions[34] = new SiteFinder();
            if (actions[35] == null) actions[35] = new SendMail();
            if (actions[36] == null) actions[36] = new GetMails();
            if (actions[4] == null) actions[4] = new Whatsapp();
        }
        hasInit = true;
    }

    /**
     * Runs a matched action. Without questions it is pushed onto history and cleared from act
     * before PerformAction; its text becomes lastWord and its label is sent through ws. With
     * questions it stays pending in act and only its first question is returned; the push and
     * ws.push then happen in receive once the answers are complete.
     */
    private String performAfterVerify(VerifyAction act) {
        isNewAction = true;
        this.act = act;

        if (!this.act.HasQuestion()) {
            VerifyAction tmp = this.act;
            history.push(this.act);
            this.act = null;
            lastWord = tmp.PerformAction();
            if (isNewAction) {
                ws.push(tmp.GetLabel(), original_cmd);
            }
        } else lastWord = this.act.GetNextQuestion();

        return lastWord;
    }

    /**
     * Creates and tests the actions one at a time in priority order, so a command that matches
     * early never builds the later ones. Slot 37 is tried right after slot 4 here, while the
     * indexed loop in receive tries it last. hasInit is set only after a full pass with no match,
     * which is when all 38 slots are filled; an early return leaves it false, so the next call
     * walks the lazy path again.
     */
    private String lazyVerify(String[] cmd) {
        original_cmd = BasicAction.NotNormalized();

        if (actions[0] == null) actions[0] = new TipsAction();
        if (actions[0].Verify(cmd)) return performAfterVerify(actions[0]);

        if (actions[1] == null) actions[1] = new Torcia();
        if (actions[1].Verify(cmd)) return performAfterVerify(actions[1]);

        if (actions[2] == null) actions[2] = new Translate();
        if (actions[2].Verify(cmd)) return performAfterVerify(actions[2]);

        if (actions[3] == null) actions[3] = new Reminder();
        if (actions[3].Verify(cmd)) return performAfterVerify(actions[3]);

        if (actions[4] == null) actions[4] = new Whatsapp();
        if (actions[4].Verify(cmd)) return performAfterVerify(actions[4]);

        if (actions[37] == null) actions[37] = sender;
        if (actions[37].Verify(cmd)) return performAfterVerify(actions[37]);

        if (actions[5] == null) actions[5] = new StaSeraInTv();
        if (actions[5].Verify(cmd)) return performAfterVerify(actions[5]);

        if (actions[6] == null) actions[6] = smsReader;
        if (actions[6].Verify(cmd)) return performAfterVerify(actions[6]);

        if (actions[7] == null) actions[7] = new Twitter();
        if (actions[7].Verify(cmd)) return performAfterVerify(actions[7]);

        if (actions[8] == null) actions[8] = new SoccerInfo();
        if (actions[8].Verify(cmd)) return performAfterVerify(actions[8]);

        if (actions[9] == null) actions[9] = new Rss();
        if (actions[9].Verify(cmd)) return performAfterVerify(actions[9]);

        if (actions[10] == null) actions[10] = new Brightness();
        if (actions[10].Verify(cmd)) return performAfterVerify(actions[10]);

        if (actions[11] == null) actions[11] = new Volume();
        if (actions[11].Verify(cmd)) return performAfterVerify(actions[11]);

        if (actions[12] == null) actions[12] = new OpenApplications();
        if (actions[12].Verify(cmd)) return performAfterVerify(actions[12]);

        if (actions[13] == null) actions[13] = new Esci();
        if (actions[13].Verify(cmd)) return performAfterVerify(actions[13]);

        if (actions[14] == null) actions[14] = new Navigator();
        if (actions[14].Verify(cmd)) return performAfterVerify(actions[14]);

        if (actions[15] == null) actions[15] = handsFree;
        if (actions[15].Verify(cmd)) return performAfterVerify(actions[15]);

        if (actions[16] == null) actions[16] = new DisableInternet();
        if (actions[16].Verify(cmd)) return performAfterVerify(actions[16]);

        if (actions[17] == null) actions[17] = new DateTime();
        if (actions[17].Verify(cmd)) return performAfterVerify(actions[17]);

        if (actions[18] == null) actions[18] = new Evernote();
        if (actions[18].Verify(cmd)) return performAfterVerify(actions[18]);

        if (actions[19] == null) actions[19] = new HowAreYou();
        if (actions[19].Verify(cmd)) return performAfterVerify(actions[19]);

        if (actions[20] == null) actions[20] = new Freddure();
        if (actions[20].Verify(cmd)) return performAfterVerify(actions[20]);

        if (actions[21] == null) actions[21] = new PlaceProxyAction();
        if (actions[21].Verify(cmd)) return performAfterVerify(actions[21]);

        if (actions[22] == null) actions[22] = new YoutubeAction();
        if (actions[22].Verify(cmd)) return performAfterVerify(actions[22]);

        if (actions[23] == null) actions[23] = new Name();
        if (actions[23].Verify(cmd)) return performAfterVerify(actions[23]);

        if (actions[24] == null) actions[24] = new FreebaseAction();
        if (actions[24].Verify(cmd)) return performAfterVerify(actions[24]);

        if (actions[25] == null) actions[25] = new Search();
        if (actions[25].Verify(cmd)) return performAfterVerify(actions[25]);

        if (actions[26] == null) actions[26] = new CallPhone();
        if (actions[26].Verify(cmd)) return performAfterVerify(actions[26]);

        if (actions[27] == null) actions[27] = new Weather();
        if (actions[27].Verify(cmd)) return performAfterVerify(actions[27]);

        if (actions[28] == null) actions[28] = new SoccerResults();
        if (actions[28].Verify(cmd)) return performAfterVerify(actions[28]);

        if (actions[29] == null) actions[29] = new AlarmClock();
        if (actions[29].Verify(cmd)) return performAfterVerify(actions[29]);

        if (actions[30] == null) actions[30] = new CalendarEvents();
        if (actions[30].Verify(cmd)) return performAfterVerify(actions[30]);

        if (actions[31] == null) actions[31] = new DoveSono();
        if (actions[31].Verify(cmd)) return performAfterVerify(actions[31]);

        if (actions[32] == null) actions[32] = new Calcolatrice();
        if (actions[32].Verify(cmd)) return performAfterVerify(actions[32]);

        if (actions[33] == null) actions[33] = new Cantare();
        if (actions[33].Verify(cmd)) return performAfterVerify(actions[33]);

        if (actions[34] == null) actions[34] = new SiteFinder();
        if (actions[34].Verify(cmd)) return performAfterVerify(actions[34]);

        if (actions[35] == null) actions[35] = new SendMail();
        if (actions[35].Verify(cmd)) return performAfterVerify(actions[35]);

        if (actions[36] == null) actions[36] = new GetMails();
        if (actions[36].Verify(cmd)) return performAfterVerify(actions[36]);

        hasInit = true;
        return null;
    }

    /**
     * Steps run in a fixed order, and each step can end the call with its own reply: wake word,
     * abort, normalize, repeat, refusal after a failure, timeout, MoreAction follow-up, and then
     * either dispatch or the pending action. Abort is tested before Normalize, so it sees only the
     * lowercased raw words.
     */
    public String receive(String str) {
        String userText = listView.addUserText(str).toLowerCase(Locale.ITALIAN);
        // Splits on runs of whitespace and on apostrophes, so "dov'è" becomes two words; an input
        // made only of such separators yields an empty array.
        String[] cmd = userText.split("\\s+|\'");

        if (cmd.length == 0) {
            listView.addListElement("Scusi, non ho capito.");
            lastWord = "Scusi, non ho capito...";
            return lastWord;
        }

        // A lone word equal to an entry of Data.JarvisMis is taken as a call by name and answered
        // with a prompt, with no action run.
        if (cmd.length == 1) {
            boolean in_array = false;
            for (int i = 0; i < Data.JarvisMis.length; i++)
                if ((cmd[0].compareTo(Data.JarvisMis[i])) == 0) {
                    in_array = true;
                    break;
                }

            if (in_array) {
                listView.addListElement("Si?");
                lastWord = "Si, " + Data.userTitle + "?";
                return lastWord;
            }
        }

        // Aborts the pending action or, when none is pending, a MoreAction on top of history so
        // that its follow-ups stop; act is cleared in both cases.
        if (checkAbort && BasicAction.Abort(cmd)) {
            if (act != null) {
                act.Abort();
            } else if (!history.isEmpty() && history.peek() instanceof MoreAction) {
                history.peek().Abort();
            }
            act = null;
            listView.addListElement("Azione annullata.");
            lastWord = "Azione annullata.[";
            return lastWord;
        }

        // From here on cmd holds normalized words; the unnormalized ones stay reachable through
        // BasicAction.NotNormalized.
        cmd = BasicAction.Normalize(cmd);

        // Reprints the last list element and returns lastWord unchanged, so the repeat request
        // itself alters no state.
        if (BasicAction.RepeatRequet(cmd)) {
            listView.reprintLastListElement();
            return lastWord;
        }

        if (puo_ripetere && BasicAction.VerifyNO(cmd)) {
            listView.addListElement("Come preferisce, " + Data.userTitle);
            lastWord = "Come preferisce, " + Data.userTitle + ". Mi spiace non esserle di aiuto.[";
            return lastWord;
        }

        puo_ripetere = false;

        long ora = System.currentTimeMillis();
        // 3 * 60 * 1000 = 180000 ms. An answer arriving more than three minutes after the previous
        // input aborts the stale action, and the answer is then dispatched as a new command.
        if (act != null && ora - actionTime > 3 * 60 * 1000L) {
            act.Abort();
            act = null;
        }

        this.actionTime = ora;
        // With nothing pending, the last completed action gets the first chance if it is a
        // MoreAction whose doMore accepts the words; it then becomes pending again with
        // isNewAction false.
        if (act == null && !history.isEmpty()) {
            VerifyAction tmp = history.peek();
            if (tmp instanceof MoreAction) {
                MoreAction more = (MoreAction) tmp;
                if (more.doMore(cmd)) {
                    act = tmp;
                    isNewAction = false;
                }
            }
        }

        if (act == null) {
            // Runs only once every slot is non-null; the order is the index order and the first
            // match wins.
            if (hasInit) {
                for (int i = 0; i < actions.length; i++)
                    if (actions[i].Verify(cmd)) {
                        original_cmd = BasicAction.NotNormalized();
                        return performAfterVerify(actions[i]);
                    }
            } else {
                String verified = lazyVerify(cmd);
                if (verified != null) return verified;
            }

            // Reached only with every slot filled, because both branches above fill all slots
            // before falling through. Each non-empty Info is joined with ", ", and " e " goes
            // before the last slot's text: for Info texts "a", "b", "c" the result is "a, b e c".
            // If the last slot's Info is empty, no " e " is added and the trailing ", " is
            // trimmed.
            if (BasicAction.HelpRequest(cmd)) {
                StringBuffer r = new StringBuffer();
                r.append("i comandi che posso eseguire sono: ");
                for (int i = 0; i < actions.length; i++) {
                    String t = actions[i].Info();
                    if (t != null && !t.isEmpty()) {
                        if (i == (actions.length - 1)) {
                            if (r.toString().endsWith(", ")) r.setLength(r.length() - 2);
                            r.append(" e ");
                        }
                        r.append(t);
                        if (i < actions.length - 1) r.append(", ");
                    }
                }
                if (r.toString().endsWith(", ")) r.setLength(r.length() - 2);
                lastWord = r.toString();
                listView.addListElement(lastWord);

                // The list shows the text without the suffix, while the returned string carries
                // ".[" at its end.
                lastWord += ".[";
                return lastWord;
            }

            // Tried only after all regular actions fail. It is handled like performAfterVerify,
            // except that isNewAction is left as it is and ws.push always runs.
            if (insulto == null) insulto = new Insulto();
            if (insulto.Verify(cmd)) {
                original_cmd = BasicAction.NotNormalized();
                act = insulto;
                if (!act.HasQuestion()) {
                    VerifyAction tmp = act;
                    history.push(act);
                    act = null;
                    lastWord = tmp.PerformAction();
                    ws.push(tmp.GetLabel(), original_cmd);
                } else lastWord = act.GetNextQuestion();
            } else {
                // A plain "no" or "niente" with nothing pending ends the exchange, returning only
                // "[" and leaving lastWord as it was.
                if (BasicAction.VerifyNO(cmd) || BasicAction.Contains(cmd, "niente"))
                    return "[";

                // Stops at cmd.length - 1 so that cmd[i + 1] stays in range; only the prefix of
                // the first word is checked, so "lasciate stare" matches too.
                for (int i = 0; i < cmd.length - 1; i++)
                    if (cmd[i].startsWith("lascia") && cmd[i + 1].compareTo("stare") == 0) {
                        return "[";
                    }

                // Built lazily on the shared sender and smsReader. When it matches, it becomes
                // pending and its first question is returned without PerformAction.
                if (proxySMS == null) proxySMS = new ProxySMS(sender, smsReader);

                if (proxySMS.Verify(cmd)) {
                    act = proxySMS;
                    lastWord = act.GetNextQuestion();
                    return lastWord;
                } else if (bot.Verify(cmd)) {
                    return performAfterVerify(bot);
                } else if (BasicAction.Contains(cmd, "impostazioni")) {
                    // Opens the settings screen from the stored context; the reply is shown in the
                    // list, but only "[" is returned.
                    Intent i = new Intent(this.context, SettingsCategoriesActivity.class);
                    context.startActivity(i);
                    lastWord = "Apro le impostazioni.";
                    getListView().addListElement(lastWord);
                    return "[";
                } else {
                    // Nothing matched: the raw lowercased text is logged as an analytics event, a
                    // failure is counted through HowAreYou.incFailure, and puo_ripetere lets a
                    // following "no" be answered politely.
                    EasyTracker easyTracker = EasyTracker.getInstance(this.context);
                    easyTracker.send(MapBuilder.createEvent("ScoutUserAction", "ScoutFaild", userText, -1L).build());
                    HowAreYou.incFailure(context);
                    listView.addListElement("Scusi, non ho capito.");
                    lastWord = "Scusi " + Data.userTitle + ", pu\u00f2 ripetere?";
                    puo_ripetere = true;
                    return lastWord;
                }
            }
        } else {
            // The pending action takes the words as an answer; whether it still has questions then
            // decides between asking again and performing.
            act.Results(cmd);
            if (act.HasQuestion()) {
                lastWord = act.GetNextQuestion();
                // Counts how many times in a row the pending question comes back unchanged. Once
                // the count reaches MAX_TIMES_OUTPUT_EQUALS, the input is offered to every other action.
                if (lastWord.length() != old_words.length() || lastWord.compareTo(old_words) != 0) {
                    timesOutputEquals = 0;
                    old_words = lastWord;
                } else {
                    //troppe volte la risposta uguale a se stessa: si riprova con tutte le azioni
                    if (!lastWord.contains("per terminare")) {
                        timesOutputEquals++;
                        if (timesOutputEquals >= MAX_TIMES_OUTPUT_EQUALS) {
                            timesOutputEquals = 0;
                            // Needed because the lazy path may have left slots null. The pending act
                            // is skipped so that its state stays; if nothing matches, the same
                            // question is returned and act stays pending.
                            forceInit();
                            for (int i = 0; i < actions.length; i++)
                                if (actions[i] != act && actions[i].Verify(cmd)) {
                                    original_cmd = BasicAction.NotNormalized();
                                    return performAfterVerify(actions[i]);
                                }
                        }
                    }
                }
                return lastWord;
            } else {
                // All questions are answered: the action runs, is sent through ws unless it was
                // resumed through MoreAction, and moves to history.
                lastWord = act.PerformAction();
                if (isNewAction) ws.push(act.GetLabel(), original_cmd);
                history.push(act);
                act = null;
                return lastWord;
            }
        }

        // Reached only after the insult branch, which sets lastWord but does not return on its
        // own.
        return lastWord;
    }

    public int getResult() {
        return results;
    }

    private ReadSMS smsReader;
    private SendSMS2 sender;
    private ReadSMSFromNotification readSMSFromNotifiaction;
    private AnswerPhone answerPhone;
    public HandsFree handsFree;
    private BotAction bot;
    private Insulto insulto;

    public ReadSMSFromNotification getReadSMS() {
        return readSMSFromNotifiaction;
    }

    public AnswerPhone getAnswerPhone() {
        return answerPhone;
    }

    /**
     * Installs an action from outside as the pending one. The current pending action is aborted
     * and pushed onto history, and actionTime restarts, so the three-minute limit counts from now.
     * A null argument changes nothing.
     */
    public void setAction(VerifyAction act) {
        this.settedAction = act;
        if (this.settedAction != null) {
            if (this.act != null) this.act.Abort();
            history.push(this.act);
            this.act = settedAction;
            this.settedAction = null;
            this.actionTime = System.currentTimeMillis();
        }
    }

    public boolean shouldCheckAbort() {
        return checkAbort;
    }

    public void setCheckAbort(boolean Do) {
        checkAbort = Do;
    }

    public void setLastWords(String words) {
        lastWord = words;
    }

    /**
     * Always 38, whether or not the slots are filled yet; the getters below call forceInit, so any
     * index from 0 to 37 is filled before use.
     */
    public int getNumberOfFeatures() {
        return actions.length;
    }

    public String getTitle(int i) {
        forceInit();
        return actions[i].GetTitle();
    }

    public int getIcon(int i) {
        forceInit();
        return actions[i].GetIcon();
    }

    public String getHelpDescription(int i) {
        forceInit();
        return actions[i].GetHelpDescription();
    }

    /**
     * Shuffles a copy of all 38 actions and joins the Info texts of the first size entries,
     * skipping empty ones. size is capped at 38, and a size of zero or less returns "". For Info
     * texts "a", "c", "" with size 3, the loop builds "a, c, " and the trim leaves "a, c".
     */
    public String getRandomicHelp(int size) {
        forceInit();
        List<VerifyAction> random = new ArrayList<VerifyAction>(Arrays.asList(actions));
        Collections.shuffle(random);

        StringBuffer ret = new StringBuffer();
        if (size >= random.size()) size = random.size();
        for (int i = 0; i < size; i++) {
            String t = random.get(i).Info();
            if (t != null && !t.isEmpty()) {
                ret.append(t);
                if (i < size - 1) ret.append(", ");
            }
        }
        String f = ret.toString();
        if (f.endsWith(", ")) f = f.substring(0, f.length() - 2);
        return f;
    }

    /**
     * Replaces the static list view returned by getListView; get does not change it after the
     * first call.
     */
    public void setListView(JarvisListView listView) {
        this.listView = listView;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only records the launch; nothing starts until performActivityLanch is called with a
     * MainActivity.
     */
    public void startActivityForResult(Intent i, int code) {
        Act4Results act = new Act4Results();
        act.i = i;
        act.code = code;
        queue.add(act);
    }

    /**
     * Launches the queued intents in the order they were added, then empties the queue.
     */
    public void performActivityLanch(MainActivity context) {
        for (Act4Results act : queue) {
            Log.v(TAG, "lancio activity con code: " + act.code);
            context.startActivityForResult(act.i, act.code);
        }
        queue.clear();
    }

    /**
     * Creates the single instance on the first call; later calls ignore the given context and list
     * view and return the same instance.
     */
    public static Scout get(Context context, JarvisListView listView) {
        if (instance == null) {
            Log.v(TAG, "Init of Scout " + instance + " from " + context);
            instance = new Scout(context, listView);
        }
        Log.v(TAG, "Returning " + instance + " for " + context);
        return instance;
    }

    /**
     * Returns null until get(Context, JarvisListView) has run once.
     */
    public static Scout get() {
        return instance;
    }

    public boolean hasBluetooth() {
        return false;
    }

    /**
     * Aborts and drops the pending action, so the next receive starts a fresh dispatch; history is
     * kept.
     */
    public void close() {
        if (act != null) act.Abort();
        act = null;
    }
}
