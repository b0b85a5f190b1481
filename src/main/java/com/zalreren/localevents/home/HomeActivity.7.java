package com.zalreren.localevents.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.HomePostItem;
import com.zalreren.localevents.classes.HomePosts;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.MyScrollView;
import com.zalreren.localevents.classes.ObservableWebView;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.news.NewsSingleActivity;
import com.zalreren.localevents.promotion.PromotionSingleActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Home screen that loads news and promotions in two background tasks. nextVisibleLayout steps
 * through the sections in order (News, then Events, then Promotion, then Ads), and each section
 * decides whether it is shown when its turn comes.
 */
public class HomeActivity extends Activity implements PopupFragment.IPopup{
    Activity activity;
    MyApplication appSession;
    private LocationInfo locationInfo;
    ProgressBar progressBarNews, progressBarPromo;
    LinearLayout list_news, list_promo;
    MyScrollView layoutMainScroll;
    RelativeLayout layoutNews, layoutPromo, layoutEmptySpaceNews, layoutEmptySpacePromo;
	/**
	 * Read once when the activity is created, so a locale change afterwards is not sent to the
	 * server.
	 */
	String localeLang = Locale.getDefault().getLanguage();
	/**
	 * When this is 1, item order is reversed and each strip is scrolled to its right end.
	 * strDirection is the matching CSS direction used in the item HTML.
	 */
	int direction=0;
	String strDirection = "ltr";
	int nextVisibleLayout = MyEnums.ItemCategoy.Info.getValue();
	int layoutVisibleCounter = 0 ;
	
	/**
	 * City and subject are placed inside HTML for a WebView, so they are escaped first. A null
	 * value becomes the literal text "null", not an empty cell.
	 */
	private static String htmlText(String text) {
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}
	
	/**
	 * Fetches home news over SOAP. It expects 14 string params in the order they are sent as pLog*
	 * properties; params[11] and params[12] are latitude and longitude.
	 */
	private class AsyncGetNewsPosts extends
	AsyncTask<String, Integer, HomePosts> {
		
		public AsyncGetNewsPosts(){}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(HomePosts result) {
			
			// The list is cleared only when new items arrived, so an empty or failed fetch leaves
			// the previously shown items in place.
			if(result.getNews().length > 0) {
				HomePostItem[] news = result.getNews();
				
				//Clear Views
				list_news.removeAllViews();
				
				// Arrays.asList is backed by the array, so this reverses news itself.
				if (direction == 1)
			        Collections.reverse(Arrays.asList(news));
				
				//News
				for (final HomePostItem newsItem : news) {
		            // Items that failed to parse are left null
		            if (newsItem == null) continue;
		            
		            // Inflate list_view_item
		            final View v = LayoutInflater.from(activity).inflate(R.layout.list_view_home_item, null, true);
		            
		            //Calculate Distance
		    		String distanceWeb = getDistance(newsItem.getDistance());
		    		    		
		    		//webSubject
		    		String str = "<table style=' width:100%; "+
		    	               "direction:"+strDirection+";' "+
		    	               "cellpadding='0' cellspacing='1px'>";
		    		str += "<tr><td ><font style='font-size:13px;'>"+ htmlText(newsItem.getCity()) +"</font><br>&nbsp;</td></tr>";
		    		str += "<tr><td >"+htmlText(newsItem.getSubject())+"</td></tr>"+
		    				"<tr><td ><font style='color:"+Helper.GREEN_COLOR+"; font-size:13px;'>"+distanceWeb+"</font></td></tr>"+
		    	               "</table>";
		            
		            ObservableWebView webSubject = (ObservableWebView)v.findViewById(R.id.webSubject);
		            // Relative URLs in the HTML resolve against this base folder.
		            webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, str , "text/html", "utf-8", null);
		            
		            TextView startDate = (TextView)v.findViewById(R.id.startDate);
		            // The start date is parsed in doInBackground but never displayed here.
		            startDate.setVisibility(View.GONE);
		            
		            ImageView imageView = (ImageView)v.findViewById(R.id.thumbnail);
		            ImageView defaultImage = (ImageView)v.findViewById(R.id.defaultImage);
		            
		            byte[] decodedBytes = Base64.decode(newsItem.getTHUMBNAILToBase64String(),Base64.NO_WRAP);
		            if (decodedBytes != null){
			             Bitmap nImage = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
			             // decodeByteArray returns null for bytes that are not a decodable image.
			             // In that case the thumbnail is hidden and the news placeholder drawable
			             // is shown instead.
			             if(nImage != null){
			            	 imageView.setImageBitmap(nImage);
			             }else{
			            	imageView.setVisibility(View.GONE);
			            	defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.news_dark_gray));
			             }
			        }else{
			        	imageView.setVisibility(View.GONE);
		            	defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.news_dark_gray));
			         }
		            
		            // The ID must be integer text; a non-numeric ID throws here on the UI thread.
		            final int ID = Integer.parseInt(newsItem.getID());
		            Button btnViewItem = (Button) v.findViewById(R.id.btnViewItem);
		            btnViewItem.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
		                	Intent intent = new Intent(activity, NewsSingleActivity.class);
		    				intent.putExtra("key_news_id", ID);
		    				// The parent category is passed as a String, not an int.
		    				intent.putExtra("key_parent_item_category", ""+MyEnums.ItemCategoy.Home.getValue());
		    				activity.startActivityForResult(intent, 135);
		    				Util.animPage(activity);
		                }
		            });    
						 
					// Add item to the list
					list_news.addView(v);
				}
				
				if (direction == 1){
					final HorizontalScrollView scrollNews = (HorizontalScrollView)findViewById(R.id.scrollNews);
					
			    	// The delay lets the newly added children be laid out first, so the scroll
			    	// reaches the real right end, where the first item sits after the reversal.
			    	scrollNews.postDelayed(new Runnable() {
			    		           @Override
			    		           public void run() {
			    		           	scrollNews.fullScroll(View.FOCUS_RIGHT);
			    		           }
			    	}, 100L);
				}
			}
			
			
			// Visibility changes only when News is the section whose turn it is. An empty result
			// hides the section and moves on to Events. A non-empty result shows it, counts it,
			// and may reveal the next section.
			if (result.getNews().length == 0 && nextVisibleLayout ==MyEnums.ItemCategoy.News.getValue()){
					layoutNews.setVisibility(View.GONE);
					nextVisibleLayout = MyEnums.ItemCategoy.Events.getValue();
					getNextVisibleLayout();
			}else if (nextVisibleLayout ==MyEnums.ItemCategoy.News.getValue()){
				layoutNews.setVisibility(View.VISIBLE);
				nextVisibleLayout = MyEnums.ItemCategoy.Events.getValue();
				layoutVisibleCounter++;
				showNextLayoutIfRequired();
			}
			
			// Always runs, undoing what onPreExecute did, including re-enabling the scrolling it
			// disabled.
			layoutEmptySpaceNews.setVisibility(View.GONE);
			progressBarNews.setVisibility(View.GONE);
			layoutMainScroll.setScrollingEnabled(true);
		}
		
		@Override
		protected void onPreExecute() {
			progressBarNews.setVisibility(View.VISIBLE);
			
			// If News is the next section to appear, a blank space is shown and the page is
			// scrolled to the bottom. The scroll is posted so it runs after the space is laid out.
			// Scrolling stays locked until onPostExecute.
			if (nextVisibleLayout ==MyEnums.ItemCategoy.News.getValue()){
				layoutEmptySpaceNews.setVisibility(View.VISIBLE);
				layoutMainScroll.post(new Runnable() {
			        @Override
			        public void run() {
			        	layoutMainScroll.fullScroll(View.FOCUS_DOWN);
			        }
			    });
				layoutMainScroll.setScrollingEnabled(false);
			}
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
		
		@Override
		protected HomePosts doInBackground(String... params) {
			HomePosts result = new HomePosts();
			
			SoapCall soapcall = new SoapCall("getHomeNews", Helper.URL_HOME, activity.getBaseContext());
			SoapObject req = soapcall.GetSoapObject();
			
			//hash over empty text + guid + timestamp
			req.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));
			req.addProperty("pGuid", appSession.getUser_2().getGuid());
			req.addProperty("pDeviceLangCode", localeLang);
			req.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
			req.addProperty("pMachineKey", params[0]);
			req.addProperty("pLogCountry", params[1]);
			req.addProperty("pLogProvince", params[2]);
			req.addProperty("pLogCity", params[3]);
			req.addProperty("pLogSubLocality", params[4]);
			req.addProperty("pLogFeatureName", params[5]);
			req.addProperty("pLogPremises", params[6]);
			req.addProperty("pLogSubAdminArea", params[7]);
			req.addProperty("pLogThoroughfare", params[8]);
			req.addProperty("pLogSubThoroughfare", params[9]);
			req.addProperty("pLogPostalCode", params[10]);
			req.addProperty("pLogLat", params[11]);
			req.addProperty("pLogLng", params[12]);
			req.addProperty("pLogCountryCode", params[13]);
			
			
			SoapCall.SoapResponse soapResponse = soapcall.InvokeMethod(req);
			if (soapResponse.response == null) {		
				
				// Failures are written to the local error table only when the network was up, so
				// offline attempts are not recorded. params[11] and params[12] add the location.
				if(soapResponse.isNetworkAvailable){
					
		    		DBOperationAppError dbapperror = new DBOperationAppError(activity);
		    		dbapperror.addError("MainLogoActivity - AsyncGetHomeNews[doInBackground]", soapResponse.error, params[11], params[12]);
				}
				
				// This assumes error is non-null whenever response is null.
				if(soapResponse.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){
					
			    	//Hash error: resynchronize the timestamp from the server's error
				    String strTimeStamp = Helper.getTimeStampFromError(soapResponse.error);
				    // The next request's hash is built with the timestamp taken from the server's
				    // error, so the call after a hash error can succeed.
				    appSession.setHashTimeStamp(strTimeStamp);
				    Log.e("Time Stamp [Error - AsyncGetHomeNews]", strTimeStamp);
			    }
			}else if (soapResponse.response instanceof SoapObject){
		 		SoapObject soapResult = (SoapObject)soapResponse.response;
		 		
		 		//get time stamp
		 		String _TS = soapResult.getPropertyAsString("TimeStamp");
		 		// Each successful reply refreshes the timestamp used for the next hash.
		 		appSession.setHashTimeStamp(_TS);
		 		
		 		SoapObject newslist = (SoapObject) soapResult.getProperty("News");
		 		
		 		// The array is sized to the server's item count. Any item that throws while
		 		// parsing, for example a missing property or a non-numeric latitude, is skipped
		 		// and leaves a null slot.
		 		HomePostItem[] newsDataArray = new HomePostItem[newslist.getPropertyCount()];
		 		for (int i = 0; i < newslist.getPropertyCount(); i++) {
			    	SoapObject newsItem = (SoapObject) newslist.getProperty(i);
			    	try {
			    		HomePostItem newsDataRoot = new HomePostItem();
				    	
				    	newsDataRoot.setID(newsItem.getPropertyAsString("ID").trim());
				    	newsDataRoot.setImageLink(newsItem.getPropertyAsString("ImageLink").trim());
				    	newsDataRoot.setItemCategoryId(newsItem.getPropertyAsString("ItemCategoryId").trim());
				    	newsDataRoot.setPageUrl(newsItem.getPropertyAsString("PageUrl").trim());
				    	newsDataRoot.setSubject(newsItem.getPropertyAsString("Subject").trim());
				    	newsDataRoot.setBody(newsItem.getPropertyAsString("Body").trim());
				    	newsDataRoot.setPostCategoryId(newsItem.getPropertyAsString("PostCategoryId").trim());
				    	newsDataRoot.setTHUMBNAILToBase64String(newsItem.getPropertyAsString("THUMBNAILToBase64String").trim());
				    	// Distance runs from the item's coordinates to the device's current
				    	// location. Argument order is item latitude, item longitude, then the
				    	// device pair.
				    	newsDataRoot.setDistance(Util.haversine(Double.parseDouble(newsItem.getPropertyAsString("Latitude")),
				    											Double.parseDouble(newsItem.getPropertyAsString("Longitude")),
				    											locationInfo.getLatitude(),
				    											locationInfo.getLongitude()));
				    	newsDataRoot.setCity(newsItem.getPropertyAsString("City").trim());
				    	newsDataRoot.setStartDate(Util.formatDate(activity, newsItem.getPropertyAsString("StartDate").trim()));
				    	
				    	newsDataArray[i] = newsDataRoot;
			    	}catch(Exception ex){
			    		
			    	}
			    }
		 		result.setNews(newsDataArray);
		 		return result;
			}
			
			return result;
		}
	}

	/**
	 * Same flow as AsyncGetNewsPosts, but for promotions, with its own strip, placeholder drawable
	 * and activity.
	 */
	private class AsyncGetPromotionsPosts extends
	AsyncTask<String, Integer, HomePosts> {

public AsyncGetPromotionsPosts(){}

@Override
protected void onCancelled() {
	super.onCancelled();
}

@Override
protected void onPostExecute(HomePosts result) {
	
	// Clearing happens only when promotions arrived; an empty result keeps the old items.
	if(result.getPromotions().length > 0) {
		HomePostItem[] promo = result.getPromotions();
		
		//Clear Views
		list_promo.removeAllViews();
		
		if (direction == 1)
	        Collections.reverse(Arrays.asList(promo));
		
		//promotions
		for (final HomePostItem promoItem : promo) {
            // Items that failed to parse are left null
            if (promoItem == null) continue;
            
            // Inflate list_view_item
            final View v = LayoutInflater.from(activity).inflate(R.layout.list_view_home_item, null, true);
            
            //Calculate Distance
    		String distanceWeb = getDistance(promoItem.getDistance());
    		    		
    		//webSubject
    		String str = "<table style=' width:100%; "+
    	               "direction:"+strDirection+";' "+
    	               "cellpadding='0' cellspacing='1px'>";
    		str += "<tr><td ><font style='font-size:13px;'>"+ htmlText(promoItem.getCity()) +"</font><br>&nbsp;</td></tr>";
    		str += "<tr><td >"+htmlText(promoItem.getSubject())+"</td></tr>"+
    				"<tr><td ><font style='color:"+Helper.GREEN_COLOR+"; font-size:13px;'>"+distanceWeb+"</font></td></tr>"+
    	               "</table>";
            
            ObservableWebView webSubject = (ObservableWebView)v.findViewById(R.id.webSubject);
            webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, str , "text/html", "utf-8", null);
            
            TextView startDate = (TextView)v.findViewById(R.id.startDate);
            startDate.setVisibility(View.GONE);
            
            ImageView imageView = (ImageView)v.findViewById(R.id.thumbnail);
            ImageView defaultImage = (ImageView)v.findViewById(R.id.defaultImage);
            
            byte[] decodedBytes = Base64.decode(promoItem.getTHUMBNAILToBase64String(),Base64.NO_WRAP);
            if (decodedBytes != null){
	             Bitmap nImage = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
	             if(nImage != null){
	            	 imageView.setImageBitmap(nImage);
	             }else{
	            	imageView.setVisibility(View.GONE);
	            	defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.promotion_dark_gray));
	             }
	        }else{
	        	imageView.setVisibility(View.GONE);
            	defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.promotion_dark_gray));
	         }
            
            // The ID must be integer text or this throws on the UI thread.
            final int ID = Integer.parseInt(promoItem.getID());
            Button btnViewItem = (Button) v.findViewById(R.id.btnViewItem);
            btnViewItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	Intent intent = new Intent(activity, PromotionSingleActivity.class);
    				intent.putExtra("key_promotion_id", ID);
    				intent.putExtra("key_parent_item_category", ""+MyEnums.ItemCategoy.Home.getValue());
    				activity.startActivityForResult(intent, 135);
    				Util.animPage(activity);
                }
            });    
		 
			// Add item to the list
			list_promo.addView(v);
		}
		
		if (direction == 1){
			final HorizontalScrollView scrollPromo = (HorizontalScrollView)findViewById(R.id.scrollPromo);
	    	scrollPromo.postDelayed(new Runnable() {
	    		           @Override
	    		           public void run() {
	    		           	scrollPromo.fullScroll(View.FOCUS_RIGHT);
	    		           }
	    	}, 100L);
		}
		
	}
	
	// Acts only when Promotion is the section whose turn it is. Empty hides it and advances to
	// Ads; non-empty shows and counts it.
	if (result.getPromotions().length == 0 && nextVisibleLayout ==MyEnums.ItemCategoy.Promotion.getValue()){
		layoutPromo.setVisibility(View.GONE);
		nextVisibleLayout = MyEnums.ItemCategoy.Ads.getValue();
		getNextVisibleLayout();
	}else if(nextVisibleLayout ==MyEnums.ItemCategoy.Promotion.getValue()){
		layoutPromo.setVisibility(View.VISIBLE);
		nextVisibleLayout = MyEnums.ItemCategoy.Ads.getValue();
		layoutVisibleCounter++;
		showNextLayoutIfRequired();
	}
	
	// Always re-enables scrolling, which onPreExecute may have disabled.
	layoutEmptySpacePromo.setVisibility(View.GONE);
	progressBarPromo.setVisibility(View.GONE);
	layoutMainScroll.setScrollingEnabled(true);
}

@Override
protected void onPreExecute() {
	progressBarPromo.setVisibility(View.VISIBLE);
	
	// The blank space and scroll lock apply only when Promotion is the next section to appear.
	if (nextVisibleLayout ==MyEnums.ItemCategoy.Promotion.getValue()){
		layoutEmptySpacePromo.setVisibility(View.VISIBLE);
		layoutMainScroll.post(new Runnable() {
	        @Override
	        public void run() {
	        	layoutMainScroll.fullScroll(View.FOCUS_DOWN);
	        }
	    });
		layoutMainScroll.setScrollingEnabled(false);
	}
	
}

@Override
protected void onProgressUpdate(Integer... progress) {
    super.onProgressUpdate(progress);
}

@Override
protected HomePosts doInBackground(String... params) {
	HomePosts result = new HomePosts();
	
	SoapCall soapcall = new SoapCall("getHomePromotions", Helper.URL_HOME, activity.getBaseContext());
	SoapObject req = soapcall.GetSoapObject();
	
	//hash over empty text + guid + timestamp
	req.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));
	req.addProperty("pGuid", appSession.getUser_2().getGuid());
	req.addProperty("pDeviceLangCode", localeLang);
	req.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
	req.addProperty("pMachineKey", params[0]);
	req.addProperty("pLogCountry", params[1]);
	req.addProperty("pLogProvince", params[2]);
	req.addProperty("pLogCity", params[3]);
	req.addProperty("pLogSubLocality", params[4]);
	req.addProperty("pLogFeatureName", params[5]);
	req.addProperty("pLogPremises", params[6]);
	req.addProperty("pLogSubAdminArea", params[7]);
	req.addProperty("pLogThoroughfare", params[8]);
	req.addProperty("pLogSubThoroughfare", params[9]);
	req.addProperty("pLogPostalCode", params[10]);
	req.addProperty("pLogLat", params[11]);
	req.addProperty("pLogLng", params[12]);
	req.addProperty("pLogCountryCode", params[13]);
	
	
	SoapCall.SoapResponse soapResponse = soapcall.InvokeMethod(req);
	if (soapResponse.response == null) {		
		
		if(soapResponse.isNetworkAvailable){
			
    		DBOperationAppError dbapperror = new DBOperationAppError(activity);
    		dbapperror.addError("MainLogoActivity - AsyncGetHomePromotions[doInBackground]", soapResponse.error, params[11], params[12]);
		}
		
		// A hash error carries the server timestamp; storing it keeps the next request's hash in
		// sync.
		if(soapResponse.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){
			
	    	//Hash error: resynchronize the timestamp from the server's error
		    String strTimeStamp = Helper.getTimeStampFromError(soapResponse.error);
		    appSession.setHashTimeStamp(strTimeStamp);
		    Log.e("Time Stamp [Error - AsyncGetHomePromotions]", strTimeStamp);
	    }
	}else if (soapResponse.response instanceof SoapObject){
 		SoapObject soapResult = (SoapObject)soapResponse.response;
 		
 		//get time stamp
 		String _TS = soapResult.getPropertyAsString("TimeStamp");
 		// This timestamp feeds the next request's hash, in this task and in the news task.
 		appSession.setHashTimeStamp(_TS);
 		
 		SoapObject newslist = (SoapObject) soapResult.getProperty("Promotions");
 		
 		// Slots for items that fail to parse stay null; onPostExecute skips them.
 		HomePostItem[] newsDataArray = new HomePostItem[newslist.getPropertyCount()];
 		for (int i = 0; i < newslist.getPropertyCount(); i++) {
	    	SoapObject newsItem = (SoapObject) newslist.getProperty(i);
	    	try {
	    		HomePostItem newsDataRoot = new HomePostItem();
		    	
		    	newsDataRoot.setID(newsItem.getPropertyAsString("ID").trim());
		    	newsDataRoot.setImageLink(newsItem.getPropertyAsString("ImageLink").trim());
		    	newsDataRoot.setItemCategoryId(newsItem.getPropertyAsString("ItemCategoryId").trim());
		    	newsDataRoot.setPageUrl(newsItem.getPropertyAsString("PageUrl").trim());
		    	newsDataRoot.setSubject(newsItem.getPropertyAsString("Subject").trim());
		    	newsDataRoot.setBody(newsItem.getPropertyAsString("Body").trim());
		    	newsDataRoot.setPostCategoryId(newsItem.getPropertyAsString("PostCategoryId").trim());
		    	newsDataRoot.setTHUMBNAILToBase64String(newsItem.getPropertyAsString("THUMBNAILToBase64String").trim());
		    	newsDataRoot.setDistance(Util.haversine(Double.parseDouble(newsItem.getPropertyAsString("Latitude")),
		    											Double.parseDouble(newsItem.getPropertyAsString("Longitude")),
		    											locationInfo.getLatitude(),
		    											locationInfo.getLongitude()));
		    	newsDataRoot.setCity(newsItem.getPropertyAsString("City").trim());
		    	newsDataRoot.setStartDate(Util.formatDate(activity, newsItem.getPropertyAsString("StartDate").trim()));
		    	
		    	newsDataArray[i] = newsDataRoot;
	    	}catch(Exception ex){
	    		
	    	}
	    }
 		result.setPromotions(newsDataArray);
 		return result;
	}
	
	return result;
}
	
}
	
}
