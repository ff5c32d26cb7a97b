/*
 * Shows the user's taxi bookings in a pull-to-refresh list and lets them cancel a pending booking,
 * add FastTrack to it, repeat a finished or cancelled one, open RouteMap or MyBookingsViaList for
 * a row, or phone ThanetmobileNumber. Credentials read from the langPrefs preferences go into one
 * SOAP request per action. The flag field picks which request is sent, ThreadPreLoader runs it off
 * the main thread, and the matching updateContent method posts the result back to the UI through
 * handler. Bookings are held as parallel static lists, one entry per booking at the same index,
 * which the adapter and the row listeners read by positionSelected. onResume clears those lists
 * and starts a fresh fetch each time the screen is shown.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pulltorefreshlibrary.PullToRefreshListView;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class MyBookings extends Activity {

	/**
	 * The row listeners are static so that the static EfficientAdapter can attach them to each row
	 * it binds. onCreate assigns them, and each one still uses the activity that was current when
	 * onCreate ran. Each works out its booking from the clicked view's parent, so one listener
	 * object serves every row.
	 */
	static View.OnClickListener OnCancelClickListener,OnRepeatClickListener,OnImageClickListener,OnLayout,OnLayoutClickListener,OnFastTrackClickListener;
	/**
	 * Parallel lists, one entry per booking in server order: index i of every list describes the
	 * same booking. getMessagelist appends to each list in turn for every booking. getCount takes
	 * the row count from pickupAddress, so every list that getView reads must hold at least as
	 * many entries as pickupAddress.
	 */
	static ArrayList<String> pickupAddress,destAddress,name,notes,dateTimeJobFor,accountNo,jobStatus,minutesAway,milesAway,isASAP,jobID,
	pickupLat,pickupLon,destLat,destLon,driverLat,driverLon,isFastTrack;
	/**
	 * companyID, companyPass, mobilenumber and password are loaded from langPrefs in onCreate and
	 * sent with each of the three SOAP requests. ThanetmobileNumber is the number the call button
	 * dials. The empty initial values are also the defaults used when a preference key is absent.
	 */
	protected  String username="",mobilenumber="",password="",companyID="",companyPass="",ThanetmobileNumber="";
	private TextView txtwelcome;
	private Button btncall, btnrefresh;
	/**
	 * The progress dialog of the most recent task. onPreExecute replaces it, and the update
	 * methods dismiss it.
	 */
	private ProgressDialog mDialog;
	protected EfficientAdapter effecient;
	/**
	 * Holds the instance most recently created, assigned in onCreate.
	 */
	public static MyBookings mybookings;
	private PullToRefreshListView list;
	/**
	 * Carries the UI work of the update methods to the main thread, because those methods are
	 * reached from ThreadPreLoader's worker thread. Each place that starts a task swaps in a new
	 * main-looper handler right after execute(). The update runnables read this field when they
	 * post, so they use whichever handler is current at that moment.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The task most recently started. The dialog's cancel listener cancels this one, which by then
	 * may be newer than the task that owns that dialog.
	 */
	private ThreadPreLoader task;
	SharedPreferences langPrefs;
	/**
	 * Set by the progress dialog's cancel listener and cleared by onPreExecute. Each
	 * getMessagelist method also clears it when it finds it set, and then skips its request.
	 */
	Boolean bCancelled = false;
	
	/**
	 * Index into the booking lists of the row a row control last acted on. It is -1 after onResume
	 * or a fresh fetch. getMessagelist1 and getMessagelist2 read jobID at this index, so it must
	 * point at a loaded booking before a cancel or FastTrack task starts.
	 */
	static int positionSelected;
	/**
	 * One SoapObject per booking holding its via list. getView compares its text form with
	 * anyType{} to choose the row's click listener.
	 */
	static ArrayList<SoapObject> viaListObject;
	/**
	 * flag chooses which request ThreadPreLoader sends and which updateContent method shows the
	 * result: "mybooking", "cancel" or "fasttrack". It must be set before the task is made. The two
	 * Code fields hold the raw result codes from the server.
	 */
	String flag = "",cancelBookingCode="",fastTrackBookingCode="";
	/** Set when the last bookings request failed, so that updateContent says so. */
	boolean bookingsFailed;
	/**
	 * Whether FastTrack buttons can show at all, read from the isFastTrack preference in onCreate.
	 * When it is false, getView hides both FastTrack buttons on pending rows whatever the
	 * booking's own isFastTrack value is.
	 */
	static boolean isFastTrackBoolean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before content is set, so this call comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mybookings);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mybookings = this;
		// Each getString passes the field's current value, an empty string, as the default, so a
		// key that was never saved leaves the field empty.
		langPrefs = this.getSharedPreferences("langPrefs", MODE_PRIVATE);
		username = langPrefs.getString("username", username);
		mobilenumber = langPrefs.getString("mobileNumber", mobilenumber);
		password = langPrefs.getString("password", password);
		companyID = langPrefs.getString("companyID", "");
		companyPass = langPrefs.getString("companyPass", "");
		ThanetmobileNumber = langPrefs.getString("ThanetmobileNumber", "");
		isFastTrackBoolean = langPrefs.getBoolean("isFastTrack", false);
		
		txtwelcome = (TextView) findViewById(R.id.txtwelcomemybooking);
		list = (PullToRefreshListView) findViewById(R.id.listmybookings);
		btncall = (Button) findViewById(R.id.btncallmybooking);
		btnrefresh = (Button) findViewById(R.id.btnrefreshmybooking);
		
		// The welcome text shows the stored username as given, and is empty when none is saved.
		txtwelcome.setText(username);
		
		// Pull-to-refresh runs the same reload as the refresh button and onResume. It starts a
		// fetch only when the device is online, and otherwise shows a toast. Only updateContent
		// calls onRefreshComplete to close the pull header.
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
              // Do work to refresh the list here.
            boolean connectedwifi;
    		boolean connectedmob;
    		boolean	connected;
    		// Three checks follow: the active network, and the Wi-Fi and mobile networks by type.
    		// Any one of them being available and connected counts as online. getNetworkInfo
    		// returns null for a network type the device lacks, which is what the null tests
    		// cover.
    		ConnectivityManager conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		NetworkInfo networkInfo = (conMan).getActiveNetworkInfo();

    		if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
    		    connected = true;
    		} else {
    		    connected = false;
    		}
    		if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
    		    connectedwifi = true;
    		}else {
    		    connectedwifi = false;
    		}
    		if (mobileinfo != null && mobileinfo.isAvailable() && mobileinfo.isConnected()) {
    		    connectedmob = true;
    		}else {
    		    connectedmob = false;
    		}
    		// Proceeds when at least one of the three checks passed; a toast is shown only when
    		// all three failed.
    		if (!connectedwifi && !connected && !connectedmob) {
    			Toast.makeText(MyBookings.this, "Failed to connect to internet. Check internet connection!", Toast.LENGTH_SHORT).show();
    		} else {
    			// Set before the task is made, which keeps flag to pick the request.
    			flag = "mybooking";
    			task = new ThreadPreLoader(MyBookings.this);
                task.execute();
    			// The new handler is stored after execute(). The update methods post only once the
    			// request has finished, and by then this assignment has been made.
    			handler = new Handler(Looper.getMainLooper());
    		}
            }
          });
		
		// Hides the soft keyboard first. getCurrentFocus can return null when no view has focus,
		// and the catch absorbs the exception that follows. The call itself happens only on OK.
		btncall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager)
						                getSystemService(Context.INPUT_METHOD_SERVICE);
						                inputManager.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 
						                InputMethodManager.HIDE_NOT_ALWAYS);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyBookings.this);
				alertDialog.setTitle("");
				alertDialog.setMessage("Are you sure want to call?");  
		    	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog,int which) {  
		        	// ACTION_CALL places the call without a dialer step, which requires the
		        	// CALL_PHONE permission. An empty ThanetmobileNumber gives the URI tel: with
		        	// no number.
		        	Intent callIntent = new Intent(Intent.ACTION_CALL);
		    		callIntent.setData(Uri.parse("tel:"+ThanetmobileNumber));
		    		startActivity(callIntent);
		        }  
		      });
		      // Cancel only closes the dialog.
		      alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
		         public void onClick(DialogInterface dialog,int which) {
		        	
		        	 }  
		      });  
		      alertDialog.show();
			}
		});
		
		// Same online check and reload as pull-to-refresh, after hiding the keyboard as the call
		// button does.
		btnrefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager)
						                getSystemService(Context.INPUT_METHOD_SERVICE);
						                inputManager.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 
						                InputMethodManager.HIDE_NOT_ALWAYS);
				}catch (Exception e) {
					e.printStackTrace();
				}
				boolean connectedwifi;
				boolean connectedmob;
				boolean	connected;
				ConnectivityManager conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo networkInfo = (conMan).getActiveNetworkInfo();

				if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
				    connected = true;
				} else {
				    connected = false;
				}
				if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
				    connectedwifi = true;
				}else {
				    connectedwifi = false;
				}
				if (mobileinfo != null && mobileinfo.isAvailable() && mobileinfo.isConnected()) {
				    connectedmob = true;
				}else {
				    connectedmob = false;
				}
				if (!connectedwifi && !connected && !connectedmob) {
					Toast.makeText(MyBookings.this, "Failed to connect to internet. Check internet connection!", Toast.LENGTH_SHORT).show();
				} else {
					flag = "mybooking";
					task = new ThreadPreLoader(MyBookings.this);
	                task.execute();
					handler = new Handler(Looper.getMainLooper());
				}
			}
		});
		
		// Cancels the booking on the clicked row. The button's parent is the row view, so
		// getPositionForView gives its list position, and one is subtracted to index the booking
		// lists. For example, a button on list position 3 selects booking index 2, whose jobID
		// getMessagelist1 then sends.
		OnCancelClickListener = new  View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   
				   positionSelected = list.getPositionForView((View) v.getParent()) -1;
		            Log.v("TAG", "Title clicked, row %d" + positionSelected);
		            
		            boolean connectedwifi;
					boolean connectedmob;
					boolean	connected;
					ConnectivityManager conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo networkInfo = (conMan).getActiveNetworkInfo();

					if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
					    connected = true;
					} else {
					    connected = false;
					}
					if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
					    connectedwifi = true;
					}else {
					    connectedwifi = false;
					}
					if (mobileinfo != null && mobileinfo.isAvailable() && mobileinfo.isConnected()) {
					    connectedmob = true;
					}else {
					    connectedmob = false;
					}
					if (!connectedwifi && !connected && !connectedmob) {
						Toast.makeText(MyBookings.this, "Failed to connect to internet. Check internet connection!", Toast.LENGTH_SHORT).show();
					} else {
						// Set before the task is created, because the task copies flag into mFlag
						// in its field initializer.
						flag = "cancel";
						task = new ThreadPreLoader(MyBookings.this);
		                task.execute();
						handler = new Handler(Looper.getMainLooper());
					}
		            }
			}; 
				
				// Opens AddBookingInfo to book the clicked ride again. When isASAP is "1" the
				// ridetype extra is asap, and when it is "0" it is future. Any other value, an
				// empty one included, adds no ridetype extra.
				OnRepeatClickListener = new  View.OnClickListener() {
					   @Override
					   public void onClick(View v) {
						   
						   positionSelected = list.getPositionForView((View) v.getParent()) -1;
				            Log.v("TAG", "Title clicked, row %d" + positionSelected);
				            Log.v("TAG", "jobID" + jobID.get(positionSelected));
				            
				            Intent intent = new Intent(MyBookings.this, AddBookingInfo.class);
				            if(isASAP.get(positionSelected).trim().equalsIgnoreCase("1")) {
				            	intent.putExtra("ridetype", "asap");
				            }
				            else if(isASAP.get(positionSelected).trim().equalsIgnoreCase("0")) {
				            	intent.putExtra("ridetype", "future");
				            }
				            // accounttype carries the raw accountNo, where "0" is the value
				            // getView shows as Cash.
				            intent.putExtra("accounttype", accountNo.get(positionSelected));
				            intent.putExtra("class", "MyBookings");
							startActivity(intent);
				            }
					}; 
					
					// Opens RouteMap for the clicked booking, passing only its jobID. getView
					// makes the image that carries this listener visible only for ORT, STP and POB
					// rows.
					OnImageClickListener = new  View.OnClickListener() {
						   @Override
						   public void onClick(View v) {
							   
							   positionSelected = list.getPositionForView((View) v.getParent()) -1;
					            Log.v("TAG", "Title clicked, row %d" + positionSelected);
					            Log.v("TAG", "jobID" + jobID.get(positionSelected));
					            
					            Intent intent = new Intent(MyBookings.this, RouteMap.class);
					            intent.putExtra("jobID", jobID.get(positionSelected));
								startActivity(intent);
					            }
						}; 
					
					// for via address
					OnLayoutClickListener = new  View.OnClickListener() {
						   @Override
						   public void onClick(View v) {
							   
							   positionSelected = list.getPositionForView((View) v.getParent()) -1;
					            Log.v("TAG", "Title clicked, row %d" + positionSelected);
					            
					            Intent intent = new Intent(MyBookings.this, MyBookingsViaList.class);
								startActivity(intent);
					            }
						}; 
					
					// Asks for confirmation before adding FastTrack. Only OK runs the online check
					// and starts the fasttrack task for jobID at positionSelected.
					// positionSelected is set when the button is tapped, so a later tap on another
					// row before OK changes which booking is sent.
					OnFastTrackClickListener = new  View.OnClickListener() {
						   @Override
						   public void onClick(View v) {
							   
							   positionSelected = list.getPositionForView((View) v.getParent()) -1;
					            Log.v("TAG", "Title clicked, row %d" + positionSelected);
					            Log.v("TAG", "jobID" + jobID.get(positionSelected));
					            
					            
					            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyBookings.this);
					            alertDialog.setTitle("");
					            alertDialog.setMessage("FastTrack this Booking? By clicking on OK, you confirm that you would like to add FastTrack to this booking which will give you a priority service for an additional 50% on the fare. This is non-reversible once chosen. If you do not agree with this, click CANCEL now");
					            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
					            public void onClick(DialogInterface dialog,int which) {  
					            	boolean connectedwifi;
									boolean connectedmob;
									boolean	connected;
									ConnectivityManager conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
									NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
									NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
									NetworkInfo networkInfo = (conMan).getActiveNetworkInfo();

									if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
									    connected = true;
									} else {
									    connected = false;
									}
									if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
									    connectedwifi = true;
									}else {
									    connectedwifi = false;
									}
									if (mobileinfo != null && mobileinfo.isAvailable() && mobileinfo.isConnected()) {
									    connectedmob = true;
									}else {
									    connectedmob = false;
									}
									if (!connectedwifi && !connected && !connectedmob) {
										Toast.makeText(MyBookings.this, "Failed to connect to internet. Check internet connection!", Toast.LENGTH_SHORT).show();
									} else {
										// As with cancel, flag is set before the task is created
										// so that the task copies the right value.
										flag = "fasttrack";
										task = new ThreadPreLoader(MyBookings.this);
						                task.execute();
										handler = new Handler(Looper.getMainLooper());
									}
					            	}
					            	});
					            // Cancel closes the dialog without sending anything.
					            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
					            public void onClick(DialogInterface dialog,int which) {
					            	
					            		}  
					            });  
					            alertDialog.show();
							   }
						}; 
	}
	
	 /**
	  * Reads the static booking lists directly. The list lets go of it while onResume empties
	  * them and while a fetch fills them again.
	  */
	 private static class EfficientAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			 Context context;

			
	        public EfficientAdapter(Context context) {
	            // Cache the LayoutInflate to avoid asking for a new one each time.
	        	 mInflater = LayoutInflater.from(context);
	        	 this.context = context;
	        }

	        /**
	         * The number of items in the list is the number of loaded bookings.
	         *
	         * @see android.widget.ListAdapter#getCount()
	         */
	        public int getCount() {
	            return pickupAddress.size();
	        }

	        /**
	         * Since the data comes from an array, just returning the index is
	         * sufficent to get at the data.
	         *
	         * @see android.widget.ListAdapter#getItem(int)
	         */
	        public Object getItem(int position) {
	            return position;
	        }

	        /**
	         * Use the array index as a unique id.
	         *
	         * @see android.widget.ListAdapter#getItemId(int)
	         */
	        public long getItemId(int position) {
	            return position;
	        }

	      

	        /**
	         * Make a view to hold each row.
	         *
	         * @see android.widget.ListAdapter#getView(int, android.view.View,
	         *      android.view.ViewGroup)
	         */
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // A ViewHolder keeps references to children views to avoid unneccessary calls
	            // to findViewById() on each row.
	            ViewHolder holder;
	            // When convertView is not null, we can reuse it directly, there is no need
	            // to re-inflate it. We only inflate a new View when the convertView supplied
	            // by ListView is null.
	            if (convertView == null) {
	                // With a null root the inflated row is not attached to any parent, and
	                // ListView adds it itself.
	                convertView = mInflater.inflate(R.layout.mybookingslayout, null);

	                // Creates a ViewHolder and store references to the children views
	                // we want to bind data to.
	                holder = new ViewHolder();
	                
	                holder.relride = (RelativeLayout) convertView.findViewById(R.id.pendingdriverdetail);
	                holder.textfrom = (TextView) convertView.findViewById(R.id.frommybooking);
	                holder.textto = (TextView) convertView.findViewById(R.id.tomybooking);
	                holder.texttime = (TextView) convertView.findViewById(R.id.timemybookings);
	                holder.textdate = (TextView) convertView.findViewById(R.id.datemybookings);
	                holder.textcomplete = (TextView) convertView.findViewById(R.id.txtcompletemybookings);
	                holder.textpending = (TextView) convertView.findViewById(R.id.txtpendingmybookings);
	                holder.textpickedup = (TextView) convertView.findViewById(R.id.txtpickedmybookings);
	                holder.textdriveraway = (TextView) convertView.findViewById(R.id.txtdriverdistancemybookings);
	                holder.imgloc = (ImageView) convertView.findViewById(R.id.imgdrivermybookings);
	                holder.btncancel = (Button) convertView.findViewById(R.id.btncancelmybookings);
	                holder.btnfasttrack = (Button) convertView.findViewById(R.id.btnfasttrackmybookings);
	                holder.btnfasttrack1 = (Button) convertView.findViewById(R.id.btnfasttrack1mybookings);
	                holder.btnacccount = (Button) convertView.findViewById(R.id.btnaccountmybooking);
	                holder.btnacccount1 = (Button) convertView.findViewById(R.id.btnaccount1mybooking);
	                holder.btnrepeat = (Button) convertView.findViewById(R.id.btnrepeatmybookings);
	                
	                // The holder travels with the view, so when ListView hands the view back as
	                // convertView the branch below finds the children without searching for them
	                // again.
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }

	            
	            // Both addresses were stored as "" when the server sent an empty value, so such a
	            // row shows blank text.
	            holder.textfrom.setText(pickupAddress.get(position));
	            holder.textto.setText(destAddress.get(position));
	            
	            // The first space-separated token of dateTimeJobFor goes to the date view and the
	            // second to the time view; a missing one shows empty and any further tokens are
	            // ignored. For example, "A B C" shows date "A" and time "B".
	            StringTokenizer st = new StringTokenizer(dateTimeJobFor.get(position), " ");
				String token1 = st.hasMoreTokens() ? st.nextToken() : "";
				String token2 = st.hasMoreTokens() ? st.nextToken() : "";
				holder.textdate.setText(token1);
				holder.texttime.setText(token2);
				
	           // accountNo "0" marks a cash booking and shows the Cash button. Any other value, an
	           // empty one included, shows the account button with the number. For example, "1234"
	           // gives "By Account (1234)". Exactly one of the two buttons is visible.
	           if(accountNo.get(position).equalsIgnoreCase("0")){
	        	   holder.btnacccount.setVisibility(View.VISIBLE);
	        	   holder.btnacccount1.setVisibility(View.INVISIBLE);
		           holder.btnacccount.setText("Cash");
	           }
	           else {
	        	   holder.btnacccount1.setVisibility(View.VISIBLE);	
	        	   holder.btnacccount.setVisibility(View.INVISIBLE);
	        	   holder.btnacccount1.setText("By Account"+" "+"("+accountNo.get(position)+")");
	           }
	           
	            // Each known status sets every status view and button explicitly, because a
	            // recycled row keeps the visibility left by the booking it last showed. A
	            // jobStatus that matches none of the seven values, such as "", leaves those views
	            // as the recycled row had them, or as the layout inflates them.
	            if(jobStatus.get(position).equalsIgnoreCase("AWAIT")){
	            	holder.textpickedup.setVisibility(View.GONE);
	            	holder.textcomplete.setVisibility(View.GONE);
	            	holder.textpending.setVisibility(View.VISIBLE);
	            	holder.textpending.setText("Pending");
	            	holder.imgloc.setVisibility(View.GONE);
	            	holder.textdriveraway.setVisibility(View.GONE);
	            	holder.btnrepeat.setVisibility(View.GONE);
	            	holder.btncancel.setVisibility(View.VISIBLE);
	            	holder.btncancel.setText("Cancel Booking");
	            	// On a pending row with FastTrack enabled, isFastTrack "1" shows btnfasttrack1
	            	// and "0" shows btnfasttrack. Any other value changes neither button. Only
	            	// btnfasttrack is given OnFastTrackClickListener below, so only the button
	            	// shown for "0" starts a request.
	            	if(isFastTrackBoolean) {
	            		if(isFastTrack.get(position).trim().equalsIgnoreCase("1")){ // isFastTrackBoolean ----- True
		            		holder.btnfasttrack.setVisibility(View.INVISIBLE);
		            		holder.btnfasttrack1.setVisibility(View.VISIBLE);
		            	}
		            	else if(isFastTrack.get(position).trim().equalsIgnoreCase("0")){
		            		holder.btnfasttrack.setVisibility(View.VISIBLE);
		            		holder.btnfasttrack1.setVisibility(View.INVISIBLE);
		            	}
	            	}
	            	else if(!isFastTrackBoolean) { // isFastTrackBoolean ----- False
	            		holder.btnfasttrack.setVisibility(View.INVISIBLE);
	            		holder.btnfasttrack1.setVisibility(View.INVISIBLE);
	            	}
	            	
	            	
	            }
	            else if(jobStatus.get(position).equalsIgnoreCase("ORT")){
	            	// ORT shows the driver image and the distance text, and hides every action
	            	// button.
	            	holder.textpickedup.setVisibility(View.GONE);
	            	holder.textcomplete.setVisibility(View.GONE);
	            	holder.textpending.setVisibility(View.GONE);
	            	holder.imgloc.setVisibility(View.VISIBLE);
	            	holder.textdriveraway.setVisibility(View.VISIBLE);
	            	// minutesAway is shown exactly as the server sent it. For example, "5" gives
	            	// "Driver is 5 minutes away".
	            	holder.textdriveraway.setText("Driver is "+minutesAway.get(position)+" minutes away");
	            	holder.btnrepeat.setVisibility(View.GONE);
	            	holder.btncancel.setVisibility(View.GONE);
	            	holder.btnfasttrack.setVisibility(View.GONE);
	            	holder.btnfasttrack1.setVisibility(View.GONE);
	            }
	            else if(jobStatus.get(position).equalsIgnoreCase("STP")){
	            	// textpickedup gets text here but stays hidden; the visible message is carried
	            	// by textdriveraway.
	            	holder.textpickedup.setVisibility(View.GONE);
	            	holder.textpickedup.setText("Waiting for passenger");
	            	holder.textcomplete.setVisibility(View.GONE);
	            	holder.textpending.setVisibility(View.GONE);
	            	holder.imgloc.setVisibility(View.VISIBLE);
	            	holder.textdriveraway.setVisibility(View.VISIBLE);
	            	holder.textdriveraway.setText("Waiting for passenger");	            	
	            	holder.btnrepeat.setVisibility(View.GONE);
	            	holder.btncancel.setVisibility(View.GONE);
	            	holder.btnfasttrack.setVisibility(View.GONE);
	            	holder.btnfasttrack1.setVisibility(View.GONE);
	            }
	            else if(jobStatus.get(position).equalsIgnoreCase("POB")){
	            	// POB follows the STP layout, with "Picked Up" as the visible message in
	            	// textdriveraway.
	            	holder.textpickedup.setVisibility(View.GONE);
	            	holder.textpickedup.setText("Picked Up");
	            	holder.textcomplete.setVisibility(View.GONE);
	            	holder.textpending.setVisibility(View.GONE);
	            	holder.imgloc.setVisibility(View.VISIBLE);
	            	holder.textdriveraway.setVisibility(View.VISIBLE);
	            	holder.textdriveraway.setText("Picked Up");
	            	holder.btnrepeat.setVisibility(View.GONE);
	            	holder.btncancel.setVisibility(View.GONE);
	            	holder.btnfasttrack.setVisibility(View.GONE);
	            	holder.btnfasttrack1.setVisibility(View.GONE);
	            }
	            else if(jobStatus.get(position).equalsIgnoreCase("COMPLETE")){
	            	// A completed booking offers only the repeat button, labelled for repeating.
	            	holder.textpickedup.setVisibility(View.GONE);
	            	holder.textcomplete.setVisibility(View.VISIBLE);
	            	holder.textcomplete.setText("Complete");
	            	holder.textpending.setVisibility(View.GONE);
	            	holder.imgloc.setVisibility(View.GONE);
	            	holder.textdriveraway.setVisibility(View.GONE);
	            	holder.btnrepeat.setVisibility(View.VISIBLE);
	            	holder.btnrepeat.setText("Repeat this Booking");
	            	holder.btncancel.setVisibility(View.GONE);
	            	holder.btnfasttrack.setVisibility(View.GONE);
	            	holder.btnfasttrack1.setVisibility(View.GONE);
	            }
	            else if(jobStatus.get(position).equalsIgnoreCase("NOSHOW")){
	            	// NOSHOW is the only status that shows textpickedup, and it offers no actions.
	            	holder.textpickedup.setVisibility(View.VISIBLE);
	            	holder.textpickedup.setText("NO SHOW");
	            	holder.textcomplete.setVisibility(View.GONE);
	            	holder.textpending.setVisibility(View.GONE);
	            	holder.imgloc.setVisibility(View.GONE);
	            	holder.textdriveraway.setVisibility(View.GONE);
	            	holder.btnrepeat.setVisibility(View.GONE);
	            	holder.btncancel.setVisibility(View.GONE);
	            	holder.btnfasttrack.setVisibility(View.GONE);
	            	holder.btnfasttrack1.setVisibility(View.GONE);
	            }
	            else if(jobStatus.get(position).equalsIgnoreCase("CANCEL")){
	            	// A cancelled booking reuses textcomplete and the repeat button with different
	            	// labels. Both still lead to OnRepeatClickListener.
	            	holder.textpickedup.setVisibility(View.GONE);
	            	holder.textcomplete.setVisibility(View.VISIBLE);
	            	holder.textcomplete.setText("Cancelled");
	            	holder.textpending.setVisibility(View.GONE);
	            	holder.imgloc.setVisibility(View.GONE);
	            	holder.textdriveraway.setVisibility(View.GONE);
	            	holder.btnrepeat.setVisibility(View.VISIBLE);
	            	holder.btnrepeat.setText("Re-book this ride");
	            	holder.btncancel.setVisibility(View.GONE);
	            	holder.btnfasttrack.setVisibility(View.GONE);
	            	holder.btnfasttrack1.setVisibility(View.GONE);
	            }

	            // An empty via list has the text form anyType{}, as does the placeholder
	            // getMessagelist adds when reading viaList fails. Such rows get OnLayout, and the
	            // others get the listener that opens MyBookingsViaList. The else-if is the exact
	            // negation of the first test, so one of the two branches runs.
	            if(viaListObject.get(position).toString().equalsIgnoreCase("anyType{}")) {
	            	holder.relride.setOnClickListener(OnLayout);
	            }
	            else if (!viaListObject.get(position).toString().equalsIgnoreCase("anyType{}")) {
	            	holder.relride.setOnClickListener(OnLayoutClickListener);
				}
	            
	            // The listeners are reattached on every bind. This is harmless for reused rows,
	            // since none of them holds a position; each reads the position from the clicked
	            // view.
	            holder.imgloc.setOnClickListener(OnImageClickListener);
	            holder.btnrepeat.setOnClickListener(OnRepeatClickListener);
	            holder.btncancel.setOnClickListener(OnCancelClickListener);
	            holder.btnfasttrack.setOnClickListener(OnFastTrackClickListener);
	            
	            return convertView;
	        }

	        /**
	         * Holds one row's child views, stored in the row's tag.
	         */
	        static class ViewHolder {
	            TextView textfrom,textto,texttime,textdate,textcomplete,textpending,textpickedup,textdriveraway;
	            RelativeLayout relride;
	            Button btncancel,btnfasttrack,btnfasttrack1,btnacccount,btnacccount1,btnrepeat;
	            ImageView imgloc;
	        }
	    }

	
		 /**
		  * Runs one request on a worker thread, chosen by mFlag. doInBackground calls the
		  * no-argument onPostExecute itself when the request method returns true, so that method
		  * runs on the worker thread. The updateContent method it calls then posts the UI work
		  * through handler.
		  */
		 public class ThreadPreLoader extends AsyncTask<Object, String, Void>   
			{
			 	/**
			 	 * The activity the progress dialog is built on.
			 	 */
			 	private Activity mActivity;
			 	// The request this task sends: flag as it was when the task was made, since a
			 	// reload sets flag for its own task while this one may still read it.
			 	private final String mFlag = flag;
			 	
			 	public ThreadPreLoader(Activity aParent) 
			 	{
				   mActivity = aParent;
			 	}
 
			 	@Override
			 	protected void onPreExecute() 
			 	{ 
			 		mDialog = new ProgressDialog(mActivity);
	                mDialog.setMessage("Loading Data...");
	                // Cleared here, on the main thread before the request starts. The check at the
	                // top of each request method therefore sees only a cancel made after this
	                // dialog appeared.
	                bCancelled = false;
	                // The fetch fills the lists afresh, so the list lets go of the adapter that
	                // reads them until updateContent gives it a new one.
	                if(mFlag.equalsIgnoreCase("mybooking"))
	                	list.setAdapter(null);
	                
	                try 
	                {
	                	mDialog.dismiss();
	                } 
	                catch (Exception e) 
	                {
	                	e.printStackTrace();
	                }
	        		
	        		   
	        		// Cancelling the dialog, for example with Back, cancels the current task with
	        		// interruption and sets bCancelled. onPostExecute then finds isCancelled()
	        		// true and shows no result.
	        		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        			@Override
	        			public void onCancel(DialogInterface dialog) {
	        				System.out.println("onpreexecute");
	        				if ((task != null) && (task.getStatus() != Status.FINISHED)) {
	        	        	task.cancel(true);
	        	        	}
	        	            bCancelled = true;
	        			}
	        		});
	        		
	        		mDialog.show();
			 	} // onPreExecute
			 	 
			 	@Override
			 	protected Void doInBackground(Object... params)
			 	{   
			 		// Runs exactly one request method, chosen by mFlag. A false return means the
			 		// dialog was cancelled before the request, so the update step is skipped; the
			 		// cancelled dialog is already closed.
			 		if(mFlag.equalsIgnoreCase("mybooking")) {
        				if(getMessagelist()) 
        					onPostExecute(); 
        			}
			 		else if(mFlag.equalsIgnoreCase("cancel")) {
        				if(getMessagelist1()) 
        					onPostExecute(); 
        			}
			 		else if(mFlag.equalsIgnoreCase("fasttrack")) {
        				if(getMessagelist2()) 
        					onPostExecute(); 
        			}
			 		// The task produces no value; results reach the UI only through the fields the
			 		// request methods fill.
			 		return null;  
			 	} // doInBackground
			 	
				protected void onProgressUpdate(String nMsg)
				{
				  mDialog.setMessage(nMsg);
			 	}
			 	
			 	protected void onPostExecute() 
				{ 
					 // Skipped once the task is cancelled, so a cancelled request leaves the
					 // screen as it was.
					 if (!isCancelled())
					 {
					  mDialog.dismiss(); 
					  
					   // mFlag holds one value, so at most one update method runs even though the
					   // first test stands apart from the else-if pair.
					   if(mFlag.equalsIgnoreCase("mybooking")) {
	        				updateContent(); 
	        			}
					   if(mFlag.equalsIgnoreCase("cancel")) {
		        				updateContent1(); 
		        			}
					   else if(mFlag.equalsIgnoreCase("fasttrack")){
							updateContent2();
	        				 
					   }
					} //is cancelled 
				} // onPostExecute   
			 																								  
		   } // ThreadPreLoader



		/**
		 * Fetches every booking for the stored credentials and rebuilds all the static lists. It
		 * returns false only when the progress dialog was cancelled before the request; that also
		 * clears bCancelled for the next run. Every exception is caught, printed and marked in
		 * bookingsFailed, and it still returns true.
		 */
		public boolean getMessagelist() {
			try {
				if(bCancelled)
				{
					bCancelled = false;
	              return false;
				}
				// Reset for each fetch, so an error dialog reflects only this request.
				bookingsFailed = false;
	      		//calling webservice connection  
	      		WebService webService = new WebService();
	      		// The request carries the four stored credentials and asks for the existing
	      		// bookings.
	      		SoapObject request = new SoapObject(getString(R.string.NAMESPACE), getString(R.string.METHODshowExistingBookings));
	    				
	    		    request.addProperty("companyID",companyID);
	    		    request.addProperty("companyPass",companyPass);
	    		    request.addProperty("mobileNumber",mobilenumber);
	    		    request.addProperty("password",password);
	    		    
	    		    SoapObject response = webService.soap(request, getString(R.string.manageBookingsENDPOINT),getString(R.string.SOAPACTIONshowExistingBookings));
		    		System.out.println("response=="+response);
			    	
		    		try 
			    	{
		    			// New empty lists replace the old ones instead of being appended to, so a
		    			// reload does not repeat rows. positionSelected resets because indexes
		    			// into the old lists no longer match.
		    			pickupAddress = new ArrayList<String>();
				    	destAddress = new ArrayList<String>();
				    	name = new ArrayList<String>();
				    	notes = new ArrayList<String>();
				    	dateTimeJobFor = new ArrayList<String>();
				    	accountNo = new ArrayList<String>();
				    	jobStatus = new ArrayList<String>();
				    	minutesAway = new ArrayList<String>();
				    	milesAway = new ArrayList<String>();
				    	isASAP = new ArrayList<String>();
				    	pickupLat = new ArrayList<String>();
				    	pickupLon = new ArrayList<String>();
				    	destLat = new ArrayList<String>();
				    	destLon = new ArrayList<String>();
				    	driverLat = new ArrayList<String>();
				    	driverLon = new ArrayList<String>();
				    	jobID = new ArrayList<String>();
				    	isFastTrack = new ArrayList<String>();
				    	viaListObject = new ArrayList<SoapObject>();
				    	
				    	positionSelected = -1;
				    	
					} 
		    		catch (Exception e2) 
			    	{
			    		e2.printStackTrace();
			    	}
		    		
		    		// The result holds one child per booking. If the response or this property is
		    		// null, the next call throws and the outer catch marks the fetch failed,
		    		// leaving the lists just created empty.
		    		SoapObject showExistingBookingsResult = (SoapObject) response.getProperty("showExistingBookingsResult");
		    		System.out.println("showExistingBookingsResult=="+showExistingBookingsResult);
	    			int count = showExistingBookingsResult.getPropertyCount();
	    			System.out.println("count=="+count);
	    			SoapObject ride;
	    			for(int i=0;i<count;i++){
	    				
	    				ride = (SoapObject) showExistingBookingsResult.getProperty(i);
	    			
	    				// Every text field follows the same rule: a null from getPropertySafely or
	    				// the text anyType{} becomes "", and any other value is stored as read.
	    				// Each list therefore gains exactly one entry per booking unless an
	    				// exception stops the loop first.
	    				if(ride.getPropertySafely("pickupAddress")==null) {
	    					 pickupAddress.add("");
		             	}
		                 else if(ride.getPropertyAsString("pickupAddress").equalsIgnoreCase("anyType{}")) {
		                	 pickupAddress.add("");
		                 }
		                 else {
		                	 pickupAddress.add(ride.getPropertyAsString("pickupAddress"));
		                 }
	    				System.out.println("pickupAddress=="+pickupAddress.get(i));
	    				
	    				if(ride.getPropertySafely("destAddress")==null) {
	    					destAddress.add("");
		             	}
		                 else if(ride.getPropertyAsString("destAddress").equalsIgnoreCase("anyType{}")) {
		                	 destAddress.add("");
		                 }
		                 else {
		                	 destAddress.add(ride.getPropertyAsString("destAddress"));
		                 }
	    				System.out.println("destAddress=="+destAddress.get(i));
	    				
	    				// pickupLatLon and destLatLon are read with no local catch. If either is
	    				// absent or is not a SoapObject, the exception ends the whole loop through
	    				// the outer catch, and the bookings read before it are kept.
	    				SoapObject pickupLatlon = (SoapObject) ride.getProperty("pickupLatLon");
	    				System.out.println("pickupLatLon=="+pickupLatlon);
	    				if(pickupLatlon.getPropertySafely("lat")==null) {
	    					pickupLat.add("");
		             	}
		                 else if(pickupLatlon.getPropertyAsString("lat").equalsIgnoreCase("anyType{}")) {
		                	 pickupLat.add("");
		                 }
		                 else {
		                	 pickupLat.add(pickupLatlon.getPropertyAsString("lat"));
		                 }
	    				System.out.println("pickupLat=="+pickupLat.get(i));
	    				
	    				if(pickupLatlon.getPropertySafely("lon")==null) {
	    					pickupLon.add("");
		             	}
		                 else if(pickupLatlon.getPropertyAsString("lon").equalsIgnoreCase("anyType{}")) {
		                	 pickupLon.add("");
		                 }
		                 else {
		                	 pickupLon.add(pickupLatlon.getPropertyAsString("lon"));
		                 }
	    				System.out.println("pickupLon=="+pickupLon.get(i));
	    				
	    				
	    				
	    				SoapObject destLatlon = (SoapObject) ride.getProperty("destLatLon");
	    				System.out.println("destLatLon=="+destLatlon);
	    				if(destLatlon.getPropertySafely("lat")==null) {
	    					destLat.add("");
		             	}
		                 else if(destLatlon.getPropertyAsString("lat").equalsIgnoreCase("anyType{}")) {
		                	 destLat.add("");
		                 }
		                 else {
		                	 destLat.add(destLatlon.getPropertyAsString("lat"));
		                 }
	    				System.out.println("pickupLat=="+pickupLat.get(i));
	    				if(destLatlon.getPropertySafely("lon")==null) {
	    					destLon.add("");
		             	}
		                 else if(destLatlon.getPropertyAsString("lon").equalsIgnoreCase("anyType{}")) {
		                	 destLon.add("");
		                 }
		                 else {
		                	 destLon.add(destLatlon.getPropertyAsString("lon"));
		                 }
	    				System.out.println("pickupLon=="+pickupLon.get(i));
	    				
	    				// The via list has its own catch, so a booking without one still gets an
	    				// entry and keeps viaListObject aligned with the other lists.
	    				SoapObject viaList;
	    				try {
	    					viaList = (SoapObject) ride.getProperty("viaList");
	    					System.out.println("viaList=="+viaList);
	    					viaListObject.add(viaList);
						} 
	    				catch (Exception e) 
	    				{
							e.printStackTrace();
							// An empty via list keeps this booking's place in viaListObject.
							viaListObject.add(new SoapObject(getString(R.string.NAMESPACE), "anyType"));
						}
	    				
	                	 
	                	 if(ride.getPropertySafely("name")==null) {
	                		 name.add("");
		             	}
		                 else if(ride.getPropertyAsString("name").equalsIgnoreCase("anyType{}")) {
		                	 name.add("");
		                 }
		                 else {
		                	 name.add(ride.getPropertyAsString("name"));
		                 }
	    				System.out.println("name=="+name.get(i));
	    				
	    				if(ride.getPropertySafely("notes")==null) {
	                		 notes.add("");
		             	}
		                 else if(ride.getPropertyAsString("notes").equalsIgnoreCase("anyType{}")) {
		                	 notes.add("");
		                 }
		                 else {
		                	 notes.add(ride.getPropertyAsString("notes"));
		                 }
	    				System.out.println("notes=="+notes.get(i));
	    				
	    				if(ride.getPropertySafely("dateTimeJobFor")==null) {
	                		 dateTimeJobFor.add("");
		             	}
		                 else if(ride.getPropertyAsString("dateTimeJobFor").equalsIgnoreCase("anyType{}")) {
		                	 dateTimeJobFor.add("");
		                 }
		                 else {
		                	 dateTimeJobFor.add(ride.getPropertyAsString("dateTimeJobFor"));
		                 }
	    				System.out.println("dateTimeJobFor=="+dateTimeJobFor.get(i));
	    				
	    				if(ride.getPropertySafely("accountNo")==null) {
	                		 accountNo.add("");
		             	}
		                 else if(ride.getPropertyAsString("accountNo").equalsIgnoreCase("anyType{}")) {
		                	 accountNo.add("");
		                 }
		                 else {
		                	 accountNo.add(ride.getPropertyAsString("accountNo"));
		                 }
	    				System.out.println("accountNo=="+accountNo.get(i));
	    				
	    				if(ride.getPropertySafely("jobStatus")==null) {
	                		 jobStatus.add("");
		             	}
		                 else if(ride.getPropertyAsString("jobStatus").equalsIgnoreCase("anyType{}")) {
		                	 jobStatus.add("");
		                 }
		                 else {
		                	 jobStatus.add(ride.getPropertyAsString("jobStatus"));
		                 }
	    				System.out.println("jobStatus=="+jobStatus.get(i));
	    				
	    				// A failure reading driverLatLon is caught here without adding anything.
	    				// driverLat and driverLon can then hold fewer entries than the other
	    				// lists, so their index need not match the booking index.
	    				try 
	    				{
	    				SoapObject driverLatlon = (SoapObject) ride.getProperty("driverLatLon");
	    				System.out.println("driverLatLon=="+driverLatlon);
	    				if(driverLatlon.getPropertySafely("lat")==null) {
	    					driverLat.add("");
		             	}
		                 else if(driverLatlon.getPropertyAsString("lat").equalsIgnoreCase("anyType{}")) {
		                	 driverLat.add("");
		                 }
		                 else {
		                	 driverLat.add(driverLatlon.getPropertyAsString("lat"));
		                 }
	    				System.out.println("driverLat=="+driverLat.get(i));
	    				
	    				if(driverLatlon.getPropertySafely("lon")==null) {
	    					driverLon.add("");
		             	}
		                 else if(driverLatlon.getPropertyAsString("lon").equalsIgnoreCase("anyType{}")) {
		                	 driverLon.add("");
		                 }
		                 else {
		                	 driverLon.add(driverLatlon.getPropertyAsString("lon"));
		                 }
	    				System.out.println("driverLon=="+driverLon.get(i));
	    				
	    				}
	    				catch (Exception e) 
	    				{
	    					e.printStackTrace();
						}
	    				
	    				// Unlike the driver position, these catches add "", so minutesAway and
	    				// milesAway stay one entry per booking even when reading fails.
	    				try 
	    				{
	    					if(ride.getPropertySafely("displayMinutesAway")==null) {
	    						minutesAway.add("");
			             	}
			                 else if(ride.getPropertyAsString("displayMinutesAway").equalsIgnoreCase("anyType{}")) {
			                	 minutesAway.add("");
			                 }
			                 else {
			                	 minutesAway.add(ride.getPropertyAsString("displayMinutesAway"));
			                 }
		    				System.out.println("minutesAway=="+minutesAway.get(i));
						} 
	    				catch (Exception e) 
	    				{
	    					minutesAway.add("");
	    					e.printStackTrace();
						}
	    				
	    				try {
	    					if(ride.getPropertySafely("displayMilesAway")==null) {
	    						milesAway.add("");
			             	}
			                 else if(ride.getPropertyAsString("displayMilesAway").equalsIgnoreCase("anyType{}")) {
			                	 milesAway.add("");
			                 }
			                 else {
			                	 milesAway.add(ride.getPropertyAsString("displayMilesAway"));
			                 }
		    				System.out.println("milesAway=="+milesAway.get(i));
						} 
	    				catch (Exception e) 
	    				{
	    					milesAway.add("");
	    					e.printStackTrace();
						}
	    				
	    				
	    				if(ride.getPropertySafely("isASAP")==null) {
	                		 isASAP.add("");
		             	}
		                 else if(ride.getPropertyAsString("isASAP").equalsIgnoreCase("anyType{}")) {
		                	 isASAP.add("");
		                 }
		                 else {
		                	 isASAP.add(ride.getPropertyAsString("isASAP"));
		                 }
	    				System.out.println("isASAP=="+isASAP.get(i));
	    				
	    				// isFastTrack is the last list filled outside a local catch. The outer
	    				// catch uses its length to decide how many complete bookings to keep.
	    				if(ride.getPropertySafely("isFastTrack")==null) {
		                		 isFastTrack.add("");
			             	}
			                 else if(ride.getPropertyAsString("isFastTrack").equalsIgnoreCase("anyType{}")) {
			                	 isFastTrack.add("");
			                 }
			                 else {
			                	 isFastTrack.add(ride.getPropertyAsString("isFastTrack"));
			                 }
		    				System.out.println("isFastTrack=="+isFastTrack.get(i));
	    				
	    				// jobID is read last. The cancel and FastTrack requests and the RouteMap
	    				// intent all take it at positionSelected.
	    				try {
	    					if(ride.getPropertySafely("jobID")==null) {
	                		 jobID.add("");
		             	}
		                 else if(ride.getPropertyAsString("jobID").equalsIgnoreCase("anyType{}")) {
		                	 jobID.add("");
		                 }
		                 else {
		                	 jobID.add(ride.getPropertyAsString("jobID"));
		                 }
	    				System.out.println("jobID=="+jobID.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
	    			}
			}
        	catch (Exception e)
        	{ 
	    		// Reached for any failure after the request is built, including a null response.
	    		// The error dialog is shown later by updateContent.
	    		System.out.println("Soap Object Excpetion = "+e);				
	    		bookingsFailed = true;
	    		// A booking that failed part-way is dropped from pickupAddress, which sets the row
	    		// count; isFastTrack is the last list that every booking read in full has reached.
	    		while(pickupAddress.size() > isFastTrack.size())
	    			pickupAddress.remove(pickupAddress.size() - 1);
		    }
			return true;
		}

		/**
		 * Shows the result of a bookings fetch on the main thread. It closes the pull header and
		 * the dialog, then gives the list a new adapter over the lists just filled. Replacing the
		 * adapter, rather than notifying the old one, matches onPreExecute and onResume detaching
		 * it while the lists change.
		 */
		public void updateContent() {
			handler.post(new Runnable() 
			{
				public void run() 
				{
					try
					{
						list.onRefreshComplete();
					} 
					catch (Exception e1)
					{
						try {
							e1.printStackTrace();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						
					}
 
					
	       			try {
	       				mDialog.dismiss(); 
	       			} catch (Exception e) {
	       				e.printStackTrace();
	       			}
	       			
	       			try 
	       			{
	       				effecient = new EfficientAdapter(MyBookings.this);
	       				list.setAdapter(effecient);
	       				
	       				// With no bookings the list is hidden entirely, for example when the
	       				// server returns an empty result. A fetch that fails before the first
	       				// booking also ends here with zero rows.
	       				if(pickupAddress.size() == 0) {
	       					list.setVisibility(View.GONE);
	       				}
	       				else {
	       					list.setVisibility(View.VISIBLE);
	       				}
	       				// The error dialog is added on top of whatever rows were kept, so a
	       				// part-failed fetch shows both its complete bookings and the error.
	       				if(bookingsFailed) {
	       					AlertDialog alertDialog = new AlertDialog.Builder(MyBookings.this).create();
	       					alertDialog.setTitle("");
	       					alertDialog.setMessage("Error!! Please try again");
	       					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     							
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


		// cancel booking
		
		public boolean getMessagelist1() {
			// Cancels the booking at positionSelected. The raw result text is stored in
			// cancelBookingCode for updateContent1 to interpret. It returns false only when the
			// dialog was cancelled before the request.
			try {
				if(bCancelled)
				{
					bCancelled = false;
	              return false;
				}
				// Reset before the request so that a code left from an earlier cancel cannot be
				// shown for this one.
				cancelBookingCode = "";
	      		//calling webservice connection  
	      		WebService webService = new WebService();
	      		SoapObject request = new SoapObject(getString(R.string.NAMESPACE), getString(R.string.METHODcancelBooking));
	    				
	    		    request.addProperty("companyID",companyID);
	    		    request.addProperty("companyPass",companyPass);
	    		    request.addProperty("mobileNumber",mobilenumber);
	    		    request.addProperty("password",password);
	    		    // positionSelected must index a loaded booking. When it is -1 or past the end,
	    		    // this line throws, the catch prints it, and cancelBookingCode stays empty.
	    		    request.addProperty("jobID",jobID.get(positionSelected));
	    		    
	    		    SoapObject response = webService.soap(request, getString(R.string.manageBookingsENDPOINT),getString(R.string.SOAPACTIONcancelBooking));
		    		System.out.println("response=="+response);
			    	// The result is a single primitive value whose text is the result code
			    	// updateContent1 checks.
			    	SoapPrimitive cancelBookingResult = (SoapPrimitive) response.getProperty("cancelBookingResult");
			    	Log.d("cancelBookingResult", ""+cancelBookingResult);
			    	cancelBookingCode = cancelBookingResult.toString();
		    		System.out.println("cancelBookingCode=="+cancelBookingCode);
	    			}
        	catch (Exception e)
        	{ 
	    		System.out.println("Soap Object Excpetion = "+e);				
		    }
			// Returns true even after an exception, so updateContent1 runs and reports the empty
			// code as an error.
			return true;
		}
		
		/**
		 * Runs on the main thread through handler. It closes the dialog and shows one message
		 * chosen by the code from the cancel request.
		 */
		public void updateContent1() {
			handler.post(new Runnable() 
			{
				public void run() 
				{
	       			try {
	       				mDialog.dismiss(); 
	       			} catch (Exception e) {
	       				e.printStackTrace();
	       			}
	       			
	       			try 
	       			{
	       				// Result codes from the cancel request: -1 means a bad company pair, -2 a
	       				// bad mobile number or password, -3 a job that is unknown or not at AWAIT,
	       				// and 0 success. Any other value, including the empty string left when the
	       				// request threw, shows an error.
	       				if(cancelBookingCode.trim().equalsIgnoreCase("-1")){
	       					AlertDialog alertDialog = new AlertDialog.Builder(MyBookings.this).create();
	       					alertDialog.setTitle("");
	       					alertDialog.setMessage("Incorrect CompanyID/CompanyPass pair");
	       					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     							
	     						}
	     					});
	       					alertDialog.show();
	       				}
	       				else if(cancelBookingCode.trim().equalsIgnoreCase("-2")){
	       					AlertDialog alertDialog = new AlertDialog.Builder(MyBookings.this).create();
	       					alertDialog.setTitle("");
	       					alertDialog.setMessage("Incorrect mobilenumber for password");
	       					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     							
	     						}
	     					});
	       					alertDialog.show();   					
	       				}
	       				else if(cancelBookingCode.trim().equalsIgnoreCase("-3")){
	       					AlertDialog alertDialog = new AlertDialog.Builder(MyBookings.this).create();
	       					alertDialog.setTitle("");
	       					alertDialog.setMessage("JobID is not valid for mobileNumber or job not at status \ufffdAWAIT\ufffd");
	       					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     							
	     						}
	     					});
	       					alertDialog.show();
	       				}
	       				else if(cancelBookingCode.trim().equalsIgnoreCase("0")){
	       					AlertDialog alertDialog = new AlertDialog.Builder(MyBookings.this).create();
	       					alertDialog.setTitle("");
	       					alertDialog.setMessage("Job cancelled successfully");
	       					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     							boolean connectedwifi;
	     							boolean connectedmob;
	     							boolean	connected;
	     							ConnectivityManager conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	     							NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	     							NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	     							NetworkInfo networkInfo = (conMan).getActiveNetworkInfo();

	     							if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
	     							    connected = true;
	     							} else {
	     							    connected = false;
	     							}
	     							if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
	     							    connectedwifi = true;
	     							}else {
	     							    connectedwifi = false;
	     							}
	     							if (mobileinfo != null && mobileinfo.isAvailable() && mobileinfo.isConnected()) {
	     							    connectedmob = true;
	     							}else {
	     							    connectedmob = false;
	     							}
	     							if (!connectedwifi && !connected && !connectedmob) {
	     								Toast.makeText(MyBookings.this, "Failed to connect to internet. Check internet connection!", Toast.LENGTH_SHORT).show();
	     							} else {
	     								// flag goes back to mybooking before the reload task is
	     								// created, since it still holds cancel from the request
	     								// that just finished.
	     								flag = "mybooking";
	     								task = new ThreadPreLoader(MyBookings.this);
	    				                task.execute();
	     								handler = new Handler(Looper.getMainLooper());
	     							}
	     						}
	     					});
	       					alertDialog.show();
	       				}
	       				else {
	       					AlertDialog alertDialog = new AlertDialog.Builder(MyBookings.this).create();
	       					alertDialog.setTitle("");
	       					alertDialog.setMessage("Error!! Please try again");
	       					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     							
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
		
		// FastTrack Booking
	
		
		public boolean getMessagelist2() {
			// Adds FastTrack to the booking at positionSelected. The result text is stored in
			// fastTrackBookingCode for updateContent2. It follows the same cancel and return
			// rules as getMessagelist1.
			try {
				if(bCancelled)
				{
					bCancelled = false;
	              return false;
				}
				// Reset before each request, as in getMessagelist1, so an earlier result cannot be
				// shown again.
				fastTrackBookingCode = "";
	      		//calling webservice connection  
	      		WebService webService = new WebService();
	      		SoapObject request = new SoapObject(getString(R.string.NAMESPACE), getString(R.string.METHODaddFastTrack));
	    				
	    		    request.addProperty("companyID",companyID);
	    		    request.addProperty("companyPass",companyPass);
	    		    request.addProperty("mobileNumber",mobilenumber);
	    		    request.addProperty("password",password);
	    		    // Same positionSelected rule as the cancel request: an invalid index throws
	    		    // here and leaves the code empty.
	    		    request.addProperty("jobID",jobID.get(positionSelected));
	    		    
	    		    SoapObject response = webService.soap(request, getString(R.string.manageBookingsENDPOINT),getString(R.string.SOAPACTIONaddFastTrack));
		    		System.out.println("response=="+response);
			    	SoapPrimitive addFastTrackResult = (SoapPrimitive) response.getProperty("addFastTrackResult");
			    	Log.d("addFastTrackResult", ""+addFastTrackResult);
			    	fastTrackBookingCode = addFastTrackResult.toString();
		    		System.out.println("fastTrackBookingCode=="+fastTrackBookingCode);
	    			}
        	catch (Exception e)
        	{ 
	    		System.out.println("Soap Object Excpetion = "+e);				
		    }
			// As in getMessagelist1, the request returns true after a failure, so updateContent2
			// shows the error dialog.
			return true;
		}
		
		/**
		 * Interprets fastTrackBookingCode with the same codes and messages as the cancel result,
		 * apart from the success text. A code that fails to match falls to the generic error
		 * dialog.
		 */
		public void updateContent2() {
			handler.post(new Runnable() 
			{
				public void run() 
				{
	       			try {
	       				mDialog.dismiss(); 
	       			} catch (Exception e) {
	       				e.printStackTrace();
	       			}
	       			
	       			try 
	       			{
	       				if(fastTrackBookingCode.trim().equalsIgnoreCase("-1")){
	       					AlertDialog alertDialog = new AlertDialog.Builder(MyBookings.this).create();
	       					alertDialog.setTitle("");
	       					alertDialog.setMessage("Incorrect CompanyID/CompanyPass pair");
	       					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     							
	     						}
	     					});
	       					alertDialog.show();
	       				}
	       				else if(fastTrackBookingCode.trim().equalsIgnoreCase("-2")){
	       					AlertDialog alertDialog = new AlertDialog.Builder(MyBookings.this).create();
	       					alertDialog.setTitle("");
	       					alertDialog.setMessage("Incorrect mobilenumber for password");
	       					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     							
	     						}
	     					});
	       					alertDialog.show();   					
	       				}
	       				else if(fastTrackBookingCode.trim().equalsIgnoreCase("-3")){
	       					AlertDialog alertDialog = new AlertDialog.Builder(MyBookings.this).create();
	       					alertDialog.setTitle("");
	       					alertDialog.setMessage("JobID is not valid for mobileNumber or job not at status \ufffdAWAIT\ufffd");
	       					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     							
	     						}
	     					});
	       					alertDialog.show();
	       				}
	       				else if(fastTrackBookingCode.trim().equalsIgnoreCase("0")){
	       					AlertDialog alertDialog = new AlertDialog.Builder(MyBookings.this).create();
	       					alertDialog.setTitle("");
	       					alertDialog.setMessage("Job Upgraded successfully");
	       					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     							boolean connectedwifi;
	     							boolean connectedmob;
	     							boolean	connected;
	     							ConnectivityManager conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	     							NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	     							NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	     							NetworkInfo networkInfo = (conMan).getActiveNetworkInfo();

	     							if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
	     							    connected = true;
	     							} else {
	     							    connected = false;
	     							}
	     							if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
	     							    connectedwifi = true;
	     							}else {
	     							    connectedwifi = false;
	     							}
	     							if (mobileinfo != null && mobileinfo.isAvailable() && mobileinfo.isConnected()) {
	     							    connectedmob = true;
	     							}else {
	     							    connectedmob = false;
	     							}
	     							if (!connectedwifi && !connected && !connectedmob) {
	     								Toast.makeText(MyBookings.this, "Failed to connect to internet. Check internet connection!", Toast.LENGTH_SHORT).show();
	     							} else {
	     								// flag is reset from fasttrack so the new task fetches the
	     								// booking list.
	     								flag = "mybooking";
	     								task = new ThreadPreLoader(MyBookings.this);
	    				                task.execute();
	     								handler = new Handler(Looper.getMainLooper());
	     							}
	     						}
	     					});
	       					alertDialog.show();
	       				}
	       				else {
	       					AlertDialog alertDialog = new AlertDialog.Builder(MyBookings.this).create();
	       					alertDialog.setTitle("");
	       					alertDialog.setMessage("Error!! Please try again");
	       					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     							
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
	 * onResume follows onCreate on first launch and runs again on each return to this screen, so
	 * the first load and every reload after leaving start here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Every list is recreated empty on each resume, and the list lets go of the adapter that
		// reads them, so it shows zero rows until the fetch finishes instead of stale or null data.
		pickupAddress = new ArrayList<String>();
		destAddress = new ArrayList<String>();
		name = new ArrayList<String>();
		notes = new ArrayList<String>();
		dateTimeJobFor = new ArrayList<String>();
		accountNo = new ArrayList<String>();
		jobStatus = new ArrayList<String>();
		minutesAway = new ArrayList<String>();
		milesAway = new ArrayList<String>();
		isASAP = new ArrayList<String>();
		pickupLat = new ArrayList<String>();
		pickupLon = new ArrayList<String>();
		destLat = new ArrayList<String>();
		destLon = new ArrayList<String>();
		driverLat = new ArrayList<String>();
		driverLon = new ArrayList<String>();
		jobID = new ArrayList<String>();
		isFastTrack = new ArrayList<String>();
		viaListObject = new ArrayList<SoapObject>();
		list.setAdapter(null);
		
		// No row is chosen until a row control sets it again.
		positionSelected = -1;
		boolean connectedwifi;
		boolean connectedmob;
		boolean	connected;
		ConnectivityManager conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo networkInfo = (conMan).getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
		    connected = true;
		} else {
		    connected = false;
		}
		if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
		    connectedwifi = true;
		}else {
		    connectedwifi = false;
		}
		if (mobileinfo != null && mobileinfo.isAvailable() && mobileinfo.isConnected()) {
		    connectedmob = true;
		}else {
		    connectedmob = false;
		}
		// When offline only the toast is shown, so the list stays empty and detached until a later
		// refresh succeeds.
		if (!connectedwifi && !connected && !connectedmob) {
			Toast.makeText(this, "Failed to connect to internet. Check internet connection!", Toast.LENGTH_SHORT).show();
		} else {
			flag = "mybooking";
			task = new ThreadPreLoader(this);
            task.execute();
			handler = new Handler(Looper.getMainLooper());
	    }
	}
	}
