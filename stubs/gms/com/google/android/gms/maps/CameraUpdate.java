/*
 * Stand-in for Google Play services maps (com.google.android.gms), a map renderer plus the Play
 * services app, neither of which can run here. A plain own replacement of only the members that
 * LocalEvents calls: it keeps markers, listeners and the camera, and draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A move of the camera: here always to a whole position. */
public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
