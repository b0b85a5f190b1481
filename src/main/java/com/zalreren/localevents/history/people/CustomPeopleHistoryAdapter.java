/*
 * Shows a list of HistoryItem records as rows in one of two layouts, picked from each item's
 * numeric category string. For each row, getView fills the date and view count and sets the source
 * button to open the detail screen for that category. It then loads the item's HTML and images
 * into the row, calls setItemsByCategory to set the type label, icon and action dialog, and
 * finally calls setFontSize. The list passed to the constructor and the font-size table taken from
 * MyApplication are shared by all of these methods.
 */
package com.zalreren.localevents.history.people;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zalreren.localevents.advertises.AdvertiseSingleActivity;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.HistoryItem;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.housing.HousingSingleActivity;
import com.zalreren.localevents.info.CompleteInfoActivity;
import com.zalreren.localevents.jobs.JobsSingleActivity;
import com.zalreren.localevents.nearby.NearbySingleActivity;
import com.zalreren.localevents.news.NewsSingleActivity;
import com.zalreren.localevents.news.rss.RssNewsItemActivity;
import com.zalreren.localevents.promotion.PromotionSingleActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;

public class CustomPeopleHistoryAdapter extends ArrayAdapter<HistoryItem>{

	private CustomPeopleHistoryAdapter arrayAdaptor = this;
	/**
	 * The list given to the constructor, also handed to the superclass; getItem, getView and
	 * getHistory read this reference directly rather than going through ArrayAdapter.
	 */
	private final List<HistoryItem> result;
	private final Activity activity;
	private int selectedInboxItemPosition = -1;

	MyApplication appSession;

    /**
     * Font-size table from the application session, keyed by FontSizes.names; htmlSize is put into
     * HTML bodies in place of Helper._FONT_SIZE, and text_smaller is cast to Integer for text
     * views.
     */
    Hashtable sizes;
		
	// variable for different type of list 
	//#########################################	
	final static public int INFO_TYPE    = 0;
	final static public int FEATURE_TYPE = 1;
	//#########################################
    public CustomPeopleHistoryAdapter(Activity activity, List<HistoryItem> messageList) {
		// getView below inflates its own layouts, so the resource passed here is not what chooses
		// a row's layout.
		super(activity, R.layout.list_view_history_people_item, messageList);
		this.activity = activity;
		this.result = messageList;
        appSession = (MyApplication)activity.getApplication();
        sizes = appSession.getFontSizes();
        // Reads the stored language setting and applies it through Util.checkAppLanguage once,
        // each time an adapter is built.
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        String checkLan = nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(activity, checkLan);
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (INFO_TYPE and
		// FEATURE_TYPE).
		return 2;
	}
	
	@Override
	public int getItemViewType(int position){
        // The category string is trimmed and parsed as an int, so a non-numeric category throws
        // NumberFormatException. CompleteInfo, Info, Today and RSSNews use the info layout; every
        // other value, including Nearby or Ads, uses the feature layout.
        HistoryItem history = getItem(position);
		if(Integer.parseInt(history.getItemCategory().trim()) == MyEnums.ItemCategoy.CompleteInfo.getValue() 
				|| Integer.parseInt(history.getItemCategory().trim()) == MyEnums.ItemCategoy.Info.getValue() 
				|| Integer.parseInt(history.getItemCategory().trim()) == MyEnums.ItemCategoy.Today.getValue() 
				|| Integer.parseInt(history.getItemCategory().trim()) == MyEnums.ItemCategoy.RSSNews.getValue())
			return INFO_TYPE;
		else
			return FEATURE_TYPE;
	}

    @Override
    public HistoryItem getItem(int position)
    {
        return result.get(position);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        HistoryItem history = result.get(position);

        // Kept final so that the click listener created below can capture it.
        final int itemCategory = Integer.parseInt(history.getItemCategory());
		int type = getItemViewType(position);
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		
		// A recycled convertView always comes from the same view-type bucket, so an info row never
		// gets a feature layout to reuse, and the reverse holds too.
		if(convertView == null) {
			if(type == INFO_TYPE)
				convertView = inflater.inflate(R.layout.list_view_history_people_info_item, parent, false);
			else
				convertView = inflater.inflate(R.layout.list_view_history_people_item, parent, false);
		}

        TextView txtDate = (TextView)convertView.findViewById(R.id.txtDate);
        txtDate.setText(history.getDate());

        // The view count is parsed as an int before formatting, so "#.##" never shows decimals:
        // "1234" becomes "1234 views". A non-numeric count throws NumberFormatException.
        DecimalFormat df = new DecimalFormat("#.##");
        TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
        txtCount.setText(df.format(Integer.parseInt(history.getCountViewed())) + " " + activity.getResources().getString(R.string.views));

		Button btnViewSource = (Button)convertView.findViewById(R.id.btnViewSource);
		// A new listener is attached on every bind and replaces the one on a recycled button, so a
		// click always acts on this row's item and category.
		btnViewSource.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Nothing is launched without a connection; the no-internet error code goes to
                // ErrorFactory instead.
                if(Util.isInternetAvailable())
                {
                    if(itemCategory == MyEnums.ItemCategoy.Nearby.getValue())
                    {
                        Intent intent = new Intent(activity, NearbySingleActivity.class);

                        intent.putExtra("key_nearby_place_id", history.getPlaceId());
                        intent.putExtra("key_nearby_place_type", history.getPlaceType());
                        intent.putExtra("key_body", history.getBody());
                        // Each launch marks History as the parent category in
                        // key_parent_item_category.
                        intent.putExtra("key_parent_item_category", MyEnums.ItemCategoy.History.getValue()+"");
                        activity.startActivity(intent);
                        Util.animPage(activity);
                    }
                    else if(itemCategory == MyEnums.ItemCategoy.Ads.getValue())
                    {
                        Intent intent = new Intent(activity, AdvertiseSingleActivity.class);

                        intent.putExtra("key_ads_id", history.getRefID());
                        intent.putExtra("key_parent_item_category", MyEnums.ItemCategoy.History.getValue()+"");
                        // Ads, Housing, Job, News and Promotion start with request code 135, so
                        // their results go back to the hosting activity's onActivityResult;
                        // Nearby, info and RSS screens use plain startActivity.
                        activity.startActivityForResult(intent, 135);
                        Util.animPage(activity);
                    }
                    else if(itemCategory == MyEnums.ItemCategoy.Housing.getValue())
                    {
                        Intent intent = new Intent(activity, HousingSingleActivity.class);

                        intent.putExtra("key_housing_id", history.getRefID());
                        intent.putExtra("key_parent_item_category", MyEnums.ItemCategoy.History.getValue()+"");
                        activity.startActivityForResult(intent, 135);
                        Util.animPage(activity);
                    }
                    else if(itemCategory == MyEnums.ItemCategoy.Job.getValue())
                    {
                        Intent intent = new Intent(activity, JobsSingleActivity.class);

                        intent.putExtra("key_jobs_id", history.getRefID());
                        intent.putExtra("key_parent_item_category", MyEnums.ItemCategoy.History.getValue()+"");
                        activity.startActivityForResult(intent, 135);
                        Util.animPage(activity);
                    }
                    else if(itemCategory == MyEnums.ItemCategoy.News.getValue())
                    {
                        Intent intent = new Intent(activity, NewsSingleActivity.class);

                        intent.putExtra("key_news_id", history.getRefID());
                        intent.putExtra("key_parent_item_category", MyEnums.ItemCategoy.History.getValue()+"");
                        activity.startActivityForResult(intent, 135);
                        Util.animPage(activity);
                    }
                    else if(itemCategory == MyEnums.ItemCategoy.Promotion.getValue())
                    {
                        Intent intent = new Intent(activity, PromotionSingleActivity.class);

                        intent.putExtra("key_promotion_id", history.getRefID());
                        intent.putExtra("key_parent_item_category", MyEnums.ItemCategoy.History.getValue()+"");
                        activity.startActivityForResult(intent, 135);
                        Util.animPage(activity);
                    }
                    else if(itemCategory ==MyEnums.ItemCategoy.CompleteInfo.getValue() || itemCategory ==MyEnums.ItemCategoy.Info.getValue() || itemCategory ==MyEnums.ItemCategoy.Today.getValue())
                    {
                        // All three info categories open the same screen with the wiki URL, page
                        // id and language; actionCategory carries which of the three it was.
                        Intent intent = new Intent(activity, CompleteInfoActivity.class);

                        intent.putExtra("url", history.getWikiPageUrl());
                        intent.putExtra("pageid", history.getWikiPageId());
                        intent.putExtra("lang", history.getWikiLang());

                        intent.putExtra("actionCategory", itemCategory+"");
                        intent.putExtra("key_parent_item_category", MyEnums.ItemCategoy.History.getValue()+"");
                        activity.startActivity(intent);
                        Util.animPage(activity);

                    }
                    else if(itemCategory == MyEnums.ItemCategoy.RSSNews.getValue())
                    {
                        String param = history.getParam().toString();

                        String[] parts = param.split(";", -1);

                        Intent intent = new Intent(activity, RssNewsItemActivity.class);

                        intent.putExtra("key_body", history.getBody().toString());
                        intent.putExtra("key_url", parts[0]);
                        intent.putExtra("key_image_url", parts[1]);
                        intent.putExtra("key_ref_id", history.getRefID());
                        intent.putExtra("key_parent_item_category", MyEnums.ItemCategoy.History.getValue()+"");
                        activity.startActivity(intent);
                        Util.animPage(activity);
                    }
                }
                else
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
            }
		});
		
		// Info rows show the body and an optional image in two WebViews.
		if(type == INFO_TYPE){

			WebView wikiImage 	 = (WebView) convertView.findViewById(R.id.wikiImage); 
			WebView wikiContent  = (WebView) convertView.findViewById(R.id.wikiContent);
			
			// load web view
            if(Integer.parseInt(history.getItemCategory().trim()) == MyEnums.ItemCategoy.RSSNews.getValue()) {
				// The RSS body gets its font-size placeholder replaced by htmlSize. It is wrapped
				// in a zero-margin page on a #fafafa background, and relative resources resolve
				// against Helper._WEB_IMAGE_FOLDER.
				wikiContent.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
						"<html><header></header><body style=\"margin: 0; padding: 0;background-color:" + "#" +"fafafa;\">" + history.getBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString()) + "</body></html>", "text/html", "utf-8", null);
			
	            String param = history.getParam().toString(); 
	            String[] parts = param.split(";");
		            
	            if(parts.length>1 && parts[1].trim().length()>0){
	            	// The image URL is HTML-encoded so that quotes or angle brackets in it cannot
	            	// break out of the src attribute.
	            	wikiImage.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
	            			"<html><header></header><body style=\"margin: 0; padding: 0; background-color:" + Helper.GRAY_COLOR + "; \"><img src=\""+TextUtils.htmlEncode(parts[1].trim())+"\" width='100%' /></body></html>", "text/html", "utf-8", null);
	            	wikiImage.setVisibility(View.VISIBLE);
	            }
	            else
	            	wikiImage.setVisibility(View.GONE);
			}
			else{
				// The wiki body goes inside a div whose text direction comes from
				// getWikiDirection, encoded before it goes into the style attribute.
				wikiContent.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
						"<html><header></header><body style=\"margin: 0; padding: 0;background-color:" + "#" +"fafafa; font-size:10px;\"><div style=' direction:"+ TextUtils.htmlEncode(String.valueOf(history.getWikiDirection())) +"' width'100%' height='100%'>" + history.getBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString()) + "</div></body></html>", "text/html", "utf-8", null);

				// load image if exists
				if(history.getWikiImageUrl().trim().length()>0){
					// Visibility is set on both branches because recycled rows keep the visibility
					// from the item they showed before.
					wikiImage.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
							"<html><header></header><body style=\"margin: 0; padding: 0;\"><img src=\""+TextUtils.htmlEncode(history.getWikiImageUrl().trim())+"\" width='100%' height='100%'></body></html>", "text/html", "utf-8", null);

					wikiImage.setVisibility(View.VISIBLE);
				}
				else
					wikiImage.setVisibility(View.GONE);

			}
		}else{
			// Feature rows show the body in a WebView, an optional parameter line and an optional
			// Base64 image.
			final ImageView imgView   = (ImageView) convertView.findViewById(R.id.image_view);
			final WebView txtBody      = (WebView) convertView.findViewById(R.id.txtBody);
			final TextView txtParameter = (TextView) convertView.findViewById(R.id.txtParameter);

			txtBody.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, "<html><header></header><body style=\"margin: 0; padding: 0;background-color:" + "#" +"fafafa;\">" + history.getBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString()) + "</div></body></html>", "text/html", "utf-8", null);
			
			// show param if present
			if(history.getParam().trim().length()>0){
				// The parameter is shown as plain trimmed text; when it is blank, the view is
				// hidden so that a recycled row shows nothing stale.
				txtParameter.setVisibility(View.VISIBLE);
				txtParameter.setText((history.getParam().trim()));
			}
			else
				txtParameter.setVisibility(View.GONE);
				
			
			// load Image
			if(history.getImage().trim().length()>0){
                // The image is stored as a Base64 string with no line wrapping. BitmapFactory
                // returns null for bytes it cannot decode, and setImageBitmap(null) then leaves
                // the view empty.
                byte[] imageTile = Base64.decode(history.getImage(), Base64.NO_WRAP);
                Bitmap image = BitmapFactory.decodeByteArray(imageTile, 0, imageTile.length);
                imgView.setImageBitmap(image);
			}
			else
				imgView.setImageDrawable(null);
		}
		
		// Labels and icons are set first and text sizes after; both look up views by id within
		// this row's convertView.
		setItemsByCategory(history, convertView);
		setFontSize(type, convertView);
		return convertView;
	}

    /**
     * Applies the text_smaller size in dip to the count, type and date views of every row. The
     * parameter view is sized only for feature rows, the layout in which getView fills it.
     */
    private void setFontSize(final int type, View view){

        TextView txtCount = (TextView) view.findViewById(R.id.txtCount);
        TextView txtType = (TextView) view.findViewById(R.id.txtType);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);

        txtCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
        txtType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));

        if(type != INFO_TYPE){
            TextView txtParameter = (TextView) view.findViewById(R.id.txtParameter);
            txtParameter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
        }

    }
	
	/**
	 * Sets the row's type label and icon from the category and sets the action button to open
	 * ItemActionFragment. The dialog receives share, wishlist and direction strings built here
	 * from the item's fields.
	 */
	public void setItemsByCategory(HistoryItem historyItem, View convertView){
		
		TextView txtType = (TextView)convertView.findViewById(R.id.txtType);
		ImageView imgDefault = (ImageView) convertView.findViewById(R.id.imgDefault);
		RelativeLayout imgItemAction = (RelativeLayout) convertView.findViewById(R.id.imgAction);
		final int itemCategory = Integer.parseInt(historyItem.getItemCategory());
		
		// set action data
		final String sharedParam;
		final String directionParam;
		final String wishlistParam;
		
		sharedParam = historyItem.getSharedParam();
		
		// Since && binds tighter than ||, direction is empty when both coordinates are exactly
		// "0.0" or when the display flag is not 1. Lat "0.0" with lon "12.5" and flag 1 gives
		// "0.0" + sep + "12.5" + sep. The check compares strings, so "0" or "0.00" do not count as
		// zero.
		if(historyItem.getLatitude().trim().compareTo("0.0") ==0 && historyItem.getLongitude().trim().compareTo("0.0") ==0 || 
				historyItem.getFlagDisplayAddress() != 1 )
			directionParam = "";
		else
			directionParam = historyItem.getLatitude().trim() + Helper._SEPERATOR + historyItem.getLongitude().trim() + Helper._SEPERATOR ;
		
		// Fields are joined with Helper._SEPERATOR in this fixed order, and the doubled separator
		// leaves one empty field between param and the display flag. A subject or body that
		// contains the separator adds fields and moves every later field along.
		wishlistParam  = historyItem.getRefID() +
				Helper._SEPERATOR + historyItem.getItemCategory() + 
				Helper._SEPERATOR + historyItem.getWikiPageId() + 
				Helper._SEPERATOR + historyItem.getWikiPageUrl() + 
				Helper._SEPERATOR + historyItem.getWikiLang() + 
				Helper._SEPERATOR + historyItem.getWikiImageUrl() + 
				Helper._SEPERATOR + historyItem.getSubject() +
				Helper._SEPERATOR + historyItem.getBody() + 
				Helper._SEPERATOR + historyItem.getLatitude().trim() + 
				Helper._SEPERATOR + historyItem.getLongitude().trim() + 
				Helper._SEPERATOR + historyItem.getParam() + 
				Helper._SEPERATOR + Helper._SEPERATOR + 
				historyItem.getFlagDisplayAddress();
		
		imgItemAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes any dialog already tagged itemActionDialog in the same transaction so
				// that only one is shown. The back-stack entry lets Back pop it, and show()
				// commits the transaction.
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
					
			    Fragment prev = activity.getFragmentManager().findFragmentByTag("itemActionDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				
				DialogFragment actionFragment = ItemActionFragment.newInstance();
				
				Bundle bundle = new Bundle();
				
				// These bundle keys are the argument names the action dialog is given; the string
				// values come from the item and the strings built above.
				bundle.putString("sharedParam", sharedParam);
				bundle.putString("wishListParam", wishlistParam);
				bundle.putString("directionParam", directionParam);
				bundle.putString("itemCategoryID",historyItem.getItemCategory());
				bundle.putString("userFromID", historyItem.getOwnerId());
				bundle.putString("postID", historyItem.getRefID());
				bundle.putString("postSubject", historyItem.getSubject());
				
				actionFragment.setArguments(bundle);
				actionFragment.show(ft, "itemActionDialog");
			}
		});
		
		// Categories not listed here change nothing, so the row keeps the label and icon it
		// already had, which on a recycled row belong to the item shown there before.
		if(itemCategory == MyEnums.ItemCategoy.Nearby.getValue())
		{
			txtType.setText(activity.getResources().getString(R.string.nearbyHeader));
			imgDefault.setImageDrawable(activity.getResources().getDrawable(R.drawable.nearby_dark_gray));
		}
		else if(itemCategory == MyEnums.ItemCategoy.Ads.getValue())
		{
			txtType.setText(activity.getResources().getString(R.string.buySellHeader));
			imgDefault.setImageDrawable(activity.getResources().getDrawable(R.drawable.buysell_dark_gray));
		}
		else if(itemCategory ==MyEnums.ItemCategoy.CompleteInfo.getValue() 
				|| itemCategory ==MyEnums.ItemCategoy.Info.getValue() 
				|| itemCategory ==MyEnums.ItemCategoy.Today.getValue() )
		{
			// Today gets its own header, while CompleteInfo and Info share the info header; all
			// three use the information icon.
			if(itemCategory ==MyEnums.ItemCategoy.Today.getValue())
				txtType.setText(activity.getResources().getString(R.string.todayHeader));
			else
				txtType.setText(activity.getResources().getString(R.string.infoHeader));
				
			imgDefault.setImageDrawable(activity.getResources().getDrawable(R.drawable.information_dark_gray));
		}
		else if(itemCategory == MyEnums.ItemCategoy.Housing.getValue())
		{
			imgDefault.setImageDrawable(activity.getResources().getDrawable(R.drawable.housing_dark_gray));
			txtType.setText(activity.getResources().getString(R.string.housingHeader));
		}
		else if(itemCategory == MyEnums.ItemCategoy.Job.getValue())
		{
			imgDefault.setImageDrawable(activity.getResources().getDrawable(R.drawable.job_dark_gray));
			txtType.setText(activity.getResources().getString(R.string.jobsHeader));
		}
		else if(itemCategory == MyEnums.ItemCategoy.News.getValue())
		{
			imgDefault.setImageDrawable(activity.getResources().getDrawable(R.drawable.news_dark_gray));
			txtType.setText(activity.getResources().getString(R.string.newsHeader));
		}
		else if(itemCategory == MyEnums.ItemCategoy.PayedAds.getValue())
		{
			// paid ads keep the layout's default type and icon
		}
		else if(itemCategory == MyEnums.ItemCategoy.Promotion.getValue())
		{
			imgDefault.setImageDrawable(activity.getResources().getDrawable(R.drawable.promotion_dark_gray));
			txtType.setText(activity.getResources().getString(R.string.promotionHeader));
		}
		else if(itemCategory == MyEnums.ItemCategoy.RSSNews.getValue())
		{
			imgDefault.setImageDrawable(activity.getResources().getDrawable(R.drawable.gallery_gray));
			txtType.setText(activity.getResources().getString(R.string.rssNewsHeader));
		}
			
	}
	/**
	 * Returns the same list instance the adapter draws from, not a copy.
	 */
	public List<HistoryItem> getHistory() {
		return result;
	}
}
