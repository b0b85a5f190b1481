/*
 * Holds one inbox message as plain strings behind paired getters and setters; every field starts
 * as "", so an unset field reads as empty, not null.
 */
package com.zalreren.localevents.classes;

/**
 * One message of an inbox conversation. IsSender is "1" for the user's own messages.
 */
public class InboxMessage {
	/**
	 * Date and Time are kept as two separate strings exactly as set; nothing here parses or joins
	 * them.
	 */
	private String Date = "";
	private String Time = "";
	private String Message = "";
	private String SenderNickname = "";
	private String IsSender = "";
	private String Thumbnail = "";

	public String getDate() { return Date; }
	public void setDate(String date) { Date = date; }
	public String getTime() { return Time; }
	public void setTime(String time) { Time = time; }
	public String getMessage() { return Message; }
	public void setMessage(String message) { Message = message; }
	public String getSenderNickname() { return SenderNickname; }
	public void setSenderNickname(String senderNickname) { SenderNickname = senderNickname; }
	public String getIsSender() { return IsSender; }
	public void setIsSender(String isSender) { IsSender = isSender; }
	public String getThumbnail() { return Thumbnail; }
	public void setThumbnail(String thumbnail) { Thumbnail = thumbnail; }
}
