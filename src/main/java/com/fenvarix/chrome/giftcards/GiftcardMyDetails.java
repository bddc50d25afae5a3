package com.fenvarix.chrome.giftcards;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.chrome.R;

public class GiftcardMyDetails extends Activity{
	Button email;
	TextView tvtitle,tvcontent;
	/**
	 * Set by GiftcardMy just before this screen starts; onCreate reads it again from the intent's
	 * "giftcard" extra, which outlives the process.
	 */
	static GiftcardObj giftcardObj;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftcard_cell_details);
		giftcardObj = (GiftcardObj) getIntent().getSerializableExtra("giftcard");
		
		((TextView) findViewById(R.id.voucher)).setText(giftcardObj.getVoucherCode());
		((TextView) findViewById(R.id.value)).setText("Value: $ " + giftcardObj.getVoucherValue());
		((TextView) findViewById(R.id.from)).setText("From: " + giftcardObj.getFromName());
		((TextView) findViewById(R.id.message)).setText("Message: " + giftcardObj.getMessage());
	}
}
