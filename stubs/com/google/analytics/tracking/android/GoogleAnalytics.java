// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.GoogleAnalytics), which
// can't be had here: one instance per process that hands out a Tracker per tracking id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker t = trackers.get(trackingId);
		if (t == null) {
			t = new Tracker(trackingId);
			trackers.put(trackingId, t);
		}
		return t;
	}
}
