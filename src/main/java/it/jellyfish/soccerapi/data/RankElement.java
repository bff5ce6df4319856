package it.jellyfish.soccerapi.data;

/**
 * One entry of the "standing" array of a league table; Gson fills the fields named as in the
 * JSON.
 */
public class RankElement {
	private int position;
	private String teamName;
	private int playedGames;
	private int points;
	private int goals;
	private int goalsAgainst;
	private int goalDifference;
	private RankLinks _links;
}
