/*
 * Shows a paged list of nearby news items fetched from a SOAP service, with search, sort,
 * favorite, map and menu dialogs. The shared `batchNumber` drives every fetch: 0 means a fresh
 * list, so the wait layout shows and the adapter is replaced, while a higher value appends a page.
 * `onCreate` wires the views and listeners, resets the search filters, optionally applies a saved
 * favorite, and then calls `getLocalNews()`. That method checks connectivity and resolves the
 * location, then starts the `getLocalNews` AsyncTask, which builds the request from the
 * `selectedSearch*` fields, `sortBy` and `batchNumber`. When the results come back, items still
 * needing thumbnails go into `fetched`, which the scroll listener drains once scrolling stops.
 * Dialog and child-activity callbacks change the filters, sort or location, set `batchNumber` back
 * to 0 and reload.
 */
package com.zalreren.localevents.news;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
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
import com.zalreren.localevents.classes.News;
import com.zalreren.localevents.classes.Popup;
import com.zalreren.localevents.classes.lazyImageLoader.DefaultImage;
import com.zalreren.localevents.controls.ActionMenuFragment;
import com.zalreren.localevents.controls.AddFavoriteFragment;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.controls.MenuFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.controls.SortMenuFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.inbox.InboxActivity;
import com.zalreren.localevents.login.MainLoginActivity;
import com.zalreren.localevents.map.MapActivity;
import com.zalreren.localevents.soap.SoapArray;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class NewsActivity extends Activity implements ItemActionFragment.IItemAction, PopupFragment.IPopup, ActionMenuFragment.IActionMenu, SortMenuFragment.ISortMenu, AddFavoriteFragment.IFavoriteCallback {
	/**
	 * Created when a first batch arrives in `onPostExecute`; later pages are appended to its
	 * `getNews()` list instead of replacing it.
	 */
	CustomNewsList adapter;
	ListView list;
	ImageView internet;
	ImageView btnNewsMenu;
	TextView txtNoRecord;
	TextView txtAddress;
	RelativeLayout mainContentLayout;
	RelativeLayout waitLayout;
	Button btnExploreTop;
	Button btnUserFavorite;
	RelativeLayout layoutUserFavorites;

	/**
	 * Page index sent as `pBatchNum`. Near the list's end the scroll listener increments it, and
	 * every callback that changes the query sets it back to 0 before reloading.
	 */
	int batchNumber = 0;

	/**
	 * Alias for this activity, used as the context inside anonymous listeners and the inner task.
	 */
	Activity activity = NewsActivity.this;

	/**
	 * Rebuilt each time a first batch replaces the adapter and handed to `CustomNewsList`.
	 */
	Map<Integer, byte[]> drawableMap;

	/**
	 * Item index that last triggered a page load, so the same scroll position does not request a
	 * page twice; a fresh load resets it to 0.
	 */
	int lastitemVisited = 0;
	/**
	 * Sent as `pSortBy` and passed to the sort dialog as the current choice; the sort callbacks
	 * change it.
	 */
	int sortBy = MyEnums.SortType.Distance.getValue();

	/**
	 * Read once when the activity is constructed. It picks the default search language and is
	 * reapplied through `Util.setAppLanguage` when add-news returns.
	 */
	String localeLang = Locale.getDefault().getLanguage();

	MyApplication appSession;
	/**
	 * Font size table from the application session, keyed by `FontSizes.names`; `setFontSize`
	 * casts each value it reads to `int`.
	 */
	Hashtable sizes;

	/**
	 * Current search filters. `resetSearchValues`, a favorite passed in the intent, or the search
	 * activity's result (code 200) set them; the background request and `getFavoriteSearch` read
	 * them.
	 */
	String selectedSearchText;
	String selectedSearchCategoryIds;
	String selectedSearchLang;
	String selectedSearchDistance;
	String selectedSearchLocationType;
	String selectedSearchCountry;

	Button btnAddNews;
	Button btnNewsReset;
	Button btnLocal;
	Button btnNewsSearch;

	/**
	 * `locationInfo` is the point used by the request, the map and the search screen;
	 * `setLocation`, `resetLocation` and results 50 and 200 replace it.
	 */
	LocationFinder locationFinder;
	LocationInfo locationInfo;

	/**
	 * List given to a new adapter on a fresh load; its size is the offset for positions of
	 * appended items.
	 */
	List<News> AllNews = new ArrayList<News>();
	/**
	 * Queue of items whose thumbnails still need loading; `onPostExecute` fills it, and the
	 * scroll-idle handler consumes it from the front.
	 */
	List<News> fetched = new ArrayList<News>();

	/**
	 * Builds the screen and starts the first fetch with `batchNumber` 0. Filters are reset before
	 * an optional favorite overwrites them, so the favorite's values win.
	 */
	@Override
	protected void onCreate(Bundle savadInstanceState) {
		try {
			super.onCreate(savadInstanceState);
			setContentView(R.layout.activity_news);
			Log.e("Locale Lang", localeLang);
			appSession = ((MyApplication) getApplication());
			sizes = appSession.getFontSizes();

			// The device language's position in `languages_code` selects the entry at the same
			// position in `languages_index`. If "en" sat at position 2, `languages_index[2]` would
			// become the search language.
			String[] languagesCode = getResources().getStringArray(R.array.languages_code);
			int index = Util.getIndexFromArray(languagesCode, localeLang);
			this.selectedSearchLang = getResources().getStringArray(R.array.languages_index)[index];

			// Applies the language stored in local settings to the app before the views are
			// styled.
			DBOperationSettingNameValue item_dbSettings = new DBOperationSettingNameValue(activity.getApplicationContext());
			String langCode = item_dbSettings.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
			Util.checkAppLanguage(this, langCode);

			internet = (ImageView) findViewById(R.id.internet);

			
			// Hidden at start; `getLocalNews()` shows it again whenever `batchNumber` is 0.
			waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
			waitLayout.setVisibility(View.GONE);
			Helper.setProgressbarColor(this);
			mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);

			Button btnInbox = (Button) findViewById(R.id.btnInbox);
			// Opens the inbox with request code 190; `onActivityResult` refreshes the pending
			// count whether that screen returns OK or cancelled.
			btnInbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Helper.openWait(activity);
					Intent newIntent = new Intent(NewsActivity.this, InboxActivity.class);
					startActivityForResult(newIntent, 190);
					Util.animPage(activity);
					Helper.closeWait(activity);
				}
			});

			txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
			txtAddress = (TextView) findViewById(R.id.txtAddress);
			

			list = (ListView) findViewById(R.id.newsList);

			// Two jobs: load queued thumbnails when scrolling settles, and request the next page
			// when the visible window nears the list's end.
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						if (fetched.size() > 0) {
							// load pending thumbnails in batches once scrolling stops
							new Handler().postDelayed(new Runnable() {
								public void run() {

									// At most `_ASYNC_IMAGE_BATCH_UPLOAD` items leave the queue
									// per idle event; the rest wait for the next one.
									int fetchCount;
									if (fetched.size() > Helper._ASYNC_IMAGE_BATCH_UPLOAD)
										fetchCount = Helper._ASYNC_IMAGE_BATCH_UPLOAD;
									else
										fetchCount = fetched.size();

									List<News> batchImageCall = new ArrayList<News>();

									// Each pass reads index 0 and removes it at the end, so the
									// loop always takes the queue's head. A group is sent when it
									// reaches `_ASYNC_IMAGE_CALL_COUNT` items or the last item is
									// taken. For example, 10 items with a call count of 4 become
									// calls of 4, 4 and 2.
									for (int i = 0; i < fetchCount; i++) {
										batchImageCall.add(fetched.get(0));

										if (i == fetchCount - 1 || ((i + 1) % Helper._ASYNC_IMAGE_CALL_COUNT == 0)) {
											// The group is copied because `batchImageCall` is
											// replaced right after, while the task keeps the copy.
											List<News> tmpList = new ArrayList<News>();
											for (int j = 0; j < batchImageCall.size(); j++) {
												tmpList.add(batchImageCall.get(j));
											}
											batchImageCall = new ArrayList<News>();
											DefaultImage.AsyncGetDefaultBatchImages defaultImage = new DefaultImage.AsyncGetDefaultBatchImages(activity, fetched, tmpList, MyEnums.ItemCategoy.News.getValue());
											defaultImage.execute(Helper.setLogParameters(activity, null));
										}

										fetched.remove(0);
									}
								}
							}, 100);
						}
					}
				}

				// Fires when the last visible position is exactly 4 short of the total. For
				// example, with 20 rows, first visible 12 and 4 visible, 16 equals 20 - 4, so the
				// next page loads. Short lists below `_LIST_SIZE_MORE_SCROLL` never page.
				public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					int lastItem = firstVisibleItem + visibleItemCount;
					if (lastItem == totalItemCount - 4) {
						if (lastitemVisited != lastItem) {
							if (list.getAdapter().getCount() >= Helper._LIST_SIZE_MORE_SCROLL) {
								lastitemVisited = lastItem;
								// fill list view
								batchNumber++;
								getLocalNews();
							}
						}
					}
				}
			});

			Util.hideSoftKeyboard(activity);
			resetSearchValues();

			setPopupMenus();

			setFontSize();

			// `favorite_info` carries the stored favorite's id as a string. Its location type,
			// categories, text and language replace the defaults just set by `resetSearchValues`.
			Bundle extra = getIntent().getExtras();
			if (extra != null) {
				if (extra.get("favorite_info") != null) {
					DBOperationUserFavoritesSearch dbSearch = new DBOperationUserFavoritesSearch(this);
					FavoriteSearch favorite = dbSearch.getFavorite(Integer.parseInt(extra.getString("favorite_info")));

					selectedSearchLocationType = favorite.getLOCATION_TYPE();
					selectedSearchCategoryIds = favorite.getCATEGORY();
					selectedSearchText = favorite.getTEXT();
					selectedSearchLang = favorite.getLANGUAGE_CODE();

				}
			}

			// Any earlier add-favorite dialog is removed by tag before a new one opens with the
			// current filters.
			btnUserFavorite = (Button) findViewById(R.id.btnUserFavorite);
			btnUserFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentTransaction ft = ((Activity) activity).getFragmentManager().beginTransaction();
					Fragment prev = ((Activity) activity).getFragmentManager().findFragmentByTag("addFavoriteDialog");
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);
					AddFavoriteFragment.newInstance(getFavoriteSearch()).show(ft, "addFavoriteDialog");
				}
			});
			layoutUserFavorites = (RelativeLayout) findViewById(R.id.layoutUserFavorites);

			// Starts hidden; `setUserFavorites` shows it after a search only when the search is
			// worth saving.
			layoutUserFavorites.setVisibility(View.GONE);

			btnExploreTop = (Button) findViewById(R.id.btnExploreTop);
			btnExploreTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					explore();
				}
			});

			// First page; `batchNumber` is still 0 here, so this is a fresh load behind the wait
			// layout.
			getLocalNews();
		} catch (Exception ex) {

		}
	}

	/**
	 * Looks the views up again and sizes them from `sizes`; each key read here must map to an
	 * integer value for the cast to succeed.
	 */
	private void setFontSize() {
		TextView txtNewsHeader = (TextView) findViewById(R.id.txtNewsHeader);
		TextView txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
		TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
		TextView txtWhereToGo = (TextView) findViewById(R.id.txtWhereToGo);

		txtNewsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.page_header));
		txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
		txtWhereToGo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smallest));

		TextView txtMainMenu = (TextView) findViewById(R.id.txtMainMenu);
		TextView txtSort = (TextView) findViewById(R.id.txtSort);
		TextView txtActionMenu = (TextView) findViewById(R.id.txtActionMenu);

		txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
		txtSort.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
		txtActionMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));

		TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView) findViewById(R.id.txtWait);

		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_xxlarger));

	}

	/**
	 * Wires the main-menu, action, bar and sort buttons. The three dialogs each replace any
	 * earlier copy found by tag. Choices come back through the callback interfaces this activity
	 * implements.
	 */
	private void setPopupMenus() {
		Button btnMainMenu = (Button) findViewById(R.id.btnMainMenu);
		btnMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openMainMenu(activity, MyEnums.ItemCategoy.News);
			}
		});
		Button btnActionMenu = (Button) findViewById(R.id.btnActionMenu);
		btnActionMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = ((Activity) activity).getFragmentManager().beginTransaction();
				Fragment prev = ((Activity) activity).getFragmentManager().findFragmentByTag("actionMenuDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.

				DialogFragment mainMenuFragment = ActionMenuFragment.newInstance();
				Bundle bundle = new Bundle();
				// The action and bar menus get the news category as a string, while the sort
				// dialog below gets it as an int along with the current `sortBy`.
				bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.News.getValue());
				mainMenuFragment.setArguments(bundle);
				mainMenuFragment.show(ft, "actionMenuDialog");
			}
		});
		Button btnBarMenu = (Button) findViewById(R.id.btnBarMenu);
		btnBarMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = ((Activity) activity).getFragmentManager().beginTransaction();
				Fragment prev = ((Activity) activity).getFragmentManager().findFragmentByTag("menuBarDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment menuFragment = MenuFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.News.getValue());
				menuFragment.setArguments(bundle);
				menuFragment.show(ft, "menuBarDialog");
			}
		});

		Button btnSort = (Button) findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = ((Activity) activity).getFragmentManager().beginTransaction();
				Fragment prev = ((Activity) activity).getFragmentManager().findFragmentByTag("sortMenuDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.

				DialogFragment mainMenuFragment = SortMenuFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putInt("itemCategoryType", MyEnums.ItemCategoy.News.getValue());
				bundle.putInt("sortType", sortBy);
				mainMenuFragment.setArguments(bundle);
				mainMenuFragment.show(ft, "sortMenuDialog");
			}
		});

	}

	/**
	 * Starts the pending-count task only when both network checks pass; otherwise the inbox badge
	 * is hidden.
	 */
	private void setInboxPendingCount() {
		RelativeLayout layoutInboxPendingCount = (RelativeLayout) findViewById(R.id.layoutInboxPendingCount);

		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();

		if (isNetAvail && isInternetAvail) {
			TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);

			InboxItem.AsyncGetPendingInboxCount getPendingCount = new InboxItem.AsyncGetPendingInboxCount(this, layoutInboxPendingCount, txtInboxPendingCount);

			getPendingCount.execute(Helper.setLogParameters(this, new String[0]));
		} else {
			layoutInboxPendingCount.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * Clears the saved search location so the next `setLocation` falls back to `LocationFinder`,
	 * then resolves a fresh location at once.
	 */
	public void resetLocation() {
		appSession.clearMySearchLocationInfo();
		locationFinder = new LocationFinder(activity);
		locationInfo = locationFinder.getLocationInfo();
	}

	/**
	 * A saved search location in the session, such as a point picked on the map, takes priority
	 * over a new `LocationFinder` lookup. `getLocalNews()` calls this before every fetch.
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
	 * Request code 105; an OK result sends the user on through `Helper.goToParentLogin`.
	 */
	private void goToLogin() {
		Intent StartLogin = new Intent(this, MainLoginActivity.class);
		startActivityForResult(StartLogin, 105);
		Util.animPage(activity);
	}

	/**
	 * The session's location type is kept unless it is blank or 4, in which case "3" is used. For
	 * example, "2" stays "2", while "" and "4" both become "3". A non-blank, non-numeric value
	 * makes `parseInt` throw. The language and sort order are left unchanged.
	 */
	public void resetSearchValues() {
		if (appSession.getLocationType().trim().length() != 0 && Integer.parseInt(appSession.getLocationType()) != 4) {
			selectedSearchLocationType = appSession.getLocationType();
		} else {
			selectedSearchLocationType = "3";
		}

		selectedSearchCountry = "";
		selectedSearchCategoryIds = "";
		selectedSearchDistance = "10000";
		selectedSearchText = "";
	}

	/**
	 * True when the location type matches `Helper.DEFAULT_LOCATION_TYPE` ignoring case and both
	 * the category and text filters are blank; the three fields must not be null.
	 */
	public boolean IsFavoutiveDefaultSearch() {
		if (selectedSearchLocationType.compareToIgnoreCase(Helper.DEFAULT_LOCATION_TYPE) == 0 && selectedSearchCategoryIds.trim().length() <= 0 && selectedSearchText.trim().length() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Snapshot of the current filters as a news favorite. Country and distance are not part of it.
	 */
	public FavoriteSearch getFavoriteSearch() {
		FavoriteSearch favorite = new FavoriteSearch();
		favorite.setFK_ITEM_CATEGORY_ID(MyEnums.ItemCategoy.News.getValue());
		favorite.setLOCATION_TYPE(selectedSearchLocationType);
		favorite.setCATEGORY(selectedSearchCategoryIds);
		favorite.setTEXT(selectedSearchText);
		favorite.setLANGUAGE_CODE(selectedSearchLang);
		return favorite;
	}

	/**
	 * Shows the add-favorite bar only when the search differs from the default and the same
	 * favorite is not already in the local database.
	 */
	private void setUserFavorites() {

		if (!IsFavoutiveDefaultSearch()) {
			DBOperationUserFavoritesSearch userFavorite = new DBOperationUserFavoritesSearch(activity);
			if (userFavorite.existFavorite(getFavoriteSearch())) {
				layoutUserFavorites.setVisibility(View.GONE);
			} else {
				layoutUserFavorites.setVisibility(View.VISIBLE);
			}
		} else {
			layoutUserFavorites.setVisibility(View.GONE);
		}

	}

	/**
	 * On a finger-up, focus is read before and after normal dispatch. The keyboard stays up if
	 * focus did not move and the touch landed inside the focused view, or if focus moved to
	 * another `EditText`. Every other case hides it and clears focus.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			boolean ret = super.dispatchTouchEvent(ev);

			if (v != null) {
				View w = getCurrentFocus();
				int scrcoords[] = new int[2];
				if (w == null)
					w = v;
				if (w.equals(v)) {
					Rect rect = new Rect();

					v.getLocationInWindow(scrcoords);
					rect.set(scrcoords[0], scrcoords[1], scrcoords[0] + v.getWidth(), scrcoords[1] + v.getHeight());
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					if (rect.contains(x, y)) {
						return ret;
					}
				} else if (w instanceof EditText) {
					return ret;
				}
				// touch ended outside the focused view: hide the keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
				w.clearFocus();
			}

			return ret;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Shared entry point for every reload and page request. A page of 0 resets paging and shows
	 * the wait screen. The three connectivity branches are exclusive, so exactly one error is
	 * reported when the fetch cannot start.
	 */
	private void getLocalNews() {
		Util.startInternetBlink(this, internet);
		boolean isNetAvail = Util.isNetworkAvailable(this);
		boolean isInternetAvail = Util.isInternetAvailable();

		if (batchNumber == 0) {
			lastitemVisited = 0;
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}

		if (isNetAvail && isInternetAvail) {
			setLocation();
			// These logging values go to the task as `params`. `doInBackground` reads indexes 0 to
			// 13, and an empty array is reported as location disabled.
			String[] allParams = Helper.setLogParameters(activity, null);
			if (allParams.length < 1) {
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				closeWait();
			} else {
				getLocalNews newsList = new getLocalNews();
				newsList.execute(allParams);
			}
		} else if (!isInternetAvail) {
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			closeWait();
		} else if (!isNetAvail) {
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			closeWait();
		}
	}

	/**
	 * Passes the current filters and coordinates to the search screen under request code 200;
	 * `locationInfo` must already be set. The result returns under different keys, such as
	 * `LocatioType`, read in `onActivityResult`.
	 */
	private void showSearchActivity() {
		Bundle bundle = new Bundle();
		getResources().getStringArray(R.array.news_category_index);

		bundle.putString("locationType", selectedSearchLocationType);
		bundle.putString("country", selectedSearchCountry);
		bundle.putString("searchCategory", selectedSearchCategoryIds);
		bundle.putString("searchLang", selectedSearchLang);
		bundle.putString("searchDistance", selectedSearchDistance);
		bundle.putString("searchText", selectedSearchText);
		bundle.putDouble("latitude", locationInfo.getLatitude());
		bundle.putDouble("longitude", locationInfo.getLongitude());

		Intent intent = new Intent(this, SearchNewsActivity.class);
		intent.putExtra("search_info", bundle);
		startActivityForResult(intent, 200);
		Util.animPage(activity);

	}

	/**
	 * Only OK and cancelled results are handled. Code 50 comes from the map, 170 from add-news,
	 * 200 from search, 105 from login and 190 from the inbox. Reloads set `batchNumber` to 0 first
	 * so the list is replaced rather than appended.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == 50) {
				Bundle extras = data.getExtras();
				Bundle mapBundle = (Bundle) extras.get("post_location");

				// The picked point is stored in the session, so the `setLocation` call inside
				// `getLocalNews()` reuses it instead of the device location.
				locationFinder = new LocationFinder(this, mapBundle.getDouble("Key_Latitude"), mapBundle.getDouble("Key_Longitude"));
				locationInfo = locationFinder.getLocationInfo();

				appSession.clearMySearchLocationInfo();
				locationInfo.copyTo(appSession.getMySearchLocationInfo());

				batchNumber = 0;
				getLocalNews();
			} else if (requestCode == 140) {
				batchNumber = 0;
				getLocalNews();
			} else if (requestCode == 150) {
				batchNumber = 0;
				getLocalNews();
			} else if (requestCode == 170) {
				Util.setAppLanguage(activity, this.localeLang);
				batchNumber = 0;
				getLocalNews();
				Util.showMessageDialog(activity, getResources().getString(R.string.addNews), String.format(getResources().getString(R.string.post_news_success), ""), MessageFragment.IconType.Blue);
			} else if (requestCode == 200) {
				batchNumber = 0;

				// Reads the search screen's result keys as they are spelled, `LocatioType`
				// included.
				selectedSearchLocationType = data.getExtras().getString("LocatioType");
				selectedSearchCountry = data.getExtras().getString("Country");
				selectedSearchCategoryIds = data.getExtras().getString("Category");
				selectedSearchLang = data.getExtras().getString("Lang");
				selectedSearchText = data.getExtras().getString("searchText");
				selectedSearchDistance = data.getExtras().getString("Distance");

				locationFinder = new LocationFinder(activity, data.getExtras().getDouble("Latitude"), data.getExtras().getDouble("Longitude"));
				locationInfo = locationFinder.getLocationInfo();
				getLocalNews();
				setUserFavorites();

			} else if (requestCode == 120) {
				Util.showMessageDialog(activity, "", getResources().getString(R.string.comment_added), MessageFragment.IconType.Blue);
			} else if (requestCode == 125) {
				Util.showMessageDialog(activity, "", getResources().getString(R.string.report_sent), MessageFragment.IconType.Blue);
			} else if (requestCode == 105) {
				Helper.goToParentLogin(activity, "" + MyEnums.ItemCategoy.News.getValue());
			}
			else if(requestCode==190){
				setInboxPendingCount();
			}
	

		} else if (resultCode == RESULT_CANCELED) {
			// Every cancelled result reapplies the startup language. For add-news, an `ERROR`
			// extra is reported unless it is blank or equals "cancel".
			Util.setAppLanguage(activity, localeLang);
			// addNews
			if (requestCode == 170) {

				if (data != null && data.getExtras() != null) {
					if (data.getExtras().getString("ERROR") != null) {
						if (data.getExtras().getString("ERROR").trim().length() > 0) {
							if (data.getExtras().getString("ERROR").trim().compareTo("cancel") != 0)
								ErrorFactory.fetchError(activity, data.getExtras().getString("ERROR"));
						}
					}
				}
			}
			else if(requestCode==190){
				setInboxPendingCount();
			}
		}
		// Hides the keyboard after any returned result.
		Helper.hideInputService(activity);
	}

	/**
	 * Reverses the wait state that `getLocalNews()` shows for a first page.
	 */
	private void closeWait() {
		mainContentLayout.setVisibility(View.VISIBLE);
		waitLayout.setVisibility(View.GONE);
	}

	@Override
	public void ItemctionDialogCallBack() {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Util.hideSoftKeyboard(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Any restored state triggers `Util.restartApplication` rather than rebuilding this screen.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Util.restartApplication(this);
	}

	@Override
	public void PopupDialogCallBack() {

	}

	/**
	 * Posting requires a login: the login action type is recorded as Post and the login screen
	 * opens (105). Otherwise add-news opens under 170.
	 */
	@Override
	public void addPostMenuCallBack() {
		if (!appSession.isLoggedIn()) {
			appSession.setLoginActionType(MyEnums.loginStarter.Post.getValue());

			goToLogin();
		} else {
			Intent newIntent1 = new Intent(this, AddNewsActivity.class);
			startActivityForResult(newIntent1, 170);
			Util.animPage(activity);
		}
	}

	@Override
	public void searchMenuCallBack() {
		showSearchActivity();
	}

	/**
	 * Order matters: page 0 and default filters must be set before the fetch reads them, and the
	 * favorite bar is updated afterwards.
	 */
	@Override
	public void resetMenuCallBack() {
		batchNumber = 0;
		resetSearchValues();
		getLocalNews();
		setUserFavorites();
	}

	/**
	 * Dropping the saved location makes the fetch's `setLocation` use the device's current
	 * position.
	 */
	@Override
	public void localMenuCallBack() {
		batchNumber = 0;
		resetLocation();
		getLocalNews();
	}

	@Override
	public void exploreMenuCallBack() {
		explore();
	}

	/**
	 * Opens the map at the current location with saved-search use enabled. A point picked there
	 * returns under request code 50.
	 */
	private void explore() {
		Intent intent = new Intent(this, MapActivity.class);
		Bundle locationBundle = new Bundle();
		locationBundle.putDouble("Key_Latitude", locationInfo.getLatitude());
		locationBundle.putDouble("Key_Longitude", locationInfo.getLongitude());
		locationBundle.putString("Key_Address", locationInfo.getAddress());
		locationBundle.putBoolean("key_use_saved_search", true);
		intent.putExtra("location", locationBundle);

		startActivityForResult(intent, 50);
		Util.animPage(activity);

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
	 * Changing the sort starts over from the first page.
	 */
	@Override
	public void sortByDistanceCallBack() {
		sortBy = MyEnums.SortType.Distance.getValue();
		batchNumber = 0;
		getLocalNews();
	}

	@Override
	public void sortByDateCallBack() {
		sortBy = MyEnums.SortType.Date.getValue();
		batchNumber = 0;
		getLocalNews();
	}

	@Override
	public void sortByCountCallBack() {

	}

	/**
	 * Called back from the add-favorite dialog to hide the bar.
	 */
	@Override
	public void hideFavoriteButton() {
		layoutUserFavorites.setVisibility(View.GONE);

	}

	/**
	 * `onPreExecute` runs on the UI thread and captures the scroll position, the requested page
	 * and the location. `doInBackground` performs the SOAP call and parses items. `onPostExecute`
	 * either replaces the list or appends a page, then queues thumbnails and updates the popup and
	 * inbox badge.
	 */
	private class getLocalNews extends AsyncTask<String, Integer, List<News>> {
		LocationInfo localInfo;
		int currentPosition = 0;
		/**
		 * Filled from the response's `HasPopup` and `PendingInboxCount`, then read in
		 * `onPostExecute`.
		 */
		String hasPopup = "0";
		int pendingInboxCount = 0;
		int requestBatch = 0;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<News> result) {
			// Drops a late page whose query was reset meanwhile. For example, page 2 is requested,
			// the sort is changed so `batchNumber` becomes 0, and when page 2 arrives with
			// `requestBatch` 2 it is ignored.
			if (requestBatch != 0 && batchNumber == 0) {
				return;
			}
			try {
				if (result != null) {
					if (result.size() > 0) {
						// For a later page, the offset is read from `AllNews` before anything is
						// appended. With 20 earlier items, result index 3 is recorded as position
						// 23.
						int originalSize = 0;
						if (batchNumber != 0) {
							originalSize = AllNews.size();
						}
						if (batchNumber != 0 && list.getAdapter() != null) {
							for (int i = 0; i < result.size(); i++) {
								adapter.getNews().add(result.get(i));
							}
							adapter.notifyDataSetChanged();
						} else {
							drawableMap = new HashMap<Integer, byte[]>();
							AllNews = result;
							adapter = new CustomNewsList(NewsActivity.this, AllNews, drawableMap);
							list.setAdapter(adapter);
						}
						// Restores the first visible position captured in `onPreExecute`, so
						// appending does not jump the list.
						if (batchNumber != 0) {
							list.setSelection(currentPosition);
						}
						// queue non-paid items whose thumbnails still need loading
						for (int i = 0; i < result.size(); i++) {
							// Items of the three paid types are never queued. Other items are
							// queued only when the server reports images but sent no thumbnail.
							if (Integer.parseInt(result.get(i).getPaidPost().getPaidType()) != MyEnums.PaidType.Paid_Banner.getValue()) {
								if (Integer.parseInt(result.get(i).getPaidPost().getPaidType()) != MyEnums.PaidType.Paid_Banner_Locally.getValue()) {
									if (Integer.parseInt(result.get(i).getPaidPost().getPaidType()) != MyEnums.PaidType.Paid_Locally.getValue()) {
										if (result.get(i).getImageCount() > 0 && result.get(i).getImages() == null) {
											result.get(i).setListPosition(originalSize + i);
											fetched.add(result.get(i));
										}
									}
								}
							}
						}
					} else {
						// An empty first page clears the list, while an empty later page leaves
						// the shown items in place.
						if (batchNumber == 0) {
							list.setAdapter(null);
						}
					}

					boolean isNetAvail = Util.isNetworkAvailable(activity);
					boolean isInternetAvail = Util.isInternetAvailable();
					RelativeLayout layoutInboxPendingCount = (RelativeLayout) findViewById(R.id.layoutInboxPendingCount);
					if (isNetAvail && isInternetAvail) {
						// A `HasPopup` value of 1 fetches the news popup, and the inbox badge
						// takes the count from this response instead of a separate call.
						if (Integer.parseInt(hasPopup) == 1) {
							Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
							getPopup.execute(Helper.setLogParameters(activity, new String[] { "" + MyEnums.ItemCategoy.News.getValue(), "" }));
						}

						TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
						InboxItem.setPendingInbox(layoutInboxPendingCount, txtInboxPendingCount, pendingInboxCount);
					} else {
						layoutInboxPendingCount.setVisibility(RelativeLayout.GONE);
					}
				} else {
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
				}
				// The no-records text replaces the list whenever no adapter is set or it is empty.
				if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
					txtNoRecord.setVisibility(TextView.VISIBLE);
					list.setVisibility(ListView.GONE);
				} else {
					txtNoRecord.setVisibility(TextView.GONE);
					list.setVisibility(ListView.VISIBLE);
				}
			} catch (Exception ex) {
			}
			// Runs even after an exception above, so the wait layout never stays up.
			closeWait();
			Helper.hideInputService(activity);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; the values saved here let `onPostExecute`
			// detect stale pages and restore scrolling.
			currentPosition = list.getFirstVisiblePosition();
			requestBatch = batchNumber;

			localInfo = locationInfo;
			txtAddress.setText(locationInfo.getAddressSingleLine());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Returns an empty list when no location was captured. Filters and `batchNumber` are read
		 * from the activity's fields at request time.
		 */
		@Override
		protected List<News> doInBackground(String... params) {
			List<News> items = new ArrayList<News>();
			if (localInfo != null) {
				SoapCall call = new SoapCall("getLocalNewsByParam", Helper.URL_NEWS, activity.getBaseContext());
				SoapObject request = call.GetSoapObject();
				// The hash covers an empty value, the user guid and the last server timestamp,
				// keyed with the session key. A stale timestamp produces ZALREREN_ERROR_HASH.
				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] { "", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));
				request.addProperty("pGuid", appSession.getUser_2().getGuid());
				request.addProperty("pCountryCode", localInfo.getCountryCode());
				request.addProperty("pProvince", localInfo.getProvince());
				request.addProperty("pCity", localInfo.getCity());
				request.addProperty("pSubLocality", localInfo.getSubLocality());
				request.addProperty("pFeatureName", localInfo.getFeatureName());
				request.addProperty("pPremises", localInfo.getPremises());
				request.addProperty("pSubAdminArea", localInfo.getSubAdminArea());
				request.addProperty("pThoroughfare", localInfo.getThoroughfare());
				request.addProperty("pSubThoroughfare", localInfo.getSubThoroughfare());
				request.addProperty("pPostalCode", localInfo.getZipCode());
				request.addProperty("pLat", "" + localInfo.getLatitude());
				request.addProperty("pLng", "" + localInfo.getLongitude());

				request.addProperty("pFilterLocationType", selectedSearchLocationType);
				// A blank country filter falls back to the current location's country code.
				request.addProperty("pFilterCountryCode", selectedSearchCountry.trim().length() == 0 ? locationInfo.getCountryCode() : selectedSearchCountry.trim());
				request.addProperty("pFilterCategoryIds", selectedSearchCategoryIds);
				request.addProperty("pFilterText", selectedSearchText);
				request.addProperty("pSortBy", sortBy);
				request.addProperty("pBatchNum", batchNumber);

				// Paired by position: the name at index 0 matches the value at index 0, here
				// `PARAM_WITH_IMAGES` = "0".
				SoapArray myParamArray = new SoapArray();
				SoapArray myParamValArray = new SoapArray();
				myParamArray.add("PARAM_WITH_IMAGES");
				myParamValArray.add("0");

				PropertyInfo propParamVal = new PropertyInfo();
				propParamVal.setName("pParamValue");
				propParamVal.setValue(myParamValArray);
				propParamVal.setType(myParamValArray.getClass());
				request.addProperty(propParamVal);

				PropertyInfo propParam = new PropertyInfo();
				propParam.setName("pParamName");
				propParam.setValue(myParamArray);
				propParam.setType(myParamArray.getClass());
				request.addProperty(propParam);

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
				request.addProperty("pLang", selectedSearchLang);

				Log.e("----selectedSearchLocationType", selectedSearchLocationType);
				// The stored distance is divided by 1000 and formatted in US style, so the default
				// "10000" is sent as 10.
				request.addProperty("pFilterDistance", Helper.USDoubleFormat(Double.parseDouble(selectedSearchDistance) / 1000));

				SoapCall.SoapResponse result = call.InvokeMethod(request);

				// A failed call is logged to the local error table only when the network was up. A
				// hash error carries the server's timestamp, which is saved so the next request's
				// `pHash` uses it.
				if (result.response == null) {
					if (result.isNetworkAvailable) {
						DBOperationAppError dbError = new DBOperationAppError(activity);
						String betch = "NewsActivity - getLocalNews[doInBackground]";
						dbError.addError(betch, result.error, params[11], params[12]);
					}

					if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
						String timeStamp = Helper.getTimeStampFromError(result.error);
						appSession.setHashTimeStamp(timeStamp);
						Log.e("Time Stamp [Error - getLocalNews]", timeStamp);
					}
				} else {
					// A successful response refreshes the timestamp for the next hash and carries
					// the popup flag and pending inbox count.
					if (result.response instanceof SoapObject) {

						SoapObject soapResult = (SoapObject) result.response;
						String timeStamp = soapResult.getPropertyAsString("TimeStamp");
						appSession.setHashTimeStamp(timeStamp);
						Log.e("Time Stamp [getLocalNews]", timeStamp);

						hasPopup = soapResult.getPropertyAsString("HasPopup");
						pendingInboxCount = Integer.parseInt(soapResult.getPropertyAsString("PendingInboxCount"));
						SoapObject soapItemsResult = (SoapObject) soapResult.getProperty("itemsList");
						for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
							SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);

							// Each item parses inside its own try, so a malformed entry is skipped
							// without losing the rest.
							try {
								News item = new News();
								item.setID(Integer.parseInt(pii.getPropertyAsString("ID")));
								item.setSubject(pii.getPropertyAsString("Subject"));
								item.setOwner_ID(Integer.parseInt(pii.getPropertyAsString("OwnerID")));
								byte[][] images = null;
								// A thumbnail is decoded only when the property holds a primitive
								// value. Otherwise images stay null, which makes `onPostExecute`
								// queue the item for loading.
								if (pii.getProperty("THUMBNAILToBase64String") instanceof SoapPrimitive) {
									images = new byte[][] { Base64.decode(pii.getPropertyAsString("THUMBNAILToBase64String"), Base64.NO_WRAP) };
								}
								item.setImages(images);
								item.setImageCount(Integer.parseInt(pii.getPropertyAsString("ImagesCount")));
								item.setVideo(pii.getPropertyAsString("Video"));
								item.setWHBody(pii.getPropertyAsString("WHBody"));
								item.getNewslocation().setLatitude(Double.parseDouble(pii.getPropertyAsString("Latitude")));
								item.getNewslocation().setLongitude(Double.parseDouble(pii.getPropertyAsString("Longitude")));
								// Distance is the haversine value between the item's coordinates
								// and the location captured for this request.
								item.getNewslocation().setDistance(Util.haversine(Double.parseDouble(pii.getPropertyAsString("Latitude")), Double.parseDouble(pii.getPropertyAsString("Longitude")), localInfo.getLatitude(), localInfo.getLongitude()));
								item.setNewsDate(Util.formatDate(activity, pii.getPropertyAsString("NewsDateTime")));
								item.setNickname(pii.getPropertyAsString("OwnerNickname"));
								item.setSharedParam(pii.getPropertyAsString("SharedParam"));

								item.getPaidPost().setPaidId(pii.getPropertyAsString("PaidId"));
								item.getPaidPost().setPaidType(pii.getPropertyAsString("PaidType"));
								item.getPaidPost().setPaidRefId(pii.getPropertyAsString("PaidRefId"));
								item.getPaidPost().setPaidItemCategoryId(pii.getPropertyAsString("PaidItemCategoryId"));
								item.getPaidPost().setPaidBannerUrl(pii.getPropertyAsString("PaidBannerUrl"));
								item.getPaidPost().setPaidBannerImage(pii.getPropertyAsString("PaidBannerImage"));
								item.getPaidPost().setPaidBannerImageExist(pii.getPropertyAsString("PaidBannerImageExist"));

								items.add(item);
							} catch (Exception ex) {
							}
						}
					}

				}
			}
			return items;
		}
	}
}
