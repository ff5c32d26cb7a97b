/*
 * Completes sign-up for the mobile number stored in shared preferences. The user either types the
 * texted security code, a name and a password twice, or asks for the code to be sent again. Each
 * button checks its input and the network, stores a mode in flag and starts a ThreadPreLoader. The
 * task shows a cancellable progress dialog and, off the main thread, makes the SOAP call that flag
 * selects, keeping the answer in a result field. updateContent or updateContent1 then posts
 * main-thread work that saves details to preferences and either shows a dialog for the returned
 * code or opens LoginPage. flag, bCancelled, task and mDialog are shared by the buttons, the task
 * and the result methods, so they describe only the most recent request.
 */
package com.galratra.thanetcars.taxibooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

public class Register extends Activity {
	private EditText edtsecuritycode;
	private EditText edtname;
	private EditText edtpassword;
	private EditText edtconfirmpassword;
	private Button btncreateaccount;
	private SharedPreferences langPrefs;
	private TextView txtmobilenumber;
	private ProgressDialog mDialog;
	private ThreadPreLoader task;
	private Button btnresendpassword;
	/**
	 * Bound to the main looper, so the result methods, which are reached from the background task,
	 * can post dialog and navigation work onto the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Request inputs. onCreate fills mobilenumber, companyID and companyPass from preferences, the
	 * create-account button reads the rest from the form, and the background task reads all of
	 * them.
	 */
	protected String mobilenumber = "";
	protected String password = "";
	protected String companyID = "";
	protected String companyPass = "";
	/**
	 * Selects the call the task makes: "btn" for verification and "reset" for resending the code.
	 * With any other value doInBackground does nothing.
	 */
	protected String flag = "";
	protected String securitycode = "";
	protected String name = "";
	protected String confirmpassword = "";
	/**
	 * Raised when the progress dialog is cancelled. The next getMessagelist or getMessagelist1
	 * consumes it, clearing it and skipping that request.
	 */
	Boolean bCancelled = false;
	/**
	 * Answer code from the verification call. It is empty when the response lacks the property,
	 * when the property holds the text anyType{}, or when the call threw.
	 */
	private String checkVerificationCodeResult = "";
	/**
	 * Answer code from the resend call, filled by the same rules as checkVerificationCodeResult.
	 */
	private String resetPasswordResult = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws, so
		// this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
		// Falls back to the field's initial empty string when no number has been stored.
		mobilenumber = langPrefs.getString("mobileNumber", mobilenumber);
		companyID = langPrefs.getString("companyID", "");
		companyPass = langPrefs.getString("companyPass", "");
		txtmobilenumber = (TextView) findViewById(R.id.mobilenumberverifyregister);
		edtsecuritycode = (EditText) findViewById(R.id.edtsecuritycode);
		edtname = (EditText) findViewById(R.id.edtenternameregister);
		edtpassword = (EditText) findViewById(R.id.edtenterpasswordregister);
		edtconfirmpassword = (EditText) findViewById(R.id.edtconfirmpasswordregister);
		btncreateaccount = (Button) findViewById(R.id.btncreateaccount);
		btnresendpassword = (Button) findViewById(R.id.btnresendpassword);
		txtmobilenumber.setText(mobilenumber);

		btnresendpassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {

					// getCurrentFocus() can return null when no view has focus; the catch keeps
					// that case from stopping the rest of the click handling.
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The device counts as online if the active network, Wi-Fi or mobile data reports
				// available and connected. Only when all three fail is the toast shown and no
				// request made.
				boolean connected = false, connectedwifi = false, connectedmob = false;
				final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = conMan
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI),
						mobileinfo = conMan
								.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()
						&& networkInfo.isConnected()) {
					// Network is present and connected
					connected = true;
				}
				if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
					connectedwifi = true;
				}
				if (mobileinfo != null && mobileinfo.isAvailable()
						&& mobileinfo.isConnected()) {
					connectedmob = true;
				}
				if (!connectedwifi && !connected && !connectedmob) {
					Toast.makeText(
							Register.this,
							"Failed to connect to internet. Check internet connection!",
							Toast.LENGTH_SHORT).show();

				} else {
					flag = "reset";

					// A fresh task is made on each click because an AsyncTask instance can be
					// executed only once. It is kept in task so the dialog's cancel listener can
					// reach it.
					task = new ThreadPreLoader(Register.this);
					task.execute();
					// Replaced by another handler on the same main looper, so posts from the
					// result methods still land on the UI thread.
					handler = new Handler(Looper.getMainLooper());

				}
			}
		});
		btncreateaccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {

					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Each value is trimmed before the empty check, so a field holding only spaces
				// counts as empty and produces the "Please enter all Fields" dialog.
				securitycode = edtsecuritycode.getText().toString().trim();
				name = edtname.getText().toString().trim();
				password = edtpassword.getText().toString().trim();
				confirmpassword = edtconfirmpassword.getText().toString()
						.trim();

				if (securitycode.trim().equalsIgnoreCase("")
						|| name.trim().equalsIgnoreCase("")
						|| password.trim().equalsIgnoreCase("")
						|| confirmpassword.trim().equalsIgnoreCase("")) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							Register.this).create();
					alertDialog.setTitle("");
					alertDialog.setMessage("Please enter all Fields");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertDialog.show();
				} else {
					// Both strings are already trimmed, so "abc " and "abc" match. Unlike the
					// empty checks, this comparison is case-sensitive.
					if (!password.trim().equals(confirmpassword)) {

						AlertDialog alertDialog = new AlertDialog.Builder(
								Register.this).create();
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
						// Same three-way connectivity test as the resend button. The verification
						// request starts only after the field checks and this test pass.
						boolean connected = false, connectedwifi = false, connectedmob = false;
						final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo wifi = conMan
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobileinfo = conMan
								.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
						if (networkInfo != null && networkInfo.isAvailable()
								&& networkInfo.isConnected()) {
							// Network is present and connected
							connected = true;
						}
						if (wifi != null && wifi.isAvailable()
								&& wifi.isConnected()) {
							connectedwifi = true;
						}
						if (mobileinfo != null && mobileinfo.isAvailable()
								&& mobileinfo.isConnected()) {
							connectedmob = true;
						}
						if (!connectedwifi && !connected && !connectedmob) {
							Toast.makeText(
									Register.this,
									"Failed to connect to internet. Check internet connection!",
									Toast.LENGTH_SHORT).show();

						} else {
							flag = "btn";

							task = new ThreadPreLoader(Register.this);
							task.execute();

							handler = new Handler(Looper.getMainLooper());

						}
					}
				}

			}
		});
	}

	/**
	 * Runs one request per instance. onPreExecute shows the dialog on the UI thread,
	 * doInBackground makes the call chosen by flag, then hands the answer to updateContent or
	 * updateContent1.
	 */
	public class ThreadPreLoader extends AsyncTask<Object, String, Void> {
		private Activity mActivity;

		public ThreadPreLoader(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected void onPreExecute() {

			// Built with the activity passed in. The result methods and onPostExecute dismiss it
			// through the shared mDialog field.
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("Loading Data...");
			bCancelled = false;
			// Cancelling the dialog, for example with the back key, cancels the task if it has not
			// finished and raises bCancelled, so a request that has not begun is skipped.
			mDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					System.out.println("onpreexecute");
					if (task != null
							&& task.getStatus() != AsyncTask.Status.FINISHED) {
						task.cancel(true);
					}
					bCancelled = true;

				}
			});
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Object... arg0) {
			// Two separate ifs, but flag holds one value, so at most one branch runs. Each branch
			// calls the no-argument onPostExecute directly on this background thread when its
			// request method returns true.
			if (flag.equalsIgnoreCase("btn")) {
				if (getMessagelist()) {
					onPostExecute();
				}
			}
			if (flag.equalsIgnoreCase("reset")) {
				if (getMessagelist1()) {
					onPostExecute();
				}
			}

			return null;
		}

		protected void onProgressUpdate(String text) {
			mDialog.setMessage(text);
		}

		/**
		 * Takes no parameters and is called from doInBackground. After cancellation it does
		 * nothing, leaving the dialog to the cancel path; otherwise it routes by the same flag as
		 * doInBackground.
		 */
		protected void onPostExecute() {
			if (isCancelled() == false) {

				if (flag.equalsIgnoreCase("btn")) {
					updateContent();
				}
				if (flag.equalsIgnoreCase("reset")) {
					updateContent1();
				}

				mDialog.dismiss();
			}
		}
	}

	public boolean getMessagelist() {
		try {

			// A pending cancel is consumed here: the flag is reset and false is returned, so
			// doInBackground skips the result handling.
			if (bCancelled == true) {
				bCancelled = false;
				return false;
			}
			// Cleared first, so a failed call leaves an empty code rather than the previous
			// answer.
			checkVerificationCodeResult = "";

			WebService webService = new WebService();

			// Namespace, method name, endpoint and SOAP action all come from string resources. The
			// property names below are the parameter names the service receives.
			SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
					getString(R.string.METHODcheckVerificationCode));

			request.addProperty("mobileNumber", mobilenumber);
			request.addProperty("password", password);
			request.addProperty("companyID", companyID);
			request.addProperty("companyPass", companyPass);
			request.addProperty("name", name);
			request.addProperty("verificationCode", securitycode);

			SoapObject response = webService.soap(
					request,
					getString(R.string.useraccountsENDPOINT),
					getString(R.string.SOAPACTIONcheckVerificationCode));
			System.out.println("response==" + response);
			// getPropertySafely gives null instead of throwing when the property is missing. Both
			// that case and the text anyType{} become an empty code.
			if (response.getPropertySafely("checkVerificationCodeResult") == null) {
				checkVerificationCodeResult = "";
			} else if (response
					.getPropertyAsString("checkVerificationCodeResult")
					.equalsIgnoreCase("anyType{}")) {
				checkVerificationCodeResult = "";
			} else {
				checkVerificationCodeResult = response
						.getPropertyAsString("checkVerificationCodeResult");
			}
			System.out.println("checkVerificationCodeResult=="
					+ checkVerificationCodeResult);

		}

		catch (Exception e) {
			System.out.println("Soap Object Excpetion = " + e);
		}
		// Returns true even after an exception, so updateContent still runs and the empty code
		// reaches the final "Error!! Please try again" dialog.
		return true;
	}

	/**
	 * Posts all of its work to the main-thread handler, because it is called from the background
	 * thread and touches dialogs, preferences and activity navigation.
	 */
	public void updateContent() {

		handler.post(new Runnable() {
			@Override
			public void run() {

				try {
					// Dismissed inside a try, so a failure here does not stop the preference
					// writes and dialogs below.
					mDialog.dismiss();
				} catch (Exception e) {

					try {
						e.printStackTrace();
					} catch (Exception ee) {
						ee.printStackTrace();
						return;
					}

				}
				try {
					langPrefs = getSharedPreferences("langPrefs",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = langPrefs.edit();
					// The name and number are saved whatever the answer, so a later run of
					// onCreate shows the same number.
					editor.putString("username", name);
					editor.putString("mobileNumber", mobilenumber);
					// Only a password that the service has accepted is kept.
					if (checkVerificationCodeResult.equalsIgnoreCase("1"))
						editor.putString("password", password);
					editor.commit();
					// Codes map as -1 to bad company credentials, 0 to a wrong code, 1 to success,
					// 2 to no account, and anything else, including empty, to the generic error.
					if (checkVerificationCodeResult.equalsIgnoreCase("-1")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								Register.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Incorrect CompanyID/CompanyPass pair");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						alertDialog.show();
					} else if (checkVerificationCodeResult
							.equalsIgnoreCase("0")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								Register.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Incorrect verification code");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						alertDialog.show();
					} else if (checkVerificationCodeResult
							.equalsIgnoreCase("1")) {

						// On code 1 the stored password is already committed above, then LoginPage
						// opens and this screen finishes, so back does not return here.
						Intent intent = new Intent(Register.this,
								LoginPage.class);
						startActivity(intent);
						finish();

					} else if (checkVerificationCodeResult
							.equalsIgnoreCase("2")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								Register.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("No account exists for this mobile number");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						alertDialog.show();
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(
								Register.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Error!! Please try again");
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

	/**
	 * Mirrors getMessagelist for the resend request. It honours and clears bCancelled in the same
	 * way, and returns true after any exception too.
	 */
	public boolean getMessagelist1() {
		try {

			if (bCancelled == true) {
				bCancelled = false;
				return false;
			}
			resetPasswordResult = "";

			WebService webService = new WebService();

			SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
					getString(R.string.METHODresetPassword));

			// Only the number and company credentials are sent; the form fields play no part in a
			// resend.
			request.addProperty("mobileNumber", mobilenumber);
			request.addProperty("companyID", companyID);
			request.addProperty("companyPass", companyPass);

			SoapObject response = webService
					.soap(request, getString(R.string.useraccountsENDPOINT),
							getString(R.string.SOAPACTIONresetPassword));
			System.out.println("response==" + response);
			if (response.getPropertySafely("resetPasswordResult") == null) {
				resetPasswordResult = "";
			} else if (response.getPropertyAsString("resetPasswordResult")
					.equalsIgnoreCase("anyType{}")) {
				resetPasswordResult = "";
			} else {
				resetPasswordResult = response
						.getPropertyAsString("resetPasswordResult");
			}
			System.out.println("resetPasswordResult==" + resetPasswordResult);

		}

		catch (Exception e) {
			System.out.println("Soap Object Excpetion = " + e);
		}
		return true;
	}

	/**
	 * Posts the resend outcome to the main thread in the same way updateContent does.
	 */
	public void updateContent1() {

		handler.post(new Runnable() {
			@Override
			public void run() {

				try {
					mDialog.dismiss();
				} catch (Exception e) {

					try {
						e.printStackTrace();
					} catch (Exception ee) {
						ee.printStackTrace();
						return;
					}

				}
				try {
					langPrefs = getSharedPreferences("langPrefs",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = langPrefs.edit();
					editor.putString("mobileNumber", mobilenumber);
					// Tests checkVerificationCodeResult, which only getMessagelist sets. If no
					// verification call has run, that field is empty and no password is written.
					if (checkVerificationCodeResult.equalsIgnoreCase("1"))
						editor.putString("password", password);
					editor.commit();
					// Codes differ from the verification call: -1 means bad company credentials, 0
					// means the code was resent, 1 means no account, and anything else, including
					// empty, means the generic error.
					if (resetPasswordResult.equalsIgnoreCase("-1")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								Register.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Incorrect CompanyID/CompanyPass pair");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						alertDialog.show();
					} else if (resetPasswordResult.equalsIgnoreCase("0")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								Register.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("we\ufffdve resent a security code to "
								+ mobilenumber + ", please wait for it to arrive");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						alertDialog.show();
					} else if (resetPasswordResult.equalsIgnoreCase("1")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								Register.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("No account exists for this mobile number");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						alertDialog.show();
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(
								Register.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Error!! Please try again");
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
}
