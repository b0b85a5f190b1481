package com.zalreren.localevents.home;

import android.app.Activity;
import android.content.Intent;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.AdvertisesActivity;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Housing;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.Nearby;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.events.EventsActivity;
import com.zalreren.localevents.history.people.PeopleHistoryActivity;
import com.zalreren.localevents.housing.HousingActivity;
import com.zalreren.localevents.info.InfoActivity;
import com.zalreren.localevents.info.TodayInfoActivity;
import com.zalreren.localevents.jobs.JobsActivity;
import com.zalreren.localevents.nearby.NearbyActivity;
import com.zalreren.localevents.news.NewsActivity;
import com.zalreren.localevents.news.rss.RssNewsActivity;
import com.zalreren.localevents.promotion.PromotionActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;
import java.text.DecimalFormat;

/**
 * Home screen that checks connectivity before loading category posts, formats distances and list
 * text, and routes to the configured opening page.
 */
public class HomeActivity extends Activity implements PopupFragment.IPopup {
	
	Activity activity;
	MyApplication appSession;
	DBOperationSettingNameValue db;
	private LocationInfo locationInfo;
	/**
	 * Place type of the most recent nearby request, kept in step with the request built in
	 * getPosts.
	 */
	String nearbyType = "";
	
	private void getPosts(int pItemCategoryId){
		// Both checks run before any request, so with no connection at all the no-internet error
		// wins over the location error below.
		boolean isNetAvail = Util.isNetworkAvailable(this);
		boolean isInternetAvail = Util.isInternetAvailable();
		if(isNetAvail && isInternetAvail){
			
			// Runs before the log parameters are built and before the Nearby branch reads
			// locationInfo.
			setLocation();
			 
			String[] allParams = null;
			allParams = Helper.setLogParameters(activity, allParams);
				
				// An empty parameter array is reported as disabled location and nothing is
				// fetched.
				if(allParams.length<1){
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				}
				else if(MyEnums.ItemCategoy.Ads.getValue() == pItemCategoryId){
					AsyncGetAdsPosts posts = new AsyncGetAdsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Housing.getValue() == pItemCategoryId){
					AsyncGetHousingPosts posts = new AsyncGetHousingPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Job.getValue() == pItemCategoryId){
					AsyncGetJobsPosts posts = new AsyncGetJobsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.RSSNews.getValue() == pItemCategoryId){
					AsyncGetRssNewsPosts posts = new AsyncGetRssNewsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Promotion.getValue() == pItemCategoryId){
					AsyncGetPromotionsPosts posts = new AsyncGetPromotionsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Events.getValue() == pItemCategoryId){
					AsyncGetEventsPosts posts = new AsyncGetEventsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.News.getValue() == pItemCategoryId){
					AsyncGetNewsPosts posts = new AsyncGetNewsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Info.getValue() == pItemCategoryId){
					AsyncGetInfoPosts posts = new AsyncGetInfoPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Today.getValue() == pItemCategoryId){
					AsyncGetTodayPosts posts = new AsyncGetTodayPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Nearby.getValue() == pItemCategoryId){
					// Nearby always starts with restaurants; nearbyType is set to the same value
					// so later code knows what was asked for.
					String[] params={locationInfo.getLatitude()+"",locationInfo.getLongitude()+"",MyEnums.GooglePlaceType.Restaurant.getValue()};
					nearbyType = MyEnums.GooglePlaceType.Restaurant.getValue();
					GetNearbyFromGoogleAPI nearby = new GetNearbyFromGoogleAPI();
					nearby.execute(params);
					
					// The refresh is logged as a separate task alongside the place search.
					AsyncLogRefreshNearby logNearby = new AsyncLogRefreshNearby();
					logNearby.execute(allParams);
				}
		}
		else if(!isInternetAvail ){
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
		}
		else if(!isNetAvail ){
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
		}
		
	}
	
	/**
	 * Strings no longer than MAX_TEXT come back unchanged; longer ones are cut at the first space
	 * at or after MAX_TEXT - 5. With MAX_TEXT 20 and a space at index 17, the result is the first
	 * 17 characters plus "...", so it can run past MAX_TEXT.
	 */
	private String getMaxText(String str, int MAX_TEXT){
		String result = str;
		int ext_max = MAX_TEXT - 5;
		int index = 0;
		if(result.length()>MAX_TEXT){
			index = result.indexOf(" ", ext_max);
			// A string with no such space is returned whole, still over MAX_TEXT.
			if(index>0)
				result = result.substring(0, index) + "...";
		}
		return result;
	}
	
	
	/**
	 * Matching ignores case; a type not listed here yields an empty string.
	 */
	private String getGooglePlaceText(String googlePlaceType){
		String result = "";
		if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.ATM.getValue()) == 0)
			result = getResources().getString(R.string.atm);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Bank.getValue()) == 0)
			result = getResources().getString(R.string.bank);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Bar.getValue()) == 0)
			result = getResources().getString(R.string.bar);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.CarRental.getValue()) == 0)
			result = getResources().getString(R.string.car_rental);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Casino.getValue()) == 0)
			result = getResources().getString(R.string.casino);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.CoffeeShop.getValue()) == 0)
			result = getResources().getString(R.string.coffee_shop);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Exchange.getValue()) == 0)
			result = getResources().getString(R.string.money_exchange);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.GasStation.getValue()) == 0)
			result = getResources().getString(R.string.gas_station);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Hospital.getValue()) == 0)
			result = getResources().getString(R.string.hospital);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Hotel.getValue()) == 0)
			result = getResources().getString(R.string.hotel);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Mall.getValue()) == 0)
			result = getResources().getString(R.string.mall);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Museum.getValue()) == 0)
			result = getResources().getString(R.string.museum);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Parking.getValue()) == 0)
			result = getResources().getString(R.string.parking);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Pharmacy.getValue()) == 0)
			result = getResources().getString(R.string.pharmacy);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Police.getValue()) == 0)
			result = getResources().getString(R.string.police);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Restaurant.getValue()) == 0)
			result = getResources().getString(R.string.restaurant);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Subway.getValue()) == 0)
			result = getResources().getString(R.string.subway);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Zoo.getValue()) == 0)
			result = getResources().getString(R.string.zoo);
		
		return result;
	}
	
	private String getHTMLWebView(String str){
		// Zero margin and padding let the content fill the WebView edge to edge; str goes in
		// as-is, without escaping.
		String html = "<html><body style='margin:0;padding:0;'>";
        html += str;
        html += "</body></html>";
        return html;
	}
	
	/**
	 * distance is in kilometres. SI: 0.4567 becomes "457" meters and 12.3456 becomes "12.35" km.
	 * Otherwise it is converted to miles, and values under one mile are shown as whole feet (5280
	 * per mile).
	 */
	private String getDistance(double distance){
		String distanceStr = "";
		DecimalFormat df = new DecimalFormat("#.##");
		if(appSession.getMetricSystem() == MyEnums.metricSystem.SI.getValue())
		{
			if(distance < 1)
				distanceStr = df.format(Math.round(distance * 1000)) + " " + activity.getResources().getString(R.string.meter);
			else 
				distanceStr = df.format(distance) + " " + activity.getResources().getString(R.string.km);
		}
		else 
		{
			distance = distance * Helper._km_to_mile;
			
			if(distance < 1){
				distance = Math.round(distance * 5280);
				distanceStr = df.format(distance) + " " + activity.getResources().getString(R.string.feet);
			}else
				distanceStr = df.format(distance) + " " + activity.getResources().getString(R.string.mile);
		}
		return distanceStr;
	}
	
	/**
	 * Empty value means hidden. Both value and the stored setting must parse as integers or
	 * parsing throws.
	 */
	private boolean pageIsVisible(String value){
		boolean isVisible = false;
		String result = "";
		if(value.trim().length() != 0){
			if(Integer.parseInt(value) == MyEnums.ItemCategoy.Ads.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleAds.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Events.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleEvents.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Housing.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleHousing.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Job.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleJob.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Info.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleInfo.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Today.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleToday.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Nearby.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleNearby.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Promotion.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisiblePromotion.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.News.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleNews.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.RSSNews.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleRSSNews.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.PeopleHistory.getValue())
				return true;
			
			// A missing or "0" setting hides the page, and so does any category with no branch
			// above, since result stays empty.
			if(result.trim().length() == 0 || Integer.parseInt(result) == 0)
				isVisible = false;
			else 
				isVisible = true;
		}
		return isVisible;
	}
	
	/**
	 * Empty value or Home leaves the user on this screen.
	 */
	private void getOpenningPage(String value){
    	
    	if(value.trim().length() != 0 && Integer.parseInt(value) != MyEnums.ItemCategoy.Home.getValue())
    	{
    		Intent intent;
    		if(Integer.parseInt(value) == MyEnums.ItemCategoy.Ads.getValue())
    			intent = new Intent(this, AdvertisesActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Events.getValue())
    			intent = new Intent(this, EventsActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Housing.getValue())
    			intent = new Intent(this, HousingActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Job.getValue())
    			intent = new Intent(this, JobsActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Info.getValue()){
    			intent = new Intent(this, InfoActivity.class);
    		}
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Today.getValue())
    			intent = new Intent(this, TodayInfoActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Nearby.getValue())
    			intent = new Intent(this, NearbyActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Promotion.getValue())
    			intent = new Intent(this, PromotionActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.News.getValue()){
    			intent = new Intent(this, NewsActivity.class);
    		}
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.RSSNews.getValue())
    			intent = new Intent(this, RssNewsActivity.class);
    		else 
    			intent = new Intent(this, PeopleHistoryActivity.class);
    		startActivity(intent);
    		
    		// Page transition is applied after the new activity is started.
    		Util.animPage(activity);
    	}
    	
    }
	
	// Nothing to do when the popup reports back.
	@Override
	public void PopupDialogCallBack() {
	}
	
}
