/*
 * Fetches football news from a remote JSON service through WebRequest.sendGet, always sending the
 * API key as a "key" header. Each call's url comes from an earlier result: getNews sends the
 * category's url and getNewsDetails sends the news item's href. Each method reads the response's
 * "data" field into FootballCategory or FootballNews beans. escapeHtmlTags cleans titles and text
 * before they are stored.
 */
package it.torlevex.soccernews;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoccerNewsRequest {

    private static final String BASE_URL = "http://newsfeed.example";

    /*
     restituisce le categorie per una data competizione
     se come competizione si passa una stringa vuota restituisce tutte le categorie
    */
    public static List<FootballCategory> getCategories(final String competition, final String apikey) {

        List<FootballCategory> categories = new ArrayList<FootballCategory>();

        String catUrl = "/categories/get";
        // An empty competition asks for every category; otherwise the competition is appended as a
        // path segment, e.g. "serie a" ends up as "/categories/get/serie%20a" after the space
        // replacement below.
        if (!competition.equals("")) {
            catUrl = catUrl + "/" + competition;
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("key", apikey);

        // Only spaces are percent-encoded; any other character in the competition is sent as is.
        String response = WebRequest.sendGet(BASE_URL + catUrl.replaceAll(" ", "%20"), headers);

        try {
            JSONObject obj = new JSONObject(response);
            JSONArray cats = obj.getJSONArray("data");

            for (int i = 0; i < cats.length(); i++) {
                JSONObject curCat = cats.getJSONObject(i);
                FootballCategory cat = new FootballCategory();
                // Drops the prefix, so "Ultime notizie Serie A" is stored as "Serie A".
                cat.setName(curCat.getString("name").replace("Ultime notizie ", ""));
                cat.setUrl(curCat.getString("url"));

                categories.add(cat);
            }

        } catch (JSONException e) {
            // On a JSON error the trace is printed, and the categories parsed before the failure
            // are still returned.
            e.printStackTrace();
        }

        return categories;
    }

    public static List<FootballNews> getNews(final FootballCategory category, final String apikey) {

        List<FootballNews> news = new ArrayList<FootballNews>();

        final String catUrl = category.getUrl();

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("key", apikey);
        // The category url travels in a header, not in the request path.
        headers.put("url", catUrl);

        String response = WebRequest.sendGet(BASE_URL + "/footballnews/get", headers);

        // The pattern has no year field, so parsed dates fall in 1970, the SimpleDateFormat
        // default.
        DateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm");

        try {
            JSONObject obj = new JSONObject(response);
            JSONArray newsArray = obj.getJSONArray("data");

            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject curNews = newsArray.getJSONObject(i);
                FootballNews singleNews = new FootballNews();
                singleNews.setTitle(escapeHtmlTags(curNews.getString("title")).toString());
                singleNews.setHref(curNews.getString("href"));
                // The text stays empty until getNewsDetails fills it.
                singleNews.setText("");

                try {
                    singleNews.setDate(dateFormat.parse(curNews.getString("date")));
                } catch (ParseException pe) {
                    // An unparseable date keeps the item in the list, with a null date.
                    singleNews.setDate(null);
                }

                news.add(singleNews);
            }

        } catch (JSONException je) {
        }

        // JSON errors are ignored here, so the list holds only the items parsed before the
        // failure, possibly none.
        return news;
    }

    /**
     * Updates the passed object in place and returns it; if parsing fails, its text is left
     * unchanged.
     */
    public static FootballNews getNewsDetails(FootballNews news, final String apikey) {

        final String catUrl = news.getHref();

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("key", apikey);
        headers.put("url", catUrl);

        String response = WebRequest.sendGet(BASE_URL + "/footballnews/details", headers);

        try {
            JSONObject obj = new JSONObject(response);
            JSONObject newsObj = obj.getJSONObject("data");
            news.setText(escapeHtmlTags(newsObj.getString("text")).toString());

        } catch (JSONException je) {
        }

        return news;
    }

    /**
     * Decodes accented-vowel, quote and apostrophe entities, then lazily strips anything between
     * "<" and ">", then decodes "&#x2F;". For example, "Juve &egrave; <b>prima</b>" becomes "Juve
     * è prima".
     */
    private static String escapeHtmlTags(final String text) {
        return text.replace("&agrave;", "à")
                .replace("&igrave;", "ì")
                .replace("&egrave;", "è")
                .replace("&ograve;", "ò")
                .replace("&ugrave;", "ù")
                .replace("&aacute;", "á")
                .replace("&iacute;", "í")
                .replace("&eacute;", "é")
                .replace("&oacute;", "ó")
                .replace("&uacute;", "ú")
                .replace("&Agrave;", "À")
                .replace("&Igrave;", "Ì")
                .replace("&Egrave;", "È")
                .replace("&Ograve;", "Ò")
                .replace("&Ugrave;", "Ù")
                .replace("&Aacute;", "Á")
                .replace("&Iacute;", "Í")
                .replace("&Eacute;", "É")
                .replace("&Oacute;", "Ó")
                .replace("&Uacute;", "Ú")
                .replace("&quot;", "\"")
                .replace("&#x27;", "'")
                .replaceAll("\\<.*?>", "")
                .replace("&#x2F;", "/");
    }
}
