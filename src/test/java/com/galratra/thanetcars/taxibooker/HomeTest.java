/*
 * Tests the home screen: it greets the stored username, clears the logout flag when it opens, and
 * starts one screen for each of its three buttons. On logout it sets the flag, finishes, and
 * starts MainActivity. Splash is built after each of these states to show that it goes to the home
 * screen while logged in and to MainActivity after logout.
 */
package com.galratra.thanetcars.taxibooker;

import static com.galratra.thanetcars.taxibooker.Service.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen greets, opens the three screens, and logs out; Splash follows it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Test
	public void homeOpensEachScreenAndLogsOut() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
		prefs.edit().putString("username", "Dee").putBoolean("logout", true).commit();
		LoginPage home = Robolectric.buildActivity(LoginPage.class).setup().get();
		assertEquals("WELCOME Dee", text(home, R.id.txtwelcomeloginpage));
		// Opening the home screen resets logout to false, which is why Splash forwards to
		// LoginPage below.
		assertFalse(prefs.getBoolean("logout", true));
		int[] buttons = { R.id.btnbookacarloginpage, R.id.btnmybookingsloginpage, R.id.btnpersonalinfologinpage };
		Class<?>[] screens = { BookaCar.class, MyBookings.class, PersonolInfo.class };
		// Reading the next started activity also removes it, so each click's intent is read on its
		// own.
		for (int i = 0; i < 3; i++) {
			click(home, buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		next(Robolectric.buildActivity(Splash.class).setup().get(), LoginPage.class);

		click(home, R.id.btnlogoutloginpage);
		assertTrue(prefs.getBoolean("logout", false));
		assertTrue(home.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		next(Robolectric.buildActivity(Splash.class).setup().get(), MainActivity.class);
	}
}
