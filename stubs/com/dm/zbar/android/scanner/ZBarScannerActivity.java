// Stand-in for the ZBar barcode scanner library's ZBarScannerActivity, which needs a camera and
// native code that are not available here. Written from the app's callers only: it is started for
// a result and answers at once with what a test or a run handed it in the static field
// scanResult (RESULT_OK with the String extra "SCAN_RESULT"), or RESULT_CANCELED when nothing was
// handed to it, as when the user backs out of the camera.
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ZBarScannerActivity extends Activity {

	/**
	 * The code the "camera" reads; null means nothing is scanned.
	 */
	public static String scanResult = null;

	/**
	 * Finishes at once; the library's scanner first waits for a scan.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (scanResult != null) {
			Intent data = new Intent();
			data.putExtra("SCAN_RESULT", scanResult);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
