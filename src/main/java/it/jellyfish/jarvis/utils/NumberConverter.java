/*
 * Converts between Italian number words and digits. doConversion scans the text for dictionary
 * words, trying longer words before their prefixes, and builds a digit string word by word;
 * converter parses that string as an Integer. The NumberToText methods go the other way: an int is
 * spelled recursively, and a double is rounded to two decimal places first. The dictionary spells
 * thirty as "trint...", so the input is rewritten before matching.
 */
package it.jellyfish.jarvis.utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberConverter {

    /**
     * Maps each word to its digits; the multiplier words such as mila, milioni and miliardi carry
     * their trailing zeros.
     */
    private static HashMap<String, String> numbers = PopulateMap();

    /**
     * Turns number words into an Integer. E.g. "duemilatrecento": "2" then "2000", then "2003",
     * then "2300".
     */
    public static Integer converter(String number) {
        String a;
        String[] n = number.split("virgola");
        a = doConversion(n[0]);

        if (n.length > 1) {
            a = a + "." + doConversion(n[1]);
        }
        return Integer.parseInt(a);
    }


    protected static String doConversion(String number){
        // Makes spellings such as "trentuno" match the dictionary key "trintuno".
        number = number.replaceAll("trent", "trint");
        String pat = "";
        // Builds an alternation of all keys in reverse alphabetical order, so every key comes
        // before its own prefixes ("undici" before "un"); the keys are plain letters, so no
        // escaping is needed.
        for( String key : new java.util.TreeSet<String>(numbers.keySet()).descendingSet() ){
            pat += key + "|";
        }

        // Drops the trailing "|" left by the loop before the pattern is compiled.
        Pattern p = Pattern.compile(pat.substring(0, pat.length()-1));
        Matcher m = p.matcher(number);

        String result = "";

        // Each find gives the next dictionary word, and any text between words, such as spaces, is
        // skipped.
        while( m.find() ) {
            String token = number.substring( m.start(), m.end() );
            String value = numbers.get(token);

            if(token.equals("miliardi") || token.equals("miliardo")){
                // Billions simply append nine zeros to whatever has been built so far.
                result += "000000000";
            }
            else if(token.equals("mila") || token.equals("milioni") || token.equals("milione")){
                // For thousands and millions, the nonzero tail of the last four digits is shifted
                // left by the multiplier's zeros. E.g. "duemila": result "2", piece "2", zeros
                // "000", giving "2000".
                String zeros = value.replaceAll("[^0]*", "");
                String piece = lstrip(result.substring(max(0,result.length()-4)), '0');
                result = result.substring(0, max(0, result.length()-piece.length()-zeros.length())) + piece + zeros;			}
            else{
                // The first number word sets the result directly.
                if("".equals(result)){
                    result = value;
                    continue;
                }
                int length = value.length();

                int non_zero_values = value.replace("0","").length();

                // Hundreds (and milione/miliardo) after a nonzero digit multiply that digit. E.g.
                // "milledue" is "1002", and "cento" then gives "1" + "2" + "00" = "1200".
                if( (token.equals("cento") || token.equals("milione") || token.equals("miliardo")) && result.charAt(result.length()-1) != '0' ){
                    result = result.substring(0, max(0, result.length()-length)) + result.charAt(result.length()-1) + value.replaceAll("[^0]*", "");
                }
                else{
                    // Otherwise the word's nonzero digits overwrite the trailing zeros they line
                    // up with. E.g. "ventidue": "20" becomes "2" + "2" = "22", and "cento" then
                    // "tre" gives "103".
                    result = result.substring(0, result.length()-length) + rstrip(value, '0') +
                            result.substring(max(0, result.length() - length + non_zero_values));
                }

            }
        }

        return result;
    }

    private static HashMap<String, String> PopulateMap(){
        HashMap<String, String> temp = new HashMap<String, String>();

        temp.put("prima", "1");
        temp.put("seconda", "2");
        temp.put("terza", "3");
        temp.put("quarta", "4");
        temp.put("quinta", "5");
        temp.put("sesta", "6");
        temp.put("settima", "7");
        temp.put("ottava", "8");
        temp.put("nona", "9");
        temp.put("decima", "10");
        temp.put("zero", "0");
        temp.put("uno", "1");
        temp.put("un", "1");
        temp.put("due", "2");
        temp.put("trinta", "30");
        temp.put("tre", "3");
        temp.put("quattro", "4");
        temp.put("cinque", "5");
        temp.put("sei", "6");
        temp.put("sette", "7");
        temp.put("otto", "8");
        temp.put("nove", "9");
        temp.put("dieci", "10");
        temp.put("undici", "11");
        temp.put("dodici", "12");
        temp.put("tredici", "13");
        temp.put("quattordici", "14");
        temp.put("quindici", "15");
        temp.put("sedici", "16");
        temp.put("diciassette", "17");
        temp.put("diciotto", "18");
        temp.put("diciannove", "19");
        temp.put("venti", "20");
        temp.put("ventuno", "21");
        temp.put("trintuno", "31");
        temp.put("quarantuno", "41");
        temp.put("cinquantuno", "51");
        temp.put("sessantuno", "61");
        temp.put("settantuno", "71");
        temp.put("ottantuno", "81");
        temp.put("novantuno", "91");
        temp.put("ventotto", "28");
        temp.put("trintotto", "38");
        temp.put("quarantotto", "48");
        temp.put("cinquantotto", "58");
        temp.put("sessantotto", "68");
        temp.put("settantotto", "78");
        temp.put("ottantotto", "88");
        temp.put("novantotto", "98");
        temp.put("quaranta", "40");
        temp.put("cinquanta", "50");
        temp.put("sessanta", "60");
        temp.put("settanta", "70");
        temp.put("ottanta", "80");
        temp.put("novanta", "90");
        temp.put("cento", "100");
        temp.put("mille", "1000");
        temp.put("mila", "1000");
        temp.put("milione", "1000000");
        temp.put("milioni", "1000000");
        temp.put("miliardo", "1000000000");
        temp.put("miliardi", "1000000000");

        return temp;
    }

    /**
     * Removes the leading c characters, e.g. lstrip("0012", '0') gives "12".
     */
    public static String lstrip(String s, char c){
        int count = 0;
        for(int i=0; i<s.length() && s.charAt(i)==c; i++)
            count++;
        return s.substring(count);
    }

    /**
     * Like lstrip, but only the first limit positions may be removed.
     */
    public static String lstrip(String s, char c, int limit){
        int count = 0;
        for(int i=0; i<s.length() && s.charAt(i)==c && (i<limit); i++)
            count++;
        return s.substring(count);
    }

    public static String rstrip(String s, char c){
        int count = s.length();
        for(int i=s.length()-1; i>=0 && s.charAt(i)==c; i--)
            count--;
        return s.substring(0, count);
    }

    /**
     * Removes at most limit trailing c characters, e.g. rstrip("1000", '0', 2) gives "10".
     */
    public static String rstrip(String s, char c, int limit){
        int count = s.length();
        for(int i=s.length()-1; i>=0 && s.charAt(i)==c && (limit>0); i--){
            limit--;
            count--;
        }

        return s.substring(0, count);
    }


    protected static int max(int a, int b){
        return (a>=b) ? a : b;
    }

    /**
     * Zero needs its own case because the recursive speller returns an empty string for 0.
     */
    static String NumberToText(int n){
        return (n == 0) ? "zero" : NumberToTextRicorsiva(n);
    }


    public static String NumberToText(double importo){

        // String.valueOf uses E notation at 10^7 and above or below 10^-3, so 1.5E7 is spoken as
        // "unovirgola50 per 10 alla sette".
        String tmp = String.valueOf(importo);
        String s;
        if(!tmp.contains("E")){
            s = NumberToTextWrapped(importo);
        }
        else{
            // scientific notation: mantissa "per 10 alla" exponent
            int m = tmp.indexOf("E");
            String uno = tmp.substring(0, m);
            String due = tmp.substring(m+1, tmp.length());
            s = NumberToTextWrapped(Double.parseDouble(uno)) + " per 10 alla " + NumberToTextWrapped(Double.parseDouble(due));
        }
        return s;
    }

    public static String NumberToTextWrapped(double importo) {
        // Rounds to hundredths and splits the value. E.g. -3.456 gives n = -346, integer part 3
        // and decimals "46", and the sign comes back as "meno".
        int n = (int) Math.round(importo * 100);
        int parteIntera = Math.abs(n / 100);
        String parteDecimale = String.format("%02d", Math.abs(n % 100));

        boolean hasDecimali = true;
        if(parteDecimale.compareTo("00") == 0) hasDecimali = false;

        boolean isNegative = false;
        if (importo < 0) isNegative = true;

        String out;

        // The decimals are appended as two digit characters, not as words, e.g. 0.05 gives "zero
        // virgola05".
        if(parteIntera == 0 && hasDecimali)
            out = "zero virgola" + parteDecimale;
        else if(parteIntera == 0 && !hasDecimali)
            out = "zero";
        else{
            if(hasDecimali)
                out = NumberToTextRicorsiva(parteIntera) + "virgola" + parteDecimale;
            else
                out = NumberToTextRicorsiva(parteIntera);
        }
        if (isNegative) out = "meno " + out;
        return out;
    }


    /**
     * Spells n band by band, recursing on the quotient and the remainder. A remainder of 0 adds
     * nothing, which is why 0 on its own gives an empty string.
     */
    public static String NumberToTextRicorsiva(int n){
        String s;

        if (n < 0) s = "meno " + NumberToTextRicorsiva(-n);
        else if (n == 0) s = "";
        else if (n <= 19) s = (new String[]{"uno","due","tre","quattro","cinque","sei","sette","otto","nove","dieci","undici","dodici","tredici","quattordici","quindici","sedici","diciassette","diciotto","diciannove"})[n-1];
        else if (n <= 99){
            String[] vettore = new String[] {"venti","trenta","quaranta","cinquanta","sessanta","settanta","ottanta","novanta"};
            // Picks the tens word, then elides its final vowel before uno or otto. E.g. 48:
            // "quaranta" becomes "quarant" + "otto" = "quarantotto".
            String letter = vettore[n/10 - 2];
            int t = n % 10;
            // elision before "uno" and "otto" (e.g. ventuno, ventotto)
            if(t == 1 || t == 8){
                letter = letter.substring(0, letter.length()-1);
            }
            s = letter + NumberToTextRicorsiva(n % 10);
        }
        else if (n <= 199) s =  "cento" + NumberToTextRicorsiva(n % 100);
        else if (n <= 999){
            // m is the tens digit; for 80-89 the final o of "cento" is dropped. E.g. 385 gives
            // "tre" + "cent" + "ottantacinque".
            int m = n % 100;
            m = m / 10;
            String letter = "cent";

            if(!(m==8))
                letter = letter + "o";

            s = NumberToTextRicorsiva(n / 100) + letter + NumberToTextRicorsiva(n % 100);

        }
        else if (n <= 1999) s =  "mille" + NumberToTextRicorsiva(n % 1000);
        else if (n <= 999999) s =  NumberToTextRicorsiva(n / 1000) + "mila" + NumberToTextRicorsiva(n % 1000);
        else if (n <= 1999999) s =  "unmilione" + NumberToTextRicorsiva(n % 1000000);
        else if (n <= 999999999) s =  NumberToTextRicorsiva(n / 1000000) + "milioni" + NumberToTextRicorsiva(n % 1000000);
        else if (n <= 1999999999) s =  "unmiliardo" + NumberToTextRicorsiva(n % 1000000000);
        else s =  NumberToTextRicorsiva(n / 1000000000) + "miliardi" + NumberToTextRicorsiva(n % 1000000000);

        return s;
    }
}
