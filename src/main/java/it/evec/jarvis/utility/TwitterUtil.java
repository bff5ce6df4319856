package it.evec.jarvis.utility;

import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds the one TwitterFactory of the app, set up with the app's consumer key and secret; the
 * user's access token is given per call.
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
