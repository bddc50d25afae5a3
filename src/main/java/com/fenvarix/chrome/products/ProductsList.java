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

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.imagegallery.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>ProductsList</code> class is an Activity subclass.
 * This class is displays all the Products that are associated with the particular ProductCategory
 * 
 */
public class ProductsList extends Activity{

	Context ctx;
	ListView productListView;
	ProdAdapter adapter;
	List<HashMap<String, String>> productList = new ArrayList<HashMap<String, String>>();

	String href = "";
	
	ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_list);
		ctx = this;
		Globals.savedActivities.add(this);
		imageLoader = new ImageLoader(ctx);
		Header header = (Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, "Products");
		
		href = getIntent().getStringExtra("href");
		productListView = (ListView)findViewById(R.id.listView1);
		adapter = new ProdAdapter(ctx);
		productListView.setAdapter(adapter);
		
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Splits on "&" and takes index 1, so the "href" extra must contain at least one
				// "&" or this throws ArrayIndexOutOfBoundsException; the second segment ("path=...")
				// is sent on as it is.
				String[] urlData = href.split("&");
				Intent intent = new Intent(ProductsList.this,  ProductDescription.class);
				// Position arg2 indexes productList directly, which matches the list row because
				// getCount returns productList.size() and no header rows are added.
				intent.putExtra("url", Globals.BASE_URL+"store/shop/index.php?route=ws/productdetail&"+urlData[1]+"&product_id="+productList.get(arg2).get("id"));
				intent.putExtra("name", productList.get(arg2).get("name"));
				intent.putExtra("product_id", productList.get(arg2).get("id"));
				startActivity(intent);
			}
		});
		
		new GetProducts().execute();
	}
	/**
	 * Fetches the product list from the "href" URL on a background thread and fills productList on the
	 * UI thread.
	 */
	class GetProducts extends AsyncTask<Void, String, String>{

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
			// Strips "amp;" so an HTML-escaped "&amp;" in the href becomes a plain "&" before the
			// request, e.g. "a&amp;b" becomes "a&b".
			String url = href.replace("amp;", "");
			return ServerMethod.getSourceCode(url);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Cleared before parsing so a failed or empty response leaves an empty list rather
			// than stale rows.
			productList.clear();
			// Any missing key or malformed JSON aborts the whole loop; rows parsed before the
			// failure stay in productList.
			try {
				JSONArray catArray = new JSONArray(result);
				for( int i = 0; i < catArray.length(); i++ ){
					JSONObject itemObj = catArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("image", itemObj.getString("thumb"));
					map.put("id", itemObj.getString("product_id"));
					map.put("name", itemObj.getString("name"));
					map.put("desc", itemObj.getString("description"));
					map.put("href", itemObj.getString("href"));
					map.put("weight", itemObj.getString("weight"));
					map.put("price", itemObj.getString("price"));
					productList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An empty list, whether from no items or a parse error, shows the alert and leaves
			// the screen.
			if( productList.size()==0 ){
				Globals.showAlertAndGoBack(ctx, "", "No items found at this time. please check back later");
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	
	class ProdAdapter extends BaseAdapter{
		LayoutInflater li ;
		TextView item;
		ImageView image;
		TextView desc;
		public ProdAdapter(Context c) {
			li = LayoutInflater.from(c);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so no row state is reused
			// between positions.
			View view = li.inflate(R.layout.products_itemcell, null);
			item = (TextView)view.findViewById(R.id.title);
			desc = (TextView)view.findViewById(R.id.desc);
			image = (ImageView)view.findViewById(R.id.image);
			item.setText(productList.get(position).get("name"));
			desc.setText(productList.get(position).get("price"));
			// The "image" value is a relative path appended to the image base URL; Picasso shows
			// the placeholder until it loads.
			Picasso.with(ctx).load(Globals.BASE_URL+"store/shop/image/"+productList.get(position).get("image"))
			.placeholder(R.drawable.loading_icon)
			.into(image);
			return view;
		}
	}
}
