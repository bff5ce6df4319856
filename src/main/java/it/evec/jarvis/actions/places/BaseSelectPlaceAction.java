/*
 * Implements the shared flow for voice actions that ask about one named place, with subclasses
 * supplying the match rules and the answer. Verify matches the command against the subclass's
 * rules, normalizes the extracted place name and queries places near the current device position.
 * HasQuestion filters those results by name similarity and, when several remain, GetNextQuestion
 * shows and speaks them. Results then reduces the list to the user's choice. PerformAction in each
 * subclass answers from list.get(0), so the fields rules, luogo, loc and list carry state across
 * these calls.
 */
package it.evec.jarvis.actions.places;

import android.location.Location;

import it.evec.jarvis.Data;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.googleapi.places.Place;
import it.jellyfish.googleapi.places.PlacesApi;
import it.jellyfish.jarvis.utils.PositionManager;
import it.jellyfish.language.natural.Rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Class BaseSelectPlaceAction.
 */
public abstract class BaseSelectPlaceAction implements VerifyAction {

	/** The rules. */
	protected Rules rules;
	
	/** The luogo. */
	protected String luogo;
	
	/** The loc. */
	protected Location loc;
	
	/** The list. */
	protected List<Place> list;
	
	/**
	 * Returns true only when the rules match; on a match it also fills luogo, loc and list as side
	 * effects, and list may come back null or empty for PerformAction to handle.
	 */
	@Override
	public boolean Verify(final String[] cmd) {
		boolean res = false;
		if (rules.Verify(cmd)) {
				luogo = rules.getAttributes()[0];
				luogo = PlaceProxyAction.normalize(luogo);
				loc = PositionManager.get(Scout.getContext()).getCurrentLocation();
				list = PlacesApi.getPlaces(Scout.getContext() , loc, luogo,false,10);
				res = true;
			}

		return res;
	}

	@Override
	public boolean HasQuestion() {
		boolean doQuestion = false;
		// With zero or one result no question is needed and the list is left unfiltered, so a
		// single result goes straight to PerformAction.
		if (list == null || list.isEmpty() || list.size() == 1)
			return false;
		// rimappa i dati escludendo i risultati non pertinenti
		final String l = luogo.toLowerCase(Locale.ITALIAN);
		// Exact name matches are always kept, including duplicates; prefix or substring matches
		// are kept only if no kept place already has the same lowercase name. Example with luogo
		// "coop": "Coop" is exact, "Coop Centro" is a prefix match, "Ipercoop" is a substring
		// match and "Bar Roma" is dropped.
		final List<Place> tmp = new ArrayList<Place>();
		for (final Place p : list) {
			final String n = p.getName().toLowerCase(Locale.ITALIAN);
			if (n.compareTo(l) == 0) {
				// se il nome è uguale entra di diritto
				tmp.add(p);
			} else if (n.startsWith(l) || l.startsWith(n)) {
				// se il nome corrisponde parzialmente entra solo se non è già presente
				
				boolean ins = false;
				// The duplicate check only sees places kept so far, so the order of the results
				// decides which of two same-named partial matches survives.
				for (final Place c : tmp) {
					if (c.getName().toLowerCase(Locale.ITALIAN).compareTo(n) == 0) {
						ins = true;
						break;
					}
				}
				if (!ins)
					tmp.add(p);
				
			} else if (n.contains(l) || l.contains(n)) {
				// se il nome è plausibile entra solo se non è già presente
				
				boolean ins = false;
				for (final Place c : tmp) {
					if (c.getName().toLowerCase(Locale.ITALIAN).compareTo(n) == 0) {
						ins = true;
						break;
					}
				}
				if (!ins)
					tmp.add(p);
			}
		}
		// Filtering can leave one place, so no question is asked and that place is used, or none,
		// so PerformAction reports the place as not found.
		list = tmp;
		if (list != null && !list.isEmpty() && list.size()!=1)
			doQuestion = true;
		
		return doQuestion;
	}

	/**
	 * Builds a numbered list for the view and a spoken question joining the names with " o". For
	 * places "Coop" and "Conad" the question reads "<title>, intendeva  Coop o Conad?".
	 */
	@Override
	public String GetNextQuestion() {
		final StringBuffer s = new StringBuffer();
		final StringBuffer p = new StringBuffer();
		s.append("Luoghi trovati:");
		p.append(Data.userTitle + ", intendeva ");
		for (int i = 0; i < list.size(); i++) {
			final Place place = list.get(i);
			s.append("\n");
			s.append( (i + 1) + ") " +place.getName() );
			p.append(" "); 
			p.append(place.getName());
			if (i < list.size() - 1) {
				p.append(" o");
			}

		}
		Scout.getListView().addListElement(s.toString());
		return p.toString() + "?";
	}

	/**
	 * Names are lowercased in list order, so the index returned by GetChoosedFromList maps
	 * straight back into list. A match shrinks list to that one place; -1 leaves it unchanged, so
	 * PerformAction falls back to the first entry. The return value is always 0.
	 */
	@Override
	public int Results(final String[] cmd) {
		final String vett[] = new String[list.size()];
		
		int k = 0;
		for (final Place p : list) {
			vett[k] = p.getName().toLowerCase(Locale.ITALIAN);
			k++;
		}
		
		final int i = BasicAction.GetChoosedFromList(cmd, vett);
		
		if (i != -1) {
			final Place p = list.get(i);
			list.clear();
			list.add(p);
		}
		
		return 0;
	}

	@Override
	public void Abort() {

	}

	@Override
	public String Info() {
		return null;
	}

	@Override
	public String GetTitle() {
		return null;
	}

	@Override
	public String GetHelpDescription() {
		return null;
		}

	@Override
	public String GetLabel() {
		// Same label as PlaceNearAddress, which groups both under the places plugin.
		return "it.jellyfish.jarvis.plugin.PLACES";
	}

	/**
	 * Implementations answer for list.get(0), which after Results is the chosen place.
	 */
	@Override
	public abstract String PerformAction();
	
}
