/*
 * Fetches ads from the ad server, keeps only those whose app is not installed on the device, and
 * stores them with their icons for later display. get sends a POST whose success listener passes
 * the raw JSON array to parseAds. parseAds rebuilds the shared AdCache.ads list and saves its size
 * in AdPreferences. It calls loadAdImage for each kept ad, which fills the AdCache bitmap map from
 * the saved preference copy or, failing that, from a download. Request, download and JSON errors
 * are all swallowed, so callers never learn whether a refresh happened.
 */
package ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cache.AdCache;

import requests.ImageRequest;
import requests.PostRequest;
import network.SslUtils;

import prefs.AdPreferences;

import wallpaper.util.AdHelper;
import wallpaper.util.AppInstallChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import objects.AdObject;

import org.json.JSONArray;
import org.json.JSONException;

public class AdLoader {

    /**
     * country is not sent to the server. It is only stamped onto each AdObject.
     */
    public static void get(final Context context, final String country, final String idDeveloper, final String appCategory, final String appMaturity){
        // key_code carries the fixed value get_advertising_ads; the other three values come
        // straight from the caller.
        Map<String, String> params = new HashMap<>();
        params.put("key_code", "get_advertising_ads");
        params.put("id_developer", idDeveloper);
        params.put("app_category", appCategory);
        params.put("app_maturity", appMaturity);

        SslUtils.sslConnection();
        // The request object is not kept, so the success listener is the only route by which a
        // response reaches parseAds.
        new PostRequest(context, com.android.volley.Request.Method.POST, "https://www.adserver.example/GetAds/android", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseAds(context, country, response);
            }
        }, new Response.ErrorListener() {
            // On failure, AdCache.ads and the saved ad size keep whatever the last successful
            // parse left.
            @Override
            public void onErrorResponse(VolleyError error) {}
        });
    }

    private static void parseAds(final Context context, final String country, final String response) {
        // A Handler built with no arguments uses the calling thread's Looper, so the parse runs as
        // a later message on that thread rather than inside the listener.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The list is replaced before parsing begins, so ads from the previous response
                // are gone even if this parse fails part way.
                AdCache.ads = new ArrayList<>();
                AdPreferences prefs = new AdPreferences(context);
                try {
                    JSONArray arrayAds = new JSONArray(response);
                    for (int i = 0; i < arrayAds.length(); i++) {
                        String appPackage = arrayAds.getJSONObject(i).getString("app_package");
                        // Installed apps are skipped, so the saved size counts only candidates:
                        // with 5 entries of which 2 are installed, size is 3.
                        if (!AppInstallChecker.appIsInstalled(context, appPackage)) {
                            // The developer id stored in AdObject is read from the user_hash
                            // field.
                            String idDeveloper = arrayAds.getJSONObject(i).getString("user_hash");
                            String appName = arrayAds.getJSONObject(i).getString("app_name");
                            String appIcon = arrayAds.getJSONObject(i).getString("app_icon");
                            String adDescription = arrayAds.getJSONObject(i).getString("app_description");
                            String adPlatform = arrayAds.getJSONObject(i).getString("app_platform");
                            AdObject appAdvObj = new AdObject(idDeveloper, adPlatform, country, appName, appPackage, appIcon, adDescription);
                            AdCache.ads.add(appAdvObj);
                            // The relative icon path is the key in both the preference store and
                            // the in-memory bitmap map.
                            loadAdImage(context, appIcon);
                        }
                    }
                    int size = AdCache.ads.size();
                    // This is reached only when every entry parses. A JSONException leaves a
                    // partial AdCache.ads list while the previously saved size stays.
                    prefs.saveAdSize(size);
                } catch (JSONException ignored) {}
            }
        });
    }

    private static void loadAdImage(final Context context, final String imageUrl){
        final AdPreferences prefs = new AdPreferences(context);
        Bitmap bitmap = prefs.getBitmap(imageUrl);
        if (bitmap == null) {
            String urlAdQuality = AdHelper.getUrlAdQuality(context);
            // The quality prefix and icon path are joined with no separator, so any slash must
            // already be in one of them.
            String urlImage = urlAdQuality + imageUrl;
            // RGB_565 stores two bytes per pixel with no alpha channel, which halves memory
            // against ARGB_8888.
            new ImageRequest(context, urlImage, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    // Saving the decoded icon lets the next load take the else branch and skip the
                    // network.
                    prefs.putBitmap(imageUrl, response);
                    AdCache.getBitmapHashMap().put(imageUrl, response);
                }
            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            });
        } else {
            AdCache.getBitmapHashMap().put(imageUrl, bitmap);
        }
    }
}
