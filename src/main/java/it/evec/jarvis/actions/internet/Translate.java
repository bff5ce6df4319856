/*
 * Translates Italian text into another language through com.gtranslate.Translator, then speaks or
 * shows the result. Verify matches the rules against BasicAction.NotNormalized() rather than cmd,
 * and getLanguageAndSentence splits the captured attribute into a target language and the text,
 * defaulting to English. If no text was captured, stato becomes TEXT and the question cycle asks
 * for it; Results stores the answer and moves to CONFIRM. PerformAction looks up the language code
 * in lang and translates from "it". text, language and lang are static, so all instances share
 * them.
 */
package it.evec.jarvis.actions.internet;

import com.gtranslate.Translator;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Translate implements VerifyAction {

    private final static String TAG = "Translate";

    private enum Stato
    {
        TEXT,
        CONFIRM
    }

    /**
     * TEXT while the text to translate is still missing; HasQuestion asks only in that state.
     */
    private Stato stato;
    /**
     * Lists the same names as the keys of lang, but is used only to build the language lists in
     * Info and GetHelpDescription. As a HashSet, its iteration order is not fixed.
     */
    private Set<String> admittedLanguages = new HashSet<String>(Arrays.asList(
            "inglese",
            "italiano",
            "francese",
            "tedesco",
            "spagnolo",
            "portoghese",
            "danese",
            "olandese",
            "croato",
            "catalano",
            "cinese",
            "giapponese",
            "greco",
            "latino"
            ));
    private static String text = "";
    private static String language = "";
    /**
     * Maps an Italian language name to the code passed to the translator. It is filled by the
     * first constructor call that finds it empty.
     */
    private static Map<String, String> lang = new HashMap<String, String>();

    private Rules rules;

    public Translate() {
        String r1 = "* tradu|Tradu {0}";
        String r2 = "* come|Come si dice {0}";
        if (lang.isEmpty()) {
            lang.put("inglese", "en");
            lang.put("italiano", "it");
            lang.put("francese", "fr");
            lang.put("spagnolo", "es");
            lang.put("tedesco", "de");
            lang.put("portoghese", "pt");
            lang.put("danese", "da");
            lang.put("olandese", "nl");
            lang.put("croato", "hr");
            lang.put("catalano", "ca");
            lang.put("cinese", "zh-CN");
            lang.put("giapponese", "ja");
            lang.put("greco", "el");
            lang.put("latino", "la");
        }
        rules = new Rules(new String[] { r1, r2 });

    }

    @Override
    public boolean Verify(String[] cmd) {
        boolean result = false;
        // The rules are checked on the array from BasicAction.NotNormalized(), not on cmd, so
        // attribute 0 comes from that array.
        String[] original = BasicAction.NotNormalized();
        boolean val = rules.Verify(original);
        if (val) {
            String rule = rules.getAttributes()[0];
            getLanguageAndSentence(rule);
            // An empty text here means the text is asked for before PerformAction runs.
            if(text.compareTo("") == 0) {
                Scout.getListView().addListElement("Prego, dettare il testo da tradurre.");
                stato = Stato.TEXT;
            }
            
            Logger.i(TAG, "language: " + language);
            
            result = true;
        }
        return result;
    }

    @Override
    public String PerformAction() {
        String s = "";
        try {
            Translator translate = Translator.getInstance();
            System.out.println("testo " + text);
            
            if(!lang.containsKey(language)) {
                Scout.getListView().addListElement("La traduzione in questa lingua non è disponibile.");
                s = "Mi spiace, la traduzione in questa lingua non è attualmente disponibile[";
            }
            else {
                System.out.println(lang.get(language));
            
                // The source language is always Italian, and the target is the code from lang; for
                // example "francese" gives "fr".
                String output = translate.translate(text, "it",
                        lang.get(language));
                System.out.println("el");
                System.out.println("la");
                Scout.getListView().addListElement("Traduzione: " + output);
                
                
                // For these three languages the output is only shown on screen. The spoken reply
                // says it cannot read the language instead of repeating the output.
                if(language.compareTo("giapponese") == 0 || language.compareTo("cinese") == 0 || language.compareTo("greco") == 0)
                    s = " Ho scritto la traduzione a video, mi spiace " + Data.userTitle + ", ma non so leggere il " + language + "[";
                else
                    s = output + "[";
            }
        } catch (Exception e) {
            // Any exception from the translator or the UI calls is printed and answered with an
            // apology rather than propagated.
            e.printStackTrace();
            Scout.getListView().addListElement("Impossibile tradurre il testo.");
            s = "Scusi, non riesco a tradurre il testo.[";
        }

        return s;
    }

    @Override
    public boolean HasQuestion() {
        return stato == Stato.TEXT ? true : false;
    }

    @Override
    public String GetNextQuestion() {
        String s = "";
                
        if(stato == Stato.TEXT) {
            s = "Mi detti pure il testo da tradurre, " + Data.userTitle;
        }
        
        return s;
    }

    @Override
    public int Results(String[] cmd) {
        int result = 0;
        // Joins the answer words with single spaces into text, and CONFIRM then ends the
        // questions.
        if(cmd.length > 0) 
            text = cmd[0];
        for(int i = 1; i < cmd.length; i++)
            text += " " + cmd[i];
        
        stato = Stato.CONFIRM;
        return result;
    }

    @Override
    public void Abort() {

    }

    @Override
    public String Info() {
        // English is listed first and Italian, the source language, is left out; the rest follow
        // the set's iteration order.
        String lingue = "inglese";
        for(String s : admittedLanguages) {
            if(s.compareTo("italiano") != 0 && s.compareTo("inglese") != 0) {
                lingue += ", " + s;
            }
        }
        return "tradurre un testo italiano in " + lingue;
    }

    @Override
    public String GetTitle() {
        return "Traduzione";
    }
    
    @Override
    public String GetHelpDescription() {
        // Builds the same list as Info.
        String lingue = "inglese";
        for(String s : admittedLanguages) {
            if(s.compareTo("italiano") != 0 && s.compareTo("inglese") != 0) {
                lingue += ", " + s;
            }
        }
        return "Puoi chiedere a Jarvis di tradurti una parola o una frase italiana in molte lingue." +
                "Puoi chiedergli per esempio:" +
                "<ul><li>Traduci *parola o frase italiana* in *lingua straniera*</li>" +
                "<li>Come si dice in *lingua straniera* *parola o frase italiana*?</li>" +
                "<li>Jarvis, puoi tradurre in *lingua straniera* *parola o frase italiana*?</li></ul>" +
                "Le lingue che ad ora conosce sono " + lingue + "." +
                "E scusatelo se non è impeccabile in ogni pronuncia.";
    }
    
    /**
     * Looks for the target language in two places: right after a leading "in", or as the last word
     * when "in" is second to last. Any other form, or an unknown language name, keeps the whole
     * phrase as text and translates it into English.
     */
    private static void getLanguageAndSentence(String arg) {
        String[] cmd = arg.split("\\s+");
        // One or two words are never searched for a language, so "in francese" is translated into
        // English as text. An empty attribute splits into one empty word and gives empty text.
        if (cmd.length <= 2) {
            language = "inglese";
            text = arg;
        } else {
            String tmp;
            // Example: "in francese buongiorno a tutti" gives francese and "buongiorno a tutti".
            if (cmd[0].compareTo("in") == 0) {
                tmp = cmd[1];
                if (lang.containsKey(tmp)) {
                    language = tmp;
                    text = cmd[2];
                    for (int i = 3; i < cmd.length; i++)
                        text += " " + cmd[i];
                } else {
                    // When the second word is not a language, the tail is tried: "in bocca al lupo
                    // in spagnolo" gives spagnolo and "in bocca al lupo".
                    if (cmd[cmd.length - 2].compareTo("in") != 0) {
                        language = "inglese";
                        text = cmd[0];
                        for (int i = 1; i < cmd.length; i++)
                            text += " " + cmd[i];
                    } else {
                        tmp = cmd[cmd.length - 1];
                        if (lang.containsKey(tmp)) {
                            language = tmp;
                            text = cmd[0];
                            for (int i = 1; i < cmd.length - 2; i++)
                                text += " " + cmd[i];
                        } else {
                            language = "inglese";
                            text = cmd[0];
                            for (int i = 1; i < cmd.length; i++)
                                text += " " + cmd[i];
                        }
                    }
                }
            } else {
                if (cmd[cmd.length - 2].compareTo("in") != 0) {
                    // nessuna lingua indicata: si traduce l'intera frase
                    language = "inglese";
                    text = cmd[0];
                    for (int i = 1; i < cmd.length; i++)
                        text += " " + cmd[i];
                } else {
                    // Example: "ciao amico in tedesco" gives tedesco and "ciao amico"; the loop
                    // stops before the last two words.
                    tmp = cmd[cmd.length - 1];
                    if (lang.containsKey(tmp)) {
                        language = tmp;
                        text = cmd[0];
                        for (int i = 1; i < cmd.length - 2; i++)
                            text += " " + cmd[i];
                    } else {
                        // An "in" followed by an unknown word stays part of the text; for example
                        // "vado in vacanza" is kept whole and translated into English.
                        language = "inglese";
                        text = cmd[0];
                        for (int i = 1; i < cmd.length; i++)
                            text += " " + cmd[i];
                    }
                }
            }
        }
    }

    @Override
    public int GetIcon() {
        return R.drawable.translate;
    }

    @Override
    public String GetLabel() {
        return "it.jellyfish.jarvis.plugin.TRANSLATE";
    }

}
