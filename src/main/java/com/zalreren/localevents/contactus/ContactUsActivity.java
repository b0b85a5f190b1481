/*
 * Contact form screen where the user picks a message type from a separate list screen, types a
 * message and sends both to a SOAP web service. onCreate wires the views. Tapping the type field
 * opens ListActivity with request code 160, and onActivityResult stores the chosen type id and its
 * position. Submit checks the input and the connection, collects log parameters and runs
 * AddSystemMessage. That task shows WaitActivity (request code 10) while it sends the request,
 * then closes it and stores the returned time stamp. selected_message_type, messageType_pos and
 * the application's hash time stamp are the state shared between the click handlers, the result
 * callback and the task.
 */
package com.zalreren.localevents.contactus;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.ActionEditText;
import com.zalreren.localevents.classes.ContactUs;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LogPageView;
import com.zalreren.localevents.classes.ServiceTimeStamp;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class ContactUsActivity extends Activity {

    EditText txtMessageType, txtSystemMessage;
    ImageView internet;
    Activity activity = this;
    Hashtable sizes;
    MyApplication appSession;

    /**
     * Type id taken from the list screen's result and sent as pMessageType; it stays empty until
     * the user makes a choice.
     */
    String selected_message_type = "";
    /**
     * Position into the contactus_messge_type array; position 0 counts as "nothing chosen", so
     * submit is refused while it is 0.
     */
    int messageType_pos = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();

        // Check the language and set it
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        // The stored language setting is read from the local settings table by its id and handed
        // to Util.checkAppLanguage before any texts are filled in.
        Util.checkAppLanguage(this,nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        internet = (ImageView)findViewById(R.id.internet);
        Bundle bundle = getIntent().getExtras();

        txtSystemMessage = (EditText)findViewById(R.id.txtSystemMessage);
        txtMessageType = (EditText)findViewById(R.id.txtMessageType);
        // Starts with the entry at position 0 of the type labels.
        txtMessageType.setText(getResources().getStringArray(R.array.contactus_messge_type)[messageType_pos]);

        txtMessageType.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_SYSTEM_MESSAGEG_TYPE.toString());
                // The current choice goes to the list screen with the request; before the first
                // pick it is the empty string.
                bundle.putString("key_list_selected",selected_message_type);

                Intent intent = new Intent(ContactUsActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                // Request code 160 is the only code onActivityResult acts on.
                startActivityForResult(intent, 160);

                Util.animPage(activity);

            }
        });

        Helper.setEditTextFilter(txtSystemMessage);

        final TextView txtError = (TextView)findViewById(R.id.txtError);
        txtError.setVisibility(View.GONE);
        RelativeLayout layoutCircleClose = (RelativeLayout)findViewById(R.id.layoutCircleClose);


        // Close (Go Back) button handler.
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close current activity.
                finish();

                // Change animation
                Util.animPage(activity);
            }
        });


        // Submit message.
        RelativeLayout layoutCircleSubmit = (RelativeLayout)findViewById(R.id.layoutCircleSubmit);

        layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A message of only spaces trims to length 0 and fails, as does a type still at
                // position 0.
                if (txtSystemMessage.getText().toString().trim().length() != 0 && messageType_pos != 0){
                    txtError.setVisibility(View.GONE);

                    // Blink inetrnet image.
                    Util.startInternetBlink(activity, internet);
                    // Check internet connection
                    boolean _isNetAvail = Util.isNetworkAvailable(activity);
                    boolean _isInternetAvail = Util.isInternetAvailable();

                    // If the internet check fails, the no-internet error is shown even when the
                    // network check also failed. Only a failed network check with working internet
                    // reports the location-disabled code.
                    if (_isNetAvail && _isInternetAvail) {
                        // Gets location data and saves them into the right variables
                        String[] _params = Helper.setLogParameters(activity, new String[0]);

                        // If _params.length < 1, it means, couldn't parse location data.
                        if (_params.length < 1){

                            // General device error handler, here to Location Error.
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                        }else{
                            // Calling webservice method, AddSystemMessage
                            AddSystemMessage addSystemMessage = new AddSystemMessage();
                            // The log parameters become params in doInBackground, which reads
                            // indices 0 to 13, so a non-empty result must have at least 14
                            // entries.
                            addSystemMessage.execute(_params);
                        }
                    }else{
                        // General device error handler.
                        if(!_isInternetAvail){
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                        }else if(!_isNetAvail){
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                        }
                    }
                }else{
                    txtError.setVisibility(View.VISIBLE);
                    // With no type chosen, the error line shows the position 0 label itself;
                    // otherwise the text is empty and the "please add message" string is shown.
                    if (messageType_pos == 0){
                        txtError.setText(getResources().getStringArray(R.array.contactus_messge_type)[messageType_pos]);
                    }else{
                        txtError.setText(getResources().getString(R.string.please_add_messge));
                    }
                }
            }
        });


        // Apply font sizes to the page's views.
        setFontSize();

        // Log for KPI's Click on ContactUs
        LogPageView logPageView = new LogPageView(activity, MyEnums.ItemCategoy.ContactUs.getValue());
        logPageView.logView();
    }

    /**
     * Each size is taken from the application's font-size table and unboxed from Integer, so every
     * key used here must be present in that table.
     */
    private void setFontSize() {
        TextView txtContactUs = (TextView)findViewById(R.id.txtContactUs);
        EditText txtMessageType = (EditText)findViewById(R.id.txtMessageType);
        // The message field must be an ActionEditText in the layout, or this cast fails.
        ActionEditText txtSystemMessage = (ActionEditText)findViewById(R.id.txtSystemMessage);
        TextView txtError = (TextView)findViewById(R.id.txtError);

        txtContactUs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
        txtMessageType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtSystemMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
    }

    private void setMaxLength(){
        txtSystemMessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(ContactUs._MAXLENTGH_BODY) });
    }

    /*
    Handle each call returned from subs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled list screen or any other request code leaves the current choice unchanged.
        if (resultCode == RESULT_OK && requestCode == 160) {

            // Get action (what call it make it)
            String action = data.getExtras().getString("key_list_type");
            // The returned selection is split on Helper._SEPERATOR, and part 1 is used as the type
            // id, so it needs at least two parts.
            String[] item = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR);


            if (action.compareToIgnoreCase(MyEnums.ListTypes.LIST_SYSTEM_MESSAGEG_TYPE.toString()) == 0) {
                selected_message_type = item[1];
                // The id is looked up in contactus_messge_type_index, and the same position is
                // used in contactus_messge_type. The two arrays must therefore be parallel, for
                // example id found at index 2 gives the label at index 2.
                messageType_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.contactus_messge_type_index), selected_message_type);
                txtMessageType.setText(getResources().getStringArray(R.array.contactus_messge_type)[messageType_pos]);
            }
        }
    }

    /**
     * Any dialog already shown under the tag "messageDialog" is removed first, so only one message
     * dialog exists at a time.
     */
    public void showMessageDialog(String title, String message, MessageFragment.IconType _iconType) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("messageDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newsSearchFragment = MessageFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // Newlines become <br> before the text is handed to MessageFragment.
        bundle.putString("message", message.replace("\n", "<br>"));
        bundle.putString("iconType", _iconType.toString());
        newsSearchFragment.setArguments(bundle);
        newsSearchFragment.show(ft, "messageDialog");
    }

    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
        // Instance state is intentionally not saved.
    }

    // This method is triggered when app is killed by the Android
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onSaveInstanceState stores nothing, so a restore leads straight into a full application
        // restart instead of rebuilding this screen.
        super.onRestoreInstanceState(savedInstanceState);
        // Restart entire application.
        Util.restartApplication(this);
    }

    /**
     * Background sender for the form: it takes the log parameter array and returns a
     * ServiceTimeStamp that holds either Message and TimeStamp or an error text.
     */
    private class AddSystemMessage extends AsyncTask<String, Integer, ServiceTimeStamp> {

        /**
         * onPreExecute starts this wait screen with request code 10, and onPostExecute closes it
         * with finishActivity(10); the two codes must match.
         */
        Intent loadPage = new Intent(ContactUsActivity.this, WaitActivity.class);

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final ServiceTimeStamp pResult) {
            // The wait screen is closed first, whether the call succeeded or failed.
            finishActivity(10);

            // The service reports success with a Message of "1".
            if (pResult.getMessage().compareToIgnoreCase("1") == 0) {

                String _TimeStamp = pResult.getTimeStamp();
                // The new time stamp replaces the stored one, because the next request's pHash is
                // computed from it.
                appSession.setHashTimeStamp(_TimeStamp);
                Log.e("Time Stamp [AddSystemMessage]", _TimeStamp);

                // Reset message text box.
                txtSystemMessage.setText("");

                showMessageDialog("", getResources().getString(R.string.system_messge_sent), MessageFragment.IconType.Blue);

            }else{
                // A hash error carries the server's time stamp inside its text. Storing it lets
                // the next attempt hash with a time stamp the server accepts.
                if (pResult.getError().trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){

                    String _timeStamp = Helper.getTimeStampFromError(pResult.getError());
                    appSession.setHashTimeStamp(_timeStamp);
                    Log.e("Time Stamp [Error - AddSystemMessage]", pResult.getTimeStamp());

                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
                }else{
                    // Any other error text is passed as is to ErrorFactory.
                    ErrorFactory.fetchError(activity, pResult.getError());
                }
            }
        }

        @Override
        protected void onPreExecute() {
            startActivityForResult(loadPage, 10);
            Util.animPage(activity);
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected ServiceTimeStamp doInBackground(String... params) {
            // The SOAP method name and service URL fix which operation receives the properties
            // below.
            SoapCall soapCall = new SoapCall("addSystemMessage", Helper.URL_GENERAL, activity.getBaseContext());
            SoapObject request = soapCall.GetSoapObject();

            // Add parameters
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] {appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            // pHash, added just above, is an HMAC-MD5 keyed with the application key over the
            // email, GUID and stored hash time stamp, so it depends on the time stamp kept in the
            // application session.
            request.addProperty("pUsername", appSession.getUser_2().getEmail());
            request.addProperty("pGuid", appSession.getUser_2().getGuid());
            // The language code comes from the device's default locale, not from the app's
            // language setting.
            request.addProperty("pLangCode", Locale.getDefault().getLanguage());
            request.addProperty("pMessageType", selected_message_type);
            request.addProperty("pMessage", txtSystemMessage.getText().toString());
            // Parameter order: index 0 is the machine key and indices 1 to 13 are the location
            // fields, with latitude at 11 and longitude at 12.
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

            SoapCall.SoapResponse result = soapCall.InvokeMethod(request);
            ServiceTimeStamp responseData = new ServiceTimeStamp();

            // A null response means the call failed, and result.error describes why.
            if (result.response != null){
                SoapObject r = (SoapObject) result.response;
                // Get object reference by property.
                responseData.setMessage(r.getPrimitivePropertyAsString("Message"));
                responseData.setTimeStamp(r.getPrimitivePropertyAsString("TimeStamp"));
            }else{
                // Store the service error locally.
                DBOperationAppError dbOperationAppError = new DBOperationAppError(activity);
                // The failure is written to the local error table along with the latitude and
                // longitude from params 11 and 12.
                dbOperationAppError.addError("LoginActivity - ResetPassword[doInBackground]", result.error, params[11], params[12]);

                responseData.setError(result.error);
            }
            // The result is passed to onPostExecute on the UI thread.
            return responseData;
        }
    }
}
