/*
 * Shows one special's title in the header and renders its description, passed as the "content"
 * extra, as HTML in a text view.
 */
package com.fenvarix.chrome.modules;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.footer.Footer;
import com.fenvarix.chrome.header.Header;

public class SpecialsDesc extends Activity {

	ImageView info;
	LinearLayout back;
	Footer footer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description);
		Header header = (Header) findViewById(R.id.header);
		String title = getIntent().getStringExtra("title");
		header.setActivityAndTitle(this, title);
		Footer footer = (Footer) findViewById(R.id.footer);
		footer.setActivity(this);
		TextView content = (TextView) findViewById(R.id.content);
		// Html.fromHtml turns tags in the description into styled text instead of showing them
		// literally.
		content.setText(android.text.Html.fromHtml(getIntent().getStringExtra("content")));
	}

}
