package it.evec.jarvis.actions.sms;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.ChooseContact;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.phoneUtility.Phone;
import it.evec.jarvis.phoneUtility.sms.Sms;
import it.evec.jarvis.phoneUtility.sms.SmsManager;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.SmsUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Voice action that reads unread SMS, optionally only those from a spoken contact. Verify,
 * HasQuestion, GetNextQuestion, Results and PerformAction all read and advance the shared Stato
 * field.
 */
public class ReadSMS implements VerifyAction, MoreAction {

	private String dest;
	private Stato stato;
	private ChooseContact chooser;
	private SmsManager manager;
	private String number;
	private ArrayList<Sms> sms;
	private ArrayList<String> mittenti;

	public ReadSMS(Context ctx) {
		manager = new SmsManager(ctx);
	}

	@Override
	public boolean Verify(String[] cmd) {
		// Clears the per-command fields so a contact or number from an earlier conversation cannot
		// carry into this one.
		dest = null;
		chooser = null;
		number = null;
		for (int i = 0; i < cmd.length; i++) {
			// A reading verb ("legg...", "dimm..." or exactly "dire") must come before an SMS or
			// "messagg..." word. If no such word follows, the scan goes on, and Verify returns
			// false when nothing matches.
			if (cmd[i].startsWith("legg") || cmd[i].startsWith("dimm") || cmd[i].compareTo("dire") == 0) {
				int k = i + 1;
				for (; k < cmd.length; k++) {
					if (cmd[k].compareTo("SMS") == 0 || cmd[k].compareTo("sms") == 0 || cmd[k].startsWith("messagg"))
						break;
				}
				if (k < cmd.length) {
					dest = null;
					// Every word after "di" or "da", joined with spaces, becomes the contact name.
					// The bound skips the last word, so the preposition always has a name after
					// it. If the preposition appears more than once, the last one wins. Example:
					// "leggi sms di mario rossi" gives dest "mario rossi".
					for (int j = k + 1; j < cmd.length - 1; j++) {
						if (cmd[j].compareTo("di") == 0 || cmd[j].compareTo("da") == 0) {
							StringBuffer t = new StringBuffer();
							for (int p = j + 1; p < cmd.length; p++) {
								t.append(cmd[p]);
								if (p < cmd.length - 1)
									t.append(" ");
							}
							dest = t.toString();
						}
					}
					// Unread messages are loaded before the contact is resolved. Every later state
					// works on this list.
					sms = manager.getLastUnreadSms();
					stato = Stato.LEGGI;

					if (dest != null) {
						chooser = new ChooseContact(dest, true);
						// The contact is ambiguous, so the chooser's question is asked later
						// through the CONFIRM_DEST state.
						if (!chooser.hasFinished()) {
							stato = Stato.CONFIRM_DEST;
						} else {
							if (chooser.noContact())
								stato = Stato.NO_CONTACT;
							else if (chooser.noMobile())
								stato = Stato.NO_MOBILE;
							else {
								number = chooser.getNumber();

								System.out.println("stato: " + stato);
								// Filters by sender display name, ignoring case, against the display
								// name of the contact found rather than by number.
								String mit = chooser.getDest().toLowerCase(Locale.ITALIAN);
								ArrayList<Sms> def = new ArrayList<Sms>();
								Iterator<Sms> it = sms.iterator();
								while (it.hasNext()) {
									Sms s = it.next();
									if (s.getSender().toLowerCase(Locale.ITALIAN).compareTo(mit) == 0)
										def.add(s);
								}
								sms = def;
								// Nothing unread from this contact. The chooser is cleared so
								// GetNextQuestion offers to read their last SMS instead.
								if (sms.isEmpty()) {
									stato = Stato.NO_UNREAD_SMS;
									chooser = null;
								}
							}
						}
					} else {
						if (sms.isEmpty()) {
							stato = Stato.NO_UNREAD_SMS;
							chooser = null;
						}
					}
					// Returns true once the verb and the SMS word are found, even with no
					// messages. Empty or failed cases are reported by the later calls.
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String PerformAction() {

		// Returns null for any state not handled below.
		String s = null;
		chooser = null;
		if (stato == Stato.NO_SMS) {
			s = "Mi spiace, non ci sono SMS scritti da " + dest + ".[";
			Scout.getListView().addListElement("Non ci sono SMS da " + dest + ".");
		} else if (stato == Stato.NO_CONTACT) {
			s = "Spiacente, non \u00E8 presente in rubrica il nome " + dest + ".[";
			Scout.getListView().addListElement(dest + " non è presente in rubrica.");
		} else if (stato == Stato.NO_MOBILE) {
			s = Data.userTitle + ", " + dest + " non ha numberi di cellulare da cui leggere SMS.[";
			Scout.getListView().addListElement(dest + " non ha numeri di cellulare da cui leggere SMS.");
		} else if (stato == Stato.NON_LEGGERE_NINETE) {
			s = "Come preferisce, " + Data.userTitle + ".[";
			Scout.getListView().addListElement("Come preferisce, " + Data.userTitle);
		} else if (stato == Stato.ESEGUI) {

			if (sms.isEmpty()) {
				s = Data.userTitle + ", non ci sono SMS da parte di questo contatto.";
				Scout.getListView().addListElement(Data.userTitle + ", non ci sono SMS da parte di questo contatto.");
				s += "[";
			} else if (sms.size() == 1) {
				Sms sms = this.sms.get(0);
				String mittente = sms.getSender();
				// The message is marked as read as soon as it is shown.
				manager.markAsRead(sms.getNumber());


				if (FlatUI.isFlat()) {
					Scout.getListView().addListElement(SmsUI.generateViewer(mittente, sms.getMessage()));
				} else {
					HashMap<Integer, String> mappa = new HashMap<Integer, String>();
					mappa.put(R.id.msg_sender_label, "Mittente: ");
					mappa.put(R.id.msg_sender, mittente);
					mappa.put(R.id.msg_text, sms.getMessage());
					Scout.getListView().addListElement(R.layout.message_view, mappa);
				}
				s = mittente + " le ha scritto: " + BasicAction.ProduceLongText(sms.getMessage(), Scout.getContext()) + ".[";
			} else {
				// The sender name is taken from the first entry. This works because a list of
				// several messages reaches ESEGUI only after being filtered down to one contact
				// number or one sender name.
				Collections.sort(sms, new Sms.SComparator());
				StringBuffer t = new StringBuffer(Data.userTitle);
				t.append(", le leggo i vari messaggi di ");
				t.append(sms.get(0).getSender());
				t.append(": ");
				for (int i = 0; i < sms.size(); i++) {
					t.append(BasicAction.ProduceLongText(sms.get(i).getMessage(), Scout.getContext()));
					if (FlatUI.isFlat()) {
						Scout.getListView().addListElement(SmsUI.generateViewer(sms.get(0).getSender(), sms.get(i).getMessage()));
					} else {
						HashMap<Integer, String> mappa = new HashMap<Integer, String>();
						mappa.put(R.id.msg_sender_label, "Mittente: ");
						mappa.put(R.id.msg_sender, sms.get(0).getSender());
						mappa.put(R.id.msg_text, sms.get(i).getMessage());
						Scout.getListView().addListElement(R.layout.message_view, mappa);
					}

					if (i < sms.size() - 1)
						t.append(". Poi le ha scritto: ");
					manager.markAsRead(sms.get(i).getNumber());
				}
				t.append(".[");
				s = t.toString();
			}
		}
		return s;
	}

	@Override
	public boolean HasQuestion() {
		System.out.println("HasQuestion: " + stato);
		boolean mul;
		if (stato == Stato.CONFIRM_DEST) {
			mul = chooser.HasQuestion();
			if (!chooser.hasFinished()) {
				return mul;
			} else {
				if (chooser.noContact()) {
					stato = Stato.NO_CONTACT;
					return false;
				}
				if (chooser.noMobile()) {
					stato = Stato.NO_MOBILE;
					return false;
				}
				// Once the chooser resolves, execution falls through into the LEGGI handling in
				// the same call.
				stato = Stato.LEGGI;
				number = chooser.getNumber();
			}
		}
		if (stato == Stato.GET_DEST_MODE_SMS) {
			return true;
		} else if (stato == Stato.LEGGI) {
			// An empty list returns true so that GetNextQuestion can offer reading the contact's
			// last SMS.
			if (sms == null || sms.isEmpty()) {
				stato = Stato.NO_UNREAD_SMS;
				return true;
			}
			if (sms.size() == 1) {
				if (dest == null) {
					stato = Stato.ESEGUI;
					return false;
				}
				// When dest is set, number was resolved by the chooser. A single unread message is
				// read only if it came from that number (compared as a phone number).
				if (PhoneNumberUtils.compare(sms.get(0).getNumber(), number)) {
					stato = Stato.ESEGUI;
					return false;
				} else {
					stato = Stato.NO_UNREAD_SMS_DEST;
					return true;
				}
			} else if (dest != null) {
				ArrayList<Sms> t = new ArrayList<Sms>();
				Iterator<Sms> it = sms.iterator();
				while (it.hasNext()) {
					Sms x = it.next();
					if (PhoneNumberUtils.compare(x.getNumber(), number))
						t.add(x);
				}
				sms = t;
				if (sms.isEmpty()) {
					stato = Stato.NO_UNREAD_SMS_DEST;
					return true;
				} else {
					stato = Stato.ESEGUI;
					return false;
				}
			} else {
				// With no contact given, distinct sender names are collected in first-seen order.
				// The user is asked to choose only when there is more than one.
				mittenti = new ArrayList<String>();
				Iterator<Sms> it = sms.iterator();
				while (it.hasNext()) {
					Sms s = it.next();
					String m = s.getSender();
					if (!mittenti.contains(m))
						mittenti.add(m);
				}
				if (mittenti.size() == 1) {
					stato = Stato.ESEGUI;
					return false;
				} else {
					stato = Stato.GET_DEST_MODE_SMS;
					return true;
				}
			}
		} else if (stato == Stato.NO_UNREAD_SMS) {
			// With no chooser, the question is the generic "no new SMS" prompt, and the answer is
			// handled in Results.
			if (chooser == null) {
				return true;
			}
			mul = chooser.HasQuestion();
			if (!chooser.hasFinished()) {
				return mul;
			} else {
				if (chooser.noContact()) {
					stato = Stato.NO_CONTACT;
					return false;
				}
				if (chooser.noMobile()) {
					stato = Stato.NO_MOBILE;
					return false;
				}
				number = chooser.getNumber();
				Phone p = new Phone(dest, number);
				ArrayList<Phone> numbers = new ArrayList<Phone>();
				numbers.add(p);
				// Fetches SMS for the chosen number and keeps only the first (newest) one that came
				// from that number.
				ArrayList<Sms> tmp = manager.getSms(numbers);

				if (tmp == null || tmp.isEmpty()) {
					stato = Stato.NO_SMS;
					return false;
				}
				if (sms != null) {
					sms.clear();
				} else {
					sms = new ArrayList<Sms>();
				}
				Iterator<Sms> it = tmp.iterator();
				while (it.hasNext()) {
					Sms s = it.next();
					if (PhoneNumberUtils.compare(s.getNumber(), number)) {
						sms.add(s);
						break;
					}
				}

				stato = Stato.ESEGUI;
				return false;
			}

		}
		return false;
	}

	@Override
	public String GetNextQuestion() {
		String s = null;
		if (stato == Stato.NO_UNREAD_SMS) {
			// With no contact at all, asks for a name. With a pending chooser, its question takes
			// precedence.
			if (chooser == null && dest == null) {
				s = Data.userTitle + ", non ci sono nuovi SMS. Se specifica un contatto, le leggo l'ultimo SMS inviatole da questi.";
				Scout.getListView().addListElement("Non ci sono nuovi SMS.");
			} else
			if (chooser != null) {
				return chooser.GetNextQuestion();

			}
		}
		if ((stato == Stato.NO_UNREAD_SMS && dest != null) || (stato == Stato.NO_UNREAD_SMS_DEST)) {
			s = Data.userTitle + ", non ci sono nuovi SMS di " + dest + ". Vuole che le leggo l'ultimo SMS che le ha inviato?";
			Scout.getListView().addListElement("Non ci sono nuovi SMS.");
		} else if (stato == Stato.GET_DEST_MODE_SMS) {
			StringBuffer t = new StringBuffer(Data.userTitle);
			t.append(", vuole che le legga i messagi di ");
			for (int i = 0; i < mittenti.size(); i++) {
				t.append(mittenti.get(i));
				if (i < mittenti.size() - 1) {
					// Picks randomly between two words for "or" only to vary the phrasing.
					if (Math.random() < 0.5)
						t.append(" oppure ");
					else
						t.append(" o ");
				}
			}
			t.append("?");
			Scout.getListView().addListElement(t.toString());
			s = t.toString();
		} else {
			if (stato == Stato.CONFIRM_DEST)
				s = chooser.GetNextQuestion();
		}
		return s;
	}

	@Override
	public int Results(String[] cmd) {
		if (stato == Stato.CONFIRM_DEST) {
			chooser.Results(cmd);
			if (!chooser.hasFinished())
				return 0;
			else {
				if (chooser.noMobile()) {
					stato = Stato.NO_MOBILE;
					return 0;
				}
				if (chooser.noContact()) {
					stato = Stato.NO_CONTACT;
					return 0;
				}
				number = chooser.getNumber();
				chooser = null;
				// Falls into the NO_UNREAD_SMS handling in the same call, so this same answer is
				// then checked for a "no".
				stato = Stato.NO_UNREAD_SMS;
			}
		}
		if (stato == Stato.NO_UNREAD_SMS) {
			if (BasicAction.VerifyNO(cmd)) {
				stato = Stato.NON_LEGGERE_NINETE;
				return 0;
			} else {
				// With no number yet, the first answer is taken as a contact name. Later answers
				// go to the pending chooser.
				if (number == null || number.isEmpty()) {
					if (chooser == null)
					{
						dest = BasicAction.Merge(cmd);
						chooser = new ChooseContact(dest, true);
					} else
						chooser.Results(cmd);
					if (!chooser.hasFinished()) {
						return 0;
					} else {
						if (chooser.noContact()) {
							stato = Stato.NO_CONTACT;
							return 0;
						}
						if (chooser.noMobile()) {
							stato = Stato.NO_MOBILE;
							return 0;
						}
						number = chooser.getNumber();
					}
				}
				if (number != null && !number.isEmpty()) {
					Phone p = new Phone(dest, number);
					ArrayList<Phone> numbers = new ArrayList<Phone>();
					numbers.add(p);
					ArrayList<Sms> tmp = manager.getSms(numbers);
					if (tmp == null || tmp.isEmpty()) {
						stato = Stato.NO_SMS;
						return 0;
					}
					if (sms != null) {
						sms.clear();
					} else {
						sms = new ArrayList<Sms>();
					}
					Iterator<Sms> it = tmp.iterator();
					while (it.hasNext()) {
						Sms s = it.next();
						if (PhoneNumberUtils.compare(s.getNumber(), number)) {
							sms.add(s);
							break;
						}
					}
					stato = Stato.ESEGUI;
					return 0;
				}
			}

		}
		if (stato == Stato.GET_DEST_MODE_SMS) {
			// First tries an exact case-insensitive match of the whole answer against the listed
			// names. If that fails, it tries a choice by position.
			String merged = BasicAction.Merge(cmd).toLowerCase(Locale.ITALIAN);
			for (int i = 0; i < mittenti.size(); i++) {
				if (mittenti.get(i).toLowerCase(Locale.ITALIAN).compareTo(merged) == 0) {
					ArrayList<Sms> def = new ArrayList<Sms>();
					Iterator<Sms> it = sms.iterator();
					while (it.hasNext()) {
						Sms s = it.next();
						if (s.getSender().toLowerCase(Locale.ITALIAN).compareTo(merged) == 0)
							def.add(s);
					}
					sms = def;
					stato = Stato.ESEGUI;
					return 0;
				}
			}
			int id = BasicAction.GetChoosedFromList(cmd, mittenti.size());
			// -1 means no choice was recognised, and stato is left at GET_DEST_MODE_SMS.
			if (id != -1) {
				System.out.println(id);
				String mit = mittenti.get(id);
				ArrayList<Sms> def = new ArrayList<Sms>();
				Iterator<Sms> it = sms.iterator();
				while (it.hasNext()) {
					Sms s = it.next();
					// The comparison is case-sensitive because mit comes from mittenti, which was
					// built from these same getSender values.
					if (s.getSender().compareTo(mit) == 0)
						def.add(s);
				}
				sms = def;
				stato = Stato.ESEGUI;
			}
		}
		return 0;
	}

	@Override
	public void Abort() {
		chooser = null;
		dest = null;
		number = null;
		stato = Stato.LEGGI;
		mittenti = null;
		// back to the start of a reading (ProxySMS hands over this way): the unread list afresh
		sms = manager.getLastUnreadSms();
	}

	private enum Stato {
		CONFIRM_DEST, GET_DEST_MODE_SMS, LEGGI, LEGGI_UTENTE, NO_UNREAD_SMS, NO_UNREAD_SMS_DEST, NON_LEGGERE_NINETE, ESEGUI, NO_CONTACT, NO_MOBILE, NO_SMS
	}

	@Override
	public String Info() {
		return "leggere gli SMS ricevuti";
	}

	@Override
	public String GetTitle() {
		return "Leggere gli SMS";
	}

	@Override
	public String GetHelpDescription() {
		return "Grazie a Jarvis, potrai leggere qualunque SMS anche se stai guidando. Basterà chiedergli:"
				+ "<ul><li>Leggi l'sms</li>" + "<li>Leggi il messaggio</li></ul>" + "e Jarvis eseguirà il comando. Inoltre, "
				+ "se hai attivato l'impostazione corrispondente, Jarvis ti chiederà in automatico se vuoi leggere il messaggio appena lo ricevi. "
				+ "Inoltre, sempre impostando l'impostazione corrispondente, Jarvis ti chiederà automaticamente se vuoi rispondere al messaggio, "
				+ "e ti farà dettare il testo, chiedendoti infine conferma dell'invio. Così potrai facilmente messaggiare anche mentre guidi!";
	}

	@Override
	public int GetIcon() {
		return R.drawable.sms;
	}

	@Override
	public boolean doMore(String[] cmd) {
		for (int i = 0; i < cmd.length; i++)
			if (cmd[i].startsWith("rispond")) {
				// with no contact named, the reply goes to the sender of the message read
				if (number == null && sms != null && !sms.isEmpty()) {
					dest = sms.get(0).getSender();
					number = sms.get(0).getNumber();
				}
				Scout s = Scout.get();
				SendSMS2 send = new SendSMS2();
				send.setDest(dest, number);
				s.setAction(send);
			}

		return false;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.SMS_READER";
	}

}
