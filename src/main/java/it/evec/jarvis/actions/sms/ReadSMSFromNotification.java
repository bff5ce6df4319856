/*
 * Keeps the last received SMS in a static slot filled by addSMS, and runs a spoken dialogue that
 * shows it, reads it and may hand off to SendSMS2 for a reply. The stato field drives the
 * dialogue. setAskRead moves it to ASK_READ, and Results turns a yes into READ or anything else
 * into ABORT. PerformAction shows and reads the message and moves to READ. When the reply
 * preference is on, GetNextQuestion asks about replying, and Results then either passes sender and
 * number to the SendSMS2 action or aborts. Reading clears the slot, so each stored message is
 * shown once.
 */
package it.evec.jarvis.actions.sms;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.SmsUI;

import java.util.HashMap;

public class ReadSMSFromNotification implements VerifyAction, MoreAction
{
	/**
	 * Only one pending message is held, so a second addSMS before it is read replaces the first;
	 * it is static so the receiver can fill it without an instance.
	 */
	private static SMS toRead;
	public static String msg;
	/**
	 * Sender name and number of the last message shown, kept after toRead is cleared so a reply
	 * can still address them.
	 */
	private String mittente, number;
	private Stato stato = Stato.STD;
	private SendSMS2 sender;
	public static void addSMS(String sender, String number, String msg)
	{
		
		toRead = new SMS(sender, number, msg);
		
	}
	public ReadSMSFromNotification(SendSMS2 sender)
	{
		this.sender = sender;
	}
	@Override
	public boolean Verify(String[] cmd)
	{
		
		// Always false, so no spoken command selects this action through Verify.
		return false;
	}

	@Override
	public String PerformAction()
	{
		String s;
		// After a refusal, only the suffix is returned and the state moves to READ.
		if(stato == Stato.ABORT)
		{
			s = "[";
			stato = Stato.READ;
		}
		else if(toRead == null)
		{
			stato = Stato.READ;
			Scout.getListView().addListElement("Non ci sono SMS da leggere.");
			s = "Mi spiace, non ci sono SMS da leggere.[";
		}
		else
		{
			if(FlatUI.isFlat())
				Scout.getListView().addListElement(SmsUI.generateViewer(toRead.sender, toRead.msg));
			else
			{
				HashMap<Integer,String> mappa = new HashMap<Integer,String>();
				mappa.put(R.id.msg_sender_label, "Mittente: ");
				mappa.put(R.id.msg_sender, toRead.sender);
				mappa.put(R.id.msg_text, toRead.msg);
				Scout.getListView().addListElement(R.layout.message_view,mappa);
			}

			// Sender and number are copied before toRead is cleared so Results and doMore can
			// still reply to them.
			String tmp = BasicAction.ProduceLongText(toRead.msg, Scout.getContext());
			mittente = toRead.sender;
			number = toRead.number;
			toRead = null;
			stato = Stato.READ;
			s = tmp + "[";
		}
		return s;
	}

	@Override
	public boolean HasQuestion()
	{
		if(stato == Stato.ASK_READ)
			return true;
		// In READ, a question follows only if the user preference to offer replies is on.
		boolean askRPL = Data.askReplySMS();
		if(stato == Stato.READ && askRPL)
			return true;
		else
			return false;
	}

	@Override
	public String GetNextQuestion()
	{
		String  s = null;
		boolean askRPL = Data.askReplySMS();
		if(stato == Stato.READ && askRPL)
		{
			stato = Stato.ASK_REPLY;
			if(toRead == null)
			{
				s = "Mi spiace, non ci sono nuovi SMS da leggere.[";
				Scout.getListView().addListElement("Non ci sono nuovi SMS da leggere.");
			}
			else
			{
				mittente = toRead.sender;
				number = toRead.number;
				String msg = toRead.msg;
				
				if(FlatUI.isFlat())
					Scout.getListView().addListElement(SmsUI.generateViewer(mittente, msg));
				else
				{
					HashMap<Integer,String> mappa = new HashMap<Integer,String>();
					mappa.put(R.id.msg_sender_label, "Mittente: ");
					mappa.put(R.id.msg_sender, mittente);
					mappa.put(R.id.msg_text, msg);
					Scout.getListView().addListElement(R.layout.message_view,mappa);
				}
				toRead = null;
				Scout.getListView().addListElement("Vuole rispondere al messaggio?");
				s = msg + ". Vuole rispondere al messaggio?";
			}
		}
		return s;
	}

	@Override
	public int Results(String[] cmd)
	{
		// A yes to reading moves to READ, anything else to ABORT.
		if(stato == Stato.ASK_READ)
		{
			if(BasicAction.VerifyOK(cmd))
				stato = Stato.READ;
			else
				stato = Stato.ABORT;
		}
		else
		{
			if(stato == Stato.ASK_REPLY)
			{
				if(BasicAction.VerifyOK(cmd))
				{
					
					Scout.getListView().addListElement("Rispondo all'SMS di " + mittente+ ".");
					System.out.println("mittente: "+mittente+" numero: "+number);
					// The reply action gets sender and number and becomes the current action, and
					// the state then falls through to STD.
					sender.setAskText(mittente, number);
					Scout.get().setAction(sender);
				}
				else
				{
					stato = Stato.ABORT;
					return 0;
				}
			}
			stato = Stato.STD;
		}
		return 0;
	}

	@Override
	public void Abort()
	{

	}

	@Override
	public String Info()
	{
		return "leggere gli SMS ricevuti";
	}
	
	private static class SMS
	{
		String sender, number, msg;
		public SMS(String sender,String number, String msg)
		{
			this.sender = sender;
			this.number = number;
			this.msg = msg;
		}
	};
	
	private enum Stato {STD, ASK_READ, READ, ASK_REPLY, ABORT}
	
	public void setAskRead()
	{
		stato = Stato.ASK_READ;
	}
	@Override
	public String GetTitle()
	{
		return "Leggere gli SMS";
	}
	@Override
	public String GetHelpDescription()
	{
		return "";
	}
	@Override
	public int GetIcon()
	{
		return R.drawable.sms;
	}
	@Override
	public boolean doMore(String[] cmd)
	{
		// Every word starting with rispond starts a new SendSMS2 aimed at the last sender; the
		// method returns false in all cases.
		for(int i = 0; i < cmd.length; i++)
			if(cmd[i].startsWith("rispond"))
			{
				Scout s = Scout.get();
				SendSMS2 send = new SendSMS2();
				send.setDest(mittente, number);
				s.setAction(send);
			}
		
		return false;
	}
	@Override
	public String GetLabel()
	{
		return null;
	}

}
