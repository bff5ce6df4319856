/*
 * A contact name with lists of its ids and raw ids, ordered by case-sensitive String.compareTo on
 * the name.
 */
package it.evec.jarvis.phoneUtility.contacts;

import java.util.ArrayList;

public class Contact implements Comparable<Contact> {
	public String name;
	public ArrayList <Long> ids = new ArrayList<Long>(); 
	public ArrayList <Long> rawIds = new ArrayList<Long>();


	@Override
	public int compareTo(Contact another) {
		return name.compareTo(another.name);
	}

}
