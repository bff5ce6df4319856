package it.jellyfish.soccerapi.data;

/**
 * A link of the football API: {"href": "..."}.
 */
public class Link {
	private String href;

	public String getHref() {
		return href;
	}
}
