/*
 * Holds one place's geocoded description: address-part strings, coordinates, a distance, two
 * flags, a boundary polygon of LatLng points and a list of boundary places that are themselves
 * LocationInfo objects. Every String field starts empty, and every String setter turns null into
 * an empty string, so getters can be chained with replace and trim without null checks. copyTo
 * pushes all state onto another instance through its setters, and setBoundariesLocationInfo copies
 * each boundary place through copyTo in turn. getHighLevelAddress, getAddressSingleLine and
 * getLatLng derive summary values from the stored parts.
 */
package com.zalreren.localevents.classes;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LocationInfo {
	
	/**
	 * Flag carried with the place and copied by copyTo; nothing else in this class reads it.
	 */
	private boolean IsCenterPoint = false;
	public boolean isCenterPoint() {
		return IsCenterPoint;
	}
	public void setIsCenterPoint(boolean isCenterPoint) {
		IsCenterPoint = isCenterPoint;
	}


	/**
	 * Copies every field onto the destination through its setters, so the null-to-empty rules
	 * apply there too. Strings and numbers end up equal, but the Boundaries list object is shared,
	 * because setBoundary stores the same reference; a point added through either instance shows
	 * up in both. Boundary places are copied one by one by setBoundariesLocationInfo, which calls
	 * copyTo on each, so nested boundary places are copied recursively. The destination must not
	 * be null.
	 */
	public void copyTo(LocationInfo aLocationInfoDest){
		
		aLocationInfoDest.setAddress( getAddress());
		aLocationInfoDest.setAdministrativeAreaLevel1( getAdministrativeAreaLevel1());
		aLocationInfoDest.setAdministrativeAreaLevel2( getAdministrativeAreaLevel2());
		aLocationInfoDest.setAdministrativeAreaLevel3( getAdministrativeAreaLevel3());
		aLocationInfoDest.setAdministrativeAreaLevel4( getAdministrativeAreaLevel4());
		aLocationInfoDest.setAdministrativeAreaLevel5( getAdministrativeAreaLevel5());
		aLocationInfoDest.setAsLocal( isLocal());
		aLocationInfoDest.setIsCenterPoint( isCenterPoint());
		aLocationInfoDest.setBoundary( Boundaries);
		aLocationInfoDest.setBoundariesLocationInfo( BoundariesLocationInfo);
		aLocationInfoDest.setCity( getCity());
		aLocationInfoDest.setCountry( getCountry());
		aLocationInfoDest.setCountryCode( getCountryCode());
		aLocationInfoDest.setDistance( getDistance());
		aLocationInfoDest.setLatitude( getLatitude());
		aLocationInfoDest.setLongitude( getLongitude());
		aLocationInfoDest.setNeighborhood1( getNeighborhood1());
		aLocationInfoDest.setNeighborhood2( getNeighborhood2());
		aLocationInfoDest.setRoute( getRoute());
		aLocationInfoDest.setLocality( getLocality());
		aLocationInfoDest.setSubLocality( getSubLocality());
		aLocationInfoDest.setSubLocalityLevel1( getSubLocalityLevel1());
		aLocationInfoDest.setSubLocalityLevel2( getSubLocalityLevel2());
		aLocationInfoDest.setSubLocalityLevel3( getSubLocalityLevel3());
		aLocationInfoDest.setSubLocalityLevel4( getSubLocalityLevel4());
		aLocationInfoDest.setSubLocalityLevel5( getSubLocalityLevel5());
		aLocationInfoDest.setUserConfirmedAddress( getUserConfirmedAddress());
		aLocationInfoDest.setStreetNumber( getStreetNumber());
		aLocationInfoDest.setWard( getWard());
		aLocationInfoDest.setZipCode( getZipCode());
		aLocationInfoDest.setFeatureName( getFeatureName());
		aLocationInfoDest.setPremises( getPremises());
		aLocationInfoDest.setSubAdminArea( getSubAdminArea());
		aLocationInfoDest.setThoroughfare( getThoroughfare());
		aLocationInfoDest.setSubThoroughfare( getSubThoroughfare());
		aLocationInfoDest.setProvince( getProvince());
		

		
	}
	
	public String getProvince() {
		return Province;
	}

	public void setProvince(String aProvince) {
		
		if (aProvince == null){
			this.Province ="";
		}else{
			this.Province = aProvince;
		}

	}

	private String CountryCode = "";
	private String Country = "";
	private String Province = "";

	private String AdministrativeAreaLevel1 = "";
	private String AdministrativeAreaLevel2 = "";
	private String AdministrativeAreaLevel3 = "";
	private String AdministrativeAreaLevel4 = "";
	private String AdministrativeAreaLevel5 = "";
	
	private String City = "";
	private String Locality = "";
	private String SubLocality = "";
	private String SubLocalityLevel1 = "";
	private String SubLocalityLevel2 = "";
	private String SubLocalityLevel3 = "";
	private String SubLocalityLevel4 = "";
	private String SubLocalityLevel5 = "";
	
	private String ward = "";
	private String neighborhood1= "";
	private String neighborhood2 = "";
	private String route = "";
	private String streetNumber = "";
	
	private String UserConfirmedAddress = "";
	
	public String getLocality() {
		return Locality;
	}

	public void setLocality(String aLocality) {
		if (aLocality == null){
			this.Locality = "";
		}else{
			this.Locality = aLocality;
		}
	}

	private String ZipCode = "";
	
	public String getFeatureName() {
		return FeatureName;
	}

	public void setFeatureName(String aFeatureName) {
		if (aFeatureName == null){
			this.FeatureName = "";
		}else{
			this.FeatureName = aFeatureName;
		}

		
	}

	private String FeatureName ="";
	private String Premises ="";
	private String SubAdminArea = "";
	private String Thoroughfare = "";
	private String SubThoroughfare = "";
	
	public String getPremises() {
		return Premises;
	}

	public void setPremises(String aPremises) {
		if (aPremises == null){
			this.Premises ="";
		}else{
			this.Premises = aPremises;
		}
	}

	public String getSubAdminArea() {
		return SubAdminArea;
	}

	public void setSubAdminArea(String aSubAdminArea) {
		if (aSubAdminArea == null){
			this.SubAdminArea ="";
		}else{
			this.SubAdminArea = aSubAdminArea;
		}
	}

	public String getThoroughfare() {
		return Thoroughfare;
	}

	public void setThoroughfare(String aThoroughfare) {
		if (aThoroughfare == null){
			this.Thoroughfare ="";
		}else{
			this.Thoroughfare = aThoroughfare;
		}

	}

	public String getSubThoroughfare() {
		return SubThoroughfare;
	}

	public void setSubThoroughfare(String aSubThoroughfare) {
		if (aSubThoroughfare == null){
			this.SubThoroughfare ="";
		}else{
			this.SubThoroughfare = aSubThoroughfare;
		}

	}



	public String getUserConfirmedAddress() {
		
		// The setter already maps null to empty; this line keeps the getter's result non-null
		// whichever way the field was set.
		if (UserConfirmedAddress == null)UserConfirmedAddress = "";
		
		return UserConfirmedAddress;
	}

	public void setUserConfirmedAddress(String aSserConfirmedAddress) {
		
		if (aSserConfirmedAddress == null){
			this.UserConfirmedAddress="";
		}else{
			this.UserConfirmedAddress = aSserConfirmedAddress;
		}
	}
	
	
	/**
	 * Both coordinates at exactly zero are read by getLatLng as "no position" unless an address is
	 * present.
	 */
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Only stored and copied here; nothing in this class computes it.
	 */
	private double distance = 0;
	
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}

	private String address = "";
	
	public String getAddress() {
		return address;
	}
	/**
	 * Turns a multi-line address into one line, e.g. "Main St\nTown" becomes "Main St, Town".
	 */
	public String getAddressSingleLine() {
		return address.replace("\n", ", ");
	}
	
	/**
	 * Builds a short label: Country, then Province if it has content, then the first part with
	 * content from a fixed order running from City through the sub-localities, ward,
	 * neighbourhoods, premises and thoroughfares. A part has content when something other than
	 * commas and spaces is left, so a value like ", " is skipped. Example: Country "Spain",
	 * Province "Madrid", City "", SubLocality "Centro" gives "Spain, Madrid, Centro". If Country
	 * is empty the result starts with ", ".
	 */
	public String getHighLevelAddress() {
		
		String retVal = getCountry();
		
		if (this.getProvince().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getProvince();
		}
		
		// At most one part of this chain is appended; earlier entries win, so a non-empty City
		// hides every finer part.
		if (this.getCity().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getCity();
		}
		else if (this.getSubLocality().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getSubLocality();
		}
		else if (this.getSubLocalityLevel1().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getSubLocalityLevel1();
		}
		else if (this.getSubLocalityLevel2().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getSubLocalityLevel2();
		}
		else if (this.getSubLocalityLevel3().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getSubLocalityLevel3();
		}
		else if (this.getSubLocalityLevel4().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getSubLocalityLevel4();
		}
		else if (this.getSubLocalityLevel5().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getSubLocalityLevel5();
		}
		else if (this.getWard().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getWard();
		}
		else if (this.getNeighborhood().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getNeighborhood();
		}
		else if (this.getNeighborhood1().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getNeighborhood1();
			
		}
		else if (this.getNeighborhood2().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getNeighborhood2();
			
		}
		else if (this.getPremises().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getPremises();
			
		}
		else if (this.getThoroughfare().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getThoroughfare();
			
		}
		else if (this.getSubThoroughfare().replace(",", "").trim().length()>0){
			retVal += ", "  + this.getSubThoroughfare();
			
		}
		
		
		
		
		return retVal;
	}
	
	public void setAddress(String aAddress) {
		
		if (aAddress == null){
			this.address ="";
		}else{
			this.address = aAddress;
		}
	}
	
	/**
	 * A null argument leaves the stored coordinates unchanged.
	 */
	public void setLatLng(LatLng latLng){
		
		if (latLng != null){
			latitude = latLng.latitude;
			longitude = latLng.longitude;
		}
	}

	/**
	 * Returns null only when both coordinates are exactly 0 and the address is blank. With
	 * latitude 0, longitude 0 and address "Harbour Rd" it still returns LatLng(0, 0); with
	 * latitude 0.5 and an empty address it returns LatLng(0.5, 0).
	 */
	public LatLng getLatLng(){
		
		if (
			(latitude==0 && longitude==0
			&&
			address.trim().length()==0)
			)
		{
			return null;
		}else{
			return new LatLng(latitude,longitude);
		}
	
	}

	public String getCountryCode() {
		return CountryCode;
	}

	public void setCountryCode(String aCountryCode) {
		if (aCountryCode == null){
			this.CountryCode ="";
		}else{
			this.CountryCode = aCountryCode;
		}
	
	}
	
	public String getCountry() {
		return Country;
	}

	public void setCountry(String aCountry) {
		if (aCountry == null){
			this.Country ="";
		}else{
			this.Country = aCountry;
		}
	}
	
	public String getCity() {
		return City;
	}
	public void setCity(String aCity) {
		
		if (aCity == null){
			this.City ="";
		}else{
			this.City = aCity;
		}
	}
	
	public String getSubLocality() {
		return SubLocality;
	}

	public void setSubLocality(String aSubLocality) {
		
		if (aSubLocality == null){
			this.SubLocality="";
		}else{
			this.SubLocality = aSubLocality;
		}

	}
	
	
	public String getAdministrativeAreaLevel1() {
		return AdministrativeAreaLevel1;
	}

	public void setAdministrativeAreaLevel1(String aAdministrativeAreaLevel1) {
		
		if (aAdministrativeAreaLevel1 == null){
			this.AdministrativeAreaLevel1 ="";
		}else{
			this.AdministrativeAreaLevel1 = aAdministrativeAreaLevel1;
		}
	}

	public String getAdministrativeAreaLevel2() {
		return AdministrativeAreaLevel2;
	}

	public void setAdministrativeAreaLevel2(String aAdministrativeAreaLevel2) {
		
		if (aAdministrativeAreaLevel2 == null){
			this.AdministrativeAreaLevel2 = "";
		}else{
			this.AdministrativeAreaLevel2 = aAdministrativeAreaLevel2;
		}
	}

	public String getAdministrativeAreaLevel3() {
		return AdministrativeAreaLevel3;
	}

	public void setAdministrativeAreaLevel3(String aAdministrativeAreaLevel3) {
		if (aAdministrativeAreaLevel3 == null){
			this.AdministrativeAreaLevel3 = "";
		}else{
			this.AdministrativeAreaLevel3 = aAdministrativeAreaLevel3;
		}
	}

	public String getAdministrativeAreaLevel4() {
		return AdministrativeAreaLevel4;
	}

	public void setAdministrativeAreaLevel4(String aAdministrativeAreaLevel4) {
		if (aAdministrativeAreaLevel4 == null){
			this.AdministrativeAreaLevel4 = "";
		}else{
			this.AdministrativeAreaLevel4 = aAdministrativeAreaLevel4;
		}
	}

	public String getAdministrativeAreaLevel5() {
		return AdministrativeAreaLevel5;
	}

	public void setAdministrativeAreaLevel5(String aAdministrativeAreaLevel5) {
		if (aAdministrativeAreaLevel5 == null){
			this.AdministrativeAreaLevel5 = "";
		}else{
			this.AdministrativeAreaLevel5 = aAdministrativeAreaLevel5;
		}
	}

	public String getSubLocalityLevel1() {
		return SubLocalityLevel1;
	}

	public void setSubLocalityLevel1(String aSubLocalityLevel1) {
		
		if (aSubLocalityLevel1 == null){
			this.SubLocalityLevel1 ="";
		}else{
			this.SubLocalityLevel1 = aSubLocalityLevel1;
		}

	}

	public String getSubLocalityLevel2() {
		return SubLocalityLevel2;
	}

	public void setSubLocalityLevel2(String aSubLocalityLevel2) {
		
		if (aSubLocalityLevel2 == null){
			SubLocalityLevel2 = "";
		}else{
			this.SubLocalityLevel2 = aSubLocalityLevel2;
		}
	}

	public String getSubLocalityLevel3() {
		return SubLocalityLevel3;
	}

	public void setSubLocalityLevel3(String aSubLocalityLevel3) {
		
		if (aSubLocalityLevel3 == null){
			this.SubLocalityLevel3 = "";
		}else{
				this.SubLocalityLevel3 = aSubLocalityLevel3;
		}
		
	}

	public String getSubLocalityLevel4() {
		return SubLocalityLevel4;
	}

	public void setSubLocalityLevel4(String aSubLocalityLevel4) {
		
		if (aSubLocalityLevel4 == null){
			this.SubLocalityLevel4 = "";
		}else{
				this.SubLocalityLevel4 = aSubLocalityLevel4;
		}

	}

	public String getSubLocalityLevel5() {
		return SubLocalityLevel5;
	}

	public void setSubLocalityLevel5(String aSubLocalityLevel5) {
		
		if (aSubLocalityLevel5 == null){
			this.SubLocalityLevel5 = "";
		}else{
				this.SubLocalityLevel5 = aSubLocalityLevel5;
		}

	}

	public String getWard() {
		return ward;
	}

	public void setWard(String aWard) {
		if (aWard == null){
			this.ward = "";
		}else{
			this.ward = aWard;
		}
	}

	public String getNeighborhood1() {
		return neighborhood1;
	}

	public void setNeighborhood1(String aNeighborhood1) {
		if (aNeighborhood1 == null){
			this.neighborhood1 = "";
		}else{
			this.neighborhood1 = aNeighborhood1;
		}
	}

	public String getNeighborhood2() {
		return neighborhood2;
	}

	public void setRoute(String aRoute) {
		
		if (aRoute == null){
			this.route = "";
		}else{
			this.route = aRoute;
		}
	}

	public String getRoute() {
		return route;
	}

	public void setStreetNumber(String aStreetNumber) {
		
		if (aStreetNumber == null){
			this.streetNumber = "";
		}else{
			this.streetNumber = aStreetNumber;
		}
	}

	public String getStreetNumber() {
		return streetNumber;
	}
	
	public void setNeighborhood2(String aNeighborhood2) {
		if (aNeighborhood2 == null){
			this.neighborhood2 = "";
		}else{
			this.neighborhood2 = aNeighborhood2;
		}
	}

	/**
	 * Joins the two neighbourhood fields, trimming only the second: "Old Town" and " Harbor " give
	 * "Old Town, Harbor", and an empty second field gives "Old Town, ".
	 */
	public String getNeighborhood() {
		return this.getNeighborhood1() + ", " + this.getNeighborhood2().trim();
	}

	public String getZipCode() {
		return ZipCode;
	}
	public void setZipCode(String zipCode) {
		
		if (zipCode == null){
			ZipCode ="";
		}else{
			ZipCode = zipCode;
		}
	}
	
	private boolean isLocal= false;
	
	public boolean isLocal() {
		return isLocal;
	}

	public void setAsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	/**
	 * Parses both strings with Double.parseDouble, so non-numeric text throws
	 * NumberFormatException and null throws NullPointerException. A point is added only if no
	 * stored point has exactly the same latitude and longitude; "1.0" and "1.00" parse to the same
	 * double and count as a duplicate. The check scans the whole list, so cost grows with its
	 * size.
	 */
	public void addBoundary(String lat,String Lng){
		LatLng n = new LatLng(Double.parseDouble(lat), Double.parseDouble(Lng));
		boolean pointExist = false;
		for (int i = 0; i < Boundaries.size(); i++) {
			if(Boundaries.get(i).latitude == n.latitude && Boundaries.get(i).longitude == n.longitude ){
				pointExist = true;
				break;
			}
		}
		if(pointExist==false) Boundaries.add(n);
	}
	
	
	/**
	 * Stores the given list itself, not a copy; later changes to it by the caller are seen here.
	 */
	public void setBoundary(List<LatLng> Boundaries){
		
		this.Boundaries = Boundaries;
	}
	
	/**
	 * Returns the live list; changes made through it alter this instance and any instance sharing
	 * it after copyTo.
	 */
	public List<LatLng> getBoundaries(){
		return this.Boundaries;
	}
	private List<LatLng> Boundaries = new ArrayList<LatLng>();
	
	/**
	 * Replaces the list with a fresh empty one; a list returned earlier by
	 * getBoundariesLocationInfo keeps its old contents.
	 */
	public void resetBoundariesLocationInfo(){
		this.BoundariesLocationInfo= new ArrayList<LocationInfo>();
	}
	
	/**
	 * Adds the given object itself, not a copy, unlike setBoundariesLocationInfo.
	 */
	public void addBoundaryLocationInfo(LocationInfo locationInfo){
		
		this.BoundariesLocationInfo.add(locationInfo);
	}

	/**
	 * Builds a new list of copies made with copyTo, so later changes to the caller's list or its
	 * elements do not reach this instance, except through each copy's Boundaries list, which
	 * copyTo shares. The argument must not be null.
	 */
	public void setBoundariesLocationInfo(List<LocationInfo> BoundariesLocationInfo){
		
		this.BoundariesLocationInfo = new ArrayList<LocationInfo>();
		
		// The parameter shadows the field; the loop reads the argument, while
		// this.BoundariesLocationInfo is the new list being filled.
		for (int i = 0; i < BoundariesLocationInfo.size(); i++) {
			LocationInfo newInfo = new LocationInfo();
			BoundariesLocationInfo.get(i).copyTo(newInfo);
			this.BoundariesLocationInfo.add(newInfo);
		}
		
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<LocationInfo> getBoundariesLocationInfo(){
		return this.BoundariesLocationInfo;
	}
	
	private List<LocationInfo> BoundariesLocationInfo = new ArrayList<LocationInfo>();
	
	
}
