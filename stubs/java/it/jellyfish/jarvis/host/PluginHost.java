// Stand-in for the host app of the plug-in SDK (it.jellyfish.jarvis.core/services/ui), which is not in
// this tree: its content provider content://it.jellyfish.jarvis/{data,geo,iac}, its receiver of
// the UPDATE_UI_ACTION cards, and its dispatch of a typed command to the bound plug-ins' Action
// binders. Data answers the user's title and name from the assistant's settings until a plug-in
// writes them; geo answers Android's last known location (no address lookup); iac hands each
// message to the plug-in named as its target (the answer comes back as another message, so the
// query returns no cursor).
package it.jellyfish.jarvis.host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import it.jellyfish.jarvis.core.Constants;
import it.jellyfish.jarvis.core.plugin.Action;
import it.jellyfish.jarvis.services.InterActionCommunication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PluginHost extends ContentProvider {
    public static final String AUTHORITY = "it.jellyfish.jarvis";

    private final Map<String, String> data = new HashMap<>();
    private final Map<String, Action> plugins = new LinkedHashMap<>();
    /** Texts of the standard cards the plug-ins have shown, in order. */
    public final List<String> cards = new ArrayList<>();
    private Action pending;

    @Override
    public boolean onCreate() {
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (i.getIntExtra(Constants.VIEW_TYPE, 0) == Constants.VIEW_STD)
                    cards.add(i.getStringExtra("txt"));
            }
        }, new IntentFilter(Constants.UPDATE_UI_ACTION));
        return true;
    }

    /** Binds a plug-in service's binder under its label, as the host does for each installed plug-in. */
    public void install(String label, IBinder binder, int version) throws RemoteException {
        Action a = Action.Stub.asInterface(binder);
        plugins.put(label, a);
        a.onInstall(version);
    }

    /** A typed command: the pending plug-in gets the answer, else the first that verifies it acts. */
    public String say(String text) throws RemoteException {
        String[] cmd = text.toLowerCase(Locale.ITALIAN).split("\\s+");
        Action a = pending;
        pending = null;
        if (a != null)
            a.results(cmd);
        else
            for (Action p : plugins.values())
                if (p.confirmVerification(cmd)) {
                    a = p;
                    break;
                }
        if (a == null)
            return null;
        if (a.hasQuestion()) {
            pending = a;
            return a.getNextQuestion();
        }
        return a.performAction();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getLastPathSegment();
        if ("data".equals(path)) {
            MatrixCursor c = new MatrixCursor(new String[] {"value"});
            String v = data.containsKey(args[0]) ? data.get(args[0]) : setting(args[0]);
            if (v != null)
                c.addRow(new Object[] {v});
            return c;
        }
        if ("geo".equals(path)) {
            MatrixCursor c = new MatrixCursor(new String[] {"lat", "lon", "accuracy", "time", "altitude", "speed"});
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (projection == null && l != null)
                c.addRow(new Object[] {l.getLatitude(), l.getLongitude(), l.getAccuracy(), l.getTime(), l.getAltitude(), l.getSpeed()});
            return c;
        }
        if ("iac".equals(path)) {
            Bundle message = InterActionCommunication.pack(projection, args);
            Action target = plugins.get(message.getString(InterActionCommunication.ACTION_TARGET));
            try {
                if (target != null)
                    target.receive(message);
                else if (!message.getBoolean(InterActionCommunication.ACTION_IS_CALLBACK)) {
                    Bundle reply = new Bundle();
                    reply.putBoolean(InterActionCommunication.ACTION_IS_CALLBACK, true);
                    reply.putLong(InterActionCommunication.ACTION_CALLBACK_ID, message.getLong(InterActionCommunication.ACTION_CALLBACK_ID));
                    reply.putInt(InterActionCommunication.ERROR_CODE, InterActionCommunication.ERROR_ACTION_NOT_FOUND);
                    Action sender = plugins.get(message.getString(InterActionCommunication.ACTION_SENDER));
                    if (sender != null)
                        sender.receive(reply);
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private String setting(String name) {
        if ("userTitle".equals(name))
            return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("prefUsertitle", "Signore");
        if ("userName".equals(name))
            return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("prefUsername", "Utente");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"data".equals(uri.getLastPathSegment()))
            return null;
        for (String key : values.keySet())
            data.put(key, values.getAsString(key));
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
