/*
 * Shows one special's image with its HTML description, and opens a zoomable viewer when the image
 * is tapped.
 */
package com.fenvarix.chrome.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.cache.TouchImageViewActivity;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

public class SpecialsImage extends Activity {
	ImageView info, imageView;
	LinearLayout back;
	EditText tvcontent;
	String imageUrl;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specials_image);
		tvcontent = (EditText) findViewById(R.id.text);
		imageView = (ImageView) findViewById(R.id.imageView01);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		imageUrl = getIntent().getStringExtra("image");
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, title);
		tvcontent.setText(Html.fromHtml(content));
		// The "image" extra holds a name relative to Globals.IMAGE_UPLOAD. The combined URL
		// replaces the value Specials stored in Globals.Special_Image and is the URL the viewer
		// receives.
		imageUrl = Globals.IMAGE_UPLOAD + imageUrl;
		Globals.Special_Image = imageUrl;
		// Picasso shows the loading icon until the download finishes; the load is skipped when the
		// URL is blank.
		if (imageUrl.trim().length() > 0 && imageUrl != null)
			Picasso.with(this).load(imageUrl)
					.placeholder(R.drawable.loading_icon).into(imageView);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SpecialsImage.this,
						TouchImageViewActivity.class);
				i.putExtra("image", imageUrl);
				startActivity(i);
			}
		});
	}
}
