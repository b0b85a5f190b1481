/*
 * Runs the screen where a user enters a verification code, or asks for a new one, against the
 * login SOAP service. Submit checks that the field is not blank and that the device is online,
 * collects device log values through Helper.setLogParameters, and starts CodeVerification.
 * CodeVerification shows a wait screen, calls VerifyUserByCode, and on success saves user status 1
 * locally and returns RESULT_OK. The resend link starts ResendCode, which calls
 * ResendVerificationCode. Both requests sign the email with the session's hash timestamp, and
 * every reply or hash error replaces that timestamp, so each call uses the one set by the call
 * before it.
 */
package com.zalreren.localevents.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.ServiceTimeStamp;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;

public class VerificationCodeActivity extends Activity {
    EditText editTextCode;
    TextView msgErrorCode, txtMsg, txtResendCode;
    /**
     * Holds the outer instance so the click listeners and the AsyncTask inner classes can pass a
     * Context without writing VerificationCodeActivity.this.
     */
    Activity activity = this;
    /**
     * Font sizes keyed by FontSizes.names, taken from the application object; setFontSize casts
     * each entry to Integer.
     */
    Hashtable sizes;
    /**
     * Read once in onCreate from the local language setting and sent as pLangCode only by
     * ResendCode.
     */
    String langCode;
    MyApplication appSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);

        appSession = (MyApplication) activity.getApplication();
        sizes = appSession.getFontSizes();

        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        // Applies the stored language to this Activity; the same setting is read again just below
        // to fill langCode.
        Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        langCode = nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());

        editTextCode = (EditText) findViewById(R.id.editTextCode);
        msgErrorCode = (TextView) findViewById(R.id.msgErrorCode);
        txtMsg = (TextView) findViewById(R.id.txtMsg);

        // Both messages start hidden; validation shows msgErrorCode and a failed verification
        // shows txtMsg.
        msgErrorCode.setVisibility(View.GONE);
        txtMsg.setVisibility(View.GONE);

        txtResendCode = (TextView) findViewById(R.id.txtResendCode);
        txtResendCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no extra parameters, the array holds only the machine key and location log
                // values, 14 entries that ResendCode reads as indices 0 to 13; an empty array is
                // reported as location disabled.
                String[] allParams = Helper.setLogParameters(activity, null);
                if (allParams.length < 1) {
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                }
                else {
                    ResendCode resend = new ResendCode();
                    resend.execute(allParams);
                }

            }
        });

        // Back Button
        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The caller sees RESULT_CANCELED, unlike a successful verification, which returns
                // RESULT_OK.
                setResult(RESULT_CANCELED);
                finish();
                Util.animPage(activity);
            }

        });

        // Submit Button
        RelativeLayout layoutSubmit = (RelativeLayout) findViewById(R.id.layoutSubmit);
        layoutSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                txtMsg.setVisibility(View.GONE);
                msgErrorCode.setVisibility(View.GONE);
                // VALIDATING [CODE]
                if (validVerificationParam()) {
                    // Both checks must pass; if either fails, the code is not sent.
                    boolean isNetAvail = Util.isNetworkAvailable(activity);
                    boolean isInternetAvail = Util.isInternetAvailable();
                    if (isNetAvail && isInternetAvail) {
                        CodeVerification verify = new CodeVerification();
                        String[] params = new String[]{editTextCode.getText().toString()};
                        String[] allParams = Helper.setLogParameters(activity, params);
                        // doInBackground reads the code at index 0 and log values at 1 to 14, so a
                        // full array has 15 entries; a length of 1 means no log values were added
                        // and is treated as location disabled.
                        if (allParams.length <= params.length) {
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                        }
                        else {
                            verify.execute(allParams);
                        }
                    }
                    else {
                        // When both checks fail, only the no-internet error is shown, because that
                        // branch is tested first.
                        if (!isInternetAvail) {
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                        }
                        else if (!isNetAvail) {
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                        }
                    }
                }
            }
        });

        // Runs after all listeners are set; it looks the views up again by id, so the fields
        // assigned above are not needed for it.
        setFontSize();
    }

    /**
     * Each size is unboxed from the Hashtable, so a missing key gives null and setTextSize throws
     * NullPointerException when it is unboxed.
     */
    private void setFontSize() {
        TextView txtVerificationHeader = (TextView) findViewById(R.id.txtVerificationHeader);
        TextView txtCodeDesc = (TextView) findViewById(R.id.txtCodeDesc);
        TextView txtCode = (TextView) findViewById(R.id.txtCode);
        TextView txtResendCode = (TextView) findViewById(R.id.txtResendCode);
        EditText editTextCode = (EditText) findViewById(R.id.editTextCode);
        TextView msgErrorCode = (TextView) findViewById(R.id.msgErrorCode);
        TextView txtMsg = (TextView) findViewById(R.id.txtMsg);

        txtVerificationHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));  // page header
        txtCodeDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));    // code desc
        txtCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));        // code
        txtResendCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));  // code resend
        editTextCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text)); // code text
        msgErrorCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));    // code error msg
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));   // validation msg
    }

    /**
     * Whitespace-only input counts as empty, but the submit handler sends the untrimmed text, so
     * surrounding spaces reach the service.
     */
    private boolean validVerificationParam() {
        boolean valid = true;
        // VALIDATING [TEXTBOX]
        if (editTextCode.getText().toString().trim().length() == 0) {
            msgErrorCode.setVisibility(View.VISIBLE);
            valid = false;
        }
        return valid;
    }

    /**
     * The caller must pass the code first and then 14 log values; the wait screen covers the
     * Activity from onPreExecute until onPostExecute closes it.
     */
    private class CodeVerification extends AsyncTask<String, Integer, ServiceTimeStamp> {

        public CodeVerification() {}

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ServiceTimeStamp result
        ) {
            // Success needs an empty error and a Message of "1", ignoring case and surrounding
            // whitespace; any other Message counts as failure even when there is no error.
            if (result.getError().trim().length() == 0 && result.getMessage().trim().compareToIgnoreCase("1") == 0) {

                String timeStamp = result.getTimeStamp();
                // Saved so that the pHash of the next request is built from the timestamp the
                // server has just returned.
                appSession.setHashTimeStamp(timeStamp);
                Log.e("Time Stamp [CodeVerification]",timeStamp);

                // Update User Status
                User user = appSession.getUser_2();
                // The status change is written only to the local user table through
                // DBOperationUser.updateStatus, after the server has accepted the code.
                user.setStatus(1);
                DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
                _userInfo.updateStatus(user);

                setResult(RESULT_OK);
                finish();
                Util.animPage(activity);
            } else {
                // On a hash error, the timestamp is taken from the error text, so a retry signs
                // with the server's current value instead of the rejected one.
                if(result.getError().trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1){
                    appSession.setHashTimeStamp(Helper.getTimeStampFromError(result.getError()));
                    Log.e("Time Stamp [Error - CodeVerification]", result.getTimeStamp());
                }

                // The field is cleared and txtMsg shown, so the user can type the code again and
                // resubmit.
                editTextCode.setText("");
                txtMsg.setVisibility(View.VISIBLE);
            }
            // FINISH "WAIT" ACTIVITY
            finishActivity(10);
        }

        @Override
        protected void onPreExecute() {
            // WAIT ACTIVITY
            Intent loadPage = new Intent(VerificationCodeActivity.this, WaitActivity.class);
            // Request code 10 matches the finishActivity(10) call in onPostExecute, which closes
            // the wait screen after both success and failure.
            startActivityForResult(loadPage, 10);
            Util.animPage(activity);
            // END WAIT ACTIVITY
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.e("CodeVerification", "VerifyUserByCode");
        }

        @Override
        protected ServiceTimeStamp doInBackground(String... params) {
            SoapCall call = new SoapCall("VerifyUserByCode", Helper.URL_LOGIN, activity.getBaseContext());
            SoapObject request = call.GetSoapObject();
            // The HMAC-MD5 digest is keyed by the session key and covers a message built from the
            // email, an empty string and the stored hash timestamp, in that order.
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail(),"",appSession.getHashTimeStamp()})));
            request.addProperty("pEmail", appSession.getUser_2().getEmail());
            // Indices here follow the layout built in the submit handler: the code is at 0, the
            // machine key at 1, and the location fields from 2 onward.
            request.addProperty("pCode", params[0]);
            request.addProperty("pMachineKey", params[1]);
            request.addProperty("pLogCountry", params[2]);
            request.addProperty("pLogProvince", params[3]);
            request.addProperty("pLogCity", params[4]);
            request.addProperty("pLogSubLocality", params[5]);
            request.addProperty("pLogFeatureName", params[6]);
            request.addProperty("pLogPremises", params[7]);
            request.addProperty("pLogSubAdminArea", params[8]);
            request.addProperty("pLogThoroughfare", params[9]);
            request.addProperty("pLogSubThoroughfare", params[10]);
            request.addProperty("pLogPostalCode", params[11]);
            request.addProperty("pLogLat", params[12]);
            request.addProperty("pLogLng", params[13]);
            request.addProperty("pLogCountryCode", params[14]);

            SoapCall.SoapResponse result = call.InvokeMethod(request);
            ServiceTimeStamp serviceTimeStamp = new ServiceTimeStamp();

            // With no response, the error text goes into the result; it is also written to the
            // local error table, with latitude and longitude from indices 12 and 13, but only when
            // the network was reported available.
            if (result.response != null) {
                SoapObject soapResult = (SoapObject) result.response;
                serviceTimeStamp.setMessage(soapResult.getPrimitivePropertyAsString("Message"));
                serviceTimeStamp.setTimeStamp(soapResult.getPrimitivePropertyAsString("TimeStamp"));
            } else {
                if (result.isNetworkAvailable) {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("VerificationCodeActivity - CodeVerification[doInBackground]", result.error, params[12], params[13]);
                }
                serviceTimeStamp.setError(result.error);
            }
            return serviceTimeStamp;
        }
    }

    /**
     * Unlike CodeVerification, ResendCode shows no wait screen and does not change the Activity
     * result; it only updates the hash timestamp and shows feedback.
     */
    private class ResendCode extends AsyncTask<String, Integer, ServiceTimeStamp> {

        @Override
        protected void onPostExecute(ServiceTimeStamp result) {
            // Success depends only on an empty error; Message is read in doInBackground but not
            // checked here.
            if(result.getError().trim().length()==0){

                String timeStamp = result.getTimeStamp();
                appSession.setHashTimeStamp(timeStamp);
                Log.e("Time Stamp [ResendCode]", timeStamp);

                // After one successful resend the link is hidden for the rest of this Activity's
                // life.
                txtResendCode.setVisibility(View.GONE);
                Util.showToast(appSession.getApplicationContext(),activity.getResources().getText(R.string.code_verification_resend_success).toString(),Toast.LENGTH_LONG,Util.RESULT_STATUS.OKAY);
            }
            else {
                // A hash error stores the timestamp from the error text and shows the hash error;
                // any other failure shows the generic resend error.
                if(result.getError().trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1){
                    appSession.setHashTimeStamp(Helper.getTimeStampFromError(result.getError()));
                    Log.e("Time Stamp [Error - ResendCode]", result.getTimeStamp());
                    ErrorFactory.fetchError(activity,Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
                }
                else {
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_CODE_VERIFICATION_RESEND.toString());
                }
            }
        }

        @Override
        protected void onPreExecute() {
            Log.e("ResendCode", "ResendVerificationCode");
        }

        @Override
        protected ServiceTimeStamp doInBackground(String... params) {
            SoapCall call = new SoapCall("ResendVerificationCode", Helper.URL_LOGIN, activity.getBaseContext());
            SoapObject request = call.GetSoapObject();
            // Builds the same digest as verification, so both requests depend on the same stored
            // timestamp.
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail(), "", appSession.getHashTimeStamp()})));
            request.addProperty("pLangCode", langCode);
            request.addProperty("pEmail", appSession.getUser_2().getEmail());
            // With no code entry in front, each log index here is one lower than in
            // CodeVerification: the machine key is at 0 and the country code at 13.
            request.addProperty("pMachineKey", params[0]);
            request.addProperty("pLogCountry", params[1]);
            request.addProperty("pLogProvince", params[2]);
            request.addProperty("pLogCity", params[3]);
            request.addProperty("pLogSubLocality", params[4]);
            request.addProperty("pLogFeatureName", params[5]);
            request.addProperty("pLogPremises", params[6]);
            request.addProperty("pLogSubAdminArea", params[7]);
            request.addProperty("pLogThoroughfare", params[8]);
            request.addProperty("pLogSubThoroughfare", params[9]);
            request.addProperty("pLogPostalCode", params[10]);
            request.addProperty("pLogLat", params[11]);
            request.addProperty("pLogLng", params[12]);
            request.addProperty("pLogCountryCode", params[13]);

            SoapCall.SoapResponse result = call.InvokeMethod(request);
            ServiceTimeStamp serviceTimeStamp = new ServiceTimeStamp();

            if(result.response!=null){
                SoapObject soapResult = (SoapObject) result.response;
                serviceTimeStamp.setMessage(soapResult.getPrimitivePropertyAsString("Message"));
                serviceTimeStamp.setTimeStamp(soapResult.getPrimitivePropertyAsString("TimeStamp"));
            }
            else {
                if (result.isNetworkAvailable) {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    // Latitude and longitude are at indices 11 and 12 here, matching the shifted
                    // layout.
                    dbError.addError("VerificationCodeActivity - ResendCode[doInBackground]", result.error, params[11], params[12]);
                }
                serviceTimeStamp.setError(result.error);
            }

            return serviceTimeStamp;
        }
    }
}
