/*
 * Runs the gift card menu. Give and My Gift Cards each open a screen, and FAQ shows fixed text in
 * an alert. Add asks for a code in a dialog, rejects an empty code or one already stored before
 * any request, then runs AddGiftcard. AddGiftcard posts the code to the details URL and saves it
 * through GiftcardGlobals.addGiftcard only when the reply confirms it.
 */
package com.fenvarix.chrome.giftcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the gift card hub. It opens the give screen and the list of the user's gift cards, adds
 * a gift card code to that list once the server knows it, and shows the FAQ.
 */
public class GiftcardMain extends Activity
{
	Context ctx;
	Button give,add,mycards,faq;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ctx=this;
		this.setContentView(R.layout.giftcard_main);
		Header header=(Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, "GIFT CARDS");
		give=(Button)findViewById(R.id.giftcard_give);
		add=(Button)findViewById(R.id.giftcard_add);
		mycards=(Button)findViewById(R.id.giftcard_my);
		faq=(Button)findViewById(R.id.giftcard_faq);

		give.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i=new Intent(GiftcardMain.this,GiftcardGive1.class);
				startActivity(i);
			}
		});
		add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
				alert.setTitle("Add a Gift Card");
				alert.setMessage("Please enter the gift card code");
				// The input is built in code as the dialog's view and is final so the OK listener
				// can read it after the user types.
				final EditText input = new EditText(ctx);
				alert.setView(input);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
						// The code is trimmed before both checks and before it is sent, so spaces
						// around it are neither stored nor posted.
						String code = input.getText().toString().trim();
						if(code.length() == 0)
							Globals.showAlert(ctx, "Error", "Please enter a valid gift card code to continue");
						else if(GiftcardGlobals.getGiftcards(ctx).contains(code))
							Globals.showAlert(ctx, "Error", "This gift card has already been added");
						else
							new AddGiftcard().execute(code);
					}
				});
				// Cancel only closes the dialog; nothing is checked or sent.
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				});
				alert.show();
			}
		});
		mycards.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i=new Intent(GiftcardMain.this,GiftcardMy.class);
				startActivity(i);
			}
		});
		faq.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Globals.showAlert(ctx, "Gift Card FAQ",
						"How do I give a gift card?\nTap Give a Gift Card, enter the amount, the recipient and how it is delivered, then pay by card.\n\n"
						+ "How do I keep a gift card I received?\nTap Add a Gift Card and enter its code.\n\n"
						+ "Where do I see my gift cards?\nTap My Gift Cards for the value, sender and message of each card you added.");
			}
		});
	}

	/**
	 * Asks the server for the details of the entered code; the code is stored only when the reply
	 * lists it as a voucher.
	 */
	class AddGiftcard extends AsyncTask<String, Integer, String>
	{
		ProgressDialog pd;
		/**
		 * Kept in a field so onPostExecute stores exactly the code that was posted.
		 */
		String voucher;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(ctx);
			pd.setMessage("Validating..");
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			voucher = params[0];
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Globals.URL_GIFTCARD_DETAILS);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The server takes a JSON array of codes as one form field; quote escapes the
				// code, so ABC123 is sent as ["ABC123"] and a quote inside a code is sent as \".
				nameValuePairs.add(new BasicNameValuePair("voucher_codes", "[" + JSONObject.quote(voucher) + "]"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// The response body is returned whatever the HTTP status; any exception returns
				// null, which onPostExecute reports as a connection error.
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if(result == null)
				Globals.showAlert(ctx, "Error", "Error connecting to the server. Please try again later.");
			else
			{
				try
				{
					JSONObject json = new JSONObject(result);
					// The code is saved only if "status" is true and "vouchers" is a non-empty
					// array; a reply without "status", or text that isn't JSON, raises
					// JSONException and shows the generic error.
					if(json.getBoolean("status") && json.has("vouchers") && json.getJSONArray("vouchers").length() > 0)
					{
						// The 0-or-1 result is ignored, since codes already stored were screened
						// out before the request was sent.
						GiftcardGlobals.addGiftcard(ctx, voucher);
						Globals.showAlert(ctx, "Gift Cards", "The gift card has been added. It is available in My Gift Cards.");
					}
					else
						Globals.showAlert(ctx, "Error", "This gift card code is invalid");
				} catch (JSONException e) {
					e.printStackTrace();
					Globals.showAlert(ctx, "Error", "Error occured. Please try again later.");
				}
			}
		}
	}
}
