// Stand-in for card.io's io.card.payment.CardIOActivity (the card.io camera SDK can't be had here).
// There is no camera: the "scanned" card is the one a test or run hands over in cardToReturn. The
// activity returns it at once as EXTRA_SCAN_RESULT with RESULT_OK, or RESULT_CANCELED when none
// was handed over (as when the user backs out of the scanner). The request extras are accepted and
// not used.
package io.card.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CardIOActivity extends Activity {
	public static final String EXTRA_APP_TOKEN = "io.card.payment.appToken";
	public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
	public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";
	public static final String EXTRA_REQUIRE_POSTAL_CODE = "io.card.payment.requirePostalCode";
	public static final String EXTRA_SUPPRESS_MANUAL_ENTRY = "io.card.payment.suppressManual";
	public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";

	/** The card the next scan returns; set by a test or run, null for none. */
	public static CreditCard cardToReturn;

	/** True when a card is waiting to be "scanned". */
	public static boolean canReadCardWithCamera(Context ctx) {
		// card.io answers whether the device camera can scan; here only whether a card is queued.
		return cardToReturn != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (cardToReturn != null) {
			Intent data = new Intent();
			data.putExtra(EXTRA_SCAN_RESULT, cardToReturn);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
