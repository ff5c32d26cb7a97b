/*
 * Drives the sign-up and sign-in screens under Robolectric as a user would. It types into fields,
 * taps views, reads the alert that appears and follows the activity started next, using helpers
 * statically imported from Service. Every test begins with start() in setUp. The screens read the
 * number, password and company pair from the langPrefs store. The helpers at the bottom write
 * those keys directly, so a test can open a screen in the middle of a flow.
 */
package com.galratra.thanetcars.taxibooker;

import static com.galratra.thanetcars.taxibooker.Service.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.ksoap2.serialization.SoapObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A mobile number checked, registered with its SMS code, signed in, and its code resent. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Before
	public void setUp() throws Exception {
		start();
	}

	@Test
	public void newNumberRegistersWithItsCodeAndSignsIn() throws Exception {
		// newNumber() gives a number with no account yet, so verifying it sends an SMS code
		// instead of asking for a password.
		String mobile = newNumber();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.edtmobilenumber, mobile);
		click(main, R.id.btnverifymobile);
		assertEquals("we\ufffdve sent an SMS with a security code to " + mobile + ", please wait for it to arrive", alert());
		ok();
		Register register = next(main, Register.class);
		type(register, R.id.edtsecuritycode, code(mobile));
		type(register, R.id.edtenternameregister, "Cara");
		type(register, R.id.edtenterpasswordregister, "pw1");
		type(register, R.id.edtconfirmpasswordregister, "pw1");
		click(register, R.id.btncreateaccount);
		next(register, LoginPage.class);

		// The same number now has an account, so a second MainActivity opens VerifyPassword rather
		// than Register.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.edtmobilenumber, mobile);
		click(main, R.id.btnverifymobile);
		VerifyPassword verify = next(main, VerifyPassword.class);
		type(verify, R.id.edtpassword, "pw1");
		click(verify, R.id.btnverifypassword);
		next(verify, LoginPage.class);
	}

	@Test
	public void emptyNumberAlertsAndUnverifiedNumberGoesStraightToRegister() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A lone space counts as empty, so the field is trimmed before it is checked.
		type(main, R.id.edtmobilenumber, " ");
		click(main, R.id.btnverifymobile);
		assertEquals("Please enter your Mobile Number", alert());
		ok();

		// unverified() has already been sent a code, so verifying goes to Register with no SMS
		// alert in between.
		String mobile = unverified();
		type(main, R.id.edtmobilenumber, mobile);
		click(main, R.id.btnverifymobile);
		Register register = next(main, Register.class);
		assertEquals(mobile, text(register, R.id.mobilenumberverifyregister));
		register(register, code(mobile), "pw2", "pw2");
		click(register, R.id.btncreateaccount);
		next(register, LoginPage.class);
	}

	@Test
	public void signInAlertsEmptyAndWrongPasswordAndWrongCompanyPair() throws Exception {
		// signIn gives the number that VerifyPassword is then expected to show from langPrefs.
		String mobile = signIn(RuntimeEnvironment.getApplication(), "Dee", "pw3");
		VerifyPassword verify = Robolectric.buildActivity(VerifyPassword.class).setup().get();
		assertEquals(mobile, text(verify, R.id.mobilenumberverify));
		click(verify, R.id.btnverifypassword);
		assertEquals("Please enter your Password", alert());
		ok();
		// This differs from pw3 only in case, so the password check must be case-sensitive.
		type(verify, R.id.edtpassword, "PW3");
		click(verify, R.id.btnverifypassword);
		assertEquals("Incorrect Password", alert());
		// A wrong password clears the field, and the stored password is left as it was.
		assertEquals("", text(verify, R.id.edtpassword));
		assertEquals("pw3", prefs().getString("password", ""));
		ok();

		// Only companyPass is spoiled and the password is right, so the alert must come from the
		// company pair check.
		prefs().edit().putString("companyPass", "wrong").commit();
		verify = Robolectric.buildActivity(VerifyPassword.class).setup().get();
		type(verify, R.id.edtpassword, "pw3");
		click(verify, R.id.btnverifypassword);
		assertEquals("Incorrect CompanyID/CompanyPass pair", alert());
	}

	@Test
	public void resetLinkSendsNewCodeThatSetsNewPassword() throws Exception {
		String mobile = signIn(RuntimeEnvironment.getApplication(), "Eve", "old");
		VerifyPassword verify = Robolectric.buildActivity(VerifyPassword.class).setup().get();
		click(verify, R.id.txtresetpassword);
		Register register = next(verify, Register.class);
		assertEquals(mobile, text(register, R.id.mobilenumberverifyregister));
		// n = 2 waits for a second SMS to this number, because the first one came when signIn made
		// the account.
		register(register, sms(mobile, 2), "new", "new");
		click(register, R.id.btncreateaccount);
		next(register, LoginPage.class);
		// The old password no longer signs in. It gives Result "0", while a working password gives
		// "1".
		assertEquals("0", login(mobile, "old"));

		verify = Robolectric.buildActivity(VerifyPassword.class).setup().get();
		type(verify, R.id.edtpassword, "new");
		click(verify, R.id.btnverifypassword);
		next(verify, LoginPage.class);
	}

	@Test
	public void resendButtonSendsWorkingCodeOrSaysNoAccount() throws Exception {
		String mobile = unverified();
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		click(register, R.id.btnresendpassword);
		assertEquals("we\ufffdve resent a security code to " + mobile + ", please wait for it to arrive", alert());
		ok();
		register(register, sms(mobile, 2), "pw5", "pw5");
		click(register, R.id.btncreateaccount);
		next(register, LoginPage.class);
		assertEquals("1", login(mobile, "pw5"));

		// With langPrefs pointing at a number that has no account, the same button alerts instead
		// of sending a code.
		prefs().edit().putString("mobileNumber", newNumber()).commit();
		register = Robolectric.buildActivity(Register.class).setup().get();
		click(register, R.id.btnresendpassword);
		assertEquals("No account exists for this mobile number", alert());
	}

	@Test
	public void createAccountAlertsEmptyFieldMismatchAndWrongCode() throws Exception {
		String mobile = unverified();
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		int[] fields = { R.id.edtsecuritycode, R.id.edtenternameregister, R.id.edtenterpasswordregister,
				R.id.edtconfirmpasswordregister };
		// Each pass refills all four fields and then blanks just one, so each field's empty check
		// is reached on its own.
		for (int field : fields) {
			register(register, "1234", "pw6", "pw6");
			type(register, field, " ");
			click(register, R.id.btncreateaccount);
			assertEquals("Please enter all Fields", alert());
			ok();
		}
		register(register, code(mobile), "pw6", "PW6");
		click(register, R.id.btncreateaccount);
		assertEquals("Wrong Password Confirmation", alert());
		ok();
		// The passwords match here, so only the wrong code can trigger the alert.
		register(register, "0", "pw6", "pw6");
		click(register, R.id.btncreateaccount);
		assertEquals("Incorrect verification code", alert());
		// The failed attempts registered nothing: pw6 gives "2", not the "1" that a registered
		// password gets.
		assertEquals("2", login(mobile, "pw6"));
	}

	@Test
	public void failedCallsSaySoAndKeepNoStaleAnswer() throws Exception {
		String mobile = signIn(RuntimeEnvironment.getApplication(), "Gil", "pw7");
		SoapObject request = new SoapObject(NS, "checkLoginDetails");
		request.addProperty("mobileNumber", mobile);
		WebService webService = new WebService();
		// A first call succeeds, which shows the service was up before down().
		assertNotNull(webService.soap(request, USERS, NS + "checkLoginDetails"));
		VerifyPassword verify = Robolectric.buildActivity(VerifyPassword.class).setup().get();
		type(verify, R.id.edtpassword, "pw7");
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		register(register, "1234", "pw8", "pw8");
		// Both screens were filled while the service was up, so each of the four taps below
		// reaches its request and must show the generic error.
		down();
		assertNull(webService.soap(request, USERS, NS + "checkLoginDetails"));
		for (Runnable tap : new Runnable[] { () -> click(verify, R.id.btnverifypassword),
				() -> click(verify, R.id.txtresetpassword), () -> click(register, R.id.btncreateaccount),
				() -> click(register, R.id.btnresendpassword) }) {
			tap.run();
			assertEquals("Error!! Please try again", alert());
			ok();
		}
		up();
		// The failed calls leave the stored password unchanged and start no activity.
		assertEquals("pw7", prefs().getString("password", ""));
		assertNull(shadowOf(verify).getNextStartedActivity());
	}

	/** A number that has been sent a code but not verified, stored in langPrefs as Register reads it. */
	static String unverified() {
		String mobile = newNumber();
		// The call's answer is ignored; it is made only so the service sends this number a code.
		call(USERS, "doesAccountExist", "mobileNumber", mobile, "companyID", PAIR_ID, "companyPass", PAIR_PASS);
		// These are the keys Register reads for the number and the company pair.
		prefs().edit().putString("mobileNumber", mobile).putString("companyID", PAIR_ID)
				.putString("companyPass", PAIR_PASS).commit();
		return mobile;
	}

	/** Fills Register's fields. */
	static void register(Register r, String code, String password, String confirm) {
		type(r, R.id.edtsecuritycode, code);
		type(r, R.id.edtenternameregister, "Ann");
		type(r, R.id.edtenterpasswordregister, password);
		type(r, R.id.edtconfirmpasswordregister, confirm);
	}

	/** The n-th SMS code sent to this number, once the service has printed it. */
	static String sms(String mobile, int n) throws Exception {
		waitFor(() -> {
			// The service prints each code it sends as an "SMS to <number>:" line, so counting
			// those lines tells how many codes have gone out. The list is read under its own lock.
			synchronized (console) {
				return console.stream().filter(l -> l.contains("SMS to " + mobile + ":")).count() >= n;
			}
		});
		return code(mobile);
	}

	static String login(String mobile, String password) {
		SoapObject r = call(USERS, "checkLoginDetails", "mobileNumber", mobile, "password", password, "companyID", PAIR_ID,
				"companyPass", PAIR_PASS);
		// The answer is nested. checkLoginDetailsResult holds a Result child, and the tests
		// compare its text with "0", "1" and "2".
		return ((SoapObject) r.getProperty("checkLoginDetailsResult")).getPropertyAsString("Result");
	}

	static SharedPreferences prefs() {
		// This is the same store name and mode the activities use, so what the tests write here is
		// what the screens read.
		return RuntimeEnvironment.getApplication().getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
	}
}
