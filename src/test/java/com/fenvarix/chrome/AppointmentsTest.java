/*
 * Drives location 161's appointment screens under Robolectric against the local SalonServer, with
 * integration switched off by home() and back on after each test. home() opens the first location
 * from the multi-salon home, waits for its phone number, and sets the device id the server files
 * requests under; stored() then finds a record by field, usually that device id. Screens opened
 * for a result are built with forResult(), which keeps the request in a one-element array, and
 * back() returns their result once they finish. Data a test needs beforehand comes from request(),
 * which goes through the app's own ServerMethod as if sent from that device.
 */
package com.fenvarix.chrome;

import static com.fenvarix.chrome.Screens.next;
import static com.fenvarix.chrome.Screens.text;
import static com.fenvarix.chrome.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.appointments.AppointmentList;
import com.fenvarix.chrome.appointments.ApptInfo;
import com.fenvarix.chrome.appointments.ApptObj;
import com.fenvarix.chrome.appointments.AvailableApptDesc;
import com.fenvarix.chrome.appointments.AvailableApptList;
import com.fenvarix.chrome.appointments.BookAppt;
import com.fenvarix.chrome.appointments.ConfirmAppt;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.home.MultiSalonHome;
import com.fenvarix.chrome.modules.Menu;
import com.fenvarix.chrome.modules.MenuSubCategory;
import com.fenvarix.chrome.pickerwidget.DateTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SalonServer;

/** Appointment requests, my appointments, their detail and answer, last-minute booking, attendance. */
@RunWith(SalonTestRunner.class)
public class AppointmentsTest {

	/** The first location's home (161, closed on Mondays), as this device (udid). */
	private SpaHome home(String udid) throws Exception {
		MultiSalonHome chooser = Robolectric.buildActivity(MultiSalonHome.class).setup().get();
		waitFor(() -> chooser.findViewById(R.id.imageButton0) != null);
		SpaHome.phonenumber = null;
		chooser.findViewById(R.id.imageButton0).performClick();
		SpaHome spa = next(chooser);
		waitFor(() -> SpaHome.phonenumber != null && SpaHome.phonenumber.length() > 0);
		// Requests sent from now on carry this id as udid, which the server stores as
		// user_device_id.
		Globals.RegistrationId = udid;
		// With integration off, My Account opens AppointmentList instead of the sign-in screens;
		// integrationBackOn restores it after every test.
		Globals.IS_INTEGRATION_ENABLED = 0;
		// Cleared so no appointment from an earlier test is carried into the next Reservation.
		Reservation.apptObj = null;
		return spa;
	}

	@After
	public void integrationBackOn() {
		Globals.IS_INTEGRATION_ENABLED = 1;
	}

	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		AlertDialog d = alert();
		// "" when there is no dialog, the latest is a ProgressDialog, or it is already dismissed,
		// so waitMessage only matches an answer that is on screen.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	private static void waitMessage(String part) throws Exception {
		waitFor(() -> message().contains(part));
	}

	private static void ok() {
		// Presses the first visible button, trying neutral, then negative, then positive, and runs
		// the main looper so the click's effects land before the test goes on.
		for (int b : new int[] { AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE })
			if (alert().getButton(b) != null && alert().getButton(b).getVisibility() == View.VISIBLE) {
				alert().getButton(b).performClick();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
	}

	private static ListView list(View v) {
		// Depth-first search that returns the first ListView in the view tree, or null if there is
		// none.
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	private static View row(Activity a, int pos) {
		// A freshly bound row of the first ListView on the activity's screen.
		ListView l = list(a.getWindow().getDecorView());
		return l.getAdapter().getView(pos, null, l);
	}

	/** Starts what `from` started for a result; the result is handed back with back(). */
	private static <T extends Activity> T forResult(Activity from, Class<T> c, IntentForResult[] req) {
		// Takes the next activity started for a result, checks its class, and builds it from that
		// intent; req[0] keeps the request code for back().
		req[0] = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(c.getName(), req[0].intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, req[0].intent).setup().get();
	}

	private static void back(Activity to, IntentForResult req, Activity from) {
		// The screen must have finished; its result code and intent then go to to's
		// onActivityResult under the original request code.
		assertTrue(from.isFinishing());
		shadowOf(to).callOnActivityResult(req.requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void setText(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String field(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks a date in the DateTimePicker dialog: days ahead, moved on to the given weekday. */
	private static String pickDate(Activity res, int weekday, int hour) {
		res.findViewById(R.id.dateTime).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Starts two days ahead and moves a day at a time to the weekday, so the date lands 2 to 8
		// days away: from a Monday, Wednesday is 2 days and Tuesday is 8; the time becomes
		// hour:30.
		c.add(Calendar.DATE, 2);
		while (c.get(Calendar.DAY_OF_WEEK) != weekday) c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 30);
		((DateTimePicker) d.findViewById(R.id.DateTimePicker)).updateDateTime(c);
		d.findViewById(R.id.SetDateTime).performClick();
		assertFalse(d.isShowing());
		// Returns the date as the form shows it, which tests compare with the stored request.
		return field(res, R.id.dateTime);
	}

	private static Map<String, String> stored(String kind, String field, String value) {
		// The first record of that kind for location 161 whose field equals value, or null; this
		// works because each test uses its own device id or service.
		for (Map<String, String> r : SalonServer.start(SalonTestRunner.PORT).records(kind, 161))
			if (value.equals(r.get(field))) return r;
		return null;
	}

	/** A request made earlier from this device, through the app's own call. */
	private static void request(String udid, String service, int daysAhead) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysAhead);
		// Monday is the closed day, so the request moves to Tuesday and the server must answer
		// "Inserted".
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) c.add(Calendar.DATE, 1);
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		String[][] kv = { { "action", "Add" }, { "name", "Ravi Patel" }, { "email", "ravi@mail.example" }, { "phone", "6105550111" },
				{ "service", service }, { "appdate", Reservation.getDateTimeStr(c) }, { "info", "" },
				{ "service_providers", "" }, { "udid", udid } };
		for (String[] e : kv) p.add(new BasicNameValuePair(e[0], e[1]));
		assertTrue(new ServerMethod().addEditAppt(Globals.APPT_ADD, p).contains("Inserted"));
	}

	// ---------------------------------------------------------------- 1. request a new appointment

	@Test
	public void requestFromHomeWithPickedServiceAndProvider() throws Exception {
		SpaHome spa = home("dev-request");
		Globals.savePreferences(spa, "reviewName", "Lena Ortiz");
		Globals.savePreferences(spa, "reviewEmail", "lena@mail.example");
		Globals.savePreferences(spa, "reviewPhone", "6105550123");
		spa.findViewById(R.id.ic1).performClick();
		// Item 2 of the home chooser is Last Minute Appts; item 1 opens the request form.
		assertEquals("Last Minute Appts", shadowOf(alert()).getItems()[2].toString());
		shadowOf(alert()).clickOnItem(1);
		Reservation res = next(spa);
		// The form opens with a notice first; ok() dismisses it.
		assertTrue(message().contains("a representative will contact you"));
		ok();
		// The saved reviewName fills the name field.
		assertEquals("Lena Ortiz", field(res, R.id.name));

		IntentForResult[] req = new IntentForResult[1];
		res.findViewById(R.id.request_ser).performClick();
		Menu menu = forResult(res, Menu.class, req);
		// Waits for Menu's list to get an adapter; row 0 then opens MenuSubCategory for a result.
		waitFor(() -> list(menu.getWindow().getDecorView()).getAdapter() != null);
		row(menu, 0).performClick();
		IntentForResult[] sub = new IntentForResult[1];
		waitFor(() -> shadowOf(menu).peekNextStartedActivityForResult() != null && shadowOf(menu).peekNextStartedActivityForResult()
				.intent.getComponent().getClassName().equals(MenuSubCategory.class.getName()));
		MenuSubCategory services = forResult(menu, MenuSubCategory.class, sub);
		ListView l = list(services.getWindow().getDecorView());
		l.performItemClick(row(services, 0), 0, 0);
		// Results return innermost first: the picked service to Menu, then Menu's result to the
		// form.
		back(menu, sub[0], services);
		back(res, req[0], menu);
		String service = field(res, R.id.request_ser);
		assertTrue(service, service.contains("Haircut"));

		res.findViewById(R.id.providers).performClick();
		Staff2List staff = forResult(res, Staff2List.class, req);
		waitFor(() -> list(staff.getWindow().getDecorView()).getAdapter().getCount() > 1);
		// Row 1 of the staff list picks Marcus Lee.
		row(staff, 1).performClick();
		back(res, req[0], staff);
		assertEquals("Marcus Lee", field(res, R.id.providers));

		// A gallery pick the media store has no path for, or that can't be read, attaches nothing; a picture is sent.
		Robolectric.buildContentProvider(ModulesTest.Pics.class).create("pics");
		java.io.File pic = new java.io.File(res.getCacheDir(), "hair.jpg");
		// The photo is written only between the second and third picks, so the second pick points
		// at a missing file.
		pick(res, "content://pics/1");
		pick(res, "content://pics/1?file=" + pic.getPath());
		ModulesTest.photo(pic, android.graphics.Color.WHITE);
		pick(res, "content://pics/1?file=" + pic.getPath());

		String when = pickDate(res, Calendar.WEDNESDAY, 15);
		setText(res, R.id.info, "First visit");
		res.findViewById(R.id.send).performClick();
		waitMessage("We will be in touch");
		ok();
		assertTrue(res.isFinishing());
		Map<String, String> r = stored("appt_requests", "user_device_id", "dev-request");
		// Checks the stored service, provider, date, info, the New status and the email against
		// what was entered.
		assertEquals(service + "|Marcus Lee|" + when + "|First visit|New|lena@mail.example", r.get("user_service") + "|" + r.get("service_providers")
				+ "|" + r.get("user_appoinment_date") + "|" + r.get("user_info") + "|" + r.get("status_reservation") + "|" + r.get("user_email"));
		// Only checks that a picture arrived: the stored image field ends with " chars".
		assertTrue(r.get("image"), r.get("image").endsWith(" chars"));
	}

	/** Picks a picture for the request from the phone's gallery. */
	private static void pick(Reservation res, String uri) {
		// Chooser item 1 takes the gallery route; the launched intent is answered with RESULT_OK
		// and the uri as its data.
		res.findViewById(R.id.reqappt_pic).performClick();
		shadowOf(alert()).clickOnItem(1);
		shadowOf(res).receiveResult(shadowOf(res).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse(uri)));
	}

	@Test
	public void requestIsCheckedThenRefusedOnAClosedDay() throws Exception {
		SpaHome spa = home("dev-checks");
		// Opens the appointment chooser preset with the service named after "service@".
		Globals.appts(spa, false, "service@Blowout");
		shadowOf(alert()).clickOnItem(1);
		Reservation res = next(spa);
		ok();
		setText(res, R.id.name, "Tom Baker");
		setText(res, R.id.phone, "6105550177");
		setText(res, R.id.email, "tom@mail");
		res.findViewById(R.id.send).performClick();
		// "tom@mail" is refused with a toast before anything is sent.
		assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
		setText(res, R.id.email, "tom@mail.example");
		pickDate(res, Calendar.MONDAY, 10);
		res.findViewById(R.id.send).performClick();
		// Monday gets "Salon Closed", nothing is stored, and the form stays open for another date.
		waitMessage("Salon Closed. Please select another day");
		ok();
		assertFalse(res.isFinishing());
		assertEquals(null, stored("appt_requests", "user_device_id", "dev-checks"));
		String when = pickDate(res, Calendar.TUESDAY, 10);
		res.findViewById(R.id.send).performClick();
		waitMessage("We will be in touch");
		Map<String, String> r = stored("appt_requests", "user_device_id", "dev-checks");
		assertEquals("Blowout " + when, r.get("user_service") + " " + r.get("user_appoinment_date"));
	}

	@Test
	public void chooserFromStaffOrServiceFillsTheForm() throws Exception {
		SpaHome spa = home("dev-chooser");
		Globals.appts(spa, false, "staff@Anna Reyes");
		// Preset with a provider, the chooser shows two items; the form then opens with that
		// provider and no service.
		assertEquals(2, shadowOf(alert()).getItems().length);
		shadowOf(alert()).clickOnItem(1);
		Reservation res = next(spa);
		assertEquals("Anna Reyes", field(res, R.id.providers));
		assertEquals("Select requested service", field(res, R.id.request_ser));
		Globals.appts(spa, false, "service@Balayage");
		shadowOf(alert()).clickOnItem(1);
		res = next(spa);
		assertEquals("Balayage", field(res, R.id.request_ser));
		assertEquals("", field(res, R.id.providers));
	}

	// ---------------------------------------------------------------- 2. my appointments

	private AppointmentList myAppointments(SpaHome spa) throws Exception {
		spa.findViewById(R.id.myaccount).performClick();
		AppointmentList list = next(spa);
		// The notice about device-made appointments comes first; ok() dismisses it before waiting
		// for the list or the empty message.
		assertTrue(message().contains("Only appointments that are made through your mobile device"));
		ok();
		waitFor(() -> list.findViewById(R.id.androidlist) != null || message().contains("No Appointments found"));
		return list;
	}

	@Test
	public void myPendingAppointmentIsUpdated() throws Exception {
		request("dev-list", "Men's Haircut", 6);
		SpaHome spa = home("dev-list");
		AppointmentList list = myAppointments(spa);
		String shown = text(list);
		// A pending request shows the Pending status and no "Change".
		assertTrue(shown, shown.contains("Men's Haircut") && shown.contains("Pending") && !shown.contains("Change"));
		ListView l = list(list.getWindow().getDecorView());
		l.performItemClick(row(list, 0), 0, 0);
		IntentForResult[] req = new IntentForResult[1];
		Reservation res = forResult(list, Reservation.class, req);
		// Opened from the list, the form's send button reads Update, and Update edits the stored
		// request.
		assertEquals("Update", field(res, R.id.send));
		String id = stored("appt_requests", "user_device_id", "dev-list").get("appointment_id");
		setText(res, R.id.info, "Beard trim too");
		res.findViewById(R.id.send).performClick();
		waitMessage("We will be in touch");
		ok();
		back(list, req[0], res);
		assertEquals("the shown rows stay while the list reloads", l.getCount(), l.getAdapter().getCount());
		waitFor(() -> !alert().isShowing());
		// After the reload the status still reads Pending, while the stored info holds the edit.
		assertTrue(field(list, R.id.status).equals("Pending"));
		assertEquals("Beard trim too", stored("appt_requests", "appointment_id", id).get("user_info"));
		// Opened again without the notice (as after a rotation), the list still loads.
		AppointmentList again = Robolectric.buildActivity(AppointmentList.class).setup().get();
		waitFor(() -> again.findViewById(R.id.androidlist) != null);
	}

	@Test
	public void cancellingIsRefusedLateAndWhenNoLongerPending() throws Exception {
		// Row 0 is the request made for today and row 1 the one eight days ahead, each moved to
		// Tuesday if it falls on a Monday.
		request("dev-cancel", "Kids' Haircut", 0);
		request("dev-cancel", "Blowout", 8);
		SpaHome spa = home("dev-cancel");
		AppointmentList list = myAppointments(spa);
		// Within 24 hours: refused; Update then sends an edit, not the cancel again.
		ListView l = list(list.getWindow().getDecorView());
		l.performItemClick(row(list, 0), 0, 0);
		Reservation res = forResult(list, Reservation.class, new IntentForResult[1]);
		// The clear button asks to cancel the request.
		res.findViewById(R.id.clear).performClick();
		waitMessage("Please call us to cancel or change this appointment.");
		ok();
		res.findViewById(R.id.send).performClick();
		waitMessage("We will be in touch");
		ok();
		// The refused cancel leaves the request in status New.
		assertEquals("New", stored("appt_requests", "user_service", "Kids' Haircut").get("status_reservation"));
		// Far enough ahead: cancelled; a second cancel of it is refused; no answer is an error.
		l.performItemClick(row(list, 1), 1, 1);
		res = forResult(list, Reservation.class, new IntentForResult[1]);
		res.findViewById(R.id.clear).performClick();
		waitMessage("Your appointment is cancelled");
		ok();
		assertEquals("Cancelled", stored("appt_requests", "user_service", "Blowout").get("status_reservation"));
		l.performItemClick(row(list, 1), 1, 1);
		res = forResult(list, Reservation.class, new IntentForResult[1]);
		res.findViewById(R.id.clear).performClick();
		waitMessage("Please call us");
		ok();
		String url = Globals.APPT_ADD;
		// A failing APPT_ADD address makes the cancel end in an error message.
		Globals.APPT_ADD = "http://127.0.0.1:9/";
		res.findViewById(R.id.clear).performClick();
		waitMessage("Error occured");
		Globals.APPT_ADD = url;
	}

	@Test
	public void noAppointmentsClosesTheList() throws Exception {
		AppointmentList list = myAppointments(home("dev-none"));
		waitMessage("No Appointments found");
		ok();
		// With no appointments, confirming the message closes the list.
		assertTrue(list.isFinishing());
	}

	// ---------------------------------------------------------------- 3. detail by status

	private ApptInfo detail(AppointmentList list, String service) throws Exception {
		// Opens the row whose service text equals service; an AssertionError is thrown if there is
		// none.
		ListView l = list(list.getWindow().getDecorView());
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = row(list, i);
			if (((TextView) v.findViewById(R.id.make)).getText().toString().equals(service)) {
				l.performItemClick(v, i, i);
				return forResult(list, ApptInfo.class, new IntentForResult[1]);
			}
		}
		throw new AssertionError("no row " + service);
	}

	@Test
	public void recommendedTimesAreAnswered() throws Exception {
		// demo-device's requests are already held by the server in several statuses.
		AppointmentList list = myAppointments(home("demo-device"));
		ApptInfo info = detail(list, "Signature Facial");
		assertEquals("Respond", field(info, R.id.send));
		assertTrue(text(info).contains("Notes: Priya is booked that morning"));
		info.findViewById(R.id.send).performClick();
		// Responding with nothing ticked is refused.
		assertEquals("Please select atleast one recommendation", message());
		ok();
		ListView times = (ListView) info.findViewById(R.id.recomlist);
		assertEquals(3, times.getAdapter().getCount());
		row(info, 0).performClick();
		row(info, 2).performClick();
		ImageView tick = (ImageView) row(info, 0).findViewById(R.id.check); // the row drawn again
		// The tick is read from a freshly bound row by drawable resource, so the choice must live
		// in the list data and not only in the old row view.
		assertEquals(R.drawable.checknew, shadowOf(tick.getDrawable()).getCreatedFromResId());
		String first = ((TextView) row(info, 0).findViewById(R.id.date)).getText().toString();
		String third = ((TextView) row(info, 2).findViewById(R.id.date)).getText().toString();
		info.findViewById(R.id.send).performClick();
		waitMessage("All recommended times and dates are not guaranteed");
		ok();
		assertTrue(info.isFinishing());
		Map<String, String> r = stored("appt_requests", "appointment_id", "7102");
		// The status becomes Responded, and the response holds the chosen times joined by ';' in
		// list order.
		assertEquals("Responded " + first + ";" + third, r.get("status_reservation") + " " + r.get("response"));
	}

	@Test
	public void confirmedCancelledAndRespondedDetails() throws Exception {
		AppointmentList list = myAppointments(home("demo-device"));
		ApptInfo info = detail(list, "Women's Haircut");
		String when = field(info, R.id.dateTime);
		info.findViewById(R.id.send).performClick();
		// On a confirmed appointment, Send opens a calendar edit that starts 1,800,000 ms (30
		// minutes) before the shown time and has no recurrence rule.
		Intent cal = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, cal.getAction());
		java.util.Date d = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm a", java.util.Locale.ENGLISH).parse(when);
		assertEquals(d.getTime() - 1800000, cal.getLongExtra("beginTime", 0));
		assertEquals(null, cal.getStringExtra("rrule"));

		info = detail(list, "Men's Haircut");
		// A cancelled request is read-only: the name field is disabled and Send is gone.
		assertTrue(text(info).contains("This appointment is cancelled."));
		assertFalse(info.findViewById(R.id.name).isEnabled());
		assertEquals(View.GONE, info.findViewById(R.id.send).getVisibility());
		assertTrue(field(info, R.id.dateTime).matches("\\d\\d/\\d\\d/\\d{4} 04:00 PM"));

		info = detail(list, "Balayage");
		assertTrue(text(info).contains("Your chosen dates:"));
		// A Responded request lists the chosen dates, and its time shows 03:00 PM.
		assertTrue(field(info, R.id.dateTime).endsWith("03:00 PM"));
	}

	@Test
	public void cancelInTheDetailCancelsTheAppointment() throws Exception {
		request("dev-detail", "Blowout", 8);
		home("dev-detail");
		List<Map<String, String>> all = SalonServer.start(SalonTestRunner.PORT).records("appt_requests", 161);
		Map<String, String> r = all.get(all.size() - 1);
		// ApptInfo reads the static apptObj, built here from the newest stored request and given
		// status 2 before the screen opens.
		ApptInfo.apptObj = new ApptObj(r.get("appointment_id"), r.get("user_name"), r.get("user_phone"), r.get("user_email"), r.get("user_service"),
				r.get("user_appoinment_date"), "", "", "dev-detail", "New", "", "", "", "");
		ApptInfo.apptObj.setStatusInt(2);
		ApptInfo info = Robolectric.buildActivity(ApptInfo.class).setup().get();
		info.findViewById(R.id.clear).performClick();
		// Cancel asks for confirmation first; the positive button confirms it.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitMessage("Your response has been recorded");
		assertEquals("Cancelled", stored("appt_requests", "appointment_id", r.get("appointment_id")).get("status_reservation"));
	}

	// ---------------------------------------------------------------- 4. last-minute appointments

	private AvailableApptList lastMinute(SpaHome spa) throws Exception {
		spa.findViewById(R.id.ic1).performClick();
		// Chooser item 2 opens the last-minute list; waits until that screen has been started.
		shadowOf(alert()).clickOnItem(2);
		waitFor(() -> shadowOf(spa).peekNextStartedActivity() != null);
		return next(spa);
	}

	@Test
	public void lastMinuteSlotIsBooked() throws Exception {
		SpaHome spa = home("dev-lastmin");
		AvailableApptList slots = lastMinute(spa);
		// availableApt is the static list of slots shown; a booking removes its slot from that
		// list and from the server's list.
		int before = AvailableApptList.availableApt.size();
		String id = AvailableApptList.availableApt.get(0).getAppt_id();
		String shown = ((TextView) row(slots, 0).findViewById(R.id.appt_name)).getText().toString();
		row(slots, 0).findViewById(R.id.bookBtn).performClick();
		BookAppt book = next(slots);
		setText(book, R.id.name, "Mia Chen");
		setText(book, R.id.phone, "6105550142");
		setText(book, R.id.email, "mia@mail.example");
		book.findViewById(R.id.Submit).performClick();
		// The thank-you text sits in a custom TextView rather than in the dialog's message.
		waitFor(() -> alert() != null && shadowOf(alert()).getView() instanceof TextView);
		assertTrue(((TextView) shadowOf(alert()).getView()).getText().toString().contains("Thank you for booking"));
		ok();
		assertTrue(book.isFinishing() && slots.isFinishing());
		assertEquals(before - 1, AvailableApptList.availableApt.size());
		assertEquals("Mia Chen", stored("lastmin_bookings", "avail_appts_id", id).get("name"));
		assertFalse(ServerMethod.postGetAvailableAppts(Globals.LASTMIN_APPTS).contains("\"" + id + "\""));

		// AvailableApptDesc reads its slot from the static obj and its text from the "apptdesc"
		// extra.
		AvailableApptDesc.obj = AvailableApptList.availableApt.get(0);
		Intent i = new Intent().putExtra("apptdesc", shown);
		AvailableApptDesc desc = Robolectric.buildActivity(AvailableApptDesc.class, i).setup().get();
		assertTrue(text(desc).contains(shown));
	}

	@Test
	public void takenSlotOrBadPhoneIsRefused() throws Exception {
		SpaHome spa = home("dev-taken");
		String url = Globals.LASTMIN_APPTS; // no answer is an error, not "none found"
		Globals.LASTMIN_APPTS = "http://127.0.0.1:9/";
		spa.findViewById(R.id.ic1).performClick();
		shadowOf(alert()).clickOnItem(2);
		waitMessage("Please try again later");
		ok();
		Globals.LASTMIN_APPTS = url;
		AvailableApptList slots = lastMinute(spa);
		String id = AvailableApptList.availableApt.get(0).getAppt_id();
		// Tapping the row itself shows the slot's details; the positive button goes on to
		// BookAppt.
		row(slots, 0).performClick();
		assertTrue(message().contains("Service : "));
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		BookAppt book = next(slots);
		setText(book, R.id.name, "Sam Roe");
		setText(book, R.id.phone, "call me");
		setText(book, R.id.email, "sam@mail.example");
		book.findViewById(R.id.Submit).performClick();
		// A phone that is not a number is refused with a toast before sending.
		assertEquals("Please enter valid phone number", ShadowToast.getTextOfLatestToast());
		// Books the same slot for another client straight through ServerMethod, so the app's
		// submit finds it taken.
		assertTrue(ServerMethod.postAddAppt(Globals.ADD_LASTMIN_APT + id, "Ann Lee", "6105550100", "ann@mail.example").contains("Data Inserted"));
		setText(book, R.id.phone, "6105550188");
		book.findViewById(R.id.Submit).performClick();
		waitMessage("already been booked");
		assertFalse(book.isFinishing());
		// The refused submit leaves the slot booked to Ann Lee.
		assertEquals("Ann Lee", stored("lastmin_bookings", "avail_appts_id", id).get("name"));
	}

	// ---------------------------------------------------------------- 5. confirm attendance

	@Test
	public void attendanceIsConfirmed() throws Exception {
		home("demo-device");
		// values carries the reminder fields; 7101 and 3 come back in the stored confirmation as
		// appointment_id and type.
		Intent i = new Intent().putExtra("message", "Women's Haircut tomorrow at 10:00 AM. Tap here for more details")
				.putExtra("values", "reminder,7101,3");
		ConfirmAppt c = Robolectric.buildActivity(ConfirmAppt.class, i).setup().get();
		// The reminder's "Tap here for more details" is replaced by the Yes/No instructions.
		assertTrue(text(c).contains("tomorrow at 10:00 AM. Click Yes if you are coming, or No if you can't."));
		String url = Globals.Confirm_APT;
		Globals.Confirm_APT = "http://127.0.0.1:9/";
		// A failed Yes keeps the screen open so the client can answer again.
		c.findViewById(R.id.capYes).performClick();
		waitMessage("Error occured");
		ok();
		assertFalse(c.isFinishing());
		Globals.Confirm_APT = url;
		c.findViewById(R.id.capNo).performClick();
		waitMessage("Thank you for your confirmation!");
		ok();
		assertTrue(c.isFinishing());
		Map<String, String> r = stored("appt_confirmations", "appointment_id", "7101");
		// No is stored with type 3 and attending "no".
		assertEquals("3 no", r.get("type") + " " + r.get("attending"));
	}
}
