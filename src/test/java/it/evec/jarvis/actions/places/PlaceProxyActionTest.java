package it.evec.jarvis.actions.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import it.evec.jarvis.GeocoderStandIn;
import it.evec.jarvis.R;
import it.evec.jarvis.v2.MapsActivity;

import it.evec.jarvis.Start;
import it.jellyfish.jarvis.utils.PositionManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Places through the main screen, answered by the Places stand-in (stubs/web/google.py). */
@RunWith(RobolectricTestRunner.class)
public class PlaceProxyActionTest {

    /** Boots the app at the given position (none if null); PositionManager is made anew for this app. */
    public static Activity bootAt(double[] position) throws Exception {
        ReflectionHelpers.setStaticField(PositionManager.class, "manager", null);
        if (position != null) GeocoderStandIn.gps(position[0], position[1]);
        return Start.boot();
    }


    private static final double[] DUOMO = {45.4642, 9.19};

    /** The nearest places are listed on a map that opens MapsActivity; the first is called, the second navigated to. */
    @Test
    public void nearbyPlaces() throws Exception {
        Activity main = bootAt(DUOMO);
        String found = Start.reply(main, "cerca un ristorante vicino");
        assertTrue(found, found.contains("1) Ristorante Il Duomo") && found.contains("2) Pizzeria Da Michele"));
        assertTrue(found, found.contains("Il posto più vicino è Ristorante Il Duomo"));
        ListView list = (ListView) main.findViewById(R.id.listView1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View map = list.getAdapter().getView(i, null, list).findViewById(R.id.places_map);
            if (map != null) map.performClick(); // the map row opens the places map
        }
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MapsActivity.class, maps).setup().get().isFinishing());
        String call = Start.reply(main, "chiama il primo");
        assertTrue(call, call.contains("android.intent.action.CALL tel:02 8901 2233"));
        String go = Start.reply(main, "portami al secondo");
        assertTrue(go, go.contains("google.navigation:q=45.4668,9.1905"));
        found = Start.reply(main, "cerca un ristorante vicino");  // a new search, not the navigation again
        assertTrue(found, found.contains("Il posto più vicino è Ristorante Il Duomo") && !found.contains("navigation"));
    }

    /** The closing time of today from the place's opening hours. */
    @Test
    public void openingHours() throws Exception {
        Activity main = bootAt(DUOMO);
        boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        String closes = Start.reply(main, "a che ora chiude l'esselunga");
        assertTrue(closes, closes.contains("esselunga oggi chiude alle " + (sunday ? "20" : "22")));
    }

    /** Places near a named town. */
    @Test
    public void nearAnAddress() throws Exception {
        Activity main = bootAt(DUOMO);
        String roma = Start.reply(main, "cerca pizzeria nelle vicinanze di roma");
        assertTrue(roma, roma.contains("1) Pizzeria Ai Marmi") && roma.contains("Il posto più vicino è Pizzeria Ai Marmi"));
        String call = Start.reply(main, "chiama il primo");
        assertTrue(call, call.contains("android.intent.action.CALL tel:06 580 0919"));
    }

    /** No position: the search is not made. */
    @Test
    public void noPosition() throws Exception {
        Activity main = bootAt(null);
        String none = Start.reply(main, "cerca un ristorante vicino");
        assertTrue(none, none.contains("non riesco ad indivuare l'attuale posizione"));
    }
}
