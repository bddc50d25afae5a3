/*
 * Lets a client search for open appointment slots and book one, either as a new booking, a rebook
 * or a reschedule of an existing appointment passed in the intent's millObj extra. The spinners
 * and the optional date and time pickers build a form in the shared postValues list.
 * CheckAvailability sends that form to the availability endpoint on a background thread, and its
 * JSON openings fill availableAppts, which ApptAdapter shows as a list. Pressing a row's book
 * button rebuilds postValues from that row's group of openings and runs Book, whose result either
 * goes back to the calling screen or ends the booking flow with an alert. The handlers that start
 * a request clear postValues and refill it first, because both tasks read that one list.
 */
package com.fenvarix.chrome.bookonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.integration.MillObj;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookConfirm extends Activity {
    /**
     * Request keys, matched by index to spinnerDateVals. The listener strips spaces and lowercases
     * them, so position 3 sends thisweek and position 4 sends custom, which also shows the date
     * range pickers.
     */
    String[] dates = {"Today", "First", "Tomorrow", "This Week", "Custom"};
    /**
     * Time keys follow the same rule: position 0 becomes anytime, and position 4 becomes custom,
     * which shows the time range pickers.
     */
    String[] times = {"Any Time", "Morning", "Afternoon", "Evening", "Custom"};
    Spinner showDates, showTimes;
    Context ctx;
    List<AvailableApptsObj> availableAppts;
    Button fromDate, toDate, fromTime, toTime;
    LinearLayout dateLayout, timeLayout;
    /**
     * dateStr and timeStr are set only by the spinner listeners. The from and to strings are read
     * from the picker buttons only when the matching choice is custom.
     */
    String dateStr, timeStr, fromDateStr, toDateStr, fromTimeStr, toTimeStr, clientId, slcID;
    Button checkAvailablity;
    /**
     * Labels shown in the spinners. Their order must stay aligned with dates and times, since only
     * the position links a label to its request key.
     */
    String[] spinnerDateVals = {"Today", "First Available", "Tomorrow", "This Week", "Pick a Date Range"};
    String[] spinnerTimeVals = {"Any Time", "Morning (Before 12PM)", "Afternoon (12PM to 5PM)", "Evening (After 5PM)", "Pick a Time Range"};
    ListView listView;
    ApptAdapter adapter;
    /**
     * Number of services in each option, taken from num_services in the last scan. The openings
     * hold one row per service, so each bookable option spans this many consecutive rows.
     */
    int dividerCount;
    /**
     * Comma-joined ids and names from the last search setup. The book button sends serviceIds as
     * it stands.
     */
    String serviceIds, employeeIds, servicesStr;
    /**
     * Form fields of the next request, shared by every click handler and by both tasks.
     */
    List<NameValuePair> postValues;
    /**
     * Flags from the intent extras. A reschedule adds past_* fields to the availability request
     * from the button and to the booking request, and it hands the booking result back to the
     * caller.
     */
    boolean isReSchedule, isRebook;
    MillObj millObj;
    /**
     * Static list of chosen services, joined into the request only when the screen neither
     * reschedules nor rebooks.
     */
    static List<SelectedServices> selectedApptsList;
    TextView chooseDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_confirm);
        ctx = this;
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(BookConfirm.this, "Book Online");
        clientId = Globals.loadPreferences(ctx, "client_id");
        slcID = Globals.loadPreferences(ctx, "slc_id");
        isReSchedule = getIntent().getBooleanExtra("is_reschedule", false);
        isRebook = getIntent().getBooleanExtra("is_rebook", false);
        // Needed whenever isReSchedule or isRebook is true, since those paths read staff, service
        // and appointment ids from it with no null check.
        millObj = (MillObj) getIntent().getSerializableExtra("millObj");

        showDates = (Spinner) findViewById(R.id.date);
        showTimes = (Spinner) findViewById(R.id.time);
        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        fromDate = (Button) findViewById(R.id.fromDate);
        toDate = (Button) findViewById(R.id.toDate);
        fromTime = (Button) findViewById(R.id.fromTime);
        toTime = (Button) findViewById(R.id.toTime);
        checkAvailablity = (Button) findViewById(R.id.check_availablity);

        availableAppts = new ArrayList<AvailableApptsObj>();
        postValues = new ArrayList<NameValuePair>();
        listView = (ListView) findViewById(R.id.available_appts_list);
        adapter = new ApptAdapter(ctx);
        listView.setAdapter(adapter);

        // A rebook hides the search controls and at once scans for the first opening at any time,
        // using the services and staff of the old appointment. The header's Choose Date text
        // brings the controls back and empties the result list.
        if (isRebook) {
            chooseDate = header.getRightTextView();
            chooseDate.setText("Choose Date");
            showDates.setVisibility(View.GONE);
            showTimes.setVisibility(View.GONE);
            checkAvailablity.setVisibility(View.GONE);
            chooseDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showDates.setVisibility(View.VISIBLE);
                    showTimes.setVisibility(View.VISIBLE);
                    checkAvailablity.setVisibility(View.VISIBLE);
                    availableAppts.clear();
                    adapter.notifyDataSetChanged();
                }
            });

            postValues.clear();
            employeeIds = millObj.getStaff_id();
            serviceIds = millObj.getService_id();
            servicesStr = millObj.getApptService();
            postValues.add(new BasicNameValuePair("Date", "first"));
            postValues.add(new BasicNameValuePair("Time", "anytime"));
            postValues.add(new BasicNameValuePair("ServiceNames", servicesStr));
            postValues.add(new BasicNameValuePair("ServiceIds", serviceIds));
            postValues.add(new BasicNameValuePair("EmployeeIds", employeeIds));
            postValues.add(new BasicNameValuePair("ClientId", clientId));
            // This scan is started before the spinner listeners below are attached, so it sends
            // the fixed first and anytime values rather than dateStr and timeStr.
            new CheckAvailability().execute();
        }

        checkAvailablity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cleared first because the list may still hold the fields of an earlier scan or
                // booking.
                postValues.clear();
                // dateStr comes only from the spinner listener, so this handler expects a
                // selection to have been delivered before the button is pressed.
                if (dateStr.equals("custom")) {
                    fromDateStr = fromDate.getText().toString();
                    toDateStr = toDate.getText().toString();
                }

                if (timeStr.equals("custom")) {
                    // Colons are stripped, so a picked 09:05 is sent as 0905. That is the same
                    // four-digit form that getView splits when it reads cmstarttime.
                    fromTimeStr = fromTime.getText().toString().replace(":", "");
                    toTimeStr = toTime.getText().toString().replace(":", "");
                }

                // Reset so the joins below start empty instead of appending to ids left from an
                // earlier search.
                serviceIds = "";
                employeeIds = "";
                servicesStr = "";
                // A reschedule or rebook reuses the services and staff of the appointment, from
                // millObj; a reschedule adds the past_* fields that identify it. Otherwise the
                // services chosen earlier in selectedApptsList are joined with commas.
                if (isReSchedule || isRebook) {
                    employeeIds = millObj.getStaff_id();
                    serviceIds = millObj.getService_id();
                    servicesStr = millObj.getApptService();

                    // Only a reschedule identifies the old appointment. A rebook just reuses its
                    // services and staff.
                    if (isReSchedule) {
                    postValues.add(new BasicNameValuePair("past_ClientId", clientId));
                    postValues.add(new BasicNameValuePair("past_ap_id", millObj.getAp_id()));
                    postValues.add(new BasicNameValuePair("past_apd_id", millObj.getApd_id()));
                    postValues.add(new BasicNameValuePair("past_staff_id", millObj.getStaff_id()));
                    postValues.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
                    }
                } else if (selectedApptsList != null && !isRebook) {
                    // Each selected service adds one entry at the same index to each of the three
                    // lists. For example, selections with service ids 4 and 9 give ServiceIds 4,9,
                    // and EmployeeIds gets two matching entries.
                    for (int i = 0; i < selectedApptsList.size(); i++) {
                        if (serviceIds.length() == 0)
                            serviceIds = selectedApptsList.get(i).getServiceId();
                        else
                            serviceIds += "," + selectedApptsList.get(i).getServiceId();

                        if (servicesStr.length() == 0)
                            servicesStr = selectedApptsList.get(i).getServiceName();
                        else
                            servicesStr += "," + selectedApptsList.get(i).getServiceName();

                        if (employeeIds.length() == 0)
                            employeeIds = selectedApptsList.get(i).getEmployeeId();
                        else
                            employeeIds += "," + selectedApptsList.get(i).getEmployeeId();
                    }
                }

                postValues.add(new BasicNameValuePair("Date", dateStr));
                postValues.add(new BasicNameValuePair("Time", timeStr));
                postValues.add(new BasicNameValuePair("ServiceNames", servicesStr));
                postValues.add(new BasicNameValuePair("ServiceIds", serviceIds));
                postValues.add(new BasicNameValuePair("EmployeeIds", employeeIds));
                postValues.add(new BasicNameValuePair("ClientId", clientId));
                postValues.add(new BasicNameValuePair("slc_id", slcID));

                // Range fields are added only for custom choices. Other choices send just the
                // keyword.
                if (dateStr.equals("custom")) {
                    postValues.add(new BasicNameValuePair("FromDate", fromDateStr));
                    postValues.add(new BasicNameValuePair("ToDate", toDateStr));
                }

                if (timeStr.equals("custom")) {
                    postValues.add(new BasicNameValuePair("FromTime", fromTimeStr));
                    postValues.add(new BasicNameValuePair("ToTime", toTimeStr));
                }

                // The pickers only ever write a date or a time, so text still equal to From or To
                // means that end of the range was never picked. In that case a toast is shown and
                // no request is sent, even though postValues has already been rebuilt.
                if (dateStr.equals("custom") && (fromDateStr.equals("From") || toDateStr.equals("To"))) {
                    Toast.makeText(ctx, "Please select From and To for Date", Toast.LENGTH_SHORT).show();
                } else if (timeStr.equals("custom") && (fromTimeStr.equals("From") || toTimeStr.equals("To"))) {
                    Toast.makeText(ctx, "Please select From and To for Time", Toast.LENGTH_SHORT).show();
                } else {
                    new CheckAvailability().execute();
                }
            }
        });

        fromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setTime(fromTime);
            }
        });

        toTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setTime(toTime);
            }
        });

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setDate(fromDate);
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setDate(toDate);
            }
        });

        // Adapters are set before the listeners are attached. The listeners then fill dateStr and
        // timeStr when a selection is delivered.
        setSpinnerValues(spinnerDateVals, showDates);
        setSpinnerValues(spinnerTimeVals, showTimes);
        showDates.setSelection(0);

        showDates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The key is chosen from the spinner's own position, and arg2 is not read.
                dateStr = dates[showDates.getSelectedItemPosition()].replace(" ", "").toLowerCase();
                if (dateStr.equals("custom"))
                    dateLayout.setVisibility(View.VISIBLE);
                else
                    dateLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        showTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                timeStr = times[showTimes.getSelectedItemPosition()].replace(" ", "").toLowerCase();
                if (timeStr.equals("custom"))
                    timeLayout.setVisibility(View.VISIBLE);
                else
                    timeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
    }

    /**
     * Opens a 24-hour picker starting at the current time and writes the chosen time to the given
     * button as zero-padded HH:mm; for example, hour 9 and minute 5 give 09:05. The button text is
     * later read as one end of the time range.
     */
    void setTime(final Button timeBtns) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(BookConfirm.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String hour, minute;
                if (selectedHour < 10) {
                    hour = "0" + selectedHour;
                } else
                    hour = "" + selectedHour;

                if (selectedMinute < 10) {
                    minute = "0" + selectedMinute;
                } else
                    minute = "" + selectedMinute;

                timeBtns.setText(hour + ":" + minute);
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * Opens a date picker starting at today and writes the choice to the given button as
     * yyyy-MM-dd. monthOfYear is zero-based, so month index 2 and day 7 become month 03 and day
     * 07.
     */
    void setDate(final Button dateBtns) {
        Calendar newCalendar = Calendar.getInstance();
        DatePickerDialog datePicker;
        datePicker = new DatePickerDialog(BookConfirm.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
                String month, date;

                if (monthOfYear + 1 < 10)
                    month = "0" + (monthOfYear + 1);
                else
                    month = (monthOfYear + 1) + "";

                if (dayOfMonth < 10)
                    date = "0" + dayOfMonth;
                else
                    date = dayOfMonth + "";

                dateBtns.setText(year + "-" + month + "-" + date);
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setTitle("Select Date");
        datePicker.show();
    }

    /**
     * Binds a string array to a spinner, with one layout for the closed item and another for the
     * drop-down rows.
     */
    void setSpinnerValues(String[] list, Spinner spinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.bookonline_spinner_item);
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Rows are read straight from the activity's availableAppts, so notifyDataSetChanged must
     * follow every change to that list.
     */
    class ApptAdapter extends BaseAdapter {
        LayoutInflater li;
        TextView dateTime, service, price;
        Button bookBtn;
        View line;

        ApptAdapter(Context c) {
            this.li = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return availableAppts.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View view, ViewGroup arg2) {
            // A new row view is inflated on every call and the recycled view is ignored, so no
            // button or divider state carries over from a row shown earlier.
            View view1 = li.inflate(R.layout.bookonline_appt_item, null);
            dateTime = (TextView) view1.findViewById(R.id.date_time);
            service = (TextView) view1.findViewById(R.id.service);
            price = (TextView) view1.findViewById(R.id.price);
            bookBtn = (Button) view1.findViewById(R.id.bookBtn);
            line = view1.findViewById(R.id.line);

            // Only the last row of each group gets the book button and the divider. With
            // dividerCount 3, rows 2, 5 and 8 match, since arg0 + 1 is then a multiple of 3. With
            // dividerCount 1 every row gets the button but no divider, and with 0 neither branch
            // runs.
            if (dividerCount > 1 && (arg0 + 1) % dividerCount == 0) {
                bookBtn.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            } else if (dividerCount == 1) {
                bookBtn.setVisibility(View.VISIBLE);
            }

            // The date goes from yyyy-MM-dd to MMM dd, yyyy. The four-digit start time, such as
            // 1430, is split into 14:30 and shown as 02:30 PM, so cmstarttime needs at least four
            // characters.
            dateTime.setText(Globals.formatDateStr(availableAppts.get(arg0).getDdate(), "yyyy-MM-dd", "MMM dd, yyyy") + "\n"
                    + convetTo12format(availableAppts.get(arg0).getCmstarttime().substring(0, 2) + ":" + availableAppts.get(arg0).getCmstarttime().substring(2, 4)));
            service.setText(availableAppts.get(arg0).getService() + " with " + availableAppts.get(arg0).getEmployee());
            // Drops a .00 cents part, so 25.00 shows as 25, while 25.50 stays as it is.
            price.setText(availableAppts.get(arg0).getNprice().replace(".00", ""));

            bookBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the request from scratch and drops the scan fields that postValues
                    // held.
                    postValues.clear();
                    String startLength = null;
                    String empIds = null;
                    String gapLength = null;
                    String finishLength = null;
                    String apptType = null;
                    String checkInTime = null;
                    String checkoutTime = null;
                    String resourceId = null;
                    String genderId = null;
                    // Walks back over the whole group ending at the tapped row: with dividerCount
                    // 3 and arg0 5, i runs 3, 4, 5. Each field joins those rows' values with
                    // commas in that order, and a null startLength marks the first row of the
                    // walk.
                    for (int i = arg0 - (dividerCount - 1); i < arg0 + 1; i++) {
                        System.out.println("book confirm pos: " + i);
                        if (startLength == null) {
                            startLength = availableAppts.get(i).getNstartlen();
                            gapLength = availableAppts.get(i).getNgaplen();
                            finishLength = availableAppts.get(i).getNfinishlen();
                            apptType = availableAppts.get(i).getIappttype();
                            checkInTime = availableAppts.get(i).getCmstarttime();
                            checkoutTime = availableAppts.get(i).getCmfinishtime();
                            resourceId = availableAppts.get(i).getIresourceid();
                            empIds = availableAppts.get(i).getIempid();
                            genderId = availableAppts.get(i).getIgenderid();
                        } else {
                            startLength += "," + availableAppts.get(i).getNstartlen();
                            gapLength += "," + availableAppts.get(i).getNgaplen();
                            finishLength += "," + availableAppts.get(i).getNfinishlen();
                            apptType += "," + availableAppts.get(i).getIappttype();
                            checkInTime += "," + availableAppts.get(i).getCmstarttime();
                            checkoutTime += "," + availableAppts.get(i).getCmfinishtime();
                            resourceId += "," + availableAppts.get(i).getIresourceid();
                            empIds += "," + availableAppts.get(i).getIempid();
                            genderId += "," + availableAppts.get(i).getIgenderid();
                        }
                    }


                    // The past_* fields of the appointment being moved go with the booking too, as
                    // with the scan.
                    if (isReSchedule) {
                        postValues.add(new BasicNameValuePair("past_ClientId", clientId));
                        postValues.add(new BasicNameValuePair("past_ap_id", millObj.getAp_id()));
                        postValues.add(new BasicNameValuePair("past_apd_id", millObj.getApd_id()));
                        postValues.add(new BasicNameValuePair("past_staff_id", millObj.getStaff_id()));
                        postValues.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
                    }

                    // ServiceIds is the field set by the last search setup, not a value read from
                    // the rows. AppointmentDate comes from the tapped row.
                    postValues.add(new BasicNameValuePair("ServiceIds", serviceIds));
                    postValues.add(new BasicNameValuePair("EmployeeIds", empIds));
                    postValues.add(new BasicNameValuePair("StartLength", startLength));
                    postValues.add(new BasicNameValuePair("GapLength", gapLength));
                    postValues.add(new BasicNameValuePair("FinishLength", finishLength));
                    postValues.add(new BasicNameValuePair("AppointmentType", apptType));
                    postValues.add(new BasicNameValuePair("CheckInTime", checkInTime));
                    postValues.add(new BasicNameValuePair("CheckOutTime", checkoutTime));
                    postValues.add(new BasicNameValuePair("ResourceId", resourceId));
                    postValues.add(new BasicNameValuePair("Genderid", genderId));
                    postValues.add(new BasicNameValuePair("AppointmentDate", availableAppts.get(arg0).getDdate()));
                    postValues.add(new BasicNameValuePair("ClientId", clientId));
                    postValues.add(new BasicNameValuePair("slc_id", slcID));

                    System.out.println("book confirm: " + postValues.toString());

                    new Book().execute();
                }
            });

            return view1;
        }

    }

    //convert 24 format to 12 format
    String convetTo12format(String time) {
        // HH:mm becomes hh:mm a, so 14:30 becomes 02:30 PM. If parsing fails, the string passed in
        // is returned unchanged.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date dateObj = sdf.parse(time);
            time = new SimpleDateFormat("hh:mm a").format(dateObj);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * Asks for a note. A non-empty trimmed note is appended to the current postValues and booking
     * starts, so postValues must already hold a full booking request. An empty note shows a toast
     * and books nothing, and Cancel just closes the dialog.
     */
    private void noteAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Book Online");
        alert.setMessage("Please enter your note!");
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                String noteStr = input.getText().toString().trim();
                if (noteStr.length() > 0) {
                    postValues.add(new BasicNameValuePair("notes", noteStr));
                    new Book().execute();
                } else {
                    Toast.makeText(ctx, "Please enter your note", Toast.LENGTH_SHORT).show();
                }

            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.show();
    }

    /**
     * Posts postValues to the booking endpoint. The progress dialog is shown on the UI thread
     * before the request and dismissed after it.
     */
    class Book extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // postValues is read on this background thread, and each handler rebuilds it only
            // before it starts a task.
            return ServerMethod.bookAppt(Globals.URL_BOOK, postValues);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            System.out.println("book online: " + result);

            try {
                JSONObject resObj = new JSONObject(result);

                // Only status 1 counts as success, and any other value gets the generic retry
                // alert.
                if (resObj.getInt("status") == 1) {

                    // A reschedule passes the raw JSON back to the starting activity with
                    // RESULT_OK and closes. Otherwise the BookOnline screen, reached through its
                    // static ctx, is closed, and an alert that returns from this screen shows the
                    // server message.
                    if (isReSchedule) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", result);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        if (BookOnline.ctx != null) {
                            ((Activity) BookOnline.ctx).finish();
                        }

                        // The key is looked for in the raw response text. When it is found, the id
                        // is read from the top-level object and appended after the message.
                        if (result.contains("AppointmentId"))
                            Globals.showAlertAndGoBack(ctx, "", resObj.getString("message") + " " + resObj.getString("AppointmentId"), false);
                        else
                            Globals.showAlertAndGoBack(ctx, "", resObj.getString("message"), false);
                    }

                } else {
                    Globals.showAlert(ctx, "", "Please try again later");
                }

            } catch (JSONException e) {
                // A response that is not JSON, or that lacks status or message, ends here with the
                // same retry alert as a failed status.
                e.printStackTrace();
                Globals.showAlert(ctx, "", "Please try again later");
            }


        }
    }

    /**
     * Sends the search form and turns the openings array into AvailableApptsObj rows for the list.
     */
    class CheckAvailability extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            return ServerMethod.scanAvaibaleAppts(Globals.URL_SCAN_AVAIL_APPTS, postValues);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("book online scan " + result);
            pd.dismiss();
            // The list is emptied before parsing. A response that fails to parse therefore leaves
            // it empty, or holding only the rows read before the failure, and an empty list
            // triggers the alert below.
            availableAppts.clear();
            try {
                JSONObject resObj = new JSONObject(result);
                // Read before the openings, so after a successful parse the grouping in getView
                // matches this response. If the key is missing, dividerCount keeps its old value
                // and parsing stops here.
                dividerCount = resObj.getInt("num_services");
                JSONArray resArray = resObj.getJSONArray("openings");
                for (int i = 0; i < resArray.length(); i++) {
                    JSONObject itemObj = resArray.getJSONObject(i);
                    AvailableApptsObj obj = new AvailableApptsObj();
                    obj.setCday(itemObj.getString("cday"));
                    obj.setCmfinishtime(itemObj.getString("cmfinishtime"));
                    obj.setCmstarttime(itemObj.getString("cmstarttime"));
                    obj.setDdate(itemObj.getString("ddate"));
                    obj.setEmployee(itemObj.getString("employee"));
                    obj.setIappttype(itemObj.getString("iappttype"));
                    obj.setIempid(itemObj.getString("iempid"));
                    obj.setIgenderid(itemObj.getString("igenderid"));
                    obj.setIresourceid(itemObj.getString("iresourceid"));
                    obj.setIservid(itemObj.getString("iservid"));
                    obj.setNchoiceno(itemObj.getString("nchoiceno"));
                    obj.setNfinishlen(itemObj.getString("nfinishlen"));
                    obj.setNgaplen(itemObj.getString("ngaplen"));
                    // The price shown comes from m_display_price, unlike the other fields, whose
                    // keys match their setters.
                    obj.setNprice(itemObj.getString("m_display_price"));
                    obj.setNstartlen(itemObj.getString("nstartlen"));
                    obj.setService(itemObj.getString("service"));
                    availableAppts.add(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Called even after a failure, so the list never keeps showing rows from an earlier
            // scan.
            adapter.notifyDataSetChanged();
            if (availableAppts.size() == 0) {
                Globals.showAlert(ctx, "", "No available appointments found. Please check with another date/time");
            }
        }
    }
}
