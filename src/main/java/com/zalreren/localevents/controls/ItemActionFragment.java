/*
 * Shows a dialog of actions for one listed item (comment, report, message the poster, directions,
 * share, add to wishlist), driven by string arguments in the fragment's Bundle. onCreateView reads
 * those arguments and hides the rows that don't apply to the item's category, its poster or empty
 * parameters. It then wires each remaining row to a click handler and scales the labels through
 * setFontSize. Each handler starts an activity on the host, or queues a wishlist save, and then
 * dismisses the dialog. The host must implement IItemAction: onAttach enforces it, and onDetach
 * swaps back to a no-op callback.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.WishlistItem;
import com.zalreren.localevents.comment.CommentActivity;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.inbox.message.InboxMessageActivity;
import com.zalreren.localevents.report.ReportActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.Locale;

public class ItemActionFragment extends DialogFragment {

    /**
     * Starts as the shared no-op callback, so the field is never null before attach or after
     * detach.
     */
    private IItemAction actionCallbacks = sDummyActionCallbacks;
    Activity activity;
    /**
     * Font-size table from the application session, keyed by FontSizes.names with Integer dip
     * values; filled in onCreateView, so setFontSize must run after that.
     */
    Hashtable sizes;
    MyApplication appSession;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Fails at attach time, rather than later at a callback, when the host activity lacks the
        // interface.
        if(!(activity instanceof IItemAction)){
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        actionCallbacks = (IItemAction)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets to the no-op so the fragment stops referencing the detached activity.
        actionCallbacks = sDummyActionCallbacks;
    }

    public interface IItemAction {
        public void ItemctionDialogCallBack();
    }

    /**
     * Static no-op used whenever no activity is attached.
     */
    private static IItemAction sDummyActionCallbacks = new IItemAction() {

        @Override
        public void ItemctionDialogCallBack() {
        }
    };

    /**
     * Sets no arguments, so the caller must call setArguments before showing. The required keys
     * are sharedParam, wishListParam, directionParam and itemCategoryID; postID, postSubject,
     * userFromID, wikiImageUrl and wikiSimpleBody are optional. Without arguments, getArguments()
     * returns null and onCreateView fails.
     */
    public static ItemActionFragment newInstance(){
        ItemActionFragment fragment = new ItemActionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        this.appSession = ((MyApplication) activity.getApplication());
        this.sizes = appSession.getFontSizes();
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
        // requestFeature must happen before the dialog's content is set, which is why it runs here
        // in onCreateView. The transparent background leaves only the inflated layout visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final View v = inflater.inflate(R.layout.fragment_item_action, container, false);
        // sharedParam, wishListParam and directionParam are trimmed later without null checks, so
        // the caller passes empty strings to hide their rows. itemCategoryID is parsed as an int
        // throughout and must be numeric.
        final String sharedParam = getArguments().getString("sharedParam");
        final String wishListParam = getArguments().getString("wishListParam");
        final String directionParam = getArguments().getString("directionParam");
        final String itemCategoryID = getArguments().getString("itemCategoryID");
        String wikiImageUrl = "";
        String wikiSimpleBody = "";

        // The wiki fields stay empty unless wikiImageUrl was passed, so the wishlist handler falls
        // back to the values packed in wishListParam.
        if (getArguments().get("wikiImageUrl") != null) {
            wikiImageUrl = getArguments().getString("wikiImageUrl");
            wikiSimpleBody = getArguments().getString("wikiSimpleBody");
        }
        // Final copies so the anonymous click listeners can capture them.
        final String pWikiImageUrl = wikiImageUrl;
        final String pWikiSimpleBody = wikiSimpleBody;

        RelativeLayout layoutCircleClose = (RelativeLayout) v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RelativeLayout layoutCommentDivider = (RelativeLayout) v.findViewById(R.id.layoutCommentDivider);
        RelativeLayout layoutComment = (RelativeLayout) v.findViewById(R.id.layoutComment);
        RelativeLayout layoutReportDivider = (RelativeLayout) v.findViewById(R.id.layoutReportDivider);
        RelativeLayout layoutReport = (RelativeLayout) v.findViewById(R.id.layoutReport);
        RelativeLayout layoutInboxMessageDivider = (RelativeLayout) v.findViewById(R.id.layoutInboxMessageDivider);
        RelativeLayout layoutInboxMessage = (RelativeLayout) v.findViewById(R.id.layoutInboxMessage);

        MyApplication appSession = ((MyApplication) activity.getApplication());

        // Comment, report and message rows apply only to an item with a non-blank postID whose
        // category is not Nearby, RSSNews, Info or Today. Otherwise the else branch hides all
        // three rows and their dividers.
        if (getArguments().getString("postID") != null && getArguments().getString("postID").trim().length() > 0 && Integer.parseInt(itemCategoryID) != MyEnums.ItemCategoy.Nearby.getValue() &&
                Integer.parseInt(itemCategoryID) != MyEnums.ItemCategoy.RSSNews.getValue() && Integer.parseInt(itemCategoryID) != MyEnums.ItemCategoy.Info.getValue()&& Integer.parseInt(itemCategoryID) != MyEnums.ItemCategoy.Today.getValue()) {
            final String postID = getArguments().getString("postID");
            final String postSubject = getArguments().getString("postSubject");
            final String userFromID = getArguments().getString("userFromID");

            // When logged out, the session records Comment as the pending login action with the
            // post id and an empty subject before going to login. Otherwise CommentActivity starts
            // for result with request code 120 on the host, so the host's onActivityResult
            // receives the outcome.
            layoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!appSession.isLoggedIn()) {
                        appSession.setLoginActionType(MyEnums.loginStarter.Comment.getValue());
                        appSession.setLoginPostid(postID);
                        appSession.setLoginSubject("");
                        Helper.goToLogin(activity);
                    } else {
                        Helper.openWait(activity);
                        Intent intent = new Intent(activity, CommentActivity.class);
                        intent.putExtra("refID", postID);
                        intent.putExtra("itemCategory", itemCategoryID);
                        activity.startActivityForResult(intent, 120);
                        Util.animPage(activity);
                        Helper.closeWait(activity);
                    }
                    dismiss();
                }
            });

            // Report is hidden when the poster is unknown or is the current user, compared as
            // strings. For example, userFromID "42" against user id 42 gives "42" on both sides,
            // so the row is hidden.
            if (userFromID == null || userFromID.compareTo("" + appSession.getUser_2().getUserId()) == 0) {
                layoutReport.setVisibility(View.GONE);
                layoutReportDivider.setVisibility(View.GONE);
            } else {
                // Unlike the comment path, the logged-out branch also stores postSubject in the
                // session. The logged-in branch starts ReportActivity with request code 125.
                layoutReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!appSession.isLoggedIn()) {
                            appSession.setLoginActionType(MyEnums.loginStarter.Report.getValue());
                            appSession.setLoginPostid(postID);
                            appSession.setLoginSubject(postSubject);
                            Helper.goToLogin(activity);
                        } else {
                            Helper.openWait(activity);
                            Intent intent = new Intent(activity, ReportActivity.class);
                            intent.putExtra("subject", postSubject);
                            intent.putExtra("refID", postID);
                            intent.putExtra("itemCategoryID", itemCategoryID);
                            activity.startActivityForResult(intent, 125);
                            Util.animPage(activity);
                            Helper.closeWait(activity);
                        }
                        dismiss();
                    }
                });
            }

            // Messaging the poster applies only to Ads, Housing, Job and Promotion items, and only
            // when the poster is known and is not the current user.
            if (Integer.parseInt(itemCategoryID) == MyEnums.ItemCategoy.Ads.getValue() || Integer.parseInt(itemCategoryID) == MyEnums.ItemCategoy.Housing.getValue() ||
                    Integer.parseInt(itemCategoryID) == MyEnums.ItemCategoy.Job.getValue() || Integer.parseInt(itemCategoryID) == MyEnums.ItemCategoy.Promotion.getValue()) {
                if (userFromID != null && userFromID.compareTo("" + appSession.getUser_2().getUserId()) != 0) {
                    layoutInboxMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike comment and report, the logged-out path records no pending
                            // login action in the session. The logged-in path uses startActivity,
                            // so no result comes back to the host.
                            if (!appSession.isLoggedIn()) {
                                Helper.goToLogin(activity);
                            } else {
                                Helper.openWait(activity);
                                Intent intent = new Intent(activity, InboxMessageActivity.class);
                                intent.putExtra("key_ref_id", postID);
                                intent.putExtra("key_item_category_id", itemCategoryID);
                                intent.putExtra("key_user_from_id", userFromID);
                                activity.startActivity(intent);
                                Util.animPage(activity);
                                Helper.closeWait(activity);
                            }
                            dismiss();
                        }
                    });
                } else {
                    layoutInboxMessage.setVisibility(View.GONE);
                    layoutInboxMessageDivider.setVisibility(View.GONE);
                }
            } else {
                layoutInboxMessage.setVisibility(View.GONE);
                layoutInboxMessageDivider.setVisibility(View.GONE);
            }
        } else {
            layoutInboxMessage.setVisibility(View.GONE);
            layoutInboxMessageDivider.setVisibility(View.GONE);
            layoutReport.setVisibility(View.GONE);
            layoutReportDivider.setVisibility(View.GONE);
            layoutComment.setVisibility(View.GONE);
            layoutCommentDivider.setVisibility(View.GONE);
        }

        final RelativeLayout layoutDirection = (RelativeLayout) v.findViewById(R.id.layoutDirection);
        layoutDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass. On failure the no-internet error is checked first:
                // network true and internet false gives no-internet; network false and internet
                // true gives location-disabled; both false gives no-internet.
                if (Util.isNetworkAvailable(activity) && Util.isInternetAvailable()) {
                    // The -1 limit keeps trailing empty fields, so positions stay fixed: field 0
                    // is the destination latitude, 1 the longitude and 2 the label shown in
                    // parentheses.
                    String[] params = directionParam.split(Helper._SEPERATOR, -1);
                    MyApplication appSession = ((MyApplication) activity.getApplication());
                    String uri;
                    // The start point is the session's search location when one is set, otherwise
                    // the position reported by a new LocationFinder.
                    if (appSession.getMySearchLocationInfo().getLatLng() != null) {
                        // Locale.ENGLISH keeps %f decimals as dots on any device locale, e.g. 48.5
                        // becomes "48.500000" rather than "48,500000", which the URL query needs.
                        uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%s,%s (%s)&dirflg=w", appSession.getMySearchLocationInfo().getLatitude(), appSession.getMySearchLocationInfo().getLongitude(), params[0], params[1], params[2]);
                    } else {
                        LocationFinder startPoint = new LocationFinder(activity);
                        uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%s,%s (%s)&dirflg=w", startPoint.getLocationInfo().getLatitude(), startPoint.getLocationInfo().getLongitude(), params[0], params[1], params[2]);
                    }

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));

                    // Names the maps app's activity explicitly; if it is not installed,
                    // startActivity throws and the catch below retries without a target.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // Google Maps is missing: let any map-capable app handle the link
                        try {
                            Intent unrestrictedIntent = new Intent(
                                    android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                            // If no app handles the plain link either, the inner catch swallows it
                            // and the dialog still closes.
                            activity.startActivity(unrestrictedIntent);
                        } catch (ActivityNotFoundException innerEx) {
                        }
                    }
                } else if(!Util.isInternetAvailable()){
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                }
                else if(!Util.isNetworkAvailable(activity)){
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                }
                dismiss();
            }
        });

        RelativeLayout layoutShare = (RelativeLayout) v.findViewById(R.id.layoutShare);
        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the category and the packed sharedParam to Helper.share, which decides
                // what is shared.
                Helper.share(activity, Integer.parseInt(itemCategoryID), sharedParam);
                dismiss();
            }
        });

        RelativeLayout layoutWishlist = (RelativeLayout) v.findViewById(R.id.layoutWishlist);
        layoutWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array returned by Helper.setLogParameters is read by fixed position 0
                // through 26. Item fields come first; the log fields start at position 13.
                String[] params = wishListParam.split(Helper._SEPERATOR, -1);
                params = Helper.setLogParameters(activity, params);

                if (params.length < 1) ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                else {
                    WishlistItem wishlist = new WishlistItem();
                    wishlist.setRefID(params[0]);
                    wishlist.setItemCategory(params[1]);
                    wishlist.setWikiPageId(params[2]);
                    wishlist.setWikiPageUrl(params[3]);
                    wishlist.setWikiLang(params[4]);
                    // A non-blank wiki image or body from the arguments overrides the packed value
                    // at position 5 or 7.
                    if (pWikiImageUrl.trim().length() > 0)
                        wishlist.setWikiImageUrl(pWikiImageUrl);
                    else
                        wishlist.setWikiImageUrl(params[5]);
                    wishlist.setSubject(params[6]);
                    if (pWikiSimpleBody.trim().length() > 0)
                        wishlist.setBody(pWikiSimpleBody);
                    else
                        wishlist.setBody(params[7]);
                    wishlist.setLatitude(params[8]);
                    wishlist.setLongitude(params[9]);
                    wishlist.setParam(params[10]);
                    wishlist.setGooglePlaceId(params[11]);
                    wishlist.setFlagDisplayAddress(params[12]);
                    wishlist.setLogMachineKey(params[13]);
                    wishlist.setLogCountry(params[14]);
                    wishlist.setLogProvince(params[15]);
                    wishlist.setLogCity(params[16]);
                    wishlist.setLogSubLocality(params[17]);
                    wishlist.setLogFeatureName(params[18]);
                    wishlist.setLogPremises(params[19]);
                    wishlist.setLogSubAdminArea(params[20]);
                    wishlist.setLogThoroughfare(params[21]);
                    wishlist.setLogSubThoroughfare(params[22]);
                    wishlist.setLogPostalCode(params[23]);
                    wishlist.setLogLat(params[24]);
                    wishlist.setLogLng(params[25]);
                    wishlist.setLogCountryCode(params[26]);

                    // The save is queued with execute and the dialog is dismissed right after,
                    // without waiting for the result.
                    WishlistItem.AsyncAddWishlist addWishlist = new WishlistItem.AsyncAddWishlist(activity, true);
                    addWishlist.execute(wishlist);
                }
                dismiss();
            }
        });

        // Share is shown only for a non-blank sharedParam on a non-Nearby item; its divider is
        // hidden along with it.
        if (sharedParam.trim().length() != 0 && Integer.parseInt(itemCategoryID) != MyEnums.ItemCategoy.Nearby.getValue())
            layoutShare.setVisibility(View.VISIBLE);
        else {
            layoutShare.setVisibility(View.GONE);

            RelativeLayout layoutShareDivider = (RelativeLayout) v.findViewById(R.id.layoutShareDivider);
            layoutShareDivider.setVisibility(View.GONE);
        }

        // Only the wishlist row changes here; no wishlist divider is touched.
        if (wishListParam.trim().length() == 0)
            layoutWishlist.setVisibility(View.GONE);
        else
            layoutWishlist.setVisibility(View.VISIBLE);

        if (directionParam.trim().length() == 0)
        {
            layoutDirection.setVisibility(View.GONE);

            RelativeLayout layoutDirectionDivider = (RelativeLayout) v.findViewById(R.id.layoutDirectionDivider);
            layoutDirectionDivider.setVisibility(View.GONE);
        }
        else
        {
            // Directions are offered only when the target has non-zero coordinates
            String[] params = directionParam.split(Helper._SEPERATOR, -1);
            // The isEmpty check keeps an empty first field from reaching parseDouble. For example,
            // fields "0" and "0" hide the row, while "0" and "12.5" show it. A non-numeric field
            // throws here.
            if (params.length >= 2 && !params[0].isEmpty() && (Double.parseDouble(params[0]) != 0 || Double.parseDouble(params[1]) != 0))
                layoutDirection.setVisibility(View.VISIBLE);
            else
                layoutDirection.setVisibility(View.GONE);
        }

        // Runs last and sizes all six labels, hidden rows included.
        setFontSize(v);
        return v;
    }

    /**
     * Gives every action label the text_larger size in dip from sizes. The cast unboxes the value,
     * so the table must map that key to an Integer.
     */
    private void setFontSize(View view){
        TextView txtDirection = (TextView)view.findViewById(R.id.txtDirection);
        TextView txtShare = (TextView)view.findViewById(R.id.txtShare);
        TextView txtWishlist = (TextView)view.findViewById(R.id.txtWishlist);
        TextView txtInboxMessage = (TextView)view.findViewById(R.id.txtInboxMessage);
        TextView txtAddComment = (TextView)view.findViewById(R.id.txtAddComment);
        TextView txtReport = (TextView)view.findViewById(R.id.txtReport);

        txtDirection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtShare.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtWishlist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtInboxMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtAddComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtReport.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
    }

}
