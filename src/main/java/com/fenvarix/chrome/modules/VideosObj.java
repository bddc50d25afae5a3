package com.fenvarix.chrome.modules;

/**
 * One "how to" video: its title, the URL of its thumbnail and the URL of the video itself.
 */
public class VideosObj {

	/**
	 * All three stay null until set. video_url is the kind of address VideoViewActivity expects in
	 * its "url" extra.
	 */
	private String video_title;
	private String video_thumb_image;
	private String video_url;

	public String getVideo_title() {
		return video_title;
	}

	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}

	public String getVideo_thumb_image() {
		return video_thumb_image;
	}

	public void setVideo_thumb_image(String video_thumb_image) {
		this.video_thumb_image = video_thumb_image;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
}
