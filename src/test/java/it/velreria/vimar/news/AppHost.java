/*
 * Sets up the host around each Robolectric run. It points the JVM's http proxy properties at a
 * NewsServer serving files from a data directory, or at a dead loopback port. It also resets the
 * app's static caches and CurrentState before a launch, and turns the main looper in short steps
 * so that posts from the app's background threads get run. startServer and stopServer pair around
 * a test through the shared static server field. launch calls newProcess before building the
 * activity, and close waits for the activity's updater thread before pausing, stopping and
 * destroying it.
 */
package it.velreria.vimar.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import it.velreria.vimar.news.RSS.RSSItem;
import it.velreria.vimar.news.activities.MainActivity;
import it.velreria.vimar.news.cache.ArticleCache;
import it.velreria.vimar.news.cache.ImagesCache;
import it.velreria.vimar.news.navigation.CurrentState;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import newsserver.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a run: the news servers' stand-in behind the JVM's proxy setting, the
 * launcher intent, and the main looper turned while the app's threads work.
 */
public final class AppHost {

	/**
	 * A relative path, resolved against the working directory the tests run in.
	 */
	public static final Path SAMPLE_DATA = Paths.get("stubs/data");
	private static NewsServer server;

	private AppHost() {
	}

	/** A copy of the sample data that a test may change. */
	public static Path copyOfSampleData() throws IOException {
		Path copy = Files.createTempDirectory("news-data");
		try (Stream<Path> files = Files.walk(SAMPLE_DATA)) {
			// Only regular files are copied, and their directories are made from each file's
			// parent, so empty directories are not reproduced.
			for (Path file : (Iterable<Path>) files::iterator)
				if (Files.isRegularFile(file)) {
					Path target = copy.resolve(SAMPLE_DATA.relativize(file).toString());
					Files.createDirectories(target.getParent());
					Files.copy(file, target);
				}
		}
		return copy;
	}

	public static void startServer(Path data) throws IOException {
		// Port 0 lets the server take a free port, which getPort reads back for the proxy setting.
		server = new NewsServer(0, data);
		// Java's HttpURLConnection honours http.proxyHost and http.proxyPort, so plain http
		// requests for any host reach this local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Points the proxy setting at a loopback port where nothing listens. */
	public static void noServer() throws IOException {
		// The port is bound only inside the try, so once the socket closes nothing listens there
		// and connections are refused, while the property keeps the number.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	public static void stopServer() {
		if (server != null)
			server.stop();
		server = null;
		// Clearing both properties sends later connections direct again.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Starts MainActivity as the launcher does, in what stands for a new process. */
	public static ActivityController<MainActivity> launch() {
		newProcess();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("it.velreria.vimar.news");
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** The app's static caches and state start empty, as in a new process. */
	public static void newProcess() {
		ArticleCache.clearArticleCache();
		ImagesCache.clearImageCache();
		// -1 stands for no selected item and no current feed.
		CurrentState.currentSelectedItem = -1;
		CurrentState.currentRepoFeedId = -1;
		CurrentState.currentRepoFeedLabel = null;
		CurrentState.currentRssItem = new RSSItem();
	}

	/** Turns the main looper until the condition holds; false once the bound has passed. */
	public static boolean runUntil(BooleanSupplier condition, long boundMillis) {
		// The bound is wall-clock time. Each turn idles the looper's clock by 20 ms, running the
		// tasks that fall due, then sleeps 10 ms of real time so the worker threads can progress.
		long end = System.currentTimeMillis() + boundMillis;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return true;
			// The condition is tested before the deadline, so one that becomes true on the last
			// turn still counts as success.
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
	}

	public static void run(long millis) {
		// A condition that never holds turns the looper for the whole duration.
		runUntil(() -> false, millis);
	}

	/** Leaves the activity as the platform does: finish, then pause, stop and destroy. */
	public static void close(ActivityController<? extends Activity> controller) {
		if (controller == null)
			return;
		Activity activity = controller.get();
		activity.finish();
		// the work already under way ends on the living activity
		if (activity instanceof MainActivity) {
			// The thread is read once, so runUntil keeps watching this one even if the field is
			// later replaced.
			Thread updater = ((MainActivity) activity).rssFeedUpdater;
			runUntil(() -> updater == null || !updater.isAlive(), 10000);
		}
		// The looper runs for another 300 ms after the updater ends, so the messages it queued are
		// handled before the activity is paused.
		run(300);
		controller.pause().stop().destroy();
		run(100);
	}
}
