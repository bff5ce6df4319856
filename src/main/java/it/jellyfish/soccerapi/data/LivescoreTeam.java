package it.jellyfish.soccerapi.data;

/**
 * A team as listed on livescore, with the league it plays in. Stored by Cupboard (table
 * LivescoreTeam, one column per field).
 */
public class LivescoreTeam {
	public Long _id;
	private String teamName;
	private String nation;
	private String leagueName;
	private String leagueHref;

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getLeagueName() {
		return leagueName;
	}

	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}

	/**
	 * The livescore path of the league, e.g. "/soccer/italy/serie-a".
	 */
	public String getLeagueHref() {
		return leagueHref;
	}

	public void setLeagueHref(String leagueHref) {
		this.leagueHref = leagueHref;
	}
}
