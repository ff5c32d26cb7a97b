/*
 * Shows a taxi booking's details with a server quote, then places the booking and checks that it
 * went through, using three SOAP calls keyed by the uniqueID passed in the intent. Every call runs
 * through ThreadPreLoader: the caller sets flag to getprice, confirm or check and starts the task,
 * and doInBackground runs the matching getMessagelist method, which stores the reply in a field.
 * The matching updateContent method then posts to the main-looper handler and turns that stored
 * code into a dialog, a timed retry, the next step or the filled-in screen. The steps run in
 * order: the price call on create, the place call from the confirm button (shown only after a
 * normal price reply), and the check call after the place call returns 0. A five-minute timer
 * closes the screen, and retryDelay is shared by the price and check retries.
 */
package com.galratra.thanetcars.taxibooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

public class ConfirmBooking extends Activity {
	/**
	 * Inflates one row per drop address when a normal price reply is shown.
	 */
	LayoutInflater vi;
	/**
	 * Identifies the booking in all three web calls. It comes from the intent extras, or stays
	 * empty when no extras were passed.
	 */
	private String uniqueID = "";
	/**
	 * Latest task started. The progress dialog's cancel listener cancels whichever task this field
	 * holds when the dialog is cancelled.
	 */
	private ThreadPreLoader task;
	/**
	 * Replaced by a new progress dialog each time a task starts (onPreExecute), and dismissed
	 * again before the update methods act on a reply.
	 */
	private ProgressDialog mDialog;
	protected String username = "";
	protected String mobilenumber = "";
	protected String password = "";
	protected String companyID = "";
	protected String companyPass = "";
	/**
	 * Read from preferences and used both for the call button and for the call-us messages. It is
	 * empty when the preference is missing.
	 */
	protected String ThanetmobileNumber = "";
	/**
	 * Set when the progress dialog is cancelled. Each getMessagelist method reads it and clears it
	 * before making its call, so a cancel only stops a call that has not started yet.
	 */
	Boolean bCancelled = false;
	String from = "";
	String to = "";
	String passenger = "";
	String luggage = "";
	String date = "";
	String time = "";
	/**
	 * Chooses both the web call in doInBackground and the update method in onPostExecute. It must
	 * be set before execute, because the worker thread reads it.
	 */
	private String flag = "";
	/**
	 * Every assignment uses the main looper. This means anything the update methods post runs on
	 * the UI thread, even though those methods are entered from the worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * layoutaddarea is built in code to hold the drop rows and is added into layoutaddarea1, which
	 * comes from the layout.
	 */
	private LinearLayout layoutaddarea, layoutaddarea1;
	/**
	 * retryTimer is only created after a -4 reply, which is why onKeyDown checks it for null.
	 */
	private CountDownTimer closeTimer, retryTimer;

	/**
	 * Holds either a status code (-1 to -5, chosen in updateContent) or the wait in minutes. Any
	 * value that is not one of those codes is shown as a quote.
	 */
	private String waitTime = "";
	private String jobPrice = "";
	private String jnryTime = "";
	private String jnryDist = "";

	private Button btncall;
	/**
	 * Reply of the place call. 0 leads to the check call, -1 to -3 show dialogs, and any other
	 * value, empty included, leaves the screen unchanged.
	 */
	private String placeBookingForUniqueIDResult = "";
	private Button btnconfirmbooking;
	protected View l;
	SharedPreferences langPrefs;
	TextView txtwelcome, txtfrom, txtto, txtdate, txttime, txtpassenger,
			txtluggage;
	TextView txtwaitTime, txtjobPrice, txtjnryTime, txtjnryDist;
	/**
	 * Reply of the check call. It starts empty and is only overwritten by a successful call.
	 */
	private String checkBookingPlacedForUniqueIDResult = "";
	/**
	 * Last backoff delay in milliseconds, stepped only by the -4 branches of updateContent and
	 * updateContent2.
	 */
	int retryDelay = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirmbooking);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		vi = LayoutInflater.from(this);
		// With no extras every booking field stays empty. With extras, each value is taken as
		// given.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			from = "";
			to = "";
			passenger = "";
			luggage = "";
			date = "";
			time = "";
			uniqueID = "";
		} else {
			from = extras.getString("from");
			Log.v("From===>", from);
			to = extras.getString("to");
			Log.v("To===>", to);
			date = extras.getString("date");
			time = extras.getString("time");
			passenger = extras.getString("passenger");
			luggage = extras.getString("luggage");
			uniqueID = extras.getString("uniqueID");

		}

		// Credentials and the phone number come from private preferences. For username,
		// mobilenumber and password the default is the field's current empty value, so a missing
		// key also gives an empty string.
		langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
		username = langPrefs.getString("username", username);
		mobilenumber = langPrefs.getString("mobileNumber", mobilenumber);
		password = langPrefs.getString("password", password);
		companyID = langPrefs.getString("companyID", "");
		companyPass = langPrefs.getString("companyPass", "");
		ThanetmobileNumber = langPrefs.getString("ThanetmobileNumber", "");

		// Close the screen after five minutes
		closeTimer = new CountDownTimer(300000, 1000) {
			// Ticks come every second but do nothing; only onFinish matters. The timer is
			// cancelled by Back, by OK on the dialogs that close the screen, and by OK on the
			// thank-you dialog.
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				try {
					// finish is wrapped so that an exception raised while closing is only printed.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		closeTimer.start();
		txtwelcome = (TextView) findViewById(R.id.txtwelcomeconfirmbooking);
		txtfrom = (TextView) findViewById(R.id.fromconfirmbooking);
		txtto = (TextView) findViewById(R.id.toconfirmbooking);
		txtdate = (TextView) findViewById(R.id.dateconfirmbooking);
		txttime = (TextView) findViewById(R.id.timeconfirmbooking);
		txtpassenger = (TextView) findViewById(R.id.passengersconfirmbooking);
		txtluggage = (TextView) findViewById(R.id.luggageconfirmbooking);
		txtwaitTime = (TextView) findViewById(R.id.waitingtimeconfirmbooking);
		txtjobPrice = (TextView) findViewById(R.id.estimatepriceconfirmbooking);
		txtjnryTime = (TextView) findViewById(R.id.estimateconfirmbooking);
		txtjnryDist = (TextView) findViewById(R.id.routeconfirmbooking);

		btnconfirmbooking = (Button) findViewById(R.id.btnconfirmbooking);
		btncall = (Button) findViewById(R.id.btncallconfirmbooking);
		// Hidden until updateContent handles a normal price reply, so the place call cannot start
		// before a quote is on screen.
		btnconfirmbooking.setVisibility(View.INVISIBLE);

		layoutaddarea1 = (LinearLayout) findViewById(R.id.linearaddareaconfirm);
		layoutaddarea = new LinearLayout(this);

		txtwelcome.setText(username);
		txtfrom.setText(from);
		txtto.setText(to);
		txtdate.setText(date);
		txttime.setText(time);
		txtpassenger.setText(passenger);
		txtluggage.setText(luggage);
		// Counts as online if any of the active network, Wi-Fi or mobile reports available and
		// connected. getNetworkInfo can return null for a network type the device lacks, hence the
		// null checks. When offline, only a toast shows: no price call is made, the confirm button
		// stays hidden, and the close timer still runs.
		final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connectedwifi = false, connectedmob = false, connected = false;
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileinfo = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected())
			connected = true;
		if (wifi != null && wifi.isAvailable() && wifi.isConnected())
			connectedwifi = true;
		if (mobileinfo != null && mobileinfo.isAvailable()
				&& mobileinfo.isConnected())
			connectedmob = true;
		if (connectedwifi == false && connected == false && connectedmob == false) {
			Toast.makeText(this,
					"Failed to connect to internet. Check internet connection!",
					Toast.LENGTH_SHORT).show();
		} else {

			// flag is set before execute because doInBackground reads it on the worker thread.
			flag = "getprice";
			task = new ThreadPreLoader(ConfirmBooking.this);
			task.execute();
			handler = new Handler(Looper.getMainLooper());
		}
		btncall.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// getCurrentFocus can return null when no view has focus. The resulting
					// exception is caught, and the confirmation dialog still opens.
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						ConfirmBooking.this);
				// Setting Dialog Title
				alertDialog.setTitle("");

				// Setting Dialog Message
				alertDialog.setMessage("Are you sure want to call?");

				// Setting Positive Button
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL dials the number from preferences directly rather
								// than opening the dialer.
								Intent callIntent = new Intent(
										Intent.ACTION_CALL);
								callIntent.setData(Uri.parse("tel:"
										+ ThanetmobileNumber));
								startActivity(callIntent);
							}
						});

				// Setting Negative Button
				alertDialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				// Showing Alert Message
				alertDialog.show();
			}
		});
		btnconfirmbooking.setOnClickListener(new View.OnClickListener() {

			// Checks connectivity again at the moment of the tap, since the connection may have
			// changed since the quote was fetched.
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean connectedwifi = false, connectedmob = false, connected = false;
				NetworkInfo wifi = conMan
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileinfo = conMan
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()
						&& networkInfo.isConnected())
					connected = true;
				if (wifi != null && wifi.isAvailable() && wifi.isConnected())
					connectedwifi = true;
				if (mobileinfo != null && mobileinfo.isAvailable()
						&& mobileinfo.isConnected())
					connectedmob = true;
				if (connectedwifi == false && connected == false
						&& connectedmob == false) {
					Toast.makeText(
							ConfirmBooking.this,
							"Failed to connect to internet. Check internet connection!",
							Toast.LENGTH_SHORT).show();
				} else {
					// Starts the place call. Its reply is handled by updateContent1.
					flag = "confirm";
					task = new ThreadPreLoader(ConfirmBooking.this);
					task.execute();
					handler = new Handler(Looper.getMainLooper());
				}
			}
		});

	}

	/**
	 * Fetches wait time, price, journey time and distance for uniqueID. Returns true unless
	 * cancelled, even when the call throws. In that case waitTime becomes the error code -3, so
	 * updateContent shows an error instead of a quote.
	 */
	public boolean getMessagelist() {
		try {
			// A cancel made before this point clears the flag and returns false, so doInBackground
			// skips onPostExecute and no update runs.
			if (bCancelled == true) {
				bCancelled = false;
				return false;
			}
			WebService webService = new WebService();
			SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
					getString(R.string.METHODgetPriceAndWaitForUniqueID));
			request.addProperty("companyID", companyID);
			request.addProperty("companyPass", companyPass);
			request.addProperty("mobileNumber", mobilenumber);
			request.addProperty("password", password);
			request.addProperty("uniqueID", uniqueID);
			// The four values are read from the getPriceAndWaitForUniqueIDResult child of the SOAP
			// reply.
			SoapObject getPriceAndWaitForUniqueIDResponse = (SoapObject) webService
					.soap(request,
							getString(R.string.placeBookingENDPOINT),
							getString(R.string.SOAPACTIONgetPriceAndWaitForUniqueID))
					.getProperty("getPriceAndWaitForUniqueIDResult");

			// Each of the four fields follows the same rule: a null lookup or the text anyType{}
			// gives an empty string. An empty waitTime matches no status code, so updateContent
			// takes the normal branch and shows " minutes".
			if (getPriceAndWaitForUniqueIDResponse
					.getPropertySafely("waitTime") == null) {
				waitTime = "";
			} else {
				if (getPriceAndWaitForUniqueIDResponse.getPropertyAsString(
						"waitTime").equalsIgnoreCase("anyType{}")) {
					waitTime = "";
				} else {
					waitTime = getPriceAndWaitForUniqueIDResponse
							.getPropertyAsString("waitTime");
				}
			}
			if (getPriceAndWaitForUniqueIDResponse
					.getPropertySafely("jobDisplayPrice") == null) {
				jobPrice = "";
			} else {
				if (getPriceAndWaitForUniqueIDResponse.getPropertyAsString(
						"jobDisplayPrice").equalsIgnoreCase("anyType{}")) {
					jobPrice = "";
				} else {
					jobPrice = getPriceAndWaitForUniqueIDResponse
							.getPropertyAsString("jobDisplayPrice");
				}
			}
			if (getPriceAndWaitForUniqueIDResponse
					.getPropertySafely("jnryDisplayTime") == null) {
				jnryTime = "";
			} else {
				if (getPriceAndWaitForUniqueIDResponse.getPropertyAsString(
						"jnryDisplayTime").equalsIgnoreCase("anyType{}")) {
					jnryTime = "";
				} else {
					jnryTime = getPriceAndWaitForUniqueIDResponse
							.getPropertyAsString("jnryDisplayTime");
				}
			}
			if (getPriceAndWaitForUniqueIDResponse
					.getPropertySafely("jnryDisplayDist") == null) {
				jnryDist = "";
			} else {
				if (getPriceAndWaitForUniqueIDResponse.getPropertyAsString(
						"jnryDisplayDist").equalsIgnoreCase("anyType{}")) {
					jnryDist = "";
				} else {
					jnryDist = getPriceAndWaitForUniqueIDResponse
							.getPropertyAsString("jnryDisplayDist");
				}
			}

		} catch (Exception e) {
			System.out.println("Soap Object Excpetion = " + e);
			waitTime = "-3";
		}
		return true;
	}

	public void updateContent() {

		// Called on the worker thread from onPostExecute. All dialog and view work is therefore
		// posted to the main-looper handler.
		handler.post(new Runnable() {
			public void run() {
				try {
					// The progress dialog has already been dismissed in onPostExecute. Any
					// exception raised here is only printed.
					mDialog.dismiss();
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				try {
					// Codes are compared after trimming. For -1, -2, -3 and -5 the OK button
					// closes the screen and stops the close timer, so no retry follows.
					if (waitTime.trim().equalsIgnoreCase("-1")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								ConfirmBooking.this).create();
						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog
								.setMessage("Incorrect CompanyID/CompanyPass pair");

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
										try {
											closeTimer.cancel();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
						alertDialog.show();
					} else if (waitTime.trim().equalsIgnoreCase("-2")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								ConfirmBooking.this).create();
						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog
								.setMessage("Incorrect password for mobile number (or not yet verified)");

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
										try {
											closeTimer.cancel();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
						alertDialog.show();
					} else if (waitTime.trim().equalsIgnoreCase("-3")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								ConfirmBooking.this).create();
						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog.setMessage("Error!! Please try again");

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
										try {
											closeTimer.cancel();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
						alertDialog.show();
					} else if (waitTime.trim().equalsIgnoreCase("-4")) {
						// Retry with growing delays of 2, 4 and 8 seconds
						if (retryDelay != 8000) {
							// retryDelay holds the last delay in milliseconds and moves 0, 2000,
							// 4000, 8000. Three -4 replies wait 2, 4 and 8 seconds before asking
							// again. A fourth -4 arrives with retryDelay at 8000 and shows the
							// call-us message instead. The booking check retry in updateContent2
							// shares this delay, and only a normal price reply resets it.
							if (retryDelay == 0) {
								retryDelay = 2000;
							} else if (retryDelay == 2000) {
								retryDelay = 4000;
							} else if (retryDelay == 4000) {
								retryDelay = 8000;
							}
							// Ticks are unused; only onFinish acts. It checks the connection again
							// and reruns the price call. If the device is offline at that moment,
							// only a toast shows and no further retry is scheduled.
							retryTimer = new CountDownTimer(retryDelay, 1000) {
								public void onTick(long millisUntilFinished) {
								}

								public void onFinish() {
									final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
									boolean connectedmob = false;
									boolean connected = false;
									boolean connectedwifi = false;
									NetworkInfo wifi = conMan
											.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
									NetworkInfo mobileinfo = conMan
											.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
									NetworkInfo networkInfo = conMan
											.getActiveNetworkInfo();
									if (networkInfo != null
											&& networkInfo.isAvailable()
											&& networkInfo.isConnected())
										connected = true;
									if (wifi != null && wifi.isAvailable()
											&& wifi.isConnected())
										connectedwifi = true;
									if (mobileinfo != null
											&& mobileinfo.isAvailable()
											&& mobileinfo.isConnected())
										connectedmob = true;
									if (connectedwifi == false
											&& connected == false
											&& connectedmob == false) {
										Toast.makeText(
												ConfirmBooking.this,
												"Failed to connect to internet. Check internet connection!",
												Toast.LENGTH_SHORT).show();
									} else {
										flag = "getprice";
										task = new ThreadPreLoader(ConfirmBooking.this);
										task.execute();
										handler = new Handler(Looper.getMainLooper());
									}
								}
							};
							retryTimer.start();
						} else if (retryDelay == 8000) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									ConfirmBooking.this).create();
							// Setting Dialog Title
							alertDialog.setTitle("");

							// Setting Dialog Message
							alertDialog
									.setMessage("Sorry, we are unable to take this booking online. Please call us on "
											+ ThanetmobileNumber
											+ " or click on the phone icon at the top-right");

							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
											try {
												closeTimer.cancel();
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									});
							alertDialog.show();
						}
					} else if (waitTime.trim().equalsIgnoreCase("-5")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								ConfirmBooking.this).create();
						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog
								.setMessage("Sorry, we are unable to take this booking online. Please call us on "
										+ ThanetmobileNumber
										+ " or click on the phone icon at the top-right");

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
										try {
											closeTimer.cancel();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
						alertDialog.show();
					} else {
						// A normal reply resets the retry delay, so the check step after
						// confirming starts its backoff from 2 seconds.
						retryDelay = 0;
						// Example: waitTime "12", jnryTime "25" and jnryDist "9.3" show as "12
						// minutes", "25 minutes" and "9.3 UK Miles".
						btnconfirmbooking.setVisibility(View.VISIBLE);
						txtwaitTime.setText(waitTime + " minutes");
						txtjobPrice.setText("\ufffd " + jobPrice);
						txtjnryTime.setText(jnryTime + " minutes");
						txtjnryDist.setText(jnryDist + " UK Miles");
						// Adds one row per entry in the static AddBookingInfo.dropaddress list,
						// numbered from 1: two addresses give "Drop Area 1" and "Drop Area 2". An
						// empty list adds no rows.
						for (int i = 0; i < AddBookingInfo.dropaddress.size(); i++) {
							l = vi.inflate(R.layout.dropareaconfirmlayout, null);
							TextView txtdroparea = (TextView) l
									.findViewById(R.id.txtdropconfirmbooking);
							txtdroparea.setText("Drop Area " + String.valueOf(i+1));
							TextView txtdroparea1 = (TextView) l
									.findViewById(R.id.dropconfirmbooking);
							txtdroparea1.setText(AddBookingInfo.dropaddress.get(i));
							layoutaddarea.addView(l);
							layoutaddarea.setOrientation(LinearLayout.VERTICAL);
						}

						// The container is added to the layout once, after all rows are in it.
						layoutaddarea1.addView(layoutaddarea);
					}
				} catch (Exception e) {
					// An exception anywhere in the branch chain is only printed, so the screen may
					// be left part-filled.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Places the booking for uniqueID. Cancel and exception behaviour match getMessagelist: a
	 * failed call sets placeBookingForUniqueIDResult to the error code -3.
	 */
	public boolean getMessagelist1() {
		try {
			if (bCancelled == true) {
				bCancelled = false;
				return false;
			}
			WebService webService = new WebService();
			SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
					getString(R.string.METHODplaceBookingForUniqueID));
			request.addProperty("companyID", companyID);
			request.addProperty("companyPass", companyPass);
			request.addProperty("mobileNumber", mobilenumber);
			request.addProperty("password", password);
			request.addProperty("uniqueID", uniqueID);
			SoapObject response = webService.soap(
					request,
					getString(R.string.placeBookingENDPOINT),
					getString(R.string.SOAPACTIONplaceBookingForUniqueID));
			System.out.println("response==" + response);
			// The same null and anyType{} rule as the price call gives an empty result, which
			// matches no branch in updateContent1.
			if (response.getPropertySafely("placeBookingForUniqueIDResult") == null) {
				placeBookingForUniqueIDResult = "";
			} else {
				if (response.getPropertyAsString(
						"placeBookingForUniqueIDResult").equalsIgnoreCase(
						"anyType{}")) {
					placeBookingForUniqueIDResult = "";
				} else {
					placeBookingForUniqueIDResult = response
							.getPropertyAsString("placeBookingForUniqueIDResult");
				}
			}
			System.out.println("placeBookingForUniqueIDResult=="
					+ placeBookingForUniqueIDResult);
		} catch (Exception e) {
			System.out.println("Soap Object Excpetion = " + e);
			placeBookingForUniqueIDResult = "-3";
		}
		return true;
	}

	public void updateContent1() {

		// Posted to the UI thread for the same reason as in updateContent.
		handler.post(new Runnable() {
			public void run() {
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				try {
					// Unlike the price errors, these dialogs' OK does nothing. The screen stays
					// open, so the confirm button can be tapped again.
					if (placeBookingForUniqueIDResult.trim().equalsIgnoreCase(
							"-1")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								ConfirmBooking.this).create();
						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog
								.setMessage("Incorrect CompanyID/CompanyPass pair");

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});

						// Showing Alert Message
						alertDialog.show();

					} else if (placeBookingForUniqueIDResult.trim()
							.equalsIgnoreCase("-2")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								ConfirmBooking.this).create();
						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog
								.setMessage("Incorrect password for mobile number (or not yet verified)");

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});

						// Showing Alert Message
						alertDialog.show();
					} else if (placeBookingForUniqueIDResult.trim()
							.equalsIgnoreCase("-3")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								ConfirmBooking.this).create();
						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog.setMessage("Error!! Please try again");

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});

						// Showing Alert Message
						alertDialog.show();
					} else if (placeBookingForUniqueIDResult.trim()
							.equalsIgnoreCase("0")) {
						final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						boolean connectedmob = false;
						boolean connected = false;
						boolean connectedwifi = false;
						NetworkInfo wifi = conMan
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						NetworkInfo mobileinfo = conMan
								.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						NetworkInfo networkInfo = conMan
								.getActiveNetworkInfo();
						if (networkInfo != null && networkInfo.isAvailable()
								&& networkInfo.isConnected())
							connected = true;
						if (wifi != null && wifi.isAvailable()
								&& wifi.isConnected())
							connectedwifi = true;
						if (mobileinfo != null && mobileinfo.isAvailable()
								&& mobileinfo.isConnected())
							connectedmob = true;
						if (connectedwifi == false && connected == false
								&& connectedmob == false) {
							Toast.makeText(
									ConfirmBooking.this,
									"Failed to connect to internet. Check internet connection!",
									Toast.LENGTH_SHORT).show();
						} else {
							flag = "check";
							task = new ThreadPreLoader(ConfirmBooking.this);
							task.execute();
							handler = new Handler(Looper.getMainLooper());
						}

					}
				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		});
	}

	/**
	 * Asks whether the booking for uniqueID has been placed. Cancel behaviour matches
	 * getMessagelist; a failed call keeps the earlier result.
	 */
	public boolean getMessagelist2() {
		try {
			if (bCancelled == true) {
				bCancelled = false;
				return false;
			}
			WebService webService = new WebService();
			SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
					getString(R.string.METHODcheckBookingPlacedForUniqueID));
			request.addProperty("companyID", companyID);
			request.addProperty("companyPass", companyPass);
			request.addProperty("mobileNumber", mobilenumber);
			request.addProperty("password", password);
			request.addProperty("uniqueID", uniqueID);
			SoapObject response = webService.soap(
					request,
					getString(R.string.placeBookingENDPOINT),
					getString(R.string.SOAPACTIONcheckBookingPlacedForUniqueID));
			// A null lookup or anyType{} gives an empty value, which matches no branch in
			// updateContent2.
			if (response
					.getPropertySafely("checkBookingPlacedForUniqueIDResult") == null) {
				checkBookingPlacedForUniqueIDResult = "";
			} else {
				if (response.getPropertyAsString(
						"checkBookingPlacedForUniqueIDResult").equalsIgnoreCase(
						"anyType{}")) {
					checkBookingPlacedForUniqueIDResult = "";
				} else {
					checkBookingPlacedForUniqueIDResult = response
							.getPropertyAsString("checkBookingPlacedForUniqueIDResult");
				}
			}

		} catch (Exception e) {
			// Because the earlier value is kept, updateContent2 acts on the previous reply. After
			// a -4, a failed call retries again; on the first call the empty initial value shows
			// nothing.
			System.out.println("Soap Object Excpetion = " + e);
		}
		return true;
	}

	public void updateContent2() {

		// Runs on the UI thread through the main-looper handler, like the other update methods.
		handler.post(new Runnable() {
			public void run() {
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				try {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The -1, -2 and -3 dialogs leave the screen open. Here -3 is a server reply
					// meaning "not placed yet", not the exception code the other two calls write.
					if (checkBookingPlacedForUniqueIDResult.trim()
							.equalsIgnoreCase("-1")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								ConfirmBooking.this).create();
						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog
								.setMessage("Incorrect CompanyID/CompanyPass pair");

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});

						// Showing Alert Message
						alertDialog.show();

					} else if (checkBookingPlacedForUniqueIDResult.trim()
							.equalsIgnoreCase("-2")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								ConfirmBooking.this).create();
						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog
								.setMessage("Incorrect password for mobile number (or not yet verified)");

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});

						// Showing Alert Message
						alertDialog.show();
					} else if (checkBookingPlacedForUniqueIDResult.trim()
							.equalsIgnoreCase("-3")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								ConfirmBooking.this).create();
						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog.setMessage("Booking not placed yet. Please try again");

						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});

						// Showing Alert Message
						alertDialog.show();
					} else if (checkBookingPlacedForUniqueIDResult.trim()
							.equalsIgnoreCase("-4")) {
						// Retry with growing delays of 2, 4 and 8 seconds
						if (retryDelay != 8000) {
							// Same stepping as the price retry and the same shared retryDelay.
							// Three -4 replies retry after 2, 4 and 8 seconds, and the fourth
							// shows the call-us message.
							if (retryDelay == 0) {
								retryDelay = 2000;
							} else if (retryDelay == 2000) {
								retryDelay = 4000;
							} else if (retryDelay == 4000) {
								retryDelay = 8000;
							}
							retryTimer = new CountDownTimer(retryDelay, 1000) {
								public void onTick(long millisUntilFinished) {
								}

								public void onFinish() {
									final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
									boolean connectedmob = false;
									boolean connected = false;
									boolean connectedwifi = false;
									NetworkInfo wifi = conMan
											.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
									NetworkInfo mobileinfo = conMan
											.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
									NetworkInfo networkInfo = conMan
											.getActiveNetworkInfo();
									if (networkInfo != null
											&& networkInfo.isAvailable()
											&& networkInfo.isConnected())
										connected = true;
									if (wifi != null && wifi.isAvailable()
											&& wifi.isConnected())
										connectedwifi = true;
									if (mobileinfo != null
											&& mobileinfo.isAvailable()
											&& mobileinfo.isConnected())
										connectedmob = true;
									if (connectedwifi == false
											&& connected == false
											&& connectedmob == false) {
										Toast.makeText(
												ConfirmBooking.this,
												"Failed to connect to internet. Check internet connection!",
												Toast.LENGTH_SHORT).show();
									} else {
										flag = "check";
										task = new ThreadPreLoader(ConfirmBooking.this);
										task.execute();
										handler = new Handler(Looper.getMainLooper());
									}
								}
							};
							retryTimer.start();
						} else if (retryDelay == 8000) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									ConfirmBooking.this).create();
							// Setting Dialog Title
							alertDialog.setTitle("");

							// Setting Dialog Message
							alertDialog
									.setMessage("Sorry, we are unable to take this booking online. Please call us on "
											+ ThanetmobileNumber
											+ " or click on the phone icon at the top-right");

							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});

							// Showing Alert Message
							alertDialog.show();
						}
					} else if (checkBookingPlacedForUniqueIDResult.trim()
							.equalsIgnoreCase("0")) {
						// 0 means the booking is placed. A translucent full-screen dialog shows
						// the thank-you text with the company number.
						final Dialog dialog = new Dialog(ConfirmBooking.this,
								android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.customthankyou);
						final TextView txtcustom = (TextView) dialog
								.findViewById(R.id.txtcallforproblem);
						txtcustom
								.setText("Your journey has been booked.\nYou can view, track or cancel the journey in the \"My Bookings\" section of the App.\nIf you wish to talk to us, then call us on "
										+ ThanetmobileNumber
										+ " or click the phone icon at the top right");
						final Button btnokcustom = (Button) dialog
								.findViewById(R.id.btnokcustom);
						// Each static screen reference is finished inside its own try. A null
						// reference or a failing finish is printed, and the rest still close
						// before this screen finishes.
						btnokcustom.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								try {
									closeTimer.cancel();
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									BookaCar.bookacar.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									BookaCarCash.bookacarcash.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									AddBookingInfo.addbookinginfo.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									MyBookings.mybookings.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
								finish();
							}
						});
						dialog.show();
					}
				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		});
	}

	/**
	 * Runs one web call off the UI thread. Which call runs is chosen by the outer flag field, and
	 * results reach the screen through the outer update methods.
	 */
	public class ThreadPreLoader extends AsyncTask<Object, String, Void> {

		/**
		 * Context for the progress dialog.
		 */
		private Activity mActivity = null;

		public ThreadPreLoader(Activity aActivity) {
			mActivity = aActivity;
		}

		@Override
		protected void onPreExecute() {
			// A new progress dialog is made for every run and replaces the outer mDialog.
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("Loading Data...");
			// Cleared so that only a cancel from this run's dialog can stop this run's call.
			bCancelled = false;
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cancelling the progress dialog cancels the latest task with interruption and sets
			// bCancelled. If the call has not begun, it returns false; otherwise isCancelled
			// blocks the update.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(final DialogInterface dialog) {
                	System.out.println("onpreexecute");
                	if (task != null && task.getStatus() != Status.FINISHED) {
                		task.cancel(true);
					}
                	bCancelled = true;
                }
            } );
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Object... aParams) {
			// The dispatch reads flag as it is when the worker thread runs.
			if (flag.equalsIgnoreCase("getprice")) {
				if (getMessagelist()) {
					// This is the no-argument onPostExecute below, called directly on the worker
					// thread. The framework's onPostExecute(Void) is not overridden, so results
					// only arrive this way.
					onPostExecute();
				}
			} else if (flag.equalsIgnoreCase("confirm")) {
				if (getMessagelist1()) {
					onPostExecute();
				}
			} else if (flag.equalsIgnoreCase("check")) {
				if (getMessagelist2()) {
					onPostExecute();
				}
			}

			return null;
		}

		protected void onProgressUpdate(String aMsg) {
			// update message in progress dialog
			mDialog.setMessage(aMsg);
		}

		protected void onPostExecute() {
			// After task.cancel from the dialog's cancel listener, isCancelled is true, so a reply
			// that arrives later is dropped without touching the screen.
			if (!isCancelled()) {
				mDialog.dismiss();
				// flag is read again here to pick the matching update method.
				if (flag.equalsIgnoreCase("getprice")) {
					updateContent();
				} else if (flag.equalsIgnoreCase("confirm")) {
					updateContent1();
				} else if (flag.equalsIgnoreCase("check")) {
					updateContent2();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because true is returned for all codes. Only Back acts, cancelling
		// the timeout and any pending retry before closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				closeTimer.cancel();
				System.out.println("Counter.cancel");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// retryTimer stays null until the first -4 reply creates it.
			if (retryTimer != null)
				retryTimer.cancel();
			finish();
		}
		return true;
	}
}
