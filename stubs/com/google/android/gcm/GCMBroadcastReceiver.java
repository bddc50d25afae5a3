// Stand-in for GCM's com.google.android.gcm.GCMBroadcastReceiver (gcm.jar), the receiver the
// manifest declares for the c2dm RECEIVE and REGISTRATION intents: it hands each intent on to the
// app's <package>.GCMIntentService, where GCMBaseIntentService dispatches it.
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// Started without a wake lock, unlike gcm.jar.
		context.startService(service);
		setResult(Activity.RESULT_OK, null, null);
	}
}
