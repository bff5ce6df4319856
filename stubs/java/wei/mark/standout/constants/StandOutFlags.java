// Stand-in for the StandOut library's window flags (not served by any registry). The windows of
// the StandOutWindow stand-in are not dragged, so only FLAG_WINDOW_FOCUSABLE_DISABLE acts.
package wei.mark.standout.constants;

public final class StandOutFlags {
    /** Dragging the body moves the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1;
    /** A dragged window stays inside the screen. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 1;
    /** The window never takes key focus. */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 2;

    private StandOutFlags() {
    }
}
