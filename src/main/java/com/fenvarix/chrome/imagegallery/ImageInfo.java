package com.fenvarix.chrome.imagegallery;

/**
 * One row of the before/after album: the FileCache names of its two pictures. An empty name ""
 * means the slot has no picture yet.
 */
public class ImageInfo {

	private String before_name;
	private String after_name;

	public ImageInfo(String before_name, String after_name) {
		this.before_name = before_name;
		this.after_name = after_name;
	}

	public String getBefore_name() {
		return before_name;
	}

	/**
	 * Only the name changes here; the file kept under the old name stays in the FileCache.
	 */
	public void setBefore_name(String before_name) {
		this.before_name = before_name;
	}

	public String getAfter_name() {
		return after_name;
	}

	public void setAfter_name(String after_name) {
		this.after_name = after_name;
	}
}
