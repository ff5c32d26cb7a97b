/*
 * Shows the signed-in user's booking choices: a call button, a cash button and, once loaded, one
 * button per customer account. On create it reads the user and company details from the
 * "langPrefs" preferences. If any network is connected, it starts ThreadPreLoader, which shows a
 * cancellable progress dialog and runs getMessagelist off the main thread to fill accountNumbers
 * over SOAP. When the load is not cancelled, updateContent is posted to the main-thread handler,
 * which builds the account buttons or, when the first account is "0", goes straight on to cash
 * booking. Every booking path starts BookaCarCash with an "accounttype" extra.
 */
package com.galratra.thanetcars.taxibooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class BookaCar extends Activity {
	/**
	 * Set to the instance in onCreate, so it refers to the most recently created screen.
	 */
	public static BookaCar bookacar;
	private ThreadPreLoader task;
	private ProgressDialog mDialog;
	private Button btncash;
	private Button btncall;
	LinearLayout layoutlocal1;
	private Handler handler = new Handler(Looper.getMainLooper());
	private TextView txtwelcome;
	private SharedPreferences langPrefs;
	LinearLayout layoutlocal;
	private String mobilenumber = "";
	private String password = "";
	private String username = "";
	private String companyID = "";
	private String companyPass = "";
	/**
	 * Set by the progress dialog's cancel listener and polled by getMessagelist, which clears it
	 * again when it acts on it, so one cancel stops one load.
	 */
	Boolean bCancelled = false;
	/**
	 * Number dialled by the call button, read from preferences; empty when the key was never
	 * stored.
	 */
	private String ThanetmobileNumber = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookacar);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		bookacar = this;

		langPrefs = getSharedPreferences("langPrefs", MODE_PRIVATE);
		// Stored values win; the field initialisers are only the fallbacks when a key is missing.
		mobilenumber = langPrefs.getString("mobileNumber", mobilenumber);
		password = langPrefs.getString("password", password);
		username = langPrefs.getString("username", username);
		companyID = langPrefs.getString("companyID", "");
		companyPass = langPrefs.getString("companyPass", "");
		ThanetmobileNumber = langPrefs.getString("ThanetmobileNumber", "");

		txtwelcome = (TextView) findViewById(R.id.txtwelcomebookacar);
		btncash = (Button) findViewById(R.id.btncashbookacar);
		btncall = (Button) findViewById(R.id.btncallbookacar);

		layoutlocal1 = (LinearLayout) findViewById(R.id.linearbtncenter);
		layoutlocal = new LinearLayout(this);

		txtwelcome.setText("WELCOME " + username);

		// Must exist before the task starts, because getMessagelist appends to it from the
		// background thread.
		accountNumbers = new ArrayList<String>();

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileinfo = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();

		boolean connected = (networkInfo != null && networkInfo.isAvailable() && networkInfo
				.isConnected()) ? true : false;
		boolean connectedwifi = (wifi != null && wifi.isAvailable() && wifi
				.isConnected()) ? true : false;
		boolean connectedmob = (mobileinfo != null && mobileinfo.isAvailable() && mobileinfo
				.isConnected()) ? true : false;

		// Any one of active, Wi-Fi or mobile being connected is enough. Without a connection
		// no task is started, so no account list is shown.
		if (connectedwifi || connected || connectedmob) {
			task = new ThreadPreLoader(this);
			task.execute();
			// updateContent posts through this handler.
			handler = new Handler(Looper.getMainLooper());
		} else {
			Toast.makeText(BookaCar.this,
					"Failed to connect to internet. Check internet connection!",
					Toast.LENGTH_SHORT).show();
		}

		btncall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus() returns null when no view has focus; the resulting
					// exception is caught so the call dialog is still shown.
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						BookaCar.this);
				alertDialog.setTitle("");
				alertDialog.setMessage("Are you sure want to call?");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL places the call directly rather than opening the
								// dialler, so this confirmation is the only prompt before
								// dialling.
								Intent callIntent = new Intent(
										Intent.ACTION_CALL);
								callIntent
										.setData(Uri.parse("tel:" + ThanetmobileNumber));
								startActivity(callIntent);

							}
						});
				alertDialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});

				alertDialog.show();
			}

		});

		btncash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Account type "0" is the cash marker that BookaCarCash checks when it titles its
				// screen.
				Intent intent = new Intent(BookaCar.this, BookaCarCash.class)
						.putExtra("accounttype", "0");
				startActivity(intent);

			}
		});

		// Assigned after the task is started but still in time: updateContent's runnable runs on
		// the main looper, so it cannot run until onCreate has returned.
		OnAccountClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the account number each button was tagged with in updateContent; for
				// example, the button for account 5678 starts BookaCarCash with accounttype
				// "5678".
				String account = v.getTag().toString();
				Intent intent = new Intent(BookaCar.this, BookaCarCash.class)
						.putExtra("accounttype", account);
				startActivity(intent);
			}
		};

	}

	/**
	 * Filled by getMessagelist on the background thread and read by updateContent on the main
	 * thread; it starts empty on each create.
	 */
	ArrayList<String> accountNumbers;

	/*
	 * getting all account numbers
	 */

	public boolean getMessagelist() {
		// Returns false only when a cancel is seen, either before the call or between accounts. A
		// failed or malformed SOAP call is caught and still returns true, leaving the list as far
		// as it got.
		try {
			if (bCancelled == true) {
				bCancelled = false;
				return false;
			}
			WebService webService = new WebService();

			// Asks the account service which accounts the mobile number has under the company
			// credentials; namespace, method, endpoint and action all come from string resources.
			SoapObject request = new SoapObject(
					getString(R.string.NAMESPACE),
					getString(R.string.METHODisUserAccountCustomer));
			request.addProperty("mobileNumber", mobilenumber);
			request.addProperty("companyID", companyID);
			request.addProperty("companyPass", companyPass);

			SoapObject response = webService.soap(request,
					getString(R.string.useraccountsENDPOINT),
					getString(R.string.SOAPACTIONisUserAccountCustomer));

			// Each child of the result element is read as a primitive and added as one account, so
			// two children give two entries in accountNumbers.
			SoapObject accounts = (SoapObject) response
					.getProperty("isUserAccountCustomerResult");
			int accountCount = accounts.getPropertyCount();
			for (int i = 0; i < accountCount; i++) {
				// Checked per item so that a cancel during a long list stops further appends.
				if (bCancelled == true) {
					bCancelled = false;
					return false;
				}
				SoapPrimitive accountNumber = (SoapPrimitive) accounts
						.getProperty(i);
				Log.d("shortSoapObject", "" + accountNumber);
				accountNumbers.add(accountNumber.toString());
			}
		} catch (Exception e) {
			System.out.println("Soap Object Excpetion = " + e);

		}
		return true;
	}

	/**
	 * Non-static inner class, so it shares mDialog, task and bCancelled with the activity.
	 */
	public class ThreadPreLoader extends AsyncTask<Object, String, Void> {
		private Activity mActivity;

		public ThreadPreLoader(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("Loading Data...");
			bCancelled = false;
			// Cancelling the dialog, for example with the back button, both cancels the task and
			// raises bCancelled, since getMessagelist polls the flag rather than the task's state.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					System.out.println("onpreexecute");
					if (task != null) {
						if (task.getStatus() != Status.FINISHED) {
							task.cancel(true);
						}
					}
					bCancelled = true;
				}
			});
			mDialog.show();

		}

		@Override
		protected Void doInBackground(Object... arg0) {

			// onPostExecute() here is a no-argument overload, not the AsyncTask callback, so it
			// runs on this background thread; updateContent hands the view work to the main
			// thread.
			if (getMessagelist()) {
				onPostExecute();
			}

			return null;
		}

		protected void onProgressUpdate(String message) {
			mDialog.setMessage(message);
		}

		protected void onPostExecute() {
			// isCancelled() is true once the cancel listener has called task.cancel, so a load
			// that finishes after a cancel builds no buttons.
			if (!isCancelled()) {
				updateContent();
				mDialog.dismiss();
			}
		}

	}

	public void updateContent() {
		// Posted to the main looper because views may only be changed on the UI thread, and this
		// is called from doInBackground.
		handler.post(new Runnable() {
			public void run() {

				try {
					// Any failure to dismiss is printed, and the content is still built.
					mDialog.dismiss();
				} catch (Exception e1) {
					try {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}

				try {
					// An empty list (a failed call, say) makes get(0) throw below; the catch then
					// says so and leaves the screen without account buttons.
					final int count = accountNumbers.size();

					// "0" means no account: go straight to cash booking
					if (accountNumbers.get(0).trim().equalsIgnoreCase("0")) {
						Intent intent = new Intent(BookaCar.this,
								BookaCarCash.class)
								.putExtra("accounttype", "0");
						startActivity(intent);
						// finish() removes this screen, so going back from cash booking does not
						// return to an empty account list.
						finish();
					} else {
						// For example, accounts "1234" and "5678" give two rows reading "Account
						// 1234" and "Account 5678", stacked vertically in one container.
						for (int i = 0; i < count; i++) {

							LayoutInflater layoutInflater = (LayoutInflater) BookaCar.this
									.getApplicationContext().getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							View l1 = layoutInflater.inflate(
									R.layout.bookacarlayout, null);

							l1.setTag(i);
							Button btnaccount = (Button) l1
									.findViewById(R.id.btnaccountbookacar);

						
							btnaccount.setText("Account "
									+ accountNumbers.get(i));

							// The tag carries the account number to OnAccountClickListener; the
							// row view's own tag is the list index.
							btnaccount.setTag(accountNumbers.get(i));
							btnaccount.setOnClickListener(OnAccountClickListener);

							btnaccount.setTextColor(Color.BLACK);

							layoutlocal.addView(l1);

						}

						layoutlocal.setOrientation(LinearLayout.VERTICAL);
						// layoutlocal is created once per activity, so it is added to
						// linearbtncenter once per load.
						layoutlocal1.addView(layoutlocal);

					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog alertDialog = new AlertDialog.Builder(BookaCar.this).create();
					alertDialog.setTitle("");
					alertDialog.setMessage("Error!! Please try again");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}

			}
		});
	}

	/**
	 * Shared by every account button; assigned in onCreate.
	 */
	protected View.OnClickListener OnAccountClickListener;

}
