/*
 * Runs the checkout screen for a gift card purchase. It shows the voucher value, discount,
 * shipping cost and amount to charge from static fields, collects billing and card details, and
 * charges the card through the route picked by Globals.PAYMENT_METHOD. Clicking the checkout
 * layout validates the form and calls postParams, which builds that route's form fields (for 1013
 * it first fetches a Stripe token) and runs CheckOutTask to POST them. When the reply carries a
 * transaction id, it goes into the static transactionId, and SendToServer posts the gift card
 * record and shows the certificate code. A card.io scan can fill the card fields instead of
 * typing.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stripe.exception.AuthenticationException;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.stripe.Card;
import com.fenvarix.chrome.stripe.Stripe;
import com.fenvarix.chrome.stripe.Token;
import com.fenvarix.chrome.stripe.TokenCallback;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftcardGive2 extends Activity{
	/**
	 * Order details shared across screens as statics. They are set before this activity starts and
	 * are read both here and by SendToServer, so they must still describe the current order when
	 * the gift card is recorded. discountedAmount is the charged amount as decimal text, and
	 * amount is the voucher value.
	 */
	static String email, name, discount, amount, message, transactionId;
	static String discountedAmount, shipping_cost;
	static String rEmail, rName;
	EditText bName, bAddr, bState, bZip, checkoutAmount, shippingCost;
	String bNameStr, bAddrStr, bStateStr, bZipStr;
	
	/**
	 * Delivery and shipping fields default to empty strings, so SendToServer posts "" rather than
	 * null for any that were never set.
	 */
	public static String delivery_method = "";
	static String sFirstNameStr="" ;
	static String sLastNameStr="";
    static String sPhoneStr="";
    static String sAddrStr="";
    static String sCityStr="";
    static String sStateStr="";
    static String sZip="";
    static String sendEmailDate="";
	
	EditText cardNum, cardExpiry, cardCvv;
	EditText spl_discount, voucherValue;
	LinearLayout checkout;
	Context ctx;
	String cardNumStr, cardExpiryStr, cardCvvStr;
    private Button scanButton;
    private TextView resultTextView;
    private static final String MY_CARDIO_APP_TOKEN = "YOUR_CARDIO_APP_TOKEN";
    /**
     * Request code handed to startActivityForResult by onScanPress; onActivityResult does not
     * compare against it.
     */
    private int MY_SCAN_REQUEST_CODE = 100;
    Button mGetCardInfo;
    /**
     * Stripe charge in cents, set in postParams and read later by the token callback, e.g. "12.50"
     * gives 1250.
     */
    int stripeCentsAmt;
    final String TAG = getClass().getName();
    /**
     * Image value posted by SendToServer as "image", only when it is non-null and non-empty.
     */
    static String selectedImage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if(discount == null){ // a new process: GiftcardGive1 has not filled the statics, so back to its form
    		finish();
    		return;
    	}
    	setContentView(R.layout.checkout);
    	
    	ctx = this;
		
		Header header = (Header) findViewById(R.id.header);
    	header.setActivityAndTitle(this, "CHECKOUT");
    	
    	checkoutAmount = (EditText) findViewById(R.id.checkoutAmount);
    	shippingCost = (EditText) findViewById(R.id.shipping_cost);
    	
    	spl_discount = (EditText) findViewById(R.id.discount);
    	
    	
    	// Disabling the field and removing its key listener leave it display-only, so the user
    	// cannot edit the figure being charged.
    	checkoutAmount.setEnabled(false);
    	checkoutAmount.setKeyListener(null);
    	shippingCost.setText("Shipping & handling: $"+shipping_cost);
    	checkoutAmount.setText("Checkout Amount : $" + discountedAmount);
    	
    	// Compares text, so only the exact string "0.0" hides the discount row; a value such as
    	// "0" would still show "Special Discount : 0%".
    	if(discount.equalsIgnoreCase("0.0")){
    		spl_discount.setVisibility(View.GONE);
    	}else{
    		spl_discount.setText("Special Discount : "+discount+"%");
    	}
    		
    	voucherValue = (EditText) findViewById(R.id.voucherValue);
    	voucherValue.setEnabled(false);
    	voucherValue.setKeyListener(null);
    	voucherValue.setText("Voucher Value : $" + amount);
		
    	
    	bName = (EditText) findViewById(R.id.bName);
    	bAddr = (EditText) findViewById(R.id.bAddress);
    	bState = (EditText) findViewById(R.id.bState);
    	bZip = (EditText) findViewById(R.id.bZip);
    	
    	mGetCardInfo = (Button) findViewById(R.id.getCardInfo);
    	
    	cardNum = (EditText) findViewById(R.id.cardNum);
    	cardExpiry = (EditText) findViewById(R.id.cardExpiry);
    	cardCvv = (EditText) findViewById(R.id.cardCode);
    	
    	checkout = (LinearLayout) findViewById(R.id.checkout_layout);
    	
    	
    	// Keeps the soft keyboard closed when the screen opens, so the summary fields are visible
    	// first.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	
    	
    	// Values are trimmed and stored in instance fields because postParams reads them from
    	// there. The checks run in order and stop at the first failure with an alert, so
    	// postParams runs only when every check passes.
    	checkout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bNameStr = bName.getText().toString().trim();
				bAddrStr = bAddr.getText().toString().trim();
				bStateStr = bState.getText().toString().trim();
				bZipStr = bZip.getText().toString().trim();
				
				cardNumStr = cardNum.getText().toString().trim();
				cardExpiryStr = cardExpiry.getText().toString().trim();
				cardCvvStr = cardCvv.getText().toString().trim();
				
				
				// Minimum lengths are 2 for name and state, 5 for ZIP and 10 for the card number,
				// with a CVV of 3 or 4 characters; the address only has to be non-empty.
				if(bNameStr.length() < 2){
					Globals.showAlert(ctx, "", "Please enter the billing name");
				}else if(bAddrStr.length() == 0){
					Globals.showAlert(ctx, "", "Please enter the billing address");
				}else if(bStateStr.length() < 2){
					Globals.showAlert(ctx, "", "Please enter the state");
				}else if(bZipStr.length() < 5){
					Globals.showAlert(ctx, "", "Please enter a ZIP Code");
				}else if(cardNumStr.length() < 10){
					Globals.showAlert(ctx, "", "Please enter a valid credit card number.");
				}else if(cardCvvStr.length() < 3 || cardCvvStr.length() > 4){
					Globals.showAlert(ctx, "", "Please enter a valid cvv number.");
				}else if((cardExpiryStr.length() > 7) && (cardExpiryStr.length() < 7)){
					postParams();
				}else{
					
					
					// The 1012 route gets the expiry reformatted to MMyy before posting, while
					// every other route sends it as typed, MM/YYYY or MM-YYYY.
					if(Globals.PAYMENT_METHOD == 1012){
						// Shorter non-empty input is not rejected by length here, but the pattern
						// below needs exactly seven characters, so it fails there.
						if(cardExpiryStr.length() == 0){
							Globals.showAlert(ctx, "", "Please enter the card expiry date in MM/YYYY format");
						}else if(cardExpiryStr.length() > 7){
							Globals.showAlert(ctx, "", "Please enter the card expiry date in MM/YYYY format");
						}else if(!cardExpiryStr.matches("([0-9]{2})/([0-9]{4})") && !cardExpiryStr.matches("([0-9]{2})-([0-9]{4})")){
							Globals.showAlert(ctx, "", "Please enter the card expiry date in MM/YYYY format");
						}else{
							// The dash form is normalised to a slash before parsing. For example,
							// "03-2027" becomes "03/2027", parses to March 2027, and is formatted
							// as "0327" before postParams reads cardExpiryStr.
							SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yyyy", Locale.ENGLISH);
							Date myDate = null;
							try {
								myDate = dateFormat.parse(cardExpiryStr.replace('-', '/'));
							} catch (ParseException e) {
								e.printStackTrace();
							}
				
							// If parsing failed, myDate is null and format throws. The catch then
							// leaves cardExpiryStr as typed, and postParams still runs.
							try{
								SimpleDateFormat timeFormat = new SimpleDateFormat("MMyy", Locale.ENGLISH);
								cardExpiryStr = timeFormat.format(myDate);
							}catch(Exception e){
								e.printStackTrace();
							}
							postParams();
						}
					}else{
						// Exactly seven characters in NN/NNNN or NN-NNNN form are required before
						// postParams runs. The Stripe route depends on this because it splits the
						// text on the separator.
						if(cardExpiryStr.length() < 7){
							Globals.showAlert(ctx, "", "Please enter the card expiry date in MM/YYYY format");
						}else if(cardExpiryStr.length() > 7){
							Globals.showAlert(ctx, "", "Please enter the card expiry date in MM/YYYY format");
						}else if(!cardExpiryStr.matches("([0-9]{2})/([0-9]{4})") && !cardExpiryStr.matches("([0-9]{2})-([0-9]{4})")){
							Globals.showAlert(ctx, "", "Please enter the card expiry date in MM/YYYY format");
						}else{
							postParams();
						}
					}
				}
			}
		});
    }
    
    /**
     * Builds the form fields for the active route from the values onClick stored, then starts
     * CheckOutTask, so it must not run before those fields are filled. The list is final so the
     * Stripe callback can still add to it after this method returns.
     */
    protected void postParams() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Sends a SALE for discountedAmount with the gift message as its description. The response
		// format is requested as JSON because CheckOutTask parses the reply with JSONObject.
		if(Globals.PAYMENT_METHOD == 1012){
			nameValuePairs.add(new BasicNameValuePair("account_id", GiftcardGlobals.BLUEFIN_ACCOUNT_ID));
			nameValuePairs.add(new BasicNameValuePair("api_accesskey", GiftcardGlobals.BLUEFIN_API_KEY));
			nameValuePairs.add(new BasicNameValuePair("tender_type", "CARD"));
			nameValuePairs.add(new BasicNameValuePair("transaction_type", "SALE"));
			nameValuePairs.add(new BasicNameValuePair("transaction_amount", discountedAmount));
			nameValuePairs.add(new BasicNameValuePair("transaction_description", message));
			nameValuePairs.add(new BasicNameValuePair("card_number", cardNumStr));
			nameValuePairs.add(new BasicNameValuePair("card_expiration", cardExpiryStr));
			nameValuePairs.add(new BasicNameValuePair("card_verification", cardCvvStr));
			
			nameValuePairs.add(new BasicNameValuePair("first_name", bNameStr));
			nameValuePairs.add(new BasicNameValuePair("last_name", bNameStr));
			nameValuePairs.add(new BasicNameValuePair("street_address1", bAddrStr));
			nameValuePairs.add(new BasicNameValuePair("city", bAddrStr));
			nameValuePairs.add(new BasicNameValuePair("state", bStateStr));
			nameValuePairs.add(new BasicNameValuePair("zip", bZipStr));
			nameValuePairs.add(new BasicNameValuePair("phone", "123456789"));
            // Only this branch asks for JSON explicitly; CheckOutTask reads every route's reply
            // the same way.
            nameValuePairs.add(new BasicNameValuePair("response_format", "JSON"));
            new CheckOutTask().execute(nameValuePairs);
            
		}else if(Globals.PAYMENT_METHOD == 1013){
			// Multiplying a float such as 19.99 by 100 may land just below 1999. Math.round still
			// gives 1999, where a plain cast could give 1998.
			Float f = Float.parseFloat(discountedAmount);
	    	stripeCentsAmt = Math.round(f * 100);
	    	// expiry was validated as MM/YYYY or MM-YYYY
	    	String[] cardexp = cardExpiryStr.split("[/-]");
	    	int cardExpMonth = Integer.parseInt(cardexp[0]);
	    	int cardExpYear = Integer.parseInt(cardexp[1]);
	    	final ProgressDialog pd = new ProgressDialog(ctx);
			pd.setMessage("Getting token..Please wait..");
			try {
				Stripe stripe = new Stripe(GiftcardGlobals.STRIPE_PUBLISH_KEY);
				Card card = new Card(cardNumStr, cardExpMonth, cardExpYear, cardCvvStr);
				// validateCard runs locally before any network call. If it fails, an alert is
				// shown and neither the dialog nor a request starts.
				if(card.validateCard()){
					pd.show();
					// onSuccess adds "stripeToken" and "Total" and then starts CheckOutTask;
					// onError shows the error's localized message. The progress dialog is
					// dismissed in both cases.
					stripe.createToken(card, new TokenCallback() {
					    public void onSuccess(Token token) {
					        // Send token to your server
					    	pd.dismiss();
					    	nameValuePairs.add(new BasicNameValuePair("stripeToken", token.getId()));
							nameValuePairs.add(new BasicNameValuePair("Total", "" + stripeCentsAmt));
							new CheckOutTask().execute(nameValuePairs);
					    }
					    public void onError(Exception error) {
					        // Show localized error message
					    	pd.dismiss();
					    	Globals.showAlert(ctx, "Validation Error", error.getLocalizedMessage());
					    }
					});
				}else{
					Globals.showAlert(ctx, "Invalid Details", "Card details are invalid. Enter valid data");
				}
			} catch (AuthenticationException e) {
				e.printStackTrace();
			}
			
		}else{
			// The card number goes through encryptCard, while expiry and CVV are sent as typed.
			// The invoice is the current time in milliseconds, so attempts made at different
			// moments get different values.
			nameValuePairs.add(new BasicNameValuePair("salon_id", ""+Globals.SALON_ID));
			nameValuePairs.add(new BasicNameValuePair("creditcard", encryptCard(cardNumStr)));
			nameValuePairs.add(new BasicNameValuePair("expiration", cardExpiryStr));
			nameValuePairs.add(new BasicNameValuePair("cvv", cardCvvStr));
			nameValuePairs.add(new BasicNameValuePair("tax", "0"));
			nameValuePairs.add(new BasicNameValuePair("total", discountedAmount));
			nameValuePairs.add(new BasicNameValuePair("invoice", ""+System.currentTimeMillis()));
			
			// Only 1007 also sends the billing values under both business and shipping keys, plus
			// the buyer's name as user_id and the buyer's email.
			if(Globals.PAYMENT_METHOD == 1007){
				nameValuePairs.add(new BasicNameValuePair("business_firstname", bNameStr));
				nameValuePairs.add(new BasicNameValuePair("business_lastname", bNameStr));
				nameValuePairs.add(new BasicNameValuePair("business_address", bAddrStr));
				nameValuePairs.add(new BasicNameValuePair("business_city", bAddrStr));
				nameValuePairs.add(new BasicNameValuePair("business_state", bStateStr));
				nameValuePairs.add(new BasicNameValuePair("business_zipcode", bZipStr));
				nameValuePairs.add(new BasicNameValuePair("business_telephone", "99"));
				
				nameValuePairs.add(new BasicNameValuePair("shipping_firstname", bNameStr));
				nameValuePairs.add(new BasicNameValuePair("shipping_lastname", bNameStr));
				nameValuePairs.add(new BasicNameValuePair("shipping_address", bAddrStr));
				nameValuePairs.add(new BasicNameValuePair("shipping_city", bAddrStr));
				nameValuePairs.add(new BasicNameValuePair("shipping_state", bStateStr));
				nameValuePairs.add(new BasicNameValuePair("shipping_zipcode", bZipStr));
				
				nameValuePairs.add(new BasicNameValuePair("user_id", name));
				nameValuePairs.add(new BasicNameValuePair("email", email));
				nameValuePairs.add(new BasicNameValuePair("product", "Giftcard"));
			}
	
			new CheckOutTask().execute(nameValuePairs);
		}
	}
    
    /**
     * Posts the list given as the first parameter to the route's URL and passes the raw body to
     * onPostExecute on the UI thread. A null result means the request never produced a body.
     */
    class CheckOutTask extends AsyncTask<List<NameValuePair>, String, String>{
		ProgressDialog pd;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// pd is created in onPreExecute, which runs before this, so it is never null here.
			pd.dismiss();
			
			if(result == null){
				Globals.showAlert(GiftcardGive2.this, "", "Error connecting to the server. Please try again later.");
			}else{
				
				try {
					JSONObject json = new JSONObject(result);
					// Each route replies with different keys. 1013 uses boolean "status" with
					// "transaction_id" or "error"; 1012 uses boolean "error" with "error_message"
					// or "transaction_id"; the rest use "status" with "msg" or "transaction_id".
					if(Globals.PAYMENT_METHOD == 1013){
						boolean status = json.getBoolean("status");
						if(status){
			    			// Stored in the static field because SendToServer reads
			    			// GiftcardGive2.transactionId instead of taking it as a parameter, so
			    			// it has to be set before execute is called.
			    			transactionId = json.getString("transaction_id");
	    			
			    			new SendToServer(GiftcardGive2.this).execute("");
						}else{
			    			Globals.showAlert(GiftcardGive2.this, "", json.getString("error"));
			    		}
						
					}else if(Globals.PAYMENT_METHOD == 1012){
						boolean status = json.getBoolean("error");
						if(status){
							Globals.showAlert(GiftcardGive2.this, "", json.getString("error_message"));
			    		}else{
			    			// A missing transaction_id makes getString throw, and the inner catch
			    			// then shows error_message. If that key is missing too, the outer
			    			// JSONException handler shows the generic message.
			    			try{
				    			transactionId = json.getString("transaction_id");
				    			
				    			if(transactionId.length() > 0){
				    				new SendToServer(GiftcardGive2.this).execute("");
				    			}else{
			    					Globals.showAlert(GiftcardGive2.this, "", "Error occured. Please try again later.");
				    			}
			    			}catch(Exception e){
			    				e.printStackTrace();
				    			Globals.showAlert(GiftcardGive2.this, "Error", json.getString("error_message"));
				    		} 
						}
					}else{
						// The same "status" key is read here as in the 1013 branch, but a failure
						// is reported through "msg".
						boolean status = json.getBoolean("status");
			    		if(!status){
			    			String msg = json.getString("msg");
			    			if(msg == null)
			    				msg = "Error occured. Please try again later";
			    			Globals.showAlert(GiftcardGive2.this, "", msg);
			    		}else{
			    			/*send to server*/
			    			transactionId = json.getString("transaction_id");
			    			// An empty id is treated as a failure even when status is true.
			    			if(transactionId.length() > 0){
			    				if(Globals.PAYMENT_METHOD == 1012){
			    					AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
									alert.setTitle("Thank you!");
									alert.setMessage("Your transaction was successful. Please note your transaction id " +
											transactionId+" for future reference.");
									alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent i = new Intent(ctx, GiftcardMain.class);
											i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											ctx.startActivity(i);
										}
									});
									alert.show();
			    				}else{
			    					new SendToServer(GiftcardGive2.this).execute("");
			    				}
			    			}else{
		    					Globals.showAlert(GiftcardGive2.this, "", "Error occured. Please try again later.");
			    			}
							
			    		}
					}
				} catch (JSONException e) {
					// A malformed body or a missing required key ends here with the generic alert.
					e.printStackTrace();
					Globals.showAlert(GiftcardGive2.this, "", "Error occured. Please try again later.");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(GiftcardGive2.this);
			pd.setMessage("Processing..please wait...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			String responseStr = null;
		    try{
		        // The URL defaults to URL_AUTH_NET and is replaced for 1009, 1012 and 1013.
		        // PAYMENT_METHOD is read again here, on the worker thread.
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost(Globals.URL_AUTH_NET);
		        if(Globals.PAYMENT_METHOD == 1009){
		        	httppost = new HttpPost(Globals.URL_CPAY);
		        }else if(Globals.PAYMENT_METHOD == 1012){
		        	httppost = new HttpPost(Globals.URL_BLUEFIN);
		        }else if(Globals.PAYMENT_METHOD == 1013){
		        	httppost = new HttpPost(Globals.URL_STRIPE);
		        }
		        try {
		            // Only the first list passed to execute is sent.
		            List<NameValuePair> nameValuePairs = params[0];
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		            // Execute HTTP Post Request
		            HttpResponse response = httpclient.execute(httppost);
		            responseStr = EntityUtils.toString(response.getEntity());
		            
		        } catch (ClientProtocolException e) {
		        	e.printStackTrace();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
		    }catch(Exception e){
		        // Any failure, including one while building the client or request, leaves
		        // responseStr null, which onPostExecute reports as a connection error.
		        e.printStackTrace();
		    }
			return responseStr;
		}

	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	if (CardIOActivity.canReadCardWithCamera(this)) {
			mGetCardInfo.setText("Click to Scan Card");
		} else {
			mGetCardInfo.setText("Enter credit card information");
		}
    }

    /**
     * Runs five rounds, each base64-encoding the previous round's text and then reversing it.
     * Recovering the number needs the inverse steps in the opposite order, reversing and then
     * decoding, five times.
     */
    String encryptCard(String cardNum){
    	String response = cardNum;
    	
    	for(int i=0; i<5; i++){
    		response = Globals.base64Encode(response);
    		response = new StringBuffer(response).reverse().toString();
    	}
    	
    	return response;
    }

  /**
   * Takes a View so it can serve as a click handler. It opens card.io requiring an expiry but
   * neither a CVV nor a postal code, with manual entry still allowed; the result comes back
   * through onActivityResult.
   */
  public void onScanPress(View v){
    Intent scanIntent = new Intent(this, CardIOActivity.class);
    scanIntent.putExtra(CardIOActivity.EXTRA_APP_TOKEN, MY_CARDIO_APP_TOKEN);
    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
    scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
    startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
  }

  @Override
protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    super.onActivityResult(requestCode, resultCode, data);
    
    if (data != null
			&& data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
    
    	CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
	    
	    // Spaces are stripped from the formatted number, e.g. "4000 1234 5678 9010" becomes
	    // "4000123456789010", so the text passes the length check as plain digits.
	    String cardNumber = scanResult.getFormattedCardNumber().toString().replace(" ", "");
	    cardNum.setText(cardNumber);
	    
	    if ( scanResult.isExpiryValid() ) {
	    	int expMonth = scanResult.expiryMonth;
	    	String expmnth = ""+expMonth;
	    	// The month is zero-padded so the text matches MM/YYYY. For example, month 3 and year
	    	// 2027 give "03/2027", which passes checkout validation.
	    	if(expMonth<10){
	    		expmnth = "0"+expMonth;
	    	}
	    	
	    	cardExpiry.setText(""+expmnth+"/"+scanResult.expiryYear);
	   	}
	    // A scanned CVV is copied only when present; the scan does not require one.
	    if ( scanResult.cvv != null ) {
	    	cardCvv.setText(scanResult.cvv);
	    }
	    if ( scanResult.postalCode != null ) {
	      String postalCode = scanResult.postalCode;
	    }
	    
    }
  }
  
  
  /**
   * Records the purchased gift card after payment succeeds. Being a static class, it reaches the
   * screen only through the Context it is given. It reads all order data from GiftcardGive2's
   * statics and GiftcardGive1.userselectedImageName at the time it runs.
   */
  public static class SendToServer extends AsyncTask<String, String, String>{
	  ProgressDialog pd;
	  Context ctx;

	  	/**
	  	 * The Context must be able to show dialogs; callers here pass GiftcardGive2.this.
	  	 */
	  	public SendToServer(Context c) {
	  		this.ctx = c;
	  	}
	  	
	  	@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			pd.dismiss();
			
			Log.d("Checkout", String.valueOf(result));
			
			if(result == null){
				Globals.showAlert(ctx, "", "Error connecting to the server. Please try again later.");
			}else{
				
				try {
					JSONObject json = new JSONObject(result);
		    		boolean status = json.getBoolean("status");
		    		// This branch runs after the card has already been charged, so the message
		    		// gives the stored transaction id for the user to keep.
		    		if(!status){
		    			Globals.showAlert(ctx, "", "Payment successful, but the server isn't available. " +
		    					"Please save the transaction id "+GiftcardGive2.transactionId+", and contact support.");
		    		}else{
		    			// The certificate code comes from the "code" key; if it is missing,
		    			// getString throws and the generic alert below is shown instead.
		    			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
						alert.setTitle("Thank you!");
						alert.setMessage("Your transaction was successful. Your gift certificate number is " + 
						json.getString("code")+". You will receive an email receipt. Please note your transaction id "+GiftcardGive2.transactionId+" for future reference.");
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(ctx, GiftcardMain.class);
								// With CLEAR_TOP, if GiftcardMain is already in the task, the
								// checkout screens above it are closed rather than left on the
								// back stack.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								ctx.startActivity(i);
							}
						});
						alert.show();
		    		}
				} catch (JSONException e) {
					e.printStackTrace();
					Globals.showAlert(ctx, "", "Error occured. Please try again later.");
				}
				
				
			}	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog blocks input until onPostExecute dismisses it, which keeps the order form
			// from being submitted again while the record is posted.
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..please wait...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Whatever params execute receives is ignored; every value comes from the static
			// fields.
			String responseStr = null;
		    try{
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost(Globals.URL_ADD_GIFTCARD);
		        
		        try {
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		            nameValuePairs.add(new BasicNameValuePair("customer_name", GiftcardGive2.name));
		            nameValuePairs.add(new BasicNameValuePair("customer_email", GiftcardGive2.email));
		            // Customer and receiver phone and address are always posted empty.
		            // giftcard_type is fixed to "amount", redeemed to "0" and source to "Android".
		            nameValuePairs.add(new BasicNameValuePair("customer_phone", ""));
		            nameValuePairs.add(new BasicNameValuePair("customer_address", ""));
		            nameValuePairs.add(new BasicNameValuePair("receiver_name", GiftcardGive2.rName));
		            nameValuePairs.add(new BasicNameValuePair("receiver_email", GiftcardGive2.rEmail));
		            nameValuePairs.add(new BasicNameValuePair("receiver_phone", ""));
		            nameValuePairs.add(new BasicNameValuePair("receiver_address", ""));
		            nameValuePairs.add(new BasicNameValuePair("message", GiftcardGive2.message));
		            nameValuePairs.add(new BasicNameValuePair("giftcard_type", "amount"));
		            nameValuePairs.add(new BasicNameValuePair("service_name", ""));
		            nameValuePairs.add(new BasicNameValuePair("delivery_method", GiftcardGive2.delivery_method));
		            nameValuePairs.add(new BasicNameValuePair("date_delivery", GiftcardGive2.sendEmailDate));
		            nameValuePairs.add(new BasicNameValuePair("shipping_first_name", GiftcardGive2.sFirstNameStr));
		            nameValuePairs.add(new BasicNameValuePair("shipping_last_name", GiftcardGive2.sLastNameStr));
		            nameValuePairs.add(new BasicNameValuePair("shipping_phone",GiftcardGive2.sPhoneStr));
		            nameValuePairs.add(new BasicNameValuePair("shipping_address", GiftcardGive2.sAddrStr));
		            nameValuePairs.add(new BasicNameValuePair("shipping_city",GiftcardGive2.sCityStr));
		            nameValuePairs.add(new BasicNameValuePair("shipping_state", GiftcardGive2.sStateStr));
		            nameValuePairs.add(new BasicNameValuePair("shipping_zipcode", GiftcardGive2.sZip));
		            
		            // transaction_number is the value CheckOutTask stored just before starting
		            // this task.
		            nameValuePairs.add(new BasicNameValuePair("transaction_number", GiftcardGive2.transactionId));
		            nameValuePairs.add(new BasicNameValuePair("voucher_value", GiftcardGive2.amount));
		            nameValuePairs.add(new BasicNameValuePair("paid_amount", GiftcardGive2.discountedAmount));
		            nameValuePairs.add(new BasicNameValuePair("redeemed", "0"));
		            nameValuePairs.add(new BasicNameValuePair("source", "Android"));
		            
		            // "image" and "user_image" are added only when their values are non-null and
		            // non-empty, so the server may receive neither.
		            if(selectedImage != null){
		            	if(selectedImage.length() > 0){
			            	nameValuePairs.add(new BasicNameValuePair("image", selectedImage));
			            }
		            }
		            
		            if(GiftcardGive1.userselectedImageName != null){
		            	if(GiftcardGive1.userselectedImageName.length() > 0){
			            	nameValuePairs.add(new BasicNameValuePair("user_image", GiftcardGive1.userselectedImageName));
			            }
		            }
		            
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		            // Execute HTTP Post Request
		            HttpResponse response = httpclient.execute(httppost);
		            responseStr = EntityUtils.toString(response.getEntity());
		            
		        } catch (ClientProtocolException e) {
		        	e.printStackTrace();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
		    }catch(Exception e){
		        e.printStackTrace();
		    }
			return responseStr;
		}

	}
}
