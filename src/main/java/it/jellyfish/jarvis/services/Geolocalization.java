package it.jellyfish.jarvis.services;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.net.Uri;

import java.util.Locale;

/**
 * This class provide informations about the current Geolocalization of the device
 * The returned objects (Location and Address) have the same structure that their classes
 */
public class Geolocalization {
	private static final String AUTHORITY="it.jellyfish.jarvis";
	private static final String GEOLOCATION_PATH="geo";
	private static final Uri GEOLOCATION_URI=Uri.parse("content://"+AUTHORITY+"/"+GEOLOCATION_PATH);
	private static final String PROJ_RESOLVE_ADDRESS="resolve_address";
	private static Geolocalization self;
	
	private Context context;
	
	
	private Geolocalization(Context context) {
		this.context=context;
	}
	/**
	 * Get the current Location
	 * @return the last location available
	 */
	public Location getLocation() {
		Location location=null;
		// The projection is null, so the provider sets the columns. The indexes below must match
		// its order: latitude, longitude, accuracy, time, altitude, speed.
		Cursor c=context.getContentResolver().query(GEOLOCATION_URI, null, null, null, null);
		if(c==null)
			return location;
		// An empty cursor means no location is known, and null is returned.
		if(c.getCount()==0){
			c.close();
		}else{
			c.moveToNext();
			location=new Location("JarvisAPI");
			location.setLatitude(c.getDouble(0));
			location.setLongitude(c.getDouble(1));
			location.setAccuracy(c.getFloat(2));
			location.setTime(c.getLong(3));
			location.setAltitude(c.getDouble(4));
			location.setSpeed(c.getFloat(5));
			c.close();
		}
		return location;
	}
	
	/**
	 * Get the Address form coordinates
	 * @param location the location to resolve
	 * @return the Address
	 */
	public Address getAddressFromLocation(Location location) {
		Address address=null;
		// The projection carries a command name and the coordinates, not column names. The
		// location must not be null, or getLatitude throws.
		String[] projection=new String[]{PROJ_RESOLVE_ADDRESS,String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude())};
		Cursor c=context.getContentResolver().query(GEOLOCATION_URI, projection, null, null, null);
		if(c==null)
			return address;
		if(c.getCount()==0){
			c.close();
			return address;
		}else{
			c.moveToNext();
			address=new Address(Locale.getDefault());
			address.setLatitude(c.getDouble(0));
			address.setLongitude(c.getDouble(1));
			address.setAdminArea(c.getString(2));
			address.setCountryCode(c.getString(3));
			address.setCountryName(c.getString(4));
			address.setFeatureName(c.getString(5));
			address.setLocality(c.getString(6));
			address.setPhone(c.getString(7));
			address.setPostalCode(c.getString(8));
			address.setPremises(c.getString(9));
			address.setSubAdminArea(c.getString(10));
			address.setSubLocality(c.getString(11));
			address.setSubThoroughfare(c.getString(12));
			address.setThoroughfare(c.getString(13));
			address.setUrl(c.getString(14));
			// Address lines are joined with "[[" by the provider
			String[] lines=c.getString(15).split("\\[\\[");
			for(int i=0;i<lines.length;i++)
				address.setAddressLine(i, lines[i]);
			c.close();
		}return address;
	}
	
	/**
	 * Get the current Address
	 * @return The Address, or null if the address couldn't be resolved
	 */
	public Address getAddress(){
		Location loc=getLocation();
		if(loc==null)
			return null;
		return getAddressFromLocation(loc);
	}
	public static Geolocalization get(Context context) {
		// The first Context passed in is kept and later ones are ignored.
		if(self==null)
			self=new Geolocalization(context);
		return self;
	}
}
