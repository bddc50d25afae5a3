/*
 * Fetches a JSON list of videos and fills videosList with a title, thumbnail and URL for each one.
 * They are shown in a list, and tapping a row opens the player screen. The adapter is bound to the
 * empty list in onCreate and is notified only after the task parses the response on the UI thread.
 */
package com.fenvarix.chrome.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Videos extends Activity {
	Context ctx;
	ListView listView;
	VideosAdapter videosAdapter;
	List<VideosObj> videosList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos);
		ctx = this;
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(Videos.this, "HOW TO");
		listView = (ListView) findViewById(R.id.video_list);
		videosList = new ArrayList<VideosObj>();
		// ctx must be assigned before this line, because the adapter creates its LayoutInflater
		// from ctx when it is constructed.
		videosAdapter = new VideosAdapter();
		listView.setAdapter(videosAdapter);
		new GetVideos().execute();
	}

	class GetVideos extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Only the download runs in the background; parsing happens in onPostExecute on the UI
			// thread.
			return ServerMethod.getSourceCode(Globals.URL_VIDEOS);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Clearing before parsing keeps a repeated load from duplicating entries.
			videosList.clear();
			pd.dismiss();
			try {
				// A parse error keeps the entries added before it, and the adapter is still
				// notified so those rows appear. A response that cannot be parsed at all leaves
				// the list empty.
				JSONArray resArray = new JSONArray(result);
				for (int i = 0; i < resArray.length(); i++) {
					JSONObject itemObj = resArray.getJSONObject(i);
					VideosObj videoObj = new VideosObj();
					videoObj.setVideo_title(itemObj.getString("video_title"));
					videoObj.setVideo_thumb_image(itemObj
							.getString("video_thumb_image"));
					videoObj.setVideo_url(itemObj.getString("video"));
					videosList.add(videoObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			videosAdapter.notifyDataSetChanged();
		}
	}

	class VideosAdapter extends BaseAdapter {
		LayoutInflater li = LayoutInflater.from(ctx);
		TextView videoTitle;
		ImageView videoThumb;

		public VideosAdapter() {
		}

		@Override
		public int getCount() {
			return videosList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Each call inflates a new row instead of reusing the given view. The thumbnail is
			// loaded through Picasso with the app icon as its placeholder.
			View view1 = li.inflate(R.layout.video_row_item, null);
			videoTitle = (TextView) view1.findViewById(R.id.video_title);
			videoThumb = (ImageView) view1.findViewById(R.id.video_thumb);
			Picasso.with(ctx).load(videosList.get(position).getVideo_thumb_image()).placeholder(R.drawable.icon).into(videoThumb);
			videoTitle.setText(videosList.get(position).getVideo_title());
			view1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title and video URL are read again by position when the row is tapped
					// and passed to the player as extras.
					Intent intent = new Intent(Videos.this, VideoViewActivity.class);
					intent.putExtra("title", videosList.get(position).getVideo_title());
					intent.putExtra("url", videosList.get(position).getVideo_url());
					startActivity(intent);
				}
			});
			return view1;
		}
	}
}
