/*
 * Builds spinner rows from a list of SpinnerModel items, drawing both the closed view and each
 * drop-down entry through one method. Each row shows the item's description and, when images are
 * enabled, its drawable. An optional blank first entry is shown in blue with no image.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalreren.localevents.R;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {

	private Activity activity;
	/**
	 * Declared as a raw list but read as SpinnerModel, so any other element type makes
	 * getCustomView throw ClassCastException.
	 */
	private ArrayList data;
	LayoutInflater inflater;
	private SpinnerModel tempValues;
	boolean hasImage; 
	boolean imageSmall;
	boolean hasBlank;
	public SpinnerAdapter(Activity activitySpinner, int textViewResourceId,  ArrayList objects, boolean hasImg, boolean hasBlank) {
		super(activitySpinner, textViewResourceId, objects);
		activity = activitySpinner;
		data = objects;
		hasImage = hasImg;
		imageSmall = imageSmall;
		this.hasBlank=hasBlank;
		inflater = (LayoutInflater) activity.getSystemService(	Context.LAYOUT_INFLATER_SERVICE);

	}
	
	

	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		return getCustomView(position, convertView, parent);
	}
	public View getView(int position, View convertView, ViewGroup parent) {

		return getCustomView(position, convertView, parent);
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so no views are reused.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {

		tempValues = null;
		tempValues = (SpinnerModel) data.get(position);

		View row = inflater.inflate(R.layout.custom_spinner, parent, false);
		TextView spinnerText = (TextView) row.findViewById(R.id.itemDesc);
		spinnerText.setText(tempValues.getDescription());
		ImageView spinnerImage = (ImageView) row.findViewById(R.id.imgSpinner);
		// Position 0 counts as the blank entry only when hasBlank is set. This check comes before
		// hasImage, so the blank never gets an image.
		if (hasBlank && position==0) {
			spinnerImage.setVisibility(View.GONE);
			spinnerText.setTextColor(activity.getResources().getColor(R.color.Blue));
		}else{
			if (hasImage){
				spinnerImage.setImageDrawable(activity.getResources().getDrawable(tempValues.getImgResource()));
				
			}else{
				spinnerImage.setVisibility(View.GONE);
				
			}
		}
		return row;
	}

}
