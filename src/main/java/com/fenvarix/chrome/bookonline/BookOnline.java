/*
 * Drives a booking screen where the user builds a list of services to book from four dependent
 * spinners. Categories load from the server when the screen is created. Picking a category fetches
 * its services, picking a service shows an employee-choice spinner, and choosing a specific
 * employee fetches that service's providers. Each spinner's string list has a prompt at index 0
 * and is paired with a model list, so a spinner position p maps to model index p-1. Add appends
 * one service/employee pair, refusing a service id already present, and Next hands the collected
 * list to BookConfirm through a static field before starting it.
 */
package com.fenvarix.chrome.bookonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookOnline extends Activity {
	
	/**
	 * Index 1 is what the employee listener treats as choosing a provider; index 0's text becomes
	 * the employee name when no provider is picked.
	 */
	String[] employees = { "Any employee", "Specific employee" };

	Spinner showCategories, showServices, showProviders, showEmployees;
	Button mAddBtn, mNextBtn;
	/**
	 * Static so the async tasks and listeners can reach it; cleared when this activity is
	 * destroyed.
	 */
	static Context ctx;
	GetCategories categoriesTask;
	LinearLayout servicesLayout;
	String categoryId, serviceId;
	
	/**
	 * Each model list runs in step with its display list: categoryData holds "Select Category" at
	 * 0, so categories.get(p-1) is the item shown at spinner position p. The same holds for
	 * services/servicesData and providers/providersData.
	 */
	List<ServiceCategory> categories;
	List<String> categoryData;
	List<String> servicesData;
	List<Services> services;
	List<String> providersData;
	List<Providers> providers;
	/**
	 * Next passes this same list object, not a copy, to BookConfirm.
	 */
	List<SelectedServices> selectedAppts;
	
	TextView selectedApptsCounts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookonline);
		ctx = this;
		Header headerView = (Header) findViewById(R.id.header);
		headerView.setActivityAndTitle(this, "Book Online");
		categories = new ArrayList<ServiceCategory>();
		categoryData = new ArrayList<String>();
		servicesData = new ArrayList<String>();
		services = new ArrayList<Services>();
		providersData = new ArrayList<String>();
		providers = new ArrayList<Providers>();
		selectedAppts = new ArrayList<SelectedServices>();
		
		showCategories = (Spinner) findViewById(R.id.categories);
		showServices = (Spinner) findViewById(R.id.services);
		showProviders = (Spinner) findViewById(R.id.providers);
		showEmployees = (Spinner) findViewById(R.id.employees);
		mAddBtn = (Button) findViewById(R.id.add);
		mNextBtn = (Button) findViewById(R.id.next);
		selectedApptsCounts = (TextView) findViewById(R.id.selected_appt_text);

		servicesLayout = (LinearLayout) findViewById(R.id.servicesLayout);

		// Kept in a field so onDestroy can cancel it and close its progress dialog.
		categoriesTask = new GetCategories();
		categoriesTask.execute();
		// Listening to category spinner item selection
		showCategories
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 is the prompt, and an empty categories list means nothing
						// usable was loaded. Either case hides the dependent spinners.
						if(categories.size() > 0 && showCategories.getSelectedItemPosition() > 0) {
							showServices.setVisibility(View.VISIBLE);
							// The "Loading...." placeholder disables the services spinner until
							// GetServices fills in real entries.
							clearAndAdd(servicesData, "Loading....");
							refreshServices(servicesData, showServices);
							// The offset skips the prompt. For example, position 2 maps to
							// categories.get(1), the second parsed category.
							categoryId = categories.get(position - 1).getCategoryIid();
							new GetServices().execute();
						} else {
							showServices.setVisibility(View.GONE);
							showEmployees.setVisibility(View.GONE);
							showProviders.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		showServices
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				if(showServices.getSelectedItemPosition() > 0) {
					showEmployees.setVisibility(View.VISIBLE);
					refreshEmployees(employees, showEmployees);
				}
				else
					showEmployees.setVisibility(View.GONE);
			}	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		showEmployees
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// Position 1 is "Specific employee". Any other choice hides the provider spinner.
				if(position == 1) {
					showProviders.setVisibility(View.VISIBLE);
					clearAndAdd(providersData, "Loading...");
					refreshServices(providersData, showProviders);
					// The service id comes from the current service position minus the prompt, so
					// providers are fetched only once a real service is selected.
					if(services.size() > 0 && showServices.getSelectedItemPosition() > 0) {
						serviceId = services.get(showServices.getSelectedItemPosition() - 1).getService_iid();
						new GetProviders().execute();
					}
				} else
					showProviders.setVisibility(View.GONE);
			}	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectedAppts.size() > 0) {
					BookConfirm.selectedApptsList = selectedAppts;
					startActivity(new Intent(BookOnline.this, BookConfirm.class));
				} else
					Globals.showAlert(ctx, "", "Please add atleast 1 appointment to book");
					
			}
		});
		
		mAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectServicePos = showServices.getSelectedItemPosition();
				if(services.size() > 0 && selectServicePos != 0) {
					String service = services.get(showServices.getSelectedItemPosition() - 1).getService_cdescript();
					String service_id = services.get(showServices.getSelectedItemPosition() - 1).getService_iid();
					boolean isExistService = false;
					// Duplicates are matched by service id alone, so the same service with a
					// different employee is still refused.
					for (int i = 0; i < selectedAppts.size(); i++) {
						if(service_id.equals(selectedAppts.get(i).getServiceId())) {
							isExistService = true;
							break;
						}
					}
					if(!isExistService) {
						String employeeName = employees[0];
						// "0" is the id recorded for any employee.
						String employeeId = "0";
						
						// A provider is used only when "Specific employee" is chosen and a real
						// provider, not the prompt, is selected. Otherwise the entry falls back to
						// "Any employee" with id "0".
						if(showEmployees.getSelectedItemPosition() == 1 && showProviders.getSelectedItemPosition() != 0) {
							employeeName = providers.get(showProviders.getSelectedItemPosition() - 1).getFirstname() + " " + providers.get(showProviders.getSelectedItemPosition() - 1).getLastname();
							employeeId = providers.get(showProviders.getSelectedItemPosition() - 1).getEmployee_iid();
						}
						
						SelectedServices serviceObj = new SelectedServices();
						serviceObj.setServiceName(service);
						serviceObj.setServiceId(service_id);
						serviceObj.setEmployeeId(employeeId);
						serviceObj.setEmployeeName(employeeName);
						
						selectedAppts.add(serviceObj);
						selectedApptsCounts.setText("Selected Appointments : " + selectedAppts.size());
						// Rebuilds the rows and returns the spinners to their prompts for the next
						// pick.
						resetLayout();
					} else
						Toast.makeText(ctx, "You have already selected this service, Please add another service.", Toast.LENGTH_SHORT).show();
				} else if(showCategories.getSelectedItemPosition() == 0)
					Toast.makeText(ctx, "Please add category", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(ctx, "Please select sevice", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Categories still loading (e.g. on rotation) end with this screen: the dialog closes with
		// its window, and the result, which would reach a window that is gone, is dropped.
		categoriesTask.cancel(false);
		categoriesTask.pd.dismiss();
		// Clears the static context only while it still refers to this activity, leaving a
		// reference set by another instance untouched.
		if (ctx == this) ctx = null;
		super.onDestroy();
	}

	void resetLayout() {
		// Rebuilds every row from selectedAppts on each call, so rows always match the list's
		// order.
		servicesLayout.removeAllViews();
		for (SelectedServices obj : selectedAppts) {
			View view = LayoutInflater.from(ctx).inflate(
					R.layout.services_layout, null);
			TextView textView = (TextView) view.findViewById(R.id.name);
			ImageView deleteBtn = (ImageView) view.findViewById(R.id.delete);
			textView.setText(obj.getServiceName() + " with " + obj.getEmployeeName());
			// The tag is the row's index before it is added, which equals the entry's index in
			// selectedAppts. For example, the third entry gets tag 2.
			deleteBtn.setTag(servicesLayout.getChildCount());
			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					// pos is an int, so this removes by index. The full rebuild that follows
					// reassigns tags, keeping later rows' indices correct after the shift.
					selectedAppts.remove(pos);
					servicesLayout.removeViewAt(pos);
					selectedApptsCounts.setText("Selected Appointments : " + selectedAppts.size());
					resetLayout();
				}
			});
			servicesLayout.addView(view);
			// These resets sit inside the loop, so they run only while at least one appointment
			// remains. Deleting the last one leaves the spinners as they were.
			if(categoryData.size() != 0) showCategories.setSelection(0);
			if(servicesData.size() != 0) showServices.setSelection(0);
			showServices.setVisibility(View.GONE);
			showEmployees.setVisibility(View.GONE);
			showProviders.setVisibility(View.GONE);
			
		}
		if(selectedAppts.size() > 0)
			mAddBtn.setText("Add More");
		else
			mAddBtn.setText("Add");
	}

	/**
	 * Returns the same list it was given. Callers use it for its side effect.
	 */
	List<String> clearAndAdd(List<String> list, String addStr) {
		list.clear();
		list.add(addStr);
		return list;
	}

	void refreshServices(List<String> list, Spinner spinner) {
		// A spinner is disabled when its list is empty or its first item contains "loading" in any
		// case. "Loading...." disables it, while "No Services Found" or a prompt enables it.
		if(list.size() > 0 && !list.get(0).toLowerCase().contains("loading"))
			spinner.setEnabled(true);
		else
			spinner.setEnabled(false);
		try {
			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					ctx, R.layout.spinner_item, list);

			// Drop down layout style
			dataAdapter
					.setDropDownViewResource(R.layout.bookonline_spinner_item);
			// attaching data adapter to spinner
			spinner.setAdapter(dataAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same enabling rule as refreshServices, for a fixed array. employees never begins with a
	 * loading text, so this spinner is always enabled.
	 */
	void refreshEmployees(String[] list, Spinner spinner) {
		if(list.length > 0 && !list[0].toLowerCase().contains("loading"))
			spinner.setEnabled(true);
		else
			spinner.setEnabled(false);
		try {
			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					ctx, R.layout.spinner_item, list);

			// Drop down layout style
			dataAdapter
					.setDropDownViewResource(R.layout.bookonline_spinner_item);
			// attaching data adapter to spinner
			spinner.setAdapter(dataAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class GetCategories extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the static context, so ctx must be set before execute.
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getSourceCode(Globals.URL_CATEGORIES);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONArray resArray = jsonObj.getJSONArray("servicetypes");
				// categoryData is not cleared here, so entries are appended to whatever it already
				// holds. The prompt goes first to create the offset of one.
				categoryData.add("Select Category");
				for (int i = 0; i < resArray.length(); i++) {
					JSONObject itemObj = resArray.getJSONObject(i);
					ServiceCategory obj = new ServiceCategory();
					obj.setCategoryIid(itemObj.getString("category_iid"));
					obj.setCategoryCclassname(itemObj.getString("category_cclassname"));
					// The display name and model object are added in the same iteration to keep
					// the two lists aligned.
					categoryData.add(itemObj.getString("category_cclassname"));
					categories.add(obj);
				}

				refreshServices(categoryData, showCategories);
			} catch (JSONException e) {
				e.printStackTrace();
				// Entries parsed before the failing item stay in the lists.
				Globals.showAlert(ctx, "", "Please try again later");
			}

		}
	}

	class GetServices extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... params) {
			String res = ServerMethod.getServices(Globals.URL_SERVICES, categoryId);
			Log.v("BookOnline", "response : "+res);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both lists are cleared together so that a failed parse cannot leave stale services
			// paired with new text.
			services.clear();
			servicesData.clear();

			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONArray resArray = jsonObj.getJSONArray("services");
				servicesData.add("Select Service");
				for (int i = 0; i < resArray.length(); i++) {
					JSONObject itemObj = resArray.getJSONObject(i);
					Services obj = new Services();
					obj.setService_iid(itemObj.getString("service_iid"));
					obj.setService_cdescript(itemObj.getString("service_cdescript"));
					// The visible text appends the price string. The model keeps only id and
					// description, and the description is what Add shows.
					servicesData.add(itemObj.getString("service_cdescript") + " " + itemObj.getString("m_from_to_price"));
					services.add(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This is true only when parsing fails before the prompt is added. An empty array
			// leaves just "Select Service", which keeps the spinner enabled.
			if(servicesData.size() == 0)
				clearAndAdd(servicesData, "No Services Found");
			refreshServices(servicesData, showServices);
		}
	}

	class GetProviders extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getProviders(Globals.URL_PROVIDERS, serviceId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared together for the same alignment reason as in GetServices.
			providers.clear();
			providersData.clear();

			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONArray resArray = jsonObj.getJSONArray("serviceproviders");
				providersData.add("Select employee");
				for (int i = 0; i < resArray.length(); i++) {
					JSONObject itemObj = resArray.getJSONObject(i);
					Providers obj = new Providers();
					obj.setEmployee_iid(itemObj.getString("employee_iid"));
					obj.setFirstname(itemObj.getString("firstname"));
					obj.setLastname(itemObj.getString("lastname"));
					obj.setUrl(itemObj.getString("photo"));
					providersData.add(itemObj.getString("firstname") + " " + itemObj.getString("lastname"));
					providers.add(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached only when parsing fails before "Select employee" is added. With an empty
			// array, the prompt alone remains.
			if(providersData.size() == 0)
				clearAndAdd(providersData, "No Services Providers Found");
			refreshServices(providersData, showProviders);
		}
	}
}
