package com.zalreren.localevents.classes;

/**
 * Answer of the calls that return a message with the next server timestamp. Fields start as "".
 */
public class ServiceTimeStamp {
	private String Error = "";
	private String Message = "";
	private String TimeStamp = "";
	private String LastPostCounter = "";

	public String getError() { return Error; }
	public void setError(String error) { Error = error; }
	public String getMessage() { return Message; }
	public void setMessage(String message) { Message = message; }
	public String getTimeStamp() { return TimeStamp; }
	public void setTimeStamp(String timeStamp) { TimeStamp = timeStamp; }
	public String getLastPostCounter() { return LastPostCounter; }
	public void setLastPostCounter(String lastPostCounter) { LastPostCounter = lastPostCounter; }
}
