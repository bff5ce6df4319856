/*
 * Holds one mail account's settings: a label, an address, a password, and a host and port for the
 * outgoing and incoming servers. Instances are serializable and sort by label. MailConfigBackend
 * also uses the label as the table's primary key, so it serves as both the display name and the
 * identity of an account.
 */
package it.evec.jarvis.mail;

import java.io.Serializable;

public class MailConfig implements Serializable, Comparable<MailConfig> {
	private static final long serialVersionUID = 2670158884443428212L;
	
	private String label;
	private String address;
	private String password;
	private String outServer;
	/**
	 * Ports are ints here but are stored in TEXT columns and read back with getInt.
	 */
	private int outPort;
	private String inServer;
	private int inPort;
	
	public MailConfig(String label, String address, String password, String outServer, int outPort,
			String inServer, int inPort) {
		super();
		this.label = label;
		this.address = address;
		this.password = password;
		this.outServer = outServer;
		this.outPort = outPort;
		this.inServer = inServer;
		this.inPort = inPort;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOutServer() {
		return outServer;
	}

	public void setOutServer(String outServer) {
		this.outServer = outServer;
	}

	public int getOutPort() {
		return outPort;
	}

	public void setOutPort(int outPort) {
		this.outPort = outPort;
	}

	public String getInServer() {
		return inServer;
	}

	public void setInServer(String inServer) {
		this.inServer = inServer;
	}

	public int getInPort() {
		return inPort;
	}

	public void setInPort(int inPort) {
		this.inPort = inPort;
	}

	@Override
	public String toString() {
		return "MailConfig [label=" + label + ", address=" + address
				+ ", password=" + password + ", outServer=" + outServer
				+ ", outPort=" + outPort + ", inServer=" + inServer
				+ ", inPort=" + inPort + "]";
	}

	@Override
	public int compareTo(MailConfig another) {
		// Orders by plain String.compareTo on the label, so sorting is case-sensitive: "Work"
		// sorts before "home" because uppercase letters have lower code points. A null label on
		// either side throws NullPointerException.
		return label.compareTo(another.label);
	}
	
}
