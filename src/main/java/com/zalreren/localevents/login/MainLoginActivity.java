/*
 * Shows the entry screen with login, signup and forgot-password choices, after applying the
 * language stored in the settings database and sizing its text from the application's shared
 * font-size table. Each choice starts a child activity under request code 110. LoginActivity gets
 * a "ForgetPassword" extra of "0" or "1". When a child returns RESULT_OK for code 110, this
 * activity passes RESULT_OK to its own caller and finishes, so a completed login or signup closes
 * the whole entry flow.
 */
package com.zalreren.localevents.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class MainLoginActivity extends Activity {
    MyApplication appSession;
    Hashtable sizes;
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_login);

        appSession = (MyApplication) getApplication();
        // The font-size table is read once here and used by setFontSize, so this assignment must
        // come before the setFontSize call at the end of onCreate.
        sizes = appSession.getFontSizes();
// Check Language
        DBOperationSettingNameValue dbSetting = new DBOperationSettingNameValue(activity.getApplicationContext());
        String   selectedLang  = dbSetting.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        // The language setting is read by its setting id and handed to Util.checkAppLanguage
        // before any listener is wired.
        Util.checkAppLanguage(this, selectedLang);

        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close circle just finishes with no result set, so the caller gets the
                // default cancelled result.
                finish();
                Util.animPage(activity);
            }
        });

        Button btnGoToLogin = (Button) findViewById(R.id.btnGoToLogin);
        btnGoToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainLoginActivity.this,LoginActivity.class);
                // "0" opens LoginActivity for a normal login; the forgot-password link sends "1"
                // to the same activity.
                intent.putExtra("ForgetPassword", "0");
                // All three buttons share request code 110, so onActivityResult treats a
                // successful login, signup or password flow the same way.
                startActivityForResult(intent,110);
                Util.animPage(activity);
            }
        });

        Button btnGoToSignup = (Button) findViewById(R.id.btnGoToSignup);
        btnGoToSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainLoginActivity.this,SignupActivity.class);
                startActivityForResult(intent,110);
                Util.animPage(activity);
            }
        });

        TextView btnForgetPassword = (TextView) findViewById(R.id.btnMainForgetPassword);
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainLoginActivity.this,LoginActivity.class);
                intent.putExtra("ForgetPassword", "1");
                startActivityForResult(intent,110);
                Util.animPage(activity);
            }
        });

        setFontSize();
    }

    private void setFontSize(){
        TextView btnMainForgetPassword = (TextView) findViewById(R.id.btnMainForgetPassword);
        TextView txtDesc1 = (TextView) findViewById(R.id.txtDesc1);
        TextView txtDesc2 = (TextView) findViewById(R.id.txtDesc2);
        Button btnGoToLogin = (Button) findViewById(R.id.btnGoToLogin);
        Button btnGoToSignup = (Button) findViewById(R.id.btnGoToSignup);

        // Every label takes the text_larger size in sp. Each value is cast from the raw Hashtable
        // to int, so a missing key would unbox null and throw a NullPointerException.
        btnMainForgetPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_larger)));
        btnGoToLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_larger)));
        btnGoToSignup.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_larger)));
        txtDesc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_larger)));
        txtDesc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (sizes.get(FontSizes.names.text_larger)));
    }

    // State is not saved; a restore restarts the application instead
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Any restore request restarts the application through Util, so no screen state is ever
        // rebuilt here.
        Util.restartApplication(MainLoginActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are required: a cancelled child, such as one closed with its close circle,
        // leaves this screen open so the user can pick another choice.
        if (resultCode == RESULT_OK && requestCode == 110 ){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back from a child activity can leave its soft keyboard up, so it is hidden on
        // every restart.
        Util.hideSoftKeyboard(this);
    }
}
