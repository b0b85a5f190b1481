/*
 * Builds a title-less popup dialog from arguments in the fragment's Bundle. It shows HTML content,
 * an optional decoded image, an optional website link and a more-info button. The host Activity
 * must implement IPopup: onAttach stores it and onDetach restores a do-nothing stub. The stored
 * Activity is also cast back and used to start the screens that the link and the button open.
 * onCreateView reads the arguments into fields and fills the views, then calls setItemsByCategory,
 * which relies on refId, itemCategoryId and imgMoreInfo already being set. Only the close button
 * notifies the host, through PopupDialogCallBack.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.AdvertiseSingleActivity;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.ObservableWebView;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.housing.HousingSingleActivity;
import com.zalreren.localevents.jobs.JobsSingleActivity;
import com.zalreren.localevents.news.NewsSingleActivity;
import com.zalreren.localevents.promotion.PromotionSingleActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.Locale;

public class PopupFragment  extends DialogFragment {
    Activity activity;
    MyApplication appSession;
    Hashtable sizes;
    /**
     * Both arrive as Strings from the arguments; itemCategoryId must parse as an integer, and
     * refId is compared with "0" to decide whether the more-info button is shown.
     */
    String itemCategoryId,refId;
    ObservableWebView body;
    TextView url;
    ImageView imgMoreInfo,bigImage;

    public enum IconType{
        Blue,Orange,Red
    }

    public static interface IPopup {
        public void PopupDialogCallBack();
    }

    /**
     * Stub held in messageCallbacks whenever no Activity is attached, so the close handler never
     * needs a null check.
     */
    private static IPopup sDummyMessageCallbacks = new IPopup() {
        @Override
        public void PopupDialogCallBack() {
        }
    };

    private IPopup messageCallbacks = sDummyMessageCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // make sure Activity implements the interface
        if (!(activity instanceof IPopup)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        messageCallbacks = (IPopup) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // set to dummy implementation
        messageCallbacks = sDummyMessageCallbacks;
    }

    public static PopupFragment newInstance(){
        PopupFragment f = new PopupFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
    {
        // activity, appSession and sizes are derived here, and setFontSize at the end of this
        // method reads sizes.
        activity = this.getActivity();
        appSession = (MyApplication)activity.getApplication();
        sizes = appSession.getFontSizes();

        DBOperationSettingNameValue _settingNameValue = new DBOperationSettingNameValue(activity.getApplicationContext());
        Util.checkAppLanguage(activity,_settingNameValue.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        // The no-title feature must be requested before DialogFragment sets the dialog's content
        // after onCreateView returns; the transparent background leaves the edges to the inflated
        // layout.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View v = inflater.inflate(R.layout.fragment_popup, container, false);
        body = (ObservableWebView)v.findViewById(R.id.txtHtmlBody);
        url=(TextView)v.findViewById(R.id.txtUrl);
        imgMoreInfo = (ImageView)v.findViewById(R.id.imgMoreInfo);
        bigImage =(ImageView)v.findViewById(R.id.imgMain);

        RelativeLayout layoutCircleClose = (RelativeLayout)v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                // The host is told the popup closed before it is dismissed; this is the only
                // callback the fragment sends.
                messageCallbacks.PopupDialogCallBack();
                PopupFragment.this.dismiss();
            }
        });

        // Argument keys must match those used when the Bundle is built. ItemCategoryId must be a
        // numeric string and Url must be present, since it is trimmed unconditionally, while the
        // image string may be absent.
        String popupType=getArguments().getString("PopupType");
        itemCategoryId = getArguments().getString("ItemCategoryId");
        refId = getArguments().getString("RefID");
        String imageBase64 = getArguments().getString("IMAGEToBase64String");

        // The installation category ignores the Body argument. It builds a welcome message from
        // string resources and wraps it in a div whose CSS direction follows the Activity's layout
        // direction, e.g. an RTL configuration yields direction:rtl.
        if(Integer.parseInt(itemCategoryId) == MyEnums.ItemCategoy.Instalation.getValue()) {
            String direction = "ltr";

            if(activity.getResources().getConfiguration().getLayoutDirection() ==  View.LAYOUT_DIRECTION_RTL)
                direction = "rtl";

            // Helper._WEB_IMAGE_FOLDER is the base URL against which relative links and images in
            // the HTML are resolved.
            body.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, "<div style='direction:" + direction + ";'><font style='color:#8DC63F; font-weight:bold;'>" + activity.getResources().getString(R.string.welcome) + "</font><br><br>" + activity.getResources().getString(R.string.view_help_video)+"</div>", "text/html", "utf-8", null);
        }else{
            body.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, getArguments().getString("Body"), "text/html", "utf-8", null);
        }

        final String website =getArguments().getString("Url");
        // A blank Url leaves the link without a click listener and clears its text. Otherwise a
        // tap opens WebsiteActivity with the category, the reference id and, as the parent
        // category, the Popup category value converted to a String.
        if(website.trim().length()>0) {
            url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Intent is built from the host Activity held in messageCallbacks, while
                    // startActivity is called on the fragment itself.
                    Intent intent = new Intent((Activity) messageCallbacks, WebsiteActivity.class);
                    intent.putExtra("key_item_category_id", itemCategoryId);
                    intent.putExtra("key_ref_id", refId);
                    intent.putExtra("key_url", website);
                    intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Popup.getValue());
                    startActivity(intent);
                    Util.animPage((Activity) messageCallbacks);
                }
            });
        }else{
            url.setText("");
        }

        // The image argument is Base64 text without line wrapping; it is decoded to bytes and then
        // to a Bitmap. When the argument is null or blank, the image view is set to GONE and takes
        // no space.
        if(imageBase64!=null && imageBase64.trim().length()>0) {
            byte[] b;
            b = Base64.decode(imageBase64, Base64.NO_WRAP);
            Bitmap image = BitmapFactory.decodeByteArray(b, 0, b.length);
            bigImage.setImageBitmap(image);
            bigImage.setVisibility(View.VISIBLE);
        }else{
            bigImage.setVisibility(View.GONE);
        }

        // Must run after refId, itemCategoryId and imgMoreInfo have been assigned above.
        setItemsByCategory();
        setFontSize(v);

        return v;
    }

    private void setFontSize(View view){
        TextView txtUrl=(TextView)view.findViewById(R.id.txtUrl);
        // The link uses the plain text entry in dip; the table must hold an Integer under that
        // key, or the unboxing cast fails.
        txtUrl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
    }

    /**
     * Decides whether the more-info button shows and what it opens. It is hidden only when refId
     * trims to "0" and the category is not installation: refId " 0 " with the news category hides
     * it, while refId "0" with installation still shows it. Otherwise the button is visible and
     * gets a listener chosen by category. PayedAds and any unmatched category leave it visible
     * with no listener.
     */
    public void setItemsByCategory() {
        if(refId.trim().compareToIgnoreCase("0") == 0 && Integer.parseInt(itemCategoryId) != MyEnums.ItemCategoy.Instalation.getValue()){
            imgMoreInfo.setVisibility(View.GONE);
        }else{
            // The attached host Activity, captured by every listener below; it shadows the field
            // of the same name.
            Activity activity = (Activity) messageCallbacks;
            imgMoreInfo.setVisibility(View.VISIBLE);

            final String ref_id = refId;
            final int itemCategory = Integer.parseInt(itemCategoryId);
            if(itemCategory == MyEnums.ItemCategoy.Ads.getValue()){
                imgMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0){
                        // Connectivity is checked at tap time, not when the popup is built;
                        // without it, the no-internet error code goes to ErrorFactory and no
                        // screen is started.
                        if(Util.isInternetAvailable()) {
                            Intent myIntent = new Intent(activity, AdvertiseSingleActivity.class);
                            // Each detail screen gets the reference id under its own key, an empty
                            // history id, and the Popup category value as the parent category
                            // string.
                            myIntent.putExtra("key_ads_id", ref_id);
                            myIntent.putExtra("key_history_id", "");
                            myIntent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Popup.getValue());
                            activity.startActivity(myIntent);
                            Util.animPage(activity);
                        }else{
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                        }
                    }
                });
            }else if(itemCategory == MyEnums.ItemCategoy.Housing.getValue()){
                imgMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0){
                        if(Util.isInternetAvailable()){
                            Intent i =new Intent(activity,HousingSingleActivity.class);
                            i.putExtra("key_housing_id", ref_id);
                            i.putExtra("key_history_id", "");
                            i.putExtra("key_parent_item_category", ""+MyEnums.ItemCategoy.Popup.getValue());
                            activity.startActivity(i);
                            Util.animPage(activity);
                        }else{
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                        }
                    }
                });
            }else if(itemCategory == MyEnums.ItemCategoy.Job.getValue()){
                imgMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (Util.isInternetAvailable()) {
                            Intent i = new Intent(activity, JobsSingleActivity.class);
                            i.putExtra("key_jobs_id", ref_id);
                            i.putExtra("key_history_id", "");
                            i.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Popup.getValue());
                            activity.startActivity(i);
                            Util.animPage(activity);
                        } else {
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                        }
                    }
                });
            }else if(itemCategory == MyEnums.ItemCategoy.News.getValue()){
                imgMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0){
                        if(Util.isInternetAvailable()){
                            Intent i =new Intent(activity,NewsSingleActivity.class);
                            i.putExtra("key_news_id", ref_id);
                            i.putExtra("key_history_id", "");
                            i.putExtra("key_parent_item_category", ""+MyEnums.ItemCategoy.Popup.getValue());
                            activity.startActivity(i);
                            Util.animPage(activity);
                        }else{
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                        }
                    }
                });
            }else if(itemCategory == MyEnums.ItemCategoy.Instalation.getValue()){
                // The installation button skips the connectivity check and opens the how-it-works
                // page. Its URL ends with the device's default language code, e.g.
                // URL_HOW_IT_WORKS followed by "en", and every id passed is "0".
                imgMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0){
                        Intent i =new Intent(activity,WebsiteActivity.class);
                        i.putExtra("key_item_category_id", "0");
                        i.putExtra("key_url", Helper.URL_HOW_IT_WORKS + Locale.getDefault().getLanguage());
                        i.putExtra("key_ref_id", "0");
                        i.putExtra("key_parent_item_category", "0");
                        i.putExtra("key_subject", activity.getResources().getString(R.string.how_locally_works));
                        // Started through the fragment, while the other branches call
                        // startActivity on the Activity.
                        startActivity(i);
                        Util.animPage(activity);
                    }
                });
            }else if(itemCategory == MyEnums.ItemCategoy.PayedAds.getValue()){
                // paid ads have no detail page
            }else if(itemCategory == MyEnums.ItemCategoy.Promotion.getValue()){
                imgMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0){
                        if(Util.isInternetAvailable()){
                            Intent i =new Intent(activity,PromotionSingleActivity.class);
                            i.putExtra("key_promotion_id", ref_id);
                            i.putExtra("key_history_id", "");
                            i.putExtra("key_parent_item_category", ""+MyEnums.ItemCategoy.Popup.getValue());
                            activity.startActivity(i);
                            Util.animPage(activity);
                        }else{
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                        }
                    }
                });
            }
        }
    }
}
