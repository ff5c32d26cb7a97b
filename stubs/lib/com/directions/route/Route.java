// Stand-in for the directions library's Route: a small replacement written for this app; it holds the route's points.
package com.directions.route;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;

public class Route {
	final List<LatLng> points;

	Route(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}
}
