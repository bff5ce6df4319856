package it.jellyfish.soccerapi.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * GET requests of the soccer clients: the JSON body of the football API, or a livescore page
 * parsed by jsoup.
 */
public class WebRequest {

	public static class HttpResult {
		private final String result;

		HttpResult(String result) {
			this.result = result;
		}

		/**
		 * The response body, or null when the request failed.
		 */
		public String getResult() {
			return result;
		}
	}

	public static HttpResult get(String url) {
		return new HttpResult(it.evec.jarvis.actions.webRequests.WebRequest.performGetRequest(url));
	}

	/**
	 * A page that cannot be fetched is parsed as an empty document.
	 */
	public static Document getWebPage(String url) {
		String page = it.evec.jarvis.actions.webRequests.WebRequest.performGetRequest(url);
		return Jsoup.parse(page == null ? "" : page, url);
	}
}
