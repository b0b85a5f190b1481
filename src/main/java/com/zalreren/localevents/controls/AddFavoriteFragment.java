/*
 * Shows a dialog that asks for a name, saves the current search filter on the server as a named
 * favorite, then stores it locally and tells the host activity. newInstance keeps the filter and
 * the fragment in static fields, which the static AsyncAddUserFavorite reads later, so each call
 * replaces what an earlier one stored. On submit the name must be non-empty and not already used
 * locally, ignoring case; a wait indicator is opened, connectivity and location parameters are
 * checked, and the task is started. The task sends a signed SOAP request in the background and,
 * when the server returns a positive id, writes the favorite to the local database, hides the
 * host's favorite button and dismisses the dialog.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUserFavoritesSearch;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FavoriteSearch;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link AddFavoriteFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class AddFavoriteFragment extends DialogFragment {
    /**
     * Set by newInstance so the static task can dismiss the dialog after a successful save.
     */
    static AddFavoriteFragment fragment;
    /**
     * No-op callback used while no activity is attached, so the task can call postCallbacks
     * without a null check.
     */
    private static IFavoriteCallback sDummyPostCallbacks = new IFavoriteCallback() {
        @Override
        public void hideFavoriteButton() {
        }
    };
    public interface IFavoriteCallback {

		void hideFavoriteButton();
	}
    /**
     * The filter being saved: newInstance stores it, the submit handler sets its name, and the
     * task sends it and then gives it the server id.
     */
    static FavoriteSearch favorite;

    /**
     * Static and public so the static task can reach it; onAttach points it at the host and
     * onDetach resets it to the no-op, so a save that finishes after detach calls nothing on the
     * host.
     */
    public static IFavoriteCallback postCallbacks = sDummyPostCallbacks;
    Activity activity;
    MyApplication appSession;
    Hashtable sizes;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host does not implement the favorite callback.
        if (!(activity instanceof IFavoriteCallback)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        postCallbacks = (IFavoriteCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        postCallbacks = sDummyPostCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
            * Use this factory method to create a new instance of
            * this fragment using the provided parameters.
            *
            * @return A new instance of fragment AddFavoriteFragment.
    */
    public static AddFavoriteFragment newInstance(FavoriteSearch favoriteArg) {
        fragment = new AddFavoriteFragment();
        favorite=favoriteArg;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity=getActivity();
        appSession=(MyApplication)activity.getApplication();
        sizes=appSession.getFontSizes();
        // The stored language setting is applied before the layout is inflated.
        DBOperationSettingNameValue db=new DBOperationSettingNameValue(activity.getApplicationContext());
        String langCode=db.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(activity, langCode);
        // requestFeature must come before the dialog's content is set; the transparent background
        // removes the default dialog frame.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v=inflater.inflate(R.layout.fragment_add_user_favorite, container, false);
        final TextView txtError=(TextView)v.findViewById(R.id.txtError);
        final EditText editName=(EditText)v.findViewById(R.id.editName);
        RelativeLayout layoutCircleClose=(RelativeLayout)v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        RelativeLayout layoutSubmit=(RelativeLayout)v.findViewById(R.id.layoutSubmit);
        layoutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed before the length check, so a name made only of spaces
                // counts as empty.
                if(editName.getText().toString().trim().length()==0)
                {
                    txtError.setText(activity.getResources().getString(R.string.error_favorite_name_empty));
                }
                else
                {
                    // check for existing name
                    DBOperationUserFavoritesSearch dbFavorite=new DBOperationUserFavoritesSearch(activity);
                    // Duplicates are checked against locally stored favorites only, comparing
                    // trimmed input case-insensitively; an existing "Jobs" blocks " jobs ".
                    List<FavoriteSearch> favorites=dbFavorite.getAllUserFavorites();
                    boolean nameExist=false;
                    for(int i=0;i<favorites.size();i++)
                    {
                        if(favorites.get(i).getFAVORITE_NAME().compareToIgnoreCase(editName.getText().toString().trim())==0)
                        {
                            nameExist=true;
                            break;
                        }
                    }
                    if(nameExist)
                    {
                        txtError.setText(activity.getResources().getString(R.string.error_favorite_name_exist));
                    }
                    else
                    {
                        // The name must be set before the task starts, because doInBackground
                        // sends it as pFavoriteName.
                        favorite.setFAVORITE_NAME(editName.getText().toString().trim());
                        // The wait indicator opened here is closed in the early-exit branches below
                        // and after the save completes in onPostExecute.
                        Helper.openWait(activity);
                        boolean isNetAvail=Util.isNetworkAvailable(activity);
                        boolean isInternetAvail=Util.isInternetAvailable();
                        // Device network state and internet reachability must both hold; if either
                        // fails, an error is shown and the wait indicator is closed.
                        if(isNetAvail&&isInternetAvail)
                        {
                            // The returned array supplies the machine key and location fields that
                            // the task reads as params[0] to params[13]; an empty array is
                            // reported as location being disabled.
                            String params[]= Helper.setLogParameters(activity,null);
                            if(params.length<1)
                            {
                                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                                Helper.closeWait(activity);
                                return;
                            }
                            AsyncAddUserFavorite userFavo = new AsyncAddUserFavorite(activity);
                            userFavo.execute(params);
                        }
                        else
                        {
                            // Internet reachability is tested first, so when both checks fail the
                            // no-internet error is the one shown.
                            if(!isInternetAvail)
                            {
                                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                                Helper.closeWait(activity);
                            }
                            else if(!isNetAvail)
                            {
                                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                                Helper.closeWait(activity);
                            }

                        }
                    }
                }

            }
        });
        setFontSize(v);
        return v;
    }

    private void setFontSize(View view) {
        TextView txtHeader=(TextView)view.findViewById(R.id.txtHeader);
        TextView txtDescription=(TextView)view.findViewById(R.id.txtDescription);
        TextView txtError=(TextView)view.findViewById(R.id.txtError);
        EditText editName=(EditText)view.findViewById(R.id.editName);

        txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_xlarger));
        txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_larger));
        txtError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
        editName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_larger));
    }

    // ****** Favorite Search ********* //
    public static class AsyncAddUserFavorite extends AsyncTask<String, Integer, String> {
        MyApplication appSession;
        Activity activity;
        public AsyncAddUserFavorite(Activity params) {
            activity=params;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // A positive number is the id the server assigned; anything else, including "-1" from
            // a failed call, takes the failure branch. The result must be numeric because parseInt
            // is applied to it.
            if(Integer.parseInt(result)>0) // Success
            {
                // also add to local database
                favorite.setID(Integer.parseInt(result));
                DBOperationUserFavoritesSearch dbFavorite=new DBOperationUserFavoritesSearch(activity);
                dbFavorite.addFavorite(favorite);
                // The wait indicator is closed on both the success and failure paths, matching the
                // one opened in the submit handler.
                Helper.closeWait(activity);
                postCallbacks.hideFavoriteButton();
                fragment.dismiss();
            }
            else // Failed
            {
                ErrorFactory.fetchError(activity,Helper.ErrorCodes.ZALREREN_E02_ERROR_ADD_RECORD.toString());
                Helper.closeWait(activity);
            }
        }

        @Override
        protected void onPreExecute() {
            // Fetched on the UI thread before the background work, which reads the session's key,
            // user and hash time stamp.
            appSession=(MyApplication)activity.getApplication();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            String result="";
            SoapCall soapCall = new SoapCall("addUserFavoriteSearch",Helper.URL_USER_SERVICE,activity.getBaseContext());
            SoapObject soapObject = soapCall.GetSoapObject();
            // pHash is an HMAC-MD5 digest, keyed by the session key, of a message built from an
            // empty first part, the user's guid and the current hash time stamp; that time stamp
            // is replaced after every call, so each request is signed with the newest one.
            soapObject.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(),appSession.getHashTimeStamp()})));
            soapObject.addProperty("pGuid", appSession.getUser_2().getGuid());
            // String fields of the filter are sent trimmed; the category id is sent as returned by
            // its getter.
            soapObject.addProperty("pItemCatogoryId", favorite.getFK_ITEM_CATEGORY_ID());
            soapObject.addProperty("pCategory", favorite.getCATEGORY().trim());
            soapObject.addProperty("pSubCategory", favorite.getSUB_CATEGORY().trim());
            soapObject.addProperty("pType", favorite.getTYPE().trim());
            soapObject.addProperty("pLangCode", favorite.getLANGUAGE_CODE().trim());
            soapObject.addProperty("pLocationType", favorite.getLOCATION_TYPE().trim());
            soapObject.addProperty("pFromPrice", favorite.getFROM_PRICE().trim());
            soapObject.addProperty("pToPrice", favorite.getTO_PRICE().trim());
            soapObject.addProperty("pBedrooms", favorite.getBEDROOMS().trim());
            soapObject.addProperty("pWshrooms", favorite.getWASHROOMS().trim());
            soapObject.addProperty("pPostedBy", favorite.getPOSTED_BY().trim());
            soapObject.addProperty("pEmployeeType", favorite.getEMPLOYEE_TYPE().trim());
            soapObject.addProperty("pRssChannelSource", favorite.getRSS_CHANNEL_SOURCE().trim());
            soapObject.addProperty("pCountryCode", favorite.getCOUNTRY_CODE().trim());
            soapObject.addProperty("pNationalityCode", favorite.getNATIONALITY_CODE().trim());
            soapObject.addProperty("pText", favorite.getTEXT().trim());
            soapObject.addProperty("pParameters", favorite.getPARAMETERS().trim());
            soapObject.addProperty("pFavoriteName", favorite.getFAVORITE_NAME().trim());
            // Add extra parameter
            soapObject.addProperty("pMachineKey", params[0]);
            soapObject.addProperty("pLogCountry", params[1]);
            soapObject.addProperty("pLogProvince", params[2]);
            soapObject.addProperty("pLogCity", params[3]);
            soapObject.addProperty("pLogSubLocality", params[4]);
            soapObject.addProperty("pLogFeatureName", params[5]);
            soapObject.addProperty("pLogPremises", params[6]);
            soapObject.addProperty("pLogSubAdminArea", params[7]);
            soapObject.addProperty("pLogThoroughfare", params[8]);
            soapObject.addProperty("pLogSubThoroughfare", params[9]);
            soapObject.addProperty("pLogPostalCode", params[10]);
            soapObject.addProperty("pLogLat", params[11]);
            soapObject.addProperty("pLogLng", params[12]);
            soapObject.addProperty("pLogCountryCode", params[13]);
            SoapCall.SoapResponse soapResult = soapCall.InvokeMethod(soapObject);

            // A null response means the call failed; the error is written to the local error table
            // only when the network was available, so offline failures are not recorded there.
            if(soapResult.response==null) // Failed
            {
                if(soapResult.isNetworkAvailable)
                {
                    DBOperationAppError dbError=new DBOperationAppError(activity);
                    dbError.addError("FavoriteSearch - AsyncGetUserFavoriteSearches[doInBackground]",soapResult.error,params[11],params[12]);
                }
                // When the error text contains the hash error code, a time stamp is extracted from
                // it and stored so the next request signs with it.
                if (soapResult.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1) //Hash exception
                {
                    String newHashTimeStamp = Helper.getTimeStampFromError(soapResult.error);
                    appSession.setHashTimeStamp(newHashTimeStamp);
                    Log.e("Time Stamp [Error - AsyncGetUserFavoriteSearches]", newHashTimeStamp);
                }
                // "-1" sends onPostExecute into its failure branch.
                result="-1";
            }
            else // Success
            {
                SoapObject soapObject1 = (SoapObject) soapResult.response;
                // On success the response carries a fresh TimeStamp for the next signature and a
                // Message that onPostExecute parses as the new favorite id.
                String newHashTimeStamp=soapObject1.getPropertyAsString("TimeStamp");
                appSession.setHashTimeStamp(newHashTimeStamp);
                Log.e("Time Stamp [AsyncGetUserFavoriteSearches]", newHashTimeStamp);
                result=soapObject1.getPropertyAsString("Message");
            }
            return result;
        }
    }

}
