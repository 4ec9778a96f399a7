/*
 * Converts timestamps between compact UTC strings (yyyyMMddHHmmssSSS plus a zone offset) and
 * readable text. The string methods parse with that pattern in UTC, read the current clock, and
 * pass both epoch-millisecond values to the long-based helpers. Those helpers turn a zero
 * timestamp into an empty string. Each call builds its own formatter, so no formatter state is
 * shared.
 */
package com.fenvenor.tokoplus.util;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import com.fenvenor.tokoplus.GlobalApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    private static class TimeConstants {

        /**
         * Millisecond spans. DAY is 86,400,000 and is also the cut-off between relative wording
         * and date-time wording.
         */
        public static final long DAY = 24 * 60 * 60 * 1000, HOUR = 60 * 60 * 1000, MINUTE = 60 * 1000;

    }

    private static class TimeLimits {

        public final static int SEC = 60, MIN = 60, HOUR = 24, DAY = 30, MONTH = 12;

    }

    /**
     * Formats the parsed instant as a medium date with a short time, in the default locale and
     * time zone, upper-cased. Unparseable input returns an empty string.
     */
    public static String getDate(String updateDateTime) {

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSSZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date d = null;
        try {
            d = format.parse(updateDateTime);
        } catch (ParseException e) {
            return "";
        }
        String relativeDate = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, Locale.getDefault()).format(d).toUpperCase();
        return relativeDate;
    }

    public static String getDateTimeZ() {

        SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmssSSSZ" );
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());

    }

    /**
     * Leaves out the zone suffix, so this output does not match the pattern the parsing methods
     * expect.
     */
    public static String getDateTime() {

        SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmssSSS" );
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());

    }

    /**
     * Whole days since the stamp, as text. A parse failure gives "0" rather than the empty string
     * that getDate returns.
     */
    public static String getRelativeDays(String updateDateTime) {

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSSZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date d;
        try {
            d = format.parse(updateDateTime);
        } catch (ParseException e) {
            return "0";
        }

        long now = System.currentTimeMillis();
        long updateTs = d.getTime();

        return getRelativeDays(now, updateTs) + "";

    }

    public static CharSequence getRelativeDays(long now, long updateTs) {
        // Integer division truncates: 36 hours (129,600,000 ms) gives 1, and a stamp 36 hours in
        // the future gives -1.
        return updateTs == 0 ? "" : (now - updateTs) / TimeConstants.DAY + "";
    }

    public static String getRelativeTime(String updateDateTime) {

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSSZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date d;
        try {
            d = format.parse(updateDateTime);
        } catch (ParseException e) {
            return "0";
        }

        long now = System.currentTimeMillis();
        long updateTs = d.getTime();

        return relativeSmartTime(now, updateTs) + "";

    }

    public static CharSequence relativeSmartTime(long now, long updateTs) {
        // Differences under one day, including negative ones from future stamps, use span wording
        // such as minutes ago. Older stamps use date-and-time wording.
        return now - updateTs < TimeConstants.DAY ? relativeTime(now, updateTs) : relativePreciseTime(now, updateTs);
    }

    public static CharSequence relativeTime(long now, long updateTs) {
        // Clamping to at least one second before now makes a current or future stamp show as a
        // past moment.
        return updateTs == 0 ? "" : DateUtils.getRelativeTimeSpanString(Math.min(now - 1000, updateTs), now, DateUtils.SECOND_IN_MILLIS, 0);
    }

    public static CharSequence relativePreciseTime(long now, long updateTs) {
        // Uses the application context, minute resolution and a one-day transition, so the stamps
        // reaching here show a date plus a time.
        return updateTs == 0 ? "" : DateUtils.getRelativeDateTimeString(GlobalApplication.getContext(),
                Math.min(now - 1000, updateTs), DateUtils.MINUTE_IN_MILLIS,
                TimeConstants.DAY, 0);
    }

}
