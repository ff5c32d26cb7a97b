// Stand-in for Google Play services' BitmapDescriptorFactory: written for this app; only the members the app calls.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
