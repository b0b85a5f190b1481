/*
 * Shows a small title-less dialog in the top-right corner that offers three picture actions and
 * reports the chosen one to the hosting Activity. The host must implement IPictureMenuAction.
 * onAttach stores it as the callback target, and onDetach swaps in a do-nothing stub, so a click
 * that arrives while detached has no effect on the host. onCreateView applies the stored language
 * setting and wires each row to send its PictureActionType and then dismiss. It also shows the
 * delete row only when the current user already has an image, and sizes the labels from the
 * application's shared font-size table.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class PictureMenuFragment extends DialogFragment {
    Activity activity;
    MyApplication appSession;
    /**
     * Font-size table taken from the application in onCreateView; setFontSize reads it, so it must
     * be assigned before that call at the end of onCreateView.
     */
    Hashtable sizes;

    /**
     * Action reported to the host for the row the user tapped; closing through the circle reports
     * no action at all.
     */
    public enum PictureActionType{
        take_pic,gallery,delete_pic
    }

    public static interface IPictureMenuAction {
        public void pictureMenuDialogCallBack(PictureActionType actionType);
    }

    /**
     * Stub held in menuCallbacks whenever no Activity is attached, so the click handlers can call
     * it without a null check.
     */
    private static IPictureMenuAction sDummyMenuCallbacks = new IPictureMenuAction() {
        @Override
        public void pictureMenuDialogCallBack(PictureActionType actionType) {
        }

    };

    private IPictureMenuAction menuCallbacks = sDummyMenuCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // make sure Activity implements the interface
        if (!(activity instanceof IPictureMenuAction)) {
            // Fails at attach time, rather than on the first click, if the host cannot receive the
            // chosen action.
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        menuCallbacks = (IPictureMenuAction) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // set to dummy implementation
        menuCallbacks = sDummyMenuCallbacks;
    }

    public static PictureMenuFragment newInstance(){
        PictureMenuFragment f = new PictureMenuFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
    {
        // activity, appSession and sizes are all derived here, and setFontSize at the end of this
        // method depends on sizes being set.
        activity = this.getActivity();
        appSession = (MyApplication)activity.getApplication();
        sizes = appSession.getFontSizes();

        DBOperationSettingNameValue _settingNameValue = new DBOperationSettingNameValue(activity.getApplicationContext());
        // Passes the language value saved in the settings store to Util.checkAppLanguage before
        // the layout is inflated.
        Util.checkAppLanguage(activity,_settingNameValue.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        // The no-title feature has to be requested before the dialog's content is set, which
        // DialogFragment does only after onCreateView returns; the transparent background lets the
        // inflated layout define the visible edges.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View v = inflater.inflate(R.layout.fragment_picture_menu, container, false);

        RelativeLayout layoutCircleClose = (RelativeLayout)v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                PictureMenuFragment.this.dismiss();
            }
        });

        LinearLayout layoutTakePic = (LinearLayout)v.findViewById(R.id.layoutTakePic);
        layoutTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                // The host is notified first and the dialog is dismissed afterwards; if the
                // fragment is detached, menuCallbacks is the stub and only the dismiss has effect.
                menuCallbacks.pictureMenuDialogCallBack(PictureActionType.take_pic);
                PictureMenuFragment.this.dismiss();
            }
        });

        LinearLayout layoutGallery = (LinearLayout)v.findViewById(R.id.layoutGallery);
        layoutGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                menuCallbacks.pictureMenuDialogCallBack(PictureActionType.gallery);
                PictureMenuFragment.this.dismiss();
            }
        });

        LinearLayout layoutDelete = (LinearLayout)v.findViewById(R.id.layoutDelete);
        layoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                menuCallbacks.pictureMenuDialogCallBack(PictureActionType.delete_pic);
                PictureMenuFragment.this.dismiss();
            }
        });

        DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
        User _user = _userInfo.getUser();
        // The delete row is made visible only for a non-blank stored image, e.g. "   " trims to
        // length 0 and leaves the row as the layout defines it; getImage must not return null
        // here.
        if(_user.getImage().trim().length()>0) {
            layoutDelete.setVisibility(View.VISIBLE);
        }

        Window _window = getDialog().getWindow();
        // Gravity RIGHT|TOP anchors the dialog to the top-right corner, and params.y = 90 moves it
        // 90 pixels down from the top edge.
        _window.setGravity(Gravity.RIGHT | Gravity.TOP);
        WindowManager.LayoutParams params = _window.getAttributes();
        params.y = 90;
        _window.setAttributes(params);

        setFontSize(v);

        return v;
    }

    /**
     * Gives all three labels the text_larger entry, interpreted as dip; the table must hold an
     * Integer under that key, or the unboxing cast fails.
     */
    private void setFontSize(View view){
        TextView txtTakePicture=(TextView)view.findViewById(R.id.txtTakePicture);
        TextView txtGallery=(TextView)view.findViewById(R.id.txtGallery);
        TextView txtDelete=(TextView)view.findViewById(R.id.txtDelete);

        txtTakePicture.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtGallery.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtDelete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
    }
}
