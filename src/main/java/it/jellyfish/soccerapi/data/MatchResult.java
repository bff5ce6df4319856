package it.jellyfish.soccerapi.data;

/**
 * The score of a match; -1 goals means the match has not been played (the API sends null then,
 * and Gson leaves the field as initialised).
 */
public class MatchResult {
	private int goalsHomeTeam = -1;
	private int goalsAwayTeam = -1;

	public int getGoalsHomeTeam() {
		return goalsHomeTeam;
	}

	public void setGoalsHomeTeam(int goalsHomeTeam) {
		this.goalsHomeTeam = goalsHomeTeam;
	}

	public int getGoalsAwayTeam() {
		return goalsAwayTeam;
	}

	public void setGoalsAwayTeam(int goalsAwayTeam) {
		this.goalsAwayTeam = goalsAwayTeam;
	}
}
