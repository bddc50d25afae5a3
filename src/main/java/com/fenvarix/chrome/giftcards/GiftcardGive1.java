/*
 * Builds a gift card order from the form, checks it in next() and copies it into GiftcardGive2's
 * static fields before opening that screen. The design is one of two choices that exclude each
 * other: a server design (selectedImageName, whichImage 0) or a picked photo
 * (userselectedImageName, whichImage 1, with its bitmap in GiftcardPreview.bmp). Each way of
 * choosing clears the other. GetDesigns fills designs from the server listing, and DesignAdapter
 * shows each entry as a thumbnail loaded from Globals.URL_GIFTCARD_IMAGES plus its name. The
 * delivery radio group shows the email section, the mail section, or neither for pickup.
 */
package com.fenvarix.chrome.giftcards;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of giving a gift card: sender, recipient, message, value, delivery (email on a date,
 * mail to a shipping address, or pickup at the salon) and the card design, one of the server's or a
 * photo of the user's own (shown by GiftcardPreview, its name sent). Next fills the statics
 * that GiftcardGive2 shows and sends, then opens it for the payment.
 */
public class GiftcardGive1 extends Activity {
	/** Name of the chosen design on the server, shown by GiftcardPreview and sent as "image". */
	public static String selectedImageName;
	/** Name of a picture of the user's own; sent as "user_image" when set. */
	public static String userselectedImageName;

	Context ctx;
	EditText name, email, recipientName, recipientEmail, message, giftcardValue;
	EditText shippingFirstName, shippingLastName, shippingPhone, shippingAddress, shippingCity, shippingState, shippingZip;
	RadioGroup deliverRadio;
	LinearLayout emailLayout, mailLayout, nextLayout;
	Button sendDate, preview, photo;
	/**
	 * Request code for the photo picker; onActivityResult ignores results that carry any other
	 * code.
	 */
	static final int PICK_PHOTO = 7;
	ImageView giftcardImage;
	GridView gridView;
	/**
	 * Filled only by GetDesigns; an index here is the grid position the user taps.
	 */
	List<String> designs = new ArrayList<String>();
	DesignAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.give_a_giftcard);
		ctx = this;
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "GIVE A GIFT CARD");
		// These statics outlive the activity, so they are reset; otherwise a design from an
		// earlier order would pass the preview check and be sent again.
		selectedImageName = "";
		userselectedImageName = "";
		GiftcardPreview.whichImage = 0;

		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		recipientName = (EditText) findViewById(R.id.recipientName);
		recipientEmail = (EditText) findViewById(R.id.recipientEmail);
		message = (EditText) findViewById(R.id.message);
		giftcardValue = (EditText) findViewById(R.id.giftcardValue);
		deliverRadio = (RadioGroup) findViewById(R.id.deliverradio);
		emailLayout = (LinearLayout) findViewById(R.id.deliver_email_layout);
		mailLayout = (LinearLayout) findViewById(R.id.deliver_mail_layout);
		sendDate = (Button) findViewById(R.id.enter_senddate);
		shippingFirstName = (EditText) findViewById(R.id.shipping_firstname);
		shippingLastName = (EditText) findViewById(R.id.shipping_lastname);
		shippingPhone = (EditText) findViewById(R.id.shipping_phone);
		shippingAddress = (EditText) findViewById(R.id.shipping_address);
		shippingCity = (EditText) findViewById(R.id.shipping_city);
		shippingState = (EditText) findViewById(R.id.shipping_state);
		shippingZip = (EditText) findViewById(R.id.shipping_zip);
		giftcardImage = (ImageView) findViewById(R.id.giftcardImage);
		gridView = (GridView) findViewById(R.id.gridview);
		preview = (Button) findViewById(R.id.preview_giftcard);
		photo = (Button) findViewById(R.id.gallery);
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout);

		// Defaults the send date to today in the same yyyy-MM-dd form the date picker writes;
		// next() sends this button text as sendEmailDate. Locale.US keeps the digits ASCII.
		sendDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));

		deliverRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the section of the checked option is shown; pickup hides both sections.
				// Before the first change, the visibility comes from the layout.
				emailLayout.setVisibility(checkedId == R.id.deliver_email ? View.VISIBLE : View.GONE);
				mailLayout.setVisibility(checkedId == R.id.deliver_mail ? View.VISIBLE : View.GONE);
			}
		});

		sendDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker always opens on today, not on the date already shown in the button.
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months start at zero, so one is added: monthOfYear 2 with day
						// 5 becomes "-03-05" after the year.
						sendDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		adapter = new DesignAdapter(ctx);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a server design drops any picked photo and sets whichImage back to 0,
				// the server-design value, so only this design remains chosen.
				selectedImageName = designs.get(position);
				userselectedImageName = "";
				GiftcardPreview.whichImage = 0;
				Picasso.with(ctx).load(Globals.URL_GIFTCARD_IMAGES + selectedImageName).into(giftcardImage);
			}
		});

		preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preview needs one of the two names set; both are empty until a design is tapped
				// or a photo is picked.
				if(selectedImageName.length() == 0 && userselectedImageName.length() == 0) {
					Globals.showAlert(ctx, "", "Please choose a gift card design");
				} else {
					startActivity(new Intent(ctx, GiftcardPreview.class));
				}
			}
		});

		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets the user pick an image from any content provider; the result comes back to
				// onActivityResult under PICK_PHOTO.
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				startActivityForResult(i, PICK_PHOTO);
			}
		});

		nextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});

		new GetDesigns().execute();
	}

	/** A picked photo becomes the design: GiftcardPreview shows it and its name is sent as "user_image". */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, a cancelled pick, and results with no content Uri.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
		try {
			// Decodes the whole image into memory. decodeStream returns null for data it can't
			// decode, and an exception from opening the stream is mapped to null too, so one check
			// below covers both.
			GiftcardPreview.bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
		} catch (Exception e) {
			GiftcardPreview.bmp = null;
		}
		if (GiftcardPreview.bmp == null) {
			Globals.showAlert(ctx, "", "This picture can't be used");
			return;
		}
		GiftcardPreview.whichImage = 1;
		// The last segment of the content Uri becomes the photo's name, and the server design is
		// cleared, so whichImage 1 and the photo are the only choice.
		userselectedImageName = data.getData().getLastPathSegment();
		selectedImageName = "";
		giftcardImage.setImageBitmap(GiftcardPreview.bmp);
	}

	void next() {
		String nameStr = name.getText().toString().trim();
		String emailStr = email.getText().toString().trim();
		String rNameStr = recipientName.getText().toString().trim();
		String rEmailStr = recipientEmail.getText().toString().trim();
		// A leading "$" is dropped so "$25" parses as 25; text that still fails to parse leaves
		// value at 0, which the value check then rejects along with negative amounts.
		String valueStr = giftcardValue.getText().toString().trim().replace("$", "");
		int checked = deliverRadio.getCheckedRadioButtonId();
		float value = 0;
		try {
			value = Float.parseFloat(valueStr);
		} catch (NumberFormatException e) {
		}

		// Checks run in this order, and only the first failing one shows an alert; nothing is
		// copied until every check passes.
		if(nameStr.length() == 0) {
			Globals.showAlert(ctx, "", "Please enter your name");
		} else if(!Globals.emailValidate(emailStr)) {
			Globals.showAlert(ctx, "", "Please enter a valid email address");
		} else if(rNameStr.length() == 0) {
			Globals.showAlert(ctx, "", "Please enter the recipient's name");
		} else if(checked == R.id.deliver_email && !Globals.emailValidate(rEmailStr)) {
			Globals.showAlert(ctx, "", "Please enter a valid recipient email address");
		} else if(value <= 0) {
			Globals.showAlert(ctx, "", "Please enter the gift card value");
		} else if(checked == R.id.deliver_mail && (shippingFirstName.getText().toString().trim().length() == 0
				|| shippingLastName.getText().toString().trim().length() == 0
				|| shippingAddress.getText().toString().trim().length() == 0
				|| shippingCity.getText().toString().trim().length() == 0
				|| shippingState.getText().toString().trim().length() == 0
				|| shippingZip.getText().toString().trim().length() == 0)) {
			Globals.showAlert(ctx, "", "Please enter the shipping address");
		} else {
			GiftcardGive2.name = nameStr;
			GiftcardGive2.email = emailStr;
			GiftcardGive2.rName = rNameStr;
			GiftcardGive2.rEmail = rEmailStr;
			GiftcardGive2.message = message.getText().toString().trim();
			// Two decimals with a dot separator: 25.5 becomes "25.50" and 10 becomes "10.00".
			GiftcardGive2.amount = String.format(Locale.US, "%.2f", value);
			// No discount or shipping is applied at this step, so the discounted amount is the
			// same string as the amount.
			GiftcardGive2.discount = "0.0";
			GiftcardGive2.shipping_cost = "0.00";
			GiftcardGive2.discountedAmount = String.format(Locale.US, "%.2f", value);
			// Only the server design goes here; for a picked photo this is empty and the photo's
			// name stays in userselectedImageName.
			GiftcardGive2.selectedImage = selectedImageName;
			// Every delivery field is blanked first, so values from an earlier order with another
			// delivery method don't carry over into this one.
			GiftcardGive2.sendEmailDate = "";
			GiftcardGive2.sFirstNameStr = "";
			GiftcardGive2.sLastNameStr = "";
			GiftcardGive2.sPhoneStr = "";
			GiftcardGive2.sAddrStr = "";
			GiftcardGive2.sCityStr = "";
			GiftcardGive2.sStateStr = "";
			GiftcardGive2.sZip = "";
			if(checked == R.id.deliver_mail) {
				GiftcardGive2.delivery_method = "mail";
				GiftcardGive2.sFirstNameStr = shippingFirstName.getText().toString().trim();
				GiftcardGive2.sLastNameStr = shippingLastName.getText().toString().trim();
				GiftcardGive2.sPhoneStr = shippingPhone.getText().toString().trim();
				GiftcardGive2.sAddrStr = shippingAddress.getText().toString().trim();
				GiftcardGive2.sCityStr = shippingCity.getText().toString().trim();
				GiftcardGive2.sStateStr = shippingState.getText().toString().trim();
				GiftcardGive2.sZip = shippingZip.getText().toString().trim();
			} else if(checked == R.id.deliver_pickup) {
				GiftcardGive2.delivery_method = "pickup";
			} else {
				GiftcardGive2.delivery_method = "email";
				GiftcardGive2.sendEmailDate = sendDate.getText().toString();
			}
			startActivity(new Intent(ctx, GiftcardGive2.class));
		}
	}

	/**
	 * Loads the names of the gift card designs from the image folder's listing, {"images":[...]}.
	 */
	class GetDesigns extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The design listing comes from the same base URL that each design image is loaded
			// from.
			return ServerMethod.getSourceCode(Globals.URL_GIFTCARD_IMAGES);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Cleared before parsing, so a reload never duplicates names, and a failed parse
			// leaves the grid empty.
			designs.clear();
			try {
				// Expects an object whose "images" array holds the design names as strings.
				JSONArray images = new JSONObject(result).getJSONArray("images");
				for (int i = 0; i < images.length(); i++) {
					designs.add(images.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
	}

	class DesignAdapter extends BaseAdapter {
		LayoutInflater li;

		DesignAdapter(Context c) {
			li = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return designs.size();
		}

		@Override
		public Object getItem(int position) {
			return designs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated for every position, without reusing convertView. With a null
			// parent, the cell root's layout attributes are not applied.
			View view = li.inflate(R.layout.giftcard_image_cell, null);
			ImageView image = (ImageView) view.findViewById(R.id.grid_item_image);
			// Each image URL is the base URL followed by the design name from the listing.
			Picasso.with(ctx).load(Globals.URL_GIFTCARD_IMAGES + designs.get(position))
			.placeholder(R.drawable.loading_icon).into(image);
			return view;
		}
	}
}
