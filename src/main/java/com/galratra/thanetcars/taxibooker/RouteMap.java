/*
 * Shows a booked job on a Google map. On resume or refresh, the screen checks for a network
 * connection, clears the map and starts a background task that fetches the booking by job ID over
 * SOAP, using credentials read from shared preferences. getMessagelist1 stores the parsed fields
 * as strings on the activity. updateContent1 then, on the main looper, fills the pickup and driver
 * text and, by job status, asks a driving Routing object for a route. onRoutingSuccess draws that
 * route with markers and frames them. While the status is ORT, a second task reports the minutes
 * away back to the service.
 */
package com.galratra.thanetcars.taxibooker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.norvedex.HelloItemizedOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.ksoap2.serialization.SoapObject;

/**
 * Registered as the Routing listener, so each route requested in updateContent1 comes back to
 * onRoutingSuccess.
 */
public class RouteMap extends FragmentActivity implements RoutingListener{
	/**
	 * Sent with every SOAP request; onCreate fills them from the langPrefs preferences, and jobID
	 * from the launching intent.
	 */
	protected String username = "", mobilenumber = "", password = "";
	protected String companyID = "", companyPass = "",
			ThanetmobileNumber = "", jobID = "";
	/**
	 * Set when the user cancels the progress dialog. getMessagelist1 and getMessagelist2 check it
	 * at their start, reset it and return false, so no update follows.
	 */
	Boolean bCancelled = false;

	SharedPreferences langPrefs;

	private TextView txtwelcome, pickupmap, txtyourdriver;
	private Button btncall, btnrefresh;

	/**
	 * Shared by all tasks: each task's onPreExecute replaces it with a new dialog, so dismiss
	 * calls act on the most recent one.
	 */
	private ProgressDialog mDialog;
	private MapView mapView;
	/**
	 * Bound to the main looper, so the Runnables posted by updateContent1 and updateContent2 touch
	 * views on the UI thread; the later reassignments bind to the same looper.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private ThreadPoolExecutor newPool;

	private ThreadPreLoader task, taskRefresh;
	
	/**
	 * Selects the work the background task does: "onway" loads the booking, "pickedup" reports the
	 * minutes away. It must be set before the task is made, because the task keeps it.
	 */
	String flag = "";
	
	/**
	 * Parallel lists: index i of each holds the address, latitude and longitude of the same via
	 * stop, with "" for any missing value.
	 */
	ArrayList<String> viaAddress, viaLat, viaLon;
	/**
	 * Written by getMessagelist1 on the background thread and read on the UI thread; each holds ""
	 * when the service omits the value or sends it empty.
	 */
	private String pickupAddress = "", pickupLat = "", pickupLon = "",
			destLat = "", destLon = "", driverLat = "", driverLon = "",
			minutesAway = "", milesAway = "", jobStatus = "";

	Drawable drawable;
	HelloItemizedOverlay itemizedoverlay;
	ArrayList<LatLng> items;
	OverlayItem overlayitem;
	
	// Google Map
	private GoogleMap googleMap;
	/**
	 * Replaced by a new instance before each route request in updateContent1, with this activity
	 * registered again as its listener.
	 */
	Routing routing;
	/**
	 * Endpoints of the last requested route, set in updateContent1; thirdPoint is set in
	 * onRoutingSuccess, and fixZoom frames all three.
	 */
	LatLng start,end, thirdPoint;
	 
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.routemap);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// With no extras, jobID stays "" and the request asks for that empty ID; extras without a
		// jobID key give null.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			jobID = "";
		} else {
			jobID = extras.getString("jobID");
		}

		// Keys missing from the preferences keep the "" defaults, so requests then go out with
		// empty credentials.
		langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
		username = langPrefs.getString("username", username);
		mobilenumber = langPrefs.getString("mobileNumber", mobilenumber);
		password = langPrefs.getString("password", password);
		companyID = langPrefs.getString("companyID", "");
		companyPass = langPrefs.getString("companyPass", "");
		ThanetmobileNumber = langPrefs.getString("ThanetmobileNumber", "");

		txtwelcome = (TextView) findViewById(R.id.txtwelcomeroutemap);
		pickupmap = (TextView) findViewById(R.id.pickupmap);
		txtyourdriver = (TextView) findViewById(R.id.txtyourdriver);
		btnrefresh = (Button) findViewById(R.id.btnrefreshmap);
		btncall = (Button) findViewById(R.id.btncallroutemap);

		txtwelcome.setText(username);

		routing = new Routing(Routing.TravelMode.DRIVING);
		routing.registerListener(this);

		// A failure here is caught, so the screen still opens; onResume calls initilizeMap again.
		try {
			// Loading map
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		

		btncall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hiding keyboard
				try {
					InputMethodManager inputManager = (InputMethodManager) RouteMap.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					// getCurrentFocus returns null when no view has focus; the catch then skips
					// hiding the keyboard, and the dialog below still shows.
					inputManager.hideSoftInputFromWindow(RouteMap.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						RouteMap.this);
				alertDialog.setTitle("");
				alertDialog.setMessage("Are you sure want to call?");

				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL places the call straight away, without the dialer
								// asking first, so the confirm dialog is the only step before
								// dialling.
								Intent callIntent = new Intent(
										Intent.ACTION_CALL);
								callIntent.setData(Uri.parse("tel:"
										+ ThanetmobileNumber));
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

		btnrefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The device counts as online if any one of the active, Wi-Fi or mobile networks
				// is both available and connected.
				ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = conMan
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileinfo = conMan
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				boolean connectedwifi = false, connected = false, connectedmob = false;
				NetworkInfo info = conMan.getActiveNetworkInfo();
				// A null NetworkInfo leaves its flag false, so the check rests on the remaining
				// networks.
				if (info != null) {
					if (info.isAvailable() && info.isConnected()) {
						connected = true;
					} else {
						connected = false;
					}
				}
				if (wifi != null) {
					if (wifi.isAvailable() && wifi.isConnected()) {
						connectedwifi = true;
					} else {
						connectedwifi = false;
					}
				}

				if (mobileinfo != null) {
					if (mobileinfo.isAvailable() && mobileinfo.isConnected()) {
						connectedmob = true;
					} else {
						connectedmob = false;
					}
				}

				// Only when all three checks fail is the user told, and no task starts.
				if (connectedwifi == false && connected == false
						&& connectedmob == false) {
					Toast.makeText(RouteMap.this,
							"Failed to connect to internet. Check internet connection!",
							Toast.LENGTH_SHORT).show();
				} else {
					// The load redraws the route and markers, so the old ones are removed first to
					// avoid duplicates.
					if (googleMap != null)
						(googleMap).clear();
					// Must be set before the task is built, because ThreadPreLoader copies flag
					// into mFlag when it is constructed.
					flag = "onway";
					task = null;
					task = new ThreadPreLoader(RouteMap.this);
					task.execute();
					handler = new Handler(Looper.getMainLooper());
				}
			}

		});
	}

	/**
	 * Runs on the background thread. It sends showExistingBookingByJobID and copies pickup,
	 * destination, driver, distance, via and status values into fields. Failures in the driver,
	 * distance and via sections are caught locally and blank only their own fields. It returns
	 * false only on a user cancel, so the caller updates the screen after a failed request too.
	 */
	public boolean getMessagelist1() {
		try {
			if (bCancelled) {
				bCancelled = false;
				return false;
			}
			WebService webService = new WebService();
			SoapObject request = new SoapObject(
					getString(R.string.NAMESPACE),
					getString(R.string.METHODshowExistingBookingByJobID));
			request.addProperty("companyID", companyID);
			request.addProperty("companyPass", companyPass);
			request.addProperty("mobileNumber", mobilenumber);
			request.addProperty("password", password);
			request.addProperty("jobID", jobID);

			SoapObject response = webService.soap(
					request,
					getString(R.string.manageBookingsENDPOINT),
					getString(R.string.SOAPACTIONshowExistingBookingByJobID));

			Log.v("IN MESSAGE ONE==>", "=====================");
			
			System.out.println("response==" + response);
			
			// Fresh lists on every load, so vias from an earlier refresh are not drawn again.
			try {
				viaAddress = new ArrayList<>();
				viaLat = new ArrayList<>();
				viaLon= new ArrayList<>();
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			
			SoapObject showExistingBookingByJobIDResult = (SoapObject) response.getProperty("showExistingBookingByJobIDResult");
			System.out.println("showExistingBookingByJobIDResult=="+showExistingBookingByJobIDResult);
			int count = showExistingBookingByJobIDResult.getPropertyCount();
			Log.v("IN MESSAGE ONE count==>", "" + count);
			System.out.println("count==" + count);
			// A missing result or bookingResult throws here; the last catch of this method then
			// empties jobStatus, so nothing is drawn from an earlier load.
			SoapObject bookingResult = (SoapObject) showExistingBookingByJobIDResult.getProperty("bookingResult");
			
			// Absent and empty values are treated alike: a missing property or one reading
			// "anyType{}" gives "".
			if (bookingResult.getPropertySafely("pickupAddress") == null) {
				pickupAddress = "";
			} else {
				if (bookingResult.getPropertyAsString("pickupAddress")
						.equalsIgnoreCase("anyType{}")) {
					pickupAddress = "";
				} else {
					pickupAddress = bookingResult.getPropertyAsString("pickupAddress");
				}
			}
			System.out.println("pickupAddress==" + pickupAddress);
			
			// A missing pickupLatLon or destLatLon throws before jobStatus is read, so the outer
			// catch empties jobStatus and no route is drawn.
			SoapObject pickupLatLon = (SoapObject) bookingResult.getProperty("pickupLatLon");
			System.out.println("pickupLatLon==" + pickupLatLon);
			if (pickupLatLon.getPropertySafely("lat") == null) {
				pickupLat = "";

			} else {
				if (pickupLatLon.getPropertyAsString("lat")
						.equalsIgnoreCase("anyType{}")) {
					pickupLat = "";

				} else {
					pickupLat = pickupLatLon.getPropertyAsString("lat");
				}
			}
			System.out.println("pickupLat==" + pickupLat);
			if (pickupLatLon.getPropertySafely("lon") == null) {
				pickupLon = "";

			} else {
				if (pickupLatLon.getPropertyAsString("lon")
						.equalsIgnoreCase("anyType{}")) {
					pickupLon = "";

				} else {
					pickupLon = pickupLatLon.getPropertyAsString("lon");
				}
			}
			System.out.println("pickupLon==" + pickupLon);

			SoapObject destLatLon = (SoapObject) bookingResult.getProperty("destLatLon");
			System.out.println("destLatLon==" + destLatLon);
			if (destLatLon.getPropertySafely("lat") == null) {
				destLat = "";

			} else {
				if (destLatLon.getPropertyAsString("lat")
						.equalsIgnoreCase("anyType{}")) {
					destLat = "";

				} else {
					destLat = destLatLon.getPropertyAsString("lat");
				}
			}
			
			System.out.println("destLat==" + destLat);
			Log.v("IN MESSAGE ONE DESLAT==>", "" + destLat);
			if (destLatLon.getPropertySafely("lon") == null) {
				destLon = "";

			} else {
				if (destLatLon.getPropertyAsString("lon")
						.equalsIgnoreCase("anyType{}")) {
					destLon = "";

				} else {
					destLon = destLatLon.getPropertyAsString("lon");
				}
			}
			System.out.println("destLon==" + destLon);
			Log.v("IN MESSAGE ONE DESLON==>", "" + destLon);
			// Driver coordinates are read in their own try, so a booking with no driver yet still
			// loads, with driverLat and driverLon set to "".
			try {
				SoapObject driverLatLon = (SoapObject) bookingResult.getProperty("driverLatLon");
				System.out.println("driverLatLon==" + driverLatLon);
				if (driverLatLon.getPropertySafely("lat") == null) {
					driverLat = "";

				} else {
					if (driverLatLon.getPropertyAsString("lat")
							.equalsIgnoreCase("anyType{}")) {
						driverLat = "";

					} else {
						driverLat = driverLatLon.getPropertyAsString("lat");
					}
				}
				Log.v("IN MESSAGE ONE DRIVER LAT==>", "" + driverLat);
				if (driverLatLon.getPropertySafely("lon") == null) {
					driverLon = "";

				} else {
					if (driverLatLon.getPropertyAsString("lon")
							.equalsIgnoreCase("anyType{}")) {
						driverLon = "";

					} else {
						driverLon = driverLatLon.getPropertyAsString("lon");
					}
				}

				System.out.println("driverLon==" + driverLon);
				Log.v("IN MESSAGE ONE DRIVER LAT==>", "" + driverLon);

			} catch (Exception e1) {
				driverLat = "";
				driverLon = "";
				e1.printStackTrace();
			}

			// minutesAway also feeds the on-screen text and the minsAway value sent by
			// getMessagelist2, so a failure here makes both "".
			try {
				if (bookingResult.getPropertySafely("displayMinutesAway") == null) {
					minutesAway = "";
				} else {
					if (bookingResult.getPropertyAsString(
							"displayMinutesAway").equalsIgnoreCase("anyType{}")) {
						minutesAway = "";
					} else {
						minutesAway = bookingResult.getPropertyAsString("displayMinutesAway");
					}
				}
				System.out.println("minutesAway==" + minutesAway);
			} catch (Exception e) {
				minutesAway = "";
				e.printStackTrace();
			}

			try {
				if (bookingResult.getPropertySafely("displayMilesAway") == null) {
					milesAway = "";
				} else {
					if (bookingResult.getPropertyAsString("displayMilesAway").equalsIgnoreCase(
									"anyType{}")) {
						milesAway = "";
					} else {
						milesAway = bookingResult.getPropertyAsString("displayMilesAway");
					}
				}
				System.out.println("milesAway==" + milesAway);
			} catch (Exception e) {
			milesAway = "";
				e.printStackTrace();
			}

			try {
				SoapObject viaList = (SoapObject) bookingResult.getProperty("viaList");
				System.out.println("viaList==" + viaList);
				int count1 = viaList.getPropertyCount();
				System.out.println("count==" + count);
				// For a via list of 2 entries, two values are added to each of the three lists, so
				// viaAddress.get(i) below reads the entry just added.
				for (int i = 0; i < count1; i++) {
					SoapObject viaResult = (SoapObject) viaList.getProperty(i);

					if (viaResult.getPropertySafely("viaAddress") == null) {
						viaAddress.add("");

					} else {
						if (viaResult.getPropertyAsString("viaAddress")
								.equalsIgnoreCase("anyType{}")) {
							viaAddress.add("");

						} else {
							viaAddress.add(viaResult
									.getPropertyAsString("viaAddress"));
						}
					}
					System.out.println("viaAddress==" + viaAddress.get(i));
					SoapObject viaLatLon = (SoapObject) viaResult.getProperty("viaLatLon");
					System.out.println("viaLatLon==" + viaLatLon);
					if (viaLatLon.getPropertySafely("lat") == null) {
						viaLat.add("");

					} else {
						if (viaLatLon.getPropertyAsString("lat").equalsIgnoreCase(
								"anyType{}")) {
							viaLat.add("");

						} else {
							viaLat.add(viaLatLon.getPropertyAsString("lat"));
						}
					}
					System.out.println("viaLat==" + viaLat.get(i));
					if (viaLatLon.getPropertySafely("lon") == null) {
						viaLon.add("");

					} else {
						if (viaLatLon.getPropertyAsString("lon").equalsIgnoreCase(
								"anyType{}")) {
							viaLon.add("");

						} else {
							viaLon.add(viaLatLon.getPropertyAsString("lon"));
						}
					}
					System.out.println("viaLon==" + viaLon.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// jobStatus is read after the via-list try, so a via list that fails to parse does
			// not keep it from this load.
			if (bookingResult.getPropertySafely("jobStatus") == null) {
				jobStatus = "";
			} else {
				if (bookingResult.getPropertyAsString("jobStatus").equalsIgnoreCase(
								"anyType{}")) {
					jobStatus = "";
				} else {
					jobStatus = bookingResult.getPropertyAsString("jobStatus");
				}
			}
			System.out.println("jobStatus==" + jobStatus);

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// No booking (a failed request, say): nothing is drawn, and no report is sent.
			e.printStackTrace();
			jobStatus = "";
		}
		// Also reached after a caught failure, so updateContent1 still runs and shows whatever the
		// fields hold.
		return true;
	}

	/**
	 * Posts to the UI thread because it is called from the background task. Route drawing and the
	 * minutes report are in separate try blocks, so a coordinate that cannot be parsed stops the
	 * route but not the report.
	 */
	public void updateContent1() {
		handler.post(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				try {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
					pickupmap.setText(pickupAddress);
					// With minutesAway "7", this reads "…approximately 7 minutes"; with "", the
					// number is left blank.
					txtyourdriver.setText("Your driver is on the way and will be with you in approximately "+ minutesAway+" minutes");
					
					try {
						// ORT and STP route from driver to pickup; POB routes from driver to
						// destination. Any other status, including "", requests no route.
						if(jobStatus.equalsIgnoreCase("ORT"))
						{
						// An empty driverLat, for example, makes parseDouble throw
						// NumberFormatException; the catch below then skips the route request for
						// this load.
						start = new LatLng(Double.parseDouble(driverLat), Double.parseDouble(driverLon));
						end = new LatLng(Double.parseDouble(pickupLat), Double.parseDouble(pickupLon));
						routing = new Routing(Routing.TravelMode.DRIVING);
						 
					     routing.registerListener(RouteMap.this);
					     routing.execute(start, end);
						}
						else if(jobStatus.equalsIgnoreCase("STP"))
						{
							Log.v("test latlon==>", ""+destLat+destLon);
							start = new LatLng(Double.parseDouble(driverLat), Double.parseDouble(driverLon));
							end = new LatLng(Double.parseDouble(pickupLat), Double.parseDouble(pickupLon));
							routing = new Routing(Routing.TravelMode.DRIVING);
							 
						     routing.registerListener(RouteMap.this);
						     routing.execute(start, end);
						}
						else if(jobStatus.equalsIgnoreCase("POB"))
						{
							Log.v("test latlon==>", ""+driverLat+driverLon);
							start = new LatLng(Double.parseDouble(driverLat), Double.parseDouble(driverLon));
							end = new LatLng(Double.parseDouble(destLat), Double.parseDouble(destLon));
							routing = new Routing(Routing.TravelMode.DRIVING);
							 
						     routing.registerListener(RouteMap.this);
						     routing.execute(start, end);
						}
						
					    
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				
					// Only for ORT does the screen report back to the service, after a new
					// connectivity check.
					if(jobStatus.equalsIgnoreCase("ORT"))
					{
					ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifi = conMan
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileinfo = conMan
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					boolean connectedwifi = false, connected = false, connectedmob = false;
					NetworkInfo info = conMan.getActiveNetworkInfo();
					if (info != null) {
						if (info.isAvailable() && info.isConnected()) {
							connected = true;
						} else {
							connected = false;
						}
					}
					if (wifi != null) {
						if (wifi.isAvailable() && wifi.isConnected()) {
							connectedwifi = true;
						} else {
							connectedwifi = false;
						}
					}

					if (mobileinfo != null) {
						if (mobileinfo.isAvailable()
								&& mobileinfo.isConnected()) {
							connectedmob = true;
						} else {
							connectedmob = false;
						}
					}

					if (connectedwifi == false && connected == false
							&& connectedmob == false) {
						Toast.makeText(
								RouteMap.this,
								"Failed to connect to internet. Check internet connection!",
								Toast.LENGTH_SHORT).show();
					} else {
						// Set before the constructor runs, so the new task copies "pickedup" into
						// mFlag and calls getMessagelist2.
						flag = "pickedup";
						task = new ThreadPreLoader(RouteMap.this);
						task.execute();
						handler = new Handler(Looper.getMainLooper());

					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Runs on the background thread and sends driverMapLocationShown with the minutesAway from the
	 * last load. The response is only logged. It returns false only on a user cancel; a failed
	 * request still returns true.
	 */
	public boolean getMessagelist2() {
		boolean flag=false;
		try {
			if (bCancelled) {
				bCancelled = false;
				return flag;
			}
			WebService webService = new WebService();
			SoapObject request = new SoapObject(
					getString(R.string.NAMESPACE),
					getString(R.string.METHODdriverMapLocationShown));
			request.addProperty("companyID", companyID);
			request.addProperty("companyPass", companyPass);
			request.addProperty("mobileNumber", mobilenumber);
			request.addProperty("password", password);
			request.addProperty("jobID", jobID);
			request.addProperty("minsAway", minutesAway);

			SoapObject response = webService.soap(
					request,
					getString(R.string.manageBookingsENDPOINT),
					getString(R.string.SOAPACTIONdriverMapLocationShown));

			System.out.println("response==" + response);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * Only dismisses the progress dialog on the UI thread; the screen is not changed after the
	 * minutes report.
	 */
	public void updateContent2() {
		
		handler.post(new Runnable() {
			public void run() {
				try {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Each return to the screen reloads the booking, so the route and markers follow the driver's
	 * latest position.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Loading map
		initilizeMap();
		
		// Reset here as well as in getMessagelist1, so the lists exist before any load finishes.
		viaAddress = new ArrayList<>();
		viaLat = new ArrayList<>();
		viaLon= new ArrayList<>();
		
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileinfo = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean connectedwifi = false, connected = false, connectedmob = false;
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info != null) {
			if (info.isAvailable() && info.isConnected()) {
				connected = true;
			} else {
				connected = false;
			}
		}
		if (wifi != null) {
			if (wifi.isAvailable() && wifi.isConnected()) {
				connectedwifi = true;
			} else {
				connectedwifi = false;
			}
		}

		if (mobileinfo != null) {
			if (mobileinfo.isAvailable() && mobileinfo.isConnected()) {
				connectedmob = true;
			} else {
				connectedmob = false;
			}
		}

		if (connectedwifi == false && connected == false
				&& connectedmob == false) {
			Toast.makeText(
					RouteMap.this,
					"Failed to connect to internet. Check internet connection!",
					Toast.LENGTH_SHORT).show();
		} else {
			// The load draws the route and markers afresh, so the old ones go first.
			if (googleMap != null)
				googleMap.clear();
			flag="onway";
			task = new ThreadPreLoader(RouteMap.this);
			task.execute();
			handler = new Handler(Looper.getMainLooper());

		}
		
	}
	

	/**
	 * Runs one SOAP call off the UI thread, chosen by mFlag, behind a cancelable progress dialog.
	 * doInBackground calls the no-argument onPostExecute itself, so that method runs on the worker
	 * thread. The screen work goes through handler in updateContent1 and updateContent2.
	 */
	public class ThreadPreLoader extends AsyncTask<Object, String, Void> {
		private Activity mActivity;
		// The work this task does: flag as it was when the task was made, since a refresh or
		// resume sets flag for its own task while this one may still read it.
		private final String mFlag = flag;

		public ThreadPreLoader(Activity activity) {
			mActivity = activity;
		}

		/**
		 * Runs on the UI thread before doInBackground. It resets bCancelled so a cancel of an
		 * earlier task does not stop this one.
		 */
		@Override
		protected void onPreExecute() {
			// Create a new progress dialog
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("Loading Data...");
			bCancelled = false;
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels whatever the task field holds, which is the most recently started
					// task.
					if (task != null
							&& task.getStatus() != Status.FINISHED) {
						task.cancel(true);
					}
					bCancelled = true;
				}
			});
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {

			// mFlag is trimmed and compared ignoring case; any other value does no work and
			// returns null.
			if (mFlag.trim().equalsIgnoreCase("onway") == true) {
				if (getMessagelist1() == true) {
					// This is the no-argument method below, not AsyncTask's onPostExecute(Void),
					// so it runs here on the worker thread.
					onPostExecute();
				}
			} else if (mFlag.trim().equalsIgnoreCase("pickedup") == true) {
				if (getMessagelist2() == true) {
					onPostExecute();
				}
			}

			return null;
		}

		protected void onProgressUpdate(String msg) {
			mDialog.setMessage(msg);
		}

		protected void onPostExecute() {
			// Close the progress dialog
			mDialog.dismiss();
			// A task cancelled during its SOAP call skips the screen update.
			if (!isCancelled()) {
				if (mFlag.trim().equalsIgnoreCase("onway") == true) {
					updateContent1();
				} else if (mFlag.trim().equalsIgnoreCase("pickedup") == true) {
					updateContent2();
				}
			}
		}
	}

	/**
	 * Does nothing once googleMap is set. getMap can return null; the toast then reports it, and
	 * googleMap stays null, so the next call tries again.
	 */
	private void initilizeMap() {
		if (googleMap == null) {
			SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);

			googleMap = mapFrag.getMap();

			if (googleMap == null) {
				Toast.makeText(
						getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			} else {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		}
	}
	
	@Override
	public void onRoutingFailure() {
		// The Routing request failed
	}
 
	@Override
	public void onRoutingStart() {
		// The Routing Request starts
	}
 
	/**
	 * Copies the library's route points into a green polyline 10 px wide, then adds three markers
	 * by jobStatus. The polyline is added before the marker try, so it stays on the map even if a
	 * marker point cannot be parsed.
	 */
	@Override
	public void onRoutingSuccess(PolylineOptions mPolyOptions, Route route) {
		if (googleMap == null)
			return; // no map to draw on
		 
		 PolylineOptions polyoptions = new PolylineOptions();
		polyoptions.color(Color.GREEN);
		polyoptions.width(10);
		polyoptions.addAll(mPolyOptions.getPoints());
		googleMap.addPolyline(polyoptions);
		
		MarkerOptions options = new MarkerOptions();
		
		// A marker point without coordinates stops the markers there, before the zoom.
		try {
		// For ORT and STP, start is the driver, end the pickup, and the third point the
		// destination.
		if(jobStatus.equalsIgnoreCase("ORT"))
		{
			options.position(start);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.driver));
			googleMap.addMarker(options);
			
			options = new MarkerOptions();
			
			options.position(end);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.client));
			googleMap.addMarker(options);
			
			options = new MarkerOptions();
			thirdPoint = new LatLng(Double.parseDouble(destLat), Double.parseDouble(destLon));
			options.position(thirdPoint);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.checkered_flag1));
			googleMap.addMarker(options);
			fixZoom();
			
		}
		else if(jobStatus.equalsIgnoreCase("STP"))
		{
			options.position(start);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.driver));
			googleMap.addMarker(options);
			
			options = new MarkerOptions();
			
			options.position(end);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.client));
			googleMap.addMarker(options);
			
			options = new MarkerOptions();
			thirdPoint = new LatLng(Double.parseDouble(destLat), Double.parseDouble(destLon));
			options.position(thirdPoint);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.checkered_flag1));
			googleMap.addMarker(options);
			
			fixZoom();
		}
		else if(jobStatus.equalsIgnoreCase("POB"))
		{
			// For POB, end is the destination, so the flag goes there, and the client marker is
			// placed at the pickup as the third point.
			options = new MarkerOptions();
			options.position(start);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.driver));
			googleMap.addMarker(options);
			
			Log.v("DESTINATION==>",""+end);
			
			options = new MarkerOptions();
			
			options.position(end);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.checkered_flag1));
			googleMap.addMarker(options);
			
			options = new MarkerOptions();
			thirdPoint = new LatLng(Double.parseDouble(pickupLat), Double.parseDouble(pickupLon));
			options.position(thirdPoint);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.client));
			googleMap.addMarker(options);
			fixZoom();
		}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Frames start, end and thirdPoint: for (1,2), (3,1) and (2,5), the bounds run from (1,1) to
	 * (3,5), animated with 50 px padding.
	 */
	private void fixZoom()
	{
		PolylineOptions route =  new PolylineOptions();
		   // The points list of a fresh PolylineOptions serves only as a list to hold the three
		   // points; the polyline is never drawn.
		   List<LatLng> points = route.getPoints();
		   points.add(start);
		   points.add(end);
		   points.add(thirdPoint);
		   LatLngBounds.Builder bc = new LatLngBounds.Builder();

	        for (LatLng item : points) {
	            bc.include(item);
	        }

	        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
	}
	
	
}
