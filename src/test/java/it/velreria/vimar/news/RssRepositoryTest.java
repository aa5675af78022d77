/*
 * Each test uses the app's repository with two feeds inserted: 100 on the homepage RSS URL, and
 * 999, labelled Preferiti, on the URL "local". item() dates an RSSItem a given age before now in
 * the app's date format and inserts it under a feed URL, so items reach a feed through its URL,
 * not its id. The tests cover day windows and ordering, matching by URL and title, moving a feed
 * to a new id, stored pictures, and cleaning by age.
 */
package it.velreria.vimar.news;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import it.velreria.vimar.news.RSS.RSSFeed;
import it.velreria.vimar.news.RSS.RSSItem;
import it.velreria.vimar.news.RSS.SmallRSSItem;
import it.velreria.vimar.news.databases.RssRepository;
import it.velreria.vimar.news.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The repository's reads, writes and cleaning by age. */
@RunWith(RobolectricTestRunner.class)
public class RssRepositoryTest {

	/**
	 * Items inserted under this URL belong to feed 100 and follow the feed when updateRSSItemsId
	 * gives it a new id.
	 */
	private static final String URL = "http://www.corriere.it/rss/homepage.xml";
	private RssRepository repo;

	@Before
	public void setUp() {
		repo = VIMAR_News.getRssRepo();
		repo.insertFeed(feed(100, URL, "PRIMO PIANO"));
		repo.insertFeed(feed(999, "local", "Preferiti"));
	}

	static RSSFeed feed(int id, String url, String label) {
		RSSFeed feed = new RSSFeed();
		feed.setFeedId(id);
		feed.setFeedUrl(url);
		feed.setLabel(label);
		return feed;
	}

	/**
	 * The age is subtracted from now, so 0 means now. The pubDate string uses programDateFormat,
	 * the format the repository's windows are compared against.
	 */
	private RSSItem item(String title, long age, String enclosure, String url) {
		RSSItem item = new RSSItem();
		item.setTitle(title);
		item.setPubDate(Constants.programDateFormat.format(System.currentTimeMillis() - age));
		item.setEnclosure(enclosure);
		repo.insertRss(item, url);
		return item;
	}

	private static List<String> titles(List<SmallRSSItem> items) {
		List<String> titles = new ArrayList<String>();
		for (SmallRSSItem item : items)
			titles.add(item.getTitle());
		return titles;
	}

	@Test
	public void readsTheLastDayNewestFirst() {
		// Inserted out of order: with window 1 only the two items under a day old come back,
		// newest first. Window 0 sets no limit, so all three come back, still newest first.
		item("two hours", 2 * 3600000L, "", URL);
		item("two days", 2 * Constants.ONE_DAY, "", URL);
		item("one hour", 3600000L, "", URL);
		assertEquals(Arrays.asList("one hour", "two hours"), titles(repo.getSmallItemArrayByFeedId(100, 1)));
		assertEquals(Arrays.asList("one hour", "two hours", "two days"), titles(repo.getSmallItemArrayByFeedId(100, 0)));
		assertEquals("one hour", repo.getFeedByIdReverseOrder(100, 1).getItem(0).getTitle());
		assertEquals(2, repo.getFeedByIdReverseOrder(100, 1).getItemCount());
		// The feed list's item count is also 2, not 3, so it too counts only the last day.
		assertEquals(2, repo.getFeeds().get(0).getItemCount());
		assertEquals(100, repo.getFeedId("PRIMO PIANO"));
		assertEquals(-1, repo.getFeedId("NESSUNO"));
		// a second row with the same id makes the feed ambiguous
		repo.insertFeed(feed(100, "http://other/rss.xml", "ALTRO"));
		// With two rows under id 100, the lookup gives null instead of picking one.
		assertNull(repo.getFeedById(100, 0));
	}

	@Test
	public void windowsOfAMonthReachBackAMonth() {
		// A ten-day-old item is inside a 30-day window for every read. For the same reason,
		// cleaning with 30 deletes nothing.
		item("ten days", 10L * Constants.ONE_DAY, "", URL);
		assertEquals(1, repo.getSmallItemArrayByFeedId(100, 30).size());
		assertEquals(1, repo.getFeedById(100, 30).getItemCount());
		assertEquals(1, repo.getFeedByIdReverseOrder(100, 30).getItemCount());
		assertEquals(1, repo.getFeedByIdByDate(100, 30).getItemCount());
		assertEquals(0, repo.clearOldNews(100, 30));
	}

	@Test
	public void writesMatchByUrlAndTitle() {
		// A title with an apostrophe must still match.
		RSSItem apostrophe = item("L'ultima notizia", 0, "", URL);
		assertTrue(repo.checkRss(apostrophe, 100));
		// Feed 999 has another URL, so the item is not found under it.
		assertFalse(repo.checkRss(apostrophe, 999));
		// No update time has been recorded for feed 100, so -1 comes back.
		assertEquals(-1, repo.getLastUpdate(100));

		RSSFeed changed = feed(101, URL, "PRIMA");
		// The row is matched by URL: the feed becomes id 101 with label PRIMA, and its one item
		// moves with it. After these writes, feed 101's last update is within a minute of now.
		assertEquals(1, repo.updateFeed(changed));
		assertEquals(1, repo.updateRSSItemsId(changed));
		assertEquals("PRIMA", repo.getFeedLabel(101));
		assertTrue(repo.checkRss(apostrophe, 101));
		assertTrue(System.currentTimeMillis() - repo.getLastUpdate(101) < 60000);

		// Deleting by item and URL removes exactly the one row.
		assertEquals(1, repo.deleteRss(apostrophe, URL));
		assertFalse(repo.checkRss(apostrophe, 101));

		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		repo.insertRssImage("pic", red);
		// Storing the same key twice does not fail, and the 4-pixel bitmap reads back; an unknown
		// key gives null.
		repo.insertRssImage("pic", red);
		assertEquals(4, repo.getRssImage("pic").getWidth());
		assertNull(repo.getRssImage("none"));
	}

	@Test
	public void cleaningByAgeKeepsRecentNewsAndFavouritesPictures() {
		// Two three-day-old items on feed 100, one with its own picture and one sharing shared.jpg
		// with a favourite on feed 999. Window 0 cleans nothing, and feed 999 keeps its old item.
		// Window 1 on feed 100 removes both old items. alone.jpg goes with its item. shared.jpg
		// stays because the favourite still uses it, and recent.jpg stays with the recent item.
		item("old shared", 3 * Constants.ONE_DAY, "shared.jpg", URL);
		item("old alone", 3 * Constants.ONE_DAY, "alone.jpg", URL);
		item("recent", 3600000L, "recent.jpg", URL);
		item("favourite", 3 * Constants.ONE_DAY, "shared.jpg", "local");
		Bitmap pic = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		for (String id : new String[] { "shared.jpg", "alone.jpg", "recent.jpg" })
			repo.insertRssImage(id, pic);

		assertEquals(0, repo.clearOldNews(100, 0));
		assertEquals(0, repo.clearOldNews(999, 1));
		assertEquals(2, repo.clearOldNews(100, 1));
		assertEquals(Arrays.asList("recent"), titles(repo.getSmallItemArrayByFeedId(100, 0)));
		assertEquals(Arrays.asList("favourite"), titles(repo.getSmallItemArrayByFeedId(999, 0)));
		assertNotNull(repo.getRssImage("shared.jpg"));
		assertNull(repo.getRssImage("alone.jpg"));
		assertNotNull(repo.getRssImage("recent.jpg"));
	}
}
