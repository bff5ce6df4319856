/*
 * Matches a tokenized Italian request for news against five patterns and, where a pattern has a
 * slot, stores the trailing words under "category" in args. verify tries the patterns in order 0
 * to 4 and records the first match in phraseId. Each private wrapper clears args before calling
 * its static check, so a failed earlier pattern leaves no stale category behind. The order
 * matters: verify2 accepts any word after the trigger, so it runs after 0 and 1, which would
 * otherwise match with "su" or "riguardo" swallowed into the category.
 */
package it.evec.jarvis.v2.soccer.parser;

import it.jellyfish.parser.Parser;

import java.util.HashMap;

/**   
 *   0 | notiz* | news su | sul | di | del <category>
 *   1 | notizi* | news riguardo a | al | alla | allo <category>
 *   2 | notizi* | news <category>
 *   3 | news
 *   4 | notizie
 */
public class SoccerNewsParserIt extends Parser {

  public static boolean verify0(String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    // Skips leading words up to the first one starting with "notiz" or equal to "news". Only that
    // first occurrence is tried. For example, ["le","news","su","juve"] stops at i=1.
    while ((i<text.length) && (!text[i].startsWith("notiz")) && (text[i].compareTo("notiz") != 0) && (text[i].compareTo("news") != 0))
      i++;

    // /notiz/ | news su | sul | di | del
    if ((i < text.length) && ((text[i++].startsWith("notiz")) || (text[i-1].compareTo("notiz") == 0) || (text[i-1].compareTo("news") == 0))) {
      // The i++ steps past the connector whatever it is; text[i-1] re-reads that same word for the
      // other alternatives.
      if ((i < text.length) && ((text[i++].compareTo("su") == 0) || (text[i-1].compareTo("sul") == 0) || (text[i-1].compareTo("di") == 0) || (text[i-1].compareTo("del") == 0))) {
        // At least one word must follow the connector, so "news su" alone fails here.
        if (i < text.length) {
          StringBuffer sb = new StringBuffer();
          // Words are joined with single spaces and trim drops the last one: "news del milan oggi"
          // gives category "milan oggi".
          while (i < text.length) {
            sb.append(text[i++]);
            sb.append(" "); }
          String categoryString = sb.toString().trim();
          args.put("category", categoryString);
          result = true;
        }
      }
    }
    return result;
  }
  
  private boolean verify_phrase_0(String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify0(text, args);
  }
  
  public static boolean verify1(String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    while ((i<text.length) && (!text[i].startsWith("notizi")) && (text[i].compareTo("notizi") != 0) && (text[i].compareTo("news") != 0))
      i++;

    // /notizi/ | news riguardo a | al | alla | allo
    if ((i < text.length) && ((text[i++].startsWith("notizi")) || (text[i-1].compareTo("notizi") == 0) || (text[i-1].compareTo("news") == 0))) {
      // The connector is two words: "riguardo", then one of a, al, alla or allo.
      if ((i < text.length) && (text[i++].compareTo("riguardo") == 0)) {
        if ((i < text.length) && ((text[i++].compareTo("a") == 0) || (text[i-1].compareTo("al") == 0) || (text[i-1].compareTo("alla") == 0) || (text[i-1].compareTo("allo") == 0))) {
          if (i < text.length) {
            StringBuffer sb = new StringBuffer();
            while (i < text.length) {
              sb.append(text[i++]);
              sb.append(" "); }
            String categoryString = sb.toString().trim();
            args.put("category", categoryString);
            result = true;
          }
        }
      }
    }
    return result;
  }
  
  private boolean verify_phrase_1(String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify1(text, args);
  }
  
  public static boolean verify2(String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    // The prefix "notizi" also accepts longer words such as "notiziario" as the trigger.
    while ((i<text.length) && (!text[i].startsWith("notizi")) && (text[i].compareTo("notizi") != 0) && (text[i].compareTo("news") != 0))
      i++;

    // /notizi/ | news <category/>
    if ((i < text.length) && ((text[i++].startsWith("notizi")) || (text[i-1].compareTo("notizi") == 0) || (text[i-1].compareTo("news") == 0))) {
      // With no word after the trigger this fails, leaving a lone "news" or "notizie" to verify3
      // and verify4.
      if (i < text.length) {
        StringBuffer sb = new StringBuffer();
        while (i < text.length) {
          sb.append(text[i++]);
          sb.append(" "); }
        String categoryString = sb.toString().trim();
        args.put("category", categoryString);
        result = true;
      }
    }
    return result;
  }
  
  private boolean verify_phrase_2(String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify2(text, args);
  }
  
  public static boolean verify3(String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    // Needs the exact word "news" anywhere; no category is stored, so args stays empty after the
    // wrapper's clear.
    while ((i<text.length) && (text[i].compareTo("news") != 0))
      i++;

    // /news/
    if ((i < text.length) && (text[i++].compareTo("news") == 0))
      result = true;
    return result;
  }
  
  private boolean verify_phrase_3(String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify3(text, args);
  }
  
  public static boolean verify4(String[] text, HashMap<String,Object> args) {
    boolean result = false;
    int i=0;
    // Only the exact plural matches, so a lone "notizia" fails every pattern.
    while ((i<text.length) && (text[i].compareTo("notizie") != 0))
      i++;

    // /notizie/
    if ((i < text.length) && (text[i++].compareTo("notizie") == 0))
      result = true;
    return result;
  }
  
  private boolean verify_phrase_4(String[] text, HashMap<String,Object> args) {
    args.clear();
    return verify4(text, args);
  }

  @Override
  public boolean verify(String[] text) {
    // Stays true unless all five checks fail. In that case phraseId keeps its previous value, and
    // args is left empty by the last clear.
    boolean result = true;
    
    if (verify_phrase_0(text, args)) phraseId=0; 
    else if (verify_phrase_1(text, args)) phraseId=1;
    else if (verify_phrase_2(text, args)) phraseId=2;
    else if (verify_phrase_3(text, args)) phraseId=3;
    else if (verify_phrase_4(text, args)) phraseId=4;
    else 
      result = false;
    
    return result;
  }
}
