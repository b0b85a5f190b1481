/*
 * Shows a bottom-anchored dialog menu of eight actions for an item list and forwards each tap to
 * the hosting activity. The host must implement IActionMenu, which onAttach checks; before attach
 * and after detach the callbacks point at a no-op object, so a tap then does nothing. onCreateView
 * applies the saved language, builds the view and wires each button to dismiss the dialog and then
 * call one callback. It then hides rows according to the itemCategoryID argument and gives every
 * label one font size. The caller must put a numeric itemCategoryID string in the arguments before
 * showing the dialog, because newInstance sets none.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class ActionMenuFragment extends DialogFragment {
    /**
     * Actions the host activity receives; each method is called once per tap on its button, right
     * after dismiss() has been called on the menu.
     */
    public interface IActionMenu {

		void localMenuCallBack();

		void exploreMenuCallBack();

		void resetMenuCallBack();

		void searchMenuCallBack();

		void todayMenuCallBack();

		void nearbyMenuCallBack();

		void deleteAllMenuCallBack();

		void addPostMenuCallBack();
	}
    /**
     * No-op implementation shared by all instances and used whenever no activity is attached, so
     * the click listeners can call postCallbacks without a null check.
     */
    private static IActionMenu sDummyPostCallbacks = new IActionMenu() {
        @Override
        public void addPostMenuCallBack() {
        }

        @Override
        public void searchMenuCallBack() {
        }

        @Override
        public void resetMenuCallBack() {
        }

        @Override
        public void localMenuCallBack() {
        }

        @Override
        public void nearbyMenuCallBack() {
        }

        @Override
        public void exploreMenuCallBack() {
        }

        @Override
        public void todayMenuCallBack() {
        }

        @Override
        public void deleteAllMenuCallBack() {
        }
    };

    /**
     * Starts as the no-op object; onAttach swaps in the activity and onDetach restores the no-op,
     * so this field is never null.
     */
    private IActionMenu postCallbacks = sDummyPostCallbacks;
    Activity activity;
    MyApplication appSession;
    /**
     * Font size table from the application, keyed by FontSizes.names entries with Integer values
     * used as dip sizes in setFontSize.
     */
    Hashtable sizes;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, not at the first tap, if the host does not implement the menu
        // callbacks.
        if (!(activity instanceof IActionMenu)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        postCallbacks = (IActionMenu) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        postCallbacks = sDummyPostCallbacks;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Anchor the dialog to the bottom of the screen
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not being shown as a dialog, and in that case
        // the window settings are skipped.
        if (dialog != null) {
            Window window = getDialog().getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // A zero vertical offset keeps the window flush against the bottom edge chosen by the
            // gravity above.
            params.y = 0;
            window.setAttributes(params);
        }
    }
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // The dialog window exists by this point, so the enter and exit animation style can be set
        // on its attributes.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.ActivityDialogAnimation;
    }

    /**
     * Returns a fragment with no arguments bundle; the caller must attach one holding
     * itemCategoryID, because onCreateView reads it from getArguments().
     */
    public static ActionMenuFragment newInstance() {
        ActionMenuFragment fragment = new ActionMenuFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity=getActivity();
        appSession=(MyApplication)activity.getApplication();
        sizes=appSession.getFontSizes();
        // Runs before inflation, so whatever Util.checkAppLanguage changes for the activity is
        // already in effect when the layout is built.
        DBOperationSettingNameValue db=new DBOperationSettingNameValue(activity.getApplicationContext());
        String langCode=db.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(activity, langCode);
        // requestFeature must be called before the dialog's content is set, which is why it runs
        // here ahead of returning the view; the transparent background removes the default dialog
        // frame behind the layout.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.fragment_action_menu, container, false);
        // Later parsed with Integer.parseInt in setItemVisibility, so it must be a numeric string.
        String itemCategoryID=getArguments().getString("itemCategoryID");
        //******** Init Buttons ******
        // Close
        RelativeLayout layoutCircleClose=(RelativeLayout)v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Local
        Button btnLocal = (Button) v.findViewById(R.id.btnLocal);
        // Every action button follows the same two steps: close the menu first, then notify the
        // host through postCallbacks.
        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                postCallbacks.localMenuCallBack();
            }
        });
        // Local Explore
        Button btnLocationExplore = (Button) v.findViewById(R.id.btnLocationExplore);
        btnLocationExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                postCallbacks.exploreMenuCallBack();
            }
        });
        // Reset
        Button btnReset = (Button) v.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                postCallbacks.resetMenuCallBack();
            }
        });
        // Search
        Button btnSearch = (Button) v.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                postCallbacks.searchMenuCallBack();
            }
        });
        // Today
        Button btnInfoToday = (Button) v.findViewById(R.id.btnInfoToday);
        btnInfoToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                postCallbacks.todayMenuCallBack();
            }
        });
        // Post
        Button btnAddPost = (Button) v.findViewById(R.id.btnAddPost);
        btnAddPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                postCallbacks.addPostMenuCallBack();
            }
        });
        // Nearby
        Button btnNearby = (Button) v.findViewById(R.id.btnNearby);
        btnNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                postCallbacks.nearbyMenuCallBack();
            }
        });
        // Delete All
        Button btnTrashAll = (Button) v.findViewById(R.id.btnTrashAll);
        btnTrashAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                postCallbacks.deleteAllMenuCallBack();
            }
        });
        // Runs after all listeners are set; rows set to GONE keep their listeners but cannot be
        // tapped.
        setItemVisibility(v,itemCategoryID);
        setFontSize(v);
        return v;
    }

	/**
	 * Gives all eight button labels the same text_smaller size in dip; the unboxing cast requires
	 * that entry to be present in the table as an Integer.
	 */
	private void setFontSize(View view) {
		TextView txtLocal=(TextView)view.findViewById(R.id.txtLocal);

		TextView txtLocationLExplore=(TextView)view.findViewById(R.id.txtLocationLExplore);
		TextView txtReset=(TextView)view.findViewById(R.id.txtReset);
		TextView txtSearch=(TextView)view.findViewById(R.id.txtSearch);
		TextView txtMenuNearby=(TextView)view.findViewById(R.id.txtMenuNearby);
		TextView txtTrashAll=(TextView)view.findViewById(R.id.txtTrashAll);
		TextView txtInfoToday=(TextView)view.findViewById(R.id.txtInfoToday);
		TextView txtAddPost=(TextView)view.findViewById(R.id.txtAddPost);

		txtLocal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));

		txtLocationLExplore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
		txtReset.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
		txtSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
		txtMenuNearby.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
		txtTrashAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
		txtInfoToday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
		txtAddPost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
	}

	/**
	 * Hides groups of buttons by category: the delete-all row is decided first, then at most one
	 * of five branches hides further rows. For example, with Today the Local/Explore row, Post and
	 * Nearby are hidden, leaving Search, Reset and Today. A category matching no branch keeps
	 * every row visible except delete-all.
	 */
	private void setItemVisibility(View v,String itemCategoryId) {
		int itemCategory=Integer.parseInt(itemCategoryId);
        LinearLayout layoutLocalExplore=(LinearLayout)v.findViewById(R.id.layoutLocalExplore);
        LinearLayout layoutSearchReset=(LinearLayout)v.findViewById(R.id.layoutSearchReset);
        LinearLayout layoutTodayPost=(LinearLayout)v.findViewById(R.id.layoutTodayPost);
        RelativeLayout layoutToday=(RelativeLayout)v.findViewById(R.id.layoutToday);
        RelativeLayout layoutPost=(RelativeLayout)v.findViewById(R.id.layoutPost);
        RelativeLayout layoutReset=(RelativeLayout)v.findViewById(R.id.layoutReset);
        RelativeLayout layoutMenuNearby=(RelativeLayout)v.findViewById(R.id.layoutMenuNearby);
        RelativeLayout layoutTrashAll=(RelativeLayout)v.findViewById(R.id.layoutTrashAll);
        ///////Set Visibility of Buttons///////
		// Delete all Item for History category
        if(itemCategory ==MyEnums.ItemCategoy.History.getValue())
        {
            layoutTrashAll.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutTrashAll.setVisibility(View.GONE);
        }
        // All drop down Items
		if(itemCategory ==MyEnums.ItemCategoy.Ads.getValue()||
		   itemCategory ==MyEnums.ItemCategoy.Housing.getValue() ||
		   itemCategory ==MyEnums.ItemCategoy.Job.getValue() ||
		   itemCategory ==MyEnums.ItemCategoy.Promotion.getValue() ||
		   itemCategory ==MyEnums.ItemCategoy.News.getValue() ||
		   itemCategory ==MyEnums.ItemCategoy.Events.getValue())
		{
            layoutToday.setVisibility(View.GONE);
            layoutMenuNearby.setVisibility(View.GONE);
		}
		// Info
		else if(itemCategory ==MyEnums.ItemCategoy.Info.getValue())
		{
            // Info keeps only the Local/Explore row; search, reset, today, post and nearby are all
            // hidden.
            layoutSearchReset.setVisibility(View.GONE);
            layoutTodayPost.setVisibility(View.GONE);
            layoutMenuNearby.setVisibility(View.GONE);
		}
		// Nearby
		else if(itemCategory ==MyEnums.ItemCategoy.Nearby.getValue())
		{
            // Nearby keeps Local/Explore, Search and the Nearby button, hiding Reset and the whole
            // Today/Post row.
            layoutReset.setVisibility(View.GONE);
            layoutTodayPost.setVisibility(View.GONE);
		}
		// Today
		else if(itemCategory ==MyEnums.ItemCategoy.Today.getValue())
		{
            layoutLocalExplore.setVisibility(View.GONE);
            layoutPost.setVisibility(View.GONE);
            layoutMenuNearby.setVisibility(View.GONE);
		}
		// RSS News, Wishlist, History, Inbox, My Posts, People History
        else if(itemCategory ==MyEnums.ItemCategoy.RSSNews.getValue() ||
				itemCategory ==MyEnums.ItemCategoy.Wishlist.getValue() ||
				itemCategory ==MyEnums.ItemCategoy.History.getValue()||
				itemCategory ==MyEnums.ItemCategoy.Inbox.getValue()||
                itemCategory ==MyEnums.ItemCategoy.MyPosts.getValue()||
				itemCategory ==MyEnums.ItemCategoy.PeopleHistory.getValue())
		{
			// These personal and feed lists keep only the Search/Reset row, plus delete-all when
			// the category is History.
			layoutLocalExplore.setVisibility(View.GONE);
            layoutTodayPost.setVisibility(View.GONE);
            layoutMenuNearby.setVisibility(View.GONE);
		}

	}

}
