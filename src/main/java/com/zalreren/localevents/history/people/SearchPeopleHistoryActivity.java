/*
 * Shows a filter screen for a people history search. It fills its buttons from the "search_info"
 * bundle of the launching intent, lets the user change each filter through ListActivity, and
 * returns the chosen values to the caller. Each picker starts ListActivity with request code 160
 * and a "list_info" bundle that names the list type and the current selection. onActivityResult
 * writes the picked label to the button and the picked value to the shared selected_* fields.
 * setLocationType shows or hides the country, distance and location rows to match
 * selected_location_type, and submitting sends the selected_* fields back with RESULT_OK.
 */
package com.zalreren.localevents.history.people;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class SearchPeopleHistoryActivity extends Activity {

	/**
	 * Reset icons, one per filter; setResetButtons looks them up and wires them.
	 */
	ImageView imgLocationTypeReset, imgDistanceReset, imgHistoryTypeReset,
			imgLanguageReset;
	TextView txtDistance;
	TextView txtLocation;
	TextView txtCountry;

	Button historyLocationType;
	Button historyType;
	Button historyDistance;
	Button historyLocation;
	Button historyCountry;
	Button historyLanguages;

	RelativeLayout layoutDistance, layoutLocation, layoutCountry;
	/**
	 * These hold the values sent back on submit, not the labels shown on the buttons.
	 * selected_lang_id starts at "-1" for no language and is only handed to the language picker.
	 * selected_lang_code is what submitSearch returns.
	 */
	String selected_history_type = "", selected_distance = "",
			selected_location_type = "", selected_country_code = "",
			selected_lang_id = "-1",
			selected_lang_code = "";
	/**
	 * Index into wishlist_type for the incoming history type, clamped to 0 when the value is not
	 * found.
	 */
	int historyType_pos = 0;

	RelativeLayout layoutCircleClose, layoutCircleSubmit;

	/**
	 * Supplies the address text and the fallback country for setLocationType; the location type
	 * reset replaces both.
	 */
	LocationFinder locationFinder;
	LocationInfo locationInfo;
	MyApplication appSession;
	/**
	 * Font size table keyed by FontSizes.names; setFontSize casts its values to Integer.
	 */
	Hashtable sizes;

	/**
	 * Used inside the anonymous listeners, where this would refer to the listener rather than the
	 * activity.
	 */
	Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_people_history);

		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();

		DBOperationSettingNameValue db_setting = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		// Applies the language stored in the settings table under the LocallyLanguage id.
		Util.checkAppLanguage(
				this,
				db_setting
						.getValue(MyEnums.SettingNameId.LocallyLanguage
								.getValue()));

		historyType = (Button) findViewById(R.id.ddlHistoryType);
		historyDistance = (Button) findViewById(R.id.ddlDistance);
		historyLocation = (Button) findViewById(R.id.txtSearchLocation);
		historyLocationType = (Button) findViewById(R.id.txtSearchLocationType);
		historyCountry = (Button) findViewById(R.id.ddlCountry);
		historyLanguages = (Button) findViewById(R.id.ddlLanguages);

		layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);

		txtDistance = (TextView) findViewById(R.id.txtDistance);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtCountry = (TextView) findViewById(R.id.txtCountry);

		layoutDistance = (RelativeLayout) findViewById(R.id.layoutDistance);
		layoutLocation = (RelativeLayout) findViewById(R.id.layoutLocation);
		layoutCountry = (RelativeLayout) findViewById(R.id.layoutCountry);

		// locationInfo must exist before the intent is read, because setLocationType reads its
		// address and country.
		locationFinder = new LocationFinder( this);
		locationInfo = locationFinder.getLocationInfo();

		// Wires every button and reset icon before the incoming filters are shown.
		setSearchItems();

		TextView txtDistance = (TextView) findViewById(R.id.txtDistance);

		Bundle intentInfo = getIntent().getExtras();
		// Without a search_info bundle the activity finishes. Execution still continues to the
		// keyboard and font-size calls below.
		if (intentInfo != null && (intentInfo.get("search_info")) != null) {

			selected_history_type = ((Bundle) intentInfo.get("search_info"))
					.getString("searchHistoryType");

			// Each *_index array holds values, and its parallel label array holds the display text
			// at the same position. For example, if the value matches wishlist_type_index[2], the
			// button shows wishlist_type[2].
			historyType_pos = Util.getIndexFromArray(getResources()
					.getStringArray(R.array.wishlist_type_index),
					selected_history_type);
			if (historyType_pos < 0) {
				historyType_pos = 0;
			}

			historyType.setText(getResources().getStringArray(
					R.array.wishlist_type)[historyType_pos]);

			// When no distance came in, the distance label and button are hidden, not filled.
			if (((Bundle) intentInfo.get("search_info")).getString(
					"searchDistance") != null) {
				selected_distance = ((Bundle) intentInfo.get("search_info"))
						.getString("searchDistance");

				int pos = Util.getIndexFromArray(getResources()
						.getStringArray(R.array.event_distance_index),
						selected_distance);
				historyDistance.setText(getResources().getStringArray(
						R.array.event_distance)[pos]);
			} else {
				txtDistance.setVisibility(View.GONE);
				historyDistance.setVisibility(View.GONE);
			}

			// The incoming language is a code, trimmed. An empty code keeps the select_language
			// prompt. A code is turned into its id through the same position in languages_code and
			// languages_index, and an unlisted code keeps the prompt with id "-1".
			if (((Bundle) intentInfo.get("search_info")).getString("searchLang")
					.trim().length() != 0) {
				selected_lang_code = ((Bundle) intentInfo.get("search_info"))
						.getString("searchLang").trim();
				int pos = Util.getIndexFromArray(
						getResources().getStringArray(R.array.languages_code),
						selected_lang_code);
				
				if (pos == -1)	historyLanguages.setText(getResources().getString(
						R.string.select_language));
				else {
					selected_lang_id = getResources().getStringArray(
							R.array.languages_index)[pos];
					historyLanguages.setText(getResources().getStringArray(
							R.array.languages)[pos]);
				}
			} else
			{
				historyLanguages.setText(getResources().getString(
						R.string.select_language));
			}

			selected_location_type = ((Bundle) intentInfo.get("search_info"))
					.getString("locationType");

			int pos = Util.getIndexFromArray(getResources().getStringArray(
					R.array.event_location_type_index), selected_location_type);
			historyLocationType.setText(getResources().getStringArray(
					R.array.event_location_type)[pos]);

			selected_country_code = ((Bundle) intentInfo.get("search_info"))
					.getString("country");

			// A blank country code leaves the country button text untouched here; setLocationType
			// may fill it in for type "3".
			if (selected_country_code.trim().length() > 0) {
				pos = Util.getIndexFromArray(getResources().getStringArray(
						R.array.countries_code), selected_country_code);
				historyCountry.setText(getResources().getStringArray(
						R.array.countries)[pos]);
			}

			// Runs after selected_country_code is set, so that case "3" can tell whether a country
			// was passed in.
			setLocationType();
		} else
			finish();

		Util.hideSoftKeyboard(this);

		setFontSize();
	}
	
	/**
	 * Sizes all filter labels and buttons in dip units. The header uses the page_header size and
	 * every other view uses the text size. Most views are looked up again here; txtLocation and
	 * historyLanguages use the fields.
	 */
	private void setFontSize() {
		TextView txtFilterHeader = (TextView)findViewById(R.id.txtFilterHeader);
		
		TextView txtLocationType = (TextView)findViewById(R.id.txtLocationType);
		Button txtSearchLocationType = (Button)findViewById(R.id.txtSearchLocationType);
		
		TextView txtCountry = (TextView)findViewById(R.id.txtCountry);
		Button ddlCountry = (Button)findViewById(R.id.ddlCountry);
		 
		Button txtSearchLocation = (Button)findViewById(R.id.txtSearchLocation);
		 
		TextView txtDistance = (TextView)findViewById(R.id.txtDistance);
		Button ddlDistance = (Button)findViewById(R.id.ddlDistance);
		 
		TextView txtCategory = (TextView)findViewById(R.id.txtCategory);
		Button ddlHistoryType = (Button)findViewById(R.id.ddlHistoryType);
		
		txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.page_header)));
		txtSearchLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text)));
		txtLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text)));
		txtCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text)));
		ddlCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text)));
		txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text)));
		txtSearchLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text)));
		txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text)));
		ddlDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text)));
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text)));
		ddlHistoryType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text)));
		historyLanguages.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text)));
	}


	/**
	 * function: set view item for every situation, radius button, combo country
	 * .... locationType - 1 => Radius_container - 2 => City_container - 3 =>
	 * Country_container - 4 => Anywhere_container
	 **/
	private void setLocationType() {

		// Any value other than "2", "3" or "4", including "1" and an empty string, takes the
		// default branch. That branch shows the distance and location rows and uses the full
		// single-line address.
		switch (selected_location_type) {
		case "2":
			historyLocation.setText(locationInfo.getHighLevelAddress());
			txtLocation.setText(getResources().getString(
					R.string.city_search_location));

			txtCountry.setVisibility(View.GONE);
			txtDistance.setVisibility(View.GONE);
			txtLocation.setVisibility(View.VISIBLE);

			layoutCountry.setVisibility(View.GONE);
			layoutDistance.setVisibility(View.GONE);
			layoutLocation.setVisibility(View.VISIBLE);

			break;
		case "3":
			// A country is taken from the device location only when none was selected, so a chosen
			// country survives switching back to type "3".
			if (selected_country_code.trim().length() == 0) {
				selected_country_code = locationInfo.getCountryCode();
				historyCountry.setText(locationInfo.getCountry());

			}
			txtCountry.setVisibility(View.VISIBLE);
			txtDistance.setVisibility(View.GONE);
			txtLocation.setVisibility(View.GONE);

			layoutCountry.setVisibility(View.VISIBLE);
			layoutDistance.setVisibility(View.GONE);
			layoutLocation.setVisibility(View.GONE);

			break;

		case "4":

			// Type "4" hides all three rows, so neither distance, location nor country applies.
			txtCountry.setVisibility(View.GONE);
			txtDistance.setVisibility(View.GONE);
			txtLocation.setVisibility(View.GONE);

			layoutCountry.setVisibility(View.GONE);
			layoutDistance.setVisibility(View.GONE);
			layoutLocation.setVisibility(View.GONE);

			break;
		default:
			historyLocation.setText(locationInfo.getAddressSingleLine());
			txtLocation.setText(getResources().getString(R.string.location));
			 
			txtCountry.setVisibility(View.GONE);
			txtDistance.setVisibility(View.VISIBLE);
			txtLocation.setVisibility(View.VISIBLE);

			layoutCountry.setVisibility(View.GONE);
			layoutDistance.setVisibility(View.VISIBLE);
			layoutLocation.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Every picker passes its list type and current selection, so ListActivity can mark the
	 * selected row. All pickers share request code 160, and onActivityResult tells them apart by
	 * the key_list_type that comes back.
	 */
	private void setSearchItems() {

		setResetButtons();

		historyLocationType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Bundle bundle = new Bundle();
				bundle.putString("key_list_type",
						MyEnums.ListTypes.LIST_LOCATION_TYPE.toString());
				bundle.putString("key_list_selected", selected_location_type);

				final Intent intent = new Intent(
						SearchPeopleHistoryActivity.this, ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
                Util.animPage(activity);
			}
		});

		historyType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectHistoryType();
			}

		});

		historyDistance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Bundle bundle = new Bundle();
				bundle.putString("key_list_type",
						MyEnums.ListTypes.LIST_DISTANCE.toString());
				bundle.putString("key_list_selected", selected_distance);

				final Intent intent = new Intent(
						SearchPeopleHistoryActivity.this, ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
                Util.animPage(activity);
			}
		});

		historyCountry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Bundle bundle = new Bundle();
				bundle.putString("key_list_type",
						MyEnums.ListTypes.LIST_COUNTRY.toString());
				bundle.putString("key_list_selected", selected_country_code);

				final Intent intent = new Intent(
						SearchPeopleHistoryActivity.this, ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
                Util.animPage(activity);
			}
		});

		historyLanguages.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Bundle bundle = new Bundle();
				bundle.putString("key_list_type",
						MyEnums.ListTypes.LIST_LANGUAGE.toString());
				// The language picker is given the id, not the code that is submitted.
				bundle.putString("key_list_selected", selected_lang_id);

				final Intent intent = new Intent(
						SearchPeopleHistoryActivity.this, ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
                Util.animPage(activity);
			}
		});

		layoutCircleClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling returns no extras, so the caller keeps its previous filters.
				setResult(RESULT_CANCELED);
				finish();
                Util.animPage(activity);
			}
		});

		layoutCircleSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSearch();
			}
		});
	}

	/**
	 * Returns values only, never labels. The language is returned as its code, and a field left
	 * unset is returned as whatever it currently holds.
	 */
	private void submitSearch() {
		Intent resultIntent = new Intent();

		// locationType for object EventLocationType
		resultIntent.putExtra("locationType", selected_location_type);

		// selected country
		resultIntent.putExtra("country", selected_country_code);

		// selected history type
		resultIntent.putExtra("selectedType", selected_history_type);

		resultIntent.putExtra("distance", selected_distance);

		resultIntent.putExtra("lang", selected_lang_code);

		// return action done
		setResult(RESULT_OK, resultIntent);
		// The page animation is applied after finish so it covers the transition back to the
		// caller.
		finish();
        Util.animPage(activity);
	}

	/**
	 * Opens the history type picker, reusing the same request code and bundle layout as the other
	 * pickers.
	 */
	private void selectHistoryType() {

		final Bundle bundle = new Bundle();
		bundle.putString("key_list_type",
				MyEnums.ListTypes.LIST_WISHLIST.toString());
		bundle.putString("key_list_selected", selected_history_type);

		final Intent intent = new Intent(SearchPeopleHistoryActivity.this,
				ListActivity.class);
		intent.putExtra("list_info", bundle);
		startActivityForResult(intent, 160);
        Util.animPage(activity);
	}

	/**
	 * Each reset icon puts one filter back to its default and updates its button text right away;
	 * none of them returns a result.
	 */
	private void setResetButtons() {

		imgLocationTypeReset = (ImageView) findViewById(R.id.imgLocationTypeReset);
		imgLocationTypeReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Location info is refreshed before the reset, so any later switch away from
				// "anywhere" uses the current position.
				locationFinder = new LocationFinder( activity);
				locationInfo = locationFinder.getLocationInfo();

				// reset to "anywhere"
				selected_location_type = "4";

				// The index of "4" in event_location_type_index selects the matching label for the
				// button.
				int pos = Util.getIndexFromArray(getResources()
						.getStringArray(R.array.event_location_type_index),
						selected_location_type);
				historyLocationType.setText(getResources().getStringArray(
						R.array.event_location_type)[pos]);

				// Hides the country, distance and location rows for the "anywhere" type.
				setLocationType();
			}
		});

		imgDistanceReset = (ImageView) findViewById(R.id.imgDistanceReset);
		imgDistanceReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Distance resets to entry 0 of both the value array and the label array.
				selected_distance = getResources().getStringArray(
						R.array.event_distance_index)[0];
				historyDistance.setText(getResources().getStringArray(
						R.array.event_distance)[0]);
			}

		});

		imgHistoryTypeReset = (ImageView) findViewById(R.id.imgHistoryTypeReset);
		imgHistoryTypeReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// History type resets to the first entry, the same index the onCreate clamp falls
				// back to.
				selected_history_type = getResources().getStringArray(
						R.array.wishlist_type_index)[0];

				historyType.setText(getResources().getStringArray(
						R.array.wishlist_type)[0]);
			}

		});

		imgLanguageReset = (ImageView) findViewById(R.id.imgLanguageReset);
		imgLanguageReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Matches the state of an empty incoming language: blank code, id "-1" and the
				// prompt text.
				selected_lang_code = "";
				selected_lang_id = "-1";
				historyLanguages.setText(getResources().getString(
						R.string.select_language));
			}
		});

	}

	/**
	 * On finger-up with a focused view, the event is dispatched first, and the focus is then
	 * compared before and after. If focus stayed on the same view and the touch landed inside its
	 * on-screen bounds, the keyboard stays open. It also stays if focus moved to another EditText.
	 * Otherwise the keyboard is hidden and focus cleared. Example: a view at screen (100,200)
	 * sized 300x50 spans y 200–250, so a touch at (150,260) falls outside and hides the keyboard.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			if (v != null) {

				boolean ret = super.dispatchTouchEvent(event);

				// When nothing holds focus after dispatch, the earlier view is used, so that case
				// goes through the same-view bounds check.
				View w = getCurrentFocus();
				if (w == null) {
					w = v;
				}

				if (w.equals(v)) {
					Rect outRect = new Rect();
					int[] coordinates = new int[2];
					v.getLocationOnScreen(coordinates);
					outRect.set(coordinates[0], coordinates[1], coordinates[0]
							+ v.getWidth(), coordinates[1] + v.getHeight());
					int xCoordinate = (int) event.getRawX();
					int yCoordinate = (int) event.getRawY();
					if (outRect.contains(xCoordinate, yCoordinate)) {
						return ret;
					}
				} else if (w instanceof EditText) {
					return ret;
				}

				// Hides the keyboard using the window token of the view that holds focus, then
				// drops that focus.
				InputMethodManager inputMethodManager = (InputMethodManager) this
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(w.getWindowToken(),
						0);
				w.clearFocus();

				return ret;
			}
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK, such as a cancelled picker, leaves every filter
		// unchanged.
		if (resultCode == RESULT_OK) {

			if (requestCode == 160) {

				String rType = data.getExtras().getString("key_list_type");
				
				
				// key_list_selected is "label, separator, value". With limit -1 trailing empty
				// strings are kept, so a blank value still yields str[1] as "".
				String str[] = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);

				if (rType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LOCATION_TYPE
						.toString()) == 0) {
					// str[1] is the stored value and str[0] the label shown on the button.
					selected_location_type = str[1];
					historyLocationType.setText(str[0]);

					int pos = Util.getIndexFromArray(
							getResources()
									.getStringArray(
											R.array.event_location_type_index),
							selected_location_type);
					

					// The rows are re-shown for the new type before any default distance is
					// applied.
					setLocationType();
					
					// Picking type "1" sets the distance to "10000", and type "2" sets it to the
					// last entry of event_distance_index. The distance button then shows the label
					// at the same position. Other types leave the distance as it was.
					if (selected_location_type
							.compareToIgnoreCase("1") == 0
							|| selected_location_type
									.compareToIgnoreCase("2") == 0) {
						String distanceIndex[] = getResources().getStringArray(
								R.array.event_distance_index);
						if (selected_location_type
								.compareToIgnoreCase("1") == 0)
							selected_distance = "10000";
						else
							selected_distance = distanceIndex[distanceIndex.length - 1];

						pos = Util.getIndexFromArray(distanceIndex,
								selected_distance);
						historyDistance.setText(getResources().getStringArray(
								R.array.event_distance)[pos]);
					}
					

				} else if (rType
						.compareToIgnoreCase(MyEnums.ListTypes.LIST_COUNTRY
								.toString()) == 0) {
					// Country, distance and history type each store the value and show the label,
					// with no further lookups.
					selected_country_code = str[1];
					historyCountry.setText(str[0]);
				} else if (rType
						.compareToIgnoreCase(MyEnums.ListTypes.LIST_DISTANCE
								.toString()) == 0) {
					selected_distance = str[1];
					historyDistance.setText(str[0]);
				} else if (rType
						.compareToIgnoreCase(MyEnums.ListTypes.LIST_WISHLIST
								.toString()) == 0) {
					selected_history_type = str[1];
					historyType.setText(str[0]);
				} else if (rType
						.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE
								.toString()) == 0) {
					// The picker returns the language id, but the search is submitted with the
					// language code. The id is mapped to a code by position, so languages_index
					// and languages_code must stay in the same order. The prompt row's blank id
					// clears the code.
					selected_lang_id = str[1];
					int pos = Util.getIndexFromArray(
							getResources().getStringArray(R.array.languages_index),
							selected_lang_id);
					selected_lang_code = pos < 0 ? "" : getResources().getStringArray(R.array.languages_code)[pos];
					historyLanguages.setText(str[0]);
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		// Hides the keyboard again whenever the screen comes back into view.
		super.onRestart();

		Util.hideSoftKeyboard(this);
	}

	/**
	 * Only a "destroyed" marker is written; the current filter selections are not stored in the
	 * bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {

		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		bundle.putInt("destroyed", 1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restored state is not used to rebuild the filters; the whole application is restarted
		// instead.
		Util.restartApplication(this);
	}
}
