/*
 * Starts the sample-data server, launches MainActivity and turns the looper until the article
 * panel's description has text (up to 60 s) and the ticker flipper has children (up to 30 s). It
 * then prints the clock, date, top-bar labels, list rows, ticker entries and article fields to
 * standard output. The server is stopped in finally, so it stops even when the launch or a wait
 * throws. The activity is closed only when every step succeeds.
 */
package it.velreria.vimar.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import it.velreria.vimar.news.activities.MainActivity;
import it.velreria.vimar.news.views.HorizontalMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the news servers' stand-in on a free loopback port, the proxy setting pointed at it,
 * the app launched under Robolectric as the platform does, the main looper turned until the first
 * article is shown, and what the screen shows printed. Run by the README's start command; its
 * name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsLauncher {

	@Test
	public void launch() throws Exception {
		AppHost.startServer(AppHost.SAMPLE_DATA);
		try {
			ActivityController<MainActivity> app = AppHost.launch();
			MainActivity main = app.get();
			// A timeout here does not end the run: shown only marks the article heading printed
			// below with "(not shown in time)".
			boolean shown = AppHost.runUntil(() -> text(main, R.id.box_description).length() > 0, 60000);
			// The result is ignored; an empty flipper just prints no ticker rows.
			AppHost.runUntil(() -> ((ViewFlipper) main.findViewById(R.id.flipper)).getChildCount() > 0, 30000);

			System.out.println("== clock: " + text(main, R.id.digitalclock) + "  date: " + text(main, R.id.date));
			// The main screen's top bar is found as the HorizontalMenu under id 7101, the same
			// lookup the other tests use.
			HorizontalMenu topbar = (HorizontalMenu) main.findViewById(7101);
			System.out.println("== top bar: " + topbar.getAllTextViewLabels());
			System.out.println("== list: " + text(main, R.id.lastUpdateChannel) + " " + text(main, R.id.lastUpdateDay) + " " + text(main, R.id.lastUpdateTime));
			ListView list = (ListView) main.findViewById(R.id.listItems);
			// A ListView's children are only the rows currently laid out, so adapter items beyond
			// the visible ones are not printed.
			for (int i = 0; i < list.getChildCount(); i++)
				System.out.println("   " + texts(list.getChildAt(i)));
			ViewFlipper ticker = (ViewFlipper) main.findViewById(R.id.flipper);
			System.out.println("== ticker:");
			for (int i = 0; i < ticker.getChildCount(); i++)
				System.out.println("   " + texts(ticker.getChildAt(i)));
			System.out.println("== article" + (shown ? "" : " (not shown in time)") + ":");
			System.out.println("   " + text(main, R.id.box_pubdate) + " | " + text(main, R.id.box_category));
			System.out.println("   " + text(main, R.id.box_title));
			System.out.println("   " + text(main, R.id.box_description).trim().replace("\n", "\n   "));
			AppHost.close(app);
		} finally {
			AppHost.stopServer();
		}
	}

	/**
	 * Gives "" when the id is not in the current layout, so a missing view prints as empty instead
	 * of failing; a view of another type throws ClassCastException.
	 */
	private static String text(MainActivity main, int id) {
		TextView view = (TextView) main.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	/**
	 * Walks the tree depth first. A TextView gives its own text, even when empty. A group joins
	 * the non-empty texts of its descendants with " | ", so empty children add no doubled
	 * separators. Any other view gives "". Example: a row holding a TextView "10:30", an ImageView
	 * and a TextView "Titolo" gives "10:30 | Titolo".
	 */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = texts(((ViewGroup) view).getChildAt(i));
				if (!t.isEmpty())
					sb.append(sb.length() > 0 ? " | " : "").append(t);
			}
		return sb.toString();
	}
}
