/*
 * Shows the menu categories for the section picked in Globals.currentMenuId and, on a tap, loads
 * that category's sub-menu items and opens MenuSubCategory with them. onCreate picks a header
 * title from the id and starts DownloadFilesTask. That task clears and refills mylist from a JSON
 * array, then binds SampleAdapter, or shows an alert when nothing was loaded. Each row click
 * builds a details URL from the category id and runs DownloadSubCategory. That task parses MenuObj
 * rows, publishes them through the static al, and starts the sub-screen for request 111. A
 * successful result from the sub-screen is passed on to this screen's caller.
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

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.footer.Footer;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends Activity {
	TextView moduleTitle;
	Context ctx;
	SampleAdapter adapter;
	ListView lv;
	/**
	 * Holds the category rows, each a map with menu_category_id and menu_category_title. It is
	 * filled on the background thread and read by the adapter only after loading ends.
	 */
	ArrayList<HashMap<String,String>> mylist=new ArrayList<HashMap<String,String>>();
	/**
	 * Static so MenuSubCategory can read the rows loaded by DownloadSubCategory; it is shared
	 * across all Menu instances and replaced by a new list on each load.
	 */
	static ArrayList<MenuObj> al=new ArrayList<MenuObj>();
	/**
	 * Title of the tapped category, set in the row click and sent as the "title" extra.
	 */
	String subCategText="";
	String subCategTitle="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specials);
		ctx=this;
		lv=(ListView)findViewById(R.id.listView1);
		String titleStr="Services";
		
		// Ids 1 to 14 each map to a fixed title, and any other id keeps "Services".
		if(Globals.currentMenuId==1){
			titleStr="Men";
		}else if(Globals.currentMenuId==2){
			titleStr="Women";
		}else if(Globals.currentMenuId==3){
			titleStr="SPA";
		}else if(Globals.currentMenuId==4){
			titleStr="Facial Therapies";
		}else if(Globals.currentMenuId==5){
			titleStr="Up-Do's";
		}else if(Globals.currentMenuId==6){
			titleStr="Chemical Services";
		}else if(Globals.currentMenuId==7){
			titleStr="Wigs";
		}else if(Globals.currentMenuId==8){
			titleStr="Make Up Services";
		}else if(Globals.currentMenuId==9){
			titleStr="Nail Care";
		}else if(Globals.currentMenuId==10){
			titleStr="Facials";
		}else if(Globals.currentMenuId==11){
			titleStr="Massage & Body";
		}else if(Globals.currentMenuId==12){
			titleStr="Waxing";
		}else if(Globals.currentMenuId==13){
			titleStr="Shine";
		}else if(Globals.currentMenuId==14){
			titleStr="Ethnic Services";
		}

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, titleStr);
		Footer footer = (Footer) findViewById(R.id.footer);
		footer.setActivity(this);
		new DownloadFilesTask().execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the request code used when opening MenuSubCategory. On RESULT_OK the same result
		// and data go to this activity's caller and this screen closes too, so the chain of
		// screens unwinds level by level.
		if(resultCode==RESULT_OK && requestCode==111){
			setResult(resultCode, data);
			finish();
		}
	}
	
	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog pd;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.cancel();
			// An empty list covers both a server with no categories and a failed or unparsable
			// response, since doInBackground swallows JSON errors.
			if(mylist.size()==0){
				Globals.showAlertAndGoBack(Menu.this, "", "There are no menu currently. Please check back later.");
			}else{
				adapter=new SampleAdapter(ctx);
				lv.setAdapter(adapter);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is cleared on the main thread before the download, so a rerun does not
			// append duplicate rows.
			mylist.clear();
			pd = new ProgressDialog(Menu.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url = Globals.MENU_CATEGORY;
			// Only menu ids 2 and 3 have their own endpoints; every other id, including the titled
			// ones above, uses MENU_CATEGORY.
			if (Globals.currentMenuId == 2) {
				url=Globals.MENU_CATEGORY_2;
			}else if (Globals.currentMenuId == 3) {
				url=Globals.MENU_CATEGORY_3;
			}
			
			String txt1 = ServerMethod.getSourceCode(url);
			try {
				JSONArray arr = new JSONArray(txt1);
				for (int i = 0; i < arr.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject obj = arr.getJSONObject(i);

					// The server keys menu_id and menu_title are renamed here. A row missing
					// either key throws and ends the loop, and the rows already added are kept.
					map.put("menu_category_id", obj.getString("menu_id"));
					map.put("menu_category_title", obj.getString("menu_title"));
					mylist.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class DownloadSubCategory extends AsyncTask<String, Integer, Boolean> {
		ProgressDialog pd;
		ArrayList<MenuObj> rows=new ArrayList<MenuObj>();

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.cancel();
			// The list is published on the main thread before the activity starts, so
			// MenuSubCategory finds it when it opens. The sub-screen opens even when no rows were
			// parsed.
			al=rows;
			Intent i=new Intent(Menu.this,MenuSubCategory.class);
			i.putExtra("title", subCategTitle);
			startActivityForResult(i, 111);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Menu.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			String txt1 = ServerMethod.getSourceCode(urls[0]);
			subCategText="";
			try {
				// The rows are gathered in this task's own list and only handed to al on the main
				// thread, so a screen still reading an earlier list keeps it unchanged.
				JSONArray arr=new JSONArray(txt1);
				for(int i=0;i<arr.length();i++){
					JSONObject jObject=arr.getJSONObject(i);
					
					MenuObj obj=new MenuObj();
					obj.title=jObject.getString("sub_menu_title");
					obj.desc=jObject.getString("sub_menu_description");
					obj.price=jObject.getString("sub_menu_price");
					obj.file=jObject.getString("sub_menu_file");
					obj.link=jObject.getString("sub_menu_externallink");					
										
					rows.add(obj);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
		
	class SampleAdapter extends BaseAdapter {
		LayoutInflater li;
		TextView title;
		ImageView arrow;
		Context ct;
		/**
		 * Last URL built by a click, which is handed to the download task.
		 */
		String suburl;
		
		public SampleAdapter(Context context) {
			ct=context;
		}

		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; row data is taken from mylist
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			li=(LayoutInflater)ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=li.inflate(R.layout.special_listitem, null);
			title=(TextView)view.findViewById(R.id.sp_title);
			arrow=(ImageView)view.findViewById(R.id.sp_arrow);

			title.setText(mylist.get(position).get("menu_category_title"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> o = mylist.get(position);
					subCategTitle=o.get("menu_category_title");
					// The details URL is a base plus the raw category id, so id "7" gives
					// MENU_DETAILS followed by 7. When currentMenuId is 2 or 3 the base switches,
					// matching the category endpoints chosen in DownloadFilesTask.
					suburl=Globals.MENU_DETAILS+o.get("menu_category_id");
					if(Globals.currentMenuId==2){
						suburl=Globals.MENU_DETAILS_2+o.get("menu_category_id");
					}else if(Globals.currentMenuId==3){
						suburl=Globals.MENU_DETAILS_3+o.get("menu_category_id");
					}
					// Each tap starts a new task, and its progress dialog covers the screen while
					// it runs.
					new DownloadSubCategory().execute(suburl);
				}
			});
			return view;
		}
	}
}
