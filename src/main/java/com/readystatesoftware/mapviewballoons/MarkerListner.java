/*
 * Callback interface that is notified with the index of a tapped marker.
 */
package com.readystatesoftware.mapviewballoons;

public interface MarkerListner {
	public void onMarkerTap(int index);

}
