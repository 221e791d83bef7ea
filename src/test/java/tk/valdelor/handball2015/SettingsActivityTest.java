/*
 * Drives SettingsActivity under Robolectric by tapping preference rows in its list and checks the
 * last sync summary, the share chooser and the rate link. tap finds a row by its preference key,
 * so a test needs only the key; start runs a new activity through its whole lifecycle, so each
 * call reads the stored preferences afresh.
 */
package tk.valdelor.handball2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@SuppressWarnings("deprecation")
	static Preference preference(SettingsActivity activity, String key) {
		// findPreference is deprecated along with PreferenceActivity's own preference methods,
		// hence the suppression.
		return activity.findPreference(key);
	}

	/** Taps the preference's row, as a user does. */
	static void tap(SettingsActivity activity, String key) {
		for (int i = 0; i < activity.getListView().getCount(); i++) {
			// The loop does not stop at a match, so each row with that key is clicked.
			if (key.equals(((Preference) activity.getListView().getItemAtPosition(i)).getKey())) {
				activity.getListView().performItemClick(null, i, i);
			}
		}
	}

	static SettingsActivity start() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void lastSyncSummaryShowsNotSyncedUntilASyncIsStored() {
		// With nothing stored, the summary falls back to the not_synced string.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_synced),
				preference(start(), SettingsActivity.KEY_LAST_SYNC).getSummary());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(SettingsActivity.KEY_LAST_SYNC, "2015-01-15 18:00:00").commit();
		// A new activity is started so the stored string is read when it is created.
		assertEquals("2015-01-15 18:00:00", preference(start(), SettingsActivity.KEY_LAST_SYNC).getSummary());
	}

	@Test
	public void shareStartsAChooserWithTheStoreLink() {
		SettingsActivity activity = start();
		tap(activity, SettingsActivity.KEY_SHARE);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only the end of the text is checked, so any words before the link pass.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.play_store_link)));
	}

	@Test
	public void rateOpensTheMarketOrElseTheWebLink() {
		SettingsActivity activity = start();
		tap(activity, SettingsActivity.KEY_RATE);
		// Without activity checking, Robolectric records the market intent even though no app
		// handles it.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.play_store_rate)), market.getData());

		// With activities checked, only a browser takes the web link and no app the market URI.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
		browser.addDataScheme("https");
		browser.addCategory(Intent.CATEGORY_DEFAULT);
		// A made-up browser registered with an https VIEW filter, so only the web link resolves.
		ComponentName component = new ComponentName("browser", "browser.Browser");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, browser);
		tap(activity, SettingsActivity.KEY_RATE);
		assertEquals(Uri.parse(activity.getString(R.string.play_store_link)),
				shadowOf(activity).getNextStartedActivity().getData());
	}
}
