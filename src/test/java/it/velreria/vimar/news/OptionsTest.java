/*
 * Each test starts the sample server, launches MainActivity and waits up to 60 s for the article
 * title view. It then drives PreferencesActivity in one of two ways: from the intent that the
 * settings button starts for a result, or built directly, as when the platform opens it. tap
 * clicks a channel's row through the list, so the screen's own handling decides, and reports
 * whether the checkbox really changed. tearDown closes whatever app holds at the end, which is why
 * a test that relaunches assigns app again.
 */
package it.velreria.vimar.news;

import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import it.velreria.vimar.news.activities.MainActivity;
import it.velreria.vimar.news.activities.PreferencesActivity;
import it.velreria.vimar.news.views.HorizontalMenu;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options screen, opened from the main screen or by the platform. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	/**
	 * Reassigned by the relaunching test, so tearDown closes the second launch and not the one
	 * already closed.
	 */
	private ActivityController<MainActivity> app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer(AppHost.SAMPLE_DATA);
		app = AppHost.launch();
		main = app.get();
		assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.box_title) != null, 60000));
	}

	@After
	public void tearDown() {
		AppHost.close(app);
		AppHost.stopServer();
	}

	/**
	 * Looked up on each call, so it follows main after a test replaces it.
	 */
	private HorizontalMenu topbar() {
		return (HorizontalMenu) main.findViewById(7101);
	}

	/** Ticks or unticks a channel as a tap on its row does; false when the screen refused. */
	private static boolean tap(PreferencesActivity options, String feedId) {
		PreferenceScreen root = options.getPreferenceScreen();
		CheckBoxPreference channel = (CheckBoxPreference) root.findPreference(feedId);
		boolean before = channel.isChecked();
		ListView list = options.getListView();
		// The row is found by identity in the root adapter, and its position is offset by the
		// list's header count because performItemClick counts headers too. A channel missing from
		// the adapter is never clicked, so tap returns false. An unknown key gives a null
		// preference, and isChecked then throws.
		for (int i = 0; i < root.getRootAdapter().getCount(); i++)
			if (root.getRootAdapter().getItem(i) == channel)
				list.performItemClick(null, i + list.getHeaderViewsCount(), i);
		// Compared with the earlier state, a click that leaves the box as it was counts as a
		// refusal.
		return channel.isChecked() != before;
	}

	/**
	 * Built with no intent extras, as the platform would open it, and given a short AppHost.run
	 * before it is used.
	 */
	private static PreferencesActivity openDirectly() {
		PreferencesActivity options = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		AppHost.run(100);
		return options;
	}

	@Test
	public void untickedChannelLeavesTheTopBarOnReturn() {
		main.findViewById(R.id.settingsButton).performClick();
		// Robolectric records the start instead of performing it, so the options screen is built
		// from that same intent. The for_main extra must be true.
		ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertTrue(started.intent.getBooleanExtra("for_main", false));
		PreferencesActivity options = Robolectric.buildActivity(PreferencesActivity.class, started.intent).setup().get();
		AppHost.run(100);
		PreferenceScreen root = options.getPreferenceScreen();
		// The last preference is the info group, and its first entry's title is the version label
		// followed by " 1.0".
		PreferenceGroup info = (PreferenceGroup) root.getPreference(root.getPreferenceCount() - 1);
		assertEquals(options.getString(R.string.version) + " 1.0", info.getPreference(0).getTitle().toString());
		// Channel 101 starts ticked, and unticking it is accepted.
		assertTrue(tap(options, "101"));
		// the Back bar
		((HorizontalMenu) options.findViewById(100)).getTextViewByIndex(0).performClick();
		// The Back bar only exists when the screen is opened for the main screen; opened directly,
		// id 100 is absent.
		assertTrue(options.isFinishing());
		// Results are not passed between separately built activities, so the result code and
		// intent are delivered to main by hand. Only then does the top bar lose the unticked
		// channel.
		Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(options).getResultCode(),
				Shadows.shadowOf(options).getResultIntent());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(options).getResultCode());
		assertEquals(Arrays.asList("PRIMO PIANO", "FLASHNEWS 24"), topbar().getAllTextViewLabels());
	}

	@Test
	public void channelHiddenByThePlatformsOptionsStaysOffTheNextStart() {
		// Main is closed first, so no screen waits for a result and the change must persist on its
		// own until the next launch.
		AppHost.close(app);
		PreferencesActivity options = openDirectly();
		assertNull(options.findViewById(100));
		assertTrue(tap(options, "102"));
		options.finish();
		app = AppHost.launch();
		main = app.get();
		assertTrue(AppHost.runUntil(() -> main.findViewById(7101) != null, 20000));
		// The two label lists imply three sample channels: 100 PRIMO PIANO, 101 ESTERI and 102
		// FLASHNEWS 24. Hiding one leaves the other two.
		assertEquals(Arrays.asList("PRIMO PIANO", "ESTERI"), topbar().getAllTextViewLabels());
	}

	@Test
	public void refusesToHideTheOpeningChannelOrTheLastOne() {
		PreferencesActivity options = openDirectly();
		assertFalse(tap(options, "100"));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		ListPreference opening = (ListPreference) options.getPreferenceScreen().findPreference("preferita");
		// The listener is called, then setValue is applied by hand, the same order a
		// ListPreference follows on a pick: the value is stored only when the listener returns
		// true.
		assertTrue(opening.getOnPreferenceChangeListener().onPreferenceChange(opening, "999"));
		opening.setValue("999");
		assertTrue(tap(options, "100"));
		assertTrue(tap(options, "101"));
		ShadowAlertDialog.reset();
		assertFalse(tap(options, "102"));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
