/*
 * Sends form-encoded requests to server endpoints and returns the server's reply, most often as
 * the raw response body string. There are two transports. Most methods build a new
 * DefaultHttpClient for each call, post an Apache form entity and read the body with
 * generateString. The checkout, payment, promo and order helpers instead go through postParams,
 * which uses HttpURLConnection and getQuery. Several requests carry a device token from getUdid,
 * which reads the shared Globals.RegistrationId or falls back to the Wi-Fi MAC through the static
 * SpaHome.ctx. Most methods catch every exception and return an empty string, so callers cannot
 * tell a failed call from an empty reply. Every call blocks until the server answers, so it has to
 * run off the main thread, where Android rejects network access.
 */
package com.fenvarix.chrome;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.fenvarix.chrome.constants.Globals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * The class has no fields, so its instance methods keep no state between calls and any new
 * instance behaves the same as any other; each request creates and drops its own client.
 */
public class ServerMethod {

	/**
	 * Fetches a URL with GET and returns the body with its lines joined together, or an empty
	 * string if any exception is thrown. The status code is not checked, so an error page body is
	 * returned just like a successful one.
	 */
	public static String getSourceCode(String url) {

		String s = "";
		HttpClient httpClient = new DefaultHttpClient();
		// The request is built before the try, so a malformed URL throws IllegalArgumentException
		// to the caller instead of producing an empty string; the same holds for every method that
		// creates its HttpGet or HttpPost outside the try.
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators and nothing is put back, so a body of "a\nb"
				// comes back as "ab", unlike generateString, which ends every line with a newline.
				str.append(line);
			}
			in.close();
			s = str.toString();
		} catch (Exception ex) {
			// The message may be null, which Log.d does not take, so it is logged as text.
			Log.d("EX", "" + ex.getMessage());
		}
		return s;
	}

	/**
	 * Instance form of getSourceCode; it gives exactly the same result, for callers that hold a
	 * ServerMethod object.
	 */
	public String methodGetSourceCode(String url) {
		return getSourceCode(url);
	}

	/**
	 * Posts a single email field and returns the body as produced by generateString, so each line
	 * ends with a newline.
	 */
	public static String postFB(Context ctx, String url, String email) {
		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("email", email));
			// The UTF-8 form entity percent-encodes non-ASCII characters as UTF-8 bytes, so the
			// server must decode the form as UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);
		} catch (Exception e) {
			// Any failure, from network to stream reading, ends here and yields an empty string,
			// which is the same value a successful call with an empty body would give.
			s = "";
		}
		return s;
	}

	/**
	 * Fire-and-forget post of a uniqueAddress field: the response is read only to be logged, and
	 * any exception is dropped, so the caller gets no result either way.
	 */
	public static void postAndroidId(String url,
			String uniqueid) {
	
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("uniqueAddress",
					uniqueid));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			// Reading the body through generateString also closes the stream, which releases the
			// connection held by this client.
			String s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {

		}
		
	}

	/**
	 * Posts the pair under the capitalised keys SlcId and ClientId, unlike the slc_id key used by
	 * the other methods; the server matches keys exactly, so the spelling must stay as it is.
	 */
	public static String getClientRefInfo(Context ctx, String url, String slcid, String clientid) {
		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("SlcId", slcid));
			nameValuePairs.add(new BasicNameValuePair("ClientId", clientid));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s = "";
		}
		return s;
	}

	
	/**
	 * Same flow as postFB: one email field is posted, the body is returned, and an empty string
	 * comes back on any failure.
	 */
	public static String postNewsLetter(Context ctx,String url, String email) {
		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("email", email));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s = "";

		}
		return s;

	}

	/**
	 * Posts slc_id, product_id and datetime; the date string is sent exactly as given, so the
	 * caller is responsible for its format.
	 */
	public static String pickProd(String url, String slcid, String presc_prodid, String date) {
		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			// The ArrayList capacity of 1 is only a starting size; the list grows as the three
			// pairs are added, and the same holds wherever more than one pair is added below.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
			nameValuePairs.add(new BasicNameValuePair("product_id", presc_prodid));
			nameValuePairs.add(new BasicNameValuePair("datetime", date));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s = "";

		}
		return s;

	}

	/**
	 * Posts only slc_id and returns the body, or an empty string on failure.
	 */
	public static String postMembership(String url, String slcid) {
		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s = "";

		}
		return s;

	}

	/**
	 * Like pickProd but without a product_id, so the request covers one slc_id and datetime only.
	 */
	public static String pickAllProds(String url, String slcid, String date) {
		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
			nameValuePairs.add(new BasicNameValuePair("datetime", date));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s = "";

		}
		return s;

	}

	/**
	 *Method to get the password of the Email Id
	 * @param email
	 * @return Description String
	 */
	public static String getPassword(Context ctx, String url,String email) {
		// The email is posted under the key login_email, the same key IrisLogin uses for type 1;
		// the reply body is returned as is, with no parsing.
		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("login_email", email));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s = "";

		}
		return s;

	}
	
	/**
	 * Posts slc_id and returns the body, or an empty string on failure.
	 */
	public static String getStylist(Context ctx,String url,String slcid){

		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s = "";

		}
		return s;
	}

	/**
	 * Posts a new appointment to the fixed Globals.APPT_ADD endpoint and reports success as a
	 * boolean rather than returning the body.
	 */
	public boolean postData(String name, String email, String phone,
			String service, String appdate, String info, String provid) {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(Globals.APPT_ADD);
		Log.d("Trying to send", "Trying to send data");

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// The action is fixed to Add here, while editAppt sends Edit to its own URL.
			nameValuePairs.add(new BasicNameValuePair("action", "Add"));
			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("service", service));
			nameValuePairs.add(new BasicNameValuePair("appdate", appdate));
			nameValuePairs.add(new BasicNameValuePair("info", info));
			nameValuePairs.add(new BasicNameValuePair("user_device_type",
					"Android"));
			nameValuePairs.add(new BasicNameValuePair("service_providers",
					provid));
			// getUdid runs inside the try, so an exception while reading the device identifier is
			// caught and makes this method return false.
			nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			String s = generateString(stream);
			Log.d("Server response", s);

			// Success means only that the body contains the exact, case-sensitive text Inserted; a
			// body of "Not Inserted" would also count as true.
			if (s.contains("Inserted"))
				return true;

		} catch (Exception e) {
			return false;

		}
		// A reply without that text gives false, the same value a thrown exception gives.
		return false;
	}

	/**
	 * Posts email, zipcode and a caller-supplied token to the fixed Globals.INTEGRATION_APPT_LIST
	 * endpoint; unlike the methods that call getUdid, the token comes from the argument.
	 */
	public String postLogin(String email, String zip, String token) {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(Globals.INTEGRATION_APPT_LIST);
		String s;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("zipcode", zip));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);
		} catch (Exception e) {
			s = "";
		}

		return s;
	}

	/**
	 * Registers through Globals.INTEGRATION_REGISTRATION. email_iris and zip are always sent, and
	 * type decides which credential fields follow. For example, type 3 sends email, zipcode,
	 * type=3, login_google and token; a type outside 1 to 4 sends no credential fields at all.
	 */
	public String IrisRegister(String email_iris, String zip, int type,
			String email, String password, String fbid, String gmail,
			String twitter) {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(Globals.INTEGRATION_REGISTRATION);
		String s;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("email", email_iris));
			nameValuePairs.add(new BasicNameValuePair("zipcode", zip));

			// The int is sent as its decimal text, so type 2 becomes the string "2".
			nameValuePairs.add(new BasicNameValuePair("type", "" + type));

			if (type == 1) {

				nameValuePairs.add(new BasicNameValuePair("login_email", email));
				nameValuePairs.add(new BasicNameValuePair("login_password",
						password));
			} else if (type == 2) {
				nameValuePairs.add(new BasicNameValuePair("login_fb", fbid));
			} else if (type == 3) {
				nameValuePairs.add(new BasicNameValuePair("login_google", gmail));
			} else if (type == 4) {
				nameValuePairs.add(new BasicNameValuePair("login_twitter",
						twitter));
			}

			// Here the token is the device identifier from getUdid rather than a caller value.
			nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s = "";
		}

		return s;
	}

	/**
	 * Uses the same type switch as IrisRegister (1 for email and password, 2 for fb, 3 for google,
	 * 4 for twitter) but sends no email or zipcode fields, and posts to
	 * Globals.INTEGRATION_USERLOGIN.
	 */
	public String IrisLogin(int type, String email, String password,
			String fbid, String gmail, String twitter) {

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(Globals.INTEGRATION_USERLOGIN);
		String s;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("type", "" + type));

			if (type == 1) {

				nameValuePairs.add(new BasicNameValuePair("login_email", email));
				nameValuePairs.add(new BasicNameValuePair("login_password",
						password));
			} else if (type == 2) {
				nameValuePairs.add(new BasicNameValuePair("login_fb", fbid));
			} else if (type == 3) {
				nameValuePairs.add(new BasicNameValuePair("login_google", gmail));
			} else if (type == 4) {
				nameValuePairs.add(new BasicNameValuePair("login_twitter",
						twitter));
			}

			nameValuePairs.add(new BasicNameValuePair("token", getUdid()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s = "";
		}

		return s;
	}
	
	/**
	 * Posts slc_id together with the getUdid token to the given URL and returns the body, or an
	 * empty string on failure.
	 */
	public String getSlcAppts(String url,String slcid) {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);
		String s;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
			nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);
		} catch (Exception e) {
			s = "";
		}

		return s;
	}
	
	/**
	 * s starts as an empty string and the catch leaves it unchanged, so any failure returns an
	 * empty string without logging anything.
	 */
	public static String postAddAppt(String url,String name,String phone,
			String email) {
		String s = "";
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("email", email));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {


		}
		return s;
	}
	
	/**
	 * Posts one email field and returns the body; it differs from postReferedList only in logging
	 * the reply.
	 */
	public static String postGetRefList(String url,String email) {
		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("email", email));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);
		} catch (Exception e) {
			s = "";
		}
		return s;
	}
	
	/**
	 * Despite its name, this sends a GET with no parameters and returns the lines joined without
	 * separators, exactly as getSourceCode does.
	 */
	public static String postGetAvailableAppts(String url) {

		String s = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line);
			}
			in.close();
			s = str.toString();
		} catch (Exception ex) {
			// Same failure path as getSourceCode: a null message is logged as text.
			Log.d("EX", "" + ex.getMessage());
		}
		return s;
	}

	/**
	 * Posts email and zipcode to the fixed Globals.IRIS_APT endpoint; failures are silent and
	 * leave the initial empty string.
	 */
	public String postIrisLogin(String email, String zip) {
		String s="";
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		
		
		
		HttpPost httppost = new HttpPost(Globals.IRIS_APT);
		
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("zipcode", zip));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);

		} catch (Exception e) {


		}

		return s;
	}

	/**
	 * Same request as postGetRefList, but the reply is not logged and failures leave the initial
	 * empty string.
	 */
	public static String postReferedList(String url,String email) {
		String s="";
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		
		
		
		HttpPost httppost = new HttpPost(url);
		
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("email", email));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);

		} catch (Exception e) {


		}

		return s;
	}

	/**
	 * Reads the whole stream as text using the platform default charset, which is UTF-8 on
	 * Android, then closes the stream. An empty stream gives an empty string.
	 */
	public static String generateString(InputStream stream) {

		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader buffer = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();

		try {
			String cur;
			while ((cur = buffer.readLine()) != null) {
				// readLine strips \n, \r or \r\n, and each is replaced by \n, including after the
				// last line; for example "a\r\nb" becomes "a\nb\n".
				sb.append(cur + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// The stream is closed even after a read failure, because this second try stands apart
			// from the first.
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Returns Globals.RegistrationId when it is non-null and non-empty. Otherwise it returns the
	 * MAC address reported by the Wi-Fi service, which needs SpaHome.ctx to be set first, or a
	 * NullPointerException follows.
	 */
	public static String getUdid() {
		String mac="";
	
		
		if (Globals.RegistrationId != null && Globals.RegistrationId.length() > 0) {
			mac = Globals.RegistrationId;
		}
		 else{
			 // The value returned by getSystemService has to be cast, because the method's
			 // declared return type is Object.
			 WifiManager wm = (WifiManager) SpaHome.ctx.getSystemService(Context.WIFI_SERVICE);
			  mac = wm.getConnectionInfo().getMacAddress();
		 }
		  
		
		return mac;
	}

	

	/**
	 * Posts the global salon id as text together with the device token to Globals.APPT_LIST and
	 * returns the body, or an empty string on failure.
	 */
	public String getAppointmentsList() {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(Globals.APPT_LIST);
		Log.d("Trying to send", "Trying to send data");
		String s = "";
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("salonId", Globals.SALON_ID
					+ ""));
			nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);

		} catch (Exception e) {


		}
		return s;
	}
	
	/**
	 * Posts major and minor as given and returns the body, or an empty string on failure.
	 */
	public static String getBeaconInfo(String url, String major, String minor) {
	
		String s = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("major", major));
			nameValuePairs.add(new BasicNameValuePair("minor", minor));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);

		} catch (Exception e) {} 
		
		return s;
	}

	/**
	 * Posts whatever pairs the caller built, in their order and without adding anything, and
	 * returns the body or an empty string.
	 */
	public String addEditAppt(String url,List<NameValuePair> nameValuePairs) {
		
		String s = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);

		} catch (Exception e) {

		}
		
		return s;
	}

	/**
	 * Overload of the boolean postData, told apart by its parameters: this one posts the caller's
	 * pairs to any URL and returns the body.
	 */
	public String postData(String url,List<NameValuePair> postValues) {
		
		String s = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {

			httppost.setEntity(new UrlEncodedFormEntity(postValues,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);

		} catch (Exception e) {

		}
		
		return s;
	}

	/**
	 * Edits an appointment and returns the msg field of the server's JSON reply. Any failure,
	 * including a reply that is not JSON or has no msg key, returns an empty string.
	 */
	public String editAppt(String userid, String name, String email,
			String phone, String service, String appdate, String info,
			String status, String provid) {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();

		// The salon id is appended to the path as text, so a SALON_ID of 12 gives BASE_URL
		// followed by wsappoinments/wsAppoinmentSaveEdit/12.
		String urlTxt = Globals.BASE_URL + "wsappoinments/wsAppoinmentSaveEdit/" + Globals.SALON_ID;

		HttpPost httppost = new HttpPost(urlTxt);
		String s = "";
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("action", "Edit"));
			nameValuePairs.add(new BasicNameValuePair("userid", userid));
			nameValuePairs.add(new BasicNameValuePair("name", name));

			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("service", service));
			nameValuePairs.add(new BasicNameValuePair("appdate", appdate));
			nameValuePairs.add(new BasicNameValuePair("info", info));
			nameValuePairs.add(new BasicNameValuePair("service_providers",
					provid));
			nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));
			nameValuePairs.add(new BasicNameValuePair("status_reservation",
					status));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			String str = generateString(stream);
			Log.d("EditAppt", str);
			// The trailing newline that generateString adds is whitespace, which JSONObject skips
			// while parsing.
			JSONObject json = new JSONObject(str);
			s = json.getString("msg");

		} catch (Exception e) {


		}

		return s;
	}

	/**
	 * Adds a currentDate pair to the caller's own list before posting, so the list must be
	 * modifiable. An unmodifiable list throws, which is caught and gives an empty string, and
	 * reusing a list sends the date twice.
	 */
	public String cancelAppt(String url,List<NameValuePair> nameValuePairs) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		String s;
		try {
			// The calendar uses the device's default time zone and locale, so currentDate is local
			// device time.
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMinute = c.get(Calendar.MINUTE);
			// Calendar.MONTH is zero-based, so one is added; the fields are not zero-padded, so
			// 5 March 2024 at 09:07 is sent as "2024-3-5 9:7".
			nameValuePairs.add(new BasicNameValuePair("currentDate", mYear + "-"
					+ (mMonth + 1) + "-" + mDay + " " + mHour + ":" + mMinute));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);
		} catch (Exception e) {
			s = "";
		}
		return s;
	}


	

	/**
	 * Checks only whether the device has GPS hardware, not whether location is turned on or
	 * permitted.
	 */
	public static boolean isGpsAvailable(Context c) {

		return c.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_LOCATION_GPS);

	}

	
	/**
	 * The category id is posted under the key category_iid, spelled as the server expects.
	 */
	public static String getServices(String url, String categoryId) {
		String s = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("category_iid", categoryId));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);

		} catch (Exception e) {} 
		
		return s;
	}
	
	/**
	 * The service id is posted under service_iid; the reply is returned raw, or as an empty string
	 * on failure.
	 */
	public static String getProviders(String url, String serviceId) {
		String s = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("service_iid", serviceId));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);

		} catch (Exception e) {} 
		
		return s;
	}
	
	/**
	 * Same behaviour as addEditAppt but static: the caller's pairs are posted unchanged.
	 */
	public static String scanAvaibaleAppts(String url,List<NameValuePair> nameValuePairs) {
		String s = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		
		try {

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);

		} catch (Exception e) {

		}
		
		return s;
	}

	/**
	 * Posts the caller's pairs unchanged and returns the body, or an empty string on failure.
	 */
	public static String bookAppt(String url,List<NameValuePair> postValues) {
		String s = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		
		try {

			httppost.setEntity(new UrlEncodedFormEntity(postValues,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);

		} catch (Exception e) {

		}
		
		return s;
	}
	
	/**
	 * Posts twelve registration fields in a fixed order, plus the getUdid token, and returns the
	 * body, or an empty string on failure.
	 */
	public static String doMillRegister(String url,
			String firstname, String lastname, String gender, String mobile,
			String homephone, String email, String birthday, String password,
			String emailconfirm, String textconfirm,String special,String callme) {
		// Create a new HttpClient and Post Header
		String s;
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("firstname", firstname));
			nameValuePairs.add(new BasicNameValuePair("lastname", lastname));
			nameValuePairs.add(new BasicNameValuePair("gender", gender));
			nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
			nameValuePairs.add(new BasicNameValuePair("homephone", homephone));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("birthday", birthday));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("emailconfirm",
					emailconfirm));
			nameValuePairs
					.add(new BasicNameValuePair("textconfirm", textconfirm));
			nameValuePairs.add(new BasicNameValuePair("special", special));
			nameValuePairs.add(new BasicNameValuePair("callme", callme));
			nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s="";

		}
		return s;
	}

	/**
	 *Method to send the contact form
	 * @param name
	 * @param email
	 * @param phone
	 * @param subject
	 * @param message
	 */
	public static String contactForm(String url,
			String name, String email, String phone, String subject,
			String message) {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		// Posts five contact fields and returns the body; an empty string means either an empty
		// reply or a failure.
		String s;

		HttpPost httppost = new HttpPost(url);

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("subject", subject));
			nameValuePairs.add(new BasicNameValuePair("message", message));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s = "";

		}
		return s;

	}
	
	
	/**
	 * Posts the four ids as given and returns the body, or an empty string on failure.
	 */
	public static String orderBeverage(String url, String salon_id, String beverage_id, String client_id, String slc_id) {
		
		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("salon_id", salon_id));
			nameValuePairs.add(new BasicNameValuePair("beverage_id", beverage_id));
			nameValuePairs.add(new BasicNameValuePair("client_id", client_id));
			nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("Server response", s);

		} catch (Exception e) {
			s="";

		}

		return s;
	}
	
	/**
	 * Builds the checkout form and sends it through postParams. The slc_id, clientid and salon_id
	 * fields are added only when slc_id is non-empty, and a null slc_id throws
	 * NullPointerException to the caller, since this method has no try.
	 */
	public static String prodCheckout(String url, String customer_id, String email, String fname, String lname, String phone, String addr, String city, String state, String zip, String cardNum, String cardExp, String cardCvv, String totalAmount, String time, String tax, String slc_id, String clientId) {
			
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		if (slc_id.length() > 0) {
			nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
			nameValuePairs.add(new BasicNameValuePair("clientid", clientId));
			nameValuePairs.add(new BasicNameValuePair("salon_id", Globals.SALON_ID+""));
		}
		// customer_id is sent as the constant "0".
		nameValuePairs.add(new BasicNameValuePair("customer_id", "0"));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("description", ""));
		// The billing fields and the shipping fields below are filled from the same name, address,
		// city, state and zip arguments, so both addresses always match.
		nameValuePairs.add(new BasicNameValuePair("business_firstname", fname));
		nameValuePairs.add(new BasicNameValuePair("business_lastname", lname));
		nameValuePairs.add(new BasicNameValuePair("business_address", addr));
		nameValuePairs.add(new BasicNameValuePair("business_city", city));
		nameValuePairs.add(new BasicNameValuePair("business_state", state));
		nameValuePairs.add(new BasicNameValuePair("business_zipcode", zip));
		nameValuePairs.add(new BasicNameValuePair("business_telephone", phone));
		nameValuePairs.add(new BasicNameValuePair("shipping_firstname", fname));
		nameValuePairs.add(new BasicNameValuePair("shipping_lastname", lname));
		nameValuePairs.add(new BasicNameValuePair("shipping_address", addr));
		nameValuePairs.add(new BasicNameValuePair("shipping_city", city));
		nameValuePairs.add(new BasicNameValuePair("shipping_state", state));
		nameValuePairs.add(new BasicNameValuePair("shipping_zipcode", zip));
		nameValuePairs.add(new BasicNameValuePair("creditcard", cardNum));
		nameValuePairs.add(new BasicNameValuePair("expiration", cardExp));
		nameValuePairs.add(new BasicNameValuePair("cvv", cardCvv));
		nameValuePairs.add(new BasicNameValuePair("total", totalAmount));
		// The time argument is sent under the key invoice.
		nameValuePairs.add(new BasicNameValuePair("invoice", time));
		nameValuePairs.add(new BasicNameValuePair("tax", tax));
		
		return postParams(url, nameValuePairs) ;
		
	}
	
	
	/**
	 * Posts the token and the total through postParams; any status other than 200 yields an empty
	 * string.
	 */
	public static String doStripePayment(String url,String stripeToken, String total) {
		

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("stripeToken", stripeToken));
		nameValuePairs.add(new BasicNameValuePair("grand_total", total));

		return postParams(url, nameValuePairs) ;

	}
	
	/**
	 * Posts one coupon field through postParams and returns its reply.
	 */
	public static String getPromoCode(String url, String coupon) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("coupon", coupon));
		return postParams(url, nameValuePairs) ;

	}

	/**
	 * Posts the salon and slc ids through postParams; a null id makes getQuery throw inside
	 * postParams, which then returns an empty string.
	 */
	public static String getOrdersList(String url,String salonid,String slcid) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("salon_id",salonid));
		nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
		return postParams(url, nameValuePairs) ;
		
	}
	
	/**
	 * Posts the encoded pairs with HttpURLConnection and returns the body only when the status is
	 * 200. Read and connect timeouts are 15 seconds each; any other status, including 201 or a
	 * redirect the connection did not follow, gives an empty string.
	 */
	public static String postParams(String requestURL, List<NameValuePair> postDataParams) {
		String response ="";
	    try {
	        URL url = new URL(requestURL);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(15000);
	        conn.setConnectTimeout(15000);
	        conn.setRequestMethod("POST");
	        conn.setDoInput(true);
	        // Output has to be enabled before getOutputStream can be called to write the form
	        // body.
	        conn.setDoOutput(true);
	        OutputStream os = conn.getOutputStream();
	        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	        // The body is written and closed before getResponseCode, which sends the request and
	        // blocks until the status line arrives.
	        writer.write(getQuery(postDataParams));
	        writer.flush();
	        writer.close();
	        os.close();
	        int responseCode=conn.getResponseCode();

	        if (responseCode == HttpURLConnection.HTTP_OK) {
	            String line;
	            // The lines are concatenated with no separator and read with the default charset;
	            // unlike generateString, this reader is never closed.
	            BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            while ((line=br.readLine()) != null) {
	                // If reading fails partway, the catch leaves response unchanged, so the lines
	                // read so far are returned.
	                response+=line;
	            }

	        }
	        else {
	            response="";

	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	System.out.println("error response: " + e.getMessage()); 

	    }


	    return response;
	}
	/**
	 * Joins the pairs as name=value separated by &, URL-encoding each part as UTF-8. For example,
	 * the pairs a="x y" and b="&" become "a=x+y&b=%26"; an empty list gives an empty string, and a
	 * null value throws NullPointerException.
	 */
	public static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");
			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));

			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));

		}
		return result.toString();

	}

	
	/**
	 * Sends total first, then the clientid, slc_id and salon_id fields only when slcid is
	 * non-empty, then the customer and price fields, all through postParams. A null slcid throws
	 * to the caller.
	 */
	public static String postOrder(String url, String totalAmount, String clientid, String salonid, String slcid,String c_fname, String c_lname, String c_email, String c_phone, String product, String ship_addr, String grand_total, String tax, String taxvalue, String shippingcost, String subtotal, String transaction_id) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("total", totalAmount));
				
		if (slcid.length() > 0) {
			nameValuePairs.add(new BasicNameValuePair("clientid", clientid));
			nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
			nameValuePairs.add(new BasicNameValuePair("salon_id", Globals.SALON_ID+""));
		}
		
		nameValuePairs.add(new BasicNameValuePair("fname", c_fname));
		nameValuePairs.add(new BasicNameValuePair("lname", c_lname));
		nameValuePairs.add(new BasicNameValuePair("email", c_email));
		nameValuePairs.add(new BasicNameValuePair("phone", c_phone));
		nameValuePairs.add(new BasicNameValuePair("product", product));
		nameValuePairs.add(new BasicNameValuePair("shipping_address", ship_addr));
		nameValuePairs.add(new BasicNameValuePair("grand_total", grand_total));
		nameValuePairs.add(new BasicNameValuePair("tax", tax));
		nameValuePairs.add(new BasicNameValuePair("tax_value", taxvalue));
		nameValuePairs.add(new BasicNameValuePair("shipping", shippingcost));
		nameValuePairs.add(new BasicNameValuePair("sub_total", subtotal));
		// The transaction id is sent under the key token.
		nameValuePairs.add(new BasicNameValuePair("token", transaction_id));
		return postParams(url, nameValuePairs) ;
	}

	/**
	 * Posts a check-in and returns the body, or an empty string on failure. The int salonId is
	 * sent as decimal text.
	 */
	public static String locationCheckInn(String url, String clientId,
			String slcId, String date, int salonId, String major, String minor) {
		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
			nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
			nameValuePairs.add(new BasicNameValuePair("checkInTime", date));
			nameValuePairs.add(new BasicNameValuePair("salon_id", salonId+""));
			// Beacon fields are sent only as a pair: with major "5" and minor "", neither is
			// posted. A null major or minor throws inside the try and gives an empty string.
			if (major.length() > 0 && minor.length() > 0) {
				nameValuePairs.add(new BasicNameValuePair("major", major));
				nameValuePairs.add(new BasicNameValuePair("minor", minor));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			// The full parameter list, through NameValuePair toString, goes to the debug log
			// before the request is sent.
			Log.d("VRV", "url parameters   !!!!!!!!"+nameValuePairs.toString());

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("VRV", "response!!!!!!!!"+s);

		} catch (Exception e) {
			s="";
		}

		return s;
	}

	/**
	 * Posts client_id, slc_id and the int salonId as text, logs the parameters and the reply, and
	 * returns the body or an empty string.
	 */
	public static String lastOrderedBevarage(String url, String clientId,
			String slcId, int salonId) {

		String s;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
			nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
			nameValuePairs.add(new BasicNameValuePair("salon_id", salonId+""));
	
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			Log.d("VRV", "url parameters   !!!!!!!!"+nameValuePairs.toString());

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);
			Log.d("VRV", "response!!!!!!!!"+s);

		} catch (Exception e) {
			s="";
		}

		return s;
	}

	/**
	 * Unlike cancelAppt, this posts the caller's pairs unchanged, with no currentDate added, and
	 * returns the body or an empty string.
	 */
	public static String cancelBizAppt(String url, List<NameValuePair> postValues) {
		String s = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		
		try {

			httppost.setEntity(new UrlEncodedFormEntity(postValues,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			InputStream stream = response.getEntity().getContent();
			s = generateString(stream);

		} catch (Exception e) {

		}
		
		return s;

	}

}
