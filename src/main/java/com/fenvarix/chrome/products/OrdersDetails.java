/*
 * Lists the products of one order from the "product_data" extra, a JSON array string supplied by
 * OrderList. onCreate parses every element into a map of name, quantity and amount before
 * attaching CartAdapter, so the list is complete when the adapter first draws and does not change
 * afterwards.
 */
package com.fenvarix.chrome.products;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersDetails extends Activity {
	Context ctx;
	ListView productListView;
	List<HashMap<String, String>> productList;
	String orderData = "";
	CartAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);

		ctx = this;

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Ordered Products");

		productList = new ArrayList<HashMap<String, String>>();

		orderData = getIntent().getStringExtra("product_data");

		try {
			// Each element needs "name", "quantity" and "total"; a missing key throws
			// JSONException, ending the loop with the products read so far.
			JSONArray orderArray = new JSONArray(orderData);
			for (int i = 0; i < orderArray.length(); i++) {
				JSONObject itemObj = orderArray.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", itemObj.getString("name"));
				map.put("quantity", itemObj.getString("quantity"));
				// The element's "total" is stored under "amount", the key getView reads.
				map.put("amount", itemObj.getString("total"));

				productList.add(map);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		productListView = (ListView) findViewById(R.id.listView1);
		adapter = new CartAdapter(ctx);
		productListView.setAdapter(adapter);

	}

	class CartAdapter extends BaseAdapter {
		LayoutInflater li;

		public CartAdapter(Context c) {
			li = LayoutInflater.from(c);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the cart row layout; a new view is inflated on each call, without using
			// convertView.
			View view = li.inflate(R.layout.cart_cell, null);
			TextView text = (TextView) view.findViewById(R.id.title);
			TextView desc = (TextView) view.findViewById(R.id.desc);
			TextView price = (TextView) view.findViewById(R.id.price);
			ImageButton del = (ImageButton) view.findViewById(R.id.imageButton1);

			text.setText(productList.get(position).get("name"));
			// amount must be numeric text for Float.parseFloat; quantity "2" with amount "12.5" is
			// shown as "Quantity: 2, Price: $12.50".
			desc.setText("Quantity: "+productList.get(position).get("quantity")+", Price: $" + String.format("%.2f", Float.parseFloat(productList.get(position).get("amount"))));
			desc.setTextColor(Color.rgb(0, 128, 0));
			// INVISIBLE hides the delete button but keeps its space, while GONE removes the price
			// view entirely, since the price is already shown in desc.
			del.setVisibility(View.INVISIBLE);
			price.setVisibility(View.GONE);
			return view;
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
		public int getCount() {
			return productList.size();
		}

	}

}
