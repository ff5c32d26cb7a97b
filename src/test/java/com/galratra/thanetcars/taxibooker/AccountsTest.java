package com.galratra.thanetcars.taxibooker;

import static com.galratra.thanetcars.taxibooker.Service.*;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 to 5: a mobile number checked, registered with its SMS code, and signed in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Before
	public void setUp() throws Exception {
		start();
	}

	@Test
	public void newNumberRegistersWithItsCodeAndSignsIn() throws Exception {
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

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.edtmobilenumber, mobile);
		click(main, R.id.btnverifymobile);
		VerifyPassword verify = next(main, VerifyPassword.class);
		type(verify, R.id.edtpassword, "pw1");
		click(verify, R.id.btnverifypassword);
		next(verify, LoginPage.class);
	}
}
