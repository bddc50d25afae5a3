/*
 * Application subclass holding notification and beacon helpers. showNotification opens
 * SpecialsImage when an image URL is given and SpecialsDesc otherwise, passing the title and
 * content. GetBeaconInfo looks up a beacon by its major and minor values on a background thread.
 * When "status" is true, it hands the beacon name, special title and special image to showAlert.
 * showAlert inflates beacon_alert, loads the image with Picasso, puts the text in the EditText and
 * shows the result in a dialog with a transparent background.
 */
package com.fenvarix.chrome;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.modules.SpecialsDesc;
import com.fenvarix.chrome.modules.SpecialsImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
	/**
	 * Holds the dialog most recently built by showAlert; each call replaces it.
	 */
	AlertDialog alertDialog;
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public static void setMonitor(Context context) {
	}


	/**
	 * Notification.Builder.build() exists only from API 16, hence the Jelly Bean target.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showNotification(String title, String message, String image) {
		Intent notifyIntent = new Intent(this, SpecialsDesc.class);
		// image must be non-null. An empty string keeps the SpecialsDesc target, and any other
		// value switches to SpecialsImage with the image extra.
		if(image.length() > 0){
			notifyIntent = new Intent(this, SpecialsImage.class);
			notifyIntent.putExtra("image", image);
		}

		notifyIntent.putExtra("title", title);
		notifyIntent.putExtra("content", message);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the latest
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{notifyIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setContentText(message).setAutoCancel(true).setContentIntent(pendingIntent).build();
		// Default sound is added to the notification after it is built, on top of the builder's
		// settings.
		notification.defaults |= Notification.DEFAULT_SOUND;

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id 1 as GCMIntentService, so a push notification and this one replace each
		// other.
		notificationManager.notify(1, notification);
	}

	public void showAlert(String title, String message, String url){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getApplicationContext());
		LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
		View dialogView = layoutInflater.inflate(R.layout.beacon_alert, null);
		dialogBuilder.setView(dialogView);
		ImageView imageView = (ImageView)dialogView.findViewById(R.id.image);
		// url must be non-null. An empty string skips the image load and leaves the ImageView as
		// inflated.
		if(url.length() > 0){
			Picasso.with(getApplicationContext()).load(url).into(imageView);
		}
		EditText editText = (EditText) dialogView.findViewById(R.id.text);
		editText.setText(message);
		alertDialog = dialogBuilder.create();
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.show();
	}

	private String getStringFromDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(new Date());
	}


	class GetBeaconInfo extends AsyncTask<Void, String, String> {
		String majorStr, minorStr;
		public GetBeaconInfo(String majorval, String minorval) {
			majorStr = majorval;
			minorStr = minorval;
		}

		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getBeaconInfo(Globals.GET_BEACON_INFO, majorStr, minorStr);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject resObj = new JSONObject(result);
				boolean status = resObj.getBoolean("status");
				if(status){
					// Missing keys throw JSONException, which is only logged. A false status shows
					// nothing.
					showAlert(resObj.getString("beacon_name"), resObj.getString("special_title"), resObj.getString("special_image"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
