package wallpaper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obriria.wallpaperclass.R;

public class AppLinks {

    private static final String POLICY_URL = "http://www.backgrounds-site.example/privacy-policy";

    /**
     * The developer's apps: a store search by publisher name in the store app, or the developer
     * page by id on the web.
     */
    public static void moreApps(Activity activity, String developerName, String developerId) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + developerName)));
        } catch (ActivityNotFoundException e) {
            StoreLauncher.openUrl(activity, "http://play.google.com/store/apps/dev?id=" + developerId);
        }
    }

    public static void rateApp(Activity activity) {
        StoreLauncher.go(activity, activity.getPackageName());
    }

    /**
     * Shares the app's store link with the same text as the wallpaper shares.
     */
    public static void shareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " | " + activity.getString(R.string.get_it_on) +
                " -> http://play.google.com/store/apps/details?id=" + activity.getPackageName());
        share.setType("text/plain");
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_to)));
    }

    public static void showPolicy(Activity activity) {
        StoreLauncher.openUrl(activity, POLICY_URL);
    }

}
