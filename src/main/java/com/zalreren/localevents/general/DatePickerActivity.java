/*
 * Shows a month-grid date picker that is started for a result. It reads a dd-MMM-yyyy date (US
 * month abbreviations) and optional limits from the intent extras, and returns the chosen day in
 * the same format under SELECTED_DATE. It draws in one of three modes, checked again on each call
 * from the default locale language and the app calendar setting. Persian Shamsi and Hijri modes
 * take month starts and lengths from the shared CalendarItem tables at calIndex; every other case
 * draws a plain Gregorian month. onCreate parses the dates, fills the header and weekday row, then
 * calls setCalendar; the month arrows move FirstDayDate, a day tap moves selected_date, and each
 * then calls setCalendar to redraw all 42 cells.
 */
package com.zalreren.localevents.general;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.CalendarItem;
import com.zalreren.localevents.classes.Date.CalendarTool;
import com.zalreren.localevents.classes.Date.HijraCalendarTool.UmmalquraCalendar;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DatePickerActivity extends Activity {

    /**
     * Date handed in by the caller, parsed from lDate; it stays fixed, and its cell is drawn dark
     * green whenever its month is shown.
     */
    Date origin_date;
    /**
     * Day the user has picked; it starts equal to origin_date but is a separately parsed object,
     * and submit returns it.
     */
    Date selected_date;
    /**
     * Gregorian date of the first day of the month on screen: in the table modes it comes from
     * calItem.FirstDatesInGreg[calIndex], otherwise it is the 1st of a Gregorian month.
     */
    Date FirstDayDate;
    /**
     * Font sizes keyed by FontSizes.names, read as Integer dip values in setFontSize.
     */
    Hashtable sizes;
    TextView txtYearMonth ;
    TextView txtShortDayOfWeek1,txtShortDayOfWeek2,txtShortDayOfWeek3,txtShortDayOfWeek4,txtShortDayOfWeek5,txtShortDayOfWeek6,txtShortDayOfWeek7;
    /**
     * Incoming date text in dd-MMM-yyyy with US month abbreviations; empty is replaced by today in
     * onCreate.
     */
    String lDate = "";
    /**
     * When true, submit rejects days after today; MIN_DATE_TODAY likewise rejects days before
     * today.
     */
    boolean MAX_DATE_TODAY = false;
    boolean MIN_DATE_TODAY = false;
    /**
     * Length of the shown month, recomputed by every setCalendar call.
     */
    int DAYS_IN_MONTH = 0;
    /**
     * Calendar.DAY_OF_WEEK of FirstDayDate, 1 for Sunday through 7 for Saturday, used to place day
     * 1 in the grid.
     */
    int DAY_IN_WEEK = 0;
    Button btnDay1,btnDay2,btnDay3,btnDay4,btnDay5,btnDay6,btnDay7,btnDay8,btnDay9,btnDay10,btnDay11,btnDay12,btnDay13,btnDay14,btnDay15,btnDay16,btnDay17,btnDay18,btnDay19,btnDay20,btnDay21,btnDay22,btnDay23,btnDay24,btnDay25,btnDay26,btnDay27,btnDay28,btnDay29,btnDay30,btnDay31,btnDay32,btnDay33,btnDay34,btnDay35,btnDay36,btnDay37,btnDay38,btnDay39,btnDay40,btnDay41,btnDay42;
    /**
     * The 42 day buttons in grid order, six rows of seven; setCalendar addresses cell i as
     * bDays.get(i).
     */
    List<Button> bDays = new ArrayList<Button>();

    Activity activity;
    MyApplication appSession;

    /**
     * Month tables for the Shamsi and Hijri modes, taken from the application in onCreate;
     * FirstDatesInGreg and MonthLength are read at calIndex.
     */
    CalendarItem calItem = new CalendarItem();
    /**
     * Index of the shown month in calItem; it only moves in the two table modes.
     */
    int calIndex = 0;
    /**
     * Last reachable month index: NUMBER_MONTH_FUTURE if given, else the current month's index
     * plus 2; a value of 0 counts as not given.
     */
    int maxIndex = 0;
    /**
     * First reachable month index, set to one before the current month's index.
     */
    int minIndex = 0;

    /**
     * setCalendar needs FirstDayDate, and in the table modes calItem and calIndex, to be set
     * before it runs, so the listeners are wired only after the first draw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);
        activity=this;
        appSession = (MyApplication)getApplication();
        sizes = appSession.getFontSizes();
        // The stored language setting goes to Util.checkAppLanguage before any weekday or month
        // names are fetched below.
        DBOperationSettingNameValue dbSVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        String lang = dbSVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(this, lang);
        // Made visible only when submit rejects a day against a today limit.
        final TextView txtError = (TextView) findViewById(R.id.txtError);

        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            lDate = extras.getString("SELECTED_DATE");
            // Each flag is read only if present, so missing extras keep the false and 0 defaults.
            if(extras.get("TODAY_MAX") != null )
                MAX_DATE_TODAY = extras.getBoolean("TODAY_MAX");
            if(extras.get("TODAY_MIN") != null )
                MIN_DATE_TODAY = extras.getBoolean("TODAY_MIN");
            if(extras.get("NUMBER_MONTH_FUTURE") != null)
                maxIndex = extras.getInt("NUMBER_MONTH_FUTURE");
        }
        else {
            // finish() does not return from onCreate; with no extras lDate stays empty and the
            // code below still runs, using today's date.
            finish();
        }
        // An empty date means today, formatted the same way so that the parse below accepts it.
        if(lDate.compareToIgnoreCase("") == 0){
            SimpleDateFormat _sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            lDate = _sdf.format(new Date());
        }
        final TextView txtDayOfWeek = (TextView) findViewById(R.id.txtDayOfWeek);
        final TextView txtMonth     = (TextView) findViewById(R.id.txtMonth);
        final TextView txtDayOfMonth = (TextView) findViewById(R.id.txtDayOfMonth);
        final TextView txtYear       = (TextView) findViewById(R.id.txtYear);

        btnDay1 = (Button) findViewById(R.id.btnDay1);
        btnDay2 = (Button) findViewById(R.id.btnDay2);
        btnDay3 = (Button) findViewById(R.id.btnDay3);
        btnDay4 = (Button) findViewById(R.id.btnDay4);
        btnDay5 = (Button) findViewById(R.id.btnDay5);
        btnDay6 = (Button) findViewById(R.id.btnDay6);
        btnDay7 = (Button) findViewById(R.id.btnDay7);
        btnDay8 = (Button) findViewById(R.id.btnDay8);
        btnDay9 = (Button) findViewById(R.id.btnDay9);
        btnDay10 = (Button) findViewById(R.id.btnDay10);
        btnDay11 = (Button) findViewById(R.id.btnDay11);
        btnDay12 = (Button) findViewById(R.id.btnDay12);
        btnDay13 = (Button) findViewById(R.id.btnDay13);
        btnDay14 = (Button) findViewById(R.id.btnDay14);
        btnDay15 = (Button) findViewById(R.id.btnDay15);
        btnDay16 = (Button) findViewById(R.id.btnDay16);
        btnDay17 = (Button) findViewById(R.id.btnDay17);
        btnDay18 = (Button) findViewById(R.id.btnDay18);
        btnDay19 = (Button) findViewById(R.id.btnDay19);
        btnDay20 = (Button) findViewById(R.id.btnDay20);
        btnDay21 = (Button) findViewById(R.id.btnDay21);
        btnDay22 = (Button) findViewById(R.id.btnDay22);
        btnDay23 = (Button) findViewById(R.id.btnDay23);
        btnDay24 = (Button) findViewById(R.id.btnDay24);
        btnDay25 = (Button) findViewById(R.id.btnDay25);
        btnDay26 = (Button) findViewById(R.id.btnDay26);
        btnDay27 = (Button) findViewById(R.id.btnDay27);
        btnDay28 = (Button) findViewById(R.id.btnDay28);
        btnDay29 = (Button) findViewById(R.id.btnDay29);
        btnDay30 = (Button) findViewById(R.id.btnDay30);
        btnDay31 = (Button) findViewById(R.id.btnDay31);
        btnDay32 = (Button) findViewById(R.id.btnDay32);
        btnDay33 = (Button) findViewById(R.id.btnDay33);
        btnDay34 = (Button) findViewById(R.id.btnDay34);
        btnDay35 = (Button) findViewById(R.id.btnDay35);
        btnDay36 = (Button) findViewById(R.id.btnDay36);
        btnDay37 = (Button) findViewById(R.id.btnDay37);
        btnDay38 = (Button) findViewById(R.id.btnDay38);
        btnDay39 = (Button) findViewById(R.id.btnDay39);
        btnDay40 = (Button) findViewById(R.id.btnDay40);
        btnDay41 = (Button) findViewById(R.id.btnDay41);
        btnDay42 = (Button) findViewById(R.id.btnDay42);

        // Buttons must be added in this order, because grid position i is bDays.get(i).
        bDays.add(btnDay1);
        bDays.add(btnDay2);
        bDays.add(btnDay3);
        bDays.add(btnDay4);
        bDays.add(btnDay5);
        bDays.add(btnDay6);
        bDays.add(btnDay7);
        bDays.add(btnDay8);
        bDays.add(btnDay9);
        bDays.add(btnDay10);
        bDays.add(btnDay11);
        bDays.add(btnDay12);
        bDays.add(btnDay13);
        bDays.add(btnDay14);
        bDays.add(btnDay15);
        bDays.add(btnDay16);
        bDays.add(btnDay17);
        bDays.add(btnDay18);
        bDays.add(btnDay19);
        bDays.add(btnDay20);
        bDays.add(btnDay21);
        bDays.add(btnDay22);
        bDays.add(btnDay23);
        bDays.add(btnDay24);
        bDays.add(btnDay25);
        bDays.add(btnDay26);
        bDays.add(btnDay27);
        bDays.add(btnDay28);
        bDays.add(btnDay29);
        bDays.add(btnDay30);
        bDays.add(btnDay31);
        bDays.add(btnDay32);
        bDays.add(btnDay33);
        bDays.add(btnDay34);
        bDays.add(btnDay35);
        bDays.add(btnDay36);
        bDays.add(btnDay37);
        bDays.add(btnDay38);
        bDays.add(btnDay39);
        bDays.add(btnDay40);
        bDays.add(btnDay41);
        bDays.add(btnDay42);

        txtShortDayOfWeek1 = (TextView) findViewById(R.id.txtShortDayOfWeek1);
        txtShortDayOfWeek2 = (TextView) findViewById(R.id.txtShortDayOfWeek2);
        txtShortDayOfWeek3 = (TextView) findViewById(R.id.txtShortDayOfWeek3);
        txtShortDayOfWeek4 = (TextView) findViewById(R.id.txtShortDayOfWeek4);
        txtShortDayOfWeek5 = (TextView) findViewById(R.id.txtShortDayOfWeek5);
        txtShortDayOfWeek6 = (TextView) findViewById(R.id.txtShortDayOfWeek6);
        txtShortDayOfWeek7 = (TextView) findViewById(R.id.txtShortDayOfWeek7);
        txtYearMonth = (TextView) findViewById(R.id.txtYearMonth);

        //set the week day name
        Calendar gCal = Calendar.getInstance();
        // Maps each short weekday name to its Calendar.DAY_OF_WEEK value, 1 for Sunday through 7
        // for Saturday; the loop puts each name in its column.
        Map<String,Integer> shortNames = gCal.getDisplayNames(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        List<String> keys = new ArrayList<String>(shortNames.keySet());

        for (int i = 0; i < keys.size(); i++) {
            int val = shortNames.get(keys.get(i));
            // Shamsi mode starts the week on Saturday, so value 7 goes to column 1 and Sunday to
            // column 2; setCalendar's Shamsi grid offset follows the same shift.
            if((Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0) && (appSession.getAppCalendarSetting() == MyEnums.appCalendar.Shamsi.getValue())){
                if(val == 7)
                    txtShortDayOfWeek1.setText("" + keys.get(i));
                else if(val == 1)
                    txtShortDayOfWeek2.setText("" + keys.get(i));
                else if(val == 2)
                    txtShortDayOfWeek3.setText("" + keys.get(i));
                else if(val == 3)
                    txtShortDayOfWeek4.setText("" + keys.get(i));
                else if(val == 4)
                    txtShortDayOfWeek5.setText("" + keys.get(i));
                else if(val == 5)
                    txtShortDayOfWeek6.setText("" + keys.get(i));
                else if(val == 6)
                    txtShortDayOfWeek7.setText("" + keys.get(i));
            }
            else {
                // Every other mode starts the week on Sunday, so each value equals its column
                // number.
                if (val == 1)
                    txtShortDayOfWeek1.setText("" + keys.get(i));
                else if (val == 2)
                    txtShortDayOfWeek2.setText("" + keys.get(i));
                else if (val == 3)
                    txtShortDayOfWeek3.setText("" + keys.get(i));
                else if (val == 4)
                    txtShortDayOfWeek4.setText("" + keys.get(i));
                else if (val == 5)
                    txtShortDayOfWeek5.setText("" + keys.get(i));
                else if (val == 6)
                    txtShortDayOfWeek6.setText("" + keys.get(i));
                else if (val == 7)
                    txtShortDayOfWeek7.setText("" + keys.get(i));
            }
        }
        // The arrows are final locals so the listeners below can show and hide each other.
        final RelativeLayout btnPreviousMonth = (RelativeLayout) findViewById(R.id.btnPreviousMonth);
        final RelativeLayout btnNextMonth = (RelativeLayout) findViewById(R.id.btnNextMonth);

        SimpleDateFormat curFormater;
        curFormater = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        try {
            // Parsed twice so that selected_date and origin_date are distinct objects; a bad
            // string throws ParseException and closes the picker.
            selected_date = curFormater.parse(lDate);
            origin_date = curFormater.parse(lDate);
            Calendar calNow= Calendar.getInstance();
            //Apply settings for Shamsi calendar
            if((Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0) && (appSession.getAppCalendarSetting() == MyEnums.appCalendar.Shamsi.getValue())) {
                 // calIndex is the table month holding the passed date, and nowIndex the one
                 // holding the current time; the arrows are kept within minIndex..maxIndex.
                 calItem = appSession.getCalendarItem();
                 calIndex = calItem.getFirstDateIndex(origin_date);
                 FirstDayDate = Util.getGregorinDateFromString(calItem.FirstDatesInGreg[calIndex]);
                 int nowIndex = calItem.getFirstDateIndex(calNow.getTime());
                 // 0 means no NUMBER_MONTH_FUTURE extra, so the limit defaults to two months
                 // ahead; for example, current index 5 gives minIndex 4 and maxIndex 7.
                 if(maxIndex == 0)
                        maxIndex = nowIndex + 2;
                 minIndex = nowIndex - 1;
                 // An arrow starts hidden only when the starting month equals that limit exactly.
                 if(calIndex == minIndex)
                     btnPreviousMonth.setVisibility(View.GONE);
                 else
                     btnPreviousMonth.setVisibility(View.VISIBLE);

                 if(calIndex == maxIndex)
                     btnNextMonth.setVisibility(View.GONE);
                 else
                     btnNextMonth.setVisibility(View.VISIBLE);
                // The Iranian month and year are read from a date 10 days past FirstDayDate, the
                // same offset setCalendar uses for its header, not from the first day itself.
                CalendarTool pCalGreg = new CalendarTool(Util.getGregorinDateFromToday(FirstDayDate, 10));
                CalendarTool pCal = new CalendarTool(pCalGreg.getGregorianDate());
                // The day number comes from the distance between the month's first Gregorian date
                // and origin_date; pCal is then set to it to give the formatted day and weekday.
                int dayOfMonth = Util.getDateDifference(FirstDayDate,origin_date);
                pCal.setIranianDate(pCal.getIranianYear(),pCal.getIranianMonth(),dayOfMonth);
                txtDayOfMonth.setText(pCal.getIranianDayFormat());
                txtMonth.setText(pCal.getIranianMonthName());
                txtDayOfWeek.setText(pCal.getWeekDayStr());
                txtYear.setText(pCal.getIranianYearFormat());
            }
            else if((Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0) && (appSession.getAppCalendarSetting() == MyEnums.appCalendar.Hijra.getValue())) {
                // Month name, weekday and year come from UmmalquraCalendar at origin_date, while
                // the day number comes from the calItem distance, as in the Shamsi branch.
                UmmalquraCalendar uCal = new UmmalquraCalendar();
                uCal.setTime(origin_date);

                calItem = appSession.getCalendarItem();
                calIndex = calItem.getFirstDateIndex(origin_date);
                FirstDayDate = Util.getGregorinDateFromString(calItem.FirstDatesInGreg[calIndex]);
                int dayOfMonth = Util.getDateDifference(FirstDayDate,origin_date);
                txtDayOfMonth.setText(Helper.toLocalNumberFormat(Locale.getDefault(), dayOfMonth + ""));
                txtMonth.setText(uCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
                txtDayOfWeek.setText(uCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                txtYear.setText(Helper.toLocalNumberFormat(Locale.getDefault(), uCal.get(Calendar.YEAR) + ""));
                int nowIndex = calItem.getFirstDateIndex(calNow.getTime());

                // Same limit rule as the Shamsi branch, so an explicit extra overrides only the
                // upper bound.
                if(maxIndex == 0)
                    maxIndex = nowIndex + 2;
                minIndex = nowIndex - 1;
                if(calIndex == minIndex)
                    btnPreviousMonth.setVisibility(View.GONE);
                else
                    btnPreviousMonth.setVisibility(View.VISIBLE);

                if(calIndex == maxIndex)
                    btnNextMonth.setVisibility(View.GONE);
                else
                    btnNextMonth.setVisibility(View.VISIBLE);
            }
            else {
                // The deprecated Date constructor takes years since 1900 and a zero-based month,
                // giving local midnight on the 1st of origin_date's month; this mode sets no arrow
                // limits.
                FirstDayDate = new Date(origin_date.getYear(),origin_date.getMonth(), 1);

                Calendar gCal1 = Calendar.getInstance();
                gCal1.setTime(origin_date);
                txtDayOfMonth.setText(Helper.toLocalNumberFormat(Locale.getDefault(), gCal1.get( Calendar.DAY_OF_MONTH) + ""));
                txtMonth.setText(gCal1.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
                txtDayOfWeek.setText(gCal1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                txtYear.setText(Helper.toLocalNumberFormat(Locale.getDefault(), gCal1.get(Calendar.YEAR) + ""));
            }
            // Reached only after a successful parse, once FirstDayDate is set.
            setCalendar();
        } catch (ParseException e) {
            finish();
        }

        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);

        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is the value of RESULT_CANCELED, so the caller gets no date.
                setResult(0);
                finish();
                Util.animPage(activity);
            }
        });

        RelativeLayout layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);
        layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                Calendar calendar = (Calendar) now.clone();
                // Date.getYear() counts from 1900, and getMonth() is zero-based like
                // Calendar.MONTH. set() replaces only the date fields, so calendar keeps the time
                // of day of now.
                calendar.set(selected_date.getYear() + 1900, selected_date.getMonth(), selected_date.getDate());
                // Because calendar carries now's time of day, choosing today gives a calendar
                // equal to now, which is neither after nor before it, so today passes both limits;
                // a rejected day shows the error and leaves the picker open.
                if (MAX_DATE_TODAY) {
                    boolean isFuture = calendar.after(now);
                    if (isFuture) {
                        txtError.setText(getResources().getString(R.string.error_date_is_future));
                        txtError.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                if (MIN_DATE_TODAY) {
                    boolean isPast = calendar.before(now);
                    if (isPast) {
                        txtError.setText(getResources().getString(R.string.error_date_is_past));
                        txtError.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                // Output uses the input's dd-MMM-yyyy US format, so a returned value can be passed
                // back in as SELECTED_DATE.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                String gDate = sdf.format(calendar.getTime());
                Log.e("G DAte", gDate);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("SELECTED_DATE", gDate);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                Util.animPage(activity);
            }
        });

        btnPreviousMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Table modes step calIndex and reload FirstDayDate from the table; the next arrow
                // is shown again because stepping back always leaves a later month to go to.
                if(((Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0) && (appSession.getAppCalendarSetting() == MyEnums.appCalendar.Shamsi.getValue()))
                    ||(Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0) && (appSession.getAppCalendarSetting() == MyEnums.appCalendar.Hijra.getValue())) {
                    btnNextMonth.setVisibility(View.VISIBLE);
                    calIndex --;
                    // Hiding at or below minIndex blocks further steps back, since a gone view
                    // receives no clicks.
                    if(calIndex <= minIndex)
                        btnPreviousMonth.setVisibility(View.GONE);
                    else
                        btnPreviousMonth.setVisibility(View.VISIBLE);
                    FirstDayDate = Util.getGregorinDateFromString(calItem.FirstDatesInGreg[calIndex]);
                }
                else
                    FirstDayDate = new Date(FirstDayDate.getYear(),FirstDayDate.getMonth()-1, 1);
                // The redraw resets every cell for the new month; selected_date is unchanged, so
                // it is highlighted again only when its month is on screen.
                setCalendar();
            }
        });

        btnNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0) && (appSession.getAppCalendarSetting() == MyEnums.appCalendar.Shamsi.getValue()))
                        || (Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0) && (appSession.getAppCalendarSetting() == MyEnums.appCalendar.Hijra.getValue())){
                    btnPreviousMonth.setVisibility(View.VISIBLE);
                    calIndex ++;
                    // The next arrow hides only on reaching maxIndex exactly.
                    if(calIndex == maxIndex)
                        btnNextMonth.setVisibility(View.GONE);
                    else
                        btnNextMonth.setVisibility(View.VISIBLE);
                    FirstDayDate = Util.getGregorinDateFromString(calItem.FirstDatesInGreg[calIndex]);
                }
                else
                    FirstDayDate = new Date(FirstDayDate.getYear(),FirstDayDate.getMonth()+1, 1);
                setCalendar();
            }
        });

        setDirectionAdjustment();
        setFontSize();
    }

    /**
     * Each call unboxes an Integer from sizes, so both text_larger and text_smaller must be
     * present in it.
     */
    private void setFontSize(){
        txtYearMonth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtShortDayOfWeek1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtShortDayOfWeek2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtShortDayOfWeek3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtShortDayOfWeek4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtShortDayOfWeek5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtShortDayOfWeek6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtShortDayOfWeek7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay13.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay14.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay15.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay16.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay17.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay18.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay19.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay20.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay21.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay22.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay23.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay24.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay25.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay26.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay27.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay28.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay29.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay30.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay31.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay32.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay33.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay34.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay35.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay36.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay37.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay38.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay39.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay40.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay41.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        btnDay42.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));

    }

    /**
     * Under a right-to-left configuration the two images swap drawables, so the arrow pictures
     * follow the mirrored direction while the click actions on the month buttons stay the same.
     */
    private void setDirectionAdjustment() {
        ImageView imgPrevious = (ImageView) findViewById(R.id.imgPrevious);
        ImageView imgNext = (ImageView) findViewById(R.id.imgNext);
        Configuration config = getResources().getConfiguration();
        if(config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            imgPrevious.setBackgroundDrawable(getResources().getDrawable(R.drawable.next));
            imgNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.previous));

        }
        else{
            imgPrevious.setBackgroundDrawable(getResources().getDrawable(R.drawable.previous));
            imgNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.next));
        }
    }

    /**
     * Redraws the header and all 42 cells for the month starting at FirstDayDate and attaches cell
     * listeners again on every call; the cell listeners call it again after they change
     * selected_date.
     */
    private void setCalendar(){

        if((Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0) && (appSession.getAppCalendarSetting() == MyEnums.appCalendar.Shamsi.getValue())) {
            // The header's Iranian month and year are read from the date 10 days after
            // FirstDayDate.
            CalendarTool pCal = new CalendarTool(Util.getGregorinDateFromToday(FirstDayDate,10));
            txtYearMonth.setText(pCal.getIranianMonthName() + " " + pCal.getIranianYearFormat());
            // Table modes take the length from MonthLength at calIndex, so calIndex must point at
            // the same month as FirstDayDate.
            DAYS_IN_MONTH = calItem.MonthLength[calIndex];

        } else if((Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0) && (appSession.getAppCalendarSetting() == MyEnums.appCalendar.Hijra.getValue()))
        {
            UmmalquraCalendar uCal = new UmmalquraCalendar();
            // As in the Shamsi branch, the Hijri month and year for the header come from the date
            // 10 days after FirstDayDate.
            uCal.setTime(Util.getGregorinDateFromToday(FirstDayDate, 10));
            txtYearMonth.setText(uCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + Helper.toLocalNumberFormat(Locale.getDefault(), uCal.get(Calendar.YEAR) + ""));
            DAYS_IN_MONTH = calItem.MonthLength[calIndex];
        }
        else {
            Calendar gCal = Calendar.getInstance();
            gCal.setTime(FirstDayDate);
            txtYearMonth.setText(gCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + Helper.toLocalNumberFormat(Locale.getDefault(), gCal.get(Calendar.YEAR) + ""));
            // The Gregorian length comes from the calendar itself, for example 29 for February in
            // a leap year.
            DAYS_IN_MONTH = gCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        Calendar gCalFirstDay = Calendar.getInstance();
        gCalFirstDay.setTime(FirstDayDate);
        // The weekday of day 1 comes from a Gregorian Calendar in every mode, because FirstDayDate
        // is always a Gregorian date.
        DAY_IN_WEEK = gCalFirstDay.get(Calendar.DAY_OF_WEEK);
        // counter is the day number shown, running from 1 to DAYS_IN_MONTH; it advances only on
        // cells inside the month.
        int counter = 1;
        // 42 cells cover six weeks: for a month of at most 31 days, the latest start (index 7)
        // ends at index 37, so the month fits.
        for(int i=0; i < 42; i++){
            TextView t = bDays.get(i);

            if((Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0) && (appSession.getAppCalendarSetting() == MyEnums.appCalendar.Shamsi.getValue())) {
                // Shamsi columns start on Saturday, so day 1 goes at index DAY_IN_WEEK: a month
                // starting on Sunday (1) fills cells 1 through DAYS_IN_MONTH.
                if ((i >= DAY_IN_WEEK) && (i <= DAY_IN_WEEK + DAYS_IN_MONTH - 1)) {
                    // day is copied before counter advances, so each listener keeps its own day
                    // number.
                    final int day = counter;
                    // Each cell's date is FirstDayDate plus counter - 1; compareTo needs the same
                    // instant, so the cell date and origin_date must share the same time of day to
                    // match.
                    if(Util.getGregorinDateFromToday(FirstDayDate, counter - 1).compareTo(origin_date) == 0){
                        t.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_dark_green));
                        t.setTextColor(getResources().getColor(R.color.White));
                        t.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the original day makes it the selection again; it still
                                // shows dark green, because this branch is checked before the
                                // selected one.
                                selected_date = origin_date;
                                setCalendar();
                            }
                        });
                    }
                    else if(Util.getGregorinDateFromToday(FirstDayDate, counter - 1).compareTo(selected_date) == 0) {
                        Log.e("in selected day", day + "");
                        t.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray_selected));
                        t.setTextColor(getResources().getColor(R.color.Black));
                    }
                    else {
                        t.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
                        t.setTextColor(getResources().getColor(R.color.Black));
                        t.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Date normalizes overflowing days: with FirstDayDate on the 21st,
                                // day 15 gives the 35th, which rolls into the next Gregorian
                                // month.
                                selected_date = new Date(FirstDayDate.getYear(), FirstDayDate.getMonth(), FirstDayDate.getDate() + day - 1);
                                CalendarTool pCal = new CalendarTool(selected_date);
                                setCalendar();
                            }
                        });
                    }
                    // This is the only place counter advances, after day was captured above.
                    t.setText("" + Helper.toLocalNumberFormat(Locale.getDefault(), "" + counter++));
                } else {
                    // Cells outside the month are blanked and lose their listener, since the same
                    // buttons are reused for every month.
                    t.setText("");
                    t.setOnClickListener(null);
                    t.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            else{
                // The Sunday-first grid puts day 1 at index DAY_IN_WEEK - 1: a 31-day month
                // starting on Wednesday (4) fills cells 3 through 33.
                if ((i >= DAY_IN_WEEK-1) && (i <= DAY_IN_WEEK + DAYS_IN_MONTH - 2)) {
                    final int day = counter;
                    if(Util.getGregorinDateFromToday(FirstDayDate, counter - 1).compareTo(origin_date) == 0){
                        t.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_dark_green));
                        t.setTextColor(getResources().getColor(R.color.White));
                        t.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selected_date = origin_date;
                                setCalendar();
                            }
                        });
                    }
                    else if(Util.getGregorinDateFromToday(FirstDayDate, counter - 1).compareTo(selected_date) == 0) {
                        t.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray_selected));
                        t.setTextColor(getResources().getColor(R.color.Black));
                    }
                    else {
                        t.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
                        t.setTextColor(getResources().getColor(R.color.Black));
                        t.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In Gregorian mode FirstDayDate is the 1st, so this gives day
                                // number day of the shown month.
                                selected_date = new Date(FirstDayDate.getYear(), FirstDayDate.getMonth(), FirstDayDate.getDate() + day -1);
                                setCalendar();
                            }
                        });
                    }
                    t.setText("" + Helper.toLocalNumberFormat(Locale.getDefault(), "" + counter++));
                } else {
                    t.setText("");
                    t.setOnClickListener(null);
                    t.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Adds a marker to the bundle each time the system saves this activity's state.
        savedInstanceState.putInt("destroyed", 1);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored instance hands off to Util.restartApplication instead of rebuilding the
        // picker from saved state.
        Util.restartApplication(this);
    }
}
