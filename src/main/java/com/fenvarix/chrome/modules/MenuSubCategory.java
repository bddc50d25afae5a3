/*
 * Shows a searchable list of menu services taken from the shared Menu.al list and lets the user
 * pick one or act on it. Typing in the search box builds a filtered list and swaps it into the
 * list field. The adapter and every click handler read that field, so any position they use refers
 * to whichever list is current. When Globals.fromApptorMenu is false, tapping a row returns the
 * service title to the caller as a result and the row buttons are hidden. When it is true, each
 * row keeps its link, share and request buttons. The dialog helpers route booking to a web page, a
 * login screen or the reservation form.
 */
package com.fenvarix.chrome.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.Reservation;
import com.fenvarix.chrome.SpaHome;
import com.fenvarix.chrome.bookonline.BookOnline;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.integration.BookLogin;
import com.fenvarix.chrome.integration.CustomLogin;

import java.util.ArrayList;

public class MenuSubCategory extends Activity {
	EditText mSearch;
	ArrayList<MenuObj> list = new ArrayList<MenuObj>();
	ArrayList<MenuObj> list_backup = new ArrayList<MenuObj>();
	ArrayList<MenuObj> search_list;
	SampleAdapter adapter;
	ListView lv;
	Context ctx;
	String titleStr;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_subpage);
		ctx = this;
		list = Menu.al;
		// Both fields now point at the same Menu.al object. The search watcher only reassigns list
		// and never modifies list_backup, so list_backup stays the full set to filter from and to
		// restore when the search is cleared.
		list_backup = list;
		// Keeps the keyboard from opening for the search box as soon as the screen appears.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent intent = getIntent();
		titleStr = intent.getStringExtra("title");
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(MenuSubCategory.this, titleStr);
		mSearch = (EditText) findViewById(R.id.editSearch);
		lv = (ListView) findViewById(R.id.listview);
		adapter = new SampleAdapter(ctx);
		lv.setAdapter(adapter);
		mSearch.addTextChangedListener(textWatcher);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A selection is returned only when the screen was not opened from the apptor
				// menu. Otherwise a row tap does nothing here, and the row's own buttons handle
				// the actions.
				if (!Globals.fromApptorMenu) {
					// Hand the chosen service back to the calling screen
					Intent returnIntent = new Intent();
					returnIntent.putExtra("requested_service",
							list.get(position).title);
					returnIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// A fresh result list is built on every keystroke. Matching is a case-insensitive
			// substring test of the whole typed text, spaces included, against each title. For
			// example, typing "Ma" becomes "ma" and keeps "Massage" because "massage" contains
			// "ma".
			search_list = new ArrayList<MenuObj>();
			String searchString = mSearch
					.getText().toString().toLowerCase();
			int textLength = searchString.trim().length();

			for (int i = 0; i < list_backup.size(); i++) {
				MenuObj tempObj = list_backup.get(i);
				String playerName = tempObj.title.toLowerCase();

				// Titles shorter than the trimmed query are skipped before the substring test;
				// such a title could not contain the query anyway.
				if (textLength <= playerName.length()) {
					if (playerName.contains(searchString)) {
						search_list.add(list_backup.get(i));
					}
				}
			}

			// A query that is empty or only spaces has a trimmed length of 0, so the full list is
			// restored even though search_list was built. For example, typing two spaces shows
			// every item.
			if (textLength != 0)
				list = search_list;
			else
				list = list_backup;

			// The adapter reads list on every call, so notifying is enough to redraw the rows with
			// the new set.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	/**
	 * Offers three fixed durations. The tapped index picks the label from the same array, and the
	 * service and label are returned to the caller before the screen closes.
	 */
	void selectDuration(final String serviceStr) {
		final String[] durations = { "30 min", "60 min", "90 min" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please select " + titleStr + " duration time");
		builder.setItems(durations, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
				case 1:
				case 2:
					Intent returnIntent = new Intent();
					returnIntent.putExtra("requested_service", serviceStr);
					returnIntent.putExtra("duration_time", durations[which]);
					returnIntent
							.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Sets the shared booking flag. It opens the online booking screen directly when a saved
	 * slc_id is non-blank. Otherwise it opens a login screen chosen by Globals.LOGIN_TYPE: 1 gives
	 * BookLogin, and any other value gives CustomLogin.
	 */
	void bookOnline() {
		Globals.isAccorReferorBook = 3;

		String slc_id = Globals.loadPreferences(ctx, "slc_id");
		if (slc_id.trim().length() > 0) {
			startActivity(new Intent(ctx, BookOnline.class));
			return;
		} else
			if (Globals.LOGIN_TYPE == 1)
				startActivity(new Intent(ctx, BookLogin.class));
			else
				startActivity(new Intent(ctx, CustomLogin.class));
	}

	/**
	 * Index 0 shows a saved appt_url in a web view and falls back to bookOnline when that setting
	 * is empty. Index 1 opens the reservation form with the service name filled in.
	 */
	void multiOnlineAppt(final String serviceStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Please choose one");
		String[] options = { "Book Online", "Request a new Appt" };
		builder.setItems(options, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					String BookUrl = Globals.loadPreferences(ctx, "appt_url");
					if (BookUrl.length() > 0) {
						SpaHome.loadUrlInWebView(ctx, "BookOnline", BookUrl);
					} else {
						bookOnline();
					}
					break;
				case 1:
					Intent intent = new Intent(ctx, Reservation.class);
					intent.putExtra("service_name", serviceStr);
					startActivity(intent);
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Opens the saved appointment page in a web view only when appt_url is non-empty; with no URL
	 * nothing happens.
	 */
	public void requestAppt(String service) {
		String url = Globals.loadPreferences(ctx, "appt_url");
		if (url.length() != 0) {
			Globals.loadUrlInWebView(ctx, "Book Online", url);
		}
	}

	/**
	 * Exact, case-sensitive match on the device manufacturer, used to choose the app store link in
	 * shared text.
	 */
	public static boolean isKindleFire() {
		return Build.MANUFACTURER.equals("Amazon");
	}

	/**
	 * Builds one row per entry of the current list field, whether it is filtered or full.
	 */
	class SampleAdapter extends BaseAdapter {
		Context c;
		TextView menu;
		TextView desc;
		TextView dols;
		ImageView arrow, shareService;
		ImageView reqAppt;
		LayoutInflater li;
		MenuObj obj;
		RelativeLayout rellayout;

		public SampleAdapter(Context c) {
			this.c = c;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// fresh views and listeners.
			li = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.menu_listitem, null);
			obj = list.get(position);

			menu = (TextView) v.findViewById(R.id.menutitle);
			desc = (TextView) v.findViewById(R.id.mendesc);
			dols = (TextView) v.findViewById(R.id.dols);
			arrow = (ImageView) v.findViewById(R.id.arrowId);
			shareService = (ImageView) v.findViewById(R.id.shareservice);
			reqAppt = (ImageView) v.findViewById(R.id.addappt);
			rellayout = (RelativeLayout) v.findViewById(R.id.rellayout);

			// When not in apptor menu mode, the link, share and request buttons are hidden,
			// leaving a plain selectable row.
			if (!Globals.fromApptorMenu) {
				arrow.setVisibility(View.GONE);
				shareService.setVisibility(View.GONE);
				reqAppt.setVisibility(View.GONE);
			}

			try {
				menu.setText(obj.title);
				desc.setText(obj.desc);
				dols.setText(obj.price);

				// The link arrow is hidden when the item has neither a file nor a link. Otherwise
				// a tap opens the file, or the link if there is no file.
				if (obj.file.length() == 0 && obj.link.length() == 0) {
					arrow.setVisibility(View.GONE);
				} else
					arrow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The item is looked up again by position at click time, so it follows
							// whichever list is current then.
							MenuObj tempObj = list.get(position);
							String url = tempObj.file.length() == 0 ? tempObj.link
									: tempObj.file;
							Intent invokeBrowser = new Intent(
									Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(invokeBrowser);
						}
					});
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();

			}
			shareService.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String shareBody = "Check out the " + Globals.SALON_NAME
							+ " service!\n\n" + list.get(position).title + "\n"
							+ list.get(position).desc + "\n Price : "
							+ list.get(position).price
							+ "\n\nYou can download the app at "
							+ Globals.PLAY_STORE_SHARE
							+ ctx.getPackageName();
					// Builds the same text with the Amazon store prefix on Kindle Fire devices.
					// The package name is appended to either prefix to form the store link.
					if (isKindleFire()) {
						shareBody = "Check out the " + Globals.SALON_NAME
								+ " service!\n\n" + list.get(position).title
								+ "\n" + list.get(position).desc + "\n Price : "
								+ list.get(position).price
								+ "\n\nYou can download the app at "
								+ Globals.AMAZON_SHARE + ctx.getPackageName();
					}
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
							Globals.SALON_NAME);
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							shareBody);
					ctx.startActivity(Intent.createChooser(sharingIntent,
							"Share via"));
				}
			});

			reqAppt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the title with a "service@" prefix to the shared appointment helper.
					Globals.appts(ctx, false,
							"service@" + list.get(position).title);
				}
			});

			return v;
		}

	}
}
