/*
 * Runs the checkout screen. It loads the buyer's saved details and the cart payload from
 * preferences, fetches tax, shipping and the publishable key from the server, and shows the
 * subtotal, tax and total. A coupon can be sent to the server, and when the server accepts it the
 * totals are recomputed with its discount. On checkout the card fields are normalised and checked,
 * a Stripe token is made from them, and that token is posted with the order. Each step passes its
 * results to the next through the activity's fields, so the payment-info fetch must finish before
 * a payment can use its key and total.
 */
package com.fenvarix.chrome.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.stripe.exception.AuthenticationException;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.stripe.Card;
import com.fenvarix.chrome.stripe.Stripe;
import com.fenvarix.chrome.stripe.Token;
import com.fenvarix.chrome.stripe.TokenCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CartCheckout extends Activity {
	Context ctx;
	TextView subTotal, shipping, applyBtn,promocodeStatus, tax, totalAmount;
	EditText cardNum, cardExpiryMonth,cardExpiryYear, coupon, cardCvv;
	Button checkout;
	/**
	 * productsStr, shippingStr and couponStr start as empty strings, so the coupon watcher can
	 * compare against couponStr before any code has been applied.
	 */
	String fnameStr, lnameStr, emailStr, phoneStr,addrStr, cityStr, countryStr, zipStr,
			 cardNumStr,cardExpStr,cardExpMonthStr,cardExpYearStr, cardCVVStr, productsStr = "", shippingStr = "", couponStr = "",perc;
	/**
	 * All amounts stay at zero until GetPaymentInfo returns and calls setPaymentValues.
	 */
	float sub_total = 0.0f, total_amount = 0.0f, shippingAmount = 0.0f,
			taxAmount = 0.0f,taxPerc=0.0f;
    /**
     * stripeToken is set in the token callback and then sent with the order. publishableKey and
     * shipVal come from the payment-info response.
     */
    String stripeToken, publishableKey, shipVal;
    /**
     * The order total in whole cents, derived in doStripePayment.
     */
    int stripeCentsAmt;
	String transactionID = "", slcId, customerId, clientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_checkout);
		ctx = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		customerId = Globals.loadPreferences(ctx, "customer_id");
		slcId = Globals.loadPreferences(ctx, "slc_id");

		clientId = Globals.loadPreferences(ctx, "client_id");

		// The screen registers itself in the shared list so that a successful order can finish it
		// along with the earlier screens.
		Globals.savedActivities.add(this);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this,
				"CHECKOUT");
		// This is the products JSON that CartList saves to preferences before navigating on.
		productsStr = Globals.loadPreferences(ctx, "productsobj");
		subTotal = (TextView) findViewById(R.id.cartAmount);
		shipping = (TextView) findViewById(R.id.shippingAmount);
		applyBtn = (TextView) findViewById(R.id.apply);
		promocodeStatus = (TextView) findViewById(R.id.promocode_status);
		tax = (TextView) findViewById(R.id.tax);
		totalAmount = (TextView) findViewById(R.id.total);
		cardNum = (EditText) findViewById(R.id.cardNum);
		cardExpiryMonth = (EditText) findViewById(R.id.cardExp_month);
		cardExpiryYear = (EditText) findViewById(R.id.cardExp_year);
		coupon = (EditText) findViewById(R.id.promoCode);
		cardCvv = (EditText) findViewById(R.id.cardCode);
		checkout = (Button) findViewById(R.id.checkout);

		fnameStr = Globals.loadPreferences(ctx, "fname");
		lnameStr = Globals.loadPreferences(ctx, "lname");
		emailStr = Globals.loadPreferences(ctx, "email");
		phoneStr = Globals.loadPreferences(ctx, "phone");
		addrStr = Globals.loadPreferences(ctx, "address");
		cityStr = Globals.loadPreferences(ctx, "city");
		countryStr = Globals.loadPreferences(ctx, "country");
		zipStr = Globals.loadPreferences(ctx, "zip");

		// The shipping address JSON is built once, from the preference values, with country_id and
		// zone_id fixed to "1" and the country name also used as the zone.
		try {
			JSONObject shipObj = new JSONObject();
			shipObj.put("firstname", fnameStr);
			shipObj.put("lastname", lnameStr);
			shipObj.put("country_id", "1");
			shipObj.put("zone_id", "1");
			shipObj.put("zone", countryStr);
			shipObj.put("address_1", addrStr);
			shipObj.put("city", cityStr);
			shipObj.put("country", countryStr);
			shipObj.put("postcode", zipStr);
			JSONObject shipDetails = new JSONObject();
			shipDetails.put("shipping_address", shipObj);
			shippingStr = shipDetails.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		checkout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cardNumStr = cardNum.getText().toString();
				cardExpMonthStr = cardExpiryMonth.getText().toString();
				cardExpYearStr = cardExpiryYear.getText().toString();
				cardCVVStr = cardCvv.getText().toString();
				// The expiry is normalised before validation. For example, month "5" becomes "05"
				// and year "27" becomes "2027", giving "05/2027".
				if (cardExpMonthStr.length() == 1) {
					 cardExpMonthStr = "0"+cardExpMonthStr;
				}
				if (cardExpYearStr.length() == 2) {
					cardExpYearStr = "20"+cardExpYearStr;
				}
				// The padded values are written back to the fields so the user sees exactly what
				// was checked.
				cardExpiryMonth.setText(cardExpMonthStr);
				cardExpiryYear.setText(cardExpYearStr);
				cardExpStr = cardExpMonthStr + "/" + cardExpYearStr;
				if (cardNumStr.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter card number", Toast.LENGTH_SHORT)
							.show();
				} else if (cardExpStr.length() == 0 || !cardExpStr.matches("([0-9]{2})/([0-9]{4})")) {
					Toast.makeText(getApplicationContext(),
							"Please enter valid card expiry date", Toast.LENGTH_SHORT)
							.show();
				} else if (cardCVVStr.length() < 3 || cardCVVStr.length() > 4) {
					Toast.makeText(getApplicationContext(),
							"Please enter valid cvv", Toast.LENGTH_SHORT)
							.show();
				} else {
					doStripePayment();
				}
			}
		});

		applyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed code is kept in couponStr. The background task sends it, and the
				// text watcher compares against it.
				couponStr = coupon.getText().toString().trim();
				new GetPromoCode().execute();
			}
		});

		coupon.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				String data = coupon.getText().toString().trim();
				// The status message is cleared once the text differs from the last submitted
				// code, so an old success or error message never stays next to edited text.
				if (!couponStr.equals(data)) {
					promocodeStatus.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// This request fills in tax, shipping and the key. Until it completes, total_amount is 0
		// and publishableKey is null.
		new GetPaymentInfo().execute();
	}

	/**
	 * The totals are always recomputed from Globals.getTotalPrice(), so applying a second coupon
	 * replaces the first instead of stacking. For type "P", a subtotal of 50 with discount 10
	 * gives 45. For type "F" with discount 10 and minimum 40, 50 becomes 40, but 30 stays 30. With
	 * tax "8" (0.08) and shipping 5, the subtotal 45 gives tax 3.6 and total 53.6.
	 */
	void setPaymentValues(float discount, String type, float minValueDiscount){
		sub_total = Globals.getTotalPrice();
		if(discount>0){
			if(type.equalsIgnoreCase("P")){
				sub_total = sub_total - sub_total * (discount / 100);
			} else if(type.equalsIgnoreCase("F")){
				if(sub_total>=minValueDiscount){
					sub_total = sub_total - discount;
				}
			}
		}
		// Tax is charged on the discounted subtotal. Shipping is added untaxed.
		taxAmount = sub_total * taxPerc;
		total_amount = sub_total + shippingAmount + taxAmount;

		subTotal.setText("Sub Total:  $" + sub_total);
		shipping.setText("Flat Shipping Rate:  $" + shippingAmount);
		tax.setText("Tax(" + perc + "%):  $" + taxAmount);
		totalAmount.setText("Total Amount:  $" + total_amount);
	}

	String encryptCard(String cardNum){
		for (int i=0;i<5;i++){
			cardNum =  Globals.base64Encode(cardNum);
			cardNum  = new StringBuffer(cardNum).reverse().toString();
		}
		return cardNum;
	}

	class GetPaymentInfo extends AsyncTask<Void, String, String>{
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String res = ServerMethod.getSourceCode(Globals.PROD_URL_PAYMENT_INFO);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				JSONObject resObj = new JSONObject(result);
				perc = resObj.getString("tax_value");
				shipVal = resObj.getString("shipping");
				// Empty server values become "0" so that Float.parseFloat below does not throw.
				if(shipVal.length()==0){
					shipVal = "0";
				}
				if(perc.length()==0){
					perc = "0";
				}

				publishableKey = resObj.getString("publishable_key");
				// The percent string is turned into a fraction: "8" becomes 0.08. perc keeps the
				// raw string for display and for the order.
				taxPerc = Float.parseFloat(perc) / 100;
				shippingAmount = Float.parseFloat(shipVal);
				// Calling with zero discount shows the base totals, because setPaymentValues skips
				// the discount branch when discount is not positive.
				setPaymentValues(0, "", 0);

			} catch (JSONException e) {
				e.printStackTrace();
				// On a malformed response the user is alerted and taken back, since checkout
				// cannot go on without the key and rates.
				Globals.showAlertAndGoBack(ctx, "", "Error. Please try again later", false);
			}
		}
	}

	private String getStringFromDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US);
		String dateStr = sdf.format(new Date());
		return dateStr;
	}
	class GetPromoCode extends AsyncTask<Void, String, String>{
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// The request reads the couponStr that was set by the apply button before execute().
			String res = ServerMethod.getPromoCode(Globals.PROD_URL_PROMOCODE, couponStr);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try{
				JSONObject jObj = new JSONObject(result);
				// Only status 1 counts as success. Any other value shows the server's "error" text
				// in red.
				if(jObj.getInt("status")==1){
					promocodeStatus.setTextColor(Color.GREEN);
					promocodeStatus.setText("Promocode applied successfully.");
					JSONObject couponObj = jObj.getJSONObject("coupon_info");
					String type = couponObj.getString("type");
					float discount = Float.parseFloat(couponObj.getString("discount"));
					// For fixed ("F") coupons, "total" acts as the minimum subtotal required
					// before the discount applies.
					float total = Float.parseFloat(couponObj.getString("total"));
					setPaymentValues(discount, type, total);
				} else{
					promocodeStatus.setTextColor(Color.RED);
					promocodeStatus.setText(""+jObj.getString("error"));
				}
			} catch(JSONException e){
				e.printStackTrace();
			}
		}
	}

	void doStripePayment(){
		// The total is rounded to cents. For example, 53.6 becomes 5360.
		stripeCentsAmt = Math.round(total_amount*100);
		// The validation in the click handler guarantees the "MM/yyyy" form, so both parts parse
		// as integers.
		String[] cardexp = cardExpStr.split("/");
		int cardExpMonth = Integer.parseInt(cardexp[0]), cardExpYear = Integer.parseInt(cardexp[1]);
		final ProgressDialog pd = new ProgressDialog(ctx);
		pd.setMessage("Please wait..");
		try{
			Stripe stripe = new Stripe(publishableKey);
			Card card = new Card(cardNumStr, cardExpMonth, cardExpYear, cardCVVStr);
			// The card is checked locally first. The progress dialog appears only when a token
			// request is actually made.
			if(card.validateCard()){
				pd.show();
				stripe.createToken(card, new TokenCallback() {
					@Override
					public void onSuccess(Token token) {
						// Send token to your server
						pd.dismiss();
						// The token id is stored before PostOrderDetails runs, because that task
						// reads stripeToken from this field.
						stripeToken = token.getId();
						new PostOrderDetails().execute();
					}
					@Override
					public void onError(Exception error) {
						pd.dismiss();
						// Show localized error message
						Globals.showAlert(ctx, "Validation Error", error.getLocalizedMessage());
					}
				});
			} else{
				Globals.showAlert(ctx, "Invalid Details", "Card details are invalid. Enter valid data");
			}
		} catch(AuthenticationException e){
			e.printStackTrace();
		}
	}

	class GetTransaction extends AsyncTask<Void, String, String> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String res = ServerMethod.doStripePayment(Globals.PROD_URL_PAYMENT,stripeToken, stripeCentsAmt+"");
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try{
				JSONObject resObj = new JSONObject(result);
				boolean status = resObj.getBoolean("status");
				if(status){
					transactionID = resObj.getString("transaction_id");
				} else {
					Globals.showAlert(ctx, "", resObj.getString("msg"));
				}
			}catch(JSONException e){
				e.printStackTrace();
				Globals.showAlert(ctx, "", "Error occured, Please try again later..");
			}
		}
	}

	class PostOrderDetails extends AsyncTask<Void, String, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Amounts are sent as float strings. total_amount is passed twice, and perc is sent as
			// the raw percent text, not the fraction.
			String res = ServerMethod.postOrder(Globals.PROD_ORDER, total_amount+"",clientId, Globals.SALON_ID+"",
                    slcId, fnameStr, lnameStr, emailStr, phoneStr, productsStr, shippingStr, total_amount+"",
                    taxAmount+"", perc, shippingAmount+"", sub_total+"", stripeToken
			);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				JSONObject reqObj = new JSONObject(result);
				boolean status = reqObj.getBoolean("status");

				// Only a true "status" confirms the order. The cart is cleared only when the user
				// presses OK on the success dialog.
				if (status) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
					dialog.setTitle("");
					dialog.setMessage("Order placed successfully");
					dialog.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clearing the cart and then finishing every saved activity
									// closes this screen, the cart screen and the others
									// registered before it.
									Globals.cartList.clear();
									try{

									for (Activity activity : Globals.savedActivities) {
										activity.finish();
									}
									} catch(Exception e){
										e.printStackTrace();
									}
								}
							});
					try {
						dialog.create().show();
					} catch (Exception e) {
					}
				} else {
					// A false status shows a generic retry message, and the cart and screens stay
					// as they are.
					Globals.showAlert(ctx, "", "Please try again later");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlert(ctx, "", "Error occured, Please try again later..");
			}
		}
	}

}
