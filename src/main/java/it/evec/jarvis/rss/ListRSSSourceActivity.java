/*
 * Shows all stored feed sources sorted and lets the user add, edit or delete them. A tap opens
 * AddRSSSourceActivity with the tapped source as an extra, and the add menu item opens it with no
 * extra. Both use startActivityForResult, so onActivityResult reloads the list from the database
 * afterwards. A long press asks for confirmation, deletes the source by name, and then reloads the
 * list or shows an error. updateList rebuilds a new adapter from the database each time it runs.
 */
package it.evec.jarvis.rss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.evec.jarvis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ListRSSSourceActivity extends AppCompatActivity{

	private ListView lista;
	private MultipleArrayAdapter adapter;
	
	// Contants
	private static final int ADD_RES = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_luoghi);
		
		lista = (ListView) findViewById(R.id.listView1);
		
		lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Captured as final when the long press happens, so the confirm callback deletes
				// that source even if the list changes in the meantime.
				final RSSSource source = adapter.getItem(position).source;
				// Build an alert
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(ListRSSSourceActivity.this);
				alt_bld.setTitle(R.string.prompt_rss_delete_confirm_title);
				alt_bld.setMessage(R.string.prompt_rss_delete_confirm);
				alt_bld.setCancelable(false);
				alt_bld.setNegativeButton(R.string.prompt_annulla, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alt_bld.setPositiveButton(R.string.prompt_ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						
						// Delete the source
						if(RSSSourceBackend.deleteRSSSource(ListRSSSourceActivity.this, source))
							updateList();
						else{
							// Error deleting
							AlertDialog.Builder alt_bld = new AlertDialog.Builder(ListRSSSourceActivity.this);
							alt_bld.setTitle(R.string.prompt_error);
							alt_bld.setMessage(R.string.prompt_delete_error);
							alt_bld.setCancelable(false);
							alt_bld.setPositiveButton(R.string.prompt_ok,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							alt_bld.show();
						}
					}
				});
				alt_bld.show();
				// Returning true consumes the long press, so the item click listener does not also
				// open the editor.
				return true;
			}
		});
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ListRSSSourceActivity.this, AddRSSSourceActivity.class);
				// Passed as a Serializable extra; the editor reads it back with
				// getSerializableExtra.
				intent.putExtra(AddRSSSourceActivity.EXTRA_RSSSOURCE, adapter.getItem(position).source);
				startActivityForResult(intent, ADD_RES);
			}
		});
		
		updateList();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_luoghi_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_add:
			openAdd();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void openAdd() {
		Intent intent = new Intent(this, AddRSSSourceActivity.class);
		startActivityForResult(intent, ADD_RES);
	}
	
	/**
	 * Update the list getting data from the database and ordering them. 
	 */
	private void updateList(){
		// getAll returns null when the table has no rows, which the check below handles by leaving
		// the list empty.
		List<RSSSource> data = RSSSourceBackend.getAll(this);
		List<MultipleArrayAdapter.Element> items = new ArrayList<MultipleArrayAdapter.Element>();

		if(data!=null){
			// Sorted in RSSSource's natural order.
			Collections.sort(data);
			Iterator<RSSSource> it = data.iterator();
			while(it.hasNext()){
				MultipleArrayAdapter.Element el = new MultipleArrayAdapter.Element();
				el.source = it.next();
				items.add(el);
			}
		}

		// A new adapter replaces the old one, so the list always shows the rows just read.
		adapter = new MultipleArrayAdapter(this, items);
		lista.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Reloads for every request and result code, including a cancelled edit, so the list
		// always matches the database.
		updateList();
	}
	
}
