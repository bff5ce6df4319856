/*
 * Static helpers that launch MainActivity from any Context, optionally passing an int under
 * "JarvisIntent" and a message under "JarvisMSG". Every overload sets the same flags. NEW_TASK
 * lets a non-activity Context such as a service start the activity. SINGLE_TOP reuses an instance
 * already on top, which then receives the extras through onNewIntent instead of a new copy being
 * created.
 */
package it.evec.jarvis.v2;

import android.content.Context;
import android.content.Intent;

import it.evec.jarvis.utility.Logger;

public final class LetsgoJarvis {

    /**
     * Private so the class is used only through its static start methods.
     */
    private LetsgoJarvis(){

    }

    public static void start(Context c) {
        Intent i = new Intent(c, MainActivity.class);
        i.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        c.startActivity(i);
    }

    public static void start(Context c, int intentConst) {
        Logger.d("LetsGo","avvio!");
        Intent i = new Intent(c, MainActivity.class);
        i.putExtra("JarvisIntent", intentConst);
        i.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        c.startActivity(i);
    }

    public static void start(Context c, int intentConst, String err) {
        Intent i = new Intent(c, MainActivity.class);
        i.putExtra("JarvisIntent", intentConst);
        i.putExtra("JarvisMSG", err);
        i.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        c.startActivity(i);
    }
}
