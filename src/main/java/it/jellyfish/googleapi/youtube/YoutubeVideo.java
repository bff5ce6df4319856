package it.jellyfish.googleapi.youtube;

import java.util.Date;

/**
 * A video found by a YouTube search. Only the id and the title are kept: they are what the
 * action shows and plays.
 */
public class YoutubeVideo {
	private final String videoId;
	private final String title;

	public YoutubeVideo(String videoId, Date publishedAt, String channelId, String channelTitle, String title,
			String description, String thumbnailUrl) {
		this.videoId = videoId;
		this.title = title;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}
}
