/*
 * Pairs a description string with an int image resource id, which SpinnerAdapter reads to build
 * each spinner row.
 */
package com.zalreren.localevents.classes;

public class SpinnerModel {
	
	String Description; 
	int imgResource;
	
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		this.Description = description;
	}
	
	public int getImgResource() {
		return imgResource;
	}
	public void setImgResource(int imgResource) {
		this.imgResource = imgResource;
	}
	
}
