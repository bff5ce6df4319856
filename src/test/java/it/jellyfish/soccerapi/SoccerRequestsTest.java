/*
 * Expects the last results to hold scored matches of one matchday, and the number from
 * getNextDayMatch to fetch a matchday of 10 fixtures. A value of -1 is expected both for goals in
 * a fixture with no score and for a season with no next matchday.
 */
package it.jellyfish.soccerapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.jellyfish.soccerapi.data.Match;

import java.util.List;

import org.junit.Test;

/** The football-data client against stubs/web: last and next matchday, and a season with none. */
public class SoccerRequestsTest {

    @Test
    public void lastResultsAreOneMatchdayWithScoresAndTheNextOneHasNone() {
        List<Match> last = SoccerRequests.getLastResults("seriea");
        // One matchday is expected to hold between 1 and 10 matches.
        assertTrue(last.size() > 0 && last.size() <= 10);
        for (Match m : last) assertTrue(m.toString(), m.getResult().getGoalsHomeTeam() >= 0);
        int next = SoccerRequests.getNextDayMatch("seriea");
        // The matchday number is passed as a String.
        List<Match> fixtures = SoccerRequests.getMatchesOfDay("seriea", "" + next);
        assertEquals(10, fixtures.size());
        // The first fixture of the season is expected to carry -1 away goals.
        assertEquals(-1, SoccerRequests.getFixtures("seriea").get(0).getResult().getGoalsAwayTeam());
    }

    @Test
    public void aSeasonWithoutFixturesHasNoNextMatchday() {
        assertEquals(-1, SoccerRequests.getNextDayMatch("bundes2"));
    }
}
