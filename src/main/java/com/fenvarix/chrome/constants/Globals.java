package com.fenvarix.chrome.constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;

import com.fenvarix.chrome.Reservation;
import com.fenvarix.chrome.SpaHome;
import com.fenvarix.chrome.bookonline.BookOnline;
import com.fenvarix.chrome.integration.BookLogin;
import com.fenvarix.chrome.integration.CustomLogin;
import com.fenvarix.chrome.products.ProductObj;
import com.fenvarix.chrome.webview.WebviewLoad;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * App-wide state: the ids of the chosen location, the web service URLs built from them, the
 * shared preferences, alerts, validation, the shop cart and the appointment chooser.
 */
public class Globals {

	// ////////////////////////////////////////////////
	// LOCATION IDS (MultiSalonHome.startSalon and GCMIntentService set them, then call
	// refreshStaticVariables). The defaults are the first location's.
	// ////////////////////////////////////////////////

	public static int SALON_ID = 161;
	/**
	 * Each id becomes one more path segment in its module's URLs. Changing one has no effect until
	 * refreshStaticVariables runs.
	 */
	public static int APPT_ID = 1492;
	public static int SPECIALS_ID = 1491;
	public static int MENU_ID = 8906;
	public static int MENU_ID_2 = 1498;
	public static int MENU_ID_3 = 6477;
	public static int MENU_ID_4 = 6004;
	public static int MENU_ID_5 = 4385;
	public static int MENU_ID_6 = 4386;
	public static int CONTACT_ID = 6275;
	public static int GALLERY_ID_1 = 1493;
	public static int GALLERY_ID_2 = 1494;
	public static int GALLERY_ID_3 = 1495;
	public static int GALLERY_ID_4 = 2551;
	public static int GALLERY_ID_5 = 2944;
	public static int EVENTS_ID = 1497;
	public static int STAFF_ID_2 = 1496;
	public static int LASTMIN_APPT_ID = 1631;
	// The gallery getGalleryURL loads; set from GALLERY_ID_1..5 before a gallery opens.
	public static int GALLERY_ID = 1493;

	public static String SALON_NAME = "Example Studio - North";

	// 1: account screens go through the login and ConfirmAppts, 0: plain appointment list.
	public static int IS_INTEGRATION_ENABLED = 1;
	// 1: BookLogin, other values CustomLogin; after login 1 ConfirmAppts, 2 ReferMain2,
	// 3 BookOnline, 4 and 5 GuestDetails.
	public static int LOGIN_TYPE = 1;
	// Which flow started the login: 1 account, 2 refer, 3 book.
	public static int isAccorReferorBook = 0;
	// Gift card gateway: 1007 Authorize.net, 1009 CPay, 1012 Bluefin, 1013 Stripe.
	public static int PAYMENT_METHOD = 1007;
	// Menu shown by modules.Menu (1 Men, 2 Women, 3 SPA ...).
	public static int currentMenuId = 1;
	// true: the menu is browsed, false: a service is picked and handed back.
	public static boolean fromApptorMenu = true;
	public static boolean addDayToCal = false;

	public static String RegistrationId = "";
	public static String LOG_TAG = "SalonApp";

	public static String Specials_Title = "";
	public static String Specials_Desc = "";
	public static String Special_Image = "";

	/**
	 * These are shared static lists, so every screen sees the same contents.
	 */
	public static List<SocialModel> socialmodels = new ArrayList<SocialModel>();
	public static List<SocialModel> reviewsmodels = new ArrayList<SocialModel>();
	// Screens of a login or shop flow, finished together when the flow ends.
	public static List<Activity> savedActivities = new ArrayList<Activity>();
	/**
	 * The cart lives only in memory. It survives screen changes but not the end of the process.
	 */
	public static List<ProductObj> cartList = new ArrayList<ProductObj>();

	// ////////////////////////////////////////////////
	// URLS (all built from BASE_URL and the ids by refreshStaticVariables)
	// ////////////////////////////////////////////////

	public static String BASE_URL;

	// Salon pages and store links
	public static String SALON_URL, SALON_FB_URL, SALON_TWITTER_URL,
			SALON_INSTAGRAM_URL, SALON_GOOGLEPLUS_URL;
	/**
	 * goPlayStore appends the package name to this.
	 */
	public static String PLAY_STORE_SHARE = "https://play.google.com/store/apps/details?id=";
	public static String AMAZON_SHARE = "http://www.amazon.com/gp/mas/dl/android?p=";

	// Salon data
	public static String ALL_SALON_DATA, ABOUT_US, HOURS, CONTACT_US, CONTACT_FORM,
			SALON_NEWSLETTER, URL_CHECK_VERSION, URL_NOTIFICATIONS, PUSH_TOKEN,
			GET_BEACON_INFO, SAVE_SETTINGS, STAFF2_URL, SPECIALS, EVENTS, IMAGE_UPLOAD,
			URL_VIDEOS;
	public static String MENU_CATEGORY, MENU_CATEGORY_2, MENU_CATEGORY_3,
			MENU_DETAILS, MENU_DETAILS_2, MENU_DETAILS_3;

	// Appointment requests and last minute appointments
	public static String APPT_ADD, APPT_LIST, APPT_RECOMMENDED_UPDATE, Confirm_APT,
			LASTMIN_APPTS, ADD_LASTMIN_APT;

	// Client account (integration)
	public static String INTEGRATION_APPT_LIST, INTEGRATION_REGISTRATION,
			INTEGRATION_USERLOGIN, INTEGRATION_USERLOGIN_FORGOT_PWD,
			INTEGRATION_MYSTYLISTS, INTEGRATION_CLIENT_PRESCRIPTIONS,
			INTEGRATION_PRESC_PRODS, INTEGRATION_PRESC_PROD_ORDER,
			INTEGRATION_PRESC_ALL_PRODS_ORDER, INTEGRATION_LOGINHELP,
			INTEGRATION_REG_TERMS, INTEGRATION_REG_PRIVACY, IRIS_APT,
			USER_REGISTER, URL_SLC_APPTS, URL_PAST_APPTS, URL_CANCEL_BIZ_APPT,
			BEVARAGES, ORDER_BEVERAGE;

	// Online booking
	public static String URL_CATEGORIES, URL_SERVICES, URL_PROVIDERS,
			URL_SCAN_AVAIL_APPTS, URL_BOOK;

	// Shop
	public static String STORE_CATEGORIES, PROD_ORDER, PROD_URL_PAYMENT,
			PROD_URL_PAYMENT_INFO, PROD_URL_PROMOCODE, URL_PROD_ORDERS;

	// Gift cards and their payment gateways
	public static String URL_GIFTCARD_DETAILS, URL_ADD_GIFTCARD,
			URL_GIFTCARD_IMAGES, URL_AUTH_NET, URL_CPAY, URL_BLUEFIN, URL_STRIPE;

	// Lottery and loyalty
	public static String URL_LOTTERY_TRAIL, URL_LOTTERY_CHECK,
			URL_LOTTERY_SUBMIT_WINNER, LOYALTY_REGISTER, LOYALTY_USER_PUNCH,
			LOYALTY_SET_USER_PUNCH;

	// Referrals and reviews
	public static String REFERRAR_ADD, REFERRALS_SLC_USERS,
			REFERRAL_REWARDS_SLC_USERS, URL_REFERED_FRIEND_LIST,
			URL_REFERAL_GET_REFID, URL_REFERAL_CHECK_VOUCHER,
			URL_REFERAL_CHECK_MULTIPLE_VOUCHERS, URL_REFERAL_LINK,
			URL_REFERRAL_INFO, URL_REVIEW_SAVE, URL_GET_REVIEWS, URL_REVIEWS_TNC;

	static {
		// This runs once when the class loads, so every URL is set with the default ids before
		// first use.
		refreshStaticVariables();
	}

	/**
	 * BASE_URL + "api/" + name in lower case + "/" + SALON_ID + "/".
	 */
	private static String api(String name) {
		return BASE_URL + "api/" + name.toLowerCase(Locale.US) + "/" + SALON_ID + "/";
	}

	/**
	 * The same, with the location's id for that module as one more segment.
	 */
	private static String api(String name, int id) {
		// Example: api("EVENTS", 1497) gives ".../api/events/161/1497/".
		return api(name) + id + "/";
	}

	/**
	 * Rebuilds every URL from the server setting and the current ids. Call it after changing the
	 * ids.
	 */
	public static void refreshStaticVariables() {
		// The system property "salon.server" overrides the server. BASE_URL must end with "/"
		// because every URL is appended straight onto it.
		BASE_URL = System.getProperty("salon.server", "http://127.0.0.1:18765/");

		// Page links use "pages/" and the salon id only, not the api() form.
		SALON_URL = BASE_URL + "pages/website/" + SALON_ID + "/";
		SALON_FB_URL = BASE_URL + "pages/facebook/" + SALON_ID + "/";
		SALON_TWITTER_URL = BASE_URL + "pages/twitter/" + SALON_ID + "/";
		SALON_INSTAGRAM_URL = BASE_URL + "pages/instagram/" + SALON_ID + "/";
		SALON_GOOGLEPLUS_URL = BASE_URL + "pages/googleplus/" + SALON_ID + "/";

		ALL_SALON_DATA = api("ALL_SALON_DATA");
		ABOUT_US = api("ABOUT_US");
		HOURS = api("HOURS");
		// Modules given an id use the matching id above. The rest use only SALON_ID.
		CONTACT_US = api("CONTACT_US", CONTACT_ID);
		CONTACT_FORM = api("CONTACT_FORM", CONTACT_ID);
		SALON_NEWSLETTER = api("SALON_NEWSLETTER");
		URL_CHECK_VERSION = api("URL_CHECK_VERSION");
		URL_NOTIFICATIONS = api("URL_NOTIFICATIONS");
		PUSH_TOKEN = api("PUSH_TOKEN");
		GET_BEACON_INFO = api("GET_BEACON_INFO");
		SAVE_SETTINGS = api("SAVE_SETTINGS");
		STAFF2_URL = api("STAFF2_URL", STAFF_ID_2);
		SPECIALS = api("SPECIALS", SPECIALS_ID);
		EVENTS = api("EVENTS", EVENTS_ID);
		IMAGE_UPLOAD = api("IMAGE_UPLOAD");
		URL_VIDEOS = api("URL_VIDEOS");
		// MENU_ID_4 to MENU_ID_6 build no URL here.
		MENU_CATEGORY = api("MENU_CATEGORY", MENU_ID);
		MENU_CATEGORY_2 = api("MENU_CATEGORY_2", MENU_ID_2);
		MENU_CATEGORY_3 = api("MENU_CATEGORY_3", MENU_ID_3);
		MENU_DETAILS = api("MENU_DETAILS", MENU_ID);
		MENU_DETAILS_2 = api("MENU_DETAILS_2", MENU_ID_2);
		MENU_DETAILS_3 = api("MENU_DETAILS_3", MENU_ID_3);

		APPT_ADD = api("APPT_ADD", APPT_ID);
		APPT_LIST = api("APPT_LIST", APPT_ID);
		APPT_RECOMMENDED_UPDATE = api("APPT_RECOMMENDED_UPDATE", APPT_ID);
		// The name is lower-cased, so "Confirm_APT" becomes "confirm_apt" in the path like the
		// others.
		Confirm_APT = api("Confirm_APT", APPT_ID);
		LASTMIN_APPTS = api("LASTMIN_APPTS", LASTMIN_APPT_ID);
		ADD_LASTMIN_APT = api("ADD_LASTMIN_APT", LASTMIN_APPT_ID);

		INTEGRATION_APPT_LIST = api("INTEGRATION_APPT_LIST");
		INTEGRATION_REGISTRATION = api("INTEGRATION_REGISTRATION");
		INTEGRATION_USERLOGIN = api("INTEGRATION_USERLOGIN");
		INTEGRATION_USERLOGIN_FORGOT_PWD = api("INTEGRATION_USERLOGIN_FORGOT_PWD");
		INTEGRATION_MYSTYLISTS = api("INTEGRATION_MYSTYLISTS");
		INTEGRATION_CLIENT_PRESCRIPTIONS = api("INTEGRATION_CLIENT_PRESCRIPTIONS");
		INTEGRATION_PRESC_PRODS = api("INTEGRATION_PRESC_PRODS");
		INTEGRATION_PRESC_PROD_ORDER = api("INTEGRATION_PRESC_PROD_ORDER");
		INTEGRATION_PRESC_ALL_PRODS_ORDER = api("INTEGRATION_PRESC_ALL_PRODS_ORDER");
		INTEGRATION_LOGINHELP = api("INTEGRATION_LOGINHELP");
		INTEGRATION_REG_TERMS = api("INTEGRATION_REG_TERMS");
		INTEGRATION_REG_PRIVACY = api("INTEGRATION_REG_PRIVACY");
		IRIS_APT = api("IRIS_APT");
		USER_REGISTER = api("USER_REGISTER");
		URL_SLC_APPTS = api("URL_SLC_APPTS");
		URL_PAST_APPTS = api("URL_PAST_APPTS");
		URL_CANCEL_BIZ_APPT = api("URL_CANCEL_BIZ_APPT");
		BEVARAGES = api("BEVARAGES");
		ORDER_BEVERAGE = api("ORDER_BEVERAGE");

		URL_CATEGORIES = api("URL_CATEGORIES");
		URL_SERVICES = api("URL_SERVICES");
		URL_PROVIDERS = api("URL_PROVIDERS");
		URL_SCAN_AVAIL_APPTS = api("URL_SCAN_AVAIL_APPTS");
		URL_BOOK = api("URL_BOOK");

		STORE_CATEGORIES = api("STORE_CATEGORIES");
		PROD_ORDER = api("PROD_ORDER");
		PROD_URL_PAYMENT = api("PROD_URL_PAYMENT");
		PROD_URL_PAYMENT_INFO = api("PROD_URL_PAYMENT_INFO");
		PROD_URL_PROMOCODE = api("PROD_URL_PROMOCODE");
		URL_PROD_ORDERS = api("URL_PROD_ORDERS");

		URL_GIFTCARD_DETAILS = api("URL_GIFTCARD_DETAILS");
		URL_ADD_GIFTCARD = api("URL_ADD_GIFTCARD");
		URL_GIFTCARD_IMAGES = api("URL_GIFTCARD_IMAGES");
		URL_AUTH_NET = api("URL_AUTH_NET");
		URL_CPAY = api("URL_CPAY");
		URL_BLUEFIN = api("URL_BLUEFIN");
		URL_STRIPE = api("URL_STRIPE");

		URL_LOTTERY_TRAIL = api("URL_LOTTERY_TRAIL");
		URL_LOTTERY_CHECK = api("URL_LOTTERY_CHECK");
		URL_LOTTERY_SUBMIT_WINNER = api("URL_LOTTERY_SUBMIT_WINNER");
		LOYALTY_REGISTER = api("LOYALTY_REGISTER");
		LOYALTY_USER_PUNCH = api("LOYALTY_USER_PUNCH");
		LOYALTY_SET_USER_PUNCH = api("LOYALTY_SET_USER_PUNCH");

		REFERRAR_ADD = api("REFERRAR_ADD");
		REFERRALS_SLC_USERS = api("REFERRALS_SLC_USERS");
		REFERRAL_REWARDS_SLC_USERS = api("REFERRAL_REWARDS_SLC_USERS");
		URL_REFERED_FRIEND_LIST = api("URL_REFERED_FRIEND_LIST");
		URL_REFERAL_GET_REFID = api("URL_REFERAL_GET_REFID");
		URL_REFERAL_CHECK_VOUCHER = api("URL_REFERAL_CHECK_VOUCHER");
		URL_REFERAL_CHECK_MULTIPLE_VOUCHERS = api("URL_REFERAL_CHECK_MULTIPLE_VOUCHERS");
		URL_REFERAL_LINK = api("URL_REFERAL_LINK");
		URL_REFERRAL_INFO = api("URL_REFERRAL_INFO");
		URL_REVIEW_SAVE = api("URL_REVIEW_SAVE");
		URL_GET_REVIEWS = api("URL_GET_REVIEWS");
		URL_REVIEWS_TNC = api("URL_REVIEWS_TNC");
	}

	/**
	 * The images of the gallery GALLERY_ID, which is set just before a gallery opens.
	 */
	public static String getGalleryURL() {
		// This is built on each call rather than in refreshStaticVariables, so it follows
		// GALLERY_ID as it is set. It still uses the current SALON_ID.
		return api("GALLERY", GALLERY_ID);
	}

	// ////////////////////////////////////////////////
	// PREFERENCES
	// ////////////////////////////////////////////////

	private static final String SHARED_PREF = "PlusApp";

	public static void savePreferences(Context ctx, String key, String value) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit() writes to storage before returning, so it blocks the calling thread.
		editor.commit();
	}

	/**
	 * A missing key yields "", never null.
	 */
	public static String loadPreferences(Context ctx, String key) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	// ////////////////////////////////////////////////
	// ALERTS
	// ////////////////////////////////////////////////

	public static void showAlert(Context ctx, String title, String msg) {
		// Cancelable by default. Pass false to make OK the only way out.
		showAlert(ctx, title, msg, true);
	}

	public static void showAlert(Context ctx, String title, String msg,
			boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(cancelable);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Shows the alert and finishes the Activity when OK is pressed.
	 */
	public static void showAlertAndGoBack(Context ctx, String title, String msg) {
		// Not cancelable by default, so back can't close the alert without the Activity finishing.
		showAlertAndGoBack(ctx, title, msg, false);
	}

	/**
	 * ctx must be an Activity, or the cast in the OK handler throws.
	 */
	public static void showAlertAndGoBack(final Context ctx, String title,
			String msg, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(cancelable);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				((Activity) ctx).finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Asks to open the app's store page.
	 */
	public static void goPlayStore(final Context ctx, String title, String msg) {
		// Only "Yes" opens the store. The dialog is cancelable, so back acts like "No".
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// This links to the store page of whatever package this build is, so another
				// applicationId opens that id's page.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(PLAY_STORE_SHARE + ctx.getPackageName()));
				ctx.startActivity(intent);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// ////////////////////////////////////////////////
	// DEVICE AND VALIDATION
	// ////////////////////////////////////////////////

	public static boolean haveInternet(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no network at all. isConnected then rules out
		// a network that is still connecting.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean emailValidate(String email) {
		// matches() needs the whole string to fit, so leading or trailing spaces fail. A null
		// argument throws.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isValidMobile(String phone) {
		// The same whole-string rule applies. The pattern also accepts formatting characters, so
		// it checks shape, not whether the number exists.
		return Patterns.PHONE.matcher(phone).matches();
	}

	public static String getDeviceId(Context ctx) {
		// ANDROID_ID resets on factory reset. On Android 8 and later it also differs per app
		// signing key.
		return Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * The installed versionName as a float; 0 when it can't be read.
	 */
	public static float getVersionFloat(Context ctx) {
		// Example: versionName "2.1" gives 2.1, and "2.10" also gives 2.1. "2.1.3" doesn't parse
		// and gives 0, as does a null versionName.
		float version = 0;
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			version = Float.parseFloat(pInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	// ////////////////////////////////////////////////
	// STRINGS
	// ////////////////////////////////////////////////

	public static String base64Encode(String str) {
		// getBytes() uses the platform charset, which on Android is UTF-8. NO_WRAP keeps the
		// output on one line with no trailing newline, e.g. "ab" gives "YWI=".
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * Reformats a date string; the input comes back unchanged when it doesn't parse.
	 */
	public static String formatDateStr(String dateStr, String fromPattern,
			String toPattern) {
		try {
			// The formats use the device's default locale, so month names and AM/PM follow the
			// device language. Example: "14:30" from "HH:mm" to "hh:mm a" gives "02:30 PM" in
			// English. An invalid pattern throws instead of falling back, because only
			// ParseException is caught.
			SimpleDateFormat from = new SimpleDateFormat(fromPattern);
			SimpleDateFormat to = new SimpleDateFormat(toPattern);
			// Parsing is lenient and reads only a leading match. Out-of-range fields roll over,
			// and trailing text is ignored rather than failing.
			return to.format(from.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	// ////////////////////////////////////////////////
	// CART
	// ////////////////////////////////////////////////

	public static void addToCart(ProductObj product) {
		// Adding the same product twice gives two lines, not a larger quantity.
		cartList.add(product);
	}

	public static void deleteProductAtIndex(int index) {
		// index must lie within the cart, or IndexOutOfBoundsException is thrown.
		cartList.remove(index);
	}

	/**
	 * Sum of price times quantity over the cart.
	 */
	public static float getTotalPrice() {
		float total = 0;
		for (ProductObj product : cartList) {
			// Example: prices 12.5 and 5 with quantities 2 and 1 give 30. total is a float, so
			// long sums can carry rounding error.
			total += product.getPrice() * product.getQuantity();
		}
		return total;
	}

	// ////////////////////////////////////////////////
	// WEB VIEW AND APPOINTMENTS
	// ////////////////////////////////////////////////

	public static void loadUrlInWebView(Context context, String title,
			String url) {
		Intent i = new Intent(context, WebviewLoad.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		context.startActivity(i);
	}

	/**
	 * The appointment chooser (as SpaHome.multiAppts, Staff2.multiOnlineAppt and
	 * MenuSubCategory.multiOnlineAppt): "Book Online", "Request a new Appt" and, when lastMinute is
	 * true (only SpaHome passes it), "Last Minute Appts". str is "staff@NAME" or "service@NAME" (or
	 * ""): NAME goes to the request form as its stylist or service.
	 */
	public static void appts(final Context ctx, boolean lastMinute,
			final String str) {
		// The location's booking types (and its online-booking URL) decide which kinds are offered;
		// Last Minute is offered from the home screen only.
		String bookingTypes = loadPreferences(ctx, "booking_types").toLowerCase();
		// Booking types are matched as substrings in lower case, so "Online,Request" offers both
		// kinds.
		final String BookUrl = loadPreferences(ctx, "appt_url");
		final List<CharSequence> options = new ArrayList<CharSequence>();
		// A stored appt_url offers Book Online even when the booking types don't list it.
		if (bookingTypes.contains("online") || BookUrl.length() > 0) {
			options.add("Book Online");
		}
		if (bookingTypes.contains("request")) {
			options.add("Request a new Appt");
		}
		if (lastMinute) {
			options.add("Last Minute Appts");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(lastMinute ? "Choose to continue" : "Please choose one");
		// With no booking types, no URL and lastMinute false, the list is empty and only the title
		// shows.
		builder.setItems(options.toArray(new CharSequence[options.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Options are told apart by label, so the labels added above and the ones compared
				// here must stay identical. The last branch is reached only for "Last Minute
				// Appts", so the cast to SpaHome holds because only SpaHome passes lastMinute
				// true.
				String option = options.get(which).toString();
				if (option.equals("Book Online")) {
					// A stored appointment URL opens in the web view; without one the in-app
					// booking (or its login) starts.
					if (BookUrl.length() > 0) {
						loadUrlInWebView(ctx, "BookOnline", BookUrl);
					} else {
						bookOnline(ctx);
					}
				} else if (option.equals("Request a new Appt")) {
					Intent intent = new Intent(ctx, Reservation.class);
					// Only these two prefixes are read. An empty str or any other value opens the
					// form with neither extra.
					if (str.startsWith("staff@")) {
						intent.putExtra("stylist_name",
								str.substring("staff@".length()));
					} else if (str.startsWith("service@")) {
						// Example: "service@Haircut" gives service_name "Haircut".
						intent.putExtra("service_name",
								str.substring("service@".length()));
					}
					ctx.startActivity(intent);
				} else {
					((SpaHome) ctx).availableAppts();
				}
			}
		});
		builder.create().show();
	}

	static void bookOnline(Context ctx) {
		// This is set before any login screen opens, so the login can continue to BookOnline
		// afterwards.
		isAccorReferorBook = 3;
		// A missing key loads as "", and trim() makes a whitespace-only slc_id count as logged
		// out.
		String slcidStr = loadPreferences(ctx, "slc_id");
		// A stored slc_id means the user is already logged in; otherwise LOGIN_TYPE 1 picks
		// BookLogin and any other value picks CustomLogin.
		if (slcidStr.trim().length() > 0) {
			ctx.startActivity(new Intent(ctx, BookOnline.class));
		} else if (LOGIN_TYPE == 1) {
			ctx.startActivity(new Intent(ctx, BookLogin.class));
		} else {
			ctx.startActivity(new Intent(ctx, CustomLogin.class));
		}
	}
}
