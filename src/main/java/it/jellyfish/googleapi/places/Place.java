package it.jellyfish.googleapi.places;

import android.location.Location;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class that represents a generic place from the Google Places API
 * 
 */
public final class Place implements Serializable {
	private static final long serialVersionUID = -7043540227822353316L;
	
	/**
	 * False until PlacesApi.obtainMoreInformation has filled the detail fields; that method does
	 * nothing when this is already true.
	 */
	private boolean obtainedMore;
	private Location location;
	private String icon;
	private String id;
	private String name;
	/**
	 * Null when the search response had no rating.
	 */
	private Float rating;
	private PlacesApi.PlaceType[] types;
	private String vicinity;
	private String reference;
	/**
	 * The phone number, web site, open-now flag and time tables stay null until details are
	 * fetched. Any of them can stay null afterwards if the details response lacks them.
	 */
	private String phoneNumber;
	private String webSite;
	private Boolean openNow;
	/**
	 * Seven entries indexed by the "day" field; a day with no period is null.
	 */
	private TimeTable[] timeTables;

	/**
	 * Public constructor for Place
	 * 
	 * @param location
	 *            , the coordinates of the place
	 * @param icon
	 *            , the url to retrive a portrayal icon for the place
	 * @param id
	 *            , a human readable reference of the place
	 * @param name
	 *            , the name of the place
	 * @param rating
	 *            , a Google rating for the place
	 * @param types
	 *            , a list of PlaceTypes of the place
	 * @param vicinity
	 *            , the vicinity in which the place is located
	 */
	public Place(Location location, String icon, String id, String name, Float rating, PlacesApi.PlaceType[] types, String vicinity, String reference) {
		this.obtainedMore = false;
		this.location = location;
		this.icon = icon;
		this.id = id;
		this.name = name;
		this.rating = rating;
		this.types = types;
		this.vicinity = vicinity;
		this.reference = reference;
	}

	public Location getLocation() {
		return location;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Float getRating() {
		return rating;
	}

	public PlacesApi.PlaceType[] getTypes() {
		return types;
	}

	public String getVicinity() {
		return vicinity;
	}

	public String getReference() {
		return reference;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public Boolean getOpenNow() {
		return openNow;
	}

	public void setOpenNow(Boolean openNow) {
		this.openNow = openNow;
	}

	public TimeTable[] getTimeTables() {
		return timeTables;
	}

	public void setTimeTables(TimeTable[] timeTables) {
		this.timeTables = timeTables;
	}

	public boolean isObtainedMore() {
		return obtainedMore;
	}

	public void setObtainedMore(boolean obtainedMore) {
		this.obtainedMore = obtainedMore;
	}

	@Override
	public String toString() {
		// Detail fields are left out of this text.
		return "Place [location=" + location + ", icon=" + icon + ", id=" + id + ", name=" + name + ", rating=" + rating + ", types=" + Arrays.toString(types) + ", vicinity=" + vicinity + "]";
	}

}
