/*
 * Builds the list rows for a list of News items, choosing a news-row layout or a sponsor-banner
 * layout from each item's paid type. getView inflates a fresh row on every call, decodes images
 * from Base64 strings or byte arrays, formats the distance in metric or imperial units, and
 * attaches click handlers. Those handlers open WebsiteActivity, NewsSingleActivity, a paid-ad page
 * or an ItemActionFragment dialog. The constructor loads font sizes from the application and
 * applies the stored language setting before any row is built. Entries in the shared drawableMap
 * are removed for each position whose image has just been set on a row.
 */
package com.zalreren.localevents.news;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.News;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CustomNewsList extends ArrayAdapter<News> {

    /**
     * Activity is kept rather than a plain Context because rows need its layout inflater, its
     * fragment manager and startActivityForResult.
     */
    private final Activity context;
    private final List<News> result;
    /**
     * Keyed by list position; this adapter only removes entries, doing so right after a row's
     * bitmap has been set from the item's own image data.
     */
    private final Map<Integer, byte[]> drawableMap;
    private int newsLength = 0;
    MyApplication appSession;
    /**
     * Raw Hashtable of font sizes keyed by FontSizes.names; htmlSize is turned into a string for
     * the HTML body, and text_smaller is cast to int in setFontSize, so that value must be an
     * Integer.
     */
    Hashtable sizes;

    public CustomNewsList(Activity context, List<News> result, Map<Integer, byte[]> drawableMap) {
        super(context, R.layout.single_news_list, result);
        this.drawableMap = drawableMap;
        this.context = context;
        this.result = result;

        // The cast requires the application class to be MyApplication, which also supplies the
        // metric setting read in getView.
        appSession = (MyApplication) context.getApplication();
        sizes = appSession.getFontSizes();

        // The stored LocallyLanguage setting is handed to Util.checkAppLanguage here, before any
        // row exists, so the unit strings used in getView come from the same setting.
        DBOperationSettingNameValue DBN = new DBOperationSettingNameValue(context.getApplicationContext());
        String currentLocallyLang = DBN.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(context,currentLocallyLang);
    }

    public List<News> getNews() {
        return result;
    }

    /**
     * The view type is the item's paid type parsed from a string; a non-numeric value throws
     * NumberFormatException and stops the row from being built.
     */
    @Override
    public int getItemViewType(int position) {
        News item = (News) getItem(position);
        return Integer.parseInt(item.getPaidPost().getPaidType());
    }

    @Override
    public News getItem(int location) {
        return result.get(location);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Final copy of the position so the click listeners below can read the same item when they
        // fire later.
        final int newsPosition=position;
        int type = getItemViewType(position);
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView;
        newsLength = 150;
        // Only the Free type gets the news layout; every other paid type gets the banner layout
        // with a sponsor image.
        if (type == MyEnums.PaidType.Free.getValue()) {
            rowView = inflater.inflate(R.layout.single_news_list, null, true);
        } else {
            rowView = inflater.inflate(R.layout.single_banner_list, null, true);
            ImageView imgSponsorPost = (ImageView) rowView.findViewById(R.id.imgSponsorPost);

            // The banner bitmap is decoded only when the exist flag parses to 1 and the Base64
            // text is not blank; otherwise the image view keeps its layout default.
            if (Integer.parseInt(result.get(newsPosition).getPaidPost().getPaidBannerImageExist()) == 1 && result.get(newsPosition).getPaidPost().getPaidBannerImage().trim().length() > 0) {
                byte[] mainImage = Base64.decode(result.get(newsPosition).getPaidPost().getPaidBannerImage(), Base64.NO_WRAP);
                Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
                imgSponsorPost.setImageBitmap(image);
                drawableMap.remove(newsPosition);
            }

            // Local banners go to an in-app paid-ad page through Util.goToPaidAds; every other
            // banner type opens its banner URL in WebsiteActivity under the PayedAds category.
            if (type == MyEnums.PaidType.Paid_Banner_Locally.getValue()) {
                imgSponsorPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.goToPaidAds(context, Integer.parseInt(result.get(newsPosition).getPaidPost().getPaidItemCategoryId()),
                                MyEnums.ItemCategoy.News.getValue(), result.get(newsPosition).getPaidPost().getPaidRefId());
                    }
                });
            } else {
                imgSponsorPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebsiteActivity.class);
                        intent.putExtra("key_item_category_id", "" + MyEnums.ItemCategoy.PayedAds.getValue());
                        intent.putExtra("key_ref_id", result.get(newsPosition).getPaidPost().getPaidId());
                        intent.putExtra("key_url", result.get(newsPosition).getPaidPost().getPaidBannerUrl());
                        intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.News.getValue());
                        context.startActivity(intent);

                        Util.animPage(context);
                    }
                });
            }
        }

        // The news content block runs for every type except the two banner types, so a Free row
        // always fills it.
        if (type != MyEnums.PaidType.Paid_Banner.getValue() && type != MyEnums.PaidType.Paid_Banner_Locally.getValue()) {

            TextView txtID = (TextView) rowView.findViewById(R.id.txtID);
            final int refId = (int) result.get(position).getID();
            WebView HTMLContent = (WebView) rowView.findViewById(R.id.htmlContent);
            TextView txtDistance = (TextView) rowView.findViewById(R.id.txtDistance);
            TextView txtDate = (TextView) rowView.findViewById(R.id.txtDate);
            TextView txtNickname = (TextView) rowView.findViewById(R.id.txtNickname);
            ImageView imgNews = (ImageView) rowView.findViewById(R.id.imgNews);
            final RelativeLayout imgItemAction = (RelativeLayout) rowView.findViewById(R.id.imgAction);

            txtID.setText("" + result.get(position).getID());

            HTMLContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            HTMLContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // The font-size placeholder in the body is replaced with the htmlSize value, and the
            // body is wrapped with zero margin and a fixed background. The base URL lets relative
            // image paths resolve against the image folder.
            String htmlBody = "<html><header></header><body style=\"margin: 0; padding: 0; background-color:#fafafa;\">" + result.get(position).getWHBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString()) + "</body>" + "</html>";
            HTMLContent.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, htmlBody, "text/html", "utf-8", null);

            // "#.##" keeps at most two decimals, e.g. 2.456 becomes "2.46" and 3.0 becomes "3".
            DecimalFormat df = new DecimalFormat("#.##");

            // The distance is treated as kilometres. With SI, 0.4567 is shown as 457 meters and
            // 2.456 as 2.46 km. Otherwise it is converted with _km_to_mile, and a value of 0.5
            // mile is shown as 2640 feet.
            double x = (double) result.get(position).getNewslocation().getDistance();
            if (appSession.getMetricSystem() == MyEnums.metricSystem.SI.getValue()) {
                if (x < 1)
                    txtDistance.setText(Html.fromHtml((df.format(Math.round((double) result.get(position).getNewslocation().getDistance() * 1000))) + " " + context.getResources().getString(R.string.meter)));
                else
                    txtDistance.setText(Html.fromHtml(df.format(result.get(position).getNewslocation().getDistance()) + " " + context.getResources().getString(R.string.km)));
            } else {
                x = (double) x * Helper._km_to_mile;
                if (x < 1)
                    txtDistance.setText(Html.fromHtml((df.format(Math.round(x * 5280))) + " " + context.getResources().getString(R.string.feet)));
                else
                    txtDistance.setText(Html.fromHtml(df.format(x) + " " + context.getResources().getString(R.string.mile)));
            }
            txtDate.setText(result.get(position).getNewsDate());
            txtNickname.setText(result.get(position).getNickname());
            ImageView imgNext = (ImageView) rowView.findViewById(R.id.imgNext);
            // The arrow image is mirrored for right-to-left layouts.
            if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.previous_gray));
            } else {
                imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.next_gray));
            }

            RelativeLayout layoutMainImage = (RelativeLayout) rowView.findViewById(R.id.layoutMainImage);
            Button btnMainImage = (Button) rowView.findViewById(R.id.btnMainImage);
            TextView txtMoreImages = (TextView) rowView.findViewById(R.id.txtMoreImages);
            RelativeLayout layoutMoreImages = (RelativeLayout) rowView.findViewById(R.id.layoutMoreImages);

            // The counter shows how many images there are beyond the first; 4 images give "+3".
            // For fa and ar locales the digits go through Helper.toPersianNumber and the plus sign
            // follows the number.
            if (result.get(position).getImageCount() > 1) {
                if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0 || Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0) {
                    txtMoreImages.setText(Helper.toPersianNumber("" + (result.get(position).getImageCount() - 1)) + "+");
                } else {
                    txtMoreImages.setText("+" + (result.get(position).getImageCount() - 1));
                }
                layoutMoreImages.setVisibility(View.VISIBLE);
            } else {
                txtMoreImages.setText("");
                layoutMoreImages.setVisibility(View.GONE);
            }

            // A non-blank video URL shows the image area, uses the first image as a thumbnail when
            // images are present, and makes the button open the video URL in WebsiteActivity.
            if (result.get(position).getVideo().trim().length() > 0) {
                layoutMainImage.setVisibility(View.VISIBLE);
                imgNews.setImageBitmap(null);
                result.get(position).getSubject().trim();

                final String video_url = result.get(position).getVideo().trim();

                if (result.get(position).getImages() != null) {
                    // Index 0 is read whenever the array is non-null, so a non-null array must
                    // hold at least one image.
                    byte[] mainImage = result.get(position).getImages()[0];
                    Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
                    imgNews.setImageBitmap(image);
                    drawableMap.remove(position);
                } else {
                    imgNews.setVisibility(View.GONE);
                }

                btnMainImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebsiteActivity.class);
                        intent.putExtra("key_item_category_id", "" + MyEnums.ItemCategoy.News.getValue());
                        intent.putExtra("key_ref_id", "" + refId);
                        intent.putExtra("key_url", video_url);
                        intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.News.getValue());
                        context.startActivity(intent);

                        Util.animPage(context);
                    }
                });
            } else {
                // Without a video the play icon is hidden, and the image area is shown only when
                // the item has at least one image. Its button opens the single-news screen with
                // request code 135.
                ImageView imgPlayVideo = (ImageView) rowView.findViewById(R.id.imgPlayVideo);
                imgPlayVideo.setVisibility(View.GONE);

                if (result.get(position).getImageCount() > 0) {
                    layoutMainImage.setVisibility(View.VISIBLE);
                    if (result.get(position).getImages() != null) {
                        byte[] mainImage = result.get(position).getImages()[0];
                        Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
                        imgNews.setImageBitmap(image);
                        drawableMap.remove(newsPosition);
                    }

                    btnMainImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, NewsSingleActivity.class);
                            intent.putExtra("key_news_id", result.get(position).getID());
                            intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.News.getValue());
                            context.startActivityForResult(intent, 135);

                            Util.animPage(context);

                        }
                    });
                } else {
                    layoutMainImage.setVisibility(View.GONE);
                }
            }

//for share or sharing
            final String sharedParam = (String) result.get(newsPosition).getSharedParam();
            // Latitude and longitude, each followed by Helper._SEPERATOR.
            final String directionParam = String.valueOf(result.get(newsPosition).getNewslocation().getLatitude()) + Helper._SEPERATOR +
                    String.valueOf(result.get(newsPosition).getNewslocation().getLongitude()) + Helper._SEPERATOR;
            // Positional fields joined by Helper._SEPERATOR, in this order: id, News category,
            // four empty fields, subject, body, latitude, longitude, two empty fields, and a final
            // "1".
            final String wishlistParam = String.valueOf(result.get(newsPosition).getID())
                    + Helper._SEPERATOR + MyEnums.ItemCategoy.News.getValue()
                    + Helper._SEPERATOR + Helper._SEPERATOR + Helper._SEPERATOR
                    + Helper._SEPERATOR + Helper._SEPERATOR + result.get(newsPosition).getSubject()
                    + Helper._SEPERATOR + result.get(newsPosition).getWHBody()
                    + Helper._SEPERATOR + result.get(newsPosition).getNewslocation().getLatitude() + Helper._SEPERATOR + result.get(newsPosition).getNewslocation().getLongitude()
                    + Helper._SEPERATOR + Helper._SEPERATOR + Helper._SEPERATOR + "1";
            final String ownerId =result.get(newsPosition).getOwner_ID()+"";

            imgItemAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any dialog already shown under the same tag is removed in the same
                    // transaction, so only one action dialog is open at a time. Adding to the back
                    // stack lets Back close it.
                    FragmentTransaction ft = context.getFragmentManager().beginTransaction();
                    Fragment prev = context.getFragmentManager().findFragmentByTag("itemActionDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    // Create and show the dialog.
                    DialogFragment newFragment = ItemActionFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("sharedParam", sharedParam);
                    bundle.putString("wishListParam", wishlistParam);
                    bundle.putString("directionParam", directionParam);
                    bundle.putString("itemCategoryID" , "" + MyEnums.ItemCategoy.News.getValue());
                    bundle.putString("userFromID",ownerId);
                    // The post ID is read from txtID at click time; that view was set to the
                    // item's ID when the row was built.
                    bundle.putString("postID", txtID.getText().toString());
                    bundle.putString("postSubject", result.get(newsPosition).getSubject());
                    newFragment.setArguments(bundle);
                    newFragment.show(ft, "itemActionDialog");
                }
            });

            // Same target and request code 135 as the image button, so a result coming back to the
            // activity arrives the same way from either button.
            Button btnViewPost = (Button) rowView.findViewById(R.id.btnViewPost);
            btnViewPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewsSingleActivity.class);
                    intent.putExtra("key_news_id", result.get(position).getID());
                    intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.News.getValue());
                    context.startActivityForResult(intent, 135);

                    Util.animPage(context);

                }
            });
            // Applied only on news rows, since the date, nickname and distance views are looked up
            // from that content.
            setFontSize(rowView);
        }
        return rowView;
    }

    /**
     * Sets the date, nickname and distance text to the text_smaller size in dip units; any of
     * these views missing from the row would throw a NullPointerException here.
     */
    private void setFontSize(View view) {
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        TextView txtNickname = (TextView) view.findViewById(R.id.txtNickname);
        TextView txtDistance = (TextView) view.findViewById(R.id.txtDistance);

        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
        txtNickname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
        txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
    }

}
