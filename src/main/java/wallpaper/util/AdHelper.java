/*
 * Picks promotional ads from the shared AdCache list, skipping any whose package AppInstallChecker
 * reports as installed on the device. getAd walks the list in rotation and keeps its place in
 * AdPreferences between calls, while getAdList returns every uninstalled ad at once.
 * getUrlAdQuality picks the icon base address from NetworkUtils' connection speed.
 */
package wallpaper.util;

import android.content.Context;

import java.util.ArrayList;

import cache.AdCache;
import prefs.AdPreferences;
import objects.AdObject;

public class AdHelper {

    public static AdObject getAd(Context context)
    {
        if (AdCache.ads != null && AdCache.ads.size() > 0)
        {
            AdPreferences adPreferences = new AdPreferences(context);
            boolean findNewAd = false;
            // The saved position is the index after the last ad returned; a value at or past the
            // current list size restarts the scan at 0.
            int lastAdPosition = adPreferences.getLastAdPosition();
            if (lastAdPosition >= AdCache.ads.size())
                lastAdPosition = 0;

            for (int i = lastAdPosition; i < AdCache.ads.size() && !findNewAd; i++)
            {
                if (!AppInstallChecker.appIsInstalled(context, AdCache.ads.get(i).getPackageName()))
                {
                    findNewAd = true;
                    AdObject adObject = AdCache.ads.get(i);
                    // Saving i + 1 makes the next call resume after this ad instead of returning
                    // it again.
                    adPreferences.saveAdPosition(i + 1);
                    return adObject;
                }
            }

            // Nothing left after the saved position: start over if any ad is still not installed
            adPreferences.saveAdPosition(0);
            // If any ad is uninstalled, the recursive call starts at 0 and is sure to find it, so
            // it recurses at most once. Example: five ads, saved position 3, ads 3 and 4 installed
            // but ad 1 not: the first scan fails, 0 is saved, and the recursion returns ad 1 and
            // saves 2. With every ad installed the method falls through to null.
            boolean findAd = false;
            for (int i = 0; i < AdCache.ads.size() && !findAd; i++)
            {
                if (!AppInstallChecker.appIsInstalled(context, AdCache.ads.get(i).getPackageName()))
                {
                    findAd = true;
                }
            }
            if (findAd)
                return getAd(context);
        }

        return null;
    }

    public static ArrayList<AdObject> getAdList(Context context)
    {
        // Stays null when the cache is null, while a loaded cache with every ad installed gives an
        // empty list, so the two cases can be told apart.
        ArrayList<AdObject> ads = null;
        if (AdCache.ads != null)
        {
            ads = new ArrayList<>();
            for (int i = 0; i < AdCache.ads.size(); i++)
            {
                boolean isInstall = AppInstallChecker.appIsInstalled(context, AdCache.ads.get(i).getPackageName());
                if (!isInstall)
                    ads.add(AdCache.ads.get(i));
            }
        }
        return ads;
    }

    public static String getUrlAdQuality(Context context)
    {
        if (NetworkUtils.isConnectionFast(context))
            return "https://www.app-promo.example/assets/images/apps/icon/";
        else
            return "https://www.app-promo.example/assets/images/apps/icon-low/";
    }

}
