/*
 * Builds the settings screen from the preferences resource and wires its entries to actions. It
 * shows the stored last-sync text as a summary and opens share and store-rating screens on click.
 * It also keeps scheduled reminders in step with the reminder checkbox and the lead-time value,
 * using RemindersManager. The key constants are public, so other classes can reach the same stored
 * values.
 */
package tk.valdelor.handball2015;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

	public static final String KEY_LAST_SYNC = "key_last_sync";
	public static final String KEY_LAST_SYNC_MILLIS = "key_last_sync_millis";
	public static final String KEY_SHARE = "key_share";
	public static final String KEY_RATE = "key_rate";
	public static final String KEY_ENABLE_REMINDERS = "key_enable_reminders";
	public static final String KEY_MIN_AHEAD = "key_min_ahead";
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the findPreference lookups below, because they only find entries
		// defined in this resource.
		this.addPreferencesFromResource(R.xml.preferences);
		
		// Fill stats info
		// Last sync
		EditTextPreference last_sync = (EditTextPreference) findPreference(KEY_LAST_SYNC);
		
		String result = last_sync.getText();
		// Any text shorter than two characters, such as an empty string, shows the not-synced
		// message instead of the stored value.
		if(result.length()<2){
			last_sync.setSummary(getResources().getString(R.string.not_synced));
		}else{
			last_sync.setSummary(result);
		}
		
		// Share
		Preference share = findPreference(KEY_SHARE);
		
		share.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + getString(R.string.play_store_link));
				// The chooser asks the user which app to share with on every click, instead of
				// using a remembered default.
				startActivity(Intent.createChooser(sendIntent, "Share with your friends!"));
				// Returning false leaves the click unhandled, so the preference's default click
				// handling still runs.
				return false;
			}
		});
		
		// Rate
		Preference rate = findPreference(KEY_RATE);
		
		rate.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Uri uri = Uri.parse(getString(R.string.play_store_rate));
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// If no installed app handles the store URI, ActivityNotFoundException is thrown
				// and the web store link opens instead.
				try {
				    startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
				    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.play_store_link))));
				}
				return false;
			}
		});
		
		CheckBoxPreference enable_reminders = (CheckBoxPreference) findPreference(KEY_ENABLE_REMINDERS);
		enable_reminders.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference pref, Object obj) {
				// Only Boolean values have an effect: true schedules every reminder and false
				// cancels them all.
				if(obj instanceof Boolean){
					if((Boolean) obj == true){
						RemindersManager.setAll(getApplicationContext());
					}else{
						RemindersManager.cancelAll(getApplicationContext());
					}
				}				
				// Returning true lets the checkbox store its new checked state.
				return true;
			}
		});
		
		Preference min_ahead = findPreference(KEY_MIN_AHEAD);
		min_ahead.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference pref, Object obj) {
				
				// Any change to the lead time cancels and re-creates every reminder, whether or
				// not reminders are enabled. The new lead time is stored first, because this runs
				// before the preference saves it and setAll reads it.
				pref.getSharedPreferences().edit().putString(pref.getKey(), (String) obj).commit();
				// Cancelling first clears reminders set with the old lead time before setAll
				// schedules them again.
				RemindersManager.cancelAll(getApplicationContext());
				RemindersManager.setAll(getApplicationContext());
				
				// Returning true lets the preference store the value as well, writing the same
				// string a second time.
				return true;
			}
		});

	}

}
