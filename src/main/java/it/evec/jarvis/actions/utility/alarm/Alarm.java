/*
 * Runs a spoken-command alarm clock: Verify scans the words of a command, picks a Stato for sound
 * change, query, set or removal, and the HasQuestion, GetNextQuestion and Results methods then
 * walk that state through a confirm dialogue before PerformAction acts on it. The chosen time
 * lives in the ore and minuti fields and is saved under AlarmPref, which PerformAction and
 * GetNextQuestion read back. The alarm is one AlarmManager broadcast for ACTION_ALARM; onReceive
 * opens AlarmActivity, which plays the ringtone URI that CallBack stored, or a bundled sound.
 */
package it.evec.jarvis.actions.utility.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.view.WindowManager;

import it.evec.jarvis.Data;
import it.evec.jarvis.MainActivity;
import it.evec.jarvis.OnResultsCallBack;
import it.evec.jarvis.R;
import it.evec.jarvis.Scout;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;

import java.util.Date;

public class Alarm extends BroadcastReceiver implements VerifyAction, OnResultsCallBack  {
	
	/**
	 * Hour and minute of the pending alarm, filled by Results from the spoken answer and reset to
	 * 0 on removal.
	 */
	private int ore;
	private int minuti;
	public static final String ACTION_ALARM = "it.evec.Jarvis.actions.utility.Alarm.ACTION_ALARM";
	private Stato stato;
	/**
	 * Request code for the ringtone picker, also returned by CallBackID so the picker result is
	 * routed back to CallBack.
	 */
	public static final int PICK_SOUND_ALARM =  2147483647;
	public static final String PREFS_NAME = "AlarmPref";

	public Alarm() {
		// Registers this instance with Scout so that the picker result can reach CallBack.
		Scout.RegisterCallback(this);
	}

	@Override
	public boolean Verify(String[] cmd) {
		// The command concerns this action only when one whole word is exactly "sveglia".
		boolean sveglia = false;
		for(int i = 0; i<cmd.length; i++){
			if(cmd[i].compareTo("sveglia") == 0){
				sveglia = true;
				break;
			}
		}
		if(sveglia){
			for(int i = 0; i<cmd.length; i++){
				// The sound-change test runs first, so a phrase such as "imposta la suoneria della
				// sveglia" becomes CHANGE_SOUND and not GET_TIME, even though "impost" also starts
				// a set request.
				if(cmd[i].startsWith("cambi") || cmd[i].startsWith("impost") || cmd[i].startsWith("modif")){
					for(int k = 0; k<cmd.length; k++){
						if(cmd[k].startsWith("suon")){
							stato = Stato.CHANGE_SOUND;
							return true;
						}
					}
				}
			}
			for(int i = 0; i<cmd.length; i++){
				// Query words are checked before the set words, so a phrase holding both a word
				// starting with "ora" and "imposta" counts as INFO.
				if(cmd[i].startsWith("ora")|| cmd[i].compareTo("quando") == 0){
					stato = Stato.INFO;
					return true;
				}
			}
			
		}
		if(sveglia){
			for(int i = 0; i<cmd.length; i++){
				if(cmd[i].startsWith("impost") || cmd[i].startsWith("mett") || cmd[i].startsWith("setta")){
					stato = Stato.GET_TIME;
					return true;
				}
			}
			for(int i = 0; i<cmd.length; i++){
				if(cmd[i].startsWith("elimina") || cmd[i].startsWith("cancella") || cmd[i].startsWith("rimuov") || cmd[i].startsWith("leva")){
					stato = Stato.REMOVE;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String PerformAction() {
		String ris;
		if(stato == Stato.CHANGE_SOUND){
			MainActivity.act.getScout().asynchSpeckOut("Prego seguire le istruzioni a video, "+Data.userTitle+"[");
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
			        RingtoneManager.TYPE_ALARM);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
			MainActivity.act.startActivityForResult(Intent.createChooser(intent, "Select Audio "), PICK_SOUND_ALARM);
			ris = "[";
		}else if (stato ==  Stato.INFO){
			SharedPreferences settings = MainActivity.act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			int ore = settings.getInt("ore", this.ore);
			int minuti = settings.getInt("minuti", this.minuti);
			// A stored 0:00 is read as no alarm, the same value that removal writes.
			if(ore == 0 && minuti == 0){
				ris = "La sveglia non risulta essere impostata.[";
			}else{
				ris = "La sveglia è impostata alle "+ore+" e "+minuti+" minuti.[";
			}
		}
		else if (stato == Stato.CONFIRMED_REMOVE){
			SharedPreferences settings = MainActivity.act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			  SharedPreferences.Editor editor = settings.edit();
			  editor.putInt("ore", 0);
			  editor.putInt("minuti", 0);
			  editor.commit();
			  minuti = 0;
			  ore = 0;
			  Intent intent = new Intent(ACTION_ALARM);
			  // Same action and request code 0 as the PendingIntent made when setting, so cancel
			  // matches the scheduled alarm.
			  PendingIntent sender = PendingIntent.getBroadcast(MainActivity.act.getApplicationContext(), 0, intent, 0);
			  AlarmManager alarmManager = (AlarmManager) MainActivity.act.getApplicationContext().getSystemService(MainActivity.act.getApplicationContext().ALARM_SERVICE);
			 alarmManager.cancel(sender);
			ris = "La sveglia è stata tolta, "+Data.userTitle+".[";
		}else if(stato == Stato.ABORT){
			ris = "[";
		}else{
			// Reached for SET after confirmation; the other states never leading here are those
			// that end the dialogue elsewhere.
			AlarmManager am = (AlarmManager) MainActivity.act.getApplicationContext().getSystemService(MainActivity.act.getApplicationContext().ALARM_SERVICE);
			Intent i = new Intent(ACTION_ALARM);
			PendingIntent pi = PendingIntent.getBroadcast(MainActivity.act.getApplicationContext(), 0, i,0);
			java.util.Date data = new Date();
			// Only hours and minutes of the current time are used, so the delay is a whole number
			// of minutes.
			int now[] = {data.getHours(),data.getMinutes()};
			System.out.println(now[0]+":"+now[1]);
			int[] alarm = {ore,minuti};
			long tmp = GetMillsToAlarm(alarm,now);
			System.out.println(tmp);
			// RTC_WAKEUP fires at the wall-clock time even with the device asleep.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + tmp , pi);
			SharedPreferences settings = MainActivity.act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		      SharedPreferences.Editor editor = settings.edit();
		      editor.putInt("ore", ore);
		      editor.putInt("minuti", minuti);		      
		      editor.commit();
			ris = "ho impostato la sveglia.[";
		}
		return ris;
	}
	@Override
	public boolean HasQuestion() {
		// These three states still need an answer from the user before PerformAction.
		if(stato == Stato.GET_TIME || stato == Stato.CONFIRM || stato == Stato.REMOVE)
			return true;
		else
			return false;
	}
	@Override
	public int Results(String[] cmd) {
		// A yes moves CONFIRM to SET and REMOVE to CONFIRMED_REMOVE; any other answer sets ABORT,
		// which the later checks skip, so PerformAction only answers with an empty reply.
		if(stato == Stato.CONFIRM){
			if(BasicAction.VerifyOK(cmd)){
				stato = Stato.SET;
				return 0;
			}else{
				stato = Stato.ABORT;
			}
		}
		if(stato == Stato.REMOVE){
			if(BasicAction.VerifyOK(cmd)){
				stato = Stato.CONFIRMED_REMOVE;
				return 0;
			}else{
				stato = Stato.ABORT;
			}
		}
		if(stato == Stato.GET_TIME){
			int[] x = BasicAction.GetTime(cmd);
			// If no time is recognised the state stays GET_TIME, so the same question is asked
			// again.
			if(x != null){
				ore = x[0];
				minuti = x[1];
				stato = Stato.CONFIRM;
			}
			
		}
		
		return 0;
	}
	@Override
	public String GetNextQuestion() {
		String ris;
		if(stato == Stato.GET_TIME)
			ris = "Mi indichi pure l'ora.";
		else if (stato == Stato.CONFIRM)
			ris =  "è sicuro di voler impostare la sveglia alle ore "+ore+" e "+minuti+"?";
		else if (stato == Stato.REMOVE){
			// The stored time is quoted in the question when there is one, as in PerformAction's
			// INFO branch.
			SharedPreferences settings = MainActivity.act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			int ore = settings.getInt("ore", this.ore);
			int minuti = settings.getInt("minuti", this.minuti);
			if(ore == 0 && minuti== 0){
				ris = "è sicuro di voler levare la sveglia?";
			}
			else{
				ris = "è sicuro di voler levare la sveglia delle "+ore+" e "+minuti+" minuti?";
			}
		}else{
			ris = null;
		}
		return ris;
	}
	@Override
	public void Abort() {
			
	}

	@Override
	public String Info() {
		return "impostare la sveglia";
	}

	@Override
	public String GetHelpDescription() {
		return "";
	}

	@Override
	public String GetTitle() {
		return "Sveglia";
	}

	@Override
	public String GetLabel() {
		return null;
	}

	@Override
	public int GetIcon() {
		return R.drawable.ic_launcher;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU awake only while the alarm screen is being started,
        // and is released right after.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();
	    Intent data = new Intent(context, AlarmActivity.class);
	    data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    data.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	    context.startActivity(data);
	    wl.release();
	}
	/**
	 * Returns milliseconds from now to the alarm. Later today: alarm 9:10, now 8:50 gives 0 h 20
	 * min = 1,200,000 ms; an equal time gives 0. Otherwise the time to midnight is added to the
	 * alarm time: now 22:30, alarm 7:15 gives 1 h 30 min plus 7 h 15 min = 8 h 45 min = 31,500,000
	 * ms. At most 24 h, which fits in int arithmetic.
	 */
	private long GetMillsToAlarm(int[] alarm, int[] now){
		long ris;
		// alarm later today, otherwise it rings tomorrow
		if (alarm[0] > now[0] || (alarm[0] == now[0] && alarm[1] >= now[1])){
			int[] res = substraction(alarm,now);
			ris =  1000*60*res[1]+1000*60*60*res[0];
		}else{
			int[] mezzanotte = {24,0};
			int[] t = substraction(mezzanotte,now);
			t[0] += alarm[0];
			t[1] += alarm[1];
			ris = 1000*60*t[1]+1000*60*60*t[0];
		}
		return ris;
	}
	private int[] substraction(int[] alarm, int[] now) {
		int[] res = new int[2];
		
		// Borrows an hour when the minutes would go negative, writing into the passed alarm array;
		// both callers pass a fresh array. With 8:50 from 9:10 the array becomes 8:70, giving
		// 0:20.
		if(now[1] > alarm[1]){
			alarm[1] += 60;
			alarm[0]--;
		}
		res[1] = alarm[1]-now[1];
		res[0] = alarm[0]-now[0];
		return res;
	}

	@Override
	public int CallBackID() {
		return PICK_SOUND_ALARM;
	}

	@Override
	public void CallBack(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the saved sound unchanged; picking no sound stores null, which
		// makes AlarmActivity use its bundled sound.
		if(resultCode == Activity.RESULT_OK){
			SharedPreferences settings = MainActivity.act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			  SharedPreferences.Editor editor = settings.edit();
			  Uri sound = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			  editor.putString("alarm_sound", sound == null ? null : sound.toString());
			  System.out.println(sound);

			  editor.commit();
		}
	}
	private enum Stato{
		GET_TIME,CONFIRM,SET,REMOVE,CONFIRMED_REMOVE,ABORT,REMOVE_ALARM,INFO,CHANGE_SOUND;
	}

}
