/*
 * Shows a full-screen grid of nearby place categories as a dialog with no title bar. Tapping a
 * tile passes that category's place-type value to the host activity and then closes the dialog.
 * The host must implement INearbyMenu: onAttach checks this and stores the host as the callback
 * target. onDetach swaps in a shared no-op callback, so a late tap never reaches a detached
 * activity. onCreateView caches the activity, session and font-size table, applies the saved
 * language, prepares the window, wires the close button and one listener per tile, then gives
 * every tile label the larger text size.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class NearbyFragment extends DialogFragment {
    /**
     * Font-size table from the application session, keyed by FontSizes.names entries; set in
     * onCreateView before setFontSize reads it.
     */
    Hashtable sizes ;
    /**
     * Starts as the no-op callback so it is never null, even before onAttach has run or after
     * onDetach.
     */
    private INearbyMenu postCallbacks = sDummyPostCallbacks;
    /**
     * One shared, stateless instance that ignores every value; used whenever no activity is
     * attached.
     */
    private static INearbyMenu sDummyPostCallbacks = new INearbyMenu() {
        @Override
        public void refreshNearbyCallBack(String pValue) {
        }
    };
    Activity activity ;
    MyApplication appSession ;
    /**
     * Contract the host activity implements; pValue is the GooglePlaceType value of the tapped
     * tile.
     */
    public interface INearbyMenu {
        void refreshNearbyCallBack(String pValue);
    }
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a ClassCastException if the host does not implement the
        // interface, instead of failing on the first tap.
        if (!(activity instanceof INearbyMenu)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        postCallbacks = (INearbyMenu) activity;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the departing activity, so any tap after detachment reaches the
        // no-op instead.
        this.postCallbacks = sDummyPostCallbacks;
    }
    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is embedded rather than shown as a dialog;
        // super.onStart() has already shown the dialog, so the full-screen size applies to the
        // visible window.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses DialogAnimation, a different style from the DialogBarAnimation of the account menu;
        // this line assumes a dialog exists, unlike the null check in onStart.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }
    /**
     * Takes no arguments; the tile values are fixed in the listeners, so every instance behaves
     * the same.
     */
    public static NearbyFragment newInstance() {
        NearbyFragment myFragment = new NearbyFragment();
        return myFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            activity = getActivity() ;
            appSession = ((MyApplication)activity.getApplication()) ;
            sizes = appSession.getFontSizes() ;

            //check language
            DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext()) ;
            // The saved language setting is applied before the layout below is inflated.
            Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

            // Window features must be requested before the dialog's content is set, which happens
            // only after onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // attachToRoot is false because the dialog adds the returned view to its own window.
            View v = inflater.inflate(R.layout.fragment_nearby_menu, container, false);
            RelativeLayout layoutCircleClose = (RelativeLayout) v.findViewById(R.id.layoutCircleClose);
            // Closing sends nothing to the host; only the category tiles call back.
            layoutCircleClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            LinearLayout  layoutHotel= (LinearLayout) v.findViewById(R.id.layoutHotel);
            layoutHotel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value is sent before dismiss(). postCallbacks is read at tap time, so it
                    // reaches whichever callback is current then: the host, or the no-op after
                    // detachment.
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Hotel.getValue()) ;
                    dismiss();
                }
            });
            // Car rental follows the hotel pattern: a single fixed value, then the dialog closes.
            LinearLayout  layoutCarRental= (LinearLayout) v.findViewById(R.id.layoutCarRental);
            layoutCarRental.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.CarRental.getValue()) ;
                    dismiss();
                }
            });
            LinearLayout  layoutSubway= (LinearLayout) v.findViewById(R.id.layoutSubway);
            layoutSubway.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Subway.getValue()) ;
                    dismiss();
                }
            });
            // Police, Hospital and Pharmacy tiles each send their own place type; no tile changes
            // fragment state, since every tap ends the dialog.
            LinearLayout  layoutPolice= (LinearLayout) v.findViewById(R.id.layoutPolice);
            layoutPolice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Police.getValue()) ;
                    dismiss();
                }
            });
            LinearLayout  layoutHospital= (LinearLayout) v.findViewById(R.id.layoutHospital);
            layoutHospital.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Hospital.getValue()) ;
                    dismiss();
                }
            });
            LinearLayout  layoutPharmacy= (LinearLayout) v.findViewById(R.id.layoutPharmacy);
            layoutPharmacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Pharmacy.getValue()) ;
                    dismiss();
                }
            });
            // Bank, ATM and Exchange are separate tiles, each with its own place-type value sent
            // through the same callback.
            LinearLayout  layoutBank= (LinearLayout) v.findViewById(R.id.layoutBank);
            layoutBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Bank.getValue()) ;
                    dismiss();
                }
            });
            LinearLayout  layoutATM= (LinearLayout) v.findViewById(R.id.layoutATM);
            layoutATM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.ATM.getValue()) ;
                    dismiss();
                }
            });
            LinearLayout  layoutExchange= (LinearLayout) v.findViewById(R.id.layoutExchange);
            layoutExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Exchange.getValue()) ;
                    dismiss();
                }
            });
            LinearLayout  layoutCasino= (LinearLayout) v.findViewById(R.id.layoutCasino);
            layoutCasino.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Casino.getValue()) ;
                    dismiss();
                }
            });
            // The Coffee tile sends the CoffeeShop value; the view id and the enum name differ.
            LinearLayout  layoutCoffee= (LinearLayout) v.findViewById(R.id.layoutCoffee);
            layoutCoffee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.CoffeeShop.getValue()) ;
                    dismiss();
                }
            });
            // Bar, Restaurant, Mall, Museum, Zoo and Parking below repeat the pattern, one enum
            // value per tile.
            LinearLayout  layoutBar= (LinearLayout) v.findViewById(R.id.layoutBar);
            layoutBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Bar.getValue()) ;
                    dismiss();
                }
            });
            LinearLayout  layoutRestaurant= (LinearLayout) v.findViewById(R.id.layoutRestaurant);
            layoutRestaurant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Restaurant.getValue()) ;
                    dismiss();
                }
            });
            LinearLayout  layoutMall= (LinearLayout) v.findViewById(R.id.layoutMall);
            layoutMall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Mall.getValue()) ;
                    dismiss();
                }
            });
            LinearLayout  layoutMuseum= (LinearLayout) v.findViewById(R.id.layoutMuseum);
            layoutMuseum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Museum.getValue()) ;
                    dismiss();
                }
            });
            LinearLayout  layoutZoo= (LinearLayout) v.findViewById(R.id.layoutZoo);
            layoutZoo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Zoo.getValue()) ;
                    dismiss();
                }
            });
            LinearLayout  layoutParking= (LinearLayout) v.findViewById(R.id.layoutParking);
            layoutParking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Parking.getValue()) ;
                    dismiss();
                }
            });
            // The Gas tile sends the GasStation value.
            LinearLayout  layoutGas= (LinearLayout) v.findViewById(R.id.layoutGas);
            layoutGas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.GasStation.getValue()) ;
                    dismiss();
                }
            });
            // The Search tile goes through the same callback as the place categories, carrying the
            // Search value, and also closes the dialog.
            LinearLayout  layoutSearch= (LinearLayout) v.findViewById(R.id.layoutSearch);
            layoutSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCallbacks.refreshNearbyCallBack(MyEnums.GooglePlaceType.Search.getValue()) ;
                    dismiss();
                }
            });

        // Must run after inflation and after sizes is assigned, because it looks up labels in the
        // inflated view and reads the cached table.
        setFontSize(v);

        return v;
    }

    /**
     * Gives all 19 tile labels, including txSearch for the search tile, the session's text_larger
     * size in sp; labels missing from the layout would make findViewById return null and fail
     * below.
     */
    private void setFontSize(View view){
        TextView txSearch = (TextView) view.findViewById(R.id.txSearch);
        TextView txtHotel = (TextView) view.findViewById(R.id.txtHotel);
        TextView txtCarRental = (TextView) view.findViewById(R.id.txtCarRental);
        TextView txtSubway = (TextView) view.findViewById(R.id.txtSubway);
        TextView txtPolice = (TextView) view.findViewById(R.id.txtPolice);
        TextView txtHospital = (TextView) view.findViewById(R.id.txtHospital);
        TextView txtPharmacy = (TextView) view.findViewById(R.id.txtPharmacy);
        TextView txtBank = (TextView) view.findViewById(R.id.txtBank);
        TextView txtATM = (TextView) view.findViewById(R.id.txtATM);
        TextView txtExchange = (TextView) view.findViewById(R.id.txtExchange);
        TextView txtCasino = (TextView) view.findViewById(R.id.txtCasino);
        TextView txtCoffee = (TextView) view.findViewById(R.id.txtCoffee);
        TextView txtBar = (TextView) view.findViewById(R.id.txtBar);
        TextView txtRestaurant = (TextView) view.findViewById(R.id.txtRestaurant);
        TextView txtMall = (TextView) view.findViewById(R.id.txtMall);
        TextView txtMuseum = (TextView) view.findViewById(R.id.txtMuseum);
        TextView txtZoo = (TextView) view.findViewById(R.id.txtZoo);
        TextView txtParking = (TextView) view.findViewById(R.id.txtParking);
        TextView txtGas = (TextView) view.findViewById(R.id.txtGas);

        // Each line repeats the same lookup and unboxing cast, so a missing text_larger entry
        // fails on this first label; changing the size key means editing every line.
        txSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtHotel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtCarRental.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtSubway.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtPolice.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtHospital.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtPharmacy.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtBank.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtATM.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtExchange.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtCasino.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtCoffee.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtRestaurant.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtMall.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtMuseum.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtZoo.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtParking.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
        txtGas.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) sizes.get(FontSizes.names.text_larger));
    }

}
