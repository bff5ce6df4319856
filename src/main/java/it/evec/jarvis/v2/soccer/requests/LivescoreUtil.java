/*
 * Keeps a local SQLite table of teams, filled through Cupboard from SoccerLiveRequest one nation
 * at a time, and uses it to find a team by name and then that team's match among its league's live
 * fixtures. initDB must have run before the lookup methods, because they use the static helper
 * without creating it. createLivescoreTeamsDatabase calls initDB itself and then fills the table
 * on a background thread. The rest works on category strings: their regex part, before the first
 * ",,,", is matched against spoken text, and their third field is mapped to a string-array
 * resource of groups.
 */
package it.evec.jarvis.v2.soccer.requests;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import it.evec.jarvis.R;
import it.evec.jarvis.utility.Logger;
import it.jellyfish.soccerapi.SoccerLiveRequest;
import it.jellyfish.soccerapi.data.LivescoreTeam;
import it.jellyfish.soccerapi.data.Match;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

public class LivescoreUtil {

    private static final String TAG = "LivescoreUtil";
    /**
     * Shared by every method here; stays null until initDB creates it.
     */
    private static CupboardSQLiteOpenHelper db;

    /**
     * Creates the helper only on the first call, so later calls with another Context keep using
     * the first one.
     */
    public static void initDB(Context c) {
        if (db == null) {
            db = new CupboardSQLiteOpenHelper(c);
        }
    }

    public static void createLivescoreTeamsDatabase(Context c) {
        initDB(c);
        // The network fetches and inserts run off the caller's thread, so this method returns
        // before any team is stored; only the log line at the end marks completion.
        Thread th = new Thread() {
            @Override
            public void run() {
                String[] nations = new String[]
                        {"italy", "england", "spain", "germany", "france", "holland", "belgium",
                                "portugal", "scotland"};
                for (int i = 0; i < nations.length; i++) {

                    // One request per nation, made in turn; a nation that yields no teams just
                    // adds nothing.
                    List<LivescoreTeam> teams = SoccerLiveRequest.getAllTeamsFromLiveScore(nations[i]);
                    // A fresh compartment per nation, on the helper's writable database.
                    DatabaseCompartment dbCompartment = CupboardFactory.cupboard().withDatabase(db.getWritableDatabase());
                    for(LivescoreTeam team : teams) {
                        // Skips a team whose exact name is already stored, so a rerun adds no
                        // second row for it.
                        if(dbCompartment.query(LivescoreTeam.class).withSelection("teamName = ?", team.getTeamName()).get() == null) {
                            dbCompartment.put(team);
                        }
                    }
                }
                Log.i(TAG, "finished storing teams");
            }
        };
        th.start();
    }

    /**
     * Substring match via LIKE "%name%", so "inter" finds any stored name containing it; get()
     * yields the first row the query returns, or null when none matches. A % or _ inside name also
     * acts as a wildcard.
     */
    public static LivescoreTeam getLivescoreTeamByTeamName(String name) {
        return CupboardFactory.cupboard().withDatabase(db.getReadableDatabase()).query(
                LivescoreTeam.class).withSelection("teamName like ?", "%" + name + "%")
                        .get();
    }

    /**
     * Finds the team locally, then scans its league's fixtures and returns the first match where
     * it plays home or away. Returns null when the team is unknown or no fixture names it; result
     * is passed on as the third argument of getLiveFixtures.
     */
    public static Match getLivescoreMatch(String name, boolean result) {
        LivescoreTeam team = getLivescoreTeamByTeamName(name);
        if (team != null) {
            Log.i(TAG, "got team: " + team.getTeamName() + " of " + team.getNation());
            List<Match> matches = SoccerLiveRequest.getLiveFixtures(team.getLeagueHref(), true, result);
            for (Match match : matches) {
                Log.i(TAG, "marches " + match.getHomeTeamName() + "  " + match.getAwayTeamName());
                // Exact equals against the stored name, so the fixture's names must be spelled
                // exactly as in the table, even though the lookup above matched a substring.
                if (match.getAwayTeamName().equals(team.getTeamName()) || match.getHomeTeamName().equals(team.getTeamName())) {
                    if (match.getResult() != null) {
                        Log.i(TAG, match.getHomeTeamName() + "  " + match.getAwayTeamName() + ": " + match.getResult().getGoalsHomeTeam() + " - " + match.getResult().getGoalsAwayTeam());
                    } else {
                        Log.i(TAG, match.getHomeTeamName() + "  " + match.getAwayTeamName());
                    }
                    return match;
                }
            }
        }
        return null;
    }

    /**
     * Logs a league name each time it differs from the previous row's. A league therefore appears
     * once per run of adjacent rows, not once overall. Any exception, including one from db still
     * being null, is caught and printed.
     */
    public static void  getLivescoreTeams() {
        QueryResultIterable<LivescoreTeam> itr;
        String prec = "";
        try {
            itr = CupboardFactory.cupboard().withDatabase(db.getReadableDatabase())
                    .query(LivescoreTeam.class).query();
            for(LivescoreTeam team : itr) {
                if(!team.getLeagueName().equals(prec))
                    Log.i(TAG, "argdsd" + team.getLeagueName() + "argdsd");
                prec = team.getLeagueName();
            }
            itr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A category is kept when its pattern matches the whole of said, not just a part of it. For
     * example, pattern "(.*)serie a(.*)" matches "risultati serie a". A null cats uses the
     * leagues_match array, and matched entries are returned whole, in input order.
     */
    public static List<String> matchCategory(String said, Context c, List<String> cats) {
        Logger.i(TAG, "match con cats" + cats);
        List<String> matchedCategories = new ArrayList<>();
        final String[] categories;

        if (cats == null) categories = c.getResources().getStringArray(R.array.leagues_match);
        else categories = cats.toArray(new String[cats.size()]);

        for (String category : categories) {
            String[] splitString = category.split(",,,");
            // Compiled anew for every category on each call; an invalid pattern throws
            // PatternSyntaxException out of this method.
            Pattern pattern = Pattern.compile(splitString[0]);
            Matcher match = pattern.matcher(said);
            if (match.matches()) {
                matchedCategories.add(category);
            }
        }
        return matchedCategories;
    }

    public static String[] getCategoryGroups(String cat, Context context) {
        Resources res = context.getResources();
        String[] Team;
        // Takes the third ",,," field, trims it, lower-cases it and turns whitespace runs into
        // "_": " Serie A " becomes "serie_a", looked up as the array "serie_a_groups". A category
        // with fewer than three fields throws ArrayIndexOutOfBoundsException here.
        String resourceId = cat.split(",,,")[2].trim().toLowerCase().replaceAll("\\s+", "_");

        try {
            // getIdentifier gives 0 when no such array exists, and getStringArray then throws
            // NotFoundException. That exception is caught below, so the method returns null.
            Team = res.getStringArray(res.getIdentifier(resourceId + "_groups", "array",
                    context.getPackageName()));
        } catch(Resources.NotFoundException e) {
            e.printStackTrace();
            Team = null;
        }
        return Team;
    }

}
