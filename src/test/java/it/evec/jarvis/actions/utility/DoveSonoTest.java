/*
 * Tests the «dove sono» command at a fixed position and with none. Both tests boot through
 * PlaceProxyActionTest.bootAt, so the position manager is reset first.
 */
package it.evec.jarvis.actions.utility;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import it.evec.jarvis.R;
import it.evec.jarvis.Start;
import it.evec.jarvis.actions.places.PlaceProxyActionTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** «Dove sono» through the main screen: the position on the static map stand-in (Robolectric's Geocoder knows no address). */
@RunWith(RobolectricTestRunner.class)
public class DoveSonoTest {

    @Test
    public void whereAmI() throws Exception {
        Activity main = PlaceProxyActionTest.bootAt(new double[] {45.4642, 9.19});
        String here = Start.reply(main, "dove sono");
        // The coordinates are printed with a comma as the decimal mark and without trailing zeros,
        // so 9.19 appears as 9,19.
        assertTrue(here, here.contains("> Lat:45,4642; Lon:9,19"));
        assertTrue(here, here.contains("non sono riuscito a capire l'indirizzo, ma la posizione sulla mappa dovrebbe essere corretta."));
        ListView list = (ListView) main.findViewById(R.id.listView1);
        // The map row is the last one in the list; its ImageView must have received a drawable.
        ImageView map = (ImageView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.mappa);
        assertNotNull(map.getDrawable());
    }

    @Test
    public void noPosition() throws Exception {
        Activity main = PlaceProxyActionTest.bootAt(null);
        String none = Start.reply(main, "dove sono");
        // Without a set position the reply is only the failure sentence.
        assertTrue(none, none.contains("non riesco ad ottenere le informazioni"));
    }
}
