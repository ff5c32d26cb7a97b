/*
 * Lets a signed-in user change their name and password, and offers a confirmed phone call to the
 * number stored in preferences. onCreate loads the saved login values from the "langPrefs"
 * preferences into fields and the form. The update button validates the form and checks
 * connectivity before starting a ThreadPreLoader. On a worker thread it calls getMessagelist,
 * which sends the SOAP updateDetails request and stores the reply in updateDetailsResult.
 * updateContent then posts back to the main thread to dismiss the progress dialog, save the new
 * password on success and report the outcome.
 */
package com.galratra.thanetcars.taxibooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

public class PersonolInfo extends Activity {
	/**
	 * mobilenumber, password and username come from preferences in onCreate. name, newpassword and
	 * confirmpassword are captured on each update click and later read on the worker thread by
	 * getMessagelist.
	 */
	private String mobilenumber = "", password = "", username = "",
			companyID = "", companyPass = "", ThanetmobileNumber = "",
			name = "", newpassword = "", confirmpassword = "";
	/**
	 * Set by the progress dialog's cancel listener; getMessagelist checks it and resets it, so a
	 * cancel before the request starts skips the SOAP call.
	 */
	Boolean bCancelled = false;
	private ThreadPreLoader task;
	/**
	 * Bound to the main looper so updateContent can touch views even though it is invoked from the
	 * worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Written by getMessagelist and read by updateContent; only a trimmed "1" is treated as
	 * success.
	 */
	String updateDetailsResult = "";
	private SharedPreferences langPrefs;
	private Button btnupdateaccount, btncall;
	private EditText edtmobilenumber, edtname, edtpassword, edtconfirmpassword;
	private TextView txtwelcome;
	private ProgressDialog mDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personalinfo);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The stored "password" is the current password; getMessagelist sends it as
		// currentPassword, so it must match the server's value.
		langPrefs = getSharedPreferences("langPrefs", Activity.MODE_PRIVATE);
		mobilenumber = langPrefs.getString("mobileNumber", mobilenumber);
		password = langPrefs.getString("password", password);
		username = langPrefs.getString("username", username);
		companyID = langPrefs.getString("companyID", "");
		companyPass = langPrefs.getString("companyPass", "");
		ThanetmobileNumber = langPrefs.getString("ThanetmobileNumber", "");

		txtwelcome = (TextView) findViewById(R.id.txtwelcomepersonelinfo);

		edtmobilenumber = (EditText) findViewById(R.id.edtentermobileupdate);
		edtname = (EditText) findViewById(R.id.edtenternameupdate);
		edtpassword = (EditText) findViewById(R.id.edtenterpasswordupdate);
		edtconfirmpassword = (EditText) findViewById(R.id.edtconfirmpasswordupdate);
		btnupdateaccount = (Button) findViewById(R.id.btnupdateaccount);
		btncall = (Button) findViewById(R.id.btncallpersonelinfo);

		txtwelcome.setText("WELCOME " + username);
		edtname.setText(username);
		edtmobilenumber.setText(mobilenumber);
		// The mobile field is display-only, so the request always carries the stored number.
		edtmobilenumber.setEnabled(false);

		// Both password fields start blank, so every update requires the new password to be typed
		// twice.
		edtpassword.setText("");
		edtconfirmpassword.setText("");

		btncall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getCurrentFocus can return null when no view has focus; the resulting exception
				// is caught and printed so the confirmation dialog still appears.
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

					inputManager
							.hideSoftInputFromWindow(
									PersonolInfo.this.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

				} catch (Exception e) {
					e.printStackTrace();
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						PersonolInfo.this);
				alertDialog.setTitle("");
				alertDialog.setMessage("Are you sure want to call?");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent callIntent = new Intent(
										Intent.ACTION_CALL);
								// Dials ThanetmobileNumber from preferences; if that key is
								// missing, the URI becomes "tel:" with no digits.
								callIntent.setData(Uri.parse("tel:"
										+ ThanetmobileNumber));
								startActivity(callIntent);
							}
						});

				alertDialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();
			}
		});

		// Pressing the keyboard's Next action on the name field moves focus straight to the
		// password field; returning true consumes only that action, and other actions fall
		// through.
		edtname.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					edtpassword.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		btnupdateaccount.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

					inputManager
							.hideSoftInputFromWindow(
									PersonolInfo.this.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Values are trimmed before validation and before sending, so " Ann " is submitted
				// as "Ann".
				mobilenumber = edtmobilenumber.getText().toString().trim();
				name = edtname.getText().toString().trim();
				newpassword = edtpassword.getText().toString().trim();
				confirmpassword = edtconfirmpassword.getText().toString().trim();
				if (mobilenumber.trim().equalsIgnoreCase("")
						|| name.trim().equalsIgnoreCase("")
						|| newpassword.trim().equalsIgnoreCase("")
						|| confirmpassword.trim().equalsIgnoreCase("")) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							PersonolInfo.this).create();
					alertDialog.setTitle("");
					alertDialog.setMessage("Please enter all Fields");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();
				} else if (!newpassword.equals(confirmpassword)) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							PersonolInfo.this).create();
					alertDialog.setTitle("");
					alertDialog.setMessage("Wrong Password Confirmation");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();
				} else {
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = cm
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobile = cm
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

					boolean connected = false, connectedwifi = false, connectedmob = false;
					// The device counts as online if the active network, Wi-Fi or mobile data is
					// connected; the toast appears only when all three checks fail.
					NetworkInfo netInfo = cm.getActiveNetworkInfo();
					if (netInfo != null && netInfo.isAvailable()
							&& netInfo.isConnected()) {
						connected = true;
					}
					if (mWifi != null && mWifi.isAvailable()
							&& mWifi.isConnected()) {
						connectedwifi = true;
					}
					if (mobile != null && mobile.isAvailable()
							&& mobile.isConnected()) {
						connectedmob = true;
					}
					if (connectedwifi || connected || connectedmob) {
						// A new task is created on each click because an AsyncTask instance can
						// execute only once; the task field is what the dialog's cancel listener
						// cancels.
						task = new ThreadPreLoader(PersonolInfo.this);
						task.execute();
						handler = new Handler(Looper.getMainLooper());
					} else {
						Toast.makeText(
								PersonolInfo.this,
								"Failed to connect to internet. Check internet connection!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Returns false only when a cancel was flagged before the call. It still returns true if the
	 * SOAP call throws, in which case updateDetailsResult keeps its previous value, initially "".
	 */
	public boolean getMessagelist() {
		try {
			if (bCancelled) {
				bCancelled = false;
				return false;
			}

			WebService webService = new WebService();
			SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
					getString(R.string.METHODupdateDetails));
			request.addProperty("mobileNumber", mobilenumber);
			// currentPassword comes from preferences, while newPassword and name come from the
			// form.
			request.addProperty("currentPassword", password);
			request.addProperty("newPassword", newpassword);
			request.addProperty("name", name);
			request.addProperty("companyID", companyID);
			request.addProperty("companyPass", companyPass);

			SoapObject response = webService.soap(request,
					getString(R.string.useraccountsENDPOINT),
					getString(R.string.SOAPACTIONupdateDetails));
			System.out.println("response==" + response);

			// An absent property and ksoap's empty placeholder "anyType{}" both become "", which
			// updateContent reports as an error.
			if (response.getPropertySafely("updateDetailsResult") == null) {
				updateDetailsResult = "";
			} else if (response.getPropertyAsString("updateDetailsResult")
					.equalsIgnoreCase("anyType{}")) {
				updateDetailsResult = "";
			} else {
				updateDetailsResult = response
						.getPropertyAsString("updateDetailsResult");
			}

			System.out.println("updateDetailsResult==" + updateDetailsResult);

		} catch (Exception e) {
			System.out.println("Soap Object Excpetion = " + e);
		}
		return true;
	}

	/**
	 * Called from the worker thread through ThreadPreLoader.onPostExecute(), so all dialog and
	 * preference work is posted to the main-thread handler.
	 */
	public void updateContent() {
		handler.post(new Runnable() {
			public void run() {
				try {
					// A failed dismiss is only printed, and the result dialog is still shown.
					mDialog.dismiss();
				} catch (Exception e) {
					try {

						e.printStackTrace();
					} catch (Exception e1) {

						e1.printStackTrace();
						return;
					}
				}
				try {
					// For example, "1" or " 1 " saves the new password and shows success, while
					// "0" or "" shows the error dialog.
					if (updateDetailsResult.trim().equalsIgnoreCase("1")) {
						langPrefs = getSharedPreferences("langPrefs",
								Activity.MODE_PRIVATE);
						SharedPreferences.Editor langPrefsEditor = langPrefs
								.edit();
						langPrefsEditor.putString("mobileNumber", mobilenumber);
						// After validation, confirmpassword equals newpassword, so it becomes the
						// currentPassword for the next update; commit writes synchronously.
						langPrefsEditor.putString("password", confirmpassword);
						langPrefsEditor.commit();

						AlertDialog alertDialog = new AlertDialog.Builder(
								PersonolInfo.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Profile Updated Successfully");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// After success, OK closes the activity; the error
										// dialog's OK only closes the dialog so the user can
										// retry.
										finish();
									}
								});
						alertDialog.show();
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(
								PersonolInfo.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Error! Try again later");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						alertDialog.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	public class ThreadPreLoader extends AsyncTask<Object, String, Void> {
		private Activity mActivity;

		public ThreadPreLoader(Activity activity) {
			mActivity = activity;
		}

		/**
		 * Runs on the UI thread before the background work. Cancelling the dialog cancels the task
		 * with interruption and sets bCancelled, which stops getMessagelist if it has not yet sent
		 * the request.
		 */
		protected void onPreExecute() {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("Loading Data...");
			bCancelled = false;
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					System.out.println("onpreexecute");
					if (task != null && task.getStatus() != Status.FINISHED)
						task.cancel(true);
					bCancelled = true;
				}
			});
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Object... url) {
			// Calls the no-argument onPostExecute directly on the worker thread. The framework's
			// onPostExecute(Void) is not overridden, which is why updateContent hands its work to
			// the handler.
			if (getMessagelist()) {
				onPostExecute();
			}
			return null;
		}

		protected void onProgressUpdate(String msg) {
			mDialog.setMessage(msg);
		}

		protected void onPostExecute() {
			// After the dialog's cancel(true), isCancelled is true, so no result dialog is shown.
			if (!isCancelled()) {
				updateContent();
				mDialog.dismiss();
			}
		}
	}
}
