/*
 * Holds one league table row as a mutable bean. Each value has a plain getter and setter that
 * neither check nor derive anything, so points and played games are kept as given, not computed
 * from won, draw and lost.
 */
package it.jellyfish.soccerapi.data;

/**
 * One row of a livescore league table.
 */
public class LiveRankElement {
	private String team;
	/**
	 * The counters start at 0 and team starts at null until their setters are called.
	 */
	private int played;
	private int won;
	private int draw;
	private int lost;
	private int goals;
	private int conceded;
	private int points;

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public int getPlayed() {
		return played;
	}

	public void setPlayed(int played) {
		this.played = played;
	}

	public int getWon() {
		return won;
	}

	public void setWon(int won) {
		this.won = won;
	}

	public int getDraw() {
		return draw;
	}

	public void setDraw(int draw) {
		this.draw = draw;
	}

	public int getLost() {
		return lost;
	}

	public void setLost(int lost) {
		this.lost = lost;
	}

	public int getGoals() {
		return goals;
	}

	public void setGoals(int goals) {
		this.goals = goals;
	}

	public int getConceded() {
		return conceded;
	}

	public void setConceded(int conceded) {
		this.conceded = conceded;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}
}
