/*
 * Carries a timestamp, calendar items, a last version string, a location type, copy and wishlist
 * counts, a user status, favorite searches, language codes and an error text as mutable
 * properties. Each accessor reads or writes one field with no validation.
 */
package com.zalreren.localevents.classes;

public class OpenningPushData {

	String TimeStamp = "";
	/**
	 * Arrays start empty rather than null, so a reader can loop over them before any setter runs;
	 * passing null to a setter removes that guarantee.
	 */
	CalendarItem[] calendars = new CalendarItem[0];
	String LastVersion = "";
	String LocationType= "";
	/**
	 * CopyNumber and WishlistNumber start at -1 while UserStatus starts at 0, so a fresh object
	 * reports -1 for the two counts until they are set.
	 */
	int CopyNumber = -1;
	int WishlistNumber = -1;
	int UserStatus = 0;
	FavoriteSearch[] favorites = new FavoriteSearch[0];
	String[] langCodes = new String[0];
	String Error = "";
	
	public int getCopyNumber ()
	{
		return CopyNumber;
	}
	
	public void setCopyNumber (int pCopyNumber)
	{
		CopyNumber = pCopyNumber;
	}
	
	public int getUserStatus ()
	{
		return UserStatus;
	}
	
	public void setUserStatus (int pUserStatus)
	{
		UserStatus = pUserStatus;
	}
	
	public int getWishlistNumber ()
	{
		return WishlistNumber;
	}
	
	public void setWishlistNumber (int pWishlistNumber)
	{
		WishlistNumber = pWishlistNumber;
	}

	public String getLocationType ()
	{
		return LocationType;
	}

	public void setLocationType (String locationType)
	{
		LocationType = locationType;
	}
	
	public String getLastVersion ()
	{
		return LastVersion;
	}

	public void setLastVersion (String lastVersion)
	{
		LastVersion = lastVersion;
	}
	
	public FavoriteSearch[] getFavorites ()
	{
		return favorites;
	}

	public void setFavorites (FavoriteSearch[] pValues)
	{
		favorites = pValues;
	}
	
	public String[] getLangCodes ()
	{
		return langCodes;
	}

	public void setLangCodes (String[] values)
	{
		langCodes = values;
	}
	
	public String getError ()
	{
		return Error;
	}

	/**
	 * The parameter is named TimeStamp, but its value goes into Error; the TimeStamp field is
	 * changed only by setTimeStamp.
	 */
	public void setError (String TimeStamp)
	{
		Error = TimeStamp;
	}
	
	public String getTimeStamp ()
	{
		return TimeStamp;
	}

	public void setTimeStamp (String TimeStamp)
	{
		this.TimeStamp = TimeStamp;
	}
	
	public CalendarItem[] getCalendars ()
	{
		return calendars;
	}

	public void setCalendars (CalendarItem[] items)
	{
		calendars = items;
	}
	
}
