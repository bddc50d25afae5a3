/*
 * Shows one gallery as a thumbnail grid. onCreate empties GalleryUrlActivity's three static lists,
 * binds a GalleryAdapter that reads them, and starts DownloadGallery. When the download finishes,
 * it appends each picture's URL, title and description to those lists and refreshes the grid. A
 * tap passes only the position, because GalleryUrlActivity reads the same shared lists.
 */
package com.fenvarix.chrome.gallery;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * One of the location's galleries (Globals.GALLERY_ID, titled with the "galName" extra) as a grid
 * of thumbnails; a tap opens GalleryUrlActivity on that picture.
 */
public class Gallery extends Activity {

	Context ctx;
	GridView gridView;
	GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		ctx = this;

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, getIntent().getStringExtra("galName"));

		// The lists are shared statics that outlive any one screen, so they are emptied first;
		// otherwise a previous gallery's pictures would stay in front and shift every position.
		GalleryUrlActivity.items = new ArrayList<String>();
		GalleryUrlActivity.itemNames = new ArrayList<String>();
		GalleryUrlActivity.itemdesc = new ArrayList<String>();

		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new GalleryAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ctx, GalleryUrlActivity.class);
				// The position indexes all three lists, which GalleryUrlActivity reads by the same
				// index.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});

		new DownloadGallery().execute();
	}

	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from items alone, while getView also reads itemNames at that
			// position, so both lists must grow together as onPostExecute fills them.
			return GalleryUrlActivity.items.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused, and only its text and image are replaced.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.grid_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.grid_item_image);
			TextView text = (TextView) convertView.findViewById(R.id.grid_item_text);
			text.setText(GalleryUrlActivity.itemNames.get(position));
			// The picture is scaled to 300 by 300 and then cropped at the centre, so every
			// thumbnail is square whatever its shape.
			Picasso.with(ctx).load(GalleryUrlActivity.items.get(position))
					.placeholder(R.drawable.loading_icon).resize(300, 300).centerCrop()
					.into(image);
			return convertView;
		}
	}

	class DownloadGallery extends AsyncTask<Void, Integer, String> {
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
			// The body is fetched off the UI thread and returned as text; parsing waits for
			// onPostExecute.
			return ServerMethod.getSourceCode(Globals.getGalleryURL());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				// Any exception while parsing is caught, so the lists keep whatever was added
				// before it and control falls through to the empty check.
				JSONArray imagesArray = new JSONArray(result);
				// Same fields as SpaHome.DownloadFilesImages reads; the three lists stay parallel.
				for (int j = 0; j < imagesArray.length(); j++) {
					GalleryUrlActivity.items.add(imagesArray.getJSONObject(j).getString("gallery_image"));
					GalleryUrlActivity.itemNames.add(imagesArray.getJSONObject(j).getString("gallery_title"));
					GalleryUrlActivity.itemdesc.add(imagesArray.getJSONObject(j).getString("gallery_description"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// No pictures, whether from an empty array or a parse failure, leads to an alert
			// through Globals.showAlertAndGoBack.
			if (GalleryUrlActivity.items.size() == 0) {
				Globals.showAlertAndGoBack(ctx, "Gallery", "No images found.");
			}
			// Makes the grid read the new list sizes; until this runs it still shows the empty
			// lists from onCreate.
			adapter.notifyDataSetChanged();
		}
	}
}
