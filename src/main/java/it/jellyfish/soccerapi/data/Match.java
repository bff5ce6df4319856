package it.jellyfish.soccerapi.data;

/**
 * One fixture. Gson fills it from the football API (homeTeamName, awayTeamName, date, result);
 * the livescore scraper fills it through the setters, with the league and a date of the form
 * "day--month--minute".
 */
public class Match {
	private String homeTeamName;
	private String awayTeamName;
	private String date;
	private String league;
	private MatchResult result;

	public String getHomeTeamName() {
		return homeTeamName;
	}

	public void setHomeTeamName(String homeTeamName) {
		this.homeTeamName = homeTeamName;
	}

	public String getAwayTeamName() {
		return awayTeamName;
	}

	public void setAwayTeamName(String awayTeamName) {
		this.awayTeamName = awayTeamName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLeague() {
		return league;
	}

	public void setLeague(String league) {
		this.league = league;
	}

	/**
	 * Null when no score is known.
	 */
	public MatchResult getResult() {
		return result;
	}

	public void setResult(MatchResult result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return homeTeamName + " - " + awayTeamName + " " + date
				+ (result == null || result.getGoalsHomeTeam() < 0 || result.getGoalsAwayTeam() < 0 ? ""
						: " " + result.getGoalsHomeTeam() + "-" + result.getGoalsAwayTeam());
	}
}
