/*
 * Runs a spoken request to send an SMS as a dialog whose progress is kept in the stato field.
 * Verify matches the command first against patterns that capture both recipient and text, then
 * against simpler ones. HasQuestion, GetNextQuestion and Results then take turns: they resolve the
 * contact through ChooseContact, collect dictated text through InsertLongText, optionally reread
 * it and ask for confirmation. HasQuestion and GetNextQuestion read stato and can also advance it,
 * not only Results. PerformAction comes last and turns the final state into the sent message or a
 * spoken failure or cancel reply.
 */
package it.evec.jarvis.actions.sms;

import android.content.ContentValues;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.ChooseContact;
import it.evec.jarvis.actions.InsertLongText;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.SmsUI;
import it.jellyfish.language.natural.Rules;

import java.util.HashMap;

public class SendSMS2  implements VerifyAction {
	
	/**
	 * Null when no recipient name is known yet, so the GET_DEST state asks for one instead of
	 * querying the chooser.
	 */
	private ChooseContact chooser;
	
	/**
	 * The name as the user gave it, used in the not-found replies; dest_show holds the name
	 * returned by the chooser for display.
	 */
	private String dest;
	private String dest_show;
	private String number;
	/**
	 * Message text after GetStandardMessageText; right after Verify it is non-null only when one
	 * of the recipient-and-text patterns matched.
	 */
	private String text;
	private Stato stato;
	/**
	 * True when the text came with the command, which makes REREAD quote text instead of the
	 * dictated text.
	 */
	private boolean isEvo;
	private InsertLongText longText;
	
	// rules capturing both the recipient ({0}) and the message text ({1})
	private static final String srules_evoluted[]={
		"* scriv|mand|invi|compo un? sms|messaggio a {0} dicendo che {1}",
		"* scriv|mand|invi|compo un? sms|messaggio a {0} dicendo {1}",
		"* scriv|mand|invi|compo un? sms|messaggio a {0} dicendogli che {1}",
		"* scriv|mand|invi|compo un? sms|messaggio a {0} dicendogli {1}",
		"* scriv|mand|invi|compo un? sms|messaggio a {0} dicendole che {1}",
		"* scriv|mand|invi|compo un? sms|messaggio a {0} dicendole {1}",
		"* scriv|mand|invi|compo un? sms|messaggio a {0} chiedendo {1}",
		"* scriv|mand|invi|compo un? sms|messaggio a {0} chiedendogli se {1}",
		"* scriv|mand|invi|compo un? sms|messaggio a {0} chiedendogli {1}",
		"* scriv|mand|invi|compo un? sms|messaggio a {0} chiedendole se {1}",
		"* scriv|mand|invi|compo un? sms|messaggio a {0} chiedendole {1}",
		"* scriv|mand|invi|compo un? sms|messaggio a {0} che {1}",
		"* scriv|mand|invi|compo|di a {0} dicendo che {1}",
		"* scriv|mand|invi|compo|di a {0} dicendo {1}",
		"* scriv|mand|invi|compo|di a {0} dicendogli che {1}",
		"* scriv|mand|invi|compo|di a {0} dicendogli {1}",
		"* scriv|mand|invi|compo|di a {0} dicendole che {1}",
		"* scriv|mand|invi|compo|di a {0} dicendole {1}",
		"* scriv|mand|invi|compo|di a {0} chiedendo se|che {1}",
		"* scriv|mand|invi|compo|di a {0} chiedendo {1}",        
		"* scriv|mand|invi|compo|di a {0} dicendondogli se|che {1}",
		"* scriv|mand|invi|compo|di a {0} dicendondogli {1}",
		"* scriv|mand|invi|compo|di a {0} dicendondole se|che {1}",
		"* scriv|mand|invi|compo|di a {0} dicendondole {1}",
		"* scrivi|mand|invi|compo|di a {0} che {1}",
	};
	/**
	 * Patterns that capture at most the recipient; the message text is always dictated afterwards.
	 */
	private Rules rules;
	private Rules evoluted;
	public SendSMS2() {
		String rule1="* scriv|mand|invi|compo un? sms|messaggio|SMS a? ad? {0}";	
		String rule2="* scriv|mand|invi|compo a|ad {0} un? sms|messaggio|SMS";
		String rule3="* scriv|mand|invi|compo a|ad {0}";
		String rule4="* scriv|mand|invi|compo un? sms|messaggio|SMS";
		String rule5="* invia|compo|scriv|mand messaggio|SMS|sms";
		String rule6="* invia|compo|scriv|mand messaggio|SMS|sms a|ad {0}";		
		this.rules=new Rules(new String[]{
				rule1,
				rule2,
				rule3,
				rule4,
				rule5,
				rule6,
				});
		
		this.evoluted=new Rules(srules_evoluted);
		this.longText=new InsertLongText();
	}	
	/**
	 * Entry point for a recipient already chosen elsewhere. GET_PRE_TEXT gives no question, and
	 * the next Results call ignores its input and just moves to GET_TEXT.
	 */
	public void setDest(String dest,String number) {
		this.number=number;
		this.dest=dest;
		dest_show=dest;
		stato=Stato.GET_PRE_TEXT;
	}
	@Override
	public boolean Verify(String[] cmd) {
		
		// The object is reused across commands, so every Verify clears the outcome of the previous
		// dialog.
		isEvo=false;
		stato=Stato.GET_DEST;
		text=null;
		int rule_id;
		if(evoluted.Verify(cmd)) {
			isEvo=true;
			String attr[]=evoluted.getAttributes();
			dest=attr[0];
			text=attr[1];
			System.err.println("Dest: "+dest+" text: "+text);
			// Setting 0 keeps a two-part match out of the no-recipient branch below, so its
			// captured name always goes to the chooser.
			rule_id=0;
		}
		else {
			if(!rules.Verify(cmd))
				return false;
			rule_id=rules.getRuleId();
		}

		// rules 3 and 4 carry no recipient
		if(rule_id==3 || rule_id==4) {
			chooser=null;
		}
		else {
			if(!isEvo)
				dest=rules.getAttributes()[0];
			// If the chooser needs more answers, stato stays GET_DEST and HasQuestion picks up the
			// result later.
			chooser=new ChooseContact(dest,true);
			if(chooser.hasFinished()) {
				if(chooser.noContact()) {
					stato=Stato.NO_CONTACT;
					return true;
				}
				if(chooser.noMobile()) {
					stato=Stato.NO_MOBILE;
					return true;
				}
				number=chooser.getNumber();
				dest_show=chooser.getDest();
				stato=Stato.GET_TEXT;
				
				if(text!=null) {
					// The captured text is split on whitespace because GetStandardMessageText
					// takes words; it is normalized only once a number is known.
					text=BasicAction.GetStandardMessageText(text.split("\\s+"), Scout.getContext());
					// The reread setting picks the next step: always reread, ask first, or go
					// straight to confirmation.
					if(Data.reReadSMS==Data.ReReadSMS.SEMPRE)
						stato=Stato.REREAD; 
					else if(Data.reReadSMS==Data.ReReadSMS.CHIEDI)
						stato=Stato.ASK_REREAD;
					else
						stato=Stato.CONFIRM;
				}
			}
		}
		return true;
	}

	@Override
	public String PerformAction() {
		String ret;
		
		// Each branch adds a line to the list view and returns the spoken reply; any state not
		// listed falls to the last branch.
		if(stato==Stato.ABORT) {
			Scout.getListView().addListElement("Invio messaggio annullato.");
			ret="Come preferisce, "+Data.userTitle+".[";
		}
		else if(stato==Stato.NO_CONTACT) {
			// Uses dest, not dest_show, since no contact was found to supply a display name.
			Scout.getListView().addListElement(dest+" non presente in rubrica.");
			ret="Spiacente, ma non trovo "+dest+" tra i suoi contatti."+"[";
		}
		else if(stato==Stato.NO_MOBILE) {
			Scout.getListView().addListElement(dest+" non ha numeri di cellulare.");
			ret="Mi spiace "+Data.userTitle+", ma "+dest+" non ha numeri di cellulare.[";
		}
		else if(stato==Stato.SEND) {
			// An exception from sending lands in the outer catch, and the message is then reported
			// as not sent. A failure to record in the sent box does not change the reply.
			try {
				sendText(number,text);
				try {
					ContentValues values=new ContentValues();
					values.put("address",number);
					values.put("body",text);
					// Writing to the sent box makes the message appear among sent SMS.
					Scout.getContext().getContentResolver().insert(Uri.parse("content://sms/sent"), values);	
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				Scout.getListView().addListElement("Messaggio inviato a "+dest_show+".");
				ret="Messaggio inviato.[";
			}
			catch(Exception e) {
				e.printStackTrace();
				Scout.getListView().addListElement("SMS non inviato.");
				ret="Scusi, messaggio non inviato.[";
			}

		}
		else {
			Scout.getListView().addListElement("Questo è imbarazzante...");
			ret="Ehm, "+Data.userTitle+", non dovremmo essere arrivati qui...[";
		}
		return ret;
	}

	@Override
	public boolean HasQuestion() {
		// Only GET_TEXT2 and GET_DEST delegate to their helper; every other state not listed, such
		// as GET_PRE_TEXT, reports no question.
		boolean question=false;
		if(stato==Stato.CONFIRM) {
			question=true;
		}
		else if(stato==Stato.ASK_REREAD) {
			question=true;
		}
		else if(stato==Stato.REREAD) {
			question=true;
		}
		else if(stato==Stato.GET_TEXT) {
			question=true;
		}
		else if(stato==Stato.GET_TEXT2) {
			question=longText.HasQuestion();
		}
		else if(stato==Stato.GET_DEST) {
			if(chooser==null)
				question=true;
			else {
				question=chooser.HasQuestion();
				// Checking completion here lets a chooser that finished during Results move the
				// dialog on, to GET_TEXT or to an error state that ends the questions.
				if(chooser.hasFinished()) {
					if(chooser.noContact()) {
						question=false;
						stato=Stato.NO_CONTACT;
					}
					else if(chooser.noMobile()) {
						question=false;
						stato=Stato.NO_MOBILE;
					}
					else {
						number=chooser.getNumber();
						dest_show=chooser.getDest();
						question=true;
						stato=Stato.GET_TEXT;
					}
				}
			}
		}

		return question;
	}

	@Override
	public String GetNextQuestion() {
		String question=null;
		
		// REREAD and GET_TEXT also change stato here, so calling this twice in a row gives
		// different questions.
		if(stato==Stato.ASK_REREAD) {
			Scout.getListView().addListElement("Vuole che le rilegga il messaggio?");
			question=Data.userTitle+", vuole che le rilegga il messaggio?";
		}
		else if(stato==Stato.REREAD) {
			
			if(FlatUI.isFlat()) {
				Scout.getListView().addListElement(SmsUI.generateViewer(dest_show, text));
			}
			else {
				HashMap<Integer,String> content=new HashMap<Integer,String>();
				content.put(R.id.msg_sender_label,"Destinatario: ");
				content.put(R.id.msg_sender,dest_show+"\n");
				content.put(R.id.msg_text, text);
				Scout.getListView().addListElement(R.layout.message_view, content);
			}
			
			stato=Stato.CONFIRM;
			String t=null;
			// Uses the dictated text unless the text was taken from the command.
			if(!isEvo)
				t=longText.getText();
			question="Mi ha dettato: "+(t==null?text:t)+". Il destinatario è "+dest_show+". "+Data.userTitle+", è sicuro di voler mandare il messaggio?";
		}
		else if(stato==Stato.CONFIRM) {

			// Unlike REREAD, the layout view here shows no recipient label.
			if(FlatUI.isFlat()) 
				Scout.getListView().addListElement(SmsUI.generateViewer(dest_show, text));
			else {
				HashMap<Integer,String> content=new HashMap<Integer,String>();
				content.put(R.id.msg_sender,dest_show+"\n");
				content.put(R.id.msg_text, text);
				Scout.getListView().addListElement(R.layout.message_view, content);
			}
			question=Data.userTitle+", è sicuro di voler mandare il messaggio?";
		}
		else if(stato==Stato.GET_TEXT) {
			// Resets the dictation helper before its first answer; Results does the same if it is
			// reached while still in GET_TEXT.
			longText.init();
			stato=Stato.GET_TEXT2;
			Scout.getListView().addListElement("Prego dettare il testo del messaggio.");
			question="Mi detti pure il testo, "+Data.userTitle;
		}
		else if(stato==Stato.GET_TEXT2) {
			question=longText.GetNextQuestion();
		}
		else if(stato==Stato.GET_DEST) {
			if(chooser==null) {
				Scout.getListView().addListElement("Prego indicare il nome del destinatario.");
				question="A chi vuole spedirlo, "+Data.userTitle+"?";
			}
			else
				question=chooser.GetNextQuestion();		
		}
		
		return question;
	}
	@Override
	public int Results(String[] cmd) {
		int ret=0;
		// An answer that is neither yes nor no leaves ASK_REREAD in place, so the same question is
		// asked again.
		if(stato==Stato.ASK_REREAD) {
			if(BasicAction.VerifyOK(cmd)) {
				stato=Stato.REREAD;
			}
			else if(BasicAction.VerifyNO(cmd)) {
				stato=Stato.CONFIRM;
			}			
		}
		else if(stato==Stato.CONFIRM) {
			if(BasicAction.VerifyOK(cmd))
				stato=Stato.SEND;
			else if(BasicAction.VerifyNO(cmd))
				stato=Stato.ABORT;
			else {
				// An answer such as "mandalo adesso" is neither yes nor no but starts with
				// "manda", so it sends; any other answer keeps CONFIRM.
				for(String word:cmd) {
					if(word.startsWith("invia") || word.startsWith("manda") || word.startsWith("spedisci")) {
						stato=Stato.SEND;
						return 0;
					}
				}
				return 0;
			}
		}
		else if(stato==Stato.GET_PRE_TEXT) {
			// The answer itself is discarded; it only moves the dialog to the dictation prompt.
			stato=Stato.GET_TEXT;
		}
		else {
			// No else here: after the GET_TEXT setup the same answer falls into the GET_TEXT2
			// block and becomes the first dictated part.
			if(stato==Stato.GET_TEXT) {       
				longText.init();
				stato=Stato.GET_TEXT2;
			}
			if(stato==Stato.GET_TEXT2) {
				longText.Results(cmd);
				if(longText.hasFinished()) {
					text=BasicAction.GetStandardMessageText(longText.getParts(), Scout.getContext());
					if(Data.reReadSMS==Data.ReReadSMS.SEMPRE)
						stato=Stato.REREAD; 
					else if(Data.reReadSMS==Data.ReReadSMS.CHIEDI)
						stato=Stato.ASK_REREAD;
					else
						stato=Stato.CONFIRM;
				}
			}
			else if(stato==Stato.GET_DEST){
				if(chooser==null) {
					// Drops a leading preposition, so the reply "a Marco" searches for "Marco".
					dest=BasicAction.Merge(cmd);
					if(dest.startsWith("a "))
						dest=dest.substring(2);
					chooser=new ChooseContact(dest,true);

					if(chooser.hasFinished()) {
						if(chooser.noContact()) {
							stato=Stato.NO_CONTACT;
							return 0;
						}
						if(chooser.noMobile()) {
							stato=Stato.NO_MOBILE;
							return 0;
						}
						number=chooser.getNumber();
						dest_show=chooser.getDest();
						stato=Stato.GET_TEXT;
						if(text!=null) {
							text=BasicAction.GetStandardMessageText(text.split("\\s+"), Scout.getContext());
							if(Data.reReadSMS==Data.ReReadSMS.SEMPRE)
								stato=Stato.REREAD; 
							else if(Data.reReadSMS==Data.ReReadSMS.CHIEDI)
								stato=Stato.ASK_REREAD;
							else
								stato=Stato.CONFIRM;
						}
						return 0;
					}
				}
				// Reached both for a chooser created just above that did not finish and for one
				// already asking questions; ret is the chooser's own result code.
				ret=chooser.Results(cmd);
				if(chooser.hasFinished()) {
					if(chooser.noContact()) {
						stato=Stato.NO_CONTACT;
						return 0;
					}
					if(chooser.noMobile()) {
						stato=Stato.NO_MOBILE;
						return 0;
					}
					else {
						number=chooser.getNumber();
						dest_show=chooser.getDest();
						stato=Stato.GET_TEXT;
						if(text!=null) {
							text=BasicAction.GetStandardMessageText(text.split("\\s+"), Scout.getContext());
							if(Data.reReadSMS==Data.ReReadSMS.SEMPRE) {
								stato=Stato.REREAD; 
								// The chooser's code is dropped when a reread step follows, but
								// kept when going straight to CONFIRM.
								ret=0;
							}
							else if(Data.reReadSMS==Data.ReReadSMS.CHIEDI) {
								stato=Stato.ASK_REREAD;
								ret=0;
							}
							else
								stato=Stato.CONFIRM;
						}
					}
				}
			}
		}
		return ret;
	}

	@Override
	public void Abort() {
		// Only the state is reset; chooser, dest, number and text keep their values until the next
		// Verify.
		stato=Stato.GET_DEST;
	}

	@Override
	public String Info() {
		return "mandare SMS";
	}
	
	/**
	 * Dialog states; NO_CONTACT, NO_MOBILE, ABORT and SEND are final and are read only by
	 * PerformAction.
	 */
	private enum Stato {GET_DEST,NO_CONTACT,NO_MOBILE,GET_PRE_TEXT,GET_TEXT,GET_TEXT2,ABORT,ASK_REREAD,REREAD,CONFIRM,SEND};
	
	/**
	 * Sends the text, divided in parts only when it does not fit one SMS.
	 */
	static void sendText(String number,String text) {
		SmsManager sms=SmsManager.getDefault();
		// Element 0 of calculateLength is the number of SMS needed, so a text longer than one GSM
		// 7-bit message (160 characters) is split with divideMessage; no sent or delivery intents
		// are passed.
		if(SmsMessage.calculateLength(text,false)[0]>1)
			sms.sendMultipartTextMessage(number,null,sms.divideMessage(text),null,null);
		else
			sms.sendTextMessage(number,null,text,null,null);
	}

	/**
	 * Like setDest but starts at GET_TEXT, so the next GetNextQuestion asks for the text at once;
	 * isEvo is cleared so a reread quotes the dictated text.
	 */
	public void setAskText(String dest,String number) {
		this.stato=Stato.GET_TEXT;
		this.isEvo=false;
		this.dest=dest;
		this.number=number;
		this.dest_show=dest;
	}
	@Override
	public String GetTitle() {
		return "Mandare SMS";
	}
	@Override
	public String GetHelpDescription() {
		return "Potrai chiedere in qualsiasi momento a Jarvis di inviare un SMS a un qualsiasi contatto della tua rubrica."+
				" Lui vorr\u00e0 conoscere il destinatario e il testo, ma poi invie\u00e0 il messaggio."+
				"Per fargli eseguire questa operazione basta dirgli:<br/>"+
				"<ul><li>Puoi mandare un messaggio?</li>"+
				"<li>Invia un SMS, per favore!</li>"+
				"<li>Scrivimi un messaggio!</li></ul><br/>"+
				"Inoltre, &egrave; possibile anche specificare il destinatario (e anche il testo) con un unico comando. Ad esempio, puoi dire:"+
				"<br/><ul><li>Scrivi un messaggio a Francesco</li>"+
				"<li>Scrivi a Silvia che esco alle 4</li>"+
				"</ul>E Jarvis ti selezionar&agrave; il destinatario e ti preparer&agrave; anche il testo!";
	}
	@Override
	public int GetIcon() {
		return R.drawable.sms;
	}
	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.SMS_SENDER";
	}

}
