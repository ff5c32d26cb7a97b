// Stand-in for Google Play services' GoogleMap: draws nothing, keeps what it is given for tests to read; only the members the app calls.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public int mapType = MAP_TYPE_NORMAL;
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	/** The bounds of the last animateCamera call, or null. */
	public LatLngBounds cameraBounds;

	public void setMapType(int type) {
		mapType = type;
	}

	/** Removes the polylines and markers. */
	public void clear() {
		polylines.clear();
		markers.clear();
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void animateCamera(CameraUpdate update) {
		cameraBounds = update.bounds;
	}
}
