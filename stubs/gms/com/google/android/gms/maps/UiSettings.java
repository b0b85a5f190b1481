/*
 * Stand-in for Google Play services maps (com.google.android.gms), a map renderer plus the Play
 * services app, neither of which can run here. A plain own replacement of only the members that
 * LocalEvents calls: it keeps markers, listeners and the camera, and draws no map.
 */
package com.google.android.gms.maps;

/** The map's control settings, kept but not drawn. */
public final class UiSettings {

	boolean zoomControlsEnabled = true;
	boolean zoomGesturesEnabled = true;
	boolean myLocationButtonEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
