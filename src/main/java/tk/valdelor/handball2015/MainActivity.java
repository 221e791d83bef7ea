/*
 * Builds the main screen's row list from the database each time a drawer section is picked, and
 * lets a tap on a match row toggle that match as a favourite. showSection fills mRows with Team
 * and Match objects and turns each into one text line, so adapter positions and mRows indexes line
 * up one to one. The click listener reads mRows by that shared position, writes the change through
 * MyDataSource, then redraws the drawer's current section so the star and the Favourites list
 * follow.
 */
package tk.valdelor.handball2015;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tk.valdelor.handball2015.database.Match;
import tk.valdelor.handball2015.database.MyDataSource;
import tk.valdelor.handball2015.database.Sync;
import tk.valdelor.handball2015.database.Team;

/**
 * Main screen: the sections drawer beside the list of the shown section. Sync calls
 * switchLoadingIcon while it runs.
 */
public class MainActivity extends Activity {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private ProgressBar mLoading;
	private ListView mSectionList;
	/**
	 * The shown rows, a Team or a Match each, in list order.
	 */
	private final List<Object> mRows = new ArrayList<Object>();
	/**
	 * Match ids of the favourites, reloaded at the start of every showSection; the click listener
	 * checks it to choose between adding and removing, so it must reflect the last redraw.
	 */
	private List<Integer> mFavourites = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mLoading = (ProgressBar) findViewById(R.id.loading);
		mSectionList = (ListView) findViewById(R.id.section_list);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);

		// Tapping a match adds it to the favourites, or removes it when it is one.
		mSectionList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!(mRows.get(position) instanceof Match)){
					return;
				}
				Match mMatch = (Match) mRows.get(position);
				MyDataSource d = new MyDataSource(MainActivity.this);
				d.open();
				// The id is cast to int, the same type getFavourites returns, so contains compares
				// Integer with Integer; a boxed long would never be equal.
				if(mFavourites.contains((int) mMatch.id)){
					d.deleteFavourite((int) mMatch.id);
				}else{
					d.addFavourite((int) mMatch.id, mMatch.date);
				}
				d.close();
				// Redrawing reloads mFavourites; without it the next tap on the same match would
				// test a stale list and add it twice.
				showSection(mNavigationDrawerFragment.mCurrentSelectedPosition);
			}
		});

		// Reminders are notifications, which SDK 33 and later show only once this is granted.
		requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
	}

	/**
	 * Shows a section: 0 to 3 are groups A to D, 4 all matches, 5 now playing, 6 favourites.
	 */
	public void showSection(int position){
		MyDataSource d = new MyDataSource(this);
		d.open();
		mFavourites = d.getFavourites();
		mRows.clear();
		// The position passes straight through as the group index, and the group's teams come
		// before its matches, so match rows start after the team rows.
		if(position < 4){
			mRows.addAll(d.getGroup(position));
			mRows.addAll(d.getMatches(position));
		}else if(position == 4){
			mRows.addAll(d.getMatches(11));
		}else if(position == 5){
			mRows.addAll(d.getNowPlaying());
		}else{
			mRows.addAll(d.getMatches(mFavourites));
		}
		d.close();

		List<String> lines = new ArrayList<String>();
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		for(Object row : mRows){
			if(row instanceof Team){
				Team t = (Team) row;
				lines.add(t.name + "   W " + t.won + "  D " + t.drawn + "  L " + t.lost + "   " + t.points + " pts");
			}else{
				Match m = (Match) row;
				// Match.date holds seconds, so it is multiplied by 1000 for Date; the star is
				// appended only when the id is among the favourites.
				lines.add(dateFormat.format(new Date(m.date * 1000)) + "   " + m.team_a.name + " " + m.points_a
						+ " : " + m.points_b + " " + m.team_b.name + (mFavourites.contains((int) m.id) ? "   \u2605" : ""));
			}
		}
		mSectionList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
	}

	public void switchLoadingIcon(boolean show){
		mLoading.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_sync){
			new Sync(this, mNavigationDrawerFragment).getAll();
			return true;
		}
		if(item.getItemId() == R.id.action_settings){
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
