package it.jellyfish.jarvis.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import it.jellyfish.jarvis.core.BaseAction;
import it.jellyfish.jarvis.utility.BitmapUtility;
import it.jellyfish.jarvis.utility.RandomString;

import java.util.LinkedList;
import java.util.List;

/**
 * Jview wraps the RemoteViews of a card and collects the additional UI elements and listeners
 * attached to it.
 */
@SuppressWarnings("UnusedDeclaration")
public class Jview {

    /**
     * viewIds and fontIds are parallel lists: entry i of each belongs to the same setFont call.
     */
    private List<Integer> viewIds = new LinkedList<>();
    private List<Long> fontIds = new LinkedList<>();
    private List<Integer> clickListenerIds = new LinkedList<>();
    /**
     * For every single-element setting, -1 means "not set", and the has* getters test exactly
     * that.
     */
    private int listId = -1;
    private RemoteViews[] listItems = null;
    private String callbackList = null;
    /**
     * editText, callbackEditText and propertyEditText grow together by one entry per setEditText
     * call and must stay index-aligned.
     */
    private List<Integer> editText = new LinkedList<>();
    private List<String> callbackEditText = new LinkedList<>();
    private List<EditTextProperty> propertyEditText = new LinkedList<>();
    /**
     * picassoImageView and picassoPath are parallel lists filled together by
     * setImageViewResourceWithPicasso.
     */
    private List<Integer> picassoImageView = new LinkedList<>();
    private List<String> picassoPath = new LinkedList<>();
    /**
     * Only one SeekBar per view: a later setSeekBar overwrites these fields.
     */
    private int seekBarId = -1;
    private int maxSeekBarValue = 100;
    private int defaultSeekBarValue = 50;
    private int seekBarOffset = -1;
    private String seekBarCallback = null;
    private Bitmap seekBarThunb = null;
    /**
     * The four check box lists grow together by one entry per setCheckBox call and must stay
     * index-aligned.
     */
    private List<Integer> checkBoxes = new LinkedList<>();
    private List<Boolean> valueCheckBoxes = new LinkedList<>();
    private List<Integer> colorsCheckBox = new LinkedList<>();
    private List<String> callbackCheckBoxes = new LinkedList<>();
    private int webViewId = -1;
    private String webViewUrl = null;
    private int scrollViewId = -1;
    private boolean scrollViewVertical = true;
    private int circularRevealId = -1;

    public Jview(BaseAction _context, int layoutId) {
        // The RemoteViews is built from the action's own package, so layoutId must be a layout of
        // that package.
        this.view = new RemoteViews(_context.getPackageName(), layoutId);
        this.context = _context;
    }

    BaseAction context;
    RemoteViews view;

    /**
     * @see android.widget.RemoteViews#addView(int, android.widget.RemoteViews)
     */
    public void addView(int viewId, RemoteViews nestedView) {
        view.addView(viewId, nestedView);
    }

    /**
     * @see android.widget.RemoteViews#removeAllViews(int)
     */
    public void removeAllViews(int viewId) {
        view.removeAllViews(viewId);
    }

    /**
     * @see android.widget.RemoteViews#setViewVisibility(int, int)
     */
    public void setViewVisibility(int viewId, int visibility) {
        view.setViewVisibility(viewId, visibility);
    }

    /**
     * @see android.widget.RemoteViews#setTextViewText(int, CharSequence)
     */
    public void setTextViewText(int viewId, CharSequence text) {
        view.setTextViewText(viewId, text);
    }

    /**
     * @see android.widget.RemoteViews#setImageViewResource(int, int)
     */
    public void setImageViewResource(int viewId, int srcId) {
        view.setImageViewResource(viewId, srcId);
    }

    /**
     * @see android.widget.RemoteViews#setImageViewUri(int, android.net.Uri)
     */
    public void setImageViewUri(int viewId, Uri uri) {
        view.setImageViewUri(viewId, uri);
    }

    /**
     * @see android.widget.RemoteViews#setImageViewBitmap(int, android.graphics.Bitmap)
     */
    public void setImageViewBitmap(int viewId, Bitmap bitmap) {
        view.setImageViewBitmap(viewId, bitmap);
    }

    /**
     * @see android.widget.RemoteViews#setChronometer(int, long, String, boolean)
     */
    public void setChronometer(int viewId, long base, String format, boolean started) {
        view.setChronometer(viewId, base, format, started);
    }

    /**
     * @see android.widget.RemoteViews#setProgressBar(int, int, int, boolean)
     */
    public void setProgressBar(int viewId, int max, int progress, boolean indeterminate) {
        view.setProgressBar(viewId, max, progress, indeterminate);
    }

    /**
     * @see android.widget.RemoteViews#setOnClickPendingIntent(int, android.app.PendingIntent)
     */
    public void setOnClickPendingIntent(int viewId, PendingIntent pendingIntent) {
        view.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * @see android.widget.RemoteViews#setTextColor(int, int)
     */
    public void setTextColor(int viewId, int color) {
        view.setTextColor(viewId, color);
    }

    /**
     * @see android.widget.RemoteViews#setBoolean(int, String, boolean)
     */
    public void setBoolean(int viewId, String methodName, boolean value) {
        view.setBoolean(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setByte(int, String, byte)
     */
    public void setByte(int viewId, String methodName, byte value) {
        view.setByte(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setShort(int, String, short)
     */
    public void setShort(int viewId, String methodName, short value) {
        view.setShort(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setInt(int, String, int)
     */
    public void setInt(int viewId, String methodName, int value) {
        view.setInt(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setLong(int, String, long)
     */
    public void setLong(int viewId, String methodName, long value) {
        view.setLong(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setFloat(int, String, float)
     */
    public void setFloat(int viewId, String methodName, float value) {
        view.setFloat(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setDouble(int, String, double)
     */
    public void setDouble(int viewId, String methodName, double value) {
        view.setDouble(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setChar(int, String, char)
     */
    public void setChar(int viewId, String methodName, char value) {
        view.setChar(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setString(int, String, String)
     */
    public void setString(int viewId, String methodName, String value) {
        view.setString(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setCharSequence(int, String, CharSequence)
     */
    public void setCharSequence(int viewId, String methodName, CharSequence value) {
        view.setCharSequence(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setUri(int, String, android.net.Uri)
     */
    public void setUri(int viewId, String methodName, Uri value) {
        view.setUri(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setBitmap(int, String, android.graphics.Bitmap)
     */
    public void setBitmap(int viewId, String methodName, Bitmap value) {
        view.setBitmap(viewId, methodName, value);
    }

    /**
     * @see android.widget.RemoteViews#setBundle(int, String, android.os.Bundle)
     */
    public void setBundle(int viewId, String methodName, Bundle value) {
        view.setBundle(viewId, methodName, value);
    }

    public void setFont(int viewId, long fontId){
        viewIds.add(viewId);
        fontIds.add(fontId);
    }

    /**
     * This method can be used to set the background color of an element in the
     * view.
     *
     * @param id    View ID.
     * @param color Color.
     */
    public void setBackgroundColor(int id, int color){
        // Applied through RemoteViews reflection, calling setBackgroundColor(int) on the target
        // view.
        setInt(id, "setBackgroundColor", color);
    }

    /**
     * This is used to configure a list of view as if it would be a ListView; this is usable with a
     * ListView in the layout of this view.
     * @param viewId    ID of the ListView.
     * @param items     View to be injected in the ListView.
     */
    public void setListView(int viewId, RemoteViews[] items){
        // A single list per view; a later call replaces both the ID and the items.
        listId = viewId;
        listItems = items;
    }

    /**
     * This method can be used to set a listener for the click event on the elements of the custom
     * ListView.
     * @param listId    ListView element ID.
     * @param callback  Listener.
     */
    public void setListOnItemClickListener(int listId, UIHelper.OnItemClickListener callback){
        if (callback != null) {
            // The random action name is later read through getListCallback; a second call replaces
            // it while the earlier receiver stays registered.
            String namespace = new RandomString(10).nextString();
            this.callbackList = namespace;
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent intent) {
                    // -1 is reported when the broadcast carries no "element_index".
                    int index = intent.getIntExtra("element_index", -1);
                    callback.onItemClick(index);
                }
            };
            IntentFilter uiIntentFilter = new IntentFilter();
            uiIntentFilter.addAction(namespace);
            context.registerReceiver(receiver, uiIntentFilter);
            context.addBroadcastReceiver(receiver);
        }
    }

    /**
     * This method can be used to add the properties to an EditText in the UI of the card.
     * @param id            ID of the EditText in the view.
     * @param callback      Callback to be initiated when a new text is typed in the EditText; can be null.
     * @see it.jellyfish.jarvis.ui.UIHelper
     */
    public void setEditText(int id, UIHelper.OnTextChangedListener callback){
        this.editText.add(id);
        // A null property keeps propertyEditText aligned with editText when no properties are
        // given.
        this.propertyEditText.add(null);
        if(callback == null)
            this.callbackEditText.add(null);
        else {
            String namespace = new RandomString(10).nextString();
            this.callbackEditText.add(namespace);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent intent) {
                    // Broadcasts carrying the "remove_boradcast" extra are ignored, so they never
                    // reach the listener.
                    if (!intent.hasExtra("remove_boradcast")) {
                        String txt = intent.getStringExtra("new_text");
                        callback.onTextChanged(txt);
                    }
                }
            };
            IntentFilter uiIntentFilter = new IntentFilter();
            uiIntentFilter.addAction(namespace);
            context.registerReceiver(receiver, uiIntentFilter);
            context.addBroadcastReceiver(receiver);
        }
    }

    /**
     * This method can be used to add the properties to an EditText in the UI of the card.
     * @param id            ID of the EditText in the view.
     * @param prop          Properties of the EditText.
     * @param callback      Callback to be initiated when a new text is typed in the EditText; can be null.
     * @see it.jellyfish.jarvis.ui.UIHelper
     */
    public void setEditText(int id, EditTextProperty prop, UIHelper.OnTextChangedListener callback){
        this.editText.add(id);
        this.propertyEditText.add(prop);
        if(callback == null)
            this.callbackEditText.add(null);
        else {
            String namespace = new RandomString(10).nextString();
            this.callbackEditText.add(namespace);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent intent) {
                    if (!intent.hasExtra("remove_boradcast")) {
                        String txt = intent.getStringExtra("new_text");
                        callback.onTextChanged(txt);
                    }
                }
            };
            IntentFilter uiIntentFilter = new IntentFilter();
            uiIntentFilter.addAction(namespace);
            context.registerReceiver(receiver, uiIntentFilter);
            context.addBroadcastReceiver(receiver);
        }
    }

    /**
     * Use this to set a listener for the click event on an element in the UI.
     * @param id    ID of the element in the view.
     * @param listener  Listener to be initiated on the click event.
     */
    public void setOnClickListener(int id, UIHelper.OnClickListener listener){
        if(listener != null) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent intent) {
                    listener.onClick();
                }
            };
            context.addBroadcastReceiver(receiver);
            String namespace = new RandomString(10).nextString();
            Intent intent = new Intent().setAction(namespace).setPackage(context.getPackageName());
            // Request code is 0 and the PendingIntent is immutable; the PendingIntents of different
            // buttons stay distinct only because each uses its own random action.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            view.setOnClickPendingIntent(id, pendingIntent);
            IntentFilter uiIntentFilter = new IntentFilter();
            uiIntentFilter.addAction(namespace);
            context.registerReceiver(receiver, uiIntentFilter);
            // Only elements that got a non-null listener are recorded; a null listener leaves the
            // view untouched.
            clickListenerIds.add(id);
        }
    }

    /**
     * Set an ImageView with a remote source loaded with the Picasso library.
     * @param id    ID of the ImageView in the remote view.
     * @param imageUrl  URL or path of the image.
     */
    public void setImageViewResourceWithPicasso(int id, String imageUrl){
        picassoImageView.add(id);
        picassoPath.add(imageUrl);
    }

    /**
     * This method is used to set a SeekBar in the UI.
     * @param id    ID of the element in the layout.
     * @param max   Maximum value.
     * @param val   Initial value.
     * @param listener  Listener to be initiated when the progress changes; can be null.
     */
    public void setSeekBar(int id, int max, int val, final UIHelper.OnSeekBarChangeListener listener){
        this.seekBarId = id;
        this.maxSeekBarValue = max;
        this.defaultSeekBarValue = val;
        // With a null listener, seekBarCallback keeps its previous value and no receiver is added.
        if(listener != null){
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent intent) {
                    // Unlike the list callbacks, a missing "element_index" is reported as 0, not
                    // -1.
                    int v = intent.getIntExtra("element_index", 0);
                    listener.onProgressChanged(v);
                }
            };
            context.addBroadcastReceiver(receiver);
            seekBarCallback = new RandomString(10).nextString();
            IntentFilter uiIntentFilter = new IntentFilter();
            uiIntentFilter.addAction(seekBarCallback);
            context.registerReceiver(receiver, uiIntentFilter);
        }
    }

    /**
     * Set the thumb of a SeekBar if it has already been declared with the method
     * {@link it.jellyfish.jarvis.ui.Jview#setSeekBar(int, int, int, it.jellyfish.jarvis.ui.UIHelper.OnSeekBarChangeListener)}
     * @param thumb Thumb image.
     * @throws java.lang.IllegalStateException Thrown when the SeekBar has not been already declared.
     */
    public void setSeekBarThumb(Bitmap thumb){
        // The thumb is only valid after setSeekBar, because it belongs to the single declared
        // SeekBar.
        if(seekBarId == -1)
            throw new IllegalStateException("You must first set the SeekBar with the method setSeekBar");
        seekBarThunb = thumb;
    }

    /**
     * Set the thumb of a SeekBar if it has already been declared with the method
     * {@link it.jellyfish.jarvis.ui.Jview#setSeekBar(int, int, int, it.jellyfish.jarvis.ui.UIHelper.OnSeekBarChangeListener)}
     * @param drawable Drawable.
     * @throws java.lang.IllegalStateException Thrown when the SeekBar has not been already declared.
     */
    public void setSeekBarThumb(Drawable drawable){
        setSeekBarThumb(BitmapUtility.drawableToBitmap(drawable));
    }

    /**
     * Set the thumb of a SeekBar if it has already been declared with the method
     * {@link it.jellyfish.jarvis.ui.Jview#setSeekBar(int, int, int, it.jellyfish.jarvis.ui.UIHelper.OnSeekBarChangeListener)}
     * @param drawableId ID of the drawable resource.
     * @throws java.lang.IllegalStateException Thrown when the SeekBar has not been already declared.
     */
    public void setSeekBarThumb(int drawableId){
        // The resource is loaded and converted before the SeekBar check runs, so an undeclared
        // SeekBar still throws, but only after that work.
        setSeekBarThumb(context.getResources().getDrawable(drawableId));
    }

    /**
     * Set the thumb offset.
     * @param offset Offset.
     */
    public void setSeekBarThumbOffset(int offset){
        // getSeekBar reports -1 as the offset when this was never called.
        if(seekBarId == -1)
            throw new IllegalStateException("You must first set the SeekBar with the method setSeekBar");
        seekBarOffset = offset;
    }

    /**
     * Set a CheckBox in the remote view.
     * @param id    ID of the element in the layout.
     * @param val   Its initial state.
     * @param color Its color.
     * @param listener  Callback on checked changed.
     */
    public void setCheckBox(int id, boolean val, int color, final UIHelper.OnCheckedChangeListener listener){
        this.checkBoxes.add(id);
        this.valueCheckBoxes.add(val);
        this.colorsCheckBox.add(color);

        if(listener == null)
            this.callbackCheckBoxes.add(null);
        else {
            String namespace = new RandomString(10).nextString();
            this.callbackCheckBoxes.add(namespace);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent intent) {
                    if (!intent.hasExtra("remove_boradcast")) {
                        boolean b = intent.getBooleanExtra("update_val", false);
                        listener.onCheckedChanged(b);
                    }
                }
            };
            IntentFilter uiIntentFilter = new IntentFilter();
            uiIntentFilter.addAction(namespace);
            context.registerReceiver(receiver, uiIntentFilter);
            context.addBroadcastReceiver(receiver);
        }
    }

    /**
     * This method is used to show a WebView in the card.
     * @param id    ID of the WebView in the layout.
     * @param url   URL of the page to be shown.
     */
    public void setWebView(int id, String url){
        this.webViewId = id;
        this.webViewUrl = url;
    }

    /**
     * This method is used to make a layout scrollable.
     * @param layoutId  ID of the LinearLayout.
     * @param isVerticalScroll True if the layout must be scrollable on the Y axis, false for the X axis.
     */
    public void setScrollableLayout(int layoutId, boolean isVerticalScroll){
        scrollViewId = layoutId;
        scrollViewVertical = isVerticalScroll;
    }

    /**
     * Used to set the circular reveal for a ViewGroup in the current view.
     * @param layoutId ID of the ViewGroup to be set.
     */
    public void setCircularReveal(int layoutId){
        // Only one circular reveal per card: a second call logs a warning and still replaces the
        // first ID.
        if(circularRevealId != -1)
            Log.w(getClass().getCanonicalName(), "Only a circular reveal for a card is allowed");
        circularRevealId = layoutId;
    }

    /**
     * The array getters copy their lists into new arrays, in insertion order, so matching getters
     * can be read index by index.
     */
    public int[] getViews(){
        int[] r = new int[viewIds.size()];
        for(int i = 0; i < r.length; i++)
            r[i] = viewIds.get(i);
        return r;
    }

    public long[] getFonts(){
        long[] r = new long[fontIds.size()];
        for(int i = 0; i < r.length; i++)
            r[i] = fontIds.get(i);
        return r;
    }

    public boolean hasEditText(){
        return !editText.isEmpty();
    }

    public int[] getEditTexts(){
        int[] r = new int[editText.size()];
        for(int i = 0; i < r.length; i++)
            r[i] = editText.get(i);
        return r;
    }

    /**
     * Entries are null for EditTexts set without properties.
     */
    public EditTextProperty[] getEditTextProperties(){
        EditTextProperty[] r = new EditTextProperty[propertyEditText.size()];
        for(int i = 0; i < r.length; i++)
            r[i] = propertyEditText.get(i);
        return r;
    }

    /**
     * Entries are null for EditTexts without a listener; the others hold the action name their
     * receiver listens on.
     */
    public String[] getEditTextsCallback(){
        String[] r = new String[callbackEditText.size()];
        for(int i = 0; i < r.length; i++)
            r[i] = callbackEditText.get(i);
        return r;
    }

    public int[] getPicassoImageViews(){
        int[] r = new int[picassoImageView.size()];
        for(int i = 0; i < r.length; i++)
            r[i] = picassoImageView.get(i);
        return r;
    }

    public String[] getPicassoPaths(){
        String[] r = new String[picassoPath.size()];
        for(int i = 0; i < r.length; i++)
            r[i] = picassoPath.get(i);
        return r;
    }

    public static class SeekBarConf {
        int id;
        int max;
        int val;
        String callback;
        Bitmap thumb;
        int thumbOffset;
    }

    /**
     * Returns null when no SeekBar was declared; otherwise thumb may be null and thumbOffset -1
     * when they were not set.
     */
    public SeekBarConf getSeekBar(){
        if(seekBarId == -1)
            return null;
        SeekBarConf c = new SeekBarConf();
        c.id = seekBarId;
        c.max = maxSeekBarValue;
        c.val = defaultSeekBarValue;
        c.callback = seekBarCallback;
        c.thumb = seekBarThunb;
        c.thumbOffset = seekBarOffset;
        return c;
    }

    public boolean hasCheckBoxes(){
        return !checkBoxes.isEmpty();
    }

    public int[] getCheckBoxesViews(){
        int[] r = new int[checkBoxes.size()];
        for(int i = 0; i < r.length; i++)
            r[i] = checkBoxes.get(i);
        return r;
    }

    public boolean[] getCheckBoxesValues(){
        boolean[] r = new boolean[valueCheckBoxes.size()];
        for(int i = 0; i < r.length; i++)
            r[i] = valueCheckBoxes.get(i);
        return r;
    }

    public int[] getCheckBoxesColors(){
        int[] r = new int[colorsCheckBox.size()];
        for(int i = 0; i < r.length; i++)
            r[i] = colorsCheckBox.get(i);
        return r;
    }

    /**
     * Entries are null for check boxes without a listener.
     */
    public String[] getCheckBoxesCallback(){
        String[] r = new String[callbackCheckBoxes.size()];
        for(int i = 0; i < r.length; i++)
            r[i] = callbackCheckBoxes.get(i);
        return r;
    }

    public int[] getClickableIds(){
        int[] ret = new int[clickListenerIds.size()];
        for(int i = 0; i < ret.length; i++)
            ret[i] = clickListenerIds.get(i);
        return ret;
    }

    public boolean hasWebView(){
        return webViewId != -1;
    }

    public int getWebViewId(){
        return webViewId;
    }

    public String getWebViewUrl(){
        return webViewUrl;
    }

    public RemoteViews getView(){
        return  view;
    }

    public boolean hasList(){
        return listId != -1;
    }

    public int getListId(){
        return listId;
    }

    /**
     * Returns the stored array itself, so changes to it are seen by this view; null when
     * setListView was never called.
     */
    public RemoteViews[] getListItems(){
        return this.listItems;
    }

    /**
     * Null until a non-null list listener is set.
     */
    public String getListCallback(){
        return this.callbackList;
    }

    /**
     * -1 when no scrollable layout was set; the direction then stays at its default of vertical.
     */
    public int getScrollableLayoutId(){
        return scrollViewId;
    }

    public boolean isScrollableLayoutVertically(){
        return scrollViewVertical;
    }

    /**
     * -1 when no circular reveal was set.
     */
    public int getCircularReveal(){
        return circularRevealId;
    }

}
