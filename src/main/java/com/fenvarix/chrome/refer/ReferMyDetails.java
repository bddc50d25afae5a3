/*
 * Shows the code, title and description of the ReferObj that ReferMy puts in the static referObj
 * field before starting this screen.
 */
package com.fenvarix.chrome.refer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.chrome.R;

public class ReferMyDetails extends Activity 
{
	TextView tvtitle,tvcontent;
	Button email;
 	/**
 	 * Set by ReferMy's moreInfo click just before startActivity; onCreate reads it directly.
 	 */
 	static ReferObj referObj;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refer_cell_details);
		
		TextView voucher = (TextView) findViewById(R.id.voucher);
		voucher.setText("Code: " + referObj.getVoucherCode());
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Title: " + referObj.getTitle());
		
		TextView desc = (TextView) findViewById(R.id.desc);
		desc.setText("Description: " + referObj.getDescription());
	
						
	}
}
