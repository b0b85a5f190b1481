package com.zalreren.localevents.classes;

/**
 * The user's saved searches as the server returns them; error is "" when they were read.
 */
public class FavoriteSearchItems {
	public String error = "";
	public FavoriteSearch[] items = new FavoriteSearch[0];

	public void setError(String error) { this.error = error; }
}
