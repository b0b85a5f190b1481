/*
 * Settings screen that lets the user choose which of ten content pages the app shows, each drawn
 * as a row made of a switch, an icon and a label. onCreate looks up the views and resets every row
 * to off and gray. It then reads each page's visibility setting from the name-value store to turn
 * matching rows on and count them, and only after that attaches the switch listeners and applies
 * font sizes. Each listener writes "1" or "0" to the store at once, recolors its row and updates
 * the shared count of visible pages; it refuses to turn a page off unless more than one is
 * counted, and clears the saved opening page when that page is turned off. Closing returns a flag
 * telling the caller whether any switch was toggled.
 */
package com.zalreren.localevents.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

/**
 * Keeps ten parallel rows in step by hand: each page has one switch, one icon and one label field,
 * and every method below touches all three for every page.
 */
public class SetAppVisibleFeaturesActivity extends Activity {

    /**
     * One switch per page; the listener attached to each in setOnClickListener stores that page's
     * visibility setting as soon as it is toggled.
     */
    Switch radioInfo, radioBuySell, radioOfficialNews, radioNews, radioPromo, radioNearby, radioToday, radioJob, radioHousing, radioEvents;
    /**
     * Icons get a green drawable while their page is visible and a gray one while hidden; the
     * Events row reuses the today drawables, and the OfficialNews row uses the same news drawables
     * as the News row.
     */
    ImageView imgMenuOfficialNews, imgMenuNews, imgMenuPromo, imgMenuNearby, imgMenuToday, imgMenuJob, imgMenuHousing, imgMenuBuySell, imgMenuInfo, imgMenuEvents;
    /**
     * Labels are colored Green while their page is visible and Black while hidden, and all ten get
     * the text_larger size in setFontSize.
     */
    TextView txtMenuInfo, txtMenuBuySell, txtMenuHousing, txtMenuJob, txtMenuToday, txtMenuNearby, txtMenuPromo, txtMenuNews, txtMenuOfficialNews, txtMenuEvents;

    /**
     * Application object cast to MyApplication; it is used here only to fetch the font size table
     * in onCreate.
     */
    MyApplication appSession;
    /**
     * Name-value settings store; every switch change is written here immediately, so the stored
     * visibility is already updated before the screen closes.
     */
    DBOperationSettingNameValue db;
    /**
     * Kept so the anonymous click listener can call setResult and finish on the activity, since
     * this inside the listener refers to the listener object.
     */
    Activity activity;

    // number of pages switched on; the last one cannot be switched off
    int visiblePagesCounter = 0;

    /**
     * Set to true by every listener call, including one whose turn-off is refused, and sent back
     * to the caller under key_data_changed when the screen is closed.
     */
    boolean changed = false;

    /**
     * Raw table keyed by FontSizes names; values are cast to int in setFontSize, so every key used
     * there must be present and hold an Integer.
     */
    Hashtable sizes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, otherwise the lookups return
        // null and later calls on the fields throw.
        setContentView(R.layout.activity_set_visible_features);
        activity = this;
        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();
        // Opened before the language check, setVisiblePage and setOnClickListener, all of which
        // read settings through it.
        db = new DBOperationSettingNameValue(this);

        // Hands the stored language setting, looked up by its setting id, to Util.checkAppLanguage
        // together with this activity.
        Util.checkAppLanguage(this, db.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        // The ten switches, icons and labels must all exist in activity_set_visible_features;
        // deSelectCheckBox calls methods on every one of them and would throw on a missing ID.
        radioInfo = (Switch) findViewById(R.id.radioInfo);
        radioBuySell  = (Switch) findViewById(R.id.radioBuySell);
        radioOfficialNews  = (Switch) findViewById(R.id.radioOfficialNews);
        radioNews  = (Switch) findViewById(R.id.radioNews);
        radioPromo  = (Switch) findViewById(R.id.radioPromo);
        radioNearby = (Switch) findViewById(R.id.radioNearby);
        radioToday = (Switch) findViewById(R.id.radioToday);
        radioJob  = (Switch) findViewById(R.id.radioJob);
        radioHousing  = (Switch) findViewById(R.id.radioHousing);
        radioEvents  = (Switch) findViewById(R.id.radioEvents);

        imgMenuOfficialNews = (ImageView) findViewById(R.id.imgMenuOfficialNews);
        imgMenuNews = (ImageView) findViewById(R.id.imgMenuNews);
        imgMenuPromo= (ImageView) findViewById(R.id.imgMenuPromo);
        imgMenuNearby= (ImageView) findViewById(R.id.imgMenuNearby);
        imgMenuToday= (ImageView) findViewById(R.id.imgMenuToday);
        imgMenuJob= (ImageView) findViewById(R.id.imgMenuJob);
        imgMenuHousing= (ImageView) findViewById(R.id.imgMenuHousing);
        imgMenuBuySell= (ImageView) findViewById(R.id.imgMenuBuySell);
        imgMenuInfo= (ImageView) findViewById(R.id.imgMenuInfo);
        imgMenuEvents= (ImageView) findViewById(R.id.imgMenuEvents);

        txtMenuInfo = (TextView) findViewById(R.id.txtMenuInfo);
        txtMenuBuySell = (TextView) findViewById(R.id.txtMenuBuySell);
        txtMenuHousing = (TextView) findViewById(R.id.txtMenuHousing);
        txtMenuJob = (TextView) findViewById(R.id.txtMenuJob);
        txtMenuToday = (TextView) findViewById(R.id.txtMenuToday);
        txtMenuNearby = (TextView) findViewById(R.id.txtMenuNearby);
        txtMenuPromo = (TextView) findViewById(R.id.txtMenuPromo);
        txtMenuNews = (TextView) findViewById(R.id.txtMenuNews);
        txtMenuOfficialNews = (TextView) findViewById(R.id.txtMenuOfficialNews);
        txtMenuEvents = (TextView) findViewById(R.id.txtMenuEvents);

        // Close control; the result is set in this handler.
        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the value of Activity.RESULT_OK; the caller can read key_data_changed to
                // decide whether to reload what it shows, since the new visibility is already in
                // the store.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("key_data_changed", changed);
                activity.setResult(-1,resultIntent);
                activity.finish();
                Util.animPage(activity);
            }
        });
        // Order matters: rows are reset and then set from stored values before any listener
        // exists, so the setChecked calls in deSelectCheckBox and setVisiblePage store nothing,
        // leave changed false and add to visiblePagesCounter only once per visible page. Attaching
        // listeners first would fire them for every switch turned on here, counting each page
        // twice.
        deSelectCheckBox();
        setVisiblePage();
        setOnClickListener();
        // Font sizes are applied last; this depends only on the views found above and the sizes
        // table.
        setFontSize();
    }

    /**
     * Attaches one listener per switch; all ten follow the same pattern and differ only in their
     * setting key, item category, drawables and views, while sharing changed and
     * visiblePagesCounter.
     */
    private void setOnClickListener() {
        // Read once when the listeners are attached, so every listener compares against the
        // opening page stored when the screen opened, even after one of them has deleted that
        // setting.
        final String openningPage = db.getValue(MyEnums.SettingNameId.AppOpenningPage.getValue()).toString();
        radioInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Marked before the branch, so a refused turn-off still reports a change to the
                // caller.
                changed = true;
                // Turning on stores "1" under the page's setting, shows the row green and adds one
                // to the count of visible pages.
                if(isChecked){
                    db.addNameValue(MyEnums.SettingNameId.VisibleInfo.getValue(),"1");
                    imgMenuInfo.setBackgroundResource(R.drawable.information_green);
                    txtMenuInfo.setTextColor(getResources().getColor(R.color.Green));
                    visiblePagesCounter++;
                }
                else{
                    // Turning off is allowed only while more than one page is counted. For
                    // example, with Info and Job on the count is 2, so turning Info off stores
                    // "0", grays it and leaves 1; turning Job off after that takes the else
                    // branch.
                    if(visiblePagesCounter>1) {
                        db.addNameValue(MyEnums.SettingNameId.VisibleInfo.getValue(), "0");
                        imgMenuInfo.setBackgroundResource(R.drawable.information_gray);
                        txtMenuInfo.setTextColor(getResources().getColor(R.color.Black));
                        visiblePagesCounter--;

                        // The category value is made a string by concatenating it with an empty
                        // string and compared, ignoring case, with the trimmed opening-page
                        // setting; for a category value of 4, a stored " 4 " matches, and the
                        // opening-page setting is removed so it no longer names a page that is now
                        // hidden.
                        if (openningPage.trim().compareToIgnoreCase("" + MyEnums.ItemCategoy.Info.getValue()) == 0) {
                            db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
                        }
                    }
                    else{
                        // Puts the switch back on, so the last counted page stays visible and its
                        // stored "1" remains.
                        radioInfo.setChecked(true);
                    }
                }
            }
        });
        // The buy/sell row is stored under VisibleAds and compared with the Ads category when
        // deciding whether to clear the opening page.
        radioBuySell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed = true;
                if(isChecked){
                    db.addNameValue(MyEnums.SettingNameId.VisibleAds.getValue(),"1");
                    imgMenuBuySell.setBackgroundResource(R.drawable.buy_sell_green);
                    txtMenuBuySell.setTextColor(getResources().getColor(R.color.Green));
                    visiblePagesCounter++;
                }
                else{
                    if(visiblePagesCounter>1) {
                        db.addNameValue(MyEnums.SettingNameId.VisibleAds.getValue(), "0");
                        imgMenuBuySell.setBackgroundResource(R.drawable.buy_sell_gray);
                        txtMenuBuySell.setTextColor(getResources().getColor(R.color.Black));
                        visiblePagesCounter--;

                        // Only the Ads category value clears the opening page from this row; other
                        // rows check their own categories.
                        if (openningPage.trim().compareToIgnoreCase("" + MyEnums.ItemCategoy.Ads.getValue()) == 0) {
                            db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
                        }
                    }
                    else{
                        radioBuySell.setChecked(true);
                    }
                }
            }
        });
        // The official news row is stored under VisibleRSSNews and checked against the RSSNews
        // category, yet it shares the news drawables with the plain News row.
        radioOfficialNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed = true;
                if(isChecked){
                    db.addNameValue(MyEnums.SettingNameId.VisibleRSSNews.getValue(),"1");
                    imgMenuOfficialNews.setBackgroundResource(R.drawable.news_green);
                    txtMenuOfficialNews.setTextColor(getResources().getColor(R.color.Green));
                    visiblePagesCounter++;
                }
                else{
                    if(visiblePagesCounter>1) {
                        db.addNameValue(MyEnums.SettingNameId.VisibleRSSNews.getValue(), "0");
                        imgMenuOfficialNews.setBackgroundResource(R.drawable.news_gray);
                        txtMenuOfficialNews.setTextColor(getResources().getColor(R.color.Black));
                        visiblePagesCounter--;

                        // Clearing the opening page here depends on the RSSNews category, not
                        // News, even though both rows look alike on screen.
                        if (openningPage.trim().compareToIgnoreCase("" + MyEnums.ItemCategoy.RSSNews.getValue()) == 0) {
                            db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
                        }
                    }
                    else{
                        radioOfficialNews.setChecked(true);
                    }
                }
            }
        });
        // The plain news row is stored under VisibleNews and checked against the News category;
        // its count change affects the same total that guards every other row.
        radioNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed = true;
                if(isChecked){
                    db.addNameValue(MyEnums.SettingNameId.VisibleNews.getValue(),"1");
                    imgMenuNews.setBackgroundResource(R.drawable.news_green);
                    txtMenuNews.setTextColor(getResources().getColor(R.color.Green));
                    visiblePagesCounter++;
                }
                else{
                    if(visiblePagesCounter>1) {
                        db.addNameValue(MyEnums.SettingNameId.VisibleNews.getValue(), "0");
                        imgMenuNews.setBackgroundResource(R.drawable.news_gray);
                        txtMenuNews.setTextColor(getResources().getColor(R.color.Black));
                        visiblePagesCounter--;

                        if (openningPage.trim().compareToIgnoreCase("" + MyEnums.ItemCategoy.News.getValue()) == 0) {
                            db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
                        }
                    }
                    else{
                        radioNews.setChecked(true);
                    }
                }
            }
        });
        // The promotion row is stored under VisiblePromotion and checked against the Promotion
        // category.
        radioPromo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed = true;
                if(isChecked){
                    db.addNameValue(MyEnums.SettingNameId.VisiblePromotion.getValue(),"1");
                    imgMenuPromo.setBackgroundResource(R.drawable.promotion_green);
                    txtMenuPromo.setTextColor(getResources().getColor(R.color.Green));
                    visiblePagesCounter++;
                }
                else{
                    if(visiblePagesCounter>1) {
                        db.addNameValue(MyEnums.SettingNameId.VisiblePromotion.getValue(), "0");
                        imgMenuPromo.setBackgroundResource(R.drawable.promotion_gray);
                        txtMenuPromo.setTextColor(getResources().getColor(R.color.Black));
                        visiblePagesCounter--;

                        if (openningPage.trim().compareToIgnoreCase("" + MyEnums.ItemCategoy.Promotion.getValue()) == 0) {
                            db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
                        }
                    }
                    else{
                        radioPromo.setChecked(true);
                    }
                }
            }
        });
        // The events row is stored under VisibleEvents and checked against the Events category,
        // but draws with the today drawables, so on screen its icon matches the Today row.
        radioEvents.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed = true;
                if(isChecked){
                    db.addNameValue(MyEnums.SettingNameId.VisibleEvents.getValue(),"1");
                    imgMenuEvents.setBackgroundResource(R.drawable.today_green);
                    txtMenuEvents.setTextColor(getResources().getColor(R.color.Green));
                    visiblePagesCounter++;
                }
                else{
                    if(visiblePagesCounter>1) {
                        db.addNameValue(MyEnums.SettingNameId.VisibleEvents.getValue(), "0");
                        imgMenuEvents.setBackgroundResource(R.drawable.today_gray);
                        txtMenuEvents.setTextColor(getResources().getColor(R.color.Black));
                        visiblePagesCounter--;

                        if (openningPage.trim().compareToIgnoreCase("" + MyEnums.ItemCategoy.Events.getValue()) == 0) {
                            db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
                        }
                    }
                    else{
                        radioEvents.setChecked(true);
                    }
                }
            }
        });
        // The nearby row is stored under VisibleNearby and checked against the Nearby category.
        radioNearby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed = true;
                if(isChecked){
                    db.addNameValue(MyEnums.SettingNameId.VisibleNearby.getValue(),"1");
                    imgMenuNearby.setBackgroundResource(R.drawable.nearby_green);
                    txtMenuNearby.setTextColor(getResources().getColor(R.color.Green));
                    visiblePagesCounter++;
                }
                else{
                    if(visiblePagesCounter>1) {
                        db.addNameValue(MyEnums.SettingNameId.VisibleNearby.getValue(), "0");
                        imgMenuNearby.setBackgroundResource(R.drawable.nearby_gray);
                        txtMenuNearby.setTextColor(getResources().getColor(R.color.Black));
                        visiblePagesCounter--;

                        if (openningPage.trim().compareToIgnoreCase("" + MyEnums.ItemCategoy.Nearby.getValue()) == 0) {
                            db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
                        }
                    }
                    else{
                        radioNearby.setChecked(true);
                    }
                }
            }
        });
        // The today row is stored under VisibleToday and checked against the Today category.
        radioToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed = true;
                if(isChecked){
                    db.addNameValue(MyEnums.SettingNameId.VisibleToday.getValue(),"1");
                    imgMenuToday.setBackgroundResource(R.drawable.today_green);
                    txtMenuToday.setTextColor(getResources().getColor(R.color.Green));
                    visiblePagesCounter++;
                }
                else{
                    if(visiblePagesCounter>1) {
                        db.addNameValue(MyEnums.SettingNameId.VisibleToday.getValue(), "0");
                        imgMenuToday.setBackgroundResource(R.drawable.today_gray);
                        txtMenuToday.setTextColor(getResources().getColor(R.color.Black));
                        visiblePagesCounter--;

                        if (openningPage.trim().compareToIgnoreCase("" + MyEnums.ItemCategoy.Today.getValue()) == 0) {
                            db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
                        }
                    }
                    else{
                        radioToday.setChecked(true);
                    }
                }
            }
        });
        // The job row is stored under VisibleJob and checked against the Job category.
        radioJob.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed = true;
                if(isChecked){
                    db.addNameValue(MyEnums.SettingNameId.VisibleJob.getValue(),"1");
                    imgMenuJob.setBackgroundResource(R.drawable.job_green);
                    txtMenuJob.setTextColor(getResources().getColor(R.color.Green));
                    visiblePagesCounter++;
                }
                else{
                    if(visiblePagesCounter>1) {
                        db.addNameValue(MyEnums.SettingNameId.VisibleJob.getValue(), "0");
                        imgMenuJob.setBackgroundResource(R.drawable.job_gray);
                        txtMenuJob.setTextColor(getResources().getColor(R.color.Black));
                        visiblePagesCounter--;

                        if (openningPage.trim().compareToIgnoreCase("" + MyEnums.ItemCategoy.Job.getValue()) == 0) {
                            db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
                        }
                    }
                    else{
                        radioJob.setChecked(true);
                    }
                }
            }
        });
        // The housing row is stored under VisibleHousing and checked against the Housing category;
        // it is the last listener attached, though the order of attachment has no effect on
        // behavior.
        radioHousing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed = true;
                if(isChecked){
                    db.addNameValue(MyEnums.SettingNameId.VisibleHousing.getValue(),"1");
                    imgMenuHousing.setBackgroundResource(R.drawable.housing_green);
                    txtMenuHousing.setTextColor(getResources().getColor(R.color.Green));
                    visiblePagesCounter++;
                }
                else{
                    if(visiblePagesCounter>1) {
                        db.addNameValue(MyEnums.SettingNameId.VisibleHousing.getValue(), "0");
                        imgMenuHousing.setBackgroundResource(R.drawable.housing_gray);
                        txtMenuHousing.setTextColor(getResources().getColor(R.color.Black));
                        visiblePagesCounter--;

                        if (openningPage.trim().compareToIgnoreCase("" + MyEnums.ItemCategoy.Housing.getValue()) == 0) {
                            db.deleteNameValue(MyEnums.SettingNameId.AppOpenningPage.getValue());
                        }
                    }
                    else{
                        radioHousing.setChecked(true);
                    }
                }
            }
        });
    }

    /**
     * Puts every row into its hidden look: switch off, gray icon, black label. It runs before the
     * listeners are attached, so it stores nothing, and it does not touch visiblePagesCounter,
     * which is still 0 here; setVisiblePage then turns on only the rows stored as visible.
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
        radioEvents.setChecked(false);

        imgMenuInfo.setBackgroundResource(R.drawable.information_gray);
        imgMenuBuySell.setBackgroundResource(R.drawable.buy_sell_gray);
        imgMenuHousing.setBackgroundResource(R.drawable.housing_gray);
        imgMenuJob.setBackgroundResource(R.drawable.job_gray);
        imgMenuToday.setBackgroundResource(R.drawable.today_gray);
        imgMenuNearby.setBackgroundResource(R.drawable.nearby_gray);
        imgMenuPromo.setBackgroundResource(R.drawable.promotion_gray);
        imgMenuNews.setBackgroundResource(R.drawable.news_gray);
        // The official news row uses news_gray, the same drawable as the News row.
        imgMenuOfficialNews.setBackgroundResource(R.drawable.news_gray);
        // The events row uses today_gray, the same drawable as the Today row.
        imgMenuEvents.setBackgroundResource(R.drawable.today_gray);

        // Black is the hidden label color that the listeners also restore on a turn-off.
        txtMenuInfo.setTextColor(getResources().getColor(R.color.Black));
        txtMenuBuySell.setTextColor(getResources().getColor(R.color.Black));
        txtMenuHousing.setTextColor(getResources().getColor(R.color.Black));
        txtMenuJob.setTextColor(getResources().getColor(R.color.Black));
        txtMenuToday.setTextColor(getResources().getColor(R.color.Black));
        txtMenuNearby.setTextColor(getResources().getColor(R.color.Black));
        txtMenuPromo.setTextColor(getResources().getColor(R.color.Black));
        txtMenuNews.setTextColor(getResources().getColor(R.color.Black));
        txtMenuOfficialNews.setTextColor(getResources().getColor(R.color.Black));
        txtMenuEvents.setTextColor(getResources().getColor(R.color.Black));
    }

    /**
     * Turns a row on only when its stored text equals "1", ignoring case; "0" or any other text
     * leaves the row as deSelectCheckBox left it. Each row turned on adds one to
     * visiblePagesCounter, so afterwards the counter equals the number of settings stored as "1";
     * for example, Info, Today and News stored as "1" give 3. When nothing is stored as "1" the
     * counter stays 0, all rows stay off, and the user can still turn pages on.
     */
    private void setVisiblePage() {
        // The switch is checked here without firing any listener, because setOnClickListener has
        // not run yet.
        if(db.getValue(MyEnums.SettingNameId.VisibleInfo.getValue()).toString().compareToIgnoreCase("1")==0) {
            imgMenuInfo.setBackgroundResource(R.drawable.information_green);
            txtMenuInfo.setTextColor(getResources().getColor(R.color.Green));
            radioInfo.setChecked(true);
            visiblePagesCounter++;
        }
        // VisibleAds drives the buy/sell row, matching the key its listener writes.
        if(db.getValue(MyEnums.SettingNameId.VisibleAds.getValue()).toString().compareToIgnoreCase("1")==0){
            imgMenuBuySell.setBackgroundResource(R.drawable.buy_sell_green);
            txtMenuBuySell.setTextColor(getResources().getColor(R.color.Green));
            radioBuySell.setChecked(true);
            visiblePagesCounter++;
        }
        if(db.getValue(MyEnums.SettingNameId.VisibleHousing.getValue()).toString().compareToIgnoreCase("1")==0){
            imgMenuHousing.setBackgroundResource(R.drawable.housing_green);
            txtMenuHousing.setTextColor(getResources().getColor(R.color.Green));
            radioHousing.setChecked(true);
            visiblePagesCounter++;
        }
        if(db.getValue(MyEnums.SettingNameId.VisibleJob.getValue()).toString().compareToIgnoreCase("1")==0){
            imgMenuJob.setBackgroundResource(R.drawable.job_green);
            txtMenuJob.setTextColor(getResources().getColor(R.color.Green));
            radioJob.setChecked(true);
            visiblePagesCounter++;
        }
        if(db.getValue(MyEnums.SettingNameId.VisibleToday.getValue()).toString().compareToIgnoreCase("1")==0){
            imgMenuToday.setBackgroundResource(R.drawable.today_green);
            txtMenuToday.setTextColor(getResources().getColor(R.color.Green));
            radioToday.setChecked(true);
            visiblePagesCounter++;
        }
        // Rows are checked in a different order from the listeners, which does not matter since
        // each row only reads its own setting.
        if(db.getValue(MyEnums.SettingNameId.VisibleNearby.getValue()).toString().compareToIgnoreCase("1")==0){
            imgMenuNearby.setBackgroundResource(R.drawable.nearby_green);
            txtMenuNearby.setTextColor(getResources().getColor(R.color.Green));
            radioNearby.setChecked(true);
            visiblePagesCounter++;
        }
        if(db.getValue(MyEnums.SettingNameId.VisiblePromotion.getValue()).toString().compareToIgnoreCase("1")==0){
            imgMenuPromo.setBackgroundResource(R.drawable.promotion_green);
            txtMenuPromo.setTextColor(getResources().getColor(R.color.Green));
            radioPromo.setChecked(true);
            visiblePagesCounter++;
        }
        // The events row turns green with today_green, the same icon the Today row uses.
        if(db.getValue(MyEnums.SettingNameId.VisibleEvents.getValue()).toString().compareToIgnoreCase("1")==0){
            imgMenuEvents.setBackgroundResource(R.drawable.today_green);
            txtMenuEvents.setTextColor(getResources().getColor(R.color.Green));
            radioEvents.setChecked(true);
            visiblePagesCounter++;
        }
        if(db.getValue(MyEnums.SettingNameId.VisibleNews.getValue()).toString().compareToIgnoreCase("1")==0){
            imgMenuNews.setBackgroundResource(R.drawable.news_green);
            txtMenuNews.setTextColor(getResources().getColor(R.color.Green));
            radioNews.setChecked(true);
            visiblePagesCounter++;
        }
        // VisibleRSSNews drives the official news row, which turns green with the same news
        // drawable as the News row.
        if(db.getValue(MyEnums.SettingNameId.VisibleRSSNews.getValue()).toString().compareToIgnoreCase("1")==0){
            imgMenuOfficialNews.setBackgroundResource(R.drawable.news_green);
            txtMenuOfficialNews.setTextColor(getResources().getColor(R.color.Green));
            radioOfficialNews.setChecked(true);
            visiblePagesCounter++;
        }


    }


    /**
     * Sets the header to the page_header size and all ten labels to text_larger, in
     * density-independent pixels. sizes.get returns Object, and the (int) cast unboxes it as an
     * Integer, so a missing key throws NullPointerException and a value of another type throws
     * ClassCastException.
     */
    private void setFontSize() {
        // The header is looked up here only, since no other method uses it.
        TextView txtFilterHeader = (TextView) findViewById(R.id.txtFilterHeader);

        txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.page_header));
        // Every row label uses the same text_larger entry, so changing that single size resizes
        // all ten labels together.
        txtMenuInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtMenuBuySell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtMenuHousing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtMenuJob.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtMenuToday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtMenuNearby.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtMenuPromo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtMenuNews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtMenuOfficialNews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtMenuEvents.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
    }
}
