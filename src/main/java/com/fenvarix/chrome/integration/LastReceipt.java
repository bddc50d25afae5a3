package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the client's last receipt: the service lines that ConfirmAppts.DownloadReceipts put in
 * services, and the totals of the newest LastReceiptDB row, which the callers put in details
 * before starting this screen.
 */
public class LastReceipt extends Activity {

	/**
	 * Static so callers can fill them before starting the screen. details must hold at least one
	 * row when onCreate runs, or get(0) throws.
	 */
	static ArrayList<MillObj> details = new ArrayList<MillObj>();
	static List<MillObj> services = new ArrayList<MillObj>();

	LinearLayout mServices;
	TextView mSubTotal, mTax, mTotal, mTender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lastreceipt);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Last Receipt");

		mServices = (LinearLayout) findViewById(R.id.receipt_services);
		mSubTotal = (TextView) findViewById(R.id.receipt_subtotal);
		mTax = (TextView) findViewById(R.id.receipt_tax);
		mTotal = (TextView) findViewById(R.id.receipt_total);
		mTender = (TextView) findViewById(R.id.receipt_tender);

		// One line per service, in list order; an empty list leaves the section empty.
		for (MillObj service : services) {
			TextView line = new TextView(this);
			line.setTextColor(0xFF222222);
			line.setTextSize(16);
			line.setPadding(0, 6, 0, 6);
			line.setText(service.getServices() + " : $" + service.getServicePrice());
			mServices.addView(line);
		}

		// details.get(0) is the newest row of LastReceiptDB
		MillObj receipt = details.get(0);
		// The totals are shown as stored strings after "$"; nothing is formatted or summed from
		// the service lines.
		mSubTotal.setText("Subtotal : $" + receipt.getSubTotal());
		mTax.setText("Tax : $" + receipt.getTax());
		mTotal.setText("Total : $" + receipt.getTotal());
		mTender.setText("Tender : $" + receipt.getTender());
	}
}
