/*
 * Two starts before anything has been fetched. Opening PreferencesActivity before the app has ever
 * run shows an alert titled application_not_initialized. Launching MainActivity with no news
 * server still builds the top bar, with no labels, fills the clock as HH:mm, and shows the
 * organize and add buttons for the default user. tearDown stops the server even in tests that
 * never started one.
 */
package it.velreria.vimar.news;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import it.velreria.vimar.news.activities.MainActivity;
import it.velreria.vimar.news.activities.PreferencesActivity;
import it.velreria.vimar.news.views.HorizontalMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The two starts that the platform calls, before anything has been fetched. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		AppHost.stopServer();
	}

	@Test
	public void optionsBeforeFirstRunSayNotInitialized() {
		Robolectric.buildActivity(PreferencesActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.application_not_initialized),
				org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void mainScreenOpensWithNoServer() throws Exception {
		AppHost.noServer();
		ActivityController<MainActivity> app = AppHost.launch();
		MainActivity main = app.get();
		assertTrue(AppHost.runUntil(() -> main.findViewById(7101) != null, 20000));
		assertTrue(((TextView) main.findViewById(R.id.digitalclock)).getText().toString().matches("\\d\\d:\\d\\d"));
		// With no server, no channel is known, so the bar exists but is empty.
		assertTrue(((HorizontalMenu) main.findViewById(7101)).getAllTextViewLabels().isEmpty());
		// the logged-in user of the platform stand-in has EDIT_NEWS
		assertEquals(View.VISIBLE, main.findViewById(R.id.organizeButton).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.addButton).getVisibility());
		AppHost.close(app);
	}
}
