/*
 * Launches MainActivity through AppHost against a NewsServer serving the sample data, drives it by
 * clicks, touches and platform messages, then checks views, toasts, broadcasts and the repository.
 * start waits up to 60 s of wall time for the first article's description, which every test builds
 * on. tearDown closes the activity before stopping the server, so close can wait out the updater
 * thread while the server still answers. Id 7000 holds the shown ShowBoxRssView and id 7101 is the
 * HorizontalMenu top bar.
 */
package it.velreria.vimar.news;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import it.velreria.vimar.news.RSS.RSSFeed;
import it.velreria.vimar.news.RSS.RSSItem;
import it.velreria.vimar.news.activities.MainActivity;
import it.velreria.vimar.news.cache.ArticleCache;
import it.velreria.vimar.news.layouts.ShowBoxRssView;
import it.velreria.vimar.news.navigation.CurrentState;
import it.velreria.vimar.news.utils.Constants;
import it.velreria.vimar.news.views.HorizontalMenu;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
		// A view not yet present reads as empty, so runUntil conditions can poll before the layout
		// exists.
		return view == null ? "" : view.getText().toString();
	}

	private HorizontalMenu topbar() {
		return (HorizontalMenu) main.findViewById(7101);
	}

	private List<String> rowTitles() {
		ListView list = (ListView) main.findViewById(R.id.listItems);
		List<String> titles = new ArrayList<String>();
		// Only rows laid out as ListView children are read, not every adapter item.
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
		// The four list channels plus 999.
		assertEquals(Arrays.asList(100, 101, 102, 103, 999), stored);
		// The top bar shows three labels, fewer than the four list channels stored.
		assertEquals(Arrays.asList("PRIMO PIANO", "ESTERI", "FLASHNEWS 24"), topbar().getAllTextViewLabels());
		assertEquals(Arrays.asList("Neve in pianura, treni in ritardo", "Nuova linea del tram in centro",
				"Mercatini di Natale, record di visitatori"), rowTitles());
		assertEquals("Neve in pianura, treni in ritardo", text(R.id.box_title));
		assertEquals("CRONACHE", text(R.id.box_category));
		assertTrue(text(R.id.box_description).startsWith("Neve in pianura Dalla notte nevica"));
		// The first shown dialog is expected to close within 5 s after the first article appears.
		assertTrue("splash gone", AppHost.runUntil(() -> !ShadowDialog.getShownDialogs().get(0).isShowing(), 5000));
	}

	private void clickRow(int position) {
		ListView list = (ListView) main.findViewById(R.id.listItems);
		// The position is passed as both the position and the id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void backReturnsToThePreviousArticle() {
		start();
		clickRow(1);
		assertTrue(AppHost.runUntil(() -> text(R.id.box_title).equals("Nuova linea del tram in centro"), 10000));
		main.onBackPressed();
		AppHost.run(300);
		// After back, 7000 holds a single article view, the previous one.
		assertEquals(1, ((ViewGroup) main.findViewById(7000)).getChildCount());
		assertEquals("Neve in pianura, treni in ritardo", text(R.id.box_title));
		main.onBackPressed();
		AppHost.run(300);
		// A second back with no earlier state leaves the same article shown.
		assertEquals("Neve in pianura, treni in ritardo", text(R.id.box_title));
	}

	private String string(int id) {
		return main.getString(id);
	}

	@Test
	public void channelPickShowsItsItemsAndHeader() {
		start();
		topbar().getTextViewByLabel("ESTERI").performClick();
		assertTrue(AppHost.runUntil(() -> text(R.id.box_title).equals("Vertice sul clima, accordo raggiunto"), 10000));
		assertEquals(Arrays.asList("Vertice sul clima, accordo raggiunto", "Elezioni anticipate in primavera"), rowTitles());
		assertEquals("ESTERI", text(R.id.lastUpdateChannel));
		assertTrue(text(R.id.lastUpdateDay).endsWith(string(R.string.update_to)));
		// The update time reads as two digits, a colon and two digits.
		assertTrue(text(R.id.lastUpdateTime).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void articleShowsPictureAndTextOfItsChannel() {
		start();
		assertTrue(text(R.id.box_pubdate).matches("\\d\\d:\\d\\d"));
		// the served picture, not the waiting or error placeholder
		assertTrue(AppHost.runUntil(() -> picture(R.id.box_picview).getWidth() < 250, 10000));
		// the ultimora channel shows its description, tidied before the dash
		topbar().getTextViewByLabel("FLASHNEWS 24").performClick();
		assertTrue(AppHost.runUntil(() -> text(R.id.box_title).equals("Chiuso il passo per valanghe"), 10000));
		assertEquals("BOLZANO - Il passo resta chiuso fino a domani per il pericolo di valanghe.", text(R.id.box_description));
	}

	private android.graphics.Bitmap picture(int id) {
		// Expects a BitmapDrawable; any other drawable throws ClassCastException, which fails the
		// test.
		return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) main.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void rowThumbnailsComeFromTheImageTable() {
		start();
		String url = "http://images.corriere.it/foto/tram.jpg";
		// First the row's picture must reach the image table, then the row's thumbnail must show a
		// 120-pixel-wide bitmap, the served picture's width.
		assertTrue(AppHost.runUntil(() -> VIMAR_News.getRssRepo().getRssImage(url) != null, 10000));
		ListView list = (ListView) main.findViewById(R.id.listItems);
		android.widget.ImageView thumb = (android.widget.ImageView) list.getChildAt(1).findViewById(R.id.iv);
		assertTrue(AppHost.runUntil(() -> ((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 120, 10000));
	}

	@Test
	public void tickerShowsUltimoraAndATapOpensTheItem() {
		start();
		android.widget.ViewFlipper ticker = (android.widget.ViewFlipper) main.findViewById(R.id.flipper);
		// The ticker has two children once it is filled, and index 1 holds the item checked below.
		assertTrue(AppHost.runUntil(() -> ticker.getChildCount() == 2, 20000));
		View item = ticker.getChildAt(1);
		assertEquals("ECONOMIA", ((TextView) item.findViewById(R.id.tickerField2)).getText().toString());
		assertEquals("Borsa in rialzo a fine seduta", ((TextView) item.findViewById(R.id.tickerField3)).getText().toString());
		assertTrue(((TextView) item.findViewById(R.id.tickerField1)).getText().toString().matches("\\d\\d:\\d\\d"));
		// Displaying child 1 before the click makes its item the one that opens.
		ticker.setDisplayedChild(1);
		ticker.performClick();
		assertTrue(AppHost.runUntil(() -> text(R.id.box_title).equals("Borsa in rialzo a fine seduta"), 10000));
	}

	@Test
	public void flashImageListsTheUltimoraChannel() {
		start();
		View flash = main.findViewById(R.id.flash24Image);
		// Only ACTION_DOWN is sent, and that alone switches the list.
		flash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(AppHost.runUntil(() -> rowTitles().equals(Arrays.asList("Chiuso il passo per valanghe", "Borsa in rialzo a fine seduta")), 10000));
		assertTrue(AppHost.runUntil(() -> text(R.id.box_title).equals("Chiuso il passo per valanghe"), 10000));
	}

	/** Touches the article, whose zoom controls then show, and presses one of them. */
	private void zoom(String button) throws Exception {
		View scroller = main.findViewById(R.id.box_scroller);
		// The touch is what shows the zoom controls, checked by isVisible below.
		scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// zoomButtonController is a private field of ShowBoxRssView, read by reflection from the
		// view under 7000.
		Field field = ShowBoxRssView.class.getDeclaredField("zoomButtonController");
		field.setAccessible(true);
		ZoomButtonsController zoom = (ZoomButtonsController) field.get(((ViewGroup) main.findViewById(7000)).getChildAt(0));
		assertTrue(zoom.isVisible());
		// The buttons are found by the framework's own ids in the android package, inside the
		// controls of the framework's ZoomButtonsController.
		zoom.getZoomControls().findViewById(Resources.getSystem().getIdentifier(button, "id", "android")).performClick();
	}

	@Test
	public void zoomChangesTheTextSizeAndKeepsIt() throws Exception {
		start();
		zoom("zoomIn");
		TextView description = (TextView) main.findViewById(R.id.box_description);
		// At the default density a point is one pixel, so one step from 16 gives 17 px. The
		// preference stores the size in points, 17, and the next article opens at it.
		assertEquals(17f, description.getTextSize(), 0.01);
		assertEquals(17f, PreferenceManager.getDefaultSharedPreferences(main).getFloat(ShowBoxRssView.DESCRIPTION_TEXT_SIZE_PREFS_LABEL, 0), 0.01);
		clickRow(1);
		assertTrue(AppHost.runUntil(() -> text(R.id.box_title).equals("Nuova linea del tram in centro"), 10000));
		assertEquals(17f, ((TextView) main.findViewById(R.id.box_description)).getTextSize(), 0.01);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void zoomStepsByAPointOnADenseScreen() throws Exception {
		start();
		TextView description = (TextView) main.findViewById(R.id.box_description);
		// 16 points are 32 pixels here
		zoom("zoomIn");
		// At xhdpi the scale is 2: one step up makes 17 pt, 34 px, and two steps down make 15 pt,
		// 30 px; the preference keeps 15, in points.
		assertEquals(34f, description.getTextSize(), 0.01);
		zoom("zoomOut");
		zoom("zoomOut");
		assertEquals(30f, description.getTextSize(), 0.01);
		assertEquals(15f, PreferenceManager.getDefaultSharedPreferences(main).getFloat(ShowBoxRssView.DESCRIPTION_TEXT_SIZE_PREFS_LABEL, 0), 0.01);
		clickRow(1);
		assertTrue(AppHost.runUntil(() -> text(R.id.box_title).equals("Nuova linea del tram in centro"), 10000));
		assertEquals(30f, ((TextView) main.findViewById(R.id.box_description)).getTextSize(), 0.01);
	}

	@Test
	public void anArticleArrivingAfterAnotherIsOpenedIsKeptForItsOwnItem() {
		start();
		RSSFeed feed = VIMAR_News.getRssRepo().getFeedByIdReverseOrder(100, 1);
		CurrentState.currentRssItem = feed.getItem(1);
		// Building the view for item 1 starts the fetch of its article from the item's link.
		TextView article = (TextView) new ShowBoxRssView(main, feed.getItem(1), main, feed.getItem(1).getLink()).findViewById(R.id.box_description);
		// another article is opened, as a list click does, before this one has arrived
		CurrentState.currentRssItem = feed.getItem(2);
		// The text that arrives still fills this view and is cached under item 1's id, though
		// currentRssItem now points at item 2.
		assertTrue(AppHost.runUntil(() -> article.getText().toString().startsWith("Il nuovo tram"), 10000));
		assertTrue(ArticleCache.getFromArticleCache(feed.getItem(1).getRssId()).startsWith("Il nuovo tram"));
	}

	private void addShownToFavourites() {
		// reset drops earlier dialogs, so getLatestAlertDialog returns the one this click opens.
		ShadowAlertDialog.reset();
		main.findViewById(R.id.addButton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.add_to_favourites_question), Shadows.shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 50 ms lets the insert and its toast follow the positive button.
		AppHost.run(50);
	}

	private List<String> favourites() {
		List<String> titles = new ArrayList<String>();
		for (RSSItem item : VIMAR_News.getRssRepo().getFeedByIdByFeedOrder(999).getAllItems())
			titles.add(item.getTitle());
		return titles;
	}

	@Test
	public void addsTheShownArticleToFavouritesOnce() {
		start();
		addShownToFavourites();
		assertEquals(string(R.string.added_to_favorites), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Neve in pianura, treni in ritardo"), favourites());
		ShadowAlertDialog.reset();
		main.findViewById(R.id.addButton).performClick();
		AppHost.run(50);
		// A second press opens no dialog and only toasts already_in_favorites.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(string(R.string.already_in_favorites), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesListOrToastWhenNone() {
		start();
		main.findViewById(R.id.favourites).performClick();
		AppHost.run(50);
		// With no favourites the button only shows the no_favorites toast.
		assertEquals(string(R.string.no_favorites), ShadowToast.getTextOfLatestToast());
		addShownToFavourites();
		topbar().getTextViewByLabel("ESTERI").performClick();
		assertTrue(AppHost.runUntil(() -> text(R.id.box_title).equals("Vertice sul clima, accordo raggiunto"), 10000));
		addShownToFavourites();
		main.findViewById(R.id.favourites).performClick();
		assertTrue(AppHost.runUntil(() -> rowTitles().size() == 2, 10000));
		assertTrue(rowTitles().containsAll(Arrays.asList("Neve in pianura, treni in ritardo", "Vertice sul clima, accordo raggiunto")));
		// The favourites list shows the upper-cased favourites label in the header and disables
		// addButton.
		assertEquals(string(R.string.favourites).toUpperCase(), text(R.id.lastUpdateChannel));
		assertFalse(main.findViewById(R.id.addButton).isEnabled());
	}

	private void showRow(int position, String title) {
		clickRow(position);
		assertTrue(AppHost.runUntil(() -> text(R.id.box_title).equals(title), 10000));
	}

	@Test
	public void organizeMovesAndDeletesFavourites() {
		start();
		// the start's full update ends with feed 999, whose refresh would reselect row 0
		assertTrue(AppHost.runUntil(this::fullUpdateDone, 30000));
		addShownToFavourites();
		showRow(1, "Nuova linea del tram in centro");
		addShownToFavourites();
		showRow(2, "Mercatini di Natale, record di visitatori");
		addShownToFavourites();
		main.findViewById(R.id.organizeButton).performClick();
		AppHost.run(100);
		List<String> before = rowTitles();
		// Organize mode lists the favourites in their stored order.
		assertEquals(favourites(), before);
		clickRow(1);
		AppHost.run(100);
		// Row 1 is selected, and button_up swaps it with row 0 both in the table and in the list.
		main.findViewById(R.id.button_up).performClick();
		AppHost.run(100);
		List<String> up = Arrays.asList(before.get(1), before.get(0), before.get(2));
		assertEquals(up, favourites());
		assertEquals(up, rowTitles());
		// the periodic refresh of the favourites keeps their order, which the clicks read
		Thread refreshed = main.rssFeedUpdater;
		makeFeedsStale();
		app.pause().resume();
		// A different thread object that has reached 999 proves a new full update ran after the
		// stale marks and the resume.
		assertTrue(AppHost.runUntil(() -> main.rssFeedUpdater != refreshed && fullUpdateDone(), 30000));
		AppHost.run(300);
		assertEquals(up, rowTitles());
		main.findViewById(R.id.button_down).performClick();
		// The selection follows the moved row, so from [b1,b0,b2] the two downs give [b0,b1,b2]
		// and then [b0,b2,b1].
		main.findViewById(R.id.button_down).performClick();
		AppHost.run(100);
		assertEquals(Arrays.asList(before.get(0), before.get(2), before.get(1)), favourites());
		main.findViewById(R.id.button_del).performClick();
		// The delete asks for confirmation, and the positive button removes the selected row,
		// leaving [b0,b2].
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		assertEquals(Arrays.asList(before.get(0), before.get(2)), favourites());
		assertEquals(favourites(), rowTitles());
		main.findViewById(R.id.button_end).performClick();
		AppHost.run(100);
		// button_end leaves organize mode: the ticker layout shows again and the list still holds
		// the favourites.
		assertEquals(View.VISIBLE, main.findViewById(R.id.flipperLayout).getVisibility());
		assertEquals(favourites(), rowTitles());
	}

	/** A message of the platform's service: 2 user changed, 3 status flag, 5 time changed. */
	private void platformSays(int what) {
		// Only what is set, and the message goes straight to manageMessage; 200 ms lets the views
		// update.
		Message message = Message.obtain();
		message.what = what;
		main.manageMessage(message);
		AppHost.run(200);
	}

	@Test
	public void editButtonsFollowTheUsersPermission() {
		start();
		addShownToFavourites();
		main.findViewById(R.id.organizeButton).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.flipperLayout).getVisibility());
		// The property is set only while message 2 is handled and cleared in finally, so no later
		// test sees it.
		System.setProperty("vimar.user", "2");
		try {
			platformSays(2);
		} finally {
			System.clearProperty("vimar.user");
		}
		// User 2 loses both edit buttons.
		assertEquals(View.GONE, main.findViewById(R.id.organizeButton).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.addButton).getVisibility());
		// organize mode is left for the first channel
		assertEquals(View.VISIBLE, main.findViewById(R.id.flipperLayout).getVisibility());
	}

	@Test
	public void platformMessagesRefreshStatusIconsAndClock() {
		start();
		assertEquals(View.GONE, main.findViewById(R.id.icon_state_door).getVisibility());
		// As with the user, the door flag is set only for the handling of message 3.
		System.setProperty("vimar.door", "true");
		try {
			platformSays(3);
		} finally {
			System.clearProperty("vimar.door");
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.icon_state_door).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.icon_state_mute).getVisibility());
		((TextView) main.findViewById(R.id.digitalclock)).setText("");
		// The clock was emptied first, so matching HH:MM proves message 5 rewrote it.
		platformSays(5);
		assertTrue(text(R.id.digitalclock).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void logoSendsTheAppToTheBackgroundAndSettingsBroadcast() {
		start();
		main.findViewById(R.id.logoImg).performClick();
		// The logo moves the task to the back, and onSettingsPressed sends the settings action as
		// the first broadcast.
		assertTrue(Shadows.shadowOf(main).isTaskMovedToBack());
		main.onSettingsPressed(null);
		assertEquals("it.velreria.vimar.action.ACTION_SETTINGS",
				Shadows.shadowOf(main.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	private static void edit(Path file, String from, String to) throws Exception {
		// Replaces every occurrence of the text and writes the file back as UTF-8.
		Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** The full update has run to its last feed, 999. */
	private boolean fullUpdateDone() {
		Thread updater = main.rssFeedUpdater;
		// The updater thread's name carries its feed id, and the full update ends with feed 999.
		return updater != null && updater.getName().equals("RssFeedUpdater_999") && !updater.isAlive();
	}

	private static void makeFeedsStale() {
		// last_update 0 makes every feed look out of date to the next update check.
		VIMAR_News.getRssRepo().getRepository().execSQL("UPDATE FeedUpdateTable SET last_update = 0");
	}

	@Test
	public void aSecondLaunchWhileAStaleChannelIsShownStarts() {
		start();
		// after the start's full update, with a row shown, which onResume asks for
		assertTrue(AppHost.runUntil(() -> fullUpdateDone() && CurrentState.currentSelectedItem != -1, 30000));
		makeFeedsStale();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("it.velreria.vimar.news");
		// A second activity over the same static state must place an article under 7000 within 30
		// s.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, intent).setup();
		try {
			assertTrue(AppHost.runUntil(() -> second.get().findViewById(7000) != null
					&& ((ViewGroup) second.get().findViewById(7000)).getChildCount() > 0, 30000));
		} finally {
			// Closing in finally waits out its updater even when the assertion fails.
			AppHost.close(second);
		}
	}

	private boolean updaterDone() {
		Thread updater = main.rssFeedUpdater;
		return updater != null && !updater.isAlive();
	}

	@Test
	public void staleFeedsCleanAndRefreshOnResume() throws Exception {
		AppHost.stopServer();
		// A writable copy replaces the sample data, so the feed files can be edited during the
		// test.
		Path data = AppHost.copyOfSampleData();
		AppHost.startServer(data);
		start();
		assertTrue(AppHost.runUntil(() -> updaterDone() && ((ViewGroup) main.findViewById(R.id.flipper)).getChildCount() > 0, 30000));
		AppHost.run(300);
		// Adds a new first item to the homepage feed and channel 104 to the channel list.
		edit(data.resolve("www.corriere.it/rss/homepage.xml"), "<item>", "<item><title>Chiusa la tangenziale</title></item>\n<item>");
		edit(data.resolve("demo.example/download/feeds/settings.xml"), "</feeds>",
				"<item id=\"104\" url=\"http://www.corriere.it/rss/cultura.xml\" vista=\"true\"><name>CULTURA</name></item></feeds>");
		RSSItem old = new RSSItem();
		old.setTitle("Notizia di tre giorni fa");
		// An item dated three days back, stored under the homepage url.
		old.setPubDate(Constants.programDateFormat.format(System.currentTimeMillis() - 3 * Constants.ONE_DAY));
		VIMAR_News.getRssRepo().insertRss(old, "http://www.corriere.it/rss/homepage.xml");
		VIMAR_News.getRssRepo().getRepository().execSQL("UPDATE FeedUpdateTable SET last_update = ?, last_clean = ?", new Object[] { 0, 0 });
		// Zeroing last_update, last_clean and last_feedcheck makes the resume refresh the feeds,
		// clean old items and re-read the list.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putLong("last_feedcheck", 0).commit();
		app.pause().resume();
		assertTrue(AppHost.runUntil(() -> rowTitles().contains("Chiusa la tangenziale"), 30000));
		assertTrue(AppHost.runUntil(() -> topbar().getAllTextViewLabels().contains("CULTURA"), 30000));
		// The three-day-old item is gone from feed 100 after the clean.
		assertTrue(VIMAR_News.getRssRepo().checkRss(old, 100) == false);
	}

	@Test
	public void launchExtrasRewriteTimeZonesAndSetTheReaderApp() throws Exception {
		String packageName = Constants.CORRIERE_APK_PACKAGE_NAME;
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("it.velreria.vimar.news")
				.putExtra("it.velreria.gmt", "-0300").putExtra("corriere_apk_package_name", "it.example.reader");
		// Built by hand instead of through launch() so the intent carries the extras, with
		// newProcess called as launch would.
		AppHost.newProcess();
		app = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = app.get();
		try {
			assertTrue(AppHost.runUntil(() -> text(R.id.box_description).length() > 0, 60000));
			// The extra overwrites the static CORRIERE_APK_PACKAGE_NAME, which the finally
			// restores for later tests.
			assertEquals("it.example.reader", Constants.CORRIERE_APK_PACKAGE_NAME);
			// the first item is served dated now in this zone; read as -0300 it lies later by this
			// zone's offset plus three hours
			long now = System.currentTimeMillis();
			// At a zone offset of 0 the stored date is now plus 3 h; at +0100 it is now plus 2 h
			// and 3 h, 5 h in all.
			long expected = now + 2L * TimeZone.getDefault().getOffset(now) + 3 * 3600 * 1000;
			long stored = Constants.programDateFormat.parse(VIMAR_News.getRssRepo().getSmallItemArrayByFeedId(100, 0).get(0).getPubDate()).getTime();
			// 120 s of tolerance covers the time from serving the item to this check.
			assertEquals(expected, stored, 120000);
		} finally {
			Constants.CORRIERE_APK_PACKAGE_NAME = packageName;
		}
	}
}
