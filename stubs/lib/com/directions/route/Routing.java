// Stand-in for the directions library's Routing: a small working replacement written for this app (no directions server: the route is a straight line); only the members the app calls.
package com.directions.route;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

public class Routing {
	public enum TravelMode {
		DRIVING
	}

	private static final int STEPS = 4;

	private final List<RoutingListener> listeners = new ArrayList<RoutingListener>();

	public Routing(TravelMode travelMode) {
	}

	public void registerListener(RoutingListener listener) {
		listeners.add(listener);
	}

	/** Runs at once: onRoutingStart, then onRoutingSuccess with a straight line, or onRoutingFailure. */
	public void execute(LatLng start, LatLng end) {
		for (RoutingListener listener : listeners) {
			listener.onRoutingStart();
		}
		if (!usable(start) || !usable(end)) {
			for (RoutingListener listener : listeners) {
				listener.onRoutingFailure();
			}
			return;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (int i = 0; i <= STEPS; i++) {
			double f = (double) i / STEPS;
			points.add(new LatLng(start.latitude + f * (end.latitude - start.latitude),
					start.longitude + f * (end.longitude - start.longitude)));
		}
		for (RoutingListener listener : listeners) {
			listener.onRoutingSuccess(new PolylineOptions().addAll(points), new Route(points));
		}
	}

	private static boolean usable(LatLng p) {
		return p != null && !Double.isNaN(p.latitude) && !Double.isInfinite(p.latitude)
				&& !Double.isNaN(p.longitude) && !Double.isInfinite(p.longitude);
	}
}
