/*
 * Answers "when does this place open" questions. It matches three Italian phrasings, then takes
 * the first place selected by the base class, loads its details and reads today's opening time.
 * When the place, the timetable or today's hours are missing, it returns an apology or a
 * closed-today message.
 */
package it.evec.jarvis.actions.places;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.googleapi.places.Place;
import it.jellyfish.googleapi.places.PlacesApi;
import it.jellyfish.googleapi.places.TimeTable;
import it.jellyfish.language.natural.Rules;

import java.util.Date;

/**
 * The Class OpenAction.
 */
public class OpenAction extends BaseSelectPlaceAction
{
	
	/** The open_srules. */
	private static final String[] open_srules = {"a che ora apre {0}", "qual è * ora|ora di apertura di {0}","quando apre {0}" };
	
	/**
	 * Instantiates a new open action.
	 */
	public OpenAction() {
		// Must be set here because BaseSelectPlaceAction.Verify matches commands against rules.
		rules = new Rules(open_srules);
	}

	@Override
	public String PerformAction() 
	{
		String s;
			
			if (list != null && !list.isEmpty())
			{
				final Place p = list.get(0);
				// Loads the place's details in place, filling the timetable used below.
				PlacesApi.obtainMoreInformation(Scout.getContext(),p);
				final Date now = new Date( System.currentTimeMillis() );
				final TimeTable[] timetables = p.getTimeTables();
				TimeTable timeTable = null;
				if( timetables == null )
				{
					s =	JarvisListView.EasyList.fastListPrintEnd("Mi spiace, " + Data.userTitle + ", ma il mio database non conosce questa informazione.");
				}	else
				{
					// Indexed by Date.getDay() (0 is Sunday); a null slot for today means the
					// place appears closed.
					timeTable = timetables[now.getDay()];
					if( timeTable == null )
					{
						s =	JarvisListView.EasyList.fastListPrintEnd(luogo + " oggi sembra essere chiuso, " + Data.userTitle );
					}	else
					{
						// The opening time is read as HHMM. "0830" is printed "08:30" and spoken
						// "apre alle 8 e 30"; a time like "1000" is spoken just "alle 10".
						final String open = timeTable.getOpenFrom();
						final String hh = open.substring(0 , 2 );
						final String mm = open.substring(2);
						String print = "Orario apertura " + luogo + ": " + hh+":"+mm;
						String read = hh;
						if( read.startsWith("0") ) read = read.substring(1);
						read = Data.userTitle + ", " + luogo + " oggi apre alle " + read;
						if( mm.compareTo("00") != 0 )
							read += " e " + mm;
						Scout.getListView().addListElement(print);
						s =	read + "[";
					}
				}
			}	else s =	JarvisListView.EasyList.fastListPrintEnd("Mi spiace, " + Data.userTitle + ", ma non trovo il luogo da lei specificato.");
			return s;
	}

	@Override
	public int GetIcon() {
		return R.drawable.ic_launcher;
	}

}
