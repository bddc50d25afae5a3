/*
 * Shows an appointment request form, fills it in, and posts it to the server on a background task.
 * statusInt sets the mode: 1 is a new request, 2 is an editable existing appointment, 3 is a
 * read-only one. When apptObj is null the mode is forced to 1; otherwise statusInt keeps the value
 * it held on entry. Service, provider, photo and spoken values are fetched through
 * startActivityForResult and come back in onActivityResult, keyed by request code. The requested
 * time lives in the Calendar c, which the picker dialog edits and getDateTimeStr turns into the
 * dateTime button text that is later sent.
 */
package com.fenvarix.chrome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.fenvarix.chrome.appointments.ApptObj;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.imagegallery.ImageAlbum;
import com.fenvarix.chrome.modules.Menu;
import com.fenvarix.chrome.pickerwidget.DateTimePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Reservation extends Activity implements OnClickListener {

	private ImageView profile;

	/**
	 * Base64 PNG of the chosen picture; it stays null until a picture decodes, and only then does
	 * the request carry an image field.
	 */
	String imageStr;

	/**
	 * req holds the service text that is actually sent, while selectReq only shows it as a button
	 * label.
	 */
	EditText name, email, phone, req, info, providers;
	Button send, dateTime, clear, mPreviewImage, selectReq;
	
	/**
	 * Trimmed copies of the fields taken on Send; they go to the task in the order name, email,
	 * phone, service, info, providers.
	 */
	String named,emaild,phoned,reqd,infod,provid,topTitle;

	/**
	 * The requested date and time; doInBackground sends the formatted dateTime text, not this
	 * calendar.
	 */
	Calendar c;
	RelativeLayout mDateTimeDialogView;
	DateTimePicker mDateTimePicker;
	TextView tv;
	private TextView headerTitle;

	public static ApptObj apptObj = null;

	Context ctx;

	/**
	 * Request codes that onActivityResult uses to tell returning activities apart; speech input
	 * uses its own code, 100.
	 */
	int REQUEST_CAMERA = 1, SELECT_FILE = 2,SERVICE=3,PROVIDERS=4;
	public static final String TEMP_PHOTO_FILE_NAME = "reqappt.jpg";
	/**
	 * Form mode shared with callers: 1 new, 2 editable existing, 3 view-only existing.
	 */
	public static int statusInt;
	/**
	 * Read by doInBackground, where only 3 leads to a Delete request.
	 */
	static int  actionCurrent;	/// For add & edit 1-add, 2-edit, 3-cancel

	File mImagePath = null;

	/**
	 * Field that receives the next speech result; promptSpeechInput sets it before the recognizer
	 * starts.
	 */
	EditText speak;

	private final int REQ_CODE_SPEECH_INPUT = 100;

	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserv);
				
		SpaHome.datePicker=0;
		Globals.addDayToCal = true;
		ctx = this;
		
		GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X").sendView("/AppointmentCreate");
		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		phone = (EditText) findViewById(R.id.phone);
		req = (EditText) findViewById(R.id.request);
		info = (EditText) findViewById(R.id.info);
		providers = (EditText) findViewById(R.id.providers);
		mPreviewImage = (Button) findViewById(R.id.reqappt_pic);
		
		dateTime = (Button) findViewById(R.id.dateTime);
		clear = (Button) findViewById(R.id.clear);
		send = (Button) findViewById(R.id.send);
		selectReq=(Button) findViewById(R.id.request_ser);
	
		profile = (ImageView) findViewById(R.id.profile);

		// A header title from the caller replaces the layout default only when it is non-empty.
		topTitle = getIntent().getStringExtra("top_title");
		if (topTitle != null && topTitle.length() > 0) {
			headerTitle = (TextView) findViewById(R.id.header_title);
			headerTitle.setText(topTitle);
		}
		((TextView)findViewById(R.id.addl_title)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.image_title)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.note_title)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.hours)).setVisibility(View.VISIBLE);
		mPreviewImage.setVisibility(View.VISIBLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A caller that already chose a provider or service prefills it; the service goes into
		// both the hidden req field, which is what gets sent, and the selectReq label.
		String providerName=getIntent().getStringExtra("stylist_name");
		String serviceName=getIntent().getStringExtra("service_name");
		if(providerName!=null)
			providers.setText(providerName);
		if(serviceName!=null)
		{
			selectReq.setText(serviceName);
			req.setText(serviceName);
		}
		// Opens the menu screen with menu id 1; its SERVICE result writes the chosen service into
		// req and selectReq.
		selectReq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				req.setVisibility(View.GONE);
				Globals.fromApptorMenu=false;
				Globals.currentMenuId=1;
				
				Intent intent = new Intent(Reservation.this, Menu.class);
				startActivityForResult(intent, SERVICE);
			}
		});
		dateTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialog();
			}
		});
		
		req.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		// Opens the staff list; its PROVIDERS result puts the returned name into this field.
		providers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Reservation.this, Staff2List.class);
				intent.putExtra("fromStaff", false);
				intent.putExtra("title", "Service Providers");
				intent.putExtra("slc_id", "");
				startActivityForResult(intent, PROVIDERS);
			}
		});

		mPreviewImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectImage();
			}
		});

		// New request: contact details saved by the last Send are prefilled, and the notice about
		// being contacted is shown.
		if (apptObj == null) {
			statusInt = 1;
			actionCurrent = 1;
			name.setText(Globals.loadPreferences(ctx, "reviewName"));
			email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
			phone.setText(Globals.loadPreferences(ctx, "reviewPhone"));
			req.setVisibility(View.GONE);
			selectReq.setVisibility(View.VISIBLE);
			
		Globals.showAlert(this, Globals.SALON_NAME,"Please note, Once you have submitted the Appointment request form, a representative will contact you within 1 business day to confirm your appointment.");

		}

		// Existing appointment, reached only with apptObj set because a null apptObj forced mode 1
		// above. In mode 3 every input is disabled and both buttons hidden, so nothing can be
		// sent. The buttons are relabelled Update and Cancel.
		if (statusInt == 2 || (statusInt == 3 && apptObj != null)) {
			selectReq.setVisibility(View.VISIBLE);
			req.setVisibility(View.GONE);
			name.setText(apptObj.getName());
			email.setText(apptObj.getEmail());
			phone.setText(apptObj.getPhone());
			req.setText(apptObj.getService());
			selectReq.setText(apptObj.getService());
			info.setText(apptObj.getAddlInfo());
			providers.setText(apptObj.getServiceProviders());
			dateTime.setText(apptObj.getApptDate());

			if (statusInt == 3) {
				name.setEnabled(false);
				email.setEnabled(false);
				phone.setEnabled(false);
				req.setEnabled(false);
				info.setEnabled(false);
				providers.setEnabled(false);
				dateTime.setEnabled(false);
				send.setVisibility(View.GONE);
				clear.setVisibility(View.GONE);
			}
			actionCurrent = 2;
			send.setText("Update");
			clear.setText("Cancel");
		}
		
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 actionCurrent = statusInt == 1 ? 1 : 2; // a refused Cancel left 3 behind

				 // Contact details are saved before validation, so even rejected input prefills
				 // the next new form.
				 named = name.getText().toString().trim();
				 emaild = email.getText().toString().trim();
				 phoned = phone.getText().toString().trim();
				 reqd = req.getText().toString().trim();
				 infod = info.getText().toString().trim();
				 provid = providers.getText().toString().trim();

				 Globals.savePreferences(ctx, "reviewEmail", emaild);
				 Globals.savePreferences(ctx, "reviewName", named);
				 Globals.savePreferences(ctx, "reviewPhone", phoned);

				// Checks run in order and only the first failure is shown. The date check looks
				// for the word Select, which getDateTimeStr output never contains, so it only
				// fires after Clear has restored the placeholder.
				if (named.equals("")) {
					showToast("Please enter name.");
				} else if (phoned.equals("") || !Globals.isValidMobile(phoned)) {
					showToast("Please enter valid phone number");
				} else if (emaild.equals("") || !Globals.emailValidate(emaild)) {
					showToast("Please enter valid email");
				} else if (reqd.equals("")) {
					showToast("Please select requested service");
				} else if (dateTime.getText().toString().contains("Select")) {
					showToast("Please select date");
				} else {
					
					// Argument order must match the data indices read in doInBackground.
					new DownloadFilesTask().execute(named, emaild, phoned, reqd, infod,provid);
				}
			}
		});

		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a new request Clear empties the form and restores the placeholder labels.
				// For an existing appointment the same button is Cancel and starts a Delete, whose
				// empty argument is never read.
				if (statusInt == 1) {
					name.setText("");
					email.setText("");
					phone.setText("");
					req.setText("");
					selectReq.setText("Select requested service");
					info.setText("");
					providers.setText("");
					dateTime.setText("Select the date and time");
				} else {
					actionCurrent = 3;
					new DownloadFilesTask().execute("");
				}
			}
		});

		// c starts at now. Only mode 2 parses the stored date, using the same pattern
		// getDateTimeStr produces, and c stays at now if parsing fails. New requests move one day
		// ahead. The button text is always rewritten from c here, replacing the text set from
		// apptObj above.
		c = Calendar.getInstance();
		if(statusInt==2)
		{
			Date date=new Date();
			try {
				date=new SimpleDateFormat("MM/dd/yyyy hh:mm a",Locale.ENGLISH).parse(apptObj.getApptDate());
				c.setTime(date);
				
			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}
		if(statusInt==1)
		c.add(Calendar.DATE, 1);
		dateTime.setText(getDateTimeStr(c));					/// Setting date/time
		findViewById(R.id.select_date_text).setVisibility(View.VISIBLE);

	}
	
	void showToast(String msg)
	{
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
	
    void multiServices() 
    	      {
    	         AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	         builder.setTitle("Please choose one");
    	         CharSequence [] options={"Salon Menu","Spa Menu","HeadMapping\u00ae Color Menu"};
					builder.setItems(options, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Cases 0 to 2 fall through into one block, so the menu id
										// is which + 1; for example, Spa at index 1 opens menu 2.
										switch (which) {
										case 0:
											// "Salon"
										case 1:
											// "Spa"
										case 2:
											// HeadMapping Color
											Globals.currentMenuId = which + 1;
											Globals.fromApptorMenu=false;
											req.setVisibility(View.GONE);
											Intent intent = new Intent(Reservation.this, Menu.class);
											startActivityForResult(intent, SERVICE);
											break;

										case 3:
											req.setVisibility(View.VISIBLE);
											req.setHint("Enter other requested service");
											selectReq.setText("Other");
											break;
										}
									}
								});
					AlertDialog alert = builder.create();
					alert.show();

				}

	/**
	 * Runs for dialogs opened through showDialog and copies c into the picker that
	 * showDateTimeDialog created.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		mDateTimePicker.updateDateTime(c);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker, are ignored, so the fields
		// keep their values.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				// The camera was asked to write temp.jpg in the storage root. If no file has that
				// name, f stays the directory, opening it fails, and the inner catch leaves bm
				// null.
				File f = new File(Environment.getExternalStorageDirectory().toString());
				for (File temp : f.listFiles()) {
					if (temp.getName().equals("temp.jpg")) {
						f = temp;
						break;
					}
				}
				try {
					Bitmap bm = null;
					try {
						BitmapFactory.Options o = new BitmapFactory.Options();
						// The first pass reads only the image bounds, so no pixels are allocated.
						o.inJustDecodeBounds = true;
						FileInputStream in = new FileInputStream(f);
						BitmapFactory.decodeStream(in, null, o);
						in.close();
						int width_tmp = o.outWidth, height_tmp = o.outHeight;

						WindowManager wm = (WindowManager) ctx.getSystemService(WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						// Integer division: a 3000x4000 photo on a 1080x1920 screen gives both
						// ratios 2, so s is 2 and each side decodes at half size. Ratios of 1 keep
						// s at 1.
						int heightRatio = height_tmp / display.getHeight();
						int widthRatio = width_tmp / display.getWidth();
						int s = 1;
						// If either ratio is greater than 1,
						// that side of the image is larger than the screen
						if (heightRatio > 1 || widthRatio > 1) {
							if (heightRatio > widthRatio) {
								// Height ratio is larger, scale according to it
								s = heightRatio;
							} else {
								// Width ratio is larger, scale according to it
								s = widthRatio;
							}
						}

						BitmapFactory.Options o2 = new BitmapFactory.Options();
						o2.inSampleSize = s;
						in = new FileInputStream(f);
						bm = BitmapFactory.decodeStream(in, null, o2);
						in.close();
						int w = bm.getWidth();
						int h = bm.getHeight();

						Matrix mat = new Matrix();
						// The bitmap is copied with the rotation that getFileOrientation returns
						// for the file path.
						mat.postRotate(ImageAlbum.getFileOrientation(f.getAbsolutePath()));
						bm = Bitmap.createBitmap(bm, 0, 0, w, h, mat, true);
					} catch (FileNotFoundException e) {
					}
					// This also runs when the file was missing; bm is then null, compressing it
					// throws, and the outer catch leaves imageStr unchanged.
					imageStr = BitMapToString(bm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == SELECT_FILE) {
				Uri selectedImageUri = data.getData();
				Bitmap bm = null;

				try {
					// The gallery URI is resolved to a file path through the media store's DATA
					// column, since decoding here reads a File; a missing path lands in the catch.
					String tempPath = getPath(selectedImageUri, this);
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(new FileInputStream(new File(tempPath)), null, o);

					int width_tmp = o.outWidth, height_tmp = o.outHeight;
					WindowManager wm = (WindowManager) ctx.getSystemService(WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					int heightRatio = height_tmp / display.getHeight();
					int widthRatio = width_tmp / display.getWidth();
					int s = 1;
					// If either ratio is greater than 1,
					// that side of the image is larger than the screen
					if (heightRatio > 1 || widthRatio > 1) {
						if (heightRatio > widthRatio) {
							// Height ratio is larger, scale according to it
							s = heightRatio;
						} else {
							// Width ratio is larger, scale according to it
							s = widthRatio;
						}
					}

					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = s;
					bm = BitmapFactory.decodeStream(new FileInputStream(new File(tempPath)), null, o2);
					int w = bm.getWidth();
					int h = bm.getHeight();

					Matrix mat = new Matrix();
					// Here the rotation comes from the gallery URI rather than from a file path.
					mat.postRotate(ImageAlbum.getGalleryOrientation(ctx, selectedImageUri));
					bm = Bitmap.createBitmap(bm, 0, 0, w, h, mat, true);

				} catch (Exception e) {
				}
				// As in the camera branch, a picture that could not be read keeps imageStr as it was.
				if (bm != null)
					imageStr = BitMapToString(bm);
			} else if (requestCode == REQ_CODE_SPEECH_INPUT) {
				// data can be null, so it is checked before the result list is read. The first
				// candidate goes into the field that promptSpeechInput stored in speak.
				if (resultCode == RESULT_OK && null != data) {

					ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					speak.setText(result.get(0));
				}
			}
			else if (requestCode == PROVIDERS) {
				// The staff list returns the chosen name under the name extra.
				String providername=data.getStringExtra("name");
				providers.setText(providername);
			}
			else if (requestCode == SERVICE) 
			{
				// The chosen service fills both the hidden req field, which Send reads, and the
				// button label.
				req.setText(data.getStringExtra("requested_service"));
				selectReq.setText(data.getStringExtra("requested_service"));
				
			}
		}
	}

	/* Getting image path from Uri */
	public String getPath(Uri uri, Activity activity) {
		// Reads the DATA column of the first row the query returns; managedQuery ties the cursor
		// to this activity. An empty result or a missing column throws, and the caller's catch
		// absorbs it.
		String[] projection = { MediaColumns.DATA };

		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/* Converting bitmap to String format */
	public String BitMapToString(Bitmap bitmap) {
		// PNG is lossless, so the quality of 100 has no effect. DEFAULT Base64 flags wrap the text
		// with line breaks.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Builds a fresh picker dialog each time, seeded from c. Set copies the picker calendar into c
	 * and rewrites the dateTime text; Cancel leaves both unchanged; Reset changes only the picker.
	 */
	private void showDateTimeDialog() {
		// Create the dialog
		final Dialog mDateTimeDialog = new Dialog(this);
		// Inflate the root layout
		mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		// Grab widget instance
		mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);
		mDateTimePicker.updateDateTime(c);

		// Update the date/time button when the "OK" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDateTimePicker.clearFocus();
				// c now refers to the picker's own calendar object, not a copy.
				c = mDateTimePicker.mCalendar;
				dateTime.setText(getDateTimeStr(c));
				
				mDateTimeDialog.dismiss();
			}
		});
		// Cancel the dialog when the "Cancel" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});

		// Reset Date and Time pickers when the "Reset" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDateTimePicker.reset();
			}
		});

		// Setup TimePicker
		mDateTimePicker.setIs24HourView(false);
		// No title on the dialog window
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set the dialog content view
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		// Display the dialog
		mDateTimeDialog.show();
	}

	/**
	 * Offers the camera or the gallery. The camera is asked to save its photo as temp.jpg in
	 * external storage, which is the file the REQUEST_CAMERA branch searches for. Items are
	 * matched by label, so labels and checks must change together.
	 */
	private void selectImage() {
		final CharSequence[] items = { "Selfie", "Our Gallery", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Selfie")) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
					startActivityForResult(intent, REQUEST_CAMERA);
				} else if (items[item].equals("Our Gallery")) {
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Sends an add, edit or delete request off the UI thread, between a non-cancelable progress
	 * dialog and a result alert. Besides its arguments, it reads statusInt, actionCurrent,
	 * imageStr, apptObj and the dateTime text directly.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;
		/**
		 * Set in onPostExecute and read when OK is tapped, so the form closes only after a
		 * successful reply.
		 */
		boolean finishScreen;

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			pd.cancel();
			Builder builder = new Builder(Reservation.this);
			String msg;
			finishScreen = false;
			// The reply is matched by substring in this order, so a reply containing both Updated
			// and not counts as success. The word cancelled comes from the rewrite in
			// doInBackground. An empty reply falls through to the error message.
			if (result.contains("Inserted") || result.contains("Updated")) {
				finishScreen = true;
				msg = "We will be in touch within 1 business day of receiving your request to confirm your appointment.";
			} else if (result.contains("not") || result.contains("Not")) {
				msg = "Please call us to cancel or change this appointment.";
			} else if (result.contains("Salon Closed")) {
				msg = "Salon Closed. Please select another day";
			} else if (result.contains("cancelled")) {
				msg = "Your appointment is cancelled";
				finishScreen = true;
			} else {
				msg = "Error occured. Please try again.";
			}
			builder.setCancelable(false);
			builder.setMessage(msg).setTitle(Globals.SALON_NAME).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// An Updated reply, or any reply in mode 2, sets RESULT_OK for the
							// caller, even when the screen stays open.
							if (result.contains("Updated") || statusInt == 2) {
								Intent returnIntent = new Intent();
								setResult(Activity.RESULT_OK, returnIntent);
							}
							if (finishScreen)
								finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Reservation.this);
			pd.setCancelable(false);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(String... data) {
			String txt = "";
			ServerMethod sm = new ServerMethod();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Add or Edit is chosen by statusInt, not actionCurrent. Add sends an empty id under
			// its own key; Edit sends the id of apptObj.
			if (actionCurrent != 3) {
				if (statusInt == 1) {
					nameValuePairs.add(new BasicNameValuePair("action", "Add"));
					nameValuePairs.add(new BasicNameValuePair("appoinmentId", ""));
				} else {
					nameValuePairs.add(new BasicNameValuePair("action", "Edit"));
					nameValuePairs.add(new BasicNameValuePair("appointment_id", apptObj.getApptId()));
				}
				// The image field is left out until a picture has been encoded.
				if (imageStr != null)
					nameValuePairs.add(new BasicNameValuePair("image", imageStr));
				nameValuePairs.add(new BasicNameValuePair("name", data[0]));
				nameValuePairs.add(new BasicNameValuePair("email", data[1]));
				nameValuePairs.add(new BasicNameValuePair("phone", data[2]));
				nameValuePairs.add(new BasicNameValuePair("service", data[3]));
				// The date is the button text in MM/dd/yyyy hh:mm a form, read here rather than
				// passed in.
				nameValuePairs.add(new BasicNameValuePair("appdate", (dateTime.getText().toString())));
				nameValuePairs.add(new BasicNameValuePair("info", data[4]));
				nameValuePairs.add(new BasicNameValuePair("user_device_type", "Android"));
				nameValuePairs.add(new BasicNameValuePair("service_providers", data[5]));
				nameValuePairs.add(new BasicNameValuePair("udid", ServerMethod.getUdid()));
				txt = sm.addEditAppt(Globals.APPT_ADD, nameValuePairs);
			} else {
				// Delete sends the current date text and the id of apptObj, so it needs an
				// existing appointment.
				nameValuePairs.add(new BasicNameValuePair("action", "Delete"));
				nameValuePairs.add(new BasicNameValuePair("appdate", (dateTime.getText().toString())));
				nameValuePairs.add(new BasicNameValuePair("appointment_id", apptObj.getApptId()));
				txt = sm.cancelAppt(Globals.APPT_ADD, nameValuePairs);
				// Any cancel reply without "not"/"Not" is rewritten to "cancelled" so
				// onPostExecute treats it as success; no reply at all stays an error.
				if (txt.length() == 0 || txt.contains("not") || txt.contains("Not"))
					;
				else
					txt = "cancelled";
			}
			return txt;
		}
	}

	 /**
	  * Formats c as MM/dd/yyyy hh:mm followed by AM or PM, zero-padding month, day, hour and
	  * minute. For example, MONTH 2 (zero-based), DATE 7 and HOUR_OF_DAY 14, MINUTE 5 give 03/07/
	  * then the year, then 02:05 PM. Hour 12 stays 12 PM, and hour 0 prints as 00 AM.
	  */
	 static String getDateTimeStr(Calendar c) {
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DATE);
		mMonth+=1;

		String mnthString = String.valueOf((mMonth));
		String dayString = String.valueOf(mDay);

		if (mnthString.length() == 1)
			mnthString = "0" + mnthString;
		if (dayString.length() == 1)
			dayString = "0" + dayString;

		String dateStr = mnthString + "/" + dayString + "/" + mYear;
		String timeStr;

		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		if (mHour > 12)
			mHour = mHour - 12;

		String hourString = String.valueOf(mHour);
		String minuteString = String.valueOf(mMinute);
		if (hourString.length() == 1)
			hourString = "0" + hourString;
		if (minuteString.length() == 1)
			minuteString = "0" + minuteString;

		timeStr = hourString + ":" + minuteString + " " + ((c.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM");

		return dateStr + " " + timeStr;
	}

	 @Override
	 protected void onDestroy() {
		super.onDestroy();
		// Clearing apptObj makes the next launch a new request unless the caller sets it again;
		// statusInt is left as it was.
		apptObj = null;
	}

	/* Speech recognition */

	private void promptSpeechInput(EditText edText,String name) {
		// The target field is remembered so onActivityResult knows where the spoken text goes, and
		// the prompt reads Say followed by the field label.
		speak = edText;
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say " + name);

		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Handles clicks routed to the activity itself by view id: close, salon hours, and a
		// microphone button for each text field.
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.hours:
			String hours=Globals.loadPreferences(ctx, "hours");
			// An empty saved hours string shows a fallback message instead.
			if(hours.length()>0)
			Globals.showAlert(ctx, "", Globals.loadPreferences(ctx, "hours"));
			else
				Globals.showAlert(ctx, "", "No salon hours available.");
			break;

		case R.id.name_mic:
			promptSpeechInput(name, "Your Name");
			break;

		case R.id.phone_mic:
			promptSpeechInput(phone, "Phone Number");
			break;

		case R.id.email_mic:
			promptSpeechInput(email, "Email Address");
			break;

		case R.id.req_service_mic:
			promptSpeechInput(req, "Requested Service");
			break;
		case R.id.req_providers_mic:
			promptSpeechInput(providers, "Requested Service Provider(s)");
			break;
		case R.id.info_mic:
			promptSpeechInput(info, "Additional Information");
			break;

		default:
			break;
		}
	}
	
	
}
