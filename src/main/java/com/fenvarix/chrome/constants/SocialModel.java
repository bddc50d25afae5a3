package com.fenvarix.chrome.constants;

/**
 * One title to URL pair from the salon's "social_media" or "Reviews" object.
 */
public class SocialModel {

	/**
	 * Both fields stay null until set. Nothing here gives them defaults.
	 */
	String title;
	String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
