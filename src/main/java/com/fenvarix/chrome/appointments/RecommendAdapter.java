/*
 * Shows a checkable list of RecomBean items; each row has the item text and a check or uncheck
 * image chosen from lstatus. Tapping a row flips lstatus between "0" and "1" and swaps the image
 * in place. The toggle reads the state from this adapter's items but writes it to
 * ApptInfo.recomitemsList at the same position. Both lists must match by position for repeated
 * taps to toggle.
 */
package com.fenvarix.chrome.appointments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarix.chrome.R;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter{
	Context con;
	ArrayList<RecomBean> items=new ArrayList<RecomBean>();
	ImageView check;
	LayoutInflater inflater;
public
	RecommendAdapter(Context con,ArrayList<RecomBean> items){
   this.con=con;
   this.items=items;
   inflater=LayoutInflater.from(con);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		
		// A new row is inflated on each call. The click handler looks up the image again from the
		// tapped row.
		View v =inflater.inflate(R.layout.recomadapter, null);
		TextView recom=(TextView) v.findViewById(R.id.date);
		recom.setText(items.get(position).item);
		((ImageView) v.findViewById(R.id.check)).setImageResource(items.get(position).lstatus.equals("1") ? R.drawable.checknew : R.drawable.unchecknew);
	
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ImageView check = (ImageView)arg0.findViewById(R.id.check);
				
				// Any lstatus other than "0" counts as checked and is reset to "0".
				if(items.get(position).lstatus.equals("0")){
					check.setImageResource(R.drawable.checknew);
					ApptInfo.recomitemsList.get(position).lstatus="1";
				}else{
					ApptInfo.recomitemsList.get(position).lstatus="0";
					check.setImageResource(R.drawable.unchecknew);
				}
			}
		});
		return v;
	}
}
