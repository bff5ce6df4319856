/*
 * Handles a spoken request to phone a contact. Verify takes the name after a word starting with
 * "chiam" or "telefon" and sets stato to 0, so a confirmation question is asked. Results stores
 * the answer as stato 1 or 2, and PerformAction dials through an ACTION_CALL intent only at stato
 * 1.
 */
package it.evec.jarvis.actions;

import android.content.Intent;
import android.net.Uri;

import it.evec.jarvis.R;
import it.evec.jarvis.phoneUtility.contacts.ContactsResolver;
import it.evec.jarvis.phoneUtility.contacts.ResolvedContact;
import it.evec.jarvis.v2.Scout;

@Deprecated
public class PhoneCall implements VerifyAction
{
	String nameCall;
	// 0 = in attesa di conferma, 1 = posso chiamare, 2 = chiamata annullata
	int stato = 0;
	
	public boolean Verify(String[] params) {
		int n = params.length;
		boolean found = false;
		for(int k=0; k<n; k++) {
			if(params[k].startsWith("chiam")||params[k].startsWith("telefon")) {
				// A trigger as the last word leaves no name, so the scan goes on; if no later
				// trigger has words after it, Verify returns false.
				if(k<n-1) {
					StringBuffer tmp2 = new StringBuffer();
					// Only the word right after the trigger can be dropped:
					// ["chiama","la","mamma"] gives "mamma", ["chiama","mario","rossi"] gives
					// "mario rossi", and ["chiama","la"] gives an empty name.
					if(!isDroppable(params[k+1])) {
						tmp2.append(params[k+1]);
						if(k+1<n-1)
							tmp2.append(" ");
					}
					for(int m = k+2 ;m<n;m++) {
						tmp2.append(params[m]);
						if(m<n-1)
							tmp2.append(" ");
					}
					nameCall = tmp2.toString();
					stato = 0;
					found = true;
					return found;
				}
			}
		}
		// end-for
		return found;
	}

	public String PerformAction() {
		if(stato==1) {
			String num;
			// Reset before dialling, so a second PerformAction without a new confirmation answers
			// that the call is cancelled.
			stato = 0;
			{
				BasicAction.GetNumber(nameCall);
				ContactsResolver cr = ContactsResolver.getInstance(Scout.getContext());
				ResolvedContact res = cr.resolveContact(nameCall,1);
				if (res == null)
					return "Mi spiace, non trovo " + nameCall + " nella rubrica.[";
				// A single match is dialled at once; with several, getNumber(nameCall) chooses by
				// the spoken name, and null means no single match.
				if (res.isDistinct()) {
					num = res.getNumber();
					Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
					Scout.getContext().startActivity(i);
					return "[";
				} else {
					num = res.getNumber(nameCall);
					if (num != null) {
						Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
						Scout.getContext().startActivity(i);
						return "[";
					} else {
						return "Impossibile trovare il nome univocamente[";
					}
				}
			}
		}
		// Reached at stato 2 after a refusal, and at stato 0 when no answer was recorded.
		return "Chiamata annullata[";
	}

	public boolean HasQuestion() {
		return stato==0;
	}

	public String GetNextQuestion() {
		return "sicuro che vuole chiamare "+nameCall+"?";
	}

	public int Results(String[] params) {
		if(BasicAction.VerifyOK(params)) {
			stato = 1;
		} else
			stato = 2;
		return 0;
	}

	public String Info() {
		return "eseguire telefonate";
	}

	private boolean isDroppable(String t) {
		if(t.compareTo("a")==0) return true;
		if(t.compareTo("la")==0) return true;
		if(t.compareTo("lo")==0) return true;
		if(t.compareTo("il")==0) return true;
		if(t.compareTo("le")==0) return true;
		if(t.compareTo("gli")==0) return true;
		return false;
	}

	@Override
	public void Abort() {}

	@Override
	public String GetLabel() {
		return null;
	}

	@Override
	public String GetTitle() {
		return "Telefono";
	}

	@Override
	public String GetHelpDescription() {
		return "";
	}

	@Override
	public int GetIcon() {
		return R.drawable.ic_launcher;
	}

}
