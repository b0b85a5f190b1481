/*
 * Binds a list of RSS news items to list rows, choosing a plain news row or a sponsored banner row
 * from each item's paid type. The constructor keeps the host activity, the item list, a
 * position-keyed map of byte arrays and the application's font size table. It also passes the
 * saved language setting to Util.checkAppLanguage before any row is built. For each row, getView
 * gets the item type from getItemViewType and inflates the matching layout. It fills news rows
 * with text and WebView images, or banner rows with a decoded Base64 bitmap. It then wires click
 * handlers that open an item-action dialog, the paid-ads screen or WebsiteActivity, and news rows
 * finish with setFontSize.
 */
package com.zalreren.localevents.news.rss;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.RSSNewsItem;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CustomNewsRSSAdaptor extends ArrayAdapter<RSSNewsItem> {

    /**
     * The backing list, also handed to the ArrayAdapter superclass and returned by getRSSNews.
     * getItem and getView index it directly, so each position must be within its size.
     */
    private final List<RSSNewsItem> result;
    private final Activity context;
    /**
     * Entries keyed by list position. getView removes a row's entry once that row's banner has
     * been decoded from the item's own Base64 text.
     */
    private final Map<Integer, byte[]> drawableMap;

    MyApplication appSession;
    /**
     * Raw font size table from the application. setFontSize looks up FontSizes.names keys and
     * unboxes each value to int, so every key it uses must map to an Integer.
     */
    Hashtable sizes;

    public CustomNewsRSSAdaptor(Activity context, List<RSSNewsItem> result,
                                Map<Integer, byte[]> drawableMap) {
        super(context, R.layout.single_rss_news_list, result);
        this.drawableMap = drawableMap;
        this.context = context;
        this.result = result;

        appSession = (MyApplication) context.getApplication();
        sizes = appSession.getFontSizes();

        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue( context.getApplicationContext() );
        // The saved LocallyLanguage setting is applied here, before any row is inflated or any
        // category string array is read.
        Util.checkAppLanguage(context, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
    }

    public List<RSSNewsItem> getRSSNews() {
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        RSSNewsItem item = getItem(position);
        // The paid type is stored as a string and parsed on every call, so a non-numeric value
        // throws NumberFormatException. getView compares the result with PaidType.Free to pick the
        // layout.
        return Integer.parseInt(item.getPaidPost().getPaidType());
    }

    @Override
    public RSSNewsItem getItem(int position){
        return result.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final int newsPosition = position;
        int type = getItemViewType(position);

        // A fresh row is inflated on every call and the passed-in view is not reused, so no widget
        // state carries over between positions.
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = null;
        if (type == MyEnums.PaidType.Free.getValue()) {
            rowView = inflater.inflate(R.layout.single_rss_news_list, null,
                    true);
        } else {
            rowView = inflater.inflate(R.layout.single_banner_list, null,
                    true);
            ImageView imgSponsorPost = (ImageView) rowView
                    .findViewById(R.id.imgSponsorPost);
            // A banner is decoded only when the exist flag parses to 1 and the Base64 text is not
            // blank. Otherwise the ImageView keeps whatever the layout gives it.
            if (Integer
                    .parseInt(result.get(position).getPaidPost().getPaidBannerImageExist()) == 1
                    && result.get(position).getPaidPost().getPaidBannerImage()
                    .trim().length() > 0) {

                byte[] mainImage = Base64.decode(
                        result.get(position).getPaidPost().getPaidBannerImage(),
                        Base64.NO_WRAP);
                Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0,
                        mainImage.length);
                imgSponsorPost.setImageBitmap(image);
                //banner image is set, so drop the cached drawable for this position
                drawableMap.remove(position);
            }

            // Paid_Banner_Locally banners open the in-app paid-ads screen with the item's category
            // and ref id. Every other non-free type opens WebsiteActivity on the banner URL.
            if (type == MyEnums.PaidType.Paid_Banner_Locally.getValue())
                imgSponsorPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.goToPaidAds(context, Integer.parseInt(result
                                        .get(newsPosition).getPaidPost()
                                        .getPaidItemCategoryId()),
                                MyEnums.ItemCategoy.RSSNews.getValue(), result
                                        .get(newsPosition).getPaidPost()
                                        .getPaidRefId());
                    }
                });
            else
                imgSponsorPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                WebsiteActivity.class);
                        // Category ids are sent as strings, built by concatenating the enum value
                        // with an empty string.
                        intent.putExtra("key_item_category_id", ""
                                + MyEnums.ItemCategoy.PayedAds.getValue());
                        intent.putExtra("key_ref_id", result.get(newsPosition)
                                .getPaidPost().getPaidId());
                        intent.putExtra("key_url", result.get(newsPosition)
                                .getPaidPost().getPaidBannerUrl());
                        intent.putExtra("key_parent_item_category", ""
                                + MyEnums.ItemCategoy.RSSNews.getValue());
                        context.startActivity(intent);
                        Util.animPage(context);
                    }
                });
        }
        if (type == MyEnums.PaidType.Free.getValue()) {

            TextView txtID = (TextView) rowView.findViewById(R.id.txtID);
            final TextView txtSourceLink = (TextView) rowView
                    .findViewById(R.id.txtSourceLink);

            final TextView txtImageUrl = (TextView) rowView
                    .findViewById(R.id.txtImageUrl);
            TextView txtHistoryBody = (TextView) rowView
                    .findViewById(R.id.txtHistoryBody);
            final TextView txtSubject = (TextView) rowView
                    .findViewById(R.id.txtSubject);
            TextView txtDate = (TextView) rowView.findViewById(R.id.txtDate);
            TextView txtNewsCategory = (TextView) rowView
                    .findViewById(R.id.txtNewsCategory);
            final TextView txtNews = (TextView) rowView
                    .findViewById(R.id.txtNews);
            final WebView RssNewsImage = (WebView) rowView.findViewById(R.id.RssNewsImage);
            Log.e("---- type", ""+type);
            RssNewsImage.setFocusable(false);
            RssNewsImage.setClickable(false);
            WebView RssNewsSourceImage = (WebView) rowView.findViewById(R.id.RssNewsSourceImage);
            RssNewsSourceImage.setFocusable(false);
            RssNewsSourceImage.setClickable(false);

            RelativeLayout imgItemAction= (RelativeLayout) rowView.findViewById(R.id.imgAction);

            txtID.setText(result.get(position).getID() + "");
            txtSourceLink.setText(result.get(position).getLink() + "");
            String subjectText = result.get(position).getSubject();
            txtSubject.setText(subjectText);
            txtNews.setText(Html.fromHtml(result.get(position).getDescription()));
            txtImageUrl.setText(result.get(position).getImageLink().trim());
            txtDate.setText(result.get(position).getPublishDate());

            // The item's category id is looked up in news_category_index, and the same index is
            // then used on news_category. The two arrays must therefore share length and order.
            int posCategory = Util.getIndexFromArray(context.getResources()
                            .getStringArray(R.array.news_category_index),
                    result.get(position).getCategoryId());
            txtNewsCategory.setText(context.getResources().getStringArray(
                    R.array.news_category)[posCategory]);

            String briefNews = "";
            // Descriptions over 200 characters are cut to their first 150 plus "...". For example,
            // a 250-character text shows 153 characters, while one of 180 is only trimmed and
            // stays whole. The cut counts raw HTML characters, so it can split a tag before
            // Html.fromHtml renders it.
            if (result.get(position).getDescription().length() > 200) {
                briefNews = result.get(position).getDescription()
                        .subSequence(0, 150).toString()
                        + "...";
            } else
                briefNews = result.get(position).getDescription().trim();

            // This replaces the full description set above with the shortened version.
            txtNews.setText(Html.fromHtml(briefNews));

            // The image link is HTML-encoded into the img attribute so that quotes in the URL
            // cannot end it. Without a link, a gray placeholder is resolved against
            // Helper._WEB_IMAGE_FOLDER as the base URL.
            if (result.get(position).getImageLink().trim().length() > 0)
                RssNewsImage.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
                        "<html><header></header><body style=\"margin: 0; padding: 0;'\"><img src=\""
                                + TextUtils.htmlEncode(result.get(position).getImageLink().trim()) + "\" width='100%' /></body></html>",
                        "text/html",
                        "utf-8", null);
            else
                RssNewsImage.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
                        "<html><header></header><body style=\"margin: 0; padding: 0; background-color:#f7f7f7;'\"><img src=\"gallery_gray.png\" width='100%' /></body></html>",
                        "text/html",
                        "utf-8", null);

            RssNewsSourceImage.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
                    "<html><header></header><body style=\"margin: 0; padding: 0;'\"><img src=\""
                    + TextUtils.htmlEncode(result.get(position).getSourceImage().trim()) + "\" width='100%'></body></html>",
                    "text/html",
                    "utf-8", null);
            // body is an HTML fragment with the source logo, the bold subject, the brief text and
            // the green category. It is set on txtHistoryBody as a plain String without
            // Html.fromHtml, and it is also embedded in the wishlist parameter.
            String body = "<div style='font-size:" + Helper._FONT_SIZE + "; padding:0; direction:"
                    + result.get(position).getDirection() + ";'><img src=\"" +
                    result.get(position).getSourceImage().trim() + "\" width='40px' /> "
                    + "<br><br><b>" + txtSubject.getText() + "</b><br>" +
                    briefNews + "</div><br><font color='" + Helper.GREEN_COLOR + "'>" +
                    txtNewsCategory.getText() + "</font>";
            txtHistoryBody.setText(body);
            final String sharedParam = result.get(position).getSharedParam();
            // Fields are joined by Helper._SEPERATOR in fixed slots: id, category, four empty
            // slots, subject and body. After body come two empty slots, link and image link joined
            // by ";", one empty slot and a trailing "0". The number of separators fixes each
            // field's index, so adding or dropping one shifts every later field.
            final String wishlistParam = result.get(position).getID() + Helper._SEPERATOR
                    + MyEnums.ItemCategoy.RSSNews.getValue() + Helper._SEPERATOR + Helper._SEPERATOR
                    + Helper._SEPERATOR + Helper._SEPERATOR + Helper._SEPERATOR + result.get(position).getSubject() + Helper._SEPERATOR
                    + body + Helper._SEPERATOR + Helper._SEPERATOR
                    + Helper._SEPERATOR + result.get(position).getLink() + ";" + result.get(position).getImageLink() + Helper._SEPERATOR + Helper._SEPERATOR
                    + "0";

            imgItemAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        FragmentTransaction ft = context.getFragmentManager().beginTransaction();


                        // Any fragment already tagged "itemActionDialog" is removed in the same
                        // transaction, and the transaction goes on the back stack. A repeated tap
                        // therefore replaces the earlier dialog rather than stacking a second one.
                        Fragment prev = context.getFragmentManager().findFragmentByTag("itemActionDialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);

                        // Create and show the dialog.
                        DialogFragment actionFragment = ItemActionFragment.newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putString("sharedParam", sharedParam);
                        bundle.putString("wishListParam", wishlistParam);
                        bundle.putString("directionParam", "");
                        bundle.putString("itemCategoryID", MyEnums.ItemCategoy.RSSNews.getValue() + "");
                        bundle.putString("userFromID", "0");
                        // The post ID and subject are read back from the row's TextViews when the
                        // tap happens, not when the row is bound.
                        bundle.putString("postID", txtID.getText().toString());
                        bundle.putString("postSubject", txtSubject.getText().toString());

                        actionFragment.setArguments(bundle);
                        actionFragment.show(ft, "itemActionDialog");
                }
            });


            ImageView imgNext = (ImageView) rowView
                    .findViewById(R.id.imgNext);
            Configuration config = context.getResources().getConfiguration();
            // Right-to-left layouts get the previous arrow and others get the next arrow, so the
            // icon follows the layout direction.
            if(config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                imgNext.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.previous_gray));
            } else {
                imgNext.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.next_gray));
            }

            // Font sizes are applied only to news rows, whose layout holds the four TextViews that
            // setFontSize looks up.
            setFontSize(rowView);
        }
        return rowView;
    }

    /**
     * The date gets the text_smaller size and the subject, news and category get the text size,
     * all in dip units. If a key is absent, the lookup returns null and the int cast throws
     * NullPointerException.
     */
    private void setFontSize(View view){
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        TextView txtSubject = (TextView) view.findViewById(R.id.txtSubject);
        TextView txtNews = (TextView) view.findViewById(R.id.txtNews);
        TextView txtNewsCategory = (TextView) view.findViewById(R.id.txtNewsCategory);

        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) sizes.get(FontSizes.names.text_smaller));
        txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) sizes.get(FontSizes.names.text));
        txtNews.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) sizes.get(FontSizes.names.text));
        txtNewsCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) sizes.get(FontSizes.names.text));
    }
}
