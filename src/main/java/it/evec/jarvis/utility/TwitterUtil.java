package it.evec.jarvis.utility;

import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds the one TwitterFactory of the app, set up with the app's consumer key and secret; the
 * user's access token is given per call. The system property twitter4j.restBaseURL, when set,
 * replaces the REST endpoint.
 */
public class TwitterUtil {

	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	private static TwitterUtil instance;

	private final TwitterFactory twitterFactory;

	private TwitterUtil() {
		ConfigurationBuilder builder = new ConfigurationBuilder()
				.setOAuthConsumerKey(CONSUMER_KEY)
				.setOAuthConsumerSecret(CONSUMER_SECRET);
		String restBaseURL = System.getProperty("twitter4j.restBaseURL");
		if (restBaseURL != null)
			builder.setRestBaseURL(restBaseURL);
		twitterFactory = new TwitterFactory(builder.build());
	}

	public static synchronized TwitterUtil getInstance() {
		if (instance == null)
			instance = new TwitterUtil();
		return instance;
	}

	public TwitterFactory getTwitterFactory() {
		return twitterFactory;
	}
}
