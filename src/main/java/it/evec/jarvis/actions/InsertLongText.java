/*
 * Collects dictated text over repeated answers until the user says just "OK". Each Results call
 * either ends the dictation or appends the words from BasicAction.NotNormalized(). getText and
 * getParts then return what was gathered, and init clears it for reuse.
 */
package it.evec.jarvis.actions;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.v2.Scout;

import java.util.ArrayList;
import java.util.Locale;

public class InsertLongText implements VerifyAction {
    private boolean hasFinished;
    /**
     * Dictated words in order, with a lone " " element inserted between successive answers.
     */
    private ArrayList<String> text = new ArrayList<String>();

    public void init() {
        hasFinished = false;
        text.clear();
    }

    public InsertLongText() {
        init();
    }

    public boolean hasFinished() {
        return hasFinished;
    }

    public String getText() {
        StringBuffer t = new StringBuffer("");
        // Joins the parts with single spaces; because the separator elements are themselves " ",
        // answers "ciao" and "mondo" give three spaces between the two words.
        for (int i = 0; i < text.size(); i++) {
            t.append(text.get(i));
            if (i < text.size() - 1)
                t.append(" ");
        }
        return t.toString();
    }

    public String[] getParts() {
        String[] t = new String[0];
        return text.toArray(t);
    }

    @Override
    public boolean Verify(String[] cmd) {
        return false;
    }

    @Override
    public String PerformAction() {
        return null;
    }

    @Override
    public boolean HasQuestion() {
        // Always true, so the caller must check hasFinished to stop asking.
        return true;
    }

    @Override
    public String GetNextQuestion() {
        String say = Data.userTitle + ", vada pure avanti, o dica semplicemente OK per terminare la dettatura";
        String t = "Prego continuare a dettare il testo o dire 'OK' per terminare.";
        Scout.getListView().addListElement(t);
        return say;
    }

    @Override
    public int Results(String[] cmd) {
        // Only a single word "ok", in any case, ends the dictation; "ok grazie" is stored as text.
        if (cmd.length == 1 && cmd[0].toLowerCase(Locale.ITALIAN).compareTo("ok") == 0) {
            hasFinished = true;
        } else {
            if (text.size() != 0)
                text.add(" ");
            // The stored words come from BasicAction.NotNormalized(), not from cmd, which serves
            // only the OK test.
            String not_normalized[] = BasicAction.NotNormalized();
            for (int i = 0; i < not_normalized.length; i++)
                text.add(not_normalized[i]);
        }
        return 0;
    }

    @Override
    public void Abort() {

    }

    @Override
    public String Info() {
        return null;
    }

    @Override
    public String GetTitle() {
        return null;
    }

    @Override
    public String GetHelpDescription() {
        return null;
    }

    @Override
    public int GetIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    public String GetLabel() {
        return null;
    }
}
