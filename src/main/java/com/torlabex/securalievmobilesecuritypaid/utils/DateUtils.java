/*
 * Formats millisecond timestamps for display and supplies the current time in milliseconds. One
 * formatter places a scan action's label into a string template, and another gives a short
 * month/day/year date. Formatting uses the device's default locale and time zone.
 */
package com.torlabex.securalievmobilesecuritypaid.utils;

import android.content.Context;

import com.torlabex.securalievmobilesecuritypaid.R;
import com.torlabex.securalivemobilesecurity.core.MSecureScanListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    public static String getFormattedDateFromMillis(Context context, MSecureScanListener.Actions action, long millis) {
        String actionString = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        // The pattern gives an abbreviated month, a two-digit day, a four-digit year, the literal
        // word "at" and a 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy 'at' HH:mm");

        // Only the three listed actions get a label. Any other action leaves actionString empty,
        // so the template receives an empty first value.
        switch (action) {
            case APPS_SCAN:
                actionString = context.getString(R.string.action_app_scan);
                break;
            case FULL_SCAN:
                actionString = context.getString(R.string.action_full_scan);
                break;
            case DB_UPDATE:
                actionString = context.getString(R.string.action_update);
                break;
        }
        return String.format(context.getString(R.string.action_template), actionString, sdf.format(calendar.getTime()));
    }

    public static String getFormattedDateForFooter(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);


        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        return sdf.format(calendar.getTime());
    }

    public static long getCurrentDateMillis() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

}
