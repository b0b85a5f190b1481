/*
 * Collects a nickname, email and password, checks them locally, then registers the account through
 * a SOAP "signup" call run on a background AsyncTask. Submit checks the fields, the network and
 * the internet, then builds a parameter array with Helper.setLogParameters. Signup reads indexes 0
 * to 16 of that array: the three inputs, a machine key and location log fields. While the call
 * runs, a WaitActivity is shown under request code 10 and closed in onPostExecute. A successful
 * reply stores the user locally and in the application session and opens VerificationCodeActivity
 * under code 180. Its OK result closes this screen with RESULT_OK, while server failures show an
 * inline message or go through ErrorFactory.
 */
package com.zalreren.localevents.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class SignupActivity extends Activity {
    Activity activity = this;
    /**
     * These views are bound in onCreate and read later by validSignupParams, setMaxLength and the
     * Signup task, so they must be assigned before any of those run.
     */
    EditText nickname, email, pwd, pwdRepeat;
    TextView errorNickname,errorRepeatPwd, errorEmail, errorPwd;
    /**
     * The inline message panel is hidden at the start of each submit and shown only by
     * onPostExecute for duplicate-email or generic failures.
     */
    RelativeLayout msg;
    MyApplication appSession;
    Hashtable sizes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();
// Check Language
        DBOperationSettingNameValue dbSetting = new DBOperationSettingNameValue(activity.getApplicationContext());
        String   selectedLang  = dbSetting.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(this, selectedLang);

        // The keyboard is hidden as the screen opens, so no input field starts with the keyboard
        // raised.
        Util.hideSoftKeyboard(this);

        nickname = (EditText) findViewById(R.id.editTextNickname);
        email = (EditText) findViewById(R.id.editTextEmail);
        pwd = (EditText) findViewById(R.id.editTextPassword);
        pwdRepeat = (EditText) findViewById(R.id.editTextRepeatPassword);
        msg = (RelativeLayout) findViewById(R.id.layoutMsg);

        errorNickname = (TextView) findViewById(R.id.txtErrorNickname);
        errorEmail = (TextView) findViewById(R.id.txtErrorEmail);
        errorPwd = (TextView) findViewById(R.id.txtErrorPassword);
        errorRepeatPwd = (TextView) findViewById(R.id.txtErrorRepeatPassword);

        // All error labels start hidden; validSignupParams then shows or hides each one on every
        // submit.
        errorNickname.setVisibility(View.GONE);
        errorRepeatPwd.setVisibility(View.GONE);
        errorEmail.setVisibility(View.GONE);
        errorPwd.setVisibility(View.GONE);

        msg.setVisibility(View.GONE);
        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideSoftKeyboard(activity);

                finish();
                Util.animPage(activity);
            }
        });

        RelativeLayout layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);
        layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A message left over from an earlier server failure is cleared before the new
                // attempt, so it cannot sit beside fresh validation errors.
                msg.setVisibility(View.GONE);

                // Validation shows its error labels itself, so an invalid form just stops here
                // without a toast or a network call.
                if(!validSignupParams()){
                    return;
                }

                boolean isNetAvail = Util.isNetworkAvailable(activity);
                // Both checks run before deciding, so the else branch below can tell which one
                // failed.
                boolean isInternetAvail = Util.isInternetAvailable();

                if(isNetAvail && isInternetAvail){
                    LocationFinder location = new LocationFinder(activity);
                    location.getLocationInfo();

                    Signup signup = new Signup();
                    // Email and password are trimmed here and again in doInBackground; the
                    // nickname is trimmed only there. The returned array must keep the three
                    // inputs at indexes 0 to 2, followed by the entries doInBackground reads at 3
                    // to 16. An empty array is reported as location being disabled.
                    String[] allParams = Helper.setLogParameters(activity, new String[] {nickname.getText().toString(), email.getText().toString().trim(), pwd.getText().toString().trim()});
                    if(allParams.length < 1){
                        ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                        return;
                    }
                    signup.execute(allParams);
                }
                else{
                    // A missing internet connection takes priority. The location-disabled error is
                    // reported only when the network check fails while the internet check passes.
                    if(!isInternetAvail)
                    {   ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());   }
                    else if(!isNetAvail)
                    {   ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());   }
                }
            }
        });
        // Length caps are set after the fields are bound. setFilters replaces any filters the
        // layout gave these fields.
        setMaxLength();
        setFontSize();
    }

    private void setFontSize(){
        TextView txtSignupHeader = (TextView) findViewById(R.id.txtSignupHeader);

        TextView txtUserNickname = (TextView) findViewById(R.id.txtUserNickname);
        TextView txtUserEmail = (TextView) findViewById(R.id.txtUserEmail);
        TextView txtUserPassword = (TextView) findViewById(R.id.txtUserPassword);
        TextView txtUserRepeatPassword = (TextView) findViewById(R.id.txtUserRepeatPassword);

        EditText editTextNickname = (EditText)  findViewById(R.id.editTextNickname);
        EditText editTextEmail = (EditText)  findViewById(R.id.editTextEmail);
        EditText editTextPassword = (EditText)  findViewById(R.id.editTextPassword);
        EditText editTextRepeatPassword = (EditText)  findViewById(R.id.editTextRepeatPassword);

        TextView txtErrorNickname  = (TextView) findViewById(R.id.txtErrorNickname);
        TextView txtErrorEmail  = (TextView) findViewById(R.id.txtErrorEmail);
        TextView txtErrorPassword  = (TextView) findViewById(R.id.txtErrorPassword);
        TextView txtErrorRepeatPassword  = (TextView) findViewById(R.id.txtErrorRepeatPassword);

        TextView txtMsg = (TextView) findViewById(R.id.txtMsg);

        // The header uses page_header, field labels use text_larger, inputs use text, and error
        // labels and the message use text_smaller. Every key must be present in the table, or the
        // int unboxing throws.
        txtSignupHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) (sizes.get(FontSizes.names.page_header)));

        txtUserNickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_larger)));
        txtUserEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_larger)));
        txtUserPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_larger)));
        txtUserRepeatPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_larger)));

        editTextNickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text)));
        editTextEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text)));
        editTextPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text)));
        editTextRepeatPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text)));

        txtErrorNickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_smaller)));
        txtErrorEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_smaller)));
        txtErrorPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_smaller)));
        txtErrorRepeatPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_smaller)));

        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_smaller)));
    }

    private void setMaxLength(){
        // The repeat field shares the password cap, so two passwords typed to the limit still
        // compare equal.
        nickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(User._MAXLENTGH_NICKNAME)});
        email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(User._MAXLENTGH_EMAIL)});
        pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(User._MAXLENTGH_PASSWORD)});
        pwdRepeat.setFilters(new InputFilter[]{new InputFilter.LengthFilter(User._MAXLENTGH_PASSWORD)});
    }

    /**
     * Checks all four fields without stopping at the first failure, so every bad field shows its
     * label at once; the result is false if any check fails. For example, nickname "abc" (3
     * characters) and password "1234" (4 characters) both fail together, because the limits are at
     * least 4 and at least 5 after trimming.
     */
    private boolean validSignupParams(){
        boolean isValid = true;

        if(nickname.getText().toString().trim().length() < 4){
            errorNickname.setVisibility(View.VISIBLE);
            isValid = false;
        }
        else{
            errorNickname.setVisibility(View.GONE);
        }

        // An empty email fails before Helper.isValidEmail is consulted, because && short-circuits
        // on the emptiness test.
        if(!(email.getText().toString().trim().length() == 0)
                && Helper.isValidEmail(email.getText().toString().trim())){
            errorEmail.setVisibility(View.GONE);
        }
        else{
            errorEmail.setVisibility(View.VISIBLE);
            isValid = false;
        }

        if(pwd.getText().toString().trim().length() < 5) {
            errorPwd.setVisibility(View.VISIBLE);
            isValid = false;
        }
        else{
            errorPwd.setVisibility(View.GONE);
        }

        // compareTo returning 0 means the trimmed strings are equal, so " secret " and "secret"
        // match. An empty repeat always fails, even when the password is also empty.
        if(pwd.getText().toString().trim().compareTo(pwdRepeat.getText().toString().trim()) == 0
                && !(pwdRepeat.getText().toString().trim().length() == 0))
        {
            errorRepeatPwd.setVisibility(View.GONE);
        }
        else {
            errorRepeatPwd.setVisibility(View.VISIBLE);
            // Only the repeat field is cleared on a mismatch; the first password stays for the
            // user to retype against.
            pwdRepeat.setText("");
            isValid = false;
        }

        return  isValid;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();

            if (v != null) {
                boolean ret;
                // The event is dispatched before any check, so a focus change caused by this tap
                // is already visible in getCurrentFocus.
                ret = super.dispatchTouchEvent(event);
                View w =  getCurrentFocus();
                View view;
                if (w != null ) {
                    view = w;
                }
                else {
                    // If the tap cleared focus entirely, the earlier focused view stands in, so
                    // the bounds check below still runs against it.
                    view = v;
                }
                if (view.equals(v)) {
                    Rect scrcoords = new Rect();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // The bounds are built in raw screen coordinates to match getRawX/getRawY. For
                    // example, a view at (100,400) sized 300x60 covers x 100 to 399 and y 400 to
                    // 459, so a tap at (250,430) keeps the keyboard.
                    scrcoords.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    if (scrcoords.contains(x, y)) {
                        return ret;
                    }
                }
                else {
                    // Focus moved to a different EditText keeps the keyboard up for typing there.
                    // A move to any other kind of view falls through and hides it.
                    if (view instanceof EditText) {
                        return ret;
                    }
                }
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // Clearing focus after hiding keeps the next lift from treating the old field as
                // still active.
                view.clearFocus();
                return ret;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                // Code 180 is the verification screen. Its success toasts, returns RESULT_OK and
                // finishes, which in turn lets MainLoginActivity close for its code 110.
                case 180:
                    Util.hideSoftKeyboard(activity);
                    Util.showToast(appSession.getApplicationContext(), activity.getResources().getText(R.string.code_verification_success).toString(), Toast.LENGTH_LONG, Util.RESULT_STATUS.OKAY);

                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK,returnIntent);
                    finish();
                    Util.animPage(activity);
                    break;
                // Other OK results, including the WaitActivity started under code 10, need no
                // action here.
                default:
                    //Do Nothing
                    break;
            }
        }
        else {
            // A verification screen left without success also closes signup, with no result set,
            // so the caller gets the default cancelled result.
            if(requestCode == 180){
                finish();
                Util.animPage(activity);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Util.hideSoftKeyboard(this);
    }

/// <signup>
    private class Signup extends AsyncTask<String, Integer, User> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(User user) {
            // A blank GUID marks failure. The error text then picks one of three branches, checked
            // in order: hash error, duplicate email, anything else.
            TextView txtMsg = (TextView) findViewById(R.id.txtMsg);

            if("".equals(user.getGuid().trim())){
                if(user.getError().trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){
                    // The server's time stamp is pulled out of the error text and stored in the
                    // session, so the next request's hash is built with it.
                    String timeStamp = Helper.getTimeStampFromError(user.getError());
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - Signup]", timeStamp);
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
                }
                else if(user.getError().contains(Helper.ErrorCodes.ZALREREN_ERROR_EMAIL_ALREADY_EXIST.toString())){
                    // Both password fields are cleared on a duplicate email, while the nickname
                    // and email stay for editing.
                    pwd.setText("");
                    pwdRepeat.setText("");

                    msg.setVisibility(View.VISIBLE);
                    txtMsg.setText(activity.getResources().getString(R.string.signin_duplicate));
                }
                else
                {
                    // Every other failure shows the generic message, including network errors
                    // whose text came from SoapResponse.error.
                    pwd.setText("");
                    pwdRepeat.setText("");

                    msg.setVisibility(View.VISIBLE);
                    txtMsg.setText(activity.getResources().getString(R.string.signin_fail));
                }
            }
            else
            {
                DBOperationUser dbUser = new DBOperationUser(activity);
                // The new user is saved to the local database and the session before verification
                // starts.
                dbUser.addUser(user);
                appSession.setUser(user);

                Intent intent = new Intent(SignupActivity.this,VerificationCodeActivity.class);
                startActivityForResult(intent,180);
                Util.animPage(activity);
            }

            // Closes the WaitActivity started under code 10 in onPreExecute, whichever branch ran
            // above.
            finishActivity(10);
        }

        @Override
        protected void onPreExecute() {         //Before doInBackground
            // onPreExecute runs on the UI thread before doInBackground, so the wait screen is up
            // before the network call starts.
            Intent loadPage = new Intent(SignupActivity.this, WaitActivity.class);
            startActivityForResult(loadPage, 10);
            Util.animPage(activity);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected User doInBackground(String... params) {
            // The call targets the "signup" method at Helper.URL_LOGIN, and each addProperty below
            // fills one named argument of that request.
            SoapCall soapCall = new SoapCall("signup", Helper.URL_LOGIN, activity.getBaseContext());
            SoapObject request = soapCall.GetSoapObject();

            // The hash includes the last time stamp the server returned; a stale stamp brings back
            // ZALREREN_ERROR_HASH, which onPostExecute stores for the retry.
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] { new String(""), new String(""), appSession.getHashTimeStamp() })));
            // The device's default Locale language code, for example "en", is sent with the
            // request.
            request.addProperty("pLangCode",  Locale.getDefault().getLanguage());
            request.addProperty("pNickname", params[0].trim());
            request.addProperty("pEmail", params[1].trim());
            request.addProperty("pPwd", params[2].trim());

            // Index 3 is the machine key; indexes 4 to 16 are location log fields from
            // Helper.setLogParameters. A shorter array throws ArrayIndexOutOfBoundsException on
            // this background thread.
            request.addProperty("pMachineKey", params[3]);

            request.addProperty("pLogCountry", params[4]);
            request.addProperty("pLogProvince", params[5]);
            request.addProperty("pLogCity", params[6]);
            request.addProperty("pLogSubLocality", params[7]);
            request.addProperty("pLogFeatureName", params[8]);
            request.addProperty("pLogPremises", params[9]);

            request.addProperty("pLogSubAdminArea", params[10]);
            request.addProperty("pLogThoroughfare", params[11]);
            request.addProperty("pLogSubThoroughfare", params[12]);
            request.addProperty("pLogPostalCode", params[13]);
            request.addProperty("pLogLat", params[14]);
            request.addProperty("pLogLng", params[15]);
            request.addProperty("pLogCountryCode", params[16]);

            SoapCall.SoapResponse SoapResponse = soapCall.InvokeMethod(request);
            User user = new User();

            // A null response counts as failure. The error goes to the local error table only when
            // the network was up, with latitude and longitude from indexes 14 and 15. The User
            // returned then carries only the error text, and onPostExecute branches on its GUID.
            if(SoapResponse.response == null){
                if(SoapResponse.isNetworkAvailable)
                {
                    DBOperationAppError dbOperation = new DBOperationAppError(activity);
                    dbOperation.addError("Signup Activity - Signup[doInBackground]", SoapResponse.error, params[14] , params[15]);
                }

                user.setError(SoapResponse.error);
            }
            else {
                SoapObject result = (SoapObject) SoapResponse.response;
                // The Message text is split on Helper._SEPERATOR. Its first part must parse as an
                // integer user id, or parseInt throws, and its second part is the GUID.
                String[] response = result.getPrimitivePropertyAsString("Message").split(Helper._SEPERATOR);

                user.setUserId(Integer.parseInt(response[0]));
                user.setGuid(response[1]);

                String timeStamp = result.getPrimitivePropertyAsString("TimeStamp");
                // The fresh time stamp replaces the stored one, so the next hashed request uses
                // it.
                appSession.setHashTimeStamp(timeStamp);
                Log.e("Time Stamp [Signup]", timeStamp);


                // Nickname and email come from the submitted inputs, not from the reply. Language
                // -1 and status 0 are fixed starting values for the new user.
                user.setNickname(params[0].trim());
                user.setEmail(params[1].trim());
                user.setLang(-1);
                user.setStatus(0);
            }

            return user;
        }
    }
/// </signup>
}
