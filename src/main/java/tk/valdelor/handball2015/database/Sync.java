/*
 * Fetches match results and team standings from a remote API in the background and merges them
 * into the local database. getAll reads the last sync time from the default shared preferences and
 * starts the task with a script name and a query string. onPreExecute checks connectivity and the
 * shared isWorking flag, doInBackground throttles and performs the GET, and onPostExecute parses
 * the JSON, writes matches and teams, stores the new sync time and reselects the current drawer
 * item. The static fields isWorking and last_sync are shared by every instance.
 */
package tk.valdelor.handball2015.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.valdelor.handball2015.MainActivity;
import tk.valdelor.handball2015.NavigationDrawerFragment;

public class Sync extends AsyncTask<String, Void, String>{

	/**
	 * Set when a sync starts in onPreExecute and cleared at the end of onPostExecute, so a second
	 * task started meanwhile cancels itself.
	 */
	public static boolean isWorking = false;

	public final String[] SERVER_NAMES = {"http://server1.example/spain2014/api3/","http://server2.example/api3/", "http://server3.example/api3/", "http://server4.example/api3/", "http://server5.example/api3/", "http://server6.example/api3/"};
	/**
	 * getServerUrl returns this base, and each request URL is this plus dir[0] plus dir[1].
	 */
	public final String CURR_SERVER_NAME = "http://api-main.example/api3/";

	MainActivity mContext;
	private NavigationDrawerFragment mNavigationDrawerFragment;

	public Sync(MainActivity context,
			NavigationDrawerFragment mNavigationDrawerFragment) {

		this.mContext = context;
		this.mNavigationDrawerFragment = mNavigationDrawerFragment;


	}

	/**
	 * Time used by the throttle in doInBackground: when the last sync sent its request, 0 before
	 * the first.
	 */
	private static long last_sync = 0;

	/**
	 * On the first run the stored value defaults to 0, so the request becomes get_all.php?last=0.
	 */
	public void getAll(){

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		long last = sharedPref.getLong("key_last_sync_millis", 0);

		execute("get_all.php", "?last="+last);

	}


	/**
	 * Only an active network that reports itself connected counts as available.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Cancelling here leads to onCancelled rather than onPostExecute; in the already-working
	 * branch isWorking stays true because the running task still owns it.
	 */
	protected void onPreExecute(){

		if(!isNetworkAvailable()){
			Toast.makeText(mContext, "Check your internet connection", Toast.LENGTH_LONG).show();
			isWorking = false;
			this.cancel(true);
		}else if(isWorking){
			Log.d(null, "Already working sync");
			this.cancel(true);
		}else{
			mContext.switchLoadingIcon(true);
			isWorking = true;
		}

	}//================================= onPreExecute()


	private String getServerUrl(){

		return CURR_SERVER_NAME;
	}


	@Override
	protected String doInBackground(String... dir) {

		long currentTime = System.currentTimeMillis();
		// Example: if the last request was sent 4000 ms ago, doSleep is 6000 and the thread sleeps
		// 6 seconds; after more than 10 seconds the value is negative and there is no sleep.
		long doSleep = 10000 - (currentTime - last_sync); // in millis

		// throttle: keep at least 10 seconds between syncs
		if(last_sync != 0 && doSleep > 0 ){
			SystemClock.sleep(doSleep);
		}
		// Recorded after any sleep, so the next interval is measured from when this request is
		// actually sent.
		last_sync = System.currentTimeMillis();

		HttpURLConnection conn = null;

		try {
			// Expects two arguments, the script name and the query string, as getAll supplies
			// them.
			URL url = new URL(getServerUrl() + dir[0] + dir[1]);

			Log.d("url", getServerUrl() + dir[0] + dir[1]);

			// Together with the Connection: close header, this stops the HTTP connection from
			// being reused between syncs.
			System.setProperty("http.keepAlive", "false");
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("GET");
			conn.connect();

			Log.d(null, "connecting...");

			String line;
			InputStreamReader isr = new InputStreamReader(conn.getInputStream());
			BufferedReader in = new BufferedReader(isr);

			StringBuilder sb = new StringBuilder();

			// Collects the body line by line, with each line followed by a newline.
			while ((line = in.readLine()) != null && line != "") {
				sb.append(line + "\n");
			}

			isr.close();
			in.close();

			return sb.toString();

		} catch (Exception e) {
			// Any failure, including a 30-second connect or read timeout, ends in returning the
			// empty string. new JSONObject then rejects it, so the error path in onPostExecute
			// runs.
			Log.e("HTTP GET:", e.toString());
		}
		finally {
			if(conn != null){
				conn.disconnect();
			}
		}
		return "";
	}

	protected void onPostExecute(String response) { 

		Log.d(null, response);

		JSONArray matches = null;
		JSONArray teams = null;

		JSONObject jsonObj = null;
		MyDataSource d = null;

		if (response != null) {
			try {
				jsonObj = new JSONObject(response);
				if(jsonObj != null){

					d = new MyDataSource(mContext);
					d.open();

					matches = jsonObj.getJSONArray("matches");
					for (int i = 0; i < matches.length(); i++) {
						JSONObject obj = (JSONObject) matches.get(i);


						ContentValues values = new ContentValues();
						values.put("points_a", obj.getString("points_a"));
						values.put("points_b", obj.getString("points_b"));
						values.put("team_a", obj.getString("team_a"));
						values.put("team_b", obj.getString("team_b"));
						values.put("date", obj.getString("date"));
						values.put("stage", obj.getString("stage"));





						// Tries to update an existing match by _id first; the return value is the
						// number of rows changed.
						int affected = d.getDatabase().update("matches", values, "_id=?", new String[]{obj.getString("_id")});

						// no existing row was updated, so insert a new one
						if(affected == 0){
							// No row had this _id, so the id is added to the values and the match
							// is inserted; insert returns -1 on failure.
							values.put("_id", obj.getString("_id"));

							values.put("stage", obj.getString("stage"));


							long insertId = d.getDatabase().insert("matches", null,
									values);

							if(insertId == -1){
								Log.d("Insert", "Error adding row");
							}
						}

					}


					// Teams are only updated, matched on flag; a team with no existing row is not
					// added.
					teams = jsonObj.getJSONArray("teams");
					for (int i = 0; i < teams.length(); i++) {
						JSONObject obj = (JSONObject) teams.get(i);



						ContentValues values = new ContentValues();
						values.put("lost", obj.getString("lost"));
						values.put("won", obj.getString("won"));
						values.put("drawn", obj.getString("drawn"));
						values.put("points", obj.getString("points"));

						d.getDatabase().update("teams", values, "flag=?", new String[]{obj.getString("flag")});

					}
					d.close();


					Toast.makeText(mContext, "Database is now up to date", Toast.LENGTH_SHORT).show();


					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor editor = sharedPref.edit();

					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Date date = new Date();

					editor.putString("key_last_sync", dateFormat.format(date));
					// This timestamp becomes the last parameter of the next getAll request.
					editor.putLong("key_last_sync_millis", System.currentTimeMillis());
					editor.commit();


				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing key or malformed JSON can fail after the database was opened, so it is
				// closed here.
				if(d != null){
					d.close();
				}
				isWorking = false;
				Toast.makeText(mContext, "An error occoured, please try again", Toast.LENGTH_SHORT).show();
				this.cancel(true);
			}
		} else {
			Log.e("JSON Data", "Didn't receive any data from server!");
		}

		// Reached after both the success path and the error path, so the flag and the loading icon
		// are always reset when onPostExecute runs.
		isWorking = false;
		mContext.switchLoadingIcon(false);

		// Reselecting the current drawer item lets the visible screen show the updated data.
		mNavigationDrawerFragment.selectItem(mNavigationDrawerFragment.mCurrentSelectedPosition);

	}//================================= onPostExecute(result)


	/**
	 * Runs in place of onPostExecute when the task was cancelled, and hides the loading icon that
	 * may have been shown.
	 */
	@Override
	protected void onCancelled(){
		mContext.switchLoadingIcon(false);
		super.onCancelled();
	}


}
