/*
 * Base for command parsers that check a tokenized command in verify and store extracted values in
 * args under string keys. phraseId stays -1 unless a subclass sets it. Each typed getter returns
 * the stored value when it has the requested type, and null when the key is missing or holds
 * another type.
 */
package it.jellyfish.parser;

import java.util.Date;
import java.util.HashMap;

public abstract class Parser {

    protected int phraseId = -1;

    protected HashMap<String, Object> args = new HashMap<String, Object>();

    public int getPhraseId() {
        return phraseId;
    }

    public abstract boolean verify(String[] cmd);

    public String getStringArg(String arg) {
        Object o = args.get(arg);
        if(o==null) o=null;else
        try {
            o = (String)o;
        } catch (ClassCastException e) {
            o=null;
        }
        return (String)o;
    }

    /**
     * An Integer stored under the key yields null here, because no numeric conversion is done.
     */
    public Float getFloatArg(String arg) {
        Object o = args.get(arg);
        if(o==null) o=null;else
        try {
            o = (Float)o;
        } catch (ClassCastException e) {
            o=null;
        }
        return (Float)o;
    }

    public Integer getIntegerArg(String arg) {
        Object o = args.get(arg);
        if(o==null) o=null;else
        try {
            o = (Integer)o;
        } catch (ClassCastException e) {
            o=null;
        }
        return (Integer)o;
    }

    public Date getDateArg(String arg) {
        Object o = args.get(arg);
        if(o==null) o=null;else
        try {
            o = (Date)o;
        } catch (ClassCastException e) {
            o=null;
        }
        return (Date)o;
    }

    public void printArgs() {
        System.out.println(args);
    }

    /**
     * Returns null instead of throwing for null or non-numeric text such as "12a".
     */
    protected static Integer parseInteger(String arg) {
        Integer integer = null;
        try {
            integer = Integer.parseInt(arg);
        } catch (Exception e) {
        }
        return integer;
    }

}
