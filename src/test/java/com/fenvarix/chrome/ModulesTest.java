/*
 * Drives the salon app's feature screens under Robolectric and checks what their lists, dialogs,
 * toasts and started intents show. Most scenarios start from SpaHome; a few build a module
 * activity directly. Globals holds the location's ids in static fields, so the @Before method
 * resets them for every test, and at() changes them for tests that need the other location.
 * Because Globals.refreshStaticVariables() is called after the ids change, it must run last.
 * Helpers tap icons and chooser items, click list rows, flatten visible text and read the latest
 * alert. Screens.next and Screens.waitFor move to the started activity and poll while loads
 * finish. The Pics provider, photo() and the static content handler let the before-and-after album
 * tests work with real picture files.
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
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.events.EventsList;
import com.fenvarix.chrome.gallery.Gallery;
import com.fenvarix.chrome.gallery.GalleryUrlActivity;
import com.fenvarix.chrome.imagegallery.ImageAlbum;
import com.fenvarix.chrome.imagegallery.ImageInfo;
import com.fenvarix.chrome.imagegallery.ImageMatch;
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

	/**
	 * Runs before every test, because the Globals fields are static and values set by one test
	 * would otherwise carry into the next.
	 */
	@Before
	public void north() {
		// MENU_ID is set before at(), so the refreshStaticVariables call at the end of at() runs
		// with this menu id already in place.
		Globals.MENU_ID = 8906;
		at(161, 1491, 1493, 1497);
	}

	/**
	 * Sets one location's ids. The display name is chosen from the salon id alone: 648 gets the
	 * South name and any other id gets the North one. The push test depends on this, because its
	 * share text must carry the South name.
	 */
	private static void at(int salon, int specials, int gallery1, int events) {
		Globals.SALON_ID = salon;
		Globals.SALON_NAME = salon == 648 ? "Example Studio - South" : "Example Studio - North";
		Globals.SPECIALS_ID = specials;
		Globals.GALLERY_ID_1 = gallery1;
		Globals.EVENTS_ID = events;
		// Called after every field above is assigned, so whatever it refreshes is based on the new
		// ids rather than the previous location's.
		Globals.refreshStaticVariables();
	}

	/**
	 * Opens the home screen and returns only after its load has finished.
	 */
	private static SpaHome home(Intent i) throws Exception {
		// phonenumber is static. Without clearing it, a value left by an earlier test would
		// satisfy the wait below before this screen had loaded anything.
		SpaHome.phonenumber = null;
		SpaHome spa = Robolectric.buildActivity(SpaHome.class, i).setup().get();
		waitFor(() -> SpaHome.phonenumber != null);
		return spa;
	}

	/** Taps the home icon, then (when given) the chooser's item, and opens the screen started. */
	private static <T extends Activity> T tap(SpaHome spa, int icon, int item) throws Exception {
		// The icon tap either starts a screen directly or shows a chooser dialog first.
		spa.findViewById(icon).performClick();
		// item below zero means the icon opens its screen without a chooser. For example, ic4 with
		// -1 opens Specials, while ic3 with 0 picks the chooser's first entry.
		if (item >= 0) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return next(spa);
	}

	/** Waits until the list holds rows, then taps row n as a person would. */
	private static void row(AdapterView<?> list, int n) throws Exception {
		// Rows arrive asynchronously, so this waits until index n exists. For n = 1, at least two
		// rows must be loaded.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > n);
		ListAdapter a = (ListAdapter) list.getAdapter();
		// Builds a fresh view for the row through the adapter, so this works even before the list
		// has laid out any children.
		View v = a.getView(n, null, list);
		// A row view with its own click listener gets that click. Otherwise the list's item click
		// fires with position n and id n, as a real tap would.
		if (v.hasOnClickListeners()) v.performClick();
		else list.performItemClick(v, n, n);
	}

	/**
	 * Joins each row's visible text and ends each row with '|'. Two rows showing "Haircuts" and
	 * "Colour" give "Haircuts\n|Colour\n|". A list with no adapter gives "".
	 */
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
		// Hidden and gone views are skipped along with all their children, so expected strings
		// hold only what a person sees.
		if (v.getVisibility() != View.VISIBLE) return;
		// Each non-empty TextView adds its text and a newline, in depth-first child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) words(((android.view.ViewGroup) v).getChildAt(i), sb);
	}

	/**
	 * Returns "" when no dialog has appeared yet. This lets waitFor poll alert().equals(...)
	 * safely before the dialog opens.
	 */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : shadowOf(d).getMessage().toString();
	}

	@Test
	public void serviceMenuFromHome() throws Exception {
		SpaHome spa = home(new Intent());
		// The booking type is stored before the menu opens; the add-appointment step at the end of
		// this test expects the Reservation screen.
		Globals.savePreferences(spa, "booking_types", "request");
		Menu menu = tap(spa, R.id.ic3, 0);
		AdapterView<?> cats = menu.findViewById(R.id.listView1);
		waitFor(() -> cats.getAdapter() != null);
		// Categories are the rows of the first chooser entry's menu, in server order.
		assertEquals("Haircuts\n|Colour\n|", rows(cats));
		row(cats, 1);
		// The category click starts the subcategory screen asynchronously, so the test waits for
		// the started intent before taking it.
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		MenuSubCategory sub = next(menu);
		AdapterView<?> items = sub.findViewById(R.id.listview);
		String colour = "$70+\nSingle Process\nRoot touch-up or all-over colour.\n|$160+\nBalayage\nHand-painted highlights, toner included.\n|";
		assertEquals(colour, rows(items));
		// A second category's load, finishing while this screen is open, leaves its rows alone.
		row(cats, 0);
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		assertEquals(colour, rows(items));
		((EditText) sub.findViewById(R.id.editSearch)).setText("BALAY");
		assertEquals(1, items.getAdapter().getCount());
		View r = ((ListAdapter) items.getAdapter()).getView(0, null, items);
		// The arrow opens the row's page; the started intent carries the page address as its data.
		r.findViewById(R.id.arrowId).performClick();
		assertEquals(Globals.BASE_URL + "pages/161/colour_guide", shadowOf(sub).getNextStartedActivity().getData().toString());
		r.findViewById(R.id.shareservice).performClick();
		// The share tap starts a chooser whose EXTRA_INTENT is the actual send intent. Its text
		// holds the name, the description and a " Price : " line.
		Intent share = shadowOf(sub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Balayage\nHand-painted highlights, toner included.\n Price : $160+"));
		r.findViewById(R.id.addappt).performClick();
		// Adding an appointment shows a choice dialog; its first item starts Reservation with the
		// service name as an extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent req = shadowOf(sub).getNextStartedActivity();
		assertEquals(Reservation.class.getName(), req.getComponent().getClassName());
		assertEquals("Balayage", req.getStringExtra("service_name"));
	}

	@Test
	public void menuOfWomenAndItsSearch() throws Exception {
		SpaHome spa = home(new Intent());
		Menu menu = tap(spa, R.id.ic3, 1);
		// Picking the chooser's second entry sets the current menu to 2.
		assertEquals(2, Globals.currentMenuId);
		AdapterView<?> cats = menu.findViewById(R.id.listView1);
		// row() waits for the categories to load, so the rows assertion after it sees the full
		// list.
		row(cats, 1);
		assertEquals("Facials\n|Waxing\n|", rows(cats));
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		MenuSubCategory sub = next(menu);
		AdapterView<?> items = sub.findViewById(R.id.listview);
		EditText search = sub.findViewById(R.id.editSearch);
		search.setText("wax");
		assertEquals("$18\nEyebrow Wax\nShape and tidy.\n|$12\nLip Wax\n|", rows(items));
		// "wax brow" matches nothing, although "Eyebrow Wax" contains both words. The query is
		// therefore matched as one string, not word by word.
		search.setText("wax brow");
		assertEquals(0, items.getAdapter().getCount());
		// A query of only spaces shows both rows again, as an empty query does.
		search.setText("  ");
		assertEquals(2, items.getAdapter().getCount());
		// Rows without a file or link have no arrow.
		View r = ((ListAdapter) items.getAdapter()).getView(0, null, items);
		assertEquals(View.GONE, r.findViewById(R.id.arrowId).getVisibility());
	}

	@Test
	public void emptyAnswersSayNothingIsThere() throws Exception {
		at(161, 1, 2, 3);
		Globals.MENU_ID = 6004;
		Globals.refreshStaticVariables();
		SpaHome spa = home(new Intent());
		String[] expected = { "There are no menu currently. Please check back later.",
				"There are no specials currently. Please check back later.", "No events found.", "No images found." };
		// Each pair is {icon, chooser item}, with -1 for no chooser; the order follows the
		// expected messages above.
		int[][] taps = { { R.id.ic3, 0 }, { R.id.ic4, -1 }, { R.id.ic6, -1 }, { R.id.ic8, 0 } };
		for (int i = 0; i < taps.length; i++) {
			Globals.GALLERY_ID_1 = 2;
			Activity a = tap(spa, taps[i][0], taps[i][1]);
			String want = expected[i];
			// want is copied into a final local so the polling lambda can capture it.
			waitFor(() -> alert().equals(want));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Pressing OK on the empty-message dialog must also finish the screen behind it.
			waitFor(a::isFinishing);
		}
	}

	@Test
	public void specialWithPictureFromHome() throws Exception {
		SpaHome spa = home(new Intent());
		com.fenvarix.chrome.modules.Specials list = tap(spa, R.id.ic4, -1);
		AdapterView<?> lv = list.findViewById(R.id.listView1);
		// row() waits for the specials to load before the first row is tapped, so the list check
		// below sees all three entries.
		row(lv, 0);
		assertEquals("Spring Colour Event\n|Refer a Friend\n|Free Brow Tidy\n|", rows(lv));
		SpecialsImage sp = next(list);
		// The full picture address is IMAGE_UPLOAD followed by the image's path.
		String url = Globals.IMAGE_UPLOAD + "specials/spring_colour.png";
		assertTrue(text(sp).contains("Spring Colour Event\n20% off all colour services every Tuesday in April."));
		sp.findViewById(R.id.imageView01).performClick();
		// Tapping the picture starts the zoom screen and passes the address in the "image" extra.
		Intent zoom = shadowOf(sp).getNextStartedActivity();
		assertEquals(url, zoom.getStringExtra("image"));
		// The zoom screen is built with that intent to check that it sets up from it.
		Robolectric.buildActivity(com.fenvarix.chrome.cache.TouchImageViewActivity.class, zoom).setup();
		sp.findViewById(R.id.shareimage).performClick();
		// The share intent is started only after the picture has been fetched, so the test waits
		// for it.
		waitFor(() -> shadowOf(sp).peekNextStartedActivity() != null);
		Intent share = shadowOf(sp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text keeps the special's raw HTML. The description screen in the push test,
		// by contrast, shows the text with its tags rendered.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Spring Colour Event\n<p>20% off all colour services every <b>Tuesday</b> in April.</p>"));
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("special/image.jpg"));
	}

	@Test
	public void pushOpensSpecialsAndATextSpecialShowsItsHtml() throws Exception {
		at(648, 7347, 7350, 7356);
		// An intent with type "2" and a message, as a notification would deliver, makes the home
		// screen open Specials by itself; no icon is tapped.
		SpaHome spa = home(new Intent().putExtra("type", "2").putExtra("message", "New special"));
		com.fenvarix.chrome.modules.Specials list = next(spa);
		row(list.findViewById(R.id.listView1), 1);
		SpecialsDesc d = next(list);
		assertTrue(text(d).contains("Pedicure Pair\nTwo spa pedicures for $80."));
		// The description is rendered from HTML, so no tag appears in the shown text.
		assertFalse(text(d).contains("<p>"));
		d.findViewById(R.id.shareimage).performClick();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text begins with the location's name followed by " special!".
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Example Studio - South special!\n\nPedicure Pair"));
	}

	@Test
	public void galleryAndStaffPortfolioFromHome() throws Exception {
		SpaHome spa = home(new Intent());
		// The gallery chooser's second entry is picked.
		Gallery g = tap(spa, R.id.ic8, 1);
		AdapterView<?> grid = g.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals("Honey balayage\n|Copper\n|", rows(grid));
		assertTrue(text(g).contains("New Styles"));
		row(grid, 1);
		GalleryUrlActivity p = next(g);
		assertTrue(text(p).contains("Copper\nAll-over copper.\n"));
		// Copper is the last of the two pictures, so "next" is disabled; "previous" steps back to
		// the first.
		assertFalse(p.findViewById(R.id.next).isEnabled());
		p.findViewById(R.id.previous).performClick();
		assertTrue(text(p).contains("Honey balayage\nWarm hand-painted ends.\n"));
		// The staff list opens straight from its icon; the first member's portfolio then fills
		// GalleryUrlActivity.items.
		Staff2List team = tap(spa, R.id.ic2, -1);
		row(team.findViewById(R.id.listView1), 0);
		Staff2 anna = next(team);
		anna.findViewById(R.id.portfolio).performClick();
		next(anna);
		// items is static. After the portfolio opens it holds three picture addresses, and the
		// third ends in the expected file.
		assertEquals(3, GalleryUrlActivity.items.size());
		assertTrue(GalleryUrlActivity.items.get(2).endsWith("images/anna_work_3.png"));
	}

	@Test
	public void otherLocationOpensItsFirstGalleryWithoutChoosing() throws Exception {
		// With these ids the gallery icon opens its gallery with no chooser, so tap() is given -1.
		at(648, 7347, 2953, 7356);
		SpaHome spa = home(new Intent());
		Gallery g = tap(spa, R.id.ic8, -1);
		AdapterView<?> grid = g.findViewById(R.id.gridview);
		row(grid, 0);
		assertEquals("Open day\n|", rows(grid));
		GalleryUrlActivity p = next(g);
		// The gallery has one picture, so both "previous" and "next" are disabled.
		assertFalse(p.findViewById(R.id.previous).isEnabled() || p.findViewById(R.id.next).isEnabled());
	}

	@Test
	public void eventsFromHome() throws Exception {
		SpaHome spa = home(new Intent());
		EventsList ev = tap(spa, R.id.ic6, -1);
		AdapterView<?> lv = ev.findViewById(R.id.listView1);
		// Events load asynchronously; the check runs once at least one row is there.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		// Each event row shows its title, its date and its description, in that order.
		assertEquals("Bridal Open House\n06/14/2025\nTrial updos and makeup, drinks on us.\n|"
				+ "Men's Grooming Night\n07/10/2025\nBeard trims and a whisky tasting.\n|", rows(lv));
	}

	@Test
	public void videoPlaysFromTheList() throws Exception {
		// The video list is built directly rather than reached from the home screen.
		Videos v = Robolectric.buildActivity(Videos.class).setup().get();
		AdapterView<?> lv = v.findViewById(R.id.video_list);
		row(lv, 1);
		assertEquals("Five-minute blowout\n|Caring for balayage\n|", rows(lv));
		VideoViewActivity play = next(v);
		assertTrue(text(play).contains("Caring for balayage"));
		VideoView vv = play.findViewById(R.id.video_view);
		// The player is given BASE_URL followed by the video's path.
		assertEquals(Globals.BASE_URL + "videos/balayage_care.mp4", shadowOf(vv).getVideoURIString());
	}

	@Test
	public void feedbackIsSentThroughTheSuggestionsForm() throws Exception {
		SpaHome spa = home(new Intent());
		spa.feedback();
		ContactForm f = next(spa);
		// Contact records for salon 161 are counted first, so the check below works whatever
		// earlier tests have stored.
		int before = SalonServer.start(SalonTestRunner.PORT).records("contact", 161).size();
		// The first address has no dot after the "@" part, so the form rejects it with a toast.
		String[] in = { "Ada", "ada@example", "5551234", "Music", "Softer music, please" };
		int[] ids = { R.id.name, R.id.email, R.id.phone, R.id.subject, R.id.message };
		for (int i = 0; i < ids.length; i++) ((EditText) f.findViewById(ids[i])).setText(in[i]);
		f.findViewById(R.id.send).performClick();
		assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.email)).setText("ada@example.com");
		f.findViewById(R.id.send).performClick();
		waitFor(() -> alert().equals("Your message has been sent successfully."));
		List<Map<String, String>> recs = SalonServer.start(SalonTestRunner.PORT).records("contact", 161);
		assertEquals(before + 1, recs.size());
		// The new record is the one at index before, after all the existing records.
		assertEquals("Softer music, please", recs.get(before).get("message"));
	}

	/** The phone's media store: picked pictures (content://pics/n?file=..), the scanner, inserted images. */
	public static class Pics extends android.content.ContentProvider {
		/**
		 * Holds the argument of the last call(). add() reads it to know where the camera photo
		 * must be written.
		 */
		static String scanned;
		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(p);
			c.addRow(new Object[] { p[0].equals("_data") ? u.getQueryParameter("file") : "0" });
			return c;
		}
		/**
		 * Stores the argument and answers with one fixed media uri under EXTRA_STREAM.
		 */
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			scanned = arg;
			android.os.Bundle b = new android.os.Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
			return b;
		}
		public android.os.ParcelFileDescriptor openFile(android.net.Uri u, String mode) throws java.io.FileNotFoundException {
			// The uri's last segment picks a file in the cache directory: …/media/1 opens
			// cacheDir/media1.
			java.io.File f = new java.io.File(getContext().getCacheDir(), "media" + u.getLastPathSegment());
			return android.os.ParcelFileDescriptor.open(f, android.os.ParcelFileDescriptor.parseMode(mode));
		}
		public String getType(android.net.Uri u) { return "image/jpeg"; }
		/**
		 * Appends System.nanoTime() to the uri, so each insert gets its own address.
		 */
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return android.net.Uri.withAppendedPath(u, "" + System.nanoTime()); }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** A photo as the camera or gallery leaves it. */
	static void photo(java.io.File f, int color) throws Exception {
		// Creates the folder first, since the camera path from call() may point into a folder that
		// does not exist yet.
		f.getParentFile().mkdirs();
		// A 640 x 960 picture, wider than the screen. The album test later expects it stored at
		// half width, which is 320.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(640, 960, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static {
		// As on Android, URL.getContent() of a picture gives its bytes (the JVM would give an AWT image).
		try {
			// The factory can be set only once per JVM, and a second call throws an Error. The
			// empty catch lets this class load again when another class has already set it.
			java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
				public Object getContent(java.net.URLConnection c) throws java.io.IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	private static View cell(ListView lv, int row, int id) {
		// Builds a fresh view of the row and finds the child with the given id in it.
		return lv.getAdapter().getView(row, null, lv).findViewById(id);
	}

	/** Taps a slot of the top row, picks camera (0) or gallery (1) and answers with a photo. */
	private static void add(ImageAlbum album, int id, int source, int color) throws Exception {
		// Row 0 is the open top row that new pictures go into.
		cell((ListView) album.findViewById(R.id.imageAlbum_lv), 0, id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		// The camera or picker intent the album started; it is answered below through
		// receiveResult.
		Intent asked = shadowOf(album).getNextStartedActivity();
		java.io.File f = new java.io.File(album.getCacheDir(), "picked" + color + ".jpg");
		Intent answer = new Intent();
		if (source == 0) f = new java.io.File(Pics.scanned);
		else answer.setData(android.net.Uri.parse("content://pics/1?file=" + f.getPath()));
		// The file is written before the result arrives, so the album finds the picture when it
		// handles it.
		photo(f, color);
		shadowOf(album).receiveResult(asked, Activity.RESULT_OK, answer);
	}

	@Test
	public void beforeAndAfterAlbumKeepsAPairAndSharesIt() throws Exception {
		// "pics" serves the picked pictures and "media" serves the media store's scan and insert
		// calls; the camera path needs both.
		Robolectric.buildContentProvider(Pics.class).create("pics");
		Robolectric.buildContentProvider(Pics.class).create("media");
		SpaHome spa = home(new Intent());
		ImageAlbum album = tap(spa, R.id.beforeafter, -1);
		add(album, R.id.before_iv, 0, 0xFF3366CC);
		add(album, R.id.after_iv, 1, 0xFFCC6633);
		// A new album screen reads the saved list: the open top row plus the finished pair, which
		// is at index 1.
		ImageAlbum again = Robolectric.buildActivity(ImageAlbum.class).setup().get();
		ListView lv = again.findViewById(R.id.imageAlbum_lv);
		assertEquals(2, lv.getAdapter().getCount());
		ImageInfo pair = ImageAlbum.imageList.get(1);
		assertTrue(pair.getBefore_name().startsWith("Before_Image") && pair.getAfter_name().startsWith("After_Image"));
		// A photo twice the screen's size (320 x 470 here) is kept at half size.
		assertEquals(320, android.graphics.BitmapFactory.decodeFile(new com.fenvarix.chrome.imagegallery.FileCache(again).getFile(pair.getBefore_name()).getPath()).getWidth());
		cell(lv, 1, R.id.after_iv).performClick();
		ImageMatch match = next(again);
		ImageView shown = match.findViewById(R.id.mAfter_iv);
		waitFor(() -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		// The after colour 0xFFCC6633 has red 0xCC and blue 0x33. The bounds 0xB0 and 0x60 leave
		// room for JPEG loss.
		int px = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(30, 60);
		assertTrue(android.graphics.Color.red(px) > 0xB0 && android.graphics.Color.blue(px) < 0x60);
		match.findViewById(R.id.share).performClick();
		Intent send = shadowOf(match).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// Both pictures of the pair are shared in one multiple-item send.
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		// Share before a picture is in the file cache says so and sends nothing.
		ImageMatch early = Robolectric.buildActivity(ImageMatch.class, new Intent().putExtra("berfore", pair.getBefore_name()).putExtra("after", "After_Image_loading")).setup().get();
		// "After_Image_loading" names no file in the cache, so sharing cannot find the after
		// picture.
		early.findViewById(R.id.share).performClick();
		assertEquals(null, shadowOf(early).getNextStartedActivity());
		assertEquals("Could not load the picture", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumDeletesAPhotoOrARowAndSaysWhenAPickIsNoPicture() throws Exception {
		Robolectric.buildContentProvider(Pics.class).create("pics");
		ImageAlbum album = Robolectric.buildActivity(ImageAlbum.class).setup().get();
		add(album, R.id.before_iv, 1, 0xFF3366CC);
		add(album, R.id.after_iv, 1, 0xFFCC6633);
		// The third pick fills the top row's before slot again, and the before_ib tap below clears
		// it.
		add(album, R.id.before_iv, 1, 0xFF33CC66);
		ListView lv = album.findViewById(R.id.imageAlbum_lv);
		cell(lv, 0, R.id.before_ib).performClick();
		assertEquals("", ImageAlbum.imageList.get(0).getBefore_name());
		// A long press on the open top row deletes nothing; on a pair it asks, then removes it.
		cell(lv, 0, R.id.before_iv).performLongClick();
		assertEquals(2, ImageAlbum.imageList.size());
		cell(lv, 1, R.id.before_iv).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The removal runs as posted work, so the main looper is idled before the list size is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ImageAlbum.imageList.size());
		// With its only pair removed, the stored list is saved as an empty string.
		assertEquals("", album.getSharedPreferences(ImageAlbum.SHARED_PREF, 0).getString("IMAGE_SHARED_PREF", "?"));
		// A picked file that is no picture leaves the slot empty and says so.
		cell(lv, 0, R.id.after_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		java.io.File notes = new java.io.File(album.getCacheDir(), "notes.txt");
		// A text file is given to the picker so the decode fails.
		java.nio.file.Files.write(notes.toPath(), "not a picture".getBytes());
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://pics/2?file=" + notes.getPath())));
		assertEquals("", ImageAlbum.imageList.get(0).getAfter_name());
		assertEquals("Could not load the picture", ShadowToast.getTextOfLatestToast());
		// When no file can be made for a camera photo (a file stands where its folder goes), it says so
		// and the camera is not opened.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
		new java.io.File(dir, album.getString(R.string.app_name)).createNewFile();
		cell(lv, 0, R.id.after_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(null, shadowOf(album).getNextStartedActivity());
		// Two toasts in all: the earlier no-picture message and this one.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
