/*
 * Shows a paged list of RSS news items fetched from a SOAP service, and lets the user filter the
 * list and save or reopen those filters. onCreate wires the buttons and the list, loads any saved
 * favorite into the five selected* search fields, and then calls getRSSNews. getRSSNews starts
 * AsyncGetRSSNews for the page held in batchNumber; scrolling near the end raises batchNumber and
 * appends the next page to the adapter. A new search (request code 200) or a reset sets
 * batchNumber back to 0, so the next response replaces the list. The lookup tasks fill the
 * session's country, language and channel-source tables, and every request is signed with an HMAC
 * over the user guid and the session hash timestamp, which each response updates.
 */
package com.zalreren.localevents.news.rss;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.Popup;
import com.zalreren.localevents.classes.RSSNewsItem;
import com.zalreren.localevents.controls.ActionMenuFragment;
import com.zalreren.localevents.controls.AddFavoriteFragment;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.controls.MenuFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.inbox.InboxActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements the dialog callback interfaces so the menu, popup, item-action and add-favorite
 * fragments can call back into this screen; only searchMenuCallBack, resetMenuCallBack and
 * hideFavoriteButton do any work.
 */
public class RssNewsActivity extends Activity implements
		ItemActionFragment.IItemAction, PopupFragment.IPopup,
		ActionMenuFragment.IActionMenu, AddFavoriteFragment.IFavoriteCallback {

	/**
	 * Indicator image that Util.startInternetBlink animates at the start of each getRSSNews call.
	 */
	ImageView internet;
	Button btnUserFavorite;
	RelativeLayout mainContentLayout, waitLayout;
	ListView list;
	Activity activity = this;
	String selected_type = "0";
	TextView txtNoRecord, txtAddress;
	RelativeLayout layoutUserFavorites;
	/**
	 * Last value of firstVisible plus visibleCount that triggered a page load. It is kept so
	 * repeated scroll events at the same position don't request the same page twice, and it is
	 * reset to 0 together with batchNumber.
	 */
	int lastitemVisited = 0;
	CustomNewsRSSAdaptor adapter;
	/**
	 * Zero-based page index sent to the service as pBatchNum; 0 means the response replaces the
	 * list, and any higher value appends to it.
	 */
	int batchNumber = 0;
	LocationFinder locationFinder;
	LocationInfo locationInfo;
	MyApplication appSession;
	/**
	 * Font sizes from the application session, keyed by FontSizes.names and read as Integer dip
	 * values in setFontSize.
	 */
	Hashtable sizes;

	/**
	 * Searches, favorites and resets all read and write the five criteria below. Their defaults
	 * are empty strings and source "0", matching resetSearchValues and the test in
	 * IsFavoutiveDefaultSearch.
	 */
	String selectedSearchCategoryIds = "";
	String selectedSearchText = "";
	String selectedCountryCode = "";
	String selectedRssChannelSources = "0";// source id
	String selectedLanguageCode = "";

	/**
	 * Shared with the adapter and recreated whenever a first page is loaded, so each fresh list
	 * starts with an empty map.
	 */
	Map<Integer, byte[]> drawableMap;
	/**
	 * Holds the first page's items and is handed to the adapter; later pages are added through
	 * adapter.getRSSNews() instead.
	 */
	List<RSSNewsItem> AllNews = new ArrayList<RSSNewsItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss_news);

		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();

		DBOperationSettingNameValue dbSettingNameValue = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		// The stored app-language setting is passed to Util.checkAppLanguage before any view is
		// looked up.
		String appLangaugeCode = dbSettingNameValue
				.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
		Util.checkAppLanguage(this, appLangaugeCode);

		internet = (ImageView) findViewById(R.id.internet);

		// The wait overlay starts hidden; getRSSNews shows it again for a first page, and
		// closeWait hides it.
		waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
		waitLayout.setVisibility(View.GONE);
		Helper.setProgressbarColor(this);

		mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);

		Button btnInbox = (Button) findViewById(R.id.btnInbox);

		// Opens the inbox with request code 190; onActivityResult refreshes the pending-inbox
		// badge for that code whether the inbox returns OK or canceled.
		btnInbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.openWait(activity);
				Intent intent = new Intent(RssNewsActivity.this,
						InboxActivity.class);
				startActivityForResult(intent, 190);
				Util.animPage(activity);
				Helper.closeWait(activity);
			}
		});

		Button btnBarMenu = (Button) findViewById(R.id.btnBarMenu);

		btnBarMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Any earlier dialog with the same tag is removed in the same transaction before
				// the new one is shown, so repeated taps leave a single menu dialog;
				// addToBackStack lets Back pop it.
				FragmentTransaction ft = activity.getFragmentManager()
						.beginTransaction();
				Fragment prev = activity.getFragmentManager()
						.findFragmentByTag("menuBarDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				DialogFragment menuFragment = MenuFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("itemCategoryID",
						"" + MyEnums.ItemCategoy.RSSNews.getValue());
				menuFragment.setArguments(bundle); // sending parameters
				menuFragment.show(ft, "menuBarDialog");
			}
		});

		txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);

		list = (ListView) findViewById(R.id.RSSNewsList);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Worked example: with 40 rows loaded and 7 visible, loading fires when the first
				// visible row is 25, because 25 + 7 = 40 - 8.
				int lastItem = firstVisibleItem + visibleItemCount;

				// load the next batch shortly before the end of the list
				if (lastItem == totalItemCount - 8) {
					// After the new page arrives, totalItemCount grows, so the trigger point moves
					// further down the list.
					if (lastitemVisited != lastItem) {
						// A list shorter than Helper._LIST_SIZE_MORE_SCROLL rows never asks for
						// another page.
						if (list.getAdapter().getCount() >= Helper._LIST_SIZE_MORE_SCROLL) {
							lastitemVisited = lastItem;

							// batchNumber is raised before getRSSNews so that the new task
							// captures the next page index in onPreExecute.
							batchNumber = batchNumber + 1;
							getRSSNews();
						}
					}
				}
			}

		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked,
					int position, long id) {

				// The data for the detail screen is read back from text views in the clicked row
				// rather than from the list data, so the row layout the adapter inflates must
				// contain txtID, txtSourceLink, txtImageUrl and txtHistoryBody.
				TextView newsID = (TextView) viewClicked.findViewById(R.id.txtID);
				TextView txtSourceLink = (TextView) viewClicked
						.findViewById(R.id.txtSourceLink);
				TextView txtImageUrl = (TextView) viewClicked
						.findViewById(R.id.txtImageUrl);
				TextView txtHistoryBody = (TextView) viewClicked
						.findViewById(R.id.txtHistoryBody);

				// Focus and selection move to the tapped row before the detail activity starts.
				parent.requestFocus();
				parent.setSelection(position);

				Intent intent = new Intent(RssNewsActivity.this,
						RssNewsItemActivity.class);

				intent.putExtra("key_body",
						txtHistoryBody.getText().toString());
				intent.putExtra("key_url", txtSourceLink
						.getText().toString());
				intent.putExtra("key_image_url",
						txtImageUrl.getText().toString());
				intent.putExtra("key_ref_id", newsID.getText()
						.toString());
				// The detail activity is told it was opened from the RSS news item category.
				intent.putExtra("key_parent_item_category", ""
						+ MyEnums.ItemCategoy.RSSNews.getValue());

				startActivity(intent);
				Util.animPage(activity);
			}
		});

		txtAddress = (TextView) findViewById(R.id.txtAddress);

		Button btnActionMenu = (Button) findViewById(R.id.btnActionMenu);

		btnActionMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentTransaction ft = activity.getFragmentManager()
						.beginTransaction();
				Fragment prev = activity.getFragmentManager()
						.findFragmentByTag("actionMenuDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				DialogFragment mainMenuFragment = ActionMenuFragment
						.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("itemCategoryID",
						"" + MyEnums.ItemCategoy.RSSNews.getValue());
				mainMenuFragment.setArguments(bundle); // sending parameters
				mainMenuFragment.show(ft, "actionMenuDialog");
			}
		});

		RelativeLayout layoutSort = (RelativeLayout) findViewById(R.id.layoutSort);
		// Sorting is not offered on this screen, so its bar is hidden.
		layoutSort.setVisibility(View.GONE);

		setPopupMenus();

		Helper.hideInputService(activity);

		// Defaults are set before the extras are read, so a launch without "favorite_info"
		// searches with empty criteria.
		resetSearchValues();
		setFontSize();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A saved favorite id arrives as a string extra. Its criteria replace the defaults
			// before getRSSNews is called at the end of onCreate, so the first page is already
			// filtered.
			Object favId = extras.get("favorite_info");
			if (favId != null) {
				DBOperationUserFavoritesSearch dbUserFavorite = new DBOperationUserFavoritesSearch(
						this);
				FavoriteSearch favorite = dbUserFavorite
						.getFavorite(Integer.parseInt(extras
								.getString("favorite_info")));
				selectedSearchCategoryIds = favorite.getCATEGORY();
				selectedRssChannelSources = favorite.getRSS_CHANNEL_SOURCE();
				selectedCountryCode = favorite.getCOUNTRY_CODE();
				selectedSearchText = favorite.getTEXT();
				selectedLanguageCode = favorite.getLANGUAGE_CODE();

				// Channel sources are fetched by language and country when the favorite has a
				// country, and otherwise by language alone; both tasks replace the session's
				// channel-source table.
				if (selectedCountryCode.trim().length() > 0) {
					AsyncGetRSSSourcesByLangAndCountry rssChannels = new AsyncGetRSSSourcesByLangAndCountry();
					rssChannels.execute(Helper.setLogParameters(activity, null));
				} else {
					AsyncGetRSSSourcesByLang rssChannels = new AsyncGetRSSSourcesByLang();
					rssChannels.execute(Helper.setLogParameters(activity, null));
				}

				// Languages are fetched only when the session has none yet, so a list already in
				// the session is reused.
				if (appSession.getRSSChannelLanguages().size() == 0) {
					AsyncGetRSSLanguages rssLanguages = new AsyncGetRSSLanguages();
					rssLanguages.execute(Helper.setLogParameters(activity, null));
				}

				// Countries are fetched only when both a country and a language are set; the
				// request is keyed by the selected language.
				if (selectedCountryCode.trim().length() > 0
						&& selectedLanguageCode.trim().length() > 0) {
					AsyncGetCountriesByLang rssCountries = new AsyncGetCountriesByLang();
					rssCountries.execute(Helper.setLogParameters(activity, null));
				}
			}
		}

		btnUserFavorite = (Button) findViewById(R.id.btnUserFavorite);

		btnUserFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager()
						.beginTransaction();
				Fragment prev = activity.getFragmentManager()
						.findFragmentByTag("addFavoriteDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				// The dialog is built from getFavoriteSearch, so it receives the criteria that are
				// on screen at the time of the tap.
				DialogFragment favoriteFragment = AddFavoriteFragment
						.newInstance(getFavoriteSearch());
				favoriteFragment.show(ft, "addFavoriteDialog");
			}
		});

		layoutUserFavorites = (RelativeLayout) findViewById(R.id.layoutUserFavorites);
		// The add-favorite bar stays hidden until setUserFavorites finds a non-default search that
		// is not saved yet.
		layoutUserFavorites.setVisibility(View.GONE);

		// Loads page 0 with whatever criteria are set at this point, either defaults or a
		// favorite's.
		getRSSNews();
	}
	
	/**
	 * Each label gets a dip size from the session table; TypedValue.COMPLEX_UNIT_DIP makes the
	 * value scale with screen density instead of being read as raw pixels.
	 */
	private void setFontSize() {
		TextView txtRSSNewsHeader = (TextView) findViewById(R.id.txtRSSNewsHeader);
		TextView txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
		TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtRSSNewsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(Integer) sizes.get(FontSizes.names.page_header));
		txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(Integer) sizes.get(FontSizes.names.text_larger));
		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(Integer) sizes.get(FontSizes.names.text_smallest));

		TextView txtMainMenu = (TextView) findViewById(R.id.txtMainMenu);
		TextView txtActionMenu = (TextView) findViewById(R.id.txtActionMenu);
		txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(Integer) sizes.get(FontSizes.names.text_smaller));
		txtActionMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(Integer) sizes.get(FontSizes.names.text_smaller));

		TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView) findViewById(R.id.txtWait);
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(Integer) sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(Integer) sizes.get(FontSizes.names.text_xxlarger));
	}
		
	private void setPopupMenus() {
		Button btnMainMenu = (Button) findViewById(R.id.btnMainMenu);

		btnMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openMainMenu(activity, MyEnums.ItemCategoy.RSSNews);
			}
		});
	}

	/**
	 * Asks the server for the pending inbox count only when both connectivity checks pass;
	 * otherwise the badge is hidden.
	 */
	private void setInboxPendingCount() {
		RelativeLayout layoutInboxPendingCount = (RelativeLayout) findViewById(R.id.layoutInboxPendingCount);

		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();

		if (isNetAvail && isInternetAvail) {
			TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
			InboxItem.AsyncGetPendingInboxCount getPendingCount = new InboxItem.AsyncGetPendingInboxCount(
					this, layoutInboxPendingCount, txtInboxPendingCount);
			getPendingCount.execute(Helper.setLogParameters(this, new String[0]));
		} else {
			layoutInboxPendingCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The channel source defaults to "0", not an empty string, matching the placeholder key the
	 * source lookups put at the top of their lists.
	 */
	public void resetSearchValues() {

		selectedLanguageCode = "";
		selectedCountryCode = "";
		selectedSearchCategoryIds = "";
		selectedSearchText = "";
		selectedRssChannelSources = "0";
	}

	/**
	 * Returns true only when every criterion is at its default: category, text, language and
	 * country empty after trimming, and source equal to "0" ignoring case. Example: text "  " with
	 * source "0" counts as default, while source "12" with everything else empty does not.
	 */
	public boolean IsFavoutiveDefaultSearch() {

		return !(selectedSearchCategoryIds.trim().length() > 0
				|| selectedRssChannelSources.compareToIgnoreCase("0") != 0
				|| selectedSearchText.trim().length() > 0
				|| selectedLanguageCode.trim().length() > 0 || selectedCountryCode
					.trim().length() > 0);
	}

	/**
	 * Packs the current criteria, tagged with the RSS news item category, into a new
	 * FavoriteSearch. The add-favorite dialog and the existence check in setUserFavorites both use
	 * it.
	 */
	public FavoriteSearch getFavoriteSearch() {
		FavoriteSearch favorite = new FavoriteSearch();
		favorite.setFK_ITEM_CATEGORY_ID(MyEnums.ItemCategoy.RSSNews.getValue());
		favorite.setCATEGORY(selectedSearchCategoryIds);
		favorite.setRSS_CHANNEL_SOURCE(selectedRssChannelSources);
		favorite.setCOUNTRY_CODE(selectedCountryCode);
		favorite.setTEXT(selectedSearchText);
		favorite.setLANGUAGE_CODE(selectedLanguageCode);

		return favorite;
	}

	/**
	 * The bar is shown only for a non-default search that existFavorite does not find in the local
	 * database, so an already saved or empty search never offers to be saved.
	 */
	private void setUserFavorites() {		
		if (!IsFavoutiveDefaultSearch()) {
			DBOperationUserFavoritesSearch userFavorite = new DBOperationUserFavoritesSearch(
					activity);

			boolean isFavoriteExist = userFavorite
					.existFavorite(getFavoriteSearch());
			if (isFavoriteExist) {
				layoutUserFavorites.setVisibility(View.GONE);
			} else {
				layoutUserFavorites.setVisibility(View.VISIBLE);
			}
		} else {
			layoutUserFavorites.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the session's chosen search location and takes the device location afresh.
	 */
	public void resetLocation() {
		appSession.clearMySearchLocationInfo();

		this.locationFinder = new LocationFinder(activity);
		this.locationInfo = this.locationFinder.getLocationInfo();
	}

	/**
	 * A search location stored in the session with a non-null LatLng is used over the device
	 * location. locationInfo must be set here because AsyncGetRSSNews reads its address and
	 * country code.
	 */
	private void setLocation() {
		if (appSession.getMySearchLocationInfo().getLatLng() == null) {
			locationFinder = new LocationFinder(this);
			locationInfo = locationFinder.getLocationInfo();
		} else {
			locationInfo = new LocationInfo();
			appSession.getMySearchLocationInfo().copyTo(locationInfo);
		}
	}

	/**
	 * Every menu item is reported as handled, and nothing else happens.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * Only a first page swaps the content for the wait overlay; later pages load behind the
	 * visible list. setLocation runs before the task starts because onPreExecute and
	 * doInBackground read locationInfo.
	 */
	private void getRSSNews() {
		Util.startInternetBlink(activity, internet);

		boolean isNetAvail = Util.isNetworkAvailable(this);
		boolean isInternetAvail = Util.isInternetAvailable();

		if (batchNumber == 0) {
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}
		if (isNetAvail && isInternetAvail) {
			setLocation();
			String[] allParams = Helper.setLogParameters(activity, null);

			// An empty log parameter array is treated as location being disabled: the error is
			// shown and the overlay is closed without sending any request.
			if (allParams.length < 1) {
				ErrorFactory
						.fetchError(
								activity,
								Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
										.toString());
				closeWait();
			} else {

				AsyncGetRSSNews RSSNews = new AsyncGetRSSNews();
				RSSNews.execute(allParams);
			}
		} else if (!isInternetAvail) {
			// This branch runs when the network is up but the internet check fails and shows the
			// no-internet error; the last branch covers no network with internet reported
			// available and shows the location-disabled code.
			closeWait();
			ErrorFactory
					.fetchError(
							activity,
							Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET
									.toString());
		} else if (!isNetAvail) {
			closeWait();
			ErrorFactory
					.fetchError(
							activity,
							Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
									.toString());
		}
	}

	/**
	 * Undoes the first-page state set in getRSSNews, showing the content and hiding the overlay.
	 */
	public void closeWait() {
		mainContentLayout.setVisibility(View.VISIBLE);
		waitLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 200) // Search
			{
				// The search screen's extras replace all five criteria at once, with the language
				// read under the key "langauge".
				selectedSearchText = data.getExtras().getString("searchText");
				selectedCountryCode = data.getExtras().getString("country");
				selectedLanguageCode = data.getExtras().getString("langauge");
				selectedRssChannelSources = data.getExtras().getString(
						"channelSource");
				selectedSearchCategoryIds = data.getExtras().getString(
						"category");

				Log.e("category id:", selectedSearchCategoryIds);

				// getRSSNews then calls setLocation, which sets locationInfo again from either the
				// session search location or a new finder.
				locationFinder = new LocationFinder(this);
				locationInfo = locationFinder.getLocationInfo();

				// Resetting both counters makes the response replace the list and lets scrolling
				// trigger page 1 again; setUserFavorites then decides whether the new criteria can
				// be saved.
				batchNumber = 0;
				lastitemVisited = 0;
				getRSSNews();
				setUserFavorites();
			} else if (requestCode == 105) // ParentLogin
			{				
				Helper.goToParentLogin(activity, "" + MyEnums.ItemCategoy.RSSNews.getValue());
			} else if (requestCode == 190) // Inbox
			{
				setInboxPendingCount();
			}
		}

		else if (resultCode == RESULT_CANCELED) {
			if (requestCode == 190) // Inbox
				setInboxPendingCount();
		}
	}	
	
	/**
	 * Fetches the countries available for the selected language into the session's country table.
	 * For the length of its run it covers the screen with WaitActivity under request code 10.
	 */
	private class AsyncGetCountriesByLang extends
			AsyncTask<String, Integer, Void> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			// finishActivity(10) closes the WaitActivity started in onPreExecute under the same
			// request code.
			finishActivity(10);
		}

		@Override
		protected void onPreExecute() {
			// Start wait activity
			Intent loadPage = new Intent(RssNewsActivity.this,
					WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(String... params) {

			List<RSSNewsItem> rsaNewsItems = new ArrayList<RSSNewsItem>();

			SoapCall call = new SoapCall("getCountriesByLang",
					Helper.URL_RSS_NEWS, activity.getBaseContext());

			SoapObject request = call.GetSoapObject();

			// The hash is an HMAC-MD5, under the session key, of a message built from the user
			// guid and the last timestamp the server returned. When a response carries the hash
			// error code, the timestamp inside the error is stored for the next call, and this
			// call is not retried.
			String hashMessage = Cryptography.getMessage(new String[] { "",
					appSession.getUser_2().getGuid(),
					appSession.getHashTimeStamp() });
			String hash = Cryptography.hmacMD5Digest(appSession.getKey(),
					hashMessage);

			request.addProperty("pHash", hash);
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			request.addProperty("pLanguageCode",
					selectedLanguageCode.trim());

			// The log parameters are mapped by position: index 0 is the machine key, 1 to 10 are
			// the address parts, and 11 and 12 are latitude and longitude, so this task reads 13
			// entries.
			request.addProperty("pMachineKey", params[0]);// 0
			request.addProperty("pLogCountry", params[1]);// 1
			request.addProperty("pLogProvince", params[2]);// 2
			request.addProperty("pLogCity", params[3]);// 3
			request.addProperty("pLogSubLocality", params[4]);// 4
			request.addProperty("pLogFeatureName", params[5]);// 5
			request.addProperty("pLogPremises", params[6]);// 6
			request.addProperty("pLogSubAdminArea", params[7]);// 7
			request.addProperty("pLogThoroughfare", params[8]);// 8
			request.addProperty("pLogSubThoroughfare", params[9]);// 9

			request.addProperty("pLogPostalCode", params[10]);// 10
			request.addProperty("pLogLat", params[11]);// 11
			request.addProperty("pLogLng", params[12]);// 12
			SoapCall.SoapResponse result = call.InvokeMethod(request);
			// A null response means the call failed. The error is written to the local error table
			// with the logged latitude and longitude, but only when the device had network, so
			// offline failures are not recorded.
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(
							activity);
					dbError.addError(
							"SearchRssNewsActivity - AsyncGetCountriesByLang[doInBackground]",
							result.error, params[11], params[12]);
				}

				if (result.error.trim().indexOf(
						Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper
							.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetCountriesByLang]",
							timeStamp);
				}
			} else if (result.response instanceof SoapObject) {
				// On success the server's new timestamp is stored first; the "parameters" object
				// then holds one child per country with an id and a name.
				SoapObject soapResult = (SoapObject) result.response;

				String timeStamp = soapResult
						.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [AsyncGetCountriesByLang]", timeStamp);

				SoapObject soapSourceList = (SoapObject) soapResult
						.getProperty("parameters");

				// Hashtable keeps no order, so the display order is kept separately in the key
				// list; both start with the "" key mapped to the localized select-country prompt.
				// An entry whose id or name can't be read is skipped without stopping the loop.
				Hashtable<String, String> rssCountries = new Hashtable<String, String>();
				rssCountries.put(
						"",
						activity.getResources().getString(
								R.string.select_country));
				List<String> rssCountriesKey = new ArrayList<String>();
				rssCountriesKey.add("");
				for (int i = 0; i < soapSourceList.getPropertyCount(); i++) {
					SoapObject pii = (SoapObject) soapSourceList.getProperty(i);

					try {
						rssCountries.put(
								pii.getPropertyAsString("id"),
								pii.getPropertyAsString("name"));
						rssCountriesKey.add(pii
								.getPropertyAsString("id"));
					} catch (Exception ex) {
					}
				}

				// Both structures replace the session's earlier ones only on success; after a
				// failure the old tables stay.
				appSession.setRSSCountries(rssCountries);
				appSession.setRSSCountriesKey(rssCountriesKey);
			}
			return null;
		}
	}

	/**
	 * Fetches the source languages into the session's language table, with a select-language
	 * prompt under the "" key. It follows the same wait, signing, error logging and timestamp
	 * steps as the country lookup.
	 */
	private class AsyncGetRSSLanguages extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			finishActivity(10);
		}

		@Override
		protected void onPreExecute() {
			// Start wait activity
			Intent loadPage = new Intent(RssNewsActivity.this,
					WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(String... params) {

			List<RSSNewsItem> rsaNewsItems = new ArrayList<RSSNewsItem>();

			SoapCall call = new SoapCall("getLanguages",
					Helper.URL_RSS_NEWS, activity.getBaseContext());

			SoapObject request = call.GetSoapObject();

			String hashMessage = Cryptography.getMessage(new String[] { "",
					appSession.getUser_2().getGuid(),
					appSession.getHashTimeStamp() });
			String hash = Cryptography.hmacMD5Digest(appSession.getKey(),
					hashMessage);

			request.addProperty("pHash", hash);
			request.addProperty("pGuid", appSession.getUser_2().getGuid());

			// The country sent here comes from the resource configuration's locale, not from the
			// location lookup.
			request.addProperty("pLocalCountryCode",
					activity.getResources().getConfiguration().locale
							.getCountry());

			request.addProperty("pMachineKey", params[0]);// 0
			request.addProperty("pLogCountry", params[1]);// 1
			request.addProperty("pLogProvince", params[2]);// 2
			request.addProperty("pLogCity", params[3]);// 3
			request.addProperty("pLogSubLocality", params[4]);// 4
			request.addProperty("pLogFeatureName", params[5]);// 5
			request.addProperty("pLogPremises", params[6]);// 6
			request.addProperty("pLogSubAdminArea", params[7]);// 7
			request.addProperty("pLogThoroughfare", params[8]);// 8
			request.addProperty("pLogSubThoroughfare", params[9]);// 9

			request.addProperty("pLogPostalCode", params[10]);// 10
			request.addProperty("pLogLat", params[11]);// 11
			request.addProperty("pLogLng", params[12]);// 12

			SoapCall.SoapResponse result = call.InvokeMethod(request);
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(
							activity);
					dbError.addError(
							"SearchRssNewsActivity - AsyncGetRSSLanguages[doInBackground]",
							result.error, params[11], params[12]);
				}

				if (result.error.trim().indexOf(
						Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper
							.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetRSSLanguages]",
							timeStamp);
				}
			} else if (result.response instanceof SoapObject) {
				SoapObject soapResult = (SoapObject) result.response;

				String timeStamp = soapResult
						.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [AsyncGetRSSLanguages]", timeStamp);

				SoapObject soapLanguageList = (SoapObject) soapResult
						.getProperty("parameters");

				// Builds the same ordered pair as for countries: the table maps id to name, and
				// the key list keeps the server order after the placeholder.
				Hashtable<String, String> rssChannelLanguages = new Hashtable<String, String>();
				rssChannelLanguages.put("", activity.getResources().getString(
						R.string.select_source_language));
				List<String> rssChannelLanguagesKey = new ArrayList<String>();
				rssChannelLanguagesKey.add("");
				for (int i = 0; i < soapLanguageList.getPropertyCount(); i++) {
					SoapObject pii = (SoapObject) soapLanguageList
							.getProperty(i);

					try {
						rssChannelLanguages.put(
								pii.getPropertyAsString("id"),
								pii.getPropertyAsString("name"));
						rssChannelLanguagesKey.add(pii
								.getPropertyAsString("id"));
					} catch (Exception ex) {
					}
				}

				appSession.setRSSChannelLanguages(rssChannelLanguages);
				appSession.setRSSChannelLanguagesKey(rssChannelLanguagesKey);
			}
			return null;
		}
	}

	/**
	 * Fetches one page of news for the current criteria and puts it on screen; its fields carry
	 * values from the background thread to onPostExecute.
	 */
	private class AsyncGetRSSNews extends
			AsyncTask<String, Integer, List<RSSNewsItem>> {

		/**
		 * Set from the response; "1" makes onPostExecute start a popup request for this category.
		 */
		String hasPopup = "0";
		int pendingInboxCount = 0;
		int currentPosition = 0;
		/**
		 * Page index captured in onPreExecute; it is both sent to the server and compared with
		 * batchNumber when the result arrives.
		 */
		int requestBatch = 0;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<RSSNewsItem> result) {
			// A page started before a new search or reset is dropped.
			if (requestBatch != batchNumber)
				return;
			// Example: page 3 is in flight when the user resets, so batchNumber becomes 0. The
			// returned page still has requestBatch 3, so it is ignored and the page 0 task fills
			// the list.
			try {

				if (result != null) {
					if (result.size() > 0) {
						// A first page, or any page arriving when no adapter is set, builds a new
						// adapter with a fresh image map; later pages are added to the adapter's
						// list, and notifyDataSetChanged redraws it.
						if (batchNumber == 0 || list.getAdapter() == null) {
							drawableMap = new HashMap<Integer, byte[]>();
							AllNews = result;

							adapter = new CustomNewsRSSAdaptor(
									RssNewsActivity.this, AllNews, drawableMap);

							list.setAdapter(adapter);
						} else {

							for (int i = 0; i < result.size(); i++) {
								adapter.getRSSNews().add(result.get(i));
							}
							adapter.notifyDataSetChanged();
						}

						// After an append, the list goes back to the row that was first visible
						// when the request started, restoring the scroll position.
						if (batchNumber != 0)
							list.setSelection(currentPosition);

					} else {
						// An empty first page clears the list, while an empty later page leaves
						// the loaded rows alone.
						if (batchNumber == 0)
							list.setAdapter(null);
					}

					boolean isNetAvail = Util.isNetworkAvailable(activity);
					boolean isInternetAvail = Util.isInternetAvailable();

					RelativeLayout layoutInboxPendingCount = (RelativeLayout) findViewById(R.id.layoutInboxPendingCount);

					if (isNetAvail && isInternetAvail) {
						// hasPopup is parsed as an integer, and "1" requests the category popup. A
						// non-number is caught by the outer catch, which then skips the remaining
						// updates.
						if (Integer.parseInt(hasPopup) == 1) {
							Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
							getPopup.execute(Helper.setLogParameters(activity,
									new String[] { "" + MyEnums.ItemCategoy.RSSNews.getValue(), "" }));
						}

						TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
						InboxItem.setPendingInbox(layoutInboxPendingCount,
								txtInboxPendingCount, pendingInboxCount);
					} else {
						layoutInboxPendingCount.setVisibility(View.GONE);
					}
				} else {
					ErrorFactory.fetchError(activity,
							Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
				}

				// The no-record text replaces the list whenever no adapter is set or the adapter
				// holds no rows.
				if (list.getAdapter() == null
						|| list.getAdapter().getCount() == 0) {
					txtNoRecord.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				} else {
					txtNoRecord.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
			}

			// closeWait runs after the try, so the overlay is hidden even if an update above
			// throws.
			closeWait();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the scroll position, page index and
			// address label are captured before any later scroll or reset changes them.
			currentPosition = list.getFirstVisiblePosition();
			requestBatch = batchNumber;

			txtAddress.setText(locationInfo.getAddressSingleLine());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<RSSNewsItem> doInBackground(String... params) {

			List<RSSNewsItem> rsaNewsItems = new ArrayList<RSSNewsItem>();

			SoapCall call = new SoapCall("getRSSNews",
					Helper.URL_RSS_NEWS, activity.getBaseContext());

			SoapObject request = call.GetSoapObject();

			String hashMessage = Cryptography.getMessage(new String[] { "",
					appSession.getUser_2().getGuid(),
					appSession.getHashTimeStamp() });
			String hash = Cryptography.hmacMD5Digest(appSession.getKey(),
					hashMessage);

			request.addProperty("pHash", hash);
			request.addProperty("pGuid", appSession.getUser_2().getGuid());

			// requestBatch is sent rather than batchNumber, so the page requested is the one
			// checked in onPostExecute.
			request.addProperty("pBatchNum", "" + requestBatch);
			// The device language comes from the default locale and the device country from the
			// resolved location. Language and country search codes are trimmed, while category
			// ids, source ids and free text are sent as stored.
			request.addProperty("pDeviceLangCode", Locale.getDefault()
					.getLanguage());
			request.addProperty("pDeviceCountryCode",
					locationInfo.getCountryCode());
			request.addProperty("pSearchLangCode",
					selectedLanguageCode.trim());
			request.addProperty("pSearchCountryCode",
					selectedCountryCode.trim());
			request.addProperty("pSearchCategoryIds",
					selectedSearchCategoryIds);
			request.addProperty("pSearchChannelSources",
					selectedRssChannelSources);
			request.addProperty("pSearchFreeText",
					selectedSearchText);

			request.addProperty("pMachineKey", params[0]);// 0
			request.addProperty("pLogCountry", params[1]);// 1
			request.addProperty("pLogProvince", params[2]);// 2
			request.addProperty("pLogCity", params[3]);// 3
			request.addProperty("pLogSubLocality", params[4]);// 4
			request.addProperty("pLogFeatureName", params[5]);// 5
			request.addProperty("pLogPremises", params[6]);// 6
			request.addProperty("pLogSubAdminArea", params[7]);// 7
			request.addProperty("pLogThoroughfare", params[8]);// 8
			request.addProperty("pLogSubThoroughfare", params[9]);// 9

			request.addProperty("pLogPostalCode", params[10]);// 10
			request.addProperty("pLogLat", params[11]);// 11
			request.addProperty("pLogLng", params[12]);// 12
			// Only this request sends index 13, so it needs one more log entry than the lookup
			// tasks.
			request.addProperty("pLogCountryCode", params[13]);// 13

			SoapCall.SoapResponse result = call.InvokeMethod(request);
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(
							activity);
					dbError.addError(
							"RssNewsActivity - AsyncGetRSSNews[doInBackground]",
							result.error, params[11], params[12]);
				}

				if (result.error.trim().indexOf(
						Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper
							.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetRSSNews]", timeStamp);
				}
			} else if (result.response instanceof SoapObject) {
				SoapObject soapResult = (SoapObject) result.response;

				String timeStamp = soapResult
						.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [AsyncGetRSSNews]", timeStamp);

				hasPopup = soapResult
						.getPropertyAsString("HasPopup");
				// Both values are read before the items, so onPostExecute can use them with any
				// page.
				pendingInboxCount = Integer.parseInt(soapResult
						.getPropertyAsString("PendingInboxCount"));

				SoapObject soapItemsResult = (SoapObject) soapResult
						.getProperty("itemsList");

				// Each child of itemsList becomes one RSSNewsItem; the publish date is formatted
				// by Util.formatDate, and the paid-post fields go into the item's PaidPost. A
				// child missing any property is dropped whole, because the add comes last in the
				// try.
				for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
					SoapObject pii = (SoapObject) soapItemsResult
							.getProperty(i);

					try {
						RSSNewsItem item = new RSSNewsItem();
						item.setID(pii.getPropertyAsString("ID"));

						item.setSubject(pii
								.getPropertyAsString("Subject"));

						item.setDescription(pii
								.getPropertyAsString("Description"));

						item.setCategoryId(pii
								.getPropertyAsString("CategoryId"));
						item.setLink(pii.getPropertyAsString("Link"));

						item.setPublishDate(Util.formatDate(activity,
								pii.getPropertyAsString("PublishDate")));

						item.setImageLink(pii.getPropertyAsString("ImageLink"));

						item.setSourceImage(pii.getPropertyAsString("SourceImage"));

						item.setDirection(pii.getPropertyAsString("Direction"));

						item.setSharedParam(pii.getPropertyAsString("SharedParam"));

						item.getPaidPost().setPaidId(
								pii.getPropertyAsString("PaidId"));
						item.getPaidPost().setPaidType(
								pii.getPropertyAsString("PaidType"));
						item.getPaidPost().setPaidRefId(
								pii.getPropertyAsString(
										"PaidRefId"));
						item.getPaidPost()
								.setPaidItemCategoryId(
										pii.getPropertyAsString("PaidItemCategoryId"));

						item.getPaidPost().setPaidBannerUrl(
								pii.getPropertyAsString("PaidBannerUrl"));
						item.getPaidPost().setPaidBannerImage(
								pii.getPropertyAsString("PaidBannerImage"));
						item.getPaidPost().setPaidBannerImageExist(
								pii.getPropertyAsString(
										"PaidBannerImageExist"));

						rsaNewsItems.add(item);
					} catch (Exception ex) {
					}
				}
			}
			// An empty list, not null, is returned when the call fails, so onPostExecute treats a
			// failure like an empty page.
			return rsaNewsItems;
		}
	}

	/**
	 * Fetches channel sources for the selected language only. The table starts with "0" mapped to
	 * the select-channel prompt, the same value resetSearchValues uses for no source.
	 */
	private class AsyncGetRSSSourcesByLang extends
			AsyncTask<String, Integer, Void> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			finishActivity(10);
		}

		@Override
		protected void onPreExecute() {
			// Start wait activity
			Intent loadPage = new Intent(RssNewsActivity.this,
					WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(String... params) {

			List<RSSNewsItem> rsaNewsItems = new ArrayList<RSSNewsItem>();

			SoapCall call = new SoapCall("getChannelSourcesByLang",
					Helper.URL_RSS_NEWS, activity.getBaseContext());

			SoapObject request = call.GetSoapObject();

			String hashMessage = Cryptography.getMessage(new String[] { "",
					appSession.getUser_2().getGuid(),
					appSession.getHashTimeStamp() });
			String hash = Cryptography.hmacMD5Digest(appSession.getKey(),
					hashMessage);

			request.addProperty("pHash", hash);
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			request.addProperty("pLanguageCode",
					selectedLanguageCode.trim());

			request.addProperty("pMachineKey", params[0]);// 0
			request.addProperty("pLogCountry", params[1]);// 1
			request.addProperty("pLogProvince", params[2]);// 2
			request.addProperty("pLogCity", params[3]);// 3
			request.addProperty("pLogSubLocality", params[4]);// 4
			request.addProperty("pLogFeatureName", params[5]);// 5
			request.addProperty("pLogPremises", params[6]);// 6
			request.addProperty("pLogSubAdminArea", params[7]);// 7
			request.addProperty("pLogThoroughfare", params[8]);// 8
			request.addProperty("pLogSubThoroughfare", params[9]);// 9

			request.addProperty("pLogPostalCode", params[10]);// 10
			request.addProperty("pLogLat", params[11]);// 11
			request.addProperty("pLogLng", params[12]);// 12

			SoapCall.SoapResponse result = call.InvokeMethod(request);
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(
							activity);
					dbError.addError(
							"SearchRssNewsActivity - AsyncGetRSSSourcesByLang[doInBackground]",
							result.error, params[11], params[12]);
				}

				if (result.error.trim().indexOf(
						Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper
							.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetRSSSourcesByLang]",
							timeStamp);
				}
			} else if (result.response instanceof SoapObject) {
				SoapObject soapResult = (SoapObject) result.response;

				String timeStamp = soapResult
						.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [AsyncGetRSSSourcesByLang]", timeStamp);

				SoapObject soapSourceList = (SoapObject) soapResult
						.getProperty("parameters");

				Hashtable<String, String> rssChannelSources = new Hashtable<String, String>();
				rssChannelSources.put("0", activity.getResources().getString(
						R.string.select_source_channel));
				List<String> rssChannelSourcesKey = new ArrayList<String>();
				rssChannelSourcesKey.add("0");
				for (int i = 0; i < soapSourceList.getPropertyCount(); i++) {
					SoapObject pii = (SoapObject) soapSourceList.getProperty(i);

					try {
						rssChannelSources.put(
								pii.getPropertyAsString("id"),
								pii.getPropertyAsString("name"));
						rssChannelSourcesKey.add(pii
								.getPropertyAsString("id"));
					} catch (Exception ex) {
					}
				}

				appSession.setRSSChannelSources(rssChannelSources);
				appSession.setRSSChannelSourcesKey(rssChannelSourcesKey);
			}
			return null;
		}
	}

	/**
	 * Works like AsyncGetRSSSourcesByLang but also sends the selected country; its result
	 * overwrites the same session source tables.
	 */
	private class AsyncGetRSSSourcesByLangAndCountry extends
			AsyncTask<String, Integer, Void> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			finishActivity(10);
		}

		@Override
		protected void onPreExecute() {
			// Start wait activity
			Intent loadPage = new Intent(RssNewsActivity.this,
					WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(String... params) {

			List<RSSNewsItem> rsaNewsItems = new ArrayList<RSSNewsItem>();

			SoapCall call = new SoapCall(
					"getChannelSourcesByCountryAndLang",
					Helper.URL_RSS_NEWS, activity.getBaseContext());

			SoapObject request = call.GetSoapObject();

			String hashMessage = Cryptography.getMessage(new String[] { "",
					appSession.getUser_2().getGuid(),
					appSession.getHashTimeStamp() });
			String hash = Cryptography.hmacMD5Digest(appSession.getKey(),
					hashMessage);

			request.addProperty("pHash", hash);
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			// Country and language are trimmed before sending, matching the trimmed checks in
			// onCreate that chose this task.
			request.addProperty("pCountryCode",
					selectedCountryCode.trim());
			request.addProperty("pLanguageCode",
					selectedLanguageCode.trim());

			request.addProperty("pMachineKey", params[0]);// 0
			request.addProperty("pLogCountry", params[1]);// 1
			request.addProperty("pLogProvince", params[2]);// 2
			request.addProperty("pLogCity", params[3]);// 3
			request.addProperty("pLogSubLocality", params[4]);// 4
			request.addProperty("pLogFeatureName", params[5]);// 5
			request.addProperty("pLogPremises", params[6]);// 6
			request.addProperty("pLogSubAdminArea", params[7]);// 7
			request.addProperty("pLogThoroughfare", params[8]);// 8
			request.addProperty("pLogSubThoroughfare", params[9]);// 9

			request.addProperty("pLogPostalCode", params[10]);// 10
			request.addProperty("pLogLat", params[11]);// 11
			request.addProperty("pLogLng", params[12]);// 12

			SoapCall.SoapResponse result = call.InvokeMethod(request);
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(
							activity);
					dbError.addError(
							"SearchRssNewsActivity - AsyncGetRSSSourcesByLangAndCountry[doInBackground]",
							result.error, params[11], params[12]);
				}

				if (result.error.trim().indexOf(
						Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper
							.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetRSSSourcesByLangAndCountry]",
							timeStamp);
				}
			} else if (result.response instanceof SoapObject) {
				SoapObject soapResult = (SoapObject) result.response;

				String timeStamp = soapResult
						.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [AsyncGetRSSSourcesByLangAndCountry]",
						timeStamp);

				SoapObject soapSourceList = (SoapObject) soapResult
						.getProperty("parameters");

				Hashtable<String, String> rssChannelSources = new Hashtable<String, String>();
				rssChannelSources.put("0", activity.getResources().getString(
						R.string.select_source_channel));
				List<String> rssChannelSourcesKey = new ArrayList<String>();
				rssChannelSourcesKey.add("0");
				for (int i = 0; i < soapSourceList.getPropertyCount(); i++) {
					SoapObject pii = (SoapObject) soapSourceList.getProperty(i);

					try {
						rssChannelSources.put(
								pii.getPropertyAsString("id"),
								pii.getPropertyAsString("name"));
						rssChannelSourcesKey.add(pii
								.getPropertyAsString("id"));
					} catch (Exception ex) {
					}
				}

				appSession.setRSSChannelSources(rssChannelSources);
				appSession.setRSSChannelSourcesKey(rssChannelSourcesKey);
			}
			return null;
		}
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		// The soft keyboard is hidden each time the activity restarts.
		Util.hideSoftKeyboard(this);
	}

	// nothing is saved; super is not called
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	// a restored instance restarts the application
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Util.restartApplication(this);
	}

	/**
	 * The popup, item-action and add-post callbacks have empty bodies, so those dialog actions do
	 * nothing on this screen.
	 */
	@Override
	public void PopupDialogCallBack() {

	}

	@Override
	public void ItemctionDialogCallBack() {

	}

	@Override
	public void addPostMenuCallBack() {

	}

	/**
	 * Hands the current criteria to SearchRssNewsActivity inside a "search_info" bundle; the
	 * chosen values come back through onActivityResult with request code 200.
	 */
	@Override
	public void searchMenuCallBack() {
		Bundle bundle = new Bundle();
		bundle.putString("searchChannelSourceId",
				selectedRssChannelSources);
		bundle.putString("searchCountryCode",
				selectedCountryCode);
		bundle.putString("searchRssLanguage",
				selectedLanguageCode);
		bundle.putString("searchRssCategory",
				selectedSearchCategoryIds);
		bundle.putString("searchRssText", selectedSearchText);

		Intent intent = new Intent(RssNewsActivity.this,
				SearchRssNewsActivity.class);

		intent.putExtra("search_info", bundle);

		startActivityForResult(intent, 200);
		Util.animPage(activity);
	}

	@Override
	public void resetMenuCallBack() {
		// The counters go back to 0 before getRSSNews so the wait overlay shows and the response
		// replaces the list. The criteria are reset before setUserFavorites, so the bar is hidden
		// for the default search.
		batchNumber = 0;
		lastitemVisited = 0;
		resetSearchValues();
		getRSSNews();
		setUserFavorites();
	}

	/**
	 * These action-menu callbacks have empty bodies, so their menu entries do nothing here.
	 */
	@Override
	public void localMenuCallBack() {

	}

	@Override
	public void exploreMenuCallBack() {

	}

	@Override
	public void todayMenuCallBack() {

	}

	@Override
	public void nearbyMenuCallBack() {

	}

	@Override
	public void deleteAllMenuCallBack() {

	}

	/**
	 * Called through AddFavoriteFragment.IFavoriteCallback. It hides the add-favorite bar
	 * directly, without the existFavorite check that setUserFavorites makes.
	 */
	@Override
	public void hideFavoriteButton() {
		layoutUserFavorites.setVisibility(View.GONE);

	}
}
