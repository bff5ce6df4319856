package it.jellyfish.freebase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allow to simply get specific data from core types of freebase topic
 * @see Topic
 */
public class Freebase {
	
	/**
	 * Get the capital of a location topic
	 * @param t location topic
	 * @return the name of the capital
	 */
	public static String getCapital(Topic t){
		// null is returned when the topic lacks the property or the JSON shape differs.
		String rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/location/country/capital");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/location/country/capital");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			// Only the first value's text is taken.
			rv=FreebaseParser.getValueFromObject(o);
		}
		
		return rv;
	}

	/**
	 * Get the languages available in a location topic
	 * @param t	location topic
	 * @return the names of languages
	 */
	public static String[] getSpokenLanguages(Topic t) { //use get value array
		// null when the property or its "values" array is missing. An empty "values" gives an
		// empty array.
		String[] rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/location/country/official_language");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/location/country/official_language");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			JSONArray a=null;
			try {
				a=o.getJSONArray("values");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			rv=FreebaseParser.getValuesFromArray(a);
		}
		
		return rv;
	}
	
	/**
	 * Get the length of a river topic
	 * @param t river topic
	 * @return the length of the river
	 */
	public static Float getRiverLength(Topic t){
		Float rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/geography/river/length");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/geography/river/length");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			rv=FreebaseParser.getValueFromFloat(o);
		}
		
		return rv;
	}
	
	/**
	 * Get the population of a region topic
	 * @param t region topic
	 * @return the population of the region
	 */
	public static Integer getPopulation(Topic t){
		Integer rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/location/statistical_region/population");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/location/statistical_region/population");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			// Population is a compound value. Only its first dated entry is read.
			rv=FreebaseParser.getIntegerFromCompound(o);
		}
		
		return rv;
	}
	
	/**
	 * Get the author of a book topic
	 * @param t book topic
	 * @return the specific author name of that book
	 */
	public static String getAuthor(Topic t){
		String rv=null;
		
		// Only the first author is returned, even when the book lists several.
		JSONObject o=Topic.retriveTopic(t, "/book/written_work/author");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/book/written_work/author");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			rv=FreebaseParser.getValueFromObject(o);
		}
		
		return rv;
	}

	/**
	 * Get the height of a person
	 * @param t person topic
	 * @return the height of the person expressed in meters
	 */
	public static Float getHeight(Topic t){
		Float rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/people/person/height_meters");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/people/person/height_meters");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			rv=FreebaseParser.getValueFromFloat(o);
		}
		
		return rv;
	}
	
	/**
	 * Get the weight of a person
	 * @param t person topic
	 * @return the weight of the person expressed in kilogrammes
	 */
	public static Float getWeight(Topic t){
		Float rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/people/person/weight_kg");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/people/person/weight_kg");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			rv=FreebaseParser.getValueFromFloat(o);
		}
		
		return rv;
	}
	
	/**
	 * Get the date of birth of a person
	 * @param t person topic
	 * @return the date of birth of the person
	 */
	public static Date getBornDate(Topic t){
		Date rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/people/person/date_of_birth");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/people/person/date_of_birth");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			// The value text carries one, two or three date parts. Date keeps that precision.
			rv=FreebaseParser.getDateFromDatetime(o);
		}
		
		return rv;
	}
	
	/**
	 * Get the born location of a person
	 * @param t person topic
	 * @return the born location of the person
	 */
	public static String getBornLocation(Topic t){
		String rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/people/person/place_of_birth");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/people/person/place_of_birth");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			rv=FreebaseParser.getValueFromObject(o);
		}
		
		return rv;
	}
	
	/**
	 * Get the date of death of a person
	 * @param t person topic
	 * @return the date of death of the person
	 */
	public static Date getDeathDate(Topic t){
		Date rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/people/deceased_person/date_of_death");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/people/deceased_person/date_of_death");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			rv=FreebaseParser.getDateFromDatetime(o);
		}
		
		return rv;
	}
	
	/**
	 * Get the death location of a person
	 * @param t person topic
	 * @return the death location of the person
	 */
	public static String getDeathLocation(Topic t){
		String rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/people/deceased_person/place_of_death");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/people/deceased_person/place_of_death");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			rv=FreebaseParser.getValueFromObject(o);
		}
		
		return rv;
	}
	
	/**
	 * Get the nationality of a person
	 * @param t person topic
	 * @return The nationality of the person, represented as a simple string
	 */
	public static String getNationality(Topic t){
		String rv=null;
		
		// Only the first nationality is returned.
		JSONObject o=Topic.retriveTopic(t, "/people/person/nationality");
		
		if(o!=null){
			try {
				o=o.getJSONObject("/people/person/nationality");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			rv=FreebaseParser.getValueFromObject(o);
		}
		
		return rv;
	}
	
	/**
	 * Get the parents of a person
	 * @param t person topic
	 * @return the parents of the person, represented as a simple strings
	 */
	public static String[] getParents(Topic t) {
		String[] rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/people/person/parents");
		
		if(o!=null){
			JSONArray a=null;
			try {
				// A missing property or a missing "values" array both return null.
				a=o.getJSONObject("/people/person/parents").getJSONArray("values");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			rv=FreebaseParser.getValuesFromArray(a);
		}
		
		return rv;
	}
	
	/**
	 * Get the sons of a person
	 * @param t person topic
	 * @return the sons of the person, represented as a simple strings
	 */
	public static String[] getSons(Topic t){
		String[] rv=null;
		
		JSONObject o=Topic.retriveTopic(t, "/people/person/children");
		
		if(o!=null){
			JSONArray a=null;
			try {
				a=o.getJSONObject("/people/person/children").getJSONArray("values");
			} catch (JSONException e) {
				e.printStackTrace();
				return rv;
			}
			rv=FreebaseParser.getValuesFromArray(a);
		}
		
		return rv;
	}

}
