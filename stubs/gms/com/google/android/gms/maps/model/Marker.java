/*
 * Stand-in for Google Play services maps (com.google.android.gms), a map renderer plus the Play
 * services app, neither of which can run here. A plain own replacement of only the members that
 * LocalEvents calls: it keeps markers, listeners and the camera, and draws no map.
 */
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/** A marker on a GoogleMap; the map shows its info window. */
public final class Marker {

	private final String title;
	private final Consumer<Marker> infoWindowShower;

	public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
		this.title = options.getTitle();
		this.infoWindowShower = infoWindowShower;
	}

	public void showInfoWindow() {
		infoWindowShower.accept(this);
	}

	public String getTitle() {
		return title;
	}
}
