/*
 * Formats doubles for display and converts between degrees and radians. Magnitudes below 1e-6
 * print as zero and the value 1e100 prints as "undefined".
 */
package Utilities;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Number formatting operations
 */

public class MyNumber {

    /**
     * Rounding scale for pretty output: 100 keeps two decimal places.
     */
    public static final double digits = 100.0;
    public static NumberFormat nf = NumberFormat.getNumberInstance();

    /**
     * Cuts the fraction from formatDouble output; exponent forms go through BigDecimal, so
     * "1.0E10" becomes "10000000000".
     */
    public final static String formatInt(boolean pretty, double x) {
        String s = formatDouble(pretty, x);
        if (s.indexOf('E') > 0) return new BigDecimal(s).toBigInteger().toString();
        if (s.indexOf('.') > 0)
            return s.substring(0,s.indexOf('.'));
        else return s;
    }

    public final static String formatDouble(boolean pretty, double x) {
        if (Math.abs(x) < 1e-6) return "0.0";
        else if (x == 1e100) return "undefined";
        String s = new Double(x).toString();
        if (!pretty) return new Double(x).toString();
        // Rounds to two places: 3.14159 becomes 314.659, floors to 314 and gives 3.14; smaller
        // magnitudes are cut by length, so 0.123456 keeps floor(2.09 + 4) = 6 characters,
        // "0.1234".
        if (Math.abs(x) > 1.0) return new Double(Math.floor(x*digits+0.5)/digits).toString();
        else return s.substring(0,Math.min((int) (Math.abs(Math.log(Math.abs(x)))+4),s.length()));
    }

    /**
     * Uses the shared locale formatter, resetting its fraction digits on every call, so 2.5 with
     * maxDigits 3 gives "2.5".
     */
    public final static String format(int maxDigits, double x) {
        double v = x;
        if (Math.abs(x) < 1e-6) v = 0.0;
        else if (x == 1e100) return "undefined";
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(maxDigits);
        return nf.format(v);
    }

    public static final double toRadians(double degrees) {
        return (degrees * Math.PI)/180.0;
    }

    public static final double toDegrees(double radians) {
        return radians * 180.0 / Math.PI;
    }
}
