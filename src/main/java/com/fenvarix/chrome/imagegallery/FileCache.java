package com.fenvarix.chrome.imagegallery;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the album's pictures, and pictures downloaded by ImageLoader, in a folder of the app's own
 * storage. It is not the cache directory, because the album pictures are the user's own photos
 * and must not be cleared by the system. A name (or URL) always maps to the same file.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		// mkdirs runs only when the folder is missing, so later constructions reuse the same
		// folder and its files.
		cacheDir = new File(context.getFilesDir(), "images");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * The file kept under this name; it exists only once saveImageFile (or a download) wrote it.
	 */
	public File getFile(String name) {
		// The hash keeps URLs, which hold slashes, usable as file names.
		String filename = String.valueOf(name.hashCode());
		// Two names with equal hashCode values map to the same file.
		return new File(cacheDir, filename);
	}

	/**
	 * Writes the bitmap as a JPEG to the file that getFile(name) gives.
	 */
	public void saveImageFile(Bitmap bmp, String name) {
		try {
			// An existing file is overwritten. Any failure is only printed, so callers get no sign
			// that nothing was saved.
			FileOutputStream out = new FileOutputStream(getFile(name));
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the file kept under this name. An empty name or a name with no file does nothing.
	 */
	public void deleteFile(String name) {
		if (name == null || name.length() == 0)
			return;
		File f = getFile(name);
		if (f.exists())
			f.delete();
	}
}
