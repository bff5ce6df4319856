/*
 * Answers "when does this place close" questions. It matches three Italian phrasings, then takes
 * the first place selected by the base class, loads its details and reads today's closing time. It
 * either shows and speaks the time or returns a message for an unknown place, unknown hours or a
 * closed day.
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
 * The Class CloseAction.
 */
public class CloseAction extends BaseSelectPlaceAction 
{

	/** The close_srules. */
	private static final String[] close_srules = {"a che ora chiude {0}", "qual è * ora|ora di chiusura di {0}", "quando chiude {0}" };

	
	/**
	 * Instantiates a new close action.
	 */
	public CloseAction() {
		// The base class reads these rules in Verify, so they must be set before any command is
		// checked.
		rules = new Rules(close_srules);
	}

	@Override
	public String PerformAction() 
	{
			String s;
			if (list != null && !list.isEmpty())
			{
				final Place p = list.get(0);
				// Fetches details into the Place itself, which is what fills the timetables read
				// next.
				PlacesApi.obtainMoreInformation(Scout.getContext(),p);
				final Date now = new Date( System.currentTimeMillis() );
				final TimeTable[] timetables = p.getTimeTables();
				TimeTable timeTable = null;
				if( timetables == null )
				{
					s =	JarvisListView.EasyList.fastListPrintEnd("Mi spiace, " + Data.userTitle + ", ma il mio database non conosce questa informazione.");
				}	else
				{
					// Date.getDay() gives 0 for Sunday through 6 for Saturday, so the array is
					// indexed by weekday; a null entry for today is reported as closed.
					timeTable = timetables[now.getDay()];
					if( timeTable == null )
					{
						s =	JarvisListView.EasyList.fastListPrintEnd(luogo + " oggi sembra essere chiuso, " + Data.userTitle );
					}	else
					{
						// The closing time is split as four HHMM digits. "2130" is shown as
						// "21:30" and spoken "chiude alle 21 e 30"; "0900" is spoken "alle 9",
						// with the leading zero dropped and "00" minutes omitted.
						final String close = timeTable.getOpenTo();
						final String hh = close.substring(0 , 2 );
						final String mm = close.substring(2);
						String print = "Orario chiusura " + luogo + ": " + hh + ":" + mm;
						String read = hh;
						if( read.startsWith("0") ) read = read.substring(1);
						read = Data.userTitle + ", " + luogo + " oggi chiude alle " + read;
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
