package it.evec.jarvis.actions.utility.rss;

import java.util.ArrayList;

/**
 * The items of a feed, in document order.
 */
public class RssFeed {
	final ArrayList<RssItem> items = new ArrayList<RssItem>();

	public ArrayList<RssItem> getRssItems() {
		return items;
	}
}
