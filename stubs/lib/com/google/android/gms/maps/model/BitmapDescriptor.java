// Stand-in for Google Play services' BitmapDescriptor: a plain value written for this app; only the members the app calls.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	/** The drawable resource id it was made from. */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
