/*
 * Shows a small dialog with a title, an HTML-formatted message and a blue, orange or red alert
 * icon, all taken from the arguments bundle. onCreateView applies the shared font sizes and the
 * saved language, strips the window title and background, fills the views and makes the circle
 * button dismiss the dialog. The caller must set "title", "message" and "iconType" before showing
 * it.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class MessageFragment extends DialogFragment {
    MyApplication appSession;
    Activity activity;
    /**
     * Title and message labels, bound in onCreateView; only the message is parsed as HTML.
     */
    TextView title,message;
    ImageView icon;
    Hashtable sizes;
    public MessageFragment() {}
    /**
     * The names are matched against the "iconType" argument ignoring case, so "orange" selects the
     * orange icon.
     */
    public enum IconType {
        Blue,
        Orange,
        Red
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    public static MessageFragment newInstance() {
        return new MessageFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity =getActivity();
        appSession = (MyApplication) activity.getApplication();
        sizes=appSession.getFontSizes();
        DBOperationSettingNameValue dbOperationSettingNameValue=new DBOperationSettingNameValue(activity.getApplicationContext());
        Util.checkAppLanguage(activity,dbOperationSettingNameValue.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
        // Must come before the dialog's content is set after this method returns, as in the menu
        // dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.fragment_message, container, false);
        title=(TextView)v.findViewById(R.id.txtTitle);
        message=(TextView)v.findViewById(R.id.txtMessage);
        icon=(ImageView)v.findViewById(R.id.imgMsgType);
        // The title uses the page_header size and the message the text size, both in
        // density-independent pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.page_header));
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));

        RelativeLayout layoutCircleClose=(RelativeLayout)v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        String iconType=getArguments().getString("iconType");
        title.setText(getArguments().getString("title"));
        // The message goes through Html.fromHtml, so markup in it is rendered; the title is set as
        // plain text.
        message.setText(Html.fromHtml(getArguments().getString("message")));
        // Any value other than Blue or Orange, including an unknown name, falls through to the red
        // icon. A missing "iconType" gives null here and throws.
        if (iconType.compareToIgnoreCase(IconType.Blue.toString())==0)
            icon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_alert_blue));
        else if (iconType.compareToIgnoreCase(IconType.Orange.toString())==0)
            icon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_alert_orange));
        else
            icon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_alert_red));
        return v;
    }

}
