/*
 * Answers whether a named place is open right now. Five Italian phrasings are matched, then the
 * first place selected by the base class has its details fetched. Its open-now flag picks a yes,
 * no or unknown reply.
 */
package it.evec.jarvis.actions.places;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.googleapi.places.Place;
import it.jellyfish.googleapi.places.PlacesApi;
import it.jellyfish.language.natural.Rules;

/**
 * The Class OpenNowAction.
 */
public class OpenNowAction extends BaseSelectPlaceAction {


	/** The open_now_srules. */
	private static final String[] open_now_srules = {
		
		"è aperto|aperta ora {0}",
		"è aperto|aperta {0} ora",
		"è aperto|aperta {0}",
		"{0} è aperto|aperta ora",
		"{0} è aperto|aperta"
	
	};

	/**
	 * Instantiates a new open now action.
	 */
	public OpenNowAction() {
		// Used by the inherited Verify to recognise the command and extract the place name.
		rules = new Rules(open_now_srules);
	}

	@Override
	public String PerformAction() 
	{
		String s;
			if (list != null && !list.isEmpty())
			{
				final Place p = list.get(0);
				PlacesApi.obtainMoreInformation(Scout.getContext(),p);
				// Tri-state value: null means the details carry no open-now information and
				// produces an apology instead of a yes or no.
				final Boolean stato = p.getOpenNow();
				if( stato == null ) s = JarvisListView.EasyList.fastListPrintEnd("Mi spiace, " + Data.userTitle + ", ma il mio database non conosce questa informazione.");
				else
				{
					// Safe to unbox here because null was handled above.
					if( stato )
					{
						Scout.getListView().addListElement("Apertura negozio " + luogo + ": SI!");
						s =	"Se non erro, " + luogo + " è aperto.[";
					}	else
					{
						Scout.getListView().addListElement("Apertura " + luogo + ": no");
						s =	Data.userTitle + ", secondo la mia ricerca ora " + luogo + " è chiuso.[";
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
