/*
 * The host's part of a run (the phone's geocoder, beside Device): every android.location.Geocoder of the run
 * answers a reverse geocode from the stand-in server's gazetteer, the nearest address of data.xml, as the
 * stand-in's Google geocode path does. Registered as a shadow in robolectric.properties.
 */
package com.zalreren.localevents;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;

import localevents.stub.StubServer;

@Implements(Geocoder.class)
public class GazetteerGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		StubServer.startOnce();
		List<Address> found = new ArrayList<>();
		Element a;
		Address address = new Address(Locale.getDefault());
		try {
			a = (Element) Device.call("nearestAddress", new Class<?>[] {double.class, double.class}, latitude, longitude);
			if (a == null) return found;
			address.setAddressLine(0, (String) Device.call("formatted", new Class<?>[] {Element.class}, a));
		} catch (Exception e) {
			throw new IOException(e);
		}
		address.setSubThoroughfare(a.getAttribute("number"));
		address.setThoroughfare(a.getAttribute("route"));
		address.setSubLocality(a.getAttribute("neighborhood"));
		address.setLocality(a.getAttribute("locality"));
		address.setAdminArea(a.getAttribute("admin1"));
		address.setPostalCode(a.getAttribute("postal"));
		address.setCountryName(a.getAttribute("country"));
		address.setCountryCode(a.getAttribute("countryCode"));
		address.setLatitude(Double.parseDouble(a.getAttribute("lat")));
		address.setLongitude(Double.parseDouble(a.getAttribute("lng")));
		found.add(address);
		return found;
	}
}
