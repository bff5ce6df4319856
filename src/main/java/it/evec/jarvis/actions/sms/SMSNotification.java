/*
 * Receives incoming SMS broadcasts, rebuilds each message from its parts, resolves the sender's
 * name and stores the message for ReadSMSFromNotification. Unless a call is active or SMS
 * notifications are turned off, it then launches the assistant with an announcement. When the
 * read-ask preference is on, it also puts the read action into ASK_READ, so the user's answer
 * decides whether the message is read.
 */
package it.evec.jarvis.actions.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import it.evec.jarvis.Data;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.v2.LetsgoJarvis;
import it.evec.jarvis.v2.MainActivity;
import it.evec.jarvis.v2.Scout;

public class SMSNotification extends BroadcastReceiver
{
	private static final String TAG = "SMSNotification";
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v(TAG,"Ricevuto sms");
		try
		{
		Thread.sleep(800);
		}
		catch(Exception e){}
		// Preferences are loaded from the context before any Data setting is read.
		Data.initPref(context);
		final Bundle extras = intent.getExtras();
		if(extras != null)
		{
			// "pdus" holds one byte array per message part. The parts are joined, then the
			// whole message is stored and announced once.
			final Object[] smsExtra = (Object[]) extras.get("pdus");
			String body = "";
			for(int i = 0; i < smsExtra.length; i++ )
			{
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) smsExtra[i]);
				body += sms.getMessageBody();
				if(i < smsExtra.length - 1)
					continue;
				// Sender details come from the last part, reached only once all bodies are joined.
				String number = sms.getOriginatingAddress();
				
				String mittente = BasicAction.GetName(number,context);
				// With no contact name, or an empty one, the formatted number is used instead.
				if(mittente == null || mittente.compareTo("") == 0)
					mittente = BasicAction.GetReadablePhoneNumber(number);
				ReadSMSFromNotification.addSMS(mittente,number,body);
				TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				// During a call nothing is announced; the message was already stored.
				if(manager.getCallState()==TelephonyManager.CALL_STATE_OFFHOOK || manager.getCallState()== TelephonyManager.CALL_STATE_RINGING)
					return;
				boolean doit = Data.notifySMS();
				Log.v(TAG,"Notifica: "+doit);
				if(!doit)
					return;
				Scout scout = Scout.get(context,null);
				String msg;
				// The asking variant makes the stored read action current in ASK_READ; the plain
				// variant only announces.
				if(Data.askReadSMS())
				{
					msg = Data.userName + ", ha un nuovo messaggio da "+mittente+". Vuole che glielo legga?";
					ReadSMSFromNotification readSMS = scout.getReadSMS();
					readSMS.setAskRead();
					scout.setAction(readSMS);
					
				}
				else
				{
					msg = Data.userName + ", ha un nuovo messaggio da "+mittente+"[";
				}
				LetsgoJarvis.start(context,MainActivity.NEW_SMS,msg);
			}

		}
	}
}
