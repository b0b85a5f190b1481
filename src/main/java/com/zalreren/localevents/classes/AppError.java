/*
 * Mutable record for one error report: user email and GUID, coordinates, machine key, app version
 * name and code, the page and error text, and a date. All fields are strings except the int ID,
 * and they are exposed through unchecked getters and setters.
 */
package com.zalreren.localevents.classes;

public class AppError {
	private int ID;
	private String EMAIL;
	private String GUID;
	private String LATITUDE;
	private String LONGITUDE;
	private String MACHINE_KEY;
	private String VERSION_NAME;
	private String VERSION_CODE;
	private String ERROR_PAGE;
	private String ERROR;
	private String DATE;
	
	/**
	 * Coordinates start as "0.0" and the version fields as "0" rather than empty strings, so a
	 * numeric parse of a fresh instance yields zero instead of failing.
	 */
	public AppError(){
		ID = 0;
		EMAIL = "";
		GUID = "";
		LATITUDE = "0.0";
		LONGITUDE = "0.0";
		MACHINE_KEY = "";
		VERSION_NAME = "0";
		VERSION_CODE = "0";
		ERROR_PAGE = "";
		ERROR = "";
		DATE = "";
	}
	
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getEMAIL() {
		return EMAIL;
	}
	public void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
	}
	public String getGUID() {
		return GUID;
	}
	public void setGUID(String gUID) {
		GUID = gUID;
	}
	public String getLATITUDE() {
		return LATITUDE;
	}
	public void setLATITUDE(String lATITUDE) {
		LATITUDE = lATITUDE;
	}
	public String getLONGITUDE() {
		return LONGITUDE;
	}
	public void setLONGITUDE(String lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}
	public String getMACHINE_KEY() {
		return MACHINE_KEY;
	}
	public void setMACHINE_KEY(String mACHINE_KEY) {
		MACHINE_KEY = mACHINE_KEY;
	}
	public String getVERSION_NAME() {
		return VERSION_NAME;
	}
	public void setVERSION_NAME(String vERSION_NAME) {
		VERSION_NAME = vERSION_NAME;
	}
	public String getVERSION_CODE() {
		return VERSION_CODE;
	}
	public void setVERSION_CODE(String vERSION_CODE) {
		VERSION_CODE = vERSION_CODE;
	}
	public String getERROR_PAGE() {
		return ERROR_PAGE;
	}
	public void setERROR_PAGE(String eRROR_PAGE) {
		ERROR_PAGE = eRROR_PAGE;
	}
	public String getERROR() {
		return ERROR;
	}
	public void setERROR(String eRROR) {
		ERROR = eRROR;
	}
	public String getDATE() {
		return DATE;
	}
	public void setDATE(String dATE) {
		DATE = dATE;
	}
}
