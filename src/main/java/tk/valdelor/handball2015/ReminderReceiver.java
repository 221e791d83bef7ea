/*
 * Checks the reminders switch, loads the match named in the alarm's intent and posts a
 * notification titled with both teams and showing the start time. The notification id is the match
 * id, so a second alarm for the same match replaces its notification rather than adding another.
 */
package tk.valdelor.handball2015;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.util.Date;

import tk.valdelor.handball2015.database.Match;
import tk.valdelor.handball2015.database.MyDataSource;

/**
 * Receives the alarms RemindersManager sets and posts the reminder of the match, unless reminders
 * are turned off by then.
 */
public class ReminderReceiver extends BroadcastReceiver {

	public static final String EXTRA_MATCH_ID = "match_id";
	private static final String CHANNEL_ID = "reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The default true means reminders count as on until the user turns them off.
		if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SettingsActivity.KEY_ENABLE_REMINDERS, true)){
			return;
		}
		int match_id = intent.getIntExtra(EXTRA_MATCH_ID, 0);
		MyDataSource d = new MyDataSource(context);
		d.open();
		Match mMatch = d.getMatchById(match_id);
		d.close();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists does not duplicate it, so this can run on
		// every alarm; from API 26 a notification needs a channel.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(mMatch.team_a.name + " - " + mMatch.team_b.name)
				.setContentText("Starts " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(mMatch.date * 1000)))
				.setAutoCancel(true)
				.build();
		manager.notify(match_id, notification);
	}
}
