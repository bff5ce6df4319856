package it.jellyfish.freebase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide methods to simple parse specific type of JSONOBject object obtained from freebase API
 */
public final class FreebaseParser {

	private FreebaseParser(){}
	
	/**
	 * Assume that the JSOnobject has this structure:<br>
	 * 'values':[<br>
	 * 	 {'value'=value}<br>
	 * ]<br>
	 * @param o the json object with the expected structure
	 * @return the value getted
	 */
	public static Float getValueFromFloat(JSONObject o){
		Float rv=null;
		
		try {
			double value=o.getJSONArray("values").getJSONObject(0).getDouble("value");
			// The double is narrowed to float, so large or very precise values lose digits.
			rv=(float)value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rv;
	}

	/**
	 * Assume that the JSOnobject has this structure:<br>
	 * 'values':[<br>
	 * 	 {'text':value}<br>
	 * 	]<br>
	 * @param o the json object with the expected structure
	 * @return the value getted
	 */
	public static String getValueFromObject(JSONObject o){
		String rv=null;
		
		try {
			// Any missing key or empty array is logged and gives null.
			String value=o.getJSONArray("values").getJSONObject(0).getString("text");
			rv=value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rv;
	}

	/**
	 * Read an array of JSOnObject ans get an array of parsed values<br>
	 * Assume that the JSOnobject has this structure:<br>
	 * [<br>
	 *	 {'text':value},<br>
	 *	 {'text':value}<br>
	 *	 ...<br>
	 *	 {'text':value}<br>
	 *	]<br>
	 * @param a the json array with the expected structure
	 * @return the value getted
	 */
	public static String[] getValuesFromArray(JSONArray a) {
		String[] rv=null;
		try{
			// One malformed element makes the whole result null, never a partial array. An empty
			// input gives an empty array.
			rv=new String[a.length()];
			for(int i=0;i<rv.length;i++)
				rv[i]=a.getJSONObject(i).getString("text");
		}
		catch(Exception e){
			e.printStackTrace();
			rv=null;
		}
		
		return rv;
	}

	/**
	 * Get the integer contained in a measure unit
	 * @param c freebase CVT structure which rappresent a measure unit
	 * @return the integer contained in the measure unit
	 */
	public static Integer getIntegerFromCompound(JSONObject c) {
		Integer rv=null;
		
		try
		{
			// Reads values[0].property["/measurement_unit/dated_integer/number"].values[0].value,
			// so only the first entry at each level counts.
			int value=c.getJSONArray("values").getJSONObject(0).getJSONObject("property").getJSONObject("/measurement_unit/dated_integer/number").getJSONArray("values").getJSONObject(0).getInt("value");
			rv=value;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return rv;
	}

	/**
	 * Get the date from a freebase datetime object
	 * @param o freebase datetime object
	 * @return the date contained in the object
	 */
	public static Date getDateFromDatetime(JSONObject o) {
		// A missing "text" yields null here. Date rejects null by throwing instead of returning
		// null.
		String dateS=FreebaseParser.getValueFromObject(o);
		return new Date(dateS);
	}

}
