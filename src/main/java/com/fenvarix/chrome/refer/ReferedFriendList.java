/*
 * Shows the user's referrals in a screen with a "Referrals" header, one text row per entry of the
 * shared static list rObj. onCreate builds the inner adapter and attaches it to the ListView. The
 * adapter reads rObj on every count and row request, so the rows show whatever rObj holds when the
 * list draws.
 */
package com.fenvarix.chrome.refer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;

public class ReferedFriendList extends Activity {
	ListView referedList;
	ReferedListAdapter rAdapter;
	Context ct;
	/**
	 * Static, so it is shared by every instance of this screen; it starts empty, and while empty
	 * the list shows no rows.
	 */
	public static ArrayList<ReferObj> rObj = new ArrayList<ReferObj>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referedfriend_list);
		ct = this;
		Header headerbar = (Header) findViewById(R.id.header);		
		headerbar.setActivityAndTitle(this, "Referrals");
		referedList = (ListView) findViewById(R.id.referedlist);
		rAdapter= new ReferedListAdapter(ct);
		referedList.setAdapter(rAdapter);
	}
/**
 * Adapter over rObj that turns each entry into one multi-line text row.
 */
class ReferedListAdapter extends BaseAdapter{
		
	    Context ctx; 
	    LayoutInflater li;
	    TextView txt;
		public ReferedListAdapter(Context c)
		{
			ctx=c;
			li= (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount()
		{
			return rObj.size();
		}

		public Object getItem(int position) 
		{
		    // Returns the position index itself, not the ReferObj at that position.
		    return position;
		}

		public long getItemId(int position) 
		{
		    return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
		      convertView= li.inflate(R.layout.refered_friendlist_item, null);
		      txt=(TextView) convertView.findViewById(R.id.refered_itemname);
		      // Redeem text is compared ignoring case, so "TRUE" or "true" shows Yes and any other
		      // value shows No.
		      String ref = "No";
		      if(rObj.get(position).getRedeem().equalsIgnoreCase("true"))
		    	  ref = "Yes";
		      String source = rObj.get(position).getSource();
		      // Only the value "mail", in any case, is shown as "email"; other sources appear as
		      // stored.
		      if(source.equalsIgnoreCase("mail"))
		    	  source = "email";
		      String tString = "Name : " +rObj.get(position).getRefered_name()+"\nEmail : "+rObj.get(position).getRefered_email()+"\nRedeemed status: "+ref+"\nAdded on : "+rObj.get(position).getAddedon()+"\nRedeemed Source : "+source;
		      txt.setText(tString);
		      return convertView;
		}
		
	}
}
