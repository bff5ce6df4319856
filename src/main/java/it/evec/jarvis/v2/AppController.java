/*
 * Application class that takes its multidex support from MultiDexApplication and adds nothing of
 * its own.
 */
package it.evec.jarvis.v2;

import android.support.multidex.MultiDexApplication;

public class AppController extends MultiDexApplication {

}
