/*
 * Shows the session user's own posts in a paged list loaded from a SOAP service, with filtering,
 * an action menu and result dialogs after a post is added. getMyPosts checks connectivity, gathers
 * location log parameters and starts an AsyncGetMyPosts task. The task sends the current filters
 * and batchNumber, then either replaces the list (batch 0) or appends to the existing adapter's
 * items. The scroll listener increments batchNumber to fetch the next page. The search menu, the
 * reset menu and activity results change the shared filter fields, reset batchNumber and
 * lastitemVisited to 0, and reload.
 */
package com.zalreren.localevents.myposts;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Housing;
import com.zalreren.localevents.classes.Jobs;
import com.zalreren.localevents.classes.MyPostItem;
import com.zalreren.localevents.controls.ActionMenuFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.layout.swipe.Attributes;
import com.zalreren.localevents.layout.swipe.SwipeLayout;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Of the popup and action-menu callbacks implemented here, only searchMenuCallBack and
 * resetMenuCallBack have bodies.
 */
public class MyPostsActivity extends Activity implements PopupFragment.IPopup, ActionMenuFragment.IActionMenu {

	MyApplication appSession;
	Activity activity = this;
	/**
	 * The three filter fields are sent unchanged to the server on every request; "", "0" and "0"
	 * are the defaults that resetMenuCallBack restores.
	 */
	String selected_text_search = "";
	String selected_item_category = "0";
	String selected_status = "0";
	ListView list;

	Hashtable sizes;
	/**
	 * Remembers the lastItem value that last triggered paging, so repeated onScroll calls at the
	 * same position do not request the same batch twice.
	 */
	int lastitemVisited = 0;
	/**
	 * Page index sent as pBatchNum; 0 means the result replaces the list, anything higher means it
	 * is appended.
	 */
	int batchNumber = 0;
	/**
	 * Captured when the activity object is built, and reapplied in onActivityResult after a child
	 * activity returns.
	 */
	String localeLang = Locale.getDefault().getLanguage();
	TextView txtNoRecord;
	RelativeLayout layoutPosts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_posts);
		appSession = ((MyApplication) this.getApplication());
		// Font sizes are looked up by FontSizes.names keys and cast to Integer in setFontSize.
		sizes = appSession.getFontSizes();
		// read the app language setting from database
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
				activity.getApplicationContext());

		// Applies the language saved in the local settings table.
		Util.checkAppLanguage(this,
				nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

		list = (ListView) findViewById(R.id.lsPosts);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Example: firstVisibleItem 10 and visibleItemCount 6 give lastItem 16, and with
				// totalItemCount 20 the test 16 == 20 - 4 holds and the next batch is requested.
				int lastItem = firstVisibleItem + visibleItemCount;
				// The test is an equality, so paging fires only when the last visible row lands
				// exactly four rows before the end.
				if ((lastItem == totalItemCount - 4)
						&& (lastitemVisited != lastItem)
						&& list.getAdapter().getCount() >= Helper._LIST_SIZE_MORE_SCROLL) {
					// Set before the request, so later scroll events at the same lastItem are
					// ignored until the list grows.
					lastitemVisited = lastItem;
					batchNumber = batchNumber + 1;

					getMyPosts();
				}

			}
		});
		txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
		layoutPosts = (RelativeLayout) findViewById(R.id.layoutPosts);

		final RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				Util.animPage(activity);
			}
		});

		final RelativeLayout layoutCircleActionMenu = (RelativeLayout) findViewById(R.id.layoutCircleActionMenu);
		layoutCircleActionMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Any dialog already shown under the same tag is removed before a new one is
				// shown, so only one action menu is open at a time.
				FragmentTransaction ft = activity.getFragmentManager()
						.beginTransaction();
				Fragment prev = activity.getFragmentManager()
						.findFragmentByTag("actionMenuDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				// Adding the transaction to the back stack lets the back key pop it and dismiss
				// the dialog.
				ft.addToBackStack(null);
				DialogFragment mainMenuFragment = ActionMenuFragment
						.newInstance();
				Bundle bundle = new Bundle();
				// The MyPosts category id is passed as a string so the menu knows which screen
				// opened it.
				bundle.putString("itemCategoryID",MyEnums.ItemCategoy.MyPosts.getValue()+"");
				mainMenuFragment.setArguments(bundle);
				mainMenuFragment.show(ft, "actionMenuDialog");

			}

		});

		// First load uses the default filters and batch 0.
		getMyPosts();

		setFontSize();
	}

	private void setFontSize() {

		TextView txtMyPostsHeader = (TextView) findViewById(R.id.txtMyPostsHeader);
		TextView txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);

		txtMyPostsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(Integer) sizes.get(FontSizes.names.page_header));
		txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(Integer) sizes.get(FontSizes.names.text_larger));

		TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView) findViewById(R.id.txtWait);
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes
				.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(Integer) sizes.get(FontSizes.names.text_xxlarger));

	}

	public void getMyPosts() {

		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();

		// When both checks fail, the no-internet code is reported, because it is tested first.
		if ((!isNetAvail) || (!isInternetAvail)) {
			if (!isInternetAvail) {
				ErrorFactory.fetchError(activity,
						Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET
								.toString());
			} else if (!isNetAvail) {
				ErrorFactory.fetchError(activity,
						Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
								.toString());

			}
		} else {

			// doInBackground reads indices 0 to 13 of this array, so their order must match what
			// Helper.setLogParameters returns.
			String[] allParams = Helper.setLogParameters(activity, null);

			if (allParams.length < 1)
				ErrorFactory.fetchError(activity,
						Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
								.toString());
			else {
				AsyncGetMyPosts myPosts = new AsyncGetMyPosts();
				myPosts.execute(allParams);

			}

		}
	}

	/**
	 * A new task is created for each getMyPosts call; doInBackground runs off the UI thread, and
	 * the pre/post hooks run on it.
	 */
	private class AsyncGetMyPosts extends
			AsyncTask<String, Integer, List<MyPostItem>> {

		/**
		 * These views are looked up when the task is constructed, which happens on the UI thread
		 * inside getMyPosts.
		 */
		RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
		RelativeLayout waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
		/**
		 * Records the first visible row before loading, so the scroll position survives the
		 * adapter being replaced.
		 */
		int currentPosition = 0;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<MyPostItem> result) {

			mainContentLayout.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.GONE);

			// An empty result for a later batch leaves the current adapter and rows untouched.
			if (result.size() > 0) {
				
				CustomMyPostAdapter adapter = null;
				List<MyPostItem> AllPosts=new ArrayList<MyPostItem>();
				
				// When appending, a fresh adapter is built from the old items followed by the new
				// ones; for example, 20 shown plus 20 fetched gives 40 rows.
				if( (batchNumber!=0) && (list.getAdapter() != null)){
					
					adapter = (CustomMyPostAdapter) list.getAdapter();
					List<MyPostItem> prevPosts=adapter.getMyPosts();
					for(int i=0;i<prevPosts.size();i++)
						AllPosts.add(prevPosts.get(i));
					
					for(int i=0;i<result.size();i++)
						AllPosts.add(result.get(i));
					
					
				}
				else
					AllPosts=result;
				
				adapter = new CustomMyPostAdapter(activity, AllPosts);
				list.setAdapter(adapter);
				adapter.setMode(Attributes.Mode.Single);

				// setAdapter returns the list to the top, so for appended batches the row saved in
				// onPreExecute is selected again.
				if (batchNumber != 0)
					list.setSelection(currentPosition);
				
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						((SwipeLayout) list.getChildAt(position - list.getFirstVisiblePosition()))
						.open(true);
						
					}
				});

			} else if (batchNumber == 0) {
				list.setAdapter(null);
				txtNoRecord.setVisibility(View.VISIBLE);
				layoutPosts.setVisibility(View.GONE);
			}

			// A final check on both paths decides between the no-record text and the posts layout
			// from the adapter's actual count.
			if ((list.getAdapter() == null || list.getAdapter().getCount() == 0)) {
				txtNoRecord.setVisibility(View.VISIBLE);
				layoutPosts.setVisibility(View.GONE);
			} else {
				txtNoRecord.setVisibility(View.GONE);
				layoutPosts.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			// Saved before the content is hidden, while the list still reports its scroll
			// position.
			currentPosition = list.getFirstVisiblePosition();
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<MyPostItem> doInBackground(String... params) {

			// Stays empty on any failure, so onPostExecute treats a failed call the same as no
			// records.
			List<MyPostItem> items = new ArrayList<MyPostItem>();
			final String METHOD_NAME = "getMyPosts";
			SoapCall soapCall = new SoapCall(METHOD_NAME,Helper.URL_MY_POSTS,activity.getBaseContext());
			
			// pHash is an HMAC-MD5 keyed with the session key over a message built from the user
			// guid and the stored hash timestamp, so it depends on the timestamp saved by the
			// previous response.
			SoapObject request = soapCall.GetSoapObject();

			// pass values to soap object
			request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			// Together with the three filter properties, this selects which page of which filtered
			// set the server returns.
			request.addProperty("pBatchNum", batchNumber);
			request.addProperty("pFilterSearchText",
					selected_text_search);
			request.addProperty("pFilterItemCategoryId",
					selected_item_category);
			request.addProperty("pFilterStatus", selected_status);

			// Location log values come positionally from Helper.setLogParameters; index 11 and 12
			// are latitude and longitude, which are also written with any stored error.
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

			SoapCall.SoapResponse result = soapCall.InvokeMethod(request);
			SoapObject soapResult = null;
			String timeStamp = "";
			
			// With no response, the error is saved to the local database only if the network was
			// reachable. If the error text contains the hash error code, the server timestamp it
			// carries is stored so that the next pHash uses it.
			if(result.response==null)
				{
				if(result.isNetworkAvailable){
					// save error to db
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError(
							"MyPostsActivity - AsyncGetMyPosts[doInBackground]",
							result.error,
							params[11],
							params[12]);}
				
				if (result.error.trim().indexOf(
						Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetMyPosts]", timeStamp);
				}
				}
			else
				if (result.response instanceof SoapObject) {
					soapResult = (SoapObject) result.response;
				
				
				// get timestamp
				timeStamp = soapResult
						.getPropertyAsString("TimeStamp");
				// Every successful response refreshes the hash timestamp used to sign the next
				// request.
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [AsyncGetMyPosts]", timeStamp);

				SoapObject soapItemsResult = (SoapObject) soapResult
						.getProperty("itemsList");

				// Each child of itemsList is one post row.
				for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {

					SoapObject pii = (SoapObject) soapItemsResult
							.getProperty(i);

					// Each row is parsed in its own try block, so a row missing a property is
					// skipped while the others are kept.
					try {
						MyPostItem item = new MyPostItem();
						item.setID(pii
								.getPropertyAsString("ID"));
						item.setItemCategoryId(pii
								.getPropertyAsString("FK_ITEM_CATEGORY_ID"));
						item.setIsActive(pii.getPropertyAsString("IS_ACTIVE"));
						item.setBody(pii.getPropertyAsString("WHBODY"));
						// Both dates pass through Util.formatGregorianDate before reaching the
						// item.
						item.setDate(Util.formatGregorianDate(activity,
								pii.getPropertyAsString("DATE")));
						item.setEndDate(Util.formatGregorianDate(activity,
								pii.getPropertyAsString("END_DATE")));
						item.setImage(pii.getPropertyAsString("IMAGE"));

						items.add(item);

					} catch (Exception e) {
					}
				}
			}

			return items;

		};

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both OK and cancel results reapply the language captured in localeLang.
		if (resultCode == RESULT_OK) {
			// change language
			Util.setAppLanguage(activity, localeLang);

		   // Request 200 comes from SearchMyPostsActivity; the filters come back under
		   // selectedCategory, selectedStatus and searchText, which differ from the keys used to
		   // send them.
		   if (requestCode == 200) {

				selected_item_category = data.getExtras().getString(
						"selectedCategory");
				selected_status = data.getExtras().getString(
						"selectedStatus");
				selected_text_search = data.getExtras().getString(
						"searchText");
				Log.e("Status", selected_status);
				lastitemVisited = 0;

				batchNumber = 0;
				getMyPosts();

			} else if (requestCode == 170) {
				// Any category not matched below falls to the promotion branch.
				int itemCategory = data.getExtras().getInt(
						"key_item_category_id");

				// The housing and job messages show today plus the category's post duration; the
				// ads and promotion messages show the dates returned in the extras.
				if (itemCategory == MyEnums.ItemCategoy.Housing.getValue()) {
					Util.showMessageDialog(
							activity,
							getResources().getString(R.string.addHousing),
							(String.format(
									getResources().getString(
											R.string.post_housing_success),
									"<font color='"+Helper.BLUE_COLOR+"'><b>"
											+ Util.getGregorinFormattedDateFromToday(Housing._POST_DURATION) + "</b></font>")),
							MessageFragment.IconType.Blue);
				} else if (itemCategory == MyEnums.ItemCategoy.Ads.getValue()) {

					String START_DISPLAY_DATE = data.getExtras().getString(
							"START_DISPLAY_DATE");
					String END_DISPLAY_DATE = data.getExtras().getString(
							"END_DISPLAY_DATE");

					Util.showMessageDialog(
							activity,
							getResources().getString(R.string.addAds),
							(String.format(
									getResources().getString(
											R.string.post_ads_success),
									"<font color='"+Helper.BLUE_COLOR+"'><b>"+START_DISPLAY_DATE +"</b></font>",
									"<font color='"+Helper.BLUE_COLOR+"'><b>"+END_DISPLAY_DATE+"</b></font>")),
							MessageFragment.IconType.Blue);
				} else if (itemCategory == MyEnums.ItemCategoy.Job.getValue()) {

					Util.showMessageDialog(
							activity,
							getResources().getString(R.string.addJob),
							(String.format(
									getResources().getString(
											R.string.post_job_success),
									"<font color='"+Helper.BLUE_COLOR+"'><b>"
											+ Util.getGregorinFormattedDateFromToday(Jobs._POST_DURATION)+ "</b></font>")),
							MessageFragment.IconType.Blue);
								} else if (itemCategory == MyEnums.ItemCategoy.Events.getValue()) {

									// The event end date is parsed and re-rendered in the device
									// locale before it is shown.
									String END_DISPLAY_DATE = data.getExtras().getString(
											"END_DISPLAY_DATE");

									Util.showMessageDialog(
											activity,
											getResources().getString(R.string.addEvent),
											(String.format(
													getResources().getString(
															R.string.post_event_success),
													"<font color='"+Helper.BLUE_COLOR+"'><b>"
															+ Util.getLocalDate(appSession,Util.getGregorinDateFromString(END_DISPLAY_DATE),Locale.getDefault()) + "</b></font>")),
											MessageFragment.IconType.Blue);
								
				} else // promotion
				{

					String START_DISPLAY_DATE = data.getExtras().getString(
							"START_DISPLAY_DATE");
					String END_DISPLAY_DATE = data.getExtras().getString(
							"END_DISPLAY_DATE");

					Util.showMessageDialog(
							activity,
							getResources().getString(R.string.addPromotion),
							(String.format(
									getResources()
											.getString(
													R.string.post_promotion_success),
													"<font color='"+Helper.BLUE_COLOR+"'><b>"+START_DISPLAY_DATE+"</b></font>" ,
													"<font color='"+Helper.BLUE_COLOR+"'><b>"+END_DISPLAY_DATE+"</b></font>")),
							MessageFragment.IconType.Blue);

				}

				// Reloads from the first batch so the newly added post appears in the list.
				batchNumber = 0;
				lastitemVisited = 0;
				getMyPosts();
			}

		} else if (resultCode == RESULT_CANCELED) {

			// change language
			Util.setAppLanguage(activity, localeLang);

			// A cancelled request 170 shows the ERROR extra only when it is non-blank and not
			// "cancel".
			if ((requestCode == 170) && (data != null)) {
				String error = data.getExtras().getString("ERROR");

				if ((error!= null) &&  (error.trim().length() > 0)
						&& (error.trim().compareTo("cancel") != 0)) {
					ErrorFactory.fetchError(activity, data.getExtras().getString(
							"ERROR"));
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Hides the soft keyboard that a child screen may have left open.
		Util.hideSoftKeyboard(this);
	}

	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// state is intentionally not saved; a restore restarts the application
	}

	/**
	 * Any restore restarts the application, because onSaveInstanceState keeps no state to rebuild
	 * this screen from.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// restart the application
		Util.restartApplication(this);
	}
	
	
	@Override
	public void PopupDialogCallBack() {
		
	}

	@Override
	public void addPostMenuCallBack() {
		
	}

	@Override
	public void searchMenuCallBack() {

		// The current filters travel to the search screen inside a nested bundle under
		// "search_info".
		Bundle bundle = new Bundle();
		bundle.putString("searchText", selected_text_search);
		bundle.putString("searchItemCategory", selected_item_category);
		bundle.putString("searchStatus", selected_status);

		Intent intent = new Intent(this, SearchMyPostsActivity.class);
		intent.putExtra("search_info", bundle);
		// Request code 200 routes the result to the filter branch of onActivityResult.
		startActivityForResult(intent, 200);
		Util.animPage(activity);

	}

	@Override
	public void resetMenuCallBack() {
		// Paging and all filters return to their defaults before reloading, the same state as the
		// first load in onCreate.
		batchNumber = 0;
		lastitemVisited = 0;
		
		selected_item_category = "0";
		selected_text_search = "";
		selected_status = "0";

		 getMyPosts();
		
	}

	@Override
	public void localMenuCallBack() {
		
	}

	@Override
	public void nearbyMenuCallBack() {
		
	}

	@Override
	public void exploreMenuCallBack() {
		
	}

	@Override
	public void todayMenuCallBack() {	
	}

	@Override
	public void deleteAllMenuCallBack() {
	
		
	}

	
}
