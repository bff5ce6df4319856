/*
 * Searches for a kind of place near a spoken location rather than near the device. Verify captures
 * the place type and the location text. HasQuestion resolves that text to coordinates through
 * ProcessLocation, asking the user again while it is missing or unresolved. PerformAction then
 * lists nearby matches and names the first as the nearest. Follow-up commands go through doMore,
 * which picks a result to call or navigate to, using moreStato to ask for a choice (SEL) or to act
 * on it (DO_IT) in the next PerformAction.
 */
package it.evec.jarvis.actions.places;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import it.evec.jarvis.Data;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.LuoghiInteresse;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.googleapi.places.Place;
import it.jellyfish.googleapi.places.PlacesApi;
import it.jellyfish.jarvis.utils.PositionManager;
import it.jellyfish.language.natural.Rules;

import java.util.List;

import org.json.JSONException;

/**
 * The Class PlaceNearAddress.
 */
public class PlaceNearAddress implements VerifyAction, MoreAction  {

	/** The srules. */
	private static final String[] srules = {
		"consigl|cerca|trova|scopri|individua|controlla {0} nelle vicinanze di {1}",
		"consigl|cerca|trova|scopri|individua|controlla {0} vicin|vicin {1}",
		"consigl|cerca|trova|scopri|individua|controlla {0} più vicin|vicin {1}",
		"consigl|cerca|trova|scopri|individua|controlla {0} in zona {1}",
		"consigl|cerca|trova|scopri|individua|controlla {0} nella zona {1}",
		"consigl|cerca|trova|scopri|individua|controlla {0} in via|corso {1}",
		"dov|qual è {0} più vicin|vicin {1}",
		"dov|qual è {0} vicin|vicin {1}",
		"dov|qual è {0} nelle vicinanze {1}",
		"dov|qual è {0} in zona {1}",
		"dov|qual è {0} nella zona {1}"	
	};
	
	/** The rules. */
	private Rules rules = new Rules(srules);
	
	/** The call rules. */
	private Rules callRules = new Rules(PlaceProxyAction.call);
	
	/** The goto rules. */
	private Rules gotoRules = new Rules(PlaceProxyAction.go_to);
	
	/** The is call. */
	private boolean isCall;
	
	/** The place name. */
	private String placeName;
	
	/** The list. */
	private List<Place> list;
	
	/** The index. */
	private int index;
	
	/** The more stato. */
	private MoreStato moreStato;
	
	/** The location. */
	private String location;
	
	/** The loc. */
	private Location loc;
	
	/** The address. */
	private String address;
	
	/** The stato. */
	private Stato stato;
	
	/**
	 * A new command resets moreStato to NO, so PerformAction runs a fresh search rather than
	 * acting on an earlier selection.
	 */
	@Override
	public boolean Verify(final String[] cmd) {
		boolean res = true;
		if( rules.Verify(cmd) )
		{
			moreStato = MoreStato.NO;;
			final String[] attr = rules.getAttributes();
			placeName = attr[0];
			location = attr[1];
		}	else res = false;
		return res;
	}	

	@Override
	public String PerformAction() 
	{
		String s;
		
		// DO_IT is reached only after doMore or Results set index to a valid position in the list
		// from the last search.
		if( moreStato == MoreStato.DO_IT )
		{
			final Place p = list.get(index);
			if( isCall )
			{
				final String number = p.getPhoneNumber();
				if( number == null || number.isEmpty() )
				{
					Scout.getListView().addListElement(p.getName() + " non dispone di un recapito telefonico.");
					return "Purtroppo, non dispongo di un recapito telefonico per " + p.getName() + "[";
				}
				Scout.getListView().addListElement("Inoltro la chiamata a " + p.getName());
				// ACTION_CALL dials directly; FLAG_ACTIVITY_NEW_TASK is required by Android when
				// starting an activity from a non-activity context.
				final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
				callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Scout.getContext().startActivity(callIntent);
				return "[";
			}	else
			{
				// Without coordinates no navigation starts and control continues into the search
				// below.
				if( p.getLocation() != null )
				{
					final Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+p.getLocation().getLatitude()+","+p.getLocation().getLongitude())); 
					navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Scout.getContext().startActivity(navigationIntent);
					Scout.getListView().addListElement("Avvio il navigatore verso " + p.getName());
					return "[";
				}
			}
		}
		
		// loc is set only when ProcessLocation resolves the location.
		if( loc == null )
		{
			Scout.getListView().addListElement("Impossibile individuare il luogo specificato.");
			s = "Mi spiace, " + Data.userTitle + ", ma non sono riuscito ad individuare il luogo da lei specificato.[";
		}
		else
		{
			// Replaces list, so any later doMore selection refers to these results.
			list = PlacesApi.getPlaces(Scout.getContext(), loc, placeName );
			if( list == null || list.isEmpty() )
			{
				s = JarvisListView.EasyList.fastListPrintEnd("Mi spiace, " + Data.userTitle + ", ma non ho trovato nessun luogo di interesse nelle vicinanze." );
			}	else
			{
				// The first result is spoken as the nearest one.
				PlaceProxyAction.printResult(loc,list);
				final Place p = list.get(0);
				s = Data.userTitle + ", ho fatto una ricerca usando la cloud della nimbus. Il posto più vicino è " + p.getName() + "[";
			}
		}
		return s;
	}

	/**
	 * A pending selection always asks. A known location text is resolved on every call, and the
	 * question is skipped once it resolves; with no location text at all, res stays true so the
	 * user is asked for one.
	 */
	@Override
	public boolean HasQuestion() {
		boolean res = true;
		if( moreStato == MoreStato.SEL ) return true;
		if( location != null )
		{
			ProcessLocation();
			if( stato != Stato.LOCATION_NOT_KNOW ) res = false;
		}
		return res;
	}

	@Override
	public String GetNextQuestion() {
		String s = null;
		if( moreStato == MoreStato.SEL )
		{
			Scout.getListView().addListElement( "Selezionare uno dei luoghi trovati per completare l'azione." );
			s = Data.userTitle + ", può specificare meglio il luogo?";
		}	else
		{
			if( location == null )
			{
				Scout.getListView().addListElement( "Inserire il luogo base di ricerca." );
				s = Data.userTitle + ", vicino a dove le devo cercare il luogo desiderato?";
			}	else if( stato == Stato.LOCATION_NOT_KNOW )
			{
				Scout.getListView().addListElement( "Indicare con più precisione il luogo di ricerca." );
				s = Data.userTitle + ", può indicare meglio la posizione da lei scelta?";
			}
		}
		return s;
	}

	/**
	 * In SEL the answer picks a result. Otherwise it becomes the location text: a new location is
	 * only stored and resolved at the next HasQuestion, while a retry for an unresolved one is
	 * resolved at once. Always returns 0.
	 */
	@Override
	public int Results(String[] cmd) 
	{
		if( moreStato == MoreStato.SEL )
		{
			index = PlaceProxyAction.inspectListId(list, cmd);
			if( index != -1 )
				moreStato = MoreStato.DO_IT;
		}	else
		{
			if( location == null )
				location = BasicAction.Merge(cmd);
			else if( stato == Stato.LOCATION_NOT_KNOW )
			{
				location = BasicAction.Merge(cmd);
				ProcessLocation();
			}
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
	public int GetIcon() {
		return 0;
	}

	@Override
	public String GetHelpDescription() {
		
		return null;
	}
	
	/**
	 * NO after a fresh command; SEL when a follow-up needs the user to pick a result; DO_IT once
	 * index identifies one.
	 */
	private enum MoreStato
	{
		NO,
		SEL,
		DO_IT,
	}
	
	/**
	 * Normalizes the location text, then resolves it. Example: "dalla stazione centrale" becomes
	 * "Stazione centrale". Known points of interest from LuoghiInteresse are tried first, then
	 * resolution near the device position. The outcome is recorded in stato, with loc and address
	 * set on success. The text must be non-empty because charAt(0) is read.
	 */
	private void ProcessLocation()
	{
		final String l[] = this.location.split("\\s+");
		
		// A one-word location is kept whole, even if it is one of the prepositions.
		if( l.length > 1 )
		{
			 final StringBuffer tmp = new StringBuffer();
			 
			 int start = 0;
			 
			 // scarta la preposizione iniziale
			 if( l[0].compareTo("a") == 0 || l[0].compareTo("da") == 0
					 || l[0].compareTo("dal") == 0
					 || l[0].compareTo("dalla") == 0
					 || l[0].compareTo("dagli") == 0
					 || l[0].compareTo("dallo") == 0
					 || l[0].compareTo("sul") == 0
					 || l[0].compareTo("al") == 0
					 || l[0].compareTo("in") == 0 )
				 start = 1;
			 
			 // Rejoining with single spaces also collapses any run of whitespace from the split.
			 for( int i = start ; i < l.length ; i++ )
			 {
				 tmp.append(l[i]);
				 if( i < l.length - 1 ) tmp.append(" ");
			 }
			 
			 this.location = tmp.toString();
		}
		
		this.location = Character.toUpperCase(this.location.charAt(0)) + this.location.substring(1);
		
		
		LuoghiInteresse.Luogo luogo = LuoghiInteresse.getLocation(this.location);
		if( luogo != null )
		{
			// Only latitude and longitude are needed; the provider name is left empty.
			loc = new Location( "" );
			loc.setLatitude(luogo.getLatitude());
			loc.setLongitude(luogo.getLongitude());
			address = luogo.getAddress();
			stato = Stato.PERFORM;
		}	else
		{
			try {
				// Falls back to the last known fix of the best provider, and passes false so that
				// disabled providers are considered too.
				Location myLoc = PositionManager.get(Scout.getContext()).getCurrentLocation();
				if( myLoc == null )
				{
					final LocationManager locationManager = (LocationManager) Scout.getContext().getSystemService(Context.LOCATION_SERVICE);
					final Criteria criteria = new Criteria();
					final String provider = locationManager.getBestProvider(criteria, false);
					myLoc = locationManager.getLastKnownLocation(provider);
				}
				// Resolves the text relative to myLoc; null means it could not be found, so the
				// user is asked again.
				luogo = it.evec.jarvis.luoghiinteresse.Utility.resolveLuogoNear("tmp", this.location, LuoghiInteresse.TipoPercorso.AUTO, myLoc );
				if( luogo == null )
				{
					stato = Stato.LOCATION_NOT_KNOW;
				}	else
				{
					loc = new Location( "" );
					loc.setLatitude(luogo.getLatitude());
					loc.setLongitude(luogo.getLongitude());
					address = luogo.getAddress();
					stato = Stato.PERFORM;
				}
			} catch (final JSONException e) {
				e.printStackTrace();
				stato = Stato.LOCATION_NOT_KNOW;
			}
			
		}

	}
	
	/** The Enum Stato. */
	private enum Stato
	{
		/** The LOCATION. */
		LOCATION,
		/** The LOCATION_NOT_KNOW. */
		LOCATION_NOT_KNOW,
		/** The PERFORM. */
		PERFORM
	}

	/**
	 * Handles follow-ups such as calling or navigating to a listed result, with call rules checked
	 * before go-to rules. The first attribute, split into words, identifies the result; without
	 * attributes the whole command is used. A match goes to DO_IT and no match goes to SEL so the
	 * user is asked. Returns false when neither rule set matches.
	 */
	@Override
	public boolean doMore(String[] cmd) {
		boolean res = true;
		System.err.println(cmd);
		if( callRules.Verify(cmd) )
		{
			isCall = true;
			final String p[] = callRules.getAttributes();
			String arg[] = cmd;
			if( p != null && p.length != 0 )
				arg = p[0].split("\\s+");
			index = PlaceProxyAction.inspectListId(list, arg);
			if( index != -1 )
				moreStato = MoreStato.DO_IT;
			else moreStato = MoreStato.SEL;
			System.err.println("beccata la chiamata");
		}	else 
			if( gotoRules.Verify(cmd) )
		{
			isCall = false;
			final String p[] = gotoRules.getAttributes();
			String arg[] = cmd;
			if( p != null && p.length != 0 )
				arg = p[0].split("\\s+");
			index = PlaceProxyAction.inspectListId(list, arg);
			if( index != -1 )
				moreStato = MoreStato.DO_IT;
			else moreStato = MoreStato.SEL;
		}	else res = false;
		return res;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.PLACES";
	}

}
