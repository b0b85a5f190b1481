/*
 * Builds a LocationInfo from one of three inputs: the device's last known position, given
 * coordinates, or an address string. It then reverse-geocodes the coordinates with the platform
 * Geocoder to fill the address, country, city and street fields. Each constructor sets coordinates
 * first, then calls setLocalPosition to produce the LatLng, then setAddress, which reads that
 * LatLng. Only the constructor that takes just an activity copies its result into the
 * application-wide LocationInfo. Provider and geocoder exceptions are caught and ignored, leaving
 * the affected fields at their previous values.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.errors.ErrorFactory;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

//////////////////////////////////////////////////
//
// This class takes care of location feature
// on the android platform
/////////////////////////////////////////////////
public class LocationFinder {
	
	
	private  Activity activity;
	private  boolean isGPSEnabled; 
	private  boolean isNetworkEnabled; 
    private  Location mCurrentLocation;
	private LocationInfo locationInfo;
	private Geocoder geocoder;


	/**
	 * Uses the device position. With a null activity it returns with an empty LocationInfo. When
	 * no last known location is found, it reports the location-lost error through ErrorFactory and
	 * returns before reverse geocoding, so the application's shared LocationInfo keeps its old
	 * contents. The application object must be a MyApplication, or the cast throws.
	 */
	public LocationFinder(Activity activity){
		this.activity = activity;
		locationInfo = new LocationInfo();
		if(activity == null)
			return;

		MyApplication appSession = (MyApplication)activity.getApplication();


		locationInfo.setLatLng(setLocalPosition());

		if(locationInfo.getLatLng() == null){
			ErrorFactory.fetchError(activity,Helper.ErrorCodes.ZALREREN_ERROR_LOCATION_LOST.toString());

			return;
		}

		setAddress();

		locationInfo.copyTo(appSession.getLocationInfo());
	}
	/**
	 * Starts from the given coordinates. A null activity leaves an empty LocationInfo and skips
	 * geocoding. The result is not copied into the application's LocationInfo.
	 */
	public  LocationFinder(Activity activity, double latitude,double longitude){
	
		this.activity = activity;
		locationInfo = new LocationInfo();
		if(activity == null)
			return;
		
		locationInfo.setLatitude( latitude );
		locationInfo.setLongitude (longitude);
		locationInfo.setLatLng (setLocalPosition());
		
		setAddress();
	}
	
	
	/**
	 * Returns true only when forward geocoding finds at least one match; an IOException from the
	 * lookup counts as invalid rather than propagating.
	 */
	public static Boolean IsValidAddress(Activity activity, String address){		
		
		final  Geocoder geocoder= new Geocoder(activity.getApplicationContext());
        List<Address> searchLocation = null;
        Boolean b;
        try {
        	searchLocation = geocoder.getFromLocationName(address, 1);
        	b = searchLocation != null && searchLocation.size() > 0 ? true :false;
		} catch (IOException e) {
			
			b = false;
		}
		
		return b;
		
	}
	
	/**
	 * Geocodes the address forward and keeps the first match. When there is none, or the lookup
	 * threw IOException, the coordinates become 0,0 and the info is marked as not local. The
	 * address is cleared before reverse geocoding, so a failed lookup leaves it empty. The
	 * activity must be non-null here, because it is used at once to build the Geocoder.
	 */
	public LocationFinder(Activity activity,String address){
		this.activity = activity;
		locationInfo = new LocationInfo();
		geocoder= new Geocoder(activity.getApplicationContext());
        List<Address> searchLocation = null;
        try {
        	searchLocation = geocoder.getFromLocationName(address, 1);
		} catch (IOException e) {
		}
        
        if (searchLocation != null && searchLocation.size() > 0) {
        	locationInfo.setLatitude(searchLocation.get(0).getLatitude());
        	locationInfo.setLongitude(searchLocation.get(0).getLongitude());
        }
        else{
        	locationInfo.setLatitude(0);
        	locationInfo.setLongitude(0);
        	locationInfo.setAsLocal(false);
        }
        locationInfo.setAddress("");



		locationInfo.setLatLng (setLocalPosition());
        
        setAddress();
        
        
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}
	
	public void setLocationInfo( LocationInfo locationInfo)
	{
		this.locationInfo = locationInfo;
	}
	
	 //*****************
	 // Find location using GPS or Newtork
	 //*****************************
	 private LatLng setLocalPosition() {

		 // Returns the stored coordinates as a LatLng when LocationInfo already has one; otherwise
		 // it asks LocationManager for a last known fix. With the network provider on, it tries
		 // network, then GPS, then passive; with only GPS on, it tries GPS, then passive; with
		 // neither, it returns null. Exceptions, such as a SecurityException when location
		 // permission is missing, are ignored and count as no fix.
		 if(locationInfo.getLatLng() == null) {
			 LocationManager mLocationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

			 isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			 isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);


			 if (isNetworkEnabled) {

				 try {

					 mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					 if (mCurrentLocation == null) {
						 mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					 }


					 if (mCurrentLocation == null) {
						 mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					 }


				 } catch (Exception e) {

				 }

			 } else if (isGPSEnabled) {

				 if (mLocationManager != null) {
					 try {
					 mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					 if (mCurrentLocation == null) {
						 mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					 }
					 } catch (Exception e) {
					 }
				 }

			 } //end if isGPSEnabled

			 if (mCurrentLocation == null) {
				 return null;
			 } else {
				 locationInfo.setLatitude(mCurrentLocation.getLatitude());
				 locationInfo.setLongitude(mCurrentLocation.getLongitude());
			 }
		 }

		 return new LatLng(locationInfo.getLatitude(),locationInfo.getLongitude());
	 }
	 //*****************
	 // END Find location using GPS
	 //*********************
	 
	 //*****************
	 // Set the address of the user using the Geocoder
	 //*********************
	 private void setAddress() {
			
			
			 
			  // Reverse-geocodes the stored latitude and longitude and keeps one result. Address
			  // lines are joined with newlines and no trailing newline, so the lines "12 Main St"
			  // and "Springfield" give "12 Main St\nSpringfield". An empty result list makes
			  // get(0) throw, which the catch absorbs, leaving every address field unchanged.
			  geocoder = new Geocoder(activity.getApplicationContext(), Locale.getDefault());
			  
			 LatLng latLng = locationInfo.getLatLng();
			 
			 
			 
		        try {
		        	if (latLng != null) {
		        		
		        	    List<Address> addresses = geocoder.getFromLocation(locationInfo.getLatitude(),locationInfo.getLongitude(), 1);
		        	    
		        	    StringBuilder  strReturnedAddress = new StringBuilder();
		        	    
		        	    if(addresses != null) {
		        	        Address returnedAddress = addresses.get(0);
		        	      
		        	    	 for(int i=0; i<= returnedAddress.getMaxAddressLineIndex();i++) {
		        	        	strReturnedAddress.append(returnedAddress.getAddressLine(i));
		        	        	
		        	        	if(i!=returnedAddress.getMaxAddressLineIndex()){
		        	        		strReturnedAddress.append("\n");
		        	        	}
		        	         }
		        	    	 locationInfo.setCountry(returnedAddress.getCountryName());
		        	    	 locationInfo.setCountryCode(returnedAddress.getCountryCode());
		        	    	 locationInfo.setProvince(returnedAddress.getAdminArea());
		        	    	 locationInfo.setCity(returnedAddress.getLocality());
							 locationInfo.setSubLocality(returnedAddress.getSubLocality());
		        	    	 locationInfo.setZipCode(returnedAddress.getPostalCode());
		        	    	 locationInfo.setAddress( strReturnedAddress.toString() );

							locationInfo.setFeatureName(returnedAddress.getFeatureName());
							locationInfo.setPremises(returnedAddress.getPremises());
							locationInfo.setSubAdminArea(returnedAddress.getSubAdminArea());
							locationInfo.setSubThoroughfare(returnedAddress.getSubThoroughfare());
							locationInfo.setThoroughfare(returnedAddress.getThoroughfare());
		        	      }
		        	    
		        	    }
		            }catch (Exception e) {
		                
		            }
	}
	 
	
	 /**
	  * Moves to new coordinates but rebuilds only the address text; country, city and the other
	  * parts keep their earlier values. Unlike setAddress, it adds a newline after every line, so
	  * two lines give "12 Main St\nSpringfield\n".
	  */
	 public void setNewPosition (double latitude, double longitude){
		 
		 locationInfo.setLatitude(latitude) ;
		 locationInfo.setLongitude(longitude);
		 locationInfo.setLatLng (new LatLng(latitude,longitude));
		 
		 try {
				  geocoder = new Geocoder(activity.getApplicationContext(), Locale.getDefault());
				     
				  List<Address> addresses = geocoder.getFromLocation(latitude,longitude, 1);
        	    
	        	    StringBuilder  strReturnedAddress = new StringBuilder();
	        	    
	        	    
	        	    if(addresses != null) {
	        	    	Address returnedAddress = addresses.get(0);
	        	    	for(int i=0; i<= returnedAddress.getMaxAddressLineIndex();i++) {
	        	                strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
	        	            }
	        	    	locationInfo.setAddress( strReturnedAddress.toString() );
	        	            
	        	    }
	        	    
	            }
			 catch (Exception e) {
	            
	        }
		 
	 }
	 //*****************
	 // END Set the address of the user using the Geocoder
	 //*********************

	}
