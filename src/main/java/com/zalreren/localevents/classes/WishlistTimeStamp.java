/*
 * Carries the parsed addWishlist reply from AsyncAddWishlist.doInBackground to onPostExecute.
 * Message holds the result code or server id, and WHBody and Thumbnail are copied onto the item.
 */
package com.zalreren.localevents.classes;

/**
 * TimeStamp and Error are never set by AsyncAddWishlist, because the timestamp goes straight into
 * the session.
 */
public class WishlistTimeStamp {
	@SuppressWarnings("unused")
	public String WHBody = "";
	@SuppressWarnings("unused")
	public String Message = "";
	@SuppressWarnings("unused")
	public String TimeStamp = "";
	@SuppressWarnings("unused")
	public String Thumbnail = "";
	@SuppressWarnings("unused")
	public String Error = "";

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		Error = error;
	}

	public String getWHBody() {
		return WHBody;
	}

	public void setWHBody(String wHBody) {
		WHBody = wHBody;
	}

}
