/*
 * Tests ContactsResolver against a phone book provider registered under the contacts authority.
 * Contacts answers every query with the same three rows, whatever the URI, selection or order. Two
 * rows share one contact id with home and mobile kinds, and the third is a second contact with a
 * similar name. The tests cover an exact match that picks the mobile number, a partial name with
 * two candidates, and a name with no match.
 */
package it.evec.jarvis.phoneUtility.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsResolverTest {

	/** The device's phone book: contact id, name, number, kind. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns come from the caller's projection, and RowBuilder.add by column name skips
			// names not in it, so the resolver may ask for any subset of these four.
			MatrixCursor c = new MatrixCursor(projection);
			Object[][] rows = { { 1L, "Mario Rossi", "06 1234567", Phone.TYPE_HOME },
					{ 1L, "Mario Rossi", "+39 347 1111111", Phone.TYPE_MOBILE },
					{ 2L, "Maria Rossi", "348 2222222", Phone.TYPE_MOBILE } };
			for (Object[] r : rows) {
				MatrixCursor.RowBuilder b = c.newRow();
				b.add(Phone.CONTACT_ID, r[0]).add(Phone.DISPLAY_NAME, r[1]).add(Phone.NUMBER, r[2]).add(Phone.TYPE, r[3]);
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private ContactsResolver resolver;

	@Before
	public void setUp() {
		// Registering the provider before getInstance means the resolver reads these fixed rows in
		// every test.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		resolver = ContactsResolver.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theExactNameWinsAndItsMobileIsCalled() {
		ResolvedContact c = resolver.resolveContact("mario rossi", 1);
		assertTrue(c.isDistinct());
		assertEquals("Mario Rossi", c.getName());
		// Both rows of contact 1 match the name exactly, and the mobile number is returned over
		// the home one.
		assertEquals("+39 347 1111111", c.getNumber());
	}

	@Test
	public void aNameCloseToSeveralGivesTheCandidates() {
		ResolvedContact c = resolver.resolveContact("mario", 1);
		assertFalse(c.isDistinct());
		assertEquals(2, c.getCandidates().length);
		// getNumber picks a candidate by name, matching here despite the different case, and
		// returns null for a name not among the candidates.
		assertEquals("348 2222222", c.getNumber("maria rossi"));
		assertNull(c.getNumber("giulia"));
	}

	@Test
	public void anUnknownNameResolvesToNothing() {
		// No contact resembles this name, so the resolver returns null instead of a result.
		assertNull(resolver.resolveContact("giuseppe verdi", 1));
	}
}
