/*
 * Holds the app-wide flat theme state in static fields: a flat-mode flag, foreground and
 * background palettes with a selected index into each, a lazily loaded shared font, and two
 * drawables. setUserResource stores the foreground index and builds the underline and circle
 * drawables from it. getUserResource and getBottonResource return null until setUserResource has
 * run once. setBackground only stores an index, which getBackgroundColor looks up later.
 */
package it.jellyfish.jarvis.ui.flat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import it.evec.jarvis.v2.Scout;

public final class FlatUI {

    private FlatUI() {}

    /**
     * Flat mode starts on. EvernoteUI reads this flag to choose its layout.
     */
    private static boolean enable = true;

    public static final int[] color = {
            Color.parseColor("#13b0cb"),    // azzurro
            Color.parseColor("#2caa91"),    // verde #1
            Color.parseColor("#51b36f"),    // verde #2
            Color.parseColor("#f2bc00"),    // giallo
            Color.parseColor("#e67333"),    // arancione #1
            Color.parseColor("#dc5b46"),    // arancione #2
            Color.parseColor("#c24376"),    // rosso #1
            Color.parseColor("#b8054d"),    // rosso #2
            Color.parseColor("#1c84d4"),    // blu #1
            Color.parseColor("#729093"),    // blu #2
            Color.parseColor("#adca53"),    // verde #3
            Color.parseColor("#898294"),    // viola
            Color.parseColor("#528ba8"),    // blu #3
            Color.parseColor("#F74A4A"),    // rosso #3
            Color.parseColor("#1abc9c")     // verde #4
    };

    /*
    * #e5e5e5   grigio
    * #d3d4d5   grigio2
    * #D0E2D4   verde1
    * #A1DCED   azzurro
    * #E7E9B1   giallo
    * #A9E7B4   verde2
    * #bddde8   blu1
    * #98d7e6   blu2
     */
    public static final int[] bg_color = {
            Color.parseColor("#e5e5e5"),
            Color.parseColor("#d3d4d5"),
            Color.parseColor("#D0E2D4"),
            Color.parseColor("#A1DCED"),
            Color.parseColor("#E7E9B1"),
            Color.parseColor("#A9E7B4"),
            Color.parseColor("#bddde8"),
            Color.parseColor("#98d7e6")
    };

    /**
     * These indexes must stay within 0..14 for color and 0..7 for bg_color, because the getters
     * and setUserResource index the arrays directly.
     */
    private static int color_id = 0;
    private static int bg_color_id = 0;
    private static Typeface font = null;

    public static boolean isFlat() {
        return enable;
    }

    public static void setFlat(boolean isFlat) {
        enable = isFlat;
    }

    //tutti gli elementi usano lo stesso font
    public static Typeface getStdFont() {
        // The font is created from the app assets through Scout's context on first use and reused
        // afterwards, so that context must exist before any row is drawn.
        if (font == null) {
            font = Typeface.createFromAsset(Scout.getContext().getAssets(), "Fonts/ProximaNova-Bold.otf");
        }
        return font;
    }

    public static int getBackgroundColor() {
        return bg_color[bg_color_id];
    }

    public static int getForegroundColor() {
        return color[color_id];
    }

    private static LayerDrawable user_background;
    private static LayerDrawable button_background;

    public static void setUserResource(Context context, int colorId) {
        color_id = colorId;
        // This translucent black rectangle is the first layer and fills the whole bounds, forming
        // the dark line under the coloured band.
        ShapeDrawable underline = new ShapeDrawable();  //Rectangle e' il default
        underline.getPaint().setColor(Color.parseColor("#33000000"));
        ShapeDrawable coloredRectangle;
        coloredRectangle = new ShapeDrawable();    //Rectangle e' il default
        coloredRectangle.getPaint().setColor(FlatUI.color[colorId]);
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // 2dp is converted to pixels, e.g. 4px at density 2.0, and becomes the bottom padding this
        // drawable reports to views that use it.
        int size = 2;    //imposto a 2dp lo spessore del div
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics);
        coloredRectangle.setPadding(0, 0, 0, px);
        user_background = new LayerDrawable(new Drawable[]{underline, coloredRectangle});
        // The coloured layer is inset 4 pixels from the bottom, leaving a 4px strip of the dark
        // layer visible beneath it.
        user_background.setLayerInset(1, 0, 0, 0, 4);   //setta da dove a dove disegna il coloredRectangle

        OvalShape ovalShape = new OvalShape();
        ShapeDrawable coloredCircle = new ShapeDrawable(ovalShape);
        coloredCircle.getPaint().setColor(FlatUI.color[colorId]);
        // The button background is a solid oval in the same foreground colour, stretched to
        // whatever bounds the button gives it.
        button_background = new LayerDrawable(new Drawable[]{coloredCircle});
    }

    public static void setBackground(int colorId) {
        bg_color_id = colorId;
    }

    public static Drawable getUserResource() {
        return user_background;
    }

    public static Drawable getBottonResource() {
        return button_background;
    }
}
