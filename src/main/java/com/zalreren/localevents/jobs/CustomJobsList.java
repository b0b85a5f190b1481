/*
 * Builds the rows of a job list, turning each Jobs entry into either a sponsor banner or a full
 * job row, chosen by the paid type of its paid post. getView inflates a new row on every call,
 * fills it from the shared result list, and wires click handlers that open the website screen, the
 * job detail screen or the item action dialog. The constructor reads the font size table from the
 * application and applies the saved language before any row is built. The same sizes feed both the
 * HTML body and the date and distance labels, and drawableMap, owned by the caller, loses a
 * position's entry once that row's image is decoded.
 */
package com.zalreren.localevents.jobs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Jobs;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CustomJobsList extends ArrayAdapter<Jobs> {
	private final Activity context;
	private final List<Jobs> result;
	/**
	 * Position-keyed image bytes from the caller; getView only removes entries from it, after
	 * setting a row's bitmap from another source.
	 */
	private final Map<Integer, byte[]> drawableMap;
	MyApplication appSession;
	/**
	 * Font size table keyed by FontSizes.names; values are cast to Integer for label sizes and
	 * turned into text for the HTML font placeholder.
	 */
	Hashtable sizes;
	
	public CustomJobsList(Activity context, List<Jobs> result, Map<Integer, byte[]> drawableMap) {
		// The same list goes to the ArrayAdapter and into result, so getItem and getView read the
		// caller's list directly.
		super(context, R.layout.single_jobs_list, result);
		this.drawableMap = drawableMap;   
		this.context = context;
		this.result = result;
		appSession = (MyApplication) (context).getApplication();
		sizes = appSession.getFontSizes();	
		
		/************** finding the preferred language *************/
		final DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(context.getApplicationContext());
		// Applies the language stored under the LocallyLanguage setting so strings such as the
		// distance units resolve in that language.
		Util.checkAppLanguage(context,nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));	
	}
	
	public List<Jobs> getJobs(){
		// Returns the backing list itself, so later edits by the caller show up in rows built
		// afterwards.
		return this.result;
	}
	
	@Override
	public int getItemViewType(int position) {
		Jobs job = getItem(position);
		// The view type is the paid type string parsed as an int; a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(job.getPaidPost().getPaidType());	
	}
	
	@Override
	public Jobs getItem(int position) {
		return result.get(position);
	}

	@Override
	public View getView(final int jobsPosition, View view, ViewGroup parent) {
		// The passed view is never reused: Free rows use single_jobs_list with the sponsor icon
		// hidden, Paid_Locally keeps the icon, and every other type gets the banner layout.
		int type  = getItemViewType(jobsPosition);
		View rowView;
		LayoutInflater inflater = context.getLayoutInflater();
		if (type == MyEnums.PaidType.Free.getValue()){
			rowView = inflater.inflate(R.layout.single_jobs_list, null, true);
			ImageView imgSponsor = (ImageView) rowView.findViewById(R.id.imgSponsor);
			imgSponsor.setVisibility(View.GONE);
		}else if (type == MyEnums.PaidType.Paid_Locally.getValue()){
			rowView = inflater.inflate(R.layout.single_jobs_list, null, true);
		}else{
			rowView = inflater.inflate(R.layout.single_banner_list, null, true);
			
			ImageView imgSponsorPost = (ImageView) rowView.findViewById(R.id.imgSponsorPost);
			// The banner bitmap is set only when the exist flag is 1 and the Base64 text is
			// non-blank; otherwise the ImageView keeps the layout's default.
			if (Integer.parseInt(this.result.get(jobsPosition).getPaidPost().getPaidBannerImageExist()) == 1 &&
				this.result.get(jobsPosition).getPaidPost().getPaidBannerImage().trim().length() > 0){
				final byte[] mainImage = Base64.decode(this.result.get(jobsPosition).getPaidPost().getPaidBannerImage(),Base64.NO_WRAP);
				// decodeByteArray returns null when the bytes are not an image, which leaves the
				// view empty.
				final Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
				imgSponsorPost.setImageBitmap(image);		
				drawableMap.remove(jobsPosition);
			}
			// Paid_Banner_Locally opens the paid ad inside the app through Util.goToPaidAds; other
			// banner types open the banner URL in WebsiteActivity.
			if(type == MyEnums.PaidType.Paid_Banner_Locally.getValue()){
				imgSponsorPost.setOnClickListener(new View.OnClickListener(){				
					@Override
					public void onClick(View v) {
						Util.goToPaidAds(context, Integer.parseInt(result.get(jobsPosition).getPaidPost().getPaidItemCategoryId()), MyEnums.ItemCategoy.Job.getValue(), result.get(jobsPosition).getPaidPost().getPaidRefId());							
					}			
				});	
			}else{
				imgSponsorPost.setOnClickListener(new View.OnClickListener(){				
					@Override
					public void onClick(View v) {	
						Intent bannerIntent = new Intent(context, WebsiteActivity.class);
						bannerIntent.putExtra("key_item_category_id",""+ MyEnums.ItemCategoy.PayedAds.getValue());				
						bannerIntent.putExtra("key_ref_id", result.get(jobsPosition).getPaidPost().getPaidId());
						bannerIntent.putExtra("key_url", result.get(jobsPosition).getPaidPost().getPaidBannerUrl());
						bannerIntent.putExtra("key_parent_item_category",""+ MyEnums.ItemCategoy.Job.getValue());						
						context.startActivity(bannerIntent);
						Util.animPage(context);
					}			
				});
			}
		}
		// Banner rows return here with only the banner image and its click set up; the job fields
		// below are filled only for the other types.
		if (type == MyEnums.PaidType.Paid_Banner.getValue() || type == MyEnums.PaidType.Paid_Banner_Locally.getValue()){
			return rowView;
		}
		
		TextView txtID = (TextView) rowView.findViewById(R.id.txtID);
		// Kept final so the video click handler can capture the job id.
		final int refId = this.result.get(jobsPosition).getID();
		WebView  HTMLContent = (WebView) rowView.findViewById(R.id.htmlContent);				
		TextView txtDistance = (TextView) rowView.findViewById(R.id.txtDistance);				
		TextView txtStartDate = (TextView) rowView.findViewById(R.id.txtStartDate);	
		ImageView imgJob = (ImageView) rowView.findViewById(R.id.imgJob);
		RelativeLayout imgItemAction =  (RelativeLayout) rowView.findViewById(R.id.imgAction);
		
		txtID.setText(""+this.result.get(jobsPosition).getID());		
		
		// Uses cached page content when present and the network otherwise; software rendering is
		// forced for this WebView.
		HTMLContent.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);		
		HTMLContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The body is wrapped in a bare page, Helper._FONT_SIZE inside it is replaced by the
		// htmlSize entry, and relative resources resolve against _WEB_IMAGE_FOLDER.
		HTMLContent.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, "<html><header></header><body style=\"margin: 0; padding: 0; background-color:#fafafa;\">" + this.result.get(jobsPosition).getWHBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString()) + "</body>" + "</html>", "text/html", "utf-8", null);
		if (this.result.get(jobsPosition).getFlagDisplayAddress() == 1){	
			DecimalFormat df = new DecimalFormat("#.##");
			double distance = this.result.get(jobsPosition).getJobLocation().getDistance();
			if (appSession.getMetricSystem() == MyEnums.metricSystem.SI.getValue()){									
				// Below 1 km the distance is shown in whole meters, e.g. 0.4567 km gives
				// round(456.7) = 457; otherwise "#.##" keeps two decimals, so 3.14159 km shows as
				// 3.14.
				if (distance < 1){
					txtDistance.setText(Html.fromHtml(df.format(Math.round(this.result.get(jobsPosition).getJobLocation().getDistance() * 1000))+ " " + this.context.getResources().getString(R.string.meter)));
				}else{
					txtDistance.setText(Html.fromHtml(df.format(this.result.get(jobsPosition).getJobLocation().getDistance()) + " " + this.context.getResources().getString(R.string.km)));
				}	
			}else{
				// Imperial units: km converted with Helper._km_to_mile, and under one mile shown
				// in feet at 5280 per mile, so 0.25 mile gives 1320 feet.
				double distanceMile = distance * Helper._km_to_mile;									

				if (distanceMile < 1){
					txtDistance.setText(Html.fromHtml(df.format(Math.round(distanceMile * 5280)) + " " + this.context.getResources().getString(R.string.feet)));
				}else{
					txtDistance.setText(Html.fromHtml(df.format(distanceMile) + " " + this.context.getResources().getString(R.string.mile)));
				}	
			}														
		}else{
			txtDistance.setVisibility(View.GONE);
		}
		txtStartDate.setText(this.result.get(jobsPosition).getStartDate());
		ImageView imgNext = (ImageView) rowView.findViewById(R.id.imgNext);
		// A layout direction of 1 is right-to-left, so the arrow is swapped to point in the
		// reading direction.
		if( this.context.getResources().getConfiguration().getLayoutDirection() == 1) {
			imgNext.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.previous_gray));
		}else{
			imgNext.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.next_gray));
		}
		
		RelativeLayout layoutMainImage = (RelativeLayout) rowView.findViewById(R.id.layoutMainImage);
		Button btnMainImage = (Button) rowView.findViewById(R.id.btnMainImage);
		TextView txtMoreImages =  (TextView) rowView.findViewById(R.id.txtMoreImages);
		RelativeLayout layoutMoreImages  = (RelativeLayout) rowView.findViewById(R.id.layoutMoreImages);   
		// The badge counts images beyond the first, so 4 images show "+3"; for Persian or Arabic
		// the digits go through Helper.toPersianNumber and the plus sign moves after them.
		if (this.result.get(jobsPosition).getImageCount() > 1){
			if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa")==0 || Locale.getDefault().getLanguage().compareToIgnoreCase("ar")==0){					
				txtMoreImages.setText(Helper.toPersianNumber(""+(this.result.get(jobsPosition).getImageCount()-1))+ "+");
			}else{
				txtMoreImages.setText("+" + (this.result.get(jobsPosition).getImageCount()-1));
			}  
			layoutMoreImages.setVisibility(View.VISIBLE);
		}else{
			txtMoreImages.setText("");
			layoutMoreImages.setVisibility(View.GONE);
		}
		// A non-blank video takes precedence over images: the main image area is shown and its
		// button opens the video URL in WebsiteActivity.
		if (this.result.get(jobsPosition).getVideo().trim().length() > 0){
			layoutMainImage.setVisibility(View.VISIBLE);		
			// Clears the bitmap before a new one may be set below.
			imgJob.setImageBitmap(null);   
			final String job_subject =  this.result.get(jobsPosition).getSubject().trim();
			final String video_url =  this.result.get(jobsPosition).getVideo().trim();
			//set main image
			if (this.result.get(jobsPosition).getImages() != null){
				// The first image's bytes serve as the thumbnail, so a non-null array must hold at
				// least one element.
				final byte[] mainImage = this.result.get(jobsPosition).getImages()[0];
				final Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
				imgJob.setImageBitmap(image);							
				drawableMap.remove(jobsPosition);
			}else{
				imgJob.setVisibility(View.GONE);
			}
			btnMainImage.setOnClickListener(new View.OnClickListener(){					
				@Override
				public void onClick(View v) {													
					Intent singleActivity = new Intent(context, WebsiteActivity.class);
					singleActivity.putExtra("key_item_category_id", "" + MyEnums.ItemCategoy.Job.getValue());
					singleActivity.putExtra("key_ref_id",  "" + refId);	
					singleActivity.putExtra("key_url",  video_url);	
					singleActivity.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Job.getValue());  
					context.startActivity(singleActivity);
					Util.animPage(context);	
				}	   					  

			});			 
		}else{		
			// Without a video the play icon is hidden, the image area appears only when the image
			// count is above zero, and its button opens the job detail screen.
			ImageView imgPlayVideo =  (ImageView) rowView.findViewById(R.id.imgPlayVideo);
			imgPlayVideo.setVisibility(View.GONE);

			if (this.result.get(jobsPosition).getImageCount() > 0){
				layoutMainImage.setVisibility(View.VISIBLE);

				// When the count is positive but the images are null, the area stays visible with
				// the layout's default picture.
				if (this.result.get(jobsPosition).getImages() != null){
					final byte[] mainImage = this.result.get(jobsPosition).getImages()[0];
					final Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
					imgJob.setImageBitmap(image);							
					drawableMap.remove(jobsPosition);
				}

				btnMainImage.setOnClickListener(new View.OnClickListener(){			

					@Override
					public void onClick(View v) {					
						Intent singleActivity = new Intent(context, JobsSingleActivity.class);
						singleActivity.putExtra("key_jobs_id", result.get(jobsPosition).getID());
						singleActivity.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Job.getValue());	
						context.startActivity(singleActivity); 	
						Util.animPage(context);	

					}			   					  

				});
			}else{
				layoutMainImage.setVisibility(View.GONE);
			}
		}

		final String sharedParam = this.result.get(jobsPosition).getSharedParam();	
		String directionParam = "";

		// Direction text is latitude and longitude, each followed by the separator, and is left
		// empty when the address is not to be shown.
		if (this.result.get(jobsPosition).getFlagDisplayAddress() == 1){
			directionParam = this.result.get(jobsPosition).getJobLocation().getLatitude() + Helper._SEPERATOR + this.result.get(jobsPosition).getJobLocation().getLongitude() + Helper._SEPERATOR ;			
		}

		// Separator-joined record: id, category, four empty fields, subject, body, latitude,
		// longitude, two empty fields and the address flag; the location is read here even when
		// the address flag is off.
		final String wishlistParam = this.result.get(jobsPosition).getID() + Helper._SEPERATOR + MyEnums.ItemCategoy.Job.getValue() + Helper._SEPERATOR 
									+ Helper._SEPERATOR + Helper._SEPERATOR +  Helper._SEPERATOR +
									Helper._SEPERATOR+ this.result.get(jobsPosition).getSubject()+ Helper._SEPERATOR + this.result.get(jobsPosition).getWHBody() + Helper._SEPERATOR
									+ this.result.get(jobsPosition).getJobLocation().getLatitude() + Helper._SEPERATOR 
									+ this.result.get(jobsPosition).getJobLocation().getLongitude() + Helper._SEPERATOR
									+ Helper._SEPERATOR + Helper._SEPERATOR 
									+ this.result.get(jobsPosition).getFlagDisplayAddress() + "" ;

								
		// Final copies so the action click handler can capture them.
		final String ownerId = "" +  this.result.get(jobsPosition).getOwnerID();
		final String directionValue = directionParam;
		imgItemAction.setOnClickListener(new View.OnClickListener(){				

			@Override
			public void onClick(View v) {

				// Any dialog already shown under the tag is removed in the same transaction, which
				// goes on the back stack so Back undoes it.
				FragmentTransaction ft = context.getFragmentManager().beginTransaction();
				Fragment prev = context.getFragmentManager().findFragmentByTag("itemActionDialog");
				if (prev != null) {
					ft.remove(prev);
				}			
				ft.addToBackStack(null);

				DialogFragment actionFragment = ItemActionFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("sharedParam", sharedParam);
				bundle.putString("wishListParam", wishlistParam);
				bundle.putString("directionParam", directionValue);
				bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Job.getValue());
				bundle.putString("userFromID", ownerId);
				// The post id is read from txtID at click time; it holds the job id set earlier in
				// getView.
				bundle.putString("postID", txtID.getText().toString());
				bundle.putString("postSubject", result.get(jobsPosition).getSubject());
				actionFragment.setArguments(bundle);
				actionFragment.show(ft, "itemActionDialog");
			}			   					  

		});		
		
		Button btnViewPost =  (Button) rowView.findViewById(R.id.btnViewPost);
		// Opens the job detail screen with the same extras as the main image button.
		btnViewPost.setOnClickListener(new View.OnClickListener(){				

			@Override
			public void onClick(View v) {					
				Intent singleActivity = new Intent(context, JobsSingleActivity.class);
				singleActivity.putExtra("key_jobs_id", result.get(jobsPosition).getID());
				singleActivity.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Job.getValue());	
				context.startActivity(singleActivity); 	
				Util.animPage(context);	

			}			 

		});		
        
		// Label sizes are applied last and only reach non-banner rows, since banners return
		// earlier.
		setFontSize(rowView);
		return rowView;
	}	
	
	/**
	 * Sets the date and distance labels to the text_smaller entry in dip; a value that is not an
	 * Integer makes the cast throw.
	 */
	private void setFontSize(View view){		
		TextView txtStartDate = (TextView) view.findViewById(R.id.txtStartDate);
		TextView txtDistance= (TextView) view.findViewById(R.id.txtDistance);
		
		
		txtStartDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));	
		txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));	
		
	} 
	
}
