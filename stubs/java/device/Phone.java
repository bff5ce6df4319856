// Stands in for the data of a phone that Robolectric's device lacks: a few installed launcher
// apps with their labels, a camera with a flash, and the screen brightness settings a phone has.
// The host (Start.boot) installs them.
package device;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public final class Phone {
    private Phone() {}

    /** Hardware features of the phone. */
    public static final String[] FEATURES = {PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FLASH};

    /** Package, label and launcher activity of each installed app. */
    public static final String[][] APPS = {
            {"com.facebook.katana", "Facebook", "com.facebook.katana.LoginActivity"},
            {"com.whatsapp", "WhatsApp", "com.whatsapp.Main"},
            {"com.google.android.apps.maps", "Maps", "com.google.android.maps.MapsActivity"},
            {"com.google.android.apps.photos", "Foto", "com.google.android.apps.photos.home.HomeActivity"},
            {"com.android.camera2", "Fotocamera", "com.android.camera.CameraLauncher"},
    };

    /** The filter that makes an activity a launcher entry. */
    public static IntentFilter launcher() {
        IntentFilter f = new IntentFilter("android.intent.action.MAIN");
        f.addCategory("android.intent.category.LAUNCHER");
        return f;
    }

    /** The package of an app of APPS, with its label. */
    public static PackageInfo app(String[] app) {
        PackageInfo p = new PackageInfo();
        p.packageName = app[0];
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = app[0];
        p.applicationInfo.nonLocalizedLabel = app[1];
        return p;
    }

    /** Writes the brightness settings a phone starts with (manual, 102 of 255). */
    public static void settings(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
    }
}
