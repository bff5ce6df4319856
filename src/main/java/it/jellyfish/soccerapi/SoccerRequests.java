/*
 * Reads fixtures, teams and league tables from a JSON football data web API. Each method sends its
 * own GET through WebRequest.get, parses the body with JsonParser, takes one named array or
 * object, and maps its entries to Match, Team or RankElement with Gson; calls share no state.
 * Short league names become numeric season codes through getLeagueCode. getLastDayMatch and
 * getTeamsOfLeague put the given id into the path unmapped.
 */
package it.jellyfish.soccerapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.jellyfish.soccerapi.data.Match;
import it.jellyfish.soccerapi.data.RankElement;
import it.jellyfish.soccerapi.data.Team;
import it.jellyfish.soccerapi.utils.WebRequest;

import java.util.ArrayList;
import java.util.List;

public class SoccerRequests {

	private static final String BASE_URL		= "http://api.football-data.org/alpha";
	private static final String SEASON_REQUEST	= "/soccerseasons/";
	private static final String RANKING_REQUEST = "/leagueTable";
	private static final String TEAM_REQUEST = "/teams";

	/**
	 * Returns only the fixtures of the latest matchday in the p20 time frame. It takes the last
	 * entry's matchday and walks backwards until an entry differs, so to marks the start of that
	 * trailing run. For example, matchdays 5,5,6,6,6 give len 4, a stop at h 1, to 2, and entries
	 * 2 to 4. If every entry shares one matchday, there is no break and to stays 0, so all are
	 * returned; an empty array throws at get(-1).
	 */
	public static List<Match> getLastResults(String leagueId) {
		WebRequest.HttpResult result = WebRequest.get(BASE_URL+SEASON_REQUEST+getLeagueCode(leagueId)+"/fixtures"+"?timeFrame=p20");
		String cont = result.getResult();
		Gson gson = new Gson();
		List<Match> ret = new ArrayList<Match>();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(cont).getAsJsonObject().get("fixtures").getAsJsonArray();
		int to = 0;
		int len = array.size()-1;
		int matchday = array.get(len).getAsJsonObject().get("matchday").getAsInt();
		for (int h=len; h>=0; h--) {
			if(array.get(h).getAsJsonObject().get("matchday").getAsInt() == matchday) {
			} else {
				to = h+1;
				break;
			}
		}
		for (int i=to; i<=len; i++) {
			ret.add(gson.fromJson(array.get(i), Match.class));
			// Parses the entry a second time only to print it.
			System.out.println("Fix: "+gson.fromJson(array.get(i), Match.class).toString());
		}
		return ret;
	}

	/**
	 * Keeps the leading run of entries that share the first entry's matchday; matchdays 7,7,8 give
	 * the first two. An empty array throws at get(0).
	 */
	public static List<Match> getFixtures(String leagueId) {
		WebRequest.HttpResult result = WebRequest.get(BASE_URL+SEASON_REQUEST+getLeagueCode(leagueId)+"/fixtures"+"?timeFrame=n20");
		String cont = result.getResult();
		Gson gson = new Gson();
		List<Match> ret = new ArrayList<Match>();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(cont).getAsJsonObject().get("fixtures").getAsJsonArray();
		int len = array.size()-1;
		int matchday = array.get(0).getAsJsonObject().get("matchday").getAsInt();
		for (int h=0; h<=len; h++) {
			if(array.get(h).getAsJsonObject().get("matchday").getAsInt() == matchday) {
				ret.add(gson.fromJson(array.get(h), Match.class));
			} else {
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns every fixture of one matchday; dayNumber goes into the query string as given.
	 */
	public static List<Match> getMatchesOfDay(String leagueId, String dayNumber) {
		String codeLeague = getLeagueCode(leagueId);
		List<Match> ret = new ArrayList<Match>();
		WebRequest.HttpResult result = WebRequest.get(BASE_URL+SEASON_REQUEST+codeLeague+"/fixtures"+"?matchday="+dayNumber);
		String cont = result.getResult();
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(cont).getAsJsonObject().get("fixtures").getAsJsonArray();
		for (int i=0; i<array.size();i++) {
			ret.add(gson.fromJson(array.get(i), Match.class));
		}
		return ret;
	}

	/**
	 * Returns the matchday of the first entry in the n20 frame, or -1 when the array is empty.
	 */
	public static int getNextDayMatch(String leagueId) {
		WebRequest.HttpResult result = WebRequest.get(BASE_URL+SEASON_REQUEST+getLeagueCode(leagueId)+"/fixtures"+"?timeFrame=n20");
		String cont = result.getResult();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(cont).getAsJsonObject().get("fixtures").getAsJsonArray();
		if (array.size() == 0) {
			return -1;
		} else {
			return array.get(0).getAsJsonObject().get("matchday").getAsInt();
		}
	}
	
	/**
	 * Returns the matchday of the last entry in the p20 frame, or -1 when there is none.
	 */
	public static int getLastDayMatch(String leagueId) {
		WebRequest.HttpResult result = WebRequest.get(BASE_URL+SEASON_REQUEST+leagueId+"/fixtures"+"?timeFrame=p20");
		String cont = result.getResult();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(cont).getAsJsonObject().get("fixtures").getAsJsonArray();
		if (array.size() == 0) {
			return -1;
		} else {
			return array.get(array.size()-1).getAsJsonObject().get("matchday").getAsInt();
		}
	}

	public static List<Team> getTeamsOfLeague(String leagueId) {
		// Also uses leagueId as the code, and reads the teams array from the body object.
		WebRequest.HttpResult result = WebRequest.get(BASE_URL+SEASON_REQUEST+leagueId+TEAM_REQUEST);
		List<Team> ret = new ArrayList<Team>();
		String cont = result.getResult();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(cont).getAsJsonObject().get("teams").getAsJsonArray();
		Gson	   gson	= new Gson();
		for (int i=0; i<array.size();i++) {
			ret.add(gson.fromJson(array.get(i), Team.class));
		}
		return ret;
	}
	
	/**
	 * Maps the standing array of the league table response to RankElement objects in array order.
	 */
	public static List<RankElement> getRankingOfLeague(String leagueId) {
		String codeLeague = getLeagueCode(leagueId);
		List<RankElement> ret = new ArrayList<RankElement>();
		WebRequest.HttpResult result = WebRequest.get(BASE_URL+SEASON_REQUEST+codeLeague+RANKING_REQUEST);
		String cont = result.getResult();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(cont).getAsJsonObject().get("standing").getAsJsonArray();
		Gson	   gson	= new Gson();
		for (int i=0; i<array.size();i++) {
			ret.add(gson.fromJson(array.get(i), RankElement.class));
		}
		return ret;
	}
	
	/**
	 * Fetches one team straight from the teams path, not through a season. Request or parse
	 * failures propagate to the caller.
	 */
	public static Team getTeam(String teamCode) throws Exception {
		WebRequest.HttpResult result = WebRequest.get(BASE_URL+TEAM_REQUEST+"/"+teamCode);
		String con = result.getResult();
		JsonParser parser = new JsonParser();
		JsonObject object = parser.parse(con).getAsJsonObject();
		Gson	   gson	= new Gson();
		return gson.fromJson(object, Team.class);
	}
	
	/**
	 * Sends one request for each season code from 394 to 405, the same twelve codes getLeagueCode
	 * can return. Each Team is tagged with its loop code, as a string, through setLeagueCode.
	 */
	public static List<Team> getTeams() {
		List<Team> ret = new ArrayList<Team>();
		for (int i=394; i<406; i++) {
			WebRequest.HttpResult result = WebRequest.get(BASE_URL+SEASON_REQUEST+i+TEAM_REQUEST);
			String con = result.getResult();
			JsonParser parser = new JsonParser();
			JsonArray  array = parser.parse(con).getAsJsonObject().get("teams").getAsJsonArray();
			Gson	   gson	= new Gson();
			for (int o=0; o<array.size(); o++) {
				Team un = gson.fromJson(array.get(o), Team.class);
				un.setLeagueCode(""+i);
				ret.add(un);
			}
		}
		return ret;
	}
	
	/**
	 * For the same twelve codes, prints one string element per team. Both its name and its text
	 * are the short name, lowercased, with each whitespace run replaced by an underscore, so "Some
	 * Club" gives some_club. A team whose print throws is skipped silently.
	 */
	public static void getTeamNames() {
		for (int i=394; i<406; i++) {
			WebRequest.HttpResult result = WebRequest.get(BASE_URL+SEASON_REQUEST+i+TEAM_REQUEST);
			String con = result.getResult();
			JsonParser parser = new JsonParser();
			JsonArray  array = parser.parse(con).getAsJsonObject().get("teams").getAsJsonArray();
			Gson	   gson	= new Gson();
			for (int o=0; o<array.size(); o++) {
				String [] pa = gson.fromJson(array.get(o), Team.class).get_links().getSelf().getHref().split("/");
				String index = pa[pa.length-1];
				try {
				System.out.println("<string name=\""+gson.fromJson(array.get(o), Team.class).getShortName().toLowerCase().replaceAll("\\s+", "_")+"\">"+
								   gson.fromJson(array.get(o), Team.class).getShortName().toLowerCase().replaceAll("\\s+", "_")+"</string>");
				} catch (Exception e) {};
			}
		}
	}
	
	/**
	 * Names are matched exactly and case-sensitively; any name not listed returns an empty string.
	 */
	private static String getLeagueCode(String league) {
		switch (league) {
		case ("ligue1"):
			return "396";
		case ("ligue2"):
			return "397";
		case ("eredivisie"):
			return "404";
		case ("seriea"):
			return "401";
		case ("premier"):
			return "398";
		case ("liga"):
			return "399";
		case ("bundes1"):
			return "394";
		case ("bundes2"):
			return "395";
		case ("bundes3"):
			return "403";
		case ("portogallo"):
			return "402";
		case ("champions"):
			return "405";
		case ("segunda"):
			return "400";
		}
		return "";
	}

}
