/*
 * Runs the background sensor layer. Each onStartCommand turns its intent into a Message, with the
 * command in what and the LISTEN extra in arg1, and queues it to a handler on a dedicated
 * HandlerThread. As a result, commands run one at a time, in arrival order and off the main
 * thread. START registers each sensor enabled in Data and makes the service foreground, with a
 * notification listing those sensors; STOP unregisters them, leaves the foreground and stops the
 * service. The sensor objects live in static fields, so a service instance created later reuses
 * them.
 */
package it.evec.jarvis.v2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.scout.PocketSphinxSensor;
import it.evec.jarvis.scout.ProximitySensor;
import it.evec.jarvis.scout.ShakeSensor;

import java.lang.ref.WeakReference;

/**
 * Started service that registers the shake, proximity and sphinx sensors on its own handler
 * thread, and starts and stops VoiceService for the voice sensor. It is driven by the CMD extra:
 * START, STOP, and any other value, RELOAD included, runs nop().
 */
public class SensorService extends Service {

    // ----------- Costanti accessibili ----------//

    public final static int NOP = 0;
    /**
     * These values are also read by VoiceService's onHandleIntent, which acts only on START and
     * STOP.
     */
    public final static int START = 1;
    public final static int STOP = -1;
    public final static int RELOAD = 2;
    /**
     * Extra key for the command, shared with VoiceService.
     */
    public final static String CMD = "command";
    public final static String SENSOR_SERVICE = "it.evec.jarvis.action.SENSOR_SERVICE";
    /**
     * Extra key copied into arg1; on STOP, a value of 1 becomes stopSensors(true).
     */
    public static final String LISTEN = "listen";


    // ----------- Costanti ----------- //
    private static final String TAG = "JarvisSensorService";

    private static final int MAX_COUNTER = 5;
    /**
     * Notification id that VoiceService's setForeground also uses.
     */
    final static int myID = 1234;

    // ----------- Variabili ----------//
    private Looper mLooper;
    private ConsumerHandler mConsumerHandler;

    //----------- Sensori ----------//
    private static ShakeSensor shake;
    private static ProximitySensor proximity;
    private static PocketSphinxSensor sphinxSensor;
    /**
     * Static, so the sensors are built at most once per process, even when the service is
     * destroyed and created again.
     */
    private static boolean init = false;
    /**
     * volatile because it is written on the handler thread and can be read from other threads.
     */
    public static volatile boolean running = false;

    private int counter = 0;

    /**
     * Runs before any onStartCommand of this instance; the handler must exist by then, because
     * onStartCommand uses it at once.
     */
    @Override
    public void onCreate() {

        // call the superclass method first
        super.onCreate();

        // create sensors instances only once
        if (!init) {
            // The sensors receive this first service instance as their context.
            shake = new ShakeSensor(this);
            proximity = new ProximitySensor(this);
            sphinxSensor = new PocketSphinxSensor(this);
            init = true;
        }

        // A dedicated thread keeps sensor registration off the main thread.
        HandlerThread handlerThread = new HandlerThread("SensorHandler",
                Process.THREAD_PRIORITY_DEFAULT);

        handlerThread.start();

        // create the handler to consume incoming requests
        mLooper = handlerThread.getLooper();

        // create an instance of the consumer
        mConsumerHandler = new ConsumerHandler(mLooper, this);
    }

    // The Looper method to produce requests for the handler
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.v(TAG, "Service onStartCommand");

        // create a new message carrying the requested command
        Message msg = this.mConsumerHandler.obtainMessage();

        // defaults to value of zero (NOP)
        if (intent != null)
            msg.what = intent.getIntExtra(CMD, NOP);
        else
            msg.what = NOP;


        // A null intent (as on a START_STICKY restart) gives what=NOP and arg1=0. For example,
        // CMD=-1 with LISTEN=1 gives what=STOP and arg1=1.
        msg.arg1 = 0;
        if (intent != null)
            msg.arg1 = intent.getIntExtra(LISTEN, 0);

        // put the message on the MessageQueue for processing
        this.mConsumerHandler.sendMessage(msg);

        // return an integer describing the mode of the Service
        return Service.START_STICKY;
    }

    /**
     * Looper.quit discards messages still queued, so commands sent just before destruction are not
     * handled.
     */
    @Override
    public void onDestroy() {

        Log.v(TAG, "Service Destroyed!");

        // stop the handler thread so it does not outlive the service
        mLooper.quit();

        // call superclass method last
        super.onDestroy();
    }

    // The MessageQueue processor
    private static final class ConsumerHandler extends Handler {

        // keeps a reference to the Service
        private WeakReference<SensorService> instance;

        // constructor
        public ConsumerHandler(Looper looper, SensorService instance) {

            // call the super constructor to set the Looper
            super(looper);

            // concurrently track the Service we belong to
            this.instance = new WeakReference<SensorService>(instance);

        }

        /**
         * If the service has already been collected, the weak reference is empty and the message
         * is dropped.
         */
        @Override
        public void handleMessage(Message msg) {

            if (this.instance.get() != null) {

                if (msg.what == START) {

                    Log.v(TAG, "Start dei sensori");
                    instance.get().startSensors();

                } else if (msg.what == STOP) {

                    Log.v(TAG, "Stop dei sensori");
                    // arg1 of 1 maps to true; any other value maps to false.
                    instance.get().stopSensors(msg.arg1 == 1 ? true : false);

                    // After stopSelf ends the service, onDestroy quits this handler's looper.
                    instance.get().stopSelf();

                } else {

                    instance.get().nop();
                }

            }
        }
    }

    /**
     * Does nothing unless Data.sensors() is true; each sensor registers only if its own Data flag
     * is set at this moment.
     */
    private synchronized void startSensors() {

        if (Data.sensors()) {
            running = true;
            // The notification text reflects the Data flags as they are now.
            startForeground(myID, generateNotification());

            if (Data.sensorShake()) {
                // Unregistering before registering means a repeated START does not register the
                // sensor twice.
                shake.unregisterSensor();
                shake.registerSensor();
            }

            if (Data.sensorProximity()) {
                proximity.unregisterSensor();
                proximity.registerSensor();
            }

            if (Data.sensorSphinx()) {
                Log.i(TAG, "sphinx start");
                sphinxSensor.unregister();
                sphinxSensor.register();
            }

            // Voice detection runs in VoiceService, started here with CMD=START.
            if (Data.sensorVoice())
                startService(new Intent(this, VoiceService.class).putExtra(CMD, START));
        }
    }

    /**
     * Unregisters every existing sensor whatever the Data flags are now, so a sensor disabled
     * after START is still released.
     */
    private synchronized void stopSensors(boolean ShowIt) {

        if (shake != null)
            shake.unregisterSensor();

        if (proximity != null)
            proximity.unregisterSensor();

        if (sphinxSensor != null)
            sphinxSensor.unregister();

        // VoiceService gets CMD=STOP only if Data.sensorVoice() is true at this moment.
        if (Data.sensorVoice())
            startService(new Intent(this, VoiceService.class).putExtra(CMD, STOP));

        // Passing true also removes the foreground notification.
        stopForeground(true);
        running = false;
    }

    /**
     * Brings foreground state in line with Data.sensors() without touching sensor registration: a
     * fresh notification when enabled, none otherwise.
     */
    private void nop() {

        Log.d(TAG, "NOT has arrived!");
        if (Data.sensors()) {
            startForeground(myID, generateNotification());
        } else {

            stopForeground(true);
        }
    }

    // ---------- Metodi della Notification ------------///

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; it does not support binding.
        return null;
    }

    /**
     * Tapping the notification opens MainActivity with JARVIS_FROM=STOP_SENSOR_SERVICE.
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 1, so the extras
     * always come from this call.
     */
    @SuppressLint("NewApi")
    private Notification generateNotification() {

        Notification notice = null;
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MainActivity.JARVIS_FROM, MainActivity.STOP_SENSOR_SERVICE);
        PendingIntent pendIntent = PendingIntent.getActivity(this, 1, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // quanti counts the enabled sensors to choose the commas and the prefix. For example, only
        // shake enabled gives "Sensore: shake. Tap per disattivare", while two or more use
        // "Sensori:".
        byte quanti = 0;
        StringBuffer buff = new StringBuffer();
        if (Data.sensorProximity()) {
            buff.append(" prossimità");
            quanti = 1;
        }
        if (Data.sensorShake()) {
            if (quanti > 0)
                buff.append(",");
            buff.append(" shake");
            quanti++;
        }
        if (Data.sensorVoice()) {
            if (quanti > 0)
                buff.append(",");
            buff.append(" fischio");
            quanti++;
        }
        if (Data.sensorSphinx()) {
            if (quanti > 0)
                buff.append(",");
            buff.append(" voce");
            quanti++;
        }
        String finale;
        if (quanti > 1)
            finale = "Sensori: " + buff.toString();
        else
            finale = "Sensore:" + buff.toString();

        finale += ". Tap per disattivare";

        // JELLY_BEAN and later use build(), HONEYCOMB up to JELLY_BEAN uses getNotification(), and
        // older versions go through NotificationCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                notice = new Notification.Builder(this)
                        .setContentTitle("Jarvis")
                        .setContentText(finale)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pendIntent).build();

            } else {

                notice = new Notification.Builder(this)
                        .setContentTitle("Jarvis in ascolto")
                        .setContentText(finale)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pendIntent).getNotification();
            }

        } else {

            NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(
                    this)
                    .setContentTitle("Jarvis in ascolto")
                    .setContentText(finale)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true).setContentIntent(pendIntent)
                    .setWhen(System.currentTimeMillis()).setOngoing(true);
            notice = notificationCompat.getNotification();
        }

        // FLAG_NO_CLEAR keeps the notification from being removed by clear-all.
        notice.flags |= Notification.FLAG_NO_CLEAR;

        return notice;
    }

}
