package it.jellyfish.parser.number;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItalianNumberParser extends NumberParser {

	private static HashMap<String, String> numbers = ItalianNumberParser.PopulateMap();

	@Override
	public Integer convertStringToNumber(final String text) {
		// Stays null when neither the digits nor the words parse. Plain digits are tried first.
		Integer integer = null;
		if (!text.contains("virgola")) {
			try {
				integer = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				final String numberText = this.getNumberString(text);

				try {
					integer = Integer.parseInt(numberText);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else {
			final String[] parts = text.split("virgola");
			String numberText = this.getNumberString(parts[0]);
			if (parts.length > 1) {
				numberText += "." + this.getNumberString(parts[1]);
			}
			try {
				integer = Integer.parseInt(numberText);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return integer;
	}

	@Override
	protected String getNumberString(String text) {
		// This rewrite means "trenta" no longer begins with the key "tre", which is why the map
		// spells these "trinta" and "trintuno".
		text = text.replaceAll("trent", "trint");
		String regex = "";
		// Reverse alphabetical order puts every key before its own prefixes ("undici" before "un").
		for (final String key : new java.util.TreeSet<String>(ItalianNumberParser.numbers.keySet()).descendingSet()) {
			regex += key + "|";
		}
		// Keys are plain letters, so joining them with | needs no quoting.
		final Pattern p = Pattern.compile(regex.substring(0, regex.length() - 1));
		final Matcher m = p.matcher(text);
		String result = "";
		// Keys are found left to right; text between them, such as spaces or "e", is skipped.
		while (m.find()) {
			final String token = text.substring(m.start(), m.end());
			final String value = ItalianNumberParser.numbers.get(token);

			// Example: "due miliardi" gives "2" followed by nine zeros.
			if (token.equals("miliardi") || token.equals("miliardo")) {
				result += "000000000";
			} else if (token.equals("mila") || token.equals("milioni") || token.equals("milione")) {
				// Only the zero count of the value is used ("1000" gives "000"). The last four or
				// fewer digits lose leading zeros and are shifted left by that count, so "duemila"
				// turns "2" into "2000".
				final String zeros = value.replaceAll("[^0]*", ""); //$NON-NLS-1$ //$NON-NLS-2$
				final String piece = ItalianNumberParser.lstrip(result.substring(ItalianNumberParser.max(0, result.length() - 4)), '0');
				result = result.substring(0, ItalianNumberParser.max(0, result.length() - piece.length() - zeros.length())) + piece + zeros;
			} else {
				if ("".equals(result)) {
					result = value;
				} else {
					final int length = value.length();
					final int non_zero_values = value.replace("0", "").length();
					// A multiplier after a non-zero digit keeps that digit and appends the value's
					// zeros: "tre" then "cento" gives "300".
					if ((token.equals("cento") || token.equals("milione") || token.equals("miliardo")) && result.charAt(result.length() - 1) != '0') {
						result = result.substring(0, ItalianNumberParser.max(0, result.length() - length)) + result.charAt(result.length() - 1) + value.replaceAll("[^0]*", ""); //$NON-NLS-1$ //$NON-NLS-2$

					} else {
						// An additive word's significant digits replace the trailing zeros of
						// result, e.g. "20" + "3" gives "23" and "100" + "20" gives "120". Result
						// must be at least as long as value, or substring throws.
						result = result.substring(0, result.length() - length) + ItalianNumberParser.rstrip(value, '0') + result.substring(ItalianNumberParser.max(0, result.length() - length + non_zero_values));
					}

				}
			}
		}

		return result;
	}

	private static HashMap<String, String> PopulateMap() {
		final HashMap<String, String> temp = new HashMap<String, String>();
		// Feminine ordinals map to the same digits as the cardinals.
		temp.put("prima", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("seconda", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("terza", "3"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("quarta", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("quinta", "5"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("sesta", "6"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("settima", "7"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("ottava", "8"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("nona", "9"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("decima", "10"); //$NON-NLS-1$ //$NON-NLS-2$

		temp.put("zero", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("uno", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("un", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("due", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("trinta", "30"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("tre", "3"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("quattro", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("cinque", "5"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("sei", "6"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("sette", "7"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("otto", "8"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("nove", "9"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("dieci", "10"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("undici", "11"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("dodici", "12"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("tredici", "13"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("quattordici", "14"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("quindici", "15"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("sedici", "16"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("diciassette", "17"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("diciotto", "18"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("diciannove", "19"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("venti", "20"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("ventuno", "21"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("trintuno", "31"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("quarantuno", "41"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("cinquantuno", "51"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("sessantuno", "61"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("settantuno", "71"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("ottantuno", "81"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("novantuno", "91"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("ventotto", "28"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("trintotto", "38"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("quarantotto", "48"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("cinquantotto", "58"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("sessantotto", "68"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("settantotto", "78"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("ottantotto", "88"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("novantotto", "98"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("quaranta", "40"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("cinquanta", "50"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("sessanta", "60"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("settanta", "70"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("ottanta", "80"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("novanta", "90"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("cento", "100"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("mille", "1000"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("mila", "1000"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("milione", "1000000"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("milioni", "1000000"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("miliardo", "1000000000"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.put("miliardi", "1000000000"); //$NON-NLS-1$ //$NON-NLS-2$
		return temp;
	}

}
