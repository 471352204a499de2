/*
 * Parses numbers from text with a fallback value, and formats or trims decimal text.
 */
package cc.dranevan.tools.text;

import java.text.DecimalFormat;

/**
 * 数字工具类
 */
public class NumberUtils {

    public static String FORMAT_ONE_DECIMAL = "0.0";
    public static String FORMAT_TWO_DECIMAL = "0.00";
    
    public static int parseIntOrDefault(String value, int defVal) {
        int result = defVal;
        try {
            // Null or non-integer text such as "1.5" throws NumberFormatException, which leaves
            // defVal.
            result = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }

    public static float parseFloatOrDefault(String value, float defVal) {
        float result = defVal;
        try {
            // Exception is caught because Float.parseFloat(null) throws NullPointerException, not
            // NumberFormatException.
            result = Float.parseFloat(value);
        } catch (Exception e) {
        }
        return result;
    }

    public static String formatFloat(float value, String pattern){
        // Uses the default locale's symbols, so the decimal separator can be a comma.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.applyPattern(pattern);
        return decimalFormat.format(value);
    }

    public static String trimTrailingZeros(String s) {
        if (s.indexOf(".") > 0) {
            // Only text with a dot after its first character changes: "1.500" becomes "1.5", "2.0"
            // becomes "2", and "100" stays as it is.
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

}
