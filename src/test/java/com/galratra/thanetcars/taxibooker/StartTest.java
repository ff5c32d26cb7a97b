/*
 * Checks where Splash goes after its wait: with no stored preferences it opens MainActivity, and
 * with logout stored as false it opens LoginPage.
 */
package com.galratra.thanetcars.taxibooker;

import static com.galratra.thanetcars.taxibooker.Service.next;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash waits, then opens MainActivity, or LoginPage for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashOpensMainActivityWhenLoggedOut() throws Exception {
		// No preferences are written first, so Splash sees the logged-out default.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertNotNull(next(splash, MainActivity.class));
	}

	@Test
	public void splashOpensHomeWhenSignedIn() throws Exception {
		// Written before the activity is built, because Splash reads this flag during setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("langPrefs", Context.MODE_PRIVATE).edit()
				.putBoolean("logout", false).commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertNotNull(next(splash, LoginPage.class));
	}
}
