// Stand-in for the Stripe client (the card-token call of the Stripe Android SDK that the app's
// stripe package copied; the payment service can't be reached here). createToken is a billing
// stand-in: it answers DECLINED through onError unless a test's own call has set approve with
// setApprove(true); then it hands onSuccess a new token. No start setting turns approval on.
package com.fenvarix.chrome.stripe;

import android.os.Handler;
import android.os.Looper;

import com.stripe.exception.AuthenticationException;

public class Stripe {
	private static boolean approve = false;
	private static int tokenCount = 0;

	/** For tests only: whether the next createToken calls approve the card. */
	public static void setApprove(boolean approveCards) {
		approve = approveCards;
	}

	String publishableKey;

	/** An empty or missing publishable key is refused, as the payment service would. */
	public Stripe(String publishableKey) throws AuthenticationException {
		if (publishableKey == null || publishableKey.length() == 0)
			throw new AuthenticationException("No publishable key provided.", null, null, 401);
		this.publishableKey = publishableKey;
	}

	/** Answers on the UI thread, like the real call. */
	public void createToken(Card card, final TokenCallback callback) {
		// The card is never sent or checked; the Stripe SDK asks the payment service instead.
		final boolean approved = approve;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (approved)
					callback.onSuccess(new Token("tok_" + System.currentTimeMillis() + "_" + (++tokenCount)));
				else
					callback.onError(new Exception("Your card was declined."));
			}
		});
	}
}
