// Stand-in for the Google Maps v1 add-on's OverlayItem: an empty class, since the app only declares a field of it.
package com.google.android.maps;

public class OverlayItem {
}
