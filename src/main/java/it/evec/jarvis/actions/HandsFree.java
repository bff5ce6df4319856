/*
 * Switches hands-free mode on or off from a voice command and reports the result both on screen
 * and as the returned reply. Verify works out which command form matched and records it in
 * isSimple, and PerformAction, which depends on that call having come first, uses isSimple and the
 * matched rule to toggle, enable or disable the setting held in Data. The action asks no follow-up
 * questions, and the other methods return its fixed info, title, help text, icon and label.
 */
package it.evec.jarvis.actions;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.SwitchUI;
import it.jellyfish.language.natural.Rules;

public class HandsFree implements VerifyAction{
    /**
     * The first pattern holds the enabling verbs and the second the disabling ones; PerformAction
     * depends on this order through getRuleId.
     */
    private static final String[] srules = {
            "* attiv|accend|abil|impost la? il? mod|mod senza mani",
            "* disattiv|speg|disab la? il? mod|mod senza mani"
    };
    /**
     * True when only the bare phrase was heard, in which case the mode is toggled instead of set.
     */
    private boolean isSimple = false;
    private Rules rules = new Rules(srules);

    public HandsFree(){
    }

    @Override
    public boolean Verify(String[] cmd) {
        boolean handsfree = false;
        // Reset on every call so a toggle from an earlier command does not carry over.
        isSimple = false;
        if (rules.Verify(cmd))
            handsfree = true;
        else if (cmd.length == 3 && cmd[0].compareTo("modalità") == 0 && cmd[1].compareTo("senza") == 0 && cmd[2].compareTo("mani") == 0){
            handsfree = true;
            isSimple = true;
        }
        return handsfree;
    }

    @Override
    public String PerformAction() {
        String s;
        // The toggle flips whatever Data.handsFree() currently reports.
        if (isSimple){
            if (Data.handsFree()){
                Data.setHandsFree(Scout.getContext(), false);
                // The flat interface shows a switch view carrying the new state; any other
                // interface gets plain text.
                if (FlatUI.isFlat()) {
                    Scout.getListView().addListElement(SwitchUI.geneateView("Modalità senza mani disattivata.", false));
                } else {
                    Scout.getListView().addListElement("Modalità senza mani disattivata.");
                }
                s = "Ho disattivato la modalità senza mani, " + Data.userTitle + "[";
            } else {
                Data.setHandsFree(Scout.getContext(), true);
                if (FlatUI.isFlat()) {
                    Scout.getListView().addListElement(SwitchUI.geneateView("Modalità senza mani attivata.", true));
                } else {
                    Scout.getListView().addListElement("Modalità senza mani attivata.");
                }
                s = "Modalità senza mani attivata, " + Data.userTitle + "[";
            }
        } else {
            // Rule 0 enables and any other matched rule disables; when the mode is already in the
            // requested state, only a message is shown and the setting is left unchanged.
            if (rules.getRuleId() == 0) {
                if (Data.handsFree()) {
                    String m = "La modalità senza mani risulta già essere attiva.";
                    Scout.getListView().addListElement(m);
                    s = Data.userTitle + ", " + m + "[";
                } else {
                    Data.setHandsFree(Scout.getContext(), true);
                    if (FlatUI.isFlat()) {
                        Scout.getListView().addListElement(SwitchUI.geneateView("Modalità senza mani attivata.", true));
                    } else {
                        Scout.getListView().addListElement("Modalità senza mani attivata.");
                    }
                    s = "Modalità senza mani attivata, " + Data.userTitle + "[";
                }
            } else {
                if (!Data.handsFree()) {
                    String m = "La modalità senza mani risulta già essere disattivata.";
                    Scout.getListView().addListElement(m);
                    s = Data.userTitle + ", " + m + "[";
                } else {
                    Data.setHandsFree(Scout.getContext(), false);
                    if (FlatUI.isFlat()) {
                        Scout.getListView().addListElement(SwitchUI.geneateView("Modalità senza mani disattivata.", false));
                    } else {
                        Scout.getListView().addListElement("Modalità senza mani disattivata.");
                    }
                    s = "Ho disattivato la modalità senza mani, " + Data.userTitle + "[";
                }
            }
        }
        return s;
    }

    @Override
    public boolean HasQuestion() {
        return false;
    }

    @Override
    public String GetNextQuestion() {
        return null;
    }

    @Override
    public int Results(String[] cmd) {
        return 0;
    }

    @Override
    public void Abort() {

    }

    @Override
    public String Info() {
        return "azionare la modalità senza mani";
    }

    @Override
    public String GetTitle() {
        return "Modalità Senza Mani";
    }

    @Override
    public String GetHelpDescription() {
        // Help is returned as HTML, with entities for the accented letters.
        return "La modalit&agrave; Senza Mani (o Hands Free) ti permette di utilizzare" +
                "il dispositivo senza il bisogno di toccarlo.<br/>" +
                "Per attivare questa modalit&agrave;, &egrave; necessario chiedere a Jarvis:<br/>" +
                "<ul><li>Attiva la modalit&agrave;  senza mani</li>" +
                "<li>Accendi la modalit&agrave;  senza mani</li>" +
                "<li>Abilita la modalit&agrave;  senza mani</li></ul>" +
                "Viceversa, per poter disattivarla, sar&agrave; necessario dire frasi come:<br/>" +
                "<ul><li>Disattiva la modalit&agrave;  senza mani</li>" +
                "<li>Spegni la modalit&agrave;  senza mani</li>" +
                "<li>Disabilita la modalit&agrave; senza mani</li></ul>" +
                "Inoltre, &egrave; possibile attivare o disattivare la modalit&agrave; Senza Mani anche dal menu di" +
                "impostazioni.<br/><br/>" +
                "Sempre dal menu di impostazioni, sar&agrave; possibile selezionare le notifiche che si vuole " +
                "ricevere quando questa" +
                "modalit&agrave; &egrave; attivata, e anche con quali metodi si voglia attivare Jarvis.";
    }

    @Override
    public int GetIcon() {
        return R.drawable.senza_mani;
    }

    @Override
    public String GetLabel() {
        // Fixed identifier string for this action.
        return "it.jellyfish.jarvis.plugin.HANDS_FREE";
    }
}
