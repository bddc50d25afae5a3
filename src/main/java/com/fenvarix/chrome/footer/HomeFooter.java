package com.fenvarix.chrome.footer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.chrome.Call;
import com.fenvarix.chrome.DirectionsHome;
import com.fenvarix.chrome.Hours;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.Settings;
import com.fenvarix.chrome.SpaHome;
import com.fenvarix.chrome.constants.Globals;

/**
 * Bottom bar of the home screens: the location's name over five buttons, call, directions, hours,
 * share the app and settings. setActivity must be called before any click.
 */
public class HomeFooter extends LinearLayout {
	/**
	 * Null until setActivity is called. The handlers read it only when tapped, so it must be set
	 * before the first tap, not before construction.
	 */
	private Activity mActivity;

	public HomeFooter(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Attaches main_footer under this view, so imageButton1 to imageButton5 and salon_name are
		// found below.
		li.inflate(R.layout.main_footer, this, true);

		findViewById(R.id.imageButton1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Call().call(mActivity);
			}
		});

		findViewById(R.id.imageButton2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, DirectionsHome.class));
			}
		});

		findViewById(R.id.imageButton3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, Hours.class));
			}
		});

		findViewById(R.id.imageButton4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share uses whichever activity was set last, which need not be a SpaHome.
				SpaHome.share(mActivity);
			}
		});

		findViewById(R.id.imageButton5).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, Settings.class));
			}
		});
	}

	/** Also names the location: the home calls it each time it loads a location (init). */
	public void setActivity(Activity activity) {
		// The label copies Globals.SALON_NAME at this call. A later change to that field shows
		// only after the next call.
		mActivity = activity;
		((TextView) findViewById(R.id.salon_name)).setText(Globals.SALON_NAME);
	}
}
