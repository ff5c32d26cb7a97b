/*
 * Lets the user enter a mobile number, asks a SOAP service how to proceed, then opens the next
 * screen or shows an alert. The verify button checks connectivity, sets flag to "verify" and
 * starts a ThreadPreLoader. Its background step calls getMessagelist, which stores the login
 * status in checkLoginDetailsResult, and updateContent posts a handler task to the main thread
 * that routes on that status. Status 3 sets flag to "sendcode" and starts a second task, whose
 * getMessagelist1 and updateContent1 handle the account-exists request the same way. The fields
 * mobilenumber, flag, the two result strings, bCancelled and mDialog are shared between the UI
 * thread and the background task, so flag must be set before execute is called.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class MainActivity extends Activity{
	
	Button btnverify;
	EditText edtmobile;
	/**
	 * mobilenumber is read from the input field on each verify click and sent in both requests.
	 * companyID and companyPass are read from langPrefs in onCreate.
	 */
	protected String mobilenumber="",companyID="",companyPass="";
	SharedPreferences langPrefs;
	/**
	 * A new progress dialog is created by each task's onPreExecute. Both update methods dismiss
	 * it, and cancelling it sets bCancelled.
	 */
	private ProgressDialog mDialog;
	private ThreadPreLoader task;
	/**
	 * Set when the progress dialog is cancelled. The background methods check it, reset it to
	 * false and return false so that no update is posted.
	 */
	Boolean bCancelled = false;
	/**
	 * Main-looper handler that updateContent and updateContent1 post to, so their dialogs and
	 * navigation run on the UI thread even though both are called from doInBackground.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * flag selects which request doInBackground runs and which update onPostExecute calls:
	 * "verify" for the login check and "sendcode" for the account-exists check. The result strings
	 * start empty and stay empty when a call fails.
	 */
	private String flag="",checkLoginDetailsResult="",doesAccountExistResult="";
	
	@SuppressLint("WorldWriteableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Each launch clears every langPrefs entry, including a mobileNumber saved earlier, and
		// then writes the company credentials, the ThanetmobileNumber that MyBookingsViaList
		// dials, and isFastTrack as false.
		langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = langPrefs.edit();
		editor.clear();
	    editor.putString("companyID","COMPANY_ID_PLACEHOLDER");
	    editor.putString("companyPass","COMPANY_PASS_PLACEHOLDER");
	    editor.putString("ThanetmobileNumber","07700900123");
	    editor.putBoolean("isFastTrack", false);
		// commit returns only after the values are written, so the reads below and later screens
		// see them.
		editor.commit();
		btnverify = (Button)findViewById(R.id.btnverifymobile);
		edtmobile = (EditText)findViewById(R.id.edtmobilenumber);
		
		langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
		// Reads back the values just written. The defaults apply only if an entry is missing.
		companyID = langPrefs.getString("companyID", "COMPANY_ID_PLACEHOLDER");
		companyPass = langPrefs.getString("companyPass", "COMPANY_PASS_PLACEHOLDER");
		
		btnverify.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				try
				{
					// Hides the keyboard. getCurrentFocus returns null when no view has focus, and
					// the catch keeps that from ending the click handler.
					InputMethodManager inputManager = (InputMethodManager)MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// Trimmed, so input made only of spaces counts as empty and shows the alert below.
				mobilenumber = edtmobile.getText().toString().trim();
				if(mobilenumber.trim().equalsIgnoreCase(""))
				{
					AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();   
			        alertDialog.setTitle("");
			        alertDialog.setMessage("Please enter your Mobile Number");
			        // The OK button only closes the alert.
			        alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
			        {
		            public void onClick(DialogInterface dialog, int which) 
		            {
		                	
		            } });
			        alertDialog.show();
				}
				else
				{
					String errMsg="Failed to connect to internet. Check internet connection!";
					
					// Three checks are made: the active network, Wi-Fi and mobile data. The
					// request starts if any one of them is both available and connected.
					ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
					boolean connected;
					if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) 
					{
					    connected = true;
					} 
					else 
					{
					    connected = false;
					}
					
					boolean connectedwifi, connectedmob;

					if (wifi != null && wifi.isAvailable() && wifi.isConnected()) 
					{
					    connectedwifi = true;
					} 
					else 
					{
					    connectedwifi = false;
					}
					if (mobileinfo != null && mobileinfo.isAvailable() && mobileinfo.isConnected()) 
					{
					    connectedmob = true;
					} 
					else 
					{
					    connectedmob = false;
					}
					
					// The toast shows only when all three checks are false.
					if(!connectedwifi && !connected && !connectedmob)
					{
						Toast.makeText(MainActivity.this,errMsg ,Toast.LENGTH_SHORT).show();
					}
					else
					{
						// flag must be set before execute, because doInBackground reads it to
						// choose getMessagelist.
						flag = "verify";
						task = new ThreadPreLoader(MainActivity.this);
						task.execute();
						handler = new Handler(Looper.getMainLooper());
					}
				}
			}
		});
	}
	
	/**
	 * Runs on the background thread. It returns false only when the dialog was cancelled, checked
	 * before and after the SOAP call. Network and parse errors are printed, leave
	 * checkLoginDetailsResult empty and still return true.
	 */
	public boolean getMessagelist() 
	{	
			try 
			{
				if(bCancelled)		
				{
					bCancelled=false;
					return false;
				}
				// Cleared before the call, so a failed call leaves "" and updateContent shows the
				// generic error.
				checkLoginDetailsResult="";
				
				WebService webService=new WebService();
			    
			    // Login request: the password is sent empty and the company credentials come from
			    // langPrefs.
			    SoapObject request = new SoapObject(getString(R.string.NAMESPACE), getString(R.string.METHODlogin));		    
			    request.addProperty("mobileNumber", mobilenumber);
			    request.addProperty("password", "");
			    request.addProperty("companyID", companyID);
			    request.addProperty("companyPass", companyPass);
			    
			    SoapObject checkLoginDetailsResultObject=(SoapObject)webService.soap(request,getString(R.string.useraccountsENDPOINT),getString(R.string.SOAPACTIONlogin)).getProperty("checkLoginDetailsResult");	
			    // Dereferences the result object, so a response without checkLoginDetailsResult
			    // throws here and ends in the catch with the result still empty.
			    checkLoginDetailsResultObject.getPropertyCount(); 

			    if(bCancelled)		
				{
					bCancelled=false;
					return false;
				}
			    
			    
			    // The status is the first child of the result object. For example, a child "2"
			    // makes updateContent open Register.
			    SoapPrimitive resultSoapObject = (SoapPrimitive) checkLoginDetailsResultObject.getProperty(0);
			    Log.d("shortSoapObject",""+resultSoapObject);
			    checkLoginDetailsResult=resultSoapObject.toString();
			}
			catch (Exception e) 
			{
				System.out.println("Soap Object Excpetion = "+e);
			}
		return true;
	}
	
	/**
	 * Maps the login status: -1 shows a credentials error, 0 and 1 go to VerifyPassword, 2 goes to
	 * Register, and 3 starts the account-exists request. Any other value, including empty, shows
	 * an error.
	 */
	public void updateContent()
	{
		handler.post(new Runnable() 
		{
			public void run() 
			{
				try
				{	
					// Dismissed inside a try, so a dialog that has already gone cannot stop the
					// routing below.
					mDialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					// Saves the entered number under mobileNumber before routing, for every
					// status, so the next screen can read it.
					langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = langPrefs.edit();	
					editor.putString("mobileNumber", mobilenumber);
					editor.commit();

					if(checkLoginDetailsResult.equalsIgnoreCase("-1"))
					{
						AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();   
						alertDialog.setTitle("");
						alertDialog.setMessage("Incorrect CompanyID/CompanyPass pair");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
							
							} 
						});
						alertDialog.show();
					}
					else if(checkLoginDetailsResult.equalsIgnoreCase("0"))
					{
						Intent intent = new Intent(MainActivity.this, VerifyPassword.class);    
						startActivity(intent);
						// finish removes this screen, so Back does not return to the number entry.
						finish();
					}
					else if(checkLoginDetailsResult.equalsIgnoreCase("1"))
					{
						Intent intent = new Intent(MainActivity.this, VerifyPassword.class);    
						startActivity(intent);
						finish();
					}
					else if(checkLoginDetailsResult.equalsIgnoreCase("2"))
					{
						Intent intent = new Intent(MainActivity.this, Register.class);    
						startActivity(intent);
						finish();
					}
					else if(checkLoginDetailsResult.equalsIgnoreCase("3"))
					{
						// Status 3 repeats the connectivity check from the verify click before
						// starting the account-exists request.
						String errMsg="Failed to connect to internet. Check internet connection!";
						
						ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
						boolean connected;
						if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) 
						{
						    connected = true;
						} 
						else 
						{
						    connected = false;
						}
						
						boolean connectedwifi, connectedmob;

						if (wifi != null && wifi.isAvailable() && wifi.isConnected()) 
						{
						    connectedwifi = true;
						} 
						else 
						{
						    connectedwifi = false;
						}
						if (mobileinfo != null && mobileinfo.isAvailable() && mobileinfo.isConnected()) 
						{
						    connectedmob = true;
						} 
						else 
						{
						    connectedmob = false;
						}
						
						if(!connectedwifi && !connected && !connectedmob)
						{
							Toast.makeText(MainActivity.this,errMsg , Toast.LENGTH_SHORT).show();
						}
						else
						{
							// Set before execute so the new task's doInBackground calls
							// getMessagelist1. This runs on the main thread while the first task's
							// background call may still be returning.
							flag="sendcode";
							task = new ThreadPreLoader(MainActivity.this);
							task.execute();
							handler = new Handler(Looper.getMainLooper());
						}
					}
					else
					{
						AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();   
						alertDialog.setTitle("");
						alertDialog.setMessage("Error!! Please try again");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
							
							} 
						});
						alertDialog.show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * A missing doesAccountExistResult, ksoap2's "anyType{}" rendering of an empty element and a
	 * failed call all become "", which updateContent1 shows as an error.
	 */
	public boolean getMessagelist1() 
	{	
			try 
			{
				if(bCancelled)		
				{
					bCancelled=false;
					return false;
				}
				// Cleared before the call, so an exception leaves it empty.
				doesAccountExistResult="";
				
				WebService webService=new WebService();
			    // Uses the same number and company credentials as the login request, without the
			    // password property.
			    SoapObject request = new SoapObject(getString(R.string.NAMESPACE), getString(R.string.METHODdoesAccountExist));
			    request.addProperty("mobileNumber", mobilenumber);
			    request.addProperty("companyID", companyID);
			    request.addProperty("companyPass", companyPass);
			    SoapObject response=webService.soap(request,getString(R.string.useraccountsENDPOINT),getString(R.string.SOAPACTIONdoesAccountExist));
			    // getPropertySafely returns null for a missing property instead of throwing.
			    if(response.getPropertySafely("doesAccountExistResult")==null)
				{
					doesAccountExistResult="";
				}
				else 
				{
					if(response.getPropertyAsString("doesAccountExistResult").equalsIgnoreCase("anyType{}"))
					{
						doesAccountExistResult="";
					}
					else
					{
						doesAccountExistResult=response.getPropertyAsString("doesAccountExistResult");
					}
				}
			    
			}
			catch (Exception e) 
			{
				System.out.println("Soap Object Excpetion = "+e);
			}
		// Returns true even after a failure, so updateContent1 still runs and shows the error
		// alert.
		return true;
	}

	/**
	 * Maps the account-exists status: -1 shows a credentials error, 0 and 2 show the SMS notice
	 * and open Register on OK, and 1 reports an existing account. Any other value shows an error.
	 */
	public void updateContent1()
	{
		handler.post(new Runnable() 
		{
			public void run() 
			{
				try
				{	
					mDialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					// Saves the entered number for every status, as updateContent does.
					langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = langPrefs.edit();	
					editor.putString("mobileNumber", mobilenumber);
					editor.commit();
					
					if(doesAccountExistResult.equalsIgnoreCase("-1"))
					{
						AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();   
						alertDialog.setTitle("");
						alertDialog.setMessage("Incorrect CompanyID/CompanyPass pair");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
							
							} 
						});
						alertDialog.show();
					}
					else if(doesAccountExistResult.equalsIgnoreCase("0"))
					{
						// Register opens only when the user presses OK, from the button handler
						// below; until then this screen stays open.
						AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();   
						alertDialog.setTitle("");
						alertDialog.setMessage("we\ufffdve sent an SMS with a security code to "+mobilenumber+", please wait for it to arrive");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								Intent intent = new Intent(MainActivity.this, Register.class);    
								startActivity(intent);
								finish();
							} 
						});
						alertDialog.show();
					}
					else if(doesAccountExistResult.equalsIgnoreCase("1"))
					{
						// Status 1 stays on this screen with the number still in the field, so the
						// user can enter another.
						AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();   
						alertDialog.setTitle("");
						alertDialog.setMessage("Account already exists");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
							
							} 
						});
						alertDialog.show();
					}
					else if(doesAccountExistResult.equalsIgnoreCase("2"))
					{
						// Same notice and behaviour as status 0.
						AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();   
						alertDialog.setTitle("");
						alertDialog.setMessage("we\ufffdve sent an SMS with a security code to "+mobilenumber+", please wait for it to arrive");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								Intent intent = new Intent(MainActivity.this, Register.class);    
								startActivity(intent);
								finish();
							} 
						});
						alertDialog.show();
					}
					else
					{
						AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();   
						alertDialog.setTitle("");
						alertDialog.setMessage("Error!! Please try again");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
							
							} 
						});
						alertDialog.show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * Runs one request off the UI thread, chosen by flag at the moment doInBackground reads it. A
	 * new instance is made for each request, since an AsyncTask can execute only once.
	 */
	public class ThreadPreLoader extends AsyncTask<Object, String, Void> 
	{
		/**
		 * Context used to build the progress dialog.
		 */
		private Activity mActivity;
		
		public ThreadPreLoader(Activity activity) 
		{
		    mActivity = activity;
		}
	
		@Override
		protected void onPreExecute() 
		{
						
			// onPreExecute runs on the UI thread before doInBackground, so the dialog is shown and
			// bCancelled is reset before the request starts.
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("Loading Data...");
			
			bCancelled=false;
			
			// Cancelling the dialog, for example with Back, cancels the current task and sets
			// bCancelled, which the background methods check.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				public void onCancel(DialogInterface dialog) 
				{
					System.out.println("onpreexecute");
					
					// task is the activity field, so this cancels the most recently started task.
					if(task != null && task.getStatus() !=Status.FINISHED)
						task.cancel(true);
					
					bCancelled=true;						
				}
			});	
			mDialog.show();
			
		}
	
	
		@Override
		protected Void doInBackground(Object... args) 
		{
			
			// Runs on the background thread. The no-argument onPostExecute below is an ordinary
			// method called directly here, and its updates reach the UI through handler.post.
			if(flag.equalsIgnoreCase("verify"))
			{
				if(getMessagelist())
					onPostExecute();
			}
			
			// else: updateContent may already have set flag to "sendcode" for its own new task.
			else if(flag.equalsIgnoreCase("sendcode"))
			{
				if(getMessagelist1())
					onPostExecute();
			}
						
			return null;
		}
	
		protected void onProgressUpdate(String msg) 
		{
			mDialog.setMessage(msg);
		}
	
		/**
		 * Runs on the calling thread, here the background thread. isCancelled becomes true once
		 * the dialog's cancel listener has called cancel(true), and then no update is posted.
		 */
		protected void onPostExecute() 
		{
			if (!isCancelled()) 
			{
				if(flag.equalsIgnoreCase("verify"))
				{
					updateContent();
				}   
				else if(flag.equalsIgnoreCase("sendcode"))
				{
					updateContent1();
				}
				mDialog.dismiss();
			}
		}
	}
}
