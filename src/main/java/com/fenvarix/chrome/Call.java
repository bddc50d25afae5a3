package com.fenvarix.chrome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer with the salon's phone number (SpaHome.phonenumber, loaded with the salon
 * data).
 */
public class Call {

	public void call(Context ctx) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + SpaHome.phonenumber));
		ctx.startActivity(callIntent);
	}
}
