/*
 * Holds one address broken into named parts, such as country, five administrative levels, city,
 * sub-localities, ward, neighbourhoods, postal code and street, as public string fields. One
 * constructor fills every field from a LocationInfo, and the other leaves them all empty for
 * callers to set one at a time. getString flattens the 22 fields into one line in a fixed order,
 * with Helper._SEPERATOR between each pair, so any reader that splits the line must use the same
 * field order.
 */
package com.zalreren.localevents.classes;

/**
 * Every field starts as an empty string rather than null, so an object built with the no-argument
 * constructor still yields 22 empty slots from getString.
 */
public class WSLocationInfo 
{	public String pFullAddress = "";
	public String pCountryCode = "";
	public String pCountry = "";
	public String pAdminAreaL1 = "";
	public String pAdminAreaL2 = "";
	public String pAdminAreaL3 = "";
	public String pAdminAreaL4 = "";
	public String pAdminAreaL5 = "";
	public String pCity = "";
	public String pLocality = "";
	public String pSubLocality = "";
	public String pSubLocality1 = "";
	public String pSubLocality2 = "";
	public String pSubLocality3 = "";
	public String pSubLocality4 = "";
	public String pSubLocality5 = "";
	public String pWard = "";
	public String pNeighborhood1 = "";
	public String pNeighborhood2 = "";
	public String pPostalCode = "";
	public String pStreet = "";
	public String pStreetNumber = "";
	
	/**
	 * Leaves all fields at their empty-string defaults; callers fill them through the setters or
	 * the public fields.
	 */
	public WSLocationInfo()
	{
	}
	
	/**
	 * Copies each address part straight from the matching LocationInfo getter, with no checks or
	 * trimming, so whatever a getter returns, null included, is stored as is. Passing a null
	 * pLocationInfo throws a NullPointerException on the first getter call.
	 */
	public WSLocationInfo(LocationInfo pLocationInfo)
	{
		pFullAddress = pLocationInfo.getAddress();
		pCountryCode = pLocationInfo.getCountryCode();
		pCountry = pLocationInfo.getCountry();
		pAdminAreaL1 = pLocationInfo.getAdministrativeAreaLevel1();
		pAdminAreaL2 = pLocationInfo.getAdministrativeAreaLevel2();
		pAdminAreaL3 = pLocationInfo.getAdministrativeAreaLevel3();
		pAdminAreaL4 = pLocationInfo.getAdministrativeAreaLevel4();
		pAdminAreaL5 = pLocationInfo.getAdministrativeAreaLevel5();
		pCity = pLocationInfo.getCity();
		pLocality = pLocationInfo.getLocality();
		pSubLocality = pLocationInfo.getSubLocality();
		pSubLocality1 = pLocationInfo.getSubLocalityLevel1();
		pSubLocality2 = pLocationInfo.getSubLocalityLevel2();
		pSubLocality3 = pLocationInfo.getSubLocalityLevel3();
		pSubLocality4 = pLocationInfo.getSubLocalityLevel4();
		pSubLocality5 = pLocationInfo.getSubLocalityLevel5();
		pWard = pLocationInfo.getWard();
		pNeighborhood1 = pLocationInfo.getNeighborhood1();
		pNeighborhood2 = pLocationInfo.getNeighborhood2();
		// The postal code is taken from the zip code getter, so the two names refer to the same
		// value.
		pPostalCode = pLocationInfo.getZipCode();
		// The street name comes from the route getter, while the street number is copied on its
		// own below.
		pStreet = pLocationInfo.getRoute();
		pStreetNumber = pLocationInfo.getStreetNumber();
	}
	
	/**
	 * The getters and setters here only read or replace a single field, and they work on the same
	 * fields that stay directly reachable as public members.
	 */
	public String getFullAddress() {
		return pFullAddress;
	}

	public void setFullAddress(String pFullAddress) {
		this.pFullAddress = pFullAddress;
	}

	public String getCountryCode() {
		return pCountryCode;
	}

	public void setCountryCode(String pCountryCode) {
		this.pCountryCode = pCountryCode;
	}

	public String getCountry() {
		return pCountry;
	}

	public void setCountry(String pCountry) {
		this.pCountry = pCountry;
	}

	public String getAdminAreaL1() {
		return pAdminAreaL1;
	}

	public void setAdminAreaL1(String pAdminAreaL1) {
		this.pAdminAreaL1 = pAdminAreaL1;
	}

	public String getAdminAreaL2() {
		return pAdminAreaL2;
	}

	public void setAdminAreaL2(String pAdminAreaL2) {
		this.pAdminAreaL2 = pAdminAreaL2;
	}

	public String getAdminAreaL3() {
		return pAdminAreaL3;
	}

	public void setAdminAreaL3(String pAdminAreaL3) {
		this.pAdminAreaL3 = pAdminAreaL3;
	}

	public String getAdminAreaL4() {
		return pAdminAreaL4;
	}

	public void setAdminAreaL4(String pAdminAreaL4) {
		this.pAdminAreaL4 = pAdminAreaL4;
	}

	public String getAdminAreaL5() {
		return pAdminAreaL5;
	}

	public void setAdminAreaL5(String pAdminAreaL5) {
		this.pAdminAreaL5 = pAdminAreaL5;
	}

	public String getCity() {
		return pCity;
	}

	public void setCity(String pCity) {
		this.pCity = pCity;
	}

	public String getLocality() {
		return pLocality;
	}

	public void setLocality(String pLocality) {
		this.pLocality = pLocality;
	}

	public String getSubLocality() {
		return pSubLocality;
	}

	public void setSubLocality(String pSubLocality) {
		this.pSubLocality = pSubLocality;
	}

	public String getSubLocality1() {
		return pSubLocality1;
	}

	public void setSubLocality1(String pSubLocality1) {
		this.pSubLocality1 = pSubLocality1;
	}

	public String getSubLocality2() {
		return pSubLocality2;
	}

	public void setSubLocality2(String pSubLocality2) {
		this.pSubLocality2 = pSubLocality2;
	}

	public String getSubLocality3() {
		return pSubLocality3;
	}

	public void setSubLocality3(String pSubLocality3) {
		this.pSubLocality3 = pSubLocality3;
	}

	public String getSubLocality4() {
		return pSubLocality4;
	}

	public void setSubLocality4(String pSubLocality4) {
		this.pSubLocality4 = pSubLocality4;
	}

	public String getSubLocality5() {
		return pSubLocality5;
	}

	public void setSubLocality5(String pSubLocality5) {
		this.pSubLocality5 = pSubLocality5;
	}

	public String getWard() {
		return pWard;
	}

	public void setWard(String pWard) {
		this.pWard = pWard;
	}

	public String getNeighborhood1() {
		return pNeighborhood1;
	}

	public void setNeighborhood1(String pNeighborhood1) {
		this.pNeighborhood1 = pNeighborhood1;
	}

	public String getNeighborhood2() {
		return pNeighborhood2;
	}

	public void setNeighborhood2(String pNeighborhood2) {
		this.pNeighborhood2 = pNeighborhood2;
	}

	public String getPostalCode() {
		return pPostalCode;
	}

	public void setPostalCode(String pPostalCode) {
		this.pPostalCode = pPostalCode;
	}

	public String getStreet() {
		return pStreet;
	}

	public void setStreet(String pStreet) {
		this.pStreet = pStreet;
	}

	public String getStreetNumber() {
		return pStreetNumber;
	}

	public void setStreetNumber(String pStreetNumber) {
		this.pStreetNumber = pStreetNumber;
	}

	/**
	 * Builds one delimited line with the fields in the same order they are declared. The 22 fields
	 * give 21 separators, so an object whose fields are all empty returns just 21 copies of
	 * Helper._SEPERATOR. A field is known only by its position, so changing this order changes the
	 * meaning of every later slot for any reader.
	 */
	public String getString()
	{StringBuilder _bldr = null;

		// String.valueOf makes a null full address appear as the text null instead of throwing,
		// which also starts the builder with the first field.
		_bldr = new StringBuilder(String.valueOf(pFullAddress));
		// Each step adds the separator before the next field, so no separator trails the last one.
		// StringBuilder.append writes any null field as the text null.
		_bldr.append(Helper._SEPERATOR).append(pCountryCode);
		_bldr.append(Helper._SEPERATOR).append(pCountry);
		_bldr.append(Helper._SEPERATOR).append(pAdminAreaL1);
		_bldr.append(Helper._SEPERATOR).append(pAdminAreaL2);
		_bldr.append(Helper._SEPERATOR).append(pAdminAreaL3);
		_bldr.append(Helper._SEPERATOR).append(pAdminAreaL4);
		_bldr.append(Helper._SEPERATOR).append(pAdminAreaL5);
		_bldr.append(Helper._SEPERATOR).append(pCity);
		_bldr.append(Helper._SEPERATOR).append(pLocality);
		_bldr.append(Helper._SEPERATOR).append(pSubLocality);
		_bldr.append(Helper._SEPERATOR).append(pSubLocality1);
		_bldr.append(Helper._SEPERATOR).append(pSubLocality2);
		_bldr.append(Helper._SEPERATOR).append(pSubLocality3);
		_bldr.append(Helper._SEPERATOR).append(pSubLocality4);
		_bldr.append(Helper._SEPERATOR).append(pSubLocality5);
		_bldr.append(Helper._SEPERATOR).append(pWard);
		_bldr.append(Helper._SEPERATOR).append(pNeighborhood1);
		_bldr.append(Helper._SEPERATOR).append(pNeighborhood2);
		_bldr.append(Helper._SEPERATOR).append(pPostalCode);
		_bldr.append(Helper._SEPERATOR).append(pStreet);
		_bldr.append(Helper._SEPERATOR).append(pStreetNumber);
		
		// The result has no header or field names.
		return _bldr.toString();
	}
}
