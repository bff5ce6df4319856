package it.evec.jarvis.help;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of the help list: the icon and the title of each feature. The items are the titles, so
 * HelpActivity reads the clicked title with getItemAtPosition.
 */
public class CustomList extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] web;
	private final Integer[] imageId;

	public CustomList(Activity context, String[] web, Integer[] imageId) {
		super(context, 0, web);
		this.context = context;
		this.web = web;
		this.imageId = imageId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LinearLayout row = (LinearLayout) view;
		if (row == null) {
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			ImageView icon = new ImageView(context);
			row.addView(icon, new LinearLayout.LayoutParams(6 * pad, 6 * pad));
			TextView title = new TextView(context);
			title.setPadding(2 * pad, 0, 0, 0);
			title.setTextSize(18);
			row.addView(title);
		}
		((ImageView) row.getChildAt(0)).setImageResource(imageId[position]);
		((TextView) row.getChildAt(1)).setText(web[position]);
		return row;
	}
}
