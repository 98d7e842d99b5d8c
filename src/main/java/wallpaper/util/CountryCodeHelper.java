/*
 * Returns an upper-case country code, taking the SIM's country from TelephonyManager first and
 * falling back to the default Locale's country when the service is missing or the SIM value comes
 * out empty. Both sources pass through extractCountryCode.
 */
package wallpaper.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryCodeHelper {

    public static String getCountryCode(Context context) {

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = "";

        if (manager != null)
            countryCode = extractCountryCode(manager.getSimCountryIso());

        // The locale path upper-cases before extraction and the SIM path after it, so the result
        // is upper case either way; an empty locale country yields "".
        if (countryCode.isEmpty())
            countryCode = extractCountryCode(Locale.getDefault().getCountry().toUpperCase());
        else
            countryCode = countryCode.toUpperCase();

        return countryCode;
    }

    /**
     * Returns "" for null or empty input. A comma-separated value is cut to its first piece of at
     * least two characters, so "x,us" gives "us"; when no piece is that long, the whole string is
     * kept unchanged.
     */
    private static String extractCountryCode(String s) {

        String countryCode;
        if (s != null && !s.isEmpty()) {
            if (s.contains(",")) {
                boolean find = false;
                String[] array = s.split(",");
                int index = 0;
                while (index < array.length && !find)
                {
                    if (array[index].length() >= 2)
                        find = true;
                    else
                        index++;
                }
                if (find)
                    s = array[index];
            }
            countryCode = s;
        } else {
            countryCode = "";
        }
        return countryCode;
    }

}
