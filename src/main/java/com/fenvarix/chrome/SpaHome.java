/*
 * Runs the app's home screen: onCreate sets up an analytics tracker, registers for push messages
 * where the device allows it, and then calls init, which loads the salon configuration in a
 * background task. DownloadPhoneNumber fills the static fields phonenumber, emailString, lat and
 * lon and several preferences, then arms the repeating geofence alarm and, when the launching
 * intent carried a push type, routes to the matching screen. Taps reach onClick by view id and go
 * to small helpers that start other activities, show choice dialogs, or run AsyncTasks. Those
 * tasks fetch JSON, fill static lists held by other classes and then open the screen that reads
 * them. The static ctx holds the most recently created instance and is the Context used by the
 * static helpers and most task callbacks.
 */
package com.fenvarix.chrome;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.fenvarix.chrome.appointments.AppointmentList;
import com.fenvarix.chrome.appointments.AvailableApptList;
import com.fenvarix.chrome.appointments.AvailableApptObj;
import com.fenvarix.chrome.bookonline.BookOnline;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.constants.SocialModel;
import com.fenvarix.chrome.events.EventsList;
import com.fenvarix.chrome.footer.HomeFooter;
import com.fenvarix.chrome.gallery.Gallery;
import com.fenvarix.chrome.gallery.GalleryUrlActivity;
import com.fenvarix.chrome.geofence.GeofenceReceiver;
import com.fenvarix.chrome.giftcards.GiftcardMain;
import com.fenvarix.chrome.imagegallery.ImageAlbum;
import com.fenvarix.chrome.integration.BookLogin;
import com.fenvarix.chrome.integration.ConfirmAppts;
import com.fenvarix.chrome.integration.CustomLogin;
import com.fenvarix.chrome.lottery.ScratchOff;
import com.fenvarix.chrome.loyalty.LoyaltyRegister;
import com.fenvarix.chrome.modules.Menu;
import com.fenvarix.chrome.modules.Specials;
import com.fenvarix.chrome.modules.Videos;
import com.fenvarix.chrome.products.Categories;
import com.fenvarix.chrome.refer.ReferMain;
import com.fenvarix.chrome.refer.ReferMain2;
import com.fenvarix.chrome.reviews.ReviewDetail;
import com.fenvarix.chrome.reviews.ReviewsList;
import com.fenvarix.chrome.webview.WebviewLoad;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives taps through onClick, which chooses the action from the tapped view's id.
 */
public class SpaHome extends Activity implements View.OnClickListener {

	ImageButton shar, fbLink, share, giftcards, imgButton, twitter, instagram;
	/**
	 * Assigned in onCreate before init runs, because DownloadPhoneNumber's progress dialog and
	 * every static helper that takes no Context, such as callUs, depend on it being set.
	 */
	static Context ctx;
	/**
	 * Written from config_phone when each DownloadPhoneNumber run finishes; it is null before the
	 * first run ends and becomes null again if a run fails before config_phone is read.
	 */
	public static String phonenumber;
	/**
	 * These coordinates stay in use until a download replaces them, and onPostExecute saves
	 * whatever lat and lon hold, so a failed download saves these defaults. emailString is the
	 * recipient used by emailUs and stays empty until a download sets it.
	 */
	public static String lat = "40.665497", lon = "-73.499666",
			emailString = "";

	public static int datePicker;

	ViewSwitcher switcher;
	Handler handler;
	VideoView vv;
	List<String> list;
	List<Integer> listImg;

	ImageView dots;
	LinearLayout homebg, topbg;

	ImageView ic1, ic2, ic3, ic4, ic5, ic6, ic7, ic8, ic9, ic10, ic11, ic12;

	GeofenceReceiver geoReceiver;

	// For Push Notifications
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * The request code and flags used to build the geofence PendingIntent; cancel only matches the
	 * alarm when the PendingIntent is rebuilt with the same code and target class, so both
	 * branches of setGeofenceSettings must use these values.
	 */
	private static final int NO_FLAGS = 0;
	private static final int MULTI_ALARM_RC = 1;
	// To check app
	String slcidStr = "";
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	/**
	 * Compares Build.MANUFACTURER with the literal exactly and case-sensitively; onCreate and
	 * onDestroy use the result to skip push registration, and share uses it to choose the store
	 * link.
	 */
	public static boolean isKindleFire(){
		return Build.MANUFACTURER.equals("Amazon");
	}
	public static String encode(String mString){
        	return "";
        }
	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("/HomeScreen");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);		
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");

		// Google Cloud Messaging
		if (Build.VERSION.SDK_INT > 7 && !isKindleFire()) {
			gcm(SpaHome.this);
		}

		// Must come before init, because DownloadPhoneNumber.onPreExecute builds its
		// ProgressDialog from ctx.
		ctx = this;
		mGaTracker.sendView("/Home");

		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A push tapped while this screen is open arrives here (CLEAR_TOP|SINGLE_TOP): route it too.
		setIntent(intent);
		// init reads its extras through getIntent, so setIntent has to run first or the extras
		// from the earlier launch would be routed again; init also repeats the whole salon
		// download, not only the routing.
		init();
	}

	/**
	 * Reads the push extras message and type from the current intent, sets the background image
	 * for the salon, hands this activity to the footer, and then either shows a blocking offline
	 * dialog or starts DownloadPhoneNumber with type and msg. On an ordinary launch both extras
	 * are null, so DownloadPhoneNumber skips routing.
	 */
	void init() {
		String msg = getIntent().getStringExtra("message"), type = getIntent()
				.getStringExtra("type");

		homebg = (LinearLayout) findViewById(R.id.home_layout);

		// Only these four ids get a replacement background; any other SALON_ID keeps the
		// background set in the layout.
		if (Globals.SALON_ID == 161) {
			homebg.setBackgroundResource(R.drawable.home2);
		} else if (Globals.SALON_ID == 648) {
			homebg.setBackgroundResource(R.drawable.home3);
		} else if (Globals.SALON_ID == 534) {
			homebg.setBackgroundResource(R.drawable.home4);
		} else if (Globals.SALON_ID == 535) {
			homebg.setBackgroundResource(R.drawable.home5);
		}

		HomeFooter frame = (HomeFooter) findViewById(R.id.layoutFooter);
		frame.setActivity(this);

		// The dialog cannot be cancelled and its OK button ends the process through
		// System.exit(0), so nothing is loaded while the device is offline.
		if (!Globals.haveInternet(SpaHome.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SpaHome.this);
			builder.setTitle("Error");
			builder.setCancelable(false);
			builder.setMessage("Please check your internet connection and try again later.");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							System.exit(0);
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			DownloadPhoneNumber down = new DownloadPhoneNumber(type, msg);
			down.execute();
		}
	}

	/**
	 * Start a repeating multi-alarm that triggers every 10 seconds.
	 *
	 * check preferences, if geofence settings on, then call method
	 **/
	public static void setGeofenceSettings(Context ctx) {
		// check app first run
		boolean start = ctx.getSharedPreferences("PlusApp", SpaHome.MODE_PRIVATE).getBoolean("start", true);

		// The PlusApp "start" flag stays true until an alarm has been armed. Because
		// DownloadPhoneNumber calls this method after every load, the flag stops the alarm from
		// being re-armed each time, and the disable branch sets it back to true so that the next
		// enable arms it again.
		Intent multiAlarmIntent = new Intent(ctx, GeofenceReceiver.class);

		// Broadcast the Intent.
		PendingIntent multiAlarmPendingIntent = PendingIntent.getBroadcast(ctx,
				MULTI_ALARM_RC, multiAlarmIntent, NO_FLAGS);
		// ALARM_SERVICE is the Context constant, inherited here because this class extends
		// Activity.
		AlarmManager alarm = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);

		// check preference, if true, then we call the method, else return
		boolean geo = ctx.getSharedPreferences("settings", SpaHome.MODE_PRIVATE).getBoolean("geo_value", true);
		// geo_value defaults to true when it has never been written, so geofencing is on until a
		// false value is saved; a false value cancels the alarm.
		if (geo) {
			if (start) {
				// Start the multi-alarm.
				boolean wakeup = true;
				// wakeup is fixed at true, so the type is always ELAPSED_REALTIME_WAKEUP, which
				// can wake a sleeping device.
				int type = wakeup ? AlarmManager.ELAPSED_REALTIME_WAKEUP
						: AlarmManager.ELAPSED_REALTIME;
				// ELAPSED_REALTIME times count from boot, so a trigger at 1000 ms is already past
				// on any device that has been up for more than a second and the first broadcast
				// fires at once. For example, at an uptime of 3600000 ms it fires immediately and
				// then roughly every 10000 ms; newer API levels may batch repeating alarms.
				long timeToRefresh = 1000;
				alarm.setRepeating(type, timeToRefresh, 10000,
						multiAlarmPendingIntent);

				// changed values
				SharedPreferences sp = ctx.getSharedPreferences("PlusApp", SpaHome.MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				// commit writes synchronously, so a call straight after this one already reads
				// start as false and does not arm a second alarm.
				e.putBoolean("start", false);
				e.commit();
			}
		} else {
			// stop geofence, in settings screen
			alarm.cancel(multiAlarmPendingIntent);
			
			// changed values
			SharedPreferences sp = ctx.getSharedPreferences("PlusApp", SpaHome.MODE_PRIVATE);
			// Setting start back to true lets the next call made while geo_value is true arm the
			// alarm again.
			SharedPreferences.Editor e = sp.edit();
			e.putBoolean("start", true);
			e.commit();
		}
	}

	public void onClick(View v) {
		// Any id not listed reaches default and does nothing. Several branches pass the static ctx
		// rather than this, which here is the same instance unless a newer SpaHome has been
		// created.
		switch (v.getId()) {
		case R.id.finish:
			finish();
			break;
		case R.id.beforeafter:
			beforeNAfter();
			break;
		case R.id.messages:
			messages(ctx);
			break;
		case R.id.myaccount:
			// When IS_INTEGRATION_ENABLED is 1, account() sends the user to ConfirmAppts or to a
			// login screen depending on the stored slc_id; any other value opens the appointment
			// list directly.
			if (Globals.IS_INTEGRATION_ENABLED == 1) {
				account();
			} else {
				checkAppt();
			}
			break;
		case R.id.ic1:
			if (Globals.haveInternet(ctx)) {
				Globals.appts(ctx, true, "");
			} else {
				Globals.showAlert(ctx, "",
						"Please check your internet connection.");
			}
			break;
		case R.id.ic2:
			staff(ctx);
			break;
		case R.id.ic3:
			multiServices();
			break;
		case R.id.ic4:
			specials(ctx);
			break;
		case R.id.ic5:
			aboutUs(ctx);
			break;
		case R.id.ic6:
			events();
			break;

		case R.id.ic7:
			referFriend2();
			break;

		case R.id.ic8:
			// Only SALON_ID 161 gets the three-gallery chooser. Other salons set the shared
			// GALLERY_ID to the first gallery before starting Gallery, because gallery(String,
			// Context) passes only a display name.
			if (Globals.SALON_ID == 161) {
				multiGallery();
			} else {
				Globals.GALLERY_ID = Globals.GALLERY_ID_1;
				gallery("Gallery", ctx);
			}
			break;
		case R.id.ic9:

			Globals.showAlert(ctx, "Gift Card",
					"Please call the salon to purchase a gift card.");

			break;
		case R.id.ic10:
			loyalty();
			break;
		case R.id.ic11:
			reviews(ctx);
			break;
		case R.id.ic12:
             lottery();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets isAccorReferorBook to 1 for this flow (referFriend2 uses 2 and bookOnline 3) and then
	 * opens ConfirmAppts when a stored slc_id is not blank after trimming, or the login chosen by
	 * Appts otherwise. An slc_id made only of spaces counts as absent.
	 */
	void account() {
		int type = 1;
		Globals.isAccorReferorBook = type;
		slcidStr = Globals.loadPreferences(ctx, "slc_id");
		if (slcidStr.trim().length() > 0) {
			confirmAppts();
		} else {
			Appts();
		}
	}

	void prodCategories() {
		Intent i = new Intent(this, Categories.class);
		startActivity(i);
	}

	void confirmAppts() {
		startActivity(new Intent(this, ConfirmAppts.class));
	}

	/**
	 * The chosen index picks the title and URL passed to loadUrlInWebView: 0 opens Shop and 1
	 * opens Gift Cards.
	 */
	void multiGiftcards() {
		CharSequence colors[] = new CharSequence[] { "Shop", "Gift Cards" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose an option to continue");
		builder.setItems(colors, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

				case 0:
					loadUrlInWebView(ctx, "Shop",
							"https://salon-shop.example/shop/");
					break;

				case 1:
					loadUrlInWebView(ctx, "Gift Cards",
							"https://salon-giftcards.example/");
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();

	}

	/**
	 * The recipient comes from emailString, so mail composed before DownloadPhoneNumber finishes
	 * has an empty recipient. The chooser wraps emailIntent, which carries FLAG_ACTIVITY_NEW_TASK.
	 */
	void emailUs() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { emailString });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Contact Form from App");
		startActivity(Intent.createChooser(emailIntent, "Send mail via"));
	}

	static void messages(Context ctx) {
		 ctx.startActivity(new Intent(ctx, Messages.class));
	}

	void lottery() {
		 startActivity(new Intent(this, ScratchOff.class));
	}

	void loyalty() {
		 startActivity(new Intent(this, LoyaltyRegister.class));
	}

	void events() {
		 startActivity(new Intent(this, EventsList.class));
	}

	/**
	 * LOGIN_TYPE 1 opens BookLogin and any other value opens CustomLogin. account and referFriend2
	 * come here when no slc_id is stored, and bookOnline repeats the same choice inline.
	 */
	void Appts() {
		if (Globals.LOGIN_TYPE == 1) {
			 startActivity(new Intent(this, BookLogin.class));
		} else {
			 startActivity(new Intent(this, CustomLogin.class));
		}
	}

	void beforeNAfter() {
		Intent intent = new Intent(this, ImageAlbum.class);
		startActivity(intent);
	}

	public static void specials(Context ctx) {
		 ctx.startActivity(new Intent(ctx, Specials.class));
	}

	/**
	 * Sets the static fromApptorMenu flag before starting Menu; multiServices sets currentMenuId
	 * before calling this, so both globals are in place when Menu starts.
	 */
	void services() {
		Globals.fromApptorMenu = true;
		 startActivity(new Intent(this, Menu.class));
	}

	void videos() {
		 startActivity(new Intent(this, Videos.class));
	}

	public static void addAppt(Context ct) {
		 ct.startActivity(new Intent(ct, Reservation.class));
	}

	/**
	 * The static shouldShowAlert flag is set before startActivity so it is already set when the
	 * new activity runs.
	 */
	void checkAppt() {
		AppointmentList.shouldShowAlert = 1;
		startActivity(new Intent(this, AppointmentList.class));
	}

	static void aboutUs(Context ctx) {
		 ctx.startActivity(new Intent(ctx, AboutUs.class));
	}

	static void contactUs(Context ctx) {
		 ctx.startActivity(new Intent(ctx, ContactUs.class));
	}

	/**
	 * Has no instance of its own, so it passes the static ctx and depends on onCreate having run
	 * at least once.
	 */
	public static void callUs() {
		Call c = new Call();
		c.call(ctx);
	}

	/**
	 * Item 0 (Men) sets currentMenuId to 1 and item 1 (Women) sets it to 2, each before services()
	 * starts Menu.
	 */
	void multiServices() {
		CharSequence colors[] = new CharSequence[] { "Men", "Women" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose a menu to continue");
		builder.setItems(colors, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Globals.currentMenuId = 1;
					services();
					break;

				case 1:
					Globals.currentMenuId = 2;
					services();
					break;

				case 2:
					Globals.currentMenuId = 3;
					services();
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();

	}

	/**
	 * The dialog lists four items, so tapping one gives an index from 0 to 3. For example,
	 * Instagram gives index 2, which opens Globals.SALON_INSTAGRAM_URL in WebviewLoad under the
	 * title Instagram.
	 */
	void multiSocial() {
		CharSequence colors[] = new CharSequence[] { "Facebook", "Twitter",
				"Instagram", "Website" };

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Choose an option to continue");
		builder.setItems(colors, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					loadUrlInWebView(ctx, "" + "Facebook",
							Globals.SALON_FB_URL);
					break;

				case 1:
					loadUrlInWebView(ctx, "" + "Twitter",
							Globals.SALON_TWITTER_URL);
					break;

				case 2:
					loadUrlInWebView(ctx, "" + "Instagram",
							Globals.SALON_INSTAGRAM_URL);
					break;

				case 3:
					loadUrlInWebView(ctx, "" + "Website", Globals.SALON_URL);
					break;
				case 4:
					loadUrlInWebView(ctx, "" + "Blog",
							"http://salon-blog.example/blog-events/");
					break;
				case 5:
					loadUrlInWebView(ctx, "" + "Website", Globals.SALON_URL);
					break;

				default:
					break;
				}

			}
		});
		builder.create().show();
	}

	/**
	 * Checks connectivity before starting getAvailableAppts. multiAppts and push type "10" reach
	 * the last-minute list through this method.
	 */
	public void availableAppts() {
		if (Globals.haveInternet(ctx)) {
			new getAvailableAppts().execute();
		} else {
			Globals.showAlert(ctx, "",
					"Please check your internet connection.");
		}
	}

	/**
	 * Stores the gallery id in Globals first and then starts DownloadFilesImages, which fetches
	 * from Globals.getGalleryURL(); the /Gallery analytics view is sent before the download.
	 */
	void gallery(int id) {
		Globals.GALLERY_ID = id;
		GoogleAnalytics.getInstance(this).getTracker(
				"UA-XXXXXXXX-X").sendView("/Gallery");
		DownloadFilesImages df = new DownloadFilesImages();
		df.execute();
	}

	/**
	 * A static overload that starts Gallery with the extras galName and fromgal=true. It uses
	 * whatever Globals.GALLERY_ID the caller set beforehand.
	 */
	static void gallery(String galName, Context ctx) {
		if (Globals.haveInternet(ctx)) {
			Intent intent = new Intent(ctx, Gallery.class);
			intent.putExtra("galName", galName);
			intent.putExtra("fromgal", true);
			ctx.startActivity(intent);
		} else {
			Globals.showAlert(ctx, "",
					"Please check your internet connection.");
		}
	}

	/**
	 * Sends the /Gallery analytics view and then opens Staff2List titled Team with an empty slc_id
	 * extra, or shows an alert when the device is offline.
	 */
	static void staff(Context ctx) {
		GoogleAnalytics.getInstance(ctx).getTracker("UA-XXXXXXXX-X").sendView("/Gallery");
		if (Globals.haveInternet(ctx)) {
			Intent intent = new Intent(ctx, Staff2List.class);
			intent.putExtra("title", "Team");
			intent.putExtra("slc_id", "");
			ctx.startActivity(intent);
		} else {
			Globals.showAlert(ctx, "",
					"Please check your internet connection.");
		}
	}

	/**
	 * Each listed item sets GALLERY_ID to its matching GALLERY_ID_n before opening Gallery with
	 * the item's label, so the id and the title always change together.
	 */
	void multiGallery() {
		CharSequence colors[] = new CharSequence[] { "Salon Gallery",
				"New Styles", "Before & After" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose a gallery to continue");
		builder.setItems(colors, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Globals.GALLERY_ID = Globals.GALLERY_ID_1;
					gallery("Salon Gallery", SpaHome.this);
					break;
				case 1:
					Globals.GALLERY_ID = Globals.GALLERY_ID_2;
					gallery("New Styles", SpaHome.this);
					break;
				case 2:
					Globals.GALLERY_ID = Globals.GALLERY_ID_3;
					gallery("Before & After", SpaHome.this);
					break;
				case 3:
					Globals.GALLERY_ID = Globals.GALLERY_ID_4;
					gallery("Long Hair Length", SpaHome.this);
					break;
				case 4:
					Globals.GALLERY_ID = Globals.GALLERY_ID_5;
					gallery("Spa", SpaHome.this);
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Book Online prefers the appt_url that DownloadPhoneNumber saved and opens it in WebviewLoad;
	 * when that value is empty it falls back to bookOnline's slc_id and login flow.
	 */
	void multiAppts() {
		CharSequence colors[] = new CharSequence[] { "Book Online",
				"Request a new Appt", "Last Minute Appts" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose to continue");
		builder.setItems(colors, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					String BookUrl = Globals.loadPreferences(ctx, "appt_url");
					if (BookUrl.length() > 0) {
						loadUrlInWebView(ctx, "BookOnline", BookUrl);
					} else {
						bookOnline();
					}
					break;

				case 1:
					addAppt(ctx);
					break;

				case 2:
					availableAppts();
					break;

				default:
					break;
				}
			}
		});

		builder.create().show();
	}

	void multiAboutUs() {
		CharSequence colors[] = new CharSequence[] { "About Us", "Staff" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose to continue");
		builder.setItems(colors, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					aboutUs(SpaHome.this);
					break;
				case 1:
					staff(SpaHome.this);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Starts WebviewLoad with the extras title and url. The method is static so dialog callbacks
	 * and static helpers can call it with any Context.
	 */
	public static void loadUrlInWebView(Context context, String title,
			String url) {
		Intent i = new Intent(context, WebviewLoad.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		context.startActivity(i);
	}

	void directions() {
		 startActivity(new Intent(this, DirectionsHome.class));
	}

	void hours() {
		 startActivity(new Intent(this, Hours.class));
	}

	static void reviews(Context ctx) {
		 ctx.startActivity(new Intent(ctx, ReviewsList.class));
	}

	/**
	 * giftcard_url is saved by DownloadPhoneNumber. A non-empty value opens in WebviewLoad and an
	 * empty one opens the native GiftcardMain screen; push type "12" also comes here.
	 */
	static void giftCards(Context ctx) {
		String giftUrl = Globals.loadPreferences(ctx, "giftcard_url");
		if (giftUrl.length() > 0) {
			loadUrlInWebView(ctx, "Gift Cards", giftUrl);
		} else {
			ctx.startActivity(new Intent(ctx, GiftcardMain.class));
		}

	}

	void feedback() {
		 startActivity(new Intent(this, ContactForm.class));
	}

	void referFriend() {
		 startActivity(new Intent(this, ReferMain.class));
	}

	/**
	 * Marks the flow as type 2 and opens ReferMain2 when a non-blank slc_id is stored; otherwise
	 * it sends the user to the login chosen by Appts.
	 */
	void referFriend2() {
		int type = 2;
		Globals.isAccorReferorBook = type;
		slcidStr = Globals.loadPreferences(ctx, "slc_id");
		if (slcidStr.trim().length() > 0) {
			startActivity(new Intent(this, ReferMain2.class));

		} else {
			Appts();
		}
	}

	/**
	 * Marks the flow as type 3 and, like account and referFriend2, branches on the stored slc_id.
	 * It also checks connectivity first and opens BookOnline when an id exists.
	 */
	void bookOnline() {
		if (Globals.haveInternet(ctx)) {
			int type = 3;
			Globals.isAccorReferorBook = type;
			slcidStr = Globals.loadPreferences(ctx, "slc_id");
			if (slcidStr.trim().length() > 0) {
				startActivity(new Intent(ctx, BookOnline.class));
			} else {
				if (Globals.LOGIN_TYPE == 1) {
					startActivity(new Intent(this, BookLogin.class));
				} else {
					startActivity(new Intent(this, CustomLogin.class));
				}
			}
		} else {
			Globals.showAlert(ctx, "",
					"Please check your internet connection.");
		}

	}

	/**
	 * The body is a fixed greeting, SALON_NAME, then a store prefix followed directly by the
	 * package name. For example, with a prefix P and a package x.y the last line reads "Px.y".
	 */
	public static void share(Context ctx) {
		String shareBody = "Hi,"
				+ "\n\nCheck out the "
				+ Globals.SALON_NAME
				+ " mobile app!\n\n You can download it from\n\n"
				+ Globals.PLAY_STORE_SHARE + ctx.getPackageName();
		// Only the store prefix changes on these devices; the rest of the body and the chooser are
		// the same.
		if(isKindleFire()){
			shareBody = "Hi,"
					+ "\n\nCheck out the "
					+ Globals.SALON_NAME
					+ " mobile app!\n\n You can download it from\n\n"
					+ Globals.AMAZON_SHARE + ctx.getPackageName();
		}
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				Globals.SALON_NAME);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		ctx.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * website, facebook, twitter and instagram hand their URL to an external app through
	 * ACTION_VIEW, whereas loadUrlInWebView keeps the page inside WebviewLoad.
	 */
	void website() {
		Intent invokeBrowser = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(Globals.SALON_URL));
		startActivity(invokeBrowser);
	}

	void facebook() {
		Intent invokeBrowser = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(Globals.SALON_FB_URL));
		startActivity(invokeBrowser);
	}

	void twitter() {
		Intent invokeBrowser = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(Globals.SALON_TWITTER_URL));
		startActivity(invokeBrowser);
	}

	void instagram() {
		Intent invokeBrowser = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(Globals.SALON_INSTAGRAM_URL));
		startActivity(invokeBrowser);
	}

	/**
	 * Always opens CustomLogin, without the LOGIN_TYPE check that Appts makes.
	 */
	void millenniumAppt() {
		Intent mill = new Intent(this, CustomLogin.class);
		startActivity(mill);
	}

	/**
	 * Collects an address in an EditText and, on OK, dismisses the dialog and posts the text
	 * through NewsLetter exactly as typed, even when it is empty; Cancel does nothing.
	 */
	private void newsLetterDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Email Address");
		alert.setMessage("Please enter your email address *By entering your email address, your email address is secure with us, and will not be shared to any third party");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				new NewsLetter(input.getText().toString()).execute();
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();

	}

	// ////////////////////////////////////////////////
	// PUSH NOTIFICATION REGISTRATION FOR THIS DEVICE//
	// ////////////////////////////////////////////////

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This must match the condition in onCreate, because unregisterReceiver is only valid for
		// a receiver that was registered there; when gcm's checks failed it never was.
		if (Build.VERSION.SDK_INT > 7 && !isKindleFire()) {
			// cancel(true) interrupts the registration post if it is still running. A cancelled
			// AsyncTask never calls onPostExecute, so mRegisterTask is not cleared in that case.
			if (mRegisterTask != null) {
				mRegisterTask.cancel(true);

			}

			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; it is caught and logged so teardown still reaches
			// GCMRegistrar.onDestroy.
			try {
				unregisterReceiver(mHandleMessageReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			GCMRegistrar.onDestroy(this);
		}
	}

	/**
	 * checkDevice and checkManifest throw when GCM cannot be used on this device or with this
	 * manifest, and the catch-all then skips everything after them, including registerReceiver.
	 * With no stored registration id it asks GCM to register, which completes asynchronously. If
	 * an id exists and the server already has it, nothing happens; otherwise the id is posted to
	 * the server in the background.
	 */
	private void gcm(final Context context) {
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.fenvarix.teasebydakota.SpaHome"));
			// Kept in Globals so the id is available outside this screen; an empty string means
			// the device has no registration yet.
			Globals.RegistrationId = GCMRegistrar.getRegistrationId(context);
			if (Globals.RegistrationId.equals("")) {
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
			} else if (GCMRegistrar.isRegisteredOnServer(context)) {
				/**
				 * Skips registration.
				 */
				Log.d(Globals.LOG_TAG,
						"GCM Display Message : Already registered");
			} else {
				Log.d(Globals.LOG_TAG, "retrieved registration id is :"
						+ Globals.RegistrationId);

				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// The URL is PUSH_TOKEN followed by the id and "/2/", so an id abc gives
						// PUSH_TOKEN + "abc/2/"; the device id is sent as the posted value.
						ServerMethod.postAndroidId(Globals.PUSH_TOKEN
								+ Globals.RegistrationId + "/2/",
								Globals.getDeviceId(context));

						return null;
					}

					@Override
					protected void onPostExecute(final Void result) {
						// Clearing the field on success means onDestroy finds no task to cancel.
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The field is final, so gcm and onDestroy always register and unregister the same object;
	 * onReceive does nothing with the broadcast.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	// ////////////////////////////////////////////////
	// DOWNLOAD PHONE NUMBER//
	// ////////////////////////////////////////////////

	public class DownloadPhoneNumber extends
			AsyncTask<Void, Integer, Boolean> {
		ProgressDialog pd;
		/**
		 * Set on the background thread in doInBackground and read in onPostExecute. AsyncTask
		 * makes writes done in doInBackground visible to onPostExecute.
		 */
		String txt;
		boolean callLastMinWs;
		String type, msg;

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);

			try {
				// The guard also covers a null pd, which happens when the guarded block in
				// onPreExecute failed before pd was assigned.
				pd.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}

			phonenumber = txt;

			geoReceiver = new GeofenceReceiver(ctx);
			// Geofencing is set up after every load, whether or not the salon data parsed. The
			// alarm may wake a new process, so the receiver reads the location from preferences.
			Globals.savePreferences(ctx, "salon_latitude", lat);
			Globals.savePreferences(ctx, "salon_longitude", lon);
			Globals.savePreferences(ctx, "salon_name", Globals.SALON_NAME);
			SpaHome.setGeofenceSettings(SpaHome.ctx);

			// type is null on an ordinary launch, and then nothing is routed. "1" and "2" build an
			// intent that is started after the chain, while "6", "10" and "12" call their helpers
			// directly. Any other value shows msg as an alert only when msg is non-empty; for
			// example, type "10" with msg "Hi" runs availableAppts and ignores the text.
			if (type != null) {
				// // 1 : Reviews Detail
				// // 2: Specials Screen
				// // 6: Lottery Screen
				// // 10: Last Minute Screen
				// // 12: GiftCards Screen
				// // if none, then Home screen
				Intent notificationIntent = null;

				if (type.equals("1")) {
					notificationIntent = new Intent(ctx,
							ReviewDetail.class);
				} else if (type.equals("2")) {
					notificationIntent = new Intent(ctx, Specials.class);
				} else if (type.equals("6")) {
					lottery();
				} else if (type.equals("10")) {
					availableAppts();
				} else if (type.equals("12")) {
					giftCards(SpaHome.this);
				} else {
					if (msg != null && msg.length() > 0) {
						Globals.showAlert(ctx, "Alert", msg);
					}

				}

				if (notificationIntent != null) {
					startActivity(notificationIntent);
				}
			}

		}

		DownloadPhoneNumber(String typeStr, String msgStr) {
			this.type = typeStr;
			this.msg = msgStr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pd = new ProgressDialog(ctx);
				pd.setCancelable(false);
				pd.setMessage("Loading...");
				pd.show();
				Globals.socialmodels.clear();
				Globals.reviewsmodels.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			final String url = Globals.ALL_SALON_DATA;

			String response = ServerMethod.getSourceCode(url);
			try {
				JSONObject jObject = new JSONObject(response);
				txt = jObject.getString("config_phone");
				emailString = jObject.getString("config_emailid");
				Globals.savePreferences(ctx, "hours",
						jObject.getString("config_hours"));

				lat = jObject.getString("salon_latitude");
				lon = jObject.getString("salon_longitude");

				try {
					JSONObject socialObject = new JSONObject(
							jObject.getString("social_media"));
					// Each key and value in social_media becomes one SocialModel, with the key as
					// the title and the value as the URL.
					Iterator<String> socialIter = socialObject.keys();
					while (socialIter.hasNext()) {
						SocialModel socialModel = new SocialModel();
						String key = socialIter.next();
						String value = socialObject.getString(key);
						socialModel.setTitle(key);
						socialModel.setUrl(value);
						Globals.socialmodels.add(socialModel);
					}
				} catch (Exception e) {
				}

				// Built the same way as the social list but added to reviewsmodels; if the Reviews
				// value is not a JSON object, the list stays empty.
				try {
					JSONObject reviewObject = new JSONObject(
							jObject.getString("Reviews"));
					Iterator<String> reviewIter = reviewObject.keys();
					while (reviewIter.hasNext()) {
						SocialModel socialModel = new SocialModel();
						String key = reviewIter.next();
						String value = reviewObject.getString(key);
						socialModel.setTitle(key);
						socialModel.setUrl(value);
						Globals.reviewsmodels.add(socialModel);
					}
				} catch (Exception e) {
				}

				// appt_url is read by multiAppts and giftcard_url by giftCards; an empty server
				// value makes each of them fall back to its native screen.
				Globals.savePreferences(ctx, "appt_url",
						jObject.getString("online_booking_url"));
				Globals.savePreferences(ctx, "beacons",
						jObject.getString("beacons"));

				Globals.savePreferences(ctx, "giftcard_url",
						jObject.getString("gift_card_url"));
				Globals.savePreferences(ctx, "booking_types",
						jObject.getString("appointment_booking_types"));

				// Reached only when every required key above was present.
				MyApplication.setMonitor(ctx.getApplicationContext());
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("appdebug" + e.getMessage());
			}

			return null;
		}
	}


	// ////////////////////////////////////////////////
	// DOWNLOAD STAFF//
	// ////////////////////////////////////////////////

	private class getStaff2 extends AsyncTask<Void, Integer, String> {

		ProgressDialog pd;

		/**
		 * Replaces Staff2List.staff2List with a new list before filling it. A missing field skips
		 * only that staff member because of the inner catch, while the other entries are kept. An
		 * empty array shows "No Staff found.", and an unparsable result is logged with no message
		 * shown.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();

			try {
				JSONArray imagesArray = new JSONArray(result);
				Log.v("appdebug", "staff array size" + imagesArray.length());

				if (imagesArray.length() != 0) {
					int mainArrayPosition = 0;
					Staff2List.staff2List = new ArrayList<Staff2Obj>();
					for (int j = mainArrayPosition; j < imagesArray.length(); j++) {
						try {
							JSONObject jObject = imagesArray.getJSONObject(j);
							String staff_id, name, designation, image, description, product1_name, product1, product2_name, product2, product3_name, product3, product4_name, product4, staff_order, email, password, phone, status, gallery_url, url, hours;
							staff_id = jObject.getString("staff_id");
							name = jObject.getString("name");
							designation = jObject.getString("designation");
							image = jObject.getString("image");
							description = jObject.getString("description");
							product1_name = jObject.getString("product1_name");
							product1 = jObject.getString("product1");
							product2_name = jObject.getString("product2_name");
							product2 = jObject.getString("product2");
							product3_name = jObject.getString("product3_name");
							product3 = jObject.getString("product3");
							product4_name = jObject.getString("product4_name");
							product4 = jObject.getString("product4");
							staff_order = jObject.getString("staff_order");
							email = jObject.getString("email");
							password = jObject.getString("password");
							phone = jObject.getString("phone");
							status = jObject.getString("status");
							gallery_url = jObject.getString("gallery_url");
							url = jObject.getString("url");
							hours = jObject.getString("hours");
                            String staffService = "";						

							JSONArray serviceArray = jObject
							.getJSONArray("service");
							// Joins the service entries with commas and no spaces: ["Cut","Color"]
							// becomes "Cut,Color", a single entry stays as it is, and an empty
							// array leaves "".
							for (int sa = 0; sa < serviceArray.length(); sa++) {
								if (sa == 0) {
									staffService = serviceArray.getString(sa);
								}else{
								staffService = staffService + "," + serviceArray.getString(sa);
								}
							}

							Staff2Obj so = new Staff2Obj();
							so.setStaff_id(staff_id);
							so.setName(name);
							so.setDesignation(designation);
							so.setImage(image);
							so.setDescription(description);
							so.setProduct1_name(product1_name);
							so.setProduct1(product1);
							so.setProduct2_name(product2_name);
							so.setProduct2(product2);
							so.setProduct3_name(product3_name);
							so.setProduct3(product3);
							so.setProduct4_name(product4_name);
							so.setProduct4(product4);
							so.setStaff_order(staff_order);
							so.setEmail(email);
							so.setPassword(password);
							so.setPhone(phone);
							so.setStatus(status);
							so.setGallery_url(gallery_url);
							so.setUrl(url);
							so.setHours(hours);
							so.setStaff_services(staffService);

							Staff2List.staff2List.add(so);

						} catch (JSONException e) {
							Log.v("appdebug", "exception" + e.getMessage());
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(SpaHome.this, Staff2List.class);
					intent.putExtra("title", "Staff");
					startActivity(intent);

				} else {
					Globals.showAlert(SpaHome.this, "Staff", "No Staff found.");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SpaHome.this);
			pd.setMessage("Loading..");
			pd.show();

		}

		@Override
		protected String doInBackground(Void... params) {

			
			// Returns the raw response text, which onPostExecute parses as a JSON array.
			return ServerMethod.getSourceCode(Globals.STAFF2_URL);
		}
	}

	private class DownloadFilesImages extends
			AsyncTask<Void, Integer, String> {

		ProgressDialog pd;

		/**
		 * Fills three parallel static lists, so index j in items, itemNames and itemdesc all refer
		 * to the same gallery entry. A missing field throws to the outer catch after the earlier
		 * entries have been added, and GalleryUrlActivity is then not started.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			try {
				JSONArray imagesArray = new JSONArray(result);

				if (imagesArray.length() != 0) {
					int mainArrayPosition = 0;
					GalleryUrlActivity.items = new ArrayList<String>();
					GalleryUrlActivity.itemNames = new ArrayList<String>();
					GalleryUrlActivity.itemdesc = new ArrayList<String>();

					for (int j = mainArrayPosition; j < imagesArray.length(); j++) {

						GalleryUrlActivity.items.add(imagesArray.getJSONObject(
								j).getString("gallery_image"));
						GalleryUrlActivity.itemNames
								.add(imagesArray.getJSONObject(j).getString(
										"gallery_title"));
						GalleryUrlActivity.itemdesc.add(imagesArray
								.getJSONObject(j).getString(
										"gallery_description"));

					}
					Intent galleryIntent = new Intent(SpaHome.this,
							GalleryUrlActivity.class);
					startActivity(galleryIntent);
				} else {
					Globals.showAlert(SpaHome.this, "Gallery",
							"No images found.");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SpaHome.this);
			pd.setMessage("Loading..");
			pd.show();

		}

		@Override
		protected String doInBackground(Void... params) {

			return ServerMethod.getSourceCode(Globals
					.getGalleryURL());
		}
	}

	class getAvailableAppts extends
			AsyncTask<Void, Integer, String> {
		ProgressDialog pd;

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SpaHome.this);
			pd.setMessage("Please wait...");
			try {
				// show() is guarded because it throws if the activity's window is no longer valid.
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(Void... params) {

			// The list is cleared before parsing, so a failed or empty response leaves it empty
			// rather than holding old slots, which is what onPostExecute's size check relies on.
			// appt_list is read before msg is checked, so a missing appt_list throws even when msg
			// is false. For example, {"msg":"false","appt_list":[]} leaves the list empty and
			// returns that text, and onPostExecute then shows "No Last Minute Appts Found".
			String res = ServerMethod.postGetAvailableAppts(Globals.LASTMIN_APPTS);
			try {
				AvailableApptList.availableApt.clear();
				JSONObject obj = new JSONObject(res);
				JSONArray jArray = obj.getJSONArray("appt_list");
				if (obj.getString("msg").equalsIgnoreCase("true")) {
					for (int i = 0; i < jArray.length(); i++) {
						AvailableApptObj aptObj = new AvailableApptObj();
						JSONObject jObj = jArray.getJSONObject(i);
						String appt_id = jObj.getString("avail_appts_id");
						String date = jObj.getString("date");
						String time = jObj.getString("time");
						String service = jObj.getString("service");
						String with = jObj.getString("with");
						String notes = jObj.getString("notes");

						aptObj.setAppt_id(appt_id);
						aptObj.setDate(date);
						aptObj.setTime(time);
						aptObj.setService(service);
						aptObj.setWith(with);
						aptObj.setNotes(notes);
						AvailableApptList.availableApt.add(aptObj);

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A null or empty response means the request failed. An empty list means the server
			// sent no slots.
			if (result == null || result.length() == 0) {
				Globals.showAlert(ctx, "Error", "Please try again later");

			} else if (AvailableApptList.availableApt.size() == 0) {
				Globals.showAlert(ctx, Globals.SALON_NAME,
						"No Last Minute Appts Found");

			} else {
				// Reached only when at least one slot was parsed into
				// AvailableApptList.availableApt.
				startActivity(new Intent(SpaHome.this, AvailableApptList.class));
			}

		}
	}

	// ////////////////////////////////////////////////
	// NEWS LETTER ASYNC TASK//
	// ////////////////////////////////////////////////

	class NewsLetter extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String mEmail;

		/**
		 * Holds the address typed in newsLetterDialog until doInBackground posts it.
		 */
		public NewsLetter(String email) {
			mEmail = email;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SpaHome.this);
			pd.setMessage("Loading..");
			pd.show();

		}

		@Override
		protected String doInBackground(Void... params) {

			return ServerMethod.postNewsLetter(ctx,
					Globals.SALON_NEWSLETTER, mEmail);
		}

		/**
		 * msg 1 means the address was added and any other integer shows an error.
		 * JSONObject.getInt also accepts a numeric string such as "1". A missing or non-numeric
		 * msg throws JSONException, and then only a log entry is written and no alert appears.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				JSONObject obj = new JSONObject(result);

				if (obj.getInt("msg") == 1) {
					Globals.showAlert(ctx, "Success",
							"Your email address successfully added for Newsletter");
				} else {
					Globals.showAlert(ctx, "Error",
							"Error occured. Please try again later");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// ////////////////////////////////////////////////
	// CHECK VERSION//
	// ////////////////////////////////////////////////

	class CheckVersion extends AsyncTask<Void, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getSourceCode(Globals.URL_CHECK_VERSION);
		}

		/**
		 * Only acts when status is true. current_version is compared with the installed version as
		 * decimal numbers: "2.1" against 2.0 sends the user to the store, while "2.0" does not.
		 * Because the comparison is numeric, "1.10" parses as 1.1 and counts as older than 1.9. A
		 * non-numeric version is logged and ignored.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject resObj = new JSONObject(result);
				boolean status = resObj.getBoolean("status");
				if (status) {
					String versionStr = resObj.getString("current_version");
					try {
						float version = Float.parseFloat(versionStr);
						if (version > Globals.getVersionFloat(ctx)) {
							Globals.goPlayStore(ctx, Globals.SALON_NAME,
									"Please download latest "
											+ Globals.SALON_NAME
											+ " app from google playstore.");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// ////////////////////////////////////////////////
	// CHECK IF APPT ALREADY EXISTS, RETURN MY APTS, ELSE BOOK AN APT
	// ////////////////////////////////////////////////

	public class DownloadAppointments extends
			AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String txt;

		/**
		 * An empty response shows the connection alert, and a response without the text "status"
		 * does nothing. Otherwise appt_type "mill" or "biz", in any case, sets
		 * ConfirmAppts.isMillorBiz to true, any other type sets it to false, an absent appt_type
		 * leaves it unchanged, and ConfirmAppts is opened.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();

			String txt = result;
			if (txt.equals("")) {
				Globals.showAlert(ctx, "",
						"Cannot connect to the server. Please try again later.");
			} else {
				if (txt.contains("status")) {
					try {
						JSONObject obj = new JSONObject(txt);
						boolean status = obj.getBoolean("status");
						if (txt.contains("appt_type")) {
							String appt_type = obj.getString("appt_type");
							if (appt_type.equalsIgnoreCase("mill")
									|| appt_type.equalsIgnoreCase("biz")) {
								ConfirmAppts.isMillorBiz = true;
							} else {
								ConfirmAppts.isMillorBiz = false;
							}
						}
						Intent i = new Intent(SpaHome.this,
								ConfirmAppts.class);
						startActivity(i);
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SpaHome.this);
			pd.setMessage("Loading..");
			pd.show();

		}

		/**
		 * Posts slcidStr, which the caller must load from preferences before starting the task,
		 * since this method does not read it again.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String response;
			final String url = Globals.URL_SLC_APPTS;
			ServerMethod sm = new ServerMethod();
			response = sm.getSlcAppts(url, slcidStr);

			return response;
		}
	}

}
