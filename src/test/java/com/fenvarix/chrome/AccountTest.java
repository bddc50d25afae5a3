/*
 * Drives the client-account screens under Robolectric against the local SalonServer, and checks
 * both what the screens show and what the server recorded. Before each test, northHome opens the
 * first location from the multi-salon home, waits until location 161 has loaded, and blanks the
 * saved sign-in preferences, so every test starts signed out with LOGIN_TYPE 1. The helpers find
 * the latest dialog, list rows and launched activities. started() takes the next intent an
 * activity launched, keeps it in the shared field sent, and builds that activity from it so the
 * test can carry on there. Server effects are read back through records(), which returns the rows
 * stored for location 161 by kind.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenvarix.chrome.bookonline.BookConfirm;
import com.fenvarix.chrome.bookonline.BookOnline;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.home.MultiSalonHome;
import com.fenvarix.chrome.integration.ApptDesc;
import com.fenvarix.chrome.integration.BevarageList;
import com.fenvarix.chrome.integration.BookLogin;
import com.fenvarix.chrome.integration.CheckAllAppts;
import com.fenvarix.chrome.integration.CustomLogin;
import com.fenvarix.chrome.integration.Membership;
import com.fenvarix.chrome.integration.MillObj;
import com.fenvarix.chrome.integration.MyAccount;
import com.fenvarix.chrome.integration.MyStylists;
import com.fenvarix.chrome.integration.Prescriptions;
import com.fenvarix.chrome.integration.Registration;
import com.fenvarix.chrome.pickerwidget.DateTimePicker;
import com.fenvarix.chrome.integration.ConfirmAppts;
import com.fenvarix.chrome.integration.LastReceipt;
import com.fenvarix.chrome.integration.LastReceiptDB;
import com.fenvarix.chrome.integration.MillList;
import com.fenvarix.chrome.integration.MillRegister;
import com.fenvarix.chrome.products.GuestDetails;
import com.fenvarix.chrome.refer.ReferMain2;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.SalonServer;

/** The client account: sign-in, registration, My Account, appointments, book online. */
@RunWith(SalonTestRunner.class)
public class AccountTest {

	/**
	 * The location home reached in northHome; tests open My Account, Book Online and preferences
	 * from it.
	 */
	private SpaHome spa;

	@Before
	public void northHome() throws Exception {
		final MultiSalonHome home = Robolectric.buildActivity(MultiSalonHome.class).setup().get();
		waitFor(() -> home.findViewById(R.id.imageButton0) != null);
		// Nulled first so the wait below sees this home's own phone number load, not one left set
		// by an earlier test.
		SpaHome.phonenumber = null;
		home.findViewById(R.id.imageButton0).performClick();
		spa = next(home);
		// Also waits for SALON_ID 161, the location whose server rows records() reads.
		waitFor(() -> SpaHome.phonenumber != null && !SpaHome.phonenumber.isEmpty() && Globals.SALON_ID == 161);
		// Blank slc_id, reviewEmail and integrationPwd leave the client signed out; tests later
		// check slc_id blank after logout and integrationPwd blank after linking.
		Globals.savePreferences(spa, "slc_id", "");
		Globals.savePreferences(spa, "reviewEmail", "");
		Globals.savePreferences(spa, "integrationPwd", "");
		// With 1, My Account leads to BookLogin (see logIn); otherLoginLinksTheAccountAndSignsIn
		// sets 2 to get CustomLogin instead.
		Globals.LOGIN_TYPE = 1;
	}

	/**
	 * Starts the server on the runner's port if needed and returns its stored rows of that kind
	 * for location 161; tests treat the last row as the newest.
	 */
	private static List<Map<String, String>> records(String kind) {
		return SalonServer.start(SalonTestRunner.PORT).records(kind, 161);
	}

	/**
	 * The latest AlertDialog seen, which may already be dismissed or belong to an earlier step, so
	 * callers usually poll its message inside waitFor.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * With no dialog yet the message is "", so contains() and equals() checks in wait conditions
	 * stay false instead of throwing.
	 */
	private static String message(AlertDialog d) {
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * The intent taken by the last started() call; flows that must hand a result back (pickUp, the
	 * account link) copy it before the next started() overwrites it.
	 */
	private static Intent sent;

	/**
	 * Polls until from has launched an activity, then builds the class named in that intent with
	 * the intent itself, so its extras reach the new screen.
	 */
	private static Activity started(Activity from) throws Exception {
		waitFor(() -> (sent = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(sent.getComponent().getClassName()), sent).setup().get();
	}

	/**
	 * Pass a Class to set a static field (target null) or an object to set an instance field;
	 * getDeclaredField finds only fields declared on that exact class.
	 */
	private static void set(Object on, String field, Object value) throws Exception {
		Class<?> c = on instanceof Class ? (Class<?>) on : on.getClass();
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(on instanceof Class ? null : on, value);
	}

	/**
	 * An AlertDialog (or null) gives its message; any other dialog gives the text of every visible
	 * TextView in its window, one per line, so custom check-in dialogs can be matched with
	 * contains().
	 */
	private static String shown(android.app.Dialog d) {
		if (d == null || d instanceof AlertDialog) return message((AlertDialog) d);
		StringBuilder sb = new StringBuilder();
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden or gone view is skipped together with all its children, so text that is not on
		// screen never matches.
		if (v.getVisibility() != View.VISIBLE) return;
		// Buttons are TextViews too, so their labels are collected along with the dialog text.
		if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) collect(((android.view.ViewGroup) v).getChildAt(k), sb);
	}

	/** Fills MillRegister's form for a new client and sends it. */
	private static MillRegister register(String email) throws Exception {
		MillRegister reg = Robolectric.buildActivity(MillRegister.class).setup().get();
		String[][] form = { { "first_name", "Lee" }, { "last_name", "Park" }, { "password", "pw-12345" }, { "confirm_password", "pw-12345" },
				{ "mobile", "6105550123" }, { "home", "6105550124" }, { "birthday", "01/02/1990" }, { "email", email } };
		// Each view id is looked up by name through getIdentifier, so every form key must match an
		// id in MillRegister's layout.
		for (String[] f : form)
			((EditText) reg.findViewById(reg.getResources().getIdentifier(f[0], "id", reg.getPackageName()))).setText(f[1]);
		((android.widget.RadioButton) reg.findViewById(R.id.gender_male)).setChecked(true);
		((android.widget.CheckBox) reg.findViewById(R.id.email_me)).setChecked(true);
		// Returns right after the click, with the request possibly still in flight; callers then
		// wait on a dialog or on started().
		reg.findViewById(R.id.register).performClick();
		return reg;
	}

	/**
	 * Clicks a row of My Account's menu; the tests use 1 for confirmed appointments, 2 for past
	 * ones, 4 for prescriptions, 5 for service providers, 6 for the last receipt and 7 for loyalty
	 * points.
	 */
	private static void tap(Activity account, int pos) {
		row((ListView) account.findViewById(R.id.myaccountlist), pos).performClick();
	}

	/**
	 * Binds a fresh row with no recycled view, so each call reflects the adapter's current data;
	 * performClick on it reaches listeners set inside the row, not the list's item listener, which
	 * tests reach with performItemClick.
	 */
	private static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	/**
	 * Joins the text of view id from every row, with '|' after each, e.g. two rows give "Anna
	 * Reyes|Priya Shah|".
	 */
	private static String rows(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < list.getAdapter().getCount(); k++)
			sb.append(((android.widget.TextView) row(list, k).findViewById(id)).getText()).append('|');
		return sb.toString();
	}

	/**
	 * Writes slc_id, client_id and reviewEmail directly instead of going through a login screen; a
	 * blank slc_id reads as signed out, as the beverage refusal test shows.
	 */
	private void signedIn(String slc, String client, String email) {
		Globals.savePreferences(spa, "slc_id", slc);
		Globals.savePreferences(spa, "client_id", client);
		Globals.savePreferences(spa, "reviewEmail", email);
	}

	/** My Account's Check In, tapped with these beacons in range. */
	private static android.app.Dialog checkIn(String beacons) throws Exception {
		// The beacons in range go in as major:minor pairs; for "1610:2,1610:1" the check-in record
		// is asserted as major 1610, minor 1, and "" is refused with the not-at-the-salon message.
		System.setProperty("estimote.beacons", beacons);
		try {
			ConfirmAppts account = Robolectric.buildActivity(ConfirmAppts.class).setup().get();
			android.widget.TextView checkIn = (android.widget.TextView) account.findViewById(R.id.rightText2);
			assertEquals("Check In", checkIn.getText().toString());
			checkIn.performClick();
			// Waits for either outcome: "seat" for a check-in at the salon, "salon" for the
			// message that the client is not there.
			waitFor(() -> shown(ShadowDialog.getLatestDialog()).contains("salon") || shown(ShadowDialog.getLatestDialog()).contains("seat"));
			return ShadowDialog.getLatestDialog();
		} finally {
			// Cleared in finally so later tests get no beacons, even after a failed assertion
			// above.
			System.clearProperty("estimote.beacons");
		}
	}

	/** ProdPickup: tomorrow 15:30 through its picker on a phone set to Korean, then Send. */
	private static String pickUp(Activity products, boolean forgetTheDateFirst) throws Exception {
		// The launching intent is kept now, because receiveResult below must be given the request
		// that started the pick-up screen.
		final Activity pickup = started(products);
		Intent asked = sent;
		// Pressing Send with no date chosen must be refused with a dialog before anything is
		// picked.
		if (forgetTheDateFirst) {
			pickup.findViewById(R.id.send).performClick();
			assertEquals("Please select the date and time.", message(dialog()));
		}
		pickup.findViewById(R.id.selectdate).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		DateTimePicker p = (DateTimePicker) d.findViewById(R.id.DateTimePicker);
		// Tomorrow keeps the pick-up in the future, and the same Calendar builds the expected
		// string returned at the end.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		((android.widget.DatePicker) p.getChildAt(0)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((android.widget.TimePicker) p.getChildAt(1)).setHour(15);
		((android.widget.TimePicker) p.getChildAt(1)).setMinute(30);
		// SetDateTime is pressed under the Korean locale, yet the server's pickup is expected in
		// ENGLISH yyyy-MM-dd form; the old default comes back in finally even if the click throws.
		java.util.Locale before = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.KOREA);
		try {
			d.findViewById(R.id.SetDateTime).performClick();
		} finally {
			java.util.Locale.setDefault(before);
		}
		pickup.findViewById(R.id.send).performClick();
		// Once the pick-up screen finishes after Send, its result code and intent are delivered to
		// products by hand.
		waitFor(pickup::isFinishing);
		shadowOf(products).receiveResult(asked, shadowOf(pickup).getResultCode(), shadowOf(pickup).getResultIntent());
		// The expected pickup value: tomorrow's date as yyyy-MM-dd followed by " 15:30".
		return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(c.getTime()) + " 15:30";
	}

	/**
	 * Opens My Account from the location home, which is BookLogin under LOGIN_TYPE 1, and returns
	 * as soon as the form is submitted, before the server answers.
	 */
	private BookLogin logIn(String email, String password) throws Exception {
		spa.findViewById(R.id.myaccount).performClick();
		BookLogin login = next(spa);
		((EditText) login.findViewById(R.id.emailEt)).setText(email);
		((EditText) login.findViewById(R.id.passwordEt)).setText(password);
		login.findViewById(R.id.register).performClick();
		return login;
	}

	/**
	 * The cast holds once the credentials are accepted, because the first screen BookLogin then
	 * starts is ConfirmAppts.
	 */
	private ConfirmAppts signIn(String email, String password) throws Exception {
		return (ConfirmAppts) started(logIn(email, password));
	}

	@Test
	public void myAccountSignsInShowsReceiptAndLogsOut() throws Exception {
		// A wrong password brings up the credentials dialog, and its positive button leads on to
		// registration (MillRegister).
		BookLogin login = logIn("jamie.carter@mail.example", "wrong-pass");
		waitFor(() -> message(dialog()).contains("unable to find your credentials"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MillRegister.class, started(login).getClass());

		final ConfirmAppts account = signIn("jamie.carter@mail.example", "demo-pass-1");
		// Sign-in stores the server's slc_id and client_id for this client, SLC161-3001 and 3001.
		assertEquals("SLC161-3001", Globals.loadPreferences(account, "slc_id"));
		assertEquals("3001", Globals.loadPreferences(account, "client_id"));
		// The loading dialog must close before the menu is tapped, or the points check would read
		// a stale dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView menu = (ListView) account.findViewById(R.id.myaccountlist);
		row(menu, 7).performClick();
		assertTrue(message(dialog()), message(dialog()).contains("Loyalty Points : 120"));
		row(menu, 6).performClick();
		LastReceipt receipt = next(account);
		String shown = text(receipt);
		assertTrue(shown, shown.contains("Women's Haircut") && shown.contains("Eyebrow Wax") && shown.contains("77"));

		((android.widget.TextView) ((com.fenvarix.chrome.header.Header) account.findViewById(R.id.header)).getRightTextView()).performClick();
		// The header's right text logs out: it blanks slc_id and finishes My Account.
		assertEquals("", Globals.loadPreferences(account, "slc_id"));
		assertTrue(account.isFinishing());
		// the next client (no e-mail to fetch a receipt with) must not see this one's points
		ConfirmAppts next = Robolectric.buildActivity(ConfirmAppts.class).setup().get();
		// A fresh ConfirmAppts after logout must show 0 points, not the 120 of the client who just
		// left.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		row((ListView) next.findViewById(R.id.myaccountlist), 7).performClick();
		assertEquals("Your Loyalty Points : 0", message(dialog()));
	}

	@Test
	public void socialSignInLandsWhereItWasAskedFor() throws Exception {
		// Each provider's account comes from these properties; they are cleared in finally.
		System.setProperty("signin.facebook.id", "100200300");
		System.setProperty("signin.twitter.name", "samortiz");
		System.setProperty("signin.google.email", "jamie.carter@mail.example");
		try {
			// Each case holds isAccorReferorBook, LOGIN_TYPE, the sign-in button and the expected
			// screen: 3 with Facebook lands on BookOnline, 2 with Twitter on ReferMain2, and 1
			// with LOGIN_TYPE 4 and Google on GuestDetails.
			Object[][] cases = { { 3, 1, R.id.fb_sign_in, BookOnline.class }, { 2, 1, R.id.twitter, ReferMain2.class },
					{ 1, 4, R.id.google, GuestDetails.class } };
			for (Object[] c : cases) {
				Globals.isAccorReferorBook = (Integer) c[0];
				Globals.LOGIN_TYPE = (Integer) c[1];
				BookLogin login = Robolectric.buildActivity(BookLogin.class).setup().get();
				login.findViewById((Integer) c[2]).performClick();
				Activity landed = started(login);
				assertEquals(((Class<?>) c[3]).getName(), landed.getClass().getName());
				// Lets queued and delayed work run, with real time passing, before checking that
				// login started no second screen, which would catch a sign-in callback that fires
				// twice.
				waitFor(() -> true);
				Thread.sleep(300);
				waitFor(() -> true);
				assertNull("signed in once", shadowOf(login).getNextStartedActivity());
			}
		} finally {
			System.clearProperty("signin.facebook.id");
			System.clearProperty("signin.twitter.name");
			System.clearProperty("signin.google.email");
		}
	}

	@Test
	public void registerRefusesAKnownEmailAndSignsInANewClient() throws Exception {
		// With 3, a completed registration goes on to BookOnline, as asserted below.
		Globals.isAccorReferorBook = 3;
		// An address without '@' is refused with a dialog.
		register("lee.park.mail.example");
		assertEquals("Please enter valid email address", message(dialog()));
		// An address the server already holds is refused with an "already exists" dialog.
		MillRegister reg = register("sam.ortiz@mail.example");
		waitFor(() -> message(dialog()).contains("already exists"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reg = register("lee.park@mail.example");
		Activity landed = started(reg);
		assertEquals(BookOnline.class, landed.getClass());
		// The newest client row must be the one just registered, and its slc_id must be the one
		// the app saved.
		Map<String, String> c = records("clients").get(records("clients").size() - 1);
		assertEquals("lee.park@mail.example", c.get("email"));
		assertEquals(c.get("slc_id"), Globals.loadPreferences(reg, "slc_id"));
	}

	@Test
	public void forgotPasswordKnowsTheEmail() throws Exception {
		BookLogin login = Robolectric.buildActivity(BookLogin.class).setup().get();
		// An unknown address first, then a known one; each round waits for a new dialog that is
		// not the Loading one before the next address is entered.
		for (String email : new String[] { "nobody@mail.example", "jamie.carter@mail.example" }) {
			login.findViewById(R.id.forgot_text).performClick();
			AlertDialog d = dialog();
			((EditText) shadowOf(d).getView()).setText(email);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> dialog() != d && message(dialog()).length() > 0 && !message(dialog()).startsWith("Loading"));
		}
		assertTrue(message(dialog()).contains("check your mail"));
		// Only the known address leaves a password reset record on the server.
		assertEquals(1, records("password_resets").size());
	}

	@Test
	public void confirmedAppointmentsCancelAndReschedule() throws Exception {
		final ConfirmAppts account = signIn("jamie.carter@mail.example", "demo-pass-1");
		tap(account, 1);
		final MillList list = next(account);
		final ListView lv = (ListView) list.findViewById(R.id.androidlist);
		// The signed-in client has two confirmed appointments; typing "facial" filters the list to
		// one, and clearing the search brings both back.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		((EditText) list.findViewById(R.id.millSearch)).setText("facial");
		assertEquals(1, lv.getAdapter().getCount());
		((EditText) list.findViewById(R.id.millSearch)).setText("");

		// On the second appointment's cancel prompt, the negative button cancels it; the neutral
		// button then closes the notice, and the list reloads with one row left.
		row(lv, 1).findViewById(R.id.cancel_appt).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> message(dialog()).contains("cancelled"));
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(text(list), String.valueOf(((android.widget.TextView) row(lv, 0).findViewById(R.id.make)).getText()).contains("Women's Haircut"));

		// The positive button on the same prompt opens BookConfirm for the remaining appointment
		// instead, and the booking made there is checked below.
		row(lv, 0).findViewById(R.id.cancel_appt).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final BookConfirm confirm = (BookConfirm) started(list);
		((Spinner) confirm.findViewById(R.id.date)).setSelection(1);
		waitFor(() -> true);
		confirm.findViewById(R.id.check_availablity).performClick();
		final ListView slots = (ListView) confirm.findViewById(R.id.available_appts_list);
		waitFor(() -> slots.getAdapter().getCount() > 0);
		row(slots, 0).findViewById(R.id.bookBtn).performClick();
		waitFor(() -> confirm.isFinishing());
		// The new booking keeps the appointment's service 701 and employee 201, and both
		// appointments end up cancelled: 7102 from the cancel, then 7101 from the reschedule.
		Map<String, String> b = records("bookings").get(records("bookings").size() - 1);
		assertEquals("701", b.get("ServiceIds"));
		assertEquals("201", b.get("EmployeeIds"));
		assertEquals("7102", records("cancelled").get(0).get("apd_id"));
		assertEquals("7101", records("cancelled").get(1).get("apd_id"));
	}

	/** Like waitFor, with time passing, so the spinners' layout passes deliver their selections. */
	private static void laidOut(java.util.concurrent.Callable<Boolean> c) throws Exception {
		// At most 500 rounds, each advancing the main looper by 20 ms and sleeping the same real
		// time, so about 10 s of looper time; it stops once the condition has held 10 rounds in a
		// row, and any false resets that count.
		for (int i = 0, settled = 0; i < 500 && settled < 10; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
			settled = c.call() ? settled + 1 : 0;
		}
		// Fails here if the condition never settled within the rounds.
		assertTrue(c.call());
	}

	@Test
	public void bookOnlineSaysWhenTheCategoriesFail() throws Exception {
		String url = Globals.URL_CATEGORIES;
		// Points the categories request at a local address where it fails, to force the failure
		// dialog; the real URL is put back afterwards.
		Globals.URL_CATEGORIES = "http://127.0.0.1:9/";
		Robolectric.buildActivity(BookOnline.class).setup();
		waitFor(() -> message(dialog()).contains("Please try again later"));
		Globals.URL_CATEGORIES = url;
	}

	@Test
	public void bookOnlineTwoServicesTakesTheTime() throws Exception {
		// Signed in as client 3002 through preferences alone.
		Globals.savePreferences(spa, "slc_id", "SLC161-3002");
		Globals.savePreferences(spa, "client_id", "3002");
		spa.findViewById(R.id.ic1).performClick();
		AlertDialog chooser = dialog();
		// Book Online is found in the chooser by its label rather than by a fixed position.
		int at = -1;
		for (int k = 0; k < chooser.getListView().getAdapter().getCount(); k++)
			if ("Book Online".equals(String.valueOf(chooser.getListView().getAdapter().getItem(k)))) at = k;
		shadowOf(chooser).clickOnItem(at);
		final BookOnline book = next(spa);
		final Spinner cats = (Spinner) book.findViewById(R.id.categories), services = (Spinner) book.findViewById(R.id.services);
		waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 3);
		final Spinner emp = (Spinner) book.findViewById(R.id.employees);
		// Each pick holds the category, the service, whether to choose an employee, and the
		// provider position: {1,2,1,2} picks provider 2, while {1,3,0,0} stays on Any employee.
		for (int[] pick : new int[][] { { 1, 2, 1, 2 }, { 1, 3, 0, 0 } }) {
			cats.setSelection(pick[0]);
			// Waits for the chosen category's four services before selecting one.
			laidOut(() -> services.getAdapter().getCount() == 4);
			services.setSelection(pick[1]);
			// The service's pick shows the employee choice afresh, on "Any employee".
			laidOut(() -> emp.getVisibility() == View.VISIBLE && emp.getSelectedItemPosition() == 0);
			if (pick[2] == 1) {
				emp.setSelection(1);
				final Spinner prov = (Spinner) book.findViewById(R.id.providers);
				// Choosing employee entry 1 brings up the providers spinner, which must load three
				// entries.
				laidOut(() -> prov.getAdapter().getCount() == 3);
				prov.setSelection(pick[3]);
				// Both selections must still hold after layout, since spinner layout passes can
				// deliver selections late.
				laidOut(() -> emp.getSelectedItemPosition() == 1 && prov.getSelectedItemPosition() == pick[3]);
			}
			book.findViewById(R.id.add).performClick();
		}
		// An added service reads as "<service> with <provider>" in the booking summary.
		assertTrue(text(book), text(book).contains("Men's Haircut with Marcus Lee"));
		book.findViewById(R.id.next).performClick();
		final BookConfirm confirm = next(book);
		((Spinner) confirm.findViewById(R.id.date)).setSelection(1);
		waitFor(() -> true);
		confirm.findViewById(R.id.check_availablity).performClick();
		final ListView slots = (ListView) confirm.findViewById(R.id.available_appts_list);
		waitFor(() -> slots.getAdapter().getCount() > 0);
		// The slot count must be even with two services; booking row 1 then records two bookings,
		// employee 202 and then 201.
		assertEquals(0, slots.getAdapter().getCount() % 2);
		String first = String.valueOf(((android.widget.TextView) row(slots, 0).findViewById(R.id.date_time)).getText());
		row(slots, 1).findViewById(R.id.bookBtn).performClick();
		waitFor(() -> message(dialog()).contains("Appointment id"));
		List<Map<String, String>> b = records("bookings");
		assertEquals("202", b.get(b.size() - 2).get("EmployeeIds"));
		assertEquals("201", b.get(b.size() - 1).get("EmployeeIds"));
		// The confirmation ends with the ap_id of the last booking.
		assertTrue(message(dialog()).endsWith(b.get(b.size() - 1).get("ap_id")));

		// Checking again must not offer the same first slot that was just booked.
		confirm.findViewById(R.id.check_availablity).performClick();
		waitFor(() -> slots.getAdapter().getCount() > 0
				&& !first.equals(String.valueOf(((android.widget.TextView) row(slots, 0).findViewById(R.id.date_time)).getText())));
	}

	@Test
	public void pastAppointmentsRebookTheSameService() throws Exception {
		final ConfirmAppts account = signIn("jamie.carter@mail.example", "demo-pass-1");
		tap(account, 2);
		MillList past = (MillList) started(account);
		ListView lv = (ListView) past.findViewById(R.id.androidlist);
		assertEquals("Women's Haircut|Eyebrow Wax|", rows(lv, R.id.make));
		assertEquals("Rebook|Rebook|", rows(lv, R.id.cancel_appt));
		// In the past list the cancel_appt button reads Rebook; on Eyebrow Wax it opens
		// BookConfirm already searched for that service and provider.
		row(lv, 1).findViewById(R.id.cancel_appt).performClick();
		final BookConfirm confirm = (BookConfirm) started(past);
		final ListView slots = (ListView) confirm.findViewById(R.id.available_appts_list);
		waitFor(() -> slots.getAdapter().getCount() > 0);
		assertTrue(rows(slots, R.id.service).startsWith("Eyebrow Wax with Priya Shah|"));
		// Choose Date, a filter and the check button search the same service and staff again.
		((com.fenvarix.chrome.header.Header) confirm.findViewById(R.id.header)).getRightTextView().performClick();
		((Spinner) confirm.findViewById(R.id.date)).setSelection(1);
		// Choose Date and a new date clear the slots until the check button searches again.
		laidOut(() -> slots.getAdapter().getCount() == 0);
		confirm.findViewById(R.id.check_availablity).performClick();
		waitFor(() -> slots.getAdapter().getCount() > 0);
		assertTrue(rows(slots, R.id.service).startsWith("Eyebrow Wax with Priya Shah|"));
		row(slots, 0).findViewById(R.id.bookBtn).performClick();
		waitFor(() -> message(dialog()).contains("Appointment id"));
		Map<String, String> b = records("bookings").get(records("bookings").size() - 1);
		// The rebooking goes to client SLC161-3001 with the same service (705) and employee (203)
		// as the past visit.
		assertEquals("SLC161-3001 705 203", b.get("slc_id") + " " + b.get("ServiceIds") + " " + b.get("EmployeeIds"));
	}

	@Test
	public void prescriptionProductsArePickedOneThenAll() throws Exception {
		final ConfirmAppts account = signIn("jamie.carter@mail.example", "demo-pass-1");
		tap(account, 4);
		Activity prescriptions = started(account);
		ListView pl = (ListView) prescriptions.findViewById(R.id.prescription_listview);
		assertEquals("Anna Reyes|", rows(pl, R.id.stylist));
		// performItemClick goes through the list's item listener, which opens the prescription's
		// products.
		pl.performItemClick(row(pl, 0), 0, 0);
		final Activity products = started(prescriptions);
		final ListView lv = (ListView) products.findViewById(R.id.prods_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("Argan Repair Oil|Volume Mousse|", rows(lv, R.id.prod_name));
		// a pick-up the server refuses (the salon no longer has this prescription) is not taken as done
		String order = Globals.INTEGRATION_PRESC_PROD_ORDER;
		// A changed order address makes the server refuse the pick-up; the real address is
		// restored in finally.
		Globals.INTEGRATION_PRESC_PROD_ORDER = order + "0";
		try {
			row(lv, 0).findViewById(R.id.pick).performClick();
			Activity refused = started(products);
			refused.findViewById(R.id.selectdate).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
			refused.findViewById(R.id.send).performClick();
			waitFor(() -> message(dialog()).equals("Error occured. Please try again later"));
			// A refused pick-up reports RESULT_CANCELED, so products does not mark that product as
			// picked.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
		} finally {
			Globals.INTEGRATION_PRESC_PROD_ORDER = order;
		}
		row(lv, 0).findViewById(R.id.pick).performClick();
		// Picks the first product again, this time trying Send with no date first.
		String when = pickUp(products, true);
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.picked).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.pick).getVisibility());
		// Pick All then covers only the product still unpicked, so two orders exist in total: 501,
		// then 502 with the chosen pickup time.
		products.findViewById(R.id.pick_all).performClick();
		pickUp(products, false);
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.picked).getVisibility());
		List<Map<String, String>> o = records("presc_orders");
		assertEquals("501 502 " + when, o.get(0).get("product_id") + " " + o.get(1).get("product_id") + " " + o.get(1).get("pickup"));
		products.findViewById(R.id.pick_all).performClick();
		// Once every product is picked, Pick All is refused.
		assertEquals("You're already Picked all products", message(dialog()));
	}

	@Test
	public void myAccountOpensWithoutAReceiptAndAfterAnUpgrade() throws Exception {
		try {
			// DB_Version 1 and then 2 opens the receipt database fresh and then as an upgrade;
			// with no receipt stored, points read 0 both times, and version 1 is restored in
			// finally.
			for (int version : new int[] { 1, 2 }) {
				set(LastReceiptDB.class, "DB_Version", version);
				MyAccount my = Robolectric.buildActivity(MyAccount.class).setup().get();
				my.findViewById(R.id.loyalty_pts).performClick();
				assertEquals("Your Loyalty Points : 0", message(dialog()));
			}
		} finally {
			set(LastReceiptDB.class, "DB_Version", 1);
		}
	}

	@Test
	public void myServiceProvidersAreTheOnesBookedWith() throws Exception {
		final ConfirmAppts account = signIn("jamie.carter@mail.example", "demo-pass-1");
		tap(account, 5);
		Activity staff = started(account);
		final ListView lv = (ListView) staff.findViewById(R.id.listView1);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		// The providers listed are the two this client has booked with; tapping one opens Staff2.
		assertEquals("Anna Reyes|Priya Shah|", rows(lv, R.id.name));
		row(lv, 1).performClick();
		assertEquals(Staff2.class, started(staff).getClass());
	}

	@Test
	public void aNewClientHasNoPastVisitsPrescriptionsOrProviders() throws Exception {
		// With 1, a completed registration goes on to ConfirmAppts.
		Globals.isAccorReferorBook = 1;
		final ConfirmAppts account = (ConfirmAppts) started(register("kim.tran@mail.example"));
		tap(account, 2);
		// A brand-new client gets an empty-state message for past visits, prescriptions and staff;
		// confirming the No Staff message closes that screen.
		waitFor(() -> message(dialog()).equals("You have no past appointments"));
		tap(account, 4);
		waitFor(() -> message(dialog()).equals("No prescriptions available"));
		tap(account, 5);
		Activity staff = started(account);
		waitFor(() -> message(dialog()).equals("No Staff found."));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(staff::isFinishing);
	}

	@Test
	public void otherLoginLinksTheAccountAndSignsIn() throws Exception {
		// With 2, My Account opens CustomLogin.
		Globals.LOGIN_TYPE = 2;
		spa.findViewById(R.id.myaccount).performClick();
		CustomLogin login = next(spa);
		login.findViewById(R.id.help).performClick();
		// Help opens a web page whose "url" extra is INTEGRATION_LOGINHELP.
		assertEquals(Globals.INTEGRATION_LOGINHELP, shadowOf(login).getNextStartedActivity().getStringExtra("url"));
		((EditText) login.findViewById(R.id.email)).setText("sam.ortiz@mail.example");
		((EditText) login.findViewById(R.id.password)).setText("new-pass-9");
		login.findViewById(R.id.signin).performClick();
		// Credentials unknown to the server bring up a message pointing to registering.
		waitFor(() -> message(dialog()).contains("check your credentials or register"));
		login.findViewById(R.id.register).performClick();
		Registration link = (Registration) started(login);
		// Kept so Registration's result can be delivered to CustomLogin below.
		Intent asked = sent;
		link.findViewById(R.id.terms).performClick();
		assertEquals(Globals.INTEGRATION_REG_TERMS, shadowOf(link).getNextStartedActivity().getStringExtra("url"));
		((EditText) link.findViewById(R.id.password)).setText("19000");
		link.findViewById(R.id.register).performClick();
		// The server checks Registration's password field: 19000 is refused with "doesn't match",
		// and 610-555-0188 is then accepted.
		waitFor(() -> message(dialog()).contains("doesn't match"));
		((EditText) link.findViewById(R.id.password)).setText("610-555-0188");
		link.findViewById(R.id.register).performClick();
		waitFor(() -> message(dialog()).contains("registered successfully"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(link::isFinishing);
		// Delivering Registration's result by hand makes CustomLogin sign in and open ConfirmAppts
		// as SLC161-3002, with integrationPwd left blank.
		shadowOf(login).receiveResult(asked, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
		assertEquals(ConfirmAppts.class, started(login).getClass());
		assertEquals("SLC161-3002", Globals.loadPreferences(login, "slc_id"));
		assertEquals("", Globals.loadPreferences(login, "integrationPwd"));
	}

	@Test
	public void beaconCheckInOffersAPreviousBeverageOrder() throws Exception {
		signedIn("SLC161-3001", "3001", "jamie.carter@mail.example");
		BevarageList menu = Robolectric.buildActivity(BevarageList.class).setup().get();
		final ListView lv = (ListView) menu.findViewById(R.id.bevarages);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		row(lv, 1).findViewById(R.id.order_btn).performClick();
		// Ordering Sparkling Water first gives this client a previous order for check-in to offer.
		waitFor(() -> message(dialog()).equals("Your Sparkling Water is on its way"));
		android.app.Dialog d = checkIn("1610:2,1610:1");
		assertTrue(shown(d), shown(d).contains("Please select a seat"));
		Map<String, String> c = records("checkins").get(records("checkins").size() - 1);
		// The check-in is stored for client 3001 with beacon major 1610 and minor 1.
		assertEquals("3001 1610 1", c.get("client_id") + " " + c.get("major") + " " + c.get("minor"));
		// Past the seat dialog, the previous-order offer follows.
		d.findViewById(R.id.btn_dialog).performClick();
		waitFor(() -> shown(ShadowDialog.getLatestDialog()).contains("Would you like a 'Previous order'"));
	}

	@Test
	public void checkInAndBeverageRefuseWhenAwayOrSignedOut() throws Exception {
		signedIn("SLC161-3002", "3002", "sam.ortiz@mail.example");
		// With no beacons in range, check-in is refused.
		assertTrue(shown(checkIn("")).contains("You are not at the salon yet"));
		signedIn("", "3002", "");
		BevarageList menu = Robolectric.buildActivity(BevarageList.class).setup().get();
		final ListView lv = (ListView) menu.findViewById(R.id.bevarages);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		row(lv, 0).findViewById(R.id.order_btn).performClick();
		// Ordering while signed out is refused, and the menu stays open.
		waitFor(() -> message(dialog()).equals("Please log in to order"));
		assertFalse(menu.isFinishing());
	}

	@Test
	public void screensNothingStartsOpenWithTheirIntent() throws Exception {
		// Opens each account screen straight from its intent, with only the saved preferences.
		signedIn("SLC161-3001", "3001", "jamie.carter@mail.example");
		Robolectric.buildActivity(ConfirmAppts.class).setup();
		// ConfirmAppts is built and its dialog waited out before MyAccount reports 120 points and
		// a gift card balance of 25.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		MyAccount my = Robolectric.buildActivity(MyAccount.class).setup().get();
		my.findViewById(R.id.loyalty_pts).performClick();
		assertEquals("Your Loyalty Points : 120", message(dialog()));
		my.findViewById(R.id.gc_bal).performClick();
		assertEquals("Your Gift Card Balance : 25", message(dialog()));
		my.findViewById(R.id.mylast_receipt).performClick();
		assertEquals(LastReceipt.class, started(my).getClass());
		my.findViewById(R.id.prescriptions).performClick();
		assertEquals(Prescriptions.class, started(my).getClass());
		CheckAllAppts check = Robolectric.buildActivity(CheckAllAppts.class).setup().get();
		check.findViewById(R.id.confirmedappts).performClick();
		assertEquals(BookLogin.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
		check.findViewById(R.id.pendingrequest).performClick();
		// AppointmentList is matched by the part of its class name after the last dot.
		assertEquals("AppointmentList", shadowOf(check).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
		// ApptDesc reads its appointment from the static obj field, set here by reflection with
		// the three fields it shows.
		MillObj appt = new MillObj();
		set(appt, "apptService", "Blowout");
		set(appt, "apptDate", "12 Mar, 2027 10:00 AM");
		set(appt, "empName", "Anna Reyes");
		set(ApptDesc.class, "obj", appt);
		ApptDesc desc = Robolectric.buildActivity(ApptDesc.class).setup().get();
		assertTrue(text(desc), text(desc).contains("Service : Blowout\n\nAppointment Time : 12 Mar, 2027 10:00 AM\n\nService Provider : Anna Reyes"));
		// Membership and MyStylists must open without finishing at once.
		assertFalse(Robolectric.buildActivity(Membership.class).setup().get().isFinishing());
		assertFalse(Robolectric.buildActivity(MyStylists.class).setup().get().isFinishing());
	}
}
