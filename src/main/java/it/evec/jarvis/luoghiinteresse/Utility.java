/*
 * Turns a place name into a LuoghiInteresse.Luogo by calling the Google Maps geocoding web service
 * over HTTP and reading the first result's formatted address and coordinates; it also computes
 * great-circle distances. Each resolve method builds a request URL, reads the whole response body
 * into a string, shuts the client down and then parses the JSON. The two-argument form delegates
 * to resolveLuogoNear with no location. Each call opens and closes its own DefaultHttpClient, so
 * calls share no state, and the request runs synchronously on the caller's thread.
 */
package it.evec.jarvis.luoghiinteresse;

import android.location.Location;

import it.evec.jarvis.utility.LuoghiInteresse;
import it.jellyfish.jarvis.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class Utility {
	private Utility() {

	}

	public static LuoghiInteresse.Luogo resolveLuogo(String indirizzo, String nomePosto,
			LuoghiInteresse.TipoPercorso nomePercorso) throws JSONException {
		return resolveLuogoNear(indirizzo, nomePosto, nomePercorso, null);
	}

	/**
	 * Returns null for a null name. With a location, the search is biased to a box reaching 0.01
	 * degrees from it in each direction.
	 */
	public static LuoghiInteresse.Luogo resolveLuogoNear(String indirizzo, String nomePosto,
			LuoghiInteresse.TipoPercorso nomePercorso, Location loc) throws JSONException {
		if (nomePosto == null) {
			return null;
		}

		// Runs of whitespace become a single space, then the name is URL-encoded, so a space
		// becomes '+' and other reserved or non-ASCII characters are percent-encoded.
		String sanName = StringUtils.urlEncode(nomePosto);
		String uri = "http://maps.google.com/maps/api/geocode/json?address="
				+ sanName + "&sensor=false";

		if (loc != null) {
			double lat = loc.getLatitude();
			double lon = loc.getLongitude();
			String tmp = null;
			try {
				// For a location at 45.5, 9.2 the raw box is about "45.49,9.19|45.51,9.21"; the
				// comma and bar are then percent-encoded. If encoding throws, tmp stays null and
				// no bounds are added.
				tmp = URLEncoder.encode((lat - 0.01) + "," + (lon - 0.01) + "|"
						+ (lat + 0.01) + "," + (lon + 0.01), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			if (tmp != null)
				uri = uri + "&bounds=" + tmp;
		}
		HttpGet httpGet = new HttpGet(uri);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			int b;
			// The body is decoded as UTF-8, one char at a time.
			while ((b = reader.read()) != -1) {
				stringBuilder.append((char) b);
			}
			reader.close();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			// Runs whether or not the request succeeded, releasing the client's connections. A
			// failed request leaves the builder empty, so the JSONObject parse below throws
			// JSONException instead.
			client.getConnectionManager().shutdown();
		}
		JSONObject jsObject = new JSONObject(stringBuilder.toString());
		// Only the first match is used; an empty results array makes getJSONObject(0) throw
		// JSONException.
		JSONObject posto = jsObject.getJSONArray("results").getJSONObject(0);
		String address;
		address = posto.getString("formatted_address");
		posto = posto.getJSONObject("geometry");
		posto = posto.getJSONObject("location");
		double lat = posto.getDouble("lat");
		double lng = posto.getDouble("lng");

		LuoghiInteresse.Luogo luogo = new LuoghiInteresse.Luogo(address, indirizzo, lat, lng, nomePercorso);

		return luogo;
	}

	/**
	 * Sends the same request and parses the reply the same way as resolveLuogoNear, but without a
	 * null check or location bounds, and passes the place type on to the Luogo.
	 */
	public static LuoghiInteresse.Luogo resolveLuogo(String indirizzo, String nomePosto,
			LuoghiInteresse.TipoPercorso nomePercorso, LuoghiInteresse.TipoLuogo luogo)
			throws JSONException {
		String sanName = StringUtils.urlEncode(nomePosto);
		String uri = "http://maps.google.com/maps/api/geocode/json?address="
				+ sanName + "&sensor=false";
		HttpGet httpGet = new HttpGet(uri);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			int b;
			while ((b = reader.read()) != -1) {
				stringBuilder.append((char) b);
			}
			reader.close();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			client.getConnectionManager().shutdown();
		}

		JSONObject jsObject = new JSONObject(stringBuilder.toString());
		JSONObject posto = jsObject.getJSONArray("results").getJSONObject(0);
		String address;
		address = posto.getString("formatted_address");
		posto = posto.getJSONObject("geometry");
		posto = posto.getJSONObject("location");
		double lat = posto.getDouble("lat");
		double lng = posto.getDouble("lng");

		LuoghiInteresse.Luogo luogo2 = new LuoghiInteresse.Luogo(address, indirizzo, lat, lng, nomePercorso,
				luogo);

		return luogo2;
	}

	// Great-circle distance in meters between two points given in degrees
	public static double getDistance(double lat1, double lon1, double lat2,
			double lon2) {
		// Degrees per radian, written as a float literal and widened to double.
		double R = 57.29577951f;
		lat1 = lat1 / R;
		lon1 = lon1 / R;
		lat2 = lat2 / R;
		lon2 = lon2 / R;

		// Spherical law of cosines: the cos(lon) and sin(lon) products combine to
		// cos(lat1)cos(lat2)cos(lon1-lon2). Rounding can push the sum just above 1, where acos
		// returns NaN, so the sum is clamped. Example: (0,0) to (0,1) gives acos(cos 1°) =
		// 0.017453 rad, and multiplying by 6366000 gives about 111,107 m.
		double dist = 6366000 * Math.acos(Math.min(1.0, Math.cos(lat1) * Math.cos(lon1)
				* Math.cos(lat2) * Math.cos(lon2) + Math.cos(lat1)
				* Math.sin(lon1) * Math.cos(lat2) * Math.sin(lon2)
				+ Math.sin(lat1) * Math.sin(lat2)));

		return dist;

	}
}
