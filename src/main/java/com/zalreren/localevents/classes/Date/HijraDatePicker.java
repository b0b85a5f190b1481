/*
 * A DatePicker whose constructors each relabel its months with a fixed array of twelve Arabic
 * month names once the superclass has built the widget. Reflection finds DatePicker's own month
 * spinner field and swaps its displayed labels, and it also overwrites the short-month name array.
 */
package com.zalreren.localevents.classes.Date;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class HijraDatePicker extends DatePicker
{

    public HijraDatePicker(Context context) {
        super(context);
        // Runs after super so the month spinner field read by reflection already holds a picker.
        setMonth();
    }

    public HijraDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMonth();
    }

    public HijraDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMonth();
    }

    // This method setup the month to a new Array
    private void setMonth() {
        // Only fields declared directly on DatePicker are returned, so matching relies on its
        // internal field names.
        Field[] datePickerFields = DatePicker.class.getDeclaredFields();

        try {
            // Twelve entries, one for each month position of the spinner.
            String [] monthHijri = {
                    "مُحَرَّم",
                    "صَفَر",
                    "رَبيع الأوّل",
                    "رَبيع الثاني",
                    "جُمادى الأولى",
                    "جُمادى الآخرة",
                    "رَجَب",
                    "شَعْبان",
                    "رَمَضان",
                    "شَوّال",
                    "ذو القعدة",
                    "ذو الحجة"
            };

            for (Field datePickerField : datePickerFields) {
                // Needed because these fields are private to DatePicker.
                datePickerField.setAccessible(true);

                if("mMonthPicker".equals(datePickerField.getName())) {
                    NumberPicker mMonthSpinner = (NumberPicker)datePickerField.get(this);
                    // Changes only the shown text; the month values the picker reports stay
                    // numeric.
                    mMonthSpinner.setDisplayedValues(monthHijri);
                } else if(TextUtils.equals(datePickerField.getName(), "mShortMonths")) {
                    datePickerField.set(this, monthHijri);
                }
            }
        } catch (Exception e) {

        }
    }
}
