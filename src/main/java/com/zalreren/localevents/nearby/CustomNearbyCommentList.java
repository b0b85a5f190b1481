/*
 * Adapts an array of nearby-place items into list rows where a header entry shows the place's
 * details and every other entry shows one user review. The constructor pulls the shared font-size
 * table from the application object and applies the stored language setting before any row is
 * built. getView picks a layout from isHeader(), fills it from the item, and then calls
 * setFontSizeHeader or setFontSizeItem on the new view. Both row kinds turn a numeric rating
 * string into five star images through the same nested threshold chain. Photos go into web views
 * as generated HTML with a common base URL.
 */
package com.zalreren.localevents.nearby;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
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
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Nearby;
import com.zalreren.localevents.classes.ObservableWebView;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.DecimalFormat;
import java.util.Hashtable;

/**
 * Rows come from the array given to the constructor, so position in getView indexes straight into
 * it and the superclass count matches its length.
 */
public class CustomNearbyCommentList extends ArrayAdapter<Nearby.NearbyItem> {

    private final Activity context;
    /**
     * The backing array handed to the superclass; the same reference is read by getView and
     * returned by getNearbyComments.
     */
    private final Nearby.NearbyItem[] result;
    /**
     * Passed along unchanged as an extra when the website link opens a page, so the opened screen
     * knows where the user came from.
     */
    private final String parentItemCategory;

    MyApplication appSession;
    /**
     * Maps FontSizes names to integer sizes in dip; each lookup is unboxed with an (int) cast, so
     * a missing key would throw NullPointerException.
     */
    Hashtable sizes;

    /**
     * Must be built with an Activity whose application is MyApplication, because the constructor
     * casts getApplication() to it.
     */
    public CustomNearbyCommentList(Activity context, String parentItemCategory, Nearby.NearbyItem[] result) {
        super(context, R.layout.single_nearby_comment_list, result);
        this.context = context;
        this.result = result;
        this.parentItemCategory = parentItemCategory;

        appSession = (MyApplication) context.getApplication();
        sizes = appSession.getFontSizes();

        // The language stored in the local settings table is read and applied here, once per
        // adapter, before any row text is bound.
        DBOperationSettingNameValue dbNSV = new DBOperationSettingNameValue(context.getApplicationContext());
        String appLang = dbNSV.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(context, appLang);
    }

    /**
     * Returns the constructor's array itself, including the header entry if one is present.
     */
    public Nearby.NearbyItem[] getNearbyComments() {
        return result;
    }

    /**
     * A fresh layout is inflated on every call, so the incoming view is replaced. When the item at
     * this position is null, the passed view is returned unchanged.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        Nearby.NearbyItem item = result[position];

        if (item != null) {

            // A header item must really be a DetailHeader and any other item a Review, because
            // each branch casts without checking.
            if (item.isHeader()) {
                //HEADER
                view = inflater.inflate(R.layout.single_nearby_list_header, null, true);
                Nearby.DetailHeader header = (Nearby.DetailHeader)item;

                ObservableWebView placeImages = (ObservableWebView) view.findViewById(R.id.placeImages);
                TextView txtAddress            = (TextView) view.findViewById(R.id.txtAddress);
                TextView txtRating            = (TextView) view.findViewById(R.id.txtRating);
                TextView txtDistance            = (TextView) view.findViewById(R.id.txtDistance);
                ImageView imgStar1 = (ImageView) view.findViewById(R.id.imgStar1);
                ImageView imgStar2 = (ImageView) view.findViewById(R.id.imgStar2);
                ImageView imgStar3 = (ImageView) view.findViewById(R.id.imgStar3);
                ImageView imgStar4 = (ImageView) view.findViewById(R.id.imgStar4);
                ImageView imgStar5 = (ImageView) view.findViewById(R.id.imgStar5);


                TextView txtPhone            = (TextView) view.findViewById(R.id.txtPhone);
                TextView txtWebsite            = (TextView) view.findViewById(R.id.txtWebsite);
                TextView txtWorkingHour            = (TextView) view.findViewById(R.id.txtWorkingHour);

                txtAddress.setText(header.getVicinity());
                // The raw rating string is shown as text even when it is empty; only a non-empty
                // string drives the stars.
                txtRating.setText(header.getRating());

                // Stars fill left to right: each full star at or above a whole number opens the
                // test for the next one. Worked example: 3.5 makes stars 1 to 3 full and star 4
                // half. A value of exactly 1 fills star 1 only, because neither the half test nor
                // the full test for star 2 passes. Stars not touched keep whatever drawable the
                // layout gives them.
                if(header.getRating().trim().length() > 0) {
                    double rate = Double.parseDouble(header.getRating().trim());

                    if(rate < 1) {
                        imgStar1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                    }
                    else {
                        imgStar1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));

                        if(rate > 1 && rate < 2) {
                            imgStar2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                        }
                        else if(rate >= 2) {
                            imgStar2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));

                            if(rate > 2 && rate < 3) {
                                imgStar3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                            }
                            else if(rate >= 3) {
                                imgStar3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));

                                if(rate > 3 && rate < 4) {
                                    imgStar4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                                }
                                else if(rate >= 4) {
                                    imgStar4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));

                                    if(rate > 4 && rate < 5) {
                                        imgStar5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                                    }
                                    else if(rate == 5) {
                                        imgStar5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));
                                    }
                                }
                            }
                        }
                    }
                }

                // Distance is read as kilometres. Below 1 it is shown as rounded metres, so 0.4567
                // becomes "457 meters". Otherwise it is bold with at most two decimals, so 3.14159
                // becomes "3.14 km".
                if(header.getDistance().trim().length() > 0) {
                    DecimalFormat df = new DecimalFormat("#.##");
                    double distance = Double.parseDouble(header.getDistance());

                    if(distance < 1) {
                        txtDistance.setText(Html.fromHtml(Math.round((distance * 1000)) + " meters"));
                    }
                    else {
                        txtDistance.setText(Html.fromHtml("<b>" + df.format(distance) + " km</b> "));
                    }
                }
                else {
                    txtDistance.setText("");
                }

               // A null photo array hides the web view; an empty array still loads an empty page.
               if(header.getPhotos() != null) {
                   String photoHtml = "";

                   // Each photo reference becomes one full-width img tag pointing at the place
                   // photo endpoint, with a break between tags so images stack vertically.
                   for (int i = 0; i < header.getPhotos().length; i++) {
                       photoHtml += "<img src='" + Helper.GOOGLE_API_URL + "/maps/api/place/photo?key=YOUR_API_KEY&maxwidth=300&photoreference=" + header.getPhotos()[i].getPhotoReference() + "' width='100%' align='center'><br>";
                   }

                   // Loading with Helper._WEB_IMAGE_FOLDER as base URL lets relative image paths
                   // in the HTML resolve against that folder.
                   placeImages.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, photoHtml, "text/html", "utf-8", null);
               }
                else {
                    placeImages.setVisibility(View.GONE);
               }

                txtPhone.setText(header.getInternationalPhoneNumber());

                // The weekday text is flattened from a bracketed, quoted, comma-separated list
                // into HTML lines. For example ["Mon: 9-5","Tue: 10-4"] renders as two lines, Mon:
                // 9-5 and Tue: 10-4. Any comma inside an entry also becomes a line break.
                if(header.getWeekDays().trim().length() > 0) {
                    txtWorkingHour.setText(Html.fromHtml(header.getWeekDays().trim().replace("[","").replace("]","").replace("\"","").replace(",","<br>")));
                }
                else {
                    // With no hours, the whole hours block, label included, is hidden instead of
                    // showing an empty value.
                    RelativeLayout hoursLayout = (RelativeLayout) view.findViewById(R.id.hoursLayout);
                    hoursLayout.setVisibility(View.GONE);
                }

                if(header.getWebsite().trim().length() > 0) {
                    // Copied into final locals because the anonymous click listener below captures
                    // them.
                    final String website = header.getWebsite().trim();
                    final String place_id = header.getPlaceId();
                    txtWebsite.setText(Html.fromHtml("<u>" + website + "</u>"));
                    txtWebsite.setTextColor(context.getResources().getColor(R.color.Blue));
                    txtWebsite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens WebsiteActivity with the Nearby category id, the place id as
                            // reference, the trimmed URL and the parent category. The extra keys
                            // are strings the receiving activity must read under the same names.
                            Intent nxtPage = new Intent(context, WebsiteActivity.class);
                            nxtPage.putExtra("key_item_category_id", "" + MyEnums.ItemCategoy.Nearby.getValue());
                            nxtPage.putExtra("key_ref_id", place_id);
                            nxtPage.putExtra("key_url", website);
                            nxtPage.putExtra("key_parent_item_category", parentItemCategory);
                            context.startActivity(nxtPage);
                            Util.animPage(context);
                        }
                    });
                }
                else {
                    // Without a website, the text is cleared and no click listener is attached.
                    txtWebsite.setText("");
                }

                // Runs after binding so that sizes are applied to the freshly inflated header
                // views.
                setFontSizeHeader(view);
            }
            else {
                //COMMENTS
                view = inflater.inflate(R.layout.single_nearby_comment_list, null, true);
                Nearby.Review review = (Nearby.Review)item;

                ObservableWebView userImage = (ObservableWebView) view.findViewById(R.id.userImage);
                // Assigned exactly once in the branches below, so every path through them must set
                // it.
                final String photoHtml;

                TextView txtAuthor            = (TextView) view.findViewById(R.id.txtAuthor);
                TextView txtDate            = (TextView) view.findViewById(R.id.txtDate);
                TextView txtComment            = (TextView) view.findViewById(R.id.txtComment);
                TextView txtRating            = (TextView) view.findViewById(R.id.txtRating);

                ImageView imgStar1 = (ImageView) view.findViewById(R.id.imgStar1);
                ImageView imgStar2 = (ImageView) view.findViewById(R.id.imgStar2);
                ImageView imgStar3 = (ImageView) view.findViewById(R.id.imgStar3);
                ImageView imgStar4 = (ImageView) view.findViewById(R.id.imgStar4);
                ImageView imgStar5 = (ImageView) view.findViewById(R.id.imgStar5);

                // Review rows start with all five stars gray, so stars the rating chain does not
                // reach stay gray.
                imgStar1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_gray));
                imgStar2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_gray));
                imgStar3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_gray));
                imgStar4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_gray));
                imgStar5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_gray));

                if (review.getProfilePhotoUrl().trim().length() > 0) {
                    if(review.getProfilePhotoUrl().trim().toLowerCase().startsWith("http")) {
                        photoHtml = "<img src='" + review.getProfilePhotoUrl().trim() + "' width='100%' align='center'>";
                    }
                    else {
                        photoHtml = "<img src='http://" + review.getProfilePhotoUrl().trim() + "' width='100%' align='center'>";
                    }
                } else {
                    photoHtml = "<img src='google_person_gray.png' width='100%' align='center'>";
                }

                // Same base folder as the header photos, which is what lets the relative
                // placeholder image load.
                userImage.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, photoHtml, "text/html", "utf-8", null);

                txtAuthor.setText(review.getAuthorName());
                txtComment.setText(review.getText());
                txtDate.setText(review.getDate());
                txtRating.setText(review.getRating());

                // Review ratings are parsed as float and use the same star scheme as the header.
                if(review.getRating().trim().length() > 0) {
                    // As in the header, 4.2 gives four full stars and a half fifth, and only
                    // exactly 5 fills the fifth star.
                    float rate = Float.parseFloat(review.getRating().trim());

                    if(rate < 1) {
                        imgStar1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                    }
                    else {
                        imgStar1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));

                        if(rate > 1 && rate < 2) {
                            imgStar2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                        }
                        else if(rate >= 2) {
                            imgStar2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));

                            if(rate > 2 && rate < 3) {
                                imgStar3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                            }
                            else if(rate >= 3) {
                                imgStar3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));

                                if(rate > 3 && rate < 4) {
                                    imgStar4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                                }
                                else if(rate >= 4) {
                                    imgStar4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));

                                    if(rate > 4 && rate < 5) {
                                        imgStar5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow_half));
                                    }
                                    else if(rate == 5) {
                                        imgStar5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_yellow));
                                    }
                                }
                            }
                        }
                    }
                }

                // Review rows use a different set of sizes, applied by setFontSizeItem after
                // binding.
                setFontSizeItem(view);
            }
        }

        return view;
    }

    /**
     * Sizes are graded within a review row: the comment body uses text_larger, the author uses
     * text, and the date and rating label use text_smaller.
     */
    private void setFontSizeItem(View view) {
        TextView txtAuthor = (TextView) view.findViewById(R.id.txtAuthor);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        TextView txtComment = (TextView) view.findViewById(R.id.txtComment);
        TextView txtRatingLabel   = (TextView) view.findViewById(R.id.txtRatingLabel);

        txtAuthor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
        txtRatingLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
    }

    /**
     * Every header field and label, plus the txtComment label that introduces the review section,
     * gets the same text size. All these ids must exist in the header layout, or the lookups
     * return null and setTextSize throws.
     */
    private void setFontSizeHeader(View view) {
        TextView txtAddress     = (TextView) view.findViewById(R.id.txtAddress);
        TextView txtDistance    = (TextView) view.findViewById(R.id.txtDistance);
        TextView txtPhoneLabel   = (TextView) view.findViewById(R.id.txtPhoneLabel);
        TextView txtPhone   = (TextView) view.findViewById(R.id.txtPhone);
        TextView txtWorkingHourLabel   = (TextView) view.findViewById(R.id.txtWorkingHourLabel);
        TextView txtWorkingHour   = (TextView) view.findViewById(R.id.txtWorkingHour);
        TextView txtWebsiteLabel   = (TextView) view.findViewById(R.id.txtWebsiteLabel);
        TextView txtWebsite   = (TextView) view.findViewById(R.id.txtWebsite);
        TextView txtRatingLabel   = (TextView) view.findViewById(R.id.txtRatingLabel);
        TextView txtRating   = (TextView) view.findViewById(R.id.txtRating);

        //Comment Header Label
        TextView txtComment   = (TextView) view.findViewById(R.id.txtComment);

        //Setting Font Sizes
        txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));

        txtPhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));

        txtWorkingHourLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtWorkingHour.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));

        txtWebsiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));

        txtRatingLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtRating.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));

        txtComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
    }
}
