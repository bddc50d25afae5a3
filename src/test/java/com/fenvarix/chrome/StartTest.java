/*
 * Tests of the app's start, run under Robolectric: each test builds the location chooser, clicks
 * one location's button and checks the home screen that opens. Static fields carry the results, so
 * each test clears SpaHome.phonenumber before its click and then polls it with waitFor until the
 * home has loaded. The checks then read the shared Globals and SpaHome fields, the views, and any
 * dialog that was shown.
 */
package com.fenvarix.chrome;

import static com.fenvarix.chrome.Screens.next;
import static com.fenvarix.chrome.Screens.text;
import static com.fenvarix.chrome.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.home.MultiSalonHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, location chooser, one location's home loaded from the salon server. */
@RunWith(SalonTestRunner.class)
public class StartTest {

	/**
	 * setup() takes the chooser through create, start and resume, and then waitFor polls until the
	 * first location button exists.
	 */
	private MultiSalonHome chooser() throws Exception {
		final MultiSalonHome home = Robolectric.buildActivity(MultiSalonHome.class).setup().get();
		waitFor(() -> home.findViewById(R.id.imageButton0) != null);
		return home;
	}

	@Test
	public void choosingTheSecondLocationLoadsItsHome() throws Exception {
		MultiSalonHome home = chooser();
		// Cleared so that the wait below ends only when the new home sets the number, not on a
		// value left by an earlier test.
		SpaHome.phonenumber = null;
		home.findViewById(R.id.imageButton1).performClick();
		final SpaHome spa = next(home);
		waitFor(() -> SpaHome.phonenumber != null && !SpaHome.phonenumber.isEmpty());
		assertEquals(648, Globals.SALON_ID);
		assertTrue(Globals.ALL_SALON_DATA.contains("/648/"));
		assertEquals("Example Studio - South", ((TextView) spa.findViewById(R.id.salon_name)).getText().toString());
		assertTrue(text(spa).contains("Team"));
		assertEquals("39.872671", SpaHome.lat);
		assertTrue(Globals.loadPreferences(spa, "booking_types").length() > 0);
	}

	@Test
	public void aHomeWithoutPushesStillCloses() throws Exception {
		MultiSalonHome home = chooser();
		// GCM's manifest check fails on this phone (no push receiver found), so no push receiver is registered.
		shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).receivers = null;
		SpaHome.phonenumber = null;
		home.findViewById(R.id.imageButton0).performClick();
		// Builds the home from the intent the click started, so that the test holds its controller
		// and can drive it through pause, stop and destroy.
		ActivityController<SpaHome> c = Robolectric.buildActivity(SpaHome.class, shadowOf(home).getNextStartedActivity()).setup();
		// Unlike the first test, an empty number is enough here.
		waitFor(() -> SpaHome.phonenumber != null);
		c.pause().stop().destroy();
		assertTrue(c.get().isDestroyed());
	}

	@Test
	public void withoutAConnectionTheHomeSaysSo() throws Exception {
		MultiSalonHome home = chooser();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network set before the click, the home that opens must show the
		// connection message.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.imageButton0).performClick();
		next(home);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Please check your internet connection"));
	}
}
