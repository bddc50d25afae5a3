/*
 * Shows a map with a marker titled Globals.SALON_NAME at the coordinates held as strings in
 * SpaHome.lat and SpaHome.lon, centred at zoom 17. The navigation button calls directions(), which
 * builds a maps intent from the same coordinates. The intent URL depends on the device
 * manufacturer.
 */
package com.fenvarix.chrome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

@SuppressLint("NewApi")
public class DirectionsHome extends Activity {

	Context context;
	GoogleMap mMap;
	Button mNavigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_home);

		this.context = this;

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "DIRECTIONS");

		mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
				.getMap();

		mNavigation = (Button) findViewById(R.id.navigation);

		// Any exception here, such as a non-numeric SpaHome.lat, is logged. The map is then left
		// without the marker and at its default camera.
		try {

			mMap.addMarker(
					new MarkerOptions().position(
							new LatLng(Double.parseDouble(SpaHome.lat),
									Double.parseDouble(SpaHome.lon)))
							.title(Globals.SALON_NAME)).showInfoWindow();

			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					Double.parseDouble(SpaHome.lat), Double
							.parseDouble(SpaHome.lon)), 17));
		} catch (Exception e) {
			e.printStackTrace();
		}

		mNavigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				directions();

			}
		});

	}

	void directions() {
		String url = SpaHome.lat + "," + SpaHome.lon;

		if (isKindleFire()) {
			url = "http://maps.google.com/?q=" + url;
		} else {
			url = "google.navigation:q=" + url;
		}

		try {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(i);
		} catch (Exception e) {
			// If no activity handles the first URI, a fixed maps preview page opens without the
			// coordinates. A failure of this second start is not caught.
			e.printStackTrace();
			url = "https://www.google.co.in/maps/preview";
			Intent i = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(i);
		}
	}

	/**
	 * Return true if the device manufacturer is Amazon.
	 * 
	 * @return true or false
	 */
	public static boolean isKindleFire() {
		return Build.MANUFACTURER.equals("Amazon");
	}
}
