/*
 * Shows a full-screen menu dialog over the current activity. It holds the user's picture and name,
 * and rows that open the wishlist, history, contact, web pages, settings, the app store and
 * pending posts. onCreateView does the work in one pass: it reads the shared font sizes, applies
 * the saved language, inflates the layout, fills the header from the local user record and
 * attaches a listener to each row. Most listeners start an activity, call Util.animPage and
 * dismiss this dialog. The caller must supply an arguments bundle, and its category and place type
 * are passed on to settings.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAdvertise;
import com.zalreren.localevents.DB.DBOperationEvent;
import com.zalreren.localevents.DB.DBOperationHousing;
import com.zalreren.localevents.DB.DBOperationJob;
import com.zalreren.localevents.DB.DBOperationNews;
import com.zalreren.localevents.DB.DBOperationPromotion;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.CircularImageView;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LogPageView;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.contactus.ContactUsActivity;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.history.HistoryActivity;
import com.zalreren.localevents.pendings.PendingPostActivity;
import com.zalreren.localevents.settings.SettingMainActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;
import com.zalreren.localevents.wishlist.WishlistActivity;

import java.util.Hashtable;
import java.util.Locale;

public class MenuFragment extends DialogFragment {
    /**
     * Application object, taken in onCreateView; it supplies font sizes, login state and version
     * data.
     */
    MyApplication appSession;
    Activity activity;
    /**
     * Font sizes keyed by FontSizes.names; setFontSize casts each value to Integer, so every key
     * it reads must map to an Integer.
     */
    Hashtable sizes;
    public MenuFragment() {}
    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart() has shown the dialog, so the full-screen size replaces the
        // default wrapped window size; the null check skips this when the fragment is not used as
        // a dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Sets the enter and exit animation on the dialog window's attributes.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogBarAnimation;
    }
    /**
     * Takes no arguments, so the caller must call setArguments before showing; onCreateView reads
     * "itemCategoryID" without a null check on the bundle.
     */
    public static MenuFragment newInstance() {
        return new MenuFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are filled here rather than in onAttach, so they stay null until the view is
        // first built.
        activity =getActivity();
        appSession = (MyApplication) activity.getApplication();
        sizes=appSession.getFontSizes();
        DBOperationSettingNameValue dbOperationSettingNameValue=new DBOperationSettingNameValue(activity.getApplicationContext());
        // The saved language setting is passed to Util.checkAppLanguage before any layout or
        // string resource is loaded below.
        Util.checkAppLanguage(activity,dbOperationSettingNameValue.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
        // Window.requestFeature must come before the dialog's content is set, which happens after
        // onCreateView returns, so this call has to stay here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.fragment_bar_menu, container, false);
        // A final local copy of the same application object, so the anonymous listeners can
        // capture it; it shadows the field for the rest of this method.
        final MyApplication appSession = (MyApplication) activity.getApplication();
        final String itemCategoryID = getArguments().getString("itemCategoryID");
        final String googlePlaceType;
        // An absent place type becomes "" so that the settings row always forwards a non-null
        // extra.
        if (getArguments().get("key_nearby_place_type")==null)
            googlePlaceType="";
        else
            googlePlaceType =getArguments().getString("key_nearby_place_type");
        CircularImageView imgUser = (CircularImageView) v.findViewById(R.id.imgUser);
        TextView lbName=(TextView)v.findViewById(R.id.lbName);

        DBOperationUser dbOperationUser=new DBOperationUser(activity.getApplicationContext());
        User user = dbOperationUser.getUser();
        // The name is only shown inside this branch, so a user with a name but no stored image
        // gets the default person icon and no name label. With name "Ann" and a blank family name,
        // the label reads "Ann " with a trailing space.
        if (user != null && user.getImage().trim().length() > 0) {
            // The stored image is a Base64 string without line breaks, decoded to raw bytes and
            // then to a bitmap.
            byte[] image = Base64.decode(user.getImage(), Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            imgUser.setImageBitmap(bitmap);
            if (user.getName().trim().length()>0 || user.getFamily().trim().length()>0){
                    lbName.setText(user.getName().trim()+" "+user.getFamily().trim());
            }else {
                lbName.setVisibility(View.GONE);
            }
        } else {
            lbName.setVisibility(View.GONE);
            imgUser.setImageDrawable(getResources().getDrawable(R.drawable.person));
        }
        RelativeLayout layoutCircleClose=(RelativeLayout)v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RelativeLayout layoutMyAccount=(RelativeLayout)v.findViewById(R.id.layoutMyAccount);
        layoutMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes first in both cases. A logged-out user is sent to login with
                // Profile recorded as the login action type, and a logged-in user gets the account
                // dialog.
                dismiss();
                if (!appSession.isLoggedIn()) {
                    appSession.setLoginActionType(MyEnums.loginStarter.Profile.getValue());
                    Helper.goToLogin(activity);
                } else{
                    // A dialog already shown under the same tag is removed in the same
                    // transaction, so two account dialogs are not stacked. Adding to the back
                    // stack lets the back key pop this transaction and close the new dialog.
                    FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                    Fragment prev = activity.getFragmentManager().findFragmentByTag("myAccountMenuDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    // Create and show the dialog.
                    DialogFragment newFragment = MyAccountFragment.newInstance();
                    newFragment.show(ft, "myAccountMenuDialog");
                }
            }
        });
        RelativeLayout layoutWishlist=(RelativeLayout)v.findViewById(R.id.layoutWishlist);
        layoutWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // No login is needed here. The wait indicator is opened and closed around the
                    // start of the activity, all within this click, and then the menu is
                    // dismissed.
                    Helper.openWait(activity);
                    Intent intent = new Intent(activity, WishlistActivity.class);
                    startActivity(intent);
                    Util.animPage(activity);
                    Helper.closeWait(activity);
                dismiss();
            }
        });
        RelativeLayout layoutHistory=(RelativeLayout)v.findViewById(R.id.layoutHistory);
        layoutHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Same sequence as the wishlist row, aimed at the history screen.
                    Helper.openWait(activity);
                    Intent intent = new Intent(activity, HistoryActivity.class);
                    startActivity(intent);
                    Util.animPage(activity);
                    Helper.closeWait(activity);
                dismiss();
            }
        });
        RelativeLayout layoutContactUs=(RelativeLayout)v.findViewById(R.id.layoutContactUs);
        layoutContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact requires login. Logged-out users go to login with ContactUs as the
                // action type, while logged-in users get the contact screen and a page-view log
                // entry. The menu is dismissed either way.
                if (!appSession.isLoggedIn()) {
                    appSession.setLoginActionType(MyEnums.loginStarter.ContactUs.getValue());
                    Helper.goToLogin(activity);
                } else{
                    Intent intent = new Intent(activity, ContactUsActivity.class);
                    startActivity(intent);
                    Util.animPage(activity);
                    LogPageView logPageView=new LogPageView(activity, MyEnums.ItemCategoy.ContactUs.getValue());
                    logPageView.logView();
                }
                dismiss();
            }
        });
        RelativeLayout layoutAboutUs=(RelativeLayout)v.findViewById(R.id.layoutAboutUs);
        layoutAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is logged before the page opens. The URL is the base address with the
                // device locale's language code appended; for a French locale, Helper.URL_ABOUT_US
                // + "fr". The id extras are all "0" because these pages belong to no item.
                LogPageView logPageView=new LogPageView(activity, MyEnums.ItemCategoy.AboutUs.getValue());
                logPageView.logView();
                Intent intent = new Intent(activity, WebsiteActivity.class);
                intent.putExtra("key_item_category_id",String.valueOf(0));
                intent.putExtra("key_url", Helper.URL_ABOUT_US+Locale.getDefault().getLanguage());
                intent.putExtra("key_ref_id", String.valueOf(0));
                intent.putExtra("key_parent_item_category", String.valueOf(0));
                intent.putExtra("key_subject", activity.getResources().getString(R.string.aboutUs));
                startActivity(intent);
                Util.animPage(activity);
                dismiss();
            }
        });
        RelativeLayout layoutFAQ=(RelativeLayout)v.findViewById(R.id.layoutFAQ);
        layoutFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same WebsiteActivity launch as About Us, with the FAQ address, log category and
                // subject.
                LogPageView logPageView=new LogPageView(activity, MyEnums.ItemCategoy.FAQ.getValue());
                logPageView.logView();
                Intent intent = new Intent(activity, WebsiteActivity.class);
                intent.putExtra("key_item_category_id",String.valueOf(0));
                intent.putExtra("key_url", Helper.URL_FAQ+Locale.getDefault().getLanguage());
                intent.putExtra("key_ref_id", String.valueOf(0));
                intent.putExtra("key_parent_item_category", String.valueOf(0));
                intent.putExtra("key_subject", activity.getResources().getString(R.string.faq));
                startActivity(intent);
                Util.animPage(activity);
                dismiss();
            }
        });
        RelativeLayout layoutPolicy=(RelativeLayout)v.findViewById(R.id.layoutPolicy);
        layoutPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same WebsiteActivity launch as About Us, with the policy address, log category
                // and subject.
                LogPageView logPageView=new LogPageView(activity, MyEnums.ItemCategoy.AppPolicy.getValue());
                logPageView.logView();
                Intent intent = new Intent(activity, WebsiteActivity.class);
                intent.putExtra("key_item_category_id",String.valueOf(0));
                intent.putExtra("key_url", Helper.URL_POLICY+Locale.getDefault().getLanguage());
                intent.putExtra("key_ref_id", String.valueOf(0));
                intent.putExtra("key_parent_item_category", String.valueOf(0));
                intent.putExtra("key_subject", activity.getResources().getString(R.string.locally_policy));
                startActivity(intent);
                Util.animPage(activity);
                dismiss();
            }
        });
        RelativeLayout layoutSettings=(RelativeLayout)v.findViewById(R.id.layoutSettings);
        layoutSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the category and place type this menu received, with "" standing in
                // for a missing place type.
                Intent intent = new Intent(activity, SettingMainActivity.class);
                intent.putExtra("itemCategoryID", itemCategoryID);
                intent.putExtra("key_nearby_place_type", googlePlaceType);
                startActivity(intent);
                Util.animPage(activity);
                dismiss();
            }
        });
        // Installed version is name plus "." plus code, so versionName "1.4" and versionCode 12
        // give "1.4.12".
        final String appInstalledVersion=appSession.getVersionName()+"."+appSession.getVersionCode();
        TextView txtVersionNumber=(TextView)v.findViewById(R.id.txtVersionNumber);
        final ImageView imgDownloadApp=(ImageView) v.findViewById(R.id.imgDownloadApp);
        RelativeLayout layoutVersion=(RelativeLayout)v.findViewById(R.id.layoutVersion);
        // The row stays unclickable unless the version check below finds an update or cannot tell.
        layoutVersion.setClickable(false);
        // Only a non-blank latest version that matches the installed one, ignoring case, counts as
        // current. A blank latest version falls into the else branch, so the store link and
        // blinking icon also appear when the latest version is unknown.
        if (appSession.getLastVersion().trim().length() > 0 && appInstalledVersion.trim().compareToIgnoreCase(appSession.getLastVersion()) == 0){
            txtVersionNumber.setText(appInstalledVersion);
            imgDownloadApp.setVisibility(View.GONE);
        }else {
            txtVersionNumber.setText(appInstalledVersion);
            layoutVersion.setClickable(true);
            layoutVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appPackageName =activity.getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    Util.animPage(activity);
                    dismiss();
                }
            });
            //animate download icon (blink)
            long duration = 3200;
            long interval = 300;
            imgDownloadApp.setVisibility(View.VISIBLE);

            imgDownloadApp.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.download_blue));
            // The tag records the current blink phase. The == checks in onTick work because string
            // literals are interned, so the tag holds the very same String objects.
            imgDownloadApp.setTag("yourFirstImage");

            new CountDownTimer(duration, interval) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick flips the icon between hidden and visible and swaps the tag to
                    // match.
                    if (imgDownloadApp.getTag() == "yourFirstImage") {
                        imgDownloadApp.setVisibility(View.GONE);
                        imgDownloadApp.setTag("yourSecondImage");
                    } else if (imgDownloadApp.getTag() == "yourSecondImage") {
                        imgDownloadApp.setVisibility(View.VISIBLE);
                        imgDownloadApp.setTag("yourFirstImage");
                    }
                }

                @Override
                public void onFinish() {
                    // Whatever phase the last tick left, the icon ends up visible.
                    imgDownloadApp.setVisibility(View.VISIBLE);
                }
            }.start();
        }

        RelativeLayout layoutHowItWorks=(RelativeLayout)v.findViewById(R.id.layoutHowItWorks);
        layoutHowItWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same WebsiteActivity launch as About Us, using the how-it-works address and the
                // Video log category.
                LogPageView logPageView=new LogPageView(activity, MyEnums.ItemCategoy.Video.getValue());
                logPageView.logView();
                Intent intent = new Intent(activity, WebsiteActivity.class);
                intent.putExtra("key_item_category_id",String.valueOf(0));
                intent.putExtra("key_url", Helper.URL_HOW_IT_WORKS+Locale.getDefault().getLanguage());
                intent.putExtra("key_ref_id", String.valueOf(0));
                intent.putExtra("key_parent_item_category", String.valueOf(0));
                intent.putExtra("key_subject", activity.getResources().getString(R.string.how_locally_works));
                startActivity(intent);
                Util.animPage(activity);
                dismiss();
            }
        });
        // PENDING
        DBOperationNews dbOperationNews=new DBOperationNews(activity);
        DBOperationJob dbOperationJob=new DBOperationJob(activity);
        DBOperationAdvertise dbOperationAdvertise=new DBOperationAdvertise(activity);
        DBOperationHousing dbOperationHousing=new DBOperationHousing(activity);
        DBOperationPromotion dbOperationPromotion=new DBOperationPromotion(activity);
        DBOperationEvent dbOperationEvent=new DBOperationEvent(activity);
        RelativeLayout layoutPendings=(RelativeLayout)v.findViewById(R.id.layoutPendings);
        RelativeLayout layoutPendingDivider=(RelativeLayout)v.findViewById(R.id.layoutPendingDivider);
        // The checks stop at the first positive count. If any of the six local tables has a
        // pending post, the row gets its listener; otherwise the row and its divider are hidden.
        if (dbOperationNews.getPendingNewsCount()>0 || dbOperationJob.getPendingJobCount()>0 || dbOperationAdvertise.getPendingAdvertiseCount()>0
                || dbOperationHousing.getPendingHousingCount()>0 || dbOperationPromotion.getPendingPromotionCount()>0 || dbOperationEvent.getPendingEventCount()>0){
            layoutPendings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PendingPostActivity.class);
                    startActivity(intent);
                    Util.animPage(activity);
                    dismiss();
                }
            });

        }
        else {
            layoutPendings.setVisibility(View.GONE);
            layoutPendingDivider.setVisibility(View.GONE);
        }
        // Runs last, after every row has been bound. It resizes labels that were hidden as well,
        // including lbName.
        setFontSize(v);
        return v;
    }
    /**
     * Sets every menu label, including the version number, to the text_larger size in
     * density-independent pixels. A missing key would unbox null and throw.
     */
    private void setFontSize(View v) {
        TextView lbName=(TextView) v.findViewById(R.id.lbName);

        TextView txtMyAccount = (TextView) v.findViewById(R.id.txtMyAccount);
        TextView txtSetting = (TextView) v.findViewById(R.id.txtSetting);
        TextView txtWishlist = (TextView) v.findViewById(R.id.txtWishlist);
        TextView txtHistory = (TextView) v.findViewById(R.id.txtHistory);
        TextView txtPendings = (TextView) v.findViewById(R.id.txtPendings);
        TextView txtContactUs = (TextView) v.findViewById(R.id.txtContactUs);
        TextView txtAboutUs = (TextView) v.findViewById(R.id.txtAboutUs);
        TextView txtFAQ = (TextView) v.findViewById(R.id.txtFAQ);
        TextView txtPolicy = (TextView) v.findViewById(R.id.txtPolicy);
        TextView txtVersion = (TextView) v.findViewById(R.id.txtVersion);
        TextView txtVersionNumber = (TextView) v.findViewById(R.id.txtVersionNumber);
        TextView txtHowItWorks = (TextView) v.findViewById(R.id.txtHowItWorks);

        lbName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtMyAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtSetting.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtWishlist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtHistory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtPendings.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtContactUs.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtAboutUs.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtFAQ.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtPolicy.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtVersionNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
        txtHowItWorks.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
    }
}
