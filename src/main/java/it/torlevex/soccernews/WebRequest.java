package it.torlevex.soccernews;

import java.util.HashMap;

/**
 * GET requests of the soccer news client, which passes its key and arguments as headers.
 */
public class WebRequest {

	/**
	 * Returns the response body, or "" when the request failed (the callers then meet a JSON error).
	 */
	public static String sendGet(String url, HashMap<String, String> headers) {
		String body = it.evec.jarvis.actions.webRequests.WebRequest.performGetRequest(url, headers);
		return body == null ? "" : body;
	}
}
