/*
 * Lets a user write a comment on an item, submits it over SOAP, and hands the server's returned
 * comment list back to the calling activity. onCreate reads refID and itemCategory from the
 * launching intent. The submit button checks the text and connectivity, gathers log parameters and
 * runs the AddComment task. That task shows a wait screen and signs the request with an HMAC over
 * the user's email, GUID and the stored hash time stamp. On reply it either stores the new time
 * stamp and returns the comments with RESULT_OK, or reports an error. The hash time stamp kept in
 * MyApplication is shared state: a success reply and a hash-error reply both replace it, so the
 * next signed call uses the server's latest value.
 */
package com.zalreren.localevents.comment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.ActionEditText;
import com.zalreren.localevents.classes.Comment;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;

public class CommentActivity extends Activity {
    /**
     * Holds this so the click listeners and the inner task can pass the Activity to helpers
     * without qualifying CommentActivity.this.
     */
    Activity activity;
    EditText editComment;
    TextView txtErrorComment;
    MyApplication appSession;
    /**
     * Font sizes keyed by FontSizes.names; each value is cast to int in setFontSize, so every key
     * used there must map to an Integer.
     */
    Hashtable sizes;
    RelativeLayout layoutCircleClose, layoutCircleSubmit;
    /**
     * Identify what the comment belongs to; both come from the launching intent and are sent
     * unchanged as pRefID and pItemCategoryID.
     */
    String refID, itemCategory;

    //Constructor
    public CommentActivity() {
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_add_simple);

        //Initializing my application instance
        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();

        //Language
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        // Reads the language saved in the local settings table and applies it to this activity.
        String lang = nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(this, lang);

        // getExtras returns null when the intent carries no extras, so the caller must always
        // supply refID and itemCategory or the next lines throw.
        final Bundle args = getIntent().getExtras();

        //Obtaining comments reference id and content
        refID = args.getString("refID");
        itemCategory = args.getString("itemCategory");

        editComment = (EditText) findViewById(R.id.editComment);
        Helper.setEditTextFilter(editComment);

        txtErrorComment = (TextView) findViewById(R.id.txtErrorComment);
        // The error label starts hidden and only shows after a submit with blank text.
        txtErrorComment.setVisibility(View.GONE);

        layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, so the caller receives RESULT_CANCELED and no
                // comments.
                finish();
                Util.animPage(activity);
            }
        });

        layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);
        layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank means empty after trimming, e.g. "   " shows the error and sends nothing;
                // when text is present, the untrimmed text is what gets sent.
                if (editComment.getText().toString().trim().length() == 0) {
                    txtErrorComment.setVisibility(View.VISIBLE);
                } else {
                    txtErrorComment.setVisibility(View.GONE);
                }
                if (editComment.getText().toString().trim().length() != 0) {
                    boolean isNetAvail = Util.isNetworkAvailable(activity);
                    boolean isInternetAvail = Util.isInternetAvailable();

                    // The single & evaluates both checks every time; when both fail, the
                    // no-internet error is shown because it is tested first below.
                    if (isNetAvail & isInternetAvail) {
                        String[] params = new String[]{
                                editComment.getText().toString()
                        };
                        // The comment stays at index 0 of the combined array; doInBackground reads
                        // the machine key and location fields from indexes 1 to 14.
                        String[] allParams = Helper.setLogParameters(activity, params);

                        //checking if there is valid address
                        if (allParams.length < 1) {
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                        } else {
                            AddComment addComment = new AddComment();
                            addComment.execute(allParams);
                        }
                    } else {
                        if (!isInternetAvail)
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                        else if (!isNetAvail)
                            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                    }
                }
            }
        });

        // Runs last, after every view has been looked up and wired.
        setFontSize();
    }

    /**
     * Setting font size according to the user selection
     * All fonts sizes are stored in the application instance
     */
    private void setFontSize() {
        TextView txtAddComment = (TextView) findViewById(R.id.txtAddComment);
        // Looks the field up again as ActionEditText, so the layout's editComment must be that
        // type or the cast throws.
        ActionEditText editComment = (ActionEditText) findViewById(R.id.editComment);
        TextView txtSubject = (TextView) findViewById(R.id.txtSubject);
        TextView txtErrorComment = (TextView) findViewById(R.id.txtErrorComment);

        txtAddComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.page_header));
        editComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));

        txtErrorComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
    }

    /**
     * Showing message dialog
     *
     * @param title   message title
     * @param message message content
     */
    private void showMessageDialog(String title, String message, MessageFragment.IconType iconType) {
        // Removing any dialog tagged messageDialog in the same transaction keeps at most one such
        // dialog on screen; addToBackStack lets Back pop it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("messageDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newsSearchFragment = MessageFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("iconType", iconType.toString());

        newsSearchFragment.setArguments(bundle);
        newsSearchFragment.show(ft, "messageDialog");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores only a marker flag, not the typed comment; when the activity is recreated from
        // saved state, onRestoreInstanceState restarts the whole application instead of restoring
        // this form.
        savedInstanceState.putInt("destroyed", 1); // Remember that this happened
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Util.restartApplication(this);
    }

    /**
     * Submitting comment to the server to save into the database
     */
    private class AddComment extends AsyncTask<String, Integer, SoapCall.SoapResponse> {

        //Initializing wait page to show while communicating with the server
        Intent loadPage = new Intent(CommentActivity.this, WaitActivity.class);

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPreExecute() {
            // Request code 10 pairs with finishActivity(10) in onPostExecute, which closes this
            // wait screen once the call returns.
            startActivityForResult(loadPage, 10);
            Util.animPage(activity);
        }

        /**
         * Expects the array built by Helper.setLogParameters. Index 0 is the comment, 1 the
         * machine key, and 2 to 14 the location log fields. Fewer than 15 entries throws
         * ArrayIndexOutOfBoundsException on the worker thread.
         */
        protected SoapCall.SoapResponse doInBackground(String... params) {
            String[] parametersHash = new String[]{params[0], "0", ""};
            SoapCall call = new SoapCall("addComment", Helper.URL_GENERAL, activity.getBaseContext());

            SoapObject connectionObject = call.GetSoapObject();
            // The signature is an HMAC-MD5 keyed with the session key over the message built from
            // email, GUID and the last stored hash time stamp. The time stamp that onPostExecute
            // saves therefore feeds straight into the next request's signature.
            connectionObject.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            connectionObject.addProperty("pUsername", appSession.getUser_2().getEmail());
            connectionObject.addProperty("pGuid", appSession.getUser_2().getGuid());
            connectionObject.addProperty("pRefID", refID);
            connectionObject.addProperty("pItemCategoryID", itemCategory);
            connectionObject.addProperty("pComment", params[0]);
            connectionObject.addProperty("pMachineKey", params[1]);
            connectionObject.addProperty("pLogCountry", params[2]);
            connectionObject.addProperty("pLogProvince", params[3]);
            connectionObject.addProperty("pLogCity", params[4]);
            connectionObject.addProperty("pLogSubLocality", params[5]);
            connectionObject.addProperty("pLogFeatureName", params[6]);
            connectionObject.addProperty("pLogPremises", params[7]);
            connectionObject.addProperty("pLogSubAdminArea", params[8]);
            connectionObject.addProperty("pLogThoroughfare", params[9]);
            connectionObject.addProperty("pLogSubThoroughfare", params[10]);
            connectionObject.addProperty("pLogPostalCode", params[11]);
            connectionObject.addProperty("pLogLat", params[12]);
            connectionObject.addProperty("pLogLng", params[13]);
            connectionObject.addProperty("pLogCountryCode", params[14]);

            // Runs on the background thread; the result is then delivered to onPostExecute on the
            // UI thread.
            SoapCall.SoapResponse result = call.InvokeMethod(connectionObject);

            return result;
        }

        protected void onPostExecute(SoapCall.SoapResponse pResult) {
            // Closes the wait screen before any success or error handling.
            finishActivity(10);

            // There are three outcomes. A SoapObject reply is success. Any other non-null reply is
            // reported as a generic add-comment failure. A null reply means pResult.error holds
            // the failure text.
            if (pResult.response != null) {
                if (pResult.response instanceof SoapObject) {
                    SoapObject commentsSoap = (SoapObject) pResult.response;

                    //Updating the new time stamp
                    String timeStamp = commentsSoap.getPropertyAsString("TimeStamp");
                    // Saved before the list is parsed, so the next signed call uses the server's
                    // new time stamp even if parsing below throws.
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [AddComment]", timeStamp);

                    SoapObject soapItemsResult = (SoapObject) commentsSoap.getProperty("comments");
                    SoapObject mainSoapItem;
                    ArrayList items = new ArrayList<Comment>();
                    Comment newComment;

                    //Adding the new comment to the list in the other activity
                    for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
                        newComment = new Comment();
                        mainSoapItem = (SoapObject) soapItemsResult.getProperty(i);
                        newComment.setID(mainSoapItem.getPrimitiveProperty("ID").toString());
                        newComment.setNickname(mainSoapItem.getPrimitiveProperty("Nickname").toString());
                        newComment.setComment(mainSoapItem.getPrimitiveProperty("Comment").toString());

                        newComment.setDate(Util.formatDate(activity, mainSoapItem.getPrimitiveProperty("CommentDateTime").toString()));

                        newComment.setThumbnail(mainSoapItem.getPrimitiveProperty("Thumbnail").toString());
                        items.add(newComment);
                    }

                    //Returning parameter
                    Intent resultIntent = new Intent();
                    // Comment must be Parcelable for this extra; the caller reads the list under
                    // the key "Comments" from the result intent.
                    resultIntent.putParcelableArrayListExtra("Comments", items);
                    setResult(Activity.RESULT_OK, resultIntent);

                    finish();
                    Util.animPage(activity);

                } else {
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_COMMENT_ADD.toString());
                }
            } else {
                //validating the hash code and updating the new time stamp
                if (pResult.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
                    // The hash-error text still carries the server's current time stamp, found by
                    // searching the trimmed error for the hash error code. Storing it lets the
                    // next attempt sign correctly, while the user sees the generic add-comment
                    // error instead of the raw message.
                    String timeStamp = Helper.getTimeStampFromError(pResult.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AddComment]", timeStamp);
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_COMMENT_ADD.toString());
                } else ErrorFactory.fetchError(activity, pResult.error);
            }
        }
    }
}
