/*
 * Sets the music stream volume from spoken Italian commands. Verify parses the command into the
 * instance field volume: 0 means mute, MAX means maximum, ALZA and ABBASSA mean a step up or down,
 * and any other value is a number with percentage set true. PerformAction then applies that value
 * through an AudioManager. The audio and max fields are static and shared with CheckAudio and
 * MaxAudio. PerformAction refreshes both on every call, and MaxAudio() requires audio to be set
 * already.
 */
package it.evec.jarvis.actions.utility;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

public class Volume implements VerifyAction{
	private static final String TAG = "Volume";
	
	private static AudioManager audio = null;
	
	private int volume;
	
	/**
	 * Sentinels at the extremes of int. PerformAction compares against them only when percentage
	 * is false, so a parsed percentage can never be mistaken for one.
	 */
	private static final int MAX = Integer.MAX_VALUE-1;
	private static final int ALZA = Integer.MAX_VALUE;
	private static final int ABBASSA = Integer.MIN_VALUE;
	
	private boolean percentage = false;
	/**
	 * Top index of the music stream; it stays 0 until CheckAudio or MaxAudio runs.
	 */
	private static int max;
	
	private static final String[] srules = new String[]{
			"* volume al? massimo",
			"* volume al? minimo"
	};
	
	
	/**
	 * {0} captures the spoken number, which Verify reads back as getAttributes()[0].
	 */
	private static final String r = "* volume al|all|all'|allo {0} per cento *";
	private static final String r2 = "* volume al|all|all|allo {0}";
			
	private Rules rules = new Rules(srules);
	
	private Rules rulesPercentage = new Rules(new String[]{r,r2});
	
	
	
	@Override
	public boolean Verify(String[] command) {
		
		// a previous percentage command must not affect this one
		percentage = false;
		
		if(rules.Verify(command)){
			// Rule 0 ("massimo") selects the maximum; rule 1 ("minimo") is treated as mute (0).
			if(rules.getRuleId()==0){
				volume = MAX;
			}
			else{
				volume = 0;
			}
			return true;
		}
		else{
			
			// Mute words are checked before any up or down word, so a command containing "zitto"
			// always mutes.
			for(int i=0; i<command.length; i++){
				String s = command[i];
				if(s.compareTo("zitto")==0
						|| s.compareTo("zitta")==0
						|| s.compareTo("muto")==0
						|| s.startsWith("silenzio")){
					volume = 0;
					Log.i(TAG, "zitto");
					return true;
				}
			}
			
			
			boolean volume_trovato = false;
			
			for(int i=0; i<command.length; i++){
				String s = command[i];
				if(s.startsWith("alz") || s.startsWith("aumen")){
					volume = ALZA;
					Log.i(TAG, "alza");
					volume_trovato = true;
					break;
				}
			}
			
			// A "massimo" anywhere in the command turns a step up into maximum. For example, "alza
			// il volume al massimo" sets MAX.
			if(volume_trovato){
				for(int i=0; i<command.length; i++){
					String s = command[i];
					if(s.compareTo("massimo")==0){
						
						Log.i(TAG, "zitto");
						volume = MAX;
						
						
					}
				}
				
				
			}
			
			
			// "abbassa" is searched only when no up word was found, so "alza" wins when both
			// appear.
			if(!volume_trovato){
				for(int i=0; i<command.length; i++){
					String s = command[i];
					if(s.startsWith("abbassa")){
						volume = ABBASSA;
						volume_trovato = true;
						break;
					}
				}
			}
			
			// An up or down word alone is not enough; the command must also name volume, voce or
			// suoneria. Otherwise it falls through to the percentage rules, which overwrite volume
			// or reject the command.
			if(volume_trovato){			
				for(int i=0; i<command.length; i++){
					String s = command[i];
					if(
							s.startsWith("volum")
							|| s.startsWith("voc")
							|| s.startsWith("suoneria")
								){
						
						return true;
					}
				}
			}
			
			if(rulesPercentage.Verify(command)){
				try{
					
					String[] attr = rulesPercentage.getAttributes();
					String s = attr[0];
					// A trailing "%" is stripped, so "50%" parses as 50. Non-numeric text rejects
					// the command and leaves percentage false.
					if(s.endsWith("%")){
						s = s.substring(0, s.lastIndexOf("%"));
					}
					volume = Integer.parseInt(s);
				}catch(NumberFormatException nfe){
					return false;
				}
				
				
				percentage = true;
				return true;
			}
			else{
				return false;
			}
			
			
			
			
		}

	}

	@Override
	public String PerformAction() {

		
		Log.i(TAG, "max prima: " + max);
	       
		audio = (AudioManager) Scout.getContext().getSystemService(Context.AUDIO_SERVICE);
		
		// Current level, read before MaxAudio refreshes max.
		int attuale = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		
		MaxAudio();
		
		String answer = null;
		
		// Checked before percentage, so "volume al 0 per cento" mutes instead of reaching the
		// 1–100 range check.
		if(volume == 0){
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			Scout.getListView().addListElement("Volume azzerato.");
			answer = ".[";
		}
		else{
			String msg = null;
			int come_dovrebbe = 0;
			if(percentage){
				 // Integer math, multiplication first: with max 15 and volume 50, 50*15/100 = 7,
				 // plus 1 gives 8.
				 come_dovrebbe = (volume * max / 100) + 1;
				
				 // The range is checked after come_dovrebbe is computed. An out-of-range value is
				 // only reported, and the stream is left unchanged.
				 if(volume > 100 || volume < 1){
					 Scout.getListView().addListElement("Impossibile impostare il volume "
								+" al "+volume+"%.");
					 
					 answer = "Impossibile impostare il volume "
								+" al "+volume+"%, "+Data.userTitle+"[";
				 }
				 else{
					 audio.setStreamVolume(AudioManager.STREAM_MUSIC, come_dovrebbe, 0);
					 Scout.getListView().addListElement("Volume al "+volume+"%.");
					 
					 percentage = false;
					 
					 answer = "Volume al "+volume+"%, "+Data.userTitle+"[";
				 }
				 
				 
			}
			else{

				if(volume == MAX){
					come_dovrebbe = max;
					msg = "Volume alzato al massimo.";
				}
				else if(volume == ALZA){
					// A step is 20% of max, truncated: max 15 gives 3.
					come_dovrebbe = (int) (max*.2);
					msg = "Volume alzato.";
				}
				else if(volume == ABBASSA){
					come_dovrebbe = -(int) (max*.2);
					msg = "Volume abbassato.";
				}
	
				Log.i(TAG, "attuale ancora prima: " + attuale);
				// The step is added to the current level and then clamped to the range 0 to max.
				// With current 10 and max 15, ALZA gives 13. MAX adds 15, giving 25, which clamps
				// to 15.
				attuale += come_dovrebbe;
				Log.i(TAG, "attuale prima: " + attuale);
				Log.i(TAG, "max: " + max);
				if(attuale > max)
					attuale = max;
				else if(attuale < 0)
					attuale = 0;
				
				Log.i(TAG, "attuale: " + attuale);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, attuale, 0);
				Log.i(TAG, "get dopo: "+ audio.getStreamVolume(AudioManager.STREAM_MUSIC));
				Scout.getListView().addListElement(msg);
				
				answer = "Meglio così?[";
			}
				
		}
		
		return answer;
	}

	@Override
	public boolean HasQuestion() {
		return false;
	}

	@Override
	public String GetNextQuestion() {
		return null;
	}

	@Override
	public int Results(String[] answer) {
		return 0;
	}

	@Override
	public void Abort() {
		
	}
	
	@Override
	public String Info(){
		return "alzare o abbassare il volume";
	}
	
	@Override
	public String GetTitle(){
		return "Volume";
	}
	
	/**
	 * Fetches audio and max on the first call only. If the music stream is at 0, it raises it to
	 * max minus 20%: with max 15, that is 15 - 3 = 12.
	 */
	public static void CheckAudio(){
		if(audio==null){

			audio = (AudioManager) Scout.getContext().getSystemService(Context.AUDIO_SERVICE);
	        max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		if(audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, max-(int)(max*.2), 0);
	}
	
	
	/**
	 * Requires audio to be non-null; it re-reads the stream's maximum into the shared max.
	 */
	public static void MaxAudio(){
        max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.i(TAG, "max volume: " +audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * The same, taking audio from the given context, where no action has set it yet.
	 */
	public static void MaxAudio(Context context){
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		MaxAudio();
	}

	@Override
	public String GetHelpDescription() {
		return "Jarvis a volte però può essere anche noioso...Allora puoi dirgli di stare zitto. Diglielo chiaramente: \"Zitto!\", \"Muto!\"." +
				"<br/>Oppure puoi dirgli di abbassare o alzare il volume, e anche di alzarlo al massimo se vuoi goderti appieno Jarvis(\"Volume al massimo\").";
	}


	@Override
	public int GetIcon() {
		return R.drawable.megaphone;
	}


	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.VOLUME";
	}


}
