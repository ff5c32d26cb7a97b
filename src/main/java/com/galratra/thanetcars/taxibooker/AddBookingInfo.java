package com.galratra.thanetcars.taxibooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Booking details: pickup, destination, drop areas, date and time, passengers and luggage. The
 * service keeps them under a uniqueID (addBookingInfo), which ConfirmBooking then prices and
 * places. Opened from BookaCarCash (new booking) or from MyBookings (repeat / re-book, filled in
 * from the selected booking).
 */
public class AddBookingInfo extends Activity {
	/** Closed by ConfirmBooking once the booking is placed. */
	public static AddBookingInfo addbookinginfo;
	/**
	 * This booking's drop areas in the order they were added. ConfirmBooking lists them as
	 * "Drop Area n". A new list is made in every onCreate.
	 */
	public static ArrayList<String> dropaddress;

	private SharedPreferences langPrefs;
	private ProgressDialog mDialog;
	private ThreadPreLoader task;
	private Handler handler = new Handler(Looper.getMainLooper());
	Boolean bCancelled = false;
	private String flag = "";

	protected String mobilenumber = "";
	protected String password = "";
	protected String username = "";
	protected String companyID = "";
	protected String companyPass = "";
	protected String ThanetmobileNumber = "";

	/** Extras: "asap", "future" or "" when MyBookings sent none. */
	private String ridetype = "";
	/** Extras: the account number, or "0" for cash. */
	private String accounttype = "";
	/** Extras: "BookaCarCash" or "MyBookings". */
	private String fromclass = "";

	// Values read from the fields when Get Quote is pressed, sent by getMessagelist.
	String pickupAddress = "", destAddress = "", date = "", time = "",
			passenger = "", luggage = "", isASAP = "";
	private ArrayList<String> viaAddresses = new ArrayList<String>();
	/** addBookingInfoResult: the uniqueID, or a negative status code. */
	private String addBookingInfoResult = "";

	/** Date and time of the ride; "now" unless a future ride is picked. */
	private Calendar jobCalendar;

	private TextView txtwelcome, txtbookingtype;
	private EditText edtpickup, edtdest, edtdroparea, edtdate, edttime,
			edtpassenger, edtluggage;
	private Button btncall, btnadddrop, btngetquote;
	private LinearLayout layoutaddarea;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addbookinginfo);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		addbookinginfo = this;
		dropaddress = new ArrayList<String>();

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			ridetype = "";
			accounttype = "0";
			fromclass = "";
		} else {
			ridetype = extras.getString("ridetype");
			accounttype = extras.getString("accounttype");
			fromclass = extras.getString("class");
		}
		// MyBookings sends no ridetype when the booking's isASAP was neither "1" nor "0". A
		// missing account means cash.
		if (ridetype == null) {
			ridetype = "";
		}
		if (accounttype == null) {
			accounttype = "0";
		}
		if (fromclass == null) {
			fromclass = "";
		}

		langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
		mobilenumber = langPrefs.getString("mobileNumber", mobilenumber);
		password = langPrefs.getString("password", password);
		username = langPrefs.getString("username", username);
		companyID = langPrefs.getString("companyID", "");
		companyPass = langPrefs.getString("companyPass", "");
		ThanetmobileNumber = langPrefs.getString("ThanetmobileNumber", "");

		txtwelcome = (TextView) findViewById(R.id.txtwelcomeaddbooking);
		txtbookingtype = (TextView) findViewById(R.id.txtbookingtypeaddbooking);
		edtpickup = (EditText) findViewById(R.id.edtpickupaddbooking);
		edtdest = (EditText) findViewById(R.id.edtdestaddbooking);
		edtdroparea = (EditText) findViewById(R.id.edtdropareaaddbooking);
		edtdate = (EditText) findViewById(R.id.edtdateaddbooking);
		edttime = (EditText) findViewById(R.id.edttimeaddbooking);
		edtpassenger = (EditText) findViewById(R.id.edtpassengeraddbooking);
		edtluggage = (EditText) findViewById(R.id.edtluggageaddbooking);
		btncall = (Button) findViewById(R.id.btncalladdbooking);
		btnadddrop = (Button) findViewById(R.id.btnadddropaddbooking);
		btngetquote = (Button) findViewById(R.id.btngetquoteaddbooking);
		layoutaddarea = (LinearLayout) findViewById(R.id.linearaddareaaddbooking);

		txtwelcome.setText("WELCOME " + username);

		String bookingtype;
		if (accounttype.trim().equalsIgnoreCase("0")) {
			bookingtype = "CASH";
		} else {
			bookingtype = "Account " + accounttype;
		}
		if (ridetype.trim().equalsIgnoreCase("future")) {
			bookingtype = bookingtype + " - In Future";
		} else {
			bookingtype = bookingtype + " - ASAP";
		}
		txtbookingtype.setText("BOOKING DETAILS - " + bookingtype);

		// Date and time: a future ride starts at now and the user picks the real date and time by
		// tapping the fields. ASAP (or no ridetype) is now and is not asked.
		jobCalendar = Calendar.getInstance();
		showDateTime();
		edtdate.setFocusable(false);
		edttime.setFocusable(false);
		if (ridetype.trim().equalsIgnoreCase("future")) {
			edtdate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							AddBookingInfo.this,
							new DatePickerDialog.OnDateSetListener() {
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									jobCalendar.set(Calendar.YEAR, year);
									jobCalendar.set(Calendar.MONTH, monthOfYear);
									jobCalendar.set(Calendar.DAY_OF_MONTH,
											dayOfMonth);
									showDateTime();
								}
							}, jobCalendar.get(Calendar.YEAR),
							jobCalendar.get(Calendar.MONTH),
							jobCalendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();
				}
			});
			edttime.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TimePickerDialog timePickerDialog = new TimePickerDialog(
							AddBookingInfo.this,
							new TimePickerDialog.OnTimeSetListener() {
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									jobCalendar.set(Calendar.HOUR_OF_DAY,
											hourOfDay);
									jobCalendar.set(Calendar.MINUTE, minute);
									showDateTime();
								}
							}, jobCalendar.get(Calendar.HOUR_OF_DAY),
							jobCalendar.get(Calendar.MINUTE), true);
					timePickerDialog.show();
				}
			});
		} else {
			edtdate.setEnabled(false);
			edttime.setEnabled(false);
		}

		// Repeat / re-book: fill in from the booking selected in MyBookings.
		if (fromclass.trim().equalsIgnoreCase("MyBookings")) {
			try {
				edtpickup.setText(MyBookings.pickupAddress
						.get(MyBookings.positionSelected));
				edtdest.setText(MyBookings.destAddress
						.get(MyBookings.positionSelected));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				SoapObject viaList = MyBookings.viaListObject
						.get(MyBookings.positionSelected);
				// An empty via list prints as "anyType{}" and has no children.
				if (viaList != null
						&& !viaList.toString().equalsIgnoreCase("anyType{}")) {
					int count = viaList.getPropertyCount();
					System.out.println("count==" + count);
					for (int i = 0; i < count; i++) {
						SoapObject viaResult = (SoapObject) viaList.getProperty(i);
						String via;
						if (viaResult.getPropertySafely("viaAddress") == null) {
							via = "";
						} else if (viaResult.getPropertyAsString("viaAddress")
								.equalsIgnoreCase("anyType{}")) {
							via = "";
						} else {
							via = viaResult.getPropertyAsString("viaAddress");
						}
						System.out.println("dropaddress==" + via);
						// An empty via is not a drop area, so it is not carried over.
						if (!via.trim().equalsIgnoreCase("")) {
							addDropArea(via.trim());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		btncall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						AddBookingInfo.this);
				alertDialog.setTitle("");
				alertDialog.setMessage("Are you sure want to call?");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent callIntent = new Intent(
										Intent.ACTION_CALL);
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

		btnadddrop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String droparea = edtdroparea.getText().toString().trim();
				// Nothing typed: nothing to add.
				if (droparea.equalsIgnoreCase("")) {
					return;
				}
				addDropArea(droparea);
				edtdroparea.setText("");
			}
		});

		btngetquote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}

				pickupAddress = edtpickup.getText().toString().trim();
				destAddress = edtdest.getText().toString().trim();
				passenger = edtpassenger.getText().toString().trim();
				luggage = edtluggage.getText().toString().trim();
				// Empty passengers count as 1 and empty luggage as 0.
				if (passenger.equalsIgnoreCase("")) {
					passenger = "1";
				}
				if (luggage.equalsIgnoreCase("")) {
					luggage = "0";
				}
				// ASAP (or no ride type) is booked for the moment the quote is asked.
				if (!ridetype.trim().equalsIgnoreCase("future")) {
					jobCalendar = Calendar.getInstance();
					showDateTime();
				}
				date = edtdate.getText().toString().trim();
				time = edttime.getText().toString().trim();
				if (ridetype.trim().equalsIgnoreCase("asap")) {
					isASAP = "1";
				} else {
					isASAP = "0";
				}
				viaAddresses = new ArrayList<String>(dropaddress);

				if (pickupAddress.equalsIgnoreCase("")
						|| destAddress.equalsIgnoreCase("")) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							AddBookingInfo.this).create();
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
					boolean connected = false, connectedwifi = false, connectedmob = false;
					final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifi = conMan
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileinfo = conMan
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isAvailable()
							&& networkInfo.isConnected()) {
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
								AddBookingInfo.this,
								"Failed to connect to internet. Check internet connection!",
								Toast.LENGTH_SHORT).show();
					} else {
						// Set before execute because doInBackground reads flag to pick the
						// request.
						flag = "addbooking";
						task = new ThreadPreLoader(AddBookingInfo.this);
						task.execute();
						handler = new Handler(Looper.getMainLooper());
					}
				}
			}
		});
	}

	/** Shows jobCalendar in the date ("dd/MM/yyyy") and time ("HH:mm") fields. */
	private void showDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy",
				Locale.UK);
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.UK);
		edtdate.setText(dateFormat.format(jobCalendar.getTime()));
		edttime.setText(timeFormat.format(jobCalendar.getTime()));
	}

	/** Appends a drop area to dropaddress and shows it as a row under the drop areas label. */
	private void addDropArea(String droparea) {
		dropaddress.add(droparea);
		TextView txtdroparea = new TextView(AddBookingInfo.this);
		txtdroparea.setText("Drop Area " + String.valueOf(dropaddress.size())
				+ ": " + droparea);
		txtdroparea.setPadding(0, 5, 0, 5);
		layoutaddarea.addView(txtdroparea);
	}

	/**
	 * Sends the booking details to addBookingInfo and keeps the raw result in
	 * addBookingInfoResult. Returns false only when the progress dialog was cancelled before the
	 * request.
	 */
	public boolean getMessagelist() {
		try {
			if (bCancelled == true) {
				bCancelled = false;
				return false;
			}
			addBookingInfoResult = "";

			WebService webService = new WebService();
			SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
					getString(R.string.METHODaddBookingInfo));

			// One ViaObject per drop area, in the order they were added.
			StringArraySerializer viaList = new StringArraySerializer();
			for (int i = 0; i < viaAddresses.size(); i++) {
				ViaObject viaObject = new ViaObject();
				viaObject.viaAddress = viaAddresses.get(i);
				viaList.add(viaObject);
			}

			request.addProperty("companyID", companyID);
			request.addProperty("companyPass", companyPass);
			request.addProperty("mobileNumber", mobilenumber);
			request.addProperty("password", password);
			request.addProperty("name", username);
			request.addProperty("pickupAddress", pickupAddress);
			request.addProperty("destAddress", destAddress);
			request.addProperty("viaList", viaList);
			request.addProperty("dateTimeJobFor", date + " " + time);
			request.addProperty("isASAP", isASAP);
			request.addProperty("passengers", passenger);
			request.addProperty("luggage", luggage);
			request.addProperty("accountNo", accounttype);

			SoapObject response = webService.soap(request,
					getString(R.string.placeBookingENDPOINT),
					getString(R.string.SOAPACTIONaddBookingInfo));
			System.out.println("response==" + response);

			if (response.getPropertySafely("addBookingInfoResult") == null) {
				addBookingInfoResult = "";
			} else if (response.getPropertyAsString("addBookingInfoResult")
					.equalsIgnoreCase("anyType{}")) {
				addBookingInfoResult = "";
			} else {
				addBookingInfoResult = response
						.getPropertyAsString("addBookingInfoResult");
			}
			System.out.println("addBookingInfoResult==" + addBookingInfoResult);
		} catch (Exception e) {
			System.out.println("Soap Object Excpetion = " + e);
		}
		return true;
	}

	/**
	 * Shows the result on the main thread: -1 and -2 are status codes, an empty or other negative
	 * result is an error, and anything else is the uniqueID that ConfirmBooking prices.
	 */
	public void updateContent() {
		handler.post(new Runnable() {
			public void run() {
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (addBookingInfoResult.trim().equalsIgnoreCase("-1")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								AddBookingInfo.this).create();
						alertDialog.setTitle("");
						alertDialog
								.setMessage("Incorrect CompanyID/CompanyPass pair");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						alertDialog.show();
					} else if (addBookingInfoResult.trim().equalsIgnoreCase("-2")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								AddBookingInfo.this).create();
						alertDialog.setTitle("");
						alertDialog
								.setMessage("Incorrect password for mobile number (or not yet verified)");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						alertDialog.show();
					} else if (addBookingInfoResult.trim().equalsIgnoreCase("")
							|| addBookingInfoResult.trim().startsWith("-")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								AddBookingInfo.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Error!! Please try again");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						alertDialog.show();
					} else {
						// The service keeps the booking under this uniqueID. This screen stays
						// open; ConfirmBooking closes it once the booking is placed.
						Intent intent = new Intent(AddBookingInfo.this,
								ConfirmBooking.class);
						intent.putExtra("from", pickupAddress);
						intent.putExtra("to", destAddress);
						intent.putExtra("date", date);
						intent.putExtra("time", time);
						intent.putExtra("passenger", passenger);
						intent.putExtra("luggage", luggage);
						intent.putExtra("uniqueID", addBookingInfoResult.trim());
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs the addBookingInfo request behind a cancellable progress dialog. A new instance is made
	 * for every request, because an AsyncTask can execute only once.
	 */
	public class ThreadPreLoader extends AsyncTask<Object, String, Void> {
		private Activity mActivity;

		public ThreadPreLoader(Activity aParent) {
			mActivity = aParent;
		}

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("Loading Data...");
			bCancelled = false;
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cancelling the dialog cancels the task and sets bCancelled, which getMessagelist
			// checks before sending its request.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					System.out.println("onpreexecute");
					if (task != null && task.getStatus() != Status.FINISHED) {
						task.cancel(true);
					}
					bCancelled = true;
				}
			});
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Calls the no-argument onPostExecute() below on this worker thread, so
			// updateContent posts its UI work through handler.
			if (flag.equalsIgnoreCase("addbooking")) {
				if (getMessagelist()) {
					onPostExecute();
				}
			}
			return null;
		}

		protected void onProgressUpdate(String msg) {
			mDialog.setMessage(msg);
		}

		protected void onPostExecute() {
			if (!isCancelled()) {
				mDialog.dismiss();
				if (flag.equalsIgnoreCase("addbooking")) {
					updateContent();
				}
			}
		}
	}
}
