package com.fenvarix.chrome.cache;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.fenvarix.chrome.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the image at the "image" extra full screen; the view (imagegallery.ImageZoom) zooms with
 * two fingers and pans with one.
 */
public class TouchImageViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryzoomimage);

		ImageView image = (ImageView) findViewById(R.id.imageView);
		// The placeholder shows until the download ends. Zoom and pan come from the view in the
		// layout, not from this activity.
		Picasso.with(this).load(getIntent().getStringExtra("image"))
				.placeholder(R.drawable.loading_icon).into(image);
	}
}
