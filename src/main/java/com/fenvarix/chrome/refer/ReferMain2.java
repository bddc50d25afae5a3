/*
 * Shows the referral screen and lets the user share a personal referral link. onCreate starts
 * ClientReferInfo, which loads the referrer's name, email, id, terms and totals from the server
 * and fills the views. The share handlers in onClick build their text with getAppendRefLinkStr,
 * which wraps genrefLink. They run only after refId has been set by a successful load.
 * getReferedFriends posts the email, fills the static ReferedFriendList.rObj list and opens
 * ReferedFriendList when entries exist.
 */
package com.fenvarix.chrome.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.webview.WebviewLoad;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferMain2 extends Activity implements View.OnClickListener
{

	EditText refText;
	TextView refTitle, totalRef, totalAmount;
	ImageButton friend, referedlist, add, rewards;

	String name = "";

	Context ctx;

	String email;

	/**
	 * Stays empty until ClientReferInfo succeeds, and each share button checks its length, so no
	 * link is built without a referrer id.
	 */
	String refId = "";

	/**
	 * Shown by the terms button; it is still empty if that button is pressed before the load
	 * finishes.
	 */
	String terms = "";
	int totalRefAmount, totalRefCount;
	/**
	 * refTitleStr, refDescStr and rewardDescStr are filled from the referral_settings object after
	 * the load.
	 */
	String refTitleStr = "", refAmountStr = "", rewardAmountStr = "",
			refDescStr = "", rewardTitleStr = "", rewardDescStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.refer_a_friend_new);

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Refer A Friend");

		refText = (EditText) findViewById(R.id.reftext);
		refTitle = (TextView) findViewById(R.id.reftitle);

		totalRef = (TextView) findViewById(R.id.totalReferrals);
		totalAmount = (TextView) findViewById(R.id.totalAmount);
		// Starts from the saved "integrationMail" preference and is replaced by the server's
		// referrer email after a successful load; getReferedFriends posts whichever value is
		// current.
		email = Globals.loadPreferences(ctx, "integrationMail");

		GoogleAnalytics.getInstance(ReferMain2.this)
				.getTracker("UA-XXXXXXXX-X")
				.sendView("/ReferAFriend");
		// The progress dialog shown by this task cannot be cancelled, so the screen is blocked
		// until the server answers or parsing fails.
		new ClientReferInfo().execute();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ref1:
		{
			// Each share case records its channel in type before the refId guard, so type changes
			// even when the share is refused.
			type = 0;
			if (refId.length() > 0)
			{
				emailRef();
			} else
				Globals.showAlert(ctx, "", "Please try again later");

			break;
		}
		case R.id.ref2:
		{
			type = 1;
			if (refId.length() > 0)
			{
				smsRef();
			} else
				Globals.showAlert(ctx, "", "Please try again later");
			break;
		}
		case R.id.ref3:
		{
			type = 2;
			if (refId.length() > 0)
			{
				fbRef();
			} else
				Globals.showAlert(ctx, "", "Please try again later");
			break;
		}

		case R.id.ref4:
		{
			type = 3;
			if (refId.length() > 0)
			{
				twitterRef();
			} else
				Globals.showAlert(ctx, "", "Please try again later");
			break;
		}
		case R.id.ref5:
		{
			type = 4;
			if (refId.length() > 0)
			{
				globalRef();
			} else
				Globals.showAlert(ctx, "", "Please try again later");
			break;
		}

		case R.id.terms:
		{
			// Shows an alert with an empty body if the load has not filled terms yet.
			Globals.showAlert(ctx, "Terms & Conditions", terms);
			break;
		}
		case R.id.moreinfo:
		{
			Intent a = new Intent(this, WebviewLoad.class);
			a.putExtra("title", "Referral Credits");
			a.putExtra("url", Globals.URL_REFERRAL_INFO);
			startActivity(a);
			break;
		}

		case R.id.referralrewards:
		{
			Intent a = new Intent(this, MyRewards.class);
			startActivity(a);
			break;
		}
		case R.id.referralsusent:
		{
			Intent a = new Intent(this, MyReferrals.class);
			// The list screen gets the generic-source link, tagged "o", and the referrer name
			// loaded from the server.
			a.putExtra("ref_link", genrefLink("o"));
			a.putExtra("name", name);
			startActivity(a);

			break;
		}

		}

	}

	/**
	 * Looks for a handler of a text/plain send whose package starts with com.twitter.android and
	 * targets that activity directly. If none is found, it opens the web tweet URL with the full
	 * message URL-encoded and shows a toast.
	 */
	void twitterRef()
	{

		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.putExtra(Intent.EXTRA_TEXT, getAppendRefLinkStr("t"));
		tweetIntent.setType("text/plain");

		PackageManager packManager = getPackageManager();
		List<ResolveInfo> resolvedInfoList = packManager
				.queryIntentActivities(tweetIntent,
						PackageManager.MATCH_DEFAULT_ONLY);

		boolean resolved = false;
		for (ResolveInfo resolveInfo : resolvedInfoList)
		{
			if (resolveInfo.activityInfo.packageName
					.startsWith("com.twitter.android"))
			{
				tweetIntent.setClassName(resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
				resolved = true;
				break;
			}
		}
		if (resolved)
		{
			startActivity(tweetIntent);
		} else
		{
			Intent i = new Intent();
			i.putExtra(Intent.EXTRA_TEXT, getAppendRefLinkStr("t"));
			i.setAction(Intent.ACTION_VIEW);
			// The single-argument URLEncoder.encode uses the platform default charset.
			i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(getAppendRefLinkStr("t"))));
			startActivity(i);
			Toast.makeText(this, "Twitter app isn't found",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Matches the first handler whose lower-cased package starts with com.facebook. setPackage
	 * then lets the system pick the activity inside that package.
	 */
	void fbRef()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, getAppendRefLinkStr("f"));
		PackageManager pm = getPackageManager();
		List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

		boolean facebookAppFound = false;
		for (ResolveInfo info : matches)
		{
			if (info.activityInfo.packageName.toLowerCase().startsWith(
					"com.facebook"))
			{
				intent.setPackage(info.activityInfo.packageName);
				facebookAppFound = true;
				break;
			}
		}
		if (!facebookAppFound)
		{
			// The web sharer takes a URL in its u parameter, so only the bare link is sent here,
			// not the greeting text.
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(genrefLink("f"));
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}
		startActivity(intent);
	}

	/**
	 * No chooser is wrapped around this intent, so the system's own resolver decides how the app
	 * is picked.
	 */
	void globalRef()
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, Globals.SALON_NAME
				+ " referral");
		sendIntent.putExtra(Intent.EXTRA_TEXT, getAppendRefLinkStr("o"));
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	void emailRef()
	{
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		email.putExtra(Intent.EXTRA_SUBJECT, Globals.SALON_NAME + " referral");
		email.putExtra(Intent.EXTRA_TEXT, getAppendRefLinkStr("m"));

		// The message/rfc822 type limits the chooser to apps that declare email handling.
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}

	/**
	 * The sms: URI carries no number, so the user picks the recipient; the body goes in the
	 * sms_body extra.
	 */
	void smsRef()
	{
		Intent intentsms = new Intent(Intent.ACTION_VIEW,
				Uri.parse("sms:"));
		intentsms.putExtra("sms_body",
				getAppendRefLinkStr("s"));
		startActivity(intentsms);
	}

	/**
	 * appendStr is the source tag: "m" email, "s" SMS, "f" Facebook, "t" Twitter, "o" generic or
	 * list screen. Example: SALON_ID 12, refId "345" and tag "m" give "12-345-m" before encoding.
	 */
	String genrefLink(String appendStr)
	{
		// salon id, referrer id and source tag, base64-encoded three times and then URL-encoded
		String param = Globals.SALON_ID + "-" + refId + "-" + appendStr;
		param = Globals.base64Encode(param);
		// URL-encoding is needed because base64 output can contain +, / and =, which would break
		// the path segment.
		param = URLEncoder.encode(Globals.base64Encode(Globals
				.base64Encode(param)));
		return Globals.BASE_URL + "getData/referral2_voucherCode/"
				+ param;

	}

	/**
	 * Callers run only after refId is set, and the same success branch sets name just before it,
	 * so name is filled by then.
	 */
	String getAppendRefLinkStr(String appendStr)
	{
		return "Hi,\n" + genrefLink(appendStr)
				+ "\nYou are referred to " + Globals.SALON_NAME + " by " + name
				+ ".\nFill your information and click Submit to get the referral code to your email.";
	}

	/**
	 * Fetches the referrer record for the saved salon and client ids, then fills the fields and
	 * views on the UI thread.
	 */
	class ClientReferInfo extends AsyncTask<Void, String, String>
	{

		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Please wait....");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0)
		{

			// Runs off the main thread; both ids come from saved preferences.
			return ServerMethod.getClientRefInfo(ctx, Globals.REFERRAR_ADD,
					Globals.loadPreferences(ctx, "slc_id"),
					Globals.loadPreferences(ctx, "client_id"));
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pd.dismiss();
			try
			{

				JSONObject resObj = new JSONObject(result);
				// A false status shows the server's message and leaves the screen.
				boolean status = resObj.getBoolean("status");
				if (status)
				{
					JSONObject refDetails = resObj
							.getJSONObject("referrer_details");
					JSONObject refSettings = resObj
							.getJSONObject("referral_settings");
					refTitleStr = refSettings.getString("referrals_title");
					refDescStr = refSettings.getString("referrals_description");
					rewardDescStr = refSettings.getString("reward_description");
					terms = refSettings.getString("terms_conditions");
					email = refDetails.getString("email");
					name = refDetails.getString("name");
					refTitle.setText(Html.fromHtml(refTitleStr));
					refText.setText(Html.fromHtml(rewardDescStr + "<br>"
							+ refDescStr));
					totalRef.setText(resObj.getString("total_referrals_count"));
					totalAmount.setText("$"
							+ resObj.getString("rewards_total_amount"));

					// refId is assigned last. If any earlier key is missing, the JSONException
					// skips this line, refId stays empty, and the share buttons keep refusing.
					refId = resObj.getInt("id") + "";

				} else
				{
					Globals.showAlertAndGoBack(ctx, "", resObj.getString("message"));
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
				// Reached on malformed JSON or any missing key; the alert also closes the screen.
				Globals.showAlertAndGoBack(ctx, "", "Some thing went wrong. Please try again later");
			}
		}

	}

	/**
	 * Posts the current email and rebuilds the static friend list that ReferedFriendList reads.
	 */
	class getReferedFriends extends AsyncTask<Void, Integer, String>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd = new ProgressDialog(ReferMain2.this);
			pd.setMessage("Please wait...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String res = ServerMethod.postReferedList(Globals.URL_REFERED_FRIEND_LIST,
					email);
			try
			{
				// Clearing first means a failed or empty answer leaves the list empty;
				// onPostExecute relies on that to choose between an alert and opening the list.
				ReferedFriendList.rObj.clear();

				JSONObject obj = new JSONObject(res);
				boolean status = obj.getBoolean("status");
				// "msg" is required even on success; without it the JSONException path returns
				// null.
				String message = obj.getString("msg");
				if (status)
				{

					JSONArray jArray = obj.getJSONArray("referred_persons");
					if (jArray.length() != 0)
					{
						String referred_redeem, referred_addedon, referred_email, referred_name, referred_source;
						for (int i = 0; i < jArray.length(); i++)
						{
							ReferObj aptObj = new ReferObj();
							JSONObject jObj = jArray.getJSONObject(i);
							referred_redeem = jObj.getString("redeemed");
							referred_addedon = jObj.getString("added_on");
							referred_email = jObj.getString("referred_email");
							referred_name = jObj.getString("referred_name");
							referred_source = jObj.getString("source");
							aptObj.setRedeem(referred_redeem);
							aptObj.setAddedon(referred_addedon);
							aptObj.setRefered_email(referred_email);
							aptObj.setRefered_name(referred_name);
							aptObj.setSource(referred_source);
							ReferedFriendList.rObj.add(aptObj);
						}
					} else
					{
						// The list is empty here, so onPostExecute shows this server message
						// instead of opening the list.
						return message;
					}
				} else
				{
					return message;
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
			// Reached after a full parse; a JSON error returns null above, for the retry alert.
			return res;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pd.dismiss();
			// There are three outcomes. Null means a parse failure and gives a generic alert. An
			// empty list shows the returned server message. Otherwise the list screen opens; for
			// example, a success with two persons leaves rObj size 2.
			if (result == null)
			{
				Globals.showAlert(ctx, "Error", "Please try again later");
			} else if (ReferedFriendList.rObj.size() == 0)
			{
				Globals.showAlert(ctx, Globals.SALON_NAME, result);
				return;
			} else
			{
				Intent in = new Intent(ReferMain2.this, ReferedFriendList.class);
				startActivity(in);

			}

		}
	}

	/**
	 * Channel index set by onClick: 0 email, 1 SMS, 2 Facebook, 3 Twitter, 4 generic share.
	 */
	int type = 0;

}
