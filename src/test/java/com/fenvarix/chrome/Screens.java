package com.fenvarix.chrome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** What a person sees and does: wait for the app's background work, read the screen, follow intents. */
public final class Screens {
	private Screens() {}

	/** Runs the main looper until the condition holds (the app's AsyncTasks talk to the real server). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs the callbacks that finished background work posted to the main
			// thread, so the condition sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			// The deadline is checked only after the condition, so a condition that became true on
			// the last pass still succeeds.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			// The pause lets the app's background threads make progress between checks.
			Thread.sleep(20);
		}
	}

	/** Every visible text on the activity's window, one per line. */
	public static String text(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE hides its whole subtree, so GONE and INVISIBLE children add
		// nothing.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty TextViews add no blank line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	/** Starts the activity that {@code from} started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// Reading the started intent consumes it, so each start can be followed once; a second
		// call fails unless another activity was started.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) throw new AssertionError("no activity started from " + from);
		// The cast is unchecked: a T that does not match the started class fails where the caller
		// assigns the result.
		Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Saves what the window shows as a PNG. */
	public static void png(Activity a, String file) throws Exception {
		View root = a.getWindow().getDecorView();
		// Lays the window out at a fixed 1080×1920, so images are the same size on every run.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
