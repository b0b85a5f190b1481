/*
 * Binds an array of ListItem entries to list rows inside an Activity, each row showing the entry's
 * name, its value and an optional image. Outside multi-select mode, tapping a row hands the chosen
 * name and value, joined by Helper._SEPERATOR, plus the list type back to the calling activity as
 * its result, then finishes it. Both constructors do the same setup except for isMultiSelect, and
 * the font-size table is read from the application object once, at construction.
 */
package com.zalreren.localevents.List;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class CustomList extends ArrayAdapter<ListItem> {
    private final Activity context;
    private final ListItem[] result;
    private final String listType;
    /**
     * False when built with the three-argument constructor; when true, rows get no click listener
     * at all.
     */
    private final Boolean isMultiSelect;
    MyApplication appSession;
    /**
     * Font sizes keyed by FontSizes.names entries; getView casts the value to Integer, so the key
     * it reads must hold an Integer.
     */
    Hashtable sizes;

    public CustomList(Activity context, ListItem[] result,String listType) {
        super(context, R.layout.single_list_item, result);
        this.context = context;
        this.result = result;
        this.listType = listType;
        this.isMultiSelect = false;
        // The activity's application must be a MyApplication, otherwise this cast throws
        // ClassCastException.
        appSession = (MyApplication) context.getApplication();
        sizes = appSession.getFontSizes();
    }

    public CustomList(Activity context, ListItem[] result,String listType, Boolean isMultiSelect) {
        super(context, R.layout.single_list_item, result);
        this.context = context;
        this.result = result;
        this.listType = listType;
        this.isMultiSelect = isMultiSelect;
        appSession = (MyApplication) context.getApplication();
        sizes = appSession.getFontSizes();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final View rowView;
        // Reuses the recycled row when the list passes one in and inflates only for new rows.
        if(view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView= inflater.inflate(R.layout.single_list_item, null, true);
        }
        else {
            rowView=view;
        }

        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtValue = (TextView) rowView.findViewById(R.id.txtValue);
        ImageView imgItem = (ImageView) rowView.findViewById(R.id.imgItem);

        // Concatenating with "" makes a null name show as the text "null" instead of failing.
        txtName.setText(""+result[position].getName());
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

        txtValue.setText(result[position].getValue());
        final String name = result[position].getName();
        final String value = result[position].getValue();
        // A resource id of 0 means the entry has no image, so the view is set to GONE and takes no
        // space; both branches set visibility because a recycled row may still carry the previous
        // entry's state.
        if(result[position].getResourceId()!=0)
        {
            imgItem.setVisibility(View.VISIBLE);
            imgItem.setImageDrawable(context.getResources().getDrawable(result[position].resourceId));
        }
        else {
            imgItem.setVisibility(View.GONE);
        }

        if(!isMultiSelect) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    // The result joins name and value, e.g. name "A" and value "1" become "A" +
                    // Helper._SEPERATOR + "1"; listType tells the caller which list the choice
                    // came from.
                    resultIntent.putExtra("key_list_selected", name + Helper._SEPERATOR + value);
                    resultIntent.putExtra("key_list_type", listType);
                    context.setResult(Activity.RESULT_OK, resultIntent);
                    context.finish();
                    // The page transition animation is applied after finish.
                    Util.animPage(context);
                }
            });
        }
        return rowView;
    };
}
