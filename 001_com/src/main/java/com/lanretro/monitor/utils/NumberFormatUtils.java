/*
 * Parses text into numbers with java.text.NumberFormat, falling back to zero when parsing fails,
 * and builds percent strings from an int or from a DecimalFormat pattern. The parsers without a
 * locale argument use the device default locale, so "3,5" reads as 3.5 under Locale.GERMANY but
 * not under Locale.US.
 */
package com.lanretro.monitor.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/** Locale-aware number parsing and percent formatting helpers. */
public final class NumberFormatUtils {
    public static double parseDouble(String str) {
        return parseDouble(str, Locale.getDefault());
    }

    /**
     * Returns 0.0 when the text has no leading number, because the ParseException is only printed;
     * NumberFormat.parse stops at the first character it cannot use, so "12abc" gives 12.0.
     */
    public static double parseDouble(String str, Locale locale) {
        double d = 0.0;
        NumberFormat nf = NumberFormat.getInstance(locale);

        try {
            d = nf.parse(str).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    public static float parseFloat(String str) {
        float f = 0;
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

        try {
            f = nf.parse(str).floatValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return f;
    }

    /**
     * intValue truncates toward zero, so "2.9" in a US locale yields 2; a null string is caught
     * and also yields 0.
     */
    public static int parseInt(String str) {
        int i = 0;

        try {
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            i = nf.parse(str).intValue();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return i;
    }

    public static long parseLong(String str) {
        long l = 0;

        try {
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            l = nf.parse(str).longValue();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return l;
    }

    private static final long TICKS_PER_SECOND = 100L;

    /** Converts clock ticks of /proc to hundredths of a second. */
    public static long ticksToCentiseconds(long ticks) {
        // Multiplying before dividing keeps whole-tick precision; with 100 ticks per second, 250
        // ticks give 250 centiseconds.
        return ticks * 100L / TICKS_PER_SECOND;
    }

    public static String formatPercent(int percent) {
        return percent + "%";
    }

    /**
     * Returns null if anything throws, such as an invalid pattern passed to applyPattern or a
     * default-locale instance that is not a DecimalFormat; with pattern "0.0" and a US default
     * locale, 12.34 becomes "12.3%".
     */
    public static String formatPercentWithPattern(double percent, String pattern) {
        String formatedNumber = null;

        try {
            DecimalFormat decimalFormat =
                (DecimalFormat)NumberFormat.getInstance(Locale.getDefault());

            decimalFormat.applyPattern(pattern);
            formatedNumber = decimalFormat.format(percent) + "%";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatedNumber;
    }

}
