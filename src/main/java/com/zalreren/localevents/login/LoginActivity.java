/*
 * Signs a user in, or resets a forgotten password, by calling SOAP services from background tasks
 * and storing the returned user. The sign-in button runs Login, or, once reset mode is on,
 * ResendVerificationCode; after a code is sent, the reset panel appears and its button runs
 * ResetPassword. Each task opens WaitActivity under request code 10 before its call and closes it
 * with finishActivity(10) once the result reaches the UI thread. All three tasks sign their
 * request with an HMAC over the hash timestamp shared in MyApplication. They store the timestamp
 * the server returns, from the reply or from inside a hash error, for the next call.
 */
package com.zalreren.localevents.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.ServiceTimeStamp;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;

/**
 * Finishes with RESULT_OK when an active user signs in (with a RESULT extra of true), when a reset
 * succeeds, or when VerificationCodeActivity reports success.
 */
public class LoginActivity extends Activity {

	/**
	 * Outer reference that the listeners and inner tasks use as their Context.
	 */
	Activity activity = this;
	MyApplication appSession;
	EditText email;
	EditText password;
	TextView errorEmail;
	TextView errorPwd;
	TextView txtLoginHeader;
	RelativeLayout layoutPassword;
	/**
	 * Language code read from settings once in onCreate and sent as pLangCode by every service
	 * call.
	 */
	String langCode;
	RelativeLayout msg;
	/**
	 * Makes the sign-in button run ResendVerificationCode instead of Login, and makes validParams
	 * skip the password field. It is set by the forget-password link or by a ForgetPassword extra
	 * of "1", and nothing in this class sets it back to false.
	 */
	boolean isResetPassword = false;
	/**
	 * Maps FontSizes.names keys to Integer sizes in dip, taken from MyApplication; setFontSize
	 * casts each lookup to Integer.
	 */
	Hashtable sizes;

	EditText editTextCode;
	TextView txtErrorCode;
	EditText editTextNewPassword;
	EditText editTextRepeatNewPassword;

	TextView txtErrorNewPassword;
	TextView txtErrorRepeatNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		appSession = (MyApplication) activity.getApplication();
		sizes = appSession.getFontSizes();

		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
				activity.getApplicationContext());

		// Applies the stored language setting; the same setting value is then read again into
		// langCode.
		Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
		langCode = nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());

		msg = (RelativeLayout) findViewById(R.id.layoutMsg);
		layoutPassword = (RelativeLayout) findViewById(R.id.layoutPassword);
		email = (EditText) findViewById(R.id.editTextEmail);
		password = (EditText) findViewById(R.id.editTextPassword);
		errorEmail = (TextView) findViewById(R.id.txtErrorEmail);
		errorPwd = (TextView) findViewById(R.id.txtErrorPassword);
		txtLoginHeader = (TextView) findViewById(R.id.txtLoginHeader);

		// All error labels and the message panel start hidden; validation and the task results
		// show them.
		errorEmail.setVisibility(View.GONE);
		errorPwd.setVisibility(View.GONE);
		msg.setVisibility(View.GONE);

		editTextCode = (EditText) findViewById(R.id.editTextCode);
		txtErrorCode = (TextView) findViewById(R.id.txtErrorCode);
		editTextNewPassword = (EditText) findViewById(R.id.editTextNewPassword);
		txtErrorNewPassword = (TextView) findViewById(R.id.txtErrorNewPassword);
		editTextRepeatNewPassword = (EditText) findViewById(R.id.editTextRepeatNewPassword);
		txtErrorRepeatNewPassword = (TextView) findViewById(R.id.txtErrorRepeatNewPassword);

		txtErrorCode.setVisibility(View.GONE);
		txtErrorNewPassword.setVisibility(View.GONE);
		txtErrorRepeatNewPassword.setVisibility(View.GONE);

		final Button btnSignin = (Button) findViewById(R.id.btnSignin);
		btnSignin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				msg.setVisibility(View.GONE);

				// validParams marks every empty field before it returns, so all missing inputs are
				// flagged at once.
				if (validParams() == true) {

					if (isResetPassword == true) {
						String[] params = { email.getText().toString().trim()};
						// Helper.setLogParameters returns the array that is sent. The tasks read a
						// machine key and fourteen log fields after the user values, so for this
						// one email entry ResendVerificationCode reads indices 0 to 14. An empty
						// array is reported as location being disabled and stops the request.
						params = Helper.setLogParameters(activity, params);
						if(params.length < 1){
							ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
							return;
						}
						
						ResendVerificationCode resendVerificationCode = new ResendVerificationCode();
						resendVerificationCode.execute(params);
					} else {
						Login login = new Login();
						String[] params = {
								email.getText().toString().trim(),
								password.getText().toString().trim() };
						// Email and password fill entries 0 and 1 here, so the machine key sits at
						// index 2 and the last log field at 15.
						params = Helper.setLogParameters(activity, params);
						if(params.length < 1){
							ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
							return;
						}
						login.execute(params);
					}
				}
			}
		});

		final Button btnResetPwd = (Button) findViewById(R.id.btnResetPwd);
		btnResetPwd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				msg.setVisibility(View.GONE);

				if (validResetParams() == true) {
					Log.e("Email", email.getText().toString().trim());
					ResetPassword resetPassword = new ResetPassword();
					// email, verification code, new password
					String[] params = { email.getText().toString().trim(),
							editTextCode.getText().toString().trim(),
							editTextNewPassword.getText().toString().trim() };
					// Three user values come first, so ResetPassword finds the machine key at
					// index 3 and the log fields at 4 to 16.
					params = Helper.setLogParameters(activity, params);
					if(params.length < 1){
						ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
						return;
					}
					resetPassword.execute(params);
				}
			}
		});

		RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closes without calling setResult, so the caller receives the default cancelled
				// result.
				finish();
				Util.animPage(activity);
			}
		});

		final TextView btnForgetPassword = (TextView) findViewById(R.id.btnForgetPassword);
		btnForgetPassword.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Enters reset mode in place: hides the password row and the link, relabels the
				// header and button, and sets isResetPassword so the next sign-in tap requests a
				// code.
				msg.setVisibility(View.GONE);
				layoutPassword.setVisibility(View.GONE);
				btnForgetPassword.setVisibility(View.GONE);
				txtLoginHeader.setText(activity.getResources().getText(
						R.string.forget_password_header));
				btnSignin.setText(activity.getResources().getText(
						R.string.reset_password));
				isResetPassword = true;
			}
		});

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// Only the value "1", after trimming and ignoring case, starts in reset mode; a
			// missing key leaves normal sign-in.
			if (extra.get("ForgetPassword") != null
					&& extra.getString("ForgetPassword").trim()
							.compareToIgnoreCase("1") == 0) {
				layoutPassword.setVisibility(View.GONE);
				btnForgetPassword.setVisibility(View.GONE);
				txtLoginHeader.setText(activity.getResources().getText(
						R.string.forget_password_header));
				btnSignin.setText(activity.getResources().getText(
						R.string.reset_password));
				isResetPassword = true;
			}
		}
		
		// Must run after setContentView, since it looks up every view by id.
		setFontSize();
	}
	
	/**
	 * Applies four size tiers from sizes: page_header for the title, text_larger for labels and
	 * buttons, text for input fields, and text_smaller for error labels and the message. Each
	 * lookup is unboxed through an Integer cast, so every tier key must be present in the table.
	 */
	private void setFontSize()
	{
		TextView txtLoginHeader = (TextView)findViewById(R.id.txtLoginHeader);
		TextView txtResetPwd = (TextView)findViewById(R.id.txtResetPwd);
		TextView txtUserCode = (TextView)findViewById(R.id.txtUserCode);
		TextView txtUserNewPassword = (TextView)findViewById(R.id.txtUserNewPassword);
		TextView txtUserRepeatNewPassword = (TextView)findViewById(R.id.txtUserRepeatNewPassword);
		TextView txtUserEmail = (TextView)findViewById(R.id.txtUserEmail);
		TextView txtUserPassword = (TextView)findViewById(R.id.txtUserPassword);
		EditText editTextCode = (EditText)findViewById(R.id.editTextCode);
		EditText editTextNewPassword = (EditText)findViewById(R.id.editTextNewPassword);
		EditText editTextRepeatNewPassword = (EditText)findViewById(R.id.editTextRepeatNewPassword);
		EditText editTextEmail = (EditText)findViewById(R.id.editTextEmail);
		EditText editTextPassword = (EditText)findViewById(R.id.editTextPassword);
		
		TextView txtErrorCode = (TextView)findViewById(R.id.txtErrorCode);
		TextView txtErrorNewPassword = (TextView)findViewById(R.id.txtErrorNewPassword);
		TextView txtErrorRepeatNewPassword = (TextView)findViewById(R.id.txtErrorRepeatNewPassword);
		TextView txtErrorEmail = (TextView)findViewById(R.id.txtErrorEmail);
		TextView txtErrorPassword = (TextView)findViewById(R.id.txtErrorPassword);
		TextView txtMsg = (TextView)findViewById(R.id.txtMsg);

		final Button btnResetPwd = (Button) findViewById(R.id.btnResetPwd);
		final Button btnSignin = (Button) findViewById(R.id.btnSignin);
		final TextView btnForgetPassword = (TextView) findViewById(R.id.btnForgetPassword);
		
		txtLoginHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.page_header))).intValue());
		txtResetPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_larger))).intValue());
		txtUserCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_larger))).intValue());
		txtUserNewPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_larger))).intValue());
		txtUserRepeatNewPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_larger))).intValue());
		txtUserEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_larger))).intValue());
		txtUserPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_larger))).intValue());
		btnResetPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_larger))).intValue());
		btnSignin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_larger))).intValue());
		btnForgetPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_larger))).intValue());
		editTextCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text))).intValue());
		editTextNewPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text))).intValue());
		editTextRepeatNewPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text))).intValue());
		editTextEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text))).intValue());
		editTextPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text))).intValue());
		txtErrorCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_smaller))).intValue());
		txtErrorNewPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_smaller))).intValue());
		txtErrorRepeatNewPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_smaller))).intValue());
		txtErrorEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_smaller))).intValue());
		txtErrorPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_smaller))).intValue());
		txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)(sizes.get(FontSizes.names.text_smaller))).intValue());
		
	}

	// Hides the soft keyboard when a touch ends outside the focused field
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			if (v != null) {
				// Dispatching first lets the tap move focus, so the views focused before and after
				// the tap can be compared.
				boolean ret = super.dispatchTouchEvent(ev);
				View w = getCurrentFocus();
				// If the tap cleared focus, the previously focused view is treated as still
				// focused.
				if (w == null) {
					w = v;
				}
				// When the same view keeps focus, a release inside its screen bounds keeps the
				// keyboard. For example, a view at 100,200 sized 300x50 spans x 100 to 400 and y
				// 200 to 250, so a release at 250,230 keeps the keyboard and one at 250,260 hides
				// it.
				if (w.equals(v)) {
					Rect outRect = new Rect();
					int[] coordinates = new int[2];
					v.getLocationOnScreen(coordinates);
					outRect.set(coordinates[0], coordinates[1], coordinates[0]
							+ v.getWidth(), coordinates[1] + v.getHeight());
					int x = (int) ev.getRawX(), y = (int) ev.getRawY();
					if (outRect.contains(x, y)) {
						return ret;
					}
				} else if (w instanceof EditText) {
					return ret;
				}
				// In every other case the keyboard is hidden and focus dropped, and the result of
				// the earlier dispatch is returned.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
				w.clearFocus();
				return ret;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Shows or hides each field's error label as it checks, and checks the password only outside
	 * reset mode. Returns false if any checked field is blank after trimming.
	 */
	private boolean validParams() {
		boolean rslt = true;
		if (email.getText().toString().trim().length() == 0) {
			errorEmail.setVisibility(View.VISIBLE);
			rslt = false;
		} else {
			errorEmail.setVisibility(View.GONE);
		}
		if (isResetPassword == false) {
			if (password.getText().toString().trim().length() == 0) {
				errorPwd.setVisibility(View.VISIBLE);
				rslt = false;
			} else {
				errorPwd.setVisibility(View.GONE);
			}
		}
		return rslt;
	}

	/**
	 * Checks every field so that all errors show together. The code and the new password need at
	 * least 5 characters after trimming ("abcd" fails, "abcde" passes), and the repeated password
	 * must equal the new one exactly, case included.
	 */
	private boolean validResetParams() {
		boolean rslt = true;
		if (editTextCode.getText().toString().trim().length() < 5) {
			txtErrorCode.setVisibility(View.VISIBLE);
			rslt = false;
		} else {
			txtErrorCode.setVisibility(View.GONE);
		}

		if (editTextNewPassword.getText().toString().trim().length() < 5) {
			txtErrorNewPassword.setVisibility(View.VISIBLE);
			rslt = false;
		} else {
			txtErrorNewPassword.setVisibility(View.GONE);
		}

		if (editTextRepeatNewPassword.getText().toString().trim()
				.compareTo(editTextNewPassword.getText().toString().trim()) != 0) {
			txtErrorRepeatNewPassword.setVisibility(View.VISIBLE);
			rslt = false;
		} else {
			txtErrorRepeatNewPassword.setVisibility(View.GONE);
		}

		return rslt;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only request 180, the VerificationCodeActivity started for a pending user;
		// results from WaitActivity under request 10 are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 180) {
			Intent returnIntent = new Intent();
			// Passes the verification success on to this activity's own caller.
			setResult(Activity.RESULT_OK, returnIntent);
			Util.showToast(
					appSession.getApplicationContext(),
					activity.getResources()
							.getText(R.string.code_verification_success)
							.toString(), Toast.LENGTH_LONG,
					Util.RESULT_STATUS.OKAY);
			finish();
			Util.animPage(activity);
		}
	}

	/**
	 * Signs in; params must be the array built in the sign-in handler: email, password, then the
	 * machine key and fourteen log fields.
	 */
	private class Login extends AsyncTask<String, Integer, User> {
		private ProgressDialog Dialog = new ProgressDialog(activity);

		public Login() {
		}

		@Override
		protected void onPreExecute() {
			// Shows WaitActivity while the request runs; onPostExecute closes it with
			// finishActivity(10) on every path.
			Intent loadPage = new Intent(LoginActivity.this,
					WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);
			Log.e("Login", "Login");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(User user) {
			// A non-empty GUID means the server returned a user; any other reply counts as a
			// failure.
			if (!user.getGuid().trim().equals("")) {
				MyApplication app = (MyApplication) activity
						.getApplicationContext();
				app.setUser(user);
				DBOperationUser _userInfo = new DBOperationUser(
						activity.getApplicationContext());
				// The stored user is deleted before the new one is added, and the user is also set
				// on the application object.
				_userInfo.deleteUser();
				_userInfo.addUser(user);
				// Active users end the activity with RESULT_OK and a RESULT extra of true. Pending
				// users go to code verification under request 180. Any other status clears the
				// password and shows the message panel.
				if (user.getStatus() == User.UserStatus.Active.getValue()) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("RESULT",true);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
					Util.animPage(activity);
				} else if (user.getStatus() == User.UserStatus.Pending.getValue()) {
					Intent intent = new Intent(LoginActivity.this,
							VerificationCodeActivity.class);
					startActivityForResult(intent, 180);
					Util.animPage(activity);
				} else {
					password.setText("");
					msg.setVisibility(View.VISIBLE);
				}
			} else {
				// A hash error carries a timestamp; storing it means the next attempt signs with
				// that value.
				if(user.getError().trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1)
				{
					String timeStamp = Helper.getTimeStampFromError(user.getError());
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - Login]", timeStamp);
					
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
				}
				else
				if(user.getError().trim().indexOf(Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString())>-1)
				{
					// Invalid-user errors also carry a timestamp, which is stored the same way
					// before the password is cleared and the message shown.
					String timeStamp = Helper.getTimeStampFromError(user.getError());
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - Login]", timeStamp);
					
					password.setText("");
					msg.setVisibility(View.VISIBLE);
				}
				else
				{
					password.setText("");
					msg.setVisibility(View.VISIBLE);
				}
			}
			// Closes WaitActivity whether the call succeeded or failed.
			finishActivity(10);
		}

		@Override
		protected User doInBackground(String... params) {
			SoapCall soapCall = new SoapCall("login", Helper.URL_LOGIN,
					activity.getBaseContext());
			SoapObject request = soapCall.GetSoapObject();
			// HMAC-MD5 over email, password and the current shared timestamp, keyed with the
			// application key; pUser and pPassword send the same two values.
			String hash = Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{params[0], params[1], appSession.getHashTimeStamp()}));
			request.addProperty("pHash", hash);
			request.addProperty("pLangCode", langCode);
			request.addProperty("pUser", params[0]);
			request.addProperty("pPassword", params[1]);
			// Indices 2 to 15 come from Helper.setLogParameters; 13 and 14 are sent as latitude
			// and longitude and are also logged with any error.
			request.addProperty("pMachineKey", params[2]);
			request.addProperty("pLogCountry", params[3]);
			request.addProperty("pLogProvince",params[4]);
			request.addProperty("pLogCity", params[5]);
			request.addProperty("pLogSubLocality", params[6]);
			request.addProperty("pLogFeatureName", params[7]);
			request.addProperty("pLogPremises", params[8]);
			request.addProperty("pLogSubAdminArea", params[9]);
			request.addProperty("pLogThoroughfare", params[10]);
			request.addProperty("pLogSubThoroughfare", params[11]);
			request.addProperty("pLogPostalCode", params[12]); 
			request.addProperty("pLogLat", params[13]);
			request.addProperty("pLogLng", params[14]);
			request.addProperty("pLogCountryCode", params[15]);

			SoapCall.SoapResponse result = soapCall.InvokeMethod(request);
			User user = new User();

			// With no response, any error text is written to the app error table with the
			// coordinates and set on the returned User, which has no GUID set.
			if (result.response == null) {
				if (result.error != null && result.error.trim() != "") {			
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("LoginActivity - Login[doInBackground]",
							result.error, params[13], params[14]);
				}

				user.setError(result.error);
			} else {
				SoapObject soapResult = (SoapObject) result.response;
				// A reply with properties is mapped field by field; ID, FK_GENDER_ID,
				// PREFERRED_LANGUAGE and STATUS are parsed as integers.
				if (soapResult.getPropertyCount() > 0) {
					user.setUserId(Integer.parseInt(soapResult
							.getPropertyAsString("ID")));
					user.setGuid(soapResult.getPropertyAsString("GUID"));
					user.setName(soapResult.getPropertyAsString("NAME"));
					user.setFamily(soapResult.getPropertyAsString("FAMILY"));
					user.setNickname(soapResult.getPropertyAsString("NICKNAME"));
					user.setGender(Integer.parseInt(soapResult
							.getPropertyAsString("FK_GENDER_ID")));
					user.setDob(soapResult.getPropertyAsString("DOB"));
					user.setLang(Integer.parseInt(soapResult
							.getPropertyAsString("PREFERRED_LANGUAGE")));
					user.setEmail(soapResult.getPropertyAsString("EMAIL"));
					user.setImage(soapResult.getPropertyAsString("PHOTO"));
					user.setLatitude(soapResult.getPropertyAsString("LATITUDE"));
					user.setLongitude(soapResult
							.getPropertyAsString("LONGITUDE"));
					user.setAddress(soapResult.getPropertyAsString("ADDRESS"));
					user.setTel(soapResult.getPropertyAsString("PHONE"));
					user.setWebpage(soapResult.getPropertyAsString("WEBPAGE"));
					user.setStatus(Integer.parseInt(soapResult
							.getPropertyAsString("STATUS")));

					// The reply's timestamp replaces the shared one, so the next signed call uses
					// it.
					String timeStamp = soapResult
							.getPropertyAsString("TimeStamp");
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Login]", timeStamp);

				} else {
					// An empty reply still yields a User without a GUID, which onPostExecute
					// treats as a failure.
					user.setError("UNKNOWN ERROR");
				}
			}

			return user;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Hides the keyboard when the activity comes back to the front, for example after
		// WaitActivity or VerificationCodeActivity closes.
		Util.hideSoftKeyboard(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only a marker entry is written to the bundle; no field values are kept.
		savedInstanceState.putInt("destroyed", 1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Any restore of saved state restarts the application through Util rather than rebuilding
		// this screen.
		Util.restartApplication(this);
	}

	// ResetPassword
	private class ResetPassword extends AsyncTask<String, Integer, User> {

		public ResetPassword() {
		}

		@Override
		protected void onPreExecute() {
			Intent loadPage = new Intent(LoginActivity.this,
					WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);
			Log.e("ResetPassword", "ResetPassword");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(User user) {
			// A returned GUID means the reset went through; the user is set on the application and
			// added to storage without a prior delete.
			if (!user.getGuid().trim().equals("")) {
				MyApplication app = (MyApplication) activity
						.getApplicationContext();
				app.setUser(user);
				DBOperationUser _userInfo = new DBOperationUser(
						activity.getApplicationContext());
				_userInfo.addUser(user);
				// Only an active user closes the activity, with a success toast and RESULT_OK. Any
				// other status clears the three reset fields and shows the message panel.
				if (user.getStatus() == User.UserStatus.Active.getValue()) {
					Util.showToast(
							activity,
							getResources().getString(
									R.string.reset_password_successful),
							Toast.LENGTH_LONG, Util.RESULT_STATUS.OKAY);
					Intent resultIntent = new Intent();
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
					Util.animPage(activity);
				} else {
					editTextCode.setText("");
					editTextNewPassword.setText("");
					editTextRepeatNewPassword.setText("");
					msg.setVisibility(View.VISIBLE);
				}
			} else {
				// Hash errors store the server's timestamp before reporting; other errors go to
				// ErrorFactory with their own text. The reset fields are cleared on both paths.
				if(user.getError().trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1)
				{
					String timeStamp = Helper.getTimeStampFromError(user.getError());
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - UpdatePassword]", timeStamp);
					
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
				}
				else
				{
					ErrorFactory.fetchError(activity, user.getError());
				}
				editTextCode.setText("");
				editTextNewPassword.setText("");
				editTextRepeatNewPassword.setText("");
			}
			// Closes WaitActivity on every path.
			finishActivity(10);
		}

		@Override
		protected User doInBackground(String... params) {
			// Calls ResetPassword at the login service URL. params come from the reset button:
			// email, code and new password, then the machine key at 3 and the log fields at 4 to
			// 16.
			SoapCall soapCall = new SoapCall("ResetPassword", 
					Helper.URL_LOGIN, activity.getBaseContext());
			SoapObject request = soapCall.GetSoapObject();

			// The signed message here holds two empty strings and the timestamp; it does not
			// include the email or the new password.
			String hash = Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", "", appSession.getHashTimeStamp()}));
			request.addProperty("pHash", hash);
			request.addProperty("pLangCode", langCode);
			request.addProperty("pEmail", params[0]);
			request.addProperty("pVerificationCode", params[1]);
			request.addProperty("pNewPassword", params[2]);
			request.addProperty("pMachineKey", params[3]);
			request.addProperty("pLogCountry", params[4]);
			request.addProperty("pLogProvince",params[5]);
			request.addProperty("pLogCity", params[6]);
			request.addProperty("pLogSubLocality", params[7]);
			request.addProperty("pLogFeatureName", params[8]);
			request.addProperty("pLogPremises", params[9]);
			request.addProperty("pLogSubAdminArea", params[10]);
			request.addProperty("pLogThoroughfare", params[11]);
			request.addProperty("pLogSubThoroughfare", params[12]);
			request.addProperty("pLogPostalCode", params[13]); 
			request.addProperty("pLogLat", params[14]);
			request.addProperty("pLogLng", params[15]);
			request.addProperty("pLogCountryCode", params[16]);
			
			SoapCall.SoapResponse result = soapCall.InvokeMethod(request);
			User user = new User();
			if (result.response == null) {
				if (result.error != null && result.error.trim() != "") {
					DBOperationAppError dbError = new DBOperationAppError(
							activity);
					// Indices 14 and 15 carry latitude and longitude here, one later than in Login
					// because of the extra code field.
					dbError.addError(
							"LoginActivity - UpdatePassword[doInBackground]",
							result.error, params[14], params[15]);
				}
				user.setError(result.error);
			} else {
				SoapObject soapResult = (SoapObject) result.response;
				if (soapResult.getPropertyCount() > 0) {
					user.setUserId(Integer.parseInt(soapResult
							.getPropertyAsString("ID")));
					user.setGuid(soapResult.getPropertyAsString("GUID"));
					user.setName(soapResult.getPropertyAsString("NAME"));
					user.setFamily(soapResult.getPropertyAsString("FAMILY"));
					user.setNickname(soapResult.getPropertyAsString("NICKNAME"));
					user.setGender(Integer.parseInt(soapResult
							.getPropertyAsString("FK_GENDER_ID")));
					user.setDob(soapResult.getPropertyAsString("DOB"));
					user.setLang(Integer.parseInt(soapResult
							.getPropertyAsString("PREFERRED_LANGUAGE")));
					user.setEmail(soapResult.getPropertyAsString("EMAIL"));
					user.setImage(soapResult.getPropertyAsString("PHOTO"));
					user.setLatitude(soapResult.getPropertyAsString("LATITUDE"));
					user.setLongitude(soapResult
							.getPropertyAsString("LONGITUDE"));
					user.setAddress(soapResult.getPropertyAsString("ADDRESS"));
					user.setTel(soapResult.getPropertyAsString("PHONE"));
					user.setWebpage(soapResult.getPropertyAsString("WEBPAGE"));
					user.setStatus(Integer.parseInt(soapResult
							.getPropertyAsString("STATUS")));
					
					String timeStamp = soapResult
							.getPropertyAsString("TimeStamp");
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [ResetPassword]", timeStamp);
				} else {
					user.setError("UNKNOWN ERROR");
				}
			}

			return user;
		}
	}

	// ResendVerificationCode
	private class ResendVerificationCode extends
			AsyncTask<String, Integer, ServiceTimeStamp> {

		public ResendVerificationCode() {
		}

		@Override
		protected void onPreExecute() {
			Intent loadPage = new Intent(LoginActivity.this,
					WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);
			Log.e("ResendVerificationCode", "ResendVerificationCode");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ServiceTimeStamp pResult) {
			
			// Success is a Message of "1" in any case. The new timestamp is stored, and the login
			// panel is swapped for the reset panel that holds the code and new-password fields.
			if (pResult.getMessage().compareToIgnoreCase("1") == 0) {
				String timeStamp = pResult.getTimeStamp();
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [ResetPassword]", timeStamp);
				
				((LinearLayout) findViewById(R.id.layoutlogin))
						.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.layoutResetPwd))
						.setVisibility(View.VISIBLE);

				txtLoginHeader.setText(activity.getResources().getText(
						R.string.reset_password));
			} else {
				// Hash errors store the embedded timestamp before the hash error is reported;
				// other error text is passed to ErrorFactory as is.
				if(pResult.getError().trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1)
				{
					String timeStamp = Helper.getTimeStampFromError(pResult.getError());
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - ResendVerificationCode]", timeStamp);
					
					
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
				}
				else
				{
					ErrorFactory.fetchError(activity, pResult.getError());
				}
			}

			finishActivity(10);
		}

		@Override
		protected ServiceTimeStamp doInBackground(String... params) {

			SoapCall soapCall = new SoapCall(
					"ResendVerificationCode",
					Helper.URL_LOGIN,
					activity.getBaseContext());

			SoapObject request = soapCall.GetSoapObject();
			// Signs the email, an empty second field and the shared timestamp, in the same
			// three-part message layout that Login uses.
			String hash = Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{params[0], "", appSession.getHashTimeStamp()}));
			
			request.addProperty("pHash", hash);
			request.addProperty("pLangCode", langCode);
			request.addProperty("pEmail", params[0]);
			// params holds the email at 0, so the machine key is at 1 and the log fields at 2 to
			// 14, with the coordinates at 12 and 13.
			request.addProperty("pMachineKey", params[1]);
			request.addProperty("pLogCountry", params[2]);
			request.addProperty("pLogProvince",params[3]);
			request.addProperty("pLogCity", params[4]);
			request.addProperty("pLogSubLocality", params[5]);
			request.addProperty("pLogFeatureName", params[6]);
			request.addProperty("pLogPremises", params[7]);
			request.addProperty("pLogSubAdminArea", params[8]);
			request.addProperty("pLogThoroughfare", params[9]);
			request.addProperty("pLogSubThoroughfare", params[10]);
			request.addProperty("pLogPostalCode", params[11]); 
			request.addProperty("pLogLat", params[12]);
			request.addProperty("pLogLng", params[13]);
			request.addProperty("pLogCountryCode", params[14]);
			
			SoapCall.SoapResponse result = soapCall.InvokeMethod(request);

			ServiceTimeStamp serviceTimeStamp = new ServiceTimeStamp();
			// Message and TimeStamp are read as primitive properties. With no response, the error
			// is logged to the app error table without any check and set on the result.
			if (result.response != null) {
				SoapObject soapResult = (SoapObject) result.response;
				serviceTimeStamp.setMessage(soapResult
						.getPrimitivePropertyAsString("Message"));
				serviceTimeStamp.setTimeStamp(soapResult.getPrimitivePropertyAsString("TimeStamp"));
				
			} else {
				DBOperationAppError dbError = new DBOperationAppError(activity);
				dbError.addError(
						"LoginActivity - ResendVerificationCode[doInBackground]",
						result.error, params[12], params[13]);
				serviceTimeStamp.setError(result.error);
			}

			return serviceTimeStamp;
		}
	}
}
