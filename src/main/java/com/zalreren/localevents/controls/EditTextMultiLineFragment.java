/*
 * Shows a dialog with a title and one editable text field, configured entirely from the fragment's
 * arguments, and hands the entered text back to the host activity. The host must implement
 * IEditText; onAttach binds it and onDetach replaces it with a no-op. onCreateView reads the
 * arguments and sets the length limit, input type and font size. It then focuses the field and
 * forces the soft keyboard open. Submit returns the text together with the caller's type value and
 * closes; the close button closes without calling back.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class EditTextMultiLineFragment extends DialogFragment {
    /**
     * Never null: it starts as the no-op instance and returns to it in onDetach.
     */
    private IEditText messageCallbacks = sDummyMessageCallbacks;
    private static IEditText sDummyMessageCallbacks = new IEditText() {

        @Override
        public void EditTextDialogCallBack(String pText, int pType) {
        }
    };
    /**
     * pText is the field's full text at submit time; pType echoes the "type" argument, so one host
     * can tell apart several edits that share this dialog.
     */
    public static interface IEditText {
        public void EditTextDialogCallBack(String pText, int pType);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rejects, at attach time, a host that cannot receive the submitted text.
        if (!(activity instanceof IEditText)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        messageCallbacks = (IEditText) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        messageCallbacks = sDummyMessageCallbacks;
    }

    /**
     * No arguments are attached here, but onCreateView reads getArguments(). The caller must
     * therefore set a Bundle before showing the dialog, with type, title, maxLength and txtBody
     * and the optional Number and MultiLine flags.
     */
    public static EditTextMultiLineFragment newInstance() {
        EditTextMultiLineFragment fragment = new EditTextMultiLineFragment();
        return fragment;
    }

    public EditTextMultiLineFragment(){}

    Activity activity;
    MyApplication appSession;
    Hashtable sizes;

    TextView txtTitle;
    EditText txtBody;
    /**
     * Copied from the "type" argument in onCreateView and returned unchanged with the text on
     * submit.
     */
    int pType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        appSession = ((MyApplication)activity.getApplication());
        sizes = appSession.getFontSizes();

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.fragment_edit_text, container, false);
        pType = getArguments().getInt("type");

        txtTitle = (TextView)v.findViewById(R.id.txtTitle);
        txtTitle.setText(getArguments().getString("title"));

        txtBody = (EditText)v.findViewById(R.id.txtBody);
        // "maxLength" is stored as a String and parsed here, so it must hold a decimal integer or
        // Integer.parseInt throws NumberFormatException; for example, "140" caps input at 140
        // characters.
        txtBody.setFilters( new InputFilter[] {new InputFilter.LengthFilter( Integer.parseInt(getArguments().getString("maxLength")))});
        Helper.setEditTextFilter(txtBody);
        // Set after the filters are installed, so a preset text longer than the limit is cut by
        // the length filter.
        txtBody.setText(getArguments().getString("txtBody"));

        // Missing booleans read as false, which gives the plain single-line text case; Number is
        // checked first, so it wins if both flags are set.
        if(getArguments().getBoolean("Number")) {
            txtBody.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
            txtBody.setSingleLine(true);
            txtBody.setLines(10);
            txtBody.setHorizontallyScrolling(false);
        } else if(getArguments().getBoolean("MultiLine")) {
            txtBody.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            txtBody.setSingleLine(false);
        } else {
            txtBody.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
            txtBody.setSingleLine(true);
            txtBody.setLines(10);
            txtBody.setHorizontallyScrolling(false);
        }

        RelativeLayout layoutCircleClose = (RelativeLayout) v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard that onCreateView forced open; closing this way reports
                // nothing to the host.
                Util.hideSoftKeyboard(activity);
                dismiss();
            }
        });

        RelativeLayout layoutCircleSubmit = (RelativeLayout) v.findViewById(R.id.layoutCircleSubmit);
        layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismissal, while the activity is still attached, and
                // carries the pType read from the arguments.
                messageCallbacks.EditTextDialogCallBack(txtBody.getText().toString(), pType);
                Util.hideSoftKeyboard(activity);
                dismiss();
            }
        });

        setFontSize(v);

        // Focus goes to the body first so the forced keyboard types into it; the null check skips
        // the keyboard when the service is unavailable.
        txtBody.requestFocus();
        InputMethodManager inputMethodManager =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        return v;
    }

    private void setFontSize(View view) {
        // Looks the field up in the given view again, and the text_larger entry must be an Integer
        // in sizes for the unboxing cast.
        EditText txtBody = (EditText)view.findViewById(R.id.txtBody);
        txtBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.text_larger));
    }

}
