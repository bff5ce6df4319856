/*
 * Holds one address string for a contact, with its label and id.
 */
package it.evec.jarvis.phoneUtility.contacts;

public class ContactAddress {
	public String address;
	public String label;
	public Long id;
}
