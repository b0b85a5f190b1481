/*
 * Shows a full-screen dialog listing the user's saved favorite searches, grouped by item category,
 * and opens the matching category screen when a saved search is tapped. onCreateView loads all
 * favorites from the database and inserts a header record with ID 0 each time the category
 * changes. It then reorders the groups into a fixed category order through getOrderedList and
 * hands the result to CustomFavoriteList. Tapping a row with a positive ID starts the activity for
 * its category with that ID as an extra, then finishes the host activity and dismisses the dialog.
 * onStart and onActivityCreated stretch the window to the screen and set its animation style.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUserFavoritesSearch;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.AdvertisesActivity;
import com.zalreren.localevents.classes.FavoriteSearch;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.events.EventsActivity;
import com.zalreren.localevents.history.people.PeopleHistoryActivity;
import com.zalreren.localevents.housing.HousingActivity;
import com.zalreren.localevents.info.TodayInfoActivity;
import com.zalreren.localevents.jobs.JobsActivity;
import com.zalreren.localevents.layout.swipe.Attributes;
import com.zalreren.localevents.nearby.NearbyActivity;
import com.zalreren.localevents.news.NewsActivity;
import com.zalreren.localevents.news.rss.RssNewsActivity;
import com.zalreren.localevents.promotion.PromotionActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FavoritesFragment extends DialogFragment {
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null)
        {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Sets the window's animation style on its attributes once the dialog's window is
        // available.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        return fragment;
    }

    public FavoritesFragment() {
    }

    Activity activity;
    MyApplication appSession;
    /**
     * Font size table from MyApplication keyed by FontSizes.names; setFontSize reads it.
     */
    Hashtable sizes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        appSession = ((MyApplication)activity.getApplication());
        sizes = appSession.getFontSizes();

        //for set app language
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        // The stored LocallyLanguage setting is passed to Util.checkAppLanguage before the layout
        // below is inflated.
        Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.fragment_favorites_menu, container, false);

        RelativeLayout layoutCircleClose = (RelativeLayout) v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        DBOperationUserFavoritesSearch _dbSearch = new DBOperationUserFavoritesSearch(activity);
        List<FavoriteSearch> searchListItems = _dbSearch.getAllUserFavorites();
        // Category of the previous row; because it starts at 0, the first row always gets a header
        // unless its own category ID is 0.
        int tmpItemCategoryId =0;
        List<FavoriteSearch> tmplist = new ArrayList<FavoriteSearch>();
        for(int i=0;i<searchListItems.size();i++){
            // A header is added whenever the category differs from the previous row's, so rows
            // must arrive grouped by category to get one header per category. Example: rows Job a,
            // Job b, Ads c give H(Job), a, b, H(Ads), c, where H is a FavoriteSearch with ID 0 and
            // only its category set.
            if(tmpItemCategoryId!=searchListItems.get(i).getFK_ITEM_CATEGORY_ID()) {
                FavoriteSearch favorite = new FavoriteSearch();
                favorite.setID(0);
                favorite.setFK_ITEM_CATEGORY_ID(searchListItems.get(i).getFK_ITEM_CATEGORY_ID());
                tmplist.add(favorite);
                tmpItemCategoryId = searchListItems.get(i).getFK_ITEM_CATEGORY_ID();
            }
            tmplist.add(searchListItems.get(i));
        }

        // Each header stays ahead of its rows after regrouping, since a header shares its rows'
        // category and getOrderedList keeps order within a category.
        List<FavoriteSearch> list = getOrderedList(tmplist);

        TextView txtNoRecord = (TextView) v.findViewById(R.id.txtNoRecord);
        // With no favorites the list is empty and the no-record text is shown; the same TextView
        // is also handed to the adapter.
        if (list.size() == 0) {
            txtNoRecord.setVisibility(View.VISIBLE);
        }
        ListView favoritesList = (ListView) v.findViewById(R.id.favoritesList);

        CustomFavoriteList adapter = new CustomFavoriteList(activity, list, txtNoRecord);
        favoritesList.setAdapter(adapter);
        // Sets the adapter's swipe mode to Single, using the swipe layout's Attributes.
        adapter.setMode(Attributes.Mode.Single);
        favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txtID = (TextView) view.findViewById(R.id.txtID);
                TextView txtItemCategoryID = (TextView) view.findViewById(R.id.txtItemCategoryID);
                // Rows whose view has no txtID are ignored, and header rows carry ID 0. So only
                // saved searches with a positive ID launch a screen, and txtID's text must parse
                // as an integer.
                if (txtID != null) {
                    if (Integer.parseInt(txtID.getText().toString()) > 0) {
                    int itemCategory = Integer.parseInt(txtItemCategoryID.getText().toString());
                    Intent intent;
                    // Nine categories map to their own activities, and any other category value
                    // goes to TodayInfoActivity; Info and Today are not tested in this chain.
                    if (itemCategory == MyEnums.ItemCategoy.Ads.getValue())
                        intent = new Intent(activity, AdvertisesActivity.class);
                    else if (itemCategory == MyEnums.ItemCategoy.Housing.getValue())
                        intent = new Intent(activity, HousingActivity.class);
                    else if (itemCategory == MyEnums.ItemCategoy.Job.getValue())
                        intent = new Intent(activity, JobsActivity.class);
                    else if (itemCategory == MyEnums.ItemCategoy.News.getValue())
                        intent = new Intent(activity, NewsActivity.class);
                    else if (itemCategory == MyEnums.ItemCategoy.PeopleHistory.getValue())
                        intent = new Intent(activity, PeopleHistoryActivity.class);
                    else if (itemCategory == MyEnums.ItemCategoy.Nearby.getValue())
                        intent = new Intent(activity, NearbyActivity.class);
                    else if (itemCategory == MyEnums.ItemCategoy.Promotion.getValue())
                        intent = new Intent(activity, PromotionActivity.class);
                    else if (itemCategory == MyEnums.ItemCategoy.RSSNews.getValue())
                        intent = new Intent(activity, RssNewsActivity.class);
                    else if (itemCategory == MyEnums.ItemCategoy.Events.getValue())
                        intent = new Intent(activity, EventsActivity.class);
                    else {
                        intent = new Intent(activity, TodayInfoActivity.class);
                        }

                        // The favorite's ID is passed as a String extra under "favorite_info". The
                        // new screen is then animated in, the host activity is finished and this
                        // dialog is dismissed.
                        intent.putExtra("favorite_info", txtID.getText().toString());
                        startActivity(intent);
                        Util.animPage(activity);
                        activity.finish();
                        dismiss();
                    }
                }
            }
        });

        setFontSize(v);
        return v;
    }

    /**
     * Returns a new list with the input's records grouped in the fixed order Info, Nearby, Today,
     * Housing, Job, Ads, Promotion, News, RSSNews, PeopleHistory, Events, keeping input order
     * inside each group. Example: H(Ads), c, H(Info), d becomes H(Info), d, H(Ads), c. A record
     * whose category matches none of the eleven is dropped, headers included. Empty input gives an
     * empty list.
     */
    private List<FavoriteSearch> getOrderedList(List<FavoriteSearch> pNotOrderedlist)
    {
        List<FavoriteSearch> list = new ArrayList<FavoriteSearch>();

        List<FavoriteSearch> listInfo = new ArrayList<FavoriteSearch>();
        List<FavoriteSearch> listNearby = new ArrayList<FavoriteSearch>();
        List<FavoriteSearch> listToday = new ArrayList<FavoriteSearch>();
        List<FavoriteSearch> listHousing = new ArrayList<FavoriteSearch>();
        List<FavoriteSearch> listJob = new ArrayList<FavoriteSearch>();
        List<FavoriteSearch> listAds = new ArrayList<FavoriteSearch>();
        List<FavoriteSearch> listPromo = new ArrayList<FavoriteSearch>();
        List<FavoriteSearch> listNews = new ArrayList<FavoriteSearch>();
        List<FavoriteSearch> listRssNews = new ArrayList<FavoriteSearch>();
        List<FavoriteSearch> listPeopleHistory = new ArrayList<FavoriteSearch>();
        List<FavoriteSearch> listEvents = new ArrayList<FavoriteSearch>();

        // Each record goes into the first bucket whose category value equals its
        // FK_ITEM_CATEGORY_ID; there is one bucket per category.
        for(int i=0; i< pNotOrderedlist.size(); i++)
        {
            if(MyEnums.ItemCategoy.Info.getValue()==pNotOrderedlist.get(i).getFK_ITEM_CATEGORY_ID())
                listInfo.add(pNotOrderedlist.get(i));
            else if(MyEnums.ItemCategoy.Nearby.getValue()==pNotOrderedlist.get(i).getFK_ITEM_CATEGORY_ID())
                listNearby.add(pNotOrderedlist.get(i));
            else if(MyEnums.ItemCategoy.Today.getValue()==pNotOrderedlist.get(i).getFK_ITEM_CATEGORY_ID())
                listToday.add(pNotOrderedlist.get(i));
            else if(MyEnums.ItemCategoy.Housing.getValue()==pNotOrderedlist.get(i).getFK_ITEM_CATEGORY_ID())
                listHousing.add(pNotOrderedlist.get(i));
            else if(MyEnums.ItemCategoy.Job.getValue()==pNotOrderedlist.get(i).getFK_ITEM_CATEGORY_ID())
                listJob.add(pNotOrderedlist.get(i));
            else if(MyEnums.ItemCategoy.Ads.getValue()==pNotOrderedlist.get(i).getFK_ITEM_CATEGORY_ID())
                listAds.add(pNotOrderedlist.get(i));
            else if(MyEnums.ItemCategoy.Promotion.getValue()==pNotOrderedlist.get(i).getFK_ITEM_CATEGORY_ID())
                listPromo.add(pNotOrderedlist.get(i));
            else if(MyEnums.ItemCategoy.News.getValue()==pNotOrderedlist.get(i).getFK_ITEM_CATEGORY_ID())
                listNews.add(pNotOrderedlist.get(i));
            else if(MyEnums.ItemCategoy.RSSNews.getValue()==pNotOrderedlist.get(i).getFK_ITEM_CATEGORY_ID())
                listRssNews.add(pNotOrderedlist.get(i));
            else if(MyEnums.ItemCategoy.PeopleHistory.getValue()==pNotOrderedlist.get(i).getFK_ITEM_CATEGORY_ID())
                listPeopleHistory.add(pNotOrderedlist.get(i));
            else if(MyEnums.ItemCategoy.Events.getValue()==pNotOrderedlist.get(i).getFK_ITEM_CATEGORY_ID())
                listEvents.add(pNotOrderedlist.get(i));
        }
        // The order of these concatenations sets the display order of the groups.
        for(int i=0; i< listInfo.size(); i++)
            list.add(listInfo.get(i));
        for(int i=0; i< listNearby.size(); i++)
            list.add(listNearby.get(i));
        for(int i=0; i< listToday.size(); i++)
            list.add(listToday.get(i));
        for(int i=0; i< listHousing.size(); i++)
            list.add(listHousing.get(i));
        for(int i=0; i< listJob.size(); i++)
            list.add(listJob.get(i));
        for(int i=0; i< listAds.size(); i++)
            list.add(listAds.get(i));
        for(int i=0; i< listPromo.size(); i++)
            list.add(listPromo.get(i));
        for(int i=0; i< listNews.size(); i++)
            list.add(listNews.get(i));
        for(int i=0; i< listRssNews.size(); i++)
            list.add(listRssNews.get(i));
        for(int i=0; i< listPeopleHistory.size(); i++)
            list.add(listPeopleHistory.get(i));
        for(int i=0; i< listEvents.size(); i++)
            list.add(listEvents.get(i));

        return list;
    }
    private void setFontSize(View view) {
        TextView txtNoRecord = (TextView)view.findViewById(R.id.txtNoRecord);

        // text_larger must be present in sizes as an Integer, since the (int) cast unboxes it.
        txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.text_larger));
    }

}
