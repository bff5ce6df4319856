/*
 * Lists every feature reported by Scout as a title and icon row. Tapping a row opens
 * SpecificHelpActivity with the row's title and position.
 */
package it.evec.jarvis.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.Scout;

public class HelpActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		final Scout scout = Scout.get(this, null);

		setContentView(R.layout.activity_help);


		// Titles and icons are filled by the same index, so row i pairs title i with icon i.
		String [] web = new String [scout.getNumberOfFeatures()];
		
		for(int i = 0; i < scout.getNumberOfFeatures(); i++) {
			String name = scout.getTitle(i);
			web[i] = name;
		}
		
		Integer[] imageId = new Integer[scout.getNumberOfFeatures()];
		
		for(int i = 0; i < scout.getNumberOfFeatures(); i++) {
			int id = scout.getIcon(i);
			imageId[i] = id;
		}
		
		CustomList adapter = 
				new CustomList(HelpActivity.this, web, imageId);
		ListView list=(ListView) findViewById(R.id.helpTable);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				
				Intent myIntent = new Intent(HelpActivity.this, SpecificHelpActivity.class);
				String itemValue = (String) parent.getItemAtPosition(position);
				// The position travels as a decimal string under the key "data", and
				// SpecificHelpActivity parses it back into the feature index.
				String [] t = {itemValue,Integer.valueOf(position).toString()};
				myIntent.putExtra("data", t);
				
				HelpActivity.this.startActivity(myIntent);


			}

		});

	}

}
