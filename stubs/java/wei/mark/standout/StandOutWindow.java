// Stand-in for the StandOut library's StandOutWindow (not served by any registry): a Service that
// shows its windows over other apps through the WindowManager. show and sendData start the service
// with a command; closeAll stops it, which removes its windows.
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Each window is shown by a command that starts the service, which builds a Window for the id,
 * lets the subclass fill it, and adds it to the WindowManager with the subclass's params; showing
 * an id already shown does nothing. Data sent to a window also arrives as a start command and
 * reaches onReceiveData. Stopping the service removes every window it added.
 */
public abstract class StandOutWindow extends Service {
    private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    private static final String ACTION_SEND_DATA = "wei.mark.standout.SEND_DATA";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_REQUEST_CODE = "requestCode";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_FROM_CLS = "fromCls";
    private static final String EXTRA_FROM_ID = "fromId";

    private final Map<Integer, Window> windows = new HashMap<>();

    public abstract String getAppName();

    public abstract int getAppIcon();

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public int getFlags(int id) {
        return 0;
    }

    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.stopService(new Intent(context, cls));
    }

    public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId, int requestCode,
            Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        context.startService(new Intent(context, toCls).setAction(ACTION_SEND_DATA)
                .putExtra(EXTRA_ID, toId).putExtra(EXTRA_REQUEST_CODE, requestCode).putExtra(EXTRA_DATA, data)
                .putExtra(EXTRA_FROM_CLS, fromCls).putExtra(EXTRA_FROM_ID, fromId));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra(EXTRA_ID, 0);
            if (ACTION_SHOW.equals(intent.getAction()))
                showWindow(id);
            else if (ACTION_SEND_DATA.equals(intent.getAction()))
                onReceiveData(id, intent.getIntExtra(EXTRA_REQUEST_CODE, 0), intent.getBundleExtra(EXTRA_DATA),
                        (Class<? extends StandOutWindow>) intent.getSerializableExtra(EXTRA_FROM_CLS),
                        intent.getIntExtra(EXTRA_FROM_ID, 0));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        for (Window window : windows.values())
            wm.removeView(window);
        windows.clear();
        super.onDestroy();
    }

    private void showWindow(int id) {
        if (windows.containsKey(id))
            return;
        Window window = new Window(this, id);
        createAndAttachView(id, window);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(window, getParams(id, window));
        windows.put(id, window);
    }

    /** Size and place of one window, on top of other apps at the top left corner. */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            super(w, h, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
            if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0)
                flags |= FLAG_NOT_FOCUSABLE;
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos;
            y = ypos;
        }
    }
}
