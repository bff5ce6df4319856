/*
 * Form for creating or editing one mail account setting: label, address, password, and the
 * outgoing and incoming server and port. When started with a MailConfig in EXTRA_MAIL it fills the
 * fields from that entry and later replaces it; otherwise it adds a new one. Typing an address
 * whose domain matches the built-in provider table fills in the servers and ports. The send action
 * checks that every field is filled, shows an extra warning with clickable links for Gmail
 * addresses, then stores the setting through MailConfigBackend and finishes with RESULT_OK.
 */
package it.evec.jarvis.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.evec.jarvis.R;

public class AddMailConfigActivity extends AppCompatActivity {
	/**
	 * Each row holds a domain, an outgoing server and an incoming server; onAddressChanged matches
	 * the domain as a plain suffix of the address.
	 */
	private static String[][] providers = {{"gmail.com","smtp.gmail.com","imap.gmail.com"},{"alice.it","out.alice.it","in.alice.it"},
		{"aliceposta.it","mail.tin.it","box.tin.it"},{"aruba.it","smtp.aruba.it","pop3.aruba.it"},
		{"fastwebnet.it","smtp.fastwebnet.it","imap.fastwebnet.it"},{"tiscali.it","smtp.tiscali.it","imap.tiscali.it"},
		{"yahoo.it","smtp.mail.yahoo.com","imap.mail.yahoo.com"},{"yahoo.com","smtp.mail.yahoo.com","imap.mail.yahoo.com"}};

	/**
	 * The entry being edited, or null when adding; it is deleted before the new entry is inserted.
	 */
	private MailConfig source;
	private EditText label;
	private EditText address;
	private EditText password;
	private EditText server_out;
	private EditText port_out;
	private EditText server_in;
	private EditText port_in;
	ProgressDialog progressBar;
	public static final String EXTRA_MAIL = "mail";

	/**
	 * Copied from the fields by performEnd and kept as fields so the Gmail dialog's OK listener
	 * can read them later.
	 */
	private String my_label;
	private String my_address;
	private String my_password;
	private String my_server_out;
	private String my_port_out;
	private String my_server_in;
	private String my_port_in;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mail_config);

		label = (EditText) findViewById(R.id.label);
		address = (EditText) findViewById(R.id.mail);
		password = (EditText) findViewById(R.id.password);
		server_out = (EditText) findViewById(R.id.server_uscita);
		port_out = (EditText) findViewById(R.id.porta_uscita);
		server_in = (EditText) findViewById(R.id.server_entrata);
		port_in = (EditText) findViewById(R.id.porta_entrata);

		Intent intent = getIntent();
		if (intent.hasExtra(EXTRA_MAIL)) {
			source = (MailConfig) intent.getSerializableExtra(EXTRA_MAIL);
			label.setText(source.getLabel());
			address.setText(source.getAddress());
			password.setText(source.getPassword());
			server_out.setText(source.getOutServer());
			port_out.setText(String.valueOf(source.getOutPort()));
			server_in.setText(source.getInServer());
			port_in.setText(String.valueOf(source.getInPort()));
		} else {
			source = null;
		}

		// Added after the fields are filled from EXTRA_MAIL, so loading a stored entry does not
		// overwrite its servers and ports.
		address.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				onAddressChanged(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}
		});

		findViewById(R.id.help1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showpopup(R.string.prompt_help_label_mail);
			}
		});

		findViewById(R.id.help2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showpopup(R.string.prompt_help_mail_pass);
			}
		});

		findViewById(R.id.help4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showpopup(R.string.prompt_help_server_uscita);
			}
		});

		findViewById(R.id.help5).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showpopup(R.string.prompt_help_server_entrata);
			}
		});
	}
	
	private void onAddressChanged(Editable s) {
		String add = s.toString();
		for(int i=0;i<providers.length;i++){
			if(add.endsWith(providers[i][0])){
				server_out.setText(providers[i][1]);
				port_out.setText("587");
				server_in.setText(providers[i][2]);
				port_in.setText("993");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.place_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only the send item is handled here; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_send:
			performEnd();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * getFromText returns null for empty fields, so a single empty field shows the error dialog
	 * and nothing is saved.
	 */
	private void performEnd() {
		my_label = getFromText(label);
		my_address = getFromText(address);
		my_password = getFromText(password);
		my_server_out = getFromText(server_out);
		my_port_out = getFromText(port_out);
		my_server_in = getFromText(server_in);
		my_port_in = getFromText(port_in);

		boolean err = false;

		if (my_label == null) {
			err = true;
		}
		if (my_address == null) {
			err = true;
		}
		if (my_password == null) {
			err = true;
		}
		if (my_server_out == null) {
			err = true;
		}
		if (my_port_out == null) {
			err = true;
		}
		if (my_server_in == null) {
			err = true;
		}
		if (my_port_in == null) {
			err = true;
		}

		if (err) {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setTitle(R.string.prompt_error);
			alt_bld.setMessage(R.string.prompt_completa_tutto);
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton(R.string.prompt_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					});

			AlertDialog alert = alt_bld.show();

		}else if(my_address.contains("@gmail.com")) {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setTitle(R.string.prompt_attention);
			final TextView message = new TextView(this);
			message.setPadding(20, 20, 20, 20);
			final SpannableString s = new SpannableString(
					this.getText(R.string.prompt_enable_secured_app));
			Linkify.addLinks(s, Linkify.WEB_URLS);
			message.setMovementMethod(LinkMovementMethod.getInstance());
			message.setText(s);
			alt_bld.setView(message);
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton(R.string.prompt_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Both ports must parse as integers here, or Integer.valueOf throws
							// NumberFormatException.
							MailConfig mail = new MailConfig(my_label,
									my_address, my_password, my_server_out,
									Integer.valueOf(my_port_out),
									my_server_in, Integer.valueOf(my_port_in));
							// Deletion comes before insertion, so if the insert fails the original
							// entry is inserted again.
							if (source != null) {
								MailConfigBackend.deleteMailConfig(AddMailConfigActivity.this,
										source);
							}
							boolean inserted = MailConfigBackend.insertMailConfig(
									AddMailConfigActivity.this, mail);
							if (!inserted && source != null) {
								MailConfigBackend.insertMailConfig(AddMailConfigActivity.this,
										source);
							}
							if (!inserted) {
								AlertDialog.Builder alt_bld = new AlertDialog.Builder(
										AddMailConfigActivity.this);
								alt_bld.setTitle(R.string.prompt_error);
								alt_bld.setMessage(R.string.prompt_errore_inserimento);
								alt_bld.setCancelable(false);
								alt_bld.setPositiveButton(R.string.prompt_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});

								AlertDialog alert = alt_bld.show();
							}else{

								setResult(Activity.RESULT_OK);
								finish();
							}
						}
					});

			AlertDialog alert = alt_bld.show();
		} else {

			// Runs the same build, delete, insert and restore sequence as the Gmail branch,
			// without a dialog.
			MailConfig mail = new MailConfig(my_label, my_address,
					my_password, my_server_out, Integer.valueOf(my_port_out),
					my_server_in, Integer.valueOf(my_port_in));
			if (source != null) {
				MailConfigBackend.deleteMailConfig(AddMailConfigActivity.this, source);
			}
			boolean inserted = MailConfigBackend.insertMailConfig(
					AddMailConfigActivity.this, mail);
			if (!inserted && source != null) {
				MailConfigBackend.insertMailConfig(AddMailConfigActivity.this, source);
			}
			if (!inserted) {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
				alt_bld.setTitle(R.string.prompt_error);
				alt_bld.setMessage(R.string.prompt_errore_inserimento);
				alt_bld.setCancelable(false);
				alt_bld.setPositiveButton(R.string.prompt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				AlertDialog alert = alt_bld.show();
			} else {

				// The list screen refreshes on any result, so it reloads whether or not RESULT_OK
				// is set.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

	}

	/**
	 * Returns null for empty text; whitespace-only text is returned as is and counts as filled.
	 */
	private String getFromText(EditText text) {
		Editable tt = text.getEditableText();
		String t = tt.toString();
		if (t == null || t.isEmpty() || t.length() == 0) {
			t = null;
		}
		return t;
	}

	/**
	 * Shows a non-cancelable help dialog with the given string resource, dismissed only by its OK
	 * button.
	 */
	private void showpopup(int text) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(R.string.menu_help);
		alt_bld.setMessage(text);
		alt_bld.setCancelable(false);
		alt_bld.setPositiveButton(R.string.prompt_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = alt_bld.show();
	}
}
