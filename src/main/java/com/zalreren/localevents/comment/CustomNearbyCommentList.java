/*
 * Binds an array of Comment objects to rows of single_nearby_comment_list, showing date, comment
 * text, a star rating and the nickname for each comment. Like the simple list, it applies the
 * stored language setting in the constructor. It also hides rows whose ID is "0" and sizes the
 * labels from the MyApplication font table after each bind. It shows no user picture, and the
 * comment text is placed in the view with id txtSubject.
 */
package com.zalreren.localevents.comment;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.CircularImageView;
import com.zalreren.localevents.classes.Comment;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class CustomNearbyCommentList extends ArrayAdapter<Comment> {
    private final Activity context;
    private final Comment[] result;
    MyApplication appSession;
    Hashtable sizes;

    public CustomNearbyCommentList(Activity context, Comment[] result) {
        super(context, R.layout.single_nearby_comment_list, result);
        this.context = context;
        this.result = result;

        appSession = ((MyApplication) context.getApplication());
        sizes = appSession.getFontSizes();

        //Language
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(context.getApplicationContext());
        String lang = nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(context, lang);

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.single_nearby_comment_list, null, true);
        }

        // Rows whose ID is "0" (ignoring case) are hidden without rebinding, so their rate is
        // never parsed.
        if (result[position].getID().compareToIgnoreCase("0") == 0) view.setVisibility(View.GONE);
        else {
            // A recycled row may have been hidden before
            view.setVisibility(View.VISIBLE);

            TextView txtID = (TextView) view.findViewById(R.id.txtID);
            TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
            TextView txtComment = (TextView) view.findViewById(R.id.txtSubject);
            RatingBar rbComment = (RatingBar) view.findViewById(R.id.rbComment);
            TextView txtNickname = (TextView) view.findViewById(R.id.txtNickname);
            CircularImageView imgUser = (CircularImageView) view.findViewById(R.id.imgUser);

            txtID.setText("" + result[position].getID());
            txtDate.setText(result[position].getDate());
            txtComment.setText(result[position].getComment());
            // getRate must be a numeric string, e.g. "3.5" shows three and a half stars as far as
            // the bar's step size allows. A null or non-numeric rate throws.
            rbComment.setRating(Float.parseFloat(result[position].getRate()));
            txtNickname.setText(result[position].getNickname());
        }

        // Applied to hidden rows as well, so every view id used in setFontSize must exist in the
        // row layout.
        setFontSize(view);

        return view;
    }

    /**
     * Setting font size according to the user selection
     * All fonts sizes are stored in the application instance
     */
    private void setFontSize(View view) {
        TextView txtAuthor = (TextView) view.findViewById(R.id.txtAuthor);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        TextView txtComment = (TextView) view.findViewById(R.id.txtComment);
        TextView txtRatingLabel = (TextView) view.findViewById(R.id.txtRatingLabel);

        // The author, date and comment labels use text_smaller and the rating label uses
        // text_smallest. Each value is cast to int, so both keys must be present in the table.
        txtAuthor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
        txtComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
        txtRatingLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smallest));
    }

}
