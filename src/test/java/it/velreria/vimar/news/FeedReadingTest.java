package it.velreria.vimar.news;

import static org.junit.Assert.*;

import it.velreria.vimar.news.RSS.RSSFeed;
import it.velreria.vimar.news.RSS.RSSItem;
import it.velreria.vimar.news.RSS.XmlFeedParser;
import it.velreria.vimar.news.RSS.XmlParser;
import it.velreria.vimar.news.databases.RssRepository;
import it.velreria.vimar.news.utils.Constants;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading the channels (XmlParser) and syncing the feed list (XmlFeedParser). */
@RunWith(RobolectricTestRunner.class)
public class FeedReadingTest {

	private static final String LIST_URL = "http://settings.example/feeds/settings.xml";
	private Path data;

	@Before
	public void setUp() throws Exception {
		data = Files.createTempDirectory("feeds");
		AppHost.startServer(data);
	}

	@After
	public void tearDown() {
		AppHost.stopServer();
	}

	/**
	 * Parent directories are made, so a body can sit at any depth, and a later call overwrites the
	 * file, which lets a test change the list between syncs.
	 */
	private void serve(String path, String body) throws Exception {
		Path file = data.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, body.getBytes(StandardCharsets.UTF_8));
	}

	private static String item(int n) {
		return "<item><title>Titolo " + n + "</title></item>";
	}

	@Test
	public void readsChannelAndItemsUpToTheLimit() throws Exception {
		StringBuilder items = new StringBuilder();
		// With Primo and item 2 this gives twelve items. Index 9 must be Titolo 10, so the parser
		// keeps the leading items in document order up to FEED_ITEMS_LIMIT.
		for (int n = 3; n <= 12; n++)
			items.append(item(n));
		String rss = "<rss><channel><title>Canale</title><link>http://x/</link><language>it</language>"
				+ "<item><title>Primo</title><description>Testo</description><category>Esteri</category>"
				+ "<link-web>http://x/a.shtml</link-web><enclosure url=\"http://x/a.jpg\"/>"
				+ "<pubDate>Tue, 15 Dec 2026 10:00:00 +0100</pubDate></item>" + item(2) + items + "</channel></rss>";
		// A null gmt keeps the item's own offset.
		RSSFeed feed = new XmlParser().getFeed(rss, null);
		assertEquals("Canale", feed.getTitle());
		assertEquals("it", feed.getLanguage());
		assertEquals(Constants.FEED_ITEMS_LIMIT, feed.getItemCount());
		assertEquals("Titolo 10", feed.getItem(9).getTitle());
		RSSItem first = feed.getItem(0);
		assertEquals("Testo", first.getDescription());
		assertEquals("Esteri", first.getCategory());
		assertEquals("http://x/a.shtml", first.getLink());
		assertEquals("http://x/a.jpg", first.getEnclosureRaw());
		SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		// The expected value goes through the same programDateFormat, so the check holds whatever
		// pattern and zone that format uses.
		assertEquals(Constants.programDateFormat.format(rfc.parse("Tue, 15 Dec 2026 10:00:00 +0100")), first.getPubDate());

		// the launch's gmt replaces the item's offset, a '+' or a '-' one
		String[] gmt = { "+0300", "+0300" };
		String[] source = { "Tue, 15 Dec 2026 10:00:00 +0100", "Tue, 15 Dec 2026 10:00:00 -0500" };
		for (int i = 0; i < gmt.length; i++) {
			RSSFeed moved = new XmlParser().getFeed("<rss><channel><item><pubDate>" + source[i] + "</pubDate></item></channel></rss>", gmt[i]);
			// Both the +0100 and the -0500 source end as 10:00 at +0300: the clock time is kept
			// and only the offset is swapped.
			assertEquals(Constants.programDateFormat.format(rfc.parse("Tue, 15 Dec 2026 10:00:00 +0300")), moved.getItem(0).getPubDate());
		}
	}

	@Test
	public void downloadAppliesTheSubstitutions() throws Exception {
		serve("www.corriere.it/rss/a.xml", "<title>L&#8217;ultima&#8230;</title>\n<x/>");
		// The numeric entities become a plain apostrophe and three dots, and the newline becomes a
		// space; the expected text also ends in a space.
		assertEquals("<title>L'ultima...</title> <x/> ", XmlParser.getXmlStringFromXmlUrl("http://www.corriere.it/rss/a.xml"));
		// A file the server does not have yields an empty string rather than an exception.
		assertEquals("", XmlParser.getXmlStringFromXmlUrl("http://www.corriere.it/rss/missing.xml"));
	}

	private static String list(String... items) {
		return "<feeds>" + String.join("", items) + "</feeds>";
	}

	private static String channel(int id, String name, boolean shown) {
		return channel(id, name.toLowerCase(), name, shown);
	}

	private static String channel(int id, String path, String name, boolean shown) {
		// vista carries the shown flag as the text true or false.
		return "<item id=\"" + id + "\" url=\"http://x/" + path + ".xml\" vista=\"" + shown + "\"><name>" + name + "</name></item>";
	}

	private static List<String> stored() {
		List<String> feeds = new ArrayList<String>();
		for (RSSFeed feed : VIMAR_News.getRssRepo().getFeeds())
			feeds.add(feed.getFeedId() + " " + feed.getLabel() + (feed.getHide() == 1 ? " hidden" : ""));
		return feeds;
	}

	@Test
	public void syncAddsChangesHidesAndDropsChannels() throws Exception {
		RssRepository repo = VIMAR_News.getRssRepo();
		serve("settings.example/feeds/settings.xml", list(channel(100, "UNO", true), channel(101, "DUE", true),
				channel(102, "TRE", true), channel(103, "QUATTRO", true)));
		assertTrue(new XmlFeedParser(LIST_URL).call());
		// 999 Preferiti is stored beside the four channels, though the list never names it.
		assertEquals(Arrays.asList("100 UNO", "101 DUE", "102 TRE", "103 QUATTRO", "999 Preferiti"), stored());
		RSSItem item = new RSSItem();
		item.setTitle("Notizia");
		repo.insertRss(item, "http://x/due.xml");

		// In the second list 100 is renamed, DUE moves from id 101 to 111 under the same url, TRE
		// has vista false, QUATTRO is missing and CINQUE is new.
		serve("settings.example/feeds/settings.xml", list(channel(100, "uno", "PRIMO", true), channel(111, "DUE", true),
				channel(102, "TRE", false), channel(104, "CINQUE", true)));
		assertTrue(new XmlFeedParser(LIST_URL).call());
		// Both the missing 103 and the vista-false 102 end hidden rather than deleted, and 101 is
		// gone, its url now under 111.
		assertEquals(Arrays.asList("100 PRIMO", "102 TRE hidden", "103 QUATTRO hidden", "104 CINQUE", "111 DUE", "999 Preferiti"), stored());
		// The item stored by url before the sync is now found under id 111.
		assertTrue(repo.checkRss(item, 111));
		// A third call over the same list returns false.
		assertFalse(new XmlFeedParser(LIST_URL).call());
	}

	@Test
	public void badListKeepsTheChannelsReadBeforeTheFault() throws Exception {
		// The list breaks off inside the second item's tag; call still returns true and keeps
		// channel 100, read before the break.
		serve("settings.example/feeds/settings.xml", "<feeds>" + channel(100, "UNO", true) + "<item id=\"x\"");
		assertTrue(new XmlFeedParser(LIST_URL).call());
		assertEquals(Arrays.asList("100 UNO", "999 Preferiti"), stored());
	}
}
