/*
 * Checks RssReader against hand-written feeds. readFeed writes the XML as UTF-8 to a temporary
 * file, deleted when the JVM exits, and reads it back through that file's URL, so the reader goes
 * through its URL path. One test checks item fields, where absent fields come back null. The other
 * expects a SAXException for input that is not well-formed XML.
 */
package it.evec.jarvis.actions.utility.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.xml.sax.SAXException;

public class RssReaderTest {

	private static ArrayList<RssItem> readFeed(String xml) throws Exception {
		File f = File.createTempFile("feed", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return RssReader.read(f.toURI().toURL()).getRssItems();
	}

	@Test
	public void readsItemsOfAFeed() throws Exception {
		ArrayList<RssItem> items = readFeed("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
				+ "<title>Calcio</title><link>http://feed.example/</link>"
				+ "<item><title>Vince la Roma</title><link>http://feed.example/1</link>"
				+ "<description><![CDATA[<b>3-1</b> all'Olimpico]]></description>"
				+ "<pubDate>Sun, 14 Jun 2015 20:45:00 +0200</pubDate></item>"
				+ "<item><title>Mercato</title><content:encoded>Testo intero</content:encoded>"
				+ "<pubDate>ieri</pubDate></item></channel></rss>");

		// the channel's own title and link are not an item's
		assertEquals(2, items.size());
		RssItem first = items.get(0);
		assertEquals("Vince la Roma", first.getTitle());
		assertEquals("http://feed.example/1", first.getLink());
		assertEquals("<b>3-1</b> all'Olimpico", first.getDescription());
		// The expected value is the pubDate instant with its +0200 offset applied, so a parse that
		// dropped the zone would fail here.
		assertEquals(1434307500000L, first.getPubDate().getTime());
		RssItem second = items.get(1);
		assertNull(second.getDescription());
		assertEquals("Testo intero", second.getContent());
		// An unparseable pubDate such as "ieri" yields null rather than an exception.
		assertNull(second.getPubDate());
	}

	@Test(expected = SAXException.class)
	public void rejectsWhatIsNotXml() throws Exception {
		readFeed("<html><body>not a feed");
	}
}
