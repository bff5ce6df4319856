/*
 * Voice-command action that creates, lists, reads and appends to Evernote notes from Italian
 * phrase patterns. Verify matches the spoken words against six Rules sets and records the
 * requested Azione and the current Stato, plus any title, text, filter words, month or year taken
 * from the phrase. HasQuestion runs the remote note lookups and decides whether the user must be
 * asked something; GetNextQuestion builds that question and Results consumes the answer, each
 * moving Stato forward. PerformAction then reads the final Stato: it reports an error or a missing
 * login, creates the note, fetches and shows the chosen note, or appends dictated text to it. The
 * NoteStore client, the found notes and the chosen note sit in fields that init does not reset.
 */
package it.evec.jarvis.actions.utility;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;

import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.InsertLongText;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.HtmlEscaper;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.utility.Time;
import it.evec.jarvis.v2.MainActivity;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.EvernoteUI;
import it.jellyfish.jarvis.utils.NumberConverter;
import it.jellyfish.jarvis.utils.StringUtils;
import it.jellyfish.language.natural.Rules;
import it.jellyfish.manager.EvernoteAccountManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements the VerifyAction cycle as a small state machine: azione fixes which branch every
 * later method takes, and stato records how far that branch has got.
 */
public class Evernote implements VerifyAction
{

    /**
     * Each Rules object holds one group of phrase patterns; Verify tries the groups in a fixed
     * order and the first group that matches decides the action.
     */
    protected Rules allTogetherRules;
    protected Rules createNoteRules;
    protected Rules lastNoteRules;
    protected Rules searchNoteRules;
    protected Rules searchDateNoteRules;
    protected Rules updateNoteRules;

    /**
     * Equals the array position of the last pattern passed to searchDateNoteRules, the only
     * pattern there without a {0} placeholder; Verify compares getRuleId() against it.
     */
    private final static int TUTTE_RULE_ID = 4;

    /**
     * Set by Verify and changed by HasQuestion when a last-notes request finds several notes;
     * every other method branches on it first.
     */
    protected Azione azione;
    protected Stato stato;

    /**
     * Body and title of the note to create; for UPDATE_NOTE, noteText holds the dictated text that
     * PerformAction appends.
     */
    protected String noteText;
    protected String noteTitle;
    /**
     * The note chosen for reading or updating; init does not clear it, so an update request made
     * after a read goes straight to asking for the new text.
     */
    protected NoteMetadata noteToRead;

    /**
     * Collects the dictated text across several Results rounds while stato is GET_TEXT2; its parts
     * become noteText once hasFinished() is true.
     */
    protected InsertLongText insertLongText;
    protected List<NoteMetadata> noteList;

    /**
     * Created lazily by whichever method first needs it, then reused by all of them.
     */
    protected NoteStore.Client notestore;
    /**
     * Last metadata result from findNotesMetadata; GetNextQuestion and Results read titles and the
     * chosen entry from it, so HasQuestion must have filled it first.
     */
    protected NotesMetadataList notes;
    /**
     * Passed to NoteFilter.setWords; holds either the user's words or an Evernote search-grammar
     * term such as "created:month-2".
     */
    protected String noteFilterWords;
    protected final int MAX_NOTES = 5;
    protected int notesToFind;

    /**
     * timedSearch makes HasQuestion drop found notes whose creation date does not match month or
     * year; monthlyLimit picks whether month (and year when set) or year alone is compared. init
     * sets month and year to -1, meaning "not given".
     */
    protected boolean timedSearch = false;
    protected int month;
    protected int year = 0;
    protected boolean monthlyLimit = false;

    protected EvernoteAccountManager<Activity> evernoteManager;

    private String TAG = Evernote.class.getCanonicalName();

    /**
     * Read once at construction; HasQuestion checks the "EvernoteLogin" flag in it before any
     * remote call.
     */
    final protected SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Scout.getContext());

    /**
     * Builds all phrase patterns. In the allTogether patterns {0} marks the note text and {1} the
     * title, matching the way Verify reads attributes[0] as text and attributes[1] as title.
     */
    public Evernote()
    {
        String allTgt0 = "* scriv|segn|crea|aggiung una? nuova? not|not con scritt|testo {0} titolo {1}";
        String allTgt0b =  "* scriv|segn|crea|aggiung una? nuova? not|not con titolo {1} testo {0}";
        String allTgt1 = "* scriv|segn|crea|aggiung una? nuova? not|not con scritt|testo {0} e titolo {1}";
        String allTgt1b =  "* scriv|segn|crea|aggiung una? nuova? not|not con titolo {1} e testo {0}";
        String allTgt2 = "* scriv|segn|crea|aggiung una? nuova? not|not con testo|scritt {0}";
        // The two-attribute patterns come before the one-attribute allTgt2, so a phrase that gives
        // both text and title fills both attributes.
        allTogetherRules = new Rules(new String[]{allTgt1, allTgt1b, allTgt0, allTgt0b, allTgt2});

        // Bound to the main activity here; PerformAction falls back to
        // EvernoteAccountManager.getInstance() if this is null.
        evernoteManager = EvernoteAccountManager.createInstance(MainActivity.act);

        String crtNote0 = "* scriv|segn|crea|aggiung una? nuova? not|not *";
        String crtNote1 = "aggiungi una nuova? nota";
        createNoteRules = new Rules(new String[]{crtNote0, crtNote1});
        lastNoteRules = new Rules(new String[]{"cerca|leggi|elenca|trova * ultime {0} not|not", "cerca|leggi|elenca|trova * ultim|ultim not|not"});

        String srcNote10 = "* cerca|leggi|elenca|trov la? not|not con|dal titolo {0}";
        String srcNote11 = "* cerca|leggi|elenca|trov la? not|not {0}";
        String srcNote2 = "* cerca|leggi|elenca|trov la|una|le|delle not|not *";
        String srcNote3 = "* cerca|leggi|elenca|trov not|not *";
        searchNoteRules = new Rules(new String[]{srcNote10, srcNote11, srcNote2, srcNote3});

        // Date search patterns capture the words after the verb and "note" as {0}; Verify then
        // looks in them for "ieri", "oggi", a month name or a year.
        String srcDateNote10 = "* cerca|leggi|elenca|trov la|una|le|delle not|not * creat|creat a|in|nel|al {0}";
        String srcDateNote11 = "* cerca|leggi|elenca|trov la|una|le|delle not|not di {0}";
        String srcDateNote12 = "* cerca|leggi|elenca|trov not|not creat|creat a|in|nel|al {0}";
        String srcDateNote13 = "* cerca|leggi|elenca|trov not|not di {0}";
        String srcDateNote2 = "* cerca|leggi|elenca|trov tutte le? not|not";
        searchDateNoteRules = new Rules(new String[]{srcDateNote10, srcDateNote11, srcDateNote12, srcDateNote13, srcDateNote2});

        String updNote0 = "* modific|aggiorn * not|not";
        updateNoteRules = new Rules(new String[]{updNote0});


        insertLongText = new InsertLongText();

    }

    /**
     * Clears the per-request fields before a new create or search, so text, filters and date
     * limits from an earlier command cannot leak in. noteToRead and notestore are left as they
     * are.
     */
    protected void init() {
        insertLongText = new InsertLongText();
        noteText = "";
        noteTitle = "";
        noteFilterWords = "";
        monthlyLimit = false;
        timedSearch = false;
        month = -1;
        year = -1;
    }

    @Override
    public boolean Verify(String[] words)
    {
        // Checked before the other groups, so a phrase that also fits the general search patterns
        // is handled as a request for the most recent notes.
        if(lastNoteRules.Verify(words))
        {
            String[] attributes = lastNoteRules.getAttributes();
            // Defaults to one note; a count spoken as {0} replaces it, and a value NumberConverter
            // cannot convert falls back to 1, so "leggi le ultime cinque note" can fetch several
            // while "leggi l'ultima nota" fetches one.
            notesToFind = 1;
            if(attributes.length > 0)
            {
                try {
                    notesToFind = NumberConverter.converter(attributes[0]);
                }catch (Exception e)
                {
                    notesToFind = 1;
                }
            }
            azione = Azione.SEARCH_LAST_NOTE;
            // HasQuestion performs the lookup for SEARCH_LAST_NOTE in this state, sorted by
            // creation, with notesToFind as the maximum count.
            stato = Stato.SEARCH_NOTES;
            return true;
        }
        else if(allTogetherRules.Verify(words))
        {
            init();
            stato = Stato.ALL_TOGETHER;
            String[] attributes = allTogetherRules.getAttributes();
            // With no attributes only the verb matched, so the dialog asks for the title first and
            // then the text.
            if(attributes == null)
            {
                stato = Stato.GET_TITLE;
                azione = Azione.CREATE_NOTE;
                return true;
            }
            else if(attributes.length == 1)
            {
                // A text-only phrase gets a generated title from the current date in dd/MM/yyyy
                // form, and stato goes straight to DONE so PerformAction creates the note with no
                // questions.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = new Date();
                noteTitle = "Nota del " + dateFormat.format(date);
                noteText = attributes[0];
                azione = Azione.CREATE_NOTE;
                stato = Stato.DONE;
                return true;
            }
            else
            {
                // Two attributes: both text and title were spoken, so the note can be created at
                // once.
                noteText =
                        attributes[0];
                noteTitle = attributes[1];
                azione = Azione.CREATE_NOTE;
                stato = Stato.DONE;
                return true;
            }
        }
        else if(updateNoteRules.Verify(words))
        {
            azione =  Azione.UPDATE_NOTE;
            // With no note chosen earlier the user is first asked which note to modify; otherwise
            // the previously read note is the target and only the text to add is requested.
            if( noteToRead == null)
                stato =  Stato.GET_FILTER;
            else
                stato = Stato.GET_TEXT;
            return  true;
        }
        else if(searchDateNoteRules.Verify(words))
        {
            // Clears old month, year and filter values before they are parsed again from this
            // phrase.
            init();

            String[] attributes = searchDateNoteRules.getAttributes();
            azione = Azione.SEARCH_NOTE;
            // The "tutte le note" pattern lists notes without a filter, so noteFilterWords stays
            // empty.
            if(searchDateNoteRules.getRuleId() == TUTTE_RULE_ID)
            {
                noteFilterWords = "";
                azione = Azione.SEARCH_NOTE;
                stato = Stato.SEARCH_NOTES;
                return true;
            }

            if(attributes != null)
            {
                // Controllo se parla di ieri o di oggi
                if(attributes[0].contains("ieri"))
                {
                    // Evernote search-grammar terms for notes created yesterday and today;
                    // HasQuestion passes them unchanged as the filter words.
                    noteFilterWords = "created:day-1";
                    azione = Azione.SEARCH_NOTE;
                    stato = Stato.SEARCH_NOTES;
                    return true;
                }
                else if(attributes[0].contains("oggi"))
                {
                    noteFilterWords = "created:day";
                    azione = Azione.SEARCH_NOTE;
                    stato = Stato.SEARCH_NOTES;
                    return true;
                }

                attributes = attributes[0].split(" ");

                // Verifico se è un mese o un anno
                for(int i = 0; i < attributes.length; i++)
                {
                    if(month == -1)
                        month =  Time.getMonth(attributes[i]);

                    if(year == -1) {
                        try {
                            year = Integer.parseInt(attributes[i]);
                        }
                        catch (Exception e)
                        {
                            year = -1;
                        }
                    }

                    if(year != -1 && month != -1)
                    {
                        break;
                    }
                }


                if(month != -1)
                {
                    // Ricerche per mese
                    monthlyLimit = true;
                    // Turns the requested month into a "months ago" count, adding 12 for each year
                    // between the requested year and now. Example: current Calendar.MONTH 2, month
                    // 10, year one below the current one: 2 - 10 = -8, plus 12 gives 4, so the
                    // filter becomes "created:month-4".
                    int monthDifference = Calendar.getInstance().get(Calendar.MONTH) - month;
                    if(year != -1)
                    {
                        int yearDifference = Calendar.getInstance().get(Calendar.YEAR) - year;
                        while(yearDifference > 0)
                        {
                            monthDifference +=12;
                            yearDifference--;
                        }
                    }

                    // A negative difference means a month after the current one, so stato becomes
                    // ERROR and PerformAction reports the failure without any search.
                    if(monthDifference < 0)
                    {
                        // Mese futuro
                        stato = Stato.ERROR;
                        return true;
                    }
                    else if(monthDifference == 0)
                    {
                        // The current month needs no later filtering, so timedSearch stays false
                        // here.
                        noteFilterWords = "created:month";
                        stato = Stato.SEARCH_NOTES;
                        azione = Azione.SEARCH_NOTE;
                        return true;
                    }
                    else
                    {
                        // For earlier months the Evernote term is followed by a filter in
                        // HasQuestion that keeps only notes whose creation month (and year, when
                        // given) equal the requested ones.
                        timedSearch = true;
                        noteFilterWords = "created:month-" + monthDifference;
                        azione = Azione.SEARCH_NOTE;
                        stato = Stato.SEARCH_NOTES;
                        return true;
                    }
                }

                if(year != -1)
                {
                    // Ricerche per anno
                    int yearDifference = Calendar.getInstance().get(Calendar.YEAR) - year;

                    if(yearDifference < 0)
                    {
                        // Anno futuro
                        stato = Stato.ERROR;
                        return true;
                    }
                    else if(yearDifference == 0)
                    {
                        noteFilterWords = "created:year";
                        stato = Stato.SEARCH_NOTES;
                        return true;
                    }
                    else
                    {
                        timedSearch = true;
                        noteFilterWords = "created:year-" + yearDifference;
                        stato = Stato.SEARCH_NOTES;
                        return true;
                    }
                }

            }
            else
            {
                // Date patterns matched with nothing captured, so the user is asked for a filter.
                stato = Stato.GET_FILTER;
                azione = Azione.SEARCH_NOTE;
            }

        }
        // Reached when no earlier branch returned, including a date match that gave no day, month
        // or year; the create and search patterns then decide, and false is returned only if
        // neither matches.
        if(createNoteRules.Verify(words))
        {
            stato = Stato.GET_TITLE;
            azione = Azione.CREATE_NOTE;
            // init runs after stato and azione are set; it does not touch them, so the order does
            // not matter here.
            init();
        }
        else if(searchNoteRules.Verify(words))
        {
            azione = Azione.SEARCH_NOTE;
            String[] attributes = searchNoteRules.getAttributes();
            // A non-empty {0} becomes the search filter and HasQuestion searches at once; an empty
            // or missing one leads to a question asking for the filter.
            if(attributes != null && attributes.length > 0 && !"".equals(attributes[0]))
            {
                init();
                noteFilterWords = attributes[0];
                stato = Stato.SEARCH_NOTES;

            }
            else{

                init();
                stato = Stato.GET_FILTER;
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    @Override
    public String PerformAction()
    {
        String retval = null;
        // ERROR and PERMISSION_DENIED are reported before any other check, whatever the action.
        if(Stato.ERROR.equals(stato))
        {
            Scout.getListView().addListElement("C'è stato un errore, " + Data.userTitle);
            return "C'è stato un errore, " + Data.userTitle + ".[";
        }
        else if(Stato.PERMISSION_DENIED.equals(stato))
        {
            Scout.getListView().addListElement("Non ha i permessi per farlo, " + Data.userTitle + ". Possiede un profilo premium?");
            return "Non ha i permessi per farlo, " + Data.userTitle  +". Possiede un profilo premium?.[";
        }

        if(evernoteManager == null)
            evernoteManager = EvernoteAccountManager.getInstance();

        // HasQuestion sets LOGOUT when the login flag is missing, so no remote call is attempted.
        if(Stato.LOGOUT.equals(stato))
        {
                    Scout.getListView().addListElement(Data.userTitle + ", deve prima eseguire il login su Evernote.");
                    return  Data.userTitle + ", deve prima eseguire il login su Evernote.[";
        }

        if(Azione.CREATE_NOTE.equals(azione))
        {
            // The note body is wrapped by EvernoteAccountManager.getNoteBody; the viewer below
            // shows the locally built note, not the one returned by the server.
            Note note = new Note();
                    note.setTitle(noteTitle);
                    note.setContent(EvernoteAccountManager.getNoteBody(noteText));
                    EvernoteSession evernoteSession = evernoteManager.getSession();
                    Note noteReturned = null;
                    try {
                        if(notestore == null)
                            notestore = evernoteSession.getClientFactory().createNoteStoreClient().getClient();
                        noteReturned = notestore.createNote(evernoteSession.getAuthToken(), note);
                        System.out.println("Note: " + noteReturned);
                    } catch (TTransportException e) {
                        Scout.getListView().addListElement("C'è stato un problema, " + Data.userTitle + ".");
                        Logger.i(TAG, "TTransportException: " + e.getMessage());
                        return "C'è stato un problema, " + Data.userTitle + ".[";
                    } catch (EDAMUserException e) {
                        // A QUOTA_REACHED error code gets its own message about the monthly upload
                        // limit; every other failure gets the generic problem message.
                        if(EDAMErrorCode.QUOTA_REACHED.equals(e.getErrorCode())) {
                            Scout.getListView().addListElement("Ha superato la quota limite mensile di Evernote, " + Data.userTitle + ".");
                            Logger.i(TAG, "QUOTA_REACHED");
                            return "Ha superato la quota limite mensile di Evernote, " + Data.userTitle + ".[";
                        }else {
                            Scout.getListView().addListElement("C'è stato un problema, " + Data.userTitle + ".");
                            Logger.i(TAG, "EDAMUserException");
                            return "C'è stato un problema, " + Data.userTitle + ".[";
                        }
                    } catch (EDAMSystemException e) {
                        Scout.getListView().addListElement("C'è stato un problema, " + Data.userTitle + ".");
                        Logger.i(TAG, "EDAMSystemException");
                        return "C'è stato un problema, " + Data.userTitle + ".[";
                    } catch (EDAMNotFoundException e2) {
                        Scout.getListView().addListElement("C'è stato un problema, " + Data.userTitle + ".");
                        Logger.i(TAG, "EDAMNotFoundException");
                        return "C'è stato un problema, " + Data.userTitle + ".[";
                    } catch (TException e) {
                        Logger.i(TAG, "TException");
                        Scout.getListView().addListElement("C'è stato un problema, " + Data.userTitle + ".");
                        return "C'è stato un problema, " + Data.userTitle + ".[";
                    }
                    it.evec.jarvis.v2.JarvisListView.Viewer toShown = EvernoteUI.generateViewer(note.getTitle(), note.getContent());
                    Scout.getListView().addListElement(toShown);
                    return "La nota è stata creata, " + Data.userTitle + ".[";
        }
        else if(Azione.SEARCH_NOTE.equals(azione) || Azione.SEARCH_LAST_NOTE.equals(azione))
        {

            // A search that found nothing, or that never chose a note, ends here without a remote
            // call.
            if(Stato.NO_SEARCHED_NOTES.equals(stato) || noteToRead == null)
            {
                Scout.getListView().addListElement("Non ho trovato alcuna nota, " + Data.userTitle);
                return "Non ho trovato alcuna nota, " + Data.userTitle + ".[";
            }

            EvernoteSession evernoteSession = EvernoteAccountManager.getInstance().getSession();

            try {
                if(notestore == null)
                    notestore = evernoteSession.getClientFactory().createNoteStoreClient().getClient();
                // Fetches the note with its content and resource data but without recognition or
                // alternate data, so the content can be shown and read aloud.
                Note noteReturned = notestore.getNote(evernoteSession.getAuthToken(), noteToRead.getGuid(), true,
                        true, false, false);


                // When the user picked from a list only the content is returned; a single match
                // also names the title. In both cases the ENML content is unescaped and converted
                // from HTML to plain text.
                if(noteList.size() > 1)
                {
                    it.evec.jarvis.v2.JarvisListView.Viewer toHtml = EvernoteUI.generateViewer(noteReturned.getTitle(), noteReturned.getContent());
                    Scout.getListView().addListElement(toHtml);
                    retval = Html.fromHtml(HtmlEscaper.unescapeHTML(noteReturned.getContent())) + ".";
                }
                else
                {
                    it.evec.jarvis.v2.JarvisListView.Viewer toHtml = EvernoteUI.generateViewer(noteReturned.getTitle(), noteReturned.getContent());
                    Scout.getListView().addListElement(toHtml);
                    retval = "Ho trovato la seguente nota: \n\n " + noteReturned.getTitle() + ". Il contenuto è:\n\n" + Html.fromHtml(HtmlEscaper.unescapeHTML(noteReturned.getContent())) + ".";
                }
            } catch (EDAMUserException e) {
                Scout.getListView().addListElement("C'è stato un problema, " + Data.userTitle);
                retval = "C'è stato un problema, " + Data.userTitle + ".";
            } catch (EDAMSystemException e) {
                Scout.getListView().addListElement("C'è stato un problema, " + Data.userTitle);
                retval = "C'è stato un problema, " + Data.userTitle + ".";
            } catch (TException e) {
                Scout.getListView().addListElement("C'è stato un problema, " + Data.userTitle);
                retval = "C'è stato un problema, " + Data.userTitle + ".";
            } catch (EDAMNotFoundException e) {
                Scout.getListView().addListElement("C'è stato un problema, " + Data.userTitle);
                retval = "C'è stato un problema, " + Data.userTitle + ".";
            }

            // Reached after success or a caught exception, so both messages get the "[" ending.
            retval += "[";
        }
        else if(Azione.UPDATE_NOTE.equals(azione))
        {
            // Only acts once the added text has been fully dictated, or when no note was found;
            // before that retval stays null.
            if(Stato.DONE.equals(stato) || Stato.NO_SEARCHED_NOTES.equals(stato))
            {
                if(Stato.NO_SEARCHED_NOTES.equals(stato) || noteToRead == null)
                {
                    Scout.getListView().addListElement("Non ho trovato alcuna nota, " + Data.userTitle);
                    return "Non ho trovato alcuna nota, " + Data.userTitle + ".[";
                }

                EvernoteSession evernoteSession = EvernoteAccountManager.getInstance().getSession();
                try {
                    if(notestore == null)
                        notestore = evernoteSession.getClientFactory().createNoteStoreClient().getClient();
                    Note noteReturned = notestore.getNote(evernoteSession.getAuthToken(), noteToRead.getGuid(), true, true, false, false);
                    // Keeps the note's existing text and adds the dictated text as a new div at
                    // the end, then rewraps the whole body before sending the update.
                    String text = EvernoteAccountManager.getNoteText(noteReturned.getContent()) + "<div>" + noteText + "</div>";
                    noteReturned.setContent(EvernoteAccountManager.getNoteBody(text));
                    notestore.updateNote(evernoteSession.getAuthToken(), noteReturned);
                    Scout.getListView().addListElement("Nota modificata correttamente, " + Data.userTitle + ".");
                    return "Nota modificata correttamente, " + Data.userTitle + ".[";
                } catch (EDAMUserException | EDAMSystemException | EDAMNotFoundException | TException e) {
                    Scout.getListView().addListElement("C'è stato un problema, " + Data.userTitle);
                    retval = "C'è stato un problema, " + Data.userTitle + ".[";
                }
            }
        }
        return retval;
    }

    @Override
    public boolean HasQuestion()
    {

        // Without the stored login flag nothing else is checked; stato LOGOUT makes PerformAction
        // ask the user to log in.
        if(!sharedPreferences.getBoolean("EvernoteLogin", false))
        {
                    stato = Stato.LOGOUT;
                    return false;
        }
        else if(Azione.SEARCH_LAST_NOTE.equals(azione))
        {
            EvernoteSession evernoteSession = evernoteManager.getSession();
            try {
                if(notestore == null)
                    notestore = evernoteSession.getClientFactory().createNoteStoreClient().getClient();
                NoteFilter noteFilter = new NoteFilter();
                // Sorts by creation and asks for at most notesToFind results starting at offset 0,
                // so the first entry is the most recent note.
                noteFilter.setOrder(NoteSortOrder.CREATED.getValue());
                NotesMetadataResultSpec resultSpec = new NotesMetadataResultSpec();
                resultSpec.setIncludeTitle(true);
                notes = notestore.findNotesMetadata(evernoteSession.getAuthToken(), noteFilter, 0, notesToFind, resultSpec);
                this.noteList = notes.getNotes();
                if(noteList.size() == 0) {
                    stato = Stato.NO_SEARCHED_NOTES;
                    return false;
                }
                else if(notesToFind > 1 && noteList.size() > 1)
                {
                    azione = Azione.SEARCH_NOTE;
                     stato = Stato.SEARCH_NOTES;
                     return true;
                }
                else
                    noteToRead = this.noteList.get(0);
            } catch (EDAMUserException | EDAMSystemException | TException | EDAMNotFoundException e) {
                stato = Stato.ERROR;
                return false;
            }
        }
        else if(Azione.CREATE_NOTE.equals(azione))
        {
            // Create asks for the title and text in turn; during GET_TEXT2 the long-text helper
            // decides whether more dictation is needed.
            if(stato.equals(Stato.GET_TITLE))
                return true;
            else if(stato.equals(Stato.GET_TEXT))
                return true;
            else if(stato == Stato.GET_TEXT2)
                return insertLongText.HasQuestion();
        }
        else if(Azione.SEARCH_NOTE.equals(azione))
        {
            if(Stato.GET_FILTER.equals(stato))
                return true;
            else if(Stato.SEARCH_NOTES.equals(stato))
            {
                EvernoteSession evernoteSession = evernoteManager.getSession();
                try {
                    if(notestore == null)
                        notestore = evernoteSession.getClientFactory().createNoteStoreClient().getClient();
                    NoteFilter noteFilter = new NoteFilter();
                    // An answer beginning with "tutt", "nessuna" or "niente" leaves the filter
                    // without words, so the search returns any notes up to the limit of 5.
                    if(!(noteFilterWords.toLowerCase().startsWith("tutt") ||
                            noteFilterWords.toLowerCase().startsWith("nessuna") ||
                            noteFilterWords.toLowerCase().startsWith("niente")))
                        noteFilter.setWords(noteFilterWords);
                    NotesMetadataResultSpec resultSpec = new NotesMetadataResultSpec();
                    resultSpec.setIncludeTitle(true);
                    resultSpec.setIncludeCreated(true);
                    // At most 5 notes are fetched, starting at offset 0; their creation times are
                    // requested for the date filter below.
                    notes = notestore.findNotesMetadata(evernoteSession.getAuthToken(), noteFilter, 0, 5, resultSpec);
                    this.noteList = notes.getNotes();

                    // Removals are collected first and applied after the loop, because removing
                    // from noteList while iterating over it would throw
                    // ConcurrentModificationException.
                    List<NoteMetadata> toRemove = new ArrayList<>();
                    // Elimino le note che non combaciano con il mese o l'anno richiesto
                    if(timedSearch)
                    {
                        for(NoteMetadata note : noteList)
                        {
                            Date creaDate = new Date(note.getCreated());

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(creaDate);

                            if(monthlyLimit)
                            {
                                // Month searches require the creation month to equal month, and
                                // the year too when one was given; year searches compare the year
                                // alone.
                                if(calendar.get(Calendar.MONTH) != month || (year != -1 && calendar.get(Calendar.YEAR) != year))
                                {
                                    toRemove.add(note);
                                }
                            }
                            else
                            {
                                if(calendar.get(Calendar.YEAR) != year)
                                {
                                    toRemove.add(note);
                                }
                            }
                        }

                        // Rimuovo le note "toRemove" dalla lista delle note trovate
                        for(NoteMetadata note : toRemove)
                        {
                            noteList.remove(note);
                        }
                    }
                } catch (EDAMUserException | EDAMSystemException | TException | EDAMNotFoundException e) {
                    stato = Stato.ERROR;
                    return false;
                }

                List<NoteMetadata> noteList =  notes.getNotes();
                if(notes == null || notes.getNotes() == null || noteList.size() <= 0)
                {
                    stato = Stato.NO_SEARCHED_NOTES;
                    return false;
                }
                else {
                    // Several results keep stato SEARCH_NOTES and return true so the user is asked
                    // to pick one; a single result is taken directly and stato moves to
                    // READ_NOTES.
                    if(noteList.size() > 1) {
                        return true;
                    }
                    else {
                        stato = Stato.READ_NOTES;
                        noteToRead = noteList.get(0);
                        return false;
                    }
                }
            }

        }
        else if(Azione.UPDATE_NOTE.equals(azione))
        {
            // Text dictation states are handled before the search states, so once a note is chosen
            // only the long-text helper is consulted.
            if(stato.equals(Stato.GET_TEXT))
                return true;
            else if(stato == Stato.GET_TEXT2)
                return insertLongText.HasQuestion();
            if(Stato.GET_FILTER.equals(stato))
                return true;
            else if(Stato.SEARCH_NOTES.equals(stato))
            {
                EvernoteSession evernoteSession = evernoteManager.getSession();
                try {
                    if(notestore == null)
                        notestore = evernoteSession.getClientFactory().createNoteStoreClient().getClient();
                    NoteFilter noteFilter = new NoteFilter();
                    // Unlike the read search, the update search always applies the words given by
                    // the user as a filter.
                    noteFilter.setWords(noteFilterWords);
                    NotesMetadataResultSpec resultSpec = new NotesMetadataResultSpec();
                    resultSpec.setIncludeTitle(true);
                    resultSpec.setIncludeCreated(true);
                    notes = notestore.findNotesMetadata(evernoteSession.getAuthToken(), noteFilter, 0, 5, resultSpec);
                    this.noteList = notes.getNotes();


                } catch (EDAMUserException | EDAMSystemException | TException | EDAMNotFoundException e) {
                    stato = Stato.ERROR;
                    return false;
                }

                if(noteList == null || noteList.size() <= 0)
                {
                    stato = Stato.NO_SEARCHED_NOTES;
                    return false;
                }
                else {
                    if(noteList.size() > 1) {
                        return true;
                    }
                    else {
                        // A single match becomes the note to modify and the method still returns
                        // true, because the text to append must now be requested.
                        stato =  Stato.GET_TEXT;
                        noteToRead = noteList.get(0);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void Abort()
    {

    }

    @Override
    public String GetNextQuestion() {
        String question = null;
        if(Azione.CREATE_NOTE.equals(azione))
        {
            if(Stato.GET_TITLE.equals(stato))
            {
                question = "Mi dica il titolo della nota.";
                Scout.getListView().addListElement(question);
            }
            else if(Stato.GET_TEXT.equals(stato))
            {
                // Moving to GET_TEXT2 here means later HasQuestion calls delegate to
                // insertLongText until the dictation is finished.
                insertLongText.init();
                stato = Stato.GET_TEXT2;
                question = "Mi detti pure il testo, " + Data.userTitle + ".";
                Scout.getListView().addListElement("Prego dettare il testo della nota.");
            }
            else if(stato == Stato.GET_TEXT2)
            {
                question = insertLongText.GetNextQuestion();
            }
        }
        else if(Azione.SEARCH_NOTE.equals(azione))
        {
            if(Stato.GET_FILTER.equals(stato))
            {
                Scout.getListView().addListElement("Mi dica il titolo della nota che vuole ricercare o dica semplicemente tutte per elencare le note.");
                // The spoken version quotes "tutte", the answer HasQuestion treats as "no filter".
                question = "Mi dica il titolo della nota che vuole ricercare o dica semplicemente \"tutte\" per elencare le note..";
            }
            else if(Stato.SEARCH_NOTES.equals(stato))
            {
                // Titles are numbered from 1 in the order of notes.getNotes(), the same order
                // Results uses to look up the user's choice.
                StringBuffer buffer = new StringBuffer();
                buffer.append("Queste sono le note che ho trovato.\n\n");
                int i = 1;
                for(NoteMetadata note : notes.getNotes())
                {
                    buffer.append(i +") " + note.getTitle() + ".\n");
                    i++;
                }
                buffer.append("Quale vuole leggere?");
                question = buffer.toString();
                Scout.getListView().addListElement(question);
            }
        }
        else if(Azione.UPDATE_NOTE.equals(azione))
        {
            if(Stato.GET_FILTER.equals(stato))
            {
                Scout.getListView().addListElement("Mi dica il titolo della nota che vuole modificare.");
                question = "Mi dica il titolo della nota che vuole modificare.";
            }
            else if(Stato.SEARCH_NOTES.equals(stato))
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append("Queste sono le note che ho trovato.\n\n");
                for(NoteMetadata note : notes.getNotes())
                {
                    buffer.append(note.getTitle() + ".\n");
                }
                buffer.append("Quale vuole modificare?");
                question = buffer.toString();
                Scout.getListView().addListElement(question);
            }
            else if(Stato.GET_TEXT.equals(stato))
            {
                insertLongText.init();
                stato = Stato.GET_TEXT2;
                question = "Mi detti pure il testo da aggiungere, " + Data.userTitle + ".";
                Scout.getListView().addListElement("Prego dettare il testo da aggiungere alla nota.");
            }
            else if(stato == Stato.GET_TEXT2)
            {
                question = insertLongText.GetNextQuestion();
            }
        }
        return question;
    }

    @Override
    public int Results(String[] words) {
        if(Azione.CREATE_NOTE.equals(azione))
        {
            if(Stato.GET_TEXT.equals(stato))
            {
                // Entering GET_TEXT2 here resets the long-text helper, so text from an earlier
                // note cannot be mixed in.
                insertLongText.init();
                stato = Stato.GET_TEXT2;
            }
            else if(Stato.GET_TEXT2.equals(stato))
            {
                insertLongText.Results(words);
                if(insertLongText.hasFinished())
                {
                    // Only when the helper reports it has finished are the collected parts joined
                    // into noteText and stato set to DONE, which lets PerformAction create the
                    // note.
                    noteText = BasicAction.GetStandardMessageText(insertLongText.getParts(), Scout.getContext());
                    stato = Stato.DONE;
                }
            }
            else if(Stato.GET_TITLE.equals(stato))
            {
                // Every spoken word becomes the title, joined with spaces starting at index 0.
                noteTitle = StringUtils.join(words, " ", 0);
                stato = Stato.GET_TEXT;
            }
        }
        else if(Azione.SEARCH_NOTE.equals(azione))
        {
            if(Stato.GET_FILTER.equals(stato))
            {
                noteFilterWords = StringUtils.join(words, " ", 0);
                stato = Stato.SEARCH_NOTES;
            }
            else if(Stato.SEARCH_NOTES.equals(stato))
            {
                List<NoteMetadata> notes =  this.notes.getNotes();
                List<String> titles = new ArrayList<>();
                for(int i = 0; i < notes.size(); i++)
                    titles.add(notes.get(i).getTitle());
                // The answer is matched against the listed titles; -1 means no match and ends in
                // ERROR, otherwise the chosen entry becomes noteToRead.
                int chosed = BasicAction.GetChoosedFromList(words, titles);
                if(chosed == -1)
                {
                    stato = Stato.ERROR;
                }
                else
                {
                    noteToRead = notes.get(chosed);
                    stato = Stato.READ_NOTES;
                }
            }
        }
        else if(Azione.UPDATE_NOTE.equals(azione))
        {
            if(Stato.GET_FILTER.equals(stato))
            {
                noteFilterWords = StringUtils.join(words, " ", 0);
                stato = Stato.SEARCH_NOTES;
            }
            else if(Stato.SEARCH_NOTES.equals(stato))
            {
                List<NoteMetadata> notes =  this.notes.getNotes();
                // The update list is matched by position only, using the count of found notes.
                int index = BasicAction.GetChoosedFromList(words, notes.size());
                noteToRead = notes.get(index);
                stato = Stato.GET_TEXT;
            }
            else if(Stato.GET_TEXT.equals(stato))
            {
                insertLongText.init();
                stato = Stato.GET_TEXT2;
            }
            else if(Stato.GET_TEXT2.equals(stato))
            {
                insertLongText.Results(words);
                if(insertLongText.hasFinished())
                {
                    // DONE is the state PerformAction needs before it appends noteText to the
                    // chosen note.
                    noteText = BasicAction.GetStandardMessageText(insertLongText.getParts(), Scout.getContext());
                    stato = Stato.DONE;
                }
            }
        }
        return 0;
    }

    @Override
    public String Info()
    {
        return "creare e cercare note su evernote.";
    }

    @Override
    public String GetTitle() {
        return "Evernote";
    }

    @Override
    public String GetHelpDescription() {
        return "Tramite Jarvis puoi creare una nota sul tuo account Evernote in questo modo:<br/>" +
                "<ul><li>Crea una nota</li><li>Scrivi una nota</li><li>Crea una nota</li></ul><br/></br>" +
                "Puoi inoltre cercare tra le note che hai gi&agrave; scritto in questa maniera:" +
                "<ul><li>Leggi note</li><li>Cerca note</li></ul><br/><br/>" +
                "Successivamente Jarvis ti chieder&agrave; una parola chiave per ricercare le note.<br/>" +
                "Per poter utilizzare questa caratteristica, devi effettuare il login da Impostazioni -&gt; Impostazioni Account -&gt; Evernote.";
    }

    @Override
    public int GetIcon() {
        return R.drawable.evernote;
    }

    @Override
    public String GetLabel() {
        return "it.jellyfish.jarvis.plugin.EVERNOTE";
    }

    /**
     * Dialog states: GET_TITLE, GET_TEXT and GET_TEXT2 collect input, GET_FILTER and SEARCH_NOTES
     * drive searches, and DONE, READ_NOTES, NO_SEARCHED_NOTES, ERROR, LOGOUT and PERMISSION_DENIED
     * are read by PerformAction to pick the final reply.
     */
    protected enum Stato
    {
        GET_TITLE, GET_TEXT, GET_TEXT2, LOGOUT, DONE, GET_FILTER, SEARCH_NOTES, READ_NOTES,
        NO_SEARCHED_NOTES, ERROR, PERMISSION_DENIED, ONE_NOTE_FOUND, ALL_TOGETHER
    }

    /**
     * What the request asks for; SEARCH_LAST_NOTE can turn into SEARCH_NOTE when several recent
     * notes must be listed.
     */
    protected enum Azione
    {
        CREATE_NOTE, SEARCH_NOTE, UPDATE_NOTE, SEARCH_LAST_NOTE
    }
}
