package com.zalreren.localevents.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAdvertise;
import com.zalreren.localevents.DB.DBOperationEvent;
import com.zalreren.localevents.DB.DBOperationHousing;
import com.zalreren.localevents.DB.DBOperationJob;
import com.zalreren.localevents.DB.DBOperationLanguageInfo;
import com.zalreren.localevents.DB.DBOperationNews;
import com.zalreren.localevents.DB.DBOperationPromotion;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.AddAdvertiseActivity;
import com.zalreren.localevents.comment.CommentActivity;
import com.zalreren.localevents.contactus.ContactUsActivity;
import com.zalreren.localevents.events.AddEventActivity;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.housing.AddHousingActivity;
import com.zalreren.localevents.jobs.AddJobActivity;
import com.zalreren.localevents.login.MainLoginActivity;
import com.zalreren.localevents.login.ProfileActivity;
import com.zalreren.localevents.myposts.MyPostsActivity;
import com.zalreren.localevents.news.AddNewsActivity;
import com.zalreren.localevents.promotion.AddPromotionActivity;
import com.zalreren.localevents.report.ReportActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide constants (server endpoints, error codes, HTML placeholders) and small helpers shared by
 * the screens.
 */
public class Helper {

	/**
	 * Names of the errors. The server's fault text holds the name, and the client looks for it
	 * with indexOf, so each name is its own wire text.
	 */
	public enum ErrorCodes {
		ZALREREN_DEVICE_ERROR_LOCATION_DISABLED,
		ZALREREN_DEVICE_ERROR_NO_INTERNET,
		ZALREREN_E01_USER_INVALID,
		ZALREREN_E02_ERROR_ADD_RECORD,
		ZALREREN_E04_TIME_OUT,
		ZALREREN_E05_RECORD_EXIST,
		ZALREREN_E06_ALREADY_VOTED,
		ZALREREN_E07_SERVER_ERROR,
		ZALREREN_E08_ERROR_DELETE_RECORD,
		ZALREREN_E09_ERROR_EDIT_RECORD,
		ZALREREN_E10_ERROR_USER_DEACTIVE,
		ZALREREN_E11_ERROR_WIKI_MISSING_EXTRACT,
		ZALREREN_E12_ERROR_WIKI_NULL_EXTRACT,
		ZALREREN_E13_ERROR_WIKI_NO_PAGEID,
		ZALREREN_E14_ERROR_UPDATE_PROFILE,
		ZALREREN_E15_ERROR_CODE_INVALID,
		ZALREREN_E16_ERROR_DATE_INVALID,
		ZALREREN_ERROR_ADD_WISHLIST,
		ZALREREN_ERROR_CODE_VERIFICATION_RESEND,
		ZALREREN_ERROR_COMMENT_ADD,
		ZALREREN_ERROR_DELETE_INBOX,
		ZALREREN_ERROR_DUPLICATE_POST,
		ZALREREN_ERROR_EMAIL_ALREADY_EXIST,
		ZALREREN_ERROR_EMAIL_DOES_NOT_EXIST,
		ZALREREN_ERROR_HASH,
		ZALREREN_ERROR_LOCATION_LOST,
		ZALREREN_ERROR_POST_ADS,
		ZALREREN_ERROR_POST_EVENTS,
		ZALREREN_ERROR_POST_HOUSING,
		ZALREREN_ERROR_POST_JOB,
		ZALREREN_ERROR_POST_NEWS,
		ZALREREN_ERROR_POST_PROMOTION,
		ZALREREN_ERROR_SIGNIN_AGAIN,
		ZALREREN_MAX_COPY_REACHED,
		ZALREREN_SYSTEM_NOT_AVAILABLE
	}

	/** Base URL of the SOAP backend: the system property "localevents.server", else the local stand-in. */
	public static final String SERVER_URL = System.getProperty("localevents.server", "http://127.0.0.1:8089/");
	/** Scheme and host of the Google web APIs: the system property "localevents.google". */
	public static final String GOOGLE_API_URL = System.getProperty("localevents.google", "https://maps.googleapis.com");
	/** SOAP namespace; the SOAPAction is NAMESPACE + method name. */
	public static final String NAMESPACE = SERVER_URL;

	// SOAP endpoints
	public static final String URL_LOGIN = SERVER_URL + "Login.asmx";
	public static final String URL_GENERAL = SERVER_URL + "General.asmx";
	public static final String URL_HOME = SERVER_URL + "Home.asmx";
	public static final String URL_USER_SERVICE = SERVER_URL + "UserService.asmx";
	public static final String URL_RSS_NEWS = SERVER_URL + "RssNews.asmx";
	public static final String URL_INBOX = SERVER_URL + "Inbox.asmx";
	public static final String URL_ADS = SERVER_URL + "Advertises.asmx";
	public static final String URL_EVENTS = SERVER_URL + "Events.asmx";
	public static final String URL_HOUSING = SERVER_URL + "Housing.asmx";
	public static final String URL_PROMOTION = SERVER_URL + "Promotion.asmx";
	public static final String URL_JOBS = SERVER_URL + "Jobs.asmx";
	public static final String URL_INFO = SERVER_URL + "Info.asmx";
	public static final String URL_WISHLIST = SERVER_URL + "Wishlist.asmx";
	public static final String URL_NEWS = SERVER_URL + "News.asmx";
	public static final String URL_NEARBY = SERVER_URL + "Nearby.asmx";
	public static final String URL_HISTORY = SERVER_URL + "History.asmx";
	public static final String URL_REPORT = SERVER_URL + "Report.asmx";
	public static final String URL_POPUP = SERVER_URL + "Popup.asmx";
	public static final String URL_MY_POSTS = SERVER_URL + "MyPosts.asmx";
	public static final String URL_APP_ERROR = SERVER_URL + "AppError.asmx";

	// Web pages; callers append the language code
	public static final String URL_ABOUT_US = SERVER_URL + "AboutUs.aspx?lang=";
	public static final String URL_FAQ = SERVER_URL + "Faq.aspx?lang=";
	public static final String URL_POLICY = SERVER_URL + "Policy.aspx?lang=";
	public static final String URL_HOW_IT_WORKS = SERVER_URL + "HowItWorks.aspx?lang=";

	/** Joins the fields of one value; split on it as a regular expression, so it holds no regex metacharacter. */
	public static final String _SEPERATOR = "~#~";
	/** Stands for an apostrophe inside HTML-embedded script arguments; read as a regular expression. */
	public static final String _COMMA = "~COMMA~";
	/** Base URL of the WebViews, for the relative images of the built HTML. */
	public static final String _WEB_IMAGE_FOLDER = "file:///android_asset/img/";

	// Placeholders in post and wiki HTML, replaced by the FontSizes html sizes before display
	public static final String _FONT_SIZE = "~FONT_SIZE~";
	public static final String _WIKI_SMALLER_FONT_SIZE = "~WIKI_SMALLER_FONT_SIZE~";
	public static final String _WIKI_SMALL_FONT_SIZE = "~WIKI_SMALL_FONT_SIZE~";
	public static final String _WIKI_LARGE_FONT_SIZE = "~WIKI_LARGE_FONT_SIZE~";
	public static final String _WIKI_LARGER_FONT_SIZE = "~WIKI_LARGER_FONT_SIZE~";

	// Colours used in HTML font tags
	public static final String BLUE_COLOR = "#1565C0";
	public static final String GREEN_COLOR = "#2E7D32";
	public static final String RED_COLOR = "#C62828";
	public static final String GRAY_COLOR = "#757575";

	/** Location filter used when the server sends none: "4", anywhere. */
	public static final String DEFAULT_LOCATION_TYPE = "4";
	/** Rows of one page; a list shorter than this has no next page. */
	public static final int _LIST_SIZE_MORE_SCROLL = 20;
	/** Most queued thumbnails fetched in one pass. */
	public static final int _ASYNC_IMAGE_BATCH_UPLOAD = 10;
	/** Thumbnails per image task within a pass. */
	public static final int _ASYNC_IMAGE_CALL_COUNT = 4;
	/** Miles in one kilometre. */
	public static final double _km_to_mile = 0.621371;

	/**
	 * A fault that carries the server's current timestamp (hash error, invalid user, copy limit)
	 * has the text "<ErrorCodes name>|<timestamp>", e.g. "ZALREREN_ERROR_HASH|05-Mar-2024 14:30:00":
	 * the timestamp runs from the first bar to the next bar or the end of the text.
	 */
	private static final char ERROR_PART_SEPARATOR = '|';

	private static final Pattern URL_IN_TEXT = Pattern.compile("(?i)\\b(?:https?://|www\\.)[^\\s<>\"']+");

	/**
	 * Returns the prefix (none when null) followed by the 14 log fields of the current location:
	 * machine key, country, province, city, sub-locality, feature name, premises, sub-admin area,
	 * thoroughfare, sub-thoroughfare, postal code, latitude, longitude and country code. With no
	 * known location the result is an empty array, which callers report as a location error.
	 */
	public static String[] setLogParameters(Activity activity, String... prefix) {
		MyApplication appSession = (MyApplication) activity.getApplication();
		LocationInfo info = appSession.getLocationInfo();
		if (info == null || info.getLatLng() == null)
			return new String[0];
		String[] log = {appSession.getKey(), info.getCountry(), info.getProvince(), info.getCity(),
				info.getSubLocality(), info.getFeatureName(), info.getPremises(), info.getSubAdminArea(),
				info.getThoroughfare(), info.getSubThoroughfare(), info.getZipCode(),
				"" + info.getLatitude(), "" + info.getLongitude(), info.getCountryCode()};
		if (prefix == null)
			return log;
		String[] all = new String[prefix.length + log.length];
		System.arraycopy(prefix, 0, all, 0, prefix.length);
		System.arraycopy(log, 0, all, prefix.length, log.length);
		return all;
	}

	/** The timestamp carried in a fault text (see ERROR_PART_SEPARATOR), or "" when it carries none. */
	public static String getTimeStampFromError(String errorText) {
		int start = errorText == null ? -1 : errorText.indexOf(ERROR_PART_SEPARATOR);
		if (start < 0)
			return "";
		int end = errorText.indexOf(ERROR_PART_SEPARATOR, start + 1);
		return (end < 0 ? errorText.substring(start + 1) : errorText.substring(start + 1, end)).trim();
	}

	/**
	 * True when the calendar table of the app language must be fetched: none is stored, or today
	 * lies past the last stored month.
	 */
	public static boolean getLanguageInfos(Activity activity) {
		String lang = new DBOperationSettingNameValue(activity.getApplicationContext())
				.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
		CalendarItem calendar = new DBOperationLanguageInfo(activity).getLanguageInfo(lang);
		Date[] firstDates = calendar.getDates();
		int last = firstDates.length - 1;
		if (last < 0 || firstDates[last] == null)
			return true;
		long end = firstDates[last].getTime() + TimeUnit.DAYS.toMillis(calendar.getMonthLength()[last]);
		return System.currentTimeMillis() >= end;
	}

	/** Opens the login screen; the caller gets request code 105 back. */
	public static void goToLogin(Activity activity) {
		activity.startActivityForResult(new Intent(activity, MainLoginActivity.class), 105);
		Util.animPage(activity);
	}

	/**
	 * After a login started by goToLogin, carries on with what started it (the session's login
	 * action): posting in the given category, a comment or report on the stored post, my posts,
	 * the profile or contact us. The results come back under the request codes the screens
	 * already handle (170 post, 120 comment, 125 report).
	 */
	public static void goToParentLogin(Activity activity, String itemCategoryId) {
		MyApplication appSession = (MyApplication) activity.getApplication();
		int action = appSession.getLoginActionType();
		appSession.setLoginActionType(0);
		if (action == MyEnums.loginStarter.Post.getValue()) {
			Class<?> addScreen = getAddScreen(Integer.parseInt(itemCategoryId));
			if (addScreen != null)
				activity.startActivityForResult(new Intent(activity, addScreen), 170);
		} else if (action == MyEnums.loginStarter.Comment.getValue()) {
			Intent intent = new Intent(activity, CommentActivity.class);
			intent.putExtra("refID", appSession.getLoginPostid());
			intent.putExtra("itemCategory", itemCategoryId);
			activity.startActivityForResult(intent, 120);
		} else if (action == MyEnums.loginStarter.Report.getValue()) {
			Intent intent = new Intent(activity, ReportActivity.class);
			intent.putExtra("subject", appSession.getLoginSubject());
			intent.putExtra("refID", appSession.getLoginPostid());
			intent.putExtra("itemCategoryID", itemCategoryId);
			activity.startActivityForResult(intent, 125);
		} else if (action == MyEnums.loginStarter.MyPost.getValue()) {
			activity.startActivity(new Intent(activity, MyPostsActivity.class));
		} else if (action == MyEnums.loginStarter.Profile.getValue()) {
			activity.startActivity(new Intent(activity, ProfileActivity.class));
		} else if (action == MyEnums.loginStarter.ContactUs.getValue()) {
			activity.startActivity(new Intent(activity, ContactUsActivity.class));
		}
		Util.animPage(activity);
	}

	private static Class<?> getAddScreen(int itemCategoryId) {
		if (itemCategoryId == MyEnums.ItemCategoy.Ads.getValue()) return AddAdvertiseActivity.class;
		if (itemCategoryId == MyEnums.ItemCategoy.Events.getValue()) return AddEventActivity.class;
		if (itemCategoryId == MyEnums.ItemCategoy.Housing.getValue()) return AddHousingActivity.class;
		if (itemCategoryId == MyEnums.ItemCategoy.Job.getValue()) return AddJobActivity.class;
		if (itemCategoryId == MyEnums.ItemCategoy.News.getValue()) return AddNewsActivity.class;
		if (itemCategoryId == MyEnums.ItemCategoy.Promotion.getValue()) return AddPromotionActivity.class;
		return null;
	}

	/** Offers the post's shared text to the apps that can send text. */
	public static void share(Activity activity, int itemCategoryId, String sharedParam) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		send.putExtra(Intent.EXTRA_TEXT, sharedParam);
		activity.startActivity(Intent.createChooser(send, null));
	}

	/** Removes a locally pending post of the given category. */
	public static void dbRemoveItem(Activity activity, int refId, int itemCategoryId) {
		if (itemCategoryId == MyEnums.ItemCategoy.Ads.getValue())
			new DBOperationAdvertise(activity).deletePendingadvertise(refId);
		else if (itemCategoryId == MyEnums.ItemCategoy.Events.getValue())
			new DBOperationEvent(activity).deletePendingEvent(refId);
		else if (itemCategoryId == MyEnums.ItemCategoy.Housing.getValue())
			new DBOperationHousing(activity).deletePendingHousing(refId);
		else if (itemCategoryId == MyEnums.ItemCategoy.Job.getValue())
			new DBOperationJob(activity).deletePendingJob(refId);
		else if (itemCategoryId == MyEnums.ItemCategoy.News.getValue())
			new DBOperationNews(activity).deletePendingNews(refId);
		else if (itemCategoryId == MyEnums.ItemCategoy.Promotion.getValue())
			new DBOperationPromotion(activity).deletePendingPromotion(refId);
	}

	/** Shows the wait screen under request code 10. */
	public static void openWait(Activity activity) {
		activity.startActivityForResult(new Intent(activity, WaitActivity.class), 10);
	}

	/** Closes the wait screen opened by openWait. */
	public static void closeWait(Activity activity) {
		activity.finishActivity(10);
	}

	public static void hideInputService(Activity activity) {
		View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Tints every progress bar of the screen in the app's blue. */
	public static void setProgressbarColor(Activity activity) {
		tintProgressBars(activity.getWindow().getDecorView(), ColorStateList.valueOf(Color.parseColor(BLUE_COLOR)));
	}

	private static void tintProgressBars(View view, ColorStateList tint) {
		if (view instanceof ProgressBar) {
			((ProgressBar) view).setIndeterminateTintList(tint);
			((ProgressBar) view).setProgressTintList(tint);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				tintProgressBars(((ViewGroup) view).getChildAt(i), tint);
		}
	}

	/**
	 * Adds, after the field's own filters, one that drops characters outside the Basic Multilingual
	 * Plane (emoji).
	 */
	public static void setEditTextFilter(EditText editText) {
		InputFilter[] filters = editText.getFilters();
		InputFilter[] all = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, all, 0, filters.length);
		all[filters.length] = (source, start, end, dest, dstart, dend) -> {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				if (!Character.isSurrogate(source.charAt(i)))
					kept.append(source.charAt(i));
			}
			return kept.length() == end - start ? null : kept;
		};
		editText.setFilters(all);
	}

	/** File path of a picked image, or the URI's own path when the provider gives none. */
	public static String getImagePath(Activity activity, Uri uri) {
		try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
				return cursor.getString(0);
		} catch (Exception ignored) {
		}
		return uri.getPath();
	}

	/** Localized label of a Google place type, or "" for a type not listed. */
	public static String getGoogleNearbyPlaceType(Activity activity, String type) {
		Object[][] labels = {
				{MyEnums.GooglePlaceType.ATM, R.string.atm}, {MyEnums.GooglePlaceType.Bank, R.string.bank},
				{MyEnums.GooglePlaceType.Bar, R.string.bar}, {MyEnums.GooglePlaceType.CarRental, R.string.car_rental},
				{MyEnums.GooglePlaceType.Casino, R.string.casino}, {MyEnums.GooglePlaceType.CoffeeShop, R.string.coffee_shop},
				{MyEnums.GooglePlaceType.Exchange, R.string.money_exchange}, {MyEnums.GooglePlaceType.GasStation, R.string.gas_station},
				{MyEnums.GooglePlaceType.Hospital, R.string.hospital}, {MyEnums.GooglePlaceType.Hotel, R.string.hotel},
				{MyEnums.GooglePlaceType.Mall, R.string.mall}, {MyEnums.GooglePlaceType.Museum, R.string.museum},
				{MyEnums.GooglePlaceType.Parking, R.string.parking}, {MyEnums.GooglePlaceType.Pharmacy, R.string.pharmacy},
				{MyEnums.GooglePlaceType.Police, R.string.police}, {MyEnums.GooglePlaceType.Restaurant, R.string.restaurant},
				{MyEnums.GooglePlaceType.Subway, R.string.subway}, {MyEnums.GooglePlaceType.Zoo, R.string.zoo}};
		for (Object[] label : labels) {
			if (((MyEnums.GooglePlaceType) label[0]).getValue().equalsIgnoreCase(type))
				return activity.getResources().getString((Integer) label[1]);
		}
		return "";
	}

	/** Replaces the ASCII digits with Persian ones. */
	public static String toPersianNumber(String text) {
		return replaceDigits(text, '\u06F0');
	}

	/** Digits as the locale writes them: Persian for "fa", Arabic-Indic for "ar", else unchanged. */
	public static String toLocalNumberFormat(Locale locale, String text) {
		if (locale.getLanguage().equalsIgnoreCase("fa"))
			return replaceDigits(text, '\u06F0');
		if (locale.getLanguage().equalsIgnoreCase("ar"))
			return replaceDigits(text, '\u0660');
		return text;
	}

	private static String replaceDigits(String text, char zero) {
		StringBuilder result = new StringBuilder(text);
		for (int i = 0; i < result.length(); i++) {
			char c = result.charAt(i);
			if (c >= '0' && c <= '9')
				result.setCharAt(i, (char) (zero + (c - '0')));
		}
		return result.toString();
	}

	/** The number with a '.' decimal point and no trailing zeros: 10.0 gives "10", 2.5 gives "2.5". */
	public static String USDoubleFormat(double value) {
		return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/** Doubles the apostrophes for an SQL string literal. */
	public static String setQTo2Q(String text) {
		return text == null ? "" : text.replace("'", "''");
	}

	/** The distinct web addresses (http, https or www.) in a post body, in order. */
	public static List<String> getUrlsFromBody(String body) {
		List<String> urls = new ArrayList<String>();
		Matcher matcher = URL_IN_TEXT.matcher(body == null ? "" : body);
		while (matcher.find()) {
			if (!urls.contains(matcher.group()))
				urls.add(matcher.group());
		}
		return urls;
	}

	/** A website as entered, trimmed and given "http://" when it names no scheme. */
	public static String FormatUrl(String url) {
		String trimmed = url.trim();
		if (trimmed.length() == 0 || trimmed.contains("://"))
			return trimmed;
		return "http://" + trimmed;
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isValidURL(String url) {
		return Patterns.WEB_URL.matcher(url).matches();
	}
}
