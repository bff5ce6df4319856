package it.evec.jarvis.rss;

import java.io.Serializable;

/**
 * A named RSS feed, as stored in the source table. Natural order is by name, the table's primary
 * key.
 */
public class RSSSource implements Serializable, Comparable<RSSSource> {

	private static final long serialVersionUID = 1L;

	public String name;
	public String url;

	public RSSSource(String name, String url) {
		this.name = name;
		this.url = url;
	}

	@Override
	public int compareTo(RSSSource another) {
		return name.compareTo(another.name);
	}
}
