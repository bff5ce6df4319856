/*
 * Exercises the popup menu behind show_menu and the screens its items open. pick clicks show_menu,
 * fires an item on the latest popup, drains the looper and returns the next activity the main
 * screen started, or null if none. open checks that this intent targets the expected class and
 * then builds that activity with it. The tests cover general and per-feature help, the FAQ, the
 * donation screen and closing the app, a settings change that reaches the greeting, and the write
 * and mute toggles.
 */
package it.evec.jarvis.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.Start;
import it.evec.jarvis.donate.DonateActivity;
import it.evec.jarvis.faq.FaqActivity;
import it.evec.jarvis.help.HelpActivity;
import it.evec.jarvis.help.SpecificHelpActivity;
import it.evec.jarvis.v2.settings.SettingsCategoriesActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** The main menu (popup on show_menu) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private static Intent pick(Activity main, int item) {
		main.findViewById(R.id.show_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		popup.getMenu().performIdentifierAction(item, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// Asserting the component first gives a clear failure, before building anything, when a
		// menu item opens the wrong screen.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void helpListsTheFeaturesAndARowOpensItsHelp() throws Exception {
		Activity main = Start.boot();
		HelpActivity help = open(HelpActivity.class, pick(main, R.id.help));
		ListView list = (ListView) help.findViewById(R.id.helpTable);
		// The help list has one row per Scout feature.
		assertEquals(Scout.get().getNumberOfFeatures(), list.getAdapter().getCount());
		String title = (String) list.getAdapter().getItem(2);
		// Index 2 is used for the row title, the click and the expected help text, so all three
		// must refer to the same feature.
		shadowOf(list).performItemClick(2);
		SpecificHelpActivity spec = open(SpecificHelpActivity.class, shadowOf(help).getNextStartedActivity());
		assertEquals(title, spec.getSupportActionBar().getTitle());
		// The help page is HTML loaded into a WebView, read here from the last loadDataWithBaseURL
		// call.
		String html = shadowOf((android.webkit.WebView) spec.findViewById(R.id.textone)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains(Scout.get().getHelpDescription(2)));
	}

	@Test
	public void faqShowsSixAnswers() throws Exception {
		Activity faq = open(FaqActivity.class, pick(Start.boot(), R.id.faq));
		for (int id : new int[] {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4, R.id.answer5, R.id.answer6})
			assertTrue(((TextView) faq.findViewById(id)).getText().length() > 0);
	}

	@Test
	public void donateAsksForSupportAndCloseFinishes() throws Exception {
		Activity main = Start.boot();
		Activity donate = open(DonateActivity.class, pick(main, R.id.purchase));
		String text = ((TextView) ((android.view.ViewGroup) donate.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		assertTrue(text, text.contains("donazione"));
		// Close starts no activity and finishes the main screen.
		assertEquals(null, pick(main, R.id.close_app));
		assertTrue(main.isFinishing());
	}

	/** A changed title in the settings is how the assistant addresses the user after the result. */
	@Test
	public void settingsChangeTheUserTitle() throws Exception {
		Activity main = Start.boot();
		Intent i = pick(main, R.id.menu_settings);
		SettingsCategoriesActivity s = open(SettingsCategoriesActivity.class, i);
		((android.preference.EditTextPreference) s.findPreference("prefUsertitle")).setText("Dottore");
		// Even a cancelled result sent back to the main screen leads to the sensor service reload
		// checked next.
		s.finish();
		shadowOf(main).receiveResult(i, Activity.RESULT_CANCELED, null);
		Intent reload = null;
		// Only the last started service is checked, and it must carry the RELOAD command.
		for (Intent n; (n = shadowOf(main).getNextStartedService()) != null; ) reload = n;
		assertEquals(SensorService.RELOAD, reload.getIntExtra(SensorService.CMD, 0));
		String out = Start.reply(main, "jarvis");
		// The greeting now uses the new title in place of Signore, and the title is stored in the
		// default preferences.
		assertTrue(out, out.contains("Si, Dottore?"));
		assertEquals("Dottore", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("prefUsertitle", null));
	}

	@Test
	public void editAndMuteButtonsToggle() throws Exception {
		Activity main = Start.boot();
		View box = main.findViewById(R.id.hand_text);
		int before = box.getVisibility();
		// show_write flips the visibility of the typing box, whatever it was before.
		main.findViewById(R.id.show_write).performClick();
		assertTrue(before != box.getVisibility());
		main.findViewById(R.id.show_mute).performClick();
		List<String> out = Start.say(main, "che ore sono");
		// With mute on, no reply line is marked as spoken with "(voce)".
		assertTrue(out.toString(), out.stream().noneMatch(s -> s.startsWith("(voce)")));
	}
}
