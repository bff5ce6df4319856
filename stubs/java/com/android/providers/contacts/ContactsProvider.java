// Stands in for the device's contacts provider (authority com.android.contacts), which Robolectric
// lacks: the people of device.txt (lines "contact|id|name|phone or email|value|type"), kept in an
// SQLite table and served at the URIs the app queries: contacts, data/phones, data/emails and
// phone_lookup/<number>. Registered by the start and the tests.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.nio.file.Files;

public class ContactsProvider extends ContentProvider {
    /** The device's data file: contacts and SMS, one a line. */
    public static final File DATA = new File(System.getProperty("user.dir"), "stubs/java/com/android/providers/device.txt");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, mimetype TEXT,"
                + " data1 TEXT, data2 INTEGER, data3 TEXT)");
        db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = 'phone'");
        db.execSQL("CREATE VIEW emails AS SELECT * FROM data WHERE mimetype = 'email'");
        db.execSQL("CREATE VIEW contacts AS SELECT DISTINCT contact_id AS _id, display_name,"
                + " contact_id AS name_raw_contact_id FROM data");
        try {
            for (String line : Files.readAllLines(DATA.toPath())) {
                String[] f = line.split("\\|");
                if (!f[0].equals("contact")) continue;
                ContentValues v = new ContentValues();
                v.put("contact_id", Long.parseLong(f[1]));
                v.put("display_name", f[2]);
                v.put("mimetype", f[3]);
                v.put("data1", f[4]);
                v.put("data2", Integer.parseInt(f[5]));
                db.insert("data", null, v);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String path = uri.getPathSegments().get(0);
        if (path.equals("data")) path = uri.getPathSegments().get(1);
        if (!path.equals("phone_lookup")) return db.query(path, projection, selection, args, null, null, order);
        // phone_lookup: the contacts having a number that is the same phone number as the one asked
        MatrixCursor ret = new MatrixCursor(projection);
        Cursor c = db.query("phones", new String[] { "contact_id", "display_name", "data1" }, null, null, null, null, null);
        while (c.moveToNext()) {
            if (!PhoneNumberUtils.compare(c.getString(2), uri.getLastPathSegment())) continue;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++)
                row[i] = projection[i].equals("_id") ? c.getLong(0) : projection[i].equals("number") ? c.getString(2)
                        : projection[i].equals("display_name") ? c.getString(1) : null;
            ret.addRow(row);
        }
        c.close();
        return ret;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri uri, String s, String[] a) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { throw new UnsupportedOperationException(); }
}
