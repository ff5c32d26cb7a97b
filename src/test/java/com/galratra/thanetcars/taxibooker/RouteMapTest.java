/*
 * Tests the RouteMap screen against a running booking service. open() signs in, books a job, sets
 * its status and driver position through the operator endpoint, then launches the screen for that
 * jobID and waits for it to draw. drawn() checks the route and markers, and each test then checks
 * status-specific details: camera bounds and the arrival message, a redraw after a refresh or
 * resume, and a refresh that fails.
 */
package com.galratra.thanetcars.taxibooker;

import static com.galratra.thanetcars.taxibooker.Service.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Following the driver on the map by status (ORT, STP, POB), its report and refresh. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {
	// Margate (pickup), Ramsgate harbour (destination), a driver near Broadstairs
	static final double[] PICKUP = { 51.3813, 1.3862 }, DEST = { 51.3285, 1.4195 }, DRIVER = { 51.36, 1.44 };

	/**
	 * Set by open() and read by every assertion in the test that called it.
	 */
	String mobile, job;
	ActivityController<RouteMap> c;
	RouteMap map;
	GoogleMap google;

	void open(String status) throws Exception {
		mobile = signIn(RuntimeEnvironment.getApplication(), "Fay", "pw");
		job = book(mobile, "pw", "1 High Street, Margate", "Ramsgate harbour");
		operator(job, status, "" + DRIVER[0], "" + DRIVER[1]);
		c = Robolectric.buildActivity(RouteMap.class, new Intent().putExtra("jobID", job)).setup();
		map = c.get();
		google = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Drawing happens only after the screen's service call returns on another thread, so the
		// test waits here for all three markers.
		waitFor(() -> google.markers.size() == 3);
	}

	static void at(double[] p, LatLng l) {
		assertEquals(p[0], l.latitude, 1e-9);
		assertEquals(p[1], l.longitude, 1e-9);
	}

	/** Checks the one green route from the driver to `to`, and the driver, client and flag markers. */
	void drawn(double[] to, double[] client, double[] flag) {
		assertEquals(1, google.polylines.size());
		assertEquals(Color.GREEN, google.polylines.get(0).getColor());
		List<LatLng> route = google.polylines.get(0).getPoints();
		at(DRIVER, route.get(0));
		at(to, route.get(route.size() - 1));
		// Markers are matched by icon resource, not list position, so their order doesn't matter;
		// findFirst().get() throws when an icon is missing.
		int[] icons = { R.drawable.driver, R.drawable.client, R.drawable.checkered_flag1 };
		double[][] where = { DRIVER, client, flag };
		for (int i = 0; i < 3; i++) {
			int icon = icons[i];
			at(where[i], google.markers.stream().filter(m -> m.getIcon().resourceId == icon).findFirst().get().getPosition());
		}
	}

	@Test
	public void showsDriverOnTheWayAndReportsIt() throws Exception {
		open("ORT");
		assertEquals("1 High Street, Margate", text(map, R.id.pickupmap));
		drawn(PICKUP, PICKUP, DEST);
		// The bounds hold all three points: the lowest latitude is the destination's 51.3285, and
		// the lowest longitude is the pickup's 1.3862.
		at(new double[] { DEST[0], PICKUP[1] }, google.cameraBounds.southwest);
		// The highest latitude is the pickup's 51.3813, and the highest longitude is the driver's
		// 1.44.
		at(new double[] { PICKUP[0], DRIVER[1] }, google.cameraBounds.northeast);
		String shown = "Driver map shown for job " + job + " to " + mobile + ", minsAway ";
		String[] mins = new String[1];
		// The reader thread appends to console while this loop scans it, hence the lock. forEach
		// keeps the last matching line's suffix, which is the minutes figure.
		waitFor(() -> {
			synchronized (console) {
				console.stream().filter(l -> l.startsWith(shown)).forEach(l -> mins[0] = l.substring(shown.length()));
			}
			return mins[0] != null;
		});
		assertTrue(mins[0].matches("\\d+"));
		assertEquals("Your driver is on the way and will be with you in approximately " + mins[0] + " minutes",
				text(map, R.id.txtyourdriver));
	}

	@Test
	public void refreshRedrawsAfterPickup() throws Exception {
		open("STP");
		drawn(PICKUP, PICKUP, DEST);
		// With the passenger on board, the route's end moves from the pickup to the destination,
		// while both markers stay where they were.
		operator(job, "POB", "" + DRIVER[0], "" + DRIVER[1]);
		click(map, R.id.btnrefreshmap);
		waitFor(() -> google.markers.size() == 3);
		drawn(DEST, PICKUP, DEST);
		synchronized (console) {
			// The prefix ends in a space so that job 12 does not also match a line for job 123.
			assertFalse(console.stream().anyMatch(l -> l.startsWith("Driver map shown for job " + job + " ")));
		}

		// Back on the screen (after a call, say), the map is drawn again in place of the old drawing.
		MarkerOptions first = google.markers.get(0);
		c.pause().resume();
		// MarkerOptions has no equals, so contains() compares identity. The old marker being
		// absent shows the map was cleared and redrawn, not appended to.
		waitFor(() -> google.markers.size() == 3 && !google.markers.contains(first));
		drawn(DEST, PICKUP, DEST);
	}

	@Test
	public void aRefreshThatFailsClosesItsDialogAndDrawsNothing() throws Exception {
		open("STP");
		TextView pickup = map.findViewById(R.id.pickupmap);
		// Emptying the field lets the wait below detect the moment the refresh has finished and
		// written it again.
		pickup.setText("");
		down();
		click(map, R.id.btnrefreshmap);
		waitFor(() -> pickup.getText().length() > 0);
		up();
		assertFalse(dialog().isShowing());
		// The three markers from open() are gone, so the failed refresh cleared the map without
		// drawing anything new.
		assertEquals(0, google.markers.size());
		assertEquals(0, google.polylines.size());
	}
}
