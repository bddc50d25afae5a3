package com.fenvarix.chrome.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.header.Header;

import java.util.List;

/**
 * Shows the pictures in items one at a time, with the matching title (itemNames) and description
 * (itemdesc); Previous and Next step through them. The caller fills the three parallel lists
 * before starting it; the "position" extra picks the first picture shown.
 */
public class GalleryUrlActivity extends Activity {

	/**
	 * Filled by the caller before start. All three must be non-null and equally long, since show
	 * indexes each with the same p.
	 */
	public static List<String> items, itemNames, itemdesc;

	int position;
	ImageView image;
	TextView title, desc;
	Button previous, next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallerynew);

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Gallery");

		image = (ImageView) findViewById(R.id.imageView1);
		title = (TextView) findViewById(R.id.galTitle);
		desc = (TextView) findViewById(R.id.galDesc);
		previous = (Button) findViewById(R.id.previous);
		next = (Button) findViewById(R.id.next);

		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(position - 1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(position + 1);
			}
		});

		// Defaults to the first picture. The value must lie inside items, or get() throws.
		show(getIntent().getIntExtra("position", 0));
	}

	void show(int p) {
		position = p;
		title.setText(itemNames.get(p));
		desc.setText(itemdesc.get(p));
		// The buttons are disabled at both ends, so taps only ever move p within 0 to size-1. For
		// example, with 3 pictures, p=2 disables Next and p=0 disables Previous.
		previous.setEnabled(p > 0);
		next.setEnabled(p < items.size() - 1);
		// A blank URL shows the placeholder instead of being passed to Picasso.
		if (items.get(p).trim().length() > 0) {
			Picasso.with(this).load(items.get(p)).placeholder(R.drawable.loading_icon)
					.into(image);
		} else {
			image.setImageResource(R.drawable.loading_icon);
		}
	}
}
