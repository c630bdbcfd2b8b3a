/*
 * String helpers that don't throw on bad input. The parsers return 0 for null or unparseable text,
 * and formatDecimal prints up to two decimals with a dot whatever the device locale.
 */
package util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * trim allows surrounding spaces, so " 7 " gives 7; null, "" or "abc" give 0.
     */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static boolean isValidMobile(String s) {
        // Accepts exactly 11 digits, the first of which is 1.
        return s != null && s.matches("^1\\d{10}$");
    }

    public static String formatDecimal(double value) {
        // 3.456 gives "3.46", 12.5 gives "12.5" and 12.0 gives "12".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String formatMoney(String s) {
        return formatDecimal(parseDouble(s));
    }
}
