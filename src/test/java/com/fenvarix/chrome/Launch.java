package com.fenvarix.chrome;

import static com.fenvarix.chrome.Screens.next;
import static com.fenvarix.chrome.Screens.text;
import static com.fenvarix.chrome.Screens.waitFor;

import com.fenvarix.chrome.home.MultiSalonHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program (README): the salon server stand-in and the launcher activity, prints what each
 * screen shows and saves it as a PNG in target/. -Dlocation=0|1 picks the location tapped.
 */
@RunWith(SalonTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		final MultiSalonHome home = Robolectric.buildActivity(MultiSalonHome.class).setup().get();
		// The location buttons are not there right after setup, so wait for them before saving the
		// picture or tapping.
		waitFor(() -> home.findViewById(R.id.imageButton0) != null);
		show(home, "target/chooser.png");
		// Any number other than 0 taps the second location; a value that is no number makes
		// parseInt throw.
		int which = Integer.parseInt(System.getProperty("location", "0"));
		home.findViewById(which == 0 ? R.id.imageButton0 : R.id.imageButton1).performClick();
		final SpaHome spa = next(home);
		// The home screen counts as loaded once phonenumber turns non-null.
		waitFor(() -> SpaHome.phonenumber != null);
		show(spa, "target/home.png");
	}

	private static void show(android.app.Activity a, String png) throws Exception {
		System.out.println("=== " + a.getClass().getSimpleName() + " shows:\n" + text(a));
		Screens.png(a, png);
		System.out.println("(saved " + png + ")");
	}
}
