/*
 * Wraps the SQLite database built by OpenHelper and maps its rows into Team and Match objects.
 * Callers must call open() before any query, because every method uses the database field it sets;
 * close() closes the helper. Each match read looks up both team names by flag with extra queries.
 * Changes to the favourites table are paired with RemindersManager calls, so reminders follow the
 * stored favourites.
 */
package tk.valdelor.handball2015.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tk.valdelor.handball2015.RemindersManager;

public class MyDataSource {
	
	private SQLiteDatabase database;
	private final OpenHelper dbHelper;
	private Context context;
	
	private final String[] TeamsAllColumns = { 
			OpenHelper.TEAMS_KEY_NAME,
			OpenHelper.TEAMS_KEY_FLAG,
			OpenHelper.TEAMS_KEY_WON,
			OpenHelper.TEAMS_KEY_DRAWN,
			OpenHelper.TEAMS_KEY_LOST,
			OpenHelper.TEAMS_KEY_POINTS
			};	
	
	/**
	 * cursorToMatch reads the id by position 0, so KEY_ID must stay first in this list.
	 */
	private final String[] MatchesAllColumns = {
			OpenHelper.KEY_ID,
			OpenHelper.MATCHES_KEY_DATE,
			OpenHelper.MATCHES_KEY_POINTS_A,
			OpenHelper.MATCHES_KEY_POINTS_B,
			OpenHelper.MATCHES_KEY_TEAM_A,
			OpenHelper.MATCHES_KEY_TEAM_B
			};
	
	public MyDataSource(Context context) {
		dbHelper = new OpenHelper(context);
		this.context = context;
	}
	
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Returning list of teams from specific group
	 * @param group
	 * @return
	 */
	public List<Team> getGroup(int group){
		List<Team> mTeams = new ArrayList<Team>();
		
		// Selects teams whose group matches the argument, highest points first. LIKE with a plain
		// number and no wildcard acts as an equality test on the text form. The Unknown team is
		// seeded with group -1, so no group 0 to 3 returns it.
		Cursor cursor = database.query(OpenHelper.TEAMS_TABLE_NAME, TeamsAllColumns,
				OpenHelper.TEAMS_KEY_GROUP + " LIKE ?", new String[]{String.valueOf(group)},
				null, null, OpenHelper.TEAMS_KEY_POINTS + " DESC");
		
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing and an empty list is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Team mTeam = cursorToTeam(cursor);
			mTeams.add(mTeam);
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return mTeams;
	}
	
	/**
	 * Returning list of matches from specific group
	 * @param group
	 * @return
	 */
	public List<Match> getMatches(int group){
		List<Match> mMatches = new ArrayList<Match>();
		
		Cursor cursor;
		
		// A value of 11 skips the stage filter and returns every match; any other value returns
		// only matches whose stage equals it. Both branches sort by date, ascending.
		if(group == 11){
			cursor = database.query(OpenHelper.MATCHES_TABLE_NAME, MatchesAllColumns,
					null, null,
					null, null, OpenHelper.MATCHES_KEY_DATE);
		}else{
			cursor = database.query(OpenHelper.MATCHES_TABLE_NAME, MatchesAllColumns,
					OpenHelper.MATCHES_KEY_STAGE + " LIKE ?", new String[]{String.valueOf(group)},
					null, null, OpenHelper.MATCHES_KEY_DATE);
		}
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Match mMatch = cursorToMatch(cursor);
			mMatches.add(mMatch);
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return mMatches;
	}
	
	/**
	 * Returning match by its ID number
	 * @param id
	 * @return
	 */
	public Match getMatchById(long id){		
		// Expects a row with this id; if there is none, reading from the empty cursor throws
		// instead of returning null.
		Cursor cursor = database.query(OpenHelper.MATCHES_TABLE_NAME, MatchesAllColumns,
				OpenHelper.KEY_ID + " LIKE ?", new String[]{String.valueOf(id)},
				null, null, OpenHelper.MATCHES_KEY_DATE);
		
		cursor.moveToFirst();
		Match mMatch = cursorToMatch(cursor);
		
		cursor.close();
		
		return mMatch;
	}
	
	/**
	 * Returns matches which actually played
	 * @return
	 */
	public List<Match> getNowPlaying(){
		List<Match> mMatches = new ArrayList<Match>();
		// Dates are compared in seconds, the same unit as currTime below, so this value is the
		// window length in seconds.
		long duration = 6000; // 1h40min
		
		// A match counts as playing when its start lies strictly between now minus the duration
		// and now. For example, at now = 1421343500 the window runs from 1421337500 to 1421343500,
		// and match 1, starting at 1421343000, is returned.
		long currTime = System.currentTimeMillis() / 1000;
		long air_left = currTime;
		long air_right = currTime - duration;
		
		Cursor cursor = database.query(OpenHelper.MATCHES_TABLE_NAME, MatchesAllColumns,
				OpenHelper.MATCHES_KEY_DATE + "<? AND " + OpenHelper.MATCHES_KEY_DATE + ">?", new String[]{String.valueOf(air_left), String.valueOf(air_right)},
				null, null, OpenHelper.MATCHES_KEY_DATE);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Match mMatch = cursorToMatch(cursor);
			mMatches.add(mMatch);
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return mMatches;
		
	}
	
	/**
	 * Method used for getting matches which are in favourites
	 * @param fav
	 * @return
	 */
	public List<Match> getMatches(List<Integer> fav){
		
		List<Match> mMatches = new ArrayList<Match>();

		// Loads every match and filters in memory by id, so the result keeps date order rather
		// than the order of fav. The long id is cast to int so that contains can find it in the
		// Integer list.
		Cursor cursor = database.query(OpenHelper.MATCHES_TABLE_NAME, MatchesAllColumns,
				null, null,
				null, null, OpenHelper.MATCHES_KEY_DATE);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Match mMatch = cursorToMatch(cursor);
			mMatches.add(mMatch);
			cursor.moveToNext();
		}
		
		cursor.close();
		
		List<Match> mMatchesReturn = new ArrayList<Match>();
		
		for(Match mMatch : mMatches){
			if(fav.contains((int) mMatch.id)){
				mMatchesReturn.add(mMatch);
			}
		}
		
		return mMatchesReturn;
	}
	
	/**
	 * Returning list of favourites
	 * @return
	 */
	public List<Integer> getFavourites(){
		List<Integer> mFav = new ArrayList<Integer>();
		
		Cursor cursor = database.query(OpenHelper.FAVOURITE_TABLE_NAME, new String[]{OpenHelper.FAVOURITE_KEY_MATCH},
				null, null, null, null, null);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			// Rows are returned in query order with no deduplication; fav has no unique
			// constraint, so a match added twice appears twice.
			int favoriteId = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.FAVOURITE_KEY_MATCH));
			mFav.add(favoriteId);
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return mFav;
	}
	
	/**
	 * Delete single element from favourites
	 * @param match_id
	 */
	public void deleteFavourite(int match_id){
		// Removes every fav row for this match, even duplicates, then cancels its reminder.
		database.delete(OpenHelper.FAVOURITE_TABLE_NAME, 
				OpenHelper.FAVOURITE_KEY_MATCH + "="  + "?", new String[]{String.valueOf(match_id)});
		
		// Cancel reminder
		RemindersManager.cancelSingle(context, match_id);
	}
	
	/**
	 * Adding new favourite
	 * @param match_id
	 */
	public void addFavourite(int match_id, long start){
		
		ContentValues values = new ContentValues();
		values.put(OpenHelper.FAVOURITE_KEY_MATCH, match_id);
		
		// Inserts without checking for an existing row; start is used only for the reminder and is
		// not stored.
		database.insert(OpenHelper.FAVOURITE_TABLE_NAME, null, values);
		
		// Set reminder
		RemindersManager.setSingle(context, match_id, start);
		
	}
	
	/**
	 * Returns the handle set by open(), which is null before open() is called.
	 */
	public SQLiteDatabase getDatabase(){
		return database;
	}
	
	/**
	 * Mapping cursor to team
	 * @param cursor
	 * @return
	 */
	private Team cursorToTeam(Cursor cursor){
		Team mTeam = new Team();
		mTeam.name = cursor.getString(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_NAME));
		mTeam.flag = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_FLAG));
		mTeam.won = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_WON));
		mTeam.drawn = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_DRAWN));
		mTeam.lost = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_LOST));
		mTeam.points = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_POINTS));
		
		return mTeam;
	}
	
	/**
	 * Mapping cursor to match
	 * @param cursor
	 * @return
	 */
	private Match cursorToMatch(Cursor cursor){
		Match mMatch = new Match();
		mMatch.id = cursor.getLong(0);
		// Team columns hold flags, not team ids, and each name costs its own query through
		// getTeamNameByFlag, so two extra queries run per match.
		mMatch.team_a.flag = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_TEAM_A));
		mMatch.team_a.name = getTeamNameByFlag(mMatch.team_a.flag);
		mMatch.team_b.flag = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_TEAM_B));
		mMatch.team_b.name = getTeamNameByFlag(mMatch.team_b.flag);
		mMatch.points_a = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_POINTS_A));
		mMatch.points_b = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_POINTS_B));
		mMatch.date = cursor.getLong(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_DATE));
		
		return mMatch;
	}
	
	public String getTeamNameByFlag(int flag){
		// Expects a team with this flag. If several rows match, the first one wins; if none match,
		// the read throws. Flag 24 resolves to the Unknown row.
		Cursor cursor = database.query(OpenHelper.TEAMS_TABLE_NAME, new String[] {OpenHelper.TEAMS_KEY_NAME},
				OpenHelper.TEAMS_KEY_FLAG + " LIKE ?", new String[]{String.valueOf(flag)},
				null, null, null);
		
		cursor.moveToFirst();
		
		String mResult = cursor.getString(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_NAME));		
		cursor.close();
		
		return mResult;
		
	}

}
