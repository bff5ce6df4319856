package it.jellyfish.jarvis.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.jellyfish.jarvis.core.Constants;

import java.util.LinkedList;

/**
 * This class allows to pack a group of events that will be fired on the update of a card.
 */
@SuppressWarnings("UnusedDeclaration")
public class CardUpdater {

    /**
     * Context for resolving string IDs and decoding drawable IDs at the moment each update is
     * added.
     */
    private Context context;
    /**
     * Updates are kept in call order, and withAnimation relies on the last entry being the most
     * recently added one.
     */
    private LinkedList<InternalUpdate> updates;

    private CardUpdater(Context context){
        this.context = context;
        updates = new LinkedList<>();
    }

    /**
     * Build a new instance of this class.
     * @param context    Action context.
     */
    public static CardUpdater build(Context context){
        return new CardUpdater(context);
    }

    /**
     * This method will set the text of a TextView in the UI of the card.
     * @param res   ID of the TextView in the layout.
     * @param text   New text to show in the TextView.
     */
    public CardUpdater setText(int res, String text){
        InternalUpdate u = new InternalUpdate();
        // 1: text update
        u.type = 1;
        u.res = res;
        u.stringValue = text;
        // Every update starts with no animation; a following withAnimation call replaces it.
        u.animation = Constants.Animation.None;
        updates.add(u);
        return this;
    }

    /**
     * This method will set the text of a TextView in the UI of the card starting from the ID of a
     * string in the resources.
     * @param res   ID of the TextView in the layout.
     * @param text   New text ID to show in the TextView.
     */
    public CardUpdater setText(int res, int text){
        InternalUpdate u = new InternalUpdate();
        u.type = 1;
        u.res = res;
        // The string is resolved here, so the update carries the text itself rather than the
        // resource ID.
        u.stringValue = context.getString(text);
        u.animation = Constants.Animation.None;
        updates.add(u);
        return this;
    }

    /**
     * Set the background color of an element in the UI.
     * @param res   ID of the element in the UI.
     * @param color New color.
     */
    public CardUpdater setBackgroundColor(int res, int color){
        InternalUpdate u = new InternalUpdate();
        // 2: color update
        u.type = 2;
        u.res = res;
        u.intValue = color;
        u.animation = Constants.Animation.None;
        updates.add(u);
        return this;
    }

    /**
     * Change the image in an ImageView of a card.
     * @param res ID of the ImageView in the layout of the card.
     * @param imageId ID of the image in the drawable resources.
     */
    public CardUpdater setImageView(int res, int imageId){
        InternalUpdate u = new InternalUpdate();
        // 3: image update
        u.type = 3;
        u.res = res;
        // The drawable is decoded into a Bitmap now, on the calling thread, not when the card is
        // updated.
        u.bitmapValue = BitmapFactory.decodeResource(context.getResources(), imageId);
        u.animation = Constants.Animation.None;
        updates.add(u);
        return this;
    }

    /**
     * Change the image in an ImageView of a card.
     * @param res ID of the ImageView in the layout of the card.
     * @param bitmap New image.
     */
    public CardUpdater setImageView(int res, Bitmap bitmap){
        InternalUpdate u = new InternalUpdate();
        u.type = 3;
        u.res = res;
        u.bitmapValue = bitmap;
        u.animation = Constants.Animation.None;
        updates.add(u);
        return this;
    }

    /**
     * This method can be used to add an animation to the last update of the card.
     * @param a Selected animation.
     */
    public CardUpdater withAnimation(Constants.Animation a){
        // Only the latest update receives the animation; on an empty updater the call is ignored,
        // so it must come after a setter.
        if(!updates.isEmpty())
            updates.getLast().animation = a;
        return this;
    }

    /**
     * Only the value field matching type is filled (1 uses stringValue, 2 intValue, 3
     * bitmapValue); the others keep their defaults.
     */
    private static class InternalUpdate{
        int type;
        int res;
        Constants.Animation animation;
        String stringValue;
        int intValue;
        Bitmap bitmapValue;
    }
}
