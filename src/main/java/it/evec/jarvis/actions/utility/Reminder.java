package it.evec.jarvis.actions.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.luoghiinteresse.Utility;
import it.evec.jarvis.reminder.ReminderBackend;
import it.evec.jarvis.reminder.ToDoLocationBackend;
import it.evec.jarvis.utility.LuoghiInteresse;
import it.evec.jarvis.utility.LuoghiInteresse.Luogo;
import it.evec.jarvis.utility.LuoghiInteresse.TipoPercorso;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.MainActivity;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.ReminderUI;
import it.jellyfish.jarvis.utils.PositionManager;
import it.jellyfish.language.natural.Rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class Reminder implements VerifyAction {

	/**
	 * Progress of place resolution: LOCATION after Verify matches a place sentence, MSG once
	 * ProcessLocation finds coordinates, and LOCATION_NOT_KNOW when it cannot, which makes
	 * HasQuestion and GetNextQuestion ask for the place again.
	 */
	private  enum Stato{
		LOCATION,LOCATION_NOT_KNOW,MSG,PERFORM
	}
	/**
	 * Passed to every GetTimeAction this class creates.
	 */
	private static final String frase_orario = "Mi indichi pure la data o l'ora ";
	
	/**
	 * Mode chosen by Verify and refined by Results: CHOOSE waits for the user to pick time or
	 * place, ABORT ends with a cancel message, ENUMERATE lists stored reminders, and LOCATION and
	 * TIMER build a new reminder.
	 */
	private  enum Action{
		ABORT,ENUMERATE,CHOOSE,LOCATION,TIMER
	}
	
	/**
	 * Listing requests; Verify checks them only after the place patterns, so a sentence matching
	 * both is treated as a new place reminder.
	 */
	private static final String[] srules_enumerate = {
		"* elenc|dimmi|scriv|legg|visualiz|mostra * promemoria *"
	};
	
	//ricorda quando sarò in stazione che...
	private static final String[] srules_location = {
		// ricord avvisa segna quando sono/vado dal ? devo ?
		"* ricord|segna|dimmi|avvisa che quando|appena sono|sar|siamo|vad|and|arr|entr {0} devo|di subito? {1}",
		"* ricord|segna|dimmi|avvisa che quando|appena mi|ci sono|sar|siamo|vad|and|arr|entr|trov {0} devo|di subito? {1}",
		"* ricord|segna|dimmi|avvisa quando|appena sono|sar|siamo|vad|and|arr|entr {0} che devo|di subito? {1}",
		"* ricord|segna|dimmi|avvisa quando|appena mi|ci sono|sar|siamo|vad|and|arr|entr|trov {0} che devo|di subito? {1}",
		"* ricord|segna|dimmi|avvisa quando|appena sono|sar|siamo|vad|and|arr|entr {0} devo|di subito? {1}",
		"* ricord|segna|dimmi|avvisa quando|appena mi|ci sono|sar|siamo|vad|and|arr|entr|trov {0} devo|di subito? {1}",
		
		"* ricord|segna|dimmi|avvisa che devo|di {1} quando|appena sono|sar|siamo|vad|and|arr|entr {0}",
		"* ricord|segna|dimmi|avvisa che devo|di {1} quando|appena mi|ci sono|sar|siamo|vad|and|arr|entr|trov {0}",
		"* ricord|segna|dimmi|avvisa devo|di {1} quando|appena sono|sar|siamo|vad|and|arr|entr {0}",
		"* ricord|segna|dimmi|avvisa devo|di {1} quando|appena mi|ci sono|sar|siamo|vad|and|arr|entr|trov {0}",
		
		"* quando|appena sono|sar|siamo|vad|and|arr|entr {0} ricord|segna|dimmi|avvisa che? devo|di {1}",
		"* quando|appena ci sono|sar|siamo|vad|and|arr|entr|trov {0} ricord|segna|dimmi|avvisa che? devo|di {1}",
		
		"* quando|appena sono|sar|siamo|vad|and|arr|entr {0} devo|di {1}",
		"* quando|appena ci sono|sar|siamo|vad|and|arr|entr|trov {0} devo|di {1}",
	};
	
	
	/**
	 * {0} captures the time phrase and {1} the message, and Verify reads them in that order. The
	 * last six patterns consume 'tra', 'fra' or 'alle' before {0}, and Verify puts that word back
	 * by rule position, so reordering or appending patterns here breaks that step.
	 */
	private static final String[] srules_time = {
		// ricord avvisa segna {0}=time
		"* ricord|segna|avvisa che? {0} che devo|di subito? {1}",
		"* ricord|segna|avvisa che? {0} devo|di subito? {1}",
		
		"{0} ricord|segna|avvisa che devo|di subito? {1}",
		"{0} ricord|segna|avvisa devo|di subito? {1}",
		"{0} ricord|segna|avvisa {1}",
		"{0} devo {1}",
		
		"* ricord|segna|avvisa che? devo|di subito? {1} tra {0}",
		"* ricord|segna|avvisa che? devo|di subito? {1} fra {0}",
		"* ricord|segna|avvisa che? devo|di subito? {1} alle {0}",
		
		"* devo {1} tra {0}",
		"* devo {1} fra {0}",
		"* devo {1} alle {0}",
	};
	

	
	/**
	 * Generic mention of reminders with nothing captured; Verify then chooses the mode from
	 * keywords or falls back to asking.
	 */
	private static final String[] srules_generale =  {
		"* aggiung|scriv|mett * promemoria",
		"* promemoria *",
	};
	
	/**
	 * Coordinates of the target place, set only by ProcessLocation; PerformAction saves no place
	 * reminder while it is null.
	 */
	private Location loc;
	private Action action;
	/**
	 * Place text as spoken; ProcessLocation strips a leading preposition and capitalises it in
	 * place.
	 */
	private String location;
	/**
	 * Reminder text; null means it still has to be asked. The ENUMERATE loop overwrites it.
	 */
	private String msg;
	/**
	 * Trigger time of a TIMER reminder; PerformAction reads it without a null check, so Verify or
	 * Results must have set it first.
	 */
	private Date orario;
	/**
	 * Address of the resolved place, shown in the list row; also overwritten by the ENUMERATE
	 * loop.
	 */
	private String address;
	private Rules rules_location = new Rules(srules_location);
	private Rules rules_enumerate = new Rules(srules_enumerate);
	private Rules rules_generale = new Rules(srules_generale);
	private Rules rules_time = new Rules(srules_time);
	/**
	 * Time parser for the current conversation; created in Verify when a time phrase is present,
	 * or lazily in HasQuestion, then fed the user's answers by Results.
	 */
	private GetTimeAction timeAction;
	private Stato stato;
	
	/**
	 * Returns true when the words are a reminder request and prepares the fields for the question
	 * cycle. Checks run in a fixed order (a lone 'ricord' word, place patterns, listing, generic,
	 * then time patterns) and the first match wins, so place sentences take priority over time
	 * sentences that would also match.
	 */
	@Override
	public boolean Verify(String[] cmd) {
		boolean result = false;
		
		// Words claimed by another plugin make this one decline outright.
		if ( BasicAction.Contains(cmd, "ridere") ||  BasicAction.Contains(cmd, "barzelletta") ){
			//TODO intercetto parole riservate di altri plugin, in questo caso Barzelletta
			return false;
		}
		// Cleared on every call so a new command never reuses the time of an earlier one.
		orario = null;
		timeAction = null;
		// A single word such as 'ricordami' carries no details, so the user will be asked to
		// choose between time and place.
		if (cmd.length==1 && cmd[0].startsWith("ricord")){
			action = Action.CHOOSE;
			orario = null;
			location = null;
			msg = null;
			result = true;
		}else{
			if (rules_location.Verify(cmd)){
				action = Action.LOCATION;
				stato = Stato.LOCATION;
				
				// {0} is the place and {1} the message; with no attributes both stay null and
				// HasQuestion asks for them.
				String[]args = rules_location.getAttributes();
				if(args==null)
				{
					location=null;
					msg=null;
				}
				else{
					location=args[0];
					msg=args[1];
				}
				
				result = true;
			}else if(rules_enumerate.Verify(cmd)){
				action = Action.ENUMERATE;
				result = true;
			}else if(rules_generale.Verify(cmd)){
				action = Action.CHOOSE;
				orario = null;
				location = null;
				msg = null;
				// 'ora' or 'orario' selects a timed reminder and a place word a located one;
				// otherwise action stays CHOOSE and the user is asked.
				if (BasicAction.Contains(cmd, "orario") || BasicAction.Contains(cmd, "ora") 
						){
					action=Action.TIMER;
					result = true;
				}else
					if (BasicAction.Contains(cmd, "geolocalizzato") || BasicAction.Contains(cmd, "localizzato")
							|| BasicAction.Contains(cmd, "posto") || BasicAction.Contains(cmd, "luogo") ){
						action=Action.LOCATION;
						result = true;
					}else{
						
						result = true;
					}
			}else{
				if (rules_time.Verify(cmd)) 
				{
					action = Action.TIMER;
					
					// args[0] is the time phrase and args[1] the message.
					String[]args = rules_time.getAttributes();
					Log.d("Reminder", Arrays.toString(args));
					if(args==null)
					{
						msg=null;
					}
					else{

						msg=args[1];
						
						String sora = args[0];
						if (sora!=null && !sora.isEmpty() )
						{
							timeAction = new GetTimeAction(frase_orario);
							
							// The last six patterns end in 'tra/fra/alle {0}', so that word is
							// missing from the capture and is prefixed again. Counting from the
							// end: length-1 and length-4 get 'alle', length-2 and length-5 'fra',
							// length-3 and length-6 'tra'. With twelve patterns, id 9 is '* devo
							// {1} tra {0}', so '10 minuti' becomes 'tra 10 minuti'.
							int id = rules_time.getRuleId();
							if (id==srules_time.length-1){
								sora = "alle "+sora;
							}
							if (id==srules_time.length-2){
								sora = "fra "+sora;
							}
							if (id==srules_time.length-3){
								sora = "tra "+sora;
							}
							if (id==srules_time.length-4){
								sora = "alle "+sora;
							}
							if (id==srules_time.length-5){
								sora = "fra "+sora;
							}
							if (id==srules_time.length-6){
								sora = "tra "+sora;
							}
							
							// If the phrase already yields a full date the time is known now;
							// otherwise orario stays null and the question cycle lets timeAction
							// ask.
							timeAction.ResultsFromSentence(sora);
							if (timeAction.hasFinished() )
								orario = timeAction.getDate();
						}
						else{
							//dimmi che c'è il treno per napoli alle ore 10:34
							int i=0;
							// No time was captured, so the words before the first trigger verb are
							// taken as the time phrase. For 'domani alle 10 ricordami di chiamare'
							// the verb is at index 3, giving 'domani alle 10'.
							while (i<cmd.length && !cmd[i].startsWith("ricord") && !cmd[i].startsWith("segna") && !cmd[i].startsWith("avvisa")  && !cmd[i].startsWith("dimmi")){
								i++;
							}
							// i equal to cmd.length means no trigger verb was found, and i equal
							// to 0 means nothing precedes it; in both cases no time is parsed
							// here.
							if (i<cmd.length && i!=0){
								for(int k=0;k<i;k++){
									sora = sora+cmd[k];
									if (k<i-1 ) sora = sora + " ";
								}
								timeAction = new GetTimeAction(frase_orario);
								timeAction.ResultsFromSentence(sora);
								if (timeAction.hasFinished() )
									orario = timeAction.getDate();
							}
						}
					}
					
					// A time sentence is accepted even when no time or message came out of it; the
					// question cycle fills the gaps.
					result = true;
				}
			}
		}
		
		return result;
	}

	private JarvisListView.Viewer generateView(final ToDoLocationBackend.TDLEntity entity,final String address,final String msg)
	{
		return new JarvisListView.Viewer() {
			
			@Override
			public View getView(final JarvisListView.Viewer viewer,LayoutInflater inflater, int position, View convertView,
					ViewGroup parent) {
				View rowView = inflater.inflate(R.layout.reminder_view,parent,false);
			    rowView.findViewById(R.id.label_quando).setVisibility(View.GONE);
			    rowView.findViewById(R.id.quando).setVisibility(View.GONE);
			    TextView addressView = (TextView) rowView.findViewById(R.id.luogo);
			    addressView.setText(address);
			    TextView msgView = (TextView) rowView.findViewById(R.id.msg);
			    msgView.setText(msg);
			    TextView view = (TextView) rowView.findViewById(R.id.title);
			    rowView.setTag(position);
			    
			    rowView.findViewById(R.id.delete_icon).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog is built here but shown on the UI thread through
						// MainActivity.
						final AlertDialog.Builder alt_bld = new AlertDialog.Builder(Scout.getContext());

				        alt_bld.setTitle("Cancellazione Promemoria");
				        alt_bld.setMessage("Sei sicuro di voler cancellare questo promemoria?");
				        alt_bld.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.cancel();
				                    ToDoLocationBackend.deleteLocation(Scout.getContext(),entity);
				                    // The viewer handed to getView is the element to remove, so
				                    // only this row disappears.
				                    Scout.getListView().removeListElement(viewer);
				                    
				                }});
				        alt_bld.setNegativeButton(R.string.prompt_annulla, new  DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int which)
				          {
				            dialog.cancel();
				          }
				        });
				          
				        MainActivity.act.runOnUiThread(new Runnable() {
				            public void run()
				            {
				              alt_bld.show();
				            }
				          });
					}
			    });
			    
			    return rowView;
			}
		};
	}
	
	/**
	 * Row for a timed reminder in the classic list: place fields hidden, formatted date and
	 * message shown. Confirming a delete removes the stored reminder, cancels its schedule, then
	 * removes the row.
	 */
	private JarvisListView.Viewer generateView(final ReminderBackend.ReminderEntity entity,final String date,final String msg)
	{
		return new JarvisListView.Viewer() {
			
			@Override
			public View getView(final JarvisListView.Viewer viewer,LayoutInflater inflater, int position, View convertView,
					ViewGroup parent) {
				View rowView = inflater.inflate(R.layout.reminder_view,parent,false);
				rowView.findViewById(R.id.label_luogo).setVisibility(View.GONE);
				rowView.findViewById(R.id.luogo).setVisibility(View.GONE);
			    TextView dateView = (TextView) rowView.findViewById(R.id.quando);
			    dateView.setText(date);
			    TextView msgView = (TextView) rowView.findViewById(R.id.msg);
			    msgView.setText(msg);
			    TextView view = (TextView) rowView.findViewById(R.id.title);
			    rowView.setTag(position);
			    rowView.findViewById(R.id.delete_icon).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final AlertDialog.Builder alt_bld = new AlertDialog.Builder(Scout.getContext());

				        alt_bld.setTitle("Cancellazione Promemoria");
				        alt_bld.setMessage("Sei sicuro di voler cancellare questo promemoria?");
				        alt_bld.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.cancel();
				                    ReminderBackend.deleteReminder(Scout.getContext(),entity);
				                    ReminderBackend.removeSchedule(Scout.getContext(), entity);
				                    Scout.getListView().removeListElement(viewer);
				                    
				                }});
				        alt_bld.setNegativeButton(R.string.prompt_annulla, new  DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int which)
				          {
				            dialog.cancel();
				          }
				        });
				          
				        MainActivity.act.runOnUiThread(new Runnable() {
				            public void run()
				            {
				              alt_bld.show();
				            }
				          });
					}
			    });
			    return rowView;
			}
		};
	}
	/**
	 * Executes the mode left by Verify and the question cycle and returns the spoken answer,
	 * adding matching elements to the list view. LOCATION and TIMER store a new reminder,
	 * ENUMERATE lists stored ones, and any other mode shows the captured place attributes.
	 */
	@Override
	public String PerformAction() {

		String result;
		if (action == Action.ABORT){
			Scout.getListView().addListElement("Inserimento promemoria annullato.");
			result = "Ma certo, "+Data.userTitle+"[";
		}else
		{
			if (action==Action.LOCATION){
				// loc is set only by ProcessLocation; without it nothing is saved.
				if (loc==null){
					Scout.getListView().addListElement("Impossibile individuare il luogo specificato.");
					return "Mi spiace, "+Data.userTitle+", ma non sono riuscito ad individuare il luogo da lei specificato.[";
				}
				
				final ToDoLocationBackend.TDLEntity entity = new ToDoLocationBackend.TDLEntity(System.currentTimeMillis(), msg, address, loc.getLatitude(), loc.getLongitude());
				// The row is added only when the insert succeeds, so the list never shows an
				// unsaved place reminder.
				if (ToDoLocationBackend.insertLocation(Scout.getContext(),entity))
				{
					// The flat ReminderUI row with a DeleteListener and the classic row from
					// generateView offer the same delete behaviour.
					if (FlatUI.isFlat()){
						Scout.getListView().addListElement(ReminderUI.generateViewer(address, msg,true,generateClickListener(entity)));
					}else{
						Scout.getListView().addListElement(generateView(entity,address,msg));
					}
					
					return "Sarà fatto, "+Data.userTitle+"[";
				}
				Scout.getListView().addListElement("Impossibile salvare il promemoria.");
				return "Mi spiace, "+Data.userTitle+", ma non sono riuscito a salvare il promemoria.[";
			}
			if (action==Action.TIMER){
				// The trigger time is stored as epoch milliseconds taken from orario.
				final ReminderBackend.ReminderEntity rem = new ReminderBackend.ReminderEntity(System.currentTimeMillis(), msg, orario.getTime());
				ReminderBackend.insertReminder(Scout.getContext(),rem);
				// The reminder is both stored and scheduled; the delete handlers undo both steps.
				ReminderBackend.schedule(Scout.getContext(),rem);
				
				if (FlatUI.isFlat()){
					// Flat rows use a long Italian form with day, month name, year and weekday
					// before the time; classic rows put the time first, then the numeric day,
					// month and year.
					String date = new SimpleDateFormat("dd MMMM yyyy, EEEE; HH:mm",Locale.ITALIAN).format(orario);
					Scout.getListView().addListElement(ReminderUI.generateViewer(date, msg,false,generateClickListener(rem)));
				}else{
					String date = new SimpleDateFormat("HH:mm dd/MM/yyyy",Locale.ITALIAN).format(orario);
					Scout.getListView().addListElement(generateView(rem,date,msg));
				}
				result = "Sarà fatto, "+Data.userTitle+"[";
			}
			else
			if (action == Action.ENUMERATE){
				String out = "";
				List<ToDoLocationBackend.TDLEntity> all = ToDoLocationBackend.getAll(Scout.getContext());
				int counter = 0;
				if ( all!=null && !all.isEmpty() ){
					for( ToDoLocationBackend.TDLEntity e:all)
					{
						// Only place reminders whose getReach() is -1 are listed.
						if (e.getReach()==-1){
							counter++;
							// The address and msg fields serve as loop variables, so after listing
							// they hold the last listed entry's values.
							address = e.getAddress();
							msg = e.getMsg();
							out+= "quando sarai ";
							// The spoken text uses 'in' for street addresses and 'a' otherwise,
							// and keeps only the part before the first comma: 'Via Roma 1, Milano'
							// becomes 'quando sarai in Via Roma 1: '.
							if (address.toLowerCase().startsWith("via")) out+= "in ";
							else out+= "a ";
							
							out+= address.split(",")[0] + ": \n";
							out+= msg + ". \n";
							
							if (FlatUI.isFlat()){
								Scout.getListView().addListElement(ReminderUI.generateViewer(address, msg,true,generateClickListener(e)));
							}else{
								Scout.getListView().addListElement(generateView(e,address,msg));
							}
							
						}
					}
				}
				List<ReminderBackend.ReminderEntity> rems = ReminderBackend.getAll(Scout.getContext());
				if ( rems!=null && !rems.isEmpty() ){
					
					// Timed reminders come out in the order defined by ReminderEntity's own
					// comparison.
					Collections.sort(rems);
					DateFormat df = new SimpleDateFormat("dd MMMM yyyy, EEEE; HH:mm",Locale.ITALIAN);
					for(ReminderBackend.ReminderEntity r:rems)
					{
						// The spoken text uses a date without the weekday, while flat rows use df,
						// which includes it.
						out += new SimpleDateFormat("dd MMMM yyyy, HH:mm",Locale.ITALIAN).format(new Date(r.getTime()))+": \n";
						out+= r.getMsg()+". \n";
						counter++;
						if (FlatUI.isFlat()){
							
							String date = df.format(new Date(r.getTime()));
							Scout.getListView().addListElement(ReminderUI.generateViewer(date, r.getMsg(),false,generateClickListener(r)));
						}else{
							String date = new SimpleDateFormat("HH:mm dd/MM/yyyy",Locale.ITALIAN).format(new Date(r.getTime()));
							Scout.getListView().addListElement(generateView(r,date,r.getMsg()));
						}
					}
				}
				// counter covers both lists, so the empty message appears only when neither
				// produced a listed entry.
				if (counter==0){
					Scout.getListView().addListElement("Nessun promemoria presente in memoria.");
					return "Nessun promemoria presente in memoria.[";
				}else{
					return out+".[";
					
				}
			}
			else{
				// Reached for any other action, such as CHOOSE; shows the two captured place
				// attributes.
				String dati = rules_location.getAttributes()[0] + " - " + rules_location.getAttributes()[1];
				
				Scout.getListView().addListElement(dati);
				result = "ok[";
			}
		}
		return result;
	}

	/**
	 * Tells whether the conversation still needs an answer. For LOCATION with place and message
	 * both known it runs ProcessLocation, so loc and address are resolved here before
	 * PerformAction, and a failed lookup keeps the question open. For TIMER it wants the message
	 * first, then defers to timeAction until that has finished.
	 */
	@Override
	public boolean HasQuestion() {
		boolean result=false;
		if (action == Action.ABORT){
			result= false;
		} else
		if (action == Action.CHOOSE){
			result = true;
		}
		else
		if (action == Action.LOCATION){
			if (location==null){
				result = true;
			}else{
				if (msg==null){
					result = true;
				}else{
					ProcessLocation();
					if (stato==Stato.LOCATION_NOT_KNOW){
						result = true;
					}
				}
			}
		}
		else if (action == Action.TIMER){
			if (msg==null){
				result = true;
				
			}else
				if (orario==null){
				// timeAction is null when TIMER was chosen without a time phrase, through the
				// generic patterns or Results, so it is created here before GetNextQuestion uses
				// it.
				if( timeAction==null){
					timeAction = new GetTimeAction(frase_orario);
				}
				if (!timeAction.hasFinished()){
					result = timeAction.HasQuestion();
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns the next prompt and adds a short instruction to the list view. The order (choice,
	 * place, clearer place, message, time) mirrors the order in which Results stores answers, so
	 * each answer lands in the field just asked for; returns null when none applies.
	 */
	@Override
	public String GetNextQuestion() {
		if (action==Action.CHOOSE){
			String result = Data.userTitle+", "+"vuole aggiungere un promemoria con orario o con posizione?";
			Scout.getListView().addListElement(result);
			return result;
		}
		if (action == Action.LOCATION){
			if (location==null){
				Scout.getListView().addListElement("Inserire il luogo di attivazione del promemoria.");
				return Data.userTitle+", "+"dove devo ricordarle del promemoria?";
			}else if (stato == Stato.LOCATION_NOT_KNOW){
				Scout.getListView().addListElement("Indicare con più precisione il luogo di attivazione del promemoria.");
				return Data.userTitle+", "+"può indicare meglio la località da lei scelta?";
			}
		}
		// An empty message is asked for here as well, though HasQuestion tests only for null.
		if ( (action == Action.LOCATION || action == Action.TIMER )&& (msg==null || msg.isEmpty())){
			Scout.getListView().addListElement("Inserire il testo del promemoria.");
			return Data.userTitle+", "+"mi detti pure il testo del promemoria.";
		}
		if (action == Action.TIMER && orario==null){
			// timeAction was created earlier by Verify or HasQuestion.
			return timeAction.GetNextQuestion();
		}
		return null;
	}

	/**
	 * Stores one answer into the field GetNextQuestion asked for and returns 0 on every path.
	 * Checks follow the same priority as the questions, and each branch returns after filling one
	 * field.
	 */
	@Override
	public int Results(String[] cmd) {
		
		if (action == Action.CHOOSE){
			
			if ( BasicAction.Contains(cmd, "orario") || BasicAction.Contains(cmd, "tempo") 
					|| BasicAction.Contains(cmd, "temporizzato")){
				orario = null;
				location = null;
				msg = null;
				action=Action.TIMER;
				return 0;
			}else if (BasicAction.Contains(cmd, "posizione") || BasicAction.Contains(cmd, "localizzato") 
					|| BasicAction.Contains(cmd, "geolocalizzato") || BasicAction.Contains(cmd, "posto")){
				action=Action.LOCATION;
				return 0;
			}
			else{
				// Without a keyword the answer is matched against the two offered options: index 0
				// is time and 1 is place, in the order the question names them. A negative answer
				// aborts; anything else leaves CHOOSE, so the choice is asked again.
				int index = BasicAction.GetChoosedFromList(cmd, 2);
				if (index==0 ){
					action=Action.TIMER;
					return 0;
				}
				if (index==1 ){
					action=Action.LOCATION;
					return 0;
				}
				if (BasicAction.VerifyNO(cmd) ){
					action=Action.ABORT;
					return 0;
				}
			} 
		}
		if (action==Action.LOCATION){
			if (location == null){
				location = BasicAction.Merge(cmd);
				return 0;
			}else if (stato==Stato.LOCATION_NOT_KNOW){
				location = BasicAction.Merge(cmd);
				ProcessLocation();
				return 0;
			}
		}	
		if ( (action == Action.LOCATION || action == Action.TIMER) && msg == null )
		{
			// Unlike the place answer, the message is not taken from cmd.
			msg = BasicAction.Merge(BasicAction.NotNormalized());
			return 0;
		}
		if (action == Action.TIMER && orario==null){
			// Parse errors are printed and ignored; orario then stays null unless timeAction
			// reports finished.
			try {
				timeAction.Results(cmd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (timeAction.hasFinished() )
				orario = timeAction.getDate();
			
			return 0;
		}
		return 0;
	}

	@Override
	public void Abort() {
	}

	@Override
	public String Info() {
		return "aggiungere promemoria anche geolocalizzati";
	}

	@Override
	public String GetTitle() {
		return "Promemoria";
	}

	@Override
	public int GetIcon() {
		return R.drawable.reminder;
	}

	@Override
	public String GetHelpDescription() {
		return "Devi ricordarti di fare qualcosa? Magari in un momento preciso della giornata o quando arrivi in un certo posto?<br/>Puoi " +
				"chiedere a Jarvis di tenere per te dei promemoria! Ti baster&agrave; dire:<br/>" +
				"<ul><li>Ricordami quando arrivo a (luogo o indirizzo) di (messaggio)</li><li>Tra (x minuti) ricordami che (messaggio)</li></ul>" +
				"Oppure, ti baster&agrave; dire 'Aggiungi promemoria' e Jarvis ti guider&agrave nell'inserimento del luogo o dell'ora e del messaggio da presentare." +
				"<br/>Nel momento giusto, Jarvis ti mander&agrave; una notifica ricordandoti il testo da te inserito." +
				"<br/>Inoltre, nelle impostazioni, potrai aggiungere quanto frequentemente Jarvis verifichi la tua posizione (o eventualmente disattivarlo) e " +
				"potrai anche aggiungere dei luoghi di tuo interesse. Per esempio, puoi scegliere di aggiungere un indirizzo specifico e di associarlo ad un nome, " +
				"come ad esempio 'Lavoro' o quello che pi&ugrave; preferisci. Ti baster&agrave; quindi dire 'Ricordami quando arrivo al lavoro di mandare la mail a Franco', e Jarvis ti avviser&agrave" +
				" quando arriverai nelle vicinanze dell'indirizzo associato al Lavoro." +
				"<br/>Ovviamente, &egrave; possibile visualizzare tutti i promemoria attivi, chiedendo a Jarvis 'visualizza i promemoria' o 'mostra i promemoria'. " +
				"Ogni promemoria pu&ograve essere cancellato cliccando semplicemente sull'apposita icona che compare.";
	}
	
	/**
	 * Turns the place text into coordinates and an address, setting stato to MSG on success or
	 * LOCATION_NOT_KNOW on failure. A saved place of interest is tried first; otherwise the name
	 * is resolved near the device's current position.
	 */
	private void ProcessLocation(){
		// A leading preposition is dropped only when more words follow, so 'dal medico' becomes
		// 'medico' while a lone 'a' stays.
		String[] l = location.split("\\s+");
		if (l.length>1)
		{
			StringBuffer tmp = new StringBuffer();
			int start=0;
			if (l[0].compareTo("a")==0|| l[0].compareTo("da")==0 ||l[0].compareTo("dal")==0 ||l[0].compareTo("dalla")==0 ||l[0].compareTo("dagli")==0 ||l[0].compareTo("dallo")==0 ||l[0].compareTo("sul")==0 ||l[0].compareTo("al")==0 || l[0].compareTo("in")==0 ){
				start=1;
			}
			for(int i=start;i<l.length;i++){
				tmp.append(l[i]);
				if(i<l.length-1) tmp.append(" ");
			}
			location = tmp.toString();
		}
		

		// Capitalised before lookup, so 'medico' is searched as 'Medico'.
		location = Character.toUpperCase( location.charAt(0) ) + location.substring(1);
		Luogo luogo = LuoghiInteresse.getLocation(location);
		if (luogo!=null){
			loc = new Location("");
			loc.setLatitude(luogo.getLatitude());
			loc.setLongitude(luogo.getLongitude());
			
			address = luogo.getAddress();
			stato = Stato.MSG;
		}else{
			try{
				// PositionManager's position is preferred; when it has none, the last known fix of
				// the best provider is used, with enabledOnly false so a disabled provider may be
				// picked.
				Location myLoc = PositionManager.get(Scout.getContext()).getCurrentLocation();
				if (myLoc==null){
					LocationManager locationManager = (LocationManager)Scout.getContext().getSystemService(Context.LOCATION_SERVICE);
					
				    // Creating an empty criteria object
				    Criteria criteria = new Criteria();
					
				    // Getting the name of the provider that meets the criteria
				    String provider = locationManager.getBestProvider(criteria, false);
					
					myLoc = locationManager.getLastKnownLocation(provider);
				
				}
				// The name is resolved near myLoc with the AUTO route type; a null result or a
				// JSONException leaves the place unknown so the user is asked again.
				luogo = Utility.resolveLuogoNear("tmp",location, TipoPercorso.AUTO,myLoc);
				if (luogo==null){
					stato = Stato.LOCATION_NOT_KNOW;
				}else{
					loc = new Location("");
					loc.setLatitude(luogo.getLatitude());
					loc.setLongitude(luogo.getLongitude());
					address = luogo.getAddress();
					stato = Stato.MSG;
				}
			}catch (JSONException e)
			{
				e.printStackTrace();
				stato = Stato.LOCATION_NOT_KNOW;
			}
		}
	}
	@Override
	public String GetLabel() {
		
		return "it.jellyfish.jarvis.plugin.REMINDER";
	}
	
	/**
	 * Delete handler for flat place rows, with the same confirmation as generateView; the viewer
	 * to remove comes from ReminderUI's callback.
	 */
	private ReminderUI.DeleteListener generateClickListener(final ToDoLocationBackend.TDLEntity entity)
	{
		return new ReminderUI.DeleteListener() {
			
			@Override
			public void onClick(View v,final JarvisListView.Viewer viewer) {
				final AlertDialog.Builder alt_bld = new AlertDialog.Builder(Scout.getContext());

		        alt_bld.setTitle("Cancellazione Promemoria");
		        alt_bld.setMessage("Sei sicuro di voler cancellare questo promemoria?");
		        alt_bld.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.cancel();
		                    ToDoLocationBackend.deleteLocation(Scout.getContext(),entity);
		                    Scout.getListView().removeListElement(viewer);
		                    
		                }});
		        alt_bld.setNegativeButton(R.string.prompt_annulla, new  DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which)
		          {
		            dialog.cancel();
		          }
		        });
		          
		        MainActivity.act.runOnUiThread(new Runnable() {
		            public void run()
		            {
		              alt_bld.show();
		            }
		          });
			}
	    };
	}
	/**
	 * Flat counterpart for timed reminders; confirming deletes the stored reminder, cancels its
	 * schedule and removes the row.
	 */
	private ReminderUI.DeleteListener generateClickListener(final ReminderBackend.ReminderEntity entity)
	{
		return new ReminderUI.DeleteListener() {
			
			@Override
			public void onClick(View v,final JarvisListView.Viewer viewer) {
				final AlertDialog.Builder alt_bld = new AlertDialog.Builder(Scout.getContext());

		        alt_bld.setTitle("Cancellazione Promemoria");
		        alt_bld.setMessage("Sei sicuro di voler cancellare questo promemoria?");
		        alt_bld.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.cancel();
		                    ReminderBackend.deleteReminder(Scout.getContext(),entity);
		                    ReminderBackend.removeSchedule(Scout.getContext(), entity);
		                    Scout.getListView().removeListElement(viewer);
		                    
		                }});
		        alt_bld.setNegativeButton(R.string.prompt_annulla, new  DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which)
		          {
		            dialog.cancel();
		          }
		        });
		          
		        MainActivity.act.runOnUiThread(new Runnable() {
		            public void run()
		            {
		              alt_bld.show();
		            }
		          });
			}
	    };
	}



}
