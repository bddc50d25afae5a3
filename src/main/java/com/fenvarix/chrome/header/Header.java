/*
 * A custom title bar view that inflates R.layout.header with back, contact-info, share and
 * right-side text controls. setActivity or setActivityAndTitle must run before any tap, because
 * every click handler dereferences mActivity. Only setActivityAndTitle also runs enableButtons,
 * which chooses info or share by activity class. Sharing sends a text intent about the current
 * special. On SpecialsImage and Staff2 it instead downloads an image with DownloadImageTask, saves
 * it to external storage as a JPEG and attaches that file.
 */
package com.fenvarix.chrome.header;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.chrome.ContactUs;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.Staff2;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.modules.SpecialsDesc;
import com.fenvarix.chrome.modules.SpecialsImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Header extends LinearLayout {
	private LinearLayout back;
	private ImageView info, share;
	public TextView title, rightText, rightText2;
	private Activity mActivity;

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.header, this, true);

		back = (LinearLayout) findViewById(R.id.abt_back);
		info = (ImageView) findViewById(R.id.abt_info);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		rightText2 = (TextView) findViewById(R.id.rightText2);
		share = (ImageView) findViewById(R.id.shareimage);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back simply finishes the host activity, leaving the previous screen on the back
				// stack.
				mActivity.finish();
			}
		});

		info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ContactUs unless the host already is ContactUs, which avoids stacking a
				// second copy.
				if (!mActivity.getClass().equals(ContactUs.class)) {
					mActivity.startActivity(new Intent(mActivity,
							ContactUs.class));
				}
			}
		});

		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The share work runs on a new background thread, so DownloadImageTask is started
				// off the main thread.
				new Thread(new Runnable() {

					public void run() {
						if (mActivity.getClass().equals(SpecialsImage.class)
								|| mActivity.getClass().equals(Staff2.class)) {
							new DownloadImageTask().execute();
						} else {
							Intent emailIntent1 = new Intent(
									android.content.Intent.ACTION_SEND);
							emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							emailIntent1.putExtra(Intent.EXTRA_SUBJECT, "Check out the "
									+ Globals.SALON_NAME + " special!");
							if (isKindleFire()) {
								emailIntent1.putExtra(
										Intent.EXTRA_TEXT,
										"Check out the " + Globals.SALON_NAME
												+ " special!" + "\n\n"
												+ Globals.Specials_Title + "\n"
												+ Globals.Specials_Desc);
							} else {
								emailIntent1.putExtra(
										Intent.EXTRA_TEXT,
										"Check out the " + Globals.SALON_NAME
												+ " special!" + "\n\n"
												+ Globals.Specials_Title + "\n"
												+ Globals.Specials_Desc);
							}
							emailIntent1.setType("text/plain");
							mActivity
									.startActivity(Intent.createChooser(
											emailIntent1, "Send email using"));
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Exact, case-sensitive match on Build.MANUFACTURER; any other spelling returns false.
	 */
	public static boolean isKindleFire() {
		if (Build.MANUFACTURER.equals("Amazon"))
			return true;
		else
			return false;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setActivityAndTitle(Activity activity, String title) {
		mActivity = activity;
		this.title.setText(title);

		enableButtons();
	}

	/**
	 * Calling this is what reveals rightText. It also hides the info icon that normally sits in
	 * the same place.
	 */
	public TextView getRightTextView() {
		info.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		return rightText;
	}

	public TextView getRightTextView2() {
		info.setVisibility(View.GONE);
		rightText2.setVisibility(View.VISIBLE);
		return rightText2;
	}

	void enableButtons() {
		// Enable sharing if the activity is either Staff2 or SpecialsDesc or SpecialsImage
		if (mActivity.getClass().equals(Staff2.class)
				|| mActivity.getClass().equals(SpecialsDesc.class)
				|| mActivity.getClass().equals(SpecialsImage.class)) {
			// GONE removes the info icon's space so the share icon can take it; the ContactUs
			// branch below uses INVISIBLE, which keeps the space empty.
			info.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
		} else if (mActivity.getClass().equals(ContactUs.class)) {

			// On Contact us page the Contact page button should be in the
			// disabled state
			info.setVisibility(View.INVISIBLE);
			share.setVisibility(View.INVISIBLE);

		} else {
			// Default for every other activity: the contact icon is shown and sharing is hidden.
			info.setVisibility(View.VISIBLE);
			share.setVisibility(View.GONE);
		}

	}

	private Uri saveBitmapImage(Bitmap mSaveBit) {

		String root = Environment.getExternalStorageDirectory().toString();
		// Fixed folder and file name under external storage, so each share replaces the previous
		// image; the delete below clears the old file first.
		File myDir = new File(root + "/special");
		myDir.mkdirs();
		String fname = "image.jpg";
		File imageFile = new File(myDir, fname);

		if (imageFile.exists())
			imageFile.delete();

		try {
			FileOutputStream fo = new FileOutputStream(imageFile);
			// Quality 100 is the highest JPEG setting. Write errors are only logged, and the Uri
			// is returned anyway.
			mSaveBit.compress(Bitmap.CompressFormat.JPEG, 100, fo);
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The file Uri is returned even if compressing or writing failed.
		return Uri.fromFile(imageFile);
	}

	/**
	 * Returns null when the URL is malformed or unreachable (both are IOExceptions), or when
	 * BitmapFactory cannot decode the stream.
	 */
	public Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			
		} catch (IOException e) {

			e.printStackTrace();
		}

		return bitmap;
	}

	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Because execute is called from the share listener's worker thread, onPreExecute runs
			// on that thread, so the dialog is created and shown on the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					pd = new ProgressDialog(mActivity);
					pd.setMessage("Please wait..");
					
					try {
						pd.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap result = null;

			// For Staff2 the image comes from staff2Obj; if it is null, result stays null and
			// onPostExecute shares nothing.
			if (mActivity.getClass().equals(Staff2.class)) {

				if (Staff2.staff2Obj != null)
					result = getBitmapFromURL(Staff2.staff2Obj.getImage());
			} else {

				result = getBitmapFromURL(Globals.Special_Image);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					pd.dismiss();
				}
			});

			// On a null bitmap the dialog is still dismissed, but no chooser opens and no message
			// is shown.
			if (result != null) {
				Uri shareImageUri = saveBitmapImage(result);

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);

				// The Staff2 text links to the staff member's page; every other host gets the
				// special's title and description.
				if (mActivity.getClass().equals(Staff2.class)) {
					emailIntent.putExtra(
							Intent.EXTRA_SUBJECT,
							getResources().getString(R.string.app_name)
									+ " share message");
					emailIntent.putExtra(
							Intent.EXTRA_TEXT,
							"Hi," + "\n"
									+ "You can view the page of "
									+ Staff2.staff2Obj.getName() + " at "
									+ getResources().getString(R.string.app_name)
									+ "\n" + "\n" + Staff2.staff2Obj.getUrl());
				}

				else {				
					emailIntent.putExtra(
							Intent.EXTRA_SUBJECT,
							"Check out the " + Globals.SALON_NAME
									+ " special!");

					if (isKindleFire()) {
						emailIntent.putExtra(
								Intent.EXTRA_TEXT,
								"Check out the " + Globals.SALON_NAME
										+ " special!" + "\n\n"
										+ Globals.Specials_Title + "\n"
										+ Globals.Specials_Desc);
					} else {
						emailIntent.putExtra(
								Intent.EXTRA_TEXT,
								"Check out the " + Globals.SALON_NAME
										+ " special!" + "\n\n"
										+ Globals.Specials_Title + "\n"
										+ Globals.Specials_Desc);
					}
				}

				emailIntent.setType("image/png");
				// Goes through a chooser so the user picks the app that sends the attached image
				// and text.
				mActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}

		}
	}
}
