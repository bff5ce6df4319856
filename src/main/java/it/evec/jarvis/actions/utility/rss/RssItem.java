package it.evec.jarvis.actions.utility.rss;

import java.util.Date;

/**
 * One item of a feed. A part the item does not have is null; so is a date that cannot be read.
 */
public class RssItem {
	String title;
	String link;
	String description;
	String content;
	Date pubDate;

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The full text (content:encoded).
	 */
	public String getContent() {
		return content;
	}

	public Date getPubDate() {
		return pubDate;
	}
}
