/*
 * Holds six text fields of one comment and moves them through an Android Parcel. The Parcel keeps
 * values only by position, so writeToParcel and the private Parcel constructor must use the same
 * order: ID, comment, date, nickname, thumbnail, rate.
 */
package com.zalreren.localevents.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comment on a post. Parcelable, so the comment screen can hand its list back to the post.
 */
public class Comment implements Parcelable {
	/**
	 * Each field starts as "", so a Comment made with the empty constructor and never filled
	 * returns "" from its getters.
	 */
	private String ID = "";
	private String Comment = "";
	private String Date = "";
	private String Nickname = "";
	private String Thumbnail = "";
	private String Rate = "";

	public Comment() {
	}

	private Comment(Parcel in) {
		ID = in.readString();
		Comment = in.readString();
		Date = in.readString();
		Nickname = in.readString();
		Thumbnail = in.readString();
		Rate = in.readString();
	}

	/**
	 * Android looks up this static field by name to rebuild Comments from a Parcel, one at a time
	 * or as an array of the requested size.
	 */
	public static final Creator<Comment> CREATOR = new Creator<Comment>() {
		public Comment createFromParcel(Parcel in) {
			return new Comment(in);
		}
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero, as the parcel holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any field added here must be read at the same place in the Parcel constructor.
		dest.writeString(ID);
		dest.writeString(Comment);
		dest.writeString(Date);
		dest.writeString(Nickname);
		dest.writeString(Thumbnail);
		dest.writeString(Rate);
	}

	public String getID() { return ID; }
	public void setID(String id) { ID = id; }
	public String getComment() { return Comment; }
	public void setComment(String comment) { Comment = comment; }
	public String getDate() { return Date; }
	public void setDate(String date) { Date = date; }
	public String getNickname() { return Nickname; }
	public void setNickname(String nickname) { Nickname = nickname; }
	public String getThumbnail() { return Thumbnail; }
	public void setThumbnail(String thumbnail) { Thumbnail = thumbnail; }
	/** Rating given with the comment, such as "3.5". */
	public String getRate() { return Rate; }
}
