/*
 * Shows one staff member's profile from a Staff2Obj passed as the "staff2Obj" intent extra: name,
 * title, hours, HTML description, services and up to four products, with each image loaded through
 * Picasso only when its URL is non-blank. onCreate also fills GalleryUrlActivity's static lists
 * from the comma-separated gallery_url, so the portfolio button opens the gallery only when at
 * least one non-blank entry exists. The appointment button hands off to Globals.appts with a
 * "staff@" tag, and the call button delegates to Call. The remaining methods offer booking paths
 * and product detail screens, all reading the static staff2Obj set in onCreate.
 */
package com.fenvarix.chrome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.bookonline.BookOnline;
import com.fenvarix.chrome.cache.CircleImageView;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.gallery.GalleryUrlActivity;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.integration.BookLogin;
import com.fenvarix.chrome.integration.CustomLogin;

import java.util.ArrayList;

public class Staff2 extends Activity implements View.OnClickListener {

	TextView staff_name, hours, prod1, prod2, prod3, prod4;
	TextView staff_title, staff_desc;
	EditText staffServices;
	Button portPolio, RequestAppt, call;
	/**
	 * Static and replaced on each onCreate; the product handlers and the choice dialog in
	 * multiOnlineAppt read it after creation.
	 */
	public static Staff2Obj staff2Obj;
	ImageView prod1_image, prod2_image, prod3_image, prod4_image, profile_pic;
	Context ctx;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmyprofile);
	
		ctx = this;
		// Callers must pass a Staff2Obj under "staff2Obj"; every read below assumes it is present.
		staff2Obj = (Staff2Obj) getIntent().getSerializableExtra("staff2Obj");
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(Staff2.this, staff2Obj.getName());
		

		staff_name = (TextView) findViewById(R.id.staff_name);
		
		staff_title= (TextView) findViewById(R.id.staff_title);
		hours = (TextView) findViewById(R.id.days);
		staff_desc = (TextView) findViewById(R.id.staff_desc);
		
	
		prod1 = (TextView) findViewById(R.id.prod_text1);
		prod2 = (TextView) findViewById(R.id.prod_text2);
		prod3 = (TextView) findViewById(R.id.prod_text3);
		prod4 = (TextView) findViewById(R.id.prod_text4);
		staffServices = (EditText) findViewById(R.id.staff_services);
		
		prod1_image = (ImageView) findViewById(R.id.prod_image1);
		prod2_image = (ImageView) findViewById(R.id.prod_image2);
		prod3_image = (ImageView) findViewById(R.id.prod_image3);
		prod4_image = (ImageView) findViewById(R.id.prod_image4);
		profile_pic = (CircleImageView) findViewById(R.id.profile_pic);
		portPolio = (Button) findViewById(R.id.portfolio);
		RequestAppt = (Button) findViewById(R.id.request_appt);
		call = (Button) findViewById(R.id.call);

		staff_name.setText(staff2Obj.getName());
		
		staff_title.setText(staff2Obj.getDesignation());
		hours.setText(staff2Obj.getHours());
		// The description is HTML, so tags are rendered rather than shown as text.
		staff_desc.setText(Html.fromHtml(staff2Obj.getDescription()));

		// Services arrive as one comma-joined string, built by the list screen from the server's
		// service array.
		staffServices.setText(staff2Obj.getStaff_services());
		
		prod1.setText(staff2Obj.getProduct1_name());
		prod2.setText(staff2Obj.getProduct2_name());
		prod3.setText(staff2Obj.getProduct3_name());
		prod4.setText(staff2Obj.getProduct4_name());
		
		// Blank URLs skip the load so the view keeps its layout drawable; the profile picture is
		// cropped to 500 by 500, while product images below are fitted inside 200 by 200.
		if (staff2Obj.getImage().trim().length() > 0) 
			Picasso.with(ctx).load(staff2Obj.getImage())
				.placeholder(R.drawable.loading_icon).resize(500, 500).centerCrop()
				.into(profile_pic);
		
		if (staff2Obj.getProduct1().trim().length() > 0) 
			Picasso.with(ctx).load(staff2Obj.getProduct1())
				.placeholder(R.drawable.loading_icon).resize(200, 200).centerInside()
				.into(prod1_image);
		
		if (staff2Obj.getProduct2().trim().length() > 0) 
			Picasso.with(ctx).load(staff2Obj.getProduct2())
				.placeholder(R.drawable.loading_icon).resize(200, 200).centerInside()
				.into(prod2_image);
		
		if (staff2Obj.getProduct3().trim().length() > 0) 
			Picasso.with(ctx).load(staff2Obj.getProduct3())
				.placeholder(R.drawable.loading_icon).resize(200, 200).centerInside()
				.into(prod3_image);
		
		if (staff2Obj.getProduct4().trim().length() > 0) 
			Picasso.with(ctx).load(staff2Obj.getProduct4())
				.placeholder(R.drawable.loading_icon).resize(200, 200).centerInside()
				.into(prod4_image);
		
		
		
		// An empty gallery_url still splits into one empty string; blank entries are skipped, so an
		// empty gallery shows the alert.
		String[] gallery_images = staff2Obj.getGallery_url().split(",");
		// The gallery lists are static on GalleryUrlActivity and recreated here, so each profile
		// replaces the previous one's entries; names and descriptions are empty strings kept
		// parallel to the URLs. For "a.jpg, ,b.jpg" the blank middle entry is skipped, giving two
		// items.
		GalleryUrlActivity.items = new ArrayList<String>();
		GalleryUrlActivity.itemNames = new ArrayList<String>();
		GalleryUrlActivity.itemdesc = new ArrayList<String>();

		for (int i = 0; i < gallery_images.length; i++) {
			if (gallery_images[i].trim().length() == 0) continue;
			GalleryUrlActivity.items.add(gallery_images[i]);
			GalleryUrlActivity.itemNames.add("");
			GalleryUrlActivity.itemdesc.add("");
			
		}

		
		portPolio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (GalleryUrlActivity.items.size() != 0) {
					Intent galleryIntent = new Intent(Staff2.this,	GalleryUrlActivity.class);
					startActivity(galleryIntent);
				}else {
					Globals.showAlert(Staff2.this, "My Works", "No Gallery found.");
				}
			}
		});
		
		RequestAppt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tags the request as "staff@" followed by the staff name, with the false flag
				// passed through to Globals.appts.
				Globals.appts(ctx, false, "staff@"+staff2Obj.getName());			
				
			}
		});
		
		call.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				Call c = new Call();
				c.call(ctx);
			}
			
		});
		
		
	}

	/**
	 * Sets the shared booking mode to 3, then picks a screen: BookOnline when a non-blank slc_id
	 * is stored, otherwise BookLogin when LOGIN_TYPE is 1, otherwise CustomLogin.
	 */
	void bookOnline() {
		Globals.isAccorReferorBook = 3;
		String slcidStr = Globals.loadPreferences(ctx, "slc_id");
		if (slcidStr.trim().length() > 0) {
			startActivity(new Intent(ctx, BookOnline.class));
		} else if (Globals.LOGIN_TYPE == 1) {
			startActivity(new Intent(ctx, BookLogin.class));
		} else {
			startActivity(new Intent(ctx, CustomLogin.class));
		}

	}

	/**
	 * Opens the stored appt_url in a web view; an empty URL does nothing.
	 */
	public void requestAppt() {
		String url = Globals.loadPreferences(ctx, "appt_url");
		if (url.length() != 0) {
			Globals.loadUrlInWebView(ctx, "Book Online", url);
		}
	}
	
	/**
	 * Offers two choices: index 0 opens a stored appt_url in a web view or falls back to
	 * bookOnline, and index 1 opens Reservation with this stylist's name under "stylist_name".
	 */
	void multiOnlineAppt() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Please choose one");

		builder.setItems(new CharSequence[] { "Book Online",
				"Request a new Appt" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:

							String BookUrl = Globals.loadPreferences(ctx, "appt_url");
							if (BookUrl.length() > 0) {
								SpaHome.loadUrlInWebView(ctx, "BookOnline",
										BookUrl);
							} else {
								bookOnline();
							}

							break;

						case 1:

							Intent intent = new Intent(ctx, Reservation.class);
							intent.putExtra("stylist_name", staff2Obj.getName());
							startActivity(intent);
							
							break;
						}
					}
				});
		builder.create().show();
	}
	
	/**
	 * Maps each product image id to that product's URL and name; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.prod_image1:
			showProduct(staff2Obj.getProduct1(), staff2Obj.getProduct1_name());
			break;
			
		case R.id.prod_image2:
			showProduct(staff2Obj.getProduct2(), staff2Obj.getProduct2_name());
			break;
			
		case R.id.prod_image3:
			showProduct(staff2Obj.getProduct3(), staff2Obj.getProduct3_name());
			break;
			
		case R.id.prod_image4:
			showProduct(staff2Obj.getProduct4(), staff2Obj.getProduct4_name());
			break;

		}
	}
	
	/**
	 * An empty URL opens nothing; otherwise the URL and name go to StaffProduct as "image" and
	 * "prod_name".
	 */
	void showProduct(String imageUrl, String name){
		
		if (imageUrl.length() != 0) {
			Intent intent = new Intent(this, StaffProduct.class);
			intent.putExtra("image", imageUrl);
			intent.putExtra("prod_name", name);
			startActivity(intent);
		}
		
	}

}
