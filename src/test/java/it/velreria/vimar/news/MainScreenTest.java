package it.velreria.vimar.news;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.velreria.vimar.news.RSS.RSSFeed;
import it.velreria.vimar.news.activities.MainActivity;
import it.velreria.vimar.news.views.HorizontalMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's jobs, run from the launcher against the news servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private ActivityController<MainActivity> app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer(AppHost.SAMPLE_DATA);
	}

	@After
	public void tearDown() {
		AppHost.close(app);
		AppHost.stopServer();
	}

	private void start() {
		app = AppHost.launch();
		main = app.get();
		assertTrue("first article shown", AppHost.runUntil(() -> text(R.id.box_description).length() > 0, 60000));
	}

	private String text(int id) {
		TextView view = (TextView) main.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	private HorizontalMenu topbar() {
		return (HorizontalMenu) main.findViewById(7101);
	}

	private List<String> rowTitles() {
		ListView list = (ListView) main.findViewById(R.id.listItems);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
		return titles;
	}

	@Test
	public void startFetchesStoresAndShowsTheOpeningChannel() {
		start();
		List<Integer> stored = new ArrayList<Integer>();
		for (RSSFeed feed : VIMAR_News.getRssRepo().getFeeds())
			stored.add(feed.getFeedId());
		assertEquals(Arrays.asList(100, 101, 102, 103, 999), stored);
		assertEquals(Arrays.asList("PRIMO PIANO", "ESTERI", "FLASHNEWS 24"), topbar().getAllTextViewLabels());
		assertEquals(Arrays.asList("Neve in pianura, treni in ritardo", "Nuova linea del tram in centro",
				"Mercatini di Natale, record di visitatori"), rowTitles());
		assertEquals("Neve in pianura, treni in ritardo", text(R.id.box_title));
		assertEquals("CRONACHE", text(R.id.box_category));
		assertTrue(text(R.id.box_description).startsWith("Neve in pianura Dalla notte nevica"));
		assertTrue("splash gone", AppHost.runUntil(() -> !ShadowDialog.getShownDialogs().get(0).isShowing(), 5000));
	}

	private void clickRow(int position) {
		ListView list = (ListView) main.findViewById(R.id.listItems);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void backReturnsToThePreviousArticle() {
		start();
		clickRow(1);
		assertTrue(AppHost.runUntil(() -> text(R.id.box_title).equals("Nuova linea del tram in centro"), 10000));
		main.onBackPressed();
		AppHost.run(300);
		assertEquals(1, ((ViewGroup) main.findViewById(7000)).getChildCount());
		assertEquals("Neve in pianura, treni in ritardo", text(R.id.box_title));
		main.onBackPressed();
		AppHost.run(300);
		assertEquals("Neve in pianura, treni in ritardo", text(R.id.box_title));
	}
}
