/*
 * Shows the via (drop) addresses of the booking selected on the MyBookings screen, reusing the
 * confirm-booking layout as a read-only view. onCreate reads the selected index and the address
 * lists from static fields of MyBookings, so that screen must set them first. The waiting time,
 * price and rel2 block are hidden. The confirm button is relabelled "Ok" and closes the screen,
 * and the call button dials the number stored in langPrefs after a confirmation.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class MyBookingsViaList extends Activity {
	/**
	 * Views bound from the confirm-booking layout. The wait-time and price views are hidden in
	 * onCreate.
	 */
	TextView txtwelcome, txtdate, txttime, txtpassenger, txtluggage,
			txtwaitTime, txtwaitTime1, txtjobPrice, txtjobPrice1, txtjnryTime,
			txtjnryDist, txtfrom, txtto;
	private Button btnconfirmbooking, btncall;
	RelativeLayout rel;
	protected String username = "";
	SharedPreferences langPrefs;
	protected View l;
	/**
	 * Holds one entry per via child of the selected booking, in order, with "" for a missing or
	 * empty address.
	 */
	ArrayList<String> dropaddress;
	LayoutInflater vi;
	/**
	 * layoutaddarea is a vertical container built in code that holds one inflated row per drop
	 * address. It is added into layoutaddarea1, which comes from the layout.
	 */
	private LinearLayout layoutaddarea, layoutaddarea1;
	/**
	 * Number dialled by the call button, read from langPrefs, where MainActivity writes it on each
	 * launch.
	 */
	protected String ThanetmobileNumber = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirmbooking);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		langPrefs = getSharedPreferences("langPrefs",
				Context.MODE_PRIVATE);
		// Falls back to the current empty value when no username is stored.
		username = langPrefs.getString("username", username);
		ThanetmobileNumber = langPrefs.getString("ThanetmobileNumber", "");
		txtwelcome = (TextView) findViewById(R.id.txtwelcomeconfirmbooking);
		txtfrom = (TextView) findViewById(R.id.fromconfirmbooking);
		txtto = (TextView) findViewById(R.id.toconfirmbooking);
		txtdate = (TextView) findViewById(R.id.dateconfirmbooking);
		txttime = (TextView) findViewById(R.id.timeconfirmbooking);
		txtpassenger = (TextView) findViewById(R.id.passengersconfirmbooking);
		txtluggage = (TextView) findViewById(R.id.luggageconfirmbooking);
		txtwaitTime = (TextView) findViewById(R.id.waitingtimeconfirmbooking);
		txtwaitTime1 = (TextView) findViewById(R.id.txtwaitingtimeconfirmbooking);
		txtjobPrice = (TextView) findViewById(R.id.estimatepriceconfirmbooking);
		txtjobPrice1 = (TextView) findViewById(R.id.txtestimatepriceconfirmbooking);
		txtjnryTime = (TextView) findViewById(R.id.estimateconfirmbooking);
		txtjnryDist = (TextView) findViewById(R.id.routeconfirmbooking);
		btnconfirmbooking = (Button) findViewById(R.id.btnconfirmbooking);
		btncall = (Button) findViewById(R.id.btncallconfirmbooking);
		rel = (RelativeLayout) findViewById(R.id.rel2);
		layoutaddarea1 = (LinearLayout) findViewById(R.id.linearaddareaconfirm);
		layoutaddarea = new LinearLayout(this);
		dropaddress = new ArrayList<String>();
		rel.setVisibility(View.GONE);
		txtwaitTime.setVisibility(View.GONE);
		txtjobPrice.setVisibility(View.GONE);
		txtwaitTime1.setVisibility(View.GONE);
		txtjobPrice1.setVisibility(View.GONE);
		txtwelcome.setText(username);
		// MyBookings.positionSelected indexes the pickupAddress, destAddress and viaListObject
		// lists. It must be in range for all three, or get throws.
		txtfrom.setText(MyBookings.pickupAddress.get(MyBookings.positionSelected));
		txtto.setText(MyBookings.destAddress.get(MyBookings.positionSelected));
		btnconfirmbooking.setText("Ok");
		// Each child of the selected via-list object is one via stop. For example, a count of 2
		// gives the rows "Drop Area 1" and "Drop Area 2".
		int count = MyBookings.viaListObject.get(MyBookings.positionSelected)
				.getPropertyCount();
		System.out.println("count==" + count);
		for (int i = 0; i < count; i++) {
			// Each child is cast to SoapObject, so a primitive child would throw.
			SoapObject viaResult = (SoapObject) MyBookings.viaListObject.get(
					MyBookings.positionSelected).getProperty(i);
			if (viaResult.getPropertySafely("viaAddress") == null) {

				dropaddress.add("");

			} else {

				// ksoap2 renders an empty element as "anyType{}", which is shown as an empty
				// address.
				if (viaResult.getPropertyAsString("viaAddress")
						.equalsIgnoreCase("anyType{}")) {

					dropaddress.add("");

				} else {

					dropaddress.add(viaResult.getPropertyAsString("viaAddress"));

				}
			}
			// get(i) matches this loop's index because each iteration adds exactly one entry.
			System.out.println("dropaddress==" + dropaddress.get(i));
		}
		vi = LayoutInflater.from(MyBookingsViaList.this);
		for (int i = 0; i < dropaddress.size(); i++) {
			// Inflated without a parent so that the row can be added to layoutaddarea below.
			l = vi.inflate(R.layout.dropareaconfirmlayout, null);
			TextView txtdroparea = (TextView) l
					.findViewById(R.id.txtdropconfirmbooking);
			// Row labels count from 1.
			txtdroparea.setText("Drop Area " + (String.valueOf(i + 1)));

			TextView txtdroparea1 = (TextView) l
					.findViewById(R.id.dropconfirmbooking);
			txtdroparea1.setText(dropaddress.get(i));
			layoutaddarea.addView(l);
			layoutaddarea.setOrientation(LinearLayout.VERTICAL);
		}
		// Added once, after all rows are built. With no via stops, an empty container is added.
		layoutaddarea1.addView(layoutaddarea);

		btncall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Hides the keyboard. A null current focus throws here and is caught, so the
					// dialog still opens.
					InputMethodManager inputManager = (InputMethodManager) MyBookingsViaList.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							MyBookingsViaList.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						MyBookingsViaList.this);
				alertDialog.setTitle("");
				alertDialog.setMessage("Are you sure want to call?");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// ACTION_CALL places the call at once rather than opening the
								// dialer, and it needs the CALL_PHONE permission.
								Intent callIntent = new Intent(
										Intent.ACTION_CALL);
								callIntent.setData(Uri.parse("tel:"
										+ ThanetmobileNumber));
								startActivity(callIntent);
							}
						});

				// Cancel only closes the dialog.
				alertDialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.show();
			}
		});

		btnconfirmbooking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the previous screen without saving anything.
				finish();
			}
		});
	}
}
