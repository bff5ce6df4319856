package it.evec.jarvis.v2.soccer.parser;

import it.jellyfish.parser.Parser;

import java.util.HashMap;

/**
 * 0 | risultat* ... di | de* <category>
 * 1 | risultat* <category>
 * 2 | come sono andate le partite di | de* [category]
 * 3 | com* è andata la partita di | de* [category]
 * 4 | come è andata la <category>
 * 5 | quanto ha fatto la <category>
 * 6 | come è andato il <category>
 * 7 | quanto ha fatto il <category>
 * 8 | risultat*
 */
public class LeagueResultsParserIt extends Parser {
  
  /**
   * Matches phrase 0. It needs the first word starting with "risultat", then any words, then "di"
   * or a word starting with "de", then at least one category word. Example:
   * ["risultati","della","serie","a"] puts category "serie a".
   */
  public static boolean verify0 (String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    // Only the first "risultat" word is considered. If there is none, i ends at text.length and
    // the method returns false. No element of text may be null, because startsWith would throw.
    while ((i<text.length) && (!text[i].startsWith("risultat")) && (text[i].compareTo("risultat") != 0))
      i++;

    // (/risultat/ | /risultat/) ... di | de*
    if ((i < text.length) && ((text[i++].startsWith("risultat")) || (text[i-1].compareTo("risultat") == 0))) {

      if (i < text.length) {
        // Words between "risultat*" and the connector are skipped. The first word that equals "di"
        // or starts with "de" ends the skip, so "del", "dei" and "della" all count.
        while ((i<text.length) && (text[i].compareTo("di") != 0) && (!text[i].startsWith("de")) && (text[i].compareTo("de") != 0))
          i++;

        if ((i < text.length) && ((text[i++].compareTo("di") == 0) || (text[i-1].startsWith("de")) || (text[i-1].compareTo("de") == 0))) {
          // At least one word must follow the connector. For "risultati di" this test fails and
          // nothing is written to args.
          if (i < text.length) {
            StringBuffer sb = new StringBuffer();
            while (i < text.length) {
              sb.append(text[i++]);
              sb.append(" "); }
            
            // Each word was followed by a space, so trim drops the trailing one. Example: "serie a
            // " becomes "serie a".
            String categoryString = sb.toString().trim();
            // args is written only on a match. This static method never clears it, so a caller
            // that reuses the map must clear it first.
            args.put("category", categoryString);

            result = true;
          }
        }
      }
    } // if (/risultat/)

    return result;
  }
  
  private boolean verify_phrase_0 (String[] text, HashMap<String,Object> args) {
    // Clearing here means a category left by an earlier phrase cannot leak into this attempt.
    args.clear();
    return verify0(text, args);
  } // verify_phrase_0

  
  /** 
   * risultat* <category/>
   * 
   * @param text Le parole di cui consta la frase
   * @param args Un oggetto su cui inserire gli argomenti eventualmente riconosciuti
   * @return true se la frase è stata identificata, false altrimenti
   */
  public static boolean verify1 (String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    while ((i<text.length) && (!text[i].startsWith("risultat")) && (text[i].compareTo("risultat") != 0))
      i++;

    // /risultat/ | /risultat/
    if ((i < text.length) && ((text[i++].startsWith("risultat")) || (text[i-1].compareTo("risultat") == 0))) {
      // With no word after "risultat*" this phrase fails. The bare form is left to phrase 8.
      if (i < text.length) {
        StringBuffer sb = new StringBuffer();
        while (i < text.length) {
          sb.append(text[i++]);
          sb.append(" "); }
        
        String categoryString = sb.toString().trim();
        args.put("category", categoryString);

        result = true;
      }
    } // if (/risultat/)

    return result;
  }
  
  private boolean verify_phrase_1 (String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify1(text, args);
  } // verify_phrase_1

  
  /**
   * come sono andate le partite di | de* <category/>
   * 
   * @param text Le parole di cui consta la frase
   * @param args Un oggetto su cui inserire gli argomenti eventualmente riconosciuti
   * @return true se la frase è stata identificata, false altrimenti
   */
  public static boolean verify2 (String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    // Only the first "come" is checked. If the fixed words do not follow it directly, the match
    // fails, and a later "come" in the text is never tried.
    while ((i<text.length) && (text[i].compareTo("come") != 0))
      i++;

    // come sono andate le partite di | de* <category/>
    if ((i < text.length) && (text[i++].compareTo("come") == 0) &&
          (i < text.length) && (text[i++].compareTo("sono") == 0) &&
          (i < text.length) && (text[i++].compareTo("andate") == 0) &&
          (i < text.length) && (text[i++].compareTo("le") == 0) &&
            (i < text.length) && (text[i++].compareTo("partite") == 0) &&
              (i < text.length) && ((text[i++].compareTo("di") == 0) || (text[i-1].startsWith("de")) || (text[i-1].compareTo("de") == 0))) {
        
                if (i < text.length) {
                  StringBuffer sb = new StringBuffer();
                  while (i < text.length) {
                    sb.append(text[i++]);
                    sb.append(" "); }
                  
                  String categoryString = sb.toString().trim();
                  args.put("category", categoryString);
        
                  result = true;
                }
              } // come sono andate le partite di | de*

    return result;
  }
  
  private boolean verify_phrase_2 (String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify2(text, args);
  } // verify_phrase_2

  
  /**
   * 3 | com* è andata la partita di | de* <category/>
   * 
   * @param text Le parole di cui consta la frase
   * @param args Un oggetto su cui inserire gli argomenti eventualmente riconosciuti
   * @return true se la frase è stata identificata, false altrimenti
   */
  public static boolean verify3 (String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    // The "com" prefix accepts "come" and any other word that starts with "com". The first such
    // word must be followed directly by "è andata la partita".
    while ((i<text.length) && (!text[i].startsWith("com")) && (text[i].compareTo("com") != 0))
      i++;

    // /com/ è andata la partita di | de* <category/>
    if ((i < text.length) && ((text[i++].startsWith("com")) || (text[i-1].compareTo("com") == 0)) &&
         (i < text.length) && (text[i++].compareTo("è") == 0) &&
          (i < text.length) && (text[i++].compareTo("andata") == 0) &&
           (i < text.length) && (text[i++].compareTo("la") == 0) &&
            (i < text.length) && (text[i++].compareTo("partita") == 0) &&
             (i < text.length) && ((text[i++].compareTo("di") == 0) || (text[i-1].startsWith("de")) || (text[i-1].compareTo("de") == 0))) {
        
                if (i < text.length) {
                  StringBuffer sb = new StringBuffer();
                  while (i < text.length) {
                    sb.append(text[i++]);
                    sb.append(" "); }
                  
                  String categoryString = sb.toString().trim();
                  args.put("category", categoryString);
        
                  result = true;
                }
              } // /com/ è andata la partita di | de* <category/>

    return result;
  }
  
  private boolean verify_phrase_3 (String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify3(text, args);
  } // verify_phrase_3

  
  /**
   * 4 | come è andata la <category/>
   * 
   * @param text Le parole di cui consta la frase
   * @param args Un oggetto su cui inserire gli argomenti eventualmente riconosciuti
   * @return true se la frase è stata identificata, false altrimenti
   */
  public static boolean verify4 (String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    // Only the first "come" is tried. "è", "andata" and "la" must follow it in that exact order.
    while ((i<text.length) && (text[i].compareTo("come") != 0))
      i++;

    // come è andata la <category/>
    if ((i < text.length) && (text[i++].compareTo("come") == 0) &&
          (i < text.length) && (text[i++].compareTo("è") == 0) &&
            (i < text.length) && (text[i++].compareTo("andata") == 0) &&
              (i < text.length) && (text[i++].compareTo("la") == 0)) {
      // Restano parole per la categoria?
        if (i < text.length) {
          StringBuffer sb = new StringBuffer();
          while (i < text.length) {
            sb.append(text[i++]);
            sb.append(" "); }
          
          String categoryString = sb.toString().trim();
          args.put("category", categoryString);

          result = true;
      }
    } // come è andata la (/category/)

    return result;
  }
  
  private boolean verify_phrase_4 (String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify4(text, args);
  } // verify_phrase_4

  
  /**
   * Metodo di verifica per 5 | quanto ha fatto la <category/>
   *   
   * @param text Le parole di cui consta la frase
   * @param args Un oggetto su cui inserire gli argomenti eventualmente riconosciuti
   * @return true se la frase è stata identificata, false altrimenti
   */
  public static boolean verify5 (String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    // Only the first "quanto" is tried, and "ha fatto la" must follow it directly.
    while ((i<text.length) && (text[i].compareTo("quanto") != 0))
      i++;

    // quanto ha fatto la <category/>
    if ((i < text.length) && (text[i++].compareTo("quanto") == 0) &&
          (i < text.length) && (text[i++].compareTo("ha") == 0) &&
            (i < text.length) && (text[i++].compareTo("fatto") == 0) &&
              (i < text.length) && (text[i++].compareTo("la") == 0)) {
      // Restano parole per la categoria?
        if (i < text.length) {
          StringBuffer sb = new StringBuffer();
          while (i < text.length) {
            sb.append(text[i++]);
            sb.append(" "); }
          
          String categoryString = sb.toString().trim();
          args.put("category", categoryString);

          result = true;
      }
    } // quanto ha fatto la <category/>

    return result;
  }
  
  private boolean verify_phrase_5 (String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify5(text, args);
  } // verify_phrase_5

  
  /**
   * Metodo di verifica per 6 | come è andato il <category/>
   *   
   * @param text Le parole di cui consta la frase
   * @param args Un oggetto su cui inserire gli argomenti eventualmente riconosciuti
   * @return true se la frase è stata identificata, false altrimenti
   */
  public static boolean verify6 (String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    // Same as phrase 4 but with "andato il". Text with "andata la" fails here.
    while ((i<text.length) && (text[i].compareTo("come") != 0))
      i++;

    // come è andato il <category/>
    if ((i < text.length) && (text[i++].compareTo("come") == 0) &&
          (i < text.length) && (text[i++].compareTo("è") == 0) &&
            (i < text.length) && (text[i++].compareTo("andato") == 0) &&
              (i < text.length) && (text[i++].compareTo("il") == 0)) {
      // Restano parole per la categoria?
        if (i < text.length) {
          StringBuffer sb = new StringBuffer();
          while (i < text.length) {
            sb.append(text[i++]);
            sb.append(" "); }
          
          String categoryString = sb.toString().trim();
          args.put("category", categoryString);

          result = true;
      }
    } // come è andato il (/category/)

    return result;
  }
  
  private boolean verify_phrase_6 (String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify6(text, args);
  } // verify_phrase_6

  
  /**
   * Metodo di verifica per 7 | quanto ha fatto il <category/>
   *   
   * @param text Le parole di cui consta la frase
   * @param args Un oggetto su cui inserire gli argomenti eventualmente riconosciuti
   * @return true se la frase è stata identificata, false altrimenti
   */
  public static boolean verify7 (String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    // Same as phrase 5 but with "il" in place of "la".
    while ((i<text.length) && (text[i].compareTo("quanto") != 0))
      i++;

    // quanto ha fatto il <category/>
    if ((i < text.length) && (text[i++].compareTo("quanto") == 0) &&
          (i < text.length) && (text[i++].compareTo("ha") == 0) &&
            (i < text.length) && (text[i++].compareTo("fatto") == 0) &&
              (i < text.length) && (text[i++].compareTo("il") == 0)) {
      // Restano parole per la categoria?
        if (i < text.length) {
          StringBuffer sb = new StringBuffer();
          while (i < text.length) {
            sb.append(text[i++]);
            sb.append(" "); }
          
          String categoryString = sb.toString().trim();
          args.put("category", categoryString);

          result = true;
      }
    } // quanto ha fatto il <category/>

    return result;
  }
  
  private boolean verify_phrase_7 (String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify7(text, args);
  } // verify_phrase_7

  
  /**
   * 8 | risultat*
   * 
   * @param text Le parole di cui consta la frase
   * @param args Un oggetto su cui inserire gli argomenti eventualmente riconosciuti
   * @return true se la frase è stata identificata, false altrimenti
   */
  public static boolean verify8 (String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    while ((i<text.length) && (!text[i].startsWith("risultat")) && (text[i].compareTo("risultat") != 0))
      i++;

    // /risultat/ 
    if ((i < text.length) && ((text[i++].startsWith("risultat")) || (text[i-1].compareTo("risultat") == 0))) {
                  // On its own this accepts any text that has a "risultat" word. Within verify it
                  // only runs after phrase 1 has failed, so the first such word is the last word
                  // of the text.
                  result = true;
    } // /risultat/

    return result;
  }
  
  private boolean verify_phrase_8 (String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify8(text, args);
  } // verify_phrase_8
  
  /**
   * Metodo principale di verifica: prova le frasi in ordine
   */
  @Override
  public boolean verify (String[] text) {
    boolean result = true;
    // The order matters. Phrase 0 must come before 1, because 1 would also accept "risultati di
    // serie a" and store the category "di serie a". Phrase 3 must come before 4, because "come è
    // andata la partita di X" also fits 4, with the category "partita di X". Phrase 8 comes last
    // because it accepts the same starts as 0 and 1.
    if      (verify_phrase_0    (text, args)) phraseId=0;
    else if (verify_phrase_1    (text, args)) phraseId=1;
    else if (verify_phrase_2    (text, args)) phraseId=2;
    else if (verify_phrase_3    (text, args)) phraseId=3;
    else if (verify_phrase_4    (text, args)) phraseId=4;
    else if (verify_phrase_5    (text, args)) phraseId=5;
    else if (verify_phrase_6    (text, args)) phraseId=6;
    else if (verify_phrase_7    (text, args)) phraseId=7;
    else if (verify_phrase_8    (text, args)) phraseId=8;
    else {
      // Every wrapper clears args, so after a full miss args is empty. phraseId is only set on a
      // match, so it keeps its earlier value here.
      result = false; }
    return result;
  }

}
