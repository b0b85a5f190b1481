/*
 * Shows daily general information in two WebViews, one in a local language and one in English, for
 * a date given as a day offset from a base date and for an optional country and nationality
 * filter. onCreate wires the buttons and ends by calling setTodayInfo, which checks connectivity
 * and starts the TodayInfoResult task. That task resolves the location on the UI thread, sends a
 * SOAP request in the background, and fills the views and the inbox badge when it finishes. The
 * fields today, daysFromToday, searchCountryCode, searchNationalityCode and locationInfo are
 * shared state: menus, dialogs and returning activities change them and then call setTodayInfo
 * again. Each successful response also stores a new hash time stamp in the application session,
 * and the next request signs with it.
 */
package com.zalreren.localevents.info;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUserFavoritesSearch;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FavoriteSearch;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.InboxItem;
import com.zalreren.localevents.classes.InfoItem;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.Popup;
import com.zalreren.localevents.controls.ActionMenuFragment;
import com.zalreren.localevents.controls.AddFavoriteFragment;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.controls.MenuFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.inbox.InboxActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements the callbacks of the item action, popup, action menu and add favorite dialogs; the
 * search, reset, today and hide favorite callbacks do work and the rest are empty.
 */
public class TodayInfoActivity extends Activity implements
		ItemActionFragment.IItemAction,
		PopupFragment.IPopup,
		ActionMenuFragment.IActionMenu,
		AddFavoriteFragment.IFavoriteCallback {

	Activity activity = this;
	MyApplication appSession;
	/**
	 * Font sizes from the application session, keyed by FontSizes.names; each value is read as an
	 * Integer and applied either as a dip text size or inside the loaded HTML.
	 */
	Hashtable sizes;
	/**
	 * Location of the current request, set in the task's onPreExecute before doInBackground reads
	 * its country code; onActivityResult also reads it for request codes 140 and 150.
	 */
	LocationInfo locationInfo;
	ImageView internet;
	RelativeLayout mainContentLayout, waitLayout;
	WebView wikiTodayLocal;
	WebView wikiToday;
	String DeviceGeneralInfo = "", GeneralInfo = "", ENGeneralInfo = "";
	Button btnUserFavorite;
	RelativeLayout layoutUserFavorites;
	final int _MAX_BOUNDARY_POINTS = 2;
	Handler m_handler;
	public enum LocalInfoTab{
		local,
		english
	}
	/**
	 * Records which WebView the tab buttons last selected; onPostExecute changes the view
	 * visibility without updating it.
	 */
	LocalInfoTab localTab;
	/**
	 * today is the base date and daysFromToday is the signed day offset from it; the previous and
	 * next buttons change only the offset, so two presses of previous give -2 and request the date
	 * two days before the base date.
	 */
	Date today = new Date();
	int daysFromToday = 0;
	/**
	 * Blank codes mean no filter; IsFavoutiveDefaultSearch treats the search as default only when
	 * both codes are blank.
	 */
	String searchCountryCode = "", searchNationalityCode = "";
	/**
	 * Set when the activity is launched with the key_openning_app extra; the first completed
	 * result then opens the main menu once and clears the flag.
	 */
	boolean isOpenApp = false;

	// address text 
	TextView txtAddress;

	//////////local tab
	infoJScriptInterface myinfoJScriptInterface;
	//////////end local tab

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/* ------------------------------------------------------ Activity Events --> Start */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_today);
		appSession = (MyApplication)getApplication();
		sizes = appSession.getFontSizes();

		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

		internet = (ImageView)findViewById(R.id.internet);
		waitLayout = (RelativeLayout)findViewById(R.id.waitLayout);
		// The wait layout starts hidden; openWait and closeWait swap it with the main content
		// while a request runs.
		waitLayout.setVisibility(View.GONE);
		Helper.setProgressbarColor(this);

		mainContentLayout = (RelativeLayout)findViewById(R.id.mainContentLayout);

		Button btnInbox = (Button)findViewById(R.id.btnInbox);
		btnInbox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Request code 190 is matched in onActivityResult, which refreshes the pending
				// inbox count whether the inbox returns OK or cancelled.
				Helper.openWait(activity);
				Intent intent = new Intent(TodayInfoActivity.this, InboxActivity.class);
				startActivityForResult(intent, 190);
				Util.animPage(activity);
				Helper.closeWait(activity);
			}
		});

		txtAddress = (TextView)findViewById(R.id.txtAddress);

		//////////local tab
		myinfoJScriptInterface = new infoJScriptInterface(this);

		wikiTodayLocal = (WebView)findViewById(R.id.wikiTodayLocal);
		// Both WebViews run JavaScript and expose the same interface object under the name infoJS,
		// so pages in either tab call into that one instance.
		wikiTodayLocal.getSettings().setJavaScriptEnabled(true);
		wikiTodayLocal.addJavascriptInterface(myinfoJScriptInterface, "infoJS");
		//////////end local tab
		wikiToday = (WebView)findViewById(R.id.wikiToday);
		wikiToday.getSettings().setJavaScriptEnabled(true);
		wikiToday.addJavascriptInterface(myinfoJScriptInterface, "infoJS");

		// setTabs runs before the first load, setting the local tab as the start selection and
		// attaching the listeners that switch between the two views.
		setTabs();

		///////////
		RelativeLayout btnInfoPreviousDay = (RelativeLayout)findViewById(R.id.btnInfoPreviousDay);		
		btnInfoPreviousDay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each press moves one day and reloads; the offset has no limit, so it can move
				// any number of days in either direction.
				daysFromToday -= 1;
				setTodayInfo();
			}
		});		
		RelativeLayout btnInfoNextDay = (RelativeLayout)findViewById(R.id.btnInfoNextDay);
		btnInfoNextDay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				daysFromToday += 1;
				setTodayInfo();
			}
		});
		///////////		

		Button btnActionMenu = (Button) findViewById(R.id.btnActionMenu);
		btnActionMenu.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				// Removing any dialog already shown under the same tag keeps at most one menu
				// open, and addToBackStack lets the back key undo the transaction and close it.
				Fragment prev = activity.getFragmentManager().findFragmentByTag("actionMenuDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				// Create and show the dialog
				DialogFragment mainMenuFragment = ActionMenuFragment.newInstance();
				Bundle bundle = new Bundle();
				// The category id is passed as a string argument so the menu knows it was opened
				// from the Today screen.
				bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Today.getValue());
				mainMenuFragment.setArguments(bundle);
				mainMenuFragment.show(ft, "actionMenuDialog");
			}
		});

		Button btnBarMenu = (Button)findViewById(R.id.btnBarMenu);
		btnBarMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment prev = activity.getFragmentManager().findFragmentByTag("menuBarDialog");
				if (prev != null) 
				{
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				// Create and show the dialog
				DialogFragment menuFragment = MenuFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Today.getValue());
				menuFragment.setArguments(bundle);
				menuFragment.show(ft, "menuBarDialog");
			}
		});

		RelativeLayout layoutSort = (RelativeLayout)findViewById(R.id.layoutSort);
		layoutSort.setVisibility(View.GONE);

		setPopupMenus();

		setDirectionAdjustment();

		setFontSize();

		Bundle extra = getIntent().getExtras();
		// key_openning_app is checked first, so when it is present the favorite_info extra is
		// ignored.
		if(extra != null)
		{
			if(extra.get("key_openning_app") != null)
			{
				isOpenApp = true;
			}
			else if(extra.get("favorite_info") != null)
			{
				DBOperationUserFavoritesSearch dbSearch = new DBOperationUserFavoritesSearch(this);
				// favorite_info holds a saved favorite id as a string; a non-numeric value makes
				// Integer.parseInt throw NumberFormatException, and otherwise the favorite's codes
				// become the starting filter.
				FavoriteSearch favorite = dbSearch.getFavorite(Integer.parseInt(extra.getString("favorite_info")));
				searchCountryCode = favorite.getCOUNTRY_CODE();
				searchNationalityCode = favorite.getNATIONALITY_CODE();
			}
		}

		btnUserFavorite = (Button)findViewById(R.id.btnUserFavorite);
		btnUserFavorite.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment prev = activity.getFragmentManager().findFragmentByTag("addFavoriteDialog");
				if (prev != null) 
				{
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				// The dialog receives the current filter built by getFavoriteSearch, so the
				// favorite it saves matches what the screen is showing.
				DialogFragment menuFragment = AddFavoriteFragment.newInstance(getFavoriteSearch());
				menuFragment.show(ft, "addFavoriteDialog");
			}
		});
		layoutUserFavorites = (RelativeLayout)findViewById(R.id.layoutUserFavorites);
		// The add-favorite bar starts hidden; setUserFavorites and hideFavoriteButton decide its
		// later visibility.
		layoutUserFavorites.setVisibility(View.GONE);

		// The first load runs last, after the extras have set the search filter and isOpenApp.
		setTodayInfo();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.e("in resume","in resume");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.e("in onStart","in onStart");
	}
	/* ------------------------------------------------------ Activity Events --> End */

	private void setFontSize()
	{
		// TEXT VIEWS - START
		TextView txtTodayHeader = (TextView)findViewById(R.id.txtTodayHeader);

		TextView txtAddress = (TextView)findViewById(R.id.txtAddress);
		Button btnLocalToday = (Button)findViewById(R.id.btnLocalToday);
		Button btnEnglishToday = (Button)findViewById(R.id.btnEnglishToday);

		// Sizes are applied in dip units, so the configured numbers scale with screen density.
		txtTodayHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.page_header));
		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smallest));
		btnLocalToday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		btnEnglishToday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

		TextView txtMainMenu = (TextView)findViewById(R.id.txtMainMenu);
		TextView txtSort = (TextView)findViewById(R.id.txtSort);
		TextView txtActionMenu = (TextView)findViewById(R.id.txtActionMenu);

		txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
		txtSort.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
		txtActionMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));

		TextView txtWaitMessage = (TextView)findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView)findViewById(R.id.txtWait);

		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_xxlarger));
	}

	private void setDirectionAdjustment()
	{
		ImageView imgPrevious = (ImageView)findViewById(R.id.imgPrevious);
		ImageView imgNext = (ImageView)findViewById(R.id.imgNext);

		// In a right-to-left layout the previous and next buttons swap drawables, so each arrow
		// matches its mirrored position.
		Configuration config = activity.getResources().getConfiguration();
		// swap the arrows for right-to-left layouts
		if(config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
		{
			imgPrevious.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next));
			imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.previous));
		}
		else
		{
			imgPrevious.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.previous));	
			imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next));
		}				
	}

	private void setPopupMenus()
	{
		Button btnMainMenu = (Button)findViewById(R.id.btnMainMenu);
		btnMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Util.openMainMenu(activity, MyEnums.ItemCategoy.Today);
			}
		});		
	}

	private void setInboxPendingCount()
	{			
		RelativeLayout layoutInboxPendingCount = (RelativeLayout)findViewById(R.id.layoutInboxPendingCount);
		// Counts are fetched only when both the network check and the internet check pass;
		// otherwise the badge is hidden instead of showing an old count.
		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();
		// check if network & internet are available 
		if(isNetAvail && isInternetAvail)
		{
			TextView txtInboxPendingCount = (TextView)findViewById(R.id.txtInboxPendingCount);
			InboxItem.AsyncGetPendingInboxCount getPendingCount = new InboxItem.AsyncGetPendingInboxCount(this, layoutInboxPendingCount, txtInboxPendingCount);
			getPendingCount.execute(Helper.setLogParameters(this, new String[0]));			
		}
		else
		{
			layoutInboxPendingCount.setVisibility(View.GONE);
		}			
	}

	/**
	 * Clears the offset and both filter codes but leaves today as it is, so after a reset the base
	 * date may still be a date picked in search.
	 */
	private void resetSearchValues()
	{
		daysFromToday = 0;
		searchCountryCode = "";
		searchNationalityCode = "";
	}

	/**
	 * Returns true only when both codes are blank after trimming; for example a country of spaces
	 * with an empty nationality counts as default, while country FR does not.
	 */
	public boolean IsFavoutiveDefaultSearch()
	{
		if(searchCountryCode.trim().length() > 0 || searchNationalityCode.trim().length() > 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Builds a new FavoriteSearch for the Today category from the current filter codes; the date
	 * and the offset are not part of it.
	 */
	public FavoriteSearch getFavoriteSearch()
	{
		FavoriteSearch favorite = new FavoriteSearch(); 
		favorite.setFK_ITEM_CATEGORY_ID(MyEnums.ItemCategoy.Today.getValue());
		favorite.setCOUNTRY_CODE(searchCountryCode);
		favorite.setNATIONALITY_CODE(searchNationalityCode);
		return favorite;
	}

	/**
	 * The add-favorite bar is shown only for a non-default filter that is not yet saved; a default
	 * search or an existing favorite hides it.
	 */
	private void setUserFavorites()
	{			
		if(!IsFavoutiveDefaultSearch())
		{
			DBOperationUserFavoritesSearch userFavorite = new DBOperationUserFavoritesSearch(activity);
			if(userFavorite.existFavorite(getFavoriteSearch()))
			{
				layoutUserFavorites.setVisibility(View.GONE);
			}
			else
			{
				layoutUserFavorites.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			layoutUserFavorites.setVisibility(View.GONE);
		}			
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		// Only RESULT_OK and RESULT_CANCELED are handled, and the inbox code 190 refreshes the
		// badge in both.
		if (resultCode == RESULT_OK)
		{
			if(requestCode == 200)
			{
				// Search results carry country, nationality and a date string in the dd-MMM-yyyy
				// pattern with US month names; if parsing fails today keeps its old value, and the
				// offset always goes back to 0 so the loaded date is the searched one.
				Bundle searchBundle = data.getExtras();
				searchCountryCode = searchBundle.getString("country");
				searchNationalityCode = searchBundle.getString("nationality");
				SimpleDateFormat dateFormater = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
				try {
					today = dateFormater.parse(searchBundle.getString("date"));
				} catch (ParseException e) {
				}
				daysFromToday = 0;
				setTodayInfo();
				setUserFavorites();
			}
			else if(requestCode == 140)
			{
				// execute runs the new task's onPreExecute before it returns, so locationInfo here
				// is the one just resolved for this reload, and an empty search country then falls
				// back to that location's country.
				setTodayInfo();
				if(searchCountryCode.trim().length() == 0)
				{
					searchCountryCode = locationInfo.getCountryCode();
				}
			}
			else if(requestCode == 150)
			{
				setTodayInfo();
				if(searchCountryCode.trim().length() == 0)
				{
					searchCountryCode = locationInfo.getCountryCode();
				}
			}
			else if(requestCode == 105)
			{						
				// Request code 105 hands over to the parent login flow with the Today category id.
				Helper.goToParentLogin(activity, "" + MyEnums.ItemCategoy.Today.getValue());
			}						
			else if(requestCode == 190)
			{
				setInboxPendingCount();
			}						
		}
		else if(resultCode == RESULT_CANCELED)
		{
			if(requestCode == 190)
			{
				setInboxPendingCount();
			}
		}
	}

	private void setTabs()
	{
		// The local tab is the start selection; each button hides itself and shows the other, so
		// after a click only one of the two buttons is visible.
		localTab = LocalInfoTab.local;

		final Button btnLocal = (Button)findViewById(R.id.btnLocalToday);
		final Button btnEnglish = (Button)findViewById(R.id.btnEnglishToday);

		btnLocal.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				localTab = LocalInfoTab.local;					
				wikiTodayLocal.setVisibility(View.VISIBLE);
				wikiToday.setVisibility(View.GONE);
				btnLocal.setVisibility(View.GONE);
				btnEnglish.setVisibility(View.VISIBLE);
			}
		});

		btnEnglish.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				localTab = LocalInfoTab.english;
				wikiTodayLocal.setVisibility(View.GONE);
				wikiToday.setVisibility(View.VISIBLE);
				btnLocal.setVisibility(View.VISIBLE);
				btnEnglish.setVisibility(View.GONE);
			}
		});
	}

	private void setTodayInfo()
	{
		// The internet indicator starts blinking before connectivity is checked.
		Util.startInternetBlink(activity, internet);
		boolean isNetAvail = Util.isNetworkAvailable(this);
		boolean isInternetAvail = Util.isInternetAvailable();

		if(isNetAvail && isInternetAvail)
		{
			String[] allParams = Helper.setLogParameters(activity, null);
			// An empty parameter array is reported as location disabled and no request is sent;
			// doInBackground reads indexes 0 to 13, so a started task needs at least 14 entries.
			if(allParams.length < 1)
			{
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			}
			else
			{
				TodayInfoResult todayInfo = new TodayInfoResult();
				todayInfo.execute(allParams);
			}
		}			
		else 
		{
			// When both checks fail, internet is tested first, so the no-internet error is shown;
			// the location-disabled error appears only when internet is available but the network
			// check fails.
			if(!isInternetAvail)
			{
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			}
			else if(!isNetAvail)
			{
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			}
		}
	}

	/**
	 * The task calls openWait in onPreExecute and this method at the end of onPostExecute.
	 */
	public void closeWait()
	{
		mainContentLayout.setVisibility(View.VISIBLE);
		waitLayout.setVisibility(View.GONE);
	}	

	/**
	 * Hides the content and shows the wait layout; closeWait reverses both settings.
	 */
	public void openWait()
	{
		mainContentLayout.setVisibility(View.GONE);
		waitLayout.setVisibility(View.VISIBLE);
	}	

	// Event of IItemAction interface
	@Override
	public void ItemctionDialogCallBack() {}

	@Override
	protected void onRestart() {
		super.onRestart();
		Util.hideSoftKeyboard(this);
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only a destroyed marker is saved; on restore the whole application restarts instead of
		// rebuilding this screen's state.
		savedInstanceState.putInt("destroyed", 1);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Util.restartApplication(this);
	}

	// Event of IPopup interface
	@Override
	public void PopupDialogCallBack() {}

	// ActionMenu events
	@Override
	public void addPostMenuCallBack() {}

	@Override
	public void searchMenuCallBack() 
	{
		Bundle bundle = new Bundle();
		// The search screen gets the displayed date, base date plus offset, together with the
		// current filter, and returns through request code 200.
		bundle.putString("todayDate", Util.getGregorinFormattedDateFromToday(today, daysFromToday));
		bundle.putString("country", searchCountryCode);
		bundle.putString("nationality", searchNationalityCode);

		Intent intent = new Intent(this, SearchInfoPersonActivity.class);
		intent.putExtra("search_info", bundle);
		startActivityForResult(intent, 200);
		Util.animPage(activity);
	}

	@Override
	public void resetMenuCallBack() 
	{
		// Reset clears the filter and offset, reloads, then rechecks the favorite bar, which hides
		// because the filter is now default.
		resetSearchValues();
		setTodayInfo();
		setUserFavorites();
	}

	@Override
	public void localMenuCallBack() {}

	@Override
	public void exploreMenuCallBack() {}

	@Override
	public void todayMenuCallBack()
	{
		// back to the current date
		daysFromToday = 0;
		// Unlike reset, this sets today back to the current date but keeps the country and
		// nationality filter.
		today = new Date();	
		setTodayInfo();
	}

	@Override
	public void nearbyMenuCallBack() {}

	@Override
	public void deleteAllMenuCallBack() {}

	// Event of IFavoriteCallback interface
	@Override
	public void hideFavoriteButton()
	{
		// Called back by the add-favorite dialog to hide the bar that opens it.
		layoutUserFavorites.setVisibility(View.GONE);
	}

	///////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////	
	//////////////////////////////////////////// Nested Class - Start //////////	
	private class TodayInfoResult extends AsyncTask<String, Integer, InfoItem>
	{
		boolean isInternetAvail = false;
		/**
		 * Set in doInBackground from PendingInboxCount and read in onPostExecute to fill the
		 * badge; it stays 0 when the response is not a SoapObject or the count fails to parse.
		 */
		int pendingInboxCount = 0;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		

		@Override
		protected void onPostExecute(InfoItem result)
		{	
			try
			{
				// An empty error string means success; the returned time stamp then replaces the
				// session's hash time stamp, so the next request's pHash uses it.
				if(result.getError().trim().length() == 0)
				{
					final String timeStamp = result.getTimeStamp();
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [TodayInfoResult]", timeStamp);

					GeneralInfo = result.getLocalGeneralInfo();
					ENGeneralInfo = result.getENGeneralInfo();

					// Four wiki font size placeholders in the HTML are replaced with the
					// configured sizes before loading, and the asset img folder is the base URL,
					// so relative image paths resolve to bundled assets.
					wikiToday.loadDataWithBaseURL("file:///android_asset/img/", 
							ENGeneralInfo.replace(Helper._WIKI_SMALLER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallerSize)+"")
							.replace(Helper._WIKI_SMALL_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallSize)+"")
							.replace(Helper._WIKI_LARGE_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargeSize)+"")
							.replace(Helper._WIKI_LARGER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargerSize)+""), 
							"text/html", "utf-8", null);

					Button btnEnglishToday = (Button)findViewById(R.id.btnEnglishToday);
					Button btnLocalToday = (Button)findViewById(R.id.btnLocalToday);
					btnEnglishToday.setVisibility(View.GONE);

					// The visibility rules below run in order and later ones win: local content
					// first shows the local view, an English device locale then switches to
					// English, and the English-primary flag also forces English; for example local
					// text on a German device with ENPrimaryLanguage false keeps the local view
					// and the English button shown.
					if(GeneralInfo.trim().length() > 0)
					{
						wikiTodayLocal.loadDataWithBaseURL("file:///android_asset/img/", 
								GeneralInfo.replace(Helper._WIKI_SMALLER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallerSize)+"")
								.replace(Helper._WIKI_SMALL_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallSize)+"")
								.replace(Helper._WIKI_LARGE_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargeSize)+"")
								.replace(Helper._WIKI_LARGER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargerSize)+""), 
								"text/html", "utf-8", null);
						wikiTodayLocal.setVisibility(View.VISIBLE);
						wikiToday.setVisibility(View.GONE);
						btnLocalToday.setVisibility(View.GONE);
						btnEnglishToday.setVisibility(View.VISIBLE);
						// The local tab button is labelled with the language description sent by
						// the server.
						btnLocalToday.setText(result.getLocalLangDesc());
					}
					else
					{
						wikiTodayLocal.setVisibility(View.GONE);
						btnLocalToday.setVisibility(View.GONE);
					}
					if(activity.getResources().getConfiguration().locale.getLanguage().compareToIgnoreCase("en") == 0)
					{
						wikiToday.setVisibility(View.VISIBLE);
						btnEnglishToday.setVisibility(View.GONE);
						wikiTodayLocal.setVisibility(View.GONE);
						btnLocalToday.setVisibility(View.VISIBLE);
					}
					if(result.getEnPrimaryLanguage())
					{
						wikiToday.setVisibility(View.VISIBLE);
						wikiTodayLocal.setVisibility(View.GONE);
						btnLocalToday.setVisibility(View.VISIBLE);
						btnEnglishToday.setVisibility(View.GONE);
					}
					// check if network & internet are available 
					boolean isNetAvail = Util.isNetworkAvailable(activity);
					boolean isInternetAvail = Util.isInternetAvailable();
					RelativeLayout layoutInboxPendingCount = (RelativeLayout)findViewById(R.id.layoutInboxPendingCount);
					// Connectivity is checked again after the response; hasPopup is parsed as an
					// integer and only 1 starts the popup fetch, while a non-numeric value throws
					// into the outer catch and skips the badge update.
					if(isNetAvail && isInternetAvail)
					{
						// load the popup when the server flags one
						if(Integer.parseInt(result.hasPopup()) == 1)
						{
							Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
							getPopup.execute(Helper.setLogParameters(activity, 
									new String[] {
								"" + MyEnums.ItemCategoy.Today.getValue() // today category id
								,""}));
						}

						TextView txtInboxPendingCount = (TextView)findViewById(R.id.txtInboxPendingCount);
						InboxItem.setPendingInbox(layoutInboxPendingCount, txtInboxPendingCount, pendingInboxCount);
					}			
					else
					{
						layoutInboxPendingCount.setVisibility(View.GONE);
					}			
				}
				else
				{
					// A hash error carries a time stamp inside its text, and storing it makes the
					// next request sign with that time stamp; every other error is shown as a
					// generic server error.
					if(result.getError().trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1)
					{
						final String timeStamp = com.zalreren.localevents.classes.Helper.getTimeStampFromError(result.getError());
						appSession.setHashTimeStamp(timeStamp);
						Log.e("Time Stamp [TodayInfoResult]", timeStamp);

						ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
					}
					else
					{
						ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
					}			
				}					
			}
			catch(Exception ex){
			}
			// closeWait runs after the try block, so the content comes back even when handling the
			// result throws.
			closeWait();

			// Runs after the content is shown, so on launch the main menu opens over the loaded
			// page.
			if(isOpenApp)
			{
				Util.openMainMenu(activity, MyEnums.ItemCategoy.Today);
				isOpenApp = false;
			}
		}		

		@Override
		protected void onPreExecute()
		{			
			openWait();
			// A search location with coordinates is copied into a new LocationInfo; otherwise
			// LocationFinder supplies the device location, and the address line is shown before
			// the request starts.
			if(((MyApplication)getApplication()).getMySearchLocationInfo().getLatLng() != null)
			{
				locationInfo = new LocationInfo();
				((MyApplication)getApplication()).getMySearchLocationInfo().copyTo(locationInfo);
			}
			else
			{
				LocationFinder locationFinder = new LocationFinder(activity);
				locationInfo = locationFinder.getLocationInfo();
			}						
			txtAddress.setText(locationInfo.getAddressSingleLine());							
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected InfoItem doInBackground(String... params) 
		{
			InfoItem infoItem =  new InfoItem();

			final String METHOD_NAME = "GetTodayInfo";
			SoapCall call = new SoapCall(METHOD_NAME, Helper.URL_INFO, activity.getBaseContext()); 
			SoapObject request = call.GetSoapObject();

			// pHash is an HMAC-MD5 keyed with the session key, taken over the email, GUID and
			// stored time stamp for a logged in user, or over two empty strings and the time stamp
			// otherwise.
			if(appSession.isLoggedIn())
			{
				request.addProperty("pUsername",  appSession.getUser_2().getEmail());
				request.addProperty("pGuid",  appSession.getUser_2().getGuid());
				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),
						Cryptography.getMessage(
								new String[]{appSession.getUser_2().getEmail(),
										appSession.getUser_2().getGuid(),
										appSession.getHashTimeStamp()
						})));
			}
			else
			{
				request.addProperty("pUsername", "");
				request.addProperty("pGuid", "");	
				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),
						Cryptography.getMessage(
								new String[]{"",
										"",
										appSession.getHashTimeStamp()
						})));
			}

			request.addProperty("pDeviceLangCode", Locale.getDefault().getLanguage());
			request.addProperty("pCountryCode", locationInfo.getCountryCode());
			// With offset 0 the base date is sent unchanged; otherwise the base date plus the
			// offset is sent, so offset 1 asks for the day after the base date.
			request.addProperty("pTodayDate", (daysFromToday == 0) ? Util.getCurrentGregorinDate(today) :
				Util.getGregorinFormattedDateFromToday(today, daysFromToday));
			request.addProperty("pSearchCountryCode", searchCountryCode);
			request.addProperty("pSearchNationalityCode", searchNationalityCode);
			// The fourteen log parameters map by position: machine key first, then address parts,
			// with latitude at 11, longitude at 12 and country code at 13.
			request.addProperty("pMachineKey", params[0]);
			request.addProperty("pLogCountry", params[1]);
			request.addProperty("pLogProvince", params[2]);
			request.addProperty("pLogCity", params[3]);
			request.addProperty("pLogSubLocality", params[4]);
			request.addProperty("pLogFeatureName", params[5]);
			request.addProperty("pLogPremises", params[6]);
			request.addProperty("pLogSubAdminArea", params[7]);
			request.addProperty("pLogThoroughfare", params[8]);
			request.addProperty("pLogSubThoroughfare", params[9]); 
			request.addProperty("pLogPostalCode", params[10]);
			request.addProperty("pLogLat", params[11]);
			request.addProperty("pLogLng", params[12]);
			request.addProperty("pLogCountryCode", params[13]);

			final SoapCall.SoapResponse result = call.InvokeMethod(request);
			// A null response means the call failed; the error is written to the local error table
			// only when the network was available, and it is always copied into the result so
			// onPostExecute reports it.
			if(result.response == null)
			{
				if(result.isNetworkAvailable)
				{
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("InfoActivity - InfoResult[doInBackground]", result.error, params[11], params[12]);
				}
				infoItem.setError(result.error);
			}
			else if(result.response instanceof SoapObject)
			{
				final SoapObject soapResult = (SoapObject)result.response;
				try
				{
					// Parsing stops at the first property that fails and the rest keep their
					// defaults; PendingInboxCount is read first, so a bad count leaves every text
					// field unset.
					pendingInboxCount = Integer.parseInt(soapResult.getPropertyAsString("PendingInboxCount"));
					infoItem.setENGeneralInfo(soapResult.getPrimitivePropertyAsString("ENGeneralInfo"));
					infoItem.setLocalGeneralInfo(soapResult.getPrimitivePropertyAsString("GeneralInfo"));
					infoItem.setLocalLangDesc(soapResult.getPrimitivePropertyAsString("LangDesc"));
					infoItem.setEnPrimaryLanguage(Boolean.parseBoolean(soapResult.getPrimitivePropertyAsString("ENPrimaryLanguage")));

					infoItem.setTimeStamp(soapResult.getPrimitiveProperty("TimeStamp").toString());
					infoItem.setPopupFlag(soapResult.getPrimitiveProperty("HasPopup").toString());
				}catch(Exception ex){}
			}

			// A response that is neither null nor a SoapObject gives an InfoItem with no fields
			// set.
			return infoItem;
		}
	}
	//////////////////////////////////////////// Nested Class - End //////////
}
