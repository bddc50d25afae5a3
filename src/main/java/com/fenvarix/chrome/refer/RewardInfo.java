/*
 * Shows the details of one reward, namely its voucher code, title, description, added date and
 * expiry date, all read from the static field obj.
 */
package com.fenvarix.chrome.refer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;

public class RewardInfo extends Activity{
	/**
	 * Must be set before this screen starts, because onCreate reads every shown value from it.
	 */
	static ReferObj obj;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refer_cell_details);
		TextView voucher = (TextView)findViewById(R.id.voucher);
		voucher.setText("Code: " + obj.getVoucherCode());
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("Title: " + obj.getRewardtitle());
		TextView desc = (TextView)findViewById(R.id.desc);
		// The added date is passed through Globals.formatDateStr with the two patterns shown,
		// while the expiry date is shown exactly as stored.
		desc.setText("Description: " + obj.getRewarddesc()+"\n\nReward Added Date: "+Globals.formatDateStr(obj.getDateAdded(),"MMM dd, yyyy hh:mm a","MMM dd, yyyy")+"\n\nReward Expire Date: "+obj.getRewardexp());
	}
}
