package wallpaper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class StoreLauncher {

    /**
     * Opens the package's page in the store app, or the store's web page when no store app
     * answers.
     */
    public static void go(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrl(activity, "http://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Opens a web page if something can show it.
     */
    static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivity(intent);
    }

}
