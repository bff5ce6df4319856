/*
 * Recognizes Italian spoken requests to send an SMS and runs them as a short dialogue that asks
 * for the recipient, takes the dictated text and asks for confirmation before sending. Verify
 * looks through the command words for a send verb, sets the starting state and may fill dest and
 * number. HasQuestion, GetNextQuestion and Results then move stato from GET_DEST to GET_TEXT to
 * CONFIRM_SEND, and from there to DO_SEND or ABORT. PerformAction sends the text to number, or to
 * the number looked up from dest, and stores a copy in the sent-SMS provider.
 */
package it.evec.jarvis.actions.sms;

import android.content.ContentValues;
import android.net.Uri;

import it.evec.jarvis.Data;
import it.evec.jarvis.MainActivity;
import it.evec.jarvis.R;
import it.evec.jarvis.Scout;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.ChooseContact;
import it.evec.jarvis.actions.VerifyAction;

import java.util.Locale;

/**
 * Send an SMS.
 * If destination not in command start in GET_DEST else ask text.
 * At the end ask for confirm.
 *
 */
@Deprecated
public class SendSMS implements VerifyAction {

    /**
     * NO_CONTACT and NO_MOBILE are set only by Verify, when ChooseContact finishes without a
     * usable contact or mobile number.
     */
    private enum Stato {
        GET_DEST,
        GET_TEXT,
        CONFIRM_SEND,
        DO_SEND,
        ABORT,
        NO_CONTACT,
        NO_MOBILE
    }

    private Stato stato;
    private String dest;
    /**
     * Set only when ChooseContact resolves a mobile number in Verify; Verify clears it first and
     * Results clears it on a new recipient, so PerformAction then looks the number up from dest.
     */
    private String number;
    private String text;
    private ChooseContact chooser = null;

    @Override
    public boolean Verify(String[] cmd) {
        number = null;
        for (int i=0;i<cmd.length;i++)
        {
            // Prefix match, so inflected forms such as "scrivi", "manda" or "invia" all count as
            // the verb.
            if (cmd[i].startsWith("scriv") ||
                    cmd[i].startsWith("mand") ||
                    cmd[i].startsWith("inv"))
            {
                // The branches below read cmd[i+2], so a verb needs at least two words after it; a
                // verb too near the end is skipped and the search goes on.
                if (!(i<cmd.length-2))
                    continue;

                //Described as "mandare un messaggio"

                //1. "a" As "Mandare un sms a ..."
                if (cmd[i+1].compareTo("a")==0){
                    // Joins every word after "a" with single spaces, e.g.
                    // ["manda","a","mario","rossi"] gives "mario rossi".
                    StringBuffer dest = new StringBuffer();
                    for (int k=i+2;k<cmd.length;k++)
                    {
                        dest.append(cmd[k]);
                        if (k<cmd.length-1)
                            dest.append(" ");
                    }

                    this.stato = Stato.GET_TEXT;
                    this.dest = dest.toString();
                    this.chooser = new ChooseContact(this.dest, true);

                    //If finished check contact and mobile availability.
                    if (this.chooser.hasFinished()) {
                        if (this.chooser.noContact()) {
                            this.stato = Stato.NO_CONTACT;
                            return true;
                        } else if (this.chooser.noMobile()) {
                            this.stato = Stato.NO_MOBILE;
                            return true;
                        } else {
                            number = chooser.getNumber();
                            MainActivity.act.addListElement(
                                    "Mando un SMS a " + dest + ". Prego indicare il testo.");
                            return true;
                        }
                    } else {
                        // The chooser has not settled on one contact yet, so the dialogue starts
                        // by asking for the recipient.
                        this.stato = Stato.GET_DEST;
                        return true;
                    }
                }
                //2. "Un sms"
                if (cmd[i+1].compareTo("messaggio")!=0 &&
                        cmd[i+1].toLowerCase(Locale.ITALIAN).compareTo("sms")!=0)
                {
                    //Described as "Un messaggio a"
                    if (cmd[i+1].compareTo("un")==0 &&
                            (cmd[i+2].compareTo("messaggio")==0
                                    || cmd[i+2].toLowerCase().compareTo("sms")==0))
                    {
                        // Needs "a" right after "un sms" and at least one word after it:
                        // ["manda","un","sms","a","luca"] has i+4 = 4 < 5 and cmd[3] = "a", so
                        // dest is "luca".
                        if (!(i+4 < cmd.length && cmd[i+3].compareTo("a")==0)) {
                            MainActivity.act.addListElement(
                                    "Mando un SMS. Prego indicare il destinatario.");
                            this.stato = Stato.GET_DEST;
                            return true;
                        } else {
                            StringBuffer tmp = new StringBuffer();
                            for (int k=i+4;k<cmd.length;k++){
                                tmp.append(cmd[k]);
                                if (k<cmd.length-1)
                                    tmp.append(" ");
                            }
                            this.stato = Stato.GET_TEXT;
                            this.dest = tmp.toString();
                            MainActivity.act.addListElement(
                                    "Mando un SMS a " + this.dest + ". Prego indicare il testo.");
                            return true;
                        }
                    }
                    else
                    {
                        // Any "mail" or "meil" after the verb rejects the command, even though the
                        // verb matched.
                        for (int k=i+1;k<cmd.length;k++) {
                            if(cmd[k].compareTo("mail")==0)
                                return false;
                            if(cmd[k].compareTo("meil")==0)
                                return false;
                        }
                        //Command can contain dest?
                        this.stato = Stato.GET_DEST;
                        MainActivity.act.addListElement("Mando un SMS. Prego indicare il destinatario.");
                        return true;
                    }
                }
                else //"Messaggio" o "sms"
                {
                    //Check invio preciso [adesso -> dest, oppure -> testo]
                    if (!(i+3 < cmd.length && cmd[i+2].compareTo("a")==0)) {
                        MainActivity.act.addListElement(
                                "Mando un SMS. Prego indicare il destinatario.");
                        this.stato = Stato.GET_DEST;
                        return true;
                    } else {
                        StringBuffer dest = new StringBuffer();
                        for (int k=i+3;k<cmd.length;k++)
                        {
                            dest.append(cmd[k]);
                            if (k<cmd.length-1)
                                dest.append(" ");
                        }
                        this.stato = Stato.GET_TEXT;
                        this.dest = dest.toString();
                        MainActivity.act.addListElement(
                                "Mando un SMS a " + this.dest + ". Prego indicare il testo.");
                        return true;
                    }
                }
            }
        }
        // Reached when no word starts with a send verb or every match had fewer than two words
        // after it.
        return false;
    }

    @Override
    public String PerformAction() {
        // ABORT comes from Results when the confirmation answer is not accepted by
        // BasicAction.VerifyOK.
        if (stato==Stato.ABORT)
        {
            MainActivity.act.addListElement("SMS non inviato.");
            // Every reply string of this method ends with '[', as in the other replies below.
            return "Messaggio non inviato.[";
        }

        System.out.println("Dest: " + dest);
        System.out.println("Msg: " + text);

        // Unless ChooseContact chose the number in Verify, the destination is resolved to a number
        // here; an empty string means no match in the contacts.
        String num = number != null ? number : BasicAction.GetNumber(dest);
        if (num.compareTo("")==0)
        {
            MainActivity.act.addListElement(dest + " non trovato.");
            return "Non trovo " + dest + " in Rubrica, signore.[";
        }
        try
        {
            SendSMS2.sendText(num, text);
            try
            {
                // The SMS has been sent at this point, so any failure while storing address and
                // body in the sent box is only printed.
                ContentValues values = new ContentValues();
                values.put("address", num);
                values.put("body", text);
                MainActivity.act.getContentResolver()
                        .insert(Uri.parse("content://sms/sent"), values);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            // An exception from sending gives the failure reply; a failure to record the sent
            // copy does not change the reply.
            e.printStackTrace();
            MainActivity.act.addListElement("SMS non inviato.");
            return "Scusi, messaggio non inviato.[";
        }

        MainActivity.act.addListElement("SMS inviato a " + dest + ".");
        return "Messaggio inviato.[";
    }

    @Override
    public boolean HasQuestion() {
        // NO_CONTACT, NO_MOBILE, DO_SEND and ABORT end the dialogue, and so does a null stato.
        return (this.stato==Stato.GET_TEXT
                || this.stato==Stato.GET_DEST
                || this.stato==Stato.CONFIRM_SEND);
    }

    @Override
    public String GetNextQuestion() {
        String tmp;
        if (this.stato==Stato.GET_DEST)
        {
            tmp="a chi devo mandarlo, " + Data.userTitle + "?";
        }
        else if (this.stato==Stato.GET_TEXT)
        {
            // Abort checking is turned off while the text is dictated; Results turns it back on
            // once the text has been read.
            Scout.scout.setCheckAbort(false);
            MainActivity.act.addListElement("Prego dettare il testo.");
            tmp = "mi detti pure il testo, " + Data.userTitle;
        }
        else
        {
            // Reached in CONFIRM_SEND, the only other state for which HasQuestion is true; the
            // text is shown so it can be checked before answering.
            MainActivity.act.addListElement("Testo SMS: " + text);
            tmp = "è sicuro che vuole spedire il messaggio a " + dest + "?";
        }
        return tmp;
    }

    @Override
    public int Results(String[] cmd) {
        if (this.stato==Stato.GET_DEST)
        {
            // An answer that is just "a" leaves stato at GET_DEST, so the recipient question is
            // asked again; a leading "a" is dropped, e.g. ["a","mario"] gives "mario".
            if (!(cmd.length==1 && cmd[0].compareTo("a")==0))
            {
                StringBuffer tmp = new StringBuffer();
                for (int i=0;i<cmd.length;i++)
                {
                    if (i==0 && cmd[i].compareTo("a")==0)
                        continue;

                    tmp.append(cmd[i]);
                    if (i<cmd.length-1)
                        tmp.append(" ");
                }
                this.dest = tmp.toString();
                // Cleared so that PerformAction looks up the number of the new recipient instead
                // of one chosen in Verify.
                this.number = null;
                this.stato = Stato.GET_TEXT;
            }
        }
        else if (this.stato==Stato.GET_TEXT)
        {
            // The text is built from BasicAction.NotNormalized, not from cmd, so the words kept
            // are those returned there.
            String[] original = BasicAction.NotNormalized();
            this.text = BasicAction.GetStandardMessageText(original, Scout.scout);
            Scout.scout.setCheckAbort(true);

            stato = Stato.CONFIRM_SEND;
        }
        else if (this.stato==Stato.CONFIRM_SEND)
        {
            // Any answer that VerifyOK does not accept cancels the send; the dialogue ends in both
            // cases.
            if (BasicAction.VerifyOK(cmd))
                stato = Stato.DO_SEND;
            else
                stato = Stato.ABORT;
        }
        // Returns 0 in every state; the outcome is kept in stato.
        return 0;
    }

    @Override
    public void Abort() {
        // Only stato is reset; dest, number and text keep their values, so a later run starts
        // again from the recipient question.
        this.stato = Stato.GET_DEST;
    }

    @Override
    public String Info() {
        return "mandare SMS";
    }

    /**
     * Starts the dialogue at the text question with a given recipient; number is not changed here.
     */
    public void setAskText(String dest)
    {
        this.stato = Stato.GET_TEXT;
        this.dest = dest;
    }

    @Override
    public String GetTitle() {
        return "Manda SMS";
    }


    @Override
    public String GetHelpDescription() {
        // The help text is HTML, and the list items give sample phrases that Verify matches
        // through their verbs.
        String tmp;
        tmp = "Potrai chiedere in qualsiasi momento a Jarvis di inviare un SMS a un qualsiasi " +
                "contatto della tua rubrica. Lui vorrà conoscere il destinatario e il testo, ma " +
                "poi invierà il messaggio.";
        tmp += "Per chiedergli questa cortesia basta dirgli:<br/><ul>";
        tmp += "<li>Puoi mandare un messaggio?</li>";
        tmp += "<li>Invia un SMS, per favore!</li>";
        tmp += "<li>Scrivimi un messaggio!</li>";
        tmp += "</ul>";

        return tmp;
    }


    @Override
    public int GetIcon() {
        return R.drawable.sms;
    }

    @Override
    public String GetLabel() {
        // Always null for this action.
        return null;
    }
}
