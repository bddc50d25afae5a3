/*
 * Shows a map with three fixed, titled markers and starts the camera on the first marker's
 * position.
 */
package com.fenvarix.chrome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

@SuppressLint("NewApi")
public class MapHome extends Activity {
	GoogleMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_home_location);
		mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		mMap.addMarker(new MarkerOptions()
		.position(new LatLng(39.9612463, -75.620857))
		.title("Luma Studio"));
		mMap.addMarker(new MarkerOptions()
		.position(new LatLng(40.022478,-75.628103))
		.title("Luma Studio East"));
		mMap.addMarker(new MarkerOptions()
		.position(new LatLng(39.958016,-75.603278))
		.title("Luma Studio Main"));

		// Zoom level 10 frames the area around the first marker, roughly at city scale.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9612463, -75.620857), 10));

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning true consumes the tap, so the map skips its default centring and
				// info-window display for the marker.
				return true;
			}
		});
	}
}
