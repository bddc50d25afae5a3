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
import com.fenvarix.chrome.integration.BookLogin;
import com.fenvarix.chrome.integration.ConfirmAppts;
import com.fenvarix.chrome.integration.LastReceipt;
import com.fenvarix.chrome.integration.MillList;
import com.fenvarix.chrome.integration.MillRegister;
import com.fenvarix.chrome.products.GuestDetails;
import com.fenvarix.chrome.refer.ReferMain2;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.SalonServer;

/** The client account: sign-in, registration, My Account, appointments, book online. */
@RunWith(SalonTestRunner.class)
public class AccountTest {

	private SpaHome spa;

	@Before
	public void northHome() throws Exception {
		final MultiSalonHome home = Robolectric.buildActivity(MultiSalonHome.class).setup().get();
		waitFor(() -> home.findViewById(R.id.imageButton0) != null);
		home.findViewById(R.id.imageButton0).performClick();
		spa = next(home);
		waitFor(() -> SpaHome.phonenumber != null && !SpaHome.phonenumber.isEmpty() && Globals.SALON_ID == 161);
		Globals.savePreferences(spa, "slc_id", "");
		Globals.savePreferences(spa, "reviewEmail", "");
		Globals.savePreferences(spa, "integrationPwd", "");
		Globals.LOGIN_TYPE = 1;
	}

	private static List<Map<String, String>> records(String kind) {
		return SalonServer.start(SalonTestRunner.PORT).records(kind, 161);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String message(AlertDialog d) {
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	private static Activity started(Activity from) throws Exception {
		final Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i[0].getComponent().getClassName()), i[0]).setup().get();
	}

	private static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	private ConfirmAppts signIn(String email, String password) throws Exception {
		spa.findViewById(R.id.myaccount).performClick();
		BookLogin login = next(spa);
		((EditText) login.findViewById(R.id.emailEt)).setText(email);
		((EditText) login.findViewById(R.id.passwordEt)).setText(password);
		login.findViewById(R.id.register).performClick();
		return (ConfirmAppts) started(login);
	}

	@Test
	public void myAccountSignsInShowsReceiptAndLogsOut() throws Exception {
		spa.findViewById(R.id.myaccount).performClick();
		BookLogin login = next(spa);
		((EditText) login.findViewById(R.id.emailEt)).setText("jamie.carter@mail.example");
		((EditText) login.findViewById(R.id.passwordEt)).setText("wrong-pass");
		login.findViewById(R.id.register).performClick();
		waitFor(() -> message(dialog()).contains("unable to find your credentials"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MillRegister.class, started(login).getClass());

		final ConfirmAppts account = signIn("jamie.carter@mail.example", "demo-pass-1");
		assertEquals("SLC161-3001", Globals.loadPreferences(account, "slc_id"));
		assertEquals("3001", Globals.loadPreferences(account, "client_id"));
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		ListView menu = (ListView) account.findViewById(R.id.myaccountlist);
		row(menu, 7).performClick();
		assertTrue(message(dialog()), message(dialog()).contains("Loyalty Points : 120"));
		row(menu, 6).performClick();
		LastReceipt receipt = next(account);
		String shown = text(receipt);
		assertTrue(shown, shown.contains("Women's Haircut") && shown.contains("Eyebrow Wax") && shown.contains("77"));

		((android.widget.TextView) ((com.fenvarix.chrome.header.Header) account.findViewById(R.id.header)).getRightTextView()).performClick();
		assertEquals("", Globals.loadPreferences(account, "slc_id"));
		assertTrue(account.isFinishing());
	}

	@Test
	public void socialSignInLandsWhereItWasAskedFor() throws Exception {
		System.setProperty("signin.facebook.id", "100200300");
		System.setProperty("signin.twitter.name", "samortiz");
		System.setProperty("signin.google.email", "jamie.carter@mail.example");
		try {
			Object[][] cases = { { 3, 1, R.id.fb_sign_in, BookOnline.class }, { 2, 1, R.id.twitter, ReferMain2.class },
					{ 1, 4, R.id.google, GuestDetails.class } };
			for (Object[] c : cases) {
				Globals.isAccorReferorBook = (Integer) c[0];
				Globals.LOGIN_TYPE = (Integer) c[1];
				BookLogin login = Robolectric.buildActivity(BookLogin.class).setup().get();
				login.findViewById((Integer) c[2]).performClick();
				Activity landed = started(login);
				assertEquals(((Class<?>) c[3]).getName(), landed.getClass().getName());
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
		Globals.isAccorReferorBook = 3;
		MillRegister reg = Robolectric.buildActivity(MillRegister.class).setup().get();
		String[][] form = { { "first_name", "Lee" }, { "last_name", "Park" }, { "password", "pw-12345" }, { "confirm_password", "pw-12345" },
				{ "mobile", "6105550123" }, { "home", "6105550124" }, { "birthday", "01/02/1990" } };
		for (String[] f : form)
			((EditText) reg.findViewById(reg.getResources().getIdentifier(f[0], "id", reg.getPackageName()))).setText(f[1]);
		((android.widget.RadioButton) reg.findViewById(R.id.gender_male)).setChecked(true);
		((android.widget.CheckBox) reg.findViewById(R.id.email_me)).setChecked(true);
		((EditText) reg.findViewById(R.id.email)).setText("sam.ortiz@mail.example");
		reg.findViewById(R.id.register).performClick();
		waitFor(() -> message(dialog()).contains("already exists"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reg = Robolectric.buildActivity(MillRegister.class).setup().get();
		for (String[] f : form)
			((EditText) reg.findViewById(reg.getResources().getIdentifier(f[0], "id", reg.getPackageName()))).setText(f[1]);
		((android.widget.RadioButton) reg.findViewById(R.id.gender_male)).setChecked(true);
		((android.widget.CheckBox) reg.findViewById(R.id.email_me)).setChecked(true);
		((EditText) reg.findViewById(R.id.email)).setText("lee.park@mail.example");
		reg.findViewById(R.id.register).performClick();
		Activity landed = started(reg);
		assertEquals(BookOnline.class, landed.getClass());
		Map<String, String> c = records("clients").get(records("clients").size() - 1);
		assertEquals("lee.park@mail.example", c.get("email"));
		assertEquals(c.get("slc_id"), Globals.loadPreferences(reg, "slc_id"));
	}

	@Test
	public void forgotPasswordKnowsTheEmail() throws Exception {
		BookLogin login = Robolectric.buildActivity(BookLogin.class).setup().get();
		for (String email : new String[] { "nobody@mail.example", "jamie.carter@mail.example" }) {
			login.findViewById(R.id.forgot_text).performClick();
			AlertDialog d = dialog();
			((EditText) shadowOf(d).getView()).setText(email);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> dialog() != d && message(dialog()).length() > 0);
		}
		assertTrue(message(dialog()).contains("check your mail"));
		assertEquals(1, records("password_resets").size());
	}

	@Test
	public void confirmedAppointmentsCancelAndReschedule() throws Exception {
		final ConfirmAppts account = signIn("jamie.carter@mail.example", "demo-pass-1");
		row((ListView) account.findViewById(R.id.myaccountlist), 1).performClick();
		final MillList list = next(account);
		final ListView lv = (ListView) list.findViewById(R.id.androidlist);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		((EditText) list.findViewById(R.id.millSearch)).setText("facial");
		assertEquals(1, lv.getAdapter().getCount());
		((EditText) list.findViewById(R.id.millSearch)).setText("");

		row(lv, 1).findViewById(R.id.cancel_appt).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> message(dialog()).contains("cancelled"));
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(text(list), String.valueOf(((android.widget.TextView) row(lv, 0).findViewById(R.id.make)).getText()).contains("Women's Haircut"));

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
		Map<String, String> b = records("bookings").get(records("bookings").size() - 1);
		assertEquals("701", b.get("ServiceIds"));
		assertEquals("201", b.get("EmployeeIds"));
		assertEquals("7102", records("cancelled").get(0).get("apd_id"));
		assertEquals("7101", records("cancelled").get(1).get("apd_id"));
	}

	@Test
	public void bookOnlineTwoServicesTakesTheTime() throws Exception {
		Globals.savePreferences(spa, "slc_id", "SLC161-3002");
		Globals.savePreferences(spa, "client_id", "3002");
		spa.findViewById(R.id.ic1).performClick();
		AlertDialog chooser = dialog();
		int at = -1;
		for (int k = 0; k < chooser.getListView().getAdapter().getCount(); k++)
			if ("Book Online".equals(String.valueOf(chooser.getListView().getAdapter().getItem(k)))) at = k;
		shadowOf(chooser).clickOnItem(at);
		final BookOnline book = next(spa);
		final Spinner cats = (Spinner) book.findViewById(R.id.categories), services = (Spinner) book.findViewById(R.id.services);
		waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 3);
		for (int[] pick : new int[][] { { 1, 2, 1, 2 }, { 1, 3, 0, 0 } }) {
			cats.setSelection(pick[0]);
			waitFor(() -> services.getAdapter().getCount() == 4);
			services.setSelection(pick[1]);
			waitFor(() -> true);
			if (pick[2] == 1) {
				((Spinner) book.findViewById(R.id.employees)).setSelection(1);
				final Spinner prov = (Spinner) book.findViewById(R.id.providers);
				waitFor(() -> prov.getAdapter().getCount() == 3);
				prov.setSelection(pick[3]);
				waitFor(() -> true);
			}
			book.findViewById(R.id.add).performClick();
		}
		assertTrue(text(book), text(book).contains("Men's Haircut with Marcus Lee"));
		book.findViewById(R.id.next).performClick();
		final BookConfirm confirm = next(book);
		((Spinner) confirm.findViewById(R.id.date)).setSelection(1);
		waitFor(() -> true);
		confirm.findViewById(R.id.check_availablity).performClick();
		final ListView slots = (ListView) confirm.findViewById(R.id.available_appts_list);
		waitFor(() -> slots.getAdapter().getCount() > 0);
		assertEquals(0, slots.getAdapter().getCount() % 2);
		String first = String.valueOf(((android.widget.TextView) row(slots, 0).findViewById(R.id.date_time)).getText());
		row(slots, 1).findViewById(R.id.bookBtn).performClick();
		waitFor(() -> message(dialog()).contains("Appointment id"));
		List<Map<String, String>> b = records("bookings");
		assertEquals("202", b.get(b.size() - 2).get("EmployeeIds"));
		assertEquals("201", b.get(b.size() - 1).get("EmployeeIds"));
		assertTrue(message(dialog()).endsWith(b.get(b.size() - 1).get("ap_id")));

		confirm.findViewById(R.id.check_availablity).performClick();
		waitFor(() -> slots.getAdapter().getCount() > 0
				&& !first.equals(String.valueOf(((android.widget.TextView) row(slots, 0).findViewById(R.id.date_time)).getText())));
	}
}
