// Stand-in for the directions library's RoutingListener: written for this app; only the members the app calls.
package com.directions.route;

import com.google.android.gms.maps.model.PolylineOptions;

public interface RoutingListener {
	void onRoutingFailure();

	void onRoutingStart();

	void onRoutingSuccess(PolylineOptions polyOptions, Route route);
}
