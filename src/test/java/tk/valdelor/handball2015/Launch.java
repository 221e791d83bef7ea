package tk.valdelor.handball2015;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part alone: starts the app through the manifest's launcher intent under
 * Robolectric and prints what the screen shows. With -Dhttp.proxyHost=127.0.0.1 and
 * -Dhttp.proxyPort pointing at stubs/SyncServer, it then taps Sync and prints the screen again.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
		print(activity);
		if (System.getProperty("http.proxyHost") != null) {
			SyncTest.sync(activity);
			print(activity);
		}
	}

	private static void print(MainActivity activity) {
		ListView sections = MainActivityTest.sections(activity);
		for (int i = 0; i < sections.getCount(); i++) {
			System.out.println((sections.isItemChecked(i) ? "> " : "  ") + sections.getItemAtPosition(i));
		}
		ListView rows = MainActivityTest.rows(activity);
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println("    " + rows.getItemAtPosition(i));
		}
	}
}
