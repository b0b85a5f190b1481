/*
 * Pairs a map coordinate with its address text, both set once in the constructor with no setters;
 * MyApplication keeps these as its location history entries.
 */
package com.zalreren.localevents.Application;

import com.google.android.gms.maps.model.LatLng;

public class LocationHistory {
    private LatLng latLng = null;
    private String address;

    public LocationHistory(LatLng aLatLng, String aAddress) {
        this.latLng = aLatLng;
        this.address = aAddress;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }
}
