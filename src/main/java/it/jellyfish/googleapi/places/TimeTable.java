package it.jellyfish.googleapi.places;

/**
 * Opening hours of a place on one day, as the Places API gives them ("HHMM").
 */
public class TimeTable {
	private final String openFrom;
	private final String openTo;

	public TimeTable(String openFrom, String openTo) {
		this.openFrom = openFrom;
		this.openTo = openTo;
	}

	public String getOpenFrom() {
		return openFrom;
	}

	public String getOpenTo() {
		return openTo;
	}
}
