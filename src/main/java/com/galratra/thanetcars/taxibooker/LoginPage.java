/*
 * Shows a signed-in user's greeting and four buttons. Three open the booking, booking-list and
 * personal-info screens on top of this one, and the fourth ends the session. The user's name and
 * the logout flag live in the shared langPrefs store, which other screens also read and write.
 */
package com.galratra.thanetcars.taxibooker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Home screen of a signed-in user. Opening it stores "logout" = false, so Splash starts here next
 * time; Log out stores true and goes back to the mobile number screen.
 */
public class LoginPage extends Activity {
	private SharedPreferences langPrefs;
	private TextView txtwelcome;
	private Button btnbookacar, btnmybookings, btnpersonalinfo, btnlogout;
	private String username = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginpage);

		langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
		// When no name was stored this falls back to "", so the greeting then reads just "WELCOME
		// ".
		username = langPrefs.getString("username", username);
		SharedPreferences.Editor editor = langPrefs.edit();
		editor.putBoolean("logout", false);
		// commit() writes synchronously, so the flag is saved before any screen opened from here
		// can read it.
		editor.commit();

		txtwelcome = (TextView) findViewById(R.id.txtwelcomeloginpage);
		btnbookacar = (Button) findViewById(R.id.btnbookacarloginpage);
		btnmybookings = (Button) findViewById(R.id.btnmybookingsloginpage);
		btnpersonalinfo = (Button) findViewById(R.id.btnpersonalinfologinpage);
		btnlogout = (Button) findViewById(R.id.btnlogoutloginpage);

		txtwelcome.setText("WELCOME " + username);

		btnbookacar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginPage.this, BookaCar.class));
			}
		});
		btnmybookings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginPage.this, MyBookings.class));
			}
		});
		btnpersonalinfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginPage.this, PersonolInfo.class));
			}
		});
		btnlogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = langPrefs.edit();
				editor.putBoolean("logout", true);
				editor.commit();
				// The flag is committed first, so MainActivity and any later start already see the
				// user as logged out.
				startActivity(new Intent(LoginPage.this, MainActivity.class));
				// finish() takes this screen off the back stack, so Back from MainActivity cannot
				// return to the signed-in home.
				finish();
			}
		});
	}
}
