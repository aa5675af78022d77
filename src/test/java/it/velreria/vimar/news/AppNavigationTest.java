/*
 * Tests AppNavigation's back history. setUp stores three feeds, 100, 101 and the local 999, with
 * twelve items titled "<id>-<n>" each, so pushed titles match stored articles and "gone" matches
 * none. Each test pushes AppNavigationState entries and pops them back.
 */
package it.velreria.vimar.news;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import it.velreria.vimar.news.RSS.RSSItem;
import it.velreria.vimar.news.databases.RssRepository;
import it.velreria.vimar.news.navigation.AppNavigation;
import it.velreria.vimar.news.navigation.AppNavigationState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Back through the articles seen: the history's bound and the states it skips. */
@RunWith(RobolectricTestRunner.class)
public class AppNavigationTest {

	private AppNavigation navigation;

	@Before
	public void setUp() {
		RssRepository repo = VIMAR_News.getRssRepo();
		String[][] feeds = { { "100", "http://x/uno.xml" }, { "101", "http://x/due.xml" }, { "999", "local" } };
		for (String[] feed : feeds) {
			// Items are tied to their feed by its url through insertRss.
			repo.insertFeed(RssRepositoryTest.feed(Integer.parseInt(feed[0]), feed[1], feed[0]));
			for (int n = 0; n < 12; n++) {
				RSSItem item = new RSSItem();
				item.setTitle(feed[0] + "-" + n);
				repo.insertRss(item, feed[1]);
			}
		}
		navigation = new AppNavigation(RuntimeEnvironment.getApplication());
	}

	private void push(int feedId, String title) {
		navigation.pushState(new AppNavigationState(title, feedId));
	}

	@Test
	public void keepsTheLastTenStates() {
		for (int n = 0; n < 12; n++)
			push(100, "100-" + n);
		// Of twelve pushes, 100-0 and 100-1 fall outside the bound, and the first pop yields
		// 100-10, not the newest 100-11; so the pops run 10 down to 2 and then null.
		for (int n = 10; n >= 2; n--)
			assertEquals("100-" + n, navigation.popState().getRssItemTitle());
		assertNull(navigation.popState());
	}

	@Test
	public void skipsStatesOfHiddenChannelsAndVanishedArticles() {
		// Preference key "101" set false hides channel 101.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("101", false).commit();
		push(100, "100-1");
		push(999, "999-1");
		push(101, "101-1");
		push(100, "gone");
		push(100, "100-2");
		// The newest, 100-2, is not returned; "gone" has no stored article and 101-1 is in a
		// hidden channel, so both are passed over to reach 999-1.
		AppNavigationState back = navigation.popState();
		assertEquals(999, back.getFeedId());
		assertEquals("999-1", back.getRssItemTitle());
		assertEquals("100-1", navigation.popState().getRssItemTitle());
		assertNull(navigation.popState());
	}
}
