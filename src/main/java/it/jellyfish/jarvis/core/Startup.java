/*
 * Builds intents that open the main activity or signal the overlay through a broadcast, putting a
 * target action, a welcome message or a stop flag under the Constants.Startup keys.
 */
package it.jellyfish.jarvis.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class Startup {

    private Startup() {}

    public static void startMainAppWithMsg (Context context, String welcomeMsg) {
        Intent intent = new Intent();
        intent.setAction(Constants.Startup.MAIN_APP_ACTION);
        intent.putExtra(Constants.Startup.WELCOME_MESSAGE, welcomeMsg);
        // The context may not be an Activity; starting an activity from such a context without
        // FLAG_ACTIVITY_NEW_TASK throws an exception.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startMainAppWithAction (Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(Constants.Startup.MAIN_APP_ACTION);
        intent.putExtra(Constants.Startup.TARGET_ACTION, action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startMainAppWithAction (Context context, String action, Bundle args) {
        Intent intent = new Intent();
        intent.setAction(Constants.Startup.MAIN_APP_ACTION);
        intent.putExtra(Constants.Startup.TARGET_ACTION, action);
        // Here the welcome-message key carries a Bundle, not a String, so a receiver must read it
        // with the type matching the method that sent it.
        intent.putExtra(Constants.Startup.WELCOME_MESSAGE, args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startOverlayAppWithAction (Context context, String action, Bundle args) {
        Intent intent = new Intent();
        intent.setAction(Constants.Startup.OVERLAY_APP_ACTION);
        intent.putExtra(Constants.Startup.TARGET_ACTION, action);
        // A broadcast, unlike the activity starts above; when args is null the welcome-message
        // extra is simply left out.
        if (args != null) {
            intent.putExtra(Constants.Startup.WELCOME_MESSAGE, args);
        }

        context.sendBroadcast(intent);
    }

    public static void stopOverlayApp (Context context) {
        Intent intent = new Intent();
        intent.setAction(Constants.Startup.OVERLAY_APP_ACTION);
        intent.putExtra(Constants.Startup.STOP, true);
        context.sendBroadcast(intent);
    }
}
