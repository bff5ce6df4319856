/*
 * Runs a spoken dialogue that writes and sends an email. Verify matches the utterance against
 * Italian phrase patterns, loads the configured mailboxes and sets the starting state.
 * HasQuestion, GetNextQuestion and Results all read and advance stato through recipient, sender
 * mailbox, subject, dictated body and confirmation, and PerformAction then sends through
 * GMailSender or reports the final condition. A recipient is either a spoken address, checked by
 * validateMailAddress and kept in the static mailDest with isDirectMail set, or a contact resolved
 * by ChooseContactMail into mail.
 */
package it.evec.jarvis.actions.mail;

import android.util.Log;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.InsertLongText;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.mail.MailConfig;
import it.evec.jarvis.mail.MailConfigBackend;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.MailUI;
import it.jellyfish.language.natural.Rules;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendMail implements VerifyAction{
	private final static String TAG = "SendMail";
	/**
	 * Contact picker for a spoken name; it exists only while stato is GET_DEST or after a name was
	 * given, and Verify resets it to null.
	 */
	private ChooseContactMail chooser;

	/**
	 * dest is the raw spoken recipient, mail the address resolved from a contact, obj the subject
	 * and text the dictated body.
	 */
	private String dest, mail, obj, text;

	/**
	 * Static, so this flag and mailDest are shared by every SendMail instance; when true,
	 * PerformAction and the confirmation use mailDest instead of mail.
	 */
	private static boolean isDirectMail = false;
	private static String mailDest = "";
	private List<MailConfig> senders = new ArrayList<MailConfig>(); 
	/**
	 * Index into senders; -1 until a mailbox is chosen, and PerformAction reads
	 * senders.get(sender) with it.
	 */
	private int sender = -1;
	private enum Stato {
		ASK_DEST,
		GET_DEST, NO_CONTACT, NO_MAIL, GET_TEXT, GET_LONG_TEXT, ABORT, CONFIRM, SEND, GET_OBJ, GET_SENDER, NO_SENDERS, NOT_UNDERSTOOD, PRE_TEXT_INSERT
	};

	private Stato stato;

	private static String r1 = "* scriv|mand|invi una? mail a? {0}";
	private static String r2 = "* scriv|mand|invi un? email a? {0}";
	private static String r3 = "* scriv|mand|invi una? email a? {0}";

	private static String r4 = "* scriv|mand|invi a {0} una? mail";
	private static String r5 = "* scriv|mand|invi a {0} un? email";
	private static String r6= "* scriv|mand|invi a {0} una? email";
	
	private static String r11 = "* scriv|mand|invi una? nuova mail a? {0}";
	private static String r22 = "* scriv|mand|invi un? nuova email a? {0}";
	private static String r33 = "* scriv|mand|invi una? nuova email a? {0}";

	private static String r44 = "* scriv|mand|invi a {0} una? nuova mail";
	private static String r55 = "* scriv|mand|invi a {0} un? nuova email";
	private static String r66= "* scriv|mand|invi a {0} una? nuova email";
	
	private static String r7 = "* scriv|mand|invi una? mail";
	private static String r8 = "* scriv|mand|invi un? email";
	private static String r9 = "* scriv|mand|invi una? email";
	
	private static String r77 = "* scriv|mand|invi una? nuova mail";
	private static String r88 = "* scriv|mand|invi un? nuova email";
	private static String r99 = "* scriv|mand|invi una? nuova email";

	/**
	 * Of the eighteen patterns, the first twelve carry the {0} recipient placeholder and the last
	 * six do not.
	 */
	private Rules rules = new Rules(new String[] { r1, r2, r3, r4, r5, r6, r11, r22, r33, r44, r55, r66, r7, r8, r9, r77, r88, r99 });

	public boolean Verify(String[] vocs) {
		chooser = null;
		boolean res = false;
		res = rules.Verify(vocs);
		if (res) {
			isDirectMail = false;
			// Mailboxes are reloaded on every match, so settings changed between commands are
			// picked up.
			senders = MailConfigBackend.getAll(Scout.getContext());
			if(senders == null || senders.isEmpty()){
				stato = Stato.NO_SENDERS;
				return true;
			} else {
				stato = Stato.ASK_DEST;
				// rules without a recipient: ask for it later
				if(rules.getRuleId()>11) return true;
				// A spoken address, for example "luca chiocciola esempio punto it", takes the
				// direct path; any other text is treated as a contact name.
				dest = rules.getAttributes()[0];
			
				if(validateMailAddress(dest)){
					stato = Stato.GET_SENDER;
					isDirectMail = true;
				} else {
					chooser = new ChooseContactMail(dest);
					Log.i(TAG, "chooser diverso da null "+chooser);
					stato = Stato.GET_DEST;
				}
			}
			return true;
		} else {
			return false;
		}

	}

	public void Abort() {

	}

	/**
	 * Only the ABORT, NO_CONTACT, NO_MAIL and NO_SENDERS states return early; any other state
	 * attempts a send with the chosen sender, subject and body.
	 */
	public String PerformAction() {
		if (stato == Stato.ABORT) {
			Scout.getListView().addListElement("Invio mail annullato.");
			return "Come preferisce, " + Data.userTitle + ".[";
		}
		if (stato == Stato.NO_CONTACT) {
			Scout.getListView().addListElement("Contatto "+ dest + " non presente in rubrica.");
			return "Spiacente, ma non trovo " + dest + " tra i suoi contatti.[";
		}
		if (stato == Stato.NO_MAIL) {
			Scout.getListView().addListElement(dest + " non ha indirizzo mail.");
			return "Mi spiace " + Data.userTitle + ", " + "ma " + dest
					+ " non ha indirizzo mail.[";
		}
		if (stato == Stato.NO_SENDERS){
			Scout.getListView().addListElement("Aggiunga almeno una casella di posta nelle impostazioni, "+Data.userTitle+".");
			return "Aggiunga almeno una casella di posta nelle impostazioni, "+Data.userTitle+".[";
		}
		
		try{  
			// A failure while building the sender or sending lands in the catch below and gives
			// the same message as a false result from sendMail.
			GMailSender mailSender = new GMailSender(senders.get(sender));
				
				
			if(!isDirectMail) {
			if(mailSender.sendMail(obj,
					text,
					mail)) {
			} else {
				Scout.getListView().addListElement("Impossibile mandare la mail");

				return "Non sono riuscito a inviare la mail, " + Data.userTitle
						+ ". Controlli le impostazioni della casella.[";
			}}
				
			else {
				if(mailSender.sendMail(obj,
						text, mailDest)) {
				} else {
					Scout.getListView().addListElement("Impossibile mandare la mail");
					return "Non sono riuscito a inviare la mail, " + Data.userTitle
							+ ". Controlli le impostazioni della casella.[";
					
				}
			}
			
			
		}catch(Exception e){ 
			Scout.getListView().addListElement("Impossibile mandare la mail");

			return "Non sono riuscito a inviare la mail, " + Data.userTitle
					+ ". Controlli le impostazioni della casella.[";
		}
		Scout.getListView().addListElement("Invio mail riuscito, "+Data.userTitle+".");
		return "Mail inviata, " + Data.userTitle + "[";
	}

	/**
	 * Collects the body over several spoken turns; init must run before each new body.
	 */
	protected InsertLongText insertLongText = new InsertLongText();

	/**
	 * States not listed here, such as SEND, ABORT, NO_CONTACT, NO_MAIL and NO_SENDERS, fall
	 * through to false, which ends the questions.
	 */
	public boolean HasQuestion() {
		if (stato == Stato.PRE_TEXT_INSERT) {
			return true;
		} else
		if (stato == Stato.CONFIRM) {
			return true;
		} else if (stato == Stato.GET_TEXT) {
			return true;
		} else if (stato == Stato.GET_LONG_TEXT) {
			return insertLongText.HasQuestion();
		} else if (stato == Stato.GET_OBJ) {
			return true;
		} else if (stato == Stato.ASK_DEST) {
			return true;
		} else if (stato == Stato.GET_SENDER) {
			Log.i(TAG, "senders size: "+senders.size());
			// With a single mailbox there is nothing to ask: index 0 is picked and the state moves
			// on to the subject, but true is still returned so the subject question follows.
			if(senders.size()==1) {
				stato = Stato.GET_OBJ;
				sender = 0;
			}
			return true;
		} else if (stato == Stato.NOT_UNDERSTOOD){
			return true;
		} else if(stato == Stato.GET_DEST){
			boolean responce = true;
			// The chooser's own answer is kept unless it found an address, in which case true is
			// forced so the sender question comes next.
			responce = chooser.HasQuestion();
			if (chooser.hasFinished()) {
				// utilizzo i dati ottenuti dalla scelta del nome nella chooser
				Logger.i(TAG, "chooser finished "+chooser.getMail());
				if (chooser.noContact()) {
					stato = Stato.NO_CONTACT;
				} else if (chooser.noMail()) {
					stato = Stato.NO_MAIL;
				} else {
					mail = chooser.getMail();
					stato = Stato.GET_SENDER;
					responce = true;
				}
			}
			return responce;
		}
		return false;
	}

	public String GetNextQuestion() {
		if (stato == Stato.PRE_TEXT_INSERT) {
			return " ";
		} else
		if (stato == Stato.CONFIRM) {
			if(FlatUI.isFlat()) {
				JarvisListView.Viewer m = null;
				// Both branches show the same fields; only the recipient source differs, depending
				// on isDirectMail.
				if(!isDirectMail) m = MailUI.generateViewer(mail, text, obj, senders.get(sender).getAddress());
				else m = MailUI.generateViewer(mailDest, text, obj, senders.get(sender).getAddress());
				Scout.getListView().addListElement(m);
			}
			else {
				if(!isDirectMail) Scout.getListView().addListElement("Mittente: " + senders.get(sender).getAddress() + "\n" + 
					"Destinatario: " + mail + "\n" +
							"Oggetto: " + (obj) + "\n\n" + (text));
				else Scout.getListView().addListElement("Mittente: " + senders.get(sender).getAddress() + "\n" + 
						"Destinatario: " + mailDest + "\n" +
								"Oggetto: " + (obj) + "\n\n" + (text));
			}
			return Data.userTitle
					+ ", è sicuro di voler mandare la mail?";
		} else if (stato == Stato.GET_TEXT) {
			// The state moves to GET_LONG_TEXT here, so the reply to this prompt goes straight to
			// insertLongText in Results.
			stato = Stato.GET_LONG_TEXT;
			insertLongText.init();
			Scout.getListView().addListElement("Prego dettare il testo della mail.");
			return "Mi detti pure il testo, " + Data.userTitle;
		} else if (stato == Stato.GET_LONG_TEXT) {
			return insertLongText.GetNextQuestion();
		} else if (stato == Stato.NOT_UNDERSTOOD) {
			Scout.getListView().addListElement("Può ripetere, per favore, "+Data.userTitle+"?");
			return "Può ripetere, per favore?";
		} else if (stato == Stato.GET_SENDER) {
			// Builds a 1-based numbered list; with mailboxes labelled Lavoro and Casa it gives "\n
			// 1) Lavoro - addr" then "\n 2)Casa - addr". senders must not be empty.
			String out = "\n 1) " + senders.get(0).getLabel() + " - " +senders.get(0).getAddress() ;
			for (int i=1; i<senders.size(); i++) {
				out+="\n " + (i+1) + ")" + senders.get(i).getLabel() + " - " + senders.get(i).getAddress();
			}
			Scout.getListView().addListElement("Da quale casella vuole spedire la mail?" + out);
			return "Da quale casella vuole spedire la mail?";
		} else if (stato == Stato.GET_DEST) {
			// The chooser may finish while asking, so its result is checked here as well as in
			// HasQuestion and Results.
			String mess = chooser.GetNextQuestion();
			if (chooser.hasFinished()) {
				// utilizzo i dati ottenuti dalla scelta del nome nella chooser
				if (chooser.noContact()) {
					stato = Stato.NO_CONTACT;
				} else if (chooser.noMail()) {
					stato = Stato.NO_MAIL;
				} else {
					mail = chooser.getMail();
					stato = Stato.GET_SENDER;
				}
			}
			return mess;
		} else if (stato == Stato.ASK_DEST) {
			Scout.getListView().addListElement("Prego indicare il destinatario.");
			return "Prego indicare a chi vuole spedire la mail, " + Data.userTitle;
		} else if (stato == Stato.GET_OBJ) {
			Scout.getListView().addListElement("Prego indicare l'oggetto della mail.");

			return "Mi detti pure l'oggetto della mail, " + Data.userTitle;
		}
		return "";
	}

	public int Results(String[] cmd) {
		if (stato == Stato.PRE_TEXT_INSERT) {
			stato = Stato.GET_TEXT;
		} else
		if (stato == Stato.ASK_DEST) {
			// Merge joins the words of the reply, so a spoken address arrives as one string for
			// validateMailAddress.
			dest = BasicAction.Merge(cmd);
			Logger.i(TAG, "dest: "+dest);
			if(SendMail.validateMailAddress(dest)) {
				stato = Stato.GET_SENDER;
				isDirectMail = true;
			} else {
			stato = Stato.GET_DEST;
			chooser = new ChooseContactMail(dest);
			// A single unambiguous contact can finish the chooser at construction, skipping the
			// GET_DEST round.
			if (chooser.hasFinished()) {
				if (chooser.noContact()) {
					stato = Stato.NO_CONTACT;
				} else if (chooser.noMail()) {
					stato = Stato.NO_MAIL;
				} else {
					Log.i(TAG, "ask dest finished: "+chooser.GetLabel() + ",  " + chooser.getMail());
					mail = chooser.getMail();
					stato = Stato.GET_SENDER;
					
				}
			}
		} }
		else if (stato == Stato.GET_DEST) {
			Log.i(TAG, "ancora chooser diverso da null "+chooser);
			int res = chooser.Results(cmd);
			if (chooser.hasFinished()) {
				// utilizzo i dati ottenuti dalla scelta del nome nella chooser
				if (chooser.noContact()) {
					stato = Stato.NO_CONTACT;
				} else if (chooser.noMail()) {
					stato = Stato.NO_MAIL;
				} else {
					Log.i(TAG, "get dest finished: "+chooser.GetLabel() + ",  " + chooser.getMail());
					mail = chooser.getMail();
					stato = Stato.GET_SENDER;
				}
			}
			return res;
			
		} else if (stato == Stato.GET_OBJ) {
			// The subject is taken from NotNormalized rather than cmd, apparently the reply before
			// normalisation.
			String[] m = BasicAction.NotNormalized();
			obj = BasicAction.GetStandardMessageText(m, Scout.getContext());
			stato = Stato.GET_TEXT;
		} else if (stato == Stato.GET_SENDER || stato == Stato.NOT_UNDERSTOOD) {
			// Matching is tried in three steps: a lowercased label contained in the reply, then a
			// list position via GetChoosedFromList, then a case-sensitive label match in
			// getSender. If all three fail, the state becomes NOT_UNDERSTOOD, which asks again and
			// is handled by this same branch.
			String said = BasicAction.Merge(cmd);
			int i = 0;
			for(MailConfig m : senders){
				if(said.contains(m.getLabel().toLowerCase())) {
					sender = i;
					stato = Stato.GET_OBJ;
					return 0;
				}
				i++;
			}
			int index = BasicAction.GetChoosedFromList(cmd, senders.size());
			if (index != -1) {
				sender = index;
				stato = Stato.GET_OBJ;
				return 0;
			}
			sender = getSender(cmd);
			if (sender == -1) {
				stato = Stato.NOT_UNDERSTOOD;
				return 0;
			} else {
				stato = Stato.GET_OBJ;
				return 0;
			}
		} else if (stato == Stato.GET_TEXT) {
			// This path runs only when Results arrives in GET_TEXT; the reply is then fed to
			// insertLongText in the same call, just below.
			insertLongText.init();
			stato = Stato.GET_LONG_TEXT;
		}
		if (stato == Stato.GET_LONG_TEXT) {
			insertLongText.Results(cmd);
			if (insertLongText.hasFinished()) {
				String[] m = insertLongText.getParts();
				text = BasicAction.GetStandardMessageText(m, Scout.getContext());
				stato = Stato.CONFIRM;
				// Returning here means the confirmation is judged on the next reply, not this one.
				return 0;
			}
		}

		if (stato == Stato.CONFIRM) {
			// Any reply other than "invia" or one accepted by VerifyOK cancels the mail.
			if (BasicAction.Contains(cmd, "invia")
					|| BasicAction.VerifyOK(cmd)) {
				stato = Stato.SEND;
			} else {
				stato = Stato.ABORT;
			}
		}
		return 0;
	}

	public String Info() {
		return "Mandare le mail";
	}

	/**
	 * Starts directly at body dictation for a known contact; senders and sender are not set here,
	 * so they must already hold a valid choice.
	 */
	public void setAskText(String name, String destMail) {
		stato = Stato.GET_TEXT;
		isDirectMail = false;
		dest = name;
		mail = destMail;
	}

	public String GetTitle() {
		return "Invio mail";
	}

	public String GetHelpDescription() {
		return "Jarvis è in grado di mandare le e-mail\nChiedigli:\n" +
				"<ul><li>'Manda una mail a Luca'</li><li>'Invia una e mail'</li><li>'Manda una mail a nome.cognome@gmail.com'</li></ul>" +
				"<br/>Lui sarà in grado di guidarti verso la mail di un tuo contatto e di capire se invece stai" +
				"dicendo un indirizzo mail. Ricordati solamente di aggiungere almeno una casella di posta nelle Impostazioni Mail di Jarvis";
	}

	public int GetIcon() {
		return R.drawable.gmail;
	}

	/**
	 * Returns the first mailbox whose label appears verbatim in the reply, or -1; unlike the loop
	 * in Results it does not lowercase the label.
	 */
	private int getSender(String[] cmd) {
		String stream = BasicAction.Merge(cmd);
		for (int i=0; i<senders.size(); i++){
			if(stream.contains(senders.get(i).getLabel())) return i;
		}
		return -1;
	}

	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.MAIL_SENDER";
	}
	
	/**
	 * Presets sender index, subject and address, then waits one turn in PRE_TEXT_INSERT:
	 * GetNextQuestion returns " " and Results moves to GET_TEXT, ignoring that reply.
	 */
	public void setStatus(int sender, String object, String mail){
		senders = MailConfigBackend.getAll(Scout.getContext());
		isDirectMail = false;
		this.sender = sender;
		this.obj = object;
		this.mail = mail;
		stato = Stato.PRE_TEXT_INSERT;
	}
	
	// accepts spoken addresses ("chiocciola" for @, "punto" for .) and stores a valid one in mailDest
	public static boolean validateMailAddress(String mail){
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
		        + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		String hex = mail.replace("chiocciola", "@").replaceAll("punto", ".").replaceAll("\\s+", "");
		Logger.i(TAG, "hex: "+hex);
		Matcher matcher = pattern.matcher(hex);
		if(matcher.matches())
		{
		    mailDest = hex;
		    return true;
		}
		else
		{
		    return false;
		}
	}
}
