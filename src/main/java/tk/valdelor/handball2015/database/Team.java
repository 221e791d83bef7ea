/*
 * Data holder for one team's name, flag number and standings: won, drawn and lost counts and
 * points.
 */
package tk.valdelor.handball2015.database;

public class Team {

	public String name;
	public int flag, won, drawn, lost, points;
	
	public Team(String name, int flag, int won, int drawn, int lost, int points){
		this.name = name;
		this.flag = flag;
		this.won = won;
		this.drawn = drawn;
		this.lost = lost;
		this.points = points;
	}
	
	Team(){
		
	}
	
}
