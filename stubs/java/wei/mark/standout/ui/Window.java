// Stand-in for the StandOut library's Window (not served by any registry): the floating frame of
// one window id, holding the view its StandOutWindow attaches.
package wei.mark.standout.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class Window extends FrameLayout {
    public final int id;

    public Window(Context context, int id) {
        super(context);
        this.id = id;
    }
}
