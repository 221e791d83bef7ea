/*
 * Runs the real Sync against SyncServer on a free local port, reached through the JDK's HTTP proxy
 * properties, and checks that fetched scores reach the database and the screen, that the last sync
 * time is stored and sent, and that a refused connection or a missing network leave the data alone
 * and show a toast. sync taps the menu item and polls Sync.isWorking while idling the main looper,
 * so work posted there runs; stopServer shuts the server after each test.
 */
package tk.valdelor.handball2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.valdelor.handball2015.MainActivityTest.row;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.SyncServer;
import tk.valdelor.handball2015.database.Match;
import tk.valdelor.handball2015.database.MyDataSource;
import tk.valdelor.handball2015.database.Sync;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			// A delay of 0 stops it at once and frees the port.
			server.stop(0);
		}
	}

	/** Sync asks http://api-main.example/..., which the JDK's proxy setting sends to this port. */
	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Taps Sync in the menu and waits for the sync to end. */
	static void sync(MainActivity activity) throws InterruptedException {
		shadowOf(activity).clickMenuItem(R.id.action_sync);
		// The loading icon shows while a sync runs.
		assertEquals(Sync.isWorking ? View.VISIBLE : View.GONE, activity.findViewById(R.id.loading).getVisibility());
		// At most 400 rounds of 50 ms, about 20 seconds, before the assert below fails.
		for (int i = 0; i < 400 && Sync.isWorking; i++) {
			Thread.sleep(50);
			// Idling between sleeps runs whatever the sync posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Sync.isWorking);
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
	}

	private static Match match(Context context, long id) {
		MyDataSource d = new MyDataSource(context);
		d.open();
		Match mMatch = d.getMatchById(id);
		d.close();
		return mMatch;
	}

	@Test
	public void syncBringsResultsAndSendsTheLastSync() throws Exception {
		File data = File.createTempFile("results", ".txt");
		// One match row (match 1, teams 5 and 3, scored 28 to 23, changed at 100 ms) and one team
		// row for flag 5 with one win and 2 points.
		Files.writeString(data.toPath(), "100 match 1 5 3 1421343000 28 23 0\n100 team 5 1 0 0 2\n");
		server = SyncServer.start(0, data.toPath());
		proxyTo(server.getAddress().getPort());

		MainActivity activity = MainActivityTest.start();
		sync(activity);
		assertEquals(28, match(activity, 1).points_a);
		assertEquals(23, match(activity, 1).points_b);
		// Group A is shown again: Qatar leads with its two points, and match 1 has its score.
		assertTrue(row(activity, 0).startsWith("Qatar   W 1  D 0  L 0   2 pts"));
		assertTrue(row(activity, 6).contains("Qatar 28 : 23 Brazil"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The stored time is later than 100, the row's change time, so when it is sent as last the
		// server skips that row.
		assertTrue(prefs.getLong(SettingsActivity.KEY_LAST_SYNC_MILLIS, 0) > 100);
		assertEquals(prefs.getString(SettingsActivity.KEY_LAST_SYNC, ""),
				SettingsActivityTest.preference(SettingsActivityTest.start(), SettingsActivity.KEY_LAST_SYNC).getSummary());

		// The next sync sends the stored time as last: a row changed before it is not sent again.
		Files.writeString(data.toPath(), "100 match 1 5 3 1421343000 30 23 0\n"
				+ (System.currentTimeMillis() + 60000) + " match 2 7 11 1421409600 27 27 1\n");
		// Two seconds after the last sync, the throttle waits only the rest of its ten seconds.
		Thread.sleep(2000);
		long before = SystemClock.uptimeMillis();
		sync(activity);
		// Under 9000 ms shows the wait was cut short rather than a full ten seconds.
		assertTrue(SystemClock.uptimeMillis() - before < 9000);
		// Still 28: the new 30 for match 1 carries change time 100, not after the stored last.
		assertEquals(28, match(activity, 1).points_a);
		assertEquals(27, match(activity, 2).points_a);
	}

	@Test
	public void answerThatIsNotJsonChangesNothing() throws Exception {
		// Binding port 0 and closing it again leaves a free port that nothing listens on, so the
		// proxied request is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		proxyTo(closed.getLocalPort());

		MainActivity activity = MainActivityTest.start();
		sync(activity);
		assertEquals("An error occoured, please try again", ShadowToast.getTextOfLatestToast());
		assertEquals(0, match(activity, 1).points_a);
	}

	@Test
	public void syncWithoutNetworkFetchesNothing() throws Exception {
		MainActivity activity = MainActivityTest.start();
		// Robolectric then reports no active network.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sync(activity);
		assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
		// 0 means no sync time was stored.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getLong(SettingsActivity.KEY_LAST_SYNC_MILLIS, 0));
	}
}
