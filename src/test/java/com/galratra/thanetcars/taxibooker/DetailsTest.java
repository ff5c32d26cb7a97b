/*
 * Tests the personal-details screen's password change and call button, the UseMethods service
 * wrappers, and how each of them behaves with no connection. Each test starts from a freshly
 * signed-in number with the password old1. update() fills both password fields and presses update.
 * Each outcome is checked against both the stored preference and the service's own login check,
 * called through login(), where the tests treat "1" as accepted.
 */
package com.galratra.thanetcars.taxibooker;

import static com.galratra.thanetcars.taxibooker.Service.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My details, calling the company, UseMethods and the no-connection rule. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
	String mobile;

	@Before
	public void setUp() throws Exception {
		// Keeps the number signIn returns, because login() checks passwords for that number.
		mobile = signIn(app, "Eve", "old1");
	}

	PersonolInfo update(String fresh, String confirm) {
		PersonolInfo info = Robolectric.buildActivity(PersonolInfo.class).setup().get();
		type(info, R.id.edtenterpasswordupdate, fresh);
		type(info, R.id.edtconfirmpasswordupdate, confirm);
		click(info, R.id.btnupdateaccount);
		return info;
	}

	/**
	 * Checks a password with the service directly, independent of what the app has stored.
	 */
	String login(String password) {
		SoapObject r = call(USERS, "checkLoginDetails", "mobileNumber", mobile, "password", password, "companyID", PAIR_ID,
				"companyPass", PAIR_PASS);
		return ((SoapObject) r.getProperty("checkLoginDetailsResult")).getPropertyAsString("Result");
	}

	@Test
	public void confirmedNewPasswordUpdatesDetails() throws Exception {
		PersonolInfo info = update("new2", "new2");
		assertEquals("Profile Updated Successfully", alert());
		assertEquals("1", login("new2"));
		// A successful update also writes the new password into preferences.
		assertEquals("new2", prefs.getString("password", ""));
		ok();
		assertTrue(info.isFinishing());
	}

	@Test
	public void emptyFieldMismatchOrWrongStoredPasswordIsRefused() throws Exception {
		update("new2", "");
		assertEquals("Please enter all Fields", alert());
		ok();
		update("new2", "new3");
		assertEquals("Wrong Password Confirmation", alert());
		ok();
		assertEquals("1", login("old1"));
		assertEquals("old1", prefs.getString("password", ""));
		// With a stored password the service rejects, the update fails even though both fields
		// match, and the service still accepts old1.
		prefs.edit().putString("password", "bad").commit();
		update("new2", "new2");
		assertEquals("Error! Try again later", alert());
		assertEquals("1", login("old1"));
	}

	@Test
	public void noConnectionSendsNothing() throws Exception {
		// Null active, Wi-Fi and mobile network info make the app see no connection.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		update("new2", "new2");
		assertEquals("Failed to connect to internet. Check internet connection!", ShadowToast.getTextOfLatestToast());
		// Offline, the update shows only the toast, never a dialog, and the password is left
		// unchanged.
		assertNull(dialog());
		assertEquals("1", login("old1"));
	}

	@Test
	public void callButtonAsksThenDials() throws Exception {
		PersonolInfo info = Robolectric.buildActivity(PersonolInfo.class).setup().get();
		click(info, R.id.btncallpersonelinfo);
		assertEquals("Are you sure want to call?", alert());
		// Cancelling the question starts nothing; pressing OK on the second try starts the call
		// intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
		click(info, R.id.btncallpersonelinfo);
		ok();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:07700900123", call.getDataString());
	}

	@Test
	public void useMethodsListsNearestPlacesAndConvertsCurrency() throws Exception {
		UseMethods use = new UseMethods();
		String near = use.getAddressListforLatLon("getAddressListforLatLon", "51.3597", "1.4397", PAIR_ID, PAIR_PASS);
		// The answer is the service's raw list text, so only its beginning is checked.
		assertTrue(near, near.startsWith("anyType{string=Broadstairs; string=Broadstairs station; "));
		// Worked rate: 100 EUR comes back as 117.00 GBP.
		assertEquals("117.00", use.CurrencyConvert("CurrencyConvert", "EUR", "GBP", "100"));
		down();
		// With the service down, both wrappers return null instead of throwing.
		assertNull(use.getAddressListforLatLon("getAddressListforLatLon", "51.3597", "1.4397", PAIR_ID, PAIR_PASS));
		assertNull(use.CurrencyConvert("CurrencyConvert", "EUR", "GBP", "100"));
		up();
	}
}
