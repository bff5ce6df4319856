/*
 * Recognizes Italian requests about upcoming league fixtures in a command already split into
 * words, and extracts the league or team name into args under "category". Each static verifyN
 * tests one phrase shape by moving a single index forward through the tokens. It may skip leading
 * words to reach the first keyword, then requires exact follow-up words, and finally joins the
 * remaining tokens with single spaces into the category. The verify override tries shapes 0 to 9
 * in order, clears the inherited args map before each attempt, and stores the number of the first
 * shape that matches in phraseId. Matching is exact and case-sensitive, so "Prossimo" does not
 * count as "prossimo".
 */
package it.evec.jarvis.v2.soccer.parser;

import it.jellyfish.parser.Parser;

import java.util.HashMap;

public class LeagueFixturesParserIt extends Parser {
    
    /**
     * Matches "prossimo turno <words> di|de* <category>". For example, "dimmi il prossimo turno
     * del girone a" skips "dimmi il", accepts "prossimo" and "turno", finds "del", and stores
     * "girone a". On any failure it returns false without writing to args. An empty array returns
     * false, and a null array throws NullPointerException at cmd.length.
     */
    public static boolean verify0(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        // Skips any words before the first "prossimo"; if there is none, the index ends at
        // cmd.length and the next check fails.
        for ( ; cmd_index<cmd.length; ++cmd_index) if (cmd[cmd_index].compareTo("prossimo")==0) break;
        // Only the first "prossimo" is tried; a later one is never considered when the word after
        // the first is not "turno".
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("prossimo")==0) ) {++cmd_index;} else {return match;}
        
        // "turno" must come immediately after "prossimo", with no words between them.
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("turno")==0) ) {++cmd_index;} else {return match;}
        
        // At least one token must remain after "turno", otherwise there is nothing to search for
        // the preposition.
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        // Unlike the keyword checks, this search skips words, so "prossimo turno in casa del
        // girone a" still reaches "del". Any token starting with "de" counts, including "dei",
        // "della" or a word such as "derby".
        for ( ; cmd_index<cmd.length; ++cmd_index) if ( (cmd[cmd_index].compareTo("di")==0 || (cmd[cmd_index].startsWith("de")) || (cmd[cmd_index].compareTo("de")==0)) ) break;
        if ( cmd_index<cmd.length && ( (cmd[cmd_index].compareTo("di")==0 || (cmd[cmd_index].startsWith("de")) || (cmd[cmd_index].compareTo("de")==0)) ) ) {++cmd_index;} else {return match;}
        
        // A phrase ending on the preposition, such as "prossimo turno di", fails here and falls
        // through to verify3, which then takes "di" itself as the category.
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        StringBuffer sb_category = new StringBuffer();
        // Each remaining token gets a trailing space, so "girone", "a" become "girone a " before
        // trimming.
        for ( ; cmd_index<cmd.length; ++cmd_index) { sb_category.append(cmd[cmd_index]); sb_category.append(" "); }
        // trim removes only the outer space; an empty token inside the tail still leaves a doubled
        // space.
        String category = sb_category.toString().trim();
        args.put("category", category);
        
        return true;
    }
    /**
     * Clearing first means a category stored by an earlier successful call on the shared map
     * cannot survive a match that stores none, such as verify9.
     */
    private boolean verify_phrase_0(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify0(cmd, args); }
    
    /**
     * "prossime partite" must be followed directly by "di" or a de* word and then the category.
     * Unlike verify0, no word may sit between "partite" and the preposition, so "prossime partite
     * in casa di x" fails here and verify4 then stores "in casa di x".
     */
    public static boolean verify1(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if (cmd[cmd_index].compareTo("prossime")==0) break;
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("prossime")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("partite")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length && ( (cmd[cmd_index].compareTo("di")==0 || (cmd[cmd_index].startsWith("de")) || (cmd[cmd_index].compareTo("de")==0)) ) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        StringBuffer sb_category = new StringBuffer();
        for ( ; cmd_index<cmd.length; ++cmd_index) { sb_category.append(cmd[cmd_index]); sb_category.append(" "); }
        String category = sb_category.toString().trim();
        args.put("category", category);
        
        return true;
    }
    private boolean verify_phrase_1(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify1(cmd, args); }
    
    /**
     * Same shape as verify1, using the singular words "prossima partita".
     */
    public static boolean verify2(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if (cmd[cmd_index].compareTo("prossima")==0) break;
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("prossima")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("partita")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length && ( (cmd[cmd_index].compareTo("di")==0 || (cmd[cmd_index].startsWith("de")) || (cmd[cmd_index].compareTo("de")==0)) ) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        StringBuffer sb_category = new StringBuffer();
        for ( ; cmd_index<cmd.length; ++cmd_index) { sb_category.append(cmd[cmd_index]); sb_category.append(" "); }
        String category = sb_category.toString().trim();
        args.put("category", category);
        
        return true;
    }
    private boolean verify_phrase_2(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify2(cmd, args); }
    
    /**
     * Form of verify0 without the preposition. Because verify0 is tried first, "prossimo turno del
     * girone a" yields "girone a" through phrase 0. Only inputs verify0 rejects, such as "prossimo
     * turno girone a", reach here, and the whole tail becomes the category.
     */
    public static boolean verify3(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if (cmd[cmd_index].compareTo("prossimo")==0) break;
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("prossimo")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("turno")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        StringBuffer sb_category = new StringBuffer();
        for ( ; cmd_index<cmd.length; ++cmd_index) { sb_category.append(cmd[cmd_index]); sb_category.append(" "); }
        String category = sb_category.toString().trim();
        args.put("category", category);
        
        return true;
    }
    private boolean verify_phrase_3(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify3(cmd, args); }
    
    /**
     * Form of verify1 without the preposition: "prossime partite girone a" gives "girone a", while
     * "prossime partite di girone a" is already taken by verify1.
     */
    public static boolean verify4(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if (cmd[cmd_index].compareTo("prossime")==0) break;
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("prossime")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("partite")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        StringBuffer sb_category = new StringBuffer();
        for ( ; cmd_index<cmd.length; ++cmd_index) { sb_category.append(cmd[cmd_index]); sb_category.append(" "); }
        String category = sb_category.toString().trim();
        args.put("category", category);
        
        return true;
    }
    private boolean verify_phrase_4(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify4(cmd, args); }
    
    /**
     * Form of verify2 without the preposition, for "prossima partita <category>".
     */
    public static boolean verify5(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if (cmd[cmd_index].compareTo("prossima")==0) break;
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("prossima")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("partita")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        StringBuffer sb_category = new StringBuffer();
        for ( ; cmd_index<cmd.length; ++cmd_index) { sb_category.append(cmd[cmd_index]); sb_category.append(" "); }
        String category = sb_category.toString().trim();
        args.put("category", category);
        
        return true;
    }
    private boolean verify_phrase_5(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify5(cmd, args); }
    
    /**
     * Looser shape keyed on any token starting with "partit", such as "partita" or "partite",
     * immediately followed by di|de* and then the category. It ignores "prossimo/a/e", so it also
     * catches "partite del girone a", which phrases 0 to 5 reject.
     */
    public static boolean verify6(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if ( (cmd[cmd_index].startsWith("partit")||cmd[cmd_index].compareTo("partit")==0) ) break;
        if ( cmd_index<cmd.length && ( (cmd[cmd_index].startsWith("partit")||cmd[cmd_index].compareTo("partit")==0) ) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length && ( (cmd[cmd_index].compareTo("di")==0 || (cmd[cmd_index].startsWith("de")) || (cmd[cmd_index].compareTo("de")==0)) ) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        StringBuffer sb_category = new StringBuffer();
        for ( ; cmd_index<cmd.length; ++cmd_index) { sb_category.append(cmd[cmd_index]); sb_category.append(" "); }
        String category = sb_category.toString().trim();
        args.put("category", category);
        
        return true;
    }
    private boolean verify_phrase_6(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify6(cmd, args); }
    
    /**
     * Like verify6 but without the preposition. It is reached only when verify6 fails; for
     * example, "partite di" fails verify6 because nothing follows "di", so here the category
     * becomes "di".
     */
    public static boolean verify7(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if ( (cmd[cmd_index].startsWith("partit")||cmd[cmd_index].compareTo("partit")==0) ) break;
        if ( cmd_index<cmd.length && ( (cmd[cmd_index].startsWith("partit")||cmd[cmd_index].compareTo("partit")==0) ) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        StringBuffer sb_category = new StringBuffer();
        for ( ; cmd_index<cmd.length; ++cmd_index) { sb_category.append(cmd[cmd_index]); sb_category.append(" "); }
        String category = sb_category.toString().trim();
        args.put("category", category);
        
        return true;
    }
    private boolean verify_phrase_7(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify7(cmd, args); }
    
    /**
     * "quando gioca la" must be three consecutive words starting at the first "quando"; "quando
     * gioca il x" fails because only "la" is accepted.
     */
    public static boolean verify8(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if (cmd[cmd_index].compareTo("quando")==0) break;
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("quando")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("gioca")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length && (cmd[cmd_index].compareTo("la")==0) ) {++cmd_index;} else {return match;}
        
        if ( cmd_index<cmd.length ) {} else {return match;}
        
        StringBuffer sb_category = new StringBuffer();
        for ( ; cmd_index<cmd.length; ++cmd_index) { sb_category.append(cmd[cmd_index]); sb_category.append(" "); }
        String category = sb_category.toString().trim();
        args.put("category", category);
        
        return true;
    }
    private boolean verify_phrase_8(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify8(cmd, args); }
    
    /**
     * Any token starting with "partit" anywhere matches, and no category is written, so after the
     * clear the caller sees phraseId 9 with an empty args map; for example, "quali partite".
     */
    public static boolean verify9(String[] cmd, HashMap<String, Object> args) {
        int cmd_index = 0;
        boolean match = false;
        
        for ( ; cmd_index<cmd.length; ++cmd_index) if ( (cmd[cmd_index].startsWith("partit")||cmd[cmd_index].compareTo("partit")==0) ) break;
        if ( cmd_index<cmd.length && ( (cmd[cmd_index].startsWith("partit")||cmd[cmd_index].compareTo("partit")==0) ) ) {++cmd_index;} else {return match;}
        
        return true;
    }
    private boolean verify_phrase_9(String[] cmd, HashMap<String, Object> args) { args.clear(); return verify9(cmd, args); }
    
    /**
     * The order sets precedence: the first shape that matches wins even when a later one would
     * also match. Specific shapes therefore come before their versions without a preposition and
     * before the catch-all. Reordering changes both phraseId and the extracted category.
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
        else if ( verify_phrase_3(cmd, args) ) {
            phraseId = 3;
            return true;
        }
        else if ( verify_phrase_4(cmd, args) ) {
            phraseId = 4;
            return true;
        }
        else if ( verify_phrase_5(cmd, args) ) {
            phraseId = 5;
            return true;
        }
        else if ( verify_phrase_6(cmd, args) ) {
            phraseId = 6;
            return true;
        }
        else if ( verify_phrase_7(cmd, args) ) {
            phraseId = 7;
            return true;
        }
        else if ( verify_phrase_8(cmd, args) ) {
            phraseId = 8;
            return true;
        }
        else if ( verify_phrase_9(cmd, args) ) {
            phraseId = 9;
            return true;
        }
        else return false;
    }
}
