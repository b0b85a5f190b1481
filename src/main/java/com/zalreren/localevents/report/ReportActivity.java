/*
 * Shows a form for reporting an item as offensive, pornographic, violent or wrong, and sends the
 * report to a SOAP service. onCreate reads the item's ids and subject from the launching intent,
 * wires the close and submit buttons and sizes the text. On submit it checks login, that at least
 * one box is ticked and connectivity, then builds a parameter array for SendReport. SendReport
 * signs the call with an HMAC of the user's email, guid and the stored hash time stamp, and saves
 * the server's new time stamp back into the shared application object. A reply of "1" closes the
 * page with RESULT_OK.
 */
package com.zalreren.localevents.report;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.ActionEditText;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Report;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class ReportActivity extends Activity {

	RelativeLayout layoutCircleClose;
	RelativeLayout layoutCircleSubmit;
	Activity activity;
	MyApplication appSession;
	/**
	 * Font sizes keyed by FontSizes.names; setFontSize reads each value back as an Integer in dip.
	 */
	Hashtable sizes;
	TextView txtItemSubject;
	CheckBox cbOffensive, cbPorno, cbViolence, cbWrongInfo;
	EditText editReport;
	RelativeLayout msg;
	ImageView internet;
	DialogFragment report;
	String itemCategoryID, refID;
	/**
	 * Starts empty, but onCreate overwrites it with whatever the extras hold under
	 * key_parent_item_category, which is null when that key is absent.
	 */
	String parentItemCategory = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		
		activity = this;
		appSession = (MyApplication)activity.getApplication();
		sizes = appSession.getFontSizes();
		
		DBOperationSettingNameValue db_setting = new DBOperationSettingNameValue(activity.getApplicationContext());
		// The stored language setting is applied before any view text is read or sized.
		Util.checkAppLanguage(this, db_setting.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
		
		internet = (ImageView)findViewById(R.id.internet);
		editReport = (EditText)findViewById(R.id.editReport);
		Helper.setEditTextFilter(editReport);
		
		// Without both ids there is nothing to report, so the page closes before any view is
		// wired. The subject extra is optional, and an absent one leaves the title empty.
		if((getIntent().getExtras() == null) || 
			(getIntent().getExtras().get("itemCategoryID") == null) ||
				(getIntent().getExtras().get("refID") == null)){
			finish();
			return;
		}
		Bundle bundle = getIntent().getExtras();
		txtItemSubject = (TextView)findViewById(R.id.txtItemSubject);
		txtItemSubject.setText(bundle.getString("subject"));
		refID = bundle.getString("refID");
		itemCategoryID = bundle.getString("itemCategoryID");
		parentItemCategory = bundle.getString("key_parent_item_category");
		

		
		msg = (RelativeLayout)findViewById(R.id.layoutMsg);
		cbOffensive = (CheckBox)findViewById(R.id.cbOffensive);
		cbPorno = (CheckBox)findViewById(R.id.cbPorno);
		cbViolence = (CheckBox)findViewById(R.id.cbViolence);
		cbWrongInfo = (CheckBox)findViewById(R.id.cbWrongInfo);
		// The hint that a reason is required stays hidden until a submit with no box ticked.
		msg.setVisibility(View.GONE);
		
		layoutCircleClose = (RelativeLayout)findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				Util.animPage(activity);
			}
		});
		
		layoutCircleSubmit = (RelativeLayout)findViewById(R.id.layoutCircleSubmit);
		layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A signed-out user gets the sign-in error and the page closes, since the request
				// needs the user's email and guid.
				if (appSession.isLoggedIn()) {
					if(isValid()){
						msg.setVisibility(View.GONE);
						// This still refers to the ImageView field; the boolean declared two lines
						// down shadows it for the rest of the listener.
						Util.startInternetBlink(activity, internet);
						boolean net = Util.isNetworkAvailable(activity);
						boolean internet = Util.isInternetAvailable();
						// Both checks must pass. When both fail, the no-internet error wins: net
						// false with internet false shows NO_INTERNET, and only net false with
						// internet true shows the location-disabled code.
						if (net && internet) {
							// doInBackground fixes this order: it reads index 0 as pRef_ID through
							// index 8 as pGuid. The four flags go as the strings true or false.
							String[] parameters = { 
									refID,
									itemCategoryID,
									editReport.getText().toString(),
									  cbOffensive.isChecked() ? "true" : "false", 
									  cbPorno.isChecked() ? "true" : "false", 
									  cbViolence.isChecked() ? "true" : "false", 
									  cbWrongInfo.isChecked() ? "true" : "false",
									appSession.getUser_2().getEmail(), 
									appSession.getUser_2().getGuid() 
									};
							// doInBackground reads indices up to 22 from this array, so the log
							// parameters fill positions 9 to 22. An empty result is treated as
							// location being off.
							String param[] = Helper.setLogParameters(activity, parameters);
							if (param.length > 0) {
								SendReport sendReport = new SendReport();
								sendReport.execute(param);
							} else {
								ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
							}
						}
						else {
							if (!internet) {
								ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
							} else if (!net) {
								ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
							}
						}
					}
					else
						msg.setVisibility(View.VISIBLE);
				} else {
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_SIGNIN_AGAIN.toString());
					finish();
				}
			}
		});
		
		setFontSize();
	}
	
	/**
	 * Each key must be present in sizes, since a missing one gives a null Integer that fails when
	 * unboxed. The local editReport shadows the field and requires the layout view to be an
	 * ActionEditText.
	 */
	private void setFontSize(){
		
		TextView txtHeader = (TextView)findViewById(R.id.txtHeader);
		ActionEditText editReport = (ActionEditText)findViewById(R.id.editReport);
		TextView txtMsg = (TextView)findViewById(R.id.txtMsg);
		
		txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
		txtItemSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		cbOffensive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		cbPorno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		cbViolence.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		cbWrongInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		editReport.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
	}
	
	private void setMaxLength()
	{
		// setFilters replaces the whole filter array, so any filter set earlier on this field is
		// dropped in favour of the single length cap.
		editReport.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Report._MAXLENTGH_BODY)});
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v != null) {
                boolean ret = super.dispatchTouchEvent(ev);
                View w = getCurrentFocus();
                // If dispatching cleared focus, the previously focused view stands in.
                if (w == null) w = v;
                if (w.equals(v)) {
                    // Taps on the already focused view don't count.
                    Rect rect = new Rect();
                    int[] coordinates = new int[2];
                    v.getLocationInWindow(coordinates);
                    // Builds the focused view's bounds in window coordinates. For example, a view
                    // at (10, 200) sized 300 by 50 gives (10, 200, 310, 250): a tap at (50, 220)
                    // keeps the keyboard, and one at (50, 400) hides it.
                    rect.set(coordinates[0], coordinates[1], coordinates[0] + v.getWidth(),
                            coordinates[1] + v.getHeight());

                    int x = (int)ev.getX(), y = (int)ev.getY();
                    if (rect.contains(x, y)) {
                        return ret;
                    }
                } else if (w instanceof EditText) {
                    return ret;
                }
                // Every other tap ends here, hiding the keyboard and clearing focus on the view
                // that holds it.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
                w.clearFocus();
                return ret;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
	
	private boolean isValid(){
		// At least one reason must be ticked; the free text may be empty.
		return (cbOffensive.isChecked() || cbPorno.isChecked() || cbViolence.isChecked() || cbWrongInfo.isChecked());
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Util.hideSoftKeyboard(this);
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
         
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring state restarts the whole application instead of rebuilding this page.
        Util.restartApplication(this);
    }

	/**
	 * Runs the SOAP call off the main thread. onPreExecute shows the wait dialog and onPostExecute
	 * closes it, both on the main thread.
	 */
	private class SendReport extends AsyncTask<String, Integer, String > {
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			Helper.closeWait(activity);
			// doInBackground returns "-1" on failure or the server's Message otherwise. Only "1"
			// counts as success; any other value shows the add-record error and leaves the page
			// open.
			if (result.compareToIgnoreCase("1") == 0) {
				Intent resultIntent = new Intent();
				// RESULT_OK tells the caller that the report was stored.
				setResult(RESULT_OK, resultIntent);
				finish();
				Util.animPage(activity);
				
			} else {
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E02_ERROR_ADD_RECORD.toString());
			}
		}

		@Override
		protected void onPreExecute() {
			Helper.openWait(activity);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			
			
			SoapCall sc = new SoapCall("addReport", Helper.URL_REPORT, activity.getBaseContext());
			SoapObject so = sc.GetSoapObject();

			// The hash is an HMAC-MD5 keyed by the session key over the user's email, guid and the
			// last time stamp the server returned, so each call depends on the stamp saved by the
			// one before.
			so.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), 
					Cryptography.getMessage(new String[] { appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(),
														   appSession.getHashTimeStamp() 	
														}
				            )  
						  ));
			so.addProperty("pParentItemCategory", parentItemCategory); 
			so.addProperty("pLangCode", Locale.getDefault().getLanguage());
			
			// params maps one to one onto the array built in the submit listener plus the log
			// parameters added to it.
			so.addProperty("pRef_ID", params[0]);
			so.addProperty("pItemCategoryID", params[1]);
			so.addProperty("pDescription", params[2]);
			so.addProperty("is_offensive", params[3]);
			so.addProperty("is_porno", params[4]);
			so.addProperty("is_violent", params[5]);
			so.addProperty("has_wrong_content", params[6]);
			so.addProperty("pUsername", params[7]);
			so.addProperty("pGuid", params[8]);
			so.addProperty("pMachineKey", params[9]);
			so.addProperty("pLogCountry", params[10]);
			so.addProperty("pLogProvince", params[11]);
			so.addProperty("pLogCity", params[12]);
			so.addProperty("pLogSubLocality", params[13]);
			so.addProperty("pLogFeatureName", params[14]);
			so.addProperty("pLogPremises", params[15]);
			so.addProperty("pLogSubAdminArea", params[16]);
			so.addProperty("pLogThoroughfare", params[17]);
			so.addProperty("pLogSubThoroughfare", params[18]);
			so.addProperty("pLogPostalCode", params[19]);
			so.addProperty("pLogLat", params[20]);
			so.addProperty("pLogLng", params[21]);
			so.addProperty("pLogCountryCode", params[22]);
			
			SoapCall.SoapResponse result = sc.InvokeMethod(so);
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					// Failures are logged to the local error table only when the network was up,
					// along with the latitude and longitude from params 20 and 21.
					DBOperationAppError err = new DBOperationAppError(activity);
					err.addError("ReportFragment - SendReport[doInBackground]", result.error, params[20], params[21]);
				}	
				// A hash error carries the server's current time stamp. Saving it lets the next
				// report sign with a matching stamp even though this one failed.
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					//Update the Time Stamp for next call
					String hashTimeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(hashTimeStamp);
					Log.e("Time Stamp [Error - SendReport]", hashTimeStamp);
				}
				return "-1";
			}
			else {
				SoapObject response = (SoapObject)result.response;
				//Update the Time Stamp for next call
				String hashTimeStamp = response.getPropertyAsString("TimeStamp");
				// Each successful reply also carries a fresh stamp that the next signed call
				// needs.
				appSession.setHashTimeStamp(hashTimeStamp);
				Log.e("Time Stamp [SendReport]", hashTimeStamp);
				
				return response.getPropertyAsString("Message");
			}
		}
	}


}
