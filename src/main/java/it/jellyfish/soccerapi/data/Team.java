package it.jellyfish.soccerapi.data;

/**
 * A team of the football API; Gson fills shortName and _links.
 */
public class Team {
	private String shortName;
	private TeamLinks _links;
	private String leagueCode;

	public String getShortName() {
		return shortName;
	}

	public TeamLinks get_links() {
		return _links;
	}

	/**
	 * The season code the team was fetched from.
	 */
	public void setLeagueCode(String leagueCode) {
		this.leagueCode = leagueCode;
	}
}
