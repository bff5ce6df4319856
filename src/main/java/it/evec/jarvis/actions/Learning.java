/*
 * Runs a two-question dialogue that records a new command phrase and its meaning. Verify starts it
 * when one word starts with "impara" or "aggiung", or equals "apprendere", and another word is
 * "comando" or "istruzione"; it then sets the state to GET_CMD. Each Results call stores the
 * joined answer and moves the state from GET_CMD to GET_MEAN to END. HasQuestion stays true until
 * END is reached.
 */
package it.evec.jarvis.actions;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;

public class Learning implements VerifyAction {

    private String cmd;
    private String meaning;

    private enum Stato {
        GET_CMD,
        GET_MEAN,
        END
    }

    private Stato stato;

    @Override
    public boolean Verify(String[] cmd) {
        // The two kinds of word may appear anywhere and in any order; stato is set only on
        // success, so a failed Verify leaves the previous state untouched.
        boolean scopi = false;
        boolean parte = false;
        int i;
        for (i = 0; i < cmd.length; i++) {
            if (cmd[i].startsWith("impara") || cmd[i].compareTo("apprendere") == 0 || cmd[i].startsWith("aggiung")) {
                parte = true;
                break;
            }
        }
        if (parte) {
            for (i = 0; i < cmd.length; i++) {
                if (cmd[i].compareTo("comando") == 0) {
                    scopi = true;
                    stato = Stato.GET_CMD;
                    break;
                }
                if (cmd[i].compareTo("istruzione") == 0) {
                    scopi = true;
                    stato = Stato.GET_CMD;
                    break;
                }
            }
        }
        return scopi;
    }

    @Override
    public String PerformAction() {
        return "Grazie " + Data.userTitle + ", ho imparato il nuovo comando.[";
    }

    @Override
    public boolean HasQuestion() {
        // Before Verify has set a state, stato is null and this returns false.
        return stato == Stato.GET_CMD || stato == Stato.GET_MEAN;
    }

    @Override
    public String GetNextQuestion() {
        String s = null;
        if (stato == Stato.GET_CMD) {
            s = "prego, " + Data.userTitle + ", mi detti il nuovo comando.";
        } else if (stato == Stato.GET_MEAN) {
            s = "ora, " + Data.userTitle + ", mi detti pure il suo significato.";
        }
        return s;
    }

    @Override
    public int Results(String[] cmd) {
        // The answer words are rejoined with single spaces.
        StringBuffer t = new StringBuffer();
        for (int i = 0; i < cmd.length; i++) {
            t.append(cmd[i]);
            if (i < cmd.length - 1)
                t.append(" ");
        }
        // Any state other than GET_CMD, including END, stores the answer as the meaning.
        if (stato == Stato.GET_CMD) {
            this.cmd = t.toString();
            stato = Stato.GET_MEAN;
        } else {
            this.meaning = t.toString();
            stato = Stato.END;
        }
        return 0;
    }

    @Override
    public void Abort() {

    }

    @Override
    public String Info() {
        return "ho anche la capacità di imparare nuovi comandi";
    }

    public String[] performReasoning(String[] tokens) {

        return tokens;
    }

    @Override
    public String GetTitle() {
        return "Nuovi comandi";
    }

    @Override
    public String GetHelpDescription() {
        return "";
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
