/*
 * Adapts a list of Element entries for a chat-like list, drawing each row in one of four ways. A
 * row is either delegated to the element's viewer, a user-message row, a custom layout filled from
 * id-keyed maps, or the default Jarvis row. New elements do not reach the displayed list at once:
 * add and addElement queue them in toCommit. commit then moves the queue into the list shared with
 * the superclass, and only then do they become rows. Each element plays an entry animation, and
 * its animated flag is set when that animation ends so later redraws skip it. No row is enabled.
 */
package it.evec.jarvis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.evec.jarvis.theme.ThemeLoader;
import it.evec.jarvis.v2.JarvisListView;
import it.jellyfish.jarvis.ui.flat.FlatUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LazyAdapter extends ArrayAdapter<LazyAdapter.Element> 
{
	private static final String TAG = "LazyAdapter";
	
	private final Context context;
	  /**
	   * The same list object passed to the superclass, so appending to it in commit changes what
	   * the adapter counts and draws.
	   */
	  private ArrayList<Element> elements;
	  /**
	   * Elements queued by add and addElement; they stay invisible until commit moves them into
	   * elements.
	   */
	  private ArrayList<Element> toCommit;
		
	  public static class Element
	  {
		  public String text;
		  /**
		   * Each map is keyed by a view id inside the view_personalized layout and is used only
		   * when that layout is set.
		   */
		  public HashMap<Integer, String> text_map;
		  public HashMap<Integer, Spanned> html_map;
		  public HashMap<Integer, Integer> icon_map;
		  public HashMap<Integer, Bitmap> image_map;
		  public JarvisListView.Viewer viewer;
		  /**
		   * Selects the user-message row; it is checked only after viewer.
		   */
		  public boolean user = false;
		  /**
		   * Becomes true in onAnimationEnd, after which getView no longer animates this element.
		   */
		  public boolean animated = false;
		  /**
		   * Integer.MIN_VALUE is the "no custom layout" sentinel. Any other value is inflated as a
		   * layout resource id.
		   */
		  public int view_personalized = Integer.MIN_VALUE;
	  };
	  
	  public LazyAdapter(Context context, ArrayList<Element> values) 
	  {
	    // simple_list_item_1 is only what the superclass receives; getView is overridden and
	    // inflates every row itself.
	    super(context, android.R.layout.simple_list_item_1, values);
	    this.context = context;
	    elements = values;
	    toCommit = new ArrayList<Element>();
	  }
	  
	  @SuppressLint("NewApi")
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
	        LayoutInflater inflater = (LayoutInflater)
	                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        // Branch precedence is viewer, then user, then custom layout, else the Jarvis row. For
	        // example, an element with both user set and a viewer is drawn by the viewer.
	        final Element e = elements.get(position);    
	        View rowView;
	        
	        // convertView is handed only to the viewer; every other branch inflates a new row each
	        // call.
	        if(e.viewer!=null)
	        	rowView = e.viewer.getView(e.viewer, inflater, position, convertView, parent);
	        else if(e.user)
	        {
	        	Typeface font;
	        	if(FlatUI.isFlat())
	        	{
	        		rowView = inflater.inflate(R.layout.flat_view_user, parent, false);
	        		rowView.findViewById(R.id.main).setBackgroundDrawable(FlatUI.getUserResource());
	        		font = FlatUI.getStdFont();
	        	}
	        	else
	        	{
		        	font = Data.stdFont;
		        	rowView = inflater.inflate(R.layout.list_row_right, parent, false);
		        	RelativeLayout jarvisItem = (RelativeLayout)rowView.findViewById(R.id.user_item);
		  		  	ThemeLoader tl = ThemeLoader.getThemeLoader();
		  		  	// The theme is loaded again for each row before its drawable and text color
		  		  	// are read.
		  		  	tl.loadTheme(Data.themeFolder,null);
		  			// setBackground exists only from Jelly Bean on, so older devices use the
		  			// deprecated setBackgroundDrawable.
		  			if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
		  				jarvisItem.setBackgroundDrawable(tl.getUserDrawable());
		  			else
		  				jarvisItem.setBackground(tl.getUserDrawable());			  			
		  			((TextView)rowView.findViewById(R.id.utente_dice)).setTextColor(tl.userTextColor);
			  		((TextView)rowView.findViewById(R.id.title)).setTextColor(tl.userTextColor);
			  		ImageView imageView = (ImageView) rowView.findViewById(R.id.list_image);			  		
			  		// Falls back to the speak drawable when no user picture is set.
			  		if(Data.user_picture != null)
			  		{			  			
			  			imageView.setImageBitmap(Data.user_picture);
			  		}else{
			  			imageView.setImageResource(R.drawable.speak);
			  		}	
	        	}
	        	TextView user = ((TextView)rowView.findViewById(R.id.utente_dice));
	        	user.setText(Data.userName + ":");
	        	user.setTypeface(font);
		  		TextView textView = (TextView) rowView.findViewById(R.id.title);		  		
		  		textView.setText(elements.get(position).text);
		  		textView.setTypeface(font);
	        }
	        else if(e.view_personalized != Integer.MIN_VALUE)
	        {
	        	rowView = inflater.inflate(e.view_personalized, parent, false);
	        	// Every key in these maps must be the id of a view of the matching type in the
	        	// inflated layout. A missing id makes findViewById return null, and a wrong type
	        	// fails the cast.
	        	if(e.text_map!=null)
	        	{
	        		Set<Map.Entry<Integer, String>> entries = e.text_map.entrySet();
	        		for(Map.Entry<Integer, String> entry : entries)
	        		{
	        			TextView t = (TextView) rowView.findViewById(entry.getKey());
	        			t.setText(entry.getValue());
	        		}
	        	}
	        	if(e.html_map!=null)
	        	{
	        		Set<Map.Entry<Integer, Spanned>> entries = e.html_map.entrySet();
	        		for(Map.Entry<Integer, Spanned> entry : entries)
	        		{
	        			TextView t = (TextView) rowView.findViewById(entry.getKey());
	        			Spanned text = entry.getValue();
	        			// A null Spanned hides its view. The link movement method is set in both
	        			// cases so that links in the text respond to taps.
	        			if(text==null)
	        				t.setVisibility(View.GONE);
	        			else
	        				t.setText(text);
	        			t.setMovementMethod(LinkMovementMethod.getInstance());
	        		}
	        	}
	        	if(e.icon_map!=null)
	        	{
	        		Set<Map.Entry<Integer, Integer>> entries = e.icon_map.entrySet();
	        		for(Map.Entry<Integer, Integer> entry : entries)
	        		{
	        			ImageView t = (ImageView) rowView.findViewById(entry.getKey());
	        			int val = entry.getValue();
	        			// The value -1 is the sentinel that hides the image instead of setting a
	        			// resource.
	        			if(val==-1)
	        				t.setVisibility(View.GONE);
	        			else
	        				t.setImageResource(val);
	        		}
	        	}
	        	if(e.image_map!=null)
	        	{
	        		Set<Map.Entry<Integer, Bitmap>> entries = e.image_map.entrySet();
	        		for(Map.Entry<Integer, Bitmap> entry : entries)
	        		{
	        			ImageView t = (ImageView) rowView.findViewById(entry.getKey());
	        			Bitmap img = entry.getValue();
	        			// A null bitmap hides the view.
	        			if(img == null)
	        				t.setVisibility(View.GONE);
	        			else
	        				t.setImageBitmap(img);
	        		}
	        	}
	        }
	        else
	        {
	        	Typeface font;
	        	if(FlatUI.isFlat())
	        	{
	        		rowView = inflater.inflate(R.layout.flat_view_jarvis, parent, false);
	        		font = FlatUI.getStdFont();
	        	}
	        	else
	        	{
	        		font = Data.stdFont;
		  		  	rowView = inflater.inflate(R.layout.jarvis_info, parent, false);
		  		  	RelativeLayout jarvisItem = (RelativeLayout)rowView.findViewById(R.id.jarvis_item);
		  		  	ThemeLoader tl = ThemeLoader.getThemeLoader();
		  		  	tl.loadTheme(Data.themeFolder,null);
		  			if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
		  				jarvisItem.setBackgroundDrawable(tl.getJarvisDrawable());
		  			else
		  				jarvisItem.setBackground(tl.getJarvisDrawable());
		  			TextView t = ((TextView)rowView.findViewById(R.id.Jarvis_dice));
		  			t.setTextColor( tl.jarvisTextColor );
		  			t.setTypeface(Data.stdFont);
		  			t = ((TextView)rowView.findViewById(R.id.title));
		  			t.setTextColor( tl.jarvisTextColor );
		  			t.setTypeface(Data.stdFont);
		  			ImageView imageView = (ImageView) rowView.findViewById(R.id.list_image);
		  			imageView.setImageResource(R.drawable.ic_launcher);
	        	}
	        	// Shared by the flat and themed Jarvis rows. In the themed branch font is
	        	// Data.stdFont, so the title's typeface is unchanged.
	        	TextView textView = (TextView) rowView.findViewById(R.id.title);
		  		textView.setText(elements.get(position).text);
		  		textView.setTypeface(font);
	        }
	        // The flag flips only when the animation ends, so a row redrawn before then animates
	        // again.
	        if(!e.animated)
	        {
	        	Animation animation;
	        	// User rows slide in from the left, and all others slide up.
	        	if(e.user)
	        		animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
	        	else
	        		animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
	        	
	        	animation.setAnimationListener(new Animation.AnimationListener()
	        	{
	        		@Override
	        		public void onAnimationEnd(Animation anim)
	        		{
	        			e.animated = true;
	        		}

	        		@Override
	        		public void onAnimationRepeat(Animation anim) {}

	        		@Override
	        		public void onAnimationStart(Animation anim) {}
	        	});
	        	rowView.startAnimation(animation);
	        }
	        
	        rowView.setSelected(false);

	      return rowView;
	  }
	  
	  /**
	   * Always false, together with areAllItemsEnabled, so no row can be selected or clicked.
	   */
	  @Override
	  public boolean isEnabled(int position) 
	  {
	    return false;
	  }
	  
	  @Override
	  public boolean areAllItemsEnabled()
	  {
	    return false;
	  }

	  /**
	   * Wraps plain text as a default Jarvis row, with no viewer, user false and no custom layout,
	   * and queues it for commit.
	   */
	  public void addElement(String text)
	  {
		  Element e = new Element();
		  e.text = text;
		  toCommit.add(e);
	  }	  
	  
	  /**
	   * Overrides ArrayAdapter.add so the element is queued instead of shown. It is synchronized
	   * with commit so a commit cannot interleave with it.
	   */
	  @Override
	  public synchronized void add(Element e)
	  {
		  toCommit.add(e);
	  }
	  
	  /**
	   * Appends the queued elements in the order they were added, then empties the queue so a
	   * second commit adds nothing.
	   */
	  public synchronized void commit()
	  {
		  for(Element e : toCommit)
			  elements.add(e);
		  toCommit.clear();
	  }
	  
}
