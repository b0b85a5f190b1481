/*
 * Shows a full-screen wait message. Its two texts are sized from the application's shared font
 * table, and the saved app language is applied. When the system restores saved state for it, the
 * activity calls Util.restartApplication instead of resuming the screen.
 */
package com.zalreren.localevents.general;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class WaitActivity extends Activity 
{
	MyApplication appSession;
	Hashtable sizes;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait);

		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();

		setFontSize();
		
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(getApplicationContext());
		// The language stored in the local settings table is applied after the layout and font
		// sizes are set.
		Util.checkAppLanguage(WaitActivity.this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
	}

	private void setFontSize()
	{
		TextView txtWaitMessage = (TextView)findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView)findViewById(R.id.txtWait);

		// Both texts use the same text_xxlarger entry, given in dip.
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putInt("destroyed", 1);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring from a saved bundle hands control to Util.restartApplication rather than
		// showing the wait screen again.
		Util.restartApplication(this);
	}
}
