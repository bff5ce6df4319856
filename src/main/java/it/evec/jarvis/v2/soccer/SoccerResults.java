/*
 * Answers spoken requests for soccer results, upcoming matches and league tables. Verify reads the
 * command with three parsers and resolves its argument to either a team's live match or a league
 * category entry, and records the outcome in a State. When the league is missing or ambiguous,
 * HasQuestion, GetNextQuestion and Results ask and answer a choice question. PerformAction then
 * reads the state to fetch live data, add a viewer to the shared list view and build the spoken
 * text. doMore handles follow-ups that reuse the remembered league or team, so each step depends
 * on the fields left by the one before.
 */
package it.evec.jarvis.v2.soccer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.evec.jarvis.v2.soccer.parser.LeagueFixturesParserIt;
import it.evec.jarvis.v2.soccer.parser.LeagueRankingParserIt;
import it.evec.jarvis.v2.soccer.parser.LeagueResultsParserIt;
import it.evec.jarvis.v2.soccer.requests.LivescoreUtil;
import it.evec.jarvis.v2.soccer.requests.SoccerUtil;
import it.evec.jarvis.v2.soccer.ui.SoccerUi;
import it.jellyfish.jarvis.utility.StringUtility;
import it.jellyfish.parser.Parser;
import it.jellyfish.parser.lister.ListParserFactory;
import it.jellyfish.soccerapi.SoccerLiveRequest;
import it.jellyfish.soccerapi.SoccerRequests;
import it.jellyfish.soccerapi.data.LiveRankElement;
import it.jellyfish.soccerapi.data.Match;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance holds the whole conversation, so a new request accepted by Verify overwrites
 * whatever the fields below kept from an earlier request.
 */
public class SoccerResults implements VerifyAction, MoreAction {

	private final static String TAG = "SoccerAction";
	
	/**
	 * Static, so the match day last looked up by getMatchesOfNearMatchDay is shared by every
	 * instance; it stays -1 until that method runs.
	 */
	private static int currentMatchDay = -1;
	private Parser leagueResultsParser = new LeagueResultsParserIt();
	private Parser leagueFixturesParser = new LeagueFixturesParserIt();
	private Parser leagueRankingParser = new LeagueRankingParserIt();
	/**
	 * Non-null only when the last request resolved to a team's live match; PerformAction then
	 * speaks that one match, and doMore uses it to query the same team again.
	 */
	private Match singleMatch = null;
	/**
	 * The raw argument as the user gave it, before it is resolved to a team or category.
	 */
	private String parserParameter = "";
	/**
	 * The chosen category entry, whose fields are separated by ",,,": field 1 is the id passed to
	 * SoccerLiveRequest and field 2 the name used for display and speech. In the ranking answer
	 * paths it holds a "+"-joined copy of the words until a category is chosen.
	 */
	private String parameterString = "";
	/**
	 * League key from searchForCategory, such as "seriea", or "" when no pattern matched; only the
	 * match-day path reads it.
	 */
	String parameterId = "";
	
	/**
	 * Candidate category entries: null when none were searched, several while the user must
	 * choose, and exactly one once a league is fixed, which doMore treats as the remembered
	 * league.
	 */
	List<String> categories = null;

	/**
	 * The CHOOSE_ values mean a question is pending; the others tell PerformAction what to fetch.
	 */
	private enum State {
		TEAM_RESULTS, LEAGUE_RESULTS, LEAGUE_FIXTURES, TEAM_FIXTURE, LEAGUE_RANKING, CHOOSE_LEAGUE_RANKING, NO_LEAGUE_RESULTS, NO_LEAGUE_FIXTURES, CHOOSE_LEAGUE_RESULTS, CHOOSE_LEAGUE_FIXTURES, NO_INFO, OLD_LEAGUE_RANKING
	}

	/**
	 * Starts as NO_INFO, which HasQuestion counts as a pending question.
	 */
	private State state = State.NO_INFO;

	/**
	 * The parsers are tried in the order fixtures, results, ranking, and only the first that
	 * accepts cmd changes the state; when none accepts, the fields keep their earlier values and
	 * false is returned.
	 */
	@Override
	public boolean Verify(String[] cmd) {
		boolean isCommand = false;
		
		/*
			Devo:
				distinguere i risultati/prossime partite/classifica
				distinguere fra le varie categorie
				distinguere fra le squadre
		*/
		
		Context context = Scout.getContext();

		// The livescore database is opened on every call, while the teams table is built only once
		// per install, guarded by a flag in the default shared preferences.
		LivescoreUtil.initDB(Scout.getContext());
		
		if(!isSoccerDBInitialized()) {
			Logger.i(TAG, "initializing soccer db");
			LivescoreUtil.createLivescoreTeamsDatabase(Scout.getContext());
			soccerDBInitialized();
		}

		if (leagueFixturesParser.verify(cmd)) {
			isCommand = true;
			
			categories = null;
			singleMatch = null;
			parserParameter = leagueFixturesParser.getStringArg("category");
			
			// A missing or empty category means nothing was named, so the state moves to asking
			// which league or team to use.
			if(parserParameter == null || parserParameter.equals("")) {
				state = State.CHOOSE_LEAGUE_FIXTURES;
				isCommand = true;
			}
			else {
				// parameterId is set even when a team or several leagues match; only the match-day
				// path uses it.
				parameterId = searchForCategory(parserParameter);
				
				// A team is tried before league names, so a string that names both resolves to the
				// team's match; this branch passes false where the results branch passes true.
				singleMatch = LivescoreUtil.getLivescoreMatch(parserParameter, false);
				if (singleMatch != null) {
					state = State.TEAM_FIXTURE;
					isCommand = true;
				}
				else {
					categories = LivescoreUtil.matchCategory(parserParameter, context, null);
					// True only for exactly one match; an empty list and a list of two or more
					// both lead to a choice question, the empty one with the generic prompt
					// because GetNextQuestion has no names to offer.
					if (!categories.isEmpty() && categories.size() <= 1) {
						parameterString = categories.get(0);
						state = State.LEAGUE_FIXTURES;
						isCommand = true;
					}
					else {
						state = State.CHOOSE_LEAGUE_FIXTURES;
						isCommand = true;
					}
				}
			}
		}
		else if (leagueResultsParser.verify(cmd)) {
			// Mirrors the fixtures branch, passing true to the team lookup and ending in the
			// results states.
			isCommand = true;
			categories = null;
			singleMatch = null;
			parserParameter = leagueResultsParser.getStringArg("category");
			
			if(parserParameter == null || parserParameter.equals("")) {
				state = State.CHOOSE_LEAGUE_RESULTS;
				isCommand = true;
			}
			else {
				parameterId = searchForCategory(parserParameter);
				
				singleMatch = LivescoreUtil.getLivescoreMatch(parserParameter, true);
				if (singleMatch != null) {
					state = State.TEAM_RESULTS;
					isCommand = true;
				}
				else {
					categories = LivescoreUtil.matchCategory(parserParameter, context, null);
					if (!categories.isEmpty() && categories.size() <= 1) {
						parameterString = categories.get(0);
						state = State.LEAGUE_RESULTS;
						isCommand = true;
					}
					else {
						state = State.CHOOSE_LEAGUE_RESULTS;
						isCommand = true;
					}
				}
			}
		}
		else if(leagueRankingParser.verify(cmd)) {
			// Rankings have no team lookup, so singleMatch keeps its earlier value and only the
			// category count chooses the state.
			isCommand = true;
			categories = null;
			
			state = State.LEAGUE_RANKING;
			parserParameter = leagueRankingParser.getStringArg("category");
			
			if(parserParameter == null || parserParameter.equals("")) {
				state = State.CHOOSE_LEAGUE_RANKING;
				isCommand = true;
			}
			else {
				parameterId = searchForCategory(parserParameter);
				
				categories = LivescoreUtil.matchCategory(parserParameter, context, null);
				if (!categories.isEmpty() && categories.size() <= 1) {
					parameterString = categories.get(0);
					state = State.LEAGUE_RANKING;
					isCommand = true;
				}
				else {
					state = State.CHOOSE_LEAGUE_RANKING;
					isCommand = true;
				}
			}
		}

		return isCommand;
	}

	/**
	 * Reads the state left by Verify, Results or doMore. Any exception, for example a category
	 * entry with fewer than three ",,," fields, clears the output so the apology at the end is
	 * spoken instead.
	 */
	@Override
	public String PerformAction() {
		String output = "";

		Context context = Scout.getContext();
		
		try {
			if (state == State.LEAGUE_RESULTS || state == State.LEAGUE_FIXTURES) {
				final JarvisListView.Viewer viewer;
				List<Match> matches;
				if(state == State.LEAGUE_FIXTURES) {
					matches = getLivescoreList(false);
					// Field 2 of the category entry, the league name, is passed to the viewer.
					viewer = SoccerUi.generateMatchesViewer(context, matches, parameterString.split(",,,")[2]);
				}
				else {
					matches = getLivescoreList(true);
					viewer = SoccerUi.generateMatchesViewer(context, matches, parameterString.split(",,,")[2]);				
				}

				output = generateLiveScoreMatchOutput(matches);

				// An empty list adds no viewer and leaves output "", because the text builder
				// returns "" for no matches, so the fallback at the end reports that nothing was
				// found.
				if (!matches.isEmpty()) {
					Scout.getListView().addListElement(viewer);
					output += "[";
				}
			}
			else if(state == State.NO_LEAGUE_FIXTURES) {		
				output = getMatchesOfNearMatchDay("" + parameterId, true);
			}
			else if(state == State.TEAM_RESULTS || state == State.TEAM_FIXTURE) {
				// The single team match is wrapped in a list so the same viewer and text builders
				// serve both cases; the match's own league name is passed to the viewer.
				List<Match> m = new ArrayList<Match>();
					m.add(singleMatch);

				JarvisListView.Viewer viewer = SoccerUi.generateMatchesViewer(context, m, singleMatch.getLeague());
				Scout.getListView().addListElement(viewer);
				output = generateLiveScoreMatchOutput(m);
				
				output += "[";
				
			}
			else if(state == State.LEAGUE_RANKING) {
				// An empty ranking leaves output "", so the "no info" fallback below applies.
				List<LiveRankElement> rank = SoccerLiveRequest.getLiveRanking(parameterString.split(",,,")[1], "");
				
				// Field 1 of the entry selects the ranking and field 2 goes to the viewer; each
				// team is spoken as name and points, one line each.
				JarvisListView.Viewer viewer = SoccerUi.generateLivescoreRankingViewer(context, rank, parameterString.split(",,,")[2]);
				Scout.getListView().addListElement(viewer);
				
				output = "";
				for(LiveRankElement el: rank) {
					output += el.getTeam()+" "+el.getPoints()+".\n";
				}
				if (!rank.isEmpty())
					output += "[";
			}
		}
		catch (Exception e) {
			output = "";
			e.printStackTrace();
		}

		// Every non-empty answer above ends with "["; the empty case gets the apology, which ends
		// with it too, plus the no_info string in the list view.
		if (output.equals("")) {
			output = "Mi spiace" + Data.userTitle + ", ma non ho trovato alcuna informazione.[";
			Scout.getListView().addListElement(context.getString(R.string.no_info));
		}

		return output;
	}

	/**
	 * Also true for NO_INFO, the initial state, and for the CHOOSE states that Results keeps when
	 * an answer cannot be matched, so the question is asked again.
	 */
	@Override
	public boolean HasQuestion() {
		if (state == State.NO_INFO || state == State.CHOOSE_LEAGUE_RESULTS || state == State.CHOOSE_LEAGUE_FIXTURES || state == State.CHOOSE_LEAGUE_RANKING) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null for every state other than the three CHOOSE ones, NO_INFO included.
	 */
	@Override
	public String GetNextQuestion() {
		Context context = Scout.getContext();

		String question = null;

		if (state == State.CHOOSE_LEAGUE_RESULTS || state == State.CHOOSE_LEAGUE_FIXTURES) {
			if (categories != null && !categories.isEmpty()) {

				String intention = "";

				String[] categoryNames = new String[categories.size()];
				int i = 0;
				for (String str : categories) {
					// Field 2 of each entry is its name; with candidates A, B and C and the oppure
					// text X, intention becomes " A, X B, X C", used both in the list view and in
					// the question.
					categoryNames[i] = str.split(",,,")[2];

					if (i == 0) {
						intention += " " + categoryNames[i];
					}
					else {
						intention += ", " + context.getString(R.string.oppure) + " " + categoryNames[i];
					}

					i++;
				}

				Scout.getListView().addListElement(context.getString(R.string.intention) + " " + intention);

				question = context.getString(R.string.intention) + " " + intention;
			}
			else if (state == State.CHOOSE_LEAGUE_RESULTS) {
				// With no candidates the user is asked for a league or a team, with the user title
				// added only to the spoken question.
				Scout.getListView().addListElement(context.getString(R.string.choose_league_or_team));

				question = context.getString(R.string.choose_league_or_team) + ", " + Data.userTitle;
			}
			else if (state == State.CHOOSE_LEAGUE_FIXTURES){
				Scout.getListView().addListElement(context.getString(R.string.choose_league_or_team));

				question = context.getString(R.string.choose_league_or_team) + ", " + Data.userTitle;
			}
		}
		else if(state == State.CHOOSE_LEAGUE_RANKING) {
			
			if (categories != null && !categories.isEmpty()) {

				String intention = "";

				String[] categoryNames = new String[categories.size()];
				int i = 0;
				for (String str : categories) {
					categoryNames[i] = str.split(",,,")[2];

					if (i == 0) {
						intention += " " + categoryNames[i];
					}
					else {
						intention += ", " + context.getString(R.string.oppure) + " " + categoryNames[i];
					}

					i++;
				}

				Scout.getListView().addListElement(context.getString(R.string.intention) + " " + intention);

				question = context.getString(R.string.intention) + " " + intention;
			}
			else {
				// Rankings have no team lookup, so this prompt asks only for a league.
				Scout.getListView().addListElement(context.getString(R.string.choose_league));

				question = context.getString(R.string.choose_league) + ", " + Data.userTitle;
			}
		}

		return question;
	}

	/**
	 * Treats cmd as the answer to GetNextQuestion and moves a CHOOSE state to its final state;
	 * when nothing matches, the state is kept and the same question comes back. It always returns
	 * 0.
	 */
	@Override
	public int Results(String[] cmd) {
		Context context = Scout.getContext();

		if (state == State.LEAGUE_RESULTS) {
		}
		else if (state == State.CHOOSE_LEAGUE_FIXTURES || state == State.CHOOSE_LEAGUE_RESULTS) {

			boolean getResults = false;
			if(state == State.CHOOSE_LEAGUE_RESULTS) {
				getResults = true;
			}

			if (categories != null && !categories.isEmpty()) {
				// The answer is first matched by name against the offered candidates only, passed
				// as the third argument, and the first hit becomes the single remembered category.
				List<String> res = LivescoreUtil.matchCategory(StringUtility.merge(cmd), context, categories);
				if(!res.isEmpty()) {
					categories.clear();
					categories.add(res.get(0));

					if(getResults)
						state = State.LEAGUE_RESULTS;
					else
						state = State.LEAGUE_FIXTURES;

					parameterString = categories.get(0);
				}
				else {
					// Otherwise the answer is read as a position in the list through the locale's
					// list parser; a negative index means no choice was recognised and the state
					// stays as it was.
					int index = ListParserFactory.get(Locale.getDefault()).getChoosedFromList(cmd, categories.size());
					if (index >= 0) {
						parameterString = categories.get(index);
						categories.clear();
						categories.add(parameterString);
						if(state == State.CHOOSE_LEAGUE_FIXTURES)
							state = State.LEAGUE_FIXTURES;
						else 
							state = State.LEAGUE_RESULTS;
					}
				}
			}
			else {
				// With no candidates offered, the answer is handled like a fresh argument in
				// Verify, team first and then league names; zero or several leagues leave the
				// state unchanged.
				parserParameter = StringUtility.merge(cmd);
				if(!parserParameter.equals("")) {
					parameterId = searchForCategory(parserParameter);

					singleMatch = LivescoreUtil.getLivescoreMatch(parserParameter, getResults);
					if (singleMatch != null) {
						if(getResults) 
							state = State.TEAM_RESULTS;
						else
							state = State.TEAM_FIXTURE;
					}
					else {
						categories = LivescoreUtil.matchCategory(parserParameter, context, null);
						if (!categories.isEmpty() && categories.size() <= 1) {
							parameterString = categories.get(0);
							if(getResults) {
								state = State.LEAGUE_RESULTS;
							}
							else {
								state = State.LEAGUE_FIXTURES;
							}
						}
					}
				}
			}
		}
		else if (state == State.CHOOSE_LEAGUE_RANKING) {

			// Example: cmd {"serie", "a"} gives "[serie, a]", so parameterString becomes "serie+
			// a" and str becomes "serie a" for searchForCategory. parameterString is replaced
			// below once a category is chosen.
			String str = Arrays.toString(cmd);
			parameterString = str.substring(1, str.length() - 1).replaceAll(",", "+");
			str = str.substring(1, str.length() - 1).replaceAll(",", "");
			parameterId = searchForCategory(str);
			
			parserParameter = StringUtility.merge(cmd);

			// The same two-step choice as for results and fixtures: by name among the candidates,
			// then by list position.
			if (categories != null && !categories.isEmpty()) {
				List<String> res = LivescoreUtil.matchCategory(parserParameter, context, categories);
				if(!res.isEmpty()) {
					categories.clear();
					categories.add(res.get(0));

					
					state = State.LEAGUE_RANKING;
					
					parameterString = categories.get(0);

				}
				else {
					int index = ListParserFactory.get(Locale.getDefault()).getChoosedFromList(cmd, categories.size());
					if (index >= 0) {
						parameterString = categories.get(index);
						categories.clear();
						categories.add(parameterString);
						state = State.LEAGUE_RANKING;
					}
				}
			}
			else {
				// With no candidates, only a single matching league resolves the ranking; with
				// several, categories now holds them, so the repeated question names them.
				categories = LivescoreUtil.matchCategory(parserParameter, context, null);
				if (!categories.isEmpty() && categories.size() <= 1) {
					parameterString = categories.get(0);
					state = State.LEAGUE_RANKING;
				}
			}
		}

		return 0;
	}

	/**
	 * Does nothing, so every field keeps its value after an abort.
	 */
	@Override
	public void Abort() {
	}

	@Override
	public String Info() {
		return "leggerti risultati, prossime partite e classifiche dei maggiori campionati e tornei sia europei che mondiali";
	}

	@Override
	public String GetHelpDescription() {
		return "Cerca i risultati o le prossime partite della tua squadra preferita" + " o di un campionato o torneo, dicendo, per esempio:" + "<ul><li>Prossime partite di Champions</li><li>Risultati di Serie A.</li>" + "<li>Quanto ha fatto la Sampdoria?</li></ul><br/>" + "Jarvis \u00e8 in grado anche di leggerti le classifiche di molti campionati: " + "<ul><li>Leggi la classifica di Premier</li>" + "<li>Classifica del campionato portoghese</li></ul>";

	}
	
	@Override
	public String GetTitle() {
		return "Risultati e classifiche di calcio";
	}

	@Override
	public int GetIcon() {
		return R.drawable.soccer;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.SOCCER_INFO";
	}

	/**
	 * Decides whether cmd continues the previous answer, reusing the remembered league or team,
	 * and sets the state for PerformAction; false means it is not a follow-up. Results are checked
	 * before fixtures here, the reverse of Verify.
	 */
	@Override
	public boolean doMore(String[] cmd) {
		boolean valid = true;

		Context c = Scout.getContext();
		
		String parameter = "";
		
		boolean getResults = false;
		boolean isLeagueSpecification = leagueResultsParser.verify(cmd);
		
		if(isLeagueSpecification) {
			getResults = true;
		}
		else if(leagueFixturesParser.verify(cmd)) {
			getResults = false;
			isLeagueSpecification = true;
		}
		
		//Retrieving search type specification
		if(isLeagueSpecification) {
			if(getResults) {
				parameter = leagueResultsParser.getStringArg("category");
			}
			else {
				parameter = leagueFixturesParser.getStringArg("category");
			}
			
			if(parameter != null) {
				// a new league or team was named: not a follow-up of the previous request
				if(LivescoreUtil.matchCategory(parameter, c, null).size() != 0) {
					return false;
				}
				Match newMatch = LivescoreUtil.getLivescoreMatch(parameter, getResults);
				if(newMatch != null) {
					return false;
				}
			}

		    // Only a request without an argument, or with a name that matched nothing, gets here;
		    // with one remembered league it switches between results and fixtures, for example
		    // from a league's results to its next matches.
		    if(categories != null && categories.size() == 1) {
				if(getResults)
					state = State.LEAGUE_RESULTS;
				else
					state = State.LEAGUE_FIXTURES;
			}
			else if(singleMatch != null){
				//se ce ne fosse stata piu' di una non sarebbe stato single
			    singleMatch = LivescoreUtil.getLivescoreMatch(parserParameter, getResults);

				// parserParameter still holds the argument of the earlier team request, which was
				// queried again just above with the new flag.
				if(getResults)
					state = State.TEAM_RESULTS;
				else
					state = State.TEAM_FIXTURE;
			}			
		    else
		    	valid = false;
		}
		else {
			if (leagueRankingParser.verify(cmd)) {
				// A ranking follow-up is valid only without a category of its own and with exactly
				// one remembered league, whose entry is still in parameterString.
				if(leagueRankingParser.getStringArg("category") == null && categories != null && categories.size() == 1) {
					state = State.LEAGUE_RANKING;
				}
				else 
					valid = false;
			}
			else {
				// Any other text is taken as a new team or league name for the current kind of
				// request; the remembered candidates are cleared first, even when the text then
				// proves invalid.
				parserParameter = StringUtility.merge(cmd);

				if(categories != null)
					categories.clear();

				if (parserParameter.equals(""))
					valid = false;
				else {

					// Such text is accepted only after a league listing or a ranking; after a team
					// answer or a pending question the final branch rejects it.
					if (state == State.LEAGUE_FIXTURES || state == State.LEAGUE_RESULTS) {
						
						parameterId = searchForCategory(parserParameter);
						
						getResults = false;
						if (state == State.LEAGUE_RESULTS) 
							getResults = true;

						singleMatch = LivescoreUtil.getLivescoreMatch(parserParameter, getResults);
						if (singleMatch != null) {
							if (getResults) 
								state = State.TEAM_RESULTS;
							else
								state = State.TEAM_FIXTURE;
						}
						else {
							categories = LivescoreUtil.matchCategory(parserParameter, c, null);
							// No match rejects the follow-up, leaving categories as an empty list
							// and the state unchanged.
							if (categories.isEmpty()) {
								valid = false;
							}
							else if (categories.size() > 1) {
								// Several leagues turn the follow-up into a choice question.
								if (getResults) 
									state = State.CHOOSE_LEAGUE_RESULTS;
								else
									state = State.CHOOSE_LEAGUE_FIXTURES;
							}
							else {
								parameterString = categories.get(0);
							}
						}
					}
					else if(state == State.LEAGUE_RANKING) {						
						// The same word joining as in Results, e.g. {"premier", "league"} gives
						// parameterString "premier+ league" until a single match replaces it.
						String str = Arrays.toString(cmd);
						parameterString = str.substring(1, str.length() - 1).replaceAll(",", "+");
						str = str.substring(1, str.length() - 1).replaceAll(",", "");
						parameterId = searchForCategory(str);
						
						categories = LivescoreUtil.matchCategory(parserParameter, c, null);
						if (categories.isEmpty()) {
							valid = false;
						}
						else if (categories.size() > 1) {
							state = State.CHOOSE_LEAGUE_RANKING;
						}
						else {
							parameterString = categories.get(0);
						}
					}
					else {
						valid = false;
					}
				}
			}
		}

		return valid;
	}

	/**
	 * Field 1 of parameterString is the competition id. When the category has groups, the whole
	 * competition is requested first through the four-argument overload, and the groups are
	 * requested one by one only while nothing has been found.
	 */
	public List<Match> getLivescoreList(boolean results) {
		Context context = Scout.getContext();
		
		List<Match> matchList = new ArrayList<Match>();
		matchList.clear();

		String[] groups = LivescoreUtil.getCategoryGroups(parameterString, context);
		if (groups != null) {
			
			matchList = SoccerLiveRequest.getLiveFixtures(parameterString.split(",,,")[1], false, results, true);
			
			// With groups {"A", "B"}: if the first request is empty, id+"A" is fetched; a
			// non-empty result returns on the next pass, otherwise id+"B" is fetched and the loop
			// ends, returning whatever the list holds.
			for (String str : groups) {
				if(!matchList.isEmpty()) { 
					return matchList;
				}
				matchList.addAll(SoccerLiveRequest.getLiveFixtures(parameterString.split(",,,")[1] + str, false, results));
			}

		}
		else {
			matchList = SoccerLiveRequest.getLiveFixtures(parameterString.split(",,,")[1], false, results);
		}
		
		return matchList;
	}
	
	/**
	 * Builds the spoken summary: each match gives " home away, " then the score, or the kick-off
	 * time when there is no result, and ends with ".\n".
	 */
	public String generateLiveScoreMatchOutput(List<Match> matches) {
		Context context = Scout.getContext();
		String output = "";

		// All formats come from string resources in the default locale; hour and minute are
		// formatted separately so the hours_separator text can sit between them.
		DateFormat matchDateFormat = new SimpleDateFormat(context.getString(R.string.matchDateFormat), Locale.getDefault());
		DateFormat matchHourFormat = new SimpleDateFormat(context.getString(R.string.matchHourFormat1), Locale.getDefault());
		DateFormat matchMinuteFormat = new SimpleDateFormat(context.getString(R.string.matchMinuteFormat), Locale.getDefault());

		Date previousDate = null;
		Date matchDate = null;
		
		for (Match match : matches) {
			String score = "";
			if (match.getDate() != null) {

				try {
					// The date is parsed and shifted from GMT to local time; a failure leaves
					// matchDate null and the time text empty, and is not rethrown.
					matchDate = SoccerUtil.parseDateString(match.getDate());
					
					score = context.getString(R.string.hours) + " " 
							+ matchHourFormat.format(SoccerUtil.fromGMTDateToLocalDate(matchDate))
							+ " " + context.getString(R.string.hours_separator) + " " + matchMinuteFormat.format(SoccerUtil.fromGMTDateToLocalDate(matchDate));
				}
				catch (Exception e) {
					matchDate = null;	
				}

				// A date heading ending in ";" is written only when the day differs from the
				// previous dated match, so two matches on the same day share one heading.
				if((matchDate != null) && (previousDate == null || !SoccerUtil.dateAreSameDay(previousDate, matchDate))) {
					output += " " + matchDateFormat.format(SoccerUtil.fromGMTDateToLocalDate(matchDate)) + ";";
				}
				
				// previousDate takes the null left by a failed parse, so the next valid date
				// prints its heading again; matches with no date leave it unchanged.
				previousDate = matchDate;
			}

			output += " " + match.getHomeTeamName() + " " + match.getAwayTeamName() + ", ";
			// A result is spoken as home goals, the result_separator text and away goals; without
			// one, the time text, which is empty for a missing or unparsable date.
			if (match.getResult() != null) {
				output += match.getResult().getGoalsHomeTeam() + " " + context.getString(R.string.result_separator) + " " + match.getResult().getGoalsAwayTeam();
			}
			else {
				output += score;
			}
			
			output += ".\n";
		}
		
		return output;
	}
	
	/**
	 * Picks the next or last match day of competition id, stores it in the shared currentMatchDay
	 * and speaks that day's matches; it always adds the viewer and ends the text with "[".
	 */
	public String getMatchesOfNearMatchDay(String id, boolean next) {
		Context context = Scout.getContext();

		String output = "";

		List<Match> matches;
		
		if(next)
			currentMatchDay = SoccerRequests.getNextDayMatch(id);
		else
			currentMatchDay = SoccerRequests.getLastDayMatch(id);
		
		matches = SoccerRequests.getMatchesOfDay(id, "" + currentMatchDay);

		// The viewer receives the raw argument rather than a category name.
		JarvisListView.Viewer viewer = SoccerUi.generateMatchesViewer(context, matches, parserParameter);

		String lastDay = "";
		DateFormat matchDateFormat = new SimpleDateFormat(context.getString(R.string.summaryMatchDateFormat));
		DateFormat matchHourFormat = new SimpleDateFormat(context.getString(R.string.summaryMatchHourFormat));

		for (Match match : matches) {
			String home = match.getHomeTeamName();
			String away = match.getAwayTeamName();
			Date date = SoccerUtil.fromGMTDateToLocalDate(SoccerUtil.parseDateString(match.getDate()));

			try {
				// Team names are looked up as string resources with all whitespace removed, so
				// "Real Madrid" looks up "RealMadrid". An unknown name gives id 0, getString
				// throws NotFoundException, and that raw name is kept.
				home = context.getString(context.getResources().getIdentifier(home.replaceAll("\\s+", ""), "string", context.getPackageName()));
			}
			catch (Resources.NotFoundException nfe) {}
			try {
				away = context.getString(context.getResources().getIdentifier(away.replaceAll("\\s+", ""), "string", context.getPackageName()));
			}
			catch (Resources.NotFoundException nfe) {}

			output += home + " - " + away + ", ";
			
			// An away goal count of -1 marks a match without a result, for which the date and time
			// are spoken instead of the score.
			if (match.getResult().getGoalsAwayTeam() == -1) {
					
				// lastDay changes only for such matches, so a date is repeated only when it
				// differs from the previous match without a result.
				if (!lastDay.equals(matchDateFormat.format(date))) {
					output += matchDateFormat.format(date) + " ";
				}
				
				output += context.getString(R.string.hours) + matchHourFormat.format(date) + ".\n";

				lastDay = matchDateFormat.format(date);
			}
			else {
				output += match.getResult().getGoalsHomeTeam() + " " + context.getString(R.string.result_separator) + " " + match.getResult().getGoalsAwayTeam() + ".\n";
			}
		}

		// No matches at all give the no_match text instead.
		if (output.equals("")) {
			output = context.getString(R.string.no_match) + ", " + Data.userTitle;
		}

		output += "[";

		Scout.getListView().addListElement(viewer);
		
		return output;
	}

	/**
	 * Tests the whole argument against each localized pattern in a fixed order with matches(), so
	 * partial text does not count; the first hit wins, which settles overlapping patterns, and ""
	 * is returned when none match.
	 */
	private String searchForCategory(String parameterString) {
		String league = "";
		
		Context context = Scout.getContext();
		
		Pattern pattern = Pattern.compile(context.getString(R.string.bundesligaMatch));
		Matcher matcher = pattern.matcher(parameterString);

		if (matcher.matches()) {
			league = "bundes1";
		}
		else {
			pattern = Pattern.compile(context.getString(R.string.bundes2Match));
			matcher = pattern.matcher(parameterString);
			if (matcher.matches()) {
				league = "bundes2";
			}
			else {
				pattern = Pattern.compile(context.getString(R.string.bundes3Match));
				matcher = pattern.matcher(parameterString);
				if (matcher.matches()) {
					league = "bundes3";
				}
				else {
					pattern = Pattern.compile(context.getString(R.string.premierLeagueMatch));
					matcher = pattern.matcher(parameterString);
					if (matcher.matches()) {
						league = "premier";
					}
					else {
						pattern = Pattern.compile(context.getString(R.string.ligue1Match));
						matcher = pattern.matcher(parameterString);
						if (matcher.matches()) {
							league = "ligue1";
						}
						else {
							pattern = Pattern.compile(context.getString(R.string.ligue2Match));
							matcher = pattern.matcher(parameterString);
							if (matcher.matches()) {
								league = "ligue2";
							}
							else {
								pattern = Pattern.compile(context.getString(R.string.serieAMatch));
								matcher = pattern.matcher(parameterString);
								if (matcher.matches()) {
									league = "seriea";
								}
								else {
									pattern = Pattern.compile(context.getString(R.string.ligaMatch));
									matcher = pattern.matcher(parameterString);
									if (matcher.matches()) {
										league = "liga";
									}
									else {
										pattern = Pattern.compile(context.getString(R.string.secundaDivisionMatch));
										matcher = pattern.matcher(parameterString);
										if (matcher.matches()) {
											league = "segunda";
										}
										else {
											pattern = Pattern.compile(context.getString(R.string.erediviseMatch));
											matcher = pattern.matcher(parameterString);
											if (matcher.matches()) {
												league = "eredivisie";
											}
											else {
												pattern = Pattern.compile(context.getString(R.string.championsMatch));
												matcher = pattern.matcher(parameterString);
												if (matcher.matches()) {
													league = "champions";
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return league;
	}
	
	/**
	 * False until soccerDBInitialized has run, including the first launch when the key is absent.
	 */
	private boolean isSoccerDBInitialized() {
		return PreferenceManager.getDefaultSharedPreferences(Scout.getContext()).getBoolean("soccerDBInitialized", false);
	}
	
	/**
	 * apply() writes to disk asynchronously, while later reads through the same preferences see
	 * the value at once.
	 */
	private void soccerDBInitialized() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Scout.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("soccerDBInitialized", true);
		editor.apply();
	}
}
