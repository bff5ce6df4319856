/*
 * Builds rows for JarvisListView: one shows a category's matches grouped under day headers, the
 * other a league table. The two factory methods only wrap their data in private Viewer classes.
 * Each getView inflates a new row on every call, ignoring convertView and position, and adds one
 * child view per match or team to the row's matches_list container. Match rows use SoccerUtil to
 * parse each match's date field and shift it to local time before formatting.
 */
package it.evec.jarvis.v2.soccer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.soccer.requests.SoccerUtil;
import it.jellyfish.jarvis.utility.StringUtility;
import it.jellyfish.soccerapi.data.LiveRankElement;
import it.jellyfish.soccerapi.data.Match;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SoccerUi {

    public static JarvisListView.Viewer generateMatchesViewer(Context context, List<Match> matches,
                                                              String category) {
        return new SoccerResultsViewer(matches, category, context);
    }

    public static JarvisListView.Viewer generateLivescoreRankingViewer(
            Context context, List<LiveRankElement> ranking, String category) {
        return new LiveRankViewer(context, ranking, category);
    }

    /**
     * Keeps the list as given; getView reads it afresh each time, so later changes to the list
     * show up on the next call.
     */
    private static class SoccerResultsViewer implements JarvisListView.Viewer {
        private List<Match> matches;
        private String category;
        private Context context;

        public SoccerResultsViewer(List<Match> match, String cat, Context c) {
            matches = match;
            category = cat;
            context = c;
        }

        @Override
        public View getView(JarvisListView.Viewer viewer, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            View rowView = inflater.inflate(R.layout.soccer_view, parent, false);
            LinearLayout lv = (LinearLayout) rowView.findViewById(R.id.matches_list);
            TextView cat = (TextView) rowView.findViewById(R.id.header_text);
            cat.setText(category);

            // Both carry across loop turns: currentMatchDate decides when a new day header is
            // needed, and fineTempi holds a status text until it is shown.
            Date currentMatchDate = null;
            String fineTempi = "";

            DateFormat dayFormat = new SimpleDateFormat(context.getString(R.string.matchDateFormat));
            DateFormat hourFormat = new SimpleDateFormat(context.getString(R.string.matchHourFormat));

            for (Match match : matches) {
                // -1 marks absence: goals -1 means no result, which selects the fixture layout,
                // and minutes -1 means no live minute to show.
                int goals = -1;
                int minutes = -1;
                if (match.getResult() != null) {
                    goals = match.getResult().getGoalsHomeTeam();
                }
                View v;
                if (goals == -1) {
                    v = inflater.inflate(R.layout.fixture_view, null);
                }
                else {
                    v = inflater.inflate(R.layout.match_view, null);
                }

                // The date field decides what is shown. "20--4--63'" parses as a date and gives
                // minute 63. "20--4--20:45" parses, but the minute parse fails, so fineTempi
                // becomes "20:45". An ISO date has no third "--" field, so both attempts fail and
                // fineTempi keeps its value. If parseDateString itself throws, currentMatchDate
                // keeps the previous match's date.
                Date previousMatchDate = currentMatchDate;
                try {
                    currentMatchDate = SoccerUtil.parseDateString(match.getDate());
                    minutes = Integer.parseInt(match.getDate().split("--")[2].split("'")[0]);
                }
                catch (Exception e) {
                    try {
                        fineTempi = match.getDate().split("--")[2].split("'")[0];
                    } catch (Exception ignore) {
                    }
                }

                // A header is added for the first dated match and whenever the day changes.
                // Matches must arrive ordered by date to get one header per day.
                if (currentMatchDate != null
                        && (previousMatchDate == null
                            || !SoccerUtil.dateAreSameDay(previousMatchDate, currentMatchDate))) {
                        View dv = inflater.inflate(R.layout.match_date_view, null);
                        lv.addView(dv);
                        TextView date = (TextView) dv.findViewById(R.id.match_date);

                        date.setText(StringUtility.capitalizeFirstWord(
                                dayFormat.format(SoccerUtil.fromGMTDateToLocalDate(currentMatchDate))));
                    }
                // Added after any header, so the header sits above the first match of its day.
                lv.addView(v);

                String homeTeam = StringUtility.capitalizeFirstWord(match.getHomeTeamName());
                String awayTeam = StringUtility.capitalizeFirstWord(match.getAwayTeamName());

                // The capitalized name without spaces is looked up as a string resource; a missing
                // one throws NotFoundException and that name stays as shown. Each name is looked
                // up on its own, so one failed lookup does not skip the other.
                try {
                    homeTeam = context.getString(context.getResources()
                            .getIdentifier(homeTeam.replaceAll("\\s+", ""), "string",
                            context.getPackageName()));
                }
                catch (Resources.NotFoundException e) {
                }
                try {
                    awayTeam = context.getString(context.getResources()
                            .getIdentifier(awayTeam.replaceAll("\\s+", ""), "string",
                            context.getPackageName()));
                }
                catch (Resources.NotFoundException e) {
                }

                ((TextView) v.findViewById(R.id.home_team)).setText(homeTeam);
                // Played or live matches show the score; fixtures show the local kickoff hour
                // instead, when a date was parsed.
                if (goals != -1) {
                    ((TextView) v.findViewById(R.id.home_result)).setText(""+goals);
                    ((TextView) v.findViewById(R.id.away_result))
                            .setText(""+match.getResult().getGoalsAwayTeam());
                } else if (currentMatchDate != null) {
                    ((TextView) v.findViewById(R.id.date)).setText(hourFormat.format(
                            SoccerUtil.fromGMTDateToLocalDate(currentMatchDate)));
                }
                // Shows a live minute such as "63'" in the live colour.
                if (minutes != -1) {
                    TextView tv = ((TextView) v.findViewById(R.id.minutes));
                    tv.setText(minutes+"\'");
                    tv.setTextColor(ContextCompat.getColor(context, R.color.live_match_minute_color));
                }
                // Only the two status strings from resources are shown. fineTempi is cleared after
                // use so the status does not reach the next match's row.
                if (fineTempi.equals(context.getResources().getString(R.string.fine_tempi))
                        || fineTempi.equals(context.getResources().getString(R.string.fine_primo))) {
                    TextView tv = ((TextView) v.findViewById(R.id.minutes));
                    tv.setText(fineTempi);
                    tv.setTextColor(ContextCompat.getColor(context, R.color.live_match_minute_color));
                    fineTempi = "";
                }
                ((TextView) v.findViewById(R.id.away_team)).setText(awayTeam);
            }
            return rowView;
        }
    }

    /**
     * One table row per element, in list order, under a header with the category name.
     */
    private static class LiveRankViewer implements JarvisListView.Viewer {

        private List<LiveRankElement> teams;
        private String category;
        private Context context;

        public LiveRankViewer(Context c, List<LiveRankElement> team, String cat) {
            teams = team;
            category = cat;
            context = c;
        }

        @Override
        public View getView(JarvisListView.Viewer viewer, LayoutInflater inflater, int position,
                            View convertView, ViewGroup parent) {
            View rowView = inflater.inflate(R.layout.livescore_soccer_ranking_view, parent, false);
            LinearLayout lv = (LinearLayout) rowView.findViewById(R.id.matches_list);
            int i;

            // Each row fills the played, goals, won, draw, lost, conceded and points columns
            // straight from the element.
            for (LiveRankElement element : teams) {
                View v = inflater.inflate(R.layout.livescore_ranking_view, null);
                i = element.getGoals() - element.getConceded();
                ((TextView) v.findViewById(R.id.team)).setText(element.getTeam());
                ((TextView) v.findViewById(R.id.played)).setText(""+element.getPlayed());
                ((TextView) v.findViewById(R.id.goals)).setText(""+element.getGoals());
                ((TextView) v.findViewById(R.id.won)).setText(""+element.getWon());
                ((TextView) v.findViewById(R.id.draw)).setText(""+element.getDraw());
                ((TextView) v.findViewById(R.id.lost)).setText(""+element.getLost());
                ((TextView) v.findViewById(R.id.goals_against)).setText(""+element.getConceded());
                ((TextView) v.findViewById(R.id.point)).setText(""+element.getPoints());

                lv.addView(v);
            }
            TextView cat = (TextView) rowView.findViewById(R.id.header_text);
            // capitalizeEachWordOfString leaves a trailing space on the header text.
            cat.setText(SoccerUtil.capitalizeEachWordOfString(category));

            return rowView;
        }
    }
}
