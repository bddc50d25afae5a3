/*
 * Loads the store's category list from the server and shows each category name in a list; tapping
 * a row opens SubCategories with that category's name and id. onCreate attaches the adapter and
 * click listener, then starts GetCategories, whose onPostExecute fills catList on the UI thread
 * and tells the adapter to redraw. The adapter reads catList directly, so catList and the adapter
 * must change together.
 */
package com.fenvarix.chrome.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categories extends Activity {
	ListView catListView;
	ProdAdapter adapter;
	Context ctx;
	/**
	 * Each entry maps "category_name" and "category_id" to the server values, and a row's position
	 * indexes straight into this list.
	 */
	List<HashMap<String, String>> catList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_categories);
		ctx = this;

		Globals.savedActivities.add(this);
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Categories");

		catListView = (ListView) findViewById(R.id.listView1);
		adapter = new ProdAdapter(ctx);
		catListView.setAdapter(adapter);
		catListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Categories.this, SubCategories.class);
				// Position indexes catList directly because getCount reports catList.size(), so
				// row n always shows map n.
				intent.putExtra("name", catList.get(position).get("category_name"));
				intent.putExtra("id", catList.get(position).get("category_id"));

				startActivity(intent);
			}
		});
		// Started last so the adapter and click listener exist before results arrive.
		new GetCategories().execute();
	}

	class GetCategories extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Runs off the UI thread and returns only the raw response text; parsing waits for
			// onPostExecute so catList is touched only on the UI thread.
			return ServerMethod.getSourceCode(Globals.STORE_CATEGORIES);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Clearing first makes a second run replace the earlier categories instead of
			// appending to them.
			catList.clear();
			try {
				JSONObject mainObj = new JSONObject(result);

				// Expects a top-level object whose "category" array holds objects with "name" and
				// "category_id"; a missing key throws JSONException, keeping whatever rows were
				// added before it.
				JSONArray catArray = mainObj.getJSONArray("category");
				for (int i = 0; i < catArray.length(); i++) {

					JSONObject itemObj = catArray.getJSONObject(i);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("category_name", itemObj.getString("name"));
					map.put("category_id", itemObj.getString("category_id"));

					catList.add(map);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// An empty list, whether the server sent no categories or parsing failed before the
			// first row, shows an alert through Globals.showAlertAndGoBack instead of a blank
			// screen.
			if (catList.size() == 0) {
				Globals.showAlertAndGoBack(ctx, "",
						"No items found at this time. please check back later");
			}

			adapter.notifyDataSetChanged();
		}
	}

	class ProdAdapter extends BaseAdapter {
		LayoutInflater li;

		TextView item;

		public ProdAdapter(Context c) {
			li = LayoutInflater.from(c);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the map; the click listener indexes catList by
			// position instead.
			return position;
		}

		@Override
		public int getCount() {
			return catList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so convertView is not reused.
			View view = li.inflate(R.layout.special_listitem, null);

			item = (TextView) view.findViewById(R.id.sp_title);

			item.setText(catList.get(position).get("category_name"));
			return view;
		}
	}

}
