/*
 * Holds the shared background request task. The caller builds the task with a receiver and an
 * action, then executes it. The progress dialog opens on the main thread, the request runs off it,
 * and the result comes back as a local broadcast. That broadcast reaches the receiver the
 * constructor registered, so the caller never reads the task's return value directly.
 */
package com.fenvarix.chrome.constants;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkGlobals {

	/**
	 * Runs one request and hands the body back as a local broadcast: an Intent with the given
	 * action and the extra "message" (the body, or "" when the request failed). Method 1 is a GET,
	 * 2 a form POST of the pairs. The receiver is registered here for that action; the caller
	 * unregisters it. The JSONObject argument is not used.
	 */
	public static class PerformAsyncTaskProcess extends
			AsyncTask<Void, Void, String> {

		int method;
		Activity activity;
		String url;
		JSONObject jsonObject;
		List<NameValuePair> nameValuePairs;
		String action;
		boolean showProgress;
		ProgressDialog pd;

		public PerformAsyncTaskProcess(int method, Activity activity,
				String url, JSONObject jsonObject,
				List<NameValuePair> nameValuePairs, String action,
				BroadcastReceiver receiver, boolean showProgress) {
			this.method = method;
			this.activity = activity;
			this.url = url;
			this.jsonObject = jsonObject;
			this.nameValuePairs = nameValuePairs;
			this.action = action;
			this.showProgress = showProgress;
			// The receiver is registered in the constructor, before execute, so it is already
			// listening when onPostExecute broadcasts.
			LocalBroadcastManager.getInstance(activity).registerReceiver(
					receiver, new IntentFilter(action));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pd stays null when no progress is wanted; onPostExecute checks for that.
			if (showProgress) {
				pd = new ProgressDialog(activity);
				pd.setMessage("Loading..");
				// Not cancelable, so the user can't dismiss it before the broadcast arrives.
				pd.setCancelable(false);
				pd.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String s = "";
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse response;
				// Only 2 posts; every other value, 1 included, falls through to a GET, and a GET
				// never reads nameValuePairs.
				if (method == 2) {
					HttpPost httppost = new HttpPost(url);
					// The pairs are URL-encoded as a UTF-8 form body.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							HTTP.UTF_8));
					response = httpclient.execute(httppost);
				} else {
					HttpGet request = new HttpGet(url);
					response = httpclient.execute(request);
				}
				s = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				Log.d("Server response", s);
			} catch (Exception e) {
				e.printStackTrace();
				s = "";
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissal is wrapped so that an exception from the dialog can't stop the broadcast
			// below from being sent.
			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(action);
			intent.putExtra("message", result);
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
	}
}
