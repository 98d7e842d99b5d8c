/*
 * Decides whether the current connection is fast from the network type and, for mobile networks,
 * from the radio subtype.
 */
package wallpaper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * True when connected over wifi, or over a mobile network of 3G speed or better.
     */
    public static boolean isConnectionFast(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both lead to "not fast".
        NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected())
            return false;
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return true;
        // Other connected types, such as ethernet or bluetooth, count as not fast.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE)
            return false;
        // The listed subtypes are the 3G and later families. 2G subtypes such as GPRS or EDGE, and
        // unknown subtypes, fall to default and give false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }

}
