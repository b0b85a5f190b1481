/*
 * Binds an array of Comment objects to rows of single_comment_list_simple, showing nickname, date,
 * comment text and a round user picture. The constructor reads the font size table from
 * MyApplication and applies the stored language setting. getView then fills or hides each row and
 * sizes its text from that table. Rows are recycled, so each call resets visibility and rebinds
 * every shown field.
 */
package com.zalreren.localevents.comment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

public class CustomCommentListSimple extends ArrayAdapter<Comment> {
    private final Activity context;
    /**
     * Indexed directly by getView position; it is the same array given to ArrayAdapter, so
     * positions line up.
     */
    private final Comment[] result;
    MyApplication appSession;
    Hashtable sizes;

    public CustomCommentListSimple(Activity context, Comment[] result) {
        super(context, R.layout.single_comment_list_simple, result);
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
            view = inflater.inflate(R.layout.single_comment_list_simple, null, true);
        }

        // An ID of "0" (ignoring case) marks a placeholder row that is hidden but keeps its
        // position. Its fields are not rebound, so a recycled view keeps the previous row's
        // content while hidden.
        if (result[position].getID().compareToIgnoreCase("0") == 0) view.setVisibility(View.GONE);
        else {
            // A recycled row may have been hidden before
            view.setVisibility(View.VISIBLE);

            TextView txtID = (TextView) view.findViewById(R.id.txtID);
            TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
            TextView txtComment = (TextView) view.findViewById(R.id.txtComment);
            TextView txtNickname = (TextView) view.findViewById(R.id.txtNickname);
            CircularImageView imgUser = (CircularImageView) view.findViewById(R.id.imgUser);

            txtID.setText("" + result[position].getID());
            txtDate.setText(result[position].getDate());
            txtComment.setText(result[position].getComment());
            txtNickname.setText(result[position].getNickname());

            //Setting default user image in layout
            if (result[position].getThumbnail().trim().length() == 0) {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.person);
                imgUser.setImageBitmap(bm);
            } else {
                //Converting the byte array to Bitmap image
                byte[] mainImage = Base64.decode(result[position].getThumbnail(), Base64.NO_WRAP);
                Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);

                imgUser.setImageBitmap(image);
            }
        }

        // Runs for hidden rows too, so the three text views must exist in every inflated row.
        setFontSize(view);

        return view;
    }

    /**
     * Setting font size according to the user selection
     * All fonts sizes are stored in the application instance
     */
    private void setFontSize(View view) {
        TextView txtNickname = (TextView) view.findViewById(R.id.txtNickname);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        TextView txtComment = (TextView) view.findViewById(R.id.txtComment);

        // Each table value is cast to int and used as dp, e.g. an Integer 14 gives 14dp text; a
        // key missing from the table makes the cast throw.
        txtNickname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
        txtComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
    }

}
