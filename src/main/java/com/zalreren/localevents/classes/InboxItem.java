/*
 * Holds one inbox entry's data with plain getters and setters, and supplies the logic for the
 * pending-count badge. The nested AsyncGetPendingInboxCount task reads the session in
 * onPreExecute, sends an "InboxPendingCount" SOAP request with the user's credentials and location
 * strings off the UI thread, and passes the parsed count to setPendingInbox on the UI thread,
 * which shows or hides the badge. The session object from MyApplication is the state shared by the
 * task's callbacks.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.soap.SoapCall;

import org.ksoap2.serialization.SoapObject;

/**
 * String fields start as empty strings, so their getters return non-null text until a setter
 * stores null; POST_IMAGE starts as null.
 */
public class InboxItem {
    private int ID = 0;
    private int USER_ID = 0;
    private int FK_ITEM_CATEGORY_ID = 0;
    private int REF_ID = 0;
    private String DATE;
    private String VIEWED;
    private String TEMPLATE_SUBJECT;
    private String TEMPLATE_BODY;
    private String POST_SUBJECT;
    private String POST_BODY;
    private String WH_BODY;
    private byte[] POST_IMAGE;
    private int FK_USER_FROM_ID;
    private String USER_MESSAGE;
    private String NICKNAME;
    private String POPUP_ITEM_CATEGORY_ID;
    private String POPUP_REF_ID;
    private String POPUP_INFO_URL;
    /**
     * Per-item selection flag, false on construction and changed only through setDeleteChecked.
     */
    private boolean deleteChecked;
    /**
     * Public static and not final, so any caller can change it for every instance at once.
     */
    public static int _MAXLENTGH_MESSAGE = 1000;

    /**
     * ID, FK_ITEM_CATEGORY_ID and REF_ID are not assigned here; they keep 0 from their field
     * initializers.
     */
    public InboxItem () {
        USER_ID = 0;
        DATE = "";
        VIEWED="";
        TEMPLATE_SUBJECT = "";
        TEMPLATE_BODY = "";
        POST_SUBJECT = "";
        POST_BODY = "";
        WH_BODY = "";
        POST_IMAGE = null;
        FK_USER_FROM_ID = 0;
        USER_MESSAGE = "";
        NICKNAME = "";
        POPUP_ITEM_CATEGORY_ID = "";
        POPUP_REF_ID = "";
        POPUP_INFO_URL = "";
        deleteChecked=false;
    }

    public boolean getDeleteChecked() { return deleteChecked; }
    public void setDeleteChecked(boolean pdeleteChecked) { deleteChecked=pdeleteChecked; }

    /**
     * Returns WH_BODY; the getter's spelling differs from setWHBody, so callers must use this
     * exact name.
     */
    public String getWHBoby() {
        return WH_BODY;
    }
    public void setWHBody(String p_WH_BODY) {
        WH_BODY = p_WH_BODY;
    }

    public String getNickname() { return NICKNAME; }
    public void setNickname(String p_NICKNAME ) { NICKNAME = p_NICKNAME; }

    public int getID() { return ID; }
    public void setID( int p_ID ) { ID = p_ID; }

    public int getUserID() { return USER_ID; }
    public void setUserID( int p_USER_ID ) { USER_ID = p_USER_ID; }

    public int getItemCategoryID() { return FK_ITEM_CATEGORY_ID; }
    public void setItemCategoryID( int p_FK_ITEM_CATEGORY_ID ) { FK_ITEM_CATEGORY_ID = p_FK_ITEM_CATEGORY_ID; }

    public int getRefID() { return REF_ID; }
    public void setRefID( int p_REF_ID ) { REF_ID = p_REF_ID; }

    public String getDate() { return DATE; }
    public void setDate( String p_DATE ) { DATE = p_DATE; }

    public String getViewed() { return VIEWED; }
    public void setViewed( String pVIEWED ) { VIEWED = pVIEWED; }

    public String getTemplateSubject() { return TEMPLATE_SUBJECT; }
    public void setTemplateSubject( String p_TEMPLATE_SUBJECT ) { TEMPLATE_SUBJECT = p_TEMPLATE_SUBJECT; }

    public String getTemplateBody() { return TEMPLATE_BODY; }
    public void setTemplateBody( String p_TEMPLATE_BODY ) { TEMPLATE_BODY = p_TEMPLATE_BODY; }

    public String getPostSubject() { return POST_SUBJECT; }
    public void setPostSubject( String p_POST_SUBJECT ) { POST_SUBJECT = p_POST_SUBJECT; }

    public String getPostBody() { return POST_BODY; }
    public void setPostBody( String p_POST_BODY ) { POST_BODY = p_POST_BODY; }

    public byte[] getPostImage() { return POST_IMAGE; }
    /**
     * Stores the array reference as given, so later changes to the caller's array show through
     * getPostImage.
     */
    public void setPostImage( byte[] p_POST_BODY ) { POST_IMAGE = p_POST_BODY; }

    public int getUserFromId() { return FK_USER_FROM_ID; }
    public void setUserFromId( int p_FK_USER_FROM_ID ) { FK_USER_FROM_ID = p_FK_USER_FROM_ID; }

    public String getUserMessage() { return USER_MESSAGE; }
    public void setUserMessage( String p_USER_MESSAGE ) { USER_MESSAGE = p_USER_MESSAGE; }

    public String getPopupItemCategoryID()         { return POPUP_ITEM_CATEGORY_ID; }
    public void setPopupItemCategoryID( String p_ITEM_CATEGORY_ID ) { POPUP_ITEM_CATEGORY_ID = p_ITEM_CATEGORY_ID; }

    public String getPopupRefID()         { return POPUP_REF_ID; }
    public void setPopupRefID( String pPOPUP_REF_ID ) { POPUP_REF_ID = pPOPUP_REF_ID; }

    public String getPopupInfoUrl()         { return POPUP_INFO_URL; }
    public void setPopupInfoUrl( String pPOPUP_INFO_URL ) { POPUP_INFO_URL = pPOPUP_INFO_URL; }

    /**
     * Zero hides the badge; 1 to 99 shows the number, e.g. 42 gives "42"; any count above 99, e.g.
     * 150, shows "1..". A negative count takes the else branch and prints as is, e.g. -1 gives
     * "-1".
     */
    public static void setPendingInbox(RelativeLayout layoutInboxPendingCount, TextView txtInboxPendingCount, int count) {
        if (count == 0)
            layoutInboxPendingCount.setVisibility(View.GONE);
        else {
            layoutInboxPendingCount.setVisibility(View.VISIBLE);
            if (count > 99)
                txtInboxPendingCount.setText("1..");
            else
                txtInboxPendingCount.setText(count + "");
        }
    }

    /**
     * Expects 14 string params in execute(): machine key at index 0, then country, province, city,
     * sub-locality, feature name, premises, sub-admin area, thoroughfare, sub-thoroughfare, postal
     * code, latitude, longitude and country code; fewer throws ArrayIndexOutOfBoundsException in
     * doInBackground.
     */
    public static class AsyncGetPendingInboxCount extends AsyncTask<String, Integer, Integer> {
        Activity activity;
        /**
         * Assigned only in onPreExecute, which runs on the UI thread before doInBackground, so
         * both later callbacks depend on that order.
         */
        MyApplication appSession;
        RelativeLayout layoutInboxPendingCount;
        TextView txtInboxPendingCount;

        public AsyncGetPendingInboxCount(Activity pActivity,RelativeLayout pLayoutInboxPendingCount,TextView pTxtInboxPendingCount)
        {
            this.activity=pActivity;
            layoutInboxPendingCount=pLayoutInboxPendingCount;
            txtInboxPendingCount = pTxtInboxPendingCount;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final Integer result){
            InboxItem.setPendingInbox(layoutInboxPendingCount, txtInboxPendingCount, result);
            // Logs the session's hash timestamp at error level after the badge has been updated.
            Log.e("AsyncGetPendingInboxCount ", appSession.getHashTimeStamp());
        }

        @Override
        protected void onPreExecute() {
            // Must be read here, before doInBackground runs; otherwise appSession stays null and
            // the background call throws NullPointerException.
            appSession = (MyApplication) activity.getApplication();

        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(final String... params) {
            int count = 0;
            // Each execution builds a new call; the base context comes from the activity given to
            // the constructor.
            SoapCall call = new SoapCall("InboxPendingCount", Helper.URL_INBOX , activity.getBaseContext());
            SoapObject request = call.GetSoapObject();
            // The pHash value is the digest of the session key over a message built from the
            // user's email, GUID and session hash timestamp, in that order.
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            request.addProperty("pUsername", appSession.getUser_2().getEmail());
            request.addProperty("pGuid", appSession.getUser_2().getGuid());
            request.addProperty("pMachineKey", params[0]);
            request.addProperty("pLogCountry",params[1]);
            request.addProperty("pLogProvince",params[2]);
            request.addProperty("pLogCity",params[3]);
            request.addProperty("pLogSubLocality",params[4]);
            request.addProperty("pLogFeatureName",params[5]);
            request.addProperty("pLogPremises",params[6]);
            request.addProperty("pLogSubAdminArea",params[7]);
            request.addProperty("pLogThoroughfare",params[8]);
            request.addProperty("pLogSubThoroughfare",params[9]);
            request.addProperty("pLogPostalCode",params[10]);
            request.addProperty("pLogLat",params[11]);
            request.addProperty("pLogLng",params[12]);
            request.addProperty("pLogCountryCode",params[13]);

            SoapCall.SoapResponse result = call.InvokeMethod(request);

            // A null response yields 0, which setPendingInbox turns into a hidden badge.
            if (result.response == null) {
                return count;
            }
            // Response text that is not a plain integer throws NumberFormatException, which is not
            // caught here.
            count = Integer.parseInt(result.response.toString());
            return count;
        }

    }

}
