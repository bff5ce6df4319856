/*
 * Builds social-network status rows styled per network: a background colour, network fonts, a user
 * avatar with rounded corners, status text and an optional image. generateViewer lazily loads two
 * fonts from assets into static fields on its first call, picks the colour from the type, rounds
 * the avatar, and then creates SocialViewer. Because SocialViewer is private and only made here,
 * the fonts are always loaded before any getView uses them. Any view whose data is null is hidden
 * with GONE.
 */
package it.jellyfish.jarvis.ui.flat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView.Viewer;
import it.evec.jarvis.v2.Scout;

public final class SocialUI {
	/**
	 * Only FACEBOOK is tested directly. Any other type value, TWITTER included, takes the
	 * non-Facebook colour, font and icon.
	 */
	public static final int FACEBOOK = 1;
	public static final int TWITTER = 2;

	private SocialUI() {}
	
	public static Viewer generateViewer(int type, String user, Bitmap userImg, Spanned status, Bitmap statusImg) {
		
		// The fonts are loaded once and shared by every row. Loading needs Scout.getContext() to
		// return a usable context on the first call.
		if (facebook_font == null)
			facebook_font = Typeface.createFromAsset(Scout.getContext().getAssets(), "Fonts/FACEBOLF.OTF");
		if (twitter_font == null)
			twitter_font = Typeface.createFromAsset(Scout.getContext().getAssets(), "Fonts/PICOBLA_.TTF");
		int bg_color;
		if (type == FACEBOOK)
			bg_color = Color.parseColor("#3b5999");
		else
			bg_color = Color.parseColor("#55acee");
		if (userImg != null)
			userImg = getRoundedCornerBitmap(userImg);
		return new SocialViewer(type, bg_color, user, userImg, status, statusImg);
	}
	/**
	 * Masks a bitmap into a rounded rectangle with a 12-pixel corner radius. It clears a same-size
	 * ARGB_8888 canvas to transparent, paints an opaque rounded rectangle, then draws the source
	 * with SRC_IN. Source pixels are kept only where the rectangle was painted, so the corners
	 * come out transparent. The paint colour itself never shows; only its full alpha matters.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;
		paint.setAntiAlias(true);
		// Clearing to fully transparent makes the area outside the rounded shape have zero alpha,
		// so SRC_IN drops the source pixels there.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	
	private static class SocialViewer implements Viewer {
		private String userName;
		private Bitmap userIcon;
		private Spanned statusText;
		private Bitmap statusImg;
		private int bg_color;
		private int type;
		public SocialViewer(int type, int bg_color, String userName, Bitmap userIcon, Spanned statusText, Bitmap statusImg) {
			this.type = type;
			this.bg_color = bg_color;
			this.userName = userName;
			this.userIcon = userIcon;
			this.statusText = statusText;
			this.statusImg = statusImg;
		}

		@Override
		public View getView(Viewer caller, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
			View rowView = inflater.inflate(R.layout.flat_view_social, parent, false);
			
			rowView.findViewById(R.id.main).setBackgroundColor(bg_color);
			
			ImageView img = (ImageView) rowView.findViewById(R.id.user_icon);
			if (userIcon!=null)
				img.setImageBitmap(userIcon);
			else
				img.setVisibility(View.GONE);
			
			TextView textView = (TextView) rowView.findViewById(R.id.screen_name);
			if (userName!=null) {
				textView.setText(userName);
				if (type == FACEBOOK)
					textView.setTypeface(facebook_font);
				else
					textView.setTypeface(twitter_font);
			} else
				textView.setVisibility(View.GONE);
			
			textView = (TextView) rowView.findViewById(R.id.social_icon);
			// Facebook draws its icon as text in the Facebook font. Other types hide that view and
			// show a separate Twitter icon view instead.
			if (type == FACEBOOK)
				textView.setTypeface(facebook_font);
			else {
				textView.setVisibility(View.GONE);
				rowView.findViewById(R.id.social_icon_twitter).setVisibility(View.VISIBLE);
			}
			
			textView = (TextView) rowView.findViewById(R.id.status_text);
			if (statusText!=null) {
				textView.setText(statusText);
				// Needed so link spans inside the status text respond to taps.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setTypeface(FlatUI.getStdFont());
			} else
				textView.setVisibility(View.GONE);
			
			img = (ImageView) rowView.findViewById(R.id.image);
			if (statusImg!=null)
				img.setImageBitmap(statusImg);
			else
				img.setVisibility(View.GONE);
			
			return rowView;
		}
	}
	/**
	 * Shared by all rows and filled lazily in generateViewer. They are null until the first viewer
	 * is generated.
	 */
	private static Typeface facebook_font = null;
	private static Typeface twitter_font = null;
}
