/*
 * Places a phone call from a spoken request, asking for the person when the request names no one.
 * Verify finds a word starting with "chiam" or "telefon" and treats the words after it as the
 * contact name; if there are none, state ASK_CALLER makes GetNextQuestion ask and Results take the
 * whole reply as the name. The name goes to ChooseContact, which may pose its own questions. While
 * in GET_NUMBER, HasQuestion, GetNextQuestion and Results forward to it, and once it finishes they
 * copy its number and label and move to PERFORM_CALL or NO_CONTACT. PerformAction then reports the
 * outcome or starts the dialer.
 */
package it.evec.jarvis.actions.phone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.ChooseContact;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;

public class CallPhone implements VerifyAction {

	/* stato */
	private Stato stato = Stato.IDLE;

	private enum Stato
	{
		IDLE, ASK_CALLER, GET_NUMBER, PERFORM_CALL, ABORT, NO_CONTACT
	}

	/**
	 * Contact name as spoken, handed to ChooseContact.
	 */
	private String nameCall;

	/**
	 * Created anew for each request; it is read in GET_NUMBER only after Verify or Results has set
	 * it.
	 */
	private ChooseContact chooseContact;
	/**
	 * Label of the chosen contact shown in the list view.
	 */
	private String showDest;
	/**
	 * Number dialled by PerformAction, copied from ChooseContact when it finishes.
	 */
	private String number;

	@Override
	public boolean Verify(String[] form)
	{
		// The first trigger word wins; words before it are ignored.
		for( int i = 0; i < form.length; i++ )
		{
			if( form[i].startsWith( "chiam" ) || form[i].startsWith( "telefon" ) )
			{
				// Only the word right after the trigger is checked for dropping. For "chiama la
				// mamma", "la" is skipped and the name is "mamma". For "chiama mario rossi" the
				// name is "mario rossi". For "chiama la" the name is empty, and that empty name
				// still goes to ChooseContact.
				if( i < form.length - 1 )
				{
					StringBuffer tmp = new StringBuffer();
					if( !this.isDroppable( form[i + 1] ) )
					{
						tmp.append( form[i + 1] );
						if( ( i + 1 ) < ( form.length - 1 ) )
							tmp.append( " " );
					}
					for( int k = i + 2; k < form.length; k++ )
					{
						tmp.append( form[k] );
						if( k < ( form.length - 1 ) )
							tmp.append( " " );
					}

					this.nameCall = tmp.toString();
					this.stato = Stato.GET_NUMBER;
					this.chooseContact = new ChooseContact( this.nameCall, false );

					// ChooseContact can finish inside its constructor, for example with a single
					// match or none, and then no question is asked.
					if( this.chooseContact.hasFinished() )
						if( this.chooseContact.noContact() )
							this.stato = Stato.NO_CONTACT;
						else
						{
							this.number = this.chooseContact.getNumber();
							this.showDest = this.chooseContact.getDest();
							this.stato = Stato.PERFORM_CALL;
						}

				}
				else
					this.stato = Stato.ASK_CALLER;
				// Returns true whenever a trigger word is found, whichever state was chosen.
				return true;
			}
		}
		return false;
	}

	@Override
	public String PerformAction()
	{
		// In IDLE, ASK_CALLER or GET_NUMBER nothing is dialled and the else branch returns "ok[".
		if( this.stato == Stato.NO_CONTACT )
		{
			Scout.getListView().addListElement( "Contatto non trovato." );
			return "Contatto non presente in rubrica.[";
		}
		else if( this.stato == Stato.ABORT )
		{
			Scout.getListView().addListElement( "Chiamata annullata." );
			return "Chiamata annullata.[";
		}
		else if( this.stato == Stato.PERFORM_CALL )
		{
			Scout.getListView().addListElement( "Inoltro la chiamata a " + showDest );

			// ACTION_CALL dials the tel: URI directly. NEW_TASK is needed when the context used to
			// start the activity is not an Activity.
			Intent i = new Intent( "android.intent.action.CALL", Uri.parse( "tel:" + this.number ) );
			i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			Scout.getContext().startActivity( i );

			if( Data.askAnswerCallSpeakphone() )
			{
				// Turns the speaker on from a separate thread after 500 ms, so the call activity
				// can start first without blocking this method; an interrupt only logs and then
				// continues.
				new Thread() {
					public void run()
					{
						try
						{
							Thread.sleep( 500 );
						}
						catch( InterruptedException e )
						{
							e.printStackTrace();
						}
						System.err.println( "faccio partire il vivavoce" );
						AudioManager audioManager = (AudioManager) Scout.getContext().getSystemService( Context.AUDIO_SERVICE );
						audioManager.setSpeakerphoneOn( true );
					};
				}.start();
			}
			return "[";
		}
		else
		{
			return "ok[";
		}

	}

	@Override
	public boolean HasQuestion()
	{
		// In GET_NUMBER, asking ChooseContact whether it has a question can finish it, so this
		// check may switch the state to PERFORM_CALL or NO_CONTACT as a side effect.
		if( this.stato == Stato.ASK_CALLER )
			return true;
		else if( stato == Stato.GET_NUMBER )
		{
			// c'è una scelta
			if( !this.chooseContact.hasFinished() )
			{
				boolean q = this.chooseContact.HasQuestion();
				if( this.chooseContact.hasFinished() )
					if( this.chooseContact.noContact() )
						this.stato = Stato.NO_CONTACT;
					else
					{
						this.number = this.chooseContact.getNumber();
						this.showDest = this.chooseContact.getDest();
						this.stato = Stato.PERFORM_CALL;
					}
				return q;
			}
			return false;
		}

		return false;
	}

	@Override
	public String GetNextQuestion()
	{
		if( this.stato == Stato.ASK_CALLER )
		{
			Scout.getListView().addListElement( "Prego indicare il destinatario." );
			// Data.userTitle is appended as the form of address.
			return "Prego indicare la persona da chiamare, " + Data.userTitle;
		}
		else if( this.stato == Stato.GET_NUMBER )
		{
			if( !this.chooseContact.hasFinished() )
			{
				String o = this.chooseContact.GetNextQuestion();
				if( this.chooseContact.hasFinished() )
					if( this.chooseContact.noContact() )
						this.stato = Stato.NO_CONTACT;
					else
					{
						this.number = this.chooseContact.getNumber();
						this.showDest = this.chooseContact.getDest();
						this.stato = Stato.PERFORM_CALL;
					}
				return o;
			}
			// Returns an empty string, not null, when there is no question to ask.
			return "";
		}
		return "";
	}

	@Override
	public int Results(String[] form)
	{
		if( this.stato == Stato.ASK_CALLER )
		{
			// In ASK_CALLER the whole reply becomes the name, with no trigger search and no
			// article dropping.
			this.nameCall = BasicAction.Merge( form );
			this.stato = Stato.GET_NUMBER;
			this.chooseContact = new ChooseContact( this.nameCall, false );
			if( this.chooseContact.hasFinished() )
				if( this.chooseContact.noContact() )
					this.stato = Stato.NO_CONTACT;
				else
				{
					this.number = this.chooseContact.getNumber();
					this.showDest = this.chooseContact.getDest();
					this.stato = Stato.PERFORM_CALL;
				}
			return 0;
		}
		else if( this.stato == Stato.GET_NUMBER )
		{
			if( !this.chooseContact.hasFinished() )
			{
				// The reply goes to ChooseContact, and its result code is passed back unchanged.
				int res = this.chooseContact.Results( form );
				if( this.chooseContact.hasFinished() )
					if( this.chooseContact.noContact() )
						this.stato = Stato.NO_CONTACT;
					else
					{
						this.number = this.chooseContact.getNumber();
						this.showDest = this.chooseContact.getDest();
						this.stato = Stato.PERFORM_CALL;
					}
				return res;
			}
			return 0;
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
		return "eseguire e ricevere telefonate";
	}

	/**
	 * Exact, case-sensitive match against six short Italian words, so "La" is kept as part of the
	 * name.
	 */
	private boolean isDroppable(String word)
	{
		return word.compareTo( "a" ) == 0
				|| word.compareTo( "la" ) == 0
				|| word.compareTo( "lo" ) == 0
				|| word.compareTo( "il" ) == 0
				|| word.compareTo( "le" ) == 0
				|| word.compareTo( "gli" ) == 0;
	}

	@Override
	public String GetTitle()
	{
		return "Chiama";
	}

	@Override
	public String GetHelpDescription()
	{
		return "Jarvis può chiamare qualunque contatto della tua rubrica. Basta chiedergli di chiamare o telefonare a chi vuoi. Se trova più corrispondenze ti farè inoltre scegliere tra esse. Potrai ripetere per intero il nome della persona che vuoi contattare, oppure più semplicemente potrai specificare il contatto attraverso parole quali: il primo, il secondo, l'ultimo, il penultimo, e così via.";
	}

	@Override
	public int GetIcon()
	{
		return R.drawable.phone;
	}

	@Override
	public String GetLabel()
	{
		return "it.jellyfish.jarvis.plugin.CALL_PHONE";
	}

}
