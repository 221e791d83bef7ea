/*
 * Plain holder for one match row; the constructor ensures both teams are non-null.
 */
package tk.valdelor.handball2015.database;

public class Match {
	public long id;
	public SimpleTeam team_a;
	public SimpleTeam team_b;
	public int points_a;
	public int points_b;
	public long date;
	
	public Match() {
		this.team_a = new SimpleTeam();
		this.team_b = new SimpleTeam();
	}
}
