/*
 * Shows one product's price, model, HTML description and thumbnail, fetched from the "url" extra,
 * and lets the user pick a quantity and add the product to the cart. GetProduct loads the product
 * in the background, and its onPostExecute fills the views and sets priceAmt. The add-to-cart
 * handler copies priceAmt, the chosen quantity, the name and the product id into a new ProductObj
 * and passes it to Globals.addToCart. Until that load succeeds, priceAmt stays 0.
 */
package com.fenvarix.chrome.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.imagegallery.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDescription extends Activity {
	Context ctx;
	ImageView image;
	TextView price;
	EditText desc;
	EditText quantityText;
	Button viewCart, addToCart, plus, minus;
	int quantity;
	/**
	 * url, name and productID are filled in onCreate from the Intent extras "url", "name" and
	 * "product_id".
	 */
	String url = "", name = "", descStr = "", productID = "";
	float priceAmt = 0;
	/**
	 * Public and static, so it is reachable from outside this activity; it is replaced by a new
	 * ProductObj on create and on each add to cart.
	 */
	public static ProductObj product;
	ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_desc);

		ctx = this;
		Globals.savedActivities.add(this);
		product = new ProductObj();
		
		imageLoader =new ImageLoader(ctx);
		
		url = getIntent().getStringExtra("url");
		productID = getIntent().getStringExtra("product_id");
		name = getIntent().getStringExtra("name");
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, name);

		image = (ImageView) findViewById(R.id.image);
		price = (TextView) findViewById(R.id.price);
		desc = (EditText) findViewById(R.id.desc);
		quantityText = (EditText) findViewById(R.id.quantity);
		quantity = 1;
		
		addToCart = (Button) findViewById(R.id.addToCart);
		viewCart = (Button) findViewById(R.id.viewCart);
		plus = (Button) findViewById(R.id.increase);
		minus = (Button) findViewById(R.id.decrease);
		// LinkMovementMethod makes links in the HTML description respond to taps.
		desc.setMovementMethod(LinkMovementMethod.getInstance());
		plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quantity++;
				setQuantity();
			}
		});

		minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps quantity at 1 or more; tapping minus at 1 leaves it at 1 and only redraws.
				if (quantity > 1) {
					quantity--;
				}
				setQuantity();
			}
		});
		

		viewCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProductDescription.this, CartList.class));
			}
		});
		
		addToCart.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A new ProductObj is built on each tap, so each call to Globals.addToCart
				// receives its own object holding the quantity and price at that moment.
				product = new ProductObj();
				product.setQuantity(quantity);
				product.setPrice(priceAmt);
				product.setName(name);
				product.setId(productID);
				
				Globals.addToCart(product);
				Globals.showAlert(ProductDescription.this, "Cart", "The product has been successfully added to the cart.");
			}});
		
		// Shows the starting quantity of 1 before any button is pressed.
		setQuantity();

		new GetProduct().execute();
	}

	void setQuantity() {
		quantityText.setText(String.valueOf(quantity));
	}

	class GetProduct extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// HTML-escaped ampersands in the passed URL are turned back into plain ones, e.g.
			// a=1&amp;b=2 becomes a=1&b=2.
			return ServerMethod.getSourceCode(url.replace("&amp;", "&"));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Removes every "amp;" from the whole response, so "&amp;" becomes "&" in prices, text
			// and image URLs alike.
			String response = result.replace("amp;", "");
			try {
				JSONObject itemObj = new JSONObject(response);

				price.setText(itemObj.getString("price") + "\n"
						+ itemObj.getString("model"));
				// Strips everything but digits and dots before parsing, e.g. "$12.50" becomes
				// "12.50" and then 12.5; at least one digit must remain for Float.parseFloat. The
				// description step below prefixes any href that lacks a scheme such as "http:", so
				// href="a/b" gains BASE_URL plus "storefront/" in front.
				priceAmt = Float.parseFloat(itemObj.getString("price").replaceAll("[^0-9.]", ""));
				// relative links in the description are made absolute
				desc.setText(Html.fromHtml(itemObj.getString("description")
						.replaceAll(
								"href=\"(?![a-zA-Z]+:)",
								"href=\"" + Globals.BASE_URL + "storefront/")));

				// Picasso loads the thumbnail asynchronously and shows loading_icon until the
				// image arrives.
				Picasso.with(ctx).load(itemObj.getString("thumb"))
				.placeholder(R.drawable.loading_icon).into(image);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private class MovementCheck extends LinkMovementMethod {

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			Log.v("devlog", "message : " + buffer.toString());
			Uri uri = Uri.parse("https://www.google.com/search?q=");
			Intent gSearchIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(gSearchIntent);
			return true;
		}
	}
}
