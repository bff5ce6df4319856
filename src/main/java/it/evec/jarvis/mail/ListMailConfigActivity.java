/*
 * Lists the stored mail settings and lets the user add, edit or delete them. updateList reads all
 * entries from MailConfigBackend, sorts them and builds a fresh adapter. It runs at creation,
 * after a successful delete and whenever AddMailConfigActivity returns. A tap opens that activity
 * with the tapped entry in EXTRA_MAIL, the add menu item opens it empty, and a long press asks for
 * confirmation before deleting.
 */
package it.evec.jarvis.mail;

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
import java.util.List;

public class ListMailConfigActivity extends AppCompatActivity {

	private ListView lista;
	private MultipleArrayAdapter adapter;
	/**
	 * Request code for the edit screen; onActivityResult does not inspect it.
	 */
	private static final int ADD_RES = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_luoghi);

		lista = (ListView) findViewById(R.id.listView1);

		// Returning true consumes the long press, so the item's plain click does not also open the
		// editor.
		lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   int arg2, long arg3) {
				// Held final so the confirm listener can delete this exact entry.
				final MailConfig l = adapter.getItem(arg2).source;
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(
						ListMailConfigActivity.this);
				alt_bld.setTitle(R.string.prompt_mail_delete_confirm_title);
				alt_bld.setMessage(R.string.prompt_mail_delete_confirm);
				alt_bld.setCancelable(false);
				alt_bld.setNegativeButton(R.string.prompt_annulla,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
							}
						});
				alt_bld.setPositiveButton(R.string.prompt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
								boolean ok = MailConfigBackend
										.deleteMailConfig(
												ListMailConfigActivity.this,
												l);
								// On failure the list is left unchanged and an error dialog is
								// shown.
								if (ok) {
									updateList();
								} else {
									AlertDialog.Builder alt_bld = new AlertDialog.Builder(
											ListMailConfigActivity.this);
									alt_bld.setTitle(R.string.prompt_error);
									alt_bld.setMessage(R.string.prompt_delete_error);
									alt_bld.setCancelable(false);
									alt_bld.setPositiveButton(
											R.string.prompt_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											});

									AlertDialog alert = alt_bld.show();
								}
							}
						});

				AlertDialog alert = alt_bld.show();

				return true;
			}
		});

		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				Intent intent = new Intent(ListMailConfigActivity.this,
						AddMailConfigActivity.class);
				intent.putExtra(AddMailConfigActivity.EXTRA_MAIL,
						adapter.getItem(arg2).source);
				startActivityForResult(intent, ADD_RES);
			}
		});

		updateList();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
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
		Intent intent = new Intent(this, AddMailConfigActivity.class);
		startActivityForResult(intent, ADD_RES);

	}

	/**
	 * A null result from getAll yields an empty list. Sorting uses MailConfig's natural order, and
	 * each entry is wrapped in an Element whose source field the click handlers read back.
	 */
	private void updateList() {
		List<MailConfig> data = MailConfigBackend.getAll(this);
		List<MultipleArrayAdapter.Element> ok = new ArrayList<MultipleArrayAdapter.Element>();
		if (data != null) {
			Collections.sort(data);
			for (MailConfig l : data) {
				MultipleArrayAdapter.Element e = new MultipleArrayAdapter.Element();
				e.source = l;
				ok.add(e);
			}
		}
		// A new adapter is made on every refresh rather than updating the old one, and the click
		// handlers read positions through this field, so they follow the current list.
		adapter = new MultipleArrayAdapter(this, ok);
		lista.setAdapter(adapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		updateList();
	}
}
