/*
 * Defines a three-table schema with seed data, and lets SQLiteOpenHelper create or rebuild the
 * database when it is opened. onCreate builds teams and fills it with 25 rows, then builds matches
 * with 60 rows, then creates an empty fav table. onUpgrade drops all three tables and calls
 * onCreate, so raising DATABASE_VERSION resets every score and deletes every stored favourite.
 * Matches refer to teams by flag value, and MyDataSource resolves names through that column.
 */
package tk.valdelor.handball2015.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "WorldCupQatar";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file; a higher value
	 * triggers onUpgrade, which rebuilds everything.
	 */
	private static final int DATABASE_VERSION = 8;
	
	// Tables
	public static final String KEY_ID = "_id";
	
	public static final String TEAMS_TABLE_NAME = "teams";
	public static final String TEAMS_KEY_NAME = "team_name";
	public static final String TEAMS_KEY_FLAG = "flag";
	public static final String TEAMS_KEY_GROUP = "group_name";
	public static final String TEAMS_KEY_WON = "won";
	public static final String TEAMS_KEY_DRAWN = "drawn";
	public static final String TEAMS_KEY_LOST = "lost";
	public static final String TEAMS_KEY_POINTS = "points";
	
	/**
	 * Group is stored as an integer, but MyDataSource matches it with LIKE against a string, which
	 * compares the text forms.
	 */
	private static final String TEAMS_CREATE = "CREATE TABLE " + TEAMS_TABLE_NAME +
			" (" + KEY_ID + " integer primary key autoincrement, " +
			TEAMS_KEY_NAME + " text, " +
			TEAMS_KEY_FLAG + " integer, " +
			TEAMS_KEY_GROUP + " integer, " +
			TEAMS_KEY_WON + " integer, " +
			TEAMS_KEY_DRAWN + " integer, " +
			TEAMS_KEY_LOST + " integer, " +
			TEAMS_KEY_POINTS + " integer);";
	
	/**
	 * Flag of the placeholder team, one past the last real flag of 23; it is seeded with group -1
	 * so no group query returns it.
	 */
	public static final int UNKNOWN_TEAM_FLAG = 24;
	/**
	 * Each VALUES list follows the column order of TEAMS_CREATE: NULL for the autoincrement id,
	 * then name, flag and group, then won, drawn, lost and points, all zero. There are six teams
	 * for each group 0 to 3, inserted with flags 0 to 23 in order. On a fresh table each team's id
	 * is therefore its flag plus one, for example Spain with flag 1 gets id 2.
	 */
	private static final String[] TEAMS_INIT = {
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Belarus\", " + String.valueOf(0) + ", 0,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Spain\", " + String.valueOf(1) + ", 0,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Slovenia\", " + String.valueOf(2) + ", 0,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Brazil\", " + String.valueOf(3) + ", 0,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Chile\", " + String.valueOf(4) + ", 0,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Qatar\", " + String.valueOf(5) + ", 0,0,0,0,0); ",
		
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Austria\", " + String.valueOf(6) + ", 1,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Bosnia & Herzegovina\", " + String.valueOf(7) + ", 1,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Croatia\", " + String.valueOf(8) + ", 1,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Macedonia\", " + String.valueOf(9) + ", 1,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Tunisia\", " + String.valueOf(10) + ", 1,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Iran\", " + String.valueOf(11) + ", 1,0,0,0,0); ",
		
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Czech Republic\", " + String.valueOf(12) + ", 2,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"France\", " + String.valueOf(13) + ", 2,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Iceland\", " + String.valueOf(14) + ", 2,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Sweden\", " + String.valueOf(15) + ", 2,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Egypt\", " + String.valueOf(16) + ", 2,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Algeria\", " + String.valueOf(17) + ", 2,0,0,0,0); ",
		
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Germany\", " + String.valueOf(18) + ", 3,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Denmark\", " + String.valueOf(19) + ", 3,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Poland\", " + String.valueOf(20) + ", 3,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Russia\", " + String.valueOf(21) + ", 3,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Saudi Arabia\", " + String.valueOf(22) + ", 3,0,0,0,0); ",
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Argentina\", " + String.valueOf(23) + ", 3,0,0,0,0); ",
		
		"INSERT INTO " + TEAMS_TABLE_NAME + " VALUES(NULL, \"Unknown\", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", -1,0,0,0,0); ",
	};
	
	public static final String MATCHES_TABLE_NAME = "matches";
	public static final String MATCHES_KEY_TEAM_A = "team_a";
	public static final String MATCHES_KEY_TEAM_B = "team_b";
	public static final String MATCHES_KEY_DATE = "date";
	public static final String MATCHES_KEY_POINTS_A = "points_a";
	public static final String MATCHES_KEY_POINTS_B = "points_b";
	public static final String MATCHES_KEY_STAGE = "stage";
	
	/**
	 * team_a and team_b hold flag values from teams, date holds the start in seconds as compared
	 * in getNowPlaying, and stage holds the group number that getMatches filters on.
	 */
	private static final String MATCHES_CREATE = "CREATE TABLE " + MATCHES_TABLE_NAME + 
			" (" + KEY_ID + " integer primary key autoincrement, " +
			MATCHES_KEY_TEAM_A + " integer, " +
			MATCHES_KEY_TEAM_B + " integer, " +
			MATCHES_KEY_DATE + " integer, " +
			MATCHES_KEY_POINTS_A + " integer, " +
			MATCHES_KEY_POINTS_B + " integer, " +
			MATCHES_KEY_STAGE + " integer);";
	
	/**
	 * Each row gives id, team A flag, team B flag, start in seconds, both scores at zero, and
	 * stage. For example, row 2 pairs flags 7 and 11, both seeded in group 1, with stage 1. Unlike
	 * the teams rows, ids are given explicitly here, so they do not depend on insert order.
	 */
	private static final String[] MATCHES_INIT = {
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(1, 5, 3, 1421343000, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(2, 7, 11, 1421409600, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(3, 21, 22, 1421409600, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(4, 9, 10, 1421416800, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(5, 2, 4, 1421416800, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(6, 1, 0, 1421416800, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(7, 17, 16, 1421424000, 0, 0, 2); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(8, 8, 6, 1421424000, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(9, 20, 18, 1421424000, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(10, 19, 23, 1421431200, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(11, 13, 12, 1421431200, 0, 0, 2); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(12, 15, 14, 1421431200, 0, 0, 2); ",
		
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(13, 0, 2, 1421503200, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(14, 3, 1, 1421503200, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(15, 4, 5, 1421510400, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(16, 11, 9, 1421510400, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(17, 10, 8, 1421510400, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(18, 6, 7, 1421517600, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(19, 23, 20, 1421596800, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(20, 18, 21, 1421596800, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(21, 14, 17, 1421596800, 0, 0, 2); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(22, 12, 15, 1421604000, 0, 0, 2); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(23, 16, 13, 1421604000, 0, 0, 2); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(24, 22, 19, 1421604000, 0, 0, 3); ",
		
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(25, 0, 3, 1421676000, 0, 0, 0); ",

		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(26, 1, 4, 1421676000, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(27, 7, 9, 1421683200, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(28, 8, 11, 1421683200, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(29, 2, 5, 1421683200, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(30, 6, 10, 1421690400, 0, 0, 1); ",

		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(31, 23, 22, 1421769600, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(32, 12, 16, 1421769600, 0, 0, 2); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(33, 20, 21, 1421769600, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(34, 19, 18, 1421776800, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(35, 13, 14, 1421776800, 0, 0, 2); ",		
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(36, 15, 17, 1421776800, 0, 0, 2); ",
		
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(37, 4, 0, 1421848800, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(38, 11, 6, 1421848800, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(39, 2, 3, 1421848800, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(40, 7, 10, 1421856000, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(41, 9, 8, 1421856000, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(42, 5, 1, 1421856000, 0, 0, 0); ",
		
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(43, 18, 23, 1421942400, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(44, 20, 22, 1421942400, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(45, 15, 16, 1421942400, 0, 0, 2); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(46, 17, 13, 1421949600, 0, 0, 2); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(47, 14, 12, 1421949600, 0, 0, 2); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(48, 21, 19, 1421949600, 0, 0, 3); ",
		
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(49, 3, 4, 1422021600, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(50, 1, 2, 1422021600, 0, 0, 0); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(51, 10, 11, 1422021600, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(52, 8, 7, 1422028800, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(53, 9, 6, 1422028800, 0, 0, 1); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(54, 5, 0, 1422028800, 0, 0, 0); ",
		
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(55, 16, 14, 1422115200, 0, 0, 2); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(56, 21, 23, 1422115200, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(57, 22, 18, 1422115200, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(58, 17, 12, 1422122400, 0, 0, 2); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(59, 19, 20, 1422122400, 0, 0, 3); ",
		"INSERT INTO " + MATCHES_TABLE_NAME + " VALUES(60, 13, 15, 1422122400, 0, 0, 2); ",
		
	};
	
	/**
	 * Favourites table, holding only match ids.
	 */
	public static final String FAVOURITE_TABLE_NAME = "fav";
	public static final String FAVOURITE_KEY_MATCH = "match_id";
	
	/**
	 * One row per favourite, holding the match _id; there is no unique constraint, so the same
	 * match can be stored more than once.
	 */
	private static final String FAVOURITE_CREATE = "CREATE TABLE " + FAVOURITE_TABLE_NAME + 
			" (" + KEY_ID + " integer primary key autoincrement, " +
			FAVOURITE_KEY_MATCH + " integer);";
	
	/**
	 * The null factory gives default cursors; the version passed here drives the onCreate or
	 * onUpgrade choice.
	 */
	public OpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Each seed array holds one INSERT per string because execSQL runs a single statement per
		// call.
		database.execSQL(TEAMS_CREATE);
		for(String team_init : TEAMS_INIT){
			database.execSQL(team_init);
		}
		database.execSQL(MATCHES_CREATE);
		for(String match_init : MATCHES_INIT){
			database.execSQL(match_init);
		}
		// fav starts empty; MyDataSource fills it through addFavourite.
		database.execSQL(FAVOURITE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// IF EXISTS keeps each drop from failing when a table is absent. fav is dropped as well,
		// so saved favourites are lost on every upgrade.
		database.execSQL("DROP TABLE IF EXISTS " + TEAMS_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + MATCHES_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + FAVOURITE_TABLE_NAME);
		// onCreate runs again on the same handle and reseeds everything from the arrays above.
		onCreate(database);
	}

}
