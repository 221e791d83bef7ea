/*
 * Name and flag of one team, defaulting to an empty name and flag 0.
 */
package tk.valdelor.handball2015.database;

public class SimpleTeam {
	public String name;
	public int flag;
	
	public SimpleTeam() {
		this.name = "";
		this.flag = 0;
	}
	
	public SimpleTeam(String name, int flag) {
		this.name = name;
		this.flag = flag;
	}
}
