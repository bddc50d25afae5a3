/*
 * Keeps the locally saved referral voucher codes as one comma-separated string under the
 * "REFER_VOUCHERS" preference. Each change reads the whole list, edits it and writes all of it
 * back.
 */
package com.fenvarix.chrome.refer;

import android.content.Context;

import com.fenvarix.chrome.constants.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReferGlobals {
	
	/**
	 * Returns 1 when the code was appended and saved, and 0 when it was already present and
	 * nothing was written.
	 */
	public static int addGiftcard(Context ctx, String voucher)
	{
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
		// Returns a new mutable ArrayList, empty when the preference is empty, so callers may add
		// or remove entries.
		List<String> vouchers = new ArrayList<String>(); 
		String vouchersStr = Globals.loadPreferences(ctx, "REFER_VOUCHERS");
		if(vouchersStr.length() != 0)
		{
			if(vouchersStr.length() > 0 && !vouchersStr.contains(","))
				vouchers.add(vouchersStr);
			else
			{
				String[] vouchersArr = vouchersStr.split(",");
				vouchers = new ArrayList<String>(Arrays.asList(vouchersArr));
			}
			
		}
		return vouchers;
	}
	
	public static void removeGiftcard(Context ctx, String voucher)
	{
		List<String> vouchers = getGiftcards(ctx);
		if(vouchers.contains(voucher))
			vouchers.remove(voucher);
		saveVouchersToGlobals(ctx, vouchers);
	}
	
	public static void saveVouchersToGlobals(Context ctx, List<String> vouchers)
	{
		String vouchersStr="";
		for(int i = 0; i < vouchers.size(); i++)
		{
			// Empty codes are skipped, so ["A1", "", "B2"] is saved as "A1,B2".
			if(vouchers.get(i).length() > 0)
				vouchersStr += vouchers.get(i)+",";
		}
		// drop the trailing comma
		if(vouchersStr.length() > 0)
			vouchersStr = vouchersStr.substring(0, vouchersStr.length() - 1);
		Globals.savePreferences(ctx, "REFER_VOUCHERS", vouchersStr);
	}
}
