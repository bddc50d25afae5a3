/*
 * Shows a screen of reviews downloaded from the server, along with links to outside review pages.
 * onCreate attaches MyAdapter to the shared mDataList, wires the buttons, lets reviewcap set up
 * the outside links from Globals.reviewsmodels, and starts GetReviewsAsync only when a connection
 * is available. The task fetches JSON off the main thread and turns each "ratings" entry into a
 * BindData row in mDataList, which MyAdapter draws with a five-star strip. A failed fetch or parse
 * shows an alert through Globals.showAlertAndGoBack instead.
 */
package com.fenvarix.chrome.reviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsList extends Activity {
	private Context context;
	private MyAdapter adapter;
	private ListView listView;
	List<ReviewObj> reviewsList;
	List<String> listItems = new ArrayList<String>();
	List<String> listvalues = new ArrayList<String>();
	TextView writeReview, googleReviews, yelpReviews;
	CharSequence[] charSequenceItems;
	int rating;
	LinearLayout linearlayout;
	/**
	 * Backing list shared with MyAdapter; GetReviewsAsync appends to it, so the adapter must be
	 * built over this same instance.
	 */
	List<BindData> mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviews);
		context = this;

		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "REVIEWS");

		mDataList = new ArrayList<BindData>();

		adapter = new MyAdapter(context, R.layout.reviews_listitem, mDataList);
		listView = (ListView) findViewById(R.id.lv_reviews);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);

		linearlayout = (LinearLayout) findViewById(R.id.review_pack);
		writeReview = (TextView) findViewById(R.id.submitReview);
		googleReviews = (TextView) findViewById(R.id.googleReviews);
		yelpReviews = (TextView) findViewById(R.id.yelpReviews);

		reviewcap();

		writeReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(ReviewsList.this, ReviewDetail.class);
				startActivity(i);
			}
		});

		googleReviews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent invokeBrowser = new Intent(Intent.ACTION_VIEW);
				invokeBrowser.setData(Uri.parse(Globals.SALON_GOOGLEPLUS_URL));
				startActivity(invokeBrowser);
			}
		});

		reviewsList = new ArrayList<ReviewObj>();

		// Without a connection no request is started; the user gets the alert and the list stays
		// empty.
		if (Globals.haveInternet(context)) {
			new GetReviewsAsync().execute(Globals.URL_GET_REVIEWS);
		} else {
			Globals.showAlertAndGoBack(this, "", "Please check your internet connection.", false);
		}

	}

	// Wires the external review links: a chooser dialog when several are configured,
	// a direct link when there is one, and hides the section when there are none.
	void reviewcap() {
		// Clearing first keeps titles and URLs from piling up if this runs again.
		listItems.clear();
		listvalues.clear();
		charSequenceItems = null;

		if (Globals.reviewsmodels.size() > 0) {
			for (int i = 0; i < Globals.reviewsmodels.size(); i++) {
				String value1 = Globals.reviewsmodels.get(i).getTitle();
				String value2 = Globals.reviewsmodels.get(i).getUrl();
				listItems.add(value1);
				listvalues.add(value2);
			}
			// Titles and URLs are added in the same order, so a dialog position such as which = 1
			// picks listvalues.get(1), the URL of the second model.
			charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
			Log.d("size", charSequenceItems.length + "");
			if (charSequenceItems.length > 1) {
				yelpReviews.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Choose an option to continue");
						builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent invokeBrowser = new Intent(Intent.ACTION_VIEW);
								invokeBrowser.setData(Uri.parse(listvalues.get(which)));
								startActivity(invokeBrowser);
							}

						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			} else {

				// With exactly one entry, the button is relabelled with that entry's title and
				// opens its URL directly, with no chooser.
				yelpReviews.setText(listItems.get(0));
				yelpReviews.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent invokeBrowser = new Intent(Intent.ACTION_VIEW);
						invokeBrowser.setData(Uri.parse(listvalues.get(0)));
						startActivity(invokeBrowser);
					}
				});
			}

		} else {
			// With no configured models, the whole review_pack section is hidden and yelpReviews
			// gets no click handler.
			linearlayout.setVisibility(View.GONE);

		}

	}

	/**
	 * Downloads the reviews text in the background and fills mDataList on the UI thread; a
	 * blocking progress dialog covers the screen for the whole request.
	 */
	class GetReviewsAsync extends AsyncTask<String, String, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ReviewsList.this);
			pd.setMessage("Loading..please wait...");
			// Not cancellable, so the dialog stays until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String sourceCode = null;
			try {
				// Any exception from the request is swallowed here, leaving sourceCode null for
				// onPostExecute to report.
				sourceCode = ServerMethod.getSourceCode(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return sourceCode;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// A null result means the request threw or returned nothing; connectivity is checked
			// again so the message tells a dropped connection apart from a server error.
			if (result == null) {
				if (Globals.haveInternet(context)) {
					Globals.showAlertAndGoBack(ReviewsList.this, "Error", "Error connecting to the server. Please try again later.");
				} else {
					Globals.showAlertAndGoBack(ReviewsList.this, "", "Please check your internet connection.", false);
				}
				return;
			}

			try {
				JSONObject rootObj = new JSONObject(result);

				// The response must be an object with a "ratings" array, or a JSONException sends
				// control to the error alert below.
				JSONArray reviewsArray = rootObj.getJSONArray("ratings");

				if (reviewsArray.length() > 0) {
					for (int i = 0; i < reviewsArray.length(); i++) {
						JSONObject jsonObj = reviewsArray.getJSONObject(i);

						// Each entry needs title, name, date, rating and description; the second
						// field becomes one line such as "By <name> on <date>". A missing key
						// throws and stops the loop, so the entries after it are not added.
						mDataList.add(new BindData(jsonObj.getString("title"), "By " + jsonObj.getString("name") + " on " + jsonObj.getString("date"), jsonObj.getInt("rating"), jsonObj.getString("description")));
					}

					// Setting the adapter again makes the ListView redraw with the rows just
					// appended to mDataList.
					listView.setAdapter(adapter);

				}

			} catch (JSONException e) {
				e.printStackTrace();

				if (Globals.haveInternet(context)) {
					Globals.showAlertAndGoBack(ReviewsList.this, "Reviews", "Error occured. Please try again later.");

				} else {
					Globals.showAlertAndGoBack(ReviewsList.this, "", "Please check your internet connection.", false);
				}
			}
		}
	}

	/**
	 * Registered on the list in onCreate, but tapping a row does nothing.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
			// Item clicks have no action.
		};
	};

	/**
	 * One review row: setComment holds the title, setDate the "By … on …" line, setRating the star
	 * count and setCompliment the description.
	 */
	public class BindData {
		private String setComment, setDate, setCompliment;
		private float setRating;

		BindData(String comment, String date, float rating, String compliment) {
			this.setComment = comment;
			this.setDate = date;
			this.setRating = rating;
			this.setCompliment = compliment;
		}
	};

	/**
	 * Views of one row, looked up once and stored in the row's tag so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		public TextView comment;
		public TextView date;
		public TextView compliment;
		public android.widget.RatingBar ratingBar;
		public ImageView rate1, rate2, rate3, rate4, rate5;
	}

	public class MyAdapter extends ArrayAdapter<BindData> {

		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layoutId, List<BindData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;

		}

		/**
		 * Reuses convertView when the ListView passes one; otherwise inflates layoutId and caches
		 * its child views in a new ViewHolder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.compliment = (TextView) convertView.findViewById(R.id.tv_complement);
				holder.rate1 = (ImageView) convertView.findViewById(R.id.rate1);
				holder.rate2 = (ImageView) convertView.findViewById(R.id.rate2);
				holder.rate3 = (ImageView) convertView.findViewById(R.id.rate3);
				holder.rate4 = (ImageView) convertView.findViewById(R.id.rate4);
				holder.rate5 = (ImageView) convertView.findViewById(R.id.rate5);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final BindData item = getItem(position);
			holder.comment.setText(item.setComment);

			holder.date.setText(item.setDate);
			// Stored in the activity's shared rating field and overwritten for every row drawn.
			rating = (int) item.setRating;
			// Recycled rows still show the previous row's stars, so all five images are set on
			// every branch. For example, 3 gives three full and two empty stars; any value other
			// than 1 to 4, including 0 or more than 5, gives five full stars.
			if (rating == 1) {
				holder.rate1.setImageResource(R.drawable.starfull);
				holder.rate2.setImageResource(R.drawable.starempty);
				holder.rate3.setImageResource(R.drawable.starempty);
				holder.rate4.setImageResource(R.drawable.starempty);
				holder.rate5.setImageResource(R.drawable.starempty);
			} else if (rating == 2) {
				holder.rate1.setImageResource(R.drawable.starfull);
				holder.rate2.setImageResource(R.drawable.starfull);
				holder.rate3.setImageResource(R.drawable.starempty);
				holder.rate4.setImageResource(R.drawable.starempty);
				holder.rate5.setImageResource(R.drawable.starempty);
			} else if (rating == 3) {
				holder.rate1.setImageResource(R.drawable.starfull);
				holder.rate2.setImageResource(R.drawable.starfull);
				holder.rate3.setImageResource(R.drawable.starfull);
				holder.rate4.setImageResource(R.drawable.starempty);
				holder.rate5.setImageResource(R.drawable.starempty);
			} else if (rating == 4) {
				holder.rate1.setImageResource(R.drawable.starfull);
				holder.rate2.setImageResource(R.drawable.starfull);
				holder.rate3.setImageResource(R.drawable.starfull);
				holder.rate4.setImageResource(R.drawable.starfull);
				holder.rate5.setImageResource(R.drawable.starempty);
			} else {
				holder.rate1.setImageResource(R.drawable.starfull);
				holder.rate2.setImageResource(R.drawable.starfull);
				holder.rate3.setImageResource(R.drawable.starfull);
				holder.rate4.setImageResource(R.drawable.starfull);
				holder.rate5.setImageResource(R.drawable.starfull);
			}
			holder.compliment.setText(item.setCompliment);
			return convertView;
		}
	}
}
