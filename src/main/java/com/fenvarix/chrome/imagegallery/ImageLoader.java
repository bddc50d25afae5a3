package com.fenvarix.chrome.imagegallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenvarix.chrome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a picture kept in the FileCache in an ImageView, decoded off the UI thread and downsampled
 * to about the screen width. A key that is an http(s) URL is downloaded into the FileCache first.
 */
public class ImageLoader {

	private FileCache fileCache;
	private int requiredSize;
	/**
	 * The key each view was last asked to show, so a slow load does not overwrite a newer one.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
		// The screen width in pixels is the smallest width or height that decodeFile keeps.
		requiredSize = context.getResources().getDisplayMetrics().widthPixels;
	}

	public void DisplayImage(String key, Activity activity, ImageView imageView) {
		// Recorded before the load starts, so onPostExecute can drop a result for a key this view
		// no longer shows.
		imageViews.put(imageView, key);
		// The loading icon stays when the load gives null.
		imageView.setImageResource(R.drawable.loading_icon);
		new PhotoLoader(key, imageView).execute();
	}

	private Bitmap getBitmap(String key) {
		File f = fileCache.getFile(key);
		// Only keys starting with "http" are fetched; any other key with no file gives null from
		// decodeFile.
		if (!f.exists() && key.startsWith("http")) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(key).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(f);
				byte[] bytes = new byte[1024];
				int count;
				while ((count = is.read(bytes, 0, 1024)) != -1) {
					os.write(bytes, 0, count);
				}
				os.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A partial download is removed so the next call fetches it again rather than
				// decoding a cut-off file.
				f.delete();
				return null;
			}
		}
		return decodeFile(f);
	}

	/**
	 * Reads the size first, then decodes with the largest power of two sample size that keeps the
	 * picture at least requiredSize wide or high.
	 */
	private Bitmap decodeFile(File f) {
		if (!f.exists())
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// Example: a 4000x3000 picture with requiredSize 1080 halves once to 2000x1500; 1000x750
		// would be too small, so scale is 2.
		while (width_tmp / 2 >= requiredSize && height_tmp / 2 >= requiredSize) {
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
	}

	/**
	 * A new task runs for every request; an earlier task for the same view is not cancelled, only
	 * ignored when it finishes.
	 */
	class PhotoLoader extends AsyncTask<Void, Void, Bitmap> {
		String key;
		ImageView imageView;

		PhotoLoader(String key, ImageView imageView) {
			this.key = key;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return getBitmap(key);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null && key.equals(imageViews.get(imageView))) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
