/*
 * Checks the password for the mobile number stored in the "langPrefs" preferences, or asks the
 * server to reset it, through SOAP calls made on a background task. Each click checks
 * connectivity, sets flag to "verify" or "reset" and starts a ThreadPreLoader. The task shows a
 * cancellable progress dialog and runs getMessagelist or getMessagelist1 on the worker thread,
 * then hands off to updateContent or updateContent1. Those post to the main-looper handler, write
 * values back to the preferences and choose a dialog or next screen from the result code that the
 * call left in a shared field.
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
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class VerifyPassword extends Activity {
    private SharedPreferences langPrefs;
    private EditText edtpassword;
    private TextView txtmobilenumber,txtresetpassword ;
    private Button btnverify;
    /**
     * Bound to the main looper, so anything posted to it from the worker thread runs on the UI
     * thread, where dialogs and activity starts must happen.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ThreadPreLoader task;
    protected String mobilenumber="", password="";
    protected String companyID="",companyPass="";
    private ProgressDialog mDialog;
    /**
     * Set by the clicked control before execute(); doInBackground and the no-argument
     * onPostExecute both read it, so it must hold its value for the whole run of the task.
     */
    protected String flag = "";
    /**
     * Set when the progress dialog is cancelled. getMessagelist checks it before and after its
     * SOAP call, getMessagelist1 only before; either one clears it and returns false, so
     * doInBackground skips the UI update.
     */
    Boolean bCancelled = false;
    /**
     * Both codes are reset to "" at the start of their request, so a call that throws before
     * storing a value leaves "", which lands in the generic error branch.
     */
    private String checkLoginDetailsResult="",resetPasswordResult="";
    private String loginDetailName = "" ;

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.verifypassword);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
        // The field's initial value is "", so the number shown is either the saved one or empty.
        mobilenumber = langPrefs.getString("mobileNumber",mobilenumber);
        companyID = langPrefs.getString("companyID","");
        companyPass = langPrefs.getString("companyPass","");

        txtmobilenumber = (TextView) findViewById(R.id.mobilenumberverify);
        txtresetpassword = (TextView) findViewById(R.id.txtresetpassword);
        btnverify = (Button) findViewById(R.id.btnverifypassword);
        edtpassword = (EditText) findViewById(R.id.edtpassword);
        
        txtmobilenumber.setText(mobilenumber);
        
        txtresetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean connectedmob = false;
		// getCurrentFocus() returns null when no view has focus; the catch keeps that from
		// stopping the click handler before the request starts.
		try{
		InputMethodManager inputManager  = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        //mobile
        NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //wifi
        NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        // Any one of the active, Wi-Fi or mobile networks being available and connected is enough;
        // the toast is shown only when all three checks fail.
        boolean connected = (networkInfo != null && networkInfo.isAvailable() &&
                networkInfo.isConnected()) ? true : false;
        
        boolean connectedwifi = (wifi != null && wifi.isAvailable() &&
                wifi.isConnected()) ? true : false;
        
        connectedmob = (mobileinfo != null && mobileinfo.isAvailable() &&
                mobileinfo.isConnected()) ? true : false;
        if(!connectedwifi && !connected && !connectedmob){
        	Toast.makeText(VerifyPassword.this, "Failed to connect to internet. Check internet connection!",Toast.LENGTH_SHORT).show();
        }else{
            // A reset sends only the mobile number and company credentials, so no password has to
            // be typed first.
            flag = "reset";
            task = new ThreadPreLoader(VerifyPassword.this);
            task.execute();
            handler = new Handler(Looper.getMainLooper());
        }	
            }
        });
        btnverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	try{
        		InputMethodManager inputManager  = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        		
        		}
        		catch (Exception e) {
        			e.printStackTrace();
        		}
            	
                password = edtpassword.getText().toString().trim();
                // Input is already trimmed, so an empty or all-space entry gets this dialog and no
                // request is sent.
                if(password.trim().equalsIgnoreCase(""))
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(VerifyPassword.this).create();
                    alertDialog.setTitle("");
                    alertDialog.setMessage("Please enter your Password");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {	}
                    });
                    alertDialog.show();
                }
                else{
                	boolean connectedwifi=false,connected= false,connectedmob=false;
                    ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    //mobile
                    NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    //wifi
                    NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
                    // getNetworkInfo returns null for a network type the device lacks, so each
                    // flag stays false in that case instead of throwing.
                    if(networkInfo!=null)
                        connected = (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) ? true : false;
                    if(wifi!=null)
                        connectedwifi = (wifi != null && wifi.isAvailable() && wifi.isConnected()) ? true : false;
                    if(mobileinfo!=null)
                        connectedmob = (mobileinfo != null && mobileinfo.isAvailable() && mobileinfo.isConnected()) ? true : false;
                    if(!connectedwifi && !connected && !connectedmob)
                    {
                        Toast.makeText(VerifyPassword.this, "Failed to connect to internet. Check internet connection!",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        flag = "verify";
                        task = new ThreadPreLoader(VerifyPassword.this);
                        task.execute();
                        handler = new Handler(Looper.getMainLooper());
                    }
                }
                
            }
        });
    }
    /**
     * Runs on the worker thread. It sends the number, password and company credentials to the
     * login method, then stores the Result and Name children of checkLoginDetailsResult.
     * Exceptions are only printed and the method still returns true, so the UI update always runs
     * unless it was cancelled. Example: WebService.soap returns null, response.getProperty throws,
     * checkLoginDetailsResult stays "" and the user sees "Error!! Please try again".
     */
    public boolean getMessagelist()
    {
        try {

        	if(bCancelled){
        		bCancelled = false;
        		return false;
        	}
            checkLoginDetailsResult = "";
            WebService webService = new WebService();
            SoapObject request = new SoapObject(getString(R.string.NAMESPACE),getString(R.string.METHODlogin));
            
            request.addProperty("mobileNumber", mobilenumber);
            request.addProperty("password", password);
            request.addProperty("companyID", companyID);
            request.addProperty("companyPass", companyPass);

            SoapObject response = webService.soap(request, getString(R.string.useraccountsENDPOINT), getString(R.string.SOAPACTIONlogin));
            System.out.println("response=="+response);
            
            SoapObject checkLoginDetailsResultObject = (SoapObject) response.getProperty("checkLoginDetailsResult");	            
            Log.d("checkLoginDetailsResultObject",""+checkLoginDetailsResultObject);
            
            int count = checkLoginDetailsResultObject.getPropertyCount();
            Log.d("count",""+count);
            
            

            // The user can cancel while the network call is in flight, so this second check stops
            // a late reply from changing screens.
            if(bCancelled){
        		bCancelled = false;
        		return false;
        	}
            
        	 // Result is stored before Name is read, so a reply without Name still yields a usable
        	 // code, while loginDetailName keeps its previous value.
        	 SoapPrimitive resultSoapObject = (SoapPrimitive) checkLoginDetailsResultObject.getProperty("Result");
        	 Log.d("shortSoapObject",""+resultSoapObject);
        	 checkLoginDetailsResult = resultSoapObject.toString();
        	 System.out.println("checkLoginDetailsResult=="+checkLoginDetailsResult);
        	 
        	 SoapPrimitive nameSoapObject = (SoapPrimitive) checkLoginDetailsResultObject.getProperty("Name");
        	 Log.d("nameSoapObject",""+nameSoapObject);
        	 loginDetailName = nameSoapObject.toString();
        	 System.out.println("loginDetailName=="+loginDetailName);
        	 
        } catch (Exception e) {
            System.out.println("Soap Object Excpetion = " + e);
        }
        return true;

    }

    /**
     * Called from the worker thread through the custom onPostExecute, so all UI work is posted to
     * the main-looper handler.
     */
    public void updateContent() {
        handler.post(new Runnable() {

            public void run() {
    			
				try{
					// A failed dismiss is caught on its own so that it cannot skip the saving and
					// branching below.
					mDialog.dismiss();
					
				}catch(Exception e){
						e.printStackTrace();
				}
				try{
				langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = langPrefs.edit();
	            editor.putString("mobileNumber", mobilenumber);
	            // Only a password that the service has accepted is kept.
	            if(checkLoginDetailsResult.equalsIgnoreCase("1"))
	            	editor.putString("password", password);
	            // The name is written whatever the code is, so a failed call stores the previous
	            // or empty name.
	            editor.putString("username", loginDetailName);
	            editor.commit();
				
				// Codes -1 and 0 show a message and stay on this screen, and 0 also clears the
				// field. Code 1 opens LoginPage, and 2 and 3 both open Register. Anything else,
				// including "", shows the generic error. Every screen change calls finish(), so
				// Back does not return here.
				if(checkLoginDetailsResult.equalsIgnoreCase("-1")){
					AlertDialog alertDialog = new AlertDialog.Builder(VerifyPassword.this).create();
		            alertDialog.setTitle("");
		            alertDialog.setMessage("Incorrect CompanyID/CompanyPass pair");
		            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {       
		                	
		                }
		            });
		            alertDialog.show();
					
				    }
				else if(checkLoginDetailsResult.equalsIgnoreCase("0")){
					AlertDialog alertDialog = new AlertDialog.Builder(VerifyPassword.this).create();
		            alertDialog.setTitle("");
		            alertDialog.setMessage("Incorrect Password");
		            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {       
		                	
		                }
		            });
		            alertDialog.show();
		            edtpassword.setText("");		            
				    }
				else if(checkLoginDetailsResult.equalsIgnoreCase("1")){
					Intent intent = new Intent(VerifyPassword.this, LoginPage.class);
		            startActivity(intent);
		            finish();

				    }
				else if(checkLoginDetailsResult.equalsIgnoreCase("2")){
					
					Intent intent = new Intent(VerifyPassword.this, Register.class);
		            startActivity(intent);
		            finish();

				    }
				else if(checkLoginDetailsResult.equalsIgnoreCase("3")){
					
					Intent intent = new Intent(VerifyPassword.this, Register.class);
		            startActivity(intent);
		            finish();

				    }
				else{
					AlertDialog alertDialog = new AlertDialog.Builder(VerifyPassword.this).create();
		            alertDialog.setTitle("");
		            alertDialog.setMessage("Error!! Please try again");
		            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {       
		                	
		                }
		            });
		            alertDialog.show();
				    }

		        }catch (Exception e) {
		        	e.printStackTrace();
				}
            }
        });
    }
    //---------------------------Reset password----------------------------------------
    public boolean getMessagelist1()
    {
        // Worker-thread reset request. Like getMessagelist, it prints any exception and returns
        // true, leaving resetPasswordResult at "" for the generic error.
        try {

        	if(bCancelled){
        		bCancelled = false;
        		return false;
        	}
            resetPasswordResult = "";
            WebService webService = new WebService();
            SoapObject request = new SoapObject(getString(R.string.NAMESPACE),getString(R.string.METHODresetPassword));
            
            request.addProperty("mobileNumber", mobilenumber);
            request.addProperty("companyID", companyID);
            request.addProperty("companyPass", companyPass);

            SoapObject response = webService.soap(request, getString(R.string.useraccountsENDPOINT), getString(R.string.SOAPACTIONresetPassword));
            System.out.println("response=="+response);
            
            // getPropertySafely gives null when the reply has no resetPasswordResult, and an empty
            // element reads back as "anyType{}". Both are turned into "", so only a real value
            // reaches the code checks in updateContent1.
            if(response.getPropertySafely("resetPasswordResult")==null){
            	resetPasswordResult = "";
            }else if(response.getPropertyAsString("resetPasswordResult").equalsIgnoreCase("anyType{}")){
            	resetPasswordResult = "";
            }else{
            	resetPasswordResult = response.getPropertyAsString("resetPasswordResult"); 
            }
            
            System.out.println("resetPasswordResult=="+resetPasswordResult);
        } catch (Exception e) {
            System.out.println("Soap Object Excpetion = " + e);
        }
        return true;

    }

    public void updateContent1() {
        // Same main-thread hand-off as updateContent, but the branch is chosen from
        // resetPasswordResult.
        handler.post(new Runnable() {

            public void run() {
    			
				try{
					mDialog.dismiss();
					
				}catch(Exception e){
						e.printStackTrace();
				}
				try{
				langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = langPrefs.edit();
	            editor.putString("mobileNumber", mobilenumber);
	            if(checkLoginDetailsResult.equalsIgnoreCase("1"))
	            	editor.putString("password", password);
	            editor.commit();
	      
				
				// Code -1 shows the company-pair message. Code 0 opens Register and finishes this
				// screen. Code 1 reports that no account exists for the number. Anything else,
				// including "" from a failed or empty reply, shows the generic error.
				if(resetPasswordResult.equalsIgnoreCase("-1")){
					AlertDialog alertDialog = new AlertDialog.Builder(VerifyPassword.this).create();
		            alertDialog.setTitle("");
		            alertDialog.setMessage("Incorrect CompanyID/CompanyPass pair");
		            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {       
		                	
		                }
		            });
		            alertDialog.show();
					
				    }
				else if(resetPasswordResult.equalsIgnoreCase("0")){
		            
		            Intent intent = new Intent(VerifyPassword.this, Register.class);
		            startActivity(intent);
		            finish();	

				    }
				else if(resetPasswordResult.equalsIgnoreCase("1")){
					AlertDialog alertDialog = new AlertDialog.Builder(VerifyPassword.this).create();
		            alertDialog.setTitle("");
		            alertDialog.setMessage("No account registered for the mobile number given");
		            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {       
		                	
		                }
		            });
		            alertDialog.show();
					
				    }
				else{
					AlertDialog alertDialog = new AlertDialog.Builder(VerifyPassword.this).create();
		            alertDialog.setTitle("");
		            alertDialog.setMessage("Error!! Please try again");
		            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {       
		                	
		                }
		            });
		            alertDialog.show();
				    }
			

		        }catch (Exception e) {
		        	e.printStackTrace();
				}
            }
        });
    }
    
    
//--------------------------Login / reset asynctask------------------------------------
    public class ThreadPreLoader extends AsyncTask<Object, String, Void> {

        /**
         * Used only as the context for the progress dialog.
         */
        private Activity mActivity;

        public ThreadPreLoader(Activity activity){
            mActivity = activity;
        }

        @Override
        protected void onPreExecute(){


            // mDialog is an outer-class field that the update methods also dismiss. bCancelled is
            // cleared here so that a cancel left over from an earlier run cannot stop this one.
            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage("Loading Data...");
            bCancelled = false;
            // Cancelling the dialog, for example with Back, cancels the task and sets bCancelled.
            // isCancelled() then blocks the UI update, and bCancelled stops the request methods at
            // their checkpoints.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface 
						 dialog) { System.out.println("onpreexecute"); 
						 if(task!=null){ 
							 if(task.getStatus()!= Status.FINISHED){ 
								 task.cancel(true);
								 } } bCancelled = true; } });

            mDialog.show();
        }

        /**
         * flag holds one value, so only one of the two branches sends a request. Results reach the
         * screen through the no-argument onPostExecute called here on the worker thread, not
         * through AsyncTask's own onPostExecute(Void).
         */
        protected Void doInBackground(Object... args) {

            if(flag.equalsIgnoreCase("verify")){
                if(getMessagelist()){
                    onPostExecute();
                }
            }
            if(flag.equalsIgnoreCase("reset")){
            	if(getMessagelist1()){
                    onPostExecute();
                }
            }

            return null;
        }
        protected void onProgressUpdate(String message){
            mDialog.setMessage(message);
        }
        protected void onPostExecute() {
            // Becomes true once the dialog's cancel listener has called task.cancel(true), so a
            // cancelled run posts no result dialog or screen change.
            if (!isCancelled()) {
                if(flag.equalsIgnoreCase("verify"))
                	updateContent();
                if(flag.equalsIgnoreCase("reset"))
                	updateContent1();
                mDialog.dismiss();
            }
        }
    }
  
    
}
