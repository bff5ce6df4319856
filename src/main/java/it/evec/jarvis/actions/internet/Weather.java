/*
 * Answers spoken Italian weather questions by fetching a JSON forecast for a named place or for
 * the device position. Verify, Results and doMore set the shared fields tempo (what was asked),
 * quando (which day) and location, and PerformAction reads them, so one of those calls must come
 * before PerformAction. PerformAction requests the forecast through getInfo and maps the service's
 * weather code to a condition through codeMap. It then adds a card to the Scout list view and
 * returns a spoken reply. HasQuestion, GetNextQuestion and Results ask the user for a place when
 * none was named and no position is available.
 */
package it.evec.jarvis.actions.internet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.SparseArray;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.webRequests.WebRequest;
import it.evec.jarvis.utility.Time;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.googleapi.places.PlacesApi;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.WeatherUI;
import it.jellyfish.jarvis.utils.PositionManager;
import it.jellyfish.language.natural.Rules;
import it.jellyfish.jarvis.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance keeps state between calls: doMore compares a follow-up against the previous
 * location and quando, and falls back to them.
 */
public class Weather implements VerifyAction, MoreAction {

	/**
	 * The place or the "lat,lon" pair is appended to this URL, then "&num_of_days=" with the day
	 * count chosen in getInfo.
	 */
	private static final String site_url = "http://api.example/weather/index.php?q=";

	private int icon_id;

	/**
	 * Kinds of question, detected by HasWeatherInfo. The forecast conditions in codeMap use only
	 * SOLE, NUVOLE, NEBBIA, PIOGGIA, NEVE, GRANDINE and TEMPORALE, so a question kind and a
	 * forecast condition can be compared directly.
	 */
	private enum Tempo {
		TEMPO, CALDO, FREDDO, TEMP, PIOGGIA, SOLE, NUVOLE, VENTO, NEVE, GRANDINE, TEMPORALE, NEBBIA
	};

	/**
	 * Question kind from the last HasWeatherInfo match; PerformAction uses it to choose between a
	 * temperature reply, a wind reply, a plain description and a yes/no answer.
	 */
	private Tempo tempo;

	private Time.Quando2 quando;
	/**
	 * Days from today to a named weekday, or -1 when the day comes from quando.quando instead
	 * (today, tomorrow, the day after).
	 */
	private int num_giorni;

	/**
	 * Null means "use the device position". getInfo overwrites it with the first address line when
	 * the name resolves through PlacesApi.
	 */
	private String location = null;
	
	/**
	 * View id to text for the weather card; rebuilt on each PerformAction and generateMsgHeader
	 * call.
	 */
	private HashMap<Integer, String> textMap;

	/**
	 * Static, so every instance shares the coordinates of the most recent position-based lookup in
	 * getInfo; resolveLocation later turns them into a place name.
	 */
	private static double latitudine;
	private static double longitudine;

	/**
	 * Rules 0 and 1 mean fine weather and become SOLE; rules 2 and 3 mean bad weather and become
	 * PIOGGIA in HasWeatherInfo.
	 */
	private static final String[] srules = new String[] {
			"* bella giornata *", "* fa|è|sar bello *",
			"* brutta giornata *", "* fa|è|sar brutto *" };

	/**
	 * Indirect questions: the umbrella rules (0, 1) become PIOGGIA and the swimsuit rule (2)
	 * becomes CALDO.
	 */
	private static final String[] srules_simpa = new String[] {
			"* serv|consigl * ombrello *", "* devo prendere * ombrello *",
			"* mett|serv il costume *" };

	/**
	 * Time and weather words dropped before getLocation reads the rest of the command as a place
	 * name.
	 */
	String[] words_to_remove = { "oggi", "domani", "dopo", "dopodomani",
			"ieri", "meteo", "tempo", "caldo", "freddo",
			"gradi", "temperatura", "sole", "piove", "piover\\u00E0",
			"pioveva", "pioggia", "nuvoloso", "coperto",
			"nevica", "grandina", "grandine", "temporale", "vento" };

	private Rules rules = new Rules(srules);
	private Rules rules_simpa = new Rules(srules_simpa);

	// Weather codes returned by the forecast service, mapped to a condition and a spoken description
	private static SparseArray<Info> codeMap = new SparseArray<Info>();

	static {
		codeMap.put(113, new Info(Tempo.SOLE, "è previsto un tempo soleggiato"));
		codeMap.put(116, new Info(Tempo.NUVOLE, "è prevista qualche nuvola"));
		codeMap.put(119, new Info(Tempo.NUVOLE, "è previsto un cielo nuvoloso"));
		codeMap.put(122, new Info(Tempo.NUVOLE, "è previsto un cielo coperto"));
		codeMap.put(143, new Info(Tempo.NEBBIA, "è prevista della nebbia"));
		codeMap.put(176, new Info(Tempo.PIOGGIA,
				"sono possibili dei fenomeni locali piovosi"));
		codeMap.put(179, new Info(Tempo.NEVE,
				"sono possibili dei fenomeni locali nevosi"));
		codeMap.put(182, new Info(Tempo.NEVE,
				"sono possibili dei fenomeni locali di nevischio"));
		codeMap.put(185, new Info(Tempo.GRANDINE,
				"sono possibili dei fenomeni locali di pioggia ghiacciata"));
		codeMap.put(200,
				new Info(Tempo.TEMPORALE, "sono possibili dei temporali locali"));
		codeMap.put(227, new Info(Tempo.NEVE, "è prevista una nevicata con vento"));
		codeMap.put(230, new Info(Tempo.NEVE,
				"è prevista una bufera di neve. Le consiglierei di non uscire di casa"));
		codeMap.put(248, new Info(Tempo.NEBBIA, "è prevista molta nebbia"));
		codeMap.put(260, new Info(Tempo.NEBBIA, "è prevista nebbia gelata"));
		codeMap.put(263, new Info(Tempo.PIOGGIA,
				"sono possibili delle pioviggini deboli sparse"));
		codeMap.put(266, new Info(Tempo.PIOGGIA, "è prevista pioggia leggera"));
		codeMap.put(281, new Info(Tempo.PIOGGIA,
				"è prevista pioggia leggera gelata"));
		codeMap.put(284, new Info(Tempo.PIOGGIA,
				"è prevista pioviggine ghiacciata abbondante"));
		codeMap.put(293, new Info(Tempo.PIOGGIA,
				"sono possibili piogge localmente deboli"));
		codeMap.put(296, new Info(Tempo.PIOGGIA, "è prevista pioggia debole"));
		codeMap.put(299, new Info(Tempo.PIOGGIA,
				"è prevista pioggia moderata a tratti"));
		codeMap.put(302, new Info(Tempo.PIOGGIA, "è prevista pioggia moderata"));
		codeMap.put(305, new Info(Tempo.PIOGGIA,
				"sono previste piogge abbondanti a tratti"));
		codeMap.put(
				308,
				new Info(Tempo.PIOGGIA,
						"è prevista pioggia abbondante. Le consiglio di prendere l'ombrello"));
		codeMap.put(311, new Info(Tempo.GRANDINE,
				"è prevista una pioggia ghiacciata debole"));
		codeMap.put(314, new Info(Tempo.GRANDINE,
				"è prevista una forte grandinata"));
		codeMap.put(317, new Info(Tempo.NEVE, "è previsto un nevischio lieve"));
		codeMap.put(320, new Info(Tempo.NEVE,
				"è previsto un nevischio moderato o abbondante"));
		codeMap.put(323, new Info(Tempo.NEVE,
				"è prevista una nevicata localmente leggera"));
		codeMap.put(326, new Info(Tempo.NEVE, "è prevista una leggera nevicata"));
		codeMap.put(329, new Info(Tempo.NEVE,
				"è prevista una nevicata localmente moderata"));
		codeMap.put(332, new Info(Tempo.NEVE, "è prevista una nevicata moderata"));
		codeMap.put(335, new Info(Tempo.NEVE,
				"sono previste nevicate localmente abbondanti"));
		codeMap.put(338, new Info(Tempo.NEVE, "sono previste nevicate abbondanti"));
		codeMap.put(350, new Info(Tempo.GRANDINE, "è prevista una grandinata"));
		codeMap.put(353, new Info(Tempo.PIOGGIA,
				"sono previsti rovesci piovosi leggeri"));
		codeMap.put(356, new Info(Tempo.PIOGGIA,
				"sono previsti rovesci piovosi moderati o intensi"));
		codeMap.put(359, new Info(Tempo.PIOGGIA,
				"sono previsti rovesci piovosi temporaleschi. Le consiglio di non uscire di casa"));
		codeMap.put(362, new Info(Tempo.NEVE,
				"sono previsti leggeri rovesci di nevischio"));
		codeMap.put(365, new Info(Tempo.NEVE,
				"sono previsti dei rovesci di nevischio moderati o intensi"));
		codeMap.put(368, new Info(Tempo.NEVE, "sono previsti lievi rovesci di neve"));
		codeMap.put(371, new Info(Tempo.NEVE,
				"sono previsti rovesci di neve moderati o intensi"));
		codeMap.put(374, new Info(Tempo.GRANDINE,
				"sono previsti leggeri rovesci di grandine"));
		codeMap.put(377, new Info(Tempo.GRANDINE,
				"sono previsti rovesci moderati o intensi di grandine"));
		codeMap.put(386, new Info(Tempo.PIOGGIA,
				"è prevista una pioggia leggera irregolarmente diffusa con tuoni"));
		codeMap.put(
				389,
				new Info(Tempo.TEMPORALE,
						"è previsto un temporale molto forte. Le consiglio di non uscire di casa"));
		codeMap.put(392, new Info(Tempo.NEVE,
				"è prevista neve leggera irregolarmente diffusa con tuoni"));
		codeMap.put(395, new Info(Tempo.NEVE,
				"è prevista neve moderata o intensa con tuoni"));
	}

	/**
	 * Returns false without touching quando or location when no weather word or rule matches. On a
	 * match, tempo is set as a side effect of HasWeatherInfo.
	 */
	@Override
	public boolean Verify(String[] cmd) {

		if (!HasWeatherInfo(cmd))
			return false;

		quando = Time.CheckTimeInfo(cmd);
		location = getLocation(cmd);

		return true;
	}

	/**
	 * Builds the reply in three steps: choose the day, fetch and parse the JSON for that day, then
	 * render a card and phrase the answer for the question kind. Every JSON or parse error lands
	 * in the final catch, which shows a generic failure.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	public String PerformAction() {

		// Reset on every call so a weekday from an earlier question cannot carry over.
		num_giorni = -1;
		String msg = null;

		if (quando.giorno != Time.GiornoSettimana.NESSUNO) {
			num_giorni = Time.dayFromNowToWeekDay(quando.giorno, quando.prossimo);
			// A weekday that is today gives 0, which is turned into -1 so the current-conditions
			// path below answers it.
			if (num_giorni == 0)
				num_giorni = -1;
			// Only up to five days ahead is accepted; for example 6 is rejected before any request
			// is made.
			if (num_giorni > 5) {
				Scout.getListView().addListElement(
						"Previsioni non attendibili per questa data.");
				return "Mi spiace, non esistono ancora previsioni attendibili per questa data.[";
			}
			System.out.println(num_giorni);
		} else if (quando.quando == Time.Quando.IERI) {
			Scout.getListView().addListElement(
					"Impossibile ottenere le informazioni metereologiche di ieri.");
			return "Mi spiace, ma non ricordo le condizioni metereologiche di ieri.[";
		}

		String tmp = getInfo(quando.quando, location, num_giorni);

		// getInfo returns "" when there is no position and no place, so a missing location ends
		// here.
		if (tmp == null || tmp.isEmpty()) {
			Scout.getListView().addListElement("Impossibile ottenere le informazioni.");
			return "Scusi " + Data.userTitle
					+ ", non riesco ad ottenere le informazioni.[";
		}

		Info weather = null;
		String temp = null;
		String vento = null;
		String umidita = null;

		boolean now_flag = false;

		Date date = null;

		try {

			JSONObject data_obj = new JSONObject(tmp);

			if (num_giorni != -1) {

				JSONArray futuro = data_obj.getJSONObject("data").getJSONArray(
						"weather");

				// The "weather" array is read with index num_giorni - 1: asking on one day for the
				// weekday two days later gives num_giorni 2, which reads element 1.
				JSONObject t = futuro.getJSONObject(num_giorni - 1);

				weather = codeMap.get(t.getInt("weatherCode"));
				temp = t.getString("tempMinC") + " - " + t.getString("tempMaxC")
						+ "° C";

				vento = t.getString("windspeedKmph") + " km/h";
				// With num_giorni at most 5 the product is at most 432,000,000 milliseconds, which
				// fits in an int.
				long offset = num_giorni * 24 * 60 * 60 * 1000;
				date = new Date(System.currentTimeMillis() + offset);

			} else if (quando.quando == Time.Quando.OGGI) {

				// Only the current-conditions path provides humidity; umidita stays null on every
				// forecast path.
				now_flag = true;

				JSONArray now = data_obj.getJSONObject("data").getJSONArray(
						"current_condition");

				JSONObject t = now.getJSONObject(0);

				weather = codeMap.get(t.getInt("weatherCode"));
				temp = t.getString("temp_C") + "° C";
				vento = t.getString("windspeedKmph") + " km/h";

				umidita = t.getString("humidity") + "%";
				date = new Date();

			} else {

				JSONArray futuro = data_obj.getJSONObject("data").getJSONArray(
						"weather");

				JSONObject t = null;

				// Tomorrow reads element 0 and any other quando (the day after) reads element 1,
				// matching the 1 or 2 days requested by getInfo.
				if (quando.quando == Time.Quando.DOMANI) {
					t = futuro.getJSONObject(0);
					date = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
				} else {
					t = futuro.getJSONObject(1);
					date = new Date(System.currentTimeMillis() + 2 * 24 * 60 * 60
							* 1000);
				}

				weather = codeMap.get(t.getInt("weatherCode"));
				temp = t.getString("tempMinC") + " - " + t.getString("tempMaxC")
						+ "° C";

				vento = t.getString("windspeedKmph") + " km/h";

			}

			// A weather code that is not in codeMap gives null and is reported as not understood,
			// not as a fetch failure.
			if (weather == null) {
				msg = "Scusi " + Data.userTitle
						+ ", non riesco a capire l'informazioni sul tempo.[";
				Scout.getListView()
						.addListElement("Impossibile ottenere le informazioni.");
			} else {

				textMap = new HashMap<Integer, String>();

				if (location != null) {
					textMap.put(R.id.weather_loc, location);
				} else {
					// No place was named, so the coordinates stored by getInfo are
					// reverse-geocoded; if that fails, a fixed label is shown.
					tmp = resolveLocation(Scout.getContext(), latitudine, longitudine);
					if (tmp == null)
						tmp = "Posizione Attuale";
					textMap.put(R.id.weather_loc, tmp);
				}

				// Rewrites "dd-MM-yyyy" as day, month name and year: a day of "05" loses its
				// leading zero and a month of "03" selects Time.mesi[2].
				SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.ITALY);
				String d = df.format(date);
				String[] exploded = d.split("-");
				int mese = Integer.parseInt(exploded[1]);
				if (exploded[0].startsWith("0"))
					exploded[0] = exploded[0].substring(1);
				d = exploded[0] + " " + Time.mesi[mese - 1] + " " + exploded[2];

				// The flat UI gets a WeatherUI code instead of the layout maps. SOLE is the
				// default, so GRANDINE falls back to the sun code here.
				if (FlatUI.isFlat()){
					
					int code = WeatherUI.SOLE;
					if (weather.tempo == Tempo.NUVOLE)
						code = WeatherUI.NUVOLE;
					if (weather.tempo == Tempo.PIOGGIA)
						code = WeatherUI.PIOGGIA;
					if (weather.tempo == Tempo.NEVE)
						code = WeatherUI.NEVE;
					if (weather.tempo == Tempo.TEMPORALE)
						code = WeatherUI.TEMPORALE;
					if (weather.tempo == Tempo.NEBBIA)
						code = WeatherUI.NEBBIA;
					
					// Removes the five characters " km/h" so the flat viewer receives only the
					// number.
					vento = vento.substring(0, vento.length() - 5);
					if (location == null)
						tmp = resolveLocation(Scout.getContext(), latitudine, longitudine);
					else
						tmp = location;
					
					JarvisListView.Viewer v = WeatherUI.generateViewer(tmp, d, temp, vento, umidita, code, now_flag);
					Scout.getListView().addListElement(v);
					
				} else {

					textMap.put(R.id.weather_temp, temp);
					textMap.put(R.id.weather_wind, vento);

					textMap.put(R.id.weather_prevision, weather.desc);

					textMap.put(R.id.weather_data, d);

					// icon_id is a field. GRANDINE shares the snow icon and NEBBIA the cloud icon.
					if (weather.tempo == Tempo.SOLE)
						icon_id = R.drawable.wi_sun;

					if (weather.tempo == Tempo.NUVOLE)
						icon_id = R.drawable.wi_cloud;

					if (weather.tempo == Tempo.PIOGGIA)
						icon_id = R.drawable.wi_rain;

					if (weather.tempo == Tempo.NEVE)
						icon_id = R.drawable.wi_snow;

					if (weather.tempo == Tempo.TEMPORALE)
						icon_id = R.drawable.wi_temporal;

					if (weather.tempo == Tempo.GRANDINE)
						icon_id = R.drawable.wi_snow;

					if (weather.tempo == Tempo.NEBBIA)
						icon_id = R.drawable.wi_cloud;

					HashMap<Integer, Integer> icons = new HashMap<Integer, Integer>();
					icons.put(R.id.weather_icon, icon_id);

					Scout.getListView().addListElement(R.layout.weather_layout,
							textMap, icons);

				}

				// The spoken answer reads the same JSON element again for the question kind. CALDO
				// and FREDDO are answered with temperatures, not yes/no.
				if (tempo == Tempo.TEMP || tempo == Tempo.CALDO
						|| tempo == Tempo.FREDDO) {

					if (num_giorni != -1) {
						JSONArray futuro = data_obj.getJSONObject("data").getJSONArray(
								"weather");

						JSONObject t = futuro.getJSONObject(num_giorni - 1);

						msg = Data.userTitle
								+ ", è prevista una temperatura minima di "
								+ t.getString("tempMinC") + " gradi ed una temperatura massima di "
								+ t.getString("tempMaxC") + " gradi.[";
					} else if (quando.quando == Time.Quando.OGGI) {
						JSONArray now = data_obj.getJSONObject("data").getJSONArray(
								"current_condition");

						JSONObject t = now.getJSONObject(0);

						msg = Data.userTitle + ", ci sono " + t.getString("temp_C")
								+ " gradi.[";
					} else {
						JSONArray futuro = data_obj.getJSONObject("data").getJSONArray(
								"weather");

						JSONObject t = null;

						if (quando.quando == Time.Quando.DOMANI)
							t = futuro.getJSONObject(0);
						else
							t = futuro.getJSONObject(1);

						msg = Data.userTitle
								+ ", è prevista una temperatura minima di "
								+ t.getString("tempMinC") + " gradi ed una temperatura massima di "
								+ t.getString("tempMaxC") + " gradi.[";

					}

				} else if (tempo == Tempo.VENTO) {

					if (num_giorni != -1) {
						JSONArray futuro = data_obj.getJSONObject("data").getJSONArray(
								"weather");

						JSONObject t = futuro.getJSONObject(num_giorni - 1);

						msg = Data.userTitle
								+ ", è previsto un vento che soffierà a "
								+ t.getString("windspeedKmph") + " chilometri orari.[";
					} else if (quando.quando == Time.Quando.OGGI) {
						JSONArray now = data_obj.getJSONObject("data").getJSONArray(
								"current_condition");

						JSONObject t = now.getJSONObject(0);

						msg = Data.userTitle + ", c'è vento che soffia a "
								+ t.getString("windspeedKmph") + " chilometri orari.[";
					} else {
						JSONArray futuro = data_obj.getJSONObject("data").getJSONArray(
								"weather");

						JSONObject t = null;

						if (quando.quando == Time.Quando.DOMANI)
							t = futuro.getJSONObject(0);
						else
							t = futuro.getJSONObject(1);

						msg = Data.userTitle
								+ ", è previsto un vento che soffierà a "
								+ t.getString("windspeedKmph") + " chilometri orari.[";
					}
				} else if (tempo == Tempo.TEMPO)
					msg = Data.userTitle + ", " + weather.desc + ".[";
				else if (tempo == weather.tempo)
					msg = "Si, " + Data.userTitle + ", " + weather.desc + ".[";
				else
					msg = "No, " + Data.userTitle + ", " + weather.desc + ".[";

			}

		} catch (Exception e) {
			e.printStackTrace();
			Scout.getListView().addListElement("Impossibile ottenere le informazioni.");
			msg = "Scusi, non riesco ad ottenere le informazioni.[";
		}

		return msg;

	}

	/**
	 * True only when no place was named and PositionManager has no current location, which makes
	 * the caller ask GetNextQuestion and pass the answer to Results.
	 */
	@Override
	public boolean HasQuestion() {
		return location == null
				&& PositionManager.get(Scout.getContext()).getCurrentLocation() == null;
	}

	@Override
	public String GetNextQuestion() {
		Scout.getListView().addListElement("Prego indicare la località");
		return Data.userTitle + ", prego indicare la località.";
	}

	/**
	 * The reply is parsed like a command, so a place given as "a Roma" or as a bare town name is
	 * accepted; an unrecognised reply leaves location null.
	 */
	@Override
	public int Results(String[] cmd) {
		location = getLocation(cmd);
		return 0;
	}

	@Override
	public void Abort() {

	}

	@Override
	public String Info() {
		return "recuperare le informazioni metereologiche";
	}

	/**
	 * Each word is tested against the keywords in order, and the first match returns. Only when no
	 * word matches are the phrase rules tried, and then the general "meteo" fallback.
	 */
	private boolean HasWeatherInfo(String[] cmd) {

		for (int i = 0; i < cmd.length; i++) {
			if (cmd[i].compareTo("tempo") == 0) {
				tempo = Tempo.TEMPO;
				return true;
			}
			if (cmd[i].compareTo("caldo") == 0) {
				tempo = Tempo.CALDO;
				return true;
			}
			if (cmd[i].compareTo("freddo") == 0) {
				tempo = Tempo.FREDDO;
				return true;
			}
			if (cmd[i].compareTo("gradi") == 0 || cmd[i].compareTo("temperatura") == 0) {
				tempo = Tempo.TEMP;
				return true;
			}
			if (cmd[i].compareTo("sole") == 0) {
				tempo = Tempo.SOLE;
				return true;
			}
			// A prefix check, so any word starting with "piov" (piove, pioveva, and so on) counts
			// as a rain question.
			if (cmd[i].startsWith("piov") || cmd[i].compareTo("pioggia") == 0) {
				tempo = Tempo.PIOGGIA;
				return true;
			}
			if (cmd[i].compareTo("nuvoloso") == 0 || cmd[i].compareTo("coperto") == 0) {
				tempo = Tempo.NUVOLE;
				return true;
			}
			if (cmd[i].compareTo("nevica") == 0) {
				tempo = Tempo.NEVE;
				return true;
			}
			if (cmd[i].startsWith("grandin")) {
				tempo = Tempo.GRANDINE;
				return true;
			}
			if (cmd[i].compareTo("temporale") == 0) {
				tempo = Tempo.TEMPORALE;
				return true;
			}
			if (cmd[i].startsWith("vento")) {
				tempo = Tempo.VENTO;
				return true;
			}
			if (cmd[i].startsWith("grandin")) {
				tempo = Tempo.GRANDINE;
				return true;
			}
		}

		if (rules.Verify(cmd)) {
			int index = rules.getRuleId();
			if (index == 0 || index == 1) {
				tempo = Tempo.SOLE;
			} else {
				tempo = Tempo.PIOGGIA;
			}
			return true;
		} else if (rules_simpa.Verify(cmd)) {
			// Only these three rules exist, so a match always returns inside the switch.
			int index = rules_simpa.getRuleId();
			switch (index) {
			case 0:
			case 1:
				tempo = Tempo.PIOGGIA;
				return true;
			case 2:
				tempo = Tempo.CALDO;
				return true;
			}
		}

		// "meteo" anywhere in the command asks for the general forecast description.
		if (BasicAction.Contains(cmd, "meteo") || BasicAction.Contains(cmd, "tempo")) {
			tempo = Tempo.TEMPO;
			return true;
		}

		return false;

	}

	/**
	 * Asks for one day when num_giorni is -1, two for the day after, or num_giorni days for a
	 * weekday, so the day wanted is the last element returned.
	 */
	private String getInfo(Time.Quando quando, String location, int num_giorni) {

		int day = 1;
		if (num_giorni != -1)
			day = num_giorni;
		else if (quando == Time.Quando.DOPODOMANI)
			day = 2;
		String s = "";

		Location loc = null;

		// A named place is tried first through PlacesApi. On success its coordinates are used and
		// this.location becomes the address line shown on the card.
		if (location != null && !location.isEmpty()) {

			Address address = PlacesApi.resolveLocation(location);
			if (address != null) {
				this.location = address.getAddressLine(0);
				loc = new Location("");
				try {
					loc.setLatitude(address.getLatitude());
					loc.setLongitude(address.getLongitude());
				} catch (Exception e) {
					return s;
				}
			} else {

				System.out.println(location);

				// An unresolved name is sent URL-encoded: runs of spaces become "+" and "+Italy"
				// is appended. The method returns without setting coordinates.
				location = StringUtils.urlEncode(location);
				location += "+Italy";
				s = WebRequest.performGetRequest(site_url + location + "&num_of_days="
						+ day);

				System.out.println(s);

				return s;

			}

		} else {

			// With no named place the device position is used; without it "" is returned and
			// PerformAction reports the failure.
			loc = PositionManager.get(Scout.getContext()).getCurrentLocation();

			if (loc == null) {
				return "";
			}

		}

		// Stored before the request so PerformAction and generateMsgHeader can name the place
		// afterwards.
		latitudine = loc.getLatitude();
		longitudine = loc.getLongitude();

		// Builds "lat,lon"; any comma inside a number becomes a dot, so the only comma left
		// separates the two coordinates.
		String tmp = loc.getLatitude() + "";
		tmp = tmp.replaceAll(",", "\\.");
		location = tmp + ",";
		tmp = loc.getLongitude() + "";
		tmp = tmp.replaceAll(",", "\\.");
		location += tmp;

		System.out.println(location);

		s = WebRequest
				.performGetRequest(site_url + location + "&num_of_days=" + day);

		System.out.println(s);

		return s;

	}

	/**
	 * Returns the place named in a command, or null. Words after the first "a" are taken as is, so
	 * ["fa","a","La","Spezia"] gives "La Spezia"; otherwise the whole remainder must be confirmed
	 * by a web check.
	 */
	private String getLocation(String[] cmd) {

		String[] ss = BasicAction.removeWords(cmd, words_to_remove);

		// A command made only of time and weather words names no place, which means "use the
		// device position".
		if (ss.length == 0)
			return null;

		System.err.println(Arrays.toString(ss));

		for (int i = 0; i < ss.length; i++)
			if (ss[i].compareTo("a") == 0 && i < ss.length - 1) {

				StringBuffer t = new StringBuffer();
				for (int k = i + 1; k < ss.length; k++) {

					t.append(ss[k]);
					if (k < ss.length - 1)
						t.append(" ");

				}

				return t.toString().trim();

			}

		// Spaces become "+" before the check, and that "+"-joined form is what is returned and
		// later sent to getInfo.
		String s = BasicAction.Merge(ss);
		s = s.replaceAll("\\s+", "+");

		String tmp = WebRequest
				.performGetRequest("http://comuni.example/comuni.php?comune="
						+ s);
		// Anything other than the exact reply "YEP" rejects the name.
		if (tmp.compareTo("YEP") != 0)
			return null;

		return s;
	}

	/**
	 * Reverse-geocodes to the locality of the first match. Returns null when the Geocoder throws,
	 * returns null or returns no match.
	 */
	public static String resolveLocation(Context context, double lat, double lon) {

		Geocoder geo = new Geocoder(context);
		List<Address> ret;
		try {
			ret = geo.getFromLocation(lat, lon, 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (ret == null || ret.isEmpty())
			return null;

		Address add = ret.get(0);
		return add.getLocality();
	}

	/**
	 * Like resolveLocation but prefixes the first address line, giving "line, locality". Returns
	 * "" when there is no match and null when the Geocoder throws.
	 */
	public static String resolveLocationWithAddress(Context context, double lat,
			double lon) {

		Geocoder geo = new Geocoder(context);
		List<Address> ret;
		try {
			ret = geo.getFromLocation(lat, lon, 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		String tmp = "";
		if (ret != null && !ret.isEmpty()) {
			Address add = ret.get(0);
			tmp = add.getLocality();
			if (add.getAddressLine(0) != null)
				tmp = add.getAddressLine(0) + ", " + tmp;
		}

		return tmp;
	}

	/**
	 * Builds a header such as "<start>a <place> per domani: ", using the stored coordinates when
	 * no place is set. A weekday adds " prossimo" when quando.prossimo is set.
	 */
	@SuppressLint("UseSparseArrays")
	private String generateMsgHeader(String start) {

		textMap = new HashMap<Integer, String>();

		StringBuffer m = new StringBuffer(start);

		m.append("a ");
		if (location == null || location.isEmpty()) {
			String tmp = resolveLocation(Scout.getContext(), latitudine, longitudine);
			m.append(tmp);

		} else
			m.append(location);

		m.append(" per ");
		if (quando.giorno == Time.GiornoSettimana.NESSUNO) {

			if (quando.quando == Time.Quando.OGGI)
				m.append("oggi");
			if (quando.quando == Time.Quando.DOMANI)
				m.append("domani");
			if (quando.quando == Time.Quando.DOPODOMANI)
				m.append("dopo domani");
		} else {

			switch (quando.giorno) {
			case DOM:
				m.append("domenica");
				break;
			case LUN:
				m.append("lunedì");
				break;
			case MAR:
				m.append("martedì");
				break;
			case MER:
				m.append("mercoledì");
				break;
			case GIO:
				m.append("giovedì");
				break;
			case VEN:
				m.append("venerdì");
				break;
			case SAB:
				m.append("sabato");
				break;
			}

			if (quando.prossimo)
				m.append(" prossimo");

		}

		m.append(": ");
		return m.toString();

	}

	@Override
	public String GetTitle() {
		return "Meteo";
	}

	@Override
	public String GetHelpDescription() {
		return "Jarvis è anche un buon meteorologo. Per conoscere il meteo puoi chiedergli se fa caldo, se fa freddo, se piove, la temperatura in generale, il tempo in generale e tante altre cose.<br/>Inoltre, puoi specificare il luogo della previsione che vuoi (se non lo specifichi lo capirà da solo).<br/> Infine, puoi anche specificare il giorno della settimana per il quale vuoi la previsione (es. oggi, domani, sabato e così via)";
	}

	/**
	 * Decides whether a short follow-up (at most four words, no weather keyword) refines the
	 * previous question by changing only the day or the place. It returns true when PerformAction
	 * should run again with the updated fields.
	 */
	@Override
	public boolean doMore(String[] cmd) {

		if (HasWeatherInfo(cmd) || cmd.length > 4)
			return false;

		Time.Quando2 tmp = quando;
		quando = Time.CheckTimeInfo(cmd);

		String tmpLoc = location;
		System.err.println("tmpLoc: " + tmpLoc);
		location = getLocation(cmd);
		System.err.println("location trovata: " + location);
		System.err.println("precedente: " + tmpLoc);
		// Neither a time nor a place was found, so the follow-up is not about weather.
		if (location == null && quando.isDefault)
			return false;

		// No new time: the previous quando is restored, and the follow-up counts only when it
		// names a place different from the previous one.
		if (quando.isDefault) {
			quando = tmp;

			if (location == null)
				return false;

			if (tmpLoc == null && location != null)
				return true;
			
			if(tmpLoc != null && location != null && tmpLoc.compareTo(location) != 0)
				return true;

			return false;
		}

		// A new time with no new place keeps the previous place.
		if (location == null)
			location = tmpLoc;

		return true;

	}

	@Override
	public int GetIcon() {
		return R.drawable.weather;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.WEATHER";
	}

	/**
	 * Pairs a forecast condition with the Italian sentence spoken or shown for a weather code.
	 */
	private static class Info {

		Tempo tempo;
		String desc;

		public Info(Tempo tempo, String desc) {
			this.tempo = tempo;
			this.desc = desc;
		}

	}

}
