/*
 * Drives the booking screens under Robolectric against the booking service, from the payment
 * choice through the booking-details screen to the quote screen and confirmation. Each test sets
 * preferences or signs in a number, builds an activity, types and clicks through it, then checks
 * the next started activity, dialogs, toasts and the service's own answers. The private helpers at
 * the end build each screen with the extras it expects, query the service with the shared company
 * credentials, and flatten view trees into '|'-joined text so a whole screen can be checked in one
 * assertion.
 */
package com.galratra.thanetcars.taxibooker;

import static com.galratra.thanetcars.taxibooker.Service.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** Pay by account or cash, now or later, booking details with drop areas, quote and confirm. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * Every offline case must show this toast; offline() compares against it and then clears the
	 * toast record, so a later check cannot pass on an earlier toast.
	 */
	static final String OFFLINE = "Failed to connect to internet. Check internet connection!";
	final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		start();
		// AddBookingInfo.dropaddress is static, so without this reset drop areas added in one
		// test, such as the two in the account test, would carry into the next.
		AddBookingInfo.dropaddress = new ArrayList<>();
	}

	@Test
	public void payingChoiceOpensNowOrLater() throws Exception {
		// The accounts listed for this number under these company credentials become buttons in
		// linearbtncenter; the test expects two.
		prefs().edit().putString("mobileNumber", "07700900001").putString("companyID", PAIR_ID)
				.putString("companyPass", PAIR_PASS).commit();
		BookaCar car = Robolectric.buildActivity(BookaCar.class).setup().get();
		// The account buttons arrive asynchronously, so they are awaited before the labels are
		// read.
		waitFor(() -> ((ViewGroup) car.findViewById(R.id.linearbtncenter)).getChildCount() > 0);
		assertEquals("Account 4711|Account 4712|", texts(car.findViewById(R.id.linearbtncenter)));
		click(car, R.id.btncashbookacar);
		BookaCarCash cash = next(car, BookaCarCash.class);
		assertEquals("BOOK A CAR - CASH", text(cash, R.id.txtselectpaymentmode));
		click(cash, R.id.btninfuturebookacar);
		// extras() reads ridetype|accounttype|class; cash is account type 0, and the in-future
		// button gives ridetype future.
		assertEquals("future|0|BookaCarCash", extras(next(cash, AddBookingInfo.class)));

		// A freshly made number has no accounts, so BookaCar goes straight to the cash screen and
		// finishes itself.
		prefs().edit().putString("mobileNumber", newNumber()).commit();
		BookaCar none = Robolectric.buildActivity(BookaCar.class).setup().get();
		assertEquals("BOOK A CAR - CASH", text(next(none, BookaCarCash.class), R.id.txtselectpaymentmode));
		assertTrue(none.isFinishing());
	}

	@Test
	public void accountBookingWithTwoDropAreasIsQuotedConfirmedAndListed() throws Exception {
		prefs().edit().putString("mobileNumber", "07700900001").putString("companyID", PAIR_ID)
				.putString("companyPass", PAIR_PASS).commit();
		BookaCar car = Robolectric.buildActivity(BookaCar.class).setup().get();
		waitFor(() -> ((ViewGroup) car.findViewById(R.id.linearbtncenter)).getChildCount() > 0);
		// 07700900001's accounts are listed; the booking is then made by a signed-in number.
		String mobile = signIn(ctx, "Dan", "pw");
		// The button is chosen by its label, not by its position, so the order in which accounts
		// are listed does not matter.
		views(car.findViewById(R.id.linearbtncenter)).stream().filter(b -> b.getText().toString().equals("Account 4711"))
				.findFirst().get().performClick();
		BookaCarCash cash = next(car, BookaCarCash.class);
		assertEquals("BOOK A CAR - Account 4711", text(cash, R.id.txtselectpaymentmode));
		click(cash, R.id.btncashbookacar);
		AddBookingInfo add = next(cash, AddBookingInfo.class);
		// An account button passes the account number as accounttype, here 4711 instead of the 0
		// used for cash.
		assertEquals("asap|4711|BookaCarCash", extras(add));
		assertEquals("BOOKING DETAILS - Account 4711 - ASAP", text(add, R.id.txtbookingtypeaddbooking));
		type(add, R.id.edtpickupaddbooking, "Margate station");
		type(add, R.id.edtdestaddbooking, "Ramsgate");
		// Each add is expected to empty the input field, ready for the next drop area.
		for (String drop : new String[] { "Broadstairs", "Westwood Cross" }) {
			type(add, R.id.edtdropareaaddbooking, drop);
			click(add, R.id.btnadddropaddbooking);
			assertEquals("", text(add, R.id.edtdropareaaddbooking));
		}
		// Drop areas are numbered from 1 in the order they were added.
		assertEquals("Drop Area 1: Broadstairs|Drop Area 2: Westwood Cross|",
				texts(add.findViewById(R.id.linearaddareaaddbooking)));
		click(add, R.id.btngetquoteaddbooking);

		// Passengers 1 and luggage 0 are shown although the test never types them.
		ConfirmBooking c = next(add, ConfirmBooking.class);
		assertEquals("Margate station|Ramsgate|1|0", text(c, R.id.fromconfirmbooking) + "|" + text(c, R.id.toconfirmbooking)
				+ "|" + text(c, R.id.passengersconfirmbooking) + "|" + text(c, R.id.luggageconfirmbooking));
		// The confirm button is only shown once the quote has arrived, so waiting for it means
		// waiting for the quote.
		waitFor(() -> shown(c.findViewById(R.id.btnconfirmbooking)));
		// Asks the service for the same quote, by the uniqueID the screen was opened with, so the
		// screen can be compared with it field by field.
		SoapObject q = (SoapObject) ask(PLACE, "getPriceAndWaitForUniqueID", mobile, "uniqueID",
				c.getIntent().getStringExtra("uniqueID")).getProperty("getPriceAndWaitForUniqueIDResult");
		// The price must have digits, a point and exactly two decimals, e.g. 12.50.
		assertTrue(q.toString(), q.getPropertyAsString("jobDisplayPrice").matches("\\d+\\.\\d\\d"));
		assertEquals(q.getPropertyAsString("waitTime") + " minutes|\ufffd " + q.getPropertyAsString("jobDisplayPrice") + "|"
				+ q.getPropertyAsString("jnryDisplayTime") + " minutes|" + q.getPropertyAsString("jnryDisplayDist") + " UK Miles",
				text(c, R.id.waitingtimeconfirmbooking) + "|" + text(c, R.id.estimatepriceconfirmbooking) + "|"
						+ text(c, R.id.estimateconfirmbooking) + "|" + text(c, R.id.routeconfirmbooking));
		// The confirm screen gives each drop area two texts, a label and the address.
		assertEquals("Drop Area 1|Broadstairs|Drop Area 2|Westwood Cross|", texts(c.findViewById(R.id.linearaddareaconfirm)));

		click(c, R.id.btnconfirmbooking);
		// Waits until the custom dialog is showing and its OK button has been inflated.
		waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btnokcustom) != null);
		assertEquals("Your journey has been booked.\nYou can view, track or cancel the journey in the \"My Bookings\" section"
				+ " of the App.\nIf you wish to talk to us, then call us on 07700900123 or click the phone icon at the top right",
				((TextView) dialog().findViewById(R.id.txtcallforproblem)).getText().toString());
		dialog().findViewById(R.id.btnokcustom).performClick();
		// Runs the work posted by OK before the finishing states are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// OK must close the whole chain of screens, not only the confirm screen.
		for (Activity a : new Activity[] { c, add, cash, car }) {
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		}
		// The placed job must be listed with both vias in order, account 4711 and status AWAIT.
		String list = ask(MANAGE, "showExistingBookings", mobile).toString();
		assertTrue(list, list.matches("(?s).*pickupAddress=Margate station; destAddress=Ramsgate;.*viaAddress=Broadstairs;"
				+ ".*viaAddress=Westwood Cross;.*accountNo=4711; jobStatus=AWAIT;.*"));
	}

	@Test
	public void bookingDetailsNeedPickupDestinationAndTheRightPassword() throws Exception {
		signIn(ctx, "Fay", "pw");
		AddBookingInfo add = details();
		// Pressing add with an empty drop field adds nothing.
		click(add, R.id.btnadddropaddbooking);
		assertEquals("", texts(add.findViewById(R.id.linearaddareaaddbooking)));
		type(add, R.id.edtpickupaddbooking, "Margate");
		click(add, R.id.btngetquoteaddbooking);
		assertEquals("Please enter all Fields", alert());
		ok();
		// A pickup of only a space counts as empty.
		type(add, R.id.edtpickupaddbooking, " ");
		type(add, R.id.edtdestaddbooking, "Ramsgate");
		click(add, R.id.btngetquoteaddbooking);
		assertEquals("Please enter all Fields", alert());
		ok();
		// Neither refusal may open the quote screen.
		assertNull(shadowOf(add).getNextStartedActivity());

		// With a stored password the service rejects, the quote request shows the service's
		// message and opens nothing.
		prefs().edit().putString("password", "wrong").commit();
		add = details();
		type(add, R.id.edtpickupaddbooking, "Margate");
		type(add, R.id.edtdestaddbooking, "Ramsgate");
		click(add, R.id.btngetquoteaddbooking);
		assertEquals("Incorrect password for mobile number (or not yet verified)", alert());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void quoteAndConfirmStatusCodesShowTheirMessages() throws Exception {
		String mobile = signIn(ctx, "Eve", "pw");
		// An unknown uniqueID gives the generic error.
		quoteFails(confirm("999999"), "Error!! Please try again");
		quoteFails(confirm(keep(mobile, "Nowhere Lane")), "Sorry, we are unable to take this booking online. "
				+ "Please call us on 07700900123 or click on the phone icon at the top-right");
		// This kept id is reused below for the wrong password, the double placing and the offline
		// quote.
		String id = keep(mobile, "Ramsgate");
		prefs().edit().putString("password", "wrong").commit();
		quoteFails(confirm(id), "Incorrect password for mobile number (or not yet verified)");

		// Placed meanwhile (e.g. a second tap): Confirm gets -3 and no thank-you.
		prefs().edit().putString("password", "pw").commit();
		ConfirmBooking c = confirm(id);
		waitFor(() -> shown(c.findViewById(R.id.btnconfirmbooking)));
		// Places the job directly through the service, so that the screen's own confirm finds it
		// already placed.
		ask(PLACE, "placeBookingForUniqueID", mobile, "uniqueID", id);
		click(c, R.id.btnconfirmbooking);
		assertEquals("Error!! Please try again", alert());
		// A failed confirm leaves the quote screen open.
		assertFalse(c.isFinishing());
		ok();

		// A lost connection: the quote or the placing says so, and shows no blank quote.
		ConfirmBooking d = confirm(keep(mobile, "Ramsgate"));
		waitFor(() -> shown(d.findViewById(R.id.btnconfirmbooking)));
		down();
		click(d, R.id.btnconfirmbooking);
		assertEquals("Error!! Please try again", alert());
		assertFalse(d.isFinishing());
		ok();
		// Asking for a quote with the service down fails with the generic error and closes the
		// screen like any other failed quote.
		quoteFails(confirm(id), "Error!! Please try again");
		up();
	}

	@Test
	public void withoutConnectionNothingIsAskedOrPlaced() throws Exception {
		String mobile = signIn(ctx, "Gus", "pw");
		String id = keep(mobile, "Ramsgate");
		ConfirmBooking c = confirm(id);
		waitFor(() -> shown(c.findViewById(R.id.btnconfirmbooking)));
		// Clearing the active network and both the Wi-Fi and mobile entries makes the app see no
		// connection at all.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		click(c, R.id.btnconfirmbooking);
		offline();
		// Asks the service directly, outside the app's connection check, whether the booking was
		// placed; the answer must be -3.
		assertEquals("-3", ask(PLACE, "checkBookingPlacedForUniqueID", mobile, "uniqueID", id)
				.getPropertyAsString("checkBookingPlacedForUniqueIDResult"));

		AddBookingInfo add = details();
		type(add, R.id.edtpickupaddbooking, "Margate");
		type(add, R.id.edtdestaddbooking, "Ramsgate");
		click(add, R.id.btngetquoteaddbooking);
		offline();
		assertNull(shadowOf(add).getNextStartedActivity());

		// Merely opening BookaCar offline shows the toast, lists no accounts and starts no other
		// screen.
		BookaCar car = Robolectric.buildActivity(BookaCar.class).setup().get();
		offline();
		assertEquals(0, ((ViewGroup) car.findViewById(R.id.linearbtncenter)).getChildCount());
		assertNull(shadowOf(car).getNextStartedActivity());
	}

	/**
	 * A failed quote shows its message with the confirm button hidden, and pressing OK finishes
	 * the quote screen.
	 */
	private void quoteFails(ConfirmBooking c, String message) throws Exception {
		assertEquals(message, alert());
		assertFalse(shown(c.findViewById(R.id.btnconfirmbooking)));
		ok();
		assertTrue(c.isFinishing());
	}

	private static void offline() {
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	/**
	 * The app keeps all its settings in the private langPrefs file.
	 */
	private SharedPreferences prefs() {
		return ctx.getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
	}

	/** AddBookingInfo as BookaCarCash's ASAP button opens it for cash. */
	private AddBookingInfo details() {
		return Robolectric.buildActivity(AddBookingInfo.class, new Intent(ctx, AddBookingInfo.class).putExtra("ridetype", "asap")
				.putExtra("accounttype", "0").putExtra("class", "BookaCarCash")).setup().get();
	}

	/** ConfirmBooking with the extras AddBookingInfo gives. */
	private ConfirmBooking confirm(String uniqueID) {
		return Robolectric.buildActivity(ConfirmBooking.class, new Intent(ctx, ConfirmBooking.class).putExtra("from", "Margate")
				.putExtra("to", "Ramsgate").putExtra("date", "01/01/2030").putExtra("time", "10:00").putExtra("passenger", "1")
				.putExtra("luggage", "0").putExtra("uniqueID", uniqueID)).setup().get();
	}

	/** The service's uniqueID for booking details kept but not placed. */
	private static String keep(String mobile, String dest) {
		// Every kept job is an ASAP cash job for one passenger with the same pickup and time; only
		// the destination varies, which is how the unpriceable case is produced.
		return ask(PLACE, "addBookingInfo", mobile, "name", "T", "pickupAddress", "Margate", "destAddress", dest,
				"dateTimeJobFor", "01/01/2030 10:00", "isASAP", "1", "passengers", "1", "luggage", "0", "accountNo", "0")
				.getPropertyAsString("addBookingInfoResult");
	}

	/**
	 * Puts the company credentials, the mobile number and the password pw in front of the extra
	 * name/value pairs, so every call made here assumes the number was signed in with pw.
	 */
	private static SoapObject ask(String endpoint, String method, String mobile, String... more) {
		List<String> a = new ArrayList<>(List.of("companyID", PAIR_ID, "companyPass", PAIR_PASS, "mobileNumber", mobile,
				"password", "pw"));
		a.addAll(List.of(more));
		return call(endpoint, method, a.toArray(new String[0]));
	}

	private static String extras(Activity a) {
		Intent i = a.getIntent();
		return i.getStringExtra("ridetype") + "|" + i.getStringExtra("accounttype") + "|" + i.getStringExtra("class");
	}

	private static String texts(View root) {
		StringBuilder s = new StringBuilder();
		views(root).forEach(t -> s.append(t.getText()).append('|'));
		return s.toString();
	}

	/**
	 * Walks the tree depth first: a TextView, buttons included since they extend it, is taken
	 * without looking inside it, a ViewGroup is searched recursively, and any other view is
	 * skipped.
	 */
	private static List<TextView> views(View v) {
		List<TextView> list = new ArrayList<>();
		if (v instanceof TextView t) {
			list.add(t);
		} else if (v instanceof ViewGroup g) {
			for (int i = 0; i < g.getChildCount(); i++) {
				list.addAll(views(g.getChildAt(i)));
			}
		}
		return list;
	}
}
