/*
 * Two tests of views and helpers used outside MainActivity's own flow. The first serves a copy of
 * the sample data with today's front-page image and an installable package added. It then builds
 * an AdvView and takes its touch through the reader app's states: not installed, so a page is
 * offered; an apk URL, so it downloads; downloaded, so its install is offered; installed, so it
 * launches. The second test builds BannerView, both horizontal menus, several GenericUtils helpers
 * and TimeDisplayer on a plain Activity. tearDown runs in both, although the second never launches
 * the app or starts a server.
 */
package it.velreria.vimar.news;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.velreria.vimar.news.activities.MainActivity;
import it.velreria.vimar.news.cache.ImagesCache;
import it.velreria.vimar.news.layouts.AdvView;
import it.velreria.vimar.news.tasks.TimeDisplayer;
import it.velreria.vimar.news.utils.Constants;
import it.velreria.vimar.news.utils.GenericUtils;
import it.velreria.vimar.news.views.BannerView;
import it.velreria.vimar.news.views.HorizontalMenu;
import it.velreria.vimar.news.views.HorizontalMenuOld;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The front-page panel and the other public views and helpers, through their own calls. */
@RunWith(RobolectricTestRunner.class)
public class PublicViewsTest {

	private ActivityController<MainActivity> app;

	@After
	public void tearDown() {
		AppHost.close(app);
		AppHost.stopServer();
	}

	/**
	 * Sends only an ACTION_DOWN to the panel's first child, with no UP; the tests rely on the
	 * panel acting on the DOWN alone.
	 */
	private static void touch(AdvView panel) {
		panel.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void frontPageShowsTodaysPageAndOpensTheReaderApp() throws Exception {
		Path data = AppHost.copyOfSampleData();
		// The file name uses the same date format as the app's request for today's page, so it
		// matches only on the day the test runs. A copy of neve.jpg serves as the page.
		Path page = data.resolve("mobile.corriere.it/primapagina/" + Constants.todayImgFormat.format(new Date()) + "_small.jpg");
		Files.createDirectories(page.getParent());
		Files.copy(data.resolve("images.corriere.it/foto/neve.jpg"), page);
		Files.createDirectories(data.resolve("www.corriere.it/tablet"));
		// an installable package: the app's own resource package carries a manifest
		Files.copy(Paths.get("target/resources.ap_"), data.resolve("www.corriere.it/tablet/reader.apk"));
		AppHost.startServer(data);
		app = AppHost.launch();
		MainActivity main = app.get();
		AppHost.runUntil(() -> main.findViewById(7101) != null, 20000);

		AdvView panel = new AdvView(main, main);
		ImageView front = (ImageView) panel.findViewById(R.id.advPage);
		// The view first shows the wait placeholder. Waiting until that changes, then checking it
		// is not the error image, shows the served page was fetched and decoded.
		assertTrue(AppHost.runUntil(() -> ((BitmapDrawable) front.getDrawable()).getBitmap() != ImagesCache.errorWaitImgBig, 10000));
		assertNotSame(ImagesCache.errorImgBig, ((BitmapDrawable) front.getDrawable()).getBitmap());

		// CORRIERE_APK_URL is a mutable static shared by the whole JVM, so it is saved here and
		// restored in finally for later tests.
		String url = Constants.CORRIERE_APK_URL;
		try {
			// not installed: offers the page where it can be had
			touch(panel);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(main.getString(R.string.app_not_installed_title), Shadows.shadowOf(offer).getTitle().toString());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.run(50);
			// The positive button opens the unchanged URL as the started intent's data.
			assertEquals(url, Shadows.shadowOf(main).getNextStartedActivity().getDataString());

			// an apk link: downloads it
			Constants.CORRIERE_APK_URL = "http://www.corriere.it/tablet/reader.apk";
			touch(panel);
			assertEquals(main.getString(R.string.download_dialog), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// The download is expected in the app's files dir as reader.apk. It is complete when
			// its length equals the source file's, polled for up to 10 s.
			File apk = new File(main.getFilesDir(), "reader.apk");
			long size = Files.size(Paths.get("target/resources.ap_"));
			assertTrue(AppHost.runUntil(() -> apk.length() == size, 10000));
			// downloaded: offers its install
			touch(panel);
			AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(main.getString(R.string.app_install_title), Shadows.shadowOf(install).getTitle().toString());
			// The neutral button starts the install, with an intent typed as an Android package
			// archive.
			install.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			AppHost.run(50);
			assertEquals("application/vnd.android.package-archive", Shadows.shadowOf(main).getNextStartedActivity().getType());

			// installed: launches it
			PackageInfo reader = new PackageInfo();
			// Registering only the package name with the shadow package manager is enough to
			// switch the panel to launching CORRIERE_APK_CLASS_NAME.
			reader.packageName = Constants.CORRIERE_APK_PACKAGE_NAME;
			Shadows.shadowOf(main.getPackageManager()).installPackage(reader);
			touch(panel);
			Intent launched = Shadows.shadowOf(main).getNextStartedActivity();
			assertEquals(Constants.CORRIERE_APK_CLASS_NAME, launched.getComponent().getClassName());
		} finally {
			Constants.CORRIERE_APK_URL = url;
		}
	}

	@Test
	public void bannerClockMenuAndUtilities() throws Exception {
		// A bare Activity hosts these views, so none of MainActivity's setup runs.
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = screen.get();

		BannerView banner = new BannerView(activity, "http://banner.example/a.html");
		// The shadow lookup shows BannerView is a WebView. Its shadow records the last loadUrl, so
		// the constructor and updateUrl are both seen to load at once.
		assertEquals("http://banner.example/a.html", Shadows.shadowOf(banner).getLastLoadedUrl());
		banner.updateUrl("http://banner.example/b.html");
		assertEquals("http://banner.example/b.html", Shadows.shadowOf(banner).getLastLoadedUrl());

		HorizontalMenuOld menu = new HorizontalMenuOld(activity, new ArrayList<String>(Arrays.asList("UNO", "DUE")));
		// A one-element array lets the anonymous listener write the index back.
		int[] selected = { -1 };
		menu.setOnItemSelectionListener(new HorizontalMenuOld.OnItemSelectionListener() {
			public void itemSelectionEvent(LinearLayout viewContain, TextView label, int index) {
				selected[0] = index;
			}
		});
		// Selecting by label fires the listener with that label's index: "DUE" is at index 1.
		menu.setSelected("DUE");
		assertEquals(1, selected[0]);
		// The label at index 1 carries id 101.
		assertEquals(101, menu.getTextViewByIndex(1).getId());
		menu.updateLabel("DUE", "TRE");
		assertEquals(Arrays.asList("UNO", "TRE"), menu.getAllTextViewLabels());
		// inflated from a layout, with no listener set
		HorizontalMenu inflated = new HorizontalMenu(activity, (AttributeSet) null);
		inflated.setNewLabelsList(new ArrayList<String>(Arrays.asList("UNO")));
		// With no listener set, the touch and click must not throw; nothing else is asserted.
		inflated.getTextViewByIndex(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		inflated.getTextViewByIndex(0).performClick();

		assertEquals("Roma", GenericUtils.normalizeCase("rOMA"));
		// Six characters cut to 3 keep "abc", and the flag adds "..."; null gives "".
		assertEquals("abc...", GenericUtils.cutString("abcdef", 3, true));
		assertEquals("", GenericUtils.cutString(null, 3, true));
		// The HTML grave entities become the accented letters è and ì.
		assertEquals("perch\u00e8 cos\u00ec", GenericUtils.graveCharacterCorrector("perch&egrave; cos&igrave;"));
		// Scales to exactly the target size, 100×50 to 40×20. A null bitmap gives null.
		Bitmap resized = GenericUtils.resizeImage(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 40, 20);
		assertEquals(40, resized.getWidth());
		assertEquals(20, resized.getHeight());
		assertNull(GenericUtils.resizeImage(null, 40, 20));
		// A round trip through the byte array keeps the 40-pixel width.
		Bitmap back = GenericUtils.getByteArrayAsBitmap(GenericUtils.getBitmapAsByteArray(resized));
		assertEquals(40, back.getWidth());
		try {
			// A read error must reach the caller as IOException, not be swallowed.
			GenericUtils.CopyStream(new java.io.InputStream() {
				public int read() throws java.io.IOException {
					throw new java.io.IOException("read error");
				}
			}, new java.io.ByteArrayOutputStream());
			fail("a failed copy is reported");
		} catch (java.io.IOException expected) {
		}

		// Taken before the clock starts, so the timer is found as a new thread whose name starts
		// "Timer-", the prefix java.util.Timer gives its unnamed threads.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		TextView clock = new TextView(activity);
		activity.setContentView(clock);
		new TimeDisplayer(clock).timeTimerTask();
		// The clock must show two digits, a colon and two digits.
		assertTrue(AppHost.runUntil(() -> clock.getText().toString().matches("\\d\\d:\\d\\d"), 5000));
		// get() throws when no such new thread exists, so the timer must have started.
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")).findFirst().get();
		// the clock's screen is closed: its timer ends
		screen.pause().stop().destroy();
		// After destroy, the timer thread must end within 5 s.
		assertTrue(AppHost.runUntil(() -> !timer.isAlive(), 5000));
	}
}
