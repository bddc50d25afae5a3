/*
 * Robolectric tests that open one salon location's home screen and check where each of its
 * controls leads, against a local SalonServer on SalonTestRunner.PORT. Most tests start with
 * home(), which opens a location the way the chooser does and treats a non-null
 * SpaHome.phonenumber as the sign that loading finished. Navigation is read by taking the next
 * started intent from the shadow activity, and dialogs by taking the latest ShadowAlertDialog.
 * What the app stored is checked by querying the server with records(). The tests share static
 * state (Globals, SpaHome statics, preferences), so each one sets the values it depends on before
 * it builds a screen.
 */
package com.fenvarix.chrome;

import static com.fenvarix.chrome.Screens.next;
import static com.fenvarix.chrome.Screens.text;
import static com.fenvarix.chrome.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.geofence.GeofenceReceiver;
import com.fenvarix.chrome.home.MultiSalonHome;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.SalonServer;

/** One location's home screen and the screens it reaches: grid, footer, info screens, team, pushes, geofence. */
@RunWith(SalonTestRunner.class)
public class HomeTest {

	/**
	 * The running test application, used for preferences, system services, broadcasts and the
	 * started-service queue.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The location's home as the chooser opens it (which 0 = 161, 1 = 648), loaded. */
	private SpaHome home(int which) throws Exception {
		// A plain set-up Activity gives MultiSalonHome.startSalon a context to start the
		// location's home from.
		Activity chooser = Robolectric.buildActivity(Activity.class).setup().get();
		MultiSalonHome.startSalon(chooser, which);
		// Cleared first, so the wait below passes only once this home has loaded, not because of a
		// value left by an earlier home or test.
		SpaHome.phonenumber = null;
		SpaHome spa = next(chooser);
		waitFor(() -> SpaHome.phonenumber != null);
		return spa;
	}

	/**
	 * Takes the next queued started intent off the shadow's queue, so each call reports one start.
	 * An explicit intent gives its short class name, for example ".Hours" for a class in this
	 * package. An implicit one gives its action. Nothing started gives null.
	 */
	private static String opened(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction();
	}

	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted, such as starting a screen or
		// showing a dialog, before opened() reads the queue.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return opened(a);
	}

	private static <T extends Activity> T go(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return next(a);
	}

	private static void ok(AlertDialog d) {
		// The looper is idled so the positive button's listener and anything it posts finish
		// before the test goes on.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		// This can still return a dialog shown earlier in the same test, which is why later waits
		// compare against a saved dialog or a message.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	private static List<Map<String, String>> records(String kind, int salon) {
		// Asks the server for the rows it stored of one kind for one salon id. Each row is a map
		// from field name to value.
		return SalonServer.start(SalonTestRunner.PORT).records(kind, salon);
	}

	@Test
	public void homeGridAndFooterOpenTheirScreens() throws Exception {
		// An empty slc_id counts as signed out, so ic7 and myaccount both lead to BookLogin here;
		// with an id set they lead elsewhere, as the next test shows.
		Globals.savePreferences(app, "slc_id", "");
		SpaHome spa = home(0);
		assertEquals(".Staff2List", click(spa, R.id.ic2));
		assertEquals(".modules.Specials", click(spa, R.id.ic4));
		assertEquals(".AboutUs", click(spa, R.id.ic5));
		assertEquals(".events.EventsList", click(spa, R.id.ic6));
		assertEquals(".integration.BookLogin", click(spa, R.id.ic7));
		assertEquals(".loyalty.LoyaltyRegister", click(spa, R.id.ic10));
		assertEquals(".reviews.ReviewsList", click(spa, R.id.ic11));
		assertEquals(".lottery.ScratchOff", click(spa, R.id.ic12));
		assertEquals(".imagegallery.ImageAlbum", click(spa, R.id.beforeafter));
		assertEquals(".Messages", click(spa, R.id.messages));
		assertEquals(".integration.BookLogin", click(spa, R.id.myaccount));
		// The gift card icon starts nothing and shows a dialog telling the user to call instead.
		assertNull(click(spa, R.id.ic9));
		assertEquals("Please call the salon to purchase a gift card.", message(dialog()));
		assertNull(click(spa, R.id.ic3));
		// The third icon also opens a list first. Choosing index 1 opens Menu and sets
		// currentMenuId to 2.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(".modules.Menu", opened(spa));
		assertEquals(2, Globals.currentMenuId);
		// location 161 first offers its three galleries
		assertNull(click(spa, R.id.ic8));
		assertEquals(3, shadowOf(dialog()).getItems().length);
		// Picking index 2, the third gallery, opens it with the name "Before & After" and copies
		// GALLERY_ID_3 into GALLERY_ID.
		shadowOf(dialog()).clickOnItem(2);
		Intent gallery = shadowOf(spa).getNextStartedActivity();
		assertEquals("Before & After", gallery.getStringExtra("galName"));
		assertEquals(Globals.GALLERY_ID_3, Globals.GALLERY_ID);
		// the footer
		spa.findViewById(R.id.imageButton1).performClick();
		assertEquals("tel:610-555-0142", shadowOf(spa).getNextStartedActivity().getDataString());
		assertEquals(".DirectionsHome", click(spa, R.id.imageButton2));
		assertEquals(".Hours", click(spa, R.id.imageButton3));
		assertEquals(".Settings", click(spa, R.id.imageButton5));
		spa.findViewById(R.id.imageButton4).performClick();
		// The share button starts a chooser, and the send intent with the share text sits inside
		// it as EXTRA_INTENT.
		Intent share = shadowOf(spa).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Example Studio - North mobile app"));
		click(spa, R.id.finish);
		assertTrue(spa.isFinishing());
	}

	@Test
	public void signedInClientsGoStraightToAccountAndReferrals() throws Exception {
		// A non-empty slc_id counts as signed in, so the same two icons open referrals and
		// appointment confirmation instead of the login.
		Globals.savePreferences(app, "slc_id", "SLC161-1001");
		SpaHome spa = home(0);
		assertEquals(".refer.ReferMain2", click(spa, R.id.ic7));
		assertEquals(".integration.ConfirmAppts", click(spa, R.id.myaccount));
	}

	@Test
	public void appointmentChooserFollowsTheLocationsBookingTypes() throws Exception {
		SpaHome spa = home(0);
		// The appointment icon shows a list built from the location's booking types: three entries
		// for 161, two for 648.
		click(spa, R.id.ic1);
		assertEquals("[Book Online, Request a new Appt, Last Minute Appts]",
				java.util.Arrays.toString(shadowOf(dialog()).getItems()));
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(".Reservation", opened(spa));
		spa = home(1);
		click(spa, R.id.ic1);
		assertEquals("[Book Online, Last Minute Appts]", java.util.Arrays.toString(shadowOf(dialog()).getItems()));
		shadowOf(dialog()).clickOnItem(0);
		Intent web = shadowOf(spa).getNextStartedActivity();
		// For 648, "Book Online" opens a web screen whose url extra ends with that location's
		// booking path.
		assertTrue(web.getStringExtra("url").endsWith("/pages/648/booking"));
	}

	@Test
	public void aboutUsNewsletterTakesEachAddressOnce() throws Exception {
		SpaHome spa = home(1);
		final AboutUs about = go(spa, R.id.ic5);
		waitFor(() -> text(about).contains("relaxed day spa"));
		// The about text is rendered from HTML, so no raw tags should show once it has loaded.
		assertFalse(text(about).contains("<p>"));
		// The nanosecond suffix makes the address new on every run, so rows left on the server by
		// earlier runs cannot change the count below.
		String email = "reader" + System.nanoTime() + "@mail.example";
		// The same address is sent twice. The first send is accepted, and the second gets the
		// error message because the address is already on the list.
		String[] answers = { "Your email address successfully added for Newsletter", "Error occured. Please try again later" };
		for (String expected : answers) {
			about.findViewById(R.id.newsletter).performClick();
			AlertDialog ask = dialog();
			((EditText) shadowOf(ask).getView()).setText(email);
			ok(ask);
			// The answer dialog must differ from the input dialog just confirmed, otherwise the
			// wait could match a stale dialog.
			waitFor(() -> dialog() != ask && message(dialog()).equals(expected));
		}
		// After the two attempts the server holds exactly one row for the address.
		assertEquals(1, records("newsletter", 648).stream().filter(r -> r.get("email").equals(email)).count());
		// a malformed address never leaves the phone
		about.findViewById(R.id.newsletter).performClick();
		((EditText) shadowOf(dialog()).getView()).setText("reader@");
		ok(dialog());
		// A malformed address is rejected with a toast before any request, so no new dialog
		// appears.
		assertEquals("Please enter valid email address.", ShadowToast.getTextOfLatestToast());
		assertEquals(".Staff2List", click(about, R.id.ourteam));
	}

	@Test
	public void contactUsAndTheContactForm() throws Exception {
		SpaHome spa = home(0);
		AboutUs about = go(spa, R.id.ic5);
		final ContactUs contact = go(about, R.id.abt_info);
		waitFor(() -> text(contact).contains("Email:north@studio.example"));
		ContactForm form = go(contact, R.id.footer_mail);
		int[] ids = { R.id.name, R.id.email, R.id.phone, R.id.subject, R.id.message };
		String[] values = { "Lena Fox", "lena.fox@mail", "610-555-0100", "Parking", "Is there parking nearby?" };
		// The parallel arrays are filled by index. The email has no domain suffix, so the first
		// send is refused by the email check.
		for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
		form.findViewById(R.id.send).performClick();
		assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.email)).setText("lena.fox@mail.example");
		((EditText) form.findViewById(R.id.phone)).setText("");
		form.findViewById(R.id.send).performClick();
		assertEquals("Please enter all details", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.phone)).setText("610-555-0100");
		String url = Globals.CONTACT_FORM; // no answer: the form says so and stays
		Globals.CONTACT_FORM = "http://127.0.0.1:9/";
		// While nothing answers at the contact address, the form shows the error and is still open
		// after the dialog is dismissed.
		form.findViewById(R.id.send).performClick();
		waitFor(() -> dialog() != null && message(dialog()).equals("Error occured. Please try again later"));
		ok(dialog());
		assertFalse(form.isFinishing());
		// The real endpoint is put back, so the next send reaches the server and is stored for
		// location 161.
		Globals.CONTACT_FORM = url;
		form.findViewById(R.id.send).performClick();
		waitFor(() -> dialog() != null && "Thank you!".equals(shadowOf(dialog()).getTitle().toString()));
		assertTrue(records("contact", 161).stream().anyMatch(r -> r.get("message").equals("Is there parking nearby?")
				&& r.get("email").equals("lena.fox@mail.example")));
		ok(dialog());
		// Only the success dialog's confirmation closes the form.
		assertTrue(form.isFinishing());
	}

	@Test
	public void hoursAndSettingsSaveOptInsAndSwitchTheGeofence() throws Exception {
		SpaHome spa = home(0);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Loading the home schedules an alarm whose pending intent targets GeofenceReceiver.
		assertEquals(".geofence.GeofenceReceiver", shadowOf(shadowOf(am).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getShortClassName());
		final Hours hours = go(spa, R.id.imageButton3);
		waitFor(() -> text(hours).contains("Tue-Fri: 9:00 AM - 8:00 PM"));
		final Settings settings = go(spa, R.id.imageButton5);
		// With no reviewEmail stored, saving asks the user to log in instead of sending anything.
		Globals.savePreferences(app, "reviewEmail", "");
		settings.findViewById(R.id.settings_save).performClick();
		assertTrue(message(dialog()).startsWith("Please login"));
		Globals.savePreferences(app, "reviewEmail", "kate.moss@mail.example");
		settings.findViewById(R.id.emailYes).performClick();
		settings.findViewById(R.id.txtNo).performClick();
		settings.findViewById(R.id.geoOff).performClick();
		// Email yes and text no are stored as "1" and "0" for the saved address, and turning the
		// geofence off cancels the alarm.
		settings.findViewById(R.id.settings_save).performClick();
		waitFor(() -> message(dialog()).equals("Your preferences have been saved."));
		Map<String, String> saved = SalonServer.start(SalonTestRunner.PORT).records("settings", 161).stream()
				.filter(r -> r.get("email").equals("kate.moss@mail.example")).findFirst().get();
		assertEquals("1", saved.get("email_option"));
		assertEquals("0", saved.get("text_option"));
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		// A freshly built Settings screen restores the geofence-off choice, which shows the choice
		// was persisted.
		final Settings again = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(((android.widget.RadioButton) again.findViewById(R.id.geoOff)).isChecked());
		again.findViewById(R.id.geoOn).performClick();
		again.findViewById(R.id.settings_save).performClick();
		// Turning the geofence back on and saving reschedules the alarm. The check below then
		// requires exactly one alarm, not a duplicate.
		waitFor(() -> again.isFinishing() || message(dialog()).equals("Your preferences have been saved.") && !shadowOf(am).getScheduledAlarms().isEmpty());
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void directionsMarkTheLocationAndNavigate() throws Exception {
		SpaHome spa = home(1);
		DirectionsHome d = go(spa, R.id.imageButton2);
		GoogleMap map = ((MapFragment) d.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// The first marker is the open location, with its name as the title and its coordinates as
		// the position.
		assertEquals("Example Studio - South", map.getMarkers().get(0).getTitle());
		assertEquals(39.872671, map.getMarkers().get(0).getPosition().latitude, 1e-6);
		d.findViewById(R.id.navigation).performClick();
		// Navigation builds a URI from the same latitude and longitude as the marker.
		assertEquals("google.navigation:q=39.872671,-75.589920", shadowOf(d).getNextStartedActivity().getDataString());
		MapHome m = Robolectric.buildActivity(MapHome.class).setup().get();
		// The map screen shows one marker per location, three in all.
		assertEquals(3, ((MapFragment) m.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().size());
	}

	@Test
	public void messagesShowNewestFirstOrSayNoneFound() throws Exception {
		SpaHome spa = home(0);
		final Messages msgs = go(spa, R.id.messages);
		final ListView list = (ListView) msgs.findViewById(R.id.messageList);
		// Rows load asynchronously, so the test waits for at least three before reading their date
		// fields.
		waitFor(() -> list.getAdapter().getCount() >= 3);
		String[] dates = new String[3];
		for (int i = 0; i < 3; i++)
			dates[i] = ((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textdate)).getText().toString();
		// The first three dates must come out newest first.
		assertEquals("[2025-04-02 16:30:00, 2025-03-28 10:00:00, 2025-03-15 09:15:00]", java.util.Arrays.toString(dates));
		Globals.SALON_ID = 999;
		// Pointing the globals at salon id 999, for which the server has no messages, makes a new
		// Messages screen show "No messages found". It closes once that is acknowledged.
		Globals.refreshStaticVariables();
		final Messages none = Robolectric.buildActivity(Messages.class).setup().get();
		waitFor(() -> dialog() != null && message(dialog()).equals("No messages found"));
		ok(dialog());
		assertTrue(none.isFinishing());
	}

	@Test
	public void teamProfileOpensProductsPortfolioBookingAndCall() throws Exception {
		SpaHome spa = home(0);
		final Staff2List team = go(spa, R.id.ic2);
		final ListView list = (ListView) team.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Location 161 has three stylists. Clicking the first row opens her profile.
		assertEquals(3, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		Staff2 anna = next(team);
		String shown = text(anna);
		for (String s : new String[] { "Anna Reyes", "Tue-Fri 9am-6pm", "Women's Haircut,Blowout,Balayage", "Argan Repair Oil" })
			assertTrue(s, shown.contains(s));
		assertEquals(".StaffProduct", click(anna, R.id.prod_image1));
		assertEquals(".gallery.GalleryUrlActivity", click(anna, R.id.portfolio));
		// The portfolio screen reads a static item list, which here holds three images.
		assertEquals(3, com.fenvarix.chrome.gallery.GalleryUrlActivity.items.size());
		anna.findViewById(R.id.call).performClick();
		assertEquals("tel:610-555-0142", shadowOf(anna).getNextStartedActivity().getDataString());
		click(anna, R.id.request_appt);
		// Index 1 of the appointment list opens a Reservation prefilled with this stylist's name.
		shadowOf(dialog()).clickOnItem(1);
		Reservation r = next(anna);
		assertTrue(text(r).contains("Anna Reyes"));
		// a stylist without a portfolio says so instead of opening an empty gallery
		Staff2Obj noGallery = Staff2List.staff2List.get(2);
		noGallery.setGallery_url("");
		Staff2 priya = Robolectric.buildActivity(Staff2.class, new Intent().putExtra("staff2Obj", noGallery)).setup().get();
		assertNull(click(priya, R.id.portfolio));
		assertEquals("No Gallery found.", message(dialog()));
	}

	private static Intent push(String type, String message) {
		// The intent has the shape of a GCM message delivery for this package. salon_id 648
		// differs from the open home's 161, which is why the home switches location after the
		// pushes.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.fenvarix.chrome")
				.addCategory("com.fenvarix.chrome").putExtra("message", message).putExtra("type", type).putExtra("salon_id", "648");
	}

	/** Delivers an intent as GCM would and runs GCMIntentService on what the receiver hands it. */
	private void deliver(Intent i) throws Exception {
		app.sendBroadcast(i);
		// Idling lets the receiver handle the broadcast and start the intent service. runService
		// then runs that service.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		runService();
	}

	private void runService() {
		// getNextStartedService removes the queued intent, and the service runs one start command
		// with it.
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	@Test
	public void pushRegistersAndEachMessageOpensItsScreen() throws Exception {
		Activity chooser = Robolectric.buildActivity(Activity.class).setup().get();
		MultiSalonHome.startSalon(chooser, 0);
		SpaHome.phonenumber = null;
		// The home is built through a controller rather than next(), so later pushes can be handed
		// to this same instance through newIntent.
		ActivityController<SpaHome> c = Robolectric.buildActivity(SpaHome.class, shadowOf(chooser).getNextStartedActivity()).setup();
		waitFor(() -> SpaHome.phonenumber != null);
		assertTrue(text(c.get()).contains("Example Studio - North"));
		// peek leaves the registration intent queued, so runService() below still picks it up.
		final String regId = shadowOf(app).peekNextStartedService().getStringExtra("registration_id");
		runService(); // the registration the home asked for
		waitFor(() -> records("push_tokens", 161).stream().anyMatch(r -> r.get("token").equals(regId)));
		// After registration the token reaches the server for 161 and is kept locally by
		// GCMRegistrar.
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each pair maps a push type to the screen its tap should open. Type 7 opens no screen and
		// shows its text in a dialog instead.
		String[][] cases = { { "2", ".modules.Specials" }, { "1", ".reviews.ReviewDetail" }, { "6", ".lottery.ScratchOff" },
				{ "12", ".giftcards.GiftcardMain" }, { "10", ".appointments.AvailableApptList" }, { "7", null } };
		for (final String[] k : cases) {
			// Clearing notifications first means notification id 1 can only belong to this push.
			nm.cancelAll();
			deliver(push(k[0], "Push " + k[0]));
			waitFor(() -> shadowOf(nm).getNotification(1) != null);
			assertEquals("Push " + k[0], shadowOf(shadowOf(nm).getNotification(1)).getContentText());
			Intent tap = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
			// Resetting the dialogs and the phone number lets the wait below recognise this push's
			// own reload and result.
			ShadowAlertDialog.reset();
			SpaHome.phonenumber = null;
			c.newIntent(tap); // the home is open: the push reaches it (onNewIntent)
			final SpaHome spa = c.get();
			// The wait ends once the home has reloaded and then either a dialog is shown or a
			// screen was started, depending on the case.
			waitFor(() -> SpaHome.phonenumber != null && (k[1] == null ? dialog() != null : shadowOf(spa).peekNextStartedActivity() != null));
			if (k[1] == null) assertEquals("Push 7", message(dialog()));
			else assertEquals(k[1], opened(spa));
		}
		assertEquals(648, Globals.SALON_ID);
		assertTrue(text(c.get()).contains("Example Studio - South")); // the footer follows the location
	}

	private void at(double lat, double lon) {
		// A fresh GPS fix is stored as the last known location, and the receiver is called
		// directly as the alarm would call it.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		new GeofenceReceiver().onReceive(app, new Intent(app, GeofenceReceiver.class));
	}

	@Test
	public void geofenceWelcomesOncePerArrival() throws Exception {
		home(1);
		SpaHome.lat = "40.665497"; // the alarm wakes a new process: the statics hold their defaults
		SpaHome.lon = "-73.499666";
		Globals.SALON_NAME = "Example Studio - North";
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// GPS is enabled as a provider, but the device does not yet report the GPS feature, so the
		// first check measures nothing.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		at(39.8730, -75.5899); // no GPS on this device: nothing is measured
		assertEquals(0, shadowOf(nm).size());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		at(39.8817, -75.5899); // about 1 km north
		assertEquals(0, shadowOf(nm).size());
		at(39.8730, -75.5899); // about 40 m away
		assertEquals("Welcome to Example Studio - South!", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
		nm.cancelAll();
		// While the user stays inside the area, no second welcome is posted.
		at(39.8731, -75.5900); // still there
		assertEquals(0, shadowOf(nm).size());
		// Leaving the area and coming back re-arms the welcome, so one new notification appears.
		at(39.8817, -75.5899);
		at(39.8730, -75.5899); // back again
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void beaconAlertShowsTheSpecial() throws Exception {
		((MyApplication) app).showAlert("Example Studio - North", "10% off a blowout today", "");
		// The alert shows the special's text in an EditText with id text inside its custom view.
		assertEquals("10% off a blowout today", ((EditText) shadowOf(dialog()).getView().findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void corporateHomeIconsOpenTheirScreens() throws Exception {
		// A home is loaded first to fill the location globals, then the user is signed out, so
		// myaccount leads to login.
		home(0);
		Globals.savePreferences(app, "slc_id", "");
		CorporateOfficeActivity corp = Robolectric.buildActivity(CorporateOfficeActivity.class).setup().get();
		int[] icons = { R.id.c_ic1, R.id.c_ic2, R.id.c_ic3, R.id.c_ic4, R.id.c_ic5, R.id.c_ic6, R.id.specials, R.id.messages, R.id.myaccount };
		String[] screens = { ".ContactUs", ".AboutUs", ".giftcards.GiftcardMain", ".Staff2List", ".gallery.Gallery", ".reviews.ReviewsList",
				".modules.Specials", ".Messages", ".integration.BookLogin" };
		// Icons and expected screens are parallel arrays matched by index.
		for (int i = 0; i < icons.length; i++) assertEquals(screens[i], click(corp, icons[i]));
		// Opening the other screens leaves the corporate screen open. Only its finish button
		// closes it.
		assertFalse(corp.isFinishing());
		click(corp, R.id.finish);
		assertTrue(corp.isFinishing());
	}
}
