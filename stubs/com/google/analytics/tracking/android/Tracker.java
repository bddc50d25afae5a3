// Stand-in for Google Analytics v2's Tracker (com.google.analytics.tracking.android.Tracker): instead
// of sending screen views to the analytics service it keeps them in memory, in the order sent.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

	private final List<String> views = new ArrayList<String>();

	Tracker(String trackingId) {
	}

	/**
	 * Stored only; the real Tracker sends it.
	 */
	public synchronized void sendView(String appScreen) {
		views.add(appScreen);
	}

	/** The screen views sent so far (what the service would have received). */
	public synchronized List<String> getSentViews() {
		return new ArrayList<String>(views);
	}
}
