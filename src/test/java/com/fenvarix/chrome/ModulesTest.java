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
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.events.EventsList;
import com.fenvarix.chrome.gallery.Gallery;
import com.fenvarix.chrome.gallery.GalleryUrlActivity;
import com.fenvarix.chrome.modules.Menu;
import com.fenvarix.chrome.modules.MenuSubCategory;
import com.fenvarix.chrome.modules.SpecialsDesc;
import com.fenvarix.chrome.modules.SpecialsImage;
import com.fenvarix.chrome.modules.VideoViewActivity;
import com.fenvarix.chrome.modules.Videos;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.SalonServer;

/** Service menu, specials, galleries, events, videos and feedback, from the home screen. */
@RunWith(SalonTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModulesTest {

	@Before
	public void north() {
		at(161, 1491, 1493, 1497);
	}

	private static void at(int salon, int specials, int gallery1, int events) {
		Globals.SALON_ID = salon;
		Globals.SPECIALS_ID = specials;
		Globals.GALLERY_ID_1 = gallery1;
		Globals.EVENTS_ID = events;
		Globals.refreshStaticVariables();
	}

	private static SpaHome home(Intent i) throws Exception {
		SpaHome.phonenumber = null;
		SpaHome spa = Robolectric.buildActivity(SpaHome.class, i).setup().get();
		waitFor(() -> SpaHome.phonenumber != null);
		return spa;
	}

	/** Taps the home icon, then (when given) the chooser's item, and opens the screen started. */
	private static <T extends Activity> T tap(SpaHome spa, int icon, int item) throws Exception {
		spa.findViewById(icon).performClick();
		if (item >= 0) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return next(spa);
	}

	/** Waits until the list holds rows, then taps row n as a person would. */
	private static void row(AdapterView<?> list, int n) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > n);
		ListAdapter a = (ListAdapter) list.getAdapter();
		View v = a.getView(n, null, list);
		if (v.hasOnClickListeners()) v.performClick();
		else list.performItemClick(v, n, n);
	}

	private static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = (ListAdapter) list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			words(v, sb);
			sb.append('|');
		}
		return sb.toString();
	}

	private static void words(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) words(((android.view.ViewGroup) v).getChildAt(i), sb);
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : shadowOf(d).getMessage().toString();
	}

	@Test
	public void serviceMenuFromHome() throws Exception {
		SpaHome spa = home(new Intent());
		Globals.savePreferences(spa, "booking_types", "request");
		Menu menu = tap(spa, R.id.ic3, 0);
		AdapterView<?> cats = menu.findViewById(R.id.listView1);
		waitFor(() -> cats.getAdapter() != null);
		assertEquals("Haircuts\n|Colour\n|", rows(cats));
		row(cats, 1);
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		MenuSubCategory sub = next(menu);
		AdapterView<?> items = sub.findViewById(R.id.listview);
		assertEquals("Single Process\n$70+\nRoot touch-up or all-over colour.\n|Balayage\n$160+\nHand-painted highlights, toner included.\n|",
				rows(items));
		((EditText) sub.findViewById(R.id.editSearch)).setText("BALAY");
		assertEquals(1, items.getAdapter().getCount());
		View r = ((ListAdapter) items.getAdapter()).getView(0, null, items);
		r.findViewById(R.id.arrowId).performClick();
		assertEquals(Globals.BASE_URL + "pages/161/colour_guide", shadowOf(sub).getNextStartedActivity().getData().toString());
		r.findViewById(R.id.shareservice).performClick();
		Intent share = shadowOf(sub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Balayage\nHand-painted highlights, toner included.\n Price : $160+"));
		r.findViewById(R.id.addappt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent req = shadowOf(sub).getNextStartedActivity();
		assertEquals(Reservation.class.getName(), req.getComponent().getClassName());
		assertEquals("Balayage", req.getStringExtra("service_name"));
	}
}
