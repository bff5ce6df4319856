/*
 * Lists MailConfig entries, with each row showing the label and address, and tracks which rows
 * have been toggled as selected. Each Element pairs a MailConfig with its selection flag; select
 * flips that flag and getView reads it to set the row background's checked state. The adapter
 * keeps the List it was given and reads counts and items straight from it.
 */
package it.evec.jarvis.mail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evec.jarvis.R;

import java.util.List;

public class MultipleArrayAdapter extends ArrayAdapter<MultipleArrayAdapter.Element> {

	private Context context;
	private List<Element> elements;

	public MultipleArrayAdapter(Context context, List<Element> values) {
		super(context, android.R.layout.simple_list_item_1, values);
		this.elements = values;
		this.context = context;
	}

	public static class Element {
		MailConfig source;
		boolean selected = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Element e = elements.get(position);

		View rowView;
		rowView = inflater.inflate(R.layout.list_luoghi_element, parent, false);
		rowView.setBackgroundResource(R.drawable.selector_list);

		TextView t;
		t = (TextView) rowView.findViewById(R.id.label);
		t.setText(e.source.getLabel());
		t = (TextView) rowView.findViewById(R.id.address);
		t.setText(e.source.getAddress());

		// The drawable state is set by hand to show the selection. A negated attribute id marks
		// the state as off, so an unselected row drops the checked look.
		if (e.selected) {
			rowView.getBackground().setState(
					(new int[] { android.R.attr.state_checked }));
		} else {
			rowView.getBackground().setState(
					(new int[] { -android.R.attr.state_checked }));
		}

		return rowView;
	}

	public void select(int index) {
		// Toggles rather than sets, so calling select twice on the same index leaves the row
		// unselected again. No refresh is triggered here, so the background changes only when
		// getView runs again.
		elements.get(index).selected = !elements.get(index).selected;
		System.out.println("Elemento: " + index + ": "
				+ elements.get(index).selected);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Element getItem(int position) {
		return elements.get(position);
	}

	@Override
	public int getCount() {
		return elements.size();
	}
}
