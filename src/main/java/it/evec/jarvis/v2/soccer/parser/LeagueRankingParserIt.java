/*
 * Recognizes Italian requests for a league table in a tokenized command, optionally extracting the
 * league name into args under "category". The three static verifyN methods move one index forward:
 * they find the first "classifica" or "classifiche", optionally look for a di|de* preposition,
 * then join the remaining tokens with spaces. verify tries them from most to least specific,
 * clears the inherited args before each attempt, and stores the matching number in phraseId.
 */
package it.evec.jarvis.v2.soccer.parser;

import it.jellyfish.parser.Parser;

import java.util.HashMap;

public class LeagueRankingParserIt extends Parser {
    
    /**
     * Words between the keyword and the preposition are skipped: "classifica attuale del girone a"
     * gives "girone a", while "classifica di" fails because nothing follows the preposition.
     */
    public static boolean verify0(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if ( (cmd[cmd_index].compareTo("classifica")==0 || cmd[cmd_index].compareTo("classifiche")==0) ) break;
        if ( cmd_index<cmd.length && ( (cmd[cmd_index].compareTo("classifica")==0 || cmd[cmd_index].compareTo("classifiche")==0) ) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        // Any token starting with "de" ends this search, so a league name beginning with "de"
        // after an earlier word is taken as the preposition.
        for ( ; cmd_index<cmd.length; ++cmd_index) if ( (cmd[cmd_index].compareTo("di")==0 || (cmd[cmd_index].startsWith("de")) || (cmd[cmd_index].compareTo("de")==0)) ) break;
        if ( cmd_index<cmd.length && ( (cmd[cmd_index].compareTo("di")==0 || (cmd[cmd_index].startsWith("de")) || (cmd[cmd_index].compareTo("de")==0)) ) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        StringBuffer sb_category = new StringBuffer();
        for ( ; cmd_index<cmd.length; ++cmd_index) { sb_category.append(cmd[cmd_index]); sb_category.append(" "); }
        String category = sb_category.toString().trim();
        args.put("category", category);
        
        return true;
    }
    private boolean verify_phrase_0(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify0(cmd, args); }
    
    /**
     * Reached only when verify0 fails, so the whole tail becomes the category, for example
     * "classifica girone a" gives "girone a" and "classifica di" gives "di".
     */
    public static boolean verify1(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if ( (cmd[cmd_index].compareTo("classifica")==0 || cmd[cmd_index].compareTo("classifiche")==0) ) break;
        if ( cmd_index<cmd.length && ( (cmd[cmd_index].compareTo("classifica")==0 || cmd[cmd_index].compareTo("classifiche")==0) ) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        StringBuffer sb_category = new StringBuffer();
        for ( ; cmd_index<cmd.length; ++cmd_index) { sb_category.append(cmd[cmd_index]); sb_category.append(" "); }
        String category = sb_category.toString().trim();
        args.put("category", category);
        
        return true;
    }
    private boolean verify_phrase_1(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify1(cmd, args); }
    
    /**
     * The keyword alone, such as "classifica", matches and leaves args empty after the clear.
     */
    public static boolean verify2(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if ( (cmd[cmd_index].compareTo("classifica")==0 || cmd[cmd_index].compareTo("classifiche")==0) ) break;
        if ( cmd_index<cmd.length && ( (cmd[cmd_index].compareTo("classifica")==0 || cmd[cmd_index].compareTo("classifiche")==0) ) ) {++cmd_index;} else {return match;}
        
        return true;
    }
    private boolean verify_phrase_2(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify2(cmd, args); }
    
    /**
     * Precedence follows this order, so a phrase with a preposition never reaches the weaker
     * shapes, and reordering would change the category that is extracted.
     */
    @Override
    public boolean verify(String[] cmd) {
        if ( verify_phrase_0(cmd, args) ) {
            phraseId = 0;
            return true;
        }
        else if ( verify_phrase_1(cmd, args) ) {
            phraseId = 1;
            return true;
        }
        else if ( verify_phrase_2(cmd, args) ) {
            phraseId = 2;
            return true;
        }
        else return false;
    }
}
