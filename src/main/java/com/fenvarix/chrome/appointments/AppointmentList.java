/*
 * Lists the user's pending appointments from the server and opens a detail screen when one is
 * tapped. onCreate either shows a one-time notice whose OK button starts the load, or starts the
 * load directly. DownloadFilesTask replaces apptList, fetches and parses the JSON off the UI
 * thread, then either builds the screen through initAfterLoad or, on a reload, swaps in a new
 * adapter. A tapped row hands its ApptObj to Reservation or ApptInfo through their static fields,
 * and coming back from either with request code 1 reloads the list.
 */
package com.fenvarix.chrome.appointments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.Reservation;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentList extends Activity {
    ViewHolder holder;
    List<ApptObj> apptList;
    JSONObject obj;
    JSONArray array;
    ListView lv;
    ImageButton firstButton, secondButton, thirdButton, fourthButton;

    TextView tvtitle, tvcontent;
    /**
     * Any value other than 1 skips the notice; onCreate resets the flag to 0 right after showing
     * it.
     */
    public static int shouldShowAlert;
    /**
     * False for the first load, so onPostExecute builds the layout; onActivityResult sets it true
     * so later loads only replace the adapter on the existing list view.
     */
    boolean refreshList;
    ListBaseAdapter flb;

    List<String> times;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        times = new ArrayList<String>();

        GoogleAnalytics myInstance = GoogleAnalytics.getInstance(this);
        Tracker myTracker = myInstance.getTracker("UA-00000000-0");
        // Records a screen view for this activity before anything loads.
        myTracker.sendView("/AppointmentList");

        lv = new ListView(this);
        apptList = new ArrayList<ApptObj>();
        refreshList = false;

        // Only the first open after the flag is set shows the notice; it is reset to 0 so later
        // opens skip it. The load then starts from the dialog's OK button; without the alert it
        // starts here.
        if (AppointmentList.shouldShowAlert==1) {
            String alertText = "Please Note: Only appointments that are made through your mobile device will be shown - appointments made directly with the salon will not be listed.";
            showAlert(alertText);
            AppointmentList.shouldShowAlert=0;
        } else {
            new DownloadFilesTask().execute();
        }
    }

    /**
     * Runs on the background thread and appends to apptList, which onPreExecute made new. Any
     * missing key throws and stops the loop, so the list keeps only the rows read before the bad
     * one.
     */
    void parseJSON(String resp) {
        try {
            JSONArray array = new JSONArray(resp);

            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                ApptObj apptObj = new ApptObj();
                apptObj.setApptId(obj.getString("appointment_id"));
                apptObj.setName(obj.getString("user_name"));
                apptObj.setEmail(obj.getString("user_email"));
                apptObj.setPhone(obj.getString("user_phone"));
                apptObj.setService(obj.getString("user_service"));
                apptObj.setApptDate(obj.getString("user_appoinment_date"));
                apptObj.setApptText(obj.getString("user_appoinment_text"));
                apptObj.setAddlInfo(obj.getString("user_info"));
                apptObj.setDeviceId(obj.getString("user_device_id"));
                apptObj.setStatus(obj.getString("status_reservation"));
                apptObj.setServiceProviders(obj.getString("service_providers"));
                apptObj.setRecommendations(obj.getString("recommendations"));
                apptObj.setRecommendationNotes(obj.getString("appointment_recommended_notes"));
                apptObj.setResponse(obj.getString("response"));
                // The status code comes from the status_reservation text and decides which screen
                // a tap opens.
                apptObj.setStatusInt(getStatusInt(apptObj.getStatus()));

                // With integration off, every parsed row is kept. With it on, rows whose separate
                // "status" field reads Confirmed or Cancelled, in any letter case, are dropped,
                // and a row without that key throws and ends parsing.
                if(Globals.IS_INTEGRATION_ENABLED==0){
                    apptList.add(apptObj);
                }else if(!obj.getString("status").equalsIgnoreCase("Confirmed") && !obj.getString("status").equalsIgnoreCase("Cancelled")){
                    apptList.add(apptObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the status exactly and case-sensitively: New gives 2, Cancelled 3, Confirmed 4,
     * Recommended 5, Responded 6, and any other text 1. For example, "new" in lower case gives 1,
     * so that row opens ApptInfo rather than Reservation.
     */
    int getStatusInt(String status) {
        int statusInt = 1;
        if (status.equals("New")) {
            statusInt = 2;
        } else if (status.equals("Confirmed")) {
            statusInt = 4;
        } else if (status.equals("Cancelled")) {
            statusInt = 3;
        } else if (status.equals("Recommended")) {
            statusInt = 5;
        } else if (status.equals("Responded")) {
            statusInt = 6;
        }
        return statusInt;
    }

    /**
     * Runs on the UI thread after the first load and replaces the placeholder ListView from
     * onCreate with the inflated layout. An empty list shows a message whose OK button finishes
     * the activity, and no click listener is set in that case.
     */
    void initAfterLoad() {
        setContentView(R.layout.custom_list_view);
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "My Pending Appts");
        flb = new ListBaseAdapter(this);

        if (apptList.size() == 0) {
            showAlertAndExit("No Appointments found", 1);
        } else {
            lv = (ListView) findViewById(R.id.androidlist);

            lv.setAdapter(flb);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // arg2 is the tapped position; it indexes apptList, which is the same list the
                    // adapter was built on once a load has finished.
                    ApptObj apptObj = apptList.get(arg2);
                    if (apptObj.getStatusInt() == 2) {
                        Intent i = new Intent(AppointmentList.this,
                                Reservation.class);
                        // The appointment travels through static fields rather than intent extras,
                        // so they must be set before the screen starts; request code 1 makes
                        // onActivityResult reload the list.
                        Reservation.apptObj = apptObj;
                        Reservation.statusInt = apptObj.getStatusInt();
                        i.putExtra("top_title", "Pending Appointments");
                        startActivityForResult(i, 1);
                    } else {
                        Intent i = new Intent(AppointmentList.this,
                                ApptInfo.class);
                        ApptInfo.apptObj = apptObj;
                        startActivityForResult(i, 1);
                    }
                }
            });
        }
    }

    <T> T parseJSON(String resp, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(resp, type);
    }

    /**
     * Only exit equal to 1 makes OK finish the activity; any other value just closes the dialog.
     */
    void showAlertAndExit(String msg, final int exit) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exit == 1) {
                    finish();
                }
            }
        });
        dialog.create().show();
    }

    void showAlert(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        // Not cancelable, so the back key cannot dismiss it; OK is the only way the first load
        // starts when the notice is shown.
        dialog.setCancelable(false);
        dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DownloadFilesTask().execute();
            }
        });
        dialog.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, so any result, including backing out of the detail
        // screen, triggers a reload.
        if (requestCode == 1) {
            refreshList = true;
            new DownloadFilesTask().execute();
        }
    }

    /**
     * A new task is created for every load, because an AsyncTask instance can run only once.
     */
    private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog pd;

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The progress dialog is closed before the list is rebuilt.
            pd.cancel();
            System.out.println("refreshList : " + refreshList);
            // A reload needs a new adapter, because the old one still holds the list that
            // onPreExecute replaced.
            if (refreshList) {
                flb = new ListBaseAdapter(AppointmentList.this);
                lv = (ListView) AppointmentList.this
                        .findViewById(R.id.androidlist);

                lv.setAdapter(flb);
            } else {
                initAfterLoad();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list on the UI thread before doInBackground appends, so a reload does not
            // duplicate rows; the shown adapter keeps the old list until onPostExecute.
            apptList = new ArrayList<ApptObj>();
            pd = new ProgressDialog(AppointmentList.this);
            pd.setCancelable(false);
            pd.setMessage("Loading appointments...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            ServerMethod sm = new ServerMethod();
            // The network call and the parse both finish here, off the UI thread, before
            // onPostExecute reads apptList.
            String response = sm.getAppointmentsList();
            parseJSON(response);
            return null;
        }
    }

    public class ListBaseAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        int pos;
        /**
         * Takes the apptList reference when the adapter is created; later replacements of apptList
         * do not reach this adapter.
         */
        List<ApptObj> rows = apptList;

        public ListBaseAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ApptObj; the click listener reads apptList
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            pos = position;
            try {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.custom_row, null);
                    // holder is the activity's shared field, reassigned on every call and used
                    // only within that call.
                    holder = new ViewHolder();
                    holder.text = (TextView) convertView.findViewById(R.id.make);
                    holder.date = (TextView) convertView.findViewById(R.id.date);
                    holder.status = (TextView) convertView
                            .findViewById(R.id.status);
                    holder.desc = (TextView) convertView.findViewById(R.id.desc);
                    convertView.findViewById(R.id.addappt).setVisibility(View.GONE); // MillList's controls
                    convertView.findViewById(R.id.cancel_appt).setVisibility(View.GONE);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Bind the row on every call so recycled views show the right appointment
                ApptObj apptObj = rows.get(position);
                holder.text.setText(apptObj.getService());
                holder.date.setText(apptObj.getApptDate());
                holder.status.setText(apptObj.getStatus());
                holder.desc.setText(apptObj.getServiceProviders());

                // A New status is shown as Pending, overriding the text set just above.
                if (apptObj.status.equals("New")) {
                    holder.status.setText("Pending");
                }
            } catch (Exception e) {
            }
            return convertView;
        }
    }

    /**
     * Keeps a row's four text views in the view's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView text, desc, date, status;
    }
}
