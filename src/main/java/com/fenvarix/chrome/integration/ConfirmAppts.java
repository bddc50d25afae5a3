/*
 * Runs the customer's account screen: a menu list, a background download of account figures, and a
 * Bluetooth beacon check-in. onCreate seeds a zeroed account row in LastReceiptDB, builds the menu
 * labels, and starts DownloadReceipts, which logs in with the stored email and password, writes
 * the cleaned figures back through lrd and reloads the static LastReceipt.details that the menu's
 * click handlers read. Check In starts beacon monitoring, waits five seconds for a region entry to
 * fill majorStr and minorStr, then locationService posts them with the current time. A successful
 * check-in can lead to LastBevarage. Other tasks fill static lists owned by other screens
 * (MillList, Prescriptions, Staff2List) before starting those screens.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.google.android.gms.maps.model.LatLng;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.Staff2List;
import com.fenvarix.chrome.Staff2Obj;
import com.fenvarix.chrome.appointments.AppointmentList;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.products.OrderList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so onClick can dispatch on the myaccount and myaccount_confirmed view
 * ids.
 */
public class ConfirmAppts extends Activity  implements OnClickListener{
	Context ctx;
	ListView mListView;
	/**
	 * Static flag read by onClick: when true, the confirmed-appointments click opens MillList;
	 * when false, it shows the no-reservations alert.
	 */
	public static boolean ApptisEmpty = false;
	/**
	 * Static and true by default. When true, the gift card and loyalty entries are left out of
	 * screenArray, and the myaccount click fetches prescriptions instead of receipts.
	 */
	public static boolean isMillorBiz = true;
	/**
	 * Parsed from the "client_id" preference in onCreate and appended to the prescriptions URL by
	 * getPrescriptions.
	 */
	public static int clientId;
	ImageButton mMyAccount;
	/**
	 * Used only to test whether the local account table already has a row.
	 */
	ArrayList<MillObj> accountData = new ArrayList<MillObj>();
	/**
	 * Menu labels in display order; a row's index decides which action its click runs in
	 * ListItemAdater.getView.
	 */
	ArrayList<String> screenArray;
	String[] menuTitles = {"My Confirmed Appointments", "My Pending Appointments", "Prescription", "My Service Providers",
			"Giftcard Balance", "Loyalty Points"};
	TextView _checkin;
	TextView  _logout;
	String loginStr, passwordStr;
	ProgressDialog showProgress;
	/**
	 * Loaded from the "slc_id" preference; passed to Staff2List as an extra and to the stylist
	 * request.
	 */
	public static String client_slcid;

	ListItemAdater adapter;
	/**
	 * Replaced by the ListItemAdater constructor, so after onCreate this refers to the adapter's
	 * instance.
	 */
	LastReceiptDB lrd;
	
	/**
	 * Created anew on every check-in tap, so each tap connects and monitors again.
	 */
	private BeaconManager beaconManager;
	  Handler handler;

      /**
       * Hold the major and minor of the last stored beacon seen on region entry, as decimal
       * strings; they start as "" and are sent as-is by locationService.
       */
      String majorStr="", minorStr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccconfirmnew);
		ctx=this;
		
		// Shared progress dialog: beaconCheckIn shows it, and the timer task dismisses it just
		// before the check-in request.
		showProgress = new ProgressDialog(ctx);
		showProgress.setMessage("Loading..");
		
		lrd=new LastReceiptDB(ctx);
		Header header = (Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, "My Account");
		
		
		_logout = header.getRightTextView();
		_logout.setText("Logout");
		_checkin = header.getRightTextView2();
		_checkin.setText("Check In");
		_checkin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				beaconCheckIn(true);
			}
		});

		
		
		// Stored login used by DownloadReceipts for postIrisLogin.
		loginStr=Globals.loadPreferences(ctx, "reviewEmail");
		passwordStr=Globals.loadPreferences(ctx, "reviewPassword");
		
		// Seeds a zeroed account row when the table is empty, because the loyalty and receipt menu
		// actions read LastReceipt.details.get(0).
		try {
			accountData = lrd.getMyAccountData();
			if (accountData.size() == 0) {
			
				lrd.InsertMyAccountData("0", "0", "0", "0", "0", "0");

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		client_slcid = Globals.loadPreferences(ctx, "slc_id");
		// Requires the "client_id" preference to hold an integer. parseInt throws
		// NumberFormatException otherwise, and nothing here catches it.
		clientId = Integer.parseInt(Globals.loadPreferences(ctx, "client_id"));
		
		
		// The order matters: indexes 0 to 7 are matched to actions in getView, so inserting a
		// label shifts every action after it.
		screenArray = new ArrayList<String>();
		screenArray.add("My Pending Appointments");
		screenArray.add("My Confirmed Appointments");
		screenArray.add("My Past Appointments");
		screenArray.add("Order History");
		screenArray.add("Prescription");
		screenArray.add("My Service Providers");
		// With isMillorBiz at its default of true, the list has six entries, so positions 6 and 7
		// never appear.
		if (!isMillorBiz) {
		
			screenArray.add("Giftcard Balance");
			screenArray.add("Loyalty Points");
		}
		
		mListView = (ListView) findViewById(R.id.myaccountlist);

		adapter = new ListItemAdater(ctx);
		mListView.setAdapter(adapter);
		
		
		
		// Account figures are downloaded only when online; otherwise the alert helper is told to
		// go back.
		if (Globals.haveInternet(ctx)) {
			  DownloadReceipts bk = new DownloadReceipts(); 
		   	  bk.execute();
		   } else {
			   Globals.showAlertAndGoBack(ctx, "", "Please check your internet connection.",false);
		   }

		
		// Logout blanks the stored credentials and slc_id, writes zeros to the account row and
		// closes the screen.
		_logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Globals.savePreferences(ctx, "integrationMail", "");
				Globals.savePreferences(ctx, "integrationPwd", "");
				Globals.savePreferences(ctx, "reviewEmail","");
				Globals.savePreferences(ctx, "reviewPassword", "");
				Globals.savePreferences(ctx, "slc_id", "");
				lrd.update("0", "0", "0", "0", "0", "0", "1");
				finish();
			}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myaccount:
			if(isMillorBiz){
				new getPrescriptions().execute();
			}else{
				new DownloadReceipts().execute();
			}
			break; 
		case R.id.myaccount_confirmed:
			
			if (ApptisEmpty) {
				millenniumAppt();
			} else {
				showAlert("There are no reservations corresponding to your username.");
			}

			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens MillList with no extras; DownloadAppointments opens the same screen with "is_past" set
	 * to true.
	 */
	void millenniumAppt() {
		Intent mill = new Intent(this, MillList.class);
		startActivity(mill);
	}

	
	public void showAlert(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(msg);
		dialog.setNeutralButton("OK", null);
		dialog.create().show();
	}

	
	/**
	 * When showStatus is false, this only creates the BeaconManager and checks Bluetooth silently;
	 * no monitoring or check-in follows.
	 */
	void beaconCheckIn(boolean showStatus) {

		if (showStatus) showProgress.show();

		beaconManager = new BeaconManager(ctx);
		if (!beaconManager.hasBluetooth()) {
			if (showStatus) Toast.makeText(ctx, "Device does not have Bluetooth Low Energy", Toast.LENGTH_LONG).show();
		}else if (!beaconManager.isBluetoothEnabled()) {
			if (showStatus) Toast.makeText(ctx, "Please turn on Bluetooth and retry.", Toast.LENGTH_LONG).show();
		}else{
			// Monitoring and the delayed check-in run only when Bluetooth LE is present and
			// switched on.
			if (showStatus) {
				doBeaconMonitor();
				
				// Give the beacon scan five seconds before checking in
				Timer t = new Timer();
				// The Handler is created on the main thread, because this method runs from a
				// click. Timer runs its task on its own thread, so posting through the Handler
				// moves the dialog dismissal and the AsyncTask start back to the main thread.
				handler = new Handler();
				final TimerTask runTask = new TimerTask() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showProgress.dismiss();
								 new locationService().execute();
							}
						});
					}
				};
				// The check-in request waits 5000 ms so the beacon monitor has time to report a
				// region entry. Until then majorStr and minorStr may still hold their earlier
				// values or "".
				t.schedule(runTask, 5000);
			} 
		}
	}
	
	/**
	 * Sets the background scan period to TimeUnit.SECONDS.toMillis(10), which is 10000 ms, then
	 * connects. Regions are registered only in the connect callback, once the service is ready.
	 */
	void doBeaconMonitor() {
		beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(10), 10);
	
		beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
			@Override public void onServiceReady() {
			  setMonitor(ctx);
			}
		});
		
		// The listener compares the reported beacons against every stored entry, not only the ones
		// flagged for check-in. For example, with stored [(1,2),(3,4)] and a beacon (3,4) in
		// range, majorStr becomes "3" and minorStr becomes "4".
		beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
							  @Override
							  public void onEnteredRegion(Region region, List<Beacon> beacons) {
								  if (beacons.size() > 0){
                                      String beaconDataStr = Globals.loadPreferences(ctx, "beacons");
                                      try {
                                          // If the "beacons" preference is not a JSON array, or an
                                          // entry lacks major or minor, the JSONException is only
                                          // printed, and majorStr and minorStr keep their previous
                                          // values.
                                          JSONArray beaconsArray = new JSONArray(beaconDataStr);
                                          for (int i = 0; i < beaconsArray.length(); i++) {
                                              int major = beaconsArray.getJSONObject(i).getInt("major");
                                              int minor = beaconsArray.getJSONObject(i).getInt("minor");

                                              for (Beacon b : beacons) {
                                                  // Only beacons that appear in the stored "beacons"
                                                  // list are taken. If several match, the last match
                                                  // in loop order wins. If none match, the previous
                                                  // values stay, which are empty on a first run, and
                                                  // those are what locationService sends.
                                                  if (major == b.getMajor() && minor == b.getMinor()){
                                                      majorStr =b.getMajor()+"";
                                                      minorStr =b.getMinor()+"";
                                                  }
                                              }
                                          }


                                      } catch (JSONException e) {
                                          e.printStackTrace();
                                      }
                                }

							  }
						
							@Override public void onExitedRegion(Region region) {
							}
						});
	}
	
	
	 /**
	  * Registers one monitored region per stored entry whose "isCheckInBeacon" is "1". The UUID is
	  * left null and major and minor are fixed, so an entry at index 2 with major 100 and minor 5
	  * becomes Region("region2", null, 100, 5).
	  */
	 public void setMonitor(Context ctx) {
	        String beaconDataStr = Globals.loadPreferences(ctx, "beacons");
	        System.out.println("Alex beaconDataStr: "+beaconDataStr);

	        // Start monitoring every beacon flagged as a check-in beacon
	        try {
	            // One exception at any entry, such as a missing key or text that is not JSON, ends
	            // the loop, so later entries are not monitored.
	            JSONArray beaconsArray = new JSONArray(beaconDataStr);
	            for(int i=0; i<beaconsArray.length(); i++) {
	                if (beaconsArray.getJSONObject(i).getString("isCheckInBeacon").equals("1")) {
	                    int major = beaconsArray.getJSONObject(i).getInt("major");
	                    int minor = beaconsArray.getJSONObject(i).getInt("minor");


	                    System.out.println("Alex major: "+major);
	                    System.out.println("Alex minor: "+minor);


	                    // Guards against setMonitor being called before beaconCheckIn has created
	                    // a manager.
	                    if (beaconManager != null) {
	                        // Region ids come from the array index, which keeps them distinct even
	                        // when two entries share major and minor.
	                        beaconManager.startMonitoring(new Region("region"+i, null, major, minor));
	                    }

	                }
	            }

	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	    }
	
	
	/**
	 * Adapter over screenArray. Each row's position decides both its visibility and the action its
	 * click runs.
	 */
	class ListItemAdater extends BaseAdapter {
		TextView itemname;
		Context context;
		LayoutInflater inflater;
		
		public ListItemAdater(Context ct) {
			context = ct;
			// This replaces the activity's lrd and refreshes the static LastReceipt.details;
			// DownloadReceipts refreshes them again once it has updated the database.
			lrd = new LastReceiptDB(context);
			// Loads the account rows into the static LastReceipt.details so the loyalty and
			// receipt actions have data before DownloadReceipts finishes.
			LastReceipt.details = lrd.getMyAccountData();
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Row count follows screenArray: six entries by default, eight when isMillorBiz is
			// false.
			return screenArray.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself; no separate item objects exist.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// Inflates a fresh row on every call and ignores the recycled view, so visibility
			// changes never carry over between rows.
			View view = inflater.inflate(R.layout.myacc_listitem, null);
			itemname = (TextView) view.findViewById(R.id.itemname);
			itemname.setText(screenArray.get(position));
			
			// The pending-appointments text is hidden unless the "booking_types" preference
			// contains "request" in any case; for example, "Online,Request" keeps it visible.
			if(position==0) {
				String bookingTypes = Globals.loadPreferences(ctx, "booking_types");
				if(!bookingTypes.toLowerCase().contains("request")) {
					// Only the TextView is hidden; the row and its click listener remain.
					itemname.setVisibility(View.GONE);
				}
			}

			// The Order History label is always hidden, but its row still opens OrderList when
			// clicked.
			if(position==3) {
				itemname.setVisibility(View.GONE);
			}
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (position == 0) {
						// Sets a static flag on AppointmentList before starting it.
						AppointmentList.shouldShowAlert= 1;
						startActivity(new Intent(ConfirmAppts.this, AppointmentList.class));
					} else if (position == 1) {
						millenniumAppt();	
					}else if (position == 2) {
						// Past appointments are fetched first, and MillList opens only if the
						// server returns some.
						new DownloadAppointments().execute();	
					} else if (position == 3) {
						Intent intent = new Intent(ConfirmAppts.this, OrderList.class);
						startActivity(intent);
					} else if (position == 4) {
						new getPrescriptions().execute();

					} else if (position == 5) {
                        Intent intent = new Intent(ConfirmAppts.this,
                                Staff2List.class);
                        
                        intent.putExtra("title", "My Service Providers");
                        intent.putExtra("slc_id", client_slcid);
                        startActivity(intent);

					} else if (position == 7) {
                        // Reached only when isMillorBiz is false. It reads the first account row,
                        // which onCreate ensures exists.
                        String loyalty = LastReceipt.details.get(0).getLoyaltyPts();
                        // The text "null" and blank strings are shown as 0; for example, "  "
                        // becomes "0".
                        if (loyalty.equals("null") || loyalty.trim().equals("") || loyalty ==null) {
                            loyalty = "0";
                        }
						Globals.showAlert(context, Globals.SALON_NAME,
								"Your Loyalty Points : " + loyalty);
					}
					else if (position == 6) {

						try {
							// A tender of zero or less, such as the seeded "0", shows the
							// not-available alert. A non-numeric tender goes to the catch and its
							// alert.
							if (Integer.parseInt(LastReceipt.details.get(0).getTender()) > 0) {
								startActivity(new Intent(ConfirmAppts.this,
										LastReceipt.class));
							} else {
								Globals.showAlert(context, Globals.SALON_NAME,
										"Your last receipt not available");
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Globals.showAlert(context, Globals.SALON_NAME,
									"Your last receipt is not available at this time");
						}
					} 
				}
			});	
			return view;
		}
	}
	
	/**
	 * Fetches past appointments for the stored slc_id. A non-empty list is handed to MillList
	 * through its static pastJsonString and opened in past mode.
	 */
	public class DownloadAppointments extends AsyncTask<Void, Integer, String> {

		String txt;
		ProgressDialog pd;
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			String txt = result;
			// An empty response means the request failed. A non-empty reply without "status" is
			// ignored with no message.
			if(txt.equals("")) {
				Globals.showAlert(ctx, "", "Cannot connect to the server. Please try again later.");
			} else if (txt.contains("status")) { 
				try {
					JSONObject obj = new JSONObject(txt);
					boolean status = obj.getBoolean("status");

					if (status) {
						
						JSONArray array = obj.getJSONArray("appointments");

						// A true status with no appointments shows the server's message instead of
						// opening an empty list.
						if(array.length() == 0) {
							Globals.showAlert(ctx, "", obj.getString("message"));
						} else {
							MillList.pastJsonString = array.toString();
							Intent mill = new Intent(ConfirmAppts.this, MillList.class);
							mill.putExtra("is_past", true);
							startActivity(mill);
						}
					} else {
						Globals.showAlert(ctx, "", obj.getString("message"));
					}		
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user waits until onPostExecute cancels it.
			pd = new ProgressDialog(ConfirmAppts.this);
			pd.setMessage("Loading..");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {			 
            ServerMethod sm = new ServerMethod();
            return sm.getSlcAppts(Globals.URL_PAST_APPTS, Globals.loadPreferences(ctx, "slc_id"));
		}

	}//DownloadAppointments

	/**
	 * Logs in with the stored email and password and copies the returned receipt and balance
	 * figures into LastReceiptDB and the static LastReceipt fields.
	 */
	public class DownloadReceipts extends AsyncTask<Void, Integer, String> {

		@SuppressWarnings("unused")
		String txt;
		ProgressDialog pd;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			String txt = result;
			Log.v("alex", "");
			// An empty reply is treated as a connection failure; a reply without "status" changes
			// nothing.
			if (txt.equals("")) {
				showAlert("Cannot connect to the server. Please try again later.");
			} else if (txt.contains("status")) { 
				try {
					JSONObject obj = new JSONObject(txt);
					String status = obj.getString("status");
 
					if (status.equalsIgnoreCase("false")) {
						obj.getString("message");
					}
					
					// If "services" or any of the six figures below is missing, the JSONException
					// skips the database update and LastReceipt.details keeps its earlier rows.
					JSONArray jArray = obj.getJSONArray("services");
                    // Cleared first so repeated downloads do not pile up services. A failure
                    // partway through leaves the entries added so far.
                    LastReceipt.services.clear();
					for (int i = 0; i < jArray.length(); i++) {
						MillObj mob = new MillObj();
						JSONObject jObj = jArray.getJSONObject(i);

						String service = jObj.getString("service");
						String service_price = jObj.getString("price");

						mob.setServices(service);
						mob.setServicePrice(service_price);
						LastReceipt.services.add(mob);

					}
					
					String gc_bal = obj.getString("gc_bal");
					String loyalty_pts = obj.getString("loyalty_pts");
					String subtotal = obj.getString("subtotal");
					String total = obj.getString("total");
					String tax = obj.getString("tax");
					String tender = obj.getString("tender");

					// Each figure must parse as a whole number or it is stored as "0": "15" stays
					// "15", while "12.50", "" or "null" become "0".
					try {
						Integer.parseInt(gc_bal);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						gc_bal = "0";
					}
					try {
						Integer.parseInt(loyalty_pts);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						loyalty_pts = "0";
					}
					try {
						Integer.parseInt(subtotal);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						subtotal = "0";
					}
					try {
						Integer.parseInt(total);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						total = "0";
					}
					try {
						Integer.parseInt(tax);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						tax = "0";
					}
					try {
						Integer.parseInt(tender);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						tender = "0";
					}

					// Writes the six cleaned figures, then reloads LastReceipt.details so later
					// menu clicks read the new values without reopening the screen.
					lrd.update(gc_bal, loyalty_pts, subtotal, total, tax, tender, "1");
					LastReceipt.details = lrd.getMyAccountData();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancellable by the user, unlike the appointments dialog; onPostExecute still calls
			// cancel.
			pd = new ProgressDialog(ConfirmAppts.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			ServerMethod sm = new ServerMethod();
			// Runs on the background thread and reads the credentials loaded in onCreate.
			return sm.postIrisLogin(loginStr, passwordStr);
		}

	}


	/**
	 * Returns whole metres past the last full kilometre between the two points. distanceTo gives
	 * metres, so 2350.4 m becomes 350.4 and rounds to 350, and 999.6 m rounds to 1000.
	 */
	public int CalculationByDistance(LatLng StartP, LatLng EndP) {
		Location locationA = new Location("point A");

		locationA.setLatitude(StartP.latitude);
		locationA.setLongitude(StartP.longitude);

		Location locationB = new Location("point B");

		locationB.setLatitude(EndP.latitude);
		locationB.setLongitude(EndP.longitude);

		double distance = locationA.distanceTo(locationB);

		Log.d("DBG", "KM          " + distance);

		double meter = distance % 1000;
		int meterInDec = (int) Math.round(meter);

		Log.d("DBG", "meter          " + meterInDec);

		return meterInDec;

	}

	/**
	 * Asks the server for the client's last ordered beverage, using the stored client_id and
	 * slc_id and Globals.SALON_ID, and shows the outcome in a custom dialog.
	 */
	class LastBevarage extends AsyncTask<Void,Integer,String>{
		 ProgressDialog pd;
		 String result;
		 
		 @Override
			protected void onPreExecute() {
			 super.onPreExecute();
		        pd = new ProgressDialog(ConfirmAppts.this);
				pd.setMessage("Please wait...");
				pd.show();
		}
		
		 @Override
		protected String doInBackground(Void... arg0) {
			 
			
			 // The URL is built from Globals.BASE_URL plus a fixed path.
			 result = ServerMethod.lastOrderedBevarage(Globals.BASE_URL + "wsbeverages/last_ordered_beverage",Globals.loadPreferences(ctx, "client_id"), 
	 				  Globals.loadPreferences(ctx, "slc_id"), Globals.SALON_ID);
				 	return result; 
		}
		 
		 
		 @Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			Log.d("DBG", "res@@@@@@@  "+result);

			pd.cancel();
			// Any failure, including a null result or a missing "status", is swallowed, and no
			// dialog appears.
			try {
				JSONObject job = new JSONObject(result);
				
				if(job.getString("status").equals("false")) {
					
					 // On a false status, the view1 divider and btn_dialog are hidden and cancel
					 // is relabelled OK, leaving one button under the server's message.
					 final Dialog dialog = new Dialog(ConfirmAppts.this,R.style.ThemeDialogCustom);
				     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				     dialog.setCancelable(false);
				     dialog.setContentView(R.layout.optionaldialog); 		      
				     TextView mValidationMsg = (TextView)dialog.findViewById(R.id.text_dialog);
				   
				     dialog.findViewById(R.id.view1).setVisibility(View.GONE); 
				     mValidationMsg.setText(job.getString("message"));
				     Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
				     final Button  cancel = (Button) dialog.findViewById(R.id.cancel);
				     dialogButton.setVisibility(View.GONE); 
				     cancel.setText("OK");
				 
				     cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				     
				     dialog.show();
				}
				else{
					
					Log.d("DBG", "else    ");
					
					// On success, both buttons only dismiss the prompt.
					final Dialog dialog = new Dialog(ConfirmAppts.this,R.style.ThemeDialogCustom);
				     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				     dialog.setCancelable(false);
				     dialog.setContentView(R.layout.optionaldialog); 		      
				     TextView mValidationMsg = (TextView)dialog.findViewById(R.id.text_dialog);
				    
				     Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
				     final Button  cancel = (Button) dialog.findViewById(R.id.cancel); 
				     mValidationMsg.setText("Would you like a 'Previous order'");
				
				     dialogButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				     cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							dialog.dismiss();
						}
					});
				     
				     dialog.show();
				}
				
			} catch (Exception e) {
			}
		}
	}
	
     /**
      * Sends the beacon check-in: the current local time, the stored client and slc ids, the salon
      * id, and majorStr and minorStr as the timer left them.
      */
     class locationService extends AsyncTask<Void, Integer, String> {
		
		ProgressDialog pd;
		String result;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        pd = new ProgressDialog(ConfirmAppts.this);
			pd.setMessage("Please wait...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			Calendar c = Calendar.getInstance();
			int Hr24 = c.get(Calendar.HOUR_OF_DAY);
			int Min = c.get(Calendar.MINUTE);

			// Hour and minute are not zero-padded, so 9:05 is sent as "9:5" and 14:30 as "14:30".
			String time = Hr24 + ":" + Min;

			
			 result = ServerMethod.locationCheckInn(Globals.BASE_URL + "mobile_checkin/checkInGeoFence",Globals.loadPreferences(ctx, "client_id"), 
	 				  Globals.loadPreferences(ctx, "slc_id"),time, Globals.SALON_ID,majorStr,minorStr);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();

			try {
				// A reply that is not valid JSON or lacks "status" is swallowed after the progress
				// dialog closes.
				JSONObject job = new JSONObject(result);
				
				// The failure dialog shows the server's message with a single OK button, using the
				// same layout and button setup as LastBevarage.
				if(job.getString("status").equals("false")) {
					
					 final Dialog dialog = new Dialog(ConfirmAppts.this,R.style.ThemeDialogCustom);
				     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				     dialog.setCancelable(false);
				     dialog.setContentView(R.layout.optionaldialog); 		      
				     TextView mValidationMsg = (TextView)dialog.findViewById(R.id.text_dialog);
				   
				     dialog.findViewById(R.id.view1).setVisibility(View.GONE); 
				     mValidationMsg.setText(job.getString("message"));
				     Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
				     final Button  cancel = (Button) dialog.findViewById(R.id.cancel);
				     dialogButton.setVisibility(View.GONE); 
				     cancel.setText("OK");
				 
				     cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				     
				     dialog.show();
				}
				else{
					
					// On success, the dialog also shows the beverage question; btn_dialog
					// dismisses it and starts LastBevarage, and cancel only dismisses.
					final Dialog dialog = new Dialog(ConfirmAppts.this,R.style.ThemeDialogCustom);
				     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				     dialog.setCancelable(false);
				     dialog.setContentView(R.layout.optionaldialog); 		      
				     TextView mValidationMsg = (TextView)dialog.findViewById(R.id.text_dialog);
				     mValidationMsg.setText("Please select a seat, see you in a few minuts.");
				     
				     
				     TextView texts = (TextView) dialog.findViewById(R.id.text);
                     texts.setVisibility(View.VISIBLE);
                     texts.setText("Would you like a beverage");
				     Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
				     final Button  cancel = (Button) dialog.findViewById(R.id.cancel);
				     dialogButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							new LastBevarage().execute();
						}
					});
				     cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							dialog.dismiss();
						}
					});
				     
				     dialog.show();
				}
				
			} catch (Exception e) {
			}
		}
	}
     

	/**
	 * Fetches the client's prescriptions into the static Prescriptions.presc_list and opens
	 * Prescriptions when at least one arrives; the other codes show alerts.
	 */
	class getPrescriptions extends AsyncTask<Void, Integer, Integer> {

		ProgressDialog pd;
        				
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses ctx, which is this activity, so the dialog is tied to this screen.
			pd = new ProgressDialog(ctx);
			pd.setCancelable(false);
			pd.setMessage("Loading..");
			pd.show();
		}

		/*
		 * returns
		 * 0: downloaded
		 * 1: downloaded but empty
		 * 2: exception occured
		 * 3: status false
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// Appends clientId to the base URL; for example, clientId 42 gives
			// INTEGRATION_CLIENT_PRESCRIPTIONS followed by "42".
			String txt = ServerMethod.getSourceCode(Globals.INTEGRATION_CLIENT_PRESCRIPTIONS
                    + clientId);
			Log.v("alex", "Prescriptions Response:" + txt);
			
			try {
				// A reply that is not valid JSON, or that lacks "status" or "prescriptions",
				// returns 2.
				JSONObject obj = new JSONObject(txt);

				boolean status = obj.getBoolean("status");
				if (status) {
					JSONArray array = obj.getJSONArray("prescriptions");

					if (array.length() == 0) {
						return 1;
					} else {
						
						// Cleared only when new rows arrive, so code 1 or 3 leaves the previous
						// list in place.
						Prescriptions.presc_list.clear();
						// A field missing from any row returns 2 after the earlier rows have
						// already been added.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jObj = array.getJSONObject(i);
							PrescObj po = new PrescObj();
							po.setId(jObj.getString("id"));
							po.setStaff_id(jObj.getString("staff_id"));
							po.setGuest(jObj.getString("guest"));
							po.setStylist(jObj.getString("stylist"));
							po.setNote(jObj.getString("note"));
							po.setStatus(jObj.getString("status"));
							po.setRead(jObj.getString("read"));
							po.setSlc_id(jObj.getString("slc_id"));
							po.setCreated(jObj.getString("created"));

							Prescriptions.presc_list.add(po);
						}
					}
				} else {
					return 3;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return 2;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			pd.cancel();

			// Results 1 and 3 both mean no prescriptions, but they come from different server
			// replies: an empty array versus a false status.
			if (result == 1) {
				Globals.showAlert(ctx, Globals.SALON_NAME,
						"No prescriptions available");
			} else if (result == 2) {
				Globals.showAlert(ctx, Globals.SALON_NAME,
						"Error occured. Please try again later");
			} else if (result == 3) {
				Globals.showAlert(ctx, Globals.SALON_NAME,
						"Empty. No Prescriptions found");
			} else {
				startActivity(new Intent(ConfirmAppts.this, Prescriptions.class));
			}
		}
	}

	/**
	 * Fetches the stylists for client_slcid, rebuilds the static Staff2List.staff2List and opens
	 * Staff2List titled "My Service Providers".
	 */
	class Stylist extends AsyncTask<Void, String, String> {

		ProgressDialog pd; 
      
		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			pd.cancel();


			try {
				JSONObject resultObj = new JSONObject(result);

				JSONArray stylistsArray = resultObj
						.getJSONArray("stylists");
				Log.v("alex", "staff array size" + stylistsArray.length());


				// An empty array leaves the previous static list untouched and shows the
				// no-stylists alert.
				if (stylistsArray.length() != 0) {
					Staff2List.staff2List = new ArrayList<Staff2Obj>();

					for (int i = 0; i < stylistsArray.length(); i++) {
						// Each entry is parsed in its own try, so an entry missing any field is
						// logged and skipped while the others are still added.
						try {
							JSONObject jObject = stylistsArray.getJSONObject(i);
							String staff_id = jObject.getString("staff_id");
							String name = jObject.getString("name");
							String designation = jObject.getString("designation");
							String image = jObject.getString("image");
							String description = jObject.getString("description");

							String product1_name = jObject.getString("product1_name");
							String product1 = jObject.getString("product1");
							String product2_name = jObject.getString("product2_name");
							String product2 = jObject.getString("product2");
							String product3_name = jObject.getString("product3_name");
							String product3 = jObject.getString("product3");

							String product4_name = jObject.getString("product4_name");
							String product4 = jObject.getString("product4");
							String staff_order = jObject.getString("staff_order");
							String email = jObject.getString("email");
							String password = jObject.getString("password");
							String phone = jObject.getString("phone");
							String status = jObject.getString("status");
							String gallery_url = jObject.getString("gallery_url");
							String url = jObject.getString("url");
							String hours = jObject.getString("hours");

							JSONArray serviceArray = jObject.getJSONArray("service");

							String staffService = "";

							// Joins the service names with commas: ["Cut","Color"] becomes
							// "Cut,Color", and an empty array gives "".
							for (int sa = 0; sa < serviceArray.length(); sa++) {
								if(sa == 0) {
									staffService = serviceArray.getString(sa);
								} else {
									staffService = staffService + "," + serviceArray.getString(sa);
								}
							}

							Staff2Obj so = new Staff2Obj();
							so.setStaff_id(staff_id);
							so.setName(name);
							so.setDesignation(designation);
							so.setImage(image);
							so.setDescription(description);

							so.setProduct1_name(product1_name);
							so.setProduct1(product1);
							so.setProduct2_name(product2_name);
							so.setProduct2(product2);
							so.setProduct3_name(product3_name);
							so.setProduct3(product3);

							so.setProduct4_name(product4_name);
							so.setProduct4(product4);

							so.setStaff_order(staff_order);
							so.setEmail(email);
							so.setPassword(password);
							so.setPhone(phone);
							so.setStatus(status);
							so.setGallery_url(gallery_url);
							so.setUrl(url);
							so.setHours(hours);
							so.setStaff_services(staffService);
							
							Staff2List.staff2List.add(so);

						}catch (JSONException e) {
							Log.v("alex","exception"+e.getMessage());
							e.printStackTrace();
						}
					}

					Intent intent = new Intent(ConfirmAppts.this, Staff2List.class);
                    
					intent.putExtra("title", "My Service Providers");
					
					startActivity(intent);

				} else {

					Globals.showAlert(ConfirmAppts.this, "My Stylist",
									"No Stylists found.");

				}

			} catch (Exception e) {
				e.printStackTrace();
			} 
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ConfirmAppts.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			// Runs off the main thread and uses client_slcid loaded in onCreate.
			return ServerMethod.getStylist(ctx,Globals.INTEGRATION_MYSTYLISTS,client_slcid);
		}

	}
	
}
