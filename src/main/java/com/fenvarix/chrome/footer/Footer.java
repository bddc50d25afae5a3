/*
 * Inflates the inner-screen footer layout into this bar and gives its call, mail and directions
 * buttons click handlers. Each handler reads mActivity when it is tapped, so the activity passed
 * to setActivity after construction is the one that is used.
 */
package com.fenvarix.chrome.footer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvarix.chrome.Call;
import com.fenvarix.chrome.ContactForm;
import com.fenvarix.chrome.DirectionsHome;
import com.fenvarix.chrome.R;

/**
 * Bottom bar of the inner screens: call the salon, write to it (the contact form) and get
 * directions. setActivity must be called before any click.
 */
public class Footer extends LinearLayout {
	/**
	 * Stays null until setActivity runs; every listener below uses it to start screens or place
	 * the call.
	 */
	private Activity mActivity;

	public Footer(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the layout's buttons children of the bar, which the
		// findViewById calls below rely on.
		li.inflate(R.layout.footer, this, true);

		findViewById(R.id.footer_call).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Call().call(mActivity);
			}
		});

		findViewById(R.id.footer_mail).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, ContactForm.class));
			}
		});

		findViewById(R.id.footer_directions).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, DirectionsHome.class));
			}
		});
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}
}
