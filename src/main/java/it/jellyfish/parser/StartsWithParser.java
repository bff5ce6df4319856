package it.jellyfish.parser;

import java.util.List;

/**
 * Classe che implementa un parser che, dato un comando e una lista di stringhe,
 * controlla se almeno una stringa del comando inizia con
 * (oppure è uguale a) una delle stringhe della lista.
 * <br><br>
 * <b>ES:</b> cmd = {"mi"; "ciao"} ; startsWithWords << {"ciao"}
 * <br><br>
 * Questo è un esempio di parsing avvenuto con successo in quanto la stringa "ciao" contenuta in cmd  è 
 * inclusa nella lista startsWithWords.
 * 
 */
public class StartsWithParser {

    private StartsWithParser() {}

    /**
     * True if any token starts with any word. An empty cmd gives false, and an empty word ""
     * matches every token. Example: "ciaone" matches "ciao".
     */
    public static boolean check(String[] cmd, String[] startsWithWords) {
        boolean result = false;

        for(int i=0; i<cmd.length; i++) {
            for(String w : startsWithWords) {
                // break leaves only the inner loop; result cannot go back to false once set.
                if(cmd[i].startsWith(w) || cmd[i].compareTo(w)==0) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same check as the array version, taking a List.
     */
    public static boolean check(String[] cmd, List<String> startsWithWords) {
        boolean result = false;

        for(int i=0; i<cmd.length; i++) {
            for(String w : startsWithWords) {
                if(cmd[i].startsWith(w) || cmd[i].compareTo(w)==0) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

}
