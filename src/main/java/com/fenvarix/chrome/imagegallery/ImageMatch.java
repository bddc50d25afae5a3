/*
 * Shows a before image and an after image, named by two intent extras, in two zoom views, and
 * shares both by email-style intent. Back closes the activity. Share decodes each image from its
 * file-cache entry and draws that side's on-screen label onto it. It then stores both in the
 * device's image store and sends their URIs through an app chooser. A static helper downloads an
 * image from a URL, subsampled by its size relative to the display.
 */
package com.fenvarix.chrome.imagegallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ImageMatch extends Activity {

	/**
	 * Each string is both the key for the file cache and the source passed to the image loader.
	 */
	String before;
	String after;

	private ImageZoom berforeImg;
	private ImageZoom afterImg;

	/**
	 * Callers must put both extras under these exact keys, so they should use the constants.
	 */
	public static final String berforeT = "berfore";
	public static final String afterT = "after";

	File beforeFile;
	File afterFile;
	TextView beforeLabel;
	TextView afterLabel;
	Button back;
	Button share;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_match);
		context = this;
		// Both extras are required. getExtras() returns null for an intent with no extras, and
		// this line would then throw.
		before = getIntent().getExtras().getString(berforeT);
		after = getIntent().getExtras().getString(afterT);
		
		berforeImg = (ImageZoom) findViewById(R.id.mBefore_iv);
		afterImg = (ImageZoom) findViewById(R.id.mAfter_iv);
		FileCache fcache = new FileCache(this);
		beforeFile = fcache.getFile(before);
		afterFile = fcache.getFile(after);
		Log.d("ImageAlbum", "Match Before : "+before);
		Log.d("ImageAlbum", "Match After : "+after);
		back = (Button)findViewById(R.id.back);
		share = (Button)findViewById(R.id.share);
		
		
		beforeLabel = (TextView) findViewById(R.id.before_label);
		afterLabel = (TextView) findViewById(R.id.after_label);
		
		// Without the drawing cache enabled, the share handler's getDrawingCache calls would have
		// no rendered label bitmap to stamp.
		beforeLabel.setDrawingCacheEnabled(true);
		afterLabel.setDrawingCacheEnabled(true);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND_MULTIPLE);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"My Before and After images from "
								+ Globals.SALON_NAME + " App");
				// This type is later replaced with image/jpeg before the chooser opens.
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						"Hi,\n\nCheck out my before and after images from the "
								+ Globals.SALON_NAME + " App");

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// Decoded from the cached files rather than from the zoom views, so sharing needs
				// both images already in the file cache; until then it says so and sends nothing.
				Bitmap BeforeBitmap = BitmapFactory
						.decodeFile(beforeFile.getAbsolutePath(), options);
				Bitmap AfterBitmap = BitmapFactory
						.decodeFile(afterFile.getAbsolutePath(), options);
				if (BeforeBitmap == null || AfterBitmap == null) {
					Toast.makeText(context, "Could not load the picture", Toast.LENGTH_LONG).show();
					return;
				}

				beforeLabel.buildDrawingCache();
				afterLabel.buildDrawingCache();
				
				// Stamp the rendered label onto the top-left corner of each image
				BeforeBitmap = overlay(BeforeBitmap ,
						getResizedBitmap(beforeLabel.getDrawingCache(), (int)((BeforeBitmap.getWidth()/3)/1.5), BeforeBitmap.getWidth()/2));
				
				// Label height is (width/3)/1.5 with integer division first, and label width is
				// width/2. For a 1000-pixel-wide image: 1000/3 = 333, /1.5 = 222 high, 500 wide.
				AfterBitmap = overlay(AfterBitmap ,
						getResizedBitmap(afterLabel.getDrawingCache(), (int)((AfterBitmap.getWidth()/3)/1.5), AfterBitmap.getWidth()/2));

				// insertImage writes the stamped bitmap into the shared image store and returns a
				// content URI string for it.
				String beforepath = MediaStore.Images.Media.insertImage(
						getContentResolver(), BeforeBitmap, "before", null);
				String afterpath = MediaStore.Images.Media.insertImage(
						getContentResolver(), AfterBitmap, "after", null);

				Uri before = Uri.parse(beforepath);
				Uri after = Uri.parse(afterpath);

				// Attachments go in before-then-after order.
				ArrayList<Uri> uris = new ArrayList<Uri>();
				uris.add(before);
				uris.add(after);

				emailIntent.setType("image/jpeg");
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						uris);

				context.startActivity(Intent.createChooser(emailIntent,
						"Send mail..."));
			}
		});

		ImageLoader befImgLoader = new ImageLoader(context);
		ImageLoader aftImgLoader = new ImageLoader(context);
		befImgLoader.DisplayImage(before, null, berforeImg);
		aftImgLoader.DisplayImage(after, null, afterImg);

	}

	/**
	 * Reads the URL twice: once with inJustDecodeBounds for the size only, then again for pixels,
	 * because the first stream is consumed. It returns null for a null or empty URL or on any
	 * exception.
	 */
	public static Drawable getDrawableImage(Context ctx, String url) {
		BitmapDrawable bitmap = null;
		if (url != null && url.length() != 0) {
			try {
				InputStream is = (InputStream) new URL(url).getContent();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				is.close();
				int imageWidth = options.outWidth;
				int imageHeight = options.outHeight;
				int scaleFactor = 1;
				WindowManager windowManager = (WindowManager) ctx
						.getSystemService(WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				// Integer division, so a ratio under 2 on both axes leaves scaleFactor at 1. For
				// example, 3000x2000 on a 1080x1920 display gives a width ratio of 2 and a height
				// ratio of 1, so scaleFactor is 2.
				int indexHeight = (imageHeight / display.getHeight());
				int indexWidth = (imageWidth / display.getWidth());
				if (indexHeight > 1 || indexWidth > 1) {
					if (indexHeight > indexWidth) {
						scaleFactor = indexHeight;
					} else {
						scaleFactor = indexWidth;
					}
				}
				// Fresh options so inJustDecodeBounds is off and real pixels are decoded.
				options = new BitmapFactory.Options();
				options.inSampleSize = scaleFactor;
				is = (InputStream) new URL(url).getContent();
				Bitmap newBitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
				bitmap = new BitmapDrawable(newBitmap);
			} catch (Exception e) {

			}
		}
		return bitmap;
	}

	/**
	 * Copies bmp1 into a new bitmap of its size and config, then draws bmp2 unscaled at the
	 * top-left origin. Any part of bmp2 beyond bmp1's bounds is clipped.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		canvas.drawBitmap(bmp2, new Matrix(), null);
		return bmOverlay;
	}
	
	
	/**
	 * Arguments are height then width. Each axis is scaled on its own, so aspect ratio is not
	 * kept. For example, 300x60 to newWidth 450 and newHeight 200 scales by 1.5 and about 3.33.
	 * Filtering is off.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix matrix = new Matrix();
	    // RESIZE THE BIT MAP
	    matrix.postScale(scaleWidth, scaleHeight);

	    // "RECREATE" THE NEW BITMAP
	    return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

}
