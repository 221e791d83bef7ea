package tk.valdelor.handball2015;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import tk.valdelor.handball2015.database.Match;
import tk.valdelor.handball2015.database.MyDataSource;

/**
 * Sets and cancels the alarms that remind of favourite matches, SettingsActivity.KEY_MIN_AHEAD
 * minutes before they start. ReminderReceiver posts the notification when one fires.
 */
public class RemindersManager {

	/**
	 * @param start the match's start in seconds since the epoch, as Match.date holds it
	 */
	public static void setSingle(Context context, int match_id, long start){
		String min_ahead = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(SettingsActivity.KEY_MIN_AHEAD, "15");
		long at = (start - Long.parseLong(min_ahead) * 60) * 1000;
		// A reminder whose time has passed is not set.
		if(at > System.currentTimeMillis()){
			getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, at, getIntent(context, match_id));
		}
	}

	public static void cancelSingle(Context context, int match_id){
		getAlarmManager(context).cancel(getIntent(context, match_id));
	}

	public static void setAll(Context context){
		MyDataSource d = new MyDataSource(context);
		d.open();
		for(Match mMatch : d.getMatches(d.getFavourites())){
			setSingle(context, (int) mMatch.id, mMatch.date);
		}
		d.close();
	}

	public static void cancelAll(Context context){
		MyDataSource d = new MyDataSource(context);
		d.open();
		for(int match_id : d.getFavourites()){
			cancelSingle(context, match_id);
		}
		d.close();
	}

	private static AlarmManager getAlarmManager(Context context){
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * The same match id gives an equal PendingIntent, so cancelSingle finds what setSingle set.
	 */
	private static PendingIntent getIntent(Context context, int match_id){
		Intent intent = new Intent(context, ReminderReceiver.class);
		intent.putExtra(ReminderReceiver.EXTRA_MATCH_ID, match_id);
		return PendingIntent.getBroadcast(context, match_id, intent, PendingIntent.FLAG_IMMUTABLE);
	}
}
