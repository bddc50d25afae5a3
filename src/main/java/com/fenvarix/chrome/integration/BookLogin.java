/*
 * Signs a user in to the booking server, either with an email and password or through Facebook,
 * Google+ or Twitter. Each route sets `type` (1 email, 2 Facebook, 3 Google, 4 Twitter) and its
 * own credential field, then runs DownloadAppointments, which sends all of them to
 * ServerMethod.IrisLogin on a background thread. On success it saves the credentials, copies the
 * returned client ids into ConfirmAppts statics and preferences, and finishes every activity in
 * Globals.savedActivities. It then opens the screen picked by Globals.LOGIN_TYPE and
 * Globals.isAccorReferorBook. Facebook events reach updateUI through UiLifecycleHelper and the
 * session callback; Google events reach getProfileInformation through the GoogleApiClient
 * callbacks.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.LoginButton.UserInfoChangedCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.fenvarix.chrome.R;
import com.fenvarix.chrome.ServerMethod;
import com.fenvarix.chrome.bookonline.BookOnline;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.imagegallery.ImageLoader;
import com.fenvarix.chrome.products.GuestDetails;
import com.fenvarix.chrome.refer.ReferMain2;
import com.fenvarix.chrome.twitter.TwitterApp;
import com.fenvarix.chrome.twitter.TwitterApp.TwDialogListener;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class BookLogin extends Activity implements OnClickListener,
		ConnectionCallbacks, OnConnectionFailedListener {
	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 0;

	/**
	 * Request code checked in onActivityResult; a RESULT_OK result with this code reruns the login
	 * task.
	 */
	private static final int SOCIAL_CONST = 12345;
	/* A flag indicating that a PendingIntent is in progress and prevents us
	 * from starting further intents. */

	private boolean mIntentInProgress;

	ImageLoader imageLoader;
	/* Client used to interact with Google APIs. */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set when the Google button is pressed and cleared once getProfileInformation has read the
	 * account.
	 */
	boolean mSignInClicked;
	/**
	 * Filled by getProfileInformation; while it is empty, the Google button starts sign-in instead
	 * of logging in.
	 */
	String google_email = "";
	/* Store the connection result from onConnectionFailed callbacks so that we
	 * can resolve them when the user clicks sign-in. */
	private ConnectionResult mConnectionResult;
	private TwitterApp mTwitter;
	EditText emailEt, passwordEt;
	AsyncTask<Void, Void, Void> mRegisterTask;
	RelativeLayout registerLayout;
	Context ctx;
	TextView forgotPwd, newUser;
	private UiLifecycleHelper uiHelper;
	private LoginButton loginButton;
	private GraphUser user;
	String facebookId = "";
	String twitter_name = "";
	String gmail = "";
	String emailStr = "", passwordStr = "";
	/**
	 * The pending action's enum name is saved under this key and turned back into a PendingAction
	 * in onCreate.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.fenvarix.teasebydakota.integration:PendingAction";
	private PendingAction pendingAction = PendingAction.NONE;
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that a successful login finishes this activity together with the other
		// saved screens.
		Globals.savedActivities.add(this);

		// The `callback` field is already set here, because instance field initializers run before
		// onCreate.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			if (name != null) {
				// valueOf throws IllegalArgumentException for a name other than NONE, POST_PHOTO
				// or POST_STATUS_UPDATE.
				pendingAction = PendingAction.valueOf(name);
			}
		}

		setContentView(R.layout.book_login);
		ctx = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Login");
		registerLayout = (RelativeLayout) findViewById(R.id.register);
		forgotPwd = (TextView) findViewById(R.id.forgot_text);
		newUser = (TextView) findViewById(R.id.newuser_text);

		// Prefills the form with the credentials that a previous successful login saved.
		emailStr = Globals.loadPreferences(ctx, "reviewEmail");
		passwordStr = Globals.loadPreferences(ctx, "integrationPwd");
		emailEt = (EditText) findViewById(R.id.emailEt);
		passwordEt = (EditText) findViewById(R.id.passwordEt);

		emailEt.setText(emailStr);
		passwordEt.setText(passwordStr);

		newUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookLogin.this, MillRegister.class);
				startActivity(intent);
			}
		});

		registerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the trimmed input with the email first, so an empty or invalid email
				// shows only the email alert and the password is not checked.
				type = 1;
				emailStr = emailEt.getText().toString().trim();
				passwordStr = passwordEt.getText().toString().trim();
				if (emailStr.length() == 0
						|| !Globals.emailValidate(emailStr)) {
					Globals.showAlert(ctx, "", "Please enter valid email address");
				} else if (passwordStr.length() == 0) {
					Globals.showAlert(ctx, "", "Please enter password");
				} else {
					new DownloadAppointments().execute();
				}
			}
		});

		forgotPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordDialog();
			}
		});

		loginButton = (com.facebook.widget.LoginButton) findViewById(R.id.fb_sign_in);
		loginButton.setBackgroundResource(R.drawable.login_fb);
		loginButton
				.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		loginButton
				.setUserInfoChangedCallback(new UserInfoChangedCallback() {
					@Override
					public void onUserInfoFetched(GraphUser user) {
						// Marks the Facebook route; updateUI then takes the user id and logs in.
						type = 2;
						BookLogin.this.user = user;
						updateUI();
					}
				});

		// Connecting at startup lets onConnectionFailed store a resolvable result before the
		// Google button is pressed.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API, null)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		mGoogleApiClient.connect();
	}

	// Forgot password dialog
	private void passwordDialog() {
		// A saved email takes priority over the typed text when the dialog is prefilled.
		String reviewEmailStr = Globals.loadPreferences(ctx, "reviewEmail");
		if (reviewEmailStr.length() == 0) {
			reviewEmailStr = emailEt.getText().toString();
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Forgot Password");
		alert.setMessage("Please enter your email address");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setHint("Email");
		alert.setView(input);
		input.setText(reviewEmailStr);

		alert.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String entered_email = input.getText().toString()
								.trim();
						// The dialog closes either way; an invalid email only shows a toast and
						// sends no request.
						if (entered_email.length() > 0
								&& Globals.emailValidate(entered_email)) {
							new getForgotPwd(entered_email).execute();
						} else {
							Toast.makeText(ctx,
									"Please enter valid email address",
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}

				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		alert.show();
	}

	// Milly registration form
	void registration() {
		Intent intent = new Intent(BookLogin.this, MillRegister.class);
		startActivity(intent);
	}

	/**
	 * When true, the Facebook and Google routes log in; when false, they open the registration
	 * form instead.
	 */
	boolean isLogin = true;
	int type = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email:
			type = 1;
			// This button uses only stored credentials; if either one is empty it opens
			// CustomLogin instead of calling the server.
			emailStr = Globals.loadPreferences(ctx, "reviewEmail");
			passwordStr = Globals.loadPreferences(ctx, "integrationPwd");

			if (emailStr.length() > 0 && passwordStr.length() > 0) {
				new DownloadAppointments().execute();
			} else {
				Intent intent = new Intent(BookLogin.this, CustomLogin.class);
				startActivity(intent);
			}
			break;
		case R.id.twitter:
			type = 4;
			mTwitter = new TwitterApp(BookLogin.this,
					"YOUR_TWITTER_CONSUMER_KEY",
					"YOUR_TWITTER_CONSUMER_SECRET");
			mTwitter.setListener(mTwLoginDialogListener);
			mTwitter.authorize();
			break;
		case R.id.google:
			type = 3;
			mSignInClicked = true;
			// If an earlier connection already supplied the account name, it acts at once;
			// otherwise it starts resolving the sign-in.
			if (google_email.length() > 0) {
				if (isLogin) {
					new DownloadAppointments().execute();
				} else {
					registration();
				}
			} else {
				initGooglePlus();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * GOOGLE LOGIN
	 * */

	void initGooglePlus() {
		signInWithGplus();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0).show();
			return;
		}

		// A result is stored only while no resolution intent is running, so a new failure does not
		// replace the one being resolved.
		if (!mIntentInProgress) {
			mConnectionResult = result;

		}
	}

	/**
	 * Reads the account name only when a current person is available. Only a Google-started flow
	 * (type 3) continues to login, so a connection made for another route just caches the email.
	 */
	private void getProfileInformation() {
		try {
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				google_email = Plus.AccountApi.getAccountName(mGoogleApiClient);
				mSignInClicked = false;

				if (type == 3) {
					if (isLogin) {
						new DownloadAppointments().execute();
					} else {
						registration();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		getProfileInformation();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	/**
	 * Sign-in into google
	 * */
	private void signInWithGplus() {
		// Resolution is attempted only while disconnected; a connected client already delivered
		// its account through onConnected.
		if (!mGoogleApiClient.isConnected()) {
			resolveSignInError();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient != null) {
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
		}
	}

	/**
	 * Method to resolve any signin errors
	 * */
	private void resolveSignInError() {
		try {
			if (mConnectionResult.hasResolution()) {
				try {
					// Set before starting, so onConnectionFailed stops storing results. It is
					// cleared on send failure here and in onActivityResult.
					mIntentInProgress = true;
					mConnectionResult.startResolutionForResult(this,
							RC_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					mIntentInProgress = false;
					mGoogleApiClient.connect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		if (requestCode == RC_SIGN_IN) {
			mIntentInProgress = false;
			// The isConnecting check avoids a second connect while one is already under way.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		} else if (requestCode == SOCIAL_CONST) {
			if (responseCode == RESULT_OK) {
				new DownloadAppointments().execute();
			}
		} else {
			// Any other request code goes to the Facebook helper, which finishes the Facebook
			// login flow.
			uiHelper.onActivityResult(requestCode, responseCode, intent,
					dialogCallback);
		}

	}

	/**
	 * One login attempt: a progress dialog, then the IrisLogin call, then handling of the JSON
	 * reply on the UI thread.
	 */
	public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String txt;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();

			try {
				// After every attempt, whatever its outcome, the open Facebook session is closed
				// and its token cleared, and the read permission is reset to basic_info.
				Session session = Session.getActiveSession();
				if (session != null) {
					if (session.isOpened()) {
						session.closeAndClearTokenInformation();
					}
				}
				loginButton.setReadPermissions(Arrays.asList("basic_info"));

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			txt = result;
			// An empty reply shows the connection alert, and a reply without "status" shows
			// nothing. A reply missing a field such as clientid throws JSONException and shows the
			// same connection alert.
			if (txt.equals("")) {
				Globals.showAlert(ctx, "",
						"Cannot connect to the server. Please try again later.");
			} else if (txt.contains("status")) {
				try {
					JSONObject obj = new JSONObject(txt);
					boolean status = obj.getBoolean("status");

					if (status) {

						Globals.savePreferences(ctx, "reviewEmail", emailStr);
						Globals.savePreferences(ctx, "integrationPwd",
								passwordStr);

						ConfirmAppts.clientId = obj.getInt("clientid");
						ConfirmAppts.client_slcid = obj.getString("slc_id");
						Globals.savePreferences(ctx, "slc_id",
								obj.getString("slc_id"));
						Globals.savePreferences(ctx, "client_id",
								obj.getString("clientid"));
						String appt_type = obj.getString("appt_type");
						// The check is case-insensitive: "MILL", "mill" and "Biz" all set
						// isMillorBiz to true.
						if (appt_type.equalsIgnoreCase("mill")
								|| appt_type.equalsIgnoreCase("biz")) {
							ConfirmAppts.isMillorBiz = true;
						} else {
							ConfirmAppts.isMillorBiz = false;
						}

						try {
							// This activity is in the list too, so it finishes along with the
							// earlier screens before the next one starts.
							for (Activity act : Globals.savedActivities) {
								act.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						Intent i;
						// Example: LOGIN_TYPE 2 with isAccorReferorBook 3 opens BookOnline.
						// LOGIN_TYPE 4 or 5 opens GuestDetails whatever isAccorReferorBook is.
						// LOGIN_TYPE 2 with isAccorReferorBook 0 falls through to ConfirmAppts.
						if (Globals.LOGIN_TYPE < 4 && Globals.isAccorReferorBook == 1) {
							i = new Intent(BookLogin.this, ConfirmAppts.class);
						} else if (Globals.LOGIN_TYPE < 4 && Globals.isAccorReferorBook == 2) {
							i = new Intent(BookLogin.this, ReferMain2.class);
						} else if (Globals.LOGIN_TYPE < 4 && Globals.isAccorReferorBook == 3) {
							i = new Intent(BookLogin.this, BookOnline.class);
						} else if (Globals.LOGIN_TYPE == 4) {
							i = new Intent(BookLogin.this,
									GuestDetails.class);
						}  else if (Globals.LOGIN_TYPE == 5) {
							i = new Intent(BookLogin.this,
									GuestDetails.class);
						}  else {
							i = new Intent(BookLogin.this, ConfirmAppts.class);
						}
						startActivity(i);

					} else {
						// A false status offers the registration form; Cancel only closes the
						// dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								BookLogin.this);
						builder.setMessage(
								"We are unable to find your credentials, please register")
								.setCancelable(false)
								.setPositiveButton("Register",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												registration();
											}
										});
						builder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Globals.showAlert(ctx, "",
							"Cannot connect to the server. Please try again later.");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(BookLogin.this);
			pd.setMessage("Loading..");
			pd.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			ServerMethod sm = new ServerMethod();
			// Reads the outer activity's fields when the background work runs; all six values are
			// sent, and `type` says which credential applies.
			txt = sm.IrisLogin(type, emailStr, passwordStr, facebookId,
					google_email, twitter_name);
			return txt;
		}

	}

	/**
	 * TWITTER LOGIN
	 * */
	private final TwDialogListener mTwLoginDialogListener = new TwDialogListener() {
		@Override
		public void onComplete(String value) {
			// `type` was already set to 4 when the Twitter button was pressed.
			twitter_name = value;
			mTwitter.resetAccessToken();
			new DownloadAppointments().execute();
		}

		@Override
		public void onError(String value) {
			Toast.makeText(BookLogin.this, "Twitter connection failed",
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * FACEBOOK LOGIN
	 * */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		// Every Facebook session state change goes through onSessionStateChange, which ends in
		// updateUI.
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		// Both handlers are empty, so results of Facebook dialogs are ignored.
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall,
				Exception error, Bundle data) {
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall,
				Bundle data) {
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		AppEventsLogger.deactivateApp(BookLogin.this);
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// The alert appears only when an action is pending and the error is a cancel or an
		// authorization failure; resetting to NONE keeps it from showing again.
		if (pendingAction != PendingAction.NONE
				&& (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
			new AlertDialog.Builder(BookLogin.this).setTitle(R.string.cancelled)
					.setMessage(R.string.permission_not_granted)
					.setPositiveButton(R.string.ok, null).show();
			pendingAction = PendingAction.NONE;
		}
		updateUI();
	}

	/**
	 * Runs on every session change and whenever user info is fetched. Once a Facebook user is
	 * known and `type` is nonzero, it logs in with that user's id, or registers when isLogin is
	 * false.
	 */
	private void updateUI() {
		Session session = Session.getActiveSession();
		boolean enableButtons = (session != null && session.isOpened());

		if (user != null) {
			facebookId = user.getId();
			if (type != 0) {
				if (isLogin) {
					new DownloadAppointments().execute();
				} else {
					registration();
				}
			}
		}
	}

	void signOutFromGplus() {
		// Clearing the default account before disconnecting means the next Google sign-in has to
		// choose an account again.
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Sends the entered email to the forgot-password endpoint and shows either a fixed message or
	 * the server's own message.
	 */
	class getForgotPwd extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String res;

		String user_mail;

		public getForgotPwd(String mEmail) {
			user_mail = mEmail;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(BookLogin.this);
			pd.setMessage("Loading..");
			pd.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			res = ServerMethod.getPassword(ctx, Globals.INTEGRATION_USERLOGIN_FORGOT_PWD,
					user_mail);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();

			try {
				// A reply that cannot be parsed is only logged, so the user sees no alert in that
				// case.
				JSONObject obj = new JSONObject(result);
				boolean status = obj.getBoolean("status");

				if (status) {
					String message = "Please check your mail for password";
					Globals.showAlert(ctx, Globals.SALON_NAME, message);
				} else {
					Globals.showAlert(ctx, Globals.SALON_NAME,
							obj.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
