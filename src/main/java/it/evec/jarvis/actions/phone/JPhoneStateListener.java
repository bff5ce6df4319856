/*
 * Reacts to call-state changes for the voice-answer feature. When the phone rings and the
 * preference is on, it can mute the ringer, arms the shared AnswerPhone with the caller, makes it
 * Scout's current action and launches the assistant with the prompt. Any other state unmutes the
 * ringer when both preferences are set, and OFFHOOK and IDLE update activeCall.
 */
package it.evec.jarvis.actions.phone;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import it.evec.jarvis.Data;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.v2.LetsgoJarvis;
import it.evec.jarvis.v2.MainActivity;
import it.evec.jarvis.v2.Scout;

public class JPhoneStateListener extends PhoneStateListener
{

	private AnswerPhone answerPhone;
	private Context context;
	private AudioManager audioManager;
	/**
	 * True from RINGING or OFFHOOK until IDLE; static, so the value is shared by every instance.
	 */
	public static boolean activeCall = false;

	public JPhoneStateListener( Context context, AnswerPhone answerPhone) {
				this.context = context;
				this.answerPhone = answerPhone;
				audioManager = (AudioManager) context
						.getSystemService( Context.AUDIO_SERVICE );
			}

	@Override
	public void onCallStateChanged( int state , String incomingNumber )
	{
		super.onCallStateChanged( state , incomingNumber );
		if( state == TelephonyManager.CALL_STATE_RINGING )
		{
			activeCall = true;
			// Preferences are loaded before askAnswserCall reads them.
			Data.initPref( Scout.getContext() );

			boolean flag = Data.askAnswserCall();
			if( flag )
			{
				if( Data.disableSoundPhoneCall() )
					audioManager.setStreamMute( AudioManager.STREAM_RING, true );
				answerPhone.setIncomingCaller( incomingNumber );
				Scout.get().setAction( answerPhone );
				// The prompt is built before the one-second sleep; the sleep blocks this callback
				// while it waits.
				final String msg = answerPhone.getMsg();
				try
				{
					Thread.sleep( 1000 );
				}
				catch( InterruptedException e )
				{
				}
				LetsgoJarvis.start( this.context , MainActivity.INCOMING_CALL , msg );
				System.out.println( BasicAction.GetName( incomingNumber , Scout
						.getContext() ) );
			}

		}
		else
		{
			// Unmutes whenever both preferences are on, even if this listener never muted the
			// ringer.
			if( Data.askAnswserCall() )
				if( Data.disableSoundPhoneCall() )
					audioManager
							.setStreamMute( AudioManager.STREAM_RING , false );
			if( state == TelephonyManager.CALL_STATE_OFFHOOK )
			{

				activeCall = true;
			}
			if( state == TelephonyManager.CALL_STATE_IDLE )
				activeCall = false;
		}

	}
}
