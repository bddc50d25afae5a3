/*
 * Downloads the current specials as a JSON array, keeps each one as a map of id, title,
 * description and image, and lists their titles. The background task clears mylist before the
 * request and fills it off the UI thread. The adapter is created only after the task completes, so
 * the list is not bound while it is being filled. A tap opens an image screen when the special has
 * an image and a text screen otherwise.
 */
package com.fenvarix.chrome.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.footer.Footer;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Specials extends Activity {

	Context ctx;
	ListView lv;
	SpecialsAdapter adapter;
	/**
	 * Filled by the task and read by the adapter; it is cleared at the start of every load.
	 */
	ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	List<String> list;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specials);
		lv = (ListView) findViewById(R.id.listView1);
		ctx = Specials.this;
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Specials");
		Footer footer = (Footer) findViewById(R.id.footer);
		footer.setActivity(this);
		new DownloadFilesTask().execute();
	}

	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog pd;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Closes the progress dialog before either showing the empty message or binding the
			// list.
			pd.cancel();
			// With no parsed items, including after a failed request or a parse error on the first
			// element, the user sees a notice and is sent back.
			if (mylist.size() == 0)
				Globals.showAlertAndGoBack(Specials.this, "Specials",
						"There are no specials currently. Please check back later.");
			else {
				adapter = new SpecialsAdapter(Specials.this.ctx);
				lv.setAdapter(adapter);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Specials.this);
			pd.setMessage("Loading..");
			pd.show();
			mylist.clear();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			String response;

			response = ServerMethod.getSourceCode(Globals.SPECIALS);
			Log.d("EX", response + "");
			try {
				// A missing key on any element throws JSONException and stops the loop. Items
				// parsed before it stay in mylist, and later ones are dropped.
				JSONArray arr = new JSONArray(response);
				Log.d("EX", arr.length() + "");
				JSONObject o;
				for (int i = 0; i < arr.length(); i++) {
					o = arr.getJSONObject(i);

					HashMap<String, String> map = new HashMap<String, String>();

					map.put("specials_id", o.getString("specials_id"));
					map.put("specials_title", o.getString("specials_title"));
					map.put("specials_description",
							o.getString("specials_description"));
					map.put("specials_image", o.getString("specials_image"));

					mylist.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The return value is not used; onPostExecute decides from the size of mylist.
			return null;
		}

	}

	class SpecialsAdapter extends BaseAdapter {
		Context ct;
		LayoutInflater li;
		TextView title;
		ImageView arrow;

		public SpecialsAdapter(Context context) {
			this.ct = context;
		}

		public int getCount() {
			return mylist.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			li = (LayoutInflater) ct.getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.special_listitem, null);

			title = (TextView) v.findViewById(R.id.sp_title);
			arrow = (ImageView) v.findViewById(R.id.sp_arrow);

			title.setText(mylist.get(position).get("specials_title"));

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reset first so a special without an image does not keep the image of an
					// earlier selection.
					Globals.Special_Image = "";
					Intent i = new Intent(Specials.this, SpecialsDesc.class);
					// A non-empty image name switches the target to SpecialsImage. The title and
					// description are sent to either screen as extras and are also copied into
					// Globals.
					if (mylist.get(position).get("specials_image").length() > 0) {
						i = new Intent(Specials.this, SpecialsImage.class);
						i.putExtra("image",
								mylist.get(position).get("specials_image"));
						Globals.Special_Image = mylist.get(position).get(
								"specials_image");
					}
					i.putExtra("title",
							mylist.get(position).get("specials_title"));
					i.putExtra("content",
							mylist.get(position).get("specials_description"));
					
					Globals.Specials_Title = mylist.get(position).get("specials_title");
					Globals.Specials_Desc = mylist.get(position).get("specials_description");

					startActivity(i);
				}
			});

			return v;
		}
	}
}
