/*
 * Scrapes soccer pages from a scores website into team lists, match lists and standings. The team
 * and fixture methods fetch one page through WebRequest.getWebPage and walk the direct div
 * children of .content in page order. A header row (row-tall) sets the current league name, link
 * or date, and each later match row (row-gray) is read under the latest header. A row that fails
 * to parse is logged or ignored and skipped, so results can be partial.
 */
package it.jellyfish.soccerapi;

import it.jellyfish.soccerapi.data.LiveRankElement;
import it.jellyfish.soccerapi.data.LivescoreTeam;
import it.jellyfish.soccerapi.data.Match;
import it.jellyfish.soccerapi.data.MatchResult;
import it.jellyfish.soccerapi.utils.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SoccerLiveRequest {

	private static final String LINK			= "http://www.livescore.com/soccer/"; 
	private static final String BASE_LINK		= "http://www.livescore.com";
	private static final String RANK			= "ltable"; 
	private static final String LEAGUE_CLASS	= "row-tall";
	private static final String MATCH_CLASS		= "row-gray";
	private static final String LEAGUE			= "left";
	private static final String TEAM_CLASS		= "ply";
	private static final String DATE			= "right";
	private static final String DATE2			= "tright";
	private static final String MINUTE			= "min";
	private static final String SCORE			= "sco";
	/**
	 * Header text that ends fixture parsing; it is found with a case-sensitive contains.
	 */
	private static final String QUALIFY			= "Qualification";
	private static final String RANK_TEAM		= "team";
	private static final String RANK_DETAILS	= "pts";

	/**
	 * Adds two entries per match row, home then away, each stamped with the nation argument and
	 * the lowercased name and href of the nearest header above. No deduplication happens, so a
	 * team appears once for each match it plays.
	 */
	public static List<LivescoreTeam> getAllTeamsFromLiveScore(String leagueNation) {
		Document doc = WebRequest.getWebPage(LINK+leagueNation);
		List<LivescoreTeam> ret = new ArrayList<LivescoreTeam>();
		String league = "";
		String leagueLink = "";
		Elements els = doc.select(".content > div");
		if (!els.isEmpty()) {
			for (Element el : els) {
				if (el.hasClass(LEAGUE_CLASS)) {
					try {
						// If the header has no left cell or link, the row is skipped and the
						// previous header's values stay in use for later match rows.
						league = el.getElementsByClass(LEAGUE).get(0).getElementsByTag("a").get(0).text().toLowerCase();
						leagueLink = el.getElementsByClass(LEAGUE).get(0).getElementsByTag("a").get(0).attr("href").toLowerCase();
					} catch (Exception e) {e.printStackTrace(); continue;}
				} else if (el.hasClass(MATCH_CLASS)) {
					LivescoreTeam team1= new LivescoreTeam();
					team1.setLeagueHref(leagueLink); team1.setLeagueName(league); team1.setNation(leagueNation);
					LivescoreTeam team2= new LivescoreTeam();
					team2.setLeagueHref(leagueLink); team2.setLeagueName(league); team2.setNation(leagueNation);
					// Both names are set before either team is added, so a missing second ply cell
					// drops the pair and never only one team.
					try {
						team1.setTeamName(el.getElementsByClass(TEAM_CLASS).get(0).text().toLowerCase());
						team2.setTeamName(el.getElementsByClass(TEAM_CLASS).get(1).text().toLowerCase());
					} catch (Exception e) {e.printStackTrace(); continue;}
					ret.add(team1); ret.add(team2);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the fixtures / results listed on a livescore.com page,
	 * looking 30 days ahead for fixtures and 30 days behind for results.
	 */
	public static List<Match> getLiveFixtures(String href, boolean all, boolean result) {
		return getLiveFixtures(href, all, result, false);
	}
	/**
	 * Returns the fixtures / results listed on a livescore.com page,
	 * looking 30 days ahead for fixtures and 30 days behind for results.
	 * For leagues with groups the page at href is parsed as it is.
	 * Unless all is set, parsing stops when a team already listed shows up again.
	 */
	public static List<Match> getLiveFixtures(String href, boolean all, boolean result, boolean isLeagueWithGroups) {
		Document doc = null;
		List<Match> ret = new ArrayList<Match>();
		// Without groups, results come from the results sub-path and fixtures from the fixtures
		// sub-path. With groups, both read the league page itself, so result has no effect on the
		// URL.
		if (result) {
			if (isLeagueWithGroups)
				doc = WebRequest.getWebPage(BASE_LINK+href);
			else 
				doc = WebRequest.getWebPage(BASE_LINK+href+"/results/30-days/");
		} else {
			if (isLeagueWithGroups)
				doc = WebRequest.getWebPage(BASE_LINK+href+"");
			else 
				doc = WebRequest.getWebPage(BASE_LINK+href+"/fixtures/30-days");
		}

		Elements els = doc.select(".content > div");
		if (!els.isEmpty()) {
			String date = "";
			String league = "";
			// first is 0 only until the first row has been seen. A Qualification header as the
			// very first row is therefore parsed as usual, while any later one returns what has
			// been gathered so far.
			int first = 0;
			outer:
				for (Element el : els) {
					if (el.hasClass(LEAGUE_CLASS)) {
						if (el.text().contains(QUALIFY) && first > 0) {
							return ret;
						}
						// Resetting the date here means a header without a readable date gives its
						// matches an empty date part, not the previous header's date.
						date = "";
						try {date = parseLivescoreDate(el.getElementsByClass(DATE2).get(0).text());
						} catch (Exception e) {}
						// The first try takes the first span's text before " - ", and the fallback
						// runs only when there is no span. The fallback takes the left cell's text
						// after " - "; if that text has no " - ", league keeps the whole text.
						try {league = el.getElementsByTag("span").get(0).text(); league 	= league.split(" - ")[0];
						} catch (Exception e) {e.printStackTrace();
						try {league = el.getElementsByClass(LEAGUE).get(0).text(); league 	= league.split(" - ")[1];
						} catch (Exception e1) {e1.printStackTrace();}}
					}
					first = 1;
					if (el.hasClass(MATCH_CLASS)) {

						try {
							Match m = parseLivescoreMatch(el);
							System.out.println("match: "+m.getHomeTeamName()+ " - "+m.getAwayTeamName());
							// stop once one of the teams is already in the list
							for (Match m1 : ret) {
								System.out.println("searching for mathers: "+m1.getAwayTeamName()+", "+m1.getHomeTeamName());
								// Away is compared with away and home with home, ignoring case.
								// Unless all is set, a repeat ends the whole scan, not only this
								// row.
								if ((!all) && ((m1.getAwayTeamName().toLowerCase().equals(m.getAwayTeamName().toLowerCase()) ||
										m1.getHomeTeamName().toLowerCase().equals(m.getHomeTeamName().toLowerCase())))) break outer;
							}
							// The result has the form "<day>--<month index>--<minute cell text>",
							// for example "15--7--20:45".
							m.setDate(date +"--"+m.getDate());
							m.setLeague(league);
							ret.add(m);
						} catch (Exception e) {e.printStackTrace();}
					}
				}
		}
		return ret;
	}

	/**
	 * href: the livescore.com path of the league.
	 * String where: the sub-page appended to the league path.
	 */
	public static List<LiveRankElement> getLiveRanking(String href, String where) {
		// The page needs an element with class ltable; otherwise first() returns null and this
		// throws instead of returning an empty list.
		Document doc = WebRequest.getWebPage(BASE_LINK+href+"/"+where);
		List<LiveRankElement> ret = new ArrayList<LiveRankElement>();
		Elements els = doc.getElementsByClass(RANK).first().getElementsByClass("row-gray");
		// The first row-gray row of the table is skipped. An empty row list makes remove(0) throw.
		els.remove(0);
		for (Element el : els) {
			try {
				LiveRankElement e = new LiveRankElement();
				e.setTeam(el.getElementsByClass(RANK_TEAM).first().text());
				// The pts cells are read by position: cells 0 to 5 become played, won, draw, lost,
				// goals and conceded, cell 7 becomes points, and cell 6 is not read. A row with
				// too few cells or non-numeric text is left out silently.
				Elements deet = el.getElementsByClass(RANK_DETAILS);
				e.setPlayed(Integer.parseInt(deet.get(0).text()));
				e.setWon(Integer.parseInt(deet.get(1).text()));
				e.setDraw(Integer.parseInt(deet.get(2).text()));
				e.setLost(Integer.parseInt(deet.get(3).text()));
				e.setGoals(Integer.parseInt(deet.get(4).text()));
				e.setConceded(Integer.parseInt(deet.get(5).text()));
				e.setPoints(Integer.parseInt(deet.get(7).text()));
				ret.add(e);
			} catch (Exception e) {}
		}
		return ret;
	}

	/**
	 * Takes the text before the first comma, splits it on whitespace into an English month name
	 * and a day, and returns "<day>--<month index>", with January as 0 and December as 11. An
	 * unknown month name passes through unchanged. Text with no second token throws, which
	 * getLiveFixtures catches, leaving the date empty.
	 */
	private static String parseLivescoreDate(String d) {
		d = d.trim();
		d = d.split(",")[0];
		String day = d.split("\\s+")[1];
		String month = d.split("\\s+")[0];
		if (month.equals("January")) month = "0"; if (month.equals("February")) month = "1";
		if (month.equals("March")) month = "2"; if (month.equals("April")) month = "3";
		if (month.equals("May")) month = "4"; 	if (month.equals("June")) month = "5";
		if (month.equals("July")) month = "6"; 	if (month.equals("August")) month = "7";
		if (month.equals("September")) month = "8"; if (month.equals("October")) month = "9";
		if (month.equals("November")) month = "10"; if (month.equals("December")) month = "11";
		return day+"--"+month;
	}

	/**
	 * Home and away names come from the first two ply cells and the date from the minute cell. The
	 * score cell is split on "-", so "2 - 1" gives home 2 and away 1. If any step throws, for
	 * example on a score without two numbers, setResult is never called and only the minute cell
	 * is read again, so the Match keeps whatever was set before the failure.
	 */
	private static Match parseLivescoreMatch (Element element) {
		Match match	= new Match();
		try {
			MatchResult mr = new MatchResult();
			match.setHomeTeamName(element.getElementsByClass(TEAM_CLASS).get(0).text().toLowerCase());
			match.setAwayTeamName(element.getElementsByClass(TEAM_CLASS).get(1).text().toLowerCase());
			String[] score = element.getElementsByClass(SCORE).get(0).text().split("-");
			match.setDate(element.getElementsByClass(MINUTE).get(0).text().trim());
			mr.setGoalsAwayTeam(Integer.parseInt(score[1].trim()));
			mr.setGoalsHomeTeam(Integer.parseInt(score[0].trim()));
			match.setResult(mr);
		} catch (Exception e) {
			e.printStackTrace();		
			try {
				match.setDate(element.getElementsByClass(MINUTE).get(0).text().trim());
			} catch (Exception e1) {e1.printStackTrace();}}
		return match;
	}

}
