/*
 * Lists the prescriptions held in the static presc_list, which MyAccount's getPrescriptions fills
 * before starting this screen, showing each entry's created date and stylist. Tapping a row hands
 * that PrescObj to Products through its static obj field and opens Products.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.List;

public class Prescriptions extends Activity {
	Context ctx;
	ListView mPrescriptions;
	PrescriptionsAdapter adapter;
	static List<PrescObj> presc_list = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prescriptions);
		((Header)findViewById(R.id.header)).setActivityAndTitle(this,"Prescriptions");
		ctx = this;
		mPrescriptions = (ListView) findViewById(R.id.prescription_listview);
		
		adapter = new PrescriptionsAdapter(ctx);
		mPrescriptions.setAdapter(adapter);
		mPrescriptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				
				// Looks up the object in presc_list by position directly, since getItem returns
				// only the index.
				Products.obj = presc_list.get(position);
				
				startActivity(new Intent(Prescriptions.this,Products.class));
				
			}
		});
	}
	class PrescriptionsAdapter extends BaseAdapter {
		
		LayoutInflater li;
		TextView mDate,mStylist;
		Context c;
		
		public PrescriptionsAdapter(Context c) {
			super();
			this.c = c;
		}
		@Override
		public int getCount() {
		
			// Reads the static list on each call, so the row count follows whatever presc_list
			// holds when the list view asks.
			return presc_list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh row and ignores convertView; li, mDate and mStylist are
			// overwritten on every call, so they hold only the last row built.
			View view = li.inflate(R.layout.prescriptions_listitem, null);
			
			mDate = (TextView)view.findViewById(R.id.date);
			mStylist = (TextView)view.findViewById(R.id.stylist);
			
			mDate.setText(presc_list.get(position).getCreated());
			mStylist.setText(presc_list.get(position).getStylist());
			
			return view;
		}
	
	}

}
