/*
 * Turns a spoken Italian number from 0 to 999 into an int. It finds the words for the hundreds,
 * tens and units digits and joins the three digits into a string.
 */
package it.evec.jarvis.utility;

public class NumberUtility {
	
	/**
	 * Each digit defaults to 0, and the three are concatenated and parsed, so leading zeros drop:
	 * trecentoquarantadue gives 3, 4 and 2, the text 342, and 342. Text with no number word gives
	 * 000, which is 0.
	 */
	public static int decodeNumber(String str_number) {
		// Hundreds are tested from nine down because cento occurs inside every longer hundreds
		// word such as trecento, so the bare cento test must come last.
		Integer horder_order = 0;
		//Gestisco soltanto fino a 3 cifre (centinaia)
		if(str_number.contains("novecento"))
			horder_order = 9;
		else if(str_number.contains("ottocento"))
			horder_order = 8;
		else if(str_number.contains("settecento"))
			horder_order = 7;
		else if(str_number.contains("seicento"))
			horder_order = 6;
		else if(str_number.contains("cinquecento"))
			horder_order = 5;
		else if(str_number.contains("quattrocento"))
			horder_order = 4;
		else if(str_number.contains("trecento"))
			horder_order = 3;
		else if(str_number.contains("duecento"))
			horder_order = 2;
		else if(str_number.contains("cento"))
			horder_order = 1;
		
		// Tens match by root without the final vowel, so elided forms such as ventuno or trentotto
		// are caught too.
		Integer middle_order = 0;
		if(str_number.contains("novant"))
			middle_order = 9;
		else if(str_number.contains("ottant"))
			middle_order = 8;
		else if(str_number.contains("settant"))
			middle_order = 7;
		else if(str_number.contains("sessant"))
			middle_order = 6;
		else if(str_number.contains("cinquant"))
			middle_order = 5;
		else if(str_number.contains("quarant"))
			middle_order = 4;
		else if(str_number.contains("trent"))
			middle_order = 3;
		else if(str_number.contains("vent"))
			middle_order = 2;
		else if(str_number.contains("dieci"))	{
			// Each teen from dieci to diciannove sets tens to 1 and returns at once with its own
			// units digit, skipping the units step: centododici gives 1, 1, 2 and returns 112.
			middle_order = 1;
			return Integer.parseInt(String.valueOf(horder_order) + String.valueOf(middle_order) + String.valueOf(0));
		}
		else if(str_number.contains("undici"))	{
			middle_order = 1;
			return Integer.parseInt(String.valueOf(horder_order) + String.valueOf(middle_order) + String.valueOf(1));
		}
		else if(str_number.contains("dodici"))	{
			middle_order = 1;
			return Integer.parseInt(String.valueOf(horder_order) + String.valueOf(middle_order) + String.valueOf(2));
		}
		else if(str_number.contains("tredici"))	{
			middle_order = 1;
			return Integer.parseInt(String.valueOf(horder_order) + String.valueOf(middle_order) + String.valueOf(3));
		}
		else if(str_number.contains("quattordici"))	{
			middle_order = 1;
			return Integer.parseInt(String.valueOf(horder_order) + String.valueOf(middle_order) + String.valueOf(4));
		}
		else if(str_number.contains("quindici"))	{
			middle_order = 1;
			return Integer.parseInt(String.valueOf(horder_order) + String.valueOf(middle_order) + String.valueOf(5));
		}		
		else if(str_number.contains("sedici"))	{
			middle_order = 1;
			return Integer.parseInt(String.valueOf(horder_order) + String.valueOf(middle_order) + String.valueOf(6));
		}		
		else if(str_number.contains("diciassette"))	{
			middle_order = 1;
			return Integer.parseInt(String.valueOf(horder_order) + String.valueOf(middle_order) + String.valueOf(7));
		}		
		else if(str_number.contains("diciotto"))	{
			middle_order = 1;
			return Integer.parseInt(String.valueOf(horder_order) + String.valueOf(middle_order) + String.valueOf(8));
		}
		else if(str_number.contains("diciannove"))	{
			middle_order = 1;
			return Integer.parseInt(String.valueOf(horder_order) + String.valueOf(middle_order) + String.valueOf(9));
		}
			
		//Tolgo centinaia e decine, cosi' "trenta" o "trecento" non vengono letti come unita'
		str_number = str_number.replaceFirst(".*cento", "").replaceFirst(".*(novant|ottant|settant|sessant|cinquant|quarant|trent|vent)[aei]?", "");
		// After stripping, trentadue leaves due, giving 2 and 32 rather than reading tre from
		// trenta. For ventuno the tens pattern removes only vent, since u is not a, e or i, which
		// leaves uno and 21.
		Integer lower_order = 0;
		if(str_number.contains("nove"))
			lower_order = 9;
		else if(str_number.contains("otto"))
			lower_order = 8;
		else if(str_number.contains("sette"))
			lower_order = 7;
		else if(str_number.contains("sei"))
			lower_order = 6;
		else if(str_number.contains("cinque"))
			lower_order = 5;
		else if(str_number.contains("quattro"))
			lower_order = 4;
		else if(str_number.contains("tre"))
			lower_order = 3;
		else if(str_number.contains("due"))
			lower_order = 2;
		else if(str_number.contains("uno"))
			lower_order = 1;
		
		// For cento alone, the stripping leaves an empty string, so units stay 0 and the result is
		// 100.
		return Integer.parseInt(String.valueOf(horder_order) + String.valueOf(middle_order) + String.valueOf(lower_order));
	}
}
