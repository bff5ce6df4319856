/*
 * Handles phone-state broadcasts, reading the current state from TelephonyManager and the number
 * from the intent extras. On RINGING it stops the sensor service and, if voice answering is
 * enabled, may mute the ringer and replaces any answer window with one for this caller. On OFFHOOK
 * it can switch on the speaker, closes the windows and stops the sensor service. On IDLE it closes
 * the windows, restarts the sensor service and unmutes the ringer only if this receiver muted it.
 */
package it.evec.jarvis.actions.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.SensorService;
import it.evec.jarvis.v2.standout.AnswerStandOut;

public class PhoneNotification extends BroadcastReceiver
{
	public static boolean activeCall = false;
	/**
	 * Set only when this receiver mutes the ringer, so IDLE unmutes only in that case; it is
	 * static so the flag survives from one receiver instance to the next.
	 */
	public static boolean azzerato = false;

	@Override
	public void onReceive( Context context , Intent intent )
	{
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService( Context.TELEPHONY_SERVICE );
		int state = telephonyManager.getCallState();
		Bundle bundle = intent.getExtras();
		// Null when the broadcast carries no "incoming_number" extra.
		String phoneNumber = bundle.getString( "incoming_number" );
		if( state == TelephonyManager.CALL_STATE_RINGING )
		{
			activeCall = true;
			Data.initPref( context );
			stopSensorService( context );
			boolean flag = Data.askAnswserCall();

			if( flag )
			{
				if( Data.disableSoundPhoneCall() )
				{
					AudioManager audioManager = (AudioManager) context
							.getSystemService( Context.AUDIO_SERVICE );
					audioManager
							.setStreamMute( AudioManager.STREAM_RING , true );
					azzerato = true;
				}
				try
				{
					Thread.sleep( 200 );
				}
				catch( InterruptedException e )
				{
				}
				// The number is cleared before closing the old windows and set again before
				// showing the new one, so only the new window sees this caller.
				AnswerStandOut.number = null;
				AnswerStandOut.closeAll( context , AnswerStandOut.class );
				AnswerStandOut.number = phoneNumber;

				AnswerStandOut.show( context , AnswerStandOut.class , 0 );
				Bundle data = new Bundle();
				data.putString( "number" , phoneNumber );
				// Also sends the number as data to window id 0, the id passed to show above.
				AnswerStandOut.sendData( context , AnswerStandOut.class ,
						0 , 1 , data , null , 0 );
			}

		}

		else
		{
			if( state == TelephonyManager.CALL_STATE_OFFHOOK )
			{
				if( Data.askAnswerCallSpeakphone() )
				{
					AudioManager audioManager = (AudioManager) context
							.getSystemService( Context.AUDIO_SERVICE );
					// The mode is set to MODE_IN_CALL only while the speaker is switched on, and
					// the previous mode is restored afterwards.
					int oldMode = audioManager.getMode();
					audioManager.setMode( AudioManager.MODE_IN_CALL );
					audioManager.setSpeakerphoneOn( true );
					audioManager.setMode( oldMode );
				}
				activeCall = true;
				AnswerStandOut.closeAll( context , AnswerStandOut.class );
				stopSensorService( context );

			}
			if( state == TelephonyManager.CALL_STATE_IDLE )
			{
				activeCall = false;
				AnswerStandOut.closeAll( context , AnswerStandOut.class );
				startSensorService( context );
				if( azzerato )
				{
					AudioManager audioManager = (AudioManager) context
							.getSystemService( Context.AUDIO_SERVICE );
					audioManager
							.setStreamMute( AudioManager.STREAM_RING , false );
					azzerato = false;
				}
			}
		}
	}

	/**
	 * Both helpers send an intent to this app's own package carrying SensorService.CMD; they
	 * differ only in the command value.
	 */
	private static void stopSensorService( Context context )
	{
		Intent intent = new Intent( "it.evec.jarvis.action.SENSOR_SERVICE" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.setPackage( context.getPackageName() ); // Android 5+ starts no implicit service intent
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		intent.putExtra( SensorService.CMD , SensorService.STOP );
		context.startService( intent );
	}

	private static void startSensorService( Context context )
	{
		Intent intent = new Intent( "it.evec.jarvis.action.SENSOR_SERVICE" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.setPackage( context.getPackageName() ); // Android 5+ starts no implicit service intent
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		intent.putExtra( SensorService.CMD , SensorService.START );
		context.startService( intent );
	}
}
