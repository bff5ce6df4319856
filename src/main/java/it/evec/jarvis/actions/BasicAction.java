/*
 * Static helpers for a voice assistant that work on a spoken Italian command already split into
 * words. They strip filler words, detect yes, no, help, repeat and abort replies, pick an item
 * from a spoken list by ordinal or by edit distance, and turn spoken punctuation and spoken times
 * into text and numbers. They also look up names, numbers and emails through Android's contacts
 * provider. Normalize stores the raw array it was last given in a static field that NotNormalized
 * returns. The shared position gets a fix only after init registers the location listener, and
 * abbreviation conversion reads a local SQLite table on every call.
 */
package it.evec.jarvis.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import it.evec.jarvis.Data;
import it.evec.jarvis.phoneUtility.contacts.ContactsManager;
import it.evec.jarvis.phoneUtility.contacts.ContactsResolver;
import it.evec.jarvis.phoneUtility.contacts.ResolvedContact;
import it.evec.jarvis.utility.AbbreviationHelper;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BasicAction{

	private static final String TAG="BasicAction";

	/**
	 * Returns true only when there is an active network and it reports itself connected; having no
	 * active network at all gives false.
	 */
	public static boolean hasInternet(Context c) 
	{
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Compares whole words case-insensitively using Italian lowercasing, unlike the private
	 * contains below, which is case-sensitive. An empty array gives false.
	 */
	public static boolean Contains(String[] cmd,String what)
	{
		String sss= new String(what).toLowerCase(Locale.ITALIAN);
		for(int t=0;t<cmd.length;t++)
		{
			if(cmd[t].toLowerCase(Locale.ITALIAN).compareTo(sss)==0)
				return true;
		}
		return false;
	}

	/**
	 * Joins words with single spaces and adds no trailing space, so ["chiama","mario"] gives
	 * "chiama mario" and an empty array gives "".
	 */
	public static  String Merge(String[] cmd)
	{
		StringBuffer t=new StringBuffer();
		for(int i=0;i<cmd.length;i++)
		{
			t.append(cmd[i]);
			if(i<cmd.length-1)
				t.append(" ");
		}
		return t.toString();
	}

	/**
	 * Skips the words isArticle accepts and puts a space only between kept words, so
	 * ["numero","di","mario"] gives "numero mario" and a leading article leaves no leading space.
	 */
	public static  String MergeNoArticles(String[] cmd)
	{
		StringBuffer t=new StringBuffer();
		for(int i=0;i<cmd.length;i++)
		{
			if(!isArticle(cmd[i]))
			{
				if(t.length()>0)
					t.append(" ");
				t.append(cmd[i]);
			}
		}
		return t.toString();
	}

	/**
	 * Exact, case-sensitive match against a fixed list of short words, so a capitalised "Il" is
	 * kept.
	 */
	private static boolean isArticle(String word) 
	{
		return (word.compareTo("di")==0 || word.compareTo("a")==0 || word.compareTo("al")==0 || word.compareTo("la")==0 || word.compareTo("lo")==0 || word.compareTo("il")==0 || word.compareTo("le")==0 || word.compareTo("gli")==0 || word.compareTo("i")==0); 
	}

	/**
	 * Holds the array given to the most recent Normalize call by any caller; it is a reference to
	 * the caller's array, and it is null until Normalize first runs.
	 */
	private static String[] last;

	/**
	 * Makes two passes: the first marks filler words to drop, and the second copies the kept words
	 * in their original order. For example, ["per","favore","chiama","mario"] gives
	 * ["chiama","mario"]. All comparisons are case-sensitive.
	 */
	public static String[] Normalize(String[] cmd)
	{
		last=cmd;
		boolean[] flags=new boolean[cmd.length];
		for(int f=0;f<flags.length;f++)
			flags[f]=true;
		for(int i=0;i<cmd.length;i++)
		{
			String t=cmd[i];
			if(t.compareTo(Data.Jarvis)==0) flags[i]=false;
			else if(t.compareTo("grazie")==0) flags[i]=false;
			else if(t.compareTo("prego")==0) flags[i]=false;
			else if(t.compareTo("puoi")==0) flags[i]=false;
			else if(t.compareTo("mi")==0) flags[i]=false;
			else
			{
				if(i<cmd.length-1)
				{
					String next=cmd[i+1];
					if(t.compareTo("per")==0 && next.compareTo("favore")==0)
					{
						// Marks both words, and ++i moves the loop past "favore" so that word is
						// not examined again; the loop's own i++ then moves to the word after it.
						flags[i]=flags[++i]=false;
					}
				}
			}
		}
		// Counts the kept words so the result array has exactly that size.
		int count=0;
		for(int s=0;s<flags.length;s++)
			if(flags[s])
				count++;
		String[] ret=new String[count];
		int k=0;
		for(int f=0;f<cmd.length;f++)
			if(flags[f])
				ret[k++]=cmd[f];
		return ret;
	}

	/**
	 * Returns the unfiltered words from the latest Normalize call made anywhere, or null if
	 * Normalize has never been called.
	 */
	public static String[] NotNormalized() {
		return last;
	} 

	/**
	 * An empty command gives false. The first loop returns as soon as it finds an exact
	 * affirmative word or the pair "va bene". Only if nothing matches does the second loop accept
	 * any word that starts with "si" or "Si", so "sicuro" also gives true.
	 */
	public static boolean VerifyOK(String[] cmd)
	{
		if(cmd.length==0)
			return false;
		else
		{
			for(int i=0;i<cmd.length;i++)
			{
				String val=cmd[i];
				if(val.compareTo("ok")==0) return true;
				if(val.compareTo("si")==0) return true;
				if(val.compareTo("sì")==0) return true;
				if(val.compareTo("se")==0) return true;
				if(val.compareTo("sí")==0) return true;
				if(val.compareTo("perfetto")==0) return true;
				if(val.compareTo("certo")==0) return true;
				if(val.compareTo("esatto")==0) return true;
				if(val.compareTo("vai")==0) return true;
				// This guard keeps cmd[i+1] in bounds for the two-word check.
				if(i<cmd.length-1)
				{
					if(cmd[i].compareTo("va")==0 && cmd[i+1].compareTo("bene")==0) return true;
				}
			}
			for(int i=0;i<cmd.length;i++)
			{
				if(cmd[i].startsWith("si")) return true;
				else if(cmd[i].startsWith("Si")) return true;
			}
			return false;
		}
	}

	/**
	 * Only the exact lowercase word "no" counts, so "No" is not recognised. An empty command gives
	 * false.
	 */
	public static boolean VerifyNO(String[] cmd)
	{
		if(cmd.length==0)
			return false;
		else
		{
			for(int i=0;i<cmd.length;i++)
			{
				if(cmd[i].compareTo("no")==0) return true;
			}
			return false;
		}
	}

	/**
	 * True when any of the four exact forms appears; matching is case-sensitive through contains.
	 */
	public static boolean HelpRequest(String[] cmd)
	{
		return contains(cmd,"aiuto") || contains(cmd,"aiutami") || contains(cmd,"aiuti") || contains(cmd,"aiutarmi");
	}

	/**
	 * These patterns are built once into a shared Rules instance, and RepeatRequet checks each
	 * command against it.
	 */
	private static String[] srules={"cosa","come","e","è","ripeti","ripetere","* può ripetere *","* puo ripetere *","puoi ripetere","* non ho capito *","* come hai detto *"};
	private static Rules rules=new Rules(srules);
	public static boolean RepeatRequet(String[] cmd)
	{
		return rules.Verify(cmd);
	}


	/**
	 * Exact, case-sensitive whole-word test; an empty array gives false.
	 */
	private static boolean contains(String[] cmd,String word) 
	{
		for(int i=0;i<cmd.length;i++)
		{
			if(cmd[i].compareTo(word)==0)
				return true;
		}
		return false;
	}

	/**
	 * Returns null when the resolver finds nothing. When the match is distinct, it returns a
	 * one-element array with the name in its stored case. Otherwise it returns the deduplicated
	 * lowercase names of the candidates that are close to the request, or of all candidates when
	 * none are close.
	 */
	public static String[] resolveContact(String contact)
	{
		contact=contact.toLowerCase(Locale.ITALIAN);
		ResolvedContact rs=ContactsResolver.getInstance(Scout.getContext()).resolveContact(contact,1);
		final String[] to_ret;
		if(rs==null)
			to_ret=null;
		else if(rs.isDistinct())
		{
			Logger.i(TAG, "distinto! "+rs.getNumber());
			to_ret=new String[1];
			to_ret[0]=rs.getName();
		}
		else
		{
			ResolvedContact[] vet=rs.getCandidates();
			ArrayList<String> verySimilar=new ArrayList<String>();
			// A candidate is kept if it equals the request ignoring case. Otherwise the two
			// space-free strings are compared position by position, the mismatches are counted and
			// the length difference is added, and the candidate is kept if the total is under 3.
			// The candidate keeps its original case here. So "mario rossi" against "Maria Rossi"
			// counts M/m, a/o and R/r as 3 differences and is rejected.
			char[] cleaned_contact=contact.replaceAll("\\s+", "").toCharArray();
			for(int k=0;k<vet.length;k++)
			{
				if(vet[k].getName().toLowerCase(Locale.ITALIAN).compareTo(contact)==0)
					verySimilar.add(vet[k].getName());
				else
				{
					char[] to_compare=vet[k].getName().replaceAll("\\s+", "").toCharArray();
					int min=Math.min(cleaned_contact.length, to_compare.length);
					int diff=0;
					for(int i=0;i<min;i++)
					{
						if(cleaned_contact[i]!=to_compare[i])
							diff++;
					}
					if(diff+Math.abs((cleaned_contact.length-to_compare.length))<3)
					{
						verySimilar.add(vet[k].getName());
					}
				}
			}
			// Dedupes by lowercase name, keeping the order of first occurrence. The else branch
			// falls back to every candidate when none passed the closeness test.
			if(!verySimilar.isEmpty())
			{
				ArrayList<String> t=new ArrayList<String>();
				for(int i=0;i<verySimilar.size();i++)
				{
					if(!t.contains(verySimilar.get(i).toLowerCase(Locale.ITALIAN)))
						t.add(verySimilar.get(i).toLowerCase(Locale.ITALIAN));
				}
				to_ret=new String[t.size()];
				for(int i=0;i<t.size();i++)
					to_ret[i]=t.get(i);
			}
			else
			{
				ArrayList<String> t=new ArrayList<String>();
				for(int i=0;i<vet.length;i++)
				{
					if(!t.contains(vet[i].getName().toLowerCase(Locale.ITALIAN)))
						t.add(vet[i].getName().toLowerCase(Locale.ITALIAN));
				}
				to_ret=new String[t.size()];
				for(int i=0;i<t.size();i++)
					to_ret[i]=t.get(i);
			}

		}
		return to_ret;
	}
	
	/**
	 * Uses the Context held by Scout instead of one from the caller.
	 */
	public static String GetNumber(String name)
	{
		Context context=Scout.getContext();
		return GetNumber(name,context);
	}	

	/**
	 * Returns "" when no display name equals the name ignoring case; the first match wins and its
	 * dashes are removed. The do-while runs only when the query returns at least one row.
	 */
	public static String GetNumber(String name,Context context) 
	{
		String phoneNumber = "";
		Uri srcContacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] qury = new String[]{ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		// Queries every phone row with no filter and no sort order, so the match is found by
		// scanning in Java, and "first match" means first in the order the provider returns.
		Cursor people = context.getContentResolver().query(srcContacts, qury, null, null, null );
		int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		if(people.moveToFirst())
		do 
		{
			String Name = people.getString(indexName);
			String Number = people.getString(indexNumber);
			if(Name.equalsIgnoreCase(name))
			{
				phoneNumber = Number;
				phoneNumber = phoneNumber.replace("-", "");
				break;
			}
		} while(people.moveToNext());
		people.close();
		if(!phoneNumber.equalsIgnoreCase(""))
			phoneNumber = phoneNumber.replace("-", "");
		return phoneNumber;
	}

	/**
	 * Looks the number up. When the result is null or the placeholder "Numero Privato" and the
	 * number starts with "+", it retries without the first three characters, so "+391234567" is
	 * retried as "1234567". Any exception gives "Numero Privato". A null result with no leading
	 * "+" is returned as null.
	 */
	public static String GetName(String number,Context context)
	{
		String contactName;
		try
		{
			contactName = ContactsManager.getContactName(context, number);
			if(contactName == null || contactName.compareTo("Numero Privato")==0)
			{
				if(number.startsWith("+"))
				{
					contactName = ContactsManager.getContactName(context, number.substring(3));
				}
			}
		}
		catch(Exception e)
		{
			contactName = "Numero Privato";
		}
		return contactName;
	}

	/**
	 * First tries an ordinal or a number, capped by the option count. If that gives -1, it joins
	 * the whole command and returns the first option within edit distance 4 of it. For example,
	 * "mario rossi" against "Mario Rossi" has distance 2 and gives index 0. The comparison is
	 * case-sensitive.
	 */
	public static int GetChoosedFromList(String[] cmd,String[] toMatch)
	{
		int i=0;
		if((i=GetChoosedFromList(cmd, toMatch.length))==-1)
		{
			String all=BasicAction.Merge(cmd);
			for(int k=0;k<toMatch.length;k++)
			{
				if(fuzzyStringMatch(all,toMatch[k]))
				{
					return k;
				}
			}
			return -1;
		}
		return i;
	}
	
	/**
	 * Same steps as the array overload, applied to a List of options.
	 */
	public static int GetChoosedFromList(String[] cmd,List<String> toMatch)
	{
		int i=0;
		if((i=GetChoosedFromList(cmd, toMatch.size()))==-1)
		{
			String all=BasicAction.Merge(cmd);
			for(int k=0;k<toMatch.size();k++)
			{
				if(fuzzyStringMatch(all,toMatch.get(k)))
				{
					return k;
				}
			}
			return -1;
		}
		return i;
	}
	
	 /**
	  * Computes the Levenshtein edit distance in a (len1+1)×(len2+1) table and accepts a distance
	  * of 4 or less. For example, "kitten" and "sitting" differ by 3, which gives true, while ""
	  * and "abcde" differ by 5, which gives false. Memory grows with the product of the two
	  * lengths.
	  */
	 public static boolean fuzzyStringMatch(String str1,String str2)
	 {
		boolean ret=false;
		int [][] distance = new int[str1.length() + 1][str2.length() + 1];
	 
		// The first column and first row hold the cost of deleting or inserting every character of
		// a prefix.
		for (int i = 0; i <= str1.length(); i++)
		  distance[i][0] = i;
		for (int j = 1; j <= str2.length(); j++)
		  distance[0][j] = j;
	 
		// Each cell takes the cheapest of a deletion, an insertion, or a substitution that costs 0
		// when the characters are equal and 1 otherwise.
		for (int i = 1; i <= str1.length(); i++)
		  for (int j = 1; j <= str2.length(); j++)
			  distance[i][j] = minimum(
					distance[i - 1][j] + 1,
					distance[i][j - 1] + 1,
					distance[i - 1][j - 1]
					   + ((str1.charAt(i - 1) == str2.charAt(j - 1)) ? 0 : 1));
		if(distance[str1.length()][str2.length()]<=4)
			ret=true;
		return ret;
	  }
	 
 private static int minimum(int a,int b,int c)
	{
		return Math.min(Math.min(a, b), c);
	}

	/**
	 * Any index at or beyond max becomes -1, so "decimo" with only three options gives -1.
	 */
	public static int GetChoosedFromList(String[] cmd,int max)
	{
		int ris=GetChoosedFromListWrapped(cmd,max);
		if(ris>=max)
			ris=-1;
		return ris;
	}

	/**
	 * The first word that matches anything wins, and the checks run in this order. "penultim" is
	 * tested before "ultim", and "pen ultimo" split over two words also gives max-2. A longer word
	 * starting with "non" gives index 8, but not the negation "non" itself.
	 */
	private static int GetChoosedFromListWrapped(String[] cmd,int max) 
	{
		for(int i=0;i<cmd.length;i++)
		{
			// Only this copy is lowercased; the lookback to cmd[i-1] for "pen" uses the word as it
			// was given.
			String tmp=cmd[i].toLowerCase(Locale.ITALIAN);
			// Roman numerals are compared exactly, so a standalone word such as "i" or "v"
			// anywhere in the command also selects an item.
			if(tmp.startsWith("prim") || tmp.compareTo("1")==0 || tmp.compareTo("i")==0)
				return 0;
			if(tmp.startsWith("second") || tmp.compareTo("2")==0 || tmp.compareTo("ii")==0)
				return 1;
			if(tmp.startsWith("terz") || tmp.compareTo("3")==0 || tmp.compareTo("iii")==0)
				return 2;
			if(tmp.startsWith("quart") || tmp.compareTo("4")==0 || tmp.compareTo("iv")==0)
				return 3;
			if(tmp.startsWith("quint") || tmp.compareTo("5")==0 || tmp.compareTo("v")==0)
				return 4;
			if(tmp.startsWith("sest") || tmp.compareTo("6")==0 || tmp.compareTo("vi")==0)
				return 5;
			if(tmp.startsWith("sett") || tmp.compareTo("7")==0 || tmp.compareTo("vii")==0)
				return 6;
			if(tmp.startsWith("ottav") || tmp.compareTo("8")==0 || tmp.compareTo("viii")==0)
				return 7;
			if((tmp.startsWith("non") && tmp.compareTo("non")!=0) || tmp.compareTo("9")==0 || tmp.compareTo("ix")==0)
				return 8;
			if(tmp.startsWith("decim") || tmp.compareTo("10")==0 || tmp.compareTo("x")==0)
				return 9;
			if(tmp.startsWith("penultim"))
				return max-2;
			if(i>0 && cmd[i-1].startsWith("pen") && tmp.startsWith("ultim"))
				return max-2;
			if(tmp.startsWith("ultim"))
				return max-1;
			if(tmp.startsWith("l'ultim"))
				return max-1;
			// A plain number is treated as 1-based and is only used when k < max-1. With max 15,
			// "12" gives 11; with max 12, "12" is ignored and the scan moves on. Words that are
			// not numbers throw and are skipped.
			try{
				int k=Integer.parseInt(tmp);
				if(k<max-1)
					return k-1;
			}catch(NumberFormatException e){}
		}
		return -1;
	}

	/**
	 * A one-word command counts only if it starts with "annull". With two or more words, the loop
	 * tests the prefix on every word, so "per favore annulla" gives true. The match is
	 * case-sensitive, and an empty command gives false.
	 */
	public static boolean Abort(String[] cmd)
	{
		if(cmd.length==1 && cmd[0].startsWith("annull"))
			return true;
		else
		{
			for(int i=0;i<cmd.length-1;i++)
			{
				if((cmd[i].compareTo(Data.Jarvis)==0 && cmd[i+1].startsWith("annull")) || cmd[i].startsWith("annull") || cmd[i+1].startsWith("annull"))
					return true;
			}
		}
		return false;
	}

	/**
	 * Turns spoken punctuation into symbols and removes the space before ?, !, ... and .,
	 * optionally shortens the text, then capitalises it. For example,
	 * ["ciao","come","stai","punto","interrogativo"] builds "ciao come stai ?", which becomes
	 * "ciao come stai?" and finally "Ciao come stai?".
	 */
	public static String GetStandardMessageText(String[] cmd, Context context, boolean shortText)
	{
		StringBuffer tmp=new StringBuffer();
		for(int i=0;i<cmd.length;i++)
		{
			// Each rule checks insert, so at most one rule fires per word. A rule that advances i
			// consumes the following words so they are not written out.
			boolean insert=false;
			if(cmd[i].compareTo("punto")==0)
			{
				if(i<cmd.length-2 && cmd[i+1].compareTo("di")==0 && cmd[i+2].compareTo("domanda")==0)
				{
					tmp.append("?");
					i+=2;
					insert=true;
				}
				if(!insert && i<cmd.length-1 && cmd[i+1].compareTo("interrogativo")==0)
				{
					tmp.append("?");
					++i;
					insert=true;
				}
				if(!insert && i<cmd.length-1 && cmd[i+1].compareTo("esclamativo")==0)
				{
					tmp.append("!");
					++i;
					insert=true;
				}
			}
			if(!insert && i<cmd.length-1 && cmd[i].compareTo("puntini")==0 && cmd[i+1].compareTo("puntini")==0)
			{
				insert=true;
				i++;
				tmp.append("...");
			}
			if(!insert && (cmd[i].compareTo("tre")==0 || cmd[i].compareTo("3")==0) && i<cmd.length-1 && cmd[i+1].compareTo("puntini")==0)
			{
				insert=true;
				i++;
				tmp.append("...");
			}
			if(!insert && cmd[i].compareTo("trepunti")==0)
			{
				insert=true;
				tmp.append("...");
			}
			if(!insert && cmd[i].compareTo("trepuntini")==0)
			{
				insert=true;
				tmp.append("...");
			}
			// Any word between "punto" and "virgola" is consumed, so "punto e virgola" becomes
			// ";".
			if(!insert && cmd[i].compareTo("punto")==0)
			{
				if(i<cmd.length-2 && cmd[i+2].compareTo("virgola")==0)
				{
					insert=true;
					tmp.append(";");
					i+=2;
				}
			}
			// A bare "punto" or "virgola" becomes a symbol only after a word longer than one
			// character; as the first word, or after a word like "e", it is written out as the
			// word itself.
			if(!insert && cmd[i].compareTo("punto")==0)
			{
				if(i>0 && cmd[i-1].length()>1)
				{
					tmp.append(".");
					insert=true;
				}
			}
			if(!insert && cmd[i].compareTo("virgola")==0)
			{
				if(i>0 && cmd[i-1].length()>1)
				{
					tmp.append(",");
					insert=true;
				}
			}
			if(!insert)
				tmp.append(cmd[i]);
			// A space follows every token, symbols included. The replacements below remove it
			// before ?, !, ... and ., but commas and semicolons keep the space before them.
			if(i<cmd.length-1)
				tmp.append(" ");
		}
		String elab=tmp.toString();
		elab=elab.replaceAll("\\s\\?","?");
		elab=elab.replaceAll("\\s!","!");
		elab=elab.replaceAll("\\s\\.\\.\\.","...");
		elab=elab.replaceAll("\\s\\.",".");
		Data.initPref(context);
		System.out.println("shortText: "+Data.shortText);
		if(shortText)
			elab=BasicAction.ProduceShortText(elab,context);
		// Only text longer than two characters is capitalised, so "ok" stays lowercase.
		// Uppercasing uses the Italian locale.
		if(elab.length()>2)
			elab=elab.substring(0, 1).toUpperCase(Locale.ITALIAN)+elab.substring(1);
		return elab;
	}
	
	/**
	 * Passes the value Data.shortText has at the moment of the call.
	 */
	public static String GetStandardMessageText(String[] cmd, Context context)
	{
		return BasicAction.GetStandardMessageText(cmd, context, Data.shortText);
	}

	/**
	 * \B matches between two word characters, so every adjacent pair of digits gets a space:
	 * "3331234" becomes "3 3 3 1 2 3 4".
	 */
	public static String GetReadablePhoneNumber(String number)
	{
		return number.replaceAll("\\B", " ");
	}

	/**
	 * Returns {hour, minute}. Any word containing ":" is split and returned at once, so "alle
	 * 18:30" gives {18,30}. Otherwise start is the first "a", "alle", "ore" or "ora", and the hour
	 * is the word after it. end marks the word before the minutes. For example,
	 * ["alle","otto","e","un","quarto"] gives start 0, end 2, hour 8, and minutes 15 from "un
	 * quarto".
	 */
	public static int[] GetTime(String[] cmd)
	{
		int start=-1;
		for(int i=0;i<cmd.length;i++)
		{
			if(cmd[i].compareTo("a")==0 || cmd[i].compareTo("alle")==0 || cmd[i].compareTo("ore")==0 || cmd[i].compareTo("ora")==0)
			{
				// "alle ore otto" moves start to "ore" so the hour is still read from the word
				// after start.
				if(i+1<cmd.length && (cmd[i+1].compareTo("ore")==0 || cmd[i+1].compareTo("ora")==0))
					start=i+1;
				else
					start=i;
				break;
			}
		}
		int end=cmd.length;
		for(int i=0;i<cmd.length;i++)
		{
			if(cmd[i].contains(":"))
			{
				String[] finalHour=cmd[i].split(":");
				int ret[] = new int[2];
				ret[1]=Integer.parseInt(finalHour[1]);
				ret[0]=Integer.parseInt(finalHour[0]);
				return ret;
			}
			else if(cmd[i].compareTo("e")==0)
			{
				end=i;
				break;
			}
		}
		// When no separate "e" exists, a word ending in "e" whose stem parses as an hour is split
		// into the hour and "e". So ["alle","8e","30"] becomes ["alle","8","e","30"] with end 2,
		// and the result is {8,30}. "alle" itself is tried first and rejected, because "all" is
		// not an hour.
		if(end==cmd.length)
		{

			for(int i=0;i<cmd.length;i++)
			{
				if(cmd[i].endsWith("e"))
				{
					String[] p={cmd[i].substring(0, cmd[i].length()-1)};
					int tmp=parseHours(p, 0);
					if(tmp!=-1)
					{
						String[] nuovo=new String[cmd.length+1];
						for(int k=0;k<i;k++)
							nuovo[k]=cmd[k];
						nuovo[i]=""+tmp;
						nuovo[i+1]="e";
						for(int k=i+1;k<cmd.length;k++)
							nuovo[k+1]=cmd[k];
						cmd=nuovo;
						end=i+1;
						break;
					}
				}
			}
		}
		// With no separator, the minutes are the word right after the hour:
		// ["alle","otto","trenta"] gives end 1 and {8,30}. If no start word was found, start is -1
		// and the hour is read from index 0.
		if(end==cmd.length)
			end=start+1;
		//now the followings are for the minutes
		boolean meno=false;
		for(int i=0;i<cmd.length;i++)
		{
			if(cmd[i].compareTo("meno")==0)
			{
				meno=true;
				end=i;
				break;
			}
		}
		int ore=parseHours(cmd, start+1);
		int minuti=0;
		// When end is the last word, as in ["alle","otto"], the minutes stay 0.
		if(end==cmd.length-1)
			minuti=0;
		else
		{
			minuti=parseMinutes(cmd, end+1);
			// A second minutes word is added when it parses, so "venti cinque" gives 20+5 = 25. A
			// word that does not parse gives -1 and is ignored, as with "quarto" after "un quarto"
			// has already given 15.
			if(end+2<cmd.length)
			{
				int add=0;
				if((cmd[end].compareTo("e")==0 || cmd[end].compareTo("meno")==0)){
					System.out.println("cosa passo a miunute: "+cmd[end+2]);
					add =parseMinutes(cmd, end+2);
				}
				else{
					add= parseMinutes(cmd, end+2);
					System.out.println("cosa passo a miunute: "+cmd[end+2]);
			}
				if(add!=-1)
					minuti+=add;
			}
		}
		// "meno" counts back from the hour: ["alle","nove","meno","dieci"] gives hour 8 and
		// minutes 60-10 = 50. Hour 0 wraps to 23.
		if(meno)
		{
			if(--ore<0)
				ore=23;
			minuti=60-minuti;
		}
		int ret[] = new int[2];
		ret[0] = ore;
		ret[1] = minuti;
		return ret;
	}

	/**
	 * Returns -1 when first is past the end. Digits go through parseInt with no range check.
	 * Otherwise it accepts "mezzogiorno" or "mezzo giorno" (12), "mezzanotte" or "mezza notte"
	 * (0), or an Italian number word from 1 to 24; anything else gives -1.
	 */
	private static int parseHours(String[] cmd, int first) 
	{
		int ore=-1;
		if(cmd.length > first)
		{
			try
			{
				ore=Integer.parseInt(cmd[first]);
			}
			catch(Exception e)
			{
				boolean flag=false;
				final String t=cmd[first];
				final String t2;
				if(cmd.length > first+1)
					t2=cmd[first+1];
				else
					t2="";
				if(t.compareTo("mezzogiorno")==0 ||(t.compareTo("mezzo")==0 && t2.compareTo("giorno")==0))
				{
					flag=true;
					ore=12;
				}
				if(t.compareTo("mezzanotte")==0 ||(t.compareTo("mezza")==0 && t2.compareTo("notte")==0))
				{
					flag=true;
					Logger.i(TAG, "mezzanotte");
					ore=0;
				}
				if(!flag)
				{
					if(t.compareTo("una")==0 || t.compareTo("uno")==0){
						ore=1;
					}
					else if(t.compareTo("due")==0) ore=2;
					else if(t.compareTo("tre")==0) ore=3;
					else if(t.compareTo("quattro")==0) ore=4;
					else if(t.compareTo("cinque")==0) ore=5;
					else if(t.compareTo("sei")==0) ore=6;
					else if(t.compareTo("sette")==0) ore=7;
					else if(t.compareTo("otto")==0) ore=8;
					else if(t.compareTo("nove")==0) ore=9;
					else if(t.compareTo("dieci")==0) ore=10;
					else if(t.compareTo("undici")==0) ore=11;
					else if(t.compareTo("dodici")==0) ore=12;
					else if(t.compareTo("tredici")==0) ore=13;
					else if(t.compareTo("quattordici")==0) ore=14;
					else if(t.compareTo("quindici")==0) ore=15;
					else if(t.compareTo("sedici")==0) ore=16;
					else if(t.compareTo("diciasette")==0 || t.compareTo("diciassette")==0) ore=17;
					else if(t.compareTo("diciotto")==0) ore=18;
					else if(t.compareTo("diciannove")==0) ore=19;
					else if(t.compareTo("venti")==0) ore=20;
					else if(t.compareTo("ventuno")==0) ore=21;
					else if(t.compareTo("ventidue")==0) ore=22;
					else if(t.compareTo("ventitre")==0) ore=23;
					else if(t.compareTo("ventiquattro")==0) ore=24;
					else
					{
						e.printStackTrace();
						return -1;
					}
				}
			}
			return ore;			
		}
		else
			return -1;
	}

	/**
	 * Returns -1 when first is past the end or the word is unknown. "un quarto" is tested before
	 * the single words so that it gives 15 rather than the 1 that "un" alone gives. "mezza" or
	 * "mezzo" gives 30, and number words run up to 59.
	 */
	private static int parseMinutes(String[] cmd, int first)
	{
		int minuti=0;
		if(cmd.length<=first) return -1;
		try
		{
			minuti=Integer.parseInt(cmd[first]);
		}
		catch(Exception e)
		{
			boolean flag=false;
			final String t=cmd[first];
			final String t2;
			if(cmd.length>first+1)
				t2=cmd[first+1];
			else
				t2="";
			System.out.println("t: "+t);
			System.out.println("t2: "+t2);
			if(t.compareTo("un")==0 && t2.compareTo("quarto")==0)
			{
				flag=true;
				minuti=15;
			}
			if(!flag)
			{
				if(t.compareTo("mezza")==0 || t.compareTo("mezzo")==0){
					minuti=30;
					flag = true;
				}
			}
			if(!flag)
			{
				if(t.compareTo("una")==0 || t.compareTo("uno")==0 || t.compareTo("un")==0){
					minuti=1;
				}
				else if(t.compareTo("due")==0) minuti=2;
				else if(t.compareTo("tre")==0) minuti=3;
				else if(t.compareTo("quattro")==0) minuti=4;
				else if(t.compareTo("cinque")==0) minuti=5;
				else if(t.compareTo("sei")==0) minuti=6;
				else if(t.compareTo("sette")==0) minuti=7;
				else if(t.compareTo("otto")==0) minuti=8;
				else if(t.compareTo("nove")==0) minuti=9;
				else if(t.compareTo("dieci")==0) minuti=10;
				else if(t.compareTo("undici")==0) minuti=11;
				else if(t.compareTo("dodici")==0) minuti=12;
				else if(t.compareTo("tredici")==0) minuti=13;
				else if(t.compareTo("quattordici")==0) minuti=14;
				else if(t.compareTo("quindici")==0) minuti=15;
				else if(t.compareTo("sedici")==0) minuti=16;
				else if(t.compareTo("diciasette")==0 || t.compareTo("diciassette")==0) minuti=17;
				else if(t.compareTo("diciotto")==0) minuti=18;
				else if(t.compareTo("diciannove")==0) minuti=19;
				else if(t.compareTo("venti")==0) minuti=20;
				else if(t.compareTo("ventuno")==0) minuti=21;
				else if(t.compareTo("ventidue")==0) minuti=22;
				else if(t.compareTo("ventitre")==0) minuti=23;
				else if(t.compareTo("ventiquattro")==0) minuti=24;
				else if(t.compareTo("venticinque")==0) minuti=25;
				else if(t.compareTo("ventisei")==0) minuti=26;
				else if(t.compareTo("ventisette")==0) minuti=27;
				else if(t.compareTo("ventotto")==0) minuti=28;
				else if(t.compareTo("ventinove")==0) minuti=29;
				else if(t.compareTo("trenta")==0) minuti=30;
				else if(t.compareTo("trentuno")==0) minuti=31;
				else if(t.compareTo("trentadue")==0) minuti=32;
				else if(t.compareTo("trentatre")==0) minuti=33;
				else if(t.compareTo("trentaquattro")==0) minuti=34;
				else if(t.compareTo("trentacinque")==0) minuti=35;
				else if(t.compareTo("trentasei")==0) minuti=36;
				else if(t.compareTo("trentasette")==0) minuti=37;
				else if(t.compareTo("trentotto")==0) minuti=38;
				else if(t.compareTo("trentanove")==0) minuti=39;
				else if(t.compareTo("quaranta")==0) minuti=40;
				else if(t.compareTo("quarantuno")==0) minuti=41;
				else if(t.compareTo("quarantadue")==0) minuti=42;
				else if(t.compareTo("quarantatre")==0) minuti=43;
				else if(t.compareTo("quarantaquattro")==0) minuti=44;
				else if(t.compareTo("quarantacinque")==0) minuti=45;
				else if(t.compareTo("quarantasei")==0) minuti=46;
				else if(t.compareTo("quarantasette")==0) minuti=47;
				else if(t.compareTo("quarantotto")==0) minuti=48;
				else if(t.compareTo("quarantanove")==0) minuti=49;
				else if(t.compareTo("cinquanta")==0) minuti=50;
				else if(t.compareTo("cinquantuno")==0) minuti=51;
				else if(t.compareTo("cinquantadue")==0) minuti=52;
				else if(t.compareTo("cinquantatre")==0) minuti=53;
				else if(t.compareTo("cinquantaquattro")==0) minuti=54;
				else if(t.compareTo("cinquantacinque")==0) minuti=55;
				else if(t.compareTo("cinquantasei")==0) minuti=56;
				else if(t.compareTo("cinquantasette")==0) minuti=57;
				else if(t.compareTo("cinquantotto")==0) minuti=58;
				else if(t.compareTo("cinquantanove")==0) minuti=59;
				else 	
				{
					e.printStackTrace();
					return -1;	
				}
			}
		}
		return minuti;			
	}

	/**
	 * Registers positionListener for network-provider fixes at least 60 s and 1000 m apart. Any
	 * exception, such as the SecurityException thrown when location permission is missing, is
	 * swallowed, and position then never receives a fix.
	 */
	public static void init(Context context)
	{
		try
		{
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 1000, positionListener);
		}catch(Exception e){}
	}

	/**
	 * Filled by positionListener; getLocation returns null until the first fix arrives.
	 */
	public static final Position position=new Position();
	private static GetLocationListener positionListener=new GetLocationListener(position);

	/**
	 * Receives each new fix.
	 */
	public interface LocationCallBack
	{
		public void locationAvailable(Location loc);
	}

	/**
	 * Keeps only the most recent fix delivered to it.
	 */
	public static class Position implements LocationCallBack
	{
		Location loc;

		@Override
		public void locationAvailable(Location loc) 
		{
			System.out.println("ottenuto");
			this.loc=loc;
		}

		public Location getLocation()
		{
			return loc;
		}

	}

	/**
	 * Adapts Android's LocationListener to LocationCallBack.
	 */
	public static class GetLocationListener implements LocationListener
	{
		LocationCallBack callback;

		public GetLocationListener(LocationCallBack call)
		{
			this.callback=call;
		}

		/**
		 * Passes every fix straight to the callback; changes in provider state are ignored.
		 */
		@Override
		public void onLocationChanged(Location loc) 
		{
			callback.locationAvailable(loc);
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

	}
	
	/**
	 * Reads every row of the abbreviation table and replaces each long form with its short form.
	 * The long text is used as a regular expression. With no sort order given, the order rows come
	 * back in decides which replacement applies first when forms overlap. A helper is opened and
	 * closed on every call.
	 */
	public static String ProduceShortText(String start,Context context)
	{
		AbbreviationHelper db=new AbbreviationHelper(context);
		SQLiteDatabase database=db.getReadableDatabase();
		String[] allColumns={"text_short","txt_long"};
		Cursor cursor=database.query("abbreviation", allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			String s_txt=cursor.getString(0);
			String l_txt=cursor.getString(1);
			start=start.replaceAll(l_txt,s_txt);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return start;
	}

	/**
	 * Does the reverse of ProduceShortText, applying the rows in the same way, and returns the
	 * text with each short form expanded.
	 */
	public static String ProduceLongText(String start,Context context)
	{
		AbbreviationHelper db=new AbbreviationHelper(context);
		SQLiteDatabase database=db.getReadableDatabase();
		String[] allColumns={"text_short","txt_long"};
		Cursor cursor=database.query("abbreviation", allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			String s_txt=cursor.getString(0);
			// escape parentheses so the abbreviation is matched literally
			StringBuffer t=new StringBuffer();
			char[] tt=s_txt.toCharArray();
			for(int i=0;i<tt.length;i++)
			{
				// For example, "x(" becomes the pattern "x\\(".
				if(tt[i]=='(' || tt[i]==')')
					t.append("\\");
				t.append(tt[i]);
			}
			String l_txt=cursor.getString(1);
			start=start.replaceAll(t.toString(), l_txt);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return start;
	}
	

	/**
	 * Scans every contact and matches display names lowercased with all whitespace removed, so
	 * "Mario Rossi" matches "mariorossi". It collects the email rows of each matching contact,
	 * then removes duplicates. With no contacts, the result is an empty list.
	 */
	@SuppressWarnings("unused")
	public static ArrayList<String> getContactEmails(String contact,Context context)
	{
		ArrayList<String> res=new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		if (cur.getCount() > 0) 
		{
			Logger.i(TAG, "contact: "+contact.toLowerCase());
			while (cur.moveToNext()) 
			{
				if(contact.toLowerCase().replaceAll("\\s+","").compareTo(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).toLowerCase().replaceAll("\\s+",""))==0)
				{
					String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

					Cursor pCur = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
							null, 
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
							new String[]{id}, null);
					pCur.close();

					Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
					while (emails.moveToNext()) 
					{
						String emailIdOfContact = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						int emailType = emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
						Logger.i(TAG, "mail: "+emailIdOfContact+" of type: "+emailType);
						res.add(emailIdOfContact);
					}
					emails.close();
				}
				
			}
		}
		res=normalizeMails(res);
		cur.close();
		return res;
	}
	/**
	 * Removes exact duplicates, keeping the first occurrence in order; strings that differ only in
	 * case are both kept.
	 */
	public static ArrayList<String> normalizeMails(ArrayList<String> mails) {
		ArrayList<String> res=new ArrayList<String>();
		for(int i=0;i<mails.size();i++)
		{
			String mail=mails.get(i);
			if(res.contains(mail))
				continue;
			else
				res.add(mail);
		}
		return res;
	}

	/**
	 * Keeps the words of cmd that exactly equal none of words, in their original order:
	 * ["chiama","il","mario"] with ["il"] gives ["chiama","mario"]. The inner loop stops at the
	 * first hit.
	 */
	public static String[] removeWords(String[] cmd, String[] words)
	{
		ArrayList<String> list=new ArrayList<String>();
		for(int i=0;i<cmd.length;i++)
		{
			boolean contains=false;
			for(int k=0;k<words.length && !contains;k++)
			{
				if(cmd[i].compareTo(words[k])==0)
					contains=true;
			}
			if(!contains)
				list.add(cmd[i]);
		}
		String[] ii=new String[0];
		return list.toArray(ii);
	}
}
