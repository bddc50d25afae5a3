/*
 * Lists the messages that were pushed earlier. onCreate attaches a MessageAdapter backed by
 * pushList and starts GetMessages. That task fetches Globals.URL_NOTIFICATIONS and, when "status"
 * is true, rebuilds pushList from the "notifications" array. It then calls notifyDataSetChanged so
 * the list redraws. A false status or a JSON error shows a "No messages found" alert through
 * Globals.showAlertAndGoBack.
 */
package com.fenvarix.chrome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends Activity {

	Context ctx;
	/**
	 * Each map holds the keys "type", "message" and "date", which getView reads for one row.
	 */
	ArrayList<HashMap<String, String>> pushList;
	MessageAdapter adapter;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelist);
		Header head = (Header) findViewById(R.id.header);
		head.setActivityAndTitle(this, "Messages");
		ctx = this;
		pushList = new ArrayList<HashMap<String,String>>();
		listView = (ListView) findViewById(R.id.messageList);
		adapter = new MessageAdapter(ctx);
		listView.setAdapter(adapter);
		new GetMessages().execute();
	}

	class GetMessages extends AsyncTask<Void, String, String> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Please wait..");
			pd.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getSourceCode(Globals.URL_NOTIFICATIONS);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Cleared before parsing, so a failed or empty response leaves the list empty rather
			// than stale.
			pushList.clear();
			try {
				JSONObject resObj = new JSONObject(result);
				boolean status = resObj.getBoolean("status");
				if(status){
					JSONArray msgArray = resObj.getJSONArray("notifications");
					for(int i = 0; i < msgArray.length(); i++){
						JSONObject itemObj = msgArray.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", itemObj.getString("type"));
						// Server field names are mapped to adapter keys: push_message becomes
						// "message" and sent_on becomes "date".
						map.put("message", itemObj.getString("push_message"));
						map.put("date", itemObj.getString("sent_on"));
						pushList.add(map);
					}
				}else{
					Globals.showAlertAndGoBack(ctx, "", "No messages found");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlertAndGoBack(ctx, "", "No messages found");
			}

			// Runs after both branches, so the list is refreshed even when the request failed.
			adapter.notifyDataSetChanged();
		}
	}
	class MessageAdapter extends BaseAdapter {
		LayoutInflater li;
		/**
		 * These fields are overwritten on each getView call and only refer to the most recently
		 * built row.
		 */
		TextView messageTitle, messageDesc, messageDate;

		public MessageAdapter(Context ct) {
			li = LayoutInflater.from(ct);
		}

		@Override
		public int getCount() {
			return pushList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and the recycled convertView is ignored.
			convertView = li.inflate(R.layout.message_listitem, null);
			messageTitle = (TextView) convertView.findViewById(R.id.message_title);

			messageDesc = (TextView) convertView.findViewById(R.id.message_desc);
			messageDate = (TextView) convertView.findViewById(R.id.textdate);

			messageTitle.setText(pushList.get(position).get("type"));
			messageDesc.setText(pushList.get(position).get("message"));
			messageDate.setText(pushList.get(position).get("date"));
			return convertView;
		}
	}
}
