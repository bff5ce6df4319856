/*
 * Answers "where am I" by reading the current location, turning it into an address and showing it
 * with a static map image. The spoken reply uses the address when one is found. Otherwise the list
 * shows the coordinates and the reply says that only the map position should be right.
 */
package it.evec.jarvis.actions.utility;

import android.graphics.Bitmap;
import android.location.Location;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.internet.Weather;
import it.evec.jarvis.actions.webRequests.WebRequest;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.utils.PositionManager;
import it.jellyfish.language.natural.Rules;

import java.text.DecimalFormat;
import java.util.HashMap;

public class DoveSono implements VerifyAction {

	private Rules rules;
	private static final String[] srules = {"* dove * sono|sei|siamo|trovo", "* dove mi trovo *", 
		"* attuale posizione|indirizzo *", "* posizione|indirizzo attuale *", "* dove ci troviamo *", "* la mia posizione", "posizione"};
	
	public DoveSono() {
		rules = new Rules(srules);
	}
	
	@Override
	public boolean Verify(String[] cmd) {
		return rules.Verify(cmd);
	}

	@Override
	public String PerformAction() {
		// When no location is available, the reply is an apology and no map is shown.
		Location loc = PositionManager.get(Scout.getContext()).getCurrentLocation();
		if(loc == null) {
			Scout.getListView().addListElement("Impossibile ottenere le informazioni geografiche.");
			return "Mi spiace, " + Data.userTitle + ", ma non riesco ad ottenere le informazioni.[";
		} else {
			String dire = null;
			String posto = Weather.resolveLocationWithAddress(Scout.getContext(), loc.getLatitude(), loc.getLongitude());
			// An empty address means the Geocoder found none.
			if(posto != null && posto.isEmpty()) posto = null;
			// dire keeps only a real address for the spoken reply, while posto may fall back to
			// coordinates for display.
			dire = posto;
			if(posto == null) {
				DecimalFormat df = new DecimalFormat();
				// Coordinates are shown with up to four fraction digits, so 45.464211 becomes
				// 45.4642, with separators following the default locale.
				df.setMaximumFractionDigits(4);
				posto = "Lat:" + df.format(loc.getLatitude()) + "; Lon:" + df.format(loc.getLongitude());
			}
			
			// If the map image cannot be fetched, only the place text is shown.
			Bitmap img = WebRequest.getImage(generateStaticGoogleMap(loc));
			if(img != null) {
				HashMap<Integer, String> text_mappa = new HashMap<Integer, String>();
				HashMap<Integer, Bitmap> img_mappa = new HashMap<Integer, Bitmap>();
				text_mappa.put(R.id.location, posto);
				img_mappa.put(R.id.mappa, img);
				// location_view gets the place text in R.id.location and the bitmap in R.id.mappa.
				Scout.getListView().addListElement(R.layout.location_view, text_mappa, null, null, img_mappa);
			} else {
				Scout.getListView().addListElement(posto);
			}
			if(dire == null) {
				return Data.userTitle + ", non sono riuscito a capire l'indirizzo, ma la posizione sulla mappa dovrebbe essere corretta.[";
			}
			return Data.userTitle + ", se non sbaglio, siamo a " + dire + "[";
		}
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
	public int Results(String[] cmd) {
		return 0;
	}

	@Override
	public void Abort() {

	}

	@Override
	public String Info() {
		return "recuperare l'attuale posizione geografica";
	}

	@Override
	public String GetTitle() {
		return "Dove sono?";
	}

	@Override
	public String GetHelpDescription() {
		return "Non sai dove sei? Ti sei perso? Niente di pi&ugrave; facile! Ti basta "
				+ "chiedere a Jarvis \"Dove siamo?\" e lui sar&agrave; in grado di dirtelo!";
	}
	
	private static final String template = "http://maps.googleapis.com/maps/api/staticmap?key=YOUR_API_KEY&sensor=true"
    		+ "&size=600x350&zoom=15&markers=color:red|";
    /**
     * Builds the map image URL by putting both the marker and the centre at the given
     * latitude,longitude, after the fixed size and zoom parameters.
     */
    public static String generateStaticGoogleMap(Location location) {
		return template + location.getLatitude()+","+location.getLongitude()
					+ "&center=" + location.getLatitude() + "," + location.getLongitude();
    }

	@Override
	public int GetIcon() {
		return R.drawable.compas;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.WHERE_I_AM";
	}
    
}
