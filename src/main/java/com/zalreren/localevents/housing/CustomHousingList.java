/*
 * Turns a list of housing posts into list rows and picks each row's layout from the post's paid
 * type. Free and locally paid posts get the full row: an HTML body in a WebView, the distance in
 * metric or imperial units, the start date, a main image with a count of further images, and click
 * handlers that open the single post, a video page or an item-action dialog. Banner types get an
 * image-only row that opens either an in-app paid ad or a web page. Each time a row shows a
 * decoded image, the entry for its position is removed from the shared drawableMap.
 */
package com.zalreren.localevents.housing;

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
import android.webkit.WebSettings;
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
import com.zalreren.localevents.classes.Housing;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * getItem and getView both read posts from the result field, so the list passed to the constructor
 * is the one the rows display.
 */
public class CustomHousingList extends ArrayAdapter<Housing> {
	MyApplication appSession;
	private final Activity context;
	private final Map<Integer, byte[]> drawableMap;
	private final List<Housing> result;
	private int bodyMaxLength = 0;
	/**
	 * Raw table keyed by FontSizes.names values: the html size is turned into text with toString,
	 * and setFontSize casts the smaller text size to Integer.
	 */
	Hashtable sizes;
	public CustomHousingList(Activity context,List<Housing> result, Map<Integer, byte[]> drawableMap) {
		super(context, R.layout.single_housing_list, result);
		this.drawableMap = drawableMap;
		this.context = context;
		this.result = result;
		appSession = (MyApplication) context.getApplication();
		sizes = appSession.getFontSizes();

		// The stored LocallyLanguage setting is read and passed to Util.checkAppLanguage in the
		// constructor, before any row is inflated.
		DBOperationSettingNameValue db_op_n_v = new DBOperationSettingNameValue(
				context.getApplicationContext());

		String lang_id = db_op_n_v
				.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());

		Util.checkAppLanguage(context, lang_id);
	}
	
	public List<Housing> getHousings(){
		return result;
	}

	/**
	 * The post's paid type string is parsed as an int, so a non-numeric value throws
	 * NumberFormatException; getView compares this number with the PaidType values to choose the
	 * layout.
	 */
	@Override
    public int getItemViewType(int position) {
		Housing h = getItem(position);

		return Integer.parseInt(h.getPaidPost().getPaidType());
    }
	
	@Override
	public Housing getItem(int position) {
		return result.get(position);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		// A copy of position that the click listeners below capture.
		final int housingPosition = position;
		int viewType = getItemViewType(position);
		
		LayoutInflater inflater = context.getLayoutInflater();

		bodyMaxLength = 150;
		
		View rowView = null;
		
		// Free uses the standard row with the sponsor badge hidden, Paid_Locally uses the same row
		// with the badge kept, and any other value gets the banner layout.
		if (viewType == MyEnums.PaidType.Free.getValue()) {
			rowView = inflater.inflate(R.layout.single_housing_list, null, true);	
			ImageView imgSponsor = (ImageView) rowView.findViewById(R.id.imgSponsor);
			imgSponsor.setVisibility(View.GONE);
		} else if (viewType == MyEnums.PaidType.Paid_Locally.getValue()) {
			rowView = inflater.inflate(R.layout.single_housing_list, null, true);	
			
		} else {
			rowView = inflater.inflate(R.layout.single_banner_list, null, true);
			
			ImageView imgSponsorPost = (ImageView) rowView.findViewById(R.id.imgSponsorPost);	
			
			// The banner is decoded only when the exist flag parses to 1 and the Base64 text is
			// not blank; otherwise imgSponsorPost keeps whatever the layout gives it.
			if (Integer.parseInt(result.get(housingPosition).getPaidPost().getPaidBannerImageExist()) == 1) {
				if (result.get(housingPosition).getPaidPost().getPaidBannerImage().trim().length() > 0) {
					byte[] mainImage = Base64.decode(result.get(housingPosition).getPaidPost().getPaidBannerImage(), Base64.NO_WRAP);
					final Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
					imgSponsorPost.setImageBitmap(image);
					
					drawableMap.remove(housingPosition);
				}				
			}
			
			// Paid_Banner_Locally hands the category id and ref id to Util.goToPaidAds, while
			// other banner types open the banner URL in WebsiteActivity tagged with the PayedAds
			// category.
			if (viewType == MyEnums.PaidType.Paid_Banner_Locally.getValue()) {
				imgSponsorPost.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							Util.goToPaidAds(context,
									Integer.parseInt(result.get(housingPosition).getPaidPost().getPaidItemCategoryId()),
									MyEnums.ItemCategoy.Housing.getValue(),
									result.get(housingPosition).getPaidPost().getPaidRefId());
						}				
					});
			} else {
				imgSponsorPost.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {							
						Intent intent = new Intent(context, WebsiteActivity.class);
						intent.putExtra("key_item_category_id", "" + MyEnums.ItemCategoy.PayedAds.getValue());
						intent.putExtra("key_ref_id", result.get(housingPosition).getPaidPost().getPaidId());
						intent.putExtra("key_url", result.get(housingPosition).getPaidPost().getPaidBannerUrl());
						intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Housing.getValue());
						context.startActivity(intent);
						
						Util.animPage(context);
					}				
				});							
			}
		}
		
		// Banner rows end here; every step below binds views from single_housing_list.
		if ((viewType == MyEnums.PaidType.Paid_Banner.getValue()) || (viewType == MyEnums.PaidType.Paid_Banner_Locally.getValue()))
			return rowView;
		
		TextView txtID = (TextView) rowView.findViewById(R.id.txtID);
		final int refId = result.get(position).getID();		

		WebView HTMLContent = (WebView) rowView.findViewById(R.id.htmlContent);
		TextView txtDistance = (TextView) rowView.findViewById(R.id.txtDistance);
		TextView txtStartDate = (TextView) rowView.findViewById(R.id.txtStartDate);
		ImageView imgHousing = (ImageView) rowView.findViewById(R.id.imgHousing);
		RelativeLayout imgItemAction = (RelativeLayout) rowView
				.findViewById(R.id.imgAction);
			
		txtID.setText("" + result.get(position).getID());
		// Cached resources are used when present and the network is used otherwise; the WebView is
		// drawn on a software layer.
		HTMLContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		HTMLContent.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		StringBuilder html_content = new StringBuilder();
		html_content.append("<html><header></header><body style=\"margin: 0; padding: 0; background-color:#fafafa;\">");
		// The Helper._FONT_SIZE placeholder in the body is replaced with the configured html size,
		// so the WebView text follows the app's font setting; the base URL below lets relative
		// image paths resolve against Helper._WEB_IMAGE_FOLDER.
		html_content.append(result.get(position).getWHBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString()));
		html_content.append("</body>");
		html_content.append("</html>");		
		
		HTMLContent.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
				html_content.toString(), "text/html", "utf-8", null);
		
		// The distance is shown only when the post allows its address to be displayed; otherwise
		// the view is hidden.
		if(result.get(position).getFlagDisplayAddress() == 1)
		{
			DecimalFormat df = new DecimalFormat("#.##");
			
			double distance = result.get(position).getHousingLocation().getDistance();
			if(appSession.getMetricSystem() == MyEnums.metricSystem.SI.getValue())
			{
				// Under one kilometre the value is shown in metres, for example 0.4 km gives
				// Math.round(400.0) and the text "400" followed by the meter string; from 1 km up,
				// "#.##" keeps at most two decimals, so 2.5 shows as "2.5" and 3.0 as "3".
				if(distance < 1.0)
				{
					txtDistance.setText(Html.fromHtml(
							df.format(
							Math.round(result.get(position).getHousingLocation().getDistance() * 1000.0)
							) + " " + 
							context.getResources().getString(R.string.meter)));					
				}
				else
				{
					txtDistance.setText(Html.fromHtml(
							df.format(result.get(position).getHousingLocation().getDistance()) + " " + 
							context.getResources().getString(R.string.km)));
				}
			}
			else
			{
				// The kilometre value is converted with Helper._km_to_mile; under one mile it is
				// shown in feet, for example 0.5 miles gives round(0.5 * 5280) = 2640 feet.
				double dist = distance * Helper._km_to_mile;
				
				if(dist < 1.0)
				{
					txtDistance.setText(Html.fromHtml(
							df.format(
							Math.round(dist * 5280.0) 
							) + " " + 
							context.getResources().getString(R.string.feet)));					
				}
				else
				{
					txtDistance.setText(Html.fromHtml(
							df.format(
							dist) + " " + 
							context.getResources().getString(R.string.mile)));					
				}
			}
			
		}
		else
		{
			txtDistance.setVisibility(View.GONE);
		}
		
		txtStartDate.setText(result.get(housingPosition).getStartDate());
		
		// Change the next image according to direction
		ImageView imgNext = (ImageView) rowView.findViewById(R.id.imgNext);
		// Right-to-left layouts use the previous arrow, so the arrow still points along the
		// reading direction.
		if(context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
		{
			imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.previous_gray));
		}
		else
		{
			imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.next_gray));

		}
		// Main image with a counter of the remaining images in the corner
		RelativeLayout layoutMainImage = (RelativeLayout) rowView.findViewById(R.id.layoutMainImage);
		Button btnMainImage = (Button) rowView.findViewById(R.id.btnMainImage);
		TextView txtMoreImages = (TextView) rowView.findViewById(R.id.txtMoreImages);
		RelativeLayout layoutMoreImages = (RelativeLayout) rowView.findViewById(R.id.layoutMoreImages);
		
		// The badge counts the images beyond the main one, for example 4 images give "+3", or the
		// localized digit for 3 followed by "+" in Persian or Arabic; with one image or none the
		// badge is hidden.
		if (result.get(housingPosition).getImageCount() > 1) {
			// Persian and Arabic show localized digits with the plus sign on the other side
			if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0 ||
					Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0) {
				
				txtMoreImages.setText(Helper.toPersianNumber((result.get(housingPosition).getImageCount() - 1) + "") + "+");		
			} else {
				txtMoreImages.setText("+" + (result.get(housingPosition).getImageCount() - 1));
			}
			
			layoutMoreImages.setVisibility(View.VISIBLE);
		} else {
			txtMoreImages.setText("");
			
			layoutMoreImages.setVisibility(View.GONE);				
		}
		
		// The bitmap is cleared first, and then only the first entry of getImages is decoded.
		imgHousing.setImageBitmap(null);
		
		if(result.get(housingPosition).getImages() != null){			
			byte[] mainImage = result.get(housingPosition).getImages()[0];
			final Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
			imgHousing.setImageBitmap(image);
			
			drawableMap.remove(housingPosition);
		} else {
			imgHousing.setVisibility(View.GONE);
		}	
		
		// A video link opens the video page, otherwise the main image opens the post
		if (result.get(housingPosition).getVideo().trim().length() > 0) {
			// The subject trim on the next line has no effect on what is shown; the trimmed video
			// URL is sent to WebsiteActivity together with the post id.
			layoutMainImage.setVisibility(View.VISIBLE);
			result.get(housingPosition).getSubject().trim();
			final String video_url = result.get(housingPosition).getVideo().trim();
			
			btnMainImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebsiteActivity.class);
					intent.putExtra("key_item_category_id", "" + MyEnums.ItemCategoy.Housing.getValue());
					intent.putExtra("key_ref_id", "" + refId);
					intent.putExtra("key_url", video_url);
					intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Housing.getValue());
					context.startActivity(intent);
					
					Util.animPage(context);
				}				
			});
			
		} else {
			ImageView imgPlayVideo = (ImageView) rowView.findViewById(R.id.imgPlayVideo);		
			imgPlayVideo.setVisibility(View.GONE);

			// With no video, the main image area stays only if the post has images, and tapping it
			// opens the post like the view button does.
			if (result.get(housingPosition).getImageCount() > 0) {
				layoutMainImage.setVisibility(View.VISIBLE);
				btnMainImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {					
						Intent intent = new Intent(context, HousingSingleActivity.class);
						intent.putExtra("key_housing_id", result.get(housingPosition).getID());
						intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Housing.getValue());
						context.startActivity(intent);
						
						Util.animPage(context);
					}				
				});							
			} else {
				layoutMainImage.setVisibility(View.GONE);			
			}
		}
		
		// Parameters for the item action dialog
		String locationParam ="";
		// locationParam holds latitude and longitude, each followed by the separator, when the
		// address may be shown, and stays empty otherwise.
		if(result.get(housingPosition).getFlagDisplayAddress() == 1){
			locationParam = result.get(housingPosition).getHousingLocation().getLatitude() + Helper._SEPERATOR + 
					result.get(housingPosition).getHousingLocation().getLongitude() + Helper._SEPERATOR;
		}
		final String sharedParam = result.get(housingPosition).getSharedParam();		
		final String directionParam = locationParam;
		// Fields are joined with Helper._SEPERATOR, and runs of adjacent separators leave empty
		// slots between the category and the subject and after the longitude; latitude and
		// longitude are included here whatever the display flag is.
		final String wishlistParam = result.get(housingPosition).getID() + Helper._SEPERATOR + 
				MyEnums.ItemCategoy.Housing.getValue() + Helper._SEPERATOR + Helper._SEPERATOR + Helper._SEPERATOR + Helper._SEPERATOR + 
				Helper._SEPERATOR + result.get(housingPosition).getSubject() + Helper._SEPERATOR + result.get(housingPosition).getWHBody() + Helper._SEPERATOR +
				result.get(housingPosition).getHousingLocation().getLatitude() + Helper._SEPERATOR + 
				result.get(housingPosition).getHousingLocation().getLongitude() + Helper._SEPERATOR + Helper._SEPERATOR + Helper._SEPERATOR +
				result.get(housingPosition).getFlagDisplayAddress();
		// The owner id is turned into a string for the dialog's userFromID argument.
		final String ownerId = result.get(housingPosition).getOwnerID()+ "";
				
		imgItemAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//------------------------- check if already exists dialog, remove it to avoid duplication
				FragmentTransaction ft = context.getFragmentManager().beginTransaction();
				Fragment prev = context.getFragmentManager().findFragmentByTag("itemActionDialog");
		
				if (prev != null) {
				    ft.remove(prev);
				}
				// Putting the transaction on the back stack lets the back key pop the dialog; show
				// commits the transaction under the same tag that is searched for above.
				ft.addToBackStack(null);
						
				DialogFragment action = ItemActionFragment.newInstance();
				
				Bundle arg = new Bundle();
				arg.putString("sharedParam", sharedParam);
				arg.putString("wishListParam", wishlistParam);
				arg.putString("directionParam", directionParam);
				arg.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Housing.getValue());
				arg.putString("userFromID", ownerId);
				// postID is read back from txtID, which was set earlier to the post's ID.
				arg.putString("postID", txtID.getText().toString());
				// postSubject is read from result when the dialog opens, so it reflects the list
				// at tap time rather than when the row was built.
				arg.putString("postSubject", result.get(housingPosition).getSubject());
				action.setArguments(arg);
				action.show(ft, "itemActionDialog");
			}
		});
		
		// The view button always opens HousingSingleActivity for this post, whether or not a video
		// or images exist.
		Button btnViewPost = (Button) rowView.findViewById(R.id.btnViewPost);
		btnViewPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HousingSingleActivity.class);
				intent.putExtra("key_housing_id", result.get(housingPosition).getID());
				intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Housing.getValue());
				context.startActivity(intent);
				
				Util.animPage(context);
			}			
		});
		
		 // The smaller text size is applied last, after the start date and distance texts are set.
		 setFontSize(rowView);
		return rowView;
	}
	/**
	 * Sets the start date and distance text to the text_smaller size in dip units; it is reached
	 * only for non-banner rows, because banner rows return earlier.
	 */
	private void setFontSize(View view){
		TextView txtStartDate = (TextView) view.findViewById(R.id.txtStartDate);
		TextView txtDistance = (TextView) view.findViewById(R.id.txtDistance);
		 
		txtStartDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_smaller));
		txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_smaller));
	 }
}
