package it.torlevex.soccernews;

import java.util.Date;

/**
 * One soccer news item. The date is null when the service's date could not be parsed.
 */
public class FootballNews {
	private String title;
	private String href;
	private String text;
	private Date date;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
