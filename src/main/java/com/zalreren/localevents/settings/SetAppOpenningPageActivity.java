/*
 * Lets the user pick which content section the app opens on, and stores that choice as a
 * name-value setting through DBOperationSettingNameValue. onCreate applies the saved language and
 * binds eleven rows, each a checkbox, an icon and a label. It then highlights the stored choice
 * with setOpenningPage, attaches listeners and font sizes through setOnClickListener, and finally
 * hides rows whose visibility setting is not "1". The checkboxes act as one exclusive group: each
 * listener clears every row with deSelectCheckBox, then either saves and highlights its own
 * category or deletes the setting. The database helper and the font-size table are shared by every
 * method.
 */
package com.zalreren.localevents.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

/**
 * Settings screen that keeps no state of its own beyond bound views and two helpers, so each
 * onCreate rebuilds the screen from the stored settings.
 */
public class SetAppOpenningPageActivity extends Activity {

	/**
	 * One checkbox per section row; the listeners keep at most one of them checked, and none once
	 * the user unchecks the current choice.
	 */
	CheckBox radioNearby;
	CheckBox radioToday;
	CheckBox radioHousing;
	CheckBox radioBuySell;
	CheckBox radioInfo;
	CheckBox radioJob;
	CheckBox radioPromo;
	CheckBox radioNews;
	CheckBox radioOfficialNews;
	CheckBox radioEvents;
	CheckBox radioPeopleHistory;

	/**
	 * Row icons, switched between the _gray and _green drawables by deSelectCheckBox and
	 * setOpenningPage to mark the chosen row.
	 */
	ImageView imgMenuInfo;
	ImageView imgMenuBuySell;
	ImageView imgMenuJob;
	ImageView imgMenuNews;
	ImageView imgMenuOfficialNews;
	ImageView imgMenuEvents;
	ImageView imgMenuNearby;
	ImageView imgMenuToday;
	ImageView imgMenuHousing;
	ImageView imgMenuPromo;
	ImageView imgMenuPeopleHistory;

	/**
	 * Row labels; their colour follows the same Black and Green scheme as the icons, and their
	 * size comes from setFontSize.
	 */
	TextView txtMenuInfo;
	TextView txtMenuBuySell;
	TextView txtMenuHousing;
	TextView txtMenuJob;
	TextView txtMenuToday;
	TextView txtMenuNearby;
	TextView txtMenuPromo;
	TextView txtMenuNews;
	TextView txtMenuOfficialNews;
	TextView txtMenuPeopleHistory;
	TextView txtMenuEvents;

	/**
	 * Settings store read for the language, the opening page and row visibility, and written or
	 * cleared by the checkbox listeners.
	 */
	DBOperationSettingNameValue db;
	/**
	 * Kept so the anonymous close handler can pass this activity to Util.animPage.
	 */
	Activity activity;

	MyApplication appSession;
	/**
	 * Raw table keyed by FontSizes.names entries; setFontSize casts each value it reads to
	 * Integer.
	 */
	Hashtable sizes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_app_openning_page);

		activity = this;

		appSession = (MyApplication) getApplication();
		// The table is owned by the application and is only read here, never modified.
		sizes = appSession.getFontSizes();

		// Created before any getValue call, because the language, opening page and visibility
		// lookups below all go through it.
		db = new DBOperationSettingNameValue(this);

		// The stored language setting is handed to Util.checkAppLanguage before any row is
		// highlighted or sized.
		Util.checkAppLanguage(this, db.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

		// Every later method dereferences these fields without null checks, so each id must exist
		// in activity_set_app_openning_page.
		radioInfo = (CheckBox) this.findViewById(R.id.radioInfo);
		radioBuySell = (CheckBox) this.findViewById(R.id.radioBuySell);
		radioOfficialNews = (CheckBox) this.findViewById(R.id.radioOfficialNews);
		radioNews = (CheckBox) this.findViewById(R.id.radioNews);
		radioPromo = (CheckBox) this.findViewById(R.id.radioPromo);
		radioNearby = (CheckBox) this.findViewById(R.id.radioNearby);
		radioToday = (CheckBox) this.findViewById(R.id.radioToday);
		radioJob = (CheckBox) this.findViewById(R.id.radioJob);
		radioHousing = (CheckBox) this.findViewById(R.id.radioHousing);
		radioPeopleHistory = (CheckBox) this.findViewById(R.id.radioPeopleHistory);
		radioEvents = (CheckBox) this.findViewById(R.id.radioEvents);

		imgMenuOfficialNews = (ImageView) this.findViewById(R.id.imgMenuOfficialNews);
		imgMenuNews = (ImageView) this.findViewById(R.id.imgMenuNews);
		imgMenuPromo = (ImageView) this.findViewById(R.id.imgMenuPromo);
		imgMenuNearby = (ImageView) this.findViewById(R.id.imgMenuNearby);
		imgMenuToday = (ImageView) this.findViewById(R.id.imgMenuToday);
		imgMenuJob = (ImageView) this.findViewById(R.id.imgMenuJob);
		imgMenuHousing = (ImageView) this.findViewById(R.id.imgMenuHousing);
		imgMenuBuySell = (ImageView) this.findViewById(R.id.imgMenuBuySell);
		imgMenuInfo = (ImageView) this.findViewById(R.id.imgMenuInfo);
		imgMenuPeopleHistory = (ImageView) this.findViewById(R.id.imgMenuPeopleHistory);
		imgMenuEvents = (ImageView) this.findViewById(R.id.imgMenuEvents);

		txtMenuInfo = (TextView) this.findViewById(R.id.txtMenuInfo);
		txtMenuBuySell = (TextView) this.findViewById(R.id.txtMenuBuySell);
		txtMenuHousing = (TextView) this.findViewById(R.id.txtMenuHousing);
		txtMenuJob = (TextView) this.findViewById(R.id.txtMenuJob);
		txtMenuToday = (TextView) this.findViewById(R.id.txtMenuToday);
		txtMenuNearby = (TextView) this.findViewById(R.id.txtMenuNearby);
		txtMenuPromo = (TextView) this.findViewById(R.id.txtMenuPromo);
		txtMenuNews = (TextView) this.findViewById(R.id.txtMenuNews);
		txtMenuOfficialNews = (TextView) this.findViewById(R.id.txtMenuOfficialNews);
		txtMenuPeopleHistory = (TextView) this.findViewById(R.id.txtMenuPeopleHistory);
		txtMenuEvents = (TextView) this.findViewById(R.id.txtMenuEvents);

		RelativeLayout layoutCircleClose = (RelativeLayout) this.findViewById(R.id.layoutCircleClose);
		// Closing finishes the activity first and then runs Util.animPage on it.
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetAppOpenningPageActivity.this.finish();
				Util.animPage(activity);
			}
		});

		// Runs before any listener exists, so the setChecked(true) inside setOpenningPage fires no
		// listener. If it ran after setOnClickListener, the listener for the saved box would run
		// and rewrite the stored setting during startup.
		setOpenningPage(db.getValue(MyEnums.SettingNameId.AppOpenningPage.getValue()));

		// This call also applies the font sizes, because setFontSize is called at the end of
		// setOnClickListener.
		setOnClickListener();

		// Hiding only changes visibility, so a hidden row can still be the checked and highlighted
		// saved choice.
		setVisibleMenus();
	}

	/**
	 * Hides a row and its separator line with GONE unless that row's setting equals "1" ignoring
	 * case. Any other text, such as "0", hides the row, and GONE also removes its space from the
	 * layout. Ten of the eleven rows are tested here; the PeopleHistory row has no visibility
	 * setting and always stays shown.
	 */
	private void setVisibleMenus() {
		if (db.getValue(MyEnums.SettingNameId.VisibleInfo.getValue()).toString().compareToIgnoreCase("1") != 0) {
			RelativeLayout btnMenuInfo = (RelativeLayout) this.findViewById(R.id.btnMenuInfo);
			RelativeLayout lineMenuInfo = (RelativeLayout) this.findViewById(R.id.lineMenuInfo);
			btnMenuInfo.setVisibility(View.GONE);
			lineMenuInfo.setVisibility(View.GONE);
		}

		if (db.getValue(MyEnums.SettingNameId.VisibleNearby.getValue()).toString().compareToIgnoreCase("1") != 0) {
			RelativeLayout btnMenuNearby = (RelativeLayout) this.findViewById(R.id.btnMenuNearby);
			RelativeLayout lineMenuNearby = (RelativeLayout) this.findViewById(R.id.lineMenuNearby);
			btnMenuNearby.setVisibility(View.GONE);
			lineMenuNearby.setVisibility(View.GONE);
		}
		if (db.getValue(MyEnums.SettingNameId.VisibleToday.getValue()).toString().compareToIgnoreCase("1") != 0) {
			RelativeLayout btnMenuToday = (RelativeLayout) this.findViewById(R.id.btnMenuToday);
			RelativeLayout lineMenuToday = (RelativeLayout) this.findViewById(R.id.lineMenuToday);
			btnMenuToday.setVisibility(View.GONE);
			lineMenuToday.setVisibility(View.GONE);
		}

		if (db.getValue(MyEnums.SettingNameId.VisibleHousing.getValue()).toString().compareToIgnoreCase("1") != 0) {
			RelativeLayout btnMenuHousing = (RelativeLayout) this.findViewById(R.id.btnMenuHousing);
			RelativeLayout lineMenuHousing = (RelativeLayout) this.findViewById(R.id.lineMenuHousing);
			btnMenuHousing.setVisibility(View.GONE);
			lineMenuHousing.setVisibility(View.GONE);
		}

		if (db.getValue(MyEnums.SettingNameId.VisibleJob.getValue()).toString().compareToIgnoreCase("1") != 0) {
			RelativeLayout btnMenuJob = (RelativeLayout) this.findViewById(R.id.btnMenuJob);
			RelativeLayout lineMenuJob = (RelativeLayout) this.findViewById(R.id.lineMenuJob);
			btnMenuJob.setVisibility(View.GONE);
			lineMenuJob.setVisibility(View.GONE);
		}

		// The BuySell row is controlled by the VisibleAds setting, matching the Ads category its
		// checkbox stores.
		if (db.getValue(MyEnums.SettingNameId.VisibleAds.getValue()).toString().compareToIgnoreCase("1") != 0) {
			RelativeLayout btnMenuBuySell = (RelativeLayout) this.findViewById(R.id.btnMenuBuySell);
			RelativeLayout lineMenuBuySell = (RelativeLayout) this.findViewById(R.id.lineMenuBuySell);
			btnMenuBuySell.setVisibility(View.GONE);
			lineMenuBuySell.setVisibility(View.GONE);
		}

		// The Promo row is controlled by VisiblePromotion.
		if (db.getValue(MyEnums.SettingNameId.VisiblePromotion.getValue()).toString().compareToIgnoreCase("1") != 0) {
			RelativeLayout btnMenuPromo = (RelativeLayout) this.findViewById(R.id.btnMenuPromo);
			RelativeLayout lineMenuPromo = (RelativeLayout) this.findViewById(R.id.lineMenuPromo);
			btnMenuPromo.setVisibility(View.GONE);
			lineMenuPromo.setVisibility(View.GONE);
		}

		if (db.getValue(MyEnums.SettingNameId.VisibleEvents.getValue()).toString().compareToIgnoreCase("1") != 0) {
			RelativeLayout btnMenuEvents = (RelativeLayout) this.findViewById(R.id.btnMenuEvents);
			RelativeLayout lineMenuEvents = (RelativeLayout) this.findViewById(R.id.lineMenuEvents);
			btnMenuEvents.setVisibility(View.GONE);
			lineMenuEvents.setVisibility(View.GONE);
		}

		if (db.getValue(MyEnums.SettingNameId.VisibleNews.getValue()).toString().compareToIgnoreCase("1") != 0) {
			RelativeLayout btnMenuNews = (RelativeLayout) this.findViewById(R.id.btnMenuNews);
			RelativeLayout lineMenuNews = (RelativeLayout) this.findViewById(R.id.lineMenuNews);
			btnMenuNews.setVisibility(View.GONE);
			lineMenuNews.setVisibility(View.GONE);
		}

		// The OfficialNews row is controlled by VisibleRSSNews, matching the RSSNews category its
		// checkbox stores.
		if (db.getValue(MyEnums.SettingNameId.VisibleRSSNews.getValue()).toString().compareToIgnoreCase("1") != 0) {
			RelativeLayout btnMenuOfficialNews = (RelativeLayout) this.findViewById(R.id.btnMenuOfficialNews);
			RelativeLayout lineMenuOfficialNews = (RelativeLayout) this.findViewById(R.id.lineMenuOfficialNews);
			btnMenuOfficialNews.setVisibility(View.GONE);
			lineMenuOfficialNews.setVisibility(View.GONE);
		}

	}

	/**
	 * Attaches one listener per checkbox, and all of them follow the same pattern. On a check, a
	 * listener clears every row, saves its row's ItemCategoy value as decimal text under
	 * AppOpenningPage and re-highlights that row; on an uncheck it deletes the setting. Trace with
	 * Info saved and the user tapping News: the News listener runs deSelectCheckBox, whose
	 * setChecked(false) on Info fires the Info listener with false, and that listener deletes the
	 * setting. Control then returns, and the News listener adds the News value, so the store ends
	 * up holding only News.
	 */
	private void setOnClickListener() {
		radioInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Clearing first is what makes the group exclusive. It resets every check,
				// selection, icon and label colour, so setOpenningPage only has to paint one row.
				// It also unchecks this box, but CompoundButton does not re-enter a box's listener
				// while that listener is running.
				deSelectCheckBox();
				if (isChecked) {
					// Stored as text by appending "", so setOpenningPage can parse it back with
					// Integer.parseInt now and on the next launch.
					db.addNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue(), MyEnums.ItemCategoy.Info.getValue() + "");
					setOpenningPage(MyEnums.ItemCategoy.Info.getValue() + "");
					// Selected state is set again because deSelectCheckBox cleared it; it affects
					// drawable state only, not the checked state.
					radioInfo.setSelected(true);

				} else {
					// Removes the stored choice, so no row is highlighted until the user checks
					// one.
					db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
				}
			}
		});

		radioBuySell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				deSelectCheckBox();
				if (isChecked) {
					// The BuySell box stores the Ads category, which the Ads branch of
					// setOpenningPage matches.
					db.addNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue(), MyEnums.ItemCategoy.Ads.getValue() + "");
					setOpenningPage(MyEnums.ItemCategoy.Ads.getValue() + "");
					radioBuySell.setSelected(true);

				} else {
					db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
				}
			}
		});

		radioOfficialNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deSelectCheckBox();
				if (isChecked) {
					// The OfficialNews box stores the RSSNews category.
					db.addNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue(), MyEnums.ItemCategoy.RSSNews.getValue() + "");
					setOpenningPage(MyEnums.ItemCategoy.RSSNews.getValue() + "");
					radioOfficialNews.setSelected(true);

				} else {
					db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
				}
			}
		});

		radioNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deSelectCheckBox();
				if (isChecked) {
					db.addNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue(), MyEnums.ItemCategoy.News.getValue() + "");
					setOpenningPage(MyEnums.ItemCategoy.News.getValue() + "");
					radioNews.setSelected(true);

				} else {
					db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
				}
			}
		});

		radioPromo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deSelectCheckBox();
				if (isChecked) {
					// The Promo box stores the Promotion category.
					db.addNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue(), MyEnums.ItemCategoy.Promotion.getValue() + "");
					setOpenningPage(MyEnums.ItemCategoy.Promotion.getValue() + "");
					radioPromo.setSelected(true);

				} else {
					db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
				}
			}
		});

		radioEvents.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deSelectCheckBox();
				if (isChecked) {
					// The Events box stores its own Events category, although its icons are the
					// Today drawables.
					db.addNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue(), MyEnums.ItemCategoy.Events.getValue() + "");
					setOpenningPage(MyEnums.ItemCategoy.Events.getValue() + "");
					radioEvents.setSelected(true);

				} else {
					db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
				}
			}
		});

		radioNearby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deSelectCheckBox();
				if (isChecked) {
					db.addNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue(), MyEnums.ItemCategoy.Nearby.getValue() + "");
					setOpenningPage(MyEnums.ItemCategoy.Nearby.getValue() + "");
					radioNearby.setSelected(true);

				} else {
					db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
				}
			}
		});

		radioToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deSelectCheckBox();
				if (isChecked) {
					db.addNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue(), MyEnums.ItemCategoy.Today.getValue() + "");
					setOpenningPage(MyEnums.ItemCategoy.Today.getValue() + "");
					radioToday.setSelected(true);

				} else {
					db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
				}
			}
		});
		radioJob.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deSelectCheckBox();
				if (isChecked) {
					db.addNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue(), MyEnums.ItemCategoy.Job.getValue() + "");
					setOpenningPage(MyEnums.ItemCategoy.Job.getValue() + "");
					radioJob.setSelected(true);

				} else {
					db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
				}
			}
		});

		radioHousing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deSelectCheckBox();
				if (isChecked) {
					db.addNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue(), MyEnums.ItemCategoy.Housing.getValue() + "");
					setOpenningPage(MyEnums.ItemCategoy.Housing.getValue() + "");
					radioHousing.setSelected(true);

				} else {
					db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
				}
			}
		});

		radioPeopleHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deSelectCheckBox();
				if (isChecked) {
					db.addNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue(), MyEnums.ItemCategoy.PeopleHistory.getValue() + "");
					setOpenningPage(MyEnums.ItemCategoy.PeopleHistory.getValue() + "");
					radioPeopleHistory.setSelected(true);

				} else {
					db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
				}
			}
		});

		// Font sizing depends on this method being called once, after the label fields are bound,
		// because it is not called from anywhere else.
		setFontSize();
	}

	/**
	 * Sizes the header with page_header and every row label with text_larger, both in dip so they
	 * scale with screen density. Each value is cast to Integer and then unboxed for setTextSize,
	 * so a missing key yields null and throws at that point.
	 */
	private void setFontSize() {
		TextView txtFilterHeader = (TextView) this.findViewById(R.id.txtFilterHeader);
		txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));

		txtMenuInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuBuySell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuHousing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuJob.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuToday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuNearby.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuPromo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuNews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuOfficialNews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuPeopleHistory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuEvents.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));

	}

	/**
	 * Resets all eleven rows to the unselected look: unchecked, not selected, gray icon and Black
	 * label. Each setChecked(false) that changes a box fires that box's listener with false, and
	 * that listener deletes the saved setting. A caller that wants to keep a choice must therefore
	 * save it after this returns, as the listeners do.
	 */
	private void deSelectCheckBox() {
		radioInfo.setChecked(false);
		radioBuySell.setChecked(false);
		radioOfficialNews.setChecked(false);
		radioNews.setChecked(false);
		radioPromo.setChecked(false);
		radioNearby.setChecked(false);
		radioToday.setChecked(false);
		radioJob.setChecked(false);
		radioHousing.setChecked(false);
		radioPeopleHistory.setChecked(false);
		radioEvents.setChecked(false);

		radioInfo.setSelected(false);
		radioBuySell.setSelected(false);
		radioOfficialNews.setSelected(false);
		radioNews.setSelected(false);
		radioPromo.setSelected(false);
		radioNearby.setSelected(false);
		radioToday.setSelected(false);
		radioJob.setSelected(false);
		radioHousing.setSelected(false);
		radioPeopleHistory.setSelected(false);
		radioEvents.setSelected(false);

		// This step restores the icons that setOpenningPage may have turned green.
		imgMenuInfo.setBackgroundResource(R.drawable.information_gray);
		imgMenuBuySell.setBackgroundResource(R.drawable.buy_sell_gray);
		imgMenuHousing.setBackgroundResource(R.drawable.housing_gray);
		imgMenuJob.setBackgroundResource(R.drawable.job_gray);
		imgMenuToday.setBackgroundResource(R.drawable.today_gray);
		imgMenuNearby.setBackgroundResource(R.drawable.nearby_gray);
		imgMenuPromo.setBackgroundResource(R.drawable.promotion_gray);
		imgMenuNews.setBackgroundResource(R.drawable.news_gray);
		// OfficialNews shares the news icon with News, and Events shares the today icon with
		// Today, here and in setOpenningPage.
		imgMenuOfficialNews.setBackgroundResource(R.drawable.news_gray);
		imgMenuPeopleHistory.setBackgroundResource(R.drawable.history_gray);
		imgMenuEvents.setBackgroundResource(R.drawable.today_gray);

		// Labels return to Black, undoing the Green that setOpenningPage gives the chosen row.
		txtMenuInfo.setTextColor(getResources().getColor(R.color.Black));
		txtMenuBuySell.setTextColor(getResources().getColor(R.color.Black));
		txtMenuHousing.setTextColor(getResources().getColor(R.color.Black));
		txtMenuJob.setTextColor(getResources().getColor(R.color.Black));
		txtMenuToday.setTextColor(getResources().getColor(R.color.Black));
		txtMenuNearby.setTextColor(getResources().getColor(R.color.Black));
		txtMenuPromo.setTextColor(getResources().getColor(R.color.Black));
		txtMenuNews.setTextColor(getResources().getColor(R.color.Black));
		txtMenuOfficialNews.setTextColor(getResources().getColor(R.color.Black));
		txtMenuPeopleHistory.setTextColor(getResources().getColor(R.color.Black));
		txtMenuEvents.setTextColor(getResources().getColor(R.color.Black));
	}

	/**
	 * Paints one row as the opening page with a green icon, a Green label and a checked box. Other
	 * rows are left untouched, so they must already be in the cleared state. Blank input does
	 * nothing. Non-blank input is parsed without trimming, so it must be plain decimal digits, and
	 * a number that matches no category changes nothing. It is called from onCreate with the
	 * stored text and from the listeners with the value they just saved.
	 */
	private void setOpenningPage(String value) {
		if (value.trim().length() != 0) {
			// parseInt runs again for each branch until one matches. For example, a value equal to
			// Housing fails the Info and Ads comparisons and is painted by the third branch.
			if (Integer.parseInt(value) == MyEnums.ItemCategoy.Info.getValue()) {
				imgMenuInfo.setBackgroundResource(R.drawable.information_green);
				txtMenuInfo.setTextColor(getResources().getColor(R.color.Green));
				// From a listener, the box being checked here is the one whose listener is
				// running, so it is not fired again. From onCreate, no listener is attached yet.
				radioInfo.setChecked(true);
			}
			else if (Integer.parseInt(value) == MyEnums.ItemCategoy.Ads.getValue()) {
				imgMenuBuySell
						.setBackgroundResource(R.drawable.buy_sell_green);
				txtMenuBuySell.setTextColor(getResources().getColor(R.color.Green));
				radioBuySell.setChecked(true);
			}
			else if (Integer.parseInt(value) == MyEnums.ItemCategoy.Housing.getValue()) {
				imgMenuHousing.setBackgroundResource(R.drawable.housing_green);
				txtMenuHousing.setTextColor(getResources().getColor(R.color.Green));
				radioHousing.setChecked(true);
			}
			else if (Integer.parseInt(value) == MyEnums.ItemCategoy.Job.getValue()) {
				imgMenuJob
						.setBackgroundResource(R.drawable.job_green);
				txtMenuJob.setTextColor(getResources().getColor(R.color.Green));
				radioJob.setChecked(true);
			}
			else if (Integer.parseInt(value) == MyEnums.ItemCategoy.Today.getValue()) {
				imgMenuToday.setBackgroundResource(R.drawable.today_green);
				txtMenuToday.setTextColor(getResources().getColor(R.color.Green));
				radioToday.setChecked(true);
			}
			else if (Integer.parseInt(value) == MyEnums.ItemCategoy.Nearby.getValue()) {
				imgMenuNearby.setBackgroundResource(R.drawable.nearby_green);
				txtMenuNearby.setTextColor(getResources().getColor(R.color.Green));
				radioNearby.setChecked(true);
			}
			else if (Integer.parseInt(value) == MyEnums.ItemCategoy.Promotion.getValue()) {
				imgMenuPromo.setBackgroundResource(R.drawable.promotion_green);
				txtMenuPromo.setTextColor(getResources().getColor(R.color.Green));
				radioPromo.setChecked(true);
			}
			else if (Integer.parseInt(value) == MyEnums.ItemCategoy.Events.getValue()) {
				// Events reuses the Today green icon; only its label and position tell the two
				// rows apart.
				imgMenuEvents.setBackgroundResource(R.drawable.today_green);
				txtMenuEvents.setTextColor(getResources().getColor(R.color.Green));
				radioEvents.setChecked(true);
			}
			else if (Integer.parseInt(value) == MyEnums.ItemCategoy.News.getValue()) {
				imgMenuNews.setBackgroundResource(R.drawable.news_green);
				txtMenuNews.setTextColor(getResources().getColor(R.color.Green));
				radioNews.setChecked(true);
			}
			else if (Integer.parseInt(value) == MyEnums.ItemCategoy.RSSNews.getValue()) {
				// OfficialNews is the RSSNews category and shares the green news icon with News.
				imgMenuOfficialNews.setBackgroundResource(R.drawable.news_green);
				txtMenuOfficialNews.setTextColor(getResources().getColor(R.color.Green));
				radioOfficialNews.setChecked(true);
			}
			else if (Integer.parseInt(value) == MyEnums.ItemCategoy.PeopleHistory.getValue()) {
				// The PeopleHistory row is highlighted like the others, although setVisibleMenus
				// never hides it.
				imgMenuPeopleHistory.setBackgroundResource(R.drawable.history_green);
				txtMenuPeopleHistory.setTextColor(getResources().getColor(R.color.Green));
				radioPeopleHistory.setChecked(true);
			}
		}
	}

}
