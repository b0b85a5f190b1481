package com.zalreren.localevents.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.MainLogoActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.AdvertiseSingleActivity;
import com.zalreren.localevents.classes.CalendarItem;
import com.zalreren.localevents.classes.Date.CalendarTool;
import com.zalreren.localevents.classes.Date.HijraCalendarTool.UmmalquraCalendar;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.controls.EditTextMultiLineFragment;
import com.zalreren.localevents.controls.MainMenuFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.events.EventSingleActivity;
import com.zalreren.localevents.general.PostImageActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.housing.HousingSingleActivity;
import com.zalreren.localevents.jobs.JobsSingleActivity;
import com.zalreren.localevents.news.NewsSingleActivity;
import com.zalreren.localevents.promotion.PromotionSingleActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared static helpers: dates (the wire form "dd-MMM-yyyy" in US English, and the display in the
 * app's calendar), distances, connectivity, language, images and the common dialogs and pages.
 */
public class Util {

    public enum RESULT_STATUS {
        OKAY
    }

    private static final String WIRE_DATE = "dd-MMM-yyyy";
    private static final long DAY_MS = 86400000L;
    private static final int MAX_IMAGE_SIDE = 1024;
    private static final int SERVER_TIMEOUT_MS = 2000;

    // ---------------------------------------------------------------- dates (wire form)

    /** The date as "dd-MMM-yyyy" in US English, e.g. "05-Mar-2024". */
    public static String getCurrentGregorinDate(Date date) {
        return new SimpleDateFormat(WIRE_DATE, Locale.US).format(date);
    }

    public static String getFormattedDateFromDate(Date date) {
        return getCurrentGregorinDate(date);
    }

    /** Parses "dd-MMM-yyyy" (US English) to local midnight; null when it does not parse. */
    public static Date getGregorinDateFromString(String date) {
        try {
            return new SimpleDateFormat(WIRE_DATE, Locale.US).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** base moved by days, keeping its time of day. */
    public static Date getGregorinDateFromToday(Date base, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(base);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static Date getDateFromToday(int days) {
        return getGregorinDateFromToday(new Date(), days);
    }

    public static String getGregorinFormattedDateFromToday(Date base, int days) {
        return getCurrentGregorinDate(getGregorinDateFromToday(base, days));
    }

    /** base given as "dd-MMM-yyyy"; "" when it does not parse. */
    public static String getGregorinFormattedDateFromToday(String base, int days) {
        Date date = getGregorinDateFromString(base);
        return date == null ? "" : getGregorinFormattedDateFromToday(date, days);
    }

    public static String getGregorinFormattedDateFromToday(int days) {
        return getGregorinFormattedDateFromToday(new Date(), days);
    }

    /**
     * The 1-based position of day d in a month that starts on day first (first itself gives 1),
     * counted in local calendar days.
     */
    public static int getDateDifference(Date first, Date d) {
        return (int) (localEpochDay(d) - localEpochDay(first)) + 1;
    }

    // ---------------------------------------------------------------- dates (display)

    /**
     * The date in the app's calendar: Shamsi when the language is Farsi and the setting is
     * Shamsi, Hijri when it is Arabic and the setting is Hijra, otherwise Gregorian. Day numbers
     * follow the server's month table (CalendarItem) where it covers the date, as the date picker
     * does.
     */
    public static String getLocalDate(MyApplication appSession, Date date, Locale locale) {
        if (date == null) return "";
        int calendar = getLocalCalendar(appSession, locale);
        if (calendar == MyEnums.appCalendar.Shamsi.getValue()) {
            CalendarTool pCal = getShamsi(appSession, date);
            return pCal.getIranianDayFormat() + " " + pCal.getIranianMonthName() + " " + pCal.getIranianYearFormat();
        } else if (calendar == MyEnums.appCalendar.Hijra.getValue()) {
            UmmalquraCalendar uCal = new UmmalquraCalendar();
            int day = getHijri(appSession, date, uCal);
            return Helper.toLocalNumberFormat(locale, day + "") + " " + uCal.getDisplayName(Calendar.MONTH, Calendar.LONG, locale)
                    + " " + Helper.toLocalNumberFormat(locale, uCal.get(Calendar.YEAR) + "");
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date);
    }

    public static String getLocalDateFromToday(MyApplication appSession, Date base, int days, Locale locale) {
        return getLocalDate(appSession, getGregorinDateFromToday(base, days), locale);
    }

    /** Month name and day of month in the app's calendar. */
    public static String getLocalFormattedMonthDayFromDate(MyApplication appSession, Date date, Locale locale) {
        int calendar = getLocalCalendar(appSession, locale);
        if (calendar == MyEnums.appCalendar.Shamsi.getValue()) {
            CalendarTool pCal = getShamsi(appSession, date);
            return pCal.getIranianDayFormat() + " " + pCal.getIranianMonthName();
        } else if (calendar == MyEnums.appCalendar.Hijra.getValue()) {
            UmmalquraCalendar uCal = new UmmalquraCalendar();
            int day = getHijri(appSession, date, uCal);
            return Helper.toLocalNumberFormat(locale, day + "") + " " + uCal.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
        }
        return new SimpleDateFormat("MMMM d", locale).format(date);
    }

    public static String getLocalFormattedMonthDayFromToday(MyApplication appSession, int days, Locale locale) {
        return getLocalFormattedMonthDayFromDate(appSession, getDateFromToday(days), locale);
    }

    /**
     * A server date ("dd-MMM-yyyy", "dd-MMM-yyyy HH:mm:ss" or Date.toString text) shown in the
     * app's calendar; text that is no date comes back unchanged.
     */
    public static String formatDate(Activity activity, String serverDate) {
        Date date = parseServerDate(serverDate);
        if (date == null) return serverDate;
        return getLocalDate((MyApplication) activity.getApplication(), date, Locale.getDefault());
    }

    /** As formatDate, always in the Gregorian calendar. */
    public static String formatGregorianDate(Activity activity, String serverDate) {
        Date date = parseServerDate(serverDate);
        if (date == null) return serverDate;
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    private static Date parseServerDate(String text) {
        if (text == null || text.trim().length() == 0) return null;
        String[] patterns = {WIRE_DATE + " HH:mm:ss", WIRE_DATE};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        try {
            return new Date(Date.parse(text.trim()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int getLocalCalendar(MyApplication appSession, Locale locale) {
        String lang = locale.getLanguage();
        int setting = appSession.getAppCalendarSetting();
        if (lang.equalsIgnoreCase("fa") && setting == MyEnums.appCalendar.Shamsi.getValue())
            return setting;
        if (lang.equalsIgnoreCase("ar") && setting == MyEnums.appCalendar.Hijra.getValue())
            return setting;
        return MyEnums.appCalendar.Gregorian.getValue();
    }

    private static CalendarTool getShamsi(MyApplication appSession, Date date) {
        Date first = getTableMonthStart(appSession, date);
        if (first == null) return new CalendarTool(date);
        // Month and year are read well inside the table's month, as the date picker does.
        CalendarTool pCal = new CalendarTool(getGregorinDateFromToday(first, 10));
        pCal.setIranianDate(pCal.getIranianYear(), pCal.getIranianMonth(), getDateDifference(first, date));
        return pCal;
    }

    /** Sets uCal to the date's Hijri month and returns the day of month. */
    private static int getHijri(MyApplication appSession, Date date, UmmalquraCalendar uCal) {
        Date first = getTableMonthStart(appSession, date);
        if (first == null) {
            uCal.setTime(date);
            return uCal.get(Calendar.DAY_OF_MONTH);
        }
        uCal.setTime(getGregorinDateFromToday(first, 10));
        return getDateDifference(first, date);
    }

    /** The first day of the table month holding date, or null when the table does not cover it. */
    private static Date getTableMonthStart(MyApplication appSession, Date date) {
        CalendarItem calItem = appSession.getCalendarItem();
        if (calItem == null || calItem.FirstDatesInGreg == null || calItem.FirstDatesInGreg.length == 0)
            return null;
        int index = calItem.getFirstDateIndex(date);
        if (index < 0) return null;
        Date first = getGregorinDateFromString(calItem.FirstDatesInGreg[index]);
        if (first == null || calItem.MonthLength == null || index >= calItem.MonthLength.length
                || getDateDifference(first, date) > calItem.MonthLength[index])
            return null;
        return first;
    }

    private static long localEpochDay(Date date) {
        long t = date.getTime();
        return Math.floorDiv(t + TimeZone.getDefault().getOffset(t), DAY_MS);
    }

    // ---------------------------------------------------------------- numbers

    /** Great-circle distance in kilometres between two points given in degrees. */
    public static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Position of value in array (letter case ignored), or -1. */
    public static int getIndexFromArray(String[] array, String value) {
        if (array == null || value == null) return -1;
        for (int i = 0; i < array.length; i++) {
            if (value.equalsIgnoreCase(array[i])) return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- connectivity

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the app's server (Helper.SERVER_URL) accepts a connection within a short time. The
     * check runs on its own thread, as callers are on the UI thread.
     */
    public static boolean isInternetAvailable() {
        final boolean[] answer = {false};
        Thread check = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(Helper.SERVER_URL);
                    int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
                    Socket socket = new Socket();
                    try {
                        socket.connect(new InetSocketAddress(url.getHost(), port), SERVER_TIMEOUT_MS);
                        answer[0] = true;
                    } finally {
                        socket.close();
                    }
                } catch (IOException e) {
                    answer[0] = false;
                }
            }
        });
        check.start();
        try {
            check.join(SERVER_TIMEOUT_MS + 500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return answer[0];
    }

    /** Blinks the connection icon a few times while a request starts. */
    public static void startInternetBlink(Activity activity, ImageView internet) {
        if (internet == null) return;
        Animation blink = new AlphaAnimation(1.0f, 0.2f);
        blink.setDuration(400);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(5);
        internet.startAnimation(blink);
    }

    // ---------------------------------------------------------------- language and restart

    /** Applies the stored language (if any) to the default locale and the resources. */
    public static void checkAppLanguage(Activity activity, String langCode) {
        if (langCode == null || langCode.trim().length() == 0) return;
        applyLanguage(activity, langCode.trim());
    }

    /** Switches to the language and returns its layout direction: 0 left to right, 1 right to left. */
    public static int setAppLanguage(Activity activity, String langCode) {
        if (langCode != null && langCode.trim().length() > 0) {
            applyLanguage(activity, langCode.trim());
        }
        return activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1 : 0;
    }

    private static void applyLanguage(Activity activity, String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        updateLocale(activity.getResources(), locale);
        updateLocale(activity.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources res, Locale locale) {
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** Starts the application again from its launch screen. */
    public static void restartApplication(Activity activity) {
        Intent intent = new Intent(activity, MainLogoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Opens the home screen anew, which then opens the page of itemCategoryId (Nearby with its place type). */
    public static void restartApp(Activity activity, int itemCategoryId, String googlePlaceType) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("key_item_category_id", "" + itemCategoryId);
        intent.putExtra("key_nearby_place_type", googlePlaceType);
        activity.startActivity(intent);
        activity.finish();
        animPage(activity);
    }

    // ---------------------------------------------------------------- pages and dialogs

    /** The page transition, applied right after startActivity or finish. */
    public static void animPage(Activity activity) {
        activity.overridePendingTransition(R.anim.page_in, R.anim.page_out);
    }

    public static void hideSoftKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /** A toast coloured by its result (OKAY is green). */
    public static void showToast(Context context, String message, int duration, RESULT_STATUS status) {
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(context.getResources().getColor(R.color.White));
        text.setBackgroundColor(context.getResources().getColor(R.color.Green));
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(text);
        toast.show();
    }

    /** Shows MessageFragment; message is HTML. */
    public static void showMessageDialog(Activity activity, String title, String message, MessageFragment.IconType iconType) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("iconType", iconType.toString());
        showDialog(activity, MessageFragment.newInstance(), bundle, "messageDialog");
    }

    /**
     * Shows EditTextMultiLineFragment; the host gets EditTextDialogCallBack(text, type). Number
     * wins over multiLine.
     */
    public static void openEditTextFragment(Activity activity, int type, boolean multiLine, boolean number,
                                            String title, String text, int maxLength) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        bundle.putString("txtBody", text);
        bundle.putString("maxLength", "" + maxLength);
        bundle.putBoolean("MultiLine", multiLine);
        bundle.putBoolean("Number", number);
        showDialog(activity, EditTextMultiLineFragment.newInstance(), bundle, "editTextDialog");
    }

    public static void openMainMenu(Activity activity, MyEnums.ItemCategoy itemCategory) {
        Bundle bundle = new Bundle();
        bundle.putString("itemCategoryID", "" + itemCategory.getValue());
        showDialog(activity, MainMenuFragment.newInstance(), bundle, "mainMenuDialog");
    }

    /** A dialog under tag replaces any earlier one; Back closes it. */
    private static void showDialog(Activity activity, DialogFragment dialog, Bundle bundle, String tag) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.setArguments(bundle);
        dialog.show(ft, tag);
    }

    /** Opens the images of a post at index (-1 for the default image). */
    public static void showPostImages(Activity activity, int postId, int itemCategoryId, int index) {
        Intent intent = new Intent(activity, PostImageActivity.class);
        intent.putExtra("key_ref_id", "" + postId);
        intent.putExtra("key_item_category_id", "" + itemCategoryId);
        intent.putExtra("key_index", "" + index);
        activity.startActivity(intent);
        animPage(activity);
    }

    /** Opens the detail page of a post (a locally paid one, or a saved one), with the list it came from as parent. */
    public static void goToPaidAds(Activity activity, int paidItemCategoryId, int parentItemCategoryId, String paidRefId) {
        Class<?> page;
        String key;
        if (paidItemCategoryId == MyEnums.ItemCategoy.Job.getValue()) {
            page = JobsSingleActivity.class;
            key = "key_jobs_id";
        } else if (paidItemCategoryId == MyEnums.ItemCategoy.Housing.getValue()) {
            page = HousingSingleActivity.class;
            key = "key_housing_id";
        } else if (paidItemCategoryId == MyEnums.ItemCategoy.Events.getValue()) {
            page = EventSingleActivity.class;
            key = "key_event_id";
        } else if (paidItemCategoryId == MyEnums.ItemCategoy.News.getValue()) {
            page = NewsSingleActivity.class;
            key = "key_news_id";
        } else if (paidItemCategoryId == MyEnums.ItemCategoy.Ads.getValue()) {
            page = AdvertiseSingleActivity.class;
            key = "key_ads_id";
        } else if (paidItemCategoryId == MyEnums.ItemCategoy.Promotion.getValue()) {
            page = PromotionSingleActivity.class;
            key = "key_promotion_id";
        } else {
            return;
        }
        Intent intent = new Intent(activity, page);
        intent.putExtra(key, paidRefId);
        intent.putExtra("key_parent_item_category", "" + parentItemCategoryId);
        activity.startActivity(intent);
        animPage(activity);
    }

    /** Sets the list's height to the sum of its rows, for a list inside a scroll view. */
    public static void getListViewSize(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void increaseWebviewLoadPerformance(WebView webView) {
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, from the screen's shape. */
    public static int getScreenOrientation(Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        return width <= height ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isCameraExist(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    // ---------------------------------------------------------------- images

    /**
     * Loads the picture at uri upright, as its EXIF orientation says, decoded at no more than
     * twice the upload size; null when it cannot be read.
     */
    public static Bitmap RotateImage(ContentResolver resolver, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 2 * MAX_IMAGE_SIDE) {
                options.inSampleSize *= 2;
            }
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) return null;

            int degrees = 0;
            if (Build.VERSION.SDK_INT >= 24) {
                in = resolver.openInputStream(uri);
                int orientation;
                try {
                    orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } finally {
                    in.close();
                }
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
            }
            if (degrees == 0) return bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** The bitmap scaled down so that its longer side is at most MAX_IMAGE_SIDE pixels. */
    public static Bitmap getCompressedBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= MAX_IMAGE_SIDE) return bitmap;
        float scale = MAX_IMAGE_SIDE / (float) longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** JPEG bytes of the bitmap. */
    public static byte[] BitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** JPEG bytes of the bitmap scaled as getCompressedBitmap, at a lower quality. */
    public static byte[] getCompressedByteArrayFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        getCompressedBitmap(bitmap).compress(Bitmap.CompressFormat.JPEG, 70, out);
        return out.toByteArray();
    }
}
