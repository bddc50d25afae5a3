// Stand-in for Google Play services maps' com.google.android.gms.maps.MapFragment, named in layouts
// as <fragment android:name="com.google.android.gms.maps.MapFragment">: its view is a plain panel
// on which its GoogleMap stand-in writes the camera and markers.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {

	private TextView view;
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new TextView(getActivity());
		view.setBackgroundColor(Color.rgb(0xE5, 0xEE, 0xDD));
		view.setTextColor(Color.rgb(0x22, 0x22, 0x22));
		view.setPadding(24, 24, 24, 24);
		map = new GoogleMap(view);
		view.setText("Map");
		return view;
	}

	/** Null until the fragment's view exists, as with the real fragment. */
	public final GoogleMap getMap() {
		return map;
	}
}
