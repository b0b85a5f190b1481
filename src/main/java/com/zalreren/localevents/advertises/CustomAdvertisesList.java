/*
 * Adapter that renders a list of Advertise items, choosing each row's layout from the item's paid
 * type. Free and locally paid posts get the full advertise row; banner types get a banner row
 * whose image is decoded from Base64. A full row shows the HTML body in a WebView, the distance in
 * metric or imperial units, an extra-image count, the first image, a video or image button and an
 * item-action dialog. Its buttons open WebsiteActivity or AdvertiseSingleActivity, the latter with
 * request code 135. The constructor applies the stored app language before any row is drawn.
 */
package com.zalreren.localevents.advertises;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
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
import com.zalreren.localevents.classes.Advertise;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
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
import java.util.Locale;
import java.util.Map;

public class CustomAdvertisesList extends ArrayAdapter<Advertise>{
    private final Activity context;
    private final List<Advertise> result;
    MyApplication appSession;
    Hashtable sizes;
    /**
     * Keyed by list position; getView removes a position's entry whenever it sets that row's image
     * from the item itself, and nothing else in this class reads the map.
     */
    Map<Integer, byte[]> drawableMap;

    public CustomAdvertisesList(final Activity context, List<Advertise> result, Map<Integer, byte[]> drawableMap) {
        super(context, R.layout.single_banner_list, result);
        this.drawableMap = drawableMap;
        this.context = context;
        this.result = result;
        appSession = (MyApplication) context.getApplication();
        sizes = appSession.getFontSizes();
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(context.getApplicationContext());
        // Reads the stored language setting and applies it through Util.checkAppLanguage, so the
        // strings such as R.string.meter and the layout direction checked in getView follow that
        // setting.
        Util.checkAppLanguage(context, nameVal.getValue(SettingNameId.LocallyLanguage.getValue()));
    }

    public List<Advertise> getAdvertises(){
        return this.result;
    }

    @Override
    public int getItemViewType(int position) {
        Advertise item = getItem(position);
        // The paid type is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException. getView compares this number against PaidType values to choose
        // the layout.
        return Integer.parseInt(item.getPaidPost().getPaidType());
    }

    @Override
    public Advertise getItem(int position) {
        // Reads straight from the list given to the constructor, so getItem and getAdvertises see
        // the same backing list.
        return result.get(position);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final int advertisePosition = position;
        // A fresh row is inflated on every call and the passed-in view is not reused, so each row
        // starts from its layout's defaults.
        View rowView = null;
        final int type = getItemViewType(position);
        final LayoutInflater inflater = context.getLayoutInflater();

        // Free posts hide the sponsor image, Paid_Locally keeps it as the layout defines it, and
        // every other type takes the banner branch.
        if(type==PaidType.Free.getValue()) {
            rowView = inflater.inflate(R.layout.single_advertise_list, null, true);
            ImageView imgSponsor = (ImageView) rowView.findViewById(R.id.imgSponsor);
            imgSponsor.setImageBitmap(null);
            imgSponsor.setVisibility(View.GONE);
        }
        else if(type==PaidType.Paid_Locally.getValue())
        {
            rowView = inflater.inflate(R.layout.single_advertise_list, null, true);
        }
        else
        {
            //Paid banner online/locally
            rowView = inflater.inflate(R.layout.single_banner_list, null, true);

            ImageView imgSponsorPost = (ImageView) rowView.findViewById(R.id.imgSponsorPost);
            imgSponsorPost.setImageBitmap(null);
            // The banner image is set only when the exist flag parses to 1 and the Base64 text is
            // non-blank; BitmapFactory returns null for bytes it cannot decode, which leaves the
            // view empty.
            if(Integer.parseInt(result.get(advertisePosition).getPaidPost().getPaidBannerImageExist())==1 && result.get(advertisePosition).getPaidPost().getPaidBannerImage().trim().length()>0){
                byte[] mainImage = Base64.decode(result.get(advertisePosition).getPaidPost().getPaidBannerImage(), Base64.NO_WRAP);
                Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
                imgSponsorPost.setImageBitmap(image);
                drawableMap.remove(advertisePosition);
            }

            //Paid banner locally
            if(type==PaidType.Paid_Banner_Locally.getValue()){
                imgSponsorPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.goToPaidAds(
                                context,
                                Integer.parseInt(result.get(advertisePosition).getPaidPost().getPaidItemCategoryId()),
                                ItemCategoy.Ads.getValue(),
                                result.get(advertisePosition).getPaidPost().getPaidRefId());
                    }
                });
            }
            //Paid banner Online
            else{
                imgSponsorPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open paid banner website
                        Intent intent = new Intent(context, WebsiteActivity.class);
                        intent.putExtra("key_item_category_id", "" + ItemCategoy.PayedAds.getValue());
                        intent.putExtra("key_ref_id", result.get(advertisePosition).getPaidPost().getPaidId());
                        intent.putExtra("key_url", result.get(advertisePosition).getPaidPost().getPaidBannerUrl());
                        intent.putExtra("key_parent_item_category", ""+ItemCategoy.Ads.getValue());
                        context.startActivity(intent);
                        Util.animPage(context);
                    }
                });
            }

        }
        // The row's tag holds its position as a string, e.g. "3".
        rowView.setTag(""+position);

        //Set advertise data
        if(!(type==PaidType.Paid_Banner.getValue() || type==PaidType.Paid_Banner_Locally.getValue())) {
            final TextView txtID = (TextView) rowView.findViewById(R.id.txtID);
            final int refId = result.get(advertisePosition).getID();
            final WebView HTMLContent = (WebView) rowView.findViewById(R.id.htmlContent);
            TextView txtDistance = (TextView) rowView.findViewById(R.id.txtDistance);
            TextView txtStartDisplayDate = (TextView) rowView.findViewById(R.id.txtStartDisplayDate);
            ImageView imgAdvertise = (ImageView) rowView.findViewById(R.id.imgAdvertise);
            RelativeLayout imgItemAction = (RelativeLayout) rowView.findViewById(R.id.imgAction);

            txtID.setText("" + result.get(advertisePosition).getID());

            // Resources come from the cache when present, else from the network, and the WebView
            // draws on a software layer. Before loading, the body's Helper._FONT_SIZE placeholder
            // is replaced with the htmlSize entry, and relative paths resolve against
            // Helper._WEB_IMAGE_FOLDER.
            HTMLContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            HTMLContent.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            HTMLContent.loadDataWithBaseURL(
                    Helper._WEB_IMAGE_FOLDER,
                    "<html>" +
                            "<head>" +
                            "</head>" +
                            "<body style=\"margin: 0; padding: 0; background-color:#fafafa;\">" +
                            result.get(advertisePosition).getWHBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString()) +
                            "</body>" +
                            "</html>",
                    "text/html",
                    "utf-8",
                    null);

            // The distance is shown only when the display-address flag is exactly 1; any other
            // value hides it.
            if(result.get(advertisePosition).getFlagDisplayAddress()==1) {
                double distance;
                // The "#.##" pattern keeps at most two decimals, e.g. 3.14159 becomes "3.14" and
                // 2.5 stays "2.5".
                DecimalFormat df = new DecimalFormat("#.##");
                distance = result.get(advertisePosition).getAdvertiseLocation().getDistance();

                if (appSession.getMetricSystem() == metricSystem.SI.getValue()) {
                    // Under 1 km the value is shown in meters: 0.456 km gives Math.round(456.0) =
                    // 456, so "456" plus the meter string, while 2.5 km shows as "2.5" plus the km
                    // string.
                    if (distance < 1) {
                        txtDistance.setText(Html.fromHtml(df.format(Math.round((result.get(position).getAdvertiseLocation().getDistance()) * 1000)) + " " + context.getResources().getString(R.string.meter)));
                    } else {
                        txtDistance.setText(Html.fromHtml(df.format(result.get(position).getAdvertiseLocation().getDistance()) + " " + context.getResources().getString(R.string.km)));
                    }
                } else {
                    // After conversion to miles, values under 1 are shown in feet: 0.5 miles times
                    // 5280 rounds to 2640 feet.
                    distance = distance * Helper._km_to_mile; //Convert km to miles

                    if (distance < 1) {
                        txtDistance.setText(Html.fromHtml(df.format(Math.round(distance * 5280)) + " " + context.getResources().getString(R.string.feet)));
                    } else {
                        txtDistance.setText(Html.fromHtml(df.format(distance) + " " + context.getResources().getString(R.string.mile)));
                    }
                }
            }
            else{
                txtDistance.setVisibility(View.GONE);
            }
            txtStartDisplayDate.setText(result.get(advertisePosition).getStartDisplayDate());

            //For RTL languages (like Persian and Arabic)
            ImageView imgNext = (ImageView) rowView.findViewById(R.id.imgNext);
            // Under a right-to-left layout the arrow uses previous_gray so it points in the
            // reading direction.
            if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.previous_gray));
            } else {
                imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.next_gray));
            }

            RelativeLayout layoutMainImage = (RelativeLayout) rowView.findViewById(R.id.layoutMainImage);
            Button btnMainImage = (Button) rowView.findViewById(R.id.btnMainImage);

            TextView txtMoreImages = (TextView) rowView.findViewById(R.id.txtMoreImages);
            RelativeLayout layoutMoreImages = (RelativeLayout) rowView.findViewById(R.id.layoutMoreImages);

            // Counts images beyond the first: 4 images give "+3". For fa or ar locales the number
            // goes through Helper.toPersianNumber and the plus sign comes after it.
            if (result.get(advertisePosition).getImageCount() > 1) {
                if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0
                        || Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0) {
                    txtMoreImages.setText("" + Helper.toPersianNumber(result.get(advertisePosition).getImageCount() - 1+"") + "+");
                } else {
                    txtMoreImages.setText("+" + (result.get(advertisePosition).getImageCount() - 1));
                }

                layoutMoreImages.setVisibility(View.VISIBLE);
            } else {
                txtMoreImages.setText("");
                layoutMoreImages.setVisibility(View.GONE);
            }

            //Display first image
            imgAdvertise.setImageBitmap(null);

            // Only the first byte array is decoded; a null images array hides the view.
            if(result.get(advertisePosition).getImages() !=null) {
                Log.e("there is an image", " Position:" + advertisePosition);
                byte[] mainImage = result.get(advertisePosition).getImages()[0];
                Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);

                imgAdvertise.setImageBitmap(image);
                drawableMap.remove(advertisePosition);
            }
            else {
                imgAdvertise.setVisibility(View.GONE);
            }

            //Display Video in web
            if (result.get(advertisePosition).getVideo().trim().length() > 0) {
                layoutMainImage.setVisibility(View.VISIBLE);
                result.get(advertisePosition).getSubject().trim();
                final String video_url = result.get(advertisePosition).getVideo().trim();
                btnMainImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebsiteActivity.class);
                        intent.putExtra("key_item_category_id", "" + ItemCategoy.Ads.getValue());
                        intent.putExtra("key_ref_id", "" + refId);
                        intent.putExtra("key_url", video_url);
                        intent.putExtra("key_parent_item_category", "" + ItemCategoy.Ads.getValue());
                        context.startActivity(intent);
                        Util.animPage(context);
                    }
                });
            } else {
                ImageView imgPlayVideo = (ImageView) rowView.findViewById(R.id.imgPlayVideo);
                imgPlayVideo.setVisibility(View.GONE);

                if (result.get(advertisePosition).getImageCount() > 0) {
                    layoutMainImage.setVisibility(View.VISIBLE);
                    btnMainImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AdvertiseSingleActivity.class);
                            intent.putExtra("key_ads_id", result.get(advertisePosition).getID());
                            intent.putExtra("key_parent_item_category", "" + ItemCategoy.Ads.getValue());
                            // Results return to the hosting activity's onActivityResult under
                            // request code 135, the same code the view-post button uses.
                            context.startActivityForResult(intent, 135);
                            Util.animPage(context);
                        }
                    });
                } else {
                    layoutMainImage.setVisibility(View.GONE);
                }
            }

            String temp = "";

            final String sharedParam = result.get(advertisePosition).getSharedParam();
            // Empty when the address is hidden; otherwise latitude, separator, longitude and a
            // trailing separator.
            final String directionParam = result.get(advertisePosition).getFlagDisplayAddress() != 1 ? "" : result.get(advertisePosition).getAdvertiseLocation().getLatitude() + Helper._SEPERATOR + result.get(advertisePosition).getAdvertiseLocation().getLongitude() + Helper._SEPERATOR;
            // A fixed-order record of 13 separator-joined fields: id, category, four empty slots,
            // subject, body, latitude, longitude, two empty slots and the display-address flag.
            // The temp strings keep the unused slots empty so the later fields stay at their
            // positions.
            final String wishListParam = result.get(advertisePosition).getID() + Helper._SEPERATOR + ItemCategoy.Ads.getValue() + Helper._SEPERATOR + temp + Helper._SEPERATOR + temp + Helper._SEPERATOR + temp + Helper._SEPERATOR + temp + Helper._SEPERATOR + result.get(advertisePosition).getSubject() + Helper._SEPERATOR + result.get(advertisePosition).getWHBody() + Helper._SEPERATOR + result.get(advertisePosition).getAdvertiseLocation().getLatitude() + Helper._SEPERATOR + result.get(advertisePosition).getAdvertiseLocation().getLongitude() + Helper._SEPERATOR + temp + Helper._SEPERATOR + temp + Helper._SEPERATOR + result.get(advertisePosition).getFlagDisplayAddress();
            final String ownerId = "" + result.get(advertisePosition).getOwnerID();

            imgItemAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any dialog already tagged itemActionDialog is removed in the same
                    // transaction before the new one is shown, so only one is attached.
                    // addToBackStack lets the back key pop the dialog.
                    FragmentTransaction ft = context.getFragmentManager().beginTransaction();
                    Fragment prev = context.getFragmentManager().findFragmentByTag("itemActionDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    DialogFragment itemActionFragment = ItemActionFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("sharedParam", sharedParam);
                    bundle.putString("wishListParam", wishListParam);
                    bundle.putString("directionParam", directionParam);
                    bundle.putString("itemCategoryID", "" + ItemCategoy.Ads.getValue());
                    bundle.putString("userFromID", ownerId);
                    // The post id is read from txtID when the button is clicked; that field holds
                    // the item's ID set when the row was built.
                    bundle.putString("postID", txtID.getText().toString());
                    bundle.putString("postSubject", result.get(advertisePosition).getSubject());
                    itemActionFragment.setArguments(bundle);

                    itemActionFragment.show(ft, "itemActionDialog");
                }
            });

            final Button btnViewPost = (Button) rowView.findViewById(R.id.btnViewPost);
            btnViewPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdvertiseSingleActivity.class);
                    intent.putExtra("key_ads_id", result.get(advertisePosition).getID());
                    intent.putExtra("key_parent_item_category", "" + ItemCategoy.Ads.getValue());
                    context.startActivityForResult(intent, 135);
                    Util.animPage(context);
                }
            });

            //Set font size
            setFontSize(rowView);
        }
        return rowView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    /**
     * Applies the text_smaller size in dip to the date and distance views; it is called only from
     * the non-banner branch of getView.
     */
    private void setFontSize(View rowView) {
        TextView txtStartDisplayDate = (TextView) rowView.findViewById(R.id.txtStartDisplayDate);
        TextView txtDistance = (TextView)rowView.findViewById(R.id.txtDistance);

        txtStartDisplayDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
    }
}
