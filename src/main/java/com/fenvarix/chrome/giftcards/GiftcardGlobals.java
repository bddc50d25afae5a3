package com.fenvarix.chrome.giftcards;

import android.content.Context;

import com.fenvarix.chrome.constants.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the user's gift card codes as one comma-separated string under the "GIFTCARD_VOUCHERS"
 * preference (as ReferGlobals does for referral vouchers), and the payment gateway settings that
 * GiftcardGive2 sends. The gateway values are account names for the salon's payment service, not
 * secrets.
 */
public class GiftcardGlobals {
	public static String BLUEFIN_ACCOUNT_ID = "salon-giftcards";
	public static String BLUEFIN_API_KEY = "salon-giftcards-access";
	public static String STRIPE_PUBLISH_KEY = "pk_salon_giftcards";

	/**
	 * Codes are compared exactly. They must not contain commas, because the stored string is split
	 * on commas when read.
	 */
	public static int addGiftcard(Context ctx, String voucher)
	{
		// Returns 1 if the code was added and 0 if it was already stored.
		int added = 1;
		List<String> vouchers = getGiftcards(ctx);
		if(vouchers.contains(voucher))
		{
			added = 0;
		}
		else
		{
			vouchers.add(voucher); added = 1;
			saveVouchersToGlobals(ctx, vouchers);
		}
		return added;
	}

	public static List<String> getGiftcards(Context ctx)
	{
		List<String> vouchers = new ArrayList<String>();
		String vouchersStr = Globals.loadPreferences(ctx, "GIFTCARD_VOUCHERS");
		// An empty preference yields an empty list. Split results are copied into an ArrayList
		// because Arrays.asList is fixed-size and addGiftcard appends to it.
		if(vouchersStr.length() != 0)
		{
			String[] vouchersArr = vouchersStr.split(",");
			vouchers = new ArrayList<String>(Arrays.asList(vouchersArr));
		}
		return vouchers;
	}

	public static void saveVouchersToGlobals(Context ctx, List<String> vouchers)
	{
		String vouchersStr = "";
		for(int i = 0; i < vouchers.size(); i++)
		{
			// Empty codes are skipped so the joined string never holds ",," or a leading comma.
			if(vouchers.get(i).length() > 0)
				vouchersStr += vouchers.get(i) + ",";
		}
		// drop the trailing comma
		if(vouchersStr.length() > 0)
			vouchersStr = vouchersStr.substring(0, vouchersStr.length() - 1);
		Globals.savePreferences(ctx, "GIFTCARD_VOUCHERS", vouchersStr);
	}
}
