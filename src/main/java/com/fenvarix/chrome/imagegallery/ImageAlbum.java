/*
 * Manages an album of before/after image pairs, shown as two-column list rows. onCreate rebuilds
 * the static imageList from one preference string, and ImageAlbumAdapter.refresh keeps an empty or
 * partly filled row at index 0 for new images, then writes the non-empty rows back to preferences.
 * Taps on a row open the comparison screen, start a camera or gallery pick, or clear one image.
 * Picks come back through onActivityResult, which decodes a downsampled, rotated bitmap, saves it
 * through FileCache under a generated name and stores that name in the touched row. The static
 * fields selectedCellPos, isBeforeImg, mImageCaptureUri and mCurrentPhotoPath carry state from the
 * click to the result, so they must hold the right values before the decode runs.
 */
package com.fenvarix.chrome.imagegallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.webview.WebviewLoad;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ImageAlbum extends Activity {

	/**
	 * Absolute path of the file handed to the camera; getDrawableImage reads it after capture to
	 * find the EXIF rotation, so it must survive the trip to the camera activity.
	 */
	private static String mCurrentPhotoPath = null;
	private static final String CAMERA_DIR = "/dcim/";
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	/**
	 * Name of the preference file used by both savePreferences and loadPreferences.
	 */
	public static final String SHARED_PREF = "ImageAlbum";
	private static final String IMAGE_SHARED_PREF = "IMAGE_SHARED_PREF";
	/**
	 * Marker that getView substitutes for an empty slot on the top row, so that slot shows a
	 * placeholder icon instead of loading a file.
	 */
	private static final String defaultImg = "default";
	/**
	 * The saved album string joins rows with spliterData and the two names of a row with
	 * spliterImage, e.g. aSIMAGEbSDATAcSIMAGEd holds two rows. Image names must not contain either
	 * token, and because String.split takes a regular expression, the tokens must stay free of
	 * regex metacharacters.
	 */
	private static final String spliterData = "SDATA";
	private static final String spliterImage = "SIMAGE";

	private Context context;
	private ListView listView;
	private ImageAlbumAdapter adapter;

	/**
	 * Album rows, newest first; index 0 is the row that receives new images. It is static, so the
	 * listeners, the result handler and the adapter all work on one list.
	 */
	public static ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();

	/**
	 * Row last touched, set by the adapter's listeners and read later by the dialogs and by
	 * onActivityResult; it is -1 until a row is touched.
	 */
	public static int selectedCellPos = -1;

	/**
	 * Camera output file URI, or the picked content URI for gallery picks; getDrawableImage reads
	 * its orientation from this field.
	 */
	private static Uri mImageCaptureUri;
	private FileCache fileCache = null;

	/**
	 * Column the next add or remove applies to; true means the left (before) column.
	 */
	public static boolean isBeforeImg = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_album);
		context = this;
		fileCache = new FileCache(context);

		// loadPreferences returns an empty string when nothing was saved, and that falls through
		// to an empty list.
		String shared_str = loadPreferences(context, IMAGE_SHARED_PREF);

		if (shared_str != null && shared_str.length() > 0) {
			imageList = new ArrayList<ImageInfo>();
			// split drops trailing empty pieces, so a row saved with only a before name yields one
			// piece and after stays empty, while a row with only an after name keeps a leading
			// empty piece and is still read correctly.
			String[] imgDatas = shared_str.split(spliterData);
			if (imgDatas != null && imgDatas.length > 0) {
				for (String imgData : imgDatas) {
					String before = "", after = "";
					String[] imgNames = imgData.split(spliterImage);
					if (imgNames != null && imgNames.length > 0) {
						for (int i = 0; i < imgNames.length; i++) {
							String name = imgNames[i];
							if (i == 0) {
								before = name;
							} else if (i == 1) {
								after = name;
							}
						}
					}
					imageList.add(new ImageInfo(before, after));
				}
			}
		} else {
			imageList = new ArrayList<ImageInfo>();
		}
		listView = (ListView) findViewById(R.id.imageAlbum_lv);
		adapter = new ImageAlbumAdapter(context);
		listView.setAdapter(adapter);
		// refresh adds the empty top row when it is needed and re-saves the list, so it must run
		// after imageList has been rebuilt.
		adapter.refresh();

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String alertMsg = "Left column shows your before image, and the right column shows the after image.\nDelete:\nYou must long press a row to delete a before and after image.\nCompare:\nTouch a row to compare your images\nShare:\nTouch a row and click the bottom share button to email your before and after image.";
		alert.setMessage(alertMsg);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();

	}

	/**
	 * Opens WebviewLoad, passing the page title and URL as the "title" and "url" extras.
	 */
	public static void loadUrlInWebView(Context context, String title, String url) {
		Intent intent = new Intent(context, WebviewLoad.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	/**
	 * commit writes synchronously, so the value is on disk before the method returns.
	 */
	public static void savePreferences(Context mContext, String key, String value) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * The context must be an Activity because of the cast. Returns an empty string when the key is
	 * missing or the read throws.
	 */
	public static String loadPreferences(Context mContext, String key) {
		SharedPreferences sharedPreferences = ((Activity) mContext).getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		String val = "";
		try {
			val = sharedPreferences.getString(key, "");
		} catch (Exception e) {
		}
		return val;
	}

	/**
	 * Sends the row's names under the keys "berfore" and "after"; ImageMatch must read them with
	 * these same keys.
	 */
	private void showMatchImage() {
		ImageInfo imageInfo = imageList.get(selectedCellPos);
		Intent intent = new Intent(this, ImageMatch.class);
		intent.putExtra("berfore", imageInfo.getBefore_name());
		intent.putExtra("after", imageInfo.getAfter_name());
		startActivity(intent);
	}

	/**
	 * True only for rows other than the top row that hold at least one image name. Those rows open
	 * the comparison screen, while the top row stays editable.
	 */
	private boolean isMatchImg() {
		boolean isShow = false;
		if (selectedCellPos != 0) {
			ImageInfo imageInfo = imageList.get(selectedCellPos);
			if (imageInfo.getBefore_name() != null && imageInfo.getBefore_name().length() > 0 || imageInfo.getAfter_name() != null && imageInfo.getAfter_name().length() > 0) {
				isShow = true;
			}
		}
		return isShow;
	}

	/**
	 * Only non-top rows that have an image can be deleted, and only after the user confirms.
	 */
	private void removeCell() {
		if (selectedCellPos != 0) {
			if (isMatchImg()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Delete");
				builder.setMessage("Are you sure you want to remove this image?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ImageInfo imageInfo = imageList.get(selectedCellPos);
						// Both cached files are deleted before the row is dropped, and refresh
						// then saves the shorter list.
						fileCache.deleteFile(imageInfo.getBefore_name());
						fileCache.deleteFile(imageInfo.getAfter_name());
						imageList.remove(selectedCellPos);
						adapter.refresh();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setCancelable(true);
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
		}
	}

	/**
	 * Clears one side of the selected row. refresh may then drop the empty top row: clearing the
	 * after image of row 1 while row 0 is empty makes row 1 the new top row.
	 */
	private void removeImage() {
		ImageInfo imageInfo = imageList.get(selectedCellPos);
		if (isBeforeImg) {
			fileCache.deleteFile(imageInfo.getBefore_name());
			imageInfo.setBefore_name("");
		} else {
			fileCache.deleteFile(imageInfo.getAfter_name());
			imageInfo.setAfter_name("");
		}
		adapter.refresh();
	}

	private void addImage() {
		final String[] items = new String[] { "Take from camera", "Select from gallery" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Image");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// This asks the camera activity for portrait orientation; camera apps that
					// ignore the extra are unaffected.
					intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// The file is created first so the camera writes its full-size output there
					// through EXTRA_OUTPUT. If creation fails, the camera is not launched.
					File f = null;
					try {
						f = setUpPhotoFile();
						mCurrentPhotoPath = f.getAbsolutePath();
					} catch (IOException e1) {
						e1.printStackTrace();
						f = null;
						mCurrentPhotoPath = null;
						Toast.makeText(context, "Could not load the picture", Toast.LENGTH_LONG).show();
						return;
					}
					mImageCaptureUri = Uri.fromFile(f);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					try {
						intent.putExtra("return-data", true);
						startActivityForResult(intent, PICK_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (item == 1) {
					// The chosen image comes back as the result's data URI, which onActivityResult
					// reads.
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_PICK);
					startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick returns without a message.
		if (resultCode != RESULT_OK) {
			return;
		}
		Drawable drawable = null;
		switch (requestCode) {
		case PICK_FROM_CAMERA:
	
			// The camera result intent is not read; the image is loaded from the file behind
			// mImageCaptureUri.
			if (resultCode == RESULT_OK && mImageCaptureUri != null) {
				drawable = getDrawableImage(this, mImageCaptureUri.toString(), true);
			}
			break;
		case PICK_FROM_FILE:
			if (resultCode == RESULT_OK) {
				// mImageCaptureUri is replaced by the picked content URI because the decode step
				// reads the gallery orientation from this field.
				mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					drawable = getDrawableImage(this, mImageCaptureUri);
				}
			}
		}
		if (drawable != null) {
			// The name is "Before_Image" or "After_Image" followed by a yyyyMMdd_HHmmss timestamp.
			String imgName = getRandomFileName();

			if (isBeforeImg == true) {
				imgName = "Before_Image" + imgName;
			} else {
				imgName = "After_Image" + imgName;
			}

			// The cast holds because getDrawableImage returns only BitmapDrawable instances or
			// null.
			Bitmap btm = ((BitmapDrawable) drawable).getBitmap();
			fileCache.saveImageFile(btm, imgName);

			// The image goes into the row and column chosen by the click that launched the picker.
			ImageInfo imageInfo = imageList.get(selectedCellPos);
			if (isBeforeImg) {
				imageInfo.setBefore_name(imgName);
			} else {
				imageInfo.setAfter_name(imgName);
			}
			adapter.refresh();

		} else {
			Toast.makeText(this, "Could not load the picture", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes in two passes: first it reads only the image bounds to choose a sample size against
	 * the screen, then it decodes the pixels at that size and rotates them by the camera EXIF
	 * angle or the gallery orientation column. Any failure, including running out of memory, gives
	 * null.
	 */
	public static Drawable getDrawableImage(Context context, String path, boolean isCamera) {

		Drawable drawable = null;

		try {
			if (path != null && path.length() != 0) {
				InputStream content = (InputStream) new URL(path).getContent();
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(content, null, options);
				content.close();
				int width_tmp = options.outWidth, height_tmp = options.outHeight;

				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				// Integer ratios: a 4000x3000 image on a 1080x1920 display gives widthRatio 3 and
				// heightRatio 1, so sampleSize is 3; images no larger than twice the screen in
				// either side keep size 1. The decoder may round the sample size down to a power
				// of two.
				int heightRatio = height_tmp / display.getHeight();
				int widthRatio = width_tmp / display.getWidth();
				int sampleSize = 1;
				if (heightRatio > 1 || widthRatio > 1) {
					if (heightRatio > widthRatio)
						sampleSize = heightRatio;
					else
						sampleSize = widthRatio;
				}

				BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
				sampleOptions.inSampleSize = sampleSize;
				// The stream is opened again because the bounds-only pass has already consumed the
				// first one.
				content = (InputStream) new URL(path).getContent();
				Bitmap bitmap = BitmapFactory.decodeStream(content, null, sampleOptions);
				content.close();

				int w = bitmap.getWidth();
				int h = bitmap.getHeight();

				Matrix mat = new Matrix();
				if (isCamera) {
					// mCurrentPhotoPath must still name the file the camera wrote, or the rotation
					// falls back to 0.
					mat.postRotate(getFileOrientation(mCurrentPhotoPath));
				} else {
					mat.postRotate(getGalleryOrientation(context, mImageCaptureUri));
				}

				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mat, true);
				drawable = new BitmapDrawable(bitmap);
			}
		} catch (Exception | OutOfMemoryError e) {
			drawable = null;
		}

		return drawable;
	}

	/**
	 * Also records the file path in mCurrentPhotoPath for the later EXIF lookup.
	 */
	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();

		return f;
	}

	/**
	 * Uses the public Pictures folder, or dcim on older releases, with the app name as subfolder.
	 * Returns null when storage is not mounted or the folder cannot be created.
	 */
	private File getAlbumDir() {
		File storageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAlbumName());
			} else {
				storageDir = new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + getAlbumName());
			}
			if (storageDir != null) {
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}
		}
		return storageDir;
	}

	private String getAlbumName() {
		return context.getString(R.string.app_name);
	}

	/**
	 * createTempFile adds a unique part between the IMG_timestamp_ prefix and the .jpg suffix;
	 * with a null folder, java.io.File uses its default temporary directory.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
	}

	public static Drawable getDrawableImage(Context context, Uri uri) {

		Drawable drawableImage = null;

		try {
			Activity activity = ((Activity) context);
			String[] projection = { MediaStore.Images.Media.DATA };

			Cursor cursor = activity.managedQuery(uri, projection, null, null, null);

			activity.startManagingCursor(cursor);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				// Only the first row of the query result is used.
				cursor.moveToFirst();

				String path = cursor.getString(column_index);
				drawableImage = getDrawableImage(context, "file://" + path, false);

			}
		} catch (Exception e) {
			e.printStackTrace();
			drawableImage = null;
		}

		return drawableImage;
	}

	/**
	 * The name has one-second resolution, following the pattern yyyyMMdd_HHmmss.
	 */
	private String getRandomFileName() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

		return sdf.format(new Date());
	}

	/**
	 * Adapter over the static imageList; each row shows the before image on the left and the after
	 * image on the right.
	 */
	public class ImageAlbumAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;

		private ImageLoader beforeImgLoader;
		private ImageLoader afterImgLoader;

		public ImageAlbumAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		/**
		 * Works on the reversed list, so the top row is last. With the list [empty, A
		 * before-only], the reversed list is [A, empty]; A has no after image, so the empty row is
		 * removed and A becomes the top row. If the last row then has both names, a new empty row
		 * is appended, and it becomes index 0 after reversing back.
		 */
		public void refresh() {
			Collections.reverse(imageList);
			int len = imageList.size();
			if (len > 0) {
				// True only when the list has at least two rows.
				if (len - 2 != -1) {
					ImageInfo oldData = imageList.get(len - 2);
					if (oldData.getAfter_name() == null || oldData.getAfter_name().length() == 0) {
						imageList.remove(len - 1);
					}
				}

				len = imageList.size();
				if (len > 0) {
					ImageInfo imageInfo = imageList.get(len - 1);
					if ((imageInfo.getBefore_name() != null && imageInfo.getBefore_name().length() > 0) && (imageInfo.getAfter_name() != null && imageInfo.getAfter_name().length() > 0)) {
						ImageInfo data = new ImageInfo("", "");
						imageList.add(data);
					}
				}
			} else {
				ImageInfo data = new ImageInfo("", "");
				imageList.add(data);
			}
			Collections.reverse(imageList);

			ArrayList<ImageInfo> arrList = new ArrayList<ImageInfo>();
			// The saved value is cleared first, so it stays empty when no row holds an image;
			// fully empty rows are never saved.
			ImageAlbum.savePreferences(context, IMAGE_SHARED_PREF, "");
			for (ImageInfo imageInfo : imageList) {
				if ((imageInfo.getBefore_name() != null && imageInfo.getBefore_name().length() > 0) || (imageInfo.getAfter_name() != null && imageInfo.getAfter_name().length() > 0)) {
					arrList.add(imageInfo);
				}
			}
			if (arrList.size() > 0) {
				saveStandardUserDefaults(arrList);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The count includes the empty top row.
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reads the row index from the tag that getView puts on the clicked view's grandparent.
		 */
		private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				View pView = (View) v.getParent().getParent();
				selectedCellPos = (Integer) pView.getTag();
				if (selectedCellPos <= imageList.size()) {
					removeCell();
				}
				return false;
			}
		};

		/**
		 * Image taps either compare (non-top rows with images) or add an image to an empty slot;
		 * the delete buttons clear one side. Each case sets isBeforeImg first, because removeImage
		 * and the later result handler read it.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View pView = ((View) v.getParent().getParent());
				selectedCellPos = (Integer) pView.getTag();
				if (selectedCellPos <= imageList.size()) {
					switch (v.getId()) {
					case R.id.before_iv:
						isBeforeImg = true;
						if (isMatchImg()) {
							showMatchImage();
						} else {
							String berfore = imageList.get(selectedCellPos).getBefore_name();
							if (berfore == null || berfore.length() == 0) {
								addImage();
							}
						}
						break;
					case R.id.after_iv:
						isBeforeImg = false;
						if (isMatchImg()) {
							showMatchImage();
						} else {
							String after = imageList.get(selectedCellPos).getAfter_name();
							if (after == null || after.length() == 0) {
								addImage();
							}
						}
						break;
					case R.id.before_ib:
						isBeforeImg = true;
						removeImage();
						break;
					case R.id.after_ib:
						isBeforeImg = false;
						removeImage();
						break;
					}
				}
			}
		};

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// New loaders and a freshly inflated view are made on every call, and convertView is
			// not reused.
			beforeImgLoader = new ImageLoader(context);
			afterImgLoader = new ImageLoader(context);

			View view = mInflater.inflate(R.layout.image_album_cell, null);

			ViewHolder holder = new ViewHolder();
			holder.imageAlbumCellLayout = (LinearLayout) view.findViewById(R.id.imageAlbumCellLayout);
			holder.before_ib = (ImageButton) view.findViewById(R.id.before_ib);
			holder.after_ib = (ImageButton) view.findViewById(R.id.after_ib);
			holder.before_iv = (ImageView) view.findViewById(R.id.before_iv);
			holder.after_iv = (ImageView) view.findViewById(R.id.after_iv);

			// The listeners look for this position on the clicked view's grandparent.
			holder.imageAlbumCellLayout.setTag(position);

			holder.before_iv.setOnLongClickListener(onLongClickListener);
			holder.after_iv.setOnLongClickListener(onLongClickListener);
			holder.before_iv.setOnClickListener(onClickListener);
			holder.after_iv.setOnClickListener(onClickListener);

			ImageInfo imageInfo = imageList.get(position);

			String beforeImgName = imageInfo.getBefore_name();
			String afterImgName = imageInfo.getAfter_name();

			// Delete buttons are hidden by default and are shown only below.
			holder.before_ib.setVisibility(View.GONE);
			holder.after_ib.setVisibility(View.GONE);

			// On the top row an empty slot shows the placeholder, and a filled slot gets its
			// delete button.
			if (position == 0) {
				if (beforeImgName == null || beforeImgName.length() == 0) {
					beforeImgName = defaultImg;
				} else {
					holder.before_ib.setVisibility(View.VISIBLE);
					holder.before_ib.setOnClickListener(onClickListener);
				}

				if (afterImgName == null || afterImgName.length() == 0) {
					afterImgName = defaultImg;
				} else {
					holder.after_ib.setVisibility(View.VISIBLE);
					holder.after_ib.setOnClickListener(onClickListener);
				}
			}

			// Row 1 gets an after delete button only when the top row is fully empty, which is how
			// a finished pair can be reopened for editing.
			if (position == 1) {
				ImageInfo pervData = imageList.get(0);
				if ((pervData.getBefore_name() == null || pervData.getBefore_name().length() == 0) && (pervData.getAfter_name() == null || pervData.getAfter_name().length() == 0)) {
					if (afterImgName != null && afterImgName.length() > 0) {
						holder.after_ib.setVisibility(View.VISIBLE);
						holder.after_ib.setOnClickListener(onClickListener);
					}
				}
			}
			
			// Any name other than the placeholder marker is loaded by the ImageLoader.
			if (beforeImgName.equalsIgnoreCase(defaultImg)) {
				holder.before_iv.setImageResource(R.drawable.before_icon);
			} else {
				beforeImgLoader.DisplayImage(beforeImgName, null, holder.before_iv);
			}

			if (afterImgName.equalsIgnoreCase(defaultImg)) {
				holder.after_iv.setImageResource(R.drawable.after_icon);
			} else {
				afterImgLoader.DisplayImage(afterImgName, null, holder.after_iv);
			}

			return view;
		}

		class ViewHolder {
			private LinearLayout imageAlbumCellLayout;
			private ImageButton before_ib;
			private ImageButton after_ib;
			private ImageView before_iv;
			private ImageView after_iv;
		}

		/**
		 * Builds the string that onCreate parses: rows [a,b] and [c,d] give aSIMAGEbSDATAcSIMAGEd.
		 * A single row ends with SDATA, which split drops again when the string is read.
		 */
		private void saveStandardUserDefaults(ArrayList<ImageInfo> arrList) {
			int i = 0;
			String val = "";
			for (ImageInfo imageInfo : arrList) {
				if (i == 0) {
					val = imageInfo.getBefore_name() + spliterImage + imageInfo.getAfter_name() + spliterData;
				} else if (i == arrList.size() - 1) {
					val += imageInfo.getBefore_name() + spliterImage + imageInfo.getAfter_name();
				} else {
					val += imageInfo.getBefore_name() + spliterImage + imageInfo.getAfter_name() + spliterData;
				}
				i++;
			}
			ImageAlbum.savePreferences(context, IMAGE_SHARED_PREF, val);
		}
	}

	/**
	 * Returns the MediaStore orientation column in degrees when the query yields exactly one row.
	 */
	public static int getGalleryOrientation(Context context, Uri path) {
		int rotate = -1;
		Cursor cursor = context.getContentResolver().query(path, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
		// The result is 0 (no rotation) unless the query returns exactly one row.
		if (cursor.getCount() != 1) {
			rotate = 0;
		} else {
			cursor.moveToFirst();
			rotate = cursor.getInt(0);
		}

		return rotate;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Other values, including flips, a
	 * missing tag or a read error, give 0.
	 */
	public static int getFileOrientation(String path) {
		int rotate = 0;

		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}

		} catch (Exception e) {
		}
		return rotate;
	}
}
