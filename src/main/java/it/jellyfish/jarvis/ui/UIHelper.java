/*
 * Sends UI requests for the Jarvis app as broadcast Intents, each with the action
 * "it.jellyfish.jarvis.UPDATE_UI_ACTION" and a VIEW_TYPE extra that tells the receiver to show a
 * card or popup, update a personalized card, or show or hide a snackbar. Interactive requests
 * first make a random 10-character namespace. That namespace is used as the action of a receiver
 * registered on the BaseAction and is also sent as the "callback" extra. The UI side answers by
 * broadcasting that action, and the receiver unpacks the reply and calls the listener.
 * registerFont copies an asset font to external storage and inserts its file name through the
 * content resolver at FONTS_URI.
 */
package it.jellyfish.jarvis.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import it.jellyfish.jarvis.core.BaseAction;
import it.jellyfish.jarvis.core.Constants;
import it.jellyfish.jarvis.utility.BitmapUtility;
import it.jellyfish.jarvis.utility.RandomString;
import it.jellyfish.jarvis.utility.timing.Converter;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
 * This is the helper class to modify the UI changes for Jarvis
 */
public class UIHelper {
	public interface OnClickListener {
		public void onClick();
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(boolean isChecked);
	}

	public interface OnTextChangedListener {
		public void onTextChanged(String newString);
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	/**
	 * Called with the hour and minute that Converter.convertHM decodes from the long the UI
	 * replies with.
	 */
	public interface OnTimeSetListener {
		public void onTimeSet(int hourOfDay, int minute);
	}

	/**
	 * Called with the three values that Converter.convert decodes from the reply long, taken in
	 * the order [0], [1], [2].
	 */
	public interface OnDateSetListener {
		public void onDateSet(int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * The array comes straight from the reply's "value" int array extra, so it is null when the
	 * reply carries no such extra.
	 */
	public interface OnSelectedItemsListener {
		public void onItemsSelected(int[] selected);
	}

	public interface OnSeekBarChangeListener {
		/**
		 * Notification that the progress level has changed.
		 * @param progress The current progress level.
		 */
		public void onProgressChanged(int progress);
	}

	private final static String AUTHORITY = "it.jellyfish.jarvis";
	private final static String FONTS_PATH = "fonts";
	public final static Uri FONTS_URI = Uri.parse("content://" + AUTHORITY + "/" + FONTS_PATH);

	/**
	 * The single shared instance. It is created by the first call to get and then reused.
	 */
	private static UIHelper self;
	private BaseAction context;

	private UIHelper(BaseAction context) {
		this.context = context;
	}

	/**
	 * Only the BaseAction passed on the first call is kept. Later calls return the existing
	 * instance and ignore their argument.
	 */
	public static UIHelper get(BaseAction context) {
		if(self == null)
			self = new UIHelper(context);
		return self;
	}

	/**
	 * Specifically generates a card for google search
	 * 
	 * @param query
	 */
	public void generateGoogleSearchCard(String query) {
		Intent i = new Intent();
		// Every request in this class uses this action. The VIEW_TYPE extra decides how the
		// receiver reads the remaining extras; here the query travels as "search_query".
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_SEARCH);
		i.putExtra("search_query", query);
		context.sendBroadcast(i);
	}

	/**
	 * Generates a grid of cards
	 * 
	 * @param view
	 */
	public void generateGrdOfCardsView(GridOfCardsView view) {
		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_GRID_OF_CARDS);
		// VIEW_TYPE is set before the grid view writes its own extras into the same intent, and
		// then the intent is broadcast.
		view.fillIntent(i);
		context.sendBroadcast(i);
	}

	/**
	 * Generates a standard J.A.R.V.I.S. card
	 * 
	 * @param text
	 */
	public void generateStdJarvisCard(String text) {
		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_STD);
		i.putExtra("txt", text);
		context.sendBroadcast(i);
	}

	/**
	 * Generates a standard J.A.R.V.I.S. card
	 * 
	 * @param res
	 */
	public void generateStdJarvisCard(int res) {
		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_STD);
		// The resource id is turned into text here, so the receiver gets the same String "txt"
		// extra as the String overload sends.
		i.putExtra("txt", context.getString(res));
		context.sendBroadcast(i);
	}

	/**
	 * Generate List of strings card
	 * 
	 * @param title
	 * @param strings
	 * @param removeOnFirst
	 * @param callback
	 */
	public void generateListStringCard(final String title, final String[] strings, final boolean removeOnFirst, final OnItemClickListener callback) {
		// Generate the random string callback
		String namespace = new RandomString(10).nextString();

		// Create the notification receiver
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				// With removeOnFirst the receiver unregisters itself on the first reply, so later
				// taps on the list reach no one. Otherwise it stays registered and fires for every
				// tap. The callback must be non-null, because it is called without a check.
				if (removeOnFirst)
					context.unregisterReceiver(this);

				// A reply with no "index" extra is passed on to the callback as -1.
				int index = intent.getIntExtra("index", -1);

				// Call the callback
				callback.onItemClick(index);
			}
		};
		context.addBroadcastReceiver(receiver);

		// The filter matches only this card's random namespace, so replies meant for other cards
		// or popups never reach this receiver.
		IntentFilter uiIntentFilter = new IntentFilter();
		uiIntentFilter.addAction(namespace);
		// The receiver is registered before the card is broadcast, so a reply cannot arrive before
		// anyone is listening for it.
		context.registerReceiver(receiver, uiIntentFilter);

		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_LIST_STRING);
		i.putExtra("title", title);
		i.putExtra("list", strings);
		// Tells the UI which action to broadcast when an item is tapped.
		i.putExtra("callback", namespace);
		context.sendBroadcast(i);
	}

	/**
	 * Generates and register a new Font
	 * 
	 * @param path
	 */
	public long registerFont(String path) {
		// Copy the font file
		String newFile = copyFromAsset(path);
		// If the copy fails, -1 is returned and the content provider is never touched.
		if (newFile == null)
			return -1;

		// Register the new font using the ContentResolver
		ContentValues values = new ContentValues();
		// This stores only the file name from copyFromAsset, not the full path. For example, asset
		// "fonts/Thin.ttf" is stored as "<package>.Thin.ttf".
		values.put("path", newFile);
		Uri ret = context.getContentResolver().insert(FONTS_URI, values);
		
		long l = -1;
		
		// Extract ID
		try {
			String s = ret.toString();
			String c = s.substring(s.lastIndexOf("/") + 1);
			l = Long.parseLong(c);
		} catch (Exception e) {}
		
		return l;
	}

	/**
	 * Shared by generatePersonalizedCard and personalizedCardUpdate. The list, edit-text,
	 * seek-bar, checkbox and web-view groups are added only when the view has them. The Picasso,
	 * scroll and circular-reveal extras are always added.
	 */
	private Intent generateIntentFromView(Jview view) {
		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_PERSONALIZED);
		i.putExtra("remote_views", view.getView());
		i.putExtra("remote_ids", view.getViews());
		i.putExtra("remote_fonts", view.getFonts());
		i.putExtra("remote_clickable_ids", view.getClickableIds());

		if (view.hasList()) {
			i.putExtra("remote_list_id", view.getListId());
			i.putExtra("remote_list_elements", view.getListItems());

			// The list element callback is added only when the view supplies one. Without it the
			// receiver gets the list but no callback name.
			String callback = view.getListCallback();
			if (callback != null)
				i.putExtra("remote_list_element_callback", callback);
		}

		if (view.hasEditText()) {
			i.putExtra("remote_edit_text_ids", view.getEditTexts());
			i.putExtra("remote_edit_text_props", view.getEditTextProperties());
			i.putExtra("remote_edit_text_callback", view.getEditTextsCallback());
		}

		i.putExtra("remote_picasso_views", view.getPicassoImageViews());
		i.putExtra("remote_picasso_paths", view.getPicassoPaths());

		Jview.SeekBarConf seekBar = view.getSeekBar();
		// The seek-bar extras are added only when the view has a seek bar configured, so a
		// receiver must treat a missing "seek_id" as no seek bar.
		if (seekBar != null) {
			i.putExtra("seek_id", seekBar.id);
			i.putExtra("seek_callback", seekBar.callback);
			i.putExtra("seek_max", seekBar.max);
			i.putExtra("seek_val", seekBar.val);
			i.putExtra("seek_thumb", seekBar.thumb);
			i.putExtra("seek_thumb_offset", seekBar.thumbOffset);
		}

		if (view.hasCheckBoxes()) {
			i.putExtra("remote_checkbox_ids", view.getCheckBoxesViews());
			i.putExtra("remote_checkbox_values", view.getCheckBoxesValues());
			i.putExtra("remote_checkbox_colors", view.getCheckBoxesColors());
			i.putExtra("remote_checkbox_callback", view.getCheckBoxesCallback());
		}

		if (view.hasWebView()) {
			i.putExtra("remote_webview_id", view.getWebViewId());
			i.putExtra("remote_webview_url", view.getWebViewUrl());
		}

		// Check if has scrollable layout and which type
		i.putExtra("scroll_layout_id", view.getScrollableLayoutId());
		// A boolean that is true for vertical scrolling, sent next to the layout id.
		i.putExtra("scroll_layout_type", view.isScrollableLayoutVertically());

		// Check if has circularReveal
		i.putExtra("circular_reveal_id", view.getCircularReveal());

		return i;
	}

	/**
	 * 
	 * @param view
	 */
	public void generatePersonalizedCard(Jview view) {
		Intent i = generateIntentFromView(view);
		context.sendBroadcast(i);
	}

	/**
	 * 
	 * @param view
	 * @param exitAnimation
	 * @param enterAnimation
	 */
	public void personalizedCardUpdate(Jview view, Constants.Animation exitAnimation, Constants.Animation enterAnimation) {
		Intent i = generateIntentFromView(view);
		// This replaces the VIEW_TYPE that generateIntentFromView set, because putExtra with the
		// same key overwrites the earlier value.
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_COMPLETE_UPDATE_PERSONALIZED);

		// A null animation becomes None, so name() never sees null and the receiver always gets an
		// animation name.
		if (exitAnimation == null)
			exitAnimation = Constants.Animation.None;
		if (enterAnimation == null)
			enterAnimation = Constants.Animation.None;

		i.putExtra("animation_exit", exitAnimation.name());
		i.putExtra("animation_enter", enterAnimation.name());

		context.sendBroadcast(i);
	}

	/**
	 * 
	 * @param resId
	 * @param text
	 * @param animation
	 */
	public void personalizedCardUpdateTextView(int resId, String text, Constants.Animation animation) {
		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_UPDATE_PERSONALIZED);

		i.putExtra("update_res_id", resId);
		// update_type tells the receiver how to read "update_value": a String here, an int color
		// for TYPE_BGCOLOR, and a location string for TYPE_BITMAP.
		i.putExtra("update_type", Constants.PersonalizedCardUpdate.TYPE_TEXT);
		i.putExtra("update_value", text);

		if (animation == null)
			animation = Constants.Animation.None;
		i.putExtra("animation", animation.name());

		context.sendBroadcast(i);
	}

	/**
	 * 
	 * @param resId
	 * @param color
	 * @param animation
	 */
	public void personalizedCardUpdateBackgroundColor(int resId, int color, Constants.Animation animation) {
		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_UPDATE_PERSONALIZED);

		i.putExtra("update_res_id", resId);
		i.putExtra("update_type", Constants.PersonalizedCardUpdate.TYPE_BGCOLOR);
		i.putExtra("update_value", color);

		if (animation == null)
			animation = Constants.Animation.None;
		i.putExtra("animation", animation.name());

		context.sendBroadcast(i);
	}

	/**
	 * 
	 * @param resId
	 * @param resOfImage
	 * @param animation
	 */
	public void personalizedCardUpdateImageView(int resId, int resOfImage, Constants.Animation animation) {
		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_UPDATE_PERSONALIZED);

		i.putExtra("update_res_id", resId);
		i.putExtra("update_type", Constants.PersonalizedCardUpdate.TYPE_BITMAP);

		// Convert the resource ID into a bitmap
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resOfImage);

		// Save the bitmap on the shared folder and send the URI
		String uri = BitmapUtility.saveBitmapToSharedDir(icon);
		// The bitmap itself is not put in the intent. It is written out by BitmapUtility, and only
		// the returned location string is sent.
		i.putExtra("update_value", uri);

		if (animation == null)
			animation = Constants.Animation.None;
		i.putExtra("animation", animation.name());

		context.sendBroadcast(i);
	}

	/**
	 * 
	 * @param resId
	 * @param image
	 * @param animation
	 */
	public void personalizedCardUpdateImageView(int resId, Bitmap image, Constants.Animation animation) {
		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_UPDATE_PERSONALIZED);

		i.putExtra("update_res_id", resId);
		i.putExtra("update_type", Constants.PersonalizedCardUpdate.TYPE_BITMAP);

		// Save the bitmap on the shared folder and send the URI
		String uri = BitmapUtility.saveBitmapToSharedDir(image);
		// Same path as the resource overload, but the caller's bitmap is saved directly with no
		// decoding step.
		i.putExtra("update_value", uri);

		if (animation == null)
			animation = Constants.Animation.None;
		i.putExtra("animation", animation.name());

		context.sendBroadcast(i);
	}

	/**
	 * A circular-reveal update targets no resource id and carries no animation. Its parameters
	 * travel only in the cr_ extras.
	 */
	public void personalizedCardUpdateCircularReveal(int x, int y, int color, int radius, int duration) {
		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_UPDATE_PERSONALIZED);

		i.putExtra("update_type", Constants.PersonalizedCardUpdate.TYPE_CIRCULAR_REVEAL);
		i.putExtra("cr_x", x);
		i.putExtra("cr_y", y);
		i.putExtra("cr_color", color);
		i.putExtra("cr_radius", radius);
		i.putExtra("cr_duration", duration);

		context.sendBroadcast(i);
	}

	public void showDatePickerDialog(final OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		// The namespace is made and sent even when callBack is null. In that case no receiver is
		// registered, so any reply goes unanswered.
		String namespace = new RandomString(10).nextString();

		if(callBack != null) {
			// Create the notification receiver
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					// A reply without "value" decodes from 0. The receiver stays registered after
					// replying, so every later reply on this namespace calls the listener again.
					long value = intent.getLongExtra("value", 0);
					int[] date = Converter.convert(value);
					callBack.onDateSet(date[0], date[1], date[2]);
				}
			};
			context.addBroadcastReceiver(receiver);
			IntentFilter uiIntentFilter = new IntentFilter();
			uiIntentFilter.addAction(namespace);
			context.registerReceiver(receiver, uiIntentFilter);
		}

		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_SHOW_POPUP);
		i.putExtra("popup_type", Constants.Popups.DATE_PICKER);
		// The initial date is packed into a single long by Converter, the same form the reply is
		// decoded from.
		i.putExtra("value", Converter.convert(year, monthOfYear, dayOfMonth));
		i.putExtra("callback", namespace);
		
		context.sendBroadcast(i);
	}

	public void showTimePickerDialog(final OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		String namespace = new RandomString(10).nextString();

		if(callBack != null) {
			// Create the notification receiver
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					long value = intent.getLongExtra("value", 0);
					int[] time = Converter.convertHM(value);
					callBack.onTimeSet(time[0], time[1]);
				}
			};
			context.addBroadcastReceiver(receiver);
			IntentFilter uiIntentFilter = new IntentFilter();
			uiIntentFilter.addAction(namespace);
			context.registerReceiver(receiver, uiIntentFilter);
		}

		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_SHOW_POPUP);
		i.putExtra("popup_type", Constants.Popups.TIME_PICKER);
		i.putExtra("value", Converter.convertHM(hourOfDay, minute));
		// Carries the 24-hour display flag to the time picker.
		i.putExtra("extra_value", is24HourView);
		i.putExtra("callback", namespace);
		
		context.sendBroadcast(i);
	}

	public void showSingleChoicePopup(String title, String[] elements, int selected, final OnSelectedItemsListener callBack) {
		String namespace = new RandomString(10).nextString();

		if(callBack != null) {
			// Create the notification receiver
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					// The selected indices exactly as the UI sent them. This is null if the reply
					// lacks the extra.
					int[] value = intent.getIntArrayExtra("value");
					callBack.onItemsSelected(value);
				}
			};
			context.addBroadcastReceiver(receiver);
			IntentFilter uiIntentFilter = new IntentFilter();
			uiIntentFilter.addAction(namespace);
			context.registerReceiver(receiver, uiIntentFilter);
		}

		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_SHOW_POPUP);
		i.putExtra("popup_type", Constants.Popups.SINGLE_CHOICE_PICKER);
		i.putExtra("value", elements);
		// For the single-choice picker, extra_value is one preselected index.
		i.putExtra("extra_value", selected);
		i.putExtra("title", title);
		i.putExtra("callback", namespace);
		
		context.sendBroadcast(i);
	}

	public void showMultipleChoicePopup(String title, String[] elements, boolean[] selected, final OnSelectedItemsListener callBack) {
		String namespace = new RandomString(10).nextString();

		if(callBack != null) {
			// Create the notification receiver
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					int[] value = intent.getIntArrayExtra("value");
					callBack.onItemsSelected(value);
				}
			};
			context.addBroadcastReceiver(receiver);
			IntentFilter uiIntentFilter = new IntentFilter();
			uiIntentFilter.addAction(namespace);
			context.registerReceiver(receiver, uiIntentFilter);
		}

		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_SHOW_POPUP);
		i.putExtra("popup_type", Constants.Popups.MULTI_CHOICE_PICKER);
		i.putExtra("value", elements);
		// For the multiple-choice picker, extra_value is a boolean array, expected to match the
		// elements array one to one.
		i.putExtra("extra_value", selected);
		i.putExtra("title", title);
		i.putExtra("callback", namespace);
		
		context.sendBroadcast(i);
	}

	public void showSnackbar(String text, int duration) {
		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_SHOW_SNACKBAR);
		i.putExtra("snackbar_text", text);

		// Any duration other than Constants.Snackbar.LONG is sent as SHORT. Passing 0 or any
		// unknown value gives SHORT.
		int d = Constants.Snackbar.SHORT;
		if(duration == Constants.Snackbar.LONG)
			d = Constants.Snackbar.LONG;

		i.putExtra("snackbar_duration", d);
		context.sendBroadcast(i);
	}

	public void showSnackbar(String text, int duration, String button, final OnClickListener callback) {
		String namespace = new RandomString(10).nextString();

		if(callback != null) {
			// Create the notification receiver
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					callback.onClick();
				}
			};
			context.addBroadcastReceiver(receiver);
			IntentFilter uiIntentFilter = new IntentFilter();
			uiIntentFilter.addAction(namespace);
			context.registerReceiver(receiver, uiIntentFilter);
		}

		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_SHOW_SNACKBAR);
		i.putExtra("snackbar_text", text);

		int d = Constants.Snackbar.SHORT;
		if(duration == Constants.Snackbar.LONG)
			d = Constants.Snackbar.LONG;

		i.putExtra("snackbar_duration", d);
		// The button text is always sent. The callback namespace follows only when a listener
		// exists, so a tap with no listener triggers nothing.
		i.putExtra("snackbar_button_text", button);
		if(callback != null)
			i.putExtra("snackbar_callback", namespace);
		
		context.sendBroadcast(i);
	}

	public void hideSnackbar() {
		Intent i = new Intent();
		i.setAction("it.jellyfish.jarvis.UPDATE_UI_ACTION");
		// Hiding reuses the show-snackbar view type, and the snackbar_hide flag tells the receiver
		// to dismiss instead.
		i.putExtra("it.jellyfish.jarvis.VIEW_TYPE", Constants.VIEW_SHOW_SNACKBAR);
		i.putExtra("snackbar_hide", true);
		context.sendBroadcast(i);
	}

	private String copyFromAsset(String path) {
		AssetManager assetManager = context.getAssets();
		// The target name is the package name, a dot, and the asset's last path segment. For
		// example, "fonts/a/Bold.otf" becomes "<package>.Bold.otf".
		String newName = context.getPackageName() + "." + path.substring(path.lastIndexOf("/") + 1);

		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(path);
			// Fonts are copied to Jarvis/Repository/Fonts under the external storage root.
			String outDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jarvis/Repository/Fonts/";

			File dir = new File(outDir);
			// mkdirs returns true only when it created the directory, so read and write rights for
			// everyone are set only on a new directory. An existing one is left as it is.
			if (dir.mkdirs()) {
				dir.setReadable(true, false);
				dir.setWritable(true, false);
			}

			File outFile = new File(outDir, newName);
			System.out.println(outFile.getAbsoluteFile());

			out = new FileOutputStream(outFile);
			copyFile(in, out);
			// The streams are closed here on success. The closeQuietly calls in finally cover the
			// case where an exception skipped these lines.
			in.close();
			out.flush();
			out.close();

			// Makes the copied file readable by all users, not only the owner.
			outFile.setReadable(true, false);
		} catch (IOException e) {
			e.printStackTrace();
			// On any IOException the method returns null, which registerFont turns into -1.
			newName = null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		return newName;
	}

	/**
	 * Accepts null and ignores errors while closing, so it can be called on streams that are
	 * unopened or already closed.
	 */
	private void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1. Each write covers only the bytes
		// actually read, so a short last chunk is not padded.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
