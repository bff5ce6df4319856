/*
 * Searches a remote topic index for a text query and turns its JSON answer into a list of Topic
 * records, each holding an id, a name, a relevance score and an optional notable type. getTopics
 * builds the search request, enumarateTopics parses and trims the results, and the two-argument
 * getTopics can then pass them through filterTopicsByType. retriveTopic and retriveStringTopic
 * fetch the detail document for one topic through its mid. Every failure path returns null rather
 * than throwing.
 */
package it.jellyfish.freebase;

import it.evec.jarvis.actions.webRequests.WebRequest;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.utils.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic {

	public String mid;
	public String name;
	public float score;
	public String notable_id;
	public String notable_name;

	public static List<Topic> enumarateTopics(JSONObject topics) {
		try {
			JSONArray result = topics.getJSONArray("result");
			List<Topic> res = new ArrayList<>(result.length());
			// The first result's score is the reference for the cut-off below, so an empty
			// "result" array makes this throw and the method returns null.
			float score0 = (float) result.getJSONObject(0).getDouble("score");

			for (int i = 0; i < result.length(); i++) {
				JSONObject o = result.getJSONObject(i);
				float score = (float) o.getDouble("score");
				// The threshold is half the top score: with a first score of 80, the loop stops at
				// the first entry scoring under 40, and every entry after it is skipped too.
				if (score < score0 / 2) break; // break on min score treshold

				Topic t = new Topic();
				t.mid = o.getString("mid");
				t.name = o.getString("name");
				t.score = score;
				if (o.has("notable")) {
					JSONObject notable = o.getJSONObject("notable");
					t.notable_id = notable.getString("id");
					t.notable_name = notable.getString("name");
				} else {
					t.notable_id = "";
					t.notable_name = "";
				}

				boolean toAdd = true;
				for (Topic to : res) {
					// Two topics count as duplicates when both name and notable name match
					// exactly, and only the first one seen is kept; topics with no notable share
					// the empty name.
					if (t.name.compareTo(to.name) == 0 && to.notable_name.compareTo(t.notable_name) == 0) {
						toAdd = false;
						break;
					}
				}
				if (toAdd) {
					res.add(t);
				}
				System.err.println("aggiunto " + t.name);
			}

			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static List<Topic> filterTopicsByType(List<Topic> topics, String[] type) {
		List<Topic> res = new ArrayList<>();
		boolean toAdd;

		for (int i=0; i<topics.size(); i++) {
			outerloop:
			for (int k=0; k<type.length; k++) {
				toAdd = false;
				// The startsWith test also covers the equal case, so a type works as a prefix:
				// "/people" matches "/people/person". The labelled break adds each topic at most
				// once, even when several types match.
				if (topics.get(i).notable_id.compareTo(type[k])==0) {
					toAdd = true;
				} else if (topics.get(i).notable_id.startsWith(type[k])) {
					toAdd = true;
				}
				if (toAdd) {
					res.add(topics.get(i));
					break outerloop;
				}
			}
		}

		return res;
	}

	public static List<Topic> getTopics(String searchKey) {
		List<Topic> topic_search;

		if (searchKey != null) {
			// Whitespace runs become '+'; other characters are URL-encoded.
			String search_key = StringUtils.urlEncode(searchKey);
			String appKey = WebRequest.getAppKey(Scout.getContext(), WebRequest.RequestType.FreeBase);
			String url = MessageFormat.format("https://www.googleapis.com/freebase/v1/search?key={0}&lang=it&query={1}", appKey, search_key);
			String query = WebRequest.performGetRequest(url);
			if (query == null) {
				return null;
			}

			try {
				JSONObject json = new JSONObject(query);
				topic_search = Topic.enumarateTopics(json);
				return topic_search;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when searchKey is null or the response is not valid JSON.
		return null;
	}

	public static List<Topic> getTopics(String searchKey, String[] type) {
		List<Topic> topic_search;

		topic_search = Topic.getTopics(searchKey);

		if (topic_search == null) {
			return null;
		}
		// A null type array returns the unfiltered list.
		if (type != null) {
			topic_search = Topic.filterTopicsByType(topic_search, type);
		}

		return topic_search;
	}

	public static JSONObject retriveTopic(Topic topic, String filterBy) {
		JSONObject prop = null;

		try {
			// Calling the varargs form with no filters passes an empty array, so no filter
			// parameter is appended.
			String json = filterBy == null ? Topic.retriveStringTopic(topic) : Topic.retriveStringTopic(topic, filterBy);
			JSONObject o = new JSONObject(json);
			// Only the "property" object is returned; any failure to fetch or parse gives null.
			prop = o.getJSONObject("property");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return prop;
	}

	public static JSONObject retriveTopic(Topic topic) {
		return retriveTopic(topic, null);
	}

	public static String retriveStringTopic(Topic topic, String ...filterBy) {
		String url = "https://www.googleapis.com/freebase/v1/topic" + topic.mid + "?lang=it";
		// Each filter becomes its own "&filter=" parameter, appended as given without encoding.
		if (filterBy != null && filterBy.length > 0) {
			for (int i = 0; i < filterBy.length; i++) {
				url += "&filter="+filterBy[i];
			}
		}
		return WebRequest.performGetRequest(url);
	}
}
