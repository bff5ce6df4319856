package it.torlevex.soccernews;

/**
 * A news category of the soccer news service: its name and the URL that selects it.
 */
public class FootballCategory {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
