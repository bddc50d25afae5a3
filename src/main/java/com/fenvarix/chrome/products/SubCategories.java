/*
 * Shows the subcategories under one category path and opens the product list for a tapped row.
 * onCreate reads the "name" and "id" extras, wires the list and its click handler, then starts
 * GetCategories. GetCategories fetches a JSON array for that path and refills catList on the UI
 * thread. ProdAdapter and the click handler both read catList by row position, so rows mean
 * something only after onPostExecute has filled it and called notifyDataSetChanged.
 */
package com.fenvarix.chrome.products;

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

/**
 * The <code>SubCategories</code> class is an Activity sub class.
 * This class is used to display the Sub-Categories list that are related to the 
 * product categories
 *
 */
public class SubCategories extends Activity {

	Context ctx;
	ListView catListView;
	ProdAdapter adapter;
	List<HashMap<String, String>> catList = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Path of the parent category, taken from the "id" extra. It is sent in the fetch URL and also
	 * becomes the prefix of the child path built when a row is tapped.
	 */
	String pathId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_categories);
		ctx = this;
		Globals.savedActivities.add(this);
		Header header = (Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, getIntent().getStringExtra("name")); 
		
		pathId = getIntent().getStringExtra("id");
		
		catListView = (ListView)findViewById(R.id.listView1);
		adapter = new ProdAdapter(ctx);
		catListView.setAdapter(adapter);
		
		catListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SubCategories.this,  ProductsList.class);
				// Joins the parent path and the row's subcategory id with "_", so pathId "20" and
				// id "27" give "path=20_27". ProductsList splits this href on "&" and forwards the
				// part at index 1, so "path=..." must stay the second "&"-separated segment.
				intent.putExtra("href", Globals.BASE_URL+"storefront/shop/index.php?route=ws/fetchproducts&path="+pathId+"_"+catList.get(arg2).get("category_id"));
				startActivity(intent);
			}
		});
		
		new GetCategories().execute();
	}
	
	class GetCategories extends AsyncTask<Void, String, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}
		
		ProgressDialog pd;
		@Override
		protected String doInBackground(Void... arg0) {
			return ServerMethod.getSourceCode(Globals.BASE_URL+"index.php?route=ws/fetchsubcategory&path="+pathId);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.v("devlog", "sub categories data: "+result);
			pd.dismiss();
			catList.clear();
			// A JSON error stops the loop, and any rows added before it are kept. The alert below
			// fires only when nothing at all was parsed.
			try {
				JSONArray catArray  = new JSONArray(result);
				for( int i = 0; i < catArray.length(); i++ ){
					JSONObject itemObj = catArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("category_name", itemObj.getString("name"));
					map.put("category_href", itemObj.getString("href"));
					// Stored under "category_id" although the JSON key is "subcategory_id"; the
					// click handler reads it back by the map key.
					map.put("category_id", itemObj.getString("subcategory_id"));
					catList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if( catList.size()==0 ){
				Globals.showAlertAndGoBack(ctx, "", "No items found at this time. please check back later");
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
	class ProdAdapter extends BaseAdapter{
		LayoutInflater li ;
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
			return position;
		}

		@Override
		public int getCount() {
			return catList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = li.inflate(R.layout.special_listitem, null);
			item = (TextView)view.findViewById(R.id.sp_title);
			item.setText(catList.get(position).get("category_name"));
			return view;
		}
	}
	
}
