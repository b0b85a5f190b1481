/*
 * Shows a full-screen account menu dialog with no title bar: it loads the stored user from the
 * local database, shows their photo and name, and offers Profile and My Posts entries. Each entry
 * opens its screen when someone is logged in, and otherwise sends the user to login. onCreateView
 * does the work in a fixed order: it caches the activity, session and font-size table, applies the
 * saved language, prepares the dialog window, inflates the layout, fills the header, wires the
 * listeners and finally sizes the text. onStart and onActivityCreated then stretch the window to
 * the screen and set its animation style.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.CircularImageView;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.login.ProfileActivity;
import com.zalreren.localevents.myposts.MyPostsActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

/**
 * Dialog-based menu; all of its state is read fresh each time its view is created.
 */
public class MyAccountFragment extends DialogFragment {
    /**
     * Font-size table from the application session, keyed by FontSizes.names entries; it is
     * assigned in onCreateView, so setFontSize only works after that assignment.
     */
    Hashtable sizes ;
    /**
     * Host activity and its application, cached in onCreateView and used as the context for the
     * database helpers, the login redirect and the screen launches.
     */
    Activity activity ;
    MyApplication appSession ;

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns null when a DialogFragment is used as an embedded view instead of a
        // dialog, hence the check; super.onStart() shows the dialog, so the layout is set on the
        // window that is now on screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unlike onStart this does not check the dialog for null, so it assumes the fragment is
        // shown as a dialog; the style goes into the window attributes, which the window uses when
        // it appears and when it is dismissed.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogBarAnimation;
    }

    /**
     * Takes no arguments; every instance starts empty and reads what it needs when its view is
     * created.
     */
    public static MyAccountFragment newInstance() {
        MyAccountFragment myFragment = new MyAccountFragment();
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity() ;
        appSession = ((MyApplication)activity.getApplication()) ;
        sizes = appSession.getFontSizes() ;

        //check language
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext()) ;
        // The saved language setting is applied before the layout below is inflated.
        Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        // Android accepts window feature requests only before content is set, and the dialog
        // receives its content after onCreateView returns, so this call has to happen here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final View v = inflater.inflate(R.layout.fragment_my_account_menu, container, false);

        // This local copy shadows the field of the same name; the click listeners below use it
        // through the closure.
        final MyApplication appSession = (MyApplication)activity.getApplication();
        final CircularImageView imgUser = (CircularImageView) v.findViewById(R.id.imgUser);
        final TextView lbName = (TextView) v.findViewById(R.id.lbName);

        DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext()) ;
        User user = _userInfo.getUser();

        // The photo is Base64 text decoded with NO_WRAP. The name label is shown only when a photo
        // exists, so a user without a photo gets the default picture and no name, even if a name
        // is stored.
        if(user != null && user.getImage().trim().length() > 0){
            byte[] image = Base64.decode(user.getImage(), Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image,0,image.length);
            imgUser.setImageBitmap(bitmap);
            // Both parts are trimmed before joining, so name " Ann " and family "Lee" give "Ann
            // Lee", while a blank family gives "Ann " with the joining space left at the end.
            if(user.getName().trim().length() > 0 || user.getFamily().trim().length() > 0) {
                lbName.setText(user.getName().trim() + " " + user.getFamily().trim());
            }else {
                lbName.setVisibility(View.GONE);
            }
        }else{
            lbName.setVisibility(View.GONE);
            imgUser.setImageDrawable(getResources().getDrawable(R.drawable.person));
        }

        RelativeLayout layoutCircleClose = (RelativeLayout) v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RelativeLayout layoutProfile = (RelativeLayout) v.findViewById(R.id.layoutProfile);
        layoutProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out, it records Profile as the login action type before redirecting,
                // and the dialog stays open. When logged in, the wait indicator brackets the
                // launch and the menu is dismissed afterwards.
                if (!appSession.isLoggedIn()) {
                    appSession.setLoginActionType(MyEnums.loginStarter.Profile.getValue());
                    Helper.goToLogin(activity) ;
                }else {
                    Helper.openWait(activity) ;
                    Intent intent = new Intent(activity,ProfileActivity.class);
                    startActivity(intent);
                    Util.animPage(activity) ;
                    Helper.closeWait(activity) ;
                    dismiss();
                }
            }
        });

        RelativeLayout layoutMyPosts = (RelativeLayout) v.findViewById(R.id.layoutMyPosts);
        layoutMyPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the Profile entry, with MyPost as the recorded login action type
                // and MyPostsActivity as the target.
                if (!appSession.isLoggedIn()) {
                    appSession.setLoginActionType(MyEnums.loginStarter.MyPost.getValue());
                    Helper.goToLogin(activity) ;
                }else {
                    Helper.openWait(activity) ;
                    Intent intent = new Intent(activity,MyPostsActivity.class);
                    startActivity(intent);
                    Util.animPage(activity) ;
                    Helper.closeWait(activity) ;
                    dismiss();
                }
            }
        });

        setFontSize(v) ;

        return v;
    }

    private void setFontSize(View view){
        TextView lbName = (TextView) view.findViewById(R.id.lbName);
        TextView txtProfile = (TextView) view.findViewById(R.id.txtProfile);
        TextView txtMyPosts = (TextView) view.findViewById(R.id.txtMyPosts);

        // Each cast unboxes the table's text_larger value, so a missing entry fails here; all
        // three labels share that one size in sp.
        lbName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtProfile.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtMyPosts.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
    }

}
