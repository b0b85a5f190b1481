/*
 * Shows a full-screen message for an error string passed in the "key_error_code" extra, choosing
 * the text, icon and action buttons by which known error code the string contains. The action
 * buttons open the login screen or the system Wi-Fi, data-roaming or location settings for a
 * result. When that screen returns, onActivityResult checks the related condition and may set
 * RESULT_OK and close. Font sizes come from the shared MyApplication table and are applied after
 * the branch has set up the views. Restoring saved state restarts the whole application instead of
 * rebuilding this screen.
 */
package com.zalreren.localevents.errors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.login.LoginActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class ErrorHandlingActivity extends Activity {

    /**
     * The raw error string from the launching intent. It is matched by containment below, so extra
     * text around a code does not stop a match.
     */
    String errorCode;
    /**
     * Font size table taken from MyApplication and keyed by FontSizes.names. Only setFontSize
     * reads it.
     */
    Hashtable sizes;
    MyApplication appSession;
    /**
     * Alias of this activity for the anonymous click listeners, where "this" would mean the
     * listener itself.
     */
    Activity activity = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_handling);
        // Without the extra there is nothing to show, so the activity finishes and returns before
        // any view, session or font setup. setFontSize is then never reached, and a caller waiting
        // for a result gets RESULT_CANCELED.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("key_error_code") != null) {
            errorCode = getIntent().getExtras().get("key_error_code").toString();
        }
        else
        {
            finish();
            return;
        }
        // The cast requires the application class to be MyApplication; any other class makes it
        // throw ClassCastException.
        appSession = (MyApplication)getApplication();
        //get font sizes from the application
        sizes = appSession.getFontSizes();

        DBOperationSettingNameValue tLocallyLang = new DBOperationSettingNameValue(activity.getApplicationContext());
        // Applies the language stored under the LocallyLanguage setting before the message strings
        // below are read from resources.
        Util.checkAppLanguage(this, tLocallyLang.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        Button btnEnableWifi=(Button)findViewById(R.id.btnEnableWifi);
        Button btnEnableMobileData=(Button)findViewById(R.id.btnEnableMobileData);
        Button btnEnablelocation=(Button)findViewById(R.id.btnEnablelocation);

        Button btnLogin=(Button)findViewById(R.id.btnLogin);
        ImageView imgMsgType = (ImageView)findViewById(R.id.imgMsgType);

        // All four action buttons start hidden, and each branch below reveals only the ones its
        // error needs. An unknown code therefore shows only the message.
        btnEnableWifi.setVisibility(View.GONE);
        btnEnableMobileData.setVisibility(View.GONE);
        btnEnablelocation.setVisibility(View.GONE);
        btnLogin.setVisibility(View.GONE);

        // Each test is a containment check, so the first branch whose code occurs anywhere in
        // errorCode wins. If one code string contains another, the earlier branch takes it, so
        // reordering branches can change which message and buttons appear.
        if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString()) > -1)
        {
            btnLogin.setVisibility(View.VISIBLE);
            // Opens LoginActivity under request 110. onActivityResult closes this screen with
            // RESULT_OK on any return from it, whatever the login outcome.
            btnLogin.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent tIntent = new Intent(ErrorHandlingActivity.this, LoginActivity.class);
                	tIntent.putExtra("ForgetPassword","0");
                    startActivityForResult(tIntent, 110);
                    Util.animPage(activity);
                }
            });

            // The stored user is deleted from the local database and the session user is reset as
            // soon as this code is shown. The invalid account is cleared even if the user just
            // closes this screen without logging in.
            DBOperationUser dbUser = new DBOperationUser(this);
            dbUser.deleteUser();
            // This local variable shadows the field; both refer to the same Application object
            // returned by getApplication.
            MyApplication appSession = (MyApplication)getApplication();
            appSession.resetUser();

            txtMessage.setText(getResources().getString(R.string.error_invalid_user));
        }
        else if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E02_ERROR_ADD_RECORD.toString()) > -1)
        {
            txtMessage.setText(getResources().getString(R.string.error_add_record));
        }
        else if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E04_TIME_OUT.toString())>-1 ||
                errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E05_RECORD_EXIST.toString()) > -1)
        {
            // no message is shown for these codes
        }
        else if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E06_ALREADY_VOTED.toString()) > -1)
        {
            txtMessage.setText(getResources().getString(R.string.vote_duplicate));
        }
        else if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString()) > -1)
        {
            txtMessage.setText(getResources().getString(R.string.serverError));
        }
        else if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E08_ERROR_DELETE_RECORD.toString()) > -1)
        {
            txtMessage.setText(getResources().getString(R.string.error_delete_record));
        }
        else if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E09_ERROR_EDIT_RECORD.toString()) > -1)
        {
            txtMessage.setText(getResources().getString(R.string.error_edit_record));
        }

        else if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E10_ERROR_USER_DEACTIVE.toString()) > -1)
        {
            txtMessage.setText(getResources().getString(R.string.deactive_user));
        }
        else if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E11_ERROR_WIKI_MISSING_EXTRACT.toString()) > -1 || 
                 errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E12_ERROR_WIKI_NULL_EXTRACT.toString()) > -1 || 
                 errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E13_ERROR_WIKI_NO_PAGEID.toString()) > -1)
        {
            txtMessage.setText(getResources().getString(R.string.error_wiki));
            
        }
        else if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E14_ERROR_UPDATE_PROFILE.toString()) > -1)
        {
            txtMessage.setText(getResources().getString(R.string.error_profile_update));
        }
        else if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_E15_ERROR_CODE_INVALID.toString()) > -1)
        {
            txtMessage.setText(getResources().getString(R.string.error_code_invalid));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString())>-1)
        {

            txtMessage.setText(getResources().getString(R.string.internetNotAvailable));
            btnEnableWifi.setVisibility(View.VISIBLE);
            btnEnableMobileData.setVisibility(View.VISIBLE);
            // Both connectivity buttons use request 140, so onActivityResult treats a return from
            // either settings page the same way. It closes only when Util.isInternetAvailable
            // reports a connection; otherwise the screen stays open for another try.
            btnEnableWifi.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intent, 140);
                    Util.animPage(activity);

                }
            });
            btnEnableMobileData.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The mobile-data button reaches the system through the data-roaming settings
                    // page.
                    Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                    startActivityForResult(intent, 140);
                    Util.animPage(activity);

                }
            });
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.locationDisabled));
            btnEnablelocation.setVisibility(View.VISIBLE);
            // Request 150 makes onActivityResult close this screen only when
            // Util.isNetworkAvailable(this) returns true after the location settings page returns.
            btnEnablelocation.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 150);
                    Util.animPage(activity);
                }
            });

        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_COMMENT_ADD.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.error_add_record));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_CODE_VERIFICATION_RESEND.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.code_verification_resend_error));
        }
        
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_CODE_VERIFICATION_RESEND.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.post_housing_error));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_DELETE_INBOX.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.delete_inbox_error));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_POST_JOB.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.post_job_error));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_POST_NEWS.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.post_news_error));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_POST_ADS.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.post_ads_error));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_POST_PROMOTION.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.post_promotion_error));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_POST_HOUSING.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.post_housing_error));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_POST_EVENTS.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.post_event_error));
        }        
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_ADD_WISHLIST.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.add_wishlist_error));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_SIGNIN_AGAIN.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.singnin_again));
        }         
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_EMAIL_ALREADY_EXIST.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.error_duplicate_email));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_EMAIL_DOES_NOT_EXIST.toString())>-1)
        {
            txtMessage.setText(getResources().getString(R.string.error_email_not_exist));
        }  
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1)
        {
            // Hash, duplicate-post, max-copy and system-not-available codes swap in the yellow
            // alert icon. Every other branch keeps the image the layout defines.
            imgMsgType.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert_yellow));
            txtMessage.setText(getResources().getString(R.string.error_hash));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())>-1)
        {
        	imgMsgType.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert_yellow));
            txtMessage.setText(getResources().getString(R.string.error_duplicate_post));
        }
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString())>-1)
        {
        	imgMsgType.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert_yellow));
            txtMessage.setText(getResources().getString(R.string.error_max_copy));
        }        
        else if(errorCode.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_LOCATION_LOST.toString())>-1)
        {

            txtMessage.setText(getResources().getString(R.string.locationLost));
            btnEnablelocation.setVisibility(View.VISIBLE);
            // Lost location reuses the location button and request 150, so it follows the same
            // return check as the location-disabled case.
            btnEnablelocation.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 150);
                    Util.animPage(activity);

                }
            });
        }      
        else if (errorCode.indexOf(Helper.ErrorCodes.ZALREREN_SYSTEM_NOT_AVAILABLE.toString()) > -1)
        {
        	imgMsgType.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert_yellow));
            txtMessage.setText(getResources().getString(R.string.error_system_not_available));
        }
        else
        {
            // A string matching none of the codes above is shown exactly as received, with no
            // buttons and the layout's default icon.
            txtMessage.setText(errorCode);
        }

        RelativeLayout layoutCircleClose = (RelativeLayout)findViewById(R.id.layoutCircleClose);
        // The close control finishes without calling setResult, so a caller that used
        // startActivityForResult receives RESULT_CANCELED.
        layoutCircleClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Runs last, after the branch has set visibilities. It sizes every button, visible or not.
        setFontSize();

    }

    /**
     * Sizes the header, the message and all four buttons in dip from the sizes table: page_header
     * for the header, text_xlarger for the message and text_larger for the buttons. Each key must
     * map to an Integer, because a missing key yields null and the (int) unboxing cast then throws
     * NullPointerException.
     */
    private void setFontSize() {

        //set page fonts
        TextView txtInfoHeader=(TextView)findViewById(R.id.txtInfoHeader);
        TextView txtMessage=(TextView)findViewById(R.id.txtMessage);

        Button btnLogin = (Button)findViewById(R.id.btnLogin);
        Button btnEnablelocation = (Button)findViewById(R.id.btnEnablelocation);
        Button btnEnableWifi = (Button)findViewById(R.id.btnEnableWifi);
        Button btnEnableMobileData = (Button)findViewById(R.id.btnEnableMobileData);

        txtInfoHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.page_header));

        txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_xlarger));

        btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        btnEnablelocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        btnEnableWifi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        btnEnableMobileData.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
    }

    /**
     * Ignores resultCode and decides from the current device state. After request 140 it closes
     * with RESULT_OK only when Util.isInternetAvailable is true, after 150 only when
     * Util.isNetworkAvailable(this) is true, and after 110 always. When a check fails the screen
     * stays open with its buttons, and any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if (requestCode == 140)
        {
            if (Util.isInternetAvailable())
            {
                //set result and exit from this page
                setResult(RESULT_OK);
                finish();
            }
        }
        else if (requestCode == 150)
        {
            if (Util.isNetworkAvailable(this))
            {
                //set result and exit from this page
                setResult(RESULT_OK);
                finish();
            }

        }
        else if(requestCode==110)
        {
        	//set result and exit from this page
        	setResult(RESULT_OK);
        	finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Writes a marker under "destroyed" before the default save. Nothing in this class reads
        // it back.
        savedInstanceState.putInt("destroyed", 1);
        super.onSaveInstanceState(savedInstanceState);
    }

    // Restarts the application when saved state is restored.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after the default restore, so errorCode and sizes are never recovered. The restart
        // discards this screen instead of rebuilding it.
        Util.restartApplication(this);
    }

}
