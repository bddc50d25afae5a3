/*
 * Shows a preview of the chosen gift card image, using static fields set before the activity
 * starts. When whichImage is 0, Picasso loads the server image named by
 * GiftcardGive1.selectedImageName; any other value shows the bitmap held in bmp.
 */
package com.fenvarix.chrome.giftcards;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

public class GiftcardPreview extends Activity {

	ImageView preview_gc_image;
	public static int whichImage = 0;
	public static Bitmap bmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftcard_preview);

		Header header = (Header) findViewById(R.id.header);
		// Passing this activity also sets which header buttons appear, through enableButtons.
		header.setActivityAndTitle(this, "Preview of Giftcard");

		preview_gc_image = (ImageView) findViewById(R.id.gc_image);

		try {
			if (whichImage == 0) {
				// The chosen image is from server
				Picasso.with(this).load(Globals.URL_GIFTCARD_IMAGES+GiftcardGive1.selectedImageName).into(preview_gc_image);
			}
			else {
				// The chosen image is a local bitmap
				preview_gc_image.setImageBitmap(bmp);
			}
		}
		catch (Exception e) {
			// Only exceptions thrown here are logged; the screen stays open with whatever the
			// image view already holds.
			e.printStackTrace();
		}
	}	
}
