/*
 * Adapts a list of nearby places, mixed with paid banner entries, into list rows. getView reads
 * each item's paid type to choose between a banner row and a place row. A banner row shows a
 * Base64-decoded image whose click opens either an in-app paid item or a web page. A place row
 * shows name, address, rating stars, open state and a unit-converted distance, and builds an HTML
 * summary plus separator-joined parameter strings for an action dialog opened from the row. Font
 * sizes come from the application session, and the stored language setting is applied once, when
 * the adapter is constructed.
 */
package com.zalreren.localevents.nearby;

import static com.zalreren.localevents.classes.Helper.BLUE_COLOR;
import static com.zalreren.localevents.classes.Helper.RED_COLOR;
import static com.zalreren.localevents.classes.Helper._FONT_SIZE;
import static com.zalreren.localevents.classes.Helper._SEPERATOR;
import static com.zalreren.localevents.classes.Helper._km_to_mile;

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
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Nearby;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.util.MyEnums.ItemCategoy;
import com.zalreren.localevents.util.MyEnums.PaidType;
import com.zalreren.localevents.util.MyEnums.SettingNameId;
import com.zalreren.localevents.util.MyEnums.metricSystem;
import com.zalreren.localevents.util.Util;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Row adapter whose data list is the same list passed to ArrayAdapter, so getItem and getView read
 * from the list the adapter displays.
 */
public class CustomNearbyList extends ArrayAdapter<Nearby> {
    /**
     * Activity used to inflate rows, resolve resources and strings, start activities and reach the
     * fragment manager.
     */
    private final Activity context;
    private final List<Nearby> result;
    /**
     * Place type and attribution text given by the caller; the type goes into the wish-list
     * parameter and the text into the HTML body.
     */
    private final String googlePlaceType;
    private final String googlePlaceText;
    MyApplication appSession;
    /**
     * Map from list position to image bytes; an entry is removed whenever a banner image at that
     * position is decoded.
     */
    private final Map<Integer, byte[]> drawableMap;
    /**
     * Font sizes from the application session, keyed by FontSizes.names with Integer values that
     * setFontSize reads as dip units.
     */
    Hashtable sizes;

    /**
     * The same nearbyList is handed to the superclass and kept in result, so both views of the
     * data stay in step.
     */
    public CustomNearbyList(Activity context, List<Nearby> nearbyList, String googlePlaceType, String googlePlaceText, Map<Integer, byte[]> drawableMap) {
        super(context, R.layout.single_nearby_list, nearbyList);
        this.drawableMap = drawableMap;
        this.context = context;
        this.result = nearbyList;
        this.googlePlaceType = googlePlaceType;
        this.googlePlaceText = googlePlaceText;
        // The cast requires the activity's Application to be a MyApplication; otherwise
        // construction throws ClassCastException.
        this.appSession = (MyApplication) context.getApplication();
        this.sizes = appSession.getFontSizes();
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(context.getApplicationContext());
        // Passes the stored language setting to Util.checkAppLanguage at construction, before any
        // row is inflated.
        Util.checkAppLanguage(context, nameVal.getValue(SettingNameId.LocallyLanguage.getValue()));
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it change what the
     * adapter shows.
     */
    public List<Nearby> getNearby(){
        return result;
    }

    /**
     * The view type is the item's paid type parsed as an integer, and getView compares it against
     * the PaidType values; a non-numeric paid type throws NumberFormatException here.
     */
    @Override
    public int getItemViewType(int position) {
        Nearby item = getItem(position);
        int type = Integer.parseInt(item.getPaidPost().getPaidType());
        return type;
    }
    @Override
    public Nearby getItem(int position) {
        return result.get(position);
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final int recPosition = position;
        int type = getItemViewType(position);
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView;
        // Only the Free type gets the place layout; every other paid type inflates the banner
        // layout first.
        if (type == PaidType.Free.getValue()){
            rowView = inflater.inflate(R.layout.single_nearby_list, null, true);
        }else {
            rowView = inflater.inflate(R.layout.single_banner_list, null, true);
            ImageView imgSponsorPost = (ImageView) rowView.findViewById(R.id.imgSponsorPost);
            // The image is set only when the exist flag parses to 1 and the Base64 string is
            // non-blank; otherwise the ImageView keeps its layout default.
            if (Integer.parseInt(result.get(recPosition).getPaidPost().getPaidBannerImageExist()) == 1 && result.get(recPosition).getPaidPost().getPaidBannerImage().trim().length()>0) {
                byte[] mainImage = Base64.decode(result.get(recPosition).getPaidPost().getPaidBannerImage(), Base64.NO_WRAP);
                Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
                imgSponsorPost.setImageBitmap(image);
                drawableMap.remove(recPosition);
            }
            // Locally sourced banners open the in-app paid item through Util.goToPaidAds; any
            // other banner opens WebsiteActivity at the banner URL.
            if (type == PaidType.Paid_Banner_Locally.getValue()) {
                imgSponsorPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.goToPaidAds(context, Integer.parseInt(result.get(recPosition).getPaidPost().getPaidItemCategoryId()), ItemCategoy.Nearby.getValue(), result.get(recPosition).getPaidPost().getPaidRefId());
                    }
                });
            }else {
                imgSponsorPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebsiteActivity.class);
                        // All extras are passed as strings, so the numeric category ids are turned
                        // into text by concatenating with an empty string.
                        intent.putExtra("key_item_category_id", "" + ItemCategoy.PayedAds.getValue());
                        intent.putExtra("key_ref_id", result.get(recPosition).getPaidPost().getPaidId());
                        intent.putExtra("key_url", result.get(recPosition).getPaidPost().getPaidBannerUrl());
                        intent.putExtra("key_parent_item_category", "" + ItemCategoy.Nearby.getValue());
                        context.startActivity(intent);
                        Util.animPage(context);
                    }
                });
            }
        }
        // Place fields are filled only for types that are not one of the two banner types.
        if (type != PaidType.Paid_Banner.getValue() && type != PaidType.Paid_Banner_Locally.getValue()) {
            TextView txtPlaceID = (TextView) rowView.findViewById(R.id.txtPlaceID);
            TextView txtHistoryBody = (TextView) rowView.findViewById(R.id.txtHistoryBody);
            TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
            TextView txtDistance = (TextView) rowView.findViewById(R.id.txtDistance);
            TextView txtRatingLabel = (TextView) rowView.findViewById(R.id.txtRatingLabel);
            TextView txtRating = (TextView) rowView.findViewById(R.id.txtRating);
            TextView txtAddress = (TextView) rowView.findViewById(R.id.txtAddress);
            final TextView txtIsOpen = (TextView) rowView.findViewById(R.id.txtIsOpen);
            ImageView imgStar1 = (ImageView) rowView.findViewById(R.id.imgStar1);
            ImageView imgStar2 = (ImageView) rowView.findViewById(R.id.imgStar2);
            ImageView imgStar3 = (ImageView) rowView.findViewById(R.id.imgStar3);
            ImageView imgStar4 = (ImageView) rowView.findViewById(R.id.imgStar4);
            ImageView imgStar5 = (ImageView) rowView.findViewById(R.id.imgStar5);
            // All five stars start gray; the rating branches below then overwrite stars from the
            // first upward.
            imgStar1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_gray));
            imgStar2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_gray));
            imgStar3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_gray));
            imgStar4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_gray));
            imgStar5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_gray));
            txtPlaceID.setText("" + result.get(recPosition).getPlaceId());
            txtName.setText(result.get(recPosition).getName());
            txtAddress.setText(result.get(recPosition).getVicinity());
            txtRating.setText(result.get(recPosition).getRating());
            // A blank rating leaves all stars gray, while a non-numeric one throws
            // NumberFormatException. Trace for 3.5: stars one to three are full, the fourth is
            // half and the fifth stays gray. A rating below 1, including 0, gives a half first
            // star. An exact whole value such as 2 fills stars one and two and leaves the next one
            // gray. The fifth star is full only when the rating equals exactly 5.
            if (result.get(recPosition).getRating().trim().length() > 0) {
                float rate = Float.parseFloat(result.get(recPosition).getRating().trim());
                if (rate < 1)
                    imgStar1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                else {
                    imgStar1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));

                    if (rate > 1 && rate < 2)
                        imgStar2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                    else if (rate >= 2) {
                        imgStar2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));
                        if (rate > 2 && rate < 3)
                            imgStar3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                        else if (rate >= 3) {
                            imgStar3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));
                            if (rate > 3 && rate < 4)
                                imgStar4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                            else if (rate >= 4) {
                                imgStar4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));
                                if (rate > 4 && rate < 5)
                                    imgStar5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                                else if (rate == 5)
                                    imgStar5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));
                            }
                        }
                    }
                }
            }
            // A blank open-now value leaves the label at its layout default; "true" in any case
            // shows the open text in green, and any other non-blank value shows the closed text in
            // red.
            if (result.get(recPosition).getOpenNow().trim().length() > 0)
                if (result.get(recPosition).getOpenNow().trim().compareToIgnoreCase("true") == 0) {
                    txtIsOpen.setText(context.getResources().getString(R.string.place_open));
                    txtIsOpen.setTextColor(context.getResources().getColor(R.color.Green));
                } else {
                    txtIsOpen.setText(context.getResources().getString(R.string.place_close));
                    txtIsOpen.setTextColor(context.getResources().getColor(R.color.Red));
                }
            // The distance string is taken as kilometres. In SI, 0.4567 km rounds to 457 and is
            // shown with the meter string, while 2.3456 km is shown as 2.35 km. Otherwise it is
            // scaled by _km_to_mile, and under one mile it is shown in feet, so 0.5 mile shows as
            // 2640. Non-numeric input throws NumberFormatException.
            DecimalFormat df = new DecimalFormat("#.##");
            double distance = Double.parseDouble(result.get(recPosition).getDistance());
            if (appSession.getMetricSystem() == metricSystem.SI.getValue()) {
                if (distance < 1)
                    txtDistance.setText(Html.fromHtml(df.format(Math.round(distance * 1000)) + " " + context.getResources().getString(R.string.meter)));
                else
                    txtDistance.setText(Html.fromHtml(df.format(distance) + " " + context.getResources().getString(R.string.km)));
            } else {
                distance *= _km_to_mile;
                if (distance < 1)
                    txtDistance.setText(Html.fromHtml(df.format(Math.round(distance * 5280)) + " " + context.getResources().getString(R.string.feet)));
                else
                    txtDistance.setText(Html.fromHtml(df.format(distance) + " " + context.getResources().getString(R.string.mile)));
            }
            // A right-to-left layout switches the table direction to rtl and floats the
            // attribution text left instead of right.
            String direction = "ltr";
            String directionStyle = "right";
            Configuration config = context.getResources().getConfiguration();
            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                direction = "rtl";
                directionStyle = "left";
            }
            // HTML summary with the name in bold, the address, the rating in red and the
            // attribution text in blue. The address and rating are read back from the text views
            // just set. The same string is shown in txtHistoryBody and embedded in the wish-list
            // parameter.
            String body = "<table style='font-size:" + _FONT_SIZE + "; width:100%; direction:" + direction + ";' cellpadding='0' cellspacing='1px'>" +
                    "<tr><td colspan='2'><b>" + result.get(recPosition).getName() + "</b><br>&nbsp;</td></tr>" +
                    "<tr><td colspan='2'>" + txtAddress.getText() + "</td></tr>" +
                    "<tr><td colspan='2'>" + txtRatingLabel.getText().toString() + ": <font color='" + RED_COLOR + "'>" + txtRating.getText().toString() + "</font></td></tr>" +
                    "<tr><td colspan='2'><font color='" + BLUE_COLOR + "' style='float:" + directionStyle + "'>" + googlePlaceText + "</font></td></tr>" +
                    "</table>";
            // Latitude then longitude, each followed by the separator.
            String directionParam = result.get(recPosition).getLat() + _SEPERATOR + result.get(recPosition).getLng() + _SEPERATOR;
            // Fields are positional: "0", the Nearby category, four empty fields, name, HTML body,
            // latitude, longitude, place type, place id and a trailing 1. Adding or removing a
            // field shifts the index of every later one.
            String wishlistParam = "0" + _SEPERATOR +
                    ItemCategoy.Nearby.getValue() + _SEPERATOR +
                    _SEPERATOR +
                    _SEPERATOR +
                    _SEPERATOR +
                    _SEPERATOR +
                    result.get(recPosition).getName() + _SEPERATOR + //subject
                    body + _SEPERATOR + //body
                    result.get(recPosition).getLat() + _SEPERATOR +
                    result.get(recPosition).getLng() + _SEPERATOR +
                    googlePlaceType + _SEPERATOR + //nearby type
                    result.get(recPosition).getPlaceId() + _SEPERATOR + //place id
                    1;
            txtHistoryBody.setText(body);
            RelativeLayout imgAction = (RelativeLayout) rowView.findViewById(R.id.imgAction);
            // Opens the action dialog with the parameters built above, captured when the row was
            // created.
            imgAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = context.getFragmentManager().beginTransaction();
                    // Any dialog already showing under the same tag is removed in the same
                    // transaction, so repeated taps leave a single dialog.
                    Fragment prev = context.getFragmentManager().findFragmentByTag("itemActionDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    DialogFragment actionFragment = ItemActionFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("sharedParam", "");
                    bundle.putString("wishListParam", wishlistParam);
                    bundle.putString("directionParam", directionParam);
                    bundle.putString("itemCategoryID", "" + ItemCategoy.Nearby.getValue());
                    bundle.putString("userFromID", "0"); // Nearby: userID always is 0
                    // Post id and subject are read from the text views at click time; they hold
                    // the place id and name set when the row was built.
                    bundle.putString("postID", txtPlaceID.getText().toString());
                    bundle.putString("postSubject", txtName.getText().toString());
                    actionFragment.setArguments(bundle);
                    actionFragment.show(ft, "itemActionDialog");
                }
            });
            ImageView imgNext = (ImageView) rowView.findViewById(R.id.imgNext);
            // The arrow icon is mirrored for right-to-left layouts.
            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.previous_gray));
            else
                imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.next_gray));
            // Called only for place rows, because it looks up text views that belong to the place
            // layout.
            setFontSize(rowView);
        }
        return rowView;
    }

    /**
     * Applies session font sizes in dip to the place-row text views: larger for the name, normal
     * for the rating label and value, and smaller for open state, address and distance. A missing
     * size key yields null and throws NullPointerException when unboxed.
     */
    private void setFontSize(View v){
        TextView txtIsOpen = (TextView) v.findViewById(R.id.txtIsOpen);
        TextView txtName = (TextView) v.findViewById(R.id.txtName);
        TextView txtAddress = (TextView) v.findViewById(R.id.txtAddress);
        TextView txtRatingLabel = (TextView) v.findViewById(R.id.txtRatingLabel);
        TextView txtRating = (TextView) v.findViewById(R.id.txtRating);
        TextView txtDistance = (TextView) v.findViewById(R.id.txtDistance);
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtIsOpen.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtRatingLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtRating.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));

    }
}
