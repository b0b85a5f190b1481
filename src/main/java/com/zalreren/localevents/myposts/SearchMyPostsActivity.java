package com.zalreren.localevents.myposts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class SearchMyPostsActivity extends Activity {

    //region Local variables
    Activity activity;

    //app session
    MyApplication appSession;
    //hashTable of fontSizes
    Hashtable sizes;

    EditText editSearchText;
    Button btnSearchPostCategory;
    Button btnPostStatus;

    ImageView imgSearchTextReset;
    ImageView imgPostCategoryReset;
    ImageView imgPostStatusReset;

    RelativeLayout layoutCircleClose;
    RelativeLayout layoutCircleSubmit;

    String selected_category = "0";
    String selected_status = "0";
    //endregion Local variables

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_my_posts);

        activity = this;

        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();

        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        //region Find ID ----------
        layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);

        editSearchText = (EditText) findViewById(R.id.editSearchText);
        btnSearchPostCategory = (Button) findViewById(R.id.btnSearchPostCategory);
        btnPostStatus = (Button) findViewById(R.id.btnPostStatus);
        //endregion Find ID

        //region Get values passed to from Intent ----------
        Bundle extras = getIntent().getExtras();
        // The "search_info" Bundle must carry searchText, searchItemCategory and searchStatus.
        // Category and status must be integer strings, because they go through Integer.parseInt
        // below.
        if (extras != null && extras.get("search_info") != null) {
            editSearchText.setText(((Bundle) extras.get("search_info")).getString("searchText"));
            selected_category = ((Bundle) extras.get("search_info")).getString("searchItemCategory");
            selected_status = ((Bundle) extras.get("search_info")).getString("searchStatus");

            //title of category button
            btnSearchPostCategory.setText(getPostCategoryName(selected_category));
            // The button titles are derived from the passed ids, so an id with no match shows its
            // prompt text.
            btnPostStatus.setText(getPostStatusName(selected_status));
        } else {
            //there is no data passed to this activity
            finish();
        }
        //endregion Get values passed to from Intent

        //region OnClick events ----------
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel returns no extras.
                setResult(RESULT_CANCELED);

                finish();
                // The page transition animation is applied right after finish() so it plays as
                // this screen closes.
                Util.animPage(activity);
            }
        });
        layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //region Build response
                Intent resultIntent = new Intent();
                // The result keys differ from the incoming ones (selectedCategory/selectedStatus
                // versus searchItemCategory/searchStatus), so the caller must read these names.
                resultIntent.putExtra("selectedCategory", selected_category);
                resultIntent.putExtra("selectedStatus", selected_status);
                resultIntent.putExtra("searchText", editSearchText.getText().toString());
                //endregion Build response

                setResult(RESULT_OK, resultIntent);

                finish();
                Util.animPage(activity);
            }
        });
        //endregion OnClick events

        setSearchItems();
        setResetButtons();

        //by default keyboard maybe show on screen by OS, so I use this function to hide it from editSearchText
        Util.hideSoftKeyboard(this);

        //apply font size based on user selection
        setFontSize();
    }


    //region Methods ----------

    /**
     * @does sets font size of all items of screen based on user selection (it fetched user selection from appSession.getFontSizes() table)
     * */
    private void setFontSize() {
        //find the items
        TextView txtFilterHeader = (TextView) findViewById(R.id.txtFilterHeader);
        TextView txtText = (TextView) findViewById(R.id.txtText);
        // These locals look up the same views as the fields of the same name.
        EditText editSearchText = (EditText) findViewById(R.id.editSearchText);
        TextView txtPostStatus = (TextView) findViewById(R.id.txtPostStatus);
        Button btnPostStatus = (Button) findViewById(R.id.btnPostStatus);
        TextView txtPostType = (TextView) findViewById(R.id.txtPostType);
        Button btnSearchPostCategory = (Button) findViewById(R.id.btnSearchPostCategory);

        //set size to items
        txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
        // Each entry in sizes must be an Integer, or the cast throws. The value is applied in dip.
        txtText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editSearchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtPostStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        btnPostStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtPostType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        btnSearchPostCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
    }

    /**
     * @does sets on click event of dropdown for whole selectable items of screen
     * */
    private void setSearchItems() {
        setResetButtons();

        btnSearchPostCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //region Build info ----------
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_MY_POST_CATEGORY.toString());
                bundle.putString("key_list_selected", selected_category);
                //endregion Build info

                Intent intent = new Intent(SearchMyPostsActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                // This uses the same request code as the status picker; onActivityResult tells
                // them apart by "key_list_type".
                startActivityForResult(intent, 160);

                Util.animPage(activity);
            }
        });
        btnPostStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //region Build info ----------
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_MY_POSTS_STATUS.toString());
                bundle.putString("key_list_selected", selected_status);
                //endregion Build info

                Intent intent = new Intent(SearchMyPostsActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);

                Util.animPage(activity);
            }
        });
    }

    /**
     * @does setup the button reset for selectabe items
     * */
    private void setResetButtons() {
        //reset search textbox
        imgSearchTextReset = (ImageView) findViewById(R.id.imgSearchTextReset);
        imgSearchTextReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearchText.setText("");
            }
        });

        //reset post category
        imgPostCategoryReset = (ImageView) findViewById(R.id.imgPostCategoryReset);
        imgPostCategoryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" marks no category chosen and brings back the prompt label.
                selected_category = "0";
                btnSearchPostCategory.setText(getPostCategoryName(selected_category));
            }
        });

        //reset post status
        imgPostStatusReset = (ImageView) findViewById(R.id.imgPostStatusReset);
        imgPostStatusReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" marks no status chosen and brings back the prompt label.
                selected_status = "0";
                btnPostStatus.setText(getPostStatusName(selected_status));
            }
        });
    }

    /**
     * @does re-checks the post category value and returns its titile based on passed value
     * @param pValue is int number of Category of Post
     * */
    private String getPostCategoryName(String pValue) {
        int value = Integer.parseInt(pValue);

        // pValue must parse as an int. "0" or any number not matching a category falls back to the
        // prompt text. Category titles come from the enum names, not from string resources.
        return value == MyEnums.ItemCategoy.Ads.getValue() ? MyEnums.ItemCategoy.Ads.toString() : value == MyEnums.ItemCategoy.Housing.getValue() ? MyEnums.ItemCategoy.Housing.toString() : value == MyEnums.ItemCategoy.Job.getValue() ? MyEnums.ItemCategoy.Job.toString() : value == MyEnums.ItemCategoy.News.getValue() ? MyEnums.ItemCategoy.News.toString() : value == MyEnums.ItemCategoy.Promotion.getValue() ? MyEnums.ItemCategoy.Promotion.toString() : getResources().getString(R.string.select_my_post_category);
    }

    /**
     * @does re-checks the post status value and returns its titile based on passed value
     * @param pValue is int number of Status of Post
     * */
    private String getPostStatusName(String pValue) {
        int value = Integer.parseInt(pValue);

        // Only these three values get a status title. "0", as set by the reset button, and any
        // other number show the select-status prompt.
        return value == 1 ? getResources().getString(R.string.active) : value == 5 ? getResources().getString(R.string.deactive) : value == 2 ? getResources().getString(R.string.deleted) : getResources().getString(R.string.select_my_post_status);
    }
    //endregion Methods ----------

    //region Override methods ----------

    /**
     * @does when we click on page, Android system can manage this (by default) and hide the keyboard of the device from screen if there is keyboard on screen
     * */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_UP is inspected, and only when a view already has focus. All other events go
        // straight to the default dispatch.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View currentFocus = getCurrentFocus();//get the current focused view before

            //covers focusable views, i.e., anything except from labels etc.
            if (currentFocus != null) {
                // The touch is dispatched first, so getCurrentFocus() afterwards reflects any
                // focus change caused by this tap.
                boolean isconsumed = super.dispatchTouchEvent(ev);

                //get the new focused view which is a touched view or null if no view has focus
                View newFocusedView = getCurrentFocus();

                //not touched view case
                if (newFocusedView == null) {
                    // If nothing holds focus after the tap, it is treated as a tap on the
                    // previously focused view.
                    newFocusedView = currentFocus;
                }

                // The keyboard stays up when the tap lands inside the focused view or moves focus
                // to another EditText. Any other tap hides it and clears focus.
                if (newFocusedView.equals(currentFocus)) {
                    //get the visible frame of the un-touched view
                    Rect rect = new Rect();
                    int[] location = new int[2];
                    currentFocus.getLocationOnScreen(location);
                    rect.set(location[0], location[1], location[0] + currentFocus.getWidth(), location[1] + currentFocus.getHeight());

                    //does the visible frame contain the touch's position?
                    if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        return isconsumed;
                    }

                } else if (newFocusedView instanceof EditText) {

                    // if the newly touched view is an editText, we have no business here ;)
                    return isconsumed;
                }

                //hide the keyboard and clear the focus
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(newFocusedView.getWindowToken(), 0);

                newFocusedView.clearFocus();

                return isconsumed;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * reqCode == 160 -> value returned from ListActivity
     *
     * */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Both pickers use request code 160, so the returned "key_list_type" is the only thing
        // that tells a category reply from a status reply. Canceled replies leave the current
        // selection unchanged.
        if (resultCode == RESULT_OK && reqCode == 160) {
            String selected_type = data.getExtras().getString("key_list_type");
            // The picker returns "key_list_selected" as display text, then the separator, then the
            // id. Index 0 becomes the button label and index 1 the stored value, so a reply with
            // fewer than two parts throws ArrayIndexOutOfBoundsException.
            String[] selected_data = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR);

            if (selected_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_MY_POST_CATEGORY.toString()) == 0) {
                selected_category = selected_data[1];
                btnSearchPostCategory.setText(selected_data[0]);
            } else if (selected_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_MY_POSTS_STATUS.toString()) == 0) {
                selected_status = selected_data[1];
                btnPostStatus.setText(selected_data[0]);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This runs on return from ListActivity, so the keyboard does not come back over this
        // screen.
        Util.hideSoftKeyboard(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Any restore of saved state restarts the whole application instead of rebuilding this
        // screen.
        Util.restartApplication(this);
    }
    //endregion Override methods ----------
}
