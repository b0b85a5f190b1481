/*
 * Shows a bottom-anchored, title-less dialog that lists sort options, highlights the one in use
 * and reports the user's choice to the host Activity. The host must implement ISortMenu; onAttach
 * stores it and onDetach restores a do-nothing stub. The Bundle supplies the current sortType and
 * the listing's category, and the category decides whether the sort-by-count row is shown. onStart
 * positions the window and onActivityCreated sets its animation style. onCreateView wires each row
 * to dismiss the dialog and then call the matching callback.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class SortMenuFragment extends DialogFragment {
    Activity activity;
    MyApplication appSession;
    Hashtable sizes;

    public static interface ISortMenu {
        public void sortByDateCallBack();
        public void sortByDistanceCallBack();
        public void sortByCountCallBack();
    }

    /**
     * Stub held in postCallbacks whenever no Activity is attached, so the row handlers can call it
     * without a null check.
     */
    private static ISortMenu sDummyPostCallbacks = new ISortMenu() {
        @Override
        public void sortByDateCallBack() {
        }
        @Override
        public void sortByDistanceCallBack() {
        }
        @Override
        public void sortByCountCallBack() {
        }
    };

    private ISortMenu postCallbacks = sDummyPostCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // make sure Activity implements the interface
        if (!(activity instanceof ISortMenu)) {
            // Fails at attach time, rather than on the first tap, if the host cannot receive the
            // sort choice.
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        postCallbacks = (ISortMenu) activity;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // set to dummy implementation
        postCallbacks = sDummyPostCallbacks;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is not shown as a dialog, and positioning is
        // then skipped; otherwise gravity BOTTOM with y = 0 places the window flush against the
        // bottom edge.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = getDialog().getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = 0;
            window.setAttributes(params);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigns the style resource whose animations the dialog window uses when it appears and
        // disappears.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.ActivityDialogAnimation;
    }

    public static SortMenuFragment newInstance(){
        SortMenuFragment f = new SortMenuFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
    {
        // activity, appSession and sizes are derived here, and setFontSize at the end of this
        // method reads sizes.
        activity = this.getActivity();
        appSession = (MyApplication)activity.getApplication();
        sizes = appSession.getFontSizes();

        DBOperationSettingNameValue _settingNameValue = new DBOperationSettingNameValue(activity.getApplicationContext());
        Util.checkAppLanguage(activity,_settingNameValue.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
        
        // The no-title feature must be requested before DialogFragment sets the dialog's content
        // after this method returns.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View v = inflater.inflate(R.layout.fragment_sort_menu, container, false);

        // Bundle.getInt yields 0 for a missing key, so both values have to be supplied by whoever
        // shows this dialog.
        int sortType = getArguments().getInt("sortType");
        int itemCategoryType = getArguments().getInt("itemCategoryType");

        // Sorting by count is offered only for the PeopleHistory category; for every other
        // category the row is GONE.
        if(itemCategoryType != MyEnums.ItemCategoy.PeopleHistory.getValue()) {
            RelativeLayout btnSortByCount = (RelativeLayout) v.findViewById(R.id.btnSortByCount);
            btnSortByCount.setVisibility(View.GONE);
        }
        
        RelativeLayout layoutCircleClose = (RelativeLayout)v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                SortMenuFragment.this.dismiss();
            }
        });
        
        RelativeLayout btnSortByDate = (RelativeLayout)v.findViewById(R.id.btnSortByDate);
        btnSortByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                // Each row dismisses first and then calls its callback on whatever postCallbacks
                // holds at that moment.
                SortMenuFragment.this.dismiss();
                postCallbacks.sortByDateCallBack();
            }
        });
        
        RelativeLayout btnSortByDistance = (RelativeLayout)v.findViewById(R.id.btnSortByDistance);
        btnSortByDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                SortMenuFragment.this.dismiss();
                postCallbacks.sortByDistanceCallBack();
            }
        });

        // A GONE row cannot be tapped, so this listener only matters when the category is
        // PeopleHistory.
        RelativeLayout btnSortByCount = (RelativeLayout)v.findViewById(R.id.btnSortByCount);
        btnSortByCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                SortMenuFragment.this.dismiss();
                postCallbacks.sortByCountCallBack();
            }
        });
        
        // Marks the active option in green with a check drawable. Any sortType that matches
        // neither Distance nor Date marks the count row, even when that row is hidden.
        if (sortType == MyEnums.SortType.Distance.getValue()){
            TextView txtSortByDistance = (TextView) v.findViewById(R.id.txtSortByDistance);
            ImageView imgSortByDistance = (ImageView) v.findViewById(R.id.imgSortByDistance);

            txtSortByDistance.setTextColor(activity.getResources().getColor(R.color.Green));
            imgSortByDistance.setBackgroundResource(R.drawable.done_green);
        } else if (sortType == MyEnums.SortType.Date.getValue()){
            TextView txtSortByDate = (TextView) v.findViewById(R.id.txtSortByDate);
            ImageView imgSortByDate = (ImageView) v.findViewById(R.id.imgSortByDate);

            txtSortByDate.setTextColor(activity.getResources().getColor(R.color.Green));
            imgSortByDate.setBackgroundResource(R.drawable.done_green);
        } else {
            TextView txtSortByCount = (TextView) v.findViewById(R.id.txtSortByCount);
            ImageView imgSortByCount = (ImageView) v.findViewById(R.id.imgSortByCount);

            txtSortByCount.setTextColor(activity.getResources().getColor(R.color.Green));
            imgSortByCount.setBackgroundResource(R.drawable.done_green);
        }
        
        setFontSize(v);

        return v;
    }

    /**
     * All three labels, including a hidden count row, get the text_larger entry in dip; the table
     * must hold an Integer under that key, or the unboxing cast fails.
     */
    private void setFontSize(View view){
        TextView txtSortByDate=(TextView)view.findViewById(R.id.txtSortByDate);
        TextView txtSortByDistance=(TextView)view.findViewById(R.id.txtSortByDistance);
        TextView txtSortByCount=(TextView)view.findViewById(R.id.txtSortByCount);

        txtSortByDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) sizes.get(FontSizes.names.text_larger));
        txtSortByDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
        txtSortByCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
    }
}
