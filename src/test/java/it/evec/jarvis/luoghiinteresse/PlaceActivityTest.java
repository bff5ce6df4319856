/*
 * Drives PlaceActivity, the screen that stores a labelled place, under Robolectric. open boots the
 * app and makes AsyncTasks run inline, so the address lookup finishes inside the click. save fills
 * the form and presses its last child, then drains the main looper so the toast and finish happen
 * before the assertions. One test saves a place with the public-transport route mode and checks
 * its stored latitude. The other checks that an empty or unresolvable address is refused and
 * nothing is stored.
 */
package it.evec.jarvis.luoghiinteresse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import it.evec.jarvis.R;
import it.evec.jarvis.Start;
import it.evec.jarvis.utility.LuoghiInteresse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The places-of-interest editor: a place is geocoded (web stand-in) and saved with its route mode. */
@RunWith(RobolectricTestRunner.class)
public class PlaceActivityTest {

	private static PlaceActivity open() throws Exception {
		Start.boot();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return Robolectric.buildActivity(PlaceActivity.class).setup().get();
	}

	private static void save(PlaceActivity a, String label, String address) {
		// The form is reached two levels up from ImageButton01. Its first two children are the
		// label and address fields and its last child is the save control, so reordering the
		// layout breaks this helper.
		LinearLayout form = (LinearLayout) a.findViewById(R.id.ImageButton01).getParent().getParent();
		((EditText) form.getChildAt(0)).setText(label);
		((EditText) form.getChildAt(1)).setText(address);
		form.getChildAt(form.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPlaceIsSavedWithItsRouteMode() throws Exception {
		PlaceActivity a = open();
		assertEquals(View.GONE, a.findViewById(R.id.atv_station).getVisibility());
		// After this press the station field shows, and the route mode stored below is PUBBLICI.
		a.findViewById(R.id.ImageButton02).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.atv_station).getVisibility());
		save(a, "Lavoro", "Torino");
		assertEquals("Luogo salvato.", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		LuoghiInteresse.Luogo l = LuoghiInteresse.getLocation("Lavoro");
		assertEquals(LuoghiInteresse.TipoPercorso.PUBBLICI, l.getTipoPercorso());
		// A tolerance of 0.001 degrees, about a hundred metres, lets small rounding in the
		// looked-up coordinates pass.
		assertEquals(45.0703, l.getLatitude(), 0.001);
	}

	@Test
	public void anUnknownOrMissingAddressIsNotSaved() throws Exception {
		PlaceActivity a = open();
		save(a, "Casa", "");
		assertEquals("Inserisca il nome e l'indirizzo del luogo.", ShadowToast.getTextOfLatestToast());
		// The second save reuses the same activity, which stayed open after the first refusal.
		save(a, "Casa", "Atlantide");
		assertEquals("Impossibile trovare o salvare il luogo.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(LuoghiInteresse.getLocation("Casa"));
	}
}
