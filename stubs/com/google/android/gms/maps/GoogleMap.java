// Stand-in for Google Play services maps' com.google.android.gms.maps.GoogleMap, which can't be had
// here: a map without tiles that keeps the markers and the camera the code sets, tells its
// marker-click listener about taps (tapMarker), and writes what it holds on its MapFragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget;
	private float cameraZoom;
	private OnMarkerClickListener markerClickListener;
	private final TextView view;

	GoogleMap(TextView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		show();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
		show();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	/** A tap on a marker: the listener may consume it, otherwise the marker's info window opens. */
	public void tapMarker(Marker marker) {
		// An unconsumed tap neither centres the camera on the marker nor closes other info
		// windows, unlike the real map.
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
			show();
		}
	}

	private void show() {
		StringBuilder sb = new StringBuilder("Map");
		if (cameraTarget != null) {
			sb.append(" at ").append(cameraTarget.latitude).append(", ").append(cameraTarget.longitude)
					.append(" (zoom ").append(cameraZoom).append(")");
		}
		for (Marker m : markers) {
			sb.append("\n\u2022 ").append(m.getTitle());
			if (m.isInfoWindowShown()) {
				sb.append(" (info shown)");
			}
		}
		view.setText(sb.toString());
	}
}
