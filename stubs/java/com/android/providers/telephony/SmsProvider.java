// Stands in for the device's SMS store (authority sms), which Robolectric lacks: the messages of
// device.txt (lines "sms|address|text|minutes ago|read 0/1") in an SQLite table, served at
// content://sms (all), content://sms/inbox and content://sms/sent, where sent messages are
// stored. Registered by the start and the tests.
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.providers.contacts.ContactsProvider;

import java.nio.file.Files;

public class SmsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, type INTEGER, address TEXT, body TEXT, date INTEGER,"
                + " read INTEGER DEFAULT 0)");
        try {
            for (String line : Files.readAllLines(ContactsProvider.DATA.toPath())) {
                String[] f = line.split("\\|");
                if (!f[0].equals("sms")) continue;
                ContentValues v = new ContentValues();
                v.put("type", 1);
                v.put("address", f[1]);
                v.put("body", f[2]);
                v.put("date", System.currentTimeMillis() - Long.parseLong(f[3]) * 60000);
                v.put("read", Integer.parseInt(f[4]));
                db.insert("sms", null, v);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The box of the uri (inbox 1, sent 2) added to the selection. */
    private static String where(Uri uri, String selection) {
        String box = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0).equals("sent") ? "type = 2" : "type = 1";
        if (box == null) return selection;
        return selection == null ? box : box + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("sms", projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.put("type", uri.getPathSegments().get(0).equals("sent") ? 2 : 1);
        if (!v.containsKey("date")) v.put("date", System.currentTimeMillis());
        if (!v.containsKey("read")) v.put("read", 1);
        Uri ret = ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, v));
        getContext().getContentResolver().notifyChange(uri, null);
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update("sms", values, where(uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    /**
     * This stub gives null, while Android's SMS provider gives the MIME type of messages.
     */
    @Override public String getType(Uri uri) { return null; }
    /**
     * This stub throws, while Android's SMS provider deletes the matching messages.
     */
    @Override public int delete(Uri uri, String s, String[] a) { throw new UnsupportedOperationException(); }
}
