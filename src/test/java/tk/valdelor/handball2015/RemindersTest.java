/*
 * Checks reminder alarms end to end under Robolectric: match 1 is moved two hours ahead so its
 * reminder lies in the future, then favouriting, the settings screen and a fired alarm are each
 * shown to set, cancel, move or honour the alarm. ShadowAlarmManager records what is scheduled,
 * and assertOneAlarmAt compares the single alarm with start minus the lead time.
 */
package tk.valdelor.handball2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.valdelor.handball2015.MainActivityTest.favourites;
import static tk.valdelor.handball2015.MainActivityTest.rows;
import static tk.valdelor.handball2015.MainActivityTest.tap;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import tk.valdelor.handball2015.database.MyDataSource;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so this shadow belongs to that test's
	 * application.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	/** Match 1, Qatar against Brazil, moved two hours ahead. */
	private final long start = System.currentTimeMillis() / 1000 + 7200;

	private void moveMatch1AndFavourite() {
		MainActivityTest.moveMatch1(start);
		MyDataSource d = new MyDataSource(context);
		d.open();
		// The last test expects this call alone to leave one alarm scheduled.
		d.addFavourite(1, start);
		d.close();
	}

	private void assertOneAlarmAt(long minutesAhead) {
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
		// With the default 15 minutes and start two hours ahead, the trigger is (start - 900) *
		// 1000 ms, an hour and 45 minutes from now.
		assertEquals((start - minutesAhead * 60) * 1000, scheduled.get(0).getTriggerAtMs());
	}

	@Test
	public void favouriteSetsAndCancelsItsReminder() {
		MainActivityTest.moveMatch1(start);
		MainActivity activity = MainActivityTest.start();
		// Group A: six teams, then its matches by date: match 1 comes last now, the others are past.
		tap(rows(activity), 20);
		assertOneAlarmAt(15);
		tap(rows(activity), 20);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Row 6 is a past match: it becomes a favourite, but its reminder time has passed, so no
		// alarm is set.
		tap(rows(activity), 6);
		assertEquals(1, favourites(activity).size());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void settingsSwitchRemindersAndMoveThem() {
		moveMatch1AndFavourite();
		SettingsActivity settings = SettingsActivityTest.start();
		// The first tap turns reminders off, which cancels the alarm; the second turns them on and
		// sets it again.
		SettingsActivityTest.tap(settings, SettingsActivity.KEY_ENABLE_REMINDERS);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		SettingsActivityTest.tap(settings, SettingsActivity.KEY_ENABLE_REMINDERS);
		assertOneAlarmAt(15);

		// The lead time's dialog lists 5, 15, 30 and 60 minutes.
		SettingsActivityTest.tap(settings, SettingsActivity.KEY_MIN_AHEAD);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 3 is the fourth entry, 60 minutes.
		dialog.getListView().performItemClick(null, 3, 3);
		// The dialog would close itself through its window's run queue, which runs nothing here.
		dialog.dismiss();
		// Idling runs the posted work, so the new value is stored and the alarm rescheduled before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("60", ((ListPreference) SettingsActivityTest.preference(settings, SettingsActivity.KEY_MIN_AHEAD)).getValue());
		assertOneAlarmAt(60);
	}

	@Test
	public void firedReminderNotifiesOnlyWhenRemindersAreOn() throws Exception {
		moveMatch1AndFavourite();
		ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SettingsActivity.KEY_ENABLE_REMINDERS, false).commit();
		// The broadcast reaches ReminderReceiver, which returns at once while the switch is off.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SettingsActivity.KEY_ENABLE_REMINDERS, true).commit();
		// Sending the alarm's PendingIntent again runs the receiver once more, now with reminders
		// on.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Qatar - Brazil", shadowOf(posted.get(0)).getContentTitle());
	}
}
