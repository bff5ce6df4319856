/*
 * Renders each feed source as a row showing its name and link, with a per-row selected flag that
 * sets the checked state of the row background. Element pairs a source with that flag. select
 * toggles the flag, and getView reads it each time a row is drawn. The adapter keeps the list
 * given to its constructor and reads it directly for counts and items.
 */
package it.evec.jarvis.rss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evec.jarvis.R;

import java.util.List;

public class MultipleArrayAdapter extends ArrayAdapter<MultipleArrayAdapter.Element>{

	private Context context;
	private List<Element> elements;
	
	/**
	 * One row's data; selected starts false and changes only through select.
	 */
	public static class Element{
		RSSSource source;
		boolean selected = false;
	}
	
	public MultipleArrayAdapter(Context context, List<Element> values) {
		super(context, android.R.layout.simple_list_item_1, values);
		elements = values;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Element element = elements.get(position);
		// A fresh row is inflated on each call rather than reusing convertView.
		View rowView = inflater.inflate(R.layout.list_luoghi_element, parent, false);
		rowView.setBackgroundResource(R.drawable.selector_list);
		TextView t = (TextView) rowView.findViewById(R.id.label);
		t.setText(element.source.name);
		TextView t1 = (TextView) rowView.findViewById(R.id.address);
		t1.setText(element.source.url);
		
		// In a state set, a negative attribute means the state is off, so unselected rows get the
		// selector's unchecked look.
		if(element.selected)
			rowView.getBackground().setState(new int[]{android.R.attr.state_checked});
		else
			rowView.getBackground().setState(new int[]{-android.R.attr.state_checked});
		
		return rowView;
	}
	
	public void select(int index){
		// Toggles the flag without redrawing the row; the new background appears on the next
		// getView call for that position.
		elements.get(index).selected = !elements.get(index).selected;
		System.out.println("Elemento: "+index+": "+elements.get(index).selected);
	}
	
	@Override
	public int getCount() {
		return elements.size();
	}
	
	@Override
	public Element getItem(int position){
		return elements.get(position);
	}
	
	@Override
	public long getItemId(int position){
		// The position is used as the id.
		return position;
	}
	
	@Override
	public boolean hasStableIds(){
		return true;
	}
	
}
