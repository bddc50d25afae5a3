/*
 * Shows the salon's beverage menu and lets the client order one item. onCreate attaches an adapter
 * over an empty list, then starts GetBevarages. That task fetches the JSON menu off the UI thread,
 * rebuilds the shared bevaragesList in onPostExecute and refreshes the adapter. Each row's order
 * button starts an OrderBeverage task with that row's beverage id, and the task reports the
 * server's message.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class BevarageList extends Activity {
	Context ctx;
	ListView bevaragesListView;
	/**
	 * Shared by GetBevarages and the adapter; it is changed only in onPostExecute, which runs on
	 * the UI thread.
	 */
	List<BevarageObj> bevaragesList;
	BevarageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beavrage_list);
		ctx = this;

		((Header) findViewById(R.id.header)).setActivityAndTitle(this,
				"Menu Beverages");

		bevaragesListView = (ListView) findViewById(R.id.bevarages);
		bevaragesList = new ArrayList<BevarageObj>();
		adapter = new BevarageAdapter();
		bevaragesListView.setAdapter(adapter);

		new GetBevarages().execute();
	}

	class GetBevarages extends AsyncTask<Void, String, String> {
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
			// Runs on a background thread and returns the raw response text for onPostExecute to
			// parse.
			return ServerMethod.getSourceCode(Globals.BEVARAGES);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Cleared before parsing so a reload does not duplicate entries.
			bevaragesList.clear();
			try {
				JSONObject resObj = new JSONObject(result);
				boolean status = resObj.getBoolean("status");
				if (status) {
					JSONArray resArray = resObj.getJSONArray("beverages");
					// Every field is read with getString, so a missing key throws JSONException
					// and stops the loop. Items added before that point stay in the list.
					for (int i = 0; i < resArray.length(); i++) {
						JSONObject itemObj = resArray.getJSONObject(i);
						BevarageObj bObj = new BevarageObj();
						bObj.setBeverage_id(itemObj.getString("beverage_id"));
						bObj.setBeverage_name(itemObj
								.getString("beverage_name"));
						bObj.setDescription(itemObj.getString("description"));
						bObj.setBeverage_price(itemObj
								.getString("beverage_price"));
						bObj.setImage(itemObj.getString("image"));
						bevaragesList.add(bObj);
					}
				} else {
					// A false status shows the server's message and leaves the screen.
					Globals.showAlertAndGoBack(ctx, "",
							resObj.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlertAndGoBack(ctx, "", "Please try later");
			}
			// Runs after success and after failure, so the list always reflects whatever was
			// parsed.
			adapter.notifyDataSetChanged();
		}
	}

	class BevarageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bevaragesList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself rather than the beverage; the items are read from
			// bevaragesList directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered. Otherwise the holder
			// stored in its tag avoids repeated findViewById calls.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.bevarages_listitem, parent,
						false);

				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) view
						.findViewById(R.id.bevarage_title);
				viewHolder.desc = (TextView) view
						.findViewById(R.id.bevarage_desc);
				viewHolder.icon = (ImageView) view.findViewById(R.id.image);
				viewHolder.order = (Button) view.findViewById(R.id.order_btn);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.title.setText(bevaragesList.get(position)
					.getBeverage_name());
			viewHolder.desc
					.setText(bevaragesList.get(position).getDescription());
			Picasso.with(ctx).load(bevaragesList.get(position).getImage())
					.placeholder(R.drawable.loading_icon).into(viewHolder.icon);
			// The listener is replaced on every bind, so a recycled row orders the beverage at its
			// current position, not the one it first showed.
			viewHolder.order.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new OrderBeverage(bevaragesList.get(position)
							.getBeverage_id()).execute();
				}
			});

			return view;
		}
	}

	class OrderBeverage extends AsyncTask<Void, String, String> {
		ProgressDialog pd;
		String beverageId;

		/**
		 * The id of the beverage to order is fixed when the row's button is clicked.
		 */
		public OrderBeverage(String beverageId) {
			this.beverageId = beverageId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			// The dialog cannot be dismissed while the order request is running.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// SALON_ID is turned into a string by concatenation. The client and slc ids are read
			// from stored preferences.
			return ServerMethod.orderBeverage(Globals.ORDER_BEVERAGE,
					Globals.SALON_ID + "", beverageId,
					Globals.loadPreferences(ctx, "client_id"),
					Globals.loadPreferences(ctx, "slc_id"));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				JSONObject resObj = new JSONObject(result);
				boolean status = resObj.getBoolean("status");
				// On success the message is shown and the screen is left. On failure the alert
				// keeps the user on the menu.
				if (status) {
					Globals.showAlertAndGoBack(ctx, "",
							resObj.getString("message"));
				} else {
					Globals.showAlert(ctx, "", resObj.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlert(ctx, "", "Please try later");
			}
		}
	}

	/**
	 * Caches a row's views so getView can rebind them without looking them up again.
	 */
	class ViewHolder {
		TextView title, desc;
		ImageView icon;
		Button order;
	}
}
