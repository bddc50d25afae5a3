/*
 * Fetches the order history for the stored "slc_id" and shows one row per order with its number
 * and status. GetOrders sends the request off the UI thread, then onPostExecute turns each order
 * into a map in orderList and refreshes OrderAdapter, which reads that list directly. Tapping a
 * row forwards that order's products, kept as a JSON array string, to OrdersDetails, which parses
 * them again.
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
import android.widget.ImageView;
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

public class OrderList extends Activity {
	Context ctx;
	ListView orderListiew;
	/**
	 * Each map holds "order_id", "order_status" and "product_data"; the last is the raw
	 * order_product array text rather than parsed items, so it can travel as one Intent string
	 * extra.
	 */
	List<HashMap<String, String>> orderList;
	OrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_orderlist);

		ctx = this;

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Order History");

		orderListiew = (ListView) findViewById(R.id.listView1);
		orderList = new ArrayList<HashMap<String, String>>();
		adapter = new OrderAdapter(ctx);
		orderListiew.setAdapter(adapter);
		orderListiew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OrderList.this, OrdersDetails.class);
				// Only the product array is passed on; the order id and status stay in this
				// screen.
				intent.putExtra("product_data",
						orderList.get(position).get("product_data"));
				startActivity(intent);

			}
		});

		// Started after the adapter is attached so the refresh in onPostExecute has a list view to
		// update.
		new GetOrders().execute();
	}

	class GetOrders extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The salon id becomes a String by concatenation with an empty string, e.g. 42 becomes
			// "42"; the customer id comes from the saved "slc_id" preference.
			return ServerMethod.getOrdersList(
					Globals.URL_PROD_ORDERS, "" + Globals.SALON_ID,
					Globals.loadPreferences(ctx, "slc_id"));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Clearing before parsing makes each run replace the previous orders rather than add
			// to them.
			orderList.clear();
			try {
				JSONObject mainObj = new JSONObject(result);
				// Expected shape: a "result" array of objects, each with an "order" object holding
				// "order_id" and "order_status" plus an "order_product" array. A JSONException
				// ends the loop, keeping the orders parsed so far.
				JSONArray ordersData = mainObj.getJSONArray("result");
				for (int i = 0; i < ordersData.length(); i++) {
					JSONObject itemObj = ordersData.getJSONObject(i);
					JSONObject orderObj = itemObj.getJSONObject("order");
					JSONArray orderProdObj = itemObj
							.getJSONArray("order_product");
					HashMap<String, String> ordermap = new HashMap<String, String>();
					ordermap.put("order_id", orderObj.getString("order_id"));
					ordermap.put("order_status", orderObj.getString("order_status"));
					ordermap.put("product_data", orderProdObj.toString());
					orderList.add(ordermap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The list is refreshed before the empty check, so the alert appears over an already
			// empty list.
			adapter.notifyDataSetChanged();
			
			if (orderList.size() == 0) {
				Globals.showAlertAndGoBack(ctx, "",
						"No orders found");
			}
		}

	}

	class OrderAdapter extends BaseAdapter {
		TextView orderid, orderstatus;
		ImageView imageView;
		LayoutInflater li;

		public OrderAdapter(Context c) {
			li = LayoutInflater.from(c);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = li.inflate(R.layout.products_itemcell, null);
			orderid = (TextView) view.findViewById(R.id.title);
			orderstatus = (TextView) view.findViewById(R.id.desc);
			imageView = (ImageView) view.findViewById(R.id.image);
			orderid.setText("Order #" + orderList.get(position).get("order_id"));
			orderstatus.setText("Status : " + orderList.get(position).get("order_status"));
			// The shared cell layout has an image slot that orders do not use, so GONE removes it
			// from the layout instead of leaving a blank gap.
			imageView.setVisibility(View.GONE);
			return view;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
}
