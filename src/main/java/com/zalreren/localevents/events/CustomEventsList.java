/*
 * Builds one list row per event for an Android list, picking the layout from each event's paid
 * type. Sponsored banner rows show a Base64-decoded banner image with a click action and return
 * early. Ordinary event rows fill an HTML body into a WebView, a distance in metric or imperial
 * units, a start date, an image-count badge, the main image or video button and an action-dialog
 * button. All rows read the shared `result` list by position, drop that position from
 * `drawableMap` once its image is set, and size text from the application's font table. The
 * constructor applies the stored app language before any row is built.
 */
package com.zalreren.localevents.events;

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
import com.zalreren.localevents.classes.Event;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter over a list of `Event`, which it reads directly by index rather than through the
 * superclass's copy.
 */
public class CustomEventsList extends ArrayAdapter<Event> {
    private final Activity context;
    private final List<Event> result;
    /**
     * Keyed by list position; `getView` removes a position's entry once it has decoded and set
     * that row's image itself.
     */
    Map<Integer, byte[]> drawableMap;
    MyApplication appSession;
    /**
     * Font-size table from the application, keyed by `FontSizes.names`; `text_smaller` is read as
     * an `Integer` and `htmlSize` through `toString()`.
     */
    Hashtable sizes;

    public CustomEventsList(Activity context, List<Event> result,
                            Map<Integer, byte[]> drawableMap
    ) {
        // The layout passed here only matters to the default `getView`; the override below
        // inflates its own layouts.
        super(context, R.layout.single_banner_list, result);

        this.drawableMap = drawableMap;
        this.context = context;
        this.result = result;
        appSession = ((MyApplication) context.getApplication());
        sizes = appSession.getFontSizes();

        // Reads the stored language setting and passes it to `Util.checkAppLanguage` once per
        // adapter, before any row text is resolved from resources.
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(context.getApplicationContext());
        String locallyLanguage = nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());

        Util.checkAppLanguage(context, locallyLanguage);
    }

    /**
     * Returns the same list reference the adapter reads from, so changes to it show up in later
     * rows and clicks.
     */
    public List<Event> getEvents() {
        return result;
    }

    /**
     * The paid-type string is parsed as the view type; a non-numeric value throws
     * `NumberFormatException` while the list is laid out.
     */
    @Override
    public int getItemViewType(int position) {
        Event item = getItem(position);
        return Integer.parseInt(item.getPaidPost().getPaidType());
    }

    @Override
    public Event getItem(int position) {
        return result.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Position copy captured by the click listeners; they look up `result` when clicked, so
        // they see the list's contents at that moment.
        final int eventPosition = position;
        final View itemView;
        final int type = getItemViewType(position);
        // The recycled `view` argument is never reused; every call inflates a fresh row.
        LayoutInflater inflater = context.getLayoutInflater();

        // Free and Paid_Locally both use the event layout, but only Free hides the sponsor badge;
        // every other type gets the banner layout.
        if (type == MyEnums.PaidType.Free.getValue()) {
            itemView = inflater.inflate(R.layout.single_event_list, null, true);
            ImageView imgSponsor = (ImageView) itemView.findViewById(R.id.imgSponsor);
            imgSponsor.setImageBitmap(null);
            imgSponsor.setVisibility(View.GONE);
        } else if (type == MyEnums.PaidType.Paid_Locally.getValue()) {
            itemView = inflater.inflate(R.layout.single_event_list, null, true);
        } else {
            itemView = inflater.inflate(R.layout.single_banner_list, null, true);

            ImageView imgSponsorPost = (ImageView) itemView.findViewById(R.id.imgSponsorPost);

            // Cleared first so a banner whose image is absent or blank shows nothing.
            imgSponsorPost.setImageBitmap(null);

            // The banner is shown only when the exist flag parses to 1 and the Base64 text is
            // non-blank; if the bytes are not an image, `decodeByteArray` returns null and the
            // view stays empty.
            if (Integer.parseInt(result.get(eventPosition).getPaidPost().getPaidBannerImageExist()) == 1
                    && result.get(eventPosition).getPaidPost().getPaidBannerImage().trim().length() > 0) {
                byte[] mainImage = Base64.decode(result.get(eventPosition).getPaidPost().getPaidBannerImage(), Base64.NO_WRAP);
                Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);

                imgSponsorPost.setImageBitmap(image);
                drawableMap.remove(eventPosition);
            }


            // Paid_Banner_Locally banners open the in-app paid ad by category and ref id; other
            // banner types open the banner URL in `WebsiteActivity` under the paid-ads category.
            if (type == MyEnums.PaidType.Paid_Banner_Locally.getValue()) {
                imgSponsorPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Util.goToPaidAds(context,
                                Integer.parseInt(result.get(eventPosition).getPaidPost().getPaidItemCategoryId()),
                                MyEnums.ItemCategoy.Events.getValue(),
                                result.get(eventPosition).getPaidPost().getPaidRefId());
                    }
                });
            } else {
                imgSponsorPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(context, WebsiteActivity.class);

                        i.putExtra("key_item_category_id", "" + MyEnums.ItemCategoy.PayedAds.getValue());
                        i.putExtra("key_ref_id", result.get(eventPosition).getPaidPost().getPaidId());
                        i.putExtra("key_url", result.get(eventPosition).getPaidPost().getPaidBannerUrl());
                        i.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Events.getValue());

                        context.startActivity(i);

                        Util.animPage(context);
                    }
                });
            }
        }


        // Tags the row with its position as a string.
        itemView.setTag("" + position);

        // Banner rows carry no event fields, so filling stops here.
        if (type == MyEnums.PaidType.Paid_Banner.getValue() || type == MyEnums.PaidType.Paid_Banner_Locally.getValue()) {
            return itemView;
        }

        final TextView txtID = (TextView) itemView.findViewById(R.id.txtID);

        final int refId = result.get(eventPosition).getID();

        final WebView HTMLContent = (WebView) itemView.findViewById(R.id.htmlContent);

        final TextView txtDistance = (TextView) itemView.findViewById(R.id.txtDistance);

        final TextView txtStartDisplayDate = (TextView) itemView.findViewById(R.id.txtStartDisplayDate);

        final ImageView imgEvent = (ImageView) itemView.findViewById(R.id.imgEvent);

        final RelativeLayout imgItemAction = (RelativeLayout) itemView.findViewById(R.id.imgAction);

        txtID.setText("" + result.get(eventPosition).getID());

        // Serves cached content when available and renders the WebView in software.
        HTMLContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        HTMLContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Wraps the event body in a minimal page and replaces the `Helper._FONT_SIZE` placeholder
        // with the configured HTML size; relative links resolve against
        // `Helper._WEB_IMAGE_FOLDER`.
        HTMLContent.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
                "<html><head></head><body style=\"margin: 0; padding: 0; background-color:#fafafa;\">" +
                        result.get(eventPosition).getWHBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString()) + "</body>" + "</html>",
                "text/html",
                "utf-8",
                null);

        // At most two decimals with no trailing zeros: 3.456 gives "3.46", 2.5 gives "2.5".
        DecimalFormat df = new DecimalFormat("#.##");

        double distance = result.get(eventPosition).getEventLocation().getDistance();
        // The stored distance is treated as kilometres. In SI mode, values under 1 km show as
        // rounded metres, so 0.4567 gives "457 meter". Otherwise the distance is converted to
        // miles, and values under 1 mile show as feet, so 0.5 mile gives "2640 feet".
        if (appSession.getMetricSystem() == MyEnums.metricSystem.SI.getValue()) {
            if (distance < 1) {
                txtDistance.setText(Html.fromHtml(df.format(Math.round(result.get(position).getEventLocation().getDistance() * 1000))
                        + " " + context.getResources().getString(R.string.meter)));
            } else {
                txtDistance.setText(Html.fromHtml(df.format(result.get(position).getEventLocation().getDistance()) + " " + context.getResources().getString(R.string.km)));
            }
        } else {
            distance = distance * Helper._km_to_mile;
            if (distance < 1) {
                txtDistance.setText(Html.fromHtml(df.format(Math.round(distance * 5280)) + " " + context.getResources().getString(R.string.feet)));
            } else {
                txtDistance.setText(Html.fromHtml(df.format(distance) + " " + context.getResources().getString(R.string.mile)));
            }
        }

        txtStartDisplayDate.setText(result.get(eventPosition).getStartDisplayDate());

        ImageView imgNext = (ImageView) itemView.findViewById(R.id.imgNext);

        // In right-to-left layouts the arrow is swapped so it points along the reading direction.
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.previous_gray));
        } else {
            imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.next_gray));
        }

        RelativeLayout layoutMainImage = (RelativeLayout) itemView.findViewById(R.id.layoutMainImage);
        Button btnMainImage = (Button) itemView.findViewById(R.id.btnMainImage);


        TextView txtMoreImages = (TextView) itemView.findViewById(R.id.txtMoreImages);
        RelativeLayout layoutMoreImages = (RelativeLayout) itemView.findViewById(R.id.layoutMoreImages);

        // The badge counts extra images beyond the main one, so 4 images give "+3". For Persian or
        // Arabic locales the digits pass through `Helper.toPersianNumber` and the plus goes after
        // them. With one image or none, the badge is hidden.
        if (result.get(eventPosition).getImageCount() > 1) {

            if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0 ||
                    Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0
                    ) {

                txtMoreImages.setText(Helper.toPersianNumber("" + (result.get(eventPosition).getImageCount() - 1)) + "+");
            } else {
                txtMoreImages.setText("+" + (result.get(eventPosition).getImageCount() - 1));
            }

            layoutMoreImages.setVisibility(View.VISIBLE);
        } else {
            txtMoreImages.setText("");
            layoutMoreImages.setVisibility(View.GONE);
        }

        // Cleared first; only the first image's bytes are decoded, and when there are no images
        // the view is hidden.
        imgEvent.setImageBitmap(null);

        if (result.get(eventPosition).getImages() != null) {
            Log.e("there is an image", " Position:" + eventPosition);
            byte[] mainImage = result.get(eventPosition).getImages()[0];
            Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);

            imgEvent.setImageBitmap(image);
            drawableMap.remove(eventPosition);
        } else {
            imgEvent.setVisibility(View.GONE);
        }

        // A non-blank video URL keeps the play icon and makes the main-image button open that URL
        // in `WebsiteActivity`.
        if (result.get(eventPosition).getVideo().trim().length() > 0) {
            layoutMainImage.setVisibility(View.VISIBLE);

            result.get(eventPosition).getSubject().trim();

            final String video_url = result.get(eventPosition).getVideo().trim();

            btnMainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(context, WebsiteActivity.class);

                    i.putExtra("key_item_category_id", "" + MyEnums.ItemCategoy.Events.getValue());
                    i.putExtra("key_ref_id", "" + refId);
                    i.putExtra("key_url", video_url);
                    i.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Events.getValue());

                    context.startActivity(i);

                    Util.animPage(context);
                }
            });
        } else {
            // Without a video, the play icon is hidden. The button opens the event detail with
            // request code 135, the same as the view-post button, but only when the event has at
            // least one image; otherwise the whole main-image area is hidden.
            ImageView imgPlayVideo = (ImageView) itemView.findViewById(R.id.imgPlayVideo);
            imgPlayVideo.setVisibility(View.GONE);

            if (result.get(eventPosition).getImageCount() > 0) {
                layoutMainImage.setVisibility(View.VISIBLE);

                btnMainImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent i = new Intent(context, EventSingleActivity.class);

                        i.putExtra("key_event_id", result.get(eventPosition).getID());
                        i.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Events.getValue());
                        context.startActivityForResult(i, 135);

                        Util.animPage(context);
                    }
                });
            } else {
                layoutMainImage.setVisibility(View.GONE);
            }
        }


        // Action-dialog parameters are joined with `Helper._SEPERATOR`. The direction string is
        // "lat SEP lng SEP", trailing separator included. The wishlist fields run: id, category,
        // four empty fields, subject, body, lat, lng, two empty fields, then "1".
        final String sharedParam = result.get(eventPosition).getSharedParam();
        final String directionParam = result.get(eventPosition).getEventLocation().getLatitude()
                + Helper._SEPERATOR + result.get(eventPosition).getEventLocation().getLongitude()
                + Helper._SEPERATOR;
        final String wishlistParam = "" + result.get(eventPosition).getID() + Helper._SEPERATOR
                + MyEnums.ItemCategoy.Events.getValue() + Helper._SEPERATOR
                + Helper._SEPERATOR
                + Helper._SEPERATOR
                + Helper._SEPERATOR
                + Helper._SEPERATOR
                + result.get(eventPosition).getSubject() + Helper._SEPERATOR
                + result.get(eventPosition).getWHBody() + Helper._SEPERATOR
                + result.get(eventPosition).getEventLocation().getLatitude() + Helper._SEPERATOR
                + result.get(eventPosition).getEventLocation().getLongitude() + Helper._SEPERATOR
                + Helper._SEPERATOR
                + Helper._SEPERATOR
                + "1";
        final String ownerId = result.get(eventPosition).getOwnerID() + "";

        // Any dialog already tagged "itemActionDialog" is removed in the same transaction, so at
        // most one is shown. Adding to the back stack lets Back undo the transaction. `postID` is
        // read from `txtID`, which holds the event ID.
        imgItemAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = context.getFragmentManager().beginTransaction();

                Fragment prev = context.getFragmentManager().findFragmentByTag("itemActionDialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);

                DialogFragment actionFragment = ItemActionFragment.newInstance();

                Bundle bundle = new Bundle();

                bundle.putString("sharedParam", sharedParam);
                bundle.putString("wishListParam", wishlistParam);
                bundle.putString("directionParam", directionParam);
                bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Events.getValue());
                bundle.putString("userFromID", ownerId + "");
                bundle.putString("postID", txtID.getText().toString());
                bundle.putString("postSubject", result.get(eventPosition).getSubject());

                actionFragment.setArguments(bundle);

                actionFragment.show(ft, "itemActionDialog");
            }
        });

        Button btnViewPost = (Button) itemView.findViewById(R.id.btnViewPost);

        btnViewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent i = new Intent(context, EventSingleActivity.class);

                i.putExtra("key_event_id", result.get(eventPosition).getID());
                i.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Events.getValue());
                context.startActivityForResult(i, 135);

                Util.animPage(context);
            }
        });

        // Only event rows get here, so the two labels `setFontSize` looks up exist.
        setFontSize(itemView);

        return itemView;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    /**
     * Sets both the date and distance labels to `text_smaller` in dip; the cast throws if the
     * table holds a non-`Integer` for that key, and the view must contain both IDs.
     */
    private void setFontSize(View view) {

        TextView txtStartDisplayDate = (TextView) view.findViewById(R.id.txtStartDisplayDate);

        TextView txtDistance = (TextView) view.findViewById(R.id.txtDistance);


        txtStartDisplayDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text_smaller)));
        txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text_smaller)));
    }

}
