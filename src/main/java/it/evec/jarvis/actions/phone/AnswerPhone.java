/*
 * Runs a voice dialogue that asks whether to answer an incoming call and, on consent, answers it
 * by faking a headset button press. It is a four-state machine: setIncomingCaller stores the
 * number and moves to ASK, GetNextQuestion builds the spoken prompt, Results turns the reply into
 * OK or NO, and PerformAction acts on that and returns to IDLE. Verify always returns false, so
 * the dialogue starts only when another class arms it and installs it as the current action, as
 * JPhoneStateListener does through Scout.
 */
package it.evec.jarvis.actions.phone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

public class AnswerPhone implements VerifyAction
{

	/**
	 * Starts IDLE; only setIncomingCaller moves it to ASK, and both PerformAction and Abort drop
	 * it back to IDLE.
	 */
	private Stato stato = Stato.IDLE;
	/**
	 * Reply patterns for Rules; Results treats a match as consent to answer and any other reply as
	 * refusal.
	 */
	private static final String[] srules =
	{ "rispondi",
	"rispondi alla? chiamata|telefonata",
	"puoi rispondere *",
	"* si|ok|certo *",
	"* va bene *",
	"risp|risp * a *",
	"risp|risp *"
	};
	private Rules rules = new Rules(srules);

	/**
	 * Raw incoming number; may be null, in which case the prompts speak of an unknown number.
	 */
	private String caller;

	public void setIncomingCaller( String caller )
	{
		this.caller = caller;
		this.stato = Stato.ASK;
	}

	/**
	 * Resolves the caller in three steps: the contact name from GetName, then the readable number
	 * when that name is null or empty, then a generic phrase when the number itself is null. For a
	 * number not in the contacts, GetName gives "" and the prompt uses GetReadablePhoneNumber.
	 */
	public String getMsg()
	{
		String name = BasicAction.GetName( caller, Scout.getContext() );
		if( name == null || name.compareTo( "" ) == 0 )
		{
			if( caller == null )
				name = "un numero sconosciuto";
			else
				name = BasicAction.GetReadablePhoneNumber( this.caller );
		}
		return name + " la sta chiamando. Vuole rispondere o ignorare la telefonata?";
	}

	@Override
	public boolean Verify( String[] form )
	{
		return false;
	}

	@Override
	public String PerformAction()
	{
		// NO only logs, so the phone keeps ringing; the reset below runs in every branch, so the
		// next call starts clean.
		if( this.stato == Stato.OK )
		{
			System.out.println( "rispondi" );
			answerPhoneHeadsethook( Scout.getContext() );
		}
		else if( this.stato == Stato.NO )
		{
			System.out.println( "non rispondere" );
		}
		this.stato = Stato.IDLE;
		return "[";
	}

	@Override
	public boolean HasQuestion()
	{
		return this.stato == Stato.ASK;
	}

	@Override
	public String GetNextQuestion()
	{
		// Uses the same name fallback as getMsg and also adds a line to the list view; outside ASK
		// it returns null.
		if( this.stato == Stato.ASK )
		{
			String name = BasicAction.GetName( caller, Scout.getContext() );
			if( name == null || name.compareTo( "" ) == 0 )
			{
				if( caller == null )
					name = "un numero sconosciuto";
				else
					name = BasicAction.GetReadablePhoneNumber( this.caller );
			}
			Scout.getListView().addListElement( "Chiamata di " + name + "." );
			return name + " la sta chiamando. Vuole rispondere o ignorare la telefonata?";
		}
		else
		{
			return null;
		}
	}

	@Override
	public int Results( String[] form )
	{
		// Only a reply given in ASK changes the state; any reply that fails the rules, including
		// unrelated words, becomes NO.
		if( this.stato == Stato.ASK )
		{
			if( rules.Verify( form ) )
				this.stato = Stato.OK;
			else
				this.stato = Stato.NO;
		}
		return 0;
	}

	@Override
	public void Abort()
	{
		this.stato = Stato.IDLE;
	}

	@Override
	public String Info()
	{
		return null;
	}

	private enum Stato
	{
		IDLE, ASK, OK, NO
	}

	/**
	 * Sends a headset-hook key down and then key up as ordered broadcasts that only receivers
	 * holding CALL_PRIVILEGED get. It then broadcasts a headset-unplug event and, if the
	 * preference asks for it, turns on the speakerphone.
	 */
	public static void answerPhoneHeadsethook( Context context )
	{
		// Simulate a press of the headset button to pick up the call
		Intent buttonDown = new Intent( Intent.ACTION_MEDIA_BUTTON );
		buttonDown.putExtra( Intent.EXTRA_KEY_EVENT, new KeyEvent(
				KeyEvent.ACTION_DOWN , KeyEvent.KEYCODE_HEADSETHOOK ) );
		context.sendOrderedBroadcast( buttonDown , "android.permission.CALL_PRIVILEGED" );

		Intent buttonUp = new Intent( Intent.ACTION_MEDIA_BUTTON );
		buttonUp.putExtra( Intent.EXTRA_KEY_EVENT, new KeyEvent(
				KeyEvent.ACTION_UP , KeyEvent.KEYCODE_HEADSETHOOK ) );
		context.sendOrderedBroadcast( buttonUp , "android.permission.CALL_PRIVILEGED" );

		// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime; state
		// 0 reports the headset as unplugged. The catch lets the speakerphone step still run if
		// this broadcast throws.
		Intent headSetUnPluggedintent = new Intent( Intent.ACTION_HEADSET_PLUG );
		headSetUnPluggedintent.addFlags( Intent.FLAG_RECEIVER_REGISTERED_ONLY );
		headSetUnPluggedintent.putExtra( "state" , 0 );
		headSetUnPluggedintent.putExtra( "name" , "Headset" );
		try
		{
			context.sendOrderedBroadcast( headSetUnPluggedintent , null );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		boolean flag = Data.askAnswerCallSpeakphone();
		if( flag )
		{
			AudioManager audioManager = (AudioManager) context
					.getSystemService( Context.AUDIO_SERVICE );
			audioManager.setSpeakerphoneOn( true );
		}
	}

	@Override
	public String GetTitle()
	{
		return null;
	}

	@Override
	public String GetHelpDescription()
	{
		return "";
	}

	@Override
	public int GetIcon()
	{
		return R.drawable.ic_launcher;
	}

	@Override
	public String GetLabel()
	{
		return null;
	}
}
