/*
 * Shows one inbox conversation and lets the user reply to it. onCreate needs three intent extras,
 * wires the close and send buttons, caps the reply length, and starts loading the messages.
 * Loading and sending each check connectivity and gather location log parameters. Each then runs
 * an AsyncTask that makes a SOAP call to the inbox service, signed with a digest over the user's
 * email, guid and the session's hash timestamp. Every response carries a new timestamp that is
 * stored back in the session, and a successful send reloads the conversation.
 */
package com.zalreren.localevents.inbox.message;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.zalreren.localevents.classes.InboxItem;
import com.zalreren.localevents.classes.InboxMessage;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;

public class InboxMessageActivity extends Activity {

	/**
	 * Holds this activity so anonymous listeners and the inner task classes can pass it without
	 * qualifying the outer instance.
	 */
	Activity activity;
	MyApplication appSession;
	ListView list;
	Hashtable sizes;
	/**
	 * refID, itemCategoryID and userFromId come from the intent extras and are sent with both SOAP
	 * calls; userFromId goes out as pReceiver.
	 */
	String refID;
	String itemCategoryID;
	String userFromId;

	// Fields on the page
	RelativeLayout layoutWishlist;
	TextView subject;
	/**
	 * The reply field; it is read by the send listener, setMaxLength and AsyncSendMessages, and
	 * cleared after a successful send.
	 */
	ActionEditText message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox_message);

		activity = this;
		appSession = (MyApplication) activity.getApplication();
		sizes = appSession.getFontSizes();

		// Check language if user has changed the language setting from settings page
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

		Helper.setProgressbarColor(this);

		// If any of the three extras is missing, the activity finishes before any view is bound,
		// and the return stops the rest of onCreate from running.
		if (getIntent().getExtras() == null || getIntent().getExtras().get("key_ref_id") == null || getIntent().getExtras().get("key_item_category_id") == null ||
			getIntent().getExtras().get("key_user_from_id") == null ) {
			finish();
			return;
		}

		Bundle args = getIntent().getExtras();
		refID = args.getString("key_ref_id");
		itemCategoryID = args.getString("key_item_category_id");
		userFromId = args.getString("key_user_from_id");

		layoutWishlist = (RelativeLayout) findViewById(R.id.layoutWishlist);
		subject = (TextView) findViewById(R.id.subject);
		message = (ActionEditText) findViewById(R.id.message);

		// Layout close
		RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Util.animPage(activity);
			}
		});

		ImageView sendMessage = (ImageView) findViewById(R.id.sendMessage);
		sendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-out user gets an error. A blank or whitespace-only message does
				// nothing, so no empty request is ever sent.
				if (!appSession.isLoggedIn()) {
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString());
				} else if (message.getText().toString().trim().length() > 0) {
						submitMessage();
	            }
			}
		});

		// Mirror the send icon for right-to-left layouts
		Configuration config = activity.getResources().getConfiguration();
		// Chooses the mirrored send icon for right-to-left layouts, so the arrow points in the
		// reading direction.
		if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			sendMessage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.content_send_left_blue));
		} else {
			sendMessage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.content_send_blue));
		}

		list = (ListView) findViewById(R.id.messagesList);
		// setMaxLength needs message, which is assigned above. getRelatedMessages starts the
		// background load, and setFontSize runs while that load is in flight.
		setMaxLength();
		getRelatedMessages();

		setFontSize();
	}

	/**
	 * Looks the views up again by id; the locals shadow the fields of the same name. Each size is
	 * an Integer taken from the application's table, keyed by FontSizes.names.
	 */
	private void setFontSize() {
		TextView subject = (TextView) findViewById(R.id.subject);
		ActionEditText message = (ActionEditText) findViewById(R.id.message);
		TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView) findViewById(R.id.txtWait);

		subject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
		message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
	}

	private void setMaxLength() {
		// The LengthFilter stops typed or pasted text at InboxItem._MAXLENTGH_MESSAGE characters.
		message.setFilters(new InputFilter[] { new InputFilter.LengthFilter(InboxItem._MAXLENTGH_MESSAGE) });
	}

	// Hides the soft keyboard when the user taps outside the focused field
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On finger-up with a focused view, the event is dispatched first so any focus change has
		// taken effect. The keyboard stays open if focus stayed on the same view and the touch
		// fell inside it, or if focus moved to another EditText. Otherwise the keyboard is hidden
		// and focus is cleared. For example, a field at screen (20,800) that is 600x100 gives the
		// rect (20,800,620,900). A tap at (300,850) keeps the keyboard, and a tap at (300,200)
		// hides it.
		boolean result;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			final View v = getCurrentFocus();
			if (v != null) {
				result = super.dispatchTouchEvent(ev);
				View viewTmp = getCurrentFocus();
				// If the tap left nothing focused, the check falls back to the view that was
				// focused before dispatch.
				View viewNew = viewTmp != null ? viewTmp : v;

				if (viewNew.equals(v)) {
					final Rect rect = new Rect();
					final int[] coordinates = new int[2];
					v.getLocationOnScreen(coordinates);
					rect.set(coordinates[0], coordinates[1], 
							coordinates[0] + v.getWidth(),
							coordinates[1] + v.getHeight());
					final int x = (int) ev.getRawX(), y = (int) ev.getRawY();
					if (rect.contains(x, y)) {
						return result;
					}
				} else if (viewNew instanceof EditText) {
					return result;
				}

				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(viewNew.getWindowToken(), 0);
				viewNew.clearFocus();
				return result;
			}
		}

		// Other actions, or no focused view, take the normal dispatch path with no keyboard
		// handling.
		result = super.dispatchTouchEvent(ev);
		return result;
	}

	private void getRelatedMessages() {
		// First of all we gotta check internet connection
		final boolean isNetAvail = Util.isNetworkAvailable(activity);
		final boolean isInternetAvail = Util.isInternetAvailable();

		// When both checks fail, the no-internet error is the one reported. The location-disabled
		// code appears only when the network check fails but the internet check passed.
		if (!isNetAvail || !isInternetAvail) {
			if (!isInternetAvail) // Internet not available
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			else if (!isNetAvail) // Network not available
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
		} else {			
			// Get the parameters used to log the user's position
			String[] allParams = Helper.setLogParameters(activity, null);		

			// An empty parameter array reports location as disabled and starts no task.
			// doInBackground reads param[0] through param[13], so a non-empty array must have at
			// least 14 entries.
			if (allParams.length < 1)
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			else {
				AsyncGetMessages getMessages = new AsyncGetMessages();
				getMessages.execute(allParams);
			}
		}
	}

	private void submitMessage() {
		final boolean isNetAvail = Util.isNetworkAvailable(activity);
		final boolean isInternetAvail = Util.isInternetAvailable();

		if (!isNetAvail || !isInternetAvail) {
			if (!isInternetAvail) // Internet not available
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			else if (!isNetAvail) // Network not available
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
		} else {			
			// Get the parameters used to log the user's position
			String[] allParams = Helper.setLogParameters(activity, null);		

			if (allParams.length < 1)
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			else {
				AsyncSendMessages sendMessages = new AsyncSendMessages();
				// Uses the same connectivity and parameter checks as getRelatedMessages before
				// starting the send task.
				sendMessages.execute(allParams);
			}
		}
	}

	private class AsyncGetMessages extends AsyncTask<String, Integer, InboxMessage[]> {

		/**
		 * These lookups run when the task is constructed, which happens on the UI thread inside
		 * getRelatedMessages.
		 */
		RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
		RelativeLayout waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
		/**
		 * Written in doInBackground and read in onPostExecute. It stays empty when the call fails,
		 * so the subject line is blanked.
		 */
		String txtSubject = "";

		public AsyncGetMessages() {
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		// Update the UI
		protected void onPostExecute(InboxMessage[] result) {
			mainContentLayout.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.GONE);

			subject.setText(txtSubject.toString());

			// The list is scrolled to its last row, the last message the server returned. An empty
			// result sets a null adapter, which clears the list.
			if (result.length > 0) {
				CustomMessageAdapter adapter = new CustomMessageAdapter(InboxMessageActivity.this, result);
				list.setAdapter(adapter);
				list.setSelection(adapter.getCount() - 1);
			} else {
				CustomMessageAdapter adapter = null;
				list.setAdapter(adapter);
			}
		}

		// Called before the task runs
		protected void onPreExecute() {
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}

		protected void onProgressUpdate(Integer... i) {
			super.onProgressUpdate(i);
		}

		@Override
		protected InboxMessage[] doInBackground(String... param) {
			SoapCall call = new SoapCall("getAllInboxMessages", Helper.URL_INBOX, activity.getBaseContext());

			SoapObject request = call.GetSoapObject();
			// The digest covers email, guid and the session's current hash timestamp, so it must
			// use the timestamp from the latest response. A stale one comes back as the hash error
			// handled below.
			request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] { appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));
			request.addProperty("pUsername", appSession.getUser_2().getEmail());
			request.addProperty("pGuid", appSession.getUser_2().getGuid());

			request.addProperty("pRefID", refID);
			request.addProperty("pItemCategoryID", itemCategoryID);
			request.addProperty("pReceiver", userFromId);

			// Parameters to log user's position
			request.addProperty("pMachineKey", param[0]);
			request.addProperty("pLogCountry", param[1]);
			request.addProperty("pLogProvince", param[2]);
			request.addProperty("pLogCity", param[3]);
			request.addProperty("pLogSubLocality", param[4]);
			request.addProperty("pLogFeatureName", param[5]);
			request.addProperty("pLogPremises", param[6]);
			request.addProperty("pLogSubAdminArea", param[7]);
			request.addProperty("pLogThoroughfare", param[8]);
			request.addProperty("pLogSubThoroughfare", param[9]);
			request.addProperty("pLogPostalCode", param[10]);
			request.addProperty("pLogLat", param[11]);
			request.addProperty("pLogLng", param[12]);
			request.addProperty("pLogCountryCode", param[13]);

			SoapCall.SoapResponse result = call.InvokeMethod(request);

			InboxMessage[] inboxMessages = new InboxMessage[0];

			// A null response is logged to the local error table only when the network was
			// available. A hash error carries a timestamp in its text, which is stored so the next
			// call's digest uses it. The caller gets an empty array.
			if (result.response == null) {
				// Error handling
				if (result.isNetworkAvailable) {
					// Log exception to distinguish where it caused
					DBOperationAppError dbError = new DBOperationAppError(InboxMessageActivity.this.activity);
					dbError.addError("InboxMessageActivity - AsyncGetMessages[doInBackground]", result.error, param[11], param[12]);
				}
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetMessages]", timeStamp);
				}			
				inboxMessages = new InboxMessage[0];
			} else {

			// A non-null response that is not a SoapObject also leaves the empty array, so the
			// list is cleared.
			if (result.response instanceof SoapObject) {

				SoapObject soapResult = (SoapObject) result.response;
				
				// Update timestamp with the recent one.
				String timeStamp = soapResult.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [AsyncGetMessages]", timeStamp);

				// Retrieve subject
				txtSubject = soapResult.getPropertyAsString("Subject");

				// Retrieve messages
				SoapObject messages = (SoapObject) soapResult.getProperty("Messages");

				InboxMessage message;
				// One InboxMessage is built for each child of Messages, in server order. The
				// adapter treats items with a non-blank Date as date headers.
				inboxMessages = new InboxMessage[messages.getPropertyCount()];
				for (int k = 0; k < inboxMessages.length; k++) {
					message = new InboxMessage();

					SoapObject pii = (SoapObject) messages.getProperty(k);

					message.setDate(pii.getPropertyAsString("Date"));
					message.setTime(pii.getPropertyAsString("Time"));
					message.setMessage(pii.getPropertyAsString("Message"));
					message.setSenderNickname(pii.getPropertyAsString("SenderNickname"));
					message.setIsSender(pii.getPropertyAsString("IsSender"));
					message.setThumbnail(pii.getPropertyAsString("Thumbnail"));

					inboxMessages[k] = message;
				}
			}
			}
			return inboxMessages;
		}

	}

	private class AsyncSendMessages extends AsyncTask<String, Integer, String> {

		RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
		RelativeLayout waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);

		public AsyncSendMessages() {
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		// Update the UI
		protected void onPostExecute(String result) {
			mainContentLayout.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.GONE);

			// Success means the server's Message field equals "1", ignoring case and surrounding
			// spaces. Any other value, including the empty string from a failed call, shows the
			// failure dialog and keeps the typed text.
			if (result.trim().compareToIgnoreCase("1") == 0) {
				message.setText("");
				// Reloading starts a new AsyncGetMessages, so the sent message appears once the
				// server returns it.
				getRelatedMessages();
				Util.hideSoftKeyboard(activity);
			} else {
				Util.showMessageDialog(activity, getResources().getString(R.string.send_message), getResources()
								.getString(R.string.send_message_fail), MessageFragment.IconType.Red);
			}
		}

		// Called before the task runs
		protected void onPreExecute() {
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}

		protected void onProgressUpdate(Integer... i) {
			super.onProgressUpdate(i);
		}
		
		@Override
		protected String doInBackground(String... param) {
			SoapCall call = new SoapCall("sendInboxMessage", Helper.URL_INBOX, activity.getBaseContext());

			SoapObject request = call.GetSoapObject();
			request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] { appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));
			request.addProperty("pUsername", appSession.getUser_2().getEmail());
			request.addProperty("pGuid", appSession.getUser_2().getGuid());

			request.addProperty("pRefID", refID);
			request.addProperty("pItemCategoryID", itemCategoryID);
			// The reply text is read from the EditText on the background thread, as it stands when
			// the task runs.
			request.addProperty("pMessage", InboxMessageActivity.this.message.getText().toString());
			request.addProperty("pReceiver", userFromId);

			// Parameters to log user's position
			request.addProperty("pMachineKey", param[0]);
			request.addProperty("pLogCountry", param[1]);
			request.addProperty("pLogProvince", param[2]);
			request.addProperty("pLogCity", param[3]);
			request.addProperty("pLogSubLocality", param[4]);
			request.addProperty("pLogFeatureName", param[5]);
			request.addProperty("pLogPremises", param[6]);
			request.addProperty("pLogSubAdminArea", param[7]);
			request.addProperty("pLogThoroughfare", param[8]);
			request.addProperty("pLogSubThoroughfare", param[9]);
			request.addProperty("pLogPostalCode", param[10]);
			request.addProperty("pLogLat", param[11]);
			request.addProperty("pLogLng", param[12]);
			request.addProperty("pLogCountryCode", param[13]);

			SoapCall.SoapResponse result = call.InvokeMethod(request);

			// Stays empty when the call fails or the response is not a SoapObject, and
			// onPostExecute treats that as a failed send.
			String responseMsg = "";

			if (result.response == null) {
				// Error handling
				if (result.isNetworkAvailable) {
					// Log exception to distinguish where it caused
					DBOperationAppError dbError = new DBOperationAppError(InboxMessageActivity.this.activity);
					dbError.addError("InboxMessageActivity - AsyncSendMessages[doInBackground]", result.error, param[11], param[12]);
				}
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncSendMessages]", timeStamp);
				}			
			} else {
				if (result.response instanceof SoapObject) {

					SoapObject soapResult = (SoapObject) result.response;
					
					// Update timestamp with the recent one.
					String timeStamp = soapResult.getPropertyAsString("TimeStamp");
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [AsyncSendMessages]", timeStamp);

					// Retrieve result code
					responseMsg = soapResult.getPropertyAsString("Message");
				}
			}
			return responseMsg;
		}

	}
}
