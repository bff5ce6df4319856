/*
 * Runs a spoken dialogue that either lists Google Calendar events for a chosen period or builds a
 * new event step by step and inserts it. Verify matches the command against several rule tables
 * and sets the starting state and period. HasQuestion, GetNextQuestion and Results then walk the
 * Stato states, asking one question per state and moving on as each answer is parsed.
 * PerformAction acts once the state is FINALIZE or LIST: it builds an OAuth2 Calendar client for
 * the device's first Google account, resolves the calendar with findCalendar, then inserts the
 * built event or queries the range that setDate derives from appuntamenti. The event being built,
 * its dates, flags, counters and the spoken listing text are static, so every instance shares
 * them, and they are reset when a new command starts.
 */
package it.evec.jarvis.actions.calendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.CalendarList;
import com.google.api.services.calendar.model.CalendarListEntry;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventReminder;
import com.google.api.services.calendar.model.Events;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.utility.GetTimeAction;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.utility.Time;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.MainActivity;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.CalendarUI;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.language.natural.Rules;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarEvents implements VerifyAction {


    private static final String TAG = "CalendarEvents";
    /**
     * Creation phrases that name a calendar. When this rule (id 0) matches, Verify reads the
     * calendar name from the first attribute, which is filled by the {0} slot at the end of the
     * pattern.
     */
    private static final String addrule1 = ""
            + "* cre|aggiung|impost|sett|programm|schedul|defin|stabil|organizz|prend * event|appuntament|incontr|impegn|riunion|promemori al|del|sul|nel calendario {0}";
    /**
     * Creation phrases without a calendar name. When this rule (id 1) matches, Verify uses the
     * primary calendar.
     */
    private static final String addrule2 = ""
            + "* cre|aggiung|impost|sett|programm|schedul|defin|stabil|organizz|prend * event|appuntament|incontr|impegn|riunion|promemori *";
    /**
     * Verify picks the period only from the index of the matched entry: 0-1 next week, 2 this
     * week, 3-4 next month, 5 this month, 6 today, 7 tomorrow, and 8 or above every upcoming
     * event. Inserting or moving an entry therefore shifts the period chosen for every entry after
     * it.
     */
    private static final String[] listRule = { //order is important!
            "* event|appuntament|incontr|impegn|riunion * settimana prossima",                      //0
            "* event|appuntament|incontr|impegn|riunion *  prossima settimana",                     //1
            "* event|appuntament|incontr|impegn|riunion * settimana",                               //2
            "* event|appuntament|incontr|impegn|riunion * mese prossimo",                           //3
            "* event|appuntament|incontr|impegn|riunion * prossimo mese ",                          //4
            "* event|appuntament|incontr|impegn|riunion * mese",                                    //5
            "* event|appuntament|incontr|impegn|riunion * oggi",                                    //6
            "* event|appuntament|incontr|impegn|riunion * domani",                                  //7
            "* prossim|prossim event|appuntament|incontr|impegn|riunion * ",                        //8
            "* appuntament|incontr|event|impegn|riunion * ho|o",                                    //9
            "* impegni",                                                                            //10
            "* eventi",                                                                              //11
            "* riunioni",                                                                            //12
            "* appuntamenti"                                                                        //13
    };
    /**
     * Uses the same index-to-period mapping as listRule, with a trailing {0} slot for the calendar
     * name that Verify reads as the first attribute. Every id from 8 up lists every upcoming
     * event, and that includes the bare-noun forms.
     */
    private static final String[] listRuleCalendar = { //order is important!
            "* event|appuntament|incontr|impegn|riunion * settimana prossima sul|del|nel calendario {0}",                       //0
            "* event|appuntament|incontr|impegn|riunion *  prossima settimana sul|del|nel calendario {0}",                      //1
            "* event|appuntament|incontr|impegn|riunion * settimana sul|del|nel calendario {0}",                                //2
            "* event|appuntament|incontr|impegn|riunion * mese prossimo sul|del|nel calendario {0}",                            //3
            "* event|appuntament|incontr|impegn|riunion * prossimo mese sul|del|nel calendario {0}",                            //4
            "* event|appuntament|incontr|impegn|riunion * mese sul|del|nel calendario {0}",                                     //5
            "* event|appuntament|incontr|impegn|riunion * oggi sul|del|nel calendario {0}",                                     //6
            "* event|appuntament|incontr|impegn|riunion * domani sul|del|nel calendario {0}",                                   //7
            "* prossimi event|appuntament|incontr|impegn|riunion * sul|del|nel calendario {0}",                                 //8
            "* appuntament|incontr|event|impegn|riunion * ho sul|del|nel calendario {0}",                                       //9
            "impegn|impegn sul|del|nel calendario {0}",                                                                         //10
            "event|event sul|del|nel calendario {0}",                                                                           //11
            "incontr|incontr sul|del|nel calendario {0}",                                                                       //12
            "event|event sul|del|nel calendario {0}",                                                                           //13
            "riunion|riunion sul|del|nel calendario {0}",                                                                       //14
            "appuntament|appuntament sul|del|nel calendario {0}"                                                                //15
    };
    /**
     * Verify tries this table first. A command it matches goes to DECIDE_ACTION, where the user is
     * asked whether to list events or add one.
     */
    private static final String[] genericRule = {
            "calendario"                                                                             //0
    };
    /**
     * Answers in ADD_SMTH and SPECIFY are matched against this table, and the id of the match
     * picks the next question. The index groups are listed in the comment before Results, so
     * reordering the entries changes which detail each word leads to.
     */
    private static final String[] addSmthRule = { //order is important!
            "* durata *",          //0
            "* luogo *",            //1
            "* posto *",            //2
            "* notifica *",           //3
            "* promemoria *",            //4
            "* memo *",            //5
            "* sveglia *"           //6

    };
    /**
     * Date-asking sub-dialogue used in ADD_STARTDATE. HasQuestion creates it lazily, and Abort and
     * PerformAction set it back to null so the next event gets a fresh one.
     */
    private static GetTimeAction timeAction = null;
    /**
     * Spoken text for a listing. printCalendarEvent appends to it, and Verify or the
     * DECIDE_ACTION step clears it before every listing.
     */
    private static String outListApp = "";
    /**
     * Period to list. Verify or the DECIDE_ACTION answer sets it, and only setDate reads it.
     * UNKNOWN, the initial value, gives setDate no bounds.
     */
    private static Appuntamenti appuntamenti = Appuntamenti.UNKNOWN;
    /**
     * Transport and JSON factory that PerformAction hands to Calendar.Builder on every call.
     */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory factory = new GsonFactory();
    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    GoogleAccountManager accountManager;
    Calendar client;
    GoogleAccountCredential credential;
    String name;
    String token;
    /**
     * Current step of the dialogue. Unlike the event data further down, it belongs to the
     * instance.
     */
    private Stato stato;
    private Rules addRules;
    private Rules addSmthRules;
    private Rules listRules;
    private Rules generic;
    //---------CREDENZIALI GOOGLE
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    /**
     * Request code used when the authorization intent carried by a UserRecoverableAuthIOException
     * is launched. REQUEST_GOOGLE_PLAY_SERVICES and REQUEST_ACCOUNT_PICKER serve the Play services
     * dialog and the account picker in the same way.
     */
    static final int REQUEST_AUTHORIZATION = 1;
    static final int REQUEST_ACCOUNT_PICKER = 2;
    //----------LIST
    public Calendar mycalendar;
    private Rules listRulesCalendar;
    private static final int ADD_OR_EDIT_CALENDAR_REQUEST = 3;
    /**
     * Name of the Google account in use. PerformAction overwrites it on every call with the first
     * account of type com.google.
     */
    private static String mail = "";
    //********************AGGIUNTA EVENTO*****************
    private static Event event;
    /**
     * Start and end of the new event. Verify sets both to now, ADD_STARTDATE replaces the start,
     * and ADD_ENDHOUR or FINALIZE derives the end from the start.
     */
    private static Date startDate;
    private static Date endDate;
    /**
     * Becomes true once the user gives a duration. If it is still false at FINALIZE, the end is
     * the start plus Data.durataEvento minutes.
     */
    static boolean endDateSpecified = false;
    /**
     * Number of reminders added so far. If it is zero at FINALIZE, PerformAction stores an empty
     * reminder set so the calendar defaults are not applied.
     */
    static int notificationsNumber = 0;
    /**
     * Set to false when an answer cannot be parsed. GetNextQuestion then asks the user to repeat,
     * once, and sets it back to true.
     */
    static boolean understood = true;
    /**
     * Target calendar: either 'primary' or a fragment of a calendar name that findCalendar turns
     * into an id.
     */
    private static String calendario = "";

    /**
     * Wraps each pattern table in its own Rules object, which Verify and Results reuse on every
     * call.
     */
    public CalendarEvents() {
        super();
        addRules = new Rules(new String[]{addrule1, addrule2});
        addSmthRules = new Rules(addSmthRule);
        listRules = new Rules(listRule);
        generic = new Rules(genericRule);
        listRulesCalendar = new Rules(listRuleCalendar);
    }

    /**
     * Tries the rule sets in a fixed order: the bare calendar word, then creation, then listing on
     * the primary calendar, then listing on a named calendar. The first set that matches sets
     * stato and the related fields and returns true. False is returned only when no set matches.
     * Because generic is checked first, a command it matches goes to DECIDE_ACTION even if it also
     * names an action.
     */
    @Override
    public boolean Verify(String[] cmd) {
        boolean val;
        boolean gen = generic.Verify(cmd);
        if (gen) {
            stato = Stato.DECIDE_ACTION;
        } else {
            val = addRules.Verify(cmd);
            if (val) {
                // Rule id 1 is addrule2, which carries no calendar name, so the primary calendar
                // is used. Id 0 supplies the name through the {0} slot.
                int index = addRules.getRuleId();
                if (index == 1) {
                    calendario = "primary";
                } else {
                    calendario = addRules.getAttributes()[0];
                }
                stato = Stato.ADD_NAME;
                // Clears the shared add state left by any earlier event, so the reminder count,
                // duration flag and repeat flag start fresh for this one.
                notificationsNumber = 0;
                endDateSpecified = false;
                understood = true;
                startDate = new Date();
                endDate = new Date();
            } else {
                val = listRules.Verify(cmd);

                if (val) {
                    calendario = "primary";
                    int idx = listRules.getRuleId();
                    // The id ranges checked below cover every integer exactly once, so one period
                    // is always chosen. For example, id 4 ('prossimo mese') gives NEXT_MONTH, and
                    // id 11 ('eventi') gives NEXT.
                    if (idx <= 1) {
                        appuntamenti = Appuntamenti.NEXT_WEEK;
                    }  //settimana prossima
                    if (idx == 2) {
                        appuntamenti = Appuntamenti.WEEK;
                    }       //questa settimana
                    if (idx == 3 || idx == 4) {
                        appuntamenti = Appuntamenti.NEXT_MONTH;
                    }  //mese prossimo
                    if (idx == 5) {
                        appuntamenti = Appuntamenti.MONTH;
                    }       //questo mese
                    if (idx == 6) {
                        appuntamenti = Appuntamenti.TODAY;
                    }       //oggi
                    if (idx == 7) {
                        appuntamenti = Appuntamenti.TOMORROW;
                    }
                    if (idx >= 8) {
                        appuntamenti = Appuntamenti.NEXT;
                    }  //tutti i prossimi
                    stato = Stato.LIST;
                    outListApp = "";
                } else {
                    val = listRulesCalendar.Verify(cmd);

                    if (val) {
                        // The calendar name comes from the {0} slot of the matched rule. The
                        // period mapping below repeats the one used for listRule.
                        calendario = listRulesCalendar.getAttributes()[0];
                        int idx = listRulesCalendar.getRuleId();
                        if (idx <= 1) {
                            appuntamenti = Appuntamenti.NEXT_WEEK;
                        }  //settimana prossima
                        if (idx == 2) {
                            appuntamenti = Appuntamenti.WEEK;
                        }       //questa settimana
                        if (idx == 3 || idx == 4) {
                            appuntamenti = Appuntamenti.NEXT_MONTH;
                        }  //mese prossimo
                        if (idx == 5) {
                            appuntamenti = Appuntamenti.MONTH;
                        }       //questo mese
                        if (idx == 6) {
                            appuntamenti = Appuntamenti.TODAY;
                        }       //oggi
                        if (idx == 7) {
                            appuntamenti = Appuntamenti.TOMORROW;
                        }
                        if (idx >= 8) {
                            appuntamenti = Appuntamenti.NEXT;
                        }  //tutti i prossimi
                        stato = Stato.LIST;
                        outListApp = "";
                    } else {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Called once the dialogue reaches FINALIZE or LIST. It sets up a Calendar client for the
     * first Google account, then either inserts the built event or lists the chosen period, and
     * returns the reply text. Each failure path posts its message to the list view and also
     * returns it.
     */
    @Override
    public String PerformAction() {

        //CHECKS GOOGLE ACCOUNT CHECKS CALENDAR
        AccountManager manager = AccountManager.get(Scout.getContext());
        // The first account of type com.google is used, and the credential below is bound to it
        // before any API call.
        Account[] accounts = manager.getAccountsByType("com.google");
        mail = accounts[0].name;
        Logger.i(TAG, "account " + mail);

        // OAuth2 credential limited to the Calendar scope. The client built from it is stored in a
        // field so that findCalendar can use the same client.
        credential = GoogleAccountCredential.usingOAuth2(Scout.getContext(),
                Collections.singleton("https://www.googleapis.com/auth/calendar"));
        credential.setSelectedAccountName(mail);
        client = new Calendar.Builder(transport, jsonFactory, credential)
                .setApplicationName("jellyfish-jarvis").build();

        // On a user-recoverable Play services error, a dialog is shown and the account check is
        // skipped. The API calls below run in either case.
        if (checkGooglePlayServicesAvailable()) {
            haveGooglePlayServices();
        }

        String s;
        if (stato == Stato.FINALIZE) {
            // With no duration given, the end is the start plus Data.durataEvento minutes. For
            // example, a 10:00 start with a value of 60 gives an 11:00 end, stored in the device
            // time zone.
            if (!endDateSpecified) {
                java.util.Calendar c = java.util.Calendar.getInstance(Locale.getDefault());
                c.setTime(startDate);
                c.add(java.util.Calendar.MINUTE, Data.durataEvento);
                endDate = c.getTime();

                event.setEnd(new EventDateTime()
                        .setDateTime(new DateTime(endDate))
                        .setTimeZone(TimeZone.getDefault().getID())
                );
            }
            // If no reminder was added, reminders are set with useDefault false and no overrides,
            // so the event gets none instead of the calendar defaults.
            if (notificationsNumber == 0) {
                Event.Reminders rList = new Event.Reminders();
                rList.setUseDefault(false);
                event.setReminders(rList);
            }
            try {
                // findCalendar returns an empty string when no calendar summary contains the name.
                // In that case the insert is skipped and the user is told.
                String calendarId = findCalendar(calendario);
                if (calendarId.compareTo("") == 0) {
                    Scout.getListView().addListElement("Calendario non trovato, " + Data.userTitle);
                    return "Calendario non trovato," + Data.userTitle + "[";
                }
                client.events().insert(calendarId, event).execute();
            } catch (UserRecoverableAuthIOException e) {
                timeAction = null;
                MainActivity.act.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                Scout.getListView().addListElement("Deve autorizzarmi per questa operazione, " + Data.userTitle);
                return "Sembra che sia la prima volta che utilizza il calendario, " + Data.userTitle
                        + ", pertanto dovrebbe autorizzarmi a compiere questa operazione[";
            } catch (GoogleJsonResponseException e) {
                e.printStackTrace();
                Scout.getListView().addListElement("Non sono stato autorizzato per questa operazione, " + Data.userTitle);
                return " Non sono stato autorizzato per questa operazione" + Data.userTitle + "[";
            } catch (IOException e) {
                timeAction = null;
                e.printStackTrace();
                Scout.getListView().addListElement("Impossibile aggiungere questo evento, " + Data.userTitle);
                return "Impossibile aggiungere questo evento, " + Data.userTitle + "[";
            }
            // The inserted event is also shown as a card. This call appends to outListApp as well,
            // but the add path returns its own fixed reply instead.
            printCalendarEvent(event);
            timeAction = null;
            s = "Evento aggiunto al calendario, " + Data.userTitle + "[";
        } else {
            // LIST path. listAppointments returns 0 when the range is empty, and 1 after every
            // event has been printed into the list view and into outListApp.
            if (stato == Stato.LIST) {
                int ret;
                try {
                    String calendarId = findCalendar(calendario);
                    if (calendarId.compareTo("") == 0) {
                        Scout.getListView().addListElement("Calendario non trovato, " + Data.userTitle);
                        return "Calendario non trovato," + Data.userTitle + "[";
                    }

                    ret = listAppointments(client, calendarId);
                } catch (UserRecoverableAuthIOException e) {
                    MainActivity.act.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    Scout.getListView().addListElement("Deve autorizzarmi per questa operazione, " + Data.userTitle);
                    return "Sembra che sia la prima volta che utilizza il calendario, " + Data.userTitle
                            + ", pertanto dovrebbe autorizzarmi a compiere questa operazione[";
                } catch (GoogleJsonResponseException e) {
                    timeAction = null;
                    e.printStackTrace();
                    Scout.getListView().addListElement("Non sono stato autorizzato per questa operazione, " + Data.userTitle);
                    return " Non sono stato autorizzato per questa operazione" + Data.userTitle + "[";
                } catch (IOException e) {
                    timeAction = null;
                    e.printStackTrace();
                    Scout.getListView().addListElement("Impossibile ottenere la lista di eventi, " + Data.userTitle);
                    return "Impossibile ottenere la lista di eventi, " + Data.userTitle + "[";
                }
                timeAction = null;
                // An empty range gets a fixed reply. Otherwise the accumulated outListApp text is
                // spoken, since the cards are already shown.
                if (ret == 0) {
                    Log.i(TAG, "ret=0");
                    Scout.getListView().addListElement("Nessun evento in programma, " + Data.userTitle + ".");
                    return "Nessun evento in programma, " + Data.userTitle + ".[";
                } else if (ret == 1) {
                    return outListApp + ".[";
                }
            }
            // Reached for any stato other than FINALIZE or LIST, because listAppointments only
            // returns 0 or 1 and both of those return above.
            timeAction = null;
            Scout.getListView().addListElement("Qualcosa è andato storto, " + Data.userTitle + ". Per favore, riprovi.");
            s = "Qualcosa è andato storto, " + Data.userTitle + ". Per favore, riprovi[";

        }
        return s;
    }

    /**
     * Reports whether another question is pending. It returns true for each add state and for
     * DECIDE_ACTION, false for FINALIZE, LIST and OUT, and in ADD_STARTDATE it defers to the date
     * sub-dialogue.
     */
    @Override
    public boolean HasQuestion() {
        boolean b = true;
        if (stato == Stato.ADD_NAME) {
            b = true;
        } else if (stato == Stato.ADD_STARTDATE) {
            // Created on the first entry to ADD_STARTDATE, so that GetNextQuestion and Results can
            // delegate to it. The state stays pending until the sub-dialogue reports no further
            // questions.
            if (timeAction == null) {
                timeAction = new GetTimeAction("Indichi una data d'inizio, " + Data.userTitle + ".");
            }
            b = timeAction.HasQuestion();
        } else if (stato == Stato.ADD_SMTH || stato == Stato.ADD_NOTIFICATION
                || stato == Stato.ADD_NOTIF_TIME
                || stato == Stato.ADD_ENDHOUR
                || stato == Stato.ADD_PLACE
                || stato == Stato.SPECIFY
                || stato == Stato.DECIDE_ACTION) {
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    /**
     * Returns the question for the current state, and for most states also posts it to the list
     * view. When understood is false, the question is replaced once by a request to repeat and the
     * flag is reset, so the following ask is normal. States without a question return null.
     */
    @Override
    public String GetNextQuestion() {
        String s = null;
        if (stato == Stato.DECIDE_ACTION) {
            Scout.getListView().addListElement("Vuole controllare gli appuntamenti o aggiungerne uno, "
                    + Data.userTitle + "?");
            s = "Vuole controllare gli appuntamenti o aggiungerne uno, " + Data.userTitle + "?";
        } else if (stato == Stato.ADD_NAME) {
            Scout.getListView().addListElement("Indichi pure il nome dell'evento, " + Data.userTitle + ".");
            s = "Indichi pure il nome dell'evento.";
        } else if (stato == Stato.ADD_STARTDATE) {
            Logger.i(TAG, "get next question add start date");
            // The date sub-dialogue supplies its own prompt. It must already exist, which means
            // HasQuestion has to run before this in ADD_STARTDATE.
            s = timeAction.GetNextQuestion();
        } else if (stato == Stato.ADD_SMTH) {
            if (understood == false) {
                understood = true;
                Scout.getListView().addListElement("Non ho capito, " + Data.userTitle + ". Può ripetere?");
                s = "Non ho capito, " + Data.userTitle + ". Può ripetere?";
            } else {
                Scout.getListView().addListElement("Vuole aggiungere un dettaglio dell'evento, " + Data.userTitle + "? (consulti la sezione aiuto Calendario per informazioni).");
                s = "Vuole aggiungere un dettaglio dell'evento?";
            }

        } else if (stato == Stato.ADD_NOTIFICATION) {
            if (understood == false) {
                understood = true;
                Scout.getListView().addListElement("Non ho capito, " + Data.userTitle + ". Può ripetere?");
                s = "Non ho capito, " + Data.userTitle + ". Può ripetere?";
            } else {
                Scout.getListView().addListElement("Vuole impostare un promemoria, " + Data.userTitle + "?");
                s = "Vuole impostare un promemoria?";
            }
        } else if (stato == Stato.ADD_NOTIF_TIME) {
            // A rejected reminder time gets its own 'invalid time' prompt pointing to the help
            // section, because getNotifTime accepts only fixed offsets.
            if (understood == false) {
                understood = true;
                Scout.getListView().addListElement("L'orario non è valido," + Data.userTitle + ". Può ripetere? (consulti la sezione aiuto Calendario per informazioni).");
                s = "L'orario non è valido," + Data.userTitle + ". Può ripetere?";
            } else {
                Scout.getListView().addListElement("Indichi un orario, " + Data.userTitle + ".");
                s = "Indichi un orario, " + Data.userTitle;
            }
        } else if (stato == Stato.ADD_ENDHOUR) {
            if (understood == false) {
                understood = true;
                Scout.getListView().addListElement("Non ho capito, " + Data.userTitle + ". Può ripetere? (consulti la sezione aiuto per informazioni)");
                s = "Non ho capito, " + Data.userTitle + ". Può ripetere?";
            } else {
                Scout.getListView().addListElement("Indichi la durata dell'evento, " + Data.userTitle + ". ");
                s = "Indichi la durata dell'evento";
            }
        } else if (stato == Stato.ADD_PLACE) {
            if (understood == false) {
                understood = true;
                Scout.getListView().addListElement("Non ho capito, " + Data.userTitle + ". Può ripetere? (consulti la sezione aiuto per informazioni)");
                s = "Non ho capito, " + Data.userTitle + ". Può ripetere?";
            } else {
                Scout.getListView().addListElement("Indichi il luogo dell'evento, " + Data.userTitle + ". ");
                s = "Indichi il luogo dell'evento";
            }
        } else if (stato == Stato.SPECIFY) {
            if (understood == false) {
                understood = true;
                Scout.getListView().addListElement("Non ho capito, " + Data.userTitle + ". Può ripetere? (consulti la sezione aiuto per informazioni)");
                s = "Non ho capito, " + Data.userTitle + ". Può ripetere?";
            } else {
                Scout.getListView().addListElement("Quale dettaglio vuole aggiungere, " + Data.userTitle + ". ");
                s = "Quale dettaglio vuole aggiungere?";
            }
        }

        return s;
    }

    /* Indici di addSmthRule:
     * 0 Determinare durata
     * 1, 2 Aggiungere un luogo
     * 3, 4, 5, 6 Aggiungere un promemoria
     * */
    @Override
    public int Results(String[] cmd) {
        String s;
        boolean val;
        int index, k;
        // Each call consumes one answer for the current state and moves stato on, and it always
        // returns 0. An answer that cannot be parsed leaves the state where it is, usually with
        // understood set to false so the question is asked as a repeat.
        if (stato == Stato.ADD_NAME) {
            // The whole reply, joined with spaces, becomes the event summary. For example, the
            // tokens cena, con, amici give 'cena con amici'.
            event = new Event();
            s = getSentence(cmd);
            event.setSummary(s);
            stato = Stato.ADD_STARTDATE;
        } else if (stato == Stato.ADD_STARTDATE) {
            // Forwards the answer to the date sub-dialogue, which may take several turns. The
            // start is stored, and the reminder question follows, only once that sub-dialogue has
            // finished.
            timeAction.Results(cmd);
            if (timeAction.hasFinished()) {
                startDate = timeAction.getDate();

                event.setStart(new EventDateTime()
                        .setDateTime(new DateTime(startDate))
                        .setTimeZone(TimeZone.getDefault().getID())
                );

                stato = Stato.ADD_NOTIFICATION;
            }
        } else if (stato == Stato.DECIDE_ACTION) {
            // The first token starting with a listing or an adding keyword decides. 'prim' and
            // 'second' let the user answer by position, for example 'la prima' picks listing. With
            // no match, stato stays DECIDE_ACTION and the same question is asked again.
            for (k = 0; k < cmd.length; k++) {
                if (cmd[k].toLowerCase().startsWith("controllar") || cmd[k].toLowerCase().startsWith("prim")) {
                    appuntamenti = Appuntamenti.NEXT;
                    calendario = "primary";
                    outListApp = "";
                    stato = Stato.LIST;
                    return 0;
                } else if (cmd[k].toLowerCase().startsWith("aggiung") || cmd[k].toLowerCase().startsWith("second")) {
                    // Resets the shared add flags in the same way Verify does for a direct
                    // creation command, and targets the primary calendar.
                    calendario = "primary";
                    notificationsNumber = 0;
                    endDateSpecified = false;
                    understood = true;
                    stato = Stato.ADD_NAME;
                    return 0;
                }
            }
        } else if (stato == Stato.ADD_NOTIFICATION) {
            // Only whole tokens count: 'si', 'sì' or 'se' moves on to asking the time, and 'no'
            // skips reminders and goes to the detail question.
            for (k = 0; k < cmd.length; k++) {
                if (cmd[k].toLowerCase().compareTo("si") == 0 || cmd[k].toLowerCase().compareTo("sì") == 0
                        || cmd[k].toLowerCase().compareTo("se") == 0) {
                    stato = Stato.ADD_NOTIF_TIME;
                    return 0;
                } else if (cmd[k].toLowerCase().compareTo("no") == 0) {
                    stato = Stato.ADD_SMTH;
                    return 0;
                }
            }

            // An answer that already states a time adds the reminder at once. For example, the
            // tokens 10, minuti, prima give 10. Any other answer is rejected and the reminder
            // question is asked again.
            int minute = getNotifTime(cmd);
            Logger.i(TAG, "minute " + minute);
            if (minute == -1) {
                stato = Stato.ADD_NOTIFICATION;
                understood = false;
                return 0;
            }
            //aggiunge la notifica
            Event.Reminders rList = event.getReminders();
            List<EventReminder> l = new ArrayList<EventReminder>();
            if (rList == null) {
                notificationsNumber = 0;
                rList = new Event.Reminders();
            } else {
                l = rList.getOverrides();
            }
            EventReminder r = new EventReminder();
            rList.setUseDefault(false);
            r.setMethod(Data.notificaEvento);
            r.setMinutes(minute);
            rList.put(Data.notificaEvento, r);
            l.add(r);
            notificationsNumber += 1;
            rList.setOverrides(l);
            event.setReminders(rList);

            stato = Stato.ADD_SMTH;
        } else if (stato == Stato.ADD_NOTIF_TIME) {
            // Performs the same reminder append as ADD_NOTIFICATION. On an invalid time, stato
            // stays ADD_NOTIF_TIME and the 'invalid time' prompt follows.
            int minute = getNotifTime(cmd);


            Logger.i(TAG, "minute " + minute);
            if (minute == -1) {

                understood = false;

            } else { //aggiunge la notifica

                Event.Reminders rList = event.getReminders();
                List<EventReminder> l = new ArrayList<EventReminder>();


                if (rList == null) {
                    rList = new Event.Reminders();
                    notificationsNumber = 0;
                } else {
                    l = rList.getOverrides();
                }
                EventReminder r = new EventReminder();
                rList.setUseDefault(false);
                r.setMethod(Data.notificaEvento);
                r.setMinutes(minute);
                rList.put(Data.notificaEvento, r);
                notificationsNumber += 1;
                l.add(r);
                rList.setOverrides(l);
                event.setReminders(rList);

                stato = Stato.ADD_SMTH;
            }
        } else if (stato == Stato.ADD_SMTH) {

            // A detail keyword is checked before yes or no, so an answer that names a detail such
            // as 'luogo' goes straight to that question without the SPECIFY step.
            val = addSmthRules.Verify(cmd);
            if (val == true) {
                index = addSmthRules.getRuleId();
                Logger.i(TAG, "index: " + index);
                if (index == 0) {
                    stato = Stato.ADD_ENDHOUR;
                    return 0;
                } else if (index < 3) {
                    stato = Stato.ADD_PLACE;
                    return 0;
                } else if (index >= 3) {
                    stato = Stato.ADD_NOTIF_TIME;
                    return 0;
                }
            }

            // 'no' is tested before the yes words, so an answer containing both finishes the
            // event. FINALIZE is a state for which HasQuestion returns false.
            for (k = 0; k < cmd.length; k++) {
                if (cmd[k].toLowerCase(Locale.getDefault()).compareTo("no") == 0) {
                    stato = Stato.FINALIZE;
                    return 0;
                }
            }
            for (k = 0; k < cmd.length; k++) {
                if (cmd[k].toLowerCase(Locale.getDefault()).compareTo("si") == 0 ||
                        cmd[k].toLowerCase(Locale.getDefault()).compareTo("se") == 0 ||
                        cmd[k].toLowerCase(Locale.getDefault()).compareTo("sì") == 0) {

                    stato = Stato.SPECIFY;
                    return 0;
                }
            }
            understood = false;
            return 0;
        }

        //--------------------------------------------------------------------------------
        else if (stato == Stato.SPECIFY) {
            //determina gli attributi
            val = addSmthRules.Verify(cmd);
            // Reached after a plain yes in ADD_SMTH. Detail words route here as they do there, and
            // an unmatched answer keeps SPECIFY with a request to repeat.
            index = addSmthRules.getRuleId();
            Logger.i(TAG, "index: " + index);
            if (!val) {
                understood = false;
            } else if (index == 0) {
                stato = Stato.ADD_ENDHOUR;
            } else if (index < 3) {
                stato = Stato.ADD_PLACE;
            } else if (index >= 3) {
                stato = Stato.ADD_NOTIF_TIME;
            } else {
                understood = false;
            }


        } else if (stato == Stato.ADD_ENDHOUR) {
            int minutes;
            // checkDuration returns minutes or -1. For example, a 15:00 start with the tokens 2,
            // ore gives 120 minutes and a 17:00 end. Setting endDateSpecified keeps FINALIZE from
            // replacing this end with the default duration.
            minutes = checkDuration(cmd);
            if (minutes == -1) {
                understood = false;
            } else {
                java.util.Calendar c = java.util.Calendar.getInstance(Locale.getDefault());
                c.setTime(startDate);
                c.add(java.util.Calendar.MINUTE, minutes);
                endDate = c.getTime();
                Logger.i(TAG, "Data di fine= " + endDate.toString());
                endDateSpecified = true;

                stato = Stato.ADD_SMTH;

                event.setEnd(new EventDateTime()
                        .setDateTime(new DateTime(endDate))
                        .setTimeZone(TimeZone.getDefault().getID())
                );
            }
        } else if (stato == Stato.ADD_PLACE) {
            // The location is the whole reply joined with single spaces. Any text is accepted, so
            // this state never asks the user to repeat.
            s = cmd[0];
            for (k = 1; k < cmd.length; k++) {
                s += " " + cmd[k];
            }
            event.setLocation(s);
            stato = Stato.ADD_SMTH;
        }
        return 0;
    }

    /**
     * Drops the date sub-dialogue so the next dialogue creates a new one. The static event fields
     * are left as they are and are reset when the next creation starts.
     */
    @Override
    public void Abort() {
        timeAction = null;
    }

    @Override
    public String Info() {
        return "impostare e leggere gli appuntamenti della tua agenda personale";
    }

    @Override
    public String GetTitle() {
        return "Agenda";
    }

    /**
     * HTML help text. The reminder offsets it lists are among those getNotifTime accepts, so both
     * should be changed together.
     */
    @Override
    public String GetHelpDescription() {
        return "Jarvis è in grado di aggiungere un evento al tuo calendario. Inoltre può riassumere i tuoi appuntamenti.\n"
                + "Chiedigli:\n<ul><li>'che appuntamenti ho oggi?'</li><li>'mi puoi dire gli impegni di domani?'</li>"
                + "<li>'che riunioni ho questa settimana?  '</li><li>'dimmi gli eventi di settimana prossima'</li>"
                + "<li>'puoi leggere gli appuntamenti del mese?'</li><li>'eventi del mese prossimo'</li><li>'quali sono i miei prossimi appuntamenti?'</li></ul><br/>"
                + "Per aggiungere un evento puoi dirgli:\n"
                + "<ul><li>'organizza un appuntamento'</li><li>'imposta un evento'</li>"
                + "<li>'puoi creare un evento?'</li><li>'aggiungi un impegno'</li>"
                + "<li>'setta una riunione'</li><li>'puoi schedulare un incontro?'</li>"
                + "<li>'programma un incontro'</li><li>'puoi definire un impegno?'</li></ul>\n"
                + " Jarvis ti chiederà alcune informazioni obbligatorie, come il nome dell'evento, la data e l'ora in "
                + "cui schedularlo e se vuoi o meno un promemoria.\n Se vuoi un promemoria, dovrai indicare l'orario:"
                + "<ul>"
                + "<li>'all'ora dell'evento'</li>"
                + "<li>'0 minuti prima'</li>"
                + "<li>'10 minuti prima'</li>"
                + "<li>'30 minuti prima'</li>"
                + "<li>'mezz'ora prima'</li>"
                + "<li>'45 minuti prima'</li>"
                + "<li>'1 ora prima'</li>"
                + "<li>'2 giorni prima'</li>"
                + "<li>'una settimana prima '</li>"
                + "</ul>\n. Fai attenzione che Jarvis capirà solamente i seguenti orari:"
                + "<li>'0 minuti '</li>"
                + "<li>'1 minuto'</li>"
                + "<li>5 minuti'</li>"
                + "<li>'10 minuti'</li>"
                + "<li>'15 minuti'</li>"
                + "<li>'20 minuti'</li>"
                + "<li>'25 minuti'</li>"
                + "<li>'30 minuti'</li>"
                + "<li>'45 minuti'</li>"
                + "<li>'1 ora'</li>"
                + "<li>'2 ore'</li>"
                + "<li>'3 ore'</li>"
                + "<li>'12 ore'</li>"
                + "<li>'24 ore'</li>"
                + "<li>'2 giorni'</li>"
                + "<li>'1 settimana'</li>"
                + "</ul>\n"
                + " Jarvis ti chiederà inoltre se vuoi aggiungere altri dettagli: "
                + "in questo momento si possono aggiungere quante notifiche si vuole, "
                + "oltre che un luogo e la durata dell'evento."
                + "Basterà indicare a Jarvis una di queste tre cose."
                + "";
    }


    /**
     * Posts the Play services error dialog to the UI thread, because Android dialogs must be shown
     * there. Its result comes back to MainActivity with REQUEST_GOOGLE_PLAY_SERVICES.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        MainActivity.act.runOnUiThread(new Runnable() {
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        connectionStatusCode, MainActivity.act,
                        REQUEST_GOOGLE_PLAY_SERVICES);
                dialog.show();
            }
        });
    }

    /**
     * Check that Google Play services APK is installed and up to date. Will
     * launch an error dialog for the user to update Google Play Services if
     * possible.
     *
     * @return false if a user-recoverable Google Play Services error was found;
     * true otherwise
     */
    private boolean checkGooglePlayServicesAvailable() {
        // Queries Play services status for the app context. Only an error classed as
        // user-recoverable makes this method return false.
        final int connectionStatusCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(Scout.getContext());
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }
        return true;
    }


    /**
     * Opens the account picker only when the credential has no account set. PerformAction sets one
     * just before calling this, so the picker appears only if that name was not kept.
     */
    private void haveGooglePlayServices() {
        // check if there is already an account selected
        if (credential.getSelectedAccountName() == null) {
            // ask user to choose account
            chooseAccount();
        }
    }


    /**
     * The picker result is delivered to MainActivity with REQUEST_ACCOUNT_PICKER, and no code here
     * reads it.
     */
    private void chooseAccount() {
        MainActivity.act.startActivityForResult(credential.newChooseAccountIntent(),
                REQUEST_ACCOUNT_PICKER);
    }

    /**
     * An empty array gives an empty string. Otherwise the tokens are joined with single spaces,
     * with no leading or trailing space.
     */
    private String getSentence(String[] a) {
        int k;
        String r;
        if (a.length == 0) {
            r = "";
        } else {
            r = a[0];
            for (k = 1; k < a.length; k++) {
                r += " " + a[k];
            }
        }
        return r;
    }

    // from a date gets day of week, day, name of month and year (pretty string)
    private static String formatDate(Date d) {
        java.util.Calendar c;
        String giorno;
        String mese;

        c = java.util.Calendar.getInstance(Locale.getDefault());
        c.setTime(d);
        String ora = String.valueOf(c.get(java.util.Calendar.HOUR_OF_DAY));
        String minuti = String.valueOf(c.get(java.util.Calendar.MINUTE));
        if (ora.compareTo("0") == 0) {
            ora = "0";
        }
        if (Integer.parseInt(minuti) < 10) {
            minuti = "0" + minuti;
        }

        Logger.i(TAG, "num giorno settimana: " + c.get(java.util.Calendar.DAY_OF_WEEK));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes Time.dayOfWeek from 0.
        // MONTH is already zero-based, so it indexes Time.mesi directly.
        giorno = Time.dayOfWeek[c.get(java.util.Calendar.DAY_OF_WEEK) - 1];
        mese = Time.mesi[c.get(java.util.Calendar.MONTH)];
        return giorno + " " + c.get(java.util.Calendar.DAY_OF_MONTH) + " " + mese + " " + c.get(java.util.Calendar.YEAR);
    }

    // formats the time of a date for output (hours:minutes)
    private static String formatTime(Date d) {
        java.util.Calendar c;

        c = java.util.Calendar.getInstance(Locale.getDefault());
        c.setTime(d);
        String ora = String.valueOf(c.get(java.util.Calendar.HOUR_OF_DAY));
        String minuti = String.valueOf(c.get(java.util.Calendar.MINUTE));
        if (ora.compareTo("0") == 0) {
            ora = "00";
        }
        // Minutes below 10 get a leading zero, and the midnight hour becomes '00'; other hours are
        // not padded. For example, 9:05 gives '9:05' and 0:07 gives '00:07'.
        if (Integer.parseInt(minuti) < 10) {
            minuti = "0" + minuti;
        }
        return ora + ":" + minuti;
    }

    /**
     * Turns a reminder offset in minutes into Italian words. For example, 30 gives '30 minuti',
     * 120 gives '2 ore', 2880 gives '2 giorni', and 10080 or more gives '1 settimana'. Hours and
     * days use integer division, so any remainder is dropped.
     */
    private static String formatMinutes(int min) {
        if (min == 1) {
            return min + " minuto";
        }
        if (min < 60) {
            return min + " minuti";
        } else if (min == 60) {
            return "1 ora";
        } else if (min < 24 * 60) {
            return (min / 60) + " ore";
        } else if (min == 24 * 60) {
            return "1 giorno";
        } else if (min < 7 * 24 * 60) {
            return min / (24 * 60) + " giorni";
        } else {
            return "1 settimana";
        }
    }

    /**
     * Looks for a unit word followed by 'prima' and reads the token before it, accepting only
     * fixed offsets. The first unit found decides the result. It returns minutes, 0 for 'ora' with
     * 'evento' one or two tokens later, or -1 when nothing valid is found or the unit is the first
     * token.
     */
    private static int getNotifTime(String[] cmd) {
        int minute = 0;
        int k;
        for (k = 0; k < cmd.length; k++) {
            // For minutes, 'un' gives 1. Otherwise the number must be 1, a multiple of 5 up to 30,
            // 45 or 60, and a non-number returns -1 straight away.
            if (cmd[k].contains("minut") && k + 1 < cmd.length && cmd[k + 1].compareTo("prima") == 0) {
                if (k == 0) {
                    minute = -1; //non valido
                } else {
                    if (cmd[k - 1].compareTo("un") == 0) {
                        minute = 1;
                    } else {
                        minute = -1;
                        try {
                            minute = Integer.parseInt(cmd[k - 1]);
                        } catch (NumberFormatException f) {
                            //non valido
                            return minute;
                        }
                        // 35 is a multiple of 5 but is above 30 and is neither 45 nor 60, so it
                        // gives -1, as 7 does. 25 and 0 both pass.
                        if (minute == 1 || (minute % 5 == 0 && (minute < 31 || minute == 45 || minute == 60))) {
                            //minute settato correttamente
                        } else {
                            minute = -1;
                        }
                    }
                }
                return minute;
            }
            // 'giorni' also contains 'or', so it is excluded here and the day branch below handles
            // it. Allowed hours are 'un' or 1, 2, 3, 12 and 24; for example, the tokens 2, ore,
            // prima give 120.
            if (cmd[k].contains("or") && !cmd[k].contains("giorn") && k + 1 < cmd.length && cmd[k + 1].compareTo("prima") == 0) {
                if (k == 0) {
                    minute = -1; //non valido
                } else {
                    if (cmd[k - 1].compareTo("un") == 0) {
                        minute = 60;
                    } else {
                        minute = -1;
                        try {
                            int ret = Integer.parseInt(cmd[k - 1]);
                            if (ret == 1 || ret == 2 || ret == 3 || ret == 12 || ret == 24) {
                                minute = ret * 60;
                            } else {
                                minute = -1; //non valido
                            }
                        } catch (NumberFormatException f) {
                            //non valido
                        }
                    }
                }
                return minute;
            }
            // For days, 'un' or 1, 2 or 7 are allowed. For example, the tokens 2, giorni, prima
            // give 2880 minutes.
            if (cmd[k].contains("giorn") && k + 1 < cmd.length && cmd[k + 1].compareTo("prima") == 0) {
                if (k == 0) {
                    minute = -1; //non valido
                } else {
                    if (cmd[k - 1].compareTo("un") == 0) {
                        minute = 24 * 60;
                    } else {
                        minute = -1;
                        try {
                            int ret = Integer.parseInt(cmd[k - 1]);
                            if (ret == 1 || ret == 2 || ret == 7) {
                                minute = ret * 60 * 24;
                            } else {
                                minute = -1; //non valido
                            }
                        } catch (NumberFormatException f) {
                            //non valido
                        }
                    }
                }
                return minute;
            }
            // Only one week is accepted, written as 'un' or 1, and it gives 10080 minutes.
            if (cmd[k].contains("settiman") && k + 1 < cmd.length && cmd[k + 1].compareTo("prima") == 0) {
                if (k == 0) {
                    minute = -1; //non valido
                } else {
                    if (cmd[k - 1].compareTo("un") == 0) {
                        minute = 60 * 24 * 7;
                    } else {
                        minute = -1;
                        try {
                            int ret = Integer.parseInt(cmd[k - 1]);
                            if (ret == 1) {
                                minute = ret * 60 * 24 * 7;
                            } else {
                                minute = -1; //non valido
                            }
                        } catch (NumberFormatException f) {
                            //non valido
                        }
                    }
                }
                return minute;
            }
            // minute is still 0 at this point, because every branch that changes it returns. For
            // example, tokens such as all, ora, dell, evento give a reminder at the start time.
            if (cmd[k].compareTo("ora") == 0 && ((k + 1 < cmd.length && cmd[k + 1].compareTo("evento") == 0)
                    || (k + 2 < cmd.length && cmd[k + 2].compareTo("evento") == 0))) {
                // all'ora dell'evento: nessun anticipo
                return minute;
            }

        }

        // No unit word followed by 'prima' was found, and no 'ora ... evento' form either.
        minute = -1;
        return minute;
    }

    /**
     * Reads a duration from the first minute, hour or day word and the token just before it, and
     * returns minutes or -1. Unlike getNotifTime, it accepts any number, and it needs no 'prima'.
     */
    private static int checkDuration(String[] cmd) {
        int minute = -1;
        int k;
        for (k = 0; k < cmd.length; k++) {
            // The check k != 0 makes sure a previous token exists. For example, 45 minuti gives
            // 45, while a non-number before the word gives 1 if it contains 'un' and -1 otherwise.
            if (k != 0 && cmd[k].contains("minut")) {
                try {
                    minute = Integer.parseInt(cmd[k - 1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();

                    if (!cmd[k - 1].contains("un")) {
                        minute = -1;
                    } else {
                        minute = 1;
                    }
                }
                return minute;
            }
            // Hours match only the exact words 'ore' and 'ora'. For example, 2 ore gives 120, un
            // ora gives 60, and mezz ora gives 30. Tokens un, quarto, d, ora give 15 because the
            // word two places back is 'quarto', and tre quarti d ora gives 45.
            if (k != 0 && (cmd[k].compareTo("ore") == 0 || cmd[k].compareTo("ora") == 0)) {
                try {
                    minute = Integer.parseInt(cmd[k - 1]);
                    minute *= 60;
                } catch (NumberFormatException e) {
                    e.printStackTrace();

                    if (cmd[k - 1].contains("un")) {
                        minute = 60;
                    } else if (k > 1 && cmd[k - 2].compareTo("quarto") == 0) {
                        minute = 15;
                    } else if (k > 1 && cmd[k - 2].compareTo("quarti") == 0) {
                        minute = 45;
                    } else if (cmd[k - 1].contains("mezz")) {
                        minute = 30;
                    } else {
                        minute = -1;
                    }
                }
                return minute;
            }
            // Days match any word starting with 'giorn'. For example, 3 giorni gives 4320, and
            // mezza giornata gives 720 because 'giornata' also matches.
            if (k != 0 && cmd[k].startsWith("giorn")) {
                try {
                    minute = Integer.parseInt(cmd[k - 1]);
                    minute *= 24 * 60;
                } catch (NumberFormatException e) {
                    e.printStackTrace();

                    if (cmd[k - 1].contains("un")) {
                        minute = 24 * 60;
                    } else if (cmd[k - 1].contains("mezz")) {
                        minute = 12 * 60;
                    } else {
                        minute = -1;
                    }
                }
                return minute;
            }
        }
        minute = -1;
        return minute;
    }

    // prints the event inside the list view and appends it to the spoken list
    public static void printCalendarEvent(Event e) {


        // Events with no start or no end are skipped entirely, so they neither appear in the list
        // view nor add to the spoken text.
        if (e == null || e.getStart() == null || e.getEnd() == null) {
            return;
        }
        java.util.Calendar c = null;

        HashMap<Integer, String> text_mappa = new HashMap<Integer, String>();

        try {

            // Timed events carry a dateTime. For date-only events getDateTime() is null, the call
            // throws, and the catch falls back to the date value.
            c = java.util.Calendar.getInstance();

            c.setTimeInMillis(e.getStart().getDateTime().getValue());

        } catch (Exception ex) {

            try {
                c.setTimeInMillis(e.getStart().getDate().getValue());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            ex.printStackTrace();
        }

        Date start = null;
        String time = "";
        String date = "";
        if (c != null) {
            start = c.getTime();
        }

        // The month, day and start hour go into text_mappa, keyed by view id, for the classic
        // layout, while date and time feed the flat card. An exception here leaves the remaining
        // fields unset, but the event is still shown.
        try {
            text_mappa.put(R.id.calendar_month, Time.mesi[c.get(java.util.Calendar.MONTH)]);
            text_mappa.put(R.id.calendar_day, String.valueOf(c.get(java.util.Calendar.DAY_OF_MONTH)));
            text_mappa.put(R.id.calendar_hour, "ora: " + formatTime(start));

            DateFormat outDateFormat2 = new SimpleDateFormat(" dd MMMM yyyy, EEEE.", Locale.ITALIAN);
            date = outDateFormat2.format(start);

            // The spoken part gives day, month name and year, then 'alle ore' with the hour and
            // the unpadded minute. For example, a 14:05 start gives '... alle ore 14 e 5. ', and
            // the summary is appended after it.
            outListApp += c.get(java.util.Calendar.DAY_OF_MONTH) + " " + Time.mesi[c.get(java.util.Calendar.MONTH)] + " " + String.valueOf(c.get(java.util.Calendar.YEAR)) + " ";
            outListApp += "alle ore " + c.get(java.util.Calendar.HOUR_OF_DAY) + " e " + c.get(java.util.Calendar.MINUTE) + ". ";

            // The end is read from the end's dateTime. For date-only events this throws, so time
            // and the end-time fields remain empty.
            c.setTimeInMillis(e.getStart().getDateTime().getValue());
            c.setTimeInMillis(e.getEnd().getDateTime().getValue());
            Date end = c.getTime();

            // time is the start-to-end range shown on the flat card, for example '9:05 - 10:05'.
            time = formatTime(start) + " - " + formatTime(end);
            text_mappa.put(R.id.calendar_duration, "Fine evento:");
            text_mappa.put(R.id.calendar_duration_text, formatDate(end) + ", " + formatTime(end));

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // notifications stays null when the event has no override list, and the flat card receives
        // that null.
        List<String> notifications = null;
        int i = 1;
        text_mappa.put(R.id.calendar_title_text, e.getSummary());
        List<EventReminder> l = e.getReminders().getOverrides();
        outListApp += e.getSummary() + ".\n";
        String last = "";
        String lastTextValue = "";
        if (l != null) {
            notifications = new ArrayList<>();
            for (EventReminder r1 : l) {

                // Each override adds a numbered heading and its offset. For example, a 30-minute
                // reminder as the first override adds 'Notifica 1:' and '30 minuti prima'.
                last += "Notifica " + i + ":\n";
                lastTextValue += formatMinutes(r1.getMinutes()) + " prima\n";
                notifications.add(formatMinutes(r1.getMinutes()) + " prima.");
                i++;
            }
            Logger.i(TAG, "last: " + lastTextValue);
            text_mappa.put(R.id.calendar_notif, last);
            text_mappa.put(R.id.calendar_notif_text, lastTextValue);
        }
        String luogo = e.getLocation();
        if (luogo != null && luogo.compareTo("") != 0) {
            text_mappa.put(R.id.calendar_place, "Luogo:");
            text_mappa.put(R.id.calendar_place_text, luogo);
        }

        // There are two display paths: the flat card built by CalendarUI, or the calendar_view
        // layout filled from text_mappa.
        if (FlatUI.isFlat()) {
            JarvisListView.Viewer v = CalendarUI.generateViewer(luogo, date, time, e.getSummary(), notifications);
            Scout.getListView().addListElement(v);
        } else {
            Scout.getListView().addListElement(R.layout.calendar_view, text_mappa);
        }
    }


    /*  Lists appointments and events in the interval chosen by setDate.
     *  Returns 0 if there are no events, 1 otherwise.
     */
    public static int listAppointments(Calendar client, String calId) throws UserRecoverableAuthIOException, IOException {
        int i;
        Calendar.Events.List l;
        Events events;
        List<Event> list;
        // The bounds come from appuntamenti through setDate. A null bound is left unset, so NEXT
        // lists everything from now on with no upper limit.
        DateTime min = setDate(true);
        DateTime max = setDate(false);
        l = client.events().list(calId);
        // singleEvents splits recurring events into separate instances, which the API requires
        // before results can be ordered by start time.
        l.setSingleEvents(true);
        l.setOrderBy("starttime");
        if (min != null) {
            l.setTimeMin(min);
        }
        if (max != null) {
            l.setTimeMax(max);
        }

        events = l.execute();
        list = events.getItems();

        int cont = 0;
        // The count decides the value PerformAction checks: 0 when the result is empty, and 1 once
        // every returned item has been printed in start order.
        if ((i = list.size()) == 0) {
            Log.i(TAG, "i=0");
            return 0;
        } else {
            Log.i(TAG, "list: " + list.size());
            while (cont < i) {
                if (cont >= list.size()) {
                    break;
                }
                Log.i(TAG, "el: " + cont + list.size());
                printCalendarEvent(list.get(cont));
                cont++;
            }
        }
        return 1;
    }

    /*  Setta il timestamp di inizio e fine data per appuntamenti
     * */

    private static DateTime setDate(boolean start) {
        // Builds the lower bound when start is true and the upper bound otherwise, using the
        // device's default time zone. For example, TOMORROW called on a Tuesday gives Wednesday
        // 00:00:00 to 23:59:59.
        DateTime d = null;
        java.util.Calendar c;

        Date temp = new Date();
        // TODAY starts from the current moment, not from midnight, so events that have already
        // ended today are not listed. The end is 23:59:59 today.
        if (appuntamenti == Appuntamenti.TODAY) {
            if (start) {
                d = new DateTime(new Date());
            } else {
                c = java.util.Calendar.getInstance();
                c.set(java.util.Calendar.HOUR_OF_DAY, 23);
                c.set(java.util.Calendar.MINUTE, 59);
                c.set(java.util.Calendar.SECOND, 59);
                temp = c.getTime();
                d = new DateTime(temp);
            }

        } else if (appuntamenti == Appuntamenti.TOMORROW) {
            c = java.util.Calendar.getInstance();
            c.setTime(temp);
            c.add(java.util.Calendar.DATE, 1);
            if (start) {
                c.set(java.util.Calendar.HOUR_OF_DAY, 0);
                c.set(java.util.Calendar.MINUTE, 0);
                c.set(java.util.Calendar.SECOND, 0);
            } else {
                c.set(java.util.Calendar.HOUR_OF_DAY, 23);
                c.set(java.util.Calendar.MINUTE, 59);
                c.set(java.util.Calendar.SECOND, 59);
            }
            temp = c.getTime();
            d = new DateTime(temp);

        } else if (appuntamenti == Appuntamenti.NEXT) {
            // NEXT sets only a start, so the end stays null and listAppointments sets no maximum.
            if (start) {
                d = new DateTime(new Date());
            }

        } else if (appuntamenti == Appuntamenti.NEXT_MONTH) {
            c = java.util.Calendar.getInstance();
            c.setTime(temp);

            // One month is added before the day is moved. Calendar clamps the day, so 31 January
            // becomes the last day of February, and the result stays inside next month. The start
            // then moves to day 1 and the end to that month's last day.
            c.add(java.util.Calendar.MONTH, 1);
            if (start) {
                c.set(java.util.Calendar.DAY_OF_MONTH, 1);
                c.set(java.util.Calendar.HOUR_OF_DAY, 0);
                c.set(java.util.Calendar.MINUTE, 0);
                c.set(java.util.Calendar.SECOND, 0);
            } else {
                c.set(java.util.Calendar.DAY_OF_MONTH, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
                c.set(java.util.Calendar.HOUR_OF_DAY, 23);
                c.set(java.util.Calendar.MINUTE, 59);
                c.set(java.util.Calendar.SECOND, 59);
            }

            temp = c.getTime();
            d = new DateTime(temp);
        } else if (appuntamenti == Appuntamenti.NEXT_WEEK) {
            c = java.util.Calendar.getInstance();
            c.setTime(temp);
            int val;
            // The start is shifted by the offset Time.dayFromNowToWeekDay returns for Monday (flag
            // false), and the end by the offset for Sunday (flag true). Each is then set to the
            // beginning or end of that day.
            if (start) {
                val = Time.dayFromNowToWeekDay(Time.GiornoSettimana.LUN, false);
                c.set(java.util.Calendar.HOUR_OF_DAY, 0);
                c.set(java.util.Calendar.MINUTE, 0);
                c.set(java.util.Calendar.SECOND, 0);
            } else {
                val = Time.dayFromNowToWeekDay(Time.GiornoSettimana.DOM, true);
                c.set(java.util.Calendar.HOUR_OF_DAY, 23);
                c.set(java.util.Calendar.MINUTE, 59);
                c.set(java.util.Calendar.SECOND, 59);
            }
            c.add(java.util.Calendar.DATE, val);

            temp = c.getTime();
            d = new DateTime(temp);
        } else if (appuntamenti == Appuntamenti.WEEK) {
            // WEEK starts now and ends at 23:59:59 on the day given by the Sunday offset, this
            // time with the flag false.
            if (start) {
                d = new DateTime(new Date());
            } else {
                int val = Time.dayFromNowToWeekDay(Time.GiornoSettimana.DOM, false);
                Logger.i(TAG, "day frm now= " + val);
                c = java.util.Calendar.getInstance();
                c.setTime(temp);
                c.add(java.util.Calendar.DATE, val);

                c.set(java.util.Calendar.HOUR_OF_DAY, 23);
                c.set(java.util.Calendar.MINUTE, 59);
                c.set(java.util.Calendar.SECOND, 59);
                temp = c.getTime();
                d = new DateTime(temp);
            }
        } else if (appuntamenti == Appuntamenti.MONTH) {
            // MONTH runs from now to 23:59:59 on the last day of the current month, for example 30
            // April, or 29 February in a leap year.
            if (start) {
                d = new DateTime(temp);
            } else {
                c = java.util.Calendar.getInstance();
                c.setTime(temp);

                c.set(java.util.Calendar.DATE, c.getActualMaximum(java.util.Calendar.DATE));
                c.set(java.util.Calendar.HOUR_OF_DAY, 23);
                c.set(java.util.Calendar.MINUTE, 59);
                c.set(java.util.Calendar.SECOND, 59);
                temp = c.getTime();
                d = new DateTime(temp);
            }
        }

        return d;
    }

    @Override
    public int GetIcon() {
        return R.drawable.calendar;
    }

    private String findCalendar(String calendar_alias) throws IOException {
        String pageToken = null;
        String calid = calendar_alias;
        // 'primary' is the API's own alias for the user's main calendar, so it needs no lookup.
        if (calendar_alias.compareTo("primary") == 0) {
            return calendar_alias;
        }
        // Pages through the user's calendar list until a summary contains the alias, ignoring
        // case, and returns the first match's id. For example, 'lavoro' matches 'Lavoro Ufficio'.
        do {
            CalendarList calendarList = client.calendarList().list().setPageToken(pageToken).execute();
            List<CalendarListEntry> items = calendarList.getItems();

            for (CalendarListEntry calendarListEntry : items) {
                if (calendarListEntry.getSummary().toLowerCase().contains(calendar_alias.toLowerCase())) {
                    calid = calendarListEntry.getId();
                    return calid;
                }
            }
            pageToken = calendarList.getNextPageToken();
        } while (pageToken != null);
        // An empty string means not found. Both callers check for it before calling the API.
        return "";
    }

    @Override
    public String GetLabel() {
        return "it.jellyfish.jarvis.plugin.CALENDAR_EVENTS";
    }


    /**
     * Dialogue states read by each dialogue method. The add states collect event fields,
     * DECIDE_ACTION chooses between listing and adding, and PerformAction acts on FINALIZE and
     * LIST.
     */
    private enum Stato {
        ADD_STARTDATE, ADD_NOTIFICATION, ADD_NAME, ADD_PLACE, FINALIZE, OUT, ADD_SMTH, ADD_NOTIF_TIME, SPECIFY, ADD_ENDHOUR, LIST,
        DECIDE_ACTION
    }

    /**
     * Listing periods that setDate turns into time bounds. UNKNOWN, the initial value, produces no
     * bounds.
     */
    private enum Appuntamenti {
        TODAY, TOMORROW, WEEK, NEXT_WEEK, MONTH, NEXT_MONTH, NEXT, UNKNOWN
    }


}
