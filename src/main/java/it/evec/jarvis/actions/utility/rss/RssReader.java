package it.evec.jarvis.actions.utility.rss;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 feed: the title, link, description, content:encoded and pubDate of each item.
 */
public class RssReader {

	/**
	 * RFC 822 dates as RSS writes them, with and without the day name.
	 */
	private static final String[] DATE_FORMATS = { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm Z", "EEE, d MMM yyyy HH:mm:ss z" };

	public static RssFeed read(URL url) throws SAXException, IOException {
		InputStream in = url.openStream();
		try {
			return read(new InputSource(in));
		} finally {
			in.close();
		}
	}

	static RssFeed read(InputSource source) throws SAXException, IOException {
		final RssFeed feed = new RssFeed();
		DefaultHandler handler = new DefaultHandler() {
			private RssItem item;
			private final StringBuilder text = new StringBuilder();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (qName.equals("item"))
					item = new RssItem();
				text.setLength(0);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (item == null)
					return;
				String value = text.toString().trim();
				if (qName.equals("item")) {
					feed.items.add(item);
					item = null;
				} else if (qName.equals("title"))
					item.title = value;
				else if (qName.equals("link"))
					item.link = value;
				else if (qName.equals("description"))
					item.description = value;
				else if (qName.equals("content:encoded"))
					item.content = value;
				else if (qName.equals("pubDate"))
					item.pubDate = parseDate(value);
				text.setLength(0);
			}
		};
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(source, handler);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		return feed;
	}

	static Date parseDate(String text) {
		for (String format : DATE_FORMATS) {
			try {
				return new SimpleDateFormat(format, Locale.ENGLISH).parse(text);
			} catch (ParseException e) {
			}
		}
		return null;
	}
}
