/*
 * Formats an int with the default locale's grouping separator, so 1234567 becomes "1,234,567" in
 * English.
 */
package wallpaper.util;

import java.text.DecimalFormat;

public class NumberFormatter {

    public static String formatNumber(int value) {
        DecimalFormat format = new DecimalFormat("#,###,###");
        return format.format(value);
    }

}
