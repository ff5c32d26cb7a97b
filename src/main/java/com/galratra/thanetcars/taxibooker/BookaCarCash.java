/*
 * Second booking screen: it shows the chosen payment mode and offers a call button plus ASAP and
 * In Future buttons. It reuses the bookacar layout, relabelling the cash button as ASAP and hiding
 * the account list container. The "accounttype" extra picked on the previous screen ("0" for cash,
 * otherwise an account number) sets the title. That same value is forwarded, together with a ride
 * type, to AddBookingInfo.
 */
package com.galratra.thanetcars.taxibooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BookaCarCash extends Activity {
	/**
	 * Set to the instance in onCreate, so it refers to the most recently created screen.
	 */
	public static BookaCarCash bookacarcash;

	private LinearLayout layoutlocal1;
	private SharedPreferences langPrefs;
	private Button btnasap;
	private Button btninfuture;
	private Button btncall;
	TextView txtwelcome, txtbookacar, txtselectpaymentmode;
	private String mobilenumber = "";
	private String password = "";
	private String username = "";
	private String companyID = "";
	private String companyPass = "";
	private String accounttype = "";
	private String ThanetmobileNumber = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookacar);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		bookacarcash = this;

		Bundle extras = getIntent().getExtras();
		// Without extras, accounttype stays empty and the title reads "BOOK A CAR - Account " with
		// no number.
		if (extras == null) {
			accounttype = "";
		} else {
			accounttype = extras.getString("accounttype");
		}

		langPrefs = getSharedPreferences("langPrefs", MODE_PRIVATE);

		mobilenumber = langPrefs.getString("mobileNumber", mobilenumber);
		password = langPrefs.getString("password", password);
		username = langPrefs.getString("username", username);
		companyID = langPrefs.getString("companyID", "");
		companyPass = langPrefs.getString("companyPass", "");
		// Number dialled by the call button; empty when the key was never stored.
		ThanetmobileNumber = langPrefs.getString("ThanetmobileNumber", "");
		txtwelcome = (TextView) findViewById(R.id.txtwelcomebookacar);
		txtbookacar = (TextView) findViewById(R.id.txtbookacar);
		txtselectpaymentmode = (TextView) findViewById(R.id.txtselectpaymentmode);
		// The bookacar layout's cash button serves as the ASAP button here.
		btnasap = (Button) findViewById(R.id.btncashbookacar);
		btninfuture = (Button) findViewById(R.id.btninfuturebookacar);
		btncall = (Button) findViewById(R.id.btncallbookacar);

		layoutlocal1 = (LinearLayout) findViewById(R.id.linearbtncenter);

		txtwelcome.setText(username + " - BOOK A CAR");
		txtbookacar.setVisibility(View.GONE);

		// Because of trim and equalsIgnoreCase, " 0" also counts as cash; accounttype "5678"
		// instead gives "BOOK A CAR - Account 5678".
		if (accounttype.trim().equalsIgnoreCase("0")) {
			txtselectpaymentmode.setText("BOOK A CAR - CASH");

		} else {
			txtselectpaymentmode.setText("BOOK A CAR - Account " + accounttype);

		}

		btnasap.setText("ASAP");
		btninfuture.setText("In Future");

		btninfuture.setVisibility(View.VISIBLE);
		btnasap.setVisibility(View.VISIBLE);
		// Hides the container that BookaCar fills with account buttons, which this screen does not
		// use.
		layoutlocal1.setVisibility(View.GONE);

		btncall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus() returns null when nothing is focused; the catch lets the
					// tap still reach the call dialog.
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						BookaCarCash.this);
				alertDialog.setTitle("");
				alertDialog.setMessage("Are you sure want to call?");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Places the call straight away once OK is tapped; Cancel only
								// closes the dialog.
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
		btnasap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// AddBookingInfo receives ridetype "asap", the same accounttype this screen was
				// started with, and the extra "class" set to this screen's name.
				Intent intent = new Intent(BookaCarCash.this,
						AddBookingInfo.class)
						.putExtra("ridetype", "asap")
						.putExtra("accounttype", accounttype)
						.putExtra("class", "BookaCarCash")
;
				startActivity(intent);
			}
		});

		btninfuture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Same as ASAP except that ridetype is "future".
				Intent intent = new Intent(BookaCarCash.this,
						AddBookingInfo.class)
						.putExtra("ridetype", "future")
						.putExtra("accounttype", accounttype)
						.putExtra("class", "BookaCarCash")
						;
				startActivity(intent);

			}
		});

	}

}
