package it.evec.jarvis.luoghiinteresse;

import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.utility.LuoghiInteresse;

/**
 * Route figures between two places of interest.
 */
public final class Engine {
	private static final String TAG = "LuoghiEngine";

	private Engine() {}

	/**
	 * Distance in meters between the two places (great circle, see Utility.getDistance). NaN when
	 * a place is missing or has no coordinates.
	 */
	public static double calculate(LuoghiInteresse.Luogo from, LuoghiInteresse.Luogo to) {
		if (from == null || to == null)
			return Double.NaN;
		double distance = Utility.getDistance(from.getLatitude(), from.getLongitude(),
				to.getLatitude(), to.getLongitude());
		Logger.d(TAG, from.getLabel() + " -> " + to.getLabel() + " (" + to.getTipoPercorso() + "): " + distance + "m");
		return distance;
	}
}
