/*
 * Fetches the location's events off the main thread and shows them in a list. onCreate wires an
 * empty list to the adapter and then starts GetEvents. GetEvents parses the JSON into string maps
 * in that shared list and tells the adapter to redraw. When nothing parses, it shows an alert that
 * finishes the screen.
 */
package com.fenvarix.chrome.events;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the location's events (Globals.EVENTS, the events page EVENTS_ID): a bare array of
 * {event_title, event_date, event_description (HTML), event_image (URL or "")}.
 */
public class EventsList extends Activity {

	Context ctx;
	ArrayList<HashMap<String, String>> events;
	EventsAdapter adapter;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_container);
		ctx = this;

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Events");

		// The list exists before the adapter is attached, because getCount reads its size right
		// away.
		events = new ArrayList<HashMap<String, String>>();
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new EventsAdapter();
		listView.setAdapter(adapter);
		new GetEvents().execute();
	}

	class EventsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the event; nothing here reads items through the
			// adapter.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, so every field below is set again for each position,
			// including the image's visibility.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.custom_event_image, parent, false);
			}
			HashMap<String, String> event = events.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(event.get("title"));
			((TextView) convertView.findViewById(R.id.date)).setText(event.get("date"));
			((TextView) convertView.findViewById(R.id.description)).setText(Html.fromHtml(event.get("description")));
			ImageView image = (ImageView) convertView.findViewById(R.id.event_image);
			// Whitespace-only URLs count as empty, and the image view collapses so the row doesn't
			// keep blank space.
			if (event.get("image").trim().length() > 0) {
				image.setVisibility(View.VISIBLE);
				// A fixed 200x200 centre crop keeps rows a uniform size whatever the source
				// image's shape.
				Picasso.with(ctx).load(event.get("image")).placeholder(R.drawable.loading_icon)
						.resize(200, 200).centerCrop().into(image);
			} else {
				image.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class GetEvents extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getSourceCode(Globals.EVENTS);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Cleared before parsing, so running GetEvents again replaces the entries instead of
			// appending to them.
			events.clear();
			// A bad or missing key stops the loop. Events parsed before it stay in the list, and
			// the rest are dropped.
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					HashMap<String, String> event = new HashMap<String, String>();
					event.put("title", obj.getString("event_title"));
					event.put("date", obj.getString("event_date"));
					event.put("description", obj.getString("event_description"));
					event.put("image", obj.getString("event_image"));
					events.add(event);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Covers both an empty array and a response that isn't a JSON array. The alert is not
			// cancelable, and its OK finishes the activity.
			if (events.size() == 0) {
				Globals.showAlertAndGoBack(ctx, "Events", "No events found.");
			}
			// Runs even when the alert shows, so the list matches whatever was parsed.
			adapter.notifyDataSetChanged();
		}
	}
}
