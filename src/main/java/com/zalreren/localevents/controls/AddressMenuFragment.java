/*
 * Shows a small dialog menu where the host activity picks an address source: the user's saved
 * profile address, a local address or a searched address. The host activity must implement
 * IAddressMenuAction. onAttach binds it as the callback target, and onDetach swaps in a no-op, so
 * a choice made while detached is dropped. onCreateView builds the menu and hides the profile row
 * when the stored user has no address. Each row reports one addressType value and then dismisses
 * the dialog.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.User;

import java.util.Hashtable;

public class AddressMenuFragment extends DialogFragment {
    /**
     * Starts as the shared no-op instance, so menuCallbacks is never null, whether before onAttach
     * runs or after onDetach.
     */
    private IAddressMenuAction menuCallbacks = sDummyMenuCallbacks;
    private static IAddressMenuAction sDummyMenuCallbacks = new IAddressMenuAction() {

        @Override
        public void addressMenuDialogCallBack(addressType pResult) {
        }
    };
    /**
     * Implemented by the host activity; it receives the addressType of the clicked row just before
     * the dialog is dismissed.
     */
    public static interface IAddressMenuAction {
        public void addressMenuDialogCallBack(addressType pResult);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time, so a host that cannot receive the result is caught before any row
        // can be clicked.
        if (!(activity instanceof IAddressMenuAction)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        menuCallbacks = (IAddressMenuAction) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity; any later click reaches the no-op callback
        // instead.
        menuCallbacks = sDummyMenuCallbacks;
    }

    public static AddressMenuFragment newInstance() {
        AddressMenuFragment fragment = new AddressMenuFragment();
        return fragment;
    }

    public AddressMenuFragment() {
    }

    /**
     * Values reported to the host: profile_address from the profile row, local_address from the
     * local row and search_address from the other-address row.
     */
    public static enum addressType
    {
        profile_address, local_address, search_address;
    }

    Activity activity;
    MyApplication appSession;
    /**
     * Font size table from MyApplication, keyed by FontSizes.names; setFontSize reads its
     * text_larger entry.
     */
    Hashtable sizes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These must be filled before setFontSize runs at the end of this method, since it reads
        // sizes.
        activity = getActivity();
        appSession = ((MyApplication)activity.getApplication());
        sizes = appSession.getFontSizes();

        // No title bar and a transparent window background, so only the inflated layout is
        // visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.fragment_address_menu, container, false);

        RelativeLayout layoutCircleClose = (RelativeLayout) v.findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //if user has set the profile address
        DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
        User user = _userInfo.getUser();

        //profile address
        LinearLayout layoutProfileAddress = (LinearLayout) v.findViewById(R.id.layoutProfileAddress);
        // trim() makes an address of only spaces count as unset, and getAddress() must not return
        // null here. When the address is unset, both the profile row and its divider are hidden,
        // leaving only the local and other rows.
        if(user.getAddress().trim().length()>0)
        {
            layoutProfileAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuCallbacks.addressMenuDialogCallBack(addressType.profile_address);
                    dismiss();
                }
            });
        }
        else
        {
            RelativeLayout layoutProfileAddressDivider = (RelativeLayout) v.findViewById(R.id.layoutProfileAddressDivider);
            layoutProfileAddressDivider.setVisibility(View.GONE);
            layoutProfileAddress.setVisibility(View.GONE);
        }

        //local address
        LinearLayout layoutLocalAddress = (LinearLayout) v.findViewById(R.id.layoutLocalAddress);
        layoutLocalAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuCallbacks.addressMenuDialogCallBack(addressType.local_address);
                dismiss();
            }
        });

        //other address
        LinearLayout layoutOtherAddress = (LinearLayout) v.findViewById(R.id.layoutOtherAddress);
        layoutOtherAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuCallbacks.addressMenuDialogCallBack(addressType.search_address);
                dismiss();
            }
        });

        setFontSize(v);

        return v;
    }

    private void setFontSize(View view) {
        TextView txtProfileAddress = (TextView)view.findViewById(R.id.txtProfileAddress);
        TextView txtLocalAddress = (TextView)view.findViewById(R.id.txtLocalAddress);
        TextView txtOtherAddress = (TextView)view.findViewById(R.id.txtOtherAddress);

        // The (int) cast unboxes the stored value, so text_larger must be present and hold an
        // Integer or this line throws; the same size goes to all three row labels.
        txtProfileAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.text_larger));
        txtLocalAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.text_larger));
        txtOtherAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.text_larger));
    }

}
