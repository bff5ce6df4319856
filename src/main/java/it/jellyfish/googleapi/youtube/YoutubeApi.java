package it.jellyfish.googleapi.youtube;

import it.evec.jarvis.actions.webRequests.WebRequest;
import it.jellyfish.jarvis.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class YoutubeApi {

    private YoutubeApi() {
    }
    
    private static final String key = "YOUR_YOUTUBE_API_KEY";
    /**
     * Built once at class load, so the region code keeps the default locale country from that
     * moment and later locale changes are ignored. The query must stay last because it is appended
     * right after "q=".
     */
    private static final String url = "https://www.googleapis.com/youtube/v3/search?part=snippet&maxResults=5&regionCode="+Locale.getDefault().getCountry()+"&type=video&videoSyndicated=true&key="+key+"&q=";
    
    
    /**
     * This function process the search on youtube and returns a valid list of YoutubeVideo
     * @param Query
     * @return a List of YoutubeVideo if present
     */
    public static List<YoutubeVideo> getVideo(String Query){
        // The result stays null, not an empty list, when the query is null, the request returns
        // null, the body is not JSON, or "items" is missing or empty.
        List<YoutubeVideo> response = null;
        if(Query == null) return response;
        // Each whitespace run becomes one '+' and reserved characters are percent-encoded, so
        // "cat  video" becomes "cat+video".
        String sano = StringUtils.urlEncode(Query);
        System.err.println(sano);
        String path = WebRequest.performGetRequest(url+sano);
        JSONObject obj;
        if(path != null){
            try {
                obj = new JSONObject(path);
            } catch (Exception e) {return response;}

            if(!obj.has("items")) return response;
            JSONArray items;
            try {
                items = obj.getJSONArray("items");
            } catch (JSONException e1) {
                return response;
            }
            if(items.length() == 0) return response;
            response = new ArrayList<YoutubeVideo>(items.length());
            // Entries that are not JSON objects are skipped, so the list can be shorter than
            // items.length().
            for(int i = 0; i < items.length(); i++){
                try {
                    JSONObject o = items.getJSONObject(i);
                    response.add(parseElement(o));
                } catch (JSONException e) {
                }
                
            }
        }
    return response;
    }
    
    /**
     * Fields that cannot be read stay null, and date is always null. A missing snippet field
     * leaves only that field null.
     */
    private static YoutubeVideo parseElement(JSONObject t) {
        String url,channel_id,channel_title,thumbanil_url,title,description;
        url = channel_id = channel_title = thumbanil_url = title = description = null;
        Date date = null;
        try {
            JSONObject tmp = t.getJSONObject("id");
            url = tmp.getString("videoId");
        } catch (JSONException e1) {
        }
        try{
            JSONObject sni = t.getJSONObject("snippet");
            channel_id = sni.optString("channelId", null);
            channel_title = sni.optString("channelTitle", null);
            title = sni.optString("title", null);
            System.err.println("titolo: " + title);
            description = sni.optString("description", null);
            thumbanil_url = sni.getJSONObject("thumbnails").getJSONObject("high").getString("url");
            
        }catch(JSONException e){}
        
        return new YoutubeVideo(url, date, channel_id, channel_title, title, description, thumbanil_url);
    }
}
