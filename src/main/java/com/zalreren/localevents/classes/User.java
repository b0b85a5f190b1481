/*
 * Keeps one user's profile, account data and location as plain fields behind getters and setters,
 * with the profile length limits as static values. The int fields start at 0, except Gender at -1,
 * and every String starts at "", so nothing reads as null before it is set. The class only stores
 * values; it checks none of them against the limits or against UserStatus.
 */
package com.zalreren.localevents.classes;

/**
 * The signed-in user, as the server and the local_user table hold it. String fields start as "".
 */
public class User {

	/** Account status as the server sends it. */
	public enum UserStatus {
		/**
		 * Pending carries 0 and Active 1, and getValue returns that number, the form an int field
		 * such as Status can hold.
		 */
		Pending(0),
		Active(1);
		int value;
		UserStatus(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	// Most characters each profile field takes
	public static int _MAXLENTGH_NAME = 100;
	/**
	 * These limits are public static but not final, so any code can change them at run time and
	 * every later reader sees the new value.
	 */
	public static int _MAXLENTGH_FAMILY = 100;
	public static int _MAXLENTGH_NICKNAME = 50;
	public static int _MAXLENTGH_EMAIL = 500;
	public static int _MAXLENTGH_PASSWORD = 50;
	public static int _MAXLENTGH_TEL = 200;
	public static int _MAXLENTGH_WEBPAGE = 500;

	private int Id = 0;
	private int UserId = 0;
	private int Gender = -1;
	private int Lang = 0;
	private int Status = 0;
	private String Name = "";
	private String Family = "";
	private String Nickname = "";
	private String Email = "";
	private String Guid = "";
	private String Dob = "";
	private String Tel = "";
	private String Webpage = "";
	/**
	 * Latitude and Longitude are strings, not numbers, so a caller that computes with them has to
	 * parse them first.
	 */
	private String Latitude = "";
	private String Longitude = "";
	private String Address = "";
	private String Image = "";
	private String Error = "";

	public void setId(int id) { Id = id; }
	public int getUserId() { return UserId; }
	public void setUserId(int userId) { UserId = userId; }
	public int getGender() { return Gender; }
	public void setGender(int gender) { Gender = gender; }
	public int getLang() { return Lang; }
	public void setLang(int lang) { Lang = lang; }
	public int getStatus() { return Status; }
	public void setStatus(int status) { Status = status; }
	public String getName() { return Name; }
	public void setName(String name) { Name = name; }
	public String getFamily() { return Family; }
	public void setFamily(String family) { Family = family; }
	public String getNickname() { return Nickname; }
	public void setNickname(String nickname) { Nickname = nickname; }
	public String getEmail() { return Email; }
	public void setEmail(String email) { Email = email; }
	public String getGuid() { return Guid; }
	public void setGuid(String guid) { Guid = guid; }
	public String getDob() { return Dob; }
	public void setDob(String dob) { Dob = dob; }
	public String getTel() { return Tel; }
	public void setTel(String tel) { Tel = tel; }
	public String getWebpage() { return Webpage; }
	public void setWebpage(String webpage) { Webpage = webpage; }
	public String getLatitude() { return Latitude; }
	public void setLatitude(String latitude) { Latitude = latitude; }
	public String getLongitude() { return Longitude; }
	public void setLongitude(String longitude) { Longitude = longitude; }
	public String getAddress() { return Address; }
	public void setAddress(String address) { Address = address; }
	public String getImage() { return Image; }
	public void setImage(String image) { Image = image; }
	public String getError() { return Error; }
	public void setError(String error) { Error = error; }
}
