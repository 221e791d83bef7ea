/*
 * Robolectric tests of the main screen against the seeded database, plus static helpers that the
 * reminder, sync and launch tests reuse to start the activity, reach its two lists, tap rows and
 * read or edit the database.
 */
package tk.valdelor.handball2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tk.valdelor.handball2015.database.MyDataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static ListView sections(MainActivity activity) {
		// The drawer fragment's view is the ListView it builds itself, so the cast holds.
		return (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
	}

	static ListView rows(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.section_list);
	}

	static String row(MainActivity activity, int position) {
		return (String) rows(activity).getAdapter().getItem(position);
	}

	static void tap(ListView list, int position) {
		// The position is passed as the id too; the listeners in this app use only the position.
		list.performItemClick(null, position, position);
	}

	@Test
	public void startShowsSectionsAndGroupA() {
		MainActivity activity = start();
		ListView sections = sections(activity);
		assertEquals(7, sections.getAdapter().getCount());
		assertEquals("Group A", sections.getAdapter().getItem(0));
		assertEquals("Favourites", sections.getAdapter().getItem(6));
		// Six teams, then the fifteen matches of the group, the first one Qatar against Brazil.
		assertEquals(21, rows(activity).getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertTrue(Arrays.asList("Belarus", "Spain", "Slovenia", "Brazil", "Chile", "Qatar")
					.contains(row(activity, i).split("   ")[0]));
		}
		// Row 6 is the first match, right after the six team rows.
		assertTrue(row(activity, 6).contains("Qatar 0 : 0 Brazil"));
	}

	@Test
	public void allMatchesShowsTheSeededMatches() {
		MainActivity activity = start();
		tap(sections(activity), 4);
		// The count shows that section 4 lists 60 matches.
		assertEquals(60, rows(activity).getAdapter().getCount());
	}

	@Test
	public void nowPlayingShowsTheMatchUnderWay() {
		// Starting match 1 ten minutes ago (600 seconds) makes it the one match now playing.
		moveMatch1(System.currentTimeMillis() / 1000 - 600);
		MainActivity activity = start();
		tap(sections(activity), 5);
		assertEquals(1, rows(activity).getAdapter().getCount());
		assertTrue(row(activity, 0).contains("Qatar 0 : 0 Brazil"));
	}

	@Test
	public void tappingAMatchTogglesItsFavourite() {
		MainActivity activity = start();
		// A team's row is no match.
		tap(rows(activity), 0);
		assertEquals(0, favourites(activity).size());

		tap(rows(activity), 6);
		// Match 1's id is stored, and the redraw puts a star at the end of its row.
		assertEquals(Arrays.asList(1), favourites(activity));
		assertTrue(row(activity, 6).endsWith("\u2605"));
		tap(sections(activity), 6);
		assertEquals(1, rows(activity).getAdapter().getCount());
		assertTrue(row(activity, 0).contains("Qatar 0 : 0 Brazil"));

		// In the Favourites section the same match is row 0; tapping it removes it and the redraw
		// leaves the list empty.
		tap(rows(activity), 0);
		assertTrue(favourites(activity).isEmpty());
		assertEquals(0, rows(activity).getAdapter().getCount());
	}

	/** Moves match 1, Qatar against Brazil, to the given start in seconds. */
	static void moveMatch1(long date) {
		MyDataSource d = new MyDataSource(RuntimeEnvironment.getApplication());
		d.open();
		ContentValues values = new ContentValues();
		values.put("date", date);
		// Changes only the date column of the row with _id 1.
		d.getDatabase().update("matches", values, "_id=1", null);
		d.close();
	}

	static List<Integer> favourites(MainActivity activity) {
		MyDataSource d = new MyDataSource(activity);
		d.open();
		List<Integer> fav = d.getFavourites();
		d.close();
		return fav;
	}
}
