/*
 * Reads the user's e-mail aloud and on screen through a spoken Italian dialogue. Verify matches a
 * command against pattern lists and sets a state. HasQuestion, GetNextQuestion and Results then
 * settle whether to read unread or latest mail and from which configured mailbox, and
 * PerformAction fetches and reads one message for the state reached. Almost all dialogue data
 * (state, accounts, chosen mailbox, position, cached unread arrays, reply target) lives in static
 * fields carried between these calls, and Verify resets part of it at each command. doMore handles
 * follow-ups: a read-more phrase advances the position, and a reply phrase hands the current mail
 * to a SendMail action.
 */
package it.evec.jarvis.actions.mail;

import android.text.Html;
import android.util.Log;

import com.sun.mail.imap.IMAPInputStream;
import com.sun.mail.util.QPDecoderStream;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.mail.MailConfig;
import it.evec.jarvis.mail.MailConfigBackend;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.MailUI;
import it.jellyfish.language.natural.Rules;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.search.FlagTerm;
import javax.mail.util.SharedByteArrayInputStream;

import org.jsoup.Jsoup;

/**
 * Implements VerifyAction for the main dialogue and MoreAction for follow-up commands after a mail
 * has been read; both work on the same static state declared below.
 */
public class GetMails implements VerifyAction, MoreAction
{
    private static final String TAG = "GetMails";

    /**
     * Matchers built from the pattern arrays below. They are static but are reassigned by every
     * constructor call, so all instances use the Rules of the most recently built one.
     */
    private static Rules newMailsRules;
    private static Rules lastMailsRules;
    private static Rules newMailsOfRules;
    private static Rules lastMailsOfRules;
    private static Rules generalRules;
    private static Rules generalMailAccountRules;
    private static Rules lastMailAccountRules;
    private static Rules newMailAccountRules;
    private static Rules ambiguousRules;

    /**
     * Configured mailboxes, reloaded from MailConfigBackend by each matching Verify branch;
     * chosenAccount is a position in this list, and getMailAccountIndex maps a spoken label back
     * to a position here.
     */
    private static List<MailConfig> mailAccounts = new ArrayList<MailConfig>();
    private static Session imapSession = null;
    private static Properties props = null;
    /**
     * Unread messages per account, filled by getNewMailsCount. An entry is null when fetching
     * failed or the account was not the chosen one, and a null slot inside an array marks a
     * message whose Mail could not be built. getLastMail clears it.
     */
    private static List<Mail[]> newMails = new ArrayList<Mail[]>();
    /**
     * Last Store built by connectToMailAccount, which overwrites it on every call; setMailAsRead
     * and markMailAsRead work on a local Store instead.
     */
    private static Store store = null;
    /**
     * -1 means no mailbox chosen yet; doMore refuses read-more while it is -1.
     */
    private static int chosenAccount = -1;
    /**
     * For unread reading, the position in newMails.get(chosenAccount); for latest reading, how
     * many messages back from the highest-numbered one getLastMail fetches. doMore raises it by
     * one for each read-more.
     */
    private static int mailIndex = 0;
    private static Mail lastMail = null;
    /**
     * Target of a following 'rispondi' command; null turns reply off, which PerformAction does
     * when no further mail exists.
     */
    private static Mail mail2answer = null;

    /**
     * True once chosenAccount came from the command, from the user's answer or from an automatic
     * choice; it lets HasQuestion and Results skip the mailbox question.
     */
    private static boolean hasChosenAccount = false;

    /**
     * Set false by Results when an answer matches nothing, so that GetNextQuestion asks again with
     * a 'did not understand' wording; Verify sets it back to true.
     */
    private static boolean understood = true;
    /**
     * Picks the source PerformAction uses for READ_MORE: the cached unread arrays when true, a
     * fresh fetch through getLastMail when false.
     */
    private static boolean readingUnreadMail = false;

    /**
     * Dialogue states. The CHOOSE_* states are settled through HasQuestion and Results, NEW_MAILS,
     * LAST_MAILS and READ_MORE are read out by PerformAction, and NO_ACCOUNTS, NO_NEW_MAILS and
     * END give fixed replies.
     */
    private enum Stato
    {
        NEW_MAILS, NEW_MAILS_OF, LAST_MAILS, LAST_MAILS_OF,
        CHOOSE_ACCOUNT, NO_ACCOUNTS, NO_NEW_MAILS, END, READ_MORE,
        CHOOSE_MAILS_TYPE, CHOOSE_ALL_ACCOUNTS
    }
    private static Stato stato;

    /**
     * Read-mail commands that name neither the kind of mail nor a mailbox; Verify leads them to
     * CHOOSE_MAILS_TYPE.
     */
    private static final String[] generalRule = new String[]{
        "leggi? mail",
        "leggi le mail",
        "leggi le? e mail",
        "leggi le? e-mail",
        "leggi le? email",

        "leggi messaggi di posta elettronica?",
        "leggi i messaggi di posta elettronica?",
        "leggi un? messaggi|messagg di posta elettronica?",
    };

    /**
     * Unread-mail requests without a mailbox. Verify leads them to CHOOSE_ACCOUNT, and Results
     * also tries them as an answer to the mail-type question.
     */
    private static final String[] newMailsRule = new String[]{
        "* nuove mail",
        "* mail nuove",
        "* mail non lette",
        "* nuovi messaggi di posta elettronica?",
        "* messaggi di posta elettronica? non letti"
    };

    /**
     * Unread-mail requests that name a mailbox: after a match, the text at {0} comes back as
     * getAttributes()[0], and Verify looks it up as an account label.
     */
    private static final String[] newMailAccountRule = new String[]{
        "* nuove mail sulla casella {0}",
        "* nuove mail sulla casella di {0}",
        "* nuove mail su {0}",

        "* mail nuove sulla casella di {0}",
        "* mail nuove sulla casella {0}",
        "* mail nuove su {0}",

        "* mail non lette sulla casella di {0}",
        "* mail non lette sulla casella {0}",
        "* mail non lette su {0}",

        "* nuovi messaggi di posta elettronica? sulla casella di {0}",
        "* nuovi messaggi di posta elettronica? sulla casella {0}",
        "* nuovi messaggi di posta elettronica? su {0}",

        "* messaggi di posta elettronica? non letti  sulla casella di {0}",
        "* messaggi di posta elettronica? non letti  sulla casella {0}",
        "* messaggi di posta elettronica? non letti  su {0}",
    };

    /**
     * Latest-mail requests without a mailbox. Results also tries them as an answer to the
     * mail-type question.
     */
    private static final String[] lastMailsRule = new String[]{
        "* ultim|ultim mail *",
        "* ultim|ultim e-mail *",
        "* ultim|ultim email *",
        "* ultim|ultim e mail *",
        "* ultimi messagg|messagg di posta elettronica? *",
        "* ultimo messagg|messagg di posta elettronica? *"
    };

    /**
     * Commands naming a mailbox at {0} but not the kind of mail, so the kind is still asked.
     */
    private static final String[] generalMailAccountRule = new String[]{
        "leggi? mail sulla casella di {0}",
        "leggi? mail sulla casella {0}",
        "leggi? mail su {0}",

        "leggi le mail sulla casella di {0}",
        "leggi le mail sulla casella {0}",
        "leggi le mail su {0}",

        "leggi le? e mail sulla casella di {0}",
        "leggi le? e mail sulla casella {0}",
        "leggi le? e mail su {0}",

        "leggi le? e-mail sulla casella di {0}",
        "leggi le? e-mail sulla casella {0}",
        "leggi le? e-mail su {0}",

        "leggi le? email sulla casella di {0}",
        "leggi le? email sulla casella {0}",
        "leggi le? email su {0}",

        "leggi messaggi di posta elettronica? sulla casella di {0}",
        "leggi messaggi di posta elettronica? sulla casella {0}",
        "leggi messaggi di posta elettronica? su {0}",

        "leggi i messaggi di posta elettronica? sulla casella di {0}",
        "leggi i messaggi di posta elettronica? sulla casella {0}",
        "leggi i messaggi di posta elettronica? su {0}",

        "leggi un? messaggi|messagg di posta elettronica? sulla casella di {0}",
        "leggi un? messaggi|messagg di posta elettronica? sulla casella {0}",
        "leggi un? messaggi|messagg di posta elettronica? su {0}"
    };

    /**
     * Latest-mail commands naming a mailbox at {0}; when the label is unknown, Verify falls back
     * to asking for the mailbox in CHOOSE_ALL_ACCOUNTS.
     */
    private static final String[] lastMailAccountRule = new String[]{
        "legg? ultim|ultim e? email|mail sulla casella di {0}",
        "legg? ultim|ultim e? email|mail sulla casella {0}",
        "leggi ultim|ultim e? email|mail su {0}",

        "legg? ultim|ultim e-mail sulla casella di {0}",
        "legg? ultim|ultim e-mail sulla casella {0}",
        "leggi ultim|ultim e-mail su {0}",

        "leggi l|l ultim|ultim mail sulla casella {0}",
        "leggi l|l ultim|ultim mail sulla casella di {0}",
        "leggi l|l ultim|ultim mail su {0}",

        "leggi l|l ultim|ultim e mail sulla casella {0}",
        "leggi l|l ultim|ultim e mail sulla casella di {0}",
        "leggi l|l ultim|ultim e mail su {0}",

        "leggi l|l ultim|ultim e-mail sulla casella {0}",
        "leggi l|l ultim|ultim e-mail sulla casella di {0}",
        "leggi l|l ultim|ultim e-mail su {0}",

        "leggi l|l ultim|ultim email sulla casella {0}",
        "leggi l|l ultim|ultim email sulla casella di {0}",
        "leggi l|l ultim|ultim email su {0}",

        "leggi gli|l ultim|ultim messaggi di posta elettronica? sulla casella {0}",
        "leggi gli|l ultim|ultim messaggi di posta elettronica? sulla casella di {0}",
        "leggi gli|l ultim|ultim messaggi di posta elettronica? su {0}",

        "leggi gli|l ultim|ultim messaggi di posta elettronica? sulla casella {0}",
        "leggi gli|l ultim|ultim messaggi di posta elettronica? sulla casella di {0}",
        "leggi gli|l ultim|ultim messaggi di posta elettronica? su {0}",
    };

    private static final String[] ambiguousRule = new String[]{
        "leggi le? mail di {0}",
        "leggi le? e mail di {0}",
        "leggi le? e-mail di {0}",
        "leggi le? email di {0}",

        "leggi la mail di {0}",
        "leggi la e mail di {0}",
        "leggi la e-mail di {0}",
        "leggi la email di {0}",

        "leggi messaggi di posta elettronica? di {0}",
        "leggi i messaggi di posta elettronica? di {0}",
        "leggi un? messaggi|messagg di posta elettronica? di {0}"
    };

    /**
     * Unread-mail requests with a sender at {0}; the constructor compiles them into
     * newMailsOfRules.
     */
    private static final String[] newMailsOfRule = new String[]{
        "* nuove mail di|da {0}",
        "* nuove mail da parte di {0}",
        "* mail nuove di|da {0}",
        "* mail nuove da parte di {0}",
        "* mail non lette di|da {0}",
        "* mail non lette da parte di {0}",

        "* nuovi messaggi di posta elettronica? di|da {0}",
        "* nuovi messaggi di posta elettronica? da parte di {0}",
        "* messaggi di posta elettronica? non letti di|da {0}",
        "* messaggi di posta elettronica? non letti da parte di {0}",
        "* messaggi di posta elettronica? di|da {0} non letti",
        "* messaggi di posta elettronica? da parte di {0} non letti"
    };

    private static final String[] lastMailsOfRule = new String[]{
        "* mail di|da {0}",
        "* mail da parte di {0}",
        "* messaggi|messagg di posta elettronica? di|da {0}",
        "* messaggi|messagg di posta elettronica? da parte di {0}",
    };

    /**
     * Follow-up phrases that doMore accepts to read the next mail; doMore builds a fresh Rules
     * from them at each call.
     */
    private static final String[] readMoreRule = new String[]{
        "leggi",
        "leggi ancora",
        "ancora",
        "altre mail",
        "leggi altre mail",
        "un'altra",
        "una altra",
        "un altro"
    };

    /**
     * Follow-up that starts a reply to mail2answer in doMore.
     */
    private static final String[] answerRule = new String[]{
        "rispondi *"
    };

    /**
     * Builds the static matchers that Verify and Results test commands against.
     */
    public GetMails()
    {
        newMailsRules = new Rules(newMailsRule);
        lastMailsRules = new Rules(lastMailsRule);
        newMailsOfRules = new Rules(newMailsOfRule);
        lastMailsOfRules = new Rules(lastMailsOfRule);
        generalRules = new Rules(generalRule);
        generalMailAccountRules = new Rules(generalMailAccountRule);
        lastMailAccountRules = new Rules(lastMailAccountRule);
        newMailAccountRules = new Rules(newMailAccountRule);
    }

    /**
     * Labels offered for the current mailbox question. GetChoosedFromList returns a position in
     * this list, which Results turns back into an account index by label, because the list can
     * hold only the accounts with unread mail.
     */
    List<String> matches = new ArrayList<String>();

    @Override
    public boolean Verify(String[] cmd)
    {
        // Lets lookups through the thread's context class loader, which JavaMail and JavaBeans
        // Activation use for providers and content handlers, see the classes this class was loaded
        // with.
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        boolean ret = false;
        // Per-command reset; chosenAccount and hasChosenAccount are reset inside each matching
        // branch instead. When nothing matches, stato keeps its previous value and false is
        // returned.
        mailIndex = 0;
        readingUnreadMail = false;
        understood = true;

        // Lists are tried from those that name a mailbox down to the wildcard-led ones, and the
        // first match wins. A command that fits several lists therefore lands in the state of the
        // earliest one, so reordering changes the outcome.
        if (lastMailAccountRules.Verify(cmd))
        {
            chosenAccount = -1;
            hasChosenAccount = false;
            Logger.i(TAG, "verificato lastMailAccountRules");
            if (mailAccounts != null) mailAccounts.clear(); // null after a reading with no box
            // The accounts are reloaded at every matching command, so each dialogue starts from
            // the current settings.
            mailAccounts = MailConfigBackend.getAll(Scout.getContext());
            if (mailAccounts == null || mailAccounts.isEmpty())
            {
                // With no mailbox configured, the branch returns at once, and PerformAction then
                // asks the user to add one in the settings.
                stato = Stato.NO_ACCOUNTS;
                return true;
            }
            stato = Stato.LAST_MAILS;
            mailIndex = 0;
            // Example: with labels 'Lavoro' and 'Casa', a captured 'casa' gives index 1 and the
            // state stays LAST_MAILS; an unknown label gives -1 and CHOOSE_ALL_ACCOUNTS, which
            // asks for the mailbox.
            chosenAccount = getMailAccountIndex(lastMailAccountRules.getAttributes()[0]);
            if (chosenAccount != -1)
                hasChosenAccount = true;
            else
                stato = Stato.CHOOSE_ALL_ACCOUNTS;

            ret = true;
        }
        else if (newMailAccountRules.Verify(cmd))
        {
            chosenAccount = -1;
            hasChosenAccount = false;
            Logger.i(TAG, "verificato newMailAccountRules");
            readingUnreadMail = true;
            if (mailAccounts != null) mailAccounts.clear();
            mailAccounts = MailConfigBackend.getAll(Scout.getContext());
            if (mailAccounts == null || mailAccounts.isEmpty())
            {
                stato = Stato.NO_ACCOUNTS;
                return true;
            }
            // CHOOSE_ACCOUNT is kept even when the label matched. HasQuestion still passes through
            // it to fetch the unread arrays, then moves straight to NEW_MAILS because
            // hasChosenAccount is true.
            stato = Stato.CHOOSE_ACCOUNT;
            mailIndex = 0;
            chosenAccount = getMailAccountIndex(newMailAccountRules.getAttributes()[0]);
            if (chosenAccount != -1)
                hasChosenAccount = true;

            ret = true;
        }
        else if(generalMailAccountRules.Verify(cmd))
        {
            chosenAccount = -1;
            hasChosenAccount = false;
            Logger.i(TAG, "verificato generalMailAccountRules");
            if (mailAccounts != null) mailAccounts.clear();
            mailAccounts = MailConfigBackend.getAll(Scout.getContext());
            if (mailAccounts == null || mailAccounts.isEmpty())
            {
                stato = Stato.NO_ACCOUNTS;
                return true;
            }
            // Whether to read unread or latest mail comes first. An unknown label leaves
            // chosenAccount at -1, and the mailbox is then asked after the kind.
            stato = Stato.CHOOSE_MAILS_TYPE;
            mailIndex = 0;
            chosenAccount = getMailAccountIndex(generalMailAccountRules.getAttributes()[0]);
            if (chosenAccount != -1)
                hasChosenAccount = true;

            ret = true;
        }
        else if(generalRules.Verify(cmd))
        {
            chosenAccount = -1;
            hasChosenAccount = false;
            Logger.i(TAG, "verificato general rules");
            // Unlike the mailbox-naming branches, the remaining three do not return early on no
            // accounts; they end with the same result, true with NO_ACCOUNTS.
            stato = Stato.CHOOSE_MAILS_TYPE;
            if (mailAccounts != null) mailAccounts.clear();
            mailAccounts = MailConfigBackend.getAll(Scout.getContext());
            if (mailAccounts == null || mailAccounts.isEmpty())
            {
                stato = Stato.NO_ACCOUNTS;
            }
            mailIndex = 0;
            chosenAccount = -1;
            ret = true;
        }
        else if (newMailsRules.Verify(cmd))
        {
            chosenAccount = -1;
            hasChosenAccount = false;
            Logger.i(TAG, "verificato new mails rules");
            // Unread reading. The mailbox is picked later among those that have new mail.
            readingUnreadMail = true;
            stato = Stato.CHOOSE_ACCOUNT;
            if (mailAccounts != null) mailAccounts.clear();
            mailAccounts = MailConfigBackend.getAll(Scout.getContext());
            if (mailAccounts == null || mailAccounts.isEmpty())
            {
                stato = Stato.NO_ACCOUNTS;
            }
            mailIndex = 0;
            chosenAccount = -1;
            ret = true;
        }
        else if (lastMailsRules.Verify(cmd))
        {
            chosenAccount = -1;
            hasChosenAccount = false;
            Logger.i(TAG, "verificato last mails rules");
            readingUnreadMail = false;
            // Latest reading. HasQuestion skips the mailbox question when exactly one account
            // exists.
            stato = Stato.CHOOSE_ALL_ACCOUNTS;
            if (mailAccounts != null) mailAccounts.clear();
            mailAccounts = MailConfigBackend.getAll(Scout.getContext());
            if (mailAccounts == null || mailAccounts.isEmpty())
            {
                stato = Stato.NO_ACCOUNTS;
            }
            mailIndex = 0;
            chosenAccount = -1;
            ret = true;
        }
        return ret;
    }

    /**
     * Every branch both adds an element to the list view and returns the text to speak. Which mail
     * is read depends on stato, chosenAccount and mailIndex as left by Verify, HasQuestion,
     * Results or doMore.
     */
    @Override
    public String PerformAction()
    {
        String response;

        if (stato == Stato.NO_NEW_MAILS)
        {
            Scout.getListView().addListElement("Nessuna nuova mail, " + Data.userTitle + ".");
            response = "Nessuna nuova mail [";
        }
        else if (stato == Stato.NO_ACCOUNTS)
        {
            Scout.getListView().addListElement("Aggiunga almeno una casella di posta nelle impostazioni, " + Data.userTitle + ".");
            response = "Aggiunga almeno una casella di posta nelle impostazioni, " + Data.userTitle + "[";
        }
        else if (stato == Stato.END)
        {
            response = "";
        }
        else if (stato == Stato.NEW_MAILS)
        {
            // Precondition: chosenAccount indexes both mailAccounts and newMails, as set by
            // HasQuestion or Results. A null array for that account makes readMails throw
            // MessagingException, which is answered with the can't-read message.
            String r = " Mail sulla casella " + mailAccounts.get(chosenAccount).getLabel() + ".\n";
            try
            {
                String noMails = readMails(newMails.get(chosenAccount), mailIndex);
                // readMails marks the end of the list with this fixed prefix instead of an
                // exception; clearing mail2answer then keeps doMore from starting a reply.
                if (noMails.startsWith("Non ci sono altre"))
                {
                    mail2answer = null;
                    Scout.getListView().addListElement(noMails + ", " + Data.userTitle + ".");
                    return noMails + ", " + Data.userTitle + "[";
                }
                mail2answer = newMails.get(chosenAccount)[mailIndex];
                r += noMails;
                // Flags the message at this position in a fresh unread search on the server.
                // NEW_MAILS is only reached from the question flow after Verify set mailIndex to
                // 0, so this is the first unread message.
                setMailAsRead(chosenAccount, mailIndex);
            }
            catch (MessagingException e)
            {
                e.printStackTrace();
                Scout.getListView().addListElement("Non riesco a leggere le mail da questa casella, " + Data.userTitle + ".");
                return "Non riesco a leggere le mail da questa casella [";
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Scout.getListView().addListElement("Non riesco a leggere le mail da questa casella, " + Data.userTitle + ".");
                return "Non riesco a leggere le mail da questa casella [";
            }

            Scout.getListView().addListElement(" Vuole rispondere o leggere altre mail, " + Data.userTitle + "?");
            response = r + " Vuole rispondere o leggere altre mail?";
        }
        else if (stato == Stato.READ_MORE)
        {
            String r;
            try
            {
                // After doMore, mailIndex has already moved on by one, either within the cached
                // unread array or one message further back from the highest-numbered one.
                if (readingUnreadMail)
                {
                    r = readMails(newMails.get(chosenAccount), mailIndex);
                    mail2answer = null;
                    // Bound check because mailIndex can pass the end. readMails has then returned
                    // the end-of-list text, and mail2answer stays null.
                    if (mailIndex < newMails.get(chosenAccount).length)
                        mail2answer = newMails.get(chosenAccount)[mailIndex];
                }
                else
                {
                    boolean ok = getLastMail();
                    if (!ok)
                    {
                        Scout.getListView().addListElement("Non riesco a leggere questa mail, " + Data.userTitle + ".");
                        return "Non riesco a leggere questa mail [";
                    }
                    r = readMails(new Mail[] { lastMail }, 0);
                }
                if (r.startsWith("Non ci sono altre"))
                {
                    Scout.getListView().addListElement(r + ", " + Data.userTitle + ".");
                    return r + ", " + Data.userTitle + "[";
                }
                // Unread mail is flagged by subject and sender rather than by position. The first
                // message was already flagged in NEW_MAILS, so the server's unread list has
                // shifted and the cached index no longer points to the same message there.
                if (readingUnreadMail)
                    markMailAsRead(chosenAccount, mail2answer);
                else
                    mail2answer = lastMail;
            }
            catch (MessagingException e)
            {
                e.printStackTrace();
                Scout.getListView().addListElement("Non riesco a leggere questa mail, " + Data.userTitle + ".");
                return "Non riesco a leggere questa mail [";
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Scout.getListView().addListElement("Non riesco a leggere questa mail, " + Data.userTitle + ".");
                return "Non riesco a leggere questa mail.[";
            }

            Scout.getListView().addListElement(" Vuole rispondere o leggere altre mail, " + Data.userTitle + "?");
            response = r + " Vuole rispondere o leggere altre mail?";
        }
        else if (stato == Stato.LAST_MAILS)
        {
            // mailIndex is 0 here, so the highest-numbered message is read. Failures inside
            // getLastMail only show up as false, so the reply also suggests checking address and
            // password.
            String r;
            try
            {
                boolean ok = getLastMail(); //chiede sempre aggiornamento della casella al server, quindi sempre un'istanza diversa
                if (!ok)
                {
                    Scout.getListView().addListElement("Non riesco a leggere questa mail, " + Data.userTitle + ". " +
                    		"Controlli che indirizzo mail e password siano corretti.");
                    return "Non riesco a leggere questa mail.Sphin Controlli che indirizzo mail e password siano corretti. [";
                }
                r = readMails(new Mail[] { lastMail }, 0);
                if (r.startsWith("Non ci sono altre"))
                {
                    Scout.getListView().addListElement(r + ", " + Data.userTitle + ".");
                    return r + ", " + Data.userTitle + "[";
                }
                // The mail just read becomes the target of a following 'rispondi'.
                mail2answer = lastMail;
            }
            catch (MessagingException e)
            {
                e.printStackTrace();
                Scout.getListView().addListElement("Non riesco a leggere questa mail, " + Data.userTitle + ".");
                return "Non riesco a leggere questa mail [";
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Scout.getListView().addListElement("Non riesco a leggere questa mail, " + Data.userTitle + ".");
                return "Non riesco a leggere questa mail.[";
            }

            Scout.getListView().addListElement(" Vuole rispondere o leggere altre mail, " + Data.userTitle + "?");
            response = r + " Vuole rispondere o leggere altre mail?";
        }
        else
        {
            response = "Non ancora implementato";
        }

        return response;
    }

    /**
     * Decides whether a question is needed and, where none is, moves the state on by itself.
     * PerformAction has no branch for the CHOOSE_* states, so these transitions, or those in
     * Results, are what bring it to a reading state.
     */
    @Override
    public boolean HasQuestion()
    {
        boolean question;
        if (stato == Stato.CHOOSE_MAILS_TYPE) //General type
        {
            question = true;
        }
        else if (stato == Stato.CHOOSE_ALL_ACCOUNTS) //General type
        {
            Log.i(TAG, "hasq mail account size " + mailAccounts.size() + ", chosen " + hasChosenAccount);
            // Se ho già l'account in know
            if (hasChosenAccount)
            {
                mailIndex = 0;
                stato = Stato.LAST_MAILS;
                question = false;
            }
            else
            {
                // Se non ho un account e l'utente ha inserito un solo account lo uso
                if (mailAccounts.size() == 1)
                {
                    // Example: a single account 'Casa' is used as index 0 without asking.
                    chosenAccount = 0;
                    mailIndex = 0;
                    stato = Stato.LAST_MAILS;
                    question = false;
                }
                else
                {
                    // Faccio scegliere l'account da usare
                    question = true;
                }
            }
        }
        else if (stato == Stato.CHOOSE_ACCOUNT)
        {
            //cerca quali account hanno mail nuove
            getNewMailsCount();
            // With a mailbox already chosen, only its unread array matters, even if it is empty;
            // readMails then reports that there are no more mails.
            if (hasChosenAccount)
            {
                stato = Stato.NEW_MAILS;
                question = false;
            }
            else
            {
                // Counts accounts with at least one unread mail, collects their labels into
                // matches for Results and remembers the last such index. Example: arrays of sizes
                // 2, 0, 0 give count2 1 and chosen 0, so account 0 is read without a question;
                // sizes 2, 0, 3 give count2 2 and a question.
                int count2 = 0;
                int chosen = 0;
                int contatore2 = 0;
                matches.clear();
                for (Mail[] m : newMails)
                {
                    if (m != null && m.length > 0)
                    {
                        matches.add(mailAccounts.get(contatore2).getLabel());
                        chosen = contatore2;
                        count2++;
                    }
                    contatore2++;
                }
                if (count2 == 0)
                {
                    stato = Stato.NO_NEW_MAILS;
                    question = false;
                }
                else if (count2 == 1)
                {
                    stato = Stato.NEW_MAILS;
                    chosenAccount = chosen;
                    hasChosenAccount = true;
                    question = false;
                }
                else
                {
                    question = true;
                }
            }
        }
        else
        {
            question = false;
        }

        return question;
    }

    /**
     * Builds the question for the state HasQuestion left, shows it on the list view and returns it
     * for speech. After a failed answer (understood false), a repeat request is used instead.
     * Returns null for a state without a question.
     */
    @Override
    public String GetNextQuestion()
    {
        String ret = null;
        if (stato == Stato.CHOOSE_MAILS_TYPE)
        {
            String voice;
            if (!understood)
            {
                voice = "Non ho capito, può ripetere quali mail vuole che legga?";
                Scout.getListView().addListElement(voice);
                ret = "Non ho capito, può ripetere quali mail vuole che legga? ";
            }
            else
            {
                Scout.getListView().addListElement("Vuole leggere le ultime mail arrivate o le mail non lette, " +
                                                   Data.userTitle + ".");
                ret = "Vuole leggere le ultime mail arrivate, o le mail non lette?";
            }
        }
        else if (stato == Stato.CHOOSE_ALL_ACCOUNTS)
        {
            String voice;
            if (!understood)
            {
                voice = "Non ho capito, può ripetere su quale casella vuole che legga le mail?";
                Scout.getListView().addListElement(voice);
                ret = "Non ho capito, può ripetere?";
            }
            else
            {
                // The screen gets a numbered list and the voice a comma-separated one. With labels
                // 'Lavoro' and 'Casa', the voice text is 'Vuole leggere le mail sulla casella
                // Lavoro,Casa,?'.
                voice = "Vuole leggere le mail sulla casella ";
                String ret2 = voice + ":\n";
                for (int i = 0; i < mailAccounts.size(); i++)
                {
                    MailConfig m = mailAccounts.get(i);
                    ret2 += (i+1) + ") " + m.getLabel() + "\n";
                    voice += m.getLabel() + ",";
                }
                ret2 += "?";
                ret = voice + "?";
                Scout.getListView().addListElement(ret2);
            }
        }
        else if (stato == Stato.CHOOSE_ACCOUNT)
        {
            String voice;
            if (!understood)
            {
                voice = "Non ho capito, può ripetere su quale casella vuole che legga le mail?";
                Scout.getListView().addListElement(voice);
                ret = "Non ho capito, può ripetere?";
            }
            else
            {
                // One line for each account with unread mail, e.g. 'Ha 3 nuove mail sulla casella
                // Lavoro.', then the question. The position in newMails is used as the account
                // index.
                ret = "";
                int cont = 0;
                for (Mail m[] : newMails)
                {
                    if (m != null && m.length > 0)
                    {
                        ret += "Ha " + m.length + " nuove mail sulla casella " + mailAccounts.get(cont).getLabel() + ".\n";
                    }
                    cont++;
                }
                ret += "Da quale casella vuole che legga le mail?";
                Scout.getListView().addListElement(ret);
            }
        }
        return ret;
    }

    /**
     * Interprets the answer to the current question and updates the state. It returns 0 on every
     * path; an answer that matches nothing only sets understood to false, so the same question is
     * asked again.
     */
    @Override
    public int Results(String[] cmd)
    {
        if (stato == Stato.CHOOSE_ACCOUNT)
        {
            // Example: accounts A, B and C with unread mail on B and C give matches [B, C].
            // Answering 'C' gives 1, and getMailAccountIndex on 'C' then yields 2.
            chosenAccount = BasicAction.GetChoosedFromList(cmd, matches);
            if (chosenAccount == -1)
            {
                understood = false;
            }
            else
            {
                chosenAccount = getMailAccountIndex(matches.get(chosenAccount));
                if (chosenAccount == -1)
                {
                    understood = false;
                }
                else
                {
                    understood = true;
                    hasChosenAccount = true;
                    stato = Stato.NEW_MAILS;
                }
            }
        }
        // These checks are plain ifs, so a state set above is seen by the blocks below on the same
        // answer. Each branch here that changes the state returns at once, so the answer is not
        // also taken as a mailbox choice by the CHOOSE_ALL_ACCOUNTS block.
        if (stato == Stato.CHOOSE_MAILS_TYPE)
        {
            // idx 0 and 1 follow the order of the two options in GetNextQuestion, latest mail
            // first and unread second. The startsWith tests on the merged command and the Rules
            // below accept other phrasings of either option.
            int idx = BasicAction.GetChoosedFromList(cmd, 2);
            if ((BasicAction.Merge(cmd)).startsWith("non lett") || idx == 1) //le mail non lette
            {
                readingUnreadMail = true;
                if (hasChosenAccount)
                {
                    // HasQuestion fetches nothing in NEW_MAILS, so the unread arrays are fetched
                    // here before PerformAction reads them.
                    getNewMailsCount();
                    stato = Stato.NEW_MAILS;
                    return 0;
                }
                stato = Stato.CHOOSE_ACCOUNT;
                return 0;
            }
            else if ((BasicAction.Merge(cmd)).startsWith("le ultime") || (BasicAction.Merge(cmd)).startsWith("ultim") || (BasicAction.Merge(cmd)).startsWith("l'ultim") || idx == 0) //le ultime mail
            {
                readingUnreadMail = false;
                if (hasChosenAccount)
                {
                    stato = Stato.LAST_MAILS;
                    return 0;
                }
                stato = Stato.CHOOSE_ALL_ACCOUNTS;
                return 0;
            }
            else
            {
                if (newMailsRules.Verify(cmd))
                {
                    readingUnreadMail = true;
                    if (hasChosenAccount)
                    {
                        getNewMailsCount();
                        stato = Stato.NEW_MAILS;
                        return 0;
                    }
                    stato = Stato.CHOOSE_ACCOUNT;
                    return 0;
                }
                else if (lastMailsRules.Verify(cmd))
                {
                    readingUnreadMail = false;
                    if (hasChosenAccount)
                    {
                        stato = Stato.LAST_MAILS;
                        return 0;
                    }
                    stato = Stato.CHOOSE_ALL_ACCOUNTS;
                    return 0;
                }
            }
            // Reached only when nothing above recognised the kind of mail.
            understood = false;
        }
        if (stato == Stato.CHOOSE_ALL_ACCOUNTS)
        {
            // Every account is offered here, so positions in matches equal positions in
            // mailAccounts; the label lookup gives back the same index.
            matches.clear();
            for (MailConfig m : mailAccounts)
            {
                matches.add(m.getLabel());
            }
            chosenAccount = BasicAction.GetChoosedFromList(cmd, matches);
            if (chosenAccount == -1)
            {
                understood = false;
            }
            else
            {
                chosenAccount = getMailAccountIndex(matches.get(chosenAccount));
                if (chosenAccount == -1)
                {
                    understood = false;
                }
                else
                {
                    understood = true;
                    hasChosenAccount = true;
                    stato = Stato.LAST_MAILS;
                }
            }
        }
        return 0;
    }

    @Override
    public void Abort()
    {
    }

    @Override
    public String Info()
    {
        return "leggere mail, sia lette che non lette";
    }

    @Override
    public String GetTitle()
    {
        return "Lettura mail";
    }

    @Override
    public int GetIcon()
    {
        return R.drawable.gmail;
    }

    @Override
    public String GetHelpDescription()
    {
        return "Jarvis è in grado di leggere le e-mail dalle tue caselle\n" +
               "Prova:\n" +
               "<ul><li>'Leggi le ultime mail'</li>" +
               "<li>'Leggi le nuove mail'</li>" +
               "<li>'Mail non lette'</li></ul><br/>" +
               "Ma anche:" +
               "<li>'Leggi le ultime mail sulla casella *etichetta*'</li>" +
               "<li>'Leggi le mail sulla casella *etichetta*'</li></ul><br/>" +
               "Ricordati di aggiungere e impostare correttamente almeno una casella di posta nelle impostazioni delle mail di Jarvis";
    }

    /**
     * Read-more needs a chosen mailbox; it moves mailIndex on by one, sets READ_MORE for
     * PerformAction and returns true. Reply needs mail2answer; it hands Scout a SendMail action
     * prepared with the account index, subject and sender, and returns false.
     */
    @Override
    public boolean doMore(String[] cmd)
    {
        Rules readMore = new Rules(readMoreRule);
        Rules answer = new Rules(answerRule);
        boolean result;
        if (chosenAccount != -1 && readMore.Verify(cmd))
        {
            mailIndex++;
            stato = Stato.READ_MORE;
            result = true;
        }
        else if (mail2answer != null && answer.Verify(cmd))
        {
            SendMail answerMail = new SendMail();
            answerMail.setStatus(chosenAccount, mail2answer.getSubject(), mail2answer.getFrom());
            Scout.get().setAction(answerMail);
            result = false;
        }
        else
        {
            result = false;
        }
        return result;
    }

    //legge la count-esima mail nell'array di mail
    private static String readMails(Mail[] mails, int count)
        throws MessagingException, IOException
    {
        // chosenAccount must be valid even for a one-element array, because the recipient shown is
        // that account's address.
        String dest = mailAccounts.get(chosenAccount).getAddress();
        String read = "";
        // A null array means the account could not be fetched; throwing lets PerformAction answer
        // with its can't-read message.
        if (mails == null) throw new MessagingException("Casella non disponibile");
        // Past the end, the fixed text is returned, and callers detect it by its prefix; for
        // example, three unread mails and count 3.
        if (count >= mails.length)
        {
            read = "Non ci sono altre mail";
        }
        else
        {
            Mail m = mails[count];
            if (m == null) throw new MessagingException("Mail non disponibile");
            // Angle brackets are removed so they are neither shown nor spoken: 'Name <address>'
            // becomes 'Name address'.
            String sender = m.getFrom().replace("<","").replace(">","");
            String subject = m.getSubject();
            read += "Mail da: " + sender + ". Oggetto: " + subject;

            String text = m.getText();
            // The flat UI gets a dedicated mail viewer; otherwise a plain text block with sender,
            // recipient, subject and body is added.
            if (FlatUI.isFlat())
            {
                JarvisListView.Viewer v = MailUI.generateViewer(dest, text, subject, sender);
                Scout.getListView().addListElement(v);
            }
            else
            {
                Scout.getListView().addListElement("Mittente: " + sender +
                                               "\nDestinatario: " + dest +
                                               "\nOggetto: " + subject +
                                               "\n\n" + text);
            }
            // The returned text is meant for speech and includes the whole body.
            read += ". Testo: " + text + ".\n";
        }
        return read;
    }

    /**
     * Cuts the text at the first newline followed by '>', dropping quoted reply lines: 'Ok\n> old
     * text' becomes 'Ok'. A '>' at the very start has no newline before it and is kept.
     */
    private static String cleanText(String txt)
    {
        int index = txt.indexOf("\n>");
        return (txt.indexOf("\n>") != -1) ? txt.substring(0, index) : txt;
    }

    /**
     * The first text/plain part wins and stops the scan. Otherwise the last text/html part seen is
     * turned into text by Jsoup, and with neither an empty string is returned.
     */
    private static String getTextFromMultipart(Multipart content)
        throws MessagingException, IOException
    {
        BodyPart clearTextPart = null;
        BodyPart htmlTextPart = null;
        int counter = content.getCount();
        for (int j = 0; j < counter; j++)
        {
            BodyPart part = content.getBodyPart(j);
            if (part.isMimeType("text/plain"))
            {
                clearTextPart = part;
                break;
            }
            else if (part.isMimeType("text/html"))
            {
                htmlTextPart = part;
            }
            else if (part.getContent() instanceof Multipart)
            {
                // A nested multipart met before any text/plain part is returned straight away, so
                // later parts at this level are not examined.
                return getTextFromMultipart((Multipart) part.getContent());
            }
        }
        String content1;
        if (clearTextPart != null)
        {
            Log.i(TAG, "get text from multipart: clearText: " + clearTextPart.getContent());
            // The cast relies on the text/plain handler registered in getMailBody returning a
            // String.
            content1 = (String) clearTextPart.getContent();
        }
        else if (htmlTextPart != null)
        {
            String html = (String) htmlTextPart.getContent();
            Log.i(TAG, "get text from multipart: html: " + html);
            content1 = Jsoup.parse(html).text();
        }
        else
        {
            content1 = "";
        }
        return content1;
    }

    //popola l'array newMails
    private static String getNewMailsCount()
    {
        // Starts from an empty list on every call; the returned string stays empty.
        newMails.clear();
        String responseString = "";
        props = new Properties();
        int cont;

        // With a chosen mailbox, one entry per account is added in account order, with null for
        // the others, so newMails.get(chosenAccount) holds that account's array.
        if (hasChosenAccount)
        {
            cont = 0;
            for (MailConfig account : mailAccounts)
            {
                if (cont == chosenAccount) newMails.add(getNewMailsFromAccount(account));
                else                       newMails.add(null);
                cont++;
            }
        }
        // Runs in both cases, after the loop above, and appends one entry for each account whose
        // Store can be obtained; an account without one adds nothing. Each entry costs a further
        // connection inside getNewMailsFromAccount.
        dest:
        for (MailConfig account : mailAccounts)
        {
            props = new Properties();

            store = connectToMailAccount(account, props);
            if (store == null)
            {
                continue dest;
            }
            newMails.add(getNewMailsFromAccount(account));
        }
        return responseString;
    }

    public static Mail[] getNewMailsFromAccount(MailConfig account)
    {
        // Returns null when no Store can be built or a MessagingException occurs; otherwise one
        // slot per unread message, null where building that Mail failed.
        props = new Properties();
        Mail[] mails = null;
        store = null;

        store = connectToMailAccount(account, props);
        if (store == null)
        {
            return null;
        }
        try
        {
            store.connect(account.getInServer(), account.getAddress(), account.getPassword());
            Folder inbox = store.getFolder("Inbox");
            inbox.open(Folder.READ_WRITE);
            // Unread means without the SEEN flag. Example: an inbox of 5 messages with 2 unseen
            // gives an array of 2.
            Message[] result = inbox.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
            mails = new Mail[result.length];

            int i = 0;
            Mail mail;
            for (Message message : result)
            {
                try
                {
                    mail = new Mail(getMailBody(message), message.getSubject(),
                        InternetAddress.toString(message.getFrom()));
                    mails[i] = mail;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                i++;
            }
            // close(false) leaves the messages in place without expunging.
            inbox.close(false);
        }
        catch (MessagingException e)
        {
            e.printStackTrace();
            mails = null;
        }
        finally
        {
            // store is non-null here because the null case returned before the try.
            try
            {
                store.close();
            }
            catch (MessagingException e)
            {
                e.printStackTrace();
            }
        }

        return mails;
    }

    public static void setMailAsRead(int accountIndex, int mailIndex)
    {
        // Flags the mailIndex-th message of a fresh unread search as SEEN; an index beyond that
        // list does nothing, and errors are only logged. It uses a local Store but still replaces
        // the shared props.
        MailConfig account = mailAccounts.get(accountIndex);
        props = new Properties();
        Store store = connectToMailAccount(account, props);
        if (store == null) return;
        try
        {
            store.connect(account.getInServer(), account.getAddress(), account.getPassword());
            Folder inbox = store.getFolder("Inbox");
            inbox.open(Folder.READ_WRITE);
            Message[] result = inbox.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
            if (result.length > mailIndex)
            {
                inbox.setFlags(new Message[] { result[mailIndex] }, new Flags(Flags.Flag.SEEN), true);
            }
            inbox.close(false);
        }
        catch (MessagingException e)
        {
            e.printStackTrace(); //non scrivere niente
        }
        finally
        {
            try
            {
                store.close();
            }
            catch (MessagingException e)
            {
                e.printStackTrace();
            }
        }
    }

    private static void markMailAsRead(int accountIndex, Mail mail)
    {
        // Flags the first unread message whose subject and sender equal those of the given Mail.
        // String.valueOf turns a null subject into 'null' on both sides, so mails without a
        // subject still compare equal. With several matches, only the first one found is flagged.
        MailConfig account = mailAccounts.get(accountIndex);
        Store store = connectToMailAccount(account, new Properties());
        if (store == null) return;
        try
        {
            store.connect(account.getInServer(), account.getAddress(), account.getPassword());
            Folder inbox = store.getFolder("Inbox");
            inbox.open(Folder.READ_WRITE);
            for (Message message : inbox.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false)))
            {
                if (String.valueOf(message.getSubject()).equals(String.valueOf(mail.getSubject()))
                    && mail.getFrom().equals(InternetAddress.toString(message.getFrom())))
                {
                    inbox.setFlags(new Message[] { message }, new Flags(Flags.Flag.SEEN), true);
                    break;
                }
            }
            inbox.close(false);
        }
        catch (MessagingException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                store.close();
            }
            catch (MessagingException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static String getMailBody(Message m)
        throws IOException, MessagingException
    {
        // Registers handlers for the text, multipart and message types on the default command map
        // at every call, so that getContent returns String or Multipart objects for them; types
        // without a handler arrive as streams, which are read below.
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
        Object textObj = m.getContent();
        String text;
        if (textObj instanceof String)
        {
            // String content goes through Html.fromHtml, which strips markup and turns entities
            // into characters.
            text = Html.fromHtml((String) textObj).toString();
        }
        else if (textObj instanceof Multipart)
        {
            text = getTextFromMultipart((Multipart) m.getContent());
        }
        else if (textObj instanceof SharedByteArrayInputStream || textObj instanceof QPDecoderStream)
        {
            // Decoded as UTF-8 in 1024-char chunks. Arrays.copyOf keeps only the chars read, so a
            // final read of 300 chars appends 300, not 1024.
            InputStream sbais = (InputStream) textObj;
            InputStreamReader isr = new InputStreamReader(sbais, Charset.forName("UTF-8"));
            char[] buffer;
            int charsRead;
            StringBuilder content = new StringBuilder();
            buffer = new char[1024];
            while ((charsRead = isr.read(buffer)) != -1)
                content.append(Arrays.copyOf(buffer, charsRead));
            text = content.toString();
        }
        else if (textObj instanceof IMAPInputStream)
        {
            // Same UTF-8 decoding for an IMAP body stream.
            IMAPInputStream is = (IMAPInputStream) textObj;
            InputStreamReader isr = new InputStreamReader(is, Charset.forName("UTF-8"));
            char[] buffer;
            int charsRead;
            StringBuilder content = new StringBuilder();
            buffer = new char[1024];
            while ((charsRead = isr.read(buffer)) != -1)
                content.append(Arrays.copyOf(buffer, charsRead));
            text = content.toString();
        }
        else
        {
            // Any other content type yields empty text.
            text = "";
        }
        // Quoted reply lines are removed from every kind of body.
        return cleanText(text);
    }

    //trova l'account mail corrispondente a una label scelta dall'utente
    private static int getMailAccountIndex(String label)
    {
        // Case-insensitive exact comparison where the first match wins: 'CASA' finds 'Casa'. -1
        // comes back when nothing matches or the list is empty.
        label = label.toLowerCase();
        for (int i = 0; i < mailAccounts.size(); i++)
        {
            String tmpLabel = mailAccounts.get(i).getLabel().toLowerCase();
            if (tmpLabel.equals(label)) return i;
        }
        return -1;
    }

    private static boolean getLastMail()
    {
        boolean success = false;
        // Clears the unread cache; latest-mail reading works only through lastMail.
        newMails.clear();
        MailConfig account = mailAccounts.get(chosenAccount);
        props = new Properties();
        store = connectToMailAccount(account, props);
        if (store != null)
        {
            try
            {
                store.connect(account.getInServer(), account.getAddress(), account.getPassword());
                Folder inbox = store.getFolder("Inbox");
                inbox.open(Folder.READ_WRITE);
                // Message numbers start at 1. With 10 messages, mailIndex 0 fetches message 10 and
                // mailIndex 2 fetches message 8.
                Message result = inbox.getMessage(inbox.getMessageCount() - mailIndex);
                lastMail = new Mail(getMailBody(result), result.getSubject(),
                    InternetAddress.toString(result.getFrom()));
                // The fetched message is flagged as seen on the server.
                inbox.setFlags(new Message[] { result }, new Flags(Flags.Flag.SEEN), true);
                inbox.close(false);
                success = true;
            }
            catch (Exception e)
            {
                // Any failure ends here and leaves success false, including an out-of-range
                // message number once mailIndex reaches the message count.
                e.printStackTrace();
            }
        }
        return success; //se fail rimane lastMail "vecchia"
    }

    private static Store connectToMailAccount(MailConfig account, Properties props)
    {
        // The protocol is chosen from the host name. A host containing "imap" gets IMAP over SSL,
        // and fallback=false rules out a retry over a plain socket. Any other host gets POP3 over
        // SSL with the system properties.
        if (account.getInServer().contains("imap"))
        {
            props.setProperty("mail.store.protocol", "imaps");
            props.setProperty("mail.imaps.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.setProperty("mail.imaps.socketFactory.fallback", "false");
            imapSession = Session.getInstance(props);
            props.setProperty("mail.imaps.host", account.getInServer());
            props.setProperty("mail.imaps.port", String.valueOf(account.getInPort()));
        }
        else
        {
            imapSession = Session.getInstance(System.getProperties());
        }
        // Side effects: the static store and imapSession are overwritten. The returned Store is
        // not connected yet; callers connect it with the account's server, address and password. A
        // missing provider gives null, and each caller then skips that account.
        Store store;
        try
        {
            if (account.getInServer().contains("imap"))
            {
                GetMails.store = imapSession.getStore("imaps");
            }
            else
            {
                GetMails.store = imapSession.getStore("pop3s");
            }
            store = GetMails.store;
        }
        catch (NoSuchProviderException e)
        {
            e.printStackTrace();
            store = null;
        }
        return store;

    }

    @Override
    public String GetLabel()
    {
        return "it.jellyfish.jarvis.plugin.MAIL_READER";
    }


}
