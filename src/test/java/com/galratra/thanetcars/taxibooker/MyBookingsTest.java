/*
 * Drives the My Bookings list under Robolectric against the booking service. Jobs are booked for a
 * signed-in number and moved between statuses by an operator call, and the list is reloaded by its
 * button, by pull-to-refresh, or by pausing and resuming the screen. A reload counts as done when
 * my.effecient becomes a different object, so every action that reloads is wrapped in load(). Rows
 * are read as the '|'-joined texts of their visible views and compared with the ROW-based
 * constants.
 */
package com.galratra.thanetcars.taxibooker;

import static com.galratra.thanetcars.taxibooker.Service.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pulltorefreshlibrary.PullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** My bookings (rows by status; reload by button, pull, resume), cancel, FastTrack, repeat, drop areas. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {
	/**
	 * ROW is the prefix every row made by job() is expected to show; the status text and the
	 * buttons on offer follow it.
	 */
	static final String ROW = "Margate|Ramsgate|01/01/2030|10:00|", PENDING = ROW + "Pending|Cash|Cancel Booking|",
			ORT = ROW + "Driver is 4 minutes away|Cash|", CANCELLED = ROW + "Cancelled|Cash|Re-book this ride|";
	Context ctx = RuntimeEnvironment.getApplication();
	String mob;
	/**
	 * The controller is kept so tests can pause and resume the screen.
	 */
	ActivityController<MyBookings> c;
	MyBookings my;
	PullToRefreshListView list;

	@Before
	public void setUp() throws Exception {
		mob = signIn(ctx, "Ann", "pw");
	}

	String job(String... vias) throws Exception {
		return book(mob, "pw", "Margate", "Ramsgate", vias);
	}

	/** Sets the status, with the driver at Westbrook (4 minutes from Margate). */
	static void set(String job, String status) throws Exception {
		operator(job, status, "51.3833", "1.3604");
	}

	void open() throws Exception {
		c = Robolectric.buildActivity(MyBookings.class).setup();
		my = c.get();
		list = my.findViewById(R.id.listmybookings);
		// The first load is done once effecient is set.
		waitFor(() -> my.effecient != null);
	}

	/** Runs the action and waits for the list to be loaded again. */
	void load(Runnable action) throws Exception {
		// The comparison is by identity, so a reload must replace the object, not only change its
		// contents.
		Object before = my.effecient;
		action.run();
		waitFor(() -> my.effecient != before);
	}

	View row(int position) {
		// A list only creates its rows after layout, so it is measured and laid out first; 800 by
		// 4000 pixels fits every row these tests make, and row(5) being null shows only four
		// exist.
		list.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts a person sees in a view, each followed by "|". */
	static String seen(View v) {
		// Hidden views and their children add nothing, so buttons a row does not offer never
		// appear in its text.
		if (!shown(v))
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += seen(((ViewGroup) v).getChildAt(i));
		return s;
	}

	String seen(int position) {
		return seen(row(position));
	}

	void tap(int position, int id) {
		row(position).findViewById(id).performClick();
		// Idles the main looper so any dialog or screen the click posts exists before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void touch(int action, int y) {
		// The event is at x 50 and the given y, with zero times and no meta state.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 50, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Puts a finger on the first row and pulls it down by dy pixels, not releasing it. */
	void drag(int dy) {
		// Example: drag(40) sends DOWN at y 20, then MOVE at 30, 40, 50 and 60.
		for (int y = 0; y <= dy; y += 10)
			touch(y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 20 + y);
	}

	static int height(View header) {
		// measure(0, 0) uses unspecified specs, so a collapsed header measures 0.
		header.measure(0, 0);
		return header.getMeasuredHeight();
	}

	@Test
	public void rowsShowEachStatusAndReloadByButtonAndOnResume() throws Exception {
		open();
		// With no jobs yet, the list is hidden.
		assertFalse(shown(list));
		String cancelled = job(), complete = job(), ort = job();
		set(cancelled, "CANCEL");
		set(complete, "COMPLETE");
		set(ort, "ORT");
		String[] pair = { "companyID", PAIR_ID, "companyPass", PAIR_PASS, "mobileNumber", mob, "password", "pw" };
		// This job has an empty date and account 4711, so its row shows blank date and time fields
		// and the account label.
		String id = call(PLACE, "addBookingInfo", pair[0], pair[1], pair[2], pair[3], pair[4], pair[5], pair[6], pair[7],
				"pickupAddress", "Margate", "destAddress", "Ramsgate", "dateTimeJobFor", "", "isASAP", "1",
				"accountNo", "4711").getPropertyAsString("addBookingInfoResult");
		call(PLACE, "placeBookingForUniqueID", pair[0], pair[1], pair[2], pair[3], pair[4], pair[5], pair[6], pair[7],
				"uniqueID", id);
		load(() -> click(my, R.id.btnrefreshmybooking));
		assertTrue(shown(list));
		// Rows come newest first: the account job made last is row 1, and the first job booked is
		// row 4.
		assertEquals("Margate|Ramsgate|||Pending|By Account (4711)|Cancel Booking|", seen(1));
		assertEquals(ORT, seen(2));
		assertEquals(ROW + "Complete|Cash|Repeat this Booking|", seen(3));
		assertEquals(CANCELLED, seen(4));
		assertNull(row(5));

		set(ort, "COMPLETE");
		// Pausing and resuming alone must reload the list.
		load(() -> c.pause().resume());
		assertEquals(ROW + "Complete|Cash|Repeat this Booking|", seen(2));
	}

	@Test
	public void aPullPastTheHeaderReloadsAndAShortOneDoesNot() throws Exception {
		job();
		String newer = job();
		open();
		// Lays out the list so that the pull header exists before it is looked up.
		row(1);
		TextView state = my.findViewById(R.id.ptr_id_text);
		View header = my.findViewById(R.id.ptr_id_header);
		set(newer, "ORT");
		Object before = list.getAdapter();
		// A 40-pixel pull stays short of the release point: the header opens, but letting go must
		// not reload.
		drag(40);
		assertEquals("Pull to refresh", state.getText().toString());
		assertTrue(height(header) > 0);
		touch(MotionEvent.ACTION_UP, 60);
		assertFalse(dialog().isShowing());
		waitFor(() -> true);
		// The same adapter object after release shows no reload happened, and the row still has
		// the old status.
		assertSame(before, list.getAdapter());
		assertEquals(0, height(header));
		assertEquals(PENDING, seen(1));

		// A 200-pixel pull passes the release point.
		drag(200);
		assertEquals("Release to refresh", state.getText().toString());
		load(() -> {
			touch(MotionEvent.ACTION_UP, 220);
			assertEquals("Loading...", state.getText().toString());
			assertTrue(height(header) > 0);
		});
		assertEquals("Pull to refresh", state.getText().toString());
		assertEquals(0, height(header));
		assertEquals(ORT, seen(1));
		// Row 2 is the older job, so cancelling it leaves the newer ORT row first.
		tap(2, R.id.btncancelmybookings);
		assertEquals("Job cancelled successfully", alert());
		// OK on the success alert starts the reload.
		load(Service::ok);
		assertEquals(ORT, seen(1));
		assertEquals(CANCELLED, seen(2));
	}

	@Test
	public void cancelActsOnItsOwnRowAndRefusesAJobThatMovedOn() throws Exception {
		job();
		String newer = job();
		open();
		// Tapping row 2 must cancel that row's job, not the first one.
		tap(2, R.id.btncancelmybookings);
		assertEquals("Job cancelled successfully", alert());
		load(Service::ok);
		assertEquals(PENDING, seen(1));
		assertEquals(CANCELLED, seen(2));

		set(newer, "ORT");
		tap(1, R.id.btncancelmybookings);
		// A job already at ORT cannot be cancelled; the service's message names the AWAIT status
		// it requires.
		assertEquals("JobID is not valid for mobileNumber or job not at status \ufffdAWAIT\ufffd", alert());
		ok();
		load(() -> {
			// While the lists are filled again, the list shows none of them.
			my.findViewById(R.id.btnrefreshmybooking).performClick();
			assertNull(row(1));
		});
		assertEquals(ORT, seen(1));
	}

	@Test
	public void failedCallsSaySoInsteadOfAnEarlierSuccess() throws Exception {
		// With FastTrack on offer, pending rows also get a FastTrack button.
		ctx.getSharedPreferences("langPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFastTrack", true).commit();
		job();
		job();
		job();
		open();
		tap(1, R.id.btncancelmybookings);
		assertEquals("Job cancelled successfully", alert());
		load(Service::ok);
		// FastTrack asks first; OK sends the upgrade.
		tap(2, R.id.btnfasttrackmybookings);
		ok();
		assertEquals("Job Upgraded successfully", alert());
		load(Service::ok);
		// With the service down, each action on row 3 must show the error rather than the earlier
		// success message.
		down();
		for (int button : new int[] { R.id.btncancelmybookings, R.id.btnfasttrackmybookings }) {
			tap(3, button);
			if (button == R.id.btnfasttrackmybookings)
				ok();
			assertEquals("Error!! Please try again", alert());
			ok();
		}
		click(my, R.id.btnrefreshmybooking);
		assertEquals("Error!! Please try again", alert());
		up();
	}

	@Test
	public void fastTrackShowsOnPendingRowsWhenOfferedAndUpgrades() throws Exception {
		set(job(), "ORT");
		job();
		open();
		assertEquals(PENDING, seen(1));
		// The flag takes effect when the screen is opened, so the screen is opened a second time.
		ctx.getSharedPreferences("langPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFastTrack", true).commit();
		open();
		assertEquals(PENDING + "FastTrack|", seen(1));
		assertEquals(ORT, seen(2));
		// Only pending rows get FastTrack, so the ORT row in position 2 shows no such button.
		tap(1, R.id.btnfasttrackmybookings);
		assertTrue(alert().startsWith("FastTrack this Booking? By clicking on OK"));
		ok();
		assertEquals("Job Upgraded successfully", alert());
		load(Service::ok);
		assertEquals(PENDING + "FastTracked|", seen(1));
	}

	@Test
	public void repeatAndRebookOpenTheBookingFilledIn() throws Exception {
		set(job("Westgate-on-Sea", "Minster"), "COMPLETE");
		set(book(mob, "pw", "Broadstairs", "Manston"), "CANCEL");
		open();
		// Row 2 is the completed job with two vias, booked first.
		tap(2, R.id.btnrepeatmybookings);
		AddBookingInfo add = next(my, AddBookingInfo.class);
		assertEquals("Margate", text(add, R.id.edtpickupaddbooking));
		assertEquals("Ramsgate", text(add, R.id.edtdestaddbooking));
		// Repeat fills the static drop list with the row's vias, in order.
		assertEquals(List.of("Westgate-on-Sea", "Minster"), AddBookingInfo.dropaddress);
		assertEquals("Drop Area 1: Westgate-on-Sea|Drop Area 2: Minster|", seen(add.findViewById(R.id.linearaddareaaddbooking)));
		assertEquals("BOOKING DETAILS - CASH - ASAP", text(add, R.id.txtbookingtypeaddbooking));

		tap(1, R.id.btnrepeatmybookings);
		add = next(my, AddBookingInfo.class);
		assertEquals("Broadstairs", text(add, R.id.edtpickupaddbooking));
		assertEquals("Manston", text(add, R.id.edtdestaddbooking));
		// Re-booking a cancelled job that has no vias leaves the drop list empty.
		assertEquals(List.of(), AddBookingInfo.dropaddress);
	}

	@Test
	public void aRowWithDropAreasOpensThem() throws Exception {
		book(mob, "pw", "Broadstairs", "Manston", "Westgate-on-Sea", "Minster");
		job();
		open();
		// Row 1 has no vias, so its detail opens nothing.
		tap(1, R.id.pendingdriverdetail);
		assertNull(shadowOf(my).getNextStartedActivity());
		tap(2, R.id.pendingdriverdetail);
		MyBookingsViaList via = next(my, MyBookingsViaList.class);
		assertEquals("Broadstairs", text(via, R.id.fromconfirmbooking));
		assertEquals("Manston", text(via, R.id.toconfirmbooking));
		assertEquals("Drop Area 1|Westgate-on-Sea|Drop Area 2|Minster|", seen(via.findViewById(R.id.linearaddareaconfirm)));
		// The via list's button just closes it.
		click(via, R.id.btnconfirmbooking);
		assertTrue(via.isFinishing());
	}

	@Test
	public void withoutConnectionEveryLoadAndCancelShowsTheToast() throws Exception {
		job();
		open();
		Object before = list.getAdapter();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		click(my, R.id.btnrefreshmybooking);
		tap(1, R.id.btncancelmybookings);
		drag(200);
		touch(MotionEvent.ACTION_UP, 220);
		// Offline, neither the refresh nor the pull replaces the adapter.
		assertSame(before, list.getAdapter());
		// Back on the screen, the emptied lists show no rows.
		c.pause().resume();
		waitFor(() -> true);
		// One toast each from the refresh, the cancel, the pull and the resume gives four.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals("Failed to connect to internet. Check internet connection!", ShadowToast.getTextOfLatestToast());
		assertNull(row(1));
	}
}
