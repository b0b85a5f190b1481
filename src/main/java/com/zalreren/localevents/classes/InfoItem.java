/*
 * Holds information-screen data as plain fields with matching getters and setters: general info
 * text in English, in the country's language and in the device's language, the matching language
 * codes and descriptions, nearby counts, and several string parameters and flags.
 */
package com.zalreren.localevents.classes;

/**
 * Fields have package access, so other classes in this package can read or write them directly,
 * bypassing the accessors.
 */
public class InfoItem {
    /**
     * The three general-info texts and title start as a single space, while error and the language
     * fields start as empty strings, so emptiness checks give different results for the two
     * groups.
     */
    String enGeneralInfo = " ";
    String countryGeneralInfo = " ";
    String deviceGeneralInfo = " ";
    String error = "";
    String countryLangCode = "";
    String deviceLangCode = "";
    String countryLangDesc = "";
    String deviceLangDesc = "";
    int DeviceNearbyCount = 0;
    int GeneralNearbyCount = 0;
    int ENNearbyCount = 0;
    String ENSharedParam = "";
    String TimeStamp = "";
    String HasPopup = "";
    String SharedParam = "";
    String WishlistParam="";
    String DirectionParam="";
    /**
     * Boxed Boolean, so setEnPrimaryLanguage accepts null, and unboxing that null return value
     * would throw NullPointerException.
     */
    Boolean enPrimaryLanguage = false;
    String title = " ";

    public String getTimeStamp() { return TimeStamp; }
    public void setTimeStamp( String pTimeStamp ) { TimeStamp = pTimeStamp; }

    public String getENSharedParam() { return ENSharedParam; }
    public void setENSharedParam( String pENSharedParam) { ENSharedParam = pENSharedParam; }

    public String getSharedParam() { return SharedParam; }
    public void setSharedParam( String pSharedParam) { SharedParam = pSharedParam; }

    public int getDeviceNearbyCount() { return DeviceNearbyCount; }
    public void setDeviceNearbyCount( int pDeviceNearbyCount) { DeviceNearbyCount = pDeviceNearbyCount; }

    public int getGeneralNearbyCount() { return GeneralNearbyCount; }
    public void setGeneralNearbyCount( int pGeneralNearbyCount) { GeneralNearbyCount = pGeneralNearbyCount; }

    public int getENNearbyCount() { return ENNearbyCount; }
    public void setENNearbyCount( int pENNearbyCount) { ENNearbyCount = pENNearbyCount; }

    public Boolean getEnPrimaryLanguage() { return enPrimaryLanguage; }
    public void setEnPrimaryLanguage( Boolean pEnPrimaryLanguage) { enPrimaryLanguage = pEnPrimaryLanguage; }

    /**
     * The "Local" accessor names differ from the fields: getLocalDeviceGeneralInfo maps to
     * deviceGeneralInfo, while getLocalGeneralInfo, getLocalLangDesc and getLocalLangCode map to
     * the country fields.
     */
    public String getLocalDeviceGeneralInfo() { return deviceGeneralInfo; }
    public void setLocalDeviceGeneralInfo ( String generalInfo ) { deviceGeneralInfo = generalInfo;  }

    public String getTitle() { return title; }
    public void setTitle ( String pTitle ) { title = pTitle;  }

    public String getENGeneralInfo() { return enGeneralInfo; }
    public void setENGeneralInfo ( String generalInfo ) { enGeneralInfo = generalInfo;  }

    public String getLocalGeneralInfo() { return countryGeneralInfo; }
    public void setLocalGeneralInfo ( String generalInfo ) { countryGeneralInfo = generalInfo;  }

    public String getError() { return error; }
    public void setError ( String err ) { error = err;  }

    public String getLocalLangDesc() { return countryLangDesc; }
    public void setLocalLangDesc ( String langDesc ) { countryLangDesc = langDesc;  }

    public String getLocalLangCode() { return countryLangCode; }
    public void setLocalLangCode ( String countryLangCode ) { this.countryLangCode = countryLangCode;  }

    public String getDeviceLangCode() { return deviceLangCode; }
    public void setDeviceLangCode ( String deviceLangCode ) { this.deviceLangCode = deviceLangCode;  }

    public String getDeviceLangDesc() { return deviceLangDesc; }
    public void setDeviceLangDesc ( String langDesc ) { deviceLangDesc = langDesc;  }

    /**
     * Returns the popup flag as the stored string, not a boolean; setPopupFlag stores its argument
     * unchanged.
     */
    public String hasPopup() { return HasPopup; }
    public void setPopupFlag ( String pHasPopup ) { HasPopup = pHasPopup;  }

    public String getWishlistParam() { return WishlistParam; }
    public void setWishlistParam ( String pWishlistParam ) { WishlistParam = pWishlistParam;  }

    public String getDirectionParam() { return DirectionParam; }
    public void setDirectionParam ( String pDirectionParam ) { DirectionParam = pDirectionParam;  }

}
