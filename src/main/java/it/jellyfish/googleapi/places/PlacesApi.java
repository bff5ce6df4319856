/*
 * Wraps the nearby-search, place-details and geocoding web services. getPlaces builds a
 * nearby-search request from a location and a keyword or type, parses at most limit results into
 * Place objects with parseJSON, and can enrich each one through obtainMoreInformation. Both URL
 * builders take the next entry from a list of API keys, using a counter kept in the default shared
 * preferences, so successive requests cycle through the keys. resolveLocation separately geocodes
 * a free-text address into an Address.
 */
package it.jellyfish.googleapi.places;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.preference.PreferenceManager;

import it.evec.jarvis.actions.webRequests.WebRequest;
import it.jellyfish.jarvis.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API for the Google Places REST service
 * 
 */
public class PlacesApi {
	private static final String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
	private static final String detailUrl = "https://maps.googleapis.com/maps/api/place/details/json";
	/**
	 * Each entry already carries the "?key=" prefix, so it must directly follow the endpoint path
	 * when the URL is built.
	 */
	private static final String[] keys = { "?key=YOUR_PLACES_API_KEY_1", "?key=YOUR_PLACES_API_KEY_2", "?key=YOUR_PLACES_API_KEY_3",
			"?key=YOUR_PLACES_API_KEY_4", "?key=YOUR_PLACES_API_KEY_5", "?key=YOUR_PLACES_API_KEY_6", "?key=YOUR_PLACES_API_KEY_7",
			"?key=YOUR_PLACES_API_KEY_8", "?key=YOUR_PLACES_API_KEY_9", "?key=YOUR_PLACES_API_KEY_10",
			"?key=YOUR_PLACES_API_KEY_11", "?key=YOUR_PLACES_API_KEY_12", "?key=YOUR_PLACES_API_KEY_13" };

	private static String generateBaseUrl(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// The stored value is the index used last; the default of -1 makes the first call use
		// index 0. With 13 keys, a stored 12 becomes 13 and wraps to 0. This counter is shared
		// with generateDetailUrl, so both kinds of request advance the same rotation.
		int val = sharedPrefs.getInt("APPKEY_PLACES", -1);
		val++;
		if (val == keys.length) {
			val = 0;
		}
		editor.putInt("APPKEY_PLACES", val);
		// apply writes the new index asynchronously, so the next call in the same process already
		// reads it from memory.
		editor.apply();

		return url + keys[val] + "&sensor=true";
	}
	
	private static String generateDetailUrl(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// Same rotation as generateBaseUrl, on the same preference entry.
		int val = sharedPrefs.getInt("APPKEY_PLACES", -1);
		val++;
		if (val == keys.length) {
			val = 0;
		}
		editor.putInt("APPKEY_PLACES", val);
		editor.apply();

		return detailUrl + keys[val] + "&sensor=true";
	}
	
	/**
	 * The main method of the interface, used to find local places from the Google database
	 * 
	 * @param location
	 *            , the coordinates to use as a reference for the search
	 * @param keyword
	 *            , a string to further specify the search query
	 * @param moreInfo
	 *            , whether to retrive more information or not
	 * @param limit
	 *            , the maximum number of results to return
	 * @return a List of Places specified by the individual search parameters
	 */
	public static List<Place> getPlaces(Context context, Location location, String keyword, boolean moreInfo, int limit) {
		return PlacesApi.getPlaces(context, location, keyword, null, moreInfo, limit);
	}
	
	/**
	 * The main method of the interface, used to find local places from the Google database
	 * @param context 
	 * 
	 * @param location
	 *            , the coordinates to use as a reference for the search
	 * @param keyword
	 *            , a string to further specify the search query
	 * @return a List of Places specified by the individual search parameters
	 */
	public static List<Place> getPlaces(Context context, Location location, String keyword) {
		// Defaults: no detail requests, at most 9 results.
		return PlacesApi.getPlaces(context, location, keyword, false, 9);
	}
	
	public static List<Place> getPlaces(Context context, Location location, String keyword, String keyType, boolean moreInfo, int limit) {
		// At least one of keyword or keyType is needed to form a query.
		if (keyword == null && keyType == null) {
			return null;
		}

		if (location == null) {
			return null;
		}
		
		if (keyword != null) {
			// Strips one leading Italian article or quantifier, so "una pizzeria" becomes
			// "pizzeria". Only the first matching branch applies. The last three use replace,
			// which removes every occurrence of the word, not just the leading one.
			if(keyword.startsWith("una ")) keyword = keyword.substring(4);
			else if(keyword.startsWith("uno ")) keyword = keyword.substring(4);
			else if(keyword.startsWith("un ")) keyword = keyword.substring(3);
			else if(keyword.startsWith("qualche ")) keyword = keyword.replace("qualche ", "");
			else if(keyword.startsWith("qualcuna ")) keyword = keyword.replace("qualcuna ", "");
			else if(keyword.startsWith("delle ")) keyword = keyword.replace("delle ", "");
		}

		String response;
		String requrl = generateBaseUrl(context);
		requrl += "&language=it";
		requrl += "&location=" + location.getLatitude() + "," + location.getLongitude();
		// Results come ordered by distance from the given location.
		requrl += "&rankby=distance";
		// Runs of whitespace become '+'; no other characters in the keyword are encoded.
		if (keyword != null) requrl += "&keyword=" + keyword.replaceAll("\\s+", "+");
		if (keyType != null) {
			try {
				// If encoding fails, the types parameter is left out and the request goes ahead
				// without it.
				requrl += "&types=" + URLEncoder.encode(keyType, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		response = WebRequest.performGetRequest(requrl);

		if (response == null) {
			return null;
		}

		List<Place> places = null;
		try {
			JSONObject json = new JSONObject(response);
			JSONArray array = json.getJSONArray("results");

			// A negative limit makes the ArrayList constructor throw, which the catch below turns
			// into a null result.
			int l = Math.min(limit, array.length());
			places = new ArrayList<Place>(l);

			for (int i = 0; i < l; i++) {
				Place p = PlacesApi.parseJSON(array.getJSONObject(i));
				places.add(p);
			}

			// One detail request per place, made one after another, each taking the next key in
			// the rotation.
			if (moreInfo) {
				for (int i = 0; i < l; i++) {
					obtainMoreInformation(context, places.get(i));
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			places = null;
		}

		return places;
	}

	private static Place parseJSON(JSONObject obj) {
		Location loc = null;
		// Without a usable geometry the place keeps a null location.
		if (obj.has("geometry")) {
			try {
				JSONObject location = obj.getJSONObject("geometry").getJSONObject("location");
				loc = new Location("GoogleAPI");
				loc.setLatitude(location.getDouble("lat"));
				loc.setLongitude(location.getDouble("lng"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String icon = PlacesApi.getString(obj, "icon");
		String id = PlacesApi.getString(obj, "id");
		String name = PlacesApi.getString(obj, "name");
		String reference = PlacesApi.getString(obj, "reference");
		String vicinity = PlacesApi.getString(obj, "vicinity");
		
		Float rating = null;
		try {
			// A missing rating stays null instead of defaulting to zero.
			rating = (float) obj.getDouble("rating");
		} catch (JSONException e) {
		}
		
		PlaceType[] types = null;
		try {
			types = PlacesApi.parseTypes(obj.getJSONArray("types"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Place place = new Place(loc, icon, id, name, rating, types, vicinity, reference);

		return place;
	}

	private static String getString(JSONObject o, String s) {
		// Returns null when the key is absent or its value cannot be read as a string.
		String res = null;
		try {
			res = o.getString(s);
		} catch (JSONException e) {
		}
		return res;
	}
	
	public static void obtainMoreInformation(Context context, Place p) {
		// Already enriched places are skipped. On a failed request or a missing "result", the flag
		// stays false, so a later call retries.
		if (p.isObtainedMore()) {
			return;
		}
		
		String response;
		String requrl = generateDetailUrl(context);
		requrl += "&reference=" + p.getReference() + "&sensor=true";

		response = WebRequest.performGetRequest(requrl);

		if (response == null) {
			return;
		}

		JSONObject result = null;
		try {
			JSONObject json = new JSONObject(response);
			result = json.getJSONObject("result");
		} catch (JSONException e1) {
			return;
		}
		
		p.setPhoneNumber(PlacesApi.getString(result, "formatted_phone_number"));
		p.setWebSite(PlacesApi.getString(result, "website"));
		// Opening hours are optional. open_now and periods are parsed in separate try blocks, so
		// one failing still lets the other be set.
		if (result.has("opening_hours")) {
			try {
				p.setOpenNow(result.getJSONObject("opening_hours").getBoolean("open_now"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				p.setTimeTables(PlacesApi.parseTimeTable(result.getJSONObject("opening_hours").getJSONArray("periods")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
				
		// The flag is set even when the phone, website or hours were absent in the response.
		p.setObtainedMore(true);
	}
	
	private static TimeTable[] parseTimeTable(JSONArray periods) {
		if (periods == null || periods.length() == 0) {
			return null;
		}
		
		TimeTable[] tables = null;
		try {
			// one entry per day of the week, indexed by the "day" field
			tables = new TimeTable[7];
			// Each period fills the slot of its opening day, indexed 0 to 6. A period
			// {open:{day:1,time:"0900"},close:{time:"1800"}} sets tables[1] to
			// TimeTable("0900","1800"). A later period for the same day overwrites an earlier one,
			// and days with no period stay null.
			for (int i = 0; i < periods.length(); i++) {
				JSONObject obj = periods.getJSONObject(i);
				JSONObject jopen = obj.getJSONObject("open");
				JSONObject jclose = obj.getJSONObject("close");
				
				String open = jopen.getString("time");
				String close = jclose.getString("time");
				
				tables[jopen.getInt("day")] = new TimeTable(open, close);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A period without "close", or a day outside 0 to 6, throws and drops the whole table.
			tables = null;
		}
		
		return tables;
	}

	private static PlaceType[] parseTypes(JSONArray jsonArray) {
		// TODO fare parsing
		return null;
	}
	
	public static Address resolveLocation(String address) {

		String sanAddress = StringUtils.urlEncode(address);
		HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + sanAddress + "&sensor=false");
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			try {
				InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
				int b;
				// Reads the UTF-8 response one character at a time. Network errors are swallowed
				// below and leave the builder empty, which makes the JSON parse fail.
				while ((b = reader.read()) != -1) {
					stringBuilder.append((char) b);
				}
			} finally {
				stream.close();
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			// Shutting down the connection manager in finally releases the client on every path,
			// including errors.
			client.getConnectionManager().shutdown();
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(stringBuilder.toString());
		} catch (Exception e) {
		}
		
		JSONObject posto = null;
		try {
			// Only the first geocoding match is used. Each following step sits in its own try
			// block, so a failure leaves its field null instead of aborting.
			posto = jsonObject.getJSONArray("results").getJSONObject(0);
		} catch (Exception e) {
		}

		String formattedAddress = null;
		try {
			formattedAddress = posto.getString("formatted_address");
		} catch (Exception e) {
		}
		
		JSONObject tmp = null;
		try {
			tmp = posto.getJSONObject("geometry").getJSONObject("location");
		} catch (Exception e) {
		}
		
		// An Address is always returned. After a failure it may have a null address line and no
		// coordinates set.
		Address a = new Address(Locale.ITALIAN);
		a.setAddressLine(0, formattedAddress);
		try {
			a.setLatitude(tmp.getDouble("lat"));
			a.setLongitude(tmp.getDouble("lng"));
		} catch (Exception e) {
		}
		return a;
	}

	// TODO finire questa cosa dei tipi
	public enum PlaceType {
		UNKNOW, RISTORANTE, PIZZERIA, ALBERGO, BAR;
	}

}
